package delicacy.common;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Base of every JSON bean: a subclass writes its members with toJSONString and reads them back
 * with setDataFromMap; the static helpers here read loosely typed JSON values and write members.
 */
public abstract class GenericBase {

	/**
	 * The members only, without braces.
	 */
	public abstract String toJSONString();

	public abstract void setDataFromMap(Map<String, Object> values);

	public String toJSON() {
		return "{" + toJSONString() + "}";
	}

	public String toJSON(boolean outDefault) {
		// The flag has no effect here; the result equals toJSON().
		return toJSON();
	}

	/**
	 * The bean's metadata as a JSON object; a bean that describes none has {}.
	 */
	public String getMetaData() {
		return "{}";
	}

	@SuppressWarnings("unchecked")
	public void setDataFromJSON(String json) throws Exception {
		setDataFromMap((Map<String, Object>) JsonParser.parse(json));
	}

	public static Integer __getInt(Object val) {
		if (val == null) {
			return null;
		}
		if (val instanceof Number) {
			return ((Number) val).intValue();
		}
		if (val instanceof Boolean) {
			// true reads as 1 and false as 0.
			return ((Boolean) val) ? 1 : 0;
		}
		String s = val.toString().trim();
		// Fractions are dropped, so "12.9" gives 12; non-numeric text throws
		// NumberFormatException, and values past int range keep only their low 32 bits.
		return s.isEmpty() ? null : new BigDecimal(s).intValue();
	}

	public static Long __getLong(Object val) {
		if (val == null) {
			return null;
		}
		if (val instanceof Number) {
			return ((Number) val).longValue();
		}
		if (val instanceof Date) {
			return ((Date) val).getTime();
		}
		String s = val.toString().trim();
		return s.isEmpty() ? null : new BigDecimal(s).longValue();
	}

	public static String __getString(Object val) {
		return val == null ? null : val.toString();
	}

	public static Boolean __getBoolean(Object val) {
		if (val == null) {
			return null;
		}
		if (val instanceof Boolean) {
			return (Boolean) val;
		}
		if (val instanceof Number) {
			return ((Number) val).intValue() != 0;
		}
		String s = val.toString().trim();
		return s.equalsIgnoreCase("true") || s.equals("1");
	}

	/**
	 * A Date, milliseconds, or the text MapUtils.__wrapDate writes ("__DATE__" and milliseconds).
	 */
	public static Date __getDate(Object val) {
		if (val == null) {
			return null;
		}
		if (val instanceof Date) {
			return (Date) val;
		}
		if (val instanceof Number) {
			return new Date(((Number) val).longValue());
		}
		String s = val.toString().trim();
		if (s.startsWith("__DATE__")) {
			// Eight is the length of the "__DATE__" prefix, so "__DATE__1000" reads as 1000
			// milliseconds.
			s = s.substring(8);
		}
		// Only whole milliseconds parse here; text like "1.5" throws NumberFormatException.
		return s.isEmpty() ? null : new Date(Long.parseLong(s));
	}

	/**
	 * A JSON array of objects read into beans the factory makes.
	 */
	@SuppressWarnings("unchecked")
	public static <T extends GenericBase> List<T> __getList(Object val, BaseFactory<T> factory) {
		if (val == null) {
			return null;
		}
		List<T> res = new ArrayList<>();
		// Every element must be a JSON object; anything else fails with ClassCastException.
		for (Object o : (List<Object>) val) {
			T bean = factory.make();
			bean.setDataFromMap((Map<String, Object>) o);
			res.add(bean);
		}
		return res;
	}

	/**
	 * The value rounded half up to the given number of decimals.
	 */
	public static BigDecimal __getDecimalScience(double val, int scale) {
		// valueOf goes through the double's shortest decimal text, so 2.675 at scale 2 rounds to
		// 2.68 rather than following its binary value.
		return BigDecimal.valueOf(val).setScale(scale, RoundingMode.HALF_UP);
	}

	/**
	 * The text escaped for a JSON string, without the quotes.
	 */
	public static String escapeString(String s) {
		if (s == null) {
			// Null becomes empty text, so __wrapString writes "" for a null value.
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char ch = s.charAt(i);
			switch (ch) {
				case '"':
					sb.append("\\\"");
					break;
				case '\\':
					sb.append("\\\\");
					break;
				case '\n':
					sb.append("\\n");
					break;
				case '\r':
					sb.append("\\r");
					break;
				case '\t':
					sb.append("\\t");
					break;
				case '\b':
					sb.append("\\b");
					break;
				case '\f':
					sb.append("\\f");
					break;
				default:
					// Other characters below space become a unicode escape with four lower-case
					// hex digits, as 001f for character 31.
					if (ch < 0x20) {
						sb.append(String.format("\\u%04x", (int) ch));
					} else {
						sb.append(ch);
					}
			}
		}
		return sb.toString();
	}

	public static void appendName(StringBuilder sb, String name) {
		sb.append('"').append(escapeString(name)).append('"');
	}

	private static StringBuilder __member(int count, String name) {
		StringBuilder sb = new StringBuilder();
		// count is the number of members already written, so every member but the first gets a
		// leading comma.
		if (count > 0) {
			sb.append(',');
		}
		appendName(sb, name);
		return sb.append(':');
	}

	public static String __wrapNumber(int count, String name, Number value) {
		// A null value is written as the bare word null, not quoted; the same holds for
		// __wrapBoolean.
		return __member(count, name).append(value).toString();
	}

	public static String __wrapString(int count, String name, String value) {
		return __member(count, name).append('"').append(escapeString(value)).append('"').toString();
	}

	public static String __wrapBoolean(int count, String name, Boolean value) {
		return __member(count, name).append(value).toString();
	}

	public static String __wrapDate(int count, String name, Date value) {
		return __member(count, name).append(MapUtils.__wrapDate(value)).toString();
	}
}

package delicacy.common;

import java.util.Collection;

/**
 * Null-safe reading of loosely typed values, as settings, cookies and JSON hand them in.
 */
public class BaseHelpUtils {

	public static boolean isNullOrEmpty(String value) {
		// Text of blanks only also counts as empty.
		return value == null || value.trim().isEmpty();
	}

	public static boolean isNullOrEmpty(Collection<?> value) {
		return value == null || value.isEmpty();
	}

	/**
	 * A number, or its text; null, empty or unreadable text gives 0.
	 */
	public static int getIntValue(Object value) {
		if (value instanceof Number) {
			return ((Number) value).intValue();
		}
		if (value == null || isNullOrEmpty(value.toString())) {
			return 0;
		}
		try {
			// Read as a double and truncated toward zero: "3.7" gives 3 and "-3.7" gives -3;
			// values beyond int range clamp to its bounds.
			return (int) Double.parseDouble(value.toString().trim());
		} catch (NumberFormatException ex) {
			return 0;
		}
	}

	/**
	 * True for Boolean.TRUE, "true" (any case), "1" or a non-zero number; false otherwise.
	 */
	public static boolean getBoolean(Object value) {
		if (value instanceof Boolean) {
			return (Boolean) value;
		}
		if (value instanceof Number) {
			// intValue truncates first, so 0.5 counts as false.
			return ((Number) value).intValue() != 0;
		}
		if (value == null) {
			return false;
		}
		String s = value.toString().trim();
		return s.equalsIgnoreCase("true") || s.equals("1");
	}

	/**
	 * The value's text, or null for null.
	 */
	public static String getString(Object value) {
		return value == null ? null : value.toString();
	}
}

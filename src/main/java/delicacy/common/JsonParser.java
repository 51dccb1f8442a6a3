/*
 * Parses JSON in two passes. tokenize turns the text into JsonTokens that keep their start and
 * stop positions, and readValue then walks that list recursively. next, peek and expect share one
 * cursor with readValue, held in a one-element int array. parse rejects the text unless the cursor
 * ends exactly at the end of the list. Errors report the start index of the token at fault.
 */
package delicacy.common;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads JSON text: objects become Maps (keys in their order), arrays Lists, numbers Integer, Long
 * or BigDecimal, and true/false/null Boolean or null. Malformed text throws.
 */
public class JsonParser {

	public static Object parse(String json) throws Exception {
		List<JsonToken> tokens = tokenize(json);
		// A one-element array lets every recursive call advance the same cursor.
		int[] pos = {0};
		Object res = readValue(tokens, pos);
		if (pos[0] != tokens.size()) {
			// For "1 2", readValue takes token 0 and leaves pos at 1 of 2, so this throws at index
			// 2.
			throw error(tokens.get(pos[0]), "unexpected text after the value");
		}
		return res;
	}

	private static Exception error(JsonToken t, String message) {
		return new Exception(String.format("JSON: %1$s at %2$d", message, t == null ? -1 : t.getStartIndex()));
	}

	private static Object readValue(List<JsonToken> tokens, int[] pos) throws Exception {
		if (pos[0] >= tokens.size()) {
			throw new Exception("JSON: unexpected end of text");
		}
		JsonToken t = tokens.get(pos[0]++);
		switch (t.getTokenType()) {
			case JsonToken.LEFT_BRACE: {
				Map<String, Object> map = new LinkedHashMap<>();
				// peek consumes the closing brace when it is there, so "{}" returns an empty map
				// without entering the loop.
				if (peek(tokens, pos, JsonToken.RIGHT_BRACE)) {
					return map;
				}
				do {
					JsonToken key = next(tokens, pos);
					if (key.getTokenType() != JsonToken.STRING) {
						throw error(key, "a name expected");
					}
					expect(tokens, pos, JsonToken.COLON, "':' expected");
					// A repeated name replaces the earlier value, which keeps its first position
					// in the LinkedHashMap.
					map.put(key.getToken(), readValue(tokens, pos));
				} while (peek(tokens, pos, JsonToken.COMMA));
				expect(tokens, pos, JsonToken.RIGHT_BRACE, "'}' expected");
				return map;
			}
			case JsonToken.LEFT_BRACKET: {
				List<Object> list = new ArrayList<>();
				if (peek(tokens, pos, JsonToken.RIGHT_BRACKET)) {
					return list;
				}
				do {
					// In [1,] the value after the comma is ']', which reaches the default case and
					// throws "a value expected".
					list.add(readValue(tokens, pos));
				} while (peek(tokens, pos, JsonToken.COMMA));
				expect(tokens, pos, JsonToken.RIGHT_BRACKET, "']' expected");
				return list;
			}
			case JsonToken.STRING:
				return t.getToken();
			case JsonToken.NUMBER: {
				BigDecimal d = new BigDecimal(t.getToken());
				// Any decimal point or exponent keeps the BigDecimal, so "1.0" never becomes an
				// Integer.
				if (t.getToken().matches(".*[eE.].*")) {
					return d;
				}
				// bitLength leaves out the sign. 2147483647 has 31 bits and gives an Integer, and
				// 2147483648 has 32 bits and gives a Long. 2^63 has 64 bits and stays a
				// BigDecimal.
				int bits = d.toBigInteger().bitLength();
				return bits < 32 ? (Object) d.intValue() : (bits < 64 ? (Object) d.longValue() : d);
			}
			case JsonToken.TRUE:
				return Boolean.TRUE;
			case JsonToken.FALSE:
				return Boolean.FALSE;
			case JsonToken.NULL:
				return null;
			default:
				throw error(t, "a value expected");
		}
	}

	private static JsonToken next(List<JsonToken> tokens, int[] pos) throws Exception {
		if (pos[0] >= tokens.size()) {
			throw new Exception("JSON: unexpected end of text");
		}
		return tokens.get(pos[0]++);
	}

	/**
	 * Advances only on a match, and returns false at the end instead of throwing.
	 */
	private static boolean peek(List<JsonToken> tokens, int[] pos, int type) {
		if (pos[0] < tokens.size() && tokens.get(pos[0]).getTokenType() == type) {
			pos[0]++;
			return true;
		}
		return false;
	}

	private static void expect(List<JsonToken> tokens, int[] pos, int type, String message) throws Exception {
		JsonToken t = next(tokens, pos);
		if (t.getTokenType() != type) {
			throw error(t, message);
		}
	}

	private static JsonToken token(int type, String text, int start, int stop) {
		JsonToken t = new JsonToken();
		t.setTokenType(type);
		t.setToken(text);
		t.setStartIndex(start);
		t.setStopIndex(stop);
		return t;
	}

	private static List<JsonToken> tokenize(String s) throws Exception {
		List<JsonToken> res = new ArrayList<>();
		if (s == null) {
			throw new Exception("JSON: no text");
		}
		int i = 0;
		int len = s.length();
		while (i < len) {
			char ch = s.charAt(i);
			int start = i;
			switch (ch) {
				case ' ': case '\t': case '\r': case '\n':
					i++;
					break;
				// The post-increment yields the old i, so start and stop are the same index before
				// i moves past the character.
				case '{': res.add(token(JsonToken.LEFT_BRACE, "{", i, i++)); break;
				case '}': res.add(token(JsonToken.RIGHT_BRACE, "}", i, i++)); break;
				case '[': res.add(token(JsonToken.LEFT_BRACKET, "[", i, i++)); break;
				case ']': res.add(token(JsonToken.RIGHT_BRACKET, "]", i, i++)); break;
				case ':': res.add(token(JsonToken.COLON, ":", i, i++)); break;
				case ',': res.add(token(JsonToken.COMMA, ",", i, i++)); break;
				case '"': {
					StringBuilder sb = new StringBuilder();
					i++;
					while (true) {
						if (i >= len) {
							throw new Exception(String.format("JSON: unterminated string at %1$d", start));
						}
						ch = s.charAt(i++);
						if (ch == '"') {
							break;
						}
						if (ch != '\\') {
							sb.append(ch);
							continue;
						}
						if (i >= len) {
							throw new Exception(String.format("JSON: unterminated string at %1$d", start));
						}
						// The character after a backslash is read here, and a backslash at the
						// very end is reported as unterminated.
						ch = s.charAt(i++);
						switch (ch) {
							case 'n': sb.append('\n'); break;
							case 'r': sb.append('\r'); break;
							case 't': sb.append('\t'); break;
							case 'b': sb.append('\b'); break;
							case 'f': sb.append('\f'); break;
							case 'u':
								if (i + 4 > len) {
									throw new Exception(String.format("JSON: bad escape at %1$d", i - 2));
								}
								// Exactly the next four characters are read as hex. Text that is
								// not hex throws NumberFormatException rather than a JSON message.
								sb.append((char) Integer.parseInt(s.substring(i, i + 4), 16));
								i += 4;
								break;
							default:
								// Other escaped characters are taken literally, which covers \",
								// \\ and \/.
								sb.append(ch);
						}
					}
					// The stop index i - 1 is the closing quote.
					res.add(token(JsonToken.STRING, sb.toString(), start, i - 1));
					break;
				}
				default: {
					// A word runs to the next structural character, quote or blank.
					while (i < len && "{}[]:,\" \t\r\n".indexOf(s.charAt(i)) < 0) {
						i++;
					}
					String word = s.substring(start, i);
					// Leading zeros are accepted, but a point needs digits on both sides, so "1."
					// and ".5" are unknown words.
					if (word.matches("-?\\d+(\\.\\d+)?([eE][+-]?\\d+)?")) {
						res.add(token(JsonToken.NUMBER, word, start, i - 1));
					} else if (word.equals("true") || word.equals("false") || word.equals("null")) {
						res.add(token(JsonToken.getTokenType(word), word, start, i - 1));
					} else {
						throw new Exception(String.format("JSON: unknown word [%1$s] at %2$d", word, start));
					}
				}
			}
		}
		return res;
	}
}

package delicacy.common;

/**
 * A text replacement for a query: every occurrence of the key in the SQL is replaced by the value.
 */
public class KeyValuePair {
	/**
	 * The key is matched as literal text, not as a pattern.
	 */
	private String __key;
	private String __value;

	public String getKey() {
		return __key;
	}

	public void setKey(String key) {
		__key = key;
	}

	public String getValue() {
		return __value;
	}

	public void setValue(String value) {
		__value = value;
	}
}

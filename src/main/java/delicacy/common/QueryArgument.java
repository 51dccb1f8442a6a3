package delicacy.common;

/**
 * A rewritten SQL statement and its arguments: one slot per variable of the original SQL, in
 * placeholder order, null where the argument was null and its condition dropped out.
 */
public class QueryArgument {
	private String __sql;
	/**
	 * Slot i belongs to the i-th variable marker of the SQL in text order.
	 */
	private ExpressionData[] __arguments;
	private String[] __fieldNames;
	private int[] __fieldTypes;

	public String getSql() {
		return __sql;
	}

	public void setSql(String sql) {
		__sql = sql;
	}

	public ExpressionData[] getArguments() {
		return __arguments;
	}

	public void setArguments(ExpressionData[] arguments) {
		__arguments = arguments;
	}

	public int getArgumentNum() {
		// Counts all slots, the null ones included, not the '?' left in the SQL.
		return __arguments == null ? 0 : __arguments.length;
	}

	/**
	 * The variable names, one per argument slot.
	 */
	public String[] getFieldNames() {
		return __fieldNames;
	}

	public void setFieldNames(String[] fieldNames) {
		__fieldNames = fieldNames;
	}

	public int[] getFieldTypes() {
		return __fieldTypes;
	}

	public void setFieldTypes(int[] fieldTypes) {
		__fieldTypes = fieldTypes;
	}
}

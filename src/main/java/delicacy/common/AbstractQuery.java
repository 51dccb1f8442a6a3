package delicacy.common;

import delicacy.connection.DelicacyConnection;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;

/**
 * Base of generated queries: runs the original SQL with the conditions whose argument is null
 * dropped, and reads each row into a bean.
 */
public abstract class AbstractQuery<T extends GenericBase, C extends GenericCondition> {
	private static final String TODO = "issue 5: AbstractQuery";

	protected PreparedStatement __statement;
	protected DelicacyConnection __connection;
	protected int __parameterNumber;
	protected String __orderByFields;

	public void setParameterNumber(int value) {
		__parameterNumber = value;
	}

	public void setConnection(DelicacyConnection value) {
		__connection = value;
	}

	public void setOrderByFields(String value) {
		__orderByFields = value;
	}

	public static Timestamp generateTimestampFromDate(Date date) {
		return date == null ? null : new Timestamp(date.getTime());
	}

	public abstract BaseCollection<T> executeQuery(KeyValuePair[] replacements, C condition) throws SQLException;

	public abstract T generateBase(Object[] data) throws SQLException;

	public abstract int setStatementParameters(int count, Object... args) throws SQLException;

	public abstract String getSQLText();

	public abstract String getOriginalSQLText();

	public abstract String[] getQueryStringArray();

	public abstract String getFieldList();

	public abstract String[] getConditionNames();

	public BaseCollection<T> executeQuery(KeyValuePair[] replacements, Object... args) throws SQLException {
		throw new UnsupportedOperationException(TODO);
	}

	public BaseCollection<T> execute(C condition, KeyValuePair[] replacements, Object... args) throws SQLException {
		throw new UnsupportedOperationException(TODO);
	}
}

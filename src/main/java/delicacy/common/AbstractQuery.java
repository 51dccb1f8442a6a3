/*
 * Runs a generated query and reads its rows into beans. Each string from getQueryStringArray is
 * parsed from JSON into a QueryCondition, the list is numbered, and SQLProcessor rewrites the
 * original SQL with it and the args so that conditions whose argument is null drop out. Text
 * replacements and the ORDER BY are applied to the rewritten SQL, which is then prepared on the
 * connection given to setConnection. The subclass binds the parameters through
 * setStatementParameters and turns each row buffer into a bean with generateBase.
 */
package delicacy.common;

import delicacy.connection.DelicacyConnection;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Base of generated queries: runs the original SQL with the conditions whose argument is null
 * dropped, and reads each row into a bean.
 */
public abstract class AbstractQuery<T extends GenericBase, C extends GenericCondition> {
	private static final Logger __logger = Logger.getLogger(AbstractQuery.class);

	/**
	 * Assigned in executeQuery before setStatementParameters runs, and closed once the rows are
	 * read.
	 */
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

	/**
	 * Args come in getConditionNames() order; a null one drops its condition from the original
	 * SQL, a set one keeps a placeholder that setStatementParameters binds.
	 */
	@SuppressWarnings("unchecked")
	public BaseCollection<T> executeQuery(KeyValuePair[] replacements, Object... args) throws SQLException {
		List<QueryCondition> qcs = new ArrayList<QueryCondition>();
		try {
			for (String s : getQueryStringArray()) {
				QueryCondition qc = new QueryCondition();
				// A string that is not a JSON object fails here, and the failure is rethrown as an
				// SQLException.
				qc.setDataFromMap((Map<String, Object>) JsonParser.parse(s));
				qcs.add(qc);
			}
		} catch (Exception ex) {
			throw new SQLException(ex);
		}
		QueryCondition.calculateNum(qcs);
		String sql = SQLProcessor.replaceParameterSQLArgs(getOriginalSQLText(), qcs, args).getSql();
		if (replacements != null) {
			for (KeyValuePair kv : replacements) {
				// Replacements run after the rewrite, so their text is never scanned for
				// conditions or variables. Every occurrence of each key is replaced, in array
				// order.
				sql = sql.replace(kv.getKey(), kv.getValue());
			}
		}
		if (__orderByFields != null && !__orderByFields.isEmpty()) {
			// The fields text is appended as given, after any replacement.
			sql += " order by " + __orderByFields;
		}
		__logger.debug(sql);
		List<T> list = new ArrayList<T>();
		__statement = __connection.getConnection().prepareStatement(sql);
		try {
			setStatementParameters(1, args);
			ResultSet rs = __statement.executeQuery();
			ResultSetMetaData rsmd = rs.getMetaData();
			// One buffer serves every row, so each call to generateBase sees only the current
			// row's values.
			Object[] data = new Object[rsmd.getColumnCount()];
			while (rs.next()) {
				CommonUtils.setQueryResultToBuffer(rs, rsmd, data.length, data);
				list.add(generateBase(data));
			}
			rs.close();
		} finally {
			// Runs even when binding or reading throws.
			__statement.close();
		}
		BaseCollection<T> res = new BaseCollection<T>();
		res.setCollections(list);
		return res;
	}

	/**
	 * The condition bean is not consulted; only args decide which conditions stay.
	 */
	public BaseCollection<T> execute(C condition, KeyValuePair[] replacements, Object... args) throws SQLException {
		return executeQuery(replacements, args);
	}
}

/*
 * Maps one database table row onto per-column arrays and builds and runs SQL from them. The arrays
 * hold the current values, a backup snapshot, the modified, insert and select flags, and the
 * conditions. Each operation writes a statement whose placeholders follow column order, prepares
 * it into __statement, binds values in that same order, executes it and closes it. The backup
 * taken by clearModifiedFlags is the baseline for change detection in setCurrentData and supplies
 * the key values for update and delete. Subclasses set the column count, names and keys and call
 * initTables before any operation, and they convert between the arrays and the bean type T. The
 * database type chooses the SQL form for single-row, exists and paged queries.
 */
package delicacy.common;

import delicacy.connection.DelicacyConnection;
import delicacy.connection.ThreadConnection;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

public abstract class AbstractTable<T extends GenericBase> {
	private static final Logger MYLOGGER = Logger.getLogger(AbstractTable.class);
	/**
	 * Lets generateCondition spot an additional clause that begins with "order by", in any letter
	 * case, so that no WHERE or AND is written before it.
	 */
	private static final Pattern ORDERPATTERN = Pattern.compile("order by", Pattern.CASE_INSENSITIVE);

	/**
	 * These are padded with spaces so they can be placed directly between two condition strings;
	 * they also serve as the relation stored on each condition.
	 */
	public static final String CONDITION_AND = " AND ";
	public static final String CONDITION_OR = " OR ";

	/**
	 * Holds the wrapper last given to setConnection; __connection holds the JDBC connection taken
	 * from it.
	 */
	private DelicacyConnection __privateConnection = null;

	/**
	 * Compared with the DelicacyConnection.DBTYPE_* constants to choose the SQL form; a value that
	 * matches none of them falls through to the top 1 forms.
	 */
	private int __databaseType = 0;

	/**
	 * Sets the length of every per-column array; initTables allocates nothing while this is 0, so
	 * a subclass sets it before calling initTables.
	 */
	protected int __columnCount = 0;
	/**
	 * Holds indexes into the column arrays; the first entry alone is used by getKeyColumnName and
	 * generateUUIDKey.
	 */
	protected int[] __key_columns;
	protected String[] __column_names;
	/**
	 * Holds the values being edited; __backup_data is the snapshot from the last backup and keeps
	 * the original values while the current ones change.
	 */
	protected Object[] __current_data;
	protected Object[] __backup_data;
	/**
	 * A column is flagged when setCurrentData sees a difference from the backup; update writes and
	 * binds only the flagged columns.
	 */
	protected boolean[] __modified_flags;
	/**
	 * Marks the columns listed in INSERT; the value-list builders clear entries for columns
	 * without values, so the save methods back these flags up and restore them.
	 */
	protected boolean[] __insert_flags;
	/**
	 * Marks the columns listed in SELECT; setQueryResult maps result-set positions back to columns
	 * by walking these flags in column order.
	 */
	protected boolean[] __select_flags;
	protected boolean[] __backup_insert_flags;

	/**
	 * Maps a column index to its position as set by setInputNames; null means the column has no
	 * position.
	 */
	protected Integer[] __inputNames;
	/**
	 * Only the entry of the first key column is read here: generateUUIDKey cuts the generated key
	 * to that length and does nothing when it is null.
	 */
	protected Integer[] __column_lens;

	/**
	 * Holds literal SQL that the UPDATE SET clause writes for the column instead of a placeholder;
	 * no value is bound for it.
	 */
	protected String[] __dataExpressions;

	/*
	 * the db_data_type may be : getdate()
	 */
	protected String[] __dbDataTypeNames;

	/**
	 * Holds at most one condition per column, replaced when a new one is added, and written in
	 * column order rather than in the order they were added.
	 */
	protected ConditionDescription[] __conditions;
	/**
	 * Holds free-form conditions from the addAny methods, kept in the order they were added and
	 * written after the column conditions.
	 */
	protected List<ConditionDescription> __otherConditions = new ArrayList<>();

	/**
	 * Holds the statement of the operation in progress; each operation prepares a new one and
	 * closeStatement closes it and sets it back to null.
	 */
	protected PreparedStatement __statement;
	protected Connection __connection;

	/**
	 * Set by generateCondition only when column or free-form conditions produced a WHERE; the
	 * additional text alone does not set it.
	 */
	protected boolean __hasCondition__;

	/*
	 * Table name
	 */
	protected String __tableName;
	/*
	 * Serial column information
	 */
	protected int __serial_column = -1;
	protected String __serial_name;

	/**
	 * A current page of 0 turns paging off; __pageLines is the page size used by the pagination
	 * parameters and by the page count.
	 */
	protected int __totalPages = 0;
	protected int __currentPage = 0;
	protected int __pageLines = 20;
	protected int __totalLines = 0;

	/**
	 * When true, generateUUIDKey fills the first key column before insert, and generated keys are
	 * not read back.
	 */
	protected boolean __generateUUIDKey = false;

	/**
	 * Holds one flag per thread, set by initTables and read through getEverUsed; a thread that
	 * never set it reads false.
	 */
	private static final ThreadLocal<Boolean> isEverUsed = new ThreadLocal<Boolean>();

	/**
	 * Allocates every per-column array except the key indexes, so column names and other metadata
	 * are filled after this call; the thread flag is set even when there are no columns.
	 */
	protected void initTables() throws SQLException {
		isEverUsed.set(true);
		if (__columnCount == 0) {
			return;
		}

		__current_data = new Object[__columnCount];
		__backup_data = new Object[__columnCount];
		__dataExpressions = new String[__columnCount];
		__dbDataTypeNames = new String[__columnCount];

		__column_names = new String[__columnCount];

		__select_flags = new boolean[__columnCount];
		__insert_flags = new boolean[__columnCount];
		__modified_flags = new boolean[__columnCount];
		__backup_insert_flags = new boolean[__columnCount];

		__inputNames = new Integer[__columnCount];
		__column_lens = new Integer[__columnCount];

		__conditions = new ConditionDescription[__columnCount];

		// Takes the connection bound to the current thread, which also sets the database type used
		// to choose the SQL form.
		setConnection(ThreadConnection.getConnection());
	}

	/* select values from table */
	public boolean load() throws SQLException {
		// Key values come from the current data, so each key column must be set before loading; a
		// null key column throws before any SQL is built.
		checkKeyValueForQuery();

		checkConnection();

		String fieldList = generateFieldListForQuery();
		// Gives "col = ?" for each key column joined by AND; generateKeyValueForQuery binds the
		// current key values from parameter 1 in the same order.
		String keyString = generateKeyConditionString();

		// /// PREPARE STATEMENT
		StringBuilder sb = new StringBuilder();
		sb.append("SELECT ");
		sb.append(fieldList);
		sb.append(" FROM ");
		sb.append(__tableName);
		sb.append(" WHERE ");
		sb.append(keyString);

		__statement = __connection.prepareStatement(sb.toString());

		int count = 0;
		try {
			generateKeyValueForQuery(1);

			try (ResultSet ret = __statement.executeQuery()) {
				while (ret.next()) {
					// setQueryResult clears the current data for each row, so if several rows
					// match, only the last one stays loaded.
					setQueryResult(ret);
					count++;
				}
			}
		} finally {
			// The statement is closed whether the query succeeds or throws.
			closeStatement();
		}

		return count != 0;
	}

	public List<T> conditionalLoad() throws SQLException {
		return conditionalLoad(null);
	}

	/**
	 * Each map key that names a column becomes an equality condition, replacing any earlier
	 * condition on that column; the paging keys and unknown names are skipped. A value that is
	 * itself an Object[] is flattened by copyArgs into several arguments. The return value counts
	 * the conditions added.
	 */
	public int setConditionFromMap(Map params) {
		int count = 0;
		for (Object ko : params.keySet()) {
			String javaName = ko.toString();

			if (CommonUtils.compareColumnName(javaName, "currentPage")) {
				continue;
			}

			if (CommonUtils.compareColumnName(javaName, "pageLines")) {
				continue;
			}

			int idx = getColumnIndex(javaName);

			if (idx == -1) {
				continue;
			}

			addCondition(idx, "=", params.get(ko));
			count++;
		}
		return count;
	}

	/*
	 * Loads all rows matching the conditions, paged when a current page is set
	 */
	public List<T> conditionalLoad(String additionalCondition) throws SQLException {
		// The unpaged SQL is kept so that the page count is taken over all matching rows; the
		// paged SQL comes from PagenationUtils with the key names passed for ordering.
		checkConnection();

		// generate selected field list string
		String fieldList = generateFieldListForQuery();

		String stringSQL = generateBasicQueryString(additionalCondition);
		String originalSQL = stringSQL;
		if (__currentPage > 0) {
			stringSQL = PagenationUtils.QueryPagination(__databaseType, fieldList, stringSQL, getKeyNameList());
		}

		if (__currentPage >= 1) {
			__getTotalPages(originalSQL);
		}

		MYLOGGER.info(stringSQL);

		__statement = __connection.prepareStatement(stringSQL);

		// The condition values take parameters from 1 onward, and the returned next index is where
		// the pagination parameters start.
		int count = generateConditionalLoadValues(1);
		if (__currentPage > 0) {
			PagenationUtils.setPaginationParameter(__statement, __databaseType, count, __currentPage, __pageLines);
		}

		List<T> res = new ArrayList<>();

		// Each row becomes a new bean through the subclass; the current data of this object is
		// left as it was.
		try (ResultSet ret = __statement.executeQuery()) {
			while (ret.next()) {
				res.add(generateBaseFromResultSet(ret));
			}
		}

		closeStatement();

		// Without paging, the total line count is simply the number of rows returned; with paging,
		// __getTotalPages has already set it.
		if (__currentPage == 0) {
			__totalLines = res.size();
		}

		return res;
	}

	public T executeQueryOneRow() throws SQLException {
		return executeQueryOneRow(null);
	}

	/**
	 * Loads the first matching row into the current data and then builds a bean from it; when no
	 * row matches, null is returned and the current data is left as it was.
	 */
	public T executeQueryOneRow(String additional) throws SQLException {
		checkConnection();

		String stringSQL = generateOneRecordQueryString(additional);

		MYLOGGER.info(stringSQL);

		__statement = __connection.prepareStatement(stringSQL);

		generateConditionalLoadValues(1);

		int count = 0;
		try (ResultSet ret = __statement.executeQuery()) {
			while (ret.next()) {
				setQueryResult(ret);
				count++;
			}
		}

		closeStatement();

		if (count > 0) {
			return generateBase();
		} else
			return null;
	}

	/**
	 * PostgreSQL uses limit 1, MySQL limit 0,1, Oracle rownum, Derby FETCH NEXT, and any other
	 * database the top 1 form.
	 */
	private String generateOneRecordQueryString(String additional) {
		switch (__databaseType) {
		case DelicacyConnection.DBTYPE_POSTGRESQL:
			return generateOneRecordPostgreSQL(additional);
		case DelicacyConnection.DBTYPE_MYSQL:
			return generateOneRecordMySQL(additional);
		case DelicacyConnection.DBTYPE_ORACLE:
			return generateOneRecordOracle(additional);
		case DelicacyConnection.DBTYPE_DERBY:
			return generateOneRecordDerby(additional);
		default:
			return generateOneRecordSQLServer(additional);
		}
	}

	/**
	 * The row limit goes after the additional clause, so an order by given there is applied before
	 * the single row is taken.
	 */
	private String generateOneRecordDerby(String additional) {
		StringBuilder sb = new StringBuilder();
		sb.append(generateBasicQueryString(additional));
		sb.append(" FETCH NEXT 1 ROWS ONLY");
		return sb.toString();
	}

	private String generateOneRecordPostgreSQL(String additional) {
		StringBuilder sb = new StringBuilder();
		sb.append(generateBasicQueryString(additional));
		sb.append(" limit 1");
		return sb.toString();
	}

	private String generateOneRecordMySQL(String additional) {
		StringBuilder sb = new StringBuilder();
		sb.append(generateBasicQueryString(additional));
		sb.append(" limit 0,1");
		return sb.toString();
	}

	/**
	 * The filtered select is wrapped in a subquery that also returns rownum, and the outer query
	 * keeps the row where it is 1.
	 */
	private String generateOneRecordOracle(String additional) {
		StringBuilder sb = new StringBuilder();
		String fieldList = generateFieldListForQuery();
		String conditions = generateCondition(additional);

		sb.append("SELECT ");
		sb.append(fieldList);
		sb.append(" FROM ( SELECT rownum,");
		sb.append(fieldList);
		sb.append(" FROM ");
		sb.append(__tableName);
		sb.append(conditions);

		sb.append(" ) WHERE rownum = 1 ");
		return sb.toString();
	}

	private String generateOneRecordSQLServer(String additional) {
		StringBuilder sb = new StringBuilder();
		String fieldList = generateFieldListForQuery();
		String conditions = generateCondition(additional);

		sb.append("SELECT top 1 ");
		sb.append(fieldList);
		sb.append(" FROM ");
		sb.append(__tableName);
		sb.append(conditions);

		return sb.toString();
	}

	/**
	 * Example: with no conditions and the additional text "order by ID", the result is "SELECT ID,
	 * NAME FROM T order by ID", because generateCondition writes no WHERE before a leading order
	 * by.
	 */
	private String generateBasicQueryString(String additional) {
		String fieldList = generateFieldListForQuery();

		String conditions = generateCondition(additional);
		StringBuilder sb = new StringBuilder();

		sb.append("SELECT ");
		sb.append(fieldList);
		sb.append(" FROM ");
		sb.append(__tableName);
		sb.append(conditions);

		return sb.toString();
	}

	/**
	 * Column and free-form conditions come first behind WHERE; the additional text is joined with
	 * AND after them, or starts the WHERE itself when there are none. Example: with no conditions
	 * and the additional text "AGE > 3", the result is " WHERE  AGE > 3". Only an order by at the
	 * very start is left unjoined; "X = 1 order by Y" still receives WHERE or AND.
	 */
	private String generateCondition(String additional) {
		__hasCondition__ = false;
		StringBuilder sb = new StringBuilder();
		String condition = generateQueryConditions().trim();

		if (condition != null && condition.length() > 0) {
			__hasCondition__ = true;
			sb.append(" WHERE ");
			sb.append(condition);
		}

		if (additional != null)
			additional = additional.trim();

		if (additional != null && additional.length() > 0) {
			Matcher match = ORDERPATTERN.matcher(additional);
			if (!(match.find() && match.start() == 0)) {
				if (condition == null || condition.length() == 0) {
					sb.append(" WHERE ");
				} else {
					sb.append(CONDITION_AND);
				}
			}
			sb.append(" ");
			sb.append(additional);
		}
		return sb.toString();
	}

	/*
	 * This method will calculate the count of records of the input condition
	 */
	public int countRows() throws SQLException {
		return countRows(null);
	}

	/*
	 * This method calculate the count of records of the add condition. Used the condition filled by "setCondition..." method
	 */
	public int countRows(String additional) throws SQLException {
		// The additional text carries no bound values, so parameters are bound only when
		// __hasCondition__ shows that generated conditions are present.
		StringBuilder sb = new StringBuilder();
		sb.append("select count(1) from ");
		sb.append(__tableName);

		String condition = generateCondition(additional);
		sb.append(condition);

		String stringSQL = sb.toString();

		MYLOGGER.info(stringSQL);

		__statement = __connection.prepareStatement(stringSQL);

		if (__hasCondition__) {
			generateConditionalLoadValues(1);
		}

		int result = 0;
		try (ResultSet resultSet = __statement.executeQuery()) {
			// The first column of the last row is kept; with no row the count stays 0.
			while (resultSet.next()) {
				result = resultSet.getInt(1);
			}
		}

		closeStatement();

		return result;
	}

	/*
	 * Select out one record from table, returns null if no record is found
	 */
	public T selectOne() throws SQLException {
		// Asks for page 1 with one line, so conditionalLoad also runs the total-count query. Both
		// settings stay on the object afterwards, and a later conditionalLoad is also paged to one
		// row unless they are reset.
		setPageLines(1);
		setCurrentPage(1);
		List<T> ll = conditionalLoad();
		if (ll.size() == 1) {
			return ll.get(0);
		} else {
			return null;
		}
	}

	/*
	 * If current condition existed, will return true, otherwise return false.
	 */
	public boolean isExist() throws SQLException {
		return isExist(null);
	}

	public boolean isExist(String additional) throws SQLException {
		// The condition is only checked for being non-empty to decide on binding; generateExistSQL
		// builds it again for the statement itself.
		String condition = generateCondition(additional);

		String stringSQL = generateExistSQL(additional);

		MYLOGGER.info(stringSQL);

		__statement = __connection.prepareStatement(stringSQL);

		if (condition != null && condition.length() > 0) {
			generateConditionalLoadValues(1);
		}

		int result = 0;
		try (ResultSet resultSet = __statement.executeQuery()) {
			// Only whether a first row exists matters; its contents are not read.
			if (resultSet.next()) {
				result++;
			}
		}

		closeStatement();

		return result > 0;
	}

	/**
	 * Chooses the SQL form the same way as the single-record query, with the top 1 form for
	 * unmatched database types.
	 */
	public String generateExistSQL(String additional) {
		switch (__databaseType) {
		case DelicacyConnection.DBTYPE_POSTGRESQL:
			return generateExistSQLPostgreSQL(additional);
		case DelicacyConnection.DBTYPE_MYSQL:
			return generateExistSQLMySQL(additional);
		case DelicacyConnection.DBTYPE_ORACLE:
			return generateExistSQLOracle(additional);
		case DelicacyConnection.DBTYPE_DERBY:
			return generateExistSQLDerby(additional);
		default:
			return generateExistSQLSQLServer(additional);
		}
	}

	public String generateExistSQLDerby(String additional) {
		StringBuilder sb = new StringBuilder();
		sb.append("select 1 from ");
		sb.append(__tableName);

		String condition = generateCondition(additional);
		sb.append(condition);

		sb.append(" FETCH NEXT 1 ROWS ONLY ");
		return sb.toString();
	}

	public String generateExistSQLPostgreSQL(String additional) {
		StringBuilder sb = new StringBuilder();
		sb.append("select 1 from ");
		sb.append(__tableName);

		String condition = generateCondition(additional);
		sb.append(condition);

		sb.append(" limit 1 ");
		return sb.toString();
	}

	public String generateExistSQLMySQL(String additional) {
		StringBuilder sb = new StringBuilder();
		sb.append("select 1 from ");
		sb.append(__tableName);

		String condition = generateCondition(additional);
		sb.append(condition);

		sb.append(" limit 0,1 ");
		return sb.toString();
	}

	public String generateExistSQLOracle(String additional) {
		StringBuilder sb = new StringBuilder();
		// The first column is selected together with rownum; when a condition was written the
		// limit is joined with "and", otherwise it opens the WHERE itself.
		sb.append("select rownum,");
		sb.append(__column_names[0]);
		sb.append(" from ");
		sb.append(__tableName);

		String condition = generateCondition(additional);
		sb.append(condition);

		if (condition.length() > 0) {
			sb.append(" and rownum = 1 ");
		} else {
			sb.append(" WHERE rownum = 1 ");
		}
		return sb.toString();
	}

	// ///////
	// ADDITIONAL_CONDITION MAY BE ANY CONDITIONS, SUCH AS >,>=,<,like ...
	// ///////
	public String generateExistSQLSQLServer(String additional) {
		StringBuilder sb = new StringBuilder();
		sb.append("select top 1 ");
		sb.append(__column_names[0]);
		sb.append(" from ");
		sb.append(__tableName);
		// The table hint follows the table name directly and comes before any WHERE.
		sb.append(" (nolock) ");

		String condition = generateCondition(additional);
		sb.append(condition);
		return sb.toString();
	}

	/*
	 * Counts the rows of the original query and derives the total pages from the page lines
	 */
	public void __getTotalPages(String original) throws SQLException {
		// Binds the same condition values as the data query, since the count query is built around
		// the same unpaged SQL.
		__statement = __connection.prepareStatement(PagenationUtils.generateTotalPagesSQL(original, __databaseType));

		generateConditionalLoadValues(1);

		int result = 0;
		try (ResultSet resultSet = __statement.executeQuery()) {
			while (resultSet.next()) {
				result = resultSet.getInt(1);
			}
		}

		closeStatement();

		__totalLines = result;

		// Rounds up: 45 rows at 20 lines give 2 pages with 5 rows left over, so 3 pages; 40 rows
		// give exactly 2; 0 rows give 0. A page size of 0 throws ArithmeticException here.
		int pages = result / __pageLines;
		if (result % __pageLines != 0) {
			pages++;
		}

		__totalPages = pages;
	}

	/*
	 * This method used conditions defined previously to delete a record from the table
	 */
	public int conditionalDelete() throws SQLException {
		checkConnection();

		String conditions = generateQueryConditions();

		// With no conditions the method returns 0 without running any SQL, so it does not delete
		// without a WHERE clause.
		if (conditions == null || conditions.trim().length() == 0) {
			return 0;
		}

		StringBuilder sb = new StringBuilder();
		sb.append("DELETE FROM ");
		sb.append(__tableName);
		sb.append(" WHERE ");
		sb.append(conditions);

		String sqlString = sb.toString();

		MYLOGGER.info(sqlString);

		__statement = __connection.prepareStatement(sqlString);

		generateConditionalLoadValues(1);

		int ret = __statement.executeUpdate();

		closeStatement();

		// Also takes a new backup of the current data, because clearModifiedFlags calls backup.
		clearModifiedFlags();

		MYLOGGER.info(String.format("[%2$s] delete success. Return Value is : [%1$d]", ret, get__TableName()));

		return ret;
	}

	/*
	 * After set data to object, this method will delete object from database
	 */
	public int delete() throws SQLException {
		// Key values are checked in the backup, so the row deleted is the one last loaded or
		// saved, even if the key has since been changed in the current data.
		checkKeyValueForUpdate();

		checkConnection();
		String keystring = generateKeyConditionString();

		return delete(keystring);
	}

	/*
	 * Key values are bound only when the condition is the key condition
	 */
	public int delete(String condition) throws SQLException {
		// A null or blank condition leaves out the WHERE clause and deletes every row. Values are
		// bound only when the text equals the generated key condition exactly, so any other
		// condition must contain no placeholders.
		checkConnection();
		String keystring = generateKeyConditionString();

		StringBuilder sb = new StringBuilder();
		sb.append("DELETE FROM ");
		sb.append(__tableName);
		if (condition != null && condition.trim().length() > 0) {
			sb.append(" WHERE ");
			sb.append(condition);
		}

		String sqlString = sb.toString();

		MYLOGGER.info(sqlString);

		__statement = __connection.prepareStatement(sqlString);

		if (keystring.equals(condition)) {
			generateKeyValueForUpdate(1);
		}

		int ret = __statement.executeUpdate();

		closeStatement();

		clearModifiedFlags();

		MYLOGGER.info(String.format("[%2$s] delete success. Return Value is : [%1$d]", ret, get__TableName()));

		return ret;
	}

	/**
	 * Uses the key columns of the table to find an existing row unless column names or conditions
	 * were given first.
	 */
	public int saveOrUpdate(T c) throws Exception {
		return saveOrUpdate(c, "");
	}

	/**
	 * The named getters of c supply equality conditions; the first matching row decides between
	 * insert and update. On insert the saved data, including generated keys, is copied back into
	 * c. The conditions added here stay on this object after the call.
	 */
	public int saveOrUpdate(T c, String columnNames) throws Exception {
		columnNames = CommonUtils.TrimAll(columnNames);
		// With no column names and no prior conditions, the row is matched by its key columns.
		if (CommonUtils.isNullOrEmpty(columnNames) && generateQueryConditions().isEmpty()) {
			// getKeyNameList separates with ", ", and removing the spaces gives the "A,B" form
			// that the split below expects.
			columnNames = getKeyNameList().replace(" ", "");
		}

		if (!CommonUtils.isNullOrEmpty(columnNames)) {
			Class clz = c.getClass();

			// A single name and a comma list are handled the same way; blank entries in a list are
			// skipped.
			int idx = columnNames.indexOf(',');
			if (idx == -1) {
				Method mi = clz.getMethod("get" + CommonUtils.formatBeanName(columnNames));
				if (mi == null) {
					return 0;
				}
				Object val = mi.invoke(c);
				addCondition(columnNames, "=", val);
			} else {
				String[] names = columnNames.split(",");
				for (String n : names) {
					n = CommonUtils.TrimAll(n);
					if (!CommonUtils.isNullOrEmpty(n)) {
						Method mi = clz.getMethod("get" + CommonUtils.formatBeanName(n));
						if (mi == null) {
							return 0;
						}
						Object val = mi.invoke(c);
						addCondition(n, "=", val);
					}
				}
			}

		}

		// selectOne uses the conditions added above.
		T bean = selectOne();
		if (bean == null) {
			clearCurrentData();
			setDataFromBase(c);
			int res = save();
			setDataToBase(c);
			return res;
		} else {
			// The stored row becomes the baseline, so only the columns where c differs from it are
			// written.
			return update(c, bean);
		}
	}

	public int update(T c, T o) throws SQLException {

		// Clearing the data also clears the backup, so while o is applied its non-null values
		// differ from the empty baseline.
		clearCurrentData();

		setDataFromBase(o);

		// Makes o's values the baseline for change detection and the source of the key values used
		// in the WHERE clause.
		backup();

		clearModifiedFlags();

		// Columns set here are compared with o's values; update() then writes those flagged as
		// modified.
		setFromBase(c);
		return update();
	}

	public void setFromBase(T c) {
		setDataFromBase(c);
	}

	public String getKeyColumnName() {
		// Only the first key column is returned, even for a composite key.
		return __column_names[__key_columns[0]];
	}

	public int update() throws SQLException {
		checkKeyValueForUpdate();

		// Returns 0 without touching the database when no column changed and no expression is set.
		if (!isThisObjectModified() && !hasUpdateExpression()) {
			MYLOGGER.info("The object has no any changes.");
			return 0;
		}

		checkConnection();
		String fieldList = generateUpdateSetList();
		String keystring = generateKeyConditionString();

		// /// PREPARE STATEMENT
		StringBuilder sb = new StringBuilder();
		sb.append("UPDATE ");
		sb.append(__tableName);
		sb.append(" SET ");

		sb.append(fieldList);
		sb.append(" WHERE ");
		sb.append(keystring);

		String sqlString = sb.toString();

		MYLOGGER.info(sqlString);

		__statement = __connection.prepareStatement(sqlString);

		// SET values take parameters from 1, and the key values continue from the returned index.
		// Example: two modified columns bind 1 and 2, and a single key binds 3.
		int count = generateValueSetForUpdate(1);
		generateKeyValueForUpdate(count);

		int ret = __statement.executeUpdate();

		closeStatement();

		clearModifiedFlags();

		MYLOGGER.info(String.format("[%2$s] update success. Return Value is : [%1$d]", ret, get__TableName()));

		return ret;
	}

	public int conditionalUpdate() throws SQLException {

		// Unlike update, no key check is made; the WHERE clause comes from the conditions added
		// earlier.
		if (!isThisObjectModified() && !hasUpdateExpression()) {
			MYLOGGER.info("The object has no any changes.");
			return 0;
		}

		checkConnection();
		String fieldList = generateUpdateSetList();
		String keystring = generateQueryConditions();

		// Without any condition, nothing is updated and 0 is returned, so this method does not
		// update a whole table.
		if (keystring == null || keystring.trim().length() == 0) {
			MYLOGGER.info("There are no any search condition defined .");
			return 0;
		}

		// /// PREPARE STATEMENT
		StringBuilder sb = new StringBuilder();
		sb.append("UPDATE ");
		sb.append(__tableName);
		sb.append(" SET ");

		sb.append(fieldList);
		sb.append(" WHERE ");
		sb.append(keystring);

		String sqlString = sb.toString();

		MYLOGGER.info(sqlString);

		__statement = __connection.prepareStatement(sqlString);

		// SET values come first and the condition values follow, matching the order of the
		// placeholders in the statement.
		int count = generateValueSetForUpdate(1);
		generateConditionalLoadValues(count);

		int ret = __statement.executeUpdate();

		closeStatement();

		clearModifiedFlags();

		MYLOGGER.info(String.format("[%2$s] update success. Return Value is : [%1$d]", ret, get__TableName()));

		return ret;
	}

	/* Insert current data to database, Uses the "setCurrentData..." method to make sure the data set to correct columns */
	public int save() throws SQLException {
		return save(true);
	}

	public int save(boolean getKeys) throws SQLException {
		checkConnection();

		// The value list below clears insert flags of null columns, so the flags are saved here
		// and restored once binding is done.
		backupInsertFlags();

		// The key is written into the current data before the lists are built, so the key column
		// counts as having a value.
		if (generateUUIDKey()) {
			getKeys = false;
		}

		// The value list has to be built before the field list: it clears the flags of null
		// columns, and the field list and the binding then read the reduced flags.
		String valueList = generateValueListForInsert();
		String fieldList = generateFieldListForInsert();

		// /// PREPARE STATEMENT
		StringBuilder sb = new StringBuilder();
		sb.append("INSERT INTO ");
		sb.append(__tableName);
		sb.append(" ( ");

		sb.append(fieldList);
		sb.append(" ) ");

		sb.append(" VALUES ");
		sb.append(" ( ");

		sb.append(valueList);
		sb.append(" ) ");

		String sqlString = sb.toString();

		MYLOGGER.info(sqlString);

		MYLOGGER.info(toString());

		if (getKeys) {
			__statement = __connection.prepareStatement(sqlString, Statement.RETURN_GENERATED_KEYS);
		} else {
			__statement = __connection.prepareStatement(sqlString);
		}

		generateValueSetForInsert(1);

		// Restored before execution; binding has already used the reduced flags.
		restoreInsertFlags();

		int ret = __statement.executeUpdate();

		if (getKeys) {
			// With every select flag set, generated-key columns are mapped by position from the
			// first table column onward. Loading with clearData false keeps the inserted values,
			// and the select flags stay all set afterwards.
			resetSelectFlags();

			try (ResultSet results = __statement.getGeneratedKeys()) {
				while (results.next()) {
					setQueryResult(results, false);
				}
			}
		}

		closeStatement();

		MYLOGGER.info(String.format("[%2$s] inserted success. Return Value is : [%1$d]", ret, get__TableName()));

		// The saved values become the backup, so later changes are measured against what was
		// inserted.
		clearModifiedFlags();

		return ret;
	}

	/**
	 * Reads generated keys and lists only the columns that some row fills, unless the database
	 * type or the size of the list overrides this.
	 */
	public int save(List<T> beans) throws SQLException {
		return save(beans, true, false);
	}

	/**
	 * Lists every insert-flagged column, whatever the rows contain.
	 */
	public int save(List<T> beans, boolean getKeys) throws SQLException {
		return save(beans, getKeys, true);
	}

	/**
	 * For MySQL one multi-row statement is built and bound; for other databases one single-row
	 * statement is executed as a batch with one entry per bean. An empty or null list returns 0
	 * before any flags change.
	 */
	public int save(List<T> beans, boolean getKeys, boolean isInsertAll) throws SQLException {
		checkConnection();

		int num = 0;

		int dataLen = beans == null ? 0 : beans.size();

		if (beans == null || beans.isEmpty()) {
			return 0;
		}

		backupInsertFlags();

		// Each bean is copied into its own row array by the subclass, in list order, before any
		// SQL is built.
		Object[][] dataArray = genrerateDataArrayFromBase(beans);

		// For MySQL all rows go into one multi-row VALUES statement, so all columns are
		// always listed and generated keys are not read.
		switch (__databaseType) {
		case DelicacyConnection.DBTYPE_MYSQL:
			isInsertAll = true;
			getKeys = false;
			break;
		default:
			break;
		}

		String valueList;

		if (isInsertAll) {// INSERT ALL COLUMNS
			valueList = generateValueListForInsertAll();
		} else {
			// With fewer than 100 beans, columns that are null in every row are left out; larger
			// lists keep every insert-flagged column.
			if (beans.size() < 100) {
				valueList = generateValueListForInsert(dataArray);
			} else {
				valueList = generateValueListForInsertAll();
			}
		}

		// Counted after the value list pruned the flags; it is the number of values bound per row
		// and serves as the parameter stride for MySQL.
		int numFields = this.countInsertFields();
		String fieldList = generateFieldListForInsert();

		// /// PREPARE STATEMENT
		StringBuilder sb = new StringBuilder();
		sb.append("INSERT INTO ");
		sb.append(__tableName);
		sb.append(" ( ");

		sb.append(fieldList);
		sb.append(" ) ");

		sb.append(" VALUES ");

		switch (__databaseType) {
		// Writes the same placeholder group once per bean, separated by commas.
		case DelicacyConnection.DBTYPE_MYSQL:
			// "insert into TABLENAME values (1,'jim','2014-05-06'),(2,'jack','2014-06-07')";

			for (int i = 0; i < dataLen; i++) {
				if (i > 0)
					sb.append(",");
				sb.append(" ( ");

				sb.append(valueList);
				sb.append(" ) ");
			}
			break;

		default:
			sb.append(" ( ");

			sb.append(valueList);
			sb.append(" ) ");
			break;
		}

		String sqlString = sb.toString();

		MYLOGGER.info(sqlString);

		if (getKeys) {
			__statement = __connection.prepareStatement(sqlString, Statement.RETURN_GENERATED_KEYS);
		} else {
			__statement = __connection.prepareStatement(sqlString);
		}
		int[] ret;

		// __current_data points at each row array in turn so the usual binding code reads it; it
		// is restored before execution.
		Object[] backup_current_data = __current_data;

		int count = 0;

		switch (__databaseType) {
		case DelicacyConnection.DBTYPE_MYSQL:
			// Parameters continue across rows: with 3 fields and 2 beans, the first row binds 1 to
			// 3 and the second binds 4 to 6, and the whole statement is added to the batch once.
			num = 1;
			for (int ii = 0; ii < dataLen; ii++) {
				__current_data = dataArray[ii];
				// generateUUIDKey writes the key into the row array, since __current_data points
				// at it, and setDataToBase then copies that row, key included, back into the bean.
				if (generateUUIDKey()) {
					setDataToBase(beans.get(ii));
				}
				generateValueSetForInsert(num);
				num += numFields;
			}
			__statement.addBatch();
			break;
		default:
			for (int ii = 0; ii < dataLen; ii++) {
				__current_data = dataArray[ii];
				if (generateUUIDKey()) {
					getKeys = false;
					setDataToBase(beans.get(ii));
				}
				generateValueSetForInsert(1);
				__statement.addBatch();
			}
			break;
		}

		__current_data = backup_current_data;
		ret = __statement.executeBatch();

		if (getKeys) {

			resetSelectFlags();

			count = 0;
			try (ResultSet results = __statement.getGeneratedKeys()) {
				while (results.next()) {
					// Generated keys are assigned to the beans in the order the result set returns
					// them, one bean per row.
					setQueryResultToBase(beans.get(count++), results);
				}
			}
		}

		restoreInsertFlags();

		closeStatement();

		// Counts from the batch are summed; an entry of Statement.SUCCESS_NO_INFO (-2) counts its
		// share of the beans.
		int successed = 0;

		if (ret != null) {
			for (int i = 0; i < ret.length; i++) {
				// Example: a single MySQL entry of SUCCESS_NO_INFO for 5 beans counts 5; five such
				// batch entries for 5 beans count 1 each.
				successed += ret[i] == Statement.SUCCESS_NO_INFO ? dataLen / ret.length : ret[i];
			}
		}

		MYLOGGER.info(String.format("[%2$s] batch inserted success. Return Value is : [%1$d]", successed, get__TableName()));

		clearModifiedFlags();

		return successed;

	}

	public int countInsertFields() {
		int count = 0;
		for (int i = 0; i < __columnCount; i++) {
			if (__insert_flags[i]) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Besides clearing the flags, this copies the current data to the backup, so the present
	 * values become the baseline for later changes and the source of key values.
	 */
	public void clearModifiedFlags() {
		for (int i = 0; i < __columnCount; i++) {
			__modified_flags[i] = false;
		}
		backup();
	}

	public void beginModify() {
		clearModifiedFlags();
	}

	/**
	 * Each modified column is reported with its backup value and its current value, joined by
	 * fixed labels and separators.
	 */
	public String getObjectChangedInformation() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < __columnCount; i++) {
			if (__modified_flags[i]) {
				sb.append(__column_names[i]);
				sb.append(" 变了， 从：");
				sb.append(__backup_data[i]);
				sb.append(" >>>：");
				sb.append(__current_data[i]);

				sb.append(" ||| ");
			}
		}
		return sb.toString();
	}

	/**
	 * Any expression makes update and conditionalUpdate run even when no column is flagged as
	 * modified.
	 */
	public boolean hasUpdateExpression() {
		for (int i = 0; i < __columnCount; i++) {
			if (__dataExpressions[i] != null) {
				return true;
			}
		}

		return false;
	}

	public boolean isColumnChanged(String columnName) {
		int idx = getColumnIndex(columnName);

		if (idx == -1) {
			return false;
		}

		return __modified_flags[idx];
	}

	/**
	 * Returns null both for an unknown column and for a column that has not changed.
	 */
	public ColumnChangedData getColumnChangedData(String columnName) {
		int idx = getColumnIndex(columnName);

		if (idx == -1) {
			return null;
		}

		if (!__modified_flags[idx]) {
			return null;
		}

		ColumnChangedData ccd = new ColumnChangedData();
		ccd.setColumnName(columnName);
		ccd.setOriginal(__backup_data[idx]);
		ccd.setValue(__current_data[idx]);
		return ccd;
	}

	public boolean isThisObjectModified() {
		for (int i = 0; i < __columnCount; i++) {
			if (__modified_flags[i]) {
				return true;
			}
		}

		return false;
	}

	protected void closeStatement() throws SQLException {
		__statement.close();
		__statement = null;
	}

	protected void checkConnection() throws SQLException {
		if (__connection == null)
			throw new SQLException("There are no connection set up, do you forget to set connection.");
	}

	/**
	 * A data expression is written into SET as literal SQL and binds no parameter, which is why
	 * generateValueSetForUpdate skips it, also where the column is modified as well.
	 */
	public String generateUpdateSetList() {
		StringBuilder sb = new StringBuilder();

		int count = 0;

		// Example: with columns ID, NAME and CNT, where NAME is modified and CNT has the
		// expression "CNT + 1", the result is "NAME = ?, CNT = CNT + 1". A column with a database
		// type name gets that name in place of the placeholder.
		for (int i = 0; i < __columnCount; i++) {
			if (__dataExpressions[i] != null) {
				if (count > 0) {
					sb.append(", ");
				}
				sb.append(__column_names[i]);
				sb.append(" = ");
				sb.append(__dataExpressions[i]);
				count++;
				continue;
			}

			if (__modified_flags[i]) {
				if (count > 0) {
					sb.append(", ");
				}
				sb.append(__column_names[i]);
				sb.append(" = ");
				sb.append(__dbDataTypeNames[i] == null ? "?" : __dbDataTypeNames[i]);
				count++;
			}
		}
		return sb.toString();
	}

	/**
	 * Joins the key column names with ", " in key order; used as the ordering list for pagination
	 * and by saveOrUpdate.
	 */
	public String getKeyNameList() {
		StringBuilder sb = new StringBuilder();

		int count = 0;
		for (int i = 0; i < __key_columns.length; i++) {
			if (count > 0) {
				sb.append(", ");
			}
			sb.append(__column_names[__key_columns[i]]);
			count++;
		}
		return sb.toString();
	}

	/**
	 * Only modified columns are bound, in column order, matching the placeholders of
	 * generateUpdateSetList; a column with a data expression or a database type name has none.
	 */
	public int generateValueSetForUpdate(int count) throws SQLException {
		for (int i = 0; i < __columnCount; i++) {
			if (__modified_flags[i] && __dataExpressions[i] == null && __dbDataTypeNames[i] == null) {
				MYLOGGER.info(String.format("%1$s Changed, [%2$s] -----> [%3$s]", __column_names[i], __backup_data[i], __current_data[i]));
				__statement.setObject(count++, __current_data[i]);
			}
		}
		// Returns the next free parameter index, where the key or condition values continue.
		return count;
	}

	public void resetSelectFlags() {
		for (int i = 0; i < __columnCount; i++) {
			__select_flags[i] = true;
		}
	}

	/**
	 * Row i of the result belongs to bean i of the list; each row array is as wide as the column
	 * count.
	 */
	public Object[][] genrerateDataArrayFromBase(List<T> ll) {
		Object[][] dataArray = new Object[ll.size()][__columnCount];
		for (int i = 0; i < ll.size(); i++) {
			setBaseToBuffer(ll.get(i), dataArray[i]);
		}
		return dataArray;
	}

	/**
	 * Binds each insert-flagged column in column order starting at count, and returns the next
	 * free index.
	 */
	public int generateValueSetForInsert(int count) throws SQLException {
		for (int i = 0; i < __columnCount; i++) {
			if (__insert_flags[i]) {
				__statement.setObject(count++, __current_data[i]);
			}
		}
		return count;
	}

	/**
	 * Column conditions are bound in column order and the free-form ones in the order they were
	 * added, which is the order generateQueryConditions writes them, so placeholders and values
	 * line up.
	 */
	public int generateConditionalLoadValues(int count) throws SQLException {
		for (int i = 0; i < __columnCount; i++) {
			if (__conditions[i] != null) {
				count = setStatementValues(__statement, count, __conditions[i]);
			}
		}

		for (ConditionDescription c : __otherConditions) {
			count = setStatementValues(__statement, count, c);
		}

		return count;
	}

	/**
	 * Binds the condition's arguments one after another starting at count; java.util.Date values,
	 * including SQL date types, are sent as Timestamp built from their milliseconds.
	 */
	public int setStatementValues(PreparedStatement statement, int count, ConditionDescription c) throws SQLException {

		for (int j = 0; j < c.getParameterNumber(); j++) {

			Object val = c.getArguments()[j];
			if (BaseHelpUtils.isNullOrEmpty(c.getColumnName())) {
				MYLOGGER.info(String.format("[parameter:%1$d] == [%2$s]", count, val));
			} else {
				MYLOGGER.info(String.format("[%1$s] == [%2$s]", c.getColumnName(), val));
			}

			if (val instanceof java.lang.String) {
				statement.setString(count++, (java.lang.String) val);
			} else if (val instanceof java.lang.Integer) {
				statement.setInt(count++, (java.lang.Integer) val);
			} else if (val instanceof java.lang.Long) {
				statement.setLong(count++, (java.lang.Long) val);
			} else if (val instanceof java.lang.Short) {
				statement.setShort(count++, (java.lang.Short) val);
			} else if (val instanceof java.lang.Double) {
				statement.setDouble(count++, (java.lang.Double) val);
			} else if (val instanceof java.lang.Float) {
				statement.setFloat(count++, (java.lang.Float) val);
			} else if (val instanceof Date) {
				statement.setObject(count++, generateTimestampFromDate((Date) val));
			} else {
				statement.setObject(count++, val);
			}
		}
		return count;
	}

	/**
	 * Each condition's relation is written before it, and the first condition's relation is
	 * dropped. When both kinds exist, the column part is wrapped in parentheses so that an OR on a
	 * free-form condition applies to the whole group. Example: column conditions A and B with a
	 * free-form OR condition C give "(A AND B) OR (C)".
	 */
	public String generateQueryConditions() {
		StringBuilder sb = new StringBuilder();
		int count = 0;
		for (int i = 0; i < __columnCount; i++) {
			if (__conditions[i] != null) {
				if (count > 0) {
					sb.append(__conditions[i].getRelation());
				}
				sb.append(__conditions[i].generateConditionString());
				count++;
			}
		}

		if (!__otherConditions.isEmpty() && count > 0) {
			sb.append(')');
			sb.insert(0, '(');
		}
		for (ConditionDescription c : __otherConditions) {
			if (count > 0) {
				sb.append(c.getRelation());
			}
			sb.append(c.generateConditionString());
			count++;
		}

		return sb.toString();
	}

	public String generateFieldListForInsert() {
		StringBuilder sb = new StringBuilder();
		int count = 0;

		for (int i = 0; i < __columnCount; i++) {
			if (__insert_flags[i]) {
				if (count > 0) {
					sb.append(", ");
				}
				sb.append(__column_names[i]);
				count++;
			}
		}
		return sb.toString();
	}

	/**
	 * Writes one placeholder, or the column's database type name, for each insert-flagged column
	 * regardless of its value.
	 */
	public String generateValueListForInsertAll() {
		StringBuilder sb = new StringBuilder();
		int count = 0;
		for (int i = 0; i < __columnCount; i++) {
			if (__insert_flags[i]) {
				if (count > 0) {
					sb.append(", ");
				}
				sb.append(__dbDataTypeNames[i] == null ? "?" : __dbDataTypeNames[i]);
				count++;
			}
		}
		return sb.toString();
	}

	public String generateValueListForInsert() {
		StringBuilder sb = new StringBuilder();
		int count = 0;
		for (int i = 0; i < __columnCount; i++) {
			if (__insert_flags[i]) {

				// A null value clears the column's insert flag so it is left out of both lists;
				// the caller must restore the flags afterwards.
				if (__current_data[i] == null) {
					__insert_flags[i] = false;
					continue;
				}

				if (count > 0) {
					sb.append(", ");
				}

				sb.append(__dbDataTypeNames[i] == null ? "?" : __dbDataTypeNames[i]);
				count++;
			}
		}

		return sb.toString();
	}

	/**
	 * A column is kept when at least one row in the batch has a value for it, or it is the key that
	 * generateUUIDKey fills while binding; the same placeholder list is used for every row, so rows
	 * with null there insert an explicit null.
	 */
	public String generateValueListForInsert(Object[][] dataArray) {
		StringBuilder sb = new StringBuilder();
		int count = 0;
		for (int i = 0; i < __columnCount; i++) {
			if (__insert_flags[i]) {

				boolean found = __generateUUIDKey && i == __key_columns[0];
				for (Object[] row : dataArray) {
					if (row[i] != null) {
						found = true;
						break;
					}
				}

				if (!found) {
					__insert_flags[i] = false;
					continue;
				}

				if (count > 0) {
					sb.append(", ");
				}
				sb.append(__dbDataTypeNames[i] == null ? "?" : __dbDataTypeNames[i]);
				count++;
			}
		}
		return sb.toString();
	}

	/**
	 * Lists the select-flagged columns in column order; setQueryResult reads the result back in
	 * the same order.
	 */
	public String generateFieldListForQuery() {
		StringBuilder sb = new StringBuilder();

		int count = 0;
		for (int i = 0; i < __columnCount; i++) {
			if (__select_flags[i]) {
				if (count > 0) {
					sb.append(", ");
				}
				sb.append(__column_names[i]);
				count++;
			}
		}

		return sb.toString();
	}

	/**
	 * Example: with key columns ID and VER the result is "ID = ? AND VER = ?". A table without
	 * keys throws.
	 */
	public String generateKeyConditionString() throws SQLException {
		if (__key_columns == null || __key_columns.length == 0) {
			throw new SQLException("There is not primary key defined in the table");
		}

		StringBuilder sb = new StringBuilder();

		int count = 0;
		for (int i = 0; i < __key_columns.length; i++) {
			if (count > 0) {
				sb.append(CONDITION_AND);
			}
			sb.append(__column_names[__key_columns[i]]);
			sb.append(" = ?");
			count++;
		}

		return sb.toString();
	}

	/**
	 * Query keys are checked in the current data, where the caller sets them before load.
	 */
	public void checkKeyValueForQuery() throws SQLException {
		for (int i = 0; i < __key_columns.length; i++) {
			if (__current_data[__key_columns[i]] == null) {
				throw new SQLException(String.format("Primary key [%1$s] not set up ...", __column_names[__key_columns[i]]));
			}
		}
	}

	/**
	 * Update and delete keys are checked in the backup, because those values bind the WHERE
	 * clause.
	 */
	public void checkKeyValueForUpdate() throws SQLException {
		for (int i = 0; i < __key_columns.length; i++) {
			if (__backup_data[__key_columns[i]] == null) {
				throw new SQLException(String.format("Primary key [%1$s] not set up ...", __column_names[__key_columns[i]]));
			}
		}
	}

	public int generateKeyValueForQuery(int index) throws SQLException {
		for (int i = 0; i < __key_columns.length; i++) {
			MYLOGGER.info(String.format("QUERY KEY %1$s === [%2$s]", __column_names[__key_columns[i]], __current_data[__key_columns[i]]));
			__statement.setObject(index++, __current_data[__key_columns[i]]);
		}
		return index;
	}

	public void clearConditions() {
		for (int i = 0; i < __columnCount; i++) {
			__conditions[i] = null;
		}
		__otherConditions.clear();
	}

	/**
	 * Binds the backup values, so a key changed in the current data still targets the row as it
	 * was loaded or saved.
	 */
	public int generateKeyValueForUpdate(int index) throws SQLException {
		for (int i = 0; i < __key_columns.length; i++) {
			MYLOGGER.info(String.format("UPDATE KEY %1$s === [%2$s]", __column_names[__key_columns[i]], __backup_data[__key_columns[i]]));
			__statement.setObject(index++, __backup_data[__key_columns[i]]);
		}
		return index;
	}

	private void backupInsertFlags() {
		System.arraycopy(__insert_flags, 0, __backup_insert_flags, 0, __columnCount);
	}

	private void restoreInsertFlags() {
		System.arraycopy(__backup_insert_flags, 0, __insert_flags, 0, __columnCount);
	}

	public void unsetSelectFlags() {
		for (int i = 0; i < __columnCount; i++) {
			__select_flags[i] = false;
		}
	}

	/**
	 * Select flags, insert flags and paging settings are not reset here.
	 */
	public void clear() {
		clearCurrentData();
		clearConditions();
		clearDataExpression();
		clearInputNames();
	}

	public void clearDataExpression() {
		for (int i = 0; i < __columnCount; i++) {
			__dataExpressions[i] = null;
		}
	}

	public void clearCurrentData() {
		for (int i = 0; i < __columnCount; i++) {
			__current_data[i] = null;
		}
		// With the current data cleared, the backup also becomes all null, so any non-null value
		// set afterwards counts as modified.
		clearModifiedFlags();
	}

	public void backup() {
		System.arraycopy(__current_data, 0, __backup_data, 0, __columnCount);
	}

	/**
	 * Returns false when the option is off or the key length is unknown. A length of 32 or less
	 * takes the first characters of the 32-character form, a longer one those of the 64-character
	 * form; for example, a length of 20 keeps the first 20 of the 32-character form. The key goes
	 * into whatever array __current_data points at.
	 */
	public boolean generateUUIDKey() {
		if (!__generateUUIDKey) {
			return false;
		}

		int keyColumnNo = __key_columns[0];
		Integer keyColumnLength = null;
		if ((keyColumnLength = __column_lens[keyColumnNo]) == null) {
			return false;
		}
		if (keyColumnLength <= 32) {
			__current_data[keyColumnNo] = CommonUtils.generate32UUID().substring(0, keyColumnLength);
		} else {
			__current_data[keyColumnNo] = CommonUtils.generate64UUID().substring(0, keyColumnLength);
		}
		return true;
	}

	/*
	 * Must be invoked after the query
	 */
	public void setQueryResult(ResultSet sdr) throws SQLException {
		setQueryResult(sdr, true);
	}

	/**
	 * Result-set positions advance only over select-flagged columns, and positions beyond the
	 * result's column count are skipped. Example: with flags set on columns 0, 2 and 3 and a
	 * 2-column result, column 0 reads 1, column 2 reads 2 and column 3 is left alone. The loaded
	 * values then become the baseline.
	 */
	public void setQueryResult(ResultSet sdr, boolean clearData) throws SQLException {
		if (clearData) {
			clearCurrentData();
		}

		ResultSetMetaData rsmd = sdr.getMetaData();
		int columnCount = rsmd.getColumnCount();

		int count = 1;
		for (int i = 0; i < __columnCount; i++) {
			if (__select_flags[i]) {
				int idx = count++;
				if (idx > columnCount) {
					continue;
				}

				__setCurrentDataFromResultSet(sdr, rsmd, __current_data, i, idx);
			}
		}

		clearModifiedFlags();
	}

	/**
	 * Large-object and array columns are read fully into a String, byte array or Java array and
	 * then freed; the length is cast to int. Other column types are read with getObject.
	 */
	public static void __setCurrentDataFromResultSet(ResultSet sdr, ResultSetMetaData rsmd, Object[] buffer, int i, int idx) throws SQLException {
		switch (rsmd.getColumnType(idx)) {
		case java.sql.Types.BINARY: {
			buffer[i] = sdr.getBytes(idx);
			break;
		}

		case java.sql.Types.CLOB: {
			Clob clob = sdr.getClob(idx);
			buffer[i] = (clob == null ? null : clob.getSubString(1, (int) clob.length()));
			if (clob != null) {
				clob.free();
			}
			break;
		}

		case java.sql.Types.NCLOB: {
			NClob nclob = sdr.getNClob(idx);
			buffer[i] = (nclob == null ? null : nclob.getSubString(1, (int) nclob.length()));
			if (nclob != null)
				nclob.free();
			break;
		}

		case java.sql.Types.BLOB: {
			Blob blob = sdr.getBlob(idx);
			buffer[i] = (blob == null ? null : blob.getBytes(1, (int) blob.length()));
			if (blob != null)
				blob.free();
			break;
		}

		case java.sql.Types.ARRAY: {
			Array array = sdr.getArray(idx);
			buffer[i] = (array == null ? null : array.getArray());
			if (array != null)
				array.free();
			break;
		}

		default:
			buffer[i] = sdr.getObject(idx);
		}
	}

	/**
	 * These converters return null for null input and otherwise copy the milliseconds into the new
	 * type.
	 */
	public Date generateDateFromTimestamp(Timestamp stamp) {
		if (stamp == null) {
			return null;
		}

		return new Date(stamp.getTime());
	}

	public Timestamp generateTimestampFromDate(Date date) {
		if (date == null) {
			return null;
		}

		return new Timestamp(date.getTime());
	}

	public java.sql.Date generateDateFromDate(Date date) {
		if (date == null) {
			return null;
		}

		return new java.sql.Date(date.getTime());
	}

	/**
	 * Returns the first column whose name matches by CommonUtils.compareColumnName, or -1 when
	 * none does.
	 */
	public int getColumnIndex(String columnName) {
		for (int i = 0; i < __columnCount; i++) {
			if (CommonUtils.compareColumnName(__column_names[i], columnName)) {
				return i;
			}
		}
		return -1;
	}

	public void clearInputNames() {
		for (int i = 0; i < __columnCount; i++) {
			__inputNames[i] = null;
		}
	}

	/**
	 * With null, non-key columns are numbered from 0 in column order: for ID (key), NAME and AGE,
	 * NAME gets 0 and AGE gets 1. With a list, each name gets its position, and unknown names
	 * still use up a position: "AGE, X, NAME" gives AGE 0 and NAME 2.
	 */
	public void setInputNames(String columnNames) {
		if (columnNames == null) {
			int count = 0;
			for (int i = 0; i < __columnCount; i++) {
				boolean found = false;
				for (int kk = 0; kk < __key_columns.length; kk++) {
					if (__key_columns[kk] == i) {
						found = true;
						break;
					}
				}

				if (found) {
					continue;
				}

				__inputNames[i] = count++;
			}
		} else {
			String[] names = columnNames.split(",");

			for (int i = 0; i < names.length; i++) {
				int idx = getColumnIndex(names[i].trim());
				if (idx != -1) {
					__inputNames[idx] = i;
				}
			}
		}
	}

	/*
	 * If want query fourth, fifth parameter, can set select column names as : setSelectColumnNames("COLUMN1,COLUMN5");
	 */
	public void setSelectColumnNames(String columnNames) {
		unsetSelectFlags();

		String[] cns = columnNames.split(",");
		for (String name : cns) {
			int idx = getColumnIndex(name.trim());
			if (idx != -1) {
				__select_flags[idx] = true;
			}
		}
	}

	/*
	 * Returns 1 for a single AND token, 2 for a single OR token, otherwise 0
	 */
	public int isAndOrOperation(Object o) {
		// Only a string parsed to exactly one token counts; Token.AND and Token.OR map to 1 and 2.
		if (!(o instanceof String))
			return 0;

		String s = (String) o;
		List<Token> tokens = SQLProcessor.findAllTokens(s, 2);
		if (tokens == null || tokens.size() != 1) {
			return 0;
		} else {
			Token t = tokens.get(0);
			if (t.getTokenType() == Token.AND) {
				return 1;
			} else if (t.getTokenType() == Token.OR) {
				return 2;
			} else {
				return 0;
			}
		}

	}

	/**
	 * A name that matches no column is ignored without error.
	 */
	public void addCondition(String columnName, String op, Object... args) {
		int index = getColumnIndex(columnName);
		if (index == -1) {
			return;
		}
		addCondition(index, op, args);
	}

	public void addCondition(String columnName, String op, Boolean relative, Object... args) {
		int index = getColumnIndex(columnName);
		if (index == -1) {
			return;
		}
		addCondition(index, op, relative, args);
	}

	/**
	 * Adds one value with an AND relation, without checking for an and/or marker or flattening
	 * arrays.
	 */
	public void addSingleCondition(int idx, String op, Object val) {
		addCondition(idx, op, false, val);
	}

	/**
	 * Flattens one level of nested Object arrays from startIndex onward: ["or", 1, {2, 3}] from
	 * index 1 gives [1, 2, 3].
	 */
	public Object[] copyArgs(Object[] source, int startIndex) {

		int length = 0;

		int count = 0;

		for (int i = startIndex; i < source.length; i++) {
			if (source[i] instanceof Object[]) {
				length += ((Object[]) source[i]).length;
			} else {
				length++;
			}
		}

		Object[] result = new Object[length];
		for (int i = startIndex; i < source.length; i++) {
			if (source[i] instanceof Object[]) {
				Object[] arr = (Object[]) source[i];
				for (Object element : arr) {
					result[count++] = element;
				}
			} else {
				result[count++] = source[i];
			}
		}

		return result;
	}

	public void addCondition(int index, String op, Object... args) {
		// A first argument that is a single AND or OR token is a relation marker and is removed
		// from the values; for example, (i, "in", "or", new Object[]{1, 2}) gives an OR relation
		// with arguments 1 and 2.
		int andor = args.length == 0 ? 0 : isAndOrOperation(args[0]);
		Object[] values;
		if (andor > 0) {
			values = copyArgs(args, 1);
		} else {
			values = copyArgs(args, 0);
		}

		addCondition(index, op, andor == 2, values);
	}

	public void addCondition(int index, String op, Boolean relative, Object... args) {
		ConditionDescription condition = new ConditionDescription();
		condition.setConditionString(op);
		// Null or false gives AND, and true gives OR.
		condition.setRelation(relative == null ? CONDITION_AND : (relative == true ? CONDITION_OR : CONDITION_AND));
		condition.setColumnName(__column_names[index]);
		condition.setConditionType(CommonUtils.getConditionType(op));

		condition.setParameterNumber(args.length);

		condition.setArguments(new Object[condition.getParameterNumber()]);

		System.arraycopy(args, 0, condition.getArguments(), 0, condition.getParameterNumber());

		// Replaces any earlier condition on the same column.
		__conditions[index] = condition;
	}

	/**
	 * Conditions that start with a left bracket are kept as given; others are wrapped in
	 * parentheses so a surrounding AND or OR cannot regroup them.
	 */
	public static String preprocessSQLCondition(String c) {
		Token t = SQLProcessor.findFirstToken(c);
		if (t == null || t.getTokenType() == Token.LEFT_BRACKET)
			return c;

		StringBuilder sb = new StringBuilder();
		sb.append("(");
		sb.append(c);
		sb.append(")");
		return sb.toString();
	}

	/**
	 * The placeholders in the text are bound from the arguments, in order, after all the column
	 * conditions.
	 */
	public void addAnyCondition(String cond, Object... args) {
		ConditionDescription condition = new ConditionDescription();

		condition.setConditionString(preprocessSQLCondition(cond));
		condition.setRelation(CONDITION_AND);
		condition.setConditionType(99);

		condition.setParameterNumber(args.length);

		condition.setArguments(new Object[condition.getParameterNumber()]);

		System.arraycopy(args, 0, condition.getArguments(), 0, condition.getParameterNumber());

		__otherConditions.add(condition);
	}

	/**
	 * Behaves the same as addAnyCondition; both join with AND.
	 */
	public void addAnyAndCondition(String cond, Object... args) {
		ConditionDescription condition = new ConditionDescription();

		condition.setConditionString(preprocessSQLCondition(cond));
		condition.setRelation(CONDITION_AND);
		condition.setConditionType(99);

		condition.setParameterNumber(args.length);

		condition.setArguments(new Object[condition.getParameterNumber()]);

		System.arraycopy(args, 0, condition.getArguments(), 0, condition.getParameterNumber());

		__otherConditions.add(condition);
	}

	public void addAnyOrCondition(String cond, Object... args) {
		ConditionDescription condition = new ConditionDescription();

		condition.setConditionString(preprocessSQLCondition(cond));
		// The OR joins this condition to everything written before it; as the first condition
		// overall, its relation is dropped.
		condition.setRelation(CONDITION_OR);
		condition.setConditionType(99);

		condition.setParameterNumber(args.length);

		condition.setArguments(new Object[condition.getParameterNumber()]);

		System.arraycopy(args, 0, condition.getArguments(), 0, condition.getParameterNumber());

		__otherConditions.add(condition);
	}

	/*
	 * The expression is written into the SET clause of an update as it is
	 */
	public void setCurrentDataExpression(int index, String val) {
		__dataExpressions[index] = val;
	}

	/**
	 * Change detection compares with the backup. Once a column is flagged, later values are stored
	 * without comparison and the flag stays set. With a null backup, null is ignored and any other
	 * value counts as a change; a null over a non-null backup counts as a change.
	 */
	public void setCurrentData(int index, Object val) {

		if (__modified_flags[index]) {
			__current_data[index] = val;
			return;
		}

		if (__backup_data[index] == null) {
			if (val == null)
				return;
			__current_data[index] = val;
			__modified_flags[index] = true;
			return;
		}

		if (val == null) {
			__current_data[index] = val;
			__modified_flags[index] = true;
			return;
		}

		// Integral values compare numerically with a numeric backup, so Integer 5 over Long 5 is
		// no change. Over a Boolean backup, true counts as 1 and false as 0. A String backup
		// always counts as a change, and any other backup type records nothing and keeps the old
		// value.
		if (val instanceof java.lang.Long || val instanceof java.lang.Integer || val instanceof java.lang.Short || val instanceof java.lang.Byte) {
			if (__backup_data[index] instanceof Number) {
				if (((Number) __backup_data[index]).longValue() != ((Number) val).longValue()) {
					__current_data[index] = val;
					__modified_flags[index] = true;
				}
			} else if (__backup_data[index] instanceof Boolean) {
				long tmpLong = 0;
				if ((Boolean) __backup_data[index] == true) {
					tmpLong = 1;
				}

				if (tmpLong != ((Number) val).longValue()) {
					__current_data[index] = val;
					__modified_flags[index] = true;
				}
			} else if (__backup_data[index] instanceof String) {
				__current_data[index] = val;
				__modified_flags[index] = true;
			}
		} else if (val instanceof java.lang.Double || val instanceof java.lang.Float) {
			if (((Number) __backup_data[index]).doubleValue() != ((Number) val).doubleValue()) {
				__current_data[index] = val;
				__modified_flags[index] = true;
			}
		} else if (val instanceof BigDecimal) {
			// compareTo ignores scale, so 1.0 over 1.00 is no change.
			if (((BigDecimal) __backup_data[index]).compareTo((BigDecimal) val) != 0) {
				__current_data[index] = val;
				__modified_flags[index] = true;
			}
		} else {
			if (!__backup_data[index].equals(val)) {
				__current_data[index] = val;
				__modified_flags[index] = true;
			}
		}
	}

	/**
	 * Called by executeQueryOneRow once the row is loaded into the current data.
	 */
	public abstract T generateBase();

	/**
	 * Used by saveOrUpdate and update to load a bean into the current data.
	 */
	public abstract void setDataFromBase(T base);

	/**
	 * Fills a row array from a bean for batch inserts, laid out like the current data.
	 */
	public abstract void setBaseToBuffer(T base, Object[] buffer);

	/**
	 * Copies the current data back into a bean after an insert, including UUID keys written during
	 * batch binding.
	 */
	public abstract void setDataToBase(T base);

	/**
	 * Receives one generated-key row for the bean at the same position in the batch.
	 */
	public abstract void setQueryResultToBase(T base, ResultSet rs) throws SQLException;

	/**
	 * Builds one bean per row in conditionalLoad, reading the columns in select-flag order.
	 */
	public abstract T generateBaseFromResultSet(ResultSet rs) throws SQLException;

	public int getColumnCount() {
		return __columnCount;
	}

	/**
	 * Set before initTables; changing it later does not resize the arrays it allocated.
	 */
	public void setColumnCount(int value) {
		__columnCount = value;
	}

	public DelicacyConnection getConnection() {
		return __privateConnection;
	}

	public void setConnection(String connectionName) throws SQLException {
		setConnection(ThreadConnection.getDelicacyConnection(connectionName));
	}

	/**
	 * Takes both the JDBC connection and the database type from the wrapper, so the SQL form
	 * follows the connection.
	 */
	public void setConnection(DelicacyConnection value) throws SQLException {
		__connection = value.getConnection();

		setDatabaseType(value.getDatabaseType());

		__privateConnection = value;
	}

	public PreparedStatement getStatement() {
		return __statement;
	}

	public void setStatement(PreparedStatement value) {
		__statement = value;
	}

	public int getTotalPages() {
		return __totalPages;
	}

	public void setTotalPages(int value) {
		__totalPages = value;
	}

	public int getCurrentPage() {
		return __currentPage;
	}

	/**
	 * A value of 0 turns paging off; 1 or more pages conditionalLoad and runs the total-count
	 * query.
	 */
	public void setCurrentPage(int value) {
		__currentPage = value;
	}

	public int getPageLines() {
		return __pageLines;
	}

	public void setPageLines(int value) {
		__pageLines = value;
	}

	public int getTotalLines() {
		return __totalLines;
	}

	public void setTotalLines(int value) {
		__totalLines = value;
	}

	public String get__TableName() {
		return __tableName;
	}

	public void set__TableName(String __tableName) {
		this.__tableName = __tableName;
	}

	/**
	 * @return the __databaseType
	 */
	public int getDatabaseType() {
		return __databaseType;
	}

	/**
	 * @param __databaseType
	 *            the __databaseType to set
	 */
	public void setDatabaseType(int __databaseType) {
		this.__databaseType = __databaseType;
	}

	public DelicacyConnection getPrivateConnection() {
		return __privateConnection;
	}

	public void setPrivateConnection(DelicacyConnection __privateConnection) {
		this.__privateConnection = __privateConnection;
	}

	/**
	 * True once initTables has run on the current thread.
	 */
	public static boolean getEverUsed() {
		Boolean res = isEverUsed.get();
		return res == null ? false : res;
	}

	/**
	 * Null values print as empty; save logs this text before inserting.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(__tableName);
		sb.append("={");

		for (int i = 0; i < __columnCount; i++) {
			if (i > 0) {
				sb.append(", ");
			}
			sb.append(__column_names[i]);
			sb.append("=");
			sb.append(__current_data[i] == null ? "" : __current_data[i]);
		}
		sb.append("}");

		return sb.toString();
	}

	/**
	 * @return the __generateUUIDKey
	 */
	public boolean isGenerateUUIDKey() {
		return __generateUUIDKey;
	}

	/**
	 * @param __generateUUIDKey
	 *            the __generateUUIDKey to set
	 */
	public void setGenerateUUIDKey(boolean __generateUUIDKey) {
		this.__generateUUIDKey = __generateUUIDKey;
	}

}

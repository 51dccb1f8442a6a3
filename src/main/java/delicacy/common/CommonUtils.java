/*
 * Gathers static helpers for three jobs: running SQL through the connection bound to the current
 * thread, converting between column names and bean names, and exchanging framed packages over
 * sockets. A query first goes through preprocessSQL, which caches the rewritten statement in
 * SQLPOOLS under a key built from the SQL and from which arguments are null. The executeQuery
 * overloads then bind the remaining values, optionally add pagination, and turn each row into a
 * map keyed by formatJavaName. On the wire, sendBinaryToPeer writes a 30-digit header, the text
 * content (deflated when long), optional file-info JSON and then raw bytes from memory or from a
 * file, and readBinaryFromPeer reads them back in that same order.
 */
package delicacy.common;

import delicacy.connection.DelicacyConnection;
import delicacy.connection.ThreadConnection;
import delicacy.file.common.FileProgressCommon;
import delicacy.socket.SocketUtils;
import delicacy.system.bean.BaseFileTransferProgress;
import delicacy.system.dao.FileTransferProgress;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.net.Socket;
import java.net.URLEncoder;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.Inflater;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

public class CommonUtils {

    /**
     * Chunk size for socket reads and writes, file streaming and request-body reading; it also
     * caps how much one read or write call asks for.
     */
    public static final int BUFF_LENGTH = 8192;
    /**
     * Ceiling of 52,428,800 bytes for in-memory payloads. readFixedLengthData rejects larger
     * non-file payloads, decompress stops before its output passes it, and larger file transfers
     * go only to the temp file.
     */
    public static final long MAX_MEMORY_FILE = 50 * 1024 * 1024;

    /**
     * Content longer than this many UTF-8 bytes is deflated before sending, and the header flag is
     * set to '1'.
     */
    public static final int MAX_UNCOMPRESS_LENGTH = 1600;
    /**
     * Replaces a condition whose parameter is null so the clause always holds; the companion text
     * "1<>1" is used beside OR so the clause never holds.
     */
    public static final String STATIC_TRUE = "1=1";
    /**
     * Rewritten statements keyed by generateSQLKey and shared by all threads through the
     * concurrent map; this class only ever adds entries.
     */
    public static ConcurrentHashMap<Integer, QueryArgument> SQLPOOLS = new ConcurrentHashMap<Integer, QueryArgument>();
    /**
     * Memo for formatJavaName, mapping a raw column name to its camel-case form.
     */
    public static ConcurrentHashMap<String, String> COLUMNNAMES = new ConcurrentHashMap<String, String>();
    private static final org.apache.log4j.Logger MYLOGGER = org.apache.log4j.Logger.getLogger(CommonUtils.class);

    /**
     * The key hashes the SQL followed by one '0' or '1' for each argument, standing for null and
     * non-null. For example, (5, null) hashes sql + "10", so calls that leave the same positions
     * null share one cached rewrite whatever the values are.
     */
    public static int generateSQLKey(String sql, Object... args) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < args.length; i++) {
            if (args[i] == null) {
                sb.append('0');
            } else {
                sb.append('1');
            }
        }

        return (sql + sb.toString()).hashCode();
    }

    /**
     * Yields 32 hex characters: one random UUID with its four dashes removed.
     */
    public static String generate32UUID() {
        return UUID.randomUUID().toString().replace("-", "");
    }
    
    /**
     * Two independent random UUIDs with the dashes removed, joined into 64 hex characters.
     */
    public static String generate64UUID() {
        return UUID.randomUUID().toString().replace("-", "") + UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * The key sums the hashes of the names whose value is not null, so order does not matter and
     * maps that leave the same names null share one cached rewrite.
     */
    public static int generateSQLKey(String sql, Map<String, Object> params) {
        // For example, {a=1, b=null} gives 13 + "a".hashCode() + sql.hashCode(), which is the same
        // key as {a=1} alone.
        int hcode = 13;
        for (String k : params.keySet()) {
            if (params.get(k) != null) {
                hcode += k.hashCode();
            }
        }

        return hcode + sql.hashCode();
    }

    /**
     * Records the SQL and the arguments on the result before running, so the result carries them
     * whichever path is taken.
     */
    public static SqlResult executeSql(String sql, Object... args) throws SQLException {
        SqlResult sr = new SqlResult();
        sr.setSql(sql);
        sr.setArgs(args);

        Token firstToken = SQLProcessor.findNextToken(sql, 0);
        // SELECT and WITH statements are treated as queries. Everything else runs as an update.
        if (firstToken.getTokenType() == Token.SELECT || firstToken.getTokenType() == Token.WITH) {
            // A query runs through the positional executeQuery without paging, so every row is
            // returned.
            sr.setCollection(CommonUtils.executeQuery(sql, args));
        } else {
            sr.setIsQuery(false);
            sr.setUpdateResult(CommonUtils.executeUpdate(sql, args));
        }
        return sr;
    }

    /**
     * Runs the SQL exactly as given, without the null-condition rewriting, on the thread's
     * connection. Null arguments are skipped entirely, so the statement's placeholders must match
     * the non-null arguments only. For example, "update t set a=?" with ("x", null) binds only
     * index 1. Only the statement is closed here, by try-with-resources.
     */
    public static int executeUpdate(String sql, Object... args) throws SQLException {
        DelicacyConnection dc = ThreadConnection.getConnection();
        MYLOGGER.debug(sql);

        try (PreparedStatement ps = dc.getConnection().prepareStatement(sql)) {
            // Next 1-based JDBC parameter index; setPreparedArgument returns the advanced value.
            int count = 1;
            for (int i = 0; i < args.length; i++) {
                if (args[i] != null) {
                    Object val = args[i];
                    MYLOGGER.debug(count + " === " + val);
                    count = setPreparedArgument(ps, val, count);

                }
            }
            return ps.executeUpdate();
        }
    }

    /**
     * Named-parameter query with optional paging: the map is rewritten and cached first, then the
     * shared executor binds and runs it.
     */
    public static List<Map<String, Object>> executeQuery(int currentPage, int pageLines, String sql, Map<String, Object> params) throws SQLException {
        DelicacyConnection dc = ThreadConnection.getConnection();

        QueryArgument qa = CommonUtils.preprocessSQL(sql, params);

        return executeQuery(dc, currentPage, pageLines, qa);
    }
    
    /**
     * Binds each non-null argument of qa from index count upward and returns the next free index,
     * so the caller can place pagination values right after the query's own parameters.
     */
    public static int setPreparedParameters(PreparedStatement ps, int count, QueryArgument qa) throws SQLException {
        for (int i = 0; i < qa.getArgumentNum(); i++) {
            if (qa.getArguments()[i] != null) {
                ExpressionData val = qa.getArguments()[i];
                MYLOGGER.debug(val.getName() + " === " + val.toString());
                count = setPreparedArgument(ps, qa, i, count);
            }
        }
        
        return count;
    }

    /**
     * Runs an already preprocessed statement; currentPage above 0 switches to the paged SQL, and 0
     * or less runs the plain SQL.
     */
    public static List<Map<String, Object>> executeQuery(DelicacyConnection dc, int currentPage, int pageLines, QueryArgument qa) throws SQLException {
        List<Map<String, Object>> res = new ArrayList<Map<String, Object>>();
        int count = 0;

        PreparedStatement ps = null;
        if (currentPage > 0) {
            // The paged SQL comes from PagenationUtils for the connection's database type,
            // wrapping qa's rewritten SQL with "*" and an empty string as the extra arguments.
            String pagedsql = PagenationUtils.QueryPagination(dc.getDatabaseType(), "*", qa.getSql(), "");
            ps = dc.getConnection().prepareStatement(pagedsql);
            MYLOGGER.debug(pagedsql);
        } else {
            ps = dc.getConnection().prepareStatement(qa.getSql());
            MYLOGGER.debug(qa.getSql());
        }
        try {
            count = 1;

            // For SQL Server, paged SQL takes one pagination parameter ahead of the query's own,
            // so binding starts at index 2. The rest follow after the query parameters.
            if (dc.getDatabaseType() == DelicacyConnection.DBTYPE_SQLSERVER && currentPage > 0) {
                count = 2;
            }

            // After this call, count points at the parameter slot that follows the query's own
            // arguments.
            count = setPreparedParameters(ps, count, qa);

            if (currentPage > 0) {
                // Pagination values are bound from index count onward for the same database type
                // that shaped the SQL.
                PagenationUtils.setPaginationParameter(ps, dc.getDatabaseType(), count, currentPage, pageLines);
            }

            try (ResultSet rs = ps.executeQuery()) {
                ResultSetMetaData rsmd = rs.getMetaData();
                int length = rsmd.getColumnCount();
                // Column names are worked out once per result set. The data buffer is reused for
                // every row and its values are copied into a fresh map each time, so rows never
                // share a map.
                String[] fieldNames = new String[length];
                Object[] data = new Object[length];

                for (int ii = 0; ii < length; ii++) {
                    // JDBC columns are 1-based. A name such as USER_NAME becomes userName, and if
                    // two columns map to the same name, the later one overwrites the earlier one
                    // in each row map.
                    fieldNames[ii] = formatJavaName(rsmd.getColumnName(ii + 1));
                }

                while (rs.next()) {
                    setQueryResultToBuffer(rs, rsmd, length, data);

                    Map<String, Object> m = new HashMap<String, Object>();
                    for (int ii = 0; ii < length; ii++) {
                        m.put(fieldNames[ii], data[ii]);
                    }

                    res.add(m);
                }
            }
        } finally {
            // The statement is closed even when binding or execution throws; the result set is
            // closed by the inner try.
            ps.close();
        }

        return res;
    }

    /**
     * A page number of 0 selects the plain, unpaged SQL.
     */
    public static List<Map<String, Object>> executeQuery(String sql, Map<String, Object> params) throws SQLException {
        return executeQuery(0, 0, sql, params);
    }

    /**
     * Does the same work as the connection-based executor, but preprocesses positional arguments
     * with preprocessSQL(sql, args) before taking the thread's connection.
     */
    public static List<Map<String, Object>> executeQuery(int currentPage, int pageLines, String sql, Object... args) throws SQLException {
        List<Map<String, Object>> res = new ArrayList<Map<String, Object>>();
        int count = 0;

        QueryArgument qa = CommonUtils.preprocessSQL(sql, args);
        DelicacyConnection dc = ThreadConnection.getConnection();

        PreparedStatement ps = null;
        if (currentPage > 0) {
            String pagedsql = PagenationUtils.QueryPagination(dc.getDatabaseType(), "*", qa.getSql(), "");
            ps = dc.getConnection().prepareStatement(pagedsql);
            MYLOGGER.debug(pagedsql);
        } else {
            ps = dc.getConnection().prepareStatement(qa.getSql());
            MYLOGGER.debug(qa.getSql());
        }
        count = 1;
        
        // With SQL Server paging, binding starts at index 2 here as well.
        if (dc.getDatabaseType() == DelicacyConnection.DBTYPE_SQLSERVER && currentPage > 0) {
            count = 2;
        }

        count = setPreparedParameters(ps, count, qa);

        if (currentPage > 0) {
            PagenationUtils.setPaginationParameter(ps, dc.getDatabaseType(), count, currentPage, pageLines);
        }

        // Rows are read into one reused buffer and copied into a fresh map per row, keyed by the
        // camel-case column names.
        ResultSet rs = ps.executeQuery();
        ResultSetMetaData rsmd = rs.getMetaData();
        int length = rsmd.getColumnCount();
        String[] fieldNames = new String[length];
        Object[] data = new Object[length];

        for (int ii = 0; ii < length; ii++) {
            fieldNames[ii] = formatJavaName(rsmd.getColumnName(ii + 1));
        }

        while (rs.next()) {
            setQueryResultToBuffer(rs, rsmd, length, data);

            Map<String, Object> m = new HashMap<String, Object>();
            for (int ii = 0; ii < length; ii++) {
                m.put(fieldNames[ii], data[ii]);
            }
            
            res.add(m);
        }

        rs.close();
        ps.close();
        return res;
    }

    /**
     * Every slot is cleared first, so a value from the previous row never survives in a slot that
     * the reader leaves unset. The 0-based slot and the 1-based column index advance together.
     */
    public static void setQueryResultToBuffer(ResultSet rs, ResultSetMetaData rsmd, int len, Object[] data) throws SQLException {
        for (int i = 0; i < len; i++) {
            data[i] = null;
        }
        
        int count = 1;
        for (int i = 0; i < len; i++) {
            AbstractTable.__setCurrentDataFromResultSet(rs, rsmd, data, i, count++);
        }

    }

    public static List<Map<String, Object>> executeQuery(String sql, Object... args) throws SQLException {
        return executeQuery(0, 0, sql, args);
    }

    /**
     * Binds one argument by its data type code. Byte, short, integer and long bind as int, date as
     * a timestamp, float and double as double, boolean as boolean, and anything else as a string.
     * It returns the next parameter index.
     */
    public static int setPreparedArgument(PreparedStatement ps, QueryArgument qa, int idx, int count) throws SQLException {
        // idx is the argument's position in qa; the callers pass only positions whose argument is
        // non-null.
        ExpressionData val = qa.getArguments()[idx];

        switch (val.getDataType()) {
            case BasicTypes.BYTE_TYPE:
                ps.setInt(count++, val.getIntValue());
                break;
            case BasicTypes.SHORT_TYPE:
                ps.setInt(count++, val.getIntValue());
                break;
            case BasicTypes.INTEGER_TYPE:
                ps.setInt(count++, val.getIntValue());
                break;
            case BasicTypes.LONG_TYPE:
                ps.setInt(count++, val.getIntValue());
                break;
            case BasicTypes.DATE_TYPE:
                ps.setTimestamp(count++, val.getDateValue());
                break;
            case BasicTypes.FLOAT_TYPE:
                ps.setDouble(count++, val.getDoubleValue());
                break;
            case BasicTypes.DOUBLE_TYPE:
                ps.setDouble(count++, val.getDoubleValue());
                break;
            case BasicTypes.BOOLEAN_TYPE:
                ps.setBoolean(count++, val.getBooleanValue());
                break;
            default:
                ps.setString(count++, val.getStringValue());
        }

        return count;
    }

    /**
     * Any Number binds as a double, so 5 binds as 5.0, and a Date goes through
     * AbstractQuery.generateTimestampFromDate. Values must be String, Number, Date or Boolean,
     * because the last branch casts to String.
     */
    public static int setPreparedArgument(PreparedStatement ps, Object val, int count) throws SQLException {
        if (val instanceof String) {
            ps.setString(count++, (String) val);
        } else if (val instanceof Number) {
            ps.setDouble(count++, ((Number) val).doubleValue());
        } else if (val instanceof Date) {
            ps.setTimestamp(count++, AbstractQuery.generateTimestampFromDate((Date) val));
        } else if (val instanceof Boolean) {
            ps.setBoolean(count++, (Boolean) val);
        } else {
            ps.setString(count++, (String) val);
        }

        return count;
    }

    /**
     * A linear search using compareColumnName, so "user_name" finds a key "userName". The first
     * match in the map's iteration order wins, and the result is null when nothing matches.
     */
    public static ExpressionData getValueFromMap(Map<String, ExpressionData> map, String name) {
        for (String n : map.keySet()) {
            if (CommonUtils.compareColumnName(n, name)) {
                return map.get(n);
            }
        }

        return null;
    }

    /**
     * Wraps every entry, null values included, so each name stays present with its ExpressionData
     * even when its value is null.
     */
    public static Map<String, ExpressionData> convertToExpression(Map<String, Object> params) {
        Map<String, ExpressionData> nm = new HashMap<String, ExpressionData>();
        for (String n : params.keySet()) {
            ExpressionData ed = new ExpressionData();
            ed.setName(n);
            ed.setValue(params.get(n));
            nm.put(n, ed);
        }
        return nm;
    }

    /**
     * On a cache hit, a copy of the stored QueryArgument is filled with the current values and
     * returned; the entry itself is shared across callers through SQLPOOLS and never changed.
     */
    public static QueryArgument preprocessSQL(String sql, Map<String, Object> params) {
        // The whole map is converted even on a cache hit, because the cached entry's values are
        // looked up by field name.
        Map<String, ExpressionData> nm = convertToExpression(params);

        // Only names whose value is non-null affect the key, so the null pattern picks the
        // rewrite.
        int sqlk = generateSQLKey(sql, params);
        QueryArgument qa = SQLPOOLS.get(sqlk);
        if (qa != null) {
            ExpressionData[] values = new ExpressionData[qa.getArgumentNum()];
            for (int i = 0; i < qa.getArgumentNum(); i++) {
                if (qa.getArguments()[i] != null) {
                    // Each cached field name is matched loosely against the new names; a name with
                    // no match leaves a null value in that slot.
                    values[i] = getValueFromMap(nm, qa.getFieldNames()[i]);
                }
            }

            return copyQueryArgument(qa, values);
        }

        // On a miss, the SQL's conditions are parsed and logged, then SQLProcessor rewrites the
        // SQL against the named values.
        List<QueryCondition> qcs = SQLProcessor.generateConditions(sql);
        MYLOGGER.debug(QueryCondition.output(qcs, ""));

        qa = SQLProcessor.replaceParameterSQLMap(sql, qcs, nm);
        // The first caller receives the cached object itself, so code that binds from it must only
        // read it.
        SQLPOOLS.put(sqlk, qa);

        return qa;
    }
    
    /**
     * Maps each argument's Java type to a numeric field type. Null arguments leave 0. Unrecognised
     * types become BasicTypes.STRING_TYPE, the same as String.
     */
    public static void setQueryArgumentTypes(QueryArgument qa) {
        // With no arguments, the field types are left as they are.
        if (qa.getArguments() == null || qa.getArguments().length == 0) {
            return;
        }

        int length = qa.getArguments().length;
        // A fresh int array whose slots default to 0; the slots of null arguments keep that 0.
        qa.setFieldTypes(new int[length]);

        for (int i = 0; i < length; i++) {
            Object val = qa.getArguments()[i];
            if (val != null) {
                if (val instanceof String) {
                    qa.getFieldTypes()[i] = BasicTypes.STRING_TYPE;
                } else if (val instanceof Long) {
                    qa.getFieldTypes()[i] = BasicTypes.LONG_TYPE;
                } else if (val instanceof Integer) {
                    qa.getFieldTypes()[i] = BasicTypes.INTEGER_TYPE;
                } else if (val instanceof Short) {
                    // Short and Byte are stored as INTEGER_TYPE, and Float and BigDecimal as
                    // DOUBLE_TYPE, so binding later uses setInt and setDouble for them.
                    qa.getFieldTypes()[i] = BasicTypes.INTEGER_TYPE;
                } else if (val instanceof Byte) {
                    qa.getFieldTypes()[i] = BasicTypes.INTEGER_TYPE;
                } else if (val instanceof Float) {
                    qa.getFieldTypes()[i] = BasicTypes.DOUBLE_TYPE;
                } else if (val instanceof Double) {
                    qa.getFieldTypes()[i] = BasicTypes.DOUBLE_TYPE;
                } else if (val instanceof BigDecimal) {
                    qa.getFieldTypes()[i] = BasicTypes.DOUBLE_TYPE;
                } else if (val instanceof Date) {
                    qa.getFieldTypes()[i] = BasicTypes.DATE_TYPE;
                } else if (val instanceof Boolean) {
                    qa.getFieldTypes()[i] = BasicTypes.BOOLEAN_TYPE;
                } else {
                    qa.getFieldTypes()[i] = BasicTypes.STRING_TYPE;
                }
            }
        }
    }

    /**
     * On a cache hit, the values are written by position into new ExpressionData objects of a
     * copy, so callers never share them. Arguments that were null when the entry was built keep
     * no slot.
     */
    public static QueryArgument preprocessSQL(String sql, Object... args) {
        // The key depends on the SQL and the null pattern of args only.
        int sqlk = generateSQLKey(sql, args);
        QueryArgument qa = SQLPOOLS.get(sqlk);
        if (qa != null) {
            ExpressionData[] values = new ExpressionData[qa.getArgumentNum()];
            for (int i = 0; i < qa.getArgumentNum(); i++) {
                if (qa.getArguments()[i] != null) {
                    values[i] = new ExpressionData();
                    values[i].setName(qa.getArguments()[i].getName());
                    // Slot i of the cached entry takes args[i], so the entry's argument array
                    // lines up position by position with the caller's argument array.
                    values[i].setValue(args[i]);
                }
            }

            return copyQueryArgument(qa, values);
        }

        List<QueryCondition> qcs = SQLProcessor.generateConditions(sql);
        MYLOGGER.debug(QueryCondition.output(qcs, ""));

        // On a miss, the SQL is rewritten with the positional arguments and the field types are
        // filled in before the entry is cached.
        qa = SQLProcessor.replaceParameterSQLArgs(sql, qcs, args);
        setQueryArgumentTypes(qa);
        SQLPOOLS.put(sqlk, qa);

        return qa;
    }

    /**
     * A cached entry's SQL, names and types with the caller's own arguments.
     */
    private static QueryArgument copyQueryArgument(QueryArgument qa, ExpressionData[] values) {
        // Takes the entry's SQL, field names and field types and adds the caller's arguments to
        // them.
        QueryArgument res = new QueryArgument();
        res.setSql(qa.getSql());
        res.setFieldNames(qa.getFieldNames());
        res.setFieldTypes(qa.getFieldTypes());
        res.setArguments(values);
        return res;
    }

    /**
     * Requests page 1 with one line, so the limiting is done by the paged SQL; the result is null
     * when no row matches.
     */
    public static Map<String, Object> selectOne(String sql, Map<String, Object> params) throws SQLException {
        List<Map<String, Object>> res = executeQuery(1, 1, sql, params);
        if (res.size() > 0) {
            return res.get(0);
        } else {
            return null;
        }
    }

    /**
     * Positional form of selectOne, with the same page-1, one-line request and the same null
     * result when no row matches.
     */
    public static Map<String, Object> selectOne(String sql, Object... args) throws SQLException {
        List<Map<String, Object>> res = executeQuery(1, 1, sql, args);
        if (res.size() > 0) {
            return res.get(0);
        } else {
            return null;
        }
    }

    /**
     * Runs the total-count SQL with one line per page, so only the total is used.
     */
    public static int count(String sql, Map<String, Object> params) throws SQLException {
        return getSQLPages(1, sql, params).getTotalLines();
    }

    public static int count(String sql, Object... args) throws SQLException {
        return getSQLPages(1, sql, args).getTotalLines();
    }

    /**
     * Counts the rows with the count SQL from PagenationUtils, then rounds the page count up. For
     * example, 23 rows with 10 lines per page gives 23/10 = 2 with a remainder of 3, so 3 pages.
     * pageLines must be positive, because 0 makes the division throw ArithmeticException.
     */
    public static BaseCollection<GenericBase> getSQLPages(int pageLines, String sql, Map<String, Object> params) throws SQLException {
        BaseCollection<GenericBase> bc = new BaseCollection<GenericBase>();

        DelicacyConnection dc = ThreadConnection.getConnection();
        int count = 0;
        QueryArgument qa = CommonUtils.preprocessSQL(sql, params);
        sql = PagenationUtils.generateTotalPagesSQL(qa.getSql(), dc.getDatabaseType());
        MYLOGGER.debug(sql);
        PreparedStatement ps = dc.getConnection().prepareStatement(sql);
        count = 1;

        count = setPreparedParameters(ps, count, qa);

        ResultSet rs = ps.executeQuery();

        int total = 0;
        // If the count query returns several rows, the last row's value is kept; no rows leaves a
        // total of 0.
        while (rs.next()) {
            total = rs.getInt(1);
        }

        rs.close();
        ps.close();

        bc.setTotalLines(total);

        int pages = (total / pageLines);
        if (total % pageLines != 0) {
            pages += 1;
        }
        bc.setTotalPages(pages);
        bc.setPageLines(pageLines);

        return bc;
    }

    /**
     * Positional-argument twin of the map version: it builds the same count SQL from the
     * preprocessed statement, keeps the last returned value as the total and rounds pages up the
     * same way.
     */
    public static BaseCollection<GenericBase> getSQLPages(int pageLines, String sql, Object... args) throws SQLException {
        BaseCollection<GenericBase> bc = new BaseCollection<GenericBase>();

        DelicacyConnection dc = ThreadConnection.getConnection();
        int count = 0;
        QueryArgument qa = CommonUtils.preprocessSQL(sql, args);
        sql = PagenationUtils.generateTotalPagesSQL(qa.getSql(), dc.getDatabaseType());
        MYLOGGER.debug(sql);
        PreparedStatement ps = dc.getConnection().prepareStatement(sql);
        count = 1;
        count = setPreparedParameters(ps, count, qa);

        ResultSet rs = ps.executeQuery();

        int total = 0;
        while (rs.next()) {
            total = rs.getInt(1);
        }

        rs.close();
        ps.close();

        bc.setTotalLines(total);

        int pages = (total / pageLines);
        if (total % pageLines != 0) {
            pages += 1;
        }
        bc.setTotalPages(pages);
        bc.setPageLines(pageLines);

        return bc;
    }

    /**
     * Compares two names ignoring case and every underscore, wherever it appears. For example,
     * "user_name" equals "UserName" and "__a" equals "a_", but "ab" differs from "abc" because the
     * second name has characters left over once the first is used up.
     */
    public static boolean compareColumnName(String name1, String name2) {
        int idx1 = 0;
        int idx2 = 0;
        int len1 = name1.length();
        int len2 = name2.length();
        char ch1 = ' ';
        char ch2 = ' ';
        while (idx1 < len1 && idx2 < len2) {
            // Runs of underscores are skipped, leaving ch1 and ch2 on the next real characters; if
            // a name runs out while skipping, its ch keeps the last character it read.
            while (idx1 < len1 && (ch1 = name1.charAt(idx1)) == '_') {
                idx1++;
            }
            while (idx2 < len2 && (ch2 = name2.charAt(idx2)) == '_') {
                idx2++;
            }

            if (Character.toLowerCase(ch2) != Character.toLowerCase(ch1)) {
                return false;
            }

            // One name ended while its underscores were being skipped, so the trailing check
            // decides the result.
            if (idx1 >= len1 || idx2 >= len2) {
                break;
            }

            idx1++;
            idx2++;
        }

        while (idx1 < len1 && (ch1 = name1.charAt(idx1)) == '_') {
            idx1++;
        }
        while (idx2 < len2 && (ch2 = name2.charAt(idx2)) == '_') {
            idx2++;
        }

        // The names are equal only when both were consumed completely after their trailing
        // underscores were skipped.
        if (idx1 == len1 && idx2 == len2) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Produces one "?" per id, separated by commas: three ids give "?,?,?" and an empty array
     * gives "". The id values themselves are not used.
     */
    public static String generateIdString(int[] ids) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < ids.length; i++) {
            if (i > 0) {
                sb.append(",");
            }

            sb.append("?");
        }
        return sb.toString();
    }

    /**
     * Returns null for an empty map. Each key and value is turned into text with toString, so the
     * map must not hold null keys or values; the order follows the map's key iteration.
     */
    public static KeyValuePair[] generateReplacement(Map params) {
        if (params.isEmpty()) {
            return null;
        }

        KeyValuePair[] res = new KeyValuePair[params.size()];
        int count = 0;

        for (Object k : params.keySet()) {
            res[count] = new KeyValuePair();
            res[count].setKey(k.toString());
            res[count].setValue(params.get(k).toString());
            count++;
        }

        return res;
    }

    /**
     * A null map becomes a new, empty, mutable HashMap; any other map is returned as it is.
     */
    public static Map<String, Object> preprocess(Map<String, Object> params) {
        if (params == null) {
            return new HashMap<String, Object>();
        }

        return params;
    }

    /**
     * Builds a new instance through the no-argument constructor and copies only the listed
     * properties through their getX and setX methods. For example, "user_name, age" uses
     * getUserName/setUserName and getAge/setAge. A setter is looked up with its getter's return
     * type, and a missing method makes getMethod throw.
     */
    public static Object cloneBean(Object source, String columnNames) throws Exception {
        Class clz = source.getClass();
        Object newOne = clz.getDeclaredConstructor().newInstance();

        Object val = null;
        // Spaces, tabs and line breaks are stripped from both ends; a null or blank list returns
        // null after the instance has been created.
        columnNames = CommonUtils.TrimAll(columnNames);
        if (CommonUtils.isNullOrEmpty(columnNames)) {
            return null;
        }

        // A single name without a comma is copied directly, without splitting.
        int idx = columnNames.indexOf(',');

        if (idx == -1) {
            String formattedName = formatBeanName(columnNames);
            Method getm = clz.getMethod("get" + formattedName);
            Method setm = clz.getMethod("set" + formattedName, getm.getReturnType());
            if (getm == null) {
                return null;
            }

            val = getm.invoke(source);
            setm.invoke(newOne, val);

            return newOne;
        }

        String[] names = columnNames.split(",");
        for (String n : names) {
            // Each piece is trimmed, and empty pieces such as the one between ",," are skipped.
            n = CommonUtils.TrimAll(n);
            if (CommonUtils.isNullOrEmpty(n)) {
                continue;
            }

            String formattedName = formatBeanName(n);
            Method getm = clz.getMethod("get" + formattedName);
            Method setm = clz.getMethod("set" + formattedName, getm.getReturnType());
            if (getm == null) {
                return null;
            }

            val = getm.invoke(source);
            setm.invoke(newOne, val);
        }

        return newOne;
    }

    /**
     * check if there is any upper character
     *
     * @param source string
     * @return true if there is any upper character. false if there is no upper
     * character;
     */
    public static boolean containUpperChar(String source) {
        if (CommonUtils.isNullOrEmpty(source)) {
            return false;
        }

        char[] sources = source.toCharArray();
        for (int i = 0; i < sources.length; i++) {
            if (Character.isUpperCase(sources[i])) {
                return true;
            }
        }
        return false;
    }

    /**
     * Turns each uppercase letter into '_' followed by its lowercase form, so "userName" becomes
     * "user_name" and "UserName" becomes "_user_name". Null or empty input gives "".
     */
    public static String unformatBeanName(String source) {
        StringBuilder sb = new StringBuilder();

        if (CommonUtils.isNullOrEmpty(source)) {
            return sb.toString();
        }

        char[] sources = source.toCharArray();
        final int length = sources.length;

        for (int i = 0; i < length; i++) {
            if (Character.isUpperCase(sources[i])) {
                sb.append('_');

                sb.append(Character.toLowerCase(sources[i]));

            } else {
                sb.append(sources[i]);
            }
        }

        return sb.toString();

    }

    /**
     * formate a java header name
     *
     * @param name
     * @return formatted java format name
     */
    public static String formatBeanName(String name) {
        // Lowercases everything, uppercases the first character, and removes each underscore while
        // uppercasing the character after it, so "USER_NAME" becomes "UserName". A trailing
        // underscore is simply dropped, as in "ab_" giving "Ab". With two underscores in a row,
        // the second one is kept, so "a__b" gives "A_b".
        if (CommonUtils.isNullOrEmpty(name)) {
            return "";
        }

        char[] ss = name.toLowerCase().toCharArray();
        int len = ss.length;
        ss[0] = Character.toUpperCase(ss[0]);

        char[] ss1 = new char[len];
        ss1[0] = ss[0];
        int k = 1;

        for (int i = 1; i < ss.length; i++) {
            if (ss[i] == '_') {
                if (i < ss.length - 1) {
                    ss1[k] = Character.toUpperCase(ss[i + 1]);
                    i++;
                }
                // Each underscore shortens the output by one, whether or not a character follows
                // it.
                len--;
            } else {
                ss1[k] = ss[i];
            }

            k++;
        }

        // Only the first len characters of ss1 are filled.
        return new String(ss1, 0, len);
    }

    /**
     * formate a java header name
     *
     * @param name
     * @return formatted java format name
     */
    public static String formatJavaName(String name) {
        // Same conversion as formatBeanName, except that the first character stays lowercase, so
        // "USER_NAME" becomes "userName". The result is memoised in COLUMNNAMES under the raw
        // name.
        if (CommonUtils.isNullOrEmpty(name)) {
            return "";
        }

        String formatedName = COLUMNNAMES.get(name);
        if (formatedName != null) {
            return formatedName;
        }

        char[] ss = name.toLowerCase().toCharArray();
        int len = ss.length;
        ss[0] = Character.toLowerCase(ss[0]);

        char[] ss1 = new char[len];
        ss1[0] = ss[0];
        int k = 1;

        for (int i = 1; i < ss.length; i++) {
            if (ss[i] == '_') {
                if (i < ss.length - 1) {
                    ss1[k] = Character.toUpperCase(ss[i + 1]);
                    i++;
                }
                len--;
            } else {
                ss1[k] = ss[i];
            }

            k++;
        }

        formatedName = new String(ss1, 0, len);
        COLUMNNAMES.put(name, formatedName);

        return formatedName;
    }

    /**
     * Only space, tab, newline and carriage return count; other whitespace characters do not.
     */
    public static boolean skip(char ch) {
        return ch == ' ' || ch == '\t' || ch == '\n' || ch == '\r';
    }

    public static boolean isNullOrEmpty(String s) {
        if (s == null) {
            return true;
        }

        return s.length() == 0;
    }

    /**
     * Strips the four characters accepted by skip from both ends. Null or empty input is returned
     * unchanged, and an all-blank string such as "   " gives "" because endIndex falls below
     * startIndex.
     */
    public static String TrimAll(String source) {
        if (CommonUtils.isNullOrEmpty(source)) {
            return source;
        }

        int length = source.length();
        int startIndex = 0;
        int endIndex = length - 1;

        while (startIndex < length - 1 && skip(source.charAt(startIndex))) {
            startIndex++;
        }
        while (endIndex >= 0 && skip(source.charAt(endIndex))) {
            endIndex--;
        }

        if (endIndex >= startIndex) {
            return source.substring(startIndex, endIndex + 1);
        }

        return "";
    }

    /**
     * Sends the text as the content of a package with no file information and no binary data.
     */
    public static void sendToPeer(Socket sk, String data) throws Exception {
        sendBinaryToPeer(sk, data);
    }

    public static void sendBinaryToPeer(Socket s, String content) throws Exception {
        PackageWithBinaryData pwb = new PackageWithBinaryData();
        pwb.setContent(content);
        sendBinaryToPeer(s, pwb);
    }

    /**
     * Writes one frame: a 30-character ASCII header, the content bytes, the file-info JSON and
     * then the binary body. For example, 20 bytes of plain content with nothing else gives the
     * header "0" + "0000020" + "0000000" + "000000000000000". readBinaryFromPeer parses exactly
     * this layout.
     */
    public static void sendBinaryToPeer(Socket s, PackageWithBinaryData pwb) throws Exception {
        if (pwb == null) {
            // A null package is replaced by an empty one before its content is read.
            pwb = new PackageWithBinaryData();
        }

        boolean compressed = false;
        byte[] stringBytes = pwb.getContent().getBytes("UTF-8");
        int stringLen = stringBytes.length;

        // Content longer than 1,600 bytes is deflated, and the header then carries the compressed
        // length and the flag '1'.
        if (stringLen > MAX_UNCOMPRESS_LENGTH) {
            stringBytes = compress(stringBytes);
            stringLen = stringBytes.length;
            compressed = true;
        }

        long binaryLen = pwb.getData() == null ? 0 : pwb.getData().length;

        int fileinfoLen = 0;
        String fileInfoString = "";
        byte[] fileInfoBytes = null;
        if (pwb.getFileInfo() != null) {
            BaseFileInfo bfi = pwb.getFileInfo();
            // A missing transfer key is filled with a random UUID before the JSON is built, so
            // progress events and the receiver share one key.
            if (bfi.getTransferKey() == null) {
                bfi.setTransferKey(UUID.randomUUID().toString());
            }

            // A file transfer with no in-memory data sends only what remains after the continue
            // position. For example, a size of 10,000 with a continue position of 4,000 sends
            // 6,000 bytes.
            if (pwb.getFileInfo().getIsTransferFile() && binaryLen == 0) {
                if (pwb.getFileInfo().getFileSize() != null && pwb.getFileInfo().getFileSize() > 0) {
                    binaryLen = pwb.getFileInfo().getFileSize() - pwb.getFileInfo().getContinuePosition();
                } else {
                    File sendFile = new File(pwb.getFileInfo().getFileName());
                    // With no known size, the length comes from the file on disk, and fileSize is
                    // then set to that remaining length.
                    binaryLen = sendFile.length() - pwb.getFileInfo().getContinuePosition();
                    pwb.getFileInfo().setFileSize(binaryLen);
                }
            }

            // The JSON is built after the key and the size are settled, so the receiver sees those
            // values.
            fileInfoString = pwb.getFileInfo().toJSON();
            fileInfoBytes = fileInfoString.getBytes("UTF-8");
            fileinfoLen = fileInfoBytes.length;
        }

        OutputStream os = s.getOutputStream();
        s.getInputStream();

        // Fixed widths: a 1-character compression flag, 7 digits of content length, 7 of file-info
        // length and 15 of binary length, zero-padded.
        String sLength = String.format("%1$s%2$07d%3$07d%4$015d", compressed ? "1" : "0", stringLen, fileinfoLen, binaryLen);
        byte[] lengthBytes = sLength.getBytes();
        os.write(lengthBytes);
        os.write(stringBytes);

        if (pwb.getFileInfo() != null) {
            os.write(fileInfoBytes);
        }

        // The body is written only when its length is positive; it comes from the array or, if the
        // array is empty, from the file.
        if (binaryLen > 0) {
            sendFixedLengthData(os, binaryLen, pwb.getData(), pwb.getFileInfo());
        }

        os.flush();
    }

    /**
     * Streams a gzip file into a plain file in 1 KB chunks; try-with-resources closes all three
     * streams.
     */
    public static void decompressGzipFile(String gzipFile, String newFile) throws Exception {
        try (FileInputStream fis = new FileInputStream(gzipFile); GZIPInputStream gis = new GZIPInputStream(fis);
                FileOutputStream fos = new FileOutputStream(newFile);) {

            byte[] buffer = new byte[1024];
            int len;
            while ((len = gis.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
            }
        }
    }

    /**
     * The reverse of decompressGzipFile: reads the plain file in 1 KB chunks and writes gzip
     * output, which is finished when the stream closes.
     */
    public static void compressGzipFile(String file, String gzipFile) throws Exception {
        try (FileInputStream fis = new FileInputStream(file); FileOutputStream fos = new FileOutputStream(gzipFile); GZIPOutputStream gzipOS = new GZIPOutputStream(fos)) {
            byte[] buffer = new byte[1024];
            int len;
            while ((len = fis.read(buffer)) != -1) {
                gzipOS.write(buffer, 0, len);
            }
        }
    }

    /**
     * Deflates the whole array in memory into zlib format; readBinaryFromPeer undoes this with
     * decompress.
     */
    public static byte[] compress(byte[] inData) throws Exception {
        Deflater deflater = new Deflater();
        deflater.setInput(inData);
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream(inData.length);
        // finish() is called first so that the loop drains every compressed byte until the
        // deflater reports finished.
        deflater.finish();
        byte[] buffer = new byte[1024];
        while (!deflater.finished()) {
            int count = deflater.deflate(buffer);
            outputStream.write(buffer, 0, count);
        }
        deflater.end();
        outputStream.close();
        byte[] output = outputStream.toByteArray();

        MYLOGGER.debug("Original: " + inData.length);
        MYLOGGER.debug("Compressed: " + output.length);
        return output;
    }

    /**
     * Reads until end of stream, reallocating and copying the array after each chunk. It returns
     * null if the stream ends before any byte arrives.
     */
    public static byte[] readData(InputStream s) throws IOException {
        byte[] buff = new byte[BUFF_LENGTH];
        byte[] finalBuff = null;
        byte[] originalBuff = null;
        int received = 0;
        int currentLength = 0;
        int receivedLen = 0;
        while ((received = s.read(buff, 0, BUFF_LENGTH)) != -1) {
            currentLength = received + receivedLen;
            originalBuff = finalBuff;
            finalBuff = new byte[currentLength];
            if (originalBuff != null) {
                System.arraycopy(originalBuff, 0, finalBuff, 0, receivedLen);
            }

            System.arraycopy(buff, 0, finalBuff, receivedLen, received);
            receivedLen += received;
        }

        return finalBuff;
    }

    /**
     * Inflates zlib data in memory. It throws DataFormatException when the inflater stalls needing
     * more input or a dictionary, which happens with truncated data, and when the output would
     * pass MAX_MEMORY_FILE.
     */
    public static byte[] decompress(byte[] data) throws IOException, DataFormatException {
        Inflater inflater = new Inflater();
        inflater.setInput(data);
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream(data.length);
        byte[] buffer = new byte[1024];
        while (!inflater.finished()) {
            int count = inflater.inflate(buffer);
            if (count == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                throw new DataFormatException("Data format error");
            }
            // The sum is computed as a long so it cannot overflow. For example, 52,428,000 bytes
            // already written plus a 1,024-byte chunk exceeds 52,428,800 and throws.
            if ((long) outputStream.size() + count > MAX_MEMORY_FILE) {
                throw new DataFormatException("Data format error");
            }
            outputStream.write(buffer, 0, count);
        }
        inflater.end();
        outputStream.close();
        byte[] output = outputStream.toByteArray();

        MYLOGGER.debug("Original: " + data.length);
        MYLOGGER.debug("Compressed: " + output.length);
        return output;
    }

    /**
     * Skips leading '0' and ' ' characters, then parses the rest. "0000123" gives 123; empty,
     * all-zero or all-blank input gives 0; any parse failure gives 0, so " 12 " yields 0 because
     * of its trailing space.
     */
    public static int parseInt(String source) {
        int start = 0;
        int len = source.length();
        char ch = ' ';
        for (; start < len; start++) {
            ch = source.charAt(start);
            if (ch != '0' && ch != ' ') {
                break;
            }
        }

        if (start >= len) {
            return 0;
        }

        try {
            return Integer.parseInt(source.substring(start));
        } catch (Throwable ex) {
            return 0;
        }
    }

    /**
     * Same as parseInt but for long values; used on header fields, where "000000000001024" gives
     * 1024.
     */
    public static long parseLong(String source) {
        int start = 0;
        int len = source.length();
        char ch = ' ';
        for (; start < len; start++) {
            ch = source.charAt(start);
            if (ch != '0' && ch != ' ') {
                break;
            }
        }

        if (start >= len) {
            return 0L;
        }

        try {
            return Long.parseLong(source.substring(start));
        } catch (Throwable ex) {
            return 0L;
        }
    }

    /**
     * True when the first len bytes are all ASCII digits; blength must hold at least len bytes.
     */
    public static boolean isValidLength(byte[] blength, int len) {
        for (int i = 0; i < len; i++) {
            if (blength[i] < '0' || blength[i] > '9') {
                return false;
            }
        }

        return true;
    }

    /**
     * Opens one connection, sends "action=SP_Formatter&content=" followed by the URL-encoded SQL,
     * waits for a single reply frame and returns its content. The socket is closed by
     * try-with-resources.
     */
    public static String callFormatter(String ipAddress, int port, String sql) throws Exception {
        try (Socket client = new Socket(ipAddress, port)) {

            String encodedSql = URLEncoder.encode(sql, "UTF-8");

            StringBuilder sb = new StringBuilder();
            sb.append("action=SP_Formatter&");
            sb.append("content=");
            sb.append(encodedSql);

            PackageWithBinaryData bp = new PackageWithBinaryData();
            bp.setContent(sb.toString());

            CommonUtils.sendBinaryToPeer(client, bp);

            bp = CommonUtils.readBinaryFromPeer(client);

            return bp.getContent();
        }
    }

    /**
     * Same exchange as callFormatter, with the action SP_JsonFormatter and JSON as the encoded
     * content.
     */
    public static String callJsonFormatter(String ipAddress, int port, String json) throws Exception {
        try (Socket client = new Socket(ipAddress, port)) {

            String encodedJson = URLEncoder.encode(json, "UTF-8");

            StringBuilder sb = new StringBuilder();
            sb.append("action=SP_JsonFormatter&");
            sb.append("content=");
            sb.append(encodedJson);

            PackageWithBinaryData bp = new PackageWithBinaryData();
            bp.setContent(sb.toString());

            CommonUtils.sendBinaryToPeer(client, bp);

            bp = CommonUtils.readBinaryFromPeer(client);

            return bp.getContent();
        }
    }

    /**
     * Reads one frame in the order sendBinaryToPeer writes it: the header, the content, the file
     * info and then the binary body. It returns a new package or throws, never null.
     */
    public static PackageWithBinaryData readBinaryFromPeer(Socket sk) throws Exception {
        long time0 = System.currentTimeMillis();

        InputStream is = sk.getInputStream();

        // Exactly 30 header bytes are read, and any non-digit aborts before the lengths are used.
        byte[] blength = readFixedLengthData(is, 30);
        if (!isValidLength(blength, 30)) {
            throw new Exception("Data format error");
        }

        // Offsets 0, 1–7, 8–14 and 15–29 match the format widths of 1, 7, 7 and 15 used when
        // sending.
        String compressedString = new String(blength, 0, 1);
        String scontentLen = new String(blength, 1, 7);
        String sfileinfoLen = new String(blength, 8, 7);
        String sbinLen = new String(blength, 15, 15);

        long strLen = CommonUtils.parseLong(scontentLen);
        long fileinfolen = CommonUtils.parseLong(sfileinfoLen);
        long binLen = CommonUtils.parseLong(sbinLen);

        long time1 = System.currentTimeMillis();

        MYLOGGER.info(String.format("Received data length is %1$s === %2$d, %3$s === %4$d, %5$s === %6$d, time used : %7$d",
                scontentLen,
                strLen,
                sbinLen,
                binLen,
                sfileinfoLen,
                fileinfolen,
                (time1 - time0)));

        PackageWithBinaryData pwb = new PackageWithBinaryData();

        byte[] paramBuff = readFixedLengthData(is, strLen);
        // A flag of '1' means the content was deflated; it is inflated under the MAX_MEMORY_FILE
        // limit.
        if (compressedString.equals("1")) {
            paramBuff = CommonUtils.decompress(paramBuff);
        }

        pwb.setContent(new String(paramBuff, 0, paramBuff.length, "UTF-8"));

        if (fileinfolen > 0) {
            byte[] fileInfoBuff = readFixedLengthData(is, fileinfolen);
            String strFileInfo = new String(fileInfoBuff, 0, (int) fileinfolen, "UTF-8");
            BaseFileInfo bfi = new BaseFileInfo();
            bfi.setDataFromJSON(strFileInfo);
            // The sender's remote address is stored on the file info as its public source address.
            bfi.setSrcPublicAddress(SocketUtils.getRemoteAddress(sk));
            pwb.setFileInfo(bfi);
        }
        // The body is always read. For a file transfer it goes to the temp file and, under 50 MiB,
        // also to memory. With a length of 0 and no transfer the result is an empty array, so the
        // data becomes empty.
        paramBuff = readFixedLengthData(is, binLen, pwb.getFileInfo());
        if (paramBuff != null) {
            pwb.setData(paramBuff);
        }

        return pwb;
    }

    /**
     * Lists the signed decimal value of each byte, separated by commas, so {1, -2} gives "1,-2".
     */
    public static String GenerateByteStrings(byte[] source) {
        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < source.length; i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append(source[i]);
        }
        return sb.toString();
    }

    /**
     * Sends from the array with no progress reporting.
     */
    public static void sendFixedLengthData(OutputStream os, long dataLength, byte[] srcBUff) throws Exception {
        sendFixedLengthData(os, dataLength, srcBUff, null);
    }

    /**
     * Has two sources. With an empty array, it streams the file named in fileInfo from its
     * continue position. Otherwise it writes slices of the array. When fileInfo is given, each
     * chunk queues a progress event under the transfer key.
     */
    public static void sendFixedLengthData(OutputStream os, long dataLength, byte[] srcBUff, BaseFileInfo fileInfo) throws Exception {
        byte[] buff = null;
        long totalLength = dataLength;
        int readedLength = 0;
        long readed = 0;
        long sent = 0L;
        RandomAccessFile raf = null;
        long needToSend = dataLength < BUFF_LENGTH ? dataLength : BUFF_LENGTH;
        // With no array and no file info there is nothing to send.
        if (srcBUff == null || srcBUff.length <= 0) {
            if (fileInfo == null) {
                return;
            }

            buff = new byte[BUFF_LENGTH];
            long needToSkipBytes = fileInfo.getContinuePosition();
            // A non-zero continue position marks the transfer as resumed.
            if (!fileInfo.getIsContinueTransfer() && fileInfo.getContinuePosition() > 0) {
                fileInfo.setIsContinueTransfer(true);
            }

            long needToRead = dataLength < BUFF_LENGTH ? dataLength : BUFF_LENGTH;
            raf = new RandomAccessFile(fileInfo.getFileName(), "r");

            MYLOGGER.debug(String.format("file name === [%1$s]", fileInfo.getFileName()));

            try {
                if (needToSkipBytes > 0) {
                    raf.seek(needToSkipBytes);
                }
                // Each read asks only for what remains, so it stops at dataLength. For example,
                // 20,000 bytes are read as 8,192, 8,192 and 3,616.
                while ((readedLength = raf.read(buff, 0, (int) needToRead)) != -1) {
                    os.write(buff, 0, readedLength);
                    readed += readedLength;
                    totalLength -= readedLength;
                    needToRead = totalLength < BUFF_LENGTH ? totalLength : BUFF_LENGTH;
                    // The completed size adds the skipped bytes, so progress reports the position
                    // in the whole file.
                    fileInfo.setCompletedSize((int) (readed + needToSkipBytes));
                    fileInfo.setLastOperateTime(new Date());
                    FileProgressCommon.addEventToQueue(fileInfo.getTransferKey(), fileInfo);

                    if (readed >= dataLength) {
                        break;
                    }
                }
            } finally {
                raf.close();
            }

            return;
        }

        // Writes 8,192-byte slices starting at offset sent; 10,000 bytes go out as 8,192 and then
        // 1,808. dataLength must not exceed the array's length.
        do {
            os.write(srcBUff, (int) sent, (int) needToSend);
            sent += needToSend;
            if (fileInfo != null) {
                fileInfo.setCompletedSize((int) sent);
                fileInfo.setLastOperateTime(new Date());
                FileProgressCommon.addEventToQueue(fileInfo.getTransferKey(), fileInfo);
                MYLOGGER.debug(String.format("%1$d ----------------", fileInfo.getFileId()));
            }
            totalLength -= needToSend;
            needToSend = totalLength < BUFF_LENGTH ? totalLength : BUFF_LENGTH;
        } while (sent < dataLength);

    }

    /**
     * Reads into memory only, with no file transfer or progress reporting.
     */
    public static byte[] readFixedLengthData(InputStream is, long dataLength) throws Exception {
        return readFixedLengthData(is, dataLength, null);
    }

    /**
     * For a file transfer, writes into a temp file and, under MAX_MEMORY_FILE, also into memory.
     * Any other read is memory-only and rejects lengths above the limit.
     */
    public static byte[] readFixedLengthData(InputStream is, long dataLength, BaseFileInfo fileInfo) throws Exception {
        byte[] buff = new byte[BUFF_LENGTH];
        byte[] finalBuff = null;
        RandomAccessFile raf = null;
        long receivedLen = 0;
        long totalLength = dataLength;
        long received = 0;
        long needToReadSize = dataLength < BUFF_LENGTH ? dataLength : BUFF_LENGTH;
        if (fileInfo != null && fileInfo.getIsTransferFile()) {
            if (!fileInfo.getIsContinueTransfer() && fileInfo.getContinuePosition() > 0) {
                fileInfo.setIsContinueTransfer(true);
            }

            // Transfers of 50 MiB or more keep no in-memory copy, so the method returns null and
            // the bytes exist only in the temp file.
            if (dataLength < MAX_MEMORY_FILE) {
                finalBuff = new byte[(int) dataLength];
            } else {
                finalBuff = null;
            }

            // A resumed transfer reuses the temp file that the progress record holds for its
            // transfer key and falls back to a new file when there is none.
            if (fileInfo.getContinuePosition() > 0) {
                String tempFileName = getTransferTempFile(fileInfo);
                if (tempFileName == null) {
                    File temp = generateTempFile();
                    fileInfo.setTempFileName(temp.getAbsolutePath());
                } else {
                    fileInfo.setTempFileName(tempFileName);
                }
            } else {
                File temp = generateTempFile();
                fileInfo.setTempFileName(temp.getAbsolutePath());
            }

            // Mode "rw" creates the file if needed; the seek places new bytes after the part
            // already received.
            raf = new RandomAccessFile(fileInfo.getTempFileName(), "rw");
            if (fileInfo.getContinuePosition() > 0) {
                raf.seek(fileInfo.getContinuePosition());
            }

        } else {
            if (dataLength > MAX_MEMORY_FILE) {
                throw new Exception("Data format error");
            }
            finalBuff = new byte[(int) dataLength];
        }

        try {
            // Each read asks only for the remaining length. If the stream ends early the loop
            // stops, and the unread tail of the buffer stays zero.
            while ((receivedLen = is.read(buff, 0, (int) needToReadSize)) != -1) {
                if (finalBuff != null) {
                    System.arraycopy(buff, 0, finalBuff, (int) received, (int) receivedLen);
                }
                received += receivedLen;
                if (fileInfo != null && fileInfo.getIsTransferFile()) {
                    raf.write(buff, 0, (int) receivedLen);
                    // Progress includes the continue position, so it reflects the whole file.
                    fileInfo.setCompletedSize((int) (received + fileInfo.getContinuePosition()));
                    fileInfo.setLastOperateTime(new Date());
                    FileProgressCommon.addEventToQueue(fileInfo.getTransferKey(), fileInfo);
                }

                // Stops exactly at dataLength so that bytes of the next frame are left on the
                // stream.
                if (received >= dataLength) {
                    break;
                }

                totalLength -= receivedLen;
                needToReadSize = totalLength < BUFF_LENGTH ? totalLength : BUFF_LENGTH;
            }
        } finally {
            if (raf != null) {
                raf.close();
            }
        }

        return finalBuff;
    }

    /**
     * Looks up the transfer-progress row by transfer key and returns its temp file name, or null
     * when there is no row.
     */
    public static String getTransferTempFile(BaseFileInfo fileInfo) throws Exception {
        FileTransferProgress dao = new FileTransferProgress();
        dao.setConditionFileTransferKey("=", fileInfo.getTransferKey());

        BaseFileTransferProgress bean = dao.executeQueryOneRow();

        if (bean == null) {
            return null;
        }

        return bean.getTempFileName();
    }

    /**
     * Uses /tmp, or C:\temp when os.name starts with "Win", and creates the directory if it is
     * missing. The file name starts with the current milliseconds and ends with ".cwd".
     */
    public static File generateTempFile() throws IOException {
        String tempDirString = "/tmp";
        if (System.getProperty("os.name").startsWith("Win")) {
            tempDirString = "C:\\temp";
        }

        File tempDir = new File(tempDirString);
        if (!tempDir.exists()) {
            tempDir.mkdirs();
        }

        return File.createTempFile(String.valueOf(System.currentTimeMillis()), ".cwd", tempDir);
    }

    /**
     * Returns only the content of the frame; any file info or binary data is dropped.
     */
    public static String readFromPeer(Socket sk) throws Exception {
        PackageWithBinaryData pwb = CommonUtils.readBinaryFromPeer(sk);

        if (pwb != null) {
            return pwb.getContent();
        } else {
            return null;
        }
    }

    /**
     * Strips the characters that SQLProcessor.canEscape accepts from both ends. Unlike TrimAll,
     * input made only of such characters comes back unchanged. source must be non-null.
     */
    public static String trim(String source) {
        int length = source.length();
        int startIndex = 0;
        int stopIndex = length - 1;

        while (startIndex < length && SQLProcessor.canEscape(source.charAt(startIndex))) {
            startIndex++;
        }
        while (stopIndex >= 0 && SQLProcessor.canEscape(source.charAt(stopIndex))) {
            stopIndex--;
        }

        if (stopIndex >= startIndex) {
            return source.substring(startIndex, stopIndex + 1);
        }

        return source;
    }

    /**
     * Returns the first of catalina.base, jetty.base, catalina.home and jetty.home that is set, or
     * null if none is.
     */
    public static String getSystemBasePath() {
        String path = null;

        path = System.getProperty("catalina.base");
        if (path == null) {
            path = System.getProperty("jetty.base");
        }

        if (path == null) {
            path = System.getProperty("catalina.home");
        }

        if (path == null) {
            path = System.getProperty("jetty.home");
        }

        return path;
    }

    /**
     * Splits on '&' and then on '='. Pairs without exactly two parts are skipped, so "a=1&b&c=x=y"
     * gives {a=1} and "a=" is dropped. Values are not URL-decoded, and a repeated key keeps its
     * last value.
     */
    public static Map<String, String> getQueryMap(String query) {
        MYLOGGER.debug(query);
        MYLOGGER.debug("----------------------------------------------------");
        Map<String, String> map = new HashMap<String, String>();
        if (query == null || query.trim().length() == 0) {
            return map;
        }

        String[] params = query.split("&");

        if (params == null) {
            return map;
        }

        for (String param : params) {
            String[] keyvalue = param.split("=");
            if (keyvalue == null || keyvalue.length != 2) {
                continue;
            }

            String name = keyvalue[0];
            String value = keyvalue[1];

            map.put(name, value);
        }

        return map;
    }

    /**
     * Reads the whole body through the request's reader, which is closed afterwards.
     */
    public static String getRequestContent(HttpServletRequest req) throws ServletException, IOException {
        char[] buff = new char[BUFF_LENGTH];

        StringBuilder sb = new StringBuilder();

        try (BufferedReader br = req.getReader()) {
            int len = 0;
            while ((len = br.read(buff)) > 0) {
                sb.append(buff, 0, len);
            }
        }

        return sb.toString();
    }

    /**
     * Returns 1 for BETWEEN and 2 for IN or "not in" with one space, ignoring case; anything else
     * gives 0.
     */
    public static int getConditionType(String value) {
        if (value.equalsIgnoreCase("BETWEEN")) {
            return 1;
        }

        if (value.equalsIgnoreCase("IN") || value.equalsIgnoreCase("not in")) {
            return 2;
        }

        return 0;
    }

    /**
     * Separators used when reading a token body and when moving back in plain mode; they include
     * ')' so that a closing parenthesis ends a token.
     */
    public static boolean canSkip(char ch) {
        return ch == ' ' || ch == '\t' || ch == '\n' || ch == '\r' || ch == ',' || ch == '(' || ch == ')';
    }

    /**
     * Leading separators for findNextToken; ')' is not skipped here.
     */
    public static boolean canSkipNext(char ch) {
        return ch == ' ' || ch == '\t' || ch == '\n' || ch == '\r' || ch == ',' || ch == '(';
    }

    /**
     * Separators for findPreviousToken in expression mode; ')' is excluded so that a call such as
     * max(a) is taken whole through findFunction.
     */
    public static boolean canSkipPrev(char ch) {
        return ch == ' ' || ch == '\t' || ch == '\n' || ch == '\r' || ch == ',' || ch == '(';
    }

    /**
     * Characters that make up comparison operators such as ">=", "<>" and "=".
     */
    public static boolean isRelationOperator(char ch) {
        return ch == '>' || ch == '=' || ch == '<';
    }

    /**
     * True only for ASCII digits with no sign; the empty string also gives true.
     */
    public static boolean isDigit(String s) {
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c < '0' || c > '9') {
                return false;
            }
        }

        return true;
    }

    /**
     * Hashes the null pattern alone, so (1, null, "x") gives "101".hashCode().
     */
    public static int generateParameterKey(Object... parameters) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < parameters.length; i++) {
            if (parameters[i] == null) {
                sb.append('0');
            } else {
                sb.append('1');
            }
        }

        return sb.toString().hashCode();
    }

    /**
     * Finds the "1<>1" replacement recorded for the given parameter index, or returns null.
     */
    public static TokenPosition findORTokens(List<TokenPosition> list, int index) {
        for (TokenPosition pp : list) {
            if (pp.getReplacedToken().equals("1<>1")) {
                if (pp.getParameterIndex() == index) {
                    return pp;
                }
            }
        }
        return null;
    }

    /**
     * Removes conditions whose parameter is null. Each becomes "1=1", or "1<>1" when it sits next
     * to OR. When the conditions from the head of an OR chain to the chain's end all have null
     * parameters at consecutive indexes, the head becomes "1=1" so the group always holds. For
     * example, "a = ? or b = ?" with (null, null) gives "1=1 or 1<>1", while (null, 5) gives "1<>1
     * or b = ?".
     */
    public static String replaceNullParameterSQL(String sql, Object[] parameters) {
        List<TokenPosition> res = CommonUtils.findTokenReplacement(sql, parameters);

        for (TokenPosition pp : res) {
            if (pp.getReplacedToken().equals("1<>1")) {
                if (!pp.getPreviousToken().equals("or")) {
                    if (pp.getNextToken() != null && pp.getNextToken().equals("or")) {
                        boolean found = false;
                        TokenPosition pp1 = pp;
                        // Walks forward one parameter index at a time while the matching "1<>1" is
                        // itself followed by "or", and stops at the chain's last member or at the
                        // first index that has no replacement.
                        while (true) {
                            pp1 = findORTokens(res, pp1.getParameterIndex() + 1);

                            if (pp1 != null) {
                                if (pp1.getNextToken() != null && pp1.getNextToken().equals("or")) {
                                    continue;
                                }
                                found = true;
                            }

                            if (found) {
                                pp.setReplacedToken(STATIC_TRUE);
                            }
                            break;
                        }
                    }
                }
            }
        }

        // Rebuilds the SQL by copying the text between spans and putting each replacement in
        // place; the spans arrive in textual order.
        int idx = 0;
        StringBuilder sb = new StringBuilder();
        for (TokenPosition tp : res) {
            String preTokenString = sql.substring(idx, tp.getStartIndex());
            sb.append(preTokenString);
            sb.append(tp.getReplacedToken());

            idx = tp.getEndIndex() + 1;
        }

        if (idx < sql.length()) {
            sb.append(sql.substring(idx));
        }

        return sb.toString();
    }

    /**
     * Walks the '?' placeholders in order, one per parameter. A non-null parameter only moves the
     * search past its placeholder. A null one yields a span covering its whole condition, with the
     * text to put in its place. It returns early if the SQL has fewer placeholders than
     * parameters.
     */
    public static List<TokenPosition> findTokenReplacement(String sql, Object[] parameters) {
        List<TokenPosition> tokens = new ArrayList<TokenPosition>();

        int index = 0;
        int ii = 0;
        TokenPosition token = new TokenPosition();
        char searchBy = '?';
        TokenPosition tp = null;
        TokenPosition tp1 = null;
        TokenPosition lowerBoundToken = null;
        TokenPosition upperBoundToken = null;
        int replacetype = -1;
        for (ii = 0; ii < parameters.length; ii++) {
            index = 0;

            if (parameters[ii] != null) {
                // token marks the last consumed position, and the next '?' is searched for after
                // its end.
                index = sql.indexOf(searchBy, token.getEndIndex() + 1);
                if (index < 0) {
                    return tokens;
                }
                tp1 = findNextToken(sql, index);
                token = tp1;

                continue;
            }

            index = sql.indexOf(searchBy, token.getEndIndex() + 1);
            if (index < 0) {
                return tokens;
            }
            tp1 = findNextToken(sql, index);

            index = index - 1;

            // Only blanks are passed, so a placeholder inside an IN list or a function call is
            // seen after its ',' or '(' and kept as it is.
            while (Character.isWhitespace(sql.charAt(index))) {
                index--;
            }

            // A comparison such as "a >= ?" spans from the left operand to the placeholder. For
            // example, "where a = ? and b = ?" with (null, 2) turns "a = ?" into "1=1", because
            // the words around it are "where" and "and".
            if (isRelationOperator(sql.charAt(index))) {
                while (isRelationOperator(sql.charAt(index))) {
                    index--;
                }

                tp = findPreviousToken(sql, index, true);
                token = new TokenPosition();
                token.setStartIndex(tp.getStartIndex());
                token.setEndIndex(tp1.getEndIndex());
                token.setToken(sql.substring(token.getStartIndex(), token.getEndIndex() + 1));

                tp1 = findNextToken(sql, tp1.getEndIndex() + 1);

                // The word before the operand is read in plain mode, so ')' and ',' also count as
                // separators there.
                tp = findPreviousToken(sql, tp.getStartIndex() - 1, false);
                if (tp.getToken().equals("or") || (tp1 != null && tp1.getToken().equals("or"))) {
                    token.setReplacedToken("1<>1");
                } else {
                    token.setReplacedToken(STATIC_TRUE);
                }

                token.setPreviousToken(tp.getToken());
                token.setNextToken(tp1 == null ? null : tp1.getToken());
                token.setParameterIndex(ii);
                tokens.add(token);
                continue;
            }

            // A placeholder right after ',' or '(' belongs to a list or a call and is only stepped
            // over.
            if (!(sql.charAt(index) == ',' || sql.charAt(index) == '(')) {
                tp = findPreviousToken(sql, index, true);

                // For LIKE and NOT LIKE, the span runs from the column through the placeholder.
                if (tp.getToken().equals("like")) {
                    tp = findPreviousToken(sql, tp.getStartIndex() - 1, true);

                    if (tp.getToken().equals("not")) {
                        tp = findPreviousToken(sql, tp.getStartIndex() - 1, true);
                    }

                    token = new TokenPosition();
                    token.setStartIndex(tp.getStartIndex());
                    token.setEndIndex(tp1.getEndIndex());
                    token.setToken(sql.substring(token.getStartIndex(), token.getEndIndex() + 1));

                    tp1 = findNextToken(sql, tp1.getEndIndex() + 1);

                    tp = findPreviousToken(sql, tp.getStartIndex() - 1, false);
                    if (tp.getToken().equals("or") || (tp1 != null && tp1.getToken().equals("or"))) {
                        token.setReplacedToken("1<>1");
                    } else {
                        token.setReplacedToken(STATIC_TRUE);
                    }

                    token.setPreviousToken(tp.getToken());
                    token.setNextToken(tp1 == null ? null : tp1.getToken());
                    token.setParameterIndex(ii);
                    tokens.add(token);
                    continue;
                }

                tp1 = tp;
                replacetype = -1;
                switch (tp.getToken()) {
                    // Here the placeholder is the lower bound in "col between ? and X". Three
                    // steps forward reach the lower bound, "and" and the upper bound. If the upper
                    // value is also null, the whole span is removed; otherwise it becomes "col <=
                    // ?", and ii++ consumes the upper value, which binds to that '?'. This needs a
                    // parameter after the lower bound.
                    case "between":
                        tp = findPreviousToken(sql, tp.getStartIndex() - 1, true);

                        for (int i = 0; i < 3; i++) {
                            tp1 = findNextToken(sql, tp1.getEndIndex() + 1);
                            if (i == 0) {
                                lowerBoundToken = tp1;
                            }
                            if (i == 2) {
                                upperBoundToken = tp1;
                            }
                        }
                        if (parameters[ii + 1] == null) {
                            replacetype = 0;

                        } else {
                            replacetype = 1;
                        }
                        ii++;
                        break;

                    // Here the placeholder is a null upper bound. Three steps back reach the lower
                    // bound, "between" and the column, and the span becomes "col >= lower", so
                    // (date, null) gives "d >= ?".
                    case "and":
                        tp1 = findNextToken(sql, tp.getEndIndex() + 1);
                        upperBoundToken = tp1;

                        for (int i = 0; i < 3; i++) {
                            tp = findPreviousToken(sql, tp.getStartIndex() - 1, true);
                            if (i == 0) {
                                lowerBoundToken = tp;
                            }
                        }
                        replacetype = 2;
                        break;
                    default:
                        break;
                }

                token = new TokenPosition();
                token.setStartIndex(tp.getStartIndex());
                token.setEndIndex(tp1.getEndIndex());
                token.setToken(sql.substring(token.getStartIndex(), token.getEndIndex() + 1));

                switch (replacetype) {
                    case 0:
                        tp1 = findNextToken(sql, tp1.getEndIndex() + 1);
                        tp = findPreviousToken(sql, tp.getStartIndex() - 1, true);
                        if (tp.getToken().equals("or") || (tp1 != null && tp1.getToken().equals("or"))) {
                            token.setReplacedToken("1<>1");
                        } else {
                            token.setReplacedToken(STATIC_TRUE);
                        }

                        token.setPreviousToken(tp.getToken());
                        token.setNextToken(tp1 == null ? null : tp1.getToken());
                        // ii has already moved past the upper bound, so ii - 1 records the lower
                        // bound's index.
                        token.setParameterIndex(ii - 1);
                        break;
                    case 1:
                        token.setReplacedToken(String.format("%1$s <= %2$s", tp.getToken(), upperBoundToken.getToken()));
                        break;
                    case 2:
                        token.setReplacedToken(String.format("%1$s >= %2$s", tp.getToken(), lowerBoundToken.getToken()));
                        break;
                    default:
                        break;
                }

                tokens.add(token);

            } else {
                token = tp1;
            }
        }

        return tokens;
    }

    /**
     * Starting at ')', scans left while balancing parentheses and prepends each character,
     * lowercased, into sb; it returns the index of the matching '('. For example, at the ')' of
     * "max(a)" it leaves "(a)" in sb and returns 3. An index that is not on ')' is returned
     * unchanged. The parentheses must balance.
     */
    public static int findFunction(String source, int index, StringBuilder sb) {
        int deep = 0;
        boolean found = false;

        int startIndex = index;

        if (source.charAt(index) == ')') {
            found = true;
            deep++;
        }

        char currentCH = source.charAt(startIndex);

        while (found) {
            sb.insert(0, Character.toLowerCase(currentCH));
            startIndex--;

            currentCH = source.charAt(startIndex);
            if (currentCH == ')') {
                deep++;
            }

            if (currentCH == '(') {
                deep--;

                if (deep == 0) {
                    found = false;
                    sb.insert(0, Character.toLowerCase(currentCH));
                    continue;
                }
            }
        }

        return startIndex;
    }

    /**
     * Moving left from index, skips separators and then collects characters, lowercased, up to the
     * next separator. A ')' pulls in its whole parenthesised group, so "max(a)" comes back as one
     * token. It returns null when only separators remain, and the start index is the token's first
     * character.
     */
    public static TokenPosition findPreviousToken(String source, int index, boolean isExpression) {
        if (index < 0) {
            return null;
        }

        while (index >= 0 && (isExpression ? canSkipPrev(source.charAt(index)) : canSkip(source.charAt(index)))) {
            index--;
        }

        if (index < 0) {
            return null;
        }

        TokenPosition tp = new TokenPosition();
        tp.setEndIndex(index);

        StringBuilder sb = new StringBuilder();
        char currentChar = source.charAt(index);
        while (index >= 0 && (isExpression ? !canSkipPrev(currentChar) : !canSkip(currentChar))) {
            if (currentChar == ')') {
                index = findFunction(source, index, sb);
                index--;

                currentChar = source.charAt(index);
                while (index >= 0 && (isExpression ? canSkipPrev(currentChar) : canSkip(currentChar))) {
                    index--;
                }

            }
            sb.insert(0, Character.toLowerCase(currentChar));

            index--;
            if (index >= 0) {
                currentChar = source.charAt(index);
            }
        }

        tp.setStartIndex(index < 0 ? 0 : index + 1);
        tp.setToken(sb.toString());

        return tp;
    }

    /**
     * Skips leading separators, then collects characters, lowercased, until a canSkip character,
     * so a ',' or ')' ends the token. For example, at the '?' of "?) or" the token is "?". It
     * returns null at or past the end of the string.
     */
    public static TokenPosition findNextToken(String source, int index) {
        if (index >= source.length()) {
            return null;
        }

        while (index < source.length() && canSkipNext(source.charAt(index))) {
            index++;
        }

        if (index >= source.length()) {
            return null;
        }

        TokenPosition tp = new TokenPosition();
        tp.setStartIndex(index);

        StringBuilder sb = new StringBuilder();
        while (index < source.length() && !canSkip(source.charAt(index))) {
            sb.append(Character.toLowerCase(source.charAt(index)));
            index++;
        }

        tp.setEndIndex(index >= source.length() ? source.length() - 1 : index - 1);
        tp.setToken(sb.toString());

        return tp;
    }

    /**
     * Tries x-forwarded-for, Proxy-Client-IP and WL-Proxy-Client-IP in that order, treating an
     * empty value or "unknown" as absent, and falls back to the socket address. A comma-separated
     * header value is returned as it is.
     */
    public static String getRemoteAddress(HttpServletRequest request) {
        String ip = request.getHeader("x-forwarded-for");

        if (ip == null || ip.length() == 0 || ip.equalsIgnoreCase("unknown")) {
            ip = request.getHeader("Proxy-Client-IP");
        }

        if (ip == null || ip.length() == 0 || ip.equalsIgnoreCase("unknown")) {
            ip = request.getHeader("WL-Proxy-Client-IP");
        }

        if (ip == null || ip.length() == 0 || ip.equalsIgnoreCase("unknown")) {
            ip = request.getRemoteAddr();
        }

        return ip;
    }

    /**
     * Strips one outer pair of parentheses at a time until the ends no longer match, so "((a))"
     * gives "a". Strings of two characters or fewer, such as "()", are returned unchanged.
     */
    public static String processExpression(String source) {
        int length = source.length();
        if (length <= 2) {
            return source;
        }

        char c1 = source.charAt(0);
        char c2 = source.charAt(length - 1);

        if (c1 == '(' && c2 == ')') {
            return processExpression(source.substring(1, length - 1));
        }

        return source;
    }
}

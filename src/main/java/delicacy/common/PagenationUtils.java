/*
 * Builds dialect-specific SQL for paged queries and binds their paging parameters. The dialect is
 * chosen from a DelicacyConnection DBTYPE code, and any code not listed falls back to the SQL
 * Server form. generateTotalPagesSQL wraps the statement in a COUNT(1) query. QueryPagination
 * appends paging placeholders to the statement or wraps it with them, and setPaginationParameter
 * binds those placeholders. The builder and the setter must get the same dbtype so the placeholder
 * order lines up. Page numbers are 1-based.
 */
package delicacy.common;

import delicacy.connection.DelicacyConnection;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

public class PagenationUtils {
	
	private static final Logger logger = Logger.getLogger(PagenationUtils.class);
	
	/**
	 * Prints the count query generated for a sample grouped statement with nested subqueries,
	 * using dbtype 0.
	 */
	public static void main(String arg[]){
		System.out.println(PagenationUtils.generateTotalPagesSQL("SELECT ticketing_company, array_to_string( ARRAY ( SELECT count_value FROM ( SELECT ticketing_company, concat ( CASE WHEN invoice_type = 1 THEN '专票' WHEN invoice_type = 2 THEN '普票' WHEN invoice_type = 3 THEN '代开' END || ':' || COUNT (1) ) AS count_value FROM invoices WHERE sign = 0 GROUP BY invoice_type, ticketing_company ORDER BY invoice_type) t2 WHERE t2.ticketing_company = t1.ticketing_company ), '   ' ) AS all_val FROM invoices t1 WHERE sign = 0 AND ticketing_company = ? GROUP BY ticketing_company ORDER BY ticketing_company",0));
		
	}

	public static String generateTotalPagesSQL(String original,int dbtype){
		String newsql = original;
		// SQLProcessor is asked first. Only if it returns null does the loop below cut the ORDER
		// BY clauses out by hand.
		newsql = SQLProcessor.generateCountSQLFromSQL(original);
		if(newsql == null){
			StringBuilder sb = new StringBuilder();
			boolean found = false;
			Pattern pattern = Pattern.compile("order by", Pattern.CASE_INSENSITIVE);
			Matcher match = pattern.matcher(original);
			int idx = -1;
			int lastpos = 0;
			// Each match copies the text from lastpos up to the character before ORDER BY, then
			// jumps to the next ')'. SELECT * FROM (SELECT a FROM t ORDER BY a) x yields SELECT *
			// FROM (SELECT a FROM t, then the tail ) x is added. An ORDER BY with no ')' after it
			// leaves idx at -1, so no tail is added.
			while (match.find()) {
				found = true;
				newsql = original.substring(lastpos,match.start()-1);
				sb.append(newsql);
				idx = original.indexOf(')', match.start());
				if(idx!=-1)
					lastpos = idx;
			}
			if(idx!=-1)
				sb.append(original.substring(idx));
			if(found)
				newsql = sb.toString();
		}
			
		// PostgreSQL, MySQL and Derby share the alias AS AAA, Oracle gets no alias, and every
		// other code gets A_A_A.
		switch (dbtype){
		case DelicacyConnection.DBTYPE_POSTGRESQL:
		case DelicacyConnection.DBTYPE_MYSQL:
		case DelicacyConnection.DBTYPE_DERBY:
			return generateTotalPagesSQLPostgreSQL(newsql);
		case DelicacyConnection.DBTYPE_ORACLE:
			return generateTotalPagesSQLOracle(newsql);
		default:
			return generateTotalPagesSQLSQLServer(newsql);
		}
	}

	public static String generateTotalPagesSQLPostgreSQL(String original){
		StringBuilder sb = new StringBuilder();
		sb.append("SELECT COUNT(1) FROM (");
		sb.append(original);
		sb.append(" ) AS AAA ");
		return sb.toString();
	}

	public static String generateTotalPagesSQLOracle(String original){
		StringBuilder sb = new StringBuilder();
		sb.append("SELECT COUNT(1) FROM (");
		sb.append(original);
		sb.append(" )");
		return sb.toString();
	}

	public static String generateTotalPagesSQLSQLServer(String original){
		StringBuilder sb = new StringBuilder();
		sb.append("SELECT COUNT(1) FROM (");
		sb.append(original);
		sb.append(" ) A_A_A");
		return sb.toString();
	}

	/**
	 * Only PostgreSQL and MySQL get LIMIT 1 appended; other dialects get the statement back
	 * unchanged.
	 */
	public static String generateOneSelect(int dbtype,String fieldList, String original){

		switch (dbtype){
		case DelicacyConnection.DBTYPE_POSTGRESQL:
		case DelicacyConnection.DBTYPE_MYSQL:
			return original+" LIMIT 1";
		}
		return original;
	}

	public static String QueryPagination(int dbtype,String fieldList, String original, String orderByList) throws SQLException{
		switch (dbtype){
		case DelicacyConnection.DBTYPE_POSTGRESQL:
			return QueryPaginationPostgreSQL(fieldList,original);
		case DelicacyConnection.DBTYPE_MYSQL:
			return QueryPaginationMySQL(fieldList,original);
		case DelicacyConnection.DBTYPE_ORACLE:
			return QueryPaginationOracle(fieldList,original);
		case DelicacyConnection.DBTYPE_DERBY:
			return QueryPaginationDerby(fieldList,original,orderByList);
		default:
			return QueryPaginationSQLServer(fieldList,original,orderByList);
		}
	}

	public static String QueryPaginationPostgreSQL(String fieldList, String original) throws SQLException{
		StringBuilder sb = new StringBuilder();
		sb.append(original);
		sb.append(" LIMIT ? OFFSET ?");
		return sb.toString();
	}

	/**
	 * LIMIT ? , ? takes the offset first and the row count second, the reverse of the PostgreSQL
	 * form, which is why the MySQL setter binds its values in the opposite order.
	 */
	public static String QueryPaginationMySQL(String fieldList, String original) throws SQLException{
		StringBuilder sb = new StringBuilder();
		sb.append(original);
		sb.append(" LIMIT ? , ?");
		return sb.toString();
	}
	public static String QueryPaginationDerby(String fieldList, String original,String orderByList) throws SQLException{
		StringBuilder sb = new StringBuilder();
		sb.append(original);
		sb.append(" OFFSET ? ROWS FETCH NEXT ? ROWS ONLY");
		return sb.toString();
	}

	/**
	 * The middle query numbers the rows with rownum as ID__NO, and the outer query keeps two
	 * inclusive 1-based bounds. The outer query lists fieldList, so those columns must come out of
	 * the original query under the same names.
	 */
	public static String QueryPaginationOracle(String fieldList, String original) throws SQLException{
		StringBuilder sb = new StringBuilder();
		sb.append("SELECT ");
		sb.append(fieldList);
		sb.append(" FROM ");
		sb.append("( SELECT rownum as ID__NO,");
		sb.append(fieldList);
		sb.append(" FROM ( ");
		sb.append(original);
		sb.append(" )) WHERE ID__NO BETWEEN ? AND ? ");
		return sb.toString();
	}

	/**
	 * Splits seven characters past the first case-insensitive select, that is, after the keyword
	 * and the character after it. SELECT a FROM t becomes SELECT  TOP(?) Result__Num =
	 * ROW_NUMBER() OVER (ORDER BY orderByList), a FROM t. That is wrapped as SELECT fieldList FROM
	 * ( ... ) A_A_A WHERE Result__Num > ?. If there is no select, the original comes back with no
	 * placeholders.
	 */
	public static String QueryPaginationSQLServer(String fieldList, String original,String orderByList) throws SQLException{
		StringBuilder sb = new StringBuilder();
		int index = -1;
		Pattern pattern = Pattern.compile("select", Pattern.CASE_INSENSITIVE);//与字符串无关的匹配
		Matcher match=pattern.matcher(original);
		if (match.find()) {
			index = match.start();
		}
		if(index == -1)
			return original;
		String beforeString = original.substring(0,index+7);
		String afterString = original.substring(index+7);
		sb.append(beforeString);
		sb.append(" TOP(?)");
		sb.append(" Result__Num = ROW_NUMBER() OVER (ORDER BY ");
		sb.append(orderByList);
		sb.append("),");
		sb.append(afterString);
		original = sb.toString();
		sb.setLength(0);
		sb.append("SELECT ");
		sb.append(fieldList);
		sb.append(" FROM ");
		sb.append("( ");
		sb.append(original);
		sb.append(" ) A_A_A");
		sb.append(" WHERE Result__Num > ? ");
		return sb.toString();
	}

	/**
	 * count is the 1-based index of the first appended paging placeholder, one past the query's
	 * own parameters. The helpers only increment their own copy of count.
	 */
	public static void setPaginationParameter(PreparedStatement stmt, int dbtype, int count, int currentPage, int pageLines) throws SQLException{
		switch (dbtype){
		case DelicacyConnection.DBTYPE_POSTGRESQL:
			setPaginationParameterPostgreSQL(stmt,count,currentPage,pageLines);
			break;
		case DelicacyConnection.DBTYPE_MYSQL:
			setPaginationParameterMySQL(stmt,count,currentPage,pageLines);
			break;
		case DelicacyConnection.DBTYPE_ORACLE:
			setPaginationParameterOracle(stmt,count,currentPage,pageLines);
			break;
		case DelicacyConnection.DBTYPE_DERBY:
			setPaginationParameterDerby(stmt,count,currentPage,pageLines);
			break;
		default:
			setPaginationParameterSQLServer(stmt,count,currentPage,pageLines);
			break;
		}
	}

	public static void setPaginationParameterDerby(PreparedStatement stmt, int count, int currentPage, int pageLines) throws SQLException{
		// Page 3 with 20 lines gives OFFSET 40, then FETCH NEXT 20.
		stmt.setInt(count++, pageLines*(currentPage-1));
		stmt.setInt(count++, pageLines);
	}

	public static void setPaginationParameterPostgreSQL(PreparedStatement stmt, int count, int currentPage, int pageLines) throws SQLException{
		int offset = pageLines*(currentPage-1);
		logger.debug(String.format("LIMIT === %1$d", pageLines));
		logger.debug(String.format("OFFSET === %1$d", offset));
		stmt.setInt(count++, pageLines);
		stmt.setInt(count++, offset);
	}

	public static void setPaginationParameterMySQL(PreparedStatement stmt, int count, int currentPage, int pageLines) throws SQLException{
		int offset = pageLines*(currentPage-1);
		logger.debug(String.format("LIMIT === %1$d", pageLines));
		logger.debug(String.format("OFFSET === %1$d", offset));
		stmt.setInt(count++, offset);
		stmt.setInt(count++, pageLines);
	}

	public static void setPaginationParameterOracle(PreparedStatement stmt, int count, int currentPage, int pageLines) throws SQLException{
		// Page 3 of 10 lines gives the bounds 21 and 30.
		int startIndex = (currentPage-1)*pageLines+1;
		int endIndex = currentPage*pageLines;
		logger.debug(String.format("START INDEX === %1$d", startIndex));
		logger.debug(String.format("END INDEX === %1$d", endIndex));
		stmt.setInt(count++, startIndex);
		stmt.setInt(count++, endIndex);
	}

	public static void setPaginationParameterSQLServer(PreparedStatement stmt, int count, int currentPage, int pageLines) throws SQLException{
		// TOP is bound at index 1 because TOP(?) sits right after the first select, and the lower
		// bound goes to count. Page 3 of 20 lines gives TOP 60 and Result__Num > 40, so rows 41 to
		// 60.
		stmt.setInt(1, pageLines*currentPage);
		stmt.setInt(count, pageLines*(currentPage-1));
	}
}

/*
 * PagenationUtils, PaginationParameter and MapUtils are checked here. bound() runs
 * setPaginationParameter against a dynamic-proxy PreparedStatement that records each setter call.
 * This lets the paging SQL built for each database type be checked together with the values bound
 * to its placeholders. The count SQL is also executed on two live databases reached through
 * ThreadConnection. The remaining tests cover reading paging settings from a map, JSON output and
 * URL query strings.
 */
package delicacy.common;

import static org.junit.Assert.*;

import delicacy.connection.ThreadConnection;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;

public class PagenationUtilsTest {

	/** Page parameters as bound, index to value, for a database type. */
	static Map<Integer, Object> bound(int dbtype, int count, int page, int lines) throws Exception {
		// Maps each parameter index to the value bound to it; a second set on the same index
		// overwrites the first.
		Map<Integer, Object> set = new TreeMap<>();
		// Every call on the proxy, whatever the method, stores argument 0 as the index and
		// argument 1 as the value, then returns null. So only two-argument setters with an int
		// index work here.
		PreparedStatement ps = (PreparedStatement) Proxy.newProxyInstance(PreparedStatement.class.getClassLoader(),
				new Class<?>[] { PreparedStatement.class }, (p, m, a) -> {
					set.put((Integer) a[0], a[1]);
					return null;
				});
		// The second argument decides which indexes are used. For bound(0, 2, 3, 10) the result is
		// {2=10, 3=20}: 10 lines at index 2 and an offset of (3 - 1) * 10 = 20 at index 3, so
		// pages count from 1.
		PagenationUtils.setPaginationParameter(ps, dbtype, count, page, lines);
		return set;
	}

	@Test
	public void pagingSqlAndParametersPerDatabaseType() throws Exception {
		String q = "select a from t where b = ?";
		assertEquals(q + " LIMIT ? OFFSET ?", PagenationUtils.QueryPagination(0, "*", q, ""));
		assertEquals(Map.of(2, 10, 3, 20), bound(0, 2, 3, 10));
		// Type 1 swaps the order: the offset 20 goes first at index 2 and the line count 10 at
		// index 3.
		assertEquals(q + " LIMIT ? , ?", PagenationUtils.QueryPagination(1, "*", q, ""));
		assertEquals(Map.of(2, 20, 3, 10), bound(1, 2, 3, 10));
		// Type 4 also binds the offset before the count, matching OFFSET ... FETCH NEXT.
		assertEquals(q + " OFFSET ? ROWS FETCH NEXT ? ROWS ONLY", PagenationUtils.QueryPagination(4, "*", q, ""));
		assertEquals(Map.of(2, 20, 3, 10), bound(4, 2, 3, 10));
		// The column list passed in ("a") is repeated after the rownum alias and in the outer
		// select.
		assertEquals("SELECT a FROM ( SELECT rownum as ID__NO,a FROM ( " + q + " )) WHERE ID__NO BETWEEN ? AND ? ",
				PagenationUtils.QueryPagination(2, "a", q, ""));
		// rownum counts from 1 and BETWEEN includes both ends: page 3 of 10 is rows 21..30
		assertEquals(Map.of(2, 21, 3, 30), bound(2, 2, 3, 10));
		// Type 3 rewrites the query's own select, inserting TOP(?) and ROW_NUMBER() over the given
		// order column. The query's own placeholder stays at index 2, so paging takes indexes 1
		// and 3. TOP gets 3 * 10 = 30 and the skip gets 20.
		assertEquals("SELECT a FROM ( select  TOP(?) Result__Num = ROW_NUMBER() OVER (ORDER BY k),a from t where b = ? ) A_A_A WHERE Result__Num > ? ",
				PagenationUtils.QueryPagination(3, "a", q, "k"));
		// TOP must reach past the rows skipped, or every page after the first is empty
		assertEquals(Map.of(1, 30, 3, 20), bound(3, 3, 3, 10));
		// For type 3, a text with no select to rewrite is returned unchanged.
		assertEquals("x", PagenationUtils.QueryPagination(3, "a", "x", "k"));
		// Type 1 appends LIMIT 1, while type 2 returns the query as it is.
		assertEquals(q + " LIMIT 1", PagenationUtils.generateOneSelect(1, "*", q));
		assertEquals(q, PagenationUtils.generateOneSelect(2, "*", q));
	}

	/**
	 * The connection is aliased in the try header so that it is closed along with the statement.
	 * The query's one placeholder is bound to 1, and the first column of the first row is
	 * returned.
	 */
	static int count(Connection c, String sql) throws Exception {
		try (Connection cc = c; PreparedStatement ps = c.prepareStatement(sql)) {
			ps.setInt(1, 1);
			ResultSet rs = ps.executeQuery();
			rs.next();
			return rs.getInt(1);
		}
	}

	@Test
	public void countSqlDropsTopLevelOrderByAndCountsOnEachDatabase() throws Exception {
		// The inner order by sits inside a derived table and is kept. With a > 1 the union leaves
		// rows 2 and 3, so the count is 2.
		String q = "select a from (select 1 as a union all select 2 union all select 3 order by a) v where a > ? ";
		String count = "SELECT COUNT(1) FROM (" + q + " ) AS AAA ";
		// Types 0 and 1 give the same count text: a trailing top-level ORDER BY is dropped and the
		// subquery is aliased AS AAA.
		assertEquals(count, PagenationUtils.generateTotalPagesSQL(q + "ORDER BY a desc", 0));
		assertEquals(count, PagenationUtils.generateTotalPagesSQL(q, 1));
		assertEquals(2, count(ThreadConnection.getNewConnection(), count));
		assertEquals(2, count(ThreadConnection.getConnection("org.mariadb.jdbc.Driver",
				"jdbc:mariadb://127.0.0.1:3306/test?sslMode=disable", "root", ""), count));
		// Types 2 and 3 also drop the trailing order by; type 2 adds no alias, while type 3
		// aliases the subquery A_A_A.
		assertEquals("SELECT COUNT(1) FROM (" + q + " )", PagenationUtils.generateTotalPagesSQL(q + "order by 1", 2));
		assertEquals("SELECT COUNT(1) FROM (" + q + " ) A_A_A", PagenationUtils.generateTotalPagesSQL(q + "order by 1", 3));
	}

	@Test
	public void paginationParameterFromMap() {
		// A map holding none of the paging keys gives null rather than default paging.
		assertNull(PaginationParameter.generateFromMap(Map.of("other", 1)));
		// currentPage given as the string "2" and pageSize given as an Integer are both read as
		// numbers. addtionalCondition becomes the condition.
		PaginationParameter pp = PaginationParameter.generateFromMap(Map.of("currentPage", "2", "pageSize", 15, "addtionalCondition", "a=1"));
		assertEquals(2, pp.getCurrentPage());
		assertEquals(15, pp.getPageSize());
		assertEquals("a=1", pp.getCondition());
		// When pageSize and pageLines are both present, pageLines wins (30), and a missing
		// currentPage gives 0.
		pp = PaginationParameter.generateFromMap(Map.of("pageSize", 15, "pageLines", "30"));
		assertEquals(30, pp.getPageSize());
		assertEquals(0, pp.getCurrentPage());
	}

	@Test
	public void mapToJsonEscapesStringValues() throws Exception {
		// Quotes, a backslash and a newline must survive a round trip through toJSON and
		// JsonParser.
		String odd = "say \"hi\" \\ \n";
		Map<?, ?> back = (Map<?, ?>) JsonParser.parse(MapUtils.toJSON(Map.of("q", odd)));
		assertEquals(odd, back.get("q"));
	}

	@Test
	public void mapToJsonAndUrl() throws Exception {
		Map<String, Object> inner = new HashMap<>();
		inner.put("k", "v");
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("id", 3);
		m.put("none", null);
		m.put("name", "ab");
		m.put("at", new Date(5));
		m.put("sub", inner);
		m.put("arr", new Object[] { 1, "x", inner });
		m.put("list", Arrays.asList(2.5, true));
		// toJSON leaves out the null entry and writes the Date as "__DATE__" followed by its
		// milliseconds. It nests maps, writes arrays and lists as JSON arrays, and separates
		// members with ", ". The LinkedHashMap fixes the expected member order.
		String json = MapUtils.toJSON(m);
		assertEquals("{\"id\":3, \"name\":\"ab\", \"at\":\"__DATE__5\", \"sub\":{\"k\":\"v\"}, \"arr\":[1, \"x\", {\"k\":\"v\"}], \"list\":[2.5, true]}", json);
		assertEquals(3, ((List<?>) ((Map<?, ?>) JsonParser.parse(json)).get("arr")).size());

		Map<String, Object> p = new LinkedHashMap<>();
		p.put("action", "NQ_X");
		p.put("none", null);
		p.put("page", 2);
		// The null value adds no parameter, and an empty map returns the URL with no "?".
		assertEquals("http://h/s?action=NQ_X&page=2", MapUtils.appendToUrl(p, "http://h/s"));
		assertEquals("http://h/s", MapUtils.appendToUrl(new HashMap<>(), "http://h/s"));
	}

	@Test
	public void appendToUrlEncodesValuesAndLeavesNoEmptyParameter() {
		Map<String, Object> p = new LinkedHashMap<>();
		p.put("list", Arrays.asList(1, 2));
		p.put("q", "a b&c=d");
		p.put("sub", Map.of("k", "v"));
		p.put("page", 2);
		// The list and the nested map add nothing. The string is form-encoded: space becomes +, &
		// becomes %26 and = becomes %3D.
		assertEquals("http://h/s?q=a+b%26c%3Dd&page=2", MapUtils.appendToUrl(p, "http://h/s"));
	}
}

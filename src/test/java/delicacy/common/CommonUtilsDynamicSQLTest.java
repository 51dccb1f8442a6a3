/*
 * Runs the CommonUtils query helpers against a real table through ThreadConnection. The table is
 * created once before all tests and dropped after them. The tests check that null positional
 * arguments, and named arguments that are null or missing, remove their conditions from the SQL.
 * They also check that each preprocessed statement keeps its own arguments, and they exercise the
 * paging, selectOne, count, executeUpdate and executeSql helpers.
 */
package delicacy.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import delicacy.connection.ThreadConnection;

import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Dynamic SQL through CommonUtils on PostgreSQL, over a table of this run's own (random name),
 * dropped afterwards. A null argument drops its condition; the rows are those the rest select.
 */
public class CommonUtilsDynamicSQLTest {
	/**
	 * The dashes are removed so the UUID forms part of a plain identifier.
	 */
	private static final String T = "sqlp_test_" + UUID.randomUUID().toString().replace("-", "");

	@BeforeClass
	public static void createTable() throws Exception {
		try (Statement st = ThreadConnection.getConnection().getConnection().createStatement()) {
			st.execute("CREATE TABLE " + T + " (id int PRIMARY KEY, name varchar(20), days int, kind varchar(5))");
			// The ids 1 to 5 have days 1, 3, 5, 7, 9 and kinds a, b, a, b, c; every expected id
			// list below follows from these rows.
			st.execute("INSERT INTO " + T + " VALUES (1,'apple',1,'a'),(2,'banana',3,'b'),(3,'cherry',5,'a'),(4,'date',7,'b'),(5,'elder',9,'c')");
		}
	}

	@AfterClass
	public static void dropTable() throws Exception {
		try (Statement st = ThreadConnection.getConnection().getConnection().createStatement()) {
			st.execute("DROP TABLE IF EXISTS " + T);
		}
	}

	/**
	 * Collects the "id" value of each row, keeping the rows' order.
	 */
	private static List<Object> ids(List<Map<String, Object>> rows) {
		List<Object> res = new ArrayList<Object>();
		for (Map<String, Object> m : rows) {
			res.add(m.get("id"));
		}
		return res;
	}

	private static List<Object> ids(String sql, Object... args) throws Exception {
		return ids(CommonUtils.executeQuery(sql, args));
	}

	@Test
	public void positionalArgumentsDropTheirConditionWhenNull() throws Exception {
		// "days > ?" is dropped, so only kind 'a' filters, which gives ids 1 and 3.
		assertEquals(Arrays.asList(1, 3), ids("select id from " + T + " where days > ? and kind = ? order by id", null, "a"));
		// In an OR group the null term becomes 1<>1, so the group keeps filtering by the other term.
		assertEquals(Arrays.asList(4, 5), ids("select id from " + T + " where (kind = ? or days >= ?) and id > ? order by id", null, 7, 0));
		// A whole OR group of nulls stops filtering.
		assertEquals(Arrays.asList(2, 4), ids("select id from " + T + " where kind = ? and (days = ? or name = ?) order by id", "b", null, null));
		// BETWEEN with one null bound keeps the other bound.
		String between = "select id from " + T + " where days between ? and ? order by id";
		// With a null lower bound the condition becomes days <= 3, which gives ids 1 and 2. With a
		// null upper bound it becomes days >= 5, which gives 3, 4 and 5. With both bounds set,
		// days 3, 5 and 7 match.
		assertEquals(Arrays.asList(1, 2), ids(between, null, 3));
		assertEquals(Arrays.asList(3, 4, 5), ids(between, 5, null));
		assertEquals(Arrays.asList(2, 3, 4), ids(between, 2, 8));
		// The names containing 'e' are apple, cherry, date and elder; the null days bound adds no
		// filter.
		assertEquals(Arrays.asList(1, 3, 4, 5), ids("select id from " + T + " where name like ? and days < ? order by id", "%e%", null));
		// The IN list keeps all three of its placeholders; only the null kind condition is
		// dropped.
		assertEquals(Arrays.asList(1, 2, 4), ids("select id from " + T + " where id in (?, ?, ?) and kind = ? order by id", 1, 2, 4, null));
		// SQL with no variables runs as written.
		assertEquals(Arrays.asList(1, 2, 3, 4, 5), ids("select id from " + T + " order by id"));
	}

	@Test
	public void namedArgumentsFromAMapMissingOnesDropOut() throws Exception {
		String sql = "select id from " + T + " where kind = :kind and days >= :minDays order by id";
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("kind", "b");
		// With no "minDays" key, that condition drops out, leaving kind 'b', which gives ids 2 and
		// 4.
		assertEquals(Arrays.asList(2, 4), ids(CommonUtils.executeQuery(sql, args)));
		// The key "min_days" fills :minDays, so a snake-case key matches the camel-case name; days
		// >= 5 with kind 'b' leaves only id 4.
		args.put("min_days", 5);
		assertEquals(Arrays.asList(4), ids(CommonUtils.executeQuery(sql, args)));
	}

	@Test
	public void aNullMapValueDropsItsConditionOnEveryCall() throws Exception {
		String sql = "select id from " + T + " where kind = :kind and days >= :minDays order by id";
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("kind", "a");
		args.put("minDays", null);
		assertEquals(Arrays.asList(1, 3), ids(CommonUtils.executeQuery(sql, args)));
		args.put("minDays", 5);
		assertEquals(Arrays.asList(3), ids(CommonUtils.executeQuery(sql, args)));
		// Setting the value back to null drops the condition again, so the form of the SQL built
		// on an earlier call is not kept for later calls.
		args.put("minDays", null);
		assertEquals(Arrays.asList(1, 3), ids(CommonUtils.executeQuery(sql, args)));
	}

	@Test
	public void aCachedStatementKeepsEachCallersArguments() throws Exception {
		String sql = "select id from " + T + " where kind = ? order by id";
		// preprocessSQL is called twice with the same SQL; the QueryArgument from the first call
		// must still hold "a" after the second call passes "b".
		QueryArgument first = CommonUtils.preprocessSQL(sql, "a");
		CommonUtils.preprocessSQL(sql, "b");
		assertEquals("a", first.getArguments()[0].getStringValue());
		String named = "select id from " + T + " where kind = :kind order by id";
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("kind", "a");
		QueryArgument firstNamed = CommonUtils.preprocessSQL(named, args);
		args.put("kind", "b");
		CommonUtils.preprocessSQL(named, args);
		assertEquals("a", firstNamed.getArguments()[0].getStringValue());
	}

	@Test
	public void pagesSelectOneCountAndPageCount() throws Exception {
		String sql = "select id from " + T + " where days > ? and kind <> ? order by id";
		// kind <> 'x' keeps every row and days > 2 leaves ids 2, 3, 4 and 5; the two 2s select the
		// second pair, ids 3 and 4.
		assertEquals(Arrays.asList(3, 4), ids(CommonUtils.executeQuery(2, 2, sql, null, "x")));
		assertEquals("cherry", CommonUtils.selectOne("select name from " + T + " where id = ? and kind = ?", 3, null).get("name"));
		// The null days term drops out, so the count covers the kind 'a' rows, ids 1 and 3.
		assertEquals(2, CommonUtils.count("select id from " + T + " where kind = ? and days > ? order by id", "a", null));
		// Inside the OR group the null kind term turns false, so days >= 5 gives 3 lines; at 2
		// lines per page that makes 2 pages.
		BaseCollection<GenericBase> bc = CommonUtils.getSQLPages(2, "select id from " + T + " where days >= ? or kind = ? order by id", 5, null);
		assertEquals(3, bc.getTotalLines());
		assertEquals(2, bc.getTotalPages());
	}

	@Test
	public void executeUpdateAndExecuteSql() throws Exception {
		// executeUpdate returns the affected row count. Row 5's kind becomes 'z', and the rest of
		// this test relies on that change.
		assertEquals(1, CommonUtils.executeUpdate("update " + T + " set kind = ? where id = ?", "z", 5));
		SqlResult select = CommonUtils.executeSql("select id from " + T + " where kind = ? and days > ?", "z", null);
		// isQuery tells a select, which carries a collection, from an update, which carries a row
		// count.
		assertTrue(select.isQuery());
		assertEquals(Arrays.asList(5), ids(select.getCollection()));
		SqlResult update = CommonUtils.executeSql("update " + T + " set days = ? where kind = ?", 11, "z");
		assertFalse(update.isQuery());
		assertEquals(1, update.getUpdateResult());
		assertEquals(Arrays.asList(5), ids("select id from " + T + " where days = ?", 11));
	}
}

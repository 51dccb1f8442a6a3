/*
 * Tests how QueryDomainValue builds its query from a ConditionDomainValue. Rows with a
 * run-specific select id prefix and application id are inserted directly into column_domains. Each
 * null argument must drop its condition, results come back ordered by select id, and replacements
 * rewrite the SQL text. Only rows with the prefix are counted, and all of them are deleted after
 * the test.
 */
package delicacy.system.query;

import static org.junit.Assert.assertEquals;

import delicacy.common.CommonUtils;
import delicacy.common.KeyValuePair;
import delicacy.system.bean.BaseDomainValue;
import delicacy.system.bean.ConditionDomainValue;

import java.sql.SQLException;
import java.util.List;

import org.junit.After;
import org.junit.Test;

public class QueryDomainValueTest {
	private static final String P = "i5q" + Long.toString(System.nanoTime(), 36) + "_";
	/**
	 * Varies with the clock so that other rows in the shared table are unlikely to carry it; APP +
	 * 1 serves as a second id.
	 */
	private static final int APP = 500000000 + (int) (System.nanoTime() % 100000000);

	private static void add(String id, boolean load, boolean basic, int app) throws SQLException {
		CommonUtils.executeUpdate("insert into column_domains (select_id, table_name, key_column, value_column, is_basic_data, load_on_startup, application_id) values (?, ?, ?, ?, ?, ?, ?)",
				P + id, "tb_" + id, "key_" + id, "value_" + id, basic, load, app);
	}

	/**
	 * Each null argument becomes a null condition field.
	 */
	private static List<BaseDomainValue> find(String id, Boolean load, Boolean basic, Integer app, KeyValuePair... replacements) throws SQLException {
		ConditionDomainValue c = new ConditionDomainValue();
		c.setSelectId(id == null ? null : P + id);
		c.setLoadOnStartup(load);
		c.setIsBasicData(basic);
		c.setApplicationId(app);
		// An empty varargs array is passed on as null.
		return new QueryDomainValue().executeQuery(replacements.length == 0 ? null : replacements, c).getCollections();
	}

	/** The suffixes of this test's select ids among the rows found, in the order found. */
	private static String run(String id, Boolean load, Boolean basic, Integer app) throws SQLException {
		StringBuilder sb = new StringBuilder();
		for (BaseDomainValue b : find(id, load, basic, app)) {
			// Queries without a select id condition also return other rows of the shared table, so
			// only prefixed rows are kept. Their suffixes are joined, for example "ab".
			if (b.getSelectId().startsWith(P)) {
				sb.append(b.getSelectId().substring(P.length()));
			}
		}
		return sb.toString();
	}

	@After
	public void removeRows() throws SQLException {
		CommonUtils.executeUpdate("delete from column_domains where select_id like ?", P + "%");
	}

	@Test
	public void nullArgumentsDropTheirConditions() throws Exception {
		// inserted out of order, so the order by select id shows
		add("b", true, true, APP);
		add("c", false, false, APP + 1);
		add("a", true, false, APP);
		assertEquals("a", run("a", true, false, APP));
		// Row a is not basic data, and it belongs to APP, not APP + 1.
		assertEquals("", run("a", true, true, APP));
		assertEquals("", run("a", true, false, APP + 1));
		// only the given conditions apply
		assertEquals("ab", run(null, true, null, APP));
		assertEquals("c", run(null, null, null, APP + 1));
		assertEquals("a", run(null, null, false, APP));
		assertEquals("b", run("b", null, null, null));
		// none given: every row
		assertEquals("abc", run(null, null, null, null));
		// replacements change the SQL text
		KeyValuePair kv = new KeyValuePair();
		kv.setKey("cd.key_column");
		kv.setValue("upper(cd.key_column)");
		// Replacing cd.key_column with upper(cd.key_column) in the query text turns key_a into
		// KEY_A.
		assertEquals("KEY_A", find("a", null, null, APP, kv).get(0).getKeyColumn());
	}
}

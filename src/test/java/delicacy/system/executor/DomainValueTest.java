/*
 * Tests the column_domains handlers and cache under one run-specific select id. The first test
 * looks up the AddDomainValue processor and the DomainValue query by name, adds a row through JSON
 * and reads it back with and without a basic-data filter. The second test inserts rows directly,
 * loads SelectValueCache and reads values by select id. After each test, the rows under the id's
 * prefix and its cache entry are removed.
 */
package delicacy.system.executor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import delicacy.common.BaseCollection;
import delicacy.common.CommonUtils;
import delicacy.common.GenericProcessor;
import delicacy.common.GenericQuery;
import delicacy.servlet.AbstractProcessores;
import delicacy.servlet.SystemProcessor;
import delicacy.servlet.WebSocketServer;
import delicacy.system.bean.BaseDomainValue;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;

public class DomainValueTest {
	/**
	 * Static, so both tests share the id; the clock in base 36 keeps it apart from other runs.
	 */
	private static final String ID = "i5d" + Long.toString(System.nanoTime(), 36);

	/**
	 * Parses a JSON answer into beans, with BaseDomainValue.newInstance() as the prototype for
	 * each row.
	 */
	private static List<BaseDomainValue> rows(String json) throws Exception {
		BaseCollection<BaseDomainValue> bc = new BaseCollection<BaseDomainValue>();
		bc.setDataFromJSON(BaseDomainValue.newInstance(), json);
		return bc.getCollections();
	}

	@After
	public void removeRows() throws Exception {
		// The LIKE also removes the decoy row that uses ID plus "x".
		CommonUtils.executeUpdate("delete from column_domains where select_id like ?", ID + "%");
		// Dropping the cache entry stops a later test from seeing the values loaded here.
		SelectValueCache.SELECTVALUES.remove(ID);
	}

	@Test
	public void addedDomainValueIsAnsweredByDomainValueQuery() throws Exception {
		// the handlers are looked up by name, as BusinessProcessor and WebSocketServer do
		new WebSocketServer();
		new SystemProcessor().initTables();
		// Each name resolves to a class name, which is instantiated through its no-arg
		// constructor.
		GenericProcessor gp = (GenericProcessor) Class.forName(AbstractProcessores.getProcessorClass("AddDomainValue")).getDeclaredConstructor().newInstance();
		GenericQuery gq = (GenericQuery) Class.forName(AbstractProcessores.getQueryClass("DomainValue")).getDeclaredConstructor().newInstance();
		// A decoy whose select id only starts with ID. The single result below shows that the
		// query matches the id exactly.
		CommonUtils.executeUpdate("insert into column_domains (select_id, key_column) values (?, ?)", ID + "x", "other");

		String added = gp.execute("{\"selectId\":\"" + ID + "\",\"tableName\":\"tb\",\"keyColumn\":\"k1\",\"valueColumn\":\"v1\",\"isBasicData\":true,\"applicationId\":3}", null);
		assertEquals("v1", rows(added).get(0).getValueColumn());

		List<BaseDomainValue> found = rows(gq.find("{\"selectId\":\"" + ID + "\"}"));
		assertEquals(1, found.size());
		BaseDomainValue b = found.get(0);
		assertEquals(ID + "|tb|k1|v1|true", b.getSelectId() + "|" + b.getTableName() + "|" + b.getKeyColumn() + "|" + b.getValueColumn() + "|" + b.getIsBasicData());
		// The row was added with isBasicData true, so filtering on false finds nothing.
		assertEquals(0, rows(gq.find("{\"selectId\":\"" + ID + "\",\"isBasicData\":false}")).size());
	}

	@Test
	public void selectValueCacheAnswersBySelectId() throws Exception {
		for (String k : new String[] {"k1", "k2"}) {
			CommonUtils.executeUpdate("insert into column_domains (select_id, table_name, key_column, value_column) values (?, ?, ?, ?)", ID, "tb_" + ID, k, "v_" + k);
		}
		// Loaded after the inserts, so the cache holds both keys.
		SelectValueCache.loadSelectValueIntoMemory();
		Map<String, String> m = SelectValueCache.getValueMap(ID);
		assertEquals(2, m.size());
		assertEquals("v_k1", m.get("k1"));
		assertEquals("v_k2", SelectValueCache.getSelectValue(ID, "k2"));
		// An unknown select id yields an empty map rather than null, and a null value.
		assertTrue(SelectValueCache.getValueMap(ID + "_unknown").isEmpty());
		assertNull(SelectValueCache.getSelectValue(ID + "_unknown", "k1"));
	}
}

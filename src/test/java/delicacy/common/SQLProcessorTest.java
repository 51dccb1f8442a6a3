/*
 * SQLProcessor.replaceParameterSQLArgs rewrites SQL that holds :name variables into ? placeholders
 * and turns each comparison whose argument is null into 1=1. Its input here is a condition tree
 * read from stored JSON or one built by generateConditions. A second test checks how a comparison
 * with the variable on the left is split into field and operator.
 */
package delicacy.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import delicacy.system.query.QueryDomainValue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class SQLProcessorTest {
	/**
	 * A generated query's stored condition tree (offsets into its original SQL with :name
	 * variables) rewrites the same way as a parsed one: null arguments drop their comparisons.
	 */
	@Test
	@SuppressWarnings("unchecked")
	public void storedConditionTreeDropsNullArguments() throws Exception {
		// QueryDomainValue supplies both the original SQL text and, in getQueryStringArray()[0],
		// its stored condition tree as JSON.
		QueryDomainValue q = new QueryDomainValue();
		List<QueryCondition> qcs = new ArrayList<QueryCondition>();
		QueryCondition qc = new QueryCondition();
		qc.setDataFromMap((Map<String, Object>) JsonParser.parse(q.getQueryStringArray()[0]));
		qcs.add(qc);
		QueryCondition.calculateNum(qcs);
		// Arguments follow variable order: select_id gets "s1", load_on_startup null,
		// is_basic_data true and application_id null. The two null arguments turn their
		// comparisons into 1=1.
		QueryArgument qa = SQLProcessor.replaceParameterSQLArgs(q.getOriginalSQLText(), qcs, new Object[] {"s1", null, true, null});
		String expected = q.getOriginalSQLText().replace(":select_id", "?").replace("cd.load_on_startup = :load_on_startup", "1=1")
				.replace(":is_basic_data", "?").replace("cd.application_id = :application_id", "1=1");
		assertEquals(expected, qa.getSql());
		// Although two placeholders are removed, the argument count stays 4. The null arguments
		// keep their null slots, and all four field names are kept.
		assertEquals(4, qa.getArgumentNum());
		assertEquals("s1", qa.getArguments()[0].getStringValue());
		assertNull(qa.getArguments()[1]);
		assertArrayEquals(new String[] {"select_id", "load_on_startup", "is_basic_data", "application_id"}, qa.getFieldNames());
		// Parsing the SQL afresh with generateConditions must give exactly the same rewritten SQL
		// as the stored tree.
		assertEquals(qa.getSql(), SQLProcessor.replaceParameterSQLArgs(q.getOriginalSQLText(),
				SQLProcessor.generateConditions(q.getOriginalSQLText()), new Object[] {"s1", null, true, null}).getSql());
	}

	@Test
	public void variableFirstNegationKeepsTheOperatorOutOfTheField() {
		// With the variable on the left and a negated operator, the field is the right-hand column
		// and "not like" stays whole as the operator.
		QueryCondition qc = SQLProcessor.generateConditions("select * from t where :v not like name").get(0);
		assertEquals("name", qc.getFullFieldName());
		assertEquals("not like", qc.getOperationName());
	}
}

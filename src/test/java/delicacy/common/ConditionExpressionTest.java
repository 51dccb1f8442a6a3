/*
 * ConditionExpression.analysisExpression is checked on one nested expression and on blank input.
 * The nested expression must parse into a QueryCondition tree whose or/and nodes hold their
 * operands as children. Brackets and the "!" prefix stay in each node's full condition text, and
 * leaf comparisons have no children.
 */
package delicacy.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ConditionExpressionTest {
	@Test
	public void orRootOverComparisonAndBracketedAndGroupWithNotOfInnerOr() {
		// The top level is an or of two operands. The second is a bracketed and whose right side
		// negates a bracketed or, so the tree runs four levels deep: or, and, not, or.
		QueryCondition root = new ConditionExpression().analysisExpression("天数<=5 or (天数>5 and !(请假类型='事假' or 请假类型='病假'))");
		assertTrue(root.getIsTopLevel());
		assertTrue(root.getIsor());
		assertEquals(2, root.getChildren().size());
		assertEquals("天数<=5", root.getChildren().get(0).getFullCondition());
		assertTrue(root.getChildren().get(0).getChildren().isEmpty());

		QueryCondition and = root.getChildren().get(1);
		assertEquals("(天数>5 and !(请假类型='事假' or 请假类型='病假'))", and.getFullCondition());
		assertFalse(and.getIsor());
		assertTrue(and.getHasBracket());
		assertEquals(2, and.getChildren().size());
		assertEquals("天数>5", and.getChildren().get(0).getFullCondition());

		QueryCondition not = and.getChildren().get(1);
		assertTrue(not.getIsNot());
		assertEquals("!(请假类型='事假' or 请假类型='病假')", not.getFullCondition());
		// The negation does not become the or node itself; it wraps that or as its single child.
		assertEquals(1, not.getChildren().size());
		QueryCondition or = not.getChildren().get(0);
		assertTrue(or.getIsor());
		assertEquals(2, or.getChildren().size());
		assertEquals("请假类型='事假'", or.getChildren().get(0).getFullCondition());
		assertEquals("请假类型='病假'", or.getChildren().get(1).getFullCondition());
	}

	@Test
	public void expressionWithoutTokensGivesNull() {
		assertNull(new ConditionExpression().analysisExpression(""));
		// An expression made only of spaces gives null in the same way as an empty one.
		assertNull(new ConditionExpression().analysisExpression("  "));
	}
}

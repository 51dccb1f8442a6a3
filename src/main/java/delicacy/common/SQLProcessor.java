package delicacy.common;

import java.util.List;
import java.util.Map;

/**
 * SQL tokenizer and rewriter: finds tokens and condition trees, and drops the conditions whose
 * argument is null.
 */
public class SQLProcessor {
	private static final String TODO = "issue 4: SQLProcessor";

	public static List<Token> findAllTokens(String sql) {
		throw new UnsupportedOperationException(TODO);
	}

	public static List<Token> findAllTokens(String sql, int maxTokens) {
		throw new UnsupportedOperationException(TODO);
	}

	public static Token findFirstToken(String sql) {
		throw new UnsupportedOperationException(TODO);
	}

	public static Token findNextToken(String sql, int start) {
		throw new UnsupportedOperationException(TODO);
	}

	public static int countVariableNum(List<Token> tokens) {
		throw new UnsupportedOperationException(TODO);
	}

	public static int indexOf(List<Token> tokens, int type) {
		throw new UnsupportedOperationException(TODO);
	}

	public static int indexOf(List<Token> tokens, int from, int type) {
		throw new UnsupportedOperationException(TODO);
	}

	public static boolean canEscape(char ch) {
		throw new UnsupportedOperationException(TODO);
	}

	public static List<Token> processTokens(String sql, List<Token> tokens, int start, int stop) {
		throw new UnsupportedOperationException(TODO);
	}

	public static void generateOrVariable(QueryCondition qc, String sql, List<Token> tokens, boolean isTopLevel) {
		throw new UnsupportedOperationException(TODO);
	}

	public static List<QueryCondition> generateConditions(String sql) {
		throw new UnsupportedOperationException(TODO);
	}

	public static QueryArgument replaceParameterSQLArgs(String sql, List<QueryCondition> qcs, Object[] args) {
		throw new UnsupportedOperationException(TODO);
	}

	public static QueryArgument replaceParameterSQLMap(String sql, List<QueryCondition> qcs, Map<String, ExpressionData> args) {
		throw new UnsupportedOperationException(TODO);
	}

	public static String generateCountSQLFromSQL(String sql) {
		throw new UnsupportedOperationException(TODO);
	}
}

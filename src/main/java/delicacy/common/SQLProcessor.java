package delicacy.common;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * SQL tokenizer and rewriter: finds tokens and condition trees, and drops the conditions whose
 * argument is null.
 */
public class SQLProcessor {
	/**
	 * Words that end a WHERE/HAVING/ON condition besides the keywords that have a type code.
	 */
	private static final List<String> CLAUSE_WORDS = Arrays.asList("window", "returning", "except", "intersect", "fetch", "for", "cross", "natural", ";");
	/**
	 * Tokens of these types end a condition in collectConditions; WHERE and ON are here so that
	 * "on a = b where c" gives two conditions.
	 */
	private static final List<Integer> CLAUSE_TYPES = Arrays.asList(Token.GROUP, Token.ORDER, Token.LIMIT, Token.OFFSET, Token.HAVING, Token.UNION,
			Token.WHERE, Token.JOIN, Token.INNER, Token.LEFT, Token.RIGHT, Token.FULL, Token.ON, Token.FROM, Token.SELECT);

	public static List<Token> findAllTokens(String sql) {
		return findAllTokens(sql, 0);
	}

	/**
	 * The flat tokens of sql, at most maxTokens of them when maxTokens is above 0; null for null sql
	 * or sql without a token.
	 */
	public static List<Token> findAllTokens(String sql, int maxTokens) {
		if (sql == null) {
			return null;
		}
		List<Token> res = new ArrayList<Token>();
		Token prev = null;
		Token t;
		// Each search starts just past the previous token's inclusive end; every token gets its
		// list index and links to both neighbours.
		while ((maxTokens <= 0 || res.size() < maxTokens) && (t = findNextToken(sql, prev == null ? 0 : prev.getEndIndex() + 1)) != null) {
			t.setTokenNo(res.size());
			t.setPrevToken(prev);
			if (prev != null) {
				prev.setNextToken(t);
			}
			res.add(t);
			prev = t;
		}
		return res.isEmpty() ? null : res;
	}

	public static Token findFirstToken(String sql) {
		return findNextToken(sql, 0);
	}

	private static boolean isLetter(char ch) {
		// Each entry is an inclusive range of characters.
		for (char[] range : Token.LETTERS) {
			if (ch >= range[0] && ch <= range[1]) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The token starting at or after start, skipping blanks and comments; null at the end of sql.
	 */
	public static Token findNextToken(String sql, int start) {
		int len = sql.length();
		int i = start;
		while (i < len) {
			if (canEscape(sql.charAt(i))) {
				i++;
			} else if (sql.startsWith("--", i)) {
				// A line comment runs to its newline, which the loop then skips as a blank;
				// without a newline it runs to the end.
				i = sql.indexOf('\n', i);
				i = i < 0 ? len : i;
			} else if (sql.startsWith("/*", i)) {
				// Block comments do not nest; an unclosed one runs to the end.
				i = sql.indexOf("*/", i);
				i = i < 0 ? len : i + 2;
			} else {
				break;
			}
		}
		if (i >= len) {
			return null;
		}
		char ch = sql.charAt(i);
		// A blank stands in past the end, so lookahead tests on next fail there.
		char next = i + 1 < len ? sql.charAt(i + 1) : ' ';
		int j = i + 1;
		int type = Token.UNKNOW;
		Token t = new Token();
		if (ch == '\'' || ch == '"') {
			// A doubled quote is an escaped quote: ++j steps over the second one and is always
			// above zero, so 'it''s' is one token; an unclosed quote runs to the end.
			while (j < len && (sql.charAt(j) != ch || (j + 1 < len && sql.charAt(j + 1) == ch && ++j > 0))) {
				j++;
			}
			j = Math.min(j + 1, len);
			// Double-quoted text is a quoted name, not a string.
			type = ch == '\'' ? Token.STRING : Token.FIELDORFUNCTIONNAME;
		} else if (isLetter(ch) || Character.isDigit(ch)) {
			// Dots stay inside the token, so t.col and 1.5 are one token each.
			while (j < len && (isLetter(sql.charAt(j)) || Character.isDigit(sql.charAt(j)) || sql.charAt(j) == '.')) {
				j++;
			}
			// Words are looked up in lower case, so keywords match in any case.
			type = isLetter(ch) ? Token.getTokenType(sql.substring(i, j).toLowerCase()) : Token.NUMBER;
		} else if (ch == '?' || ((ch == ':' || ch == '@' || ch == '$') && isLetter(next) && (i == 0 || sql.charAt(i - 1) != ':'))
				|| (ch == '$' && Character.isDigit(next))) {
			type = Token.ASK;
			// The marker token is the one character; its name, if any, is the next token.
			t.setSingleChar(true);
			t.setCharToken(ch);
			t.setHasVariable(true);
			t.setSubTokenType(Token.getSubTokenTypeFromVar(ch));
		} else if (ch == ':' && next == ':') {
			j++;
			type = Token.DOUBLEVAR;
		} else if ((ch == '-' || ch == '#') && next == '>') {
			// Covers -> and #>, and also ->> and #>>.
			j += sql.startsWith(">", i + 2) ? 2 : 1;
			type = Token.JSONOP;
		} else if ("<>=!~".indexOf(ch) >= 0) {
			while (j < len && "<>=!~".indexOf(sql.charAt(j)) >= 0) {
				j++;
			}
			// A lone '!' is NOT; runs such as '<>', '>=' and '!=' are one relation operator.
			type = j == i + 1 && ch == '!' ? Token.NOT : Token.RELATION_OPERATOR;
			t.setSubTokenType(Token.getSubTokenType(sql.substring(i, j)));
		} else if ("+-*/%|&^#".indexOf(ch) >= 0) {
			// '||' is one token.
			j += ch == '|' && next == '|' ? 1 : 0;
			type = Token.PLUSOP;
		} else if (ch == '(' || ch == ')' || ch == ',') {
			type = ch == '(' ? Token.LEFT_BRACKET : ch == ')' ? Token.RIGHT_BRACKET : Token.COMMA;
		}
		t.setToken(sql.substring(i, j));
		t.setTokenType(type);
		t.setStartIndex(i);
		// End indexes are inclusive.
		t.setEndIndex(j - 1);
		return t;
	}

	/**
	 * Counts the variable markers ('?', or '$', '@', ':' before a name) among these tokens, not
	 * inside their children.
	 */
	public static int countVariableNum(List<Token> tokens) {
		int count = 0;
		for (Token t : tokens) {
			if (t.getTokenType() == Token.ASK) {
				count++;
			}
		}
		return count;
	}

	public static int indexOf(List<Token> tokens, int type) {
		return indexOf(tokens, 0, type);
	}

	public static int indexOf(List<Token> tokens, int from, int type) {
		for (int i = Math.max(from, 0); i < tokens.size(); i++) {
			if (tokens.get(i).getTokenType() == type) {
				return i;
			}
		}
		return -1;
	}

	public static boolean canEscape(char ch) {
		return Character.isWhitespace(ch);
	}

	/**
	 * Groups the flat tokens from start to stop (inclusive): a bracketed group becomes one token
	 * (SUBQUERY or SUBEXPRESSION), a name before a bracket makes one FUNCTION token, and either
	 * holds its inner tokens as children.
	 */
	public static List<Token> processTokens(String sql, List<Token> tokens, int start, int stop) {
		List<Token> res = new ArrayList<Token>();
		for (int i = start; i <= stop; i++) {
			Token t = tokens.get(i);
			if (t.getTokenType() != Token.LEFT_BRACKET) {
				res.add(t);
				continue;
			}
			int j = i;
			// Finds the matching ')'; an unclosed '(' takes everything up to stop as its group.
			for (int depth = 0; j < stop; j++) {
				int tt = tokens.get(j).getTokenType();
				depth += tt == Token.LEFT_BRACKET ? 1 : tt == Token.RIGHT_BRACKET ? -1 : 0;
				if (depth == 0) {
					break;
				}
			}
			Token g = new Token();
			g.setChildren(processTokens(sql, tokens, i + 1, tokens.get(j).getTokenType() == Token.RIGHT_BRACKET ? j - 1 : j));
			g.setHasBracket(true);
			g.setStartIndex(t.getStartIndex());
			// A group opening with SELECT or WITH is a subquery.
			g.setTokenType(!g.getChildren().isEmpty() && (g.getChildren().get(0).getTokenType() == Token.SELECT
					|| g.getChildren().get(0).getTokenType() == Token.WITH) ? Token.SUBQUERY : Token.SUBEXPRESSION);
			Token prev = res.isEmpty() ? null : res.get(res.size() - 1);
			// A name before the bracket makes a function call; LEFT and RIGHT count as names here,
			// as in left(s, 2).
			if (prev != null && Arrays.asList(Token.FIELDORFUNCTIONNAME, Token.FIELD_NAME, Token.LEFT, Token.RIGHT).contains(prev.getTokenType())) {
				res.remove(res.size() - 1);
				g.setStartIndex(prev.getStartIndex());
				g.setTokenType(Token.FUNCTION);
			}
			g.setEndIndex(tokens.get(j).getEndIndex());
			g.setToken(sql.substring(g.getStartIndex(), g.getEndIndex() + 1));
			// The flat slice is counted, so markers nested deeper still set hasVariable.
			g.setHasVariable(countVariableNum(tokens.subList(i, j + 1)) > 0);
			res.add(g);
			i = j;
		}
		return res;
	}

	/**
	 * Index of the last AND or OR (type -1: either) that joins conditions at this level, skipping
	 * the AND of a BETWEEN and anything between CASE and END; -1 when there is none.
	 */
	private static int lastLogical(List<Token> tokens, int type) {
		int pos = -1;
		int caseDepth = 0;
		boolean between = false;
		for (int i = 0; i < tokens.size(); i++) {
			int tt = tokens.get(i).getTokenType();
			if (tt == Token.CASE) {
				caseDepth++;
			} else if (tt == Token.END && caseDepth > 0) {
				caseDepth--;
			} else if (tt == Token.BETWEEN) {
				between = true;
			} else if (tt == Token.AND && between) {
				between = false;
			} else if (caseDepth == 0 && (tt == type || (type < 0 && (tt == Token.AND || tt == Token.OR)))) {
				// The last one wins, so splits are left-associative.
				pos = i;
			}
		}
		return pos;
	}

	/**
	 * Fills qc from the grouped tokens of one condition: split at the last OR, else at the last AND,
	 * into two children (so "a and b and c" is ((a and b) and c)); a bracketed group stands for
	 * its inner condition with hasBracket set; NOT before a bracketed group holds that group as its
	 * only child; anything else is a comparison leaf.
	 */
	public static void generateOrVariable(QueryCondition qc, String sql, List<Token> tokens, boolean isTopLevel) {
		Token first = tokens.get(0);
		Token last = tokens.get(tokens.size() - 1);
		// OR binds looser than AND, so it is split first: a and b or c is (a and b) or c.
		int pos = lastLogical(tokens, Token.OR);
		if (pos < 0) {
			pos = lastLogical(tokens, Token.AND);
		}
		// A leading or trailing AND/OR does not split the condition.
		if (pos > 0 && pos < tokens.size() - 1) {
			qc.setIsor(tokens.get(pos).getTokenType() == Token.OR);
			addChild(qc, sql, tokens.subList(0, pos)).setNextToken(tokens.get(pos));
			addChild(qc, sql, tokens.subList(pos + 1, tokens.size())).setPrevToken(tokens.get(pos));
		} else if (tokens.size() == 1 && first.getTokenType() == Token.SUBEXPRESSION && lastLogical(first.getChildren(), -1) >= 0) {
			qc.setHasBracket(true);
			generateOrVariable(qc, sql, first.getChildren(), isTopLevel);
		} else if (tokens.size() == 2 && first.getTokenType() == Token.NOT && last.getTokenType() == Token.SUBEXPRESSION
				&& lastLogical(last.getChildren(), -1) >= 0) {
			qc.setIsNot(true);
			addChild(qc, sql, tokens.subList(1, 2));
		}
		qc.setTokens(tokens);
		qc.setIsTopLevel(isTopLevel);
		qc.setStartIndex(first.getStartIndex());
		qc.setStopIndex(last.getEndIndex());
		qc.setFullCondition(sql.substring(first.getStartIndex(), last.getEndIndex() + 1));
	}

	private static QueryCondition addChild(QueryCondition qc, String sql, List<Token> tokens) {
		QueryCondition child = new QueryCondition();
		child.setParent(qc);
		qc.getChildren().add(child);
		qc.setChildCount(qc.getChildren().size());
		// A copy, so the child's tokens are not a view of the parent's list.
		generateOrVariable(child, sql, new ArrayList<Token>(tokens), false);
		return child;
	}

	/**
	 * The condition trees after each WHERE, HAVING and ON, subqueries included, in text order and
	 * numbered with QueryCondition.calculateNum.
	 */
	public static List<QueryCondition> generateConditions(String sql) {
		List<Token> all = findAllTokens(sql);
		List<List<Token>> lists = new ArrayList<List<Token>>();
		if (all != null) {
			collectConditions(processTokens(sql, all, 0, all.size() - 1), lists);
		}
		// The recursion adds inner conditions before the outer ones; the sort puts them back in
		// text order.
		Collections.sort(lists, new TokenListCompare());
		List<QueryCondition> res = new ArrayList<QueryCondition>();
		for (List<Token> tokens : lists) {
			QueryCondition qc = new QueryCondition();
			generateOrVariable(qc, sql, tokens, true);
			res.add(qc);
		}
		QueryCondition.calculateNum(res);
		return res;
	}

	private static void collectConditions(List<Token> tokens, List<List<Token>> lists) {
		for (int i = 0; i < tokens.size(); i++) {
			Token t = tokens.get(i);
			// Brackets and subqueries are searched first for their own conditions.
			collectConditions(t.getChildren(), lists);
			if (t.getTokenType() == Token.WHERE || t.getTokenType() == Token.HAVING || t.getTokenType() == Token.ON) {
				int j = i + 1;
				// A condition runs to the next clause keyword; a bracketed group in it is one
				// token, so its inner keywords never end it.
				while (j < tokens.size() && !CLAUSE_TYPES.contains(tokens.get(j).getTokenType())
						&& !CLAUSE_WORDS.contains(tokens.get(j).getToken().toLowerCase())) {
					j++;
				}
				// A keyword with nothing after it gives no condition.
				if (j > i + 1) {
					lists.add(new ArrayList<Token>(tokens.subList(i + 1, j)));
				}
			}
		}
	}

	/**
	 * The variable markers of sql in text order; a named marker's name is its next token.
	 */
	private static List<Token> findVariables(String sql) {
		List<Token> vars = new ArrayList<Token>();
		List<Token> all = findAllTokens(sql);
		for (Token t : all == null ? Collections.<Token>emptyList() : all) {
			if (t.getTokenType() == Token.ASK) {
				vars.add(t);
			}
		}
		return vars;
	}

	private static String variableName(Token var) {
		return var.isJavaStyleVariable() || var.getNextToken() == null ? "?" : var.getNextToken().getToken();
	}

	private static int variableEnd(Token var) {
		return var.isJavaStyleVariable() || var.getNextToken() == null ? var.getEndIndex() : var.getNextToken().getEndIndex();
	}

	/**
	 * Args follow the variables of sql in text order; see replaceParameterSQL.
	 */
	public static QueryArgument replaceParameterSQLArgs(String sql, List<QueryCondition> qcs, Object[] args) {
		List<Token> vars = findVariables(sql);
		ExpressionData[] values = new ExpressionData[vars.size()];
		// Extra args are ignored; missing or null ones leave a null slot, which drops the
		// condition holding that variable.
		for (int i = 0; args != null && i < values.length && i < args.length; i++) {
			if (args[i] != null) {
				values[i] = new ExpressionData();
				values[i].setName(variableName(vars.get(i)));
				values[i].setValue(args[i]);
			}
		}
		return replaceParameterSQL(sql, qcs, vars, values);
	}

	/**
	 * Each variable takes the map value whose key matches its name (CommonUtils.compareColumnName);
	 * a missing key or a null value counts as a null argument.
	 */
	public static QueryArgument replaceParameterSQLMap(String sql, List<QueryCondition> qcs, Map<String, ExpressionData> args) {
		List<Token> vars = findVariables(sql);
		ExpressionData[] values = new ExpressionData[vars.size()];
		for (int i = 0; i < values.length; i++) {
			ExpressionData ed = CommonUtils.getValueFromMap(args, variableName(vars.get(i)));
			// A string value whose text is null counts as null too.
			if (ed != null && !(ed.getDataType() == BasicTypes.STRING_TYPE && ed.getStringValue() == null)) {
				values[i] = ed;
			}
		}
		return replaceParameterSQL(sql, qcs, vars, values);
	}

	/**
	 * Rewrites sql by the condition trees' character spans (startIndex/stopIndex, inclusive, into
	 * sql). A comparison holding a null argument becomes 1=1, or 1<>1 where its parent is an OR; a
	 * group whose conditions all drop out drops out as a whole by the same rule; a BETWEEN with
	 * one null bound keeps the other bound. Every other variable becomes '?', and its value keeps
	 * its slot in the arguments, which are null where no '?' is left.
	 */
	private static QueryArgument replaceParameterSQL(String sql, List<QueryCondition> qcs, List<Token> vars, ExpressionData[] values) {
		List<QueryCondition> leaves = new ArrayList<QueryCondition>();
		for (QueryCondition qc : qcs) {
			collectLeaves(qc, leaves);
		}
		// Keyed by identity, so two leaves with the same text stay apart.
		Map<QueryCondition, List<Integer>> own = new IdentityHashMap<QueryCondition, List<Integer>>();
		// Each variable, marker through name, belongs to the smallest leaf covering it; one
		// outside every condition, as in a select list, belongs to none and is always kept as '?'
		// with its value, even a null one.
		for (int i = 0; i < vars.size(); i++) {
			QueryCondition in = null;
			for (QueryCondition l : leaves) {
				if (l.getStartIndex() <= vars.get(i).getStartIndex() && variableEnd(vars.get(i)) <= l.getStopIndex()
						&& (in == null || l.getStopIndex() - l.getStartIndex() < in.getStopIndex() - in.getStartIndex())) {
					in = l;
				}
			}
			if (in != null) {
				own.computeIfAbsent(in, k -> new ArrayList<Integer>()).add(i);
			}
		}
		List<TokenPosition> res = new ArrayList<TokenPosition>();
		for (QueryCondition qc : qcs) {
			replaceCondition(sql, qc, false, own, values, res);
		}
		// Spans are written in text order.
		res.sort((a, b) -> a.getStartIndex() - b.getStartIndex());
		String[] names = new String[vars.size()];
		StringBuilder sb = new StringBuilder();
		int idx = 0;
		int v = 0;
		for (TokenPosition tp : res) {
			// A span inside one already written is skipped.
			if (tp.getStartIndex() < idx) {
				continue;
			}
			// Markers before this span become '?'; markers inside it lose their value unless the
			// replacement keeps them, as the BETWEEN rewrite does.
			for (; v < vars.size() && vars.get(v).getStartIndex() <= tp.getEndIndex(); v++) {
				names[v] = variableName(vars.get(v));
				if (vars.get(v).getStartIndex() < tp.getStartIndex()) {
					idx = appendVariable(sb, sql, idx, vars.get(v));
				} else if (!tp.getParameterIndexes().contains(v)) {
					values[v] = null;
				}
			}
			sb.append(sql, idx, tp.getStartIndex()).append(tp.getReplacedToken());
			idx = tp.getEndIndex() + 1;
		}
		for (; v < vars.size(); v++) {
			names[v] = variableName(vars.get(v));
			idx = appendVariable(sb, sql, idx, vars.get(v));
		}
		sb.append(sql.substring(idx));
		// For "where a = :a or b = :b" with a null, the SQL becomes "where 1<>1 or b = ?" and the
		// arguments are [null, b's value].
		QueryArgument qa = new QueryArgument();
		qa.setSql(sb.toString());
		qa.setArguments(values);
		qa.setFieldNames(names);
		return qa;
	}

	private static int appendVariable(StringBuilder sb, String sql, int idx, Token var) {
		sb.append(sql, idx, var.getStartIndex()).append('?');
		return variableEnd(var) + 1;
	}

	private static void collectLeaves(QueryCondition qc, List<QueryCondition> leaves) {
		if (qc.getChildren() == null || qc.getChildren().isEmpty()) {
			leaves.add(qc);
		} else {
			for (QueryCondition c : qc.getChildren()) {
				collectLeaves(c, leaves);
			}
		}
	}

	private static boolean hasNull(List<Integer> vars, ExpressionData[] values) {
		// A leaf without variables never counts as null.
		return vars != null && vars.stream().anyMatch(i -> values[i] == null);
	}

	/**
	 * Index in the flat tokens of a BETWEEN whose two bound variables are the leaf's own, one of
	 * them null; -1 otherwise.
	 */
	private static int halfBetween(List<Token> tokens, List<Integer> vars, ExpressionData[] values) {
		// Needs exactly two own variables with one of them null.
		if (vars == null || vars.size() != 2 || (values[vars.get(0)] == null) == (values[vars.get(1)] == null)) {
			return -1;
		}
		return indexOf(tokens, Token.BETWEEN);
	}

	private static boolean isDropped(String sql, QueryCondition qc, Map<QueryCondition, List<Integer>> own, ExpressionData[] values) {
		if (qc.getChildren() != null && !qc.getChildren().isEmpty()) {
			// A group drops only when every child drops.
			return qc.getChildren().stream().allMatch(c -> isDropped(sql, c, own, values));
		}
		List<Integer> vars = own.get(qc);
		return hasNull(vars, values)
				&& halfBetween(findAllTokens(sql.substring(qc.getStartIndex(), qc.getStopIndex() + 1)), vars, values) <= 0;
	}

	private static void replaceCondition(String sql, QueryCondition qc, boolean inOr, Map<QueryCondition, List<Integer>> own,
			ExpressionData[] values, List<TokenPosition> res) {
		TokenPosition tp = new TokenPosition();
		tp.setStartIndex(qc.getStartIndex());
		tp.setEndIndex(qc.getStopIndex());
		if (isDropped(sql, qc, own, values)) {
			// Inside an OR a dropped part must be false so it cannot make the OR true; elsewhere
			// it is true so it cannot restrict an AND.
			tp.setReplacedToken(inOr ? "1<>1" : CommonUtils.STATIC_TRUE);
			res.add(tp);
			return;
		}
		if (qc.getChildren() != null && !qc.getChildren().isEmpty()) {
			for (QueryCondition c : qc.getChildren()) {
				// Only the direct parent's OR counts; it is not passed further down.
				replaceCondition(sql, c, qc.getIsor() != null && qc.getIsor(), own, values, res);
			}
			return;
		}
		List<Integer> vars = own.get(qc);
		if (!hasNull(vars, values)) {
			// With no null the leaf is kept as written; its markers become '?' when the spans are
			// merged.
			return;
		}
		// A BETWEEN with one null bound: "field between ? and null" becomes "field >= ?".
		List<Token> tokens = findAllTokens(sql.substring(qc.getStartIndex(), qc.getStopIndex() + 1));
		int pos = halfBetween(tokens, vars, values);
		// Reached only for a half BETWEEN at an index above 0 (see isDropped), so pos - 1 exists.
		boolean not = tokens.get(pos - 1).getTokenType() == Token.NOT;
		boolean lower = values[vars.get(0)] != null;
		// Token indexes are relative to the leaf text, so they are added to its start.
		String field = sql.substring(qc.getStartIndex(), qc.getStartIndex() + tokens.get(not ? pos - 1 : pos).getStartIndex()).trim();
		// For example "x not between ? and null" becomes "x < ?", and "x between null and ?"
		// becomes "x <= ?".
		tp.setReplacedToken(field + (not ? (lower ? " < ?" : " > ?") : (lower ? " >= ?" : " <= ?")));
		tp.getParameterIndexes().add(vars.get(lower ? 0 : 1));
		res.add(tp);
	}

	/**
	 * The SQL to count rows of: sql without its top-level ORDER BY (LIMIT and OFFSET stay).
	 */
	public static String generateCountSQLFromSQL(String sql) {
		List<Token> all = findAllTokens(sql);
		if (all == null) {
			return null;
		}
		List<Token> tokens = processTokens(sql, all, 0, all.size() - 1);
		// Only top-level tokens are scanned; an ORDER BY inside brackets is grouped away.
		for (int i = 0; i + 1 < tokens.size(); i++) {
			if (tokens.get(i).getTokenType() == Token.ORDER && tokens.get(i + 1).getTokenType() == Token.BY) {
				int j = i + 2;
				while (j < tokens.size() && tokens.get(j).getTokenType() != Token.LIMIT && tokens.get(j).getTokenType() != Token.OFFSET) {
					j++;
				}
				// Only the first top-level ORDER BY is cut: "select * from t order by a limit 5"
				// becomes "select * from t limit 5".
				return sql.substring(0, tokens.get(i).getStartIndex()) + (j < tokens.size() ? sql.substring(tokens.get(j).getStartIndex()) : "");
			}
		}
		return sql;
	}
}

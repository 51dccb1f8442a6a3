/*
 * Models a tree of query conditions: inner nodes hold child conditions, and leaves hold the tokens
 * of one comparison. From those tokens it derives each leaf's placeholder data. calculateNum walks
 * the trees depth first. Each leaf with variables gets a start number from a per-thread counter,
 * and its tokens are split into field text, operator text and variable names, with
 * generateFieldName doing the token joining. outputToString renders the tree as an indented text
 * dump, and setDataFromMap rebuilds a node and its children from a map, linking each child back to
 * its parent.
 */
package delicacy.common;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class QueryCondition extends GenericBase implements BaseFactory<QueryCondition> {

    public Token getPrevToken() {
        return prevToken;
    }

    public void setPrevToken(Token prevToken) {
        this.prevToken = prevToken;
    }

    /**
     * Per-thread running counter of the variables numbered so far. calculateNum(List) resets it to
     * 0 before a pass. The single-condition overload reads and unboxes it, so that overload needs
     * the counter already set on the current thread, or it throws a NullPointerException.
     */
    public static ThreadLocal<Integer> variableNo = new ThreadLocal<>();
    /**
     * Operation name written for two-variable leaves; "not " is put in front of it when a
     * Token.NOT token is present.
     */
    public final static String BETWEEN = "between";
    public final static String NOT = "not";

    public String getSecondFieldName() {
        return __secondFieldName;
    }

    public void setSecondFieldName(String __secondFieldName) {
        this.__secondFieldName = __secondFieldName;
    }

    public Boolean getIsVariableFirst() {
        return __isVariableFirst;
    }

    public void setIsVariableFirst(Boolean __isVariableFirst) {
        this.__isVariableFirst = __isVariableFirst;
    }

    public Boolean getHasBracket() {
        return __hasBracket;
    }

    public void setHasBracket(Boolean __hasBracket) {
        this.__hasBracket = __hasBracket;
    }

    public String getReplacement() {
        return __replacement;
    }

    public void setReplacement(String __replacement) {
        this.__replacement = __replacement;
    }

    /**
     * Same result as make(): a fresh condition with boxed flags false, indexes 0, javaStyle true
     * and empty token and child lists.
     */
    public static QueryCondition newInstance() {
        return new QueryCondition();
    }

    @Override
    public QueryCondition make() {
        return new QueryCondition();
    }

    /**
     * Numbers variables across a whole list of condition trees. The counter restarts at 0 and each
     * tree is numbered in list order, so the numbers keep growing from one top-level condition to
     * the next.
     */
    public static void calculateNum(List<QueryCondition> qcs) {
        variableNo.set(0);
        for (QueryCondition q : qcs) {
            calculateNum(q);
        }
    }

    /**
     * An inner node recurses into each child in order and copies the child's javaStyle onto
     * itself, so it ends with the last child's value. A leaf counts its variables and, when there
     * are any, stores the start number and count and advances the counter. For example, leaves
     * with 1, 2 and 1 variables get variableNum 0, 1 and 3, leaving the counter at 4. Leaves with
     * no variables are left untouched.
     */
    public static void calculateNum(QueryCondition qc) {
        if (qc.getChildren() != null && !qc.getChildren().isEmpty()) {
            for (QueryCondition q : qc.getChildren()) {
                calculateNum(q);
                qc.setJavaStyle(q.isJavaStyle());
            }
        } else {
            List<Token> tks = qc.getTokens();
            // A leaf held as a single token with at least three child tokens is parsed through
            // those child tokens instead.
            if (tks.size() == 1 && tks.get(0).getChildren().size() >= 3) {
                tks = tks.get(0).getChildren();
            }
            int length = tks.size();

            int count = SQLProcessor.countVariableNum(tks);
            if (count > 0) {
                int current = variableNo.get();
                qc.setVariableNum(current);
                qc.setHasVariable(true);
                qc.setVariableCount(count);
                variableNo.set(current + count);
                if (length >= 3) {
                    // if length < 3, only count num
                    int firstPos = SQLProcessor.indexOf(tks, Token.ASK);
                    int startIndex = 0;
                    int oppos = 0, notpos = 0;

                    // Position of a Token.NOT token, or -1. The branches below use -1 to pick the
                    // plain or the negated form, and they read the token after it as the operator.
                    notpos = SQLProcessor.indexOf(tks, Token.NOT);
                    // Two variables are always treated as a between condition, whether or not a
                    // Token.BETWEEN token is found. Both names are taken, and the field is the
                    // text before the operator.
                    if (count == 2) {
                        // The second Token.ASK is searched for starting just after the first one.
                        int secondPos = SQLProcessor.indexOf(tks, firstPos + 1, Token.ASK);

                        Token firstVarToken = tks.get(firstPos);
                        Token secondVarToken = tks.get(secondPos);
                        oppos = SQLProcessor.indexOf(tks, Token.BETWEEN);
                        qc.setIsBetween(true);
                        // Java-style variables carry no name, so the name is the literal ? and
                        // secondName stays unset. Otherwise each name is the token right after its
                        // Token.ASK token.
                        if (firstVarToken.isJavaStyleVariable()) {
                            qc.setJavaStyle(true);
                            qc.setVariableName("?");
                        } else {
                            qc.setJavaStyle(false);

                            qc.setVariableName(tks.get(firstPos + 1).getToken());
                            qc.setSecondName(tks.get(secondPos + 1).getToken());
                        }
                        if (notpos == -1) {
                            // The field is everything before the operator (or before the Token.NOT
                            // token), read from index 0.
                            qc.setFullFieldName(generateFieldName(tks, oppos, false));
                            qc.setOperationName(BETWEEN);
                        } else {
                            // Negated form: the field stops before the Token.NOT token, and the
                            // operation becomes "not between".
                            qc.setIsNot(true);
                            qc.setFullFieldName(generateFieldName(tks, notpos, false));
                            qc.setOperationName("not " + BETWEEN);
                        }

                    } else {
                        // Any variable count other than two lands here. The name is taken as
                        // above, and then the layout depends on whether the first token is the
                        // variable and whether a Token.BETWEEN token is present.
                        Token firstVarToken = tks.get(firstPos);
                        if (firstVarToken.isJavaStyleVariable()) {
                            qc.setJavaStyle(true);
                            qc.setVariableName("?");
                        } else {
                            qc.setJavaStyle(false);
                            qc.setVariableName(tks.get(firstPos + 1).getToken());
                        }
                        oppos = SQLProcessor.indexOf(tks, Token.BETWEEN);
                        // A leading Token.ASK token means the variable comes before the field, so the
                        // field is read from the tokens after the operator.
                        if (tks.get(0).getTokenType() == Token.ASK) { // variable first
                            qc.setIsVariableFirst(true);
                            if (oppos >= 0) {

                                qc.setIsBetween(true);

                                // The Token.AND token is searched from the operator onward. It splits
                                // the text between the operator and it (the first field) from the
                                // text after it (the second field).
                                int andpos = SQLProcessor.indexOf(tks, oppos, Token.AND);
                                // With Token.NOT, the operation is "not " followed by the token
                                // after the NOT token, rather than the operator token itself.
                                if (notpos != -1) {
                                    qc.setFullFieldName(generateFieldName(tks, oppos + 1, andpos, false));
                                    qc.setSecondFieldName(generateFieldName(tks, andpos, true));
                                    qc.setOperationName("not " + tks.get(notpos + 1).getToken());
                                } else {
                                    startIndex = 1;
                                    qc.setFullFieldName(generateFieldName(tks, oppos + 1, andpos, false));
                                    qc.setSecondFieldName(generateFieldName(tks, andpos, true));
                                    qc.setOperationName(tks.get(oppos).getToken());
                                }
                            } else {
                                // No between, variable first. With Token.NOT, the operator is the
                                // token after it, and the field is every token after that
                                // operator. For example, [?, not, like, name] gives field "name"
                                // and operation "not like".
                                if (notpos != -1) {

                                    qc.setFullFieldName(generateFieldName(tks, notpos + 1, true));
                                    qc.setOperationName("not " + tks.get(notpos + 1).getToken());
                                } else {
                                    // Without Token.NOT, the second token is the operator and the
                                    // field is all tokens after it. For example, [?, =, a] gives
                                    // operation "=" and field "a".
                                    startIndex = 1;
                                    qc.setFullFieldName(generateFieldName(tks, startIndex, true));
                                    qc.setOperationName(tks.get(startIndex).getToken());
                                }
                            }
                        } else {
                            // variable last
                            if (oppos >= 0) {
                                // Variable last with Token.BETWEEN: the field runs from index 0 up
                                // to the Token.NOT token, or up to the operator when there is
                                // none. For example, [age, between, ?, and, 10] gives field "age"
                                // and operation "between"; no second field is set in this branch.
                                qc.setIsBetween(true);
                                int andpos = SQLProcessor.indexOf(tks, oppos, Token.AND);
                                if (notpos != -1) {
                                    qc.setFullFieldName(generateFieldName(tks, 0, notpos, false));
                                    qc.setOperationName("not " + tks.get(notpos + 1).getToken());
                                } else {
                                    startIndex = 1;
                                    qc.setFullFieldName(generateFieldName(tks, 0, oppos, false));
                                    qc.setOperationName(tks.get(oppos).getToken());
                                }
                            } else {
                                // Variable last without Token.BETWEEN. With Token.NOT, the field
                                // is the tokens before it and the operator is the token after it,
                                // so [name, not, like, ?] gives "name" and "not like".
                                if (notpos != -1) {
                                    qc.setFullFieldName(generateFieldName(tks, notpos, false));
                                    qc.setOperationName("not " + tks.get(notpos + 1).getToken());
                                } else {
                                    // Otherwise the operator is the token just before the
                                    // variable, and the field is all tokens before the operator.
                                    // For [a, >=, ?], firstPos is 2, so the operator is ">=" and
                                    // the field is "a".
                                    startIndex = firstPos - 1;
                                    qc.setFullFieldName(generateFieldName(tks, startIndex, false));
                                    qc.setOperationName(tks.get(startIndex).getToken());
                                }
                            }
                        }
                    }
                }

            }
        }
    }

    /**
     * Joins the tokens from index 0 up to pos (exclusive) when isLast is false, or the tokens
     * after pos to the end when isLast is true.
     */
    public static String generateFieldName(List<Token> tokens, int pos, boolean isLast) {
        return generateFieldName(tokens, 0, pos, isLast);
    }

    /**
     * Tokens are joined with single spaces, except after a Token.FUNCTION token, where no space is added.
     * In the isLast branch startIndex is ignored.
     */
    public static String generateFieldName(List<Token> tokens, int startIndex, int pos, boolean isLast) {
        StringBuilder sb = new StringBuilder();
        // Range [startIndex, pos): a pos at or below startIndex, including -1 from an indexOf that
        // found nothing, gives an empty string.
        if (!isLast) {
            for (int i = startIndex; i < pos; i++) {
                Token t = tokens.get(i);
                // A separator is decided for every token except the first, based on the type of
                // the token before it.
                if (i > startIndex) {
                    Token p = tokens.get(i - 1);
                    if (p.getTokenType() != Token.FUNCTION) {
                        sb.append(' ');
                    }
                }
                sb.append(t.getToken());
            }
        } else {
            // Range (pos, end]: the token at pos itself is skipped. calculateNum passes the index
            // of an operator or Token.AND token here.
            for (int i = pos + 1; i < tokens.size(); i++) {
                Token t = tokens.get(i);
                if (i > pos + 1) {
                    Token p = tokens.get(i - 1);
                    if (p.getTokenType() != Token.FUNCTION) {
                        sb.append(' ');
                    }
                }
                sb.append(t.getToken());
            }
        }
        return sb.toString();
    }

    /**
     * Concatenates the dumps of each condition with the given indent. An empty indent makes each
     * dump start on a new line.
     */
    public static String output(List<QueryCondition> qcs, String spaces) {
        StringBuilder sb = new StringBuilder();
        for (QueryCondition qc : qcs) {
            sb.append(outputToString(qc, spaces));
        }
        return sb.toString();
    }

    /**
     * Writes one node as labelled lines, each prefixed by spaces, then recurses into the children
     * with four more spaces of indent. The prevToken and nextToken lines appear only when those
     * tokens exist. Field, operation and variable names are printed only for leaves that have
     * variables, and secondName only when it is set.
     */
    public static String outputToString(QueryCondition qc, String spaces) {
        StringBuilder sb = new StringBuilder();
        if (spaces.isEmpty()) {
            sb.append("\n");
        }
        sb.append(spaces);
        sb.append("===========================================================================================================\n");
        sb.append(spaces);
        sb.append("fullCondition: ");
        sb.append(qc.getFullCondition());
        sb.append("\n");
        if (qc.getPrevToken() != null) {
            sb.append(spaces);
            sb.append("prevToken: ");
            sb.append(qc.getPrevToken().getToken());
            sb.append("\n");
        }
        if (qc.getNextToken() != null) {
            sb.append(spaces);
            sb.append("nextToken: ");
            sb.append(qc.getNextToken().getToken());
            sb.append("\n");
        }
        sb.append(spaces);
        sb.append("startIndex: ");
        sb.append(qc.getStartIndex());
        sb.append("\n");
        sb.append(spaces);
        sb.append("stopIndex: ");
        sb.append(qc.getStopIndex());
        sb.append("\n");
        sb.append(spaces);
        sb.append("hasVariable: ");
        sb.append(qc.getHasVariable());
        sb.append("\n");
        sb.append(spaces);
        sb.append("hasBracket: ");
        sb.append(qc.getHasBracket());
        sb.append("\n");
        sb.append(spaces);
        sb.append("isVariableFirst: ");
        sb.append(qc.getIsVariableFirst());
        sb.append("\n");
        sb.append(spaces);
        sb.append("variableNum: ");
        sb.append(qc.getVariableNum());
        sb.append("\n");
        sb.append(spaces);
        sb.append("count: ");
        sb.append(qc.getVariableCount());
        sb.append("\n");
        sb.append(spaces);
        sb.append("isTopLevel: ");
        sb.append(qc.getIsTopLevel());
        sb.append("\n");
        sb.append(spaces);
        sb.append("isOr: ");
        sb.append(qc.getIsor());
        sb.append("\n");
        if (qc.getChildren() != null && !qc.getChildren().isEmpty()) {
            qc.getChildren().stream().map((q) -> outputToString(q, spaces + "    ")).forEachOrdered((ss) -> {
                sb.append(ss);
            });
        } else if (qc.getHasVariable()) {

            sb.append(spaces);
            sb.append("fieldName: ");
            sb.append(qc.getFullFieldName());
            sb.append("\n");
            sb.append(spaces);
            sb.append("operateName: ");
            sb.append(qc.getOperationName());
            sb.append("\n");
            sb.append(spaces);
            sb.append("variableName: ");
            sb.append(qc.getVariableName());
            sb.append("\n");
            if (qc.getSecondName() != null) {
                sb.append(spaces);
                sb.append("secondName: ");
                sb.append(qc.getSecondName());
                sb.append("\n");
            }
        }
        return sb.toString();
    }

    public QueryCondition getParent() {
        return __parent;
    }

    public void setParent(QueryCondition __parent) {
        this.__parent = __parent;
    }

    public Boolean getIsor() {
        return __isor;
    }

    public void setIsor(Boolean __isor) {
        this.__isor = __isor;
    }

    public String getFullCondition() {
        return __fullCondition;
    }

    public void setFullCondition(String __fullCondition) {
        this.__fullCondition = __fullCondition;
    }

    public String getVariableName() {
        return __variableName;
    }

    public void setVariableName(String __variableName) {
        this.__variableName = __variableName;
    }

    public Boolean getIsAllChildNull() {
        return __isAllChildNull;
    }

    public void setIsAllChildNull(Boolean __isAllChildNull) {
        this.__isAllChildNull = __isAllChildNull;
    }

    public String getNullReplacement() {
        return __nullReplacement;
    }

    public void setNullReplacement(String __nullReplacement) {
        this.__nullReplacement = __nullReplacement;
    }

    public String getNormalReplacement() {
        return __normalReplacement;
    }

    public void setNormalReplacement(String __normalReplacement) {
        this.__normalReplacement = __normalReplacement;
    }

    public Integer getStartIndex() {
        return __startIndex;
    }

    public void setStartIndex(Integer __startIndex) {
        this.__startIndex = __startIndex;
    }

    public Integer getStopIndex() {
        return __stopIndex;
    }

    public void setStopIndex(Integer __stopIndex) {
        this.__stopIndex = __stopIndex;
    }

    public int getChildCount() {
        return __childCount;
    }

    public void setChildCount(int __childCount) {
        this.__childCount = __childCount;
    }

    public List<QueryCondition> getChildren() {
        return children;
    }

    public void setChildren(List<QueryCondition> children) {
        this.children = children;
    }

    /**
     * Boxed flags start as false and indexes as 0, so their getters return values rather than null
     * unless a setter passes null. Name and text fields stay null until set.
     */
    private Boolean __isor = false;
    private String __fullCondition;
    private String __variableName;
    private String __secondName;
    private Boolean __isAllChildNull = false;
    private Boolean __hasBracket = false;
    private String __nullReplacement;
    private String __normalReplacement;
    private Integer __startIndex = 0;
    private Integer __stopIndex = 0;
    private int __childCount = 0;
    private Boolean __isTopLevel = false;
    private Boolean __hasVariable = false;
    private Boolean __isVariableFirst = false;

    private String __operationName;
    private String __fullFieldName;
    private String __secondFieldName;

    private String __replacement;

    private Token nextToken;
    /**
     * Filled by setDataFromMap from the key previousToken, and printed by outputToString only when
     * non-null.
     */
    private Token prevToken;
    /**
     * Starts true. calculateNum sets it false for leaves with named variables and passes each
     * child's value up to its parent.
     */
    private boolean isJavaStyle = true;

    public boolean isJavaStyle() {
        return isJavaStyle;
    }

    public void setJavaStyle(boolean isJavaStyle) {
        this.isJavaStyle = isJavaStyle;
    }

    public Token getNextToken() {
        return nextToken;
    }

    public void setNextToken(Token nextToken) {
        this.nextToken = nextToken;
    }

    /**
     * calculateNum sets this true for every two-variable leaf and for variable leaves that contain
     * Token.BETWEEN.
     */
    private Boolean isBetween = false;

    public Boolean getIsBetween() {
        return isBetween;
    }

    public void setIsBetween(Boolean isBetween) {
        this.isBetween = isBetween;
    }

    public Boolean getIsNot() {
        return isNot;
    }

    public void setIsNot(Boolean isNot) {
        this.isNot = isNot;
    }

    private Boolean isNot = false;
    /**
     * variableNum is the number of this leaf's first variable and variableCount how many it holds,
     * so its variables take numbers variableNum through variableNum + variableCount - 1.
     */
    private int variableNum = 0;
    private int variableCount = 0;

    public int getVariableCount() {
        return variableCount;
    }

    public void setVariableCount(int variableCount) {
        this.variableCount = variableCount;
    }

    public int getVariableNum() {
        return variableNum;
    }

    public void setVariableNum(int variableNum) {
        this.variableNum = variableNum;
    }

    private List<Token> tokens = new ArrayList<>(); // tokens of this condition
    private QueryCondition __parent;

    public List<Token> getTokens() {
        return tokens;
    }

    public void setTokens(List<Token> tokens) {
        this.tokens = tokens;
    }

    /**
     * Starts empty; calculateNum and outputToString treat a null or empty list as a leaf.
     */
    private List<QueryCondition> children = new ArrayList<>();

    @Override
    public String toJSONString() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void setDataFromMap(Map<String, Object> values) {

        Object val = values.get("isor");
        if (val != null) {
            setIsor(__getBoolean(val));
        }
        val = values.get("topLevel");
        if (val != null) {
            setIsTopLevel(__getBoolean(val));
        }
        val = values.get("hasVariable");
        if (val != null) {
            setHasVariable(__getBoolean(val));
        }
        val = values.get("isVariableFirst");
        if (val != null) {
            setIsVariableFirst(__getBoolean(val));
        }
        val = values.get("isBetween");
        if (val != null) {
            setIsBetween(__getBoolean(val));
        }
        val = values.get("isNot");
        if (val != null) {
            setIsNot(__getBoolean(val));
        }
        val = values.get("fullCondition");
        if (val != null) {
            setFullCondition(__getString(val));
        }
        val = values.get("variableName");
        if (val != null) {
            setVariableName(__getString(val));
        }
        val = values.get("secondName");
        if (val != null) {
            setSecondName(__getString(val));
        }
        // nextToken arrives as plain text and gets its type from Token.getTokenType. previousToken
        // must instead be a nested map for Token.setDataFromMap, and a non-map value fails the
        // cast.
        val = values.get("nextToken");
        if (val != null) {
            Token t = new Token();
            t.setToken(__getString(val));
            t.setTokenType(Token.getTokenType(t.getToken()));
            setNextToken(t);
        }
        val = values.get("previousToken");
        if (val != null) {
            Token t = new Token();
            t.setDataFromMap((Map<String, Object>) val);
            setPrevToken(t);
        }
        val = values.get("operationName");
        if (val != null) {
            setOperationName(__getString(val));
        }
        val = values.get("fullFieldName");
        if (val != null) {
            setFullFieldName(__getString(val));
        }
        val = values.get("secondFieldName");
        if (val != null) {
            setSecondFieldName(__getString(val));
        }
        val = values.get("nullReplacement");
        if (val != null) {
            setNullReplacement(__getString(val));
        }
        val = values.get("normalReplacement");
        if (val != null) {
            setNormalReplacement(__getString(val));
        }

        val = values.get("startIndex");
        if (val != null) {
            setStartIndex(__getInt(val));
        }
        val = values.get("stopIndex");
        if (val != null) {
            setStopIndex(__getInt(val));
        }
        val = values.get("variableNum");
        if (val != null) {
            setVariableNum(__getInt(val));
        }
        val = values.get("variableCount");
        if (val != null) {
            setVariableCount(__getInt(val));
        }
        val = values.get("isAllChildNull");
        if (val != null) {
            setIsAllChildNull(__getBoolean(val));
        }
        val = values.get("hasBracket");
        if (val != null) {
            setHasBracket(__getBoolean(val));
        }
        val = values.get("children");
        if (val != null) {
            // Children are rebuilt from the list value, with a fresh condition passed to
            // __getList. Each child then gets this node as its parent, the only place in this
            // class where the parent link is set apart from the setter.
            setChildren(__getList(val, QueryCondition.newInstance()));
            getChildren().forEach(c -> c.setParent(this));
        }
    }

    public String getSecondName() {
        return __secondName;
    }

    public void setSecondName(String __secondName) {
        this.__secondName = __secondName;
    }

    public Boolean getIsTopLevel() {
        return __isTopLevel;
    }

    public void setIsTopLevel(Boolean __isTopLevel) {
        this.__isTopLevel = __isTopLevel;
    }

    public Boolean getHasVariable() {
        return __hasVariable;
    }

    public void setHasVariable(Boolean __hasVariable) {
        this.__hasVariable = __hasVariable;
    }

    public String getOperationName() {
        return __operationName;
    }

    public void setOperationName(String __operationName) {
        this.__operationName = __operationName;
    }

    public String getFullFieldName() {
        return __fullFieldName;
    }

    public void setFullFieldName(String __fullFieldName) {
        this.__fullFieldName = __fullFieldName;
    }
}

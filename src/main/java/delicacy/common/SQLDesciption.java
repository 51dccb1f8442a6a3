/*
 * Holds the results of processing one SQL statement: the source text, its full and processed token
 * lists, a derived count query, the top-level condition trees, a map of QueryArgument values keyed
 * by integer, and a variable count. It has no behaviour of its own; callers fill it through the
 * setters and read it back.
 */
package delicacy.common;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SQLDesciption {

    public List<QueryCondition> getConditions() {
        return __conditions;
    }

    public void setConditions(List<QueryCondition> __conditions) {
        this.__conditions = __conditions;
    }

    public String getOriginalSQL() {
        return __originalSQL;
    }

    public void setOriginalSQL(String __originalSQL) {
        this.__originalSQL = __originalSQL;
    }

    public List<Token> getAllTokens() {
        return __allTokens;
    }

    public void setAllTokens(List<Token> __allTokens) {
        this.__allTokens = __allTokens;
    }

    public List<Token> getProcessedTokens() {
        return __processedTokens;
    }

    public void setProcessedTokens(List<Token> __processedTokens) {
        this.__processedTokens = __processedTokens;
    }

    public String getCountSQL() {
        return __countSQL;
    }

    public void setCountSQL(String __countSQL) {
        this.__countSQL = __countSQL;
    }

    public int getVariableNum() {
        return __variableNum;
    }

    public void setVariableNum(int __variableNum) {
        this.__variableNum = __variableNum;
    }

    public Map<Integer, QueryArgument> getReplacedSQLs() {
        return __replacedSQLs;
    }

    public void setReplacedSQLs(Map<Integer, QueryArgument> __replacedSQLs) {
        this.__replacedSQLs = __replacedSQLs;
    }
    private String __originalSQL;
    private List<Token> __allTokens;
    private List<Token> __processedTokens;
    private String __countSQL;
    private List<QueryCondition> __conditions;
    /**
     * The only reference field with a non-null default, an empty HashMap, so getReplacedSQLs
     * returns a usable map until the setter replaces it.
     */
    private Map<Integer, QueryArgument> __replacedSQLs = new HashMap<>();
    /**
     * Starts at 0 and changes only through setVariableNum.
     */
    private int __variableNum = 0;

}

/*
 * Carries one SQL statement and its outcome. Going in are the sql text and an argument array.
 * Coming out are a list of row maps, a single map, an update result and a count. Every value is
 * stored and returned as given, with no copying or checking.
 */
package delicacy.common;

import java.util.List;
import java.util.Map;

public class SqlResult {
    private List<Map<String,Object>> __collection;
    private Map<String,Object> __data;

    public List<Map<String, Object>> getCollection() {
        return __collection;
    }

    public void setCollection(List<Map<String, Object>> __collection) {
        this.__collection = __collection;
    }

    public Map<String, Object> getData() {
        return __data;
    }

    public void setData(Map<String, Object> __data) {
        this.__data = __data;
    }

    public int getUpdateResult() {
        return __updateResult;
    }

    public void setUpdateResult(int __updateResult) {
        this.__updateResult = __updateResult;
    }

    public int getNum() {
        return __num;
    }

    public void setNum(int __num) {
        this.__num = __num;
    }

    public boolean isQuery() {
        return __isQuery;
    }

    public void setIsQuery(boolean __isQuery) {
        this.__isQuery = __isQuery;
    }

    public String getSql() {
        return __sql;
    }

    public void setSql(String __sql) {
        this.__sql = __sql;
    }

    public Object[] getArgs() {
        return __args;
    }

    public void setArgs(Object[] __args) {
        this.__args = __args;
    }

    /**
     * A fresh instance reads as a query with zero update result and zero num, and with null sql,
     * args, collection and data, until the setters fill it.
     */
    private int __updateResult = 0;
    private int __num=0;

    private boolean __isQuery = true;

    private String __sql;

    private Object[] __args;
}

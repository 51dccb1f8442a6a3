/*
 * Holds one page of typed records plus paging counters, a status and message, and an optional
 * user-data map, and turns them into JSON text and back. setDataFromJSON reads the ResultSet
 * object of a JSON text: its counters, and a Result array whose records are built through a
 * caller-supplied factory. Every toJSON overload ends in the three-argument form, which writes
 * that same ResultSet layout. getSmartGWTJSON writes a response layout with a data array instead.
 * Each record is written by its own toJSON, and the metadata block comes only from the first
 * record.
 */
package delicacy.common;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * T is bounded by GenericBase because the code calls getMetaData, toJSON and setDataFromMap on
 * each element.
 */
public class BaseCollection<T extends GenericBase>
{
    private static final Logger MYLOGGER = Logger.getLogger(BaseCollection.class);

    public BaseCollection()
    {

    }

    public int getCurrentPage()
    {
        return __currentPage;
    }

    public void setCurrentPage(int value)
    {
        __currentPage = value;
    } //设置当前页

    public int getRecordNumber()
    {
        return __recordNumber;
    }

    public void setRecordNumber(int value)
    {
        __recordNumber = value;
    }

    public int getPageLines()
    {
        return __pageLines;
    }

    public void setPageLines(int value)
    {
        __pageLines = value;
    } //设置当前页的记录数

    public int getTotalPages()
    {
        return __totalPages;
    }

    public void setTotalPages(int value)
    {
        __totalPages = value;
    } //设置总页数

    public int getTotalLines()
    {
        return __totalLines;
    }

    public void setTotalLines(int value)
    {
        __totalLines = value;
    } //设置总记录数  

    /**
     * Returns the held list itself, not a copy, so changes a caller makes to it show up in the
     * JSON this object writes.
     */
    public List<T> getCollections()
    {
        return __data;
    }

    public void setCollections(List<T> value)
    {
        __data = value;
    }

    public Map getUserData()
    {
        return __other_data;
    }

    public void setUserData(Map value)
    {
        __other_data = value;
    }

    /**
     * Only the top-level ResultSet key is read, and other top-level keys are ignored. Inside it,
     * unknown keys are ignored, and keys absent from the text leave the current values unchanged.
     * The errors string becomes the message and totalResultsAvailable becomes the total line
     * count, matching the names toJSON writes. The success flag and metadata that toJSON writes
     * are not read back. Reading a successful toJSON output sets the message to the text success.
     */
    @SuppressWarnings("unchecked")
    public void setDataFromJSON(BaseFactory<T> factory, String json) throws Exception
    {
        // If the parser returns something other than a Map, this cast throws ClassCastException.
        // The ResultSet and Result casts below fail the same way on the wrong shape.
        Map<String, Object> result = (Map<String, Object>) JsonParser.parse(json);
        for (String topKey : result.keySet())
        {
            switch (topKey)
            {
                case "ResultSet":
                {
                    Map<String, Object> valueSet = (Map<String, Object>) result.get(topKey);
                    for (String key : valueSet.keySet())
                    {
                        switch (key)
                        {
                            case "currentPage":
                            {
                                setCurrentPage(GenericBase.__getInt(valueSet.get(key)));
                                break;
                            }
                            case "recordNumber":
                            {
                                setRecordNumber(GenericBase.__getInt(valueSet.get(key)));
                                break;
                            }
                            case "pageLines":
                            {
                                setPageLines(GenericBase.__getInt(valueSet.get(key)));
                                break;
                            }
                            case "totalPages":
                            {
                                setTotalPages(GenericBase.__getInt(valueSet.get(key)));
                                break;
                            }
                            case "totalResultsAvailable":
                            {
                                setTotalLines(GenericBase.__getInt(valueSet.get(key)));
                                break;
                            }
                            case "status":
                            {
                                setStatus(GenericBase.__getInt(valueSet.get(key)));
                                break;
                            }
                            case "errors":
                            {
                                setMessage(GenericBase.__getString(valueSet.get(key)));
                                break;
                            }
                            case "userData":
                            {
                                setUserData((Map) valueSet.get(key));
                                break;
                            }
                            case "Result":
                            {
                                // Records cannot be built without a factory, so the Result array
                                // is skipped and the current list is kept.
                                if (factory == null) break;
                                List<T> cols = new ArrayList<>();
                                List<Map<String, Object>> objs = (List<Map<String, Object>>) valueSet.get(key);
                                // Each element map becomes a new record from factory.make(),
                                // filled by setDataFromMap. forEachOrdered keeps the array order,
                                // so the list matches the JSON array index for index. The new list
                                // replaces the previous one rather than adding to it.
                                objs.stream().map((bean) ->
                                {
                                    T bc = factory.make();
                                    bc.setDataFromMap(bean);
                                    return bc;
                                }).forEachOrdered((bc) ->
                                {
                                    cols.add(bc);
                                });
                                setCollections(cols);
                                break;
                            }

                        }
                    }
                    break;
                }
            }
        }
    }

    public String toJSON()
    {
        // toJSON(null) binds to the String overload because a boolean cannot be null. It therefore
        // writes status 0 and a success result.
        return toJSON(null);
    }

    public String toJSON(boolean outDefault)
    {
        return toJSON(0, null, outDefault);
    }

    public String toJSON(String errorMessage)
    {
        // A non-null message marks a failure with status -1, and null gives status 0. Example:
        // toJSON("timeout") writes status -1, errors timeout and success false.
        int status = errorMessage != null ? (-1) : 0;
        return toJSON(status, errorMessage);
    }

    public String toJSON(int status, String errorMessage)
    {
        return toJSON(status, errorMessage, false);
    }

    public String toJSON(int status, String errorMessage, boolean outDefault)
    {
        // The stored status and message fields are not used here; the arguments decide status,
        // errors and success. A null message always reports success, whatever status is passed.
        boolean isSuccess = true;
        if (errorMessage != null)
        {
            // Double quotes are removed before escaping, so the message say "hi" is written as say
            // hi.
            errorMessage = errorMessage.replaceAll("\"", "");
            isSuccess = false;
        }
        StringBuilder sb = new StringBuilder();
        sb.append("{\"ResultSet\":{\"status\":");
        sb.append(status);
        sb.append(",\"errors\":\"");
        sb.append((!isSuccess) ? GenericBase.escapeString(errorMessage) : "success");
        sb.append("\",\"success\":");
        sb.append(isSuccess ? "true" : "false");
        sb.append(",\"totalPages\":");
        sb.append(this.__totalPages);
        sb.append(",\"totalResultsAvailable\":");
        sb.append(this.__totalLines);
        sb.append(",\"currentPage\":");
        sb.append(this.__currentPage);
        sb.append(",\"recordNumber\":");
        sb.append(this.__recordNumber);
        sb.append(",\"pageLines\":");
        sb.append(this.__pageLines);
        sb.append(",\"metadata\":");
        // Only the first record's metadata is written for the whole list. With no records, an
        // empty object is written instead.
        if (__data != null && !__data.isEmpty())
            sb.append(this.__data.get(0).getMetaData());
        else
            sb.append("{}");
        sb.append(",\"Result\":[");
        if (this.__data != null && !this.__data.isEmpty())
        {
            int count = 0;
            for (T dataLine : this.__data)
            {
                if (count > 0)
                {
                    sb.append(",");
                }
                // When outDefault is true the one-argument element serializer is used; when false,
                // the plain toJSON() is used.
                if (outDefault)
                    sb.append(dataLine.toJSON(outDefault));
                else
                    sb.append(dataLine.toJSON());
                count++;
            }//gen foreach
        }
        sb.append("]");
        // userData is written whenever a map has been set, even an empty one.
        if (__other_data != null)
        {
            sb.append(",");
            sb.append("\"userData\":");
            sb.append(MapUtils.toJSON(__other_data));
        }

        sb.append("}}");
        return sb.toString();
    }

    public String getSmartGWTJSON()
    {
        return getSmartGWTJSON(null);
    }

    public String getSmartGWTJSON(String errorMessage)
    {
        int status = errorMessage != null ? (-1) : 0;
        return getSmartGWTJSON(status, errorMessage);
    }

    /**
     * Writes startRow and endRow fixed at 0 and takes totalRows from recordNumber, not from the
     * total line count. Unlike toJSON, it writes no success flag, paging fields or metadata.
     * Elements always use the plain toJSON().
     */
    public String getSmartGWTJSON(int status, String errorMessage)
    {
        if (errorMessage != null)
        {
            errorMessage = errorMessage.replaceAll("\"", "");
        }
        StringBuilder sb = new StringBuilder();
        sb.append("{\"response\":{\"status\":");
        sb.append(status);
        sb.append(",\"errors\":\"");
        // Without an error, the errors string holds the literal text {} inside quotes. As in
        // toJSON, the message's quotes are removed and the rest is escaped.
        sb.append(errorMessage != null ? GenericBase.escapeString(errorMessage) : "{}");
        sb.append("\",\"endRow\":");
        sb.append(0);
        sb.append(",\"startRow\":");
        sb.append(0);
        sb.append(",\"totalRows\":");
        sb.append(this.__recordNumber);
        sb.append(",\"data\":[");
        if (this.__data != null && !this.__data.isEmpty())
        {
            int count = 0;
            for (T dataLine : this.__data)
            {
                if (count > 0)
                {
                    sb.append(",");
                }
                sb.append(dataLine.toJSON());
                count++;
            }//gen foreach
        }
        sb.append("]");
        if (__other_data != null)
        {
            sb.append(",");
            sb.append("\"userData\":");
            sb.append(MapUtils.toJSON(__other_data));
        }
        sb.append("}}");
        return sb.toString();
    }

    /**
     * Copies the paging counters, status and message onto target. The record list and user data
     * are not copied, so target keeps its own.
     */
    public void cloneCopy(BaseCollection target)
    {
        target.setCurrentPage(getCurrentPage());
        target.setPageLines(getPageLines());
        target.setTotalLines(getTotalLines());
        target.setTotalPages(getTotalPages());
        target.setMessage(getMessage());
        target.setRecordNumber(getRecordNumber());
        target.setStatus(getStatus());
    }

    /**
     * Writes only the records, as the same array that toJSON puts under Result when outDefault is
     * false. A null or empty list gives [].
     */
    public String generateDataJSON()
    {
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        if (__data != null && !__data.isEmpty())
        {
            int count = 0;
            for (T dataLine : this.__data)
            {
                if (count > 0)
                {
                    sb.append(",");
                }
                sb.append(dataLine.toJSON());
                count++;
            }//gen foreach
        }
        sb.append("]");
        return sb.toString();
    }

    /**
     * The counters start at 0 and are written as they are. Nothing here keeps them consistent with
     * each other or with the list size.
     */
    private int __currentPage = 0;
    private int __pageLines = 0;
    private int __totalPages = 0;
    private int __recordNumber = 0;
    private int __totalLines = 0;
    private int __status = 0;

    private String __message;
    
    public int getStatus()
    {
        return __status;
    }

    public void setStatus(int __status)
    {
        this.__status = __status;
    }

    public String getMessage()
    {
        return __message;
    }

    public void setMessage(String __message)
    {
        this.__message = __message;
    }

    /**
     * A null __data is treated like an empty list by every serializer. A null __other_data means
     * no userData entry is written.
     */
    private List<T> __data = null;
    private Map __other_data = null;
}

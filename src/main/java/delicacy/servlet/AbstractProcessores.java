/*
 * Keeps nine static tables, each mapping a request name to the fully qualified name of the class
 * that handles one kind of request, and gives each table a lookup that turns a miss into an
 * SQLException. The tables are public and static, so every instance and every caller share the
 * same contents, and the lookups only read them. The interface methods initTables, initCache and
 * freeCache do nothing here.
 */
package delicacy.servlet;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

public class AbstractProcessores implements IProcessores{

    /**
     * Read by getQueryClass, which BusinessProcessor calls for actions of type NQ.
     */
    public final static Map<String, String> QUERIES = new HashMap<>();
    /**
     * Keyed by table name and read by getTableHandlerClass, which BusinessProcessor calls for ST
     * actions.
     */
    public final static Map<String, String> DAOS = new HashMap<>();
    public final static Map<String, String> PROCESSORS = new HashMap<>();
    /**
     * Read by getUploadProcessorClass for BU actions, while BD actions go through
     * DOWNLOADPROCESSORS.
     */
    public final static Map<String, String> UPLOADPROCESSORS = new HashMap<>();
    public final static Map<String, String> DOWNLOADPROCESSORS = new HashMap<>();
    public final static Map<String, String> BINARYDOWNWORKERS = new HashMap<>();
    public final static Map<String, String> BINARYUPWORKERS = new HashMap<>();
    public final static Map<String, String> WORKFLOWPROCESSORS = new HashMap<>();
    public final static Map<String, String> SOCKETPROCESSORS = new HashMap<>();

    @Override
    public void initTables() {
        
    }
    
    /**
     * Returns the class name mapped to className. An absent key and a null value both raise
     * SQLException, whose message BusinessProcessor sends back to the client. The other getters
     * below follow the same pattern against their own map.
     */
    public static String getQueryClass(String className) throws java.lang.Exception {
        String s = QUERIES.get(className);
        if (s == null) {
            throw new SQLException(String.format("Could not found the Query : %1$s", className));
        }
        return s;
    }

    public static String getTableHandlerClass(String tableName) throws java.lang.Exception {
        String s = DAOS.get(tableName);
        if (s == null) {
            throw new SQLException(String.format("Could not found the Table Handler : %1$s", tableName));
        }
        return s;
    }

    public static String getProcessorClass(String className) throws java.lang.Exception {
        String s = PROCESSORS.get(className);
        if (s == null) {
            throw new SQLException(String.format("Could not found the Processor : %1$s", className));
        }
        return s;
    }
    public static String getUploadProcessorClass(String className) throws java.lang.Exception {
        String s = UPLOADPROCESSORS.get(className);
        if (s == null) {
            throw new SQLException(String.format("Could not found the Upload Processor : %1$s", className));
        }
        return s;
    }
    
    public static String getDownloadProcessorClass(String className) throws java.lang.Exception {
        String s = DOWNLOADPROCESSORS.get(className);
        if (s == null) {
            throw new SQLException(String.format("Could not found the Processor : %1$s", className));
        }
        return s;
    }
    
    /**
     * Uses the same message text as getProcessorClass, getDownloadProcessorClass and
     * getBinaryUpWorkerClass, so the text alone does not tell which table lacked the name.
     */
    public static String getBinaryDownWorkerClass(String className) throws java.lang.Exception {
        String s = BINARYDOWNWORKERS.get(className);
        if (s == null) {
            throw new SQLException(String.format("Could not found the Processor : %1$s", className));
        }
        return s;
    }
    
    public static String getBinaryUpWorkerClass(String className) throws java.lang.Exception {
        String s = BINARYUPWORKERS.get(className);
        if (s == null) {
            throw new SQLException(String.format("Could not found the Processor : %1$s", className));
        }
        return s;
    }
    
    public static String getWorkflowProcessorClass(String className) throws java.lang.Exception{
        String s = WORKFLOWPROCESSORS.get(className);
        if (s == null) {
            throw new SQLException(String.format("Could not found the workflow Processor : %1$s", className));
        }
        return s;
    }
    
     public static String getSocketProcessorClass(String className) throws java.lang.Exception{
        String s = SOCKETPROCESSORS.get(className);
        if (s == null) {
            throw new SQLException(String.format("Could not found the socket Processor : %1$s", className));
        }
        return s;
    }

    @Override
    public void initCache() {
       
    }
    
    @Override
    public void freeCache(){
       
    }
    
}

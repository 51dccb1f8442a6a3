/*
 * Reads column domain definitions from column_domains into BaseDomainValue beans, filtered by
 * select id, load-on-startup flag, basic-data flag and application id. The constructor fixes four
 * parameters, takes the thread's connection and orders by select id. executeQuery and execute
 * unpack a ConditionDomainValue into those four values in placeholder order.
 * setStatementParameters binds them, generateBase maps each row, and the getters hand the SQL
 * text, field list, condition names and condition tree to the AbstractQuery base.
 */
package delicacy.system.query;

import delicacy.common.AbstractQuery;
import delicacy.common.BaseCollection;
import delicacy.common.GenericBase;
import delicacy.common.KeyValuePair;
import delicacy.connection.ThreadConnection;
import delicacy.system.bean.BaseDomainValue;
import delicacy.system.bean.ConditionDomainValue;

import java.sql.SQLException;

import org.apache.log4j.Logger;

public class QueryDomainValue extends AbstractQuery <BaseDomainValue, ConditionDomainValue>{
	 private static final Logger __logger = Logger.getLogger(QueryDomainValue.class);
    /**
     * The placeholder order select_id, load_on_startup, is_basic_data, application_id must match
     * fieldNames, setStatementParameters and the argument order in executeQuery and execute.
     */
    private static final String __SQLText = "select cd.select_id, cd.table_name, cd.key_column, cd.value_column, cd.condition_column, cd.additional_condition, cd.is_basic_data from column_domains cd where cd.select_id = ? and cd.load_on_startup = ? and cd.is_basic_data = ? and cd.application_id = ?";
    /**
     * The same query written with named parameters, returned by getOriginalSQLText.
     */
    private static final String __originalSQL = "select cd.select_id, cd.table_name, cd.key_column, cd.value_column, cd.condition_column, cd.additional_condition, cd.is_basic_data from column_domains cd  where cd.select_id = :select_id and cd.load_on_startup = :load_on_startup and cd.is_basic_data = :is_basic_data and cd.application_id = :application_id ";
	
    public QueryDomainValue() throws SQLException{
    	// Four matches the placeholders in __SQLText and the entries in fieldNames.
    	setParameterNumber(4);
    	setConnection(ThreadConnection.getConnection());
    	setOrderByFields("cd.select_id");
    }

    @Override
    public BaseCollection<BaseDomainValue> executeQuery(
			KeyValuePair[] replacements, ConditionDomainValue condition) throws SQLException {
    	// Arguments follow the fieldNames order, so setStatementParameters binds each value to its
    	// matching placeholder.
    	return executeQuery(replacements, condition.getSelectId(), condition.getLoadOnStartup(), condition.getIsBasicData(), condition.getApplicationId());
    }
    
    public BaseCollection<BaseDomainValue> execute(KeyValuePair[] replacements, ConditionDomainValue condition)
    throws SQLException {
        // Unlike executeQuery, this passes the condition object itself ahead of the same four
        // values.
        return execute(condition, replacements, condition.getSelectId(), condition.getLoadOnStartup(), condition.getIsBasicData(), condition.getApplicationId());
   
     }

    @Override
    public BaseDomainValue generateBase(
            Object[] __data) throws SQLException {
            BaseDomainValue __base = new BaseDomainValue();
            // count advances on every column even when the value is null, which keeps indexes
            // aligned with RESULTSETFIELDLIST. For example, a null table_name at index 1 is
            // skipped and key_column is still read from index 2. A null column leaves the bean
            // field unset.
            int count = 0;
            Object val;
            if((val= __data[count++]) != null)__base.setSelectId(GenericBase.__getString(val));
            if((val= __data[count++]) != null)__base.setTableName(GenericBase.__getString(val));
            if((val= __data[count++]) != null)__base.setKeyColumn(GenericBase.__getString(val));
            if((val= __data[count++]) != null)__base.setValueColumn(GenericBase.__getString(val));
            if((val= __data[count++]) != null)__base.setConditionColumn(GenericBase.__getString(val));
            if((val= __data[count++]) != null)__base.setAdditionalCondition(GenericBase.__getString(val));
            // is_basic_data is the only column converted to boolean; the other six are read as
            // strings.
            if((val= __data[count++]) != null)__base.setIsBasicData(GenericBase.__getBoolean(val));
         return __base;
        
    }

    @Override
    public int setStatementParameters(int count,
            Object... args) throws SQLException {
        // givenCount counts the non-null arguments so the separator line is logged once when any
        // condition was given.
        int givenCount = 0;
        for( int ii = 0; ii < args.length; ii++ )
        {
                if( args[ii] != null )
                {
                givenCount++;
                // Logs lines such as "select_id = [abc]". fieldNames is indexed by argument
                // position, so args must come in that order.
                __logger.info( String.format( "%1$s = [%2$s]", fieldNames[ii], args[ii] ) );
                }
        }
        if( givenCount > 0 )
        {
        	__logger.info( "=================================================" );
        }
        // Only non-null arguments are bound, each to the next index starting at count, and the
        // next free index is returned. With count 1 and all four given, indexes 1 to 4 are bound
        // and 5 is returned. If loadOnStartup is null, isBasicData is bound at 2 and 4 is
        // returned.
        if( args[0] != null ) __statement.setString(count++, GenericBase.__getString( args[0] ));
        if( args[1] != null ) __statement.setBoolean(count++, GenericBase.__getBoolean( args[1] ));
        if( args[2] != null ) __statement.setBoolean(count++, GenericBase.__getBoolean( args[2] ));
        // application_id is bound as an int, while the two flags are bound as booleans.
        if( args[3] != null ) __statement.setInt(count++, GenericBase.__getInt( args[3] ));
        return count;
         
    }

    @Override
    public String getSQLText() {
    	// Every call logs the SQL text at info level.
    	__logger.info(__SQLText);
        return __SQLText;
    }

    @Override
    public String getOriginalSQLText() {
    	return __originalSQL;
    }

    @Override
    public String[] getQueryStringArray(){
        return __queryConditions;
    }

    @Override
    public String getFieldList() {
        return RESULTSETFIELDLIST ;
    }

    @Override
    public String[] getConditionNames() {
        return fieldNames;
    }


    /**
     * A JSON tree of the where clause: the top-level and is split into nested and-pairs down to
     * the four equality leaves. Each leaf names its field, operator and bean variable name.
     */
    private static final String __queryConditions[]={"{\"fullCondition\": \"cd.select_id = @select_id and cd.load_on_startup = @load_on_startup and cd.is_basic_data = @is_basic_data and cd.application_id = @application_id\",\"startIndex\": 161,\"stopIndex\":305,\"isor\":false,\"hasVariable\":true,\"hasBracket\":false,\"isVariableFirst\":false,\"topLevel\":true,\"children\": [{\"fullCondition\": \"cd.select_id = @select_id and cd.load_on_startup = @load_on_startup and cd.is_basic_data = @is_basic_data\",\"startIndex\": 161,\"stopIndex\":265,\"isor\":false,\"hasVariable\":true,\"hasBracket\":false,\"isVariableFirst\":false,\"topLevel\":false,\"children\": [{\"fullCondition\": \"cd.select_id = @select_id and cd.load_on_startup = @load_on_startup\",\"startIndex\": 161,\"stopIndex\":227,\"isor\":false,\"hasVariable\":true,\"hasBracket\":false,\"isVariableFirst\":false,\"topLevel\":false,\"children\": [{\"fullCondition\": \"cd.select_id = @select_id\",\"fullFieldName\":\"cd.select_id\",\"operationName\":\"=\",\"variableName\":\"selectId\",\"startIndex\": 161,\"stopIndex\":185,\"isor\":false,\"hasVariable\":true,\"hasBracket\":false,\"isVariableFirst\":false,\"topLevel\":false,\"children\": []},{\"fullCondition\": \"cd.load_on_startup = @load_on_startup\",\"fullFieldName\":\"cd.load_on_startup\",\"operationName\":\"=\",\"variableName\":\"loadOnStartup\",\"startIndex\": 191,\"stopIndex\":227,\"isor\":false,\"hasVariable\":true,\"hasBracket\":false,\"isVariableFirst\":false,\"topLevel\":false,\"children\": []}]},{\"fullCondition\": \"cd.is_basic_data = @is_basic_data\",\"fullFieldName\":\"cd.is_basic_data\",\"operationName\":\"=\",\"variableName\":\"isBasicData\",\"startIndex\": 233,\"stopIndex\":265,\"isor\":false,\"hasVariable\":true,\"hasBracket\":false,\"isVariableFirst\":false,\"topLevel\":false,\"children\": []}]},{\"fullCondition\": \"cd.application_id = @application_id\",\"fullFieldName\":\"cd.application_id\",\"operationName\":\"=\",\"variableName\":\"applicationId\",\"startIndex\": 271,\"stopIndex\":305,\"isor\":false,\"hasVariable\":true,\"hasBracket\":false,\"isVariableFirst\":false,\"topLevel\":false,\"children\": []}]}"};
    /**
     * The column order matches the select list and the order in which generateBase reads values.
     */
    private static final String RESULTSETFIELDLIST = "select_id,table_name,key_column,value_column,condition_column,additional_condition,is_basic_data";
    private static final String fieldNames[] = {"select_id","load_on_startup","is_basic_data","application_id"};
}

/*
 * Holds one column_domains row as a bean of nullable wrapper fields, where null means the value is
 * not set. toJSONString writes only the set fields under camelCase keys, and setDataFromMap reads
 * the same keys back. A bean passed through both keeps exactly its set fields. The CS_ constants
 * give the matching snake_case database column names, so code that builds SQL and code that builds
 * JSON can each use the names they need.
 */
package delicacy.system.bean;

import delicacy.common.BaseFactory;
import delicacy.common.GenericBase;

import java.util.Map;

/**
 * Row bean of column_domains: where the values of one select list come from.
 */
public class BaseDomainValue extends GenericBase implements BaseFactory<BaseDomainValue> {

	/**
	 * Column names in snake_case. The JSON keys below are their camelCase forms: select_id pairs
	 * with selectId, and is_basic_data pairs with isBasicData.
	 */
	public static final String CS_SELECT_ID = "select_id";
	public static final String CS_TABLE_NAME = "table_name";
	public static final String CS_KEY_COLUMN = "key_column";
	public static final String CS_VALUE_COLUMN = "value_column";
	public static final String CS_CONDITION_COLUMN = "condition_column";
	public static final String CS_ADDITIONAL_CONDITION = "additional_condition";
	public static final String CS_IS_BASIC_DATA = "is_basic_data";
	public static final String CS_LOAD_ON_STARTUP = "load_on_startup";
	public static final String CS_APPLICATION_ID = "application_id";

	/**
	 * Wrapper types rather than primitives, so null can stand for "not set" in both toJSONString
	 * and setDataFromMap.
	 */
	protected String __select_id;
	protected String __table_name;
	protected String __key_column;
	protected String __value_column;
	protected String __condition_column;
	protected String __additional_condition;
	protected Boolean __is_basic_data;
	protected Boolean __load_on_startup;
	protected Integer __application_id;

	/**
	 * The static factory and the BaseFactory method make each return a new empty bean with every
	 * field null.
	 */
	public static BaseDomainValue newInstance() {
		return new BaseDomainValue();
	}

	public BaseDomainValue make() {
		return new BaseDomainValue();
	}

	public String getSelectId() {
		return __select_id;
	}

	public void setSelectId(String value) {
		__select_id = value;
	}

	public String getTableName() {
		return __table_name;
	}

	public void setTableName(String value) {
		__table_name = value;
	}

	public String getKeyColumn() {
		return __key_column;
	}

	public void setKeyColumn(String value) {
		__key_column = value;
	}

	public String getValueColumn() {
		return __value_column;
	}

	public void setValueColumn(String value) {
		__value_column = value;
	}

	public String getConditionColumn() {
		return __condition_column;
	}

	public void setConditionColumn(String value) {
		__condition_column = value;
	}

	public String getAdditionalCondition() {
		return __additional_condition;
	}

	public void setAdditionalCondition(String value) {
		__additional_condition = value;
	}

	public Boolean getIsBasicData() {
		return __is_basic_data;
	}

	public void setIsBasicData(Boolean value) {
		__is_basic_data = value;
	}

	public Boolean getLoadOnStartup() {
		return __load_on_startup;
	}

	public void setLoadOnStartup(Boolean value) {
		__load_on_startup = value;
	}

	public Integer getApplicationId() {
		return __application_id;
	}

	public void setApplicationId(Integer value) {
		__application_id = value;
	}

	/**
	 * Fields are appended in declaration order and null ones are skipped. count rises only when a
	 * field is appended, so it always equals the number of entries written before. Example: with
	 * only tableName and isBasicData set, __wrapString gets count 0 and __wrapBoolean gets count
	 * 1. An all-null bean returns an empty string.
	 */
	public String toJSONString() {
		StringBuilder sb = new StringBuilder();
		int count = 0;
		if (getSelectId() != null) {
			sb.append(__wrapString(count++, "selectId", getSelectId()));
		}
		if (getTableName() != null) {
			sb.append(__wrapString(count++, "tableName", getTableName()));
		}
		if (getKeyColumn() != null) {
			sb.append(__wrapString(count++, "keyColumn", getKeyColumn()));
		}
		if (getValueColumn() != null) {
			sb.append(__wrapString(count++, "valueColumn", getValueColumn()));
		}
		if (getConditionColumn() != null) {
			sb.append(__wrapString(count++, "conditionColumn", getConditionColumn()));
		}
		if (getAdditionalCondition() != null) {
			sb.append(__wrapString(count++, "additionalCondition", getAdditionalCondition()));
		}
		// The two flags go through __wrapBoolean, and the application id goes through
		// __wrapNumber.
		if (getIsBasicData() != null) {
			sb.append(__wrapBoolean(count++, "isBasicData", getIsBasicData()));
		}
		if (getLoadOnStartup() != null) {
			sb.append(__wrapBoolean(count++, "loadOnStartup", getLoadOnStartup()));
		}
		if (getApplicationId() != null) {
			sb.append(__wrapNumber(count++, "applicationId", getApplicationId()));
		}
		return sb.toString();
	}

	/**
	 * A key that is missing or maps to null leaves its field as it is, so a partial map updates
	 * only the fields it names. Each present value is converted to the field's type by
	 * __getString, __getBoolean or __getInt.
	 */
	public void setDataFromMap(Map<String, Object> values) {
		Object val;
		if ((val = values.get("selectId")) != null) {
			setSelectId(__getString(val));
		}
		if ((val = values.get("tableName")) != null) {
			setTableName(__getString(val));
		}
		if ((val = values.get("keyColumn")) != null) {
			setKeyColumn(__getString(val));
		}
		if ((val = values.get("valueColumn")) != null) {
			setValueColumn(__getString(val));
		}
		if ((val = values.get("conditionColumn")) != null) {
			setConditionColumn(__getString(val));
		}
		if ((val = values.get("additionalCondition")) != null) {
			setAdditionalCondition(__getString(val));
		}
		if ((val = values.get("isBasicData")) != null) {
			setIsBasicData(__getBoolean(val));
		}
		if ((val = values.get("loadOnStartup")) != null) {
			setLoadOnStartup(__getBoolean(val));
		}
		// applicationId is the only integer field, so it is the only one read with __getInt.
		if ((val = values.get("applicationId")) != null) {
			setApplicationId(__getInt(val));
		}
	}
}

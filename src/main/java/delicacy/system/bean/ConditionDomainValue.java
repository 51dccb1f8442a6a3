/*
 * Holds the four filter values a domain-value query can use: select id, load-on-startup flag,
 * basic-data flag and application id. Each is a nullable wrapper, and an unset one adds no filter.
 * toJSONString writes the set values under camelCase keys, and setDataFromMap reads the same keys
 * back, so an empty map leaves all four null.
 */
package delicacy.system.bean;

import delicacy.common.BaseFactory;
import delicacy.common.GenericCondition;

import java.util.Map;

/**
 * Condition of QueryDomainValue; a null member drops its condition.
 */
public class ConditionDomainValue extends GenericCondition implements BaseFactory<ConditionDomainValue> {

	/**
	 * Snake-case column names for the four filter values. The JSON keys used below are their
	 * camelCase forms.
	 */
	public static final String CS_SELECT_ID = "select_id";
	public static final String CS_LOAD_ON_STARTUP = "load_on_startup";
	public static final String CS_IS_BASIC_DATA = "is_basic_data";
	public static final String CS_APPLICATION_ID = "application_id";

	protected String __select_id;
	protected Boolean __load_on_startup;
	protected Boolean __is_basic_data;
	protected Integer __application_id;

	public static ConditionDomainValue newInstance() {
		return new ConditionDomainValue();
	}

	public ConditionDomainValue make() {
		return new ConditionDomainValue();
	}

	public String getSelectId() {
		return __select_id;
	}

	public void setSelectId(String value) {
		__select_id = value;
	}

	public Boolean getLoadOnStartup() {
		return __load_on_startup;
	}

	public void setLoadOnStartup(Boolean value) {
		__load_on_startup = value;
	}

	public Boolean getIsBasicData() {
		return __is_basic_data;
	}

	public void setIsBasicData(Boolean value) {
		__is_basic_data = value;
	}

	public Integer getApplicationId() {
		return __application_id;
	}

	public void setApplicationId(Integer value) {
		__application_id = value;
	}

	/**
	 * Set values are written in declaration order and null ones are skipped. Example: with only
	 * isBasicData and applicationId set, __wrapBoolean gets count 0 and __wrapNumber gets count 1.
	 */
	public String toJSONString() {
		StringBuilder sb = new StringBuilder();
		int count = 0;
		if (getSelectId() != null) {
			sb.append(__wrapString(count++, "selectId", getSelectId()));
		}
		if (getLoadOnStartup() != null) {
			sb.append(__wrapBoolean(count++, "loadOnStartup", getLoadOnStartup()));
		}
		if (getIsBasicData() != null) {
			sb.append(__wrapBoolean(count++, "isBasicData", getIsBasicData()));
		}
		if (getApplicationId() != null) {
			sb.append(__wrapNumber(count++, "applicationId", getApplicationId()));
		}
		return sb.toString();
	}

	/**
	 * A key that is missing or maps to null leaves its value as it is. The two flags are converted
	 * with __getBoolean and the id with __getInt.
	 */
	public void setDataFromMap(Map<String, Object> values) {
		Object val;
		if ((val = values.get("selectId")) != null) {
			setSelectId(__getString(val));
		}
		if ((val = values.get("loadOnStartup")) != null) {
			setLoadOnStartup(__getBoolean(val));
		}
		if ((val = values.get("isBasicData")) != null) {
			setIsBasicData(__getBoolean(val));
		}
		if ((val = values.get("applicationId")) != null) {
			setApplicationId(__getInt(val));
		}
	}
}

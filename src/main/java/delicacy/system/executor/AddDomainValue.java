package delicacy.system.executor;

import delicacy.common.BaseCollection;
import delicacy.common.CommonUtils;
import delicacy.common.GenericProcessor;
import delicacy.system.bean.BaseDomainValue;

import java.util.ArrayList;
import java.util.List;

/**
 * Processor AddDomainValue: adds one domain value to column_domains.
 */
public class AddDomainValue implements GenericProcessor {

	/**
	 * The JSON is one BaseDomainValue; only its set members are inserted, so the others keep the
	 * column defaults. The answer is the BaseCollection JSON holding that bean.
	 */
	@Override
	public String execute(String json, Object request) throws Exception {
		BaseDomainValue b = new BaseDomainValue();
		b.setDataFromJSON(json);
		// names and values must stay in the same order, because index i pairs a column name with
		// its getter.
		String[] names = {BaseDomainValue.CS_SELECT_ID, BaseDomainValue.CS_TABLE_NAME, BaseDomainValue.CS_KEY_COLUMN,
				BaseDomainValue.CS_VALUE_COLUMN, BaseDomainValue.CS_CONDITION_COLUMN, BaseDomainValue.CS_ADDITIONAL_CONDITION,
				BaseDomainValue.CS_IS_BASIC_DATA, BaseDomainValue.CS_LOAD_ON_STARTUP, BaseDomainValue.CS_APPLICATION_ID};
		Object[] values = {b.getSelectId(), b.getTableName(), b.getKeyColumn(), b.getValueColumn(), b.getConditionColumn(),
				b.getAdditionalCondition(), b.getIsBasicData(), b.getLoadOnStartup(), b.getApplicationId()};
		StringBuilder columns = new StringBuilder();
		StringBuilder marks = new StringBuilder();
		// Columns and placeholders grow together, so placeholder n always belongs to the nth
		// non-null value. If every member is null, both lists stay empty.
		for (int i = 0; i < values.length; i++) {
			if (values[i] != null) {
				// marks is still empty until the first column is added, so its length decides
				// whether a separator is needed.
				columns.append(marks.length() > 0 ? ", " : "").append(names[i]);
				marks.append(marks.length() > 0 ? ", ?" : "?");
			}
		}
		// CommonUtils.executeUpdate binds only the non-null values, one per placeholder above.
		CommonUtils.executeUpdate("insert into column_domains (" + columns + ") values (" + marks + ")", values);
		// The answer holds the bean as parsed, not the row as stored, so column defaults do not
		// appear in it.
		List<BaseDomainValue> list = new ArrayList<BaseDomainValue>();
		list.add(b);
		BaseCollection<BaseDomainValue> bc = new BaseCollection<BaseDomainValue>();
		bc.setCollections(list);
		return bc.toJSON();
	}
}

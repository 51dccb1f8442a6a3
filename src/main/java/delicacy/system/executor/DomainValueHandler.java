package delicacy.system.executor;

import delicacy.common.BaseCollection;
import delicacy.common.GenericQuery;
import delicacy.common.KeyValuePair;
import delicacy.system.bean.BaseDomainValue;
import delicacy.system.bean.ConditionDomainValue;
import delicacy.system.query.QueryDomainValue;

/**
 * Query DomainValue: the domain values of column_domains that match the condition.
 */
public class DomainValueHandler implements GenericQuery {

	/**
	 * The JSON is a ConditionDomainValue; a member it leaves out drops its condition.
	 */
	@Override
	public String find(String json) throws Exception {
		ConditionDomainValue c = new ConditionDomainValue();
		c.setDataFromJSON(json);
		// No replacements are passed; only the condition shapes the query.
		return executeDomainValue(c, null).toJSON();
	}

	/**
	 * A new QueryDomainValue is made on every call, so callers never share one query object.
	 */
	public static BaseCollection<BaseDomainValue> executeDomainValue(ConditionDomainValue condition, KeyValuePair[] replacements) throws Exception {
		QueryDomainValue query = new QueryDomainValue();
		return query.executeQuery(replacements, condition);
	}
}

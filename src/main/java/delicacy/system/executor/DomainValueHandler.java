package delicacy.system.executor;

import delicacy.common.BaseCollection;
import delicacy.common.GenericQuery;
import delicacy.common.KeyValuePair;
import delicacy.system.bean.BaseDomainValue;
import delicacy.system.bean.ConditionDomainValue;

/**
 * Query DomainValue: the domain values of column_domains that match the condition.
 */
public class DomainValueHandler implements GenericQuery {
	private static final String TODO = "issue 5: DomainValueHandler";

	@Override
	public String find(String json) throws Exception {
		throw new UnsupportedOperationException(TODO);
	}

	public static BaseCollection<BaseDomainValue> executeDomainValue(ConditionDomainValue condition, KeyValuePair[] replacements) throws Exception {
		throw new UnsupportedOperationException(TODO);
	}
}

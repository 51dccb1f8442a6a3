package delicacy.system.executor;

import delicacy.common.GenericProcessor;

/**
 * Processor AddDomainValue: adds one domain value to column_domains.
 */
public class AddDomainValue implements GenericProcessor {
	private static final String TODO = "issue 5: AddDomainValue";

	@Override
	public String execute(String json, Object request) throws Exception {
		throw new UnsupportedOperationException(TODO);
	}
}

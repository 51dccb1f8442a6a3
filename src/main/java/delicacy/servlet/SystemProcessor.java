package delicacy.servlet;

/**
 * this is a demo class , which use for handling the tables in java-method.
 * 
 *
 */
public class SystemProcessor  extends AbstractProcessores {

	/**
	 * Handler classes are registered by name as strings, so renaming a handler class is not caught
	 * at compile time.
	 */
	@Override
	public void initTables() 
	{
		QUERIES.put("DomainValue","delicacy.system.executor.DomainValueHandler");
		QUERIES.put("QueryNeedToContinuedTask","delicacy.system.executor.QueryNeedToContinuedTask");
	}

}

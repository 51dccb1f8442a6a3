/*
 * Holds a business id and subject as a mutable pair, set by the constructor or the setters. The
 * workflow processor methods return it as their summary.
 */
package delicacy.common;

/**
 * 业务摘要
 */
public class BusinessAbstract 
{
	public BusinessAbstract(int id,String subject)
	{
		__businessId = id;
		__businessSubject = subject;
	}
	
	public int getBusinessId() {
		return __businessId;
	}
	public void setBusinessId(int __businessId) {
		this.__businessId = __businessId;
	}
	public String getBusinessSubject() {
		return __businessSubject;
	}
	public void setBusinessSubject(String __businessSubject) {
		this.__businessSubject = __businessSubject;
	}

	private int __businessId;
	private String __businessSubject;
}

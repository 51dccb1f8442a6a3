/*
 * Builds a per-request snapshot of operator and session values by reading the request's cookies
 * once in the constructor, after which callers read the getters. Numeric cookies go through
 * BaseHelpUtils.getIntValue and the two text cookies are URL-decoded. The setters let callers
 * overwrite any value afterwards.
 */
package delicacy.servlet;

import delicacy.common.BaseHelpUtils;

import java.net.URLDecoder;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

/**
 * this is a java bean,use for encapsulate the cookie in user.
 * 
 *
 */
public final class HttpCookie
{
	
	/**
	 * Each constant is the exact cookie name compared, after trimming, in the constructor;
	 * matching is case-sensitive, so "loginId" and "LOGINID" are different names.
	 */
	public static final String JSESSION_NAME = "JSESSIONID";
	public static final String OPRERATORDEPARTMENTID = "OPRERATORDEPARTMENTID";
	public static final String OPRERATORID = "OPRERATORID";
	public static final String OPRERATORNO = "OPRERATORNNO";
	public static final String OPRERATORNAME = "OPRERATORNAME";
	public static final String OPRERATORPLATEID = "OPRERATORPLATEID";
	public static final String OPRERATORROLETYPEID = "OPRERATORROLETYPEID";
	public static final String APPLICATIONID = "APPLICATIONID";
	public static final String LOGINID = "loginId";
	public static final String SIGNNAME = "signName";
	public static final String USERTYPE = "userType";
	
	/**
	 * Int fields start at 0 and String fields at null, which is what a caller sees when the
	 * request or the matching cookie is absent.
	 */
	private int departmentId = 0; 
	private int operatorId = 0; 
	private String operatorName;
	private String operatorNo;
	private int plateId = 0;
	private int roleTypeId = 0;
	private String sessionId;
	private int loginId = 0;
	private String signName;
	private int userType = 0;
	private int applicationId = 0;
	
	public HttpCookie(HttpServletRequest req)
	{
		// A null request, or a request without cookies, leaves every field at its default.
		if(req == null)
			return;
		
		
		Cookie[] cns = req.getCookies();
		if(cns == null)
			return;
		
		// Cookies are applied in array order, so if two cookies share a name the later one's value
		// is kept.
		for(Cookie c : cns)
		{
			// Whitespace around the cookie name is removed before matching, so a cookie named "
			// loginId" still sets loginId.
			switch(c.getName().trim())
			{
			case JSESSION_NAME:
				setSessionId(c.getValue());
				break;
			case OPRERATORDEPARTMENTID:
				// Turning the raw string into an int is left entirely to
				// BaseHelpUtils.getIntValue; this class adds no checks of its own.
				setDepartmentId(BaseHelpUtils.getIntValue(c.getValue()));
				break;
			case OPRERATORID:
				setOperatorId(BaseHelpUtils.getIntValue(c.getValue()));
				break;
			case OPRERATORNO:
				setOperatorNo(c.getValue());
				break;
			case OPRERATORNAME:
				// The one-argument URLDecoder.decode uses the platform default charset and turns
				// '+' into a space, so "A%20B+C" becomes "A B C".
				setOperatorName(URLDecoder.decode(c.getValue()));
				break;
			case OPRERATORPLATEID:
				setPlateId(BaseHelpUtils.getIntValue( c.getValue()));
				break;
			case OPRERATORROLETYPEID:
				setRoleTypeId(BaseHelpUtils.getIntValue( c.getValue()));
				break;
			case APPLICATIONID:
				setApplicationId(BaseHelpUtils.getIntValue(c.getValue()));
				break;
			case LOGINID:
				setLoginId(BaseHelpUtils.getIntValue(c.getValue()));
				break;
			case USERTYPE:
				setUserType(BaseHelpUtils.getIntValue(c.getValue()));
				break;
			case SIGNNAME:
				setSignName(URLDecoder.decode(c.getValue()));
				break;
			default:
				break;			
			}
		}
		
		
	}
	public int getDepartmentId() {
		return departmentId;
	}


	public void setDepartmentId(int departmentId) {
		this.departmentId = departmentId;
	}


	public int getOperatorId() {
		return operatorId;
	}


	public void setOperatorId(int operatorId) {
		this.operatorId = operatorId;
	}


	public String getOperatorName() {
		return operatorName;
	}


	public void setOperatorName(String operatorName) {
		this.operatorName = operatorName;
	}


	public int getPlateId() {
		return plateId;
	}


	public void setPlateId(int plateId) {
		this.plateId = plateId;
	}


	public int getRoleTypeId() {
		return roleTypeId;
	}


	public void setRoleTypeId(int roleTypeId) {
		this.roleTypeId = roleTypeId;
	}


	public String getSessionId() {
		return sessionId;
	}


	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}


	public String getOperatorNo() {
		return operatorNo;
	}


	public void setOperatorNo(String operatorNo) {
		this.operatorNo = operatorNo;
	}


	public int getLoginId() {
		return loginId;
	}


	public void setLoginId(int loginId) {
		this.loginId = loginId;
	}
	
	public String getSignName() {
		return signName;
	}


	public void setSignName(String signName) {
		this.signName = signName;
	}
	public int getUserType() {
		return userType;
	}
	public void setUserType(int userType) {
		this.userType = userType;
	}
	public int getApplicationId() {
		return applicationId;
	}
	public void setApplicationId(int applicationId) {
		this.applicationId = applicationId;
	}
	
}

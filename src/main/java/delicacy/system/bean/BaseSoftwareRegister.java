/*
 * Holds one software registration record as nine nullable fields and converts it to and from other
 * forms: a comma-separated line, a JSON fragment built with the inherited wrap helpers, and a map
 * of camelCase keys read with the inherited conversion helpers. The CS_ constants give the column
 * names, and ALL_CAPTIONS gives one caption per column in the same order. Equality and hashing
 * cover all nine fields, while ordering uses only the register id.
 */
package delicacy.system.bean;

import delicacy.common.BaseFactory;
import delicacy.common.GenericBase;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.Objects;

public class BaseSoftwareRegister extends GenericBase implements BaseFactory<BaseSoftwareRegister>, Comparable<BaseSoftwareRegister> {

	public static final String CS_SOFTWARE_REGISTER_ID  	= "software_register_id";
	public static final String CS_SOFTWARE_TYPE 	    	= "software_type";
	public static final String CS_REGISTER_TIME 			= "register_time";
	public static final String CS_MAC_ADDRESS   			= "mac_address";
	public static final String CS_IP_ADDRESS    			= "ip_address";
	public static final String CS_PUBLIC_ADDRESS 			= "public_address";
	public static final String CS_LICENSE_CODE  			= "license_code";
	public static final String CS_PROCESS_RESULT 			= "process_result";
	public static final String CS_STATUS        			= "status";
	/**
	 * Nine captions separated by ASCII commas, in the same order as the CS_ constants. The second
	 * caption contains a full-width comma, so splitting on the ASCII comma still yields nine
	 * entries. The captions also list the coded values for software type, process result and
	 * status.
	 */
	public static final String ALL_CAPTIONS = "自增编码," +
			"软件类型 0 - delicacy, 1 - 代码生成器， 2 - 流程引擎," +
			"软件注册时间," +
			"运行设备的MAC地址," +
			"设备本身的IP地址," +
			"公网的IP地址," +
			"软件的授权码," +
			"处理结果 0 - 还没处理 1 - 是个经过授权的设备 2 - 试用的设备 3 - 老客户的设备 4 - 没有授权的设备 5 - 已经进入黑名单的机器," +
			"状态 0 - 新建 1 - 已经处理";
	
	
	/**
	 * Every field is boxed so that null can mean not set, and each output method below treats null
	 * specially.
	 */
	protected Integer __software_register_id;
	protected Integer __software_type;
	protected Date __register_time;
	protected String __mac_address;
	protected String __ip_address;
	protected String __public_address;
	protected String __license_code;
	protected Integer __process_result;
	protected Integer __status;
        public static BaseSoftwareRegister newInstance () { 
          return new BaseSoftwareRegister(); 
        } 

        /**
         * Instance-side factory required by BaseFactory; like newInstance, it returns an empty
         * bean with all fields null.
         */
        public BaseSoftwareRegister make () {
          BaseSoftwareRegister b = new BaseSoftwareRegister();
          return b;
        }
	public Integer getSoftwareRegisterId () {
		return __software_register_id;
	}
	public void setSoftwareRegisterId (Integer value) {
		__software_register_id = value;
	}
	public Integer getSoftwareType () {
		return __software_type;
	}
	public void setSoftwareType (Integer value) {
		__software_type = value;
	}
	public Date getRegisterTime () {
		return __register_time;
	}
	public void setRegisterTime (Date value) {
		__register_time = value;
	}
	public String getMacAddress () {
		return __mac_address;
	}
	public void setMacAddress (String value) {
		__mac_address = value;
	}
	public String getIpAddress () {
		return __ip_address;
	}
	public void setIpAddress (String value) {
		__ip_address = value;
	}
	public String getPublicAddress () {
		return __public_address;
	}
	public void setPublicAddress (String value) {
		__public_address = value;
	}
	public String getLicenseCode () {
		return __license_code;
	}
	public void setLicenseCode (String value) {
		__license_code = value;
	}
	public Integer getProcessResult () {
		return __process_result;
	}
	public void setProcessResult (Integer value) {
		__process_result = value;
	}
	public Integer getStatus () {
		return __status;
	}
	public void setStatus (Integer value) {
		__status = value;
	}
	
	/**
	 * Copies all nine fields of this bean into the given target, including nulls. The Date reaches
	 * the target's setter by reference, so both beans then share one Date object.
	 */
	public void cloneCopy (BaseSoftwareRegister __bean) {
		__bean.setSoftwareRegisterId (getSoftwareRegisterId());
		__bean.setSoftwareType (getSoftwareType());
		__bean.setRegisterTime (getRegisterTime());
		__bean.setMacAddress (getMacAddress());
		__bean.setIpAddress (getIpAddress());
		__bean.setPublicAddress (getPublicAddress());
		__bean.setLicenseCode (getLicenseCode());
		__bean.setProcessResult (getProcessResult());
		__bean.setStatus (getStatus());

	}
	public String toCSVString () {
		// A new formatter is made on each call because SimpleDateFormat is not thread-safe and
		// must not be shared between threads. It formats in the default time zone.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		StringBuilder sb = new StringBuilder();
		// Null fields become empty text, so the line always has nine positions and eight commas.
		// For example, a bean with only id 5 and status 1 set gives 5,,,,,,,,1.
		sb.append (getSoftwareRegisterId() == null ? "" : getSoftwareRegisterId());
		sb.append (",");
		sb.append (getSoftwareType() == null ? "" : getSoftwareType());
		sb.append (",");
		sb.append (getRegisterTime() == null ? "" : sdf.format(getRegisterTime()));
		sb.append (",");
		sb.append (getMacAddress() == null ? "" : getMacAddress());
		sb.append (",");
		sb.append (getIpAddress() == null ? "" : getIpAddress());
		sb.append (",");
		sb.append (getPublicAddress() == null ? "" : getPublicAddress());
		sb.append (",");
		sb.append (getLicenseCode() == null ? "" : getLicenseCode());
		sb.append (",");
		sb.append (getProcessResult() == null ? "" : getProcessResult());
		sb.append (",");
		sb.append (getStatus() == null ? "" : getStatus());

		return sb.toString();
	}

	/**
	 * Orders by register id alone, unlike equals, which checks all nine fields. When this bean's
	 * id is null, the result is -1 whatever the other bean holds.
	 */
	public int compareTo(BaseSoftwareRegister o) {
		return __software_register_id == null ? -1 : 
			__software_register_id.compareTo(o.getSoftwareRegisterId());
	}
	
	@Override
	public int hashCode() {
		// Starts at 7, then for each field multiplies by 97 and adds that field's hash, with null
		// counting as 0; int arithmetic wraps on overflow. It uses the same nine fields as equals,
		// so equal beans get equal hashes.
		int hash = 7;
		hash = 97 * hash + Objects.hashCode(this.__software_register_id);
		hash = 97 * hash + Objects.hashCode(this.__software_type);
		hash = 97 * hash + Objects.hashCode(this.__register_time);
		hash = 97 * hash + Objects.hashCode(this.__mac_address);
		hash = 97 * hash + Objects.hashCode(this.__ip_address);
		hash = 97 * hash + Objects.hashCode(this.__public_address);
		hash = 97 * hash + Objects.hashCode(this.__license_code);
		hash = 97 * hash + Objects.hashCode(this.__process_result);
		hash = 97 * hash + Objects.hashCode(this.__status);
		return hash;
	}
	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		// Requires an exact class match, so a subclass instance never equals a
		// BaseSoftwareRegister even when all fields are identical.
		if (getClass() != obj.getClass()) {
			return false;
		}
		final BaseSoftwareRegister  o = (BaseSoftwareRegister ) obj;
		if (!Objects .equals (__software_register_id, o.getSoftwareRegisterId())) {
			return false;
		}
		if (!Objects .equals (__software_type, o.getSoftwareType())) {
			return false;
		}
		if (!Objects .equals (__register_time, o.getRegisterTime())) {
			return false;
		}
		if (!Objects .equals (__mac_address, o.getMacAddress())) {
			return false;
		}
		if (!Objects .equals (__ip_address, o.getIpAddress())) {
			return false;
		}
		if (!Objects .equals (__public_address, o.getPublicAddress())) {
			return false;
		}
		if (!Objects .equals (__license_code, o.getLicenseCode())) {
			return false;
		}
		if (!Objects .equals (__process_result, o.getProcessResult())) {
			return false;
		}
		if (!Objects .equals (__status, o.getStatus())) {
			return false;
		}

		return true;
	}
	public String toJSONString() {
		StringBuilder sb = new StringBuilder();
		// count is incremented only when a field is emitted, so each wrap helper receives the
		// position of its entry among the non-null fields. Null fields are left out entirely, and
		// an all-null bean gives an empty string.
		int count = 0;
		if (getSoftwareRegisterId() != null) {
			// Keys are camelCase property names rather than the CS_ column names, and they match
			// the keys that setDataFromMap reads.
			sb.append (__wrapNumber(count++, "softwareRegisterId", getSoftwareRegisterId()));
		}
		if (getSoftwareType() != null) {
			sb.append (__wrapNumber(count++, "softwareType", getSoftwareType()));
		}
		if (getRegisterTime() != null) {
			sb.append (__wrapDate(count++, "registerTime", getRegisterTime()));
		}
		if (getMacAddress() != null) {
			sb.append (__wrapString(count++, "macAddress", getMacAddress()));
		}
		if (getIpAddress() != null) {
			sb.append (__wrapString(count++, "ipAddress", getIpAddress()));
		}
		if (getPublicAddress() != null) {
			sb.append (__wrapString(count++, "publicAddress", getPublicAddress()));
		}
		if (getLicenseCode() != null) {
			sb.append (__wrapString(count++, "licenseCode", getLicenseCode()));
		}
		if (getProcessResult() != null) {
			sb.append (__wrapNumber(count++, "processResult", getProcessResult()));
		}
		if (getStatus() != null) {
			sb.append (__wrapNumber(count++, "status", getStatus()));
		}

		return sb.toString();
	}
	public void setDataFromMap(Map<String, Object> values) {
		Object val;
		// A missing key or a null value leaves the current field unchanged, so a partial map
		// updates only the fields it names. Converting each value is left to the inherited __get
		// helpers.
		if ((val = values.get("softwareRegisterId")) != null) {
			setSoftwareRegisterId (__getInt(val));
		}
		if ((val = values.get("softwareType")) != null) {
			setSoftwareType (__getInt(val));
		}
		if ((val = values.get("registerTime")) != null) {
			setRegisterTime (__getDate(val));
		}
		if ((val = values.get("macAddress")) != null) {
			setMacAddress (__getString(val));
		}
		if ((val = values.get("ipAddress")) != null) {
			setIpAddress (__getString(val));
		}
		if ((val = values.get("publicAddress")) != null) {
			setPublicAddress (__getString(val));
		}
		if ((val = values.get("licenseCode")) != null) {
			setLicenseCode (__getString(val));
		}
		if ((val = values.get("processResult")) != null) {
			setProcessResult (__getInt(val));
		}
		if ((val = values.get("status")) != null) {
			setStatus (__getInt(val));
		}

	}

	
}

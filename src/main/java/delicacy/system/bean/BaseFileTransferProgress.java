/*
 * Holds one file_transfer_progress row: keys, file names, sizes and percent, direction, status,
 * start and end times, and details of the requesting user, company, workplace, project and
 * machine. Each field is a nullable wrapper, and null means not set. toJSONString writes the set
 * fields under camelCase keys, and setDataFromMap reads those keys back with one conversion per
 * type. The CS_ constants name the matching snake_case columns. The FileTransferProgress table
 * class copies between this bean and its 21 column slots in this same field order.
 */
package delicacy.system.bean;

import delicacy.common.BaseFactory;
import delicacy.common.GenericBase;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Map;

/**
 * Row bean of file_transfer_progress: the progress of one file upload or download.
 */
public class BaseFileTransferProgress extends GenericBase implements BaseFactory<BaseFileTransferProgress> {

	/**
	 * One constant per column, 21 in all, listed in the same order as the fields below and as the
	 * table class's column indexes 0 to 20.
	 */
	public static final String CS_FILE_TRANSFER_PROGRESS_ID = "file_transfer_progress_id";
	public static final String CS_FILE_TRANSFER_KEY = "file_transfer_key";
	public static final String CS_FILE_KEY = "file_key";
	public static final String CS_FULL_FILE_NAME = "full_file_name";
	public static final String CS_TEMP_FILE_NAME = "temp_file_name";
	public static final String CS_FILE_SIZE = "file_size";
	public static final String CS_TRANSFERED_SIZE = "transfered_size";
	public static final String CS_TRANSFER_PERCENT = "transfer_percent";
	public static final String CS_IS_UPLOAD = "is_upload";
	public static final String CS_STATUS = "status";
	public static final String CS_START_TRANSFER_TIME = "start_transfer_time";
	public static final String CS_END_TRANSFER_TIME = "end_transfer_time";
	public static final String CS_REQUEST_USER_ID = "request_user_id";
	public static final String CS_REQUEST_COMPANY_ID = "request_company_id";
	public static final String CS_REQUEST_WORKPLACE_ID = "request_workplace_id";
	public static final String CS_PROJECT_ID = "project_id";
	public static final String CS_REQUEST_MAC_ADDRESS = "request_mac_address";
	public static final String CS_REQUEST_IP_ADDRESS = "request_ip_address";
	public static final String CS_REQUEST_PUBLIC_ADDRESS = "request_public_address";
	public static final String CS_REQUEST_MACHINE_NAME = "request_machine_name";
	public static final String CS_REQUEST_PROCESSOR_NAME = "request_processor_name";

	/**
	 * The row's serial key. The table class marks this column as serial and leaves it out of
	 * inserts.
	 */
	protected Integer __file_transfer_progress_id;
	protected String __file_transfer_key;
	protected String __file_key;
	protected String __full_file_name;
	protected String __temp_file_name;
	/**
	 * Both sizes are Long, so byte counts beyond the int range still fit.
	 */
	protected Long __file_size;
	protected Long __transfered_size;
	/**
	 * BigDecimal keeps the percent exact. setDataFromMap builds it from the value's text form
	 * rather than through a numeric helper.
	 */
	protected BigDecimal __transfer_percent;
	protected Boolean __is_upload;
	protected Integer __status;
	/**
	 * Held as Date here. The table class converts both times to Timestamp when it stores them in
	 * its column slots.
	 */
	protected Date __start_transfer_time;
	protected Date __end_transfer_time;
	/**
	 * The four id fields are Integer, written with __wrapNumber and read back with __getInt.
	 */
	protected Integer __request_user_id;
	protected Integer __request_company_id;
	protected Integer __request_workplace_id;
	protected Integer __project_id;
	/**
	 * The request's address and machine fields are plain strings, stored and written as given.
	 */
	protected String __request_mac_address;
	protected String __request_ip_address;
	protected String __request_public_address;
	protected String __request_machine_name;
	protected String __request_processor_name;

	/**
	 * The static factory and the BaseFactory method make each return a new bean with all 21 fields
	 * null.
	 */
	public static BaseFileTransferProgress newInstance() {
		return new BaseFileTransferProgress();
	}

	public BaseFileTransferProgress make() {
		return new BaseFileTransferProgress();
	}

	public Integer getFileTransferProgressId() {
		return __file_transfer_progress_id;
	}

	public void setFileTransferProgressId(Integer value) {
		__file_transfer_progress_id = value;
	}

	public String getFileTransferKey() {
		return __file_transfer_key;
	}

	public void setFileTransferKey(String value) {
		__file_transfer_key = value;
	}

	public String getFileKey() {
		return __file_key;
	}

	public void setFileKey(String value) {
		__file_key = value;
	}

	public String getFullFileName() {
		return __full_file_name;
	}

	public void setFullFileName(String value) {
		__full_file_name = value;
	}

	public String getTempFileName() {
		return __temp_file_name;
	}

	public void setTempFileName(String value) {
		__temp_file_name = value;
	}

	public Long getFileSize() {
		return __file_size;
	}

	public void setFileSize(Long value) {
		__file_size = value;
	}

	public Long getTransferedSize() {
		return __transfered_size;
	}

	public void setTransferedSize(Long value) {
		__transfered_size = value;
	}

	public BigDecimal getTransferPercent() {
		return __transfer_percent;
	}

	public void setTransferPercent(BigDecimal value) {
		__transfer_percent = value;
	}

	public Boolean getIsUpload() {
		return __is_upload;
	}

	public void setIsUpload(Boolean value) {
		__is_upload = value;
	}

	public Integer getStatus() {
		return __status;
	}

	public void setStatus(Integer value) {
		__status = value;
	}

	public Date getStartTransferTime() {
		return __start_transfer_time;
	}

	public void setStartTransferTime(Date value) {
		__start_transfer_time = value;
	}

	public Date getEndTransferTime() {
		return __end_transfer_time;
	}

	public void setEndTransferTime(Date value) {
		__end_transfer_time = value;
	}

	public Integer getRequestUserId() {
		return __request_user_id;
	}

	public void setRequestUserId(Integer value) {
		__request_user_id = value;
	}

	public Integer getRequestCompanyId() {
		return __request_company_id;
	}

	public void setRequestCompanyId(Integer value) {
		__request_company_id = value;
	}

	public Integer getRequestWorkplaceId() {
		return __request_workplace_id;
	}

	public void setRequestWorkplaceId(Integer value) {
		__request_workplace_id = value;
	}

	public Integer getProjectId() {
		return __project_id;
	}

	public void setProjectId(Integer value) {
		__project_id = value;
	}

	public String getRequestMacAddress() {
		return __request_mac_address;
	}

	public void setRequestMacAddress(String value) {
		__request_mac_address = value;
	}

	public String getRequestIpAddress() {
		return __request_ip_address;
	}

	public void setRequestIpAddress(String value) {
		__request_ip_address = value;
	}

	public String getRequestPublicAddress() {
		return __request_public_address;
	}

	public void setRequestPublicAddress(String value) {
		__request_public_address = value;
	}

	public String getRequestMachineName() {
		return __request_machine_name;
	}

	public void setRequestMachineName(String value) {
		__request_machine_name = value;
	}

	public String getRequestProcessorName() {
		return __request_processor_name;
	}

	public void setRequestProcessorName(String value) {
		__request_processor_name = value;
	}

	/**
	 * Fields are appended in declaration order, null ones are skipped, and count equals the number
	 * of entries written before the current one. Example: with only fileKey, fileSize and isUpload
	 * set, __wrapString gets count 0, __wrapNumber gets 1 and __wrapBoolean gets 2. An all-null
	 * bean gives an empty string.
	 */
	public String toJSONString() {
		StringBuilder sb = new StringBuilder();
		int count = 0;
		if (getFileTransferProgressId() != null) {
			sb.append(__wrapNumber(count++, "fileTransferProgressId", getFileTransferProgressId()));
		}
		if (getFileTransferKey() != null) {
			sb.append(__wrapString(count++, "fileTransferKey", getFileTransferKey()));
		}
		if (getFileKey() != null) {
			sb.append(__wrapString(count++, "fileKey", getFileKey()));
		}
		if (getFullFileName() != null) {
			sb.append(__wrapString(count++, "fullFileName", getFullFileName()));
		}
		if (getTempFileName() != null) {
			sb.append(__wrapString(count++, "tempFileName", getTempFileName()));
		}
		// The Long sizes and the BigDecimal percent go through the same __wrapNumber call as the
		// Integer fields.
		if (getFileSize() != null) {
			sb.append(__wrapNumber(count++, "fileSize", getFileSize()));
		}
		if (getTransferedSize() != null) {
			sb.append(__wrapNumber(count++, "transferedSize", getTransferedSize()));
		}
		if (getTransferPercent() != null) {
			sb.append(__wrapNumber(count++, "transferPercent", getTransferPercent()));
		}
		// isUpload is the only boolean field here.
		if (getIsUpload() != null) {
			sb.append(__wrapBoolean(count++, "isUpload", getIsUpload()));
		}
		if (getStatus() != null) {
			sb.append(__wrapNumber(count++, "status", getStatus()));
		}
		// The two times are the only fields written with __wrapDate.
		if (getStartTransferTime() != null) {
			sb.append(__wrapDate(count++, "startTransferTime", getStartTransferTime()));
		}
		if (getEndTransferTime() != null) {
			sb.append(__wrapDate(count++, "endTransferTime", getEndTransferTime()));
		}
		// The remaining ids and the request strings follow the same skip-if-null rule, in field
		// order, up to the last field.
		if (getRequestUserId() != null) {
			sb.append(__wrapNumber(count++, "requestUserId", getRequestUserId()));
		}
		if (getRequestCompanyId() != null) {
			sb.append(__wrapNumber(count++, "requestCompanyId", getRequestCompanyId()));
		}
		if (getRequestWorkplaceId() != null) {
			sb.append(__wrapNumber(count++, "requestWorkplaceId", getRequestWorkplaceId()));
		}
		if (getProjectId() != null) {
			sb.append(__wrapNumber(count++, "projectId", getProjectId()));
		}
		if (getRequestMacAddress() != null) {
			sb.append(__wrapString(count++, "requestMacAddress", getRequestMacAddress()));
		}
		if (getRequestIpAddress() != null) {
			sb.append(__wrapString(count++, "requestIpAddress", getRequestIpAddress()));
		}
		if (getRequestPublicAddress() != null) {
			sb.append(__wrapString(count++, "requestPublicAddress", getRequestPublicAddress()));
		}
		if (getRequestMachineName() != null) {
			sb.append(__wrapString(count++, "requestMachineName", getRequestMachineName()));
		}
		if (getRequestProcessorName() != null) {
			sb.append(__wrapString(count++, "requestProcessorName", getRequestProcessorName()));
		}
		return sb.toString();
	}

	/**
	 * A key that is missing or maps to null leaves its field unchanged. Example: a map with only
	 * transferedSize and transferPercent updates those two fields and no others.
	 */
	public void setDataFromMap(Map<String, Object> values) {
		Object val;
		if ((val = values.get("fileTransferProgressId")) != null) {
			setFileTransferProgressId(__getInt(val));
		}
		if ((val = values.get("fileTransferKey")) != null) {
			setFileTransferKey(__getString(val));
		}
		if ((val = values.get("fileKey")) != null) {
			setFileKey(__getString(val));
		}
		if ((val = values.get("fullFileName")) != null) {
			setFullFileName(__getString(val));
		}
		if ((val = values.get("tempFileName")) != null) {
			setTempFileName(__getString(val));
		}
		if ((val = values.get("fileSize")) != null) {
			// Both sizes are read with __getLong, to match their Long fields.
			setFileSize(__getLong(val));
		}
		if ((val = values.get("transferedSize")) != null) {
			setTransferedSize(__getLong(val));
		}
		if ((val = values.get("transferPercent")) != null) {
			// The percent is rebuilt from the value's text. Text that is not a decimal number
			// makes the BigDecimal constructor throw NumberFormatException, and the fields read
			// after this one are then left unset.
			setTransferPercent(new BigDecimal(__getString(val)));
		}
		if ((val = values.get("isUpload")) != null) {
			setIsUpload(__getBoolean(val));
		}
		if ((val = values.get("status")) != null) {
			setStatus(__getInt(val));
		}
		// The start and end times are the only values converted with __getDate.
		if ((val = values.get("startTransferTime")) != null) {
			setStartTransferTime(__getDate(val));
		}
		if ((val = values.get("endTransferTime")) != null) {
			setEndTransferTime(__getDate(val));
		}
		// The four ids are converted with __getInt, and the request strings after them with
		// __getString.
		if ((val = values.get("requestUserId")) != null) {
			setRequestUserId(__getInt(val));
		}
		if ((val = values.get("requestCompanyId")) != null) {
			setRequestCompanyId(__getInt(val));
		}
		if ((val = values.get("requestWorkplaceId")) != null) {
			setRequestWorkplaceId(__getInt(val));
		}
		if ((val = values.get("projectId")) != null) {
			setProjectId(__getInt(val));
		}
		if ((val = values.get("requestMacAddress")) != null) {
			setRequestMacAddress(__getString(val));
		}
		if ((val = values.get("requestIpAddress")) != null) {
			setRequestIpAddress(__getString(val));
		}
		if ((val = values.get("requestPublicAddress")) != null) {
			setRequestPublicAddress(__getString(val));
		}
		if ((val = values.get("requestMachineName")) != null) {
			setRequestMachineName(__getString(val));
		}
		if ((val = values.get("requestProcessorName")) != null) {
			setRequestProcessorName(__getString(val));
		}
	}
}

/*
 * Maps the file_transfer_progress table onto AbstractTable by column index. The constructor names
 * the 21 columns, makes column 0 both the key and the serial column, and sets the select and
 * insert flags. The typed accessors read and write one slot of __current_data each, and the
 * condition methods pass an operator and values to addCondition for that slot. The remaining
 * overrides copy between BaseFileTransferProgress and three holders: the current data, an Object[]
 * buffer and a ResultSet row. Dates are kept in slots as Timestamp. Every index here must match
 * the bean's field order and the table's columns.
 */
package delicacy.system.dao;

import delicacy.common.AbstractTable;
import delicacy.common.GenericBase;
import delicacy.system.bean.BaseFileTransferProgress;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;

/**
 * Table DAO of file_transfer_progress: one column per field of BaseFileTransferProgress, in the
 * table's order; the serial key file_transfer_progress_id is left out of inserts and comes back as
 * a generated key.
 */
public class FileTransferProgress extends AbstractTable<BaseFileTransferProgress> {

	public FileTransferProgress() throws SQLException {
		// initTables sizes the per-column arrays from __columnCount, so it runs before they are filled.
		__columnCount = 21;
		__tableName = "file_transfer_progress";
		initTables();
		// Each array index is the column index that every accessor, buffer slot and select flag
		// below refers to.
		__column_names[0] = "file_transfer_progress_id";
		__column_names[1] = "file_transfer_key";
		__column_names[2] = "file_key";
		__column_names[3] = "full_file_name";
		__column_names[4] = "temp_file_name";
		__column_names[5] = "file_size";
		__column_names[6] = "transfered_size";
		__column_names[7] = "transfer_percent";
		__column_names[8] = "is_upload";
		__column_names[9] = "status";
		__column_names[10] = "start_transfer_time";
		__column_names[11] = "end_transfer_time";
		__column_names[12] = "request_user_id";
		__column_names[13] = "request_company_id";
		__column_names[14] = "request_workplace_id";
		__column_names[15] = "project_id";
		__column_names[16] = "request_mac_address";
		__column_names[17] = "request_ip_address";
		__column_names[18] = "request_public_address";
		__column_names[19] = "request_machine_name";
		__column_names[20] = "request_processor_name";
		// Index 0 is the only key column and also the serial column, so both settings point at
		// file_transfer_progress_id.
		__key_columns = new int[] { 0 };
		__serial_column = 0;
		__serial_name = "file_transfer_progress_id";
		// Every column is flagged for select. The insert flag is false only at the serial index.
		// Example: i = 0 gives false and i = 1 to 20 give true, so 20 of the 21 columns are
		// flagged for insert.
		for (int i = 0; i < __columnCount; i++) {
			__select_flags[i] = true;
			__insert_flags[i] = i != __serial_column;
		}
	}

	/**
	 * Each group of three uses one fixed index. The setter stores the value through
	 * setCurrentData, the getter converts the slot with a GenericBase helper, and the condition
	 * method hands an operator and its values to addCondition for that column.
	 */
	public void setFileTransferProgressId(Integer value) { setCurrentData(0, value); }
	public Integer getFileTransferProgressId() { return GenericBase.__getInt(__current_data[0]); }
	public void setConditionFileTransferProgressId(String op, Object... values) { addCondition(0, op, values); }

	public void setFileTransferKey(String value) { setCurrentData(1, value); }
	public String getFileTransferKey() { return GenericBase.__getString(__current_data[1]); }
	public void setConditionFileTransferKey(String op, Object... values) { addCondition(1, op, values); }

	public void setFileKey(String value) { setCurrentData(2, value); }
	public String getFileKey() { return GenericBase.__getString(__current_data[2]); }
	public void setConditionFileKey(String op, Object... values) { addCondition(2, op, values); }

	public void setFullFileName(String value) { setCurrentData(3, value); }
	public String getFullFileName() { return GenericBase.__getString(__current_data[3]); }
	public void setConditionFullFileName(String op, Object... values) { addCondition(3, op, values); }

	public void setTempFileName(String value) { setCurrentData(4, value); }
	public String getTempFileName() { return GenericBase.__getString(__current_data[4]); }
	public void setConditionTempFileName(String op, Object... values) { addCondition(4, op, values); }

	public void setFileSize(Long value) { setCurrentData(5, value); }
	public Long getFileSize() { return GenericBase.__getLong(__current_data[5]); }
	public void setConditionFileSize(String op, Object... values) { addCondition(5, op, values); }

	public void setTransferedSize(Long value) { setCurrentData(6, value); }
	public Long getTransferedSize() { return GenericBase.__getLong(__current_data[6]); }
	public void setConditionTransferedSize(String op, Object... values) { addCondition(6, op, values); }

	public void setTransferPercent(BigDecimal value) { setCurrentData(7, value); }
	/**
	 * The percent is read with a plain cast and no helper, so slot 7 must hold a BigDecimal or
	 * null.
	 */
	public BigDecimal getTransferPercent() { return (BigDecimal) __current_data[7]; }
	public void setConditionTransferPercent(String op, Object... values) { addCondition(7, op, values); }

	public void setIsUpload(Boolean value) { setCurrentData(8, value); }
	public Boolean getIsUpload() { return GenericBase.__getBoolean(__current_data[8]); }
	public void setConditionIsUpload(String op, Object... values) { addCondition(8, op, values); }

	public void setStatus(Integer value) { setCurrentData(9, value); }
	public Integer getStatus() { return GenericBase.__getInt(__current_data[9]); }
	public void setConditionStatus(String op, Object... values) { addCondition(9, op, values); }

	/**
	 * Dates are stored as Timestamp through generateTimestampFromDate. The getter casts the slot
	 * back to Timestamp before generateDateFromTimestamp, so slots 10 and 11 must hold a Timestamp
	 * or null.
	 */
	public void setStartTransferTime(Date value) { setCurrentData(10, generateTimestampFromDate(value)); }
	public Date getStartTransferTime() { return generateDateFromTimestamp((Timestamp) __current_data[10]); }
	public void setConditionStartTransferTime(String op, Object... values) { addCondition(10, op, values); }

	public void setEndTransferTime(Date value) { setCurrentData(11, generateTimestampFromDate(value)); }
	public Date getEndTransferTime() { return generateDateFromTimestamp((Timestamp) __current_data[11]); }
	public void setConditionEndTransferTime(String op, Object... values) { addCondition(11, op, values); }

	public void setRequestUserId(Integer value) { setCurrentData(12, value); }
	public Integer getRequestUserId() { return GenericBase.__getInt(__current_data[12]); }
	public void setConditionRequestUserId(String op, Object... values) { addCondition(12, op, values); }

	public void setRequestCompanyId(Integer value) { setCurrentData(13, value); }
	public Integer getRequestCompanyId() { return GenericBase.__getInt(__current_data[13]); }
	public void setConditionRequestCompanyId(String op, Object... values) { addCondition(13, op, values); }

	public void setRequestWorkplaceId(Integer value) { setCurrentData(14, value); }
	public Integer getRequestWorkplaceId() { return GenericBase.__getInt(__current_data[14]); }
	public void setConditionRequestWorkplaceId(String op, Object... values) { addCondition(14, op, values); }

	public void setProjectId(Integer value) { setCurrentData(15, value); }
	public Integer getProjectId() { return GenericBase.__getInt(__current_data[15]); }
	public void setConditionProjectId(String op, Object... values) { addCondition(15, op, values); }

	public void setRequestMacAddress(String value) { setCurrentData(16, value); }
	public String getRequestMacAddress() { return GenericBase.__getString(__current_data[16]); }
	public void setConditionRequestMacAddress(String op, Object... values) { addCondition(16, op, values); }

	public void setRequestIpAddress(String value) { setCurrentData(17, value); }
	public String getRequestIpAddress() { return GenericBase.__getString(__current_data[17]); }
	public void setConditionRequestIpAddress(String op, Object... values) { addCondition(17, op, values); }

	public void setRequestPublicAddress(String value) { setCurrentData(18, value); }
	public String getRequestPublicAddress() { return GenericBase.__getString(__current_data[18]); }
	public void setConditionRequestPublicAddress(String op, Object... values) { addCondition(18, op, values); }

	public void setRequestMachineName(String value) { setCurrentData(19, value); }
	public String getRequestMachineName() { return GenericBase.__getString(__current_data[19]); }
	public void setConditionRequestMachineName(String op, Object... values) { addCondition(19, op, values); }

	public void setRequestProcessorName(String value) { setCurrentData(20, value); }
	public String getRequestProcessorName() { return GenericBase.__getString(__current_data[20]); }
	public void setConditionRequestProcessorName(String op, Object... values) { addCondition(20, op, values); }

	/**
	 * A new bean is filled from the current data, and the bean's fields stay null where the slots
	 * are null.
	 */
	@Override
	public BaseFileTransferProgress generateBase() {
		BaseFileTransferProgress base = new BaseFileTransferProgress();
		setDataToBase(base);
		return base;
	}

	/**
	 * Null fields of the bean are skipped, so a partly filled bean changes only the columns it has.
	 */
	@Override
	public void setDataFromBase(BaseFileTransferProgress base) {
		if (base.getFileTransferProgressId() != null) setFileTransferProgressId(base.getFileTransferProgressId());
		if (base.getFileTransferKey() != null) setFileTransferKey(base.getFileTransferKey());
		if (base.getFileKey() != null) setFileKey(base.getFileKey());
		if (base.getFullFileName() != null) setFullFileName(base.getFullFileName());
		if (base.getTempFileName() != null) setTempFileName(base.getTempFileName());
		if (base.getFileSize() != null) setFileSize(base.getFileSize());
		if (base.getTransferedSize() != null) setTransferedSize(base.getTransferedSize());
		if (base.getTransferPercent() != null) setTransferPercent(base.getTransferPercent());
		if (base.getIsUpload() != null) setIsUpload(base.getIsUpload());
		if (base.getStatus() != null) setStatus(base.getStatus());
		// The times pass through the typed setters, so they reach the slots as Timestamp. A null
		// in the bean can never clear a column through this method.
		if (base.getStartTransferTime() != null) setStartTransferTime(base.getStartTransferTime());
		if (base.getEndTransferTime() != null) setEndTransferTime(base.getEndTransferTime());
		if (base.getRequestUserId() != null) setRequestUserId(base.getRequestUserId());
		if (base.getRequestCompanyId() != null) setRequestCompanyId(base.getRequestCompanyId());
		if (base.getRequestWorkplaceId() != null) setRequestWorkplaceId(base.getRequestWorkplaceId());
		if (base.getProjectId() != null) setProjectId(base.getProjectId());
		if (base.getRequestMacAddress() != null) setRequestMacAddress(base.getRequestMacAddress());
		if (base.getRequestIpAddress() != null) setRequestIpAddress(base.getRequestIpAddress());
		if (base.getRequestPublicAddress() != null) setRequestPublicAddress(base.getRequestPublicAddress());
		if (base.getRequestMachineName() != null) setRequestMachineName(base.getRequestMachineName());
		if (base.getRequestProcessorName() != null) setRequestProcessorName(base.getRequestProcessorName());
	}

	/**
	 * Unlike setDataFromBase, every slot is written, nulls included, so the buffer mirrors the
	 * bean field for field. Only the two dates are converted, to Timestamp as in the setters.
	 */
	@Override
	public void setBaseToBuffer(BaseFileTransferProgress base, Object[] buffer) {
		buffer[0] = base.getFileTransferProgressId();
		buffer[1] = base.getFileTransferKey();
		buffer[2] = base.getFileKey();
		buffer[3] = base.getFullFileName();
		buffer[4] = base.getTempFileName();
		buffer[5] = base.getFileSize();
		buffer[6] = base.getTransferedSize();
		buffer[7] = base.getTransferPercent();
		buffer[8] = base.getIsUpload();
		buffer[9] = base.getStatus();
		buffer[10] = generateTimestampFromDate(base.getStartTransferTime());
		buffer[11] = generateTimestampFromDate(base.getEndTransferTime());
		buffer[12] = base.getRequestUserId();
		buffer[13] = base.getRequestCompanyId();
		buffer[14] = base.getRequestWorkplaceId();
		buffer[15] = base.getProjectId();
		buffer[16] = base.getRequestMacAddress();
		buffer[17] = base.getRequestIpAddress();
		buffer[18] = base.getRequestPublicAddress();
		buffer[19] = base.getRequestMachineName();
		buffer[20] = base.getRequestProcessorName();
	}

	@Override
	public void setDataToBase(BaseFileTransferProgress base) {
		// Reuses the buffer copy on __current_data, so null slots leave the bean's fields as they
		// are.
		setBufferToBase(base, __current_data);
	}

	/**
	 * Reads the selected columns, in the order of the select flags, and sets the non-null ones.
	 */
	@Override
	public void setQueryResultToBase(BaseFileTransferProgress base, ResultSet rs) throws SQLException {
		// count is the 1-based JDBC column position and rises only for selected slots. The loop
		// stops once count passes the row's column count, so later slots stay null. Example: with
		// the constructor's flags, result columns 1 to 21 fill slots 0 to 20.
		ResultSetMetaData rsmd = rs.getMetaData();
		// A local buffer rather than __current_data, so reading a row leaves the table's current
		// data unchanged.
		Object[] buffer = new Object[__columnCount];
		int count = 1;
		for (int i = 0; i < __columnCount && count <= rsmd.getColumnCount(); i++) {
			if (__select_flags[i]) {
				__setCurrentDataFromResultSet(rs, rsmd, buffer, i, count++);
			}
		}
		setBufferToBase(base, buffer);
	}

	@Override
	public BaseFileTransferProgress generateBaseFromResultSet(ResultSet rs) throws SQLException {
		// Builds a new bean for the current row of rs. The cursor must already be on a row.
		BaseFileTransferProgress base = new BaseFileTransferProgress();
		setQueryResultToBase(base, rs);
		return base;
	}

	/**
	 * Null values leave the bean's field as it is.
	 */
	private void setBufferToBase(BaseFileTransferProgress base, Object[] buffer) {
		// Each slot is converted to its field's type with a GenericBase helper.
		Object val;
		if ((val = buffer[0]) != null) base.setFileTransferProgressId(GenericBase.__getInt(val));
		if ((val = buffer[1]) != null) base.setFileTransferKey(GenericBase.__getString(val));
		if ((val = buffer[2]) != null) base.setFileKey(GenericBase.__getString(val));
		if ((val = buffer[3]) != null) base.setFullFileName(GenericBase.__getString(val));
		if ((val = buffer[4]) != null) base.setTempFileName(GenericBase.__getString(val));
		if ((val = buffer[5]) != null) base.setFileSize(GenericBase.__getLong(val));
		if ((val = buffer[6]) != null) base.setTransferedSize(GenericBase.__getLong(val));
		// Copied with a plain cast, matching the percent getter above.
		if ((val = buffer[7]) != null) base.setTransferPercent((BigDecimal) val);
		if ((val = buffer[8]) != null) base.setIsUpload(GenericBase.__getBoolean(val));
		if ((val = buffer[9]) != null) base.setStatus(GenericBase.__getInt(val));
		// The Timestamp in a date slot is turned back into a Date with __getDate.
		if ((val = buffer[10]) != null) base.setStartTransferTime(GenericBase.__getDate(val));
		if ((val = buffer[11]) != null) base.setEndTransferTime(GenericBase.__getDate(val));
		if ((val = buffer[12]) != null) base.setRequestUserId(GenericBase.__getInt(val));
		if ((val = buffer[13]) != null) base.setRequestCompanyId(GenericBase.__getInt(val));
		if ((val = buffer[14]) != null) base.setRequestWorkplaceId(GenericBase.__getInt(val));
		if ((val = buffer[15]) != null) base.setProjectId(GenericBase.__getInt(val));
		if ((val = buffer[16]) != null) base.setRequestMacAddress(GenericBase.__getString(val));
		if ((val = buffer[17]) != null) base.setRequestIpAddress(GenericBase.__getString(val));
		if ((val = buffer[18]) != null) base.setRequestPublicAddress(GenericBase.__getString(val));
		if ((val = buffer[19]) != null) base.setRequestMachineName(GenericBase.__getString(val));
		if ((val = buffer[20]) != null) base.setRequestProcessorName(GenericBase.__getString(val));
	}
}

package delicacy.system.dao;

import delicacy.common.AbstractTable;
import delicacy.system.bean.BaseFileTransferProgress;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

/**
 * Table DAO of file_transfer_progress.
 */
public class FileTransferProgress extends AbstractTable<BaseFileTransferProgress> {
	private static final String TODO = "issue 3: FileTransferProgress";

	public FileTransferProgress() throws SQLException {
		throw new UnsupportedOperationException(TODO);
	}

	public void setConditionFileTransferKey(String op, java.lang.Object... values) {
		throw new UnsupportedOperationException(TODO);
	}

	public void setConditionStatus(String op, java.lang.Object... values) {
		throw new UnsupportedOperationException(TODO);
	}

	public void setConditionIsUpload(String op, java.lang.Object... values) {
		throw new UnsupportedOperationException(TODO);
	}

	public void setConditionEndTransferTime(String op, java.lang.Object... values) {
		throw new UnsupportedOperationException(TODO);
	}

	public void setConditionRequestMacAddress(String op, java.lang.Object... values) {
		throw new UnsupportedOperationException(TODO);
	}

	public void setStartTransferTime(Date value) {
		throw new UnsupportedOperationException(TODO);
	}

	public void setStatus(Integer value) {
		throw new UnsupportedOperationException(TODO);
	}

	public Integer getFileTransferProgressId() {
		throw new UnsupportedOperationException(TODO);
	}

	public BaseFileTransferProgress generateBase() {
		throw new UnsupportedOperationException(TODO);
	}

	public void setDataFromBase(BaseFileTransferProgress base) {
		throw new UnsupportedOperationException(TODO);
	}

	public void setBaseToBuffer(BaseFileTransferProgress base, Object[] buffer) {
		throw new UnsupportedOperationException(TODO);
	}

	public void setDataToBase(BaseFileTransferProgress base) {
		throw new UnsupportedOperationException(TODO);
	}

	public void setQueryResultToBase(BaseFileTransferProgress base, ResultSet rs) throws SQLException {
		throw new UnsupportedOperationException(TODO);
	}

	public BaseFileTransferProgress generateBaseFromResultSet(ResultSet rs) throws SQLException {
		throw new UnsupportedOperationException(TODO);
	}
}

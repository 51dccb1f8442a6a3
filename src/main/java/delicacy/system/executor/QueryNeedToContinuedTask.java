/*
 * Finds unfinished uploads from one requester MAC address that have been idle for at least five
 * minutes, so they can be resumed. Upload records with status 0 are loaded through the DAO, newest
 * id first. Any record whose temp file is gone is set to status 1 and left out. The rest report
 * the temp file's length on disk and are returned as a JSON collection.
 */
package delicacy.system.executor;

import delicacy.common.BaseCollection;
import delicacy.common.BaseHelpUtils;
import delicacy.common.GenericQuery;
import delicacy.common.JsonParser;
import delicacy.system.bean.BaseFileTransferProgress;
import delicacy.system.dao.FileTransferProgress;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class QueryNeedToContinuedTask implements GenericQuery{
	public static final long MINUTE5 = 5*60*1000;
	/**
	 * you need to transfer these columns to get right result: requestMacAddress
	 */
	@Override
	public String find(String json) throws Exception {
		Map<String, Object> request = (Map<String, Object>)JsonParser.parse(json);
		String requestMacAddress = BaseHelpUtils.getString(request.get("requestMacAddress"));
		// Cutoff for idle uploads: if it is now 10:00:00, only records whose end transfer time is
		// at or before 09:55:00 match.
		Date minute5Ago = new Date(System.currentTimeMillis() - MINUTE5);
		FileTransferProgress dao = new FileTransferProgress();
		dao.setConditionStatus("=", 0);
		dao.setConditionIsUpload("=", true);
		dao.setConditionEndTransferTime("<=", minute5Ago);
		dao.setConditionRequestMacAddress("=", requestMacAddress);
		List<BaseFileTransferProgress> res = new ArrayList<BaseFileTransferProgress>();
		List<BaseFileTransferProgress> beans = dao.conditionalLoad("order by file_transfer_progress_id desc");
		for(BaseFileTransferProgress b : beans) {
			File tempFile = new File(b.getTempFileName());
			if(!tempFile.exists()) {
				//断点文件已不存在，则将该记录的状态置为1，不再返回
				updateFileProgress(b, dao);
				continue;
			} else {
				// The size comes from the bytes actually on disk, not from the stored value, so a
				// resume starts from what the temp file really holds.
				b.setTransferedSize(tempFile.length());
			}
			res.add(b);
		}
		BaseCollection<BaseFileTransferProgress> col = new BaseCollection<BaseFileTransferProgress>();
		col.setCollections(res);
		return col.toJSON();
	}

	
	/**
	 * The DAO is cleared and refilled from the bean. Modified flags are reset before the status is
	 * set, so status 1 is the change made last before update.
	 */
	public static void updateFileProgress(BaseFileTransferProgress bean, FileTransferProgress dao) throws Exception {
		dao.clear();
		dao.setDataFromBase(bean);
		dao.clearModifiedFlags();
		dao.setStatus(1);
		dao.update();
	}	

}

/*
 * Records transfer progress in the file transfer progress table, one row per transfer key.
 * GLOBALEVENTS remembers the last completed size written for each key, so repeated events with the
 * same size cause no database work. The first time a key is seen a row is inserted and its
 * generated id is copied onto the event as the file id; later events load that row and update it.
 * The key leaves the map once completed size equals file size, and setDataFromFileInfo copies the
 * event's fields into the bean and derives percent and status.
 */
package delicacy.file.common;

import delicacy.common.BaseFileInfo;
import delicacy.common.FileProgressHandler;
import delicacy.common.GenericBase;
import delicacy.system.bean.BaseFileTransferProgress;
import delicacy.system.dao.FileTransferProgress;

import java.util.Date;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 默认的文件传输进度处理类
 */
public class DefaultFileTransferProgressHandler implements FileProgressHandler {

    public static ConcurrentHashMap<String, Integer> GLOBALEVENTS = new ConcurrentHashMap<>();

    @Override
    public void onProgressChanged(BaseFileInfo event) {
        try {
            Integer lastTransfered = GLOBALEVENTS.get(event.getTransferKey());
            // An event whose completed size matches the last one recorded for its key returns
            // here, before any query is run.
            if (lastTransfered != null && lastTransfered == event.getCompletedSize()) {//数据未发生变化
                return;
            }

            // The map is updated before the database work, so if the query or save below throws, a
            // later event with the same completed size is still skipped.
            GLOBALEVENTS.put(event.getTransferKey(), event.getCompletedSize());//将数据及时更新到map中，防止map长时间清除不了

            FileTransferProgress dao = new FileTransferProgress();
            dao.setConditionFileTransferKey("=", event.getTransferKey());
            BaseFileTransferProgress bean = dao.executeQueryOneRow();
            // No row for this key yet, so the row is created with a start time set only here, on
            // insert.
            if (bean == null) {//无数据，做一次insert
                bean = new BaseFileTransferProgress();
                setDataFromFileInfo(bean, event);
                dao.setDataFromBase(bean);
                dao.setStartTransferTime(new Date());
                dao.save();

                // The id of the newly saved row is written back onto the event, so later code
                // holding the same event object sees it.
                event.setFileId(dao.getFileTransferProgressId());
            } else {//有数据，判断原先的数据和这次的数据是否相同，相同不做更新
                // The stored row is first loaded into the dao and its modified flags cleared;
                // applying the refreshed bean again means the update runs with only the flags set
                // by that second call.
                dao.setDataFromBase(bean);
                dao.clearModifiedFlags();
                setDataFromFileInfo(bean, event);//将数据实时保存到表中
                dao.setDataFromBase(bean);

                dao.update();
            }

            // Removing a finished key lets the map shrink; a later event for the same key with a
            // new size would be written again.
            if (event.getCompletedSize() == event.getFileSize()) {//文件传输完成
                GLOBALEVENTS.remove(event.getTransferKey());
            }

        } catch (Exception ex) {
            // Exceptions are printed and swallowed, so one failing event does not propagate to the
            // caller that loops over handlers.
            ex.printStackTrace();
        }
    }

    private void setDataFromFileInfo(BaseFileTransferProgress bean, BaseFileInfo event) {
        bean.setFileKey(event.getFileKey());
        bean.setFileSize(event.getFileSize());
        bean.setFileTransferKey(event.getTransferKey());
        bean.setFullFileName(event.getFileName());
        bean.setRequestCompanyId(event.getSrcCompanyId());
        bean.setRequestUserId(event.getSrcUserId());
        bean.setRequestWorkplaceId(event.getSrcWorkplaceId());
        bean.setRequestMacAddress(event.getSrcMacAddress());
        bean.setRequestIpAddress(event.getSrcIpAddress());
        bean.setRequestMachineName(event.getSrcMachineName());
        bean.setTempFileName(event.getTempFileName());
        bean.setRequestPublicAddress(event.getSrcPublicAddress());
        bean.setRequestProcessorName(event.getRequestProcessorName());
        bean.setIsUpload(event.getIsUpload());
        bean.setProjectId(event.getProjectId());
        bean.setEndTransferTime(event.getLastOperateTime());

        // Percent is derived only when the file size is known and positive: 512 of 2048 bytes
        // gives 512 / 2048 * 100 = 25.0, passed with scale 4. With a zero or null size the
        // previous percent stays.
        bean.setTransferedSize((long) event.getCompletedSize());
        if (bean.getTransferedSize() != null && bean.getFileSize() != null && bean.getFileSize() > 0) {
            bean.setTransferPercent(GenericBase.__getDecimalScience(bean.getTransferedSize().doubleValue() / bean.getFileSize().doubleValue() * 100, 4));
        }

        // Status 1 means the percent reached 100 or more, status 0 covers every other case,
        // including a percent that was never set.
        if (bean.getTransferPercent() != null && bean.getTransferPercent().intValue() >= 100) {
            bean.setStatus(1);//已经完成
        } else {
            bean.setStatus(0);//正在传输
        }
    }

}

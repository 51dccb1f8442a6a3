/*
 * Runs on a timer tick: every pending event goes to every registered handler, and then events that
 * are complete, or whose last operation time is more than 60 seconds old, are removed from the
 * pending map.
 */
package delicacy.file.common;

import java.util.TimerTask;

/**
 * 文件处理进度通知线程
 */
public class FileProgressTask extends TimerTask {

    @Override
    public void run() {
        // Because map runs before filter, a finished or stale event is still handed to the
        // handlers once more on the tick that removes it; e.g. an event last touched 61000 ms ago
        // is handled, then dropped.
        FileProgressCommon.FILEPROGRESSEVENTS.values().stream()
                .map(event -> {
                    FileProgressCommon.FILEPROGRESSHANDLERS.forEach(h -> h.onProgressChanged(event));
                    return event;
                })
                .filter(event -> event.getCompletedSize() >= event.getFileSize() || (System.currentTimeMillis() - event.getLastOperateTime().getTime()) > 60000L)
                .forEachOrdered(event -> FileProgressCommon.FILEPROGRESSEVENTS.remove(event.getTransferKey()));
    }
}

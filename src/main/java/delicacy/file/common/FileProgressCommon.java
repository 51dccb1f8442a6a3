/*
 * Static state shared by the progress timer and its handlers. FILEPROGRESSEVENTS keeps one pending
 * event per transfer key, and FILEPROGRESSHANDLERS lists the handlers that FileProgressTask calls
 * for each pending event.
 */
package delicacy.file.common;

import delicacy.common.BaseFileInfo;
import delicacy.common.FileProgressHandler;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 文件进度事件与处理器的统一注册
 */
public class FileProgressCommon {

    public static ConcurrentHashMap<String, BaseFileInfo> FILEPROGRESSEVENTS = new ConcurrentHashMap<>();//以transferKey为主键

    public static ArrayList<FileProgressHandler> FILEPROGRESSHANDLERS = new ArrayList<>();

    public static void addFileProgressListener(FileProgressHandler h) {
        FILEPROGRESSHANDLERS.add(h);
    }

    public static void removeFileProgressListener(FileProgressHandler h) {
        FILEPROGRESSHANDLERS.remove(h);
    }

    public static void addEventToQueue(String transferKey, BaseFileInfo event) {
        // A put with an existing key replaces the earlier event, so only the latest event for a
        // transfer reaches the handlers.
        FILEPROGRESSEVENTS.put(transferKey, event);
    }

}

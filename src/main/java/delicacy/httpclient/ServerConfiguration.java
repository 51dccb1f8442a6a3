/*
 * Holds the process-wide server address that SocketClient reads for the socket server's host and
 * port, and normalizes a work directory so that it ends with a path separator.
 */
package delicacy.httpclient;

import delicacy.common.BaseHelpUtils;
import delicacy.common.ServerAddress;

/**
 * Server端的配置文件
 */
public class ServerConfiguration {

    public static ServerAddress SERVERADDRESS = new ServerAddress();

    public static String getCurrentWorkDir() {
        return getCurrentWorkDir(SERVERADDRESS.getWorkDir());
    }

    public static String getCurrentWorkDir(String workDir) {

        // Null or empty input gives null; /data becomes /data/, while a value already ending in /
        // or a backslash is returned unchanged.
        if (BaseHelpUtils.isNullOrEmpty(workDir)) {
            return null;
        }
        if (workDir.endsWith("/") || workDir.endsWith("\\")) {

        } else {
            workDir += "/";
        }
        return workDir;
    }
}

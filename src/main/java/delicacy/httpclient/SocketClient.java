/*
 * Sends requests to the socket server configured in ServerConfiguration.SERVERADDRESS. Each call
 * opens its own socket through generateSocketClientSocket, writes a form-style string
 * action=NAME&subaction=SUB&content=URL-encoded data, reads one reply and closes the socket when
 * its try-with-resources block ends. The variants differ in the prefix added to the action (BS_
 * for socket operations, BD_ for downloads, BU_ for uploads, NQ_ for queries when missing) and in
 * whether the reply is plain text or a PackageWithBinaryData. registerSoftware alone talks to a
 * fixed registry host instead of the configured server.
 */
package delicacy.httpclient;

import delicacy.common.BaseCollection;
import delicacy.common.BaseFileInfo;
import delicacy.common.BaseHelpUtils;
import delicacy.common.CommonUtils;
import delicacy.common.MapUtils;
import delicacy.common.PackageWithBinaryData;
import delicacy.socket.SocketUtils;
import delicacy.system.bean.BaseSoftwareRegister;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URLEncoder;
import java.sql.SQLException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

/// <summary>
/// socket请求的客户端类
/// </summary>
public class SocketClient {

    public static final int BUFF_LENGTH = 409600;
    private static final Logger LOGGER = Logger.getLogger(SocketClient.class);
    public static ConcurrentHashMap<Thread, Map<String, Socket>> connections = new ConcurrentHashMap<>();

    /**
     * Returns false only when the registry answers and its first record has process result 4; a
     * connection failure, any exception, a negative status or an empty result all return true.
     */
    public static boolean registerSoftware() {

        try {
            BaseSoftwareRegister registerBean = new BaseSoftwareRegister();
            registerBean.setSoftwareType(0);
            registerBean.setMacAddress(SocketUtils.getLocalMac());
            registerBean.setIpAddress(SocketUtils.getLocalHostAddress());

            try (Socket client = new Socket()) {
                // The connect waits at most 1000 ms before throwing, which ends in the catch below
                // and returns true.
                client.connect(new InetSocketAddress("registry.example", 7137), 1000);

                StringBuilder sb = new StringBuilder();
                sb.append("action=BS_SoftwareRegisterProcessor").append("&");
                sb.append("content=").append(URLEncoder.encode(registerBean.toJSON(), "UTF-8"));
                CommonUtils.sendToPeer(client, sb.toString());
                String res = CommonUtils.readFromPeer(client);

                BaseCollection<BaseSoftwareRegister> col = new BaseCollection<>();
                col.setDataFromJSON(registerBean, res);
                // A negative status is logged at debug level and still counts as allowed.
                if (col.getStatus() < 0) {
                    LOGGER.debug(col.getMessage());
                    return true;
                }
                if (col.getCollections().isEmpty()) {
                    return true;
                }

                registerBean = col.getCollections().get(0);

                if (registerBean.getProcessResult() != null && registerBean.getProcessResult() == 4) {//请求被拒绝
                    return false;
                }

                return true;

            }

        } catch (Exception ex) {
            LOGGER.debug(ex.getMessage());
            return true;
        }
    }


    /**
     * Throws an SQLException when the configuration says no socket server exists; otherwise it
     * connects with no connect timeout, so the call blocks until the operating system gives up on
     * an unreachable host.
     */
    public static Socket generateSocketClientSocket() throws Exception {
        if (!ServerConfiguration.SERVERADDRESS.getHasSocketServer()) {
            throw new SQLException("No local socket server defined.");
        }
        String address = SocketUtils.formatServerAddress(ServerConfiguration.SERVERADDRESS.getSocketServerAddress());
        int port = ServerConfiguration.SERVERADDRESS.getSocketServerPort();

        Socket client = new Socket();
        // Prints the thread name first, then the address and port, using positional format
        // arguments.
        System.out.printf("connect to [%3$s] %1$s:%2$d\n", address, port, Thread.currentThread().getName());
        client.connect(new InetSocketAddress(address, port));
        // With linger enabled, close can block for up to 3600 seconds while unsent data is still
        // being delivered.
        client.setSoLinger(true, 3600);

        return client;
    }

    /// <summary>
    /// 执行查询操作
    /// </summary>
    /// <param name="operationName">操作名称</param>
    /// <param name="dataToSend">发送的数据</param>
    /// <returns>Bean的json数据</returns>
    public static String executeQuery(String operationName, String dataToSend) throws Exception {
        // The NQ_ prefix is added only when missing: Foo becomes NQ_Foo, while NQ_Foo is sent as
        // is.
        return callOperation(operationName.startsWith("NQ_") ? operationName : "NQ_" + operationName, dataToSend);
    }

    /// <summary>
    /// 执行自定义的操作
    /// </summary>
    /// <param name="operationName">操作名称</param>
    /// <param name="dataToSend">发送的数据</param>
    /// <returns>Processor处理后获得的返回数据</returns>
    public static String executeProcessor(String operationName, String dataToSend) throws Exception {
        // Routed through callSocketOperation, which prefixes the name with BS_.
        return SocketClient.callSocketOperation(operationName, dataToSend);
    }


    public static String callOperation(String operationName, Map dataToSend) throws Exception {
        // A null sub-operation is passed, so no subaction field is written.
        return callOperation(operationName, null, MapUtils.toJSON(dataToSend));
    }

    public static String callOperation(String operationName, String dataToSend) throws Exception {
        return callOperation(operationName, null, dataToSend);
    }

    /// <summary>
    /// 以操作名称,子操作名称和发送数据调用服务器端的某个操作
    /// </summary>
    /// <param name="operationName">操作名称</param>
    /// <param name="subOperation">子操作</param>
    /// <param name="dataToSend">发送的数据</param>
    /// <returns>Bean的json数据</returns>
    public static String callOperation(String operationName, String subOperation, String dataToSend) throws Exception {

        try (Socket client = generateSocketClientSocket()) {
            StringBuilder sb = new StringBuilder();
            sb.append("action=").append(operationName).append("&");
            // The subaction field is written only when isNullOrEmpty returns false for it.
            if (!BaseHelpUtils.isNullOrEmpty(subOperation)) {
                sb.append("subaction=").append(subOperation).append("&");
            }

            // The content is URL-encoded as UTF-8; a null dataToSend makes URLEncoder.encode throw
            // a NullPointerException.
            sb.append("content=").append(URLEncoder.encode(dataToSend, "UTF-8"));
            CommonUtils.sendToPeer(client, sb.toString());
            // The reply is returned as read, and the socket is closed as the try block exits.
            return CommonUtils.readFromPeer(client);

        }
    }

    /// <summary>
    /// 执行自定义的操作
    /// </summary>
    /// <param name="operationName">操作名称</param>
    /// <param name="dataToSend">调用操作发送的数据</param>
    /// <returns>服务端操作执行完成后返回的数据</returns>
    public static String callSocketOperation(String operationName, Map dataToSend) throws Exception {
        return callSocketOperation(operationName, "", MapUtils.toJSON(dataToSend));
    }

    public static String callSocketOperation(String operationName, String dataToSend) throws Exception {
        return callSocketOperation(operationName, "", dataToSend);
    }

    /// <summary>
    /// 以操作名称,子操作名称和发送数据调用服务器端的某个操作
    /// </summary>
    /// <param name="operationName">操作名称</param>
    /// <param name="subOperation">子操作</param>
    /// <param name="dataToSend">发送的数据</param>
    /// <returns>Bean的json数据</returns>
    public static String callSocketOperation(String operationName, String subOperation, String dataToSend) throws Exception {

        try (Socket client = generateSocketClientSocket()) {
            StringBuilder sb = new StringBuilder();
            // BS_ is always prepended, whatever prefix operationName already carries.
            sb.append("action=BS_").append(operationName).append("&");
            if (!BaseHelpUtils.isNullOrEmpty(subOperation)) {
                sb.append("subaction=").append(subOperation).append("&");
            }
            sb.append("content=").append(URLEncoder.encode(dataToSend, "UTF-8"));
            CommonUtils.sendToPeer(client, sb.toString());
            return CommonUtils.readFromPeer(client);

        }
    }

    /// <summary>
    /// 以操作名称,子操作名称和发送数据调用服务器端的某个操作,返回二进制数据包
    /// </summary>
    /// <param name="operationName">操作名称</param>
    /// <param name="subOperation">子操作</param>
    /// <param name="dataToSend">调用操作发送的数据</param>
    /// <param name="acc">连接创建后的回调</param>
    /// <returns>Bean的json数据和二进制数据</returns>
    public static PackageWithBinaryData callBinaryOperation(String operationName, String subOperation, String dataToSend, AfterConnectionCreated acc) throws Exception {

        try (Socket client = generateSocketClientSocket()) {
            StringBuilder sb = new StringBuilder();
            sb.append("action=").append(operationName).append("&");
            // Only null is checked here, so an empty sub-operation still writes an empty subaction
            // field, unlike callOperation.
            if (subOperation != null) {
                sb.append("subaction=").append(subOperation).append("&");
            }
            sb.append("content=").append(URLEncoder.encode(dataToSend, "UTF-8"));
            CommonUtils.sendToPeer(client, sb.toString());

            // The callback runs after the request is sent and before the reply is read; if it
            // throws, the exception propagates and the socket is closed without reading the reply.
            if (acc != null) {
                acc.connectionCreated(client);
            }
            return CommonUtils.readBinaryFromPeer(client);
        }

    }

    /// <summary>
    /// 调用下载操作
    /// </summary>
    /// <param name="operationName">操作名称</param>
    /// <param name="fileInfo">文件信息</param>
    /// <param name="parameters">调用操作发送的参数</param>
    /// <returns>返回的数据和二进制数据</returns>
    public static PackageWithBinaryData callDownloadOperation(String operationName, BaseFileInfo fileInfo, Map parameters) throws Exception {
        return callDownloadOperation(operationName, fileInfo, MapUtils.toJSON(parameters), null);
    }

    public static PackageWithBinaryData callDownloadOperation(String operationName, BaseFileInfo fileInfo, String dataToSend, AfterConnectionCreated acc) throws Exception {

        try (Socket client = generateSocketClientSocket()) {
            // Downloads alone set a 30-second read timeout, so a stalled reply throws instead of
            // blocking.
            client.setSoTimeout(30000);
            StringBuilder sb = new StringBuilder();
            sb.append("action=").append("BD_").append(operationName).append("&");
            sb.append("content=").append(URLEncoder.encode(dataToSend, "UTF-8"));
            PackageWithBinaryData sendData = new PackageWithBinaryData();
            sendData.setContent(sb.toString());
            if (fileInfo != null) {
                // The file info is marked as a download that is not a file transfer and tagged
                // with the bare operation name, without the BD_ prefix.
                fileInfo.setIsTransferFile(false);//不是传输文件
                StorageClient.setCurrentUserInfoIntoFileInfo(fileInfo);
                fileInfo.setIsUpload(false);//下载
                fileInfo.setRequestProcessorName(operationName);//请求的处理信息
                sendData.setFileInfo(fileInfo);
            }

            // The request goes out as a binary package carrying the content string and, when
            // present, the file info.
            CommonUtils.sendBinaryToPeer(client, sendData);

            if (acc != null) {
                acc.connectionCreated(client);
            }
            return CommonUtils.readBinaryFromPeer(client);
        }

    }

    /// <summary>
    /// 调用上传操作
    /// </summary>
    /// <param name="operationName">操作名称</param>
    /// <param name="fileInfo">文件信息</param>
    /// <param name="parameters">调用操作发送的参数</param>
    /// <returns>返回的数据和二进制数据</returns>
    public static PackageWithBinaryData callUploadOperation(String operationName, BaseFileInfo fileInfo, Map parameters) throws Exception {
        return callUploadOperation(operationName, fileInfo, MapUtils.toJSON(parameters), null);
    }

    public static PackageWithBinaryData callUploadOperation(String operationName, BaseFileInfo fileInfo, String dataToSend, AfterConnectionCreated acc) throws Exception {

        // The local file must exist before any connection is opened; a missing file throws an
        // IOException naming the path.
        if (fileInfo != null) {
            File sendFile = new File(fileInfo.getFileName());
            if (!sendFile.exists()) {
                throw new IOException(String.format("%1$s Not found.", fileInfo.getFileName()));
            }
        }
        try (Socket client = generateSocketClientSocket()) {
            StringBuilder sb = new StringBuilder();
            sb.append("action=").append("BU_").append(operationName).append("&");
            sb.append("content=").append(URLEncoder.encode(dataToSend, "UTF-8"));
            PackageWithBinaryData sendData = new PackageWithBinaryData();
            sendData.setContent(sb.toString());
            if (fileInfo != null) {
                StorageClient.setCurrentUserInfoIntoFileInfo(fileInfo);
                // The file info is marked as an upload that is a file transfer and tagged with the
                // bare operation name, without the BU_ prefix.
                fileInfo.setIsTransferFile(true);//是传输文件
                fileInfo.setIsUpload(true);//上传
                fileInfo.setRequestProcessorName(operationName);//请求的处理信息
                sendData.setFileInfo(fileInfo);
            }
            CommonUtils.sendBinaryToPeer(client, sendData);

            if (acc != null) {
                acc.connectionCreated(client);
            }
            return CommonUtils.readBinaryFromPeer(client);
        }

    }

    public static void closeSocket() {
    }

    public static void closeAllSockets() {
    }
}

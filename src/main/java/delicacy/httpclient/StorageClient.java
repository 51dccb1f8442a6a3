/*
 * Sends requests to a storage server over short-lived TCP sockets: each call opens a socket,
 * writes one form-style string "action=...&subaction=...&content=..." with the content URL-encoded
 * as UTF-8, reads one reply, and closes the socket. Query calls add the prefix "NQ_" and processor
 * calls add "BS_", in each case only when it is missing; download calls always add "BD_" and
 * upload calls always add "BU_". Overloads without an address use the host and port in
 * ServerConfiguration.SERVERADDRESS, while overloads with an address use the given host and map
 * port 0 to 7138. Downloads and uploads wrap the request in a PackageWithBinaryData whose file
 * info is first stamped with this machine's and the current user's details.
 */
package delicacy.httpclient;

import delicacy.common.BaseFileInfo;
import delicacy.common.CommonUtils;
import delicacy.common.MapUtils;
import delicacy.common.PackageWithBinaryData;
import delicacy.common.ServerAddress;
import delicacy.socket.SocketUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.sql.SQLException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class StorageClient {

    /**
     * 400 * 1024 = 409,600 bytes, the size of each chunk getRequestContent reads; it limits one
     * read, not the total content.
     */
    public static final int BUFF_LENGTH = 400 * 1024;

    /**
     * Per-thread maps of named sockets, keyed by Thread; ConcurrentHashMap lets several threads
     * add or remove their own entries without outside locking.
     */
    public static ConcurrentHashMap<Thread, Map<String, Socket>> connections = new ConcurrentHashMap<>();

    /**
     * Takes host and port from the shared ServerConfiguration.SERVERADDRESS; only the host passes
     * through SocketUtils.formatServerAddress, and the port is used as stored.
     */
    public static Socket generateStorageClientSocket() throws Exception {
        // Fails before any connect attempt when no storage server is configured; callOperation and
        // the other callers catch this and rethrow it as a plain Exception with the same message.
        if (!ServerConfiguration.SERVERADDRESS.getHasStorageServer())
            throw new SQLException("No local storage server defined.");

        return generateStorageClientSocket(
                SocketUtils.formatServerAddress(ServerConfiguration.SERVERADDRESS.getStorageServerAddress()),
                ServerConfiguration.SERVERADDRESS.getStorageServerPort());
    }

    public static Socket generateStorageClientSocket(String address, int port) throws Exception {
        // The positional format puts the thread name (%3$s) first, so a call on thread "main"
        // prints "connect to [main] host:port".
        System.out.printf("connect to [%3$s] %1$s:%2$d\n", address, port, Thread.currentThread().getName());

        Socket client = new Socket();
        // No connect timeout is given, so this blocks until the OS reports success or failure.
        client.connect(new InetSocketAddress(address, port));
        // Linger of 3600 seconds: close() may block up to an hour while unsent data is still being
        // delivered, and each try-with-resources close below runs through this.
        client.setSoLinger(true, 3600);

        return client;
    }

    /**
     * 调用指定的查询
     * 
     * @param operationName
     * @param params
     * @return
     * @throws Exception
     */
    public static String executeQuery(String operationName, Map params) throws Exception {
        // "orders" and "NQ_orders" both become "NQ_orders"; the Map is serialized by
        // MapUtils.toJSON, and an empty sub-operation means no subaction field is sent.
        return callOperation(operationName.startsWith("NQ_") ? operationName : "NQ_" + operationName, "",
                MapUtils.toJSON(params));
    }

    /**
     * 调用指定的查询
     * 
     * @param operationName
     * @param params
     * @return
     * @throws Exception
     */
    public static String executeQuery(String operationName, String params) throws Exception {
        // The params string is passed unencoded; callOperation URL-encodes it.
        return callOperation(operationName.startsWith("NQ_") ? operationName : "NQ_" + operationName, "", params);
    }

    /**
     * 调用请求处理程序
     * 
     * @param operationName
     * @param params
     * @return
     * @throws Exception
     */
    public static String executeProcessor(String operationName, Map params) throws Exception {
        // Same pattern as executeQuery, but with the "BS_" prefix.
        return callOperation(operationName.startsWith("BS_") ? operationName : "BS_" + operationName, "",
                MapUtils.toJSON(params));
    }

    /**
     * 调用请求处理程序
     * 
     * @param operationName
     * @param params
     * @return
     * @throws Exception
     */
    public static String executeProcessor(String operationName, String params) throws Exception {
        // String params are sent as given, then URL-encoded by callOperation.
        return callOperation(operationName.startsWith("BS_") ? operationName : "BS_" + operationName, "", params);
    }

    /**
     * 调用远程服务器上的请求
     * 
     * @param operationName
     *            操作名称
     * @param subOperation
     *            子操作名，如果没有，设置为空
     * @param dataToSend
     *            要发送的内容，通常为JSON
     * @return
     * @throws Exception
     */
    public static String callOperation(String operationName, String subOperation, String dataToSend) throws Exception {
        // Every failure, including the missing-server SQLException and I/O errors, is rethrown as
        // a plain Exception carrying only the message, so callers cannot catch by the original
        // type or see the cause.
        try {
            // One connection per call; the socket is closed after the reply is read, and the close
            // may linger as set in generateStorageClientSocket.
            try (Socket client = generateStorageClientSocket()) {
                StringBuilder sb = new StringBuilder();
                sb.append("action=");
                sb.append(operationName);
                sb.append("&");

                // Null and empty sub-operations are treated the same and give
                // "action=X&content=..."; operation and sub-operation names are appended raw, so
                // an '&' or '=' inside them would split the fields.
                if (subOperation != null && subOperation.isEmpty() == false) {
                    sb.append("subaction=");
                    sb.append(subOperation);
                    sb.append("&");
                }

                sb.append("content=");
                // Only the content is encoded: {"a":1} becomes %7B%22a%22%3A1%7D and spaces become
                // '+'; a null dataToSend makes URLEncoder throw NullPointerException, which is
                // then rethrown as above.
                sb.append(URLEncoder.encode(dataToSend, "UTF-8"));

                // No read timeout is set here (downloads set one), so readFromPeer waits as long
                // as the server takes to reply.
                CommonUtils.sendToPeer(client, sb.toString());
                return CommonUtils.readFromPeer(client);
            }
        } catch (Exception ex) {
            throw new Exception(ex.getMessage());
        }
    }

    /**
     * 调用远程服务器的操作
     * 
     * @param address
     * @param port
     * @param operationName
     * @param params
     * @return
     * @throws Exception
     */
    public static String executeQuery(String address, int port, String operationName, Map params) throws Exception {
        // Same as the configured-server executeQuery, sent to the given host; port 0 selects 7138
        // in callOperation.
        return callOperation(address, port, operationName.startsWith("NQ_") ? operationName : "NQ_" + operationName, "",
                MapUtils.toJSON(params));
    }

    /**
     * 调用远程服务器的操作
     * 
     * @param address
     * @param port
     * @param operationName
     * @param params
     * @return
     * @throws Exception
     */
    public static String executeQuery(String address, int port, String operationName, String params) throws Exception {
        // The params string is URL-encoded by callOperation, not here.
        return callOperation(address, port, operationName.startsWith("NQ_") ? operationName : "NQ_" + operationName, "",
                params);
    }

    /**
     * 调用远程服务器上的后台定义的请求处理
     * 
     * @param address
     * @param port
     * @param operationName
     * @param params
     * @return
     * @throws Exception
     */
    public static String executeProcessor(String address, int port, String operationName, Map params)
            throws Exception {
        // "BS_" is added only when missing, and the Map is serialized to JSON first.
        return callOperation(address, port, operationName.startsWith("BS_") ? operationName : "BS_" + operationName, "",
                MapUtils.toJSON(params));
    }

    /**
     * 调用远程服务器上的后台定义的请求处理
     * 
     * @param address
     * @param port
     * @param operationName
     * @param params
     * @return
     * @throws Exception
     */
    public static String executeProcessor(String address, int port, String operationName, String params)
            throws Exception {
        // The string params are forwarded unchanged to the addressed callOperation.
        return callOperation(address, port, operationName.startsWith("BS_") ? operationName : "BS_" + operationName, "",
                params);
    }

    /**
     * 连接指定的服务器并调用指定的操作
     * 
     * @param address
     *            目标服务器IP地址
     * @param port
     *            目标服务器端口。如果为零采用默认端口号
     * @param operationName
     *            调用的操作名
     * @param subOperation
     *            子操作，如果没有，设置为空
     * @param dataToSend
     *            要发送的数据
     * @return
     * @throws Exception
     */
    public static String callOperation(String address, int port, String operationName, String subOperation,
            String dataToSend) throws Exception {
        try {
            // Port 0 becomes 7138, so (h, 0) and (h, 7138) reach the same server; unlike the
            // no-address path, the host is not passed through formatServerAddress.
            try (Socket client = generateStorageClientSocket(address, port == 0 ? 7138 : port)) {
                StringBuilder sb = new StringBuilder();
                sb.append("action=");
                sb.append(operationName);
                sb.append("&");

                if (subOperation != null && subOperation.isEmpty() == false) {
                    sb.append("subaction=");
                    sb.append(subOperation);
                    sb.append("&");
                }

                sb.append("content=");
                sb.append(URLEncoder.encode(dataToSend, "UTF-8"));

                CommonUtils.sendToPeer(client, sb.toString());
                return CommonUtils.readFromPeer(client);
            }
        } catch (Exception ex) {
            throw new Exception(ex.getMessage());
        }
    }

    /**
     * 调用下载操作，使用前缀 BD_
     * 
     * @param operationName
     *            操作名
     * @param fileInfo
     *            文件状态
     * @param parameters
     *            调用参数
     * @return
     * @throws Exception
     */
    public static PackageWithBinaryData callDownloadOperation(String operationName, BaseFileInfo fileInfo,
            Map parameters) throws Exception {
        // Serializes the map with MapUtils.toJSON and delegates with acc set to true.
        return callDownloadOperation(operationName, fileInfo, MapUtils.toJSON(parameters), true);
    }

    /**
     * 调用下载操作，使用前缀 BD_
     * 
     * @param operationName
     *            操作名
     * @param fileInfo
     *            文件状态
     * @param dataToSend
     *            调用参数。通常的JSON字符串
     * @param acc
     * @return 结束的数据包
     * @throws Exception
     */
    public static PackageWithBinaryData callDownloadOperation(String operationName, BaseFileInfo fileInfo,
            String dataToSend, Boolean acc) throws Exception {
        try {
            try (Socket client = generateStorageClientSocket()) {
                // 30,000 ms read timeout: if no reply data arrives for 30 seconds, the read throws
                // SocketTimeoutException, which is rethrown as a plain Exception.
                client.setSoTimeout(1000 * 30);
                StringBuilder sb = new StringBuilder();
                // "BD_" is prepended with no check, so passing "BD_x" produces "BD_BD_x"; download
                // requests never carry a subaction.
                sb.append("action=BD_");
                sb.append(operationName);
                sb.append("&");

                sb.append("content=");
                sb.append(URLEncoder.encode(dataToSend, "UTF-8"));

                // The text request travels as the content of a binary package, so the server reads
                // it with its binary reader rather than the plain-text one.
                PackageWithBinaryData sendData = new PackageWithBinaryData();
                sendData.setContent(sb.toString());

                // The caller's fileInfo is changed in place and keeps these values after the call;
                // the transfer flag is false because a download sends no file body.
                if (fileInfo != null) {
                    fileInfo.setIsTransferFile(false);
                    // Fills in the local MAC, IP, host name and the current user, company and
                    // workplace; lookup failures end up rethrown as plain Exceptions.
                    setCurrentUserInfoIntoFileInfo(fileInfo);

                    fileInfo.setIsUpload(false);
                    // The processor name stored is the bare name without the "BD_" prefix.
                    fileInfo.setRequestProcessorName(operationName);
                    sendData.setFileInfo(fileInfo);
                }

                CommonUtils.sendBinaryToPeer(client, sendData);
                // Returns the reply package as read from the peer, before the socket closes.
                return CommonUtils.readBinaryFromPeer(client);
            }
        } catch (Exception ex) {
            throw new Exception(ex.getMessage());
        }
    }

    /**
     * 调用远程服务器的下载功能
     * 
     * @param address
     * @param port
     * @param operationName
     * @param fileInfo
     * @param parameters
     * @return
     * @throws Exception
     */
    public static PackageWithBinaryData callDownloadOperation(String address, int port, String operationName,
            BaseFileInfo fileInfo, Map parameters) throws Exception {
        return callDownloadOperation(address, port, operationName, fileInfo, MapUtils.toJSON(parameters), true);
    }

    /**
     * 调用远程服务器的下载功能
     * 
     * @param address
     * @param port
     * @param operationName
     * @param fileInfo
     * @param dataToSend
     * @param acc
     * @return
     * @throws Exception
     */
    public static PackageWithBinaryData callDownloadOperation(String address, int port, String operationName,
            BaseFileInfo fileInfo, String dataToSend, Boolean acc) throws Exception {
        try {
            try (Socket client = generateStorageClientSocket(address, port == 0 ? 7138 : port)) {
                // Same 30-second read timeout as the configured-server download.
                client.setSoTimeout(1000 * 30);
                StringBuilder sb = new StringBuilder();
                // The action line is built exactly as in the configured-server download, with an
                // unconditional "BD_".
                sb.append("action=BD_");
                sb.append(operationName);
                sb.append("&");

                sb.append("content=");
                sb.append(URLEncoder.encode(dataToSend, "UTF-8"));

                PackageWithBinaryData sendData = new PackageWithBinaryData();
                sendData.setContent(sb.toString());

                // The caller's fileInfo is again mutated: not a transfer, not an upload, and named
                // after the bare operation.
                if (fileInfo != null) {
                    fileInfo.setIsTransferFile(false);
                    setCurrentUserInfoIntoFileInfo(fileInfo);

                    fileInfo.setIsUpload(false);
                    fileInfo.setRequestProcessorName(operationName);
                    sendData.setFileInfo(fileInfo);
                }

                CommonUtils.sendBinaryToPeer(client, sendData);
                return CommonUtils.readBinaryFromPeer(client);
            }
        } catch (Exception ex) {
            throw new Exception(ex.getMessage());
        }
    }

    /**
     * 调用文件上传操作, 使用前缀 BU_
     * 
     * @param operationName
     *            操作名
     * @param fileInfo
     *            上传文件信息
     * @param parameters
     *            调用参数
     * @return
     * @throws Exception
     */
    public static PackageWithBinaryData callUploadOperation(String operationName, BaseFileInfo fileInfo, Map parameters)
            throws Exception {
        // The JSON-serialized map is sent with no after-connect callback.
        return callUploadOperation(operationName, fileInfo, MapUtils.toJSON(parameters), null);
    }

    /**
     * 调用文件上传操作, 使用前缀 BU_
     * 
     * @param operationName
     *            操作名称
     * @param fileInfo
     *            文件状态，将上传此文件
     * @param dataToSend
     *            上传数据
     * @param acc
     *            如果acc不为null，在连接建立后将调用此参数
     * @return
     * @throws Exception
     */
    public static PackageWithBinaryData callUploadOperation(String operationName, BaseFileInfo fileInfo,
            String dataToSend, AfterConnectionCreated acc) throws Exception {
        // zipFile is never assigned in this method, so the finally block below never deletes
        // anything.
        File zipFile = null;
        // The local file is checked before any connection is made; a missing "a.txt" throws
        // IOException "a.txt Not found." unwrapped, because this check sits outside the try.
        if (fileInfo != null) {
            File sendFile = new File(fileInfo.getFileName());

            if (sendFile.exists() == false) {
                throw new IOException(String.format("%1$s Not found.", fileInfo.getFileName()));
            }
        }
        try {
            try (Socket client = generateStorageClientSocket()) {
                StringBuilder sb = new StringBuilder();
                // "BU_" is always prepended, so an already-prefixed name gets the prefix twice.
                sb.append("action=BU_");
                sb.append(operationName);
                sb.append("&");

                sb.append("content=");
                sb.append(URLEncoder.encode(dataToSend, "UTF-8"));

                PackageWithBinaryData sendData = new PackageWithBinaryData();
                sendData.setContent(sb.toString());

                if (fileInfo != null) {
                    // User and machine details are stamped first, then the upload flags; the
                    // transfer flag is true here, whereas downloads set it false.
                    setCurrentUserInfoIntoFileInfo(fileInfo);

                    fileInfo.setIsTransferFile(true);
                    fileInfo.setIsUpload(true);
                    fileInfo.setRequestProcessorName(operationName);
                    sendData.setFileInfo(fileInfo);
                }

                CommonUtils.sendBinaryToPeer(client, sendData);
                // The callback runs on the still-open socket after the request package is written
                // and before the reply is read; the socket closes when the method returns.
                if (acc != null)
                    acc.connectionCreated(client);
                // Any exception from the callback or this read is rethrown below as a plain
                // Exception with only its message.
                return CommonUtils.readBinaryFromPeer(client);
            }
        } catch (Exception ex) {
            throw new Exception(ex.getMessage());
        } finally {
            if (zipFile != null)
                zipFile.delete();
        }
    }

    /**
     * 调用远程服务的上传操作
     * 
     * @param address
     * @param port
     * @param operationName
     * @param fileInfo
     * @param parameters
     * @return
     * @throws Exception
     */
    public static PackageWithBinaryData callUploadOperation(String address, int port, String operationName,
            BaseFileInfo fileInfo, Map parameters) throws Exception {
        // The JSON-serialized map is sent with no after-connect callback.
        return callUploadOperation(address, port, operationName, fileInfo, MapUtils.toJSON(parameters), null);
    }

    /**
     * 调用远程服务器的上传操作
     * 
     * @param address
     * @param port
     * @param operationName
     * @param fileInfo
     * @param dataToSend
     * @param acc
     * @return
     * @throws Exception
     */
    public static PackageWithBinaryData callUploadOperation(String address, int port, String operationName,
            BaseFileInfo fileInfo, String dataToSend, AfterConnectionCreated acc) throws Exception {
        File zipFile = null;
        // Same early existence check as the configured-server upload; a missing file fails before
        // connecting.
        if (fileInfo != null) {
            File sendFile = new File(fileInfo.getFileName());

            if (sendFile.exists() == false) {
                throw new IOException(String.format("%1$s Not found.", fileInfo.getFileName()));
            }
        }
        // This overload has no catch, so exceptions reach the caller with their original type and
        // cause.
        try (Socket client = generateStorageClientSocket(address, port == 0 ? 7138 : port)) {
            StringBuilder sb = new StringBuilder();
            sb.append("action=BU_");
            sb.append(operationName);
            sb.append("&");

            sb.append("content=");
            sb.append(URLEncoder.encode(dataToSend, "UTF-8"));

            PackageWithBinaryData sendData = new PackageWithBinaryData();
            sendData.setContent(sb.toString());

            // The caller's fileInfo is mutated in place to mark an upload carrying a file.
            if (fileInfo != null) {
                setCurrentUserInfoIntoFileInfo(fileInfo);

                fileInfo.setIsTransferFile(true);
                fileInfo.setIsUpload(true);
                fileInfo.setRequestProcessorName(operationName);
                sendData.setFileInfo(fileInfo);
            }

            CommonUtils.sendBinaryToPeer(client, sendData);
            // The callback runs after the request is sent and before the reply is read.
            if (acc != null)
                acc.connectionCreated(client);
            return CommonUtils.readBinaryFromPeer(client);
        }
    }

    /**
     * 在文件信息上设置当前登录用户
     * 
     * @param fileInfo
     * @throws SocketException
     * @throws UnknownHostException
     */
    public static void setCurrentUserInfoIntoFileInfo(BaseFileInfo fileInfo)
            throws SocketException, UnknownHostException {
        // Each SocketUtils lookup may throw SocketException or UnknownHostException, which
        // propagate to the caller.
        fileInfo.setSrcMacAddress(SocketUtils.getLocalMac());
        fileInfo.setSrcIpAddress(SocketUtils.getLocalHostAddress());
        fileInfo.setSrcMachineName(SocketUtils.getLocalHostName());

        // The user, company and workplace come from shared static configuration, so every thread
        // stamps whatever values were last set there.
        ServerAddress sa = ServerConfiguration.SERVERADDRESS;

        fileInfo.setSrcUserId(sa.getCurrentUserId());
        fileInfo.setSrcCompanyId(sa.getCurrentCompanyId());
        fileInfo.setSrcWorkplaceId(sa.getCurrentWorkplaceId());
    }

    /**
     * 获取连接端对方地址
     * 
     * @param s
     * @return
     */
    public static String getPeerAddress(Socket s) {
        // toString of an InetSocketAddress gives "hostname/ip:port"; an unconnected socket returns
        // null here, which leads to a NullPointerException.
        return s.getRemoteSocketAddress().toString();
    }

    public static void closeSocket() {
    }

    public static void closeAllSockets() {

    }

    /**
     * 从请求中读取数据，并转换成可设置的编码
     * 
     * @param req
     * @param encoding
     * @return
     * @throws IOException
     */
    public static String getRequestContent(InputStream req, String encoding) throws IOException {
        // A fresh 409,600-byte buffer is allocated on each call.
        byte[] buff = new byte[BUFF_LENGTH];
        ByteArrayOutputStream received = new ByteArrayOutputStream();

        int len = 0;

        // Reads until read() returns -1 (or 0, which only a zero-length buffer would give), so
        // this blocks until the stream ends. The bytes are decoded once at the end, so a
        // multi-byte character split across two reads stays whole.
        while ((len = req.read(buff)) > 0) {
            received.write(buff, 0, len);
        }

        // Charset.forName throws for an unknown or unsupported name, but only after the whole
        // stream has been read; malformed bytes become replacement characters rather than errors.
        return new String(received.toByteArray(), Charset.forName(encoding));
    }
}

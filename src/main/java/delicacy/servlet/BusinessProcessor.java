/*
 * Serves one accepted socket connection. run reads one request package and picks a handler class
 * by the two-letter action prefix. It commits the thread's connection when auto-commit is off,
 * sends back a string or binary reply, then closes the socket. Request state such as the action
 * parts, content, result and returnBinary lives in instance fields, so each instance serves a
 * single request. Handler class names come from the AbstractProcessores lookups and are created by
 * reflection through a no-argument constructor. Errors are printed, may trigger a rollback, and
 * are sent to the peer as JSON text unless the socket is already gone.
 */
package delicacy.servlet;

import delicacy.common.BaseCollection;
import delicacy.common.CommonUtils;
import delicacy.common.GenericBinaryDownWorker;
import delicacy.common.GenericBinaryUpWorker;
import delicacy.common.GenericDao;
import delicacy.common.GenericProcessor;
import delicacy.common.GenericQuery;
import delicacy.common.PackageWithBinaryData;
import delicacy.common.SocketProcessor;
import delicacy.connection.ThreadConnection;

import java.net.Socket;

import org.apache.log4j.Logger;

/**
 * 单个连接的处理组件 每一次连接会调用一次本组件的实例
 * client的输入格式规定，BD为binary from server to client，BU为binary from client to
 * server,NQ为无SQL的查询，EP为处理器Processor,BS为SocketProcessor,ST为无SQL的单表操作，subaction为子动作
 * 比如，对ST动作，需要subaction分别为save、update、delete、find
 */
public class BusinessProcessor implements Runnable {

    /**
     * Reply text for every action except BD. It stays null when a handler returns nothing, and
     * process then replaces it with a JSON message.
     */
    String result = null;
    String content = null;
    String className = null;

    String action = null;
    String subaction = null;

    /**
     * Holds the action from index 3 on, so the third character is skipped whatever it is:
     * "ST.user" gives actionType "ST" and actionName "user".
     */
    String actionName = null;
    String actionType = "";

    String __originalContent = null;

    public String getOriginalContent() {
        return __originalContent;
    }

    public void setOriginalContent(String __originalContent) {
        this.__originalContent = __originalContent;
    }

    private static final Logger __logger = Logger.getLogger(BusinessProcessor.class);
    /**
     * Captured once in the constructor and used in log lines and in the error report.
     */
    private final String stringAddress;

    /**
     * Throws SocketException if the reuse option cannot be set, before any reading starts.
     */
    public BusinessProcessor(Socket s) throws java.net.UnknownHostException, java.net.SocketException {
        this.socket = s;
        s.setReuseAddress(true);
        stringAddress = delicacy.socket.SocketUtils.getRemoteAddress(socket);
    }

    /**
     * 真正的操作在这个函数中
     */
    private boolean process() {
        // Start of the total time, which includes receiving the package and sending the reply.
        long time1 = System.currentTimeMillis();
        try {
// receive data
            PackageWithBinaryData receivedData = delicacy.common.CommonUtils.readBinaryFromPeer(socket);

            // The return value is ignored by run, which closes the socket in every case.
            if (receivedData == null) {//socket被强制关闭
                return false;
            }
// process data
            if (receivedData.getContent().equals("close")) {
                // A literal "close" request gets no reply, and run then closes the socket.
                return false;
            }
            __logger.info(receivedData.getContent());

            // Parses the package content as a query string. action, content and subaction are read
            // from it, and an ST find also reads currentPage, pageSize and addtionalCondition.
            java.util.Map<String, String> params = CommonUtils.getQueryMap(receivedData.getContent());

            String fullAction = params.get("action");
            content = params.get("content");
            subaction = params.get("subaction");

            // Requires at least three characters so that both substring calls succeed. A shorter
            // action raises an SQLException whose message is sent to the client.
            if (fullAction == null || fullAction.length() < 3) {
                throw new java.sql.SQLException("There are no action given ...");
            }
            actionType = fullAction.substring(0, 2);
            actionName = fullAction.substring(3);

            if (content != null) {
                // Decoded once here, so every handler below receives the decoded text.
                content = java.net.URLDecoder.decode(content, "UTF-8");
                __logger.info(content);
            }

            // Times only the handler call, separately from the total time started in time1.
            long executeStart = System.currentTimeMillis();
            // Selects the reply path after the switch. Only BD sets it to true, so only BD answers
            // with binary data.
            boolean isBinaryWorker = false;
            switch (actionType) {
                case "BD": {
                    // The name is looked up in the download table, and the instance is cast to
                    // GenericBinaryDownWorker. A class of another type fails with
                    // ClassCastException, which the catch below reports to the client.
                    className = AbstractProcessores.getDownloadProcessorClass(actionName);
                    GenericBinaryDownWorker bw = (GenericBinaryDownWorker) Class.forName(className).getDeclaredConstructor().newInstance();
                    if (bw == null) {
                        throw new java.sql.SQLException(String.format("Sorry, Could not found Query Class [%1$s].", className));
                    }
                    __logger.info("execute binary download ----> " + className);
                    isBinaryWorker = true;
                    // Replaces the package's raw content with the decoded content before the
                    // worker sees it.
                    receivedData.setContent(content);
                    // The returned package is sent after the commit. A null return means nothing
                    // is written back.
                    returnBinary = bw.execute(receivedData, this.socket);
                }
                break;
                case "BU": {
                    className = AbstractProcessores.getUploadProcessorClass(actionName);
                    GenericBinaryUpWorker bu = (GenericBinaryUpWorker) Class.forName(className).getDeclaredConstructor().newInstance();
                    if (bu == null) {
                        throw new java.sql.SQLException(String.format("Sorry, Could not found Query Class [%1$s].", className));
                    }
                    __logger.info("execute binary upload ----> " + className);
                    // BU answers through the string path, like the NQ, EP, BS and ST actions.
                    isBinaryWorker = false;
                    result = bu.execute(content, receivedData, this.socket);
                }
                break;
                case "NQ": {
                    className = AbstractProcessores.getQueryClass(actionName);
                    GenericQuery gq = (GenericQuery) Class.forName(className).getDeclaredConstructor().newInstance();
                    if (gq == null) {
                        throw new java.sql.SQLException(String.format("Sorry, Could not found Query Class [%1$s].", className));
                    }
                    __logger.info("execute Query ----> " + className);
                    result = gq.find(content);
                }
                break;
                case "EP": {
                    className = AbstractProcessores.getProcessorClass(actionName);
                    GenericProcessor gp = (GenericProcessor) Class.forName(className).getDeclaredConstructor().newInstance();
                    if (gp == null) {
                        throw new java.sql.SQLException(String.format("Sorry, Could not found Processor Class [%1$s].", className));
                    }
                    __logger.info("execute Processor ----> " + className);
                    result = gp.execute(content, null);
                }
                break;
                case "BS": {
                    className = AbstractProcessores.getSocketProcessorClass(actionName);
                    SocketProcessor sp = (SocketProcessor) Class.forName(className).getDeclaredConstructor().newInstance();
                    if (sp == null) {
                        throw new java.sql.SQLException(String.format("Sorry, Could not found Processor Class [%1$s].", className));
                    }
                    __logger.info("execute Socket Processor ----> " + className);
                    // The socket processor receives the socket itself along with the decoded
                    // content.
                    result = sp.execute(content, socket);
                }
                break;
                case "ST": {
                    className = AbstractProcessores.getTableHandlerClass(actionName);
                    GenericDao dao = (GenericDao) Class.forName(className).getDeclaredConstructor().newInstance();
                    if (dao == null) {
                        throw new java.sql.SQLException(String.format("Sorry, Could not found Table Class [%1$s].", className));
                    }

                    subaction = params.get("subaction");

                    // An empty or absent subaction is rejected here. A subaction matching no case
                    // leaves result null, and the client gets the null-result message.
                    if (subaction == null || subaction.equals("")) {
                        throw new java.sql.SQLException("Do you missing something like subaction.");
                    }

                    switch (subaction) {
                        case "save":
                            result = dao.save(content);
                            break;
                        case "update":
                            result = dao.update(content);
                            break;
                        case "delete":
                            result = dao.delete(content);
                            break;
                        case "find": {
                            String pageNo = null;
                            String pageSize = null;
                            String addtionalCondition = null;
                            pageNo = params.get("currentPage");
                            pageSize = params.get("pageSize");
                            addtionalCondition = params.get("addtionalCondition");
                            // Missing paging values become 0. A non-numeric value throws
                            // NumberFormatException, which is caught below and reported. For
                            // example, currentPage=3 and pageSize=20 pass 3 and 20 to find.
                            int currentPage = (pageNo == null ? 0 : Integer.valueOf(pageNo));
                            int pageLines = (pageSize == null ? 0 : Integer.valueOf(pageSize));
                            if (addtionalCondition != null) {
                                // Decoded on its own, because the decoding above applies only to
                                // content.
                                addtionalCondition = java.net.URLDecoder.decode(addtionalCondition, "UTF-8");
                            }

                            result = dao.find(content, currentPage, pageLines, addtionalCondition);
                        }
                        break;
                        case "findUsingKey":
                            result = dao.findUsingKey(content);
                            break;
                        case "saveOrUpdate":
                            result = dao.saveOrUpdate(content);
                            break;

                    }
                }
                break;
                // Any prefix other than the six handled here ends in an error reply.
                default:
                    throw new java.sql.SQLException("The action type is not correct !!!");
            }
            long executeEnd = System.currentTimeMillis();
            __logger.info(String.format("execute time is : %1$d", (executeEnd - executeStart)));

            // a failed commit goes to the catch below, which rolls back and answers the error
            if ( !ThreadConnection.getConnection(false).getConnection().getAutoCommit() ) {
                ThreadConnection.commit();
            }
// send data

            if (!isBinaryWorker) {
                // Ensures the string path always writes a reply, even when the handler returned
                // null.
                if (result == null) {
                    BaseCollection bc = new BaseCollection();
                    result = bc.toJSON("The result is null");
                }

                // Only replies shorter than 2048 characters are logged, which keeps large results
                // out of the log.
                if (result.length() < 2048) {
                    __logger.info(result);
                }

                CommonUtils.sendToPeer(socket, result);
            }else{
                // A BD worker that returned null gets no reply written.
                if (returnBinary != null){
                    CommonUtils.sendBinaryToPeer(socket, returnBinary);
                }
            }

            long time2 = System.currentTimeMillis();
            __logger.info(String.format("time used : %1$d", (time2 - time1)));

            return true;
        } catch (Throwable ex) {
            // Prints the remote address and stack trace for every failure, including a failure to
            // commit.
            System.err.printf("Business Processor Error, remote address : [%1$s]\n", this.stringAddress);
            ex.printStackTrace();
            // The rollback is attempted only when isUseDB returns false and auto-commit is off. A
            // failed rollback is logged and does not stop the error reply.
            if(!ThreadConnection.isUseDB()){
                try{
                    if ( !ThreadConnection.getConnection(false).getConnection().getAutoCommit() ) {
                        ThreadConnection.rollback();
                    }
                }catch(java.sql.SQLException ex1){
                    __logger.error(ex1.getMessage());
                }
            }

            // When the socket is closed or the failure was a socket error, no reply is tried and
            // false is returned.
            if (socket.isClosed() || ex instanceof java.net.SocketException || ex instanceof java.net.SocketTimeoutException) {
                long time2 = System.currentTimeMillis();
                __logger.info(String.format("Socket closed, exit. time used : %1$d", (time2 - time1)));
                return false;
            }

            // Otherwise the exception message is wrapped by BaseCollection.toJSON and sent, and
            // any failure while sending is ignored.
            try {
                BaseCollection bc = new BaseCollection();
                CommonUtils.sendToPeer(socket, bc.toJSON(ex.getMessage()));
            } catch (Exception e) {                
            }
        }

        // Reached after an error reply, so a reported error also counts as handled.
        return true;
    }

    private final Socket socket;
    /**
     * Set only by the BD branch and read when choosing the binary reply.
     */
    PackageWithBinaryData returnBinary;

    /**
     * Handles exactly one request per connection. process runs once, its result is ignored, and
     * the socket is closed whether it returned or threw.
     */
    @Override
    public void run() {
        __logger.info("start process a connection from " + stringAddress);
        try{
            process();
        }catch(Throwable tt){
            tt.printStackTrace();
        }
        closeSocket();
    }

    /**
     * Writes eight zero bytes, then shuts down both directions and closes. If any step fails, it
     * retries the shutdown and close, and at last tries close alone, swallowing that final error.
     */
    private void closeSocket() {
        byte[] buf = new byte[8];
        for (int i = 0; i < 8; i++) {
            buf[i] = 0;
        }
        try {
            socket.getOutputStream().write(buf);
            socket.shutdownInput();
            socket.shutdownOutput();
            socket.close();
        } catch (Throwable ex) {
            try{
                socket.shutdownInput();
                socket.shutdownOutput();
                socket.close();
            }catch(Throwable  ex1){
                ex1.printStackTrace();
                try{
                    socket.close();
                }catch(Throwable  ex2){
                }
            }
        }
    }

}

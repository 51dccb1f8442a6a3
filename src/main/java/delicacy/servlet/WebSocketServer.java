/*
 * Serves a WebSocket endpoint that takes query-string messages, as text or as compressed binary,
 * runs the query class registered for the message's action, and sends the result or an error JSON
 * back on the same session. The registries are static maps in AbstractProcessores, shared by every
 * endpoint instance and by DelicacyServlet. They are filled once by loadProcessores from
 * delicacy.properties through initProcessores. Each message runs its handler, then commits the
 * thread's connection when it is not in auto-commit, or rolls it back on any exception before the
 * error is sent.
 */
package delicacy.servlet;

import delicacy.common.BaseCollection;
import delicacy.common.CommonUtils;
import delicacy.common.GenericBase;
import delicacy.common.GenericQuery;
import delicacy.connection.ThreadConnection;
import delicacy.date.util.TimeSpanCalculator;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.servlet.ServletException;
import javax.websocket.EndpointConfig;
import javax.websocket.Extension;
import javax.websocket.OnClose;
import javax.websocket.OnError;
import javax.websocket.OnMessage;
import javax.websocket.OnOpen;
import javax.websocket.Session;
import javax.websocket.server.ServerEndpoint;
import javax.websocket.server.ServerEndpointConfig;

import org.apache.log4j.Logger;

@ServerEndpoint(value = "/websocket/server", configurator = DelicacyConfigurator.class)
public class WebSocketServer {

    /**
     * 打印日记
     */
    private static final Logger __logger = Logger.getLogger(WebSocketServer.class);

    /**
     * 连接session
     */
    private Session __session;

    /**
     * 加载的业务处理类
     */
    private static volatile AbstractProcessores processors = null;
    
    public static final String PUBLIC_KEY = "<public-key>";
    public static final String PRIVATE_KEY = "<private-key>";

    /**
     * Reuses a processor set that is already published, then the one DelicacyServlet loaded, and
     * loads one itself only when both are still null.
     */
    public WebSocketServer() {
        if (processors != null)
            return;
        
        processors = DelicacyServlet.processors;
        if (processors != null)
            return;
        loadProcessores();
    }

    /**
     * Loads the processors named in delicacy.properties; DelicacyServlet.init loads them here too.
     */
    static AbstractProcessores loadProcessores() {
        // The loop repeats every 10 seconds until the reflective class loading succeeds; other
        // exceptions leave this method uncaught.
        boolean success = false;
        while (!success) {
            try {
                // this is for the first time called.
                __logger.info("Delicacy Servlet startup ...");
                Properties prop = loadSystemProperties();
                AbstractProcessores ap;
                // Without delicacy.properties, the fixed class delicacy.servlet.Processors is used
                // and no query, table or process entries are read.
                if (prop == null) {
                    ap = (AbstractProcessores) Class.forName("delicacy.servlet.Processors").newInstance();
                } else {
                    String name = prop.getProperty("delicacy.processor");
                    if (name == null) {
                        // A properties file lacking delicacy.processor falls back to the base
                        // class but still has its prefixed entries registered.
                        ap = new AbstractProcessores();
                    } else {
                        __logger.info(String.format("delicacy.processor ----> %1$s", name));
                        ap = (AbstractProcessores) Class.forName(name).newInstance();
                    }
                    initProcessores(prop, ap);
                }
                ap.initTables();
                // These built-in entries are put after initProcessores, so they replace any
                // same-named entries from the properties file.
                AbstractProcessores.PROCESSORS.put("AddDomainValue", "delicacy.system.executor.AddDomainValue");
                AbstractProcessores.QUERIES.put("DomainValue", "delicacy.system.executor.DomainValueHandler");
                ap.initCache();
                // set only when filled, so an endpoint made meanwhile never takes it half loaded
                processors = ap;
                __logger.info("processores successed loaded ...");
                success = true;
            } catch (ClassNotFoundException | InstantiationException | IllegalAccessException ex) {
                // loading failed, try again in 10 seconds.
                __logger.info("processores load failed, will try again in 10s ...");
                ex.printStackTrace();
                // An interrupted sleep is only logged; the loop goes on trying.
                try {
                    Thread.sleep(10000);
                } catch (InterruptedException ex1) {
                    __logger.info(ex1.getMessage());
                }
            }
        }
        // Returns the static field, which the successful pass has just set to ap.
        return processors;
    }

    /**
     * 连接被创建时会被调用
     *
     * @param session 连接session
     *
     */
    @OnOpen
    public void start(Session session, EndpointConfig ec) {
        __session = session;
        // The cast holds because this class is declared with @ServerEndpoint; the loops below only
        // log the configured and negotiated extension names.
        ServerEndpointConfig sec = (ServerEndpointConfig) ec;
        List<Extension> extensions = sec.getExtensions();
        for (Extension ex : extensions) {
            __logger.info(String.format("extension Name --> %1$s", ex.getName()));
        }
        
        List<Extension> clientExtensions = session.getNegotiatedExtensions();
        for (Extension ex : clientExtensions) {
            __logger.info(String.format("Client extension Name --> %1$s", ex.getName()));
        }
        __logger.info(String.format("connected from %1$s", session.getId()));
    }

    /**
     * 连接关闭时会被调用
     */
    @OnClose
    public void end() {
        __logger.info("connection closed by client.");
    }

    @OnMessage
    public void incomingBinary(ByteBuffer ba) {
        try {
            // Copies the buffer's remaining bytes before decompressing; failures in reading or
            // decompressing are answered here, since incoming reports its own errors.
            byte[] bytes = new byte[ba.remaining()];
            ba.get(bytes);
            String content = Base64Utils.decompressFromBytes(bytes);
            __logger.info(String.format("binary message received. original length is %1$d, decompressed: %2$d", 
                    bytes.length, content.length()));
            incoming(content);
        } catch (Exception ex) {
            ex.printStackTrace();
            BaseCollection<GenericBase> bcg = new BaseCollection<>();
            try {
                __session.getBasicRemote().sendText(bcg.toJSON(GenericBase.escapeString(ex.getMessage())));
            } catch (IOException ex1) {
                ex1.printStackTrace();
            }
        }
    }
    
    /**
     * 客户端发送消息时会被调用
     *
     * @param message 发送过来的消息
     */
    @OnMessage
    public void incoming(String message) {
        String result = null;
        String content = null;
        String className = null;
        String actionType = "";

        TimeSpanCalculator totalTimer = new TimeSpanCalculator();
        totalTimer.recordTime();
        try {
            if (processors == null) {
                throw new SQLException("Processores not inited.");
            }
            TimeSpanCalculator tsc = new TimeSpanCalculator();
            tsc.recordTime();
            // The message is parsed as a query map; only the action and content keys are read.
            Map<String, String> parameters = CommonUtils.getQueryMap(message);
            String action = parameters.get("action");
            if (action == null || action.equals("")) {
                throw new ServletException("Do you missing something like action.");
            }
            // The first two characters are the action type and everything after the third is the
            // name, e.g. "NQ_Orders" gives type "NQ" and name "Orders"; an action shorter than
            // three characters throws here and is answered through the catch.
            actionType = action.substring(0, 2);
            String actionName = action.substring(3);
            
            switch (actionType) {
                case "DW": // download file operations.
                    break;
                default:
                    content = parameters.get("content");
                    // Every type except DW needs a content parameter; a missing one makes decode
                    // throw, which ends in the error reply.
                    content = URLDecoder.decode(content, "UTF-8");

                    tsc.recordTime();
                    __logger.info(String.format("Read from agent time : %1$d", tsc.getLastTime()));
                    __logger.info(content);
                    break;
            }
            
            switch (actionType) {
                // NQ actions look up the query class by the short name after the prefix.
                case "NQ":
                    className = AbstractProcessores.getQueryClass(actionName);
                    GenericQuery gq = (GenericQuery) Class.forName(className).newInstance();
                    if (gq == null) {
                        throw new ServletException(String.format("Sorry, Could not found Query Class [%1$s].", className));
                    }

                    __logger.info("execute Query ----> " + className);
                    result = gq.find(content);
                    break;
                // Any other type is looked up by the whole action string, queries first, e.g.
                // "DomainValue" has type "Do" but is found in QUERIES and run as a query.
                default:
                    String actionClass = null;
                    if ((actionClass = AbstractProcessores.QUERIES.get(action)) != null) {
                        actionType = "NQ";
                    } else if ((actionClass = AbstractProcessores.PROCESSORS.get(action)) != null) {
                        actionType = "EP";
                    }
                    if (actionClass == null) {
                        throw new SQLException(String.format("action %1$s not defined.", action));
                    }

                    switch (actionType) {
                        case "NQ":
                            gq = (GenericQuery) Class.forName(actionClass).newInstance();
                            if (gq == null) {
                                throw new ServletException(String.format("Sorry, Could not found Query Class [%1$s].", actionClass));
                            }
                            __logger.info("execute Query ----> " + actionClass);
                            result = gq.find(content);
                            break;
                        // Processor actions run nothing here, so result stays null.
                        case "EP":
                        default:
                            break;
                    }
                    break;
            }
            tsc.recordTime();
            __logger.info(String.format("process time : %1$d", tsc.getLastTime()));
            
            // a failed commit goes to the catch below, which rolls back and answers the error
            if (!ThreadConnection.getConnection(false).getConnection().getAutoCommit()) {
                ThreadConnection.commit();
            }
            
            tsc.recordTime();
            __logger.info(String.format("process transaction time : %1$d", tsc.getLastTime()));
            // No reply is sent when result is null, as for EP and DW actions, even though the
            // transaction was committed.
            if (result != null && !actionType.equals("DW")) {
                __session.getBasicRemote().sendText(result);
            }
            tsc.recordTime();
            __logger.info(String.format("send back time : %1$d", tsc.getLastTime()));
        } catch (Exception ex) {
            try {
                try {
                    // Rollback is attempted only outside auto-commit; if it fails, that is logged
                    // and the original error is still sent to the client.
                    if (!ThreadConnection.getConnection(false).getConnection().getAutoCommit()) {
                        ThreadConnection.rollback();
                    }
                } catch (SQLException ex1) {
                    __logger.error(ex1.getMessage());
                }
                
                ex.printStackTrace();
                BaseCollection<GenericBase> bcg = new BaseCollection<>();
                // The client gets a JSON error built from the escaped exception message.
                __session.getBasicRemote().sendText(bcg.toJSON(GenericBase.escapeString(ex.getMessage())));
            } catch (IOException ex1) {
                __logger.error(ex1);
            }
        }
        // Total time is logged after both success and failure.
        totalTimer.recordTime();
        __logger.info(String.format("Total time used : [%1$d]", totalTimer.getLastTime()));        
    }

    /**
     * Errors are only printed; nothing is sent to the client and the session is not closed here.
     */
    @OnError
    public void onError(Throwable t) throws Throwable {
        t.printStackTrace();
    }
    
    /**
     * Splits each key at its first dot and files the value by prefix, e.g.
     * "query.Orders=x.OrdersQuery" puts QUERIES["Orders"]; keys without a dot or with another
     * prefix, such as delicacy.processor, are skipped.
     */
    private static void initProcessores(Properties prop, AbstractProcessores ap) {
        for (Object key : prop.keySet()) {
            String name = (String) key;
            String val = prop.getProperty(name);
            int idx = name.indexOf('.');
            if (idx == -1) {
                continue;
            }
            String prefix = name.substring(0, idx);
            String className = name.substring(idx + 1);
            
            switch (prefix) {
                case "query":
                    AbstractProcessores.QUERIES.put(className, val);
                    break;
                case "table":
                    AbstractProcessores.DAOS.put(className, val);
                    break;
                case "process":
                    AbstractProcessores.PROCESSORS.put(className, val);
                    break;
                case "upload":
                    AbstractProcessores.UPLOADPROCESSORS.put(className, val);
                    break;
                case "download":
                    AbstractProcessores.DOWNLOADPROCESSORS.put(className, val);
                    break;
            }
        }
    }

    /**
     * Returns null both when delicacy.properties is absent and when loading it fails, which makes
     * loadProcessores use its fixed fallback class.
     */
    private static Properties loadSystemProperties() {
        Properties prop = new Properties();
        try (InputStream resource = DelicacyServlet.class.getClassLoader().getResourceAsStream("delicacy.properties")) {
            if (resource == null) {
                return null;
            } else {
                prop.load(resource);
            }
            return prop;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }
}

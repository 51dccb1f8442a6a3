/*
 * Client that keeps connection settings (server, port, service, servlet, action, subaction and
 * action type) and runs queries and processors by action name. The execute methods record the
 * action name and type, then send through SocketClient.callOperation with an NQ_ or EP_ prefix, so
 * the request goes to the socket server set in ServerConfiguration rather than to the server and
 * port held here. generateURL turns the held settings into an HTTP URL whose action parameter
 * carries a prefix chosen from the action type.
 */
package delicacy.httpclient;

import delicacy.common.GenericCondition;
import delicacy.common.MapUtils;

import java.util.Map;

import org.apache.http.client.utils.URIBuilder;

/// <summary>
/// Delicacy客户端调用封装类
/// 客户端调用
/// </summary>
public class DelicacyClient {

    /**
     * Action type codes stored in __actionType; generateURL maps them to the prefixes NQ_, EP_,
     * ST_, UP_ and DW_.
     */
    public static final int NORMAL_QUERY = 0;
    public static final int PROCESSOR = 1;
    public static final int SINGAL_TABLE = 2;
    public static final int UPLOAD = 3;
    public static final int DOWNLOAD = 4;

    public DelicacyClient() {
        /// <summary>
        /// Delicacy客户端调用的构造函数
        /// </summary>
    }

    /**
     * Only the service name is set; server, port and servlet keep their field defaults and the
     * action stays null.
     */
    public DelicacyClient(String service) {
        /// <summary>
        /// Delicacy根据service进行调用
        /// 服务器地址：127.0.0.1
        /// 端口：80
        /// </summary>
        /// <param name="service">服务名称</param>
        __serviceName = service;
    }

    /**
     * Delegates with a null server and port 0, which the full constructor treats as leave the
     * default.
     */
    public DelicacyClient(String service, String action) {
        /// <summary>
        /// Delicacy根据service和action进行调用
        /// 服务器地址：127.0.0.1
        /// 端口：80
        /// </summary>
        /// <param name="service">服务名称</param>
        /// <param name="action">delicacy的生成名称</param>
        this(null, 0, service, null, action, null);
    }

    /**
     * Each argument replaces its default only when given: null strings and a port of zero or less
     * are ignored, so port 0 keeps 80 and a null servlet keeps the default servlet name.
     */
    public DelicacyClient(String server, int port, String service, String servlet, String action, String subaction) {
        /// <summary>
        /// Delicacy根据service，servlet，action和参数进行调用
        /// </summary>
        /// <param name="server">服务器地址</param>
        /// <param name="port">端口</param>
        /// <param name="service">服务名称</param>
        /// <param name="servlet">服务的servlet名称</param>
        /// <param name="action">delicacy的生成名称</param>
        /// <param name="subaction">子操作名称</param>
        if (server != null) {
            __serverName = server;
        }
        if (port > 0) {
            __port = port;
        }

        if (service != null) {
            __serviceName = service;
        }

        if (servlet != null) {
            __servletName = servlet;
        }

        if (action != null) {
            __actionName = action;
        }

        if (subaction != null) {
            __subaction = subaction;
        }
    }

    /// 执行查询操作
    public String executeQuery(String action, GenericCondition condition) throws Exception
    {
        // The condition is serialized with toJSON, so a null condition throws a
        // NullPointerException here.
        return executeQuery(action, condition.toJSON());
    }

    /// 执行查询操作
    public String executeQuery(String action) throws Exception
    {
        // An empty JSON object is sent as the condition.
        return executeQuery(action, "{}");
    }

    /// 执行查询操作
    public String executeQuery(String action, Map condition) throws Exception
    {
        this.__actionName = action;
        this.__actionType = DelicacyClient.NORMAL_QUERY;
        // An empty sub-operation is passed; callOperation appends a subaction only when
        // isNullOrEmpty returns false for it.
        return SocketClient.callOperation("NQ_" + action, "", MapUtils.toJSON(condition));
    }

    /// 执行查询操作
    public String executeQuery(String action, String condition) throws Exception
    {
        this.__actionName = action;
        this.__actionType = DelicacyClient.NORMAL_QUERY;
        // NQ_ is always prepended, so an action already named NQ_Foo is sent as NQ_NQ_Foo, whereas
        // SocketClient.executeQuery adds the prefix only when it is missing.
        return SocketClient.callOperation("NQ_" + action, "", condition);
    }

    /// 执行自定义的操作
    public String executeProcessor(String action) throws Exception
    {
        return executeProcessor(action, "{}");

    }

    /// 执行自定义的操作
    public String executeProcessor(String action, String condition) throws Exception
    {
        this.__actionName = action;
        this.__actionType = DelicacyClient.PROCESSOR;
        // Goes through callOperation with EP_, not through callSocketOperation, which would prefix
        // BS_ instead.
        return SocketClient.callOperation("EP_" + action, "", condition);

    }

    /// 执行自定义的操作
    public String executeProcessor(String action, Map condition) throws Exception
    {
        this.__actionName = action;
        this.__actionType = DelicacyClient.PROCESSOR;
        return SocketClient.callOperation("EP_" + action, "", MapUtils.toJSON(condition));
    }

    /**
     * Builds the URL from the held fields: the path is /service/servlet, the action parameter is
     * the type prefix followed by the action name, and subaction is added when set. For example,
     * service svc, action Foo and type PROCESSOR give path /svc/DelicacyServlet with
     * action=EP_Foo. A null service or action name is appended as the text null.
     */
    protected String generateURL()
    {
        StringBuilder sb = new StringBuilder();
        sb.append("/");
        sb.append(__serviceName);
        sb.append("/");
        sb.append(__servletName);
        URIBuilder ub = new URIBuilder();
        ub.setScheme("http").setHost(__serverName).setPort(__port).setPath(sb.toString());

        // The builder is emptied and reused to assemble the action parameter.
        sb.setLength(0);

        switch (__actionType) {
            case NORMAL_QUERY:
                sb.append("NQ_");
                break;
            case PROCESSOR:
                sb.append("EP_");
                break;
            case SINGAL_TABLE:
                sb.append("ST_");
                break;
            case UPLOAD:
                sb.append("UP_");
                break;
            case DOWNLOAD:
            // Any action type outside the defined codes falls through to the download prefix.
            default:
                sb.append("DW_");
                break;
        }

        sb.append(__actionName);
        ub.setParameter("action", sb.toString());
        // A null subaction adds no parameter at all.
        if (__subaction != null) {
            ub.setParameter("subaction", __subaction);
        }

        return ub.toString();
    }

    ///http协议 server默认值为 127.0.0.1
    private String __serverName = "127.0.0.1";
    /**
     * Default port, used unless the constructor or setPort supplies another.
     */
    private int __port = 80;
    private String __serviceName;
    private String __servletName = "DelicacyServlet";
    private String __actionName;
    private String __subaction;
    /**
     * Set by each execute method before sending; generateURL reads it to choose the prefix.
     */
    private int __actionType = NORMAL_QUERY;// 0查询 1自定义函数 2单表操作 3上传 4下载

    public String getServerName() { return __serverName; }
    public void setServerName(String serverName) { __serverName = serverName;  }

    public int getPort() { return __port;  }
    public void setPort(int port) { __port = port;  }

    public String getServiceName() { return __serviceName;  }
    public void setServiceName(String serviceName) { __serviceName = serviceName;  }

    public String getServletName() { return __servletName; }
    public void setServletName(String servletName) { __servletName = servletName; }

    public String getActionName() { return __actionName; }
    public void setActionName(String actionName) { __actionName = actionName; }

    public String getSubaction() { return __subaction; }
    public void setSubaction(String subaction) { __subaction = subaction; }

    public int getActionType() { return __actionType; }
    public void setActionType(int actionType) { this.__actionType = actionType; }

}

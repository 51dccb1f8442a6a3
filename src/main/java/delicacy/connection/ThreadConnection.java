/*
 * Keeps JDBC connections per thread, configured from a connection.properties resource on the
 * classpath. Each thread has a map in connections from a name to a DelicacyConnection wrapper.
 * getConnection creates the thread's default entry on first use, reconnects it when it is closed
 * or fails a test query, and stamps its checkout time; the transaction helpers switch autocommit
 * on that same connection. Named connections and SQL Server logins are cached in the same map
 * under their own keys without a health check, while ConnectionCheckTask walks and repairs the map
 * from its timer thread.
 */
package delicacy.connection;

import delicacy.common.BaseHelpUtils;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

public class ThreadConnection {

    private static final Logger LOGGER = Logger.getLogger(ThreadConnection.class);

    /**
     * Loaded once by the static block: connection.default names the default connection, and for a
     * name N, connection.N holds the driver class while connection.N.url, .uid and .pwd hold its
     * login.
     */
    private static final Properties PROPERTIES = new Properties();

    /**
     * Outer and inner maps are concurrent, since each inner map is written by both its owner thread
     * and ConnectionCheckTask.
     */
    public static ConcurrentHashMap<Thread, Map<String, DelicacyConnection>> connections = new ConcurrentHashMap<>();
    /**
     * Connection name to the URL last used for it by createNewConnection; read by
     * isDefaultConnection.
     */
    public static ConcurrentHashMap<String, String> DBURLS = new ConcurrentHashMap<>();

    private static final String PROPERTY_NAME = "/connection.properties";
    private static final String PROFIX_NAME = "connection.";
    private static final String PROFIX_SERVER_NAME = "server.";
    public static final String DEFAULT_NAME = "default";
    private static final String LICENCESERVERNAME = "licence.";
    private static final String STORAGESERVERNAME = "storage.";
    /**
     * Cached result of isUseDB; null means not yet computed.
     */
    public static Boolean USEDB = null;

    static {
        // A missing resource or an IOException is only logged; every property lookup then returns
        // null.
        try (InputStream resourceAsStream = ThreadConnection.class.getResourceAsStream(ThreadConnection.PROPERTY_NAME)) {
            if (resourceAsStream == null) {
                throw new IOException(ThreadConnection.PROPERTY_NAME);
            }
            PROPERTIES.load(resourceAsStream);
        } catch (IOException ioe) {
            LOGGER.error("connection.properties not found");
        }
    }

    public static boolean isUseDB() {
        if (USEDB != null) {
            return USEDB;
        }
        // True only when the default connection's driver is the embedded Derby driver; the answer
        // is then cached for the life of the class.
        if ("org.apache.derby.jdbc.EmbeddedDriver".equals(ThreadConnection.getDefaultDriver())) {
            USEDB = true;
            return true;
        }
        USEDB = false;
        return false;
    }

    public static boolean testConnection(DelicacyConnection dc) {
        // The statement is closed by try-with-resources. Derby only creates it without running a
        // query, Oracle needs the dual table and every other type runs a bare select 1; any
        // SQLException, including one from createStatement on a closed connection, gives false.
        try (Statement stmt = dc.getConnection().createStatement()) {
            if (dc.getDatabaseType() != DelicacyConnection.DBTYPE_DERBY) {
                if (dc.getDatabaseType() != DelicacyConnection.DBTYPE_ORACLE) {
                    stmt.executeQuery("select 1");
                } else {
                    stmt.executeQuery("select 1 from dual");
                }
            }
            return true;
        } catch (SQLException ex) {
            ex.printStackTrace();
            return false;
        }
    }

    public static DelicacyConnection getConnection() throws SQLException {
        return getConnection(true);
    }

    /**
     * needTest false skips the test query but not the closed check; the returned wrapper stays in
     * this thread's map and may be repaired in place later, here or by ConnectionCheckTask.
     */
    public static DelicacyConnection getConnection(boolean needTest) throws SQLException {
        Thread thread = Thread.currentThread();
        Map<String, DelicacyConnection> conns = connections.get(thread);
        if (conns == null) {
            conns = new ConcurrentHashMap<>();
            connections.put(thread, conns);
        }
        DelicacyConnection dc = conns.get(DEFAULT_NAME);
        //没有默认连接则创建
        if (dc == null) {
            dc = createDefaultConnection();
            conns.put(DEFAULT_NAME, dc);
        }
        // A null or closed connection is replaced without closing, while one that fails the test
        // is closed first; either way the same wrapper object is kept.
        if (dc.getConnection() == null || dc.getConnection().isClosed()) {
            LOGGER.info(String.format("Thread [%1$s] connection closed, reconnected...", thread.getName()));
            DelicacyConnection d = createDefaultConnection();
            dc.setConnection(d.getConnection());
            dc.setDatabaseType(d.getDatabaseType());
        } else if (needTest && !testConnection(dc)) {
            LOGGER.info(String.format("Thread [%1$s] connection test failed, reconnected...", thread.getName()));
            closeConnection(dc.getConnection());
            DelicacyConnection d = createDefaultConnection();
            dc.setConnection(d.getConnection());
            dc.setDatabaseType(d.getDatabaseType());
        }
        // Stamped on every call, whether the connection was healthy or repaired.
        dc.setCheckoutTime(System.currentTimeMillis());
        return dc;
    }

    public static void beginTransaction() throws SQLException {
        // Uses the tested path, so a broken connection is swapped out before autocommit is turned
        // off; the transaction then lives on this thread's default connection until commit or
        // rollback.
        DelicacyConnection dc = getConnection();
        Connection conn = dc.getConnection();
        conn.setAutoCommit(false);
    }

    public static void commit() throws SQLException {
        // No test query here; if the connection has been closed meanwhile, a new one is swapped
        // in, which under JDBC starts in autocommit mode, so the check below returns without
        // committing.
        DelicacyConnection dc = getConnection(false);
        Connection conn = dc.getConnection();
        if (conn.getAutoCommit()) {
            return;
        }
        conn.commit();
        // Restores autocommit so later statements on this shared connection run on their own
        // again.
        conn.setAutoCommit(true);
    }

    /**
     * Never throws: any SQLException is logged at info level.
     */
    public static void rollback() {
        try {
            DelicacyConnection dc = getConnection(false);
            Connection conn = dc.getConnection();
            if (conn.getAutoCommit()) {
                return;
            }
            conn.rollback();
            conn.setAutoCommit(true);
        } catch (SQLException ex) {
            LOGGER.info(ex);
        }
    }

    /**
     * 获取连接
     *
     * @return
     */
    public static Connection getConnection(String connectionName) throws SQLException {
        // There is no closed check or test here, so a cached entry is returned as it is. Entries
        // are keyed by the given name, so asking for the configured default name, such as erp,
        // builds a second connection beside the one under default.
        Thread thread = Thread.currentThread();
        Map<String, DelicacyConnection> conns = connections.get(thread);
        if (conns == null) {
            conns = new ConcurrentHashMap<>();
            connections.put(thread, conns);
        }
        DelicacyConnection dc = conns.get(connectionName);
        //无连接则创建
        if (dc == null) {
            dc = createNewConnection(connectionName);
            dc.setCheckoutTime(System.currentTimeMillis());
            conns.put(connectionName, dc);
        }
        return dc.getConnection();
    }

    public static DelicacyConnection getDelicacyConnection(String connectionName) throws SQLException {
        // A name whose URL matches the default's is routed to the default entry, with its health
        // check, instead of opening another connection.
        if (isDefaultConnection(connectionName)) {
            return getConnection();
        }
        Thread thread = Thread.currentThread();
        Map<String, DelicacyConnection> conns = connections.get(thread);
        if (conns == null) {
            conns = new ConcurrentHashMap<>();
            connections.put(thread, conns);
        }
        DelicacyConnection dc = conns.get(connectionName);
        //无连接则创建
        if (dc == null) {
            dc = createNewConnection(connectionName);
            dc.setCheckoutTime(System.currentTimeMillis());
            conns.put(connectionName, dc);
        }
        return dc;
    }

    /**
     * First compares configured URLs, then URLs seen at connect time; a name with no URL seen yet
     * does not count as the default there.
     */
    public static boolean isDefaultConnection(String connectionName) {
        // Example: with connection.default=erp and connection.erp.url and connection.hr.url set to
        // the same URL, hr counts as the default; two missing URLs also compare equal, so an
        // unconfigured name passes at this step.
        String defaultName = PROPERTIES.getProperty(ThreadConnection.PROFIX_NAME + ThreadConnection.DEFAULT_NAME);
        String defaultURL = PROPERTIES.getProperty(ThreadConnection.PROFIX_NAME + defaultName + ".url");
        String currentURL = PROPERTIES.getProperty(ThreadConnection.PROFIX_NAME + connectionName + ".url");
        if (Objects.equals(defaultURL, currentURL)) {
            return true;
        }
        return DBURLS.get(connectionName) != null && Objects.equals(DBURLS.get(defaultName), DBURLS.get(connectionName));
    }

    /**
     * Cached per thread under server, databaseName and uid, so each server and login keeps its own
     * entry.
     */
    public static Connection getSQLConnection(String server, String databaseName, String uid, String pwd) throws SQLException {
        Thread thread = Thread.currentThread();
        Map<String, DelicacyConnection> conns = connections.get(thread);
        if (conns == null) {
            conns = new ConcurrentHashMap<>();
            connections.put(thread, conns);
        }
        // E.g. server db1, database sales and uid sa give the key db1/sales/sa; the password is
        // not part of the key, so a later call with another password gets the cached connection.
        String key = String.format("%1$s/%2$s/%3$s", server, databaseName, uid);
        DelicacyConnection dc = conns.get(key);
        //无连接则创建
        if (dc == null) {
            dc = new DelicacyConnection();
            dc.setConnection(getSQLServerConnection(server, databaseName, uid, pwd));
            dc.setCheckoutTime(System.currentTimeMillis());
            conns.put(key, dc);
        }
        return dc.getConnection();
    }

    public static String getServerURL(String serverName) {
        return PROPERTIES.getProperty(ThreadConnection.PROFIX_SERVER_NAME + serverName);
    }

    public static String getLicenceServerURL() {
        return PROPERTIES.getProperty(ThreadConnection.LICENCESERVERNAME + ThreadConnection.DEFAULT_NAME);
    }

    public static String getStorageServerURL() {
        return PROPERTIES.getProperty(ThreadConnection.STORAGESERVERNAME + ThreadConnection.DEFAULT_NAME);
    }

    public static int getStoragePoolNum() {
        int poolnum = BaseHelpUtils.getIntValue(PROPERTIES.getProperty("storage.poolnum"));
        // A parsed value of 0 falls back to 100.
        return poolnum == 0 ? 100 : poolnum;
    }

    public static int getServerPoolNum() {
        int poolnum = BaseHelpUtils.getIntValue(PROPERTIES.getProperty("server.poolnum"));
        // Same fallback to 100 as getStoragePoolNum.
        return poolnum == 0 ? 100 : poolnum;
    }

    public static String getLicenceServerURL(String serverName) {
        return PROPERTIES.getProperty(ThreadConnection.LICENCESERVERNAME + serverName);
    }

    public static boolean isStartupSocketServer() {
        return BaseHelpUtils.getBoolean(PROPERTIES.getProperty("server.startup"));
    }

    public static boolean isStartupLicenceServer() {
        return BaseHelpUtils.getBoolean(PROPERTIES.getProperty(LICENCESERVERNAME + "startup"));
    }

    public static boolean isStartupStorageServer() {
        return BaseHelpUtils.getBoolean(PROPERTIES.getProperty(STORAGESERVERNAME + "startup"));
    }

    public static DelicacyConnection createNewConnection(String connectionName) throws SQLException {
        String driverName = PROPERTIES.getProperty(ThreadConnection.PROFIX_NAME + connectionName);
        String url = PROPERTIES.getProperty(ThreadConnection.PROFIX_NAME + connectionName + ".url");
        String uid = PROPERTIES.getProperty(ThreadConnection.PROFIX_NAME + connectionName + ".uid");
        String pwd = PROPERTIES.getProperty(ThreadConnection.PROFIX_NAME + connectionName + ".pwd");
        // Recorded before the driver is loaded or the connection made, so a failed attempt still
        // leaves its URL here.
        DBURLS.put(connectionName, url);
        // The password is masked in the log; driver, URL and uid are written as they are.
        LOGGER.info(String.format("\ndriver = [%1$s] \nurl = [%2$s]\nuid = [%3$s]\npwd = [******]\n",
                driverName, url, uid));
        DelicacyConnection dc = new DelicacyConnection();
        try {
            // Loading the class by name lets older drivers register with DriverManager; a missing
            // class becomes an SQLException.
            Class.forName(driverName);
        } catch (ClassNotFoundException ex) {
            String errmsg = String.format("%1$s class not found", driverName);
            LOGGER.error(errmsg);
            throw new SQLException(errmsg);
        }
        Connection connection = DriverManager.getConnection(url, uid, pwd);
        dc.setConnection(connection);
        // The product name reported by the driver picks the database type that testConnection uses
        // to choose its query.
        String dbName = connection.getMetaData().getDatabaseProductName();
        LOGGER.info(String.format("Database Name = [%1$s]", dbName));
        // DB2 reports its platform after the name (such as "DB2/LINUXX8664"); any product name not
        // listed is treated as SQL Server.
        switch (dbName.startsWith("DB2") ? "DB2" : dbName) {
            case "PostgreSQL":
                dc.setDatabaseType(DelicacyConnection.DBTYPE_POSTGRESQL);
                break;
            case "MySQL":
            case "MariaDB":
                dc.setDatabaseType(DelicacyConnection.DBTYPE_MYSQL);
                break;
            case "Oracle":
                dc.setDatabaseType(DelicacyConnection.DBTYPE_ORACLE);
                break;
            case "Apache Derby":
                dc.setDatabaseType(DelicacyConnection.DBTYPE_DERBY);
                break;
            case "DB2":
                dc.setDatabaseType(DelicacyConnection.DBTYPE_DB2);
                break;
            default:
                dc.setDatabaseType(DelicacyConnection.DBTYPE_SQLSERVER);
                break;
        }
        return dc;
    }

    public static Connection getConnection(String driver, String url, String uid, String pwd) throws SQLException {
        // Opens an uncached connection that is never put in the thread map, so the caller must
        // close it.
        try {
            Class.forName(driver);
        } catch (ClassNotFoundException ex) {
            String errmsg = String.format("%1$s class not found", driver);
            LOGGER.error(errmsg);
            throw new SQLException(errmsg);
        }
        return DriverManager.getConnection(url, uid, pwd);
    }

    public static Connection getSQLServerConnection(String server, String databaseName, String uid, String pwd) throws SQLException {
        try {
            Class.forName("net.sourceforge.jtds.jdbc.Driver");
        } catch (ClassNotFoundException ex) {
            String errmsg = String.format("net.sourceforge.jtds.jdbc.Driver class not found");
            LOGGER.error(errmsg);
            throw new SQLException(errmsg);
        }
        String url = String.format("jdbc:jtds:sqlserver://%1$s/%2$s", server, databaseName);
        return DriverManager.getConnection(url, uid, pwd);
    }

    /**
     * 创建默认连接
     *
     * @return
     */
    public static DelicacyConnection createDefaultConnection() throws SQLException {
        // Two-step lookup: connection.default gives a name, whose own settings are then used.
        String connectionName = PROPERTIES.getProperty(ThreadConnection.PROFIX_NAME + ThreadConnection.DEFAULT_NAME);
        return createNewConnection(connectionName);
    }

    /**
     * 获取默认的驱动名称 PostgreSQL :org.postgresql.Driver
     *
     * @return
     */
    public static String getDefaultDriver() {
        String connectionName = PROPERTIES.getProperty(ThreadConnection.PROFIX_NAME + ThreadConnection.DEFAULT_NAME);
        // E.g. connection.default=main with connection.main=org.postgresql.Driver returns
        // org.postgresql.Driver.
        return PROPERTIES.getProperty(ThreadConnection.PROFIX_NAME + connectionName);
    }

    public static void closeAllConnections() {
        // count covers only closes that succeeded; the first close that throws ends both loops, so
        // the outer clear and the summary log are skipped and the remaining connections stay open
        // and registered.
        int count = 0;
        try {
            for (Map<String, DelicacyConnection> conns : connections.values()) {
                for (DelicacyConnection dc : conns.values()) {
                    dc.getConnection().close();
                    count++;
                }
                conns.clear();
            }
            connections.clear();
            LOGGER.info(String.format("There are [%1$d] connections closed.", count));
        } catch (SQLException ex) {
            LOGGER.error(ex.getMessage());
        }
    }

    /**
     * 获取新的连接
     *
     * @return
     */
    public static Connection getNewConnection() {
        DelicacyConnection dc;
        // The connection returned is not registered in the thread map and belongs to the caller,
        // who must close it; any SQLException is printed and gives null.
        try {
            dc = createDefaultConnection();
            if (dc == null) {
                dc = createDefaultConnection();
            }
            if (dc.getConnection() == null || dc.getConnection().isClosed()) {
                LOGGER.info("connection closed, reconnected...");
                DelicacyConnection d = createDefaultConnection();
                dc.setConnection(d.getConnection());
                dc.setDatabaseType(d.getDatabaseType());
            } else if (!testConnection(dc)) {
                LOGGER.info("connection test failed, reconnected...");
                closeConnection(dc.getConnection());
                DelicacyConnection d = createDefaultConnection();
                dc.setConnection(d.getConnection());
                dc.setDatabaseType(d.getDatabaseType());
            }
        } catch (SQLException ex) {
            ex.printStackTrace();
            return null;
        }
        return dc.getConnection();
    }

    public static void closeConnection(Connection conn) {
        try {
            // Failures are logged, never thrown.
            conn.close();
        } catch (SQLException sqe) {
            LOGGER.error("Connection close SQLException。" + sqe);
        }
    }

    public static void rollbackConnection(Connection conn) {
        try {
            // Rolls back only inside a transaction and leaves autocommit as it was, whereas
            // rollback turns it back on.
            if (!conn.getAutoCommit()) {
                conn.rollback();
            }
        } catch (SQLException sqe) {
            LOGGER.error("Connection rollback SQLException。" + sqe);
        }
    }
}

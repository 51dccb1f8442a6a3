package delicacy.connection;

import java.sql.Connection;

/**
 * Holds one JDBC connection with its checkout time and database type code.
 */
public class DelicacyConnection {

    /**
     * Type codes used by ThreadConnection.testConnection to pick the probe query.
     */
    public static final int DBTYPE_POSTGRESQL = 0;
    public static final int DBTYPE_MYSQL = 1;
    public static final int DBTYPE_ORACLE = 2;
    public static final int DBTYPE_SQLSERVER = 3;
    public static final int DBTYPE_DERBY = 4;
    public static final int DBTYPE_DB2 = 5;

    private Connection __connection;//数据库连接
    private long __checkoutTime;//时间

    /**
     * @return the __connection
     */
    public Connection getConnection() {
        return __connection;
    }

    /**
     * @param connection the __connection to set
     */
    public void setConnection(Connection connection) {
        this.__connection = connection;
    }

    /**
     * @return the __checkoutTime
     */
    public long getCheckoutTime() {
        return __checkoutTime;
    }

    /**
     * @param time the __checkoutTime to set
     */
    public void setCheckoutTime(long time) {
        this.__checkoutTime = time;
    }

    /**
     * @return the __databaseType
     */
    public int getDatabaseType() {
        return __databaseType;
    }

    /**
     * @param __databaseType the __databaseType to set
     */
    public void setDatabaseType(int __databaseType) {
        this.__databaseType = __databaseType;
    }
    /**
     * PostgreSQL (0) until a setter changes it; getSQLConnection never sets it, so its SQL Server
     * entries report PostgreSQL.
     */
    private int __databaseType = DBTYPE_POSTGRESQL;
}

/*
 * Runs on a timer to maintain the per-thread map in ThreadConnection.connections. A first pass
 * prints each PostgreSQL backend process id whenever it is new or has changed for its thread.
 * Threads whose name no longer shows among live threads have their connections closed and their
 * entries removed. In the remaining entries, a closed connection or one that fails a test query
 * gets a fresh default connection swapped into its wrapper. Live pool-style worker threads without
 * an entry are then given a map holding a new default connection.
 */
package delicacy.connection;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;
import org.postgresql.PGConnection;

public class ConnectionCheckTask extends TimerTask {

    private static final Logger LOGGER = Logger.getLogger(ConnectionCheckTask.class);

    /**
     * Last backend process id printed per thread name, kept static so it survives between runs;
     * keyed by name, so two threads with the same name share one slot.
     */
    private static final ConcurrentHashMap<String, Integer> PRINTED_THREAD = new ConcurrentHashMap<>();

    @Override
    public void run() {
        try {
            ConcurrentHashMap<Thread, Map<String, DelicacyConnection>> connections = ThreadConnection.connections;
            int erpconnectionCount = 0;
            int erpCount = 0;
            int defaultCount = 0;
            // Walks a live view of the map; entries that other threads add or remove during the
            // walk may or may not be seen.
            for (Thread t : connections.keySet()) {
                Map<String, DelicacyConnection> conns = connections.get(t);
                for (String s : conns.keySet()) {
                    DelicacyConnection dc = conns.get(s);
                    Connection conn = dc.getConnection();
                    // getMetaData throws on a closed connection, which would end the run before
                    // the reconnect below.
                    if (conn.isClosed()) {
                        continue;
                    }
                    String dbName = conn.getMetaData().getDatabaseProductName();
                    if (dbName.equals("PostgreSQL")) {
                        // The cast relies on the connection being the PostgreSQL driver's own
                        // object, which implements PGConnection.
                        PGConnection pgconn = (PGConnection) conn;
                        int pid = pgconn.getBackendPID();
                        Integer savedPID = PRINTED_THREAD.get(t.getName());
                        // Prints on first sight of a thread name or when its id differs, e.g.
                        // saved 4121 and now 5030 after a reconnect, then stores the new id.
                        if (savedPID == null || !Objects.equals(savedPID, pid)) {
                            System.out.printf("Thread Name : [%1$s], BACKEND PID : %2$d\n", t.getName(), pid);
                            PRINTED_THREAD.put(t.getName(), pid);
                        }
                    }
                    if (s.equals(ThreadConnection.DEFAULT_NAME) || s.equals("erp")) {
                        erpconnectionCount++;
                    }
                    if (s.equals(ThreadConnection.DEFAULT_NAME)) {
                        defaultCount++;
                    }
                    if (s.equals("erp")) {
                        erpCount++;
                    }
                }
            }

            if (connections.isEmpty()) {
                // Matches names that start with one of these prefixes and end in a dash and
                // digits, such as pool-3-thread-7.
                List<Thread> threads = ThreadUtil.getNamedThreads("delicacy", "pool-", "qtp", "catalina-exec");
                for (Thread t : threads) {
                    LOGGER.info(String.format("Thread name : [%1$s]", t.getName()));
                    Map<String, DelicacyConnection> conns = new ConcurrentHashMap<>();
                    // The map is registered before the connection is created; if creation throws,
                    // the catch below ends the run, this thread keeps an empty map and later
                    // threads in the list are not seeded this time.
                    connections.put(t, conns);
                    DelicacyConnection dc = ThreadConnection.createDefaultConnection();
                    dc.setCheckoutTime(System.currentTimeMillis());
                    conns.put(ThreadConnection.DEFAULT_NAME, dc);
                }
            } else {
                List<Thread> needToRemove = new ArrayList<>();
                for (Thread t : connections.keySet()) {
                    Map<String, DelicacyConnection> conns = connections.get(t);
                    if (conns == null) {
                        needToRemove.add(t);
                        continue;
                    }
                    // Liveness is judged by name only, so a dead thread whose name is now used by
                    // another live thread keeps its entry.
                    if (!ThreadUtil.isNamedThreadExist(t.getName())) {
                        LOGGER.info(String.format("Thread [%1$s] is gone. close connection...", t.getName()));
                        for (DelicacyConnection dc : conns.values()) {
                            // A close that throws ends the whole run through the catch below, so
                            // none of the gathered removals is applied in that run.
                            dc.getConnection().close();
                        }
                        needToRemove.add(t);
                        continue;
                    }
                    // Only the Connection and database type inside the wrapper are replaced, so
                    // holders of the wrapper see the new connection; the replacement always comes
                    // from the default configuration, whatever name the entry is kept under, and
                    // is then tested too.
                    for (DelicacyConnection dc : conns.values()) {
                        if (dc.getConnection().isClosed()) {
                            LOGGER.info(String.format("Thread [%1$s] connection closed, reconnected...", t.getName()));
                            DelicacyConnection d = ThreadConnection.createDefaultConnection();
                            dc.setConnection(d.getConnection());
                            dc.setDatabaseType(d.getDatabaseType());
                        }
                        if (!ThreadConnection.testConnection(dc)) {
                            LOGGER.info(String.format("Thread [%1$s] connection test failed, reconnected...", t.getName()));
                            // The failed connection is closed before being dropped;
                            // closeConnection logs instead of throwing.
                            ThreadConnection.closeConnection(dc.getConnection());
                            DelicacyConnection d = ThreadConnection.createDefaultConnection();
                            dc.setConnection(d.getConnection());
                            dc.setDatabaseType(d.getDatabaseType());
                        }
                    }
                }
                for (Thread t : needToRemove) {
                    connections.remove(t);
                }
                List<Thread> threads = ThreadUtil.getNamedThreads("delicacy", "pool-", "qtp", "catalina-exec");
                for (Thread t : threads) {
                    // Lookup is by Thread object, so a thread seeded earlier or still present
                    // after removals is not given a second default connection.
                    if (connections.get(t) != null) {
                        continue; //已存在 
                    }
                    LOGGER.info(String.format("Thread name : [%1$s]", t.getName()));
                    Map<String, DelicacyConnection> conns = new ConcurrentHashMap<>();
                    connections.put(t, conns);
                    DelicacyConnection dc = ThreadConnection.createDefaultConnection();
                    dc.setCheckoutTime(System.currentTimeMillis());
                    conns.put(ThreadConnection.DEFAULT_NAME, dc);
                }
            }

            erpconnectionCount = 0;
            erpCount = 0;
            defaultCount = 0;
            for (Thread t : connections.keySet()) {
                Map<String, DelicacyConnection> conns = connections.get(t);
                for (String s : conns.keySet()) {
                    if (s.equals(ThreadConnection.DEFAULT_NAME) || s.equals("erp")) {
                        erpconnectionCount++;
                    }
                    if (s.equals(ThreadConnection.DEFAULT_NAME)) {
                        defaultCount++;
                    }
                    if (s.equals("erp")) {
                        erpCount++;
                    }
                }
            }
        } catch (SQLException ex) {
            // Only SQLException is caught; an unchecked exception escapes run, and java.util.Timer
            // then stops running every task scheduled on that timer.
            ex.printStackTrace();
        }
    }
}

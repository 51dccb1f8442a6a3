package delicacy.servlet;

import delicacy.common.BaseFileInfo;
import delicacy.common.GenericBinaryDownWorker;
import delicacy.common.GenericBinaryUpWorker;
import delicacy.common.GenericDao;
import delicacy.common.GenericProcessor;
import delicacy.common.GenericQuery;
import delicacy.common.PackageWithBinaryData;
import delicacy.common.SocketProcessor;
import delicacy.connection.ThreadConnection;

import java.net.Socket;
import java.sql.Statement;
import java.util.function.Predicate;
import java.util.function.Supplier;

/**
 * The handlers an application built on the framework hands in, each answering what it was given,
 * and the start of a socket server on its own thread as the web app starts it.
 */
public class TestHandlers {

    /** Starts the server on a thread; a port still held by another run is retried for a minute. */
    public static <T extends Runnable> T start(Supplier<T> make, Predicate<T> started, String name) throws InterruptedException {
        // 60 tries, 1 s apart, each with a new instance. The thread starts only once the predicate
        // reports the server bound.
        for (int i = 0; i < 60; i++) {
            T server = make.get();
            if (started.test(server)) {
                new Thread(server, name).start();
                return server;
            }
            Thread.sleep(1000);
        }
        throw new IllegalStateException(name + " could not bind its port");
    }

    public static class Processor implements GenericProcessor {
        @Override
        public String execute(String json, Object request) {
            // Echoes the request object so tests can see what each server passes.
            return "EP " + json + " " + request;
        }
    }

    /** Saves one key twice in a transaction under a deferred unique key, which the database refuses at commit. */
    public static class CommitRefused implements GenericProcessor, GenericQuery {
        @Override
        public String execute(String json, Object request) throws Exception {
            return find(json);
        }

        @Override
        public String find(String json) throws Exception {
            // The transaction is left open for the framework to commit. The deferred check lets
            // both inserts through, so the refusal comes only at that commit.
            ThreadConnection.beginTransaction();
            try (Statement st = ThreadConnection.getConnection().getConnection().createStatement()) {
                // A TEMP table exists only on this connection and goes away with it.
                st.executeUpdate("CREATE TEMP TABLE t18_refused (id int UNIQUE DEFERRABLE INITIALLY DEFERRED)");
                st.executeUpdate("INSERT INTO t18_refused VALUES (1), (1)");
            }
            return "saved " + json;
        }
    }

    public static class SocketEcho implements SocketProcessor {
        @Override
        public String execute(String json, Socket socket) {
            // isConnected shows the handler got the live socket.
            return "BS " + json + " " + socket.isConnected();
        }
    }

    public static class Table implements GenericDao {
        @Override
        public String save(String json) { return "save " + json; }

        @Override
        public String update(String json) { return "update " + json; }

        @Override
        public String delete(String json) { return "delete " + json; }

        @Override
        public String find(String json, int currentPage, int pageLines, String addtionalCondition) {
            // Prints every argument so tests can check how paging and the condition were parsed.
            return "find " + json + " " + currentPage + " " + pageLines + " " + addtionalCondition;
        }

        @Override
        public String findUsingKey(String json) { return "findUsingKey " + json; }

        @Override
        public String saveOrUpdate(String json) { return "saveOrUpdate " + json; }
    }

    /** Answers the server's temp file that the upload was written into. */
    public static class UpWorker implements GenericBinaryUpWorker {
        @Override
        public String execute(String content, PackageWithBinaryData posd, Socket s) {
            return posd.getFileInfo().getTempFileName();
        }
    }

    /** Sends back the file the request's file info names. */
    public static class DownWorker implements GenericBinaryDownWorker {
        @Override
        public PackageWithBinaryData execute(PackageWithBinaryData posd, Socket s) {
            BaseFileInfo fi = posd.getFileInfo();
            // The request's own file info is reused, so the file sent is the one the client named.
            fi.setIsTransferFile(true);
            PackageWithBinaryData answer = new PackageWithBinaryData();
            answer.setContent(posd.getContent());
            answer.setFileInfo(fi);
            return answer;
        }
    }
}

/*
 * Runs a blocking accept loop on a server socket whose port comes from the default server URL, and
 * hands each accepted socket to a BusinessProcessor on a fixed thread pool. The constructor binds
 * the socket and builds the pool. run loops until stopRequest sets the flag or closes the socket,
 * and it closes the socket on exit. The pool is held in a static field, so a second instance
 * replaces the pool used by the first.
 */
package delicacy.servlet;

import delicacy.connection.ThreadConnection;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

import org.apache.log4j.Logger;

public class DelicacyServer implements Runnable {

    private volatile boolean stopRequested = false;
    private Thread currentThread;
    private ServerSocket serverSocket;
    private boolean started = false;
    /**
     * Also read and shut down by stopRequest, and it is null until a constructor runs.
     */
    public static ExecutorService executorService;

    private static final Logger __logger = org.apache.log4j.Logger.getLogger(DelicacyServer.class);

    public DelicacyServer() {
        try {
            // getPort returns -1 when the URL has no explicit port, and InetSocketAddress rejects
            // that with IllegalArgumentException, which the IOException catch does not handle.
            URL url = new URL(ThreadConnection.getServerURL("default"));
            int port = url.getPort();
            javax.net.ServerSocketFactory factory = javax.net.ServerSocketFactory.getDefault();
            ServerSocket ss = factory.createServerSocket();
            ss.setReuseAddress(true);
            ss.bind(new InetSocketAddress(port));
            this.serverSocket = ss;
            int poolNum = ThreadConnection.getServerPoolNum();
            executorService = Executors.newFixedThreadPool(poolNum);
            // Starts every core thread up front, so workers are ready before the first accept.
            if (executorService instanceof ThreadPoolExecutor) {
                ThreadPoolExecutor tpe = (ThreadPoolExecutor) executorService;
                tpe.prestartAllCoreThreads();
                tpe.setMaximumPoolSize(2000);
            }

            // Reached only after binding succeeds. On IOException, started stays false and
            // serverSocket stays null, so run exits on its first check.
            this.started = true;

            __logger.info(String.format("Server started successfully at %1$d ...", port));
        } catch (java.io.IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void run() {
        __logger.info("start to accept socket .....");
        currentThread = Thread.currentThread();
        try {
            while (true) {
                if (stopRequested) {
                    __logger.info("Server stopped normally ...");
                    break;
                }
                Socket socket = null;
                try {
                    // A null or closed socket, as after stopRequest, ends the loop.
                    if ((serverSocket == null) || serverSocket.isClosed()) {
                        __logger.info("Server stopped normally ...");
                        break;
                    }
                    // Blocks until a client connects. Closing the socket from stopRequest makes
                    // accept throw, and after that error is printed the loop sees stopRequested
                    // and exits.
                    socket = this.getServerSocket().accept();
                    BusinessProcessor tp = new BusinessProcessor(socket);
                    executorService.execute(tp);

                } catch (Exception ee) {
                    if (socket != null) {
                        socket.close();
                    }
                    if (ee instanceof InterruptedException) {
                        __logger.info("The thread is terminated by servlet ...");
                        this.getServerSocket().close();
                        __logger.info("Server stopped normally ...");
                        break;
                    }
                    ee.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on every exit path and clears the field, so a later run stops at once.
            try {
                if (serverSocket != null) {
                    this.getServerSocket().close();
                }

                this.serverSocket = null;
                __logger.info("close server socket completed ...");
            } catch (java.io.IOException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * The flag is set first so the loop stops at its next check. shutdownNow then interrupts
     * running BusinessProcessor tasks, closing the socket unblocks accept, and finally the loop
     * thread is interrupted.
     */
    public void stopRequest() {
        try {
            stopRequested = true;
            if (executorService != null) {
                executorService.shutdownNow();
            }
            if (serverSocket != null) {
                serverSocket.close();
            }
            if (currentThread != null) {
                currentThread.interrupt();
            }
        } catch (java.io.IOException ex) {
            __logger.info(ex);
        }

    }

    public ServerSocket getServerSocket() {
        return serverSocket;
    }

    public void setServerSocket(ServerSocket serverSocket) {
        this.serverSocket = serverSocket;
    }

    public boolean isStarted() {
        return started;
    }

    public void setStarted(boolean started) {
        this.started = started;
    }

}

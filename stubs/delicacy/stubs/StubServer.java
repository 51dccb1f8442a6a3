/*
 * Accept loop shared by the stand-ins in this folder (SoftwareRegistryStub, FormatterStub): one
 * request framed as CommonUtils.sendBinaryToPeer writes it ("action=XX_Name&content=<url-encoded>")
 * per connection, one framed answer back. It stands in for nothing by itself.
 */
package delicacy.stubs;

import delicacy.common.CommonUtils;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.util.Map;

import org.apache.log4j.Logger;

public abstract class StubServer implements Runnable {

    private static final Logger LOGGER = Logger.getLogger(StubServer.class);
    private final ServerSocket serverSocket;

    /**
     * Binds to the loopback address; port 0 takes a free port.
     */
    protected StubServer(int port) throws IOException {
        serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
    }

    /**
     * The answer's content for one request.
     */
    protected abstract String answer(String action, String content) throws Exception;

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    public StubServer start() {
        Thread t = new Thread(this, getClass().getSimpleName());
        t.setDaemon(true);
        t.start();
        return this;
    }

    public void stop() throws IOException {
        serverSocket.close();
    }

    @Override
    public void run() {
        LOGGER.info(String.format("%1$s listening at %2$d ...", getClass().getSimpleName(), getPort()));
        while (!serverSocket.isClosed()) {
            try (Socket s = serverSocket.accept()) {
                Map<String, String> params = CommonUtils.getQueryMap(CommonUtils.readFromPeer(s));
                String content = params.get("content") == null ? "" : URLDecoder.decode(params.get("content"), "UTF-8");
                CommonUtils.sendToPeer(s, answer(params.get("action"), content));
            } catch (Exception ex) {
                if (!serverSocket.isClosed()) {
                    LOGGER.error(ex.getMessage(), ex);
                }
            }
        }
    }
}

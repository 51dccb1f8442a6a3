/*
 * Starts a LicenceServer and sends it Base64 text encrypted with DES in ECB mode and PKCS5 padding
 * over a plain loopback socket. The test then expects the answer "OK". It also expects
 * LicenceProcessor to have logged both the Base64 text and its decrypted form. An appender on that
 * class's log4j logger records every rendered message, and the test reads them only after the
 * server is stopped.
 */
package delicacy.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import delicacy.connection.ThreadConnection;

import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;

import org.junit.Test;

public class LicenceServerTest {

    @Test
    public void desTextIsDecryptedLoggedAndAnsweredOk() throws Exception {
        // Synchronized because the server thread adds to the list while the test thread later
        // reads it.
        List<String> logged = Collections.synchronizedList(new ArrayList<>());
        AppenderSkeleton appender = new AppenderSkeleton() {
            @Override
            protected void append(LoggingEvent event) {
                logged.add(event.getRenderedMessage());
            }

            @Override
            public void close() {
            }

            @Override
            public boolean requiresLayout() {
                return false;
            }
        };
        // Attached before the server starts, so no message from the handling thread can be missed.
        Logger.getLogger(LicenceProcessor.class).addAppender(appender);
        LicenceServer server = TestHandlers.start(LicenceServer::new, LicenceServer::isStarted, "licence-server");
        // The random suffix makes the text unique to this run, so a match in the log cannot come
        // from another run.
        String text = "licence of t7-" + UUID.randomUUID();
        // the client encrypts with the key text LicenceProcessor decrypts with
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES")
                .generateSecret(new DESKeySpec("DES_KEY_PLACEHOLDER".getBytes(StandardCharsets.UTF_8))));
        String sent = Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        // Only the port is taken from the configured licence server URL; the connection always
        // goes to loopback.
        try (Socket s = new Socket("127.0.0.1", new URL(ThreadConnection.getLicenceServerURL()).getPort())) {
            s.getOutputStream().write(sent.getBytes(StandardCharsets.UTF_8));
            // readAllBytes returns only at end of stream, so this passes only if the server closes
            // the connection after writing its answer.
            assertEquals("OK", new String(s.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        } finally {
            // Stopping the server and detaching the appender sit in finally so a failed assertion
            // leaves neither running nor attached.
            server.stopRequest();
            Logger.getLogger(LicenceProcessor.class).removeAppender(appender);
        }
        // The captured messages are the failure text, so a mismatch shows what was actually
        // logged.
        assertTrue(logged.toString(), logged.contains(sent) && logged.contains(text));
    }
}

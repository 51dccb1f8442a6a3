package delicacy.httpclient;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import delicacy.stubs.SoftwareRegistryStub;

import org.junit.Test;

/**
 * Runs in its own JVM (pom.xml), where stubs/hosts points registry.example at this machine.
 */
public class SocketClientRegisterTest {

    @Test
    public void theRegistryRefusesSoRegisterSoftwareIsFalse() throws Exception {
        // with nothing listening the failure is not taken as a refusal
        assertTrue(SocketClient.registerSoftware());
        SoftwareRegistryStub stub = new SoftwareRegistryStub();
        stub.start();
        try {
            assertFalse(SocketClient.registerSoftware());
        } finally {
            stub.stop();
        }
    }
}

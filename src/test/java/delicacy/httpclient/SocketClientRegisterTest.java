package delicacy.httpclient;

import static org.junit.Assert.assertFalse;

import delicacy.stubs.SoftwareRegistryStub;

import org.junit.Test;

/**
 * Runs in its own JVM (pom.xml), where stubs/hosts points registry.example at this machine.
 */
public class SocketClientRegisterTest {

    @Test
    public void theRegistryRefusesSoRegisterSoftwareIsFalse() throws Exception {
        // The stub answers for the registry on this machine with a refusal. It is stopped even
        // when the assertion fails.
        SoftwareRegistryStub stub = new SoftwareRegistryStub();
        stub.start();
        try {
            assertFalse(SocketClient.registerSoftware());
        } finally {
            stub.stop();
        }
    }
}

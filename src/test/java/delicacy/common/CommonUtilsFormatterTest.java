package delicacy.common;

import static org.junit.Assert.assertEquals;

import delicacy.stubs.FormatterStub;

import org.junit.Test;

/**
 * callFormatter and callJsonFormatter against the formatter stand-in in stubs/, on this machine.
 */
public class CommonUtilsFormatterTest {

    @Test
    public void sqlAndJsonComeBackFormatted() throws Exception {
        FormatterStub stub = new FormatterStub(0);
        stub.start();
        try {
            // The inputs contain '&' and '=', and the expected output keeps both characters
            // unchanged.
            assertEquals("select\n  a,\n  b\nfrom\n  t\nwhere\n  a = 1\n  and b <> 'x&y'",
                    CommonUtils.callFormatter("127.0.0.1", stub.getPort(), "select a, b from t where a = 1 and b <> 'x&y'"));
            assertEquals("{\n  \"a\": [\n    1,\n    2\n  ],\n  \"b\": \"c=d\"\n}",
                    CommonUtils.callJsonFormatter("127.0.0.1", stub.getPort(), "{\"a\":[1,2],\"b\":\"c=d\"}"));
        } finally {
            // Stopping the stub in finally means it stops even when an assertion fails.
            stub.stop();
        }
    }
}

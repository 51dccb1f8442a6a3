package delicacy.servlet;

/**
 * Reads the compressed binary messages of the WebSocket endpoint.
 */
public class Base64Utils {
	public static String decompressFromBytes(byte[] bytes) throws Exception {
		throw new UnsupportedOperationException("issue 6: Base64Utils");
	}
}

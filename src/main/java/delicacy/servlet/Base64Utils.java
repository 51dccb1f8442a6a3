package delicacy.servlet;

import delicacy.common.CommonUtils;

/**
 * Reads the compressed binary messages of the WebSocket endpoint.
 */
public class Base64Utils {
	/**
	 * The inverse of CommonUtils.compress over the text's UTF-8 bytes.
	 */
	public static String decompressFromBytes(byte[] bytes) throws Exception {
		// Decoding with a charset other than the writer's would garble non-ASCII text.
		return new String(CommonUtils.decompress(bytes), "UTF-8");
	}
}

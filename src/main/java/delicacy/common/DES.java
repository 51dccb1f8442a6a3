package delicacy.common;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * Standard DES (ECB, PKCS5 padding) with a key made from the first eight bytes of the key text;
 * the cipher text travels as Base64.
 */
public class DES {
	private final javax.crypto.SecretKey __key;

	public DES(String key) throws Exception {
		// DESKeySpec takes the first eight bytes; a key text under eight UTF-8 bytes throws.
		__key = SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key.getBytes(StandardCharsets.UTF_8)));
	}

	/**
	 * Decrypts Base64 cipher text into UTF-8 text.
	 */
	public String DEC(String data) throws Exception {
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, __key);
		// Surrounding blanks are trimmed before the basic Base64 decoder, which rejects line
		// breaks inside the text.
		return new String(cipher.doFinal(Base64.getDecoder().decode(data.trim())), StandardCharsets.UTF_8);
	}
}

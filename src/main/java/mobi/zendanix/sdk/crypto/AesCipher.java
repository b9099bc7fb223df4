/*
 * Encrypts and decrypts text with AES, using a key given as a hex string. Ciphertext travels as
 * unpadded, unwrapped Base64 text. Both directions build the cipher the same way, so a string from
 * encrypt decrypts with the same key.
 */
package mobi.zendanix.sdk.crypto;

import android.util.Base64;

import mobi.zendanix.sdk.device.HexUtils;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher implements TextCipher {

	@Override
	public String encrypt(String key, String content) throws Exception {
		if (key == null || content == null) {
			return null;
		}
		byte[] data = null;

		byte[] keyData = HexUtils.hexToBytes(key);

		// The hex key must decode to 16 bytes, that is 32 hex characters, which gives AES-128.
		if (keyData.length != 16) {
			throw new IllegalArgumentException("key length must be 16.");
		}

		SecretKeySpec aesKey = new SecretKeySpec(keyData, "AES");

		// Only the algorithm is named, so the mode and padding are the provider's defaults.
		Cipher cipher = Cipher.getInstance("AES");
		cipher.init(Cipher.ENCRYPT_MODE, aesKey);

		data = cipher.doFinal(content.getBytes("UTF-8"));

		return Base64.encodeToString(data, Base64.NO_CLOSE | Base64.NO_WRAP | Base64.NO_PADDING);
	}

	@Override
	public String decrypt(String key, String content) throws Exception {
		if (key == null || content == null) {
			return null;
		}
		byte[] data = null;
		byte[] keyData = HexUtils.hexToBytes(key);

		if (keyData.length != 16) {
			throw new IllegalArgumentException("key length must be 16.");
		}

		SecretKeySpec aesKey = new SecretKeySpec(keyData, "AES");

		Cipher cipher = Cipher.getInstance("AES");
		cipher.init(Cipher.DECRYPT_MODE, aesKey);
		data = Base64.decode(content, Base64.NO_CLOSE | Base64.NO_WRAP | Base64.NO_PADDING);
		data = cipher.doFinal(data);

		return new String(data, "UTF-8");
	}

}

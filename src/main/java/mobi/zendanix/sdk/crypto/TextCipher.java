/*
 * Turns text into ciphertext and back under a string key.
 */
package mobi.zendanix.sdk.crypto;

public interface TextCipher {
	String encrypt(String key, String content) throws Exception;

	String decrypt(String key, String content) throws Exception;
}

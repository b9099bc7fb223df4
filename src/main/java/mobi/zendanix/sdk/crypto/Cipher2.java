package mobi.zendanix.sdk.crypto;

public interface Cipher2 {
	String encrypt(String key, String content) throws Exception;

	String decrypt(String key, String content) throws Exception;
}

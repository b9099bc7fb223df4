/*
 * Each call makes one blocking POST with a fresh HTTP client, so the calling thread waits for the
 * whole round trip. The same key from meta-data encrypts the request body and decrypts the reply.
 */
package mobi.zendanix.sdk.net;

import android.content.Context;

import mobi.zendanix.sdk.crypto.AesCipher;
import mobi.zendanix.sdk.device.ManifestUtils;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

/**
 * Posts content encrypted with the game's AES key (hex, manifest meta-data ZENDANIX_APP_KEY) and
 * returns the decrypted reply, or null when the server does not answer 200.
 */
public class RequestCrypto {
	public static final String APP_KEY = "ZENDANIX_APP_KEY";

	public static String post(Context context, String url, String content) throws Exception {
		// A missing meta-data entry gives the null default, which goes straight into the cipher.
		String key = ManifestUtils.getStringMeta(context, APP_KEY, null);
		AesCipher cipher = new AesCipher();

		DefaultHttpClient client = new DefaultHttpClient();
		// Both the connect and the read wait are capped at 30000 ms. A slower server makes execute
		// throw, and the exception leaves post.
		HttpConnectionParams.setConnectionTimeout(client.getParams(), 30000);
		HttpConnectionParams.setSoTimeout(client.getParams(), 30000);
		HttpPost post = new HttpPost(url);
		post.setHeader("User-Agent", "ZendanixSDK");
		post.setEntity(new StringEntity(cipher.encrypt(key, content), "UTF-8"));

		HttpResponse response = client.execute(post);
		if (response.getStatusLine().getStatusCode() != 200) {
			return null;
		}
		// Trimming drops surrounding whitespace, such as a trailing newline, before decryption.
		// The body is read only after the status check has passed.
		return cipher.decrypt(key, EntityUtils.toString(response.getEntity(), "UTF-8").trim());
	}
}

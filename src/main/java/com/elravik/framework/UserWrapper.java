package com.elravik.framework;

import android.content.Context;

import com.elravik.Util.SdkHttpListener;

import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

public class UserWrapper {

	/**
	 * Requests "server_url" with the other entries as query parameters on a worker thread. The
	 * listener is called on the main thread.
	 */
	public static void getAccessToken(Context context, Hashtable<String, String> info,
			final SdkHttpListener listener) {
		final Hashtable<String, String> params = new Hashtable<String, String>(info);
		final String server = params.remove("server_url");
		new Thread(new Runnable() {
			@Override
			public void run() {
				String body = null;
				try {
					StringBuilder url = new StringBuilder(server);
					char sep = server.indexOf('?') < 0 ? '?' : '&';
					for (Map.Entry<String, String> e : params.entrySet()) {
						url.append(sep).append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
								.append(URLEncoder.encode(e.getValue(), "UTF-8"));
						sep = '&';
					}
					DefaultHttpClient client = new DefaultHttpClient();
					HttpConnectionParams.setConnectionTimeout(client.getParams(), 10000);
					HttpConnectionParams.setSoTimeout(client.getParams(), 10000);
					HttpResponse resp = client.execute(new HttpGet(url.toString()));
					if (resp.getStatusLine().getStatusCode() == 200) {
						body = EntityUtils.toString(resp.getEntity(), "UTF-8");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				final String response = body;
				PluginWrapper.runOnMainThread(new Runnable() {
					@Override
					public void run() {
						if (response != null) {
							listener.onResponse(response);
						} else {
							listener.onError();
						}
					}
				});
			}
		}).start();
	}
}

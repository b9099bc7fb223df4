package com.zentero.framework;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONObject;

/** Posts form parameters off the main thread and reports through an {@link HttpLoaderCallback}. */
public class HttpLoader {
	public static void post(final String url, final Map<String, String> params,
			final HttpLoaderCallback callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				int status;
				JSONObject json = null;
				try {
					String body = request(url, params);
					status = 1;
					try {
						json = new JSONObject(body);
					} catch (Exception e) {
						LogUtil.e("HttpLoader", "not a JSON reply: " + body);
					}
				} catch (SocketTimeoutException e) {
					status = 3;
				} catch (IOException e) {
					status = 2;
				} catch (NullPointerException e) {
					status = 4;
				} catch (Exception e) {
					status = 5;
				}
				final int s = status;
				final JSONObject j = json;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						callback.callback(s, j);
					}
				});
			}
		}).start();
	}

	private static String request(String url, Map<String, String> params) throws IOException {
		StringBuilder form = new StringBuilder();
		for (Map.Entry<String, String> e : params.entrySet()) {
			if (form.length() > 0)
				form.append('&');
			form.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(e.getValue(), "UTF-8"));
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(15000);
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		OutputStream out = conn.getOutputStream();
		out.write(form.toString().getBytes("UTF-8"));
		out.close();
		InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		for (int n; in != null && (n = in.read(b)) > 0;)
			buf.write(b, 0, n);
		conn.disconnect();
		return buf.toString("UTF-8");
	}
}

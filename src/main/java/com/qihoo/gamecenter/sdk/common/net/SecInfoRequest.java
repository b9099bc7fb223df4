package com.qihoo.gamecenter.sdk.common.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.qihoo.gamecenter.sdk.common.account.CurrentUser;
import com.qihoo.gamecenter.sdk.common.log.Logger;

import java.net.URLEncoder;

import mobi.zendanix.sdk.device.ManifestUtils;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Asks the account server for the security info of a login name, sending the current user's
 * cookie. The request runs on its own thread and the result is delivered on the main thread.
 */
public class SecInfoRequest {
	/** Manifest meta-data that points at the account server. */
	public static final String SERVER_KEY = "QIHOO_ACCOUNT_SERVER";
	private static final String DEFAULT_SERVER = "https://account.example/";

	private final Context context;

	public SecInfoRequest(Context context) {
		this.context = context;
	}

	public void execute(final SecInfoListener listener, final String loginName) {
		final String server = ManifestUtils.getStringMeta(context, SERVER_KEY, DEFAULT_SERVER);
		new Thread(new Runnable() {
			@Override
			public void run() {
				int status = -1;
				String msg = null;
				JSONObject data = null;
				try {
					DefaultHttpClient client = new DefaultHttpClient();
					HttpConnectionParams.setConnectionTimeout(client.getParams(), 10000);
					HttpConnectionParams.setSoTimeout(client.getParams(), 10000);
					HttpGet get = new HttpGet(server + "user/secinfo?login_name="
							+ URLEncoder.encode(loginName == null ? "" : loginName, "UTF-8"));
					String cookie = CurrentUser.getCookie();
					if (cookie != null) {
						get.setHeader("Cookie", cookie);
					}
					HttpResponse resp = client.execute(get);
					msg = EntityUtils.toString(resp.getEntity(), "UTF-8");
					if (resp.getStatusLine().getStatusCode() == 200) {
						data = new JSONObject(msg);
						status = 0;
					}
				} catch (Exception e) {
					Logger.error("SecInfoRequest", e.toString());
					msg = e.toString();
				}
				final int s = status;
				final String m = msg;
				final JSONObject d = data;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						listener.onResult(s, m, d);
					}
				});
			}
		}).start();
	}
}

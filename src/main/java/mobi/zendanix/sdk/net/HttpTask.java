/*
 * Sends an HTTP POST on a background thread and delivers the parsed body, or an error, to a
 * Callback on the main thread. Each request builds a fresh DefaultHttpClient and routes it through
 * the system proxy on mobile networks. It sets timeouts and headers, and reads the body only from
 * a 200 response, unwrapping gzip before the ResponseParser sees it. Exceptions, non-200 replies
 * and empty bodies set errorCode -1 with a network error message.
 */
package mobi.zendanix.sdk.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.os.AsyncTask;

import mobi.zendanix.sdk.device.Logger;
import mobi.zendanix.sdk.device.StringUtils;
import mobi.zendanix.sdk.game.GameLog;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class HttpTask<T> extends AsyncTask<String, Integer, T> {

	private Context context;
	private Callback<T> callback;
	private ResponseParser<T> parser;
	private int errorCode;
	private String errorMessage;

	public HttpTask(Context context, ResponseParser<T> parser,
			Callback<T> callback) {
		this.context = context;
		this.parser = parser;
		this.callback = callback;
	}

	/**
	 * This applies only when the active network is available and of mobile type. Host and port
	 * come from the system default proxy. A null host or a negative port leaves the client
	 * connecting directly.
	 */
	private static void applyProxy(final Context context,
			final HttpClient client) {
		final NetworkInfo info = ((ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		if (info != null && info.isAvailable()
				&& info.getType() == ConnectivityManager.TYPE_MOBILE) {
			final String proxyHost = Proxy.getDefaultHost();
			final int proxyPort = Proxy.getDefaultPort();
			if (proxyHost != null && proxyPort >= 0) {
				final HttpHost proxy = new HttpHost(proxyHost, proxyPort);
				client.getParams().setParameter(
						ConnRoutePNames.DEFAULT_PROXY, proxy);
			}
		}
	}

	protected T request(String... params) {
		if (params.length == 0) {
			this.errorCode = -1;
			this.errorMessage = "参数错误！";
			return null;
		}
		try {
			String url = params[0];
			String post = null;
			// The body is taken only when exactly two parameters are given. With one parameter the
			// POST goes out with no entity; with three or more, the body is dropped.
			if (params.length == 2)
				post = params[1];

			GameLog.log("url = " + url + "\npost = " + post);

			HttpClient client = new DefaultHttpClient();

			applyProxy(context,client);

			HttpParams httpParams = client.getParams();

			HttpConnectionParams.setConnectionTimeout(httpParams, 30000);
			HttpConnectionParams.setSoTimeout(httpParams, 30000);
			// With redirects off, a 3xx reply is not 200 and ends as the network error.
			HttpClientParams.setRedirecting(httpParams, false);

			HttpPost httpPost = new HttpPost(url);

			// --------------设置头-------------

			httpPost.setHeader("Accept", "*/*");
			httpPost.setHeader("Accept-Charset", "UTF-8,*;q=0.5");
			httpPost.setHeader("Accept-Encoding", "gzip,deflate");
			httpPost.setHeader("Accept-Language", "zh-CN");
			httpPost.setHeader("User-Agent", "ZendanixSDK");

			// ------------设置头 end---------

			if (post != null) {
				httpPost.setEntity(new ByteArrayEntity(post.getBytes("UTF-8")));
			}

			HttpResponse response = client.execute(httpPost);

			if (response.getStatusLine().getStatusCode() == 200) {
				HttpEntity entity = response.getEntity();
				HttpEntity deCompressedEntity = entity;
				// Only a gzip element in Content-Encoding wraps the entity; any other encoding is
				// read as it is.
				Header encoding = entity.getContentEncoding();
				if (encoding != null) {
					HeaderElement[] elements = encoding.getElements();
					for (HeaderElement element : elements) {
						if (element.getName().equalsIgnoreCase("gzip")) {
							deCompressedEntity = (new GzipEntity(response
									.getEntity()));
							break;
						}
					}
				}
				String s = EntityUtils
						.toString(deCompressedEntity);
				GameLog.log("content" + s);
				if (!StringUtils.isEmpty(s)) {
					return parser.parse(s);
				}
			}
		} catch (Exception e) {
			Logger.logException(e);
			this.errorCode = -1;
			this.errorMessage = "网络错误，网络不给力";
			return null;
		}
		// This is reached for a non-200 status or an empty body.
		this.errorCode = -1;
		this.errorMessage = "网络错误，网络不给力";
		return null;
	}

	@Override
	protected T doInBackground(String... params) {
		return request(params);
	}

	/**
	 * After a cancel, AsyncTask calls this instead of onPostExecute, so the Callback hears
	 * nothing.
	 */
	@Override
	protected void onCancelled() {
		super.onCancelled();
		GameLog.log("onCancelled");
	}

	/**
	 * As in request, a parser that returns null reaches onError with errorCode 0 and a null
	 * message.
	 */
	@Override
	protected void onPostExecute(T result) {
		if (null != result) {
			callback.onSuccess(result);
		} else {
			callback.onError(errorCode, errorMessage);
		}
	}

}

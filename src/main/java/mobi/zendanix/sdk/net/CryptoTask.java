/*
 * Runs a request off the main thread and hands the parsed result, or an error, to a Callback on
 * the main thread. The URL and post body go through RequestCrypto.post. A non-empty reply goes to
 * the ResponseParser. Failures store errorCode and errorMessage for onPostExecute to report.
 */
package mobi.zendanix.sdk.net;

import android.content.Context;
import android.os.AsyncTask;

import mobi.zendanix.sdk.device.StringUtils;
import mobi.zendanix.sdk.game.GameLog;

public class CryptoTask<T> extends AsyncTask<String, String, T> {

	private Context context;
	private ResponseParser<T> parser;
	private Callback<T> callback;
	private int errorCode;
	private String errorMessage;
	private boolean decrypt;

	public CryptoTask(Context context, ResponseParser<T> parser,
			Callback<T> callback, boolean decrypt) {
		this.context = context;
		this.parser = parser;
		this.callback = callback;
		this.decrypt = decrypt;
	}

	protected void reportProgress(String... values) {
		super.onProgressUpdate(values);
	}

	protected T request(String... params) {
		if (params.length == 0) {
			this.errorCode = -1;
			this.errorMessage = "参数错误！";
			return null;
		}
		try {

			String url = params[0];

			// A call with only the URL throws here and ends in the catch, where it is reported as
			// the network error.
			String postContent = params[1];
			GameLog.log(url);
			GameLog.log(postContent);

			String resultContent = null;

			// With decrypt false, no request is sent. resultContent stays null and the task
			// reports the network error.
			if (decrypt) {
				resultContent = RequestCrypto.post(this.context, url,
						postContent);
			}

			if (!StringUtils.isEmpty(resultContent)) {
				GameLog.log("result = " + resultContent);
				return parser.parse(resultContent);
			} else {
				GameLog.log("isEmpty");
				this.errorCode = -1;
				this.errorMessage = "网络错误，网络不给力";
				return null;
			}
		} catch (Exception e) {
			this.errorCode = -1;
			this.errorMessage = "网络错误，网络不给力";
			return null;
		}
	}

	@Override
	protected void onPreExecute() {
	}

	@Override
	protected T doInBackground(String... params) {
		return request(params);
	}

	@Override
	protected void onProgressUpdate(String... values) {
		reportProgress(values);
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

	@Override
	protected void onPostExecute(T result) {
		if (null == context.getApplicationContext() && null != context) {
		}

		// A parser that returns null reaches onError with errorCode 0 and a null message, because
		// neither field was set.
		if (null != result) {
			callback.onSuccess(result);
		} else {
			callback.onError(errorCode, errorMessage);
		}
	}

}

/*
 * Checks a remote version.json for a newer build of the running package, then downloads and
 * verifies its APK. One lazily created instance holds the HTTP client, the last context passed in,
 * and the state that checkForUpdates fills in (package name, version code, download URL) for
 * download to use afterwards, so a successful check must come before a download. The static
 * is_downloading flag lets callers see a transfer in progress and stops a second one from
 * starting. A downloaded file is handed back only if its size matches and its signatures equal the
 * installed app's.
 */
package cn.mellafen.qcqlr;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONObject;

public class Updater {
	private static Updater instance = null;
	private static String TAG = "Updater";
	private static String UPDATE_BASE_URL = "http://updates.example/update/";
	/**
	 * Set for the whole body of download and cleared in its finally block; the service reads it to
	 * skip checks.
	 */
	public static boolean is_downloading = false;

	private String _package_name = null;

	private String _update_version_url = null;
	private int _version_code = Integer.MAX_VALUE;
	private String _download_url = null;
	private String _local_filepath = null;
	private HttpClient _client = null;
	private Context _context = null;
	private ProgressDialog _progress_dialog;
	
	public interface ProgressListener {
		void onProgress(int progress);
	}

	private Updater() {
	}

	private void _initHttpClient() {
		BasicHttpParams params = new BasicHttpParams();
		// Connections give up after 3 seconds and a stalled read after 5; redirects are followed,
		// so the version and download URLs may lead elsewhere.
		HttpConnectionParams.setConnectionTimeout(params, 3000);
		HttpConnectionParams.setSoTimeout(params, 5000);
		HttpClientParams.setRedirecting(params, true);

		_client = new DefaultHttpClient(params);
	}

	/**
	 * Reads line by line and ends each line with a newline; if a read fails midway, the text read
	 * so far is returned. The stream is closed in every case.
	 */
	private static String convertStreamToString(InputStream input_stream) {
		BufferedReader reader = new BufferedReader(new InputStreamReader(
				input_stream));
		StringBuilder sb = new StringBuilder();

		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				input_stream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return sb.toString();
	}

	public static Updater getInstance(Context context) {

		if (instance == null) {
			instance = new Updater();
			instance._initHttpClient();
		}

		// The most recent context always replaces the stored one, and later calls such as start
		// use it.
		if (instance._context != context) {
			instance._context = context;
		}

		return instance;
	}

	/**
	 * Returns true only when the remote package name equals the local one ignoring case, its
	 * version_code is strictly larger, and a HEAD request to its url answers 200. With local
	 * version 7, a remote 8 leads to the HEAD check while a remote 7 gives false. Any exception,
	 * such as a network error or a missing JSON key, is logged and yields false.
	 */
	public boolean checkForUpdates() {

		try {
			Log.d(TAG, "checkForUpdates()");
			boolean ret = false;

			_package_name = _context.getApplicationContext().getPackageName();
			Log.d(TAG, String.format("package is %s", _package_name));

			_update_version_url = String.format("%s/%s/version.json",
					_baseUrl(), _package_name);
			Log.d(TAG, String.format("update json url is %s",
					_update_version_url));

			_version_code = _context.getPackageManager().getPackageInfo(
					_package_name, 0).versionCode;
			Log.d(TAG, String.format("versionCode is %d", _version_code));

			HttpGet get = new HttpGet(_update_version_url);
			get.setHeader("Content-type", "application/json");

			HttpResponse resp = _client.execute(get);
			int ret_code = resp.getStatusLine().getStatusCode();
			Log.d(TAG, String.format("status code : %d", ret_code));
			HttpEntity resp_entity = resp.getEntity();

			if (ret_code == 200 && resp_entity != null) {
				String version_info = convertStreamToString(resp_entity
						.getContent());
				Log.d(TAG, String.format("version.json length is %d",
						version_info.length()));

				JSONObject json = new JSONObject(version_info);
				String package_name = json.getString("package");
				Log.d(TAG, String.format("remote package name is %s",
						package_name));

				Log.d(TAG, String.format("remote version name is %s",
						json.getString("version_name")));

				if (_package_name.equalsIgnoreCase(package_name)) {
					int version_code = json.getInt("version_code");
					if (_version_code < version_code) {
						Log.w(TAG,
								String.format(
										"There is newer version of app available. local version is %d, newer version is %s.",
										_version_code, version_code));

						// Kept on the instance so that a later download call fetches this URL.
						_download_url = json.getString("url");

						// Make sure the download url is reachable before reporting an update
						HttpHead head = new HttpHead(_download_url);
						ret_code = _client.execute(head).getStatusLine()
								.getStatusCode();
						if (ret_code == 200) {
							ret = true;
						} else {
							Log.e(TAG,
									String.format(
											"request download url failed. [status:%s, url:%s]",
											ret_code, _download_url));
						}
					} else {
						Log.w(TAG,
								String.format(
										"There is no updates available.local version is %s.",
										_version_code));
					}
				} else {
					Log.w(TAG, String.format(
							"package not matched.[local:%s, remote:%s]",
							_package_name, package_name));
				}
			}

			return ret;
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}

		return false;
	}

	// Manifest meta-data UPDATE_BASE_URL, when set, replaces the built-in base URL.
	private String _baseUrl() throws PackageManager.NameNotFoundException {
		Bundle meta = _context.getPackageManager().getApplicationInfo(_package_name,
				PackageManager.GET_META_DATA).metaData;
		String base = meta == null ? null : meta.getString("UPDATE_BASE_URL");
		return base == null ? UPDATE_BASE_URL : base;
	}

	/**
	 * Returns the saved APK's absolute path, or null when a download is already running, the
	 * response is not 200 with a body, the size is wrong, the signature check fails, or an
	 * exception occurs.
	 */
	public String download(final ProgressListener update_handler) {
		if (is_downloading) {
			return null;
		}

		HttpGet get = new HttpGet(_download_url);
		get.setHeader("Content-type", "application/octet-stream");

		try {
			is_downloading = true;

			HttpResponse resp = _client.execute(get);
			int ret_code = resp.getStatusLine().getStatusCode();
			Log.d(TAG, String.format("status code : %d", ret_code));
			HttpEntity resp_entity = resp.getEntity();

			if (ret_code == 200 && resp_entity != null) {
				long total_size = resp.getEntity().getContentLength();

				String storage_path = Environment
						.getExternalStoragePublicDirectory(
								Environment.DIRECTORY_DOWNLOADS).toString();
				File folder = new File(storage_path);
				folder.mkdirs();
				// The file is named after the package in the public Downloads folder, and any
				// earlier copy is deleted before writing.
				File local_file = new File(folder, String.format("%s.apk",
						_package_name));
				_local_filepath = local_file.getAbsolutePath();
				Log.d(TAG, String.format("Write file %s.",
						local_file.getAbsolutePath()));

				if (local_file.exists()) {
					Log.d(TAG, String.format("File %s exists, delete it.",
							local_file.getAbsolutePath()));
					local_file.delete();
				}
				FileOutputStream fos = new FileOutputStream(local_file);

				InputStream isr = resp_entity.getContent();
				byte[] buf = new byte[1024];
				int ch = -1;
				long count = 0;

				total_size = resp_entity.getContentLength();

				try {
					while ((ch = isr.read(buf)) != -1) {
						fos.write(buf, 0, ch);
						count += ch;
						// Progress is reported only when the server sent a length; for example 512
						// of 2048 bytes gives (512/2048)*100 = 25.
						if (total_size > 0) {
							int progress = (int) ((count / (float) total_size) * 100);
							update_handler.onProgress(progress);
						}
					}
				} finally {
					fos.close();
					isr.close();
				}
				// a length of -1 means the server gave none
				if (total_size < 0 || count == total_size) {
					if (hasMatchingSignature(local_file)) {
						return _local_filepath;
					}
					Log.e(TAG, "Package signature does not match installed app.");
					// A file whose signature does not match is removed from Downloads before null
					// is returned.
					local_file.delete();
				} else {
					Log.e(TAG, "File size error.");
				}
			}

		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		} finally {
			is_downloading = false;
		}

		return null;
	}

	/**
	 * Accepts the archive only when it parses, carries at least one signature, names the same
	 * package as the running app, and its signature array equals the installed one element by
	 * element in order; a missing installed package is logged and gives false.
	 */
	private boolean hasMatchingSignature(File apk) {
		try {
			PackageManager pm = _context.getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(
					apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null
					|| archive.signatures.length == 0
					|| archive.packageName == null
					|| !archive.packageName.equals(_package_name)) {
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(_package_name,
					PackageManager.GET_SIGNATURES);
			return installed.signatures != null
					&& Arrays.equals(archive.signatures, installed.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, e.getMessage(), e);
		}
		return false;
	}

	/**
	 * Opens UpdateActivity from the context stored by the last getInstance call.
	 */
	public void start() {
		Intent intent = new Intent(_context, UpdateActivity.class);
		_context.startActivity(intent);
	}
}

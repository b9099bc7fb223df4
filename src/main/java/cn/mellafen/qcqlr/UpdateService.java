/*
 * Runs update work off the main thread: each intent asks either to check for a newer build or to
 * download it, and the outcome goes out as broadcasts on RECEIVER_NAME whose integer ACTION extra
 * tells listeners what happened. Both paths go through the shared Updater singleton, so a download
 * depends on an earlier check having filled in its download URL and package name.
 */
package cn.mellafen.qcqlr;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import java.io.File;

public class UpdateService extends IntentService {
	public static final int ACTION_CHECK_UPDATE = 1;
	public static final int ACTION_DOWNLOAD = 2;
	public static final String RECEIVER_NAME = "cn.mellafen.qcqlr.update_service.receiver";
	private static String TAG = "UpdateService";

	public UpdateService() {
		super(TAG);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Log.d(TAG, "onHandleIntent()");

		// An intent without an ACTION extra is treated as an update check.
		final int action = intent.getIntExtra("ACTION", ACTION_CHECK_UPDATE);
		if (action == UpdateService.ACTION_CHECK_UPDATE) {
			// A check is skipped while a download is running, and then no broadcast is sent at
			// all.
			if (Updater.is_downloading) {
				return;
			}

			boolean ret = Updater.getInstance(
					getApplicationContext()).checkForUpdates();
			if (ret) {
				Intent broadcast = new Intent(RECEIVER_NAME);
				broadcast.putExtra("ACTION", 1);
				sendBroadcast(broadcast);
			} else {
				Intent broadcast = new Intent(RECEIVER_NAME);
				broadcast.putExtra("ACTION", 5);
				sendBroadcast(broadcast);
			}
		} else if (action == UpdateService.ACTION_DOWNLOAD) {
			String saved = Updater.getInstance(getApplicationContext())
					.download(new Updater.ProgressListener() {
						// Progress is forwarded only when it rises, so chunks that round to the
						// same percent send one broadcast; for example 25, 25, 26 sends 25 then
						// 26.
						int older_progress = 0;

						@Override
						public void onProgress(int progress) {
							if (older_progress < progress) {
								older_progress = progress;
								Intent broadcast = new Intent(RECEIVER_NAME);
								broadcast.putExtra("ACTION", 2);
								broadcast.putExtra("progress", progress);
								sendBroadcast(broadcast);
							}
						}
					});

			if (saved != null) {
				install(saved);

				Intent broadcast = new Intent(RECEIVER_NAME);
				broadcast.putExtra("ACTION", 4);
				sendBroadcast(broadcast);
			} else {
				Intent broadcast = new Intent(RECEIVER_NAME);
				broadcast.putExtra("ACTION", 3);
				sendBroadcast(broadcast);
			}
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	private void install(String apk_path) {

		if (apk_path != null) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(new File(apk_path)),
					"application/vnd.android.package-archive");
			// The new-task flag is needed because the installer activity is started from a service
			// context rather than from an activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
	}
}

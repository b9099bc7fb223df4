package cn.mellafen.qcqlr;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

/**
 * Asks UpdateService for a newer version and shows each state it broadcasts: update found (the
 * user may start the download), no update, download progress, failure and done.
 */
public class UpdateActivity extends Activity {
	private ProgressDialog _progress_dialog;
	private AlertDialog _dialog;

	private final BroadcastReceiver _receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			switch (intent.getIntExtra("ACTION", 0)) {
			case 1:
				dismissDialogs();
				_dialog = new AlertDialog.Builder(UpdateActivity.this)
						.setTitle(R.string.update_found_title)
						.setMessage(R.string.update_found_message)
						.setPositiveButton(R.string.update_download, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								startDownload();
							}
						})
						.setNegativeButton(R.string.update_later, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								finish();
							}
						}).setCancelable(false).show();
				break;
			case 2:
				if (_progress_dialog != null) {
					_progress_dialog.setProgress(intent.getIntExtra("progress", 0));
				}
				break;
			case 3:
				showEnd(R.string.update_failed);
				break;
			case 4:
				dismissDialogs();
				finish();
				break;
			case 5:
				showEnd(R.string.update_none);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IntentFilter filter = new IntentFilter(UpdateService.RECEIVER_NAME);
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(_receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(_receiver, filter);
		}
		_progress_dialog = ProgressDialog.show(this, null, getString(R.string.update_checking), true, false);
		startUpdateService(UpdateService.ACTION_CHECK_UPDATE);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(_receiver);
		dismissDialogs();
		super.onDestroy();
	}

	private void startDownload() {
		_progress_dialog = new ProgressDialog(this);
		_progress_dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		_progress_dialog.setMessage(getString(R.string.update_downloading));
		_progress_dialog.setMax(100);
		_progress_dialog.setCancelable(false);
		_progress_dialog.show();
		startUpdateService(UpdateService.ACTION_DOWNLOAD);
	}

	private void startUpdateService(int action) {
		Intent intent = new Intent(this, UpdateService.class);
		intent.putExtra("ACTION", action);
		startService(intent);
	}

	private void showEnd(int message) {
		dismissDialogs();
		_dialog = new AlertDialog.Builder(this).setMessage(message)
				.setPositiveButton(android.R.string.ok, null).show();
		_dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				finish();
			}
		});
	}

	private void dismissDialogs() {
		if (_progress_dialog != null) {
			_progress_dialog.dismiss();
			_progress_dialog = null;
		}
		if (_dialog != null) {
			_dialog.setOnDismissListener(null);
			_dialog.dismiss();
			_dialog = null;
		}
	}
}

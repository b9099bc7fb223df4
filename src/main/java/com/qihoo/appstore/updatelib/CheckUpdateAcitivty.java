/*
 * Shows an update prompt as a dialog over an invisible Activity window for the AppInfo passed
 * under the "UpdateInfo" extra, and finishes at once when none is given. The dialog offers a red
 * patch or speed update button, a plain full update and cancel. Dismissing it by any path finishes
 * the Activity. The red button runs a patch download, handing off to the app store when that
 * package is installed, and the neutral one calls UpdateManager.doUpdate. Download failures are
 * logged only in debug mode.
 */
package com.qihoo.appstore.updatelib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.format.Formatter;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.WindowManager;

public class CheckUpdateAcitivty extends Activity implements DialogInterface.OnClickListener, DialogInterface.OnDismissListener {

	private static final String TAG = "CheckUpdateAcitivty";
	
	AppInfo mInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// setTheme takes effect only before super.onCreate builds the window, so this call comes
		// first.
		setThemeWithSdkVersion();

		super.onCreate(savedInstanceState);
		
		mInfo = (AppInfo) getIntent().getExtras().getParcelable("UpdateInfo");
		
		// With no AppInfo there is nothing to show, so the Activity closes without a dialog.
		if (mInfo == null) {
			finish();
			return;
		}
		
		Dialog dialog = onCreateDialog();
		// Every way the dialog closes, whether a button or the back key, ends the Activity through
		// onDismiss.
		dialog.setOnDismissListener(this);
		dialog.show();
	}

	private void setThemeWithSdkVersion() {
		if (Build.VERSION.SDK_INT >= 14) {
			setTheme(android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
		} else {
			setTheme(android.R.style.Theme_Dialog);
		}
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// Alpha 0 makes the Activity's own window invisible; the AlertDialog uses its own window
		// and stays visible.
		lp.alpha = 0f;
		getWindow().setAttributes(lp);
	}

	@SuppressWarnings("deprecation")
	public Dialog onCreateDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Version name then version code in full-width parentheses, e.g. versioName 2.1 and
		// versionCode 210 give "2.1（210）".
		String title = String.format("%s（%s）", mInfo.versioName,mInfo.versionCode);
		builder.setTitle(RHelper.getString(this, "appstore_dialog_title_found_new_version", title));
		
		setAlertDialogContent(this, mInfo, builder);
		
		// The positive text depends on isPatchUpdate, and the red span covers its whole length.
		String posiText=RHelper.getString(this,(mInfo.isPatchUpdate ? "appstore_update_patch":"appstore_update_speed"));
		SpannableString sp=new SpannableString(posiText);
		sp.setSpan(new ForegroundColorSpan(Color.RED), 0, posiText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		builder.setPositiveButton(sp, this);
		
		builder.setNeutralButton(RHelper.getString(this, "appstore_update"), this);
		
		builder.setNegativeButton(android.R.string.cancel, this);
		
		return builder.create();
	}

	@SuppressWarnings("deprecation")
	private void setAlertDialogContent(Context context, AppInfo info, AlertDialog.Builder build) {
		String size = Formatter.formatFileSize(context, info.size);
		if (info.isPatchUpdate) {
			String savedSize = Formatter.formatFileSize(context, info.patchUpdateSize);
			String data = RHelper.getString(context, "appstore_dialog_message_update", info.updateComment, size, savedSize);

			SpannableString sp = new SpannableString(data);
			// lastIndexOf finds where the saved size sits in the formatted message so only that
			// part turns red; if the text lacks it, start is -1 and plain text is used.
			int start = data.lastIndexOf(savedSize);
			int end = start + savedSize.length();
			if (start >= 0 && end > start && end <= data.length()) {
				sp.setSpan(new ForegroundColorSpan(Color.RED), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				build.setMessage(sp);
			} else {
				build.setMessage(data);
			}
		} else {
			String data = RHelper.getString(context, "appstore_dialog_message_update_patch", info.updateComment, size);
			// Same highlighting for the full size; if the size text appears more than once, the
			// last occurrence is colored.
			int start = data.lastIndexOf(size);
			int end = start + size.length();
			if (start >= 0 && end > start && end <= data.length()) {
				SpannableString sp = new SpannableString(data);
				sp.setSpan(new ForegroundColorSpan(Color.RED), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				build.setMessage(sp);
			} else {
				// 拼接后没有地方声明为红色
				build.setMessage(data);
			}
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Dismissing triggers onDismiss and finish(), which only schedules teardown, so the
		// download calls below still run.
		dialog.dismiss();

		if (which == DialogInterface.BUTTON_NEUTRAL) {
			// 直接下载
			doDirectDownload();
		} else if (which == DialogInterface.BUTTON_POSITIVE) {
			// 增量更新
			doPatchDownload(getApplicationContext());
		}
		
	}

	private void doDirectDownload() {
		try {
			UpdateManager.doUpdate(this,mInfo);
		} catch (Exception e) {
            if(UpdateManager.isDebug()){
            	Log.w(TAG, "doDirectDownload fail ", e);
            }
		}
	}

	private void doPatchDownload(Context context) {
		try {
			// With the app store package installed the update is handed to it; otherwise
			// UpdateManager downloads the patch itself.
			if (Utils.isPackageInstalled(context, CheckUpdateService.APP_STORE_PACKAGE)) {
				CheckUpdateService.startAppStoreToUpdate(context,mInfo,true);
			} else {
				UpdateManager.doPatchUpdate(context,mInfo);
			}
		} catch (Exception e) {
            if(UpdateManager.isDebug()){
            	Log.w(TAG, "doPatchDownload fail ", e);
            }
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		finish();
	}
}

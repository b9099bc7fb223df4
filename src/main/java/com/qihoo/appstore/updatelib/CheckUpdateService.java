package com.qihoo.appstore.updatelib;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class CheckUpdateService {
	public static final String APP_STORE_PACKAGE = "com.qihoo.appstore";

	/**
	 * Opens the game's page in the installed app store, which downloads the update itself.
	 */
	public static void startAppStoreToUpdate(Context context, AppInfo info, boolean isPatchUpdate) {
		String pkg = info.packageName != null ? info.packageName : context.getPackageName();
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg));
		intent.setPackage(APP_STORE_PACKAGE);
		intent.putExtra("UpdateInfo", info);
		intent.putExtra("isPatchUpdate", isPatchUpdate);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}

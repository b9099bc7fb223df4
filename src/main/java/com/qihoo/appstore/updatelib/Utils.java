package com.qihoo.appstore.updatelib;

import android.content.Context;
import android.content.pm.PackageManager;

public class Utils {

	public static boolean isPackageInstalled(Context context, String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}

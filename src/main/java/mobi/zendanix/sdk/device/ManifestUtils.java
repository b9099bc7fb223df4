/*
 * Reads application meta-data from the app's own manifest; getIntMeta parses the text form that
 * getStringMeta returns.
 */
package mobi.zendanix.sdk.device;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class ManifestUtils {

	public static int getIntMeta(Context context, String key, int defaultValue) {
		try {
			// The default goes through a string, so a missing key returns defaultValue. A value
			// such as "abc" throws NumberFormatException, and that also yields defaultValue.
			return Integer.parseInt(getStringMeta(context, key,
					String.valueOf(defaultValue)));
		} catch (Exception e) {
			return defaultValue;
		}

	}

	public static String getStringMeta(Context context, String key,
			String defaultValue) {
		PackageManager packageManager;
		try {
			// A null context throws here. Only NameNotFoundException is caught in this method, but
			// getIntMeta catches every exception.
			packageManager = context.getPackageManager();
			if (packageManager != null) {
				ApplicationInfo info = packageManager.getApplicationInfo(
						context.getPackageName(), PackageManager.GET_META_DATA);
				if (info != null && info.metaData != null) {
					Object obj = info.metaData.get(key);
					if (obj != null) {
						// Any stored type is turned into text; for example, a boolean true becomes
						// "true".
						return String.valueOf(obj);
					}
				}
			}
		} catch (PackageManager.NameNotFoundException exception) {
		}
		return defaultValue;
	}
}

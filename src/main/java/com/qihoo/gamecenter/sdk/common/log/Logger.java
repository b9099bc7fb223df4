package com.qihoo.gamecenter.sdk.common.log;

import android.util.Log;

/**
 * Logs the given parts joined together under the given tag.
 */
public class Logger {
	public static boolean enabled = true;

	public static void debug(String tag, Object... parts) {
		if (enabled) {
			Log.d(tag, join(parts));
		}
	}

	public static void error(String tag, Object... parts) {
		if (enabled) {
			Log.e(tag, join(parts));
		}
	}

	private static String join(Object... parts) {
		StringBuilder sb = new StringBuilder();
		for (Object part : parts) {
			sb.append(part);
		}
		return sb.toString();
	}
}

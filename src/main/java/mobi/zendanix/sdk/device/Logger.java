/*
 * Wraps android.util.Log under the tag "GameSDK", and the static enabled flag switches all three
 * methods off at once.
 */
package mobi.zendanix.sdk.device;

import android.util.Log;

public class Logger {
	public static final String TAG = "GameSDK";
	public static boolean enabled = true;

	public static void debug(String msg) {
		if (enabled) {
			Log.d(TAG, msg);
		}
	}

	public static void error(String msg) {
		if (enabled) {
			Log.e(TAG, msg);
		}
	}

	/**
	 * Writes the message, then one error line per stack frame, innermost frame first; causes of
	 * the exception are not printed.
	 */
	public static void logException(Exception exception) {
		if (enabled) {
			Log.e(TAG, "Exception Caught:" + exception.getMessage());
			StackTraceElement[] elements = exception.getStackTrace();
			for (StackTraceElement element : elements) {
				Log.e(TAG, String.format(
						"At File: %s, Class: %s, Method: %s, Line: %s",
						element.getFileName(), element.getClassName(),
						element.getMethodName(), element.getLineNumber()));
			}
		}
	}
}

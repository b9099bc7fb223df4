// Stand-in for the sign-in SDK's entry point (the sign-in service is not rebuilt here).
// It starts the stand-in sign-in screen and hands its answer to the caller's callback.
package com.qihoo.gamecenter.sdk.matrix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;

public class Matrix {
	private static Context sContext;
	private static IDispatcherCallback sPending;

	public static void init(Activity activity) {
		sContext = activity.getApplicationContext();
	}

	public static void invokeActivity(Context context, Intent intent, IDispatcherCallback callback) {
		if (sContext == null) {
			throw new IllegalStateException("Matrix.init was not called");
		}
		sPending = callback;
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/** Called by the sign-in screen once with its answer. */
	public static void dispatch(String data) {
		IDispatcherCallback callback = sPending;
		sPending = null;
		if (callback != null) {
			callback.onFinished(data);
		}
	}
}

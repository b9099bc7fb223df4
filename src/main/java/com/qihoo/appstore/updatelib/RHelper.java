package com.qihoo.appstore.updatelib;

import android.content.Context;

/**
 * Looks resources up by name, so the library does not depend on the host's R class.
 */
public class RHelper {

	public static String getString(Context context, String name, Object... args) {
		int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
		return context.getString(id, args);
	}
}

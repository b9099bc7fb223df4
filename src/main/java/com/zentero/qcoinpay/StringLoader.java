package com.zentero.qcoinpay;

import android.content.Context;

/** Texts of the pay screen; {@link QcoinActivity} gives it the context to read them from. */
final class StringLoader {
	private static Context context;

	static void init(Context c) {
		context = c.getApplicationContext();
	}

	static String getString(StringId id) {
		return context.getString(id.resId);
	}
}

/*
 * Puts a string entry into the test app's manifest meta-data by editing the mutable package info
 * held by Robolectric's shadow package manager.
 */
package testutil;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;

import org.robolectric.RuntimeEnvironment;

/** Sets the app's manifest meta-data, as a game's manifest would. */
public final class Meta {
	public static void put(String key, String value) {
		Application app = RuntimeEnvironment.getApplication();
		ApplicationInfo info = shadowOf(app.getPackageManager())
				.getInternalMutablePackageInfo(app.getPackageName()).applicationInfo;
		// An app whose manifest has no meta-data has a null Bundle, so one is created before the
		// first entry.
		if (info.metaData == null)
			info.metaData = new Bundle();
		info.metaData.putString(key, value);
	}
}

/*
 * Builds a DeviceInfo from Android system services in one pass. It returns null when the context
 * is null or when any step throws. The network type is written several times and the last write
 * wins: first the telephony radio class, then 4 if a default proxy host exists, then 1 if the
 * active connection is Wi-Fi. The package id comes from manifest meta-data through ManifestUtils.
 */
package mobi.zendanix.sdk.device;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.WindowManager;

public class DeviceInfoBuilder {
	/**
	 * Manifest meta-data key for the package id; a missing or non-numeric value gives 0.
	 */
	public static final String PACKAGE_ID_KEY = "ZENDANIX_PACKAGE_ID";

	public static DeviceInfo build(Context context) {
		if (context == null) {
			return null;
		}
		try {
			DeviceInfo info = new DeviceInfo();

			info.setPackageId(ManifestUtils.getIntMeta(context, PACKAGE_ID_KEY,
					0));
			info.setPlatform(1);

			WifiManager wifiManager = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wifiManager == null ? null : wifiManager
					.getConnectionInfo();

			if (wifiInfo != null) {
				info.setMac(wifiInfo.getMacAddress());
			}

			TelephonyManager manager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			if (manager != null) {
				info.setImei(manager.getDeviceId());
				info.setImsi(manager.getSubscriberId());
				// For example, HSDPA gives 3. LTE is not listed, so it falls to the default and
				// gives 5. UNKNOWN is grouped with the older types and gives 2.
				switch (manager.getNetworkType()) {
				case TelephonyManager.NETWORK_TYPE_1xRTT:
				case TelephonyManager.NETWORK_TYPE_CDMA:
				case TelephonyManager.NETWORK_TYPE_EDGE:
				case TelephonyManager.NETWORK_TYPE_GPRS:
				case TelephonyManager.NETWORK_TYPE_IDEN:
				case TelephonyManager.NETWORK_TYPE_UNKNOWN:
					info.setNetworkType(2);
					break;
				case TelephonyManager.NETWORK_TYPE_UMTS:
				case TelephonyManager.NETWORK_TYPE_EVDO_0:
				case TelephonyManager.NETWORK_TYPE_EVDO_A:
				case TelephonyManager.NETWORK_TYPE_HSDPA:
				case TelephonyManager.NETWORK_TYPE_HSPA:
				case TelephonyManager.NETWORK_TYPE_HSUPA:
					info.setNetworkType(3);
					break;
				default:
					info.setNetworkType(5);
					break;
				}
				// This comes after the switch, so a proxy overrides the radio class. It runs only
				// when a TelephonyManager was obtained.
				if (android.net.Proxy.getDefaultHost() != null) {
					info.setNetworkType(4);
				}
			}
			info.setModel(android.os.Build.MODEL);
			info.setOsVersion(android.os.Build.VERSION.SDK_INT);
			ConnectivityManager cManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (cManager != null) {
				NetworkInfo activeNetwork = cManager.getActiveNetworkInfo();
				// This check runs last, so Wi-Fi overrides both the radio code and the proxy code:
				// HSPA (3) with a proxy (4) on Wi-Fi ends as 1.
				if (activeNetwork != null && activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
					info.setNetworkType(1);
				}
			}
			WindowManager windowManager = (WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE);

			if (windowManager != null) {
				Display display = windowManager.getDefaultDisplay();
				info.setScreenWidth(display.getWidth());
				info.setScreenHeight(display.getHeight());
			}
			return info;
		} catch (Exception exception) {
			// Any exception from any step, such as a SecurityException from the telephony calls,
			// discards every field already collected.
			return null;
		}
	}
}

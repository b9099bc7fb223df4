/*
 * Holds one snapshot of device and install identifiers, filled in by setters and turned by toJson
 * into a flat JSON object whose keys match the field names. DeviceInfoBuilder fills it, and
 * AnalyticsGameSDK reads imsi, imei and mac from it for its reports.
 */
package mobi.zendanix.sdk.device;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfo {
	/**
	 * DeviceInfoBuilder does not set this, so it stays 0 unless a caller uses setGameId.
	 */
	private int gameId; // 游戏ID
	private int packageId; // 渠道ID
	private int platform; // 1 标示Android
	private String mac; // 网卡MAC地址
	private String imei; // 手机IMEI
	private String imsi;
	private String model; // 手机型号
	private int osVersion; // 操作系统版本
	/**
	 * Codes as DeviceInfoBuilder sets them: 1 when the active connection is Wi-Fi, 2 or 3 for the
	 * listed cellular groups, 4 when a default proxy host exists, 5 for any other radio type.
	 */
	private int networkType; // 网络连接类型
	private int screenWidth; // 屏幕宽度
	private int screenHeight; // 屏幕高度

	public int getOsVersion() {
		return osVersion;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public int getScreenWidth() {
		return screenWidth;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public int getScreenHeight() {
		return screenHeight;
	}

	public void setImsi(String imsi) {
		this.imsi = imsi;
	}

	/**
	 * Fields that were never set keep Java defaults, so ints appear as 0. JSONObject.put with a
	 * null value drops the key, so a missing IMEI gives no "imei" key at all. Any JSONException is
	 * swallowed, and the string holds the keys added before it.
	 */
	public String toJson() {
		JSONObject object = new JSONObject();
		try {
			object.put("gameId", gameId);
			object.put("packageId", packageId);
			object.put("platform", platform);
			object.put("mac", mac);
			object.put("imei", imei);
			object.put("imsi", imsi);
			object.put("model", model);
			object.put("osVersion", osVersion);
			object.put("networkType", networkType);
			object.put("screenWidth", screenWidth);
			object.put("screenHeight", screenHeight);
		} catch (JSONException e) {
		}
		return object.toString();
	}

	public void setModel(String model) {
		this.model = model;
	}

	public void setGameId(int gameId) {
		this.gameId = gameId;
	}

	public void setPackageId(int packageId) {
		this.packageId = packageId;
	}

	public void setPlatform(int platform) {
		this.platform = platform;
	}

	public void setOsVersion(int osVersion) {
		this.osVersion = osVersion;
	}

	public int getNetworkType() {
		return networkType;
	}

	public void setNetworkType(int networkType) {
		this.networkType = networkType;
	}

	public void setScreenWidth(int screenWidth) {
		this.screenWidth = screenWidth;
	}

	public void setScreenHeight(int screenHeight) {
		this.screenHeight = screenHeight;
	}

	public int getGameId() {
		return gameId;
	}

	public int getPackageId() {
		return packageId;
	}

	public int getPlatform() {
		return platform;
	}

	public String getMac() {
		return mac;
	}

	public String getImei() {
		return imei;
	}

	public String getImsi() {
		return imsi;
	}

	public String getModel() {
		return model;
	}

}

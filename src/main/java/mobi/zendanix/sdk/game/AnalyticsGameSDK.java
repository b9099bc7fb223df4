/*
 * Reports activation and login events to a remote analytics service. initSDK must run first to
 * create the singleton and read the game id from manifest meta-data. active and login then build a
 * JSON body from the game id, the channel and the device identifiers and post it through HttpTask
 * or LoginManager, with callbacks that ignore the outcome. Device info is collected once and
 * cached on the instance, and sdkDestroy drops the singleton together with that cache and the game
 * id.
 */
package mobi.zendanix.sdk.game;

import android.app.Activity;
import android.content.Context;

import java.security.MessageDigest;

import mobi.zendanix.sdk.net.Callback;
import mobi.zendanix.sdk.net.HttpTask;
import mobi.zendanix.sdk.net.LoginManager;
import mobi.zendanix.sdk.device.DeviceInfo;
import mobi.zendanix.sdk.device.DeviceInfoBuilder;
import mobi.zendanix.sdk.device.ManifestUtils;
import mobi.zendanix.sdk.game.pay.ActiveResponse;
import mobi.zendanix.sdk.game.pay.PayResult;
import mobi.zendanix.sdk.game.pay.parser.DeviceInfoParser;

import org.json.JSONException;
import org.json.JSONObject;

public class AnalyticsGameSDK {

	/**
	 * initSDK reads this from the manifest key ZENDANIX_GAME_ID, with a default of 1. It stays 0
	 * on an instance created through getInstance alone.
	 */
	private int gameId;
	private String cachedValue;
	private DeviceInfo deviceInfo;
	private int counter;
	private static AnalyticsGameSDK instance;
	// 激活
	private static final String ACTIVE_URL = "https://www.analytics.example/api/elravik/active";
	// 登 陆
	private static final String LOGIN_URL = "https://www.analytics.example/api/elravik/login";
	// 注册
	private static final String REGISTER_URL = "https://www.analytics.example/api/elravik/register";
	// 支 付
	private static final String PAYMENT_URL = "https://www.analytics.example/api/elravik/paymnet";

	private AnalyticsGameSDK() {

	}

	/**
	 * Manifest meta-data ZENDANIX_API_BASE, when set, replaces everything before the last path
	 * part of the URLs above.
	 */
	private static String apiUrl(Context context, String url) {
		String base = ManifestUtils.getStringMeta(context, "ZENDANIX_API_BASE", null);
		// The base must end with its own slash, because none is added: a base B gives B followed
		// by "active" for ACTIVE_URL, since the text after the last '/' is kept.
		return base == null ? url : base + url.substring(url.lastIndexOf('/') + 1);
	}

	/**
	 * XORs every char with 'l' (0x6C), so applying it twice returns the original string.
	 */
	private static String xorTransform(String value) {
		char[] array = value.toCharArray();
		for (int i = 0; i < array.length; i++) {
			array[i] ^= 'l';
		}
		return new String(array);
	}

	public static AnalyticsGameSDK getInstance() {
		if (instance == null) {
			instance = new AnalyticsGameSDK();
		}
		return instance;
	}

	/**
	 * 初始化SDK
	 * 
	 * @param activity
	 */
	public static void initSDK(Activity activity) {
		// Clearing before getInstance gives each initSDK call a fresh object with an empty device
		// cache.
		instance = null;
		getInstance();
		instance.gameId = ManifestUtils.getIntMeta(activity,
				"ZENDANIX_GAME_ID", 1);
	}

	public static void sdkDestroy(Context context) {
		if (instance != null) {
			instance = null;
		}
	}

	/**
	 * 激活
	 * 
	 * @param context
	 * @param channel
	 */
	public void active(final Context context, String channel) {
		try {
			DeviceInfo info = getDeviceInfo(context);
			JSONObject object = new JSONObject(); // 创建参数对象
			// Reads the game id through the static instance rather than this, so the two agree
			// only when this object is the current singleton.
			object.put("game_id", instance.gameId); // 游戏ID
			object.put("channel", channel); // 渠道ID
			object.put("ismi", info.getImsi()); // ismi
			object.put("imei", info.getImei()); // imei
			object.put("mac", info.getMac()); // mac

			HttpTask<ActiveResponse> task = new HttpTask<ActiveResponse>(context,
					new DeviceInfoParser(), new Callback<ActiveResponse>() {

						@Override
						public void onSuccess(ActiveResponse data) {

						}

						@Override
						public void onError(int code, String message) {

						}
					});
			// Passes the resolved URL and the JSON body as the two task arguments, in that order.
			task.execute(new String[] { apiUrl(context, ACTIVE_URL), object.toString() });
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 通过SDK上报登陆成功后的信息
	 * 
	 * @param uid
	 * @param username
	 */
	public void login(final Context context, String uid, String username,
			String channel) {
		try {
			DeviceInfo info = getDeviceInfo(context);
			LoginManager manager = LoginManager.create();
			JSONObject object = new JSONObject(); // 创建参数对象
			object.put("game_id", gameId); // 游戏ID
			object.put("user_id", uid); // 用户ID
			object.put("channel", channel); // 渠道ID
			object.put("login_account", username); // 用户登录账号
			object.put("ismi", info.getImsi()); // ismi
			object.put("imei", info.getImei()); // imei
			object.put("mac", info.getMac()); // mac
			// The login body goes through LoginManager instead of HttpTask, with a PayResult
			// callback whose methods do nothing.
			manager.login(context, apiUrl(context, LOGIN_URL), object.toString(),
					new Callback<PayResult>() {

						@Override
						public void onSuccess(PayResult data) {

						}

						@Override
						public void onError(int code, String message) {

						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Caches the first result. If the build returned null, this call gives an empty DeviceInfo,
	 * so the report goes without device fields, and the next call tries again.
	 */
	private DeviceInfo getDeviceInfo(Context context) {
		if (deviceInfo == null) {
			deviceInfo = DeviceInfoBuilder.build(context);
		}
		return deviceInfo != null ? deviceInfo : new DeviceInfo();
	}

	/**
	 * Takes the low 8 bits of each char as its byte, so text outside Latin-1 is not UTF-8 encoded.
	 * The output is 32 lowercase hex digits, with a zero added below 16, so 0x0a becomes "0a". It
	 * returns "" if MD5 is unavailable.
	 */
	private static String md5(String value) {
		MessageDigest digest;
		try {
			digest = MessageDigest.getInstance("MD5");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
		char[] array = value.toCharArray();
		byte[] bytes = new byte[array.length];
		for (int i = 0; i < array.length; i++) {
			bytes[i] = (byte) array[i];
		}
		byte[] result = digest.digest(bytes);
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < result.length; i++) {
			int val = result[i] & 0xff;
			if (val < 16) {
				buffer.append("0");
			}
			buffer.append(Integer.toHexString(val));
		}
		return buffer.toString();
	}
}

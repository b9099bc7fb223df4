/*
 * Tests the analytics SDK against a stub server that records the plain text of each request body
 * in RECEIVED. Setup puts the game id, API base and app key into meta-data, grants phone-state
 * access with a fake IMEI, and initialises the SDK. The tests check what active and login report,
 * how HttpTask and LoginManager parse the server's replies, and the cipher and parser rules on
 * their own.
 */
package mobi.zendanix.sdk.game;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.sun.net.httpserver.HttpServer;

import mobi.zendanix.sdk.crypto.AesCipher;
import mobi.zendanix.sdk.game.pay.ActiveResponse;
import mobi.zendanix.sdk.game.pay.PayResult;
import mobi.zendanix.sdk.game.pay.parser.DeviceInfoParser;
import mobi.zendanix.sdk.game.pay.parser.PayResultParser;
import mobi.zendanix.sdk.net.Callback;
import mobi.zendanix.sdk.net.HttpTask;
import mobi.zendanix.sdk.net.LoginManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.AnalyticsServer;
import testutil.Meta;
import testutil.Wait;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsGameSDKTest {
	/**
	 * 32 hex digits, read from ZENDANIX_APP_KEY by RequestCrypto; the stub server is given the
	 * same value.
	 */
	private static final String KEY = "00112233445566778899aabbccddeeff";
	private HttpServer server;
	private Activity game;
	private String base;

	/**
	 * done turns true once either callback has fired, but a success with null data would not
	 * count.
	 */
	static class Result<T> implements Callback<T> {
		T data;
		Integer error;

		@Override
		public void onSuccess(T result) {
			data = result;
		}

		@Override
		public void onError(int errorCode, String errorMessage) {
			error = errorCode;
		}

		boolean done() {
			return data != null || error != null;
		}
	}

	@Before
	public void setUp() throws Exception {
		server = AnalyticsServer.start(0, KEY);
		// RECEIVED is static, so it is cleared for each test to keep out bodies from earlier
		// tests.
		AnalyticsServer.RECEIVED.clear();
		base = "http://localhost:" + server.getAddress().getPort() + "/api/";
		Meta.put("ZENDANIX_GAME_ID", "7");
		Meta.put("ZENDANIX_API_BASE", base);
		Meta.put("ZENDANIX_APP_KEY", KEY);
		game = Robolectric.buildActivity(Activity.class).setup().get();
		// The granted permission and the device id let the SDK read IMEI 860001 for the active
		// report.
		shadowOf(game.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860001");
		AnalyticsGameSDK.initSDK(game);
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	@Test
	public void activeReportsDevice() throws Exception {
		AnalyticsGameSDK.getInstance().active(game, "ch1");
		Wait.until(() -> !AnalyticsServer.RECEIVED.isEmpty());
		String body = AnalyticsServer.RECEIVED.get(0);
		assertTrue(body, body.contains("\"game_id\":7") && body.contains("\"imei\":\"860001\""));

		// the gzipped reply, parsed as the SDK's task parses it
		Result<ActiveResponse> r = new Result<>();
		// Posting the recorded body back to the active endpoint yields a 32-character device id.
		new HttpTask<ActiveResponse>(game, new DeviceInfoParser(), r).execute(base + "active", body);
		Wait.until(r::done);
		assertEquals(32, r.data.getDeviceId().length());

		r = new Result<>();
		// done only ends the wait on data or an error, so null data afterwards means onError was
		// called.
		new HttpTask<ActiveResponse>(game, new DeviceInfoParser(), r).execute(base + "active", "{}");
		Wait.until(r::done);
		assertNull(r.data);

		// without the phone-state right the device details fail; the report goes without them
		shadowOf((TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
		// Re-initialises after the change, and clears the recorded bodies so index 0 holds the new
		// report.
		AnalyticsGameSDK.initSDK(game);
		AnalyticsServer.RECEIVED.clear();
		AnalyticsGameSDK.getInstance().active(game, "ch1");
		Wait.until(() -> !AnalyticsServer.RECEIVED.isEmpty());
		body = AnalyticsServer.RECEIVED.get(0);
		assertTrue(body, body.contains("\"game_id\":7") && !body.contains("imei"));
	}

	@Test
	public void loginReportsAccount() throws Exception {
		AnalyticsGameSDK.getInstance().login(game, "u1", "alice", "ch1");
		Wait.until(() -> !AnalyticsServer.RECEIVED.isEmpty());
		String body = AnalyticsServer.RECEIVED.get(0);
		assertTrue(body, body.contains("\"login_account\":\"alice\"") && body.contains("\"game_id\":7"));

		Result<PayResult> r = new Result<>();
		LoginManager.create().login(game, base + "login", body, r);
		Wait.until(r::done);
		assertEquals(1, r.data.getStatus());
		assertEquals("u1", r.data.getUid());
		assertEquals("welcome alice", r.data.getContent());

		r = new Result<>();
		// A body without user_id gets a reply with status 0 through onSuccess, not an error.
		LoginManager.create().login(game, base + "login", "{\"game_id\":7}", r);
		Wait.until(r::done);
		assertEquals(0, r.data.getStatus());
		assertEquals("user_id missing", r.data.getMessage());

		// A key far too short for AES makes the request fail, reported as error -1.
		Meta.put("ZENDANIX_APP_KEY", "0011");
		r = new Result<>();
		LoginManager.create().login(game, base + "login", body, r);
		Wait.until(r::done);
		assertEquals(Integer.valueOf(-1), r.error);
	}

	@Test
	public void cipherAndParsers() throws Exception {
		AesCipher cipher = new AesCipher();
		// A round trip keeps the non-ASCII é intact.
		assertEquals("héllo", cipher.decrypt(KEY, cipher.encrypt(KEY, "héllo")));
		// A 16-digit hex key, half the length of KEY, is rejected.
		assertThrows(IllegalArgumentException.class, () -> cipher.encrypt("0011223344556677", "x"));

		PayResultParser pay = new PayResultParser();
		// An empty object gives the defaults: status -1, php result -5 and no content.
		PayResult p = pay.parsePayResult("{}");
		assertEquals(-1, p.getStatus());
		assertEquals(-5, p.getPhpResult());
		assertNull(p.getContent());
		// extend is itself a JSON string. Its content and tokenid fill the result, and the missing
		// tn becomes an empty string.
		p = pay.parsePayResult("{\"result\":1,\"extend\":\"{\\\"content\\\":\\\"c\\\",\\\"tokenid\\\":\\\"t\\\"}\"}");
		assertEquals("c", p.getContent());
		assertEquals("t", p.getTokenId());
		assertEquals("", p.getTn());
		// An extend that is not JSON makes the whole parse return null.
		assertNull(pay.parsePayResult("{\"extend\":\"not json\"}"));

		// Without device_id the reply parses to null, and other fields such as id are not enough.
		assertNull(new DeviceInfoParser().parseDeviceInfo("{\"id\":1}"));
		assertEquals("d", new DeviceInfoParser().parseDeviceInfo("{\"device_id\":\"d\"}").getDeviceId());
	}
}

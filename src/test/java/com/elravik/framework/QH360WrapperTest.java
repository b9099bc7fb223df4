/*
 * Tests the 360 login path of the wrapper against a stub OAuth server. The developer info points
 * the wrapper at that server, userLogin opens the SDK's sign-in screen, and a click there sends
 * the request whose outcome lands in a Result. The failure cases cover a rejected account, a
 * stopped server, a back press, and results dispatched straight through Matrix.
 */
package com.elravik.framework;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.matrix.Matrix;
import com.sun.net.httpserver.HttpServer;

import java.util.Hashtable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.OAuthServer;
import testutil.Wait;

@RunWith(RobolectricTestRunner.class)
public class QH360WrapperTest {
	private HttpServer server;
	private Activity game;

	/**
	 * Records the last callback. code stays null until one arrives, which is what login waits on.
	 */
	static class Result implements ILoginCallback {
		Integer code;
		String msg;
		boolean ok;

		@Override
		public void onSuccessed(int code, String msg) {
			this.ok = true;
			this.code = code;
			this.msg = msg;
		}

		@Override
		public void onFailed(int code, String msg) {
			this.code = code;
			this.msg = msg;
		}
	}

	@Before
	public void setUp() throws Exception {
		// Port 0 picks a free port. The key and secret given here match the ones put into the
		// developer info below.
		server = OAuthServer.start(0, "key1", "secret1");
		Hashtable<String, String> dev = Wrapper.getDeveloperInfo();
		dev.put("oauthLoginServer", "http://localhost:" + server.getAddress().getPort() + "/login");
		dev.put("uApiKey", "key1");
		dev.put("uApiSecret", "secret1");
		game = Robolectric.buildActivity(Activity.class).setup().get();
		// Clears the static init flag so each test initialises the SDK again.
		QH360Wrapper.setInited(false);
		assertTrue(QH360Wrapper.initSDK(game, new Hashtable<String, String>()));
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	/** Starts the login and returns the sign-in screen it opened. */
	private ContainerActivity startLogin(Result result) {
		// idle runs the posted work that starts the sign-in screen before it is looked up.
		QH360Wrapper.userLogin(game, 1, result);
		shadowOf(Looper.getMainLooper()).idle();
		return Robolectric.buildActivity(ContainerActivity.class, shadowOf(game).getNextStartedActivity())
				.setup().get();
	}

	private Result login(String account) throws Exception {
		Result result = new Result();
		ContainerActivity screen = startLogin(result);
		screen.account.setText(account);
		screen.login.performClick();
		Wait.until(() -> result.code != null);
		return result;
	}

	@Test
	public void loginFillsUser() throws Exception {
		Result r = login("alice");
		assertTrue(r.ok);
		assertEquals("channel=360", r.msg);
		assertTrue(QH360Wrapper.isLogined());
		assertEquals("1001", QH360Wrapper.getUser().getId());
		assertEquals("at_alice", QH360Wrapper.getUser().getAccessToken());
	}

	@Test
	public void loginFailures() throws Exception {
		Result r = login("mallory");
		assertFalse(r.ok);
		assertEquals("", r.msg);

		// With the server stopped the request cannot connect, and the wrapper reports "timeout".
		server.stop(0);
		r = login("alice");
		assertEquals("timeout", r.msg);

		// Each case uses a fresh Result so that an earlier callback cannot satisfy its asserts.
		r = new Result();
		startLogin(r).onBackPressed();
		assertEquals(Integer.valueOf(1), r.code);
		assertTrue(r.msg.contains("-1"));

		r = new Result();
		startLogin(r);
		Matrix.dispatch("{\"error_code\":4009}");
		assertEquals(Integer.valueOf(0), r.code);
		assertNull(QH360Wrapper.getUser());

		r = new Result();
		startLogin(r);
		// A null result counts as a failure with code 1 and leaves the wrapper logged out.
		Matrix.dispatch(null);
		assertEquals(Integer.valueOf(1), r.code);
		assertFalse(QH360Wrapper.isLogined());
	}
}

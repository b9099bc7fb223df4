import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import cn.mellafen.qcqlr.R;
import cn.mellafen.qcqlr.UpdateActivity;
import cn.mellafen.qcqlr.UpdateService;
import cn.mellafen.qcqlr.Updater;
import com.elravik.framework.ILoginCallback;
import com.elravik.framework.QH360Wrapper;
import com.elravik.framework.Wrapper;
import com.qihoo.appstore.updatelib.AppInfo;
import com.qihoo.appstore.updatelib.CheckUpdateAcitivty;
import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.account.CurrentUser;
import com.zentero.qcoinpay.QcoinActivity;
import mobi.zendanix.sdk.game.AnalyticsGameSDK;

import java.util.Collections;
import java.util.Hashtable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.AccountServer;
import stubserver.AnalyticsServer;
import stubserver.OAuthServer;
import stubserver.PayServer;
import testutil.Meta;
import testutil.Wait;

/**
 * An example game that sets each part going against the stand-ins in stubs/ and prints what each
 * reports. Not a test: Robolectric, the host here, starts it through JUnit (example/run). It also
 * plays the user on each screen, and the host's part of running the update service.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGame {
	private static final String KEY = "00112233445566778899aabbccddeeff";
	private Activity game;

	private static String local(com.sun.net.httpserver.HttpServer server, String path) {
		return "http://localhost:" + server.getAddress().getPort() + path;
	}

	/** Waits for the next dialog that is not a progress dialog and prints it. */
	private static AlertDialog dialog(String part) throws Exception {
		Wait.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		System.out.println(part + ": dialog \"" + shadowOf(d).getTitle() + "\" \"" + shadowOf(d).getMessage() + "\"");
		ShadowAlertDialog.reset();
		return d;
	}

	/** Runs the update service the way the system would. */
	private void runUpdateService() throws Exception {
		Wait.until(() -> shadowOf(game.getApplication()).peekNextStartedService() != null);
		Robolectric.buildService(UpdateService.class, shadowOf(game.getApplication()).getNextStartedService())
				.create().startCommand(0, 1);
	}

	@Test
	public void play() throws Exception {
		// the settings a game's manifest holds, pointed at the stand-ins
		Meta.put("QIHOO_ACCOUNT_SERVER", local(AccountServer.start(0, Collections.singletonMap("alice",
				new String[] { "+8613812345678", "alice@example.com" })), "/"));
		Meta.put("ZENDANIX_API_BASE", local(AnalyticsServer.start(0, KEY), "/api/"));
		Meta.put("ZENDANIX_APP_KEY", KEY);
		Meta.put("ZENDANIX_GAME_ID", "7");
		Meta.put("QCOIN_PAY_SERVER", local(PayServer.start(0), "/"));
		Meta.put("UPDATE_BASE_URL", "http://localhost:8000/");
		Wrapper.getDeveloperInfo().put("oauthLoginServer", local(OAuthServer.start(0, "key1", "secret1"), "/login"));
		Wrapper.getDeveloperInfo().put("uApiKey", "key1");
		Wrapper.getDeveloperInfo().put("uApiSecret", "secret1");
		game = Robolectric.buildActivity(Activity.class).setup().get();
		shadowOf(game.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);

		// sign-in
		System.out.println("QH360Wrapper.initSDK: " + QH360Wrapper.initSDK(game, new Hashtable<String, String>()));
		final String[] login = new String[1];
		QH360Wrapper.userLogin(game, 1, new ILoginCallback() {
			@Override
			public void onSuccessed(int code, String msg) {
				login[0] = "onSuccessed(" + code + ", " + msg + ")";
			}

			@Override
			public void onFailed(int code, String msg) {
				login[0] = "onFailed(" + code + ", " + msg + ")";
			}
		});
		Wait.until(() -> shadowOf(game).peekNextStartedActivity() != null);
		ContainerActivity signIn = Robolectric
				.buildActivity(ContainerActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
		signIn.account.setText("alice");
		signIn.login.performClick();
		Wait.until(() -> login[0] != null);
		System.out.println("userLogin: " + login[0] + ", user id " + QH360Wrapper.getUser().getId());

		// analytics: its callbacks are the SDK's own, so print what the server received
		AnalyticsGameSDK.initSDK(game);
		AnalyticsGameSDK.getInstance().active(game, "ch1");
		AnalyticsGameSDK.getInstance().login(game, QH360Wrapper.getUser().getId(), "alice", "ch1");
		Wait.until(() -> AnalyticsServer.RECEIVED.size() == 2);
		System.out.println("analytics server received: " + AnalyticsServer.RECEIVED);

		// account helpers, with the cookie that the sign-in hands over
		CurrentUser.saveCookie(new String[] { "Q=abc; path=/", "T=def" });
		final String[] phone = new String[1];
		CurrentUser.fetchUserPhone(game, "alice", new CurrentUser.CurrentUserCallback() {
			@Override
			public void onSuccess(String loginName) {
				phone[0] = "onSuccess(" + loginName + "), phone " + CurrentUser.getPhone();
			}

			@Override
			public void onFailed() {
				phone[0] = "onFailed()";
			}
		});
		Wait.until(() -> phone[0] != null);
		System.out.println("fetchUserPhone: " + phone[0]);

		// self-updater against the file server that example/run starts
		Updater.getInstance(game).start();
		Robolectric.buildActivity(UpdateActivity.class, shadowOf(game).getNextStartedActivity()).setup();
		runUpdateService();
		dialog("updater").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		runUpdateService();
		dialog("updater");

		// app-store update dialog
		AppInfo info = new AppInfo();
		info.versioName = "2.0";
		info.versionCode = 2;
		info.size = 5000;
		info.updateComment = "Faster levels";
		info.downloadUrl = "http://localhost:8000/cn.mellafen.qcqlr/game.apk";
		Robolectric.buildActivity(CheckUpdateAcitivty.class,
				new Intent(game, CheckUpdateAcitivty.class).putExtra("UpdateInfo", info)).setup();
		dialog("app-store update").getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		Wait.until(() -> shadowOf(game.getApplication()).peekNextStartedActivity() != null);
		System.out.println("app-store update: " + shadowOf(game.getApplication()).getNextStartedActivity());

		// Q-coin pay: the stand-in answers unpaid
		game.startActivityForResult(new Intent(game, QcoinActivity.class).putExtra("order_id", "o1")
				.putExtra("amount", 10), 1);
		Activity pay = Robolectric.buildActivity(QcoinActivity.class, shadowOf(game).getNextStartedActivity())
				.setup().get();
		((EditText) pay.findViewById(R.id.qcoin_phone)).setText("13800000001");
		pay.findViewById(R.id.qcoin_sms_button).performClick();
		Wait.until(() -> PayServer.SMS_CODES.containsKey("13800000001"));
		((EditText) pay.findViewById(R.id.qcoin_sms_code)).setText(PayServer.SMS_CODES.get("13800000001"));
		((EditText) pay.findViewById(R.id.qcoin_password)).setText("123456");
		pay.findViewById(R.id.qcoin_pay_button).performClick();
		dialog("Q-coin pay");
	}
}

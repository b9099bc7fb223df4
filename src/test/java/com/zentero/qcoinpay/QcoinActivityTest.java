/*
 * Tests the Q-coin pay activity. One test runs the SMS code, pay password and payment against a
 * stub pay server. The other feeds crafted replies to the pay, password and SMS callbacks and
 * checks the toasts, dialogs and field state they leave. The activity opens with an order id and
 * an amount, and the server base comes from meta-data under QcoinActivity.SERVER_KEY. Requests run
 * off the test thread, so each step waits for a visible change such as a field value, a dialog or
 * finishing.
 */
package com.zentero.qcoinpay;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import cn.mellafen.qcqlr.R;
import stubserver.PayServer;
import testutil.Meta;
import testutil.Wait;

@RunWith(RobolectricTestRunner.class)
public class QcoinActivityTest {
	/**
	 * The stub server keys its SMS codes and balances by this number.
	 */
	private static final String PHONE = "13800000001";

	/**
	 * Opens the screen fully set up for order o1 with amount 10.
	 */
	private QcoinActivity open() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), QcoinActivity.class)
				.putExtra("order_id", "o1").putExtra("amount", 10);
		return Robolectric.buildActivity(QcoinActivity.class, intent).setup().get();
	}

	private static EditText field(Activity a, int id) {
		return (EditText) a.findViewById(id);
	}

	@Test
	public void smsPasswordAndPay() throws Exception {
		HttpServer server = PayServer.start(0);
		try {
			Meta.put(QcoinActivity.SERVER_KEY, "http://localhost:" + server.getAddress().getPort() + "/");
			QcoinActivity a = open();
			field(a, R.id.qcoin_phone).setText(PHONE);
			a.findViewById(R.id.qcoin_sms_button).performClick();
			// The SMS button stays disabled while a code request is pending.
			assertFalse(a.findViewById(R.id.qcoin_sms_button).isEnabled());
			// smsCodeLength turns 6 only after the code request has returned, so the code is then
			// in SMS_CODES.
			Wait.until(() -> a.smsCodeLength == 6);
			field(a, R.id.qcoin_sms_code).setText(PayServer.SMS_CODES.get(PHONE));
			a.passwordInput.setText("123456");

			// no Q-coins yet: the server answers unpaid and a dialog says so
			a.findViewById(R.id.qcoin_pay_button).performClick();
			// The wait skips the loading dialog, which is also an AlertDialog, to reach the dialog
			// with the server's answer.
			Wait.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
					&& ShadowAlertDialog.getLatestAlertDialog() != a.loadingDialog);
			assertEquals("Q-coin balance is not enough",
					shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
			assertFalse(a.isFinishing());

			// A balance of 10 covers the order amount of 10.
			PayServer.BALANCES.put(PHONE, 10);
			// a new code for the second try; the last one was used up
			a.findViewById(R.id.qcoin_sms_button).performClick();
			Wait.until(() -> PayServer.SMS_CODES.containsKey(PHONE));
			field(a, R.id.qcoin_sms_code).setText(PayServer.SMS_CODES.get(PHONE));
			a.findViewById(R.id.qcoin_pay_button).performClick();
			Wait.until(a::isFinishing);
			assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
			assertTrue(shadowOf(a).getResultIntent().getStringExtra("mer_trade_code").startsWith("QCo1-"));
		} finally {
			server.stop(0);
		}
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void replyBranches() throws Exception {
		QcoinActivity a = open();
		// Indexed by status, so net[2] to net[5] are the texts for statuses 2 to 5, and entries 0
		// and 1 are unused.
		String[] net = { null, null, "Network error, please try again.", "The network timed out, please try again.",
				"No reply from the server.", "Something went wrong, please try again." };
		for (int status = 2; status <= 5; status++) {
			// For each network status both callbacks show the same toast, with no JSON given.
			new PayCallback(a, a.findViewById(R.id.qcoin_pay_button)).callback(status, null);
			assertEquals(net[status], toast());
			new SetPasswordCallback(a).callback(status, null);
			assertEquals(net[status], toast());
		}
		// Status 1 with an empty object falls back to the generic failure text, while a result_msg
		// is shown as given.
		new PayCallback(a, a.findViewById(R.id.qcoin_pay_button)).callback(1, new JSONObject("{}"));
		assertEquals("Payment failed.", toast());
		new PayCallback(a, a.findViewById(R.id.qcoin_pay_button)).callback(1,
				new JSONObject("{\"result_code\":\"600120\",\"result_msg\":\"wrong pay password\"}"));
		assertEquals("wrong pay password", toast());
		new SetPasswordCallback(a).callback(1, new JSONObject("{}"));
		assertEquals("The pay password could not be set.", toast());

		// A password is entered first so the test can see the wrong-code reply clear it.
		a.passwordInput.setText("123456");
		new SetPasswordCallback(a).callback(1,
				new JSONObject("{\"result_code\":\"600116\",\"result_msg\":\"wrong SMS code\",\"err_show_type\":\"\"}"));
		assertEquals("wrong SMS code", toast());
		assertEquals("", a.passwordInput.getPassword());

		// Disabled first so the test can see the failure reply enable the button again.
		a.findViewById(R.id.qcoin_sms_button).setEnabled(false);
		new SmsCodeCallback(a).callback(1,
				new JSONObject("{\"result_code\":\"600101\",\"result_msg\":\"invalid phone number\"}"));
		assertEquals("invalid phone number", toast());
		assertTrue(a.findViewById(R.id.qcoin_sms_button).isEnabled());

		// Code 600124 shows a dialog instead of a toast, and its positive button closes the
		// screen.
		new SetPasswordCallback(a).callback(1, new JSONObject(
				"{\"result_code\":\"600124\",\"result_msg\":\"please request a new code\",\"err_show_type\":\"\"}"));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("please request a new code", shadowOf(dialog).getMessage().toString());
		assertFalse(a.isFinishing());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// idle runs the click's posted work before the finishing check.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(a.isFinishing());
	}
}

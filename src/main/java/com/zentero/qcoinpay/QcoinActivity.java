package com.zentero.qcoinpay;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.zentero.framework.HttpLoader;

import java.util.HashMap;
import java.util.Map;

import cn.mellafen.qcqlr.R;
import mobi.zendanix.sdk.device.ManifestUtils;

/**
 * The Q-coin pay screen. The game starts it for result with the order in the extras "order_id"
 * and "amount" (Q-coins);
 * a paid order comes back as RESULT_OK with the extra "mer_trade_code".
 */
public class QcoinActivity extends Activity {
	/** Manifest meta-data that points at the pay server. */
	public static final String SERVER_KEY = "QCOIN_PAY_SERVER";
	private static final String DEFAULT_SERVER = "https://qcoin.example/";

	ProgressDialog loadingDialog;
	Context context;
	String merTradeCode;
	int smsCodeLength;
	PasswordInput passwordInput;

	private String server;
	private EditText phoneInput;
	private EditText smsCodeInput;
	private Button smsButton;
	private Button payButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		StringLoader.init(this);
		setTitle(R.string.qcoin_title);
		setContentView(R.layout.qcoin_pay);
		server = ManifestUtils.getStringMeta(this, SERVER_KEY, DEFAULT_SERVER);
		phoneInput = (EditText) findViewById(R.id.qcoin_phone);
		smsCodeInput = (EditText) findViewById(R.id.qcoin_sms_code);
		passwordInput = (PasswordInput) findViewById(R.id.qcoin_password);
		smsButton = (Button) findViewById(R.id.qcoin_sms_button);
		payButton = (Button) findViewById(R.id.qcoin_pay_button);
		loadingDialog = new ProgressDialog(this);
		loadingDialog.setMessage(getString(R.string.qcoin_loading));
		loadingDialog.setCancelable(false);
		smsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				smsButton.setEnabled(false);
				Map<String, String> params = new HashMap<String, String>();
				params.put("phone", phoneInput.getText().toString());
				HttpLoader.post(server + "sms", params, new SmsCodeCallback(QcoinActivity.this));
			}
		});
		payButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadingDialog.show();
				Map<String, String> params = new HashMap<String, String>();
				params.put("phone", phoneInput.getText().toString());
				params.put("sms_code", smsCodeInput.getText().toString());
				params.put("password", passwordInput.getPassword());
				HttpLoader.post(server + "setpwd", params, new SetPasswordCallback(QcoinActivity.this));
			}
		});
	}

	void showError(String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	void showErrorDialog(String msg, final boolean finish) {
		new AlertDialog.Builder(this).setMessage(msg)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (finish)
							finish();
					}
				}).setCancelable(false).show();
	}

	/** showType "1" is a toast, "2" a dialog, "3" a dialog that closes the screen; empty takes defaultType. */
	void handleError(String showType, String defaultType, String msg) {
		String type = TextUtils.isEmpty(showType) ? defaultType : showType;
		if ("2".equals(type)) {
			showErrorDialog(msg, false);
		} else if ("3".equals(type)) {
			showErrorDialog(msg, true);
		} else {
			showError(msg);
		}
	}

	static void onPaySuccess(QcoinActivity activity, String merTradeCode) {
		Intent data = new Intent();
		data.putExtra("mer_trade_code", merTradeCode);
		activity.setResult(RESULT_OK, data);
		activity.finish();
	}

	static void startPay(QcoinActivity activity, String password) {
		activity.payButton.setEnabled(false);
		Map<String, String> params = new HashMap<String, String>();
		params.put("phone", activity.phoneInput.getText().toString());
		params.put("password", password);
		String order = activity.getIntent().getStringExtra("order_id");
		params.put("order_id", order == null ? "" : order);
		params.put("amount", String.valueOf(activity.getIntent().getIntExtra("amount", 0)));
		HttpLoader.post(activity.server + "pay", params, new PayCallback(activity, activity.payButton));
	}

	static void onSmsRequestFailed(QcoinActivity activity) {
		activity.smsButton.setEnabled(true);
	}

	static void onSmsRequestSuccess(QcoinActivity activity) {
		if (activity.smsCodeLength > 0)
			activity.smsCodeInput.setFilters(
					new InputFilter[] { new InputFilter.LengthFilter(activity.smsCodeLength) });
		activity.smsCodeInput.requestFocus();
	}
}

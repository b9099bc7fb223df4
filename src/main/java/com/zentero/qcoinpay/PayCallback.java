/*
 * Handles the reply to a payment request for QcoinActivity. It first dismisses the loading dialog.
 * Statuses 2 to 5 are shown as the matching net_ error strings. Status 1 reads the result fields
 * from the JSON and chooses between success, an error dialog and a plain error. Whatever the
 * status, the view that started the request is enabled again at the end.
 */
package com.zentero.qcoinpay;

import android.view.View;

import com.zentero.framework.HttpLoaderCallback;
import com.zentero.framework.LogUtil;

import org.json.JSONObject;

final class PayCallback implements HttpLoaderCallback {
	PayCallback(QcoinActivity activity, View v) {
		this.activity = activity;
		this.view = v;
	}

	@Override
	public final void callback(int status, JSONObject json) {
		String mer_trade_code = null;
		this.activity.loadingDialog.dismiss();
		if (2 == status) {
			this.activity.showError(StringLoader.getString(StringId.net_io));
		} else if (3 == status) {
			this.activity.showError(StringLoader.getString(StringId.net_timeout));
		} else if (5 == status) {
			this.activity.showError(StringLoader.getString(StringId.net_ex));
		} else if (4 == status) {
			this.activity.showError(StringLoader.getString(StringId.net_nullpointer));
		} else if (1 == status) {
			String resultCode = null;
			String resultMsg = null;
			if (json != null) {
				try {
					resultCode = json.getString("result_code");
					resultMsg = json.getString("result_msg");
					// The three reads share one try. So if code and message are present but the
					// record is missing, mer_trade_code stays null, and a "0000" code then passes
					// null to onPaySuccess.
					mer_trade_code = json.getJSONObject("record").getString("mer_trade_code");
				} catch (Exception e) {
					LogUtil.e(
							"QcoinActivity", "Exception", e);
				}
			}
			String payFail = StringLoader.getString(StringId.pay_fail);
			if ((resultMsg == null) || (resultMsg.equals("")))
				resultMsg = payFail;
			if (resultCode != null) {
				if (resultCode.equals("0000")) {
					this.activity.merTradeCode = mer_trade_code;
					QcoinActivity.onPaySuccess(this.activity, this.activity.merTradeCode);
				} else if (resultCode.equals("8805")) {
					this.activity.showErrorDialog(resultMsg, false);
				} else {
					this.activity.showError(resultMsg);
				}
			} else {
				this.activity.showError(resultMsg);
			}
		}
		this.view.setEnabled(true);
	}

	final QcoinActivity activity;
	final View view;
}

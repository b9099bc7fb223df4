/*
 * Handles the reply to a set-password request. Statuses 2 to 5 dismiss the loading dialog and show
 * a toast. Status 1 reads result_code, err_show_type and result_msg. It then either starts the
 * payment with the entered password, or clears the password input and passes handleError a show
 * type, a mode string and a message.
 */
package com.zentero.qcoinpay;

import android.text.TextUtils;
import android.widget.Toast;

import com.zentero.framework.HttpLoaderCallback;
import com.zentero.framework.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

final class SetPasswordCallback implements HttpLoaderCallback {
	SetPasswordCallback(QcoinActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void callback(int status, JSONObject json) {
		String resultMsg = null;
		if (2 == status) {
			this.activity.loadingDialog.dismiss();
			Toast.makeText(this.activity.context, StringLoader.getString(StringId.net_io), Toast.LENGTH_SHORT).show();
		} else if (3 == status) {
			this.activity.loadingDialog.dismiss();
			Toast.makeText(this.activity.context,
					StringLoader.getString(StringId.net_timeout),
					Toast.LENGTH_SHORT).show();
		} else if (5 == status) {
			this.activity.loadingDialog.dismiss();
			Toast.makeText(this.activity.context, StringLoader.getString(StringId.net_ex), Toast.LENGTH_SHORT).show();
		} else if (4 == status) {
			this.activity.loadingDialog.dismiss();
			Toast.makeText(this.activity.context,
					StringLoader.getString(StringId.net_nullpointer),
					Toast.LENGTH_SHORT).show();
		} else if (1 == status) {
			String message = StringLoader.getString(StringId.msg_setpwd_failed);
			if (json != null) {
				LogUtil.d(
						"QcoinActivity", "setPwdCallback, json is :" + json.toString());
				String result_code = null;
				String errShowType = null;
				// The reads run in order under one try. A missing result_code therefore leaves
				// errShowType null as well. optString itself does not throw.
				try {
					result_code = json.getString("result_code");
					errShowType = json.optString("err_show_type");
					resultMsg = json.getString("result_msg");
				} catch (JSONException e) {
					LogUtil.e(
							"QcoinActivity", "JSONException", e);
				}
				if (!TextUtils.isEmpty(resultMsg))
					message = resultMsg;
				if (result_code != null && "0000".equals(result_code)) {
					LogUtil.d(
							"QcoinActivity", "setPwdCallback, start pay.");
					// The loading dialog is not dismissed on this path; it stays up while startPay
					// runs.
					QcoinActivity.startPay(this.activity, this.activity.passwordInput.getPassword());
					return;
				}
				if (result_code != null && "600116".equals(result_code)) {
					this.activity.loadingDialog.dismiss();
					this.activity.passwordInput.clear();
					this.activity.handleError(errShowType, "1", resultMsg);
					return;
				}
				if (result_code != null && "600124".equals(result_code)) {
					this.activity.loadingDialog.dismiss();
					this.activity.passwordInput.clear();
					this.activity.handleError(errShowType, "3", resultMsg);
					return;
				}
				// other codes: the error show type goes first
				resultMsg = errShowType;
			}
			// This point is reached for unmatched codes and for a null json. With a null json,
			// resultMsg is still null, so handleError gets a null type, "1", and the default
			// msg_setpwd_failed text.
			this.activity.loadingDialog.dismiss();
			this.activity.passwordInput.clear();
			this.activity.handleError(resultMsg, "1", message);
		}
	}

	final QcoinActivity activity;
}

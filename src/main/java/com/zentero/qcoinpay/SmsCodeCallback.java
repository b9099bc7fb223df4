/*
 * Handles the reply to an SMS code request. Every status from 2 to 5, a null json, and any
 * result_code other than "0000" call onSmsRequestFailed. Only a parsed "0000" calls
 * onSmsRequestSuccess. On the failure path with json, handleError also gets err_show_type and the
 * server message, or request_sms_failed when that message is empty.
 */
package com.zentero.qcoinpay;

import com.zentero.framework.HttpLoaderCallback;
import com.zentero.framework.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

final class SmsCodeCallback implements HttpLoaderCallback {
	SmsCodeCallback(QcoinActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void callback(int status, JSONObject json) {
		if (2 == status) {
			QcoinActivity.onSmsRequestFailed(this.activity);
		} else if (3 == status) {
			QcoinActivity.onSmsRequestFailed(this.activity);
		} else if (5 == status) {
			QcoinActivity.onSmsRequestFailed(this.activity);
		} else if (4 == status) {
			QcoinActivity.onSmsRequestFailed(this.activity);
		} else if (1 == status) {
			String resultCode = null;
			String errShowType = null;
			String message = StringLoader.getString(StringId.request_sms_failed);
			if (json != null) {
				try {
					resultCode = json.getString("result_code");
					errShowType = json.optString("err_show_type");
					String resultMsg = json.getString("result_msg");
					if ((resultMsg != null) && (!resultMsg.equals("")))
						message = resultMsg;
					// This is read last in the try. If smscodelen is absent, the earlier
					// smsCodeLength stays, and a "0000" code still counts as success.
					int smsCodeLength = json.getInt("smscodelen");
					this.activity.smsCodeLength = smsCodeLength;
					LogUtil.e(
							"QcoinActivity", "requestSMSCode, smscodelen is : " + smsCodeLength);
				} catch (JSONException e) {
					LogUtil.e(
							"QcoinActivity", "JSONException", e);
				}
				LogUtil.e(
						"QcoinActivity", "requestSMSCode json is : " + json.toString());
				if (resultCode != null && "0000".equals(resultCode)) {
					LogUtil.e(
							"QcoinActivity", "短信申请成功");
					QcoinActivity.onSmsRequestSuccess(this.activity);
				} else {
					QcoinActivity.onSmsRequestFailed(this.activity);
					// errShowType is null here when result_code could not be read.
					this.activity.handleError(errShowType, "1", message);
				}
			} else {
				QcoinActivity.onSmsRequestFailed(this.activity);
			}
		}
	}

	final QcoinActivity activity;
}

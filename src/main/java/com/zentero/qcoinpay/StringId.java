/*
 * Maps each message the Q-coin pay screen can show to its Android string resource id, which
 * StringLoader then reads through its stored context.
 */
package com.zentero.qcoinpay;

import cn.mellafen.qcqlr.R;

enum StringId {
	net_io(R.string.qcoin_net_io),
	net_timeout(R.string.qcoin_net_timeout),
	net_ex(R.string.qcoin_net_ex),
	net_nullpointer(R.string.qcoin_net_nullpointer),
	pay_fail(R.string.qcoin_pay_fail),
	msg_setpwd_failed(R.string.qcoin_msg_setpwd_failed),
	request_sms_failed(R.string.qcoin_request_sms_failed);

	final int resId;

	StringId(int resId) {
		this.resId = resId;
	}
}

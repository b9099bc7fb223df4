package com.qihoo.gamecenter.sdk.common.net;

import org.json.JSONObject;

/**
 * Receives the account's security info. status is 0 when the server answered, data is its JSON
 * reply (errno, secmobile, secemail) or null.
 */
public abstract class SecInfoListener {
	private volatile boolean cancelled = false;

	public abstract void onResult(int status, String msg, JSONObject data);

	public void cancel() {
		cancelled = true;
	}

	public boolean isCancelled() {
		return cancelled;
	}
}

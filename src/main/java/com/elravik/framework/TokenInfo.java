package com.elravik.framework;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The "data" part of the sign-in SDK's reply.
 */
public class TokenInfo {
	private String accessToken;
	private long expiresIn;
	private String refreshToken;

	public static TokenInfo parseJson(String data) throws JSONException {
		JSONObject json = new JSONObject(data);
		TokenInfo info = new TokenInfo();
		info.accessToken = json.getString("access_token");
		info.expiresIn = json.optLong("expires_in");
		info.refreshToken = json.optString("refresh_token");
		return info;
	}

	public String getAccessToken() {
		return accessToken;
	}
}

package com.elravik.framework;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user as the developer's OAuth login server reports it.
 */
public class QihooUserInfo {
	private String id;
	private String name;
	private String nick;
	private String avatar;
	private String accessToken;

	public static QihooUserInfo parseJson(String response) throws JSONException {
		JSONObject json = new JSONObject(response);
		QihooUserInfo info = new QihooUserInfo();
		info.id = json.getString("id");
		info.name = json.optString("name");
		info.nick = json.optString("nick");
		info.avatar = json.optString("avatar");
		return info;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}
}

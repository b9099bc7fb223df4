package com.elravik.framework;

import java.util.Hashtable;

public class Wrapper {
	private static final Hashtable<String, String> sDeveloperInfo = new Hashtable<String, String>();

	/**
	 * The game's developer settings: oauthLoginServer, uApiKey and uApiSecret.
	 */
	public static Hashtable<String, String> getDeveloperInfo() {
		return sDeveloperInfo;
	}
}

package com.elravik.Util;

/**
 * Result of an HTTP request: the body of a successful reply, or a transport error.
 */
public interface SdkHttpListener {
	void onResponse(String response);

	void onError();
}

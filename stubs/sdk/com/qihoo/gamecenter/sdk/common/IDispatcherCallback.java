// Stand-in for the sign-in SDK's callback type (the sign-in service is not rebuilt here).
package com.qihoo.gamecenter.sdk.common;

public interface IDispatcherCallback {
	void onFinished(String data);
}

/*
 * Bridges the host plugin framework to the game-center SDK's login flow, keeping init, login,
 * token and user state in static fields shared by every caller. initSDK must run first with an
 * Activity context, since Matrix.init casts it. userLogin posts to the main thread and opens the
 * SDK's ContainerActivity. On an error_code of 0 it takes the access token from the returned data
 * and passes it to parseAuthorizationCode. That method sends the token, server URL and API keys to
 * the login server through UserWrapper, and only an "ok" status there marks the user logged in and
 * fills mUserInfo before the success callback.
 */
package com.elravik.framework;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;

import com.elravik.Util.SdkHttpListener;
import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.matrix.Matrix;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class QH360Wrapper{
	/**
	 * Set by initSDK; setInited(false) lets a later initSDK call run Matrix.init again.
	 */
	private static boolean mInited = false;
	/**
	 * Last access token taken from an error_code 0 login result; on server success it is also
	 * copied into mUserInfo.
	 */
	private static String  mToken = null;
	/**
	 * Enables error-level logging of the request parameters and the raw server response in
	 * parseAuthorizationCode.
	 */
	private static boolean mDebug = false;
	private static boolean mLogined = false;
	private static QihooUserInfo mUserInfo = null;
	
	public static boolean initSDK(Context context, Hashtable<String,String> pStrings){
		if(!mInited) {
			try {
				// Class.forName runs AsyncTask's static initializer on the calling thread; a
				// missing class is only printed and init continues.
				Class.forName("android.os.AsyncTask");
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
			// The cast requires an Activity; any other Context throws ClassCastException here,
			// before mInited is set.
			Matrix.init((Activity)context);
			mInited = true;
		}
		
		return mInited;
	}
	
	public static String getSDKVersion() {
		return "1.0.4";
	}
	
	public static String getPluginVersion(){
		return "2.0.5";
	}
	
	public static String getPluginId(){
		return "000023";
	}
	
	public static boolean isLandscape(Context context){
		Configuration configuration = context.getResources().getConfiguration();
		int orientation = configuration.orientation;
		// Orientations other than portrait or landscape, such as undefined, are treated as
		// portrait, so only ORIENTATION_LANDSCAPE yields true.
		if (orientation != Configuration.ORIENTATION_PORTRAIT && orientation != Configuration.ORIENTATION_LANDSCAPE) {
			orientation = Configuration.ORIENTATION_PORTRAIT;
		}
		return orientation == Configuration.ORIENTATION_LANDSCAPE;
	}
	
	public static void userLogin(final Context context, final int functionCode, final ILoginCallback callback){
		// Building the intent and starting the SDK activity are posted to the main thread through
		// PluginWrapper.
		PluginWrapper.runOnMainThread(new Runnable() {
			
			@Override
			public void run() {
				Bundle bundle = new Bundle();
				bundle.putBoolean("screen_orientation", isLandscape(context));
				bundle.putInt("function_code", functionCode);
			
				Intent intent = new Intent(context, ContainerActivity.class);
				intent.putExtras(bundle);
				Matrix.invokeActivity(context, intent, new IDispatcherCallback() {
					@Override
					public void onFinished(String data) {
						// A null result counts as failure with code 1 and clears the login state.
						if(data == null){
							mLogined = false;
							mUserInfo = null;
							callback.onFailed(1, data);
							return;
						}
						
						try {
							JSONObject json = new JSONObject(data);
							int errCode = json.optInt("error_code");
							// A body without error_code gives optInt 0 and takes the success path;
							// -1 fails with code 1 and leaves mLogined and mUserInfo as they were;
							// any other value fails with code 0 and clears them.
							switch(errCode){
							case -1:
								callback.onFailed(1, data);
								break;
							case 0:
								String dataString = json.optString("data");
								TokenInfo tokenInfo = TokenInfo.parseJson(dataString);
								mToken = tokenInfo.getAccessToken();
								
								// Login is not complete yet: mLogined becomes true only after the
								// server answers "ok" in parseAuthorizationCode.
								parseAuthorizationCode(context,callback,mToken);
								
								break;
							default:
								mLogined = false;
								mUserInfo = null;
								callback.onFailed(0, "");
								break;
							}
							
						} 
						catch (Exception e) {
							// Any exception from JSON or token parsing fails with code 0 and the
							// exception message, and clears login state.
							mLogined = false;
							mUserInfo = null;
							callback.onFailed(0, e.getMessage());
							e.printStackTrace();
						}
					}
				});
			}
		});
	}
	
	public static boolean SDKInited(){
		return mInited;
	}
	
	public static void setInited(boolean value){
		mInited = value;
	}
	
	public static boolean isLogined(){
		return mLogined;
	}
	
	public static QihooUserInfo getUser(){
		return mUserInfo;
	}
	
	public static void setmDebug(boolean value){
		mDebug = value;
	}
	
	public static String getmToken() {
		return mToken;
	}
	
	public static boolean networkReachable(Context context) {

		// Stays false when the service lookup throws or there is no active network; otherwise it
		// mirrors isAvailable().
		boolean bRet = false;
		try {
			ConnectivityManager conn = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netInfo = conn.getActiveNetworkInfo();
			if (netInfo == null) { // there is no network
				bRet = false;
			} else {
				bRet = netInfo.isAvailable();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bRet;
	}
	
	public static void parseAuthorizationCode(Context curCtx, final ILoginCallback callback, String token){
		// Hashtable rejects null values, so a null token or a missing developer-info entry throws
		// NullPointerException on put.
		Hashtable<String,String> codeInfo = new Hashtable<String,String>();
		codeInfo.put("channel",  "360");
		codeInfo.put("server_url",  Wrapper.getDeveloperInfo().get("oauthLoginServer"));
		codeInfo.put("token",  token);
		codeInfo.put("uapi_key",  Wrapper.getDeveloperInfo().get("uApiKey"));
		codeInfo.put("uapi_secret",  Wrapper.getDeveloperInfo().get("uApiSecret"));
		
		if (mDebug){
			// the secret and the token are kept out of the log
			Hashtable<String,String> logInfo = new Hashtable<String,String>(codeInfo);
			logInfo.remove("uapi_secret");
			logInfo.remove("token");
			Log.e("QH360", "get accesstoken params: " + logInfo.toString());
		}
		
		UserWrapper.getAccessToken(curCtx, codeInfo, new SdkHttpListener() {
			@Override
			public void onResponse(String response) {
				try {
					if(mDebug){
						Log.e("QH360", "response: "+response);
					}
					JSONObject jsonObj = new JSONObject(response);
					// optString returns an empty string for a missing key, so only a literal "ok"
					// status counts as success.
					String status = jsonObj.optString("status");
					
					if(status != null && status.equals("ok")) {
						mLogined = true;
						mUserInfo = QihooUserInfo.parseJson(response);
						String ext = jsonObj.optString("ext");
						if(ext == null) ext = "";
					    // The parsed user gets the token that was sent in this request, since
					    // mToken is set before parseAuthorizationCode runs.
					    mUserInfo.setAccessToken(mToken);
						
						callback.onSuccessed(0, ext);
					} else {
						callback.onFailed(0, "");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					callback.onFailed(0, e.getMessage());
				}
			}

			@Override
			public void onError() {
				// A transport error is reported as "timeout" with code 0 and leaves the login
				// state unchanged.
				callback.onFailed(0, "timeout");
			}
		});
	}
}

/*
 * Holds the signed-in account's profile and session cookie in static fields shared across the
 * process, and most string setters store null for empty input. saveCookie keeps only the Q= and T=
 * pairs from the response cookies, and isCookieValid requires both. fetchUserPhone asks
 * SecInfoRequest for the secure phone and e-mail. On failure it calls itself again until
 * phoneRetryCount runs out, then calls onFailed. phoneRetryCount and pendingRequest are shared by
 * all calls, so starting a new request cancels the one in flight. Cookie contents reach the log
 * only as their length.
 */
package com.qihoo.gamecenter.sdk.common.account;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.log.Logger;
import com.qihoo.gamecenter.sdk.common.net.SecInfoListener;
import com.qihoo.gamecenter.sdk.common.net.SecInfoRequest;

import org.json.JSONObject;

public class CurrentUser {
	private static String accountId;
	/**
	 * Zero until set and -1 after clearUserInfo; type 2 changes how setPhone and getDisplayAccount
	 * behave.
	 */
	private static int loginType;
	private static String realName;
	private static String idNo;
	private static String userId;
	private static String userName;
	private static String secureEmail;
	private static String phone;
	private static String alias;
	private static String cookie;
	private static boolean emailVerified;
	private static boolean mobileVerified;
	private static boolean phoneBound;

	/**
	 * Requests made in the current fetch cycle; reset to 0 on success or when giving up.
	 */
	private static int phoneRetryCount;
	/**
	 * The listener in flight; replacing it cancels the old one, whose late result is then ignored
	 * through isCancelled.
	 */
	private static SecInfoListener pendingRequest;

	static {
		mobileVerified = false;
		emailVerified = false;
		realName = "";
		idNo = "";
	}

	public interface CurrentUserCallback {
		void onSuccess(String loginName);

		void onFailed();
	}

	public static void clearUserInfo() {
		accountId = null;
		// Leaves cookie, emailVerified and mobileVerified untouched; clearCookie resets the cookie
		// separately.
		loginType = -1;
		userId = null;
		userName = null;
		secureEmail = null;
		phoneBound = false;
		phone = null;
		alias = null;
		realName = "";
		idNo = "";
	}

	public static void setLoginType(int v) {
		loginType = v;
	}

	public static void fetchUserPhone(final Context context, final String loginName,
			final CurrentUserCallback callback) {
		// at most two requests before giving up
		if (phoneRetryCount < 2) {
			Logger.debug("CurrentUser","fetchUserPhone phoneRetryCount=",phoneRetryCount);
			phoneRetryCount++;
			if (pendingRequest != null) {
				pendingRequest.cancel();
			}
			pendingRequest = new SecInfoListener() {
				@Override
				public void onResult(int status, String msg, JSONObject data) {
					// A cancelled listener does nothing, so only the latest request can update the
					// user or retry.
					if (!isCancelled()) {
						if (data != null) {
							Logger.debug("CurrentUser","mOnGetUserSecInfo=",data.toString());
							if (status == 0) {
								try {
									// Success needs transport status 0 and errno 0 in the body;
									// any other result, or a thrown exception, falls through to
									// the retry below.
									if (data.optInt("errno") == 0) {
										String secmobile = data
												.optString("secmobile");
										String secemail = data
												.optString("secemail");
										if (TextUtils.isEmpty(secmobile)) {
											setPhone(null);
											setPhoneBound(true);
										} else {
											setPhone(secmobile);
											setPhoneBound(true);
										}
										if (!TextUtils.isEmpty(secemail)) {
											setSecureEmail(secemail);
										}
										if (callback != null) {
											callback.onSuccess(loginName);
										}

										// Resetting the counter gives a later fetch its full
										// number of attempts.
										phoneRetryCount = 0;
										pendingRequest = null;
										return;
									}
								} catch (Exception e) {
									Logger.error("CurrentUser",e.toString());
								}
							}
						}
						setPhone(null);
						// The recursive call uses the next attempt; once the count reaches 2 it
						// reports onFailed instead.
						fetchUserPhone(context, loginName, callback);
					}
				}
			};
			SecInfoRequest secInfoHttpRequest = new SecInfoRequest(context);
			secInfoHttpRequest.execute(pendingRequest, loginName);
		} else {
			// Clears the cycle state so the next call starts from zero.
			phoneRetryCount = 0;
			if (callback != null) {
				callback.onFailed();
			}
			pendingRequest = null;
		}
	}

	public static void setAccountId(String aid) {
		accountId = aid;
	}

	public static void setPhoneBound(boolean enable) {
		phoneBound = enable;
	}

	public static boolean saveCookie(String[] cookies) {
		int i = 0;
		if ((cookies == null) || (cookies.length <= 0)) {
			return false;
		}

		StringBuilder c = new StringBuilder();
		for (String cInfo : cookies) {
			if (TextUtils.isEmpty(cInfo)) {
				continue;
			}

			// Worked example: "Q=abc; path=/" gives i=0 and j=5+1=6, appending "Q=abc;". With no
			// semicolon indexOf gives -1, j becomes 0, and the rest of the string plus ';' is
			// appended.
			i = cInfo.indexOf("Q=");
			if (i >= 0) {
				int j = cInfo.indexOf(";", i);
				j++;
				if (j <= 0) {
					c.append(cInfo.substring(i)).append(';');
				} else {
					c.append(cInfo.substring(i, j));
				}
			}

			// The same header is searched for T= as well, so one header can supply both pairs.
			i = cInfo.indexOf("T=");
			if (i >= 0) {
				int j = cInfo.indexOf(";", i);
				j++;
				if (j <= 0) {
					c.append(cInfo.substring(i)).append(';');
				} else {
					c.append(cInfo.substring(i, j));
				}
			}
		}

		String strCookie = c.toString();
		Logger.debug("CurrentUser","saveCookie(String[] cookies) --> Cookie:",maskCookie(strCookie));
		// Cookies with neither pair leave the stored cookie unchanged and return false.
		if (TextUtils.isEmpty(strCookie)) {
			return false;
		}

		cookie = strCookie;
		return true;
	}

	public static int getLoginType() {
		return loginType;
	}

	public static void setUserId(String uid) {
		if (TextUtils.isEmpty(uid)) {
			userId = null;
		} else {
			userId = uid;
		}
	}

	public static void setMobileVerified(boolean enable) {
		mobileVerified = enable;
	}

	public static String getUserId() {
		return userId;
	}

	public static void setSecureEmail(String email) {
		if (TextUtils.isEmpty(email)) {
			secureEmail = null;
		} else {
			secureEmail = email;
		}
	}

	public static void setEmailVerified(boolean enable) {
		emailVerified = enable;
	}

	public static String getPhone() {
		return phone;
	}

	public static void setUserName(String name) {
		Logger.debug("CurrentUser","setUserName(String userName) --> userName = ",name);
		if (TextUtils.isEmpty(name)) {
			userName = null;
		} else {
			userName = name;
		}
	}

	public static void setPhone(String p) {
		if (TextUtils.isEmpty(p)) {
			phone = null;
		} else {
			// e.g. "+8613800138000" is stored as "13800138000"; a non-empty phone also sets
			// phoneBound, while an empty one leaves phoneBound as it was.
			if ((p != null) && (p.startsWith("+86"))) {
				p = p.substring(3);
			}
			phone = p;
			phoneBound = true;
		}

		// for login type 2 the phone number is the account id
		if (getLoginType() == 2) {
			accountId = phone;
		}
	}

	public static boolean isPhoneBound() {
		// Judged by the stored phone, not the phoneBound flag.
		return (!TextUtils.isEmpty(phone));
	}

	public static String getDisplayAccount() {
		// A set accountId wins. Otherwise only login type 2 has fallbacks: secure e-mail, then a
		// user name not starting with "360U", then phone, then the literal "无".
		if (!TextUtils.isEmpty(accountId)) {
			return accountId;
		}

		if (loginType == 2) {
			if (!TextUtils.isEmpty(secureEmail)) {
				return secureEmail;
			} else if ((!TextUtils.isEmpty(userName))
					&& (!userName.startsWith("360U"))) {
				return userName;
			} else if (!TextUtils.isEmpty(phone)) {
				return phone;
			} else {
				return "无";
			}
		}

		// For other login types this returns the empty or null accountId as is.
		return accountId;
	}

	public static void setAlias(String a) {
		if (TextUtils.isEmpty(a)) {
			alias = null;
		} else {
			alias = a;
		}
	}

	public static String[] getCookieArray() {
		String[] cArray = null;
		if (!TextUtils.isEmpty(cookie)) {

			String trimmed = cookie;
			// e.g. "Q=a;T=b;" becomes ["Q=a", "T=b"].
			if (trimmed.endsWith(";")) {
				trimmed = trimmed.substring(0, trimmed.length() - 1);
			}
			cArray = trimmed.split(";");
		}

		if (cArray != null) {
			int length = cArray.length;
			for (int i = 0; i < length; i++) {
				Logger.debug("CurrentUser","getCookieArray=", maskCookie(cArray[i]));
			}
		}

		return cArray;
	}

	public static String[] parseCookieArray(String remoteCookie) {
		String[] cArray = null;
		if (!TextUtils.isEmpty(remoteCookie)) {

			if (remoteCookie.endsWith(";")) {
				remoteCookie = remoteCookie.substring(0,
						remoteCookie.length() - 1);
			}
			cArray = remoteCookie.split(";");
		}

		if (cArray != null) {
			int length = cArray.length;
			for (int i = 0; i < length; i++) {
				Logger.debug("CurrentUser","getCookieArray remoteCookie=", maskCookie(cArray[i]));
			}
		}

		return cArray;
	}

	public static String getCookie() {
		Logger.debug("CurrentUser","getCookie=",maskCookie(cookie));
		return cookie;
	}

	public static void setCookie(String cookie) {
		CurrentUser.cookie = cookie;
	}

	public static void setRealName(String realName) {
		CurrentUser.realName = realName;
	}

	public static boolean isCookieValid() {
		// Only checks that both names appear somewhere in the string, not what values they carry.
		return (!TextUtils.isEmpty(cookie)) && (cookie.contains("Q="))
				&& (cookie.contains("T="));
	}

	public static void clearCookie() {
		Logger.debug("CurrentUser","clearCookie");
		cookie = null;
	}

	public static void setIdNo(String idNo) {
		CurrentUser.idNo = idNo;
	}

	public static boolean isMobileVerified() {
		return mobileVerified;
	}

	// Cookie values are session credentials; only their length is logged.
	private static String maskCookie(String value) {
		return value == null ? "null" : "<" + value.length() + " chars>";
	}
}

/*
 * Static helpers for the account module: they read the app store's account service version from
 * its manifest meta-data, classify input as e-mail, phone or other, normalize 11-digit phone
 * numbers with an optional +86 prefix, and hash bytes. verifyServicePublicKey resolves the
 * services that answer an intent and finds one whose UID owns the given package. It accepts
 * publicKey only if it equals, ignoring case, the MD5 hex of a public key from that package's
 * signing certificates. The hashing path goes getPublicKeysOfService, then md5Hex, then
 * bytesToHex, giving 32 uppercase hex characters per key.
 */
package com.qihoo.gamecenter.sdk.common.account;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.content.pm.Signature;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.log.Logger;

import java.io.ByteArrayInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.regex.Pattern;

public class AccountUtils {
	/**
	 * Indexed by a 4-bit nibble, 0 to 15, to give uppercase hex digits.
	 */
	private static final char[] HEX_DIGITS = { '0', '1', '2', '3', '4', '5',
			'6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };

	/**
	 * 获取系统方式登录模块的版本号（系统模式）
	 * 
	 * @param context
	 * @return 正常是返回 >0 的数字版本号, 否则返回 -1
	 */
	public static int getAccountServiceVersion(Context context) {
		// Stays -1 when the package is missing, has no meta-data, or lacks
		// ACCOUNT_SERVICE_VERSION_CODE.
		int accountServiceVersion = -1;
		PackageManager packageManager = context.getPackageManager();
		try {
			PackageInfo packageInfo = packageManager.getPackageInfo(
					"com.qihoo.appstore", PackageManager.GET_META_DATA);
			if (packageInfo != null && packageInfo.applicationInfo != null
					&& packageInfo.applicationInfo.metaData != null) {
				accountServiceVersion = packageInfo.applicationInfo.metaData
						.getInt("ACCOUNT_SERVICE_VERSION_CODE", -1);
			} else {
				// Fallback lookup used only when the PackageInfo carries no meta-data.
				ApplicationInfo applicationInfo = packageManager
						.getApplicationInfo("com.qihoo.appstore",
								PackageManager.GET_META_DATA);
				if (applicationInfo != null
						&& applicationInfo.metaData != null) {
					accountServiceVersion = applicationInfo.metaData.getInt(
							"ACCOUNT_SERVICE_VERSION_CODE", -1);
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			Logger.error("AccountUtils","com.qihoo.appstore", "包名找不到");
		} catch (Exception e) {
			Logger.error("AccountUtils",e.toString());
		}
		return accountServiceVersion;
	}

	/**
	 * 根据输入内容判断属于何种类型方式
	 * @param account
	 */
	public static int getAccountType(String account) {
		// 1: e-mail, 2: phone number, 4: any other account name
		int accountType;
		// A null account throws NullPointerException here, because Pattern.matches cannot match
		// null.
		if (isEmail(account)) {
			accountType = 1;
		} else if (isPhone(account)) {
			accountType = 2;
		} else {
			accountType = 4;
		}
		return accountType;
	}

	/**
	 * 字符串MD5加密获取密文
	 * 
	 * @param message
	 *            需要加密的数据
	 * @return 正常返回加密后的md5密文，否则返回null
	 */
	public static String md5Hex(byte[] message) {
		try {
			// MD5 digests are 16 bytes, so the hex result is 32 characters.
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(message);
			byte[] md5hash = md.digest();
			return bytesToHex(md5hash);
		} catch (NoSuchAlgorithmException e) {
			Logger.error("AccountUtils",e.toString());
			return null;
		}
	}

	/**
	 * 验证服务端公钥
	 * @param context
	 * @param ins
	 * @param pkg
	 * @param publicKey
	 * @return boolean
	 */
	public static boolean verifyServicePublicKey(Context context, Intent ins,
			String pkg, String publicKey) {
		PackageManager pm = context.getPackageManager();
		String[] legalPublicKeys = null;
		// Every service that matches the intent is listed; only one whose UID owns pkg supplies
		// the certificates for the comparison.
		List<ResolveInfo> apps = pm.queryIntentServices(ins, 0);
		legalPublicKeys = getPublicKeysOfService(pm, apps, pkg);
		boolean legal = false;
		if (legalPublicKeys != null) {
			// Case is ignored, so a lowercase hex key still matches the uppercase output of
			// bytesToHex.
			for (int i = legalPublicKeys.length - 1; i >= 0; i--) {
				if (publicKey.equalsIgnoreCase(legalPublicKeys[i])) {
					Logger.debug("AccountUtils","foundLegalPublicKey=",publicKey);
					legal = true;
					break;
				}
			}
		}
		return legal;
	}

	/**
	 * 获取服务端公钥
	 * @param pm
	 * @param infos
	 * @param packagename
	 * @return String[]
	 */
	public static String[] getPublicKeysOfService(PackageManager pm,
			List<ResolveInfo> infos, String packagename) {
		String certPackage = null;
		String[] publicKeys = null;
		if (infos != null) {
			// Scans from last to first and stops at the first service whose UID's package list
			// contains packagename.
			for (int i = infos.size() - 1; i >= 0; i--) {
				ServiceInfo servInfo = infos.get(i).serviceInfo;
				// A shared UID can map to several packages, so each name under it is checked.
				String[] pkgs = pm
						.getPackagesForUid(servInfo.applicationInfo.uid);
				if (pkgs != null) {
					for (int j = pkgs.length - 1; j >= 0; j--) {
						Logger.debug("AccountUtils","package", i, "|", j, "=",pkgs[j]);
						if (packagename.equalsIgnoreCase(pkgs[j])) {
							Logger.debug("AccountUtils","包名匹配:",packagename);
							certPackage = packagename;
							break;
						}
					}
				}
				if (certPackage != null) {
					break;
				}
			}
		}
		// With no match publicKeys stays null, which verifyServicePublicKey treats as not legal.
		if (!TextUtils.isEmpty(certPackage)) {
			PackageInfo pi;
			try {
				pi = pm.getPackageInfo(certPackage,
						PackageManager.GET_SIGNATURES);

				CertificateFactory cf = CertificateFactory.getInstance("X.509");
				// One entry per signing certificate; a certificate error partway through leaves
				// the later entries null.
				int n = pi.signatures.length;
				publicKeys = new String[n];
				for (int i = 0; i < n; i++) {
					// Signature不能直接调用getPublicKey获得pk，必须先转换为CertificateFromFactory
					Signature sig = pi.signatures[i];
					X509Certificate c = (X509Certificate) cf
							.generateCertificate(new ByteArrayInputStream(sig
									.toByteArray()));
					// Only the encoded public key is hashed, so certificates that share a key give
					// the same fingerprint.
					publicKeys[i] = md5Hex(c.getPublicKey().getEncoded());
				}
			} catch (PackageManager.NameNotFoundException e) {
				Logger.debug("AccountUtils",certPackage, "包名找不到");
			} catch (CertificateException e) {
				Logger.error("AccountUtils",e.toString());
			}
		}
		return publicKeys;
	}

	public static String normalizePhone(String phone) {
		if (phone != null) {
			phone = phone.trim();

			// Worked example: " +8613800138000" is trimmed and loses +86, leaving 13800138000, 11
			// digits starting with 1, so it is returned; "12345" fails the length check and gives
			// null.
			if (phone.startsWith("+86")) {
				phone = phone.substring("+86".length());
			}

			if (phone.length() != 11) {
				return null;
			}

			if (phone.charAt(0) != '1' || !isDigitsOnly(phone)) {
				return null;
			}

			return phone;
		}
		return null;
	}

	public static String bytesToHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);

		for (int i = 0; i < bytes.length; i++) {
			// Masking with 0xf0 before the unsigned shift keeps negative bytes in range; byte -1
			// (0xFF) gives "FF".
			sb.append(HEX_DIGITS[(bytes[i] & 0xf0) >>> 4]);
			sb.append(HEX_DIGITS[bytes[i] & 0x0f]);
		}

		return sb.toString();
	}

	public static boolean isDigitsOnly(String str) {
		if (!TextUtils.isEmpty(str)) {
			// Character.isDigit accepts any Unicode digit, not only ASCII 0 to 9.
			for (int i = str.length() - 1; i >= 0; i--) {
				if (!Character.isDigit(str.charAt(i))) {
					return false;
				}
			}
			return true;
		}
		return false;
	}

	public static boolean isPhone(String phone) {
		// A phone is anything normalizePhone accepts, so null or malformed input gives false.
		return !TextUtils.isEmpty(normalizePhone(phone));
	}

	public static boolean isEmail(String email) {
		return Pattern.matches(
				"^(\\w)+(\\.\\w+)*@(\\w)+((\\.\\w{2,3}){1,3})$", email);
	}
}

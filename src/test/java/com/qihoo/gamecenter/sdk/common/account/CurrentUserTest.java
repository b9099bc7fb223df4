/*
 * Tests the current-user account code against a stub account server and a faked package manager.
 * fetchUserPhone looks up a login name, stores the phone on success and clears it on failure. The
 * test also shows that repeated successes and a failure leave later lookups working. accountRules
 * pins how AccountUtils classifies accounts, normalises phone numbers and prints hex.
 * appStorePackage checks reading the store's account service version and verifying its signing
 * key.
 */
package com.qihoo.gamecenter.sdk.common.account;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.util.Base64;

import com.sun.net.httpserver.HttpServer;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import stubserver.AccountServer;
import testutil.Meta;
import testutil.Wait;

@RunWith(RobolectricTestRunner.class)
public class CurrentUserTest {
	/** A self-signed EC certificate; the MD5 of its public key is KEY. */
	private static final String CERT = "MIIBMDCB16ADAgECAgh1rWkii+6pUzAKBggqhkjOPQQDAjAMMQowCAYDVQQDEwF0MCAXDTI2MTIyNDE5MzkxMVoYDzIxMjYxMTMwMTkzOTExWjAMMQowCAYDVQQDEwF0MFkwEwYHKoZIzj0CAQYIKoZIzj0DAQcDQgAEZYqWY1mPriKUCxhpGSMvHRQ8pUsLyNkLBgQsipv8DZn9HdfoxIA10x5IFdFfIQCJceeYP9nNYj6LcEXv5jsnI6MhMB8wHQYDVR0OBBYEFFZXLdlOEaZz+pZjrwUJP7TsLtk+MAoGCCqGSM49BAMCA0gAMEUCIB2qQYk0i0H0HQCUKMu8u627rxF5fE9OZXk099tGQ31uAiEA54wZNq6t8QIMASiaU/MkGoq6xUbaDuhXHBEBVe38vkg=";
	private static final String KEY = "7ea7efcbb19fd54655d1419447fec410";

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The callback sets this, and null means no answer yet, which fetch waits on.
	 */
	private String outcome;

	/**
	 * Clears the outcome first so a result from an earlier call cannot end the wait.
	 */
	private void fetch(String login) throws Exception {
		outcome = null;
		CurrentUser.fetchUserPhone(app, login, new CurrentUser.CurrentUserCallback() {
			@Override
			public void onSuccess(String loginName) {
				outcome = "ok " + loginName;
			}

			@Override
			public void onFailed() {
				outcome = "failed";
			}
		});
		Wait.until(() -> outcome != null);
	}

	@Test
	public void fetchUserPhone() throws Exception {
		// Port 0 picks a free port. The map gives alice a phone and an email, and nobody is not in
		// it.
		HttpServer server = AccountServer.start(0, Collections.singletonMap("alice",
				new String[] { "+8613812345678", "alice@example.com" }));
		try {
			// The account code reads its server base from this meta-data key.
			Meta.put("QIHOO_ACCOUNT_SERVER", "http://localhost:" + server.getAddress().getPort() + "/");
			// Cookies are saved before any fetch, given as header-style values with or without
			// attributes.
			assertTrue(CurrentUser.saveCookie(new String[] { "Q=abc; path=/", "T=def" }));
			// each success starts the retry count again
			for (int i = 0; i < 3; i++) {
				fetch("alice");
				assertEquals("ok alice", outcome);
			}
			// The stored phone has lost its +86 prefix, as normalizePhone removes it.
			assertEquals("13812345678", CurrentUser.getPhone());

			fetch("nobody");
			assertEquals("failed", outcome);
			assertNull(CurrentUser.getPhone());
			// the retry count starts again after a failure
			fetch("alice");
			assertEquals("ok alice", outcome);

			// With the server stopped the request cannot connect, and the callback reports
			// failure.
			server.stop(0);
			fetch("alice");
			assertEquals("failed", outcome);
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void accountRules() {
		// An email address gives 1, a +86 phone number gives 2 and a plain name gives 4.
		assertEquals(1, AccountUtils.getAccountType("a.b@example.com"));
		assertEquals(2, AccountUtils.getAccountType("+8613812345678"));
		assertEquals(4, AccountUtils.getAccountType("alice"));

		// Only surrounding spaces are trimmed. An inner space, a first digit other than 1, only
		// ten digits, or null all give null.
		assertEquals("13812345678", AccountUtils.normalizePhone(" +8613812345678 "));
		assertNull(AccountUtils.normalizePhone("+86 13812345678"));
		assertNull(AccountUtils.normalizePhone("23812345678"));
		assertNull(AccountUtils.normalizePhone("1381234567"));
		assertNull(AccountUtils.normalizePhone(null));

		// md5Hex prints upper-case hex, shown here on the well-known MD5 digest of abc.
		assertEquals("900150983CD24FB0D6963F7D28E17F72", AccountUtils.md5Hex("abc".getBytes()));
		// -1 prints as FF, so each byte is read as unsigned.
		assertEquals("FF00", AccountUtils.bytesToHex(new byte[] { -1, 0 }));
	}

	@Test
	public void appStorePackage() {
		ShadowPackageManager pm = shadowOf(app.getPackageManager());
		// With no store installed the version is -1 and the key check fails.
		assertEquals(-1, AccountUtils.getAccountServiceVersion(app));
		Intent intent = new Intent("com.qihoo.account.SERVICE");
		assertFalse(AccountUtils.verifyServicePublicKey(app, intent, "com.qihoo.appstore", KEY));

		PackageInfo store = new PackageInfo();
		store.packageName = "com.qihoo.appstore";
		store.applicationInfo = new ApplicationInfo();
		store.applicationInfo.packageName = store.packageName;
		// This uid is mapped back to the package through setPackagesForUid below.
		store.applicationInfo.uid = 10123;
		store.applicationInfo.metaData = new Bundle();
		// The service version is read from this application meta-data.
		store.applicationInfo.metaData.putInt("ACCOUNT_SERVICE_VERSION_CODE", 7);
		// The signature holds the decoded CERT bytes, whose public key the check hashes and
		// compares.
		store.signatures = new Signature[] { new Signature(Base64.decode(CERT, Base64.DEFAULT)) };
		pm.installPackage(store);
		ComponentName service = new ComponentName(store.packageName, "com.qihoo.appstore.AccountService");
		pm.addServiceIfNotPresent(service);
		// Registers a service that answers the account intent, so resolving the intent finds the
		// store.
		pm.addIntentFilterForService(service, new IntentFilter(intent.getAction()));
		pm.setPackagesForUid(10123, store.packageName);

		assertEquals(7, AccountUtils.getAccountServiceVersion(app));
		assertTrue(AccountUtils.verifyServicePublicKey(app, intent, "com.qihoo.appstore", KEY));
		// A key with a changed first byte fails, and so does the right key under another package
		// name.
		assertFalse(AccountUtils.verifyServicePublicKey(app, intent, "com.qihoo.appstore", "00" + KEY.substring(2)));
		assertFalse(AccountUtils.verifyServicePublicKey(app, intent, "com.other", KEY));
	}
}

/*
 * Tests the 360 update dialog activity against a local server that serves a new package and a
 * jbsdiff patch from the old package to the new one. The activity takes an AppInfo from the
 * UpdateInfo extra and shows a dialog. Its buttons choose a full download, a patch update, or a
 * hand-over to the app store, and the chosen path ends by starting an install or the store. Each
 * install path checks that the bytes handed to the installer equal newApk.
 */
package com.qihoo.appstore.updatelib;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.sun.net.httpserver.HttpServer;

import io.sigpipe.jbsdiff.Diff;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import testutil.Wait;

@RunWith(RobolectricTestRunner.class)
public class CheckUpdateAcitivtyTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Two small, similar byte arrays act as the installed and the new package, so Diff yields a
	 * patch that rebuilds newApk from oldApk.
	 */
	private final byte[] oldApk = "old game package, version one".getBytes();
	private final byte[] newApk = "new game package, version two!".getBytes();
	private HttpServer server;
	private AppInfo info;

	@Before
	public void setUp() throws Exception {
		ByteArrayOutputStream patch = new ByteArrayOutputStream();
		// The patch is built fresh for each test so the patch branch can rebuild newApk byte for
		// byte.
		Diff.diff(oldApk, newApk, patch);
		server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		serve("/game.apk", newApk);
		serve("/game.patch", patch.toByteArray());
		server.start();
		String base = "http://localhost:" + server.getAddress().getPort();
		info = new AppInfo();
		info.versioName = "2.0";
		info.versionCode = 2;
		// size 2048 shows as "2.05 kB" (2048 / 1000, rounded to two places), and patchUpdateSize
		// 512 shows as "512 B".
		info.size = 2048;
		info.patchUpdateSize = 512;
		info.updateComment = "Faster levels";
		info.downloadUrl = base + "/game.apk";
		info.patchUrl = base + "/game.patch";
	}

	/**
	 * Each path answers every request with the fixed body and its exact length.
	 */
	private void serve(String path, byte[] body) {
		server.createContext(path, ex -> {
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	private AlertDialog show() {
		Intent intent = new Intent(app, CheckUpdateAcitivty.class).putExtra("UpdateInfo", info);
		Robolectric.buildActivity(CheckUpdateAcitivty.class, intent).setup();
		// The dialog appears during setup, so the latest dialog after setup is the one this
		// activity made.
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	/** Clicks the button and returns the activity the click (or its worker) starts. */
	private Intent click(AlertDialog dialog, int which) throws Exception {
		dialog.getButton(which).performClick();
		// A worker may start the activity after the click returns, so this waits until one is
		// queued before taking it.
		Wait.until(() -> shadowOf(app).peekNextStartedActivity() != null);
		return shadowOf(app).getNextStartedActivity();
	}

	private byte[] installed(Intent install) throws Exception {
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The install intent carries a file URI, and reading that file shows what was written.
		return Files.readAllBytes(new File(install.getData().getPath()).toPath());
	}

	@Test
	public void neutralDownloadsAndInstalls() throws Exception {
		AlertDialog dialog = show();
		assertEquals("New version 2.0（2）", shadowOf(dialog).getTitle().toString());
		assertTrue(shadowOf(dialog).getMessage().toString().startsWith("Faster levels\n\nSize: 2.05 kB"));
		// With no patch update, the positive button reads Fast update and the neutral button reads
		// Update; the neutral one does a plain full download.
		assertEquals("Fast update", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		assertEquals("Update", dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
		assertArrayEquals(newApk, installed(click(dialog, DialogInterface.BUTTON_NEUTRAL)));
	}

	@Test
	public void patchAndAppStoreBranches() throws Exception {
		File source = File.createTempFile("installed", ".apk");
		Files.write(source.toPath(), oldApk);
		// Points the app's own source path at a file holding oldApk, the base the patch is applied
		// to.
		app.getApplicationInfo().sourceDir = source.getPath();
		info.isPatchUpdate = true;
		AlertDialog dialog = show();
		assertTrue(shadowOf(dialog).getMessage().toString().endsWith("the patch saves 512 B"));
		assertEquals("Patch update", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		assertArrayEquals(newApk, installed(click(dialog, DialogInterface.BUTTON_POSITIVE)));

		// Once the app store package is installed, the positive button hands the update to the
		// store instead of downloading.
		PackageInfo store = new PackageInfo();
		store.packageName = CheckUpdateService.APP_STORE_PACKAGE;
		shadowOf(app.getPackageManager()).installPackage(store);
		Intent handOver = click(show(), DialogInterface.BUTTON_POSITIVE);
		assertEquals(CheckUpdateService.APP_STORE_PACKAGE, handOver.getPackage());
		assertEquals("market://details?id=" + app.getPackageName(), handOver.getDataString());
		// The hand-over carries the patch flag set earlier in this test.
		assertTrue(handOver.getBooleanExtra("isPatchUpdate", false));
	}

	@Test
	public void noUpdateInfoFinishes() {
		// Without an UpdateInfo extra the activity finishes during setup.
		Intent intent = new Intent(app, CheckUpdateAcitivty.class).putExtra("other", 1);
		assertTrue(Robolectric.buildActivity(CheckUpdateAcitivty.class, intent).setup().get().isFinishing());
	}
}

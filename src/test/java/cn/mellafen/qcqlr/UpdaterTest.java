/*
 * Drives this game's self-update flow in Robolectric against a local HTTP server. A version file
 * names the current package, version code and download URL, and a game.apk path returns 5000 zero
 * bytes. One test walks the full path: Updater.start, UpdateActivity, the check and download runs
 * of UpdateService, and their dialogs. The other test calls checkForUpdates and download directly.
 * Neither download is a signed package of this app, so both end with the saved file removed.
 */
package cn.mellafen.qcqlr;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import testutil.Meta;

@RunWith(RobolectricTestRunner.class)
public class UpdaterTest {
	private HttpServer server;
	private String base;
	private String versionJson;
	/**
	 * When set, the apk handler sends length 0, which HttpServer answers as a chunked body with no
	 * Content-Length.
	 */
	private boolean chunked;
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The download is expected to be saved here, and both tests check that it is gone after the
	 * signature check.
	 */
	private final File apk = new File(
			Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "cn.mellafen.qcqlr.apk");

	@Before
	public void serve() throws Exception {
		// Port 0 lets the system pick a free port, and base then holds the real one.
		server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		base = "http://localhost:" + server.getAddress().getPort() + "/";
		// Answers with whatever version() last stored, so a test can change the reply between
		// calls without restarting the server.
		server.createContext("/cn.mellafen.qcqlr/version.json", ex -> {
			byte[] b = versionJson.getBytes("UTF-8");
			ex.sendResponseHeaders(200, b.length);
			ex.getResponseBody().write(b);
			ex.close();
		});
		server.createContext("/game.apk", ex -> {
			byte[] b = new byte[5000];
			// A HEAD request gets length -1, meaning headers only and no body.
			boolean head = ex.getRequestMethod().equals("HEAD");
			ex.sendResponseHeaders(200, head ? -1 : chunked ? 0 : b.length);
			OutputStream out = ex.getResponseBody();
			if (!head)
				out.write(b);
			out.close();
		});
		server.start();
		// The updater's server base comes from this meta-data key, so it can only be set once the
		// port is known.
		Meta.put("UPDATE_BASE_URL", base);
	}

	@After
	public void stop() {
		server.stop(0);
	}

	/**
	 * For example, version("cn.mellafen.qcqlr", 2, "game.apk") names this app at version code 2
	 * with the URL base + "game.apk".
	 */
	private void version(String pkg, int code, String file) {
		versionJson = "{\"package\":\"" + pkg + "\",\"version_name\":\"2.0\",\"version_code\":" + code
				+ ",\"url\":\"" + base + file + "\"}";
	}

	/**
	 * Takes the next service intent the code started and runs its handler synchronously on the
	 * test thread. It then drains the main looper so dialogs and broadcasts posted from the
	 * handler take effect. The ACTION extra is returned to tell which step ran.
	 */
	private int runService() {
		Intent intent = shadowOf(app).getNextStartedService();
		UpdateService service = Robolectric.buildService(UpdateService.class, intent).create().get();
		service.onHandleIntent(intent);
		shadowOf(Looper.getMainLooper()).idle();
		return intent.getIntExtra("ACTION", 0);
	}

	@Test
	public void startFindsNewerVersionAndDownloadsIt() {
		version("cn.mellafen.qcqlr", 2, "game.apk");
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		// start hands the work to UpdateActivity instead of checking inline, so the next started
		// activity is that screen.
		Updater.getInstance(game).start();
		Intent next = shadowOf(game).getNextStartedActivity();
		assertEquals(UpdateActivity.class.getName(), next.getComponent().getClassName());
		Robolectric.buildActivity(UpdateActivity.class, next).setup();

		// The first service run is the check, and it ends with the update-found dialog.
		assertEquals(UpdateService.ACTION_CHECK_UPDATE, runService());
		AlertDialog found = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.update_found_title), shadowOf(found).getTitle());
		// Accepting the dialog queues the download run of the service, which the next runService
		// picks up.
		found.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(UpdateService.ACTION_DOWNLOAD, runService());
		// The last two broadcasts are the final progress, at 100, followed by the result.
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		Intent last = sent.get(sent.size() - 1);
		Intent progress = sent.get(sent.size() - 2);
		assertEquals(100, progress.getIntExtra("progress", 0));
		// the download is no signed package of this app: it is deleted and failure is reported
		assertEquals(3, last.getIntExtra("ACTION", 0));
		assertFalse(apk.exists());
		assertEquals(app.getString(R.string.update_failed),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void checkAndDownloadErrors() {
		Updater updater = Updater.getInstance(app);
		version("other.game", 2, "game.apk");
		// Three rejections: another package name, version code 1 (not newer), and a file the
		// server has no handler for.
		assertFalse(updater.checkForUpdates());
		version("cn.mellafen.qcqlr", 1, "game.apk");
		assertFalse(updater.checkForUpdates());
		version("cn.mellafen.qcqlr", 2, "missing.apk");
		assertFalse(updater.checkForUpdates());

		version("cn.mellafen.qcqlr", 2, "game.apk");
		assertTrue(updater.checkForUpdates());
		chunked = true;
		// The no-op listener ignores progress, and null marks the rejected download.
		assertNull(updater.download(p -> { }));
		// with no length given the whole file goes on to the signature check, which drops it
		assertFalse(apk.exists());
	}
}

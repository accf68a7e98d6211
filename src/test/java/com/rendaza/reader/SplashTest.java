/*
 * Robolectric tests of Splash, which checks the network and the version in server.data before
 * handing over to MainActivity. A newer version_number brings an update dialog: its positive
 * button goes on, and its negative button enqueues update.apk with DownloadManager and keeps the
 * download id in preferences. A finished download of the app's own package then starts the
 * installer, while a download of another package does not. With no network, a dialog offers the
 * system settings, and when the server fails or is down Splash still starts MainActivity.
 */
package com.rendaza.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.widget.TextView;

import com.rendaza.reader.fragment.MainActivity;
import com.rendaza.reader.fragment.Splash;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

public class SplashTest extends AppTestCase {

	/** Splash, once it has shown a dialog. */
	private Splash splashWithDialog() throws Exception {
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000);
		return splash;
	}

	private static void click(int button) throws InterruptedException {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		run(100);
	}

	@Test
	public void aNewerVersionIsOfferedAndLaterGoesOn() throws Exception {
		server.data.getJSONObject("version").put("version_number", "2.0");
		Splash splash = splashWithDialog();
		ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		// The title is find_new_version followed by the served version number.
		assertEquals(app.getString(R.string.find_new_version) + "2.0", dialog.getTitle().toString());
		assertEquals(app.getString(R.string.new_version), dialog.getMessage().toString());
		// Here the positive button is the one that puts the update off.
		click(AlertDialog.BUTTON_POSITIVE);
		nextActivity(MainActivity.class);
		assertTrue(splash.isFinishing());
	}

	@Test
	public void updateNowEnqueuesTheDownloadAndCloses() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		server.data.getJSONObject("version").put("version_number", "2.0");
		Splash splash = splashWithDialog();
		click(AlertDialog.BUTTON_NEGATIVE);
		// The download id is read from task_id in the download_id preferences, with -1 if it was
		// never stored, and the request under that id must fetch update.apk.
		long id = app.getSharedPreferences("download_id", Context.MODE_PRIVATE).getLong("task_id", -1);
		DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
		assertTrue(shadowOf(shadowOf(downloads).getRequest(id)).getUri().toString().endsWith("/read/update.apk"));
		assertEquals("应用 已经在下载，请查看状态栏", ShadowToast.getTextOfLatestToast());
		assertTrue(splash.isFinishing());
		// Updating must not start a browser or any other activity.
		assertNull("no browser", shadowOf(app).getNextStartedActivity());
	}

	/**
	 * Puts a download into the shadow DownloadManager, marks it successful and broadcasts its
	 * completion with its id. Idling the main looper delivers that broadcast to the app's receiver
	 * before the caller checks what was started.
	 */
	private void finishedDownload(String file) {
		DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
		long id = downloads.enqueue(new DownloadManager.Request(Uri.parse("http://127.0.0.1/update.apk"))
				.setDestinationUri(Uri.fromFile(new File(file).getAbsoluteFile())));
		shadowOf(shadowOf(downloads).getRequest(id)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
		app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
				.putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	@Test
	public void aFinishedDownloadOfThisAppIsInstalled() throws Exception {
		// framework-res.apk is another package, so no installer may start for it.
		finishedDownload("/usr/share/android-framework-res/framework-res.apk");
		assertNull("another package", shadowOf(app).getNextStartedActivity());
		// target/resources.ap_ is the same file the server sends as update.apk, and the installer
		// must start for it.
		finishedDownload("target/resources.ap_");
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue(install.getData().getPath().endsWith("target/resources.ap_"));
	}

	@Test
	public void withNoNetworkNoGoesOnAndSettingsOpensTheSystemSettings() throws Exception {
		disconnectNetwork();
		splashWithDialog();
		assertEquals(app.getString(R.string.splashActivity_unnetwork_dialog_setmessage), ((TextView)
				ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message)).getText().toString());
		// The missing network also brings the more_update_off toast alongside the dialog.
		assertEquals(app.getString(R.string.more_update_off), ShadowToast.getTextOfLatestToast());
		click(AlertDialog.BUTTON_NEGATIVE);
		nextActivity(MainActivity.class);

		// A second Splash is built to try the other button.
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		click(AlertDialog.BUTTON_POSITIVE);
		assertEquals(Settings.ACTION_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void whenTheServerGivesNothingOrIsDownSplashGoesOn() throws Exception {
		// Without a version entry, the server's versiona answer throws when it copies the missing
		// object, so the app gets status 500 back.
		server.data.remove("version");
		Robolectric.buildActivity(Splash.class).setup();
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null, 5000);
		nextActivity(MainActivity.class);
		assertEquals(app.getString(R.string.more_download_server_error), ShadowToast.getTextOfLatestToast());

		SharedPreferences cache = app.getSharedPreferences("cache", Context.MODE_PRIVATE);
		// The channel list stored by this start must survive the start with the server down.
		String channels = cache.getString("channel", null);
		assertNotNull(channels);
		server.stop();
		// The toast and the started-activity queue are cleared so that only the second start is
		// seen.
		ShadowToast.reset();
		shadowOf(app).clearNextStartedActivities();
		Robolectric.buildActivity(Splash.class).setup();
		run(2500); // past the two-second splash
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null, 5000);
		nextActivity(MainActivity.class);
		assertNull("main started once", shadowOf(app).getNextStartedActivity());
		// With the server down no error toast may show, unlike the first start, where the server
		// answered with an error.
		assertNull(ShadowToast.getTextOfLatestToast());
		assertEquals("the channels of the last good start are kept", channels, cache.getString("channel", null));
	}
}

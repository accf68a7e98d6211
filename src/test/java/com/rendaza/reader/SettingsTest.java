/*
 * Robolectric tests of the settings screen and of MessageService, the push-notice service that it
 * switches. The push switch keeps its state as the boolean ispush in the cache preferences, read
 * with true as the default. SettingActivity starts or stops the service as the switch changes, and
 * a later start of MainActivity starts it only while the flag is on. Started and stopped services
 * come from the application's shadow queues, which the tests drain in order, so each get call
 * matches one start or stop. The notice test edits server.data between pushes and waits for each
 * new notice.
 */
package com.rendaza.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.rendaza.reader.fragment.MainActivity;
import com.rendaza.reader.fragment.SettingActivity;
import com.rendaza.reader.fragment.Splash;
import com.rendaza.reader.fragment.WebActivity;
import com.rendaza.reader.widget.MessageService;
import com.rendaza.reader.widget.PushSlipButton;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

public class SettingsTest extends AppTestCase {

	@Test
	public void theRightTitleButtonOpensSettingsAndBackReturns() throws Exception {
		// The settings intent started by this button is kept and built twice, once for each way
		// back.
		startMain().findViewById(R.id.ivTitleBtnRigh).performClick();
		Intent open = nextActivity(SettingActivity.class);
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, open).setup().get();
		settings.findViewById(R.id.bt_back).performClick();
		nextActivity(MainActivity.class);
		assertTrue(settings.isFinishing());

		settings = Robolectric.buildActivity(SettingActivity.class, open).setup().get();
		settings.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		nextActivity(MainActivity.class);
		assertTrue(settings.isFinishing());
	}

	@Test
	public void clearingTheCacheEmptiesTheImageDiscCache() throws Exception {
		startMain();
		// The cache directory gets files from the main screen's image loads, so there is something
		// to clear.
		waitFor(() -> app.getCacheDir().list().length > 0, 10000);
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		settings.findViewById(R.id.rl_setting_clearcache).performClick();
		// The check runs straight after the click, so the clearing must be done before
		// performClick returns.
		assertEquals(0, app.getCacheDir().list().length);
		assertEquals(app.getString(R.string.congratulations),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	private void assertService(Intent intent) {
		// Resolving the intent through the package manager checks that it names MessageService,
		// not merely that some service was started.
		assertEquals(MessageService.class.getName(),
				app.getPackageManager().resolveService(intent, 0).serviceInfo.name);
	}

	private boolean pushFlag() {
		// A missing ispush counts as on, so a fresh install has push enabled.
		return app.getSharedPreferences("cache", Context.MODE_PRIVATE).getBoolean("ispush", true);
	}

	@Test
	public void thePushSwitchStopsAndStartsTheServiceAndMainFollowsIt() throws Exception {
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		// Opening settings with push on starts the service.
		assertService(shadowOf(app).getNextStartedService());
		PushSlipButton slip = (PushSlipButton) settings.findViewById(R.id.more_push_slipbutton);
		settings.findViewById(R.id.rl_setting_push).performClick();
		assertFalse(slip.getSwitchState());
		assertService(shadowOf(app).getNextStoppedService());
		assertEquals(app.getString(R.string.push_item_false), ShadowToast.getTextOfLatestToast());
		assertFalse(pushFlag());
		// With push off, a newly started main screen must start no service.
		startMain();
		assertNull(shadowOf(app).getNextStartedService());

		// A tap on the switch itself turns push back on, as the row click turned it off.
		tap(slip);
		assertTrue(slip.getSwitchState());
		assertService(shadowOf(app).getNextStartedService());
		assertEquals(app.getString(R.string.push_item_true), ShadowToast.getTextOfLatestToast());
		assertTrue(pushFlag());
		startMain();
		assertService(shadowOf(app).getNextStartedService());

		// Sliding from x 60 to x 5 must turn the switch off and clear the flag.
		swipe(slip, 60, 10, 5, 10, 200);
		assertFalse("slid to the left", slip.getSwitchState());
		assertFalse(pushFlag());
	}

	@Test
	public void aNewPushPostsOneNoticeThatOpensItsArticle() throws Exception {
		ServiceController<MessageService> service = Robolectric.buildService(MessageService.class).create();
		ShadowNotificationManager notices = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		waitFor(() -> notices.size() == 1, 20000);
		Notification notice = notices.getAllNotifications().get(0);
		assertEquals(server.data.getJSONObject("push").getString("push_des"), shadowOf(notice).getContentText());
		// The first notice's intent is kept to check that later notices don't change where it
		// leads.
		PendingIntent first = notice.contentIntent;
		first.send();
		assertTrue(nextActivity(WebActivity.class).getStringExtra("path").endsWith("/read/article/7.html"));

		// A new push_id marks a new push, and this one links article 9.
		server.data.getJSONObject("push").fluentPut("push_id", 2).put("article", 9);
		waitFor(() -> notices.size() == 2, 20000);
		notices.getAllNotifications().get(1).contentIntent.send();
		assertTrue(nextActivity(WebActivity.class).getStringExtra("path").endsWith("/read/article/9.html"));
		first.send();
		assertTrue(nextActivity(WebActivity.class).getStringExtra("path").endsWith("/read/article/7.html"));

		// With no article, the server sends an empty article_html, and such a notice must open
		// Splash instead of an article.
		server.data.getJSONObject("push").fluentPut("push_id", 3).remove("article");
		waitFor(() -> notices.size() == 3, 20000);
		notices.getAllNotifications().get(2).contentIntent.send();
		nextActivity(Splash.class);
		// Time runs on while push_id stays 3, and the same push must not be posted again.
		run(18000);
		assertEquals("the same push is not shown again", 3, notices.size());
		service.destroy();
	}
}

/*
 * Base for app tests on Robolectric: before each test it starts the stub news server and points
 * IpUtil.path at it, and after each test it stops the server and resets the image loader. Tests
 * drive the app through startApp or startMain, which launch activities and block until the first
 * list refresh has recorded its time. They advance time with run and waitFor, which turn the main
 * looper in small steps while real time passes so background requests can finish. titles and
 * serverTitles give what the list shows and what the server holds, for comparison.
 */
package com.rendaza.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.rendaza.reader.fragment.MainActivity;
import com.rendaza.reader.fragment.Splash;
import com.rendaza.reader.stubs.NewsServer;
import com.rendaza.reader.utils.IpUtil;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The app against the stub news server, on Robolectric's phone. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
	protected Application app;
	protected NewsServer server;

	@Before
	public void startServer() throws Exception {
		app = RuntimeEnvironment.getApplication();
		server = new NewsServer();
		IpUtil.path = server.path();
	}

	@After
	public void stopServer() {
		server.stop();
		// a new process on the phone: the image loader's next init takes this test's cache folder
		if (ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().destroy();
		}
	}

	/** Runs the main looper for that much real time, its clock in step. */
	protected static void run(long millis) throws InterruptedException {
		for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end;) {
			// Idling advances the looper's clock by 20 ms while the sleep lets real threads, such
			// as network requests, run for about as long.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(20);
		}
	}

	protected static void waitFor(Callable<Boolean> done, long millis) throws Exception {
		// The condition is checked first, so one already true returns at once; otherwise it polls
		// every 50 ms until it holds or the deadline fails the test.
		for (long end = System.currentTimeMillis() + millis; !done.call();) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			run(50);
		}
	}

	protected Intent nextActivity(Class<?> expected) {
		// Takes the start request off the queue, so the next call sees the one after it.
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** The splash, then the activity it starts, as the phone would. */
	protected MainActivity startApp() throws Exception {
		Robolectric.buildActivity(Splash.class).setup();
		// Robolectric only records the activity Splash starts, so that activity is launched by
		// hand below with the same intent.
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null, 10000);
		return startMain(nextActivity(MainActivity.class));
	}

	/** MainActivity, once its first list request has finished. */
	protected MainActivity startMain(Intent intent) throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		// This is the key RefreshableView.finishRefreshing writes for id 1, so its presence means
		// that refresh has finished.
		waitFor(() -> PreferenceManager.getDefaultSharedPreferences(app).contains("updated_at1"), 10000);
		// An extra run for work posted once the refresh finished.
		run(100);
		return main;
	}

	protected MainActivity startMain() throws Exception {
		return startMain(new Intent(app, MainActivity.class));
	}

	protected static List<String> titles(Activity main) {
		ListView list = (ListView) main.findViewById(R.id.lv_choice_news);
		// The list is wrapped for header or footer views, so rows are read from the adapter
		// inside.
		ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < rows.getCount(); i++) {
			// Each row view is built fresh from the adapter, so rows off screen are read as well.
			titles.add(((TextView) rows.getView(i, null, list).findViewById(R.id.main_list_item_text))
					.getText().toString());
		}
		return titles;
	}

	/** The first titles of a channel (0: all) in the server's data. */
	protected List<String> serverTitles(int channel, int count) {
		List<String> titles = new ArrayList<String>();
		for (Object o : server.data.getJSONArray("articles")) {
			JSONObject article = (JSONObject) o;
			// Keeps server order and stops adding at count; channel 0 matches every article.
			if ((channel == 0 || article.getIntValue("channel") == channel) && titles.size() < count) {
				titles.add(article.getString("title"));
			}
		}
		return titles;
	}

	protected void disconnectNetwork() {
		ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Activity.CONNECTIVITY_SERVICE);
		// Only the mobile network's state is replaced, with a disconnected one.
		shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true,
				NetworkInfo.State.DISCONNECTED));
	}

	/** A finger on a view (the window's, for one in it) from one point to another, in ten moves over that many ms. */
	protected static void swipe(View window, float x1, float y1, float x2, float y2, long millis) {
		long down = SystemClock.uptimeMillis();
		touch(window, MotionEvent.ACTION_DOWN, x1, y1, down, down);
		for (int i = 1; i <= 10; i++) {
			// Point i of ten lies i tenths of the way in both place and time, so the speed is even
			// and the release velocity is about distance over millis.
			touch(window, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10,
					down, down + millis * i / 10);
		}
		touch(window, MotionEvent.ACTION_UP, x2, y2, down, down + millis);
	}

	/** A tap on the middle of a view. */
	protected static void tap(View view) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		View window = view.getRootView();
		long down = SystemClock.uptimeMillis();
		touch(window, MotionEvent.ACTION_DOWN, at[0] + view.getWidth() / 2, at[1] + view.getHeight() / 2, down, down);
		// The up comes 50 ms later at the same point, so it counts as a tap and not a drag.
		touch(window, MotionEvent.ACTION_UP, at[0] + view.getWidth() / 2, at[1] + view.getHeight() / 2, down, down + 50);
	}

	private static void touch(View window, int action, float x, float y, long down, long time) {
		// Coordinates are in the target view's own space; for the decor view that is the window.
		MotionEvent event = MotionEvent.obtain(down, time, action, x, y, 0);
		window.dispatchTouchEvent(event);
		event.recycle();
	}
}

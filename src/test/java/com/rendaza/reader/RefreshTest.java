/*
 * Robolectric tests of pull-to-refresh and paging on the main screen. Each test drags the window's
 * decor view and then reads either the header (pull_to_refresh_head with its description,
 * updated_at and progress_bar views) or the article list. Between drags the tests change
 * server.data, the stored update time, the network or the server address. headerHidden is the
 * shared check that a refresh or a short pull has ended, with the header back above the list.
 */
package com.rendaza.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.rendaza.reader.fragment.MainActivity;
import com.rendaza.reader.utils.IpUtil;

import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

public class RefreshTest extends AppTestCase {

	/**
	 * The header hides behind a negative top margin equal to its own height: a 60-pixel header is
	 * hidden only at topMargin -60, and any larger margin leaves part of it on screen.
	 */
	private static boolean headerHidden(MainActivity main) {
		View header = main.findViewById(R.id.pull_to_refresh_head);
		return ((LinearLayout.LayoutParams) header.getLayoutParams()).topMargin == -header.getHeight();
	}

	/**
	 * Drags straight down at x 160 from y 300; callers use 200 where a refresh is wanted.
	 */
	private static void pull(MainActivity main, int distance) {
		swipe(main.getWindow().getDecorView(), 160, 300, 160, 300 + distance, 300);
	}

	@Test
	public void pullingPastTheHeaderReloadsTheChannel() throws Exception {
		MainActivity main = startMain();
		// A changed first title lets the test tell the reloaded list from the one shown at start.
		server.data.getJSONArray("articles").getJSONObject(0).put("title", "刚刚发生的新闻");
		pull(main, 200);
		// Right after release, before any answer is read, the header must read as refreshing with
		// its spinner showing.
		assertEquals(app.getString(R.string.refreshing),
				((TextView) main.findViewById(R.id.description)).getText().toString());
		assertEquals(View.VISIBLE, main.findViewById(R.id.progress_bar).getVisibility());
		waitFor(() -> titles(main).equals(serverTitles(0, 6)), 5000);
		assertEquals("刚刚发生的新闻", titles(main).get(0));
		assertTrue(headerHidden(main));

		// A listening socket that is never accepted takes the app's connection but never answers,
		// so the refresh is still running during the tap below. Closing the socket at the end of
		// the block breaks that connection, and after that the header must hide.
		try (ServerSocket slow = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			// Pointing IpUtil.path at the silent socket makes the next refresh wait.
			IpUtil.path = "http://127.0.0.1:" + slow.getLocalPort() + "/";
			pull(main, 200);
			run(100);
			swipe(main.getWindow().getDecorView(), 160, 350, 160, 350, 50); // a tap on a row, the answer on its way
			run(100);
			// A tap while the refresh waits must neither open an article nor close the main
			// screen.
			assertNull(shadowOf(app).getNextStartedActivity());
			assertFalse(main.isFinishing());
		}
		waitFor(() -> headerHidden(main), 10000);
	}

	@Test
	public void aTabletWithNoMobileRadioStartsAndRefreshesOnWifi() throws Exception {
		// Wi-Fi is reported connected and the mobile network entry is removed, as on a tablet with
		// no mobile radio.
		ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		MainActivity main = startApp();
		server.data.getJSONArray("articles").getJSONObject(0).put("title", "刚刚发生的新闻");
		pull(main, 200);
		waitFor(() -> titles(main).contains("刚刚发生的新闻"), 5000);
	}

	@Test
	public void theHeaderTellsWhenTheListWasLastUpdated() throws Exception {
		MainActivity main = startMain();
		TextView description = (TextView) main.findViewById(R.id.description);
		TextView updatedAt = (TextView) main.findViewById(R.id.updated_at);
		long now = System.currentTimeMillis();
		// Each case pairs a stored update time with the text the header must show. null writes
		// nothing, so the time kept from the load at start must read as just now. Five minutes and
		// one second back reads 5分钟, three days and one second back reads 3天, an hour ahead is a
		// time error, and -1 is not updated yet. 3*24*3600*1000 is 259200000, which still fits in
		// an int before it is subtracted from the long now.
		Object[][] cases = { { null, app.getString(R.string.updated_just_now) },
				{ now - 5 * 60 * 1000 - 1000, app.getString(R.string.updated_at, "5分钟") },
				{ now - 3 * 24 * 3600 * 1000 - 1000, app.getString(R.string.updated_at, "3天") },
				{ now + 3600 * 1000, app.getString(R.string.time_error) },
				{ -1L, app.getString(R.string.not_updated_yet) } };
		for (Object[] c : cases) {
			if (c[0] != null) {
				// commit writes the time synchronously, so the pull below reads the new value.
				PreferenceManager.getDefaultSharedPreferences(app).edit().putLong("updated_at1", (Long) c[0]).commit();
			}
			// A 40-pixel pull is short of a refresh, so the header shows pull_to_refresh and
			// springs back on release, reading the stored time afresh each round.
			swipe(main.getWindow().getDecorView(), 160, 300, 160, 340, 300);
			assertEquals(c[1], updatedAt.getText().toString());
			assertEquals(app.getString(R.string.pull_to_refresh), description.getText().toString());
			assertTrue("released short, the header hides", headerHidden(main));
		}
	}

	@Test
	public void withNoNetworkEitherButtonOfTheDialogEndsTheRefresh() throws Exception {
		MainActivity main = startMain();
		disconnectNetwork();
		// With no network a full pull brings the no-network dialog instead of a load, and either
		// button must end the refresh.
		pull(main, 200);
		run(100);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.splashActivity_unnetwork_dialog_setmessage),
				((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		run(100);
		assertTrue(headerHidden(main));

		pull(main, 200);
		run(100);
		// The positive button is the one that must also open the system settings.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		run(100);
		assertTrue(headerHidden(main));
		assertEquals(Settings.ACTION_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
	}

	@Test
	public void scrollingToTheFooterAddsSixMoreUntilTheEnd() throws Exception {
		MainActivity main = startMain();
		ListView list = (ListView) main.findViewById(R.id.lv_choice_news);
		View window = main.getWindow().getDecorView();
		// The footer is the last item of the header-and-footer wrapper, so position count - 1
		// gives it straight from the adapter.
		View footer = ((HeaderViewListAdapter) list.getAdapter()).getView(list.getCount() - 1, null, list);
		assertNull(ShadowToast.getTextOfLatestToast());
		// A long upward drag from y 440 to y 60 scrolls to the bottom, bringing the footer and the
		// next page's load.
		swipe(window, 160, 440, 160, 60, 1000);
		run(100);
		tap(footer); // while the page loads: not an article
		run(100);
		assertNull(shadowOf(app).getNextStartedActivity());
		// Pages add six rows each, going from 6 at start to 12 after this load.
		waitFor(() -> titles(main).size() == 12, 5000);
		assertEquals(serverTitles(0, 12), titles(main));
		assertNull(ShadowToast.getTextOfLatestToast());

		swipe(window, 160, 440, 160, 60, 1000);
		// The next page brings only two, going from 12 to 14, and with it come the no_more_date
		// toast and the footer set to GONE.
		waitFor(() -> titles(main).size() == 14, 5000);
		assertEquals(app.getString(R.string.no_more_date), ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, footer.getVisibility());
	}
}

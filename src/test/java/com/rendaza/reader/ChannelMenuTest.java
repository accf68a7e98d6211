/*
 * Checks the sliding channel menu on MainActivity: opening by button or by drag, where a drag
 * settles, how choosing a channel reloads the list, and how back behaves with the menu open or
 * closed. Gestures go to the window's root view through the base class's swipe, then the main
 * looper runs long enough for the 250 ms slide to end.
 */
package com.rendaza.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.rendaza.reader.fragment.MainActivity;
import com.rendaza.reader.slidingmenu.SlidingMenu;
import com.rendaza.reader.utils.IpUtil;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class ChannelMenuTest extends AppTestCase {

	private static int contentLeft(MainActivity main) {
		int[] at = new int[2];
		// The news list's left edge in the window shows how far the content has slid.
		main.findViewById(R.id.lv_choice_news).getLocationInWindow(at);
		return at[0];
	}

	@Test
	public void theMenuButtonOrADragOnTheListOpensTheChannels() throws Exception {
		MainActivity main = startApp();
		View window = main.getWindow().getDecorView();
		main.findViewById(R.id.ivTitleBtnLeft).performClick();
		run(400);
		assertTrue(main.getSlidingMenu().isMenuShowing());
		// When open, the content starts at 214, which is a width of 320 less a third of it.
		assertEquals(320 - 320 / 3, contentLeft(main));
		ListAdapter channels = ((ListView) main.findViewById(R.id.lv_channel_list)).getAdapter();
		List<Object> names = new ArrayList<Object>();
		for (int i = 0; i < channels.getCount(); i++) {
			names.add(channels.getItem(i));
		}
		// The menu's rows must match the server's channel names, in order.
		assertEquals(server.data.getJSONArray("channels"), names);

		swipe(window, 20, 120, 300, 120, 200);
		run(400);
		// A rightward drag on an open menu can only clamp at fully open, so it stays open.
		assertTrue("a drag on the open menu's content strip", main.getSlidingMenu().isMenuShowing());
		// Equal start and end points make this a tap at x 300, on the uncovered content strip.
		swipe(window, 300, 350, 300, 350, 50);
		run(400);
		assertFalse("a tap on the content strip closes it", main.getSlidingMenu().isMenuShowing());
		assertEquals(0, contentLeft(main));

		swipe(window, 20, 120, 300, 120, 200);
		run(400);
		assertFalse("a drag on the ad banner", main.getSlidingMenu().isMenuShowing());
		swipe(window, 20, 350, 300, 350, 200);
		run(400);
		assertTrue(main.getSlidingMenu().isMenuShowing());
	}

	@Test
	public void aDragSettlesOpenPastHalfWayOrWhenFlung() throws Exception {
		MainActivity main = startMain();
		View window = main.getWindow().getDecorView();
		SlidingMenu menu = main.getSlidingMenu();
		// Slow drags: 80 px ends below half of 214 and closes; 130 px ends above it and opens.
		swipe(window, 20, 350, 100, 350, 2000);
		run(400);
		assertFalse(menu.isMenuShowing());
		swipe(window, 20, 350, 150, 350, 2000);
		run(400);
		assertTrue(menu.isMenuShowing());
		// 40 px in 50 ms is fast enough to count as a fling, so the menu closes although 174 is
		// past half.
		swipe(window, 300, 350, 260, 350, 50);
		run(400);
		assertFalse("flung back", menu.isMenuShowing());
		assertEquals(0, contentLeft(main));
	}

	@Test
	public void aChannelTappedClosesTheMenuAndListsItsArticles() throws Exception {
		MainActivity main = startApp();
		main.getSlidingMenu().showMenu(false);
		run(100);
		ListView channels = (ListView) main.findViewById(R.id.lv_channel_list);
		// Row 3 is clicked as a user would, through the list's item click listener.
		channels.performItemClick(channels.getChildAt(3), 3, 3);
		waitFor(() -> titles(main).equals(serverTitles(3, 6)), 5000);
		// serverTitles asks for six, so matching five rows means channel 3 has exactly five
		// articles.
		assertEquals(5, titles(main).size());
		assertFalse(main.getSlidingMenu().isMenuShowing());

		// This socket never accepts, so a request to it waits until the socket closes.
		try (ServerSocket slow = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			IpUtil.path = "http://127.0.0.1:" + slow.getLocalPort() + "/";
			main.getSlidingMenu().showMenu(false);
			run(100);
			channels.performItemClick(channels.getChildAt(2), 2, 2);
			run(400);
			swipe(main.getWindow().getDecorView(), 160, 350, 160, 350, 50); // a tap on a row, the answer on its way
			run(100);
			// A row tap while a load is pending neither starts a screen nor ends this one.
			assertNull(shadowOf(app).getNextStartedActivity());
			assertFalse(main.isFinishing());
		}
		run(500); // the held answer fails once its socket closes
	}

	@Test
	public void backAsksToExitOnlyWithTheMenuClosed() throws Exception {
		MainActivity main = startMain();
		// showMenu(false) jumps open at once, so the key arrives with the menu already showing.
		main.getSlidingMenu().showMenu(false);
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		main.getSlidingMenu().showContent();
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		run(100);
		assertFalse(dialog.isShowing());
		assertFalse(main.isFinishing());
	}
}

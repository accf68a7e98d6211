/*
 * Robolectric tests of the main screen, checked against the titles and links that the news server
 * builds from server.data. Each test starts the app or MainActivity and then reads the article
 * list, the endless ad banner with its five dots, or the article view. Clicking an article or a
 * banner page must start WebActivity with a "path" extra naming that article's page. WebActivity
 * in turn hands back to MainActivity on the back key or a right swipe. The offline test depends on
 * its first start, made with the server up, having kept the lists.
 */
package com.rendaza.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.rendaza.reader.fragment.MainActivity;
import com.rendaza.reader.fragment.WebActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainScreenTest extends AppTestCase {

	@Test
	public void startShowsFirstSixArticlesWithImagesAndTheBanner() throws Exception {
		MainActivity main = startApp();
		assertEquals(serverTitles(0, 6), titles(main));
		// The cache keys are joined into one string and searched, so any key containing the
		// server's thumbnail path for article 0 counts.
		waitFor(() -> ImageLoader.getInstance().getMemoryCache().keys().toString().contains("img/s0.png"), 10000);
		waitFor(() -> ((ViewPager) main.findViewById(R.id.vp_ad)).getAdapter() != null, 10000);
		// A count of Integer.MAX_VALUE lets the banner keep turning forward without reaching a
		// last page.
		assertEquals(Integer.MAX_VALUE, ((ViewPager) main.findViewById(R.id.vp_ad)).getAdapter().getCount());
		// v_dot4 is the fifth dot, and five is the most entries the server's ad answer ever holds.
		assertEquals(View.VISIBLE, main.findViewById(R.id.v_dot4).getVisibility());
	}

	@Test
	public void anArticleOpensAndBackOrASwipeRightReturns() throws Exception {
		MainActivity main = startMain();
		ListView list = (ListView) main.findViewById(R.id.lv_choice_news);
		list.performItemClick(list.getChildAt(2), 2, 2);
		Intent open = nextActivity(WebActivity.class);
		assertTrue(open.getStringExtra("path").endsWith("/read/article/1.html"));

		WebActivity web = Robolectric.buildActivity(WebActivity.class, open).setup().get();
		WebView page = (WebView) web.findViewById(R.id.mwebview);
		assertEquals(open.getStringExtra("path"), shadowOf(page).getLastLoadedUrl());
		// Only a key-down event is sent, and it alone must bring MainActivity back and finish the
		// web view.
		web.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		nextActivity(MainActivity.class);
		assertTrue(web.isFinishing());

		web = Robolectric.buildActivity(WebActivity.class, open).setup().get();
		// A drag from x 20 to x 300 at the same height is a swipe to the right, the second way
		// back.
		swipe(web.findViewById(R.id.mwebview), 20, 300, 300, 300, 200);
		nextActivity(MainActivity.class);
		assertTrue(web.isFinishing());
	}

	@Test
	public void bannerTurnsEveryFiveSecondsAndOpensTheShownAd() throws Exception {
		MainActivity main = startMain();
		ViewPager banner = (ViewPager) main.findViewById(R.id.vp_ad);
		TextView title = (TextView) main.findViewById(R.id.tv_title);
		// Waiting for item 2 gives a moment just after a turn, from which the next turn is timed.
		waitFor(() -> banner.getCurrentItem() == 2, 8000);
		long turned = System.currentTimeMillis();
		// ad 2 is article 9, the first of channel 3
		assertEquals(serverTitles(3, 1).get(0), title.getText().toString());
		// The shown page's dot gets dot_focused and the page before it falls back to dot_normal.
		assertEquals(R.drawable.dot_focused, shadowOf(main.findViewById(R.id.v_dot2).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.dot_normal, shadowOf(main.findViewById(R.id.v_dot1).getBackground()).getCreatedFromResId());
		waitFor(() -> banner.getCurrentItem() == 3, 6000);
		long every = System.currentTimeMillis() - turned;
		// Turns must come five seconds apart, give or take 500 ms, so item 2 to item 3 takes more
		// than 4500 and less than 5500 ms.
		assertTrue(every + " ms", every > 4500 && every < 5500);
		for (int i = 0; i < banner.getChildCount(); i++) {
			// ViewPager lays page n out at a left edge of n times its width, so this picks the
			// page on screen; with item 3 shown in a 320-wide banner, that is the child at left
			// 960.
			if (banner.getChildAt(i).getLeft() == banner.getCurrentItem() * banner.getWidth()) {
				banner.getChildAt(i).performClick();
			}
		}
		// Item 3 is expected to be the ad that links article 12.
		assertTrue(nextActivity(WebActivity.class).getStringExtra("path").endsWith("/read/article/12.html"));
	}

	@Test
	public void offlineShowsTheListsOfTheLastGoodLoad() throws Exception {
		// The first start, with the server up, gives the app lists to keep before the server is
		// stopped.
		startMain();
		server.stop();
		MainActivity offline = startMain();
		assertEquals(serverTitles(0, 6), titles(offline));
		waitFor(() -> ((ViewPager) offline.findViewById(R.id.vp_ad)).getAdapter() != null, 5000);
		assertEquals(View.VISIBLE, offline.findViewById(R.id.v_dot4).getVisibility());
	}
}

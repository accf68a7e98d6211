/*
 * The start: runs the app on Robolectric, the stand-in phone, against the stand-in news server.
 * It starts NewsServer, points the app at it (the reader.server setting that IpUtil reads), opens
 * Splash from the launcher intent, hands over to the activity that Splash starts, as the phone
 * would, then prints what the main screen shows and writes a picture of it to target/main.png.
 * Run it with: mvn test -Dtest=StartApp
 */
package com.rendaza.reader.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.rendaza.reader.R;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		NewsServer server = new NewsServer();
		System.setProperty("reader.server", server.path());
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
				.asSubclass(Activity.class), launch).setup();
		Intent next;
		while ((next = shadowOf(app).getNextStartedActivity()) == null) {
			waitOnMainLooper(100);
		}
		Activity main = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
				.asSubclass(Activity.class), next).setup().get();
		ListView list = (ListView) main.findViewById(R.id.lv_choice_news);
		View banner = main.findViewById(R.id.vp_ad);
		for (int i = 0; i < 100 && (list.getAdapter().getCount() <= 2 || banner == null); i++) {
			waitOnMainLooper(100);
		}
		waitOnMainLooper(3000);

		ListAdapter articles = list.getAdapter();
		System.out.println("Articles:");
		for (int i = 0; i < articles.getCount(); i++) {
			if (articles.getItem(i) instanceof Integer) {
				View row = articles.getView(i, null, list);
				System.out.println("  " + ((TextView) row.findViewById(R.id.main_list_item_text)).getText());
			}
		}
		// turns the banner on through each of its ads, as the app does every 5 seconds
		System.out.println("Banner:");
		int[] dots = { R.id.v_dot0, R.id.v_dot1, R.id.v_dot2, R.id.v_dot3, R.id.v_dot4 };
		int shown = ((ViewPager) banner).getCurrentItem();
		for (int i = 0; i < dots.length && main.findViewById(dots[i]).getVisibility() == View.VISIBLE; i++) {
			((ViewPager) banner).setCurrentItem(++shown, false);
			System.out.println("  " + ((TextView) main.findViewById(R.id.tv_title)).getText());
		}
		waitOnMainLooper(500);
		ListAdapter channels = ((ListView) main.findViewById(R.id.lv_channel_list)).getAdapter();
		System.out.print("Channel menu:");
		for (int i = 0; i < channels.getCount(); i++) {
			System.out.print(" " + channels.getItem(i));
		}
		System.out.println();

		View window = main.getWindow().getDecorView();
		Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(picture));
		FileOutputStream out = new FileOutputStream("target/main.png");
		picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Picture of the window: target/main.png");
		server.stop();
	}

	private static void waitOnMainLooper(long millis) throws InterruptedException {
		for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(20);
		}
	}
}

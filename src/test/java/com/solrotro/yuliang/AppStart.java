/*
 * A Robolectric run of the app's start path that saves screenshots. start() launches StandIn and
 * builds WelcomeActivity, then builds IntroActivity and MainActivity from the intents that
 * StandIn.next returns. It clicks 进入 between them and then each bottom tab in turn. shot lets
 * background work and main-looper tasks run, then renders an activity's window into a PNG file.
 */
package com.solrotro.yuliang;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): the stand-in server, then the app from its launcher WelcomeActivity under
 * Robolectric, with a screenshot of each screen it reaches under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class AppStart {

	/**
	 * Three rounds of one real second each let work on other threads finish, while the main
	 * looper's clock moves 500 ms per round so the UI updates posted by that work run, 1.5 s in
	 * all.
	 */
	private static void shot(Activity activity, String name) throws Exception {
		for (int i = 0; i < 3; i++) {
			Thread.sleep(1000);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		}
		View view = activity.getWindow().getDecorView();
		// The decor view is drawn into an ARGB_8888 bitmap of the same size; NATIVE graphics mode
		// makes this drawing produce real pixels.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		// Files go to target/screens under the basedir system property; when that property is
		// unset, the parent is null and the path is relative to the working directory.
		File dir = new File(System.getProperty("basedir"), "target/screens");
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	@Test
	public void start() throws Exception {
		// StandIn is started before any activity is built.
		StandIn.start();
		Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		shot(welcome, "1-welcome");
		Intent intent = StandIn.next();
		Activity intro = Robolectric.buildActivity(IntroActivity.class, intent).setup().get();
		shot(intro, "2-intro");
		// The click stores isfirst and starts MainActivity, whose intent the next StandIn.next
		// call supplies.
		intro.findViewById(R.id.btn_jinru).performClick();
		Activity main = Robolectric.buildActivity(MainActivity.class, StandIn.next()).setup().get();
		// tabs and names line up by index, so each screenshot is named after the tab just clicked.
		int[] tabs = {R.id.btn_recommend, R.id.btn_category, R.id.btn_job, R.id.btn_user_center};
		String[] names = {"3-tuijian", "4-fenlei", "5-renwu", "6-wode"};
		for (int i = 0; i < tabs.length; i++) {
			main.findViewById(tabs[i]).performClick();
			shot(main, names[i]);
		}
	}
}

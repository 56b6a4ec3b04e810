/*
 * Gives every test one StandInServer per JVM, reached by pointing the http.proxyHost and
 * http.proxyPort properties at it. It also provides helpers that run the main looper until
 * asynchronous answers land, seed the config preferences and build MainActivity as an app that has
 * run before. The server field is static, so it outlives each test. start launches the server only
 * once, yet every call still wipes the label database and the download folder. Callers need the
 * order start, then preferences, then activities, because screens read config and send requests as
 * soon as they are set up.
 */
package com.solrotro.yuliang;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.solrotro.downloadlibrary.DownloadManager;
import com.solrotro.view.Normal_AlertDialog;
import com.squareup.okhttp.ConnectionPool;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.util.concurrent.Callable;

import server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Shared test setup: the stand-in API server as the JVM's HTTP proxy, waiting on the main looper, and the app as started. */
public class StandIn {

	/**
	 * Null until the first start. Afterwards its port is what tests pass to proxy to restore the
	 * route after pointing it elsewhere.
	 */
	public static StandInServer server;

	/** Starts the stand-in once; each call gives the app a fresh label database and download folder, as a new install has. */
	public static synchronized StandInServer start() {
		// The path is relative, so it resolves against the test process's working directory.
		File labels = new File("data/data/com.solrotro.yuliang/label.db3");
		labels.getParentFile().mkdirs();
		labels.delete();
		File[] saved = new File(DownloadManager.SAVE_PATH).listFiles();
		for (int i = 0; saved != null && i < saved.length; i++) saved[i].delete();
		if (server == null) {
			// Port 0 lets the server take any free port, and the data file is found under the
			// basedir system property.
			server = StandInServer.start(0, System.getProperty("basedir") + "/stubs/server/data.json");
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(server.port()));
		}
		return server;
	}

	/** The app's requests go to the server on this port (a closed port: the network fails); a connection to the old one, still out with a request, is let go when it comes back. */
	public static void proxy(String port) throws Exception {
		System.setProperty("http.proxyPort", port);
		ConnectionPool pool = ConnectionPool.getDefault();
		// evictAll closes only idle connections, so the loop repeats until a connection still busy
		// on the old port has returned to the pool and been dropped as well.
		waitFor(() -> {
			pool.evictAll();
			return pool.getConnectionCount() == 0;
		});
	}

	/** Runs the main looper until the condition holds (HTTP answers arrive from other threads). */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// Fails after 15 s of wall-clock time. Each round runs the main-looper tasks that are due,
		// then sleeps 20 ms so background threads can post more.
		long end = System.currentTimeMillis() + 15000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
			Shadows.shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		// One last idle runs any work posted along with the change that made the condition true.
		Shadows.shadowOf(Looper.getMainLooper()).idle();
	}

	/** The stand-in, and the prefs that Welcome and Intro have written when the app has started before. */
	public static void startedBefore() {
		start();
		// commit writes synchronously, so the values are stored before the next activity reads
		// them.
		RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE).edit().putString("isfirst", "1")
				.putString("firstFeilei", "1").putString("wifi", "true").putString("deletepackage", "false").commit();
	}

	/** MainActivity of an app that has started before (on its 推荐 tab). */
	public static ActivityController<MainActivity> started() {
		startedBefore();
		return Robolectric.buildActivity(MainActivity.class).setup();
	}

	public static MainActivity main() {
		return started().get();
	}

	/** The seeded user's keys as LoginActivity stores them. */
	public static void logIn() {
		RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE).edit().putString("userId", "10001")
				.putString("phone", "13800138000").putString("nickName", "游戏达人").commit();
	}

	/** The system has the game installed: its package manager lists it. */
	public static ShadowPackageManager installed(String packageName) {
		PackageInfo game = new PackageInfo();
		game.packageName = packageName;
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		pm.installPackage(game);
		return pm;
	}

	public static String pref(String key) {
		return RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE).getString(key, "");
	}

	/** The next screen the app started. */
	public static Intent next() throws Exception {
		final Intent[] next = new Intent[1];
		// The one-element array lets the lambda keep the Intent it polled, and waiting covers
		// launches posted only after an HTTP answer.
		waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		return next[0];
	}

	public static <T extends Activity> T open(Class<T> screen, Intent intent) {
		// Fails at once if the Intent names a different screen than the one about to be built.
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	public static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	public static String text(Activity screen, int id) {
		return text(screen.getWindow().getDecorView(), id);
	}

	/** The last Normal_AlertDialog shown (screens' popups may show too); checks its message and confirms it. */
	public static void confirm(String message) {
		Dialog dialog = null;
		// Keeps the last Normal_AlertDialog in shown order and passes over dialogs of other types.
		for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof Normal_AlertDialog) dialog = d;
		assertEquals(message, text(dialog.getWindow().getDecorView(), R.id.alertdialog_msg));
		dialog.findViewById(R.id.normal_ok).performClick();
	}

	/** Glide has put the picture from the stand-in in (fading in from the placeholder unless it was in memory). */
	public static boolean loaded(View image) {
		Drawable d = ((ImageView) image).getDrawable();
		// && binds tighter than ||, so this holds for a GlideDrawable, or for a TransitionDrawable
		// whose second layer, the faded-in image, is one.
		return d instanceof GlideDrawable || d instanceof TransitionDrawable && ((TransitionDrawable) d).getDrawable(1) instanceof GlideDrawable;
	}
}

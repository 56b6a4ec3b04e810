package com.solrotro.yuliang;

import android.os.Looper;

import com.solrotro.downloadlibrary.DownloadManager;

import org.robolectric.Shadows;

import java.io.File;
import java.util.concurrent.Callable;

import server.StandInServer;

/** Shared test setup: the stand-in API server as the JVM's HTTP proxy, and waiting on the main looper. */
public class StandIn {

	public static StandInServer server;

	/** Starts the stand-in once; each call gives the app a fresh label database and download folder, as a new install has. */
	public static synchronized StandInServer start() {
		File labels = new File("data/data/com.solrotro.yuliang/label.db3");
		labels.getParentFile().mkdirs();
		labels.delete();
		File[] saved = new File(DownloadManager.SAVE_PATH).listFiles();
		for (int i = 0; saved != null && i < saved.length; i++) saved[i].delete();
		if (server == null) {
			server = StandInServer.start(0, System.getProperty("basedir") + "/stubs/server/data.json");
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(server.port()));
		}
		return server;
	}

	/** Runs the main looper until the condition holds (HTTP answers arrive from other threads). */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
			Shadows.shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		Shadows.shadowOf(Looper.getMainLooper()).idle();
	}
}

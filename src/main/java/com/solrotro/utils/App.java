/*
 * Keeps the Application instance for static access and initializes DownloadManager once per
 * process at startup.
 */
package com.solrotro.utils;

import android.app.Application;

import com.solrotro.downloadlibrary.DownloadManager;

public class App extends Application {

	private static App instance;

	public static App getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		DownloadManager.getInstance().init(this);
	}
}

/*
 * Runs download commands in a started service. The static intent* helpers pack an action, a tag
 * and an AppInfo into an Intent, and onStartCommand dispatches on that action to DownloadManager.
 * The callback in download turns each status update into a local broadcast on
 * ACTION_DOWNLOAD_BROAD_CAST that carries a fresh AppInfo. DownloadManager is initialized in
 * onCreate, which runs before the first onStartCommand.
 */
package com.solrotro.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.solrotro.downloadlibrary.AppInfo;
import com.solrotro.downloadlibrary.DownloadInfo;
import com.solrotro.downloadlibrary.DownloadManager;
import com.solrotro.utils.Utils;

import java.io.File;

/**
 * 下载服务: 按Intent驱动DownloadManager, 以本地广播发送下载状态
 */
public class DownloadService extends Service
{
	public static final String ACTION_DOWNLOAD_BROAD_CAST = "com.zykj.service:action_download_broad_cast";
	public static final String EXTRA_APP_INFO = "extra_app_info";
	private static final String ACTION_DOWNLOAD = "com.solrotro.service.action_download";
	private static final String ACTION_PAUSE = "com.solrotro.service.action_pause";
	private static final String ACTION_PAUSE_ALL = "com.solrotro.service.action_pause_all";
	private static final String ACTION_CANCEL = "com.solrotro.service.action_cancel";
	private static final String EXTRA_TAG = "extra_tag";

	public static void intentDownload(Context context, String tag, AppInfo info)
	{
		start(context, ACTION_DOWNLOAD, tag, info);
	}

	public static void intentPause(Context context, String tag)
	{
		start(context, ACTION_PAUSE, tag, null);
	}

	public static void intentPauseAll(Context context)
	{
		start(context, ACTION_PAUSE_ALL, null, null);
	}

	public static void intentCancel(Context context, String tag)
	{
		start(context, ACTION_CANCEL, tag, null);
	}

	/**
	 * Every command goes through startService, so the service is created on first use and the
	 * commands are handled one after another on the main thread.
	 */
	private static void start(Context context, String action, String tag, AppInfo info)
	{
		Intent intent = new Intent(context, DownloadService.class);
		intent.setAction(action);
		intent.putExtra(EXTRA_TAG, tag);
		intent.putExtra(EXTRA_APP_INFO, info);
		context.startService(intent);
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		DownloadManager.getInstance().init(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// intent can be null; then action is null and no branch runs.
		String action = intent == null ? null : intent.getAction();
		String tag = intent == null ? null : intent.getStringExtra(EXTRA_TAG);
		DownloadManager manager = DownloadManager.getInstance();
		if (ACTION_DOWNLOAD.equals(action)) {
			AppInfo info = (AppInfo) intent.getSerializableExtra(EXTRA_APP_INFO);
			// A download starts only when both tag and info are present and DownloadManager is not
			// already running that tag, so repeated requests don't start a second transfer for the
			// same tag. Utils passes the URL as the tag.
			if (info != null && tag != null && !manager.isRunning(tag)) {
				manager.insertTodownloadlog(info);
				download(tag, info);
			}
		} else if (ACTION_PAUSE.equals(action)) {
			manager.pause(tag);
		} else if (ACTION_PAUSE_ALL.equals(action)) {
			manager.pauseAll();
		} else if (ACTION_CANCEL.equals(action)) {
			manager.cancel(tag);
		}
		// With START_NOT_STICKY the service is not recreated after its process is killed until
		// another command arrives.
		return START_NOT_STICKY;
	}

	private void download(String tag, AppInfo info)
	{
		final String name = info.getName(), image = info.getImage(), url = info.getUrl(), packageName = info.getPackageName();
		// The file is saved as SAVE_PATH/<name>.apk, the same path that Utils.deleteInstalledApk
		// deletes.
		DownloadManager.getInstance().download(tag, new File(DownloadManager.SAVE_PATH, name + ".apk"), new DownloadManager.CallBack() {
			@Override
			public void onStatus(int status, long finished, long length)
			{
				// 每次广播一个新的AppInfo, 避免排队中的广播内容被后续状态改写
				AppInfo appInfo = new AppInfo(name, image, url, packageName);
				appInfo.setStatus(status);
				// Status 0 reports progress 0. Status 0, status 5 or a non-positive length report
				// an empty size text instead of a value such as "1.50M/8.00M".
				appInfo.setProgress(status == 0 ? 0 : new DownloadInfo(finished, length).getProgress());
				appInfo.setDownloadPerSize(status == 0 || status == 5 || length <= 0 ? "" : Utils.getDownloadPerSize(finished, length));
				Intent intent = new Intent(ACTION_DOWNLOAD_BROAD_CAST);
				intent.putExtra(EXTRA_APP_INFO, appInfo);
				LocalBroadcastManager.getInstance(DownloadService.this).sendBroadcast(intent);
			}
		});
	}
}

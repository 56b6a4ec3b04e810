/*
 * Static helpers shared across screens: network and storage checks that toast a reason when they
 * fail, starting downloads through DownloadService, installing, launching and inspecting packages,
 * apk cleanup under DownloadManager.SAVE_PATH, size formatting, dp conversion, version lookup,
 * phone number and MD5 helpers, and status bar icon color.
 */
package com.solrotro.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.solrotro.downloadlibrary.AppInfo;
import com.solrotro.downloadlibrary.DownloadManager;
import com.solrotro.service.DownloadService;

import java.io.File;
import java.security.MessageDigest;
import java.util.Locale;

public class Utils {
	/** TaskService正在计时的任务名称, ""表示没有 */
	public static String renwuName = "";

	private static NetworkInfo activeNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Returns null when there is no ConnectivityManager or no active network, and callers
		// treat null as offline.
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	private static boolean isWifi(Context context) {
		NetworkInfo info = activeNetwork(context);
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	public static boolean hasNetWork(Context context) {
		NetworkInfo info = activeNetwork(context);
		return info != null && info.isConnected();
	}

	/**
	 * Returns true only on a connected Wi-Fi network. With no network, or a network that is not
	 * Wi-Fi, it shows a toast and returns false.
	 */
	public static boolean checkWifi(Context context) {
		if (!hasNetWork(context)) {
			Toast.makeText(context, "当前无网络连接", Toast.LENGTH_SHORT).show();
			return false;
		}
		if (!isWifi(context)) {
			Toast.makeText(context, "当前为非WiFi网络,下载将消耗流量", Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	public static boolean checkSDCard(Context context) {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			Toast.makeText(context, "SD卡不可用", Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	/** wifiOnly为"true"且当前不是WiFi时不下载 */
	public static void DownloadBaseOnCheckWifiState(AppInfo info, Context context, String wifiOnly) {
		// Only the exact string "true" turns on the Wi-Fi restriction; null or any other value
		// downloads on any network. The URL is used as the download tag, so DownloadService
		// ignores a second request for a URL that is already running.
		if ("true".equals(wifiOnly) && !isWifi(context)) {
			Toast.makeText(context, "已设置仅在WiFi下下载,当前不是WiFi网络", Toast.LENGTH_SHORT).show();
			return;
		}
		DownloadService.intentDownload(context, info.getUrl(), info);
	}

	public static void installApp(Context context, File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		// Needed because the context may not be an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public static boolean isAppInstalled(Context context, String packageName) {
		if (packageName == null || packageName.length() == 0) {
			return false;
		}
		try {
			// Flags 0 asks for no extra info. A missing package throws NameNotFoundException,
			// which means not installed.
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/** apk文件的包名, 不是有效的apk时为null */
	public static String getApkFilePackage(Context context, File file) {
		try {
			PackageInfo info = context.getPackageManager().getPackageArchiveInfo(file.getAbsolutePath(), 0);
			return info == null ? null : info.packageName;
		} catch (Exception e) {
			return null;
		}
	}

	public static void doStartApplicationWithPackageName(String packageName, Context context) {
		// A package without a launcher activity has no launch intent, and then nothing starts.
		Intent intent = packageName == null ? null : context.getPackageManager().getLaunchIntentForPackage(packageName);
		if (intent != null) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

	/** deletePackageState为"true"时删除已安装应用的安装包 */
	public static void deleteInstalledApk(String appName, String deletePackageState) {
		if ("true".equals(deletePackageState)) {
			// Uses the same SAVE_PATH/<name>.apk naming that DownloadService uses when saving.
			deleteFile(new File(DownloadManager.SAVE_PATH, appName + ".apk"));
		}
	}

	public static void deleteFile(File file) {
		if (file != null && file.exists()) {
			file.delete();
		}
	}

	/** 例如 "1.20M/8.00M" */
	public static String getDownloadPerSize(long finished, long length) {
		// Divides by 1048576 bytes per MiB; e.g. 1572864 and 8388608 give "1.50M/8.00M". Locale.US
		// keeps the dot as the decimal separator in every locale.
		return String.format(Locale.US, "%.2fM/%.2fM", finished / 1048576f, length / 1048576f);
	}

	public static String getInstalledFilePerSize(long length) {
		// Uses the same format with both sides equal, e.g. 8388608 gives "8.00M/8.00M".
		return getDownloadPerSize(length, length);
	}

	public static int dip2px(Context context, float dpValue) {
		// Adding 0.5 before the cast rounds to the nearest pixel: 20dp at density 2.75 gives 55.5,
		// which becomes 55, and 6dp gives 17.
		return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/** 中国大陆手机号 */
	public static boolean isPhoneNumberValid(String phoneNumber) {
		// matches requires the whole string to fit: 11 digits, starting with 1, with a second
		// digit of 3–9. Spaces or a +86 prefix fail.
		return phoneNumber != null && phoneNumber.matches("1[3-9]\\d{9}");
	}

	public static String md5(String text) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
				// b & 0xff turns a negative byte such as -1 into 255, and %02x pads to two digits,
				// so 10 becomes "0a". Null text or any failure returns "".
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return "";
		}
	}

	/** Android 6.0以上设置状态栏深色图标 */
	public static boolean setStatusBarDarkIcon(Window window, boolean dark) {
		if (window == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			return false;
		}
		View decor = window.getDecorView();
		int flags = decor.getSystemUiVisibility();
		// Sets or clears only the light-status-bar flag and keeps the other system UI flags.
		// Returns false below API 23 or when there is no window.
		decor.setSystemUiVisibility(dark ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
		return true;
	}

	public static boolean setStatusBarDarkMode(boolean dark, Activity activity) {
		return setStatusBarDarkIcon(activity.getWindow(), dark);
	}
}

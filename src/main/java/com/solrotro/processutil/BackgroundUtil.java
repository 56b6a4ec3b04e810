/*
 * Uses UsageStatsManager to check which app was used most recently in the last 10 seconds, and
 * checks whether this app holds the GET_USAGE_STATS app op.
 */
package com.solrotro.processutil;

import android.app.AppOpsManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;

import java.util.List;

/**
 * 通过 UsageStatsManager 判断前台应用 (Android 5.0 及以上)
 */
public class BackgroundUtil {

	/**
	 * 最近 10 秒内最后使用的应用是否为 packageName
	 */
	public static boolean queryUsageStats(Context context, String packageName) {
		UsageStatsManager manager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
		long now = System.currentTimeMillis();
		List<UsageStats> stats = manager.queryUsageStats(UsageStatsManager.INTERVAL_BEST, now - 10 * 1000, now);
		if (stats == null || stats.isEmpty()) {
			return false;
		}
		UsageStats recent = null;
		for (UsageStats usageStats : stats) {
			// Keeps the entry with the largest last-used time; on a tie the earlier entry stays,
			// so the result is the package used most recently within the window.
			if (recent == null || usageStats.getLastTimeUsed() > recent.getLastTimeUsed()) {
				recent = usageStats;
			}
		}
		return recent.getPackageName().equals(packageName);
	}

	/**
	 * 是否已获得"有权查看使用情况的应用"权限
	 */
	public static boolean hasUsageStatsPermission(Context context) {
		AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
		int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, context.getApplicationInfo().uid, context.getPackageName());
		// Only MODE_ALLOWED counts; MODE_DEFAULT, MODE_IGNORED and MODE_ERRORED all give false.
		return mode == AppOpsManager.MODE_ALLOWED;
	}
}

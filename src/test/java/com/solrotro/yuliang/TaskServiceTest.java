/*
 * Exercises TaskService, which submits task progress and tracks play time. One test makes every
 * connection hang up and counts how often a submission is resent. The other carries a task through
 * download, install, launch, a minute of play and the reward, then checks how the finished task
 * looks to a user who has logged out and back in. Game use reaches the service through
 * ShadowUsageStatsManager. Utils.renwuName is static state naming the running task, so it is reset
 * after each test to keep it from reaching the next one.
 */
package com.solrotro.yuliang;

import android.app.Activity;
import android.app.Application;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.solrotro.downloadlibrary.DownloadManager;
import com.solrotro.service.DownloadService;

import com.solrotro.service.TaskService;
import com.solrotro.utils.Utils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowUsageStatsManager.UsageStatsBuilder;

import java.io.File;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TaskServiceTest {

	@After
	public void noTaskRunning() {
		Utils.renwuName = "";
	}

	static int score() throws Exception {
		Activity main = StandIn.main();
		main.findViewById(R.id.btn_user_center).performClick();
		// The label starts as 粮票(0), so this waits for the user's score to arrive and needs that
		// score to be nonzero.
		StandIn.waitFor(() -> !StandIn.text(main, R.id.tv_score).equals("粮票(0)"));
		// Strips every non-digit, so a label of 粮票(25) gives 25.
		return Integer.parseInt(StandIn.text(main, R.id.tv_score).replaceAll("\\D", ""));
	}

	/**
	 * Runs the started TaskService as Android does: the start comes right after onCreate, before the service's timer
	 * first ticks (ServiceController would idle in between, when the service has no task yet).
	 */
	static void run(Intent task) {
		// get only constructs the service, and calling onCreate and onStartCommand by hand keeps
		// the looper from running between them.
		TaskService service = Robolectric.buildService(TaskService.class, task).get();
		service.onCreate();
		service.onStartCommand(task, 0, 1);
	}

	/** A submission that fails (the server hangs up) is sent again after 10 s, not at once over and over. */
	@Test
	public void failedSubmissionIsRetriedAfterTenSeconds() throws Exception {
		StandIn.start();
		AtomicInteger sent = new AtomicInteger();
		// Each accepted connection is closed at once and counted, and the thread ends when the
		// socket is closed in the finally block.
		ServerSocket hangUp = new ServerSocket(0);
		new Thread(() -> {
			try {
				while (true) {
					hangUp.accept().close();
					sent.incrementAndGet();
				}
			} catch (Exception closed) {
			}
		}).start();
		StandIn.proxy(String.valueOf(hangUp.getLocalPort()));
		try {
			TaskService service = Robolectric.buildService(TaskService.class).create().get();
			service.SubmitTask();
			StandIn.waitFor(() -> sent.get() > 0);
			// Two seconds of real time, then one more second, with the looper idled after each,
			// and the count must stay the same, so a failed submission is not resent at once.
			Thread.sleep(2000);
			StandIn.waitFor(() -> true);
			int first = sent.get();
			Thread.sleep(1000);
			StandIn.waitFor(() -> true);
			assertEquals(first, sent.get());
			StandIn.waitFor(() -> {
				// Advancing the looper's clock by 10 s fires the scheduled resend without waiting
				// 10 s in real time.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
				return sent.get() > first;
			});
			service.onDestroy();
		} finally {
			// Restores the route to StandInServer even when an assertion fails, so later tests in
			// the same JVM still reach it.
			StandIn.proxy(String.valueOf(StandIn.server.port()));
			hangUp.close();
		}
	}

	/** 疯狂赛车's task asks for 1 minute of play: TaskService counts it (every 10 s, in real time) from the usage stats. */
	@Test
	public void playingTheGameForTheLimitTimeEarnsTheRewardOnce() throws Exception {
		StandIn.logIn();
		int before = score();
		Application app = RuntimeEnvironment.getApplication();
		RenWuXiangQingActivity detail = RenWuXiangQingActivityTest.detail(RenwuFragmentTest.renwuTab(), -1, 3);
		app.getSharedPreferences("config", Context.MODE_PRIVATE).edit().putString("wifi", "false").commit();
		View button = detail.findViewById(R.id.fl_xiazaibtn);
		button.performClick();
		long started = System.currentTimeMillis();
		// The tap starts TaskService with the task's Intent, and run starts the service from that
		// Intent.
		run(shadowOf(app).getNextStartedService());
		// the game downloads, installs (the system reads the package and reports it added) and opens through the button
		Robolectric.buildService(DownloadService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 0);
		StandIn.waitFor(() -> StandIn.text(detail, R.id.textview_xiazaibtn).equals("安装"));
		PackageInfo game = new PackageInfo();
		game.packageName = "com.qingmu.saiche";
		ShadowPackageManager pm = shadowOf(app.getPackageManager());
		// Tells the package manager what the downloaded file holds, so the app can read the
		// package from the .apk path before installing.
		pm.setPackageArchiveInfo(new File(DownloadManager.SAVE_PATH, "疯狂赛车.apk").getAbsolutePath(), game);
		button.performClick();
		// Tapping 安装 opens the system installer by the package-archive MIME type.
		assertEquals("application/vnd.android.package-archive", shadowOf(app).getNextStartedActivity().getType());
		pm.installPackage(game);
		ComponentName launcher = new ComponentName(game.packageName, game.packageName + ".MainActivity");
		pm.addActivityIfNotPresent(launcher);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		pm.addIntentFilterForActivity(launcher, filter);
		// A launcher activity lets the app build a launch Intent for the game. The broadcast
		// reports the package as added, which turns the button to 打开.
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + game.packageName)));
		StandIn.waitFor(() -> StandIn.text(detail, R.id.textview_xiazaibtn).equals("打开"));
		button.performClick();
		assertEquals(launcher, shadowOf(app).getNextStartedActivity().getComponent());
		assertEquals("任务进行中", StandIn.text(detail, R.id.textview_xiazaibtn));
		// the device: the game was used last, after this app
		long now = System.currentTimeMillis();
		UsageStatsManager usage = (UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE);
		// The stats run from 0 to Long.MAX_VALUE, so any time window the service queries contains
		// them, and now++ orders the two last-used times.
		for (String pkg : new String[]{"com.solrotro.yuliang", "com.qingmu.saiche"})
			shadowOf(usage).addUsageStats(UsageStatsManager.INTERVAL_BEST, UsageStatsBuilder.newBuilder().setPackageName(pkg)
					.setFirstTimeStamp(0).setLastTimeStamp(Long.MAX_VALUE).setLastTimeUsed(now++).build());
		// The service counts in real time, so the loop idles the looper one second at a time and
		// sleeps between checks, for up to 90 s.
		long end = System.currentTimeMillis() + 90000;
		while (!StandIn.text(detail, R.id.textview_xiazaibtn).equals("已完成")) {
			assertTrue("not finished in time", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			Thread.sleep(200);
		}
		// At least 60 s must have passed since the first tap, so finishing early fails.
		assertTrue("finished before a minute of play", System.currentTimeMillis() - started >= 60000);
		assertEquals("该任务已完成", ShadowToast.getTextOfLatestToast());
		// Completion clears Utils.renwuName, leaving no task running.
		assertEquals("", Utils.renwuName);
		assertEquals(before + 20, score());

		// logged out the task offers to start; after logging in it is the user's finished task
		app.getSharedPreferences("config", Context.MODE_PRIVATE).edit().remove("userId").remove("nickName").commit();
		RenWuXiangQingActivity again = RenWuXiangQingActivityTest.detail(RenwuFragmentTest.renwuTab(), -1, 3);
		assertNotEquals("已完成", StandIn.text(again, R.id.textview_xiazaibtn));
		again.findViewById(R.id.fl_xiazaibtn).performClick();
		StandIn.confirm("登录后才可以开始任务哦~~");
		Intent login = shadowOf(again).getNextStartedActivityForResult().intent;
		LoginActivity loginActivity = StandIn.open(LoginActivity.class, login);
		LoginActivityTest.submit(loginActivity, "123456");
		StandIn.waitFor(loginActivity::isFinishing);
		// Passing RESULT_OK back makes the detail screen load again as the logged-in user, whose
		// task then shows 已完成.
		shadowOf(again).receiveResult(login, Activity.RESULT_OK, null);
		StandIn.waitFor(() -> StandIn.text(again, R.id.textview_xiazaibtn).equals("已完成"));
		again.findViewById(R.id.fl_xiazaibtn).performClick();
		StandIn.confirm("该任务已完成,赶紧去看看其他任务吧~~");
		assertTrue(again.isFinishing());
	}
}

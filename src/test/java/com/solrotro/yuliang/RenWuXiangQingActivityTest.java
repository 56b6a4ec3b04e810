/*
 * Tests RenWuXiangQingActivity, the task detail. It checks the shown fields, the help popup and
 * copying the name on a long press. Starting a task first asks for usage access; once access is
 * allowed, it starts TaskService with the task, which sets the static Utils.renwuName and starts a
 * countdown. Starting a second task asks whether to stop the first one. A last test checks that
 * the done broadcast is taken only once after the detail is paused and resumed. The helpers detail
 * and usageAccess are shared, and the @After method clears the task name between tests.
 */
package com.solrotro.yuliang;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.solrotro.bean.RenWuXiangQingBean;
import com.solrotro.service.TaskService;
import com.solrotro.utils.Utils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RenWuXiangQingActivityTest {

	@After
	public void noTaskRunning() {
		// Utils.renwuName is static and outlives each test, so a task started here would otherwise
		// count as running in the next test.
		Utils.renwuName = "";
	}

	/** Opens the task detail from the 任务 tab's hot grid cell or (negative) list row, once it has loaded. */
	static RenWuXiangQingActivity detail(Activity main, int cell, int row) throws Exception {
		// A cell of 0 or more taps the hot grid, and row is then ignored; a negative cell taps
		// list position row, which includes the header.
		if (cell >= 0) {
			GridView grid = main.findViewById(R.id.hot_game_layout);
			grid.performItemClick(grid.getChildAt(cell), cell, 0);
		} else {
			ListView list = main.findViewById(R.id.renwu_listview);
			list.performItemClick(RenwuFragmentTest.row(list, row), row, 0);
		}
		RenWuXiangQingActivity detail = StandIn.open(RenWuXiangQingActivity.class, StandIn.next());
		// The detail is returned only after its name is filled in, so callers can read the loaded
		// fields.
		StandIn.waitFor(() -> !StandIn.text(detail, R.id.name).isEmpty());
		return detail;
	}

	/** The device's usage access for this app (Robolectric allows every op unless told). */
	static void usageAccess(int mode) {
		Context app = RuntimeEnvironment.getApplication();
		// The mode is set for this app's own uid and package; MODE_DEFAULT counts as not granted
		// in the test below.
		shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE))
				.setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, app.getApplicationInfo().uid, app.getPackageName(), mode);
	}

	@Test
	public void detailShowsTheTaskItsHelpBubbleAndCopiesTheName() throws Exception {
		// List position 2 is the first task row after the two header rows.
		RenWuXiangQingActivity detail = detail(RenwuFragmentTest.renwuTab(), -1, 2);
		assertEquals("枪火前线", StandIn.text(detail, R.id.name));
		assertEquals("115 MB", StandIn.text(detail, R.id.sizi));
		assertEquals("60", StandIn.text(detail, R.id.textView_money));
		assertEquals("下载并安装枪火前线", StandIn.text(detail, R.id.renwufentiao01));
		assertEquals("连续试玩满8分钟", StandIn.text(detail, R.id.renwufentiao03));
		assertEquals(View.GONE, detail.findViewById(R.id.renwufentiao05).getVisibility());
		assertEquals("开始任务", StandIn.text(detail, R.id.textview_xiazaibtn));
		StandIn.waitFor(() -> StandIn.loaded(detail.findViewById(R.id.youxixiangqing_bigpic)) && StandIn.loaded(detail.findViewById(R.id.icon)));

		// tv_click opens the help bubble as a PopupWindow.
		detail.findViewById(R.id.tv_click).performClick();
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
		detail.findViewById(R.id.keywords).performLongClick();
		ClipboardManager clipboard = (ClipboardManager) detail.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("枪火前线", clipboard.getText().toString());
		assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void startingAsksForUsageAccessThenTimesItAndAnotherTaskStopsIt() throws Exception {
		Activity main = RenwuFragmentTest.renwuTab();
		StandIn.logIn();
		// With MODE_DEFAULT the start button asks for permission first; confirming opens the usage
		// access settings.
		usageAccess(AppOpsManager.MODE_DEFAULT);
		RenWuXiangQingActivity sanguo = detail(main, 0, 0);
		sanguo.findViewById(R.id.fl_xiazaibtn).performClick();
		StandIn.confirm("完成任务需要获取手机权限");
		assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(sanguo).getNextStartedActivity().getAction());

		usageAccess(AppOpsManager.MODE_ALLOWED);
		sanguo.findViewById(R.id.fl_xiazaibtn).performClick();
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		// With access allowed, the same tap starts TaskService, and the task's bean travels in the
		// appInfo extra.
		Intent task = app.getNextStartedService();
		assertEquals("com.xinghe.sanguo", ((RenWuXiangQingBean) task.getSerializableExtra("appInfo")).packageName);
		// Runs the service on that intent; that run is what sets Utils.renwuName.
		TaskServiceTest.run(task);
		assertEquals("三国战纪", Utils.renwuName);
		shadowOf(sanguo.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// After two seconds the countdown reads 00:59:5x, for example 00:59:58.
		assertTrue(StandIn.text(sanguo, R.id.TimeDaojishi).startsWith("倒计时：00:59:5"));

		RenWuXiangQingActivity anye = detail(main, 2, 0);
		anye.findViewById(R.id.fl_xiazaibtn).performClick();
		// Confirming stops TaskService and clears the running task's name before the new task
		// starts.
		StandIn.confirm("当前三国战纪任务正在进行中，是否取消，然后再开启新任务?");
		assertEquals(TaskService.class.getName(), app.getNextStoppedService().getComponent().getClassName());
		assertEquals("", Utils.renwuName);
	}

	/** Each task detail still open (earlier tests' too) shows 该任务已完成 once per broadcast, and no more after a pause and resume. */
	@Test
	public void detailPausedAndResumedTakesTheTaskDoneBroadcastOnce() throws Exception {
		StandIn.start();
		ActivityController<RenWuXiangQingActivity> c = Robolectric.buildActivity(RenWuXiangQingActivity.class,
				new Intent().putExtra("packageName", "com.xinghe.sanguo")).setup();
		StandIn.waitFor(() -> !StandIn.text(c.get(), R.id.name).isEmpty());
		Intent done = new Intent(TaskService.ACTION_BROAD_CAST_FROM_TASKSERVICE);
		LocalBroadcastManager.getInstance(c.get()).sendBroadcast(done);
		StandIn.waitFor(() -> "已完成".equals(StandIn.text(c.get(), R.id.textview_xiazaibtn)));
		// The number of toasts after one broadcast, with every open detail counted, including
		// those left by earlier tests.
		int once = ShadowToast.shownToastCount();
		c.pause().resume();
		LocalBroadcastManager.getInstance(c.get()).sendBroadcast(done);
		StandIn.waitFor(() -> ShadowToast.shownToastCount() >= 2 * once);
		// An exact double, not more, shows that pause and resume did not leave this detail taking
		// the broadcast twice.
		assertEquals(2 * once, ShadowToast.shownToastCount());
	}
}

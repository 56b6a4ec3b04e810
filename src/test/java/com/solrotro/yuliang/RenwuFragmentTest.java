/*
 * Tests the 任务 tab. The hot grid holds the first three tasks, and the list holds the next seven of
 * the first page below its two header rows. Grid cells and list rows open task details, the list's
 * own header opens nothing, and pulling down reloads the same counts. The helpers renwuTab and row
 * are shared with the other task tests. A second test starts its own server with only two tasks
 * and restores the proxy port in a finally block. It checks that a failed reload ends the refresh,
 * also after the activity is destroyed.
 */
package com.solrotro.yuliang;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileReader;
import java.nio.file.Files;

import server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Real layout and drawing (as the start command has): the hot grid in the list header must settle, not relayout forever. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RenwuFragmentTest {

	/** The 任务 tab of the started app, once its tasks are in. */
	static Activity renwuTab() throws Exception {
		// The tab is ready when the list has more than its two header rows, that is, when at least
		// one task row is in.
		Activity main = StandIn.main();
		main.findViewById(R.id.btn_job).performClick();
		ListView list = main.findViewById(R.id.renwu_listview);
		StandIn.waitFor(() -> list.getAdapter().getCount() > 2);
		return main;
	}

	/**
	 * Builds a fresh view for the position without a recycled view, so rows that are not on screen
	 * can still be read.
	 */
	static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	@Test
	public void bannerHotGridAndListOpenTheirTasksAndPullDownReloads() throws Exception {
		Activity main = renwuTab();
		GridView grid = main.findViewById(R.id.hot_game_layout);
		PullToRefreshListView list = main.findViewById(R.id.renwu_listview);
		// first three tasks in the grid with their remaining count, the next seven (of the first ten) in the list
		assertEquals(3, grid.getAdapter().getCount());
		assertEquals("消消乐园", StandIn.text(grid.getChildAt(1), R.id.tv_game_name));
		assertEquals("当前剩余:200", StandIn.text(grid.getChildAt(0), R.id.tv_game_score));
		// Two header rows (pull-to-refresh and the list's own) plus seven task rows.
		assertEquals(2 + 7, list.getAdapter().getCount());
		assertEquals("枪火前线", StandIn.text(row(list, 2), R.id.tv_renwu_name));
		assertEquals("+20粮票", StandIn.text(row(list, 3), R.id.tv_renwu_score));
		StandIn.waitFor(() -> StandIn.loaded(main.findViewById(R.id.youxixiangqing_bigpic)));

		grid.performItemClick(grid.getChildAt(2), 2, 0);
		assertEquals("com.yuanshan.anye", StandIn.open(RenWuXiangQingActivity.class, StandIn.next()).getIntent().getStringExtra("packageName"));
		list.performItemClick(row(list, 1), 1, 0); // the list's own header
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		list.performItemClick(row(list, 3), 3, 0);
		assertEquals("com.qingmu.saiche", StandIn.next().getStringExtra("packageName"));

		list.setRefreshing();
		// Row 0 is the pull-to-refresh header: it reads 正在刷新... while loading and 下拉刷新 when done.
		TextView header = (TextView) row(list, 0);
		assertEquals("正在刷新...", header.getText().toString());
		StandIn.waitFor(() -> header.getText().toString().equals("下拉刷新"));
		assertEquals(3, grid.getAdapter().getCount());
		// The reload gives the same three cells and nine rows, so it replaces the rows instead of
		// appending them.
		assertEquals(2 + 7, list.getAdapter().getCount());

		main.findViewById(R.id.tv_click_more).performClick();
		StandIn.open(HotRenwuGameActivity.class, StandIn.next());
	}

	@Test
	public void twoTasksFillTheGridAndAFailedReloadEndsTheRefreshAlsoAfterLeaving() throws Exception {
		StandIn.startedBefore();
		// Copies the usual data file and removes entries at index 2 until only the first two tasks
		// remain.
		JsonObject data = JsonParser.parseReader(new FileReader(System.getProperty("basedir") + "/stubs/server/data.json")).getAsJsonObject();
		while (data.getAsJsonArray("tasks").size() > 2) data.getAsJsonArray("tasks").remove(2);
		File two = File.createTempFile("two-tasks", ".json");
		two.deleteOnExit();
		Files.writeString(two.toPath(), data.toString());
		// The current proxy port is saved so the finally block can point later tests back at the
		// usual server.
		String port = System.getProperty("http.proxyPort");
		try {
			// Port 0 lets the server pick a free port, and the proxy is pointed at it.
			StandIn.proxy(String.valueOf(StandInServer.start(0, two.getPath()).port()));
			ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
			main.get().findViewById(R.id.btn_job).performClick();
			GridView grid = main.get().findViewById(R.id.hot_game_layout);
			PullToRefreshListView list = main.get().findViewById(R.id.renwu_listview);
			StandIn.waitFor(() -> StandIn.loaded(main.get().findViewById(R.id.youxixiangqing_bigpic)));
			assertEquals(2, grid.getAdapter().getCount());
			// With two tasks both go to the grid, so the list has only its two header rows.
			assertEquals(2, list.getAdapter().getCount());

			// Pointing the proxy at port 1 makes the next reload fail, which shows the network
			// toast.
			StandIn.proxy("1");
			list.setRefreshing();
			StandIn.waitFor(() -> ((TextView) row(list, 0)).getText().toString().equals("下拉刷新"));
			assertEquals("网络异常，请稍后再试", ShadowToast.getTextOfLatestToast());
			list.setRefreshing();
			// The dialog is taken while the second failing reload is running, and the activity is
			// then destroyed.
			Dialog progress = ShadowDialog.getLatestDialog();
			main.pause().stop().destroy();
			StandIn.waitFor(() -> !progress.isShowing());
		} finally {
			// Restored even when an assertion fails, so no later test is left on the failing or
			// temporary port.
			StandIn.proxy(port);
		}
	}
}

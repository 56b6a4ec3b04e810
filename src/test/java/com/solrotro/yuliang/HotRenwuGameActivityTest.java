/*
 * One test opens the full task list from the 任务 tab's tv_click_more link and checks its paging:
 * pulling up appends the rest, pulling down brings back only the first page, and a row opens its
 * task detail. Each count adds one for the list's header row.
 */
package com.solrotro.yuliang;

import android.app.Activity;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class HotRenwuGameActivityTest {

	@Test
	public void allTasksPageOnPullUpReloadOnPullDownAndOpenATask() throws Exception {
		Activity main = RenwuFragmentTest.renwuTab();
		main.findViewById(R.id.tv_click_more).performClick();
		HotRenwuGameActivity hot = StandIn.open(HotRenwuGameActivity.class, StandIn.next());
		PullToRefreshListView list = hot.findViewById(R.id.renwu_listview);
		// the first page (ten of the twelve tasks) without the three hot ones, then the rest
		StandIn.waitFor(() -> list.getAdapter().getCount() == 1 + 7);
		assertEquals("枪火前线", StandIn.text(RenwuFragmentTest.row(list, 1), R.id.tv_renwu_name));
		list.setRefreshingFromEnd();
		// Pulling from the end adds the remaining two of the twelve tasks, so the rows go from 7
		// to 9.
		StandIn.waitFor(() -> list.getAdapter().getCount() == 1 + 9);
		assertEquals("灌篮少年", StandIn.text(RenwuFragmentTest.row(list, 8), R.id.tv_renwu_name));
		assertEquals("青云问道", StandIn.text(RenwuFragmentTest.row(list, 9), R.id.tv_renwu_name));
		list.setRefreshing();
		// Pulling down reloads from the first page, back to 1 + 7 rows.
		StandIn.waitFor(() -> list.getAdapter().getCount() == 1 + 7);

		// Position 2 is the second task row, because position 0 is the header.
		list.performItemClick(RenwuFragmentTest.row(list, 2), 2, 0);
		assertEquals("com.qingmu.saiche", StandIn.open(RenWuXiangQingActivity.class, StandIn.next()).getIntent().getStringExtra("packageName"));
	}
}

/*
 * Drives the recommend list on the main screen and checks what a game row shows, what tapping it
 * starts, and how the two reload gestures change the item count. The first test reads child 1,
 * because child 0 of the pull-to-refresh list is its header, whose text is checked again after a
 * pull-down. The second test shows that an "打开" button whose package was removed after the row was
 * drawn starts nothing. It then reads LocalBroadcastManager's private receiver map by reflection,
 * to prove that switching tabs away and back registers no extra receiver.
 */
package com.solrotro.yuliang;

import android.app.Activity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solrotro.bean.TuijianYeBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.lang.reflect.Field;
import java.util.Map;

import static com.solrotro.yuliang.StandIn.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TuijianFragmentTest {

	@Test
	public void recommendListShowsGamesReloadsPagesAndOpensTheTappedGame() throws Exception {
		Activity main = StandIn.main();
		PullToRefreshListView list = (PullToRefreshListView) main.findViewById(R.id.shouye_listview);
		// Both conditions are needed before row 1 is read: the count alone can be reached before
		// any child view is laid out.
		StandIn.waitFor(() -> list.getCount() == 11 && list.getChildCount() > 1);
		View row = list.getChildAt(1);
		assertEquals("青云问道", text(row, R.id.tuijian_item_name));
		assertEquals("8.9分", text(row, R.id.tuijain_item_score));
		assertEquals("大小:99.61 MB", text(row, R.id.tuijain_item_sizi));
		assertEquals("问道青云，逍遥修仙", text(row, R.id.tuijain_item_shortDescription01));
		assertEquals("全新仙侠冒险", text(row, R.id.tuijain_item_shortDescription02));
		// The icon load is awaited so the row is fully bound before it is clicked.
		StandIn.waitFor(() -> StandIn.loaded(row.findViewById(R.id.tuijain_item_icon)));
		// Position 1 matches child 1, since the header holds position 0.
		list.performItemClick(row, 1, 1);
		assertEquals("com.huohua.qingyun", StandIn.next().getStringExtra("packageName"));

		// A pull-down reload must leave the count at 11, so it replaces the first page instead of
		// adding to it.
		list.setRefreshing();
		StandIn.waitFor(() -> "下拉刷新".equals(((TextView) list.getChildAt(0)).getText().toString()));
		assertEquals(11, list.getCount());
		// A pull from the end adds a page: the count goes from 11 to 13, and position 12 is the
		// last newly added game.
		list.setRefreshingFromEnd();
		StandIn.waitFor(() -> list.getCount() == 13);
		assertEquals("乐享棋牌", ((TuijianYeBean) list.getItemAtPosition(12)).getName());
	}

	@Test
	public void openOnAGameUninstalledSinceStartsNothingAndTabSwitchesAddNoReceivers() throws Exception {
		ShadowPackageManager pm = StandIn.installed("com.huohua.qingyun");
		Activity main = StandIn.main();
		PullToRefreshListView list = (PullToRefreshListView) main.findViewById(R.id.shouye_listview);
		StandIn.waitFor(() -> list.getChildCount() > 1 && StandIn.loaded(list.getChildAt(1).findViewById(R.id.tuijain_item_icon)));
		TextView open = (TextView) list.getChildAt(1).findViewById(R.id.tuijian_item_download);
		assertEquals("打开", open.getText().toString());
		// The package goes away after the row already shows "打开", so the row's state is stale when
		// the button is clicked.
		pm.deletePackage("com.huohua.qingyun");
		open.performClick();
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		// mReceivers is the manager's private map of registered receivers, so its size counts
		// them; it is read on the same instance the activity uses.
		Field receivers = LocalBroadcastManager.class.getDeclaredField("mReceivers");
		receivers.setAccessible(true);
		Map<?, ?> registered = (Map<?, ?>) receivers.get(LocalBroadcastManager.getInstance(main));
		int before = registered.size();
		// Going to the user centre and back must leave the size unchanged, so no switch adds a
		// receiver.
		main.findViewById(R.id.btn_user_center).performClick();
		main.findViewById(R.id.btn_recommend).performClick();
		assertEquals(before, registered.size());
	}
}

/*
 * Tests Pop_AlertDialog popups that screens request after loading. The helper popups counts only
 * dialogs whose context is one of the given activities. The helper timed reads a private field to
 * see that a screen has set its popup timer. The tests count showings against each popup's
 * preference, keyed by its icon URL. They check the limit per rule, the position each screen asks
 * for, a tab showing again when it is shown again, and timers that fire after the app is
 * destroyed.
 */
package com.solrotro.yuliang;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.ContextWrapper;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solrotro.view.Pop_AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class PopupTest {

	/** The popups these screens showed (an earlier test's popup timer may still fire). */
	private static List<Dialog> popups(List<Activity> screens) {
		List<Dialog> shown = new ArrayList<>();
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d instanceof Pop_AlertDialog && screens.contains(((ContextWrapper) d.getContext()).getBaseContext())) shown.add(d);
		return shown;
	}

	/** The screen (activity or tab) has had its popup data and set the popup's timer. */
	private static boolean timed(Object screen) {
		// Reads the private field by reflection; it is non-null once the screen has its popup
		// data.
		return ReflectionHelpers.getField(screen, "pop_alertDialog01") != null;
	}

	/** The 推荐 tab asks for its popup (position 1, rule 3) after each load: it shows three times, counted under its icon URL. */
	@Test
	public void popupShowsAsOftenAsItsRuleSaysAndCloses() throws Exception {
		List<Activity> main = Collections.singletonList(StandIn.main());
		PullToRefreshListView list = (PullToRefreshListView) main.get(0).findViewById(R.id.shouye_listview);
		// The first popup comes from the first load, and each later pass refreshes once more; each
		// pass waits for the total to reach n.
		for (int shown = 1; shown <= 3; shown++) {
			final int n = shown;
			if (shown > 1) list.setRefreshing();
			StandIn.waitFor(() -> popups(main).size() == n);
		}
		Dialog popup = popups(main).get(2);
		StandIn.waitFor(() -> StandIn.loaded(popup.findViewById(R.id.my_dialog_view)));
		popup.findViewById(R.id.iv_dialog_finish).performClick();
		assertFalse(popup.isShowing());

		list.setRefreshing();
		// A fourth refresh is given three seconds, and the empty wait lets pending work run, so a
		// fourth showing would be counted.
		Thread.sleep(3000);
		StandIn.waitFor(() -> true);
		assertEquals(3, popups(main).size());
		// The stored count stops at 3, the limit of this popup's rule.
		assertEquals("3", StandIn.pref("http://img.gamebox.example:8080/images/pop1.png"));
	}

	/** Each screen asks for the popup of its own position and shows it, a tab only while it is shown: 推荐 (1) while shown; 分类
	 * (3), left at once for 我的 (4), none, uncounted (not tried: the 任务 tab, 2, and 下载管理, 9, which asks when it opens). */
	@Test
	public void eachScreenShowsThePopupOfItsPositionATabOnlyWhileShown() throws Exception {
		Activity main = StandIn.main();
		List<Activity> screens = new ArrayList<>(Collections.singletonList(main));
		StandIn.waitFor(() -> popups(screens).size() == 1);
		main.findViewById(R.id.btn_category).performClick();
		main.findViewById(R.id.btn_user_center).performClick();
		for (Class<? extends Activity> screen : Arrays.asList(JianyiyuhuikuiActivity.class, YingYongGuanLiActivity.class,
				WodeshoucangActivity.class, ShedingActivity.class))
			screens.add(Robolectric.buildActivity(screen).setup().get());
		// Positions 1, 4, 5, 7, 8 and 10 each have a counter of 1, which makes six popups in
		// total.
		for (String position : "1 4 5 7 8 10".split(" "))
			StandIn.waitFor(() -> "1".equals(StandIn.pref("http://img.gamebox.example:8080/images/pop" + position + ".png")));
		// Index 1 of MainActivity's fragments is the category tab, which was left right after it
		// was shown.
		Fragment feilei = ReflectionHelpers.<Fragment[]>getField(main, "fragments")[1];
		StandIn.waitFor(() -> popups(screens).size() == 6 && timed(feilei));
		// The wait lets the category tab's timer pass while the tab is hidden; its position 3
		// counter then stays empty.
		Thread.sleep(2100);
		StandIn.waitFor(() -> true);
		assertEquals(6, popups(screens).size());
		assertEquals("", StandIn.pref("http://img.gamebox.example:8080/images/pop3.png"));
	}

	/** 我的 (4, rule 2) shows its popup, is left for 推荐 and shown again: it shows its second popup too. */
	@Test
	public void aTabShownAgainShowsItsPopupAgain() throws Exception {
		Activity main = StandIn.main();
		List<Activity> screens = Collections.singletonList(main);
		StandIn.waitFor(() -> popups(screens).size() == 1);
		main.findViewById(R.id.btn_user_center).performClick();
		// Showing 我的 a first time adds its popup as the second one.
		StandIn.waitFor(() -> popups(screens).size() == 2);
		main.findViewById(R.id.btn_recommend).performClick();
		main.findViewById(R.id.btn_user_center).performClick();
		StandIn.waitFor(() -> popups(screens).size() == 3);
		// The position 4 counter is 2 after the tab is shown twice; its rule allows that second
		// showing.
		assertEquals("2", StandIn.pref("http://img.gamebox.example:8080/images/pop4.png"));
	}

	/** The app is left while the tabs' popups wait out their delay: their timers find no screen and end without a crash. */
	@Test
	public void popupDueAfterTheAppIsLeftEndsQuietly() throws Exception {
		List<Throwable> crashes = new ArrayList<>();
		// Collects exceptions from any thread, so a crash on a timer thread is recorded instead of
		// being lost.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
		ActivityController<MainActivity> main = StandIn.started();
		main.get().findViewById(R.id.btn_category).performClick();
		main.get().findViewById(R.id.btn_user_center).performClick();
		Fragment[] tabs = ReflectionHelpers.getField(main.get(), "fragments");
		// Indexes 0, 1 and 3 are the three tabs shown here, 推荐, 分类 and 我的; all three have their
		// timers set before destroy.
		StandIn.waitFor(() -> timed(tabs[0]) && timed(tabs[1]) && timed(tabs[3]));
		main.pause().stop().destroy();
		Thread.sleep(2100);
		// The handler is reset before the assert, so later tests are not affected even if this one
		// fails.
		Thread.setDefaultUncaughtExceptionHandler(null);
		assertEquals(Collections.emptyList(), crashes);
	}
}

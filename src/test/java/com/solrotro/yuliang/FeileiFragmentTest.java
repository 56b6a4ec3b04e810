/*
 * Robolectric tests drive MainActivity's category tab and check what it shows and what each tap
 * starts. The helper category is called first in every test: it taps btn_category and returns once
 * the hot rows are in, so the tab strip and the rows can then be read. The helper tabs reads the
 * tab strip into one string. The first test checks the tabs, the new and hot rows, the search
 * link, two ads and the carousel. The second edits the tabs through the label popup and rebuilds
 * MainActivity to see that the set is kept. The third destroys the activity while a tab is
 * loading.
 */
package com.solrotro.yuliang;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.solrotro.yuliang.StandIn.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FeileiFragmentTest {

	/**
	 * Returns the same activity only after ll_hotinfo_container has at least one child, so callers
	 * can read the first hot row at once.
	 */
	private static Activity category(Activity main) throws Exception {
		main.findViewById(R.id.btn_category).performClick();
		LinearLayout hot = (LinearLayout) main.findViewById(R.id.ll_hotinfo_container);
		StandIn.waitFor(() -> hot.getChildCount() > 0);
		return main;
	}

	/**
	 * Each tab's tv_title is followed by one space, and the last space is trimmed, so six tabs
	 * give six words separated by single spaces.
	 */
	private static String tabs(Activity main) {
		ViewGroup tabs = (ViewGroup) main.findViewById(R.id.ll_hs_container);
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < tabs.getChildCount(); i++) names.append(text(tabs.getChildAt(i), R.id.tv_title)).append(' ');
		return names.toString().trim();
	}

	@Test
	public void categoryTabShowsLabelsGamesAdsAndOpensTheirScreens() throws Exception {
		Activity main = category(StandIn.main());
		assertEquals("角色扮演 休闲益智 动作冒险 策略塔防 体育竞速 棋牌", tabs(main));
		LinearLayout news = (LinearLayout) main.findViewById(R.id.hs_newinfo_container), hot = (LinearLayout) main.findViewById(R.id.ll_hotinfo_container);
		assertEquals("青云问道", text(news.getChildAt(0), R.id.tv_newinfos_title));
		assertEquals("仙剑奇缘", text(hot.getChildAt(0), R.id.tv_newinfos_title));
		StandIn.waitFor(() -> StandIn.loaded(hot.getChildAt(0).findViewById(R.id.iv_newinfos_ico)));

		((ViewGroup) main.findViewById(R.id.ll_hs_container)).getChildAt(1).findViewById(R.id.tv_title).performClick();
		// Tapping the tab at index 1 reloads the hot rows for that category; the test goes on once
		// exactly one row is shown.
		StandIn.waitFor(() -> hot.getChildCount() == 1);
		hot.getChildAt(0).performClick();
		assertEquals("com.qingmu.xiaoxiao", StandIn.next().getStringExtra("packageName"));
		main.findViewById(R.id.tv_hot_ditails).performClick();
		Intent more = StandIn.next();
		assertEquals(HotYouxiActivity.class.getName(), more.getComponent().getClassName());
		// The more link carries the category that is now selected, not the first one: tab 1 gives
		// id 202 and its name, joined here into one string.
		assertEquals("202 休闲益智", more.getStringExtra("categeryId") + " " + more.getStringExtra("categeryname"));
		main.findViewById(R.id.tv_search).performClick();
		assertEquals(SearchGameActivity.class.getName(), StandIn.next().getComponent().getClassName());

		View ad1 = main.findViewById(R.id.iv_advertisement_1);
		StandIn.waitFor(() -> StandIn.loaded(ad1));
		ad1.performClick();
		assertEquals("com.huohua.qianghuo", StandIn.next().getStringExtra("packageName"));
		main.findViewById(R.id.iv_advertisement_2).performClick();
		// StandIn.open builds WebViewActivity from the started intent, so the url extra is read
		// back from the activity's own intent.
		Intent web = StandIn.open(WebViewActivity.class, StandIn.next()).getIntent();
		assertEquals("http://www.gamebox.example/activity/gift.html", web.getStringExtra("url"));
		ViewPager carousel = (ViewPager) ((ViewGroup) main.findViewById(R.id.youxia_banner)).getChildAt(0);
		// The ViewPager is the first child of youxia_banner. It has three pages, and page 0 opens
		// a game by packageName.
		assertEquals(3, carousel.getAdapter().getCount());
		carousel.getChildAt(0).performClick();
		assertEquals("com.xinghe.xianjian", StandIn.next().getStringExtra("packageName"));
	}

	@Test
	public void labelPopupAddsUpToTenKeepsAtLeastFiveAndTheTabsKeepThem() throws Exception {
		Activity main = category(StandIn.main());
		main.findViewById(R.id.tv_xiala).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		GridView add = (GridView) popup.getContentView().findViewById(R.id.gv_add_label), mine = (GridView) popup.getContentView().findViewById(R.id.gv_title_label);
		// Each click adds the first item of gv_add_label. From six tabs, four clicks reach ten and
		// the fifth is refused with the toast.
		for (int i = 0; i < 5; i++) add.getAdapter().getView(0, null, add).performClick();
		assertEquals("标签最多可添加10个", ShadowToast.getTextOfLatestToast());
		assertEquals("角色扮演 休闲益智 动作冒险 策略塔防 体育竞速 棋牌 射击 音乐节奏 模拟经营 卡牌", tabs(main));
		// Each long press removes the first label of gv_title_label. From ten, five presses leave
		// five and the sixth is refused, so only the last five labels remain.
		for (int i = 0; i < 6; i++) mine.getAdapter().getView(0, null, mine).performLongClick();
		assertEquals("至少保留5个", ShadowToast.getTextOfLatestToast());
		assertEquals("棋牌 射击 音乐节奏 模拟经营 卡牌", tabs(main));

		// A fresh MainActivity shows the same five tabs, so the set outlives the activity; the hot
		// list follows the first tab, 棋牌.
		Activity again = category(Robolectric.buildActivity(MainActivity.class).setup().get());
		assertEquals("棋牌 射击 音乐节奏 模拟经营 卡牌", tabs(again));
		assertEquals("乐享棋牌", text(((LinearLayout) again.findViewById(R.id.ll_hotinfo_container)).getChildAt(0), R.id.tv_newinfos_title));
	}

	@Test
	public void leavingTheAppWhileATabsGamesLoadDoesNotCrash() throws Exception {
		ActivityController<MainActivity> main = StandIn.started();
		category(main.get());
		((ViewGroup) main.get().findViewById(R.id.ll_hs_container)).getChildAt(1).findViewById(R.id.tv_title).performClick();
		// The dialog is taken right after the tab tap, while the load it stands for is still
		// running.
		Dialog progress = ShadowDialog.getLatestDialog();
		main.pause().stop().destroy();
		// Passes only if that dialog is closed after destroy, with no crash ending the run.
		StandIn.waitFor(() -> !progress.isShowing());
	}
}

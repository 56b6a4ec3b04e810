/*
 * Covers the game detail screen. It checks the fields and texts, the icon and large picture, both
 * related-game grids, the screenshot strip opening ImageViewActivity at the tapped position, the
 * collapsed and expanded long description, and the share popup. loaded waits until the name is set
 * and both grids have rows, which is when the tests treat a page as complete. Other tests check
 * what is hidden when data is absent: the tips block for a game without tips, and both related
 * blocks and the name for an unknown package. One test checks that a game with fewer than five
 * evaluations still gets a score. The last test checks that after ACTION_PACKAGE_ADDED the button
 * reads "打开", yet with no launcher activity a click starts nothing.
 */
package com.solrotro.yuliang;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static com.solrotro.yuliang.StandIn.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class YouxixiangqingActivityTest {

	private static YouxixiangqingActivity loaded(YouxixiangqingActivity d) throws Exception {
		StandIn.waitFor(() -> text(d, R.id.name).length() > 0
				&& ((GridView) d.findViewById(R.id.gridview_xiangguanyouxi)).getChildCount() > 0
				&& ((GridView) d.findViewById(R.id.gridview_tongchangshang)).getChildCount() > 0);
		return d;
	}

	/**
	 * Joins "name:button" pairs with a space and trims the trailing one, so two rows give "灌篮少年:下载
	 * 枪火前线:下载".
	 */
	private static String names(GridView grid, int button) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < grid.getChildCount(); i++)
			s.append(text(grid.getChildAt(i), R.id.name)).append(':').append(text(grid.getChildAt(i), button)).append(' ');
		return s.toString().trim();
	}

	@Test
	public void detailShowsTheGameItsPicturesScoresRelatedGamesAndShares() throws Exception {
		Activity main = StandIn.main();
		ListView list = (ListView) main.findViewById(R.id.shouye_listview);
		StandIn.waitFor(() -> list.getChildCount() > 1);
		list.performItemClick(list.getChildAt(1), 1, 1);
		YouxixiangqingActivity d = loaded(StandIn.open(YouxixiangqingActivity.class, StandIn.next()));
		// The decor view is used so every field below is read through the same View-based text
		// overload.
		View v = d.getWindow().getDecorView();
		// The nine fields are joined with single spaces so one assertion reports them all
		// together.
		assertEquals("青云问道 Cloud Dao 动作冒险 仙侠 角色扮演 1.0.2 99.61 MB 中文 8.9", text(v, R.id.name) + " " + text(v, R.id.enname) + " "
				+ text(v, R.id.pro1) + " " + text(v, R.id.pro2) + " " + text(v, R.id.pro3) + " " + text(v, R.id.versionName) + " "
				+ text(v, R.id.size) + " " + text(v, R.id.language) + " " + text(v, R.id.pingfen));
		assertEquals("成长路线多样，社交玩法丰富。", text(v, R.id.jianshangneirong));
		assertEquals("炼器材料在每日副本中掉落最多。", text(v, R.id.dengpaoneirong));
		assertEquals("下载", text(v, R.id.download_btn));
		StandIn.waitFor(() -> StandIn.loaded(v.findViewById(R.id.icon)) && StandIn.loaded(v.findViewById(R.id.youxixiangqing_bigpic)));
		assertEquals("仙剑奇缘:下载 江湖侠影:下载 三国战纪:下载", names((GridView) v.findViewById(R.id.gridview_xiangguanyouxi), R.id.xiangguanyouxi_xiazai_btn));
		assertEquals("灌篮少年:下载 枪火前线:下载", names((GridView) v.findViewById(R.id.gridview_tongchangshang), R.id.tongchangshang_xiazai_btn));

		AdapterView<ListAdapter> shots = (AdapterView<ListAdapter>) v.findViewById(R.id.recyclerview_banner);
		assertEquals(3, shots.getAdapter().getCount());
		// No row view is passed; position 1 is the second of the three screenshots, so the viewer
		// must get all three URLs and open at item 1.
		shots.performItemClick(null, 1, 1);
		ImageViewActivity big = StandIn.open(ImageViewActivity.class, StandIn.next());
		assertEquals(3, big.getIntent().getStringArrayListExtra("urlList").size());
		assertEquals(1, ((ViewPager) big.findViewById(R.id.vp_image)).getCurrentItem());

		TextView description = (TextView) v.findViewById(R.id.longdescription);
		// The description starts at 2 lines, and each click on the arrow switches it between 2 and
		// 30.
		assertEquals(2, description.getMaxLines());
		v.findViewById(R.id.rl_surroundarrow).performClick();
		assertEquals(30, description.getMaxLines());
		v.findViewById(R.id.rl_surroundarrow).performClick();
		assertEquals(2, description.getMaxLines());

		v.findViewById(R.id.fenxiang).performClick();
		PopupWindow share = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(share.isShowing());
		// Choosing the WEIXIN target must close the popup and then report the failure in a toast,
		// so the wait checks both.
		share.getContentView().findViewById(R.id.tv_weixin).performClick();
		StandIn.waitFor(() -> !share.isShowing() && ShadowToast.getTextOfLatestToast() != null);
		assertEquals("WEIXIN 分享失败啦", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void detailHidesWhatTheServerHasNoDataFor() throws Exception {
		StandIn.start();
		YouxixiangqingActivity noTips = loaded(Robolectric.buildActivity(YouxixiangqingActivity.class,
				new Intent().putExtra("packageName", "com.xinghe.xingji")).setup().get());
		// This game has no tips, so the whole tips block is GONE rather than left empty.
		assertEquals(View.GONE, noTips.findViewById(R.id.dengpaomokuai).getVisibility());
		YouxixiangqingActivity unknown = Robolectric.buildActivity(YouxixiangqingActivity.class,
				new Intent().putExtra("packageName", "com.no.such.game")).setup().get();
		// For a package the server does not know, both related blocks end up GONE and the name
		// stays empty.
		StandIn.waitFor(() -> unknown.findViewById(R.id.ll_tongchangshangmokuai).getVisibility() == View.GONE
				&& unknown.findViewById(R.id.ll_xiangguanuyouximokuai).getVisibility() == View.GONE);
		assertEquals("", text(unknown, R.id.name));
	}

	/** 神兵塔防 is rated on three points only (the stand-in serves the evaluations a game has). */
	@Test
	public void detailScoresAGameWithFewerThanFiveEvaluations() throws Exception {
		StandIn.start();
		YouxixiangqingActivity d = loaded(Robolectric.buildActivity(YouxixiangqingActivity.class,
				new Intent().putExtra("packageName", "com.yuanshan.tafang")).setup().get());
		// The score is still shown when fewer than five evaluations exist.
		assertEquals("8.3", text(d, R.id.pingfen));
	}

	/** An install reaches a page whose detail never came, and a game installed without a launcher screen opens nothing. */
	@Test
	public void installedGameWithoutALauncherScreenOpensNothing() throws Exception {
		StandIn.start();
		// This page is never read again; it is opened so that the later broadcast also reaches a
		// page whose detail never arrived, and that must not stop the loaded page from updating.
		Robolectric.buildActivity(YouxixiangqingActivity.class, new Intent().putExtra("packageName", "com.no.such.game")).setup();
		YouxixiangqingActivity d = loaded(Robolectric.buildActivity(YouxixiangqingActivity.class,
				new Intent().putExtra("packageName", "com.xinghe.xingji")).setup().get());
		StandIn.installed("com.xinghe.xingji");
		// The install is announced by a package broadcast, and the detail page switches its button
		// to "打开" on receiving it.
		d.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.xinghe.xingji")));
		StandIn.waitFor(() -> "打开".equals(text(d, R.id.download_btn)));
		d.findViewById(R.id.download_btn).performClick();
		// The package has no launcher activity, so the click must start nothing rather than fail.
		assertNull(shadowOf(d).getNextStartedActivity());
	}
}

/*
 * Tests HotYouxiActivity, the grid of one category's games. The first reaches it through the
 * category tab's more link and checks the title, the fourth cell's texts and picture, and the game
 * that a cell tap opens. The second builds the screen directly with category 201 while a game is
 * marked installed, so its button reads 打开. It then removes the package and checks that the tap
 * starts nothing.
 */
package com.solrotro.yuliang;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

import static com.solrotro.yuliang.StandIn.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HotYouxiActivityTest {

	@Test
	public void hotGamesOfTheCategoryShowAndOpenTheirDetail() throws Exception {
		Activity main = StandIn.main();
		main.findViewById(R.id.btn_category).performClick();
		LinearLayout hot = (LinearLayout) main.findViewById(R.id.ll_hotinfo_container);
		StandIn.waitFor(() -> hot.getChildCount() > 0);
		main.findViewById(R.id.tv_hot_ditails).performClick();
		HotYouxiActivity screen = StandIn.open(HotYouxiActivity.class, StandIn.next());
		assertEquals("角色扮演", text(screen, R.id.tv_title));
		GridView grid = (GridView) screen.findViewById(R.id.quanbuyouxi);
		// The grid has four cells; the fourth, index 3, is the one that is checked and tapped.
		StandIn.waitFor(() -> grid.getChildCount() == 4);
		View last = grid.getChildAt(3);
		assertEquals("青云问道", text(last, R.id.name));
		assertEquals("仙侠", text(last, R.id.endname));
		assertEquals("下载", text(last, R.id.xiazai));
		StandIn.waitFor(() -> StandIn.loaded(last.findViewById(R.id.banner)));
		// Position and id are both 3, so the cell's listener gets the index of the last game.
		grid.performItemClick(last, 3, 3);
		assertEquals("com.huohua.qingyun", StandIn.next().getStringExtra("packageName"));
	}

	@Test
	public void openOnAGameUninstalledMeanwhileStaysOnTheScreen() throws Exception {
		// The package is marked installed before the screen is built, so the cell's button reads
		// 打开 and not 下载.
		ShadowPackageManager pm = StandIn.installed("com.huohua.qingyun");
		StandIn.main();
		HotYouxiActivity screen = Robolectric.buildActivity(HotYouxiActivity.class,
				new Intent().putExtra("categeryId", "201").putExtra("categeryname", "角色扮演")).setup().get();
		GridView grid = (GridView) screen.findViewById(R.id.quanbuyouxi);
		StandIn.waitFor(() -> grid.getChildCount() == 4);
		// the pictures in first: one still loading when a test ends stays stuck for the next
		for (int i = 0; i < 4; i++) {
			View banner = grid.getChildAt(i).findViewById(R.id.banner);
			StandIn.waitFor(() -> StandIn.loaded(banner));
		}
		assertEquals("打开", text(grid.getChildAt(3), R.id.xiazai));
		// The package is removed after the label has been drawn, so the screen still shows 打开 when
		// the button is tapped.
		pm.deletePackage("com.huohua.qingyun");
		grid.getChildAt(3).findViewById(R.id.xiazai).performClick();
		// No next started activity means the tap on a package that is gone opened nothing and left
		// the screen as it was.
		assertNull(shadowOf(screen).getNextStartedActivity());
	}
}

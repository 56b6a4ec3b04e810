/*
 * Smoke-tests screens that need little setup: titled forms that close from their back button, the
 * user agreement text, the recommendation form's spinners and the tools screen reached from the 我的
 * tab. The second test feeds the same-developer list a JSON query in its jsons extra. It then
 * follows one game cell to a DownloadService start and to the game detail screen.
 */
package com.solrotro.yuliang;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.solrotro.downloadlibrary.AppInfo;
import com.solrotro.service.DownloadService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SmallScreensTest {

	/**
	 * Builds the screen through create, start and resume with an Intent that carries no extras.
	 */
	private static Activity open(Class<? extends Activity> screen) {
		return Robolectric.buildActivity(screen).setup().get();
	}

	@Test
	public void titleAndFormScreensShowAndClose() throws Exception {
		Class<?>[] screens = {ChoseMoneyTypeActivity.class, FindMoneyPassActivity.class};
		String[] titles = {"选择提现方式", "找回提现密码"};
		for (int i = 0; i < 2; i++) {
			// screens is typed Class<?>[], so asSubclass restores the Activity bound that open
			// requires.
			Activity a = open(screens[i].asSubclass(Activity.class));
			assertEquals(titles[i], ((TextView) a.findViewById(R.id.tv_title)).getText().toString());
			a.findViewById(R.id.left_back).performClick();
			assertTrue(a.isFinishing());
		}
		assertTrue(((TextView) open(UserAgreementActivity.class).findViewById(R.id.tv_user_rule)).getText().length() > 0);

		Activity tuijian = open(YouxituijianActivity.class);
		for (int id : new int[]{R.id.tuijian_spinner1, R.id.tuijian_spinner2, R.id.tuijian_spinner3, R.id.tuijian_spinner4, R.id.tuijian_spinner5}) {
			Spinner spinner = (Spinner) tuijian.findViewById(id);
			// All five spinners hold nine entries, and in each the last one, at index 8, is 难度.
			assertEquals(9, spinner.getCount());
			spinner.setSelection(8);
			assertEquals("难度", spinner.getSelectedItem());
		}
		tuijian.findViewById(R.id.youxituijian_back).performClick();
		assertTrue(tuijian.isFinishing());

		Intent tools = ShedingActivityTest.fromMe(R.id.fuzhugongju);
		assertEquals(FuzhugongjuActivity.class.getName(), tools.getComponent().getClassName());
		// The tools screen is only built, which shows that it sets up without throwing from the
		// Intent the row sends.
		Robolectric.buildActivity(FuzhugongjuActivity.class, tools).setup();
	}

	@Test
	public void sameDeveloperGamesCountOpenDetailAndDownload() throws Exception {
		StandIn.start();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), XiangtongkaifazheyouxiActivity.class)
				.putExtra("jsons", "{\"packageName\":\"com.qingmu.saiche\",\"start\":\"0\",\"size\":\"10\"}");
		Activity a = Robolectric.buildActivity(XiangtongkaifazheyouxiActivity.class, intent).setup().get();
		TextView count = (TextView) a.findViewById(R.id.xiangtongsize);
		StandIn.waitFor(() -> count.getText().length() > 0);
		assertEquals("3款游戏", count.getText().toString());
		assertEquals("Match Paradise", ((TextView) a.findViewById(R.id.xiangtongenname)).getText().toString());
		ListAdapter games = ((GridView) a.findViewById(R.id.xiangtongkaifazheyouxigrid)).getAdapter();
		// getView with no parent builds the third cell on its own, so it can be checked whether or
		// not the grid has laid it out.
		View cell = games.getView(2, null, null);
		assertEquals("乐享棋牌", ((TextView) cell.findViewById(R.id.name)).getText().toString());

		TextView button = (TextView) cell.findViewById(R.id.xiangguanyouxi_xiazai_btn);
		assertEquals("下载", button.getText().toString());
		button.performClick();
		// The 下载 button starts DownloadService with the game's AppInfo rather than starting an
		// activity.
		Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(DownloadService.class.getName(), download.getComponent().getClassName());
		assertEquals("com.qingmu.qipai", ((AppInfo) download.getSerializableExtra(DownloadService.EXTRA_APP_INFO)).getPackageName());

		cell.findViewById(R.id.icon).performClick();
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(YouxixiangqingActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("com.qingmu.qipai", detail.getStringExtra("packageName"));
		// Opening the detail screen also finishes this one.
		assertTrue(a.isFinishing());
	}
}

/*
 * Checks that the "我的游戏" screen lists only installed apps that are not system apps. Each row must
 * show its label, icon, version and apk size, open the app through its launcher activity, and
 * start an uninstall after which the list reloads. install registers a package with Robolectric's
 * package manager. It writes a 4096-byte file as the package's source apk, so the size shown can
 * be compared with Formatter.formatFileSize of 4096. It also adds a MAIN/LAUNCHER filter on a
 * ".Main" activity, so the open button has something to start. The system-flagged package is
 * installed only to show it is left out, which keeps the count at 1.
 */
package com.solrotro.yuliang;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.text.format.Formatter;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class YingYongGuanLiActivityTest {

	private static ShadowPackageManager pm() {
		return shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
	}

	/**
	 * flags becomes ApplicationInfo.flags; passing FLAG_SYSTEM marks a package the list must skip.
	 */
	private static void install(String pkg, String label, int flags) throws Exception {
		File apk = new File(RuntimeEnvironment.getApplication().getFilesDir(), pkg + ".apk");
		try (FileOutputStream out = new FileOutputStream(apk)) {
			out.write(new byte[4096]);
		}
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.versionName = "2.1";
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		info.applicationInfo.nonLocalizedLabel = label;
		info.applicationInfo.flags = flags;
		info.applicationInfo.sourceDir = apk.getPath();
		pm().installPackage(info);
		ComponentName launcher = new ComponentName(pkg, pkg + ".Main");
		pm().addActivityIfNotPresent(launcher);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		pm().addIntentFilterForActivity(launcher, filter);
	}

	/**
	 * findViewsWithText matches any view whose text contains the given text, ignoring case, so
	 * "2.1" is found even inside a longer label.
	 */
	private static boolean shows(View row, String text) {
		ArrayList<View> found = new ArrayList<>();
		row.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		return !found.isEmpty();
	}

	@Test
	public void myGamesListsUserAppsOpensAndUninstallsThenReloads() throws Exception {
		install("com.example.tank", "坦克大战", 0);
		install("com.android.settings", "设置", ApplicationInfo.FLAG_SYSTEM);
		Intent intent = ShedingActivityTest.fromMe(R.id.wodeyouxi);
		assertEquals(YingYongGuanLiActivity.class.getName(), intent.getComponent().getClassName());
		Activity a = Robolectric.buildActivity(YingYongGuanLiActivity.class, intent).setup().get();
		ListView list = (ListView) a.findViewById(R.id.list_wodeyouxi);
		// The list only turns visible once loading has ended, so its count is read after that.
		StandIn.waitFor(() -> list.getVisibility() == View.VISIBLE);
		assertEquals(1, list.getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("坦克大战", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
		assertNotNull(((ImageView) row.findViewById(R.id.iv_icon)).getDrawable());
		assertTrue(shows(row, "2.1") && shows(row, Formatter.formatFileSize(a, 4096)));

		row.findViewById(R.id.btn_open).performClick();
		assertEquals("com.example.tank.Main", shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		// Uninstall starts ACTION_DELETE for a result. The test removes the package itself and
		// then hands RESULT_OK back, which makes the screen reload and find no user app.
		row.findViewById(R.id.btn_xiezai).performClick();
		Intent delete = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_DELETE, delete.getAction());
		assertEquals("package:com.example.tank", delete.getDataString());
		pm().deletePackage("com.example.tank");
		shadowOf(a).receiveResult(delete, Activity.RESULT_OK, null);
		StandIn.waitFor(() -> list.getCount() == 0);
	}
}

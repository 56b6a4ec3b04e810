/*
 * Checks the settings screen reached from the 我的 tab: the version labels, the Wi-Fi-only and
 * delete-after-install switches kept in the config preferences, cache clearing, the home-screen
 * shortcut broadcast and copying the group number. fromMe is shared with other tests. It starts
 * the app through StandIn.main, taps a row and returns the Intent of the screen that row launched,
 * which callers then build themselves with Robolectric.
 */
package com.solrotro.yuliang;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShedingActivityTest {

	/** A started app's 我的 tab: taps the row and gives the activity it starts. */
	static Intent fromMe(int row) {
		Activity main = StandIn.main();
		main.findViewById(R.id.btn_user_center).performClick();
		main.findViewById(row).performClick();
		// Advancing the main looper's clock by 300 ms lets a launch posted with a delay by the tap
		// run before the started activity is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		return shadowOf(main).getNextStartedActivity();
	}

	@Test
	public void settingsTogglesCacheVersionShortcutAndGroupNumber() throws Exception {
		Intent intent = fromMe(R.id.shezhi);
		assertEquals(ShedingActivity.class.getName(), intent.getComponent().getClassName());
		Activity a = Robolectric.buildActivity(ShedingActivity.class, intent).setup().get();

		assertEquals("当前版本:1.0.3", ((TextView) a.findViewById(R.id.tv_dangqianbanben)).getText().toString());
		TextView latest = (TextView) a.findViewById(R.id.tv_zuixindebanben);
		// The latest-version label is filled from an HTTP answer, so it stays empty until that
		// answer arrives.
		StandIn.waitFor(() -> latest.getText().length() > 0);
		assertEquals("发现新版本", latest.getText().toString());

		// Wi-Fi only: turning it off asks first; 关闭 turns it off, the next tap turns it on at once.
		a.findViewById(R.id.wifikaiguan).performClick();
		// Tapping the switch only shows the confirm dialog, and the stored value stays "true"
		// until its normal_ok button is tapped.
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals("true", StandIn.pref("wifi"));
		ask.findViewById(R.id.normal_ok).performClick();
		assertEquals("false", StandIn.pref("wifi"));
		// Turning the switch back on shows no dialog, so the preference is already "true" right
		// after the click.
		a.findViewById(R.id.wifikaiguan).performClick();
		assertEquals("true", StandIn.pref("wifi"));
		a.findViewById(R.id.delete_installedapp).performClick();
		assertEquals("true", StandIn.pref("deletepackage"));

		// With external storage mounted there is an external cache to clean as well as the
		// internal one. After clearing, the internal cache must be empty, including the nested
		// folder d, and the external file must be gone.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File inner = new File(a.getCacheDir(), "d/x.tmp"), outer = new File(a.getExternalCacheDir(), "y.tmp");
		inner.getParentFile().mkdirs();
		assertTrue(inner.createNewFile() && outer.createNewFile());
		a.findViewById(R.id.huancun).performClick();
		// The clearing runs behind a progress dialog, and that dialog closing marks the end of the
		// work.
		Dialog progress = ShadowDialog.getLatestDialog();
		StandIn.waitFor(() -> !progress.isShowing());
		assertEquals(0, a.getCacheDir().list().length);
		assertFalse(outer.exists());

		a.findViewById(R.id.chuangjiankuaijiefangshi).performClick();
		// The shortcut request goes out as a broadcast, so the last broadcast Intent sent by the
		// application is the one checked.
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		Intent shortcut = sent.get(sent.size() - 1);
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", shortcut.getAction());
		assertEquals(WelcomeActivity.class.getName(), ((Intent) shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT)).getComponent().getClassName());

		ArrayList<View> group = new ArrayList<>();
		// The group row is found by its visible label, and the clickable element is that label's
		// parent.
		a.getWindow().getDecorView().findViewsWithText(group, "余粮玩家群", View.FIND_VIEWS_WITH_TEXT);
		((View) group.get(0).getParent()).performClick();
		ClipboardManager clip = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("123456789", clip.getText().toString());
		assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void wifiOffCancelledStaysOnAndSameVersionIsLatest() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// Changing only the installed package's versionCode switches the label from 发现新版本 to
		// 当前已是最新版本, so the check compares the server's answer with that versionCode.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 7;
		Activity a = Robolectric.buildActivity(ShedingActivity.class, fromMe(R.id.shezhi)).setup().get();
		TextView latest = (TextView) a.findViewById(R.id.tv_zuixindebanben);
		StandIn.waitFor(() -> latest.getText().length() > 0);
		assertEquals("当前已是最新版本", latest.getText().toString());

		View wifi = a.findViewById(R.id.wifikaiguan);
		// The switch shows its state through its background drawable, which is compared here by
		// resource id.
		assertEquals(R.drawable.new_togglebtn_select, shadowOf(wifi.getBackground()).getCreatedFromResId());
		wifi.performClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		// Cancelling closes the dialog and leaves both the preference and the drawable as they
		// were.
		ask.findViewById(R.id.normal_cancle).performClick();
		assertFalse(ask.isShowing());
		assertEquals("true", StandIn.pref("wifi"));
		assertEquals(R.drawable.new_togglebtn_select, shadowOf(wifi.getBackground()).getCreatedFromResId());
	}
}

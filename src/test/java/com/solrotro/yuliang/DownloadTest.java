/*
 * Robolectric tests of downloading a game from the 推荐 tab and from screens linked to it. Each test
 * opens MainActivity on Wi-Fi, takes the first game in the tab's list, and records every download
 * broadcast together with the button text at that moment in seen. Taps start DownloadService,
 * which runServices replays by hand, and StandIn.waitFor polls until the expected text or list
 * state appears. StandIn.server settings shape each download, and the asserts compare the file
 * under DownloadManager.SAVE_PATH with the bytes served.
 */
package com.solrotro.yuliang;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ComponentName;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.solrotro.bean.TuijianYeBean;
import com.solrotro.downloadlibrary.AppInfo;
import com.solrotro.downloadlibrary.DownloadManager;
import com.solrotro.service.DownloadService;
import com.solrotro.utils.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Downloads from a game's button on the 推荐 tab: the button follows the download's local broadcast. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

	/**
	 * list is the 推荐 ListView, rows is the 下载管理 list once one is open, game is the tab's first
	 * game, and apk is the file its download is expected to write.
	 */
	private Application app;
	private ListView list, rows;
	private TuijianYeBean game;
	private File apk;
	/** Each broadcast status with the 推荐 button's text once the tab has handled it. */
	private final List<String> seen = new ArrayList<>();
	/**
	 * Each entry joins status, button text and getDownloadPerSize with ':', e.g. "1:0%:" when the
	 * size part is empty.
	 */
	private final BroadcastReceiver recorder = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			AppInfo info = (AppInfo) intent.getSerializableExtra("extra_app_info");
			seen.add(info.getStatus() + ":" + button().getText() + ":" + info.getDownloadPerSize());
		}
	};

	@Before
	public void startApp() throws Exception {
		StandIn.startedBefore();
		app = RuntimeEnvironment.getApplication();
		// Wi-Fi is set before the tab loads, because on a mobile network the button starts no
		// download, as wifiOnly shows.
		network(ConnectivityManager.TYPE_WIFI);
		openMain();
		apk = new File(DownloadManager.SAVE_PATH, game.getName() + ".apk");
		// Android's package parser reads the game's package name from its file (the stand-in's bytes are no real APK).
		PackageInfo parsed = new PackageInfo();
		parsed.packageName = game.getPackageName();
		// Registered at the exact path the download writes, so asking the package manager about
		// that file returns the game's package name.
		shadowOf(app.getPackageManager()).setPackageArchiveInfo(apk.getAbsolutePath(), parsed);
	}

	@After
	public void stop() {
		// Unregistering keeps this test's recorder out of the next test's broadcasts.
		LocalBroadcastManager.getInstance(app).unregisterReceiver(recorder);
	}

	private void network(int type) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
	}

	/** MainActivity with its 推荐 tab loaded; the first game's row is the list's second (after the header row). */
	private void openMain() throws Exception {
		list = (ListView) Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.shouye_listview);
		// More than one child means the header row and at least one game row are laid out.
		StandIn.waitFor(() -> list.getChildCount() > 1);
		game = (TuijianYeBean) list.getItemAtPosition(1);
		// Unregistering before registering means a second openMain in the same test does not
		// deliver each broadcast twice.
		LocalBroadcastManager.getInstance(app).unregisterReceiver(recorder);
		LocalBroadcastManager.getInstance(app).registerReceiver(recorder, new IntentFilter("com.zykj.service:action_download_broad_cast"));
	}

	private Button button() {
		// Converts adapter position 1 into a child index, which is child 1 when the list is at the
		// top. The lookup is repeated on each call because openMain replaces list.
		return (Button) list.getChildAt(1 - list.getFirstVisiblePosition()).findViewById(R.id.tuijian_item_download);
	}

	/** Android runs the services the app started. */
	private void runServices() {
		Intent intent;
		// Drains every service start recorded so far. Each one runs in a new DownloadService that
		// is created and given one onStartCommand with flags and startId 0, so a tap that starts
		// several services runs them all.
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 0);
		}
	}

	private void tap(String thenShows) throws Exception {
		button().performClick();
		runServices();
		// Waits on the button's own text rather than on broadcasts, e.g. 继续 after a pause or 安装
		// after completion.
		StandIn.waitFor(() -> thenShows.equals(button().getText().toString()));
	}

	/** Taps the button and waits for the broadcast of that status. */
	private void tapUntil(int status) throws Exception {
		int before = seen.size();
		button().performClick();
		runServices();
		// Only broadcasts recorded after this tap count, and matching the status followed by ':'
		// keeps status 1 from matching an entry that starts with 10.
		StandIn.waitFor(() -> seen.subList(before, seen.size()).stream().anyMatch(s -> s.startsWith(status + ":")));
	}

	private byte[] served() throws Exception {
		// Fetches the game's download URL again to get the full body that the saved file must
		// equal.
		try (InputStream in = new URL(game.getApplication().getDownloadUrl()).openStream()) {
			return in.readAllBytes();
		}
	}

	@Test
	public void buttonDownloadsTheGameThenOffersInstall() throws Exception {
		// Expects "1:0%:" first, then status 3 with a percentage and two sizes formatted like
		// 1.23M/4.56M, and status 6 with 安装 last. Reopening MainActivity still shows 安装, so the
		// finished state outlives the activity.
		tap("安装");
		assertArrayEquals(served(), Files.readAllBytes(apk.toPath()));
		assertEquals("1:0%:", seen.get(0));
		assertTrue(seen.toString(), seen.get(1).matches("3:\\d+%:\\d\\.\\d\\dM/\\d\\.\\d\\dM"));
		assertTrue(seen.toString(), seen.get(seen.size() - 1).matches("6:安装:.*"));
		openMain();
		assertEquals("安装", button().getText());
	}

	@Test
	public void tapPausesAndAfterRestartTheNextTapResumesFromTheBytesOnDisk() throws Exception {
		// With hold set for this package, the download is still running at the second tap; kept,
		// the bytes on disk after pausing, lies strictly between 0 and the full size.
		StandIn.server.hold(game.getPackageName(), 40000, 2000);
		tapUntil(3);
		tap("继续");
		long kept = apk.length();
		assertTrue(kept > 0 && kept < served().length);
		openMain();
		assertEquals("继续", button().getText());
		int before = seen.size();
		// Resuming must broadcast status 1 with a nonzero percentage first and request a Range
		// starting at kept, e.g. kept 12345 gives "bytes=12345-". The joined file must then equal
		// the served body.
		tap("安装");
		assertTrue(seen.toString(), seen.get(before).matches("1:[1-9]\\d*%:.*"));
		assertEquals("bytes=" + kept + "-", StandIn.server.lastRange(game.getPackageName()));
		assertArrayEquals(served(), Files.readAllBytes(apk.toPath()));
	}

	/** 下载管理 as a long press on a download button opens it, with this many rows; gives the first. */
	private View openDownloadManager(View pressed, int count) throws Exception {
		// The long press must be handled, so it returns true, and must start 下载管理. Its intent
		// builds XiazaiguanliActivity, and the wait ends when exactly count rows exist.
		assertTrue(pressed.performLongClick());
		Intent intent = shadowOf(app).getNextStartedActivity();
		rows = (ListView) Robolectric.buildActivity(XiazaiguanliActivity.class, intent).setup().get().findViewById(R.id.zhengzaixiazai_list);
		StandIn.waitFor(() -> rows.getChildCount() == count);
		return rows.getChildAt(0);
	}

	private void remove(View row) {
		// Deleting asks for confirmation in a dialog; normal_ok confirms, and the service start
		// caused by the removal is then run.
		row.findViewById(R.id.xiazai_delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.normal_ok).performClick();
		runServices();
	}

	@Test
	public void downloadManagerFollowsResumesAndRemovesADownload() throws Exception {
		StandIn.server.hold(game.getPackageName(), 40000, 2000);
		tapUntil(3);
		tap("继续");
		// The paused row shows the game's name, 已暂停, and the progress as Utils.getDownloadPerSize
		// formats the bytes on disk against the full size.
		View row = openDownloadManager(button(), 1);
		assertEquals(game.getName(), StandIn.text(row, R.id.xiazai_name));
		assertEquals("已暂停", StandIn.text(row, R.id.xiazaisudu));
		assertEquals(Utils.getDownloadPerSize(apk.length(), served().length), StandIn.text(row, R.id.xiazaijingdu));
		// The row's xiazai_anzhuang button resumes the download, and both the row and the 推荐
		// button reach 安装, so 下载管理 and the tab follow the same download.
		row.findViewById(R.id.xiazai_anzhuang).performClick();
		runServices();
		StandIn.waitFor(() -> "安装".equals(StandIn.text(row, R.id.xiazai_anzhuang)));
		assertEquals("下载完成", StandIn.text(row, R.id.xiazaisudu));
		assertEquals("安装", button().getText());
		// Removal must set the button back to 下载, empty the list, delete the file and leave
		// DownloadManager with no entries.
		remove(row);
		StandIn.waitFor(() -> "下载".equals(button().getText().toString()));
		assertEquals(0, rows.getAdapter().getCount());
		assertFalse(apk.exists());
		assertTrue(DownloadManager.getInstance().getAllInfo().isEmpty());
	}

	@Test
	public void downloadManagerOpenedEmptyListsADownloadStartedAfterAndItsRowOpensTheGame() throws Exception {
		// 下载管理 is opened before any download exists, so the row can only appear through updates
		// that arrive while it is open.
		rows = (ListView) Robolectric.buildActivity(XiazaiguanliActivity.class).setup().get().findViewById(R.id.zhengzaixiazai_list);
		StandIn.waitFor(() -> rows.getAdapter() != null);
		tap("安装");
		StandIn.waitFor(() -> rows.getChildCount() == 1);
		assertEquals(game.getName(), StandIn.text(rows.getChildAt(0), R.id.xiazai_name));
		// Clicking the row starts an activity whose packageName extra is the game's package.
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		assertEquals(game.getPackageName(), StandIn.next().getStringExtra("packageName"));
	}

	/** On a game's detail page its own button and a related game's go back to 下载 when 下载管理 removes them, and download again. */
	@Test
	public void detailPageButtonsGoBackToDownloadWhenTheirDownloadsAreRemoved() throws Exception {
		// Opens the first game's detail page; the wait covers both the related grid loading and
		// the page's own button reading 下载.
		list.performItemClick(list.getChildAt(1), 1, 1);
		YouxixiangqingActivity detail = StandIn.open(YouxixiangqingActivity.class, StandIn.next());
		GridView related = (GridView) detail.findViewById(R.id.gridview_xiangguanyouxi);
		TextView own = (TextView) detail.findViewById(R.id.download_btn);
		StandIn.waitFor(() -> related.getChildCount() > 0 && "下载".equals(own.getText().toString()));
		TextView other = (TextView) related.getChildAt(0).findViewById(R.id.xiangguanyouxi_xiazai_btn);
		// Both buttons download to completion one after the other, so 下载管理 then lists two rows.
		for (TextView pressed : new TextView[] {own, other}) {
			pressed.performClick();
			runServices();
			StandIn.waitFor(() -> "安装".equals(pressed.getText().toString()));
		}
		// Two removals, with a wait in between for the list to shrink to one row, must bring both
		// detail buttons back to 下载, after which the page's own button downloads again.
		remove(openDownloadManager(own, 2));
		StandIn.waitFor(() -> rows.getChildCount() == 1);
		remove(rows.getChildAt(0));
		StandIn.waitFor(() -> "下载".equals(own.getText().toString()) && "下载".equals(other.getText().toString()));
		own.performClick();
		runServices();
		StandIn.waitFor(() -> "安装".equals(own.getText().toString()));
	}

	@Test
	public void removingARunningDownloadCancelsItAndTheNextOneStartsAfresh() throws Exception {
		StandIn.server.hold(game.getPackageName(), 40000, 3000);
		tapUntil(3);
		// The download is removed while still running. The recorder must then see status 0 with 下载
		// and an empty size part, and the file must be gone.
		remove(openDownloadManager(button(), 1));
		StandIn.waitFor(() -> seen.stream().anyMatch(s -> s.startsWith("0:")));
		assertTrue(seen.toString(), seen.contains("0:下载:"));
		assertFalse(apk.exists());
		tap("安装");
		// An empty lastRange, unlike the bytes=…- of a resume, shows that the new download starts
		// from the first byte.
		assertEquals("", StandIn.server.lastRange(game.getPackageName()));
	}

	@Test
	public void installHandsTheFileToTheInstallerThenTheAddedPackageOpens() throws Exception {
		String pkg = game.getPackageName();
		// "deletepackage" set to "true" goes with the later check that the apk file is gone once
		// the package is added.
		app.getSharedPreferences("config", Context.MODE_PRIVATE).edit().putString("deletepackage", "true").commit();
		tap("安装");
		button().performClick();
		// Tapping 安装 hands the file to the installer as a VIEW intent with the APK MIME type and a
		// file Uri for apk.
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(Uri.fromFile(apk), install.getData());
		// The system installs the package and reports it.
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		ComponentName launcher = new ComponentName(pkg, pkg + ".MainActivity");
		ShadowPackageManager pm = shadowOf(app.getPackageManager());
		pm.installPackage(info);
		pm.addActivityIfNotPresent(launcher);
		IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
		main.addCategory(Intent.CATEGORY_LAUNCHER);
		pm.addIntentFilterForActivity(launcher, main);
		// The package is registered with a launcher activity, and ACTION_PACKAGE_ADDED is
		// broadcast with a package: Uri, after which the button must offer 打开.
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg)));
		StandIn.waitFor(() -> "打开".equals(button().getText().toString()));
		assertEquals(pkg, DownloadManager.getInstance().getAllInfo().get(0).getPackageName());
		assertFalse(apk.exists());
		button().performClick();
		// 打开 must start the launcher activity registered above.
		assertEquals(launcher, shadowOf(app).getNextStartedActivity().getComponent());
	}

	@Test
	public void wifiOnlyKeepsTheDownloadOffAMobileNetworkUntilTurnedOff() throws Exception {
		// On a mobile network with the default config, no service starts and a toast explains why;
		// setting "wifi" to "false" lets the next tap download to the end.
		network(ConnectivityManager.TYPE_MOBILE);
		button().performClick();
		assertNull(shadowOf(app).getNextStartedService());
		assertEquals("已设置仅在WiFi下下载,当前不是WiFi网络", ShadowToast.getTextOfLatestToast());
		app.getSharedPreferences("config", Context.MODE_PRIVATE).edit().putString("wifi", "false").commit();
		tap("安装");
	}

	@Test
	public void aDownloadTheServerCutsOffOrRefusesEndsInErrorAndOffersDownloadAgain() throws Exception {
		// Each cutOff setting makes the tap end in status 5 with the button back at 下载, and the
		// third tap must then download the complete file.
		StandIn.server.cutOff(game.getPackageName(), 30000);
		tapUntil(5);
		assertEquals("下载", button().getText());
		StandIn.server.cutOff(game.getPackageName(), -1);
		tapUntil(5);
		assertEquals("下载", button().getText());
		tap("安装");
		assertArrayEquals(served(), Files.readAllBytes(apk.toPath()));
	}
}

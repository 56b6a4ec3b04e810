/*
 * Covers the account screen reached from the me tab. It must show the user's nickname and phone,
 * and its bind-phone screen must send a code and start a countdown. The label tests follow a type
 * on the label screen, then check that a fresh label screen and the resumed me tab both show the
 * follow, and that a later tap removes it. The race test installs a JVM-wide CookieHandler that
 * holds the label screen's followed-list requests on two latches, taken in arrival order. It
 * releases the second one first, checks that the grid shows the follow, and releases the first one
 * and removes the handler in a finally block. followed treats a label as followed only when its
 * box is checked and its text is green.
 */
package com.solrotro.yuliang;

import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.InterruptedIOException;
import java.net.CookieHandler;
import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ZhanghaoguanliActivityTest {

	/** Logged in, 我的's 账号信息 opens the account screen. */
	private static ZhanghaoguanliActivity account(MainActivity main) {
		// The intent the click starts is built into the activity, since a started intent is only
		// recorded and not launched.
		main.findViewById(R.id.zhanghaoxinxi).performClick();
		return Robolectric.buildActivity(ZhanghaoguanliActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	@Test
	public void accountScreenShowsUserAndBindPhoneSendsCodeWithCountdown() throws Exception {
		MainActivity main = LoginActivityTest.loggedIn().get();
		main.findViewById(R.id.geren_pic).performClick();
		// The avatar also leads to the account screen; only the started class is checked here, and
		// the screen itself is opened through the account row.
		assertEquals(ZhanghaoguanliActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		ZhanghaoguanliActivity account = account(main);
		assertEquals("游戏达人", StandIn.text(account, R.id.tv_nickname));
		assertEquals("13800138000", StandIn.text(account, R.id.tv_shouji));
		account.findViewById(R.id.rl_bangding).performClick();
		BindUserPhoneActivity bind = Robolectric.buildActivity(BindUserPhoneActivity.class, shadowOf(account).getNextStartedActivity()).setup().get();
		TextView send = (TextView) bind.findViewById(R.id.tv_send_btn);
		send.performClick();
		// Running the main looper's pending tasks applies the send result before the assertions;
		// "(60|59)s" accepts the countdown either before or after its first tick.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, bind.findViewById(R.id.tv_is_send).getVisibility());
		assertEquals("已发送验证码", StandIn.text(bind, R.id.tv_is_send));
		assertTrue(send.getText().toString().matches("(60|59)s"));
		assertFalse(send.isClickable());
	}

	/** 我的标签 from the account screen, its grids loaded. */
	private static WodebiaoqianActivity labels(ZhanghaoguanliActivity account) throws Exception {
		account.findViewById(R.id.rl_biaoqian).performClick();
		WodebiaoqianActivity labels = Robolectric.buildActivity(WodebiaoqianActivity.class, shadowOf(account).getNextStartedActivity()).setup().get();
		// The type grid having children is taken as the screen being loaded.
		StandIn.waitFor(() -> ((GridView) labels.findViewById(R.id.leixinggrid)).getChildCount() > 0);
		return labels;
	}

	private static CheckBox firstType(WodebiaoqianActivity labels) {
		return (CheckBox) ((GridView) labels.findViewById(R.id.leixinggrid)).getChildAt(0);
	}

	/** Checked and green as the adapter shows a followed label (a tap alone toggles the box, not the colour). */
	private static boolean followed(CheckBox box) {
		return box.isChecked() && box.getCurrentTextColor() == box.getResources().getColor(R.color.lvse);
	}

	@Test
	public void labelFollowIsKeptByServerShownOnMeAndUnfollowed() throws Exception {
		ActivityController<MainActivity> main = LoginActivityTest.loggedIn();
		ZhanghaoguanliActivity account = account(main.get());
		WodebiaoqianActivity labels = labels(account);
		GridView themes = (GridView) labels.findViewById(R.id.zhutigrid), types = (GridView) labels.findViewById(R.id.leixinggrid);
		assertEquals("主题(" + themes.getAdapter().getCount() + ")", StandIn.text(labels, R.id.zhutitext));
		assertEquals("类型(" + types.getAdapter().getCount() + ")", StandIn.text(labels, R.id.leixingtext));
		CheckBox type = firstType(labels);
		String name = type.getText().toString();
		assertFalse(followed(type));
		type.performClick();
		// The box is fetched again on every poll because a reload can rebind the grid's children.
		StandIn.waitFor(() -> followed(firstType(labels)));

		// A newly opened label screen shows the follow, so it does not rest on the first screen's
		// local view state.
		WodebiaoqianActivity again = labels(account);
		assertTrue(followed(firstType(again)));
		// Pausing and resuming main makes the me tab show the followed label's name, followed by
		// two spaces and "【标签管理】".
		main.pause().resume();
		StandIn.waitFor(() -> StandIn.text(main.get(), R.id.biaoqian).equals(name + "  【标签管理】"));

		firstType(again).performClick();
		// The black colour marks a label that is no longer followed; the check state is then
		// asserted separately.
		StandIn.waitFor(() -> firstType(again).getCurrentTextColor() == again.getResources().getColor(R.color.heise));
		assertFalse(firstType(again).isChecked());
		// A fresh label screen confirms that the unfollow was kept as well.
		assertFalse(followed(firstType(labels(account))));
	}

	/** Two follows picked on the type grid (as the d-pad's centre key does) each reload both lists; the first reload's followed list is still out when the second's come in, and these fill the grids. */
	@Test
	public void labelShowsTheLatestReloadWhileAnEarlierOneIsOut() throws Exception {
		WodebiaoqianActivity labels = labels(account(LoginActivityTest.loggedIn().get()));
		TextView themes = (TextView) labels.findViewById(R.id.zhutitext);
		GridView types = (GridView) labels.findViewById(R.id.leixinggrid);
		// Requests are counted as they arrive: the first followed-list request waits on first and
		// the second on second.
		CountDownLatch first = new CountDownLatch(1), second = new CountDownLatch(1);
		AtomicInteger lists = new AtomicInteger();
		// OkHttp asks the JVM's cookie handler before each request: it holds this screen's followed-list requests
		CookieHandler.setDefault(new CookieHandler() {
			@Override
			public Map<String, List<String>> get(URI uri, Map<String, List<String>> headers) throws InterruptedIOException {
				try {
					// Only the followed-list path is held; every other request passes straight
					// through.
					if (uri.getPath().endsWith("ylgames/api/account/category/list")) (lists.incrementAndGet() == 1 ? first : second).await();
				} catch (InterruptedException e) {
					// get may only throw IOException, so the interrupt is rethrown as
					// InterruptedIOException and the request fails.
					throw new InterruptedIOException();
				}
				// An empty map adds no cookie headers to the request.
				return Collections.emptyMap();
			}

			@Override
			public void put(URI uri, Map<String, List<String>> headers) {
			}
		});
		try {
			for (int i = 0; i < 2; i++) { // the reload's category list comes in (its title is set again), its followed list waits
				// Clearing the title lets the wait detect that this reload's category list arrived
				// and set it again, while its followed list is still held.
				themes.setText("");
				// Each item click is one follow, and each follow reloads both lists.
				types.performItemClick(types.getChildAt(0), 0, 0);
				StandIn.waitFor(() -> themes.length() > 0);
			}
			// The second reload is let through first, and its followed list must show the label as
			// followed while the first is still held.
			second.countDown();
			StandIn.waitFor(() -> followed(firstType(labels)));
		} finally {
			// Releasing first and clearing the global handler in finally stops a held request
			// thread and the hook from outliving this test.
			first.countDown();
			CookieHandler.setDefault(null);
		}
		// After the held reload is let go, a tap still unfollows the label as usual.
		firstType(labels).performClick();
		StandIn.waitFor(() -> firstType(labels).getCurrentTextColor() == labels.getResources().getColor(R.color.heise));
	}
}

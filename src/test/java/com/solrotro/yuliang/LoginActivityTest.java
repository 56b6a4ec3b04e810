/*
 * Tests the 我的 tab's login. Before login it shows isloginfalse; LoginActivity refuses a wrong
 * password and finishes with RESULT_OK on the right one, storing userId, phone and ticket in
 * preferences. Once the result reaches MainActivity, the tab shows the nickname, a positive score
 * and the avatar. The helpers meTab, submit and loggedIn let other tests reach the same states.
 * The second test logs in without handing back a result and shows the tab again.
 */
package com.solrotro.yuliang;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	/**
	 * Starts MainActivity and switches to the 我的 tab; the controller is returned so callers can
	 * drive the lifecycle.
	 */
	static ActivityController<MainActivity> meTab() {
		ActivityController<MainActivity> main = StandIn.started();
		main.get().findViewById(R.id.btn_user_center).performClick();
		return main;
	}

	/** Types the seeded user's phone and this password and taps 登录. */
	static void submit(LoginActivity login, String password) {
		((EditText) login.findViewById(R.id.shoujihaoma)).setText("13800138000");
		((EditText) login.findViewById(R.id.mima)).setText(password);
		login.findViewById(R.id.btn_login).performClick();
	}

	/** Logs the seeded user in from 我的's nickname and hands LoginActivity's result back to MainActivity. */
	static ActivityController<MainActivity> loggedIn() throws Exception {
		ActivityController<MainActivity> main = meTab();
		main.get().findViewById(R.id.nickname).performClick();
		// getNextStartedActivity takes the intent off Robolectric's queue, so LoginActivity is
		// built from exactly what the nickname tap started.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(main.get()).getNextStartedActivity()).setup().get();
		submit(login, "123456");
		StandIn.waitFor(login::isFinishing);
		// The intent only has to name LoginActivity, because the started one was already taken
		// from the queue; the result code is the one LoginActivity set.
		shadowOf(main.get()).receiveResult(new Intent(main.get(), LoginActivity.class), shadowOf(login).getResultCode(), null);
		return main;
	}

	@Test
	public void meTabLogsInAndShowsNicknameAvatarAndScore() throws Exception {
		MainActivity main = meTab().get();
		assertEquals(View.VISIBLE, main.findViewById(R.id.isloginfalse).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.islogin).getVisibility());
		main.findViewById(R.id.nickname).performClick();
		// Started for a result, so that the same intent can be handed back with RESULT_OK further
		// down.
		Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
		login.findViewById(R.id.tv_zhuce).performClick();
		assertEquals(ZhuceActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());

		submit(login, "654321");
		StandIn.waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
		// After a wrong password the screen stays open, so the same instance can be submitted
		// again.
		assertFalse(login.isFinishing());
		submit(login, "123456");
		StandIn.waitFor(login::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertEquals("10001", StandIn.pref("userId"));
		assertEquals("13800138000", StandIn.pref("phone"));
		assertFalse(StandIn.pref("ticket").isEmpty());

		shadowOf(main).receiveResult(intent, Activity.RESULT_OK, null);
		assertEquals(View.VISIBLE, main.findViewById(R.id.islogin).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.isloginfalse).getVisibility());
		assertEquals("游戏达人", StandIn.text(main, R.id.name));
		// The score must be a positive whole number with no leading zero, for example 粮票(120), not
		// 粮票(0).
		StandIn.waitFor(() -> StandIn.text(main, R.id.tv_score).matches("粮票\\([1-9]\\d*\\)"));
		ImageView avatar = (ImageView) main.findViewById(R.id.geren_pic);
		StandIn.waitFor(() -> {
			Drawable d = avatar.getDrawable();
			// The avatar counts as loaded only when its drawable is 96 wide.
			return d != null && d.getIntrinsicWidth() == 96;
		});
	}

	/** 我的 resumes each time it is shown: a login made on another screen (as a task's 去登陆) shows there. */
	@Test
	public void meTabShowsALoginMadeElsewhereWhenShownAgain() throws Exception {
		MainActivity main = meTab().get();
		main.findViewById(R.id.btn_recommend).performClick();
		// Built without an intent and never handed back to MainActivity, so only showing the tab
		// again can show the login.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		submit(login, "123456");
		StandIn.waitFor(login::isFinishing);
		main.findViewById(R.id.btn_user_center).performClick();
		assertEquals(View.VISIBLE, main.findViewById(R.id.islogin).getVisibility());
		assertEquals("游戏达人", StandIn.text(main, R.id.name));
		StandIn.waitFor(() -> StandIn.text(main, R.id.tv_score).matches("粮票\\([1-9]\\d*\\)"));
	}
}

/*
 * Covers the registration screen. It checks that the agreement link opens WebViewActivity with the
 * agreement URL. It checks the captcha button's three outcomes: a rejected number, an already
 * registered one, and a sent code with a countdown that resets after 61 seconds of main-looper
 * time. A wrong captcha keeps the screen open, while the right one finishes both it and the login
 * screen and stores the phone and a ticket in prefs. Once main is handed the login screen's
 * result, it shows the nickname and the logged-in marker. The second test shows that the password
 * match check and the agreement check both come before any request, so their toasts are read
 * without waiting.
 */
package com.solrotro.yuliang;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ZhuceActivityTest {

	private static void type(ZhuceActivity zhuce, int id, String text) {
		((EditText) zhuce.findViewById(id)).setText(text);
	}

	@Test
	public void registerWithServerCaptchaLogsInAndClosesLogin() throws Exception {
		MainActivity main = LoginActivityTest.meTab().get();
		main.findViewById(R.id.geren_pic).performClick();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		login.findViewById(R.id.tv_zhuce).performClick();
		ZhuceActivity zhuce = Robolectric.buildActivity(ZhuceActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();

		zhuce.findViewById(R.id.tv_userRule_).performClick();
		Intent web = shadowOf(zhuce).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("http://www.gamebox.example/agreement/protocal.html", web.getStringExtra("url"));

		String phone = "13700000005";
		Button send = (Button) zhuce.findViewById(R.id.yanzhengma);
		type(zhuce, R.id.shoujihaoma, "1370000000");
		send.performClick();
		// A ten-digit number is rejected at once, so the toast is read without waiting.
		assertEquals("请输入正确手机号", ShadowToast.getTextOfLatestToast());
		type(zhuce, R.id.shoujihaoma, "13800138000");
		send.performClick();
		StandIn.waitFor(() -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast()));
		// An already registered number starts no countdown, so the button stays clickable.
		assertTrue(send.isClickable());
		type(zhuce, R.id.shoujihaoma, phone);
		send.performClick();
		StandIn.waitFor(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(send.getText().toString().matches("(60|59)s"));
		assertFalse(send.isClickable());
		// Moving the looper clock 61 seconds runs the whole 60-second countdown, after which the
		// button text is restored.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertEquals("获取验证码", send.getText().toString());

		// The code StandIn.server issued for this number is read back so the test can type it.
		String code = StandIn.server.captchaFor(phone);
		type(zhuce, R.id.mima, "abc123");
		type(zhuce, R.id.querenmima, "abc123");
		zhuce.findViewById(R.id.shifoutongyi).performClick();
		// Appending a digit makes the code certain to be wrong.
		type(zhuce, R.id.duanxinyanzhengma, code + "0");
		zhuce.findViewById(R.id.querenzhuce).performClick();
		StandIn.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(zhuce.isFinishing());
		type(zhuce, R.id.duanxinyanzhengma, code);
		zhuce.findViewById(R.id.querenzhuce).performClick();
		StandIn.waitFor(zhuce::isFinishing);
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		assertEquals(phone, StandIn.pref("phone"));
		assertFalse(StandIn.pref("ticket").isEmpty());
		assertTrue(login.isFinishing());
		// Built activities are not linked, so the login screen's result code is handed to main by
		// hand.
		shadowOf(main).receiveResult(new Intent(main, LoginActivity.class), shadowOf(login).getResultCode(), null);
		assertEquals(StandIn.pref("nickName"), StandIn.text(main, R.id.name));
		assertEquals(View.VISIBLE, main.findViewById(R.id.islogin).getVisibility());
	}

	@Test
	public void registerWaitsForMatchingPasswordsAndTheTickedAgreement() throws Exception {
		StandIn.start();
		ZhuceActivity zhuce = Robolectric.buildActivity(ZhuceActivity.class).setup().get();
		type(zhuce, R.id.shoujihaoma, "13700000006");
		zhuce.findViewById(R.id.yanzhengma).performClick();
		StandIn.waitFor(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
		type(zhuce, R.id.duanxinyanzhengma, StandIn.server.captchaFor("13700000006"));
		type(zhuce, R.id.mima, "abc123");
		type(zhuce, R.id.querenmima, "abc124");
		// The agreement box is clicked here and again below: the first submit fails on the
		// passwords, and the second click unticks the box, so the second submit fails on the
		// agreement.
		zhuce.findViewById(R.id.shifoutongyi).performClick();
		zhuce.findViewById(R.id.querenzhuce).performClick();
		assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
		type(zhuce, R.id.querenmima, "abc123");
		zhuce.findViewById(R.id.shifoutongyi).performClick();
		zhuce.findViewById(R.id.querenzhuce).performClick();
		assertEquals("请先阅读并同意用户协议", ShadowToast.getTextOfLatestToast());
	}
}

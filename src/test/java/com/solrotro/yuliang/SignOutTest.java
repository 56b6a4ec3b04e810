/*
 * Logs in through LoginActivityTest.loggedIn, signs out from settings and checks that every stored
 * user key is emptied. It also checks that MainActivity, brought back through restart, start and
 * resume, shows the logged-out state, hides sign-out in settings and sends a favourites tap to
 * login.
 */
package com.solrotro.yuliang;

import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SignOutTest {

	private static ShedingActivity settings(MainActivity main) {
		main.findViewById(R.id.shezhi).performClick();
		// The looper is advanced 300 ms so that the delayed launch has run before its Intent is
		// taken and built into a ShedingActivity.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		return Robolectric.buildActivity(ShedingActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	@Test
	public void signOutInSettingsClearsUserAndMeShowsLoggedOut() throws Exception {
		ActivityController<MainActivity> main = LoginActivityTest.loggedIn();
		ShedingActivity settings = settings(main.get());
		// MainActivity is stopped while settings is in front, as on a device, so the restart below
		// brings it back on its resume path with the preferences already cleared.
		main.pause().stop();
		assertEquals(View.VISIBLE, settings.findViewById(R.id.btn_tuchu).getVisibility());
		settings.findViewById(R.id.btn_tuchu).performClick();
		assertTrue(settings.isFinishing());
		// pref returns "" for a missing key, so each key passes whether sign-out removed it or set
		// it empty.
		for (String key : new String[]{"phone", "nickName", "profileImageUrl", "ticket", "userId"})
			assertEquals(key, "", StandIn.pref(key));

		main.restart().start().resume();
		assertEquals(View.VISIBLE, main.get().findViewById(R.id.isloginfalse).getVisibility());
		assertEquals(View.GONE, main.get().findViewById(R.id.islogin).getVisibility());
		assertEquals("粮票(0)", StandIn.text(main.get(), R.id.tv_score));
		assertEquals(View.GONE, settings(main.get()).findViewById(R.id.btn_tuchu).getVisibility());
		main.get().findViewById(R.id.wodeshoucang).performClick();
		// The favourites row asks for confirmation first, and confirming starts LoginActivity for
		// a result.
		StandIn.confirm("登录后才能查看收藏哦~~");
		assertEquals(LoginActivity.class.getName(), shadowOf(main.get()).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}
}

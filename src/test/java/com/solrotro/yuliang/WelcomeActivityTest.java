/*
 * Checks where WelcomeActivity sends the user. After StandIn.start the first launch goes to
 * IntroActivity, whose enter button leads to MainActivity. A second launch goes straight to
 * MainActivity, which has a four-button tab group. nextStarted builds a WelcomeActivity and
 * returns the next intent StandIn reports as started. The second test checks only that
 * Update_AlertDialog is cancelable when its forced flag is false, and not when it is true.
 */
package com.solrotro.yuliang;

import android.app.Activity;
import android.content.Intent;
import android.widget.RadioGroup;

import com.solrotro.view.Update_AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

	private Intent nextStarted() throws Exception {
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		return StandIn.next();
	}

	@Test
	public void firstRunShowsIntroThenMainWithFourTabs() throws Exception {
		StandIn.start();
		Intent intro = nextStarted();
		assertEquals(IntroActivity.class.getName(), intro.getComponent().getClassName());
		Activity introActivity = Robolectric.buildActivity(IntroActivity.class, intro).setup().get();
		introActivity.findViewById(R.id.btn_jinru).performClick();
		Intent main = shadowOf(introActivity).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());

		// The second launch skipping the intro shows that the earlier pass through it is
		// remembered between launches.
		Intent again = nextStarted();
		assertEquals(MainActivity.class.getName(), again.getComponent().getClassName());
		Activity mainActivity = Robolectric.buildActivity(MainActivity.class, again).setup().get();
		RadioGroup tabs = (RadioGroup) mainActivity.findViewById(R.id.radiogroup_main);
		// The tab group must hold exactly four children.
		assertEquals(4, tabs.getChildCount());
	}

	/** The back key can't cancel a forced update; it can cancel an optional one. */
	@Test
	public void onlyAnOptionalUpdateCanBeCancelled() {
		Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		new Update_AlertDialog(welcome, true);
		assertFalse(shadowOf(ShadowDialog.getLatestDialog()).isCancelable());
		new Update_AlertDialog(welcome, false);
		assertTrue(shadowOf(ShadowDialog.getLatestDialog()).isCancelable());
	}
}

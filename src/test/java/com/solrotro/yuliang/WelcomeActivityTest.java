package com.solrotro.yuliang;

import android.app.Activity;
import android.content.Intent;
import android.widget.RadioGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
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

		Intent again = nextStarted();
		assertEquals(MainActivity.class.getName(), again.getComponent().getClassName());
		Activity mainActivity = Robolectric.buildActivity(MainActivity.class, again).setup().get();
		RadioGroup tabs = (RadioGroup) mainActivity.findViewById(R.id.radiogroup_main);
		assertEquals(4, tabs.getChildCount());
	}
}

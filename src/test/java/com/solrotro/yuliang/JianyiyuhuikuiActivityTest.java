/*
 * Tests the feedback screen, reached from the settings screen. An empty message and a message of
 * spaces are each refused with their own toast, and the spaces are kept in the field. Real text is
 * sent, the field is cleared and the list grows by one. A fresh screen then shows the new entry as
 * its last row.
 */
package com.solrotro.yuliang;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class JianyiyuhuikuiActivityTest {

	/**
	 * Builds the screen from the given intent and returns once its list has an adapter, that is,
	 * once this device's feedback has been listed.
	 */
	private static ListView open(Intent intent) throws Exception {
		Activity a = Robolectric.buildActivity(JianyiyuhuikuiActivity.class, intent).setup().get();
		ListView list = (ListView) a.findViewById(R.id.yijian_listview);
		StandIn.waitFor(() -> list.getAdapter() != null);
		return list;
	}

	@Test
	public void feedbackIsSentRefusedWhenEmptyAndListedForThisDevice() throws Exception {
		Intent intent = ShedingActivityTest.fromMe(R.id.jianyiyuhuikui);
		assertEquals(JianyiyuhuikuiActivity.class.getName(), intent.getComponent().getClassName());
		ListView list = open(intent);
		// The count before sending is taken from the list itself, so the test does not depend on
		// how much feedback was stored earlier.
		int before = list.getCount();
		Activity a = (Activity) list.getContext();
		EditText text = (EditText) a.findViewById(R.id.content_edit);

		a.findViewById(R.id.fasong).performClick();
		assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
		text.setText("  ");
		a.findViewById(R.id.fasong).performClick();
		// The empty case above is asserted at once, but this toast is waited for.
		StandIn.waitFor(() -> "请输入反馈内容".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("  ", text.getText().toString());

		text.setText("希望多一些单机游戏");
		a.findViewById(R.id.fasong).performClick();
		StandIn.waitFor(() -> list.getCount() == before + 1);
		assertEquals("", text.getText().toString());

		ListView again = open(intent);
		assertEquals(before + 1, again.getCount());
		// Index before is the new last row, since the list had before rows until this send.
		TextView content = (TextView) again.getAdapter().getView(before, null, again).findViewById(R.id.tv_fankui_content);
		assertEquals("希望多一些单机游戏", content.getText().toString());
	}
}

/*
 * Covers the ticket withdrawal screen: its rule dialog, the ticket detail list, the account list,
 * and both the cancel and the six-key paths of the pay dialog. Before the screen is built, the
 * test posts a task schedule for the logged-in user through HttpClient and waits for it to
 * succeed, so the detail list holds a "+30" row for that task. listOf clicks a view, checks which
 * activity class the click starts, and then builds that activity from the captured intent. This is
 * needed because a started intent is only recorded and not launched.
 */
package com.solrotro.yuliang;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.solrotro.utils.HttpClient;
import com.solrotro.utils.HttpResponseHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UserPacketActivityTest {

	/**
	 * Asks the adapter for a fresh row view rather than reading a laid-out child, so rows below
	 * the visible ones can be read too.
	 */
	private static String text(ListView list, int row, int id) {
		return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
	}

	private static ListView listOf(Activity packet, int row, Class<?> screen, int listId) {
		packet.findViewById(row).performClick();
		Intent intent = shadowOf(packet).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return (ListView) Robolectric.buildActivity(screen.asSubclass(Activity.class), intent).setup().get().findViewById(listId);
	}

	@Test
	public void ticketsRulesDetailsAccountsAndApplyDialog() throws Exception {
		StandIn.start();
		StandIn.logIn();
		// A one-element array lets the anonymous handler set a flag that the lambda below can
		// read, since captured locals must be effectively final.
		final boolean[] done = new boolean[1];
		HttpClient.postUrlencoded("http://api.tasks.example:8080/games/api/app/task/schedule",
				"{\"user_id\":\"10001\",\"packageName\":\"com.qingmu.xiaoxiao\"}", new HttpResponseHandler() {
					@Override
					public void onSuccess(String content) {
						done[0] = true;
					}
				});
		StandIn.waitFor(() -> done[0]);

		Activity a = Robolectric.buildActivity(UserPacketActivity.class).setup().get();
		assertEquals("粮票提现", ((TextView) a.findViewById(R.id.tv_title)).getText().toString());
		a.findViewById(R.id.tv_rule).performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().dismiss();

		ListView details = listOf(a, R.id.right_text, TicketDetailsActicity.class, R.id.lv_details);
		StandIn.waitFor(() -> details.getCount() > 0);
		// Searches for the task row instead of assuming its position; the loop has no upper bound
		// and ends only when a matching row is found.
		int row = 0;
		while (!text(details, row, R.id.tv_ticket_name).equals("完成任务：消消乐园")) row++;
		assertEquals("+30", text(details, row, R.id.tv_ticket_score));

		ListView accounts = listOf(a, R.id.tv_count_manager, CountManagerActivity.class, R.id.lv_count);
		assertEquals(1, accounts.getCount());
		assertEquals("游戏达人", text(accounts, 0, R.id.tv_count_name));
		assertEquals("手机号：13800138000", text(accounts, 0, R.id.tv_count_phone));

		// The first apply is cancelled: the dialog must close and show the cancel toast before a
		// second dialog is opened.
		a.findViewById(R.id.btn_apply).performClick();
		Dialog pay = ShadowDialog.getLatestDialog();
		assertTrue(pay.isShowing());
		pay.findViewById(R.id.pay_cancel).performClick();
		assertFalse(pay.isShowing());
		assertEquals("交易已取消", ShadowToast.getTextOfLatestToast());

		a.findViewById(R.id.btn_apply).performClick();
		pay = ShadowDialog.getLatestDialog();
		// Takes the first key of the keypad's first row; six presses fill the password before
		// pay_sure is clicked.
		View one = ((ViewGroup) ((ViewGroup) pay.findViewById(R.id.pay_keyboard)).getChildAt(0)).getChildAt(0);
		for (int i = 0; i < 6; i++) one.performClick();
		pay.findViewById(R.id.pay_sure).performClick();
		assertFalse(pay.isShowing());
		assertEquals("交易成功", ShadowToast.getTextOfLatestToast());
	}
}

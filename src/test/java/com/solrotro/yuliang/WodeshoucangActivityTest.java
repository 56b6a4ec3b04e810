/*
 * Follows a game from the recommend list to its detail screen, through the login that collecting
 * requires, and into the favourites screen, where a confirmed removal empties the list. tapStar
 * clicks the star, waits for the given toast, and then checks which drawable resource the star was
 * created from. Each tap therefore proves both the answer and the icon state. The second test
 * collects two games while logged in, then confirms both removals back to back without waiting in
 * between. It expects the list to end empty, so each answer must remove its own row.
 */
package com.solrotro.yuliang;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WodeshoucangActivityTest {

	/**
	 * The star's drawable is compared by the resource id it was created from: ic_star_checked
	 * after a collect and ic_star_normal after a removal.
	 */
	private static void tapStar(YouxixiangqingActivity detail, String toast, int star) throws Exception {
		detail.findViewById(R.id.iscolled).performClick();
		StandIn.waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(star, shadowOf(((ImageView) detail.findViewById(R.id.iscolled)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void collectOnDetailIsListedInFavouritesAndRemovedAfterConfirm() throws Exception {
		MainActivity main = StandIn.main();
		ListView tuijian = (ListView) main.findViewById(R.id.shouye_listview);
		StandIn.waitFor(() -> tuijian.getChildCount() > 1);
		// The name is read before the tap so the detail screen can later be matched to the same
		// game.
		String game = StandIn.text(main, R.id.tuijian_item_name);
		tuijian.performItemClick(tuijian.getChildAt(1), 1, 1);
		Intent intent = shadowOf(main).getNextStartedActivity();
		YouxixiangqingActivity detail = Robolectric.buildActivity(YouxixiangqingActivity.class, intent).setup().get();
		StandIn.waitFor(() -> game.equals(StandIn.text(detail, R.id.name)));

		detail.findViewById(R.id.iscolled).performClick();
		// Collecting while logged out asks the user to log in first; confirming that starts
		// LoginActivity, which is built from the detail screen's started intent.
		StandIn.confirm("登录后才可以收藏哦~~");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
		LoginActivityTest.submit(login, "123456");
		StandIn.waitFor(login::isFinishing);
		// Three alternating taps leave the game collected, which is the state the favourites list
		// must then show.
		tapStar(detail, "收藏成功", R.drawable.ic_star_checked);
		tapStar(detail, "取消收藏成功", R.drawable.ic_star_normal);
		tapStar(detail, "收藏成功", R.drawable.ic_star_checked);

		main.findViewById(R.id.btn_user_center).performClick();
		main.findViewById(R.id.wodeshoucang).performClick();
		WodeshoucangActivity favourites = Robolectric.buildActivity(WodeshoucangActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		ListView list = (ListView) favourites.findViewById(R.id.wodeshoucang_list);
		StandIn.waitFor(() -> list.getChildCount() == 1);
		assertEquals(game, StandIn.text(favourites, R.id.shoucangname));
		list.getChildAt(0).findViewById(R.id.quxiaoshoucang).performClick();
		StandIn.confirm("确认要取消收藏吗?");
		StandIn.waitFor(() -> list.getAdapter().getCount() == 0);
	}

	/** Both removals are confirmed before either answer arrives: each answer removes its own favourite. */
	@Test
	public void twoFavouritesRemovedInQuickSuccessionBothLeave() throws Exception {
		MainActivity main = LoginActivityTest.loggedIn().get();
		for (String game : new String[] {"com.xinghe.sanguo", "com.xinghe.xianjian"}) {
			// Clearing toasts stops the wait for "收藏成功" from being met by the previous game's
			// toast.
			ShadowToast.reset();
			tapStar(Robolectric.buildActivity(YouxixiangqingActivity.class, new Intent().putExtra("packageName", game)).setup().get(), "收藏成功", R.drawable.ic_star_checked);
		}
		main.findViewById(R.id.wodeshoucang).performClick();
		ListView list = (ListView) Robolectric.buildActivity(WodeshoucangActivity.class, shadowOf(main).getNextStartedActivity()).setup().get().findViewById(R.id.wodeshoucang_list);
		StandIn.waitFor(() -> list.getChildCount() == 2);
		// Both removals are confirmed before the test waits, so the two requests are outstanding
		// at the same time.
		for (int i = 0; i < 2; i++) {
			list.getChildAt(i).findViewById(R.id.quxiaoshoucang).performClick();
			StandIn.confirm("确认要取消收藏吗?");
		}
		StandIn.waitFor(() -> list.getAdapter().getCount() == 0);
	}
}

/*
 * Drives the game search screen under Robolectric against the StandInServer answers: keyword
 * labels, the recommended grids, typed queries, the empty state and the saved search history. Each
 * test builds SearchGameActivity from the category tab of a started MainActivity or directly.
 * Because HTTP answers arrive on other threads, each test then polls the main looper with
 * StandIn.waitFor. The activity persists its history, so a second instance built later in the same
 * test reads what the first one wrote.
 */
package com.solrotro.yuliang;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.solrotro.bean.SearDateBean;
import com.solrotro.utils.HttpClient;
import com.squareup.okhttp.Dispatcher;
import com.squareup.okhttp.OkHttpClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import static com.solrotro.yuliang.StandIn.text;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SearchGameActivityTest {

	@Test
	public void searchByKeywordOrTypingOpensAResultAndRemembersIt() throws Exception {
		Activity main = StandIn.main();
		main.findViewById(R.id.btn_category).performClick();
		main.findViewById(R.id.tv_search).performClick();
		SearchGameActivity search = StandIn.open(SearchGameActivity.class, StandIn.next());
		GridView keywords = (GridView) search.findViewById(R.id.gv_name_label), games = (GridView) search.findViewById(R.id.gv_game_tujian);
		// The keyword grid is checked by adapter count, but the game grid by child count, so this
		// waits until its eight cells are laid out and getChildAt(0) exists, not just until its
		// data has arrived.
		StandIn.waitFor(() -> keywords.getCount() == 8 && games.getChildCount() == 8);
		assertEquals("三国", text(keywords.getChildAt(0), R.id.tv_keyword));
		StandIn.waitFor(() -> StandIn.loaded(games.getChildAt(0).findViewById(R.id.iv_game_icon)));
		games.performItemClick(games.getChildAt(0), 0, 0);
		assertEquals("com.qingmu.xiaoxiao", StandIn.next().getStringExtra("packageName"));

		// Tapping a keyword label runs a search with that word, which makes the result list
		// visible with a single match.
		keywords.performItemClick(keywords.getChildAt(0), 0, 0);
		ListView results = (ListView) search.findViewById(R.id.lv_search_date);
		StandIn.waitFor(() -> results.getVisibility() == View.VISIBLE && results.getCount() == 1);
		assertEquals("三国战纪", ((SearDateBean) results.getItemAtPosition(0)).name);
		// A null view is enough because the list's item-click listener works from the position
		// alone.
		results.performItemClick(null, 0, 0);
		assertEquals("com.xinghe.sanguo", StandIn.next().getStringExtra("packageName"));
		((EditText) search.findViewById(R.id.ed_search)).setText("sword");
		StandIn.waitFor(() -> results.getCount() == 1 && "仙剑奇缘".equals(((SearDateBean) results.getItemAtPosition(0)).name));

		// A new instance reads the saved history, which holds only the result opened from the
		// list. The game opened from the grid and the typed query that was never opened are not in
		// it.
		SearchGameActivity again = Robolectric.buildActivity(SearchGameActivity.class).setup().get();
		ListView history = (ListView) again.findViewById(R.id.lv_seach_history);
		assertEquals(1, history.getCount());
		assertEquals("三国战纪", history.getItemAtPosition(0));
		// Clearing empties the shown list at once, with no new activity and no reload.
		again.findViewById(R.id.tv_clear).performClick();
		assertEquals(0, history.getCount());
	}

	@Test
	public void aSearchThatFindsNothingShowsTheRecommendedGames() throws Exception {
		// Only the server is started here, and the activity is built directly without going
		// through MainActivity.
		StandIn.start();
		SearchGameActivity search = Robolectric.buildActivity(SearchGameActivity.class).setup().get();
		((EditText) search.findViewById(R.id.ed_search)).setText("没有这个游戏");
		GridView recommended = (GridView) search.findViewById(R.id.hot_game_tujian);
		StandIn.waitFor(() -> recommended.getAdapter() != null && recommended.getCount() == 8);
		assertEquals(View.GONE, search.findViewById(R.id.lv_search_date).getVisibility());
		assertEquals(View.VISIBLE, search.findViewById(R.id.layout_empty_view).getVisibility());
		// Position 2 of the recommended grid opens its own game, so that grid's listener indexes
		// the recommended list rather than the empty search results.
		recommended.performItemClick(null, 2, 2);
		assertEquals("com.xinghe.xianjian", StandIn.next().getStringExtra("packageName"));
	}

	@Test
	public void clearingTheBoxWhileASearchIsPendingKeepsShowingTheRecommendedGames() throws Exception {
		StandIn.start();
		SearchGameActivity search = Robolectric.buildActivity(SearchGameActivity.class).setup().get();
		EditText box = (EditText) search.findViewById(R.id.ed_search);
		// Typing and then clearing leaves the request for "sword" in flight, so its late answer
		// must not bring the result list back over the empty state.
		box.setText("sword");
		box.setText("");
		// until the app's HTTP client has no call left, so the answer for "sword" is in too
		Field client = HttpClient.class.getDeclaredField("client");
		client.setAccessible(true);
		Dispatcher calls = ((OkHttpClient) client.get(null)).getDispatcher();
		GridView recommended = (GridView) search.findViewById(R.id.hot_game_tujian);
		StandIn.waitFor(() -> calls.getRunningCallCount() == 0 && recommended.getCount() == 8);
		assertEquals(View.GONE, search.findViewById(R.id.lv_search_date).getVisibility());
		assertEquals(View.VISIBLE, search.findViewById(R.id.layout_empty_view).getVisibility());
	}

	@Test
	public void historyShowsTheNewestPickFirstOnceAllSixteenSlotsAreUsed() throws Exception {
		StandIn.start();
		SearchGameActivity search = Robolectric.buildActivity(SearchGameActivity.class).setup().get();
		// Sixteen entries are written oldest first, and a new instance lists 10 of them newest
		// first: 游戏16 is row 0, 游戏7 is row 9, and 游戏1 to 游戏6 are not shown.
		for (int i = 1; i <= 16; i++) search.writeHistory("游戏" + i);
		ListView history = (ListView) Robolectric.buildActivity(SearchGameActivity.class).setup().get().findViewById(R.id.lv_seach_history);
		assertEquals(10, history.getCount());
		assertEquals("游戏16", history.getItemAtPosition(0));
		assertEquals("游戏7", history.getItemAtPosition(9));
	}
}

/*
 * Runs a game search screen. On start it loads a recommended package list and a hot keyword list
 * from the server and shows locally stored search history. Each edit to the search box goes
 * through the TextWatcher: text is posted to the search endpoint and fills a result list, and an
 * emptied box hides the results and loads the recommended list into the empty-state grid instead.
 * The field sign decides which grid getDate fills. History lives in the SharedPreferences file
 * "search_history" as a ring of sixteen slots path0..path15, with "point" naming the next slot to
 * overwrite.
 */
package com.solrotro.yuliang;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solrotro.adapter.HotSearchAdapter;
import com.solrotro.adapter.SearchHistoryAdapter;
import com.solrotro.adapter.SearchHotGameAdapter;
import com.solrotro.adapter.SearchListAdapter;
import com.solrotro.bean.SearDateBean;
import com.solrotro.bean.SearchKeyWork;
import com.solrotro.bean.Tuijianyouxi;
import com.solrotro.utils.GridViewRe;
import com.solrotro.utils.HttpClient;
import com.solrotro.utils.HttpResponseHandler;
import com.solrotro.utils.JsonUtils;
import com.solrotro.view.CustomProgress;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchGameActivity extends BaseActivity {

    private GridViewRe gv_name_label, gv_game_tujian, hot_game_tujian;
    private HotSearchAdapter hotSearchAdapter;
    private List<SearchKeyWork> keyWorksList = new ArrayList<>();
    private List<Tuijianyouxi> tuijiaoList = new ArrayList<>();
    private SearchHotGameAdapter searchHotGameAdapter;
    private TextView tv_search;
    /**
     * Last list parsed by getDate; taps on hot_game_tujian index into it, so positions match only
     * while that grid's adapter was built from this same list.
     */
    private List<Tuijianyouxi> HotSearch;
    private EditText ed_search;
    private List<SearDateBean> searchDateList=new ArrayList<>();
    private RelativeLayout layout_search_container;
    private LinearLayout ll_before_layouy;
    private ListView lv_search_date,lv_seach_history;
    private LinearLayout layout_empty_view;
    /**
     * Replaced on every accepted search response and handed to a fresh SearchListAdapter, so a
     * tapped row's position indexes this list.
     */
    private List<SearDateBean>searchdateList;
    private CustomProgress progress;
    /**
     * 1 makes getDate fill the pre-search grid, 2 makes it fill the empty-result grid; it starts
     * at 1, is set to 2 by a search or by clearing the box, and nothing here sets it back to 1.
     */
    private int sign=1;
    private SearchListAdapter searchListAdapter;
    private SearchHotGameAdapter searchEmptyAdapter;
    private TextView tv_clear;
    /**
     * Holds at most ten history entries, newest first, backing lv_seach_history; taps on that list
     * index into it.
     */
    private List<String> search=new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_game);

        InitView();
        // HIDE_NOT_ALWAYS with toggleSoftInput flips the keyboard's current visibility rather than
        // forcing it to a state.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        // The two requests are independent; each callback fills its own list and adapter.
        getDate();
        getkeyWordDate();
    }


    public void InitView() {
        gv_name_label = (GridViewRe) findViewById(R.id.gv_name_label);
        gv_game_tujian=(GridViewRe)findViewById(R.id.gv_game_tujian);
        // The callbacks later clear and refill these same list instances and call
        // notifyDataSetChanged, rather than building new adapters.
        hotSearchAdapter = new HotSearchAdapter(SearchGameActivity.this, keyWorksList);
        searchHotGameAdapter = new SearchHotGameAdapter(this, tuijiaoList);
        gv_game_tujian.setAdapter(searchHotGameAdapter);
        tv_search = (TextView) findViewById(R.id.tv_search);
        ed_search = (EditText) findViewById(R.id.ed_search);
        layout_search_container = (RelativeLayout) findViewById(R.id.Layout_search_container);
        ll_before_layouy = (LinearLayout) findViewById(R.id.ll_before_layouy);
        lv_search_date = (ListView) this.findViewById(R.id.lv_search_date);
        hot_game_tujian=(GridViewRe)findViewById(R.id.hot_game_tujian);
        layout_empty_view=(LinearLayout)findViewById(R.id.layout_empty_view);
        tv_clear = (TextView) findViewById(R.id.tv_clear);
        ed_search.addTextChangedListener(watcher);
        // This listener is replaced by the one set further down, since a View keeps one click
        // listener, so tapping tv_search ends the activity.
        tv_search.setOnClickListener(this);
        gv_name_label.setAdapter(hotSearchAdapter);
        gv_game_tujian.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Tuijianyouxi item = tuijiaoList.get(position);
                Intent yuxiangqing = new Intent(SearchGameActivity.this, YouxixiangqingActivity.class);
                yuxiangqing.putExtra("packageName", item.getPackageName());
                startActivity(yuxiangqing);
            }
        });
        gv_name_label.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // setText fires the watcher, so tapping a keyword immediately runs a search for
                // it.
                ed_search.setText(keyWorksList.get(position).keyword);
            }
        });
        hot_game_tujian.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Tuijianyouxi item = HotSearch.get(position);
                Intent yuxiangqing = new Intent(SearchGameActivity.this, YouxixiangqingActivity.class);
                yuxiangqing.putExtra("packageName", item.getPackageName());
                startActivity(yuxiangqing);
            }
        });
        tv_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        lv_search_date.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position indexes searchdateList, the list given to the adapter by the last
                // accepted response.
                SearDateBean searDateBean = searchdateList.get(position);
                Intent yuxiangqing = new Intent(SearchGameActivity.this, YouxixiangqingActivity.class);
                yuxiangqing.putExtra("packageName", searDateBean.packageName);
                startActivity(yuxiangqing);
                String s = ed_search.getText().toString();
                if (s != null || !"".equals(s)) {
                    // Stores the tapped result's name rather than the typed text, so history holds
                    // game names.
                    writeHistory(searDateBean.name);
                }

            }
        });
        lv_seach_history=(ListView)findViewById(R.id.lv_seach_history);
        // Must come after lv_seach_history is found, because localHistory sets that list's
        // adapter.
        localHistory();
        tv_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //清空搜索记录的文件
                SharedPreferences SAVE = getSharedPreferences("search_history", Context.MODE_PRIVATE);
                // Clearing removes every path slot and point, so the next write starts again at
                // path0; the list is then rebuilt from the now empty store.
                SharedPreferences.Editor edit = SAVE.edit();
                edit.clear();
                edit.commit();
                localHistory();
            }
        });
        lv_seach_history.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Like a keyword tap, this runs a new search through the watcher.
                ed_search.setText(search.get(position));
            }
        });
    }

    private TextWatcher watcher = new TextWatcher() {

        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        // Runs after every edit, including the ones made by setText in the tap handlers.
        public void afterTextChanged(Editable s) {
            if("".equals(s.toString())) {
                lv_search_date.setVisibility(View.GONE);
                layout_empty_view.setVisibility(View.VISIBLE);
                // getDate reads sign only inside its response handler, so the grid it fills
                // depends on sign when the response is handled, not when the call is made.
                getDate();
                sign=2;
            }else{
                // Only non-empty text reaches here, so the empty branch of getSearchDate is not
                // used from this path.
                getSearchDate(s.toString());

            }
        }
    };
    public void getDate() {
        Map<String, String> maps = new HashMap<>();
        // Posts an empty map, so the server gets no filters.
        String jsons = JsonUtils.toJson(maps);
        HttpClient.postUrlencoded("http://api.gamesite.example:8080/games/api/app/recommendPackage/list", jsons, new HttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    // A reply without a "data" array throws JSONException, which is caught below
                    // and leaves both grids as they were.
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    HotSearch = new Gson().fromJson(jsonArray.toString(), new TypeToken<ArrayList<Tuijianyouxi>>() {

                    }.getType());

                    if(sign==1){
                        tuijiaoList.clear();
                        tuijiaoList.addAll(HotSearch);
                        searchHotGameAdapter.notifyDataSetChanged();
                    }else if(sign==2){
                        // A new adapter over HotSearch each time, which keeps hot_game_tujian
                        // positions in line with HotSearch.
                        searchEmptyAdapter = new SearchHotGameAdapter(SearchGameActivity.this, HotSearch);
                        hot_game_tujian.setAdapter(searchEmptyAdapter);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Request request, IOException e) {
                // Failure only runs the base handler; the keyword grid keeps its previous
                // contents.
                super.onFailure(request, e);

            }
        });
    }

    public void getkeyWordDate() {
        Map<String, String> maps = new HashMap<>();
        String jsons = JsonUtils.toJson(maps);
        HttpClient.postUrlencoded("http://api.gamesite.example:8080/games/api/app/keyword/list", jsons, new HttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    List<SearchKeyWork> searchWordList = new Gson().fromJson(jsonArray.toString(), new TypeToken<ArrayList<SearchKeyWork>>() {

                    }.getType());
                    // Clear then addAll keeps the list instance the adapter was built with.
                    keyWorksList.clear();
                    keyWorksList.addAll(searchWordList);
                    hotSearchAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Request request, IOException e) {
                super.onFailure(request, e);
            }
        });
    }

     public void getSearchDate(String name) {
        if (name != null && !"".equals(name)){
            // Set before the request so any getDate from here on fills the empty-result grid.
            sign=2;
            Map<String ,String> maps = new HashMap<>();
            maps.put("name",name);
            String jsons = JsonUtils.toJson(maps);
            // Nothing here makes the pre-search layout visible again once a search has started.
            ll_before_layouy.setVisibility(View.GONE);
            HttpClient.postUrlencoded("http://api.gamesite.example:8080/games/api/app/getPackage/list", jsons, new HttpResponseHandler() {
                @Override
                public void onSuccess(String content) {
                    super.onSuccess(content);
                    try {
                        if (progress != null && progress.isShowing()) {
                            // The spinner is dismissed before the stale-text check, so it also
                            // closes for answers that are then dropped.
                            progress.cancel();
                        }
                        // A late answer for text the box no longer holds is left unshown.
                        if (!name.equals(ed_search.getText().toString())) return;
                        JSONObject jsonObject = new JSONObject(content);
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        searchdateList = new Gson().fromJson(jsonArray.toString(), new TypeToken<ArrayList<SearDateBean>>() {}.getType());
                        searchListAdapter = new SearchListAdapter(SearchGameActivity.this, searchdateList);
                        lv_search_date.setAdapter(searchListAdapter);
                        layout_empty_view.setVisibility(View.GONE);
                        lv_search_date.setVisibility(View.VISIBLE);
                        // Zero matches swaps the list for the empty view and loads recommended
                        // games into it; for example searching a name with no hits shows the hot
                        // grid.
                        if(searchdateList.size()==0){
                            lv_search_date.setVisibility(View.GONE);
                            layout_empty_view.setVisibility(View.VISIBLE);
                            getDate();
                        }else{
                            lv_search_date.setVisibility(View.VISIBLE);
                            layout_empty_view.setVisibility(View.GONE);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Request request, IOException e) {
                    super.onFailure(request, e);
                    if (progress != null && progress.isShowing()) {
                        progress.cancel();
                    }

                }
            });
        }else if(name==null||"".equals(name)){
            lv_search_date.setVisibility(View.GONE);
            layout_empty_view.setVisibility(View.VISIBLE);
            getDate();
        }
    }
    /**
     * Called only from result taps; the name becomes the newest entry unless it is already stored.
     */
    public void writeHistory(String path){//写入历史记录

        List<String> readHistory = readHistory();

        // Scans every stored entry; a duplicate returns without writing, so an existing name is
        // not moved to the newest position.
        for(int i=0;i<readHistory.size();i++){//判断要写入的是否已经存在，如果存在就退出

            if(path.equals(readHistory.get(i))){

                return ;

            }

        }

        SharedPreferences SAVE= getSharedPreferences("search_history",Context.MODE_PRIVATE);

        // point is the slot to write next; with all sixteen filled it is also the oldest, which
        // gets overwritten.
        int point = SAVE.getInt("point", 0);;

        //Editor对象实现对SharedPreferences的读取和修改

        SharedPreferences.Editor edit = SAVE.edit();

        edit.putString("path"+point, path);//保存搜索记录

        // Wraps at sixteen: point=15 writes path15 and stores 0, so the next write reuses path0.
        edit.putInt("point", (point+1)%16);//point存储下一个更新位置

        // commit writes synchronously, so a readHistory right after sees the new entry.
        edit.commit();
    }

    public List<String> readHistory(){//读取历史记录

        List<String> list=new ArrayList<String>();
        //创建集合，逐个通过循环增加搜索记录，然后返回集合

        SharedPreferences SAVE= getSharedPreferences("search_history",Context.MODE_PRIVATE);

        int point = SAVE.getInt("point", 0);//读取下一个更新位置

        // Slot just before point, the newest; point=0 gives (0+15)%16=15.
        int m=(point+15)%16;

        // Walks backwards from the slot before point, the newest, wrapping below 0 to 15. For
        // example, point=3 reads path2, path1, path0, path15 and on down to path3, 16 reads in all.
        // Empty slots are skipped.
        for(int i=0;i<16;i++){//循环读取，point代表更新并记录

            String string = SAVE.getString("path"+m, null);

            // Skipped empty slots mean the list is shorter than sixteen until the ring has filled.
            if(string!=null)
                list.add(string);

            if(m>0)
                m--;

            else

                m=((m-1)+16)%16;

        }
        return list;
    }
    public void localHistory(){

        //查询历史记录，从中取出来十条。因为获得的集合是从最新搜索的开始到之前

        search.clear();

        List<String> readHistory = readHistory();

        // readHistory is newest first, so taking the first ten keeps the ten most recent; eight
        // stored names gives all eight.
        if(readHistory.size()>=10)
        {
            for(int i=0;i<10;i++){
                search.add(readHistory.get(i));
            }
        }
        else
        {
            for(int i=0;i<readHistory.size();i++){
                search.add(readHistory.get(i));
            }
        }

        readHistory();
        // A fresh adapter over search is set each time, so the list shows the rebuilt contents.
        SearchHistoryAdapter searchHistoryAdapter = new SearchHistoryAdapter(this, search);
        lv_seach_history.setAdapter(searchHistoryAdapter);
    }
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Checks only on press-down; the event is always passed on afterwards, so the touch still
        // reaches its target.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                hideSoftInput(v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Returns true only when an EditText has focus and the touch lies outside its window bounds.
     */
    private boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            // Strict comparisons make the edges count as outside; a box at left 40, top 100, 600
            // wide and 80 tall keeps the keyboard only for 40<x<640 and 100<y<180.
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                // 点击的是输入框区域，保留点击EditText的事件
                return false;
            } else {
                return true;
            }
        }
        // No focused view, or focus on something other than an EditText, leaves the keyboard
        // alone.
        return false;
    }

    /**
     * 获取InputMethodManager，隐藏软键盘
     */
    private void hideSoftInput(IBinder token) {
        // A view not attached to a window has no token, so the keyboard is not hidden.
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}

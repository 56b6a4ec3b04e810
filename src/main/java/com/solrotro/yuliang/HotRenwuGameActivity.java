/*
 * Fetches a list of tasks page by page from a JSON endpoint, shows it in a pull-to-refresh list,
 * and opens a detail screen for a tapped item. InitView loads the first page and wires pull-down
 * to reload from offset 0 and pull-up to append the next page. getDateRenwuDate posts startSize as
 * the offset with a limit of 10. It then replaces or extends MrenwuList depending on whether page
 * equals defaultPage, and stores the next offset back into startSize. Every response path ends the
 * refresh spinner and hides the progress dialog.
 */
package com.solrotro.yuliang;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solrotro.adapter.RenWuListViewAdapter;
import com.solrotro.bean.ReuwuBean;
import com.solrotro.utils.HttpClient;
import com.solrotro.utils.HttpResponseHandler;
import com.solrotro.utils.JsonUtils;
import com.solrotro.view.CustomProgress;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class HotRenwuGameActivity extends AppCompatActivity  {

    private PullToRefreshListView renwu_listview;
    private ArrayList<ReuwuBean> MrenwuList = new ArrayList<>();
    private RenWuListViewAdapter renWuListViewAdapter;
    private LinearLayout ll_finsh;

    private CustomProgress progress;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hot_renwu_game);
        InitView();
    }

    /**
     * The request offset, kept as a string; after each load it counts every item the server has
     * sent, including the three dropped from the first page.
     */
    public String startSize = "0";
    public void InitView() {
        renwu_listview = (PullToRefreshListView) findViewById(R.id.renwu_listview);
        renWuListViewAdapter = new RenWuListViewAdapter(HotRenwuGameActivity.this, MrenwuList);
        renwu_listview.setAdapter(renWuListViewAdapter);
        ll_finsh = (LinearLayout) findViewById(R.id.ll_finsh);
        ll_finsh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        renwu_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // The code treats list position i as MrenwuList index i-1 and passes that item's
                // packageName to RenWuXiangQingActivity.
                startActivity(new Intent(HotRenwuGameActivity.this, RenWuXiangQingActivity.class).putExtra("packageName", MrenwuList.get( i-1 ).packageName));
            }

        });
        getDateRenwuDate();
        renwu_listview.setMode(PullToRefreshBase.Mode.BOTH);
        renwu_listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Resetting both page and startSize makes the next response replace the list
                // instead of appending to it.
                page = defaultPage;
                 startSize = "0";
                getDateRenwuDate();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // page is never sent to the server; it only tells the response handler to append
                // rather than replace.
                page ++;
                getDateRenwuDate();
            }
        });
    }

    /**
     * Both fields start at 0, so the first load counts as the default page.
     */
    public int defaultPage;
    public int  page;
    public void getDateRenwuDate() {

        // The dialog is created once and shown again on later loads.
        if(progress == null){
            progress = CustomProgress.show(HotRenwuGameActivity.this, "正在加载数据...",true);
        }else{
            progress.show();
        }

        Map<String,String> maps = new HashMap<>();
        maps.put("offset", startSize);
        maps.put("limit", "10");
        String jsons = JsonUtils.toJson(maps);
        String url = "http://api.tasks.example:8080/ylgames/api/app/task/selectByActivityList";
        HttpClient.postUrlencoded(url,jsons, new HttpResponseHandler() {

            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                try {
                    if (progress != null && progress.isShowing()) {
                        progress.cancel();
                    }
                    JSONObject jsonObject = new JSONObject(content);

                    // A code of "0" means success; any other code shows the server's message and
                    // leaves the list unchanged.
                    if ("0".equals(jsonObject.getString("code"))) {
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        ArrayList<ReuwuBean> renwuList = new Gson().fromJson(jsonArray.toString(), new TypeToken<ArrayList<ReuwuBean>>() {
                        }.getType());

                        String total = jsonObject.getString("total");

                        // Compared as strings: with total "20" and startSize "20", everything has
                        // been loaded, so the list and the offset stay as they are.
                        if (total.equals(startSize)) {
                            Toast.makeText(HotRenwuGameActivity.this, "已经是最后一条数据了", Toast.LENGTH_LONG).show();
                        } else {
                            if (page == defaultPage) {
                                MrenwuList.clear();
                                // The first page skips its first three items; a first page of 3 or
                                // fewer items leaves the list empty.
                                for (int o = 3; o < renwuList.size(); o++) {
                                    MrenwuList.add(renwuList.get(o));
                                }
                            } else {
                                MrenwuList.addAll(renwuList);
                            }

                            // Adding back the three skipped items gives the next offset: a first
                            // page of 10 keeps 7 items and sets the offset to 10, and a following
                            // page of 10 makes 17 items and an offset of 20.
                            startSize =  ( MrenwuList.size() + 3 )+"";
                            renWuListViewAdapter.notifyDataSetChanged();
                        }

                    } else {
                        Toast.makeText(HotRenwuGameActivity.this, jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                    }
                    // Ends the pull-to-refresh spinner whether or not the list changed.
                    renwu_listview.onRefreshComplete();

                } catch (Exception e) {
                    e.printStackTrace();
                    // A parse error also ends the refresh; the progress dialog was already
                    // cancelled at the top of onSuccess.
                    renwu_listview.onRefreshComplete();
                }
            }

            @Override
            public void onFailure(Request request, IOException e) {
                super.onFailure(request, e);

                // A network failure ends the refresh and hides the dialog without showing a
                // message, leaving the list and offset unchanged.
                renwu_listview.onRefreshComplete();
                if (progress != null && progress.isShowing()) {
                    progress.cancel();
                }
            }
        });
    }

}

/*
 * Shows the task list. initView inflates the pull-to-refresh list and sends item clicks to the
 * detail screen. initData posts a request for the first 10 tasks and refills the shared list in
 * place on success. The adapter and MrenwuList are created on the first initData call and reused
 * afterwards. Clicks read packageName from MrenwuList, so initData must have run before an item
 * can be tapped.
 */
package com.solrotro.pager;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solrotro.adapter.RenWuListViewAdapter;
import com.solrotro.bean.ReuwuBean;
import com.solrotro.utils.HttpClient;
import com.solrotro.utils.HttpResponseHandler;
import com.solrotro.utils.JsonUtils;
import com.solrotro.yuliang.R;
import com.solrotro.yuliang.RenWuXiangQingActivity;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 任务页：任务列表
 */
public class RenwuPager extends BasePager {
    private PullToRefreshListView renwu_listview;
    private RenWuListViewAdapter renWuListViewAdapter;
    /**
     * The adapter holds this same list instance. It is cleared and refilled, never replaced, so
     * the adapter always sees the current data.
     */
    private ArrayList<ReuwuBean> MrenwuList;

    public RenwuPager(Context context) {
        super(context);
    }

    @Override
    public View initView() {
        View view = View.inflate(context, R.layout.viewpager_main03, null);
        renwu_listview = (PullToRefreshListView) view.findViewById(R.id.renwu_listview);
        renwu_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The click position counts header views such as the pull-to-refresh header, so
                // they are subtracted to get the list index; e.g. with one header, position 1 maps
                // to MrenwuList index 0.
                int index = i - renwu_listview.getHeaderViewsCount();
                context.startActivity(new Intent(context, RenWuXiangQingActivity.class).putExtra("packageName", MrenwuList.get(index).packageName));
            }
        });
        return view;
    }

    @Override
    public void initData() {
        if (renWuListViewAdapter == null) {
            MrenwuList = new ArrayList<>();
            renWuListViewAdapter = new RenWuListViewAdapter(context, MrenwuList);
            renwu_listview.setAdapter(renWuListViewAdapter);
        }
        // JsonUtils turns this map into {"offset":"0","limit":"10"}, which HttpClient splits back
        // into the form fields offset=0 and limit=10.
        Map<String, String> maps = new HashMap<>();
        maps.put("offset", "0");
        maps.put("limit", "10");
        HttpClient.postUrlencoded("http://api.games.example:8080/ylgames/api/app/task/selectByActivityList", JsonUtils.toJson(maps), new HttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    // A code of "0" means success. Any other code shows the server's message and
                    // leaves the list unchanged; parse errors are only logged.
                    if ("0".equals(jsonObject.getString("code"))) {
                        ArrayList<ReuwuBean> list = new Gson().fromJson(jsonObject.getJSONArray("data").toString(), new TypeToken<ArrayList<ReuwuBean>>() {
                        }.getType());
                        MrenwuList.clear();
                        MrenwuList.addAll(list);
                        renWuListViewAdapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Request request, IOException e) {
                super.onFailure(request, e);
                Toast.makeText(context, "网络异常，请稍后再试", Toast.LENGTH_SHORT).show();
            }
        });
    }
}

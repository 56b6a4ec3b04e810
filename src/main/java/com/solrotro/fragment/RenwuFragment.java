/*
 * Shows a task screen: a header with a banner image and a grid of up to three recommended entries,
 * above a pull-to-refresh list of daily tasks. Each resume or pull-down posts one request, and its
 * data array is split into the two lists that back both adapters. After that, a second request
 * picks a popup. The popup is drawn at random from entries at position "2", counted per icon URL
 * in shared preferences against its rule limit, and shown after a random delay. Taps on grid or
 * list items open a detail screen keyed by package name.
 */
package com.solrotro.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solrotro.adapter.RecommendAdapter;
import com.solrotro.adapter.RenWuListViewAdapter;
import com.solrotro.bean.PopInfoBean;
import com.solrotro.bean.ReuwuBean;
import com.solrotro.utils.GridViewRe;
import com.solrotro.utils.HttpClient;
import com.solrotro.utils.HttpResponseHandler;
import com.solrotro.utils.JsonUtils;
import com.solrotro.view.CustomProgress;
import com.solrotro.view.Pop_AlertDialog;
import com.solrotro.yuliang.HotRenwuGameActivity;
import com.solrotro.yuliang.R;
import com.solrotro.yuliang.RenWuXiangQingActivity;
import com.squareup.okhttp.Request;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class RenwuFragment extends BaseFragment2 implements View.OnClickListener {
    private RecommendAdapter recommendAdapter;//上部热门游戏适配器
    private RenWuListViewAdapter renWuListViewAdapter;//下部每日任务适配器
    private GridViewRe hot_game_layout;
    private TextView tv_click_more;
    /**
     * Guards initView so listeners, header and adapters are set up once, even though the same root
     * view is handed back on every onCreateView.
     */
    private boolean isfirstSing=true;
    private PullToRefreshListView renwu_listview;//下部每日任务listView；
    /**
     * Filled in place from the fourth item of the response onward; the list adapter holds this
     * same instance, so it is cleared and refilled rather than replaced.
     */
    private ArrayList<ReuwuBean> MrenwuList=new ArrayList<>();//每日任务数据
    /**
     * Holds at most the first three response items and backs the header grid adapter.
     */
    private ArrayList<ReuwuBean> tuijian=new ArrayList<>();
    private ImageView youxixiangqing_bigpic;//大图标
    //页数
    public int page = 0;
    public int defaultPage = 0;
    private Pop_AlertDialog pop_alertDialog01;

    private boolean hasView =false;
    private boolean canShow=true;
    private View rootView;
    private CustomProgress progress;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The inflated view is kept across view recreation, so list contents and header survive
        // when the fragment's view is rebuilt.
        if (rootView==null){
            rootView = inflater.inflate(R.layout.viewpager_main03,null);

        }
        // A cached view may still be attached to its old container; Android refuses to add a view
        // that already has a parent, so it is detached first.
        ViewGroup parent = (ViewGroup)rootView.getParent();
        if (parent!=null){
            parent.removeView(rootView);
        }

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Because rootView is reused, onViewCreated can run again on an already set-up view;
        // adding the header a second time would duplicate it.
        if (isfirstSing){
            isfirstSing=false;
            initView(view);
            MobclickAgent.onEvent(getActivity(), "renwu");
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloads on every resume, so returning from the detail screen also refreshes both lists.
        getDateRenwuDate();
    }

    public void initView(View view){

        renwu_listview=(PullToRefreshListView) view.findViewById(R.id.renwu_listview);
        renWuListViewAdapter=new RenWuListViewAdapter(getActivity(),MrenwuList);


        View headerView=getActivity().getLayoutInflater().inflate(R.layout.renlayout_header,null);
        // The header scrolls with the list, which shifts list positions: the item at position 2
        // maps to MrenwuList index 0.
        renwu_listview.getRefreshableView().addHeaderView(headerView, null, true);
        renwu_listview.setAdapter(renWuListViewAdapter);
        hot_game_layout=(GridViewRe) headerView.findViewById(R.id.hot_game_layout);
        tv_click_more=(TextView) headerView.findViewById(R.id.tv_click_more);

        recommendAdapter=new RecommendAdapter(getActivity(),tuijian);
        hot_game_layout.setAdapter(recommendAdapter);
        tv_click_more.setOnClickListener(this);


        youxixiangqing_bigpic=(ImageView) headerView.findViewById(R.id.youxixiangqing_bigpic);

        //Listview的item点击事件，前两项为刷新头和自定义头部
        renwu_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // Taps on the headers or on any position past the data are ignored, which also
                    // covers a click that lands while the list is being refilled.
                    if (i - 2 < 0 || i - 2 >= MrenwuList.size()) {
                        return;
                    }
                    startActivity(new Intent(getActivity(), RenWuXiangQingActivity.class).putExtra("packageName",MrenwuList.get(i-2).packageName));
            }
        });

        //GridView里面的Item点击事件
        hot_game_layout.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // Grid positions match tuijian indices directly, because the grid has no header.
                startActivity(new Intent(getActivity(),RenWuXiangQingActivity.class).putExtra("packageName",tuijian.get(i).packageName));
            }
        });
        //设置模式   该控件可以设置上拉刷新  下啦刷新   或者不能刷新
        renwu_listview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

        //监听下啦刷新操作
        renwu_listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                getDateRenwuDate();
            }
        });
    }

    /**
     * 网络请求获取每日任务和热门任务数据显示在界面上
     */
    public void getDateRenwuDate(){

        // The progress dialog is created once and reused for later loads.
        if (progress==null){
            progress = CustomProgress.show(getActivity(), "正在加载数据...", true);
        }else {
            progress.show();
        }
        Map<String,String> maps=new HashMap<>();
        // Always asks for the first page of ten; the page fields play no part in the request.
        maps.put("offset","0");
        maps.put("limit","10");
        String jsons= JsonUtils.toJson(maps);
        HttpClient.postUrlencoded("http://api.games.example:8080/ylgames/api/app/task/selectByActivityList",jsons, new HttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                try {
                    // The spinner and refresh indicator are stopped before the detached-fragment
                    // check, so they never stay visible when the result is dropped.
                    if (progress!=null&&progress.isShowing()){
                        progress.cancel();
                    }
                    renwu_listview.onRefreshComplete();
                    // The response can arrive after the fragment has left its activity; the toasts
                    // and Glide below all need a context.
                    if (getActivity()==null){
                        return;
                    }
                    JSONObject jsonObject=new JSONObject(content);
                    String code=jsonObject.getString("code");
                    if ("0".equals(code)){
                        JSONArray arrayResult=jsonObject.getJSONArray("data");
                        Gson gson=new Gson();
                        ArrayList<ReuwuBean> renwuList=gson.fromJson(arrayResult.toString(),new TypeToken<ArrayList<ReuwuBean>>(){}.getType());
                        MrenwuList.clear();
                        tuijian.clear();
                        //前三项为推荐，其余为每日任务
                        for (int i=0;i<3&&i<renwuList.size();i++){
                            tuijian.add(renwuList.get(i));
                        }

                        for (int i=3;i<renwuList.size();i++){
                            MrenwuList.add(renwuList.get(i));
                        }
                        recommendAdapter.notifyDataSetChanged();
                        renWuListViewAdapter.notifyDataSetChanged();
                        // The banner URL is a top-level field of the response, not part of the
                        // data array; the placeholder image also stands in when loading fails.
                        Glide.with(getActivity()).load(jsonObject.getString("banner")).placeholder(R.drawable.image_category1).error(R.drawable.image_category1).into(youxixiangqing_bigpic);

                        // The popup is looked up only after a successful task load, so each resume
                        // or refresh can trigger a popup check.
                        getPopData();
                    }else {
                        Toast.makeText(getActivity(),jsonObject.getString("message"),Toast.LENGTH_LONG).show();
                    }

                }catch (Exception e){
                    e.printStackTrace();
                    Toast.makeText(getActivity(),"数据加载失败，请刷新重试",Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Request request, IOException e) {
                super.onFailure(request, e);
                if (progress!=null&&progress.isShowing()){
                    progress.cancel();
                }
                renwu_listview.onRefreshComplete();
                if (getActivity()==null){
                    return;
                }
                Toast.makeText(getActivity(),"网络异常，请稍后再试",Toast.LENGTH_LONG).show();

            }
        });
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_click_more:
                startActivity(new Intent(getActivity(), HotRenwuGameActivity.class));
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    //根据icon地址创建弹窗，随机延时后显示弹窗
    private void showPopup(String popIconUrl){
        pop_alertDialog01 = new Pop_AlertDialog(getActivity(),R.style.dialog_guess,popIconUrl);

        // The delay is 0, 1000 or 2000 ms, from nextInt(3) giving 0 to 2.
        int second = new Random().nextInt(3) * 1000;
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Each Timer owns a background thread; cancelling it after its single run lets
                // that thread end.
                timer.cancel();
                Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                // The task runs on the timer thread, so showing the dialog has to be posted to the
                // UI thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(canShow){
                            pop_alertDialog01.show();
                        }
                    }
                });

            }
        }, second);
    }

    //获取弹窗的数据，最终获取到的是icon地址，在showPopup()方法中使用。
    private void getPopData(){
        HttpClient.postUrlencoded("http://api.games.example:8080/ylgames/api/app/getPopup/list","", new HttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                try {
                    JSONObject jsonObject=new JSONObject(content);
                    JSONArray popInfoList = jsonObject.getJSONArray("data");
                    Gson gson = new Gson();
                    ArrayList<PopInfoBean> allPopInfoBeanList = gson.fromJson(popInfoList.toString(), new TypeToken<ArrayList<PopInfoBean>>(){}.getType());
                    if(allPopInfoBeanList == null||allPopInfoBeanList.size() < 1){
                        return;
                    }
                    ArrayList<PopInfoBean> localPopInfoBeanList = new ArrayList<>();
                    for(int i = 0; i < allPopInfoBeanList.size(); i ++ ){
                        // Only entries whose positionId is "2" are eligible for this screen.
                        if("2".equals(allPopInfoBeanList.get(i).positionId)){
                                localPopInfoBeanList.add(allPopInfoBeanList.get(i));
                            }

                    }
                    if(localPopInfoBeanList == null||localPopInfoBeanList.size() < 1){
                        return;
                    }

                    Random mrandom =new Random();
                    // One eligible popup is chosen uniformly at random on each load.
                    PopInfoBean popInfoBean = localPopInfoBeanList.get(mrandom.nextInt(localPopInfoBeanList.size()));
                    String rule = popInfoBean.rule;
                    String popIconUrl = popInfoBean.icon;
                    // The show count is stored under the icon URL, so popups sharing an icon share
                    // one counter.
                    String popTime = getSharedPreferenceValue(popIconUrl);
                    if (popTime.equals("")||popTime.isEmpty()) {//该弹窗还未显示过，直接显示并记录次数
                        putSharedPreferenceValue(popIconUrl, "1");
                        showPopup(popIconUrl);
                    } else {//已显示过时，显示次数未达到规则上限才再次显示
                        // A non-numeric stored count or rule throws here and is swallowed by the
                        // catch below, so no popup is shown.
                        int intPopTime = Integer.parseInt(popTime);
                        int intRule = Integer.parseInt(rule);
                        // Example with rule "3": the first load stores 1 and shows the popup, and
                        // later loads store 2, then 3, showing it each time; once the count is 3,
                        // 3 < 3 fails and it is not shown again.
                        if (intPopTime < intRule) {
                            String newopTime = (intPopTime+1)+"";
                            putSharedPreferenceValue(popIconUrl, newopTime);
                            showPopup(popIconUrl);
                        }
                    }

                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Request request, IOException e) {
                // Popup failures are silent; the task list is already displayed by then.
                super.onFailure(request, e);

            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dismisses any popup already showing when the screen leaves the foreground; the dialog
        // exists only after a popup has been chosen.
        if(pop_alertDialog01!=null){
            pop_alertDialog01.dismiss();

        }
    }
}

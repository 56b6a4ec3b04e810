/*
 * Lists the installed apps with an open and an uninstall button on each row, then may pop up one
 * ad dialog. onCreate shows the progress bar and calls initView, which loads the list on a worker
 * thread and posts it to the handler. The handler builds a fresh adapter, reveals the list and
 * calls getPopData. getPopData filters the fetched popups to positionId "7" and picks one at
 * random. showPopup shows that ad after a short delay, unless the stored show count for its icon
 * has already reached the ad's rule. Finishing an uninstall calls initView again, which repeats
 * the whole chain.
 */
package com.solrotro.yuliang;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solrotro.bean.AppInfo;
import com.solrotro.bean.PopInfoBean;
import com.solrotro.utils.AppInfoProvider;
import com.solrotro.utils.HttpClient;
import com.solrotro.utils.HttpResponseHandler;
import com.solrotro.view.Pop_AlertDialog;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class YingYongGuanLiActivity extends BaseActivity {

    ListView listView;
    /**
     * Replaced wholesale on each load; the adapter and the positions passed to startApp and
     * uninstall both index into the current list.
     */
    private List<AppInfo> appInfoList;
    private AppInfoAdapter adapter;
    private ProgressBar yingyongguanli_progressbar;
    private ImageView wodeyouxifinsh;
    private Pop_AlertDialog pop_alertDialog01;

    /**
     * Created during the activity's construction, so handleMessage runs on that thread, and
     * msg.obj is the List<AppInfo> sent by initView. Each delivery builds a new adapter and then
     * calls getPopData, so every reload, including the one after an uninstall, can show another
     * popup.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            appInfoList = (List<AppInfo>) msg.obj;
            adapter = new AppInfoAdapter();
            listView.setAdapter(adapter);
            yingyongguanli_progressbar.setVisibility(View.INVISIBLE);
            listView.setVisibility(View.VISIBLE);
            getPopData();

        }

        ;
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yinyongguanli);
        yingyongguanli_progressbar = (ProgressBar) findViewById(R.id.yingyongguanli_progressbar);
        listView = (ListView) findViewById(R.id.list_wodeyouxi);
        wodeyouxifinsh = (ImageView) findViewById(R.id.wodeyouxifinsh);
        wodeyouxifinsh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        yingyongguanli_progressbar.setVisibility(View.VISIBLE);
        // The list stays hidden behind the progress bar until the handler receives the first load.
        listView.setVisibility(View.INVISIBLE);
        initView();
        // 设置监听器
        /*
         * 卸载监听
         * 1.需要知道具体卸载哪一个应用(点击卸载,哪一个应用卸载哪一个)
         * 点击条目中的卸载,此时仅仅知道位置
         * <p>
         * 2.需要写意图
         * 需要知道卸载应用的包名(AppInfo)
         * <p>
         * 3.传递AppInfo对象卸载
         * listView.setOnItemClickListener是给ListView
         * item的监听,而ListView中adapter给每条数据的的条目中空间添加监听,所以不能用,只能用位置
         */
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });

    }

    private void initView() {
        // Only the slow call runs off the main thread; the result goes back through the handler,
        // and the handler does all the view changes.
        new Thread() {
            public void run() {
                handler.sendMessage(handler.obtainMessage(0, AppInfoProvider.getAppInfoList(getApplication())));
            }
        }.start();
    }

    // 打开指定应用
    private void startApp(int position) {
        PackageManager pm = getPackageManager();
        // position comes from the row's last bind, so it indexes the list the adapter is currently
        // showing.
        Intent launchIntent = pm.getLaunchIntentForPackage(appInfoList.get(position).getPackageName());
        // 没有启动界面的应用无法打开
        if (launchIntent == null) {
            return;
        }
        startActivity(launchIntent);
    }

    // 卸载
    private void uninstall(int position) {
        // Asks the system to remove the package named in the "package:" URI; it is started for a
        // result so that onActivityResult runs when the user returns.
        Intent intent = new Intent();
        intent.setAction("android.intent.action.DELETE");// 删除
        intent.addCategory("android.intent.category.DEFAULT");// 默认
        intent.setData(Uri.parse("package:" + appInfoList.get(position).getPackageName()));
        startActivityForResult(intent, 0);
    }

    // 由于上面是返回时,需要更新
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The list reloads whatever resultCode holds, so backing out of the uninstall prompt still
        // refetches the apps and the popup data.
        super.onActivityResult(requestCode, resultCode, data);

        // 返回重新加载数据
        initView();
    }

    /**
     * Has the public (View) signature that a layout's android:onClick attribute needs, and does
     * the same as the back icon's listener.
     */
    public void finsh(View view) {
        finish();
    }

    // -----------------Listview中adapter设置方式(重点)------------
    private class AppInfoAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The handler sets appInfoList before it creates the adapter, so the list is never
            // null here.
            return appInfoList.size();
        }

        @Override
        public AppInfo getItem(int position) {
            return appInfoList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Rows are recycled: a view is inflated only when convertView is null, and its child
            // lookups are cached in a ViewHolder stored as the tag, so a recycled view must
            // already carry that tag.
            final ViewHolder viewHolder;
            // 重用历史缓存的view
            if (convertView == null) {
                convertView = View.inflate(getApplicationContext(), R.layout.item_yingyongguanli, null);
                viewHolder = new ViewHolder();
                viewHolder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
                viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                viewHolder.tv_version = (TextView) convertView.findViewById(R.id.tv_version);
                viewHolder.tv_size = (TextView) convertView.findViewById(R.id.tv_size);
                viewHolder.btn_xiezai = (TextView) convertView.findViewById(R.id.btn_xiezai);
                viewHolder.btn_open = (TextView) convertView.findViewById(R.id.btn_open);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // 根据位置,设置数据
            AppInfo appInfo = getItem(position);
            // Every field is rewritten on each bind, because a recycled row may still show another
            // app's data.
            viewHolder.iv_icon.setImageDrawable(appInfo.getIcon());
            viewHolder.tv_name.setText(appInfo.getName());
            viewHolder.tv_version.setText(appInfo.getVersion());
            viewHolder.tv_size.setText(appInfo.getSize());

            // 卸载
            viewHolder.btn_xiezai.setOnClickListener(new View.OnClickListener() {

                // A new listener is set on every bind, so a recycled row acts on its current
                // position and not on the one it was first built for.
                @Override
                public void onClick(View v) {
                    // 卸载应用步骤
                    // 1.需要知道卸载谁(卸载点击卸载按钮,添加监听事件)
                    // 2.卸载意图
                    // 3.点击这个条目的卸载,而不是整个listview的卸载
                    uninstall(position);
                }
            });

            // 打开应用
            viewHolder.btn_open.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // 根据该条目应用的包名启动应用程序
                    startApp(position);
                }
            });

            return convertView;
        }

    }

    /*
     * ViewHolder简化代码,方便复用
     * item中的控件有多少种,就创建多少个变量
     */
    private class ViewHolder {

        private ImageView iv_icon;
        private TextView tv_name;
        private TextView tv_version;
        private TextView tv_size;
        private TextView btn_xiezai;
        private TextView btn_open;
    }


    // 1.申明AlertDialog
    private void showPopup(final String popIconUrl, final String popTime) {
        // The dialog is built at once but shown only after the delay; popTime is the count that
        // gets stored only if the dialog actually appears.
        pop_alertDialog01 = new Pop_AlertDialog(this, R.style.dialog_guess, popIconUrl);

        // 随机延迟0到2秒后显示广告
        int second = new Random().nextInt(3) * 1000;
        // second is 0, 1000 or 2000 ms, because nextInt(3) yields 0, 1 or 2.
        final Timer timerPop = new Timer();
        timerPop.schedule(new TimerTask() {
            public void run() {
                // The timer cancels itself inside its only task, which ends its background thread
                // after this single run.
                timerPop.cancel();
                // TimerTask runs on the timer's own thread, so the dialog and preference work is
                // posted to the UI thread.
                YingYongGuanLiActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // canShow is false between onPause and onResume, so a delay that ends
                        // while the screen is paused drops the popup and its count is not stored.
                        if (canShow) {
                            putSharedPreferenceValue(popIconUrl, popTime);
                            pop_alertDialog01.show();
                        }

                    }
                });
            }
        }, second);

    }

    /**
     * Written by onResume and onPause and read inside the UI-thread runnable, so it is only
     * touched on the main thread.
     */
    private boolean canShow = true;

    @Override
    protected void onResume() {
        super.onResume();
        canShow = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        canShow = false;
    }

    private void getPopData() {
        String url = "http://api.gamebox.example:8080/games/api/app/getPopup/list";
        String jsonStr = "";
        HttpClient.postUrlencoded(url, jsonStr, new HttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                try {

                    JSONObject jsonObject = new JSONObject(content);
                    // A missing "data" array or bad JSON throws here and lands in the catch at the
                    // end, so no popup shows.
                    JSONArray data = jsonObject.getJSONArray("data");
                    Gson gson = new Gson();
                    ArrayList<PopInfoBean> allPopInfoBeanList = gson.fromJson(data.toString(), new TypeToken<ArrayList<PopInfoBean>>() {
                    }.getType());

                    if (allPopInfoBeanList == null || allPopInfoBeanList.size() < 1) {
                        return;
                    }
                    // positionId 为 7 的是我的应用广告位

                    ArrayList<PopInfoBean> localPopInfoBeanList = new ArrayList<>();


                    for (int i = 0; i < allPopInfoBeanList.size(); i++) {
                        // Calling equals on the literal means a null positionId simply doesn't
                        // match instead of throwing.
                        if ("7".equals(allPopInfoBeanList.get(i).positionId)) {
                            localPopInfoBeanList.add(allPopInfoBeanList.get(i));
                        }
                    }

                    if (localPopInfoBeanList == null || localPopInfoBeanList.size() < 1) {
                        return;
                    }

                    // 随机显示一个广告
                    Random random = new Random();
                    // Picks an index from 0 to size minus 1; with three matching ads it is 0, 1 or
                    // 2, each equally likely.
                    int RandomInfo = random.nextInt(localPopInfoBeanList.size());
                    PopInfoBean popInfoBean = localPopInfoBeanList.get(RandomInfo);

                    // 广告最多显示次数
                    String rule = popInfoBean.rule;
                    String popIconUrl = popInfoBean.icon;

                    // 本地存储该广告已显示的次数
                    String popTime = getSharedPreferenceValue(popIconUrl);
                    if (popTime.equals("") || popTime.isEmpty()) {
                        // 现在要显示该广告了
                        String newopTime = 1 + "";
                        showPopup(popIconUrl, newopTime);

                    } else {
                        // 已显示过
                        int intPopTime = Integer.parseInt(popTime);
                        int intRule = Integer.parseInt(rule);

                        // For example, stored "2" with rule "3": 2 < 3, so the ad shows and "3" is
                        // passed on. The next time, 3 < 3 fails and this ad never shows again.
                        if (intPopTime < intRule) {
                            // 现在要显示该广告了
                            int newPopTime = 1 + intPopTime;
                            String newopTime = newPopTime + "";
                            showPopup(popIconUrl, newopTime);
                        }

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(Request request, IOException e) {
                // Only the superclass handling runs on failure, so no popup appears.
                super.onFailure(request, e);
            }
        });
    }
}

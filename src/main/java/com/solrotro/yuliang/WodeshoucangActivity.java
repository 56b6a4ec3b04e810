/*
 * Shows the signed-in user's collected games in a list and drives each row's download button. Each
 * onResume fetches the collection from the server and builds one AppInfo per game in mAppInfos,
 * keyed by download URL. Each row's status is worked out from saved download progress, APK files
 * in the download folder and the installed packages. Three receivers then keep those AppInfo
 * objects and the visible row text in step: download progress broadcasts, delete broadcasts and
 * system package-added events. onCreate also requests popup data and shows one popup after a
 * random delay, and onPause clears canShow so a popup that arrives late is skipped.
 */
package com.solrotro.yuliang;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solrotro.adapter.ShoucangAdapter;
import com.solrotro.bean.PopInfoBean;
import com.solrotro.bean.Tuijianyouxi;
import com.solrotro.downloadlibrary.AppInfo;
import com.solrotro.downloadlibrary.DownloadInfo;
import com.solrotro.downloadlibrary.DownloadManager;
import com.solrotro.listener.OnButtonClickListener;
import com.solrotro.service.DownloadService;
import com.solrotro.utils.HasInstalledApps;
import com.solrotro.utils.HttpClient;
import com.solrotro.utils.HttpResponseHandler;
import com.solrotro.utils.JsonUtils;
import com.solrotro.utils.Utils;
import com.solrotro.view.Pop_AlertDialog;
import com.squareup.okhttp.Request;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WodeshoucangActivity extends BaseActivity implements OnButtonClickListener {
    private ListView wodeshoucang_list;
    private ShoucangAdapter shoucangAdapter;
    private MyInstalledReceiver installedReceiver;
    private DownloadReceiver mReceiver;
    private String userTicket;
   private ArrayList<Tuijianyouxi>  shoucanglist=new ArrayList<>();
   /**
    * Shared by the adapter and all three receivers, keyed by download URL. It is only ever added
    * to, so entries from earlier loads stay in it across reloads.
    */
   private Map<String, AppInfo> mAppInfos = new HashMap<>();// 存放所有应用的信息
    /**
     * Set only once an adapter is attached. The receivers ignore every broadcast until then, so
     * they never look up rows of an empty list.
     */
    private boolean hasView = false;
    private boolean hasRegistInstalledBroadcast = false;
    private ArrayList<String> hasInstalledAppPakagename;
    private Pop_AlertDialog pop_alertDialog01;
    /**
     * Set true on resume and false on pause. The delayed popup checks it on the UI thread just
     * before showing.
     */
    private boolean canShow=true;
    private DeleteReceiver deleteReceiver;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wodeshoucang);
        // Static reference to the most recently created instance.
        instance = this;
        wodeshoucang_list = (ListView)findViewById(R.id.wodeshoucang_list);
        wodeshoucang_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(WodeshoucangActivity.this, YouxixiangqingActivity.class);
                // Reads shoucanglist, which each successful load replaces with the same list
                // handed to the adapter, so the position matches the row.
                intent.putExtra("packageName", shoucanglist.get(position).getPackageName());
                startActivity(intent);
            }
        });
        // 请求弹窗数据
        getPopData();

    }
    @Override
    protected void onResume() {
        super.onResume();
        canShow=true;
        // Reloads the collection every time the activity comes to the front, and recomputes every
        // status.
        initwodeshoucang();
        // The package receiver is guarded by the flag so it is registered once. The two local
        // receivers instead unregister themselves inside register() and register03() before
        // registering again.
        if(!hasRegistInstalledBroadcast) {
            register02();
        }
        register();
        register03();
    }
    @Override
    protected void onDestroy() {
        unRegister();
        unRegister02();
        unRegister03();
        super.onDestroy();
    }
    public void finsh(View view){
        finish();
    }

    public static WodeshoucangActivity instance;
    /**
     * Posts the ticket with start 0 and size 10, so only the first page of at most ten collected
     * games is requested. Nothing changes on failure or on a non-"0" code.
     */
    public void initwodeshoucang(){
        Map<String,String> maps=new HashMap<String,String>();
        userTicket=getSharedPreferenceValue("ticket");
        maps.put("ticket",userTicket);
        maps.put("start","0");
        maps.put("size","10");
        String jsons= JsonUtils.toJson(maps);
        HttpClient.postUrlencoded("http://api.games-portal.example:8080/ylgames/api/account/appcollect/list", jsons, new HttpResponseHandler() {
            @Override
            public void onFailure(Request request, IOException e) {
                super.onFailure(request, e);
            }

            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                JSONObject jsonObject= null;
                try {
                    jsonObject = new JSONObject(content);
                    if(jsonObject.getString("code").equals("0")){
                     // Replaces the whole list, so rows dropped on the server disappear after the
                     // next resume.
                     shoucanglist=new Gson().fromJson(jsonObject.getJSONObject("data").getJSONArray("list").toString(),new TypeToken<ArrayList<Tuijianyouxi>>(){}.getType());
                        for (Tuijianyouxi tuijianyouxiBean : shoucanglist) {
                            AppInfo appInfo = new AppInfo(tuijianyouxiBean.getName(), tuijianyouxiBean.getIcon()
                                    , tuijianyouxiBean.getApplication().getDownloadUrl(), tuijianyouxiBean.getPackageName());
                            // Games that share a download URL share one AppInfo, because the later
                            // one overwrites the earlier one.
                            mAppInfos.put(appInfo.getUrl(), appInfo);
                        }
                        // Ensures the folder exists before listFiles, which returns null for a
                        // missing directory.
                        File file = new File(DownloadManager.SAVE_PATH);
                        if (!file.exists()) {
                            file.mkdirs();
                        }
                        // Starts as every file in the download folder. The checks below remove
                        // files that have saved progress or whose package is installed, so a file
                        // still listed is a finished, uninstalled download.
                        ArrayList<File> apks = new ArrayList<File>();
                        // 如果目录不是空目录
                        File[] files = file.listFiles();
                        if (files != null && files.length > 0) {
                            for (File f : files) {
                                apks.add(f);
                            }
                        }
                        hasInstalledAppPakagename = HasInstalledApps.getHasInstalledapps(); // 获取已安装应用的包名
                        for (AppInfo appInfo : mAppInfos.values()) {
                            // The APK for a game is always looked for at SAVE_PATH/<name>.apk,
                            // matched by display name rather than by URL.
                            File apk = new File(DownloadManager.SAVE_PATH, appInfo.getName() + ".apk");
                            DownloadInfo downloadInfo = DownloadManager.getInstance().getDownloadProgress(
                                    appInfo.getUrl());
                            // A saved progress record marks the download as unfinished (status 4),
                            // and the file is taken out of apks so the last check cannot turn it
                            // into 6.
                            if (downloadInfo != null) {
                                appInfo.setProgress(downloadInfo.getProgress());
                                appInfo.setDownloadPerSize(Utils.getDownloadPerSize(
                                        downloadInfo.getFinished(), downloadInfo.getLength()));
                                appInfo.setStatus(4);

                                if (apks.contains(apk)) {
                                    apks.remove(apk);
                                }
                            }
                            // Status 7 is what the code sets whenever a package is found
                            // installed.
                            if (hasInstalledAppPakagename != null
                                    && hasInstalledAppPakagename.contains(appInfo.getPackageName())) {
                                appInfo.setStatus(7);
                            }
                            // When the APK is on disk, its own package name replaces the one from
                            // the server before the installed check.
                            if (apk.isFile() && apk.exists()) {
                                String packageName = Utils.getApkFilePackage(WodeshoucangActivity.this, apk);
                                appInfo.setPackageName(packageName);
                                if (Utils.isAppInstalled(WodeshoucangActivity.this, packageName)) {
                                    appInfo.setStatus(7);
                                    if (apks.contains(apk)) {
                                        apks.remove(apk);
                                    }
                                }
                            }
                            // Later checks overwrite earlier ones. Example: a game with no saved
                            // progress whose APK exists but whose package is not installed stays
                            // in apks and ends at 6. If that APK's package is installed, it is
                            // removed above and keeps 7.
                            if (apks.contains(apk)) {
                                appInfo.setStatus(6);
                            }
                        }
                        // A new adapter is built on every successful load and given the same
                        // mAppInfos map the receivers update.
                        shoucangAdapter=new ShoucangAdapter(WodeshoucangActivity.this,shoucanglist,userTicket);
                        shoucangAdapter.setAppInfo(mAppInfos);
                        wodeshoucang_list.setAdapter(shoucangAdapter);
                        hasView = true;
                        shoucangAdapter.setOnItemClickListener(WodeshoucangActivity.this);
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }
        });

    }
    @Override
    public void onButtonClick(View v, int position, AppInfo appInfo) {
        // Statuses 1 and 3 pause, 6 installs and 7 opens. Every other status, 0, 4 and 5 included,
        // starts or resumes a download under the stored "wifi" preference.
        if (appInfo.getStatus() == 3 || appInfo.getStatus() == 1) {
            pause(appInfo.getUrl());
        } else if (appInfo.getStatus() == 6) {
            install_1(position, appInfo);
        } else if(appInfo.getStatus()==7){
            openFile(appInfo);
        }else {
            String wifitchState =getSharedPreferenceValue("wifi");
            Utils.DownloadBaseOnCheckWifiState(appInfo, WodeshoucangActivity.this, wifitchState);
        }
    }
    private void pause(String tag) {
        DownloadService.intentPause(this, tag);
    }
    /**
     * Sets status 6 first, so the row shows the install text even if no install broadcast ever
     * arrives. The installer runs and the package name is written to the download log only when
     * the APK file exists.
     */
    private void install_1(int position, AppInfo appInfo) { // 有时候监听不到程序安装的广播怎么办？？
        appInfo.setStatus(6);
        File apk = new File(DownloadManager.SAVE_PATH, appInfo.getName() + ".apk");
        if (apk.isFile() && apk.exists()) {
            Utils.installApp(WodeshoucangActivity.this, apk);
            String packageName = Utils.getApkFilePackage(WodeshoucangActivity.this, apk);
            appInfo.setPackageName(packageName);
            DownloadManager.getInstance().updateTodownloadlog(appInfo.getUrl(), packageName);

        }
        showText1(position, appInfo);
    }
    /**
     * Package add and remove broadcasts carry a "package:" data URI, so the filter needs the
     * "package" scheme or it matches nothing.
     */
    private void register02() {
        installedReceiver = new MyInstalledReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.PACKAGE_ADDED"); // 安装
        filter.addAction("android.intent.action.PACKAGE_REMOVED"); // 卸载
        filter.addDataScheme("package");
        registerReceiver(installedReceiver, filter);
        hasRegistInstalledBroadcast = true;
    }
    private void unRegister02() {
        if (installedReceiver != null) {
            unregisterReceiver(installedReceiver);
            hasRegistInstalledBroadcast = false;
        }
    }
    /**
     * With the APK on disk, an installed package is launched and an uninstalled one goes to the
     * installer. Any exception while reading the APK also falls back to the installer. With no
     * file, it launches by stored package name and does nothing when there is no launch intent.
     */
    private void openFile(AppInfo appInfo) {
        File apk = new File(DownloadManager.SAVE_PATH, appInfo.getName() + ".apk");
        if (apk.isFile() && apk.exists()) {
            try {
                String packageName = Utils.getApkFilePackage(WodeshoucangActivity.this, apk);
                if (Utils.isAppInstalled(WodeshoucangActivity.this, packageName)) {
                    Utils.doStartApplicationWithPackageName(appInfo.getPackageName(), WodeshoucangActivity.this);
                } else {
                    Utils.installApp(WodeshoucangActivity.this, apk);
                }
            } catch (Exception e) {
                Utils.installApp(WodeshoucangActivity.this, apk);
            }

        } else {
            Intent intent=getPackageManager().getLaunchIntentForPackage(appInfo.getPackageName());
            if (intent != null) {
                startActivity(intent);
            }
        }
    }
    // 设置下载按钮的显示
    private void showText1(int position, AppInfo appInfo) {
        // Only on-screen rows have a view to update. Rows scrolled out of view get no direct
        // update here.
        if (isCurrentListViewItemVisible1(position)) {
            ShoucangAdapter.ViewHolder holder = getViewHolder1(position);
            holder.appzhuangtai.setText(appInfo.showTuiJianYeButtonText());
        }
    }
    // 判断当前item是否可见
    private boolean isCurrentListViewItemVisible1(int position) {
        int first = wodeshoucang_list.getFirstVisiblePosition();
        int last = wodeshoucang_list.getLastVisiblePosition();
        return first <= position && position <= last;
    }
    // 获取listview item对应的holder
    private  ShoucangAdapter.ViewHolder getViewHolder1(int position) {
        // Child indexes count from the first visible row. Example: position 12 with first visible
        // 10 gives child 2.
        int childPosition = position - wodeshoucang_list.getFirstVisiblePosition();
        View view = wodeshoucang_list.getChildAt(childPosition);
        return (ShoucangAdapter.ViewHolder) view.getTag();
    }
    private void register03() {
        // Unregisters any earlier receiver first, because this runs on every onResume.
        unRegister03();
        deleteReceiver = new DeleteReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_deletedownload_broad_cast");
        LocalBroadcastManager.getInstance(this).registerReceiver(deleteReceiver, intentFilter);
    }
    private void unRegister03() {
        if (deleteReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(deleteReceiver);
        }
    }
    /**
     * When a download is deleted elsewhere, resets the matching row to status 0 with zero progress
     * and size "0".
     */
    class DeleteReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (hasView) {
                String action = intent.getAction();
                if (action != null && action.equals("action_deletedownload_broad_cast")) {
                    AppInfo deletAppInfo = (AppInfo) intent.getSerializableExtra("extra_delete_app_info");
                    if ((deletAppInfo != null && deletAppInfo.getUrl() != null) && mAppInfos.containsKey(deletAppInfo.getUrl())) {
                        int position=-1;
                        // Linear search by download URL for the row position. It stays -1 when the
                        // URL is in mAppInfos from an earlier load but is not in the current list.
                        for (int i=0;i<shoucanglist.size();i++){
                            if(deletAppInfo.getUrl().equals(shoucanglist.get(i).getApplication().getDownloadUrl())){
                            position=i;
                                break;
                            }
                        }
                    if (position != -1) {
                            AppInfo appInfo = mAppInfos.get(deletAppInfo.getUrl());
                            appInfo.setStatus(0);
                            appInfo.setProgress(0);
                            appInfo.setDownloadPerSize("0");
                            showText1(position, appInfo);
                        }
                    }
                }
            }
        }
    }
    /**
     * Unregisters first for the same reason as register03, so repeated resumes keep one receiver.
     */
    private void register() {
        unRegister();
        mReceiver = new DownloadReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.zykj.service:action_download_broad_cast");
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, intentFilter);
    }
    private void unRegister() {
        if (mReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
        }
    }
    /**
     * Copies state from each download broadcast onto the AppInfo held in mAppInfos, then refreshes
     * the matching visible row.
     */
    class DownloadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (hasView) {
                String action = intent.getAction();
                if (action != null && action.equals("com.zykj.service:action_download_broad_cast")) {
                    AppInfo tmpInfo = (AppInfo) intent.getSerializableExtra("extra_app_info");
                    if ((tmpInfo != null && tmpInfo.getUrl() != null) && mAppInfos.containsKey(tmpInfo.getUrl())) {
                        int position=-1;
                        for (int i=0;i<shoucanglist.size();i++){
                            if(tmpInfo.getUrl().equals(shoucanglist.get(i).getApplication().getDownloadUrl())){
                                position=i;
                                break;
                            }
                        }
                        if (position != -1) {
                            AppInfo appInfo = mAppInfos.get(tmpInfo.getUrl());
                            // tmpInfo is the broadcast's own copy. Its fields are copied onto the
                            // map's instance because that is the object the adapter reads.
                            int status = tmpInfo.getStatus();
                            // Statuses not listed here, such as 2 or 7, are ignored.
                            switch (status) {
                                //下载刚初始化，或者下载被停止
                                case 0:
                                    appInfo.setStatus(0);
                                    appInfo.setProgress(tmpInfo.getProgress());
                                    appInfo.setDownloadPerSize(tmpInfo.getDownloadPerSize());
                                    showText1(position, appInfo);
                                    break;
                                //下载等待
                                case 1:
                                    appInfo.setStatus(1);
                                    showText1(position, appInfo);
                                    break;
                                //正在下载
                                case 3:
                                    appInfo.setStatus(3);
                                    appInfo.setProgress(tmpInfo.getProgress());
                                    appInfo.setDownloadPerSize(tmpInfo.getDownloadPerSize());
                                    if (isCurrentListViewItemVisible1(position)) {
                                        ShoucangAdapter.ViewHolder holder = getViewHolder1(position);
                                        holder.appzhuangtai.setText(appInfo.getProgress() + "%");
                                    }
                                    break;
                                case 4:
                                    appInfo.setStatus(4);
                                    showText1(position, appInfo);
                                    break;
                                case 5:
                                    appInfo.setStatus(5);
                                    // Status 5 clears the size text instead of copying it from the
                                    // broadcast.
                                    appInfo.setDownloadPerSize("") ;
                                    showText1(position, appInfo);
                                    break;
                                //下载完成
                                case 6:
                                    appInfo.setStatus(6);
                                    appInfo.setProgress(tmpInfo.getProgress());
                                    appInfo.setDownloadPerSize(tmpInfo.getDownloadPerSize());
                                    // A finished download whose package is already installed goes
                                    // straight to 7.
                                    File apk = new File(DownloadManager.SAVE_PATH, appInfo.getName() + ".apk");
                                    if (apk.isFile() && apk.exists()) {
                                        String packageName = Utils.getApkFilePackage(context, apk);
                                        appInfo.setPackageName(packageName);
                                        if (Utils.isAppInstalled(context, packageName)) {
                                            appInfo.setStatus(7);
                                        }
                                    }
                                    showText1(position, appInfo);
                                    break;
                            }
                        }
                    }
                }
            }
        }
    }
    /**
     * On PACKAGE_ADDED, marks every matching game installed, applies the "deletepackage"
     * preference to its APK and redraws the whole list.
     */
    class MyInstalledReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (hasView) {
                if (intent.getAction().equals("android.intent.action.PACKAGE_ADDED")) { // 有时候监听不到app安装的广播怎么办？？
                    // The data string has the form "package:<name>", which is why the stored name
                    // is prefixed before comparing.
                    String packageName = intent.getDataString();
                    if (mAppInfos.size() > 0 && (mAppInfos != null) && (shoucangAdapter != null)) {
                        for (String key : mAppInfos.keySet()) {
                            if (mAppInfos.get(key).getPackageName() != null
                                    && ("package:" + mAppInfos.get(key).getPackageName()).equals(packageName)) {
                                mAppInfos.get(key).setStatus(7);
                                String deletePackageState = getSharedPreferenceValue("deletepackage");
                                String appName=mAppInfos.get(key).getName();
                                Utils.deleteInstalledApk(appName, deletePackageState);
                                shoucangAdapter.notifyDataSetChanged();
                            }
                        }

                    }
                }
                if (intent.getAction().equals("android.intent.action.PACKAGE_REMOVED")) {
                    String packageName = intent.getDataString();
                }
            }
        }
    }
    // 请求弹窗布局数据
    private void getPopData() {
        HttpClient.postUrlencoded("http://api.games-portal.example:8080/ylgames/api/app/getPopup/list", "", new HttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    JSONArray popInfoList = jsonObject.getJSONArray("data");
                    ArrayList<PopInfoBean> allPopInfoBeanList = new Gson().fromJson(popInfoList.toString(),
                            new TypeToken<ArrayList<PopInfoBean>>() {
                            }.getType());
                    if ((allPopInfoBeanList == null) || (allPopInfoBeanList.size() < 1)) {
                        return;
                    }
                    // 定义一个集合，保存对应页面id的弹窗bean
                    ArrayList<PopInfoBean> localPopInfoBeanList = new ArrayList<PopInfoBean>();
                    for (int i = 0; i < allPopInfoBeanList.size(); i++) {
                        if ("8".equals(allPopInfoBeanList.get(i).positionId)) {
                            localPopInfoBeanList.add(allPopInfoBeanList.get(i));
                        }
                    }
                    // 判断满足显示条件的弹窗:
                    // 1.如果当前位置集合为空：不弹窗
                    // 2.如果当前位置有值：随机选择一个弹窗
                    if ((localPopInfoBeanList == null) || (localPopInfoBeanList.size() < 1)) {
                        return;
                    }
                    Random random = new Random();
                    // The list is non-empty here, so nextInt gets a positive bound.
                    PopInfoBean popInfoBean = localPopInfoBeanList.get(random.nextInt(localPopInfoBeanList.size()));
                    String rule = popInfoBean.rule;
                    String popIconUrl = popInfoBean.icon;
                    // 判断显示次数:
                    // 1. 第一次：写入次数为1，弹窗
                    // 2. 非第一次，如果小于规则数，次数加1，弹窗
                    // 3. 非第一次，如果等于或大于规则数，不弹窗
                    String popTime = getSharedPreferenceValue(popIconUrl);
                    // Example: with rule "3", no stored value shows the popup as count "1", a
                    // stored "2" shows it as "3", and a stored "3" shows nothing.
                    if ((popTime.equals("")) || (popTime.isEmpty())) {
                        showPopup(popIconUrl, "1");
                    } else {
                        // A non-numeric count or rule throws NumberFormatException, which the
                        // catch below swallows, so no popup appears.
                        int intPopTime = Integer.parseInt(popTime);
                        int intRule = Integer.parseInt(rule);
                        if (intPopTime < intRule) {
                            String newopTime = "" + (intPopTime + 1);
                            showPopup(popIconUrl, newopTime);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Request request, IOException e) {
                super.onFailure(request, e);
            }
        });
    }
    // 显示弹窗
    private void showPopup(final String popIconUrl, final String popTime) {
        // The dialog is created at once but shown only after the timer fires.
        pop_alertDialog01 = new Pop_AlertDialog(this, R.style.dialog_guess, popIconUrl);
        Random random = new Random();
        // The delay is 0, 1000 or 2000 milliseconds.
        final int second = random.nextInt(3) * 1000;
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Cancels the timer after its single run so its background thread ends.
                timer.cancel();
                runOnUiThread(new Runnable() {
                    public void run() {
                        // 判断:弹窗显示的时候页面是否还存在
                         if (canShow) {
                            // The new count is saved only when the popup is actually shown, so a
                            // skipped popup uses up no show.
                            putSharedPreferenceValue(popIconUrl, popTime);
                            pop_alertDialog01.show();
                        }
                    }
                });
            }
        }, second);
    }
    @Override
    protected void onPause() {
        // Clearing canShow stops a popup whose request or delay finishes after the user has left
        // this screen.
        super.onPause();
        // 判断:弹窗显示的时候,请求返回需要时间，有时候需要根据页面是否存在,判断是不是显示弹窗
        canShow=false;
    }
}

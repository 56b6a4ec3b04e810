/*
 * Shows the games of one category in a grid, fetched from the server using the category id passed
 * in the launching intent. Each game gets an AppInfo, keyed by its download URL in mAppInfos. Its
 * status is worked out from download progress, APK files in the save folder and installed
 * packages. Three receivers (download progress, system package install and delete events) update
 * those AppInfo objects and rewrite the button text of visible grid cells. Button clicks pause,
 * install, open or start a download depending on status. Receivers are registered in onCreate and
 * removed in onDestroy, and they ignore broadcasts until hasView is set.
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
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solrotro.adapter.FenleiAdapter;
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
import com.squareup.okhttp.Request;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HotYouxiActivity extends BaseActivity implements OnButtonClickListener {

    private String categeryname;
    private GridView qianbuyouxi;
    /**
     * Server list whose index is the grid position; receivers turn a download URL back into a
     * position by scanning it. It stays null until the first successful response.
     */
    private ArrayList<Tuijianyouxi> hotInfos;
    private DownloadReceiver mReceiver;
    /**
     * Keyed by download URL, so games that share a URL share one AppInfo and the later one wins.
     * The adapter is given this same map, so status changes made here show up when cells are
     * rebound.
     */
    private Map<String, AppInfo> mAppInfos = new HashMap<>();
    private TextView tv_title;
    private FenleiAdapter fenleiAdapter;
    private MyInstalledReceiver installedReceiver;
    private DeleteReceiver deleteReceiver;
    /**
     * Set only once the adapter is attached; until then hotInfos and the grid cells the receivers
     * touch do not exist yet.
     */
    private boolean hasView=false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hot_youxi);
        //分类id
        String categeryId = getIntent().getStringExtra("categeryId");
        //分类名字
        categeryname = getIntent().getStringExtra("categeryname");

        // InitView must run before the request so qianbuyouxi is already assigned when the
        // response callback attaches the adapter.
        InitView();
        danyifenlei(categeryId);
        register();
        register02();
        register03();
    }

    public void InitView() {
        qianbuyouxi = (GridView) findViewById(R.id.quanbuyouxi);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(categeryname);
        // The click position indexes hotInfos directly, which matches because the adapter is built
        // from that same list.
        qianbuyouxi.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(HotYouxiActivity.this, YouxixiangqingActivity.class);
                intent.putExtra("packageName", hotInfos.get(position).getPackageName());
                startActivity(intent);
            }
        });
    }

    /**
     * The View parameter matches the signature Android requires for a layout onClick handler.
     */
    public void finsh(View view) {
        finish();
    }

    /**
     * 单一分类的应用请求
     */
    public void danyifenlei(String Id) {
        Map<String, String> maps = new HashMap<>();
        // The body is a single-entry map {"categoryId": Id}; a missing intent extra sends a null
        // id.
        maps.put("categoryId", Id);
        String jsons = JsonUtils.toJson(maps);
        HttpClient.postUrlencoded("http://api.appstore.example:8080/ylgames/api/app/category/extraInfo", jsons, new HttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    // Expects data.hotInfos to be an array; if either key is missing a
                    // JSONException is thrown and caught below, and the grid is left as it was.
                    JSONArray jsonArray1 = jsonObject.getJSONObject("data").getJSONArray("hotInfos");
                    Gson gson = new Gson();
                    //所有的数据
                    hotInfos = gson.fromJson(jsonArray1.toString(), new TypeToken<ArrayList<Tuijianyouxi>>() {
                    }.getType());


                    // Cleared so a repeat response does not keep entries from a previous list.
                    mAppInfos.clear();
                    for (Tuijianyouxi hotInfosBean : hotInfos) {
                        AppInfo appInfo = new AppInfo(hotInfosBean.getName(), hotInfosBean.getIcon(),
                                hotInfosBean.getApplication().getDownloadUrl(), hotInfosBean.getPackageName());
                        mAppInfos.put(appInfo.getUrl(), appInfo);
                    }

                    // Creating the folder first means listFiles normally returns an array rather
                    // than null.
                    File file = new File(DownloadManager.SAVE_PATH);
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    // Starts as every file in the save folder; entries are removed when a tracked
                    // download or an installed package accounts for them, and any APK still left
                    // marks its game as status 6.
                    ArrayList<File> apks = new ArrayList<File>();
                    File files[] = file.listFiles();
                    if (files != null && files.length > 0) {
                        for (File f : files) {
                            apks.add(f);
                        }
                    }
                    // 获取已安装应用
                    hasInstalledAppPakagename = HasInstalledApps.getHasInstalledapps();

                    // Later checks override earlier ones: a download record sets 4, an installed
                    // package sets 7, and an APK still in apks sets 6. Example: an APK with a
                    // download record whose package is not installed is removed from apks at the
                    // first check, so it stays at 4. The same APK without a record stays in apks
                    // and ends at 6.
                    for (AppInfo appInfo : mAppInfos.values()) {
                        // The APK file name is always the app name plus ".apk"; install, openFile
                        // and the receivers rebuild it the same way.
                        File apk = new File(DownloadManager.SAVE_PATH, appInfo.getName() + ".apk");

                        DownloadInfo downloadInfo = DownloadManager.getInstance().getDownloadProgress(appInfo.getUrl());
                        if (downloadInfo != null) {
                            appInfo.setProgress(downloadInfo.getProgress());
                            appInfo.setDownloadPerSize(Utils.getDownloadPerSize(downloadInfo.getFinished(), downloadInfo.getLength()));

                            appInfo.setStatus(4);

                            if (apks.contains(apk))
                                apks.remove(apk);

                        }
                        //判断是否已安装
                        if (hasInstalledAppPakagename != null) {
                            if (hasInstalledAppPakagename.contains(appInfo.getPackageName()))
                                appInfo.setStatus(7);
                        }

                        // Only reads files whose canonical path stays inside the save folder, so a
                        // name containing "../" cannot point to a file elsewhere.
                        if (isInSaveFolder(apk) && apk.isFile() && apk.exists()) {
                            // The package name read from the APK replaces the server value, so
                            // later install checks and launches use it.
                            String packageName = Utils.getApkFilePackage(HotYouxiActivity.this, apk); //动态获取包名
                            appInfo.setPackageName(packageName);

                            if (Utils.isAppInstalled(HotYouxiActivity.this, packageName)) {
                                appInfo.setStatus(7);
                                if (apks.contains(apk))
                                    apks.remove(apk);
                            }
                        }
                        if (apks.contains(apk))
                            appInfo.setStatus(6); //安装状态
                    }


                    // The first response creates the adapter and sets hasView; later responses
                    // only pass the refreshed map and redraw.
                    if (fenleiAdapter == null) {
                        fenleiAdapter = new FenleiAdapter(HotYouxiActivity.this, hotInfos);
                        fenleiAdapter.setAppInfo(mAppInfos);
                        qianbuyouxi.setAdapter(fenleiAdapter);
                        hasView=true;
                        fenleiAdapter.setOnButtonClickListener(HotYouxiActivity.this);
                    } else {
                        fenleiAdapter.setAppInfo(mAppInfos);
                        fenleiAdapter.notifyDataSetChanged();
                    }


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


    private void register() {
        mReceiver = new DownloadReceiver();

        IntentFilter intentFilter = new IntentFilter();
        // Registered with LocalBroadcastManager, so only broadcasts sent inside this app's process
        // arrive.
        intentFilter.addAction("com.zykj.service:action_download_broad_cast");
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, intentFilter);
    }

    private void unRegister() {
        if (mReceiver != null)
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
    }

    class DownloadReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if(hasView) {
                String action = intent.getAction();
                if (action != null) {
                    if (action.equals("com.zykj.service:action_download_broad_cast")) {
                        // Fields from the broadcast AppInfo are copied onto the instance held in
                        // mAppInfos, because that instance is the one the adapter renders.
                        AppInfo tmpInfo = (AppInfo) intent.getSerializableExtra("extra_app_info");
                        if (tmpInfo != null && mAppInfos.containsKey(tmpInfo.getUrl())) {
                            // The first grid entry with the same download URL wins; if the URL is
                            // no longer in the list, the broadcast is dropped.
                            int position = -1;
                            for (int i = 0; i < hotInfos.size(); i++) {
                                if (tmpInfo.getUrl().equals(hotInfos.get(i).getApplication().getDownloadUrl())) {
                                    position = i;
                                    break;
                                }

                            }
                            if (position == -1)
                                return;
                            AppInfo appInfo = mAppInfos.get(tmpInfo.getUrl());

                            int status = tmpInfo.getStatus();

                            // Statuses 0, 1, 4 and 5 redraw through showText. Status 3 writes the
                            // percentage directly, for example progress 42 shows "42%". Status 6
                            // can become 7 if the finished APK's package is already installed. Any
                            // other status is ignored.
                            switch (status) {
                                case 0:

                                    appInfo.setStatus(0);
                                    appInfo.setProgress(tmpInfo.getProgress());
                                    appInfo.setDownloadPerSize(tmpInfo.getDownloadPerSize());
                                    showText(position, appInfo);
                                    break;
                                case 3:
                                    // 下载中，按钮显示进度
                                    appInfo.setStatus(3);
                                    appInfo.setProgress(tmpInfo.getProgress());
                                    appInfo.setDownloadPerSize(tmpInfo.getDownloadPerSize());
                                    // Only visible cells are written; cells off screen get their
                                    // text from the map when the adapter rebinds them.
                                    if (isCurrentListViewItemVisible(position)) {
                                        FenleiAdapter.ViewHolder viewHolder = getViewHolder(position);
                                        viewHolder.xiazai.setText(appInfo.getProgress() + "%");
                                    }

                                    break;
                                case 1:
                                    appInfo.setStatus(1);
                                    showText(position, appInfo);
                                    break;

                                case 4:
                                    appInfo.setStatus(4);
                                    showText(position, appInfo);

                                    break;
                                case 6: {
                                    appInfo.setStatus(6);
                                    appInfo.setProgress(tmpInfo.getProgress());
                                    appInfo.setDownloadPerSize(tmpInfo.getDownloadPerSize());

                                    File apk = new File(DownloadManager.SAVE_PATH, appInfo.getName() + ".apk");
                                    if (isInSaveFolder(apk) && apk.isFile() && apk.exists()) {
                                        String packageName = Utils.getApkFilePackage(context, apk);
                                        appInfo.setPackageName(packageName);
                                        if (Utils.isAppInstalled(context, packageName)) {
                                            appInfo.setStatus(7);


                                        }

                                    }

                                    showText(position, appInfo);
                                }
                                break;
                                case 5:
                                    appInfo.setStatus(5);
                                    // Status 5 clears the size text instead of copying it from the
                                    // broadcast.
                                    appInfo.setDownloadPerSize("");
                                    showText(position, appInfo);

                                    break;

                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onButtonClick(View v, int position, AppInfo appInfo) {
        // Statuses 3 and 1 pause, 6 installs and 7 opens. Every other status starts or resumes a
        // download, passing along the stored "wifi" preference.
        if (appInfo.getStatus() == 3 || appInfo.getStatus() == 1
                ) {
            pause(appInfo.getUrl());
        } else if (appInfo.getStatus() == 6) {
            install(position, appInfo);
        } else if (appInfo.getStatus() == 7) {
            openFile(appInfo);

        } else {
            String wifitchState = getSharedPreferenceValue("wifi");
            Utils.DownloadBaseOnCheckWifiState(appInfo, HotYouxiActivity.this, wifitchState);

        }
    }


        /**
         * The download URL is the tag that identifies the task to the service.
         */
        private void pause(String tag){
            DownloadService.intentPause(this,tag);
        }
        private void pauseAll(){
            DownloadService.intentPauseAll(this);
        }


    /**
     * The status is set to 6 before the file check, so the cell is redrawn with that status even
     * when the APK is missing. When the file exists, the installer is started and the APK's
     * package name is recorded in the download log under its URL.
     */
    private void install(int position, AppInfo appInfo) {

        appInfo.setStatus(6);
        File apk = new File(DownloadManager.SAVE_PATH, appInfo.getName() + ".apk");
        if (isInSaveFolder(apk) && apk.isFile() && apk.exists()) {
            Utils.installApp(this, apk);
            String packageName = Utils.getApkFilePackage(this, apk);
            appInfo.setPackageName(packageName);

            DownloadManager.getInstance().updateTodownloadlog(appInfo.getUrl(), packageName);

        }
        showText(position, appInfo);
    }

    /**
     * Registered on the context because package events are system broadcasts. The "package" data
     * scheme is needed because these intents carry a package: URI, and a filter without a scheme
     * would not match them.
     */
    private void register02() {
        installedReceiver = new MyInstalledReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addDataScheme("package");
        HotYouxiActivity.this.registerReceiver(installedReceiver, filter);
    }



    private void unRegister02() {
        if (installedReceiver != null)
            unregisterReceiver(installedReceiver);
    }

    //已安装应用的集合
    private ArrayList<String> hasInstalledAppPakagename;
    class MyInstalledReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(hasView) {
                // The data string has the form "package:" followed by the name, so each stored
                // name gets the same prefix before comparing.
                if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
                    String packageName = intent.getDataString();

                    // Entries with an empty or null package name are skipped so they cannot match
                    // a bare "package:" string.
                    if (mAppInfos.size()>0&&mAppInfos != null&&fenleiAdapter!=null) {
                        for (String key : mAppInfos.keySet()) {
                            if ((mAppInfos.get(key).getPackageName() != null) && (!"".equals(mAppInfos.get(key).getPackageName())) &&
                                    (mAppInfos.get(key).getPackageName().length() != 0)

                                    ) {
                                if (("package:" + mAppInfos.get(key).getPackageName()).equals(packageName)) {
                                    mAppInfos.get(key).setStatus(7);

                                    // Every grid position whose server package matches is redrawn,
                                    // since the same package can appear more than once.
                                    for (int i = 0; i < hotInfos.size(); i++) {
                                        if (("package:" + hotInfos.get(i).getPackageName()).equals(packageName)) {
                                            showText(i, mAppInfos.get(key));
                                        }
                                    }
                                    // 判断删除安装包那个复选框有没有勾选
                                    String deletePackageState = HotYouxiActivity.this.getSharedPreferenceValue("deletepackage");
                                    String appName = mAppInfos.get(key).getName();
                                    if (isInSaveFolder(new File(DownloadManager.SAVE_PATH, appName + ".apk"))) {
                                        Utils.deleteInstalledApk(appName, deletePackageState);
                                    }


                                }

                            }
                        }

                    }

                }
                if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {

                    String packageName = intent.getDataString();
                }
            }
        }
    }


    /**
     * When the APK exists, its package is read: if that package is installed the app is launched,
     * otherwise the installer is started, and any exception while reading also falls back to
     * installing. Without the APK, the package manager's launch intent is used, and nothing
     * happens if it returns null.
     */
    private void openFile(AppInfo appInfo) {
        File apk = new File(DownloadManager.SAVE_PATH, appInfo.getName() + ".apk");
        if (isInSaveFolder(apk) && apk.isFile() && apk.exists()) {
            try {
                String packageName = Utils.getApkFilePackage(HotYouxiActivity.this, apk); //动态获取包名

                if (Utils.isAppInstalled(HotYouxiActivity.this, packageName)) {
                    Utils.doStartApplicationWithPackageName(appInfo.getPackageName(), HotYouxiActivity.this);

                } else {
                    Utils.installApp(HotYouxiActivity.this, apk);
                }
            } catch (Exception e) {
                Utils.installApp(HotYouxiActivity.this, apk);
            }
        } else {
            Intent intent = getPackageManager().getLaunchIntentForPackage(appInfo.getPackageName());
            if (intent != null) startActivity(intent);
        }


    }

    private void register03() {
        deleteReceiver = new DeleteReceiver();
        IntentFilter intentFilter = new IntentFilter();
        // Delete broadcasts are also local to this process.
        intentFilter.addAction("action_deletedownload_broad_cast");
        LocalBroadcastManager.getInstance(this).registerReceiver(deleteReceiver, intentFilter);
    }


    private void unRegister03() {
        if (deleteReceiver != null)
            LocalBroadcastManager.getInstance(this).unregisterReceiver(deleteReceiver);
    }

    class DeleteReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if(hasView) {
                String action = intent.getAction();
                if (action != null) {
                    if (action.equals("action_deletedownload_broad_cast")) {
                        AppInfo deletAppInfo = (AppInfo) intent.getSerializableExtra(
                                "extra_delete_app_info");
                        if (deletAppInfo != null && mAppInfos.containsKey(deletAppInfo.getUrl())) {
                            int position = -1;
                            for (int i = 0; i < hotInfos.size(); i++) {
                                if (deletAppInfo.getUrl().equals(hotInfos.get(i).getApplication().getDownloadUrl())) {
                                    position = i;
                                    break;
                                }

                            }
                            if (position == -1)
                                return;

                            // Resets progress to 0 and size text to "0", so the cell shows the
                            // same state as a game never downloaded.
                            AppInfo appInfo = mAppInfos.get(deletAppInfo.getUrl());
                            appInfo.setStatus(0);
                            appInfo.setProgress(0);
                            appInfo.setDownloadPerSize("0");
                            showText(position, appInfo);
                        }
                    }
                }
            }
        }
    }

    /**
     * The text comes from the AppInfo itself; positions off screen are skipped because they have
     * no cell to write to.
     */
    private void showText(int position, AppInfo appInfo) {
        if (isCurrentListViewItemVisible(position)) {
            FenleiAdapter.ViewHolder viewHolder = getViewHolder(position);
            viewHolder.xiazai.setText(appInfo.showTuiJianYeButtonText());
        }
    }

    private boolean isCurrentListViewItemVisible(int position) {
        // Both bounds are adapter positions and inclusive, so the check matches the grid's
        // on-screen range.
        int first = qianbuyouxi.getFirstVisiblePosition();
        int last = qianbuyouxi.getLastVisiblePosition();

        return position >= first && position <= last;
    }

    private FenleiAdapter.ViewHolder getViewHolder(int position) {
        // getChildAt counts only on-screen children, so the adapter position is shifted. Example:
        // first visible 8 and position 10 gives child 2. The tag is expected to be the adapter's
        // ViewHolder.
        int corePosition = position - qianbuyouxi.getFirstVisiblePosition();
        View view = qianbuyouxi.getChildAt(corePosition);
        return (FenleiAdapter.ViewHolder) view.getTag();
    }

    /**
     * Canonical paths resolve ".." and links before comparing. The trailing separator stops a
     * sibling folder from matching: with base /a/dl, /a/dl2/x.apk is rejected. An IOException
     * counts as outside.
     */
    private static boolean isInSaveFolder(File apk) {
        try {
            String base = new File(DownloadManager.SAVE_PATH).getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return apk.getCanonicalPath().startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();


    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onDestroy() {
        // All three receivers are removed before super.onDestroy; each was created in onCreate,
        // and the null checks cover the case where registration never ran.
        unRegister();
        unRegister02();
        unRegister03();
        super.onDestroy();
    }

}

/*
 * Fetches a page of recommended apps from the server and shows them in a ListView, where each
 * row's button drives a download, a pause, an install or an app launch through DownloadService.
 * After each fetch, getData rebuilds one AppInfo per download URL and sets its starting status
 * from DownloadManager progress records, APK files in the save directory and installed packages.
 * The adapter, onButtonClick and DownloadReceiver all share the mAppInfos map and the list, so
 * rows stay in step with download state. The receiver is registered in onResume and removed in
 * onStop, and between those calls it repaints only the rows that are on screen.
 */
package com.solrotro.pager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solrotro.adapter.TuijianYeAdapter;
import com.solrotro.bean.TuijianYeBean;
import com.solrotro.downloadlibrary.AppInfo;
import com.solrotro.downloadlibrary.DownloadInfo;
import com.solrotro.downloadlibrary.DownloadManager;
import com.solrotro.listener.OnButtonClickListener;
import com.solrotro.service.DownloadService;
import com.solrotro.utils.HttpClient;
import com.solrotro.utils.HttpResponseHandler;
import com.solrotro.utils.JsonUtils;
import com.solrotro.utils.Utils;
import com.solrotro.yuliang.R;
import com.solrotro.yuliang.YouxixiangqingActivity;
import com.squareup.okhttp.Request;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TuiJianPager extends BasePager implements OnButtonClickListener {
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private ListView listView;
    private DownloadReceiver mReceiver;

    /**
     * Handed to the adapter by reference, so getData clears and refills this same list instead of
     * replacing it; list indexes therefore match ListView positions for the click handler and the
     * receiver.
     */
    TuijianYeAdapter tuijianYeAdapter;
    private ArrayList<TuijianYeBean> list = new ArrayList<>();

    public TuiJianPager(Context context) {
        super(context);
    }
    /**
     * Keyed by download URL, so two recommended items with the same URL collapse into one entry;
     * the same map object is given to the adapter and is cleared and refilled in place on refresh.
     */
    private Map<String, AppInfo> mAppInfos = new HashMap<String, AppInfo>();



    @Override
    public View initView() {
        view = View.inflate(context, R.layout.viewpager_main01, null);
        listView = (ListView) view.findViewById(R.id.shouye_listview);
        // ListView的点击事件
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(context, YouxixiangqingActivity.class);
                // position indexes list directly because list is the adapter's backing data.
                intent.putExtra("packageName",list.get(position).getPackageName());
                context.startActivity(intent);
            }
        });
        return view;
    }

    @Override
    public void initData() {
        getData();
    }

    public void getData() {

        Map<String, String> maps = new HashMap<>();

        // Asks for the first seven items, starting at offset 0.
        maps.put("start", "0");
        maps.put("size", "7");
        String jsons = JsonUtils.toJson(maps);
        HttpClient.postUrlencoded("http://api.gamecenter.example:8080/ylgames/api/app/recommend/list", jsons, new HttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                Log.e("TAG","-----content:--"+content);
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    // Expects a body shaped like {"data":{"list":[...]}}; a missing key throws
                    // JSONException before list.clear(), so a malformed reply leaves the current
                    // rows intact.
                    JSONArray jsonArray = jsonObject.getJSONObject("data").getJSONArray("list");
                    list.clear();
                    List<TuijianYeBean> listdata = new Gson().fromJson(jsonArray.toString(), new TypeToken<ArrayList<TuijianYeBean>>() {
                    }.getType());
                    list.addAll(listdata);
                    if (list != null) {
                        // Fresh AppInfo objects replace the old ones, so in-memory statuses are
                        // recomputed from DownloadManager and the disk rather than carried over.
                        mAppInfos.clear();
                        for (TuijianYeBean item : list) {
                            AppInfo appInfo = new AppInfo(item.getName(), item.getIcon(), item.getApplication().getDownloadUrl());
                            mAppInfos.put(appInfo.getUrl(), appInfo);
                        }

                        // The save directory is created if absent, so listFiles below can look at
                        // it; listFiles still returns null on failure, which the null check
                        // handles.
                        File file = new File(DownloadManager.SAVE_PATH);
                        if (!file.exists()) {
                            file.mkdirs();
                        }
                        // apks starts as every entry in the save directory; entries matched to a
                        // progress record or an installed package are removed, so whatever is left
                        // is an APK with neither.
                        ArrayList<File> apks = new ArrayList<>();
                        File[] files = file.listFiles();
                        if (files != null) {
                            for (File f : files) {
                                apks.add(f);
                            }
                        }


                            for (AppInfo appInfo : mAppInfos.values()) {
                                // The APK path is always SAVE_PATH plus the app name plus ".apk"
                                // (name "Foo" gives SAVE_PATH/Foo.apk), and install, openFile and
                                // the receiver use the same rule; File.equals compares paths, so
                                // this matches the listFiles entry built from the same directory.
                                File apk = new File(DownloadManager.SAVE_PATH, appInfo.getName() + ".apk");
                                DownloadInfo downloadInfo = DownloadManager.getInstance().getDownloadProgress(appInfo.getUrl());
                                // A progress record gives status 4 and removes the file from apks,
                                // so the status-6 check below cannot override it.
                                if (downloadInfo != null) {
                                    appInfo.setProgress(downloadInfo.getProgress());
                                    appInfo.setDownloadPerSize(Utils.getDownloadPerSize(downloadInfo.getFinished(), downloadInfo.getLength()));
                                    appInfo.setStatus(4);
                                    if (apks.contains(apk)) {
                                        apks.remove(apk);
                                    }
                                }
                                // isInSaveDir rejects names whose canonical path leaves the save
                                // directory before the file is parsed for its package name.
                                if (isInSaveDir(apk) && apk.isFile() && apk.exists()) {
                                    String packageName = Utils.getApkFilePackage(context, apk);
                                    appInfo.setPackageName(packageName);
                                    if (Utils.isAppInstalled(context, packageName)) {
                                        appInfo.setStatus(7);
                                        if (apks.contains(apk)) {
                                            apks.remove(apk);
                                        }
                                    }
                                }

                                // Traced: file present, no progress record, not installed gives 6;
                                // file present and installed gives 7; a progress record gives 4,
                                // or 7 if the package is also installed.
                                if (apks.contains(apk)) {
                                    appInfo.setStatus(6);
                                }
                            }


                        // The adapter is built once, on the first successful load; later loads
                        // only notify it, because it already holds this list and this map.
                        if (tuijianYeAdapter == null) {

                            tuijianYeAdapter = new TuijianYeAdapter(context, list);
                            tuijianYeAdapter.setAppInfo(mAppInfos);
                            listView.setAdapter(tuijianYeAdapter);
                            // Row button presses come back to onButtonClick with the row position
                            // and its AppInfo.
                            tuijianYeAdapter.setOnButtonClickListener(TuiJianPager.this);
                        } else {
                            tuijianYeAdapter.notifyDataSetChanged();
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Request request, IOException e) {
                // A failed request only reaches the base handler; list, map and adapter keep their
                // previous contents.
                super.onFailure(request, e);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The receiver exists only between onResume and onStop, so status broadcasts sent while
        // the pager is stopped are not applied to its rows.
        register();
    }

    @Override
    public void onStop() {
        super.onStop();
        unRegister();
    }

    private void register() {
        mReceiver = new DownloadReceiver();
        IntentFilter intentFilter = new IntentFilter();
        // Only intents with this action reach onReceive, which checks the same string again before
        // reading the extra.
        intentFilter.addAction("com.zykj.service:action_download_broad_cast");
        LocalBroadcastManager.getInstance(context).registerReceiver((mReceiver), intentFilter);
    }

    private void unRegister() {
        if (mReceiver != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(mReceiver);
        }
    }

    @Override
    public void onButtonClick(View v, int position, AppInfo appInfo) {
        // Status 3 or 1 pauses, 6 installs, 7 opens, and every other value, such as 0, 4 or 5,
        // goes to download.
        if (appInfo.getStatus() == 3 || appInfo.getStatus() == 1) {
            pause(appInfo.getUrl());
        } else if (appInfo.getStatus() == 6) {
            install(position, appInfo);
        } else if (appInfo.getStatus() == 7) {
            openFile(appInfo);
        } else {
            download(position, appInfo.getUrl(), appInfo);
        }
    }


    /***************************************下载操作******************************************/
    private void download(int position, String tag, AppInfo appInfo) {
        // The tag is the download URL, the same value that keys mAppInfos and that the receiver
        // matches incoming AppInfo against.
        DownloadService.intentDownload(context, tag, appInfo);
    }

    private void pause(String tag) {
        DownloadService.intentPause(context, tag);
    }

    private void pauseAll() {
        DownloadService.intentPauseAll(context);
    }

    private void install(int position, AppInfo appInfo) {
        // Status is set to 6 first, so the button shows the status-6 text when the file is
        // missing; it becomes 7 once installApp has been called, and the package name is then
        // written to the download log for this URL.
        appInfo.setStatus(6);
        File apk = new File(DownloadManager.SAVE_PATH, appInfo.getName() + ".apk");
        if (isInSaveDir(apk) && apk.isFile() && apk.exists()) {
            Utils.installApp(context, apk);
            String packageName = Utils.getApkFilePackage(context, apk);
            appInfo.setPackageName(packageName);
            appInfo.setStatus(7);
            DownloadManager.getInstance().updateTodownloadlog(appInfo.getUrl(), packageName);
        }
        showText(position, appInfo);
    }

    private void openFile(AppInfo appInfo) {
        File apk = new File(DownloadManager.SAVE_PATH, appInfo.getName() + ".apk");
        // If the package parsed from the APK is installed, the app named by appInfo's stored
        // package is launched; otherwise, or if any exception is thrown, the installer is started
        // again.
        if (isInSaveDir(apk) && apk.isFile() && apk.exists()) {
            try {
                String packageName = Utils.getApkFilePackage(context, apk);
                if (Utils.isAppInstalled(context, packageName)) {
                    Utils.doStartApplicationWithPackageName(appInfo.getPackageName(), context);
                } else {
                    Utils.installApp(context, apk);
                }
            } catch (Exception e) {
                Utils.installApp(context, apk);
            }
        }
    }

    /**
     * Applies status broadcasts to the matching AppInfo in mAppInfos and refreshes only that row's
     * button text.
     */
    class DownloadReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) {
                return;
            }
            if (action.equals("com.zykj.service:action_download_broad_cast")) {
                AppInfo tmpInfo = (AppInfo) intent.getSerializableExtra("extra_app_info");
                // Updates for URLs that are not in the current recommended list are dropped.
                if (tmpInfo == null || mAppInfos.containsKey(tmpInfo.getUrl()) == false) {
                    return;
                }

                int position = -1;
                // A linear search finds the row whose download URL equals the update's; position
                // stays -1 when no row matches.
                for (int i = 0; i < list.size(); i++) {
                    if (tmpInfo.getUrl().equals(list.get(i).getApplication().getDownloadUrl())) {
                        position = i;
                        break;
                    }
                }

                if (position != -1) {

                    AppInfo appInfo = mAppInfos.get(tmpInfo.getUrl());
                    // Values are copied onto the stored AppInfo rather than tmpInfo, because the
                    // adapter reads the map entries; statuses not listed here leave the entry
                    // unchanged.
                    switch (tmpInfo.getStatus()) {
                        case 0:
                            appInfo.setStatus(0);
                            appInfo.setProgress(tmpInfo.getProgress());
                            appInfo.setDownloadPerSize(tmpInfo.getDownloadPerSize());
                            showText(position, appInfo);
                            break;
                        case 1:
                            appInfo.setStatus(1);
                            showText(position, appInfo);
                            break;
                        case 3:
                            appInfo.setStatus(3);
                            appInfo.setProgress(tmpInfo.getProgress());
                            appInfo.setDownloadPerSize(tmpInfo.getDownloadPerSize());
                            // Status 3 writes the percentage straight into the button, for example
                            // progress 42 shows "42%", instead of going through showText.
                            if (isCurrentListViewItemVisible(position)) {
                                TuijianYeAdapter.ViewHolder holder = getViewHolder(position);
                                holder.download.setText(appInfo.getProgress() + "%");
                            }
                            break;
                        case 4:
                            appInfo.setStatus(4);
                            showText(position, appInfo);
                            break;
                        case 5:
                            appInfo.setStatus(5);
                            // Status 5 clears the per-size text before the button is redrawn.
                            appInfo.setDownloadPerSize("");
                            showText(position, appInfo);

                            break;
                        case 6:
                            appInfo.setStatus(6);
                            appInfo.setProgress(tmpInfo.getProgress());
                            appInfo.setDownloadPerSize(tmpInfo.getDownloadPerSize());
                            // Status 6 checks the disk again with the same rule as getData: an APK
                            // whose package is already installed becomes 7.
                            File apk = new File(DownloadManager.SAVE_PATH, appInfo.getName() + ".apk");
                            if (isInSaveDir(apk) && apk.isFile() && apk.exists()) {
                                String packageName = Utils.getApkFilePackage(context, apk);
                                appInfo.setPackageName(packageName);
                                if (Utils.isAppInstalled(context, packageName)) {
                                    appInfo.setStatus(7);
                                }
                            }
                            showText(position, appInfo);
                            break;
                    }
                }
            }
        }
    }

    private void showText(int position, AppInfo appInfo) {


        // Rows that are off screen are not touched here.
        if (isCurrentListViewItemVisible(position)) {
            TuijianYeAdapter.ViewHolder holder = getViewHolder(position);
            holder.download.setText(appInfo.showTuiJianYeButtonText());
        }
    }

    private boolean isInSaveDir(File apk) {
        try {
            // Canonical paths resolve "." segments and symbolic links; the trailing separator
            // stops a sibling such as /a/dlx/x.apk from passing a prefix test against /a/dl.
            String basePath = new File(DownloadManager.SAVE_PATH, ".").getCanonicalPath();
            if (!basePath.endsWith(File.separator)) {
                basePath = basePath + File.separator;
            }
            return apk.getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            // An unresolvable path counts as outside the directory, so callers skip that file.
            return false;
        }
    }

    private boolean isCurrentListViewItemVisible(int position) {
        int first = listView.getFirstVisiblePosition();
        int last = listView.getLastVisiblePosition();
        // The range is inclusive: with first 3 and last 8, position 5 is visible and position 9 is
        // not.
        return (first <= position && position <= last);
    }

    private TuijianYeAdapter.ViewHolder getViewHolder(int position) {
        // getChildAt counts only the visible children, starting from 0, so position 5 with first
        // visible 3 gives child 2; the row's tag is expected to hold a
        // TuijianYeAdapter.ViewHolder.
        int childPosition = position - listView.getFirstVisiblePosition();
        View view = listView.getChildAt(childPosition);
        return (TuijianYeAdapter.ViewHolder) view.getTag();
    }

}

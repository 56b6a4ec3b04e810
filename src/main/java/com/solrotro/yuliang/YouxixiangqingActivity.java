/*
 * Shows the detail page for the game named by the packageName intent extra. onCreate fires three
 * independent requests: the detail, related games and same-developer games. Their callbacks fill
 * the header, rating radar chart, category tags, screenshots, text sections and two recommendation
 * grids. Every game shown is tracked as an AppInfo keyed by its download URL in mAppInfos, and the
 * page's own game also sits in currentAppInfos. The status number on each AppInfo picks the button
 * label and what a tap does: pause, install, open or start a download. Three receivers, registered
 * in onCreate and removed in onDestroy, keep those statuses in step with download progress,
 * deleted downloads and package installs. Separately, a star toggles the collected state through
 * collect and uncollect requests, and a touch hook keeps horizontal swipes on the screenshot strip
 * from being taken by the scroll view.
 */
package com.solrotro.yuliang;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.Formatter;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.github.mikephil.charting.charts.RadarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.RadarData;
import com.github.mikephil.charting.data.RadarDataSet;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solrotro.adapter.HorizontalListViewAdapter;
import com.solrotro.adapter.TongChangShangYouXiAdapter;
import com.solrotro.adapter.XiangguanyouxiAdapter;
import com.solrotro.bean.TuijianYeBean;
import com.solrotro.bean.Tuijianyouxi;
import com.solrotro.downloadlibrary.AppInfo;
import com.solrotro.downloadlibrary.DownloadInfo;
import com.solrotro.downloadlibrary.DownloadManager;
import com.solrotro.listener.OnButtonClickListener;
import com.solrotro.service.DownloadService;
import com.solrotro.utils.GridViewRe;
import com.solrotro.utils.HasInstalledApps;
import com.solrotro.utils.HttpClient;
import com.solrotro.utils.HttpResponseHandler;
import com.solrotro.utils.JsonUtils;
import com.solrotro.utils.MyMarkerView;
import com.solrotro.utils.Utils;
import com.solrotro.view.HorizontalListView;
import com.solrotro.view.Normal_AlertDialog;
import com.solrotro.view.SharePopUtils;
import com.squareup.okhttp.Request;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is itself the click listener for the star, the fold arrow and the download button,
 * and it implements OnButtonClickListener so both recommendation adapters send their per-row
 * download taps back to onButtonClick.
 */
public class YouxixiangqingActivity extends BaseActivity implements
        OnButtonClickListener {

    /**
     * Horizontal screenshot strip; dispatchTouchEvent decides per gesture whether its parent may
     * steal the touch.
     */
    private HorizontalListView recyclerview_banner;
    private TextView categoryss;
    private TextView name, enname;
    private TextView language, size, longdescription, pro1, pro2, pro3;
    private GridViewRe gridview_tongchangshang, gridview_xiangguanyouxi;
    private LinearLayout ll_tongchangshangmokuai, ll_xiangguanuyouximokuai;
    private RadarChart mChart;
    private TextView pinjunfen;
    /**
     * Icon URL taken from the detail response and handed to the share popup; it stays null until
     * getDetail succeeds, as do sharetitle and shareContent.
     */
    public String shareiamgeUrl;
    private RelativeLayout rl_surroundarrow, ll_fold;
    /**
     * Section containers that the response handlers hide with GONE when the matching field is
     * missing or empty.
     */
    private LinearLayout dengpaomokuai, jianshangmokuai, pingfenmokuai, promokuai, xiangqingfinsh, youxijieshaomokuai, xiangtongmokuai, xiangtongkaifamokuai2, banbenmokuai;
    private TextView xiangqing_shortDescription;
    private ScrollView xiangqingscroll;
    UMImage image;
    private String sharetitle;
    /**
     * Value of the "deletepackage" preference, re-read in every onResume and passed to
     * Utils.deleteInstalledApk when an install broadcast arrives.
     */
    private String shareContent, deletePackageState;
    private String shareurl;
    private ImageView icon, youxixiangqing_bigpic, iscolled, fold_arrow, fenxiang;
    private DownloadReceiver mReceiver;
    private DeleteReceiver deleteReceiver;
    private TextView jianshangneirong, dengpaoneirong, download_btn1, tv_versionName;
    private String versionName;
    Button download_btn;
    /**
     * True while the long description is collapsed to two lines; onClick flips it together with
     * the max line count and the arrow image.
     */
    private boolean istwo = true;
    /**
     * The page game's AppInfo, assigned only once the detail response is parsed; the download
     * button checks it for null before acting.
     */
    private AppInfo currentAppInfo;
    /**
     * Mirrors the star's state and decides whether a star tap calls the collect or the uncollect
     * endpoint; it is updated only from server replies, never optimistically.
     */
    private boolean iscoll = false;
    /**
     * Token stripped from the short description by deletString before it is used as share text.
     */
    private String cutTag = "12345";
    private HorizontalListViewAdapter horizontalListViewAdapter;
    /**
     * Screenshot URLs appended from the detail response; the whole list and the tapped index are
     * passed to ImageViewActivity.
     */
    private ArrayList<String> mImageUrl = new ArrayList<>();
    /**
     * Full related-games list from the server, while tuijianList holds at most its first three
     * entries, which are the ones the grid shows.
     */
    ArrayList<Tuijianyouxi> tuijianyouxiArrayList = new ArrayList<>();
    ArrayList<Tuijianyouxi> tuijianList = new ArrayList<>();
    private XiangguanyouxiAdapter xiangguanyouxiAdapter;
    /**
     * Shared by the page game and both grids, keyed by download URL; the adapters receive this
     * same map, so status changes made here show up when they rebind rows.
     */
    private Map<String, AppInfo> mAppInfos = new HashMap<String, AppInfo>();
    /**
     * Holds only the page game; its value is the same AppInfo instance stored in mAppInfos, so a
     * status set through either map is seen through both.
     */
    private Map<String, AppInfo> currentAppInfos = new HashMap<String, AppInfo>();
    private MyInstalledReceiver installedReceiver;
    /**
     * Raw same-developer list; tongchangshangList is the filtered copy, without the page game,
     * that backs the grid.
     */
    ArrayList<Tuijianyouxi> tongchangshangyouxiList = new ArrayList<>();
    ArrayList<Tuijianyouxi> tongchangshangList = new ArrayList<>();
    private TongChangShangYouXiAdapter tongChangShangYouXiAdapter;
    /**
     * Touch-down coordinates, kept so ACTION_MOVE can compare horizontal and vertical travel.
     */
    private int downX;
    private int downY;
    /**
     * Package of the game being shown; it goes into every request body and is used to drop this
     * game from the same-developer list.
     */
    String packageName;
    private TuijianYeBean youXiXiangQingBean;
    File savDir;
    File file = null;
    static int xiazais = 0, result;
    Notification n = null;
    RemoteViews view = null;
    NotificationManager nm;
    public static final int NOTIFICATION_ID_3 = 3;
    /**
     * Each flag becomes true once its section has an AppInfo to update; DeleteReceiver only
     * touches sections whose flag is set.
     */
    private boolean currenHasView = false, tongChangShangHasView = false, xiangguanYouXiHasView = false;
    /**
     * Installed-package list captured in getDetail; the two grid handlers may run before it is
     * set, so they check it for null.
     */
    private ArrayList<String> hasInstalledAppPakagename;
    private String json, jsons;
    /**
     * Parallel arrays of equal length built from fiveEvaluates: scores[i] belongs to
     * scoreNames[i], and setData and getParties rely on both being filled.
     */
    private float[] scores;
    private String[] scoreNames;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xiangqing);

        // Must be read before any request is built, because getJson and getJsons embed it in every
        // body.
        packageName = getIntent().getStringExtra("packageName");
        savDir = Environment.getExternalStorageDirectory();
        xiangqingscroll = (ScrollView) findViewById(R.id.xiangqingscroll);

        ll_tongchangshangmokuai = (LinearLayout) findViewById(R.id.ll_tongchangshangmokuai);
        gridview_tongchangshang = (GridViewRe) findViewById(R.id.gridview_tongchangshang);
        ll_xiangguanuyouximokuai = (LinearLayout) findViewById(R.id.ll_xiangguanuyouximokuai);
        gridview_xiangguanyouxi = (GridViewRe) findViewById(R.id.gridview_xiangguanyouxi);
        youxixiangqing_bigpic = (ImageView) findViewById(R.id.youxixiangqing_bigpic);
        icon = (ImageView) findViewById(R.id.icon);
        name = (TextView) findViewById(R.id.name);
        enname = (TextView) findViewById(R.id.enname);
        promokuai = (LinearLayout) findViewById(R.id.promokuai);
        pro1 = (TextView) findViewById(R.id.pro1);
        pro2 = (TextView) findViewById(R.id.pro2);
        pro3 = (TextView) findViewById(R.id.pro3);
        download_btn1 = (TextView) findViewById(R.id.download_btn);
        tv_versionName = (TextView) findViewById(R.id.versionName);
        size = (TextView) findViewById(R.id.size);
        language = (TextView) findViewById(R.id.language);
        xiangqing_shortDescription = (TextView) findViewById(R.id.xiangqing_shortDescription);
        recyclerview_banner = (HorizontalListView) findViewById(R.id.recyclerview_banner);
        youxijieshaomokuai = (LinearLayout) findViewById(R.id.youxijieshaomokuai);
        longdescription = (TextView) findViewById(R.id.longdescription);
        fold_arrow = (ImageView) findViewById(R.id.fold_arrow);
        rl_surroundarrow = (RelativeLayout) findViewById(R.id.rl_surroundarrow);
        ll_fold = (RelativeLayout) findViewById(R.id.ll_fold);
        jianshangmokuai = (LinearLayout) findViewById(R.id.jianshangmokuai);
        jianshangneirong = (TextView) findViewById(R.id.jianshangneirong);
        dengpaomokuai = (LinearLayout) findViewById(R.id.dengpaomokuai);
        dengpaoneirong = (TextView) findViewById(R.id.dengpaoneirong);
        iscolled = (ImageView) findViewById(R.id.iscolled);
        fenxiang = (ImageView) findViewById(R.id.fenxiang);
        xiangqingfinsh = (LinearLayout) findViewById(R.id.xiangqingfinsh);
        mChart = (RadarChart) findViewById(R.id.chart1);
        pinjunfen = (TextView) findViewById(R.id.pingfen);
        pingfenmokuai = (LinearLayout) findViewById(R.id.pingfenmokuai);
        // Both views dispatch to this activity's onClick, which tells them apart by view id.
        rl_surroundarrow.setOnClickListener(this);
        iscolled.setOnClickListener(this);
        gridview_tongchangshang.setFocusable(false);
        gridview_xiangguanyouxi.setFocusable(false);

        // The description starts collapsed to two lines with the up arrow, which matches istwo's
        // initial true.
        longdescription.setMaxLines(2);
        fold_arrow.setImageResource(R.drawable.new_textup);

        // Taps are ignored until getDetail has created currentAppInfo and re-enables the button,
        // so no download starts without a URL.
        download_btn1.setClickable(false);
        // A long press always opens the download manager screen, whatever the game's status.
        download_btn1.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Intent intent = new Intent(YouxixiangqingActivity.this,
                        XiazaiguanliActivity.class);
                startActivity(intent);
                return true;
            }
        });
        download_btn1.setOnClickListener(this);
        // The back area closes the page and then drops Glide's in-memory image cache.
        xiangqingfinsh.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
                Glide.get(getApplication()).clearMemory();
            }
        });

        Glide.get(this).clearMemory();


        // Tapping a screenshot opens the full-screen viewer with the whole URL list and the index
        // that was tapped.
        recyclerview_banner
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view,
                                            int i, long l) {
                        Intent intent = new Intent(YouxixiangqingActivity.this,
                                ImageViewActivity.class);
                        intent.putStringArrayListExtra("urlList", mImageUrl);
                        intent.putExtra("position", i);
                        startActivity(intent);
                    }
                });
        // The receivers go up before any data exists; until the responses fill the maps and flags,
        // their lookups find nothing and they return without touching views.
        register02();
        register();
        register03();
        // The three requests run independently and their callbacks may finish in any order, all
        // writing to mAppInfos; getDetail supplies the installed-package list the other two use if
        // it is already there.
        getDetail(getJson());
        initXiangGuanYouXi(getJson());
        getTongChangShang(getJsons());
    }

    @Override
    protected void onResume() {
        // Re-read on every resume so that a setting changed on another screen applies to the next
        // install cleanup.
        deletePackageState = getSharedPreferenceValue("deletepackage");
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Each unregister pairs with one register call from onCreate; the null checks inside cover
        // receivers that were never created.
        unRegister02();
        unRegister();
        unRegister03();
        super.onDestroy();
    }

    /**
     * Listens on the local broadcast bus for download progress events; DownloadReceiver matches
     * them by URL against the maps.
     */
    private void register() {
        mReceiver = new DownloadReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.zykj.service:action_download_broad_cast");
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver,
                intentFilter);
    }

    private void unRegister() {

        if (mReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
        }
    }

    /**
     * Builds the share link from packageName and opens the share popup anchored at the view with
     * id line, using the title, text and image captured by getDetail.
     */
    public void fenxiang(View view) {
        String shareUrl = "http://api.games.example:8080/games/api/app/shareLink?c=" + packageName;
        SharePopUtils sharePopUtils = new SharePopUtils(this, shareUrl, shareiamgeUrl, sharetitle, shareContent);
        sharePopUtils.showPopupWindow(findViewById(R.id.line));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the result to UMShareAPI so share flows that left the app can report their
        // outcome.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Reports each share outcome as a short toast naming the platform.
     */
    UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            Toast.makeText(YouxixiangqingActivity.this, platform + " 分享成功啦", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(YouxixiangqingActivity.this, platform + " 分享失败啦", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(YouxixiangqingActivity.this, platform + " 分享取消了", Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Returns the text after the last slash, e.g. "a/b/c.apk" gives lastIndexOf 3, then "/c.apk",
     * then "c.apk". A string with no slash makes substring(-1) throw.
     */
    private String getFilePath(String url) {
        String lastPart = url.substring(url.lastIndexOf("/"), url.length());
        return lastPart.substring(1, lastPart.length());
    }

    /**
     * Fetches related games, keeps the first three and gives each an AppInfo whose status is
     * worked out from downloads, files and installs. It then binds or refreshes the related grid,
     * or hides the section when nothing comes back.
     */
    private void initXiangGuanYouXi(String json) {
        // Cleared before posting so a second call does not append to rows left by the first.
        tuijianList.clear();
        HttpClient.postUrlencoded("http://api.games.example:8080/games/api/app/related/list", json, new HttpResponseHandler() {
            @Override
            public void onFailure(Request request, IOException e) {
                super.onFailure(request, e);
            }

            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    JSONArray list = jsonObject.getJSONArray("data");
                    tuijianyouxiArrayList = new Gson().fromJson(list.toString(), new TypeToken<ArrayList<Tuijianyouxi>>() {
                    }.getType());
                    // An empty data array hides the whole related section.
                    if (tuijianyouxiArrayList.size() > 0) {
                        // Only the first three are shown; with five results, indices 0, 1 and 2
                        // are kept and the rest ignored.
                        if (tuijianyouxiArrayList.size() > 3) {
                            for (int i = 0; i < 3; i++) {
                                tuijianList.add(tuijianyouxiArrayList.get(i));
                            }
                        } else {
                            tuijianList.addAll(tuijianyouxiArrayList);
                        }

                        // Each shown game gets an AppInfo keyed by download URL; a URL that
                        // another handler already added is replaced by this new object.
                        for (Tuijianyouxi tuijianyouxiBean : tuijianList) {
                            AppInfo appInfo = new AppInfo(tuijianyouxiBean.getName(), tuijianyouxiBean.getIcon(), tuijianyouxiBean.getApplication().getDownloadUrl(), tuijianyouxiBean.getPackageName());
                            mAppInfos.put(appInfo.getUrl(), appInfo);
                        }
                        // The save directory is created if absent so that listFiles has a
                        // directory to read.
                        File file = new File(DownloadManager.SAVE_PATH);
                        if (!file.exists()) {
                            file.mkdirs();
                        }
                        // Every file in the save directory starts here; entries are removed as
                        // they are explained by a running download or an installed package, and
                        // what remains counts as a finished but uninstalled APK.
                        ArrayList<File> apks = new ArrayList<File>();
                        File[] files = file.listFiles();
                        if (files != null && files.length > 0) {
                            for (File f : files) {
                                apks.add(f);
                            }
                        }
                        // This loops over all of mAppInfos, not just this list, so it also
                        // recomputes entries added by the other handlers. The later checks
                        // override earlier ones in this order: download record (status 4, the
                        // continue label), then installed list (7), then APK whose package is
                        // installed (7), then leftover APK (6). For example, Foo.apk on disk with
                        // no download record and no installed package stays in apks and ends at 6,
                        // the install label.
                        for (AppInfo appInfo : mAppInfos.values()) {
                            // The expected APK path is derived from the game's display name, so it
                            // matches only files saved under that exact name.
                            File apk = new File(DownloadManager.SAVE_PATH, appInfo.getName() + ".apk");
                            DownloadInfo downloadInfo = DownloadManager.getInstance().getDownloadProgress(appInfo.getUrl());
                            if (downloadInfo != null) {
                                appInfo.setProgress(downloadInfo.getProgress());
                                appInfo.setDownloadPerSize(Utils.getDownloadPerSize(downloadInfo.getFinished(), downloadInfo.getLength()));
                                appInfo.setStatus(4);
                                if (apks.contains(apk)) {
                                    apks.remove(apk);
                                }
                            }

                            // The list is null if the detail response has not arrived yet;
                            // installed games are then caught only by the APK check below.
                            if (hasInstalledAppPakagename != null && hasInstalledAppPakagename.contains(appInfo.getPackageName())) {
                                appInfo.setStatus(7);
                            }

                            // When the APK exists, the package name read from the file overwrites
                            // the one from the server before the install check.
                            if (apk.isFile() && apk.exists()) {
                                String packageName = Utils.getApkFilePackage(YouxixiangqingActivity.this, apk);
                                appInfo.setPackageName(packageName);
                                if (Utils.isAppInstalled(YouxixiangqingActivity.this, packageName)) {
                                    appInfo.setStatus(7);
                                    if (apks.contains(apk)) {
                                        apks.remove(apk);
                                    }
                                }
                            }
                            if (apks.contains(apk)) {
                                appInfo.setStatus(6);
                            }
                        }
                        // The adapter is created once and wired to this map; later runs only
                        // notify it. Setting the flag lets DeleteReceiver update this grid.
                        if (xiangguanyouxiAdapter == null) {
                            xiangguanyouxiAdapter = new XiangguanyouxiAdapter(YouxixiangqingActivity.this, tuijianList);
                            xiangguanyouxiAdapter.setAppInfo(mAppInfos);
                            gridview_xiangguanyouxi.setAdapter(xiangguanyouxiAdapter);
                            xiangguanYouXiHasView = true;
                            // Row download buttons report back through onButtonClick with the row
                            // position and its AppInfo.
                            xiangguanyouxiAdapter.setOnItemClickListener(YouxixiangqingActivity.this);
                        } else {
                            xiangguanyouxiAdapter.notifyDataSetChanged();
                        }
                    } else {
                        ll_xiangguanuyouximokuai.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ll_xiangguanuyouximokuai.setVisibility(View.GONE);
                }
            }
        });
    }


    /**
     * On touch-down the banner's parent is told not to intercept. On each move, horizontal travel
     * larger than vertical keeps that request, otherwise the parent may scroll; e.g. 30px right
     * and 10px down stays with the banner. The event is always passed on to super.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                recyclerview_banner.getParent().requestDisallowInterceptTouchEvent(
                        true);
                downX = (int) ev.getX();
                downY = (int) ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                int moveX = (int) ev.getX();
                int moveY = (int) ev.getY();
                if (Math.abs(moveX - downX) > Math.abs(moveY - downY)) {
                    recyclerview_banner.getParent().requestDisallowInterceptTouchEvent(
                            true);
                } else {
                    recyclerview_banner.getParent().requestDisallowInterceptTouchEvent(
                            false);
                }
                break;

            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Fetches up to ten games by the same developer, drops the page game, builds AppInfos with the
     * same status rules as the related section, and binds or refreshes the grid or hides it.
     */
    private void getTongChangShang(String json) {
        HttpClient.postUrlencoded("http://api.games.example:8080/games/api/app/same/developer/list", json, new HttpResponseHandler() {
            @Override
            public void onFailure(Request request, IOException e) {
                super.onFailure(request, e);
            }

            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    // Unlike the related list, the games here sit one level deeper, under
                    // data.list.
                    tongchangshangyouxiList = new Gson().fromJson(jsonObject.getJSONObject("data").getJSONArray("list").toString(), new TypeToken<ArrayList<Tuijianyouxi>>() {
                    }.getType());
                    for (int i = 0; i < tongchangshangyouxiList.size(); i++) {
                        // Excludes the page game by package name; with three results of which one
                        // is this game, two rows remain.
                        if (!packageName.equals(tongchangshangyouxiList.get(i).getPackageName())) {
                            tongchangshangList.add(tongchangshangyouxiList.get(i));
                        }
                    }

                    // An empty filtered list, for example when the only result is this game, hides
                    // the section.
                    if (tongchangshangList.size() > 0) {
                        for (Tuijianyouxi tuijianyouxiBean : tongchangshangList) {
                            AppInfo appInfo = new AppInfo(tuijianyouxiBean.getName(), tuijianyouxiBean.getIcon(), tuijianyouxiBean.getApplication().getDownloadUrl(), tuijianyouxiBean.getPackageName());
                            mAppInfos.put(appInfo.getUrl(), appInfo);
                        }
                        File file = new File(DownloadManager.SAVE_PATH);
                        if (!file.exists()) {
                            file.mkdirs();
                        }
                        ArrayList<File> apks = new ArrayList<>();
                        File[] files = file.listFiles();
                        if (files != null && files.length > 0) {
                            for (File f : files) {
                                apks.add(f);
                            }
                        }
                        // Same status resolution as in initXiangGuanYouXi, again over every entry
                        // in mAppInfos, so the last handler to finish sets the final statuses.
                        for (AppInfo appInfo : mAppInfos.values()) {
                            File apk = new File(DownloadManager.SAVE_PATH, appInfo.getName() + ".apk");
                            DownloadInfo downloadInfo = DownloadManager.getInstance().getDownloadProgress(appInfo.getUrl());
                            if (downloadInfo != null) {
                                appInfo.setProgress(downloadInfo.getProgress());
                                appInfo.setDownloadPerSize(Utils.getDownloadPerSize(downloadInfo.getFinished(), downloadInfo.getLength()));
                                appInfo.setStatus(4);
                                if (apks.contains(apk)) {
                                    apks.remove(apk);
                                }
                            }

                            if (hasInstalledAppPakagename != null && hasInstalledAppPakagename.contains(appInfo.getPackageName())) {
                                appInfo.setStatus(7);
                            }

                            if (apk.isFile() && apk.exists()) {
                                String packageName = Utils.getApkFilePackage(YouxixiangqingActivity.this, apk);
                                appInfo.setPackageName(packageName);
                                if (Utils.isAppInstalled(YouxixiangqingActivity.this, packageName)) {
                                    appInfo.setStatus(7);
                                    if (apks.contains(apk)) {
                                        apks.remove(apk);
                                    }
                                }
                            }
                            if (apks.contains(apk)) {
                                appInfo.setStatus(6);
                            }
                        }
                        // Created once and marked as having views so DeleteReceiver may update it;
                        // later calls only notify.
                        if (tongChangShangYouXiAdapter == null) {
                            tongChangShangYouXiAdapter = new TongChangShangYouXiAdapter(YouxixiangqingActivity.this, tongchangshangList);
                            tongChangShangYouXiAdapter.setAppInfo(mAppInfos);
                            gridview_tongchangshang.setAdapter(tongChangShangYouXiAdapter);
                            tongChangShangHasView = true;
                            tongChangShangYouXiAdapter.setOnItemClickListener(YouxixiangqingActivity.this);
                        } else {
                            tongChangShangYouXiAdapter.notifyDataSetChanged();
                        }
                    } else {
                        ll_tongchangshangmokuai.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Parse failure or missing data.list hides the section.
                    ll_tongchangshangmokuai.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Parses the page game's detail, resolves its download status and label, then fills each
     * display section in its own try block so one missing field hides only that section.
     */
    private void getDetail(String json) {
        HttpClient.postUrlencoded("http://api.games.example:8080/games/api/app/detail", json, new HttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                // Declared outside the first try so the section blocks below can read it even when
                // a later field in the first block failed.
                JSONObject data = null;
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    data = jsonObject.getJSONObject("data");
                    // Snapshot of installed packages taken once per detail load and reused by the
                    // grid handlers that finish afterwards.
                    hasInstalledAppPakagename = HasInstalledApps.getHasInstalledapps();
                    youXiXiangQingBean = new Gson().fromJson(data.toString(), TuijianYeBean.class);
                    // One AppInfo instance goes into both maps, so later status updates through
                    // either map reach the same object.
                    AppInfo appInfo = new AppInfo(youXiXiangQingBean.getName(), youXiXiangQingBean.getIcon(), youXiXiangQingBean.getApplication().getDownloadUrl(), youXiXiangQingBean.getPackageName());
                    mAppInfos.put(youXiXiangQingBean.getApplication().getDownloadUrl(), appInfo);
                    currentAppInfos.put(youXiXiangQingBean.getApplication().getDownloadUrl(), appInfo);
                    File file = new File(DownloadManager.SAVE_PATH);
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    // Same file census as in the grid handlers: APK files not matched to a
                    // download or an install are counted as finished but uninstalled.
                    ArrayList<File> apks = new ArrayList<File>();
                    File[] files = file.listFiles();
                    if (files != null && files.length > 0) {
                        for (File f : files) {
                            apks.add(f);
                        }
                    }
                    // Same status rules as the grid handlers, applied only to the page game, with
                    // the installed-list check last so it overrides an install status.
                    for (AppInfo aappInfo : currentAppInfos.values()) {
                        File apk = new File(DownloadManager.SAVE_PATH, aappInfo.getName() + ".apk");
                        DownloadInfo downloadInfo = DownloadManager.getInstance().getDownloadProgress(aappInfo.getUrl());
                        if (downloadInfo != null) {
                            aappInfo.setProgress(downloadInfo.getProgress());
                            aappInfo.setDownloadPerSize(Utils.getDownloadPerSize(downloadInfo.getFinished(), downloadInfo.getLength()));
                            aappInfo.setStatus(4);
                            if (apks.contains(apk)) {
                                apks.remove(apk);
                            }
                        }
                        if (apk.isFile() && apk.exists()) {
                            String packageName = Utils.getApkFilePackage(YouxixiangqingActivity.this, apk);
                            appInfo.setPackageName(packageName);
                            if (Utils.isAppInstalled(YouxixiangqingActivity.this, packageName)) {
                                aappInfo.setStatus(7);
                                if (apks.contains(apk)) {
                                    apks.remove(apk);
                                }
                            }
                        }
                        if (apks.contains(apk)) {
                            aappInfo.setStatus(6);
                        }
                        if (hasInstalledAppPakagename != null) {
                            if (hasInstalledAppPakagename.contains(appInfo.getPackageName())) {
                                appInfo.setStatus(7);
                            }
                        }
                    }
                    // Assigned before the label is drawn and the button enabled, so the first tap
                    // already finds an AppInfo.
                    currentAppInfo = currentAppInfos.get(youXiXiangQingBean.getApplication().getDownloadUrl());
                    showButtonText(currentAppInfos.get(youXiXiangQingBean.getApplication().getDownloadUrl()), download_btn1);
                    download_btn1.setClickable(true);
                    // Banner and icon load asynchronously with placeholder and error drawables, so
                    // a bad URL still shows an image.
                    Glide.with(YouxixiangqingActivity.this).load(data.getString("banner")).placeholder(R.drawable.image_category1).error(R.drawable.image_category1).into(youxixiangqing_bigpic);

                    Glide.with(YouxixiangqingActivity.this).load(data.getString("icon")).placeholder(R.drawable.image_logo).error(R.drawable.image_logo).into(icon);
                    name.setText(data.getString("name"));
                    shareiamgeUrl = data.getString("icon");
                    sharetitle = data.getString("name");
                    // Share text is the short description with cutTag removed.
                    shareContent = deletString(data.getString("shortDescription"));
                    // Kept in its own try so a missing enName only skips the English title instead
                    // of abandoning the rest of the header.
                    try {
                        if ("".equals(data.getString("enName")) || data.getString("enName") != null) {
                            enname.setText(data.getString("enName"));
                            enname.setVisibility(View.VISIBLE);

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();

                    }

                    // Lets DeleteReceiver reset the main download button; reached only when the
                    // header block parsed fully.
                    currenHasView = true;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Without a "data" object there is nothing left to show
                if (data == null) {
                    return;
                }
                // Each section below has its own try, so a missing field hides only that section
                // and the ones after it still fill.
                try {
                    // Each score is parsed from its string, and the average is rounded to one
                    // decimal. E.g. 4.5, 3.0 and 4.0 sum to 11.5; divided by 3 that is 3.833,
                    // times 10 rounds to 38, giving 3.8.
                    JSONArray fiveEvaluates = data.getJSONArray("fiveEvaluates");
                    if (fiveEvaluates.length() > 0){
                        scores = new float[fiveEvaluates.length()];
                        scoreNames = new String[fiveEvaluates.length()];
                        float scorecount = 0;
                        for (int i = 0; i < fiveEvaluates.length(); i++) {
                            scoreNames[i] = fiveEvaluates.getJSONObject(i).getString("name");
                            scores[i] = Float.parseFloat(fiveEvaluates.getJSONObject(i).getString("score"));
                            scorecount = scorecount +Float.parseFloat(fiveEvaluates.getJSONObject(i).getString("score"));
                        }
                      float pingjunscore =( Math.round((scorecount /(fiveEvaluates.length()))*10.0f))/10.0f;
                        pinjunfen.setText(String.valueOf(pingjunscore));
                        // The chart is built only after scores and scoreNames are filled, because
                        // setData reads them.
                        initwujiaoxing();
                    }else{
                        pingfenmokuai.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    pingfenmokuai.setVisibility(View.GONE);
                }


                // pro1 always gets the last category, and pro2 and pro3 the first and second. E.g.
                // [A,B,C,D] shows D, A, B, while [A,B] shows B, A and hides pro3.
                try {
                    JSONArray categorys = data.getJSONArray("categorys");
                    if (categorys.length() > 2) {
                        pro1.setText(categorys.getJSONObject(categorys.length()-1).getString("name"));
                        pro2.setText(categorys.getJSONObject(0).getString("name"));
                        pro3.setText(categorys.getJSONObject(1).getString("name"));

                    } else if (categorys.length() > 1) {
                        pro1.setText(categorys.getJSONObject(categorys.length()-1).getString("name"));
                        pro2.setText(categorys.getJSONObject(0).getString("name"));
                        pro3.setVisibility(View.GONE);
                    } else if (categorys.length() > 0) {
                        pro1.setText(categorys.getJSONObject(categorys.length()-1).getString("name"));
                        pro2.setVisibility(View.GONE);
                        pro3.setVisibility(View.GONE);
                    } else {
                        promokuai.setVisibility(View.GONE);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    promokuai.setVisibility(View.GONE);
                }

                try {
                    // filesize arrives as a string, is parsed as a float and truncated to a long
                    // byte count, then Formatter turns it into a localized size text.
                    String fileSize = data.getJSONObject("application").getString("filesize");
                    String appSize = Formatter.formatFileSize(YouxixiangqingActivity.this, (long) Float.parseFloat(fileSize));
                    size.setText(appSize);
                } catch (JSONException e) {
                    e.printStackTrace();
                    size.setVisibility(View.GONE);
                }
                try {
                    language.setText(data.getString("language"));
                } catch (JSONException e) {
                    e.printStackTrace();
                    language.setVisibility(View.GONE);
                }

                try {
                    versionName = data.getJSONObject("application").getString("versionName");
                    tv_versionName.setText(versionName);
                } catch (JSONException e) {
                    e.printStackTrace();
                    tv_versionName.setVisibility(View.GONE);
                }

                // Screenshot URLs are appended to mImageUrl, which is the same list the viewer
                // later receives, and the adapter also takes the snapShotSize string.
                try {
                    for (int x = 0; x < data.getJSONArray("snapShots").length(); x++) {
                        mImageUrl.add(data.getJSONArray("snapShots").get(x).toString());
                    }
                    String snapShotSize = (String) data.get("snapShotSize");
                    horizontalListViewAdapter = new HorizontalListViewAdapter(
                            YouxixiangqingActivity.this, mImageUrl, snapShotSize);
                    recyclerview_banner.setAdapter(horizontalListViewAdapter);
                } catch (JSONException e) {
                    e.printStackTrace();
                    recyclerview_banner.setVisibility(View.GONE);
                }
                try {
                    // Without a description, both the section and its fold control are hidden.
                    longdescription.setText(data.getString("description"));
                } catch (JSONException e) {
                    e.printStackTrace();
                    youxijieshaomokuai.setVisibility(View.GONE);
                    ll_fold.setVisibility(View.GONE);
                }
                try {
                    // The text is set first, then the section is hidden if that text is empty.
                    String evaluateInfo = data.getString("evaluateInfo");
                    jianshangneirong.setText(evaluateInfo);
                    if (evaluateInfo.equals("")) {
                        jianshangmokuai.setVisibility(View.GONE);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    jianshangmokuai.setVisibility(View.GONE);
                }
                try {
                    // org.json returns a JSON null as the text "null", so both an empty string and
                    // that text hide the tip section.
                    String advise = data.getString("advise");
                    if (advise.isEmpty() || advise.equals("null")) {
                        dengpaomokuai.setVisibility(View.GONE);
                    } else if (advise == null & advise.equals("") & advise.equals("null")) {
                        dengpaomokuai.setVisibility(View.GONE);
                    } else {
                        dengpaoneirong.setText(advise);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    dengpaomokuai.setVisibility(View.GONE);
                }
                try {
                    // "0" means not collected; any other value shows the filled star, and a
                    // missing field falls back to not collected.
                    if (data.getString("isCollect").equals("0")) {
                        iscolled.setImageResource(R.drawable.ic_star_normal);
                        iscoll = false;
                    } else {
                        iscolled.setImageResource(R.drawable.ic_star_checked);
                        iscoll = true;
                    }
                } catch (JSONException e) {
                    iscolled.setImageResource(R.drawable.ic_star_normal);
                    iscoll = false;
                }

            }

            @Override
            public void onFailure(Request request, IOException e) {
                super.onFailure(request, e);
            }
        });
    }

    /**
     * Logged in means the nickName preference is neither empty nor the text "null".
     */
    private boolean islogin() {
        return !getSharedPreferenceValue("nickName").isEmpty() && !getSharedPreferenceValue("nickName").equals("") && !getSharedPreferenceValue("nickName").equals("null");
    }

    /**
     * Builds five labels from the first five scores in a fixed order; an array shorter than five
     * throws ArrayIndexOutOfBoundsException.
     */
    private String[] getTitles(double scores[]) {
        return new String[]{"操作 "+String.valueOf(scores[0]), "趣味 "+String.valueOf(scores[1]), "耐玩 "+String.valueOf(scores[2]),"画面 "+String.valueOf(scores[3]), "创新 "+String.valueOf(scores[4])};
    }

    /**
     * Fills the radar chart via setData, then styles web lines, axes and legend; scores must
     * already be set.
     */
    private void initwujiaoxing() {
        mChart.setDescription("");
        mChart.setWebLineWidth(0.75f);
        mChart.setWebLineWidthInner(0.75f);
        mChart.setWebAlpha(100);
        setData();

        new MyMarkerView(this, R.layout.custom_marker_view);

        // Inverts the chart's current rotation setting, and the following line inverts the Y axis
        // enabled flag, so the result depends on the library's initial values.
        if (mChart.isRotationEnabled()) {
            mChart.setRotationEnabled(false);
        } else {
            mChart.setRotationEnabled(true);
        }
        mChart.getYAxis().setEnabled(!mChart.getYAxis().isEnabled());

            /* 设置文体显示对齐以及文体大小*/
        XAxis xAxis = mChart.getXAxis();
        xAxis.setTextSize(12f);
        xAxis.setTextColor(Color.parseColor("#999999"));
        xAxis.setSpaceBetweenLabels(10);
        YAxis yAxis = mChart.getYAxis();
        yAxis.setLabelCount(5, false);
        yAxis.setTextSize(10f);
        yAxis.setStartAtZero(true);
        yAxis.setDrawLabels(false);

        /* 设置表格的表示数据*/
        Legend l = mChart.getLegend();
        l.setPosition(Legend.LegendPosition.BELOW_CHART_CENTER);
        l.setXEntrySpace(1f);
        l.setYEntrySpace(1f);
        l.setTextColor(Color.parseColor("#999999"));
    }

    /**
     * One axis label per score as name, a space and the score, e.g. name X with 4.5 gives "X 4.5".
     */
    private String[] getParties() {
        String[] mParties = new String[scores.length];
        for (int i = 0; i < scores.length; i++)
            mParties[i] = scoreNames[i]+" "+String.valueOf(scores[i]);

        return mParties;
    }

    /**
     * Builds one radar entry per score, with index i as its x position, and one label per score;
     * then wraps them in a single filled data set with value text turned off and redraws the
     * chart.
     */
    public void setData() {

        int cnt = scores.length;

        ArrayList<Entry> yVals1 = new ArrayList<>();
        // Nothing is ever added to this second list.
        ArrayList yVals2 = new ArrayList();

        for (int i = 0; i < cnt; i++) {
            yVals1.add(new Entry(scores[i], i));
        }

        ArrayList<String> xVals = new ArrayList<>();

        // Since getParties returns as many labels as there are scores, i modulo that length is
        // just i; the array is rebuilt twice per pass, which stays cheap for five axes.
        for (int i = 0; i < cnt; i++)
            xVals.add(getParties()[i % getParties().length]);

        RadarDataSet set1 = new RadarDataSet(yVals1, "用户体验");
        set1.setColor(Color.parseColor("#94d3f2"));
        set1.setDrawFilled(true);
        set1.setLineWidth(1f);

        ArrayList<RadarDataSet> sets = new ArrayList<>();
        sets.add(set1);

        RadarData data = new RadarData(xVals, sets);
        data.setValueTextSize(8f);
        data.setDrawValues(false);
        mChart.setData(data);
        mChart.invalidate();
    }

    /**
     * Posts a collect request; reply code "0" fills the star and sets iscoll, any other code
     * clears both. A network failure or bad JSON leaves the star unchanged.
     */
    private void colled(String json) {
        HttpClient.postUrlencoded("http://api.games.example:8080/games/api/app/collect/add",
                json, new HttpResponseHandler() {
                    @Override
                    public void onFailure(Request request, IOException e) {
                        super.onFailure(request, e);
                    }

                    @Override
                    public void onSuccess(String content) {
                        super.onSuccess(content);
                        try {
                            JSONObject jsonObject = new JSONObject(content);
                            String code = jsonObject.getString("code");
                            if (code.equals("0")) {
                                iscolled.setImageResource(R.drawable.ic_star_checked);
                                Toast.makeText(YouxixiangqingActivity.this, "收藏成功", Toast.LENGTH_SHORT).show();
                                iscoll = true;
                            } else {
                                iscolled.setImageResource(R.drawable.ic_star_normal);
                                iscoll = false;
                                Toast.makeText(YouxixiangqingActivity.this, "收藏失败", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Posts an uncollect request; code "0" clears the star and iscoll, any other code keeps them
     * set.
     */
    private void quxiaocolled(String json) {
        HttpClient.postUrlencoded("http://api.games.example:8080/games/api/app/collect/delete",
                json, new HttpResponseHandler() {
                    @Override
                    public void onFailure(Request request, IOException e) {
                        super.onFailure(request, e);
                    }

                    @Override
                    public void onSuccess(String content) {
                        super.onSuccess(content);
                        try {
                            JSONObject jsonObject = new JSONObject(content);
                            String code = jsonObject.getString("code");
                            if (code.equals("0")) {
                                iscolled.setImageResource(R.drawable.ic_star_normal);
                                iscoll = false;
                                Toast.makeText(YouxixiangqingActivity.this, "取消收藏成功", Toast.LENGTH_SHORT).show();
                            } else {
                                iscolled.setImageResource(R.drawable.ic_star_checked);
                                iscoll = true;
                                Toast.makeText(YouxixiangqingActivity.this, "取消收藏失败", Toast.LENGTH_SHORT).show();
                            }
                            // If the collections screen has a live instance, its list is reloaded
                            // whatever the reply code.
                            if (WodeshoucangActivity.instance != null) {
                                WodeshoucangActivity.instance.initwodeshoucang();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // The star needs a login; without one, a dialog offers to open LoginActivity or to
            // cancel.
            case R.id.iscolled:
                if (islogin()) {
                    Map<String, String> map = new HashMap<>();
                    map.put("packageName", packageName);
                    map.put("ticket", getSharedPreferenceValue("ticket"));
                    // Body holds packageName and ticket, the same fields getJson sends.
                    String json = JsonUtils.toJson(map);
                    if (iscoll) {
                        quxiaocolled(json);

                    } else {
                        colled(json);
                    }

                } else {
                    Normal_AlertDialog normal_alertDialog = new Normal_AlertDialog(this, R.style.dialog_guess, "登录后才可以收藏哦~~");
                    normal_alertDialog.setCanceledOnTouchOutside(false);
                    normal_alertDialog.setPositiveButton("登陆", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent1 = new Intent(YouxixiangqingActivity.this, LoginActivity.class);
                            startActivity(intent1);
                            normal_alertDialog.dismiss();
                        }
                    });
                    normal_alertDialog.setNegativeButton("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            normal_alertDialog.dismiss();
                        }
                    });
                    normal_alertDialog.show();

                }
                break;

            case R.id.download_btn:
                // Requires both network and a loaded detail; a null currentAppInfo gets the same
                // no-network toast.
                if (Utils.hasNetWork(this) && currentAppInfo != null) {
                    // The Wi-Fi and storage checks run before every button action, including pause
                    // and open.
                    Utils.checkWifi(YouxixiangqingActivity.this);
                    Utils.checkSDCard(YouxixiangqingActivity.this);
                    // Status 1 (label 0%) and 3 (label is the percent) pause; 6 installs; 7 opens.
                    // Everything else, such as 0, 2, 4 or 5, starts or resumes the download
                    // according to the "wifi" preference.
                    if (currentAppInfo.getStatus() == 3
                            || currentAppInfo.getStatus() == 1) {
                        pause(currentAppInfo.getUrl());
                    } else if (currentAppInfo.getStatus() == 6) {
                        // install_3 updates the header button directly, so the position argument
                        // plays no part.
                        install_3(0, currentAppInfo);
                    } else if (currentAppInfo.getStatus() == 7) {
                        openFile(currentAppInfo);
                    } else {
                        String wifitchState = getSharedPreferenceValue("wifi");
                        Utils.DownloadBaseOnCheckWifiState(currentAppInfo, this, wifitchState);
                    }
                } else {
                    Toast.makeText(this, "暂无网络,请稍后重试", Toast.LENGTH_SHORT).show();
                }
                break;


            // Toggles the description between 30 and 2 lines and swaps the arrow image to match.
            case R.id.rl_surroundarrow:
                if (istwo) {
                    longdescription.setMaxLines(30);
                    fold_arrow.setImageResource(R.drawable.new_textdown);
                    istwo = false;
                } else {
                    longdescription.setMaxLines(2);
                    fold_arrow.setImageResource(R.drawable.new_textup);
                    istwo = true;
                }
                break;
        }
    }

    /**
     * 删除特殊字符串
     */
    private String deletString(String str) {
        // replaceAll reads cutTag as a regular expression; since it is only digits it matches
        // literally, e.g. "abc12345def" becomes "abcdef".
        return str.replaceAll(cutTag, "");
    }

    /**
     * Same-developer request body: the package plus a first page of ten items; also kept in the
     * jsons field.
     */
    private String getJsons() {
        Map<String, String> maps = new HashMap<>();
        maps.put("packageName", packageName);
        maps.put("start", "0");
        maps.put("size", "10");
        jsons = JsonUtils.toJson(maps);
        return jsons;
    }

    /**
     * Body for the detail and related requests: the package and the stored ticket preference; also
     * kept in the json field.
     */
    private String getJson() {
        Map<String, String> map = new HashMap<>();
        map.put("packageName", packageName);
        map.put("ticket", getSharedPreferenceValue("ticket"));
        json = JsonUtils.toJson(map);
        return json;
    }

    /**
     * The view id tells which grid the tap came from. Statuses are dispatched as for the main
     * button, but each grid has its own install helper so the label refresh reaches the right row.
     */
    @Override
    public void onButtonClick(View v, int position, AppInfo appInfo) {
        switch (v.getId()) {
            case R.id.tongchangshang_xiazai_btn:
                if (appInfo.getStatus() == 3
                        || appInfo.getStatus() == 1) {
                    pause(appInfo.getUrl());
                } else if (appInfo.getStatus() == 6) {
                    install_2(position, appInfo);

                } else if (appInfo.getStatus() == 7) {
                    openFile(appInfo);
                } else {
                    String wifitchState = getSharedPreferenceValue("wifi");
                    Utils.DownloadBaseOnCheckWifiState(appInfo, YouxixiangqingActivity.this, wifitchState);
                }
                break;
            case R.id.xiangguanyouxi_xiazai_btn:
                if (appInfo.getStatus() == 3
                        || appInfo.getStatus() == 1) {
                    pause(appInfo.getUrl());
                } else if (appInfo.getStatus() == 6) {
                    install_1(position, appInfo);

                } else if (appInfo.getStatus() == 7) {
                    openFile(appInfo);
                } else {
                    String wifitchState = getSharedPreferenceValue("wifi");
                    Utils.DownloadBaseOnCheckWifiState(appInfo, YouxixiangqingActivity.this, wifitchState);
                }
                break;
        }
    }

    /**
     * Pauses through DownloadService, which identifies the download by its URL.
     */
    private void pause(String tag) {
        DownloadService.intentPause(YouxixiangqingActivity.this, tag);
    }

    private void pauseAll() {
        DownloadService.intentPauseAll(YouxixiangqingActivity.this);
    }

    /**
     * If the APK is on disk, its package is read; if that package is installed, the app launches
     * under the AppInfo's package name, otherwise, or on any exception, the installer opens.
     * Without the APK the launch intent is looked up, and nothing happens when the package is not
     * installed.
     */
    private void openFile(AppInfo appInfo) {
        File apk = new File(DownloadManager.SAVE_PATH, appInfo.getName()
                + ".apk");
        if (apk.isFile() && apk.exists()) {
            try {
                String packageName = Utils.getApkFilePackage(
                        YouxixiangqingActivity.this, apk);
                if (Utils.isAppInstalled(YouxixiangqingActivity.this,
                        packageName)) {
                    Utils.doStartApplicationWithPackageName(
                            appInfo.getPackageName(),
                            YouxixiangqingActivity.this);
                } else {
                    Utils.installApp(YouxixiangqingActivity.this, apk);
                }
            } catch (Exception e) {
                Utils.installApp(YouxixiangqingActivity.this, apk);
            }
        } else {
            Intent intent = getPackageManager().getLaunchIntentForPackage(appInfo.getPackageName());
            if (intent != null) startActivity(intent);
        }
    }

    /**
     * Rewrites the row's button label only when that row is on screen; rows outside the visible
     * range are left alone.
     */
    private void showText2(int i, AppInfo appInfo) {
        if (isCurrentListViewItemVisible2(i)) {
            TongChangShangYouXiAdapter.ViewHolder holder = getViewHolder2(i);
            holder.xiazai.setText(appInfo.showTuiJianYeButtonText());
        }
    }

    /**
     * Visibility is inclusive at both ends: with first 2 and last 5, positions 2 to 5 count as
     * visible.
     */
    private boolean isCurrentListViewItemVisible2(int i) {
        int first = gridview_tongchangshang.getFirstVisiblePosition();
        int last = gridview_tongchangshang.getLastVisiblePosition();
        if ((i < first) || (i > last)) {
            return false;
        }
        return true;
    }

    /**
     * Turns an adapter position into a child index; e.g. first visible 4 and position 6 give child
     * 2. The holder comes from the tag the adapter set on the row view.
     */
    private TongChangShangYouXiAdapter.ViewHolder getViewHolder2(int i) {
        int childPosition = i
                - gridview_tongchangshang.getFirstVisiblePosition();
        View view = gridview_tongchangshang.getChildAt(childPosition);
        return (TongChangShangYouXiAdapter.ViewHolder) view
                .getTag();
    }

    private void showText1(int i, AppInfo appInfo) {
        if (isCurrentListViewItemVisible1(i)) {
            XiangguanyouxiAdapter.ViewHolder holder = getViewHolder1(i);
            holder.xiazai.setText(appInfo.showTuiJianYeButtonText());
        }
    }


    private boolean isCurrentListViewItemVisible1(int i) {
        int first = gridview_xiangguanyouxi.getFirstVisiblePosition();
        int last = gridview_xiangguanyouxi.getLastVisiblePosition();
        if ((i < first) || (i > last)) {
            return false;
        }
        return true;
    }

    private XiangguanyouxiAdapter.ViewHolder getViewHolder1(int i) {
        int childPosition = i
                - gridview_xiangguanyouxi.getFirstVisiblePosition();
        View view = gridview_xiangguanyouxi.getChildAt(childPosition);
        return (XiangguanyouxiAdapter.ViewHolder) view
                .getTag();
    }

    /**
     * Status is set to 6 before the file check, so the row shows the install label even when the
     * APK is missing. When it exists, the installer opens and the package read from the file is
     * stored on the AppInfo and in the download log.
     */
    private void install_1(int position, AppInfo appInfo) {
        appInfo.setStatus(6);
        File apk = new File(DownloadManager.SAVE_PATH, appInfo.getName()
                + ".apk");
        if (apk.isFile() && apk.exists()) {
            Utils.installApp(YouxixiangqingActivity.this, apk);
            String packageName = Utils.getApkFilePackage(
                    YouxixiangqingActivity.this, apk);
            appInfo.setPackageName(packageName);
            DownloadManager.getInstance().updateTodownloadlog(appInfo.getUrl(),
                    packageName);
        }
        showText1(position, appInfo);
    }


    /**
     * Same steps as install_1, but refreshes a row in the same-developer grid.
     */
    private void install_2(int position, AppInfo appInfo) {
        appInfo.setStatus(6);
        File apk = new File(DownloadManager.SAVE_PATH, appInfo.getName()
                + ".apk");
        if (apk.isFile() && apk.exists()) {
            Utils.installApp(YouxixiangqingActivity.this, apk);
            String packageName = Utils.getApkFilePackage(
                    YouxixiangqingActivity.this, apk);
            appInfo.setPackageName(packageName);
            DownloadManager.getInstance().updateTodownloadlog(appInfo.getUrl(),
                    packageName);
        }
        showText2(position, appInfo);
    }

    /**
     * Same steps as install_1, with the label written straight to the header download button.
     */
    private void install_3(int position, AppInfo appInfo) {
        appInfo.setStatus(6);
        File apk = new File(DownloadManager.SAVE_PATH, appInfo.getName()
                + ".apk");
        if (apk.isFile() && apk.exists()) {
            Utils.installApp(YouxixiangqingActivity.this, apk);
            String packageName = Utils.getApkFilePackage(
                    YouxixiangqingActivity.this, apk);
            appInfo.setPackageName(packageName);
            DownloadManager.getInstance().updateTodownloadlog(appInfo.getUrl(),
                    packageName);
        }
        download_btn1.setText(appInfo.showTuiJianYeButtonText());
    }


    /**
     * Package add and remove broadcasts carry a package: URI, so the filter must declare that data
     * scheme or nothing would match.
     */
    private void register02() {
        installedReceiver = new MyInstalledReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addDataScheme("package");
        registerReceiver(installedReceiver, filter);
    }

    private void unRegister02() {
        if (installedReceiver != null) {
            unregisterReceiver(installedReceiver);
        }
    }

    /**
     * Local broadcast sent when a download is deleted; DeleteReceiver resets the matching buttons.
     */
    private void register03() {
        deleteReceiver = new DeleteReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_deletedownload_broad_cast");
        LocalBroadcastManager.getInstance(this).registerReceiver(deleteReceiver,
                intentFilter);
    }

    private void unRegister03() {
        if (deleteReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(
                    deleteReceiver);
        }
    }


    /**
     * Resets the deleted download's AppInfo to status 0, progress 0 and size "0" in each section
     * that has been populated. A return inside any block ends the whole method, so a URL missing
     * from mAppInfos also skips the header check below.
     */
    class DeleteReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) {
                return;
            }
            if (tongChangShangHasView) {
                if (action.equals("action_deletedownload_broad_cast")) {
                    AppInfo deletAppInfo = (AppInfo) intent
                            .getSerializableExtra("extra_delete_app_info");
                    if (deletAppInfo == null || deletAppInfo.getUrl() == null
                            || !mAppInfos.containsKey(deletAppInfo.getUrl())) {
                        return;
                    }

                    // Finds the row by comparing download URLs against the shown list; if the URL
                    // is not among the shown rows, nothing changes.
                    int position = -1;
                    for (int i = 0; i < tongchangshangList.size(); i++) {
                        if (deletAppInfo.getUrl().equals(
                                tongchangshangList.get(i).getApplication().getDownloadUrl())) {
                            position = i;
                            break;
                        }
                    }
                    if (position != -1) {
                        AppInfo appInfo = mAppInfos
                                .get(deletAppInfo.getUrl());
                        appInfo.setStatus(0);
                        appInfo.setProgress(0);
                        appInfo.setDownloadPerSize("0");
                        showText2(position, appInfo);
                    }
                }
            }
            // Same reset for the related grid, positioned by tuijianList.
            if (xiangguanYouXiHasView) {
                if (action.equals("action_deletedownload_broad_cast")) {
                    AppInfo deletAppInfo = (AppInfo) intent
                            .getSerializableExtra("extra_delete_app_info");
                    if (deletAppInfo == null || deletAppInfo.getUrl() == null
                            || !mAppInfos.containsKey(deletAppInfo.getUrl())) {
                        return;
                    }

                    int position = -1;
                    for (int i = 0; i < tuijianList.size(); i++) {
                        if (deletAppInfo.getUrl().equals(
                                tuijianList.get(i).getApplication().getDownloadUrl())) {
                            position = i;
                            break;
                        }
                    }
                    if (position != -1) {
                        AppInfo appInfo = mAppInfos
                                .get(deletAppInfo.getUrl());
                        appInfo.setStatus(0);
                        appInfo.setProgress(0);
                        appInfo.setDownloadPerSize("0");
                        showText1(position, appInfo);
                        System.out.println("详情页接收到移除相关游戏广播");
                    }
                }
            }
            // The header match is checked in currentAppInfos, but the object is read from
            // mAppInfos; both maps hold the same instance for this URL.
            if (currenHasView) {
                if (action.equals("action_deletedownload_broad_cast")) {
                    AppInfo deletAppInfo = (AppInfo) intent
                            .getSerializableExtra("extra_delete_app_info");
                    if (deletAppInfo == null || deletAppInfo.getUrl() == null) {
                        return;
                    }
                    if (currentAppInfos.containsKey(deletAppInfo.getUrl())) {
                        AppInfo appInfo = mAppInfos.get(deletAppInfo.getUrl());
                        appInfo.setStatus(0);
                        appInfo.setProgress(0);
                        appInfo.setDownloadPerSize("0");
                        download_btn1.setText(appInfo.showTuiJianYeButtonText());
                    }
                }
            }
        }
    }

    /**
     * Copies the status, progress and size from each download broadcast onto the page's own
     * AppInfo for that URL, then refreshes the header button or the matching grid row.
     */
    class DownloadReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) {
                return;
            }
            if (action.equals("com.zykj.service:action_download_broad_cast")) {
                AppInfo tmpInfo = (AppInfo) intent
                        .getSerializableExtra("extra_app_info");
                if (tmpInfo == null || tmpInfo.getUrl() == null) {
                    return;
                }
                AppInfo appInfo;
                // Status 2 and any other value not listed leave the header unchanged; status 3
                // shows the raw percent, e.g. 42 gives "42%".
                if (currentAppInfos.containsKey(tmpInfo.getUrl())) {
                    appInfo = currentAppInfos.get(tmpInfo.getUrl());
                    int status = tmpInfo.getStatus();
                    switch (status) {
                        case 0:
                            appInfo.setStatus(0);
                            appInfo.setProgress(tmpInfo.getProgress());
                            appInfo.setDownloadPerSize(tmpInfo.getDownloadPerSize());
                            download_btn1.setText(appInfo.showTuiJianYeButtonText());
                            break;

                        case 1:
                            appInfo.setStatus(1);
                            download_btn1.setText(appInfo.showTuiJianYeButtonText());
                            break;

                        case 3:
                            appInfo.setStatus(3);
                            appInfo.setProgress(tmpInfo.getProgress());
                            appInfo.setDownloadPerSize(tmpInfo.getDownloadPerSize());
                            download_btn1.setText(appInfo.getProgress() + "%");
                            break;

                        case 4:
                            appInfo.setStatus(4);
                            download_btn1.setText(appInfo.showTuiJianYeButtonText());
                            break;

                        case 5:
                            appInfo.setStatus(5);
                            appInfo.setDownloadPerSize("");
                            download_btn1.setText(appInfo.showTuiJianYeButtonText());
                            break;

                        // A finished download is checked against installed packages, so a game
                        // already on the device goes straight to 7, the open label.
                        case 6:
                            appInfo.setStatus(6);
                            appInfo.setProgress(tmpInfo.getProgress());
                            appInfo.setDownloadPerSize(tmpInfo.getDownloadPerSize());
                            File apk = new File(DownloadManager.SAVE_PATH, appInfo.getName() + ".apk");
                            if (apk.isFile() && apk.exists()) {
                                String packageName = Utils.getApkFilePackage(context, apk);
                                appInfo.setPackageName(packageName);
                                if (Utils.isAppInstalled(context, packageName)) {
                                    appInfo.setStatus(7);
                                }
                            }
                            download_btn1.setText(appInfo.showTuiJianYeButtonText());
                            break;
                    }
                }

                // URL lists of both grids are built for lookup; the same-developer list is checked
                // first, so a URL in both grids updates only that grid's row.
                if (mAppInfos.containsKey(tmpInfo.getUrl())) {
                    ArrayList<String> xiangguanyouxiUrls = new ArrayList<>();
                    Iterator<Tuijianyouxi> iterator = tuijianList.iterator();
                    while (iterator.hasNext()) {
                        Tuijianyouxi tuijianyouxi = iterator.next();
                        xiangguanyouxiUrls.add(tuijianyouxi.getApplication().getDownloadUrl());
                    }
                    ArrayList<String> tongchangshangUrls = new ArrayList<>();
                    iterator = tongchangshangList.iterator();
                    while (iterator.hasNext()) {
                        Tuijianyouxi tongchangshangyouxi = iterator.next();
                        tongchangshangUrls.add(tongchangshangyouxi.getApplication().getDownloadUrl());
                    }
                    if (tongchangshangUrls.contains(tmpInfo.getUrl())) {
                        int position = -1;
                        for (int i = 0; i < tongchangshangList.size(); i++) {
                            if (tmpInfo.getUrl().equals(
                                    tongchangshangList.get(i).getApplication().getDownloadUrl())) {
                                position = i;
                                break;
                            }
                        }
                        // A URL that is not among the shown rows ends the handler.
                        if (position == -1) {
                            return;
                        } else {
                            AppInfo appInfo2 = mAppInfos
                                    .get(tmpInfo.getUrl());
                            int status = tmpInfo.getStatus();
                            switch (status) {
                                case 0:
                                    appInfo2.setStatus(0);
                                    appInfo2.setProgress(tmpInfo.getProgress());
                                    appInfo2.setDownloadPerSize(tmpInfo.getDownloadPerSize());
                                    showText2(position, appInfo2);
                                    break;

                                case 1:
                                    appInfo2.setStatus(1);
                                    showText2(position, appInfo2);
                                    break;

                                case 3:
                                    appInfo2.setStatus(3);
                                    appInfo2.setProgress(tmpInfo.getProgress());
                                    appInfo2.setDownloadPerSize(tmpInfo.getDownloadPerSize());
                                    // Progress is written directly as a percent instead of via
                                    // showTuiJianYeButtonText, and only for a visible row.
                                    if (isCurrentListViewItemVisible2(position)) {
                                        TongChangShangYouXiAdapter.ViewHolder holder =
                                                getViewHolder2(position);
                                        holder.xiazai.setText(appInfo2.getProgress() + "%");
                                    }
                                    break;

                                case 4:
                                    appInfo2.setStatus(4);
                                    showText2(position, appInfo2);
                                    break;

                                case 5:
                                    appInfo2.setStatus(5);
                                    appInfo2.setDownloadPerSize("");
                                    showText2(position, appInfo2);
                                    break;

                                case 6:
                                    appInfo2.setStatus(6);
                                    appInfo2.setProgress(tmpInfo.getProgress());
                                    appInfo2.setDownloadPerSize(tmpInfo.getDownloadPerSize());
                                    File apk = new File(DownloadManager.SAVE_PATH, appInfo2.getName() + ".apk");
                                    if (apk.isFile() && apk.exists()) {
                                        String packageName = Utils.getApkFilePackage(context, apk);
                                        appInfo2.setPackageName(packageName);
                                        if (Utils.isAppInstalled(context, packageName)) {
                                            appInfo2.setStatus(7);
                                        }
                                    }
                                    showText2(position, appInfo2);
                                    break;

                            }
                        }
                    }
                    else if (xiangguanyouxiUrls.contains(tmpInfo.getUrl())) {
                        int position = -1;
                        for (int i = 0; i < tuijianList.size(); i++) {
                            if (tmpInfo.getUrl().equals(
                                    tuijianList.get(i).getApplication().getDownloadUrl())) {
                                position = i;
                                break;
                            }
                        }
                        if (position == -1) {
                            return;
                        } else {
                            AppInfo appInfo2 = mAppInfos
                                    .get(tmpInfo.getUrl());
                            int status = tmpInfo.getStatus();
                            switch (status) {
                                case 0:
                                    appInfo2.setStatus(0);
                                    appInfo2.setProgress(tmpInfo.getProgress());
                                    appInfo2.setDownloadPerSize(tmpInfo.getDownloadPerSize());
                                    showText1(position, appInfo2);
                                    break;

                                case 1:
                                    appInfo2.setStatus(1);
                                    showText1(position, appInfo2);
                                    break;

                                case 3:
                                    appInfo2.setStatus(3);
                                    appInfo2.setProgress(tmpInfo.getProgress());
                                    appInfo2.setDownloadPerSize(tmpInfo.getDownloadPerSize());
                                    if (isCurrentListViewItemVisible1(position)) {
                                        XiangguanyouxiAdapter.ViewHolder holder = getViewHolder1(position);
                                        holder.xiazai.setText(appInfo2.getProgress() + "%");
                                    }
                                    break;

                                case 4:
                                    appInfo2.setStatus(4);
                                    showText1(position, appInfo2);
                                    break;

                                case 5:
                                    appInfo2.setStatus(5);
                                    appInfo2.setDownloadPerSize("");
                                    showText1(position, appInfo2);
                                    break;

                                case 6:
                                    appInfo2.setStatus(6);
                                    appInfo2.setProgress(tmpInfo.getProgress());
                                    appInfo2.setDownloadPerSize(tmpInfo.getDownloadPerSize());
                                    File apk = new File(DownloadManager.SAVE_PATH, appInfo2.getName() + ".apk");
                                    if (apk.isFile() && apk.exists()) {
                                        String packageName = Utils.getApkFilePackage(context, apk);
                                        appInfo2.setPackageName(packageName);
                                        if (Utils.isAppInstalled(context, packageName)) {
                                            appInfo2.setStatus(7);
                                        }
                                    }
                                    showText1(position, appInfo2);
                                    break;
                            }
                        }

                    }
                }
            }
        }

    }

    /**
     * Maps status to a label: 0, 2 and 5 show download, 1 shows 0%, 3 the current percent, 4
     * continue, 6 install, 7 open. Any other status leaves the text as it was.
     */
    private void showButtonText(AppInfo appInfo, TextView button) {
        switch (appInfo.getStatus()) {
            case 0:
            case 2:
            case 5:
                button.setText("下载");
                break;
            case 1:
                button.setText("0%");
                break;
            case 3:
                button.setText(appInfo.getProgress() + "%");
                break;
            case 4:
                button.setText("继续");
                break;
            case 6:
                button.setText("安装");
                break;
            case 7:
                button.setText("打开");
                break;
        }
    }

    /**
     * On ACTION_PACKAGE_ADDED the data string has the form package:name and is compared with each
     * tracked package. A match sets status 7, refreshes the button or both grids, and removes the
     * APK according to deletePackageState. ACTION_PACKAGE_REMOVED is matched but leaves the state
     * as it is.
     */
    class MyInstalledReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
                String packageName = intent.getDataString();
                // The header match runs only after the detail has loaded; before that
                // youXiXiangQingBean is null and the grid branch is tried.
                if (youXiXiangQingBean != null && packageName.equals("package:" + currentAppInfos.get(youXiXiangQingBean.getApplication().getDownloadUrl()).getPackageName())) {
                    currentAppInfos.get(youXiXiangQingBean.getApplication().getDownloadUrl()).setStatus(7);
                    showButtonText(mAppInfos.get(youXiXiangQingBean.getApplication().getDownloadUrl()), download_btn1);
                    String appName = mAppInfos.get(youXiXiangQingBean.getApplication().getDownloadUrl()).getName();
                    Utils.deleteInstalledApk(appName, deletePackageState);
                    return;
                } else if (mAppInfos.size() > 0 && mAppInfos != null && xiangguanyouxiAdapter != null && tongChangShangYouXiAdapter != null) {
                    for (String key : mAppInfos.keySet()) {
                        if (("package:" + mAppInfos.get(key).getPackageName()).equals(packageName)) {
                            mAppInfos.get(key).setStatus(7);
                            String appName = mAppInfos.get(key).getName();
                            Utils.deleteInstalledApk(appName, deletePackageState);
                            xiangguanyouxiAdapter.notifyDataSetChanged();
                            tongChangShangYouXiAdapter.notifyDataSetChanged();
                        }
                    }
                    return;
                }

            }
            if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {
            }

        }

    }
}

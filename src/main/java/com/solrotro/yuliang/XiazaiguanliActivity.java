/*
 * Shows the local download list and keeps its rows current. A background thread rebuilds AppInfo
 * entries from the download manager's records and the APK files in the save folder, then the
 * handler binds them to the list and requests popup data. A local download receiver updates the
 * matching row's status, progress and size text in place, and a package receiver marks rows
 * installed. Row button clicks are routed by status to pause, install, open or download.
 * mAppInfoList and mAppinfos hold the same AppInfo objects, one by position and one by URL.
 */
package com.solrotro.yuliang;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solrotro.adapter.XiaZaiGuanLiAdapter;
import com.solrotro.bean.PopInfoBean;
import com.solrotro.downloadlibrary.AppInfo;
import com.solrotro.downloadlibrary.DownloadInfo;
import com.solrotro.downloadlibrary.DownloadManager;
import com.solrotro.listener.OnButtonClickListener;
import com.solrotro.service.DownloadService;
import com.solrotro.utils.HttpClient;
import com.solrotro.utils.HttpResponseHandler;
import com.solrotro.utils.Utils;
import com.solrotro.view.Pop_AlertDialog;
import com.squareup.okhttp.Request;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * @des 下载管理
 */
public class XiazaiguanliActivity extends BaseActivity implements OnButtonClickListener{
	
	private ListView zhengzaixiazai;
	
	private ProgressBar jiazai_progressbar;

	/**
	 * Order here is the adapter position; row clicks, the receivers and getViewHolder all index
	 * this list with the same position.
	 */
	private ArrayList<AppInfo> mAppInfoList = new ArrayList<AppInfo>();
	 // 正在下载
	private HashMap<String, AppInfo> mAppinfos = new HashMap<String, AppInfo>();
	
	private DownloadReceiver mReceiver;
	
	private XiaZaiGuanLiAdapter xiaZaiGuanLiAdapter;
	
	/**
	 * Set true only when the handler first creates the adapter; both receivers ignore broadcasts
	 * until then, since they need the adapter and bound rows.
	 */
	private boolean hasView = false;
	private MyInstalledReceiver installedReceiver;
	/**
	 * Views must exist before initData, because the handler it triggers reads zhengzaixiazai; the
	 * receivers are registered afterwards.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xiazaiguanli);
		initView();
		initData();
		register();
		register02();
	}
	
	private void initView() {
		zhengzaixiazai = (ListView) findViewById(R.id.zhengzaixiazai_list);
		jiazai_progressbar = (ProgressBar) findViewById(R.id.jiazai_progressbar);
		findViewById(R.id.left_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		zhengzaixiazai.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				Intent intent = new Intent(XiazaiguanliActivity.this, YouxixiangqingActivity.class);
				// The clicked position indexes mAppInfoList directly, the same list the adapter
				// was built on.
				intent.putExtra("packageName",mAppInfoList.get(position).getPackageName());
				startActivity(intent);
			}
		});
		
	}

	/**
	 * Runs off the main thread: it matches each download record to its APK file and derives the
	 * row status, then posts message 0 so the view work happens on the main thread.
	 */
	private void initData() {
		new Thread() {
			public void run() {
				// 添加数据至列表中
				File dir = new File(DownloadManager.SAVE_PATH);
				if (!dir.exists()) {
						dir.mkdirs();
				}
				// Holds every file in the save folder; files whose record has progress or whose
				// package is installed are removed, so a file still here means downloaded but not
				// installed (status 6).
				ArrayList<File> apks = new ArrayList<File>();
				File[] files = dir.listFiles();
				if (files != null && files.length > 0) {
						for (File f : files){
							apks.add(f);
						}
				}
				mAppInfoList.clear();
				mAppInfoList.addAll(DownloadManager.getInstance().getAllInfo());
				
				if (mAppInfoList.size() > 0) {
					for (int i = 0; i < mAppInfoList.size(); i++) {
						AppInfo appInfo = mAppInfoList.get(i);
						File tempfile = new File(DownloadManager.SAVE_PATH,appInfo.getName() + ".apk");
						if (!tempfile.exists()) {
							// The i-- after removal keeps the loop on the element that shifted
							// into slot i; removing index 2 of 5 moves the old index 3 to 2, and
							// i++ brings the loop back to 2.
							mAppInfoList.remove(i);
							// A record whose file is gone is dropped from the download log only
							// when its package name is known and the app is not installed;
							// installed apps keep their record.
							if (!TextUtils.isEmpty(appInfo.getPackageName())&& !Utils.isAppInstalled(XiazaiguanliActivity.this,appInfo.getPackageName())) {
								DownloadManager.getInstance().deleteAppInfoFromDownloadlog(appInfo.getUrl());
							}
							i--;
						} else {
							DownloadInfo downloadInfo = DownloadManager.getInstance().getDownloadProgress(appInfo.getUrl());
							if (downloadInfo != null) {
								appInfo.setProgress(downloadInfo.getProgress());
								appInfo.setDownloadPerSize(Utils.getDownloadPerSize(downloadInfo.getFinished(), downloadInfo.getLength()));
								// Status 4 is set whenever a progress entry exists; the checks
								// below may still override it with 7.
								appInfo.setStatus(4);
								if(apks.contains(tempfile)){
									apks.remove(tempfile);
								}
							}
							if (tempfile.isFile()&& tempfile.exists()) {
								String packageName = Utils.getApkFilePackage(XiazaiguanliActivity.this, tempfile);
								appInfo.setPackageName(packageName);
								if (Utils.isAppInstalled(XiazaiguanliActivity.this,packageName)) {
									appInfo.setStatus(7);
									appInfo.setProgress(100);
									appInfo.setDownloadPerSize(Utils.getInstalledFilePerSize(tempfile.length()));
									if(apks.contains(tempfile)){
										apks.remove(tempfile);
									}
								}
							}
							// Reached with the file still listed only if no progress entry and no
							// installed package removed it.
							if(apks.contains(tempfile)){
								appInfo.setStatus(6);
								appInfo.setProgress(100);
								appInfo.setDownloadPerSize(Utils.getInstalledFilePerSize(tempfile.length()));
							}
						}
					}
					
					// Rebuilt from the same objects, so a URL lookup changes exactly what the
					// adapter draws; with duplicate URLs the later entry wins.
					mAppinfos.clear();
					for (AppInfo appInfo : mAppInfoList) {// 正在下载列表初始化
						mAppinfos.put(appInfo.getUrl(), appInfo);
					}
				}
				Message msg = Message.obtain();
				msg.what = 0;
				mHandler.sendMessage(msg);
			}
		}.start();
	}
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			Object obj = msg.obj;
			switch (msg.what) {
			case 0:
				// The first message creates and binds the adapter and opens the receivers; later
				// ones only refresh. The popup request runs on every message 0.
				if (xiaZaiGuanLiAdapter == null) {
					xiaZaiGuanLiAdapter = new XiaZaiGuanLiAdapter(XiazaiguanliActivity.this,mAppInfoList);
					xiaZaiGuanLiAdapter.setOnButtonClickListener(XiazaiguanliActivity.this);
					zhengzaixiazai.setAdapter(xiaZaiGuanLiAdapter);
					hasView = true;
				} else {
					xiaZaiGuanLiAdapter.notifyDataSetChanged();
				}
				getPopData();
				break;
			}
		}
	};

	public void onButtonClick(View v, int position, AppInfo appInfo) {
		// Status 3 or 1 pauses, 6 installs, 7 opens, and every other status starts a download that
		// checks the stored "wifi" preference first.
		if (appInfo.getStatus() == 3 || appInfo.getStatus() == 1) {
			pause(appInfo.getUrl()); 
			return;
		}else if (appInfo.getStatus() == 6) {
			install(position, appInfo);
		}else if(appInfo.getStatus() == 7){
			openFile(appInfo);
		}else{
			String wifitchState = getSharedPreferenceValue("wifi");
			Utils.DownloadBaseOnCheckWifiState(appInfo,XiazaiguanliActivity.this,wifitchState);
		}
	}

	
	private void pause(String tag) {
		DownloadService.intentPause(XiazaiguanliActivity.this, tag);
	}
	
	private void install(final int position, AppInfo appInfo) {
			// Status is set to 6 before the installer starts; the row text is then refreshed
			// through getViewHolder.
			appInfo.setStatus(6);
			File file = new File(DownloadManager.SAVE_PATH,appInfo.getName() + ".apk");
			Utils.installApp(XiazaiguanliActivity.this, file);
			if (file.isFile() && file.exists()) {
				String packageName = Utils.getApkFilePackage(XiazaiguanliActivity.this, file);
				appInfo.setPackageName(packageName);
			}
			XiaZaiGuanLiAdapter.ViewHolder holder = getViewHolder(position);
			holder.xiazai_anzhuang.setText(appInfo.showXiaZaiGuanLiButtonText());
			holder.xiazaisudu.setText(appInfo.showXiaZaiGuanLiJinDuText());
	}
	


	class DownloadReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(!hasView){
				return;
			}
			String action = intent.getAction();
			if (action == null || !action.equals("com.zykj.service:action_download_broad_cast")) {
				return;
			}
			
			final AppInfo tmpInfo = (AppInfo) intent.getSerializableExtra("extra_app_info");
			if (tmpInfo == null) {
				return;
			}
			// A known URL updates its row in place; an unknown one is appended, so downloads
			// started from other screens show up here.
			if (mAppinfos.containsKey(tmpInfo.getUrl())) {
				// Linear scan for the row position; -1 means the map and list disagree, and the
				// broadcast is dropped.
				int position = -1;
				for (int i = 0; i < mAppInfoList.size(); i++) {
					if (tmpInfo.getUrl().equals(mAppInfoList.get(i).getUrl())) {
						position = i;
						break;
					}
				}
				if (position == -1) {
					return;
				}
				AppInfo appInfo = mAppinfos.get(tmpInfo.getUrl());
				switch (tmpInfo.getStatus()) {
				case 0:
					setText(0, appInfo, tmpInfo, position);
					break;
				case 1:
					setText(1, appInfo, tmpInfo, position);
					break;
				case 3:
					setText(3, appInfo, tmpInfo, position);
					break;
				case 4:
					setText(4, appInfo, tmpInfo, position);
					break;
				case 5:
					setText(5, appInfo, tmpInfo, position);
					break;
				case 6:
					//此刻已经下载完毕  需要手动去安装
					appInfo.setStatus(6);
					appInfo.setProgress(tmpInfo.getProgress());
					appInfo.setDownloadPerSize(tmpInfo.getDownloadPerSize());
					// After a finished download the file is checked; if its package is already
					// installed, the row moves to 7 and the package name is written into the
					// download log.
					File file = new File(DownloadManager.SAVE_PATH,appInfo.getName() + ".apk");
					if (file.isFile() && file.exists()) {
						String packageName = Utils.getApkFilePackage(context, file);
						appInfo.setPackageName(packageName);
						if(Utils.isAppInstalled(context, packageName)){
							appInfo.setStatus(7);
							if(DownloadManager.getInstance().existsIndownloadlog(appInfo.getUrl())){
								DownloadManager.getInstance().updateTodownloadlog(appInfo.getUrl(),packageName);
							}
						}
					}
					if (isCurrentListViewItemVisible(position)) {
						//刷新listview的总状态
						XiaZaiGuanLiAdapter.ViewHolder holder = getViewHolder(position);
						holder.xiazai_anzhuang.setText(appInfo.showXiaZaiGuanLiButtonText());
						holder.xiazaisudu.setText(appInfo.showXiaZaiGuanLiJinDuText());
						//更新进度
						holder.xiazai_progressbar.setProgress(100);
						if(!TextUtils.isEmpty(appInfo.getDownloadPerSize())){
							holder.xiazaijingdu.setText(appInfo.getDownloadPerSize());
						}
					}
					break;
				}
			}else{
				// tmpInfo itself is stored, so later broadcasts for this URL update this object.
				mAppInfoList.add(tmpInfo);
				mAppinfos.put(tmpInfo.getUrl(), tmpInfo);
				xiaZaiGuanLiAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// canShow is true only between onResume and onPause; the delayed popup checks it before
		// showing.
		canShow=true;
	}
	
	@Override
	protected void onDestroy() {
		// Both receivers are unregistered before super.onDestroy so no broadcast reaches a
		// destroyed activity.
		unRegister();
		unRegister02();
		super.onDestroy();
	}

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

	private void setText(int statues, AppInfo appInfo, AppInfo tmpInfo,int position) {
		// The model is updated even when the row is off screen, so the adapter draws current
		// values when it scrolls back; views are touched only when visible.
		appInfo.setStatus(statues);
		appInfo.setProgress(tmpInfo.getProgress());
		appInfo.setDownloadPerSize(tmpInfo.getDownloadPerSize());
		if (!isCurrentListViewItemVisible(position)) {
			return;
		}
		XiaZaiGuanLiAdapter.ViewHolder holder = getViewHolder(position);
		holder.xiazai_anzhuang.setText(appInfo.showXiaZaiGuanLiButtonText());
		holder.xiazaisudu.setText(appInfo.showXiaZaiGuanLiJinDuText());
		holder.xiazai_progressbar.setProgress(appInfo.getProgress());
		if(!TextUtils.isEmpty(appInfo.getDownloadPerSize())){
			holder.xiazaijingdu.setText(appInfo.getDownloadPerSize());
		}
	}
	
	private boolean isCurrentListViewItemVisible(int position) {
		int first = zhengzaixiazai.getFirstVisiblePosition();
		int last = zhengzaixiazai.getLastVisiblePosition();
		// Visible positions form an inclusive range from first to last.
		if (position < first || position > last) {
			return false;
		}else{
			return true;
		}
	}

	
	private XiaZaiGuanLiAdapter.ViewHolder getViewHolder(int position) {
		// ListView keeps children only for visible rows, so the child index is position minus the
		// first visible position; position 12 with first visible 10 gives child 2. Callers need
		// the row visible, or there is no child to read.
		int index = position - zhengzaixiazai.getFirstVisiblePosition();
		final View customView = zhengzaixiazai.getChildAt(index);
		return (XiaZaiGuanLiAdapter.ViewHolder) customView.getTag();
	}
	
	
	private void openFile(AppInfo appInfo) {
		File apkfile = new File(DownloadManager.SAVE_PATH,appInfo.getName() + ".apk");
		// With the APK present, an installed package is launched and otherwise installed; any
		// exception also falls back to installing. Without the file, the package's launch intent
		// is started if the package manager returns one.
		if (apkfile.isFile() && apkfile.exists()) {
			try {
				String packageName = Utils.getApkFilePackage(XiazaiguanliActivity.this, apkfile);
				if(Utils.isAppInstalled(XiazaiguanliActivity.this,packageName)){
					Utils.doStartApplicationWithPackageName(appInfo.getPackageName(), XiazaiguanliActivity.this);
				}else{
					Utils.installApp(this, apkfile);
				}
			} catch (Exception e) {
				Utils.installApp(this, apkfile);
			}
		} else {
			Intent	intent = this.getPackageManager().getLaunchIntentForPackage(appInfo.getPackageName());
			if (intent != null) {
				startActivity(intent);
			}
		}
	}
	

	class MyInstalledReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if(!hasView){
				return;
			}
			if (intent.getAction().equals("android.intent.action.PACKAGE_ADDED")) {
				String packageName = intent.getDataString();
				if (mAppInfoList.size() > 0 && mAppInfoList != null && xiaZaiGuanLiAdapter != null) {
					for (int i = 0; i < mAppInfoList.size(); i++) {
						// getDataString returns the "package:" prefixed form, so the stored name
						// is compared with that prefix added.
						if (mAppInfoList.get(i).getPackageName() != null && ("package:" + mAppInfoList.get(i).getPackageName()).equals(packageName)) {
							mAppInfoList.get(i).setStatus(7);
							// The "deletepackage" preference decides, inside deleteInstalledApk,
							// what happens to the APK named after the app.
							String deletePackageState = getSharedPreferenceValue("deletepackage");
							String appName =mAppInfoList.get(i).getName();
							Utils.deleteInstalledApk(appName, deletePackageState);
							xiaZaiGuanLiAdapter.notifyDataSetChanged();
						}
					}
				}
			}
			if (intent.getAction().equals("android.intent.action.PACKAGE_REMOVED")) {
				String packageName = intent.getDataString();
			}
		}
	}
	
	private void register02() {
		installedReceiver = new MyInstalledReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.intent.action.PACKAGE_ADDED");
		filter.addAction("android.intent.action.PACKAGE_REMOVED");
		// Package broadcasts carry package URIs, so the filter needs the "package" data scheme to
		// match them.
		filter.addDataScheme("package");
		registerReceiver(installedReceiver, filter);
	}
	
	private void unRegister02(){
		if(installedReceiver != null){
			unregisterReceiver(installedReceiver);
		}
	}
	/**
	 * 弹出窗
	 */
	private Pop_AlertDialog pop_alertDialog01;
	private void showPopup(final String popIconUrl, final String popTime){
		pop_alertDialog01 = new Pop_AlertDialog(XiazaiguanliActivity.this, R.style.dialog_guess,popIconUrl);
		Random rand = new Random();
		// nextInt(3)*1000 gives a delay of 0, 1000 or 2000 ms; the timer cancels itself after its
		// single run.
		int randtimes = rand.nextInt(3)*1000;
		final Timer timer = new Timer();
	    timer.schedule(new TimerTask() {
	        @Override
	        public void run() {
	            timer.cancel();
	            XiazaiguanliActivity.this.runOnUiThread(new Runnable() {
	                public void run() {
	                	// The show count is saved only when the dialog actually shows, so a popup
	                	// skipped after onPause is not counted.
	                	if(canShow==true){
	                	    putSharedPreferenceValue(popIconUrl,popTime);
	                	    pop_alertDialog01.show();
	                	}
	                }
	            });
	        }
	    }, randtimes);
	}
	private boolean canShow=true;
	/**
	 * Posts for the popup list, keeps entries whose positionId is "9", picks one at random and
	 * shows it while its stored show count is below its rule.
	 */
	private void getPopData() {
		String url = "http://api.popup.example:8080/games/api/app/getPopup/list";
		String parameter = "";
		HttpClient.postUrlencoded(url, parameter,
				new HttpResponseHandler() {
					public void onSuccess(String content) {
						super.onSuccess(content);
						try {
							JSONObject strJson = new JSONObject(content);
							JSONArray popInfoList = strJson.getJSONArray("data");
							Gson gson=new Gson();
							ArrayList<PopInfoBean> allPopInfoBeanList = gson.fromJson(popInfoList.toString(), new TypeToken<ArrayList<PopInfoBean>>(){}.getType());	
							if(allPopInfoBeanList==null||allPopInfoBeanList.size()<1){
								return;
							}
							ArrayList<PopInfoBean> localPopInfoBeanList =new ArrayList<PopInfoBean>();
							for (int i = 0; i < allPopInfoBeanList.size(); i++) {
								if("9".equals(allPopInfoBeanList.get(i).positionId)){
									localPopInfoBeanList.add(allPopInfoBeanList.get(i));
								}
							}
							if(localPopInfoBeanList==null||localPopInfoBeanList.size()<1){
								return;
							}
							Random rand = new Random();
							PopInfoBean popInfoBean = localPopInfoBeanList.get(rand.nextInt(localPopInfoBeanList.size()));
							String rule= popInfoBean.rule;
							String popIconUrl=popInfoBean.icon;
							// Show counts are stored per icon URL: stored "2" with rule "3" shows
							// the popup and stores "3"; next time 3 < 3 fails and nothing shows.
							// An empty stored value shows it and stores "1".
							String popTime = getSharedPreferenceValue(popIconUrl);
							if(!popTime.equals("")&&!popTime.isEmpty()){
								int intPopTime = Integer.parseInt(popTime);
								int intRule = Integer.parseInt(rule);
								if(intPopTime<intRule){
									String newopTime = (intPopTime+1)+"";
									showPopup(popIconUrl,newopTime);
								}
							}else{
								showPopup(popIconUrl,"1");
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					public void onFailure(Request request, IOException e) {
						super.onFailure(request, e);
					}
				});
	}
	@Override
	protected void onPause() {
		super.onPause();
		canShow=false;
	}
}

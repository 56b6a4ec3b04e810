/*
 * Shows a pull-to-refresh list of recommended apps, fetched page by page from a server, and keeps
 * each row's download button in step with download, delete and package-install broadcasts. getData
 * posts the start offset and merges the returned beans into list. It then rebuilds one AppInfo per
 * download URL in mAppInfos and sets each status from the download records, the APK folder and the
 * installed packages before handing both to the adapter. The three receivers and the button
 * callback change those shared AppInfo objects and redraw only the rows on screen, turning a list
 * index into a ListView row by adding one. After a load that changes the list, getPopData may
 * schedule one randomly chosen popup, capped per icon by a count kept in shared preferences.
 */
package com.solrotro.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solrotro.adapter.TuijianYeAdapter;
import com.solrotro.bean.PopInfoBean;
import com.solrotro.bean.TuijianYeBean;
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
import com.solrotro.view.CustomProgress;
import com.solrotro.view.Pop_AlertDialog;
import com.solrotro.yuliang.R;
import com.solrotro.yuliang.YouxixiangqingActivity;
import com.squareup.okhttp.Request;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.MediaType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TuijianFragment extends BaseFragment2 implements OnButtonClickListener {

	/**
	 * Created on the first successful load and reused by later loads, which only swap its AppInfo
	 * map and notify it.
	 */
	TuijianYeAdapter tuijianYeAdapter;
	private View rootView;
	private PullToRefreshListView listView;
	private ListView refreshableView;
	/**
	 * Backs the adapter; entry i appears at ListView row i + 1, which is why clicks subtract one
	 * and receivers add one.
	 */
	private ArrayList<TuijianYeBean> list = new ArrayList<TuijianYeBean>();

	private DownloadReceiver mReceiver;
	/**
	 * Keyed by download URL so receivers can find the entry from the AppInfo in a broadcast; the
	 * values are the same objects the adapter is given, so changing them changes what rows
	 * display.
	 */
	private Map<String, AppInfo> mAppInfos = new HashMap<String, AppInfo>();
	/**
	 * page only decides whether a load replaces or appends; the offset actually sent to the server
	 * comes from startSize.
	 */
	private int page = 0;
	private int defaultPage = 0;

	private DeleteReceiver deleteReceiver;

	public static final MediaType JSON = MediaType
			.parse("application/json; charset=utf-8");
	/**
	 * Sent as "start"; reset to "0" on pull-down and replaced by the server's nextStart after
	 * every successful load.
	 */
	private String startSize = "0";
	private String currentStart = "-1";
	/**
	 * Makes initData run once, although onViewCreated runs again each time the view is recreated.
	 */
	private boolean isfirstSign = true;

	private MyInstalledReceiver installedReceiver;

	/**
	 * Receivers ignore broadcasts until the first load has filled mAppInfos and attached the
	 * adapter, because showText reads rows of the ListView.
	 */
	private boolean hasView = false;

	/**
	 * Stops onResume from registering the package receiver a second time.
	 */
	private boolean hasRegisteInstalledReceiver = false;

	/**
	 * True between onResume and onPause; a delayed popup shows only while it is true.
	 */
	private boolean canShow = true;
	private Pop_AlertDialog pop_alertDialog01;
	private CustomProgress progress;
	private ArrayList<String> hasInstalledAppPakagename;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept across view recreations so the list and its state survive; it
		// is detached from its former parent because a view can have only one parent and returning
		// it while attached would fail.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.viewpager_main01, null);
		}
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		// The two local receivers are registered once, with mReceiver as the marker, and released
		// only in onDestroy.
		if (mReceiver == null) {
			register();
			register03();
		}
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		listView = (PullToRefreshListView) view
				.findViewById(R.id.shouye_listview);
		refreshableView = listView.getRefreshableView();
		// When the view is recreated after a load, the existing adapter is refreshed so rows show
		// the current AppInfo states.
		if (tuijianYeAdapter != null) {
			tuijianYeAdapter.notifyDataSetChanged();
		}
		if (isfirstSign) {
			isfirstSign = false;
			initData();
			MobclickAgent.onEvent(getActivity(), "tuijian");

		}
	}

	public void initData() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(getActivity(),
						YouxixiangqingActivity.class);
				// Row 0 of the refreshable ListView is not a list entry, so tapping row 3 opens
				// list index 2.
				intent.putExtra("packageName", list.get(position - 1).getPackageName());
				getActivity().startActivity(intent);
			}
		});
		listView.setMode(com.handmark.pulltorefresh.library.PullToRefreshBase.Mode.BOTH);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-down resets to the first page so the success handler replaces the list;
				// pull-up bumps page so it appends, while startSize still holds the last
				// nextStart.
				page = defaultPage;
				startSize = "0";
				getData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				page++;
				getData();
			}
		});

		getData();
	}

	public void getData() {
		// One progress dialog is created and then reused for every request.
		if(progress == null){
			progress = CustomProgress.show(getActivity(), "正在加载数据...", true);
		}else {
			progress.show();
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("start", startSize);
		map.put("size", "10");
		// The body is the JSON of start, a page size of 10 and the current date string, sent
		// through postUrlencoded.
		map.put("date", new Date().toString());
		String json = JsonUtils.toJson(map);
		HttpClient.postUrlencoded("http://api.games.example:8080/games/api/app/recommend/list", json,
				new HttpResponseHandler() {
					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						try {
							if( progress != null) {
								if (progress.isShowing()) {
									progress.cancel();
								}
							}
							JSONObject jsonObject = new JSONObject(content);
							JSONArray jsonArray = jsonObject.getJSONObject(
									"data").getJSONArray("list");
							// If the first response carries nextStart "10", the next pull-up posts
							// start "10"; a pull-down posts "0" again.
							startSize = jsonObject.getJSONObject("data")
									.getString("nextStart");
							 String size = jsonObject.getJSONObject("data").getString("size");
							List<TuijianYeBean> beanlist = new Gson().fromJson(
									jsonArray.toString(),
									new TypeToken<ArrayList<TuijianYeBean>>() {
									}.getType());
							listView.onRefreshComplete();

								// The whole merge is skipped when the server's size string equals
								// the current list count: with 20 rows and size "20", nothing is
								// added, the adapter is untouched and no popup is requested.
								if(!(size.equals(list.size()+""))) {
									// page equal to defaultPage means a first load or pull-down,
									// so old rows and their AppInfos are dropped before adding.
									if (page == defaultPage) {
										list.clear();
										mAppInfos.clear();
										list.addAll(beanlist);
									} else {
										list.addAll(beanlist);
									}

									if (list != null) {

										// One AppInfo per new bean, keyed by download URL; beans
										// that share a URL collapse into one entry.
										for (TuijianYeBean tuijianYeBean : beanlist) {
											AppInfo appInfo = new AppInfo(tuijianYeBean.getName(),
													tuijianYeBean.getIcon(), tuijianYeBean.getApplication().getDownloadUrl(), tuijianYeBean.getPackageName());
											mAppInfos.put(appInfo.getUrl(), appInfo);
										}

										File file = new File(DownloadManager.SAVE_PATH);
										if (!file.exists()) {
											file.mkdirs();
										}
										// apks starts with every file in the download folder;
										// files explained by a download record or an installed app
										// are removed, and any file left marks its app with status
										// 6.
										File[] files = file.listFiles();
										ArrayList<File> apks = new ArrayList<File>();
										if (files != null && files.length > 0) {
											for (File f : files) {
												apks.add(f);
											}
										}

										hasInstalledAppPakagename = HasInstalledApps.getHasInstalledapps();
										// Runs over every AppInfo, not only the new page, so
										// earlier rows are rechecked too; later checks overwrite
										// earlier statuses, so their order matters.
										for (AppInfo appInfo : mAppInfos.values()) {
											File apk = new File(DownloadManager.SAVE_PATH, appInfo.getName() + ".apk");
											DownloadInfo downloadInfo = DownloadManager.getInstance().getDownloadProgress(appInfo.getUrl());
											// A download record copies progress and size text,
											// sets 4 and drops the file from apks so it cannot
											// become 6 below.
											if (downloadInfo != null) {
												appInfo.setProgress(downloadInfo.getProgress());
												appInfo.setDownloadPerSize(Utils.getDownloadPerSize(downloadInfo.getFinished(),
														downloadInfo.getLength()));
												appInfo.setStatus(4);
												if (apks.contains(apk)) {
													apks.remove(apk);
												}
											}

											// A package name in the list from HasInstalledApps
											// forces status 7.
											if (hasInstalledAppPakagename != null && hasInstalledAppPakagename.contains(appInfo.getPackageName())) {
												appInfo.setStatus(7);
											}

											// When the APK is on disk, its own package name
											// replaces the AppInfo's, and if that package is
											// installed the status becomes 7 and the file leaves
											// apks.
											if (apk.isFile() && apk.exists()) {
												String packageName = Utils.getApkFilePackage(getActivity(), apk);
												appInfo.setPackageName(packageName);
												boolean isInstalled = Utils.isAppInstalled(getActivity(), packageName);
												if (isInstalled) {
													appInfo.setStatus(7);
													if (apks.contains(apk)) {
														apks.remove(apk);
													}
												}
											}

											// An APK on disk with no download record and no
											// installed package is still in apks, so it gets 6;
											// with a download record it stays 4.
											if (apks.contains(apk)) {
												appInfo.setStatus(6);
											}
										}

										if (tuijianYeAdapter == null) {
											tuijianYeAdapter = new TuijianYeAdapter(getActivity(), list);
											tuijianYeAdapter.setAppInfo(mAppInfos);
											listView.setAdapter(tuijianYeAdapter);
											tuijianYeAdapter.setOnButtonClickListener(TuijianFragment.this);
										} else {
											tuijianYeAdapter.setAppInfo(mAppInfos);
											tuijianYeAdapter.notifyDataSetChanged();
										}
										// From here on the receivers may update rows.
										hasView = true;
									}
									// Popup data is requested only after a load that changed the
									// list.
									getPopData();
									listView.onRefreshComplete();
								}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(com.squareup.okhttp.Request request,
							IOException exception) {
						super.onFailure(request, exception);
						// On failure the refresh indicator stops and the dialog hides; the list is
						// unchanged and startSize keeps its last value.
						listView.onRefreshComplete();
						if( progress != null) {
							if (progress.isShowing()) {
								progress.cancel();
							}
						}
					}
				});

	}

	@Override
	public void onResume() {
		canShow = true;
		// The package receiver is registered on the first resume, not in onCreateView; it is
		// released only in onDestroy, so the flag stays true across pauses.
		if(!hasRegisteInstalledReceiver) {
			register02();
		}
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		canShow = false;
	}

	@Override
	public void onDestroy() {
		// All three receivers are released here, each guarded by its own null check.
		unRegister();
		unRegister02();
		unRegister03();
		super.onDestroy();
	}

	private void register() {
		mReceiver = new DownloadReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.zykj.service:action_download_broad_cast");
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
				mReceiver, intentFilter);
	}

	private void unRegister() {
		if (mReceiver != null) {
			LocalBroadcastManager.getInstance(getActivity())
					.unregisterReceiver(mReceiver);
		}
	}

	class DownloadReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(hasView ==true) {
				String action = intent.getAction();
				if (action != null
						&& action
						.equals("com.zykj.service:action_download_broad_cast")) {
					AppInfo tmpInfo = (AppInfo) intent
							.getSerializableExtra("extra_app_info");
					if (tmpInfo != null
							&& mAppInfos.containsKey(tmpInfo.getUrl())) {
						// Finds the first list entry with the same download URL; adding one turns
						// the index into a ListView position.
						int position = -1;
						for (int i = 0; i < list.size(); i++) {
							if (tmpInfo
									.getUrl()
									.equals(list.get(i).getApplication()
											.getDownloadUrl())) {
								position = i;
								break;
							}
						}
						if (position != -1) {
							position += 1;
							// The AppInfo held in mAppInfos is updated rather than the broadcast
							// copy, because the adapter reads the held objects.
							AppInfo appInfo = mAppInfos.get(tmpInfo.getUrl());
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

								// Status 3 writes only the percentage, for example "45%", straight
								// to a visible button instead of using showTuiJianYeButtonText.
								case 3:
									appInfo.setStatus(3);
									appInfo.setProgress(tmpInfo.getProgress());
									appInfo.setDownloadPerSize(tmpInfo.getDownloadPerSize());
									if (isCurrentListViewItemVisible(position)) {
										TuijianYeAdapter.ViewHolder holder = getViewHolder(position);
										holder.download.setText(appInfo.getProgress()+ "%");
									}
									break;
								case 4:
									appInfo.setStatus(4);
									showText(position, appInfo);
									break;

								case 5:
									appInfo.setStatus(5);
									appInfo.setDownloadPerSize("");
									showText(position, appInfo);
									break;

								case 6:
									appInfo.setStatus(6);
									appInfo.setProgress(tmpInfo.getProgress());
									appInfo.setDownloadPerSize(tmpInfo.getDownloadPerSize());
									// For status 6 the APK on disk is checked and, if its package
									// is already installed, the status is raised to 7 before the
									// redraw.
									File apk = new File(DownloadManager.SAVE_PATH, appInfo.getName() + ".apk");
									if (apk.isFile() && apk.exists()) {
										String packageName = Utils.getApkFilePackage(context, apk);
										appInfo.setPackageName(packageName);
										boolean isInstalled = Utils.isAppInstalled(context, packageName);
										if (isInstalled) {
											appInfo.setStatus(7);
										}
									}
									showText(position, appInfo);
									break;
								default:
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
		// Status 3 or 1 pauses the download by URL, 6 installs, 7 opens, and any other status
		// starts a download according to the "wifi" preference.
		if (appInfo.getStatus() == 3
				|| appInfo.getStatus() == 1) {
			pause(appInfo.getUrl());
		} else if (appInfo.getStatus() == 6) {
			install(position, appInfo);
		} else if (appInfo.getStatus() == 7) {
			openFile(appInfo);
		} else {
			String wifitchState = getSharedPreferenceValue("wifi");
			Utils.DownloadBaseOnCheckWifiState(appInfo,getActivity(),wifitchState);
		}

	}

	private void pause(String tag) {
		DownloadService.intentPause(getActivity(), tag);
	}

	private void pauseAll() {
		DownloadService.intentPauseAll(getActivity());
	}

	/**
	 * Marks the app 6, starts the installer when the APK exists and stores its package name in the
	 * download log under the URL; position is a list index, so one is added for the row.
	 */
	private void install(int position, AppInfo appInfo) {
		appInfo.setStatus(6);
		File apk = new File(DownloadManager.SAVE_PATH, appInfo.getName() + ".apk");
		if (apk.isFile() && apk.exists()) {
			Utils.installApp(getActivity(), apk);
			String packageName = Utils.getApkFilePackage(getActivity(), apk);
			appInfo.setPackageName(packageName);
			DownloadManager.getInstance().updateTodownloadlog(appInfo.getUrl(), packageName);
		}
		showText(position + 1, appInfo);
	}

	/**
	 * Listens for package added and removed broadcasts with the "package" data scheme; it is
	 * registered on the activity, so it must be unregistered from the activity.
	 */
	private void register02() {
		installedReceiver = new MyInstalledReceiver();
		IntentFilter filter = new IntentFilter();
		// 接收安装广播
		filter.addAction("android.intent.action.PACKAGE_ADDED");
		// 接收卸载广播
		filter.addAction("android.intent.action.PACKAGE_REMOVED");
		filter.addDataScheme("package");
		getActivity().registerReceiver(installedReceiver, filter);
		hasRegisteInstalledReceiver = true;
	}

	private void unRegister02() {
		if (installedReceiver != null) {
			getActivity().unregisterReceiver(installedReceiver);
			hasRegisteInstalledReceiver = false;
		}
	}

	/**
	 * With an APK on disk, the app is launched if the APK's package is installed and the installer
	 * is started otherwise; without an APK, it is launched by package name.
	 */
	private void openFile(AppInfo appInfo) {
		File apk = new File(DownloadManager.SAVE_PATH, appInfo.getName() + ".apk");
		if (apk.isFile() && apk.exists()) {
			try {
				//如果安装了 则打开
				String packageName = Utils.getApkFilePackage(getActivity(), apk);
				boolean isInstalled = Utils.isAppInstalled(getActivity(), packageName);
				if (isInstalled) {
					// The installed check uses the APK's package name, while the launch uses the
					// package name stored in the AppInfo.
					Utils.doStartApplicationWithPackageName(appInfo.getPackageName(),getActivity());
				}else {
					//如果没安装 则安装
					Utils.installApp(getActivity(), apk);
				}
			}catch (Exception e) {
				// Any exception while reading or checking the APK falls back to starting the
				// installer.
				Utils.installApp(getActivity(), apk);
			}
		}else {
			//没有本地apk包时直接按包名启动
			Intent intent = getActivity().getPackageManager().getLaunchIntentForPackage(appInfo.getPackageName());
			// Nothing happens when the package has no launch intent.
			if (intent != null) startActivity(intent);
		}
	}

	private void register03() {
		deleteReceiver = new DeleteReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("action_deletedownload_broad_cast");
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
				deleteReceiver, intentFilter);
	}

	private void unRegister03() {
		if (deleteReceiver != null) {
			LocalBroadcastManager.getInstance(getActivity())
					.unregisterReceiver(deleteReceiver);
		}
	}

	/**
	 * Resets the matching AppInfo to status 0, progress 0 and size text "0", then redraws its row
	 * if visible.
	 */
	class DeleteReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(hasView ==true) {
				String action = intent.getAction();
				if (action != null
						&& action
						.equals("action_deletedownload_broad_cast")) {
					AppInfo deletAppInfo = (AppInfo) intent
							.getSerializableExtra("extra_delete_app_info");
					if (deletAppInfo != null
							&& mAppInfos.containsKey(deletAppInfo.getUrl())) {
						int position = -1;
						for (int i = 0; i < list.size(); i++) {
							if (deletAppInfo
									.getUrl()
									.equals(list.get(i).getApplication()
											.getDownloadUrl())) {
								position = i;
								break;
							}
						}
						if (position != -1) {
							position += 1;
							AppInfo appInfo = mAppInfos.get(deletAppInfo
									.getUrl());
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
	 * Only visible rows are redrawn; other rows get fresh text from the adapter when they scroll
	 * into view, since it reads the same AppInfo objects.
	 */
	private void showText(int position, AppInfo appInfo) {
		if (isCurrentListViewItemVisible(position)) {
			TuijianYeAdapter.ViewHolder holder = getViewHolder(position);
			holder.download.setText(appInfo.showTuiJianYeButtonText());
		}
	}

	/**
	 * The bounds are inclusive and counted in ListView positions, which include the extra first
	 * row.
	 */
	private boolean isCurrentListViewItemVisible(int position) {
		int first = refreshableView.getFirstVisiblePosition();
		int last = refreshableView.getLastVisiblePosition();
		if (first <= position && position <= last) {
			return true;
		}
		return false;
	}

	private TuijianYeAdapter.ViewHolder getViewHolder(int position) {
		// Child index relative to the first visible row: with first visible 3 and position 5,
		// child 2 is used; its tag holds the adapter's ViewHolder.
		int pos = position - refreshableView.getFirstVisiblePosition();
		View view = refreshableView.getChildAt(pos);
		return (TuijianYeAdapter.ViewHolder) view.getTag();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

	}

	class MyInstalledReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if(hasView ==true) {

				//接收安装广播
				if (intent.getAction().equals("android.intent.action.PACKAGE_ADDED")) {
					// The data string has the form "package:" followed by the name, hence the
					// prefix in the comparisons below.
					String packageName = intent.getDataString();
					if (mAppInfos.size() > 0 && mAppInfos != null && tuijianYeAdapter != null) {
						for (String key : mAppInfos.keySet()) {
							// Entries with an empty or null package name are skipped.
							if (!"".equals(mAppInfos.get(key).getPackageName()) && mAppInfos.get(key).getPackageName() != null) {
								if (("package:" + mAppInfos.get(key).getPackageName()).equals(packageName)) {
									mAppInfos.get(key).setStatus(7);
									// Every list entry with the installed package is redrawn, at
									// list index plus one.
									for (int i = 0; i < list.size(); i++) {
										if (("package:" + list.get(i).getPackageName()).equals(packageName)) {
											showText(i + 1, mAppInfos.get(key));
										}
									}
									//删除已安装的安装包
									String deletePackageState = getSharedPreferenceValue("deletepackage");
									String appName = mAppInfos.get(key).getName();
									Utils.deleteInstalledApk(appName,deletePackageState);
								}
							}
						}
					}
				}

				if (intent.getAction().equals("android.intent.action.PACKAGE_REMOVED")) {
					// Removal broadcasts are read but change no state.
					intent.getDataString();
				}
			}
		}
	}

	private void showPopup(final String popIconUrl, final String popTime) {
		pop_alertDialog01 = new Pop_AlertDialog(getActivity(), R.style.dialog_guess,popIconUrl);
		Random mRandom = new Random();
		// The popup waits 0, 1000 or 2000 ms, chosen at random.
		int rand = mRandom.nextInt(3) * 1000;
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				// Cancelling ends the timer thread after this single run; getActivity is null once
				// the fragment is detached, and then nothing is shown.
				timer.cancel();
				Activity activity = getActivity();
				if (activity == null) {
					return;
				}
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (canShow == true) {
							// The count is stored only when the popup is actually shown, so one
							// held back by onPause does not use up its allowance.
							putSharedPreferenceValue(popIconUrl, popTime);
							pop_alertDialog01.show();
						}
					}
				});
			}
		}, rand);
	}


	private void getPopData() {
		HttpClient.postUrlencoded("http://api.games.example:8080/games/api/app/getPopup/list", "",
				new HttpResponseHandler() {
					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						try {
							JSONArray popInfoList = new JSONObject(content).getJSONArray(
									"data");
							ArrayList<PopInfoBean> allPopInfoBeanList = new Gson().fromJson(
									popInfoList.toString(), new TypeToken<ArrayList<PopInfoBean>>() {
									}.getType());

							if(allPopInfoBeanList != null &&allPopInfoBeanList.size() >= 1) {
								ArrayList<PopInfoBean> localPopInfoBeanList = new ArrayList<PopInfoBean>();


								for (int i = 0; i < allPopInfoBeanList.size(); i++) {
									// Only entries whose positionId is "1" are eligible; one of
									// them is picked uniformly at random.
									if("1".equals(allPopInfoBeanList.get(i).positionId)){
										localPopInfoBeanList.add(allPopInfoBeanList.get(i));
									}
								}
								if(localPopInfoBeanList != null && localPopInfoBeanList.size() >=1 ) {
									Random mRandom = new Random();
									int number = mRandom.nextInt(localPopInfoBeanList.size());

									PopInfoBean popInfoBean = localPopInfoBeanList.get(number);
									String rule = popInfoBean.rule;
									String popIconUrl = popInfoBean.icon;
									// The value stored under the icon URL counts how often that
									// popup has been shown; an empty value means never, and the
									// popup shows with count "1".
									String popTime =  getSharedPreferenceValue(popIconUrl);
									if(popTime.equals("")||popTime.isEmpty()){
										showPopup(popIconUrl,"1");
									}else{//判断当前出现次数，是否小于规定次数。

										// With a stored "2" and rule "3", 2 < 3, so the popup is
										// scheduled and will store "3"; next time 3 < 3 fails and
										// nothing shows. A non-numeric count or rule throws and is
										// caught below, so no popup appears.
										int intPopTime = Integer.parseInt(popTime);
										int intRule = Integer.parseInt(rule);
										if(intPopTime < intRule){
											String newopTime = ""+(intPopTime+1);
											showPopup(popIconUrl,newopTime);
										}
									}
								}
							}
						} catch (Exception e) {
					    	e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Request request, IOException exception) {
						// On failure no popup is shown and nothing is stored.
						super.onFailure(request, exception);
					}
				});
	}
}

/*
 * Shows one task's detail screen and drives the single task button through downloading,
 * installing, opening and running the task. initdata posts the launching intent's package name and
 * the user id, parses the reply into renWuInfo, and builds appDownloadInfo. Its status comes from
 * the DownloadManager record, the apk under SAVE_PATH and whether the package is installed.
 * onClick reads that status together with isFinished and the shared Utils.renwuName to pick an
 * action. Four receivers registered in onResume then rewrite the same status and button as
 * download, delete, install and TaskService broadcasts arrive. MyCountDownTimer shows the time
 * left and stops TaskService when it runs out.
 */
package com.solrotro.yuliang;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.Formatter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.solrotro.bean.RenWuXiangQingBean;
import com.solrotro.downloadlibrary.AppInfo;
import com.solrotro.downloadlibrary.DownloadInfo;
import com.solrotro.downloadlibrary.DownloadManager;
import com.solrotro.processutil.BackgroundUtil;
import com.solrotro.service.DownloadService;
import com.solrotro.service.TaskService;
import com.solrotro.utils.HttpClient;
import com.solrotro.utils.HttpResponseHandler;
import com.solrotro.utils.JsonUtils;
import com.solrotro.utils.Utils;
import com.solrotro.view.CustomProgress;
import com.solrotro.view.Normal_AlertDialog;
import com.squareup.okhttp.Request;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 任务详情
 */
public class RenWuXiangQingActivity extends BaseActivity {

	private ImageView bigpic;
	private ImageView icon;
	private TextView name;
	private TextView keywords;
	private TextView sizi;
	private TextView textView_money;
	
	/**
	 * Rule lines filled by showRuleText from the "&"-separated task rule; only the first twelve
	 * are ever filled.
	 */
	private TextView renwufentiao01,renwufentiao02,renwufentiao03,renwufentiao04,renwufentiao05,renwufentiao06,
									renwufentiao07,renwufentiao08,renwufentiao09,renwufentiao10,renwufentiao11,
									renwufentiao12,renwufentiao13;
	
	private FrameLayout fl_xiazaibtn;
	private ProgressBar progressbar_xiazaibtn;
	private TextView textview_xiazaibtn;
	/**
	 * Download state of the task's apk, rebuilt on every successful load and then changed by the
	 * receivers; it stays null until the first successful reply.
	 */
	private AppInfo appDownloadInfo;
	String packageName;
	/**
	 * Stays null until a load succeeds; onClick checks for null before starting the task.
	 */
	private RenWuXiangQingBean renWuInfo;
	private LinearLayout banbenmokuai,ll_jianglitishi;
	private LinearLayout renwushuoming;
	/**
	 * Copied from the reply's "message" field; "1" makes the button show the finished label, and
	 * SuccessReceiver also sets it to "1".
	 */
	private String isFinished;
	/**
	 * At most one timer runs; null means none, so a new timer is only created when this is null.
	 */
	private MyCountDownTimer myCountDownTimer;
	private TextView timeDaojishi;
	private TextView tv_ticket_user;
	private ImageView iv_wen_ic;
	private LinearLayout tv_click;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_renwuxiangqing);
		// Views must be bound before initdata, because its network callback writes into them.
		initview();
		initdata();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 is the login screen launched from onClick; reloading sends the new
		// user_id so isFinished matches the logged-in user.
		if (requestCode == 1 && RESULT_OK == resultCode) {
			initdata();
		}
	}
	private CustomProgress progress;
	/**
	 * Loads the task and rebuilds all derived state; it is called again after login, so everything
	 * it sets is overwritten rather than merged.
	 */
	private void initdata() {
		
		//开启loadingprogress
		if(progress== null){
			progress = CustomProgress.show(this, "正在加载数据...", true);
		}else{
			progress.show();
		}
		HttpClient.postUrlencoded("http://api.tasks.example:8080/games/api/app/task/selectByActivity", getJson(), new HttpResponseHandler() {
			
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				try {
					// Both the success and failure paths dismiss the loading dialog first, so it
					// never stays up after a reply.
					if(progress != null){
						if(progress.isShowing()){
							progress.cancel();
						}
					}
					JSONObject jsonObject = new JSONObject(content);
					// A code of "-1" is an error; its message is shown as a toast and the screen
					// keeps its old state.
					if(!"-1".equals(jsonObject.getString("code"))){
						isFinished = jsonObject.getString("message");//1已经完成任务的判定
						String data = jsonObject.getString("data");
						renWuInfo = new Gson().fromJson(data, RenWuXiangQingBean.class);

						appDownloadInfo = new AppInfo(renWuInfo.name,renWuInfo.icon,renWuInfo.downloadUrl);
						appDownloadInfo = new AppInfo(renWuInfo.name, renWuInfo.icon, renWuInfo.downloadUrl, renWuInfo.packageName);

						// Creating the folder first means listFiles is called on a directory that
						// exists.
						File file = new File(DownloadManager.SAVE_PATH);
						if (!file.exists()) {
							file.mkdirs();
						}
						// Snapshot of every file in the download folder; the task's apk is taken
						// out of it when a download record exists or the app is installed, so
						// whatever is left decides status 6 below.
						ArrayList<File> apks = new ArrayList<File>();
						//返回文件夹中有的数据
						File[] files = file.listFiles();
						if (files != null && files.length > 0) {
							for (File f : files) {
								apks.add(f);
							}
						}
						File apk = new File(DownloadManager.SAVE_PATH,
								appDownloadInfo.getName() + ".apk");
						//查询下载列表中的数据  appDownloadInfo 对应的apk
						DownloadInfo downloadInfo = DownloadManager.getInstance().getDownloadProgress(appDownloadInfo.getUrl());
						if(downloadInfo!= null){
							appDownloadInfo.setProgress(downloadInfo.getProgress());
							appDownloadInfo.setDownloadPerSize(Utils.getDownloadPerSize(downloadInfo.getFinished(), downloadInfo.getLength()));
							appDownloadInfo.setStatus(4);
							if(apks.contains(apk)){
								apks.remove(apk);
							}
						}
						// The canonical-path check keeps the package lookup to files inside
						// SAVE_PATH.
						if(isInSaveDir(apk) && apk.isFile() && apk.exists()){
							String packageName = Utils.getApkFilePackage(RenWuXiangQingActivity.this, apk);
							//给packageName赋值
							appDownloadInfo.setPackageName(packageName);
							if(Utils.isAppInstalled(RenWuXiangQingActivity.this, packageName)){
								//status = 7已安装
								appDownloadInfo.setStatus(7);
								if(apks.contains(apk)){
									apks.remove(apk);
								}
							}
						}
						if (apks.contains(apk)) {
							appDownloadInfo.setStatus(6);
						}
						
						// Must run after the status is derived above, since it reads both
						// isFinished and the status.
						showButtonText();
						Glide.with(RenWuXiangQingActivity.this).load(renWuInfo.banner).placeholder(R.drawable.image_category1).error(R.drawable.image_category1).into(bigpic);
						Glide.with(RenWuXiangQingActivity.this).load(renWuInfo.icon).placeholder(R.drawable.image_logo).error(R.drawable.image_logo).into(icon);
						if (renWuInfo.name != null && "".equals(renWuInfo.name)) {  //name判空
							name.setVisibility(View.GONE);
							keywords.setVisibility(View.GONE);
						} else {
							name.setText(renWuInfo.name);
							keywords.setText(renWuInfo.name);
						}
						// A size of 0 hides the whole version block instead of showing "0 B".
						if (renWuInfo.filesize != 0) {  //filesize 判空   为0即不显示
							String appSize = Formatter.formatFileSize(RenWuXiangQingActivity.this, renWuInfo.filesize);
							sizi.setText(appSize);
						} else {                    //空了隐藏版本模块
							banbenmokuai.setVisibility(View.GONE);
						}
						if("".equals(renWuInfo.score)){
							ll_jianglitishi.setVisibility(View.GONE);
						}else{
							textView_money.setText(renWuInfo.score);
						}
						
						// currenHasView is only set when a rule exists; DownloadReceiver and
						// DeleteReceiver ignore broadcasts while it is false.
						if (renWuInfo.task_rule != null && !"".equals(renWuInfo.task_rule)) {
							showRuleText(renWuInfo.task_rule);
							currenHasView = true;
							// The countdown only appears when the shared running-task name matches
							// this task; an existing timer is kept rather than restarted.
							if(Utils.renwuName.equals("") || !renWuInfo.name.equals(Utils.renwuName)){ //当前没有进行中的任务 或者进行中的任务与当前不同  不显示倒计时
								
							}else{
								timeDaojishi.setVisibility(View.VISIBLE);
								if(myCountDownTimer == null){
									// The starting duration is TaskService.LastTime, read when the
									// timer is built.
									myCountDownTimer = new MyCountDownTimer(TaskService.LastTime, 1000);
									myCountDownTimer.start();
								}
							}
						}
					}else{
						Toast.makeText(RenWuXiangQingActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(RenWuXiangQingActivity.this, "数据加载失败，请刷新重试", Toast.LENGTH_SHORT).show();
				}
			}
			
			@Override
			public void onFailure(Request request, IOException e) {
				super.onFailure(request, e);
				if(progress != null){
					if(progress.isShowing()){
						progress.cancel();
					}
				}
				Toast.makeText(RenWuXiangQingActivity.this, "数据加载失败，请刷新重试", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Binds the views and installs the click handlers; it runs once, in onCreate.
	 */
	private void initview() {
		bigpic = (ImageView) findViewById(R.id.youxixiangqing_bigpic);
		icon = (ImageView) findViewById(R.id.icon);
		name = (TextView) findViewById(R.id.name);
		banbenmokuai = (LinearLayout) findViewById(R.id.banbenmokuai);
		sizi = (TextView) findViewById(R.id.sizi);
		ll_jianglitishi = (LinearLayout) findViewById(R.id.ll_jianglitishi);
		textView_money = (TextView) findViewById(R.id.textView_money);
		renwushuoming = (LinearLayout) findViewById(R.id.renwushuoming);
		
		renwufentiao01 = (TextView) findViewById(R.id.renwufentiao01);
		renwufentiao02 = (TextView) findViewById(R.id.renwufentiao02);
		renwufentiao03 = (TextView) findViewById(R.id.renwufentiao03);
		renwufentiao04 = (TextView) findViewById(R.id.renwufentiao04);
		renwufentiao05 = (TextView) findViewById(R.id.renwufentiao05);
		renwufentiao06 = (TextView) findViewById(R.id.renwufentiao06);
		renwufentiao07 = (TextView) findViewById(R.id.renwufentiao07);
		renwufentiao08 = (TextView) findViewById(R.id.renwufentiao08);
		renwufentiao09 = (TextView) findViewById(R.id.renwufentiao09);
		renwufentiao10 = (TextView) findViewById(R.id.renwufentiao10);
		renwufentiao11 = (TextView) findViewById(R.id.renwufentiao11);
		renwufentiao12 = (TextView) findViewById(R.id.renwufentiao12);
		renwufentiao13 = (TextView) findViewById(R.id.renwufentiao13);
		
		timeDaojishi = (TextView) findViewById(R.id.TimeDaojishi);
		tv_ticket_user = (TextView) findViewById(R.id.tv_ticket_user);
		iv_wen_ic = (ImageView) findViewById(R.id.iv_wen_ic);
		tv_click = (LinearLayout) findViewById(R.id.tv_click);
		// The wrapper around the question icon opens the popup anchored beside iv_wen_ic.
		tv_click.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showPopWindow();
			}
		});
		
		keywords = (TextView) findViewById(R.id.keywords);
		fl_xiazaibtn = (FrameLayout) findViewById(R.id.fl_xiazaibtn);
		progressbar_xiazaibtn = (ProgressBar) findViewById(R.id.progressbar_xiazaibtn);
		textview_xiazaibtn = (TextView) findViewById(R.id.textview_xiazaibtn);
		// Taps on the task button go to this activity's onClick(View) override.
		fl_xiazaibtn.setOnClickListener(this);
		LinearLayout back = (LinearLayout) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		//长按显示下载列表
		fl_xiazaibtn.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				Intent intent = new Intent(RenWuXiangQingActivity.this, XiazaiguanliActivity.class);
				startActivity(intent);
				return true;
			}
		});

		// A long press copies the visible keywords text, which initdata sets to the task name.
		keywords.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				// 得到剪贴板管理器
				ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				String str = keywords.getText().toString().trim();
				if (str != null) {
					cmb.setText(str);
					Toast.makeText(RenWuXiangQingActivity.this, "复制成功", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(RenWuXiangQingActivity.this, "请重新复制", Toast.LENGTH_SHORT).show();
				}
				return true;
			}
		});
	}
	
	@SuppressLint("InflateParams")
	private void showPopWindow() {
		// 一个自定义的布局，作为显示的内容
		View contentView = LayoutInflater.from(this).inflate(R.layout.renwu_layout_pop, null);
		// A new focusable popup is built on every tap, so earlier popups are not reused.
		PopupWindow mPopupWindow = new PopupWindow(contentView,
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
		mPopupWindow.setFocusable(true);// 取得焦点
		// 注意    要是点击外部空白处弹框消息  那么必须给弹框设置一个背景色    不然是不会消失的
		mPopupWindow.setOutsideTouchable(true);
		// 设置允许在外点击消失
		mPopupWindow.update();
		// A background drawable is set so that outside touches can dismiss the popup.
		ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
		// 设置弹出窗体的背景
		mPopupWindow.setBackgroundDrawable(dw);

		// 获取控件位置
		int[] location = new int[2];
		// The popup is placed at the icon's right edge and level with its top: an icon at (100,
		// 400) that is 48 px wide puts the popup at (148, 400).
		iv_wen_ic.getLocationOnScreen(location);
		// x方向上偏移控件的宽度
		mPopupWindow.showAtLocation(iv_wen_ic, Gravity.NO_GRAVITY, location[0]+ iv_wen_ic.getWidth(), location[1]);
	}

	@Override
	public void onClick(final View v) {
		// Checks run in a fixed order: login, finished task, usage-access permission, a
		// conflicting running task, and only then the download status.
		if(islogin()){
			// A finished task offers a dialog whose confirm button closes this screen.
			if("1".equals(isFinished)){
				final Normal_AlertDialog normal_alertDialog = new Normal_AlertDialog(RenWuXiangQingActivity.this, R.style.dialog_guess, "该任务已完成,赶紧去看看其他任务吧~~");
				normal_alertDialog.setCanceledOnTouchOutside(false);
				normal_alertDialog.setPositiveButton("确定", new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						finish();
						normal_alertDialog.dismiss();
					}
				});
				normal_alertDialog.setNegativeButton("取消",new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						normal_alertDialog.dismiss();
					}
				});
				normal_alertDialog.show();
			}else{
				// On API 21 and later the task needs usage-stats access; the return stops this
				// tap, so the user taps again after granting access in Settings.
				if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.LOLLIPOP &&
						!BackgroundUtil.hasUsageStatsPermission(RenWuXiangQingActivity.this)){
					final Normal_AlertDialog normal_alertDialog = new Normal_AlertDialog(RenWuXiangQingActivity.this, R.style.dialog_guess, "完成任务需要获取手机权限");
					normal_alertDialog.setCanceledOnTouchOutside(false);
					normal_alertDialog.setPositiveButton("确定", new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent);
							normal_alertDialog.dismiss();
						}
					});
					normal_alertDialog.setNegativeButton("取消",new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							normal_alertDialog.dismiss();
						}
					});
					normal_alertDialog.show();
					return;
				}
				
				//当前进行中的任务如果不为空  并且与当前点击的任务不相同     弹出提示  以及是否开始新任务
				if(renWuInfo != null && !Utils.renwuName.equals("") && !renWuInfo.name.equals(Utils.renwuName)){
					final Normal_AlertDialog normal_alertDialog = new Normal_AlertDialog(RenWuXiangQingActivity.this, R.style.dialog_guess, "当前"+Utils.renwuName+"任务正在进行中，是否取消，然后再开启新任务?");
					normal_alertDialog.setCanceledOnTouchOutside(false);
					normal_alertDialog.setPositiveButton("确定", new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(RenWuXiangQingActivity.this, TaskService.class);
							Bundle bundle = new Bundle();
							bundle.putSerializable("appInfo",renWuInfo);
							intent.putExtras(bundle);
							//停止任务服务
							stopService(intent);
							
							normal_alertDialog.dismiss();
							
							Utils.renwuName = "";
							if(myCountDownTimer != null){
								myCountDownTimer.cancel();
								myCountDownTimer = null;
							}
						}
					});
					normal_alertDialog.setNegativeButton("取消",new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							normal_alertDialog.dismiss();
						}
					});
					normal_alertDialog.show();
					
				}else{
					// A null bean means no load has succeeded yet, so there is nothing to start.
					if(renWuInfo == null){
						Toast.makeText(RenWuXiangQingActivity.this, "网络异常请稍后再试", Toast.LENGTH_SHORT).show();
					}else{
						if(renWuInfo != null){
							// Each tap that reaches here starts TaskService with the bean under
							// "appInfo"; the timer is 3600000 ms, which is one hour, and is only
							// created when none exists.
							Intent intent = new Intent(RenWuXiangQingActivity.this, TaskService.class);
							Bundle bundle = new Bundle();
							bundle.putSerializable("appInfo",renWuInfo);
							intent.putExtras(bundle);
							//开启任务服务
							startService(intent);
							
							timeDaojishi.setVisibility(View.VISIBLE);
							if(myCountDownTimer == null){
								myCountDownTimer = new MyCountDownTimer(3600000, 1000);
								myCountDownTimer.start();
							}
						}
						
						// 判断网络类型
						Utils.checkWifi(RenWuXiangQingActivity.this);
						/*
						 * 检查sd卡是否可用
						 * */
						Utils.checkSDCard(RenWuXiangQingActivity.this); 
						// 判断当前item的状态
						if(appDownloadInfo.getStatus() == 3 || appDownloadInfo.getStatus() == 1){//下载中或者等待  点击则为暂停
							pause(appDownloadInfo.getUrl());
						}else if(appDownloadInfo.getStatus() == 6){ //下载完成的时候  点击为安装
							install_3(0, appDownloadInfo);
						}else if(appDownloadInfo.getStatus() == 7){ //已安装的为打开
							// Both branches open the app; the label depends only on whether this
							// task is the running one.
							if(!Utils.renwuName.equals("") && renWuInfo.name.equals(Utils.renwuName)){
								openFile(appDownloadInfo);
								textview_xiazaibtn.setText("任务进行中");
							}else{
								textview_xiazaibtn.setText("打开");
								openFile(appDownloadInfo);
							}
						}else{          //其余状态  点击开始下载
							// 根据wifi设置下载
							String wifitchState = getSharedPreferenceValue("wifi");
							Utils.DownloadBaseOnCheckWifiState(appDownloadInfo,this,wifitchState);
						}
					}
				}
			}
		}else{
			// When logged out, login starts with request code 1, which onActivityResult matches to
			// reload.
			final Normal_AlertDialog normal_alertDialog = new Normal_AlertDialog(RenWuXiangQingActivity.this, R.style.dialog_guess, "登录后才可以开始任务哦~~");
			normal_alertDialog.setCanceledOnTouchOutside(false);
			normal_alertDialog.setPositiveButton("去登陆", new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent1 = new Intent (RenWuXiangQingActivity.this, LoginActivity.class);
					startActivityForResult(intent1, 1);
					normal_alertDialog.dismiss();
				}
			});
			normal_alertDialog.setNegativeButton("暂不登录",new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					normal_alertDialog.dismiss();
				}
			});
			normal_alertDialog.show();
		}
	}

	/**
	 * 暂停
	 * 
	 * @param url
	 */
	private void pause(String url) {
		// Pausing goes through DownloadService; the new status comes back later through
		// DownloadReceiver.
		DownloadService.intentPause(this, url);
	}

	/**
	 * 判断文件是否位于下载目录内
	 */
	private static boolean isInSaveDir(File file) {
		// The separator is added so a sibling folder sharing the prefix fails: with base
		// "/sd/dl/", the file "/sd/dl2/a.apk" is rejected. Canonical paths resolve ".." in the apk
		// name. Any IOException returns false, so callers skip the file.
		try {
			String base = new File(DownloadManager.SAVE_PATH).getCanonicalPath();
			if (!base.endsWith(File.separator)) {
				base = base + File.separator;
			}
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * 安装
	 * 
	 * @param position
	 * @param appInfo
	 */
	private void install_3(int position, AppInfo appInfo) {
		// The status is set to 6 before the file check, so the button reads "安装" even when the apk
		// is missing.
		appInfo.setStatus(6);
		File apk = new File(DownloadManager.SAVE_PATH, appInfo.getName()
				+ ".apk");
		if (isInSaveDir(apk) && apk.isFile() && apk.exists()) {
			// After install is requested, the apk's package name is stored on the AppInfo and in
			// the download log, so the install broadcast can later be matched by package.
			Utils.installApp(RenWuXiangQingActivity.this, apk);
			String packageName = Utils.getApkFilePackage(
					RenWuXiangQingActivity.this, apk);
			appInfo.setPackageName(packageName);
			DownloadManager.getInstance().updateTodownloadlog(appInfo.getUrl(),
					packageName);
		}
		showButtonText();
	}

	/**
	 * 打开文件
	 * 
	 * @param appInfo
	 */
	private void openFile(AppInfo appInfo) {
		// If the apk is on disk, it reads the apk's package and launches the app if it is
		// installed; otherwise, or on any exception, it reinstalls. With no apk, it launches by
		// the stored package name and does nothing if no launch intent exists.
		File apk = new File(DownloadManager.SAVE_PATH, appInfo.getName()
				+ ".apk");
		if (isInSaveDir(apk) && apk.isFile() && apk.exists()) {
			try {
				//如果应用安装过，则打开
				String packageName = Utils.getApkFilePackage(RenWuXiangQingActivity.this, apk);
				if(Utils.isAppInstalled(RenWuXiangQingActivity.this, packageName)){
					Utils.doStartApplicationWithPackageName(appInfo.getPackageName(), RenWuXiangQingActivity.this);
				}else{//如果没有安装卸载，则重新安装
					Utils.installApp(RenWuXiangQingActivity.this, apk);
				}
			} catch (Exception e) {
				Utils.installApp(RenWuXiangQingActivity.this, apk);
			}
		} else {
			Intent intent = getPackageManager().getLaunchIntentForPackage(
					appInfo.getPackageName());// appInfo.getPackageName() 是包名
			if (intent != null) startActivity(intent);
		}
	}

	/**
	 * Local broadcast for downloads deleted elsewhere; handled by DeleteReceiver.
	 */
	private void register03() {
		deleteReceiver = new DeleteReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("action_deletedownload_broad_cast");
		LocalBroadcastManager.getInstance(this).registerReceiver(
				deleteReceiver, intentFilter);
	}

	private void unRegister03() {
		if (deleteReceiver != null) {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(
					deleteReceiver);
		}
	}

	/**
	 * Keeps the system package receiver from being registered twice across repeated onResume
	 * calls.
	 */
	private boolean hasRegisteInstalledReceiver = false;
	/**
	 * Package add and remove events come from the system, so this uses a normal registerReceiver;
	 * the "package" data scheme is needed for these actions to match.
	 */
	private void registerInstalled() {
		installedReceiver = new MyInstalledReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_PACKAGE_ADDED);
		filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		filter.addDataScheme("package");
		registerReceiver(installedReceiver, filter);
		hasRegisteInstalledReceiver = true;
	}

	private void unRegisterInstalled() {
		if (installedReceiver != null){
			unregisterReceiver(installedReceiver);
			hasRegisteInstalledReceiver = false;
		}
	}

	/**
	 * Local broadcast from TaskService that marks the task finished; handled by SuccessReceiver.
	 */
	private void register04() {
		successReceiver = new SuccessReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("action_brodcast_from_TASKSERVICE");
		LocalBroadcastManager.getInstance(this).registerReceiver(
				successReceiver, intentFilter);
	}

	private void unRegister04() {
		if (successReceiver != null) {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(
					successReceiver);
		}
	}

	/**
	 * Local broadcast carrying download progress for any app; DownloadReceiver filters it by URL.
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
			LocalBroadcastManager.getInstance(this).unregisterReceiver(
					mReceiver);
		}
	}

	/**
	 * Holds the last request body built by getJson.
	 */
	private String json;
	private DeleteReceiver deleteReceiver;
	private SuccessReceiver successReceiver;
	private MyInstalledReceiver installedReceiver;
	private DownloadReceiver mReceiver;
	
	private String getJson() {
		// user_id is sent empty when logged out, so the server reply reflects an anonymous user.
		Map<String, String> map = new HashMap<String, String>();
		map.put("packageName", getIntent().getStringExtra("packageName"));
		if(islogin()){
			map.put("user_id", getSharedPreferenceValue("userId"));
		}else{
			map.put("user_id", "");
		}
		json=JsonUtils.toJson(map);
		return json;
	}
	
	/**
	 * 根据状态显示进度条文字内容
	 */
	private void showButtonText() {
		
		// A finished task overrides any download status, so the button always reads "已完成" then.
		if("1".equals(isFinished)){
			progressbar_xiazaibtn.setProgressDrawable(getResources().getDrawable(R.drawable.progressbarbg_renwuxiangqing_normal));
			textview_xiazaibtn.setText("已完成");
		}else{
			// Secondary progress runs 5 points ahead of progress up to 94, then stays at 99 until
			// it reaches 100: 40 gives 45, 97 gives 99, 100 gives 100.
			switch (appDownloadInfo.getStatus()) {
			case 0:  //未下载
				progressbar_xiazaibtn.setProgressDrawable(getResources().getDrawable(R.drawable.progressbarbg_renwuxiangqing_normal));
				textview_xiazaibtn.setText("开始任务");
				break;
			case 1:  //等待
				progressbar_xiazaibtn.setProgressDrawable(getResources().getDrawable(R.drawable.progressbarbg_renwuxiangqing_yellow));
				progressbar_xiazaibtn.setProgress(0);
				progressbar_xiazaibtn.setSecondaryProgress(0);
				textview_xiazaibtn.setText("0%");
				break;
			case 2:
			case 5:  //下载完
				progressbar_xiazaibtn.setProgressDrawable(getResources().getDrawable(R.drawable.progressbarbg_renwuxiangqing_normal));
				textview_xiazaibtn.setText("开始任务");
				break;
			case 3:  //下载中
				progressbar_xiazaibtn.setProgressDrawable(getResources().getDrawable(R.drawable.progressbarbg_renwuxiangqing_yellow));
				progressbar_xiazaibtn.setProgress(appDownloadInfo.getProgress());
				if (95 > appDownloadInfo.getProgress()) {
					progressbar_xiazaibtn.setSecondaryProgress(appDownloadInfo.getProgress() + 5);
				}else if(100 > appDownloadInfo.getProgress()){
					progressbar_xiazaibtn.setSecondaryProgress(99);
				}else{
					progressbar_xiazaibtn.setSecondaryProgress(100);
				}
				textview_xiazaibtn.setText(appDownloadInfo.getProgress() + "%");
				break;
			case 4:  //暂停
				progressbar_xiazaibtn.setProgressDrawable(getResources().getDrawable(R.drawable.progressbarbg_renwuxiangqing_blue));
				progressbar_xiazaibtn.setProgress(appDownloadInfo.getProgress());
				if (95 > appDownloadInfo.getProgress()) {
					progressbar_xiazaibtn.setSecondaryProgress(appDownloadInfo.getProgress() + 5);
				}else if(100 > appDownloadInfo.getProgress()){
					progressbar_xiazaibtn.setSecondaryProgress(99);
				}else{
					progressbar_xiazaibtn.setSecondaryProgress(100);
				}
				textview_xiazaibtn.setText("继续");
				break;
			case 6: // 安装
				progressbar_xiazaibtn.setProgressDrawable(getResources().getDrawable(R.drawable.progressbarbg_renwuxiangqing_normal));
				textview_xiazaibtn.setText("安装");
				break;
			case 7: // 打开
				progressbar_xiazaibtn.setProgressDrawable(getResources().getDrawable(R.drawable.progressbarbg_renwuxiangqing_normal));
				// For an installed app the label is "任务进行中" only while this task is the running
				// one.
				if(Utils.renwuName.equals("") || !renWuInfo.name.equals(Utils.renwuName)){
					textview_xiazaibtn.setText("打开");
				}else{
					textview_xiazaibtn.setText("任务进行中");
				}
				break;
			}
		}
	}
	private boolean islogin() {
		// Counts as logged in when the stored nickName is non-empty and not the literal text
		// "null".
		return !getSharedPreferenceValue("nickName").isEmpty() && !getSharedPreferenceValue("nickName").equals("") && !getSharedPreferenceValue("nickName").equals("null");
	}
	
	/**
	 * 分割字符串
	 * @param string
	 * @return
	 */
	private String[] splitString(String string){
		// String.split drops trailing empty pieces, so "a&b&" gives two entries, and an empty
		// string gives one empty entry.
		return string.split("&");
	}

	@Override
	protected void onResume() {
		// Registration happens here and not in onCreate, with guards so each receiver is
		// registered once per instance. Nothing is unregistered until onDestroy, so updates still
		// arrive while the screen is in the background.
		if (!hasRegisteInstalledReceiver) {
			registerInstalled();
		}
		// mReceiver gates all three local receivers together, since they are always registered as
		// a group.
		if (mReceiver == null) {
			register();
			register04();
			register03();
		}
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Each unregister method skips a receiver that was never created.
		unRegister04();
		unRegister();
		unRegisterInstalled();
		unRegister03();
		super.onDestroy();
	}
	
	/**
	 * 根据字符串的长度控制分条隐藏或显示
	 */
	private void showRuleText(String task_rule) {
		// Splits renWuInfo.task_rule rather than the parameter. "a&b&c" shows the first three rule
		// lines; entries after the twelfth are dropped, and rule lines past the count are left as
		// they are.
		String[]array = splitString(renWuInfo.task_rule);
		if(array.length >= 12){
			renwufentiao01.setVisibility(View.VISIBLE);
			renwufentiao02.setVisibility(View.VISIBLE);
			renwufentiao03.setVisibility(View.VISIBLE);
			renwufentiao04.setVisibility(View.VISIBLE);
			renwufentiao05.setVisibility(View.VISIBLE);
			renwufentiao06.setVisibility(View.VISIBLE);
			renwufentiao07.setVisibility(View.VISIBLE);
			renwufentiao08.setVisibility(View.VISIBLE);
			renwufentiao09.setVisibility(View.VISIBLE);
			renwufentiao10.setVisibility(View.VISIBLE);
			renwufentiao11.setVisibility(View.VISIBLE);
			renwufentiao12.setVisibility(View.VISIBLE);
			
			renwufentiao01.setText(array[0]);
			renwufentiao02.setText(array[1]);
			renwufentiao03.setText(array[2]);
			renwufentiao04.setText(array[3]);
			renwufentiao05.setText(array[4]);
			renwufentiao06.setText(array[5]);
			renwufentiao07.setText(array[6]);
			renwufentiao08.setText(array[7]);
			renwufentiao09.setText(array[8]);
			renwufentiao10.setText(array[9]);
			renwufentiao11.setText(array[10]);
			renwufentiao12.setText(array[11]);
			
		}else if(array.length == 11){
			renwufentiao01.setVisibility(View.VISIBLE);
			renwufentiao02.setVisibility(View.VISIBLE);
			renwufentiao03.setVisibility(View.VISIBLE);
			renwufentiao04.setVisibility(View.VISIBLE);
			renwufentiao05.setVisibility(View.VISIBLE);
			renwufentiao06.setVisibility(View.VISIBLE);
			renwufentiao07.setVisibility(View.VISIBLE);
			renwufentiao08.setVisibility(View.VISIBLE);
			renwufentiao09.setVisibility(View.VISIBLE);
			renwufentiao10.setVisibility(View.VISIBLE);
			renwufentiao11.setVisibility(View.VISIBLE);

			renwufentiao01.setText(array[0]);
			renwufentiao02.setText(array[1]);
			renwufentiao03.setText(array[2]);
			renwufentiao04.setText(array[3]);
			renwufentiao05.setText(array[4]);
			renwufentiao06.setText(array[5]);
			renwufentiao07.setText(array[6]);
			renwufentiao08.setText(array[7]);
			renwufentiao09.setText(array[8]);
			renwufentiao10.setText(array[9]);
			renwufentiao11.setText(array[10]);
				
		}else if(array.length == 10){
			renwufentiao01.setVisibility(View.VISIBLE);
			renwufentiao02.setVisibility(View.VISIBLE);
			renwufentiao03.setVisibility(View.VISIBLE);
			renwufentiao04.setVisibility(View.VISIBLE);
			renwufentiao05.setVisibility(View.VISIBLE);
			renwufentiao06.setVisibility(View.VISIBLE);
			renwufentiao07.setVisibility(View.VISIBLE);
			renwufentiao08.setVisibility(View.VISIBLE);
			renwufentiao09.setVisibility(View.VISIBLE);
			renwufentiao10.setVisibility(View.VISIBLE);
			
			renwufentiao01.setText(array[0]);
			renwufentiao02.setText(array[1]);
			renwufentiao03.setText(array[2]);
			renwufentiao04.setText(array[3]);
			renwufentiao05.setText(array[4]);
			renwufentiao06.setText(array[5]);
			renwufentiao07.setText(array[6]);
			renwufentiao08.setText(array[7]);
			renwufentiao09.setText(array[8]);
			renwufentiao10.setText(array[9]);
			
		}else if(array.length == 9){
			renwufentiao01.setVisibility(View.VISIBLE);
			renwufentiao02.setVisibility(View.VISIBLE);
			renwufentiao03.setVisibility(View.VISIBLE);
			renwufentiao04.setVisibility(View.VISIBLE);
			renwufentiao05.setVisibility(View.VISIBLE);
			renwufentiao06.setVisibility(View.VISIBLE);
			renwufentiao07.setVisibility(View.VISIBLE);
			renwufentiao08.setVisibility(View.VISIBLE);
			renwufentiao09.setVisibility(View.VISIBLE);

			renwufentiao01.setText(array[0]);
			renwufentiao02.setText(array[1]);
			renwufentiao03.setText(array[2]);
			renwufentiao04.setText(array[3]);
			renwufentiao05.setText(array[4]);
			renwufentiao06.setText(array[5]);
			renwufentiao07.setText(array[6]);
			renwufentiao08.setText(array[7]);
			renwufentiao09.setText(array[8]);
		}else if(array.length == 8){
			renwufentiao01.setVisibility(View.VISIBLE);
			renwufentiao02.setVisibility(View.VISIBLE);
			renwufentiao03.setVisibility(View.VISIBLE);
			renwufentiao04.setVisibility(View.VISIBLE);
			renwufentiao05.setVisibility(View.VISIBLE);
			renwufentiao06.setVisibility(View.VISIBLE);
			renwufentiao07.setVisibility(View.VISIBLE);
			renwufentiao08.setVisibility(View.VISIBLE);

			renwufentiao01.setText(array[0]);
			renwufentiao02.setText(array[1]);
			renwufentiao03.setText(array[2]);
			renwufentiao04.setText(array[3]);
			renwufentiao05.setText(array[4]);
			renwufentiao06.setText(array[5]);
			renwufentiao07.setText(array[6]);
			renwufentiao08.setText(array[7]);
			
		}else if(array.length == 7){
			renwufentiao01.setVisibility(View.VISIBLE);
			renwufentiao02.setVisibility(View.VISIBLE);
			renwufentiao03.setVisibility(View.VISIBLE);
			renwufentiao04.setVisibility(View.VISIBLE);
			renwufentiao05.setVisibility(View.VISIBLE);
			renwufentiao06.setVisibility(View.VISIBLE);
			renwufentiao07.setVisibility(View.VISIBLE);
			
			renwufentiao01.setText(array[0]);
			renwufentiao02.setText(array[1]);
			renwufentiao03.setText(array[2]);
			renwufentiao04.setText(array[3]);
			renwufentiao05.setText(array[4]);
			renwufentiao06.setText(array[5]);
			renwufentiao07.setText(array[6]);
		}else if(array.length == 6){
			renwufentiao01.setVisibility(View.VISIBLE);
			renwufentiao02.setVisibility(View.VISIBLE);
			renwufentiao03.setVisibility(View.VISIBLE);
			renwufentiao04.setVisibility(View.VISIBLE);
			renwufentiao05.setVisibility(View.VISIBLE);
			renwufentiao06.setVisibility(View.VISIBLE);
			
			renwufentiao01.setText(array[0]);
			renwufentiao02.setText(array[1]);
			renwufentiao03.setText(array[2]);
			renwufentiao04.setText(array[3]);
			renwufentiao05.setText(array[4]);
			renwufentiao06.setText(array[5]);
		}else if(array.length == 5){
			renwufentiao01.setVisibility(View.VISIBLE);
			renwufentiao02.setVisibility(View.VISIBLE);
			renwufentiao03.setVisibility(View.VISIBLE);
			renwufentiao04.setVisibility(View.VISIBLE);
			renwufentiao05.setVisibility(View.VISIBLE);
			
			renwufentiao01.setText(array[0]);
			renwufentiao02.setText(array[1]);
			renwufentiao03.setText(array[2]);
			renwufentiao04.setText(array[3]);
			renwufentiao05.setText(array[4]);
		}else if(array.length == 4){
			renwufentiao01.setVisibility(View.VISIBLE);
			renwufentiao02.setVisibility(View.VISIBLE);
			renwufentiao03.setVisibility(View.VISIBLE);
			renwufentiao04.setVisibility(View.VISIBLE);
			
			renwufentiao01.setText(array[0]);
			renwufentiao02.setText(array[1]);
			renwufentiao03.setText(array[2]);
			renwufentiao04.setText(array[3]);
		}else if(array.length == 3){
			renwufentiao01.setVisibility(View.VISIBLE);
			renwufentiao02.setVisibility(View.VISIBLE);
			renwufentiao03.setVisibility(View.VISIBLE);
			
			renwufentiao01.setText(array[0]);
			renwufentiao02.setText(array[1]);
			renwufentiao03.setText(array[2]);
		}else if(array.length == 2){
			renwufentiao01.setVisibility(View.VISIBLE);
			renwufentiao02.setVisibility(View.VISIBLE);
			
			renwufentiao01.setText(array[0]);
			renwufentiao02.setText(array[1]);
		}else if(array.length == 1){
			renwufentiao01.setVisibility(View.VISIBLE);
			
			renwufentiao01.setText(array[0]);
		}else if(array.length == 0){
			/*不显示任务规则*/
			renwushuoming.setVisibility(View.GONE);
		}
		
	}

	/**
	 * True once a task rule has been shown; until then the download and delete receivers ignore
	 * broadcasts.
	 */
	private boolean currenHasView = false;
	/**
	 * Copies a matching download's status and progress into appDownloadInfo and redraws the
	 * button. Broadcasts for other URLs, and all broadcasts before a load, are ignored.
	 */
	class DownloadReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action != null
					&& action.equals("com.zykj.service:action_download_broad_cast")) {
				if (!currenHasView || appDownloadInfo == null) { // 当前界面没有显示列表
					return;
				}
				AppInfo tmpInfo = (AppInfo) intent
						.getSerializableExtra("extra_app_info");
			
				if (tmpInfo != null && tmpInfo.getUrl() != null
						&& appDownloadInfo.getUrl().equals(tmpInfo.getUrl())) {
					// 更新状态和progressdialog
					int status = tmpInfo.getStatus();
					switch (status) {
					case 0:  //未下载
						appDownloadInfo.setStatus(0);
						appDownloadInfo.setProgress(tmpInfo.getProgress());
						appDownloadInfo.setDownloadPerSize(tmpInfo.getDownloadPerSize());
						progressbar_xiazaibtn.setProgressDrawable(getResources().getDrawable(R.drawable.progressbarbg_renwuxiangqing_normal));
						textview_xiazaibtn.setText(appDownloadInfo.showXiaZaiGuanLiButtonText());
						break;
					case 1:  //等待
						appDownloadInfo.setStatus(1);
						progressbar_xiazaibtn.setProgressDrawable(getResources().getDrawable(R.drawable.progressbarbg_renwuxiangqing_yellow));
						progressbar_xiazaibtn.setProgress(0);
						progressbar_xiazaibtn.setSecondaryProgress(0);
						textview_xiazaibtn.setText(appDownloadInfo.showXiaZaiGuanLiButtonText());
						break;
					case 3:  //下载中
						appDownloadInfo.setStatus(3);
						appDownloadInfo.setProgress(tmpInfo.getProgress());
						appDownloadInfo.setDownloadPerSize(tmpInfo.getDownloadPerSize());
						progressbar_xiazaibtn.setProgressDrawable(getResources().getDrawable(R.drawable.progressbarbg_renwuxiangqing_yellow));
						progressbar_xiazaibtn.setProgress(tmpInfo.getProgress());
						// Uses the same secondary-progress rule as showButtonText: 5 ahead below
						// 95, 99 up to 99, then 100.
						if (95 > tmpInfo.getProgress()&& 100 > tmpInfo.getProgress()) {
							progressbar_xiazaibtn.setSecondaryProgress(tmpInfo.getProgress() + 5);
						} else if(100 > tmpInfo.getProgress()){
							progressbar_xiazaibtn.setSecondaryProgress(99);
						}else{
							progressbar_xiazaibtn.setSecondaryProgress(100);
						}
						textview_xiazaibtn.setText(tmpInfo.getProgress() + "%");
						break;
					case 4: // 暂停
						appDownloadInfo.setStatus(4);
						appDownloadInfo.setProgress(tmpInfo.getProgress());
						appDownloadInfo.setDownloadPerSize(tmpInfo.getDownloadPerSize());
						progressbar_xiazaibtn.setProgressDrawable(getResources().getDrawable(R.drawable.progressbarbg_renwuxiangqing_blue));
						progressbar_xiazaibtn.setProgress(tmpInfo.getProgress());
						if (95 > tmpInfo.getProgress() && 100 > tmpInfo.getProgress()) {
							progressbar_xiazaibtn.setSecondaryProgress(tmpInfo.getProgress() + 5);
						} else if(100 > tmpInfo.getProgress()){
							progressbar_xiazaibtn.setSecondaryProgress(99);
						}else{
							progressbar_xiazaibtn.setSecondaryProgress(100);
						}
						textview_xiazaibtn.setText(appDownloadInfo.showXiaZaiGuanLiButtonText());
						break;
					case 5: //下载完毕
						appDownloadInfo.setStatus(5);
						appDownloadInfo.setDownloadPerSize("");
						progressbar_xiazaibtn.setProgressDrawable(getResources().getDrawable(R.drawable.progressbarbg_renwuxiangqing_normal));
						textview_xiazaibtn.setText(appDownloadInfo.showXiaZaiGuanLiButtonText());
						break;
					case 6: // 等待安装(未安装，sd卡上有)    点击安装
						appDownloadInfo.setStatus(6);
						appDownloadInfo.setProgress(tmpInfo.getProgress());
						appDownloadInfo.setDownloadPerSize(tmpInfo.getDownloadPerSize());
						// 设置packagename
						// 先判断之前是否有
						File apk = new File(DownloadManager.SAVE_PATH,
								appDownloadInfo.getName() + ".apk");
						if (isInSaveDir(apk) && apk.isFile() && apk.exists()) {
							String packageName = Utils.getApkFilePackage(context,apk);
							appDownloadInfo.setPackageName(packageName);
							//如果应用已安装，则置状态为已安装
							if(Utils.isAppInstalled(context, packageName)){
								appDownloadInfo.setStatus(7);
							}
						}
						progressbar_xiazaibtn.setProgressDrawable(getResources().getDrawable(R.drawable.progressbarbg_renwuxiangqing_normal));
						textview_xiazaibtn.setText(appDownloadInfo.showXiaZaiGuanLiButtonText());
						break;
					default:
						break;
					}
				}
			}
		}

	}

	/**
	 * Marks the task finished when TaskService reports it, so the next tap shows the finished
	 * dialog.
	 */
	class SuccessReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action != null
					&& action.equals("action_brodcast_from_TASKSERVICE")) {
				textview_xiazaibtn.setText("已完成");
				textview_xiazaibtn.setEnabled(false);
				isFinished = "1";
				Toast.makeText(RenWuXiangQingActivity.this, "该任务已完成", Toast.LENGTH_SHORT).show();
			}
		}

	}
	/**
	 * Counts down the task time on the timeDaojishi label and stops TaskService when it ends.
	 */
	@SuppressLint("SimpleDateFormat")
	class MyCountDownTimer extends CountDownTimer{
		public MyCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}
		
		@Override
		public void onTick(long l) {
			// Remaining milliseconds are formatted as a time in GMT so they read as a duration:
			// 3599000 shows 00:59:59. Durations of 24 hours or more wrap around.
			SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
			formatter.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
			String hms = formatter.format(l);
			timeDaojishi.setText("倒计时：" + hms);
		}
		
		//倒计时结束时停止任务服务
		@Override
		public void onFinish() {
			// Stops TaskService with the same "appInfo" extra used to start it, then clears the
			// shared running-task name; the label and the timer field are left unchanged.
			Intent intent = new Intent(RenWuXiangQingActivity.this, TaskService.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("appInfo",renWuInfo);
			intent.putExtras(bundle);
			stopService(intent);
			
			Utils.renwuName = "";
		}
	}
	
	/**
	 * When a download is deleted elsewhere, it resets this task's status to 8 with zero progress.
	 * If the resulting label would be "打开" while this task is running, "任务进行中" is shown instead.
	 */
	class DeleteReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action != null && currenHasView
					&& action.equals("action_deletedownload_broad_cast")) {
				AppInfo deletAppInfo = (AppInfo) intent
						.getSerializableExtra("extra_delete_app_info");
				if (deletAppInfo != null && deletAppInfo.getUrl() != null
						&& appDownloadInfo.getUrl()
								.equals(deletAppInfo.getUrl())) {
					// 更新状态和progressdialog
					appDownloadInfo.setStatus(8);
					appDownloadInfo.setProgress(0);
					appDownloadInfo.setDownloadPerSize("0");
					if("打开".equals(appDownloadInfo.showXiaZaiGuanLiButtonText())){
						if(Utils.renwuName.equals("") || !renWuInfo.name.equals(Utils.renwuName)){
							textview_xiazaibtn.setText(appDownloadInfo.showXiaZaiGuanLiButtonText());
						}else{
							textview_xiazaibtn.setText("任务进行中");
						}
					}else{
						textview_xiazaibtn.setText(appDownloadInfo.showXiaZaiGuanLiButtonText());
					}
				}
			}
		}

	}

	/**
	 * Watches system package installs; an install of this task's package sets status 7 and then
	 * deletes the apk as the "deletepackage" preference says.
	 */
	class MyInstalledReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			
			if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {// add
				String packageName = intent.getDataString();
				// The data string has the form "package:<name>", so the stored package name gets
				// the same prefix before comparing.
				if (appDownloadInfo != null && ("package:" + appDownloadInfo.getPackageName()).equals(packageName)) {
					appDownloadInfo.setStatus(7);
					progressbar_xiazaibtn.setProgressDrawable(getResources()
							.getDrawable(R.drawable.progressbarbg_renwuxiangqing_normal));
					textview_xiazaibtn.setText(appDownloadInfo.showXiaZaiGuanLiButtonText());

					//自动删除apk
					String deletePackageState = getSharedPreferenceValue("deletepackage");
					// Deletion only runs for an apk path inside SAVE_PATH.
					if (isInSaveDir(new File(DownloadManager.SAVE_PATH, appDownloadInfo.getName() + ".apk"))) {
						Utils.deleteInstalledApk(appDownloadInfo.getName(), deletePackageState);
					}
				}
			}
			// Package removals are received, but they change nothing here.
			if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {// remove
				String packageName = intent.getDataString();
			}
		}
	}
}

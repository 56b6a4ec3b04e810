/*
 * Splash screen that records two preference flags and, after a two-second delay, opens either the
 * intro or the main screen. It also holds a self-update path: CheckVersionTask fetches version
 * JSON on a worker thread, copies its fields into this activity and posts the parsed object to
 * mHandler, which compares versionCode with localCode and shows Update_AlertDialog. Accepting
 * starts an xUtils download into external storage. The APK goes to the system installer only when
 * its package name and signatures match the installed app, and the installer result comes back
 * through onActivityResult. Every failure or refusal along this path ends in load2Home.
 */
package com.solrotro.yuliang;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.solrotro.bean.UpdateSelf;
import com.solrotro.utils.StreamUtils;
import com.solrotro.view.Update_AlertDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class WelcomeActivity extends BaseActivity {

	/**
	 * Set by CheckVersionTask from the server response and read by showProgressDialog as the
	 * download source; null until a version check has parsed successfully.
	 */
	private String updateDownloadurl;
	private String versionName;
	private String updateMsg;
	private String updateMsg1;
	private long fileSize;
	private int localCode;
	private int versionCode;

	/**
	 * Created in showProgressDialog and dismissed again from onActivityResult, so handling the
	 * installer result relies on a download having run first.
	 */
	private ProgressDialog dialog;
	/**
	 * Raw force flag copied from the server response; showUpdateDialog converts it into isforce
	 * for the dialog.
	 */
	private int isForce;
	private boolean isforce;
	/**
	 * Request code passed to startActivityForResult so onActivityResult can pick out the
	 * installer's result.
	 */
	protected static final int REQUEST_CODE_INSTALL =100;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		// Both flags are overwritten on every launch, so any earlier values for these keys are
		// reset here.
		putSharedPreferenceValue("wifi", "true");
		putSharedPreferenceValue("deletepackage", "false");
		load2Home();
	}

	private void showProgressDialog() {
		dialog = new ProgressDialog(WelcomeActivity.this);
		dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setMessage("下载中,请耐心等待...");
		dialog.show();


		HttpUtils utils = new HttpUtils();
		String url = updateDownloadurl;

		// Fixed file name in the external storage root, so each download replaces the previous
		// APK.
		final String target = new File (Environment.getExternalStorageDirectory(),"余粮.apk")
				.getAbsolutePath();
		utils.download(url, target, new RequestCallBack<File>() {

			@Override
			public void onSuccess(ResponseInfo<File> responseInfo) {

				// Installing is skipped when the downloaded APK is not a signed build of this same
				// package; the user simply continues to the next screen.
				if (!hasSameSignature(target)) {
					dialog.dismiss();
					load2Home();
					return;
				}

				Intent intent = new Intent();
				intent.setAction("android.intent.action.VIEW");
				intent.addCategory("android.intent.category.DEFAULT");
				intent.setDataAndType(Uri.parse("file:" + target),
						"application/vnd.android.package-archive");
				startActivityForResult(intent, REQUEST_CODE_INSTALL);

			}

			@Override
			public void onLoading(long total, long current, boolean isUploading)
			{

				// Progress is tracked in raw byte counts: with total 4,000,000 and current
				// 1,000,000 the bar shows a quarter.
				dialog.setMax((int) total);
				dialog.setProgress((int) current);
			}

			@Override
			public void onFailure(HttpException e, String msg) {
				e.printStackTrace();

				dialog.dismiss();

				load2Home();

			}
		});
	}

	/**
	 * True only when the archive parses, carries at least one signature, declares this app's
	 * package name, and its signature array equals the installed one element by element in the
	 * same order; a missing installed package yields false.
	 */
	private boolean hasSameSignature(String apkPath) {
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(apkPath,
					PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null
					|| archive.signatures.length == 0
					|| !getPackageName().equals(archive.packageName)) {
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES);
			return Arrays.equals(installed.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled install dismisses the dialog and moves on; RESULT_OK only dismisses it, and
		// any other code leaves the screen as it is.
		if (requestCode == REQUEST_CODE_INSTALL) {
			switch (resultCode) {
			case RESULT_OK:
				dialog.dismiss();
				break;
			case RESULT_CANCELED:
				dialog.dismiss();
				load2Home();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 跳转到主页面
	 */
	private void load2Home() {
		// Runs on a Timer thread after 2000 ms; each call creates its own Timer and schedules its
		// own navigation.
		Timer timer = new Timer();
		TimerTask timerTask = new TimerTask() {
			@Override
			public void run() {

				String isfirst = getSharedPreferenceValue("isfirst");
				// An empty isfirst value routes to IntroActivity and sets firstFeilei to 1; any
				// other value goes straight to MainActivity.
				if(isfirst.equals("")||isfirst.isEmpty()){
					Intent intent = new Intent(WelcomeActivity.this, IntroActivity.class);
					putSharedPreferenceValue("firstFeilei", "1");
					startActivity(intent);
					}else{
						Intent intent = new Intent(WelcomeActivity.this, MainActivity.class);
						startActivity(intent);
					}
					// Finishing in both branches takes the splash screen off the back stack.
					finish();
			}
		};
		timer.schedule(timerTask, 2000);
	}

	private void checkVersionUpdate() {
		new Thread(new CheckVersionTask()).start();// 开启新的子线程；
	}

	/**
	 * 检查更新
	 */
	private class CheckVersionTask implements Runnable {

		@Override
		public void run() {
			try {

				URL url = new URL(
						"http://api.games.example:8080/ylgames/api/self/version");
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				// With 2000 ms limits, a slow or unreachable server throws, and the catch below
				// sends the user on without updating.
				conn.setConnectTimeout(2000);// 设置连接服务器超时时间
				conn.setRequestMethod("GET");
				conn.setReadTimeout(2000);// 设置从服务器读取数据超时
				conn.connect();
				int code = conn.getResponseCode();
				if (code == 200) {

					InputStream inputStream = conn.getInputStream();

					String result = StreamUtils.StreamToStr(inputStream);
					JSONObject jsonObject = new JSONObject(result);
					String codes = jsonObject.getString("code");

					// Only a code of "0" leads to parsing and a message to mHandler.
					if ("0".equals(codes)) {

						try {
							// 解析属性变量
							Gson gson = new Gson();
							UpdateSelf updateSelf = gson.fromJson(result,
									UpdateSelf.class);
							updateDownloadurl = updateSelf.data.downloadUrl;// 下载地址
							versionName = updateSelf.data.versionName;
							fileSize = updateSelf.data.fileSize;
							versionCode = updateSelf.data.versionCode;
							updateMsg1 = updateSelf.data.updateMsg;
							isForce = updateSelf.data.isForce;

							// The dialog has to be shown on the main thread, so the parsed object
							// is handed to mHandler instead of being used here.
							Message msg = Message.obtain();
							msg.obj = updateSelf;
							mHandler.sendMessage(msg);

						} catch (JsonSyntaxException e) {
							e.printStackTrace();
						}
					}

				} else {
					load2Home();// 网络不好时，不升级和不检查
				}

			} catch (Exception e) {
				e.printStackTrace();
				load2Home();// 异常的话进入主页面
			}
		}

	}

	/**
	 * Created as a field, so it is bound to the main thread's looper. Example: a server
	 * versionCode of 12 against a localCode of 11 shows the update dialog; 11 against 11 goes
	 * home.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			UpdateSelf mUpdateSelf = (UpdateSelf) msg.obj;

			if (mUpdateSelf != null) {
				int mVersionCode = mUpdateSelf.data.versionCode;

				if (mVersionCode > localCode) {

					showUpdateDialog();// 显示是否更新的对话框

				} else {
					load2Home();// 不升级
				}

			} else {
				load2Home();// 不升级
			}

		};

	};

	/**
	 * 显示更新对话框
	 */
	private void showUpdateDialog() {

		// 0 means optional; any other value, such as 1, makes the dialog forced.
		if(isForce==0){
			isforce=false;
		}else {
			isforce=true;
		}

		final Update_AlertDialog updateAlertDialog = new Update_AlertDialog(
				this, isforce);

		updateAlertDialog.setDate("下载软件更新", updateMsg1, versionName);

		updateAlertDialog.setPositiveButton("更新", new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				updateAlertDialog.dismiss();

				showProgressDialog();

			}
		});

		updateAlertDialog.setNegativeButton("取消", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				updateAlertDialog.dismiss();
				load2Home(); // 点击取消，跳转主页面

			}
		});

		updateAlertDialog.show();

	}

	/**
	 * Pairs with onPause to give MobclickAgent the session start and end for this screen.
	 */
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}

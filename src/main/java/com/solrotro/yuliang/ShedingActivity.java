/*
 * Runs a settings screen that shows the installed and newest version, two on/off switches stored
 * as preference strings, cache clearing, a home-screen shortcut and logout. onCreate binds the
 * views and starts CheckVersionTask on a worker thread. The parsed UpdateSelf reaches the main
 * thread through handler, which compares it with localCode to label the newest-version text.
 * Switch state and login fields live in values read and written through getSharedPreferenceValue
 * and putSharedPreferenceValue. Each onResume fetches the popup list and may schedule one popup
 * after a random delay; the canShow flag, cleared in onPause, keeps that popup from appearing once
 * the screen is no longer in front.
 */
package com.solrotro.yuliang;

import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.solrotro.bean.PopInfoBean;
import com.solrotro.bean.UpdateSelf;
import com.solrotro.utils.DataCleanManager;
import com.solrotro.utils.HttpClient;
import com.solrotro.utils.HttpResponseHandler;
import com.solrotro.utils.StreamUtils;
import com.solrotro.utils.Utils;
import com.solrotro.view.Normal_AlertDialog;
import com.solrotro.view.Pop_AlertDialog;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShedingActivity extends BaseActivity {
	/**
	 * Same object as the activity; the cache-clearing thread passes it to DataCleanManager.
	 */
	Context mContext = this;
	private UpdateSelf updateSelf;
	private LinearLayout shezhifinsh;
	ImageView delete_installedapp;
	ImageView wifikaiguan;
	RelativeLayout rl_delete;
	RelativeLayout huancun;
	private TextView tv_dangqianbanben;
	private TextView tv_zuixindebanben;
	RelativeLayout chuangjiankuaijiefangshi;
	ProgressDialog progressDialog;
	public static final int CURRENT_VERSION = 111;
	public static final int NEW_VERSION = 222;
	public static final int ERROR = 333;
	/**
	 * Read by handler as the installed version to compare against the server's versionCode.
	 */
	private int localCode;
	private String locaName;
	private Button btn_tuchu;
	private Pop_AlertDialog pop_alertDialog01;
	private Pop_AlertDialog pop_alertDialog011;

	/**
	 * Logs out by overwriting six stored user fields with empty strings, so islogin sees an empty
	 * nickName on the next visit, then closes the screen. The View parameter fits the signature
	 * Android needs for a click handler named in a layout.
	 */
	public void tuichu(View view) {
		{
			putSharedPreferenceValue("phone", "");
			putSharedPreferenceValue("email", "");
			putSharedPreferenceValue("nickName", "");
			putSharedPreferenceValue("profileImageUrl", "");
			putSharedPreferenceValue("ticket", "");
			putSharedPreferenceValue("userId", "");
			finish();

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shezhi);
		shezhifinsh = (LinearLayout) findViewById(R.id.shezhifinsh);
		wifikaiguan = (ImageView) findViewById(R.id.wifikaiguan);
		delete_installedapp = (ImageView) findViewById(R.id.delete_installedapp);
		rl_delete = (RelativeLayout) findViewById(R.id.rl_delete);
		// This row is hidden here and nothing in this class makes it visible again.
		rl_delete.setVisibility(View.GONE);
		huancun = (RelativeLayout) findViewById(R.id.huancun);
		tv_dangqianbanben = (TextView) findViewById(R.id.tv_dangqianbanben);
		tv_zuixindebanben = (TextView) findViewById(R.id.tv_zuixindebanben);
		btn_tuchu = (Button) findViewById(R.id.btn_tuchu);

		/**
		 * 检查版本更新，获取网络版本号 并设置监听
		 */
		checkVersionUpdate();
		// localCode is assigned after the version thread starts, but handler runs on the main
		// thread, which is busy in onCreate until it returns, so handleMessage cannot read it
		// before this assignment.
		localCode = Utils.getVersionCode(getApplicationContext());
		locaName = Utils.getVersionName(getApplicationContext());
		tv_dangqianbanben.setText("当前版本:" + locaName);
		huancun.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog is shown on the main thread before the worker starts, and the worker
				// dismisses it once both caches are cleaned.
				progressDialog = ProgressDialog.show(ShedingActivity.this,
						"正在处理缓存", "正在玩命清空中~");

				new Thread() {

					@Override
					public void run() {
						super.run();
						try {
							// The one-second pause keeps the dialog visible even when cleaning is
							// instant; if the sleep is interrupted, both cleanings are skipped but
							// the dialog is still dismissed below.
							Thread.sleep(1000);
							DataCleanManager dataCleanManager = new DataCleanManager();

							dataCleanManager.cleanExternalCache(mContext);
							DataCleanManager
									.cleanInternalCache(ShedingActivity.this.mContext);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}

						progressDialog.dismiss();

					}

				}.start();

			}
		});
		chuangjiankuaijiefangshi = (RelativeLayout) findViewById(R.id.chuangjiankuaijiefangshi);
		shezhifinsh.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The switch shows selected for any stored value other than an empty string, "null" or
		// "false".
		if (!getSharedPreferenceValue("deletepackage").isEmpty()
				&& !getSharedPreferenceValue("deletepackage").equals("")
				&& !getSharedPreferenceValue("deletepackage").equals("null")
				&& !getSharedPreferenceValue("deletepackage").equals("false")) {
			delete_installedapp.setBackgroundResource(R.drawable.new_togglebtn_select);
		} else {
			delete_installedapp.setBackgroundResource(R.drawable.new_togglebtn_normal);
		}
		delete_installedapp.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only the exact string "true" counts as on here; any other stored value switches
				// it on and stores "true", so after one click the value is one of the two strings
				// the initial check understands.
				if ("true".equals(getSharedPreferenceValue("deletepackage"))) {
					delete_installedapp
							.setBackgroundResource(R.drawable.new_togglebtn_normal);
					putSharedPreferenceValue("deletepackage", "false");
				} else {
					delete_installedapp
							.setBackgroundResource(R.drawable.new_togglebtn_select);
					putSharedPreferenceValue("deletepackage", "true");
				}
			}
		});

		// wifikaiguan
		if (!getSharedPreferenceValue("wifi").isEmpty()
				&& !getSharedPreferenceValue("wifi").equals("")
				&& !getSharedPreferenceValue("wifi").equals("null")
				&& !getSharedPreferenceValue("wifi").equals("false")) {
			// Same rule as the deletepackage switch: selected unless the value is empty, "null" or
			// "false".
			wifikaiguan.setBackgroundResource(R.drawable.new_togglebtn_select);
		} else {
			wifikaiguan.setBackgroundResource(R.drawable.new_togglebtn_normal);
		}
		wifikaiguan.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Turning the wifi-only switch off asks for confirmation first, and outside
				// touches cannot dismiss the dialog, so one of its two buttons decides; turning it
				// on needs no confirmation.
				if ("true".equals(getSharedPreferenceValue("wifi"))) {
					final Normal_AlertDialog normal_alertDialog = new Normal_AlertDialog(
							ShedingActivity.this, R.style.dialog_guess,
							"关闭仅wifi连接状态下下载，可能产生流量费用，确认要关闭吗?");
					normal_alertDialog.setCanceledOnTouchOutside(false);
					normal_alertDialog.setPositiveButton("关闭",
							new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									wifikaiguan
											.setBackgroundResource(R.drawable.new_togglebtn_normal);
									putSharedPreferenceValue("wifi", "false");
									normal_alertDialog.dismiss();
								}
							});
					normal_alertDialog.setNegativeButton("取消",
							new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									// Cancel writes back "true" and the selected image, so the
									// switch stays on.
									wifikaiguan
											.setBackgroundResource(R.drawable.new_togglebtn_select);
									putSharedPreferenceValue("wifi", "true");
									normal_alertDialog.dismiss();
								}
							});
					normal_alertDialog.show();
				} else {
					wifikaiguan
							.setBackgroundResource(R.drawable.new_togglebtn_select);
					putSharedPreferenceValue("wifi", "true");
				}

			}
		});
		chuangjiankuaijiefangshi.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Asks the launcher by broadcast to add a home-screen shortcut whose tap starts
				// WelcomeActivity; sendBroadcast returns nothing, so this screen never learns
				// whether it was added.
				Intent shortcutIntent = new Intent(
						"com.android.launcher.action.INSTALL_SHORTCUT");
				// 不允许重复创建
				shortcutIntent.putExtra("duplicate", false);
				// 需要现实的名称
				shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, "余粮");
				// 快捷图片
				Parcelable icon = Intent.ShortcutIconResource.fromContext(
						getApplicationContext(), R.drawable.image_logo);
				shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
						icon);
				// 点击快捷图片，运行的程序主入口
				shortcutIntent.putExtra(
						Intent.EXTRA_SHORTCUT_INTENT,
						new Intent(getApplicationContext(),
								WelcomeActivity.class));
				// 发送广播
				sendBroadcast(shortcutIntent);

			}
		});
		// The logout button stays visible only while islogin finds a stored nickName.
		if (!islogin()) {
			btn_tuchu.setVisibility(View.GONE);
		}
	}

	/**
	 * Treats the user as logged in when nickName is non-empty and not the literal string "null";
	 * tuichu clears it to an empty string.
	 */
	private boolean islogin() {
		if (!getSharedPreferenceValue("nickName").isEmpty()
				&& !getSharedPreferenceValue("nickName").equals("")
				&& !getSharedPreferenceValue("nickName").equals("null")) {
			return true;
		}
		return false;
	}

	/**
	 * Each call starts a new thread because Android forbids network access on the main thread;
	 * results come back through handler or runOnUiThread.
	 */
	private void checkVersionUpdate() {
		new Thread(new CheckVersionTask()).start();
	}

	/**
	 * Receives the parsed UpdateSelf in msg.obj and ignores msg.what. With localCode 5 and a
	 * server versionCode 6 the label reports a new version; with 6 and 6, or 7 and 6, it reports
	 * the newest version already installed.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			UpdateSelf mUpdateSelf = (UpdateSelf) msg.obj;
			// 服务器版本号，大于客户端版本号，提示用户更新
			if (localCode < mUpdateSelf.data.versionCode) {
				tv_zuixindebanben.setText("发现新版本");
				tv_zuixindebanben.setTextColor(0xfff65f69);
			} else {
				tv_zuixindebanben.setText("当前已是最新版本");
				tv_zuixindebanben.setTextColor(0xff666666);
			}
		}

	};

	/**
	 * 检查版本
	 */
	private class CheckVersionTask implements Runnable {

		private Message msg;

		/**
		 * Fetches the version JSON with a GET and two-second connect and read timeouts. A 200
		 * reply is read to a string, checked for a "code" of "0", then mapped by Gson to
		 * UpdateSelf and handed to handler; any other code leaves the label untouched. Non-200
		 * replies set the label to already-newest on the main thread. Timeouts, unreachable hosts
		 * and a body lacking "code" throw and are caught below, leaving the label as it was.
		 */
		public void run() {
			try {
				// 拿网络地址
				URL url = new URL(
						"http://api.appserver.example:8080/ylgames/api/self/version");
				// 得到连接对象
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				// 设置连接超时2秒
				conn.setConnectTimeout(2000);
				// 设置请求方式
				conn.setRequestMethod("GET");
				// 设置读取超时2秒
				conn.setReadTimeout(2000);
				// 连接服务器
				conn.connect();
				// 获取相应码
				int responsecode = conn.getResponseCode();
				// 4. 获取流
				if (responsecode == 200) {
					// 5. 获取服务器端返回的流数据，是json
					InputStream instream = conn.getInputStream();
					String res = StreamUtils.StreamToStr(instream);
					JSONObject jsonObject = new JSONObject(res);
					// 6. 读取返回码
					String code = jsonObject.getString("code");
					if ("0".equals(code)) {
						// 接口访问成功
						try {
							// 7 这里需要使用第三方的jar包gson jar转换javabean
							Gson gson = new Gson();
							updateSelf = gson.fromJson(res, UpdateSelf.class);
							// 8 解析完里面各个字段-使用handler通知主线程更新界面
							msg = Message.obtain();
							msg.obj = updateSelf;
							handler.sendMessage(msg);
						} catch (JsonSyntaxException e) {
							// 服务器传递过来的数据不是合法的json
							e.printStackTrace();
						}
					}
				}

				else {
					// 服务器拒绝请求 错误的请求
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							tv_zuixindebanben.setText("当前已是最新版本");
							tv_zuixindebanben.setTextColor(0xff333333);
						}
					});
				}
			} catch (Exception e) {
				// 打印日志
				e.printStackTrace();
			}
		}
	}

	/**
	 * 关闭
	 */
	public void finsh(View view) {
		finish();
	}

	/**
	 * 复制余粮群
	 */
	public void fuzhi(View view) {
		// Puts a fixed string on the clipboard and confirms with a short toast.
		ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
		cmb.setText("123456789");
		Toast.makeText(this, "复制成功", Toast.LENGTH_SHORT).show();
	}

	/**
	 * nextInt(3) yields 0 to 2, so the delay is 0, 1000 or 2000 ms. canShow is read on the UI
	 * thread when the timer fires, so a popup scheduled before onPause stays hidden and uncounted.
	 */
	private void showPopup(final String popIconUrl, final String popTime) {
		pop_alertDialog01 = new Pop_AlertDialog(ShedingActivity.this,
				R.style.dialog_guess, popIconUrl);
		Random random = new Random();
		int v = random.nextInt(3);
		int time = 1000 * v;
		final Timer timer = new Timer();
		TimerTask task = new TimerTask() {

			@Override
			public void run() {
				// Cancelling inside the task ends the Timer's background thread after this single
				// run.
				timer.cancel();
				// The TimerTask runs on the Timer's thread, so showing the dialog is posted to the
				// main thread.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (canShow) {
							putSharedPreferenceValue(popIconUrl, popTime);
							pop_alertDialog01.show();
						}
					}
				});

			}
		};
		timer.schedule(task, time);
	}

	/**
	 * Keeps only entries with positionId "10" and picks one at random. A show count is stored
	 * under the icon URL as key when the popup shows. The first sight shows and stores "1"; later,
	 * it shows and increments while count < rule. With rule "3", the popup appears on visits 1, 2
	 * and 3, then stops. A non-numeric count or rule throws, which is caught below, and nothing is
	 * shown.
	 */
	private void getPopData() {
		// Posts an empty form body; the reply is expected to hold a "data" array of popup entries.
		HttpClient.postUrlencoded("http://api.appserver.example:8080/ylgames/api/app/getPopup/list", "",
				new HttpResponseHandler() {
					@Override
					public void onSuccess(String response) {

						super.onSuccess(response);
						try {
							JSONObject jsonObject = new JSONObject(
									response);
							JSONArray popInfoList = jsonObject
									.getJSONArray("data");
							ArrayList<PopInfoBean> popInfoBeanList;
							Gson gson = new Gson();
							// The TypeToken subclass keeps the generic element type so Gson builds
							// PopInfoBean objects rather than plain maps.
							Type listType = new TypeToken<ArrayList<PopInfoBean>>() {
							}.getType();
							popInfoBeanList = gson
									.fromJson(popInfoList.toString(),
											listType);
							// An empty or missing list ends the call without showing anything.
							if (popInfoBeanList == null
									|| popInfoBeanList.size() < 1) {
								return;
							}
							// 只取设置页（positionId 为 10）的弹窗
							ArrayList<PopInfoBean> popInfoBeanList01 = new ArrayList<PopInfoBean>();
							for (int i = 0; i < popInfoBeanList.size(); i++) {
								if ("10"
										.equals(popInfoBeanList.get(i).positionId)) {
									popInfoBeanList01.add(popInfoBeanList
											.get(i));
								}
							}

							if (popInfoBeanList01 == null
									|| popInfoBeanList01.size() < 1) {
								return;
							}

							Random random = new Random();

							// nextInt(size) picks each matching entry with equal chance; with
							// three matches the index is 0, 1 or 2.
							PopInfoBean popInfoBean = popInfoBeanList01
									.get(random.nextInt(popInfoBeanList01
											.size()));
							String rule = popInfoBean.rule;
							String popIconUrl = popInfoBean.icon;

							// The stored count is keyed by the icon URL, so entries with the same
							// icon share one count.
							String popTime = getSharedPreferenceValue(popIconUrl);
							if (popTime.equals("") || popTime.isEmpty()) {
								showPopup(popIconUrl, "1");
							} else {
								int intPopTime = Integer.parseInt(popTime);
								int intRule = Integer.parseInt(rule);
								if (intPopTime < intRule) {
									String newopTime = ""
											+ (intPopTime + 1);
									showPopup(popIconUrl, newopTime);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

					}

					// A failed request only reaches the base handler; no popup is scheduled.
					@Override
					public void onFailure(Request request, IOException e) {
						super.onFailure(request, e);
					}
				});
	}

	/**
	 * Written on the main thread by onPause and onResume and read there by the popup runnable, so
	 * all access stays on one thread.
	 */
	private boolean canShow = true;

	@Override
	protected void onPause() {
		super.onPause();
		canShow = false;

	}

	@Override
	protected void onResume() {
		super.onResume();
		canShow = true;
		// Each return to this screen fetches the list again, so a popup can reappear on each visit
		// until its count reaches its rule.
		getPopData();
	}
}

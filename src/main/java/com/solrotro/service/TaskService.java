/*
 * Tracks how long the app named in the first start intent stays in the foreground, and reports
 * once that time reaches the limit it carries. onCreate starts a one-hour countdown that ticks
 * every second. onStartCommand reads the RenWuXiangQingBean extra and starts MyThread, which polls
 * every 10 s and adds to totalTime. Each tick compares totalTime with limitTime and, once it is
 * reached, calls SubmitTask and stops the service. Utils.renwuName is shared state: it is set on
 * start and cleared on stop, and an empty value ends the polling thread.
 */
package com.solrotro.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.solrotro.bean.RenWuXiangQingBean;
import com.solrotro.processutil.BackgroundUtil;
import com.solrotro.utils.App;
import com.solrotro.utils.HttpClient;
import com.solrotro.utils.HttpResponseHandler;
import com.solrotro.utils.JsonUtils;
import com.solrotro.utils.Utils;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TaskService extends Service
{
	/**
	 * Created in onCreate and cancelled either in onDestroy or when the limit is met.
	 */
	private MyCountDownTimer countDownTimer;

	public final static String ACTION_BROAD_CAST_FROM_TASKSERVICE = "action_brodcast_from_TASKSERVICE";
	private LocalBroadcastManager mLocalBroadcastManager;
	/**
	 * Set in onCreate; SubmitTask measures its one-hour window from here.
	 */
	private Date firstDate;
	private Date endDate;
	private boolean isStop = true;
	/**
	 * 1 * 60 * 60 * 1000 = 3,600,000 ms, the whole lifetime of the countdown.
	 */
	private Long countDownTime = Long.valueOf(1 * 60 * 60 * 1000);
	/**
	 * Remaining countdown milliseconds, refreshed every tick and readable statically.
	 */
	public static Long LastTime;
	/**
	 * Written by MyThread and read by the timer's tick.
	 */
	private Long totalTime = 0L;
	private RenWuXiangQingBean renwu;
	private String packageName;
	/**
	 * Stays true until a non-null intent configures the service. Until then the tick cannot
	 * complete, because totalTime 0 >= limitTime 0 would otherwise hold at once.
	 */
	public boolean isfirstInto = true;
	/**
	 * Minutes converted to milliseconds; for example "5" becomes 5 * 60 * 1000 = 300,000.
	 */
	private Long limitTime = 0L;
	private SharedPreferences defalut_sp;

	@Override
	public IBinder onBind(Intent intent)
	{
		// Started service only; binding is not supported.
		return null;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		mLocalBroadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
		countDownTimer = new MyCountDownTimer(countDownTime, 1000);
		countDownTimer.start();
		firstDate = new Date();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if (isfirstInto)
		{
			// A null intent, as on a sticky restart, leaves the service unconfigured.
			if (intent != null)
			{
				isfirstInto = false;
				new MyThread().start();
				// Long.parseLong throws NumberFormatException if limitTime is not a decimal
				// string.
				renwu = (RenWuXiangQingBean) intent.getExtras().getSerializable("appInfo");
				packageName = renwu.packageName;
				limitTime = Long.parseLong(renwu.limitTime) * 60 * 1000;
				Utils.renwuName = renwu.name;
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onStart(Intent intent, int startId)
	{
		super.onStart(intent, startId);
	}

	@Override
	public void onDestroy()
	{
		countDownTimer.cancel();
		Utils.renwuName = "";
		super.onDestroy();
	}

	public boolean isAppOnForeground()
	{
		// Before Lollipop the top running task is checked; from Lollipop on, usage stats are
		// queried through BackgroundUtil.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
		{
			ActivityManager activityManager = (ActivityManager) App.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningTaskInfo> appTasks = activityManager.getRunningTasks(1);
			if (appTasks == null || appTasks.isEmpty())
			{
				return false;
			} else
			{
				return appTasks.get(0).topActivity.getPackageName().equals(packageName);
			}
		} else
		{
			return BackgroundUtil.queryUsageStats(getApplicationContext(), packageName);
		}
	}

	// 获取两个时间相差多少毫秒
	public Long getDistanceTime(Date date1, Date date2)
	{
		return date1.getTime() - date2.getTime();
	}

	public void SubmitTask()
	{
		// 距服务启动已过去的时间
		Long distanceTime = getDistanceTime(new Date(), firstDate);
		// Each retry re-runs this check, so a failure at 59:55 retries at 60:05 and stops there.
		if(distanceTime <= (1 * 60 * 60 * 1000)){
		// userId falls back to an empty string if it was never stored.
		defalut_sp = getSharedPreferences("config", MODE_PRIVATE);
		Map<String, String> maps = new HashMap<>();
		maps.put("user_id", defalut_sp.getString("userId", ""));
		maps.put("packageName", packageName);
		String jsons = JsonUtils.toJson(maps);
		HttpClient.postUrlencoded("http://api.games.example:8080/ylgames/api/app/task/schedule", jsons, new HttpResponseHandler() {

			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				try {
					JSONObject json = new JSONObject(content);
					String code = json.getString("code");
					// Only code "0" broadcasts; other codes and JSON errors do nothing.
					if (code != null && "0".equals(code)) {
						// 广播传递
						sendBroadCast();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Request request, IOException e) {
				super.onFailure(request, e);
				// 失败后10秒重新提交
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						SubmitTask();
					}
				}, 10 * 1000);
			}
			
		});
		}
	}

	/**
	 * 发送广播
	 */
	private void sendBroadCast()
	{
		Intent intent = new Intent();
		intent.setAction(ACTION_BROAD_CAST_FROM_TASKSERVICE);
		// The intent carries only the action, with no extras.
		mLocalBroadcastManager.sendBroadcast(intent);
	}

	class MyCountDownTimer extends CountDownTimer
	{
		public MyCountDownTimer(long millisInFuture, long countDownInterval)
		{
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished)
		{
			Log.i("service",""+String.valueOf(totalTime));
			LastTime = millisUntilFinished;
			// Requires configuration first, so limitTime holds the real value.
			if (!isfirstInto && totalTime >= limitTime)
			{
				// Cancelling first stops later ticks from submitting again; stopSelf then triggers
				// onDestroy.
				countDownTimer.cancel();
				SubmitTask();
				stopSelf();
				Utils.renwuName = "";
			}
		}

		@Override
		public void onFinish()
		{
			// The hour ran out before the limit, so the service stops without submitting.
			Utils.renwuName = "";
			stopSelf();
		}
	}

	class MyThread extends Thread
	{
		@Override
		public void run()
		{
			// Ends only when the limit is reached or renwuName is cleared; an interrupt is logged
			// and the loop goes on.
			while (true)
			{
				try
				{
					Thread.sleep(10000);
					if (isAppOnForeground())
					{
						Log.i("是否前台：", Utils.renwuName);
						// Counts in whole 10 s steps, so a 5-minute limit needs 30 foreground
						// polls.
						totalTime = totalTime + 10 * 1000;
					}
					if (totalTime >= limitTime)
						return;
					if ("".equals(Utils.renwuName))
						return;
				} catch (InterruptedException e)
				{
					e.printStackTrace();
				}
			}
		}
	}
}

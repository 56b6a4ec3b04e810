/*
 * Binds a grid of Tuijianyouxi games, each cell showing a banner, the name, the first category's
 * name and a download button. The button label comes from the AppInfo found in mAppInfos under the
 * game's download URL. setAppInfo therefore has to supply an entry for every shown game before
 * cells are bound. A tap runs the Wi-Fi and SD card checks in Utils, then hands the view, position
 * and AppInfo to the listener from setOnButtonClickListener; a long press opens
 * XiazaiguanliActivity. setFenleiLoadingData switches banner loading off while true.
 */
package com.solrotro.adapter;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.solrotro.bean.Tuijianyouxi;
import com.solrotro.downloadlibrary.AppInfo;
import com.solrotro.listener.OnButtonClickListener;
import com.solrotro.utils.Utils;
import com.solrotro.yuliang.R;
import com.solrotro.yuliang.XiazaiguanliActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FenleiAdapter extends BaseAdapter {

	public static final int NOTIFICATION_ID_3 = 3;
	List<Tuijianyouxi> tuijianyouxis = new ArrayList<Tuijianyouxi>();
	ViewHolder viewHolder = null;
	Notification n = null;
	static int result;
	NotificationManager nm;
	Context context;
	RemoteViews view = null;
	File file;
	File savDir;
	String path;
	private boolean isLoadingData;

	private List<Tuijianyouxi> list = new ArrayList<Tuijianyouxi>();
	private HashMap<String, AppInfo> mAppInfos = new HashMap<String, AppInfo>();
	private OnButtonClickListener mListener;

	public void setOnButtonClickListener(OnButtonClickListener listener) {
		mListener = listener;
	}

	/**
	 * Copies the entries into the adapter's own map, so later edits to the caller's map are not
	 * seen until setAppInfo runs again.
	 */
	public void setAppInfo(Map<String, AppInfo> appInfos) {
		mAppInfos.clear();
		mAppInfos.putAll(appInfos);
	}

	public FenleiAdapter(Context context, List<Tuijianyouxi> list) {
		this.context = context;
		this.tuijianyouxis = list;
	}

	@Override
	public int getCount() {
		// A null list yields zero cells.
		return tuijianyouxis != null ? tuijianyouxis.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_gridfenlei, parent, false);
			viewHolder.banner = (ImageView) convertView.findViewById(R.id.banner);
			viewHolder.name = (TextView) convertView.findViewById(R.id.name);
			viewHolder.enName = (TextView) convertView.findViewById(R.id.endname);
			viewHolder.xiazai = (TextView) convertView.findViewById(R.id.xiazai);
			savDir = Environment.getExternalStorageDirectory();
			file = new File(savDir + "/yuliang/");
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Status is keyed by download URL, so entries with the same URL share one AppInfo.
		AppInfo appInfo = mAppInfos.get(tuijianyouxis.get(position).getApplication().getDownloadUrl());
		showButtonText(appInfo, viewHolder.xiazai);

		// The AppInfo is looked up again at tap time, so the listener gets what the latest
		// setAppInfo stored, not what drew the label. setOnButtonClickListener must have been
		// called before any tap.
		viewHolder.xiazai.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Utils.checkWifi(context);
				Utils.checkSDCard(context);
				mListener.onButtonClick(v, position, mAppInfos.get(tuijianyouxis.get(position).getApplication()
						.getDownloadUrl()));
			}
		});
		viewHolder.xiazai.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				Intent intent = new Intent(context, XiazaiguanliActivity.class);
				context.startActivity(intent);
				return true;
			}
		});

		viewHolder.name.setText(tuijianyouxis.get(position).getName().toString());
		if (tuijianyouxis.get(position).getCategorys() != null) {
			viewHolder.enName.setText(tuijianyouxis.get(position).getCategorys().get(0).getName());
		}

		// While true, no image request is made and a recycled cell keeps the banner it showed
		// before.
		if (isLoadingData == false) {
			Glide.with(context).load(tuijianyouxis.get(position).getBanner()).placeholder(R.drawable.image_category1)
					.error(R.drawable.image_category1).into(viewHolder.banner);
		}
		return convertView;
	}

	public class ViewHolder {
		public ImageView banner;
		public TextView enName;
		public TextView name;
		public TextView xiazai;

	}

	// 按下载状态显示按钮文字
	private void showButtonText(AppInfo appInfo, TextView button) {
		// Status 0, 1, 2 and 5 share one label, and 3 shows progress, e.g. 42 becomes "42%". Any
		// value not listed leaves the button text as it was, which on a recycled cell is the
		// previous row's label.
		int status = appInfo.getStatus();
		switch (status) {
		case 0:
		case 1:
		case 2:
		case 5:
			button.setText("下载");
			break;

		case 3:
			int process = appInfo.getProgress();
			button.setText(process + "%");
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

	public void setFenleiLoadingData(boolean isLoadingData) {
		this.isLoadingData = isLoadingData;
	}

}

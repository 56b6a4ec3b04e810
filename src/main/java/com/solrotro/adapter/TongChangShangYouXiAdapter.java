/*
 * Binds Tuijianyouxi entries to grid cells that show an icon, a name, a formatted file size and a
 * download-state button. Button state comes from the AppInfo map given to setAppInfo, keyed by
 * each entry's download URL. Button taps go to the listener from setOnItemClickListener, so both
 * setters must be called before cells are bound or tapped. Tapping the icon opens the detail
 * screen for that package and finishes the current Activity.
 */
package com.solrotro.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.solrotro.bean.Tuijianyouxi;
import com.solrotro.downloadlibrary.AppInfo;
import com.solrotro.listener.OnButtonClickListener;
import com.solrotro.utils.Utils;
import com.solrotro.view.RoundCornerImageView;
import com.solrotro.yuliang.R;
import com.solrotro.yuliang.XiazaiguanliActivity;
import com.solrotro.yuliang.YouxixiangqingActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class TongChangShangYouXiAdapter extends BaseAdapter {

	RemoteViews view = null;
	private ViewHolder viewHolder = null;
	File savDir;
	File file;

	/**
	 * Kept by reference and never changed here, so the caller owns updates to it and must call
	 * notifyDataSetChanged after changing it.
	 */
	private ArrayList<Tuijianyouxi> tongchangshangList;

	private HashMap<String, AppInfo> mAppInfos = new HashMap<String, AppInfo>();
	private OnButtonClickListener mListener;

	private Context context;

	public TongChangShangYouXiAdapter(Context context,
			ArrayList<Tuijianyouxi> tongchangshangList) {

		super();
		this.context = context;
		this.tongchangshangList = tongchangshangList;
	}

	// 更新数据
	public void setAppInfo(Map<String, AppInfo> infos) {
		// Copies infos into this adapter's own map; cells show the change only when getView runs
		// again.
		mAppInfos.clear();
		mAppInfos.putAll(infos);
	}

	public void setOnItemClickListener(OnButtonClickListener listener) {
		mListener = listener;
	}

	@Override
	public int getCount() {
		return tongchangshangList.size();
	}

	@Override
	public Object getItem(int position) {
		return tongchangshangList.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {

		file = new File(savDir + "/yuliang/");

		// A cell is inflated only when no recycled view is offered; otherwise the ViewHolder is
		// taken from the view's tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_tongchangshanggrid, parent, false);

			viewHolder.icon = (RoundCornerImageView) convertView
					.findViewById(R.id.icon);
			viewHolder.name = (TextView) convertView.findViewById(R.id.name);
			viewHolder.sizi = (TextView) convertView.findViewById(R.id.sizi);
			viewHolder.xiazai = (TextView) convertView
					.findViewById(R.id.tongchangshang_xiazai_btn);

			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		Glide.with(context).load(tongchangshangList.get(position).getIcon())
				.placeholder(R.drawable.image_logo)
				.error(R.drawable.image_logo).into(viewHolder.icon);

		viewHolder.name.setText(tongchangshangList.get(position).getName()
				.toString());
		// The filesize string is parsed as a float and cut to whole bytes, so "2048.7" becomes
		// 2048 before Formatter turns it into a readable size; a non-numeric value throws
		// NumberFormatException.
		String appSize = Formatter.formatFileSize(context, (long) Float
				.parseFloat(tongchangshangList.get(position).getApplication()
						.getFilesize()));
		viewHolder.sizi.setText(appSize);
		// The row's download URL must have an entry from setAppInfo, because the looked-up AppInfo
		// is passed straight to showButtonText.
		showButtonText(
				mAppInfos.get(tongchangshangList.get(position)
						.getApplication().getDownloadUrl()), viewHolder.xiazai);// 设置button初始文字
		viewHolder.xiazai.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// 点击按钮时回调接口
				Utils.checkWifi(context);
				Utils.checkSDCard(context);
				// The Wifi and SD card checks run before the listener receives the view, this
				// position and the row's AppInfo.
				mListener.onButtonClick(view, position, mAppInfos
						.get(tongchangshangList.get(position).getApplication()
								.getDownloadUrl()));
			}

		});

		// Returning true consumes the long press so the click listener above is not also
		// triggered.
		viewHolder.xiazai.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				Intent intent = new Intent(context,
						XiazaiguanliActivity.class);
				context.startActivity(intent);
				return true;
			}
		});
		
		viewHolder.icon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only the package name is passed on, and the cast below requires the adapter's
				// context to be an Activity; finishing it means the detail screen replaces the
				// current one.
				Intent intent = new Intent(context,YouxixiangqingActivity.class);
				intent.putExtra("packageName", tongchangshangList.get(position).getPackageName());
				context.startActivity(intent);
				((Activity) context).finish();
				
			}
		});

		return convertView;
	}

	public class ViewHolder {
		public RoundCornerImageView icon;
		public TextView name;
		public TextView sizi;
		public TextView xiazai;

	}

	// 设置button显示文字
	private void showButtonText(AppInfo appInfo, TextView button) {
		// Status 0, 2 and 5 show "下载", 1 shows "0%", 3 shows the progress followed by "%", 4 "继续",
		// 6 "安装", 7 "打开"; unmatched values leave the old text on a recycled cell.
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

		case 6:
			button.setText("安装");
			break;

		case 7:
			button.setText("打开");
			break;

		case 4:
			button.setText("继续");
			break;

		default:
			break;
		}
	}

}

/*
 * Binds Tuijianyouxi entries to rows that show an icon, a name, the last category and a
 * download-state button, and lets the user remove an entry after a confirmation dialog. The
 * dialog's positive button builds a small JSON body and passes it to quxiaocolled. When the server
 * replies with code "0", quxiaocolled removes that item from the shared list and redraws. Button
 * text comes from the AppInfo map installed by setAppInfo, looked up by each row's download URL.
 * Taps go to the listener from setOnItemClickListener, so both setters must be called before rows
 * are bound or tapped.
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
import com.lidroid.xutils.http.HttpHandler;
import com.solrotro.bean.CateGorys;
import com.solrotro.bean.Tuijianyouxi;
import com.solrotro.downloadlibrary.AppInfo;
import com.solrotro.listener.OnButtonClickListener;
import com.solrotro.utils.HttpClient;
import com.solrotro.utils.HttpResponseHandler;
import com.solrotro.utils.JsonUtils;
import com.solrotro.utils.Utils;
import com.solrotro.view.Normal_AlertDialog;
import com.solrotro.yuliang.R;
import com.solrotro.yuliang.XiazaiguanliActivity;
import com.squareup.okhttp.Request;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ShoucangAdapter extends BaseAdapter{
	 /**
	  * Shared by every getView call and pointing only at the row being bound right now, which is
	  * why the listeners below capture position instead of reading this field later.
	  */
	 ViewHolder holder = null;
    /**
     * Held by reference, so a successful removal in quxiaocolled also changes the caller's list.
     */
    ArrayList<Tuijianyouxi> list;
    private Context context;
   
    private String userTicket;
    private static HttpHandler httpHandler = null;

 	
	File savDir;
	File file;
	String path;
	
	public static final int NOTIFICATION_ID_3 = 3;
	NotificationManager nm;
	Notification n = null;
	RemoteViews view = null;
	static int result;
	private String persent;
	/**
	 * Download states keyed by download URL; getView looks up every row here, so each row's URL
	 * needs an entry before the list is drawn.
	 */
	private HashMap<String, AppInfo> mAppInfos = new HashMap<String, AppInfo>();
	private OnButtonClickListener mListener;

	
	public ShoucangAdapter(Context context,
			ArrayList<Tuijianyouxi> list, String userTicket) {
		super();
		this.context = context;
		this.list = list;
		this.userTicket=userTicket;
	}
	
	// 更新数据
		public void setAppInfo(Map<String, AppInfo> infos) {
			// Replaces the whole map with the entries of infos; nothing is redrawn here, so new
			// states appear only when the list next calls getView.
			mAppInfos.clear();
			mAppInfos.putAll(infos);
		}

		public void setOnItemClickListener(OnButtonClickListener listener) {
			mListener = listener;
		}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		
		// A row is inflated only when no recycled view is offered; otherwise the holder stored in
		// its tag is reused and no findViewById calls are repeated.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_wodeshoucang, parent, false);
			holder.icon = (ImageView) convertView.findViewById(R.id.shoucangicon);
			holder.name = (TextView) convertView.findViewById(R.id.shoucangname);
			holder.tv_leixing=(TextView) convertView.findViewById(R.id.tv_leixing);
			holder.quxiaoshoucang=(TextView) convertView.findViewById(R.id.quxiaoshoucang);
			holder.appzhuangtai=(TextView) convertView.findViewById(R.id.appzhuangtai);
			savDir = Environment.getExternalStorageDirectory();
			/*
			 * yuliang文件夹路径
			 */
			file = new File(savDir + "/yuliang/");
			 convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.quxiaoshoucang.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//点击取消收藏
				final Tuijianyouxi item = list.get(position);
				 final Normal_AlertDialog normal_alertDialog = new Normal_AlertDialog( context,R.style.dialog_guess, "确认要取消收藏吗?");
						normal_alertDialog.setCanceledOnTouchOutside(false);// 点击Dialog外部区域不关闭Dialog
			            normal_alertDialog.setPositiveButton("取消收藏", new View.OnClickListener() {
								@Override
								public void onClick(View v) {

										// The body carries this item's package name and the ticket
										// given to the constructor, and JsonUtils turns it into a
										// JSON string.
										Map<String, String> map = new HashMap<String, String>();
										map.put("packageName", item.getPackageName());
										map.put("ticket", userTicket);
										String jsoncollcet =JsonUtils.toJson(map);
										quxiaocolled(jsoncollcet, item);
											
									// The dialog closes at once; the row disappears only later,
									// when the server reply arrives.
									normal_alertDialog.dismiss();
								}
							});


			            normal_alertDialog.setNegativeButton("暂不取消", new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								normal_alertDialog.dismiss();
							}
						});

			            normal_alertDialog.show();
					
				
			}
		});
		// With categories [A, B] the label shows B, the last entry; a null or empty list hides the
		// label so a recycled row does not keep another game's category.
		if (list.get(position).getCategorys()!=null&&list.get(position).getCategorys().size()>0) {
			CateGorys cateGorys = list.get(position).getCategorys().get(list.get(position).getCategorys().size()-1);
			holder.tv_leixing.setVisibility(View.VISIBLE);
			holder.tv_leixing.setText(cateGorys.getName());
			
		} else {
			holder.tv_leixing.setVisibility(View.GONE);
		}

		
		// Listeners are set again on every bind so a recycled view never keeps the position of the
		// row it showed before.
		showButtonText(mAppInfos.get(list.get(position).getApplication().getDownloadUrl()), holder.appzhuangtai);// 设置button初始文字
		holder.appzhuangtai.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// 点击按钮时回调接口
				Utils.checkWifi(context);
				Utils.checkSDCard(context);
				// The Wifi and SD card checks run first; then the listener gets the tapped view,
				// this position and the same AppInfo used for the text, so mListener must be set
				// by now.
				mListener.onButtonClick(view, position, mAppInfos.get(list.get(position).getApplication().getDownloadUrl()));
			}

		});
		
		// Returning true consumes the long press so the ordinary click does not fire as well.
		holder.appzhuangtai.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				Intent intent = new Intent(context, XiazaiguanliActivity.class);
	              context.startActivity(intent);
				return true;
			}
		});
		
		holder.name.setText(list.get(position).getName());
		// The logo drawable shows while the icon loads and stays if loading fails.
		Glide.with(context).load(list.get(position).getIcon()).placeholder(R.drawable.image_logo)
		.error(R.drawable.image_logo).into(holder.icon);

		return convertView;
	}
	
	/**
	 * The item object, not its index, is removed on success, so the right entry goes even if the
	 * list shifted meanwhile.
	 */
	private void quxiaocolled(String json,final Tuijianyouxi item){
		HttpClient.postUrlencoded(
				"http://api.gamehub.example:8080/ylgames/api/app/collect/delete",json,
				new HttpResponseHandler() {

					@Override
					public void onFailure(Request request, IOException e) {
						super.onFailure(request, e);
					}

					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(t);
							String code = jsonObject.getString("code");
							// Only code "0" removes the item; any other code leaves the list as it
							// is, and unparsable JSON only triggers a redraw.
							if (code.equals("0")) {
								list.remove(item);
								notifyDataSetChanged();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							notifyDataSetChanged();
						}

					}
				});
		
	}
	
	// 设置button显示文字
		private void showButtonText(AppInfo appInfo, TextView button) {
			// Status 0, 2 and 5 show "下载", 1 shows "0%", 3 shows the progress (42 gives "42%"), 4
			// "继续", 6 "安装", 7 "打开"; any other value leaves the text the reused view already had.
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
	/**
	 * Holds one row's child views and is stored in that row's tag.
	 */
	public class ViewHolder {
		public ImageView icon;
		public TextView name;
		public TextView quxiaoshoucang;
		public TextView appzhuangtai;
		public TextView tv_leixing;
	}
	

	/**
	 * Rebuilds the custom layout on each call, with totalSize as the bar maximum and percent as
	 * its value, so 100 and 40 draw a bar 40% full; posting under the fixed NOTIFICATION_ID_3
	 * replaces the earlier notification instead of adding one.
	 */
	private void setNotificationState(int totalSize, int percent, int position) {

		// 设置notification的样式
		n.icon = R.drawable.image_logo;
		n.when = System.currentTimeMillis();

		// 构建RemoteViews
		view = new RemoteViews(context.getPackageName(),
				R.layout.download_layout);
		view.setImageViewResource(R.id.notiicon, R.drawable.image_logo);
		n.contentView = view;

		// 设置progressbar的进度和总进度
		view.setProgressBar(R.id.progressBar1, totalSize, percent, false);
		view.setTextViewText(R.id.textView1_desc, "正在下载  "
				+ list.get(position).getName());
		// 提交notification
		nm.notify(NOTIFICATION_ID_3, n);
	}

}

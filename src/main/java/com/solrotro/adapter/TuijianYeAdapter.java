/*
 * Binds TuijianYeBean rows, each showing a banner, an icon, a name, a score, a size, a two-part
 * short description and a download button. The description is split on cutTag into two text lines,
 * and the size string is parsed and formatted. Button text comes from the AppInfo map set with
 * setAppInfo, keyed by download URL, and button taps go to the listener set with
 * setOnButtonClickListener. Tapping the banner opens the detail screen for the row's package, and
 * long-pressing the button opens XiazaiguanliActivity.
 */
package com.solrotro.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.solrotro.bean.TuijianYeBean;
import com.solrotro.downloadlibrary.AppInfo;
import com.solrotro.listener.OnButtonClickListener;
import com.solrotro.utils.Utils;
import com.solrotro.view.RoundCornerImageView;
import com.solrotro.yuliang.R;
import com.solrotro.yuliang.XiazaiguanliActivity;
import com.solrotro.yuliang.YouxixiangqingActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TuijianYeAdapter extends BaseAdapter {
     private ViewHolder holder;
     /**
      * Delimiter used by splitString; String.split reads it as a regular expression, which here
      * matches literally because it holds only digits.
      */
     private String cutTag = "12345";
     /**
      * This empty list is always replaced by the constructor argument, which is kept by reference.
      */
     private List<TuijianYeBean> list = new ArrayList<TuijianYeBean>();
     private HashMap<String, AppInfo> mAppInfos = new HashMap<String, AppInfo>();
     private OnButtonClickListener mListener;
     private Context context;
     
	public TuijianYeAdapter(Context context,List<TuijianYeBean> list) {
		super();
		this.context = context;	
		this.list = list;
	}
	
	public void setAppInfo(Map<String, AppInfo> infos) {
		mAppInfos.clear();
		mAppInfos.putAll(infos);
	}
	
	public void setOnButtonClickListener(OnButtonClickListener listener) {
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
		// the view's tag is reused.
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.item_shouyeer, parent,false);
			holder = new ViewHolder();
			holder.xiangqing_banner = (ImageView)convertView.findViewById(R.id.tuijain_item_xiangqing_banner);
			holder.name = (TextView)convertView.findViewById(R.id.tuijian_item_name);
			holder.icon = (RoundCornerImageView)convertView.findViewById(R.id.tuijain_item_icon);
			holder.shortDescription = (TextView)convertView.findViewById(R.id.tuijain_item_shortDescription01);
			holder.shortDescription02 = (TextView)convertView.findViewById(R.id.tuijain_item_shortDescription02);
			holder.score = (TextView)convertView.findViewById(R.id.tuijain_item_score);
			holder.sizi = (TextView)convertView.findViewById(R.id.tuijain_item_sizi);
			holder.download = (Button)convertView.findViewById(R.id.tuijian_item_download);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		// Bound before the listeners; the row's download URL must have an entry from setAppInfo,
		// since the lookup result goes straight to showButtonText.
		showButtonText(mAppInfos.get(list.get(position).getApplication().getDownloadUrl()), holder.download);// 设置button初始文字
		holder.xiangqing_banner.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
//				点击进入详情页
			
				Intent intent = new Intent(context, YouxixiangqingActivity.class);
				// Unlike the grid adapter, this opens the detail screen without finishing the
				// current one.
				intent.putExtra("packageName", list.get(position).getPackageName());
				context.startActivity(intent);
			}
		});
		
		holder.download.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 点击按钮时回调接口
				Utils.checkWifi(context);
				Utils.checkSDCard(context);
				// The Wifi and SD card checks run first; then mListener, which must already be
				// set, gets the view, this position and the row's AppInfo.
				mListener.onButtonClick(v, position, mAppInfos.get(list.get(position).getApplication().getDownloadUrl()));
			}

		});
		
		holder.download.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				Intent intent = new Intent(context, XiazaiguanliActivity.class);
	              context.startActivity(intent);
				return true;
			}
		});
		
		
		// A filesize of "1536.9" is cut to 1536 bytes, formatted by Formatter, and prefixed with
		// "大小:" below.
		String appSize = Formatter.formatFileSize(context, (long)Float.parseFloat(list.get(position).getApplication().getFilesize()));
		holder.sizi.setText("大小:" + appSize);
		Glide.with(context).load(list.get(position).getBanner()).placeholder(R.drawable.image_category1)
		.error(R.drawable.image_category1).into(holder.xiangqing_banner);
		holder.name.setText(list.get(position).getName());
		Glide.with(context).load(list.get(position).getIcon()).placeholder(R.drawable.image_logo)
		.error(R.drawable.image_logo).into(holder.icon);
		holder.name.setText(list.get(position).getName());
		// "A12345B" splits into ["A", "B"]. With no delimiter, split returns one element and
		// tag[1] throws ArrayIndexOutOfBoundsException, which is caught here. The first line then
		// keeps the whole text and the second is cleared. Any parts after the second are ignored.
		try {
			String[] tag = splitString(list.get(position).getShortDescription());
			holder.shortDescription.setText(tag[0]);
			holder.shortDescription02.setText(tag[1]);
		} catch (IndexOutOfBoundsException e) {
			System.out.println("短描述截取异常");
			e.printStackTrace();
			holder.shortDescription02.setText("");
		}
		
		// A null score shows "暂无"; otherwise "分" is appended to the value.
		if (list.get(position).getScore()==null) {
			holder.score.setText("暂无");
			
		} else {
			holder.score.setText(list.get(position).getScore() + "分");
		}
		
		return convertView;
	}

	  // 设置button显示文字
	  private void showButtonText(AppInfo appInfo, Button button) {
	  	// Unlike the other adapters, status 1 shows "下载" here rather than "0%". Status 3 shows the
	  	// progress, so 75 gives "75%"; 4 shows "继续", 6 "安装", 7 "打开"; other values leave the prior
	  	// text.
	  	switch (appInfo.getStatus()) {
	  	case 0:
	  	case 1:
	  	case 2:
	  	case 5:
	  		button.setText("下载");
	  		break;

	           case 6:
	                 button.setText("安装");
	                 
	                 break;

	  	case 3:
	  		button.setText(appInfo.getProgress() + "%");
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
     
         public class ViewHolder{
              public ImageView xiangqing_banner;
            public TextView name;
            public RoundCornerImageView icon;
         public TextView shortDescription;
         public TextView shortDescription02;
   	     public TextView score;	
   	     public TextView sizi;
   	     public Button download;
      
        }
   
        /**
         * split drops trailing empty strings, so "A12345" yields only ["A"], which leads to the
         * caught exception in getView.
         */
        private String[] splitString(String tag){//按cutTag拆分内容
 			return tag.split(cutTag);
 		}
}

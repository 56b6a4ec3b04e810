/*
 * Shows screenshot URLs as a horizontal row of images loaded with Glide. The constructor parses a
 * "width*height" string once into imageWidth and imageHeight. getView uses them to size each
 * ImageView from the screenshot's aspect ratio; without a valid size the layout's own dimensions
 * stay.
 */
package com.solrotro.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.solrotro.utils.Utils;
import com.solrotro.yuliang.R;

import java.util.ArrayList;

public class HorizontalListViewAdapter extends BaseAdapter {

	private ArrayList<String> imageUrlList=new ArrayList<String>();
	private Context context;
	private int imageWidth=0;
	private int imageHeight=0;

	public HorizontalListViewAdapter(Context context, ArrayList<String> mImageUrl,String snapShotSize) {
		super();
		imageUrlList = mImageUrl;
		this.context = context;

		// For "480*800" the split gives 480 and 800. A string lacking "*" or holding non-numbers
		// leaves both at 0, with the parse exception caught and printed.
		if(snapShotSize.contains("*")){
			try{
				int index=snapShotSize.indexOf("*");
				String width=snapShotSize.substring(0, index);
				String height=snapShotSize.substring(index+1, snapShotSize.length());
				if(!TextUtils.isEmpty(width)&&!TextUtils.isEmpty(height)){
					imageWidth=Integer.parseInt(width);
					imageHeight=Integer.parseInt(height);
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}

	@Override
	public int getCount() {
		return imageUrlList.size();
	}
	/**
	 * Returns the same list the adapter draws from, not a copy.
	 */
	public ArrayList<String> getDateList() {
		return imageUrlList;
	}
	@Override
	public Object getItem(int position) {
		return imageUrlList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_horizontallistview, parent,false);
			holder.mImage = ((ImageView) convertView.findViewById(R.id.imageView));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Both must be positive, which also keeps the division below off zero.
		if(imageWidth>0&&imageHeight>0){
			int standardHeight=Utils.dip2px(context, 190);//标准座位ImgeView的高度
			// Integer math: if 190dp is 380px and the size is 480*800, width is 380*480/800 =
			// 228px, while height is then set from 170dp rather than 190dp.
			int imgeveiwWidth=standardHeight * imageWidth / imageHeight;//获取ImageView的宽度
			int imgeviewHeight=0;
			imgeviewHeight=Utils.dip2px(context, 170);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(imgeveiwWidth, imgeviewHeight);
			params.setMargins(Utils.dip2px(context, 5), 0, Utils.dip2px(context, 5), 0);//设置ImageView之间的左右距离平均为5
			holder.mImage.setLayoutParams(params);
		}
		Glide.with(context).load(imageUrlList.get(position)).placeholder(R.drawable.image_category1).error(R.drawable.image_category1).into(holder.mImage);
		return convertView;
	}

	private static class ViewHolder {
		private ImageView mImage;
	}
}

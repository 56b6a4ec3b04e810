/*
 * Binds search results (SearDateBean) to rows showing the name, a short description, a formatted
 * size and an icon. Rows are recycled through a ViewHolder tag, and each bind overwrites every
 * field so no value from a previous row is left behind. The description and size are normalized
 * before display. The icon goes through Glide, with image_logo as the placeholder and error image.
 */
package com.solrotro.adapter;

import android.content.Context;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.solrotro.bean.SearDateBean;
import com.solrotro.view.RoundCornerImageView;
import com.solrotro.yuliang.R;

import java.util.List;

/**
 * 搜索结果列表（点击由SearchGameActivity处理）
 */
public class SearchListAdapter extends BaseAdapter {
	private Context context;
	private List<SearDateBean> list;

	public SearchListAdapter(Context context, List<SearDateBean> list) {
		super();
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_search_list, parent, false);
			holder = new ViewHolder();
			holder.iv_search_icon = (RoundCornerImageView) convertView.findViewById(R.id.iv_search_icon);
			holder.tv_search_name = (TextView) convertView.findViewById(R.id.tv_search_name);
			holder.tv_search_desc = (TextView) convertView.findViewById(R.id.tv_search_desc);
			holder.tv_search_size = (TextView) convertView.findViewById(R.id.tv_search_size);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		SearDateBean bean = list.get(position);
		holder.tv_search_name.setText(bean.name);
		// 短描述用"12345"分隔多段，这里连成一行显示
		holder.tv_search_desc.setText(bean.shortDescription == null ? "" : bean.shortDescription.replace("12345", " "));
		// filesize is parsed as a float and truncated to whole bytes before the platform formats
		// it; for example "2048.7" becomes 2048. A null filesize leaves the text empty, and a
		// non-numeric value throws NumberFormatException out of getView.
		holder.tv_search_size.setText(bean.filesize == null ? "" : "大小:" + Formatter.formatFileSize(context, (long) Float.parseFloat(bean.filesize)));
		Glide.with(context).load(bean.icon).placeholder(R.drawable.image_logo).error(R.drawable.image_logo).into(holder.iv_search_icon);
		return convertView;
	}

	class ViewHolder {
		RoundCornerImageView iv_search_icon;
		TextView tv_search_name;
		TextView tv_search_desc;
		TextView tv_search_size;
	}
}

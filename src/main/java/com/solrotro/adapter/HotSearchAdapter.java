/*
 * Binds a list of SearchKeyWork objects to one-line rows showing each keyword. A null list gives
 * zero rows. Each new row inflates item_hot_search once, and its TextView is cached in a
 * ViewHolder kept as the view tag. The list is held by reference, so the caller's changes show
 * after notifyDataSetChanged.
 */
package com.solrotro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solrotro.bean.SearchKeyWork;
import com.solrotro.yuliang.R;

import java.util.List;

/**
 * 热门搜索关键字（点击由SearchGameActivity处理）
 */
public class HotSearchAdapter extends BaseAdapter {
	private Context context;
	private List<SearchKeyWork> list;

	public HotSearchAdapter(Context context, List<SearchKeyWork> list) {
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
			convertView = LayoutInflater.from(context).inflate(R.layout.item_hot_search, parent, false);
			holder = new ViewHolder();
			holder.tv_keyword = (TextView) convertView.findViewById(R.id.tv_keyword);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Every bind overwrites the text, so a recycled row never keeps the keyword of the item it
		// showed before.
		holder.tv_keyword.setText(list.get(position).keyword);
		return convertView;
	}

	class ViewHolder {
		TextView tv_keyword;
	}
}

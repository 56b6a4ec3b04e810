/*
 * Shows a list of history strings, one per row, and treats a null list as empty. Each row inflates
 * item_search_history once and keeps its TextView in a ViewHolder tag, so a recycled row only
 * needs new text. The caller owns the list and must call notifyDataSetChanged after changing it.
 */
package com.solrotro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solrotro.yuliang.R;

import java.util.List;

/**
 * 搜索历史（点击由SearchGameActivity处理）
 */
public class SearchHistoryAdapter extends BaseAdapter {
	private Context context;
	private List<String> list;

	public SearchHistoryAdapter(Context context, List<String> list) {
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
			convertView = LayoutInflater.from(context).inflate(R.layout.item_search_history, parent, false);
			holder = new ViewHolder();
			holder.tv_history = (TextView) convertView.findViewById(R.id.tv_history);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Each item is the display string itself, with no further formatting.
		holder.tv_history.setText(list.get(position));
		return convertView;
	}

	class ViewHolder {
		TextView tv_history;
	}
}

/*
 * Lists feedback entries, each with its creation time, its message and, when present, the support
 * reply. Rows are recycled through a ViewHolder tag. The reply view's visibility is set on every
 * bind in both branches, because a recycled row may come from an entry whose reply was shown or
 * hidden. A null list gives no rows.
 */
package com.solrotro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solrotro.bean.Jianyiyufankui;
import com.solrotro.yuliang.R;

import java.util.List;

/**
 * 意见反馈列表：发送时间、反馈内容、客服回复（没有回复时隐藏）
 */
public class YijianyufankuiAdapter extends BaseAdapter {
	private Context context;
	private List<Jianyiyufankui> list;

	public YijianyufankuiAdapter(Context context, List<Jianyiyufankui> list) {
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
			convertView = LayoutInflater.from(context).inflate(R.layout.item_yijianyufankui, parent, false);
			holder = new ViewHolder();
			holder.tv_fankui_time = (TextView) convertView.findViewById(R.id.tv_fankui_time);
			holder.tv_fankui_content = (TextView) convertView.findViewById(R.id.tv_fankui_content);
			holder.tv_fankui_reply = (TextView) convertView.findViewById(R.id.tv_fankui_reply);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Jianyiyufankui fankui = list.get(position);
		holder.tv_fankui_time.setText(fankui.createTime);
		holder.tv_fankui_content.setText(fankui.message);
		String reply = fankui.reply;
		// A null or empty reply uses GONE rather than INVISIBLE, so the row takes no space for it.
		if (reply == null || "".equals(reply)) {
			holder.tv_fankui_reply.setVisibility(View.GONE);
		} else {
			// Reset to VISIBLE because a previous entry may have hidden this recycled view; for
			// example, reply "ok" shows "客服回复：ok".
			holder.tv_fankui_reply.setVisibility(View.VISIBLE);
			holder.tv_fankui_reply.setText("客服回复：" + reply);
		}
		return convertView;
	}

	class ViewHolder {
		TextView tv_fankui_time;
		TextView tv_fankui_content;
		TextView tv_fankui_reply;
	}
}

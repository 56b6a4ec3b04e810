/*
 * Renders task rows from the public MrenwuList: the name, the remaining count, an optional reward
 * and an icon loaded through Glide. Rows are recycled through a ViewHolder stored in the view tag,
 * and every bind rewrites all four views. Callers may edit or replace MrenwuList directly and then
 * call notifyDataSetChanged.
 */
package com.solrotro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.solrotro.bean.ReuwuBean;
import com.solrotro.view.RoundCornerImageView;
import com.solrotro.yuliang.R;

import java.util.ArrayList;

/**
 * 每日任务列表适配器（点击由调用者处理）
 */
public class RenWuListViewAdapter extends BaseAdapter {
	Context context;
	ViewHolder viewHolder = null;
	/**
	 * Public so callers can change the data; getCount treats null as empty.
	 */
	public ArrayList<ReuwuBean> MrenwuList;

	public RenWuListViewAdapter(Context context, ArrayList<ReuwuBean> MrenwuList) {
		super();
		this.context = context;
		this.MrenwuList = MrenwuList;
	}

	@Override
	public int getCount() {
		return MrenwuList != null ? MrenwuList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return MrenwuList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_renwu_list, parent, false);
			viewHolder.iv_renwu_icon = (RoundCornerImageView) convertView.findViewById(R.id.iv_renwu_icon);
			viewHolder.tv_renwu_name = (TextView) convertView.findViewById(R.id.tv_renwu_name);
			viewHolder.tv_renwu_num = (TextView) convertView.findViewById(R.id.tv_renwu_num);
			viewHolder.tv_renwu_score = (TextView) convertView.findViewById(R.id.tv_renwu_score);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final ReuwuBean rewuBean = MrenwuList.get(position);
		viewHolder.tv_renwu_name.setText(rewuBean.name);
		// For example, activity_num 12 shows "当前剩余:12".
		viewHolder.tv_renwu_num.setText("当前剩余:" + rewuBean.activity_num);
		// score为空表示没有奖励
		viewHolder.tv_renwu_score.setText(rewuBean.score == null || "".equals(rewuBean.score) ? "" : "+" + rewuBean.score + "粮票");
		// Loading into the recycled image view replaces its earlier request, and image_logo is
		// shown while loading and when the load fails.
		Glide.with(context).load(rewuBean.icon).placeholder(R.drawable.image_logo).error(R.drawable.image_logo).into(viewHolder.iv_renwu_icon);
		return convertView;
	}

	class ViewHolder {
		RoundCornerImageView iv_renwu_icon;
		TextView tv_renwu_name;
		TextView tv_renwu_num;
		TextView tv_renwu_score;
	}
}

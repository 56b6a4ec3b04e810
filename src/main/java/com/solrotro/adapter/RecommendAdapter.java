/*
 * Lists ReuwuBean tasks, each row showing an icon, the name and a label followed by activity_num.
 * MrenwuList is a public field held by reference, so a caller that edits it must call
 * notifyDataSetChanged for the rows to redraw.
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
 * 任务适配器
 */
public class RecommendAdapter extends BaseAdapter {
	Context context;
	/**
	 * Reassigned on every getView, so it only refers to the row being bound during that call.
	 */
	ViewHolder viewHolder = null;
	public ArrayList<ReuwuBean> MrenwuList;

	public RecommendAdapter(Context context, ArrayList<ReuwuBean> MrenwuList) {
		super();
		this.context = context;
		this.MrenwuList = MrenwuList;
	}

	@Override
	public int getCount() {
		// A null list shows no rows.
		return MrenwuList != null ? MrenwuList.size() : 0;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.recommendadapter_item, parent, false);
			viewHolder.iv_game_ico = (RoundCornerImageView) convertView.findViewById(R.id.iv_game_ico);
			viewHolder.tv_game_name = (TextView) convertView.findViewById(R.id.tv_game_name);
			viewHolder.tv_game_score = (TextView) convertView.findViewById(R.id.tv_game_score);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final ReuwuBean rewuBean = MrenwuList.get(position);
		// activity_num is joined as text, so any value type prints through string conversion.
		viewHolder.tv_game_score.setText("当前剩余:"+rewuBean.activity_num);
		viewHolder.tv_game_name.setText(rewuBean.name);
		// Placeholder and error image are both image_logo, so a missing icon looks the same as a
		// failed load.
		Glide.with(context).load(rewuBean.icon).placeholder(R.drawable.image_logo).error(R.drawable.image_logo).into(viewHolder.iv_game_ico);

		return convertView;
	}

	class ViewHolder {
		RoundCornerImageView iv_game_ico;
		TextView tv_game_name;
		TextView tv_game_score;
	}
}

/*
 * Binds recommended games (Tuijianyouxi) to rows holding a rounded icon and a name. getView reuses
 * recycled rows through a ViewHolder tag, sets the name from getName, and has Glide load getIcon
 * into the RoundCornerImageView. image_logo is shown while loading and when loading fails. A null
 * list gives no rows, and this adapter reads only the name and icon of each item.
 */
package com.solrotro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.solrotro.bean.Tuijianyouxi;
import com.solrotro.view.RoundCornerImageView;
import com.solrotro.yuliang.R;

import java.util.List;

/**
 * 搜索页推荐游戏（图标+名字，点击由SearchGameActivity处理）
 */
public class SearchHotGameAdapter extends BaseAdapter {
	private Context context;
	private List<Tuijianyouxi> list;

	public SearchHotGameAdapter(Context context, List<Tuijianyouxi> list) {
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
			convertView = LayoutInflater.from(context).inflate(R.layout.item_search_hot_game, parent, false);
			holder = new ViewHolder();
			holder.iv_game_icon = (RoundCornerImageView) convertView.findViewById(R.id.iv_game_icon);
			holder.tv_game_name = (TextView) convertView.findViewById(R.id.tv_game_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Tuijianyouxi youxi = list.get(position);
		// Text and icon are both reset on every bind, so a recycled row shows nothing from its
		// previous item.
		holder.tv_game_name.setText(youxi.getName());
		Glide.with(context).load(youxi.getIcon()).placeholder(R.drawable.image_logo).error(R.drawable.image_logo).into(holder.iv_game_icon);
		return convertView;
	}

	class ViewHolder {
		RoundCornerImageView iv_game_icon;
		TextView tv_game_name;
	}
}

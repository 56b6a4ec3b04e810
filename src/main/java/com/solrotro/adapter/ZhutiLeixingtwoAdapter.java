package com.solrotro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solrotro.bean.Fenleileixing;
import com.solrotro.fragment.FeileiFragment;
import com.solrotro.yuliang.R;

import java.util.List;

/**
 * 我的标签（弹窗上部），长按删除
 */
public class ZhutiLeixingtwoAdapter extends BaseAdapter {
	private Context context;
	private List<Fenleileixing> list;

	public ZhutiLeixingtwoAdapter(Context context, List<Fenleileixing> list) {
		super();
		this.context = context;
		this.list = list;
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
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_zhuti_leixing, parent, false);
			holder = new ViewHolder();
			holder.tv_label = (TextView) convertView.findViewById(R.id.tv_label);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tv_label.setText(list.get(position).getName());
		holder.tv_label.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (FeileiFragment.instance != null) {
					FeileiFragment.instance.setOnLabelLongClick(list.get(position));
				}
				return true;
			}
		});
		return convertView;
	}

	class ViewHolder {
		TextView tv_label;
	}
}

/*
 * Shows labels (Fenleileixing) as text rows and passes taps to the current FeileiFragment through
 * its static instance. getView binds the name and then calls listen, which subclasses override to
 * attach a different gesture to the same TextView. The list must not be null, because getCount
 * reads its size directly. When no fragment instance is set, a tap does nothing.
 */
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
 * 可添加的标签（用户还没添加的），点击添加
 */
public class ZhutiLeixingAdapter extends BaseAdapter {
	private Context context;
	private List<Fenleileixing> list;

	public ZhutiLeixingAdapter(Context context, List<Fenleileixing> list) {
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
	public View getView(int position, View convertView, ViewGroup parent) {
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
		// Called on every bind so a recycled view gets a new listener that captures this
		// position's item; without it, a tap would act on the item the view showed before.
		listen(holder.tv_label, list.get(position));
		return convertView;
	}

	/** 点击添加标签 */
	protected void listen(TextView tv_label, final Fenleileixing item) {
		tv_label.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checked at tap time rather than bind time, so a fragment instance set later
				// still receives the tap.
				if (FeileiFragment.instance != null) {
					FeileiFragment.instance.setOnLabelClick(item);
				}
			}
		});
	}

	class ViewHolder {
		TextView tv_label;
	}
}

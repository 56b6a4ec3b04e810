/*
 * Keeps the parent's list binding but replaces the tap handler with a long press that passes the
 * label to FeileiFragment.instance.setOnLabelLongClick. No click listener is attached.
 */
package com.solrotro.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.solrotro.bean.Fenleileixing;
import com.solrotro.fragment.FeileiFragment;

import java.util.List;

/**
 * 我的标签（弹窗上部），长按删除
 */
public class ZhutiLeixingtwoAdapter extends ZhutiLeixingAdapter {

	public ZhutiLeixingtwoAdapter(Context context, List<Fenleileixing> list) {
		super(context, list);
	}

	@Override
	protected void listen(TextView tv_label, final Fenleileixing item) {
		tv_label.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (FeileiFragment.instance != null) {
					FeileiFragment.instance.setOnLabelLongClick(item);
				}
				// Returning true consumes the long press even when no fragment instance exists, so
				// no click follows it.
				return true;
			}
		});
	}
}

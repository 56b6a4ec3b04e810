package com.solrotro.utils;

import android.content.Context;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.solrotro.yuliang.R;

/**
 * 雷达图选中点的提示框, 在布局的 tvContent 中显示数值
 */
public class MyMarkerView extends MarkerView {

	private final TextView tvContent;

	public MyMarkerView(Context context, int layoutResource) {
		super(context, layoutResource);
		tvContent = (TextView) findViewById(R.id.tvContent);
	}

	public void refreshContent(Entry e) {
		tvContent.setText(String.valueOf(e.getVal()));
	}
}

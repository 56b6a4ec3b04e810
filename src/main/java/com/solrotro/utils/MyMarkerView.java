/*
 * Chart marker view that passes its layout resource to MarkerView.
 */
package com.solrotro.utils;

import android.content.Context;

import com.github.mikephil.charting.components.MarkerView;

/**
 * 雷达图选中点的提示框
 */
public class MyMarkerView extends MarkerView {

	public MyMarkerView(Context context, int layoutResource) {
		super(context, layoutResource);
	}
}

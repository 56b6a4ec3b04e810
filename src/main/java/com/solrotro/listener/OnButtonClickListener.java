/*
 * Callback an adapter uses to report a row button click, with its position and app data.
 */
package com.solrotro.listener;

import android.view.View;

import com.solrotro.downloadlibrary.AppInfo;

/**
 *自定义Adapter里面的点击监听
 */
public interface OnButtonClickListener<T>{
	public void onButtonClick(View view,int position,AppInfo info);
}

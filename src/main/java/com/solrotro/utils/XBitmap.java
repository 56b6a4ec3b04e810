/*
 * Loads an image URL into a view with xUtils BitmapUtils, building a new BitmapUtils on every
 * call. displayImage and displayImageTrue behave the same, showing image_logo while loading and on
 * failure. displayImage2 sets no placeholder.
 */
package com.solrotro.utils;

import android.content.Context;
import android.view.View;

import com.lidroid.xutils.BitmapUtils;
import com.solrotro.yuliang.R;

public class XBitmap {

	/*
	 * <p/> 通过utils 为tag 设置图片网址。显示图片并缓存
	 */
	public static void displayImage(View imageView, String url, Context context) {
		// Each call configures its own instance, so these settings do not reach other calls.
		BitmapUtils bitmapUtils = new BitmapUtils(context);
		bitmapUtils.configDefaultLoadingImage(context.getResources().getDrawable(R.drawable.image_logo));
		bitmapUtils.configDefaultLoadFailedImage(context.getResources().getDrawable(R.drawable.image_logo));
		bitmapUtils.display(imageView, url);

	}

	public static void displayImage2(View imageView, String url, Context context) {
		BitmapUtils bitmapUtils = new BitmapUtils(context);
		// No placeholders are set, so the library defaults apply.
		bitmapUtils.display(imageView, url);

	}
	
	public static void displayImageTrue(View imageView, String url, Context context) {
		BitmapUtils bitmapUtils = new BitmapUtils(context);
		bitmapUtils.configDefaultLoadingImage(context.getResources().getDrawable(R.drawable.image_logo));
		bitmapUtils.configDefaultLoadFailedImage(context.getResources().getDrawable(R.drawable.image_logo));
		bitmapUtils.display(imageView, url);
	}
}

/*
 * A ViewPager that never handles touches itself, so pages change only through setCurrentItem.
 */
package com.solrotro.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 不能左右滑动的 ViewPager, 只通过 setCurrentItem 切换页面
 */
public class NoScrollViewPager extends ViewPager {

	public NoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Returning false leaves every touch with the child views instead of letting the pager
		// take over a horizontal drag.
		return false;
	}
}

/*
 * A FrameLayout with no behavior of its own, offering only the constructor used when it is
 * inflated from XML.
 */
package com.solrotro.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 个人中心的容器布局
 */
public class RevealLayout extends FrameLayout {

	public RevealLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}

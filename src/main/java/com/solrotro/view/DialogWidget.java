/*
 * Dialog that shows the given view pinned to the bottom of the screen, full width and as tall as
 * its content.
 */
package com.solrotro.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.solrotro.yuliang.R;

/**
 * 从底部显示给定内容(如 PayPasswordView.getView())的对话框
 */
public class DialogWidget extends Dialog {

	public DialogWidget(Context context, View contentView) {
		super(context, R.style.dialog_guess);
		setContentView(contentView);
		// Gravity and size are set on the dialog's own window, which uses the same dialog_guess
		// style as CustomProgress.
		Window window = getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}
}

/*
 * Modal loading dialog built in code. show creates a vertical layout with a spinner and an
 * optional white message, sets it as content, applies the cancel settings and shows it. It returns
 * the dialog so the caller can dismiss it later.
 */
package com.solrotro.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solrotro.utils.Utils;
import com.solrotro.yuliang.R;

/**
 * 加载中对话框: 转圈 + 提示文字
 */
public class CustomProgress extends Dialog {

	public CustomProgress(Context context) {
		super(context, R.style.dialog_guess);
	}

	/**
	 * 创建并显示
	 */
	public static CustomProgress show(Context context, CharSequence message, boolean cancelable) {
		CustomProgress dialog = new CustomProgress(context);
		int padding = Utils.dip2px(context, 20);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		layout.setPadding(padding, padding, padding, padding);
		layout.setBackgroundColor(0xCC000000);
		layout.addView(new ProgressBar(context));
		// A null or empty message adds no text view, leaving only the spinner.
		if (!TextUtils.isEmpty(message)) {
			TextView textView = new TextView(context);
			textView.setText(message);
			textView.setTextColor(Color.WHITE);
			layout.addView(textView);
		}
		dialog.setContentView(layout);
		dialog.setCancelable(cancelable);
		// cancelable only controls the back key; touches outside the dialog never dismiss it.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		return dialog;
	}
}

/*
 * Builds a separate AlertDialog with a fixed rule layout and shows it at once, using this object
 * only as a handle. show() and dismiss() act on that inner dialog, and show() skips the call when
 * it is already visible. The cancelable flag is passed to the inner dialog, and touches outside
 * its window also close it.
 */
package com.solrotro.view;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrotro.yuliang.R;

public class Rule_AlertDilaog extends AlertDialog implements android.view.View.OnClickListener {

	private Context context;
	private TextView btn_ok,btn_cancle,tv_rule_content;
	private ImageView close;
	AlertDialog alertDialog;

	public Rule_AlertDilaog(Context context, boolean cancelable) {
		super(context);
		this.context = context;

		creatDialog(cancelable);
	}

	/**
	 * 创建dialog
	 */
	private void creatDialog(boolean cancelable) {
		alertDialog = new AlertDialog.Builder(context).create();
		alertDialog.setCancelable(cancelable);
		alertDialog.setCanceledOnTouchOutside(true);
		show();
		Window window = alertDialog.getWindow();
		// Set after show(), because showing an AlertDialog installs its own content in the window,
		// which would replace a layout set earlier.
		window.setContentView(R.layout.rule_alertdialog_layout);

	}
	

	 @Override
    public void show() {
        if (!alertDialog.isShowing()) {
            alertDialog.show();
        }
    }

	 @Override
	 public void dismiss() {
		 alertDialog.dismiss();
	 }

	@Override
	public void onClick(View v) {

		dismiss();
	}

	public void setDate(String content) {

	}


}

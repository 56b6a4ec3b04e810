/*
 * Shows a dialog with a fixed layout holding a message and two buttons. Both constructors store
 * the message and inflate the layout at once, so the text is set and the buttons can be configured
 * before show(). Only the themed constructor also centers the window and applies a window
 * animation style. Callers attach button labels and click handlers afterwards, and a click runs
 * only the given handler, so that handler has to dismiss the dialog itself.
 */
package com.solrotro.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.solrotro.yuliang.R;

public class Normal_AlertDialog extends Dialog {

	private Context mContext;
	private String mMsg;
	private TextView alertdialog_msg;
	private Button btn_cancle,btn_ok;
	public Normal_AlertDialog(Context context, String msg) {
		super(context);
		this.mContext = context;
		this.mMsg = msg;
		initView();
	}

	public Normal_AlertDialog(Context context, int theme,String msg) {
		super(context, theme);
		this.mContext = context;
		this.mMsg = msg;
		initView();
		setAnimation();
	}

	/**
	 * 初始化
	 */
	private void initView() {
		// Inflated with no parent, so the layout root's own width and height attributes are not
		// applied; setContentView then hosts it in the dialog window.
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.normal_alertdialog, null);
		setContentView(layout);
		alertdialog_msg = (TextView) layout.findViewById(R.id.alertdialog_msg);
		btn_cancle = (Button) layout.findViewById(R.id.normal_cancle);
		btn_ok = (Button) layout.findViewById(R.id.normal_ok);
		alertdialog_msg.setText(mMsg);
		
	}
	
	/**
	 * 设置窗口显示动画
	 */
	private void setAnimation() {
		Window window = getWindow();
		window.setGravity(Gravity.CENTER);
		window.setWindowAnimations(R.style.mystyle);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	

	/**
	 * Replaces any earlier listener on the OK button and sets its label from the given string; the
	 * cancel button is set the same way below.
	 */
	public void setPositiveButton(String ok,android.view.View.OnClickListener okLis) {
		btn_ok.setOnClickListener(okLis);
		btn_ok.setText(ok);
	}

	public void setNegativeButton(String cancle,android.view.View.OnClickListener cancleLis) {
		btn_cancle.setOnClickListener(cancleLis);
		btn_cancle.setText(cancle);
	}

}

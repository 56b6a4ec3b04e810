/*
 * Builds a payment-password panel: an inflated layout showing the amount after a ￥ sign, a masked
 * password field, cancel and confirm buttons, and a three-column digit keyboard generated from
 * KEYS. The instance is the click listener for every one of these buttons. onClick either forwards
 * to OnPayListener or edits mPassword and redraws the mask. Callers get an instance from
 * getInstance and place getView() in their own UI.
 */
package com.solrotro.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrotro.yuliang.R;

/**
 * 支付密码输入: 显示金额, 数字键盘输入 6 位密码, 确定/取消回调 OnPayListener
 */
public class PayPasswordView implements View.OnClickListener {

	private static final int LENGTH = 6;
	private static final String DELETE = "删除";
	/**
	 * Twelve labels laid out row by row, three per row. The empty label becomes an invisible
	 * button, so 0 sits in the middle column of the last row.
	 */
	private static final String[] KEYS = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "", "0", DELETE};
	private final View mView;
	private final TextView tv_password;
	private final OnPayListener mListener;
	/**
	 * The digits typed so far, never longer than LENGTH; only onClick changes it.
	 */
	private final StringBuilder mPassword = new StringBuilder();

	private PayPasswordView(String amount, Context context, OnPayListener listener) {
		mListener = listener;
		mView = LayoutInflater.from(context).inflate(R.layout.pay_password_view, null);
		((TextView) mView.findViewById(R.id.pay_amount)).setText("￥" + amount);
		tv_password = (TextView) mView.findViewById(R.id.pay_password);
		mView.findViewById(R.id.pay_cancel).setOnClickListener(this);
		mView.findViewById(R.id.pay_sure).setOnClickListener(this);
		LinearLayout keyboard = (LinearLayout) mView.findViewById(R.id.pay_keyboard);
		// KEYS.length / 3 is 4, so rows 0 to 3 take KEYS[0..2], [3..5], [6..8] and [9..11].
		for (int row = 0; row < KEYS.length / 3; row++) {
			LinearLayout line = new LinearLayout(context);
			for (int col = 0; col < 3; col++) {
				String key = KEYS[row * 3 + col];
				Button button = new Button(context);
				button.setText(key);
				// INVISIBLE rather than GONE keeps the blank slot's width, so the row still splits
				// into three equal cells.
				button.setVisibility(key.length() == 0 ? View.INVISIBLE : View.VISIBLE);
				button.setOnClickListener(this);
				// Width 0 with weight 1 gives the three buttons of a row equal shares of its
				// width.
				line.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			}
			keyboard.addView(line);
		}
	}

	public static PayPasswordView getInstance(String amount, Context context, OnPayListener listener) {
		return new PayPasswordView(amount, context, listener);
	}

	public View getView() {
		return mView;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.pay_cancel) {
			mListener.onCancelPay();
		} else if (v.getId() == R.id.pay_sure) {
			// The password is passed on exactly as typed, so it may be shorter than LENGTH or
			// empty; any length check belongs to the listener.
			mListener.onSurePay(mPassword.toString());
		} else {
			// Any other clicked view is a keyboard Button, and its label decides the action, so
			// changing a label in KEYS changes what that key does.
			String key = ((Button) v).getText().toString();
			if (DELETE.equals(key)) {
				if (mPassword.length() > 0) {
					mPassword.deleteCharAt(mPassword.length() - 1);
				}
			} else if (mPassword.length() < LENGTH) {
				mPassword.append(key);
			}
			// Shows one dot per typed digit, e.g. three digits show the first three dots. The dot
			// string must stay at least LENGTH long for substring to succeed.
			tv_password.setText("●●●●●●".substring(0, mPassword.length()));
		}
	}

	/**
	 * 支付回调
	 */
	public interface OnPayListener {
		void onSurePay(String password);

		void onCancelPay();
	}
}

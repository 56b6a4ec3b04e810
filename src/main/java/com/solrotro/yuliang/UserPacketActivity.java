/*
 * Shows a withdrawal screen whose four clickable views share one listener that routes by view id.
 * The rule text opens a rule dialog, the right title text opens TicketDetailsActicity, and the
 * account text opens CountManagerActivity. The apply button opens a payment-password dialog. That
 * dialog's view comes from getDecorViewDialog, and its callbacks close the dialog held in
 * mDialogWidget and report the result with a toast.
 */
package com.solrotro.yuliang;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.solrotro.view.DialogWidget;
import com.solrotro.view.PayPasswordView;
import com.solrotro.view.Rule_AlertDilaog;

public class UserPacketActivity extends BaseActivity implements View.OnClickListener {
	private TextView tv_rule;
	private TextView right_text;
	private TextView tv_count_manager;
	private Button btn_apply;
	/**
	 * Holds the open payment dialog; it is set before show and cleared to null by either callback.
	 */
	private DialogWidget mDialogWidget;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_packet);
		setTitleBar("粮票提现");
		InitView();
	}

	private void InitView() {
		tv_rule = (TextView) findViewById(R.id.tv_rule);
		right_text = (TextView) findViewById(R.id.right_text);
		tv_count_manager = (TextView) findViewById(R.id.tv_count_manager);

		right_text.setVisibility(View.VISIBLE);
		right_text.setText("粮票明细");
		btn_apply = (Button) findViewById(R.id.btn_apply);

		btn_apply.setOnClickListener(this);
		tv_rule.setOnClickListener(this);
		right_text.setOnClickListener(this);
		tv_count_manager.setOnClickListener(this);

	}

	/**
	 * The listeners read mDialogWidget only when the user confirms or cancels, which happens after
	 * onClick has assigned it, so building the view before the assignment still lets them reach
	 * the dialog.
	 */
	protected View getDecorViewDialog() {

		return PayPasswordView.getInstance("45.99", this,
				new PayPasswordView.OnPayListener() {

					@Override
					public void onSurePay(String password) {
						mDialogWidget.dismiss();
						mDialogWidget = null;
						Toast.makeText(getApplicationContext(), "交易成功",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onCancelPay() {
						mDialogWidget.dismiss();
						mDialogWidget = null;
						Toast.makeText(getApplicationContext(), "交易已取消",
								Toast.LENGTH_SHORT).show();
					}
				}).getView();
	}

	@Override
	public void onClick(View v) {
		// Ids not listed fall through with no action.
		switch (v.getId()) {
		case R.id.tv_rule:
			Rule_AlertDilaog rule_AlertDilaog = new Rule_AlertDilaog(this, true);
			rule_AlertDilaog.show();
			break;
		case R.id.right_text:
			Intent intent = new Intent(this, TicketDetailsActicity.class);
			startActivity(intent);
			break;
		case R.id.tv_count_manager:
			Intent intent2 = new Intent(this, CountManagerActivity.class);
			startActivity(intent2);
			break;
		case R.id.btn_apply:
			mDialogWidget = new DialogWidget(this, getDecorViewDialog());
			mDialogWidget.show();
			break;
		}
	}
}

/*
 * Displays the user agreement layout and keeps a reference to its rule text view.
 */
package com.solrotro.yuliang;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class UserAgreementActivity extends Activity {

	private TextView tv_user_rule;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_agreement);
		tv_user_rule = (TextView) findViewById(R.id.tv_user_rule);
	}

}

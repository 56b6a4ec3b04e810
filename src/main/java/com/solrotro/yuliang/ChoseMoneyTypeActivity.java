/*
 * Shows the withdrawal-method layout under a title bar, with no further logic.
 */
package com.solrotro.yuliang;

import android.os.Bundle;

public class ChoseMoneyTypeActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chose_money_type);
        setTitleBar("选择提现方式");
    }
}

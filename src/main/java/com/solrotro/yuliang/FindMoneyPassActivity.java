/*
 * Shows the layout for recovering the withdrawal password under a title bar.
 */
package com.solrotro.yuliang;

import android.os.Bundle;

public class FindMoneyPassActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_money_pass);
        setTitleBar("找回提现密码");
    }
}

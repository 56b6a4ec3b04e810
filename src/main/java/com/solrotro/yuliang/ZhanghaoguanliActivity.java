/*
 * An account screen showing the nickname and phone number saved in config, with rows that open
 * WodebiaoqianActivity and BindUserPhoneActivity.
 */
package com.solrotro.yuliang;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * 账号管理：昵称、手机号，我的标签、绑定手机
 */
public class ZhanghaoguanliActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zhanghaoguanli);
        setTitleBar("账号管理");
        // The activity is the listener for both rows, and onClick tells them apart by id. The
        // nickname and phone are read from config once, show as empty text when never saved, and
        // are not read again when a started screen returns.
        findViewById(R.id.rl_biaoqian).setOnClickListener(this);
        findViewById(R.id.rl_bangding).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_nickname)).setText(getSharedPreferenceValue("nickName"));
        ((TextView) findViewById(R.id.tv_shouji)).setText(getSharedPreferenceValue("phone"));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_biaoqian:
                startActivity(new Intent(this, WodebiaoqianActivity.class));
                break;
            case R.id.rl_bangding:
                startActivity(new Intent(this, BindUserPhoneActivity.class));
                break;
        }
    }
}

/*
 * An intro screen whose single button stores "isfirst" as "1" in config, opens MainActivity and
 * finishes itself.
 */
package com.solrotro.yuliang;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * 首次启动的引导页：点"进入"后记下isfirst，进入主页面
 */
public class IntroActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);
        findViewById(R.id.btn_jinru).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        putSharedPreferenceValue("isfirst", "1");
        startActivity(new Intent(this, MainActivity.class));
        // Finishing removes the intro, so Back from the main screen does not return to it.
        finish();
    }
}

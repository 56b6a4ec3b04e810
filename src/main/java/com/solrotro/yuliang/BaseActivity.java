/*
 * Base class for the app's activities. It provides string settings kept in the "config"
 * SharedPreferences file and a shared title-bar setup. It also supplies a no-op click handler, so
 * subclasses can register themselves as the listener and override onClick.
 */
package com.solrotro.yuliang;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

/**
 * 所有页面的基类：偏好设置(config)读写、标题栏。
 */
public class BaseActivity extends Activity implements View.OnClickListener {

    public String getSharedPreferenceValue(String key) {
        // A missing key reads as the empty string, never null, so callers can call isEmpty on the
        // result directly.
        return getSharedPreferences("config", MODE_PRIVATE).getString(key, "");
    }

    public void putSharedPreferenceValue(String key, String value) {
        // apply writes to disk asynchronously, but a read right afterwards through
        // getSharedPreferenceValue already sees the new value.
        getSharedPreferences("config", MODE_PRIVATE).edit().putString(key, value).apply();
    }

    /**
     * 设置标题栏文字，返回键关闭页面（用自己的监听，子类的onClick不受影响）
     */
    public void setTitleBar(String title) {
        // Both views are optional, and layouts without tv_title or left_back are simply skipped.
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        if (tv_title != null) {
            tv_title.setText(title);
        }
        View left_back = findViewById(R.id.left_back);
        if (left_back != null) {
            left_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
    }
}

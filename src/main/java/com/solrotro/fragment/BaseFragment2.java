/*
 * Gives the tab fragments read and write access to string values in the private "config"
 * preferences file, through the application context saved in onAttach.
 */
package com.solrotro.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;

/**
 * 四个Tab页的基类：偏好设置(config)读写。用onAttach时保存的Application Context，
 * 网络回调/广播在页面脱离后调用也不会为空。
 */
public class BaseFragment2 extends Fragment {
    /**
     * Null until onAttach runs, so both preference methods must be called only after the fragment
     * is attached.
     */
    private Context appContext;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        appContext = activity.getApplicationContext();
    }

    public String getSharedPreferenceValue(String key) {
        return appContext.getSharedPreferences("config", Context.MODE_PRIVATE).getString(key, "");
    }

    public void putSharedPreferenceValue(String key, String value) {
        appContext.getSharedPreferences("config", Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}

/*
 * One page of a ViewPager: the constructor builds the page's view once via initView, and initData
 * loads its data separately whenever it is called.
 */
package com.solrotro.pager;

import android.content.Context;
import android.view.View;

/**
 * 首页ViewPager中的一页：构造时生成view，显示时(initData)加载数据
 */
public abstract class BasePager {
    protected Context context;
    public View view;

    public BasePager(Context context) {
        this.context = context;
        // This runs inside the superclass constructor, before any subclass field initializers.
        view = initView();
    }

    public abstract View initView();

    public abstract void initData();

    public void onResume() {
    }

    public void onStop() {
    }

    public String getSharedPreferenceValue(String key) {
        return context.getSharedPreferences("config", Context.MODE_PRIVATE).getString(key, "");
    }
}

/*
 * Account-management screen that fills a ListView with a CountManagerAdapter built from this
 * activity.
 */
package com.solrotro.yuliang;

import android.os.Bundle;
import android.widget.ListView;

import com.solrotro.adapter.CountManagerAdapter;

public class CountManagerActivity extends BaseActivity {
    private ListView lv_count;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_count_manager);
        setTitleBar("账号管理");
        InitView();
    }

    /**
     * Must run after setContentView, because findViewById needs the inflated layout.
     */
    private void InitView() {
        lv_count = (ListView) findViewById(R.id.lv_count);
        CountManagerAdapter countManagerAdapter = new CountManagerAdapter(this);
        lv_count.setAdapter(countManagerAdapter);
    }
}

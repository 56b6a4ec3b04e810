/*
 * Displays the activity_fuzhugongju layout, with no title bar and no other logic.
 */
package com.solrotro.yuliang;

import android.os.Bundle;

public class FuzhugongjuActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fuzhugongju);
    }
}

/*
 * The main screen, with four tabs driven by a RadioGroup. onCreate first settles DEVICE_ID and
 * hands the installed app names to HasInstalledApps. It then wires the radio buttons to showTab
 * and checks the first one, which shows fragments[0]. showTab keeps exactly one fragment attached
 * in fl_main_content, and onActivityResult passes results to the attached tab.
 */
package com.solrotro.yuliang;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.RadioGroup;

import com.solrotro.fragment.FeileiFragment;
import com.solrotro.fragment.MeFragment;
import com.solrotro.fragment.RenwuFragment;
import com.solrotro.fragment.TuijianFragment;
import com.solrotro.utils.AppInfoProvider;
import com.solrotro.utils.HasInstalledApps;

import java.util.UUID;

/**
 * 主页面：推荐 / 分类 / 任务 / 我的 四个Tab
 */
public class MainActivity extends BaseActivity {

    /**
     * Static so other classes can read it; it stays empty until onCreate has run.
     */
    public static String DEVICE_ID = "";
    /**
     * Created once per activity and reused; each index is the tab number passed to showTab, in
     * radio-button order.
     */
    private Fragment[] fragments = {new TuijianFragment(), new FeileiFragment(), new RenwuFragment(), new MeFragment()};
    /**
     * -1 means no tab has been shown yet, so the first showTab has nothing to detach.
     */
    private int currenttab = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        String id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        // The fallback when ANDROID_ID is missing is a random UUID without dashes, 32 hex
        // characters. It is generated once and stored as "deviceId", so later launches reuse it.
        if (id == null || id.isEmpty()) {
            id = getSharedPreferenceValue("deviceId");
            if (id.isEmpty()) {
                id = UUID.randomUUID().toString().replace("-", "");
                putSharedPreferenceValue("deviceId", id);
            }
        }
        DEVICE_ID = id;
        HasInstalledApps.setHasInstalledapps(AppInfoProvider.getAppNames(this));

        RadioGroup radioGroup = (RadioGroup) findViewById(R.id.radiogroup_main);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.btn_recommend:
                        showTab(0);
                        break;
                    case R.id.btn_category:
                        showTab(1);
                        break;
                    case R.id.btn_job:
                        showTab(2);
                        break;
                    case R.id.btn_user_center:
                        showTab(3);
                        break;
                }
            }
        });
        // The listener is set first so that this check fires it and shows tab 0; checking before
        // setting it would leave the content area empty.
        radioGroup.check(R.id.btn_recommend);
    }

    //显示第index个Tab，第一次显示时才添加；离开的Tab分离(暂停)，再显示时重新附上(恢复)
    private void showTab(int index) {
        if (index == currenttab) {
            return;
        }
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        if (currenttab >= 0) {
            ft.detach(fragments[currenttab]);
        }
        // isDetached is true only after an earlier showTab detached the fragment, and a fragment
        // never shown is added instead. For example, going 0, then 1, then 0 means: add 0; then
        // detach 0 and add 1; then detach 1 and attach 0.
        if (fragments[index].isDetached()) {
            ft.attach(fragments[index]);
        } else {
            ft.add(R.id.fl_main_content, fragments[index]);
        }
        ft.commit();
        // Runs the commit immediately so the next showTab sees the updated detached and added
        // states. With the commit still pending, a quick second switch could add the same fragment
        // again.
        getFragmentManager().executePendingTransactions();
        currenttab = index;
    }

    //MeFragment用getActivity().startActivityForResult登录，结果转给显示中的Tab
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Detached tabs do not count as added, so only the shown tab receives the result;
        // requestCode is not filtered here.
        for (Fragment fragment : fragments) {
            if (fragment.isAdded()) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }
}

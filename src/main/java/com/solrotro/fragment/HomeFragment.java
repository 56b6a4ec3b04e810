/*
 * Home screen that holds four page objects in a NoScrollViewPager and keeps them in step with a
 * bottom RadioGroup of four buttons. After the view is inflated, onActivityCreated wires the
 * buttons first and then builds the page list and adapter. A button click moves the pager to that
 * button's index, and the page-selected callback checks the matching button, so either side can
 * drive the other. The fragment's resume, stop and destroy callbacks are passed on to every page
 * in list order, which requires the page list to exist before the first onResume.
 */
package com.solrotro.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.solrotro.adapter.MyFragmentPagerAdapter;
import com.solrotro.pager.BasePager;
import com.solrotro.pager.FenLeiPager;
import com.solrotro.pager.RenwuPager;
import com.solrotro.pager.TuiJianPager;
import com.solrotro.pager.UserCenterPager;
import com.solrotro.view.NoScrollViewPager;
import com.solrotro.yuliang.R;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends BaseFragment {
    private View view;


    private NoScrollViewPager mPager;
    private int offset = 0;
    private int currIndex = 0;//当前页卡编号
    private int bmpW;//动画图片宽度
    private Context context;

    /**
     * Filled in initviewpager in the order recommend, category, job, user center, which is also
     * the index order of the buttons; the lifecycle loops below dereference it, and
     * onActivityCreated runs before onResume in the fragment lifecycle.
     */
    private ArrayList<BasePager> pagerList;
    private MyFragmentPagerAdapter myFragmentPagerAdapter;

    private RadioGroup radioGroup;
    private RadioButton radiobtn1;
    private RadioButton radiobtn2;
    private RadioButton radiobtn3;
    private RadioButton radiobtn4;


    private List<View> listViews;
    private int screenWidth;

    private TextView textView1;
    private TextView textView2;
    private TextView textView3;
    private TextView textView4;
    private TextView textView5;
    private long exitTime = 0;
    private int currenttab = -1;
    private ImageView gerenzhongxin;

    public static String DEVICE_ID = "";
    public static String ticket = "";

    public static int wifi = 0;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent and kept in a field because initrdbtn and initviewpager look
        // up all their children from it.
        view= View.inflate(context,R.layout.fragment_tuijianfragment,null);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // onCreateView always runs before onActivityCreated, so the view field is already set when
        // initData searches it.
        initData();
        super.onActivityCreated(savedInstanceState);
    }

    private void initData() {
        // The buttons are wired before the pager so radioGroup is already assigned when a
        // page-selected callback calls it.
        initrdbtn();
        initviewpager();
    }

    //初始化ViewPager
    private void initviewpager() {
        mPager = (NoScrollViewPager)view.findViewById(R.id.main_viewpager);
        pagerList = new ArrayList<>();
        BasePager tuiJianPager = new TuiJianPager(context);
        BasePager fenLeiPager = new FenLeiPager(context);
        BasePager renwuPager = new RenwuPager(context);
        BasePager userCenterPager = new UserCenterPager(context);

        pagerList.add(tuiJianPager);
        pagerList.add(fenLeiPager);
        pagerList.add(renwuPager);
        pagerList.add(userCenterPager);
        // A freshly inflated pager has no adapter, so one is built over the new pagerList; if the
        // pager already has one, that existing adapter is only notified.
        if (mPager.getAdapter() == null) {
            myFragmentPagerAdapter = new MyFragmentPagerAdapter(pagerList);
            mPager.setAdapter(myFragmentPagerAdapter);
        } else {
            myFragmentPagerAdapter.notifyDataSetChanged();
        }
        // Page 0 matches radiobtn1, which initrdbtn already checked, so the first screen and the
        // selected button agree without a callback.
        mPager.setCurrentItem(0);//设置呢默认加载page
        mPager.setOnPageChangeListener(new MyOnPageChangeListener());
    }

    //初始化radiobutton
    private void initrdbtn() {
        radioGroup=(RadioGroup)view.findViewById(R.id.radiogroup_main);
        radiobtn1=(RadioButton)view.findViewById(R.id.btn_recommend);
        radiobtn2=(RadioButton)view.findViewById(R.id.btn_category);
        radiobtn3=(RadioButton)view.findViewById(R.id.btn_job);
        radiobtn4=(RadioButton)view.findViewById(R.id.btn_user_center);

        radiobtn1.setOnClickListener(new MyOnClickListener(0));
        radiobtn2.setOnClickListener(new MyOnClickListener(1));
        radiobtn3.setOnClickListener(new MyOnClickListener(2));
        radiobtn4.setOnClickListener(new MyOnClickListener(3));
        radiobtn1.setChecked(true);
    }


    /**
     * Each button carries a fixed page index from 0 to 3. A click only moves the pager; checking
     * the button again happens through onPageSelected.
     */
    public class MyOnClickListener implements View.OnClickListener {
        private int index = 0;
        public MyOnClickListener (int i) {
            index = i;
        }

        @Override
        public void onClick(View v) {
            mPager.setCurrentItem(index);
        }
    };

    //ViewPager的滑动监听
    public  class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        /**
         * ViewPager回调接口*
         */
        private int one = offset * 2 + bmpW;// 页卡1 -> 页卡2 偏移量

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int position) {
            // The animation runs from the old page's x offset to the new one. For example, with
            // one = 120, going from page 1 to page 3 runs from 120 to 360.
            Animation animation = new TranslateAnimation(currIndex * one, one * position, 0, 0);
            // currIndex is updated only after the animation is built, so the start coordinate
            // still uses the page being left.
            currIndex = position;
            animation.setFillAfter(true);
            animation.setDuration(200);
            // Uses the same position-to-button mapping as the click indices. A position outside
            // 0..3 leaves the checked button unchanged.
            switch (position) {
                case 0:
                    radioGroup.check(R.id.btn_recommend);
                    break;
                case 1:
                    radioGroup.check(R.id.btn_category);
                    break;
                case 2:
                    radioGroup.check(R.id.btn_job);
                    break;
                case 3:
                    radioGroup.check(R.id.btn_user_center);
                    break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        for(int i=0;i<pagerList.size();i++){
            pagerList.get(i).onResume();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        for(int i=0;i<pagerList.size();i++){
            pagerList.get(i).onStop();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The pages have no separate destroy call here, so destruction passes them onStop a second
        // time after the earlier stop.
        for(int i=0;i<pagerList.size();i++){
            pagerList.get(i).onStop();
        }
    }
}

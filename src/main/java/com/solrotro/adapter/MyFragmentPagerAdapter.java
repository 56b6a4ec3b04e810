/*
 * Serves a fixed list of BasePager objects to a ViewPager, using each pager's own view as the page
 * key. instantiateItem attaches the view and calls initData every time a page is created, so data
 * reloads whenever the ViewPager rebuilds a page it had destroyed. destroyItem only detaches the
 * view.
 */
package com.solrotro.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.solrotro.pager.BasePager;

import java.util.ArrayList;

/**
 * 首页ViewPager适配器：每页是一个BasePager的view，显示时加载数据
 */
public class MyFragmentPagerAdapter extends PagerAdapter {
    private ArrayList<BasePager> pagerList;

    public MyFragmentPagerAdapter(ArrayList<BasePager> pagerList) {
        this.pagerList = pagerList;
    }

    @Override
    public int getCount() {
        return pagerList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // This match holds because instantiateItem returns the view itself as the key object.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        BasePager pager = pagerList.get(position);
        container.addView(pager.view);
        pager.initData();
        return pager.view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}

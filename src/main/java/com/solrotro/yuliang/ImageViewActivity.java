/*
 * A full-screen pager of images whose URLs arrive in the "urlList" extra, opening at the
 * "position" extra. Each page is a newly created ImageView that Glide fills. The activity is each
 * image's click listener, so tapping any image finishes it.
 */
package com.solrotro.yuliang;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

/**
 * 游戏截图大图：左右滑动，点击关闭
 */
public class ImageViewActivity extends BaseActivity {

    private ArrayList<String> urlList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_imageview);
        // The "urlList" extra is required, because getCount and instantiateItem read the list
        // directly.
        urlList = getIntent().getStringArrayListExtra("urlList");
        ViewPager viewPager = (ViewPager) findViewById(R.id.vp_image);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return urlList.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the ImageView itself as the page key, so an identity
                // comparison is enough.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = new ImageView(ImageViewActivity.this);
                imageView.setOnClickListener(ImageViewActivity.this);
                // The same logo is shown while an image loads and when loading fails.
                Glide.with(ImageViewActivity.this).load(urlList.get(position)).placeholder(R.drawable.image_logo).error(R.drawable.image_logo).into(imageView);
                // The pager expects instantiateItem to add the view to the container. destroyItem
                // removes it again when the page leaves the pager's kept range.
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // This is set after the adapter so the index refers to its pages; when the extra is
        // missing, page 0 opens.
        viewPager.setCurrentItem(getIntent().getIntExtra("position", 0));
    }

    @Override
    public void onClick(View v) {
        finish();
    }
}

/*
 * Auto-advancing image banner built from three parts: a ViewPager over a private copy of the image
 * URLs, a row of dot indicators whose alpha follows the selected page, and a Handler task that
 * moves to the next page every CYCLE_DELAY ms. setImageResources rebuilds the dots and the adapter
 * and restarts the cycle. Attaching to a window restarts the cycle and detaching stops it.
 */
package com.solrotro.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.solrotro.utils.Utils;
import com.solrotro.yuliang.R;

import java.util.ArrayList;

/**
 * 自动轮播的广告图: ViewPager + 底部指示点, 每 3 秒切换一张
 */
public class ImageCycleView extends FrameLayout {

	private static final long CYCLE_DELAY = 3000;
	private final ViewPager mViewPager;
	private final LinearLayout mIndicator;
	/**
	 * Bound to the looper of the thread that constructs the view.
	 */
	private final Handler mHandler = new Handler();
	private final ArrayList<String> mImageUrls = new ArrayList<String>();
	private ImageCycleViewListener mListener;

	private final Runnable mCycleTask = new Runnable() {
		@Override
		public void run() {
			// With 0 or 1 images the task does not repost, so cycling stops until startCycle runs
			// again. The modulo wraps around, e.g. with 3 images page 2 goes to 0.
			if (mImageUrls.size() > 1) {
				mViewPager.setCurrentItem((mViewPager.getCurrentItem() + 1) % mImageUrls.size());
				mHandler.postDelayed(this, CYCLE_DELAY);
			}
		}
	};

	public ImageCycleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mViewPager = new ViewPager(context);
		addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mIndicator = new LinearLayout(context);
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		params.bottomMargin = Utils.dip2px(getContext(), 8);
		addView(mIndicator, params);
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectIndicator(position);
			}
		});
	}

	/**
	 * 设置要轮播的图片地址; type 未使用
	 */
	public void setImageResources(ArrayList<String> imageUrls, ImageCycleViewListener listener, int type) {
		mImageUrls.clear();
		// The URLs are copied, so later changes to the caller's list do not reach the pager.
		mImageUrls.addAll(imageUrls);
		mListener = listener;
		mIndicator.removeAllViews();
		int size = Utils.dip2px(getContext(), 6), margin = Utils.dip2px(getContext(), 3);
		for (int i = 0; i < mImageUrls.size(); i++) {
			GradientDrawable dot = new GradientDrawable();
			dot.setShape(GradientDrawable.OVAL);
			dot.setColor(0xFFFFFFFF);
			View view = new View(getContext());
			view.setBackgroundDrawable(dot);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
			params.setMargins(margin, 0, margin, 0);
			mIndicator.addView(view, params);
		}
		mViewPager.setAdapter(new CyclePagerAdapter());
		// The dots are reset to page 0 to match the new adapter.
		selectIndicator(0);
		startCycle();
	}

	private void selectIndicator(int position) {
		for (int i = 0; i < mIndicator.getChildCount(); i++) {
			mIndicator.getChildAt(i).setAlpha(i == position ? 1f : 0.4f);
		}
	}

	private void startCycle() {
		// Removing the task first keeps only one pending task, so repeated calls never speed up
		// the cycle.
		mHandler.removeCallbacks(mCycleTask);
		mHandler.postDelayed(mCycleTask, CYCLE_DELAY);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		startCycle();
	}

	@Override
	protected void onDetachedFromWindow() {
		// Cancels the pending task so the handler stops advancing a detached view.
		mHandler.removeCallbacks(mCycleTask);
		super.onDetachedFromWindow();
	}

	private class CyclePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mImageUrls.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			ImageView imageView = new ImageView(getContext());
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// Each page gets a new ImageView that Glide loads, showing the placeholder until the
			// image arrives; no view is reused across pages.
			Glide.with(getContext()).load(mImageUrls.get(position)).placeholder(R.drawable.image_category1).into(imageView);
			imageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mListener != null) {
						// position is the fixed index of this page, captured when the page was
						// created.
						mListener.onImageClick(position, v);
					}
				}
			});
			container.addView(imageView);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Pairs with instantiateItem, which returned the view itself as the key, so
			// isViewFromObject can compare them directly.
			container.removeView((View) object);
		}
	}

	/**
	 * 轮播图点击监听
	 */
	public interface ImageCycleViewListener {
		void onImageClick(int position, View imageView);
	}
}

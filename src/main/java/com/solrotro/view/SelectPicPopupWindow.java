/*
 * Shows a full-width popup with two action buttons and a cancel button. The caller's single
 * listener handles both action buttons, so it must tell them apart by view, while cancel only
 * dismisses. The window is focusable over a tinted background. A touch released on the content
 * view above the pop_layout area also closes it.
 */
package com.solrotro.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;

import com.solrotro.yuliang.R;

public class SelectPicPopupWindow extends PopupWindow {

	private Button dialog_modif_1,dialog_modif_2,dialog_modif_3;
	private View mMenuView;

	@SuppressLint("InflateParams")
	public SelectPicPopupWindow(Activity context, OnClickListener itemsOnClick) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.alert_dialog_layout, null);
		dialog_modif_1 = (Button) mMenuView
				.findViewById(R.id.dialog_modif_1);
		dialog_modif_2 = (Button) mMenuView
				.findViewById(R.id.dialog_modif_2);
		dialog_modif_3 = (Button) mMenuView
				.findViewById(R.id.dialog_modif_3);

		// 取消按钮
		dialog_modif_3.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// 销毁弹出框
				dismiss();
			}
		});
		// 设置按钮监听
		dialog_modif_1.setOnClickListener(itemsOnClick);
		dialog_modif_2.setOnClickListener(itemsOnClick);
		// 设置SelectPicPopupWindow的View
		this.setContentView(mMenuView);
		// 设置SelectPicPopupWindow弹出窗体的宽
		this.setWidth(LayoutParams.MATCH_PARENT);
		// 设置SelectPicPopupWindow弹出窗体的高
		this.setHeight(LayoutParams.WRAP_CONTENT);
		// 设置SelectPicPopupWindow弹出窗体可点击
		this.setFocusable(true);
		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		// 设置SelectPicPopupWindow弹出窗体的背景
		this.setBackgroundDrawable(dw);
		// 特殊处理mMenuView的点击事件
		//多了一个点击pop_layout外也消失了
		mMenuView.setOnTouchListener(new OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {

				// The check acts only on ACTION_UP; if pop_layout's top is at 600 px, a release at
				// y=400 dismisses the window and one at y=700 keeps it open.
				int height = mMenuView.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				// Returns true for every event, so each touch on the content view is consumed
				// whether or not it dismissed the window.
				return true;
			}
		});

	}

	/**
	 * Labels only the two action buttons; the cancel button keeps the text from its layout.
	 */
	public void setText(CharSequence text1,CharSequence text2){
		dialog_modif_1.setText(text1);
		dialog_modif_2.setText(text2);
	}

}

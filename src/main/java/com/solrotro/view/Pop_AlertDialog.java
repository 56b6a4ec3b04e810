/*
 * Shows a dialog that loads one remote image into its content view and offers a close icon that
 * dismisses it. The image URL is given at construction, and Glide starts loading it at once, so
 * the picture may appear after the dialog is already shown. setImageView puts a drawable behind
 * that image as its background.
 */
package com.solrotro.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.solrotro.yuliang.R;

public class Pop_AlertDialog extends Dialog {

	private Context mContext;
	private String popIconUrl;
	private ImageView finish;
	private ImageView iv;
	private Drawable imageView;
	public Pop_AlertDialog(Context context,String popIconUrl) {
		super(context);
		this.mContext = context;
		this.popIconUrl = popIconUrl;
		initView();
	}

	public Pop_AlertDialog(Context context, int theme,String popIconUrl) {
		super(context, theme);
		this.mContext = context;
		this.popIconUrl = popIconUrl;
		initView();
	}

	private void initView() {
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.dialog_my_image_view, null);
		setContentView(layout);
		finish = (ImageView) layout.findViewById(R.id.iv_dialog_finish);
		iv = (ImageView) layout.findViewById(R.id.my_dialog_view);
		Glide.with(mContext).load(popIconUrl).into(iv);

		finish.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				dismiss();
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	/**
	 * Sets the background, not the image source, so an image loaded by Glide into the same view
	 * draws on top of this drawable.
	 */
	public void setImageView(Drawable imageView){
		iv.setBackgroundDrawable(imageView);
	}
}

/*
 * Shows a full-screen popup of share targets at the bottom of the screen and sends one fixed set
 * of content to the chosen platform through the Umeng ShareAction API: title, text, link and image
 * URL, all given at construction. Each target view routes to this object's onClick, which builds a
 * new ShareAction for the matching platform. It attaches the shared listener that reports the
 * outcome with a toast, starts the share and dismisses the popup. The close icon only dismisses.
 * showPopupWindow toggles, showing the window when hidden and dismissing it otherwise.
 */
package com.solrotro.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.solrotro.yuliang.R;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class SharePopUtils extends PopupWindow implements View.OnClickListener {

    private Activity activity;
    private String url, title;
    private String content;
    public String iamgeUrl;
    private Context context;
    public SharePopUtils(Context context, String url,String iamgeUrl, String title, String content) {
        super();
        // The context must be an Activity, since ShareAction is built from one; any other Context
        // makes this cast throw ClassCastException.
        activity = (Activity) context;
        this.context = context;
        this.url = url;
        this.iamgeUrl = iamgeUrl;
        this.title = title;
        this.content = content;
        LayoutInflater inflater = (LayoutInflater) context.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View conentView = inflater.inflate(R.layout.share_layout, null);
        setContentView(conentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        // Being focusable and touchable outside, with a background set below, lets a touch outside
        // the content or the back key dismiss the popup.
        setOutsideTouchable(true);
        update();
        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
        setBackgroundDrawable(dw);
        // Width and height both match the parent, so the popup covers the whole window, and the
        // transparent background leaves what lies beneath visible.
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setAnimationStyle(R.style.Animationsharepop);
        InitView(conentView);
    }

    private void InitView(View conentView) {
        TextView tv_weixin = (TextView) conentView.findViewById(R.id.tv_weixin);
        TextView tv_weixin_circle = (TextView) conentView.findViewById(R.id.tv_weixin_circle);
        TextView tv_QQ = (TextView) conentView.findViewById(R.id.tv_QQ);
        TextView tv_QQ_circle = (TextView) conentView.findViewById(R.id.tv_QQ_circle);
        TextView tv_weibo = (TextView) conentView.findViewById(R.id.tv_weibo);
        ImageView iv_close= (ImageView) conentView.findViewById(R.id.iv_close);
        tv_weixin.setOnClickListener(this);
        tv_weixin_circle.setOnClickListener(this);
        tv_QQ.setOnClickListener(this);
        tv_QQ_circle.setOnClickListener(this);
        tv_weibo.setOnClickListener(this);
        iv_close.setOnClickListener(this);
    }

    public void showPopupWindow(View parent) {
        // Calling this twice in a row shows the popup and then hides it; both offsets are zero, so
        // it sits flush at the bottom center of the parent's window.
        if (!this.isShowing()) {
            // 在底部显示popupwindow
            this.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

        } else {

            this.dismiss();
        }
    }

    @Override
    public void onClick(View view) {
        // Dispatches on view id, and an id with no case is ignored. The five share cases differ
        // only in the SHARE_MEDIA value passed to setPlatform.
        switch (view.getId()) {
            case R.id.iv_close:
                dismiss();
                break;
            case R.id.tv_weixin:

                // getImageResouce reads iamgeUrl at click time, so a value assigned to that public
                // field after construction is the one that gets shared.
                new ShareAction(activity).setPlatform(SHARE_MEDIA.WEIXIN)
                        .setCallback(umShareListener)
                        .withTitle(title)
                        .withText(content)
                        .withTargetUrl(url)
                        .withMedia(getImageResouce(iamgeUrl))
                        .share();
                // Dismissed right after share() returns, without waiting for umShareListener; its
                // toasts use the stored context rather than the popup, so they still appear.
                dismiss();

                break;
            case R.id.tv_weixin_circle:
                new ShareAction(activity).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                        .setCallback(umShareListener)
                        .withTitle(title)
                        .withText(content)
                        .withTargetUrl(url)
                        .withMedia(getImageResouce(iamgeUrl))
                        .share();
                dismiss();
                break;
            case R.id.tv_QQ:
                new ShareAction(activity).setPlatform(SHARE_MEDIA.QQ)
                        .setCallback(umShareListener)
                        .withTitle(title)
                        .withText(content)
                        .withTargetUrl(url)
                        .withMedia(getImageResouce(iamgeUrl))
                        .share();
                dismiss();
                break;
            case R.id.tv_QQ_circle:
                new ShareAction(activity).setPlatform(SHARE_MEDIA.QZONE)
                        .setCallback(umShareListener)
                        .withTitle(title)
                        .withText(content)
                        .withTargetUrl(url)
                        .withMedia(getImageResouce(iamgeUrl))
                        .share();
                dismiss();
                break;
            case R.id.tv_weibo:
                new ShareAction(activity).setPlatform(SHARE_MEDIA.SINA)
                        .setCallback(umShareListener)
                        .withTitle(title)
                        .withText(content)
                        .withTargetUrl(url)
                        .withMedia(getImageResouce(iamgeUrl))
                        .share();
                dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * Created by a field initializer, which runs before the constructor body assigns context.
     * context is read only when a callback fires, and by then it holds the constructor argument.
     * Each toast appends a status phrase to the platform value's string form.
     */
    public UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA share_media) {
            Toast.makeText(context, share_media + " 分享成功啦", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            Toast.makeText(context, share_media + " 分享失败啦", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            Toast.makeText(context, share_media + " 分享取消了", Toast.LENGTH_SHORT).show();
        }
    };
    /**
     * Builds a new UMImage from the given URL on every call; the parameter shadows the url field,
     * so the share link is not used here.
     */
    public UMImage getImageResouce(String url) {
        return new UMImage(context, url);
    }
}

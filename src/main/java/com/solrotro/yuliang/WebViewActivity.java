/*
 * Loads the "url" extra in a WebView with JavaScript enabled, under a title chosen by the "source"
 * extra.
 */
package com.solrotro.yuliang;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 网页：显示extra "url"（"source"为"1"时来自分类页广告）
 */
public class WebViewActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        // Only "1" picks 活动详情; a missing or different value shows 用户协议.
        setTitleBar("1".equals(getIntent().getStringExtra("source")) ? "活动详情" : "用户协议");
        WebView webView = (WebView) findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        // Setting a WebViewClient keeps link navigation inside this WebView instead of handing it
        // to a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}

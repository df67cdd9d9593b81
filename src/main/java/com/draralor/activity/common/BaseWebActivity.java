/*
 * Replaces the content view with a WebView created in code, sets it up for mobile pages with
 * JavaScript and DOM storage on, and loads the given address. A WebViewClient keeps link
 * navigation inside the view. onBackOrCancelPressed walks back through the view's history, and
 * onDestroy stops and destroys the view.
 */
package com.draralor.activity.common;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.draralor.base.BaseTitleActivity;
import com.draralor.utils.CSLOG;

/**
 * 通用网页界面: shows the page of the "url" extra under the "title" extra in a WebView that fills
 * the content area, with JavaScript on. Links open inside the same view, and back steps through the
 * page history before closing the screen. Opened by the report, news, guidance and partner screens.
 */
public class BaseWebActivity extends BaseTitleActivity {
    private static final String TAG = BaseWebActivity.class.getSimpleName();

    protected WebView mWebView;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        String title = getIntent().getStringExtra("title");
        if (!TextUtils.isEmpty(title)) {
            // A missing or empty title leaves the base class's title unchanged.
            setTitle(title);
        }

        mWebView = new WebView(this);
        // The WebView becomes the whole content view, and subclasses reach it through mWebView.
        setContentView(mWebView);
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        // A wide viewport together with overview mode lays a page out at its declared width and
        // then zooms out so it fits the screen.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        // 在本界面内打开页面中的链接
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the address here and returning true keeps navigation in this view
                // instead of handing it to another app.
                view.loadUrl(url);
                return true;
            }
        });

        String url = getIntent().getStringExtra("url");
        // With no url, the view stays blank.
        if (!TextUtils.isEmpty(url)) {
            // 不输出带令牌的查询参数
            CSLOG.i(TAG, "url:" + (url.contains("?") ? url.substring(0, url.indexOf('?')) : url));
            mWebView.loadUrl(url);
        }
    }

    /**
     * 返回时先回到上一个页面，没有上一页时关闭界面
     */
    @Override
    protected boolean onBackOrCancelPressed() {
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        // Returning false leaves the back press to the base class, which per the method's doc
        // closes the screen.
        return false;
    }

    @Override
    protected void onDestroy() {
        if (mWebView != null) {
            mWebView.stopLoading();
            mWebView.destroy();
            // Nulling the field makes the back check skip the destroyed view.
            mWebView = null;
        }
        super.onDestroy();
    }
}

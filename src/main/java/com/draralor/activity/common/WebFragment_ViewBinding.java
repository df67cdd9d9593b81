/*
 * Links WebFragment's webView field to the layout's R.id.web_comment view and fails at bind time
 * if that view is missing or is not a BridgeWebView. unbind nulls the field and throws if it is
 * called a second time.
 */
package com.draralor.activity.common;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.draralor.R;
import com.github.lzyzsd.jsbridge.BridgeWebView;

/**
 * Binds the bridge WebView of fragment_web_common_2 to WebFragment.webView.
 */
public class WebFragment_ViewBinding implements Unbinder {
    private WebFragment target;

    public WebFragment_ViewBinding(WebFragment target, View source) {
        this.target = target;

        target.webView = Utils.findRequiredViewAsType(source, R.id.web_comment, "field 'webView'", BridgeWebView.class);
    }

    @Override
    public void unbind() {
        WebFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.webView = null;
    }
}

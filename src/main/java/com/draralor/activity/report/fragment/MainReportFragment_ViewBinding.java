/*
 * Connects MainReportFragment to its layout. The constructor fetches the required WebView into the
 * fragment's field and forwards debounced clicks on the click view to doClick. unbind reverses
 * both steps.
 */
package com.draralor.activity.report.fragment;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.draralor.R;

public class MainReportFragment_ViewBinding implements Unbinder {
    private MainReportFragment target;

    /**
     * Kept so unbind can detach the click listener later.
     */
    private View view2131296772;

    public MainReportFragment_ViewBinding(final MainReportFragment target, View source) {
        this.target = target;

        target.webView = Utils.findRequiredViewAsType(source, R.id.webView,  "field 'webView'", BridgeWebView.class);

        View view = Utils.findRequiredView(source, R.id.main_haier_health_fragment_view, "method 'doClick'");
        view2131296772 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.doClick(p0);
            }
        });
    }

    @Override
    public void unbind() {
        MainReportFragment target = this.target;
        // A second unbind throws, because the first one sets target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.webView = null;


        view2131296772.setOnClickListener(null);
        view2131296772 = null;
    }
}

/*
 * Binds six views of the connection-test layout to TestBlueConnectActivity and sends clicks on
 * scan, start and stop to its doClick(View); unbind() reverses this once. Each lookup throws
 * IllegalStateException if its id is missing, so the source view must already contain the layout.
 */
package com.draralor.test;

import com.draralor.R;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class TestBlueConnectActivity_ViewBinding implements Unbinder {
    private TestBlueConnectActivity target;
    private View scanView;
    private View startView;
    private View stopView;

    /**
     * Scan, start and stop are each looked up, cast to TextView for their fields, kept here, and
     * given a listener that forwards to target.doClick, where the view id selects the action.
     */
    public TestBlueConnectActivity_ViewBinding(final TestBlueConnectActivity target, View source) {
        this.target = target;

        View view;
        target.mEt = Utils.findRequiredViewAsType(source, R.id.et_num, "field 'mEt'",
                EditText.class);
        target.mStateTv = Utils.findRequiredViewAsType(source, R.id.tv_state, "field 'mStateTv'",
                TextView.class);
        target.mDeviceMacTv = Utils.findRequiredViewAsType(source, R.id.tv_device_mac, "field 'mDeviceMacTv'",
                TextView.class);
        view = Utils.findRequiredView(source, R.id.tv_scan, "field 'mScanTv' and method 'doClick'");
        target.mScanTv = Utils.castView(view, R.id.tv_scan, "field 'mScanTv'",
                TextView.class);
        scanView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.doClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_start, "field 'mStartTv' and method 'doClick'");
        target.mStartTv = Utils.castView(view, R.id.tv_start, "field 'mStartTv'",
                TextView.class);
        startView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.doClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_stop, "field 'mStopTv' and method 'doClick'");
        target.mStopTv = Utils.castView(view, R.id.tv_stop, "field 'mStopTv'",
                TextView.class);
        stopView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.doClick(v);
            }
        });
    }

    @Override
    public void unbind() {
        TestBlueConnectActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mEt = null;
        target.mStateTv = null;
        target.mDeviceMacTv = null;
        target.mScanTv = null;
        target.mStartTv = null;
        target.mStopTv = null;

        scanView.setOnClickListener(null);
        scanView = null;
        startView.setOnClickListener(null);
        startView = null;
        stopView.setOnClickListener(null);
        stopView = null;
    }
}

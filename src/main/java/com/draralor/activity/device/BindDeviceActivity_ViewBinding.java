/*
 * Connects BindDeviceActivity's four TextViews and its ImageView to the connect-screen layout, and
 * sends connect-button taps to the activity's doClick through a debouncing listener. The button's
 * view is also kept on its own so that unbind can remove that listener. unbind clears the fields
 * and the listener, and a second call throws IllegalStateException.
 */
package com.draralor.activity.device;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.draralor.R;

public class BindDeviceActivity_ViewBinding implements Unbinder {
    private BindDeviceActivity mTarget;
    private View mConnectBtnView;

    public BindDeviceActivity_ViewBinding(BindDeviceActivity target, View source) {
        this.mTarget = target;
        target.mDeviceInfoTv = Utils.findRequiredViewAsType(source, R.id.connect_device_info_tv, "field 'mDeviceInfoTv'", TextView.class);
        target.mConnectTip1Tv = Utils.findRequiredViewAsType(source, R.id.connect_tip1_tv, "field 'mConnectTip1Tv'", TextView.class);
        target.mConnectTip2Tv = Utils.findRequiredViewAsType(source, R.id.connect_tip2_tv, "field 'mConnectTip2Tv'", TextView.class);
        // The button is looked up once. The same instance is cast into the mConnectBtn field,
        // receives the click listener and is kept for unbind.
        View view = Utils.findRequiredView(source, R.id.connect_btn, "field 'mConnectBtn' and method 'doClick'");
        target.mConnectBtn = Utils.castView(view, R.id.connect_btn, "field 'mConnectBtn'", TextView.class);
        this.mConnectBtnView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.doClick(v);
            }
        });
        target.mConnectingBgIv = Utils.findRequiredViewAsType(source, R.id.connecting_bg_iv, "field 'mConnectingBgIv'", ImageView.class);
    }

    @Override
    public void unbind() {
        BindDeviceActivity target = this.mTarget;
        // A null target means unbind already ran, because unbind sets mTarget to null on its first
        // call.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.mTarget = null;
            target.mDeviceInfoTv = null;
            target.mConnectTip1Tv = null;
            target.mConnectTip2Tv = null;
            target.mConnectBtn = null;
            target.mConnectingBgIv = null;
            this.mConnectBtnView.setOnClickListener(null);
            this.mConnectBtnView = null;
        }
    }
}

/*
 * Binds the scan screen's views by ID into the activity's fields and routes taps on the scan
 * button to its doClick through a debouncing listener. The constructor fails if a required view is
 * missing or has the wrong type. unbind clears each field and removes the button's listener.
 */
package com.draralor.activity.device;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.draralor.R;

public class UTEScanBluetoothDeviceActivity_ViewBinding implements Unbinder {
    private UTEScanBluetoothDeviceActivity target;
    /**
     * Kept so unbind can remove the click listener after the activity's own field has been
     * cleared.
     */
    private View viewScanTv;

    public UTEScanBluetoothDeviceActivity_ViewBinding(final UTEScanBluetoothDeviceActivity target, View source) {
        this.target = target;

        target.mNoDeviceIv = Utils.findRequiredViewAsType(source, R.id.mNoDeviceIv, "field 'mNoDeviceIv'", ImageView.class);
        View view = Utils.findRequiredView(source, R.id.mScanTv, "field 'mScanTv' and method 'doClick'");
        target.mScanTv = Utils.castView(view, R.id.mScanTv, "field 'mScanTv'", TextView.class);
        viewScanTv = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.doClick(v);
            }
        });

        target.mScanTitleTv = Utils.findRequiredViewAsType(source, R.id.mScanTitleTv, "field 'mScanTitleTv'", TextView.class);
        target.mScanTipTv = Utils.findRequiredViewAsType(source, R.id.mScanTipTv, "field 'mScanTipTv'", TextView.class);
        target.mRv = Utils.findRequiredViewAsType(source, R.id.mRv, "field 'mRv'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        UTEScanBluetoothDeviceActivity target = this.target;
        // target doubles as the once-only guard: it is nulled before the fields are cleared, so a
        // second unbind throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        this.target = null;

        target.mNoDeviceIv = null;
        target.mScanTv = null;
        target.mScanTitleTv = null;
        target.mScanTipTv = null;
        target.mRv = null;

        viewScanTv.setOnClickListener(null);
        viewScanTv = null;
    }
}

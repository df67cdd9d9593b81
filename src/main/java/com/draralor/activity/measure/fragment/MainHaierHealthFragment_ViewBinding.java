/*
 * Wires the fragment's menu icon, card list and device status text from the inflated view into its
 * fields. Taps on the icon reach the fragment's doClick through a debouncing listener. unbind
 * clears the three fields and the icon's listener, and can succeed only once.
 */
package com.draralor.activity.measure.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.draralor.R;

public class MainHaierHealthFragment_ViewBinding implements Unbinder {
    private MainHaierHealthFragment target;

    /**
     * Kept so that unbind can remove the click listener, which holds a reference to the fragment.
     */
    private View menuClickView;

    public MainHaierHealthFragment_ViewBinding(MainHaierHealthFragment target, View source) {
        this.target = target;

        View menu = Utils.findRequiredView(source, R.id.main_haier_health_fragment_view, "field 'mMenuIv' and method 'doClick'");
        target.mMenuIv = Utils.castView(menu, R.id.main_haier_health_fragment_view, "field 'mMenuIv'", ImageView.class);
        this.menuClickView = menu;
        // DebouncingOnClickListener drops taps that follow too quickly, so rapid repeated taps do
        // not each call doClick.
        menu.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.doClick(v);
            }
        });
        target.mRv = Utils.findRequiredViewAsType(source, R.id.rv_health_card, "field 'mRv'", RecyclerView.class);
        target.mDeviceStatusTv = Utils.findRequiredViewAsType(source, R.id.tv_device_status, "field 'mDeviceStatusTv'", TextView.class);
    }

    @Override
    public void unbind() {
        MainHaierHealthFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.mMenuIv = null;
        target.mRv = null;
        target.mDeviceStatusTv = null;

        this.menuClickView.setOnClickListener(null);
        this.menuClickView = null;
    }
}

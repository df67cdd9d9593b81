/*
 * ButterKnife binding for DeviceAddTypeFragment. The constructor finds the required RecyclerView
 * with id rv and assigns it to mRv. unbind clears both mRv and its own reference to the fragment.
 */
package com.draralor.activity.device.fragment;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.draralor.R;

public class DeviceAddTypeFragment_ViewBinding implements Unbinder {
    private DeviceAddTypeFragment target;

    public DeviceAddTypeFragment_ViewBinding(DeviceAddTypeFragment target, View source) {
        this.target = target;

        // ButterKnife throws if the view is missing or is not a RecyclerView.
        target.mRv = Utils.findRequiredViewAsType(source, R.id.rv, "field 'mRv'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        DeviceAddTypeFragment target = this.target;
        // The target is set to null after the first unbind, so a second call throws here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mRv = null;
    }
}

/*
 * Looks up the list, empty-state tip and pull-to-refresh layout in WatchCenterFragment's inflated
 * view and stores them in its fields. unbind nulls those fields. Each lookup fails at construction
 * if its id is missing or its view has the wrong type.
 */
package com.draralor.activity.dial;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.draralor.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

public class WatchCenterFragment_ViewBinding implements Unbinder {
    private WatchCenterFragment target;

    public WatchCenterFragment_ViewBinding(WatchCenterFragment target, View source) {
        this.target = target;

        target.xxListView = Utils.findRequiredViewAsType(source, R.id.xx_list_view, "field 'xxListView'", RecyclerView.class);
        target.no_dial_tip = Utils.findRequiredViewAsType(source, R.id.no_dial_tip, "field 'no_dial_tip'", RelativeLayout.class);
        target.mSmartRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'mSmartRefreshLayout'", SmartRefreshLayout.class);
    }

    @Override
    public void unbind() {
        WatchCenterFragment target = this.target;
        // unbind may run only once; a repeat call throws because the target was already cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.xxListView = null;
        target.no_dial_tip = null;
        target.mSmartRefreshLayout = null;
    }
}

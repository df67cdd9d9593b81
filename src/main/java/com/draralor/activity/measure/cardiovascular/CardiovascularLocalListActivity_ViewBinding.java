/*
 * Binds the list screen's recycler list, pull-to-refresh layout and tip view from the inflated
 * layout into the activity's fields. It also copies two strings, the no-data and load-failure
 * messages, from resources into the activity. unbind clears the three view fields and can succeed
 * only once per binding.
 */
package com.draralor.activity.measure.cardiovascular;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.draralor.R;
import com.draralor.view.ReportTipView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

public class CardiovascularLocalListActivity_ViewBinding implements Unbinder {
    private CardiovascularLocalListActivity target;

    public CardiovascularLocalListActivity_ViewBinding(CardiovascularLocalListActivity target, View source) {
        this.target = target;

        target.mDynamicLv = Utils.findRequiredViewAsType(source, R.id.dynamic_lv, "field 'mDynamicLv'", RecyclerView.class);
        target.mSmartRefreshLayout = Utils.findRequiredViewAsType(source, R.id.smart_refresh_layout, "field 'mSmartRefreshLayout'", SmartRefreshLayout.class);
        target.mTipView = Utils.findRequiredViewAsType(source, R.id.tip_view, "field 'mTipView'", ReportTipView.class);
        // The strings are read from the source view's context resources, and unbind leaves them in
        // place because they are plain strings that hold no view references.
        Context context = source.getContext();
        Resources res = context.getResources();
        target.nodata = res.getString(R.string.single_report_no_data);
        target.loadfail = res.getString(R.string.public_load_fail);
    }

    @Override
    public void unbind() {
        CardiovascularLocalListActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Nulling the reference before clearing the fields makes any later unbind call throw
        // instead of touching the activity again.
        this.target = null;

        target.mDynamicLv = null;
        target.mSmartRefreshLayout = null;
        target.mTipView = null;
    }
}

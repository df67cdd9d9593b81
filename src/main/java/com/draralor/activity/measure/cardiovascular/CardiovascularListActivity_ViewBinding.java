/*
 * Connects CardiovascularListActivity's views and strings to its fields by resource id once the
 * layout exists, and clears the view fields on unbind. findRequiredViewAsType fails at once if a
 * view is missing or has another type. The two strings are read from resources and stay set after
 * unbind.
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

public class CardiovascularListActivity_ViewBinding implements Unbinder {
  private CardiovascularListActivity target;

  public CardiovascularListActivity_ViewBinding(CardiovascularListActivity target, View source) {
    this.target = target;

    target.mDynamicLv = Utils.findRequiredViewAsType(source, R.id.recycler_list, "field 'mDynamicLv'", RecyclerView.class);
    target.mSmartRefreshLayout = Utils.findRequiredViewAsType(source, R.id.smart_refreshLayout, "field 'mSmartRefreshLayout'", SmartRefreshLayout.class);
    target.mTipView = Utils.findRequiredViewAsType(source, R.id.tv_report_tip, "field 'mTipView'", ReportTipView.class);
    Context context = source.getContext();
    Resources res = context.getResources();
    target.nodata = res.getString(R.string.nodata);
    target.loadfail = res.getString(R.string.loadfail);
  }

  @Override
  public void unbind() {
    CardiovascularListActivity target = this.target;
    // A second unbind throws, because the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Once these are null, the activity's null checks on mSmartRefreshLayout and mTipView stop
    // late network callbacks from touching views.
    target.mDynamicLv = null;
    target.mSmartRefreshLayout = null;
    target.mTipView = null;
  }
}

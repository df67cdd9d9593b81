/*
 * Binds the activity's RecyclerView and SmartRefreshLayout fields to the views with ids rv and
 * smartRefreshLayout, failing with the quoted field name if either is missing. unbind nulls both
 * fields and throws if the binding was already cleared.
 */
package com.draralor.activity.measure.nibp;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.draralor.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

public class LocalNibpMeasureResultListActivity_ViewBinding implements Unbinder {
  private LocalNibpMeasureResultListActivity target;

  public LocalNibpMeasureResultListActivity_ViewBinding(LocalNibpMeasureResultListActivity target,
      View source) {
    this.target = target;

    target.mRv = Utils.findRequiredViewAsType(source, R.id.rv, "field 'mRv'", RecyclerView.class);
    target.mSmartRefreshLayout = Utils.findRequiredViewAsType(source, R.id.smartRefreshLayout, "field 'mSmartRefreshLayout'", SmartRefreshLayout.class);
  }

  @Override
  public void unbind() {
    LocalNibpMeasureResultListActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRv = null;
    target.mSmartRefreshLayout = null;
  }
}

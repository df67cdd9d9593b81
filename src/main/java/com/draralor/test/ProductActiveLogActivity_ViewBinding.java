/*
 * Binds ProductActiveLogActivity's view fields to views in a given layout and sends clicks on the
 * status and refresh views to the activity's doClick; unbind clears the fields and listeners. Each
 * lookup fails if the view is absent or of the wrong type. A second unbind throws, because the
 * target has already been cleared.
 */
package com.draralor.test;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.draralor.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

public class ProductActiveLogActivity_ViewBinding implements Unbinder {
  private ProductActiveLogActivity target;

  private View statusView;

  private View refreshView;

  public ProductActiveLogActivity_ViewBinding(final ProductActiveLogActivity target, View source) {
    this.target = target;

    View view;
    target.mStartTimeTv = Utils.findRequiredViewAsType(source, R.id.tv_start_time, "field 'mStartTimeTv'", TextView.class);
    target.mEndTimeTv = Utils.findRequiredViewAsType(source, R.id.tv_end_time, "field 'mEndTimeTv'", TextView.class);
    // The status view is both a field and a click source, so it is looked up once and then cast.
    view = Utils.findRequiredView(source, R.id.tv_status, "field 'mStatusTv' and method 'doClick'");
    target.mStatusTv = Utils.castView(view, R.id.tv_status, "field 'mStatusTv'", TextView.class);
    statusView = view;
    // Suppresses rapid repeat clicks; doClick chooses the action by view id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.doClick(v);
      }
    });
    target.mRv = Utils.findRequiredViewAsType(source, R.id.rv_log, "field 'mRv'", RecyclerView.class);
    target.mSmartRefreshLayout = Utils.findRequiredViewAsType(source, R.id.smart_refresh_layout, "field 'mSmartRefreshLayout'", SmartRefreshLayout.class);
    // The refresh view only receives clicks and is not stored in an activity field.
    view = Utils.findRequiredView(source, R.id.tv_refresh, "method 'doClick'");
    refreshView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.doClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    ProductActiveLogActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mStartTimeTv = null;
    target.mEndTimeTv = null;
    target.mStatusTv = null;
    target.mRv = null;
    target.mSmartRefreshLayout = null;

    // Detaching the listeners drops their references to the activity.
    statusView.setOnClickListener(null);
    statusView = null;
    refreshView.setOnClickListener(null);
    refreshView = null;
  }
}

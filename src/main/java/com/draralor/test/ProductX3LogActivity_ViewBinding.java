/*
 * Connects ProductX3LogActivity's layout to it. The constructor looks up each required view,
 * stores it in the activity's field, and attaches debouncing click listeners that forward clicks
 * from five views to the activity's doClick. It keeps its own reference to each clicked view, so
 * unbind can detach the listeners after it has nulled the activity's fields. unbind may be called
 * only once for each binding.
 */
package com.draralor.test;

import com.draralor.R;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;

public class ProductX3LogActivity_ViewBinding implements Unbinder {
  private ProductX3LogActivity target;

  /**
   * Export and query have no field on the activity, so these references are the only way unbind
   * can reach their listeners.
   */
  private View viewStartTime;

  private View viewEndTime;

  private View viewStatus;

  private View viewExport;

  private View viewQuery;

  public ProductX3LogActivity_ViewBinding(final ProductX3LogActivity target, View source) {
    this.target = target;

    View view;
    // The quoted text ends up in the exception's message when the view is missing from the layout.
    view = Utils.findRequiredView(source, R.id.startTime_tv, "field 'mStartTimeTv' and method 'doClick'");
    target.mStartTimeTv = Utils.castView(view, R.id.startTime_tv, "field 'mStartTimeTv'", TextView.class);
    viewStartTime = view;
    // The debouncing listener drops a repeated tap that arrives before the first one has been
    // handled, so one burst of taps opens a single dialog.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.doClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.endTime_tv, "field 'mEndTimeTv' and method 'doClick'");
    target.mEndTimeTv = Utils.castView(view, R.id.endTime_tv, "field 'mEndTimeTv'", TextView.class);
    viewEndTime = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.doClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.status_tv, "field 'mStatusTv' and method 'doClick'");
    target.mStatusTv = Utils.castView(view, R.id.status_tv, "field 'mStatusTv'", TextView.class);
    viewStatus = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.doClick(v);
      }
    });
    target.mNumTv = Utils.findRequiredViewAsType(source, R.id.num_tv, "field 'mNumTv'", TextView.class);
    target.mRv = Utils.findRequiredViewAsType(source, R.id.rv, "field 'mRv'", RecyclerView.class);
    target.mSmartRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh_view, "field 'mSmartRefreshLayout'", SmartRefreshLayout.class);
    view = Utils.findRequiredView(source, R.id.export_btn, "method 'doClick'");
    viewExport = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.doClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.query_btn, "method 'doClick'");
    viewQuery = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.doClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    ProductX3LogActivity target = this.target;
    // A second unbind throws instead of failing on the fields that are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mStartTimeTv = null;
    target.mEndTimeTv = null;
    target.mStatusTv = null;
    target.mNumTv = null;
    target.mRv = null;
    target.mSmartRefreshLayout = null;

    // Removing the listeners drops the anonymous classes' references to the activity.
    viewStartTime.setOnClickListener(null);
    viewStartTime = null;
    viewEndTime.setOnClickListener(null);
    viewEndTime = null;
    viewStatus.setOnClickListener(null);
    viewStatus = null;
    viewExport.setOnClickListener(null);
    viewExport = null;
    viewQuery.setOnClickListener(null);
    viewQuery = null;
  }
}

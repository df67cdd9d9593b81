/*
 * Wires the time-log activity to its layout. The constructor looks up the three filter labels, the
 * list and the refresh layout into the activity's fields, and sends clicks on the labels and the
 * query button to its doClick. The clickable views are kept so unbind can detach their listeners
 * and clear every field. unbind may run only once.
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

public class ProductSnTimeTempLogActivity_ViewBinding implements Unbinder {
  private ProductSnTimeTempLogActivity target;

  private View startTimeView;

  private View endTimeView;

  private View statusView;

  private View queryView;

  public ProductSnTimeTempLogActivity_ViewBinding(final ProductSnTimeTempLogActivity target,
      View source) {
    this.target = target;

    View view;
    // findRequiredView fails with the given description when the id is missing from the layout.
    // The same view serves as both the field and a click source.
    view = Utils.findRequiredView(source, R.id.tv_start_time, "field 'mStartTimeTv' and method 'doClick'");
    target.mStartTimeTv = Utils.castView(view, R.id.tv_start_time, "field 'mStartTimeTv'", TextView.class);
    startTimeView = view;
    // DebouncingOnClickListener drops a click that arrives before the previous one has been
    // handled. It then forwards the clicked view to doClick, which switches on its id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.doClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_end_time, "field 'mEndTimeTv' and method 'doClick'");
    target.mEndTimeTv = Utils.castView(view, R.id.tv_end_time, "field 'mEndTimeTv'", TextView.class);
    endTimeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.doClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_status, "field 'mStatusTv' and method 'doClick'");
    target.mStatusTv = Utils.castView(view, R.id.tv_status, "field 'mStatusTv'", TextView.class);
    statusView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.doClick(v);
      }
    });
    target.mRv = Utils.findRequiredViewAsType(source, R.id.rv_log, "field 'mRv'", RecyclerView.class);
    target.mSmartRefreshLayout = Utils.findRequiredViewAsType(source, R.id.smartRefreshLayout, "field 'mSmartRefreshLayout'", SmartRefreshLayout.class);
    // The query button has no field, only a listener.
    view = Utils.findRequiredView(source, R.id.tv_query, "method 'doClick'");
    queryView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.doClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    ProductSnTimeTempLogActivity target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mStartTimeTv = null;
    target.mEndTimeTv = null;
    target.mStatusTv = null;
    target.mRv = null;
    target.mSmartRefreshLayout = null;

    startTimeView.setOnClickListener(null);
    startTimeView = null;
    endTimeView.setOnClickListener(null);
    endTimeView = null;
    statusView.setOnClickListener(null);
    statusView = null;
    queryView.setOnClickListener(null);
    queryView = null;
  }
}

/*
 * Binds SingleNibpListFragment's list, tip view and two strings, and sends clicks on the tip view
 * and the chart button to its doClick through debouncing listeners. The constructor looks up each
 * required view and throws if one is missing. unbind clears the fields and listeners and can run
 * only once.
 */
package com.draralor.activity.report;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.draralor.R;
import com.draralor.view.ReportTipView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class SingleNibpListFragment_ViewBinding implements Unbinder {
  private SingleNibpListFragment target;

  private View tipView;

  private View chartButton;

  public SingleNibpListFragment_ViewBinding(final SingleNibpListFragment target, View source) {
    this.target = target;

    View view;
    // Throws if the id is not found or the view is not a PullToRefreshListView.
    target.mNibpListView = Utils.findRequiredViewAsType(source, R.id.fragment_single_nibp_scroll_bp, "field 'mNibpListView'", PullToRefreshListView.class);
    view = Utils.findRequiredView(source, R.id.reporttipview, "field 'mTipView' and method 'doClick'");
    target.mTipView = Utils.castView(view, R.id.reporttipview, "field 'mTipView'", ReportTipView.class);
    // Kept so that unbind can remove its click listener.
    tipView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.doClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.fragment_single_beat_up_btn, "method 'doClick'");
    chartButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.doClick(clickedView);
      }
    });

    Context context = source.getContext();
    Resources res = context.getResources();
    // Read once at binding time; the fragment formats them later with String.format.
    target.nodata = res.getString(R.string.report_no_data);
    target.loadfail = res.getString(R.string.report_load_fail);
  }

  @Override
  public void unbind() {
    SingleNibpListFragment target = this.target;
    // A second unbind throws instead of silently clearing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Fragment methods check mNibpListView for null, so callbacks after unbind return early.
    target.mNibpListView = null;
    target.mTipView = null;

    tipView.setOnClickListener(null);
    tipView = null;
    chartButton.setOnClickListener(null);
    chartButton = null;
  }
}

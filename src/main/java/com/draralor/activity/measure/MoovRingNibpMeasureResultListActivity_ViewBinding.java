/*
 * Binds the result list activity's no-data text, list and rank image into its fields and forwards
 * clicks on the back icon to its doClick. unbind nulls those fields and removes the back listener,
 * and throws IllegalStateException if called a second time.
 */
package com.draralor.activity.measure;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.draralor.R;

public class MoovRingNibpMeasureResultListActivity_ViewBinding implements Unbinder {
  private MoovRingNibpMeasureResultListActivity target;

  /**
   * Kept only so unbind can detach the listener from the back icon, which has no field in the
   * activity.
   */
  private View backView;

  public MoovRingNibpMeasureResultListActivity_ViewBinding(
      final MoovRingNibpMeasureResultListActivity target, View source) {
    this.target = target;

    View view;
    target.tvNoData = Utils.findRequiredViewAsType(source, R.id.tv_no_data, "field 'tvNoData'", TextView.class);
    target.mRv = Utils.findRequiredViewAsType(source, R.id.rv, "field 'mRv'", RecyclerView.class);
    target.ivResultRank = Utils.findRequiredViewAsType(source, R.id.iv_result_rank, "field 'ivResultRank'", ImageView.class);
    // A missing back icon in the layout throws here; the debouncing listener below ignores a click
    // that quickly follows another.
    view = Utils.findRequiredView(source, R.id.iv_back, "method 'doClick'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.doClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    MoovRingNibpMeasureResultListActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvNoData = null;
    target.mRv = null;
    target.ivResultRank = null;

    backView.setOnClickListener(null);
    backView = null;
  }
}

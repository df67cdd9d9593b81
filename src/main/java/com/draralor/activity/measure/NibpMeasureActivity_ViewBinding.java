/*
 * Binds NibpMeasureActivity's views by id when constructed, and releases them in unbind. The
 * constructor fills seven fields and routes clicks on start_or_stop to target.doClick. unbind
 * nulls those fields and removes the click listener. Because target is set to null on the first
 * unbind, a second call throws IllegalStateException.
 */
package com.draralor.activity.measure;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.draralor.R;
import com.draralor.view.measure.WaveByEraseView;
import com.draralor.view.progress.MeasureProgressBar;

public class NibpMeasureActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; a null value means the bindings were already cleared.
   */
  private NibpMeasureActivity target;

  /**
   * Kept only so that unbind can remove the click listener from this view.
   */
  private View startOrStopView;

  public NibpMeasureActivity_ViewBinding(final NibpMeasureActivity target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws if the id is missing from source. The quoted text names the
    // field in that error.
    target.bpWave = Utils.findRequiredViewAsType(source, R.id.bp_wave, "field 'bpWave'", WaveByEraseView.class);
    view = Utils.findRequiredView(source, R.id.start_or_stop, "field 'mStartOrStopTv' and method 'doClick'");
    target.mStartOrStopTv = Utils.castView(view, R.id.start_or_stop, "field 'mStartOrStopTv'", TextView.class);
    startOrStopView = view;
    // DebouncingOnClickListener drops clicks that arrive in quick succession, so doClick runs once
    // per tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.doClick(v);
      }
    });
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", MeasureProgressBar.class);
    target.tvSys = Utils.findRequiredViewAsType(source, R.id.tv_sys, "field 'tvSys'", TextView.class);
    target.tvDia = Utils.findRequiredViewAsType(source, R.id.tv_dia, "field 'tvDia'", TextView.class);
    target.tvSpo2 = Utils.findRequiredViewAsType(source, R.id.tv_spo2, "field 'tvSpo2'", TextView.class);
    // tvHr is bound to the id ecg_test_measure_activity_view.
    target.tvHr = Utils.findRequiredViewAsType(source, R.id.ecg_test_measure_activity_view, "field 'tvHr'", TextView.class);
  }

  @Override
  public void unbind() {
    NibpMeasureActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.bpWave = null;
    target.mStartOrStopTv = null;
    target.progressBar = null;
    target.tvSys = null;
    target.tvDia = null;
    target.tvSpo2 = null;
    target.tvHr = null;

    // The listener is removed before the reference is dropped, so the view no longer calls into
    // the activity.
    startOrStopView.setOnClickListener(null);
    startOrStopView = null;
  }
}

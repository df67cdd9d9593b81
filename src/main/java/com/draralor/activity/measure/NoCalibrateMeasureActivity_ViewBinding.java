/*
 * Attaches a NoCalibrateMeasureActivity's wave view, progress bar, four result text views and
 * start/stop text view to its fields. It also routes clicks on the start/stop view to the
 * activity's doClick, and unbind later reverses all of this. Each lookup fails with an exception
 * naming the field if the id is missing from source or has the wrong type.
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

public class NoCalibrateMeasureActivity_ViewBinding implements Unbinder {
  /**
   * Held so unbind can clear the activity's fields; it is set to null there to mark the binding as
   * cleared.
   */
  private NoCalibrateMeasureActivity target;

  /**
   * Kept apart from target's fields so unbind can still detach the click listener after nulling
   * mStartOrStopTv.
   */
  private View startOrStopView;

  public NoCalibrateMeasureActivity_ViewBinding(final NoCalibrateMeasureActivity target,
      View source) {
    this.target = target;

    View view;
    target.bpWave = Utils.findRequiredViewAsType(source, R.id.bp_wave, "field 'bpWave'", WaveByEraseView.class);
    // One lookup serves both the field and the click handler, so the error text names both uses.
    view = Utils.findRequiredView(source, R.id.start_or_stop_tv, "field 'mStartOrStopTv' and method 'doClick'");
    target.mStartOrStopTv = Utils.castView(view, R.id.start_or_stop_tv, "field 'mStartOrStopTv'", TextView.class);
    startOrStopView = view;
    // The debouncing listener drops rapid repeat clicks before forwarding to the activity.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.doClick(v);
      }
    });
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.measure_progress_bar, "field 'progressBar'", MeasureProgressBar.class);
    target.tvSys = Utils.findRequiredViewAsType(source, R.id.tv_sys, "field 'tvSys'", TextView.class);
    target.tvDia = Utils.findRequiredViewAsType(source, R.id.tv_dia, "field 'tvDia'", TextView.class);
    target.tvSpo2 = Utils.findRequiredViewAsType(source, R.id.tv_spo2, "field 'tvSpo2'", TextView.class);
    target.tvHr = Utils.findRequiredViewAsType(source, R.id.ecg_test_measure_activity_view, "field 'tvHr'", TextView.class);
  }

  @Override
  public void unbind() {
    NoCalibrateMeasureActivity target = this.target;
    // A second unbind call throws, so unbind must run at most once per binding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.bpWave = null;
    target.mStartOrStopTv = null;
    target.progressBar = null;
    target.tvSys = null;
    target.tvDia = null;
    target.tvSpo2 = null;
    target.tvHr = null;

    // Clearing the listener drops the view's reference to the activity's doClick.
    startOrStopView.setOnClickListener(null);
    startOrStopView = null;
  }
}

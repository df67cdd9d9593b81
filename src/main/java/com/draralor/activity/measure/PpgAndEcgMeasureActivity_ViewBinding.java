/*
 * Attaches a PpgAndEcgMeasureActivity's two wave views, progress bar, result and lead/rhythm text
 * views and start/stop text view to its fields. It routes clicks on that start/stop view to the
 * activity's doClick; unbind undoes both steps. Any missing id or wrong view type makes the
 * constructor throw with the named field in the message.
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

public class PpgAndEcgMeasureActivity_ViewBinding implements Unbinder {
  /**
   * The bound activity; unbind nulls it so later calls can detect the binding is already cleared.
   */
  private PpgAndEcgMeasureActivity target;

  /**
   * Stored so unbind can remove the click listener independently of the activity's field.
   */
  private View startOrStopView;

  public PpgAndEcgMeasureActivity_ViewBinding(final PpgAndEcgMeasureActivity target, View source) {
    this.target = target;

    View view;
    target.bpWave = Utils.findRequiredViewAsType(source, R.id.ppg_bp_wave, "field 'bpWave'", WaveByEraseView.class);
    target.ecgWave = Utils.findRequiredViewAsType(source, R.id.ppg_ecg_wave, "field 'ecgWave'", WaveByEraseView.class);
    // A single required lookup feeds both the mStartOrStopTv field and the doClick listener.
    view = Utils.findRequiredView(source, R.id.ppg_and_ecg_measure_activity_view, "field 'mStartOrStopTv' and method 'doClick'");
    target.mStartOrStopTv = Utils.castView(view, R.id.ppg_and_ecg_measure_activity_view, "field 'mStartOrStopTv'", TextView.class);
    startOrStopView = view;
    // DebouncingOnClickListener filters quick repeat clicks, then calls the activity's doClick
    // with the clicked view.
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
    target.tvEcgLead = Utils.findRequiredViewAsType(source, R.id.tv_ecg_lead, "field 'tvEcgLead'", TextView.class);
    target.tvOxygenLead = Utils.findRequiredViewAsType(source, R.id.ppg_and_ecg_measure_activity_view_6, "field 'tvOxygenLead'", TextView.class);
    target.tvEcgRhythm = Utils.findRequiredViewAsType(source, R.id.tv_ecg_rhythm, "field 'tvEcgRhythm'", TextView.class);
  }

  @Override
  public void unbind() {
    PpgAndEcgMeasureActivity target = this.target;
    // Unbinding twice throws IllegalStateException, so callers must unbind exactly once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.bpWave = null;
    target.ecgWave = null;
    target.mStartOrStopTv = null;
    target.progressBar = null;
    target.tvSys = null;
    target.tvDia = null;
    target.tvSpo2 = null;
    target.tvHr = null;
    target.tvEcgLead = null;
    target.tvOxygenLead = null;
    target.tvEcgRhythm = null;

    // Removing the listener stops further clicks from reaching an activity whose fields are now
    // null.
    startOrStopView.setOnClickListener(null);
    startOrStopView = null;
  }
}

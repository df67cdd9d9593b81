package com.draralor.activity.measure;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.draralor.view.measure.WaveByEraseView;
import com.draralor.view.progress.MeasureProgressBar;

/**
 * Binds bpWave, ecgWave, the progress bar, the result texts and the lead texts of
 * PpgAndEcgMeasureActivity. Only the start/stop view gets a click handler.
 */
public class PpgAndEcgMeasureActivity_ViewBinding implements Unbinder {
  private PpgAndEcgMeasureActivity target;

  /**
   * Held only for unbind, which must remove the listener from the same view that received it.
   */
  private View startOrStopView;

  public PpgAndEcgMeasureActivity_ViewBinding(final PpgAndEcgMeasureActivity target, View source) {
    this.target = target;

    View view;
    target.bpWave = Utils.findRequiredViewAsType(source, 2131298396, "field 'bpWave'", WaveByEraseView.class);
    target.ecgWave = Utils.findRequiredViewAsType(source, 2131298394, "field 'ecgWave'", WaveByEraseView.class);
    // One lookup serves both the field and the click binding, so this id must point to a TextView.
    view = Utils.findRequiredView(source, 2131297872, "field 'mStartOrStopTv' and method 'doClick'");
    target.mStartOrStopTv = Utils.castView(view, 2131297872, "field 'mStartOrStopTv'", TextView.class);
    startOrStopView = view;
    // The debouncing listener drops clicks that arrive in quick succession before they reach the
    // activity.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.doClick(v);
      }
    });
    target.progressBar = Utils.findRequiredViewAsType(source, 2131297109, "field 'progressBar'", MeasureProgressBar.class);
    target.tvSys = Utils.findRequiredViewAsType(source, 2131297914, "field 'tvSys'", TextView.class);
    target.tvDia = Utils.findRequiredViewAsType(source, 2131297900, "field 'tvDia'", TextView.class);
    target.tvSpo2 = Utils.findRequiredViewAsType(source, 2131297911, "field 'tvSpo2'", TextView.class);
    target.tvHr = Utils.findRequiredViewAsType(source, 2131297903, "field 'tvHr'", TextView.class);
    target.tvEcgLead = Utils.findRequiredViewAsType(source, 2131297874, "field 'tvEcgLead'", TextView.class);
    target.tvOxygenLead = Utils.findRequiredViewAsType(source, 2131297876, "field 'tvOxygenLead'", TextView.class);
    target.tvEcgRhythm = Utils.findRequiredViewAsType(source, 2131297753, "field 'tvEcgRhythm'", TextView.class);
  }

  @Override
  public void unbind() {
    PpgAndEcgMeasureActivity target = this.target;
    // Clearing target first makes any later unbind call throw here.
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

    startOrStopView.setOnClickListener(null);
    startOrStopView = null;
  }
}

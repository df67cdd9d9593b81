/*
 * Connects EcgMeasureActivity's annotated fields to views from the given root and routes the three
 * clickable views to its doClick. The constructor fills the fields and attaches listeners; unbind
 * clears both, and may run only once.
 */
package com.draralor.activity.measure;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.draralor.R;
import com.draralor.view.measure.WaveBgView;
import com.draralor.view.measure.WaveByEraseView;
import com.draralor.view.progress.MeasureProgressBar;

public class EcgMeasureActivity_ViewBinding implements Unbinder {
  private EcgMeasureActivity target;

  /**
   * The three clickable views are kept so unbind can remove their listeners.
   */
  private View gainButtonView;

  private View startStopView;

  private View gainTextView;

  /**
   * Each required lookup fails when the layout lacks the id, so the activity's fields are non-null
   * after this returns.
   */
  public EcgMeasureActivity_ViewBinding(final EcgMeasureActivity target, View source) {
    this.target = target;

    View view;
    target.mEcgLeadTv = Utils.findRequiredViewAsType(source, R.id.D809_ECG_lead_tv, "field 'mEcgLeadTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.D809_ECG_gain_bt, "field 'mGainBt' and method 'doClick'");
    target.mGainBt = Utils.castView(view, R.id.D809_ECG_gain_bt, "field 'mGainBt'", Button.class);
    gainButtonView = view;
    // ButterKnife's debouncing listener drops a repeat click that comes right after one just
    // handled, so a quick double tap cannot both start and stop a measurement.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.doClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.D809_ECG_gain_tv, "field 'mGainTv' and method 'doClick'");
    target.mGainTv = Utils.castView(view, R.id.D809_ECG_gain_tv, "field 'mGainTv'", TextView.class);
    gainTextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.doClick(v);
      }
    });
    target.bpBgWave = Utils.findRequiredViewAsType(source, R.id.bp_bg_wave, "field 'bpBgWave'", WaveBgView.class);
    target.bpWave = Utils.findRequiredViewAsType(source, R.id.bp_wave, "field 'bpWave'", WaveByEraseView.class);
    view = Utils.findRequiredView(source, R.id.D809_ECG_start_stop_tv, "field 'mStartOrStopTv' and method 'doClick'");
    target.mStartOrStopTv = Utils.castView(view, R.id.D809_ECG_start_stop_tv, "field 'mStartOrStopTv'", TextView.class);
    startStopView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.doClick(v);
      }
    });
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.measure_progress, "field 'progressBar'", MeasureProgressBar.class);
    target.mHrTv = Utils.findRequiredViewAsType(source, R.id.ecg_heart_tv, "field 'mHrTv'", TextView.class);
    target.mHrIv = Utils.findRequiredViewAsType(source, R.id.ecg_priority_iv, "field 'mHrIv'", ImageView.class);
  }

  @Override
  public void unbind() {
    EcgMeasureActivity target = this.target;
    // A second unbind throws instead of clearing fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEcgLeadTv = null;
    target.mGainBt = null;
    target.mGainTv = null;
    target.bpBgWave = null;
    target.bpWave = null;
    target.mStartOrStopTv = null;
    target.progressBar = null;
    target.mHrTv = null;
    target.mHrIv = null;

    // Listeners are removed so the views no longer reference the anonymous classes that hold the
    // activity.
    gainButtonView.setOnClickListener(null);
    gainButtonView = null;
    gainTextView.setOnClickListener(null);
    gainTextView = null;
    startStopView.setOnClickListener(null);
    startStopView = null;
  }
}

/*
 * Connects EcgTestMeasureActivity's annotated fields to views found by id in source, and forwards
 * clicks on the start/stop view to target.doClick through a debouncing listener. unbind reverses
 * this by nulling every bound field and removing the click listener. A second unbind throws
 * IllegalStateException because target is already null.
 */
package com.draralor.activity.measure;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.draralor.R;
import com.draralor.view.measure.WaveByEraseView;
import com.draralor.view.progress.MeasureProgressBar;

public class EcgTestMeasureActivity_ViewBinding implements Unbinder {
  private EcgTestMeasureActivity target;

  /**
   * Kept so that unbind can remove the click listener it set.
   */
  private View clickView;

  public EcgTestMeasureActivity_ViewBinding(final EcgTestMeasureActivity target, View source) {
    this.target = target;

    target.tvHrValue = Utils.findRequiredViewAsType(source, R.id.ecg_test_measure_activity_view, "field 'tvHrValue'", TextView.class);
    target.ivHrIcon = Utils.findRequiredViewAsType(source, R.id.ecg_test_measure_activity_view_2, "field 'ivHrIcon'", ImageView.class);
    target.bpWave = Utils.findRequiredViewAsType(source, R.id.ecg_test_measure_activity_view_3, "field 'bpWave'", WaveByEraseView.class);
    View view;
    // One lookup serves both the mStartOrStopTv field and the doClick handler; a required lookup
    // throws if the id is absent from source.
    view = Utils.findRequiredView(source, R.id.ecg_test_measure_activity_view_4, "field 'mStartOrStopTv' and method 'doClick'");
    target.mStartOrStopTv = Utils.castView(view, R.id.ecg_test_measure_activity_view_4, "field 'mStartOrStopTv'", TextView.class);
    clickView = view;
    // Butterknife's debouncing listener drops clicks that follow too closely on one already being
    // handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.doClick(clicked);
      }
    });
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.measure_progress_bar, "field 'progressBar'", MeasureProgressBar.class);
    target.mResultTv = Utils.findRequiredViewAsType(source, R.id.tv_measure_result, "field 'mResultTv'", TextView.class);
    target.mVersionTv = Utils.findRequiredViewAsType(source, R.id.device_version_tv, "field 'mVersionTv'", TextView.class);
  }

  @Override
  public void unbind() {
    EcgTestMeasureActivity target = this.target;
    // target doubles as the bound marker: null means unbind has already run.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvHrValue = null;
    target.ivHrIcon = null;
    target.bpWave = null;
    target.mStartOrStopTv = null;
    target.progressBar = null;
    target.mResultTv = null;
    target.mVersionTv = null;

    clickView.setOnClickListener(null);
    clickView = null;
  }
}

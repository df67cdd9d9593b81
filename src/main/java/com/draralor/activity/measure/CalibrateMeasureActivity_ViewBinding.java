/*
 * Binds a CalibrateMeasureActivity's wave view, progress bar, and start/stop text to its fields.
 * It also sends debounced clicks on the text to the target's doClick. unbind nulls those fields
 * and detaches the listener, and throws if called a second time.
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

public class CalibrateMeasureActivity_ViewBinding implements Unbinder {
  private CalibrateMeasureActivity target;

  private View startStopView;

  public CalibrateMeasureActivity_ViewBinding(final CalibrateMeasureActivity target, View source) {
    this.target = target;

    target.bpWave = Utils.findRequiredViewAsType(source, R.id.wave, "field 'bpWave'", WaveByEraseView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.tv_start_stop, "field 'mStartOrStopTv' and method 'doClick'");
    target.mStartOrStopTv = Utils.castView(view, R.id.tv_start_stop, "field 'mStartOrStopTv'", TextView.class);
    // Kept so unbind can detach the listener from this same view.
    startStopView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.doClick(view);
      }
    });
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", MeasureProgressBar.class);
  }

  @Override
  public void unbind() {
    CalibrateMeasureActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.bpWave = null;
    target.mStartOrStopTv = null;
    target.progressBar = null;

    startStopView.setOnClickListener(null);
    startStopView = null;
  }
}

/*
 * Attaches a ServerNibpCalibrateOrMeasureActivity's wave view, start/stop text view, progress bar
 * and error tip text view to its fields, and routes start/stop clicks to its doClick. unbind nulls
 * these fields and removes the listener. A missing or mistyped view makes binding throw.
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

public class ServerNibpCalibrateOrMeasureActivity_ViewBinding implements Unbinder {
  private ServerNibpCalibrateOrMeasureActivity target;

  /**
   * Separate reference so the listener can be detached in unbind.
   */
  private View startOrStopView;

  public ServerNibpCalibrateOrMeasureActivity_ViewBinding(
      final ServerNibpCalibrateOrMeasureActivity target, View source) {
    this.target = target;

    View view;
    target.bpWave = Utils.findRequiredViewAsType(source, R.id.ecg_test_measure_activity_view_3, "field 'bpWave'", WaveByEraseView.class);
    // Looked up once for both the field and the click handler.
    view = Utils.findRequiredView(source, R.id.ecg_test_measure_activity_view_4, "field 'mStartOrStopTv' and method 'doClick'");
    target.mStartOrStopTv = Utils.castView(view, R.id.ecg_test_measure_activity_view_4, "field 'mStartOrStopTv'", TextView.class);
    startOrStopView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.doClick(v);
      }
    });
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.measure_progress_bar, "field 'progressBar'", MeasureProgressBar.class);
    target.mErrorTipTv = Utils.findRequiredViewAsType(source, R.id.error_tip_tv, "field 'mErrorTipTv'", TextView.class);
  }

  @Override
  public void unbind() {
    ServerNibpCalibrateOrMeasureActivity target = this.target;
    // Guards against a second unbind; target is nulled right after.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.bpWave = null;
    target.mStartOrStopTv = null;
    target.progressBar = null;
    target.mErrorTipTv = null;

    // Detaching the listener ends clicks reaching the activity after unbind.
    startOrStopView.setOnClickListener(null);
    startOrStopView = null;
  }
}

/*
 * Connects a UTECalibrateMeasureActivity to its layout: the constructor finds tv_start_or_stop,
 * stores it as mStartOrStopTv and sends its clicks through a debouncing listener to the activity's
 * doClick, then finds the circle_time countdown ring. unbind() clears both fields and the click
 * listener; a second call throws IllegalStateException because target is nulled on the first.
 */
package com.draralor.activity.measure;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.draralor.R;
import com.draralor.view.progress.CircleProgressCountDownTimer;

public class UTECalibrateMeasureActivity_ViewBinding implements Unbinder {
  private UTECalibrateMeasureActivity target;

  private View viewStartOrStop;

  public UTECalibrateMeasureActivity_ViewBinding(final UTECalibrateMeasureActivity target,
      View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.tv_start_or_stop, "field 'mStartOrStopTv' and method 'doClick'");
    target.mStartOrStopTv = Utils.castView(view, R.id.tv_start_or_stop, "field 'mStartOrStopTv'", TextView.class);
    // Kept only so unbind can detach the click listener from this view.
    viewStartOrStop = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.doClick(v);
      }
    });
    target.mProgressCountDownTimer = Utils.findRequiredViewAsType(source, R.id.circle_time, "field 'mProgressCountDownTimer'", CircleProgressCountDownTimer.class);
  }

  @Override
  public void unbind() {
    UTECalibrateMeasureActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mStartOrStopTv = null;
    target.mProgressCountDownTimer = null;

    viewStartOrStop.setOnClickListener(null);
    viewStartOrStop = null;
  }
}

/*
 * Wires TemperatureMeasureActivity's three view fields to the layout and sends clicks on the start
 * view to its doClick; unbind undoes both.
 */
package com.draralor.activity.measure;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.draralor.R;

public class TemperatureMeasureActivity_ViewBinding implements Unbinder {
  private TemperatureMeasureActivity target;

  private View startOrStopView;

  public TemperatureMeasureActivity_ViewBinding(final TemperatureMeasureActivity target,
      View source) {
    this.target = target;

    View view;
    // The start view is found by temperature_calibrate_activity_view and kept so unbind can clear
    // its listener; the debouncing listener passes the clicked view to target.doClick.
    view = Utils.findRequiredView(source, R.id.temperature_calibrate_activity_view, "field 'mStartOrStopTv' and method 'doClick'");
    target.mStartOrStopTv = Utils.castView(view, R.id.temperature_calibrate_activity_view, "field 'mStartOrStopTv'", TextView.class);
    startOrStopView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.doClick(clicked);
      }
    });
    target.mWaitTimeTv = Utils.findRequiredViewAsType(source, R.id.wait_time_tv, "field 'mWaitTimeTv'", TextView.class);
    target.tvTemp = Utils.findRequiredViewAsType(source, R.id.tv_temperature, "field 'tvTemp'", TextView.class);
  }

  @Override
  public void unbind() {
    TemperatureMeasureActivity target = this.target;
    // A second unbind throws; the first one clears the target, all three view fields and the click
    // listener.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mStartOrStopTv = null;
    target.mWaitTimeTv = null;
    target.tvTemp = null;

    startOrStopView.setOnClickListener(null);
    startOrStopView = null;
  }
}

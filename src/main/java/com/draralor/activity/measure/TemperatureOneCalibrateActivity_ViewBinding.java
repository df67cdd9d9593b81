/*
 * Connects a TemperatureOneCalibrateActivity to its layout: the constructor finds each required
 * view under source, casts it to TextView and stores it in the activity's fields, and unbind()
 * undoes that. The constructor must run first, and unbind() works once only; a second call throws
 * IllegalStateException because target is nulled on the first.
 */
package com.draralor.activity.measure;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.draralor.R;

public class TemperatureOneCalibrateActivity_ViewBinding implements Unbinder {
  private TemperatureOneCalibrateActivity target;

  private View viewStartOrStop;

  public TemperatureOneCalibrateActivity_ViewBinding(final TemperatureOneCalibrateActivity target,
      View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.temperature_calibrate_activity_view, "field 'mStartOrStopTv' and method 'doClick'");
    target.mStartOrStopTv = Utils.castView(view, R.id.temperature_calibrate_activity_view, "field 'mStartOrStopTv'", TextView.class);
    // Kept so unbind can remove the click listener; the debouncing wrapper forwards clicks to the
    // activity's doClick.
    viewStartOrStop = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.doClick(v);
      }
    });
    target.tvTemp = Utils.findRequiredViewAsType(source, R.id.tv_temp, "field 'tvTemp'", TextView.class);
    target.tvTempStep = Utils.findRequiredViewAsType(source, R.id.tv_temp_step, "field 'tvTempStep'", TextView.class);
    target.tvTemperatureTitle = Utils.findRequiredViewAsType(source, R.id.tv_temperature_title, "field 'tvTemperatureTitle'", TextView.class);
  }

  @Override
  public void unbind() {
    TemperatureOneCalibrateActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulled before the fields are cleared, so a repeated unbind is caught by the null check
    // above.
    this.target = null;

    target.mStartOrStopTv = null;
    target.tvTemp = null;
    target.tvTempStep = null;
    target.tvTemperatureTitle = null;

    viewStartOrStop.setOnClickListener(null);
    viewStartOrStop = null;
  }
}

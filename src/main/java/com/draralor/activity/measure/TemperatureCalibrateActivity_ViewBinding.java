/*
 * Attaches a TemperatureCalibrateActivity's button and three text views to its fields and sends
 * button clicks to its doClick; unbind clears them again. A missing id or a non-TextView makes the
 * constructor throw with the field named in the message.
 */
package com.draralor.activity.measure;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.draralor.R;

public class TemperatureCalibrateActivity_ViewBinding implements Unbinder {
  private TemperatureCalibrateActivity target;

  /**
   * Kept so unbind can remove the click listener after the activity's fields are nulled.
   */
  private View startOrStopView;

  public TemperatureCalibrateActivity_ViewBinding(final TemperatureCalibrateActivity target,
      View source) {
    this.target = target;

    View view;
    // One lookup feeds both mStartOrStopTv and the doClick listener.
    view = Utils.findRequiredView(source, R.id.temperature_calibrate_activity_view, "field 'mStartOrStopTv' and method 'doClick'");
    target.mStartOrStopTv = Utils.castView(view, R.id.temperature_calibrate_activity_view, "field 'mStartOrStopTv'", TextView.class);
    startOrStopView = view;
    // Rapid repeat clicks are filtered here before the activity's own fast-click check runs.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.doClick(v);
      }
    });
    target.tvTemp = Utils.findRequiredViewAsType(source, R.id.tv_temperature, "field 'tvTemp'", TextView.class);
    target.tvTempStep = Utils.findRequiredViewAsType(source, R.id.temperature_calibrate_activity_view_3, "field 'tvTempStep'", TextView.class);
    target.tvTemperatureTitle = Utils.findRequiredViewAsType(source, R.id.temperature_calibrate_activity_view_4, "field 'tvTemperatureTitle'", TextView.class);
  }

  @Override
  public void unbind() {
    TemperatureCalibrateActivity target = this.target;
    // A second unbind throws, since target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mStartOrStopTv = null;
    target.tvTemp = null;
    target.tvTempStep = null;
    target.tvTemperatureTitle = null;

    // Detaching the listener stops clicks reaching the unbound activity.
    startOrStopView.setOnClickListener(null);
    startOrStopView = null;
  }
}

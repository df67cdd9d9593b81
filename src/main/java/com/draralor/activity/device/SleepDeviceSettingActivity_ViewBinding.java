/*
 * Binds the sleep settings activity's switch and title fields by looking up their required views
 * in the source view. unbind sets them back to null and drops the target, so a second unbind
 * throws IllegalStateException.
 */
package com.draralor.activity.device;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.draralor.R;
import com.draralor.view.CustomSwitchButton;

public class SleepDeviceSettingActivity_ViewBinding implements Unbinder {
  private SleepDeviceSettingActivity target;

  public SleepDeviceSettingActivity_ViewBinding(SleepDeviceSettingActivity target, View source) {
    this.target = target;

    // The description string names the field in the error raised when the view is missing or of
    // the wrong type.
    target.csbTips = Utils.findRequiredViewAsType(source, R.id.csb_tips, "field 'csbTips'", CustomSwitchButton.class);
    target.tvDynamicTitle = Utils.findRequiredViewAsType(source, R.id.tv_dynamic_title, "field 'tvDynamicTitle'", TextView.class);
  }

  @Override
  public void unbind() {
    SleepDeviceSettingActivity target = this.target;
    // Clearing target first makes a repeated unbind fail loudly instead of touching the activity
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.csbTips = null;
    target.tvDynamicTitle = null;
  }
}

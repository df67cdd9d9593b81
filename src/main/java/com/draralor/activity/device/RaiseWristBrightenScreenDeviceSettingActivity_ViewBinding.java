/*
 * ButterKnife binder that assigns the switch found by id in the layout to the activity's csbTips
 * field and clears it on unbind.
 */
package com.draralor.activity.device;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.draralor.R;
import com.draralor.view.CustomSwitchButton;

public class RaiseWristBrightenScreenDeviceSettingActivity_ViewBinding implements Unbinder {
  private RaiseWristBrightenScreenDeviceSettingActivity target;

  public RaiseWristBrightenScreenDeviceSettingActivity_ViewBinding(
      RaiseWristBrightenScreenDeviceSettingActivity target, View source) {
    this.target = target;

    target.csbTips = Utils.findRequiredViewAsType(source, R.id.csb_tips, "field 'csbTips'", CustomSwitchButton.class);
  }

  @Override
  public void unbind() {
    RaiseWristBrightenScreenDeviceSettingActivity target = this.target;
    // The target reference is nulled first, so a repeated unbind call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.csbTips = null;
  }
}

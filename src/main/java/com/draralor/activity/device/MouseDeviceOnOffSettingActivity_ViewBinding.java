/*
 * Looks up the single switch in the mouse settings layout and assigns it to the activity; unbind
 * sets that field to null and throws if the bindings were already cleared.
 */
package com.draralor.activity.device;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.draralor.R;
import com.draralor.view.CustomSwitchButton;

public class MouseDeviceOnOffSettingActivity_ViewBinding implements Unbinder {
  private MouseDeviceOnOffSettingActivity target;

  public MouseDeviceOnOffSettingActivity_ViewBinding(MouseDeviceOnOffSettingActivity target,
      View source) {
    this.target = target;

    // Throws if the layout lacks csb_tips or that view is not a CustomSwitchButton.
    target.csbTips = Utils.findRequiredViewAsType(source, R.id.csb_tips, "field 'csbTips'", CustomSwitchButton.class);
  }

  @Override
  public void unbind() {
    MouseDeviceOnOffSettingActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.csbTips = null;
  }
}

/*
 * ButterKnife binder for MouseSettingActivity: the constructor finds the panel and the switch by
 * id in the source view and assigns them to the activity's fields, and unbind clears both.
 */
package com.draralor.activity.device;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.draralor.R;
import com.draralor.view.CustomSwitchButton;

public class MouseSettingActivity_ViewBinding implements Unbinder {
  private MouseSettingActivity target;

  public MouseSettingActivity_ViewBinding(MouseSettingActivity target, View source) {
    this.target = target;

    target.mMouseSettingLl = Utils.findRequiredViewAsType(source, R.id.mouse_setting_ll, "field 'mMouseSettingLl'", LinearLayout.class);
    target.csbTips = Utils.findRequiredViewAsType(source, R.id.csb_tips, "field 'csbTips'", CustomSwitchButton.class);
  }

  @Override
  public void unbind() {
    MouseSettingActivity target = this.target;
    // A second unbind finds target already null and throws instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mMouseSettingLl = null;
    target.csbTips = null;
  }
}

/*
 * Attaches StepSettingActivity's two view fields by looking up csb_tips and tv_dynamic_title in
 * the given root view as the required types, and clears them again on unbind.
 */
package com.draralor.activity.device;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.draralor.R;
import com.draralor.view.CustomSwitchButton;

public class StepSettingActivity_ViewBinding implements Unbinder {
  private StepSettingActivity target;

  public StepSettingActivity_ViewBinding(StepSettingActivity target, View source) {
    this.target = target;

    target.csbTips = Utils.findRequiredViewAsType(source, R.id.csb_tips, "field 'csbTips'", CustomSwitchButton.class);
    target.tvDynamicTitle = Utils.findRequiredViewAsType(source, R.id.tv_dynamic_title, "field 'tvDynamicTitle'", TextView.class);
  }

  @Override
  public void unbind() {
    StepSettingActivity target = this.target;
    // A second unbind throws, because the first call has already dropped the target reference.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.csbTips = null;
    target.tvDynamicTitle = null;
  }
}

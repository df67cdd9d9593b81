/*
 * Attaches StepTargetSettingActivity's seek bar and three label fields by looking up their ids in
 * the given root view as the required types, and clears all four on unbind.
 */
package com.draralor.activity.device;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.draralor.R;

public class StepTargetSettingActivity_ViewBinding implements Unbinder {
  private StepTargetSettingActivity target;

  public StepTargetSettingActivity_ViewBinding(StepTargetSettingActivity target, View source) {
    this.target = target;

    // Each lookup names the field it fills, so a missing or mistyped view fails with a message
    // that names that field.
    target.seekBar = Utils.findRequiredViewAsType(source, R.id.seekBar, "field 'seekBar'", SeekBar.class);
    target.tvCalories = Utils.findRequiredViewAsType(source, R.id.tv_calories, "field 'tvCalories'", TextView.class);
    target.tvDistance = Utils.findRequiredViewAsType(source, R.id.tv_distance, "field 'tvDistance'", TextView.class);
    target.tvTarget = Utils.findRequiredViewAsType(source, R.id.tv_target, "field 'tvTarget'", TextView.class);
  }

  @Override
  public void unbind() {
    StepTargetSettingActivity target = this.target;
    // Calling unbind twice throws, since the first call drops the target reference before clearing
    // the fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.seekBar = null;
    target.tvCalories = null;
    target.tvDistance = null;
    target.tvTarget = null;
  }
}

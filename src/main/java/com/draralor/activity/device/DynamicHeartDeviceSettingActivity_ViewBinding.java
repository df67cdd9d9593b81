/*
 * Connects DynamicHeartDeviceSettingActivity's annotated fields to views found under a source view
 * and routes taps on the interval row to the activity's doClick. unbind undoes all of this.
 */
package com.draralor.activity.device;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.draralor.R;
import com.draralor.view.CustomSwitchButton;

public class DynamicHeartDeviceSettingActivity_ViewBinding implements Unbinder {
  private DynamicHeartDeviceSettingActivity target;

  private View rlTimeIntervalView;

  public DynamicHeartDeviceSettingActivity_ViewBinding(final DynamicHeartDeviceSettingActivity target,
      View source) {
    this.target = target;

    View view;
    target.csbTips = Utils.findRequiredViewAsType(source, R.id.csb_tips, "field 'csbTips'", CustomSwitchButton.class);
    target.tvTimeInterval = Utils.findRequiredViewAsType(source, R.id.tv_time_interval, "field 'tvTimeInterval'", TextView.class);
    // The row is both a field and a click target, so it is looked up once and then cast. The raw
    // view is kept so that unbind can remove its listener.
    view = Utils.findRequiredView(source, R.id.rl_time_interval, "field 'rlTimeInterval' and method 'doClick'");
    target.rlTimeInterval = Utils.castView(view, R.id.rl_time_interval, "field 'rlTimeInterval'", RelativeLayout.class);
    rlTimeIntervalView = view;
    // DebouncingOnClickListener ignores rapid repeat taps before forwarding to the activity's
    // doClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.doClick(p0);
      }
    });
    target.ivTimeInterval = Utils.findRequiredViewAsType(source, R.id.iv_time_interval, "field 'ivTimeInterval'", ImageView.class);
  }

  @Override
  public void unbind() {
    DynamicHeartDeviceSettingActivity target = this.target;
    // Because target is cleared on the first call, a second unbind throws instead of nulling
    // fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.csbTips = null;
    target.tvTimeInterval = null;
    target.rlTimeInterval = null;
    target.ivTimeInterval = null;

    rlTimeIntervalView.setOnClickListener(null);
    rlTimeIntervalView = null;
  }
}

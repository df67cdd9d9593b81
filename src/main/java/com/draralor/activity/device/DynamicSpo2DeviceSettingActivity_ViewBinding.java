/*
 * Binds the dynamic SpO2 settings screen to its layout: the constructor looks up five views and
 * stores them in the activity's fields, and the interval row also gets a click listener that
 * forwards to the activity's doClick. unbind reverses this, nulling the activity fields and
 * detaching the listener, and throws if called a second time.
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

public class DynamicSpo2DeviceSettingActivity_ViewBinding implements Unbinder {
  private DynamicSpo2DeviceSettingActivity target;

  private View view2131296938;

  public DynamicSpo2DeviceSettingActivity_ViewBinding(
      final DynamicSpo2DeviceSettingActivity target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws if the id is missing or the view is not of the stated class.
    target.csbTips = Utils.findRequiredViewAsType(source, R.id.csb_tips, "field 'csbTips'", CustomSwitchButton.class);
    target.tvTimeInterval = Utils.findRequiredViewAsType(source, R.id.tv_time_interval, "field 'tvTimeInterval'", TextView.class);
    // The interval row is fetched once and used both as a field and as the click source; it is
    // also kept here so unbind can detach its listener.
    view = Utils.findRequiredView(source, R.id.rl_time_interval, "field 'rlTimeInterval' and method 'doClick'");
    target.rlTimeInterval = Utils.castView(view, R.id.rl_time_interval, "field 'rlTimeInterval'", RelativeLayout.class);
    view2131296938 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.doClick(p0);
      }
    });
    target.ivTimeInterval = Utils.findRequiredViewAsType(source, R.id.iv_time_interval, "field 'ivTimeInterval'", ImageView.class);
    target.tvDynamicTitle = Utils.findRequiredViewAsType(source, R.id.tv_dynamic_title, "field 'tvDynamicTitle'", TextView.class);
  }

  @Override
  public void unbind() {
    DynamicSpo2DeviceSettingActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.csbTips = null;
    target.tvTimeInterval = null;
    target.rlTimeInterval = null;
    target.ivTimeInterval = null;
    target.tvDynamicTitle = null;

    view2131296938.setOnClickListener(null);
    view2131296938 = null;
  }
}

/*
 * Connects the notification-settings and accessibility-settings buttons to
 * AppMsgNotifySettingActivity.doClick through debouncing click listeners, and keeps those views so
 * unbind can remove the listeners. findRequiredView fails if a view is missing, naming doClick in
 * its message.
 */
package com.draralor.activity.device;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.draralor.R;

public class AppMsgNotifySettingActivity_ViewBinding implements Unbinder {
  private AppMsgNotifySettingActivity target;

  /**
   * Hold the two bound buttons until unbind clears them.
   */
  private View view2131296853;

  private View view2131296852;

  public AppMsgNotifySettingActivity_ViewBinding(final AppMsgNotifySettingActivity target,
      View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.btn_notification_settings, "method 'doClick'");
    view2131296853 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.doClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_accessibility_settings, "method 'doClick'");
    view2131296852 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.doClick(p0);
      }
    });
  }

  /**
   * Detaches both listeners and drops the references; a second call throws because target is
   * already null.
   */
  @Override
  public void unbind() {
    if (this.target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    view2131296853.setOnClickListener(null);
    view2131296853 = null;
    view2131296852.setOnClickListener(null);
    view2131296852 = null;
  }
}

/*
 * Wires BindWifiDeviceActivity's views for ButterKnife: the constructor fills mConnectingBgIv and
 * routes debounced clicks on tv_connected to the activity's doClick, and unbind undoes both.
 */
package com.draralor.activity.device;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.draralor.R;

public class BindWifiDeviceActivity_ViewBinding implements Unbinder {
  private BindWifiDeviceActivity target;

  private View connectedView;

  public BindWifiDeviceActivity_ViewBinding(final BindWifiDeviceActivity target, View source) {
    this.target = target;

    View view;
    target.mConnectingBgIv = Utils.findRequiredViewAsType(source, R.id.img_conntecting_bg, "field 'mConnectingBgIv'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.tv_connected, "method 'doClick'");
    connectedView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.doClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    BindWifiDeviceActivity target = this.target;
    // Calling unbind a second time throws, because the first call clears the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mConnectingBgIv = null;

    // Removing the listener means the view no longer holds a reference back to the activity.
    connectedView.setOnClickListener(null);
    connectedView = null;
  }
}

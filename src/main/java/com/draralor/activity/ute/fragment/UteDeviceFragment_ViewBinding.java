/*
 * Butter Knife binding for UteDeviceFragment: the constructor resolves each view from source into
 * the fragment's fields, and unbind later nulls them. Every lookup uses a required finder, so a
 * layout that lacks any of these ids fails at construction rather than at first use. The two
 * button views are kept in fields because unbind has to remove their click listeners. unbind works
 * once, and a second call throws.
 */
package com.draralor.activity.ute.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.draralor.R;

/**
 * Binds six views and sends clicks from both buttons to target.doClick through
 * DebouncingOnClickListener.
 */
public class UteDeviceFragment_ViewBinding implements Unbinder {
  private UteDeviceFragment target;

  private View scanView;

  private View disconnectView;

  public UteDeviceFragment_ViewBinding(final UteDeviceFragment target, View source) {
    this.target = target;

    View view;
    target.mDeviceInfoLl = Utils.findRequiredViewAsType(source, R.id.ll_device_info, "field 'mDeviceInfoLl'", LinearLayout.class);
    target.mDeviceScanLl = Utils.findRequiredViewAsType(source, R.id.ll_device_scan, "field 'mDeviceScanLl'", LinearLayout.class);
    target.mDeviceNameTv = Utils.findRequiredViewAsType(source, R.id.tv_device_name, "field 'mDeviceNameTv'", TextView.class);
    target.mDeviceMacTv = Utils.findRequiredViewAsType(source, R.id.tv_device_mac, "field 'mDeviceMacTv'", TextView.class);
    target.mBatteryIv = Utils.findRequiredViewAsType(source, R.id.iv_battery, "field 'mBatteryIv'", ImageView.class);
    target.mDeviceVersionTv = Utils.findRequiredViewAsType(source, R.id.tv_device_version, "field 'mDeviceVersionTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.bt_scan, "method 'doClick'");
    scanView = view;
    // The debouncing listener ignores a click that comes in before the previous click has been
    // handled; the fragment's doClick adds its own fast-click check on top.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.doClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_disconnect, "method 'doClick'");
    disconnectView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.doClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    UteDeviceFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mDeviceInfoLl = null;
    target.mDeviceScanLl = null;
    target.mDeviceNameTv = null;
    target.mDeviceMacTv = null;
    target.mBatteryIv = null;
    target.mDeviceVersionTv = null;

    // Removing the listeners drops the anonymous classes that hold target, so the buttons no
    // longer keep the fragment reachable.
    scanView.setOnClickListener(null);
    scanView = null;
    disconnectView.setOnClickListener(null);
    disconnectView = null;
  }
}

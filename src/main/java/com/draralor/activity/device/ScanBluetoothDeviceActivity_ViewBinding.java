/*
 * Connects ScanBluetoothDeviceActivity's views: it looks up scan_tv and scan_tip_tv into the
 * activity's fields and routes clicks on scan_tv and help_btn to doClick through Butter Knife's
 * debouncing listener. unbind undoes all of it.
 */
package com.draralor.activity.device;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.draralor.R;

public class ScanBluetoothDeviceActivity_ViewBinding implements Unbinder {
  private ScanBluetoothDeviceActivity target;

  private View scanTvView;

  private View helpBtnView;

  public ScanBluetoothDeviceActivity_ViewBinding(final ScanBluetoothDeviceActivity target,
      View source) {
    this.target = target;

    View view;
    // A missing view makes this lookup throw, and the message names the field and method that
    // needed it.
    view = Utils.findRequiredView(source, R.id.scan_tv, "field 'mScanTv' and method 'doClick'");
    target.mScanTv = Utils.castView(view, R.id.scan_tv, "field 'mScanTv'", TextView.class);
    scanTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.doClick(p0);
      }
    });
    target.mScanTipTv = Utils.findRequiredViewAsType(source, R.id.scan_tip_tv, "field 'mScanTipTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.help_btn, "method 'doClick'");
    helpBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.doClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    ScanBluetoothDeviceActivity target = this.target;
    // A second unbind throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mScanTv = null;
    target.mScanTipTv = null;

    // Listeners are removed so the views stop calling into the released activity.
    scanTvView.setOnClickListener(null);
    scanTvView = null;
    helpBtnView.setOnClickListener(null);
    helpBtnView = null;
  }
}

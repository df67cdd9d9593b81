/*
 * Wires a CommonScanBluetoothDeviceActivity to its layout. The constructor looks up four views by
 * id, stores them in the activity's fields, and routes clicks from two of them to the activity's
 * doClick. unbind reverses this once, clearing the fields and detaching both listeners. The target
 * field doubles as the flag that says whether the binding is still live.
 */
package com.draralor.activity.device;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.draralor.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class CommonScanBluetoothDeviceActivity_ViewBinding implements Unbinder {
  private CommonScanBluetoothDeviceActivity target;

  /**
   * This is the same view as mScanTv, kept separately because unbind nulls the activity field
   * first and still needs this view to detach its listener.
   */
  private View scanTvView;

  private View clickView2131298023;

  public CommonScanBluetoothDeviceActivity_ViewBinding(final CommonScanBluetoothDeviceActivity target,
      View source) {
    this.target = target;

    View view;
    // If img_stop_scan is absent, findRequiredView throws IllegalStateException with the quoted
    // description, so a broken layout fails at bind time rather than leaving a null field.
    view = Utils.findRequiredView(source, R.id.img_stop_scan, "field 'mScanTv' and method 'doClick'");
    target.mScanTv = Utils.castView(view, R.id.img_stop_scan, "field 'mScanTv'", TextView.class);
    scanTvView = view;
    // DebouncingOnClickListener shares one enabled flag across all its instances, so after a click
    // on either view, every debounced click in the app is ignored until that flag is reset on the
    // next main-thread pass.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.doClick(v);
      }
    });
    target.mScanTipTv = Utils.findRequiredViewAsType(source, R.id.tv_device_scan, "field 'mScanTipTv'", TextView.class);
    target.mRv = Utils.findRequiredViewAsType(source, R.id.rv_device_list, "field 'mRv'", RecyclerView.class);
    target.mDeviceVisibleTipTv = Utils.findRequiredViewAsType(source, R.id.tv_discovery_device_tip, "field 'mDeviceVisibleTipTv'", TextView.class);
    // This view gets a click handler but no activity field, so clickView2131298023 is the only
    // reference unbind has to it.
    view = Utils.findRequiredView(source, R.id.img_no_device, "method 'doClick'");
    clickView2131298023 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.doClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    CommonScanBluetoothDeviceActivity target = this.target;
    // A second call throws here instead of dereferencing view fields that the first call already
    // nulled.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mScanTv = null;
    target.mScanTipTv = null;
    target.mRv = null;
    target.mDeviceVisibleTipTv = null;

    // Each anonymous listener captures target, so removing it keeps a late click from reaching the
    // unbound activity.
    scanTvView.setOnClickListener(null);
    scanTvView = null;
    clickView2131298023.setOnClickListener(null);
    clickView2131298023 = null;
  }
}

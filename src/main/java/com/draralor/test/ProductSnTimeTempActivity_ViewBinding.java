/*
 * Binds ProductSnTimeTempActivity's views from a source view and sends taps on seven of them to
 * its doClick, and unbind undoes both. The constructor finds each view by id, failing with the
 * quoted field or method name when the view is missing or of the wrong type, and keeps each
 * clickable view in a field so unbind can detach its listener. unbind works once; a second call
 * throws because target is already null.
 */
package com.draralor.test;

import com.draralor.R;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class ProductSnTimeTempActivity_ViewBinding implements Unbinder {
  private ProductSnTimeTempActivity target;

  /**
   * Kept only so unbind can remove the click listener; the same holds for the other view fields
   * below.
   */
  private View productTimeView;

  private View productScanView;

  private View writeTimeView;

  private View writeSnTimeView;

  private View viewLogView;

  private View writeSnView;

  private View calibrateView;

  public ProductSnTimeTempActivity_ViewBinding(final ProductSnTimeTempActivity target, View source) {
    this.target = target;

    View view;
    target.mResultTv = Utils.findRequiredViewAsType(source, R.id.result_tv, "field 'mResultTv'", TextView.class);
    target.mRv = Utils.findRequiredViewAsType(source, R.id.rv, "field 'mRv'", RecyclerView.class);
    target.mBluetoothHeaderEt = Utils.findRequiredViewAsType(source, R.id.ble_header_et, "field 'mBluetoothHeaderEt'", EditText.class);
    target.mSnEt = Utils.findRequiredViewAsType(source, R.id.sn_et, "field 'mSnEt'", EditText.class);
    // product_time and product_scan_tv are both bound fields and click sources, so each is found
    // once and then cast.
    view = Utils.findRequiredView(source, R.id.product_time, "field 'mProductTimeTv' and method 'doClick'");
    target.mProductTimeTv = Utils.castView(view, R.id.product_time, "field 'mProductTimeTv'", TextView.class);
    productTimeView = view;
    // DebouncingOnClickListener drops rapid repeat taps before forwarding to doClick, which has
    // its own fast-click check.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.doClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.product_scan_tv, "field 'mProductScanTv' and method 'doClick'");
    target.mProductScanTv = Utils.castView(view, R.id.product_scan_tv, "field 'mProductScanTv'", TextView.class);
    productScanView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.doClick(p0);
      }
    });
    // The remaining five views only forward taps, and doClick's switch tells them apart by id.
    view = Utils.findRequiredView(source, R.id.write_sn_time, "method 'doClick'");
    writeSnTimeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.doClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.view_log, "method 'doClick'");
    viewLogView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.doClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.write_sn, "method 'doClick'");
    writeSnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.doClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.write_time, "method 'doClick'");
    writeTimeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.doClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.calibrate_tv, "method 'doClick'");
    calibrateView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.doClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    ProductSnTimeTempActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The activity's view fields are nulled so it no longer holds its views after unbinding.
    target.mResultTv = null;
    target.mRv = null;
    target.mBluetoothHeaderEt = null;
    target.mSnEt = null;
    target.mProductTimeTv = null;
    target.mProductScanTv = null;

    // Each listener is removed before its field is cleared, so the views stop calling into the
    // activity.
    productTimeView.setOnClickListener(null);
    productTimeView = null;
    productScanView.setOnClickListener(null);
    productScanView = null;
    writeSnTimeView.setOnClickListener(null);
    writeSnTimeView = null;
    viewLogView.setOnClickListener(null);
    viewLogView = null;
    writeSnView.setOnClickListener(null);
    writeSnView = null;
    writeTimeView.setOnClickListener(null);
    writeTimeView = null;
    calibrateView.setOnClickListener(null);
    calibrateView = null;
  }
}

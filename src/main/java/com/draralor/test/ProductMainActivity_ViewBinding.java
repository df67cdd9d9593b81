/*
 * Connects the layout's twelve clickable views to ProductMainActivity.doClick. The constructor
 * looks up each required view by id, keeps a reference to it and sets a debouncing listener that
 * forwards the click. unbind removes each of those listeners and drops the references. It may run
 * once per binding; a second call throws IllegalStateException.
 */
package com.draralor.test;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.draralor.R;

public class ProductMainActivity_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind; a null value marks the bindings as already released.
   */
  private ProductMainActivity target;

  /**
   * One field per bound view, kept so that unbind can detach the listener set on it.
   */
  private View ringTest1View;

  private View ringTestNewView;

  private View ringTest2View;

  private View x3TestView;

  private View snTimeTempView;

  private View uploadLogView;

  private View updateView;

  private View deviceTypeLabelView;

  private View activeView;

  private View activeDeviceView;

  private View activeLogView;

  private View logoutView;

  /**
   * Each id must exist in source; the string names the bound method for the error that
   * findRequiredView raises when a view is missing.
   */
  public ProductMainActivity_ViewBinding(ProductMainActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.btn_ring_test_1, "method 'doClick'");
    ringTest1View = view;
    // The debouncing listener ignores further clicks until the current one has been handled, then
    // passes the clicked view to doClick, which switches on its id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View v) {
        target.doClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_ring_test_new, "method 'doClick'");
    ringTestNewView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View v) {
        target.doClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_ring_test_2, "method 'doClick'");
    ringTest2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View v) {
        target.doClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_x3_test, "method 'doClick'");
    x3TestView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View v) {
        target.doClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_ring_sn_time_temp, "method 'doClick'");
    snTimeTempView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View v) {
        target.doClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_ring_upload_log, "method 'doClick'");
    uploadLogView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View v) {
        target.doClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_ring_update, "method 'doClick'");
    updateView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View v) {
        target.doClick(v);
      }
    });
    // The device-type label is bound as well, so tapping its text opens the wheel dialog through
    // doClick.
    view = Utils.findRequiredView(source, R.id.tv_device_type_label, "method 'doClick'");
    deviceTypeLabelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View v) {
        target.doClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_ring_active, "method 'doClick'");
    activeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View v) {
        target.doClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_ring_active_device, "method 'doClick'");
    activeDeviceView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View v) {
        target.doClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_ring_active_log, "method 'doClick'");
    activeLogView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View v) {
        target.doClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_logout, "method 'doClick'");
    logoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View v) {
        target.doClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    // Copies target into a local and nulls the field before anything else, so a second call finds
    // null and throws.
    ProductMainActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Each listener is set to null before its reference is dropped, so the views no longer call
    // back into the activity.
    ringTest1View.setOnClickListener(null);
    ringTest1View = null;
    ringTestNewView.setOnClickListener(null);
    ringTestNewView = null;
    ringTest2View.setOnClickListener(null);
    ringTest2View = null;
    x3TestView.setOnClickListener(null);
    x3TestView = null;
    snTimeTempView.setOnClickListener(null);
    snTimeTempView = null;
    uploadLogView.setOnClickListener(null);
    uploadLogView = null;
    updateView.setOnClickListener(null);
    updateView = null;
    deviceTypeLabelView.setOnClickListener(null);
    deviceTypeLabelView = null;
    activeView.setOnClickListener(null);
    activeView = null;
    activeDeviceView.setOnClickListener(null);
    activeDeviceView = null;
    activeLogView.setOnClickListener(null);
    activeLogView = null;
    logoutView.setOnClickListener(null);
    logoutView = null;
  }
}

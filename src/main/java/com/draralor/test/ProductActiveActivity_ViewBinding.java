/*
 * Binds ProductActiveActivity's view fields to views in a given layout and sends clicks on three
 * of those views to the activity's doClick; unbind undoes both. The constructor looks up each view
 * by id, failing if a view is absent or of the wrong type, and keeps the three clickable views so
 * that their listeners can be removed later. unbind may run only once, and a second call throws.
 */
package com.draralor.test;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.draralor.R;

public class ProductActiveActivity_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and cleared by unbind; a null value is how a repeated unbind is
   * detected.
   */
  private ProductActiveActivity target;

  /**
   * The clickable views are held only so that unbind can detach their listeners.
   */
  private View startOrStopView;

  private View resetView;

  private View deviceFailView;

  public ProductActiveActivity_ViewBinding(final ProductActiveActivity target, View source) {
    this.target = target;

    View view;
    target.mNumTv = Utils.findRequiredViewAsType(source, R.id.tv_device_id, "field 'mNumTv'", TextView.class);
    target.mFailNumTv = Utils.findRequiredViewAsType(source, R.id.tv_device_fail_num, "field 'mFailNumTv'", TextView.class);
    target.mStartTimeTv = Utils.findRequiredViewAsType(source, R.id.tv_device_start_time, "field 'mStartTimeTv'", TextView.class);
    target.mResultTv = Utils.findRequiredViewAsType(source, R.id.tv_device_result, "field 'mResultTv'", TextView.class);
    // The start/stop view is both a field and a click source, so it is looked up once and then
    // cast for the field.
    view = Utils.findRequiredView(source, R.id.tv_start_or_stop, "field 'mStartOrStopTv' and method 'doClick'");
    target.mStartOrStopTv = Utils.castView(view, R.id.tv_start_or_stop, "field 'mStartOrStopTv'", TextView.class);
    startOrStopView = view;
    // Suppresses rapid repeat clicks before forwarding to the activity's doClick, which tells the
    // three sources apart by view id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.doClick(v);
      }
    });
    target.mRv = Utils.findRequiredViewAsType(source, R.id.rv_device, "field 'mRv'", RecyclerView.class);
    target.mProgressBarRl = Utils.findRequiredViewAsType(source, R.id.rl_progressbar, "field 'mProgressBarRl'", RelativeLayout.class);
    target.mProgressbarIv = Utils.findRequiredViewAsType(source, R.id.iv_progressbar, "field 'mProgressbarIv'", ImageView.class);
    target.mBluetoothHeaderEt = Utils.findRequiredViewAsType(source, R.id.et_BluetoothHeader, "field 'mBluetoothHeaderEt'", EditText.class);
    // The reset and fail views only receive clicks and are not stored in any activity field.
    view = Utils.findRequiredView(source, R.id.tv_reset, "method 'doClick'");
    resetView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.doClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_device_fail, "method 'doClick'");
    deviceFailView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.doClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    ProductActiveActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the fields are reset, so any later call fails at the null check
    // above.
    this.target = null;

    target.mNumTv = null;
    target.mFailNumTv = null;
    target.mStartTimeTv = null;
    target.mResultTv = null;
    target.mStartOrStopTv = null;
    target.mRv = null;
    target.mProgressBarRl = null;
    target.mProgressbarIv = null;
    target.mBluetoothHeaderEt = null;

    // Removing the listeners drops the anonymous listeners' references to the activity.
    startOrStopView.setOnClickListener(null);
    startOrStopView = null;
    resetView.setOnClickListener(null);
    resetView = null;
    deviceFailView.setOnClickListener(null);
    deviceFailView = null;
  }
}

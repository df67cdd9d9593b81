/*
 * Binds UteMainFragment's annotated fields to views of the inflated layout and connects its click
 * handler. The constructor looks up each required view by id and casts it to the field's type,
 * then routes clicks on the device-status row to doClick through a debouncing listener. unbind
 * reverses this. It sets every bound field to null so later null checks in the fragment see a
 * released view, and it detaches the listener.
 */
package com.draralor.activity.ute.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.draralor.R;

public class UteMainFragment_ViewBinding implements Unbinder {
  private UteMainFragment target;

  /**
   * The clickable view is kept so unbind can remove its listener after the fragment's field has
   * been set to null.
   */
  private View deviceStatusView;

  public UteMainFragment_ViewBinding(final UteMainFragment target, View source) {
    this.target = target;

    View view;
    target.mBigStepCl = Utils.findRequiredViewAsType(source, R.id.ute_main_fragment_view, "field 'mBigStepCl'", ConstraintLayout.class);
    target.mBigStepTv = Utils.findRequiredViewAsType(source, R.id.tv_big_step, "field 'mBigStepTv'", TextView.class);
    target.mTitleLl = Utils.findRequiredViewAsType(source, R.id.rl_title, "field 'mTitleLl'", RelativeLayout.class);
    target.mWeatherIv = Utils.findRequiredViewAsType(source, R.id.iv_weather, "field 'mWeatherIv'", ImageView.class);
    target.mWeatherTv = Utils.findRequiredViewAsType(source, R.id.tv_weather, "field 'mWeatherTv'", TextView.class);
    target.mStepTv = Utils.findRequiredViewAsType(source, R.id.tv_step, "field 'mStepTv'", TextView.class);
    // This id supplies both a field and the click handler, so it is looked up once, then cast and
    // wired.
    view = Utils.findRequiredView(source, R.id.ll_device_status, "field 'mDeviceStatusLl' and method 'doClick'");
    target.mDeviceStatusLl = Utils.castView(view, R.id.ll_device_status, "field 'mDeviceStatusLl'", LinearLayout.class);
    deviceStatusView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.doClick(p0);
      }
    });
    target.mDeviceStatusIv = Utils.findRequiredViewAsType(source, R.id.iv_device_status, "field 'mDeviceStatusIv'", ImageView.class);
    target.mRv = Utils.findRequiredViewAsType(source, R.id.rv_health_card, "field 'mRv'", RecyclerView.class);
    target.mSmartRefreshLayout = Utils.findRequiredViewAsType(source, R.id.ute_main_fragment_view_9, "field 'mSmartRefreshLayout'", SmartRefreshLayout.class);
    target.mScrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'mScrollView'", NestedScrollView.class);
  }

  @Override
  public void unbind() {
    UteMainFragment target = this.target;
    // Calling unbind a second time throws, because target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBigStepCl = null;
    target.mBigStepTv = null;
    target.mTitleLl = null;
    target.mWeatherIv = null;
    target.mWeatherTv = null;
    target.mStepTv = null;
    target.mDeviceStatusLl = null;
    target.mDeviceStatusIv = null;
    target.mRv = null;
    target.mSmartRefreshLayout = null;
    target.mScrollView = null;

    deviceStatusView.setOnClickListener(null);
    deviceStatusView = null;
  }
}

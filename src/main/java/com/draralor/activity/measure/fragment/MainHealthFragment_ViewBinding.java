/*
 * Wires MainHealthFragment's three view fields and its menu click handler to the inflated layout,
 * then detaches them. The constructor looks up each view by id, failing if one is missing or of
 * the wrong type, and routes menu icon clicks through a debouncing listener to doClick. unbind
 * nulls the fields and removes that listener; a second call throws IllegalStateException.
 */
package com.draralor.activity.measure.fragment;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.draralor.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

public class MainHealthFragment_ViewBinding implements Unbinder {
  private MainHealthFragment target;

  /**
   * Kept so unbind can remove the click listener after target.mMenuIv has been set to null.
   */
  private View viewMenu;

  public MainHealthFragment_ViewBinding(final MainHealthFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.iv_menu, "field 'mMenuIv' and method 'doClick'");
    target.mMenuIv = Utils.castView(view, R.id.iv_menu, "field 'mMenuIv'", ImageView.class);
    viewMenu = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.doClick(v);
      }
    });
    target.mRv = Utils.findRequiredViewAsType(source, R.id.rv_health, "field 'mRv'", RecyclerView.class);
    target.mSmartRefreshLayout = Utils.findRequiredViewAsType(source, R.id.smartRefreshLayout, "field 'mSmartRefreshLayout'", SmartRefreshLayout.class);
  }

  @Override
  public void unbind() {
    MainHealthFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mMenuIv = null;
    target.mRv = null;
    target.mSmartRefreshLayout = null;

    viewMenu.setOnClickListener(null);
    viewMenu = null;
  }
}

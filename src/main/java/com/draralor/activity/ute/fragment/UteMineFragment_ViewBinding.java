/*
 * Binds UteMineFragment's avatar and two text fields by id, and connects three clickable cards to
 * clickCard through debouncing listeners. Each clicked view is kept in its own field so unbind can
 * detach every listener after setting the fragment's fields to null. unbind throws if it is called
 * again after the bindings are cleared. Each lookup is required, so a layout missing any of these
 * ids fails when the binding is created.
 */
package com.draralor.activity.ute.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.draralor.R;

public class UteMineFragment_ViewBinding implements Unbinder {
  private UteMineFragment target;

  private View userInfoView;

  private View settingsView;

  private View syncView;

  public UteMineFragment_ViewBinding(final UteMineFragment target, View source) {
    this.target = target;

    View view;
    target.ivUserHead = Utils.findRequiredViewAsType(source, R.id.iv_user_avatar, "field 'ivUserHead'", ImageView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.ute_mine_fragment_view, "field 'tvName'", TextView.class);
    target.tvAccount = Utils.findRequiredViewAsType(source, R.id.tv_login_name, "field 'tvAccount'", TextView.class);
    // The three cards have no fields of their own. Each is looked up only to attach the click
    // listener, and all three route to the same clickCard method, which tells them apart by id.
    view = Utils.findRequiredView(source, R.id.tv_user_info, "method 'clickCard'");
    userInfoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickCard(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_system_setting, "method 'clickCard'");
    settingsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickCard(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_manual_sync, "method 'clickCard'");
    syncView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickCard(p0);
      }
    });
  }

  @Override
  public void unbind() {
    UteMineFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivUserHead = null;
    target.tvName = null;
    target.tvAccount = null;

    userInfoView.setOnClickListener(null);
    userInfoView = null;
    settingsView.setOnClickListener(null);
    settingsView = null;
    syncView.setOnClickListener(null);
    syncView = null;
  }
}

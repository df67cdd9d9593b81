package com.draralor.activity.ute.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

/**
 * Binds UteMineFragment's three views and three click targets. Each lookup throws if its view is
 * missing.
 */
public class UteMineFragment_ViewBinding implements Unbinder {
  private UteMineFragment target;

  private View userInfoView;

  private View settingsView;

  private View syncView;

  public UteMineFragment_ViewBinding(final UteMineFragment target, View source) {
    this.target = target;

    View view;
    target.ivUserHead = Utils.findRequiredViewAsType(source, 2131296775, "field 'ivUserHead'", ImageView.class);
    target.tvName = Utils.findRequiredViewAsType(source, 2131297882, "field 'tvName'", TextView.class);
    target.tvAccount = Utils.findRequiredViewAsType(source, 2131297881, "field 'tvAccount'", TextView.class);
    // The three card views have no field; they are kept only so unbind can remove their listeners.
    view = Utils.findRequiredView(source, 2131297401, "method 'clickCard'");
    userInfoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickCard(p0);
      }
    });
    view = Utils.findRequiredView(source, 2131298093, "method 'clickCard'");
    settingsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickCard(p0);
      }
    });
    view = Utils.findRequiredView(source, 2131298211, "method 'clickCard'");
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
    // Bindings can be cleared only once; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivUserHead = null;
    target.tvName = null;
    target.tvAccount = null;

    // Listeners are removed before the references are dropped.
    userInfoView.setOnClickListener(null);
    userInfoView = null;
    settingsView.setOnClickListener(null);
    settingsView = null;
    syncView.setOnClickListener(null);
    syncView = null;
  }
}

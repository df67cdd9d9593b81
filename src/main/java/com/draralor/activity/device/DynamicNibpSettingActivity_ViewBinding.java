/*
 * Wires click handling for five views of a DynamicNibpSettingActivity layout. The constructor
 * looks up the two interval labels, the start and end time labels and the start button in the
 * given root view, and routes each click to the activity's doClick with the clicked view. Each
 * looked-up view is kept in its own field so that unbind can later detach its listener; unbind may
 * run only once, and after it the activity is no longer referenced.
 */
package com.draralor.activity.device;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class DynamicNibpSettingActivity_ViewBinding implements Unbinder {
  private DynamicNibpSettingActivity target;

  private View view2131298072;

  private View view2131298084;

  private View view2131297684;

  private View view2131297919;

  private View view2131296380;

  public DynamicNibpSettingActivity_ViewBinding(final DynamicNibpSettingActivity target,
      View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is absent from source, so the layout must contain all five
    // of these ids; the quoted text only appears in that error message.
    view = Utils.findRequiredView(source, com.draralor.R.id.tv_interval_B, "method 'doClick'");
    view2131298072 = view;
    // The debouncing listener filters rapid repeat clicks, so a quick double tap reaches doClick
    // once rather than twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.doClick(p0);
      }
    });
    view = Utils.findRequiredView(source, com.draralor.R.id.tv_interval_A, "method 'doClick'");
    view2131298084 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.doClick(p0);
      }
    });
    view = Utils.findRequiredView(source, com.draralor.R.id.tv_start_time, "method 'doClick'");
    view2131297684 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.doClick(p0);
      }
    });
    view = Utils.findRequiredView(source, com.draralor.R.id.tv_end_time, "method 'doClick'");
    view2131297919 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.doClick(p0);
      }
    });
    view = Utils.findRequiredView(source, com.draralor.R.id.bt_start, "method 'doClick'");
    view2131296380 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.doClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    // A second unbind fails here instead of going on to call setOnClickListener on fields that
    // were already set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    view2131298072.setOnClickListener(null);
    view2131298072 = null;
    view2131298084.setOnClickListener(null);
    view2131298084 = null;
    view2131297684.setOnClickListener(null);
    view2131297684 = null;
    view2131297919.setOnClickListener(null);
    view2131297919 = null;
    view2131296380.setOnClickListener(null);
    view2131296380 = null;
  }
}

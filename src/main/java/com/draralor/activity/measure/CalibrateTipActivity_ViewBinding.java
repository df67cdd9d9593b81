/*
 * Wires the start-measure button of a CalibrateTipActivity to its doClick through a debouncing
 * listener. It keeps the button so unbind can detach that listener; unbind throws if called twice.
 */
package com.draralor.activity.measure;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.draralor.R;

public class CalibrateTipActivity_ViewBinding implements Unbinder {
  private CalibrateTipActivity target;

  private View doClickView;

  public CalibrateTipActivity_ViewBinding(final CalibrateTipActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.btn_start_measure, "method 'doClick'");
    doClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.doClick(view);
      }
    });
  }

  @Override
  public void unbind() {
    // Here the field itself is checked and cleared, so a second unbind finds it null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    doClickView.setOnClickListener(null);
    doClickView = null;
  }
}

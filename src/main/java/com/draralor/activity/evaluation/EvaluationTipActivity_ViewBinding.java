/*
 * Binds the tip screen's text view, checkbox and measure button to EvaluationTipActivity. The
 * checkbox forwards every check change to onCheckedChanged, and the button forwards debounced
 * clicks to doClick. Both views are kept so that unbind can remove those listeners after clearing
 * the fields.
 */
package com.draralor.activity.evaluation;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.draralor.R;

public class EvaluationTipActivity_ViewBinding implements Unbinder {
  private EvaluationTipActivity target;

  /**
   * Held only so unbind can detach the checked-change listener.
   */
  private View cbView;

  private View measureView;

  public EvaluationTipActivity_ViewBinding(final EvaluationTipActivity target, View source) {
    this.target = target;

    View view;
    target.tvEvaluationTip = Utils.findRequiredViewAsType(source, R.id.evaluation_tip_content_tv, "field 'tvEvaluationTip'", TextView.class);
    view = Utils.findRequiredView(source, R.id.evaluation_tip_cb, "field 'cb' and method 'onCheckedChanged'");
    target.cb = Utils.castView(view, R.id.evaluation_tip_cb, "field 'cb'", CheckBox.class);
    cbView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton button, boolean checked) {
        target.onCheckedChanged(button, checked);
      }
    });
    view = Utils.findRequiredView(source, R.id.evaluation_tip_measure, "method 'doClick'");
    measureView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.doClick(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    EvaluationTipActivity target = this.target;
    // A second unbind finds target null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvEvaluationTip = null;
    target.cb = null;

    ((CompoundButton) cbView).setOnCheckedChangeListener(null);
    cbView = null;

    // Removing the click listener stops a later tap from calling doClick, and with it finish, on
    // the unbound activity.
    measureView.setOnClickListener(null);
    measureView = null;
  }
}

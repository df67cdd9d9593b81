/*
 * Sets the three result text views of a DrinkIndexResultActivity from the layout and nulls them
 * again in unbind. No listeners are attached, so unbind only clears fields, and it throws on a
 * second call.
 */
package com.draralor.activity.measure;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.draralor.R;

public class DrinkIndexResultActivity_ViewBinding implements Unbinder {
  private DrinkIndexResultActivity target;

  public DrinkIndexResultActivity_ViewBinding(DrinkIndexResultActivity target, View source) {
    this.target = target;

    target.mTipTv = Utils.findRequiredViewAsType(source, R.id.tv_drink_tip, "field 'mTipTv'", TextView.class);
    target.mRangeTv = Utils.findRequiredViewAsType(source, R.id.tv_drink_range, "field 'mRangeTv'", TextView.class);
    target.mResultTv = Utils.findRequiredViewAsType(source, R.id.tv_drink_result, "field 'mResultTv'", TextView.class);
  }

  @Override
  public void unbind() {
    DrinkIndexResultActivity target = this.target;
    // A second call throws, because the first one already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTipTv = null;
    target.mRangeTv = null;
    target.mResultTv = null;
  }
}

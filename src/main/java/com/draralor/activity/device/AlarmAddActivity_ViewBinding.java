/*
 * Connects AlarmAddActivity's annotated fields to views in the given layout. Taps on the delete
 * text and on the three row layouts go to the activity's doClick. The constructor does all lookups
 * at once; unbind undoes them and may run only once.
 */
package com.draralor.activity.device;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.draralor.R;

public class AlarmAddActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a second call to unbind is detected.
   */
  private AlarmAddActivity target;

  /**
   * Each clickable view is kept so that unbind can remove its listener.
   */
  private View deleteView;

  private View tagLayoutView;

  private View repeatLayoutView;

  private View modeLayoutView;

  public AlarmAddActivity_ViewBinding(final AlarmAddActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is not in the layout, and the quoted text names the field
    // and method in the error message.
    view = Utils.findRequiredView(source, R.id.delete_tal, "field 'mDeleteTv' and method 'doClick'");
    target.mDeleteTv = Utils.castView(view, R.id.delete_tal, "field 'mDeleteTv'", TextView.class);
    deleteView = view;
    // DebouncingOnClickListener drops a second tap that arrives before the first has been handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.doClick(p0);
      }
    });
    // These four views get no listener; findRequiredViewAsType finds each one and casts it in a
    // single step.
    target.mTipModeTv = Utils.findRequiredViewAsType(source, R.id.tip_mode_tv, "field 'mTipModeTv'", TextView.class);
    target.mTagTv = Utils.findRequiredViewAsType(source, R.id.tag_tv, "field 'mTagTv'", TextView.class);
    target.mRepeatTv = Utils.findRequiredViewAsType(source, R.id.repeat_tv, "field 'mRepeatTv'", TextView.class);
    target.mModeLl = Utils.findRequiredViewAsType(source, R.id.mode_layout, "field 'mModeLl'", LinearLayout.class);
    // The three row layouts are bound only for clicks and have no field in the activity.
    view = Utils.findRequiredView(source, R.id.alarm_edit_tag_layout, "method 'doClick'");
    tagLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.doClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.alarm_repeat_layout, "method 'doClick'");
    repeatLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.doClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.alarm_mode_layout, "method 'doClick'");
    modeLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.doClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    AlarmAddActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mDeleteTv = null;
    target.mTipModeTv = null;
    target.mTagTv = null;
    target.mRepeatTv = null;
    target.mModeLl = null;

    // Listeners are cleared so the views no longer point back at the activity once it is unbound.
    deleteView.setOnClickListener(null);
    deleteView = null;
    tagLayoutView.setOnClickListener(null);
    tagLayoutView = null;
    repeatLayoutView.setOnClickListener(null);
    repeatLayoutView = null;
    modeLayoutView.setOnClickListener(null);
    modeLayoutView = null;
  }
}

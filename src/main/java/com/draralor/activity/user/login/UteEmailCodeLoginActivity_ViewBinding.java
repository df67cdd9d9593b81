/*
 * Connects UteEmailCodeLoginActivity to its layout: it looks up the two edit fields and three text
 * views, and routes clicks from six views to the activity's doClick. The click views are kept in
 * fields because unbind must remove each listener after clearing the activity's references. Each
 * construction pairs with one unbind, and unbinding twice throws.
 */
package com.draralor.activity.user.login;

import com.draralor.R;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bravitec.frame.ui.widget.ClearEditTextView;

public class UteEmailCodeLoginActivity_ViewBinding implements Unbinder {
  private UteEmailCodeLoginActivity target;

  /**
   * Kept only so unbind can detach its listener; the same holds for the other five view fields.
   */
  private View getEmailCodeView;

  private View loginEmailView;

  private View emailErrorView;

  private View phoneNumberLoginView;

  private View otherView;

  private View secondOtherView;

  public UteEmailCodeLoginActivity_ViewBinding(final UteEmailCodeLoginActivity target,
      View source) {
    this.target = target;

    View view;
    target.mAddressEt = Utils.findRequiredViewAsType(source, R.id.et_address, "field 'mAddressEt'", ClearEditTextView.class);
    target.mCodeEt = Utils.findRequiredViewAsType(source, R.id.et_input_ver_code, "field 'mCodeEt'", ClearEditTextView.class);
    // findRequiredView throws when the id is missing, and castView throws when the view is not a
    // TextView; either message names the field and method.
    view = Utils.findRequiredView(source, R.id.tv_get_email_code, "field 'mGetEmailCodeTv' and method 'doClick'");
    target.mGetEmailCodeTv = Utils.castView(view, R.id.tv_get_email_code, "field 'mGetEmailCodeTv'", TextView.class);
    getEmailCodeView = view;
    // DebouncingOnClickListener drops a click that arrives before its re-enable post has run,
    // which filters double taps before doClick sees them.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.doClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_login_email, "field 'mLoginEmailTv' and method 'doClick'");
    target.mLoginEmailTv = Utils.castView(view, R.id.tv_login_email, "field 'mLoginEmailTv'", TextView.class);
    loginEmailView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.doClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_email_error, "field 'mEmailErrorTv' and method 'doClick'");
    target.mEmailErrorTv = Utils.castView(view, R.id.tv_email_error, "field 'mEmailErrorTv'", TextView.class);
    emailErrorView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.doClick(v);
      }
    });
    // These three views have no activity field, so only their click listener is bound.
    view = Utils.findRequiredView(source, R.id.tv_phone_number_login, "method 'doClick'");
    phoneNumberLoginView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.doClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_other, "method 'doClick'");
    otherView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.doClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_other2, "method 'doClick'");
    secondOtherView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.doClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    UteEmailCodeLoginActivity target = this.target;
    // The target is cleared before anything else, so a second call fails here instead of touching
    // null views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mAddressEt = null;
    target.mCodeEt = null;
    target.mGetEmailCodeTv = null;
    target.mLoginEmailTv = null;
    target.mEmailErrorTv = null;

    // Listeners are removed so the views no longer hold the activity through the anonymous
    // listener classes.
    getEmailCodeView.setOnClickListener(null);
    getEmailCodeView = null;
    loginEmailView.setOnClickListener(null);
    loginEmailView = null;
    emailErrorView.setOnClickListener(null);
    emailErrorView = null;
    phoneNumberLoginView.setOnClickListener(null);
    phoneNumberLoginView = null;
    otherView.setOnClickListener(null);
    otherView = null;
    secondOtherView.setOnClickListener(null);
    secondOtherView = null;
  }
}

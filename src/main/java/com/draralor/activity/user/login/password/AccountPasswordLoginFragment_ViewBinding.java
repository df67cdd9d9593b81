/*
 * Connects the fragment's fields and listeners to the views of an inflated layout, and later
 * undoes that wiring. The constructor looks up each view by id and casts it into the matching
 * fragment field. For clickable views it installs a listener that forwards to the fragment's
 * doClick, and for the checkbox one that forwards to checkChanged. Every view that got a listener
 * is also kept in its own field so unbind can detach it. unbind may run only once: it nulls the
 * fragment's view fields and removes every listener.
 */
package com.draralor.activity.user.login.password;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.draralor.R;

public class AccountPasswordLoginFragment_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind, which uses the null value to detect a second call.
   */
  private AccountPasswordLoginFragment target;

  private View accountView;

  private View loginButtonView;

  private View weChatView;

  private View qqView;

  private View registerView;

  private View rememberView;

  private View phoneCodeView;

  private View forgetPasswordView;

  private View moreTrainView;

  private View loginOtherView;

  /**
   * findRequiredView throws when source lacks the id and puts the description string into the
   * message, so a layout missing any of these views fails while binding rather than on first use.
   */
  public AccountPasswordLoginFragment_ViewBinding(final AccountPasswordLoginFragment target,
      View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.acet_account, "field 'mAccountCetv' and method 'doClick'");
    target.mAccountCetv = Utils.castView(view, R.id.acet_account, "field 'mAccountCetv'", AppCompatEditText.class);
    accountView = view;
    // DebouncingOnClickListener drops rapid repeat clicks, so a quick double tap on these views
    // reaches doClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.doClick(p0);
      }
    });
    // The password field gets no listener, so it is only found and cast, and no view field is kept
    // for unbinding.
    target.mPasswordCetv = Utils.findRequiredViewAsType(source, R.id.acet_password, "field 'mPasswordCetv'", AppCompatEditText.class);
    view = Utils.findRequiredView(source, R.id.btn_login, "field 'mLoginBt' and method 'doClick'");
    target.mLoginBt = Utils.castView(view, R.id.btn_login, "field 'mLoginBt'", Button.class);
    loginButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.doClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_weChat, "field 'mWeChat' and method 'doClick'");
    target.mWeChat = Utils.castView(view, R.id.tv_weChat, "field 'mWeChat'", TextView.class);
    weChatView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.doClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_qq, "field 'mQQ' and method 'doClick'");
    target.mQQ = Utils.castView(view, R.id.tv_qq, "field 'mQQ'", TextView.class);
    qqView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.doClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_register, "field 'mRegisterTv' and method 'doClick'");
    target.mRegisterTv = Utils.castView(view, R.id.tv_register, "field 'mRegisterTv'", TextView.class);
    registerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.doClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.cb_remember, "field 'mRememberCb' and method 'checkChanged'");
    target.mRememberCb = Utils.castView(view, R.id.cb_remember, "field 'mRememberCb'", CheckBox.class);
    rememberView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        // castParam narrows the CompoundButton to the Checkable that checkChanged takes; the
        // boolean argument is dropped, and checkChanged reads isChecked itself.
        target.checkChanged(Utils.castParam(p0, "onCheckedChanged", 0, "checkChanged", 0, Checkable.class));
      }
    });
    target.mShowLoginAccountIv = Utils.findRequiredViewAsType(source, R.id.iv_show_login_account, "field 'mShowLoginAccountIv'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.tv_phone_code, "field 'mPhoneCodeTv' and method 'doClick'");
    target.mPhoneCodeTv = Utils.castView(view, R.id.tv_phone_code, "field 'mPhoneCodeTv'", TextView.class);
    phoneCodeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.doClick(p0);
      }
    });
    // The views from here on have no fragment field; they are bound only so their clicks reach
    // doClick.
    view = Utils.findRequiredView(source, R.id.tv_forget_password, "method 'doClick'");
    forgetPasswordView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.doClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_more_train, "method 'doClick'");
    moreTrainView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.doClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_login_other, "method 'doClick'");
    loginOtherView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.doClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    AccountPasswordLoginFragment target = this.target;
    // A second unbind throws instead of silently working on views that have already been released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this, any fragment code that still reads these fields sees null, which is why the
    // fragment drops its pending success message when the view is destroyed.
    target.mAccountCetv = null;
    target.mPasswordCetv = null;
    target.mLoginBt = null;
    target.mWeChat = null;
    target.mQQ = null;
    target.mRegisterTv = null;
    target.mRememberCb = null;
    target.mShowLoginAccountIv = null;
    target.mPhoneCodeTv = null;

    // Detaching each listener stops the views from holding on to the fragment through the
    // anonymous listeners; each field is then cleared as well.
    accountView.setOnClickListener(null);
    accountView = null;
    loginButtonView.setOnClickListener(null);
    loginButtonView = null;
    weChatView.setOnClickListener(null);
    weChatView = null;
    qqView.setOnClickListener(null);
    qqView = null;
    registerView.setOnClickListener(null);
    registerView = null;
    ((CompoundButton) rememberView).setOnCheckedChangeListener(null);
    rememberView = null;
    phoneCodeView.setOnClickListener(null);
    phoneCodeView = null;
    forgetPasswordView.setOnClickListener(null);
    forgetPasswordView = null;
    moreTrainView.setOnClickListener(null);
    moreTrainView = null;
    loginOtherView.setOnClickListener(null);
    loginOtherView = null;
  }
}

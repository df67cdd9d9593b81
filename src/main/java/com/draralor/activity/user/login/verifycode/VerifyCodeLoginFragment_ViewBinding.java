/*
 * Connects the fragment's layout to its fields and click handler. The constructor looks up each
 * view by id, stores it in the matching fragment field and attaches a listener that forwards taps
 * to doClick. unbind reverses this by clearing the fragment's fields and detaching every listener.
 * A binding can be unbound only once.
 */
package com.draralor.activity.user.login.verifycode;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.draralor.R;

public class VerifyCodeLoginFragment_ViewBinding implements Unbinder {
  /**
   * This is null after unbind, and a second unbind sees that and throws.
   */
  private VerifyCodeLoginFragment target;

  private View accountView;

  private View getVerifyCodeView;

  private View loginBtView;

  private View registerView;

  private View weChatView;

  private View qqView;

  private View areaCodeView;

  private View forgetPasswordView;

  private View showAccountsView;

  /**
   * findRequiredView throws if an id is missing from the layout. Each clickable view is kept in a
   * field so unbind can remove its DebouncingOnClickListener, which forwards the click to doClick.
   */
  public VerifyCodeLoginFragment_ViewBinding(final VerifyCodeLoginFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.et_verify_reg_account, "field 'mAccountCetv' and method 'doClick'");
    // castView fails with an error naming the field if the view at that id is of another type.
    target.mAccountCetv = Utils.castView(view, R.id.et_verify_reg_account, "field 'mAccountCetv'", AppCompatEditText.class);
    accountView = view;
    // DebouncingOnClickListener filters rapid repeat taps before calling doClick. The tapped
    // view's id then picks the switch case there.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.doClick(p0);
      }
    });
    // The code field gets only its field and no click listener.
    target.mVerifyCodeCetv = Utils.findRequiredViewAsType(source, R.id.et_verify_reg_verify_code, "field 'mVerifyCodeCetv'", AppCompatEditText.class);
    view = Utils.findRequiredView(source, R.id.tv_get_verify_code, "field 'mGetVerifyCodeTv' and method 'doClick'");
    target.mGetVerifyCodeTv = Utils.castView(view, R.id.tv_get_verify_code, "field 'mGetVerifyCodeTv'", TextView.class);
    getVerifyCodeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.doClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_reg_login, "field 'mLoginBt' and method 'doClick'");
    target.mLoginBt = Utils.castView(view, R.id.bt_reg_login, "field 'mLoginBt'", Button.class);
    loginBtView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.doClick(p0);
      }
    });
    // The register, third-party and area views follow the same pattern: set the field, keep the
    // view, attach a forwarding listener.
    view = Utils.findRequiredView(source, R.id.tv_verify_reg_register, "field 'mRegisterTv' and method 'doClick'");
    target.mRegisterTv = Utils.castView(view, R.id.tv_verify_reg_register, "field 'mRegisterTv'", TextView.class);
    registerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.doClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_verify_code_wx_login, "field 'mWeChat' and method 'doClick'");
    target.mWeChat = Utils.castView(view, R.id.tv_verify_code_wx_login, "field 'mWeChat'", TextView.class);
    weChatView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.doClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_verify_code_qq_login, "field 'mQQ' and method 'doClick'");
    target.mQQ = Utils.castView(view, R.id.tv_verify_code_qq_login, "field 'mQQ'", TextView.class);
    qqView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.doClick(p0);
      }
    });
    // The arrow icon is field only; showLoginUsers and onInvisible change its image.
    target.mShowLoginAccountIv = Utils.findRequiredViewAsType(source, R.id.iv_login_account_do, "field 'mShowLoginAccountIv'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.countryAreaTv, "field 'mAreaCodeTv' and method 'doClick'");
    target.mAreaCodeTv = Utils.castView(view, R.id.countryAreaTv, "field 'mAreaCodeTv'", TextView.class);
    areaCodeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.doClick(p0);
      }
    });
    // The forgot-password and action_do views have no fragment field. They are kept here only so
    // unbind can detach their listeners.
    view = Utils.findRequiredView(source, R.id.tv_forget_password, "method 'doClick'");
    forgetPasswordView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.doClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.action_do, "method 'doClick'");
    showAccountsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.doClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    VerifyCodeLoginFragment target = this.target;
    // Clearing target first makes a repeated unbind fail straight away.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields stops the fragment from holding views after unbind.
    target.mAccountCetv = null;
    target.mVerifyCodeCetv = null;
    target.mGetVerifyCodeTv = null;
    target.mLoginBt = null;
    target.mRegisterTv = null;
    target.mWeChat = null;
    target.mQQ = null;
    target.mShowLoginAccountIv = null;
    target.mAreaCodeTv = null;

    // Detaching each listener removes the view's reference to the listener, and through it to the
    // fragment.
    accountView.setOnClickListener(null);
    accountView = null;
    getVerifyCodeView.setOnClickListener(null);
    getVerifyCodeView = null;
    loginBtView.setOnClickListener(null);
    loginBtView = null;
    registerView.setOnClickListener(null);
    registerView = null;
    weChatView.setOnClickListener(null);
    weChatView = null;
    qqView.setOnClickListener(null);
    qqView = null;
    areaCodeView.setOnClickListener(null);
    areaCodeView = null;
    forgetPasswordView.setOnClickListener(null);
    forgetPasswordView = null;
    showAccountsView.setOnClickListener(null);
    showAccountsView = null;
  }
}

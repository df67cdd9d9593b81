/*
 * Binds the views of the account-and-password login screen to the activity's fields and sends
 * their taps to the activity's single doClick handler. The constructor must run before the
 * activity touches any bound field. unbind() undoes the binding exactly once. The constructor
 * looks up every view under the given root by id, casts it where the activity keeps a field, and
 * gives eleven views a debouncing click listener. Each view that gets a listener is also kept in a
 * private field of this binding, so unbind() can detach the listeners and clear both sides'
 * references.
 */
package com.draralor.activity.user.login;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.draralor.R;

public class AccountPasswordLoginActivity_ViewBinding implements Unbinder {
    /**
     * Activity whose fields are filled and whose doClick receives taps. unbind() sets it to null,
     * and a null value marks the binding as already cleared.
     */
    private AccountPasswordLoginActivity target;

    /**
     * Each of the following View fields holds a view that has a listener, so the listener can be
     * removed later; views bound with no listener get no field here.
     */
    private View accountCetvView;

    private View loginBtView;

    private View weChatView;

    private View qqView;

    private View registerTvView;

    private View phoneCodeTvView;

    private View privacyPolicyView;

    private View forgetView;

    private View quickLoginView;

    private View userAgreementView;

    private View userPrivacyView;

    /**
     * Lookups run in this order against source. ButterKnife's required lookup throws as soon as an
     * id is missing or a cast fails, so a layout missing one of these ids fails here, and views
     * after it stay unbound.
     */
    public AccountPasswordLoginActivity_ViewBinding(final AccountPasswordLoginActivity target, View source) {
        this.target = target;

        View view;
        // The description string is only used in the error message if the view is missing, naming
        // the field and method that needed it.
        view = Utils.findRequiredView(source, R.id.m_account_cetv, "field 'mAccountCetv' and method 'doClick'");
        target.mAccountCetv = Utils.castView(view, R.id.m_account_cetv, "field 'mAccountCetv'", AppCompatEditText.class);
        accountCetvView = view;
        // Every listener in this constructor forwards the tapped view to the same target.doClick,
        // so the activity must tell the controls apart by the view's id.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.doClick(p0);
            }
        });

        // The password field is only read by the activity, never clicked, so it needs neither a
        // listener nor a field in this binding.
        target.mPasswordCetv = Utils.findRequiredViewAsType(source, R.id.m_password_cetv, "field 'mPasswordCetv'", AppCompatEditText.class);
        view = Utils.findRequiredView(source, R.id.m_login_bt, "field 'mLoginBt' and method 'doClick'");
        target.mLoginBt = Utils.castView(view, R.id.m_login_bt, "field 'mLoginBt'", Button.class);
        loginBtView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.doClick(p0);
            }
        });

        view = Utils.findRequiredView(source, R.id.m_wechat_tv, "field 'mWeChat' and method 'doClick'");
        target.mWeChat = Utils.castView(view, R.id.m_wechat_tv, "field 'mWeChat'", TextView.class);
        weChatView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.doClick(p0);
            }
        });

        view = Utils.findRequiredView(source, R.id.m_qq_tv, "field 'mQQ' and method 'doClick'");
        target.mQQ = Utils.castView(view, R.id.m_qq_tv, "field 'mQQ'", TextView.class);
        qqView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.doClick(p0);
            }
        });

        view = Utils.findRequiredView(source, R.id.m_register_tv, "field 'mRegisterTv' and method 'doClick'");
        target.mRegisterTv = Utils.castView(view, R.id.m_register_tv, "field 'mRegisterTv'", TextView.class);
        registerTvView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.doClick(p0);
            }
        });

        // The checkbox and the account icon are bound as plain fields here; the icon, the
        // quick-login control that lists the saved accounts, gets its listener further down.
        target.mPrivacyCb = Utils.findRequiredViewAsType(source, R.id.m_cb_privacy, "field 'mPrivacyCb'", CheckBox.class);
        target.mShowLoginAccountIv = Utils.findRequiredViewAsType(source, R.id.m_login_account_show_iv, "field 'mShowLoginAccountIv'", ImageView.class);
        view = Utils.findRequiredView(source, R.id.m_phone_code_tv, "field 'mPhoneCodeTv' and method 'doClick'");
        target.mPhoneCodeTv = Utils.castView(view, R.id.m_phone_code_tv, "field 'mPhoneCodeTv'", TextView.class);
        phoneCodeTvView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.doClick(p0);
            }
        });

        // These five views (the account icon aside) have no field in the activity. They are held
        // here so unbind() can remove their listeners.
        view = Utils.findRequiredView(source, R.id.m_privacy_statement_tv, "method 'doClick'");
        privacyPolicyView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.doClick(p0);
            }
        });

        view = Utils.findRequiredView(source, R.id.m_forget_password_tv, "method 'doClick'");
        forgetView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.doClick(p0);
            }
        });

        // This id was already bound to mShowLoginAccountIv above. Looking it up again gives the
        // same view, so quickLoginView and the activity field refer to one object.
        view = Utils.findRequiredView(source, R.id.m_login_account_show_iv, "method 'doClick'");
        quickLoginView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.doClick(p0);
            }
        });

        view = Utils.findRequiredView(source, R.id.m_user_agreement_tv, "method 'doClick'");
        userAgreementView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.doClick(p0);
            }
        });

        view = Utils.findRequiredView(source, R.id.m_user_privacy_tv, "method 'doClick'");
        userPrivacyView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.doClick(p0);
            }
        });
    }

    @Override
    public void unbind() {
        // The target is copied and the field set to null before anything is cleared, so a second
        // call finds null and throws instead of clearing twice.
        AccountPasswordLoginActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        // Nulling the activity's fields drops its references to views, so a stale field is never
        // used after unbinding; it also covers the two fields that never had listeners.
        target.mAccountCetv = null;
        target.mPasswordCetv = null;
        target.mLoginBt = null;
        target.mWeChat = null;
        target.mQQ = null;
        target.mRegisterTv = null;
        target.mPrivacyCb = null;
        target.mShowLoginAccountIv = null;
        target.mPhoneCodeTv = null;

        // Removing each listener breaks the link from the view back to the anonymous listener,
        // which captures target.
        accountCetvView.setOnClickListener(null);
        accountCetvView = null;
        loginBtView.setOnClickListener(null);
        loginBtView = null;
        weChatView.setOnClickListener(null);
        weChatView = null;
        qqView.setOnClickListener(null);
        qqView = null;
        registerTvView.setOnClickListener(null);
        registerTvView = null;
        phoneCodeTvView.setOnClickListener(null);
        phoneCodeTvView = null;
        privacyPolicyView.setOnClickListener(null);
        privacyPolicyView = null;
        forgetView.setOnClickListener(null);
        forgetView = null;
        quickLoginView.setOnClickListener(null);
        quickLoginView = null;
        userAgreementView.setOnClickListener(null);
        userAgreementView = null;
        userPrivacyView.setOnClickListener(null);
        userPrivacyView = null;
    }
}

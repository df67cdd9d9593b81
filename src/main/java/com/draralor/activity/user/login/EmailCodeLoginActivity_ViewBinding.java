/*
 * Connects an EmailCodeLoginActivity to its layout. It looks up two ClearEditTextView inputs and
 * three TextViews and stores them in the activity's fields. Taps on six views (those three text
 * views plus three id-only views) all go to the activity's single doClick method through
 * debouncing listeners. Each clickable view is also kept in a field of this binding, so unbind can
 * detach its listener after the activity's own fields are nulled. The constructor must run before
 * unbind, and unbind works only once.
 */
package com.draralor.activity.user.login;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bravitec.frame.ui.widget.ClearEditTextView;

import com.draralor.R;

public class EmailCodeLoginActivity_ViewBinding implements Unbinder {
    private EmailCodeLoginActivity target;

    /**
     * Each View field in this binding holds one clickable view for unbind; for the three text
     * views this matters because unbind nulls the activity's own reference first.
     */
    private View getEmailCodeView;

    private View loginEmailView;

    private View emailErrorView;

    private View loginView;

    private View otherPasswordView;

    private View otherVerifyCodeView;

    public EmailCodeLoginActivity_ViewBinding(final EmailCodeLoginActivity target, View source) {
        this.target = target;

        View view;
        // The required-view lookups throw if the id is absent or the view has another type; the
        // quoted text only names the field or method in that error message.
        target.mAddressEt = Utils.findRequiredViewAsType(source, R.id.address_et, "field 'mAddressEt'", ClearEditTextView.class);
        target.mCodeEt = Utils.findRequiredViewAsType(source, R.id.code_et, "field 'mCodeEt'", ClearEditTextView.class);
        // The view is looked up once, then used both to fill the activity field and to carry the
        // click listener, so both refer to the same view instance.
        view = Utils.findRequiredView(source, R.id.get_email_code_tv, "field 'mGetEmailCodeTv' and method 'doClick'");
        target.mGetEmailCodeTv = Utils.castView(view, R.id.get_email_code_tv, "field 'mGetEmailCodeTv'", TextView.class);
        getEmailCodeView = view;
        // Butterknife's DebouncingOnClickListener drops a click that arrives before its re-enable
        // step has been posted back to the main thread, so a fast double tap calls doClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.doClick(clickedView);
            }
                });
        view = Utils.findRequiredView(source, R.id.login_email_tv, "field 'mLoginEmailTv' and method 'doClick'");
        target.mLoginEmailTv = Utils.castView(view, R.id.login_email_tv, "field 'mLoginEmailTv'", TextView.class);
        loginEmailView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.doClick(clickedView);
            }
                });
        view = Utils.findRequiredView(source, R.id.email_error_tv, "field 'mEmailErrorTv' and method 'doClick'");
        target.mEmailErrorTv = Utils.castView(view, R.id.email_error_tv, "field 'mEmailErrorTv'", TextView.class);
        emailErrorView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.doClick(clickedView);
            }
                });
        // This id and the two below have no activity field; they are bound only for their click
        // listener.
        view = Utils.findRequiredView(source, R.id.do_click_7, "method 'doClick'");
        loginView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.doClick(clickedView);
            }
                });
        view = Utils.findRequiredView(source, R.id.do_click_8, "method 'doClick'");
        otherPasswordView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.doClick(clickedView);
            }
                });
        view = Utils.findRequiredView(source, R.id.do_click_9, "method 'doClick'");
        otherVerifyCodeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.doClick(clickedView);
            }
                });
    }

    @Override
    public void unbind() {
        EmailCodeLoginActivity target = this.target;
        // The target is read and cleared before anything else, so a second unbind call fails here
        // instead of touching the already-nulled views.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mAddressEt = null;
        target.mCodeEt = null;
        target.mGetEmailCodeTv = null;
        target.mLoginEmailTv = null;
        target.mEmailErrorTv = null;

        // Each anonymous listener captures the activity, so removing it from the view lets the
        // activity be released even if the view outlives it.
        getEmailCodeView.setOnClickListener(null);
        getEmailCodeView = null;
        loginEmailView.setOnClickListener(null);
        loginEmailView = null;
        emailErrorView.setOnClickListener(null);
        emailErrorView = null;
        loginView.setOnClickListener(null);
        loginView = null;
        otherPasswordView.setOnClickListener(null);
        otherPasswordView = null;
        otherVerifyCodeView.setOnClickListener(null);
        otherVerifyCodeView = null;
    }
}

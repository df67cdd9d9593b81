/*
 * Generated binding that fills the guide activity's agree button, scroll view and content text. It
 * sends debounced taps on the agree and cancel buttons to doClick, which tells them apart by view
 * id. The cancel button gets a listener but no field. unbind may run only once; it clears the
 * fields and detaches both listeners.
 */
package com.draralor.activity.common;

import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.draralor.phone.R;

public class UserPrivacyAgreementGuideActivity_ViewBinding implements Unbinder {
    private UserPrivacyAgreementGuideActivity target;

    private View agreeBtnView;
    private View backBtnView;

    public UserPrivacyAgreementGuideActivity_ViewBinding(UserPrivacyAgreementGuideActivity target) {
        // The decor view is the root, so this must run after the content view is set or the
        // required lookups throw.
        this(target, target.getWindow().getDecorView());
    }

    public UserPrivacyAgreementGuideActivity_ViewBinding(final UserPrivacyAgreementGuideActivity target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.btn_agree, "field 'mAgreeBtn' and method 'doClick'");
        target.mAgreeBtn = Utils.castView(view,
                R.id.btn_agree, "field 'mAgreeBtn'", Button.class);
        agreeBtnView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.doClick(v);
            }
        });
        target.mScrollView = Utils.findRequiredViewAsType(source, R.id.scroll_view, "field 'mScrollView'", ScrollView.class);

        target.mContentTv = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'mContentTv'", TextView.class);

        // Cancel needs only a listener, so its view is kept just to detach that listener in
        // unbind.
        view = Utils.findRequiredView(source, R.id.btn_cancel, "method 'doClick'");
        backBtnView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.doClick(v);
            }
        });
    }

    @Override
    public void unbind() {
        UserPrivacyAgreementGuideActivity target = this.target;
        if (target == null) {
            // Calling unbind a second time throws.
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;


        target.mAgreeBtn = null;
        target.mScrollView = null;
        target.mContentTv = null;

        agreeBtnView.setOnClickListener(null);
        agreeBtnView = null;
        backBtnView.setOnClickListener(null);
        backBtnView = null;
    }
}

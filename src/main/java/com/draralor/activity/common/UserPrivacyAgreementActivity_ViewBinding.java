/*
 * Generated binding that fills the activity's agree button, scroll view and content text from a
 * root view. It attaches no click listeners, and unbind clears the three fields.
 */
package com.draralor.activity.common;

import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.draralor.phone.R;

public class UserPrivacyAgreementActivity_ViewBinding implements Unbinder {
    private UserPrivacyAgreementActivity target;


    public UserPrivacyAgreementActivity_ViewBinding(UserPrivacyAgreementActivity target) {
        // The decor view is the root, so the content view must already be set or the required
        // lookups throw.
        this(target, target.getWindow().getDecorView());
    }

    public UserPrivacyAgreementActivity_ViewBinding(final UserPrivacyAgreementActivity target, View source) {
        this.target = target;

        target.mAgreeBtn = Utils.findRequiredViewAsType(source, R.id.btn_agree, "field 'mAgreeBtn'", Button.class);

        target.mScrollView = Utils.findRequiredViewAsType(source, R.id.scroll_view, "field 'mScrollView'", ScrollView.class);

        target.mContentTv = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'mContentTv'", TextView.class);

    }

    @Override
    public void unbind() {
        UserPrivacyAgreementActivity target = this.target;
        // Calling unbind a second time throws.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.mAgreeBtn = null;
        target.mScrollView = null;
        target.mContentTv = null;
    }
}

/*
 * Generated view binding that fills the activity's two tip fields and its login field from a root
 * view, and sends debounced login taps to doClick. unbind may be called only once; it clears the
 * fields and removes the listener.
 */
package com.draralor.activity.common;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.draralor.phone.R;

public class UTESettingActivity_ViewBinding implements Unbinder {
    private UTESettingActivity target;

    private View loginTvView;

    public UTESettingActivity_ViewBinding(UTESettingActivity target) {
        // The window's decor view is used as the root, so this must run after the content view is
        // set; otherwise the required lookups throw.
        this(target, target.getWindow().getDecorView());
    }

    public UTESettingActivity_ViewBinding(final UTESettingActivity target, View source) {
        this.target = target;

        target.mTip2Tv = Utils.findRequiredViewAsType(source, R.id.tv_tip2, "field 'mTip2Tv'", TextView.class);

        target.mTip3Tv = Utils.findRequiredViewAsType(source, R.id.tv_tip3, "field 'mTip3Tv'", TextView.class);

        View view;
        // The view is fetched once as a plain View, so the same reference serves both the cast
        // field and the click listener.
        view = Utils.findRequiredView(source, R.id.tv_login, "field 'mLoginTv' and method 'doClick'");
        target.mLoginTv = Utils.castView(view,
                R.id.tv_login, "field 'mLoginTv'", TextView.class);

        // Kept so unbind can detach the listener after the target's fields are cleared.
        loginTvView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.doClick(v);
            }
        });
    }

    @Override
    public void unbind() {
        UTESettingActivity target = this.target;
        // A second unbind throws instead of silently passing.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.mTip2Tv = null;

        target.mTip3Tv = null;

        target.mLoginTv = null;

        loginTvView.setOnClickListener(null);
        loginTvView = null;
    }
}

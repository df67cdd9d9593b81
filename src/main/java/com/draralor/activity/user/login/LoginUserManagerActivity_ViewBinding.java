/*
 * Connects a LoginUserManagerActivity to its layout: it finds the account RecyclerView and stores
 * it in mListRv. Taps on the two add-account views go to the activity's doClick through debouncing
 * listeners. Both views are kept in fields so unbind can detach their listeners. unbind works only
 * once, because it clears the target first and throws on a second call.
 */
package com.draralor.activity.user.login;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.draralor.R;

public class LoginUserManagerActivity_ViewBinding implements Unbinder {
    private LoginUserManagerActivity target;

    private View addAccountLayoutView;

    private View addAccountTextView;

    public LoginUserManagerActivity_ViewBinding(final LoginUserManagerActivity target, View source) {
        this.target = target;

        View view;
        // The lookup throws if the layout has no view with this id or the view is not a
        // RecyclerView.
        target.mListRv = Utils.findRequiredViewAsType(source, R.id.login_user_manager_activity_view, "field 'mListRv'", RecyclerView.class);
        view = Utils.findRequiredView(source, R.id.login_user_manager_activity_view_3, "method 'doClick'");
        addAccountLayoutView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.doClick(clickedView);
            }
                });
        view = Utils.findRequiredView(source, R.id.login_user_manager_activity_view_2, "method 'doClick'");
        addAccountTextView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.doClick(clickedView);
            }
                });
    }

    @Override
    public void unbind() {
        LoginUserManagerActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mListRv = null;

        // Removing each listener drops its captured reference to the activity before the view
        // fields are cleared.
        addAccountLayoutView.setOnClickListener(null);
        addAccountLayoutView = null;
        addAccountTextView.setOnClickListener(null);
        addAccountTextView = null;
    }
}

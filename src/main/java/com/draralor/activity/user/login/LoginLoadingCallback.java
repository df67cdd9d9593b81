/*
 * Gives LoadSir the login loading layout to show as this callback's view.
 */
package com.draralor.activity.user.login;

import com.kingja.loadsir.callback.Callback;

import com.draralor.R;

/**
 * Loading page
 */
public class LoginLoadingCallback extends Callback {
    @Override
    protected int onCreateView() {
        return R.layout.login_loading_callback;
    }
}

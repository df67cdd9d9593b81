package com.draralor.activity.user.login;

import com.kingja.loadsir.callback.Callback;

/**
 * Loading page
 */
public class LoginLoadingCallback extends Callback {
    /**
     * Returns the layout id that LoadSir inflates for this loading state.
     */
    @Override
    protected int onCreateView() {
        return 2131493137;
    }
}

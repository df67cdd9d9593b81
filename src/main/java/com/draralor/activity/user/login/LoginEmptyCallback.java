/*
 * LoadSir state callback whose view is the empty-loading layout resource returned below.
 */
package com.draralor.activity.user.login;

import com.draralor.R;
import com.kingja.loadsir.callback.Callback;

public class LoginEmptyCallback extends Callback {
    @Override
    protected int onCreateView() {
        return R.layout.layout_loading_empty;
    }
}

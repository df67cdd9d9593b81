/*
 * LoadSir state callback whose view is the network-error layout resource returned below.
 */
package com.draralor.activity.user.login;

import com.draralor.R;
import com.kingja.loadsir.callback.Callback;

public class LoginErrorCallback extends Callback {
    @Override
    protected int onCreateView() {
        return R.layout.layout_network_error;
    }
}

/*
 * Holds the view instance for the screen and exposes the concrete model under the
 * ForgetPasswordModel interface. ViewFactory and ModelFactory read it through these two
 * package-visible methods.
 */
package com.draralor.activity.user.password;

public class ForgetPasswordModule {
    private ForgetPasswordView view;

    public ForgetPasswordModule(ForgetPasswordView view) {
        this.view = view;
    }

    ForgetPasswordView getView(){
        return view;
    }


    ForgetPasswordModel bindModel(ForgetPasswordModelImpl impl) {
        return impl;
    }
}

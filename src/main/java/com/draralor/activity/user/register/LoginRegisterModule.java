/*
 * Holds the view it was built with and exposes it, along with RegisterHttpService typed as
 * LoginRegisterModel, to the factories.
 */
package com.draralor.activity.user.register;

public class LoginRegisterModule {
    private LoginRegisterView view;

    public LoginRegisterModule(LoginRegisterView view){
        this.view = view;
    }

    LoginRegisterView provideView(){
        return view;
    }

    LoginRegisterModel provideModel(RegisterHttpService ds){
        return ds;
    }
}

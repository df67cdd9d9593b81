/*
 * Holds the profile view it was built with and exposes it, along with RegisterRemoteModel typed as
 * RegisterUserInfoModel, to the factories.
 */
package com.draralor.activity.user.register;

public class RegisterUserInfoModule {
    private RegisterUserInfoView view;

    public RegisterUserInfoModule(RegisterUserInfoView view){
        this.view = view;
    }

    RegisterUserInfoView provideView(){
        return view;
    }

    RegisterUserInfoModel provideModel(RegisterRemoteModel ds){
        return ds;
    }

}

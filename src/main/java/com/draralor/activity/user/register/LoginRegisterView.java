/*
 * Callbacks the presenter uses for login success, progress and login errors, with the code-sending
 * callbacks inherited from SmsCodeView.
 */
package com.draralor.activity.user.register;

import com.draralor.sms.SmsCodeView;

public interface LoginRegisterView extends SmsCodeView{
    void onLoginSuccess(String phone,long pid, String digit);
    void showProgress();
    void showLoginError (String error);
}

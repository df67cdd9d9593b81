/*
 * Callbacks that LoginPresenter drives on the login screen; the code-sending, loading and message
 * callbacks it also calls come through SmsCodeView.
 */
package com.draralor.activity.user.login;

import com.draralor.bean.user.LoginUserInfoBean;
import com.draralor.sms.SmsCodeView;

import java.util.ArrayList;

public interface LoginView extends SmsCodeView {

    public void showPasswordEmpty();

    public void showSavedAccount(String account, String password);

    public void showLoginError(String errorMsg);

    public void showLoginUsers(ArrayList<LoginUserInfoBean> list);

    public void onLoginSuccess();

    public void showLoginLoading();

}

/*
 * Runs a one-shot automatic sign-in from stored credentials and then hands off to another screen.
 * setupActivityComponent injects a LoginPresenter with this activity as its LoginView. initView
 * then waits 300 ms and calls loginAndRemember. The presenter answers through onLoginSuccess or
 * showLoginError, and each of these starts the next activity and finishes this one.
 */
package com.draralor.activity.user.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Pair;

import app.AppComponent;

import com.draralor.R;
import com.draralor.activity.main.MainActivity;
import com.draralor.base.LoadingActivity;
import com.draralor.bean.user.CountryAreaBean;
import com.draralor.bean.user.LoginUserInfoBean;
import com.draralor.settings.PreferenceStore;
import com.draralor.utils.CSLOG;
import com.draralor.utils.PhoneUtil;

import java.util.ArrayList;

/**
 * Signs in with the stored credentials. Success opens MainActivity, and showLoginError moves to email
 * code login. The other view callbacks do nothing.
 */
public class UTEAutoLoginActivity extends LoadingActivity<LoginPresenter> implements LoginView{
    private Handler handler;

    @Override
    protected int provideContentViewId() {
        return R.layout.ute_auto_login_activity;
    }

    @Override
    public void showLoginLoading() {

    }

    @Override
    public void onCodeSent() {

    }




    @Override
    protected void initView(Bundle savedInstanceState) {
        handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                CSLOG.d("test", "AutoLoginActivity  initView");
                // The stored username is split into its international parts. The int in pair.first
                // builds a CountryAreaBean, and that bean's phone code is recombined with the full
                // stored name to form the mobile sent to the presenter.
                String password = PreferenceStore.getPassword();
                String loginName = PreferenceStore.getUsername();
                Pair pair = PhoneUtil.splitInternationalPhone(loginName);
                String mobile = PhoneUtil.combineInternationalPhone(
                        new CountryAreaBean((int)(pair.first)).getPhoneCode(),loginName);
                presenter.loginAndRemember(mobile, password);
            }
        }, 300);

        bindViews();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Zero resources disable the enter transition, so this screen opens without animation.
        overridePendingTransition(0, 0);
    }



    @Override
    protected void setupActivityComponent(AppComponent appComponent) {
        super.setupActivityComponent(appComponent);
        // LoginModule receives this activity, so presenter callbacks land on the methods below.
        UteAutoLoginComponent.builder().
                setAppComponent(appComponent)
                .setModule(new LoginModule(this)).build().injectMembers(this);
    }


    @Override
    public void showLoginUsers(ArrayList<LoginUserInfoBean> loginUserses) {

    }

    @Override
    public void showSavedAccount(String loginname, String password) {

    }



    @Override
    public void showPasswordEmpty() {

    }

    @Override
    public void showCodeSendError(String message) {

    }

    @Override
    public void showLoginError(String message) {
        Intent intent = new Intent(this, UteEmailCodeLoginActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onLoginSuccess() {
        //finish this page when login success
        Intent intent = new Intent(this, MainActivity.class);
        // If MainActivity is already in the task, CLEAR_TOP closes the activities above it before
        // delivering this intent.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }



    private void bindViews() {

    }
}

package com.draralor.activity.user.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Pair;
import android.widget.TextView;

import app.AppComponent;
import com.draralor.R;
import com.draralor.activity.common.SplashActivity;
import com.draralor.base.LoadingActivity;
import com.draralor.bean.user.CountryAreaBean;
import com.draralor.bean.user.LoginUserInfoBean;
import com.draralor.settings.PreferenceStore;
import com.draralor.utils.CSDeviceUtils;
import com.draralor.utils.CSLOG;
import com.draralor.utils.PhoneUtil;

import java.util.ArrayList;
import java.util.Calendar;

public class AutoLoginActivity extends LoadingActivity<LoginPresenter> implements LoginView {

    private Handler handler;


    @Override
    protected int provideContentViewId() {
        return R.layout.auto_login_layout;
    }

    @Override
    public void showSavedAccount(String username, String password) {

    }

    @Override
    public void showCodeSendError(String msg) {

    }

    /**
     * The error text is not shown; the user lands on the manual login screen with the saved
     * password already passed along.
     */
    @Override
    public void showLoginError(String msg) {
        Intent intent = new Intent(AutoLoginActivity.this, AccountPasswordLoginActivity.class);
        intent.putExtra("from", SplashActivity.class.getSimpleName());
        intent.putExtra("password", PreferenceStore.getPassword());
        // The push flag and message are copied so a launch from a notification keeps its payload
        // after the detour. If reading them throws, the exception is printed and the login screen
        // still opens without those extras.
        try {
            intent.putExtra("fromPush", getIntent().getBooleanExtra("fromPush",false));
            intent.putExtra("message",  getIntent().getSerializableExtra("message"));

        } catch (Exception e) {
            e.printStackTrace();
        }
        startActivity(intent);
        finish();

    }

    @Override
    public void showPasswordEmpty() {

    }

    @Override
    public void showLoginUsers(ArrayList<LoginUserInfoBean> arrayList) {

    }

    @Override
    public void onLoginSuccess() {
        // The original launch intent is handed on, so the presenter can see any push extras when
        // choosing the main screen.
        presenter.openMainScreen(getIntent());
    }

    @Override
    public void showLoginLoading() {

    }

    @Override
    public void onCodeSent() {

    }

    @Override
    protected void setupActivityComponent(AppComponent appComponent) {
        super.setupActivityComponent(appComponent);
        // Injection fills presenter, which the delayed runnable in initView relies on.
        AutoLoginComponentImpl.builder()
                .appComponent(appComponent)
                .module(new LoginModule(this))
                .build()
                .inject(this);
    }

    private void bindViews() {
        TextView textView2 = (TextView) this.findViewById(R.id.loading_name);
        textView2.setText(getString(R.string.vita_text003, "V1") + "\n" + getString(R.string.app_version, CSDeviceUtils.getVersionName(this)));
        TextView bugView = (TextView) this.findViewById(R.id.btn_auto_login_bug);
        bugView.setText(getString(R.string.general_bug, Calendar.getInstance().get(Calendar.YEAR) + ""));
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        handler = new Handler();
        // The no-argument Handler posts to the looper of the calling thread, here the UI thread.
        // The login therefore starts about 300 ms after initView returns, once bindViews has
        // already set the labels.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                CSLOG.d("test", "AutoLoginActivity  initView");
                String password = PreferenceStore.getPassword();
                String account = PreferenceStore.getUsername();
                Pair<Integer,String> baseinfo = PhoneUtil.splitInternationalPhone(account);
                CountryAreaBean countryAreaBean = new CountryAreaBean(baseinfo.first);
                // The saved username and password are sent exactly as stored; the presenter's
                // reply arrives through onLoginSuccess or showLoginError.
                presenter.loginAndRemember(account, password);
            }
        }, 300);

        bindViews();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Passing 0 for both animations shows this screen without a transition.
        overridePendingTransition(0, 0);
    }


}

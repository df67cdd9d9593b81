/*
 * Login screen that signs in with an email address and a code mailed to it. One button sends the
 * trimmed address to presenter.sendEmailCode, and the login button sends address and code to
 * presenter.loginByEmailCode. The presenter reports back through the LoginView callbacks; on
 * success MainActivity opens and this screen finishes. Each onResume can also start an automatic
 * login from the public account or loginUserInfo fields, unless ignoreNextResume is set. Back
 * shows an exit confirmation instead of closing the screen.
 */
package com.draralor.activity.user.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.AppComponent;
import app.mvp.BasePresenter;
import butterknife.BindView;
import butterknife.OnClick;

import com.draralor.R;
import com.draralor.activity.main.MainActivity;
import com.draralor.base.LoadingActivity;
import com.draralor.bean.user.LoginUserInfoBean;
import com.draralor.settings.PreferenceStore;
import com.draralor.utils.AlertUtils;
import com.draralor.utils.ButtonUtils;
import com.bravitec.frame.ui.widget.ClearEditTextView;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

public class EmailCodeLoginActivity extends LoadingActivity<LoginPresenter> implements LoginView {

    @BindView(R.id.email_error_tv)
    TextView mEmailErrorTv;

    @BindView(R.id.address_et)
    ClearEditTextView mAddressEt;

    @BindView(R.id.code_et)
    ClearEditTextView mCodeEt;

    @BindView(R.id.get_email_code_tv)
    TextView mGetEmailCodeTv;

    @BindView(R.id.login_email_tv)
    TextView mLoginEmailTv;

    /**
     * Dismissed, if showing, when showPasswordEmpty is called.
     */
    private PopupWindow popupWindow;

    /**
     * When true, the next onResume clears it and skips the automatic login once.
     */
    private boolean ignoreNextResume = false;
    /**
     * When non-empty, onResume passes it as the second argument of loginAndRemember, after the
     * saved username.
     */
    public String account;
    /**
     * Used by onResume only when account is empty; see the type rules there.
     */
    public LoginUserInfoBean loginUserInfo;


    @Override
    protected void setupActivityComponent(AppComponent appComponent) {
        super.setupActivityComponent(appComponent);
        EmailCodeLoginComponent
                .builder()
                .setAppComponent(appComponent)
                .setModule(new LoginModule(this))
                .build()
                .inject(this);
    }

    @Override
    protected int provideContentViewId() {
        return R.layout.activity_email_code_login;
    }

    @Override
    public void showLoginLoading() {

    }

    /**
     * Here onCodeSent shows the "code sent" tip with the entered address. An empty or all-space
     * address falls back to the placeholder text.
     */
    @Override
    public void onCodeSent() {
        String email = getString(R.string.login_email_input);
        if (mAddressEt != null && !TextUtils.isEmpty(mAddressEt.getText()) && !TextUtils.isEmpty(mAddressEt.getText().toString()) && !TextUtils.isEmpty(mAddressEt.getText().toString().trim())) {
            email = mAddressEt.getText().toString().trim();
        }
        String tip = getString(R.string.login_code_send_tip);
        String content = String.format(tip, email);
        showMsg(content);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {

    }

    @Override
    public void showSavedAccount(String username, String password) {

    }

    @Override
    public void showCodeSendError(String msg) {
        // The presenter's message is appended directly after the localized prefix.
        showMsg(getString(R.string.code_get_error) + msg);
    }

    @Override
    public void showLoginError(String msg) {

    }

    @Override
    public void showPasswordEmpty() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        // Posts the plain string "loginFailFromLoginUserManager" on the default EventBus, so any
        // subscriber to that string can react to the failed login.
        EventBus.getDefault().post("loginFailFromLoginUserManager");
    }

    @Override
    public void showLoginUsers(ArrayList<LoginUserInfoBean> arrayList) {

    }

    @Override
    public void onLoginSuccess() {
        Intent intent = new Intent(EmailCodeLoginActivity.this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        EmailCodeLoginActivity.this.finish();
    }

    @OnClick(value = {
            R.id.get_email_code_tv,
            R.id.login_email_tv,
            R.id.mWeChat
    })
    void doClick(View view) {
        // Taps repeated too fast on the same view id are ignored before any validation runs.
        if (ButtonUtils.isFastDoubleClick(view.getId())) {
            return;
        }
        switch (view.getId()) {
            case R.id.get_email_code_tv: {
                // A null field, empty text, or text that is blank after trimming all count as
                // missing; for example "   " shows the email alert.
                if (mAddressEt == null || TextUtils.isEmpty(mAddressEt.getText()) || TextUtils.isEmpty(mAddressEt.getText().toString()) || TextUtils.isEmpty(mAddressEt.getText().toString().trim())) {
                    showError(R.string.pwd_modify_input_email_alert);
                } else {
                    presenter.sendEmailCode(mAddressEt.getText().toString().trim());
                }
                break;
            }
            case R.id.login_email_tv:
                // The address is checked first, so with both fields empty only the email alert
                // appears.
                if (mAddressEt == null || TextUtils.isEmpty(mAddressEt.getText()) || TextUtils.isEmpty(mAddressEt.getText().toString()) || TextUtils.isEmpty(mAddressEt.getText().toString().trim())) {
                    showError(R.string.pwd_modify_input_email_alert);
                } else if (mCodeEt == null || TextUtils.isEmpty(mCodeEt.getText()) || TextUtils.isEmpty(mCodeEt.getText().toString()) || TextUtils.isEmpty(mCodeEt.getText().toString().trim())) {
                    showError(R.string.pwd_modify_input_email_code_alert);
                } else {
                    presenter.loginByEmailCode(mAddressEt.getText().toString().trim(), mCodeEt.getText().toString().trim());
                }
                break;
            case R.id.mWeChat: {
                BasePresenter basePresenter = presenter;
                break;
            }
        }

    }

    @Override
    public void onBackPressed() {
        AlertUtils.showExitConfirmDialog(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true marks the back key as handled, so the key shows the dialog without the
        // default finish.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            AlertUtils.showExitConfirmDialog(EmailCodeLoginActivity.this);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();
        // One-shot skip: the flag is cleared before returning, so the following resume runs
        // normally.
        if (ignoreNextResume) {
            ignoreNextResume = false;
            return;
        }
        // account takes precedence over loginUserInfo. If the saved username is empty, nothing is
        // attempted.
        if (!TextUtils.isEmpty(account)) {
            String username = PreferenceStore.getUsername();
            if (!TextUtils.isEmpty(username)) {
                presenter.loginAndRemember(username, account);
            }
        } else if (loginUserInfo != null) {
            // A non-empty stored password turns on the save-password preference before the
            // automatic login.
            if (!TextUtils.isEmpty(loginUserInfo.getPassword())) {
                PreferenceStore.setSavePassword(true);
            }
            // For login types 1 and 2, a copy is logged in and the field is cleared first, so a
            // later resume does not repeat it. For other types the field stays set, and every
            // resume calls autoLogin again with the same object.
            if (2 == loginUserInfo.getLoginType() || 1 == loginUserInfo.getLoginType()) {
                LoginUserInfoBean infoSave = new LoginUserInfoBean(loginUserInfo.getPid(), loginUserInfo.getAccount(), loginUserInfo.getPassword(), loginUserInfo.getLoginType(), loginUserInfo.getUserInfo());
                loginUserInfo = null;
                presenter.autoLogin(infoSave);
            } else {
                presenter.autoLogin(loginUserInfo);
            }
        }

    }
}

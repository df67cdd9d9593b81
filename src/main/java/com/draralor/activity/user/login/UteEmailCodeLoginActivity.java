/*
 * Signs the user in with an email address and a one-time code, and on resume it tries the stored
 * credentials. The two buttons validate the fields and call the presenter's sendEmailCode or
 * loginByEmailCode. The presenter reports back through onCodeSent, showCodeSendError,
 * showPasswordEmpty and onLoginSuccess; onLoginSuccess opens MainActivity and closes this screen.
 * Back, by key or by onBackPressed, only shows an exit confirmation.
 */
package com.draralor.activity.user.login;

import com.draralor.R;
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

import com.draralor.activity.main.MainActivity;
import com.draralor.base.LoadingActivity;
import com.draralor.bean.user.LoginUserInfoBean;
import com.draralor.settings.PreferenceStore;
import com.draralor.utils.AlertUtils;
import com.draralor.utils.ButtonUtils;
import com.bravitec.frame.ui.widget.ClearEditTextView;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

public class UteEmailCodeLoginActivity extends LoadingActivity<LoginPresenter> implements LoginView{

    @BindView(R.id.et_address)
    ClearEditTextView mAddressEt;
    @BindView(R.id.et_input_ver_code)
    ClearEditTextView mCodeEt;
    @BindView(R.id.tv_get_email_code)
    TextView mGetEmailCodeTv;
    @BindView(R.id.tv_login_email)
    TextView mLoginEmailTv;
    @BindView(R.id.tv_email_error)
    TextView mEmailErrorTv;
    /**
     * Holds the password last read in onResume.
     */
    public String password;
    private PopupWindow loginPopup;
    /**
     * When true, the next onResume skips the stored-credential login and clears the flag, so the
     * skip covers one resume only.
     */
    private boolean skipNextResume = false;




    @Override
    protected int provideContentViewId() {
        return R.layout.ute_email_code_login_activity;
    }


    @Override
    public void showSavedAccount(String loginname, String password) {

    }


    @Override
    public void showPasswordEmpty() {
        // A null popup is left alone; a shown one is dismissed.
        if (loginPopup != null) {
            if (loginPopup.isShowing()) loginPopup.dismiss();

        }
        // Posts this fixed event string on the default EventBus for any subscriber that listens
        // for it.
        EventBus.getDefault().post("loginFailFromLoginUserManager");
    }


    @Override
    public void showCodeSendError(String message) {
        // The presenter's message is appended directly after the localized failure text.
        showMsg(getString(R.string.register_user_vericode_sent_fail)+message);
    }


    @Override
    public void showLoginError(String message) {

    }


    @OnClick({R.id.tv_get_email_code, R.id.tv_login_email, R.id.tv_email_error, R.id.tv_phone_number_login, R.id.tv_other, R.id.tv_other2})
    void doClick(View view) {
        // Taps that ButtonUtils judges too fast for this id are ignored, on top of the debouncing
        // listener the binding installs.
        if (ButtonUtils.isFastDoubleClick(view.getId())) {
            return;
        }

        switch (view.getId()) {
            case R.id.tv_get_email_code:
                // The address must be non-null and non-blank after trimming, and the trimmed text
                // is what gets sent.
                if(mAddressEt!=null && !TextUtils.isEmpty(mAddressEt.getText()) && !TextUtils.isEmpty(mAddressEt.getText().toString()) && !TextUtils.isEmpty(mAddressEt.getText().toString().trim())){
                    presenter.sendEmailCode(mAddressEt.getText().toString().trim());
                }else{
                    showError(R.string.user_info_email_phone_null);
                }

                break;
            case R.id.tv_login_email:

                // The address is checked before the code, so with both blank only the address
                // error appears.
                if(mAddressEt==null || TextUtils.isEmpty(mAddressEt.getText()) || TextUtils.isEmpty(mAddressEt.getText().toString()) || TextUtils.isEmpty(mAddressEt.getText().toString().trim())){
                    showError(R.string.user_info_email_phone_null);
                }else if(mCodeEt==null || TextUtils.isEmpty(mCodeEt.getText()) || TextUtils.isEmpty(mCodeEt.getText().toString()) || TextUtils.isEmpty(mCodeEt.getText().toString().trim())){
                    showError(R.string.hint_input_ver_code);
                }else{
                    presenter.loginByEmailCode(mAddressEt.getText().toString().trim(), mCodeEt.getText().toString().trim());
                }

                break;
            case R.id.tv_other:
                BasePresenter presenter = this.presenter;
                break;
        }
    }

    @Override
    public void showLoginUsers(ArrayList<LoginUserInfoBean> loginUser) {

    }


    @Override
    protected void initView(Bundle savedInstanceState) {


    }

    @Override
    public void onLoginSuccess() {
        Intent intent = new Intent(this,MainActivity.class);
        startActivity(intent);
        finish();
    }


    @Override
    public void showLoginLoading() {

    }

    @Override
    public void onCodeSent() {
        String email = getString(R.string.user_info_email);
        if(mAddressEt!=null && !TextUtils.isEmpty(mAddressEt.getText()) && !TextUtils.isEmpty(mAddressEt.getText().toString()) && !TextUtils.isEmpty(mAddressEt.getText().toString().trim())){
            email = mAddressEt.getText().toString().trim();
        }
        // The field's trimmed address fills the tip; the generic email label is used when the
        // field is blank.
        showMsg(String.format(getString(R.string.user_email_verify_code_login_tip), email));
    }



    @Override
    public void onBackPressed() {
        AlertUtils.showExitConfirmDialog(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so the default handling does not also run and the
        // dialog comes from here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            AlertUtils.showExitConfirmDialog(this);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void onResume() {
        super.onResume();
        if (skipNextResume) {
            skipNextResume = false;
        } else {
            // Stored credentials trigger a login only when both password and username are
            // non-empty; otherwise the screen waits for manual input.
            password = PreferenceStore.getPassword();
            if (!TextUtils.isEmpty(password)) {
                String loginName = PreferenceStore.getUsername();
                if (!TextUtils.isEmpty(loginName)) {
                    presenter.loginAndRemember(loginName, password);
                }
            }
        }

    }





    @Override
    protected void setupActivityComponent(AppComponent appComponent) {
        super.setupActivityComponent(appComponent);
        // LoginModule gets this activity as the view the presenter reports to.
        UteEmailCodeLoginComponent.builder().
                setAppComponent(appComponent)
                .setModule(new LoginModule(this)).build().injectMembers(this);
    }
}

/*
 * Resets a forgotten password by phone number: the user picks or inherits a country area, requests
 * a verification code, then submits the code with the new password twice. Both requests combine
 * the area's phone code with the typed number through PhoneUtil and go to the injected presenter.
 * The presenter answers through the ForgetPasswordView callbacks, which clear the loading state,
 * start the resend countdown or show errors. The typed number and the area are also saved to
 * PreferenceStore so the next visit prefills them; bindViews runs after setContentView since it
 * looks up views in that layout.
 */
package com.draralor.activity.user.password;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.AppComponent;
import app.util.BusUtils;

import com.draralor.R;
import com.draralor.activity.user.login.SelectCountryAreaActivity;
import com.draralor.base.BaseTitleActivity;
import com.draralor.bean.user.CountryAreaBean;
import com.draralor.settings.ActivityResultHelper;
import com.draralor.settings.PreferenceStore;
import com.draralor.utils.AlertUtils;
import com.draralor.utils.PhoneUtil;

public class ForgetPasswordActivity extends BaseTitleActivity<ForgetPasswordPresenter>
        implements View.OnClickListener, ForgetPasswordView {


    private static final String TAG = ForgetPasswordActivity.class.getSimpleName();

    private Button submitButton;

    private EditText phoneEdit;

    private EditText codeEdit;

    private EditText passwordEdit;

    private EditText confirmPasswordEdit;

    private TextView sendCodeView;
    private TextView countryCodeView;

    /**
     * Area whose phone code prefixes the number: read from PreferenceStore, else
     * CountryAreaBean.getDefault(), then replaced by a saved username's code or by the picker
     * result.
     */
    private CountryAreaBean countryArea;

    /**
     * Seconds left before the send-code view is enabled again; it starts at 60 and is reset to 180
     * when a countdown ends, so only the first wait is one minute.
     */
    private int countdownSeconds = 60;


    /**
     * Message 101 drives the countdown: each one decrements the counter, shows it and schedules
     * the next a second later. Starting at 60, the view reads 59 after one second and 0 after
     * sixty; the next message sees 0, restores the hint, enables the view and resets the counter.
     */
    Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 101) {
                if (countdownSeconds == 0) {
                    countdownSeconds = 60 * 3;
                    sendCodeView.setEnabled(true);
                    sendCodeView.setText(getString(R.string.verify_code_hint));
                } else {
                    countdownSeconds = countdownSeconds - 1;
                    countdownHandler.sendEmptyMessageDelayed(101, 1000);
                    sendCodeView.setText(countdownSeconds + getString(R.string.retry_get_verify_code));
                }

            }
        }
    };

    @Override
    protected int providerStatusBarColor() {
        return NOT_USE_STATUSBAR_COLOR;
    }

    private void bindViews() {
        phoneEdit = (EditText) findViewById(R.id.user_phone_edit);
        passwordEdit = (EditText) findViewById(R.id.new_password_edit);
        confirmPasswordEdit = (EditText) findViewById(R.id.repeat_new_password_edit);
        codeEdit = (EditText) findViewById(R.id.user_code_edit);
        countryCodeView = (TextView) findViewById(R.id.country_code);


        sendCodeView = (TextView) findViewById(R.id.tv_getcode);
        sendCodeView.setOnClickListener(this);
        sendCodeView.setText(R.string.verify_code_hint);
        submitButton = (Button) findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(this);

        countryArea = PreferenceStore.getCountryArea();
        if (null == countryArea) {
            countryArea = CountryAreaBean.getDefault();
        }

        // A saved username is split into a country code and a local number; the code of one that
        // carries it ("44-...") replaces the stored area, and a bare local number keeps the stored
        // one. The country code view gets its click listener only when no username is saved, so in
        // the other case the area cannot be changed here.
        String username = PreferenceStore.getUsername();
        if (!TextUtils.isEmpty(username)) {
            phoneEdit.setText(username);
            if(!TextUtils.isEmpty(username)){
                Pair<Integer, String> pair = PhoneUtil.splitInternationalPhone(username);
                if (username.contains("-")) {
                    countryArea = new CountryAreaBean(pair.first);
                }
                countryCodeView.setText(String.format("+%s", countryArea.getPhoneCode()));
                if (!TextUtils.isEmpty(pair.second)) {
                    // If the split leaves no local part, the field keeps the full saved username
                    // set above.
                    phoneEdit.setText(pair.second);
                }
            }


        } else {
            countryCodeView.setText(String.format("+%s", countryArea.getPhoneCode()));
            countryCodeView.setOnClickListener(this);
        }

        CheckBox newpasswordCheckBox = (CheckBox) findViewById(R.id.new_password_see_cb);
        // Checked shows the new password as plain text; unchecked restores the password input
        // type, which masks it.
        newpasswordCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT);
                } else {
                    passwordEdit.setInputType(
                            InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
            }
        });


        CheckBox repeatnewpasswordCheckBox = (CheckBox) findViewById(R.id.repeat_new_password_see_cb);
        repeatnewpasswordCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    confirmPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT);
                } else {
                    confirmPasswordEdit.setInputType(
                            InputType.TYPE_CLASS_TEXT
                                    | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
            }
        });

        // Leaving the number field saves its trimmed text as the username, so a number typed but
        // never submitted is still prefilled next time; an empty field leaves the saved one in
        // place.
        phoneEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if (!TextUtils.isEmpty(phoneEdit.getText())) {
                        PreferenceStore.setUsername(phoneEdit.getText().toString().trim());
                    }
                }
            }
        });
    }

    private void setTitleStyle() {
        setTitle(getString(R.string.title_user_forgot_password));
        btnTitleLeft.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                hideSoftByEditViewIds();
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgetpassword);
        setTitleStyle();
        init();
        bindViews();
    }

    protected void init() {
    }

    @Override
    protected void setupActivityComponent(AppComponent appComponent) {
        // Dagger builds the component from the app component and a module that holds this activity
        // as the view, then injects into this activity.
        DaggerForgetPasswordComponent
                .builder()
                .appComponent(appComponent)
                .module(new ForgetPasswordModule(this))
                .build()
                .inject(this);
    }

    @Override
    public void showResetError(String s) {
        hideLoading();

        showMsg(s);
    }

    @Override
    public void onResetSuccess() {

        // The dialog cannot be dismissed by tapping outside; its OK button dismisses it and
        // finishes the activity.
        AlertDialog alertDialog = AlertUtils.createSingleChoiceDialog(ForgetPasswordActivity.this, new AlertUtils.AlertDialogConfigBuilder()
                .setTitle(getString(R.string.reset_password_success_alert)).setContent(getString(R.string.verify_code_send))
                .setCanCancelOutSide(false).setRightClickDismiss(true).setRightBtnStr(getString(R.string.ok)).setRightListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                }));

        alertDialog.show();
        AlertUtils.updateDialogWidthHeight(alertDialog, 5, 9);
    }

    @Override
    public void onCodeSent() {
        hideLoading();
        // Disabling the view blocks new requests until the countdown enables it again; the first
        // tick comes a second later.
        sendCodeView.setEnabled(false);
        codeEdit.requestFocus();
        BusUtils.showSoftInput(codeEdit, this);
        countdownHandler.sendEmptyMessageDelayed(101, 1000);
    }

    @Override
    public void showCodeSendError(String s) {
        hideLoading();
        // A failed send enables the view at once, with no countdown started.
        sendCodeView.setEnabled(true);
        showMsg(s);
        sendCodeView.setText(R.string.verify_code_hint);
    }

    @Override
    public void showResetLoading() {
        showLoading(getString(R.string.commiting_data));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_getcode:
                // Loading is shown before the request; onCodeSent or showCodeSendError hides it.
                showLoading(getString(R.string.commiting_data));
                // The number is combined untrimmed with the area's phone code, while the stored
                // username is the trimmed text.
                String fullusername = PhoneUtil.combineInternationalPhone(
                        countryArea.getPhoneCode(),
                        phoneEdit.getText().toString());
                if (!TextUtils.isEmpty(phoneEdit.getText())) {
                    PreferenceStore.setUsername(phoneEdit.getText().toString().trim());
                }

                // Saves the area so it is restored on the next visit.
                PreferenceStore.setCountryArea(countryArea);
                presenter.sendVerifyCode(fullusername);

                break;
            case R.id.btn_submit:
                String username = PhoneUtil.combineInternationalPhone(countryArea.getPhoneCode(
                ), phoneEdit.getText().toString());
                if (!TextUtils.isEmpty(phoneEdit.getText())) {
                    PreferenceStore.setUsername(phoneEdit.getText().toString().trim());
                }

                PreferenceStore.setCountryArea(countryArea);
                // No loading is shown here; showResetLoading is the view callback that shows it.
                presenter.resetPassword(username, codeEdit.getText().toString(), passwordEdit.getText().toString(), confirmPasswordEdit.getText().toString());
                break;

            case R.id.country_code:
                ActivityResultHelper activityResultHelper = new ActivityResultHelper(this);
                // The picker's result arrives in this callback under a request code chosen by the
                // helper.
                activityResultHelper.startWithRandomRequestCode(SelectCountryAreaActivity.class, new ActivityResultHelper.ResultCallback() {
                    @Override
                    public void onResult(int requestCode, int resultCode, Intent intent) {

                        if (resultCode == RESULT_OK) {
                            // The chosen area comes back as a Serializable extra under "BEAN"; a
                            // cancelled pick or a missing extra leaves the current area.
                            CountryAreaBean countryAreaBean = (CountryAreaBean) intent.getSerializableExtra("BEAN");
                            if (null != countryAreaBean) {
                                // The clone is stored, saved and shown, e.g. "+44" for phone code
                                // 44.
                                countryArea = countryAreaBean.clone();
                                PreferenceStore.setCountryArea(countryArea);
                                countryCodeView.setText(String.format("+%s", String.valueOf(countryArea.getPhoneCode())));
                            }

                        }

                    }
                });


                break;


        }

    }
}

/*
 * Runs the phone-number screen that logs a user in with an SMS code or, when the intent carries a
 * ThirdLoginUserInfoBean, binds that third-party login to a phone number instead. bindViews fills
 * the phone field and dialing-code label from PreferenceStore, and onClick passes the combined
 * international number to the injected presenter. Results come back through the LoginRegisterView
 * methods below, which drive the resend countdown handler and the navigation after login. The
 * fields countryArea and countdown are shared by the click handlers, the handler and those
 * callbacks.
 */
package com.draralor.activity.user.register;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;

import com.draralor.R;
import com.draralor.VitaPhoneApplication;
import com.draralor.activity.common.UserPrivacyAgreementActivity;
import com.draralor.activity.main.MainActivity;
import com.draralor.activity.user.login.AccountPasswordLoginActivity;
import com.draralor.activity.user.login.SelectCountryAreaActivity;
import com.draralor.base.LoadingActivity;
import com.draralor.bean.user.CountryAreaBean;
import com.draralor.bean.user.ThirdLoginUserInfoBean;
import com.draralor.validation.InputValidator;
import com.draralor.network.bean.CSBaseNetResponse;
import com.draralor.network.bean.CSRequest;
import com.draralor.phone.CodeConstants;
import com.draralor.settings.ActivityResultHelper;
import com.draralor.settings.PreferenceStore;
import com.draralor.test.ProductMainActivity;
import com.draralor.three.sdk.DraraLorBase;
import com.draralor.utils.AlertUtils;
import com.draralor.utils.PhoneUtil;
import es.dmoral.toasty.Toasty;
import app.AppComponent;
import app.util.BusUtils;

import java.util.HashMap;
import java.util.Map;

public class LoginRegisterActivity extends LoadingActivity<LoginRegisterPresenter>
    implements View.OnClickListener, LoginRegisterView {

    private static final String TAG = LoginRegisterActivity.class.getSimpleName();
    private AppCompatEditText phoneEdit;
    private AppCompatEditText passwordEdit;
    CheckBox agreementBox;
    private TextView countryCodeView;
    /**
     * Current dialing area; it comes from PreferenceStore or CountryAreaBean.getDefault(), the
     * prefix of a stored username, or the area picker, and it is saved back before leaving for the
     * account-password screen.
     */
    private CountryAreaBean countryArea;
    /**
     * Seconds left before the code button is enabled again; the first run starts at 60, and each
     * completed run or successful login resets it to 180.
     */
    private int countdown = 60;
    private TextView getCodeView;
    /**
     * When non-null, the screen is in binding mode: the code button sends a plain SMS code and the
     * main button binds instead of logging in.
     */
    ThirdLoginUserInfoBean thirdLoginUser;

    @Override
    protected int provideContentViewId() {
        return R.layout.activity_login_register;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        // Read before bindViews, because bindViews hides views and relabels the button based on
        // this value.
        thirdLoginUser = (ThirdLoginUserInfoBean)getIntent().getSerializableExtra("ThirdLoginUserInfoBean");

        bindViews();
    }

    private void bindViews() {
        phoneEdit = findViewById(R.id.phone_edit);
        passwordEdit = findViewById(R.id.password_edit);

        Button loginButton = findViewById(R.id.login_button);
        loginButton.setOnClickListener(this);

        getCodeView = findViewById(R.id.send_code_text_view);
        getCodeView.setOnClickListener(this);
        getCodeView.setEnabled(true);

        countryCodeView = findViewById(R.id.tv_countryCode);
        countryCodeView.setOnClickListener(this);
        countryArea = PreferenceStore.getCountryArea();

        if (countryArea==null){
            countryArea = CountryAreaBean.getDefault();
        }

        String toLoginPhone = PreferenceStore.getUsername();
        if (TextUtils.isEmpty(toLoginPhone)){
            // With no stored username, only the code label is filled and the phone field stays
            // empty.
            countryCodeView.setText(String.format("+%s",String.valueOf(countryArea.getPhoneCode())));
        }else {
            phoneEdit.setText(toLoginPhone);
            if (!TextUtils.isEmpty(toLoginPhone)) {
				// The pair's first value is the dialing code and its second the local number; the
				// code is used only when the stored string contains a dash.
				Pair<Integer, String> info = PhoneUtil.splitInternationalPhone(toLoginPhone);
                if (toLoginPhone.contains("-")) { // a bare local number keeps the stored area
                    countryArea = new CountryAreaBean(info.first);
                }
                countryCodeView.setText(String.format("+%s", countryArea.getPhoneCode()));
                // If the split yields no local number, the field keeps the raw stored string set
                // above.
                if (!TextUtils.isEmpty(info.second)) {
                    phoneEdit.setText(info.second);
                }
            }
        }

        findViewById(R.id.account_password_login_button).setOnClickListener(this);
        findViewById(R.id.agreement).setOnClickListener(this);
        findViewById(R.id.agreement_tip).setOnClickListener(this);

        agreementBox = findViewById(R.id.agreement_check_box);

        // Binding mode hides the login title, the other-login options and the agreement row, so
        // the agreement box is consulted only by loginByCode.
        if(thirdLoginUser!=null){
            findViewById(R.id.login_text_view).setVisibility(View.GONE);
            findViewById(R.id.ll_other_login).setVisibility(View.GONE);
            findViewById(R.id.ll_agreement).setVisibility(View.GONE);
            ((Button) findViewById(R.id.login_button)).setText(R.string.title_submit);
        }
        // Remember the entered phone number once the field loses focus
        phoneEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Saves only on focus loss with non-empty text, trimmed, so the next launch can
                // split it again in bindViews.
                if (!hasFocus) {
                    if(!TextUtils.isEmpty(phoneEdit.getText())) {
                        PreferenceStore.setUsername(phoneEdit.getText().toString().trim());
                    }
                }
            }
        });
    }

    // Counts down the SMS code resend delay once per second
    Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Each message is one tick. From 60: ticks 1 to 60 show 59 down to 0 and each posts
            // the next tick a second later. Tick 61 finds 0, sets up a 180-second run and
            // re-enables the button, about 61 s after onCodeSent.
            if (msg.what == 101) {
                if (countdown == 0) {
                    countdown = 60 * 3;
                    getCodeView.setEnabled(true);
                    getCodeView.setText(getString(R.string.get_sms_code));
                } else {
                    countdown--;
                    countdownHandler.sendEmptyMessageDelayed(101, 1000);
                    getCodeView.setText(countdown + getString(R.string.second));
                }
            }
        }
    };

    @Override
    protected void setupActivityComponent(AppComponent appComponent) {
        // Builds the component with a module that wraps this view and injects this activity, which
        // supplies the presenter that onClick calls.
        LoginRegisterComponent.builder().appComponent(appComponent).activityModule(new LoginRegisterModule(this)).build().inject(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.send_code_text_view:
                // The loading dialog is shown before the request and is hidden by whichever
                // callback reports the result.
                showProgress();
                String phone = PhoneUtil.combineInternationalPhone(countryArea.getPhoneCode(), phoneEdit.getText().toString());
                if(null!=thirdLoginUser){
                    presenter.sendSmsCode(phone);
                }else {
                    // Outside binding mode the code request goes through loginByAccount, which
                    // also gets the label text, i.e. "+" followed by the dialing code.
                    presenter.loginByAccount(phone,countryCodeView.getText().toString());
                }
                break;
            case R.id.login_button:
                phone = PhoneUtil.combineInternationalPhone(countryArea.getPhoneCode(), phoneEdit.getText().toString());
                if(null != thirdLoginUser){
                    presenter.bindThirdLogin(thirdLoginUser,phone,passwordEdit.getText().toString());
                }else {
                    // The text of passwordEdit is passed as the credential, and the agreement
                    // state is checked by the presenter, not here.
                    presenter.loginByCode(phone,passwordEdit.getText().toString(),countryCodeView.getText().toString(),agreementBox.isChecked());
                }
                break;
            case R.id.account_password_login_button:
                startActivity(new Intent(this,AccountPasswordLoginActivity.class));
                if(!TextUtils.isEmpty(phoneEdit.getText())) {
                    PreferenceStore.setUsername(phoneEdit.getText().toString().trim());
                }
                // Username and area are persisted before finish() so they remain in
                // PreferenceStore after this screen is gone.
                PreferenceStore.setCountryArea(countryArea);
                finish();
                break;
            case R.id.agreement:
                Intent intent = new Intent(this, UserPrivacyAgreementActivity.class);
                intent.putExtra("flag", "setting");
                startActivity(intent);
                break;
            case R.id.tv_countryCode:
                ActivityResultHelper helper = new ActivityResultHelper(this);
                helper.startWithRandomRequestCode(SelectCountryAreaActivity.class, new ActivityResultHelper.ResultCallback() {
                    @Override
                    public void onResult(int requestCode, int resultCode, Intent data) {
                        // Only RESULT_OK with a non-null bean changes state; the clone is stored,
                        // persisted and shown as "+code".
                        if (resultCode ==Activity.RESULT_OK){
                            CountryAreaBean bean = (CountryAreaBean) data.getSerializableExtra("BEAN");
                            if (null != bean) {
                                countryArea = bean.clone();
                                PreferenceStore.setCountryArea(countryArea);
                                countryCodeView.setText(String.format("+%s",String.valueOf(countryArea.getPhoneCode())));
                            }
                        }
                    }
                });
                break;
            case R.id.agreement_tip:
                Intent intent1 = new Intent(this, UserPrivacyAgreementActivity.class);
                intent1.putExtra("type", "agreement");
                startActivity(intent1);
                break;
        }
    }

    @Override
    public void showProgress() {
        showLoading(getString(R.string.on_submit));
    }

    @Override
    public void showCodeSendError(String message) {
        // Restores the button and drops any pending tick, so no countdown runs after a failed
        // send.
        hideLoading();
        showMsg(message);
        getCodeView.setEnabled(true);
        getCodeView.setText(getString(R.string.get_sms_code));
        countdownHandler.removeMessages(101);
    }

    @Override
    public void onCodeSent() {
        hideLoading();
        // The button stays disabled until the countdown handler re-enables it; focus and the
        // keyboard move to the code field.
        getCodeView.setEnabled(false);
        passwordEdit.requestFocus();
        BusUtils.showKeyboard(passwordEdit,this);

        countdownHandler.sendEmptyMessageDelayed(101, 1000);
    }

    @Override
    public void showLoginError(String message) {
        hideLoading();
        showMsg(message);
    }

    @Override
    public void onLoginSuccess(String username, long userId, String avatarUrl) {
        hideLoading();
        // Resets the countdown and button so a later return to this screen starts clean.
        countdown = 60 * 3;
        getCodeView.setEnabled(true);
        getCodeView.setText(getString(R.string.get_sms_code));

        VitaPhoneApplication application = (VitaPhoneApplication) getApplication();

        // First login or no password yet: log in with the default password and ask the user to change it
        if(VitaPhoneApplication.getAppInstance().getUserInfo().getIsFirst() == 1||application.getUserInfo().getIsPwd()==0){
            loginWithPassword(""+application.getUserInfo().getAid(), "123456");
        }else {
            // APP_MODE 1 opens ProductMainActivity without flags; any other mode opens
            // MainActivity with FLAG_ACTIVITY_CLEAR_TOP.
            if (CodeConstants.APP_MODE==1) {
                Intent intent = new Intent(LoginRegisterActivity.this, ProductMainActivity.class);
                startActivity(intent);
            } else {
                Intent intent = new Intent(LoginRegisterActivity.this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
            finish();
        }
    }

    /**
     * Posts aid and password to the http_login_aid endpoint on the io scheduler and handles the
     * reply on the main thread.
     */
    private void loginWithPassword(final String aid, final String password) {
        Map<String, String> param = new HashMap<>();
        param.put("aid", aid + "");
        param.put("password", password);
        DraraLorBase.getInstance().mRxAsyncHttpClient.sendRequest(new CSRequest.RequestBuilder().setRequestType(CSRequest.REQ_POST).setParam(param)
            .setUrlId(R.string.http_login_aid).setIsTimeout(true))
            .subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new io.reactivex.Observer<CSBaseNetResponse>() {
            @Override
            public void onSubscribe(io.reactivex.disposables.Disposable d) {
            }

            @Override
            public void onNext(CSBaseNetResponse csBaseNetResponse) {
                hideLoading();
                // Code 0 stores the password in PreferenceStore and shows the success dialog; any
                // other non-null reply shows its message in an error toast. A null reply only
                // hides the loading dialog.
                if(csBaseNetResponse!=null&&csBaseNetResponse.getCode() == 0){

                    PreferenceStore.setPassword(password);
                    showSuccessDialog();

                }else if(csBaseNetResponse != null){
                    Toasty.error(LoginRegisterActivity.this, csBaseNetResponse.getMsg()).show();
                }

            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onComplete() {
            }
        });

    }


    /**
     * Shows a dialog telling the user about the password setup, and navigates onward only when the
     * dialog is dismissed.
     */
    void showSuccessDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Skipped if the activity is already finishing, so no dialog is attached to a
                // closing window.
                if (isFinishing()) return;
                String content = getString(R.string.login_lock_tip);
                // First logins get login_other_tip instead of login_lock_tip; either text is
                // formatted with the phone field's current text.
                if (1 == VitaPhoneApplication.getAppInstance().getUserInfo().getIsFirst()){
                    content =  getString(R.string.login_other_tip);
                }

                AlertDialog dialog = AlertUtils.createSingleChoiceDialog(LoginRegisterActivity.this, new AlertUtils
                    .AlertDialogConfigBuilder()
                    .setContentGravity(Gravity.LEFT)
                    .setTitle(getString(R.string.title_setting_pass))
                    .setContent(String.format(content,
                        phoneEdit.getText().toString()))
                    .setRightClickDismiss(true));
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // In APP_MODE 1, a validateUserInfo result of -1 sends the user to
                        // RegisterUserInfoActivity with flag "register"; otherwise
                        // ProductMainActivity opens. Every branch ends in finish().
                        if (CodeConstants.APP_MODE == 1){
                            if(-1==InputValidator.validateUserInfo(VitaPhoneApplication.getAppInstance().getUserInfo())){
                                Intent infoIntent = new Intent(LoginRegisterActivity.this, RegisterUserInfoActivity.class);
                                infoIntent.putExtra("flag", "register");
                                startActivity(infoIntent);
                            }else {
                                Intent intent = new Intent(LoginRegisterActivity.this, ProductMainActivity.class);
                                startActivity(intent);
                            }

                        }else {
                            Intent intent = new Intent(LoginRegisterActivity.this, MainActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        }
                        finish();
                    }
                });
                dialog.show();
                // Sizing is applied after show(), once the dialog window exists.
                AlertUtils.updateDialogWidthHeight(dialog,5,9);
            }
        });
    }



    @Override
    public void onBackPressed() {

        String param = getIntent().getStringExtra("flag");

        // When opened with flag "reg", Back returns to the account-password screen and saves the
        // phone and area the same way as that button; otherwise it asks for exit confirmation.
        if ("reg".equals(param)) {
            startActivity(new Intent(this,AccountPasswordLoginActivity.class));
            if (!TextUtils.isEmpty(phoneEdit.getText())) {
                PreferenceStore.setUsername(phoneEdit.getText().toString().trim());
            }
            PreferenceStore.setCountryArea(countryArea);
            finish();
        }else {
            AlertUtils.showExitConfirmDialog(LoginRegisterActivity.this);
        }
    }
}

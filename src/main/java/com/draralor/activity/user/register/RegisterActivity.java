/*
 * Runs the registration screen with phone, SMS code, password and confirmation fields, using the
 * same presenter and LoginRegisterView contract as the login screen, injected here through
 * RegisterComponent. The send control asks for a code, using sendSmsCode in bind mode and
 * loginByAccount otherwise, and submit calls registerAccount or bindThirdLogin. Once a code is
 * sent, the custom title shows the target number for three seconds and countdownHandler counts
 * down the resend delay. On success, a user whose isPwd is 0 goes to SetPasswordActivity with flag
 * "register"; anyone else goes to MainActivity.
 */
package com.draralor.activity.user.register;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.draralor.R;
import com.draralor.VitaPhoneApplication;
import com.draralor.activity.main.MainActivity;
import com.draralor.activity.user.login.LoginActivity;
import com.draralor.activity.user.login.SelectCountryAreaActivity;
import com.draralor.activity.user.password.SetPasswordActivity;
import com.draralor.base.BaseTitleActivity;
import com.draralor.bean.user.CountryAreaBean;
import com.draralor.bean.user.ThirdLoginUserInfoBean;
import com.draralor.settings.ActivityResultHelper;
import com.draralor.settings.PreferenceStore;
import com.draralor.utils.AlertUtils;
import com.draralor.utils.PhoneUtil;
import com.bravitec.frame.ui.widget.ClearEditTextView;
import app.AppComponent;
import app.util.BusUtils;

public class RegisterActivity extends BaseTitleActivity<LoginRegisterPresenter>
    implements View.OnClickListener, LoginRegisterView {

    private static final String TAG = RegisterActivity.class.getSimpleName();
    private ClearEditTextView phoneEdit;
    private ClearEditTextView codeEdit;
    private ClearEditTextView passwordEdit;
    private ClearEditTextView confirmPasswordEdit;
    private Button getCodeButton;
    /**
     * Starts at 180 seconds and goes back to 180 whenever a countdown finishes or login succeeds.
     */
    private int countdown = 60 * 3;
    private TextView countryCodeView;
    private CountryAreaBean countryArea;
    /**
     * Non-null puts the screen in bind mode, which changes both the code request and the submit
     * call in onClick.
     */
    ThirdLoginUserInfoBean thirdLoginUser;

    @Override
    protected int providerStatusBarColor() {
        return NOT_USE_STATUSBAR_COLOR;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        // The layout is set here, after super.initView, and only then are the title and the views
        // bound, because both look up views in this layout.
        setContentView(R.layout.activity_register);
        thirdLoginUser =(ThirdLoginUserInfoBean) getIntent().getSerializableExtra("ThirdLoginUserInfoBean");

        setTitleStyle();
        bindViews();
    }
    /**
     * Lives inside the custom title view rather than the content layout; setTitleStyle must run
     * before onCodeSent uses it.
     */
    private TextView phoneTipView;

    /**
     * Swaps in a custom title whose back area calls onBackPressed, so the title's back button
     * follows the same "reg" flag rule as the system back key.
     */
    private void setTitleStyle(){
        View titleView = View.inflate(this,R.layout.layout_title_register_password,null);
        phoneTipView = titleView.findViewById(R.id.mobile_phone_text_title);
        ImageView backButton = titleView.findViewById(R.id.title_back_button);
        backButton.setImageResource(R.drawable.back);
        titleView.findViewById(R.id.title_back_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        setTitleView(titleView);
        setTitleBelowShadeGone();
    }

    private void bindViews() {
        phoneEdit = findViewById(R.id.phone_edit);
        codeEdit = findViewById(R.id.code_edit);
        passwordEdit = findViewById(R.id.password_edit);
        confirmPasswordEdit = findViewById(R.id.confirm_password_edit);
        Button loginButton = findViewById(R.id.login_button);
        loginButton.setOnClickListener(this);

        getCodeButton = findViewById(R.id.get_code_button);
        getCodeButton.setOnClickListener(this);
        TextView loginTextView = findViewById(R.id.login_text_view);
        SpannableStringBuilder builder = new SpannableStringBuilder(getString(R.string.to_login));
        ForegroundColorSpan blueSpan = new ForegroundColorSpan(Color.parseColor("#109a00"));
        // The span runs from 0 to the builder's length, so only the appended to-login text is
        // coloured and any existing text in the view keeps its style.
        builder.setSpan(blueSpan, 0, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        loginTextView.append(builder);
        loginTextView.setOnClickListener(this);

        countryCodeView = findViewById(R.id.tv_countryCode);
        countryCodeView.setOnClickListener(this);

        // Submitting from the keyboard on the last field does what the button does
        confirmPasswordEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Other editor actions return false, which leaves them to the default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    onClick(findViewById(R.id.login_button));
                    return true;
                }
                return false;
            }
        });
        // Falls back to the default area when none was saved, so the prefix view and every built
        // number always have a phone code.
        countryArea = PreferenceStore.getCountryArea();
        if (countryArea==null){
            countryArea = CountryAreaBean.getDefault();
        }
        countryCodeView.setText(String.format("+%s",String.valueOf(countryArea.getPhoneCode())));

        // Bind mode hides the login link, the other-login options and the agreement row, and
        // renames the main button to the submit label.
        if(thirdLoginUser!=null){
            findViewById(R.id.login_text_view).setVisibility(View.GONE);
            findViewById(R.id.ll_other_login).setVisibility(View.GONE);
            findViewById(R.id.ll_agreement).setVisibility(View.GONE);
            ((Button) findViewById(R.id.login_button)).setText(R.string.title_submit);
        }
    }


    // Counts down the SMS code resend delay once per second
    Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 101) {
                // Same tick logic as the login screen: for example, from 1 it shows 0 and posts
                // once more, and the next tick at 0 resets to 180 and re-enables the button.
                if (countdown == 0) {
                    countdown = 60 * 3;
                    getCodeButton.setEnabled(true);
                    getCodeButton.setText(getString(R.string.get_sms_code));
                } else {
                    countdown--;
                    countdownHandler.sendEmptyMessageDelayed(101, 1000);
                    getCodeButton.setText(countdown + getString(R.string.second));
                }
            }
        }
    };

    @Override
    protected void setupActivityComponent(AppComponent appComponent) {
        RegisterComponent.builder().appComponent(appComponent).activityModule(new LoginRegisterModule(this)).build().inject(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.get_code_button:
                showProgress();
                String phone = PhoneUtil.combineInternationalPhone(countryArea.getPhoneCode(), phoneEdit.getText().toString());
                // Bind mode only requests a code. Otherwise loginByAccount gets the full number
                // plus the "+code" text currently shown.
                if(null!=thirdLoginUser){
                    presenter.sendSmsCode(phone);
                }else {
                    presenter.loginByAccount(phone,countryCodeView.getText().toString());
                }
                break;
            case R.id.login_button:
                phone = PhoneUtil.combineInternationalPhone(countryArea.getPhoneCode(), phoneEdit.getText().toString());
                if(null != thirdLoginUser){
                    // Bind mode sends the code field; registration also sends the displayed prefix
                    // and the password field.
                    presenter.bindThirdLogin(thirdLoginUser,phone,codeEdit.getText().toString());
                }else {
                    presenter.registerAccount(phone, codeEdit.getText().toString(), countryCodeView.getText().toString(),
                        passwordEdit.getText().toString());
                }
                break;
            case R.id.login_text_view:
                // Replaces this screen with LoginActivity rather than stacking on top of it.
                startActivity(new Intent(this,LoginActivity.class));
                finish();
                break;
            case R.id.tv_countryCode:
                ActivityResultHelper helper = new ActivityResultHelper(this);
                helper.startWithRandomRequestCode(SelectCountryAreaActivity.class, new ActivityResultHelper.ResultCallback() {
                    @Override
                    public void onResult(int requestCode, int resultCode, Intent data) {
                        if (resultCode ==Activity.RESULT_OK){
                            CountryAreaBean bean = (CountryAreaBean) data.getSerializableExtra("BEAN");
                            if (null != bean) {
                                // The picked area is cloned and shown, but unlike the login screen
                                // it is not written to PreferenceStore.
                                countryArea = bean.clone();
                                countryCodeView.setText(String.format("+%s",String.valueOf(countryArea.getPhoneCode())));
                            }
                        }
                    }
                });
                break;
        }
    }

    @Override
    public void showProgress() {
        showLoading(getString(R.string.on_submit));
    }

    /**
     * Restores the send button after a failed request; countdown and pending ticks are left
     * untouched here.
     */
    @Override
    public void showCodeSendError(String message) {
        hideLoading();
        showMsg(message);
        getCodeButton.setEnabled(true);
        getCodeButton.setText(getString(R.string.get_sms_code));
    }

    /**
     * Flips the tip's visibility and fills in the current phone text only when showing it, so two
     * calls in a row show and then hide it.
     */
    private void toggleTipView() {
        if (phoneTipView.getVisibility() != View.VISIBLE) {
            phoneTipView.setText(String.format(getString(R.string.send_sms_tip_to),
                phoneEdit.getText().toString()));
            phoneTipView.setVisibility(View.VISIBLE);
        } else {
            phoneTipView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCodeSent() {
        hideLoading();
        toggleTipView();
        // The second toggle, 3000 ms later, hides the tip that the first toggle showed.
        phoneTipView.postDelayed(new Runnable() {
            @Override
            public void run() {
                toggleTipView();
            }
        }, 3000);
        getCodeButton.setEnabled(false);
        passwordEdit.requestFocus();
        BusUtils.showKeyboard(passwordEdit,this);

        // The countdown starts one second after the code is sent, and each tick posts the next.
        countdownHandler.sendEmptyMessageDelayed(101, 1000);
    }

    @Override
    public void showLoginError(String message) {
        hideLoading();
        showMsg(message);
    }

    @Override
    public void onLoginSuccess(String username, long userId, String avatarUrl) {
        // Resetting the countdown and the button before leaving keeps a pending tick from leaving
        // a stale label.
        hideLoading();
        countdown = 60 * 3;
        getCodeButton.setEnabled(true);
        getCodeButton.setText(getString(R.string.get_sms_code));
        VitaPhoneApplication application = (VitaPhoneApplication) getApplication();
        if (application.getUserInfo().getIsPwd() == 0) {
            Intent intent = new Intent(RegisterActivity.this, SetPasswordActivity.class);
            intent.putExtra("flag", "register");
            startActivity(intent);
        } else {
            Intent intent = new Intent(RegisterActivity.this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }

        finish();
    }

    @Override
    public void onBackPressed() {

        // Launched with flag "reg", back simply closes the screen; otherwise an exit confirmation
        // is shown.
        String param = getIntent().getStringExtra("flag");

        if ("reg".equals(param)) {
            finish();
        }else {
            AlertUtils.showExitConfirmDialog(RegisterActivity.this);
        }
    }
}

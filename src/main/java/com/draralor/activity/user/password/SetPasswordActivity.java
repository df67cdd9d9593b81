/*
 * Lets a logged-in user, identified by the aid from the application's user info, set a new
 * password. Input is checked locally first. A click then shows loading and posts message 1000 with
 * a 2000 ms delay, and handleMessage sends the POST. On success the password is saved through
 * PreferenceStore, and the user is routed by APP_MODE and profile state. The title back button
 * routes the same way without sending anything. onCreate must run init first, because the handler,
 * userInfo and aid used by the click and response paths are set there.
 */
package com.draralor.activity.user.password;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.draralor.R;
import com.draralor.VitaPhoneApplication;
import com.draralor.activity.main.MainActivity;
import com.draralor.activity.user.register.RegisterUserInfoActivity;
import com.draralor.base.BaseTitleActivity;
import com.draralor.network.bean.CSBaseNetResponse;
import com.draralor.network.bean.CSRequest;
import com.draralor.phone.CodeConstants;
import com.draralor.settings.PreferenceStore;
import com.draralor.three.bean.CSUserInfo;
import com.draralor.three.sdk.DraraLorBase;

import es.dmoral.toasty.Toasty;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

@SuppressLint("ResourceAsColor")
public class SetPasswordActivity extends BaseTitleActivity implements View.OnClickListener, Handler.Callback {


    private static final String TAG = SetPasswordActivity.class.getSimpleName();

    private EditText etPassword;
    private EditText etConfirmPassword;
    private Button btnConfirm;

    /**
     * newPassword and confirmPassword are written by checkInput. newPassword is read later by
     * handleMessage, so the value sent is the one captured at click time.
     */
    private String newPassword, confirmPassword, oldPassword;

    /**
     * Read from the launching intent's "flag" extra and forwarded unchanged to
     * RegisterUserInfoActivity.
     */
    private String flag;
    private long aid;
    /**
     * Built in init with this activity as its callback, on the thread running onCreate. Delayed
     * messages therefore arrive in handleMessage on the main thread.
     */
    private Handler handler;

    /**
     * Read in init; the navigation branches decide the next screen from its surname and isFirst
     * values.
     */
    private CSUserInfo userInfo;

    /**
     * Hides the soft keyboard for both fields, using each field's window token, and only when the
     * input method manager reports it is active.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(etPassword.getWindowToken(), 2);
            imm.hideSoftInputFromWindow(etConfirmPassword.getWindowToken(), 2);
        }
    }


    /**
     * The caller passes the long aid already turned into text, for example 42 becomes "42".
     */
    private void requestSetPassword(String aid, final String password) {
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("aid", "" + aid);
        paramsMap.put("password", password);
        // subscribeOn(io) runs the request off the main thread, and observeOn(main) brings the
        // callbacks back so hideLoading, toasts and navigation run on the UI thread.
        DraraLorBase.getInstance().mRxAsyncHttpClient.sendRequest(new CSRequest.RequestBuilder().setRequestType(CSRequest.REQ_POST).setParam(paramsMap).setUrlId(R.string.http_url_edit_pwd).setIsTimeout(true)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<CSBaseNetResponse>() {
            @Override
            public void onNext(CSBaseNetResponse response) {
                hideLoading();
                // Code 0 means success, and the password is stored locally before navigating away.
                if (response != null && response.getCode() == 0) {
                    PreferenceStore.setPassword(password);
                    // In mode 1, a user with no surname goes to RegisterUserInfoActivity with the
                    // flag, and everyone else goes to ProductMainActivity. In other modes, isFirst
                    // equal to 1 goes to registration, and otherwise MainActivity opens with
                    // FLAG_ACTIVITY_CLEAR_TOP, which clears the activities above an existing
                    // MainActivity. Each branch finishes this screen.
                    if (CodeConstants.APP_MODE == 1) {
                        if (TextUtils.isEmpty(userInfo.getSurname()) || TextUtils.isEmpty(userInfo.getSurname())) {
                            Intent intent = new Intent(SetPasswordActivity.this, RegisterUserInfoActivity.class);
                            intent.putExtra("flag", flag);
                            startActivity(intent);
                            finish();
                        }else {
                            Intent intent = new Intent(SetPasswordActivity.this, com.draralor.test.ProductMainActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    } else {
                        if (userInfo.getIsFirst() == 1) {
                            Intent intent = new Intent(SetPasswordActivity.this, RegisterUserInfoActivity.class);
                            intent.putExtra("flag", flag);
                            startActivity(intent);
                            finish();
                        } else {
                            Intent intent = new Intent(SetPasswordActivity.this, MainActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            finish();
                        }
                    }
                } else if (response != null) {
                    Toasty.error(SetPasswordActivity.this, response.getMsg()).show();
                }
            }

            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onError(Throwable e) {
                hideLoading();
                // When the error has no message, loading is hidden but no toast appears.
                if (e.getMessage() != null) {
                    Toasty.error(SetPasswordActivity.this, e.getMessage()).show();
                }
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Rules are checked in order, and the first failure shows its toast and returns false. The
     * password must not be empty and must be 6 to 20 characters inclusive: 5 characters fails the
     * minimum, 21 fails the maximum, 6 and 20 pass. It must equal the confirmation exactly,
     * including case, and must differ from oldPassword. The fields read here are what
     * handleMessage sends later.
     */
    private boolean checkInput() {
        newPassword = etPassword.getText().toString();
        confirmPassword = etConfirmPassword.getText().toString();

        if (TextUtils.isEmpty(newPassword)) {
            Toasty.error(SetPasswordActivity.this, getString(R.string.vita_cs_5_0_cannot_empty)).show();
            return false;
        }
        if (newPassword.length() < 6) {
            Toasty.error(SetPasswordActivity.this, getString(R.string.vita_cs_5_0_min_digit)).show();
            return false;
        }
        if (newPassword.length() > 20) {
            Toasty.error(SetPasswordActivity.this, getString(R.string.vita_cs_4_0_password_max_length)).show();
            return false;
        }
        if (!TextUtils.equals(newPassword, confirmPassword)) {
            Toasty.error(SetPasswordActivity.this, getString(R.string.vita_cs_4_2_password_must_same)).show();
            return false;
        }
        if (TextUtils.equals(newPassword, oldPassword)) {
            Toasty.error(SetPasswordActivity.this, getString(R.string.vita_cs_5_0_same_to_old)).show();
            return false;
        }
        return true;
    }

    /**
     * Must run after setContentView, because findViewById needs the inflated layout.
     */
    private void bindViews() {
        etPassword = (EditText) findViewById(R.id.et_password);
        etConfirmPassword = (EditText) findViewById(R.id.et_confirm_password);
        btnConfirm = (Button) findViewById(R.id.btn_confirm);
        btnConfirm.setOnClickListener(this);
        findViewById(R.id.btn_title_left).setOnClickListener(this);

        CheckBox cbPassword = (CheckBox) findViewById(R.id.cb_password);
        cbPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // Text class without the password variation shows the characters. Unchecking
                    // restores the hidden password input.
                    etPassword.setInputType(InputType.TYPE_CLASS_TEXT);
                } else {
                    etPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
            }
        });
        CheckBox cbConfirmPassword = (CheckBox) findViewById(R.id.cb_confirm_password);
        cbConfirmPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    etConfirmPassword.setInputType(InputType.TYPE_CLASS_TEXT);
                } else {
                    etConfirmPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
            }
        });
    }


    /**
     * The back arrow hides the keyboard before finishing, so it does not stay open over the
     * previous screen.
     */
    private void initTitle() {
        setTitle(getString(R.string.vita_cs_7_2_set_password));
        btnTitleLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                finish();
            }
        });
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 1000) {
            requestSetPassword("" + aid, newPassword);
        }
        return false;
    }

    /**
     * Assumes the application already holds user info; a null user info fails here with
     * NullPointerException.
     */
    protected void init() {
        this.flag = this.getIntent().getStringExtra("flag");
        handler = new Handler(this);
        VitaPhoneApplication application = (VitaPhoneApplication) this.getApplication();
        userInfo = application.getUserInfo();
        aid = application.getUserInfo().getAid();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_confirm:
                if (checkInput()) {
                    // 2000 ms is two seconds between the tap and the request. The loading dialog
                    // covers that wait and is hidden in the response callbacks.
                    showLoading(getString(R.string.common_loading), true);
                    // the request is sent from handleMessage after a short delay
                    handler.sendEmptyMessageDelayed(1000,2000);
                }
                break;
            // Mirrors the success navigation but sends no request and saves no password.
            case R.id.btn_title_left:
                if (CodeConstants.APP_MODE == 1) {
                    if (TextUtils.isEmpty(userInfo.getSurname()) || TextUtils.isEmpty(userInfo.getSurname())) {
                        Intent intent = new Intent(SetPasswordActivity.this, RegisterUserInfoActivity.class);
                        intent.putExtra("flag", flag);
                        startActivity(intent);
                        finish();
                    }else {
                        Intent intent = new Intent(SetPasswordActivity.this, com.draralor.test.ProductMainActivity.class);
                        startActivity(intent);
                        finish();
                    }
                } else {
                    if (userInfo.getIsFirst() == 1) {
                        Intent intent = new Intent(SetPasswordActivity.this, RegisterUserInfoActivity.class);
                        intent.putExtra("flag", flag);
                        startActivity(intent);
                        finish();
                    } else {
                        Intent intent = new Intent(SetPasswordActivity.this, MainActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                    }
                }
                break;
        }
    }


    /**
     * init runs first so that the handler and userInfo exist. setContentView runs before bindViews
     * so the views can be found.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
        initTitle();
        setContentView(R.layout.activity_set_password);
        bindViews();
    }

}

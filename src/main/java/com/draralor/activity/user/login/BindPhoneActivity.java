/*
 * Lets a user attach a phone number to the account, verified with an SMS code. The user picks a
 * country area, enters a number and requests a code through a signed POST. After a successful
 * send, a 180-second countdown runs on the code button. The user then submits number and code
 * together with the account id. The "flag" extra sets the mode: "register" shows a skip button and
 * moves on to further setup screens, while any other value, null included, relabels the submit
 * button and simply closes the screen when done. Network replies are handled on the main thread
 * because they update views and start activities.
 */
package com.draralor.activity.user.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.draralor.R;
import com.draralor.VitaPhoneApplication;
import com.draralor.activity.main.MainActivity;
import com.draralor.activity.user.password.SetPasswordActivity;
import com.draralor.activity.user.register.RegisterUserInfoActivity;
import com.draralor.base.BaseTitleActivity;
import com.draralor.bean.user.CountryAreaBean;
import com.draralor.validation.InputValidator;
import com.draralor.network.bean.CSBaseNetResponse;
import com.draralor.network.bean.CSRequest;
import com.draralor.settings.ActivityResultHelper;
import com.draralor.settings.PreferenceStore;
import com.draralor.sms.SmsSignUtil;
import com.draralor.three.bean.CSUserInfo;
import com.draralor.three.sdk.DraraLorBase;
import com.draralor.utils.CSJSONParseUtil;

import es.dmoral.toasty.Toasty;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class BindPhoneActivity extends BaseTitleActivity implements View.OnClickListener {
    /**
     * The account taken from the application object; its aid and isFirst go into the bind request,
     * and isPwd is checked in jumpNextStep.
     */
    private CSUserInfo userInfo;
    private TextView areaTv;
    private EditText phoneEt;
    private EditText codeEt;
    private Button getCodeBt;

    /**
     * Its phone code is sent as "+" followed by the code, for example "+44" when the code is 44.
     */
    private CountryAreaBean countryArea;

    /**
     * Seconds left before a new code may be requested; counted down by countdownHandler and reset
     * to 180 when it reaches zero.
     */
    private int countdownSeconds = 180;

    private String flag;

    /**
     * Drives the countdown with message 101. The first message arrives immediately after a
     * successful send and turns 180 into 179. Each later message, one second apart, lowers the
     * count by one, so the button shows 179 down to 0. At 180 s it finds zero, resets the count
     * and re-enables the button.
     */
    Handler countdownHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 101) {
                if (countdownSeconds == 0) {
                    countdownSeconds = 180;
                    getCodeBt.setEnabled(true);
                    getCodeBt.setText(getString(R.string.countdown_get_code));
                } else {
                    countdownSeconds--;
                    countdownHandler.sendEmptyMessageDelayed(101, 1000);
                    getCodeBt.setText(countdownSeconds + getString(R.string.s_time));
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bindphone);
        setTitle(R.string.bind_phone_title);

        // Read before initViews because initViews chooses the button label and skip visibility
        // from it.
        flag = getIntent().getStringExtra("flag");

        initViews();
    }

    private void initViews() {
        userInfo = ((VitaPhoneApplication) getApplication()).getUserInfo();
        areaTv = (TextView) this.findViewById(R.id.mPhoneCodeAreaTv);
        phoneEt = (EditText) this.findViewById(R.id.setup_phone_tv_phone);
        codeEt = (EditText) this.findViewById(R.id.setup_phone_tv_code);
        this.findViewById(R.id.setup_phone_code).setOnClickListener(this);
        this.findViewById(R.id.btn_tv_area).setOnClickListener(this);
        getCodeBt = (Button) this.findViewById(R.id.setup_phone_code);
        getCodeBt.setOnClickListener(this);
        this.findViewById(R.id.setup_phone_next).setOnClickListener(this);
        this.findViewById(R.id.btn_bing_phone_skip).setOnClickListener(this);

        // "register".equalsIgnoreCase(null) is false, so a missing extra falls into this binding
        // branch.
        if (!"register".equalsIgnoreCase(flag)) {
            ((Button) this.findViewById(R.id.setup_phone_next)).setText(R.string.title_binding_phone);
            this.findViewById(R.id.btn_bing_phone_skip).setVisibility(View.GONE);
        }

        // A null stored area is replaced by the default, so countryArea is never null afterwards.
        countryArea = PreferenceStore.getCountryArea();
        if (countryArea == null)
            countryArea = CountryAreaBean.getDefault();
        areaTv.setText(countryArea.getName() + " " + String.format("+%s", String.valueOf(countryArea.getPhoneCode())));
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        switch (viewId) {
            case R.id.setup_phone_code:
                // The validator returns a string resource id when the number is invalid, shown as
                // a warning; any value not above zero counts as valid.
                int code = InputValidator.validateMobileNumber(phoneEt.getText().toString().trim());
                if (code > 0) {
                    Toasty.warning(this, getString(code)).show();
                } else {
                    requestSmsCode(phoneEt.getText().toString().trim(), String.format("+%s", String.valueOf(countryArea.getPhoneCode())));
                }
                break;
            case R.id.setup_phone_next:
                // Same convention: a positive result is a message resource id, and only a
                // non-positive result sends the bind request.
                code = InputValidator.validateMobileAndCode(phoneEt.getText().toString().trim(), codeEt.getText().toString().trim());
                if (code > 0) {
                    Toasty.warning(this, getString(code)).show();
                } else {
                    requestBindPhone("" + userInfo.getAid(), userInfo.getIsFirst(), phoneEt.getText().toString().trim(), String.format("+%s", String.valueOf(countryArea.getPhoneCode())), codeEt.getText().toString().trim());
                }
                break;
            case R.id.btn_tv_area:

                // The chosen area replaces countryArea and its label only when the picker returns
                // RESULT_OK with a non-null "BEAN" extra; cancelling keeps the old area.
                ActivityResultHelper activityResultHelper = new ActivityResultHelper(this);
                activityResultHelper.startWithRandomRequestCode(SelectCountryAreaActivity.class, new ActivityResultHelper.ResultCallback() {
                    @Override
                    public void onResult(int requestCode, int resultCode, Intent data) {
                        if (resultCode == RESULT_OK) {
                            CountryAreaBean areaBean = (CountryAreaBean) data.getSerializableExtra("BEAN");
                            if (areaBean != null) {
                                countryArea = areaBean.clone();
                                areaTv.setText(countryArea.getName() + " " + String.format("+%s", String.valueOf(countryArea.getPhoneCode())));
                            }
                        }
                    }
                });
                break;

            case R.id.btn_bing_phone_skip:
                // Skip uses op 0, which in register mode never leads to the set-password screen.
                jumpNextStep(0);
                break;
        }
    }

    /**
     * 请求获取验证码接口
     *
     * @param phone
     */
    private void requestSmsCode(String phone, String countryCode) {

        showLoading(getString(R.string.lead_loading));
        // A LinkedHashMap keeps insertion order, so sign receives appkey, phone and time in that
        // order. countryCode is added after signing, so it is not in the map when the signature is
        // computed.
        Map param = new LinkedHashMap<>();
        param.put("appkey", "YOUR_SMS_APP_KEY");
        param.put("phone", phone);
        // Current time in milliseconds, as a decimal string.
        param.put("time", "" + System.currentTimeMillis());
        param.put("sign", SmsSignUtil.sign(param, "YOUR_SMS_APP_SECRET"));
        param.put("countryCode", countryCode);

        // The request runs on the IO scheduler and its callbacks on the main thread, because they
        // change views and show toasts.
        DraraLorBase.getInstance().mRxAsyncHttpClient.sendRequest(new CSRequest.RequestBuilder()
                .setRequestType(CSRequest.REQ_POST)
                .setParam(param)
                .setUrlId(R.string.service_apisignsend)
                .setIsTimeout(true)

        ).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<CSBaseNetResponse>() {

            @Override
            public void onSubscribe(Disposable disposable) {

            }

            @Override
            public void onNext(CSBaseNetResponse response) {
                hideLoading();
                // Code 0 means the SMS was sent: the button is disabled and the countdown starts.
                // A null response only hides the loading view.
                if (response != null && response.getCode() == 0) {
                    if (countdownHandler != null) {
                        getCodeBt.setEnabled(false);
                        countdownHandler.sendEmptyMessage(101);
                    }
                } else if (response != null) {
                    Toasty.error(BindPhoneActivity.this, response.getMsg()).show();
                }


            }

            @Override
            public void onError(Throwable t) {
                hideLoading();
                // String.valueOf turns a null exception message into the text "null".
                Toasty.error(BindPhoneActivity.this, String.valueOf(t.getMessage())).show();
            }

            @Override
            public void onComplete() {

            }
        });
    }


    /**
     * 绑定手机接口
     */
    private void requestBindPhone(String aid, int isFirst, String phone, String countryCode, String code) {

        showLoading(getString(R.string.lead_loading));
        // Unlike the code request, these parameters are sent unsigned; isFirst is sent as its
        // decimal string.
        Map param = new HashMap<>();
        param.put("aid", aid);
        param.put("phone", phone);
        param.put("isFirst", "" + isFirst);
        param.put("code", code);
        param.put("countryCode", countryCode);

        DraraLorBase.getInstance().mRxAsyncHttpClient.sendRequest(new CSRequest.RequestBuilder()
                .setRequestType(CSRequest.REQ_POST)
                .setParam(param)
                .setUrlId(R.string.service_bindphone)
                .setIsTimeout(true)

        ).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<CSBaseNetResponse>() {

            @Override
            public void onSubscribe(Disposable disposable) {

            }

            @Override
            public void onNext(CSBaseNetResponse response) {
                hideLoading();
                if (response != null && response.getCode() == 0) {

                    CSJSONParseUtil.getInt(CSJSONParseUtil.parseStringToJsonObject(response.getData().toString()), "isMerge");
                    // On success the application's user object is marked as having this phone
                    // before moving on with op 1.
                    VitaPhoneApplication.getInstance().getUserInfo().setIsPhone(1);
                    VitaPhoneApplication.getInstance().getUserInfo().setPhone(phone);
                    jumpNextStep(1);

                } else if (response != null) {
                    Toasty.error(BindPhoneActivity.this, response.getMsg()).show();
                }
            }

            @Override
            public void onError(Throwable t) {
                hideLoading();
                Toasty.error(BindPhoneActivity.this, String.valueOf(t.getMessage())).show();
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * In register mode the route depends on op and the account. A successful bind (op 1) for an
     * account whose isPwd is 0 goes to SetPasswordActivity. A skip, or an account that already has
     * a password, goes to RegisterUserInfoActivity when validateUserInfo returns -1, and to
     * MainActivity otherwise. Outside register mode the screen just closes.
     */
    private void jumpNextStep(int op) {//op 0:skip, 1: bind
        if ("register".equalsIgnoreCase(flag)) {
            if (userInfo.getIsPwd() == 0 && op == 1) {
                Intent intent = new Intent(this, SetPasswordActivity.class);
                intent.putExtra("flag", "register");
                startActivity(intent);
                this.finish();
            } else {
                int code = InputValidator.validateUserInfo(userInfo);
                if (-1 == code) {
                    Intent intent = new Intent(this, RegisterUserInfoActivity.class);
                    intent.putExtra("flag", "register");
                    intent.putExtra("userInfo", userInfo);
                    startActivity(intent);
                    this.finish();
                } else {
                    Intent intent = new Intent(this, MainActivity.class);
                    // FLAG_ACTIVITY_CLEAR_TOP closes activities above an existing MainActivity in
                    // the task instead of stacking a second copy on top of them.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    this.finish();
                }
            }
        } else {
            finish();
        }
    }
}

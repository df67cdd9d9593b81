/*
 * Lets the logged-in user edit surname and first name. init takes the CSUserInfo from the
 * application, and bindViews fills the two fields from it. A button tap validates the fields, then
 * sends a PUT that carries the whole profile with the two new names. On a response with code 0,
 * the names are written back into the same CSUserInfo object and the login store is updated. The
 * activity then returns that object under the "userinfo" extra with RESULT_OK; any other outcome
 * shows fail_save and stays open.
 */
package com.draralor.activity.user.info;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.draralor.R;
import com.draralor.VitaPhoneApplication;
import com.draralor.activity.user.login.LoginUserStore;
import com.draralor.base.BaseTitleActivity;
import com.draralor.network.bean.CSBaseNetResponse;
import com.draralor.network.bean.CSRequest;
import com.draralor.three.bean.CSUserInfo;
import com.draralor.three.sdk.DraraLorBase;
import com.draralor.utils.photo.GlideUtil;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

@SuppressLint("ResourceAsColor")
public class ModifyUserNameActivity extends BaseTitleActivity implements View.OnClickListener {
    /**
     * Reference obtained from the application in init; the success path sets the new names on this
     * object and stores it in LoginUserStore.
     */
    private CSUserInfo userInfo;
    private EditText surnameInput;
    private EditText firstnameInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.modif_username_activity);
        // init must run before bindViews, because bindViews reads userInfo to pre-fill both
        // fields.
        init();
        initTitle();
        bindViews();
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(
                INPUT_METHOD_SERVICE);
        // 获取状态信息
        boolean isOpen = imm.isActive();
        // Hides the keyboard for both fields' window tokens, so it closes whichever field has
        // focus.
        if (isOpen) {
            imm.hideSoftInputFromWindow(surnameInput.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS); //隐藏键盘
            imm.hideSoftInputFromWindow(firstnameInput.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS); //隐藏键盘
        }
    }

    private boolean isInputValid() {
        // Rejects only when both fields are blank (empty or whitespace only), so one name is
        // enough: surname "  " with first name "Ann" passes, and both "  " fails.
        if (((TextUtils.isEmpty(surnameInput.getText().toString())) || (TextUtils.isEmpty(surnameInput.getText().toString().trim())))
                && ((TextUtils.isEmpty(firstnameInput.getText().toString())) || (TextUtils.isEmpty(firstnameInput.getText().toString().trim())))) {
            showError(getString(R.string.please_input_surname_firstname));
            return false;
        }
        return true;
    }

    private void bindViews() {
        surnameInput = findViewById(R.id.surname_input);
        firstnameInput = findViewById(R.id.firstname_input);
        surnameInput.setText(userInfo.getSurname());
        firstnameInput.setText(userInfo.getFirstname());
        findViewById(R.id.button).setOnClickListener(this);
    }

    private void initTitle() {
        setTitle(getString(R.string.modify_username));
        // The back button also hides the keyboard before finishing, so the soft keyboard does not
        // stay up over the previous screen.
        btnTitleLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                finish();
            }
        });
    }

    protected void init() {
        userInfo = ((VitaPhoneApplication) getApplication()).getUserInfo();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button:
                hideKeyboard();
                // isInputValid has already shown the error message when it returns false.
                if (!isInputValid()) return;

                CSUserInfo mInfo = new CSUserInfo();

                // The request body resends every profile field from userInfo next to the new
                // names; numbers become strings by concatenation, e.g. a height of 170 is sent as
                // "170".
                Map<String, String> param = new HashMap<>();
                // Names are sent as typed, untrimmed, so leading or trailing spaces reach the
                // server and are then stored locally too.
                param.put("firstname", firstnameInput.getText().toString());
                param.put("surname", surnameInput.getText().toString());
                param.put("sex", userInfo.getSex() + "");
                param.put("birthdate", userInfo.getBirthdate() + "");
                param.put("height", userInfo.getHeight() + "");
                param.put("bloodtype", userInfo.getBloodtype());
                param.put("weight", userInfo.getWeight() + "");
                param.put("email", userInfo.getEmail());
                param.put("contactinfo", userInfo.getPhone());
                param.put("address", userInfo.getAddress());
                param.put("location",userInfo.getLocation());
                param.put("appkey", DraraLorBase.getInstance().getAppMultiKey());
                param.put("ssn", userInfo.getSsn());

                // The pid fills the URL template of the user operation endpoint; the PUT carries
                // param as its body.
                CSRequest.RequestBuilder csRequest = new CSRequest.RequestBuilder()
                        .setRequestType(CSRequest.REQ_PUT)
                        .setUrlId(R.string.url_user_operate_user)
                        .setIsTimeout(true)
                        .setUrlParams(new Long[]{userInfo.getPid()})
                        .setParam(param);

                // The request runs on an IO thread and the callbacks run on the main thread, so
                // they can update views and finish the activity.
                DraraLorBase.getInstance().mRxAsyncHttpClient
                        .sendRequest(csRequest)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<CSBaseNetResponse>() {
                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onNext(CSBaseNetResponse baseNetResponse) {
                                hideLoading();
                                // Success needs a non-null response with code 0; a null response
                                // or any other code goes through onError, so the user sees the
                                // same fail_save message.
                                if (baseNetResponse != null && baseNetResponse.getCode() == 0) {
                                    userInfo.setSurname(surnameInput.getText().toString());
                                    userInfo.setFirstname(firstnameInput.getText().toString());
                                    // All of Glide's image caches are cleared before the login
                                    // store is updated with the renamed user.
                                    GlideUtil.getInsatance().clearImageAllCache(ModifyUserNameActivity.this);
                                    LoginUserStore.getInstance().updateLoginUser(userInfo, null);
                                    // The launching intent is reused as the result data, with the
                                    // updated userInfo added under "userinfo" for the caller.
                                    Intent intent = getIntent();
                                    intent.putExtra("userinfo", userInfo);
                                    setResult(RESULT_OK, intent);
                                    finish();
                                } else {
                                    onError(new Exception());
                                }

                            }

                            @Override
                            public void onError(Throwable e) {
                                hideLoading();
                                showError(getString(R.string.fail_save));
                            }

                            @Override
                            public void onComplete() {
                            }
                        });
                break;
        }
    }
}

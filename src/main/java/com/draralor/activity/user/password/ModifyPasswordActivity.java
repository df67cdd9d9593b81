/*
 * Changes the signed-in account's password. The three fields are checked by InputValidator, and a
 * valid submit shows a loading indicator and posts message 1000 through a Handler, which two
 * seconds later runs the network chain. The chain checks the old password first and only then
 * sends the new one, off the main thread, with the result handled on the main thread. Success
 * saves the new password to PreferenceStore and closes the screen; any refusal or error is shown.
 */
package com.draralor.activity.user.password;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.draralor.R;
import com.draralor.VitaPhoneApplication;
import com.draralor.base.BaseTitleActivity;
import com.draralor.validation.InputValidator;
import com.draralor.network.CSRxAsyncHttpClient;
import com.draralor.network.bean.CSBaseNetResponse;
import com.draralor.network.bean.CSRequest;
import com.draralor.settings.PreferenceStore;
import com.draralor.three.sdk.DraraLorBase;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

@SuppressLint("ResourceAsColor")
public class ModifyPasswordActivity extends BaseTitleActivity implements
        View.OnClickListener, Handler.Callback {


    private static final String TAG = ModifyPasswordActivity.class.getSimpleName();

    private EditText oldPasswordEdit;

    private EditText newPasswordEdit;

    private EditText confirmPasswordEdit;


    private Button submitButton;


    /**
     * Filled by validateInput from the fields; requestModifyPassword reads oldPassword and
     * newPassword, so validation must run first.
     */
    private String oldPassword;

    private String newPassword;

    private String confirmPassword;

    /**
     * Account id of the signed-in user, read in init from the application's user info and sent as
     * "aid" in both requests.
     */
    private long accountId;

    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init and initTitle run before setContentView; bindViews needs the layout and so comes
        // after it.
        init();
        initTitle();
        setContentView(R.layout.activity_modifypassword);
        bindViews();
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Each field's window token is used; HIDE_NOT_ALWAYS hides the keyboard unless it was
        // opened with SHOW_FORCED.
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(oldPasswordEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            imm.hideSoftInputFromWindow(newPasswordEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            imm.hideSoftInputFromWindow(confirmPasswordEdit.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);

        }

    }

    private boolean validateInput() {
        oldPassword = oldPasswordEdit.getText().toString();
        newPassword = newPasswordEdit.getText().toString();
        confirmPassword = confirmPasswordEdit.getText().toString();


        // The validator returns -1 when all three values pass and otherwise a string resource id
        // for the message to show.
        int hintId = InputValidator.validateNewPasswordInput(oldPassword, newPassword, confirmPassword);
        if (-1 != hintId) {
            showError(getString(hintId));
            return false;
        }
        return true;
    }

    private void bindViews() {
        //初始化ui
        oldPasswordEdit = (EditText) findViewById(R.id.old_password_edit);
        newPasswordEdit = (EditText) findViewById(R.id.new_password_edit);
        confirmPasswordEdit = (EditText) findViewById(R.id.repeat_new_password_edit);
        submitButton = (Button) findViewById(R.id.submit_button);
        submitButton.setOnClickListener(this);
    }

    private void initTitle() {
        setTitle(getString(R.string.user_center_system_items_modify_password));
        btnTitleLeft.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                hideKeyboard();
                finish();
            }
        });

    }

    protected void init() {
        // Messages go to this activity's handleMessage on the thread that creates the handler,
        // here the main thread.
        handler = new Handler(this);
        accountId = ((VitaPhoneApplication) getApplication()).getUserInfo().getAid();
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        switch (viewId) {
            case R.id.submit_button:
                if (!validateInput()) {
                    return;
                }
                // The request starts only when message 1000 is handled, 2000 ms after this tap.
                showLoading(getString(R.string.commiting_data), true);
                handler.sendEmptyMessageDelayed(1000, 2000);
                break;

        }
    }


    @Override
    public boolean handleMessage(Message msg) {
        int what = msg.what;
        // Returning true marks message 1000 as handled; any other message falls through to the
        // Handler's own handling.
        if (what == 1000) {
            requestModifyPassword();
            return true;
        }
        return false;
    }

    /**
     * The old password is checked by logging in with it (http_login_aid); only then is the new one
     * sent (http_url_edit_pwd). The first refusal's message is shown.
     */
    private void requestModifyPassword() {
        final CSRxAsyncHttpClient httpClient = DraraLorBase.getInstance().mRxAsyncHttpClient;
        Map<String, String> checkParams = new HashMap<String, String>();
        checkParams.put("aid", "" + accountId);
        checkParams.put("password", oldPassword);
        final Map<String, String> editParams = new HashMap<String, String>();
        editParams.put("aid", "" + accountId);
        editParams.put("password", newPassword);
        // Captured so the success handler saves the value that was sent, even if a later
        // validateInput overwrites newPassword.
        final String password = newPassword;
        httpClient.sendRequest(new CSRequest.RequestBuilder().setRequestType(CSRequest.REQ_POST).setParam(checkParams)
                .setUrlId(R.string.http_login_aid).setIsTimeout(true))
                .flatMap(new Function<CSBaseNetResponse, ObservableSource<CSBaseNetResponse>>() {
                    @Override
                    public ObservableSource<CSBaseNetResponse> apply(CSBaseNetResponse response) {
                        // Code 0 means the old password was accepted; anything else skips the edit
                        // request.
                        if (response.getCode() != 0) {
                            return Observable.just(response);
                        }
                        return httpClient.sendRequest(new CSRequest.RequestBuilder().setRequestType(CSRequest.REQ_POST).setParam(editParams)
                                .setUrlId(R.string.http_url_edit_pwd).setIsTimeout(true));
                    }
                })
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CSBaseNetResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(CSBaseNetResponse response) {
                        hideLoading();
                        if (response.getCode() == 0) {
                            // Only a final code of 0, which can come only from the edit request,
                            // saves the password and closes the screen.
                            PreferenceStore.setPassword(password);
                            showMsg(getString(R.string.update_password_success));
                            finish();
                        } else {
                            showError(response.getMsg());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        hideLoading();
                        // Network or other failures in either request end here, showing the
                        // throwable's message.
                        showError(e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }
}

/*
 * Drives the forget-password screen in two flows. For a verification code, it checks the phone
 * number locally, then asks SmsCodeApi to send the code. For a reset, it checks the form locally,
 * then asks the model to reset the password. Both validators return -1 for valid input, otherwise
 * a string resource id that is shown to the user. Results reach ForgetPasswordView on the Android
 * main thread, and every view call is guarded against a null view. dataManager is set after
 * construction, so the constructor must not use it.
 */
package com.draralor.activity.user.password;

import android.app.Activity;
import android.content.Context;

import com.draralor.VitaPhoneApplication;
import com.draralor.network.bean.CSBaseNetResponse;
import com.draralor.network.bean.CSOkHttpError;
import com.draralor.settings.PreferenceStore;
import com.draralor.sms.SmsCodeApi;
import com.draralor.sms.SmsSignUtil;
import com.draralor.validation.InputValidator;

import app.mvp.BasePresenter;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import javax.inject.Inject;

public class ForgetPasswordPresenter extends BasePresenter<ForgetPasswordModel, ForgetPasswordView> {

    /**
     * Field-injected by PresenterMembersInjector right after the constructor returns, so it is
     * null inside the constructor.
     */
    @Inject
    SmsCodeApi dataManager ;

    private ForgetPasswordView view;
    private Context context;
    private VitaPhoneApplication application;

    @Inject
    public ForgetPasswordPresenter(ForgetPasswordModel model, ForgetPasswordView view) {
        super(model, view);
        // The object held by viewRef is cast to ForgetPasswordActivity. Any other
        // ForgetPasswordView implementation throws ClassCastException here. The application cast
        // likewise requires the app class to be VitaPhoneApplication.
        this.context = (ForgetPasswordActivity) viewRef.get();
        this.view = viewRef.get();
        application = (VitaPhoneApplication)((Activity)context).getApplication();
    }

    /**
     * 发送手机验证码
     *
     * @param phone
     */
    public void sendVerifyCode(String phone) {
        int phoneInputError = -1;
        phoneInputError = SmsSignUtil.validatePhone(phone);
        // A non-default result is a string resource id. The message is shown and no request is
        // sent.
        if (-1 != phoneInputError) {
            if (null != view) {
                view.showCodeSendError(context.getResources().getString(phoneInputError));
            }
            return;
        }
        // observeOn moves the callbacks to the main thread, so the view can be updated directly.
        dataManager.sendVerifyCode(phone).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Object>() {
            @Override
            public void onSubscribe(Disposable d) {

            }
            @Override
            public void onNext(Object responseBean) {
                if (null != view) {
                        view.onCodeSent();
                }
            }

            @Override
            public void onError(Throwable e) {
                if (null != view) {
                    view.showCodeSendError(e.getMessage());
                }

            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * 重置密码
     * @param phone
     * @param code
     * @param newPassword
     * @param confirmPassword
     */
    public void resetPassword(String phone, String code, final String newPassword, String confirmPassword) {
        if (null != view) {
            // The loading state is shown before validation, so a validation failure reaches the
            // view through showResetError right after it.
            view.showResetLoading();
        }
        int errorType = -1;
        errorType = InputValidator.validateRegisterPassword(phone, code, newPassword, confirmPassword);
        if (-1 != errorType) {
            if (null != view) {
                view.showResetError(context.getResources().getString(errorType));
            }
            return;
        }
        model.resetPassword(phone, code, newPassword).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer() {
            @Override
            public void onSubscribe(Disposable d) {

            }
            @Override
            public void onNext(Object csBaseNetResponse) {
                // Success requires the item to be a CSBaseNetResponse with code 0. A null item,
                // another type, or for example code 1 all take the else branch. On success the new
                // password is saved locally before the view is told.
                if (null != csBaseNetResponse
                        && csBaseNetResponse instanceof CSBaseNetResponse
                        //CSBaseNetResponse 是请求到网络
                        && ((CSBaseNetResponse) csBaseNetResponse).getCode() == 0) {
                    //更新本地密码
                    PreferenceStore.setPassword(newPassword);
                    if (null != view) {
                        view.onResetSuccess();
                    }
                } else {
                    // A rejected response is passed to this same observer's onError, so the view
                    // gets one failure path. The message comes from the error type 1006 resolved
                    // through the context.
                    onError(new CSOkHttpError(1006, CSOkHttpError.getStringResIdByErrorType(context, 1006), null));
                }
            }
            @Override
            public void onError(Throwable e) {
                if (null != view) {
                    view.showResetError(e.getMessage());
                }
            }
            @Override
            public void onComplete() {

            }
        });
    }

}

/*
 * Drives the phone login and registration screens. Input is validated locally, codes are sent
 * through the injected SmsCodeApi, and login or third-party binding goes through the model's
 * reactive HTTP calls. On a successful login the response data is parsed into a CSUserInfo, stored
 * on the application, its pid and aid are saved to PreferenceStore and the account manager cache
 * is refreshed before the view is told. Results are observed on the Android main thread so view
 * callbacks run on the UI thread. The interactor field is set after construction, so the send-code
 * methods rely on injection having completed.
 */
package com.draralor.activity.user.register;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.draralor.R;
import com.draralor.VitaPhoneApplication;
import com.draralor.activity.main.MainActivity;
import com.draralor.activity.user.login.LoginUserStore;
import com.draralor.validation.InputValidator;
import com.draralor.bean.user.ThirdLoginUserInfoBean;
import com.draralor.settings.PreferenceStore;
import com.draralor.sms.SmsCodeApi;
import com.draralor.sms.SmsSignUtil;
import com.draralor.network.bean.CSBaseNetResponse;
import com.draralor.network.bean.CSOkHttpError;
import com.draralor.three.bean.CSUserInfo;
import com.draralor.three.sdk.DraraLorAccountManager;
import com.draralor.utils.CSJSONParseUtil;
import com.draralor.utils.CSLOG;

import app.mvp.BasePresenter;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import javax.inject.Inject;

public class LoginRegisterPresenter extends BasePresenter<LoginRegisterModel,LoginRegisterView> {

    /**
     * The view's Activity, used for resource strings and for starting the next activity.
     */
    private Context context;
    /**
     * Log tag passed to CSLOG in loginByCode and bindThirdLogin.
     */
    static final String TAG = "i";
    /**
     * Copied once from viewRef at construction; the observers test this field, not viewRef, before
     * calling the view.
     */
    private LoginRegisterView view;
    /**
     * Application taken from the Activity; it receives the logged-in user info.
     */
    private VitaPhoneApplication app ;

    /**
     * Filled by LoginRegisterPresenterMembersInjector after the constructor returns, so it is
     * still null inside the constructor.
     */
    @Inject
    SmsCodeApi interactor;

    @Inject
    public LoginRegisterPresenter(LoginRegisterModel model, LoginRegisterView view) {
        super(model, view);
        // The view must be an Activity (LoginRegisterActivity or RegisterActivity): it is cast to
        // serve as context and as source of the application.
        this.context = (Activity)viewRef.get();
        this.view = viewRef.get();
        this.app = (VitaPhoneApplication) ((Activity)context).getApplication();
    }

    /**
     * 第三方登录过后的跳转
     */
    public void jumpAfterLogin(){
        // Reads the user info that bindThirdLogin stored on the application just before calling
        // here.
        CSUserInfo info = VitaPhoneApplication.getInstance().getUserInfo();
        // A result of -1 routes to RegisterUserInfoActivity with flag "com" and the user info as
        // extras; any other result goes to MainActivity.
        if(-1 == InputValidator.validateUserInfo(info)){
            //第三方登录完成信息后  继续填写信息
            Intent in = new Intent(context,RegisterUserInfoActivity.class);
            in.putExtra("flag","com");
            in.putExtra("userInfo",info);
            context.startActivity(in);
        }
        else{
            Intent in = new Intent(context,MainActivity.class);
            // With FLAG_ACTIVITY_CLEAR_TOP an existing MainActivity in the task is brought forward
            // and the activities above it are removed.
            in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(in);
        }
        // The current screen is finished in both branches, after the next activity has been
        // started.
        if(viewRef!=null && viewRef.get()!=null)
            ((Activity)viewRef.get()).finish();
    }

    /**
     * 校验手机号后发送带区号的验证码
     */
    public void loginByAccount(final String phone, final String country){
        // validatePhone returns -1 when the number passes; any other value is a string resource
        // id, which is turned into the message shown to the view.
        int resultId=SmsSignUtil.validatePhone(phone);
        if (-1 != resultId) {
            if (view != null)
                view.showCodeSendError(context.getResources().getString(resultId));
            return;
        }
        // The request runs on the io scheduler and its result is delivered on the main thread.
        interactor.sendCountryVerifyCode(phone,country)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer(){

                    @Override
                    public void onError(Throwable e) {
                        // Transport failures reach the view as the exception's message text.
                        if (view != null)
                            view.showCodeSendError(e.getMessage());
                    }

                    @Override
                    public void onNext(Object arg0) {
                        // Only a CSBaseNetResponse with code 0 counts as sent; another code shows
                        // the server message, and any other object shows the generic
                        // net_error_unknow string.
                        if(arg0 != null && (arg0 instanceof CSBaseNetResponse)){
                            CSBaseNetResponse response = (CSBaseNetResponse) arg0;
                            if(response.getCode()==0){
                                //验证通过
                                if (view != null)
                                    view.onCodeSent();
                            }else{
                                if (view != null)
                                    view.showCodeSendError(response.getMsg());
                            }
                        }else{
                            if (view != null)
                                view.showCodeSendError(context.getString(R.string.net_error_unknow));
                        }
                    }

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onSubscribe(Disposable d) {

                    }
                });

    }

    public void sendSmsCode(String phone) {

        int resultId = SmsSignUtil.validatePhone(phone);
        if (-1 != resultId) {
            if (view != null)
                view.showCodeSendError(context.getResources().getString(resultId));
            return;
        }

        // No subscribeOn is set here, unlike loginByAccount, so the request runs on whatever
        // thread sendVoiceVerifyCode itself chooses.
        interactor.sendVoiceVerifyCode(phone)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer(){

                    @Override
                    public void onError(Throwable e) {
                        if (view != null)
                            view.showCodeSendError(e.getMessage());
                    }

                    @Override
                    public void onNext(Object response) {
                        // Any emitted item, whatever its content, is reported to the view as a
                        // sent code.
                        if (view != null)
                            view.onCodeSent();
                    }

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onSubscribe(Disposable d) {

                    }
                });
    }

    public void registerAccount(final String phone, final String code, final String country, final String password) {
        // Progress is shown before validation, so a validation failure is reported only through
        // showLoginError.
        if (view != null)
            view.showProgress();
        // Final copy of the country code, handed to onLoginSuccess as the digit argument.
        final String digit = country;
        // Checks phone, code and password together; -1 means all pass, anything else is an error
        // string resource id.
        int resultId = InputValidator.validateMobilePassword(phone,code,password);
        if (-1 != resultId) {
            if (view != null)
                view.showLoginError(context.getResources().getString(resultId));
            return;
        }
        // The password is only checked locally; the request carries phone, code and country to the
        // same login call as loginByCode.
        model.loginByPhoneCode(phone, code, country)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer(){

                    @Override
                    public void onError(Throwable e) {
                        if (view != null)
                            view.showLoginError(e.getMessage());
                    }

                    @Override
                    public void onNext(Object response) {
                        if((response != null)&&(response instanceof CSBaseNetResponse)){
                            CSBaseNetResponse res = (CSBaseNetResponse) response;
                            // Success needs code 0 and non-null data; the data is re-parsed from
                            // its string form into a JSON object.
                            if((0==res.getCode()) && (res.getData() != null)){
                                // As in loginByCode: the flags at the top level, the account under "entryAccount"
                                JSONObject jsonObject = CSJSONParseUtil.parseStringToJsonObject(res.getData().toString());
                                CSUserInfo model = CSJSONParseUtil.fromJson(CSJSONParseUtil.toJson(CSJSONParseUtil.getJSONObject(jsonObject, "entryAccount")), CSUserInfo.class);
                                // The three flags come from the top-level object and are copied
                                // onto the account model.
                                model.setIsFirst(CSJSONParseUtil.getInt(jsonObject, "isFirst"));
                                model.setIsPwd(CSJSONParseUtil.getInt(jsonObject, "isPwd"));
                                model.setIsPhone(CSJSONParseUtil.getInt(jsonObject, "isPhone"));
                                // The application user is set first, then pid and aid are
                                // persisted, then the account manager cache is refreshed from the
                                // same object.
                                app.setUserInfo(model);
                                PreferenceStore.setPid(model.getPid());
                                PreferenceStore.setAid(model.getAid());
                                DraraLorAccountManager.getInstance().updateLoginUserInfoByCache(model);
                                // Here the username is saved only while a view is attached,
                                // whereas loginByCode saves it in every success case.
                                if (view != null) {
                                    PreferenceStore.setUsername(phone);
                                    view.onLoginSuccess(phone, model.getPid(), digit);
                                }
                                return;
                            }
                        }
                        // Every other outcome is routed to onError as error 1006 with its
                        // resource-derived message, so the view still gets showLoginError.
                        this.onError(new CSOkHttpError(1006,CSOkHttpError.getStringResIdByErrorType(context,1006),null));
                    }

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onSubscribe(Disposable d) {

                    }
                });

    }
    /**
     * 验证码登录
     */
    public void loginByCode(final String phone, final String code, final String country, final boolean checkbox) {
        if (view != null)
            view.showProgress();
        // Checks run in order: phone and code format first, then the privacy agreement checkbox;
        // each failure shows one login error and returns without a request.
        int resultId = InputValidator.validateMobileAndCode(phone,code);
        if (-1 != resultId) {
            if (view != null)
                view.showLoginError(context.getResources().getString(resultId));
            return;
        }
        if (!checkbox) {
            if (view != null)
                view.showLoginError(context.getResources().getString(R.string.register_validate_privacy_agreement));
            return;
        }
        model.loginByPhoneCode(phone,code, country)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer(){

                    @Override
                    public void onError(Throwable e) {
                        if (view != null)
                            view.showLoginError(e.getMessage());
                    }

                    @Override
                    public void onNext(Object response) {
                        if((response != null)&&(response instanceof CSBaseNetResponse)){
                            CSBaseNetResponse res = (CSBaseNetResponse) response;
                            if((0==res.getCode()) && (res.getData() != null)){
                                // Same layout as registerAccount: flags at the top level, the
                                // account object under "entryAccount".
                                JSONObject jsonObject = CSJSONParseUtil.parseStringToJsonObject(res.getData().toString());
                                int isFirst = CSJSONParseUtil.getInt(jsonObject, "isFirst");
                                int isPwd = CSJSONParseUtil.getInt(jsonObject, "isPwd");
                                int isPhone = CSJSONParseUtil.getInt(jsonObject, "isPhone");
                                JSONObject object = CSJSONParseUtil.getJSONObject(jsonObject,"entryAccount");
                                CSUserInfo model = CSJSONParseUtil.fromJson(CSJSONParseUtil.toJson(object), CSUserInfo.class);
                                model.setIsFirst(isFirst);
                                model.setIsPwd(isPwd);
                                model.setIsPhone(isPhone);

                                // Username is persisted before the user info is stored, in every
                                // success case.
                                PreferenceStore.setUsername(phone);
                                app.setUserInfo(model);
                                // pid and aid are read back from the application object just set,
                                // so they match model.
                                PreferenceStore.setPid(app.getUserInfo().getPid());
                                PreferenceStore.setAid(app.getUserInfo().getAid());
                                DraraLorAccountManager.getInstance().updateLoginUserInfoByCache(model);
                                if (view != null)
                                    view.onLoginSuccess(phone, model.getPid(), "");
                                CSLOG.i(TAG,model.toString());
                                return;
                            }
                        }
                        // A non-success response shows the server's own message directly instead
                        // of going through onError.
                        if (view != null)
                            view.showLoginError(((CSBaseNetResponse) response).getMsg());
                    }

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                });

    }


    public void bindThirdLogin(ThirdLoginUserInfoBean thirdUser, String phone, String code){
        if (view != null)
            view.showProgress();
        // Sends all third-party profile fields plus phone, code and step; the response is checked
        // in flatMap before the observer sees anything.
        model.thirdPartyRegister(thirdUser.getUnionid(), thirdUser.getLogintype(), thirdUser.getNickname(),
                thirdUser.getSex(),thirdUser.getCity(),thirdUser.getCountry(),thirdUser.getProvince(),
                thirdUser.getHeadimgurl(),thirdUser.getLan(),thirdUser.getRemark(),thirdUser.getGroupid(),
                phone,code,thirdUser.getStep())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(new Function<CSBaseNetResponse, ObservableSource<CSBaseNetResponse>>() {
                    @Override
                    public ObservableSource<CSBaseNetResponse> apply(CSBaseNetResponse response) throws Exception {
                        // On success the data itself is the user object, not nested under
                        // entryAccount as in the login paths; it is stored on the app, in
                        // PreferenceStore, in LoginUserStore and in the account manager cache.
                        if((response != null) && (response.getCode() == 0) && (response.getData() != null)){
                            CSUserInfo info = CSJSONParseUtil.fromJson(CSJSONParseUtil.toJson(response.getData()), CSUserInfo.class);

                            // Cleared only after a successful bind.
                            PreferenceStore.setNeedChooseRegisterOrLogin(false);
                            app.setUserInfo(info);
                            PreferenceStore.setPid(app.getUserInfo().getPid());
                            PreferenceStore.setAid(app.getUserInfo().getAid());
                            LoginUserStore.getInstance().saveLoginUser(//在此处保存用户信息
                                    LoginUserStore.getInstance().buildLoginUser(info,"",thirdUser.getLogintype()));
                            DraraLorAccountManager.getInstance().updateLoginUserInfoByCache(info);
                            return Observable.just(response);
                        }else if(661 == response.getCode() ||(660 == response.getCode()) || (8  == response.getCode())){
                            throw new CSOkHttpError(response.getCode(), app.getString(R.string.related_third_account_cannot), null);
                        }else if(663 == response.getCode()){
                            throw new CSOkHttpError(response.getCode(), app.getString(R.string.related_third_account_cannot_phone_invalid), null);

                        }
                        throw new CSOkHttpError(1006, CSOkHttpError.getStringResIdByErrorType(context, 1006), null);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer(){

                    @Override
                    public void onError(Throwable e) {
                        CSLOG.e(TAG,"onError  ");
                        e.printStackTrace();
                        if (view != null)
                            view.showLoginError(e.getMessage());
                    }

                    @Override
                    public void onNext(Object item) {

                    }

                    // Reached only when flatMap did not throw, that is after a successful bind;
                    // onNext stays empty because all work happens in flatMap and here.
                    @Override
                    public void onComplete() {
                        CSLOG.e(TAG,"third bind success  ");
                        jumpAfterLogin();
                    }

                    @Override
                    public void onSubscribe(Disposable d) {

                    }
                });
    }

}

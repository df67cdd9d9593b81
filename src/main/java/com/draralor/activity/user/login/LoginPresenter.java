/*
 * Drives the login screen: validates input, calls LoginApi for account, password, email-code and
 * third-party logins, and on success stores the user in the application, PreferenceStore,
 * LoginUserStore and the SDK account manager before notifying LoginView. Most logins use an RxJava
 * chain whose flatMap parses and stores the user, throwing CSOkHttpError on an empty payload so
 * that onError reports it, while onComplete reports success. Third-party login first authorizes
 * through UMShareAPI, and its listener feeds the profile into a similar chain. The loginRepository
 * field must be injected before sendSmsCode runs, and destroy releases UMShareAPI.
 */
package com.draralor.activity.user.login;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.draralor.R;
import com.draralor.VitaPhoneApplication;
import com.draralor.validation.InputValidator;
import com.draralor.activity.main.MainActivity;
import com.draralor.bean.device.CSDeviceInfo;
import com.draralor.bean.user.LoginUserInfoBean;
import com.draralor.calibrate.CalibrationManager;
import com.draralor.network.bean.CSBaseNetResponse;
import com.draralor.network.bean.CSOkHttpError;
import com.draralor.phone.CodeConstants;
import com.draralor.settings.PreferenceStore;
import com.draralor.sms.SmsCodeApi;
import com.draralor.sms.SmsSignUtil;
import com.draralor.test.ProductMainActivity;
import com.draralor.three.bean.CSCalibrateInfo;
import com.draralor.three.bean.CSUserInfo;
import com.draralor.three.sdk.DraraLorAccountManager;
import com.draralor.three.sdk.DraraLorBase;
import com.draralor.utils.CSJSONParseUtil;
import com.draralor.utils.CSLOG;
import com.draralor.utils.StringUtil;
import com.bravitec.frame.ui.BasePresenterActivity;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import app.mvp.BasePresenter;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;

import javax.inject.Inject;

public class LoginPresenter extends BasePresenter<LoginApi, LoginView> {

    /**
     * Log tag passed to every CSLOG call in this class.
     */
    static final String TAG = "m";

    /**
     * Injected as a field rather than through the constructor, so it is set only after
     * construction; sendSmsCode sends the SMS request through it.
     */
    @Inject
    SmsCodeApi loginRepository;
    /**
     * Saved users from the last loadLoginUsers call, handed to the view; null until the first
     * load.
     */
    ArrayList<LoginUserInfoBean> userList;
    /**
     * The hosting Activity, used for resources, for starting screens and for the UMShareAPI calls
     * that cast it to BasePresenterActivity.
     */
    private Context context;
    private LoginView view;
    /**
     * Application singleton holding the logged-in user, which every login path overwrites.
     */
    private VitaPhoneApplication app;

    /**
     * Context and view are read from viewRef once here, so later calls use these captured
     * references rather than reading viewRef again.
     */
    @Inject
    public LoginPresenter(LoginApi model, LoginView view) {
        super(model, view);
        // The view is a login Activity or one of LoginActivity's fragments; context is the Activity either way.
        context = viewRef.get() instanceof androidx.fragment.app.Fragment
                ? ((androidx.fragment.app.Fragment) viewRef.get()).getActivity() : (BasePresenterActivity) viewRef.get();
        this.view = viewRef.get();
        app = VitaPhoneApplication.getApp();
    }

    /**
     * Runs the base presenter teardown, then releases the UMShareAPI instance tied to the captured
     * context.
     */
    @Override
    public void destroy() {
        super.destroy();
        UMShareAPI.get(context).release();
    }

    /**
     * Switches results to the main thread and prints and shows any error on the view as it passes;
     * doOnError does not consume the error, so callers still receive it downstream.
     */
    public Observable<CSBaseNetResponse> loginWithAccount(String username, String password) {
        return model
                .loginWithAccount(username, password)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                        if (view != null) {
                            view.showLoginError(throwable.getMessage());
                        }
                    }
                });
    }

    /**
     * Shows loading, checks the input with InputValidator, then runs loginWithAccount and stores
     * the user before reporting success. The code treats a validator result of -1 as valid and any
     * other value as a string resource id.
     */
    public void loginByAccount(String account, String credential) {
        if (view != null) {
            view.showLoginLoading();
        }

        int error = InputValidator.validateLoginInput(account, credential);
        // On invalid input the method shows the resource message and returns before any network
        // call is made.
        if (-1 != error) {
            if (view != null) {
                view.showLoginError(context.getResources().getString(error));
            }
            return;
        }
        // subscribeOn(io) moves the subscription to the IO scheduler, but loginWithAccount has
        // already switched to the main thread, so the parsing and storage in this flatMap run on
        // the main thread.
        loginWithAccount(account, credential)
                .subscribeOn(Schedulers.io())
                .flatMap(new Function<CSBaseNetResponse, ObservableSource<CSBaseNetResponse>>() {

                    @Override
                    public ObservableSource<CSBaseNetResponse> apply(CSBaseNetResponse response) throws Exception {
                        // A null response or null data becomes CSOkHttpError 1006, with its
                        // message taken from CSOkHttpError; throwing inside flatMap sends it to
                        // onError below.
                        if (null == response || response.getData() == null) {
                            throw new CSOkHttpError(1006, CSOkHttpError.getStringResIdByErrorType(context, 1006), null);
                        }
                        // The untyped data is written out to JSON and read back to turn it into a
                        // CSUserInfo.
                        String json = CSJSONParseUtil.toJson(response.getData());
                        CSUserInfo userinfo = CSJSONParseUtil.fromJson(json, CSUserInfo.class);

                        // The username saved is the account as typed, not a value taken from the
                        // response.
                        PreferenceStore.setUsername(account);

                        // setUserInfo must run before the pid and aid writes, which read the user
                        // back from the application.
                        app.setUserInfo(userinfo);
                        PreferenceStore.setPid(app.getUserInfo().getPid());
                        PreferenceStore.setAid(app.getUserInfo().getAid());
                        LoginUserStore userStore = LoginUserStore.getInstance();
                        // Saved with an empty password and login type 12. autoLogin has no case
                        // for 12, so it only displays such a record.
                        userStore.saveLoginUser(userStore.buildLoginUser(userinfo, "", 12));

                        // 用户登录后更新SDK登录用户信息
                        DraraLorAccountManager.getInstance().updateLoginUserInfoByCache(userinfo);
                        return Observable.just(response);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CSBaseNetResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    // The response is ignored here; success is signalled in onComplete, after the
                    // flatMap has stored the user.
                    @Override
                    public void onNext(CSBaseNetResponse o) {

                    }

                    // Receives network errors, the CSOkHttpError thrown above and any parse or
                    // storage exception, and shows the throwable's message.
                    @Override
                    public void onError(Throwable t) {
                        CSLOG.e(TAG, "onError  ");
                        t.printStackTrace();
                        if (view != null) {
                            view.showLoginError(t.getMessage());
                        }
                    }

                    @Override
                    public void onComplete() {
                        if (view != null) {
                            view.onLoginSuccess();
                        }
                    }
                });
    }

    /**
     * A response with code 0 counts as sent. Any other response shows its msg, and a null response
     * falls back to string_data_deal_fail. Callbacks are observed on the main thread and the
     * request is subscribed on IO.
     */
    public void sendEmailCode(String email) {
        model.sendEmailCode(email)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<CSBaseNetResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(CSBaseNetResponse response) {
                        if (null != response && response.getCode() == 0) {
                            CSLOG.e(TAG, "getEmailCode send email code success  ");
                            if (view != null) {
                                view.onCodeSent();
                            }
                        } else {
                            if (null != response) {
                                if (view != null) {
                                    view.showCodeSendError(response.getMsg());
                                }
                            } else {
                                if (view != null) {
                                    view.showCodeSendError(context.getString(R.string.string_data_deal_fail));
                                }
                            }
                        }
                    }

                    // Transport failures show the throwable's message through the same code-send
                    // error callback.
                    @Override
                    public void onError(Throwable t) {
                        CSLOG.e(TAG, "getEmailCode onError  ");
                        t.printStackTrace();
                        if (view != null) {
                            view.showCodeSendError(t.getMessage());
                        }
                    }

                    @Override
                    public void onComplete() {

                    }

                });
    }

    /**
     * Validates the phone with SmsSignUtil, where any non -1 result is a string resource id, then
     * sends the code through the injected loginRepository's sendResetCode.
     */
    public void sendSmsCode(String phone) {

        int error_phone = SmsSignUtil.validatePhone(phone);
        if (-1 != error_phone) {
            if (view != null) {
                view.showCodeSendError(context.getResources().getString(error_phone));
            }
            return;
        }
        loginRepository.sendResetCode(phone)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    // Any emitted item counts as a sent code; its content is not inspected.
                    @Override
                    public void onNext(Object response) {
                        if (view != null) {
                            view.onCodeSent();
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        if (view != null) {
                            view.showCodeSendError(t.getMessage());
                        }
                    }

                    @Override
                    public void onComplete() {

                    }

                });

    }

    /**
     * Password login with isSave fixed to true; autoLogin uses it for saved type-11 records.
     */
    public void loginAndRemember(String username, String password) {
        loginWithPasswordAndSave(username, password, true);
    }

    /**
     * 密码登录同时保存
     */
    public void loginWithPasswordAndSave(String username, String password, boolean isSave) {
        // Validates the credentials, refuses the call when isSave is false, then logs in and
        // stores the user. Whether the password is kept depends on PreferenceStore.isSavePassword,
        // not on isSave.
        if (view != null) {
            view.showLoginLoading();
        }

        int error = InputValidator.validateAccountCredentials(username, password);
        if (-1 != error) {
            if (view != null) {
                view.showLoginError(context.getResources().getString(error));
            }
            return;
        }
        // With isSave false the call ends with string_login_none_password and no request is made.
        if (!isSave) {
            if (view != null) {
                view.showLoginError(context.getResources().getString(R.string.string_login_none_password));
            }
            return;
        }
        // As in loginByAccount, loginWithPassword already observes on the main thread, so the
        // flatMap below runs there despite subscribeOn(io).
        loginWithPassword(username, password)
                .subscribeOn(Schedulers.io())
                .flatMap(new Function<CSBaseNetResponse, ObservableSource<CSBaseNetResponse>>() {

                    @Override
                    public ObservableSource<CSBaseNetResponse> apply(CSBaseNetResponse response) throws Exception {
                        // A missing response gives CSOkHttpError 1006. A response without data
                        // gives an error carrying the server's own code and msg, so that message
                        // is what the view shows.
                        if (null == response || response.getData() == null) {
                            CSOkHttpError error1 = new CSOkHttpError(1006, CSOkHttpError.getStringResIdByErrorType(context, 1006), null);
                            if (null != response) {
                                error1 = new CSOkHttpError(response.getCode(), response.getMsg(), null);
                            }
                            throw error1;
                        }
                        // The payload holds the isFirst, isPwd and isPhone flags at top level and
                        // the account under entryAccount; the flags are copied onto the parsed
                        // user.
                        JSONObject jsonObject = CSJSONParseUtil.parseStringToJsonObject(response.getData().toString());
                        int isFirst = CSJSONParseUtil.getInt(jsonObject, "isFirst");
                        int isPwd = CSJSONParseUtil.getInt(jsonObject, "isPwd");
                        int isPhone = CSJSONParseUtil.getInt(jsonObject, "isPhone");

                        JSONObject object = CSJSONParseUtil.getJSONObject(jsonObject, "entryAccount");
                        String json = CSJSONParseUtil.toJson(object);
                        CSUserInfo userinfo = CSJSONParseUtil.fromJson(json, CSUserInfo.class);

                        userinfo.setIsFirst(isFirst);
                        userinfo.setIsPwd(isPwd);
                        userinfo.setIsPhone(isPhone);

                        CSLOG.i(TAG, userinfo.toString());
                        // A third-party login name that passes StringUtil.isMobileNO is also used
                        // as the user's phone.
                        if (!TextUtils.isEmpty(userinfo.getThirdPartLoginname()) && StringUtil.isMobileNO(userinfo.getThirdPartLoginname())) {
                            userinfo.setPhone(userinfo.getThirdPartLoginname());
                        }

                        // With save-password on, the password goes to PreferenceStore and to the
                        // LoginUserStore record. With it off, the record gets an empty string, so
                        // autoLogin later calls showPasswordEmpty instead of logging in. The
                        // in-memory user keeps the password either way.
                        String savedPassword = password;
                        if (PreferenceStore.isSavePassword()) {
                            PreferenceStore.setPassword(savedPassword);
                        } else {
                            savedPassword = "";
                        }

                        PreferenceStore.setUsername(username);

                        // The user must be on the application before the pid and aid writes and
                        // before updateCalibrationInfo, because both read it back from there.
                        app.setUserInfo(userinfo);
                        app.getUserInfo().setPassword(password);
                        PreferenceStore.setPid(app.getUserInfo().getPid());
                        PreferenceStore.setAid(app.getUserInfo().getAid());
                        LoginUserStore userStore = LoginUserStore.getInstance();
                        // Login type 11 marks a password record, the case that autoLogin logs in
                        // with loginAndRemember.
                        userStore.saveLoginUser(userStore.buildLoginUser(userinfo, savedPassword, 11));

                        // 用户登录后更新SDK登录用户信息
                        DraraLorAccountManager.getInstance().updateLoginUserInfoByCache(userinfo);
                        // 更新用户校准pco信息
                        updateCalibrationInfo();
                        return Observable.just(response);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CSBaseNetResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(CSBaseNetResponse o) {

                    }

                    @Override
                    public void onError(Throwable t) {
                        CSLOG.e(TAG, "onError  ");
                        t.printStackTrace();
                        if (view != null) {
                            view.showLoginError(t.getMessage());
                        }
                    }

                    // Fires only when the stream completes; an exception thrown in the flatMap
                    // goes to onError instead, so success is never reported after a failed store.
                    @Override
                    public void onComplete() {
                        CSLOG.e(TAG, "login success  ");
                        if (view != null) {
                            view.onLoginSuccess();
                        }

                    }
                });

    }

    /**
     * Unlike the flatMap chains, parsing and storage happen in onNext on the main thread, and
     * success is reported there when the response code is 0. A non-zero code shows the server msg,
     * and a null response shows string_data_deal_fail.
     */
    public void loginByEmailCode(String email, String code) {
        model.loginWithEmailCode(email, code)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<CSBaseNetResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(CSBaseNetResponse response) {
                        if (null != response && response.getCode() == 0) {
                            CSLOG.d(TAG, "loginByEmailCode success  ");
                            // the user, as loginByAccount takes it
                            CSUserInfo userinfo = CSJSONParseUtil.fromJson(CSJSONParseUtil.toJson(response.getData()), CSUserInfo.class);
                            PreferenceStore.setUsername(email);
                            app.setUserInfo(userinfo);
                            // pid and aid come straight from the parsed user instead of being read
                            // back through the application, as the other paths do.
                            PreferenceStore.setPid(userinfo.getPid());
                            PreferenceStore.setAid(userinfo.getAid());
                            LoginUserStore userStore = LoginUserStore.getInstance();
                            // Saved as type 12 with no password, the same record shape as account
                            // login.
                            userStore.saveLoginUser(userStore.buildLoginUser(userinfo, "", 12));
                            DraraLorAccountManager.getInstance().updateLoginUserInfoByCache(userinfo);
                            if (view != null) {
                                view.onLoginSuccess();
                            }
                        } else {
                            if (null != response) {
                                if (view != null) {
                                    view.showLoginError(response.getMsg());
                                }
                            } else {
                                if (view != null) {
                                    view.showLoginError(context.getString(R.string.string_data_deal_fail));
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        CSLOG.e(TAG, "loginByEmailCode onError  ");
                        t.printStackTrace();
                        if (view != null) {
                            view.showLoginError(t.getMessage());
                        }
                    }

                    @Override
                    public void onComplete() {

                    }

                });
    }

    /**
     * 自动登录 根据登录用户信息类型 选择登录方式
     */
    public void autoLogin(LoginUserInfoBean user) {
        // A null user or an empty account only shows please_enter_username. Otherwise the saved
        // account and password are shown first, then the login type picks the route: 11 logs in
        // with the stored password, 1 and 2 start third-party authorization, and any other type,
        // such as 12, does nothing more.
        if (null != user && !TextUtils.isEmpty(user.getAccount())) {
            if (view != null) {
                view.showSavedAccount(user.getAccount(), user.getPassword());
            }
            switch (user.getLoginType()) {
                case 11:
                    // A type-11 record saved while save-password was off has an empty password, so
                    // the user is asked to type it.
                    if (!TextUtils.isEmpty(user.getPassword())) {
                        loginAndRemember(user.getAccount(), user.getPassword());
                    } else {
                        if (view != null) {
                            view.showPasswordEmpty();
                            view.showMsg(R.string.string_input_password);
                        }
                    }
                    break;
                case 1:
                    // 微信登录
                    authorizeThirdParty(1);
                    break;
                case 2:
                    // QQ登录
                    authorizeThirdParty(2);
                    break;
            }
        } else {
            if (view != null) {
                view.showMsg(R.string.please_enter_username);
            }
        }
    }

    /**
     * 打开主界面
     */
    public void openMainScreen(Intent intent) {
        // With CodeConstants.RUN_MODE equal to 1 the product test screen opens; otherwise
        // MainActivity opens with the push extras copied from the incoming intent. Either way the
        // login Activity finishes if the view is still present.
        VitaPhoneApplication.getApp().getUserInfo();
        if (CodeConstants.RUN_MODE == 1) {
            Intent intent1 = new Intent(context, ProductMainActivity.class);
            context.startActivity(intent1);
            // Finishing casts context to BasePresenterActivity, so it depends on the constructor
            // having resolved an Activity of that type.
            if (null != viewRef && null != viewRef.get()) {
                ((BasePresenterActivity) context).finish();
            }
        } else {

            Intent mainInte = new Intent(context, MainActivity.class);
            // Reading the extras is wrapped so that a failing intent, for example a null one,
            // still opens MainActivity without push data.
            try {
                boolean fromPush = intent.getBooleanExtra("fromPush", false);
                Serializable message = intent.getSerializableExtra("message");
                mainInte.putExtra("fromPush", fromPush);
                mainInte.putExtra("message", message);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // FLAG_ACTIVITY_CLEAR_TOP reuses an existing MainActivity in the task by clearing the
            // activities above it.
            mainInte.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(mainInte);

            if (null != viewRef && null != viewRef.get()) {
                ((BasePresenterActivity) context).finish();
            }
        }
    }

    /**
     * 更新用户校准档案信息
     */
    public void updateCalibrationInfo() {
        // 更新用户校准pco信息
        CSDeviceInfo csDeviceInfo = PreferenceStore.getLastConnectDeviceInfo(VitaPhoneApplication.getApp().getUserInfo().getPid());
        // Nothing is sent unless a device was last connected for the current user's pid. The
        // request is built with setSendDevice false and calibration type 2.
        if (null != csDeviceInfo) {
            CSCalibrateInfo info = new CSCalibrateInfo();
            info.setSendDevice(false);

            CSUserInfo userInfo = VitaPhoneApplication.getApp().getUserInfo();
            info.setCalibrateType(2);
            // R1MC, R1MC_ECG and LIANDAI sources use encrypt type 2; every other source uses 1.
            if (CSDeviceInfo.DEVICE_SOURCE_R1MC == csDeviceInfo.getDataSource() || CSDeviceInfo.DEVICE_SOURCE_R1MC_ECG == csDeviceInfo.getDataSource() || csDeviceInfo.getDataSource() == CSDeviceInfo.DEVICE_SOURCE_LIANDAI) {
                info.setEncryptType(2);
            } else {
                info.setEncryptType(1);
            }
            info.setData_source(csDeviceInfo.getDataSource());
            info.setSn(csDeviceInfo.getLicense());
            info.setPid(userInfo.getPid());
            // The app key comes from DraraLorBase, and sendCalibrateInfo gets a null callback, so
            // its result is not observed here.
            info.setAppkey(DraraLorBase.getInstance().getAppMultiKey());
            CalibrationManager.getInstance().sendCalibrateInfo(info, null);
        } else {
            CSLOG.d(TAG, "没有绑定设备 所以先不更新PCO");
        }
    }

    /**
     * Same wrapper as loginWithAccount, except that the message shown as the error passes has 用户名
     * replaced by 账号. The throwable that reaches subscribers is unchanged.
     */
    public Observable<CSBaseNetResponse> loginWithPassword(String number, String key) {
        return model
                .loginWithPassword(number, key)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                        if (view != null) {
                            String msg = throwable.getMessage();
                            if (null != msg && msg.contains("用户名")) {
                                msg = msg.replace("用户名", "账号");
                            }
                            view.showLoginError(msg);
                        }
                    }
                });
    }

    /**
     * 加载本地曾登陆过的用户
     */
    public void loadLoginUsers(int loginType) {
        // Clears the previous list, then replaces the reference with the store's users of the
        // given login type and hands the new list to the view.
        if (null != userList) {
            userList.clear();
        }
        userList = LoginUserStore.getInstance().getLoginUsersByType(loginType);
        if (view != null) {
            view.showLoginUsers(userList);
        }
    }

    /**
     * Same wrapper as loginWithAccount for the third-party endpoint, but without printing the
     * stack trace.
     */
    public Observable<CSBaseNetResponse> thirdPartyLogin(String uuid, int typeId, String name, int gender, String city, String country, String province, String imgUrl, String language, String source, String uid) {
        return model
                .loginWithThirdParty(uuid, typeId, name, gender, city, country, province, imgUrl, language, source, uid)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        if (view != null) {
                            view.showLoginError(throwable.getMessage());
                        }
                    }
                });
    }

    /**
     * 第三方授权登录
     */
    public void authorizeThirdParty(int position) {
        // Position 1 requests WeChat profile info and position 2 QQ profile info through
        // UMShareAPI, both reporting to authListener. Any other position, or a missing view or
        // context, does nothing.
        switch (position) {
            case 1:// 微信登录
                if (null != viewRef && null != viewRef.get() && null != context) {
                    UMShareAPI.get(context).getPlatformInfo((BasePresenterActivity) context, SHARE_MEDIA.WEIXIN, authListener);
                }
                break;
            case 2:// QQ登录
                if (null != viewRef && null != viewRef.get() && null != context) {
                    UMShareAPI.get(context).getPlatformInfo((BasePresenterActivity) context, SHARE_MEDIA.QQ, authListener);
                }
                break;
        }
    }

    /**
     * Receives UMShareAPI authorization results. On completion it turns the profile map into the
     * third-party login request and runs a parse-and-store chain like the password login.
     */
    private UMAuthListener authListener = new UMAuthListener() {

        // Shows a loading message while the platform authorizes; onError and onCancel hide it, and
        // onComplete switches to the login loading state.
        @Override
        public void onStart(SHARE_MEDIA platform) {
            // 开始授权
            if (view != null) {
                view.showLoading(context.getString(R.string.phone_start_certification));
            }

        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> map) {
            // 授权完成
            int sex = 0;
            // Gender 男 maps to 1 and 女 maps to 2; anything else, including a missing value, stays
            // 0.
            if ("男".equals(map.get("gender"))) {
                sex = 1;
            } else if ("女".equals(map.get("gender"))) {
                sex = 2;
            }
            // typeId stays -1 for a platform that is neither QQ nor wxsession, and that value is
            // sent unchanged.
            int typeId = -1;
            if ("QQ".equalsIgnoreCase(platform.getName())) {
                typeId = 2;// 腾讯qq类型id
            } else if ("wxsession".equalsIgnoreCase(platform.getName())) {
                typeId = 1;// 微信类型id
            }
            if (view != null) {
                view.showLoginLoading();
            }
            // The platform uid is sent both as uuid and as the final uid argument, and source is
            // an empty string.
            thirdPartyLogin(
                    map.get("uid"),
                    typeId,
                    map.get("name"),
                    sex,
                    map.get("city"),
                    map.get("country"),
                    map.get("province"),
                    map.get("profile_image_url"),
                    map.get("language"), "", map.get("uid"))

                    .subscribeOn(Schedulers.io())
                    .flatMap(new Function<CSBaseNetResponse, ObservableSource<CSBaseNetResponse>>() {

                        @Override
                        public ObservableSource<CSBaseNetResponse> apply(CSBaseNetResponse response) throws Exception {
                            if (null == response || response.getData() == null) {
                                CSOkHttpError error1 = new CSOkHttpError(1006, CSOkHttpError.getStringResIdByErrorType(context, 1006), null);
                                if (null != response) {
                                    error1 = new CSOkHttpError(response.getCode(), response.getMsg(), null);
                                }
                                throw error1;
                            }
                            // The same payload layout as password login: flags at top level,
                            // account under entryAccount.
                            JSONObject jsonObject = CSJSONParseUtil.parseStringToJsonObject(response.getData().toString());
                            int isFirst = CSJSONParseUtil.getInt(jsonObject, "isFirst");
                            int isPwd = CSJSONParseUtil.getInt(jsonObject, "isPwd");
                            int isPhone = CSJSONParseUtil.getInt(jsonObject, "isPhone");

                            JSONObject object = CSJSONParseUtil.getJSONObject(jsonObject, "entryAccount");
                            String json = CSJSONParseUtil.toJson(object);
                            CSUserInfo userinfo = CSJSONParseUtil.fromJson(json, CSUserInfo.class);
                            userinfo.setIsFirst(isFirst);
                            userinfo.setIsPwd(isPwd);
                            userinfo.setIsPhone(isPhone);
                            CSLOG.i(TAG, userinfo.toString());
                            if (!TextUtils.isEmpty(userinfo.getThirdPartLoginname()) && StringUtil.isMobileNO(userinfo.getThirdPartLoginname())) {
                                userinfo.setPhone(userinfo.getThirdPartLoginname());
                            }

                            // Unlike the password and account paths, this saves no username and no
                            // LoginUserStore record, so loadLoginUsers never lists third-party
                            // logins.
                            app.setUserInfo(userinfo);
                            PreferenceStore.setPid(app.getUserInfo().getPid());
                            PreferenceStore.setAid(app.getUserInfo().getAid());

                            DraraLorAccountManager.getInstance().updateLoginUserInfoByCache(userinfo);
                            return Observable.just(response);
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<CSBaseNetResponse>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(CSBaseNetResponse o) {

                        }

                        @Override
                        public void onError(Throwable t) {
                            CSLOG.e(TAG, "onError  ");
                            t.printStackTrace();
                            if (view != null) {
                                view.showLoginError(t.getMessage());
                            }
                        }

                        // Success arrives after the flatMap has set the user on the application
                        // and in the SDK account manager.
                        @Override
                        public void onComplete() {
                            CSLOG.e(TAG, "login success  ");
                            if (view != null) {
                                view.onLoginSuccess();
                            }

                        }
                    });
        }

        // Hides the loading started in onStart. A message containing 2008 maps to
        // login_qq_not_install for QQ and string_id_2008 for WeChat, with nothing shown for other
        // platforms; any other error shows the generic authorization error.
        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            if (view != null) {
                view.hideLoading();
            }
            // 授权错误
            if (view != null) {
                if (t.getMessage().contains("2008")) {
                    if ("QQ".equalsIgnoreCase(platform.getName())) {
                        view.showLoginError(context.getString(R.string.login_qq_not_install));
                    } else if ("wxsession".equalsIgnoreCase(platform.getName())) {
                        view.showLoginError(context.getString(R.string.string_id_2008));
                    }
                } else {
                    view.showLoginError(context.getString(R.string.string_id_authorization_err));
                }

            }

        }

        // Hides the loading and shows the authorization-cancelled message.
        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            if (view != null) {
                view.hideLoading();
            }
            // 授权取消
            if (view != null) {
                view.showLoginError(context.getString(R.string.string_id_authorization_cancel));
            }
        }
    };

}

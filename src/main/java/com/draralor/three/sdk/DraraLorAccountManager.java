/*
 * Registers or logs in a user and keeps the result as the in-memory current user. registerAndLogin
 * first checks the login config: it either builds the login name from family and member ids or
 * checks the name it was given, then checks the password. It then posts a form through the shared
 * DraraLorBase HTTP client, parses the user, requires a token from TokenStore and saves the
 * encrypted user to preferences. Depending on the device source, it may also download calibration
 * data before calling the listener. mUserInfo is the one shared state: it is set on a parsed
 * login, cleared on any failure or by loginOut, and replaced by updateLoginUserInfoByCache.
 * DraraLorBase.initBase must have run before a login, because the request needs its client,
 * context and multi key.
 */
package com.draralor.three.sdk;

import android.text.TextUtils;

import com.draralor.R;
import com.draralor.calibrate.CalibrationManager;
import com.draralor.crypto.AesCipherUtils;
import com.draralor.network.TokenStore;
import com.draralor.network.bean.CSBaseNetResponse;
import com.draralor.network.bean.CSOkHttpError;
import com.draralor.network.bean.CSRequest;
import com.draralor.sdk.listener.CSBaseListener;
import com.draralor.three.bean.CSLoginConfig;
import com.draralor.three.bean.CSUserInfo;
import com.draralor.utils.CSDeviceUtils;
import com.draralor.utils.CSJSONParseUtil;
import com.draralor.utils.CSLOG;
import com.draralor.utils.CSPreferenceSettingUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;

import java.util.HashMap;
import java.util.Map;

/**
 * 用户体系相关操作接口
 */

public class DraraLorAccountManager {

    private static final String TAG = "DraraLorAccountManager";

    private static final int MAX_KEY_TIME = 82800;

    /**
     * Current user for this singleton. It is written from the Rx chain and from the public
     * methods, and getLoginUserInfo hides it while its pid is 0.
     */
    private CSUserInfo mUserInfo;


    /**
     * The holder class builds the instance on first use, and JVM class initialisation makes that
     * creation happen once.
     */
    public static DraraLorAccountManager getInstance() {
        return Singleton.singleton;
    }

    private static class Singleton {
        private static DraraLorAccountManager singleton = new DraraLorAccountManager();
    }

    private DraraLorAccountManager() {
    }

    @SuppressWarnings("unchecked")
    public void registerAndLogin(CSLoginConfig loginConfig, final CSBaseListener listener) {
        CSLOG.d(TAG, "registerAndlogin");
        if (loginConfig == null) {
            if (listener != null) {
                listener.onError(10100, 101, "LoginConfig不允许为空");
            }
            return;
        } else {
            // A positive familyId replaces any supplied login name. The id is padded to four
            // digits, so 42 becomes "F0042", and with memberId 7 it becomes "F0042M7". 12345 stays
            // unpadded as "F12345".
            if (loginConfig.getFamilyId() > 0) {

                String familyStr;
                if ( loginConfig.getFamilyId() > 999) {
                    familyStr = loginConfig.getFamilyId() + "";
                } else if ( loginConfig.getFamilyId() > 99) {
                    familyStr = "0" + loginConfig.getFamilyId();
                } else if ( loginConfig.getFamilyId() > 9) {
                    familyStr = "00" + loginConfig.getFamilyId();
                } else {
                    familyStr = "000" + loginConfig.getFamilyId();
                }
                if (loginConfig.getMemberId() > 0) {
                    loginConfig.setLoginName("F" + familyStr + "M" + loginConfig.getMemberId());
                } else {
                    loginConfig.setLoginName("F" + familyStr);
                }

                // This range check runs after setLoginName, so a rejected config already carries
                // the built name.
                if (loginConfig.getFamilyId() > 9999999999l || loginConfig.getMemberId() > 999999999999l) {
                    if (listener != null) {
                        listener.onError(10100, 3435, "familyId不能超过9999999999，memberId不能超过999999999999");
                    }
                    return;
                }

            } else {
                // With no familyId, the trimmed name must be 4 to 24 characters long. For example,
                // "abc" fails with 3435.
                if (TextUtils.isEmpty(loginConfig.getLoginName()) || TextUtils.isEmpty(loginConfig.getLoginName().trim())
                        || loginConfig.getLoginName().trim().length() < 4 || loginConfig.getLoginName().trim().length() > 24) {
                    if (listener != null) {
                        listener.onError(10100, 3435, "账号为或空，或超过24位,或者少于6位");
                    }
                    return;
                }
            }
            // The trimmed password must be 6 to 32 characters long, or the listener gets 3436 and
            // no request is sent.
            if (TextUtils.isEmpty(loginConfig.getPassword().trim())
                    || loginConfig.getPassword().trim().length() < 6 || loginConfig.getPassword().trim().length() > 32) {
                if (listener != null) {
                    listener.onError(10100, 3436, "密码为或空,或超过32位,或者少于6位");
                }
                return;
            }
            // Subscribing at the end of this chain is what starts the request. Each failure from
            // either flatMap arrives in the observer's onError.
            Observable.just(loginConfig).flatMap(new Function<CSLoginConfig, ObservableSource<CSBaseNetResponse>>() {
                @Override
                public ObservableSource<CSBaseNetResponse> apply(CSLoginConfig input) throws Exception {

                    Map<String, String> param = new HashMap<>();
                    // The same trimmed name goes out under three keys: loginname, thridloginname
                    // and loginName.
                    param.put("loginname", input.getLoginName().trim());
                    param.put("thridloginname", input.getLoginName().trim());

                    // The device model and OS version are each sent twice, under the pmodel/brand
                    // and pversion/system_versions key pairs.
                    param.put("pmodel", CSDeviceUtils.getModelAndBrand());
                    param.put("pversion", CSDeviceUtils.getOSVersion());

                    param.put("brand", CSDeviceUtils.getModelAndBrand());
                    param.put("system_versions", CSDeviceUtils.getOSVersion());
                    // Without an app version the name comes from DraraLorBase.appContext, so
                    // initBase must already have run.
                    if (!TextUtils.isEmpty(input.getAppVersion())) {
                        param.put("app_versions", input.getAppVersion());
                    } else {
                        param.put("app_versions", CSDeviceUtils.getVersionName(DraraLorBase.getInstance().appContext));
                    }

                    // The appkey parameter carries the multi key set by initBase, not getAppkey().
                    param.put("appkey", DraraLorBase.getInstance().getAppMultiKey());


                    param.put("loginName", input.getLoginName().trim());

                    param.put("dtype", "1");

                    if (!TextUtils.isEmpty(loginConfig.getName())) {
                        param.put("surname", loginConfig.getName());
                    }

                    // Optional profile fields are sent only when set. sex must be 107, 108 or 109.
                    // Height and weight must be positive, birthdate nonzero, and isHeight and drug
                    // 0 or 1. Any other value is simply left out.
                    if (107 == loginConfig.getSex()
                            || 108 == loginConfig.getSex()
                            || 109 == loginConfig.getSex()) {
                        param.put("sex", loginConfig.getSex() + "");
                    }

                    if (loginConfig.getHeight() > 0) {
                        param.put("height", loginConfig.getHeight() + "");
                    }
                    if (loginConfig.getWeight() > 0f) {
                        param.put("weight", loginConfig.getWeight() + "");
                    }
                    if (0 != loginConfig.getBirthdate()) {
                        param.put("birthdate", loginConfig.getBirthdate() + "");
                    }
                    if (0 == loginConfig.getIsHeight()
                            || 1 == loginConfig.getIsHeight()) {
                        param.put("isHeight", loginConfig.getIsHeight() + "");
                    }
                    if (0 == loginConfig.getDrug()
                            || 1 == loginConfig.getDrug()) {
                        param.put("drug", loginConfig.getDrug() + "");
                    }
                    param.put("password", input.getPassword().trim());
                    // isOnlyLogin chooses between the login-only URL and the register-and-login
                    // URL. Both are timed POSTs delivered on the main thread.
                    if (input.isOnlyLogin()) {
                        Observable<CSBaseNetResponse> observable = DraraLorBase.getInstance().mRxAsyncHttpClient.sendRequest(new CSRequest.RequestBuilder()
                                .setRequestType(CSRequest.REQ_POST)
                                .setUrlId(R.string.cs_sdk_three_only_login)
                                .setIsTimeout(true)
                                .setParam(param)).observeOn(AndroidSchedulers.mainThread());
                        return observable;
                    } else {
                        Observable<CSBaseNetResponse> observable = DraraLorBase.getInstance().mRxAsyncHttpClient.sendRequest(new CSRequest.RequestBuilder()
                                .setRequestType(CSRequest.REQ_POST)
                                .setUrlId(R.string.cs_sdk_three_register_and_login)
                                .setIsTimeout(true)
                                .setParam(param)).observeOn(AndroidSchedulers.mainThread());
                        return observable;
                    }
                }
            }).flatMap(new Function<CSBaseNetResponse, ObservableSource<CSUserInfo>>() {
                @Override
                public ObservableSource<CSUserInfo> apply(CSBaseNetResponse resound) throws Exception {

                    if (resound != null && null != resound.getData()) {
                        // A body that fails to parse, or parses with pid 0, is treated as no login
                        // and fails with 1006.
                        mUserInfo = CSJSONParseUtil.fromJson(resound.getData().toString(), CSUserInfo.class);

                        if (mUserInfo == null || 0 == mUserInfo.getPid()) {
                            throw new CSOkHttpError(1006, "没有解析到登录信息");
                        }

                        // The token is read from the shared TokenStore, not from this response. If
                        // it is empty, the login fails even after a good body.
                        String token = TokenStore.getToken();
                        if (TextUtils.isEmpty(token)) {
                            throw new CSOkHttpError(1006, "没有解析到token");
                        }
                        // This sets the name from the config as is, not trimmed, while the request
                        // sent the trimmed form.
                        mUserInfo.setLoginname(loginConfig.getLoginName());
                        if (!TextUtils.isEmpty(TokenStore.getToken())) {
                            mUserInfo.setVtoken(TokenStore.getToken());
                        }
                        // The user is saved as encrypted JSON before any calibration download. If
                        // that download fails, onError clears mUserInfo but the saved copy stays.
                        CSPreferenceSettingUtils.putUserInfo(AesCipherUtils.encryptAes(CSJSONParseUtil.toJson(mUserInfo), "LOGIN_USER_INFO"));

                        // Sources of 450 and above finish with the user. Lower sources finish with
                        // whatever downloadEncryptedCalibrate emits for this pid and source.
                        if (loginConfig.getDeviceSource() >= 450) {
                            return Observable.just(mUserInfo);
                        } else {
                            return CalibrationManager.getInstance().downloadEncryptedCalibrate(mUserInfo.getPid(), loginConfig.getDeviceSource());
                        }
                    } else {
                        // A null response fails with 1005 and the "[1]" text. A response with no
                        // data fails with the response's own code and the "[2]" text.
                        String error = "没有解析到登录信息[1]";
                        if (null != resound) {
                            if (null == resound.getData()) {
                                error = "没有解析到登录信息[2]";
                                throw new CSOkHttpError(resound.getCode(), error);
                            }
                        }
                        throw new CSOkHttpError(1005, error);
                    }

                }
            }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<CSUserInfo>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onNext(CSUserInfo userInfo) {
                    if (listener != null) {
                        listener.onSuccess(10100, userInfo);
                    }
                }

                @Override
                public void onError(Throwable e) {
                    // Every failure clears the current user. A CSOkHttpError passes on its type
                    // and message, and any other throwable becomes 1007 with an empty message. All
                    // callbacks use 10100 as the first argument.
                    mUserInfo = null;
                    if (listener != null) {
                        if (e != null && e instanceof CSOkHttpError) {
                            CSOkHttpError okHttpError = (CSOkHttpError) e;
                            listener.onError(10100, okHttpError.getType(), okHttpError.getMessage());
                        } else {
                            e.printStackTrace();
                            listener.onError(10100, 1007, "");
                        }
                    }
                }

                @Override
                public void onComplete() {

                }
            });
        }
    }

    /**
     * Clears only the in-memory user. The encrypted copy in preferences is left in place.
     */
    public void loginOut() {
        mUserInfo = null;
    }

    public void modifyPassword(String oldPassword, String newPassword, final CSBaseListener listener) {

    }


    /**
     * Returns null while nothing is logged in or the pid is 0, even after a cache update.
     */
    public CSUserInfo getLoginUserInfo() {
        if (null != mUserInfo && 0 != mUserInfo.getPid()) {
            return mUserInfo;
        } else {
            return null;
        }
    }

    /**
     * Stores the given user without checks, and null is accepted. Visibility through
     * getLoginUserInfo still depends on a nonzero pid.
     */
    public void updateLoginUserInfoByCache(CSUserInfo userInfo) {
        mUserInfo = userInfo;
    }


}

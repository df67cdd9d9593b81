/*
 * Builds the parameter map for each login-related server call and passes it, with a URL resource
 * id and the timeout flag, to a CSRxAsyncHttpClient, returning that client's Observable of
 * CSBaseNetResponse. Password, third-party and phone logins POST a flat map that ends with device
 * brand, OS version, app version and dtype "1". Sending an email code is a signed GET whose values
 * also go out as URL parameters. Email-code login uses the client held by DraraLorBase and
 * delivers results on the Android main thread.
 */
package com.draralor.activity.user.login;

import android.text.TextUtils;

import com.draralor.R;
import com.draralor.VitaPhoneApplication;
import com.draralor.network.CSRxAsyncHttpClient;
import com.draralor.network.bean.CSBaseNetResponse;
import com.draralor.network.bean.CSRequest;
import com.draralor.three.sdk.DraraLorBase;
import com.draralor.utils.CSDeviceUtils;
import com.draralor.sms.SmsSignUtil;
import app.mvp.BaseModel;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.inject.Inject;

public class LoginApiClient extends BaseModel implements LoginApi {

    @Inject
    public LoginApiClient(CSRxAsyncHttpClient httpClient) {
        // BaseModel keeps this client as the httpClient field that the request methods below use.
        super(httpClient);
    }

    /**
     * 用户名密码登录
     */
    @Override
    public io.reactivex.Observable<CSBaseNetResponse> loginWithPassword(String name, String password) {
        Map<String, String> map = new HashMap<>();
        map.put("appkey", DraraLorBase.getInstance().getAppMultiKey());
        map.put("loginName", name);
        // Fixed value for name-and-password login; the third-party call sends its caller-given
        // type under the lowercase key logintype instead.
        map.put("loginType", "1");
        map.put("password", password);
        map.put("brand", CSDeviceUtils.getModelAndBrand());
        map.put("system_versions", CSDeviceUtils.getOSVersion());
        map.put("app_versions", CSDeviceUtils.getVersionName(VitaPhoneApplication.getInstance()));
        map.put("dtype", "1");

        return httpClient.sendRequest(new CSRequest.RequestBuilder()
                .setRequestType(CSRequest.REQ_POST)
                .setUrlId(R.string.url_pressurewatch_login)
                .setIsTimeout(true)
                .setParam(map));
    }

    /**
     * 发送邮箱验证码，请求参数带签名
     */
    @Override
    public io.reactivex.Observable<CSBaseNetResponse> sendEmailCode(String name) {
        // LinkedHashMap keeps the insertion order appkey, email, time, so anything that walks the
        // map, such as the signer, sees the entries in that order.
        Map<String, String> map = new LinkedHashMap<>();
        map.put("appkey", DraraLorBase.getInstance().getAppMultiKey());
        map.put("email",name);
        // One timestamp is read and reused for both the signed map and the URL parameters, so the
        // two always carry the same value.
        long time = System.currentTimeMillis();
        map.put("time",time+"");
        // Passed only in the URL parameters; it is not put in the map, so the signature does not
        // cover it.
        int operatorType = 7;     //发送邮箱验证码的操作类型
        // Computed before the sign entry is added, so it covers appkey, email and time only.
        String sign = SmsSignUtil.sign(map, "YOUR_APP_SECRET");
        map.put("sign", sign);
        // GET whose positional URL parameters are appkey, email, time, operator type and sign, in
        // that order; the same map, now including sign, is also set as the request parameters.
        return httpClient.sendRequest(new CSRequest.RequestBuilder()
                        .setRequestType(CSRequest.REQ_GET)
                        .setUrlId(R.string.URL_SEND_EMAIL_CODE)
                        .setIsTimeout(true)
                        .setUrlParams(new String[]{DraraLorBase.getInstance().getAppMultiKey(),name,time+"",
                                operatorType+"", sign})
                        .setParam(map)
                        .setConnectionId(1)
        );
    }

    /**
     * 第三方登录
     */
    @Override
    public io.reactivex.Observable<CSBaseNetResponse> loginWithThirdParty(String unionId, int loginType, String nickName,
                                                              int sex, String city, String country, String province,
                                                              String headImgUrl, String language,
                                                              String removeClientId, String remove_Push_Key) {
        Map<String, String> map = new HashMap<>();
        map.put("appkey", DraraLorBase.getInstance().getAppMultiKey());
        map.put("unionid", unionId);
        // int values become strings by concatenation, e.g. loginType 2 is sent as "2" and sex 0 as
        // "0".
        map.put("logintype", loginType + "");
        map.put("nickname", nickName);
        map.put("sex", sex + "");
        map.put("city", city);
        map.put("country", country);
        map.put("province", province);
        map.put("headimgurl", headImgUrl);
        map.put("lan", language);
        // removeClientId is sent under the key remark.
        map.put("remark", removeClientId);
        map.put("brand", CSDeviceUtils.getModelAndBrand());
        map.put("system_versions", CSDeviceUtils.getOSVersion());
        map.put("app_versions", CSDeviceUtils.getVersionName(VitaPhoneApplication.getInstance()));
        map.put("dtype", "1");

        return httpClient.sendRequest(new CSRequest.RequestBuilder()
                .setRequestType(CSRequest.REQ_POST)
                .setUrlId(R.string.url_pressurewatch_login_three_party)
                .setIsTimeout(true)
                .setParam(map));
    }


    /**
     * 手机快捷登录
     */
    @Override
    public io.reactivex.Observable<CSBaseNetResponse> loginWithAccount(String phone, String authCode) {

        Map<String, String> map = new HashMap<>();
        map.put("phone", phone);
        // A null or empty code leaves the authcode key out entirely rather than sending an empty
        // value.
        if (!TextUtils.isEmpty(authCode)) {
            map.put("authcode", authCode);
        }
        map.put("brand", CSDeviceUtils.getModelAndBrand());
        map.put("system_versions", CSDeviceUtils.getOSVersion());
        map.put("app_versions", CSDeviceUtils.getVersionName(VitaPhoneApplication.getInstance()));
        map.put("dtype", "1");
        return httpClient.sendRequest(new CSRequest.RequestBuilder()
                .setRequestType(CSRequest.REQ_POST)
                .setUrlId(R.string.url_v2_login_with_auth)
                .setIsTimeout(true)
                .setParam(map)
        );

    }

    /**
     * 邮箱验证码登录
     *
     * @param name     登录账号（邮箱地址）
     * @param authCode 邮箱验证码
     */
    @Override
    public io.reactivex.Observable<CSBaseNetResponse> loginWithEmailCode(String name, String authCode) {
        Map<String, String> map = new HashMap<>();
        // The email address is sent under both loginname and thridloginname.
        map.put("loginname", name);
        map.put("thridloginname", name);
        map.put("pmodel", CSDeviceUtils.getModelAndBrand());
        map.put("pversion", CSDeviceUtils.getOSVersion());

        map.put("brand", CSDeviceUtils.getModelAndBrand());
        map.put("system_versions", CSDeviceUtils.getOSVersion());
        map.put("app_versions",  CSDeviceUtils.getVersionName(DraraLorBase.getInstance().appContext));
        map.put("appkey", DraraLorBase.getInstance().getAppMultiKey());
        map.put("dtype", "1");
        map.put("emailLogin",1+"");
        map.put("authCode",authCode);
        // Sent through the client held by DraraLorBase rather than the injected httpClient, with
        // observation switched to the Android main thread so subscribers run on the UI thread.
        return DraraLorBase.getInstance().mRxAsyncHttpClient.sendRequest(new CSRequest.RequestBuilder()
                .setRequestType(CSRequest.REQ_POST)
                .setUrlId(R.string.url_v2_login)
                .setIsTimeout(true)
                .setParam(map))
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }


    /**
     * Holds no resources, so there is nothing to release.
     */
    @Override
    public void onDestroy() {
    }
}

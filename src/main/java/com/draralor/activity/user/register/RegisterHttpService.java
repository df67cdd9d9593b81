/*
 * Builds and sends the HTTP requests for phone-code login and third-party account binding through
 * the inherited httpClient, returning each as an Observable of CSBaseNetResponse. Each method
 * fills a parameter map and passes it, with a POST request type, a URL resource id and the timeout
 * flag, to CSRequest.RequestBuilder. As the LoginRegisterModel, it is what LoginRegisterPresenter
 * calls for these requests.
 */
package com.draralor.activity.user.register;

import com.draralor.R;
import com.draralor.VitaPhoneApplication;
import com.draralor.network.CSRxAsyncHttpClient;
import com.draralor.network.bean.CSBaseNetResponse;
import com.draralor.network.bean.CSRequest;
import com.draralor.three.sdk.DraraLorBase;
import com.draralor.utils.CSDeviceUtils;

import app.mvp.BaseModel;
import io.reactivex.Observable;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

public class RegisterHttpService extends BaseModel implements LoginRegisterModel {
    @Inject
    public RegisterHttpService(CSRxAsyncHttpClient httpClient){
        super(httpClient);
    }

    /**
     * 第三方登录
     */
    @Override
    public Observable<CSBaseNetResponse> thirdPartyRegister(String unionid, int logintype, String nickname, int sex,
                                                            String city, String country, String province,
                                                            String headimgurl, String lan, String remark,
                                                            String groupid, String phone, String code,int step){
        // Every value is sent as a string; ints and phone and code are concatenated with an empty
        // string, so a null phone or code is sent as the text "null".
        Map map = new HashMap();
        map.put("unionid",unionid);
        map.put("logintype",""+logintype);
        map.put("nickname",nickname);
        map.put("sex",""+sex);
        map.put("city",city);
        map.put("country",country);
        map.put("province",province);
        map.put("headimgurl",headimgurl);
        map.put("lan",lan);
        map.put("remark",remark);
        // Device model, OS version and app version go with the bind request; dtype is fixed at
        // "1".
        map.put("brand", CSDeviceUtils.getModelAndBrand());
        map.put("system_versions", CSDeviceUtils.getOSVersion());
        map.put("app_versions", CSDeviceUtils.getVersionName(VitaPhoneApplication.getInstance()));
        map.put("dtype", "1");
        map.put("phone",""+phone);
        map.put("phoneCode",""+code);
        map.put("step",""+step);

       return httpClient.sendRequest(new CSRequest.RequestBuilder()
               .setRequestType(CSRequest.REQ_POST)
               .setUrlId(R.string.thirdLoginBind)
               .setIsTimeout(true)
               .setParam(map));
    }


    /**
     * 手机+code登录
     * @param loginName 登录账号 ，手机号
     * @param code 短信验证码
     * @param countryCode 区号 ，86等
     */
    @Override
    public Observable<CSBaseNetResponse> loginByPhoneCode(String loginName, String code, String countryCode){
        // The appkey is read from the DraraLorBase instance on every call.
        Map<String, String> params = new HashMap<>();
        params.put("appkey", DraraLorBase.getInstance().getAppMultiKey());
        params.put("loginName", loginName);
        // loginType is fixed at "2" for this phone-and-code login.
        params.put("loginType", "2");
        params.put("countryCode", countryCode);
        params.put("code", code);
        Map map = new HashMap();
        map.put("brand", CSDeviceUtils.getModelAndBrand());
        map.put("system_versions", CSDeviceUtils.getOSVersion());
        map.put("app_versions", CSDeviceUtils.getVersionName(VitaPhoneApplication.getInstance()));
        map.put("dtype", "1");

        // Sends params to the URL named by R.string.login as a POST with the timeout flag set.
        return httpClient.sendRequest(new CSRequest.RequestBuilder()
                .setRequestType(CSRequest.REQ_POST)
                .setUrlId(R.string.login)
                .setIsTimeout(true)
                .setParam(params));
    }

    /**
     * Holds no resources of its own, so there is nothing to release.
     */
    @Override
    public void onDestroy() {

    }
}

package com.draralor.activity.user.register;

import com.draralor.network.bean.CSBaseNetResponse;

import app.mvp.ModelLifecycle;
import io.reactivex.Observable;

/**
 * Model of the phone-code login / registration screens; RegisterHttpService sends the requests.
 */
public interface LoginRegisterModel extends ModelLifecycle {

    /**
     * 第三方登录: registers or binds a WeChat/QQ account (step 1 = bind the phone with its SMS code).
     */
    Observable<CSBaseNetResponse> thirdPartyRegister(String unionid, int logintype, String nickname, int sex,
                                                     String city, String country, String province,
                                                     String headimgurl, String lan, String remark,
                                                     String groupid, String phone, String code, int step);

    /**
     * 手机+code登录: logs in (and registers on first use) with the phone number and its SMS code.
     */
    Observable<CSBaseNetResponse> loginByPhoneCode(String loginName, String code, String countryCode);
}

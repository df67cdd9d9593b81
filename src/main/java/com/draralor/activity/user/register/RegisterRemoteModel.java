/*
 * Sends a user's edited profile to the server as a PUT request and returns the response Observable
 * to the caller. The model does not subscribe, so the caller chooses the threads and the moment
 * the request runs. The HTTP client is injected and passed to the base model, which exposes it as
 * httpClient.
 */
package com.draralor.activity.user.register;

import com.draralor.R;
import com.draralor.network.CSRxAsyncHttpClient;
import com.draralor.network.bean.CSBaseNetResponse;
import com.draralor.network.bean.CSRequest;
import com.draralor.three.bean.CSUserInfo;
import com.draralor.three.sdk.DraraLorBase;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

import app.mvp.BaseModel;
import io.reactivex.Observable;

public class RegisterRemoteModel extends BaseModel implements RegisterUserInfoModel {

    @Inject
    public RegisterRemoteModel(CSRxAsyncHttpClient httpClient) {
        super(httpClient);
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public Observable<CSBaseNetResponse> updateUserInfo(CSUserInfo cSUserInfo) {


        // Numeric and other non-String profile fields are turned into strings by appending "", so
        // every value fits this String-to-String map.
        Map<String, String> params = new HashMap<>();

        //名字
        params.put("firstname", cSUserInfo.getFirstname());
        //姓氏
        params.put("surname", cSUserInfo.getSurname());
        //性别
        params.put("sex", cSUserInfo.getSex() + "");
        //生日
        params.put("birthdate", cSUserInfo.getBirthdate() + "");
        // The app key comes from the DraraLorBase singleton, not from cSUserInfo.
        params.put("appkey", DraraLorBase.getInstance().getAppMultiKey());
        //身份证号
        params.put("ssn", cSUserInfo.getSsn());
        //地区
        params.put("location", cSUserInfo.getLocation());
        //身高
        params.put("height", cSUserInfo.getHeight() + "");
        //体重
        params.put("weight", cSUserInfo.getWeight() + "");
        params.put("drug", cSUserInfo.getDrug() + "");
        // isHeight is added only when it is non-null, so the request leaves the key out instead of
        // sending the text "null".
        if (cSUserInfo.getIsHeight() != null) {
            params.put("isHeight", cSUserInfo.getIsHeight() + "");
        }

        // The endpoint comes from a string resource, and the profile's pid is the only URL
        // parameter, so the request goes to that user's record.
        return httpClient.sendRequest(new CSRequest.RequestBuilder().setRequestType(CSRequest.REQ_PUT).setUrlId(R.string.updata_userinfo).setIsTimeout(true)
                .setUrlParams(new String[]{"" + cSUserInfo.getPid()})
                .setParam(params));
    }
}

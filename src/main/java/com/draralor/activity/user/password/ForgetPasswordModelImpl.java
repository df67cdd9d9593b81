/*
 * Builds the reset-password POST and sends it through the HTTP client stored by BaseModel. It
 * returns the client's Observable without adding schedulers, so the caller picks the observing
 * thread and interprets the response code.
 */
package com.draralor.activity.user.password;

import com.draralor.R;
import com.draralor.network.CSRxAsyncHttpClient;
import com.draralor.network.bean.CSBaseNetResponse;
import com.draralor.network.bean.CSRequest;
import com.draralor.three.sdk.DraraLorBase;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

import app.mvp.BaseModel;
import io.reactivex.Observable;

public class ForgetPasswordModelImpl extends BaseModel implements ForgetPasswordModel {

    @Inject
    public ForgetPasswordModelImpl(CSRxAsyncHttpClient httpClient) {
        // BaseModel keeps the client, and resetPassword reads it back through the inherited
        // httpClient field.
        super(httpClient);
    }

    /**
     * Sends phone, password and code together with the app key from DraraLorBase, with the
     * request timeout enabled.
     */
    @Override
    public Observable<CSBaseNetResponse> resetPassword(String phone, String verifyCode, String newPassword) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("phone", phone);
        params.put("password", newPassword);
        params.put("code", verifyCode);
        params.put("appkey", DraraLorBase.getInstance().getAppMultiKey());
        // The endpoint is given as a string resource id rather than a literal URL. No subscribeOn
        // is applied here, so where the request runs depends on the client and the caller.
        return httpClient.sendRequest(new CSRequest.RequestBuilder().setRequestType(CSRequest.REQ_POST).setUrlId(R.string.http_url_reset_pwd)
                .setIsTimeout(true)
                .setParam(params));
    }

    /**
     * The model holds no subscriptions of its own, so there is nothing to release.
     */
    @Override
    public void onDestroy() {

    }
}

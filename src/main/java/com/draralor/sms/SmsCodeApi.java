/*
 * Builds signed requests that ask a server to send SMS or voice verification codes, and returns
 * them as Observables from the injected HTTP client. Each method puts appkey, phone and a
 * millisecond timestamp into an insertion-ordered map and signs it with SmsSignUtil.sign and
 * URLKEY. Any fields added after that are sent but not signed.
 */
package com.draralor.sms;

import com.draralor.R;
import com.draralor.network.CSRxAsyncHttpClient;
import com.draralor.network.bean.CSBaseNetResponse;
import com.draralor.network.bean.CSRequest;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.inject.Inject;

import app.mvp.BaseModel;
import io.reactivex.Observable;

public class SmsCodeApi extends BaseModel {

    private static final String APPKEY = "YOUR_APP_KEY";
    private static final String URLKEY = "YOUR_URL_KEY";

    @Inject
    public SmsCodeApi(CSRxAsyncHttpClient httpClient) {
        super(httpClient);
    }

    /**
     * 发送验证码
     */
    public Observable<CSBaseNetResponse> sendVerifyCode(String phone) {
        // SmsSignUtil joins the pairs in insertion order, so reordering these puts changes the
        // signature.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("appkey", APPKEY);
        params.put("phone", phone);
        // The timestamp is read once, so the time field, the signature and the URL parameters all
        // carry the same value.
        long l = System.currentTimeMillis();
        params.put("time", "" + l);
        String sign = SmsSignUtil.sign(params, URLKEY);
        params.put("sign", sign);
        // type is added after signing, so it is sent but not covered by the signature.
        params.put("type", "7");
        // The values go out twice: as URL parameters in this order and as the parameter map.
        return httpClient.sendRequest(new CSRequest.RequestBuilder().setRequestType(CSRequest.REQ_GET)
                .setUrlId(R.string.link_get_sms_verify_code)
                .setIsTimeout(true).setUrlParams(new String[]{APPKEY, phone, l + "", "7", sign})
                .setParam(params).setConnectionId(1));
    }

    /**
     * Same request as sendVerifyCode except for the link resource.
     */
    public Observable<CSBaseNetResponse> sendResetCode(String phone) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("appkey", APPKEY);
        params.put("phone", phone);
        long l = System.currentTimeMillis();
        params.put("time", "" + l);
        String sign = SmsSignUtil.sign(params, URLKEY);
        params.put("sign", sign);
        params.put("type", "7");
        return httpClient.sendRequest(new CSRequest.RequestBuilder().setRequestType(CSRequest.REQ_GET)
                .setUrlId(R.string.link_get_reset_sms_verify_code)
                .setIsTimeout(true).setUrlParams(new String[]{APPKEY, phone, l + "", "7", sign})
                .setParam(params).setConnectionId(1));
    }

    /**
     * POST variant with no type field. countryCode is added after signing and no URL parameters
     * are set.
     */
    public Observable<CSBaseNetResponse> sendCountryVerifyCode(String phone, String country) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("appkey", APPKEY);
        params.put("phone", phone);
        params.put("time", "" + System.currentTimeMillis());
        params.put("sign", SmsSignUtil.sign(params, URLKEY));
        params.put("countryCode", country);
        return httpClient.sendRequest(new CSRequest.RequestBuilder().setRequestType(CSRequest.REQ_POST)
                .setUrlId(R.string.link_send_smscode)
                .setIsTimeout(true).setParam(params).setConnectionId(1));
    }

    /**
     * Signs the same three fields but sends no type, so its URL parameters have four entries.
     */
    public Observable<CSBaseNetResponse> sendVoiceVerifyCode(String phone) {
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("appkey", APPKEY);
        params.put("phone", phone);

        long l = System.currentTimeMillis();
        params.put("time", "" + l);
        String sign = SmsSignUtil.sign(params, URLKEY);
        params.put("sign", sign);

        return httpClient.sendRequest(new CSRequest.RequestBuilder().setRequestType(CSRequest.REQ_GET)
                .setUrlId(R.string.link_get_voice_sms_verify_code)
                .setIsTimeout(true).setUrlParams(new String[]{APPKEY, phone, l + "", sign})
                .setParam(params).setConnectionId(1));
    }

}

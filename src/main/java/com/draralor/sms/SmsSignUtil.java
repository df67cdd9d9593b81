/*
 * Signs parameter maps for SMS requests and checks phone numbers before sending.
 */
package com.draralor.sms;

import android.text.TextUtils;

import com.draralor.R;
import com.draralor.utils.CSMd5Utils;
import com.draralor.utils.StringUtil;

import java.util.Iterator;
import java.util.Map;

/**
 * 手机工具类
 */
public class SmsSignUtil {


    /**
     * Joins key=value pairs with & in the map's iteration order, appends &urlkey= and the key,
     * then returns the MD5 hex of that text. For appkey=A, phone=P, time=T and key U it hashes
     * appkey=A&phone=P&time=T&urlkey=U. A null value is written as null.
     */
    public static String sign(Map<String, String> params, String urlKey) {
        StringBuilder adjString = new StringBuilder();
        Iterator<String> iterator = params.keySet().iterator();
        String key;
        while (iterator.hasNext()) {
            key = iterator.next();
            if (!TextUtils.isEmpty(adjString.toString())) {
                adjString.append("&");
            }
            adjString.append("" + key);
            adjString.append("=");
            adjString.append("" + params.get(key));
        }
        adjString.append("&urlkey=" + urlKey);
        return CSMd5Utils.MD5EncodeToHexString(adjString.toString());
    }

    /**
     * @param phone
     * @return -1 合格手机号 , 其余 Error Code
     */
    public static int validatePhone(String phone) {
        // The error codes are string resource ids that a caller can show as a message. Null and
        // empty input both give tip_phone_is_empty.
        if (!TextUtils.isEmpty(phone)) {
            if (!StringUtil.isMobileNO(phone)) {
                return R.string.input_phone_error;
            }
        } else {
            return R.string.tip_phone_is_empty;
        }
        return -1;
    }

}

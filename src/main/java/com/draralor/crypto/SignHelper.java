/*
 * Provides two static steps that the caller runs in order. createSign turns a parameter map into
 * the canonical string, and rsaSign signs that string with a private key and returns a Base64
 * signature. Neither step keeps state between calls.
 */
package com.draralor.crypto;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.nio.charset.Charset;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * 联仁接口签名: the request parameters are joined into the string to sign, which is then signed
 * with the partner RSA private key.
 */
public class SignHelper {

    private static final String TAG = "SignHelper";
    private static final String SIGN_ALGORITHM = "SHA256WithRSA";
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    /**
     * 待签名字符串: the parameters sorted by key (ASCII order) and joined as k1=v1&k2=v2;
     * "sign" itself and empty values are left out.
     */
    public static String createSign(Map<String, String> params) {
        // A null map throws here. An empty map, or one holding only "sign" and empty values, gives
        // an empty string.
        List<String> keys = new ArrayList<>(params.keySet());
        // String sorting compares UTF-16 code units, which is ASCII order for ASCII keys. For
        // example, {b=2, a=1, sign=x, c=} gives "a=1&b=2".
        Collections.sort(keys);
        StringBuilder sb = new StringBuilder();
        for (String key : keys) {
            String value = params.get(key);
            if ("sign".equals(key) || TextUtils.isEmpty(value)) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append("&");
            }
            // Keys and values are appended as they are, with no URL encoding, so the verifier must
            // build the string the same way.
            sb.append(key).append("=").append(value);
        }
        return sb.toString();
    }

    /**
     * RSA (SHA256WithRSA) signature of content with a Base64 PKCS#8 private key, Base64 encoded
     * without line breaks. Returns null when the key cannot be read or signing fails.
     */
    public static String rsaSign(String privateKey, String content) {
        try {
            byte[] keyBytes = Base64.decode(privateKey, Base64.DEFAULT);
            PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(keyBytes));
            Signature signature = Signature.getInstance(SIGN_ALGORITHM);
            signature.initSign(key);
            // The content is hashed as its UTF-8 bytes, so the verifier must use the same
            // encoding.
            signature.update(content.getBytes(UTF_8));
            return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
        } catch (Exception e) {
            Log.e(TAG, "rsaSign failed: " + e);
            return null;
        }
    }
}

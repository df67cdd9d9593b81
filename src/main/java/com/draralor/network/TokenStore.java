/*
 * Persists the session token as a string preference under the key token, read and written by
 * CSNewHttpEngine.
 */
package com.draralor.network;

import com.draralor.utils.CSPreferenceUtils;

public class TokenStore {

    public static String getToken() {
        return CSPreferenceUtils.getString("token");
    }

    public static void saveToken(String token) {
        CSPreferenceUtils.putString("token", token);
    }

}

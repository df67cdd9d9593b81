/*
 * Joins two strings, treating null or empty as absent, so joinText(null, "mg") returns "mg" and
 * never the text "null".
 */
package com.draralor.activity.user.info;

import android.text.TextUtils;

public class TextJoiner {
    public static String joinText(String first, String second) {
        if (TextUtils.isEmpty(first) && TextUtils.isEmpty(second)) {
            return "";
        } else if (TextUtils.isEmpty(first)) {
            return second;
        } else if (TextUtils.isEmpty(second)) {
            return first;
        } else {
            return first + second;
        }
    }
}

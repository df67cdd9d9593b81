/*
 * Static helpers that check phone numbers and digit strings, zero-pad numbers, and compare dotted
 * version strings. The regex patterns are compiled once and shared, and no method keeps any state.
 */
package com.draralor.utils;

import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * 字符串校验与格式化
 */
public class StringUtil {

    /**
     * 中国大陆手机号：1 开头，第二位 3-9，共 11 位；其他国家/地区为 "区号-号码"
     */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$|^\\d{1,4}-\\d{4,15}$"); // or "area-number" (PhoneUtil)
    private static final Pattern NUMBER = Pattern.compile("^[0-9]+$");

    public static boolean isMobileNO(String mobiles) {
        if (TextUtils.isEmpty(mobiles)) {
            return false;
        }
        // Surrounding spaces are trimmed before matching, so " 13800138000 " passes.
        // "86-13800138000" matches through the area-number branch.
        return MOBILE.matcher(mobiles.trim()).matches();
    }

    /**
     * 是否全为数字（空串为否）
     */
    public static boolean isNumeric(String str) {
        return !TextUtils.isEmpty(str) && NUMBER.matcher(str).matches();
    }

    /**
     * 同 isNumeric
     */
    public static boolean num(String str) {
        return isNumeric(str);
    }

    /**
     * 数字左侧补 0 到指定长度，例如 (5, 3) 得 "005"；更长的数字原样返回
     */
    public static String getNumFormatLengthString(int num, int length) {
        StringBuilder sb = new StringBuilder(String.valueOf(num));
        // The sign is removed before padding and restored afterwards, so (-5, 3) gives "-005"
        // rather than "0-5".
        boolean negative = num < 0;
        if (negative) {
            sb.deleteCharAt(0);
        }
        // length counts digits only, not the minus sign. A length at or below the digit count
        // leaves the number unchanged.
        while (sb.length() < length) {
            sb.insert(0, '0');
        }
        if (negative) {
            sb.insert(0, '-');
        }
        return sb.toString();
    }

    /**
     * 比较点分版本号（如 "21.41.5.43"），逐段按数字比较，缺的段按 0 算。
     *
     * @return parameterVersion 比 version 新时为 true，即当前版本低于要求的版本
     */
    public static boolean checkParameterVersionIsNew(String version, String parameterVersion) {
        if (TextUtils.isEmpty(parameterVersion)) {
            return false;
        }
        // An empty current version with a non-empty required version counts as older, so an
        // unknown version always triggers.
        if (TextUtils.isEmpty(version)) {
            return true;
        }
        // split drops trailing empty strings, so "1.2." is compared as "1.2".
        String[] cur = version.trim().split("\\.");
        String[] req = parameterVersion.trim().split("\\.");
        int n = Math.max(cur.length, req.length);
        for (int i = 0; i < n; i++) {
            long c = i < cur.length ? parseLeadingNumber(cur[i]) : 0;
            long r = i < req.length ? parseLeadingNumber(req[i]) : 0;
            if (r != c) {
                return r > c;
            }
        }
        // Equal versions are not newer, and "1.0" equals "1.0.0".
        return false;
    }

    private static long parseLeadingNumber(String part) {
        long value = 0;
        for (int i = 0; i < part.length(); i++) {
            char ch = part.charAt(i);
            if (ch < '0' || ch > '9') {
                break;
            }
            value = value * 10 + (ch - '0');
        }
        return value;
    }
}

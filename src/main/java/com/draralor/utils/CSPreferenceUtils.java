/*
 * A thin static pass-through to SharedPrefs for boolean, int, long and string values. Every getter
 * and setter forwards the key unchanged, so code using this class and code calling SharedPrefs
 * directly read and write the same entries. The one-argument int and long getters default to 0, so
 * a missing key and a stored 0 cannot be told apart.
 */
package com.draralor.utils;

import app.util.SharedPrefs;

/**
 * App 的 SharedPreferences 读写（键值存于 app.util.SharedPrefs 的同一个文件）
 */
public class CSPreferenceUtils {

    public static boolean getBoolean(String key, boolean defaultValue) {
        return SharedPrefs.getBoolean(key, defaultValue);
    }

    public static void putBoolean(String key, boolean value) {
        SharedPrefs.putBoolean(key, value);
    }

    public static int getInt(String key) {
        return getInt(key, 0);
    }

    public static int getInt(String key, int defaultValue) {
        return SharedPrefs.getInt(key, defaultValue);
    }

    public static void putInt(String key, int value) {
        SharedPrefs.putInt(key, value);
    }

    public static long getLong(String key) {
        return getLong(key, 0L);
    }

    public static long getLong(String key, long defaultValue) {
        return SharedPrefs.getLong(key, defaultValue);
    }

    public static void putLong(String key, long value) {
        SharedPrefs.putLong(key, value);
    }

    /**
     * @return 存的字符串，没有时为 null
     */
    public static String getString(String key) {
        return SharedPrefs.getString(key);
    }

    public static void putString(String key, String value) {
        SharedPrefs.putString(key, value);
    }
}

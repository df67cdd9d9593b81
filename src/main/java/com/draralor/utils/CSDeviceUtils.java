/*
 * Static helpers that report the device model, OS version, app version and device identifiers.
 * getVersionName and getCurrAppVersionCode both use getCurrAppPackageInfo and return an empty
 * string or zero when it yields null. getDeviceId caches its answer in the cs_device_info
 * preferences, so every later call returns the first value stored.
 */
package com.draralor.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.UUID;

/**
 * 手机与 App 的信息
 */
public class CSDeviceUtils {

    private static final String PREF_NAME = "cs_device_info";
    private static final String KEY_DEVICE_ID = "device_id";

    /**
     * 手机品牌和型号，如 "Xiaomi MI 9"
     */
    public static String getModelAndBrand() {
        // Brand, then model, separated by one space, taken straight from Build.
        return Build.BRAND + " " + Build.MODEL;
    }

    /**
     * 系统版本，如 "Android 13"
     */
    public static String getOSVersion() {
        return "Android " + Build.VERSION.RELEASE;
    }

    public static PackageInfo getCurrAppPackageInfo(Context context) {
        if (context == null) {
            return null;
        }
        try {
            // Flags 0 request only the basic package info, which is enough for versionName and
            // versionCode.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 当前 App 的 versionName，取不到时为 ""
     */
    public static String getVersionName(Context context) {
        PackageInfo info = getCurrAppPackageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    /**
     * 当前 App 的 versionCode，取不到时为 0
     */
    public static int getCurrAppVersionCode(Context context) {
        PackageInfo info = getCurrAppPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    /**
     * IMEI。需要 READ_PHONE_STATE，且 Android 10 起普通应用读不到；读不到时为 ""（调用方自行兜底）。
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getIMEI(Context context) {
        // From API level 29 the platform denies device IDs to ordinary apps, so the call is
        // skipped.
        if (context == null || Build.VERSION.SDK_INT >= 29) {
            return "";
        }
        // Checked up front so a missing permission returns an empty string instead of relying on
        // the exception handler below.
        if (context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return "";
        }
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm == null ? null : tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 本机的稳定标识：ANDROID_ID；没有时生成一个 UUID 存起来，以后都用它。
     */
    @SuppressLint("HardwareIds")
    public static String getDeviceId(Context context) {
        if (context == null) {
            return "";
        }
        SharedPreferences sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        String saved = sp.getString(KEY_DEVICE_ID, null);
        // A stored id wins, so the result stays the same even if ANDROID_ID later changes or
        // becomes unavailable.
        if (!TextUtils.isEmpty(saved)) {
            return saved;
        }
        String id = null;
        try {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // An empty ANDROID_ID, or that single listed value, is replaced by a random UUID with its
        // dashes removed, which leaves 32 hex characters.
        if (TextUtils.isEmpty(id) || "9774d56d682e549c".equals(id)) {
            id = UUID.randomUUID().toString().replace("-", "");
        }
        // apply writes to disk asynchronously; the id is returned at once and is already in the
        // in-memory preferences for later calls.
        sp.edit().putString(KEY_DEVICE_ID, id).apply();
        return id;
    }
}

/*
 * Typed getters and setters over the app's key-value preferences, each pairing a fixed key string
 * with one SharedPrefs read or write, with one read going through NamedPrefs. Many keys are plain
 * constants, while per-device and per-user settings append a MAC, package name, key or pid to a
 * prefix. Device info, device lists and the country area are stored as JSON through
 * CSJSONParseUtil and parsed back with failures caught and turned into null, and the user name and
 * password pass through StringCrypto. A getter and its setter must build the same key, and
 * changing a key string leaves values already stored under the old one unreadable.
 */
package com.draralor.settings;

import android.text.TextUtils;

import com.draralor.VitaPhoneApplication;
import com.draralor.bean.device.CSDeviceInfo;
import com.draralor.bean.user.CountryAreaBean;
import com.draralor.utils.CSJSONParseUtil;

import app.util.NamedPrefs;
import app.util.SharedPrefs;
import app.util.crypto.StringCrypto;

import java.util.ArrayList;

public class PreferenceStore {
    public static String getProductDefaultVersion() {
        // String getters pass no default, so an absent key yields whatever SharedPrefs.getString
        // returns for a missing entry.
        return SharedPrefs.getString("PRODUCT_DEFALUT_VERSION");
    }

    public static void setProductDefaultRingType(int value) {
        SharedPrefs.putInt("PRODUCT_DEFALUT_RING_TYPE", value);
    }

    public static String getProductTabPrintMacLast() {
        return SharedPrefs.getString("PRODUCT_TAB_PRINT_MAC_LAST");
    }

    public static void setProductSnLast(String value) {
        SharedPrefs.putString("PRODUCT_SN_LAST", value);
    }

    public static long getProductTimeLastNet() {
        // Time values read as 0 until a setter has stored one.
        return SharedPrefs.getLong("PRODUCT_TIME_LAST_NET", 0L);
    }

    public static void setProductTabPrintScanTest(boolean value) {
        SharedPrefs.putBoolean("PRODUCT_TAB_PRINT_SCAN_TEST", value);
    }

    public static int getProductDefaultRingType() {
        return SharedPrefs.getInt("PRODUCT_DEFALUT_RING_TYPE", 0);
    }

    public static void setProductTimeLast(long value) {
        SharedPrefs.putLong("PRODUCT_TIME_LAST", value);
    }

    public static String getProductSnLast() {
        return SharedPrefs.getString("PRODUCT_SN_LAST");
    }

    public static void setSaveLog(boolean value) {
        SharedPrefs.putBoolean("SAVE_LOG", value);
    }

    public static Boolean getProductTabPrintScanTest() {
        return SharedPrefs.getBoolean("PRODUCT_TAB_PRINT_SCAN_TEST", false);
    }

    public static long getProductTimeLast() {
        return SharedPrefs.getLong("PRODUCT_TIME_LAST", 0L);
    }

    public static boolean isSmsNotifyEnabled(String mac) {
        // The key is the prefix plus the MAC with no normalising; for example, mac "M1" gives
        // "DEVICE_SMS_NOTIFY_ONOFF:M1". The same device written with different letter case
        // therefore gets separate settings, and setSmsNotifyOnOff must build the key the same way.
        return SharedPrefs.getBoolean("DEVICE_SMS_NOTIFY_ONOFF:" + mac, false);
    }

    public static Boolean isSaveLog() {
        return SharedPrefs.getBoolean("SAVE_LOG", false);
    }

    public static Boolean isMeasureHighWave() {
        return SharedPrefs.getBoolean("MEASURE_HIGH_WAVE", false);
    }

    public static Boolean isMeasureTestNurse() {
        return SharedPrefs.getBoolean("MEASURE_TEST_NURSE", false);
    }

    // The user name is stored encrypted.
    public static String getUsername() {
        String username = SharedPrefs.getString("username");
        // Only a non-empty stored value is decrypted; an absent or empty entry is returned as
        // read, without calling decryptString.
        if (!TextUtils.isEmpty(username)) {
            username = StringCrypto.decryptString(username);
        }
        return username;
    }

    public static Boolean isWifiAutoUpdateApp() {
        return SharedPrefs.getBoolean("WIFI_AUTO_UPDATE_APP", false);
    }

    public static boolean isAlwaysShowWearTip() {
        // Read from named preferences selected by the current pid, defaulting to true, so the tip
        // keeps showing until it is turned off for that user.
        return NamedPrefs.getBooleanInNamedPrefs("always_show_wear_tip", true, getCurrentPidString());
    }

    public static boolean isSavePassword() {
        // Defaults to true, so passwords are saved unless the user turns this off.
        return SharedPrefs.getBoolean("is_save_password", true);
    }

    public static void setAndroidVersion(String value) {
        SharedPrefs.putString("android_version", value);
    }

    public static void setDeviceAppMsgOnOff(String mac, String packageName, boolean onOff) {
        // The key joins the MAC and the package name with colons; for example, mac "M1" and
        // package "p.q" give "DEVICE_APP_MSG_ONOFF:M1:p.q". isDeviceAppMsgOn reads the same form.
        SharedPrefs.putBoolean("DEVICE_APP_MSG_ONOFF:" + mac + ":" + packageName, onOff);
    }

    public static void setAppVersionName(String value) {
        SharedPrefs.putString("app_version_name", value);
    }

    public static void setBindDeviceGuide(boolean value) {
        SharedPrefs.putBoolean("bindDeviceGuide", value);
    }

    public static void setLocalBindDeviceList(long pid, ArrayList<CSDeviceInfo> list) {
        // The whole list is written as one JSON string under a key ending in the pid, so pid 7
        // gives "LOCAL_DEVICE_MANAGER_BIND_DEVICE_LIST7". Each user therefore has a separate list,
        // and each call replaces the stored list.
        SharedPrefs.putString("LOCAL_DEVICE_MANAGER_BIND_DEVICE_LIST" + pid, CSJSONParseUtil.toJson(list));
    }

    public static void setDeviceCallPhoneNotify(String mac, boolean onOff) {
        SharedPrefs.putBoolean("DEVICE_CALL_PHONE_NOTIFY_ONOFF:" + mac, onOff);
    }

    public static void setCompleteUserInfoFirstGuide(boolean value, long pid) {
        // The prefix and pid are joined with no separator, so pid 42 gives
        // "completeUserInfoFristGuide42", the same key isCompleteUserInfoFirstGuide reads.
        SharedPrefs.putBoolean("completeUserInfoFristGuide" + pid, value);
    }

    public static void setCountryArea(CountryAreaBean bean) {
        // The whole bean is stored as JSON under "countryCode", and getCountryArea parses it back.
        SharedPrefs.putString("countryCode", CSJSONParseUtil.toJson(bean));
    }

    public static void setSavePassword(boolean value) {
        SharedPrefs.putBoolean("is_save_password", value);
    }

    public static void setLastConnectDeviceInfo(CSDeviceInfo info, long pid) {
        // A null device writes an empty string rather than removing the key;
        // getLastConnectDeviceInfo treats that empty entry as no device and returns null.
        if (info == null) {
            SharedPrefs.putString("LAST_CONNECT_DEVICE_INFO" + pid, "");
            return;
        }
        SharedPrefs.putString("LAST_CONNECT_DEVICE_INFO" + pid, CSJSONParseUtil.toJson(info));
    }

    public static void setLianrenPriarcy(boolean value, String pid) {
        // Here the pid is a String and is appended exactly as given.
        SharedPrefs.putBoolean("LIANREN_Priarcy" + pid, value);
    }

    public static String getAndroidVersion() {
        return SharedPrefs.getString("android_version");
    }

    public static void setLocationPermissionDenied(long value) {
        SharedPrefs.putLong("LOCATION_PERMISSION_DENIED", value);
    }

    public static boolean isDeviceAppMsgOn(String mac, String packageName) {
        return SharedPrefs.getBoolean("DEVICE_APP_MSG_ONOFF:" + mac + ":" + packageName, false);
    }

    public static void setLoginUserinfoList(String value) {
        SharedPrefs.putString("loginUserinfoList", value);
    }

    public static String getAppVersionName() {
        return SharedPrefs.getString("app_version_name");
    }

    public static void setCheckMeasureStateAfterChangeUser(boolean value) {
        SharedPrefs.putBoolean("checkMeasureStateAfterChangeUser", value);
    }

    public static int getAuthNibpValueDia() {
        return SharedPrefs.getInt("AUTH_NIBP_VALUE_DIA", 0);
    }

    public static void setNeedChooseRegisterOrLogin(boolean value) {
        SharedPrefs.putBoolean("needChooseRegisterOrLogin", value);
    }

    public static int getAuthNibpValueSys() {
        return SharedPrefs.getInt("AUTH_NIBP_VALUE_SYS", 0);
    }

    public static void setNeedGuide(boolean value) {
        SharedPrefs.putBoolean("needGuide", value);
    }

    public static Boolean isBindDeviceGuide() {
        // The guide flags (this one, needGuide, needPriarcy, the per-pid first-guide flag and the
        // medical license guide) default to true, so each guide shows until its setter stores
        // false.
        return SharedPrefs.getBoolean("bindDeviceGuide", true);
    }

    public static void setNeedMedicalLicenseGuide(boolean value, String pid) {
        SharedPrefs.putBoolean("NEED_MEDICAL_LICENSE_GUIDE" + pid, value);
    }

    public static ArrayList<CSDeviceInfo> getLocalBindDeviceList(long pid) {
        String ss = SharedPrefs.getString("LOCAL_DEVICE_MANAGER_BIND_DEVICE_LIST" + pid);
        ArrayList<CSDeviceInfo> deviceList = null;
        if (!TextUtils.isEmpty(ss)) {
            try {
                // Parse errors are caught and logged while deviceList is still null, so both an
                // empty entry and unparsable JSON give null rather than an exception.
                deviceList = CSJSONParseUtil.fromJsonArray(ss, CSDeviceInfo.class);
                return deviceList;
            } catch (Exception e) {
                e.printStackTrace();
                return deviceList;
            }
        }
        return null;
    }

    public static void setNeedPriarcy(boolean value) {
        SharedPrefs.putBoolean("needPriarcy", value);
    }

    public static boolean isDeviceCallPhoneNotify(String mac) {
        return SharedPrefs.getBoolean("DEVICE_CALL_PHONE_NOTIFY_ONOFF:" + mac, false);
    }

    public static void setNeedSplashCheckPermission(boolean value) {
        SharedPrefs.putBoolean("NEED_SPLASH_CHECK_PERMISS", value);
    }

    public static Boolean isCompleteUserInfoFirstGuide(long pid) {
        return SharedPrefs.getBoolean("completeUserInfoFristGuide" + pid, true);
    }

    public static void setNotifyListenerEnable(boolean value) {
        SharedPrefs.putBoolean("NOTIFY_LISTENER_ENABLE", value);
    }

    public static CountryAreaBean getCountryArea() {
        CountryAreaBean mBean = null;
        String ss = SharedPrefs.getString("countryCode");
        if (!TextUtils.isEmpty(ss)) {
            try {
                // Follows the same rule as the device list: an empty entry or a parse failure
                // leaves mBean null.
                mBean = CSJSONParseUtil.fromJson(ss, CountryAreaBean.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return mBean;
    }

    // The password is stored encrypted; an empty value is stored as "".
    public static void setPassword(String value) {
        String string = "";
        if (!TextUtils.isEmpty(value)) {
            string = StringCrypto.encryptString(value);
        }
        SharedPrefs.putString("password", string);
    }

    private static String getCurrentPidString() {
        // Both the application instance and its user info are checked first, so before any user is
        // loaded this returns an empty string instead of throwing. The pid is turned into text by
        // concatenating it with "".
        if (VitaPhoneApplication.getInstance() != null && VitaPhoneApplication.getInstance().getUserInfo() != null) {
            return VitaPhoneApplication.getInstance().getUserInfo().getPid() + "";
        }
        return "";
    }

    public static void setPhoneType(String value) {
        SharedPrefs.putString("phone_type", value);
    }

    public static int getVitaDeviceType(String mac) {
        // Unlike the other int getters, a MAC with no stored type returns 412 instead of 0.
        return SharedPrefs.getInt("vita_device_type" + mac, 412);
    }

    public static void setSmsNotifyOnOff(String mac, boolean onOff) {
        SharedPrefs.putBoolean("DEVICE_SMS_NOTIFY_ONOFF:" + mac, onOff);
    }

    public static long getDrugTime() {
        return SharedPrefs.getLong("drug_time", 0L);
    }

    public static void setMeasureHighWave(boolean value) {
        SharedPrefs.putBoolean("MEASURE_HIGH_WAVE", value);
    }

    public static CSDeviceInfo getLastConnectDeviceInfo(long pid) {
        CSDeviceInfo mBean = null;
        String ss = SharedPrefs.getString("LAST_CONNECT_DEVICE_INFO" + pid);
        if (!TextUtils.isEmpty(ss)) {
            try {
                // A bad stored entry is logged and yields null, the same result as having no entry
                // at all.
                mBean = CSJSONParseUtil.fromJson(ss, CSDeviceInfo.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return mBean;
    }

    public static void setMeasureTestNurse(boolean value) {
        SharedPrefs.putBoolean("MEASURE_TEST_NURSE", value);
    }

    public static long getLastUploadDataTime(String mac) {
        // The upload time is kept per device and reads as 0 for a MAC that has never been
        // recorded.
        return SharedPrefs.getLong("KEY_LAST_UPLOAD_DATA_TIME:" + mac, 0L);
    }

    public static void setAid(long value) {
        SharedPrefs.putLong("aid", value);
    }

    public static Boolean isLianrenPriarcy(String pid) {
        return SharedPrefs.getBoolean("LIANREN_Priarcy" + pid, false);
    }

    public static void setPid(long pid) {
        SharedPrefs.putLong("pid", pid);
    }

    public static String getLocalMac() {
        return SharedPrefs.getString("vita_local_mac");
    }

    public static void setUsername(String username) {
        String string = "";
        // Follows the same encrypt-or-empty rule as setPassword, and getUsername reverses it.
        if (!TextUtils.isEmpty(username)) {
            string = StringCrypto.encryptString(username);
        }
        SharedPrefs.putString("username", string);
    }

    public static String getUteMyWatchList(String key) {
        // The key is the prefix followed directly by the given key. The value is an opaque string
        // that is stored and returned unchanged.
        return SharedPrefs.getString("UTE_MY_WATCH_LIST" + key);
    }

    public static void setWifiAutoUpdateApp(boolean value) {
        SharedPrefs.putBoolean("WIFI_AUTO_UPDATE_APP", value);
    }

    public static String getLoginUserinfoList() {
        return SharedPrefs.getString("loginUserinfoList");
    }

    public static void setAuthNibpValueDia(int value) {
        SharedPrefs.putInt("AUTH_NIBP_VALUE_DIA", value);
    }

    public static Boolean isNeedGuide() {
        return SharedPrefs.getBoolean("needGuide", true);
    }

    public static void setAuthNibpValueSys(int value) {
        SharedPrefs.putInt("AUTH_NIBP_VALUE_SYS", value);
    }

    public static Boolean isNeedMedicalLicenseGuide(String pid) {
        return SharedPrefs.getBoolean("NEED_MEDICAL_LICENSE_GUIDE" + pid, true);
    }

    public static void setDrugTime(long value) {
        SharedPrefs.putLong("drug_time", value);
    }

    public static Boolean isNeedPriarcy() {
        return SharedPrefs.getBoolean("needPriarcy", true);
    }

    public static void setUteMyWatchList(String key, String deviceList) {
        SharedPrefs.putString("UTE_MY_WATCH_LIST" + key, deviceList);
    }

    public static Boolean isNotifyListenerEnable() {
        return SharedPrefs.getBoolean("NOTIFY_LISTENER_ENABLE", false);
    }

    public static void setProductDateType(int value) {
        SharedPrefs.putInt("PRODUCT_DATE_TYPE", value);
    }

    public static String getPassword() {
        String passwordResult = SharedPrefs.getString("password");
        // Mirrors getUsername: only a non-empty stored value is decrypted, and an empty or absent
        // one is returned as read.
        if (!TextUtils.isEmpty(passwordResult)) {
            return StringCrypto.decryptString(passwordResult);
        }
        return passwordResult;
    }

    public static void setProductDefaultVersion(String value) {
        SharedPrefs.putString("PRODUCT_DEFALUT_VERSION", value);
    }

    public static String getPhoneType() {
        return SharedPrefs.getString("phone_type");
    }

    public static void setProductTabPrintMacLast(String value) {
        SharedPrefs.putString("PRODUCT_TAB_PRINT_MAC_LAST", value);
    }

    public static int getProductDateType() {
        return SharedPrefs.getInt("PRODUCT_DATE_TYPE", 0);
    }

    public static void setProductTimeLastNet(long value) {
        SharedPrefs.putLong("PRODUCT_TIME_LAST_NET", value);
    }
}

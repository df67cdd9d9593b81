/*
 * Holds integer codes in two separate numbering spaces: business-type codes from 10000 upward, and
 * Bluetooth measure-type codes that never exceed 0xFFF (4095), so no value in one space equals a
 * value in the other. Every field is a public static final int set from a literal, which makes
 * each one a compile-time constant that Java copies into any class using it; a changed value
 * reaches those classes only after they are recompiled. Within each space the values are pairwise
 * distinct, which any switch over one set needs, since duplicate case labels do not compile.
 */
package com.draralor.three.sdk;

/**
 * Only static constants are declared and no constructor is written, so Java still supplies a
 * public no-argument constructor, though an instance would carry no state.
 */
public class CSThreeSDKConstants {
    /**
     * Business-type codes start here and rise by exactly one per field through 10077 with no gaps,
     * so a new code in this run should take 10078 after checking the later blocks (10100 to 10118
     * and 10999) for clashes.
     */
    public static final int THREE_SDK_BUSINESS_TYPE_REGITSTER = 10000;
    public static final int THREE_SDK_BUSINESS_TYPE_LOGIN = 10001;
    public static final int THREE_SDK_BUSINESS_TYPE_MODIFY_PASSWORD = 10002;
    public static final int THREE_SDK_BUSINESS_TYPE_ENABLE_BLUETOOTH = 10003;
    public static final int THREE_SDK_BUSINESS_TYPE_SCAN_BLUETOOTH = 10004;
    public static final int THREE_SDK_BUSINESS_TYPE_CONNECT_BLUETOOTH_DEVICE = 10005;
    public static final int THREE_SDK_BUSINESS_TYPE_START_CALIBRATE = 10006;
    public static final int THREE_SDK_BUSINESS_TYPE_COMPUTE_CALIBRATE = 10007;
    public static final int THREE_SDK_BUSINESS_TYPE_START_MEASURE = 10008;
    public static final int THREE_SDK_BUSINESS_TYPE_DISCONNECT_BLUETOOTH_DEVICE = 10009;
    public static final int THREE_SDK_BUSINESS_TYPE_ADD_BLUETOOTH_LISTENER = 10010;
    public static final int THREE_SDK_BUSINESS_TYPE_ADD_TEMP_LISTENER = 10011;
    public static final int THREE_SDK_BUSINESS_TYPE_RESET_PASSWORD = 10012;
    public static final int THREE_SDK_BUSINESS_TYPE_CLOSE_DEVICE = 10013;
    public static final int THREE_SDK_BUSINESS_TYPE_GET_DEVICE_VERSION_INFO = 10014;
    public static final int THREE_SDK_BUSINESS_TYPE_CHECK_DEVICE_UPDATE = 10015;
    public static final int THREE_SDK_BUSINESS_TYPE_UPDATE_DEVICE = 10016;
    public static final int THREE_SDK_BUSINESS_TYPE_GET_CALIBRATE_BY_ACCOUNT = 10017;
    public static final int THREE_SDK_BUSINESS_TYPE_GET_CALIBRATE_BY_MORE_ACCOUNT_FROM_WEB = 10018;
    public static final int THREE_SDK_BUSINESS_TYPE_SET_CALIBRATE_BY_ACCOUNT = 10019;
    public static final int THREE_SDK_BUSINESS_TYPE_CLEAR_ALL_CALIBRATE = 10020;
    public static final int THREE_SDK_BUSINESS_TYPE_STOP_MEASURE = 10021;
    public static final int THREE_SDK_BUSINESS_TYPE_ADD_LEAD_STATUS = 10022;
    public static final int THREE_SDK_BUSINESS_TYPE_START_HRV_MEASURE = 10023;
    public static final int THREE_SDK_BUSINESS_TYPE_GET_DEVICE_LICENSE_INFO = 10024;
    public static final int THREE_SDK_BUSINESS_TYPE_THREE_INIT_BLUETOOTH_DEVICE = 10025;
    public static final int THREE_SDK_BUSINESS_TYPE_START_DYNAMIC_HEART = 10026;
    public static final int THREE_SDK_BUSINESS_TYPE_STOP_DYNAMIC_HEART = 10027;
    public static final int THREE_SDK_BUSINESS_TYPE_GET_DYNAMIC_HEART = 10028;
    public static final int THREE_SDK_BUSINESS_TYPE_START_OR_STOP_STEP = 10029;
    public static final int THREE_SDK_BUSINESS_TYPE_GET_STEP = 10030;
    public static final int THREE_SDK_BUSINESS_TYPE_RESTART_STATUS = 10031;
    public static final int THREE_SDK_BUSINESS_TYPE_GET_DEVICE_AUTH_STATUS = 10032;
    public static final int THREE_SDK_BUSINESS_TYPE_START_MEASURE_HRV = 10033;
    public static final int THREE_SDK_BUSINESS_TYPE_START_MEASURE_OXYGEN = 10034;
    public static final int THREE_SDK_BUSINESS_TYPE_SYNC_MEASURE_DATA = 10035;
    public static final int THREE_SDK_BUSINESS_TYPE_SYNC_DEVICE_DATA = 10036;
    public static final int THREE_SDK_BUSINESS_TYPE_SETTING_DEVICE_DATA = 10037;
    public static final int THREE_SDK_BUSINESS_TYPE_GET_NEED_SYNC_DATA_NUM = 10038;
    public static final int THREE_SDK_BUSINESS_TYPE_SYNC_ALL_DEVICE_MEASURE_DATA = 10039;
    public static final int THREE_SDK_BUSINESS_TYPE_SETTING_ALARM_DEVICE_DATA = 10040;
    public static final int THREE_SDK_BUSINESS_TYPE_SYNC_ALARM_DEVICE_DATA = 10041;
    public static final int THREE_SDK_BUSINESS_TYPE_SETTING_SIT_LONG_TIP_DEVICE_DATA = 10042;
    public static final int THREE_SDK_BUSINESS_TYPE_SYNC_SIT_LONG_TIP_DEVICE_DATA = 10043;
    public static final int THREE_SDK_BUSINESS_TYPE_SEND_WEATHER = 10044;
    public static final int THREE_SDK_BUSINESS_TYPE_FIND_WATCH = 10045;
    public static final int THREE_SDK_BUSINESS_TYPE_SEND_STEP_TARGET = 10046;
    public static final int THREE_SDK_BUSINESS_TYPE_SYNC_WORK_STATE = 10047;
    public static final int THREE_SDK_BUSINESS_TYPE_SYNC_ALARM = 10048;
    public static final int THREE_SDK_BUSINESS_TYPE_SYNC_DYNAIC_HR_SETTING = 10049;
    public static final int THREE_SDK_BUSINESS_TYPE_GET_WIFI_BATTERY_AND_ONLINE = 10050;
    public static final int THREE_SDK_BUSINESS_TYPE_GET_SIT_LONG_SETTING = 10051;
    public static final int THREE_SDK_BUSINESS_TYPE_GET_STEP_TARGET = 10052;
    public static final int THREE_SDK_BUSINESS_TYPE_DELETE_SYNC_DATA = 10053;
    public static final int THREE_SDK_BUSINESS_TYPE_UPLOAD_MEASURE_DATA = 10054;
    public static final int THREE_SDK_BUSINESS_TYPE_START_MEASURE_ECG = 10055;
    public static final int THREE_SDK_BUSINESS_TYPE_GET_NOTIFY_ONOFF_SETTING = 10056;
    public static final int THREE_SDK_BUSINESS_TYPE_SET_NOTIFY_ONOFF_SETTING = 10057;
    public static final int THREE_SDK_BUSINESS_TYPE_SET_NOTIFY_CONTENT = 10058;
    public static final int THREE_SDK_BUSINESS_TYPE_SYNC_SLEEP_DATA = 10059;
    public static final int THREE_SDK_BUSINESS_TYPE_SYNC_SPORT_DATA = 10060;
    public static final int THREE_SDK_BUSINESS_TYPE_CLEAR_DEVICE_CALIBRATE_INFO = 10061;
    public static final int THREE_SDK_BUSINESS_TYPE_GET_DONT_DISTURB_MODE = 10062;
    public static final int THREE_SDK_BUSINESS_TYPE_SETTING_DONT_DISTURB_MODE = 10063;
    public static final int THREE_SDK_BUSINESS_TYPE_GET_RAISE_WRIST_BRIGHTEN_SCREEN = 10064;
    public static final int THREE_SDK_BUSINESS_TYPE_SETTING_RAISE_WRIST_BRIGHTEN_SCREEN = 10065;
    public static final int THREE_SDK_BUSINESS_TYPE_START_DYNAMIC_SPO2 = 10066;
    public static final int THREE_SDK_BUSINESS_TYPE_STOP_DYNAMIC_SPO2 = 10067;
    public static final int THREE_SDK_BUSINESS_TYPE_SAVE_WAVES = 10068;
    public static final int THREE_SDK_BUSINESS_TYPE_START_TEMPERATURE = 10069;
    public static final int THREE_SDK_BUSINESS_TYPE_GET_TEMPERATURE_CALIBRATE_STATE = 10070;
    public static final int THREE_SDK_BUSINESS_TYPE_SETTING_TEMPERATURE_CALIBRATE = 10071;
    public static final int THREE_SDK_BUSINESS_TYPE_SEND_SEVER_CALIBRATE_INFO = 10072;
    /**
     * From here through 10077 the names drop the _TYPE_ part, but the values continue the same
     * consecutive run and share one numbering space with the fields above.
     */
    public static final int THREE_SDK_BUSINESS_GET_AUTO_MEASURE_SETTING = 10073;
    public static final int THREE_SDK_BUSINESS_SET_AUTO_MEASURE_SETTING = 10074;
    public static final int THREE_SDK_BUSINESS_GET_DYNAMIC_MEASURE_SETTING = 10075;
    public static final int THREE_SDK_BUSINESS_SET_DYNAMIC_MEASURE_SETTING = 10076;
    /**
     * 10077 ends the run that began at 10000; the next business code declared, 10999, stands apart
     * from both this run and the 10100 block below.
     */
    public static final int THREE_SDK_BUSINESS_GET_DEVICE_LOCAL_PCO = 10077;

    // 测试模式设置
    public static final int THREE_SDK_BUSINESS_SET_TEST_MODEL_SETTING = 10999;


    /**
     * A second block of business codes covers 10100 to 10118 but is not declared in numeric order:
     * 10102 and 10103 appear before 10100 and 10101, so read values rather than position when
     * looking for a free number.
     */
    public static final int THREE_SDK_BUSINESS_TYPE_CLEAR_SERVER_CALIBRATE_INFO = 10102;
    public static final int THREE_SDK_BUSINESS_TYPE_CLEAR_LOCAL_CALIBRATE_INFO = 10103;
    public static final int THREE_SDK_BUSINESS_TYPE_AUTO_REGITSTER_LOGIN = 10100;
    public static final int THREE_SDK_BUSINESS_TYPE_GET_CALIBRATE_INFO_BY_CONDITION = 10101;//按条件查询
    public static final int THREE_SDK_BUSINESS_TYPE_ACTIVE_DEVICE = 10104;// 设备激活
    public static final int THREE_SDK_BUSINESS_TYPE_GET_ACTIVE_UUID = 10105;// 获取激活标记
    public static final int THREE_SDK_BUSINESS_TYPE_RESET_DEVICE = 10106;// 恢复出厂设置
    public static final int THREE_SDK_BUSINESS_TYPE_LISTENER_NIBP_DATA = 10107;// NIBP数据
    public static final int THREE_SDK_BUSINESS_TYPE_SET_PRODUCT_TIME = 10108;// set product time
    public static final int THREE_SDK_BUSINESS_TYPE_GET_PRODUCT_TIME = 10109;// get product time
    /**
     * The values jump from 10109 to 10111 here; no field in this class assigns 10110.
     */
    public static final int THREE_SDK_BUSINESS_TYPE_SHIPPING = 10111;// shipping mode
    public static final int THREE_SDK_BUSINESS_TYPE_REBOOT = 10112;
    public static final int THREE_SDK_BUSINESS_TYPE_GET_MOUSE_SETTING = 10113;// 获取鼠标开关设置
    public static final int THREE_SDK_BUSINESS_TYPE_SET_MOUSE_SETTING = 10114;// 设置鼠标开关设置
    public static final int THREE_SDK_BUSINESS_TYPE_GET_SELF_TEST_RESULT = 10115;// 自检结果
    public static final int THREE_SDK_BUSINESS_TYPE_GET_SLEEP_SETTING = 10116;// 获取睡眠模式设置
    public static final int THREE_SDK_BUSINESS_TYPE_SET_SLEEP_SETTING = 10117;// 设置睡眠模式
    public static final int THREE_SDK_BUSINESS_TYPE_SEND_USER_INFO = 10118;// 发送用户信息


    /**
     * Measure-type codes begin here and mix decimal and hexadecimal literals, so compare them by
     * value: for example 0x0F is 15 and 0x1b is 27.
     */
    public static final int BLUETOOTH_MEASURE_TYPE_SINGLE = 0;
    /**
     * The value 1 skipped between SINGLE (0) and this field is taken by
     * BLUETOOTH_MEASURE_TYPE_MONITOR further down, so every value from 0 through 11 is used.
     */
    public static final int BLUETOOTH_MEASURE_TYPE_CONITUE_MONITOR = 2;
    public static final int BLUETOOTH_MEASURE_TYPE_DYNAMIC = 3;
    public static final int BLUETOOTH_MEASURE_TYPE_CALIBRATE = 4;
    public static final int BLUETOOTH_MEASURE_TYPE_COMPUTE = 5;
    public static final int BLUETOOTH_MEASURE_TYPE_AUTO = 6;
    public static final int BLUETOOTH_MEASURE_TYPE_CONTIUE = 7;
    public static final int BLUETOOTH_MEASURE_TYPE_BLOOD_OXYGEN = 8;
    public static final int BLUETOOTH_MEASURE_TYPE_COMPUTE_BLOOD_OXYGEN = 9;
    public static final int BLUETOOTH_MEASURE_TYPE_ECG = 10;
    public static final int BLUETOOTH_MEASURE_TYPE_COMPUTE_ECG = 11;
    /**
     * 0x0F (15) and 0x1b (27) lie outside the 0 to 11 run, so they cannot equal any of the
     * single-number codes above.
     */
    public static final int BLUETOOTH_MEASURE_TYPE_START_ALL = 0x0F;
    public static final int BLUETOOTH_MEASURE_TYPE_STOP_ALL = 0x1b;

    /**
     * 0x3E6 and 0x3E7 are 998 and 999; with 0x3E4 (996), 0x3E5 (997) and the 0x3e3 (995) field
     * near the end they form one contiguous run from 995 to 999.
     */
    public static final int BLUETOOTH_MEASURE_TYPE_HR = 0x3E6;
    public static final int BLUETOOTH_MEASURE_TYPE_HRV = 0x3E7;
    public static final int BLUETOOTH_MEASURE_TYPE_MEASURE_HRV = 0x3E4;
    public static final int BLUETOOTH_MEASURE_TYPE_MEASURE_BLOOD_OXYGEN = 0x3E5;

    /**
     * 0x50 and 0x51 are 80 and 81, separate from the 0x90 (144) product code at the end of the
     * class.
     */
    public static final int BLUETOOTH_MEASURE_TYPE_PRODUCT = 0x50;
    public static final int BLUETOOTH_MEASURE_TYPE_PRODUCT_AUTH = 0x51;
    /**
     * The four fields from here give 32, 33, 34 and 35 in declaration order.
     */
    public static final int BLUETOOTH_MEASURE_TYPE_PCO_CALIBRATE = 0x20;
    public static final int BLUETOOTH_MEASURE_TYPE_PCO_MEASURE = 0x21;
    public static final int BLUETOOTH_MEASURE_TYPE_PCO_CALIBRATE_HIGH = 0x22;
    public static final int BLUETOOTH_MEASURE_TYPE_PCO_MEASURE_HIGH = 0x23;
    /**
     * The 0x40 group covers 64 to 67 but is declared out of order: 0x40, 0x42 and 0x43 come first
     * and 0x41 (65) is listed last.
     */
    public static final int BLUETOOTH_MEASURE_TYPE_DRINK = 0x40;
    public static final int BLUETOOTH_MEASURE_TYPE_PCO_ALL = 0x42;
    public static final int BLUETOOTH_MEASURE_TYPE_DRINK_HIGH_WAVE = 0x43;
    public static final int BLUETOOTH_MEASURE_TYPE_CARIDOVASECULAR = 0x41;

    /**
     * 0x60 and 0x61 are 96 and 97, between the 0x40 group and the 0x70 codes.
     */
    public static final int BLUETOOTH_MEASURE_TYPE_HIGH_WAVES_PPG_WAVE = 0x60;
    public static final int BLUETOOTH_MEASURE_TYPE_ONLY_HIGH_WAVES = 0x61;

    public static final int BLUETOOTH_MEASURE_TYPE_MONITOR = 0x01;
    /**
     * 0xFFD, 0xFFE and 0xFFF are 4093, 4094 and 4095, the largest measure codes here and still
     * well below the 10000 start of the business codes.
     */
    public static final int BLUETOOTH_MEASURE_TYPE_DYNAMIC_STEP = 0xFFD;// 步数
    public static final int BLUETOOTH_MEASURE_TYPE_DYNAMIC_HEART = 0xFFE;// 心率
    public static final int BLUETOOTH_MEASURE_TYPE_DYNAMIC_HEART_AND_STEP = 0xFFF;// 心率+步数

    /**
     * 0x70 is 112 and 0x72 is 114; no field takes 0x71 (113).
     */
    public static final int BLUETOOTH_MEASURE_TYPE_TEMPERATURE = 0x70;
    public static final int BLUETOOTH_MEASURE_TYPE_TEMPERATURE_CALIBRATE = 0x72;

    /**
     * 0x3e3 is 995, one below BLUETOOTH_MEASURE_TYPE_MEASURE_HRV (0x3E4), so it extends that run
     * downward.
     */
    public static final int BLUETOOTH_MEASURE_TYPE_MULTI_CALIBRATE_MEASURE = 0x3e3;

    /**
     * 0x90 (144) differs from BLUETOOTH_MEASURE_TYPE_PRODUCT (0x50, 80), so the two product
     * constants never compare equal.
     */
    public static final int BLUETOOTH_MEASURE_TYPE_PRODUCT_NEW = 0x90;
}

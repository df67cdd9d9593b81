/*
 * Groups int result codes as compile-time constants, with no methods or instance state; callers
 * compare returned ints against them. Values fall into numeric bands: device command results at
 * 100–112, network replies at 0–5 and 100–300, request and parse failures at 1000–1011, update and
 * download outcomes at 3110–3141, device, Bluetooth, measurement and sync errors at 3400–3506,
 * server and other errors in the 3700s, and 4100 for ERROR_UNKNOW. Numbers repeat across bands, so
 * a value only has meaning together with the group of the operation that returned it. These are
 * static final primitives with constant initializers, so javac inlines them into callers, and
 * changing a value means recompiling those callers.
 */
package com.draralor.bean.http;

public class CSBaseErrorCode {

    /**
     * SUCCESS is 100, not 0; NET_SUCCESS below is the zero value for network replies, so a success
     * test must use the constant from the matching group.
     */
    public static final int SUCCESS = 100;
    /**
     * 4 lies outside the 100–112 run and in the gap between NET_ERROR_REQUEST_TIME_OUT (3) and
     * NET_ERROR_SEVICE (5), so no other constant here shares it.
     */
    public static final int UPLOAD_CONTINUE = 4;

    /**
     * The run 101–112 overlaps the network codes 101–104; for example, 102 is ERROR_TIME_OUT here
     * but NET_ERROR_ACCOUNT_OR_PASSWORD in the network group.
     */
    public static final int ERROR_PARAM = 101;
    public static final int ERROR_TIME_OUT = 102;
    public static final int ERROR_DEVICE_BUSY = 103;
    public static final int ERROR_DEVICE_DISCONNECT = 104;
    public static final int ERROR_INIT_ERROR = 105;
    public static final int ERROR_DATA_EMPTY = 106;
    public static final int ERROR_CMD_ILLEGAL = 107;
    public static final int ERROR_RESULT_ILLEGAL = 108;
    public static final int ERROR_CMD_FAIL = 109;
    public static final int ERROR_CMD_CANNT_SUPPORT = 110;
    public static final int ERROR_RESULT_PARSE_ERROR = 111;
    public static final int ERROR_BACKGROUND_SERVER_INVALID = 112;

    /**
     * Negative, so it cannot equal any other code in this class, all of which are zero or
     * positive.
     */
    public static final int SKIP_SAVE_USERINFO = -9999;

    ////////////////////bl operation wheather//////////////////
    public static final int ERROR_WEATHER_PARSE_ERROR = 3700;

    /**
     * Network reply codes start at 0 for success, with 1, 2, 3 and 5 as errors; 4 is not part of
     * this group.
     */
    public static final int NET_SUCCESS = 0;

    public static final int NET_ERROR_SYSTEM = 1;
    public static final int NET_ERROR_SESSION_TIME_OUT = 2;
    public static final int NET_ERROR_REQUEST_TIME_OUT = 3;
    public static final int NET_ERROR_SEVICE = 5;
    /**
     * The network group jumps to 100 here, reusing device-run numbers: 100 is SUCCESS above but
     * NET_ERROR_APPKEY_TIME_OUT in this group.
     */
    public static final int NET_ERROR_APPKEY_TIME_OUT = 100;
    public static final int NET_ERROR_PARAMS = 101;
    public static final int NET_ERROR_ACCOUNT_OR_PASSWORD = 102;
    public static final int NET_ERROR_ACCOUNT_EXISTS = 103;
    public static final int NET_ERROR_OLD_PASSWORD = 104;
    public static final int NET_ERROR_APPKEY_INVALID = 300;

    /**
     * 114 and 124 extend the network group out of order, and no other constant uses either value.
     */
    public static final int NET_ERROR_ACCOUNT_IS_EXISTS = 114;
    public static final int NET_ERROR_PASSWORD = 124;

    /**
     * calibrate
     */
    public static final int NET_ERROR_CALIBRATE_DUPLICATE = 1000;

    /**
     * The 1000 band runs from NET_ERROR_CALIBRATE_DUPLICATE (1000) to 1011, and declaration order
     * differs from value order, with 1002 listed before 1001.
     */
    public static final int NET_CONNECT_ERROR = 1002;
    public static final int NET_MALFORMED_URL = 1001;
    public static final int NET_NOT_FUND_404 = 1003;
    public static final int NET_SERVER_ERROR_500 = 1004;
    public static final int NET_SERVER_RESPONSE_NOT_200 = 1005;
    public static final int NET_DATA_PARSER_ERROR = 1006;
    public static final int NET_UNKNOW_ERROR = 1007;
    public static final int NET_DATA_GENERATE_ERROR = 1008;
    public static final int NET_TIME_OUT = 1009;
    public static final int NET_DIY_ERROR = 1010;
    /**
     * 1011 closes the 1000 band and is its only code without the NET_ prefix.
     */
    public static final int VALIDATE_MEASURE_RESULT_ERROR = 1011;

    /**
     * 升级
     */
    public static final int ERROR_DEVICE_UPDATE_FAIL = 3112;

    /**
     * 通用
     */
    public static final int ERROR_NO_NETWORD = 3110;
    /**
     * The update band 3110–3141 is split across headings; 3112 is declared above, so this run
     * skips from 3111 to 3113.
     */
    public static final int ERROR_NO_NEW_VERSION = 3111;
    public static final int ERROR_REQUEST_SERVICE_FAIL = 3113;
    public static final int ERROR_GET_LICENSE_FAIL = 3114;
    public static final int ERROR_GET_HAREWARE_SOFT_VERSION_FAIL = 3115;
    public static final int ERROR_DOWNLOAD_FILE_FAIL = 3116;
    /**
     * 3117 is distinct from the device serial port codes 3466–3468 further down, so code that
     * checks for one does not match the other.
     */
    public static final int ERROR_OPEN_SERIAL_PORT_FAIL = 3117;

    /**
     * 设备升级的返回错误码
     */
    public static final int ERROR_CMD_ERROR = 3118;
    /**
     * 3118–3123 continue the update band with no gaps.
     */
    public static final int ERROR_CMD_TIME_OUT = 3119;
    public static final int ERROR_DONT_BOOTLOAD_EXISTS = 3120;
    public static final int ERROR_ENTER_IAP_FAIL = 3121;
    public static final int ERROR_UPDATE_IAP_FAIL = 3122;
    public static final int ERROR_UPDATE_SUCCESS_ENTER_APP_FAIL = 3123;

    /**
     * 升级与下载
     */
    public static final int ERROR_UPDATE_ING = 3127;
    /**
     * 3124 and 3125 are unassigned; the band resumes at 3126, declared after 3127.
     */
    public static final int ERROR_CHECK_UPDATE_ABLE_ING = 3126;
    public static final int ERROR_SN_EMPTY = 3128;
    public static final int ERROR_SN_INVALID = 3129;
    public static final int ERROR_SOFT_VERSION_EMPTY = 3130;
    public static final int ERROR_SOFT_VERSION_IS_NEW = 3131;
    public static final int ERROR_SN_VALIDATE = 3132;
    public static final int ERROR_SOFT_VERSION_IS_NOT_EXISTS = 3133;
    public static final int ERROR_REQUEST_FAST = 3134;

    public static final int ERROR_DOWNLOAD_KEY_INVALID = 3135;
    public static final int ERROR_SOFT_VERSION_CANNT_UPDATE = 3136;
    public static final int ERROR_UPDATE_FILE_IS_NOT_EXIST = 3137;

    public static final int ERROR_SOFT_VERSION_INVALID = 3138;
    public static final int ERROR_SOFT_DATA_INVALID = 3139;
    public static final int ERROR_UPDATE_UNKNOW_OVER = 3140;
    /**
     * 3141 is the top of the update band.
     */
    public static final int ERROR_DEVICE_NOT_ACTIVE = 3141;

    /**
     * Input validation codes count down 3439 to 3435 here and 3444 to 3440 below, so together they
     * fill 3435–3444 with no gaps.
     */
    public static final int ERROR_HEIGHT_ILLEGAL = 3439;
    public static final int ERROR_WEIGHT_ILLEGAL = 3438;
    public static final int ERROR_AGE_ILLEGAL = 3437;
    public static final int ERROR_PASSWORD_IS_EMPTY_OR_ILLEGAL = 3436;
    public static final int ERROR_ACCOUNT_IS_EMPTY_OR_ILLEGAL = 3435;

    public static final int ERROR_FIRSTNAME_IS_EMPTY_OR_ILLEGAL = 3444;
    public static final int ERROR_SURNAME_IS_EMPTY_OR_ILLEGAL = 3443;
    public static final int ERROR_LOGINNAME_OR_PASSWORD_ILLEGAL = 3442;
    public static final int ERROR_NETWORK_PUBLIC_KEY_ILLEGAL = 3441;
    public static final int ERROR_SEX_ILLEGAL = 3440;
    /**
     * 3469 falls numerically among the serial port and action codes declared further down.
     */
    public static final int ERROR_DEIVCE_GATT_ERROR = 3469;


    /**
     * 测试
     */
    public static final int ERROR_BLUETOOTH_DISABLE = 3400;
    public static final int ERROR_DEVICE_MAC_EMPTY = 3401;
    /**
     * In the 3400 run starting above, 3412, 3414 and 3415 are not assigned to any constant.
     */
    public static final int ERROR_CONNECT_DEVICE_TIME_OUT = 3402;
    public static final int ERROR_CANT_SCAN_DEVICE = 3403;
    public static final int ERROR_CONNECT_DEVICE = 3404;
    public static final int ERROR_DEVICE_IS_DISCONNECT = 3405;
    public static final int ERROR_CALIBRATE_NO_DATA = 3406;
    public static final int ERROR_SYS_INVALID = 3407;
    public static final int ERROR_DIA_INVALID = 3408;
    public static final int ERROR_SYS_OR_DIA_INVALID = 3409;
    public static final int ERROR_CALIBRATE_EMPTY = 3410;
    public static final int ERROR_COMPUTE_CALIBRATE = 3411;
    public static final int ERROR_SEND_START_SINGLE_MEASURE_FAIL = 3413;
    public static final int ERROR_SEND_START_MEASURE_TIME_OUT = 3413;
    public static final int ERROR_MEASURE = 3416;
    public static final int ERROR_ENABLE_TIME_OUT = 3417;
    public static final int ERROR_SCAN_TIME_OUT = 3418;
    public static final int ERROR_BLUETOOTH_DEVICE_CACHE_FULL = 3419;
    public static final int ERROR_BLUETOOTH_SCANING = 3420;
    public static final int ERROR_BLUETOOTH_CONNECTING = 3421;
    public static final int ERROR_SCAN_BLUETOOTH_FAIL = 3422;
    public static final int ERROR_LOST_HEART_PACKAGE = 3423;
    public static final int ERROR_LOGIN_OUT = 3424;
    public static final int ERROR_DEVICE_BUSY_SINGLE_MEASURE = 3425;
    public static final int ERROR_DEVICE_BUSY_SYNC_DATA = 3426;
    public static final int ERROR_DEVICE_BUSY_DYNAMIC_MEASURE = 3427;
    public static final int ERROR_DEVICE_BUSY_CHARGING_MEASURE = 3428;
    public static final int ERROR_DEVICE_BUSY_DYNAMIC_OR_AUTO_MEASURE = 3429;
    public static final int ERROR_USER_IS_NOT_EXISTS_IN_CACHE = 3430;

    /**
     * 3431–3434 fill the gap up to the validation codes that start at 3435.
     */
    public static final int ERROR_STOP_SUCCESS_NO_RESULT = 3431;
    public static final int ERROR_HRV_NEED_LEAD_LINE = 3432;
    public static final int ERROR_DEVICE_BUSY_CALIBRATE_ING = 3433;
    public static final int ERROR_DEVICE_BUSY_MEASUREMENT_MODE = 3434;
    /**
     * 3456 and 3457 continue after the sync codes 3445–3455 declared below.
     */
    public static final int ERROR_AUTO_CALIBRATE_DEVICE_DISCONNECT = 3456;
    public static final int ERROR_AUTO_CALIBRATE_DEVICE_EMPTY = 3457;
    /**
     * 3706 sits numerically with the 3700s server codes, not with the device codes it is declared
     * beside.
     */
    public static final int ERROR_UTE_STOP_MEASURE = 3706;


    public static final int ERROR_DYNAMIC_MODE_DAY_INTERVAL_IS_INVALID = 3443;
    public static final int ERROR_DYNAMIC_MODE_NIGHT_INTERVAL_IS_INVALID = 3444;
    /**
     * The sync codes 3445–3453 are consecutive.
     */
    public static final int ERROR_SYNC_DONT_HAS_FILE_NEED_SYNC = 3445;
    public static final int ERROR_SYNC_DONT_SYNC_BY_MEASURING = 3446;
    public static final int ERROR_SYNC_FILE_INFO_ERROR = 3447;
    public static final int ERROR_SYNC_FILE_NOT_EXISTS = 3448;
    public static final int ERROR_SYNC_FILE_EXISTS_SYNC_FAIL = 3449;
    public static final int ERROR_SYNC_FILE_EXISTS_SYNC_FAIL_CONTINUE_MEASURING = 3450;
    public static final int ERROR_SYNC_FILE_EXISTS_SYNC_PARSE_ING = 3451;
    public static final int ERROR_SYNC_FILE_EXISTS_SYNC_FAIL_PARSE_FAIL = 3452;
    public static final int ERROR_SYNC_FILE_EXISTS_SYNC_FAIL_MD5 = 3453;
    public static final int ERROR_DEVICE_BUSY_DYNAMIC_OTHER_PHONE = 3454;
    public static final int ERROR_DEVICE_NEASURE_NUMBER_ERROR = 3455;
    /**
     * Work-state and data-access codes 3460–3473 are spread over several declarations in no
     * numeric order.
     */
    public static final int ERROR_DEVICE_WORK_STATE_IS_NO_CONTINUE = 3462;
    public static final int ERROR_DEVICE_CANT_SUPPORT_SYNC_DATA = 3465;
    public static final int ERROR_GET_DYNAMIC_HEART_AND_STEP_DATA_LOSS = 3471;
    public static final int ERROR_DYNAMIC_HEART_AN_STEP_INTERVAL_INVALID = 3473;
    public static final int ERROR_GET_DYNAMIC_HEART_AND_STEP_DATA = 3472;

    public static final int ERROR_DEVICE_WORK_STATE_IS_NO_SINGLE = 3463;
    public static final int ERROR_DEVICE_WORK_STATE_IS_NO_CALIBRATE = 3464;

    public static final int ERROR_DEVICE_WORK_STATE_IS_NO_DYNAMIC = 3461;
    public static final int ERROR_FREQUENTLY_GET_DATA = 3460;

    public static final int ERROR_OUT_ACTION_DEVICE_IS_DISCONNECT = 3470;

    /**
     * These serial port codes count down from 3468 to 3466 in declaration order.
     */
    public static final int ERROR_DEVICE_SERIAL_PORT_OPEN_FAIL = 3468;
    public static final int ERROR_DEVICE_SERIAL_PORT_STOP = 3467;
    public static final int ERROR_DEVICE_SERIAL_PORT_READ_THREAD_STOP = 3466;

    /**
     * 3707–3709 follow ERROR_UTE_STOP_MEASURE (3706) in the 3700s.
     */
    public static final int ERROR_LEAD_DONT_CONNECTED = 3707;
    public static final int ERROR_GPS_DISENABLE = 3708;
    public static final int ERROR_DEVICE_IS_STOP = 3709;

    public static final int ERROR_DYNAMIC_HEART_IS_STARTED = 3492;
    public static final int ERROR_POWER_IS_LOW = 3490;
    public static final int ERROR_DEVICE_LEAVE_STORAGE_IS_LOW = 3491;

    public static final int ERROR_NETWORK_CANCEL_UPDATE_CALIBRATE = 3493;

    public static final int ERROR_CANNOT_SUPPORT_TYPE_RESULT = 3494;

    public static final int ERROR_CANNOT_PARSE_CALIBRATE_INFO = 3495;

    /**
     * The three cannot-support codes count down from 3498 to 3496, and 3499 is declared after
     * 3500.
     */
    public static final int ERROR_DEVICE_CANNOT_SUPPORT_DEVICE_DATA_TYPE = 3498;
    public static final int ERROR_DEVICE_CANNOT_SUPPORT_MEASURE_DATA_TYPE = 3497;
    public static final int ERROR_DEVICE_CANNOT_SUPPORT_MEASURE_TYPE = 3496;

    public static final int ERROR_START_SCAN_DONT_PERMISSION = 3500;

    public static final int ERROR_DEVICE_USER_DISAGREE_ACTIVATE_DATA = 3499;
    public static final int ERROR_ICVD_AGE_VALID = 3501;
    public static final int ERROR_FRAMINGHAM_AGE_VALID = 3502;
    public static final int ERROR_SNED_FILE_FAIL = 3503;
    public static final int ERROR_UPDATE_BATTERY_LOW = 3504;
    public static final int ERROR_UPDATE_CHARGING = 3505;
    /**
     * 3506 is the highest code in the 3400–3506 band.
     */
    public static final int ERROR_RSSI_LOW = 3506;

    /**
     * 服务器报错
     */
    public static final int ERROR_SERVER_COMPUTE_WAVE_SIZE_ERROR = 3701;
    /**
     * Server computation codes take 3701–3705, with 3703 declared before 3702; 3700 above is the
     * weather parse code.
     */
    public static final int ERROR_SERVER_COMPUTE_WAVE_SIZE_SMALL_ERROR = 3703;
    public static final int ERROR_SERVER_DONT_INIT = 3702;
    public static final int ERROR_SERVER_COMPUTE_WAVE_DISPLAY_PARSE_ERROR = 3704;
    public static final int ERROR_SERVER_COMPUTE_WAVE_DISPLAY_NOSIE_ERROR = 3705;


    /**
     * 未知错误
     */
    public static final int ERROR_UNKNOW = 4100;

    /**
     * 121 lies outside every band above and no other constant uses it, so it matches no other code
     * here.
     */
    public static final int ERROR_RETRY_UPLOAD_DATA = 121;

}

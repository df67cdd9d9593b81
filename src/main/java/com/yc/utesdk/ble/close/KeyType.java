/*
 * Declares integer keys for Bluetooth band commands, grouped by feature. The interface holds only
 * constants, which are implicitly public static final, so a class can use them either qualified or
 * by implementing it. Values run from 0x01 to 0xA0, with 0x0A unused. No two constants share a
 * value, so all of them can be case labels in one switch. In several groups the declaration order
 * does not follow numeric order; for example, 0x13 comes after 0x14 and 0x15. As compile-time
 * constants the values are inlined into the classes that use them, so changing a value requires
 * recompiling those classes.
 */
package com.yc.utesdk.ble.close;

/**
 * 蓝牙命令KEY变量
 */
public interface KeyType
{
    /*************  0x setting1  蓝牙手环基本信息设置 **********************/
    /**
     * 设备固件号
     */
    public static final int QUERY_FIRMWARE_VERSION_COMMAND =0x01;
    /**
     * 设备固件UI版本编号版本
     */
    public static final int QUERY_DEVICE_UI_VERSION_COMMAND =0x02;
    /**
     * 设备剩余电量
     */
    public static final int QUERY_DEVICE_BATTERY_COMMAND =0x03;
    /**
     * 同步系统时间
     */
    public static final int SYNC_DEVICE_TIME_COMMAND =0x04;
    /**
     * 同步系统参数
     */
    public static final int SYNC_DEVICE_PARAMETERS_COMMAND=0x05;
    /**
     * 同步计步数据
     */
    public static final int SYNC_STEP_DATA_COMMAND =0x06;
    /**
     * 同步睡眠数据
     */
    public static final int SYNC_SLEEP_DATA_COMMAND =0x07;
    /**
     * 设备控制手环震动开关
     */
    public static final int DEVICE_VIBRATION_START_STOP_COMMAND =0x08;
    /**
     * 获取设备DSP固件版本编号版本
     */
    public static final int QUERY_DEVICE_DSP_VERSION_COMMAND = 0x09;


    /*************  0x setting2  *************** 蓝牙手环闹钟 **********************/
    /**
     * 手环闹钟1
     */
    public static final int DEVICE_ALARM_CLOCK_1_COMMAND=0x0B;
    /**
     * 手环闹钟2
     */
    public static final int DEVICE_ALARM_CLOCK_2_COMMAND=0x0C;
    /**
     * 手环闹钟3
     */
    public static final int DEVICE_ALARM_CLOCK_3_COMMAND=0x0D;
    /**
     * 手环闹钟4
     */
    public static final int DEVICE_ALARM_CLOCK_4_COMMAND=0x0E;
    /**
     * 手环闹钟5
     */
    public static final int DEVICE_ALARM_CLOCK_5_COMMAND=0x0F;
    /**
     * 手环闹钟6
     */
    public static final int DEVICE_ALARM_CLOCK_6_COMMAND=0x10;
    /**
     * 手环闹钟7
     */
    public static final int DEVICE_ALARM_CLOCK_7_COMMAND=0x11;
    /**
     * 手环闹钟8
     */
    public static final int DEVICE_ALARM_CLOCK_8_COMMAND=0x12;


    /*************  0x heart rate  心律相关 **********************/
    /**
     * 开启心律自动检测
     */
    public static final int  OPEN_AUTO_TEST_HEART_RATE_COMMAND=0x14;
    /**
     * 关闭心律自动检测
     */
    public static final int  CLOSE_AUTO_TEST_HEART_RATE_COMMAND=0x15;
    /**
     * 同步心率数据
     */
    public static final int SYNC_HEART_RATE_DATA_COMMAND =0x13;
    /**
     * 手机发送开始心率测试命令
     */
    public static final int START_TEST_HEART_RATE_COMMAND=0x16;
    /**
     * 手机发送结束心率测试命令
     */
    public static final int STOP_TEST_HEART_RATE_COMMAND=0x17;


    /*************  0x bp  血压相关 **********************/
    /**
     * 同步血压数据
     */
    public static final int SYNC_BLOOD_PRESSURE_DATA_COMMAND =0x18;
    /**
     * 开启血压测试
     */
    public static final int START_TEST_BLOOD_PRESSURE_COMMAND=0x19;
    /**
     * 关闭血压测试
     */
    public static final int STOP_TEST_BLOOD_PRESSURE_COMMAND=0x1A;

    /**
     * 同步血氧数据
     */
    public static final int SYNC_OXYGEN_DATA_COMMAND =0x1B;
    /**
     * 开启血氧测试
     */
    public static final int START_TEST_OXYGEN_COMMAND=0x1C;
    /**
     * 关闭血氧测试
     */
    public static final int STOP_TEST_OXYGEN_COMMAND=0x1D;
    /**
     * 开启血氧自动检测设置
     */
    public static final int OXYGEN_AUTOMATIC_TEST_COMMAND=0x1E;
    /**
     * 血氧间隔时间设置
     */
    public static final int OXYGEN_TIME_PERIOD_COMMAND=0x1F;

    /*************  0x temperature  体温相关 **********************/
    /**
     * 同步体温数据
     */
    public static final int SYNC_TEMPERATURE_DATA_COMMAND=0x20;
    /**
     * 开启体温测试
     */
    public static final int START_TEST_TEMPERATURE_COMMAND=0x21;
    /**
     * 体温自动检测设置
     */
    public static final int TEMPERATURE_AUTOMATICTEST_TEST_COMMAND=0x22;
    /**
     * 体温间隔时间设置
     */
    public static final int TEMPERATURE_TIME_PERIOD_COMMAND=0x23;


    /**
     * 设置最大最小警报值
     */
    public static final int SET_MAX_MIN_ALARM_TEMPERATURE_COMMAND=0x24;
    /**
     * 校准体温
     */
    public static final int CALIBRATION_TEMPERATURE_COMMAND=0x26;
    /**
     * 同步体脂数据
     */
    public static final int SYNC_BODY_FAT_DATA_COMMAND=0x27;
    /**
     * 删除体温历史数据
     */
    public static final int DELETE_TEMPERATURE_HISTORY_DATA_COMMAND=0x25;
    /**
     * 设置体脂测试个人基本信息
     */
    public static final int SET_BODY_FAT_PERSON_INFO_COMMAND=0x28;
    /**
     * 手机开始时体脂测试
     */
    public static final int START_TEST_BODY_FAT_COMMAND=0x29;
    /**
     * app查询体脂测试状态
     */
    public static final int QUERY_BODY_FAT_TEST_STATUS_COMMAND=0x2A;
    /**
     * 心电图同步
     */
    public static final int SYNC_ECG_DATA_COMMAND=0x2B;
    /**
     * app开启心电图测试
     */
    public static final int START_TEST_ECG_COMMAND=0x2C;



    /**
     * 呼吸率同步
     */
    public static final int SYNC_BREATHING_RATE_DATA_COMMAND=0x2D;
    /**
     * app开启呼吸率测试
     */
    public static final int START_TEST_BREATHING_RATE_COMMAND=0x2E;
    /**
     * 手机关闭呼吸率测试
     */
    public static final int STOP_TEST_BREATHING_RATE_COMMAND=0x2F;
    /**
     * 呼吸率自动检测设置
     */
    public static final int BREATHING_RATE_AUTOMATICTEST_TEST_COMMAND=0x30;
    /**
     * 呼吸率间隔时间设置
     */
    public static final int BREATHING_RATE_TIME_PERIOD_COMMAND=0x31;
    /**
     * 查询呼吸率测试状态
     */
    public static final int QUERY_BREATHING_RATE_TEST_STATUS_COMMAND=0x32;

    /**
     * 多运动数据同步
     */
    public static final int SYNC_MULTIPLE_SPORTS_DATA_COMMAND=0x33;

    /**
     * 查询运动模式
     */
    public static final int QUERY_SPORTS_MODE_COMMAND=0x34;

    /**
     * app开启运动模式
     */
    public static final int START_SPORTS_COMMAND=0x35;

    /**
     * app结束运动模式
     */
    public static final int STOP_SPORTS_COMMAND=0x36;
    /**
     * app暂停运动模式
     */
    public static final int PAUSE_SPORTS_COMMAND=0x37;
    /**
     * app继续运动模式
     */
    public static final int CONTINUE_SPORTS_COMMAND=0x38;


    /**
     * app发送数据给手环
     */
    public static final int SEND_SPORTS_DATA_TO_BLE_COMMAND=0x39;

    /**
     * 设置运动模式列表
     */
    public static final int SET_SPORTS_MODE_LIST_COMMAND=0x3B;

    /**
     * 查询运动模式列表
     */
    public static final int QUERY_SPORTS_MODE_LIST_COMMAND=0x3A;


    /**
     * 当前音乐状态
     */
    public static final int APP_MUSIC_PLAY_STATUS_COMMAND=0x3C;

    /**
     * 当前音乐状态改变音量
     */
    public static final int APP_MUSIC_PLAY_VOLUMECOMMAND=0x3D;

    /**
     * app发送当前音乐歌曲信息
     */
    public static final int SEND_MUSIC_SONG_INFORMATION_COMMAND=0x3E;

    /*************************0x EXTRA_FUNCTION***********************/
    /**
     * 查找手机
     */
    public static final int FIND_PHONE_FUNCTION_COMMAND=0x3F;

    /**
     * 手机铃声状态
     */
    public static final int PHONE_RING_STATUS_COMMAND=0x40;


    /**
     * 设备查询提醒显示开关
     */
    public static final int QUERY_DEVICE_REMIND_DISPLAY_COMMAND=0x41;


    /**
     * 久坐提醒时间
     */
    public static final int SEDENTARY_REMIND_COMMAND=0x42;

    /**
     * 喝水提醒时间
     */

    public static final int DRINK_WATER_REMIND_COMMAND=0x43;
    /**
     * 洗手提醒时间
     */

    public static final int WASH_HANDS_REMIND_COMMAND=0x44;
    /**
     * 勿扰时间提醒
     */
    public static final int DO_NOT_DISTURB_COMMAND=0x45;
    /**
     * 设置手环设备时间小时格式
     */
    public static final int DEVICE_UNIT_HOUR_FORMATE_COMMAND=0x46;
    /**
     * 女性生理周期
     */
    public static final int FEMALE_MENSTRUAL_CYCLE_COMMAND=0x47;
    /**
     * 设备天气推送
     */
    public static final int SET_DEVICE_WEATHER_COMMAND=0x48;
    /**
     * 设置天气城市
     */
    public static final int SET_DEVICE_WEATHER_CITY_NAME_COMMAND=0x49;
    /**
     * 设备时区
     */
    public static final int SET_DEVICE_TIME_ZONE_COMMAND=0x4a;
    /**
     * 删除时区表单
     */
    public static final int DELETE_DEVICE_TIME_ZONE_COMMAND=0x4b;

    /**
     * Opening and closing use two separate keys, 0x4c and 0x4d, rather than one key with an on/off
     * argument. The same pattern appears at 0x58/0x59, 0x93/0x94 and 0x96/0x97. Lower-case hex
     * digits do not change the value: 0x4c equals 0x4C, which is 76.
     */
    public static final int APP_OPEN_CAMERA_COMMAND=0x4c;
    /**
     * 0x4d is 77. Nothing in the interface ties it to the open key. The pairing exists only in the
     * names and in the values chosen here.
     */
    public static final int APP_CLOSE_CAMERA_COMMAND=0x4d;
    /**
     * app 获取设备语言
     */
    public static final int QUERY_DEVICE_CURRENT_LANGUAGE_COMMAND=0x4e;
    /**
     * app 设置设备语言
     */
    public static final int SET_DEVICE_LANGUAGE_COMMAND=0x4f;

    /**
     * 设备快捷键开关
     */
    public static final int QUERY_DEVICE_SHORTCUT_SWITCH_COMMAMD=0x50;

    /**
     * 设备快捷键开关状态
     */
    public static final int QUERY_DEVICE_SHORTCUT_SWITCH_STATUS_COMMAMD=0x51;
    /**
     * 开启关闭常用接口到BLE处理方式
     */
    public static final int COMMON_INTERFACE_SDK_TO_BLE_COMMAND=0x52;
    /**
     * This is the counterpart of COMMON_INTERFACE_SDK_TO_BLE_COMMAND, with the direction in the
     * name reversed. The two are adjacent values, 0x52 (82) and 0x53 (83), and they stay separate
     * keys.
     */
    public static final int COMMON_INTERFACE_BLE_TO_SDK_COMMAND=0x53;

    /**
     * These identifiers end in COMAND, as do those at 0x55, 0x56, 0x8C, 0x8D, 0x8E and 0x9F.
     * Callers must match each spelling exactly, and renaming one breaks every reference to it.
     * This key, 0x54, is distinct from DELETE_DEVICE_ALL_CONTACTS_COMAND at 0x8C and from the SOS
     * contact keys at 0x6D and 0x6E.
     */
    public static final int SYNC_CONTACTS_TO_DEVICE_COMAND=0x54;
    /**
     * The watch-face keys are spread across the table rather than kept in one range. Reading the
     * configuration is 0x55 and preparing a sync is 0x56. Querying and setting the local face are
     * 0x91 and 0x92, and deleting an online face is 0x9F. Find them by name, not by range.
     */
    public static final int READ_DEVICE_WATCH_FACE_CONFIGURATION_COMAND=0x55;
    /**
     * 0x56 is 86. Its name describes a preparation step, but nothing in this interface encodes
     * order between keys. Any sequence is kept by the code that sends them.
     */
    public static final int PREPARE_SYNC_WATCH_FACE_DATA_COMAND=0x56;


    //蓝牙3.0 Model

    public static final int QUERY_DEVICE_BT_3_COMMAND=0x57;
    /**
     * Together with QUERY_DEVICE_BT_3_COMMAND just above, this group's three keys are contiguous
     * from 0x57 to 0x59 (87 to 89): one query, then open, then close.
     */
    public static final int OPEN_DEVICE_BT_3_COMMAND=0x58;
    /**
     * 0x59 is 89. As with the camera pair, close sits one above open. Both are plain values, so
     * code choosing between them compares against each constant by name.
     */
    public static final int CLOSE_DEVICE_BT_3_COMMAND=0x59;


    /**
     * The today-target setters fill 0x5A to 0x5E (90 to 94), with one key per target: standing
     * time, exercise time, calorie, step and distance. The activity-time target is not in this
     * run; it has its own key, SET_TODAY_TARGET_ACTIVITY_TIME_COMMAND, at 0x8f.
     */
    public static final int SET_TODAY_TARGET_STANDING_TIME_COMMAND=0x5A;

    /**
     * 0x5B is 91, one above the standing-time target. Each target type has its own key rather than
     * one key with a type field, so a new target type needs a new constant with a value not yet
     * taken.
     */
    public static final int SET_TODAY_TARGET_EXERCISE_TIME_COMMAND=0x5B;


    /**
     * This value is written with a lower-case hex digit while its neighbours use upper case. The
     * value is still 92, so the run from 0x5A to 0x5E has no gap.
     */
    public static final int SET_TODAY_TARGET_CALORIE_COMMAND=0x5c;
    /**
     * 0x5D is 93, the daily step target. The multi-sport settings for heart-rate warning,
     * distance, duration and calorie are separate keys at 0x77 to 0x7A.
     */
    public static final int SET_TODAY_TARGET_STEP_COMMAND=0x5D;
    /**
     * 0x5E is 94, the daily distance target. The multi-sport distance target is a distinct key,
     * 0x78, so the two must not be swapped.
     */
    public static final int SET_TODAY_TARGET_DISTANCE_COMMAND=0x5E;


    /**
     * 0x5F is 95 and ends the run that starts at 0x5A. Unlike its neighbours it syncs stored
     * standing-time data rather than setting a target. The matching sync for activity time is
     * 0x90, next to the activity-time target at 0x8f. With this key, every value from 0x5A to 0x5F
     * is taken.
     */
    public static final int SYNC_STANDING_TIME_DATA_COMMAND=0x5F;


    /**通话静音设置
     *
     */
    public static final int CALL_MUTE_SET_COMMADN=0x60;

    /**通话界面消失
     *
     */
    public static final int CALL_INTERFACE_DISAPPEARS_COMMADN=0x61;

    /**
     * 通知类型开关
     */
    public static final int REMIND_TYPE_ALL_MESSAGE_COMMAND=0x62;
     //第三方，情绪模块
    /**
     * APP向BLE发送同步情绪模块数据
     */
    public static final int SYNC_MOOD_DATA_COMMAND=0x63;

    /**
     * APP向BLE发送开始情绪测试
     */
    public static final int START_TEST_MOOD_COMMAND=0x64;
    /**
     * APP向BLE发送停止情绪测试
     */
    public static final int STOP_TEST_MOOD_COMMAND=0x65;

    /**
     * 自动测试情绪设置
     */
    public static final int AUTO_TEST_MOOD_COMMAND=0x66;

    /**
     * 自动测试情绪设置时间间隔
     */
    public static final int AUTO_TEST_MOOD_TIME_PERIOD_COMMAND=0x67;

    /**
     * 查询情绪测试状态
     */
    public static final int QUERY_MOOD_TEST_STATUS_COMMAND=0x68;

    /**
     * 查询情绪传感器数据
     */
    public static final int QUERY_MOOD_SENSOR_COMMAND=0x69;
    /**
     * 设置情绪模块功能
     */
    public static final int ACTIVATE_MOOD_ALGORITHM_COMMAND=0x6b;

    /**
     * 查询情绪模块功能
     */
    public static final int QUERY_MOOD_ALGORITHM_ACTIVATE_STATUS_COMMAND=0x6a;
    /**
     * 删除情绪压力数据
     */
    public static final int DELETE_MOOD_PRESSURE_DATA_COMMAND=0x6c;

    /**
     * 设置SOS紧急联系人
     */
    public static final int SYNC_SOS_CONTACTS_COMMAND=0x6E;

    /**
     * 查询SOS紧急联系人数量
     */
    public static final int QUERY_SOS_CONTACTS_COUNT_COMMAND=0x6D;

    /**
     * 开启快捷回复短信
     */
    public static final int OPEN_QUICK_REPLY_SMS_COMMAND=0x6f;

    /**
     * 关闭快捷回复短信
     */
    public static final int CLOSE_QUICK_REPLY_SMS_COMMAND=0x70;

    /**
     * 同步常用短信
     */
    public static final int SMS_CONTENT_SYNC_COMMAND=0x71;

    /**
     * App发送短信成功命令
     */
    public static final int APP_SEND_SMS_SUCCESS_COMMAND=0x72;

    /**
     * App发送短信失败命令
     */
    public static final int APP_SEND_SMS_FAIL_COMMAND=0x73;

    /**
     * App发送手机电话命令
     */
    public static final int SEND_PHONE_NUMBER_COMMAND=0x74;

    /**
     * 设备查询插入闹钟标签功能
     */
    public static final int QUERY_DEVICE_LABEL_ALARM_CLOCK_COMMAND=0x75;

    /**
     * 设备插入闹钟标签功能
     */
    public static final int SET_DEVICE_LABEL_ALARM_CLOCK_COMMAND=0x76;

    /**
     * App设置多运动心率警报值
     */
    public static final int SET_MULTI_SPORT_HEART_RATE_WARNING_COMMAND =0x77;

    /**
     * App设置多运运动目标距离
     */
    public static final int SET_MULTI_SPORT_TARGET_DISTANCE_COMMAND =0x78;


    /**
     * App设置多运动目标时长
     */
    public static final int SET_MULTI_SPORT_TARGET_DURATION_COMMAND =0x79;



    /**
     * App设置多运动目标卡路里值
     */
    public static final int SET_MULTI_SPORT_TARGET_CALORIE_COMMAND =0x7A;

    /**
     *查询widget
     */
    public static final int QUERY_DEVICE_WIDGET_COMMAND =0x7B;

    /**
     *设置widget推送
     */
    public static final int SET_DEVICE_WIDGET_COMMAND =0x7C;



    /**
     *CSBP查询模块及固件版本号
     */
    public static final int CSBP_QUERY_DEVICE_CHIP_COMMAND =0x83;

    /**
     *CSBP校准参数重置
     */
    public static final int CSBP_RESET_CALIBRATE_PARAM_COMMAND =0x81;

    /**
     *CSBP设置服药高血压状态
     */
    public static final int CSBP_SET_MEDICATION_HIGHT_BP_COMMAND =0x80;
    /**
     *CSBPapp发送co数值
     */
    public static final int CSBP_SEND_CO_DATA_COMMAND =0x82;
    /**
     *校准状态查询
     */
    public static final int CSBP_QUERY_CALIBRATION_STATUS_COMMAND =0x7D;

    /**
     *开始校准
     */
    public static final int CSBP_START_CALIBRATION_COMMAND =0x7E;
    /**
     *停止校准
     */
    public static final int CSBP_STOP_CALIBRATION_COMMAND =0x7F;

    /**
     *CSBP查询设备激活状态
     */
    public static final int CSBP_QUERY_DEVICE_ACTIVATE_STATUS_COMMAND =0x84;

    /**
     *CSBP查询设备模组ID
     */
    public static final int CSBP_QUERY_DEVICE_MODULE_ID_COMMAND =0x85;


    /**
     *发送激活码给设备
     */
    public static final int CSBP_SEND_ACTIVATE_CODE_TO_DEVICE_COMMAND =0x86;


    /**
     *查询ELBP采样状态
     */
    public static final int QUERY_ELBP_SAMPLING_STATUS_COMMAND =0x87;

    /**
     *APP开始ELBP采样命令
     */
    public static final int APP_START_ELBP_SAMPLING_COMMAND =0x88;

    /**
     *APP停止ELBP采样命令
     */
    public static final int APP_STOP_ELBP_SAMPLING_COMMAND =0x89;

    /**
     *BLE同步ELBPPPG数据
     */
    public static final int SYNC_ELBP_PPG_DATA_COMMAND =0x8a;


    /**
     *设备同传ELBP中期数据
     */
    public static final int SYNC_ELBP_MIDDLE_DATA_COMMAND =0x8b;

    /**
     *设置今日目标活动时长
     */
    public static final int SET_TODAY_TARGET_ACTIVITY_TIME_COMMAND = 0x8f;

    /**
     *开启设备调试ELBP的PPG中间数据
     */
    public static final int OPEN_DEBUG_ELBP_PPG_MIDDLE_DATA_COMAND =0x8d;

    /**
     *关闭设备调试ELBP的PPG中间数据
     */
    public static final int CLOSE_DEBUG_ELBP_PPG_MIDDLE_DATA_COMAND =0x8e;

    /**
     *同步活动时长数据
     */
    public static final int SYNC_ACTIVITY_TIME_DATA_COMMAND = 0x90;

    /**
     *设置本地表盘
     */
    public static final int SET_LOCAL_WATCH_FACE_COMMAND = 0x92;

    /**
     *查询本地表盘
     */
    public static final int QUERY_LOCAL_WATCH_FACE_COMMAND = 0x91;


    /**
     *删除设备所有联系人
     */
    public static final int DELETE_DEVICE_ALL_CONTACTS_COMAND =0x8C;


    /**
     *打开SOS联系人开关
     */
    public static final int OPEN_SOS_CONTACTS_SWITCH_COMMAND =0x93;
    /**
     *关闭SOS联系人开关
     */
    public static final int CLOSE_SOS_CONTACTS_SWITCH_COMMAND =0x94;
    /**
     * 查询蓝牙断开提醒
     */
    public static final int QUERY_BLUETOOTH_DISCONNECT_REMINDER_COMMAND =0x95;

    /**
     *打开蓝牙断开提醒开关
     */
    public static final int OPEN_BLUETOOTH_DISCONNECT_REMINDER_COMMAND =0x96;
    /**
     *关闭蓝牙断开提醒开关
     */
    public static final int CLOSE_BLUETOOTH_DISCONNECT_REMINDER_COMMAND =0x97;

    /**
     *同步静息心率数据
     */
    public static final int SYNC_HEART_RATE_REST_DATA_COMMAND = 0x99;
    /**
     *上报设备静息心率数据（实时测量值）
     */
    public static final int REPORT_REST_HEART_RATE_COMMAND = 0x9A;

    /**
     *上报设备静息心率数据（最优测量值）
     */
    public static final int REPORT_REST_HEART_RATE_HOUR_BEST_COMMAND = 0x9B;

      /**
     *设置最大心率
     */
    public static final int SET_MAX_HEART_RATE_COMMAND = 0x98;

    /**
     *同步血氧和心率同步模式
     */
    public static final int CSBP_SYNC_HEART_RATE_AND_OXYGEN = 0xA0;


    /**
     *App发送位置状态，告知设备发送位置数据业务
     */
    public static final int SEND_APP_LOCATION_STATUS_COMMAND = 0x9C;

    /**
     *App发送当前位置给设备
     */
    public static final int SEND_APP_LOCATION_DATA_COMMAND = 0x9D;

    /**
     *App告知设备已停发送位置信息
     */
    public static final int STOP_SEND_LOCATION_DATA_COMMAND = 0x9E;

    /**
     * 删除设备在线表盘
     */
    public static final int DELETE_DEVICE_WATCH_FACE_ONLINE_COMAND = 0x9F;



}

/*
 * Pairs a numeric setting-type code with an untyped payload so one object can describe any device
 * setting request or result. The public constants define the codes: 12001 to 12021 form one
 * contiguous block, with 12500 and 12900 to 12907 set apart, and declaration order does not follow
 * numeric order. Callers either pass both values to the two-argument constructor or create an
 * empty instance and fill it through the setters. Nothing here checks that the type is one of the
 * listed codes or that the payload fits it.
 */
package com.draralor.bean.device;

public class CSDeviceSettingConfig {


    /**
     * 查找手表
     */
    public static final int DEVICE_SETTING_TYPE_FOUND_WATCH            = 12005;

    /**
     * 步数目标设置
     */
    public static final int DEVICE_SETTING_TYPE_STEP_TARGET            = 12006;

    /**
     * 久坐提醒设置
     */
    public static final int DEVICE_SETTING_TYPE_SEDENTARY              = 12004;

    /**
     * 天气数据
     */
    public static final int DEVICE_SETTING_TYPE_WEATHER                = 12003;

    /**
     * 药品提醒
     */
    public static final int DEVICE_SETTING_TYPE_DRUG_INFO              = 12002;

    /**
     * 闹钟提醒
     */
    public static final int DEVICE_SETTING_TYPE_ALARM                  = 12001;

    /**
     * WIFI设备即时电池电量及在线状态
     */
    public static final int DEVICE_SETTING_TYPE_WIFI_BATTERY_AND_ONLINE = 12009;

    /**
     * 电量信息
     */
    public static final int DEVICE_SETTING_TYPE_BATTERY_INFO           = 12007;

    /**
     * 闹钟信息
     */
    public static final int DEVICE_SETTING_TYPE_ALARM_INFO             = 12008;

    /**
     * 消息推送
     */
    public static final int DEVICE_SETTING_TYPE_MSG_NOTIFY_SETTING     = 12010;

    /**
     * 消息通知内容
     */
    public static final int DEVICE_SETTING_TYPE_MSG_NOTIFY_CONTENT      = 12011;

    /**
     * 免打扰模式
     */
    public static final int DEVICE_SETTING_TYPE_DONT_DISTURB_MODE       = 12012;

    /**
     * 抬腕亮屏
     */
    public static final int DEVICE_SETTING_TYPE_RAISE_WRIST_BRIGHTEN_SCREEN = 12013;

    /**
     * 恢复出厂设置
     */
    public static final int DEVICE_SETTING_TYPE_DEVICE_RESET           = 12014;

    /**
     * 测量提醒
     */
    public static final int DEVICE_SETTING_TYPE_MEASURE_TIP_INFO       = 12015;

    /**
     * 设置运动模式
     */
    public static final int DEVICE_SETTING_TYPE_SET_SPORT_MODE         = 12016;

    /**
     * 发货模式
     */
    public static final int DEVICE_SETTING_TYPE_SHIPPING_MODE          = 12017;

    /**
     * 强制重启设备
     */
    public static final int DEVICE_SETTING_TYPE_REBOOT_DEVICE          = 12018;

    /**
     * 写入鼠标数据配置
     */
    public static final int DEVICE_SETTING_TYPE_SET_MOUSE_SETTING          = 12019;

    /**
     * 读取鼠标数据
     */
    public static final int DEVICE_SETTING_TYPE_GET_MOUSE_SETTING          = 12020;


    /**
     * 获取自检结果
     */
    public static final int DEVICE_SETTING_TYPE_GET_SELF_TEST_RESULT          = 12021;

    /**
     * 清除设备升级信息
     */
    public static final int DEVICE_SETTING_TYPE_CLEAR_DEVICE_UPDATE_INFO          = 12903;


    /**
     * 清除设备校准信息
     */
    public static final int DEVICE_SETTING_TYPE_CLEAR_DEVICE_CALIBRATE_INFO       = 12500;



    /**
     * 获取授权码
     */
    public static final int DEVICE_SETTING_TYPE_LICENSE_INFO            = 12901;

    /**
     * 获取版本号
     */
    public static final int DEVICE_SETTING_TYPE_VERSION_INFO            = 12900;



    /**
     * 获取设备信息
     */
    public static final int DEVICE_SETTING_TYPE_DEVICE_INFO             = 12902;

    /**
     * 激活设备
     */
    public static final int DEVICE_SETTING_TYPE_ACTIVE_DEVICE           = 12904;


    /**
     * 获取激活设备状态
     */
    public static final int DEVICE_SETTING_TYPE_GET_ACTIVE_DEVICE_STATUS = 12905;

    /**
     * 设置生产时间
     */
    public static final int DEVICE_SETTING_TYPE_SET_PRODUCT_TIME        = 12906;

    /**
     * 读取生产时间
     */
    public static final int DEVICE_SETTING_TYPE_GET_PRODUCT_TIME        = 12907;



    /**
     * 获取UTE,CS版本信息
     * A sync type (syncData) only; it shares 12906 with DEVICE_SETTING_TYPE_SET_PRODUCT_TIME,
     * which only setDeviceSetting takes.
     */
    public static final int DEVICE_SETTING_TYPE_UTE_CS_VERSION_INFO        = 12906;




    /**
     * Defaults to 0, which matches none of the constants, when the no-argument constructor is used
     * and setSettingType is never called.
     */
    int settingType;
    /**
     * Declared as Object, so the payload's class is not checked here; whoever reads it must cast
     * according to settingType, and a mismatched cast fails with ClassCastException at that point.
     */
    Object settingData;


    public Object getSettingData() {
        return settingData;
    }

    public int getSettingType() {
        return settingType;
    }

    public void setSettingData(Object settingData) {
        this.settingData = settingData;
    }

    public void setSettingType(int settingType) {
        this.settingType = settingType;
    }

    /**
     * Stores both arguments as given; a null payload is accepted.
     */
    public CSDeviceSettingConfig(int SettingType, Object SettingData) {
        this.settingType = SettingType;
        this.settingData = SettingData;
    }

    public CSDeviceSettingConfig() {
    }

    @Override
    public String toString() {
        // Relies on the payload's own toString: the alarm, weather and write-SN beans in this
        // package override it, so their fields appear inline, while other objects print their
        // default form and a null payload prints as null. Unlike those beans, this class does not
        // implement Serializable.
        return "CSDeviceSettingConfig{" +
            "settingType=" + settingType +
            ", settingData=" + settingData +
            '}';
    }
}

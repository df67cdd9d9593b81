/*
 * Pairs an integer type code with an untyped payload to describe one measurement request, device
 * command or result, and lists the type codes used to fill it. The codes sit in runs: 13000–13008
 * for measurement modes, 13100–13130 for device functions, sync and calibration, 13200–13214 for
 * upload, report and device settings, 13600–13616 for result types, 13999 on its own, and
 * 14000–14002. Nothing here ties a code to a payload class; whoever reads data decides how to cast
 * it. Because the class is Serializable, serializing an instance also needs its data object to be
 * Serializable.
 */
package com.draralor.bean.measure;

import java.io.Serializable;

/**
 * All constants are compile-time ints, so Java copies their values into callers at build time;
 * renumbering one requires rebuilding every class that uses it.
 */
public class CSBaseMeasureConfig implements Serializable {
    /*校对*/
    public static final int CS_MEASURE_TYPE_CALIBRATE = 13000;
    /*实时数据监测*/
    public static final int CS_MEASURE_TYPE_BASE = 13000;
    /**
     * CS_MEASURE_TYPE_CALIBRATE and CS_MEASURE_TYPE_BASE above both equal 13000, so a received
     * 13000 cannot tell them apart, and one switch cannot list both as separate cases.
     */
    public static final int CS_MEASURE_TYPE_DYNAMIC = 13002;// 动态心率
    public static final int CS_MEASURE_TYPE_SINGLE = 13001;// 单次测试  体动 心率 睡眠质量 运动

    public static final int CS_MEASURE_TYPE_CONTINUE = 13003;// 连续测试
    public static final int CS_MEASURE_TYPE_HRV = 13004;// 心率变异性
    public static final int CS_MEASURE_TYPE_SINGLE_OXYGEN = 13005;   // 单次测试 血氧测量
    public static final int CS_MEASURE_TYPE_SINGLE_ECG = 13006;   // 单次测试 心电测量
    public static final int CS_MEASURE_TYPE_CARDIOVASCULAR = 13007;           // 心血管测量
    public static final int CS_MEASURE_TYPE_MULTI_CALIBRATE_MEASURE = 13008;           // 两点连续校对测量


    /**
     * 13200 through 13214 form one run with no gaps, though 13201 is declared after 13203.
     */
    public static final int CS_MEASURE_TYPE_UPLOAD_RESULT = 13200;           // 上传结果
    public static final int CS_MEASURE_TYPE_REPORT_URL = 13202;           // 浏览报告
    public static final int CS_MEASURE_TYPE_MEASURE_DATA_LIST = 13203;           // 端线下的历史数据
    public static final int CS_MEASURE_TYPE_ECG = 13201;           // ECG

    public static final int CS_MEASURE_TYPE_CLEAR_SERVER_PCO = 13204;           // 清除PCO 服务器端
    public static final int CS_MEASURE_TYPE_CLEAR_DEVICE_PCO = 13205;           // 清除PCO
    public static final int CS_MEASURE_TYPE_SEND_SERVER_PCO = 13206;           // 服务器PCO
    public static final int CS_MEASURE_TYPE_SEND_SET_AUTO_NIBP_HEART_TEMP_SETTING = 13207;           // 设置设备端实时获取血压，心率功能
    public static final int CS_MEASURE_TYPE_SEND_GET_AUTO_NIBP_HEART_TEMP_SETTING = 13208;           // 获取设备端实时获取血压，心率功能
    public static final int CS_MEASURE_TYPE_SEND_SET_DYNAMIC_NIBP_SETTING = 13209;             // 设置动态 心率   24小时血压
    public static final int CS_MEASURE_TYPE_SEND_SET_STEP_SETTING = 13210;             // 设置计步 等
    public static final int CS_MEASURE_TYPE_SEND_GET_STEP_SETTING = 13211;             // 获取动态所有计步信息
    public static final int CS_MEASURE_TYPE_SEND_GET_DEVICE_LOCAL_PCO = 13212;             // 获取设备上记录的PCO
    public static final int CS_MEASURE_TYPE_SET_SLEEP_SETTING = 13213;             // 设置睡眠

    public static final int CS_MEASURE_TYPE_GET_SLEEP_SETTING = 13214;             // 获取睡眠设置

    /* 获取当前校准状态*/
    public static final int CS_MEASURE_TYPE_GET_TEMPERATURE_IRED_CALIBRATE_STATE = 13126;
    /* 产测授权*/
    public static final int CS_MEASURE_TYPE_PRODUCT_AUTH = 13128;
    /* 进入 产測 ECG测量*/
    public static final int CS_MEASURE_TYPE_PRODUCT_ECG = 13129;
    /**
     * Continues the 1312x run after 13126, 13128 and 13129; 13127 is declared further down with
     * the other temperature codes.
     */
    public static final int CS_MEASURE_TYPE_PRODUCT_NEW = 13130;


    public static final int CS_SERVER_ACTIVE_DEVICE = 14000;           // 主动发送设备给服务器
    public static final int CS_MEASURE_TYPE_LISTENER_REALTIME_NIBP_DATA = 14001;           // 监听血压值
    public static final int CS_MEASURE_TYPE_LISTENER_REALTIME_STEP_DATA = 14002;           // 监听计步值


    // 保存 根据结果 result 中的type
    public static final int CS_MEASURE_RESULT_TYPE_DEVICE_ALL_RESULT = 13600;
    /**
     * 13600 to 13615 step by one in declaration order, with no gaps.
     */
    public static final int CS_MEASURE_RESULT_TYPE_DEVICE_ALL_RESULT_NUM = 13601;
    public static final int CS_MEASURE_RESULT_TYPE_SYNC_NIBP_RESULT = 13602;
    public static final int CS_MEASURE_RESULT_TYPE_SYNC_HRV_RESULT = 13603;
    public static final int CS_MEASURE_RESULT_TYPE_SYNC_STEP_RESULT = 13604;
    public static final int CS_MEASURE_RESULT_TYPE_SYNC_DYNAMIC_HEART_DATA = 13605;
    public static final int CS_MEASURE_RESULT_TYPE_SYNC_DYNAMIC_HEART_SETTING_DATA = 13606;
    public static final int CS_MEASURE_RESULT_TYPE_DRINK_INDEX_RESULT = 13607;
    public static final int CS_MEASURE_RESULT_TYPE_DELETE_MEASURE_DATA = 13608;
    public static final int CS_MEASURE_RESULT_TYPE_SYNC_DYNAMIC_TEMPERATURE_DATA = 13609;

    public static final int CS_MEASURE_RESULT_TYPE_SYNC_ECG_MAP_DATA = 13610;
    public static final int CS_MEASURE_RESULT_TYPE_SYNC_DYNAMIC_SPO2 = 13611;
    public static final int CS_MEASURE_RESULT_TYPE_SYNC_KANGHENG_TEMPERATURE_DATA = 13612;
    public static final int CS_MEASURE_RESULT_TYPE_SLEEP_DATA = 13613;
    public static final int CS_MEASURE_RESULT_TYPE_SPORT_DATA = 13614;
    /**
     * The send-user-info code that follows takes 13616, continuing this numeric run although it is
     * named as a measure type.
     */
    public static final int CS_MEASURE_RESULT_TYPE_SLEEP_DETAIL_DATA = 13615;
    /* 发送用户信息 */
    public static final int CS_MEASURE_TYPE_SEND_USERINFO = 13616;


    public static final int CS_MEASURE_TYPE_DYNAMIC_HEART = 13100;          // 动态心跳测量
    public static final int CS_MEASURE_TYPE_STEP = 13101;          // 计步
    /**
     * 13999 sits outside every other run of codes in this class.
     */
    public static final int CS_MEASURE_TYPE_SEND_TEST_MODE_SETTING = 13999;          // 测试模式控制


    public static final int CS_MEASURE_TYPE_DRINK = 13102; // 饮酒指数
    public static final int CS_MEASURE_TYPE_SYNC_DYNAMIC_HEART_SETTING = 13103; // 动态 测量设置

    public static final int CS_MEASURE_TYPE_SYNC_ALL_RESULT = 13104; // 同步所有结果
    public static final int CS_MEASURE_TYPE_SYNC_ALL_RESULT_NUM = 13105; // 同步所有结果数量
    public static final int CS_MEASURE_TYPE_GET_DRINK_INDEX = 13106; // 获取饮酒指数
    public static final int CS_MEASURE_TYPE_DELETE_MEASURE_DATA = 13107; // 删除测量数据
    public static final int CS_MEASURE_TYPE_ICVD = 13108; // ICVD
    public static final int CS_MEASURE_TYPE_FRAMINGHAM = 13109; // framingham算法公式处理
    public static final int CS_MEASURE_TYPE_SLEEP = 13110; // 睡眠数据
    public static final int CS_MEASURE_TYPE_SPORT = 13111; // 运动
    public static final int CS_MEASURE_TYPE_DYNAMIC_SPO2_SETTING = 13112; // 开启动态监测SPO2


    /**
     * 13113 to 13119 are the server PCO modes and commands; the plain PCO calibrate and measure
     * codes follow at 13120 and 13121.
     */
    public static final int CS_MEASURE_TYPE_PCO_SERVER_CALIBRATE = 13113; // 开 PCO校准模式
    public static final int CS_MEASURE_TYPE_PCO_SERVER_MEASURE = 13114; // 开 PCO测量模式
    public static final int CS_MEASURE_TYPE_PCO_MEASURE_SERVER_MEMBER = 13115; // PCO计算 用户有一套公式
    public static final int CS_MEASURE_TYPE_PCO_MEASURE_SERVER_NO_MEMBER = 13116; // PCO计算 用户没有一套公式
    public static final int CS_MEASURE_TYPE_SEND_CMD_PCO_SERVER_CALIBRATE = 13117; // 发送命令PCO开启
    public static final int CS_MEASURE_TYPE_SEND_CMD_PCO_SERVER_MEASURE = 13118; // 发送命令PCO开启 打开不存储值
    public static final int CS_MEASURE_TYPE_SEND_CMD_PCO_SERVER_MEASURE_DRINK = 13119; // 发送命令PCO开启 打开不存储值 并且饮酒
    public static final int CS_MEASURE_TYPE_PCO_CALIBRATE = 13120;
    public static final int CS_MEASURE_TYPE_PCO_MEASURE = 13121;
    public static final int CS_MEASURE_TYPE_PRODUCT = 13122;

    /*体温量红外温度 */
    public static final int CS_MEASURE_TYPE_TEMPERATURE_IRED = 13123;
    public static final int CS_MEASURE_TYPE_PCO_ALL_MEASURE = 13124;
    /* 体温 红外校准*/
    public static final int CS_MEASURE_TYPE_TEMPERATURE_IRED_CALIBRATE = 13125;
    /* 红外体表测量 */
    public static final int CS_MEASURE_TYPE_TEMPERATURE_IRED_HEITI = 13127;


    /**
     * Untyped payload whose class depends on type; a mismatch only surfaces as a
     * ClassCastException where a reader casts it.
     */
    protected Object data;
    /**
     * Stays 0 with the no-argument constructor, and 0 matches none of the codes above.
     */
    protected int type;

    public CSBaseMeasureConfig() {

    }

    /**
     * Keeps both values as given; the payload reference is stored, not copied, so later changes to
     * a mutable payload show through getData.
     */
    public CSBaseMeasureConfig(int type, Object data) {
        this.type = type;
        this.data = data;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Labels the output BaseCSMeasureInfo rather than the class name, and prints data through its
     * own toString, or null when unset.
     */
    @Override
    public String toString() {
        return "BaseCSMeasureInfo{" +
                "type=" + type +
                ", data=" + data +
                '}';
    }
}

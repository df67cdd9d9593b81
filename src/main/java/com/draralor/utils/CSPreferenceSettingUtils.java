/*
 * Typed get and put wrappers over CSPreferenceUtils for watch settings, calibration data, cached
 * weather, license and service configuration. Most keys are a constant prefix joined directly to a
 * device MAC, phone, user id or index, so each device or user gets its own entry, and a getter
 * must build exactly the key its putter wrote. Objects are stored as JSON strings through
 * CSJSONParseUtil and parsed on read. Several object getters return a built-in default when
 * nothing is stored but null when parsing throws, so callers must handle null.
 */
package com.draralor.utils;

import android.text.TextUtils;

import com.draralor.bean.config.CSWorkServiceConfig;
import com.draralor.bean.protocol.zf1.bean.cmd.common.data.WeatherBean;
import com.draralor.bean.protocol.zf1.bean.cmd.common.data.ZFAlarmCmdData;
import com.draralor.bean.protocol.zf1.bean.response.common.ZFDontDisturbModeResponse;
import com.draralor.bean.protocol.zf1.bean.response.common.ZFSitLongTipsResponse;
import com.draralor.bean.protocol.zf1.bean.response.measure.ZFDynamicSpo2Response;
import com.yc.utesdk.bean.SevenDayWeatherInfo;

import java.util.ArrayList;

public class CSPreferenceSettingUtils {

    /**
     * Prefixes are joined to the phone with no separator. For example, USER_CALIBRATE_INFOS +
     * "123" gives "userCalibrateInfos123".
     */
    public final static String USER_CALIBRATE_INFOS = "userCalibrateInfos";
    public final static String USER_CALIBRATE_INFOS_ID = "userCalibrateInfosID";

    /**
     * These bases are used by the PCO accessors below, with the suffix "_<userId>_<curIndex>".
     */
    private static String KEY_PCO_CALIBRATE_INFO = "key_pco_calibrate_info";
    private static String KEY_DEVICE_LICENSE_INFO_CO_ID = "key_device_license_info_co_id";
    private static String KEY_DEVICE_LICENSE_INFO_UPDATE_TIME = "key_device_license_info_update_time";
    private static String KEY_DEVICE_LICENSE_INFO_CO_SERVER_IS_EMPTY = "key_device_license_info_co_server_is_empty";

    /**
     * The info and time keys are global; the on/off key gets the phone appended.
     */
    private final static String KEY_WEATHER_INFO = "vita_weather";
    private final static String KEY_WEATHER_TIME = "vita_weather_time";
    private final static String KEY_WEATHER_ON_OFF_INFO = "vita_weather_on_off";
    
    public final static String HARDWARE_SOFT_VERSION = "hardwareSoftVersion";
    public final static String LICENSE = "license";
    public final static String LOGIN_USER_INFO = "LOGIN_USER_INFO";
    public final static String PREF_MTU_NEGOTIATED = "PREF_MTU_NEGOTIATED";
    private final static String KEY_BLUETOOTH_SCAN_TYPE = "vita_bluetooth_scan_type";
    public final static String MULTI_CALIBARTE_MODE = "MULTI_CALIBARTE_MODE";
    
    public  final static String LOCAL_STEP_TARGET_NUM = "LOCAL_STEP_TARGET_NUM";
    public  final static String TEST_CALIBRATE_DELAY_TIME = "TestCalibrateDelayTime";
    public final static String WORK_SERVICE_CONFIG = "WORK_SERVICE_CONFIG";
    
    /*products*/
    public final static String UTE_RAISE_WRIST_BRIGHTEN_SCREEN_ONOFF = "UTE_RAISE_WRIST_BRIGHTEN_SCREEN_ONOFF";
    /**
     * Each UTE_ prefix is followed by the device MAC. The notify key also has the message type
     * between the prefix and the MAC. UTE_WEATHER_INFO is used on its own.
     */
    public static final String UTE_APP_NOTIFY_ONOFF = "UTE_APP_NOTIFY_ONOFF";
    public static final String UTE_STEP_TARGET = "UTE_STEP_TARGET";
    public static final String UTE_WEATHER_INFO = "UTE_WEATHER_INFO";
    public static final String UTE_DYNAMIC_HEART_ONOFF = "UTE_DYNAMIC_HEART_ONOFF";
    public static final String UTE_DYNAMIC_SPO2_ONOFF = "UTE_DYNAMIC_SPO2_ONOFF";
    public static final String UTE_LONG_SIT_ONOFF = "UTE_LONG_SIT_ONOFF";
    public static final String UTE_DONG_DISTURB_MODE_ONOFF = "UTE_DONG_DISTURB_MODE_ONOFF";
    public static final String UTE_ALARM_INFOS = "UTE_ALARM_INFOS";
    public static final String UTE_LAST_SYNC_DATA_TIME = "UTE_LAST_SYNC_DATA_TIME";
    /***
     * 动态心率打开
     *
     */
    public static void  putUTEDynamicHeartOnOff(String deviceMac,boolean onOff){

        // The key is the prefix plus the MAC, such as "UTE_DYNAMIC_HEART_ONOFF<mac>", so each
        // watch keeps its own flag.
        CSPreferenceUtils.putBoolean(UTE_DYNAMIC_HEART_ONOFF+deviceMac,onOff);
    }

    public static boolean  getUTEDynamicHeartOnOff(String deviceMac){

        // Reads as on (true) when the flag was never stored for this MAC.
        return CSPreferenceUtils.getBoolean(UTE_DYNAMIC_HEART_ONOFF+deviceMac,true);
    }

    /***
     * 动态血氧打开
     * @param spe2Response
     */
    public static void  putUTEDynamicSpo2OnOff(String deviceMac, ZFDynamicSpo2Response spe2Response){

        // Serialised with toDatabaseJson and parsed back with fromJson in getUTEDynamicSpo2OnOff.
        CSPreferenceUtils.putString(UTE_DYNAMIC_SPO2_ONOFF+deviceMac, CSJSONParseUtil.toDatabaseJson(spe2Response));
    }

    public static ZFDynamicSpo2Response  getUTEDynamicSpo2OnOff(String deviceMac){

        // Kept when nothing is stored. Unlike most object getters here, a parse exception also
        // falls back to this object instead of returning null.
        ZFDynamicSpo2Response spe2Response = new ZFDynamicSpo2Response(1,10);

        try {

            String response = CSPreferenceUtils.getString(UTE_DYNAMIC_SPO2_ONOFF+deviceMac);

            if(!TextUtils.isEmpty(response)){

                spe2Response = CSJSONParseUtil.fromJson(response,ZFDynamicSpo2Response.class);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return spe2Response;

    }

    /***
     * 长时间静坐
     * @param tips
     */
    public static void  putUTELongSitOnOff(String deviceMac, ZFSitLongTipsResponse tips){

        CSPreferenceUtils.putString(UTE_LONG_SIT_ONOFF+deviceMac, CSJSONParseUtil.toDatabaseJson(tips));

    }

    public static ZFSitLongTipsResponse  getUTELongSitOnOff(String deviceMac){

        // This default applies only when nothing is stored. A parse exception returns null
        // instead.
        ZFSitLongTipsResponse sitLongTipsResponse = new ZFSitLongTipsResponse(0,60,8,0,23,0,1,12,0,14,0);
        try {
            String tips = CSPreferenceUtils.getString(UTE_LONG_SIT_ONOFF+deviceMac);
            if(!TextUtils.isEmpty(tips)){
                sitLongTipsResponse = CSJSONParseUtil.fromJson(tips, ZFSitLongTipsResponse.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return sitLongTipsResponse;
    }


    /***
     * 勿扰模式
     * @param response
     */
    public static void  putUTEDontDisturbMode(String deviceMac, ZFDontDisturbModeResponse response){

        CSPreferenceUtils.putString(UTE_DONG_DISTURB_MODE_ONOFF+deviceMac,CSJSONParseUtil.toDatabaseJson(response));
    }

    public static ZFDontDisturbModeResponse  getUTEDontDisturbMode(String deviceMac){

        // As with long-sit, this default covers a missing value, while a parse failure yields
        // null.
        ZFDontDisturbModeResponse response = new ZFDontDisturbModeResponse(0,21,0,8,0,0,0);
        try {
            String mode = CSPreferenceUtils.getString(UTE_DONG_DISTURB_MODE_ONOFF+deviceMac);
            if(!TextUtils.isEmpty(mode)){
                response = CSJSONParseUtil.fromJson(mode, ZFDontDisturbModeResponse.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return response;
    }

    /***
     * 闹钟
     * @param deviceMac
     * @param list
     */
    public static void  putUTEAlarmInfos(String deviceMac, ArrayList<ZFAlarmCmdData> list){

        // Written with toJson, matching fromJsonArray in getUTEAlarmInfos.
        CSPreferenceUtils.putString(UTE_ALARM_INFOS+deviceMac,CSJSONParseUtil.toJson(list));
    }


    public static ArrayList<ZFAlarmCmdData>  getUTEAlarmInfos(String deviceMac){

        ArrayList<ZFAlarmCmdData> alarmCmdDataArrayList = new ArrayList<>();

        try {
            // No emptiness check precedes parsing, so the stored string goes straight to
            // fromJsonArray. Any exception returns null rather than the empty list created above.
            alarmCmdDataArrayList = CSJSONParseUtil.fromJsonArray(CSPreferenceUtils.getString(UTE_ALARM_INFOS+deviceMac), ZFAlarmCmdData.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return alarmCmdDataArrayList;
    }

    /***
     * app 通知开启
     * @param onOffType
     * @param systemMsgIdClient
     */
    public static void  putUTENotifyOnOff(String deviceMac
            , int systemMsgIdClient, boolean onOffType) {

        // The key order is prefix, then message type id, then MAC. For example, id 3 gives
        // "UTE_APP_NOTIFY_ONOFF3<mac>". getUTENotifyOnOff builds the same order from messageType.
        CSPreferenceUtils.putBoolean(UTE_APP_NOTIFY_ONOFF+systemMsgIdClient+deviceMac, onOffType);
    }

    public static boolean  getUTENotifyOnOff(String deviceMac, int messageType){

        // Each message type counts as enabled until it is explicitly stored as false.
        return CSPreferenceUtils.getBoolean(UTE_APP_NOTIFY_ONOFF+messageType+deviceMac,true);
    }

    /***
     * 抬腕亮屏
     * @param onOff
     */
    public static void  putUTERaiseWristBrightenScreen(String deviceMac,boolean onOff){

        CSPreferenceUtils.putBoolean(UTE_RAISE_WRIST_BRIGHTEN_SCREEN_ONOFF+deviceMac,onOff);
    }

    public static boolean  getUTERaiseWristBrightenScreen(String deviceMac){

        // Defaults to true when nothing is stored for this MAC.
        return CSPreferenceUtils.getBoolean(UTE_RAISE_WRIST_BRIGHTEN_SCREEN_ONOFF+deviceMac,true);
    }

    /***
     * 计步目标
     * @param stepTarget
     */
    public static void  putUTEStepTarget(String deviceMac,int stepTarget){

        CSPreferenceUtils.putInt(UTE_STEP_TARGET+deviceMac,stepTarget);
    }

    public static int  getUTEStepTarget(String deviceMac){

        // A watch with no stored target reads 10000 steps.
        return CSPreferenceUtils.getInt(UTE_STEP_TARGET+deviceMac,10000);
    }


    /** 保存天气信息 */
    public static void putUTEWeatherInfo(SevenDayWeatherInfo weatherInfo) {
        // Stored under one global key, so a new call replaces the previous weather for every
        // device.
        CSPreferenceUtils.putString(UTE_WEATHER_INFO, CSJSONParseUtil.toDatabaseJson(weatherInfo));
    }
    /** 获取天气信息 */
    public static SevenDayWeatherInfo getUTEWeatherInfo() {
        SevenDayWeatherInfo weatherInfo = null;
        try {
            // There is no default object: a failed parse leaves weatherInfo null.
            weatherInfo = CSJSONParseUtil.fromJson(CSPreferenceUtils.getString(UTE_WEATHER_INFO), SevenDayWeatherInfo.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return  weatherInfo;
    }


    /***
     * 最后一次同步数据的时间
     */
    public static void  putUTELastSyncTime(String deviceMac,String time){

        // The time string is stored exactly as given; no format is imposed here.
        CSPreferenceUtils.putString(UTE_LAST_SYNC_DATA_TIME+deviceMac,time);

    }

    public static String  getUTELastSyncTime(String deviceMac){

        return CSPreferenceUtils.getString(UTE_LAST_SYNC_DATA_TIME+deviceMac);
    }

    

    /**
     * Three separate keys are used: USER_CALIBRATE_INFOS_ID + phone, USER_CALIBRATE_INFOS + phone,
     * and USER_CALIBRATE_INFOS alone. Each getter reads the key its matching putter writes.
     */
    public static String getAllUserCalibrateInfo(String phone) {
        return CSPreferenceUtils.getString(USER_CALIBRATE_INFOS_ID + phone);
    }

    public static String getUserCalibrateInfo() {
        return CSPreferenceUtils.getString(USER_CALIBRATE_INFOS);
    }

    public static String getUserCalibrateInfo(String phone) {
        return CSPreferenceUtils.getString(USER_CALIBRATE_INFOS + phone);
    }

    public static void putAllUserCalibrateInfo(String phone, String info) {

        CSPreferenceUtils.putString(USER_CALIBRATE_INFOS_ID + phone, info);
    }

    public static void putUserCalibrateInfo(String info) {

        CSPreferenceUtils.putString(USER_CALIBRATE_INFOS, info);
    }

    public static void putUserCalibrateInfo(String phone, String info) {

        CSPreferenceUtils.putString(USER_CALIBRATE_INFOS + phone, info);
    }

    //-------//-------//-------calibrate内容
    public static String getPCOInfo(int curIndex, long userId) {

        // For example, userId 42 and curIndex 1 give "key_pco_calibrate_info_42_1".
        return CSPreferenceUtils.getString(KEY_PCO_CALIBRATE_INFO + "_" + userId + "_" + curIndex);
    }

    public static void setPCOInfo(int curIndex, long userId, String protocolKeyValue) {
        CSPreferenceUtils.putString(KEY_PCO_CALIBRATE_INFO + "_" + userId + "_" + curIndex, protocolKeyValue);

    }

    public static void setPCOInfoTime(int curIndex, long userId, long time) {
        // Stored with the same "_<userId>_<curIndex>" suffix as the PCO info, so each user and
        // index pair has its own time.
        CSPreferenceUtils.putLong(KEY_DEVICE_LICENSE_INFO_UPDATE_TIME + "_" + userId + "_" + curIndex, time);

    }

    public static long getPCOInfoTime(int curIndex, long userId) {

        return CSPreferenceUtils.getLong(KEY_DEVICE_LICENSE_INFO_UPDATE_TIME + "_" + userId + "_" + curIndex);
    }

    public static void setPCOInfoId(int curIndex, long userId, long time) {
        // The value passed as time is stored under the CO_ID base for that user and index;
        // getPCOInfoId reads it back.
        CSPreferenceUtils.putLong(KEY_DEVICE_LICENSE_INFO_CO_ID + "_" + userId + "_" + curIndex, time);

    }

    public static long getPCOInfoId(int curIndex, long userId) {

        return CSPreferenceUtils.getLong(KEY_DEVICE_LICENSE_INFO_CO_ID + "_" + userId + "_" + curIndex);
    }

    public static void setPCOInfoServerEmpty(int curIndex, long userId, boolean isEmpty) {
        CSPreferenceUtils.putBoolean(KEY_DEVICE_LICENSE_INFO_CO_SERVER_IS_EMPTY + "_" + userId + "_" + curIndex, isEmpty);

    }

    public static boolean getPCOInfoServerEmpty(int curIndex, long userId) {

        // Reads false when never set for this user and index.
        return CSPreferenceUtils.getBoolean(KEY_DEVICE_LICENSE_INFO_CO_SERVER_IS_EMPTY + "_" + userId + "_" + curIndex, false);
    }

    //-------//-------//-------缓存天气

    public static ArrayList<WeatherBean> getWeather() {
        ArrayList<WeatherBean> list = new ArrayList<>();
        try {
            // As with alarms, there is no emptiness check; a parse exception returns null.
            list = CSJSONParseUtil.fromJsonArray(CSPreferenceUtils.getString(KEY_WEATHER_INFO), WeatherBean.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return list;
    }

    public static void setWeather( Object object) {

        // Accepts any object and writes it with toJson. getWeather parses the value back as a JSON
        // array of WeatherBean.
        CSPreferenceUtils.putString(KEY_WEATHER_INFO, CSJSONParseUtil.toJson(object));

    }

    public static long getWeatherTime() {

        // Returns 0 when no time has been stored.
        return CSPreferenceUtils.getLong(KEY_WEATHER_TIME, 0);
    }

    public static void setWeatherTime(long latestWeatherTimes) {
        CSPreferenceUtils.putLong(KEY_WEATHER_TIME, latestWeatherTimes);
    }

    public static void putWeatherOnOff(String phone, boolean isOpen) {
        // Stored per phone. getWeatherOnOff treats a missing value as on.
        CSPreferenceUtils.putBoolean(KEY_WEATHER_ON_OFF_INFO + phone, isOpen);
    }

    public static boolean getWeatherOnOff(String phone) {

        return CSPreferenceUtils.getBoolean(KEY_WEATHER_ON_OFF_INFO + phone, true);
    }

    //-------//------- hearsoft  上次读的版本号，license
    public static String getHardwareSoftVersion() {

        return CSPreferenceUtils.getString(HARDWARE_SOFT_VERSION);
    }

    public static void putHardwareSoftVersion(String version) {
        CSPreferenceUtils.putString(HARDWARE_SOFT_VERSION, version);
    }

    public static int getMTUSize() {

        return CSPreferenceUtils.getInt(PREF_MTU_NEGOTIATED);
    }

    public static void putMTUSize(int size) {

        CSPreferenceUtils.putInt(PREF_MTU_NEGOTIATED, size);
    }

    public static String getLicense() {

        return CSPreferenceUtils.getString(LICENSE);
    }

    public static void putLicense(String license) {
        CSPreferenceUtils.putString(LICENSE, license);
    }

    //-------//-------//-------BLE  进行蓝牙扫描的模式

    public static int getBluetoohScanType() {

        // Returns 0 until a scan type is stored.
        return CSPreferenceUtils.getInt(KEY_BLUETOOTH_SCAN_TYPE, 0);
    }
    public static void setBluetoohScanType(int type) {

        CSPreferenceUtils.putInt(KEY_BLUETOOTH_SCAN_TYPE, type);
    }
    
    //-------//-------//-------纠正功能模式
    public static int getMultiCalibrateMode() {
        
        // Returns -1 when no mode has been stored.
        return CSPreferenceUtils.getInt(MULTI_CALIBARTE_MODE,-1);
    }
    public static void putMultiCalibrateMode(int mode) {
        
        CSPreferenceUtils.putInt(MULTI_CALIBARTE_MODE, mode);
    }
    
    public static String getUserInfo() {

        return CSPreferenceUtils.getString(LOGIN_USER_INFO);
    }

    public static void putUserInfo(String info) {


        CSPreferenceUtils.putString(LOGIN_USER_INFO, info);
    }
    
    public static void  putStepTarget(long userId,int targetNum){
        
        // Keyed by user id, separate from the per-device UTE_STEP_TARGET. Both default to 10000.
        CSPreferenceUtils.putInt(LOCAL_STEP_TARGET_NUM+userId,targetNum);
        
    }
    
    public static int  getStepTarget(long userId){
        
        return  CSPreferenceUtils.getInt(LOCAL_STEP_TARGET_NUM+userId,10000);
    }
    
    public static void putTestCalibrateDelayTime(int timedelay){
        
        CSPreferenceUtils.putInt(TEST_CALIBRATE_DELAY_TIME,timedelay);
    }
    
    public static int getTestCalibrateDelayTime(){
        
        return   CSPreferenceUtils.getInt(TEST_CALIBRATE_DELAY_TIME);
    }
    
    public static void putWorkServiceConfig(CSWorkServiceConfig config){
        
        
        // Written with toJson and read with fromJson in getWorkServiceConfig.
        CSPreferenceUtils.putString(WORK_SERVICE_CONFIG,CSJSONParseUtil.toJson(config));
    }
    
    public static CSWorkServiceConfig getWorkServiceConfig(){
        
        // The (-1,-1,-1) default is returned only when nothing is stored. A parse exception
        // returns null instead.
        CSWorkServiceConfig workServiceConfig = new CSWorkServiceConfig(-1,-1,-1);
        
        try {
            String config = CSPreferenceUtils.getString(WORK_SERVICE_CONFIG);
            if(!TextUtils.isEmpty(config)){
                workServiceConfig = CSJSONParseUtil.fromJson(config,CSWorkServiceConfig.class);
            }
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }
        return workServiceConfig;
    }
}

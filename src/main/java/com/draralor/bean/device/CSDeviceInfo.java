/*
 * Holds the state of one connectable device (ids, name, pairing code, BLE service/write/read
 * UUIDs, connection and bind state, battery, license, owner) and provides static tables that map
 * between device-name prefixes, numeric data-source codes, display names, file-name tags and
 * connect types. A scanned name can be turned into a data-source code by
 * getDeviceSourceByDeviceNameHeader, and getDeviceConnectType then derives the connect type from
 * that code through getDeviceConnectTypeByDataSource. Equality and hashing use deviceId alone.
 * refreshDeviceInfo copies a chosen subset of fields from another instance, cleanDeviceInfo resets
 * identity and bind state in place, and clone builds a copy with fresh strings and a cloned
 * CSUserInfo. Two helpers turn NIBP work states from ZFWorkStateResponse into message text and
 * numeric error codes.
 */
package com.draralor.bean.device;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.draralor.bean.protocol.zf1.bean.response.common.ZFWorkStateResponse;
import com.draralor.three.bean.CSUserInfo;
import com.draralor.three.sdk.DraraLorConnectFactory;
import com.draralor.utils.CSLOG;

import java.io.Serializable;
import java.util.Objects;

/**
 * Implements Cloneable so that super.clone() in the clone override does not throw
 * CloneNotSupportedException. Most String fields start as "" or a default UUID, but
 * cleanDeviceInfo and some setters can set them to null, so callers must not assume they are
 * non-null.
 */
public class CSDeviceInfo implements Serializable, Cloneable {
    /**
     * 设备ID
     */
    private String deviceId = "";
    /**
     * 设备名称
     */
    private String deviceName = "";
    /**
     * 配对码
     */
    private String paireCode = "";
    /**
     * 连接类型
     */
    private int connectType = DraraLorConnectFactory.CS_CONNECT_TYPE_BASE;
    /**
     * 服务 uuid
     */
    private String uuidService = "6e400001-b5a3-f393-e0a9-e50e24dcca9e";

    /**
     * 经典蓝牙 uuid
     */
    private String uuidClassic = "6e400001-b5a3-f393-e0a9-e50e24dcca9e";

    /**
     * 写 uuid
     */
    private String uuidWrite = "6e400002-b5a3-f393-e0a9-e50e24dcca9e";
    /**
     * 读 uuid
     */
    private String uuidRead = "6e400003-b5a3-f393-e0a9-e50e24dcca9e";

    /**
     * 是否绑定
     */
    private boolean isBind = false;

    /**
     * 设置绑定需要的工作状态
     */
    private int workState;

    /**
     * Package-private with no initializer, so it is 0 until setBrandId is called. The static name
     * helpers that take a parameter called brandId switch on DEVICE_SOURCE codes, not on this
     * field.
     */
    int brandId;

    /**
     * Connection-state values stored in deviceConnectState. isConnectState treats only
     * DEVICE_CONNECT_STATE_CONNECTED (2) as connected, so every bind-success value (3, 4, 5) makes
     * it return false.
     */
    public final static int DEVICE_CONNECT_STATE_DISCONNECT = 0;
    public final static int DEVICE_CONNECT_STATE_CONNECTING = 1;
    public final static int DEVICE_CONNECT_STATE_CONNECTED = 2;
    public final static int DEVICE_CONNECT_BIND_SUCCESS = 3;
    public final static int DEVICE_CONNECT_BIND_WIFI_DEVICE_SUCCESS = 4;
    public final static int DEVICE_CONNECT_FREE_BIND_SUCCESS = 5;
    /**
     * 设备异常
     */
    public final static int DEVICE_CONNECT_STATE_ERROR_UNBIND = 6;

    /**
     * 连接状态
     */
    private int deviceConnectState;

    /**
     * Defaults to 0. It is read only through getTime and included in toString.
     */
    private long time;

    /**
     * IMEI
     */
    private String imei;

    /**
     * int field whose setter takes a parameter named ts. Defaults to 0.
     */
    private int online;

    /**
     * Separate from isBind: refreshDeviceInfo copies neither flag and cleanDeviceInfo clears only
     * isBind, so the two can disagree.
     */
    private boolean isBindServer;

    /**
     * Returns the stored field, whereas getDeviceConnectType computes a type from dataSource; the
     * two values can differ if connectType was set independently.
     */
    public int getConnectType() {
        return connectType;
    }

    public void setConnectType(int connectType) {
        this.connectType = connectType;
    }

    /**
     * Only these three fields are set; every other field keeps its initializer, including the
     * default UUIDs and an unset dataSource of 0.
     */
    public CSDeviceInfo(int connectType, String deviceName, String deviceId) {
        this.connectType = connectType;
        this.deviceName = deviceName;
        this.deviceId = deviceId;
    }

    /**
     * Same as the three-argument constructor, plus the scan signal strength, which otherwise stays
     * 0.
     */
    public CSDeviceInfo(int connectType, String deviceName, String deviceId, int rssi) {
        this.connectType = connectType;
        this.deviceName = deviceName;
        this.deviceId = deviceId;
        this.rssi = rssi;
    }

    /**
     * connectObject is held as a plain Object reference, and clone shares it between the original
     * and the copy.
     */
    public CSDeviceInfo(int connectType, String deviceName, String deviceId, Object connectObject) {
        this.connectType = connectType;
        this.deviceName = deviceName;
        this.deviceId = deviceId;
        this.connectObject = connectObject;
    }

    /**
     * All field initializers apply. With dataSource left at 0, getDeviceConnectType falls to the
     * default branch and returns CS_CONNECT_TYPE_BASE.
     */
    public CSDeviceInfo() {
        super();
    }

    /**
     * Sets only license and imei; deviceId stays "", and connectType stays CS_CONNECT_TYPE_BASE.
     */
    public CSDeviceInfo(String license, String imei) {
        this.license = license;
        this.imei = imei;
    }

    /**
     * Sets only the data-source code, so getDeviceConnectType works at once while deviceId stays
     * "" and connectType keeps its initializer.
     */
    public CSDeviceInfo(int dataSource) {
        this.dataSource = dataSource;
    }

    /**
     * The owner, set through setUserInfo. clone replaces it in the copy with userInfo.clone(), so
     * the copy does not share this reference. toString and refreshDeviceInfo ignore it.
     */
    private CSUserInfo userInfo;

    public CSUserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(CSUserInfo usreInfo) {
        this.userInfo = usreInfo;
    }

    /**
     * Name constants used as case-insensitive prefixes in the matching helpers below.
     * DEVICE_NAME_TW1 and DEVICE_NAME_HAIER1 hold the same text, and so do the two
     * JIAHE_PHONE_STICKER names, so a name alone cannot tell those pairs apart.
     */
    public final static String DEVICE_NAME_TW1              = "TW1";
    public final static String DEVICE_NAME_MANNIU1          = "GT1";
    public final static String DEVICE_NAME_HAIER1           = "TW1";
    public final static String DEVICE_NAME_UTE_ECG_TEMP_WATCH           = "G5 care";
    public final static String DEVICE_NAME_ZHS              = "ZHS";
    public final static String DEVICE_NAME_FD182_WATCH      = "FD182";
    public final static String DEVICE_NAME_BLUEX            = "BLUEX";
    public final static String DEVICE_NAME_YUNHUI           = "YH-W20 Lite";
    public final static String DEVICE_NAME_JIAHE            = "G3";
    public final static String DEVICE_NAME_JIAHE_PHONE_STICKER            = "BP TAG";
    public final static String DEVICE_NAME_JIAHE_PHONE_STICKER_LOCAL            = "BP TAG";
    public final static String DEVICE_NAME_LIANDAI          = "UT9201";
    public final static String DEVICE_NAME_LIANDAI_PHONE          = "LIANDAIPHONE";
    public final static String DEVICE_NAME_FLY          = "FLY Drug";
    public final static String DEVICE_NAME_UTE          = "G28";
    public final static String DEVICE_NAME_TONY_RING          = "MoovRing";
    public final static String DEVICE_NAME_UTEW          = "G28W";
    public final static String DEVICE_NAME_XWD_RING          = "VistaRing";
    public final static String DEVICE_NAME_MEIMING_RING          = "MHMRing";
    public final static String DEVICE_NAME_LIANREN_TAG          = "VitaArm";
    public final static String DEVICE_NAME_LAIKANG          = "MOHO";
    public final static String DEVICE_NAME_SUANHUA_TAG          = "Heart Sprite";
    public final static String DEVICE_NAME_XIANGMINGDA        = "X5";
    public final static String DEVICE_NAME_VITA_WATCH        = "HolyWatch GT";
    public final static String DEVICE_NAME_LAIKANG_RING        = "Ring X";
    public final static String DEVICE_NAME_LIANDAI_RING        = "AuraRing";
    public final static String DEVICE_NAME_KANGHENG_CLAMP        = "KH-NIBP";
    public final static String DEVICE_NAME_KANGHENG_TW        = "KH-TW01";
    public final static String DEVICE_NAME_ZHONGZHI        = "KT";
    public final static String DEVICE_NAME_VITA_H1        = "H1";
    public final static String DEVICE_NAME_VITA_H2        = "H2";
    public final static String DEVICE_NAME_VITA_RING        = "VitaRing";
    public final static String DEVICE_NAME_R1        = "小黑表";
    public final static String DEVICE_NAME_R1MC        = "C6306A";
    public final static String DEVICE_NAME_R1MC_HAIER        = "手表";
    /**
     * Concatenation of two compile-time constants, so this is itself a constant, "C6306AECG", and
     * could be used as a switch label.
     */
    public final static String DEVICE_NAME_R1MC_ECG        = DEVICE_NAME_R1MC+"ECG";

    /**
     * 是否允许连接
     */
    private boolean isEnabledConnect;

    /**
     * Null until set. refreshDeviceInfo copies it, and clone gives the copy a fresh String with
     * the same characters.
     */
    private String version;

    /**
     * Defaults to 0 unless the rssi constructor or setRssi sets it. refreshDeviceInfo does not
     * copy it, and toString omits it.
     */
    private int rssi;

    /**
     * 设备连接使用的对象，例 如BluetoothDevice
     */
    private Object connectObject;

    /**
     * License
     */
    private String license;

    /**
     * 设备类型
     */
    private int dataSource;

    /**
     * H1
     */
    public final static int DEVICE_SOURCE_H1_T1 = 402;

    /**
     * 手表
     */
    public final static int DEVICE_SOURCE_WATCH_T2 = 401;

    /**
     * 平板
     */
    public final static int DEVICE_SOURCE_PAD_T1 = 400;

    /**
     * H1
     */
    public final static int DEVICE_SOURCE_H1_T3 = 404;
    /**
     * DEVICE_SOURCE_ZF1_T14 and DEVICE_SOURCE_ZF1 are both 414, so they compare equal and cannot
     * both appear as case labels in the same switch.
     */
    public final static int DEVICE_SOURCE_H1_T6 = 405;
    public final static int DEVICE_SOURCE_D1_DATA_T7 = 406;
    public final static int DEVICE_SOURCE_D1_TEST_T7 = 407;
    public final static int DEVICE_SOURCE_ZF1_T14 = 414;
    public final static int DEVICE_SOURCE_ZF1 = 414;

    public final static int DEVICE_SOURCE_R1 = 416;

    public final static int DEVICE_SOURCE_R1M = 418;

    public final static int DEVICE_SOURCE_PAD_T8 = 408;

    public final static int DEVICE_SOURCE_R1MC = 421;
    public final static int DEVICE_SOURCE_R1MC_ECG = 422;

    public final static int DEVICE_SOURCE_TW1 = 426;
    public final static int DEVICE_SOURCE_MANNIU1 = 436;
    public final static int DEVICE_SOURCE_HAIER1 = 437;
    public final static int DEVICE_SOURCE_G28W  = 450;
    public final static int DEVICE_SOURCE_G28   = 435;

    /**
     * Lies outside the 4xx–6xx range of most source codes. It is still treated like the others: it
     * maps to BLE in getDeviceConnectTypeByDataSource and to "kh-tw" in
     * getDeviceNameHeaderByDataSource.
     */
    public final static int DEVICE_SOURCE_KANGHENG_TW   = 20000;

    public final static int DEVICE_SOURCE_VITA_RING   = 481;
    public final static int DEVICE_SOURCE_VITA_H1   = 488;

    public final static int DEVICE_SOURCE_LIANDAI   = 444;
    public final static int DEVICE_SOURCE_LIANDAI_PHONE   = 452;
    public final static int DEVICE_SOURCE_UTE_ECG_TEMP_WATCH   = 471;
    public final static int DEVICE_SOURCE_JIAHE_PHONE_STICKER  = 459;
    public final static int DEVICE_SOURCE_JIAHE_PHONE_STICKER_LOCAL  = 466;
    public final static int DEVICE_SOURCE_VITA_VH66  = 455;
    public final static int DEVICE_SOURCE_GUOCHUANG_REMOTE_CONTROL  = 457;
    public final static int DEVICE_SOURCE_JIARUNXIN  = 456;
    public final static int DEVICE_SOURCE_FLY  = 451;

    public final static int DEVICE_SOURCE_LAIKANG_WATCH  = 486;
    public final static int DEVICE_SOURCE_FD182_WATCH  = 453;
    public final static int DEVICE_SOURCE_ZHS  = 463;
    public final static int DEVICE_SOURCE_VITA_H2  = 485;
    public final static int DEVICE_SOURCE_VITA_WATCH  = 465;
    /**
     * No helper in this class has a case for the two upload sources, so they fall to each helper's
     * default: "Vita_H1", "vita" and CS_CONNECT_TYPE_BASE.
     */
    public final static int DEVICE_SOURCE_USER_UPLOAD  = 501;
    public final static int DEVICE_SOURCE_DOCTOR_UPLOAD  = 500;

    public final static int DEVICE_SOURCE_KANGHENG_CLAMP  = 484;
    public final static int DEVICE_SOURCE_XWD_RING  = 487;

    public final static int DEVICE_SOURCE_YUNHUI_WATCH  = 464;
    public final static int DEVICE_SOURCE_LAIKANG_RING  = 490;
    public final static int DEVICE_SOURCE_R1_MODULE  = 480;
    public final static int DEVICE_SOURCE_TONY_RING  = 492;
    public final static int DEVICE_SOURCE_LIANDAI_RING  = 489;
    public final static int DEVICE_SOURCE_LIANREN_TAG  = 474;
    public final static int DEVICE_SOURCE_SUANHUA_TAG  = 476;
    public final static int DEVICE_SOURCE_JIAHE_WATCH  = 454;
    public final static int DEVICE_SOURCE_XIANGMINGDA  = 467;
    public final static int DEVICE_SOURCE_GC_ZHONGRUAN  = 468;
    public final static int DEVICE_SOURCE_ZHONGZHI  = 469;

    public final static int DEVICE_SOURCE_BLUEX           = 668;
    public final static int DEVICE_SOURCE_H1_C_T11  = 411;
    public final static int DEVICE_SOURCE_H1  = 412;
    public final static int DEVICE_SOURCE_D1_C_T9    = 409;
    public final static int DEVICE_SOURCE_B1_T4    = 403;
    public final static int DEVICE_SOURCE_D1     = 410;

    public final static int DEVICE_SOURCE_PAD_T13  = 413;

    /**
     * These two codes appear only in getDeviceNameHeaderByDataSource (as "G28" and "G5") and in
     * getDeviceConnectTypeByDataSource (as BLE).
     */
    public final static int DEVICE_SOURCE_UTE_ACTIVE     = 10000;
    public final static int DEVICE_SOURCE_UTE_UPDATE_CS     = 10001;


    /**
     * Checks the five ring source codes. MHMRing has no source code of its own;
     * getDeviceSourceByDeviceNameHeader maps it to DEVICE_SOURCE_XWD_RING, so it passes this check
     * too.
     */
    public static boolean getIsRingByDeviceSource(int dataSource) {
        return dataSource == DEVICE_SOURCE_VITA_RING || dataSource == DEVICE_SOURCE_XWD_RING ||
                dataSource == DEVICE_SOURCE_LIANDAI_RING ||
                dataSource == DEVICE_SOURCE_LAIKANG_RING || dataSource == DEVICE_SOURCE_TONY_RING;
    }
    /**
     * Null or empty names return false. Otherwise each of the six ring names is lowercased and
     * tested as a prefix. For example, "VitaRing-01" lowercases to "vitaring-01", which starts
     * with "vitaring", so the result is true.
     */
    public static boolean getIsRingByDeviceName(String deviceName) {
        if (!TextUtils.isEmpty(deviceName)) {
            if (deviceName.toLowerCase().startsWith(CSDeviceInfo.DEVICE_NAME_VITA_RING.toLowerCase())
                    || deviceName.toLowerCase().startsWith(CSDeviceInfo.DEVICE_NAME_LIANDAI_RING.toLowerCase())
                    || deviceName.toLowerCase().startsWith(CSDeviceInfo.DEVICE_NAME_MEIMING_RING.toLowerCase())
                    || deviceName.toLowerCase().startsWith(CSDeviceInfo.DEVICE_NAME_LAIKANG_RING.toLowerCase())
                    || deviceName.toLowerCase().startsWith(CSDeviceInfo.DEVICE_NAME_XWD_RING.toLowerCase())
                    || deviceName.toLowerCase().startsWith(CSDeviceInfo.DEVICE_NAME_TONY_RING.toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Whitelist test on the lowercased name. Most entries are prefixes, but "vitaarm" and
     * "vitamate" use contains, so they match anywhere in the name. Broad prefixes absorb narrower
     * ones: "vita" already covers vitaring and vitah2, "g28" covers "g28 care", and "kt" accepts
     * any name starting with those two letters, such as "KT-01".
     */
    public static boolean isSupportDeviceName(String deviceName) {
        if (TextUtils.isEmpty(deviceName)) {
            return false;
        }
        // Several accepted names, such as "c6306a", "tw1", "gt1", "ut9201", "bluex", "fly drug", a
        // plain "g3" and "kt" without "6328a", have no branch in
        // getDeviceSourceByDeviceNameHeader, so they pass this check but map to -1 there.
        String name = deviceName.toLowerCase();
        return name.startsWith("vita") || name.startsWith("c6306a")
                || name.startsWith("tw1") || name.startsWith("g28 care")
                || name.startsWith("gt1") || name.startsWith("ut9201")
                || name.startsWith("utime") || name.startsWith("bluex")
                || name.startsWith("zhs") || name.startsWith("fd182")
                || name.startsWith("holywatch") || name.startsWith("g3")
                || name.startsWith("fly drug") || name.startsWith("g5 care")
                || name.startsWith("g6 care") || name.startsWith("g3 care")
                || name.startsWith("rb316a") || name.startsWith("yh-w20 lite")
                || name.startsWith("bp tag") || name.startsWith("g28")
                || name.startsWith(CSDeviceInfo.DEVICE_NAME_VITA_RING.toLowerCase())
                || name.startsWith(CSDeviceInfo.DEVICE_NAME_LIANDAI_RING.toLowerCase())
                || name.startsWith(CSDeviceInfo.DEVICE_NAME_MEIMING_RING.toLowerCase())
                || name.startsWith(CSDeviceInfo.DEVICE_NAME_LAIKANG_RING.toLowerCase())
                || name.startsWith(CSDeviceInfo.DEVICE_NAME_XWD_RING.toLowerCase())
                || name.startsWith(CSDeviceInfo.DEVICE_NAME_TONY_RING.toLowerCase())
                || name.startsWith("kh-nibp")
                || name.startsWith("kh-tw") || name.startsWith("moho-watch")
                || name.contains("vitaarm") || name.contains("vitamate")
                || name.startsWith("ci-wo10s") || name.startsWith("moecen gt3 care")
                || name.startsWith("hp one watch") || name.startsWith("seenbour watch")
                || name.startsWith("seenbourwatch") || name.startsWith("kt6328a")
                || name.startsWith("vmed") || name.startsWith("jk100")
                || name.startsWith("h131") || name.startsWith("heart sprite")
                || name.startsWith("x5") || name.startsWith("kt")
                || name.startsWith("vitah2");
    }

        /**
         * Matches ten watch codes. Nine of them get CS_CONNECT_TYPE_THREE_UTE_BLUETOOTH_BLE from
         * getDeviceConnectTypeByDataSource. DEVICE_SOURCE_YUNHUI_WATCH passes here but has no case
         * there, so it gets CS_CONNECT_TYPE_BASE.
         */
        public static boolean getIsUTEWatchByDeviceSource(int dataSource) {
        return  dataSource == DEVICE_SOURCE_ZHS ||
                dataSource == DEVICE_SOURCE_FD182_WATCH ||
                dataSource == DEVICE_SOURCE_G28 || dataSource == DEVICE_SOURCE_VITA_WATCH ||
                dataSource == DEVICE_SOURCE_G28W || dataSource == DEVICE_SOURCE_YUNHUI_WATCH
                || dataSource == DEVICE_SOURCE_JIAHE_WATCH || dataSource == DEVICE_SOURCE_LAIKANG_WATCH
                || dataSource == DEVICE_SOURCE_XIANGMINGDA
                || dataSource == DEVICE_SOURCE_UTE_ECG_TEMP_WATCH
              ;
    }

    /**
     * True only for DEVICE_SOURCE_VITA_WATCH (465). This is unrelated to the instance flag
     * isClinic, which is set only through setClinic.
     */
    public static boolean getIsClinicDeviceByDeviceSource(int dataSource) {
        return dataSource == DEVICE_SOURCE_VITA_WATCH;
    }

    /**
     * The 23 codes here are exactly the union of the ten getIsUTEWatchByDeviceSource codes, the
     * five getIsRingByDeviceSource codes and the eight getIsJiaHeAndLianRenTagByDeviceSource
     * codes. It returns true exactly when one of those three helpers would; adding a code to one
     * of them without adding it here breaks that match.
     */
    public static boolean getBooleanByDeviceSource(int dataSource) {
        return dataSource == DEVICE_SOURCE_JIAHE_PHONE_STICKER_LOCAL
                || dataSource == DEVICE_SOURCE_LIANREN_TAG || dataSource == DEVICE_SOURCE_SUANHUA_TAG
                || dataSource == DEVICE_SOURCE_ZHS || dataSource == DEVICE_SOURCE_FD182_WATCH
                || dataSource == DEVICE_SOURCE_VITA_WATCH || dataSource == DEVICE_SOURCE_G28W
                || dataSource == DEVICE_SOURCE_UTE_ECG_TEMP_WATCH || dataSource == DEVICE_SOURCE_G28
                || dataSource == DEVICE_SOURCE_YUNHUI_WATCH || dataSource == DEVICE_SOURCE_JIAHE_WATCH
                || dataSource == DEVICE_SOURCE_LAIKANG_WATCH
                || dataSource == DEVICE_SOURCE_JIAHE_PHONE_STICKER
                || dataSource == DEVICE_SOURCE_XIANGMINGDA || dataSource == DEVICE_SOURCE_VITA_H2
                || dataSource == DEVICE_SOURCE_VITA_H1 || dataSource == DEVICE_SOURCE_TONY_RING
                || dataSource == DEVICE_SOURCE_VITA_RING || dataSource == DEVICE_SOURCE_XWD_RING
                || dataSource == DEVICE_SOURCE_LIANDAI_RING || dataSource == DEVICE_SOURCE_LAIKANG_RING
                || dataSource == DEVICE_SOURCE_KANGHENG_CLAMP
                || dataSource == DEVICE_SOURCE_KANGHENG_TW
                ;
    }

    /**
     * Despite its name, it also matches the two KANGHENG codes and VITA_H1/VITA_H2, eight codes in
     * all. Both phone-sticker codes (459 and 466) are included.
     */
    public static boolean getIsJiaHeAndLianRenTagByDeviceSource(int dataSource) {
        return dataSource == DEVICE_SOURCE_KANGHENG_CLAMP
                || dataSource == DEVICE_SOURCE_KANGHENG_TW
                || dataSource == DEVICE_SOURCE_VITA_H2
                || dataSource == DEVICE_SOURCE_VITA_H1
                || dataSource == DEVICE_SOURCE_JIAHE_PHONE_STICKER
                || dataSource == DEVICE_SOURCE_JIAHE_PHONE_STICKER_LOCAL
                || dataSource == DEVICE_SOURCE_SUANHUA_TAG
                || dataSource == DEVICE_SOURCE_LIANREN_TAG;
    }

    /**
     * Firmware-update type numbers form their own numbering space, separate from DEVICE_SOURCE
     * codes; no method in this class converts between the two.
     */
    public final static int DEVICE_UPDATE_TYPE_TW1 = 5;
    public final static int DEVICE_UPDATE_TYPE_BLUEX = 10;
    public final static int DEVICE_UPDATE_TYPE_RETALK = 12;
    public final static int DEVICE_UPDATE_TYPE_C6306 = 6;
    public final static int DEVICE_UPDATE_TYPE_RING = 16;
    public final static int DEVICE_UPDATE_TYPE_HAIER1 = 7;
    public final static int DEVICE_UPDATE_TYPE_MANNIU1 = 8;
    public final static int DEVICE_UPDATE_TYPE_LIANDAI = 9;
    public final static int DEVICE_UPDATE_TYPE_LAIKANG_RING = 25;
    public final static int DEVICE_UPDATE_TYPE_VITA_H2 = 18;
    public final static int DEVICE_UPDATE_TYPE_VITA_H1 = 23;
    public final static int DEVICE_UPDATE_TYPE_XWD_RING = 22;
    public final static int DEVICE_UPDATE_TYPE_TONY_RING = 27;
    public final static int DEVICE_UPDATE_TYPE_LIANDAI_RING = 24;
    public final static int DEVICE_UPDATE_TYPE_X3_ONMICRO_WENLIXIANG = 21;
    public final static int DEVICE_UPDATE_TYPE_ZHONGZHI_WENLIXIANG = 14;
    public final static int DEVICE_UPDATE_TYPE_ZHONGZHI_YEYING = 15;

    public final static int DEVICE_UPDATE_TYPE_VH66 = 11;

    public final static int DEVICE_UPDATE_TYPE_KANGHENG = 20;

    /**
     * A threshold constant that no method in this class reads.
     */
    public final static int DEVICE_UPDATE_MIN_BATTERY = 40;

    /**
     * Also not read by any method in this class.
     */
    public final static int DEVICE_UTE_OFF_SCREEN_TIME = 15;

    public int getDataSource() {
        return dataSource;
    }

    public void setDataSource(int dataSource) {
        this.dataSource = dataSource;
    }

    public boolean isBind() {
        return isBind;
    }

    public void setBind(boolean bind) {
        isBind = bind;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public int getBrandId() {
        return brandId;
    }

    public void setBrandId(int brandId) {
        this.brandId = brandId;
    }

    /**
     * Ignores the connectType field and derives the type from dataSource each call. For example,
     * dataSource 416 (R1) gives CS_CONNECT_TYPE_WIFI, and an unset 0 gives CS_CONNECT_TYPE_BASE.
     */
    public int getDeviceConnectType() {
        return getDeviceConnectTypeByDataSource(this.dataSource);
    }

    /**
     * Maps a work state to user-facing Chinese text. Every branch overwrites the initial value, so
     * unlisted states return "" rather than the initializer text. MONITOR shares the
     * continuous-measurement text here but gets its own code in getDeviceStateErrorCode.
     */
    public static String getDeviceState(int state){
        // This initial text is never returned, because the default branch replaces it with "".
        String stateString = "动态连续测量中,不能进行其他测量";
        switch (state)
        {
            // Case labels must be compile-time constants with distinct values, so the
            // ZFWorkStateResponse state constants must stay distinct.
            case ZFWorkStateResponse.NIBP_WORK_STATE_STANDBY:
                stateString = "空闲状态";
                break;
            case ZFWorkStateResponse.NIBP_WORK_STATE_CHARGING:
                stateString = "正在充电中,不能进行测量";
                break;
            case ZFWorkStateResponse.NIBP_WORK_STATE_BUSY:
                stateString = "忙碌中，请稍等（其它原因）";
                break;
            case ZFWorkStateResponse.NIBP_WORK_STATE_SYNC_DATA:
                stateString = "同步数据中,请稍等再试";
                break;
            case ZFWorkStateResponse.NIBP_WORK_STATE_SINGLE_MEASURE:
                stateString = "单次测量中，请稍等再试";
                break;
            case ZFWorkStateResponse.NIBP_WORK_STATE_MONITOR:
            case ZFWorkStateResponse.NIBP_WORK_STATE_CONTINUE_MONTIOR:
            case ZFWorkStateResponse.NIBP_WORK_STATE_AUTO:
            case ZFWorkStateResponse.NIBP_WORK_STATE_CONTINUE:
            case ZFWorkStateResponse.NIBP_WORK_STATE_DYNAMIC:
                stateString = "动态连续测量中,不能进行其他测量";
                break;
            case ZFWorkStateResponse.NIBP_WORK_STATE_CALIBRATE:
                stateString = "标定测量中,不能进行其他测量";
                break;
            case ZFWorkStateResponse.NIBP_WORK_STATE_METERING:
                stateString = "计量模式中,不能进行其他测量";
                break;
            // Callers can test for an empty result to detect a state that has no message.
            default:
                stateString = "";
                break;
        }
        return stateString;
    }

    /**
     * Starts at 103 and keeps it for STANDBY, BUSY and any unlisted state, so 103 covers both idle
     * and unknown states. For example, CHARGING gives 3428 and METERING gives 3434.
     */
    public static int getDeviceStateErrorCode(int state){
        int errorCode = 103;
        switch (state)
        {
            case ZFWorkStateResponse.NIBP_WORK_STATE_STANDBY:
                break;
            case ZFWorkStateResponse.NIBP_WORK_STATE_CHARGING:
                errorCode = 3428;
                break;
            case ZFWorkStateResponse.NIBP_WORK_STATE_BUSY:
                break;
            case ZFWorkStateResponse.NIBP_WORK_STATE_SYNC_DATA:
                errorCode = 3426;
                break;
            case ZFWorkStateResponse.NIBP_WORK_STATE_SINGLE_MEASURE:
                errorCode = 3425;
                break;
            case ZFWorkStateResponse.NIBP_WORK_STATE_CONTINUE_MONTIOR:
            case ZFWorkStateResponse.NIBP_WORK_STATE_AUTO:
            case ZFWorkStateResponse.NIBP_WORK_STATE_CONTINUE:
            case ZFWorkStateResponse.NIBP_WORK_STATE_DYNAMIC:
                errorCode = 3427;
                break;
            case ZFWorkStateResponse.NIBP_WORK_STATE_METERING:
                errorCode = 3434;
                break;
            case ZFWorkStateResponse.NIBP_WORK_STATE_CALIBRATE:
                errorCode = 3433;
                break;
            // Unlike getDeviceState, MONITOR is split out from the continuous group here and gets
            // 3429. As the last case, it needs no break.
            case ZFWorkStateResponse.NIBP_WORK_STATE_MONITOR:
                errorCode = 3429;
        }
        return errorCode;
    }

    /**
     * 设备名称和设备数据源匹配
     */
    public static int getDeviceSourceByDeviceNameHeader(String deviceNameHeader) {
        // Null or empty input returns -1 without any matching. Otherwise the if-else chain stops
        // at the first matching prefix, so order matters: specific "vita…" names must stay above
        // the catch-all "vita", and "g28 care" must stay above "g28". A name that matches no
        // branch also returns -1.
        if (!TextUtils.isEmpty(deviceNameHeader)) {
            int dataSource = -1;
            // Checked first because of the final "vita" fallback: "VitaArm-7" would otherwise
            // become DEVICE_SOURCE_TW1 (426). Here it gives DEVICE_SOURCE_LIANREN_TAG (474).
            if (deviceNameHeader.toLowerCase().startsWith("vitaarm")
                    || deviceNameHeader.toLowerCase().startsWith("vitamate")) {
                dataSource = CSDeviceInfo.DEVICE_SOURCE_LIANREN_TAG;
            } else if (deviceNameHeader.toLowerCase().startsWith(CSDeviceInfo.DEVICE_NAME_VITA_RING.toLowerCase()) ) {
                dataSource = CSDeviceInfo.DEVICE_SOURCE_VITA_RING;
            } else if (deviceNameHeader.toLowerCase().startsWith(CSDeviceInfo.DEVICE_NAME_TONY_RING.toLowerCase()) ) {
                dataSource = CSDeviceInfo.DEVICE_SOURCE_TONY_RING;
            } else if (deviceNameHeader.toLowerCase().startsWith(CSDeviceInfo.DEVICE_NAME_XWD_RING.toLowerCase())
                    || deviceNameHeader.toLowerCase().startsWith(CSDeviceInfo.DEVICE_NAME_MEIMING_RING.toLowerCase())) {
                // MHMRing names share DEVICE_SOURCE_XWD_RING (487) with VistaRing; no separate
                // source exists for them.
                dataSource = CSDeviceInfo.DEVICE_SOURCE_XWD_RING;
            } else if (deviceNameHeader.toLowerCase().startsWith("ring x")){
                dataSource = CSDeviceInfo.DEVICE_SOURCE_LAIKANG_RING;
            } else if (deviceNameHeader.toLowerCase().startsWith(CSDeviceInfo.DEVICE_NAME_LIANDAI_RING.toLowerCase())){
                dataSource = CSDeviceInfo.DEVICE_SOURCE_LIANDAI_RING;
            } else if (deviceNameHeader.toLowerCase().startsWith(CSDeviceInfo.DEVICE_NAME_TONY_RING.toLowerCase())){
                dataSource = CSDeviceInfo.DEVICE_SOURCE_TONY_RING;
            }
            else if (deviceNameHeader.toLowerCase().startsWith("vitah2")){
                dataSource = CSDeviceInfo.DEVICE_SOURCE_VITA_H2;
            }
            else if (deviceNameHeader.toLowerCase().startsWith("vitah1")){
                dataSource = CSDeviceInfo.DEVICE_SOURCE_VITA_H1;
            } else if (deviceNameHeader.toLowerCase().startsWith("kh-nibp")){
                dataSource = CSDeviceInfo.DEVICE_SOURCE_KANGHENG_CLAMP;
            }else if (deviceNameHeader.toLowerCase().startsWith("kh-tw")){
                dataSource = CSDeviceInfo.DEVICE_SOURCE_KANGHENG_TW;
            } else if (deviceNameHeader.toLowerCase().startsWith("utime")){
                // Names starting with "utime" map to DEVICE_SOURCE_LIANDAI (444). The LIANDAI name
                // constant "UT9201" has no branch here.
                dataSource = CSDeviceInfo.DEVICE_SOURCE_LIANDAI;
            } else if (deviceNameHeader.toLowerCase().startsWith("fd182")){
                dataSource = CSDeviceInfo.DEVICE_SOURCE_FD182_WATCH;
            } else if (deviceNameHeader.toLowerCase().startsWith("holywatch")){
                dataSource = CSDeviceInfo.DEVICE_SOURCE_VITA_WATCH;
            } else if (deviceNameHeader.toLowerCase().startsWith("zhs")){
                dataSource = CSDeviceInfo.DEVICE_SOURCE_ZHS;
            } else if (deviceNameHeader.toLowerCase().startsWith("g28 care")){
                // "G28 Care 12" lowercases to "g28 care 12" and gives DEVICE_SOURCE_G28W (450).
                // This must stay ahead of the plain "g28" branch below, which would otherwise
                // claim it as 435.
                dataSource = CSDeviceInfo.DEVICE_SOURCE_G28W;
            } else if (deviceNameHeader.toLowerCase().startsWith("g5 care")
                    || deviceNameHeader.toLowerCase().startsWith("g6 care")
                    || deviceNameHeader.toLowerCase().startsWith("g3 care")
                    || deviceNameHeader.toLowerCase().startsWith("rb316a")){
                dataSource = CSDeviceInfo.DEVICE_SOURCE_UTE_ECG_TEMP_WATCH;
            } else if (deviceNameHeader.toLowerCase().startsWith("x5")){
                dataSource = CSDeviceInfo.DEVICE_SOURCE_XIANGMINGDA;
            } else if (deviceNameHeader.toLowerCase().startsWith("g28")){
                // Reached only after the "g28 care" branch has failed, so "G28-AB" gives
                // DEVICE_SOURCE_G28 (435).
                dataSource = CSDeviceInfo.DEVICE_SOURCE_G28;
            } else if (deviceNameHeader.toLowerCase().startsWith("ci-wo10s")
                    || deviceNameHeader.toLowerCase().startsWith("moecen gt3 care")
                    || deviceNameHeader.toLowerCase().startsWith("hp one watch")
                    || deviceNameHeader.toLowerCase().startsWith("seenbour watch")
                    || deviceNameHeader.toLowerCase().startsWith("seenbourwatch")){
                dataSource = CSDeviceInfo.DEVICE_SOURCE_JIAHE_WATCH;
            } else if (deviceNameHeader.toLowerCase().startsWith("moho-watch")){
                dataSource = CSDeviceInfo.DEVICE_SOURCE_LAIKANG_WATCH;
            } else if (deviceNameHeader.toLowerCase().startsWith(CSDeviceInfo.DEVICE_NAME_YUNHUI.toLowerCase())){
                dataSource = CSDeviceInfo.DEVICE_SOURCE_YUNHUI_WATCH;
            }
            else if (deviceNameHeader.toLowerCase().startsWith(CSDeviceInfo.DEVICE_NAME_JIAHE_PHONE_STICKER.toLowerCase())){
                // "BP TAG…" always gives the LOCAL code 466. DEVICE_SOURCE_JIAHE_PHONE_STICKER
                // (459) is never produced from a name.
                dataSource = CSDeviceInfo.DEVICE_SOURCE_JIAHE_PHONE_STICKER_LOCAL;
            } else if (deviceNameHeader.toLowerCase().startsWith("kt6328a")
            || deviceNameHeader.toLowerCase().startsWith("vmed")
            || deviceNameHeader.toLowerCase().startsWith("jk100")
            || deviceNameHeader.toLowerCase().startsWith("h131")) {
                // Four unrelated prefixes share DEVICE_SOURCE_ZHONGZHI (469). A name starting with
                // "kt" but not "kt6328a" matches none of them.
                dataSource = CSDeviceInfo.DEVICE_SOURCE_ZHONGZHI;
            }
            else if (deviceNameHeader.toLowerCase().startsWith(CSDeviceInfo.DEVICE_NAME_SUANHUA_TAG.toLowerCase())){
                dataSource = CSDeviceInfo.DEVICE_SOURCE_SUANHUA_TAG;
            } else if (deviceNameHeader.toLowerCase().startsWith("vita")) {
                // Catch-all for any other "vita…" name, such as "VitaX", which gives
                // DEVICE_SOURCE_TW1 (426). Every more specific "vita" prefix must come earlier in
                // the chain.
                dataSource = CSDeviceInfo.DEVICE_SOURCE_TW1;
            }
            return dataSource;
        } else {
            return -1;
        }
    }

    /**
     * Rough reverse of getDeviceSourceByDeviceNameHeader, returning mixed-case prefixes and "vita"
     * for unlisted codes, so it is not an exact inverse. VITA_H2 round-trips through "vitah2" to
     * 485. G28W returns "G28", which maps back to 435, and UTE_ECG_TEMP_WATCH returns "G5", which
     * matches no branch and maps back to -1.
     */
    public static String getDeviceNameHeaderByDataSource(int dataSource) {
        switch (dataSource) {
            case DEVICE_SOURCE_LIANREN_TAG:
                return "vitaarm";
            case DEVICE_SOURCE_SUANHUA_TAG:
                return "Heart Sprite";
            case DEVICE_SOURCE_JIAHE_PHONE_STICKER:
                return "bp";
            // Returns an empty prefix, which every String starts with, so a caller doing a prefix
            // test with it would accept any name.
            case DEVICE_SOURCE_LIANDAI_PHONE:
                return "";
            case DEVICE_SOURCE_JIAHE_PHONE_STICKER_LOCAL:
                return "bp";
            case DEVICE_SOURCE_VITA_H2:
                return "vitah2";
            case DEVICE_SOURCE_ZHONGZHI:
                return "VMED";
            case DEVICE_SOURCE_VITA_H1:
                return "vitah1";
            case DEVICE_SOURCE_VITA_RING:
                return "vitaring";
            case DEVICE_SOURCE_GUOCHUANG_REMOTE_CONTROL:
                return "vita";
            case DEVICE_SOURCE_JIAHE_WATCH:
                return "CI";
            case DEVICE_SOURCE_LIANDAI:
                return "Utime";
            case DEVICE_SOURCE_TONY_RING:
                return CSDeviceInfo.DEVICE_NAME_TONY_RING.toLowerCase();
            case DEVICE_SOURCE_KANGHENG_CLAMP:
                return "kh-nibp";
            case DEVICE_SOURCE_XWD_RING:
                return "vistaring";
            case DEVICE_SOURCE_TW1:
                return "vita";
            case DEVICE_SOURCE_KANGHENG_TW:
                return "kh-tw";
            case DEVICE_SOURCE_LAIKANG_RING:
                return CSDeviceInfo.DEVICE_NAME_LAIKANG_RING.toLowerCase();
            case DEVICE_SOURCE_UTE_ECG_TEMP_WATCH:
                return "G5";
            case DEVICE_SOURCE_G28:
            case DEVICE_SOURCE_G28W:
                return "G28";
            case DEVICE_SOURCE_LAIKANG_WATCH:
                return "MOHO";
            case DEVICE_SOURCE_FD182_WATCH:
                return "FD";
            case DEVICE_SOURCE_ZHS:
                return "ZHS";
            case DEVICE_SOURCE_XIANGMINGDA:
                return "X5";
            case DEVICE_SOURCE_VITA_WATCH:
                return "HolyWatch";
            case DEVICE_SOURCE_LIANDAI_RING:
                return CSDeviceInfo.DEVICE_NAME_LIANDAI_RING.toLowerCase();
            case CSDeviceInfo.DEVICE_SOURCE_UTE_UPDATE_CS:
                return "G5";
            case CSDeviceInfo.DEVICE_SOURCE_UTE_ACTIVE:
                return "G28";
            default:
                return "vita";

        }
    }

    /**
     * Display name for a source code, even though the parameter is called brandId. Unlisted codes
     * return "Vita_H1", the same text as the H1 codes, so an unknown code cannot be told apart
     * from H1. HAIER1 and TW1 both return "TW1".
     */
    public static String getDeviceTypeName(int brandId) {
        switch (brandId) {
            case DEVICE_SOURCE_H1_T1:
            case DEVICE_SOURCE_H1_T3:
            case DEVICE_SOURCE_H1_T6:
                return "Vita_H1";
            case DEVICE_SOURCE_VITA_H2:
                return "H2";
            case DEVICE_SOURCE_VITA_H1:
                return "H1";
            case DEVICE_SOURCE_D1_DATA_T7:
            case DEVICE_SOURCE_D1_TEST_T7:
            case DEVICE_SOURCE_D1_C_T9:
            case DEVICE_SOURCE_D1:
                return "Discovery 1";
            case DEVICE_SOURCE_H1_C_T11:
            case DEVICE_SOURCE_H1:
                return  "Vita_H1";
            case DEVICE_SOURCE_UTE_ECG_TEMP_WATCH:
                return "G5 care";
            case DEVICE_SOURCE_JIAHE_PHONE_STICKER:
                return "BP TAG";
            case DEVICE_SOURCE_BLUEX:
                return "BLUEX";
            case DEVICE_SOURCE_R1:
                return "小黑表";
            case DEVICE_SOURCE_TW1:
                return "TW1";
            case DEVICE_SOURCE_R1MC:
                return "C6306A";
            case DEVICE_SOURCE_R1MC_ECG:
                return "C6306AECG";
            case DEVICE_SOURCE_G28W:
                return "G28W";
            case DEVICE_SOURCE_HAIER1:
                return "TW1";
            case DEVICE_SOURCE_MANNIU1:
                return "GT1";
            case DEVICE_SOURCE_LAIKANG_WATCH:
                return "MOHO";
            case DEVICE_SOURCE_JIAHE_WATCH:
                return "G3";
            case DEVICE_SOURCE_LIANDAI:
                return "UT9201";
            case DEVICE_SOURCE_LIANDAI_PHONE:
                return "LIANDAIPHONE";
            case DEVICE_SOURCE_G28:
                return "G28";
            case DEVICE_SOURCE_FD182_WATCH:
                return "FD182";
            case DEVICE_SOURCE_ZHS:
                return "ZHS";
            case CSDeviceInfo.DEVICE_SOURCE_ZHONGZHI:
                return "KT";
            case DEVICE_SOURCE_VITA_WATCH:
                return "HolyWatch GT";
            case DEVICE_SOURCE_LIANREN_TAG:
                return "VitaArm";
            case DEVICE_SOURCE_SUANHUA_TAG:
                return "Heart Sprite";
            case DEVICE_SOURCE_JIAHE_PHONE_STICKER_LOCAL:
                return "BP TAG";
            case DEVICE_SOURCE_LAIKANG_RING:
                return "Ring X";
            case DEVICE_SOURCE_LIANDAI_RING:
                return "AuraRing";
            case DEVICE_SOURCE_KANGHENG_CLAMP:
                return "KH-NIBP";
            case DEVICE_SOURCE_TONY_RING:
                return CSDeviceInfo.DEVICE_NAME_TONY_RING;
            case DEVICE_SOURCE_XIANGMINGDA:
                return "X5";
            case DEVICE_SOURCE_XWD_RING:
                return "VistaRing";
            case CSDeviceInfo.DEVICE_SOURCE_KANGHENG_TW:
                return "KH-TW01";
            case DEVICE_SOURCE_VITA_RING:
                return "VitaRing";
            default:
                return "Vita_H1";
        }
    }

    /**
     * File tag for a source code, or "vita" when no case matches. Tags are not unique: R1MC and
     * LIANDAI both give "t21", and G28W and UTE_ECG_TEMP_WATCH both give "t50". For example,
     * DEVICE_SOURCE_H1 (412) gives "t12".
     */
    public static String getDeviceTypeFileName(int brandId) {
        switch (brandId) {
            case DEVICE_SOURCE_H1_T1:
                return "t2";
            case DEVICE_SOURCE_H1_T3:
                return "t4";
            case DEVICE_SOURCE_H1_T6:
                return "t5";
            case DEVICE_SOURCE_D1_DATA_T7:
                return "t6";
            case DEVICE_SOURCE_D1_TEST_T7:
                return "t7";
            case DEVICE_SOURCE_H1_C_T11:
                return "t11";
            case DEVICE_SOURCE_H1:
                return "t12";
            case DEVICE_SOURCE_D1_C_T9:
                return "t9";
            case DEVICE_SOURCE_D1:
                return "t10";
            case DEVICE_SOURCE_R1:
                return "t16";
            case DEVICE_SOURCE_R1MC:
                return "t21";
            case DEVICE_SOURCE_R1MC_ECG:
                return "t22";
            case DEVICE_SOURCE_TW1:
                return "t26";
            case DEVICE_SOURCE_MANNIU1:
                return "t36";
            case DEVICE_SOURCE_HAIER1:
                return "t37";
            case DEVICE_SOURCE_G28:
                return "t49";
            case DEVICE_SOURCE_G28W:
            case DEVICE_SOURCE_UTE_ECG_TEMP_WATCH:
                return "t50";
            case DEVICE_SOURCE_LAIKANG_WATCH:
                return "t86";
            case DEVICE_SOURCE_LIANDAI:
                return "t21";
            case DEVICE_SOURCE_JIAHE_WATCH:
                return "t54";
            case DEVICE_SOURCE_LIANDAI_PHONE:
                return "t52";
            case DEVICE_SOURCE_FD182_WATCH:
                return "t53";
            case DEVICE_SOURCE_VITA_WATCH:
                return "t65";
            case DEVICE_SOURCE_ZHS:
                return "t63";
            case DEVICE_SOURCE_XIANGMINGDA:
                return "t67";
            case DEVICE_SOURCE_BLUEX:
                return "t68";
        }
        return "vita";
    }


    /**
     * 数据源与蓝牙连接类型匹配
     */

    public static int getDeviceConnectTypeByDataSource(int dataSource) {
        switch (dataSource) {
            case CSDeviceInfo.DEVICE_SOURCE_R1MC:
            case CSDeviceInfo.DEVICE_SOURCE_R1MC_ECG:
            case CSDeviceInfo.DEVICE_SOURCE_UTE_ACTIVE:
            case CSDeviceInfo.DEVICE_SOURCE_UTE_UPDATE_CS:
            case CSDeviceInfo.DEVICE_SOURCE_R1M:
            case CSDeviceInfo.DEVICE_SOURCE_TW1:
            case CSDeviceInfo.DEVICE_SOURCE_LIANDAI:
            case CSDeviceInfo.DEVICE_SOURCE_JIAHE_PHONE_STICKER:
            case CSDeviceInfo.DEVICE_SOURCE_ZHONGZHI:
            case CSDeviceInfo.DEVICE_SOURCE_LIANREN_TAG:
            case CSDeviceInfo.DEVICE_SOURCE_SUANHUA_TAG:
            case CSDeviceInfo.DEVICE_SOURCE_VITA_RING:
            case CSDeviceInfo.DEVICE_SOURCE_TONY_RING:
            case CSDeviceInfo.DEVICE_SOURCE_BLUEX:
            case CSDeviceInfo.DEVICE_SOURCE_KANGHENG_TW:
            case CSDeviceInfo.DEVICE_SOURCE_MANNIU1:
            case CSDeviceInfo.DEVICE_SOURCE_HAIER1:
            case CSDeviceInfo.DEVICE_SOURCE_JIAHE_PHONE_STICKER_LOCAL:
            case CSDeviceInfo.DEVICE_SOURCE_KANGHENG_CLAMP:
            case CSDeviceInfo.DEVICE_SOURCE_VITA_H2:
            case CSDeviceInfo.DEVICE_SOURCE_XWD_RING:
            case CSDeviceInfo.DEVICE_SOURCE_VITA_H1:
            case CSDeviceInfo.DEVICE_SOURCE_LIANDAI_RING:
            case CSDeviceInfo.DEVICE_SOURCE_LAIKANG_RING:
                return DraraLorConnectFactory.CS_CONNECT_TYPE_BLUETOOTH_BLE;
            case CSDeviceInfo.DEVICE_SOURCE_R1:
                return DraraLorConnectFactory.CS_CONNECT_TYPE_WIFI;
            case CSDeviceInfo.DEVICE_SOURCE_LIANDAI_PHONE:
                return DraraLorConnectFactory.CS_CONNECT_TYPE_SERIAL_PORT;
            case CSDeviceInfo.DEVICE_SOURCE_G28W:
            case CSDeviceInfo.DEVICE_SOURCE_ZHS:
            case CSDeviceInfo.DEVICE_SOURCE_UTE_ECG_TEMP_WATCH:
            case CSDeviceInfo.DEVICE_SOURCE_G28:
            case CSDeviceInfo.DEVICE_SOURCE_FD182_WATCH:
            case CSDeviceInfo.DEVICE_SOURCE_JIAHE_WATCH:
            case CSDeviceInfo.DEVICE_SOURCE_VITA_WATCH:
            case CSDeviceInfo.DEVICE_SOURCE_XIANGMINGDA:
            case CSDeviceInfo.DEVICE_SOURCE_LAIKANG_WATCH:
                return DraraLorConnectFactory.CS_CONNECT_TYPE_THREE_UTE_BLUETOOTH_BLE;
            default:
                return DraraLorConnectFactory.CS_CONNECT_TYPE_BASE;
        }
    }

    /**
     * 设置绑定需要的工作状态
     */
    public int getWorkState() {
        return workState;
    }

    /**
     * 设置绑定需要的工作状态
     */
    public void setWorkState(int workState) {
        this.workState = workState;
    }

    /**
     * 获取服务 uuid
     */
    public String getUuidService() {
        return uuidService;
    }

    public void setUuidService(String uuidService) {
        this.uuidService = uuidService;
    }

    /**
     * 获取写 uuid
     */
    public String getUuidWrite() {
        return uuidWrite;
    }

    public void setUuidWrite(String uuidWrite) {
        this.uuidWrite = uuidWrite;
    }

    /**
     * Holds one of the DEVICE_CONNECT_* values by convention only; setDeviceConnectState accepts
     * any int.
     */
    public int getDeviceConnectState() {
        return deviceConnectState;
    }

    public void setDeviceConnectState(int state) {
        deviceConnectState = state;
    }

    /**
     * Defaults to 0. refreshDeviceInfo copies it and toString prints it.
     */
    private int battery;

    public void setBattery(int battery) {
        this.battery = battery;
    }

    public int getBattery() {
        return this.battery;
    }

    public long getDid() {
        return did;
    }

    public void setDid(long did) {
        this.did = did;
    }

    /**
     * 绑定用的did
     */
    private long did;

    public long getProductTime() {
        return productTime;
    }

    public void setProductTime(long productTime) {
        this.productTime = productTime;
    }

    /**
     * 设备生产时间
     */
    private long productTime;

    /**
     * Independent of isBind, isBindServer and deviceConnectState. Nothing in this class keeps them
     * consistent, and refreshDeviceInfo does not copy it.
     */
    private int bindState;

    /**
     * 获取设备绑定状态
     */
    public int getBindState() {
        return bindState;
    }

    /**
     * 设置设备绑定状态
     */
    public void setBindState(int bindState) {
        this.bindState = bindState;
    }

    /**
     * Null until set. cleanDeviceInfo sets it back to null, and refreshDeviceInfo does not copy
     * it.
     */
    private String userId;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return this.userId;
    }

    /**
     * 绑定时间
     */
    private long bindTs;

    public long getBindTs() {
        return bindTs;
    }

    public void setBindTs(long ts) {
        bindTs = ts;
    }

    /**
     * Equality uses deviceId only. Objects.equals treats two nulls as equal, so two instances
     * after cleanDeviceInfo compare equal. The getClass check makes a subclass instance unequal to
     * a CSDeviceInfo with the same id. The annotation silences Android lint's NewApi check on
     * java.util.Objects.
     */
    @Override
    @SuppressLint("NewApi")
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        CSDeviceInfo that = (CSDeviceInfo) o;
        return Objects.equals(deviceId, that.deviceId);
    }

    /**
     * Matches equals by hashing deviceId alone. Changing deviceId (through setDeviceId,
     * cleanDeviceInfo or refreshDeviceInfo) while the instance sits in a HashSet or HashMap key
     * changes its hash, so it can no longer be found there.
     */
    @Override
    @SuppressLint("NewApi")
    public int hashCode() {
        return Objects.hash(deviceId);
    }

    public String getUuidClassic() {
        return uuidClassic;
    }

    public void setUuidClassic(String uuidClassic) {
        this.uuidClassic = uuidClassic;
    }

    public int getRssi() {
        return rssi;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public boolean isEnabledConnect() {
        return isEnabledConnect;
    }

    public void setEnabledConnect(boolean enabledConnect) {
        isEnabledConnect = enabledConnect;
    }

    public String getPaireCode() {
        return paireCode;
    }

    public void setPaireCode(String paireCode) {
        this.paireCode = paireCode;
    }

    /**
     * True only for state 2. After a successful bind the state is 3 or higher, so this returns
     * false even though the device may still be linked.
     */
    public boolean isConnectState() {
        return this.deviceConnectState == DEVICE_CONNECT_STATE_CONNECTED;
    }

    public Object getConnectObject() {
        return this.connectObject;
    }

    public void setConnectObject(Object connectObject) {
        this.connectObject = connectObject;
    }

    public String getUuidRead() {
        return uuidRead;
    }

    public void setUuidRead(String uuidRead) {
        this.uuidRead = uuidRead;
    }

    /**
     * 清空设备信息
     */
    public void cleanDeviceInfo() {
        CSLOG.i("DeviceInfo", "---清空日志");
        this.setBind(false);
        this.setDeviceConnectState(DEVICE_CONNECT_STATE_DISCONNECT);
        this.setDeviceId(null);
        this.setDeviceName(null);
        this.setUserId(null);
    }

    /**
     * 用另一个设备信息更新当前设备信息
     */
    public void refreshDeviceInfo(CSDeviceInfo info) {
        if (info == null) {
            return;
        }
        // Logs info.toString(), which omits rssi, uuidRead, uuidClassic, productTime and the user
        // object.
        CSLOG.i("DeviceInfo", "---更新" + info.toString());
        this.setDeviceId(info.getDeviceId());
        this.setDeviceName(info.getDeviceName());
        this.setConnectType(info.getConnectType());
        this.setDataSource(info.getDataSource());
        this.setUuidService(info.getUuidService());
        this.setUuidWrite(info.getUuidWrite());
        this.setLicense(info.getLicense());
        this.setDeviceConnectState(info.getDeviceConnectState());
        this.setBattery(info.getBattery());
        this.setDid(info.getDid());
        this.setProductTime(info.getProductTime());
        this.setVersion(info.getVersion());
    }

    public String getLicense() {
        return license;
    }

    /**
     * License text, also set by the two-string constructor. It is copied by refreshDeviceInfo and
     * gets a fresh String in clone.
     */
    public void setLicense(String khLicense) {
        this.license = khLicense;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public boolean isClinic() {
        return isClinic;
    }

    public void setClinic(boolean clinic) {
        isClinic = clinic;
    }

    private boolean isClinic;

    public String getSim() {
        return sim;
    }

    public void setSim(String sim) {
        this.sim = sim;
    }

    private String sim;

    public boolean isBindServer() {
        return isBindServer;
    }

    public void setBindServer(boolean bindServer) {
        this.isBindServer = bindServer;
    }

    public int getOnline() {
        return online;
    }

    /**
     * Stores the value as an int even though the parameter is named ts.
     */
    public void setOnline(int ts) {
        this.online = ts;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    /**
     * Lists most fields but leaves out uuidClassic, uuidRead, brandId, rssi, productTime,
     * isClinic, connectObject and userInfo, so these never appear in the refresh log line.
     */
    @Override
    public String toString() {
        return "CSDeviceInfo{deviceId='" + deviceId + "', deviceName='" + deviceName + "', paireCode='" + paireCode
                + "', connectType=" + connectType + ", deviceConnectState=" + deviceConnectState + ", isEnabledConnect="
                + isEnabledConnect + ", uuidService='" + uuidService + "', uuidWrite='" + uuidWrite + "', dataSource="
                + dataSource + ", isBind=" + isBind + ", workState=" + workState + ", userId='" + userId
                + "', bindState=" + bindState + ", version='" + version + "', license='" + license + "', imei='" + imei
                + "', battery=" + battery + ", did=" + did + ", bindTs=" + bindTs + ", isBindServer=" + isBindServer
                + ", sim='" + sim + "', online=" + online + ", time=" + time + "}";
    }

    /**
     * super.clone copies every field, primitives by value and objects by reference. The lines
     * below then give the copy a cloned CSUserInfo and new String objects for each String field.
     * connectObject stays shared between both instances. The throws clause passes on any failure
     * from super.clone or CSUserInfo.clone.
     */
    @Override
    public CSDeviceInfo clone() throws CloneNotSupportedException {
        CSDeviceInfo usreInfo = (CSDeviceInfo) super.clone();
        usreInfo.setUserInfo(this.userInfo != null ? this.userInfo.clone() : null);
        // String.copyValueOf builds a new String with the same characters, so the copy's strings
        // are distinct objects. Null fields stay null.
        usreInfo.setDeviceId(deviceId != null ? String.copyValueOf(deviceId.toCharArray()) : null);
        usreInfo.setDeviceName(deviceName != null ? String.copyValueOf(deviceName.toCharArray()) : null);
        usreInfo.setPaireCode(paireCode != null ? String.copyValueOf(paireCode.toCharArray()) : null);
        usreInfo.setUuidService(uuidService != null ? String.copyValueOf(uuidService.toCharArray()) : null);
        usreInfo.setUuidClassic(uuidClassic != null ? String.copyValueOf(uuidClassic.toCharArray()) : null);
        usreInfo.setUuidWrite(uuidWrite != null ? String.copyValueOf(uuidWrite.toCharArray()) : null);
        usreInfo.setUuidRead(uuidRead != null ? String.copyValueOf(uuidRead.toCharArray()) : null);
        usreInfo.setUserId(userId != null ? String.copyValueOf(userId.toCharArray()) : null);
        usreInfo.setVersion(version != null ? String.copyValueOf(version.toCharArray()) : null);
        usreInfo.setLicense(license != null ? String.copyValueOf(license.toCharArray()) : null);
        usreInfo.setImei(imei != null ? String.copyValueOf(imei.toCharArray()) : null);
        usreInfo.setSim(sim != null ? String.copyValueOf(sim.toCharArray()) : null);
        // Assigns again the value that super.clone already copied, so the copy's connectType
        // equals the original's.
        usreInfo.setConnectType(connectType);
        return usreInfo;
    }

}

/*
 * Holds the settings for one Bluetooth connection: service, read, write, descriptor and classic
 * UUIDs, scan and connect timings, device key and MAC, a per-send byte limit, several flags and an
 * already-connected BluetoothGatt. It is the Bluetooth form of the data payload that
 * CSBaseConnectConfig carries. Every field starts at a declared default. The nested builder
 * collects values, and build() hands it to a constructor that keeps the default whenever a builder
 * string is empty or a builder number is zero. The plain setters overwrite fields without any such
 * check.
 */
package com.draralor.bean.connect;

import android.bluetooth.BluetoothGatt;
import android.text.TextUtils;

public class CSBluetoothConnectConfig extends CSBaseConnectDataConfig {

    /**
     * Default for connectTimeOut, 30 * 1000 = 30000; public so callers can reuse it.
     */
    public static final long DEVICE_CONNECT_TIME_OUT_DEFAULT = 30 * 1000;
    /**
     * Fallbacks for uuidService, uuidWrite, uuidRead, uuidCccd and uuidClassic: the fields start
     * with these, and the builder constructor keeps them whenever the builder's matching string is
     * null or empty.
     */
    public static final String UUID_SERVICE_DEFAULT = "6e400001-b5a3-f393-e0a9-e50e24dcca9e";
    public static final String UUID_WRITE_DEFAULT = "6e400002-b5a3-f393-e0a9-e50e24dcca9e";
    public static final String UUID_READ_DEFAULT = "6e400003-b5a3-f393-e0a9-e50e24dcca9e";
    public static final String UUID_CCCD_DEFAULT = "00002902-0000-1000-8000-00805f9b34fb";
    public static final String UUID_CLASSIC_DEFAULT = "0000FF01-0000-1000-8000-00805F9B34FF";

    /**
     * Scan defaults: scanTime starts at 20 * 1000 = 20000 and scanDelayStartTime at 5 * 1000 =
     * 5000, which is 5 s given the ms unit documented on that field; a builder value of 0 keeps
     * them.
     */
    private static final long SCAN_PERIOD_TIME_DEFAULT = 20 * 1000;
    private static final long SCAN_DELAY_TIME_DEFAULT = 5 * 1000;

    /**
     * Starting value of bluetoothType. It survives only with the no-arg constructor, because the
     * builder constructor always copies the builder's value.
     */
    private static final int BLUTTOOTH_TYPE = 2;

    private long scanTime = SCAN_PERIOD_TIME_DEFAULT;

    /**
     * Named UUID sets for particular device families; they take effect only when a caller passes
     * them to the builder's or this class's setUuid methods in place of the defaults.
     */
    public static final String UUID_KANGHENG_SERVICE_DEFAULT = "efcdab89-6745-2301-efcd-ab8967452301";
    public static final String UUID_KANGHENG_READ_DEFAULT = "00005f01-0000-1000-8000-00805f9b34fb";
    public static final String UUID_KANGHENG_WRITE_DEFAULT = "efcdab89-6745-2301-efcd-ab8967452301";

    public static final String UUID_ZHONGZHI_SERVICE_DEFAULT = "0000fff0-0000-1000-8000-00805f9b34fb";
    public static final String UUID_ZHONGZHI_READ_DEFAULT = "0000fff2-0000-1000-8000-00805f9b34fb";
    public static final String UUID_ZHONGZHI_WRITE_DEFAULT = "0000fff3-0000-1000-8000-00805f9b34fb";

    public static final String UUID_JIAHE_PHONE_STICKER_SERVICE_DEFAULT = "0000e0ff-3c17-d293-8e48-14fe2e4da212";
    public static final String UUID_JIAHE_PHONE_WRITE_DEFAULT = "0000ffe1-0000-1000-8000-00805f9b34fb";
    public static final String UUID_JIAHE_PHONE_READ_DEFAULT = "0000ffe2-0000-1000-8000-00805f9b34fb";

    public static final String UUID_KANGHENG_TW_SERVICE_DEFAULT = "0000fff0-0000-1000-8000-00805f9b34fb";
    public static final String UUID_KANGHENG_TW_WRITE_DEFAULT = "0000fff2-0000-1000-8000-00805f9b34fb";
    public static final String UUID_KANGHENG_TW_READ_DEFAULT = "0000fff1-0000-1000-8000-00805f9b34fb";

    // UTE 通用UUID
    public static final String UUID_SERVICE_UTE_COMMON = "000055ff-0000-1000-8000-00805f9b34fb";
    public static final String UUID_READ_UTE_COMMON = "000033f2-0000-1000-8000-00805f9b34fb";
    public static final String UUID_WRITE_UTE_COMMON = "000033f1-0000-1000-8000-00805f9b34fb";
    public static final String UUID_SERVICE_UTE_ACTIVE = "000056ff-0000-1000-8000-00805f9b34fb";
    public static final String UUID_READ_UTE_ACTIVE = "000034f2-0000-1000-8000-00805f9b34fb";
    public static final String UUID_WRITE_UTE_ACTIVE = "000034f1-0000-1000-8000-00805f9b34fb";

    // 心电仪ecg升级UUID
    public static final String UUID_SERVICE_UTE_CS_ECG_UPDATE = "000061ff-0000-1000-8000-00805f9b34fb";
    public static final String UUID_READ_CS_ECG_UPDATE = "00006102-0000-1000-8000-00805f9b34fb";
    public static final String UUID_WRITE_CS_ECG_UPDATE = "00006101-0000-1000-8000-00805f9b34fb";

    /**
     * Each UUID field starts at its default, so the no-arg constructor yields the default set
     * without any setter call.
     */
    private String uuidService = UUID_SERVICE_DEFAULT;
    private String uuidRead = UUID_READ_DEFAULT;
    private String uuidWrite = UUID_WRITE_DEFAULT;
    private String uuidCccd = UUID_CCCD_DEFAULT;

    private String uuidClassic = UUID_CLASSIC_DEFAULT;

    /** 扫描停留在指定蓝牙的时间 <单位ms> */
    private long scanDelayStartTime = SCAN_DELAY_TIME_DEFAULT;
    private long connectTimeOut = DEVICE_CONNECT_TIME_OUT_DEFAULT;

    private int bluetoothType = BLUTTOOTH_TYPE;

    /** 蓝牙连接的唯一标识 */
    private String deviceKey = "vita";

    /** 蓝牙连接的MAC地址 */
    private String deviceMac;

    /** 每次数据发送的最大字节数 */
    private int maxSendLength = 20;

    /**
     * Starts true here and in the builder, so it stays true unless a caller turns it off.
     */
    boolean needCheckBondDevice = true;

    boolean isInitScanType; // 初始化扫码类型

    BluetoothGatt bluetoothGatt; // 已连接成功的gatt

    boolean skipLowRssi = false;

    private boolean dontAutoStopScan; // 不自动停止扫描

    /**
     * Leaves every field at its declared default: the default UUIDs and timings, bluetoothType 2,
     * deviceKey "vita", maxSendLength 20 and needCheckBondDevice true. deviceMac and bluetoothGatt
     * stay null, and the other flags stay false.
     */
    public CSBluetoothConnectConfig() {

    }

    /**
     * Builder strings are taken only when TextUtils.isEmpty is false, and builder numbers only
     * when non-zero; otherwise the field keeps its default. Example: scanTime 0 keeps 20000, while
     * scanTime 8000 gives 8000. An empty uuidRead keeps the default read UUID. Negative numbers
     * are not zero, so they are copied as well.
     */
    public CSBluetoothConnectConfig(CSBluetoothConnectConfigBuilder builder) {
        if (!TextUtils.isEmpty(builder.uuidService)) {
            this.uuidService = builder.uuidService;
        }
        if (!TextUtils.isEmpty(builder.uuidRead)) {
            this.uuidRead = builder.uuidRead;
        }
        if (!TextUtils.isEmpty(builder.uuidWrite)) {
            this.uuidWrite = builder.uuidWrite;
        }
        if (!TextUtils.isEmpty(builder.uuidCccd)) {
            this.uuidCccd = builder.uuidCccd;
        }
        if (!TextUtils.isEmpty(builder.uuidClassic)) {
            this.uuidClassic = builder.uuidClassic;
        }

        if (0 != builder.scanTime) {
            this.scanTime = builder.scanTime;
        }
        if (0 != builder.scanDelayStartTime) {
            this.scanDelayStartTime = builder.scanDelayStartTime;
        }
        if (0 != builder.connectTimeOut) {
            this.connectTimeOut = builder.connectTimeOut;
        }

        if (!TextUtils.isEmpty(builder.deviceKey)) {
            this.deviceKey = builder.deviceKey;
        }
        // deviceMac has no default, so an empty builder value leaves it null.
        if (!TextUtils.isEmpty(builder.deviceMac)) {
            this.deviceMac = builder.deviceMac;
        }
        // A builder value of 0 keeps the limit at 20 bytes per send.
        if (0 != builder.maxSendLength) {
            this.maxSendLength = builder.maxSendLength;
        }

        // No zero check here: an unset builder gives bluetoothType 0, not BLUTTOOTH_TYPE (2). The
        // flags and gatt below are copied the same way, so unset means false or null, except
        // needCheckBondDevice, which the builder starts at true.
        this.bluetoothType = builder.bluetoothType;

        this.isInitScanType = builder.isInitScanType;
        this.needCheckBondDevice = builder.needCheckBondDevice;
        this.bluetoothGatt = builder.bluetoothGatt;

        this.dontAutoStopScan = builder.dontAutoStopScan;

        this.skipLowRssi = builder.skipLowRssi;
    }

    public BluetoothGatt getBluetoothGatt() {
        return bluetoothGatt;
    }

    public int getBluetoothType() {
        return this.bluetoothType;
    }

    public long getConnectTimeOut() {
        return this.connectTimeOut;
    }

    public String getDeviceKey() {
        return this.deviceKey;
    }

    public String getDeviceMac() {
        return deviceMac;
    }

    public int getMaxSendLength() {
        return maxSendLength;
    }

    public long getScanDelayStartTime() {
        return this.scanDelayStartTime;
    }

    public long getScanTime() {
        return this.scanTime;
    }

    public String getUuidCccd() {
        return uuidCccd;
    }

    public String getUuidClassic() {
        return this.uuidClassic;
    }

    public String getUuidRead() {
        return uuidRead;
    }

    public String getUuidService() {
        return this.uuidService;
    }

    public String getUuidWrite() {
        return uuidWrite;
    }

    public boolean isDontAutoStopScan() {
        return dontAutoStopScan;
    }

    public boolean isInitScanType() {
        return isInitScanType;
    }

    public boolean isNeedCheckBondDevice() {
        return this.needCheckBondDevice;
    }

    public boolean isSkipLowRssi() {
        return this.skipLowRssi;
    }

    /**
     * The setters below assign values as given, without the empty and zero fallbacks of the
     * builder constructor, so passing null, an empty string or 0 replaces the default.
     */
    public void setBluetoothGatt(BluetoothGatt bluetoothGatt) {
        this.bluetoothGatt = bluetoothGatt;
    }

    public void setBluetoothType(int bluetoothType) {
        this.bluetoothType = bluetoothType;
    }

    public void setConnectTimeOut(long connectTimeOut) {
        this.connectTimeOut = connectTimeOut;
    }

    public void setDeviceKey(String deviceKey) {
        this.deviceKey = deviceKey;
    }

    public void setDeviceMac(String deviceMac) {
        this.deviceMac = deviceMac;
    }

    public void setDontAutoStopScan(boolean dontAutoStopScan) {
        this.dontAutoStopScan = dontAutoStopScan;
    }

    public void setInitScanType(boolean isInitScanType) {
        this.isInitScanType = isInitScanType;
    }

    public void setMaxSendLength(int maxSendLength) {
        this.maxSendLength = maxSendLength;
    }

    public void setNeedCheckBondDevice(boolean needCheckBondDevice) {
        this.needCheckBondDevice = needCheckBondDevice;
    }

    public void setScanDelayStartTime(long scanDelayStartTime) {
        this.scanDelayStartTime = scanDelayStartTime;
    }

    public void setScanTime(long scanTime) {
        this.scanTime = scanTime;
    }

    public void setSkipLowRssi(boolean skipLowRssi) {
        this.skipLowRssi = skipLowRssi;
    }

    public void setUuidCccd(String uuidCccd) {
        this.uuidCccd = uuidCccd;
    }

    public void setUuidClassic(String uuidClassic) {
        this.uuidClassic = uuidClassic;
    }

    public void setUuidRead(String uuidRead) {
        this.uuidRead = uuidRead;
    }

    public void setUuidService(String uuidService) {
        this.uuidService = uuidService;
    }

    public void setUuidWrite(String uuidWrite) {
        this.uuidWrite = uuidWrite;
    }

    /**
     * Lists every field; bluetoothGatt is rendered through its own toString, or as null when none
     * is set, and deviceMac prints null until it is set.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("CSBluetoothConnectConfig{");
        sb.append("uuidService='").append(uuidService).append('\'');
        sb.append(", uuidRead='").append(uuidRead).append('\'');
        sb.append(", uuidWrite='").append(uuidWrite).append('\'');
        sb.append(", uuidCccd='").append(uuidCccd).append('\'');
        sb.append(", uuidClassic='").append(uuidClassic).append('\'');
        sb.append(", scanTime=").append(scanTime);
        sb.append(", scanDelayStartTime=").append(scanDelayStartTime);
        sb.append(", connectTimeOut=").append(connectTimeOut);
        sb.append(", bluetoothType=").append(bluetoothType);
        sb.append(", deviceKey='").append(deviceKey).append('\'');
        sb.append(", deviceMac='").append(deviceMac).append('\'');
        sb.append(", maxSendLength=").append(maxSendLength);
        sb.append(", needCheckBondDevice=").append(needCheckBondDevice);
        sb.append(", isInitScanType=").append(isInitScanType);
        sb.append(", bluetoothGatt=").append(bluetoothGatt);
        sb.append(", skipLowRssi=").append(skipLowRssi);
        sb.append(", dontAutoStopScan=").append(dontAutoStopScan);
        sb.append('}');
        return sb.toString();
    }

    /**
     * Every field starts at 0, null or false, except needCheckBondDevice, which starts true. The
     * zero and empty values mean "keep the default" for the UUIDs, timings, deviceKey, deviceMac
     * and maxSendLength. Each setter returns this so calls can be chained.
     */
    public static class CSBluetoothConnectConfigBuilder {
        public long scanTime;
        public long scanDelayStartTime;
        public long connectTimeOut;

        public String uuidService;
        public String uuidRead;
        public String uuidWrite;
        public String uuidCccd;
        public String deviceKey;
        public String deviceMac;

        private boolean dontAutoStopScan; // 不自动停止扫描

        private int maxSendLength;
        private int bluetoothType;
        private String uuidClassic;

        boolean needCheckBondDevice = true;
        boolean skipLowRssi = false;
        boolean isInitScanType; // 初始化扫码类型

        BluetoothGatt bluetoothGatt;

        /**
         * Each call makes a new config from the builder's current values, so one builder can yield
         * several configs; they share the same bluetoothGatt reference.
         */
        public CSBluetoothConnectConfig build() {
            CSBluetoothConnectConfig connectConfig = new CSBluetoothConnectConfig(this);
            return connectConfig;
        }

        /**
         * Copied by reference into the config; leaving it unset gives the config a null gatt.
         */
        public CSBluetoothConnectConfigBuilder setBluetoothGatt(BluetoothGatt bluetoothGatt) {
            this.bluetoothGatt = bluetoothGatt;
            return this;
        }

        /**
         * Sets maxSendLength despite the name; 0 leaves the config at 20.
         */
        public CSBluetoothConnectConfigBuilder setBluetoothSendLength(int dataLen) {
            this.maxSendLength = dataLen;
            return this;
        }

        public CSBluetoothConnectConfigBuilder setBluetoothType(int bluetoothType) {
            this.bluetoothType = bluetoothType;
            return this;
        }

        /**
         * 0 keeps the 30000 default; any other value, negative included, replaces it.
         */
        public CSBluetoothConnectConfigBuilder setConnectTimeOut(long connectTimeOut) {
            this.connectTimeOut = connectTimeOut;
            return this;
        }

        /**
         * null or empty keeps the default key.
         */
        public CSBluetoothConnectConfigBuilder setDeviceKey(String deviceKey) {
            this.deviceKey = deviceKey;
            return this;
        }

        public CSBluetoothConnectConfigBuilder setDeviceMac(String deviceMac) {
            this.deviceMac = deviceMac;
            return this;
        }

        public CSBluetoothConnectConfigBuilder setDontAutoStopScan(boolean dontAutoStopScan) {
            this.dontAutoStopScan = dontAutoStopScan;
            return this;
        }

        public CSBluetoothConnectConfigBuilder setInitScanType(boolean isInitScanType) {
            this.isInitScanType = isInitScanType;
            return this;
        }

        public CSBluetoothConnectConfigBuilder setNeedCheckBondDevice(boolean needCheckBondDevice) {
            this.needCheckBondDevice = needCheckBondDevice;
            return this;
        }

        /**
         * 0 keeps 5000 ms.
         */
        public CSBluetoothConnectConfigBuilder setScanDelayStartTime(long scanDelayStartTime) {
            this.scanDelayStartTime = scanDelayStartTime;
            return this;
        }

        /**
         * 0 keeps 20000.
         */
        public CSBluetoothConnectConfigBuilder setScanTime(long scanTime) {
            this.scanTime = scanTime;
            return this;
        }

        public CSBluetoothConnectConfigBuilder setSkipLowRssi(boolean skipLowRssi) {
            this.skipLowRssi = skipLowRssi;
            return this;
        }

        /**
         * null or empty keeps the default descriptor UUID.
         */
        public CSBluetoothConnectConfigBuilder setUuidCccd(String uuidCccd) {
            this.uuidCccd = uuidCccd;
            return this;
        }

        /**
         * uuidClassic is private on the builder, unlike the public UUID fields, so outside this
         * class this setter is the only way to set it.
         */
        public CSBluetoothConnectConfigBuilder setUuidClassic(String uuidClassic) {
            this.uuidClassic = uuidClassic;
            return this;
        }

        public CSBluetoothConnectConfigBuilder setUuidRead(String uuidRead) {
            this.uuidRead = uuidRead;
            return this;
        }

        public CSBluetoothConnectConfigBuilder setUuidService(String uuidService) {
            this.uuidService = uuidService;
            return this;
        }

        public CSBluetoothConnectConfigBuilder setUuidWrite(String uuidWrite) {
            this.uuidWrite = uuidWrite;
            return this;
        }
    }

}

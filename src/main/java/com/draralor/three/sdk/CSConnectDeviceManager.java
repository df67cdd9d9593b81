/*
 * Singleton that takes one Bluetooth device at a time through connect, bind and reconnect, and
 * reports progress on the default EventBus. startScanAndConnect picks UUIDs, send length and
 * timeout from the device's data source, gets a DeviceConnection from the connect factory, and
 * then either configures a scan (devices not yet bound, and UTE watches) or applies a direct MAC
 * config. The connection calls back into onConnected, which hands the found device to a
 * DeviceOperator for binding; that operator answers through onSuccess or onError. mCSDeviceInfo is
 * the shared state: its id tells whether a request is for the same device, and its connect state
 * gates new attempts. mOldCSDeviceId decides whether disconnects and errors post
 * EVENT_DEVICE_RETRY_CONNECT, and CSConnectEventBean posts carry 0 on disconnect paths, 1 when an
 * attempt starts and 2 when connected.
 */
package com.draralor.three.sdk;

import android.text.TextUtils;

import com.draralor.bean.connect.CSBaseConnectConfig;
import com.draralor.bean.connect.CSBluetoothConnectConfig;
import com.draralor.bean.connect.CSConnectEventBean;
import com.draralor.bean.device.CSDeviceInfo;
import com.draralor.measure.DeviceConnection;
import com.draralor.measure.DeviceOperator;
import com.draralor.sdk.listener.CSBaseListener;
import com.draralor.sdk.listener.CSConnectListener;
import com.draralor.utils.CSLOG;

import org.greenrobot.eventbus.EventBus;

/**
 * @Description: 测量SDK管理类，封装通用的蓝牙功能 目前只处理绑定，未绑定的扫描，连接并绑定，已绑定的直接连接
 */
public class CSConnectDeviceManager implements CSConnectListener, CSBaseListener {
    private static final String TAG = CSConnectDeviceManager.class.getSimpleName();
    /**
     * 无绑定设备
     **/
    public static final String EVENT_NO_BIND_DEVICE = "noBindDevice";
    /**
     * 绑定/未绑定,进入测量
     **/
    public static final String EVENT_DEVICE_GO_TO_MEASURE = "DeviceGoToMeasure";
    /**
     * 有绑定设备
     **/
    public static final String EVENT_BIND_DEVICE = "BindDevice";
    /**
     * wifi 设备，绑定成功
     */
    public static final String EVENT_BIND_WIFI_DEVICE_SUCCESS = "BindWifiDeviceSuccess";
    /**
     * 设备重连相关
     **/
    public static final String EVENT_DEVICE_RETRY_CONNECT = "DeviceRetryConnect";

    /** 当前连接的设备 */
    private CSDeviceInfo mCSDeviceInfo = new CSDeviceInfo();
    /**
     * 设备连接管理类
     **/
    DeviceConnection mCSConnectHelper;
    /**
     * Binding helper chosen by data source in startScanAndConnect; onConnected uses it, so it must
     * be set before a connect callback arrives.
     */
    DeviceOperator mCSDeviceHelper;
    /**
     * 前期绑定设备连接各种数据的设备ID
     **/
    private String mOldCSDeviceId = "";
    /**
     * Start time of the CONNECTING window checked in startScanAndConnect; a CONNECTING state older
     * than 60 s from this value is treated as stale.
     */
    private long lastTime = 0;
    /**
     * Overwritten by initDeviceConnectManager and passed into the CSBaseConnectConfig built in
     * startScanAndConnect.
     */
    int mConnectType = DraraLorConnectFactory.CS_CONNECT_TYPE_BLUETOOTH_BLE;
    /**
     * 是否是临床测量
     **/
    boolean isClinic = false;

    /**
     * Holder idiom: the instance is created when this nested class is first loaded, which happens
     * on the first getInstance call.
     */
    private static class Singleton {
        private static CSConnectDeviceManager singleton = new CSConnectDeviceManager();
    }

    public static CSConnectDeviceManager getInstance() {
        return Singleton.singleton;
    }

    private CSConnectDeviceManager() {

    }

    /**
     * 断开连接 这里需要区分一下，断开连接是主动断开，与重连及蓝牙断开区别
     */
    public void disConnect() {
        // Before initDeviceConnectManager has run there is no helper, so this call does nothing
        // and posts no event.
        if (mCSConnectHelper != null) {
            // The id is read before the device info is replaced, so the posted code-0 event names
            // the device that was just dropped.
            String deviceId = mCSDeviceInfo.getDeviceId();
            mCSDeviceInfo = new CSDeviceInfo();
            mCSConnectHelper.release();
            EventBus.getDefault().post(new CSConnectEventBean(deviceId, 0));
        }
    }

    /**
     * 获取已经连接的设备信息
     */
    public CSDeviceInfo getConnectCSDeviceInfo() {
        return mCSDeviceInfo;
    }

    /**
     * 初始化连接管理类
     */
    public void initDeviceConnectManager(int connectType, boolean isConnect) {
        this.mConnectType = connectType;
        // The reference is replaced by whatever the factory returns for the type; the previous
        // helper is not released here.
        mCSConnectHelper = DraraLorConnectFactory.getConnectHelper(connectType);
        if (isConnect) {
            mCSConnectHelper.connect(true, null);
        }
        // The listener is registered after connect(true, null) is issued, so callbacks reach this
        // class through the CSConnectListener and CSBaseListener methods below.
        mCSConnectHelper.setConnectListener(this);
    }

    /**
     * 是否是临床测量
     */
    public boolean isClinic() {
        return isClinic;
    }


    @Override
    public void onScanDevice(CSDeviceInfo device) {

    }

    @Override
    public void onStopScan(int connectType) {

    }

    @Override
    public void onConnected(CSDeviceInfo device) {
        // Only a device whose id matches the stored one (case-insensitive, e.g. "X1" and "x1") is
        // bound; any other device is logged and ignored.
        if (mCSDeviceInfo != null && mCSDeviceInfo.getDeviceId().equalsIgnoreCase(device.getDeviceId())) {
            device.setDataSource(mCSDeviceInfo.getDataSource());
            CSLOG.d(TAG, " .onConnected()   ==" + mCSDeviceInfo.toString() + "    device=" + device.toString());
            mCSDeviceInfo.setConnectType(device.getDeviceConnectType());
            // Names are merged in one direction only: an empty stored name takes the found one,
            // otherwise an empty found name takes the stored one.
            if (TextUtils.isEmpty(mCSDeviceInfo.getDeviceName())) {
                mCSDeviceInfo.setDeviceName(device.getDeviceName());
            } else if (TextUtils.isEmpty(device.getDeviceName())) {
                device.setDeviceName(mCSDeviceInfo.getDeviceName());
            }
            // Recording this id arms the reconnect rule: later failures retry only while the
            // stored device keeps this id.
            mOldCSDeviceId = mCSDeviceInfo.getDeviceId();
            device.setUserInfo(mCSDeviceInfo.getUserInfo());
            device.setClinic(isClinic);
            // The bind result comes back asynchronously through onSuccess or onError on this same
            // object.
            mCSDeviceHelper.bindDevice(device, this);
        } else {
            CSLOG.d(TAG, " .onConnected()  mNeedConnectDeviceInfo ==null  device=" + device.toString());
        }
    }

    @Override
    public void onDisconnected(String deviceId, int errorCode, String msg) {
        CSLOG.d(TAG, " .onDisconnected()  deviceId=" + deviceId);
        // The disconnect is reported with code 0 before any retry is decided, so listeners see the
        // drop first.
        EventBus.getDefault().post(new CSConnectEventBean(deviceId, 0, errorCode, msg));
        if (mCSDeviceInfo != null) {
            mCSDeviceInfo.setDeviceConnectState(CSDeviceInfo.DEVICE_CONNECT_STATE_DISCONNECT);
        }

        // 处理重连
        if (mCSDeviceInfo != null && !TextUtils.isEmpty(mCSDeviceInfo.getDeviceId())
                &&
                (((!TextUtils.isEmpty(mOldCSDeviceId) && mOldCSDeviceId.equalsIgnoreCase(mCSDeviceInfo.getDeviceId())) ||
                        (TextUtils.isEmpty(mOldCSDeviceId)))

                ) && errorCode != 3400) {
            // 发起重连
            CSLOG.d(TAG, " .onDisconnected()  发起重连  deviceId=" + deviceId);
            // Retry requires a non-empty stored id, an old id that is empty or equal to it, and an
            // error code other than 3400. For example, old "X1" and stored "x1" with code 133
            // retries; code 3400 or a stored "X2" does not.
            EventBus.getDefault().post(EVENT_DEVICE_RETRY_CONNECT);
            // Marked CONNECTING so startScanAndConnect does not start a second attempt unless the
            // 60 s window has passed.
            mCSDeviceInfo.setDeviceConnectState(CSDeviceInfo.DEVICE_CONNECT_STATE_CONNECTING);
        }
    }

    @Override
    public void onEnableBluetooth(boolean result) {
        // Bluetooth was not enabled: the connection is released and a code-0 event is posted for
        // the stored device.
        if (!result) {
            mCSConnectHelper.release();
            CSLOG.d(TAG, " onEnableBluetooth  false ");
            mCSDeviceInfo.setDeviceConnectState(CSDeviceInfo.DEVICE_CONNECT_STATE_DISCONNECT);
            EventBus.getDefault().post(new CSConnectEventBean(mCSDeviceInfo.getDeviceId(), 0));
        } else {
            // Same device rule as the disconnect path, but with no error code to filter, enabling
            // Bluetooth always retries when the ids fit.
            if (mCSDeviceInfo != null && !TextUtils.isEmpty(mCSDeviceInfo.getDeviceId()) &&
                    ((TextUtils.isEmpty(mOldCSDeviceId)) ||
                            (!TextUtils.isEmpty(mOldCSDeviceId) && mOldCSDeviceId.equalsIgnoreCase(mCSDeviceInfo.getDeviceId())))) {
                // 发起重连
                EventBus.getDefault().post(EVENT_DEVICE_RETRY_CONNECT);
            }
        }
    }

    @Override
    public void onError(int connectType, int errorCode, String errorMessage) {
        // The connection is released and the state reset before the retry decision, so a retry
        // starts from DISCONNECT.
        mCSConnectHelper.release();
        CSLOG.d(TAG, " onError  1 ");
        mCSDeviceInfo.setDeviceConnectState(CSDeviceInfo.DEVICE_CONNECT_STATE_DISCONNECT);
        EventBus.getDefault().post(new CSConnectEventBean(mCSDeviceInfo.getDeviceId(), 0, errorCode, errorMessage));
        // 处理重连
        if (mCSDeviceInfo != null && !TextUtils.isEmpty(mCSDeviceInfo.getDeviceId()) &&
                ((!TextUtils.isEmpty(mOldCSDeviceId) && mOldCSDeviceId.equalsIgnoreCase(mCSDeviceInfo.getDeviceId())) ||
                        (TextUtils.isEmpty(mOldCSDeviceId))

                ) && errorCode != 3400) {
            // 发起重连
            CSLOG.d(TAG, " .onError()  发起重连  deviceId=");
            // Same retry rule as onDisconnected (3400 suppresses it), but the state stays
            // DISCONNECT here instead of moving to CONNECTING.
            EventBus.getDefault().post(EVENT_DEVICE_RETRY_CONNECT);
        }
    }

    @Override
    public void onSuccess(int connectType, Object object) {
        // The bind result must be a CSDeviceInfo; the cast throws for any other object.
        mCSDeviceInfo.refreshDeviceInfo((CSDeviceInfo) object);
        if (CSDeviceInfo.getIsClinicDeviceByDeviceSource(mCSDeviceInfo.getDataSource())) {
            mCSDeviceInfo.setClinic(true);
        }
        mCSDeviceInfo.setDeviceConnectState(CSDeviceInfo.DEVICE_CONNECT_STATE_CONNECTED);
        // The connection helper is told to disconnect after the state is set to CONNECTED, and the
        // code-2 event then carries the refreshed device info.
        mCSConnectHelper.disconnect();
        EventBus.getDefault().post(new CSConnectEventBean(mCSDeviceInfo.getDeviceId(), 2, mCSDeviceInfo));
        CSLOG.d(TAG, "onSuccess  1 " + mCSDeviceInfo.toString());
    }


    /**
     * 测量的全局变量注入
     */
    public void setClinic(boolean isClinic) {
        this.isClinic = isClinic;
    }

    /**
     * 绑定设备，判断是否绑定过，未绑定过扫描设备或连接，绑定过，直接连接
     */
    public void startScanAndConnect(CSDeviceInfo csDeviceInfo, boolean isAfterBind, boolean isClinic) {
        // Overwrites the flag that onConnected copies onto the device before binding.
        this.isClinic = isClinic;


        // Adopts the requested device as the current one; if cloning fails, the caller's own
        // object is held instead.
        if (mCSDeviceInfo == null) {
            try {
                mCSDeviceInfo = csDeviceInfo.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
                mCSDeviceInfo = csDeviceInfo;
            }
            mCSDeviceInfo.setDeviceConnectState(CSDeviceInfo.DEVICE_CONNECT_STATE_DISCONNECT);
        }

        // Per-source GATT service, write and read UUIDs are set on the caller's object, and the
        // configs below read them from there.
        if (csDeviceInfo != null && (csDeviceInfo.getDataSource() == CSDeviceInfo.DEVICE_SOURCE_JIAHE_PHONE_STICKER ||
                CSDeviceInfo.getIsRingByDeviceSource(csDeviceInfo.getDataSource()) ||
                csDeviceInfo.getDataSource() == CSDeviceInfo.DEVICE_SOURCE_VITA_H2 ||
                csDeviceInfo.getDataSource() == CSDeviceInfo.DEVICE_SOURCE_VITA_H1 ||
                csDeviceInfo.getDataSource() == CSDeviceInfo.DEVICE_SOURCE_LIANREN_TAG ||
                csDeviceInfo.getDataSource() == CSDeviceInfo.DEVICE_SOURCE_JIAHE_PHONE_STICKER_LOCAL ||
                csDeviceInfo.getDataSource() == CSDeviceInfo.DEVICE_SOURCE_SUANHUA_TAG
        )) {
            csDeviceInfo.setUuidService("0000e0ff-3c17-d293-8e48-14fe2e4da212");
            csDeviceInfo.setUuidWrite("0000ffe1-0000-1000-8000-00805f9b34fb");
            csDeviceInfo.setUuidRead("0000ffe2-0000-1000-8000-00805f9b34fb");
        }
        if (csDeviceInfo != null && csDeviceInfo.getDataSource() == CSDeviceInfo.DEVICE_SOURCE_ZHONGZHI) {
            csDeviceInfo.setUuidService("0000fff0-0000-1000-8000-00805f9b34fb");
            csDeviceInfo.setUuidWrite("0000fff3-0000-1000-8000-00805f9b34fb");
            csDeviceInfo.setUuidRead("0000fff2-0000-1000-8000-00805f9b34fb");
        }
        if (csDeviceInfo != null && csDeviceInfo.getDataSource() == CSDeviceInfo.DEVICE_SOURCE_KANGHENG_CLAMP) {
            csDeviceInfo.setUuidService("efcdab89-6745-2301-efcd-ab8967452301");
            csDeviceInfo.setUuidWrite("efcdab89-6745-2301-efcd-ab8967452301");
            csDeviceInfo.setUuidRead("00005f01-0000-1000-8000-00805f9b34fb");
        }
        if (csDeviceInfo != null && csDeviceInfo.getDataSource() == CSDeviceInfo.DEVICE_SOURCE_KANGHENG_TW) {
            csDeviceInfo.setUuidService("0000fff0-0000-1000-8000-00805f9b34fb");
            csDeviceInfo.setUuidWrite("0000fff2-0000-1000-8000-00805f9b34fb");
            csDeviceInfo.setUuidRead("0000fff1-0000-1000-8000-00805f9b34fb");
        }

        // 初始化连接
        initDeviceConnectManager(csDeviceInfo.getDeviceConnectType(), true);
        // Another device was requested (ids compared case-insensitively): receiving is started and
        // the connection released (UTE watches excepted) before the new device is adopted as
        // DISCONNECT. A request for "x1" while "X1" is stored keeps the existing state.
        if (!(mCSDeviceInfo.getDeviceId().equalsIgnoreCase(csDeviceInfo.getDeviceId()))) {
            mCSConnectHelper.startReceiving();
            if (!CSDeviceInfo.getIsUTEWatchByDeviceSource(csDeviceInfo.getDataSource())) {
                mCSConnectHelper.release();
            }

            try {
                mCSDeviceInfo = csDeviceInfo.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
                mCSDeviceInfo = csDeviceInfo;
            }
            mCSDeviceInfo.setDeviceConnectState(CSDeviceInfo.DEVICE_CONNECT_STATE_DISCONNECT);
        }


        if (mCSDeviceInfo.getDeviceConnectState() == CSDeviceInfo.DEVICE_CONNECT_STATE_CONNECTING) {
            // 60 * 1000 = 60000 ms; a CONNECTING state older than this is reset to DISCONNECT so a
            // fresh attempt can start below.
            if ((System.currentTimeMillis() - lastTime) > 60 * 1000) {
                if (!CSDeviceInfo.getIsUTEWatchByDeviceSource(csDeviceInfo.getDataSource())) {
                    mCSConnectHelper.release();
                }
                mCSDeviceInfo.setDeviceConnectState(CSDeviceInfo.DEVICE_CONNECT_STATE_DISCONNECT);
            }
        }

        mCSDeviceHelper = DraraLorDeviceFactory.getDeviceHelper(csDeviceInfo.getDataSource());
        // Only DISCONNECT starts a new attempt; it moves to CONNECTING and posts code 1 right
        // away.
        if (mCSDeviceInfo.getDeviceConnectState() == CSDeviceInfo.DEVICE_CONNECT_STATE_DISCONNECT) {
            mCSDeviceInfo.setDeviceConnectState(CSDeviceInfo.DEVICE_CONNECT_STATE_CONNECTING);
            EventBus.getDefault().post(new CSConnectEventBean(csDeviceInfo.getDeviceId(), 1));
            int byteLength;
            if (csDeviceInfo.getDataSource() == CSDeviceInfo.DEVICE_SOURCE_KANGHENG_TW
                    || csDeviceInfo.getDataSource() == CSDeviceInfo.DEVICE_SOURCE_BLUEX
                    || csDeviceInfo.getDataSource() == CSDeviceInfo.DEVICE_SOURCE_R1MC
                    || csDeviceInfo.getDataSource() == CSDeviceInfo.DEVICE_SOURCE_R1MC_ECG
                    || csDeviceInfo.getDataSource() == CSDeviceInfo.DEVICE_SOURCE_LIANDAI
            ) {
                // Send length per Bluetooth write: 20 for the five listed sources, 250 for all
                // others.
                byteLength = 20;
            } else {
                byteLength = 250;
            }
            long connectTimeOut;
            if (CSDeviceInfo.getIsUTEWatchByDeviceSource(csDeviceInfo.getDataSource())) {
                // UTE watches get 60000 ms to connect, other devices 30000 ms.
                connectTimeOut = 60 * 1000;
            } else {
                connectTimeOut = 30000;
            }
            // 判断是否是已经绑定的设备
            if (!isAfterBind || CSDeviceInfo.getIsUTEWatchByDeviceSource(csDeviceInfo.getDataSource())) {
                // Devices not yet bound, and UTE watches always, go through a scan config keyed by
                // the source's name header and the MAC.
                mCSConnectHelper.configure(
                        new CSBaseConnectConfig(
                                mConnectType,
                                new CSBluetoothConnectConfig.CSBluetoothConnectConfigBuilder()
                                        .setBluetoothSendLength(byteLength)
                                        .setDeviceKey(CSDeviceInfo.getDeviceNameHeaderByDataSource(csDeviceInfo.getDataSource()))
                                        .setInitScanType(true)
                                        .setDeviceMac(csDeviceInfo.getDeviceId())
                                        .setConnectTimeOut(connectTimeOut)
                                        .setUuidService(csDeviceInfo.getUuidService())
                                        .setUuidWrite(csDeviceInfo.getUuidWrite())
                                        .setUuidRead(csDeviceInfo.getUuidRead())
                                        .setBluetoothType(2)
                                        .build())
                );
            } else {
                // Bound devices skip scanning and apply a config that targets the MAC directly.
                mCSConnectHelper.applyConfig(
                        new CSBaseConnectConfig(
                                mConnectType,
                                new CSBluetoothConnectConfig.CSBluetoothConnectConfigBuilder()
                                        .setDeviceMac(csDeviceInfo.getDeviceId())
                                        .setBluetoothSendLength(byteLength)
                                        .setUuidService(csDeviceInfo.getUuidService())
                                        .setUuidWrite(csDeviceInfo.getUuidWrite())
                                        .setUuidRead(csDeviceInfo.getUuidRead())
                                        .setConnectTimeOut(connectTimeOut)
                                        .build())
                );
            }
        } else {
            // Any state other than DISCONNECT (CONNECTED, or CONNECTING still inside the 60 s
            // window) is reported as connected with code 2 and no new attempt.
            mCSDeviceInfo.setDeviceConnectState(CSDeviceInfo.DEVICE_CONNECT_STATE_CONNECTED);
            EventBus.getDefault().post(new CSConnectEventBean(mCSDeviceInfo.getDeviceId(), 2));
        }
    }

    /**
     * 停止扫描
     */
    public void stopScan() {
        if (mCSConnectHelper != null) {
            // Stopping a scan is done through startReceiving, the same call startScanAndConnect
            // makes before switching devices.
            mCSConnectHelper.startReceiving();
        }
    }

    /**
     * 解绑，断开连接
     */
    public void unbindDeviceAndDisconnect() {
        // Clearing the old id first makes the reconnect rule's empty-id branch apply to whatever
        // device is stored next.
        mOldCSDeviceId = "";
        disConnect();
    }

}

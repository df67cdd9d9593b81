/*
 * Keeps one shared connector that binds a device by tagging it with a data source, refreshing the
 * connected-device record, starting the protocol work manager and, one second later, marking the
 * device connected and sending a date-time sync command. The connecting flag and lastConnectTime
 * together stop overlapping bind attempts until the delayed step finishes or 30 seconds pass.
 * parseData passes raw bytes to the protocol helper of the same protocol type and the work
 * manager's event bus. Scan, sync, update, setting and connection callbacks do nothing here.
 */
package com.draralor.device.connect;

import com.draralor.bean.CSConstant;
import com.draralor.bean.CSNoInitException;
import com.draralor.bean.device.CSDeviceInfo;
import com.draralor.bean.device.CSDeviceSettingConfig;
import com.draralor.bean.device.CSDeviceSyncDataConfig;
import com.draralor.bean.device.CSDeviceUpdateConfig;
import com.draralor.bean.protocol.kangheng.KHSyncDateTimeCmd;
import com.draralor.measure.DeviceOperator;
import com.draralor.sdk.CSProtocolWorkManager;
import com.draralor.sdk.DraraLorProtocolHelperFactory;
import com.draralor.sdk.listener.CSBaseListener;
import com.draralor.sdk.listener.CSCmdListener;
import com.draralor.sdk.listener.CSConnectListener;
import com.draralor.sdk.listener.CSUpdateListener;
import com.draralor.three.sdk.CSConnectDeviceManager;
import com.draralor.three.sdk.DraraLorManager;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

/**
 *
 * 类说明：设备连接
 */
public class DeviceConnector implements DeviceOperator, CSConnectListener {

    /**
     * If set, it is removed from DraraLorManager each time a bind's delayed step completes.
     */
    public CSCmdListener cmdListener;

    /**
     * Set by bindDevice and cleared after the one-second delay, or treated as cleared once
     * lastConnectTime is over 30 seconds old.
     */
    public boolean connecting = false;
    public long lastConnectTime = 0;


    /**
     * Protected so subclasses can supply another data source through getDataSource.
     */
    protected DeviceConnector() {
    }

    public static DeviceConnector getInstance() {
        return SingletonHolder.instance;
    }

    @Override
    public void bindDevice(final CSDeviceInfo deviceInfo, final CSBaseListener listener) {
        // a connect attempt older than 30 seconds is treated as stale
        if (System.currentTimeMillis()-lastConnectTime>30*1000){
            connecting =false;
        }
        // Any call made while a bind is pending and under 30 seconds old falls to the else branch
        // and gets error 3421.
        if (!connecting) {
            lastConnectTime = System.currentTimeMillis();
            connecting = true;
            // The data source is set before the record refresh and protocol start, both of which
            // read it from this device.
            deviceInfo.setDataSource(getDataSource());
            CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().refreshDeviceInfo(deviceInfo);
            CSProtocolWorkManager.getInstance().initProtocolWorkManager(deviceInfo.getDeviceConnectType(), CSConstant.PROTOCOL_TYPE_NEW_CHANG_SANG_LONG_DATA_LENGTH, deviceInfo.getDataSource());
            CSDeviceInfo device = deviceInfo;
            // The single item is held for 1000 ms, then onComplete does the real work; onNext
            // ignores the item itself.
            Observable.just(device).delay(1000, TimeUnit.MILLISECONDS).subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe(new Observer<CSDeviceInfo>() {
                @Override
                public void onError(Throwable e) {
                }

                @Override
                public void onComplete() {
                    // State and flag are updated before the sync command, so a CSNoInitException
                    // from the send still leaves the device connected and the listener notified.
                    CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().setDeviceConnectState(CSDeviceInfo.DEVICE_CONNECT_STATE_CONNECTED);;
                    connecting = false;
                    try {
                        KHSyncDateTimeCmd cmd = new KHSyncDateTimeCmd(2);
                        DraraLorManager.getInstance().sendCmdNoTimeOut(cmd);
                    } catch (CSNoInitException e) {
                        e.printStackTrace();
                    }
                    if (listener != null) {
                        listener.onSuccess(10005, deviceInfo);
                    }
                    if (cmdListener != null) {
                        DraraLorManager.getInstance().removeListener(cmdListener);
                    }

                }

                @Override
                public void onNext(CSDeviceInfo t) {
                }

                @Override
                public void onSubscribe(Disposable d) {
                }
            });
        }else{
            if (listener!=null){
                listener.onError(10005,3421,"正在为你连接中，请不要重复尝试");
            }
        }
    }

    @Override
    public void unbindDevice(CSDeviceInfo deviceInfo, CSBaseListener listener) {
        // Both arguments are ignored, and connecting is not reset.
        CSProtocolWorkManager.getInstance().onDestroy();
    }


    /**
     * Read once per bind attempt and written into the device before protocol setup.
     */
    protected int getDataSource() {
        return CSDeviceInfo.DEVICE_SOURCE_KANGHENG_TW;
    }


    @Override
    public void onConnected(CSDeviceInfo deviceInfo) {
    }


    @Override
    public void onDisconnected(String deviceMac, int errorCode, String message) {
    }

    @Override
    public void onEnableBluetooth(boolean enableBluetooth) {
    }

    @Override
    public void onScanDevice(CSDeviceInfo deviceInfo) {

    }

    @Override
    public void onStopScan(int errorCode) {

    }

    @Override
    public void syncData(CSDeviceSyncDataConfig config, final CSBaseListener listener) {

    }

    @Override
    public void startUpdate(CSDeviceUpdateConfig config, final CSBaseListener listener) {

    }

    @Override
    public void updateDevice(CSDeviceUpdateConfig config, final CSUpdateListener listener) {

    }

    @Override
    public void setDeviceSetting(CSDeviceSettingConfig config, CSBaseListener listener) {

    }



    @Override
    public void parseData(byte[] data, int offset, String uuid) {
        // Always decodes with the same protocol type bindDevice starts, publishing results to the
        // work manager's event bus.
        DraraLorProtocolHelperFactory.getProtocolHelper(CSConstant.PROTOCOL_TYPE_NEW_CHANG_SANG_LONG_DATA_LENGTH)
                .handleData(data, offset, uuid, CSProtocolWorkManager.getInstance().getmEventBus());
    }


    private static class SingletonHolder {
        /**
         * Created when the holder class is first loaded, on the first getInstance call.
         */
        private static DeviceConnector instance = new DeviceConnector();
    }
}

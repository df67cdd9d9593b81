/*
 * Drives one device family through DraraLorManager by building an RxJava chain for each public
 * entry point. Each step of a chain registers a CSCmdListener, sends a ZF command and turns the
 * matching reply code into an emission, and the result reaches a CSBaseListener or
 * CSUpdateListener on the Android main thread under an operation code such as 10040 or 10016. Most
 * setting and query paths first send ZFLowPowerCmd(0), accept either a success or an error for
 * codes 114 or 226, wait 300 ms, and only then send the real command. The version string that the
 * version queries cache on the connected device info is later split on "@" by both update paths to
 * build the numbers sent to the server. Firmware updates share the updating flag,
 * lastUpdateStartTime, currentFileIndex and totalFileCount across the download, unzip and per-file
 * stages, and updateDevice refuses to start while an update begun less than five minutes ago is
 * still flagged.
 */
package com.draralor.device.command;

import android.text.TextUtils;

import com.draralor.R;
import com.draralor.bean.CSConstant;
import com.draralor.bean.CSNoInitException;
import com.draralor.bean.device.CSDeviceInfo;
import com.draralor.bean.device.CSDeviceSettingConfig;
import com.draralor.bean.device.CSDeviceSettingWriteSnData;
import com.draralor.bean.device.CSDeviceSyncDataConfig;
import com.draralor.bean.device.CSDeviceUpdateConfig;
import com.draralor.bean.measure.CSMeasureResponse;
import com.draralor.bean.protocol.zf1.bean.cmd.common.ZFAlarmSetCmd;
import com.draralor.bean.protocol.zf1.bean.cmd.common.ZFDrugSetCmd;
import com.draralor.bean.protocol.zf1.bean.cmd.common.ZFFoundWatchSetCmd;
import com.draralor.bean.protocol.zf1.bean.cmd.common.ZFGetAlarmCmd;
import com.draralor.bean.protocol.zf1.bean.cmd.common.ZFGetDrugCmd;
import com.draralor.bean.protocol.zf1.bean.cmd.common.ZFGetLongSitCmd;
import com.draralor.bean.protocol.zf1.bean.cmd.common.ZFGetStepTargetCmd;
import com.draralor.bean.protocol.zf1.bean.cmd.common.ZFGetVersionCmd;
import com.draralor.bean.protocol.zf1.bean.cmd.common.ZFGetWorkStateCmd;
import com.draralor.bean.protocol.zf1.bean.cmd.common.ZFSendGetNotifyOnOffCmd;
import com.draralor.bean.protocol.zf1.bean.cmd.common.ZFSendNotifyContentCmd;
import com.draralor.bean.protocol.zf1.bean.cmd.common.ZFSendNotifyOnOffCmd;
import com.draralor.bean.protocol.zf1.bean.cmd.common.ZFSitTipsCmd;
import com.draralor.bean.protocol.zf1.bean.cmd.common.ZFStepTargetSetCmd;
import com.draralor.bean.protocol.zf1.bean.cmd.common.ZFSyncDateTimeCmd;
import com.draralor.bean.protocol.zf1.bean.cmd.common.ZFWeatherCmd;
import com.draralor.bean.protocol.zf1.bean.cmd.common.data.NotifyOnOffCmdData;
import com.draralor.bean.protocol.zf1.bean.cmd.common.data.WeatherBean;
import com.draralor.bean.protocol.zf1.bean.cmd.license.ZFGetLicenseCmd;
import com.draralor.bean.protocol.zf1.bean.cmd.license.ZFResetLicenseCmd;
import com.draralor.bean.protocol.zf1.bean.cmd.license.ZFWriteLicenseCmd;
import com.draralor.bean.protocol.zf1.bean.cmd.measure.ZFLowPowerCmd;
import com.draralor.bean.protocol.zf1.bean.cmd.update.ZFR1CpressIAPOnOffCmd;
import com.draralor.bean.protocol.zf1.bean.cmd.update.ZFSendFileStateCmd;
import com.draralor.bean.protocol.zf1.bean.cmd.update.ZFSystemFormatCmd;
import com.draralor.bean.protocol.zf1.bean.response.common.ZFActivateStateSNUUIDStateResponse;
import com.draralor.bean.protocol.zf1.bean.response.common.ZFVersionResponse;
import com.draralor.bean.protocol.zf1.bean.response.license.ZFLicenseResponse;
import com.draralor.comm.dispatch.CmdSendManager;
import com.draralor.crypto.HashUtils;
import com.draralor.measure.DeviceOperator;
import com.draralor.network.bean.CSBaseNetResponse;
import com.draralor.network.bean.CSOkHttpError;
import com.draralor.network.bean.CSRequest;
import com.draralor.network.bean.CSUpdateDevice;
import com.draralor.network.bean.CSUpdateProcessBean;
import com.draralor.network.bean.CSUpdateProcessMultiFileBean;
import com.draralor.network.download.DownloadListener;
import com.draralor.network.download.DownloadTask;
import com.draralor.network.utils.CSVitaHttpHelper;
import com.draralor.sdk.CSProtocolWorkManager;
import com.draralor.sdk.DraraLorProtocolHelperFactory;
import com.draralor.sdk.listener.CSBaseListener;
import com.draralor.sdk.listener.CSCmdListener;
import com.draralor.sdk.listener.CSConnectListener;
import com.draralor.sdk.listener.CSUpdateListener;
import com.draralor.three.sdk.CSConnectDeviceManager;
import com.draralor.three.sdk.DraraLorBase;
import com.draralor.three.sdk.DraraLorManager;
import com.draralor.utils.CSDateFormatUtil;
import com.draralor.utils.CSHex;
import com.draralor.utils.CSJSONParseUtil;
import com.draralor.utils.CSLOG;
import com.draralor.utils.CSPreferenceSettingUtils;
import com.draralor.utils.CSZipUtil;
import com.draralor.utils.file.CSFileUtils;
import com.realsil.sdk.dfu.utils.GattDfuAdapter;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Device operator for one device family. It binds the device, reads and writes device options, and
 * runs firmware updates. Every device exchange follows the same pattern. It registers a
 * CSCmdListener with DraraLorManager, sends a command with a timeout in milliseconds, and turns
 * the matching reply or error into the caller's onSuccess or onError. Each operation keeps its
 * listener in a field of its own, so only the most recent call of that operation stays registered.
 * Terminal callbacks remove the listener and null the field.
 */
public class DeviceCommander implements DeviceOperator, CSConnectListener {

    /**
     * Log tag passed to every CSLOG call in this class.
     */
    static final String TAG = "a";

    /**
     * The constructor is protected so that subclasses can override getDataSourceType and
     * getFrameCount and reuse the whole flow. Callers otherwise reach the shared object through
     * getInstance.
     */
    protected DeviceCommander() {
    }

    /**
     * Holder class idiom. The JVM creates the instance the first time getInstance touches
     * InstanceHolder, and class initialization guarantees that this creation happens once, even
     * when several threads call getInstance at the same time.
     */
    private static class InstanceHolder {
        private static DeviceCommander instance = new DeviceCommander();
    }

    public static DeviceCommander getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Source type stamped onto the device info in bindDevice before the protocol work manager is
     * initialised with it. A subclass returns its own constant here to run the same bind flow for
     * another source.
     */
    protected int getDataSourceType() {
        return CSDeviceInfo.DEVICE_SOURCE_JIAHE_PHONE_STICKER_LOCAL;
    }

    /**
     * True while a bind chain is in flight. bindDevice rejects a second bind with 3421 unless more
     * than 30 seconds have passed since lastConnectTime, in which case the flag is treated as
     * stale and cleared. The observer's onNext, onError and onComplete each reset it to false.
     */
    public boolean connecting = false;
    /**
     * Wall-clock milliseconds of the last accepted bind. Only the 30-second stale check in
     * bindDevice reads it.
     */
    public long lastConnectTime = 0L;
    protected long lastSyncTime;
    /**
     * Listener for the time-sync step of bindDevice. It is kept in a field so that a repeated
     * bind, and each terminal callback of the bind chain, can remove it from DraraLorManager.
     */
    public CSCmdListener syncTimeListener;
    protected int retryCount;

    /**
     * Starts the connect sequence: a 200 ms pause, then VersionQueryMapper, then WorkStateStarter,
     * then a date-time sync, with each step handing the device info to the next. The caller's
     * listener hears only the final outcome under operation 10005. Success comes from onComplete.
     * On failure the protocol manager is torn down, the device is marked disconnected, and the
     * listener gets the error's type, or 3404 when the failure is not a CSOkHttpError.
     */
    @Override
    public void bindDevice(final CSDeviceInfo deviceInfo, final CSBaseListener listener) {
        // Clears the firmware update flag, so that a fresh connection is not blocked by the
        // five-minute guard in updateDevice left over from an earlier update.
        updating = false;
        // Example: a bind accepted at time T leaves connecting true. A new call at T+10 s is
        // rejected with 3421. A call at T+31 s passes this check (31000 > 30000) and starts over,
        // even if the first chain never finished.
        if (System.currentTimeMillis() - lastConnectTime > 1000 * 30) {
            connecting = false;
        }

        if(!connecting) {
            lastConnectTime = System.currentTimeMillis();
            connecting = true;
            // The data source must be set before refreshDeviceInfo and initProtocolWorkManager
            // run, because the protocol manager is initialised with deviceInfo.getDataSource().
            deviceInfo.setDataSource(getDataSourceType());
            CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().refreshDeviceInfo(deviceInfo);
            CSProtocolWorkManager.getInstance().initProtocolWorkManager(deviceInfo.getDeviceConnectType(), CSConstant.PROTOCOL_TYPE_NEW_CHANG_SANG_COMMON, deviceInfo.getDataSource());

            // The chain is subscribed on the io scheduler, and each delay hands the later steps to
            // RxJava's computation scheduler. observeOn moves only the final observer callbacks to
            // the main thread.
            Observable.just(deviceInfo)
                    .delay(200,TimeUnit.MILLISECONDS)
                    .subscribeOn(Schedulers.io())
                    .flatMap(new VersionQueryMapper(this,deviceInfo))
                    .flatMap(new WorkStateStarter(this,deviceInfo))
                    .flatMap(new Function<CSDeviceInfo, ObservableSource<CSDeviceInfo>>() {
                        @Override
                        public ObservableSource<CSDeviceInfo> apply(final CSDeviceInfo deviceInfo) throws Exception {
                            // Drops a listener left over from an earlier bind, so that two
                            // time-sync listeners never react to the same reply code 4.
                            if (syncTimeListener != null) {

                                DraraLorManager.getInstance().removeListener(syncTimeListener);
                            }
                            CSLOG.d(TAG, "开始同步时间");
                            return Observable.create(new ObservableOnSubscribe<CSDeviceInfo>() {
                                @Override
                                public void subscribe(final ObservableEmitter<CSDeviceInfo> emitter) throws Exception {
                                    // Reacts only to command code 4. On error type 102 it resends
                                    // the sync at most once, as retries goes from 0 to 1. A second
                                    // 102, or any type other than 110, fails the chain. Type 110
                                    // is accepted as if the sync had succeeded.
                                    syncTimeListener = new CSCmdListener() {
                                        int retries = 0;

                                        @Override
                                        public void onSuccess(int command, Object o) {

                                            if (4 == command) {
                                                CSLOG.d(TAG, "同步时间成功");
                                                if (!emitter.isDisposed()) {
                                                    emitter.onNext(deviceInfo);
                                                    emitter.onComplete();
                                                }
                                            }
                                        }

                                        @Override
                                        public void onError(int command, final int errorType, String message) {
                                            if (4 == command) {
                                                // retries belongs to this listener instance, which
                                                // is created anew on each bind, so every bind gets
                                                // at most one resend after a 102.
                                                if (errorType == 102 && retries <= 0) {
                                                    retries = 1;
                                                    try {
                                                        DraraLorManager.getInstance().sendCmd(new ZFSyncDateTimeCmd(), 1000 * 4);
                                                    } catch (CSNoInitException e) {
                                                        e.printStackTrace();
                                                    }
                                                } else if (errorType == 110) {
                                                    if (!emitter.isDisposed()) {
                                                        emitter.onNext(deviceInfo);
                                                        emitter.onComplete();
                                                    }
                                                } else {
                                                    // Any other error reaches the observer's onError,
                                                    // which unbinds the device and reports operation
                                                    // 10005 with this error type.
                                                    emitter.onError(new CSOkHttpError(errorType, message));
                                                }

                                            }

                                        }
                                    };
                                    // The listener is added before the command is sent, so a reply
                                    // that arrives quickly still finds it. The 4000 ms timeout is
                                    // passed with the command to DraraLorManager.
                                    DraraLorManager.getInstance().addListener(syncTimeListener);
                                    DraraLorManager.getInstance().sendCmd(new ZFSyncDateTimeCmd(), 1000 * 4);
                                }
                            });
                        }
                    })
                    .delay(20,TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<CSDeviceInfo>() {

                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(CSDeviceInfo value) {
                            // Marks the device connected and copies its device id into the license
                            // field, then publishes the refreshed info. The caller's listener is
                            // not called here; it is called from onComplete.
                            CSLOG.d(TAG, "onNext  重置isConnecting");
                            if (syncTimeListener != null) {
                                DraraLorManager.getInstance().removeListener(syncTimeListener);
                            }
                            connecting = false;
                            if (null != value) {
                                value.setDeviceConnectState(CSDeviceInfo.DEVICE_CONNECT_STATE_CONNECTED);
                                value.setLicense(value.getDeviceId());
                                CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().refreshDeviceInfo(value);
                                CSLOG.d(TAG, "连接上 onNext  " + value.toString() + "  状态：" + value.getWorkState());
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // connecting is cleared first, so that a retry is accepted at once
                            // instead of after the 30-second window.
                            connecting = false;
                            // unbindDevice ignores its arguments and destroys the protocol work
                            // manager. The connection set up at the start of this method is
                            // therefore torn down before the failure is reported.
                            unbindDevice(deviceInfo, null);
                            deviceInfo.setDeviceConnectState(CSDeviceInfo.DEVICE_CONNECT_STATE_DISCONNECT);
                            CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().refreshDeviceInfo(deviceInfo);
                            if (listener != null) {
                                // A CSOkHttpError keeps its own type and message. Any other
                                // throwable is reported as 3404.
                                if (e instanceof CSOkHttpError) {
                                    listener.onError(10005, ((CSOkHttpError) e).getType(), e.getMessage());
                                    CSLOG.d(TAG, "  onError  重置isConnecting  " + e.getMessage());
                                } else {
                                    listener.onError(10005, 3404, "连接失败");
                                    CSLOG.d(TAG, "  onError  重置isConnecting " + " 连接失败");
                                }
                            }
                            if (syncTimeListener != null) {
                                DraraLorManager.getInstance().removeListener(syncTimeListener);
                            }

                        }

                        @Override
                        public void onComplete() {
                            CSLOG.d(TAG, "  onComplete  重置isConnecting");
                            connecting = false;
                            if (listener != null) {
                                // Reports the deviceInfo that was passed to bindDevice, not the
                                // value seen in onNext.
                                listener.onSuccess(10005, deviceInfo);
                            }
                            if (syncTimeListener != null) {
                                DraraLorManager.getInstance().removeListener(syncTimeListener);
                            }
                            CSLOG.d(TAG, "onComplete");
                        }

                    });
        }else{
            // A rejected call gets 3421 and starts nothing, while the chain already in flight
            // keeps running.
            if(listener != null){
                listener.onError(10005, 3421, "正在为你连接中，请不要重复尝试");
            }
        }
    }

    @Override
    public void unbindDevice(CSDeviceInfo deviceInfo, CSBaseListener listener) {
       CSProtocolWorkManager.getInstance().onDestroy();
    }

    /**
     * Routes a read request by config type to one query method. A null config, a type it cannot
     * serve, or a cast that throws falls through to error 3498 under operation 10036. The alarm,
     * drug and weather types return without any callback.
     */
    @Override
    public void syncData(CSDeviceSyncDataConfig syncDataConfig, final CSBaseListener listener) {
        if (syncDataConfig != null) {
            switch (syncDataConfig.getType()) {
                case CSDeviceSettingConfig.DEVICE_SETTING_TYPE_ALARM:
                case CSDeviceSettingConfig.DEVICE_SETTING_TYPE_DRUG_INFO:
                case CSDeviceSettingConfig.DEVICE_SETTING_TYPE_WEATHER:
                    return;
                case CSDeviceSettingConfig.DEVICE_SETTING_TYPE_SEDENTARY:
                    // A throw from getLongSit becomes a break, which reaches the unsupported-type
                    // error at the end of the method.
                    try {
                        getLongSit(listener);
                        return;
                    } catch (Exception e) {
                        // 出错时按不支持的类型处理
                        break;
                    }
                case CSDeviceSettingConfig.DEVICE_SETTING_TYPE_STEP_TARGET:
                    getStepTarget(listener);
                    return;
                case CSDeviceSettingConfig.DEVICE_SETTING_TYPE_BATTERY_INFO:
                    getBatteryAndStorage(syncDataConfig, listener);
                    return;
                case CSDeviceSettingConfig.DEVICE_SETTING_TYPE_ALARM_INFO:
                    try {
                        // getData must be an Integer. A ClassCastException, or a
                        // NullPointerException from unboxing null, is caught and ends as error
                        // 3498. In getDrugOrAlarm, the values 1 and 3 read alarms and any other
                        // value reads drug reminders.
                        getDrugOrAlarm((Integer) syncDataConfig.getData(), listener);
                        return;
                    } catch (Exception e) {
                        break;
                    }
                case CSDeviceSettingConfig.DEVICE_SETTING_TYPE_MSG_NOTIFY_SETTING:
                    try {
                        // getData must be an Integer naming one switch group, or -1 to read groups
                        // 0, 1 and 2 together. A null or non-Integer value is caught and ends as
                        // 3498.
                        getNotifyOnOff((Integer) syncDataConfig.getData(), listener);
                        return;
                    } catch (Exception e) {
                        break;
                    }
                case CSDeviceSettingConfig.DEVICE_SETTING_TYPE_VERSION_INFO:
                    getFirmwareVersion(listener);
                    return;
                // Type 12901 reads the serial number and its written state through
                // getActivateState, which reports under operation 10024.
                case 12901:
                    getActivateState(listener);
                    return;
                case CSDeviceSettingConfig.DEVICE_SETTING_TYPE_DEVICE_INFO:
                    // ignoreCommand has an empty body, so this type gets no callback at all.
                    ignoreCommand(listener);
                    return;
                default:
                    break;
            }
        }
        if (listener != null) {
            listener.onError(10036, 3498, "不能支持这种设备数据类型");
        }
    }

    private void ignoreCommand(final CSBaseListener listener) {

    }

    /**
     * Reads the firmware version in two steps. The first is a connection check. After 300 ms, the
     * second sends ZFGetVersionCmd, and its reply with code 133 must carry a ZFVersionResponse.
     * The formatted version is stored on the connected device info, where startUpdate and
     * updateDevice later parse it, and is passed to the listener under operation 10014.
     */
    private void getFirmwareVersion(final CSBaseListener listener) {
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(final ObservableEmitter<String> emitter) throws Exception {
                // Removes a listener left from an earlier call before the connection check, so
                // that even a call made while disconnected unhooks it.
                if (firmwareVersionListener != null) {
                    DraraLorManager.getInstance().removeListener(firmwareVersionListener);
                }
                // When the device is not connected, the call fails with 3405 before any command is
                // sent.
                if(!CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState()){
                    emitter.onError(new CSOkHttpError(3405,"设备未连接"));
                    return;
                }
                emitter.onNext("");
                emitter.onComplete();
            }
        })
                .delay(300, TimeUnit.MILLISECONDS)
                .flatMap(new Function<String, ObservableSource<String>>() {
                    @Override
                    public ObservableSource<String> apply(String version) throws Exception {
                        if (firmwareVersionListener != null) {
                            DraraLorManager.getInstance().removeListener(firmwareVersionListener);
                        }
                        CSLOG.d(TAG, "开始获取版本号");
                        return Observable.create(new ObservableOnSubscribe<String>() {
                            @Override
                            public void subscribe(final ObservableEmitter<String> emitter) throws Exception {
                                firmwareVersionListener = new CSCmdListener() {
                                    @Override
                                    public void onSuccess(int command, Object data) {
                                        if (133 == command) {
                                            // A 133 reply without a ZFVersionResponse payload
                                            // fails with 3115 instead of emitting an empty
                                            // version.
                                            if (data != null && data instanceof ZFVersionResponse) {
                                                ZFVersionResponse response = (ZFVersionResponse) data;
                                                CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().setVersion(response.getFormatVersion());
                                                CSLOG.d(TAG, "获取版本号成功:" + response.getFormatVersion());
                                                emitter.onNext(response.getFormatVersion());
                                                emitter.onComplete();
                                            } else {
                                                CSLOG.d(TAG, "获取版本号失败");
                                                emitter.onError(new CSOkHttpError(3115, "获取失败"));
                                            }
                                        }
                                    }

                                    @Override
                                    public void onError(int command, final int errorType, String message) {
                                        // Errors for code 3, as well as for 133, end this query.
                                        // Errors for other codes belong to other listeners and are
                                        // ignored here.
                                        if (3 == command || 133 == command) {
                                            emitter.onError(new CSOkHttpError(errorType, message));
                                        }
                                    }
                                };
                                DraraLorManager.getInstance().addListener(firmwareVersionListener);
                                DraraLorManager.getInstance().sendCmd(new ZFGetVersionCmd(), 1000 * 4);
                            }
                        });
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(String version) {
                        if (listener != null) {
                            listener.onSuccess(10014, version);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (listener != null) {
                            // A CSOkHttpError keeps its type, for example 3405 from the connection
                            // check. Any other throwable is reported as 3115.
                            if (e instanceof CSOkHttpError) {
                                listener.onError(10014, ((CSOkHttpError) e).getType(), e.getMessage());
                            } else {
                                listener.onError(10014, 3115, "获取失败");

                            }
                        }

                        // The switch between steps inside flatMap only removes the listener.
                        // Terminal callbacks also null the field, so the next call finds nothing
                        // to remove.
                        if (firmwareVersionListener != null) {
                            DraraLorManager.getInstance().removeListener(firmwareVersionListener);
                            firmwareVersionListener = null;
                        }
                    }

                    @Override
                    public void onComplete() {
                        if (firmwareVersionListener != null) {
                            DraraLorManager.getInstance().removeListener(firmwareVersionListener);
                            firmwareVersionListener = null;
                        }

                    }
                });
    }

    /**
     * Listener slots for the version query and for the serial-number query. Each call replaces its
     * slot's listener, and that chain's terminal callbacks remove and clear it.
     */
    CSCmdListener firmwareVersionListener;
    CSCmdListener activateStateListener;

    /**
     * Routes a write by setting type. A null config, an unknown type or rejected data falls
     * through to error 3498 under operation 10037. The alarm, drug and measure-tip settings all go
     * through setAlarm, which picks the command from the type.
     */
    @Override
    public void setDeviceSetting(CSDeviceSettingConfig deviceSettingConfig, CSBaseListener listener) {
        if (deviceSettingConfig != null) {
            switch (deviceSettingConfig.getSettingType()) {
                case CSDeviceSettingConfig.DEVICE_SETTING_TYPE_ALARM:
                case CSDeviceSettingConfig.DEVICE_SETTING_TYPE_DRUG_INFO:
                case CSDeviceSettingConfig.DEVICE_SETTING_TYPE_MEASURE_TIP_INFO:
                    setAlarm(deviceSettingConfig, listener);
                    return;
                case CSDeviceSettingConfig.DEVICE_SETTING_TYPE_WEATHER:
                    sendWeather(deviceSettingConfig, listener);
                    return;
                case CSDeviceSettingConfig.DEVICE_SETTING_TYPE_SEDENTARY:
                    setLongSitReminder(deviceSettingConfig, listener);
                    return;
                case CSDeviceSettingConfig.DEVICE_SETTING_TYPE_FOUND_WATCH:
                    try {
                        // Only an Integer payload is accepted, because findWatch unboxes it with
                        // an int cast. Anything else breaks to the unsupported error.
                        if (deviceSettingConfig.getSettingData() != null && deviceSettingConfig.getSettingData() instanceof Integer) {
                            findWatch(deviceSettingConfig, listener);
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case CSDeviceSettingConfig.DEVICE_SETTING_TYPE_STEP_TARGET:
                    setStepTarget(deviceSettingConfig, listener);
                    return;
                case CSDeviceSettingConfig.DEVICE_SETTING_TYPE_MSG_NOTIFY_SETTING:
                    try {
                        if (deviceSettingConfig.getSettingData() != null) {
                            // The cast checks only that the payload is an ArrayList. Its element
                            // type is erased and is not checked at this point.
                            setNotifyOnOff((ArrayList<NotifyOnOffCmdData>) deviceSettingConfig.getSettingData(), listener);
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case CSDeviceSettingConfig.DEVICE_SETTING_TYPE_MSG_NOTIFY_CONTENT:
                    try {
                        // The payload must already be a ready ZFSendNotifyContentCmd, which
                        // sendNotifyContent sends as it is.
                        if (deviceSettingConfig.getSettingData() != null && deviceSettingConfig.getSettingData() instanceof ZFSendNotifyContentCmd) {
                            sendNotifyContent((ZFSendNotifyContentCmd) deviceSettingConfig.getSettingData(), listener);
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case CSDeviceSettingConfig.DEVICE_SETTING_TYPE_DEVICE_RESET:
                    restoreSystemSettings(deviceSettingConfig, listener);
                    return;
                // Type 12901 writes the serial number. A payload that is not
                // CSDeviceSettingWriteSnData returns here without any callback.
                case 12901:
                    if (deviceSettingConfig.getSettingData() != null && deviceSettingConfig.getSettingData() instanceof CSDeviceSettingWriteSnData) {
                        CSDeviceSettingWriteSnData csDeviceSettingWriteSnData = (CSDeviceSettingWriteSnData) deviceSettingConfig.getSettingData();
                        writeSerialNumber(csDeviceSettingWriteSnData.getLicense(), csDeviceSettingWriteSnData.isRewrite(), listener);
                    }
                    return;
                default:
                    break;
            }
        }
        if (listener != null) {
            listener.onError(10037, 3498, "不能支持这种设备数据类型");
        }
    }


    /**
     * Sends an update check to the server through checkHardwareNotDown, without downloading
     * anything. It first makes sure a version is known, asking the device with ZFGetVersionCmd
     * when updateConfig has none. It then builds the version strings from the connected device's
     * cached version. The listener receives operation 10015 with the fnum of the server's record,
     * or an error.
     */
    @Override
    public void startUpdate(CSDeviceUpdateConfig updateConfig, final CSBaseListener listener) {
        Observable.just(updateConfig)
                .subscribeOn(Schedulers.io())
                .flatMap(new Function<CSDeviceUpdateConfig, ObservableSource<CSDeviceUpdateConfig>>() {
                    @Override
                    public ObservableSource<CSDeviceUpdateConfig> apply(final CSDeviceUpdateConfig updateConfig) throws Exception {
                        // Clears a version listener left from an earlier startUpdate before this
                        // one installs its own.
                        if (versionCheckListener != null) {
                            DraraLorManager.getInstance().removeListener(versionCheckListener);
                            versionCheckListener = null;
                        }
                        return Observable.create(new ObservableOnSubscribe<CSDeviceUpdateConfig>() {
                            @Override
                            public void subscribe(final ObservableEmitter<CSDeviceUpdateConfig> emitter) throws Exception {
                                try {
                                    // When the config has no version, the device is asked and its
                                    // formatted version is written both to the config and to the
                                    // connected device info. When a version is given, the config
                                    // passes through unchanged, and the next step still parses the
                                    // connected device's cached version.
                                    if (TextUtils.isEmpty(updateConfig.getVersion())) {
                                        versionCheckListener = new CSCmdListener() {
                                            @Override
                                            public void onSuccess(int command, Object data) {
                                                if (133 == command) {
                                                    if (data != null && data instanceof ZFVersionResponse) {
                                                        ZFVersionResponse response = (ZFVersionResponse) data;
                                                        CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().setVersion(response.getFormatVersion());
                                                        CSLOG.d(TAG, "获取版本号成功:" + response.getFormatVersion());
                                                        updateConfig.setVersion(response.getFormatVersion());
                                                        emitter.onNext(updateConfig);
                                                        emitter.onComplete();
                                                    } else {
                                                        CSLOG.d(TAG, "获取版本号失败");
                                                        emitter.onError(new CSOkHttpError(3115, "获取失败"));
                                                    }
                                                }
                                            }

                                            @Override
                                            public void onError(int command, final int errorType, String message) {
                                                if (3 == command || 133 == command) {
                                                    emitter.onError(new CSOkHttpError(errorType, message));
                                                }
                                            }
                                        };
                                        DraraLorManager.getInstance().addListener(versionCheckListener);
                                        DraraLorManager.getInstance().sendCmd(new ZFGetVersionCmd(), 1000 * 4);
                                    } else {

                                        emitter.onNext(updateConfig);
                                        emitter.onComplete();
                                    }
                                } catch (Exception e) {
                                    throw new CSOkHttpError(3138, "软件版本号非法");
                                }
                            }
                        });
                    }
                })
                .flatMap(new Function<CSDeviceUpdateConfig, ObservableSource<CSBaseNetResponse>>() {
                    @Override
                    public ObservableSource<CSBaseNetResponse> apply(CSDeviceUpdateConfig csDeviceUpdateConfig) throws Exception {

                        // The version listener's job is done once this step runs. It is removed
                        // and nulled, so that later replies with code 133 are not taken by it.
                        if (versionCheckListener != null) {
                            DraraLorManager.getInstance().removeListener(versionCheckListener);
                            versionCheckListener = null;
                        }

                        if (csDeviceUpdateConfig != null) {
                            String version = "";
                            String comVersionString = "";
                            try {
                                String[] makeStrings = CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getVersion().split("@");
                                String modVersionString = "";
                                // Field 0 feeds modVersions, field 2 feeds comVersions, and field
                                // 10, or field 1 when field 10 is empty, feeds nVersion. A missing
                                // field or a non-numeric part throws and is reported as 3138.
                                String[] modVersions = makeStrings[0].split("\\.");
                                int modVersionOfDcb = Integer.parseInt(modVersions[2]);
                                // With four or more dot parts, the third and fourth parts are
                                // folded into one number as third*16+fourth. With three parts, the
                                // third is used alone.
                                if (modVersions.length > 3) {
                                    modVersionOfDcb = Integer.parseInt(modVersions[2]) * 16 + Integer.parseInt(modVersions[3]);
                                }
                                modVersionString = modVersions[0] + "." + modVersions[1] + "." + modVersionOfDcb;

                                String[] comVersions = makeStrings[2].split("\\.");
                                // This fold has no length check, so comVersions needs at least
                                // four parts or the index throws into the 3138 path.
                                comVersionString = comVersions[0] + "." + comVersions[1] + "." + (Integer.parseInt(comVersions[2]) * 16 + Integer.parseInt(comVersions[3]));

                                String nVersion = makeStrings[10];
                                if (TextUtils.isEmpty(nVersion)) {
                                    nVersion = makeStrings[1];
                                }
                                String[] strings = nVersion.split("\\.");
                                int versionG = Integer.parseInt(strings[2]);
                                // This fold is keyed on the length of modVersions, not of strings,
                                // so nVersion needs a fourth part whenever modVersions has one.
                                if (modVersions.length > 3) {
                                    versionG = Integer.parseInt(strings[2]) * 16 + Integer.parseInt(strings[3]);
                                }
                                nVersion = strings[0] + "." + strings[1] + "." + versionG;
                                version = nVersion + "." + modVersionString;
                            } catch (Exception e) {
                                e.printStackTrace();
                                throw new CSOkHttpError(3138, "固件版本不对");
                            }

                            // A null, empty or whitespace-only license fails with 3128 before any
                            // network call is made.
                            if (TextUtils.isEmpty(csDeviceUpdateConfig.getLicense()) || TextUtils.isEmpty(csDeviceUpdateConfig.getLicense().trim())) {
                                throw new CSOkHttpError(3128, "序列号不能为空");
                            }

                            updateDevices.clear();
                            // Example: the frame count 12 from getFrameCount is sent as the text
                            // "12", followed by the folded comVersionString, the combined version
                            // and the license, in that order.
                            return checkHardwareNotDown("" + getFrameCount(), (comVersionString), (version), csDeviceUpdateConfig.getLicense());
                        }
                        throw new CSOkHttpError(3138, "软件版本号非法");
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CSBaseNetResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(CSBaseNetResponse baseNetResponse) {

                        if (versionCheckListener != null) {
                            DraraLorManager.getInstance().removeListener(versionCheckListener);
                            versionCheckListener = null;
                        }

                        // A response with data is parsed as CSUpdateDevice, and its fnum goes to
                        // the listener. A parse failure is reported as 1006.
                        if (listener != null && baseNetResponse != null && baseNetResponse.getData() != null) {
                            try {
                                CSUpdateDevice update = CSJSONParseUtil.fromJson(baseNetResponse.getData().toString(), CSUpdateDevice.class);
                                listener.onSuccess(10015, update.getFnum());
                                return;
                            } catch (Exception e) {
                                e.printStackTrace();
                                onError(new CSOkHttpError(1006, "服务器返回数据出错"));
                            }
                        }
                        if (baseNetResponse != null) {
                            // The server code picks the error. 103 becomes 3131, and any other
                            // code c becomes 2000+c, so 5 gives 2005. The message carries the raw
                            // code in brackets.
                            if (baseNetResponse.getCode() == 103) {
                                onError(new CSOkHttpError(3131, baseNetResponse.getMsg() + "[" + baseNetResponse.getCode() + "]"));
                            } else {
                                onError(new CSOkHttpError(2000 + baseNetResponse.getCode(), baseNetResponse.getMsg() + "[" + baseNetResponse.getCode() + "]"));
                            }
                        } else {
                            // A null response is reported as 4100.
                            onError(new CSOkHttpError(4100, "检测升级失败[1]"));
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (versionCheckListener != null) {
                            DraraLorManager.getInstance().removeListener(versionCheckListener);
                            versionCheckListener = null;
                        }
                        CSLOG.d(TAG, "出错了  " + e.toString());
                        if (listener != null) {
                            // A CSOkHttpError type passes through mapErrorType. Other throwables
                            // are reported as 4100 with their own message.
                            if(e instanceof CSOkHttpError){
                                int type = mapErrorType(((CSOkHttpError) e).getType());
                                listener.onError(10015, type, e.getMessage());
                            }else {
                                listener.onError(10015, 4100, e.getMessage());
                            }

                        }
                    }

                    @Override
                    public void onComplete() {
                        CSLOG.d(TAG, "结束  onComplete");
                    }

                });
    }

    /**
     * Returns the type as given, so start-update errors keep their codes.
     */
    private int mapErrorType(int type) {
        return type;
    }

    /**
     * Value sent as the dnum/filenum parameter in both update checks. It is 12 here and can be
     * overridden by subclasses.
     */
    protected int getFrameCount() {
        return 12;
    }

    /**
     * Sends the ZFSitTipsCmd carried in the config's setting data and waits for reply 86. The
     * low-power step runs first. Success is reported under operation 10042.
     */
    private void setLongSitReminder(final CSDeviceSettingConfig csDeviceSettingConfig, final CSBaseListener listener) {

        Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(final ObservableEmitter<Integer> emitter) throws Exception {
                // When the device is not connected, the call fails with 3405 before any listener
                // is replaced or command sent.
                if(!CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState()){
                    emitter.onError(new CSOkHttpError(3405,"请先连接设备"));
                    return;
                }
                if (sitTipsListener != null) {
                    DraraLorManager.getInstance().removeListener(sitTipsListener);
                }
                CSLOG.d(TAG, "退出低功耗");
                // Low-power step. A success or an error for code 226 or 114 both let the chain
                // continue, emitting 7 or 6, which the next step ignores. Only the arrival of one
                // of those codes matters.
                sitTipsListener = new CSCmdListener() {
                    boolean handled = false;

                    @Override
                    public void onSuccess(int command, Object o) {
                        if (226 == command || 114 == command) {
                            handled = true;
                            emitter.onNext(7);
                            emitter.onComplete();
                        }
                    }

                    @Override
                    public void onError(int command, int errorType, String message) {
                        if (114 == command || 226 == command) {
                            emitter.onNext(6);
                            emitter.onComplete();
                        }
                    }
                };
                DraraLorManager.getInstance().addListener(sitTipsListener);
                // ZFLowPowerCmd(0) is sent with a 300 ms timeout. The delay that follows leaves
                // another 300 ms before the setting command.
                DraraLorManager.getInstance().sendCmd(new ZFLowPowerCmd(0), 300);
            }
        })
                .subscribeOn(Schedulers.io())
                .delay(300, TimeUnit.MILLISECONDS)
                .flatMap(new Function<Integer, ObservableSource<CSMeasureResponse>>() {
                    @Override
                    public ObservableSource<CSMeasureResponse> apply(Integer value) throws Exception {
                        // The low-power listener is removed here but the field is not nulled. The
                        // assignment in the inner subscribe replaces it right after.
                        if (sitTipsListener != null) {

                            DraraLorManager.getInstance().removeListener(sitTipsListener);
                        }
                        CSLOG.d(TAG, "设置久坐提醒");
                        return Observable.create(new ObservableOnSubscribe<CSMeasureResponse>() {
                            @Override
                            public void subscribe(final ObservableEmitter<CSMeasureResponse> emitter) throws Exception {
                                sitTipsListener = new CSCmdListener() {
                                    @Override
                                    public void onSuccess(int command, Object o) {
                                        if (86 == command) {
                                            CSLOG.d(TAG, "设置久坐提醒成功");
                                            emitter.onNext(new CSMeasureResponse(210, null));
                                            emitter.onComplete();
                                        }
                                    }

                                    @Override
                                    public void onError(int command, final int errorType, String message) {
                                        if (86 == command) {
                                            emitter.onError(new CSOkHttpError(errorType, message));
                                        }
                                    }
                                };
                                // With a null config, no listener is added and no command is sent.
                                if (csDeviceSettingConfig != null) {
                                    DraraLorManager.getInstance().addListener(sitTipsListener);
                                    try {
                                        // The setting data must already be a ZFSitTipsCmd. Any
                                        // other type throws ClassCastException, which is reported
                                        // as 1008.
                                        ZFSitTipsCmd testCsSitTipsSet = (ZFSitTipsCmd) csDeviceSettingConfig.getSettingData();
                                        DraraLorManager.getInstance().sendCmd(testCsSitTipsSet, 1000 * 3);
                                    } catch (Exception e) {
                                        emitter.onError(new CSOkHttpError(1008, "数据组装异常，请检查配置数据项是否传正确"));
                                    }
                                }
                            }
                        });
                    }
                }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<CSMeasureResponse>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(CSMeasureResponse csMeasureResponse) {
                if (listener != null) {
                    listener.onSuccess(10042, null);
                }
            }

            @Override
            public void onError(Throwable e) {
                // Terminal callbacks remove and null the slot, so the next call starts with no
                // stale listener in DraraLorManager.
                if (sitTipsListener != null) {
                    DraraLorManager.getInstance().removeListener(sitTipsListener);
                    sitTipsListener = null;
                }
                if (listener != null) {
                    // A CSOkHttpError keeps its type, for example 86's error type or 1008.
                    // Anything else is reported as 1007.
                    if (e != null && e instanceof CSOkHttpError) {
                        listener.onError(10042, ((CSOkHttpError) e).getType(), e.getMessage());
                    } else {
                        listener.onError(10042, 1007, "设置久坐提醒失败");
                    }
                }
            }

            @Override
            public void onComplete() {
                if (sitTipsListener != null) {
                    DraraLorManager.getInstance().removeListener(sitTipsListener);
                    sitTipsListener = null;
                }
            }
        });
    }

    /**
     * Writes alarm or drug reminders after the low-power step. The alarm and measure-tip types
     * send ZFAlarmSetCmd, and the drug type sends ZFDrugSetCmd, both with a 3000 ms timeout. A
     * reply or an error with code 85 or 88 ends the wait. Success is reported under operation
     * 10040.
     */
    private void setAlarm(final CSDeviceSettingConfig csDeviceSettingConfig, final CSBaseListener listener) {

        Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(final ObservableEmitter<Integer> emitter) throws Exception {
                if(!CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState()){
                    emitter.onError(new CSOkHttpError(3405,"请先连接设备"));
                    return;
                }
                if (alarmListener != null) {
                    DraraLorManager.getInstance().removeListener(alarmListener);
                }
                CSLOG.d(TAG, "退出低功耗");
                alarmListener = new CSCmdListener() {
                    boolean handled = false;

                    @Override
                    public void onSuccess(int command, Object o) {
                        if (226 == command || 114 == command) {
                            handled = true;
                            emitter.onNext(7);
                            emitter.onComplete();
                        }
                    }

                    @Override
                    public void onError(int command, int errorType, String message) {
                        if (114 == command || 226 == command) {
                            emitter.onNext(6);
                            emitter.onComplete();
                        }
                    }
                };
                DraraLorManager.getInstance().addListener(alarmListener);
                DraraLorManager.getInstance().sendCmd(new ZFLowPowerCmd(0), 300);
            }
        })
                .subscribeOn(Schedulers.io())
                .delay(300, TimeUnit.MILLISECONDS)
                .flatMap(new Function<Integer, ObservableSource<CSMeasureResponse>>() {
                    @Override
                    public ObservableSource<CSMeasureResponse> apply(Integer value) throws Exception {
                        if (alarmListener != null) {

                            DraraLorManager.getInstance().removeListener(alarmListener);
                        }
                        CSLOG.d(TAG, "设置闹钟");
                        return Observable.create(new ObservableOnSubscribe<CSMeasureResponse>() {
                            @Override
                            public void subscribe(final ObservableEmitter<CSMeasureResponse> emitter) throws Exception {
                                alarmListener = new CSCmdListener() {
                                    @Override
                                    public void onSuccess(int command, Object o) {
                                        if (85 == command || 88 == command) {
                                            CSLOG.d(TAG, "设置闹钟成功");
                                            emitter.onNext(new CSMeasureResponse(210, null));
                                            emitter.onComplete();
                                        }
                                    }

                                    @Override
                                    public void onError(int command, final int errorType, String message) {
                                        if (85 == command || 88 == command) {
                                            emitter.onError(new CSOkHttpError(errorType, message));
                                        }
                                    }
                                };
                                if (csDeviceSettingConfig != null) {
                                    DraraLorManager.getInstance().addListener(alarmListener);
                                    // A payload that fails the ArrayList cast is reported as 1008.
                                    if (csDeviceSettingConfig.getSettingData() != null) {
                                        try {
                                            if (csDeviceSettingConfig.getSettingType() == CSDeviceSettingConfig.DEVICE_SETTING_TYPE_ALARM || csDeviceSettingConfig.getSettingType() == CSDeviceSettingConfig.DEVICE_SETTING_TYPE_MEASURE_TIP_INFO) {
                                                ZFAlarmSetCmd testCsAlarmSetCmd = new ZFAlarmSetCmd((ArrayList) csDeviceSettingConfig.getSettingData());
                                                DraraLorManager.getInstance().sendCmd(testCsAlarmSetCmd, 1000 * 3);
                                            } else if (csDeviceSettingConfig.getSettingType() == CSDeviceSettingConfig.DEVICE_SETTING_TYPE_DRUG_INFO) {
                                                ZFDrugSetCmd testCsDrugSetCmd = new ZFDrugSetCmd((ArrayList) csDeviceSettingConfig.getSettingData());
                                                DraraLorManager.getInstance().sendCmd(testCsDrugSetCmd, 1000 * 3);
                                            }
                                        } catch (Exception e) {
                                            emitter.onError(new CSOkHttpError(1008, "数据组装异常，请检查配置数据项是否传正确"));
                                        }
                                    }else {
                                        // A null payload is still sent, as a command built with
                                        // null. This branch is outside the try, so an exception
                                        // thrown here reaches onError directly and is reported as
                                        // 1007 unless it is a CSOkHttpError.
                                        if (csDeviceSettingConfig.getSettingType() == CSDeviceSettingConfig.DEVICE_SETTING_TYPE_ALARM || csDeviceSettingConfig.getSettingType() == CSDeviceSettingConfig.DEVICE_SETTING_TYPE_MEASURE_TIP_INFO) {
                                            ZFAlarmSetCmd testCsAlarmSetCmd = new ZFAlarmSetCmd(null);
                                            DraraLorManager.getInstance().sendCmd(testCsAlarmSetCmd, 1000 * 3);
                                        } else if (csDeviceSettingConfig.getSettingType() == CSDeviceSettingConfig.DEVICE_SETTING_TYPE_DRUG_INFO) {
                                            ZFDrugSetCmd testCsDrugSetCmd = new ZFDrugSetCmd(null);
                                            DraraLorManager.getInstance().sendCmd(testCsDrugSetCmd, 1000 * 3);
                                        }
                                    }
                                }
                            }
                        });
                    }
                }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<CSMeasureResponse>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(CSMeasureResponse csMeasureResponse) {
                if (listener != null) {
                    listener.onSuccess(10040, null);
                }
            }

            @Override
            public void onError(Throwable e) {
                if (alarmListener != null) {
                    DraraLorManager.getInstance().removeListener(alarmListener);
                    alarmListener = null;
                }
                if (listener != null) {
                    if (e != null && e instanceof CSOkHttpError) {
                        listener.onError(10040, ((CSOkHttpError) e).getType(), e.getMessage());
                    } else {
                        listener.onError(10040, 1007, "闹钟设置失败");
                    }
                }
            }

            @Override
            public void onComplete() {
                if (alarmListener != null) {
                    DraraLorManager.getInstance().removeListener(alarmListener);
                    alarmListener = null;
                }
            }
        });
    }

    /**
     * Listener slots for the sedentary-reminder write and the step-target write. Each is replaced
     * per call and cleared by its chain's terminal callbacks.
     */
    public CSCmdListener sitTipsListener;
    public CSCmdListener stepTargetListener;

    /**
     * Sends ZFStepTargetSetCmd with the setting data as an int and waits for reply 89. There is no
     * low-power step, and because there is no subscribeOn, the connection check and the send run
     * on the caller's thread. Success is reported under operation 10046.
     */
    private void setStepTarget(final CSDeviceSettingConfig csDeviceSettingConfig, final CSBaseListener listener) {
        Observable.create(new ObservableOnSubscribe<CSMeasureResponse>() {
            @Override
            public void subscribe(final ObservableEmitter<CSMeasureResponse> emitter) throws Exception {
                if(!CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState()){
                    emitter.onError(new CSOkHttpError(3405,"请先连接设备"));
                    return;
                }
                if (stepTargetListener != null) {
                    DraraLorManager.getInstance().removeListener(stepTargetListener);
                }
                CSLOG.d(TAG, "发送计步目标");
                stepTargetListener = new CSCmdListener() {
                    @Override
                    public void onSuccess(int command, Object o) {
                        if (89 == command) {
                            CSLOG.d(TAG, "发送计步目标:");
                            emitter.onNext(new CSMeasureResponse());
                            emitter.onComplete();
                        }
                    }

                    @Override
                    public void onError(int command, final int errorType, String message) {
                        if (89 == command) {
                            emitter.onError(new CSOkHttpError(errorType, message));
                        }
                    }
                };
                try {
                    DraraLorManager.getInstance().addListener(stepTargetListener);
                    // (int) on an Object unboxes an Integer. Null or any other type throws, which
                    // is caught and reported as error 101.
                    DraraLorManager.getInstance().sendCmd(new ZFStepTargetSetCmd((int) csDeviceSettingConfig.getSettingData()), 1000 * 4);
                } catch (Exception e) {
                    emitter.onError(new CSOkHttpError(101, "请确认设置的参数是否合法"));
                }
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<CSMeasureResponse>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(CSMeasureResponse csMeasureResponse) {
                if (listener != null) {
                    listener.onSuccess(10046, null);
                }
            }

            @Override
            public void onError(Throwable e) {
                if (stepTargetListener != null) {
                    DraraLorManager.getInstance().removeListener(stepTargetListener);
                    stepTargetListener = null;
                }
                if (listener != null) {
                    if (e != null && e instanceof CSOkHttpError) {
                        listener.onError(10046, ((CSOkHttpError) e).getType(), e.getMessage());
                    } else {
                        listener.onError(10046, 1007, "发送计步目标失败");
                    }
                }
            }

            @Override
            public void onComplete() {
                if (stepTargetListener != null) {
                    DraraLorManager.getInstance().removeListener(stepTargetListener);
                    stepTargetListener = null;
                }
            }
        });
    }

    /**
     * Slot shared by both steps of restoreSystemSettings.
     */
    public CSCmdListener restoreSettingsListener;

    /**
     * After the low-power step, sends ZFSystemFormatCmd with a 3000 ms timeout and waits for code
     * 119. The config is only checked for null; its contents are not used. Success is reported
     * under operation 10106.
     */
    private void restoreSystemSettings(final CSDeviceSettingConfig csDeviceSettingConfig, final CSBaseListener listener) {

        Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(final ObservableEmitter<Integer> emitter) throws Exception {
                if(!CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState()){
                    emitter.onError(new CSOkHttpError(3405,"请先连接设备"));
                    return;
                }
                if (restoreSettingsListener != null) {
                    DraraLorManager.getInstance().removeListener(restoreSettingsListener);
                }
                CSLOG.d(TAG, "退出低功耗");
                // Low-power step, handled the same way as in the other setters: either outcome for
                // 226 or 114 moves the chain on.
                restoreSettingsListener = new CSCmdListener() {
                    boolean handled = false;

                    @Override
                    public void onSuccess(int command, Object o) {
                        if (226 == command || 114 == command) {
                            handled = true;
                            emitter.onNext(7);
                            emitter.onComplete();
                        }
                    }

                    @Override
                    public void onError(int command, int errorType, String message) {
                        if (114 == command || 226 == command) {
                            emitter.onNext(6);
                            emitter.onComplete();
                        }
                    }
                };
                DraraLorManager.getInstance().addListener(restoreSettingsListener);
                DraraLorManager.getInstance().sendCmd(new ZFLowPowerCmd(0), 300);
            }
        })
                .subscribeOn(Schedulers.io())
                .delay(300, TimeUnit.MILLISECONDS)
                .flatMap(new Function<Integer, ObservableSource<CSMeasureResponse>>() {
                    @Override
                    public ObservableSource<CSMeasureResponse> apply(Integer value) throws Exception {
                        if (restoreSettingsListener != null) {

                            DraraLorManager.getInstance().removeListener(restoreSettingsListener);
                        }
                        CSLOG.d(TAG, "恢复系统设置");
                        return Observable.create(new ObservableOnSubscribe<CSMeasureResponse>() {
                            @Override
                            public void subscribe(final ObservableEmitter<CSMeasureResponse> emitter) throws Exception {
                                restoreSettingsListener = new CSCmdListener() {
                                    @Override
                                    public void onSuccess(int command, Object o) {
                                        if (119 == command) {
                                            CSLOG.d(TAG, "恢复系统设置成功");
                                            emitter.onNext(new CSMeasureResponse(0, null));
                                            emitter.onComplete();
                                        }
                                    }

                                    @Override
                                    public void onError(int command, final int errorType, String message) {
                                        if (119 == command) {
                                            emitter.onError(new CSOkHttpError(errorType, message));
                                        }
                                    }
                                };
                                // A null config leaves the chain waiting with no listener
                                // installed and no command sent.
                                if (csDeviceSettingConfig != null) {
                                    DraraLorManager.getInstance().addListener(restoreSettingsListener);
                                    ZFSystemFormatCmd testCsSystemFormatCmd = new ZFSystemFormatCmd();
                                    DraraLorManager.getInstance().sendCmd(testCsSystemFormatCmd, 1000 * 3);
                                }
                            }
                        });
                    }
                }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<CSMeasureResponse>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(CSMeasureResponse csMeasureResponse) {
                if (listener != null) {
                    listener.onSuccess(10106, null);
                }
            }

            @Override
            public void onError(Throwable e) {
                if (restoreSettingsListener != null) {
                    DraraLorManager.getInstance().removeListener(restoreSettingsListener);
                    restoreSettingsListener = null;
                }
                if (listener != null) {
                    if (e != null && e instanceof CSOkHttpError) {
                        listener.onError(10106, ((CSOkHttpError) e).getType(), e.getMessage());
                    } else {
                        listener.onError(10106, 1007, "恢复系统设置失败");
                    }
                }
            }

            @Override
            public void onComplete() {
                if (restoreSettingsListener != null) {
                    DraraLorManager.getInstance().removeListener(restoreSettingsListener);
                    restoreSettingsListener = null;
                }
            }
        });
    }

    /**
     * Slot shared by both steps of sendWeather.
     */
    public CSCmdListener weatherListener;

    /**
     * After the low-power step, sends one ZFWeatherCmd built from up to three WeatherBean entries
     * and waits for reply 87, with a 5000 ms timeout. Error type 110 on that code is treated as
     * success, as in the time sync of bindDevice. Success is reported under operation 10044.
     */
    private void sendWeather(final CSDeviceSettingConfig csDeviceSettingConfig, final CSBaseListener listener) {
        Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(final ObservableEmitter<Integer> emitter) throws Exception {
                if(!CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState()){
                    emitter.onError(new CSOkHttpError(3405,"请先连接设备"));
                    return;
                }
                if (weatherListener != null) {
                    DraraLorManager.getInstance().removeListener(weatherListener);
                }
                CSLOG.d(TAG, "退出低功耗");
                weatherListener = new CSCmdListener() {
                    boolean handled = false;

                    @Override
                    public void onSuccess(int command, Object o) {
                        if (226 == command || 114 == command) {
                            handled = true;
                            emitter.onNext(7);
                            emitter.onComplete();
                        }
                    }

                    @Override
                    public void onError(int command, int errorType, String message) {
                        if (114 == command || 226 == command) {
                            emitter.onNext(6);
                            emitter.onComplete();
                        }
                    }
                };
                DraraLorManager.getInstance().addListener(weatherListener);
                DraraLorManager.getInstance().sendCmd(new ZFLowPowerCmd(0), 300);
            }
        })
                .subscribeOn(Schedulers.io())
                .delay(300, TimeUnit.MILLISECONDS)
                .flatMap(new Function<Integer, ObservableSource<CSMeasureResponse>>() {
                    @Override
                    public ObservableSource<CSMeasureResponse> apply(Integer value) throws Exception {
                        if (weatherListener != null) {

                            DraraLorManager.getInstance().removeListener(weatherListener);
                        }
                        CSLOG.d(TAG, "发送天气");
                        return Observable.create(new ObservableOnSubscribe<CSMeasureResponse>() {
                            @Override
                            public void subscribe(final ObservableEmitter<CSMeasureResponse> emitter) throws Exception {
                                weatherListener = new CSCmdListener() {
                                    @Override
                                    public void onSuccess(int command, Object o) {
                                        if (87 == command) {
                                            CSLOG.d(TAG, "发送天气成功:");
                                            emitter.onNext(new CSMeasureResponse());
                                            emitter.onComplete();
                                        }
                                    }

                                    @Override
                                    public void onError(int command, final int errorType, String message) {
                                        if (87 == command) {
                                            if (errorType == 110) {
                                                if (!emitter.isDisposed()) {
                                                    emitter.onNext(new CSMeasureResponse());
                                                    emitter.onComplete();
                                                }
                                            } else {
                                                emitter.onError(new CSOkHttpError(errorType, message));
                                            }
                                        }
                                    }
                                };
                                DraraLorManager.getInstance().addListener(weatherListener);
                                //优先使用已保存的天气，没有保存时才使用传入的数据
                                ArrayList<WeatherBean> weatherBeans = CSPreferenceSettingUtils.getWeather();
                                if (null == weatherBeans) {
                                    if (null != csDeviceSettingConfig && null != csDeviceSettingConfig.getSettingData() && csDeviceSettingConfig.getSettingData() instanceof ArrayList) {
                                        weatherBeans = (ArrayList<WeatherBean>) csDeviceSettingConfig.getSettingData();
                                    }
                                }

                                if(null != weatherBeans) {
                                    // An empty list passes the null check, but get(0) then throws,
                                    // and the catch turns that into an error.
                                    try {
                                        Calendar c = Calendar.getInstance();
                                        String simpleDateFormatStr = "yyyy-MM-dd HH:mm:ss";
                                        // The length of the first entry's datatime chooses the
                                        // parse pattern: more than 10 characters uses yyyy-MM-dd
                                        // HH:mm:ss, fewer than 10 uses yyyyMMdd, and exactly 10
                                        // uses yyyy-MM-dd. A 19-character value takes the first
                                        // pattern and an 8-character one the second. The value set
                                        // just before this is always overwritten.
                                        if(weatherBeans.get(0).getDatatime().length() > 10){
                                            simpleDateFormatStr = "yyyy-MM-dd HH:mm:ss";
                                        }else if(weatherBeans.get(0).getDatatime().length() < 10){
                                            simpleDateFormatStr = "yyyyMMdd";
                                        }else{
                                            simpleDateFormatStr = "yyyy-MM-dd";
                                        }
                                        // Only the first entry's time is sent. Year, month, day,
                                        // hour and minute are read back from a Calendar set to the
                                        // parsed milliseconds.
                                        c.setTimeInMillis(CSDateFormatUtil.getLong(weatherBeans.get(0).getDatatime(), simpleDateFormatStr));
                                        int year = c.get(Calendar.YEAR);
                                        // Calendar.MONTH counts from 0, so the first month of the
                                        // year reads as 0 and is sent as 1.
                                        int month = c.get(Calendar.MONTH) + 1;
                                        int day = c.get(Calendar.DATE);
                                        int hour = c.get(Calendar.HOUR_OF_DAY);
                                        int minutes = c.get(Calendar.MINUTE);
                                        // With three or more entries, entries 1 and 2 add their
                                        // adCode and high and low temperatures. With fewer entries
                                        // those six values are sent as 0. Entries after the third
                                        // are ignored.
                                        if(weatherBeans.size()>=3){
                                            // Empty humidity is sent as 0. A non-numeric value
                                            // throws NumberFormatException and fails the call
                                            // through the catch below, with the fallback code
                                            // 1007.
                                            DraraLorManager.getInstance().sendCmd(new ZFWeatherCmd(weatherBeans.get(0).getAdCode(),
                                                    weatherBeans.get(0).getCity(), year, month, day, hour, minutes,
                                                    TextUtils.isEmpty(weatherBeans.get(0).getHumidity()) ? 0 : Integer.parseInt(weatherBeans.get(0).getHumidity()),
                                                    weatherBeans.get(0).getTemp(), weatherBeans.get(0).getTempHigh(), weatherBeans.get(0).getTempLow(), weatherBeans.get(0).getWindInfo(),
                                                    weatherBeans.get(1).getAdCode(), weatherBeans.get(1).getTempHigh(), weatherBeans.get(1).getTempLow(),
                                                    weatherBeans.get(2).getAdCode(), weatherBeans.get(2).getTempHigh(), weatherBeans.get(2).getTempLow()), 1000 * 5);
                                        }else {
                                            DraraLorManager.getInstance().sendCmd(new ZFWeatherCmd(weatherBeans.get(0).getAdCode(),
                                                    weatherBeans.get(0).getCity(), year, month, day, hour, minutes,
                                                    TextUtils.isEmpty(weatherBeans.get(0).getHumidity()) ? 0 : Integer.parseInt(weatherBeans.get(0).getHumidity()),
                                                    weatherBeans.get(0).getTemp(), weatherBeans.get(0).getTempHigh(), weatherBeans.get(0).getTempLow(), weatherBeans.get(0).getWindInfo(),
                                                    0, 0, 0,
                                                    0, 0, 0), 1000 * 5);
                                        }
                                    } catch (Exception e) {
                                        // Exceptions while building or sending the command are
                                        // logged and fail the call.
                                        e.printStackTrace();
                                        if (!emitter.isDisposed()) {
                                            emitter.onError(e);
                                        }
                                    }
                                }else{
                                    // With nothing stored and no usable config data, the call
                                    // fails with 101.
                                    emitter.onError(new CSOkHttpError(101, "没有天气数据下发"));
                                }
                            }
                        });
                    }
                }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<CSMeasureResponse>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(CSMeasureResponse csMeasureResponse) {
                if (listener != null) {
                    listener.onSuccess(10044, null);
                }
            }

            @Override
            public void onError(Throwable e) {
                if (weatherListener != null) {
                    DraraLorManager.getInstance().removeListener(weatherListener);
                    weatherListener = null;
                }
                if (listener != null) {
                    if (e != null && e instanceof CSOkHttpError) {
                        listener.onError(10044, ((CSOkHttpError) e).getType(), e.getMessage());
                    } else {
                        listener.onError(10044, 1007, "发送天气失败");
                    }
                }
            }

            @Override
            public void onComplete() {
                if (weatherListener != null) {
                    DraraLorManager.getInstance().removeListener(weatherListener);
                    weatherListener = null;
                }
            }
        });
    }

    /**
     * Slot shared by both steps of sendNotifyContent.
     */
    public CSCmdListener notifyContentListener;

    /**
     * Sends the caller's ZFSendNotifyContentCmd as it is, after the low-power step, and waits for
     * reply 99. Success is reported under operation 10058. Without subscribeOn, the first step
     * runs on the caller's thread, and the 300 ms delay moves the rest to RxJava's computation
     * scheduler.
     */
    private void sendNotifyContent(final ZFSendNotifyContentCmd zFSendNotifyContentCmd, final CSBaseListener listener) {

        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(final ObservableEmitter<String> emitter) throws Exception {
                if (notifyContentListener != null) {
                    DraraLorManager.getInstance().removeListener(notifyContentListener);
                }
                if(!CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState()){
                    emitter.onError(new CSOkHttpError(3405,"设备未连接"));
                    return;
                }
                // Low-power step of this chain. Either outcome for code 114 or 226 continues with
                // an empty string.
                notifyContentListener = new CSCmdListener() {

                    @Override
                    public void onSuccess(int command, Object o) {
                        if (114 == command || 226 == command) {
                            emitter.onNext("");
                            emitter.onComplete();
                        }
                    }

                    @Override
                    public void onError(int command, int errorType, String message) {
                        if (114 == command || 226 == command) {
                            emitter.onNext("");
                            emitter.onComplete();
                        }
                    }
                };
                DraraLorManager.getInstance().addListener(notifyContentListener);
                DraraLorManager.getInstance().sendCmd(new ZFLowPowerCmd(0), 300);
            }
        })
                .delay(300, TimeUnit.MILLISECONDS)
                .flatMap(new Function<String, ObservableSource<CSMeasureResponse>>() {
                    @Override
                    public ObservableSource<CSMeasureResponse> apply(String notifyContentCmd) throws Exception {
                        if (notifyContentListener != null) {
                            DraraLorManager.getInstance().removeListener(notifyContentListener);
                        }
                        CSLOG.d(TAG, "发送通知内容");
                        return Observable.create(new ObservableOnSubscribe<CSMeasureResponse>() {
                            @Override
                            public void subscribe(final ObservableEmitter<CSMeasureResponse> emitter) throws Exception {
                                notifyContentListener = new CSCmdListener() {

                                    @Override
                                    public void onSuccess(int command, Object o) {
                                        if (99 == command) {
                                            CSLOG.d(TAG, "发送通知内容:" + command);
                                            emitter.onNext(new CSMeasureResponse());
                                            emitter.onComplete();
                                        }
                                    }

                                    @Override
                                    public void onError(int command, final int errorType, String message) {
                                        if (99 == command) {
                                            emitter.onError(new CSOkHttpError(errorType, message));
                                        }
                                    }
                                };

                                // An exception while adding the listener or sending is reported as
                                // 101.
                                try {
                                    DraraLorManager.getInstance().addListener(notifyContentListener);
                                    DraraLorManager.getInstance().sendCmd(zFSendNotifyContentCmd, 1000 * 4);
                                } catch (Exception e) {
                                    emitter.onError(new CSOkHttpError(101, "请确认设置的参数是否合法"));
                                }
                            }
                        });
                    }
                }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<CSMeasureResponse>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(CSMeasureResponse csMeasureResponse) {
                if (listener != null) {
                    listener.onSuccess(10058, null);
                }
            }

            @Override
            public void onError(Throwable e) {
                if (notifyContentListener != null) {
                    DraraLorManager.getInstance().removeListener(notifyContentListener);
                    notifyContentListener = null;
                }
                if (listener != null) {
                    // A CSOkHttpError keeps its type. Any other failure is reported as 1007.
                    if (e != null && e instanceof CSOkHttpError) {
                        listener.onError(10058, ((CSOkHttpError) e).getType(), e.getMessage());
                    } else {
                        listener.onError(10058, 1007, "发送计步目标失败");
                    }
                }
            }

            @Override
            public void onComplete() {
                if (notifyContentListener != null) {
                    DraraLorManager.getInstance().removeListener(notifyContentListener);
                    notifyContentListener = null;
                }
            }
        });
    }

    /**
     * Slot shared by both steps of getNotifyOnOff.
     */
    public CSCmdListener notifyStateListener;

    /**
     * Reads notification switch states after the low-power step. A type of -1 asks for groups 0, 1
     * and 2 in one ZFSendGetNotifyOnOffCmd, and any other value asks for that group alone. Reply
     * 236 carries the data, which reaches the listener under operation 10056. Errors for 100 or
     * 236 fail the call.
     */
    private void getNotifyOnOff(final int type, final CSBaseListener listener) {

        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(final ObservableEmitter<String> emitter) throws Exception {
                if (notifyStateListener != null) {
                    DraraLorManager.getInstance().removeListener(notifyStateListener);
                }
                if(!CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState()){
                    emitter.onError(new CSOkHttpError(3405,"设备未连接"));
                    return;
                }
                notifyStateListener = new CSCmdListener() {

                    @Override
                    public void onSuccess(int command, Object o) {
                        if (114 == command || 226 == command) {
                            emitter.onNext("");
                            emitter.onComplete();
                        }
                    }

                    @Override
                    public void onError(int command, int errorType, String message) {
                        if (114 == command || 226 == command) {
                            emitter.onNext("");
                            emitter.onComplete();
                        }
                    }
                };
                DraraLorManager.getInstance().addListener(notifyStateListener);
                DraraLorManager.getInstance().sendCmd(new ZFLowPowerCmd(0), 300);
            }
        })
                .delay(300, TimeUnit.MILLISECONDS)
                .flatMap(new Function<String, ObservableSource<CSMeasureResponse>>() {
                    @Override
                    public ObservableSource<CSMeasureResponse> apply(String notifyContentCmd) throws Exception {
                        if (notifyStateListener != null) {
                            DraraLorManager.getInstance().removeListener(notifyStateListener);
                        }
                        CSLOG.d(TAG, "首先让模块退出低功耗");
                        return Observable.create(new ObservableOnSubscribe<CSMeasureResponse>() {
                            @Override
                            public void subscribe(final ObservableEmitter<CSMeasureResponse> emitter) throws Exception {
                                notifyStateListener = new CSCmdListener() {

                                    @Override
                                    public void onSuccess(int command, Object o) {
                                        if (236 == command) {
                                            // The raw reply object is wrapped with its code, and
                                            // onNext hands getData() to the listener unchanged.
                                            emitter.onNext(new CSMeasureResponse(236, o));
                                            emitter.onComplete();
                                        }
                                    }

                                    @Override
                                    public void onError(int command, final int errorType, String message) {
                                        if (100 == command ||
                                                236 == command) {
                                            emitter.onError(new CSOkHttpError(errorType, message));
                                        }
                                    }
                                };
                                DraraLorManager.getInstance().addListener(notifyStateListener);
                                // -1 表示查询全部三种开关
                                if(-1 == type) {
                                    DraraLorManager.getInstance().sendCmd(new ZFSendGetNotifyOnOffCmd(new int[]{0, 1, 2}), 1000 * 4);
                                }else{
                                    DraraLorManager.getInstance().sendCmd(new ZFSendGetNotifyOnOffCmd(new int[] { type }), 1000 * 4);
                                }
                            }
                        });
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<CSMeasureResponse>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(CSMeasureResponse csMeasureResponse) {
                if (listener != null) {
                    listener.onSuccess(10056, csMeasureResponse.getData());
                }
            }

            @Override
            public void onError(Throwable e) {
                if (listener != null) {
                    // A CSOkHttpError keeps its type, for example 3405. Any other failure is
                    // reported as 4100.
                    if (e instanceof CSOkHttpError) {
                        listener.onError(10056, ((CSOkHttpError) e).getType(), e.getMessage());
                    } else {
                        listener.onError(10056, 4100, "获取失败");

                    }
                }
                if (notifyStateListener != null) {
                    DraraLorManager.getInstance().removeListener(notifyStateListener);
                    notifyStateListener = null;
                }

            }

            @Override
            public void onComplete() {
                if (notifyStateListener != null) {
                    DraraLorManager.getInstance().removeListener(notifyStateListener);
                    notifyStateListener = null;
                }

            }
        });
    }

    /**
     * Slot shared by both steps of setNotifyOnOff.
     */
    public CSCmdListener notifySwitchListener;

    /**
     * Sends ZFSendNotifyOnOffCmd built from the caller's list, after the low-power step, and waits
     * for reply 98. Success is reported under operation 10057. Building or sending the command
     * inside the try turns a thrown exception into error 101.
     */
    private void setNotifyOnOff(final ArrayList<NotifyOnOffCmdData> data, final CSBaseListener listener) {

        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(final ObservableEmitter<String> emitter) throws Exception {
                if (notifySwitchListener != null) {
                    DraraLorManager.getInstance().removeListener(notifySwitchListener);
                }
                if(!CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState()){
                    emitter.onError(new CSOkHttpError(3405,"设备未连接"));
                    return;
                }
                notifySwitchListener = new CSCmdListener() {

                    @Override
                    public void onSuccess(int command, Object o) {
                        if (114 == command || 226 == command) {
                            emitter.onNext("");
                            emitter.onComplete();
                        }
                    }

                    @Override
                    public void onError(int command, int errorType, String message) {
                        if (114 == command || 226 == command) {
                            emitter.onNext("");
                            emitter.onComplete();
                        }
                    }
                };
                DraraLorManager.getInstance().addListener(notifySwitchListener);
                DraraLorManager.getInstance().sendCmd(new ZFLowPowerCmd(0), 300);
            }
        })
                .delay(300, TimeUnit.MILLISECONDS)
                .flatMap(new Function<String, ObservableSource<CSMeasureResponse>>() {
                    @Override
                    public ObservableSource<CSMeasureResponse> apply(String notifyContentCmd) throws Exception {
                        if (notifySwitchListener != null) {
                            DraraLorManager.getInstance().removeListener(notifySwitchListener);
                        }
                        CSLOG.d(TAG, "发送通知设置开关");
                        return Observable.create(new ObservableOnSubscribe<CSMeasureResponse>() {
                            @Override
                            public void subscribe(final ObservableEmitter<CSMeasureResponse> emitter) throws Exception {
                                notifySwitchListener = new CSCmdListener() {

                                    @Override
                                    public void onSuccess(int command, Object o) {
                                        if (98 == command) {
                                            CSLOG.d(TAG, "发送通知设置开关:" + command);
                                            emitter.onNext(new CSMeasureResponse());
                                            emitter.onComplete();
                                        }
                                    }

                                    @Override
                                    public void onError(int command, final int errorType, String message) {
                                        if (98 == command) {
                                            emitter.onError(new CSOkHttpError(errorType, message));
                                        }
                                    }
                                };

                                try {
                                    DraraLorManager.getInstance().addListener(notifySwitchListener);
                                    DraraLorManager.getInstance().sendCmd(new ZFSendNotifyOnOffCmd(data), 1000 * 4);
                                } catch (Exception e) {
                                    emitter.onError(new CSOkHttpError(101, "请确认设置的参数是否合法"));
                                }
                            }
                        });
                    }
                }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<CSMeasureResponse>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(CSMeasureResponse csMeasureResponse) {
                if (listener != null) {
                    listener.onSuccess(10057, null);
                }
            }

            @Override
            public void onError(Throwable e) {
                if (notifySwitchListener != null) {
                    DraraLorManager.getInstance().removeListener(notifySwitchListener);
                    notifySwitchListener = null;
                }
                if (listener != null) {
                    if (e != null && e instanceof CSOkHttpError) {
                        listener.onError(10057, ((CSOkHttpError) e).getType(), e.getMessage());
                    } else {
                        listener.onError(10057, 1007, "发送计步目标失败");
                    }
                }
            }

            @Override
            public void onComplete() {
                if (notifySwitchListener != null) {
                    DraraLorManager.getInstance().removeListener(notifySwitchListener);
                    notifySwitchListener = null;
                }
            }
        });
    }

    /**
     * Slot used by both steps of setAlarm.
     */
    public CSCmdListener alarmListener;

    /**
     * Reads stored alarms or drug reminders after the low-power step. A config of 1 or 3 sends
     * ZFGetAlarmCmd, and any other value sends ZFGetDrugCmd. Reply 213 or 214 carries the data,
     * which goes to the listener under operation 10048, and errors for 213, 214, 90 or 92 fail the
     * call. Its slot is drugListener, separate from setAlarm's alarmListener, so a read and a
     * write do not replace each other's listener.
     */
    private void getDrugOrAlarm(final int config, final CSBaseListener listener) {

        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(final ObservableEmitter<String> emitter) throws Exception {
                if (drugListener != null) {
                    DraraLorManager.getInstance().removeListener(drugListener);
                }
                if(!CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState()){
                    emitter.onError(new CSOkHttpError(3405,"设备未连接"));
                    return;
                }
                drugListener = new CSCmdListener() {

                    @Override
                    public void onSuccess(int command, Object o) {
                        if (226 == command || 114 == command) {
                            emitter.onNext("");
                            emitter.onComplete();
                        }
                    }

                    @Override
                    public void onError(int command, int errorType, String message) {
                        if (114 == command || 226 == command) {
                            emitter.onNext("");
                            emitter.onComplete();
                        }
                    }
                };
                DraraLorManager.getInstance().addListener(drugListener);
                DraraLorManager.getInstance().sendCmd(new ZFLowPowerCmd(0), 300);
            }
        })
                .delay(300, TimeUnit.MILLISECONDS)
                .flatMap(new Function<String, ObservableSource<CSMeasureResponse>>() {
                    @Override
                    public ObservableSource<CSMeasureResponse> apply(String notifyContentCmd) throws Exception {
                        if (drugListener != null) {
                            DraraLorManager.getInstance().removeListener(drugListener);
                        }
                        CSLOG.d(TAG, "首先让模块退出低功耗");
                        return Observable.create(new ObservableOnSubscribe<CSMeasureResponse>() {
                            @Override
                            public void subscribe(final ObservableEmitter<CSMeasureResponse> emitter) throws Exception {
                                drugListener = new CSCmdListener() {

                                    @Override
                                    public void onSuccess(int command, Object o) {
                                        // Either code is wrapped with its data. onNext passes only
                                        // getData() on, so the listener cannot tell from the
                                        // callback which code arrived.
                                        if (213 == command) {
                                            emitter.onNext(new CSMeasureResponse(213, o));
                                            emitter.onComplete();
                                        } else if (214 == command) {
                                            emitter.onNext(new CSMeasureResponse(214, o));
                                            emitter.onComplete();
                                        }
                                    }

                                    @Override
                                    public void onError(int command, final int errorType, String message) {
                                        if (213 == command ||
                                                214 == command ||
                                                90 == command ||
                                                92 == command)
                                            emitter.onError(new CSOkHttpError(errorType, message));
                                    }
                                };
                                DraraLorManager.getInstance().addListener(drugListener);
                                if (config == 1 || config == 3) {
                                    DraraLorManager.getInstance().sendCmd(new ZFGetAlarmCmd(), 1000 * 4);
                                } else {
                                    DraraLorManager.getInstance().sendCmd(new ZFGetDrugCmd(), 1000 * 4);
                                }
                            }
                        });
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<CSMeasureResponse>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(CSMeasureResponse csMeasureResponse) {
                if (listener != null) {
                    listener.onSuccess(10048, csMeasureResponse.getData());
                }
            }

            @Override
            public void onError(Throwable e) {
                if (listener != null) {
                    if (e instanceof CSOkHttpError) {
                        listener.onError(10048, ((CSOkHttpError) e).getType(), e.getMessage());
                    } else {
                        listener.onError(10048, 4100, "获取失败");
                    }
                }
                if (drugListener != null) {
                    DraraLorManager.getInstance().removeListener(drugListener);
                    drugListener = null;
                }

            }

            @Override
            public void onComplete() {
                if (drugListener != null) {
                    DraraLorManager.getInstance().removeListener(drugListener);
                    drugListener = null;
                }

            }
        });
    }

    /**
     * Slot for the single step of findWatch.
     */
    public CSCmdListener findWatchListener;

    /**
     * Sends ZFFoundWatchSetCmd with the Integer setting data and waits for reply 91, with no
     * low-power step. Success is reported under operation 10045 and a bad payload as 101. The
     * connection check and send run on the caller's thread.
     */
    private void findWatch(final CSDeviceSettingConfig csDeviceSettingConfig, final CSBaseListener listener) {
        Observable.create(new ObservableOnSubscribe<CSMeasureResponse>() {
            @Override
            public void subscribe(final ObservableEmitter<CSMeasureResponse> emitter) throws Exception {
                if(!CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState()){
                    emitter.onError(new CSOkHttpError(3405,"请先连接设备"));
                    return;
                }
                if (findWatchListener != null) {
                    DraraLorManager.getInstance().removeListener(findWatchListener);
                }
                CSLOG.d(TAG, "发送找手表");
                findWatchListener = new CSCmdListener() {
                    @Override
                    public void onSuccess(int command, Object o) {
                        if (91 == command) {
                            CSLOG.d(TAG, "发送找手表成功");
                            emitter.onNext(new CSMeasureResponse());
                            emitter.onComplete();
                        }
                    }

                    @Override
                    public void onError(int command, final int errorType, String message) {
                        if (91 == command) {
                            emitter.onError(new CSOkHttpError(errorType, message));
                        }
                    }
                };
                try {
                    DraraLorManager.getInstance().addListener(findWatchListener);
                    DraraLorManager.getInstance().sendCmd(new ZFFoundWatchSetCmd((int) csDeviceSettingConfig.getSettingData()), 1000 * 4);
                } catch (Exception e) {
                    emitter.onError(new CSOkHttpError(101, "请确认设置的参数是否合法"));
                }
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<CSMeasureResponse>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(CSMeasureResponse csMeasureResponse) {
                if (listener != null) {
                    listener.onSuccess(10045, null);
                }
            }

            @Override
            public void onError(Throwable e) {
                if (findWatchListener != null) {
                    DraraLorManager.getInstance().removeListener(findWatchListener);
                    findWatchListener = null;
                }
                if (listener != null) {
                    if (e != null && e instanceof CSOkHttpError) {
                        listener.onError(10045, ((CSOkHttpError) e).getType(), e.getMessage());
                    } else {
                        listener.onError(10045, 1007, "发送天气失败");
                    }
                }
            }

            @Override
            public void onComplete() {
                if (findWatchListener != null) {
                    DraraLorManager.getInstance().removeListener(findWatchListener);
                    findWatchListener = null;
                }
            }
        });
    }

    /**
     * Slots for the drug/alarm read and for the battery and storage query.
     */
    public CSCmdListener drugListener;
    public CSCmdListener workStateListener;

    /**
     * Sends ZFGetWorkStateCmd and waits for reply 134, whose payload goes to the listener under
     * operation 10047. Errors for code 2 or 134 fail the call. The sync config is accepted but not
     * read.
     */
    private void getBatteryAndStorage(final CSDeviceSyncDataConfig csDeviceSettingConfig, final CSBaseListener listener) {
        Observable.create(new ObservableOnSubscribe<CSMeasureResponse>() {
            @Override
            public void subscribe(final ObservableEmitter<CSMeasureResponse> emitter) throws Exception {
                if(!CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState()){
                    emitter.onError(new CSOkHttpError(3405,"请先连接设备"));
                    return;
                }
                if (workStateListener != null) {
                    DraraLorManager.getInstance().removeListener(workStateListener);
                }
                CSLOG.d(TAG, "获取电量信息和存储空间");
                // Only reply 134 ends the wait successfully. Its payload is passed on untouched
                // inside a CSMeasureResponse.
                workStateListener = new CSCmdListener() {
                    @Override
                    public void onSuccess(int command, Object o) {

                        if (134 == command) {
                            CSLOG.d(TAG, "获取电量信息和存储空间:");
                            emitter.onNext(new CSMeasureResponse(134, o));
                            emitter.onComplete();
                        }
                    }

                    @Override
                    public void onError(int command, final int errorType, String message) {
                        if (2 == command || 134 == command) {
                            emitter.onError(new CSOkHttpError(errorType, message));
                        }
                    }
                };
                try {
                    DraraLorManager.getInstance().addListener(workStateListener);
                    DraraLorManager.getInstance().sendCmd(new ZFGetWorkStateCmd(), 1000 * 4);
                } catch (Exception e) {
                    emitter.onError(new CSOkHttpError(101, "请确认设置的参数是否合法"));
                }
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<CSMeasureResponse>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(CSMeasureResponse csMeasureResponse) {
                if (listener != null) {
                    listener.onSuccess(10047, csMeasureResponse.getData());
                }
            }

            @Override
            public void onError(Throwable e) {
                if (workStateListener != null) {
                    DraraLorManager.getInstance().removeListener(workStateListener);
                    workStateListener = null;
                }
                if (listener != null) {
                    if (e != null && e instanceof CSOkHttpError) {
                        listener.onError(10047, ((CSOkHttpError) e).getType(), e.getMessage());
                    } else {
                        listener.onError(10047, 1007, "获取电量信息失败");
                    }
                }
            }

            @Override
            public void onComplete() {
                if (workStateListener != null) {
                    DraraLorManager.getInstance().removeListener(workStateListener);
                    workStateListener = null;
                }
            }
        });
    }

    /**
     * Slots for the step-target read and the sedentary-setting read.
     */
    public CSCmdListener stepTargetQueryListener;
    public CSCmdListener longSitListener;


    /**
     * Reads the sedentary reminder setting with ZFGetLongSitCmd after the low-power step. Reply
     * 217 carries the data for operation 10051, and errors for 95 or 217 fail the call.
     */
    private void getLongSit(final CSBaseListener listener) {

        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(final ObservableEmitter<String> emitter) throws Exception {
                if (longSitListener != null) {
                    DraraLorManager.getInstance().removeListener(longSitListener);
                }
                if(!CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState()){
                    emitter.onError(new CSOkHttpError(3405,"设备未连接"));
                    return;
                }
                longSitListener = new CSCmdListener() {

                    @Override
                    public void onSuccess(int command, Object o) {
                        if (114 == command || 226 == command) {
                            emitter.onNext("");
                            emitter.onComplete();
                        }
                    }

                    @Override
                    public void onError(int command, int errorType, String message) {
                        if (114 == command || 226 == command) {
                            emitter.onNext("");
                            emitter.onComplete();
                        }
                    }
                };
                DraraLorManager.getInstance().addListener(longSitListener);
                DraraLorManager.getInstance().sendCmd(new ZFLowPowerCmd(0), 300);
            }
        })
                .delay(300, TimeUnit.MILLISECONDS)
                .flatMap(new Function<String, ObservableSource<CSMeasureResponse>>() {
                    @Override
                    public ObservableSource<CSMeasureResponse> apply(String notifyContentCmd) throws Exception {
                        if (longSitListener != null) {
                            DraraLorManager.getInstance().removeListener(longSitListener);
                        }
                        CSLOG.d(TAG, "首先让模块退出低功耗");
                        return Observable.create(new ObservableOnSubscribe<CSMeasureResponse>() {
                            @Override
                            public void subscribe(final ObservableEmitter<CSMeasureResponse> emitter) throws Exception {
                                // Replaces the low-power listener in the same slot. The flatMap
                                // has already removed the old one from DraraLorManager.
                                longSitListener = new CSCmdListener() {

                                    @Override
                                    public void onSuccess(int command, Object o) {
                                        if (217 == command) {
                                            emitter.onNext(new CSMeasureResponse(217, o));
                                            emitter.onComplete();
                                        }
                                    }

                                    @Override
                                    public void onError(int command, final int errorType, String message) {
                                        if (95 == command || 217 == command) {
                                            emitter.onError(new CSOkHttpError(errorType, message));
                                        }
                                    }
                                };
                                DraraLorManager.getInstance().addListener(longSitListener);
                                DraraLorManager.getInstance().sendCmd(new ZFGetLongSitCmd(), 1000 * 4);
                            }
                        });
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CSMeasureResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(CSMeasureResponse csMeasureResponse) {
                        if (listener != null) {
                            listener.onSuccess(10051, csMeasureResponse.getData());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (listener != null) {
                            if (e instanceof CSOkHttpError) {
                                listener.onError(10051, ((CSOkHttpError) e).getType(), e.getMessage());
                            } else {
                                listener.onError(10051, 4100, "获取失败");

                            }
                        }

                        if (longSitListener != null) {
                            DraraLorManager.getInstance().removeListener(longSitListener);
                            longSitListener = null;
                        }
                    }

                    @Override
                    public void onComplete() {
                        if (longSitListener != null) {
                            DraraLorManager.getInstance().removeListener(longSitListener);
                            longSitListener = null;
                        }

                    }
                });
    }

    /**
     * Reads the step target with ZFGetStepTargetCmd after the low-power step. Reply 215 carries
     * the data for operation 10052, and errors for 93 or 215 fail the call.
     */
    private void getStepTarget(final CSBaseListener listener) {

        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(final ObservableEmitter<String> emitter) throws Exception {
                if (stepTargetQueryListener != null) {
                    DraraLorManager.getInstance().removeListener(stepTargetQueryListener);
                }
                if(!CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState()){
                    emitter.onError(new CSOkHttpError(3405,"设备未连接"));
                    return;
                }
                stepTargetQueryListener = new CSCmdListener() {

                    @Override
                    public void onSuccess(int command, Object o) {
                        if (114 == command || 226 == command) {
                            emitter.onNext("");
                            emitter.onComplete();
                        }
                    }

                    @Override
                    public void onError(int command, int errorType, String message) {
                        if (114 == command || 226 == command) {
                            emitter.onNext("");
                            emitter.onComplete();
                        }
                    }
                };
                DraraLorManager.getInstance().addListener(stepTargetQueryListener);
                DraraLorManager.getInstance().sendCmd(new ZFLowPowerCmd(0), 300);
            }
        })
                .delay(300, TimeUnit.MILLISECONDS)
                .flatMap(new Function<String, ObservableSource<CSMeasureResponse>>() {
                    @Override
                    public ObservableSource<CSMeasureResponse> apply(String notifyContentCmd) throws Exception {
                        if (stepTargetQueryListener != null) {
                            DraraLorManager.getInstance().removeListener(stepTargetQueryListener);
                        }
                        CSLOG.d(TAG, "首先让模块退出低功耗");
                        return Observable.create(new ObservableOnSubscribe<CSMeasureResponse>() {
                            @Override
                            public void subscribe(final ObservableEmitter<CSMeasureResponse> emitter) throws Exception {
                                // Second-step listener. Only reply 215 succeeds, and its raw
                                // payload is wrapped for onNext to pass on.
                                stepTargetQueryListener = new CSCmdListener() {

                                    @Override
                                    public void onSuccess(int command, Object o) {
                                        if (215 == command) {
                                            emitter.onNext(new CSMeasureResponse(215, o));
                                            emitter.onComplete();
                                        }
                                    }

                                    @Override
                                    public void onError(int command, final int errorType, String message) {
                                        if (93 == command ||
                                                215 == command) {
                                            emitter.onError(new CSOkHttpError(errorType, message));
                                        }
                                    }
                                };
                                DraraLorManager.getInstance().addListener(stepTargetQueryListener);

                                DraraLorManager.getInstance().sendCmd(new ZFGetStepTargetCmd(), 1000 * 4);
                            }
                        });
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<CSMeasureResponse>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(CSMeasureResponse csMeasureResponse) {
                if (listener != null) {
                    listener.onSuccess(10052, csMeasureResponse.getData());
                }
            }

            @Override
            public void onError(Throwable e) {
                if (listener != null) {
                    if (e instanceof CSOkHttpError) {
                        listener.onError(10052, ((CSOkHttpError) e).getType(), e.getMessage());
                    } else {
                        listener.onError(10052, 4100, "获取失败");

                    }
                }
                if (stepTargetQueryListener != null) {
                    DraraLorManager.getInstance().removeListener(stepTargetQueryListener);
                    stepTargetQueryListener = null;
                }

            }

            @Override
            public void onComplete() {
                if (stepTargetQueryListener != null) {
                    DraraLorManager.getInstance().removeListener(stepTargetQueryListener);
                    stepTargetQueryListener = null;
                }
            }
        });
    }

    /**
     * Runs a full firmware update. It checks the connection and free space, asks the server for
     * the newest package, downloads and unzips it or reads a local directory or file instead, then
     * sends every file in order. Progress goes out through notifyUpdateProgress and the outcome
     * under operation 10016. A local directory or file in the config skips both the server query
     * and the download. CmdSendManager is put back to mode 0 on every terminal path.
     */
    @Override
    public void updateDevice(final CSDeviceUpdateConfig csDeviceUpdateConfig, final CSUpdateListener listener) {

        // Example: for an update started at T with updating still true, a call at T+2 min is
        // rejected with 3127, while at T+6 min (over 300000 ms) a new update may start. updating
        // is cleared by this chain's onError and onComplete and by bindDevice, but not by onNext.
        if (updating && System.currentTimeMillis() - lastUpdateStartTime <= 1000 * 60 * 5) {//5分钟只能对一块版本进行升级单
            if (listener != null) {
                listener.onError(10016, 3127, "正在升级中，请等待完成再重新开始");
            }
        } else {
            updating = true;
            lastUpdateStartTime = System.currentTimeMillis();
            Observable.create(new ObservableOnSubscribe<Integer>() {
                @Override
                public void subscribe(final ObservableEmitter<Integer> emitter) throws Exception {
                    // Both checks run before any network or device work. Not connected gives 3405,
                    // and too little space according to getSdcardUsableSpaceIsEnoughSize(15) gives
                    // 3491.
                    if(!CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState()){
                        emitter.onError(new CSOkHttpError(3405,"请先连接设备"));
                        return;
                    }else if(!CSFileUtils.getSdcardUsableSpaceIsEnoughSize(15)){
                        emitter.onError(new CSOkHttpError(3491,"空间不足以升级，请确认后再试"));
                        return;
                    }else {
                        emitter.onNext(7);
                        emitter.onComplete();
                    }
                }
            })
                    .subscribeOn(Schedulers.io())
                    .delay(300, TimeUnit.MILLISECONDS)
                    .flatMap(new ListenerRemover(this, listener))
                    .flatMap(new Function<Integer, ObservableSource<CSUpdateDevice>>() {
                        @Override
                        public ObservableSource<CSUpdateDevice> apply(Integer value) throws Exception {
                            CSLOG.d(TAG, "准备检测是否有新版本：");
                            // Progress values of 7, 15 and 25 mark the check, download and prepare
                            // stages. Each file then reports 25 plus its share of the remaining
                            // 75.
                            notifyUpdateProgress(listener, new CSUpdateProcessBean(7, 100, "检测是否有新版本", 0, null));


                            String version = "";
                            String comVersionString = "";
                            try {
                                // Same version parsing as in startUpdate. Any parse failure
                                // becomes 3138.
                                String[] makeStrings = CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getVersion().split("@");
                                String modVersionString = "";
                                String[] modVersions = makeStrings[0].split("\\.");
                                int modVersionOfDcb = Integer.parseInt(modVersions[2]);
                                if (modVersions.length > 3) {
                                    modVersionOfDcb = Integer.parseInt(modVersions[2]) * 16 + Integer.parseInt(modVersions[3]);
                                }
                                modVersionString = modVersions[0] + "." + modVersions[1] + "." + modVersionOfDcb;

                                String[] comVersions = makeStrings[2].split("\\.");
                                comVersionString = comVersions[0] + "." + comVersions[1] + "." + (Integer.parseInt(comVersions[2]) * 16 + Integer.parseInt(comVersions[3]));

                                String nVersion = makeStrings[10];
                                if (TextUtils.isEmpty(nVersion)) {
                                    nVersion = makeStrings[1];
                                }
                                String[] strings = nVersion.split("\\.");
                                int versionG = Integer.parseInt(strings[2]);
                                if (modVersions.length > 3) {
                                    versionG = Integer.parseInt(strings[2]) * 16 + Integer.parseInt(strings[3]);
                                }
                                nVersion = strings[0] + "." + strings[1] + "." + versionG;
                                version = nVersion + "." + modVersionString;
                            } catch (Exception e) {
                                e.printStackTrace();
                                throw new CSOkHttpError(3138, "固件版本不对");
                            }

                            int frameCount = getFrameCount();
                            if (TextUtils.isEmpty(csDeviceUpdateConfig.getLocalDirPath()) && TextUtils.isEmpty(csDeviceUpdateConfig.getLocalFilePath())) {
                                // The server query sends the connected device id as the snum
                                // parameter, where startUpdate sends the license.
                                return queryNewHardware("" + frameCount, (comVersionString), (version), CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDeviceId());
                            }
                            CSLOG.d(TAG, "跳过检测");
                            // With a local directory or file, an empty CSUpdateDevice stands in
                            // for the server record.
                            return Observable.just(new CSUpdateDevice());
                        }
                    })
                    .flatMap(new Function<CSUpdateDevice, ObservableSource<CSUpdateDevice>>() {
                        @Override
                        public ObservableSource<CSUpdateDevice> apply(final CSUpdateDevice csUpdateDevice) throws Exception {
                            if (TextUtils.isEmpty(csDeviceUpdateConfig.getLocalDirPath()) && TextUtils.isEmpty(csDeviceUpdateConfig.getLocalFilePath())) {
                                CSLOG.d(TAG, "准备下载固件中 ");
                                notifyUpdateProgress(listener, new CSUpdateProcessBean(15, 100, ". 下载固件中", 1, null));
                                // downloadFirmware sets realFilePath on the server record, and the
                                // next step unzips that file.
                                return downloadFirmware(csUpdateDevice);
                            }
                            CSLOG.d(TAG, "跳过下载");
                            // On the local path, the records built in the next step copy dnum,
                            // hnum, fnum, divisor and updatets from this empty CSUpdateDevice.
                            return Observable.just(new CSUpdateDevice());
                        }
                    }).delay(300, TimeUnit.MILLISECONDS)
                    .flatMap(new Function<CSUpdateDevice, ObservableSource<CSUpdateProcessBean>>() {
                        @Override
                        public ObservableSource<CSUpdateProcessBean> apply(CSUpdateDevice cUpdateDevice) throws Exception {
                            // Drops any update listener left from earlier before file sending
                            // starts.
                            if (updateListener != null) {

                                DraraLorManager.getInstance().removeListener(updateListener);
                            }
                            notifyUpdateProgress(listener, new CSUpdateProcessBean(25, 100, "准备烧录", 1, null));
                            String localDirPath;
                            if (TextUtils.isEmpty(csDeviceUpdateConfig.getLocalDirPath()) && TextUtils.isEmpty(csDeviceUpdateConfig.getLocalFilePath())) {
                                CSLOG.d(TAG, "开始读取有哪些文件  path:" + cUpdateDevice.getRealFilePath());
                                // A record without a real file path fails with 3137 before any
                                // unzip is tried.
                                if (TextUtils.isEmpty(cUpdateDevice.getRealFilePath())) {
                                    throw new CSOkHttpError(3137, "更新文件不存在");
                                }
                                // Example: a download saved at /d/update/2/5 unzips into
                                // /d/update/2/unzip/. That folder is deleted first, so files from
                                // an earlier package cannot mix in.
                                localDirPath = cUpdateDevice.getRealFilePath().substring(0, cUpdateDevice.getRealFilePath().lastIndexOf("/")) + "/unzip/";
                                CSFileUtils.delete(localDirPath);
                                CSZipUtil.unzip(cUpdateDevice.getRealFilePath(), localDirPath);
                            } else {
                                localDirPath = csDeviceUpdateConfig.getLocalDirPath();
                                CSLOG.d(TAG, "开始读取有哪些文件 本地地址path:" + localDirPath);
                            }

                            // Only subfolders are read, and files at the top level are ignored.
                            // Folder names match case-insensitively. The res, softSpart and watch
                            // folders contribute every file. The soft and cypress folders
                            // contribute only the first entry of listFiles, whose order
                            // File.listFiles does not guarantee. A local file given without a
                            // local directory is sent alone as the soft file.
                            File[] files = TextUtils.isEmpty(localDirPath) ? new File[0] : new File(localDirPath).listFiles();
                            ArrayList<CSUpdateDevice> sourceDevices = new ArrayList<CSUpdateDevice>();
                            CSUpdateDevice algorithmDevice = null;
                            CSUpdateDevice softDevice = null;
                            if (TextUtils.isEmpty(localDirPath)) {
                                // The MD5 is computed from the file's absolute path, while the
                                // record stores f.getPath().
                                File f = new File(csDeviceUpdateConfig.getLocalFilePath());
                                softDevice = new CSUpdateDevice(2, 0, cUpdateDevice.getDnum(), cUpdateDevice.getHnum(), cUpdateDevice.getFnum(), CSFileUtils.getFileMD5ByPath(f.getAbsolutePath()), f.getName(), cUpdateDevice.getDivisor(), cUpdateDevice.getUpdatets(), f.getPath());
                            }
                            for (File file : files) {
                                if (file.isDirectory()) {
                                    if (file.getName().equalsIgnoreCase("res")) {
                                        File[] file1s = file.listFiles();
                                        for (File f : file1s) {
                                            CSUpdateDevice update = new CSUpdateDevice(4, 0, cUpdateDevice.getDnum(), cUpdateDevice.getHnum(), cUpdateDevice.getFnum(), CSFileUtils.getFileMD5ByPath(f.getAbsolutePath()), f.getName(), cUpdateDevice.getDivisor(), cUpdateDevice.getUpdatets(), f.getPath());
                                            sourceDevices.add(update);
                                        }
                                    } else {
                                        if (file.getName().equalsIgnoreCase("soft")) {
                                            File[] F = file.listFiles();
                                            if (F != null && F.length >= 1) {
                                                File f = F[0];
                                                softDevice = new CSUpdateDevice(2, 0, cUpdateDevice.getDnum(), cUpdateDevice.getHnum(), cUpdateDevice.getFnum(), CSFileUtils.getFileMD5ByPath(f.getAbsolutePath()), f.getName(), cUpdateDevice.getDivisor(), cUpdateDevice.getUpdatets(), f.getPath());
                                            }
                                        } else {
                                            if (file.getName().equalsIgnoreCase("softSpart")) {
                                                File[] file1s = file.listFiles();
                                                for (File f : file1s) {
                                                    CSUpdateDevice update = new CSUpdateDevice(2, 1, cUpdateDevice.getDnum(), cUpdateDevice.getHnum(), cUpdateDevice.getFnum(), CSFileUtils.getFileMD5ByPath(f.getAbsolutePath()), f.getName(), cUpdateDevice.getDivisor(), cUpdateDevice.getUpdatets(), f.getPath());
                                                    sourceDevices.add(update);
                                                }
                                            } else {
                                                if (file.getName().equalsIgnoreCase("cypress")) {
                                                    File[] F = file.listFiles();
                                                    if (F != null && F.length >= 1) {
                                                        File f = F[0];
                                                        algorithmDevice = new CSUpdateDevice(6, 0, cUpdateDevice.getDnum(), cUpdateDevice.getHnum(), cUpdateDevice.getFnum(), CSFileUtils.getFileMD5ByPath(f.getAbsolutePath()), f.getName(), cUpdateDevice.getDivisor(), cUpdateDevice.getUpdatets(), f.getPath());
                                                    }
                                                } else {
                                                    if (file.getName().equalsIgnoreCase("watch")) {
                                                        File[] file1s = file.listFiles();
                                                        for (File f : file1s) {
                                                            CSUpdateDevice update = new CSUpdateDevice(5, 0, cUpdateDevice.getDnum(), cUpdateDevice.getHnum(), cUpdateDevice.getFnum(), CSFileUtils.getFileMD5ByPath(f.getAbsolutePath()), f.getName(), cUpdateDevice.getDivisor(), cUpdateDevice.getUpdatets(), f.getPath());
                                                            sourceDevices.add(update);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }

                            }

                            // Example: an algorithm file, three files from res and watch, and a
                            // soft file give a totalFileCount of 5. Index 0 sends the algorithm
                            // file, indexes 1 to 3 the listed files, and index 4 the soft file.
                            totalFileCount = sourceDevices.size();
                            if (null != algorithmDevice) {
                                totalFileCount++;
                            }
                            if (null != softDevice) {
                                totalFileCount++;
                            }
                            // No algorithm file, no soft file and no listed files means the
                            // package layout is unusable, reported as 3137.
                            if (totalFileCount == 0) {
                                throw new CSOkHttpError(3137, "下载下来文件结构不对");
                            }
                            // currentFileIndex restarts at 0 for this update. The per-file steps
                            // read it together with totalFileCount to compute percentages.
                            currentFileIndex = 0;
                            // 顺序：算法文件、其余文件、最后是软件包
                            Observable[] opservables = new Observable[totalFileCount];
                            opservables[0] = sendAlgorithmFile(algorithmDevice, listener);

                            if (sourceDevices.size() >= 1) {
                                for (int i = 1; i <= sourceDevices.size(); i++) {
                                    opservables[i] = sendUpdateFile(sourceDevices.get(i - 1), listener);
                                }
                            }
                            opservables[totalFileCount - 1] = sendUpdateFile(softDevice, listener);

                            // concatArray subscribes to each entry only after the previous one
                            // completes, so the files are sent strictly one after another and an
                            // error stops the rest.
                            return Observable.concatArray(opservables);
                        }
                    })
                    .flatMap(new UpgradeCheckMapper(this, listener))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<CSMeasureResponse>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(CSMeasureResponse csMeasureResponse) {
                            // On success the send mode returns to 0, and if a listener was given
                            // it gets 10016 and the stored license is set to an empty string.
                            // updating stays true until onComplete.
                            CmdSendManager.getInstance().setMode(0);
                            if (listener != null) {
                                listener.onSuccess(10016, "升级成功");
                                CSPreferenceSettingUtils.putLicense("");
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            CSLOG.e(TAG, "升级出错了  " + e.toString());
                            // On failure the mode is reset, updating is cleared so a new update
                            // may start at once, and the shared update listener is removed before
                            // the error is reported.
                            CmdSendManager.getInstance().setMode(0);
                            updating = false;
                            if (updateListener != null) {
                                DraraLorManager.getInstance().removeListener(updateListener);
                                updateListener = null;
                            }
                            if (listener != null) {
                                if (e instanceof CSOkHttpError) {
                                    listener.onError(10016, ((CSOkHttpError) e).getType(), e.getMessage());
                                }else {
                                    listener.onError(10016, 4100, e.getMessage());
                                }
                            }
                        }

                        @Override
                        public void onComplete() {
                            CSLOG.d(TAG, "升级结束  onComplete");
                            CmdSendManager.getInstance().setMode(0);
                            updating = false;
                            if (updateListener != null) {
                                DraraLorManager.getInstance().removeListener(updateListener);
                                updateListener = null;
                            }
                        }
                    });
        }
    }

    /**
     * Reads the serial number with ZFGetLicenseCmd after a connection check and a 300 ms pause,
     * waiting for reply 208 with a ZFLicenseResponse. State 0 yields the license under operation
     * 10024. State 1 fails with 3114 as never written. Any other state, or any other payload, also
     * fails with 3114.
     */
    private void getActivateState(final CSBaseListener listener){
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(final ObservableEmitter<String> emitter) throws Exception {
                if (activateStateListener != null) {
                    DraraLorManager.getInstance().removeListener(activateStateListener);
                }
                if(!CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState()){
                    emitter.onError(new CSOkHttpError(3405,"设备未连接"));
                    return;
                }
                emitter.onNext("");
                emitter.onComplete();
            }
        })
                .delay(300, TimeUnit.MILLISECONDS)
                .flatMap(new Function<String, ObservableSource<ZFActivateStateSNUUIDStateResponse>>() {
                    @Override
                    public ObservableSource<ZFActivateStateSNUUIDStateResponse> apply(String notifyContentCmd) throws Exception {
                        if (activateStateListener != null) {
                            DraraLorManager.getInstance().removeListener(activateStateListener);
                        }
                        CSLOG.d(TAG, "开始获取序列号");
                        return Observable.create(new ObservableOnSubscribe<ZFActivateStateSNUUIDStateResponse>() {
                            @Override
                            public void subscribe(final ObservableEmitter<ZFActivateStateSNUUIDStateResponse> emitter) throws Exception {
                                activateStateListener = new CSCmdListener() {
                                    @Override
                                    public void onSuccess(int command, Object data) {
                                        if (208 == command) {
                                            if (data != null && data instanceof ZFLicenseResponse) {
                                                ZFLicenseResponse response = (ZFLicenseResponse) data;
                                                if (0 ==response.getState()) {
                                                    CSLOG.d(TAG, "获取序列号成功:" + response.getLicense());
                                                    ZFActivateStateSNUUIDStateResponse activateStateAndSNResponse = new ZFActivateStateSNUUIDStateResponse();
                                                    activateStateAndSNResponse.setLicense(response.getLicense());
                                                    // This branch runs only for state 0, so the
                                                    // expression stores 1 as the active state each time.
                                                    activateStateAndSNResponse.setActiveState(response.getState() == 1 ? 0 : 1);
                                                    emitter.onNext(activateStateAndSNResponse);
                                                    emitter.onComplete();
                                                    return;
                                                } else {
                                                    if (1 == response.getState()) {
                                                        emitter.onError(new CSOkHttpError(3114, "此设备未写入过序列号"));
                                                        return;
                                                    }
                                                }
                                            }
                                            CSLOG.d(TAG, "获取序列号失败");
                                            emitter.onError(new CSOkHttpError(3114, "获取失败"));
                                        }
                                    }

                                    @Override
                                    public void onError(int command, final int errorType, String message) {
                                        // Errors for 83 as well as 208 end the read.
                                        if (83 == command || 208 == command) {
                                            emitter.onError(new CSOkHttpError(errorType, message));
                                        }
                                    }
                                };
                                DraraLorManager.getInstance().addListener(activateStateListener);
                                DraraLorManager.getInstance().sendCmd(new ZFGetLicenseCmd(), 1000 * 4);
                            }
                        });
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ZFActivateStateSNUUIDStateResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(ZFActivateStateSNUUIDStateResponse activateStateSNUUIDStateResponse) {
                        if (listener != null) {
                            listener.onSuccess(10024, activateStateSNUUIDStateResponse);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (listener != null) {
                            if (e instanceof CSOkHttpError) {
                                listener.onError(10024, ((CSOkHttpError) e).getType(), e.getMessage());
                            } else {
                                listener.onError(10024, 3114, "获取失败");

                            }
                        }

                        if (activateStateListener != null) {
                            DraraLorManager.getInstance().removeListener(activateStateListener);
                            activateStateListener = null;
                        }
                    }

                    @Override
                    public void onComplete() {
                        if (activateStateListener != null) {
                            DraraLorManager.getInstance().removeListener(activateStateListener);
                            activateStateListener = null;
                        }

                    }
                });
    }

    /**
     * The CSConnectListener callbacks that follow have empty bodies, so scan, Bluetooth and
     * connection events have no effect in this class.
     */
    @Override
    public void onScanDevice(CSDeviceInfo deviceInfo) {

    }

    @Override
    public void onEnableBluetooth(boolean enable) {

    }

    @Override
    public void onConnected(CSDeviceInfo deviceInfo) {

    }

    @Override
    public void onDisconnected(String address, int reason, String errorCode) {

    }

    @Override
    public void onStopScan(int reason) {

    }

    /**
     * Hands raw bytes received for associatedDevice to the protocol helper of the common protocol
     * type, together with the work manager's event bus. The parsing itself happens in that helper.
     */
    @Override
    public void parseData(byte[] bytes, int len, String associatedDevice) {
        DraraLorProtocolHelperFactory.getProtocolHelper(CSConstant.PROTOCOL_TYPE_NEW_CHANG_SANG_COMMON).handleData(bytes, len, associatedDevice, CSProtocolWorkManager.getInstance().getmEventBus());
    }

    /**
     * Slot shared by every file-sending step of an update. Each step removes the previous listener
     * before installing its own, and updateDevice's onError and onComplete clear it.
     */
    protected CSCmdListener updateListener;

    /**
     * Sends one file in three stages. First, ZFSendFileStateCmd(0, totalFileCount) awaits code
     * 225. Next, ZFR1CpressIAPOnOffCmd with the file type, size, MD5 bytes, getIspart() and name
     * awaits 225 again. FileSendMapper then handles the content. Each item and the completion are
     * delayed 10 s at the end, while an error passes at once. When updating is false, a stage
     * completes without emitting, which skips the following stages and lets concatArray move on.
     */
    protected Observable<CSUpdateProcessBean>  sendAlgorithmFile(final CSUpdateDevice device, final CSUpdateListener listener){
        return Observable.create(new ObservableOnSubscribe<CSUpdateProcessBean>() {
            @Override
            public void subscribe(final ObservableEmitter<CSUpdateProcessBean> emitter) throws Exception {
                // Example: with currentFileIndex 2 and totalFileCount 4, progress is 2*75/4 = 37
                // by integer division plus 25, which is 62, and the multi-file bean reports file 3
                // of 4.
                notifyUpdateProgress(listener, new CSUpdateProcessBean((currentFileIndex * 75 / totalFileCount) + 25, 100, "准备烧录", 2,new CSUpdateProcessMultiFileBean(totalFileCount,currentFileIndex +1,0)));
                if (updateListener != null) {
                    DraraLorManager.getInstance().removeListener(updateListener);
                }
                CSLOG.d(TAG, "开始发送算法文件");
                updateListener = new CSCmdListener() {

                    @Override
                    public void onSuccess(int command, Object o) {
                        if (225 == command) {
                            emitter.onNext(new CSUpdateProcessBean((currentFileIndex * 75 / totalFileCount) + 25, 100, "准备烧录", 2,new CSUpdateProcessMultiFileBean(totalFileCount,currentFileIndex +1,0)));
                            emitter.onComplete();
                        }
                    }

                    @Override
                    public void onError(int command, int errorType, String message) {
                        // Errors for 118 as well as 225 fail the first stage.
                        if (118 == command || 225 == command) {
                            emitter.onError(new CSOkHttpError(errorType, message));
                        }
                    }
                };
                if(updating) {
                    DraraLorManager.getInstance().addListener(updateListener);
                    DraraLorManager.getInstance().sendCmd(new ZFSendFileStateCmd(0, totalFileCount), 1000 * 3);
                }else{
                    emitter.onComplete();
                }
            }
        })
                .flatMap(new Function<CSUpdateProcessBean, ObservableSource<CSUpdateProcessBean>>() {
                    @Override
                    public ObservableSource<CSUpdateProcessBean> apply(CSUpdateProcessBean psyncData) throws Exception {
                        return Observable.create(new ObservableOnSubscribe<CSUpdateProcessBean>() {
                            @Override
                            public void subscribe(final ObservableEmitter<CSUpdateProcessBean> emitter) throws Exception {
                                if (updateListener != null) {

                                    DraraLorManager.getInstance().removeListener(updateListener);
                                }
                                File file = new File(device.getRealFilePath());
                                byte[] fileMD5ByPathToByte = CSFileUtils.getFileMD5ByPathToByte(device.getRealFilePath());
                                // The file must exist, be non-empty and yield MD5 bytes. Otherwise
                                // the call fails with 3137 and the message names the file.
                                if (null == fileMD5ByPathToByte || !file.exists() || file.length() <= 0) {
                                    emitter.onError(new CSOkHttpError(3137, "文件不存在" + device.getFilename()));
                                    return;
                                }
                                CSLOG.d(TAG, "开始读取算法文件信息并发送" + device.getFilename());
                                updateListener = new CSCmdListener() {
                                    @Override
                                    public void onSuccess(int command, Object o) {
                                        if (225 == command) {
                                            // This stage's emission carries a fixed progress of 42
                                            // with an empty data string.
                                            emitter.onNext(new CSUpdateProcessBean(42, 100, "烧录1", 2, ""));
                                            emitter.onComplete();
                                        }
                                    }

                                    @Override
                                    public void onError(int command, final int errorType, String message) {
                                        // Errors for 117 as well as 225 fail the file-info stage.
                                        if (117 == command || 225 == command) {
                                            emitter.onError(new CSOkHttpError(errorType, message));
                                        }
                                    }
                                };
                                if(updating) {
                                    DraraLorManager.getInstance().addListener(updateListener);
                                    CSLOG.d(TAG, "发送文件信息   md5=" + CSHex.bytesToHexString(fileMD5ByPathToByte));
                                    DraraLorManager.getInstance().sendCmd(new ZFR1CpressIAPOnOffCmd(device.getFileType(),
                                            file.length(),
                                            fileMD5ByPathToByte,
                                            device.getIspart(),
                                            device.getFilename()), 1000 * 5);
                                }else{
                                    emitter.onComplete();
                                }
                            }
                        });
                    }
                })
                .flatMap(new FileSendMapper(this,device, listener))
                .delay(10,TimeUnit.SECONDS);
    }

    protected long lastProgressTime;
    /**
     * Delivers one progress event on the main thread, whatever thread calls it. A bean with a data
     * object goes to the onUpdating overload that takes that object; otherwise the state string is
     * sent. Delivery is asynchronous, so the call returns before the listener runs.
     */
    protected void notifyUpdateProgress(final CSUpdateListener listener, final CSUpdateProcessBean bean){
        Observable.just(1)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Integer>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Integer val) {
                        if(listener != null){
                            if(bean.getData()!= null) {
                                listener.onUpdating(bean.getProcessValue(), bean.getState(),bean.getData());
                            }else{
                                listener.onUpdating(bean.getProcessValue(), bean.getState(),bean.getStateStr());
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * POSTs the file count, hardware and version numbers, the serial and ispart=1 to the check
     * URL, then maps the reply to a CSUpdateDevice. A reply with data always emits: unparsable
     * data becomes an empty record, and isNew is true only for code 0. Without data, 103 maps to
     * 3131, 104 to 1010, and any other code c to 2000+c. No reply at all gives 4100.
     */
    protected Observable<CSUpdateDevice> queryNewHardware(String filenum, String hardwareNumber, String versionNumber, String license){
        // 根据 文件数量  硬件版本， 软件版本号、SN号 去查询最新版本
        Map<String, String> params = new HashMap<>();
        params.put("dnum", "" + filenum);
        params.put("hnum", hardwareNumber);
        params.put("fnum", versionNumber);
        params.put("snum", license);
        params.put("ispart", "1");
        return DraraLorBase.getInstance().mRxAsyncHttpClient.sendRequest(new CSRequest.RequestBuilder()
                .setReqHost(CSRequest.REQ_HOST1).setRequestType(CSRequest.REQ_POST).setUrlId(R.string.cs_sdk_check_new_hardware)
                .setParam(params)
                .setIsTimeout(true))
                .flatMap(new Function<CSBaseNetResponse, ObservableSource<CSUpdateDevice>>() {
                    @Override
                    public ObservableSource<CSUpdateDevice> apply(final CSBaseNetResponse baseNetResponse) throws Exception {
                        return Observable.create(new ObservableOnSubscribe<CSUpdateDevice>() {
                            @Override
                            public void subscribe(final ObservableEmitter<CSUpdateDevice> emitter) throws Exception {
                                if (null != baseNetResponse && baseNetResponse.getData() != null) {

                                    CSUpdateDevice updateDevice = null;
                                    try {
                                        updateDevice = CSJSONParseUtil.fromJson(baseNetResponse.getData().toString(), CSUpdateDevice.class);
                                    }catch (Exception e){
                                        updateDevice = new CSUpdateDevice();
                                    }
                                    updateDevice.setNew(baseNetResponse.getCode() == 0);
                                    emitter.onNext(updateDevice);
                                    emitter.onComplete();
                                }else if(null != baseNetResponse){
                                    if (baseNetResponse.getCode() == 103) {
                                        emitter.onError(new CSOkHttpError(3131, baseNetResponse.getMsg() + "[" + baseNetResponse.getCode() + "]"));
                                    } else if(baseNetResponse.getCode() == 104) {
                                        emitter.onError(new CSOkHttpError(1010, baseNetResponse.getMsg() + "[104]"));
                                    }else {
                                        emitter.onError(new CSOkHttpError(baseNetResponse.getCode() + 2000, baseNetResponse.getMsg() + "[" + baseNetResponse.getCode() + "]"));
                                    }
                                }else{
                                    emitter.onError(new CSOkHttpError(4100,"检测升级失败[1]"));
                                }
                            }
                        });
                    }
                });
    }

    /**
     * GET variant used by startUpdate. The four values go into the URL parameters in this order,
     * and the raw CSBaseNetResponse is returned for the caller to interpret.
     */
    private Observable<CSBaseNetResponse> checkHardwareNotDown(String filenum, String hardwareNumber, String versionNumber, String license) {
        String[] urlParams = {filenum, hardwareNumber, versionNumber, license};
        return DraraLorBase.getInstance().mRxAsyncHttpClient.sendRequest(new CSRequest.RequestBuilder()
                .setReqHost(CSRequest.REQ_HOST1).setRequestType(CSRequest.REQ_GET).setUrlId(R.string.cs_sdk_check_new_hardware_not_down)
                .setUrlParams(urlParams)
                .setIsTimeout(true));
    }

    /**
     * Slot shared by all three steps of writeSerialNumber.
     */
    public CSCmdListener writeLicenseListener;

    /**
     * Writes a serial number after the low-power step. With rewrite set, ZFResetLicenseCmd is sent
     * first and reply 82 awaited. After 300 ms, ZFWriteLicenseCmd(license) with a 5000 ms timeout
     * waits for reply 81. Without rewrite the reset is skipped, but the 300 ms pause still
     * applies. Success is reported as operation 10024 with an empty string, and failures without a
     * CSOkHttpError type as 109.
     */
    protected void writeSerialNumber(final String license, final boolean rewrite, final CSBaseListener listener) {
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(final ObservableEmitter<String> emitter) throws Exception {
                if (writeLicenseListener != null) {
                    DraraLorManager.getInstance().removeListener(writeLicenseListener);
                }
                if(!CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState()){
                    emitter.onError(new CSOkHttpError(3405,"设备未连接"));
                    return;
                }
                writeLicenseListener = new CSCmdListener() {

                    @Override
                    public void onSuccess(int command, Object o) {
                        if (226 == command || 114 == command) {
                            emitter.onNext("");
                            emitter.onComplete();
                        }
                    }

                    @Override
                    public void onError(int command, int errorType, String message) {
                        if (114 == command || 226 == command) {
                            emitter.onNext("");
                            emitter.onComplete();
                        }
                    }
                };
                DraraLorManager.getInstance().addListener(writeLicenseListener);
                DraraLorManager.getInstance().sendCmd(new ZFLowPowerCmd(0), 300);
            }
        })
                .delay(300, TimeUnit.MILLISECONDS)
                .flatMap(new Function<String, ObservableSource<String>>() {
                    @Override
                    public ObservableSource<String> apply(String value) throws Exception {
                        if (writeLicenseListener != null) {
                            DraraLorManager.getInstance().removeListener(writeLicenseListener);
                        }
                        // 不需要重写时直接进入写入
                        if (!rewrite) {
                            // Observable.just emits the license straight into the next delay, so
                            // no reset command is sent.
                            return Observable.just(license);
                        }
                        return Observable.create(new ObservableOnSubscribe<String>() {
                            int resetCount = 0;

                            @Override
                            public void subscribe(final ObservableEmitter<String> emitter) throws Exception {
                                CSLOG.d(TAG, "重写序列号");
                                writeLicenseListener = new CSCmdListener() {
                                    @Override
                                    public void onSuccess(int command, Object o) {
                                        if (82 == command) {
                                            emitter.onNext("");
                                            emitter.onComplete();
                                        }
                                    }

                                    @Override
                                    public void onError(int command, int errorType, String message) {
                                        if (82 == command) {
                                            emitter.onError(new CSOkHttpError(errorType, message));
                                        }
                                    }
                                };
                                DraraLorManager.getInstance().addListener(writeLicenseListener);
                                // The reset gets a 2000 ms timeout. Its error fails the whole
                                // write before ZFWriteLicenseCmd is sent.
                                DraraLorManager.getInstance().sendCmd(new ZFResetLicenseCmd(), 1000 * 2);
                            }
                        });
                    }
                })
                .delay(300, TimeUnit.MILLISECONDS)
                .flatMap(new Function<String, ObservableSource<String>>() {
                    @Override
                    public ObservableSource<String> apply(String value) throws Exception {
                        if (writeLicenseListener != null) {
                            DraraLorManager.getInstance().removeListener(writeLicenseListener);
                        }
                        CSLOG.d(TAG, "开始写入序列号");
                        return Observable.create(new ObservableOnSubscribe<String>() {
                            @Override
                            public void subscribe(final ObservableEmitter<String> emitter) throws Exception {
                                writeLicenseListener = new CSCmdListener() {
                                    @Override
                                    public void onSuccess(int command, Object o) {
                                        if (81 == command) {
                                            CSLOG.d(TAG, "写入序列号成功:" + license);
                                            emitter.onNext("");
                                            emitter.onComplete();
                                        }
                                    }

                                    @Override
                                    public void onError(int command, int errorType, String message) {
                                        if (81 == command) {
                                            emitter.onError(new CSOkHttpError(errorType, message));
                                        }
                                    }
                                };
                                DraraLorManager.getInstance().addListener(writeLicenseListener);
                                DraraLorManager.getInstance().sendCmd(new ZFWriteLicenseCmd(license), 1000 * 5);
                            }
                        });
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(String value) {
                        if (listener != null) {
                            listener.onSuccess(10024, "");
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (listener != null) {
                            if (e instanceof CSOkHttpError) {
                                listener.onError(10024, ((CSOkHttpError) e).getType(), e.getMessage());
                            } else {
                                listener.onError(10024, 109, "写入失败");
                            }
                        }
                        if (writeLicenseListener != null) {
                            DraraLorManager.getInstance().removeListener(writeLicenseListener);
                            writeLicenseListener = null;
                        }
                    }

                    @Override
                    public void onComplete() {
                        if (writeLicenseListener != null) {
                            DraraLorManager.getInstance().removeListener(writeLicenseListener);
                            writeLicenseListener = null;
                        }
                    }
                });
    }

    /**
     * Slot for the version query of startUpdate. Every later step and terminal callback of that
     * chain removes and nulls it.
     */
    public CSCmdListener versionCheckListener;
    /**
     * Progress counters for the current update. updateDevice sets them, and the per-file steps
     * read them to compute percentages and the file-of-total figures.
     */
    protected int currentFileIndex = 0;
    protected int totalFileCount = 0;
    /**
     * Guard for the five-minute rule in updateDevice. sendAlgorithmFile also checks updating
     * before each of its sends.
     */
    protected boolean updating = false;
    protected long lastUpdateStartTime = 0L;

    protected ArrayList<CSUpdateDevice> updateDevices = new ArrayList<>();

    /**
     * Downloads the package described by the server record into
     * downloadDir/update/<fileType>/<fnum>, checks its MD5 against filehash, and emits the record
     * with realFilePath set. A record without a divisor fails with 3135. Failures in hashing the
     * divisor, creating the folder, the download itself, cancellation, or a hash mismatch each
     * fail with 3116 and a distinct bracketed marker.
     */
    protected Observable<CSUpdateDevice> downloadFirmware(final CSUpdateDevice csUpdateDevice){
        return Observable.create(new ObservableOnSubscribe<CSUpdateDevice>() {
            @Override
            public void subscribe(final ObservableEmitter<CSUpdateDevice> emitter) throws Exception {
                CSLOG.d(TAG, "准备下载固件中 ");
                String deviceId = CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDeviceId();


                if (csUpdateDevice != null && !TextUtils.isEmpty(csUpdateDevice.getDivisor())) {

                    // The divisor becomes a hash string through HashUtils.md5OfIncremented and is
                    // lowercased. It is the last URL parameter, after dnum, hnum, fnum, the device
                    // id and the filename.
                    String divisors = HashUtils.md5OfIncremented(csUpdateDevice.getDivisor());
                    if (TextUtils.isEmpty(divisors)) {
                        emitter.onError(new CSOkHttpError(3116, "下载固件失败【2】"));
                    } else {

                        divisors = divisors.toLowerCase();

                        CSLOG.d(TAG, "旧的串=" + csUpdateDevice.getDivisor() + "    新的串=" + divisors);
                        String path = CSVitaHttpHelper.getUrlStrByResId(DraraLorBase.getInstance().appContext.getResources(), R.string.cs_sdk_download_file, new String[]{"" + csUpdateDevice.getDnum(), csUpdateDevice.getHnum(), csUpdateDevice.getFnum(), deviceId, csUpdateDevice.getFilename(), divisors});
                        path = CSVitaHttpHelper.appendHost(path, CSVitaHttpHelper.HOST1);
                        final String pathTo = CSFileUtils.getDownLoadDir() + "/update/" + csUpdateDevice.getFileType() + "/" + csUpdateDevice.getFnum();
                        String dic_path = CSFileUtils.getDownLoadDir() + "/update/" + csUpdateDevice.getFileType();
                        File ff = new File(dic_path);
                        // The whole update/<fileType> folder, including an earlier unzip folder,
                        // is deleted and then recreated before the download. If it cannot be
                        // created, the call fails with 3116.
                        if (ff.exists()) {
                            CSFileUtils.removeDirectoryRecursive(ff);
                            CSLOG.d(TAG, "删掉之前解压的文件夹：" + ff.getAbsolutePath());
                        }
                        if (!ff.exists()) {
                            File dirs = CSFileUtils.makeDirs(new File(dic_path));
                            if (null == dirs || !dirs.exists()) {
                                emitter.onError(new CSOkHttpError(3116, "无法创建文件夹"));
                                return;
                            }
                        }

                        File file = new File(pathTo);
                        // A file already at pathTo whose MD5 matches filehash, ignoring case, is
                        // used without downloading. A mismatching one is deleted.
                        if (file.exists()) {
                            String fileMD5ByPath = CSFileUtils.getFileMD5ByPath(pathTo);
                            CSLOG.d(TAG, "已经存在文件路径：" + file.getAbsolutePath());
                            if (fileMD5ByPath.equalsIgnoreCase(csUpdateDevice.getFilehash())) {
                                try {
                                    // sendCmdNoTimeOut sends ZFLowPowerCmd(0) without a timeout. A
                                    // CSNoInitException is only printed, so the download result
                                    // still goes through.
                                    DraraLorManager.getInstance().sendCmdNoTimeOut(new ZFLowPowerCmd(0));
                                } catch (CSNoInitException e) {
                                    e.printStackTrace();
                                }
                                csUpdateDevice.setRealFilePath(pathTo);
                                emitter.onNext(csUpdateDevice);
                                emitter.onComplete();
                                return;
                            } else {
                                file.delete();
                            }
                        }
                        // The URL is encoded only after the local checks, and it also serves as
                        // the task key for the download manager.
                        path = CSVitaHttpHelper.urlEncode(path);
                        CSLOG.d(TAG, "准备下载固件中  下载地址：" + path);
                        final String tmpPath = CSFileUtils.getDownLoadTmpFilePath();
                        DownloadTask downloadTask = new DownloadTask.DownloadTaskBuilder()
                                .setUrl(path)
                                .setTempFilePath(tmpPath)
                                .setSaveFilePath(pathTo)
                                .setTaskKey(path)
                                .setListener(new DownloadListener() {
                                    @Override
                                    public void onDownloadStart(DownloadTask task, final long basetotal, final long total, final int progress) {
                                    }

                                    @Override
                                    public void onDownloadProgress(DownloadTask task, final long done, final long total, final int progress) {
                                    }

                                    @Override
                                    public void onDownloadFailed(DownloadTask task, final int count) {
                                        emitter.onError(new CSOkHttpError(3116, "下载固件失败【5-" + count + "】"));
                                    }

                                    @Override
                                    public void onDownloadSuccess(DownloadTask task, final File downLoadFile) {
                                        File tmp = new File(tmpPath);
                                        String fileHash = csUpdateDevice.getFilehash();
                                        // A null file or a mismatching MD5 falls through to
                                        // deleting both the saved file and the temporary file, and
                                        // the call fails with marker 4.
                                        if (downLoadFile != null) {
                                            String fileMd5 = CSFileUtils.getFileMD5ByPath(downLoadFile.getAbsolutePath());
                                            if (fileMd5.equalsIgnoreCase(fileHash)) {
                                                try {
                                                    DraraLorManager.getInstance().sendCmdNoTimeOut(new ZFLowPowerCmd(0));
                                                } catch (CSNoInitException e) {
                                                    e.printStackTrace();
                                                }
                                                if (tmp.exists()) {
                                                    tmp.delete();
                                                }
                                                csUpdateDevice.setRealFilePath(pathTo);
                                                emitter.onNext(csUpdateDevice);
                                                emitter.onComplete();
                                                return;
                                            } else {
                                                CSLOG.e(TAG, "下载文件md5不一样：" + fileMd5 + "     fileHash=" + fileHash);
                                            }
                                        }
                                        //校验不通过，删除下载的文件和临时文件
                                        if (downLoadFile != null && downLoadFile.exists()) {
                                            downLoadFile.delete();
                                        }
                                        if (tmp.exists()) {
                                            tmp.delete();
                                        }

                                        emitter.onError(new CSOkHttpError(3116, "下载固件失败【4】"));

                                    }

                                    @Override
                                    public void onDownloadCancel(DownloadTask task) {
                                        emitter.onError(new CSOkHttpError(3116, "下载固件失败【3】"));
                                    }

                                }).build();
                        // addTask only queues the download. The emitter is finished later from the
                        // DownloadListener callbacks.
                        DraraLorBase.getInstance().downloadManager.addTask(downloadTask);

                    }

                    return;
                }

                emitter.onError(new CSOkHttpError(3135,"无法获取文件授权"));
            }
        });
    }

    /**
     * Wraps DfuStartSubscriber, built with this object, the listener and the file record, in an
     * Observable subscribed on the main thread. Its subscribe body runs there when concatArray
     * reaches this entry.
     */
    protected Observable<CSUpdateProcessBean> sendUpdateFile(CSUpdateDevice device, CSUpdateListener listener){
    return Observable.create(new DfuStartSubscriber(this,listener,device))
            .subscribeOn(AndroidSchedulers.mainThread());
    }

    public GattDfuAdapter dfuAdapter;
}

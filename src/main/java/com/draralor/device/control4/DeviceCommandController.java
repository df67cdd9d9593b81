/*
 * Drives one connected watch through a single command protocol: binding with a staged device query
 * and clock sync, reading device data in syncData, writing settings in setDeviceSetting, asking a
 * server whether newer firmware exists, and running a full firmware download, unzip and upload
 * sequence in updateDevice. syncData and setDeviceSetting only pick a private method by type code.
 * Most of those first send ZFLowPowerCmd(0) and wait 300 ms, then send the real command, and
 * report to the caller's listener on the Android main thread under a fixed operation code. State
 * shared across calls lives in the singleton's fields and in the connected-device record of
 * CSConnectDeviceManager. That record holds the version read from the watch, which startUpdate and
 * updateDevice later parse. isConnecting and isUpdating, each paired with a start time, reject
 * overlapping bind or update attempts until they finish or grow stale.
 */
package com.draralor.device.control4;

import android.os.Build;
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
import com.draralor.bean.protocol.zf1.bean.cmd.common.ZFGetMouseOnOffCmd;
import com.draralor.bean.protocol.zf1.bean.cmd.common.ZFGetStepTargetCmd;
import com.draralor.bean.protocol.zf1.bean.cmd.common.ZFGetVersionCmd;
import com.draralor.bean.protocol.zf1.bean.cmd.common.ZFGetWorkStateCmd;
import com.draralor.bean.protocol.zf1.bean.cmd.common.ZFMouseSetCmd;
import com.draralor.bean.protocol.zf1.bean.cmd.common.ZFSendGetNotifyOnOffCmd;
import com.draralor.bean.protocol.zf1.bean.cmd.common.ZFSendNotifyContentCmd;
import com.draralor.bean.protocol.zf1.bean.cmd.common.ZFSendNotifyOnOffCmd;
import com.draralor.bean.protocol.zf1.bean.cmd.common.ZFSitTipsCmd;
import com.draralor.bean.protocol.zf1.bean.cmd.common.ZFStepTargetSetCmd;
import com.draralor.bean.protocol.zf1.bean.cmd.common.ZFSyncDateTimeCmd;
import com.draralor.bean.protocol.zf1.bean.cmd.common.ZFSystemCheckCmd;
import com.draralor.bean.protocol.zf1.bean.cmd.common.ZFWeatherCmd;
import com.draralor.bean.protocol.zf1.bean.cmd.common.data.NotifyOnOffCmdData;
import com.draralor.bean.protocol.zf1.bean.cmd.common.data.WeatherBean;
import com.draralor.bean.protocol.zf1.bean.cmd.license.ZFGetLicenseCmd;
import com.draralor.bean.protocol.zf1.bean.cmd.license.ZFWriteLicenseCmd;
import com.draralor.bean.protocol.zf1.bean.cmd.measure.ZFLowPowerCmd;
import com.draralor.bean.protocol.zf1.bean.cmd.update.ZFR1CpressIAPOnOffCmd;
import com.draralor.bean.protocol.zf1.bean.cmd.update.ZFSendFileStateCmd;
import com.draralor.bean.protocol.zf1.bean.cmd.update.ZFShippingModeCmd;
import com.draralor.bean.protocol.zf1.bean.cmd.update.ZFSystemFormatCmd;
import com.draralor.bean.protocol.zf1.bean.cmd.update.ZFSystemResetCmd;
import com.draralor.bean.protocol.zf1.bean.response.common.ZFActivateStateSNUUIDStateResponse;
import com.draralor.bean.protocol.zf1.bean.response.common.ZFVersionResponse;
import com.draralor.bean.protocol.zf1.bean.response.license.ZFLicenseResponse;
import com.draralor.bean.protocol.zf1.bean.response.update.ZFIAPPackageDataResponse;
import com.draralor.network.bean.CSBaseNetResponse;
import com.draralor.network.bean.CSOkHttpError;
import com.draralor.network.bean.CSRequest;
import com.draralor.network.bean.CSUpdateDevice;
import com.draralor.network.bean.CSUpdateProcessBean;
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
import com.draralor.measure.DeviceOperator;
import com.draralor.comm.dispatch.CmdSendManager;
import com.draralor.crypto.ByteArrayProcessor;
import com.draralor.crypto.HashUtils;
import com.draralor.network.download.DownloadTask;
import com.draralor.network.download.DownloadListener;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

/**
 * Command front end for one watch protocol. Each operation is an RxJava chain that registers a
 * CSCmdListener with DraraLorManager, sends a ZF command and turns the matching reply into a
 * CSBaseListener callback. Each operation keeps its listener in its own field. Any earlier
 * listener in that field is removed before a new one is registered, and the field is removed and
 * cleared on completion or error. So at most one listener per field is registered at a time.
 */
public class DeviceCommandController implements DeviceOperator, CSConnectListener {

    /**
     * Log tag passed to every CSLOG call in this class.
     */
    static final String TAG = "g";

    /**
     * True while a bind chain is in flight. bindDevice rejects a second call with error 3421 while
     * it holds, and the chain's onNext, onError and onComplete each clear it.
     */
    public boolean isConnecting = false;
    /**
     * Wall-clock millis at which the last accepted bind started. bindDevice compares its age
     * against 30 000 ms, so a flag left set by a chain that never ended stops blocking binds after
     * 30 seconds.
     */
    public long lastConnectTime = 0;

    protected long lastSyncTime;
    protected int pendingCount;
    protected long lastRetryTime;
    /**
     * Reset to 0 by updateDevice each time a new batch of upload chains is built.
     */
    protected int uploadIndex = 0;
    /**
     * Number of files in the current upgrade batch. updateDevice sets it to 1 for a single local
     * file, or to the count of collected entries, and sizes the array of concatenated upload
     * chains from it.
     */
    protected int fileCount = 0;
    /**
     * True from the start of updateDevice until its chain errors or completes. uploadFirmware
     * sends nothing to the watch while it is false, and bindDevice clears it.
     */
    protected boolean isUpdating = false;
    /**
     * Start of the last accepted update, so a stuck isUpdating flag stops rejecting new updates
     * once it is more than five minutes old.
     */
    protected long lastUpdateTime = 0;
    /**
     * Cleared by startUpdate before each server check; updateDevice gathers its upload entries in
     * a local list instead.
     */
    protected ArrayList<CSUpdateDevice> updateDevices = new ArrayList<>();
    /**
     * Listener for firmware-upload replies. uploadFirmware replaces it for each file, and the
     * update chain's onError and onComplete remove and clear it.
     */
    protected CSCmdListener iapListener;

    /**
     * Holder class: the JVM initializes it, and so creates INSTANCE, only on first access from
     * getInstance. Class initialization is thread-safe, so one instance is built without explicit
     * locking.
     */
    private static class SingletonHolder {
        private static DeviceCommandController INSTANCE = new DeviceCommandController();
    }

    /**
     * Protected so subclasses can override the protected hooks such as getDeviceNum and
     * getDataSourceType; getInstance still returns only the instance built by the holder.
     */
    protected DeviceCommandController() {
    }

    /**
     * Returns the shared instance, so every caller works with the same listener fields and the
     * same connect and update flags.
     */
    public static DeviceCommandController getInstance() {
        return SingletonHolder.INSTANCE;
    }


    /**
     * Listener for the clock-sync step of bindDevice. It is removed before each new registration
     * and in every terminal callback of the bind chain.
     */
    public CSCmdListener syncTimeListener;

    /**
     * Starts the bind chain unless one is already running. It records the device, sets up the
     * protocol work manager, waits 200 ms, then runs the version step, the work-state step and a
     * clock sync, and delivers the result on the main thread. Success reaches the listener only
     * from onComplete; any failure unbinds, marks the device disconnected and reports under 10005.
     */
    @Override
    public void bindDevice(final CSDeviceInfo csDeviceInfo, final CSBaseListener listener) {
        // A new bind clears the update flag, so an update chain cut short by a disconnect does not
        // keep updateDevice rejecting calls after reconnecting.
        isUpdating = false;
        // 超过30秒视为上次连接已结束，重置连接标志
        if (System.currentTimeMillis() - lastConnectTime > 30 * 1000) {
            // Example: a bind began 31 000 ms ago and never finished; 31 000 > 30 000 clears the
            // flag and this call proceeds. Had it begun 12 000 ms ago, the flag stays set and the
            // call is rejected below with 3421.
            isConnecting = false;
        }
        if (!isConnecting) {
            // The time and flag are set before any asynchronous work starts, so a second call
            // arriving while this chain is pending takes the else branch at once.
            lastConnectTime = System.currentTimeMillis();
            isConnecting = true;
            // The data source comes from getDataSourceType, so a subclass that overrides it
            // changes both the stored device record and the source passed to the protocol setup
            // just below.
            csDeviceInfo.setDataSource(getDataSourceType());
            // The shared connected-device record takes in the incoming object before the chain
            // starts, so the steps that follow read this device's details from
            // CSConnectDeviceManager.
            CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().refreshDeviceInfo(csDeviceInfo);
            // Sets up the protocol layer for this device's connection type with
            // PROTOCOL_TYPE_NEW_CHANG_SANG_COMMON, the same protocol type parseData hands incoming
            // bytes to.
            CSProtocolWorkManager.getInstance().initProtocolWorkManager(csDeviceInfo.getDeviceConnectType(), CSConstant.PROTOCOL_TYPE_NEW_CHANG_SANG_COMMON, csDeviceInfo.getDataSource());
            // Keeps the object passed to bindDevice for the observer, because the inner flatMap
            // parameter with the same name shadows it; onError and onComplete report this object.
            final CSDeviceInfo finalDeviceBean = csDeviceInfo;
            // Each flatMap starts only once the previous step emits. A failure in the version or
            // work-state step therefore skips the clock sync and goes straight to onError, and the
            // 200 ms delay runs before the first command.
            Observable.just(csDeviceInfo).delay(200, TimeUnit.MILLISECONDS)
                    .subscribeOn(Schedulers.io())
                    .flatMap(new VersionQueryStep(DeviceCommandController.this, csDeviceInfo))
                    .flatMap(new WorkStateFlatMapper(DeviceCommandController.this, csDeviceInfo))
                    .flatMap(new Function<CSDeviceInfo, ObservableSource<CSDeviceInfo>>() {
                        @Override
                        public ObservableSource<CSDeviceInfo> apply(final CSDeviceInfo csDeviceInfo) throws Exception {
                            // Removes a sync listener left by an earlier bind, so only this
                            // attempt's listener handles command 4 replies.
                            if (syncTimeListener != null) {
                                DraraLorManager.getInstance().removeListener(syncTimeListener);
                            }
                            CSLOG.d(TAG, "开始同步时间");
                            // The listener is created inside subscribe so it captures this
                            // subscription's emitter and its own retry counter.
                            return Observable.create(new ObservableOnSubscribe<CSDeviceInfo>() {
                                @Override
                                public void subscribe(final ObservableEmitter<CSDeviceInfo> emitter) throws Exception {
                                    // retryCount lives in the listener object, so each bind
                                    // attempt gets its own single retry.
                                    syncTimeListener = new CSCmdListener() {
                                        int retryCount = 0;

                                        @Override
                                        public void onError(int cmdId, int errorType, String message) {
                                            // Only replies for command id 4 matter here; errors
                                            // for other commands pass this listener without
                                            // effect.
                                            if (4 == cmdId) {
                                                // The first error of type 102 resends the sync once
                                                // with the same 4 s timeout. A second 102 finds
                                                // retryCount at 1, fails both this test and the 110
                                                // test, and falls to the else branch that fails the
                                                // bind.
                                                if (errorType == 102 && retryCount <= 0) {
                                                    retryCount = 1;
                                                    try {
                                                        // A CSNoInitException on the resend is only printed;
                                                        // no error is emitted for it.
                                                        DraraLorManager.getInstance().sendCmd(new ZFSyncDateTimeCmd(), 4*1000);
                                                    } catch (CSNoInitException e) {
                                                        e.printStackTrace();
                                                    }
                                                } else if (errorType == 110) {
                                                    // Error type 110 is handled like a success reply.
                                                    // The isDisposed check skips emitting if the chain
                                                    // has already ended.
                                                    if(!emitter.isDisposed()) {
                                                        emitter.onNext(csDeviceInfo);
                                                        emitter.onComplete();
                                                    }
                                                }
                                                else {
                                                    // Any other error type, including a second 102,
                                                    // fails the chain with a CSOkHttpError whose type
                                                    // the observer passes on to the listener.
                                                    emitter.onError(new CSOkHttpError(errorType, message));
                                                }
                                            }
                                        }

                                        @Override
                                        public void onSuccess(int cmdId, Object data) {
                                            // A successful reply for command id 4 passes the
                                            // device on through the 20 ms delay to the main-thread
                                            // observer.
                                            if (4 == cmdId) {
                                                CSLOG.d(TAG, "同步时间成功");
                                                if(!emitter.isDisposed()) {
                                                    emitter.onNext(csDeviceInfo);
                                                    emitter.onComplete();
                                                }
                                            }
                                        }
                                    };

                                    // Registered before sending, so a reply that arrives quickly
                                    // still finds the listener.
                                    DraraLorManager.getInstance().addListener(syncTimeListener);
                                    // Sends the clock sync with a 4000 ms timeout; its errors
                                    // arrive through onError above.
                                    DraraLorManager.getInstance().sendCmd(new ZFSyncDateTimeCmd(), 4*1000);
                                }
                            });
                        }
                    })
                    .delay(20, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<CSDeviceInfo>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        // Runs once before onComplete on a successful chain. It clears the busy
                        // flag, marks the emitted device connected, copies its device id into the
                        // license field and pushes it into the shared record.
                        @Override
                        public void onNext(CSDeviceInfo csDeviceInfo) {
                            CSLOG.d(TAG, "onNext  重置isConnecting");
                            // The sync listener is no longer needed once a device is emitted, so
                            // it is unregistered here as well as in onComplete.
                            if (syncTimeListener != null) {
                                DraraLorManager.getInstance().removeListener(syncTimeListener);
                            }
                            isConnecting = false;

                            if (csDeviceInfo != null) {
                                csDeviceInfo.setDeviceConnectState(CSDeviceInfo.DEVICE_CONNECT_STATE_CONNECTED);
                                // The license field is filled from the device id of the emitted
                                // object.
                                csDeviceInfo.setLicense(csDeviceInfo.getDeviceId());

                                // Later operations in this class call
                                // getConnectCSDeviceInfo().isConnectState() on this shared record
                                // before sending anything, so this refresh is what lets them
                                // proceed.
                                CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().refreshDeviceInfo(csDeviceInfo);
                                CSLOG.d(TAG, "连接上 onNext  " + csDeviceInfo.toString() + "  状态：" + csDeviceInfo.getWorkState());
                            }
                        }

                        // Failure path: clears the busy flag, tears down the protocol layer
                        // through unbindDevice, marks the original device disconnected and reports
                        // 10005, using the type carried by a CSOkHttpError or 3404 for any other
                        // throwable.
                        @Override
                        public void onError(Throwable e) {
                            isConnecting = false;
                            // The listener argument is null, so unbindDevice itself reports
                            // nothing.
                            unbindDevice(finalDeviceBean, null);

                            // Updates the object held in finalDeviceBean, not the one emitted by
                            // the chain.
                            finalDeviceBean.setDeviceConnectState(CSDeviceInfo.DEVICE_CONNECT_STATE_DISCONNECT);
                            CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().refreshDeviceInfo(finalDeviceBean);
                            if (listener != null) {
                                // Errors built in this chain, such as a clock-sync failure, carry
                                // their own type. Anything else, for example an exception thrown
                                // inside a step, is reported as 3404 with a fixed message.
                                if (e instanceof CSOkHttpError) {
                                    listener.onError(10005, ((CSOkHttpError) e).getType(), e.getMessage());
                                    CSLOG.d(TAG, "  onError  重置isConnecting  " + e.getMessage());
                                } else {
                                    listener.onError(10005, 3404, "连接失败");
                                    CSLOG.d(TAG, "  onError  重置isConnecting  " + "连接失败");
                                }
                            }

                            // Removed after the listener callback, so the sync listener is
                            // unregistered whichever way the chain ends.
                            if (syncTimeListener != null) {
                                DraraLorManager.getInstance().removeListener(syncTimeListener);
                            }
                        }

                        // Success is reported only here, after onNext has updated the record; the
                        // listener receives the object originally passed to bindDevice.
                        @Override
                        public void onComplete() {
                            CSLOG.d(TAG, "  onComplete  重置isConnecting");
                            isConnecting = false;
                            if (listener != null) {
                                listener.onSuccess(10005, finalDeviceBean);
                            }
                            if (syncTimeListener != null) {
                                DraraLorManager.getInstance().removeListener(syncTimeListener);
                            }
                            CSLOG.d(TAG, "onComplete");
                        }
                    });
        } else {
            // A call made while another bind is less than 30 s old gets error 3421 at once and
            // starts nothing.
            if (listener != null) {
                listener.onError(10005, 3421, "正在为你连接中，请不要重复尝试");
            }
        }
    }


    /**
     * One listener field per operation. Each operation removes the previous value before
     * registering a new listener and clears the field when its chain ends, so a repeated call
     * replaces the pending listener instead of stacking a second one.
     */
    public CSCmdListener drugAlarmListener;
    public CSCmdListener sitTipsListener;
    public CSCmdListener longSitListener;
    public CSCmdListener batteryStorageListener;
    public CSCmdListener weatherListener;
    public CSCmdListener setStepTargetListener;
    public CSCmdListener findWatchListener;
    public CSCmdListener getStepTargetListener;
    public CSCmdListener resetSettingsListener;
    public CSCmdListener shippingModeListener;
    public CSCmdListener restartListener;
    public CSCmdListener mouseSetListener;
    public CSCmdListener getMouseListener;
    public CSCmdListener systemCheckListener;
    public CSCmdListener getNotifyListener;
    public CSCmdListener setNotifyListener;
    public CSCmdListener notifyContentListener;
    /**
     * Used only by startUpdate, for the version query it makes when the config carries no version.
     */
    public CSCmdListener checkVersionListener;
    /**
     * Shared by setAlarm's wake-up stage and its set-alarm stage, one after the other.
     */
    public CSCmdListener setAlarmListener;

    /**
     * Picks a read request by getType() and calls the matching private query. Each query reports
     * back asynchronously; this method only chooses. A null config, an unmatched type or a cast
     * failure caught below ends in error 3498 under operation 10036.
     */
    @Override
    public void syncData(final CSDeviceSyncDataConfig deviceSyncDataConfig, final CSBaseListener listener) {
        if (deviceSyncDataConfig != null) {
            switch (deviceSyncDataConfig.getType()) {
                case CSDeviceSettingConfig.DEVICE_SETTING_TYPE_MSG_NOTIFY_SETTING:
                    try {
                        // The config data must be an Integer notify type. A null value fails on
                        // unboxing and another type fails the cast; either exception is caught, so
                        // the call falls through to error 3498.
                        getNotifyOnOff((Integer) deviceSyncDataConfig.getData(), listener);
                    } catch(Exception exception) {
                        break;
                    }
                    return;
                case CSDeviceSettingConfig.DEVICE_SETTING_TYPE_GET_MOUSE_SETTING:
                    getMouseOnOff(listener);
                    return;
                case CSDeviceSettingConfig.DEVICE_SETTING_TYPE_GET_SELF_TEST_RESULT:
                    getSystemCheck(listener);
                    return;
                // These three types return without calling the listener at all, so a caller
                // waiting on them gets no callback.
                case CSDeviceSettingConfig.DEVICE_SETTING_TYPE_ALARM:
                case CSDeviceSettingConfig.DEVICE_SETTING_TYPE_DRUG_INFO:
                case CSDeviceSettingConfig.DEVICE_SETTING_TYPE_WEATHER:
                    return;

                case CSDeviceSettingConfig.DEVICE_SETTING_TYPE_SEDENTARY:
                    // getLongSit builds its chain and returns. Failures inside the chain go to its
                    // own observer, so this catch only sees exceptions thrown while the chain is
                    // being built.
                    try {
                        getLongSit(listener);
                        return;
                    }catch (Exception exception) {
                        break;
                    }

                case CSDeviceSettingConfig.DEVICE_SETTING_TYPE_STEP_TARGET:
                    //  获取步数目标
                    getStepTarget(listener);
                    return;
                case CSDeviceSettingConfig.DEVICE_SETTING_TYPE_BATTERY_INFO:
                    //  获取电量，内存
                    getBatteryAndStorage(deviceSyncDataConfig, listener);
                    return;
                // ALARM_INFO reads either alarms or drug reminders, and the Integer in the config
                // picks which, as traced in getDrugAlarm. A missing or non-Integer value ends in
                // 3498.
                case CSDeviceSettingConfig.DEVICE_SETTING_TYPE_ALARM_INFO:
                    try {
                        getDrugAlarm((Integer) deviceSyncDataConfig.getData(), listener);
                        return;
                    } catch (Exception e) {
                        break;
                    }
                case CSDeviceSettingConfig.DEVICE_SETTING_TYPE_VERSION_INFO:
                    getVersion(listener);
                    return;
                // The same literal 12901 in setDeviceSetting routes to writeSerialNumber, so
                // reading and writing the serial number share one type value.
                case 12901:
                    getSerialNumber(listener);
                    return;
                // DEVICE_INFO goes to handleDefaultSetting, whose body is empty, so this type also
                // returns without any callback.
                case CSDeviceSettingConfig.DEVICE_SETTING_TYPE_DEVICE_INFO:
                    handleDefaultSetting(listener);
                    return;
                default:
                    break;
           }
        }
        // Reached for a null config, an unmatched type, or a case that broke out of the switch
        // after an exception.
        if (listener != null) {
            listener.onError(10036, 3498, "不能支持这种设备数据类型");
        }
    }

    /**
     * 此同步类型不做处理
     */
    private void handleDefaultSetting(CSBaseListener listener) {
    }

    /**
     * 获取版本号
     */
    private void getVersion(final CSBaseListener listener) {
        // Checks the connection, waits 300 ms, then sends ZFGetVersionCmd with a 4 s timeout and
        // waits for a command 133 reply. The formatted version is stored on the shared device
        // record and reported under 10014. Unlike most reads here, it sends no wake-up command
        // first. subscribeOn places the connection check on an io thread, and the delay moves the
        // rest onto RxJava's computation scheduler.
        Observable.create(new ObservableOnSubscribe<String>() {
                    @Override
                    public void subscribe(final ObservableEmitter<String> emitter) throws Exception {
                        // Drops a listener left by an earlier call before anything else, including
                        // the connection check.
                        if (getVersionListener != null) {
                            DraraLorManager.getInstance().removeListener(getVersionListener);
                        }
                        // Without a connection the chain errors with 3405 and no command is sent.
                        if (!CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState()) {
                            emitter.onError(new CSOkHttpError(3405, "设备未连接"));
                            return;
                        }
                        // Emitting is what moves the chain on to the delayed flatMap, which does
                        // not read the item.
                        emitter.onNext("");
                        emitter.onComplete();
                    }
                })
                .delay(300, TimeUnit.MILLISECONDS)
                .flatMap(new Function<String, ObservableSource<String>>() {
                    @Override
                    public ObservableSource<String> apply(String s) throws Exception {
                        // The field is checked again here because another call may have set it
                        // during the 300 ms delay; removing it first keeps that listener from also
                        // receiving this query's reply.
                        if (getVersionListener != null) {
                            DraraLorManager.getInstance().removeListener(getVersionListener);
                        }
                        CSLOG.d(TAG, "开始获取版本号");
                        return Observable.create(new ObservableOnSubscribe<String>() {
                            @Override
                            public void subscribe(final ObservableEmitter<String> emitter) throws Exception {
                                getVersionListener = new CSCmdListener() {
                                    @Override
                                    public void onError(int cmdId, int errorType, String message) {
                                        // An error for either command id 3 or the reply id 133
                                        // fails the query with the reported type.
                                        if (3 == cmdId || 133 == cmdId) {
                                            emitter.onError(new CSOkHttpError(errorType, message));
                                        }
                                    }

                                    @Override
                                    public void onSuccess(int cmdId, Object data) {
                                        // Only a 133 reply with a ZFVersionResponse payload
                                        // counts; any other payload on 133 fails with 3115.
                                        if (133 == cmdId) {
                                            if (data != null && data instanceof ZFVersionResponse) {
                                                ZFVersionResponse response = (ZFVersionResponse) data;
                                                // startUpdate and updateDevice later split this
                                                // stored string on '@' and '.', so its format
                                                // matters to both.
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
                                };
                                // Registering before sending keeps a fast reply from being missed.
                                DraraLorManager.getInstance().addListener(getVersionListener);
                                DraraLorManager.getInstance().sendCmd(new ZFGetVersionCmd(), 4 * 1000);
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

                    // Delivers the formatted version string to the caller under operation 10014.
                    @Override
                    public void onNext(String versionString) {
                        if (listener != null) {
                            listener.onSuccess(10014, versionString);
                        }
                    }

                    // Errors from this chain carry their own type, and any other throwable is
                    // reported as 3115. The listener is removed only after the caller has been
                    // told.
                    @Override
                    public void onError(Throwable e) {
                        if (listener != null) {
                            if (e instanceof CSOkHttpError) {
                                listener.onError(10014, ((CSOkHttpError) e).getType(), e.getMessage());
                            } else {
                                listener.onError(10014, 3115, "获取失败");
                            }
                        }
                        if (getVersionListener != null) {
                            DraraLorManager.getInstance().removeListener(getVersionListener);
                            getVersionListener = null;
                        }
                    }

                    // Completion only runs the listener cleanup; the result was already delivered
                    // in onNext.
                    @Override
                    public void onComplete() {
                        if (getVersionListener != null) {
                            DraraLorManager.getInstance().removeListener(getVersionListener);
                            getVersionListener = null;
                        }
                    }
                });
    }

    /**
     * Package-private listener field for getVersion, handled like the public fields above.
     */
    CSCmdListener getVersionListener;

    /**
     * Listener field shared by both stages of getSerialNumber.
     */
    CSCmdListener activateListener;

    /**
     * 获取序列号
     */
    private void getSerialNumber(final CSBaseListener listener) {
        // Same shape as getVersion: connection check, 300 ms delay, then ZFGetLicenseCmd with a 4
        // s timeout. The state in the 208 reply decides the outcome, and a found serial is wrapped
        // in a ZFActivateStateSNUUIDStateResponse reported under 10024.
        Observable.create(new ObservableOnSubscribe<String>() {
                    @Override
                    public void subscribe(final ObservableEmitter<String> emitter) throws Exception {
                        if (activateListener != null) {
                            DraraLorManager.getInstance().removeListener(activateListener);
                        }
                        // A disconnected device gets 3405 before any command is sent.
                        if (!CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState()) {
                            emitter.onError(new CSOkHttpError(3405, "设备未连接"));
                            return;
                        }
                        emitter.onNext("");
                        emitter.onComplete();
                    }
                })
                .delay(300, TimeUnit.MILLISECONDS)
                .flatMap(new Function<String, ObservableSource<ZFActivateStateSNUUIDStateResponse>>() {
                    @Override
                    public ObservableSource<ZFActivateStateSNUUIDStateResponse> apply(String s) throws Exception {
                        if (activateListener != null) {
                            DraraLorManager.getInstance().removeListener(activateListener);
                        }
                        CSLOG.d(TAG, "开始获取序列号");
                        return Observable.create(new ObservableOnSubscribe<ZFActivateStateSNUUIDStateResponse>() {
                            @Override
                            public void subscribe(final ObservableEmitter<ZFActivateStateSNUUIDStateResponse> emitter) throws Exception {
                                activateListener = new CSCmdListener() {
                                    @Override
                                    public void onError(int cmdId, int errorType, String message) {
                                        // An error for command id 83 or the 208 reply fails the
                                        // lookup with the reported type.
                                        if (83 == cmdId || 208 == cmdId) {
                                            emitter.onError(new CSOkHttpError(errorType, message));
                                        }
                                    }

                                    @Override
                                    public void onSuccess(int cmdId, Object data) {
                                        if (208 == cmdId) {
                                            // A 208 reply without a ZFLicenseResponse payload
                                            // fails with 3114.
                                            if (data != null && data instanceof ZFLicenseResponse) {
                                                ZFLicenseResponse response = (ZFLicenseResponse) data;
                                                // State 0 is the only success; the license from the
                                                // reply is copied into the response object handed to
                                                // the caller.
                                                if (response.getState() == 0) {
                                                    CSLOG.d(TAG, "获取序列号成功:" + response.getLicense());
                                                    ZFActivateStateSNUUIDStateResponse activateStateSN = new ZFActivateStateSNUUIDStateResponse();
                                                    activateStateSN.setLicense(response.getLicense());
                                                    activateStateSN.setActiveState(response.getState() == 1 ? 0 : 1);
                                                    emitter.onNext(activateStateSN);
                                                    emitter.onComplete();

                                                } else {
                                                    // State 1 gets its own message under the same code
                                                    // 3114; every other non-zero state gets the generic
                                                    // failure message.
                                                    if (1 == response.getState()) {
                                                        emitter.onError(new CSOkHttpError(3114, "此设备未写入过序列号"));
                                                    } else {
                                                        CSLOG.d(TAG, "获取序列号失败");
                                                        emitter.onError(new CSOkHttpError(3114, "获取失败"));
                                                    }
                                                }
                                            } else {
                                                CSLOG.d(TAG, "获取序列号失败");
                                                emitter.onError(new CSOkHttpError(3114, "获取失败"));
                                            }
                                        }
                                    }
                                };
                                DraraLorManager.getInstance().addListener(activateListener);
                                DraraLorManager.getInstance().sendCmd(new ZFGetLicenseCmd(), 4 * 1000);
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

                    // Operation code 10024 is also what writeSerialNumber reports. Callers tell
                    // the two apart by the data: a response object here, an empty string there.
                    @Override
                    public void onNext(ZFActivateStateSNUUIDStateResponse response) {
                        if (listener != null) {
                            listener.onSuccess(10024, response);
                        }
                    }

                    // Throwables other than CSOkHttpError are reported as 3114, and the listener
                    // is removed after the callback.
                    @Override
                    public void onError(Throwable e) {
                        if (listener != null) {
                            if (e instanceof CSOkHttpError) {
                                listener.onError(10024, ((CSOkHttpError) e).getType(), e.getMessage());
                            } else {
                                listener.onError(10024, 3114, "获取失败");
                            }
                        }
                        if (activateListener != null) {
                            DraraLorManager.getInstance().removeListener(activateListener);
                            activateListener = null;
                        }
                    }

                    @Override
                    public void onComplete() {
                        if (activateListener != null) {
                            DraraLorManager.getInstance().removeListener(activateListener);
                            activateListener = null;
                        }
                    }
                });
    }

    /**
     * 获取空鼠开关
     */
    private void getMouseOnOff(final CSBaseListener listener) {
        // Runs in two stages. The first sends ZFLowPowerCmd(0) with a 300 ms timeout and moves on
        // whatever the reply. After 300 ms the second sends ZFGetMouseOnOffCmd with a 4 s timeout
        // and passes the raw 219 payload to the caller under 10113. The same field holds the
        // first-stage listener and then the second-stage one.
        Observable.create(new ObservableOnSubscribe<String>() {
                    @Override
                    public void subscribe(final ObservableEmitter<String> emitter) throws Exception {
                        if (getMouseListener != null) {
                            DraraLorManager.getInstance().removeListener(getMouseListener);
                        }
                        // Checked before the wake-up command, so a disconnected device gets 3405
                        // and nothing is sent.
                        if (!CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState()) {
                            emitter.onError(new CSOkHttpError(3405, "设备未连接"));
                            return;
                        }
                        // 先让模块退出低功耗
                        getMouseListener = new CSCmdListener() {
                            @Override
                            public void onError(int cmdId, int errorType, String message) {
                                if (114 == cmdId || 226 == cmdId) {
                                    emitter.onNext("");
                                    emitter.onComplete();
                                }
                            }

                            @Override
                            public void onSuccess(int cmdId, Object data) {
                                if (114 == cmdId || 226 == cmdId) {
                                    emitter.onNext("");
                                    emitter.onComplete();
                                }
                            }
                        };
                        DraraLorManager.getInstance().addListener(getMouseListener);
                        // The wake-up command gets a 300 ms timeout, matching the 300 ms delay
                        // that follows this stage.
                        DraraLorManager.getInstance().sendCmd(new ZFLowPowerCmd(0), 300);
                    }
                })
                .delay(300, TimeUnit.MILLISECONDS)
                .flatMap(new Function<String, ObservableSource<CSMeasureResponse>>() {
                    @Override
                    public ObservableSource<CSMeasureResponse> apply(String s) throws Exception {
                        // The first-stage listener is unregistered before the field is reused, so
                        // wake-up replies no longer reach this operation.
                        if (getMouseListener != null) {
                            DraraLorManager.getInstance().removeListener(getMouseListener);
                        }
                        CSLOG.d(TAG, "获取空鼠开关");
                        return Observable.create(new ObservableOnSubscribe<CSMeasureResponse>() {
                            @Override
                            public void subscribe(final ObservableEmitter<CSMeasureResponse> emitter) throws Exception {
                                getMouseListener = new CSCmdListener() {
                                    @Override
                                    public void onError(int cmdId, int errorType, String message) {
                                        // An error for command id 72 or the 219 reply fails the
                                        // query with the reported type.
                                        if (72 == cmdId|| 219 == cmdId) {
                                            emitter.onError(new CSOkHttpError(errorType, message));
                                        }
                                    }

                                    @Override
                                    public void onSuccess(int cmdId, Object data) {
                                        // Only a 219 reply completes the query; its payload goes
                                        // to the caller unparsed inside a CSMeasureResponse.
                                        if (219 == cmdId) {
                                            emitter.onNext(new CSMeasureResponse(219, data));
                                            emitter.onComplete();
                                        }
                                    }
                                };
                                DraraLorManager.getInstance().addListener(getMouseListener);
                                DraraLorManager.getInstance().sendCmd(new ZFGetMouseOnOffCmd(), 4 * 1000);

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

                    // The caller receives the raw reply payload under 10113, not the
                    // CSMeasureResponse wrapper.
                    @Override
                    public void onNext(CSMeasureResponse response) {
                        if (listener != null) {
                            listener.onSuccess(10113, response.getData());
                        }
                    }

                    // Throwables other than CSOkHttpError become 4100, and the listener is removed
                    // after the caller is told.
                    @Override
                    public void onError(Throwable e) {
                        if (listener != null) {
                            if (e instanceof CSOkHttpError) {
                                listener.onError(10113, ((CSOkHttpError) e).getType(), e.getMessage());
                            } else {
                                listener.onError(10113, 4100, "获取失败");
                            }
                        }
                        if (getMouseListener != null) {
                            DraraLorManager.getInstance().removeListener(getMouseListener);
                            getMouseListener = null;
                        }
                    }

                    @Override
                    public void onComplete() {
                        if (getMouseListener != null) {
                            DraraLorManager.getInstance().removeListener(getMouseListener);
                            getMouseListener = null;
                        }
                    }
                });
    }


    /**
     * 获取系统自检状态
     */
    private void getSystemCheck(final CSBaseListener listener) {
        // Same two-stage shape as getMouseOnOff: wake-up command, 300 ms delay, then
        // ZFSystemCheckCmd with a 4 s timeout. The 131 reply payload is passed to the caller
        // unparsed under 10115.
        Observable.create(new ObservableOnSubscribe<String>() {
                    @Override
                    public void subscribe(final ObservableEmitter<String> emitter) throws Exception {
                        if (systemCheckListener != null) {
                            DraraLorManager.getInstance().removeListener(systemCheckListener);
                        }
                        // A disconnected device fails with 3405 before the wake-up command.
                        if (!CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState()) {
                            emitter.onError(new CSOkHttpError(3405, "设备未连接"));
                            return;
                        }
                        // 先让模块退出低功耗
                        systemCheckListener = new CSCmdListener() {
                            @Override
                            public void onError(int cmdId, int errorType, String message) {
                                if (114 == cmdId || 226 == cmdId) {
                                    emitter.onNext("");
                                    emitter.onComplete();
                                }
                            }

                            @Override
                            public void onSuccess(int cmdId, Object data) {
                                if (114 == cmdId || 226 == cmdId) {
                                    emitter.onNext("");
                                    emitter.onComplete();
                                }
                            }
                        };
                        DraraLorManager.getInstance().addListener(systemCheckListener);
                        DraraLorManager.getInstance().sendCmd(new ZFLowPowerCmd(0), 300);
                    }
                })
                .delay(300, TimeUnit.MILLISECONDS)
                .flatMap(new Function<String, ObservableSource<CSMeasureResponse>>() {
                    @Override
                    public ObservableSource<CSMeasureResponse> apply(String s) throws Exception {
                        // The first-stage listener is removed so the field can hold the self-test
                        // listener.
                        if (systemCheckListener != null) {
                            DraraLorManager.getInstance().removeListener(systemCheckListener);
                        }
                        CSLOG.d(TAG, "获取系统自检");
                        return Observable.create(new ObservableOnSubscribe<CSMeasureResponse>() {
                            @Override
                            public void subscribe(final ObservableEmitter<CSMeasureResponse> emitter) throws Exception {

                                systemCheckListener = new CSCmdListener() {
                                    @Override
                                    public void onError(int cmdId, int errorType, String message) {
                                        // An error for command id 1 or the 131 reply fails the
                                        // self-test read.
                                        if (1 == cmdId || 131 == cmdId) {
                                            emitter.onError(new CSOkHttpError(errorType, message));
                                        }
                                    }

                                    @Override
                                    public void onSuccess(int cmdId, Object data) {
                                        // Only reply 131 completes the read; other ids pass this
                                        // listener without effect.
                                        if (131 == cmdId) {
                                            emitter.onNext(new CSMeasureResponse(131, data));
                                            emitter.onComplete();
                                        }
                                    }
                                };
                                DraraLorManager.getInstance().addListener(systemCheckListener);
                                DraraLorManager.getInstance().sendCmd(new ZFSystemCheckCmd(), 4 * 1000);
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

                    // Reports under 10115 with the unwrapped payload.
                    @Override
                    public void onNext(CSMeasureResponse response) {
                        if (listener != null) {
                            listener.onSuccess(10115, response.getData());
                        }
                    }

                    // Throwables other than CSOkHttpError become 4100, and cleanup follows the
                    // callback.
                    @Override
                    public void onError(Throwable e) {
                        if (listener != null) {
                            if (e instanceof CSOkHttpError) {
                                listener.onError(10115, ((CSOkHttpError) e).getType(), e.getMessage());
                            } else {
                                listener.onError(10115, 4100, "获取失败");
                            }
                        }
                        if (systemCheckListener != null) {
                            DraraLorManager.getInstance().removeListener(systemCheckListener);
                            systemCheckListener = null;
                        }
                    }

                    @Override
                    public void onComplete() {
                        if (systemCheckListener != null) {
                            DraraLorManager.getInstance().removeListener(systemCheckListener);
                            systemCheckListener = null;
                        }
                    }
                });
    }

    /**
     * 获取手表当前通知开关的状态
     */
    private void getNotifyOnOff(final int notifyType, final CSBaseListener listener) {
        // Wake-up stage, 300 ms delay, then ZFSendGetNotifyOnOffCmd with a 4 s timeout. The 236
        // reply payload goes to the caller unparsed under 10056, and notifyType selects which
        // switches are asked for.
        Observable.create(new ObservableOnSubscribe<String>() {
                    @Override
                    public void subscribe(final ObservableEmitter<String> emitter) throws Exception {
                        if (getNotifyListener != null) {
                            DraraLorManager.getInstance().removeListener(getNotifyListener);
                        }
                        if (!CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState()) {
                            emitter.onError(new CSOkHttpError(3405, "设备未连接"));
                            return;
                        }
                        // Wake-up listener: a 114 or 226 reply, success or error, lets the chain
                        // continue.
                        getNotifyListener = new CSCmdListener() {
                            @Override
                            public void onError(int cmdId, int errorType, String message) {
                                if (114 == cmdId || 226 == cmdId) {
                                    emitter.onNext("");
                                    emitter.onComplete();
                                }
                            }

                            @Override
                            public void onSuccess(int cmdId, Object data) {
                                if (114 == cmdId || 226 == cmdId) {
                                    emitter.onNext("");
                                    emitter.onComplete();
                                }
                            }
                        };
                        DraraLorManager.getInstance().addListener(getNotifyListener);
                        DraraLorManager.getInstance().sendCmd(new ZFLowPowerCmd(0), 300);
                    }
                })
                .delay(300, TimeUnit.MILLISECONDS)
                .flatMap(new Function<String, ObservableSource<CSMeasureResponse>>() {
                    @Override
                    public ObservableSource<CSMeasureResponse> apply(String s) throws Exception {
                        // The wake-up listener is dropped before the field takes the query
                        // listener.
                        if (getNotifyListener != null) {
                            DraraLorManager.getInstance().removeListener(getNotifyListener);
                        }
                        CSLOG.d(TAG, "首先让模块退出低功耗");
                        return Observable.create(new ObservableOnSubscribe<CSMeasureResponse>() {
                            @Override
                            public void subscribe(final ObservableEmitter<CSMeasureResponse> emitter) throws Exception {
                                getNotifyListener = new CSCmdListener() {
                                    @Override
                                    public void onError(int cmdId, int errorType, String message) {
                                        // An error for command id 100 or the 236 reply fails the
                                        // read.
                                        if(100 == cmdId || 236 == cmdId) {
                                            emitter.onError(new CSOkHttpError(errorType, message));
                                        }
                                    }

                                    @Override
                                    public void onSuccess(int cmdId, Object data) {
                                        if (236 == cmdId) {
                                            emitter.onNext(new CSMeasureResponse(236, data));
                                            emitter.onComplete();
                                        }
                                    }
                                };
                                DraraLorManager.getInstance().addListener(getNotifyListener);
                                // notifyType -1 asks for types 0, 1 and 2 in one command. Any
                                // other value asks for that single type, so 2 sends the array {2}.
                                if(-1 == notifyType) {
                                   DraraLorManager.getInstance().sendCmd(new ZFSendGetNotifyOnOffCmd(new int[]{0, 1, 2}), 4 * 1000);
                                } else {
                                    //  获取指定类型的通知开关
                                    DraraLorManager.getInstance().sendCmd(new ZFSendGetNotifyOnOffCmd(new int[]{notifyType}), 4 * 1000);
                                }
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

                    // Reports under 10056 with the unwrapped 236 payload.
                    @Override
                    public void onNext(CSMeasureResponse response) {
                        if (listener != null) {
                            listener.onSuccess(10056, response.getData());
                        }
                    }

                    // Throwables other than CSOkHttpError become 4100.
                    @Override
                    public void onError(Throwable e) {
                        if (listener != null) {
                            if (e instanceof CSOkHttpError) {
                                listener.onError(10056, ((CSOkHttpError) e).getType(), e.getMessage());
                            } else {
                                listener.onError(10056, 4100, "获取失败");
                            }
                        }
                        if (getNotifyListener != null) {
                            DraraLorManager.getInstance().removeListener(getNotifyListener);
                            getNotifyListener = null;
                        }
                    }

                    @Override
                    public void onComplete() {
                        if (getNotifyListener != null) {
                            DraraLorManager.getInstance().removeListener(getNotifyListener);
                            getNotifyListener = null;
                        }
                    }
                });
    }

    /**
     * 获取久坐提醒
     */
    private void getLongSit(final CSBaseListener listener) {
        // Same two-stage shape. The read uses ZFGetLongSitCmd with a 4 s timeout, completes on
        // reply 217 and reports its raw payload under 10051.
        Observable.create(new ObservableOnSubscribe<String>() {
                    @Override
                    public void subscribe(final ObservableEmitter<String> emitter) throws Exception {
                        if (longSitListener != null) {
                            DraraLorManager.getInstance().removeListener(longSitListener);
                        }
                        if (!CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState()) {
                            emitter.onError(new CSOkHttpError(3405, "设备未连接"));
                            return;
                        }
                        longSitListener = new CSCmdListener() {
                            @Override
                            public void onError(int cmdId, int errorType, String message) {
                                if (114 == cmdId || 226 == cmdId) {
                                    emitter.onNext("");
                                    emitter.onComplete();
                                }
                            }

                            @Override
                            public void onSuccess(int cmdId, Object data) {
                                if (114 == cmdId || 226 == cmdId) {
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
                    public ObservableSource<CSMeasureResponse> apply(String s) throws Exception {
                        if (longSitListener != null) {
                            DraraLorManager.getInstance().removeListener(longSitListener);
                        }
                        CSLOG.d(TAG, "首先让模块退出低功耗");
                        return Observable.create(new ObservableOnSubscribe<CSMeasureResponse>() {
                            @Override
                            public void subscribe(final ObservableEmitter<CSMeasureResponse> emitter) throws Exception {
                                // The second-stage listener replaces the wake-up listener in the
                                // same field.
                                longSitListener = new CSCmdListener() {
                                    @Override
                                    public void onError(int cmdId, int errorType, String message) {
                                        // An error for command id 95 or the 217 reply fails the
                                        // read.
                                        if(95 == cmdId || 217 == cmdId) {
                                            emitter.onError(new CSOkHttpError(errorType, message));
                                        }
                                    }

                                    @Override
                                    public void onSuccess(int cmdId, Object data) {
                                        if (217 == cmdId) {
                                            emitter.onNext(new CSMeasureResponse(217, data));
                                            emitter.onComplete();
                                        }
                                    }
                                };
                                DraraLorManager.getInstance().addListener(longSitListener);
                                DraraLorManager.getInstance().sendCmd(new ZFGetLongSitCmd(), 4 * 1000);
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

                    // Reports under 10051 with the unwrapped 217 payload.
                    @Override
                    public void onNext(CSMeasureResponse response) {
                        if (listener != null) {
                            listener.onSuccess(10051, response.getData());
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
     * 获取用户步数目标
     */
    private void getStepTarget(final CSBaseListener listener) {
        // Same two-stage shape with ZFGetStepTargetCmd. Reply 215 completes it, and its payload
        // reaches the caller under 10052.
        Observable.create(new ObservableOnSubscribe<String>() {
                    @Override
                    public void subscribe(final ObservableEmitter<String> emitter) throws Exception {
                        if (getStepTargetListener != null) {
                            DraraLorManager.getInstance().removeListener(getStepTargetListener);
                        }
                        if (!CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState()) {
                            emitter.onError(new CSOkHttpError(3405, "设备未连接"));
                            return;
                        }
                        getStepTargetListener = new CSCmdListener() {
                            @Override
                            public void onError(int cmdId, int errorType, String message) {
                                if (114 == cmdId || 226 == cmdId) {
                                    emitter.onNext("");
                                    emitter.onComplete();
                                }
                            }

                            @Override
                            public void onSuccess(int cmdId, Object data) {
                                if (114 == cmdId || 226 == cmdId) {
                                    emitter.onNext("");
                                    emitter.onComplete();
                                }
                            }
                        };
                        DraraLorManager.getInstance().addListener(getStepTargetListener);
                        DraraLorManager.getInstance().sendCmd(new ZFLowPowerCmd(0), 300);
                    }
                })
                .delay(300, TimeUnit.MILLISECONDS)
                .flatMap(new Function<String, ObservableSource<CSMeasureResponse>>() {
                    @Override
                    public ObservableSource<CSMeasureResponse> apply(String s) throws Exception {
                        if (getStepTargetListener != null) {
                            DraraLorManager.getInstance().removeListener(getStepTargetListener);
                        }
                        CSLOG.d(TAG, "首先让模块退出低功耗");
                        return Observable.create(new ObservableOnSubscribe<CSMeasureResponse>() {
                            @Override
                            public void subscribe(final ObservableEmitter<CSMeasureResponse> emitter) throws Exception {
                                getStepTargetListener = new CSCmdListener() {
                                    @Override
                                    public void onError(int cmdId, int errorType, String message) {
                                        // An error for command id 93 or the 215 reply fails the
                                        // read.
                                        if (93 == cmdId || 215 == cmdId) {
                                            emitter.onError(new CSOkHttpError(errorType, message));
                                        }
                                    }

                                    @Override
                                    public void onSuccess(int cmdId, Object data) {
                                        if (215 == cmdId) {
                                            emitter.onNext(new CSMeasureResponse(215, data));
                                            emitter.onComplete();
                                        }
                                    }
                                };
                                DraraLorManager.getInstance().addListener(getStepTargetListener);
                                DraraLorManager.getInstance().sendCmd(new ZFGetStepTargetCmd(), 4 * 1000);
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

                    // Reports under 10052 with the unwrapped 215 payload.
                    @Override
                    public void onNext(CSMeasureResponse response) {
                        if (listener != null) {
                            listener.onSuccess(10052, response.getData());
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
                        if (getStepTargetListener != null) {
                            DraraLorManager.getInstance().removeListener(getStepTargetListener);
                            getStepTargetListener = null;
                        }
                    }

                    @Override
                    public void onComplete() {
                        if (getStepTargetListener != null) {
                            DraraLorManager.getInstance().removeListener(getStepTargetListener);
                            getStepTargetListener = null;
                        }
                    }
                });
    }


    /**
     * 获取设备的电量和闪存信息
     */
    private void getBatteryAndStorage(final CSDeviceSyncDataConfig config, final CSBaseListener listener) {
        // A single stage with no wake-up command and no delay: sends ZFGetWorkStateCmd with a 4 s
        // timeout and passes the 134 reply payload to the caller under 10047. There is no
        // subscribeOn, so the connection check and the send run on the calling thread.
        Observable.create(new ObservableOnSubscribe<CSMeasureResponse>() {
            @Override
            public void subscribe(final ObservableEmitter<CSMeasureResponse> emitter) throws Exception {
                // Unlike the two-stage reads, the connection is checked before the old listener is
                // removed.
                if (!CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState()) {
                    emitter.onError(new CSOkHttpError(3405, "请先连接设备"));
                    return;
                }
                if (batteryStorageListener != null) {
                    DraraLorManager.getInstance().removeListener(batteryStorageListener);
                }
                CSLOG.d(TAG, "获取电量信息和存储空间");
                batteryStorageListener = new CSCmdListener() {
                    @Override
                    public void onError(int cmdId, int errorType, String message) {
                        // An error for command id 2 or the 134 reply fails the read.
                        if (2 == cmdId || 134 == cmdId) {
                            emitter.onError(new CSOkHttpError(errorType, message));
                        }
                    }

                    @Override
                    public void onSuccess(int cmdId, Object data) {
                        if (134 == cmdId) {
                            CSLOG.d(TAG, "获取电量信息和存储空间:");
                            emitter.onNext(new CSMeasureResponse(134, data));
                            emitter.onComplete();
                        }
                    }
                };
                // An exception from registering or sending becomes error 101 instead of escaping
                // subscribe.
                try {
                    DraraLorManager.getInstance().addListener(batteryStorageListener);
                    DraraLorManager.getInstance().sendCmd(new ZFGetWorkStateCmd(), 4 * 1000);
                } catch (Exception e) {
                    emitter.onError(new CSOkHttpError(101, "请确认设置的参数是否合法"));
                }
            }
        })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CSMeasureResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    // Reports under 10047 with the unwrapped 134 payload.
                    @Override
                    public void onNext(CSMeasureResponse response) {
                        if (listener != null) {
                            listener.onSuccess(10047, response.getData());
                        }
                    }

                    // Listener cleanup happens before the caller is told, the reverse of the order
                    // in the two-stage reads. Throwables other than CSOkHttpError become 1007.
                    @Override
                    public void onError(Throwable e) {
                        if (batteryStorageListener != null) {
                            DraraLorManager.getInstance().removeListener(batteryStorageListener);
                            batteryStorageListener = null;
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
                        if (batteryStorageListener != null) {
                            DraraLorManager.getInstance().removeListener(batteryStorageListener);
                            batteryStorageListener = null;
                        }
                    }
                });
    }

    /**
     * 获取服药提醒和闹钟数据
     */
    private void getDrugAlarm(final int alarm_type, final CSBaseListener listener) {
        // Wake-up stage, 300 ms delay, then ZFGetAlarmCmd or ZFGetDrugCmd with a 4 s timeout,
        // chosen by alarm_type. The first 213 or 214 reply completes it, and its payload reaches
        // the caller under 10048.
        Observable.create(new ObservableOnSubscribe<String>() {
                    @Override
                    public void subscribe(final ObservableEmitter<String> emitter) throws Exception {
                        if (drugAlarmListener != null) {
                            DraraLorManager.getInstance().removeListener(drugAlarmListener);
                        }
                        if (!CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState()) {
                            emitter.onError(new CSOkHttpError(3405, "设备未连接"));
                            return;
                        }
                        drugAlarmListener = new CSCmdListener() {
                            @Override
                            public void onError(int cmdId, int errorType, String message) {
                                if (114 == cmdId || 226 == cmdId) {
                                    emitter.onNext("");
                                    emitter.onComplete();
                                }
                            }

                            @Override
                            public void onSuccess(int cmdId, Object data) {
                                if (226 == cmdId || 114 == cmdId) {
                                    emitter.onNext("");
                                    emitter.onComplete();
                                }
                            }
                        };
                        DraraLorManager.getInstance().addListener(drugAlarmListener);
                        DraraLorManager.getInstance().sendCmd(new ZFLowPowerCmd(0), 300);
                    }
                }).delay(300, TimeUnit.MILLISECONDS)
                .flatMap(new Function<String, ObservableSource<CSMeasureResponse>>() {
            @Override
            public ObservableSource<CSMeasureResponse> apply(String s) throws Exception {
                // The wake-up listener is dropped so the field can hold the fetch listener.
                if (drugAlarmListener != null) {
                    DraraLorManager.getInstance().removeListener(drugAlarmListener);
                }
                CSLOG.d(TAG, "首先让模块退出低功耗");
                return Observable.create(new ObservableOnSubscribe<CSMeasureResponse>() {
                    @Override
                    public void subscribe(final ObservableEmitter<CSMeasureResponse> emitter) throws Exception {
                        drugAlarmListener = new CSCmdListener() {
                            @Override
                            public void onError(int cmdId, int errorType, String message) {
                                // Errors for ids 213, 214, 90 or 92 all fail the read, whichever
                                // command was sent.
                                if (213 == cmdId || 214 == cmdId || 90 == cmdId || 92 == cmdId) {
                                    emitter.onError(new CSOkHttpError(errorType, message));
                                }
                            }

                            @Override
                            public void onSuccess(int cmdId, Object data) {
                                // Either reply completes the read, and its id is kept in the
                                // CSMeasureResponse; the caller only sees the payload.
                                if (213 == cmdId) {
                                    emitter.onNext(new CSMeasureResponse(213, data));
                                    emitter.onComplete();
                                } else if (214 == cmdId) {
                                    emitter.onNext(new CSMeasureResponse(214, data));
                                    emitter.onComplete();
                                }
                            }
                        };
                        DraraLorManager.getInstance().addListener(drugAlarmListener);
                        //  acquire drug or alarm
                        if (alarm_type != 1 && alarm_type != 3) {
                            // Any alarm_type other than 1 or 3 fetches drug reminders, so 0 or 2
                            // sends ZFGetDrugCmd, while 1 or 3 sends ZFGetAlarmCmd below.
                            DraraLorManager.getInstance().sendCmd(new ZFGetDrugCmd(), 4 * 1000);
                        } else {
                            DraraLorManager.getInstance().sendCmd(new ZFGetAlarmCmd(), 4 * 1000);
                        }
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

                    // Reports under 10048 for both alarms and drug reminders.
                    @Override
                    public void onNext(CSMeasureResponse response) {
                        if (listener != null) {
                            listener.onSuccess(10048, response.getData());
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
                        if (drugAlarmListener != null) {
                            DraraLorManager.getInstance().removeListener(drugAlarmListener);
                            drugAlarmListener = null;
                        }
                    }

                    @Override
                    public void onComplete() {
                        if (drugAlarmListener != null) {
                            DraraLorManager.getInstance().removeListener(drugAlarmListener);
                            drugAlarmListener = null;
                        }
                    }
                });
    }


    /**
     * 检测固件是否有更新
     */
    @Override
    public void startUpdate(final CSDeviceUpdateConfig updateConfig, final CSBaseListener listener) {
        // Asks the server whether newer firmware exists, without downloading it. If the config has
        // no version the watch is queried first. Then the stored version is parsed into firmware
        // and hardware numbers, the license is checked and requestHardwareCheckNotDown is called.
        // The firmware number from the server reply reaches the caller under 10015.
        Observable.just(updateConfig)
                .subscribeOn(Schedulers.io())
                .flatMap(new Function<CSDeviceUpdateConfig, ObservableSource<CSDeviceUpdateConfig>>() {
                    @Override
                    public ObservableSource<CSDeviceUpdateConfig> apply(final CSDeviceUpdateConfig config) throws Exception {
                        // Clears a version listener left by an earlier check before this chain may
                        // create a new one.
                        if (checkVersionListener != null) {
                            DraraLorManager.getInstance().removeListener(checkVersionListener);
                            checkVersionListener = null;
                        }
                        return Observable.create(new ObservableOnSubscribe<CSDeviceUpdateConfig>() {
                            @Override
                            public void subscribe(final ObservableEmitter<CSDeviceUpdateConfig> emitter) throws Exception {
                                try {
                                    // An empty config version triggers ZFGetVersionCmd with a 4 s
                                    // timeout; a non-empty one is passed straight on.
                                    if (TextUtils.isEmpty(config.getVersion())) {
                                        checkVersionListener = new CSCmdListener() {
                                            @Override
                                            public void onError(int cmdId, int errorType, String message) {
                                                if (3 == cmdId || 133 == cmdId) {
                                                    emitter.onError(new CSOkHttpError(errorType, message));
                                                }
                                            }

                                            @Override
                                            public void onSuccess(int cmdId, Object data) {
                                                if (133 == cmdId) {
                                                    if (data != null && data instanceof ZFVersionResponse) {
                                                        ZFVersionResponse response = (ZFVersionResponse) data;
                                                        // The fetched version is written both to the shared
                                                        // device record and to the config.
                                                        CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().setVersion(response.getFormatVersion());
                                                        CSLOG.d(TAG, "获取版本号成功:" + response.getFormatVersion());
                                                        config.setVersion(response.getFormatVersion());
                                                        emitter.onNext(config);
                                                        emitter.onComplete();
                                                    } else {
                                                        CSLOG.d(TAG, "获取版本号失败");
                                                        emitter.onError(new CSOkHttpError(3115, "获取失败"));
                                                    }
                                                }
                                            }
                                        };
                                        DraraLorManager.getInstance().addListener(checkVersionListener);
                                        DraraLorManager.getInstance().sendCmd(new ZFGetVersionCmd(), 4 * 1000);
                                    } else {
                                        emitter.onNext(config);
                                        emitter.onComplete();
                                    }
                                } catch (Exception e) {
                                    // Any exception while building or sending is rethrown as 3138;
                                    // Observable.create routes an exception thrown from subscribe
                                    // to onError.
                                    throw new CSOkHttpError(3138, "软件版本号非法");
                                }
                            }
                        });
                    }
                })
                .flatMap(new Function<CSDeviceUpdateConfig, ObservableSource<CSBaseNetResponse>>() {
                    @Override
                    public ObservableSource<CSBaseNetResponse> apply(CSDeviceUpdateConfig config) throws Exception {
                        // By now any version reply has been handled, so the query listener is no
                        // longer needed.
                        if (checkVersionListener != null) {
                            DraraLorManager.getInstance().removeListener(checkVersionListener);
                            checkVersionListener = null;
                        }
                        // A null config at this stage fails with 3138.
                        if (config == null) {
                            throw new CSOkHttpError(3138, "软件版本号非法");
                        }
                        String fnum = "";
                        String hnum = "";
                        try {
                            // Parses the version stored on the shared device record rather than
                            // the one in the config, so with a caller-supplied version the
                            // record's value is what the server receives.
                            String[] versions = CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getVersion().split("@");
                            String[] numbers = versions[0].split("\\.");
                            int fnumber = Integer.parseInt(numbers[2]);
                            if(numbers.length > 3) {
                                fnumber = Integer.parseInt(numbers[2])*16+Integer.parseInt(numbers[3]);
                            }
                            fnum = numbers[0]+"."+numbers[1]+"."+fnumber;
                            hnum = versions[2];
                        } catch(Exception exception) {
                            exception.printStackTrace();
                            // Fewer than three dot parts, fewer than three '@' sections, a
                            // non-numeric part or a null version all end here as 3138.
                            throw new CSOkHttpError(3138, "固件版本不对");
                        }
                        // A null, empty or whitespace-only license fails with 3128 before any
                        // network call.
                        if (TextUtils.isEmpty(config.getLicense()) || TextUtils.isEmpty(config.getLicense().trim())) {
                            throw new CSOkHttpError(3128, "序列号不能为空");
                        }
                        // updateDevices is emptied here; nothing in this chain adds to it.
                        updateDevices.clear();
                        // getDeviceNum returns 16 in this class, so dnum is sent as '16' unless a
                        // subclass overrides it.
                        int dnum = getDeviceNum();
                        // The license from the config is sent as the serial-number parameter of
                        // the check.
                        return requestHardwareCheckNotDown("" + dnum, hnum, fnum, config.getLicense());
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CSBaseNetResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(CSBaseNetResponse response) {
                        if (checkVersionListener != null) {
                            DraraLorManager.getInstance().removeListener(checkVersionListener);
                            checkVersionListener = null;
                        }
                        // A reply with data is parsed as CSUpdateDevice and its fnum reported
                        // under 10015. The method returns there, so the code-based errors below
                        // are skipped.
                        if (listener != null && response != null && response.getData() != null) {
                            try {
                                CSUpdateDevice device = CSJSONParseUtil.fromJson(response.getData().toString(), CSUpdateDevice.class);
                                listener.onSuccess(10015, device.getFnum());
                                return;
                            } catch (Exception e) {
                                e.printStackTrace();
                                // A parse failure is turned into error 1006 through this
                                // observer's own onError.
                                onError(new CSOkHttpError(1006, "服务器返回数据出错"));
                            }
                        }
                        if (response != null) {
                            // Without usable data the server code decides the error: 103 becomes
                            // 3131, and any other code is offset by 2000, so 5 becomes 2005. The
                            // message ends with the raw code in brackets.
                            if (response.getCode() == 103) {
                                onError(new CSOkHttpError(3131, response.getMsg() + "[" + response.getCode() + "]"));
                            } else {
                                onError(new CSOkHttpError(response.getCode() + 2000, response.getMsg() + "[" + response.getCode() + "]"));
                            }
                        } else {
                            // A null response becomes 4100.
                            onError(new CSOkHttpError(4100, "检测升级失败[1]"));
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (checkVersionListener != null) {
                            DraraLorManager.getInstance().removeListener(checkVersionListener);
                            checkVersionListener = null;
                        }
                        CSLOG.d(TAG, "出错了  " + e.toString());
                        if (listener != null) {
                            if (e instanceof CSOkHttpError) {
                                // The type carried by a CSOkHttpError goes through mapErrorType,
                                // which returns its argument, so the listener gets that type as
                                // is; any other throwable is reported as 4100 with its message.
                                listener.onError(10015, mapErrorType(((CSOkHttpError) e).getType()), e.getMessage());
                            } else {
                                listener.onError(10015, 4100, e.getMessage());
                            }
                        }
                    }

                    // Nothing is reported on completion; the result was already reported in onNext
                    // or onError.
                    @Override
                    public void onComplete() {
                        CSLOG.d(TAG, "结束  onComplete");
                    }
                });
    }


    /**
     * Tears down CSProtocolWorkManager. bindDevice's failure path calls it with a null listener,
     * and the listener passed here is never called.
     */
    @Override
    public void unbindDevice(final CSDeviceInfo csDeviceInfo, CSBaseListener listener) {
        CSProtocolWorkManager.getInstance().onDestroy();
    }


    /**
     * Hands raw incoming bytes to the protocol helper for PROTOCOL_TYPE_NEW_CHANG_SANG_COMMON
     * along with the work manager's event bus, matching the type bindDevice used to set up that
     * manager.
     */
    @Override
    public void parseData(byte[] data, int length, String from) {
        //协议解析的工作
        DraraLorProtocolHelperFactory.getProtocolHelper(CSConstant.PROTOCOL_TYPE_NEW_CHANG_SANG_COMMON).handleData(data, length,
                from,CSProtocolWorkManager.getInstance().getmEventBus());
    }


    @Override
    public void onConnected(CSDeviceInfo csDeviceInfo) {

    }

    @Override
    public void onScanDevice(CSDeviceInfo csDeviceInfo) {

    }

    @Override
    public void onStopScan(int reason) {

    }

    @Override
    public void onEnableBluetooth(boolean enabled) {

    }

    @Override
    public void onDisconnected(String address, int code, String message) {

    }

    /**
     * 设置提醒通知等
     */
    @Override
    public void setDeviceSetting(final CSDeviceSettingConfig deviceSettingConfig, final CSBaseListener listener) {
        // Picks a write request by getSettingType() and calls the matching private method. Cases
        // that need typed data check it first and break out on a mismatch, which ends in error
        // 3498 under operation 10037, as a null config or an unmatched type does.
        if (deviceSettingConfig != null) {
            switch (deviceSettingConfig.getSettingType()) {
                // Alarm, drug and measure-tip settings all go through setAlarm, which picks the
                // command from the setting type.
                case CSDeviceSettingConfig.DEVICE_SETTING_TYPE_ALARM:
                case CSDeviceSettingConfig.DEVICE_SETTING_TYPE_DRUG_INFO:
                case CSDeviceSettingConfig.DEVICE_SETTING_TYPE_MEASURE_TIP_INFO:
                    setAlarm(deviceSettingConfig, listener);
                    return;
                case CSDeviceSettingConfig.DEVICE_SETTING_TYPE_WEATHER:
                    sendWeather(deviceSettingConfig, listener);
                    return;
                case CSDeviceSettingConfig.DEVICE_SETTING_TYPE_STEP_TARGET:
                    sendStepTarget(deviceSettingConfig, listener);
                    return;
                case CSDeviceSettingConfig.DEVICE_SETTING_TYPE_SEDENTARY:
                    setSitTips(deviceSettingConfig, listener);
                    return;
                case CSDeviceSettingConfig.DEVICE_SETTING_TYPE_FOUND_WATCH:
                    try {
                        // Find-watch needs Integer data; null or another type breaks out to 3498.
                        if (deviceSettingConfig.getSettingData() != null && deviceSettingConfig.getSettingData() instanceof Integer) {
                            findWatch(deviceSettingConfig, listener);
                            return;
                        }
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                    break;
                case CSDeviceSettingConfig.DEVICE_SETTING_TYPE_DEVICE_RESET:
                    resetDevice(deviceSettingConfig, listener);
                    return;
                case CSDeviceSettingConfig.DEVICE_SETTING_TYPE_SHIPPING_MODE:
                    setShippingMode(deviceSettingConfig, listener);
                    return;
                case CSDeviceSettingConfig.DEVICE_SETTING_TYPE_REBOOT_DEVICE:
                    restartDevice(deviceSettingConfig, listener);
                    return;
                case CSDeviceSettingConfig.DEVICE_SETTING_TYPE_SET_MOUSE_SETTING:
                    try {
                        // The mouse switch has the same Integer requirement, which setMouse relies
                        // on when it casts.
                        if (deviceSettingConfig.getSettingData() != null && deviceSettingConfig.getSettingData() instanceof Integer) {
                            setMouse(deviceSettingConfig, listener);
                            return;
                        }
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                    break;
                case CSDeviceSettingConfig.DEVICE_SETTING_TYPE_MSG_NOTIFY_SETTING:
                    try {
                        // Any non-null data is cast to ArrayList; a non-list value throws
                        // ClassCastException, which is caught and breaks out to 3498.
                        if (deviceSettingConfig.getSettingData() != null) {
                            setNotifyOnOff((ArrayList<NotifyOnOffCmdData>)deviceSettingConfig.getSettingData(), listener);
                            return;
                        }
                    } catch(Exception exception) {
                        exception.printStackTrace();
                    }
                    break;
                case CSDeviceSettingConfig.DEVICE_SETTING_TYPE_MSG_NOTIFY_CONTENT:
                    try {
                        // The caller builds the full ZFSendNotifyContentCmd, which is sent
                        // unchanged.
                        if (deviceSettingConfig.getSettingData() != null && deviceSettingConfig.getSettingData() instanceof ZFSendNotifyContentCmd) {
                            sendNotifyContent((ZFSendNotifyContentCmd)deviceSettingConfig.getSettingData(), listener);
                            return;
                        }
                    } catch(Exception exception) {
                        exception.printStackTrace();
                    }
                    break;
                case 12901:
                    // Type 12901 writes the serial number only for CSDeviceSettingWriteSnData
                    // data; other data returns without calling the listener.
                    if (deviceSettingConfig.getSettingData() != null && deviceSettingConfig.getSettingData() instanceof CSDeviceSettingWriteSnData) {
                        writeSerialNumber(((CSDeviceSettingWriteSnData) deviceSettingConfig.getSettingData()).getLicense(), ((CSDeviceSettingWriteSnData) deviceSettingConfig.getSettingData()).isRewrite(), listener);
                    }
                    return;
                default:
                    break;
            }
        }
        // Reached for a null config, an unmatched type, or a case that broke out after a type
        // check or exception.
        if (listener != null) {
            listener.onError(10037, 3498, "不能支持这种设备数据类型");
        }
    }

    /**
     * 发送通知内容
     */
    private void sendNotifyContent(final ZFSendNotifyContentCmd sendNotifyContentCmd, final CSBaseListener listener) {
        // Wake-up stage, 300 ms delay, then the caller's ZFSendNotifyContentCmd with a 4 s
        // timeout. Reply 99 completes it, and the caller gets 10058 with null data. There is no
        // subscribeOn, so the first stage runs on the calling thread and the delay moves the rest
        // onto RxJava's computation scheduler.
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(final ObservableEmitter<String> emitter) throws Exception {
                if(notifyContentListener != null) {
                    DraraLorManager.getInstance().removeListener(notifyContentListener);
                }
                if (!CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState()) {
                    emitter.onError(new CSOkHttpError(3405, "设备未连接"));
                    return;
                }
                // Wake-up listener: a 114 or 226 reply, success or error, ends the first stage.
                notifyContentListener = new CSCmdListener() {
                    @Override
                    public void onError(int cmdId, int errorType, String message) {
                        if (114 == cmdId || 226 ==cmdId) {

                            emitter.onNext("");
                            emitter.onComplete();
                        }
                    }

                    @Override
                    public void onSuccess(int cmdId, Object data) {
                        if (114 == cmdId || 226 == cmdId) {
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
                    public ObservableSource<CSMeasureResponse> apply(String s) throws Exception {
                        if(notifyContentListener != null) {
                            DraraLorManager.getInstance().removeListener(notifyContentListener);
                        }
                        CSLOG.d(TAG, "发送通知内容");
                        return Observable.create(new ObservableOnSubscribe<CSMeasureResponse>() {
                            @Override
                            public void subscribe(final ObservableEmitter<CSMeasureResponse> emitter) throws Exception {

                                notifyContentListener = new CSCmdListener() {
                                    @Override
                                    public void onError(int cmdId, int errorType, String message) {
                                        // Only command id 99 is watched, for both errors and
                                        // success.
                                        if(99 == cmdId) {
                                            emitter.onError(new CSOkHttpError(errorType, message));
                                        }
                                    }

                                    @Override
                                    public void onSuccess(int cmdId, Object data) {
                                        if (99 == cmdId) {
                                            CSLOG.d(TAG, "发送通知内容:" + cmdId);
                                            emitter.onNext(new CSMeasureResponse());
                                            emitter.onComplete();
                                        }
                                    }
                                };
                                // A failure to register or send becomes error 101.
                                try {
                                    DraraLorManager.getInstance().addListener(notifyContentListener);
                                    DraraLorManager.getInstance().sendCmd(sendNotifyContentCmd, 4 * 1000);
                                } catch (Exception e) {
                                    emitter.onError(new CSOkHttpError(101, "请确认设置的参数是否合法"));
                                }

                            }
                        });
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CSMeasureResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    // Success carries no data to the caller.
                    @Override
                    public void onNext(CSMeasureResponse response) {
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
                        // Throwables other than CSOkHttpError become 1007; the listener was
                        // already removed above.
                        if (listener != null) {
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
     * 设置各种通知开关状态
     */
    private void setNotifyOnOff(final ArrayList<NotifyOnOffCmdData> notifyOnOffCmdData, final CSBaseListener listener) {
        // Same shape as sendNotifyContent. The caller's list is wrapped in ZFSendNotifyOnOffCmd,
        // reply 98 completes it, and the caller gets 10057 with null data.
        Observable.create(new ObservableOnSubscribe<String>() {
                    @Override
                    public void subscribe(final ObservableEmitter<String> emitter) throws Exception {
                        if(setNotifyListener != null) {
                            DraraLorManager.getInstance().removeListener(setNotifyListener);
                        }
                        if (!CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState()) {
                            emitter.onError(new CSOkHttpError(3405, "设备未连接"));
                            return;
                        }
                        setNotifyListener = new CSCmdListener() {
                            @Override
                            public void onError(int cmdId, int errorType, String message) {
                                if (114 == cmdId || 226 ==cmdId) {

                                    emitter.onNext("");
                                    emitter.onComplete();
                                }
                            }

                            @Override
                            public void onSuccess(int cmdId, Object data) {
                                if (114 == cmdId || 226 == cmdId) {
                                    emitter.onNext("");
                                    emitter.onComplete();
                                }
                            }
                        };
                        DraraLorManager.getInstance().addListener(setNotifyListener);
                        DraraLorManager.getInstance().sendCmd(new ZFLowPowerCmd(0), 300);
                    }
                })
                .delay(300, TimeUnit.MILLISECONDS)
                .flatMap(new Function<String, ObservableSource<CSMeasureResponse>>() {
                    @Override
                    public ObservableSource<CSMeasureResponse> apply(String s) throws Exception {
                        if(setNotifyListener != null) {
                            DraraLorManager.getInstance().removeListener(setNotifyListener);
                        }
                        CSLOG.d(TAG, "发送通知设置开关");
                        return Observable.create(new ObservableOnSubscribe<CSMeasureResponse>() {
                            @Override
                            public void subscribe(final ObservableEmitter<CSMeasureResponse> emitter) throws Exception {

                                setNotifyListener = new CSCmdListener() {
                                    @Override
                                    public void onError(int cmdId, int errorType, String message) {
                                        // Only command id 98 is watched.
                                        if(98 == cmdId) {
                                            emitter.onError(new CSOkHttpError(errorType, message));
                                        }
                                    }

                                    @Override
                                    public void onSuccess(int cmdId, Object data) {
                                        if (98 == cmdId) {
                                            CSLOG.d(TAG, "发送通知设置开关:" + cmdId);
                                            emitter.onNext(new CSMeasureResponse());
                                            emitter.onComplete();
                                        }
                                    }
                                };
                                try {
                                    DraraLorManager.getInstance().addListener(setNotifyListener);
                                    // The command is built here from the caller's list; an
                                    // exception from its constructor or from the send becomes
                                    // error 101.
                                    DraraLorManager.getInstance().sendCmd(new ZFSendNotifyOnOffCmd(notifyOnOffCmdData), 4 * 1000);
                                } catch (Exception e) {
                                    emitter.onError(new CSOkHttpError(101, "请确认设置的参数是否合法"));
                                }

                            }
                        });
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CSMeasureResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    // Reports 10057 with null data.
                    @Override
                    public void onNext(CSMeasureResponse response) {
                        if (listener != null) {
                            listener.onSuccess(10057, null);
                        }
                    }

                    // Cleanup first, then the callback; throwables other than CSOkHttpError become
                    // 1007.
                    @Override
                    public void onError(Throwable e) {
                        if (setNotifyListener != null) {
                            DraraLorManager.getInstance().removeListener(setNotifyListener);
                            setNotifyListener = null;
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
                        if (setNotifyListener != null) {
                            DraraLorManager.getInstance().removeListener(setNotifyListener);
                            setNotifyListener = null;
                        }
                    }
                });
    }

    /**
     * 设置闹钟或服药提醒
     *
     * @param deviceSettingConfig 闹钟或服药数据
     */
    private void setAlarm(final CSDeviceSettingConfig deviceSettingConfig, final CSBaseListener listener) {
        // Wake-up stage on an io thread, 300 ms delay, then ZFAlarmSetCmd or ZFDrugSetCmd with a 3
        // s timeout. Reply 85 or 88 completes it, and the caller gets 10040 with null data.
        Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(final ObservableEmitter<Integer> emitter) throws Exception {
                // A disconnected device fails with 3405 before any listener work.
                if (!CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState()) {
                    emitter.onError(new CSOkHttpError(3405, "请先连接设备"));
                    return;
                }
                if (setAlarmListener != null) {
                    DraraLorManager.getInstance().removeListener(setAlarmListener);
                }
                CSLOG.d(TAG, "退出低功耗");
                setAlarmListener = new CSCmdListener() {
                    boolean handled = false;

                    @Override
                    public void onError(int cmdId, int errorType, String message) {
                        if (114 == cmdId || 226 ==cmdId) {
                            // The integer only marks that the wake-up stage ended; the flatMap
                            // below does not read it.
                            emitter.onNext(6);

                            emitter.onComplete();
                        }
                    }

                    @Override
                    public void onSuccess(int cmdId, Object data) {
                        if (226 == cmdId || 114 == cmdId) {
                            handled = true;
                            emitter.onNext(7);

                            emitter.onComplete();
                        }
                    }
                };
                DraraLorManager.getInstance().addListener(setAlarmListener);
                DraraLorManager.getInstance().sendCmd(new ZFLowPowerCmd(0), 300);
            }
        })
                .subscribeOn(Schedulers.io())
                .delay(300, TimeUnit.MILLISECONDS)
                .flatMap(new Function<Integer, ObservableSource<CSMeasureResponse>>() {
                    @Override
                    public ObservableSource<CSMeasureResponse> apply(Integer integer) throws Exception {
                        // The wake-up listener is dropped so the field can hold the result
                        // listener.
                        if (setAlarmListener != null) {
                            DraraLorManager.getInstance().removeListener(setAlarmListener);
                        }
                        CSLOG.d(TAG, "设置闹钟");
                        return Observable.create(new ObservableOnSubscribe<CSMeasureResponse>() {
                            @Override
                            public void subscribe(final ObservableEmitter<CSMeasureResponse> emitter) throws Exception {
                                setAlarmListener = new CSCmdListener() {

                                    @Override
                                    public void onError(int cmdId, int errorType, String message) {
                                        //闹钟设置的结果
                                        if (85 == cmdId || 88 == cmdId) {
                                            // An error on either 85 or 88 fails the write with the
                                            // reported type.
                                            emitter.onError(new CSOkHttpError(errorType, message));
                                        }
                                    }

                                    @Override
                                    public void onSuccess(int cmdId, Object data) {
                                        //闹钟设置的结果
                                        if (85 == cmdId || 88 == cmdId) {
                                            CSLOG.d(TAG, "设置闹钟成功");
                                            // The 210 in this wrapper is not passed on; the
                                            // observer reports 10040 with null data.
                                            emitter.onNext(new CSMeasureResponse(210, null));
                                            emitter.onComplete();
                                        }
                                    }
                                };
                                // With a null config no listener is registered and nothing is
                                // sent.
                                if (deviceSettingConfig != null) {
                                    DraraLorManager.getInstance().addListener(setAlarmListener);
                                    // Null settings data is passed as null to the command
                                    // constructor for the matching type.
                                    if (deviceSettingConfig.getSettingData() == null) {
                                        // ALARM and MEASURE_TIP_INFO both use ZFAlarmSetCmd;
                                        // DRUG_INFO uses ZFDrugSetCmd.
                                        if (deviceSettingConfig.getSettingType() == CSDeviceSettingConfig.DEVICE_SETTING_TYPE_ALARM || deviceSettingConfig.getSettingType() == CSDeviceSettingConfig.DEVICE_SETTING_TYPE_MEASURE_TIP_INFO) {
                                            DraraLorManager.getInstance().sendCmd(new ZFAlarmSetCmd(null), 3 * 1000);
                                        } else if (deviceSettingConfig.getSettingType() == CSDeviceSettingConfig.DEVICE_SETTING_TYPE_DRUG_INFO) {
                                            DraraLorManager.getInstance().sendCmd(new ZFDrugSetCmd(null), 3 * 1000);
                                        }
                                    } else {
                                        try {
                                            if (deviceSettingConfig.getSettingType() == CSDeviceSettingConfig.DEVICE_SETTING_TYPE_ALARM || deviceSettingConfig.getSettingType() == CSDeviceSettingConfig.DEVICE_SETTING_TYPE_MEASURE_TIP_INFO) {
                                                // Non-null data is cast to a raw ArrayList; anything
                                                // else throws and is reported as 1008.
                                                DraraLorManager.getInstance().sendCmd(new ZFAlarmSetCmd((ArrayList) deviceSettingConfig.getSettingData()), 3 * 1000);
                                            } else if (deviceSettingConfig.getSettingType() == CSDeviceSettingConfig.DEVICE_SETTING_TYPE_DRUG_INFO) {
                                                DraraLorManager.getInstance().sendCmd(new ZFDrugSetCmd((ArrayList) deviceSettingConfig.getSettingData()), 3 * 1000);
                                            }
                                        } catch (Exception e) {
                                            emitter.onError(new CSOkHttpError(1008, "数据组装异常，请检查配置数据项是否传正确"));
                                        }

                                    }
                                }
                            }
                        });
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CSMeasureResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    // Reports 10040 with null data for all three setting types.
                    @Override
                    public void onNext(CSMeasureResponse response) {
                        if (listener != null) {
                            listener.onSuccess(10040, null);
                        }
                    }

                    // Cleanup first, then the callback; throwables other than CSOkHttpError become
                    // 1007.
                    @Override
                    public void onError(Throwable e) {
                        if (setAlarmListener != null) {
                            DraraLorManager.getInstance().removeListener(setAlarmListener);
                            setAlarmListener = null;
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
                        if (setAlarmListener != null) {
                            DraraLorManager.getInstance().removeListener(setAlarmListener);
                            setAlarmListener = null;
                        }
                    }
                });
    }

    /**
     * 设置久坐提醒
     *
     * @param sitTipsConfig 久坐提醒数据
     */
    private void setSitTips(final CSDeviceSettingConfig sitTipsConfig, final CSBaseListener listener) {
        // Wake-up stage on an io thread, 300 ms delay, then the caller-built ZFSitTipsCmd with a 3
        // s timeout. Reply 86 completes it, and the caller gets 10042 with null data.
        Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(final ObservableEmitter<Integer> emitter) throws Exception {
                if (!CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState()) {
                    emitter.onError(new CSOkHttpError(3405, "请先连接设备"));
                    return;
                }
                if (sitTipsListener != null) {
                    DraraLorManager.getInstance().removeListener(sitTipsListener);
                }
                CSLOG.d(TAG, "退出低功耗");
                sitTipsListener = new CSCmdListener() {
                    boolean handled = false;

                    @Override
                    public void onError(int cmdId, int errorType, String message) {
                        if (114 == cmdId || 226 ==cmdId) {
                            // The emitted integer is not read by the next step.
                            emitter.onNext(6);

                            emitter.onComplete();
                        }
                    }

                    @Override
                    public void onSuccess(int cmdId, Object data) {
                        if (226 == cmdId || 114 == cmdId) {
                            handled = true;
                            emitter.onNext(7);

                            emitter.onComplete();
                        }
                    }
                };
                DraraLorManager.getInstance().addListener(sitTipsListener);
                DraraLorManager.getInstance().sendCmd(new ZFLowPowerCmd(0), 300);
            }
        })
                .subscribeOn(Schedulers.io())
                .delay(300, TimeUnit.MILLISECONDS)
                .flatMap(new Function<Integer, ObservableSource<CSMeasureResponse>>() {
                    @Override
                    public ObservableSource<CSMeasureResponse> apply(Integer integer) throws Exception {
                        if (sitTipsListener != null) {
                            DraraLorManager.getInstance().removeListener(sitTipsListener);
                        }
                        CSLOG.d(TAG, "设置久坐提醒");
                        return Observable.create(new ObservableOnSubscribe<CSMeasureResponse>() {
                            @Override
                            public void subscribe(final ObservableEmitter<CSMeasureResponse> emitter) throws Exception {
                                sitTipsListener = new CSCmdListener() {

                                    @Override
                                    public void onError(int cmdId, int errorType, String message) {
                                        // Only command id 86 is watched.
                                        if (86 == cmdId) {
                                            emitter.onError(new CSOkHttpError(errorType, message));
                                        }
                                    }

                                    @Override
                                    public void onSuccess(int cmdId, Object data) {
                                        if (86 == cmdId) {
                                            CSLOG.d(TAG, "设置久坐提醒成功");
                                            emitter.onNext(new CSMeasureResponse(210, null));
                                            emitter.onComplete();
                                        }
                                    }
                                };
                                // A null config registers nothing and sends nothing.
                                if (sitTipsConfig != null) {
                                    DraraLorManager.getInstance().addListener(sitTipsListener);
                                    try {
                                        // The config data must already be a ZFSitTipsCmd; any
                                        // other type throws ClassCastException, reported as 1008.
                                        ZFSitTipsCmd cmd = (ZFSitTipsCmd) sitTipsConfig.getSettingData();
                                        DraraLorManager.getInstance().sendCmd(cmd, 3 * 1000);
                                    } catch (Exception e) {
                                        emitter.onError(new CSOkHttpError(1008, "数据组装异常，请检查配置数据项是否传正确"));
                                    }
                                }
                            }
                        });
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CSMeasureResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    // Reports 10042 with null data.
                    @Override
                    public void onNext(CSMeasureResponse response) {
                        if (listener != null) {
                            listener.onSuccess(10042, null);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (sitTipsListener != null) {
                            DraraLorManager.getInstance().removeListener(sitTipsListener);
                            sitTipsListener = null;
                        }
                        if (listener != null) {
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
     * 发送计步目标
     */
    private void sendStepTarget(final CSDeviceSettingConfig deviceSettingConfig, final CSBaseListener listener) {
        // A single stage with no wake-up command and no delay: sends ZFStepTargetSetCmd with a 4 s
        // timeout and waits for reply 89, and the caller gets 10046 with null data. There is no
        // subscribeOn, so the send happens on the calling thread.
        Observable.create(new ObservableOnSubscribe<CSMeasureResponse>() {
            @Override
            public void subscribe(final ObservableEmitter<CSMeasureResponse> emitter) throws Exception {
                if (!CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState()) {
                    emitter.onError(new CSOkHttpError(3405, "请先连接设备"));
                    return;
                }
                if (setStepTargetListener != null) {
                    DraraLorManager.getInstance().removeListener(setStepTargetListener);
                }
                CSLOG.d(TAG, "发送计步目标");

                setStepTargetListener = new CSCmdListener() {
                    @Override
                    public void onError(int cmdId, int errorType, String message) {
                        // Only command id 89 is watched.
                        if(89 == cmdId) {
                            emitter.onError(new CSOkHttpError(errorType, message));
                        }
                    }

                    @Override
                    public void onSuccess(int cmdId, Object data) {
                        if (89 == cmdId) {
                            CSLOG.d(TAG, "发送计步目标:");
                            emitter.onNext(new CSMeasureResponse());
                            emitter.onComplete();
                        }
                    }
                };
                try {
                    DraraLorManager.getInstance().addListener(setStepTargetListener);
                    // The (int) cast unboxes the config data. Null throws NullPointerException and
                    // a non-Integer throws ClassCastException, and the catch turns both into 101.
                    DraraLorManager.getInstance().sendCmd(new ZFStepTargetSetCmd((int)deviceSettingConfig.getSettingData()), 4 * 1000);
                } catch (Exception e) {
                    emitter.onError(new CSOkHttpError(101, "请确认设置的参数是否合法"));
                }

            }
        })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CSMeasureResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    // Reports 10046 with null data.
                    @Override
                    public void onNext(CSMeasureResponse response) {
                        if (listener != null) {
                            listener.onSuccess(10046, null);
                        }
                    }

                    // Cleanup first, then the callback; throwables other than CSOkHttpError become
                    // 1007.
                    @Override
                    public void onError(Throwable e) {
                        if (setStepTargetListener != null) {
                            DraraLorManager.getInstance().removeListener(setStepTargetListener);
                            setStepTargetListener = null;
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
                        if (setStepTargetListener != null) {
                            DraraLorManager.getInstance().removeListener(setStepTargetListener);
                            setStepTargetListener = null;
                        }
                    }
                });
    }


    /**
     * 发送天气数据
     *
     * @param deviceSettingConfig 天气数据
     */
    private void sendWeather(final CSDeviceSettingConfig deviceSettingConfig, final CSBaseListener listener) {
        // Wake-up stage on an io thread, 300 ms delay, then ZFWeatherCmd with a 5 s timeout, built
        // from a weather list. Reply 87 completes it, as does error type 110, and the caller gets
        // 10044 with null data.
        Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(final ObservableEmitter<Integer> emitter) throws Exception {
                if (!CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState()) {
                    emitter.onError(new CSOkHttpError(3405, "请先连接设备"));
                    return;
                }
                if (weatherListener != null) {
                    DraraLorManager.getInstance().removeListener(weatherListener);
                }
                CSLOG.d(TAG, "退出低功耗");
                weatherListener = new CSCmdListener() {
                    boolean handled = false;

                    @Override
                    public void onError(int cmdId, int errorType, String message) {
                        if (114 == cmdId || 226 ==cmdId) {
                            emitter.onNext(6);

                            emitter.onComplete();
                        }
                    }

                    @Override
                    public void onSuccess(int cmdId, Object data) {
                        if (226 == cmdId || 114 == cmdId) {
                            handled = true;
                            emitter.onNext(7);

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
                    public ObservableSource<CSMeasureResponse> apply(Integer integer) throws Exception {
                        if (weatherListener != null) {
                            DraraLorManager.getInstance().removeListener(weatherListener);
                        }
                        CSLOG.d(TAG, "发送天气");
                        return Observable.create(new ObservableOnSubscribe<CSMeasureResponse>() {
                            @Override
                            public void subscribe(final ObservableEmitter<CSMeasureResponse> emitter) throws Exception {
                                weatherListener = new CSCmdListener() {

                                    @Override
                                    public void onError(int cmdId, int errorType, String message) {
                                        // Only command id 87 matters here.
                                        if (87 == cmdId) {
                                            // 错误码110时按成功处理
                                            if (errorType == 110) {
                                                if (!emitter.isDisposed()) {
                                                    emitter.onNext(new CSMeasureResponse());
                                                    emitter.onComplete();
                                                }
                                            } else {
                                                // Any error type other than 110 fails the send with
                                                // that type.
                                                emitter.onError(new CSOkHttpError(errorType, message));
                                            }
                                        }
                                    }

                                    @Override
                                    public void onSuccess(int cmdId, Object data) {
                                        if (87 == cmdId) {
                                            CSLOG.d(TAG, "发送天气成功:");
                                            emitter.onNext(new CSMeasureResponse());
                                            emitter.onComplete();
                                        }
                                    }
                                };
                                // The listener is registered before the list is read, so when a
                                // data error occurs below it stays registered until the observer's
                                // onError removes it.
                                DraraLorManager.getInstance().addListener(weatherListener);


                                // Weather stored through CSPreferenceSettingUtils takes priority;
                                // the config's list is used only when nothing is stored.
                                ArrayList<WeatherBean> weatherList = CSPreferenceSettingUtils.getWeather();
                                //  判断数据
                                if (weatherList == null) {
                                    // Config data is used only if it is an ArrayList, and the
                                    // unchecked cast treats its elements as WeatherBean.
                                    if (deviceSettingConfig != null && deviceSettingConfig.getSettingData() != null && deviceSettingConfig.getSettingData() instanceof ArrayList) {
                                        weatherList = (ArrayList<WeatherBean>) deviceSettingConfig.getSettingData();
                                    }
                                }
                                if (weatherList != null) {
                                    try {
                                        // 发送天气
                                        Calendar calendar = Calendar.getInstance();
                                        // The first entry's datatime picks the date pattern by
                                        // length. Longer than 10 characters uses 'yyyy-MM-dd
                                        // HH:mm:ss', shorter than 10 uses 'yyyyMMdd', and exactly
                                        // 10 uses 'yyyy-MM-dd'. A 19-character value takes the
                                        // first pattern and an 8-character one the second.
                                        calendar.setTimeInMillis(CSDateFormatUtil.getLong(weatherList.get(0).getDatatime(), weatherList.get(0).getDatatime().length() > 10 ? "yyyy-MM-dd HH:mm:ss" : (weatherList.get(0).getDatatime().length() < 10 ? "yyyyMMdd" : "yyyy-MM-dd")));
                                        int year = calendar.get(Calendar.YEAR);
                                        // Calendar.MONTH counts from 0, so 1 is added to send a
                                        // 1-based month.
                                        int month = calendar.get(Calendar.MONTH) + 1;
                                        int day = calendar.get(Calendar.DAY_OF_MONTH);
                                        int hour = calendar.get(Calendar.HOUR_OF_DAY);
                                        int minute = calendar.get(Calendar.MINUTE);

                                        // With three or more entries, entries 1 and 2 add their
                                        // adcode, high and low temperatures; entries after the
                                        // third are not sent.
                                        if (weatherList.size() >= 3) {
                                            // Humidity is sent as 0 when empty and parsed as an
                                            // int otherwise; a non-numeric humidity throws
                                            // NumberFormatException, caught below as 1008.
                                            DraraLorManager.getInstance().sendCmd(new ZFWeatherCmd(
                                                    weatherList.get(0).getAdCode(), weatherList.get(0).getCity(), year, month, day, hour, minute,
                                                    TextUtils.isEmpty(weatherList.get(0).getHumidity()) ? 0 : Integer.parseInt(weatherList.get(0).getHumidity()), weatherList.get(0).getTemp(),
                                                    weatherList.get(0).getTempHigh(), weatherList.get(0).getTempLow(), weatherList.get(0).getWindInfo(),
                                                    weatherList.get(1).getAdCode(), weatherList.get(1).getTempHigh(), weatherList.get(1).getTempLow(),
                                                    weatherList.get(2).getAdCode(), weatherList.get(2).getTempHigh(), weatherList.get(2).getTempLow()), 5 * 1000);
                                        } else {
                                            // With one or two entries, the six fields for the
                                            // following days are sent as 0.
                                            DraraLorManager.getInstance().sendCmd(new ZFWeatherCmd(
                                                    weatherList.get(0).getAdCode(), weatherList.get(0).getCity(), year, month, day, hour, minute,
                                                    TextUtils.isEmpty(weatherList.get(0).getHumidity()) ? 0 : Integer.parseInt(weatherList.get(0).getHumidity()), weatherList.get(0).getTemp(),
                                                    weatherList.get(0).getTempHigh(), weatherList.get(0).getTempLow(), weatherList.get(0).getWindInfo(),
                                                    0, 0, 0, 0, 0, 0), 5 * 1000);
                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        // An empty list (get(0) throws), an unparseable date or a
                                        // bad humidity value all end here as 1008.
                                        emitter.onError(new CSOkHttpError(1008, "数据组装异常，请检查配置数据项是否传正确"));
                                    }
                                } else {
                                    // With neither a stored list nor a usable config list the send
                                    // fails with 101.
                                    emitter.onError(new CSOkHttpError(101, "没有天气数据下发"));
                                }
                            }
                        });
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CSMeasureResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    // Reports 10044 with null data, including when error type 110 was treated as
                    // success.
                    @Override
                    public void onNext(CSMeasureResponse response) {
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
     * 找手表
     *
     * @param deviceSettingConfig 找手表设置数据
     */
    private void findWatch(final CSDeviceSettingConfig deviceSettingConfig, final CSBaseListener listener) {
        // A single stage with no wake-up command: sends ZFFoundWatchSetCmd with the config's
        // integer and a 4 s timeout, waits for reply 91, and reports 10045 with null data. It runs
        // on the calling thread.
        Observable.create(new ObservableOnSubscribe<CSMeasureResponse>() {
            @Override
            public void subscribe(final ObservableEmitter<CSMeasureResponse> emitter) throws Exception {
                if (!CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState()) {
                    emitter.onError(new CSOkHttpError(3405, "请先连接设备"));
                    return;
                }
                if (findWatchListener != null) {
                    DraraLorManager.getInstance().removeListener(findWatchListener);
                }
                CSLOG.d(TAG, "发送找手表");
                findWatchListener = new CSCmdListener() {
                    @Override
                    public void onError(int cmdId, int errorType, String message) {
                        // Only command id 91 is watched.
                        if (91 == cmdId) {
                            emitter.onError(new CSOkHttpError(errorType, message));
                        }
                    }

                    @Override
                    public void onSuccess(int cmdId, Object data) {
                        if (91 == cmdId) {
                            CSLOG.d(TAG, "发送找手表成功");
                            emitter.onNext(new CSMeasureResponse());
                            emitter.onComplete();
                        }
                    }
                };
                try {
                    DraraLorManager.getInstance().addListener(findWatchListener);
                    // setDeviceSetting has already checked that the data is an Integer; a cast
                    // failure here would still be caught and reported as 101.
                    DraraLorManager.getInstance().sendCmd(new ZFFoundWatchSetCmd((int)deviceSettingConfig.getSettingData()), 4 * 1000);
                } catch (Exception e) {
                    emitter.onError(new CSOkHttpError(101, "请确认设置的参数是否合法"));
                }
            }
        })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CSMeasureResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    // Reports 10045 with null data.
                    @Override
                    public void onNext(CSMeasureResponse response) {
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
     * 恢复系统设置
     */
    private void resetDevice(final CSDeviceSettingConfig deviceSettingConfig, final CSBaseListener listener) {
        // Wake-up stage on an io thread, 300 ms delay, then ZFSystemFormatCmd with a 3 s timeout.
        // Reply 119 completes it, and the caller gets 10106 with null data. The config is only
        // checked for null; its data is not read.
        Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(final ObservableEmitter<Integer> emitter) throws Exception {
                if (!CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState()) {
                    emitter.onError(new CSOkHttpError(3405, "请先连接设备"));
                    return;
                }
                if (resetSettingsListener != null) {
                    DraraLorManager.getInstance().removeListener(resetSettingsListener);
                }
                CSLOG.d(TAG, "退出低功耗");
                resetSettingsListener = new CSCmdListener() {
                    boolean handled = false;

                    @Override
                    public void onError(int cmdId, int errorType, String message) {
                        if (114 == cmdId || 226 ==cmdId) {
                            emitter.onNext(6);

                            emitter.onComplete();
                        }
                    }

                    @Override
                    public void onSuccess(int cmdId, Object data) {
                        if (226 == cmdId || 114 == cmdId) {
                            handled = true;
                            emitter.onNext(7);

                            emitter.onComplete();
                        }
                    }
                };
                DraraLorManager.getInstance().addListener(resetSettingsListener);
                DraraLorManager.getInstance().sendCmd(new ZFLowPowerCmd(0), 300);

            }
        })
                 .subscribeOn(Schedulers.io())
                .delay(300, TimeUnit.MILLISECONDS)
                .flatMap(new Function<Integer, ObservableSource<CSMeasureResponse>>() {
                    @Override
                    public ObservableSource<CSMeasureResponse> apply(Integer integer) throws Exception {
                        if (resetSettingsListener != null) {
                            DraraLorManager.getInstance().removeListener(resetSettingsListener);
                        }
                        CSLOG.d(TAG, "恢复系统设置");
                        return Observable.create(new ObservableOnSubscribe<CSMeasureResponse>() {
                            @Override
                            public void subscribe(final ObservableEmitter<CSMeasureResponse> emitter) throws Exception {
                                resetSettingsListener = new CSCmdListener() {
                                    @Override
                                    public void onError(int cmdId, int errorType, String message) {
                                        // Only command id 119 is watched.
                                        if(119 == cmdId) {
                                            emitter.onError(new CSOkHttpError(errorType, message));
                                        }
                                    }

                                    @Override
                                    public void onSuccess(int cmdId, Object data) {
                                        if (119 == cmdId) {
                                            CSLOG.d(TAG, "恢复系统设置成功");
                                            emitter.onNext(new CSMeasureResponse(0, null));
                                            emitter.onComplete();
                                        }
                                    }
                                };
                                // A null config registers nothing and sends nothing.
                                if (deviceSettingConfig != null) {
                                    DraraLorManager.getInstance().addListener(resetSettingsListener);
                                    DraraLorManager.getInstance().sendCmd(new ZFSystemFormatCmd(), 3 * 1000);
                                }
                            }
                        });
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CSMeasureResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    // Reports 10106 with null data.
                    @Override
                    public void onNext(CSMeasureResponse response) {
                        if (listener != null) {
                            listener.onSuccess(10106, null);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (resetSettingsListener != null) {
                            DraraLorManager.getInstance().removeListener(resetSettingsListener);
                            resetSettingsListener = null;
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
                        if (resetSettingsListener != null) {
                            DraraLorManager.getInstance().removeListener(resetSettingsListener);
                            resetSettingsListener = null;
                        }
                    }
                });
    }

    /**
     * 设置船运模式
     */
    private void setShippingMode(final CSDeviceSettingConfig deviceSettingConfig, final CSBaseListener listener) {
        // Same shape as resetDevice with ZFShippingModeCmd and a 3 s timeout. Reply 101 completes
        // it, and the caller gets 10111 with null data.
        Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(final ObservableEmitter<Integer> emitter) throws Exception {
                if (!CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState()) {
                    emitter.onError(new CSOkHttpError(3405, "请先连接设备"));
                    return;
                }
                if (shippingModeListener != null) {
                    DraraLorManager.getInstance().removeListener(shippingModeListener);
                }
                CSLOG.d(TAG, "退出低功耗");
                shippingModeListener = new CSCmdListener() {
                    boolean handled = false;

                    @Override
                    public void onError(int cmdId, int errorType, String message) {
                        if (114 == cmdId || 226 ==cmdId) {
                            emitter.onNext(6);

                            emitter.onComplete();
                        }
                    }

                    @Override
                    public void onSuccess(int cmdId, Object data) {
                        if (226 == cmdId || 114 == cmdId) {
                            handled = true;
                            emitter.onNext(7);

                            emitter.onComplete();
                        }
                    }
                };
                DraraLorManager.getInstance().addListener(shippingModeListener);
                DraraLorManager.getInstance().sendCmd(new ZFLowPowerCmd(0), 300);

            }
        })
                .subscribeOn(Schedulers.io())
                .delay(300, TimeUnit.MILLISECONDS)
                .flatMap(new Function<Integer, ObservableSource<CSMeasureResponse>>() {
                    @Override
                    public ObservableSource<CSMeasureResponse> apply(Integer integer) throws Exception {
                        if (shippingModeListener != null) {
                            DraraLorManager.getInstance().removeListener(shippingModeListener);
                        }
                        CSLOG.d(TAG, "进入船运版本");
                        return Observable.create(new ObservableOnSubscribe<CSMeasureResponse>() {
                            @Override
                            public void subscribe(final ObservableEmitter<CSMeasureResponse> emitter) throws Exception {
                                shippingModeListener = new CSCmdListener() {
                                    @Override
                                    public void onError(int cmdId, int errorType, String message) {
                                        // Only command id 101 is watched.
                                        if(101 == cmdId) {
                                            emitter.onError(new CSOkHttpError(errorType, message));
                                        }
                                    }

                                    @Override
                                    public void onSuccess(int cmdId, Object data) {
                                        if (101 == cmdId) {
                                            CSLOG.d(TAG, "船运版本设置成功");
                                            emitter.onNext(new CSMeasureResponse(0, null));
                                            emitter.onComplete();
                                        }
                                    }
                                };
                                // A null config registers nothing and sends nothing; otherwise the
                                // command takes no arguments from it.
                                if (deviceSettingConfig != null) {
                                    DraraLorManager.getInstance().addListener(shippingModeListener);
                                    DraraLorManager.getInstance().sendCmd(new ZFShippingModeCmd(), 3 * 1000);
                                }
                            }
                        });
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CSMeasureResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    // Reports 10111 with null data.
                    @Override
                    public void onNext(CSMeasureResponse response) {
                        if (listener != null) {
                            listener.onSuccess(10111, null);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (shippingModeListener != null) {
                            DraraLorManager.getInstance().removeListener(shippingModeListener);
                            shippingModeListener = null;
                        }
                        if (listener != null) {
                            if (e != null && e instanceof CSOkHttpError) {
                                listener.onError(10111, ((CSOkHttpError) e).getType(), e.getMessage());
                            } else {
                                listener.onError(10111, 1007, "船运模式设置失败");
                            }
                        }
                    }

                    @Override
                    public void onComplete() {
                        if (shippingModeListener != null) {
                            DraraLorManager.getInstance().removeListener(shippingModeListener);
                            shippingModeListener = null;
                        }
                    }
                });
    }

    /**
     * 设置空鼠开关
     */
    private void setMouse(final CSDeviceSettingConfig deviceSettingConfig, final CSBaseListener listener) {
        // Same shape, with ZFMouseSetCmd built from the config's integer and a 3 s timeout. Reply
        // 73 completes it, and the caller gets 10114 with null data.
        Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(final ObservableEmitter<Integer> emitter) throws Exception {
                if (!CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState()) {
                    emitter.onError(new CSOkHttpError(3405, "请先连接设备"));
                    return;
                }
                if (mouseSetListener != null) {
                    DraraLorManager.getInstance().removeListener(mouseSetListener);
                }
                CSLOG.d(TAG, "退出低功耗");
                mouseSetListener = new CSCmdListener() {
                    boolean handled = false;

                    @Override
                    public void onError(int cmdId, int errorType, String message) {
                        if (114 == cmdId || 226 ==cmdId) {
                            emitter.onNext(6);

                            emitter.onComplete();
                        }
                    }

                    @Override
                    public void onSuccess(int cmdId, Object data) {
                        if (226 == cmdId || 114 == cmdId) {
                            handled = true;
                            emitter.onNext(7);

                            emitter.onComplete();
                        }
                    }
                };
                DraraLorManager.getInstance().addListener(mouseSetListener);
                DraraLorManager.getInstance().sendCmd(new ZFLowPowerCmd(0), 300);

            }
        })
                .subscribeOn(Schedulers.io())
                .delay(300, TimeUnit.MILLISECONDS)
                .flatMap(new Function<Integer, ObservableSource<CSMeasureResponse>>() {
                    @Override
                    public ObservableSource<CSMeasureResponse> apply(Integer integer) throws Exception {
                        if (mouseSetListener != null) {
                            DraraLorManager.getInstance().removeListener(mouseSetListener);
                        }
                        CSLOG.d(TAG, "进入设置空鼠开关");
                        return Observable.create(new ObservableOnSubscribe<CSMeasureResponse>() {
                            @Override
                            public void subscribe(final ObservableEmitter<CSMeasureResponse> emitter) throws Exception {
                                mouseSetListener = new CSCmdListener() {
                                    @Override
                                    public void onError(int cmdId, int errorType, String message) {
                                        // Only command id 73 is watched.
                                        if(73 == cmdId) {
                                            emitter.onError(new CSOkHttpError(errorType, message));
                                        }
                                    }

                                    @Override
                                    public void onSuccess(int cmdId, Object data) {
                                        if (73 == cmdId) {
                                            CSLOG.d(TAG, "设置空鼠成功");
                                            emitter.onNext(new CSMeasureResponse(0, null));
                                            emitter.onComplete();
                                        }
                                    }
                                };
                                if (deviceSettingConfig != null) {
                                    DraraLorManager.getInstance().addListener(mouseSetListener);
                                    // Relies on setDeviceSetting having checked that the data is
                                    // an Integer before calling setMouse.
                                    DraraLorManager.getInstance().sendCmd(new ZFMouseSetCmd((int)deviceSettingConfig.getSettingData()), 3 * 1000);
                                }
                            }
                        });
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CSMeasureResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    // Reports 10114 with null data.
                    @Override
                    public void onNext(CSMeasureResponse response) {
                        if (listener != null) {
                            listener.onSuccess(10114, null);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (mouseSetListener != null) {
                            DraraLorManager.getInstance().removeListener(mouseSetListener);
                            mouseSetListener = null;
                        }
                        if (listener != null) {
                            if (e != null && e instanceof CSOkHttpError) {
                                listener.onError(10114, ((CSOkHttpError) e).getType(), e.getMessage());
                            } else {
                                listener.onError(10114, 1007, "设置空鼠失败");
                            }
                        }
                    }

                    @Override
                    public void onComplete() {
                        if (mouseSetListener != null) {
                            DraraLorManager.getInstance().removeListener(mouseSetListener);
                            mouseSetListener = null;
                        }
                    }
                });
    }

    /**
     * 重启设备
     */
    private void restartDevice(final CSDeviceSettingConfig deviceSettingConfig, final CSBaseListener listener) {
        // Same shape with ZFSystemResetCmd and a 3 s timeout. Reply 8 completes it, and the caller
        // gets 10112 with null data.
        Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(final ObservableEmitter<Integer> emitter) throws Exception {
                if (!CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState()) {
                    emitter.onError(new CSOkHttpError(3405, "请先连接设备"));
                    return;
                }
                if (restartListener != null) {
                    DraraLorManager.getInstance().removeListener(restartListener);
                }
                CSLOG.d(TAG, "退出低功耗");
                restartListener = new CSCmdListener() {
                    boolean handled = false;

                    @Override
                    public void onError(int cmdId, int errorType, String message) {
                        if (114 == cmdId || 226 ==cmdId) {
                            emitter.onNext(6);

                            emitter.onComplete();
                        }
                    }

                    @Override
                    public void onSuccess(int cmdId, Object data) {
                        if (226 == cmdId || 114 == cmdId) {
                            handled = true;
                            emitter.onNext(7);

                            emitter.onComplete();
                        }
                    }
                };
                DraraLorManager.getInstance().addListener(restartListener);
                DraraLorManager.getInstance().sendCmd(new ZFLowPowerCmd(0), 300);

            }
        })
                .subscribeOn(Schedulers.io())
                .delay(300, TimeUnit.MILLISECONDS)
                .flatMap(new Function<Integer, ObservableSource<CSMeasureResponse>>() {
                    @Override
                    public ObservableSource<CSMeasureResponse> apply(Integer integer) throws Exception {
                        if (restartListener != null) {
                            DraraLorManager.getInstance().removeListener(restartListener);
                        }
                        CSLOG.d(TAG, "进入重启设备");
                        return Observable.create(new ObservableOnSubscribe<CSMeasureResponse>() {
                            @Override
                            public void subscribe(final ObservableEmitter<CSMeasureResponse> emitter) throws Exception {
                                restartListener = new CSCmdListener() {
                                    @Override
                                    public void onError(int cmdId, int errorType, String message) {
                                        // Only command id 8 is watched.
                                        if(8 == cmdId) {
                                            emitter.onError(new CSOkHttpError(errorType, message));
                                        }
                                    }

                                    @Override
                                    public void onSuccess(int cmdId, Object data) {
                                        if (8 == cmdId) {
                                            CSLOG.d(TAG, "重启设备成功");
                                            emitter.onNext(new CSMeasureResponse(0, null));
                                            emitter.onComplete();
                                        }
                                    }
                                };
                                // A null config registers nothing and sends nothing.
                                if (deviceSettingConfig != null) {
                                    DraraLorManager.getInstance().addListener(restartListener);
                                    DraraLorManager.getInstance().sendCmd(new ZFSystemResetCmd(), 3 * 1000);
                                }
                            }
                        });
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CSMeasureResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    // Reports 10112 with null data.
                    @Override
                    public void onNext(CSMeasureResponse response) {
                        if (listener != null) {
                            listener.onSuccess(10112, null);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (restartListener != null) {
                            DraraLorManager.getInstance().removeListener(restartListener);
                            restartListener = null;
                        }
                        if (listener != null) {
                            if (e != null && e instanceof CSOkHttpError) {
                                listener.onError(10112, ((CSOkHttpError) e).getType(), e.getMessage());
                            } else {
                                listener.onError(10112, 1007, "重启设备失败");
                            }
                        }
                    }

                    @Override
                    public void onComplete() {
                        if (restartListener != null) {
                            DraraLorManager.getInstance().removeListener(restartListener);
                            restartListener = null;
                        }
                    }
                });
    }


    /**
     * 更新设备固件
     */
    @Override
    public void updateDevice(final CSDeviceUpdateConfig updateConfig, final CSUpdateListener listener) {
        // An update younger than 5 minutes (300 000 ms) blocks a new one with 3127. One started
        // 120 000 ms ago rejects the call; one started 301 000 ms ago lets a new run start even if
        // the flag is still set.
        if (isUpdating && System.currentTimeMillis() - lastUpdateTime <= 5 * 60 * 1000) {
            if (listener != null) {
                listener.onError(10016, 3127, "正在升级中，请等待完成再重新开始");
            }
        } else {
            // The flag and start time are set before the chain is built, so a second call is
            // rejected at once.
            isUpdating = true;
            lastUpdateTime = System.currentTimeMillis();
            // Starts on an io thread; after the 300 ms delay the steps run on RxJava's computation
            // scheduler. The order is connection and space checks, WorkStateStep,
            // DeviceVersionStep, server check, download, another 300 ms delay, unzip and file
            // collection, one upload chain per file back to back, then UpgradeFinishStep. Progress
            // goes out through notifyProgress, and the outcome is reported under 10016 on the main
            // thread.
            Observable.create(new ObservableOnSubscribe<Integer>() {
                @Override
                public void subscribe(final ObservableEmitter<Integer> emitter) throws Exception {
                    if (!CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState()) {
                        emitter.onError(new CSOkHttpError(3405, "请先连接设备"));
                        return;
                    }
                    // CSFileUtils.getSdcardUsableSpaceIsEnoughSize(15) must pass before anything
                    // is downloaded; otherwise the chain fails with 3491.
                    if (!CSFileUtils.getSdcardUsableSpaceIsEnoughSize(15)) {
                        emitter.onError(new CSOkHttpError(3491, "空间不足以升级，请确认后再试"));
                        return;
                    }
                    // 0x07 is the first item handed to WorkStateStep.
                    emitter.onNext(0x07);
                    emitter.onComplete();

                }
            })
                    .subscribeOn(Schedulers.io())
                    .delay(300, TimeUnit.MILLISECONDS)
                    .flatMap(new WorkStateStep(this, listener, updateConfig))
                    .flatMap(new DeviceVersionStep(this, listener))
                    .flatMap(new Function<Integer, ObservableSource<CSUpdateDevice>>() {
                        @Override
                        public ObservableSource<CSUpdateDevice> apply(Integer s) throws Exception {
                            CSLOG.d(TAG, "准备检测是否有新版本：");
                            // Progress 7 of 100 is posted to the main thread before the version is
                            // parsed.
                            notifyProgress(listener, new CSUpdateProcessBean(7, 100, "检测是否有新版本", 0, null));
                            String fnum = "";
                            String hnum = "";
                            try {
                                String[] versions = CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getVersion().split("@");
                                String[] numbers = versions[0].split("\\.");
                                int fnumber = Integer.parseInt(numbers[2]);
                                if(numbers.length > 3) {
                                    fnumber = Integer.parseInt(numbers[2])*16+Integer.parseInt(numbers[3]);
                                }
                                fnum = numbers[0]+"."+numbers[1]+"."+fnumber;
                                hnum = versions[2];
                            } catch(Exception exception) {
                                exception.printStackTrace();
                                throw new CSOkHttpError(3138, "固件版本不对");
                            }
                            int dnum = getDeviceNum();
                            // With neither a local directory nor a local file, the server is
                            // asked, with the connected device id as the serial. Otherwise the
                            // check is skipped and an empty CSUpdateDevice moves on.
                            if (TextUtils.isEmpty(updateConfig.getLocalDirPath()) && TextUtils.isEmpty(updateConfig.getLocalFilePath())) {
                                return requestHardwareCheck("" + dnum, hnum, fnum, CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDeviceId());
                            } else {
                                CSLOG.d(TAG, "跳过检测");
                                return Observable.just(new CSUpdateDevice());
                            }
                        }
                    })
                    .flatMap(new Function<CSUpdateDevice, ObservableSource<CSUpdateDevice>>() {
                        @Override
                        public ObservableSource<CSUpdateDevice> apply(CSUpdateDevice csUpdateDevice) throws Exception {
                            // Downloading depends on the same condition as the server check, so
                            // any local path skips both.
                            if (TextUtils.isEmpty(updateConfig.getLocalDirPath()) && TextUtils.isEmpty(updateConfig.getLocalFilePath())) {
                                CSLOG.d(TAG, "准备下载固件中 ");
                                // Progress 15 is posted before the download starts.
                                notifyProgress(listener, new CSUpdateProcessBean(15, 100, ". 下载固件中", 1, null));
                                return downloadFirmware(csUpdateDevice);
                            } else {
                                CSLOG.d(TAG, "跳过下载");
                                return Observable.just(new CSUpdateDevice());
                            }
                        }
                    })
                    .delay(300, TimeUnit.MILLISECONDS)
                    .flatMap(new Function<CSUpdateDevice, ObservableSource<CSUpdateProcessBean>>() {
                        @Override
                        public ObservableSource<CSUpdateProcessBean> apply(CSUpdateDevice csUpdateDevice) throws Exception {
                            // Clears the upload listener from an earlier run before any file is
                            // sent.
                            if (iapListener != null) {
                                DraraLorManager.getInstance().removeListener(iapListener);
                            }
                            // Progress 25 is posted before the files are collected.
                            notifyProgress(listener, new CSUpdateProcessBean(25, 100, "准备烧录", 1, null));
                            String localDir = updateConfig.getLocalDirPath();
                            // Three sources in priority order: the downloaded zip when both local
                            // paths are empty, then a single local file, then a local directory.
                            if (TextUtils.isEmpty(updateConfig.getLocalDirPath()) && TextUtils.isEmpty(updateConfig.getLocalFilePath())) {
                                CSLOG.d(TAG, "开始读取有哪些文件  path:" + csUpdateDevice.getRealFilePath());
                                if(TextUtils.isEmpty(csUpdateDevice.getRealFilePath())) {
                                    // A downloaded item without a real file path fails with 3137.
                                    throw new CSOkHttpError(3137, "更新文件不存在");
                                }
                                // The zip is unpacked into an 'unzip/' folder next to it, after
                                // that folder's old contents are deleted; '.../update/2/1.0.37'
                                // unpacks into '.../update/2/unzip/'.
                                localDir = csUpdateDevice.getRealFilePath().substring(0, csUpdateDevice.getRealFilePath().lastIndexOf("/")) + "/unzip/";
                                CSFileUtils.delete(localDir);
                                CSZipUtil.unzip(csUpdateDevice.getRealFilePath(), localDir);
                            } else if(!TextUtils.isEmpty(updateConfig.getLocalFilePath())) {
                                // A local file wins over a local directory when both are set; it
                                // is sent alone as type 2, whole (ispart 0).
                                File file = new File(updateConfig.getLocalFilePath());

                                fileCount = 1;
                                // The remaining fields come from the empty CSUpdateDevice produced
                                // by the skipped check and download.
                                CSUpdateDevice iapBean = new CSUpdateDevice(2,
                                        0,
                                        csUpdateDevice.getDnum(),
                                        csUpdateDevice.getHnum(),
                                        csUpdateDevice.getFnum(),
                                        CSFileUtils.getFileMD5ByPath(file.getAbsolutePath()),
                                        file.getName(),
                                        csUpdateDevice.getDivisor(),
                                        csUpdateDevice.getUpdatets(),
                                        file.getPath());
                                // Returns this single upload chain directly, skipping the
                                // directory scan.
                                return uploadFirmware(iapBean, listener);
                            } else {
                                CSLOG.d(TAG, "开始读取有哪些文件 本地地址path:" + localDir);
                            }
                            File updateDir = new File(localDir);
                            // Only subdirectories of the update folder are scanned; plain files at
                            // this level are ignored, and folder names are compared without regard
                            // to case.
                            File[] files = updateDir.listFiles();
                            ArrayList<CSUpdateDevice> updateDevices2 = new ArrayList<>();
                            CSUpdateDevice updateFirmware = null;
                            CSUpdateDevice cypressUpgrade = null;
                            for (File file : files) {
                                if (file.isDirectory()) {
                                    // Every file in 'res' becomes a type 4 entry in the list.
                                    if (file.getName().equalsIgnoreCase("res")) {
                                        File[] iconFiles = file.listFiles();
                                        for (File icon : iconFiles) {
                                            CSUpdateDevice iapBean = new CSUpdateDevice(4,
                                                    0,
                                                    csUpdateDevice.getDnum(),
                                                    csUpdateDevice.getHnum(),
                                                    csUpdateDevice.getFnum(),
                                                    CSFileUtils.getFileMD5ByPath(icon.getAbsolutePath()),
                                                    icon.getName(),
                                                    csUpdateDevice.getDivisor(),
                                                    csUpdateDevice.getUpdatets(),
                                                    icon.getPath());
                                            updateDevices2.add(iapBean);
                                        }
                                    } else if (file.getName().equalsIgnoreCase("soft")) {
                                        File[] programFiles = file.listFiles();
                                        // Only the first file in 'soft' is used, as type 2 with
                                        // ispart 0, and it is uploaded last.
                                        if (programFiles != null && programFiles.length >= 1) {
                                            updateFirmware = new CSUpdateDevice(2,
                                                    0,
                                                    csUpdateDevice.getDnum(),
                                                    csUpdateDevice.getHnum(),
                                                    csUpdateDevice.getFnum(),
                                                    CSFileUtils.getFileMD5ByPath(programFiles[0].getAbsolutePath()),
                                                    programFiles[0].getName(),
                                                    csUpdateDevice.getDivisor(),
                                                    csUpdateDevice.getUpdatets(),
                                                    programFiles[0].getPath());
                                        }
                                    } else if (file.getName().equalsIgnoreCase("softSpart")) {
                                        // Every file in 'softSpart' becomes a type 2 entry with
                                        // ispart 1.
                                        File[] programPartFiles = file.listFiles();
                                        for (File icon : programPartFiles) {
                                            CSUpdateDevice iapBean = new CSUpdateDevice(2,
                                                    1,
                                                    csUpdateDevice.getDnum(),
                                                    csUpdateDevice.getHnum(),
                                                    csUpdateDevice.getFnum(),
                                                    CSFileUtils.getFileMD5ByPath(icon.getAbsolutePath()),
                                                    icon.getName(),
                                                    csUpdateDevice.getDivisor(),
                                                    csUpdateDevice.getUpdatets(),
                                                    icon.getPath());
                                            updateDevices2.add(iapBean);
                                        }
                                    } else if (file.getName().equalsIgnoreCase("cypress")) {
                                        File[] cypressUpgradeFiles = file.listFiles();
                                        // Only the first file in 'cypress' is used, as type 6.
                                        if (cypressUpgradeFiles != null && cypressUpgradeFiles.length >= 1) {
                                            cypressUpgrade = new CSUpdateDevice(6,
                                                    0,
                                                    csUpdateDevice.getDnum(),
                                                    csUpdateDevice.getHnum(),
                                                    csUpdateDevice.getFnum(),
                                                    CSFileUtils.getFileMD5ByPath(cypressUpgradeFiles[0].getAbsolutePath()),
                                                    cypressUpgradeFiles[0].getName(),
                                                    csUpdateDevice.getDivisor(),
                                                    csUpdateDevice.getUpdatets(),
                                                    cypressUpgradeFiles[0].getPath());
                                        }
                                    } else if (file.getName().equalsIgnoreCase("watch")) {
                                        // Every file in 'watch' becomes a type 5 entry in the
                                        // list.
                                        File[] iconFiles = file.listFiles();
                                        for (File icon : iconFiles) {
                                            CSUpdateDevice iapBean = new CSUpdateDevice(5,
                                                    0,
                                                    csUpdateDevice.getDnum(),
                                                    csUpdateDevice.getHnum(),
                                                    csUpdateDevice.getFnum(),
                                                    CSFileUtils.getFileMD5ByPath(icon.getAbsolutePath()),
                                                    icon.getName(),
                                                    csUpdateDevice.getDivisor(),
                                                    csUpdateDevice.getUpdatets(),
                                                    icon.getPath());
                                            updateDevices2.add(iapBean);
                                        }
                                    }
                                }
                            }
                            // fileCount is the list size plus the two single entries. For example,
                            // 3 res files and 2 softSpart files, plus one cypress file and one
                            // soft file, give 5 + 1 + 1 = 7.
                            fileCount = updateDevices2.size();
                            if (cypressUpgrade != null) {
                                fileCount++;
                            }
                            if (updateFirmware != null) {
                                fileCount++;
                            }
                            // An extracted tree with none of the known folders, or only empty
                            // ones, fails with 3137.
                            if (fileCount == 0) {
                                throw new CSOkHttpError(3137, "下载下来文件结构不对");
                            }
                            uploadIndex = 0;
                            // Upload order is the list entries in the order listFiles returned
                            // them, then the cypress file, then the main soft file.
                            Observable[] observables = new Observable[fileCount];
                            int index = 0;
                            for (CSUpdateDevice device : updateDevices2) {
                                observables[index++] = uploadFirmware(device, listener);
                            }
                            if (cypressUpgrade != null) {
                                observables[index++] = uploadFirmware(cypressUpgrade, listener);
                            }
                            if (updateFirmware != null) {
                                observables[index++] = uploadFirmware(updateFirmware, listener);
                            }
                            // concatArray subscribes to each upload only after the previous one
                            // completes, so files reach the watch one at a time and an error stops
                            // the remaining ones.
                            return Observable.concatArray(observables);
                        }
                    })
                    .flatMap(new UpgradeFinishStep(this, listener))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<CSMeasureResponse>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(CSMeasureResponse response) {
                            // Every terminal callback of this chain resets CmdSendManager to mode
                            // 0.
                            CmdSendManager.getInstance().setMode(0);
                            if (listener != null) {
                                listener.onSuccess(10016, "升级成功");
                                // The stored license is cleared only on success, and only when a
                                // listener was given.
                                CSPreferenceSettingUtils.putLicense("");
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            CSLOG.e(TAG, "升级出错了  " + e.toString());
                            CmdSendManager.getInstance().setMode(0);
                            // onError and onComplete clear isUpdating; onNext alone does not.
                            isUpdating = false;
                            if (iapListener != null) {
                                DraraLorManager.getInstance().removeListener(iapListener);
                                iapListener = null;
                            }
                            if (listener != null) {
                                if (e instanceof CSOkHttpError) {
                                    listener.onError(10016, ((CSOkHttpError) e).getType(), e.getMessage());
                                } else {
                                    listener.onError(10016, 4100, e.getMessage());
                                }
                            }
                        }

                        @Override
                        public void onComplete() {
                            CSLOG.d(TAG, "升级结束  onComplete");
                            CmdSendManager.getInstance().setMode(0);
                            isUpdating = false;
                            if (iapListener != null) {
                                DraraLorManager.getInstance().removeListener(iapListener);
                                iapListener = null;
                            }
                        }
                    });
        }

    }

    /**
     * 上传固件
     */
    protected Observable<CSUpdateProcessBean> uploadFirmware(final CSUpdateDevice csUpdateDevice, final CSUpdateListener listener) {
        // Builds the chain for one file. It announces the file with ZFR1CpressIAPOnOffCmd and
        // waits for reply 225, then hands over to FirmwareSendStep. It then sends
        // ZFSendFileStateCmd(2, 0) with no timeout, emits progress 30 and waits a further 1000 ms.
        // Nothing runs until concatArray subscribes to it.
        return Observable.create(new ObservableOnSubscribe<CSUpdateProcessBean>() {
            @Override
            public void subscribe(final ObservableEmitter<CSUpdateProcessBean> observableEmitter) throws Exception {
                // The listener left by the previous file is removed before this file's listener
                // replaces it.
                if (iapListener != null) {
                    DraraLorManager.getInstance().removeListener(iapListener);
                }
                File file = new File(csUpdateDevice.getRealFilePath());
                byte[] md5 = CSFileUtils.getFileMD5ByPathToByte(csUpdateDevice.getRealFilePath());
                // The file must have an MD5, exist and be non-empty; otherwise error 3137 names
                // the missing file.
                if (md5 != null && file.exists() && file.length() > 0) {
                    CSLOG.d(TAG, "开始读取算法文件信息并发送" + csUpdateDevice.getFilename());
                    iapListener = new CSCmdListener() {
                        @Override
                        public void onError(int cmdId, int errorType, String message) {
                            // An error for command id 117 or the 225 reply fails this file.
                            if (117 == cmdId || 225 == cmdId) {
                                observableEmitter.onError(new CSOkHttpError(errorType, message));
                            }
                        }

                        @Override
                        public void onSuccess(int cmdId, Object data) {
                            if (225 == cmdId) {
                                ZFIAPPackageDataResponse response = (ZFIAPPackageDataResponse) data;
                                // The reply's result decides the outcome: the success constant
                                // emits progress 42, 6 maps to 3505, 7 to 3504, and any other
                                // value to 3503 with the value appended.
                                switch (response.getResult()) {
                                    case ZFIAPPackageDataResponse.UPDATE_PACKAGE_RESULT_SUCCESS:
                                        observableEmitter.onNext(new CSUpdateProcessBean(42, 100, "烧录1", 2, ""));
                                        observableEmitter.onComplete();
                                        break;
                                    case 6:
                                        CSLOG.d(TAG, "已经收到" + csUpdateDevice.getFilename() + "成功");
                                        observableEmitter.onError(new CSOkHttpError(3505, "充电中无法升级，收到文件信息错误" + response.getResult()));
                                        break;
                                    case 7:
                                        CSLOG.d(TAG, "已经收到" + csUpdateDevice.getFilename() + "成功");
                                        observableEmitter.onError(new CSOkHttpError(3504, "电量不足无法升级，收到文件信息错误" + response.getResult()));
                                        break;
                                    default:
                                        CSLOG.d(TAG, "已经收到" + csUpdateDevice.getFilename() + "收到文件信息错误 " + response.getResult());
                                        observableEmitter.onError(new CSOkHttpError(3503, "收到文件信息错误" + response.getResult()));
                                        break;
                                }
                            }
                        }
                    };
                    // While an update is running the announcement is sent. Otherwise this file
                    // completes without emitting, so the steps after it send nothing.
                    if (isUpdating) {
                        DraraLorManager.getInstance().addListener(iapListener);
                        // A zero-filled array as long as the MD5; only its first two bytes are
                        // filled, from the CRC below.
                        byte[] length = new byte[md5.length];
                        CSLOG.d(TAG, "发送文件信息   md5=" + CSHex.bytesToHexString(md5));
                        for (int i = 0; i < length.length; i++) {
                            length[i] = 0x00;
                        }
                        byte[] crc = null;
                        // java.nio.file.Files is only available from Android API 26 (O), so older
                        // systems read the file through CSFileUtils; both paths feed
                        // ByteArrayProcessor.computeCrc.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            crc = Files.readAllBytes(file.toPath());
                            crc = ByteArrayProcessor.computeCrc(crc);
                        } else {
                            crc = CSFileUtils.getFileAllBytes(file.getAbsolutePath());
                            crc = ByteArrayProcessor.computeCrc(crc);
                        }

                        // A CRC shorter than two bytes, a failed read, or an MD5 shorter than two
                        // bytes fails this file with 3139.
                        if (crc != null && crc.length >= 2 && length.length >= 2) {
                            length[0] = crc[0];
                            length[1] = crc[1];
                        } else {
                            observableEmitter.onError(new CSOkHttpError(3139, "无法生成crc" + csUpdateDevice.getFilename()));
                            return;
                        }
                        // Announces the file type, total length in bytes, the two CRC bytes padded
                        // to MD5 length, the ispart flag and the file name, with a 5 s timeout.
                        DraraLorManager.getInstance().sendCmd(new ZFR1CpressIAPOnOffCmd(csUpdateDevice.getFileType(), file.length(), length, csUpdateDevice.getIspart(), csUpdateDevice.getFilename()), 5 * 1000);
                    } else {
                        // Completing without an item ends this file's chain quietly, and
                        // concatArray moves to the next file.
                        observableEmitter.onComplete();
                    }


                } else {
                    // The message names the file, so a caller can tell which entry of the batch
                    // was missing or empty.
                    observableEmitter.onError(new CSOkHttpError(3137, "文件不存在" + csUpdateDevice.getFilename()));
                }
            }
        }).flatMap(new FirmwareSendStep(this, csUpdateDevice, listener))
                .flatMap(new Function<CSUpdateProcessBean, ObservableSource<CSUpdateProcessBean>>() {
                    @Override
                    public ObservableSource<CSUpdateProcessBean> apply(CSUpdateProcessBean updateProcessBean) throws Exception {
                        // The announcement listener is unregistered first, then registered again
                        // below for replies to the end-of-file command.
                        if (iapListener != null) {
                            DraraLorManager.getInstance().removeListener(iapListener);
                        }
                        return Observable.create(new ObservableOnSubscribe<CSUpdateProcessBean>() {
                            @Override
                            public void subscribe(ObservableEmitter<CSUpdateProcessBean> observableEmitter) throws Exception {
                                CSLOG.d(TAG, "开始发送文件结束命令");
                                // sendCmdNoTimeOut does not wait for a reply: progress 30 is
                                // emitted right after, and any later error reply reaches the
                                // listener registered here.
                                if (isUpdating) {
                                    DraraLorManager.getInstance().addListener(iapListener);
                                    DraraLorManager.getInstance().sendCmdNoTimeOut(new ZFSendFileStateCmd(2, 0L));
                                }
                                observableEmitter.onNext(new CSUpdateProcessBean(30, 100, "准备烧录2", 3, ""));
                                observableEmitter.onComplete();
                            }
                        });
                    }
                }).delay(1000, TimeUnit.MILLISECONDS);
    }

    /**
     * Posts a progress value to the caller on the main thread, whatever thread calls it. The
     * payload is getData() when present, else the state text.
     */
    protected void notifyProgress(CSUpdateListener listener, CSUpdateProcessBean updateProcessBean) {
        Observable.just(1).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Integer>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Integer integer) {
                if (listener != null) {
                    if (updateProcessBean.getData() != null) {
                        listener.onUpdating(updateProcessBean.getProcessValue(), updateProcessBean.getState(), updateProcessBean.getData());
                    } else {
                        listener.onUpdating(updateProcessBean.getProcessValue(), updateProcessBean.getState(), updateProcessBean.getStateStr());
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
     * Listener field shared by both stages of writeSerialNumber.
     */
    public CSCmdListener writeLicenseListener;

    /**
     * 写入序列号
     */
    protected void writeSerialNumber(final String license, final boolean rewrite, final CSBaseListener listener) {
        // Wake-up stage, 300 ms delay, then ZFWriteLicenseCmd with a 5 s timeout. Reply 81
        // completes it, and the caller gets 10024 with an empty string. subscribeOn places the
        // first stage on an io thread.
        Observable.create(new ObservableOnSubscribe<String>() {
                    @Override
                    public void subscribe(final ObservableEmitter<String> emitter) throws Exception {
                        if (writeLicenseListener != null) {
                            DraraLorManager.getInstance().removeListener(writeLicenseListener);
                        }
                        if (!CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState()) {
                            emitter.onError(new CSOkHttpError(3405, "设备未连接"));
                            return;
                        }
                        writeLicenseListener = new CSCmdListener() {
                            @Override
                            public void onError(int cmdId, int errorType, String message) {
                                // Wake-up replies 114 or 226, success or error, end the first
                                // stage.
                                if (114 == cmdId || 226 ==cmdId) {

                                    emitter.onNext("");
                                    emitter.onComplete();
                                }
                            }

                            @Override
                            public void onSuccess(int cmdId, Object data) {
                                if (226 == cmdId || 114 == cmdId) {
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
                    public ObservableSource<String> apply(String o) throws Exception {
                        if (writeLicenseListener != null) {
                            DraraLorManager.getInstance().removeListener(writeLicenseListener);
                        }
                        CSLOG.d(TAG, "开始写入序列号");

                        return Observable.create(new ObservableOnSubscribe<String>() {
                            @Override
                            public void subscribe(final ObservableEmitter<String> emitter) throws Exception {
                                writeLicenseListener = new CSCmdListener() {
                                    @Override
                                    public void onError(int cmdId, int errorType, String message) {
                                        // Only command id 81 is watched.
                                        if (81 == cmdId) {
                                            emitter.onError(new CSOkHttpError(errorType, message));
                                        }
                                    }

                                    @Override
                                    public void onSuccess(int cmdId, Object data) {
                                        if (81 == cmdId) {
                                            CSLOG.d(TAG, "写入序列号成功:" + license);
                                            emitter.onNext("");
                                            emitter.onComplete();
                                        }
                                    }
                                };
                                DraraLorManager.getInstance().addListener(writeLicenseListener);
                                // The license is sent as given; the only check before this point
                                // is the connection check.
                                DraraLorManager.getInstance().sendCmd(new ZFWriteLicenseCmd(license), 5 * 1000);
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

                    // Reports 10024 with an empty string, the same operation code getSerialNumber
                    // uses.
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
                                // Throwables other than CSOkHttpError become 109, and cleanup
                                // follows the callback.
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
     * 映射错误码
     */
    private int mapErrorType(int errorType) {
        return errorType;
    }

    /**
     * 下载固件
     */
    protected Observable<CSUpdateDevice> downloadFirmware(final CSUpdateDevice csUpdateDevice) {
        // Downloads the firmware zip described by a server check result and verifies it against
        // filehash. The URL carries a hash derived from the divisor, and the file lands at
        // '<download dir>/update/<fileType>/<fnum>'. On success the item is emitted with its real
        // file path set; failures are 3116 or 3135 errors.
        return Observable.create(new ObservableOnSubscribe<CSUpdateDevice>() {
            @Override
            public void subscribe(final ObservableEmitter<CSUpdateDevice> emitter) throws Exception {
                CSLOG.d(TAG, "准备下载固件中 ");
                String deviceId = CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDeviceId();
                // Without a divisor nothing is requested, and the chain fails with 3135.
                if (csUpdateDevice != null && !TextUtils.isEmpty(csUpdateDevice.getDivisor())) {
                    // HashUtils.md5OfIncremented turns the divisor into the hash sent as the last
                    // URL parameter; an empty result fails with 3116.
                    String fileHash = HashUtils.md5OfIncremented(csUpdateDevice.getDivisor());
                    if (TextUtils.isEmpty(fileHash)) {
                        emitter.onError(new CSOkHttpError(3116, "下载固件失败【2】"));
                        return;
                    }
                    // The hash is lowercased before it goes into the URL.
                    fileHash = fileHash.toLowerCase();
                    CSLOG.d(TAG, "旧的串=" + csUpdateDevice.getDivisor() + "    新的串=" + fileHash);
                    // The parameter order must match the cs_sdk_download_file resource: dnum,
                    // hnum, fnum, connected device id, file name, hash.
                    String[] urlParams = {"" + csUpdateDevice.getDnum(), csUpdateDevice.getHnum(), csUpdateDevice.getFnum(), deviceId,
                            csUpdateDevice.getFilename(), fileHash};
                    // Fills the resource template, prefixes host 1 and URL-encodes the result.
                    String downUrl = CSVitaHttpHelper.urlEncode(CSVitaHttpHelper.appendHost(CSVitaHttpHelper.getUrlStrByResId(DraraLorBase.getInstance().appContext.getResources(), R.string.cs_sdk_download_file,
                            urlParams), 1));
                    // File type 2 and fnum '1.0.37' give '<download dir>/update/2/1.0.37'.
                    final String filepath = CSFileUtils.getDownLoadDir() + "/update/" + csUpdateDevice.getFileType() + "/" + csUpdateDevice.getFnum();
                    String fileZipDir = CSFileUtils.getDownLoadDir() + "/update/" + csUpdateDevice.getFileType();
                    File fileZip = new File(fileZipDir);
                    // The whole per-type folder, including earlier unzip output and earlier
                    // downloads, is removed before downloading.
                    if (fileZip.exists()) {
                        CSFileUtils.removeDirectoryRecursive(fileZip);
                        CSLOG.d(TAG, "删掉之前解压的文件夹：" + fileZip.getAbsolutePath());
                    }
                    // The folder is recreated; if that fails the chain errors with 3116.
                    if (!fileZip.exists()) {
                        fileZip = CSFileUtils.makeDirs(new File(fileZipDir));
                        if (fileZip == null || !fileZip.exists()) {
                            emitter.onError(new CSOkHttpError(3116, "无法创建文件夹"));
                            return;
                        }
                    }
                    // A file present at the target path is reused when its MD5 equals filehash,
                    // ignoring case; a mismatching one is deleted.
                    File localFile = new File(filepath);
                    if (localFile.exists()) {
                        String md5 = CSFileUtils.getFileMD5ByPath(filepath);
                        CSLOG.d(TAG, "已经存在文件路径：" + localFile.getAbsolutePath());
                        if (md5.equalsIgnoreCase(csUpdateDevice.getFilehash())) {
                            try {
                                // Sends ZFLowPowerCmd(0) without a timeout before the update moves
                                // on; a CSNoInitException is only printed.
                                DraraLorManager.getInstance().sendCmdNoTimeOut(new ZFLowPowerCmd(0));
                            } catch (CSNoInitException e) {
                                e.printStackTrace();
                            }
                            csUpdateDevice.setRealFilePath(filepath);
                            emitter.onNext(csUpdateDevice);
                            emitter.onComplete();
                            return;
                        } else {
                            localFile.delete();
                        }
                    }
                    CSLOG.d(TAG, "准备下载固件中" + "  下载地址：" + downUrl);
                    // The download writes to a temporary path first, and the task saves the
                    // finished file to filepath.
                    final String tmpPath = CSFileUtils.getDownLoadTmpFilePath();

                    // The task key is the download URL itself.
                    DownloadTask downloadTask = new DownloadTask.DownloadTaskBuilder().setUrl(downUrl).setTempFilePath(tmpPath).setSaveFilePath(filepath).setTaskKey(downUrl).setListener(new DownloadListener() {
                        @Override
                        public void onDownloadProgress(DownloadTask task, long downloadedLength, long contentLength, int progress) {
                        }

                        @Override
                        public void onDownloadStart(DownloadTask task, long tmpLength, long localLength, int progress) {
                        }

                        @Override
                        public void onDownloadFailed(DownloadTask task, int code) {
                            // The failure code from the download manager is embedded in the
                            // message.
                            emitter.onError(new CSOkHttpError(3116, "下载固件失败【5-" + code + "】"));
                        }

                        @Override
                        public void onDownloadSuccess(DownloadTask task, File localFile) {
                            File tmp = new File(tmpPath);
                            String fileHash = csUpdateDevice.getFilehash();
                            if (localFile != null) {
                                String md5 = CSFileUtils.getFileMD5ByPath(localFile.getAbsolutePath());
                                // Only an MD5 match counts as success; a mismatch falls through to
                                // delete both files and fail with 3116.
                                if (md5.equalsIgnoreCase(fileHash)) {
                                    try {
                                        DraraLorManager.getInstance().sendCmdNoTimeOut(new ZFLowPowerCmd(0));
                                    } catch (CSNoInitException e) {
                                        e.printStackTrace();
                                    }
                                    if (tmp.exists()) {
                                        // The temporary file is removed once the saved file checks
                                        // out.
                                        tmp.delete();
                                    }
                                    // updateDevice unzips from the real file path set here.
                                    csUpdateDevice.setRealFilePath(filepath);
                                    emitter.onNext(csUpdateDevice);
                                    emitter.onComplete();
                                    return;
                                } else {
                                    CSLOG.e(TAG, "下载文件md5不一样：" + md5 + "     fileHash=" + fileHash);
                                }
                            }
                            if (localFile != null && localFile.exists()) {
                                localFile.delete();
                            }
                            if (tmp.exists()) {
                                tmp.delete();
                            }
                            emitter.onError(new CSOkHttpError(3116, "下载固件失败【4】"));
                        }

                        @Override
                        public void onDownloadCancel(DownloadTask task) {
                            // A cancelled download also fails with 3116, under its own message
                            // suffix.
                            emitter.onError(new CSOkHttpError(3116, "下载固件失败【3】"));
                        }
                    }).build();
                    // The task is queued with the shared download manager, and this subscribe
                    // returns at once; the listener callbacks drive the emitter from then on.
                    DraraLorBase.getInstance().downloadManager.addTask(downloadTask);
                } else {
                    emitter.onError(new CSOkHttpError(3135, "无法获取文件授权"));

                }
            }
        });
    }

    /**
     * GET to the not-down check URL on host 1, with dnum, hnum, fnum and the serial as URL
     * parameters and the timeout enabled. The raw response goes back to startUpdate, which reads
     * the code and data itself.
     */
    private Observable<CSBaseNetResponse> requestHardwareCheckNotDown(String dnum, String hnum, String fnum, String snum) {
        String[] urlParams = {dnum, hnum, fnum, snum};
        return DraraLorBase.getInstance().mRxAsyncHttpClient.sendRequest(new CSRequest.RequestBuilder()
                .setReqHost(CSRequest.REQ_HOST1)
                .setRequestType(CSRequest.REQ_GET)
                .setUrlId(R.string.cs_sdk_check_new_hardware_not_down)
                .setUrlParams(urlParams)
                .setIsTimeout(true));
    }

    /**
     * 请求检查硬件版本
     */
    protected Observable<CSUpdateDevice> requestHardwareCheck(String dnum, String hnum, String fnum, String snum) {
        // POST to the hardware check URL on host 1 with dnum, hnum, fnum and snum as form
        // parameters, mapped into a CSUpdateDevice for updateDevice.
        Map<String, String> map = new HashMap<>();
        map.put("dnum", "" + dnum);
        map.put("hnum", hnum);
        map.put("fnum", fnum);
        map.put("snum", snum);
        // ispart is always sent as '1' by this request.
        map.put("ispart", "1");

        return DraraLorBase.getInstance().mRxAsyncHttpClient.sendRequest(new CSRequest.RequestBuilder()
                .setReqHost(CSRequest.REQ_HOST1)
                .setRequestType(CSRequest.REQ_POST)
                .setUrlId(R.string.cs_sdk_check_new_hardware)
                .setParam(map)
                .setIsTimeout(true))
                .flatMap(new Function<CSBaseNetResponse, ObservableSource<CSUpdateDevice>>() {
                    @Override
                    public ObservableSource<CSUpdateDevice> apply(final CSBaseNetResponse netResponse) throws Exception {
                        return Observable.create(new ObservableOnSubscribe<CSUpdateDevice>() {
                            @Override
                            public void subscribe(ObservableEmitter<CSUpdateDevice> emitter) throws Exception {
                                // A reply with data always yields an item, even when its code is
                                // non-zero.
                                if (netResponse != null && netResponse.getData() != null) {
                                    CSUpdateDevice item;
                                    try {
                                        item = CSJSONParseUtil.fromJson(netResponse.getData().toString(), CSUpdateDevice.class);
                                    } catch (Exception e) {
                                        // A data payload that fails to parse still yields an empty
                                        // CSUpdateDevice rather than an error.
                                        item = new CSUpdateDevice();
                                    }
                                    // isNew is true only for code 0.
                                    item.setNew(netResponse.getCode() == 0);
                                    emitter.onNext(item);
                                    emitter.onComplete();
                                } else if (netResponse != null) {
                                    // Without data: 103 becomes 3131, 104 becomes 1010, and any
                                    // other code is offset by 2000, so 7 becomes 2007; a null
                                    // response becomes 4100.
                                    if (netResponse.getCode() == 103) {
                                        emitter.onError(new CSOkHttpError(3131, netResponse.getMsg() + "[" + netResponse.getCode() + "]"));
                                    } else if (netResponse.getCode() == 104) {
                                        emitter.onError(new CSOkHttpError(1010, netResponse.getMsg() + "[104]"));
                                    } else {
                                        emitter.onError(new CSOkHttpError(netResponse.getCode() + 2000, netResponse.getMsg() + "[" + netResponse.getCode() + "]"));
                                    }
                                } else {
                                    emitter.onError(new CSOkHttpError(4100, "检测升级失败[1]"));
                                }
                            }
                        });
                    }
                });
    }

    /**
     * Device number sent to the server as dnum by both the version checks and the download URL; 16
     * here, and protected so a subclass can supply its own.
     */
    protected int getDeviceNum() {
        return 16;
    }

    /**
     * 获取数据来源类型
     */
    protected int getDataSourceType() {
        // Data source stamped on the device in bindDevice and passed to the protocol setup; a
        // subclass may return another source.
        return CSDeviceInfo.DEVICE_SOURCE_VITA_RING;
    }
}

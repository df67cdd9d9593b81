/*
 * Runs the operations on one connected device over a command protocol: binding, reading and
 * writing settings, reading the version and serial number, asking the server about firmware, and
 * pushing update files. Most operations are RxJava chains. Each registers a CSCmdListener with
 * DraraLorManager, sends a command with a timeout value, and turns the reply carrying the expected
 * command word into emitter events. A final observer on the Android main thread reports to the
 * caller and unregisters the listener. Listeners sit in per-operation fields, so repeating an
 * operation drops the earlier call's listener. Many chains first send ZFLowPowerCmd(0) and wait
 * 300 ms before the real command.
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
import com.draralor.network.download.DownloadListener;
import com.draralor.network.download.DownloadTask;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * All callers share one instance through getInstance, so every field below is shared state. Two
 * overlapping calls of the same operation share one listener field. The isConnecting and
 * isUpgrading flags gate bindDevice and updateDevice across all callers. Of the connection
 * callbacks implemented here, only parseData has a body.
 */
public class DeviceOperatorImpl implements DeviceOperator, CSConnectListener {
    /**
     * Log tag used by every CSLOG call in this class.
     */
    static final String TAG = "e";
    /**
     * Time-sync listener of the latest bindDevice. The next bind removes it before creating its
     * own, and each terminal callback of the bind chain removes it again.
     */
    public CSCmdListener syncTimeListener;
    /**
     * Listener of the current setNotifyOnOff call. It first holds the wake-up listener and then
     * the command-98 listener, and the final observer clears it.
     */
    public CSCmdListener notifyListener;
    /**
     * Listener for writeSerialNumber. The same field is reused for its wake-up, reset (82) and
     * write (81) steps, and each step removes the previous one first.
     */
    public CSCmdListener serialNumberListener;
    /**
     * Listener for the device-version read inside startUpdate. It is set to null as soon as the
     * version step is done, so later stages and the observer see that it is gone.
     */
    public CSCmdListener versionListener;
    /**
     * Listener for setAlarm. It first reacts to the wake-up reply, then to the 85 or 88 reply of
     * the set command.
     */
    public CSCmdListener alarmListener;
    /**
     * Listener for setStepTarget, which reacts only to command word 89.
     */
    public CSCmdListener stepTargetListener;
    /**
     * Listener for sendNotifyContent. After the wake-up step it waits for command word 99.
     */
    public CSCmdListener notifyContentListener;
    /**
     * Listener for getStepTarget. It is a separate field from stepTargetListener, so a read and a
     * write of the step target can be pending together without removing each other's listener.
     */
    public CSCmdListener stepTargetReadListener;
    /**
     * Listener for getLongSit, which reads with ZFGetLongSitCmd and expects reply 217.
     */
    public CSCmdListener longSitListener;
    /**
     * Listener for setSitReminder. It is separate from longSitListener, which serves the read of
     * the same setting.
     */
    public CSCmdListener sitReminderListener;
    /**
     * Listener for setWeather. On command word 87, that method also treats error 110 as success.
     */
    public CSCmdListener weatherListener;
    /**
     * Listener for getDrugAlarm, which reads either alarms or drug reminders depending on the
     * requested type.
     */
    public CSCmdListener drugAlarmListener;
    /**
     * Listener for getNotifySwitch, expecting reply 236.
     */
    public CSCmdListener notifyReadListener;
    /**
     * Listener for sendFindWatch, expecting command word 91.
     */
    public CSCmdListener findWatchListener;
    /**
     * Listener for getBatteryAndStorage, expecting reply 134 to ZFGetWorkStateCmd.
     */
    public CSCmdListener workStateListener;
    /**
     * Listener for restoreSystemSettings, expecting command word 119.
     */
    public CSCmdListener systemResetListener;
    /**
     * Listener for getVersion. It is distinct from versionListener, which serves startUpdate, so
     * the two version reads do not remove each other's listener.
     */
    CSCmdListener versionReadListener;
    /**
     * True while a bindDevice chain runs and blocks a second bind. It is cleared when the chain
     * completes or fails. The next bind also clears it once more than 30 s have passed since
     * lastConnectTime.
     */
    public boolean isConnecting = false;
    /**
     * Wall-clock milliseconds when the running bind started. It is 0 before the first bind, so the
     * first call always finds the 30 s window expired.
     */
    public long lastConnectTime = 0;
    /**
     * Listener for getSerialNumber, expecting reply 208 to ZFGetLicenseCmd.
     */
    CSCmdListener activateListener;

    protected long syncTimestamp;
    /**
     * Listener for the file currently handled by sendFileInfo. It serves the file-info command, is
     * added back for the end-of-file command, and is removed by the observer in updateDevice.
     */
    protected CSCmdListener updateFileListener;
    /**
     * Reset to 0 before a batch of files found in a directory is sent.
     */
    protected int fileIndex = 0;
    /**
     * Number of files in the current upgrade batch. It sets the size of the array of per-file
     * chains, and is 1 when a single local file is given.
     */
    protected int fileCount = 0;
    /**
     * True from the start of updateDevice until its observer's onError or onComplete, or until
     * bindDevice clears it. sendFileInfo talks to the device only while it is true.
     */
    protected boolean isUpgrading = false;
    /**
     * Start time of the running upgrade. Together with isUpgrading it refuses a second upgrade for
     * 5 minutes.
     */
    protected long upgradeStartTime = 0;
    protected int retryCount;
    protected long lastRetryTime;
    /**
     * Cleared by startUpdate. The directory scan in updateDevice builds its own local list of the
     * same name instead of using this field.
     */
    protected ArrayList<CSUpdateDevice> updateDevices = new ArrayList<>();

    /**
     * Protected, so subclasses can exist and override getDeviceType and getDeviceNum. Other code
     * reaches the shared object through getInstance.
     */
    protected DeviceOperatorImpl() {
    }

    /**
     * Holder class: the instance is created when getInstance first touches this class. JVM class
     * initialisation makes that creation happen once, even with concurrent first callers.
     */
    private static class SingletonHolder {
        private static DeviceOperatorImpl instance = new DeviceOperatorImpl();
    }

    /**
     * Returns the one shared instance; all fields and listeners are shared between its callers.
     */
    public static DeviceOperatorImpl getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Connects the given device. It tags the device with this class's data source and sets up the
     * protocol layer. After 200 ms it runs VersionRequestMapper, WorkStateMapper and a time sync
     * one after another. The caller gets onSuccess(10005, deviceInfo) when the chain completes, or
     * onError(10005, code, message) on any failure. A second call while a bind younger than 30 s
     * is running is refused with 3421.
     */
    @Override
    public void bindDevice(final CSDeviceInfo deviceInfo, final CSBaseListener callback) {
        // Clears any upgrade flag, so after a bind updateDevice no longer waits out its 5-minute
        // window.
        isUpgrading = false;

        // a connect attempt older than 30 s is considered stale
        if (System.currentTimeMillis() - lastConnectTime > 30000) {
            isConnecting = false;
        }
        // Example: a bind at t = 0 s sets the flag, and a second call at t = 10 s is refused with
        // 3421. A call at t = 31 s passes the staleness check above, clears the flag and starts a
        // fresh bind, even if the first never finished.
        if (!isConnecting) {
            lastConnectTime = System.currentTimeMillis();
            isConnecting = true;

            // The data source comes from getDeviceType, so a subclass decides which source the
            // device record and the protocol layer see.
            deviceInfo.setDataSource(getDeviceType());
            // Publishes the device to the shared connected-device record before the protocol layer
            // is set up from the same values.
            CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().refreshDeviceInfo(deviceInfo);
            // Sets up the protocol layer for this connect type with the common protocol constant.
            // parseData uses the same constant to pick its protocol helper.
            CSProtocolWorkManager.getInstance().initProtocolWorkManager(deviceInfo.getDeviceConnectType(), CSConstant.PROTOCOL_TYPE_NEW_CHANG_SANG_COMMON, deviceInfo.getDataSource());

            // The 200 ms delay comes before the first command. Each flatMap step starts only when
            // the previous one emits, so version, work state and time sync never overlap.
            io.reactivex.Observable.just(deviceInfo).delay(200L, TimeUnit.MILLISECONDS)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .flatMap(new VersionRequestMapper(this, deviceInfo))
                    .flatMap(new WorkStateMapper(this, deviceInfo))
                    .flatMap(new io.reactivex.functions.Function<CSDeviceInfo, io.reactivex.ObservableSource<CSDeviceInfo>>() {
                        @Override
                        public io.reactivex.ObservableSource<CSDeviceInfo> apply(final CSDeviceInfo deviceInfo) throws Exception {
                            // Drops the listener of an earlier bind, so that two listeners do not
                            // both react to command word 4.
                            if (syncTimeListener != null) {
                                DraraLorManager.getInstance().removeListener(syncTimeListener);
                            }
                            CSLOG.d(TAG, "开始同步时间");
                            return io.reactivex.Observable.create(new io.reactivex.ObservableOnSubscribe<CSDeviceInfo>() {
                                @Override
                                public void subscribe(final io.reactivex.ObservableEmitter<CSDeviceInfo> emitter) throws Exception {
                                    // Each listener carries its own retried flag, so each bind
                                    // allows exactly one resend of the time sync.
                                    syncTimeListener = new CSCmdListener() {
                                        boolean retried = false;

                                        @Override
                                        public void onError(int commandWord, int errorCode, String errorMsg) {
                                            // Only command word 4 matters here. A first error 102
                                            // triggers one resend. A second 102 falls through to
                                            // the last branch and fails the bind with code 102.
                                            // Error 110 counts as success and lets the bind go on.
                                            // Any other code fails the bind with that code.
                                            if (4 == commandWord) {
                                                if (errorCode == 102 && !retried) {
                                                    retried = true;
                                                    try {
                                                        // The resend uses the same timeout value 4000. If it
                                                        // throws CSNoInitException, the trace is printed and
                                                        // nothing is emitted from here.
                                                        DraraLorManager.getInstance().sendCmd(new ZFSyncDateTimeCmd(), 4000);
                                                    } catch (CSNoInitException e) {
                                                        e.printStackTrace();
                                                    }
                                                } else if (errorCode == 110) {
                                                    // Skips emitting when the chain has already been
                                                    // disposed.
                                                    if (!emitter.isDisposed()) {
                                                        emitter.onNext(deviceInfo);
                                                        emitter.onComplete();
                                                    }
                                                } else {
                                                    emitter.onError(new CSOkHttpError(errorCode, errorMsg));
                                                }
                                            }
                                        }

                                        @Override
                                        public void onSuccess(int commandWord, Object responseData) {
                                            if (4 == commandWord) {
                                                CSLOG.d(TAG, "同步时间成功");
                                                if (!emitter.isDisposed()) {
                                                    emitter.onNext(deviceInfo);
                                                    emitter.onComplete();
                                                }
                                            }
                                        }
                                    };
                                    // The listener is registered before the command goes out, so a
                                    // reply that comes back at once already finds it.
                                    DraraLorManager.getInstance().addListener(syncTimeListener);
                                    // A CSNoInitException thrown by sendCmd escapes subscribe.
                                    // RxJava then routes it to the observer's onError, which
                                    // reports 3404 because it is not a CSOkHttpError.
                                    DraraLorManager.getInstance().sendCmd(new ZFSyncDateTimeCmd(), 4000);
                                }
                            });
                        }
                    })
                    .delay(20L, TimeUnit.MILLISECONDS)
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new io.reactivex.Observer<CSDeviceInfo>() {
                        // Any failure of the steps above lands here. The bind flag is cleared and
                        // the protocol layer is torn down through unbindDevice. The device is then
                        // recorded as disconnected before the caller hears of it.
                        @Override
                        public void onError(Throwable t) {
                            isConnecting = false;
                            unbindDevice(deviceInfo, null);

                            deviceInfo.setDeviceConnectState(CSDeviceInfo.DEVICE_CONNECT_STATE_DISCONNECT);
                            CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().refreshDeviceInfo(deviceInfo);
                            if (callback != null) {
                                // A CSOkHttpError keeps its own type as the error code. For
                                // example, error 105 on command word 4 reaches the caller as
                                // onError(10005, 105, message). Any other throwable becomes 3404.
                                if (t instanceof CSOkHttpError) {
                                    callback.onError(10005, ((CSOkHttpError) t).getType(), t.getMessage());
                                    CSLOG.d(TAG, "  onError  重置isConnecting  " + t.getMessage());
                                } else {
                                    callback.onError(10005, 3404, "连接失败");
                                    CSLOG.d(TAG, "  onError  重置isConnecting  连接失败");
                                }
                            }
                            // The sync listener is removed here too, because a failure ends the
                            // chain without reaching onNext or onComplete.
                            if (null != syncTimeListener) {
                                DraraLorManager.getInstance().removeListener(syncTimeListener);
                            }
                        }

                        @Override
                        public void onSubscribe(io.reactivex.disposables.Disposable disposable) {
                        }

                        // Receives the CSDeviceInfo emitted by the time-sync step, which is the
                        // object passed down through the mappers. It is marked connected and
                        // republished to the shared record.
                        @Override
                        public void onNext(CSDeviceInfo deviceInfo) {
                            CSLOG.d(TAG, "onNext  重置isConnecting");
                            if (null != syncTimeListener) {
                                DraraLorManager.getInstance().removeListener(syncTimeListener);
                            }
                            isConnecting = false;
                            if (deviceInfo != null) {
                                deviceInfo.setDeviceConnectState(CSDeviceInfo.DEVICE_CONNECT_STATE_CONNECTED);
                                // The license field is filled from the device id.
                                deviceInfo.setLicense(deviceInfo.getDeviceId());
                                CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().refreshDeviceInfo(deviceInfo);
                                CSLOG.d(TAG, "连接上 onNext  " + deviceInfo.toString() + "  状态：" + deviceInfo.getWorkState());
                            }
                        }

                        @Override
                        public void onComplete() {
                            CSLOG.d(TAG, "  onComplete  重置isConnecting");
                            isConnecting = false;
                            if (callback != null) {
                                callback.onSuccess(10005, deviceInfo);
                            }
                            if (null != syncTimeListener) {
                                DraraLorManager.getInstance().removeListener(syncTimeListener);
                            }
                            CSLOG.d(TAG, "onComplete");
                        }
                    });
        } else {
            // Another bind is running and is less than 30 s old, so this one is refused without
            // touching the device.
            if (callback != null) {
                callback.onError(10005, 3421, "正在为你连接中，请不要重复尝试");
            }
        }
    }

    /**
     * Ignores both arguments and never calls the callback; it only shuts down the shared protocol
     * layer. The failure path of bindDevice relies on this call.
     */
    @Override
    public void unbindDevice(CSDeviceInfo deviceInfo, CSBaseListener callback) {
        CSProtocolWorkManager.getInstance().onDestroy();
    }

    /**
     * Asks the server whether newer firmware exists, without downloading it. If config has no
     * version, the device version is read first. The stored version is parsed into firmware and
     * hardware numbers. With a non-blank license, checkNewHardwareNotDown is called with the
     * device number. The caller gets onSuccess(10015, fnum from the server's data) or
     * onError(10015, code, message).
     */
    @Override
    public void startUpdate(CSDeviceUpdateConfig config, final CSBaseListener callback) {
        io.reactivex.Observable.just(config).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .flatMap(new io.reactivex.functions.Function<CSDeviceUpdateConfig, io.reactivex.ObservableSource<CSDeviceUpdateConfig>>() {
                    @Override
                    public io.reactivex.ObservableSource<CSDeviceUpdateConfig> apply(final CSDeviceUpdateConfig updateConfig) throws Exception {
                        // Clears a version listener left by an earlier startUpdate before this
                        // call registers its own.
                        if (versionListener != null) {
                            DraraLorManager.getInstance().removeListener(versionListener);
                            versionListener = null;
                        }
                        return io.reactivex.Observable.create(new io.reactivex.ObservableOnSubscribe<CSDeviceUpdateConfig>() {
                            @Override
                            public void subscribe(final io.reactivex.ObservableEmitter<CSDeviceUpdateConfig> emitter) throws Exception {
                                try {
                                    // When config already has a version, the device is not asked.
                                    // The parsing step below reads the version from the
                                    // connected-device record, not from config, so the record must
                                    // already hold one. When the device is asked, its reply writes
                                    // both the record and config.
                                    if (TextUtils.isEmpty(updateConfig.getVersion())) {
                                        versionListener = new CSCmdListener() {
                                            @Override
                                            public void onError(int commandWord, int errorCode, String errorMsg) {
                                                // An error for command word 3 or 133 fails this step
                                                // with that code. Other command words are left to
                                                // other listeners.
                                                if (3 == commandWord || 133 == commandWord) {
                                                    emitter.onError(new CSOkHttpError(errorCode, errorMsg));
                                                }
                                            }

                                            @Override
                                            public void onSuccess(int commandWord, Object responseData) {
                                                // Only reply 133 completes this step. A 133 reply
                                                // that is not a ZFVersionResponse fails with 3115.
                                                if (133 == commandWord) {
                                                    if (responseData != null && responseData instanceof ZFVersionResponse) {
                                                        ZFVersionResponse versionResponse = (ZFVersionResponse) responseData;
                                                        CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().setVersion(versionResponse.getFormatVersion());
                                                        CSLOG.d(TAG, "获取版本号成功:" + versionResponse.getFormatVersion());
                                                        updateConfig.setVersion(versionResponse.getFormatVersion());
                                                        emitter.onNext(updateConfig);
                                                        emitter.onComplete();
                                                    } else {
                                                        CSLOG.d(TAG, "获取版本号失败");
                                                        emitter.onError(new CSOkHttpError(3115, "获取失败"));
                                                    }
                                                }
                                            }
                                        };
                                        DraraLorManager.getInstance().addListener(versionListener);
                                        DraraLorManager.getInstance().sendCmd(new ZFGetVersionCmd(), 4000);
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
                .flatMap(new io.reactivex.functions.Function<CSDeviceUpdateConfig, io.reactivex.ObservableSource<CSBaseNetResponse>>() {
                    @Override
                    public io.reactivex.ObservableSource<CSBaseNetResponse> apply(CSDeviceUpdateConfig updateConfig) throws Exception {
                        // The version step is over, so its listener is removed before the network
                        // call.
                        if (versionListener != null) {
                            DraraLorManager.getInstance().removeListener(versionListener);
                            versionListener = null;
                        }
                        if (updateConfig == null) {
                            throw new CSOkHttpError(3138, "软件版本号非法");
                        }
                        String fnum;
                        String hnum;
                        try {
                            // version looks like "a.b.c[.d]@...@hnum"; a fourth part is folded into the third
                            String version = CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getVersion();
                            String[] array = version.split("@");
                            String[] vendors = array[0].split("\\.");
                            int v1 = Integer.parseInt(vendors[2]);

                            if (vendors.length > 3) {
                                int v2 = Integer.parseInt(vendors[2]);
                                int v3 = Integer.parseInt(vendors[3]);
                                v1 = v2 * 16 + v3;
                            }
                            fnum = vendors[0] + "." + vendors[1] + "." + v1;
                            hnum = array[2];
                        } catch (Exception e) {
                            e.printStackTrace();
                            throw new CSOkHttpError(3138, "固件版本不对");
                        }
                        // A null, empty or all-blank license fails with 3128 before any request is
                        // made.
                        if (TextUtils.isEmpty(updateConfig.getLicense()) || TextUtils.isEmpty(updateConfig.getLicense().trim())) {
                            throw new CSOkHttpError(3128, "序列号不能为空");
                        }
                        updateDevices.clear();
                        // The device number is 18 unless a subclass overrides getDeviceNum. It is
                        // sent as text.
                        int dnum = getDeviceNum();
                        return checkNewHardwareNotDown("" + dnum, hnum, fnum, updateConfig.getLicense());
                    }
                })
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.Observer<CSBaseNetResponse>() {
                    // Parses the server's data into CSUpdateDevice and hands only its fnum to the
                    // caller. A parse failure is reported as 1006.
                    @Override
                    public void onNext(CSBaseNetResponse response) {
                        if (versionListener != null) {
                            DraraLorManager.getInstance().removeListener(versionListener);
                            versionListener = null;
                        }
                        if (callback != null && response != null && response.getData() != null) {
                            try {
                                CSUpdateDevice updateDevice = CSJSONParseUtil.fromJson(response.getData().toString(), CSUpdateDevice.class);
                                callback.onSuccess(10015, updateDevice.getFnum());
                                return;
                            } catch (Exception e) {
                                e.printStackTrace();
                                onError(new CSOkHttpError(1006, "服务器返回数据出错"));
                            }
                        }
                        // Response codes are mapped as follows. 103 becomes 3131, and any other
                        // code c becomes 2000 + c; for example, 5 gives 2005. A null response
                        // gives 4100. Each message carries the server code in brackets.
                        if (response != null) {
                            if (response.getCode() == 103) {
                                onError(new CSOkHttpError(3131, response.getMsg() + "[" + response.getCode() + "]"));
                            } else {
                                onError(new CSOkHttpError(response.getCode() + 2000, response.getMsg() + "[" + response.getCode() + "]"));
                            }
                        } else {
                            onError(new CSOkHttpError(4100, "检测升级失败[1]"));
                        }
                    }

                    @Override
                    public void onComplete() {
                        CSLOG.d(TAG, "结束  onComplete");
                    }

                    // Removes a version listener that is still registered when the chain fails
                    // during the version step. It then reports through mapErrorCode, which returns
                    // the code unchanged. Other throwables give 4100.
                    @Override
                    public void onError(Throwable t) {
                        if (versionListener != null) {
                            DraraLorManager.getInstance().removeListener(versionListener);
                            versionListener = null;
                        }
                        CSLOG.d(TAG, "出错了  " + t.toString());
                        if (callback != null) {
                            if (t instanceof CSOkHttpError) {
                                int errorCode = mapErrorCode(((CSOkHttpError) t).getType());
                                callback.onError(10015, errorCode, t.getMessage());
                            } else {
                                callback.onError(10015, 4100, t.getMessage());
                            }
                        }
                    }

                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable d) {
                    }
                });
    }

    /**
     * Dispatches a read by config type, and each read reports with its own code. A null config or
     * an unlisted type ends in onError(10036, 3498). For the types wrapped in try, an exception
     * while starting the read also ends there.
     */
    @Override
    public void syncData(CSDeviceSyncDataConfig config, CSBaseListener callback) {
        if (config != null) {
            switch (config.getType()) {
                case CSDeviceSettingConfig.DEVICE_SETTING_TYPE_ALARM:
                case CSDeviceSettingConfig.DEVICE_SETTING_TYPE_DRUG_INFO:
                case CSDeviceSettingConfig.DEVICE_SETTING_TYPE_WEATHER:
                    // accepted without sending any request
                    return;
                // Battery and storage come from one work-state read.
                case CSDeviceSettingConfig.DEVICE_SETTING_TYPE_BATTERY_INFO:
                    getBatteryAndStorage(config, callback);
                    return;
                case CSDeviceSettingConfig.DEVICE_SETTING_TYPE_SEDENTARY:
                    try {
                        getLongSit(callback);
                        return;
                    } catch (Exception e) {
                        break;
                    }
                case CSDeviceSettingConfig.DEVICE_SETTING_TYPE_STEP_TARGET:
                    getStepTarget(callback);
                    return;
                case CSDeviceSettingConfig.DEVICE_SETTING_TYPE_MSG_NOTIFY_SETTING:
                    try {
                        // The data must be an Integer notify type. Null or another type throws on
                        // the cast, is caught, and falls through to the 3498 error.
                        getNotifySwitch((Integer) config.getData(), callback);
                        return;
                    } catch (Exception e) {
                        break;
                    }
                case CSDeviceSettingConfig.DEVICE_SETTING_TYPE_ALARM_INFO:
                    try {
                        // The data picks the list: 1 or 3 reads alarms, and any other value reads
                        // drug reminders. A null or non-Integer value ends in 3498.
                        getDrugAlarm((Integer) config.getData(), callback);
                        return;
                    } catch (Exception e) {
                        break;
                    }
                case CSDeviceSettingConfig.DEVICE_SETTING_TYPE_VERSION_INFO:
                    getVersion(callback);
                    return;
                // Type 12901 reads the serial number.
                case 12901:
                    getSerialNumber(callback);
                    return;
                case CSDeviceSettingConfig.DEVICE_SETTING_TYPE_DEVICE_INFO:
                    handleReserved(callback);
                    return;
                default:
                    break;
            }
        }
        if (callback != null) {
            callback.onError(10036, 3498, "不能支持这种设备数据类型");
        }
    }

    /**
     * Reads the device work state with ZFGetWorkStateCmd and passes the payload of reply 134 to
     * onSuccess(10047, data). The chain has no subscribeOn, so the connection check and the send
     * run on the calling thread. Only the callbacks move to the main thread.
     */
    private void getBatteryAndStorage(final CSDeviceSyncDataConfig config, CSBaseListener callback) {
        io.reactivex.Observable.create(new io.reactivex.ObservableOnSubscribe<CSMeasureResponse>() {
            @Override
            public void subscribe(final io.reactivex.ObservableEmitter<CSMeasureResponse> emitter) throws Exception {
                // If no device is connected, it fails with 3405 before any listener is registered.
                if (!CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState()) {
                    emitter.onError(new CSOkHttpError(3405, "请先连接设备"));
                    return;
                }
                if (workStateListener != null) {
                    DraraLorManager.getInstance().removeListener(workStateListener);
                }
                CSLOG.d(TAG, "获取电量信息和存储空间");
                workStateListener = new CSCmdListener() {
                    @Override
                    public void onError(int commandWord, int errorCode, String errorMsg) {
                        // Errors for command word 2 or 134 end the read with that code.
                        if (2 == commandWord || 134 == commandWord) {
                            emitter.onError(new CSOkHttpError(errorCode, errorMsg));
                        }
                    }

                    @Override
                    public void onSuccess(int commandWord, Object responseData) {
                        if (134 == commandWord) {
                            CSLOG.d(TAG, "获取电量信息和存储空间:");
                            emitter.onNext(new CSMeasureResponse(134, responseData));
                            emitter.onComplete();
                        }
                    }
                };
                // An exception from registering or sending, including CSNoInitException, is
                // reported as 101.
                try {
                    DraraLorManager.getInstance().addListener(workStateListener);
                    DraraLorManager.getInstance().sendCmd(new ZFGetWorkStateCmd(), 4000);
                } catch (Exception e) {
                    emitter.onError(new CSOkHttpError(101, "请确认设置的参数是否合法"));
                }
            }
        }).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.Observer<CSMeasureResponse>() {
                    @Override
                    public void onError(Throwable t) {
                        if (null != workStateListener) {
                            DraraLorManager.getInstance().removeListener(workStateListener);
                            workStateListener = null;
                        }
                        if (null != callback) {
                            if (t != null && t instanceof CSOkHttpError) {
                                callback.onError(10047, ((CSOkHttpError) t).getType(), t.getMessage());
                            } else {
                                callback.onError(10047, 1007, "获取电量信息失败");
                            }
                        }
                    }

                    @Override
                    public void onNext(CSMeasureResponse measureResponse) {
                        if (callback != null) {
                            callback.onSuccess(10047, measureResponse.getData());
                        }
                    }

                    @Override
                    public void onComplete() {
                        if (null != workStateListener) {
                            DraraLorManager.getInstance().removeListener(workStateListener);
                            workStateListener = null;
                        }
                    }

                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable d) {
                    }
                });
    }

    /**
     * Upgrades firmware from start to finish. After the connection and free-space checks and
     * VersionCheckMapper, it asks the server and downloads, unless config names a local directory
     * or file. It then gathers the files, sends them one at a time with sendFileInfo, and runs
     * FinishMapper. Progress goes to callback.onUpdating. The result is onSuccess(10016, ...) or
     * onError(10016, code, message).
     */
    @Override
    public void updateDevice(CSDeviceUpdateConfig config, CSUpdateListener callback) {
        // refuse a second upgrade while one started within the last 5 minutes is running
        if (isUpgrading && System.currentTimeMillis() - upgradeStartTime <= 5 * 60 * 1000) {
            if (callback != null) {
                callback.onError(10016, 3127, "正在升级中，请等待完成再重新开始");
            }
            return;
        }
        // The flag and start time are set before the chain runs, so a call made a moment later is
        // already refused. Example: an upgrade starts at t = 0 and a second call comes at t = 120
        // s, so it is refused. A call at t = 301 s proceeds even if the flag is still set.
        isUpgrading = true;
        upgradeStartTime = System.currentTimeMillis();
        io.reactivex.Observable.create(new io.reactivex.ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(final io.reactivex.ObservableEmitter<Integer> emitter) throws Exception {
                // If no device is connected, it fails with 3405. The flags above stay set until
                // the observer's onError clears them.
                if (!CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState()) {
                    emitter.onError(new CSOkHttpError(3405, "请先连接设备"));
                    return;
                }
                // Free-space check with argument 15; failing it gives 3491.
                if (!CSFileUtils.getSdcardUsableSpaceIsEnoughSize(15)) {
                    emitter.onError(new CSOkHttpError(3491, "空间不足以升级，请确认后再试"));
                    return;
                }
                // The value 7 is what VersionCheckMapper receives.
                emitter.onNext(7);
                emitter.onComplete();
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .delay(300L, TimeUnit.MILLISECONDS)
                .flatMap(new VersionCheckMapper(this, callback))
                .flatMap(new io.reactivex.functions.Function<Integer, io.reactivex.ObservableSource<CSUpdateDevice>>() {
                    @Override
                    public io.reactivex.ObservableSource<CSUpdateDevice> apply(Integer integer) throws Exception {
                        CSLOG.d(TAG, "准备检测是否有新版本：");
                        // Progress is reported before the server check, and also when the check is
                        // skipped.
                        notifyProgress(callback, new CSUpdateProcessBean(7, 100, "检测是否有新版本", 0, null));
                        String fnum;
                        String hnum;
                        try {
                            // version looks like "a.b.c[.d]@...@hnum"; a fourth part is folded into the third
                            String version = CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getVersion();
                            String[] array = version.split("@");
                            String[] vendors = array[0].split("\\.");
                            int v1 = Integer.parseInt(vendors[2]);

                            if (vendors.length > 3) {
                                int v2 = Integer.parseInt(vendors[2]);
                                int v3 = Integer.parseInt(vendors[3]);
                                v1 = v2 * 16 + v3;
                            }
                            fnum = vendors[0] + "." + vendors[1] + "." + v1;
                            hnum = array[2];
                        } catch (Exception e) {
                            e.printStackTrace();
                            throw new CSOkHttpError(3138, "固件版本不对");
                        }
                        int dnum = getDeviceNum();
                        // With neither a local directory nor a local file, the server check runs.
                        // Otherwise an empty CSUpdateDevice is passed on, and the later steps read
                        // the paths from config.
                        if (TextUtils.isEmpty(config.getLocalDirPath()) && TextUtils.isEmpty(config.getLocalFilePath())) {
                            return checkNewHardware(dnum + "", hnum, fnum, CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDeviceId());
                        } else {
                            CSLOG.d(TAG, "跳过检测");
                            return io.reactivex.Observable.just(new CSUpdateDevice());
                        }
                    }
                })
                .flatMap(new io.reactivex.functions.Function<CSUpdateDevice, io.reactivex.ObservableSource<CSUpdateDevice>>() {
                    @Override
                    public io.reactivex.ObservableSource<CSUpdateDevice> apply(CSUpdateDevice device) throws Exception {
                        // The same test decides whether to download. With a local path, an empty
                        // CSUpdateDevice moves on again.
                        if (TextUtils.isEmpty(config.getLocalDirPath()) && TextUtils.isEmpty(config.getLocalFilePath())) {
                            CSLOG.d(TAG, "准备下载固件中 ");
                            notifyProgress(callback, new CSUpdateProcessBean(15, 100, ". 下载固件中", 1, null));
                            // downloadFirmware emits the CSUpdateDevice with its real file path
                            // set, once the file is on disk and its hash has been checked.
                            return downloadFirmware(device);
                        } else {
                            CSLOG.d(TAG, "跳过下载");
                            return io.reactivex.Observable.just(new CSUpdateDevice());
                        }
                    }
                })
                .delay(300L, TimeUnit.MILLISECONDS)
                .flatMap(new io.reactivex.functions.Function<CSUpdateDevice, io.reactivex.ObservableSource<CSUpdateProcessBean>>() {
                    @Override
                    public io.reactivex.ObservableSource<CSUpdateProcessBean> apply(CSUpdateDevice object) throws Exception {

                        // Drops a file listener left from an earlier upgrade.
                        if (updateFileListener != null) {
                            DraraLorManager.getInstance().removeListener(updateFileListener);
                        }
                        notifyProgress(callback, new CSUpdateProcessBean(25, 100, "准备烧录", 1, null));
                        String localFileDir;
                        if (TextUtils.isEmpty(config.getLocalDirPath()) && TextUtils.isEmpty(config.getLocalFilePath())) {
                            CSLOG.d(TAG, "开始读取有哪些文件  path:" + object.getRealFilePath());
                            if (TextUtils.isEmpty(object.getRealFilePath())) {
                                throw new CSOkHttpError(3137, "更新文件不存在");
                            }
                            // Example: a download at <dir>/update/2/1.2.3 is unzipped into
                            // <dir>/update/2/unzip/. That folder is deleted first, so files from
                            // an earlier unzip are not mixed in.
                            localFileDir = object.getRealFilePath().substring(0, object.getRealFilePath().lastIndexOf("/")) + "/unzip/";
                            CSFileUtils.delete(localFileDir);
                            CSZipUtil.unzip(object.getRealFilePath(), localFileDir);
                        } else {
                            // A single local file is sent alone, with the first two constructor
                            // values 2 and 0. Its other fields come from object, which on this
                            // path is the empty CSUpdateDevice. FinishMapper still runs after it.
                            if (!TextUtils.isEmpty(config.getLocalFilePath())) {
                                File file = new File(config.getLocalFilePath());
                                fileCount = 1;

                                CSUpdateDevice cpressDevice = new CSUpdateDevice(2, 0, object.getDnum(), object.getHnum(), object.getFnum(), CSFileUtils.getFileMD5ByPath(file.getAbsolutePath()), file.getName(), object.getDivisor(), object.getUpdatets(), file.getPath());
                                return sendFileInfo(cpressDevice, callback);
                            }
                            localFileDir = config.getLocalDirPath();
                            CSLOG.d(TAG, "开始读取有哪些文件 本地地址path:" + localFileDir);
                        }
                        File dirs = new File(localFileDir);
                        // listFiles returns null when the folder does not exist or is not a
                        // directory. The loop then throws, and the upgrade ends in onError with
                        // 4100.
                        File[] files = dirs.listFiles();
                        // A local list, not the field of the same name.
                        ArrayList<CSUpdateDevice> updateDevices = new ArrayList<>();
                        CSUpdateDevice cpressDevice = null;
                        CSUpdateDevice softDevice = null;
                        // Only subfolders count, and their names are matched ignoring case. Every
                        // file in res, softSpart and watch is queued, with first constructor
                        // values 4, 2 and 5. Only the first file of soft (value 2) and of cypress
                        // (value 6) is used. softSpart files get second value 1, all others 0.
                        // Loose files and other folders are ignored.
                        for (File dir : files) {
                            if (dir.isDirectory()) {
                                if (dir.getName().equalsIgnoreCase("res")) {
                                    File[] files1 = dir.listFiles();
                                    for (File file1 : files1) {
                                        CSUpdateDevice imgDevice = new CSUpdateDevice(4, 0, object.getDnum(), object.getHnum(), object.getFnum(), CSFileUtils.getFileMD5ByPath(file1.getAbsolutePath()), file1.getName(), object.getDivisor(), object.getUpdatets(), file1.getPath());
                                        updateDevices.add(imgDevice);
                                    }
                                } else if (dir.getName().equalsIgnoreCase("soft")) {
                                    File[] files1 = dir.listFiles();
                                    // listFiles promises no order, so with several files in soft
                                    // or cypress, which one comes first is not fixed.
                                    if (files1 != null && files1.length >= 1) {
                                        softDevice = new CSUpdateDevice(2, 0, object.getDnum(), object.getHnum(), object.getFnum(), CSFileUtils.getFileMD5ByPath(files1[0].getAbsolutePath()), files1[0].getName(), object.getDivisor(), object.getUpdatets(), files1[0].getPath());
                                    }
                                } else if (dir.getName().equalsIgnoreCase("softSpart")) {
                                    File[] files1 = dir.listFiles();
                                    for (File file1 : files1) {
                                        CSUpdateDevice sourceDevice = new CSUpdateDevice(2, 1, object.getDnum(), object.getHnum(), object.getFnum(), CSFileUtils.getFileMD5ByPath(file1.getAbsolutePath()), file1.getName(), object.getDivisor(), object.getUpdatets(), file1.getPath());
                                        updateDevices.add(sourceDevice);
                                    }
                                } else if (dir.getName().equalsIgnoreCase("cypress")) {
                                    File[] files1 = dir.listFiles();
                                    if (files1 != null && files1.length >= 1) {
                                        cpressDevice = new CSUpdateDevice(6, 0, object.getDnum(), object.getHnum(), object.getFnum(), CSFileUtils.getFileMD5ByPath(files1[0].getAbsolutePath()), files1[0].getName(), object.getDivisor(), object.getUpdatets(), files1[0].getPath());
                                    }
                                } else if (dir.getName().equalsIgnoreCase("watch")) {
                                    File[] files1 = dir.listFiles();
                                    for (File file1 : files1) {
                                        CSUpdateDevice imgDevice = new CSUpdateDevice(5, 0, object.getDnum(), object.getHnum(), object.getFnum(), CSFileUtils.getFileMD5ByPath(file1.getAbsolutePath()), file1.getName(), object.getDivisor(), object.getUpdatets(), file1.getPath());
                                        updateDevices.add(imgDevice);
                                    }
                                }
                            }
                        }
                        // Example: three res files and two watch files, plus cypress and soft
                        // folders, give 5 + 1 + 1 = 7.
                        fileCount = updateDevices.size();
                        if (cpressDevice != null) {
                            fileCount++;
                        }

                        if (softDevice != null) {
                            fileCount++;
                        }

                        // Fails with 3137 when no usable file is found.
                        if (fileCount == 0) {
                            throw new CSOkHttpError(3137, "下载下来文件结构不对");
                        }
                        fileIndex = 0;
                        // Send order: the queued res, softSpart and watch files in the order they
                        // were listed, then cypress, then soft last.
                        io.reactivex.Observable[] obs = new io.reactivex.Observable[fileCount];
                        int obsIndex = 0;
                        for (CSUpdateDevice fileDevice : updateDevices) {
                            obs[obsIndex++] = sendFileInfo(fileDevice, callback);
                        }
                        if (cpressDevice != null) {
                            obs[obsIndex++] = sendFileInfo(cpressDevice, callback);
                        }
                        if (softDevice != null) {
                            obs[obsIndex++] = sendFileInfo(softDevice, callback);
                        }
                        // concatArray subscribes to each file's chain only after the previous one
                        // completes. Files therefore go one at a time, and the first error stops
                        // the rest.
                        return io.reactivex.Observable.concatArray(obs);
                    }
                }).flatMap(new FinishMapper(this, callback)).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.Observer<CSMeasureResponse>() {
                    @Override
                    public void onError(Throwable t) {
                        CSLOG.e(TAG, "升级出错了  " + t.toString());
                        CmdSendManager.getInstance().setMode(0);
                        isUpgrading = false;
                        if (null != updateFileListener) {
                            DraraLorManager.getInstance().removeListener(updateFileListener);
                            updateFileListener = null;
                        }
                        if (null != callback) {
                            if (t instanceof CSOkHttpError) {
                                callback.onError(10016, ((CSOkHttpError) t).getType(), t.getMessage());
                            } else {
                                callback.onError(10016, 4100, t.getMessage());
                            }
                        }
                    }

                    @Override
                    public void onNext(CSMeasureResponse updateResponse) {
                        CmdSendManager.getInstance().setMode(0);
                        if (callback != null) {
                            callback.onSuccess(10016, "升级成功");
                            CSPreferenceSettingUtils.putLicense("");
                        }
                    }

                    @Override
                    public void onComplete() {
                        CSLOG.d(TAG, "升级结束  onComplete");
                        CmdSendManager.getInstance().setMode(0);
                        isUpgrading = false;
                        if (null != updateFileListener) {
                            DraraLorManager.getInstance().removeListener(updateFileListener);
                            updateFileListener = null;
                        }
                    }

                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable d) {
                    }


                });
    }

    /**
     * Dispatches a write by setting type; alarm, drug and measure-tip settings all go through
     * setAlarm. Unknown types, a null config, and data of the wrong type for the checked cases end
     * in onError(10037, 3498).
     */
    @Override
    public void setDeviceSetting(CSDeviceSettingConfig config, CSBaseListener callback) {
        if (config != null) {
            switch (config.getSettingType()) {
                case CSDeviceSettingConfig.DEVICE_SETTING_TYPE_ALARM:
                case CSDeviceSettingConfig.DEVICE_SETTING_TYPE_DRUG_INFO:
                case CSDeviceSettingConfig.DEVICE_SETTING_TYPE_MEASURE_TIP_INFO:
                    setAlarm(config, callback);
                    return;
                case CSDeviceSettingConfig.DEVICE_SETTING_TYPE_STEP_TARGET:
                    setStepTarget(config, callback);
                    return;
                case CSDeviceSettingConfig.DEVICE_SETTING_TYPE_MSG_NOTIFY_CONTENT:
                    try {
                        // Needs a ready-built ZFSendNotifyContentCmd as data. Anything else falls
                        // through to 3498.
                        if (config.getSettingData() != null && config.getSettingData() instanceof ZFSendNotifyContentCmd) {
                            sendNotifyContent((ZFSendNotifyContentCmd) config.getSettingData(), callback);
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case CSDeviceSettingConfig.DEVICE_SETTING_TYPE_WEATHER:
                    setWeather(config, callback);
                    return;
                case CSDeviceSettingConfig.DEVICE_SETTING_TYPE_SEDENTARY:
                    setSitReminder(config, callback);
                    return;
                case CSDeviceSettingConfig.DEVICE_SETTING_TYPE_FOUND_WATCH:
                    try {
                        // Needs an Integer. Other data falls through to 3498.
                        if (config.getSettingData() != null && config.getSettingData() instanceof Integer) {
                            sendFindWatch(config, callback);
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case CSDeviceSettingConfig.DEVICE_SETTING_TYPE_MSG_NOTIFY_SETTING:
                    try {
                        if (config.getSettingData() != null) {
                            // The list cast is unchecked, so only a value that is not an ArrayList
                            // throws here. Element types are not checked at this point.
                            setNotifyOnOff((ArrayList<NotifyOnOffCmdData>) config.getSettingData(), callback);
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case CSDeviceSettingConfig.DEVICE_SETTING_TYPE_DEVICE_RESET:
                    restoreSystemSettings(config, callback);
                    return;
                case 12901:
                    // Type 12901 writes a serial number when the data is
                    // CSDeviceSettingWriteSnData. With other data it returns without calling the
                    // callback.
                    if (null != config.getSettingData() && config.getSettingData() instanceof CSDeviceSettingWriteSnData) {
                        writeSerialNumber(((CSDeviceSettingWriteSnData) config.getSettingData()).getLicense(),
                                ((CSDeviceSettingWriteSnData) config.getSettingData()).isRewrite(), callback);
                    }
                    return;

                default:
                    break;
            }
        }
        if (callback != null) {
            callback.onError(10037, 3498, "不能支持这种设备数据类型");
        }
    }

    @Override
    public void onScanDevice(CSDeviceInfo deviceInfo) {
    }

    @Override
    public void onStopScan(int reason) {
    }

    @Override
    public void onEnableBluetooth(boolean isPermit) {
    }

    @Override
    public void onDisconnected(String deviceAddr, int state, String message) {

    }

    @Override
    public void onConnected(CSDeviceInfo deviceInfo) {

    }

    /**
     * Passes raw bytes from the link, with their length and source address, to the common-protocol
     * helper, together with the protocol layer's event bus.
     */
    @Override
    public void parseData(byte[] data, int length, String address) {
        DraraLorProtocolHelperFactory.getProtocolHelper(CSConstant.PROTOCOL_TYPE_NEW_CHANG_SANG_COMMON)
                .handleData(data, length, address, CSProtocolWorkManager.getInstance().getmEventBus());
    }

    /**
     * Builds the chain for one file. It checks the file, sends its info with ZFR1CpressIAPOnOffCmd
     * and waits for reply 225. It then passes through FileSendMapper and sends the end-of-file
     * command ZFSendFileStateCmd(2, 0L). Nothing runs until the returned Observable is subscribed,
     * which concatArray in updateDevice does one file at a time.
     */
    protected io.reactivex.Observable<CSUpdateProcessBean> sendFileInfo(final CSUpdateDevice deviceInfo, final CSUpdateListener callback) {
        return io.reactivex.Observable.create(new io.reactivex.ObservableOnSubscribe<CSUpdateProcessBean>() {
            @Override
            public void subscribe(final io.reactivex.ObservableEmitter<CSUpdateProcessBean> emitter) throws Exception {
                if (updateFileListener != null) {
                    DraraLorManager.getInstance().removeListener(updateFileListener);
                }
                File file = new File(deviceInfo.getRealFilePath());
                byte[] md5 = CSFileUtils.getFileMD5ByPathToByte(deviceInfo.getRealFilePath());
                // A missing, empty or unhashable file fails with 3137, with the file name in the
                // message.
                if (md5 == null || !file.exists() || file.length() <= 0) {
                    emitter.onError(new CSOkHttpError(3137, "文件不存在" + deviceInfo.getFilename()));
                } else {
                    CSLOG.d(TAG, "开始读取算法文件信息并发送" + deviceInfo.getFilename());
                    updateFileListener = new CSCmdListener() {
                        @Override
                        public void onError(int commandWord, int errorCode, String errorMsg) {
                            // Command words 117 and 225 can both fail this step.
                            if (117 == commandWord || 225 == commandWord) {
                                emitter.onError(new CSOkHttpError(errorCode, errorMsg));
                            }
                        }

                        @Override
                        public void onSuccess(int commandWord, Object responseData) {
                            // Only reply 225 completes the file-info step.
                            if (225 == commandWord) {
                                emitter.onNext(new CSUpdateProcessBean(42, 100, "烧录1", 2, ""));
                                emitter.onComplete();
                            }
                        }
                    };
                    // When isUpgrading is already false, for example after a bind cleared it, this
                    // completes without emitting. The following steps then get nothing for this
                    // file.
                    if (isUpgrading) {
                        DraraLorManager.getInstance().addListener(updateFileListener);
                        CSLOG.d(TAG, "发送文件信息   md5=" + CSHex.bytesToHexString(md5));
                        // the digest field is sent zeroed except for the first two bytes, which carry the file crc
                        for (int i = 0; i < md5.length; i++) {
                            md5[i] = 0;
                        }
                        byte[] data;
                        // Files.readAllBytes needs Android O or later; older versions use the
                        // CSFileUtils reader. Either way, the whole file is held in memory.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            data = Files.readAllBytes(file.toPath());
                        } else {
                            data = CSFileUtils.getFileAllBytes(file.getAbsolutePath());
                        }

                        // Example: if calcCrc returns bytes 0x12, 0x34, ..., the digest field sent
                        // is 0x12, 0x34 followed by zeros. A result shorter than two bytes fails
                        // with 3139.
                        data = ByteArrayProcessor.calcCrc(data);
                        if (data == null || data.length < 2 || md5.length < 2) {
                            emitter.onError(new CSOkHttpError(3139, "无法生成crc" + deviceInfo.getFilename()));
                            return;
                        }
                        md5[0] = data[0];
                        md5[1] = data[1];
                        // Sends file type, length in bytes, the digest field, the part flag and
                        // the name, with timeout value 5000.
                        DraraLorManager.getInstance().sendCmd(new ZFR1CpressIAPOnOffCmd(deviceInfo.getFileType(), file.length(), md5, deviceInfo.getIspart(), deviceInfo.getFilename()), 5000);
                    } else {
                        emitter.onComplete();
                    }
                }
            }
        }).flatMap(new FileSendMapper(this, deviceInfo, callback))
                .flatMap(new io.reactivex.functions.Function<CSUpdateProcessBean, io.reactivex.ObservableSource<CSUpdateProcessBean>>() {
                    @Override
                    public io.reactivex.ObservableSource<CSUpdateProcessBean> apply(CSUpdateProcessBean updateProcessBean) throws Exception {
                        // Removes the listener before the end-of-file step; the same object is
                        // added back below.
                        if (updateFileListener != null) {
                            DraraLorManager.getInstance().removeListener(updateFileListener);
                        }
                        return io.reactivex.Observable.create(new io.reactivex.ObservableOnSubscribe<CSUpdateProcessBean>() {
                            @Override
                            public void subscribe(final io.reactivex.ObservableEmitter<CSUpdateProcessBean> emitter) throws Exception {
                                CSLOG.d(TAG, "开始发送文件结束命令");
                                if (isUpgrading) {
                                    DraraLorManager.getInstance().addListener(updateFileListener);
                                    // Sent without a timeout. The progress value is emitted right
                                    // away, without waiting for a reply. When isUpgrading is
                                    // false, nothing is sent, but the value is still emitted.
                                    DraraLorManager.getInstance().sendCmdNoTimeOut(new ZFSendFileStateCmd(2, 0L));
                                }
                                emitter.onNext(new CSUpdateProcessBean(30, 100, "准备烧录2", 3, ""));
                                emitter.onComplete();
                            }
                        });
                    }
                })
                .delay(1L, TimeUnit.SECONDS);

    }

    /**
     * Posts a progress update to the main thread. The bean's data is passed when present,
     * otherwise its state text. A null callback is ignored.
     */
    protected void notifyProgress(final CSUpdateListener callback, final CSUpdateProcessBean bean) {
        io.reactivex.Observable.just(1).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new io.reactivex.Observer<Integer>() {
            @Override
            public void onSubscribe(io.reactivex.disposables.Disposable d) {
            }

            @Override
            public void onNext(Integer value) {
                if (callback != null) {
                    if (bean.getData() != null) {
                        callback.onUpdating(bean.getProcessValue(), bean.getState(), bean.getData());
                    } else {
                        callback.onUpdating(bean.getProcessValue(), bean.getState(), bean.getStateStr());
                    }
                }
            }

            @Override
            public void onError(Throwable t) {

            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Sends a GET with timeout to the first host. The URL template is filled with dnum, hnum, fnum
     * and license, in that order. The raw response goes back to startUpdate for mapping.
     */
    private io.reactivex.Observable<CSBaseNetResponse> checkNewHardwareNotDown(String dnum, String hnum, String fnum, String license) {
        String[] urlParams = {dnum, hnum, fnum, license};
        return DraraLorBase.getInstance().mRxAsyncHttpClient.sendRequest(new CSRequest.RequestBuilder()
                .setReqHost(CSRequest.REQ_HOST1)
                .setRequestType(CSRequest.REQ_GET)
                .setUrlId(R.string.cs_sdk_check_new_hardware_not_down)
                .setUrlParams(urlParams)
                .setIsTimeout(true));
    }

    /**
     * Sends a POST form with dnum, hnum, fnum, snum and ispart 1, then turns the response into one
     * CSUpdateDevice or an error.
     */
    protected io.reactivex.Observable<CSUpdateDevice> checkNewHardware(final String dnum, final String hnum, final String fnum, final String snum) {
        Map<String, String> map = new HashMap<>();
        map.put("dnum", "" + dnum);
        map.put("hnum", hnum);
        map.put("fnum", fnum);
        map.put("snum", snum);
        map.put("ispart", "1");
        return DraraLorBase.getInstance().mRxAsyncHttpClient.sendRequest(new CSRequest.RequestBuilder()
                .setReqHost(CSRequest.REQ_HOST1)
                .setRequestType(CSRequest.REQ_POST)
                .setUrlId(R.string.cs_sdk_check_new_hardware)
                .setParam(map)
                .setIsTimeout(true)
        ).flatMap(new io.reactivex.functions.Function<CSBaseNetResponse, io.reactivex.ObservableSource<CSUpdateDevice>>() {
            @Override
            public io.reactivex.ObservableSource<CSUpdateDevice> apply(final CSBaseNetResponse netResponse) throws Exception {
                return io.reactivex.Observable.create(new io.reactivex.ObservableOnSubscribe<CSUpdateDevice>() {
                    @Override
                    public void subscribe(final io.reactivex.ObservableEmitter<CSUpdateDevice> emitter) throws Exception {
                        // When data is present, it is parsed into CSUpdateDevice; an unparsable
                        // body yields an empty one. The device is marked new only when the
                        // response code is 0.
                        if (netResponse != null && netResponse.getData() != null) {
                            CSUpdateDevice updateDevice;
                            try {
                                updateDevice = CSJSONParseUtil.fromJson(netResponse.getData().toString(), CSUpdateDevice.class);
                            } catch (Exception e) {
                                updateDevice = new CSUpdateDevice();
                            }
                            updateDevice.setNew(netResponse.getCode() == 0);
                            emitter.onNext(updateDevice);
                            emitter.onComplete();
                        } else {
                            // No data: 103 becomes 3131 and 104 becomes 1010. Any other code c
                            // becomes 2000 + c; for example, 7 gives 2007. A null response gives
                            // 4100.
                            if (netResponse != null) {
                                if (netResponse.getCode() == 103) {
                                    emitter.onError(new CSOkHttpError(3131, netResponse.getMsg() + "[" + netResponse.getCode() + "]"));
                                } else if (netResponse.getCode() == 104) {
                                    emitter.onError(new CSOkHttpError(1010, netResponse.getMsg() + "[104]"));
                                } else {
                                    emitter.onError(new CSOkHttpError(2000 + netResponse.getCode(), netResponse.getMsg() + "[" + netResponse.getCode() + "]"));
                                }
                            } else {
                                emitter.onError(new CSOkHttpError(4100, "检测升级失败[1]"));
                            }
                        }
                    }
                });
            }
        });
    }

    protected io.reactivex.Observable<CSUpdateDevice> downloadFirmware(final CSUpdateDevice updateDevice) {
        return io.reactivex.Observable.create(new io.reactivex.ObservableOnSubscribe<CSUpdateDevice>() {
            @Override
            public void subscribe(final io.reactivex.ObservableEmitter<CSUpdateDevice> emitter) throws Exception {
                CSLOG.d(TAG, "准备下载固件中 ");
                String license = CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDeviceId();
                if (updateDevice != null && !TextUtils.isEmpty(updateDevice.getDivisor())) {
                    // The URL carries a hash that HashUtils derives from the divisor, lower-cased.
                    // An empty result fails with 3116.
                    String newHash = HashUtils.md5OfIncremented(updateDevice.getDivisor());
                    if (TextUtils.isEmpty(newHash)) {
                        emitter.onError(new CSOkHttpError(3116, "下载固件失败【2】"));
                    } else {
                        newHash = newHash.toLowerCase();
                        // URL parameters in order: dnum, hnum, fnum, the device id, the file name
                        // and that hash. The template comes from a string resource, and the first
                        // host is prepended.
                        String[] urlParams = {"" + updateDevice.getDnum(), updateDevice.getHnum(), updateDevice.getFnum(), license, updateDevice.getFilename(), newHash};
                        String url = CSVitaHttpHelper.getUrlStrByResId(DraraLorBase.getInstance().appContext.getResources(), R.string.cs_sdk_download_file, urlParams);
                        url = CSVitaHttpHelper.appendHost(url, CSVitaHttpHelper.HOST1);
                        String filePath = CSFileUtils.getDownLoadDir() + "/update/" + updateDevice.getFileType() + "/" + updateDevice.getFnum();
                        String filePathType = CSFileUtils.getDownLoadDir() + "/update/" + updateDevice.getFileType();

                        File fileType = new File(filePathType);
                        // Deletes the whole folder for this file type, including any earlier
                        // download and unzip folder, then recreates it. If it cannot be created,
                        // the step fails with 3116.
                        if (fileType.exists()) {
                            CSFileUtils.removeDirectoryRecursive(fileType);
                            CSLOG.d(TAG, "删掉之前解压的文件夹：" + fileType.getAbsolutePath());
                        }
                        if (!fileType.exists()) {
                            fileType = new File(filePathType);
                            fileType = CSFileUtils.makeDirs(fileType);
                            if (fileType == null || !fileType.exists()) {
                                emitter.onError(new CSOkHttpError(3116, "无法创建文件夹"));
                                return;
                            }
                        }
                        final File file = new File(filePath);

                        // An existing file whose MD5 matches, ignoring case, is used without
                        // downloading. A mismatched one is deleted.
                        if (file.exists()) {
                            String md5 = CSFileUtils.getFileMD5ByPath(filePath);
                            CSLOG.d(TAG, "已经存在文件路径：" + file.getAbsolutePath());
                            if (md5.equalsIgnoreCase(updateDevice.getFilehash())) {
                                try {
                                    // ZFLowPowerCmd(0) is sent without a timeout before the file
                                    // is handed on. A CSNoInitException is only printed.
                                    DraraLorManager.getInstance().sendCmdNoTimeOut(new ZFLowPowerCmd(0));
                                } catch (CSNoInitException e) {
                                    e.printStackTrace();
                                }
                                updateDevice.setRealFilePath(filePath);
                                emitter.onNext(updateDevice);
                                emitter.onComplete();
                                return;
                            }
                            file.delete();
                        }
                        // The URL is encoded after all parts are joined. The encoded form is also
                        // the download task key.
                        url = CSVitaHttpHelper.urlEncode(url);
                        final String tmpPath = CSFileUtils.getDownLoadTmpFilePath();
                        DownloadTask downloadTask = new DownloadTask.DownloadTaskBuilder()
                                .setUrl(url)
                                .setTempFilePath(tmpPath)
                                .setSaveFilePath(filePath)
                                .setTaskKey(url)
                                .setListener(new DownloadListener() {
                                    // Each failure exit uses 3116 with its own marker. A failed
                                    // download adds its status; for example, status 2 gives marker
                                    // 5-2.
                                    @Override
                                    public void onDownloadCancel(DownloadTask task) {
                                        emitter.onError(new CSOkHttpError(3116, "下载固件失败【3】"));
                                    }

                                    @Override
                                    public void onDownloadFailed(DownloadTask task, int errorStatus) {
                                        emitter.onError(new CSOkHttpError(3116, "下载固件失败【5-" + errorStatus + "】"));
                                    }

                                    @Override
                                    public void onDownloadSuccess(DownloadTask task, File f) {
                                        // On success, the downloaded file's MD5 is compared with
                                        // the server hash, ignoring case. On a match, the temp
                                        // file is deleted and the path recorded. On a mismatch or
                                        // a null file, both files are deleted and 3116 is raised.
                                        File fTmp = new File(tmpPath);
                                        String hash = updateDevice.getFilehash();
                                        if (f != null) {
                                            String md5 = CSFileUtils.getFileMD5ByPath(f.getAbsolutePath());
                                            if (md5.equalsIgnoreCase(hash)) {
                                                try {
                                                    DraraLorManager.getInstance().sendCmdNoTimeOut(new ZFLowPowerCmd(0));
                                                } catch (CSNoInitException e) {
                                                    e.printStackTrace();
                                                }
                                                if (fTmp.exists()) {
                                                    fTmp.delete();
                                                }
                                                updateDevice.setRealFilePath(filePath);
                                                emitter.onNext(updateDevice);
                                                emitter.onComplete();
                                                return;
                                            } else {
                                                CSLOG.e(TAG, "下载文件md5不一样：" + md5 + "     fileHash=" + hash);
                                            }
                                        }
                                        if (f != null && f.exists()) {
                                            f.delete();
                                        }
                                        if (fTmp.exists()) {
                                            fTmp.delete();
                                        }
                                        emitter.onError(new CSOkHttpError(3116, "下载固件失败【4】"));
                                    }

                                    @Override
                                    public void onDownloadProgress(DownloadTask task, long fileSize, long download_size, int progress) {

                                    }

                                    @Override
                                    public void onDownloadStart(DownloadTask task, long fileSize, long download_size, int progress) {

                                    }
                                }).build();
                        // The task is only queued here. The emitter finishes later, from the
                        // listener callbacks.
                        DraraLorBase.getInstance().downloadManager.addTask(downloadTask);
                    }
                } else {
                    emitter.onError(new CSOkHttpError(3135, "无法获取文件授权"));
                }
            }
        });
    }


    /**
     * Writes a serial number in up to three steps, each 300 ms after the last: ZFLowPowerCmd(0),
     * then ZFResetLicenseCmd when needRewrite is true, then ZFWriteLicenseCmd(serialNumber). The
     * caller gets onSuccess(10024) with an empty string, or onError(10024, code or 109, message).
     */
    protected void writeSerialNumber(final String serialNumber, final boolean needRewrite, final CSBaseListener callback) {
        io.reactivex.Observable.create(new io.reactivex.ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(final io.reactivex.ObservableEmitter<String> emitter) throws Exception {
                if (null != serialNumberListener) {
                    DraraLorManager.getInstance().removeListener(serialNumberListener);
                }
                // If no device is connected, it fails with 3405 before any command is sent.
                if (!CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState()) {
                    emitter.onError(new CSOkHttpError(3405, "设备未连接"));
                    return;
                }
                serialNumberListener = new CSCmdListener() {
                    @Override
                    public void onError(int commandWord, int errorCode, String errorMsg) {
                        // A reply or an error for command word 114 or 226 both let the chain go
                        // on, so a failed wake-up step does not stop the write.
                        if (114 == commandWord || 226 == commandWord) {
                            emitter.onNext("");
                            emitter.onComplete();
                        }
                    }

                    @Override
                    public void onSuccess(int commandWord, Object responseData) {
                        if (226 == commandWord || 114 == commandWord) {
                            emitter.onNext("");
                            emitter.onComplete();
                        }
                    }
                };
                DraraLorManager.getInstance().addListener(serialNumberListener);
                // Timeout value 300 for the wake-up command.
                DraraLorManager.getInstance().sendCmd(new ZFLowPowerCmd(0), 300);

            }
        }).delay(300L, TimeUnit.MILLISECONDS).flatMap(new io.reactivex.functions.Function<String, io.reactivex.ObservableSource<String>>() {
            @Override
            public io.reactivex.ObservableSource<String> apply(String ss) throws Exception {
                if (null != serialNumberListener) {
                    DraraLorManager.getInstance().removeListener(serialNumberListener);
                }
                // Without a rewrite, the reset step is skipped and the write follows directly.
                if (!needRewrite) {
                    return io.reactivex.Observable.just(serialNumber);
                } else {
                    return io.reactivex.Observable.create(new io.reactivex.ObservableOnSubscribe<String>() {
                        int count = 0;

                        @Override
                        public void subscribe(final io.reactivex.ObservableEmitter<String> emitter) throws Exception {
                            CSLOG.d(TAG, "重写序列号");
                            serialNumberListener = new CSCmdListener() {
                                @Override
                                public void onError(int commandWord, int errorCode, String errorMsg) {
                                    // An error on command word 82 stops the chain before
                                    // ZFWriteLicenseCmd is sent.
                                    if (82 == commandWord) {
                                        emitter.onError(new CSOkHttpError(errorCode, errorMsg));
                                    }
                                }

                                @Override
                                public void onSuccess(int commandWord, Object responseData) {
                                    if (82 == commandWord) {
                                        emitter.onNext("");
                                        emitter.onComplete();
                                    }
                                }
                            };
                            DraraLorManager.getInstance().addListener(serialNumberListener);
                            DraraLorManager.getInstance().sendCmd(new ZFResetLicenseCmd(), 2000);
                        }
                    });
                }
            }
        })
                .delay(300L, TimeUnit.MILLISECONDS)
                .flatMap(new io.reactivex.functions.Function<String, io.reactivex.ObservableSource<String>>() {
                    @Override
                    public io.reactivex.ObservableSource<String> apply(String result) throws Exception {
                        if (null != serialNumberListener) {
                            DraraLorManager.getInstance().removeListener(serialNumberListener);
                        }
                        CSLOG.d(TAG, "开始写入序列号");
                        return io.reactivex.Observable.create(new io.reactivex.ObservableOnSubscribe<String>() {
                            @Override
                            public void subscribe(final io.reactivex.ObservableEmitter<String> emitter) throws Exception {
                                serialNumberListener = new CSCmdListener() {
                                    @Override
                                    public void onError(int commandWord, int errorCode, String errorMsg) {
                                        // Only command word 81 decides the outcome of the write.
                                        if (81 == commandWord) {
                                            emitter.onError(new CSOkHttpError(errorCode, errorMsg));
                                        }
                                    }

                                    @Override
                                    public void onSuccess(int commandWord, Object responseData) {
                                        if (81 == commandWord) {
                                            CSLOG.d(TAG, "写入序列号成功:" + serialNumber);
                                            emitter.onNext("");
                                            emitter.onComplete();
                                        }
                                    }
                                };
                                DraraLorManager.getInstance().addListener(serialNumberListener);
                                DraraLorManager.getInstance().sendCmd(new ZFWriteLicenseCmd(serialNumber), 5000);
                            }
                        });


                    }
                })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.Observer<String>() {
                    @Override
                    public void onError(Throwable t) {
                        if (null != callback) {
                            if (t instanceof CSOkHttpError) {
                                callback.onError(10024, ((CSOkHttpError) t).getType(), t.getMessage());
                            } else {
                                callback.onError(10024, 109, "写入失败");
                            }
                        }
                        if (null != serialNumberListener) {
                            DraraLorManager.getInstance().removeListener(serialNumberListener);
                            serialNumberListener = null;
                        }
                    }

                    @Override
                    public void onNext(String result) {
                        if (null != callback) {
                            callback.onSuccess(10024, "");
                        }

                    }

                    @Override
                    public void onComplete() {
                        if (null != serialNumberListener) {
                            DraraLorManager.getInstance().removeListener(serialNumberListener);
                            serialNumberListener = null;
                        }
                    }

                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable d) {
                    }
                });
    }


    /**
     * Data source written into the device record by bindDevice. Override it to change the source.
     */
    protected int getDeviceType() {
        return CSDeviceInfo.DEVICE_SOURCE_VITA_H2;
    }

    /**
     * Device number 18, sent as dnum in both server checks. Override it for other devices.
     */
    protected int getDeviceNum() {
        return 18;
    }

    /**
     * Returns the code unchanged. The onError of startUpdate routes its codes through it.
     */
    private int mapErrorCode(int errorCode) {
        return errorCode;
    }

    /**
     * Reads the serial number. After a connection check and a 300 ms pause, it sends
     * ZFGetLicenseCmd and waits for reply 208. State 0 gives a response with the license. State 1
     * gives 3114, since no serial number was ever written. Other states, or a reply of another
     * type, also give 3114. Results go to the callback with code 10024.
     */
    private void getSerialNumber(final CSBaseListener callback) {
        io.reactivex.Observable.create(new io.reactivex.ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(final io.reactivex.ObservableEmitter<String> emitter) throws Exception {
                if (null != activateListener) {
                    DraraLorManager.getInstance().removeListener(activateListener);
                }
                if (!CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState()) {
                    emitter.onError(new CSOkHttpError(3405, "设备未连接"));
                    return;
                }
                emitter.onNext("");
                emitter.onComplete();
            }
        }).delay(300L, TimeUnit.MILLISECONDS).flatMap(new io.reactivex.functions.Function<String, io.reactivex.ObservableSource<ZFActivateStateSNUUIDStateResponse>>() {
            @Override
            public io.reactivex.ObservableSource<ZFActivateStateSNUUIDStateResponse> apply(String s) throws Exception {
                if (null != activateListener) {
                    DraraLorManager.getInstance().removeListener(activateListener);
                }
                CSLOG.d(TAG, "开始获取序列号");
                return io.reactivex.Observable.create(new io.reactivex.ObservableOnSubscribe<ZFActivateStateSNUUIDStateResponse>() {
                    @Override
                    public void subscribe(final io.reactivex.ObservableEmitter<ZFActivateStateSNUUIDStateResponse> emitter) throws Exception {
                        activateListener = new CSCmdListener() {
                            @Override
                            public void onError(int commandWord, int errorCode, String errorMsg) {
                                // Errors on command word 83 or 208 end the read with that code.
                                if (83 == commandWord || 208 == commandWord) {
                                    emitter.onError(new CSOkHttpError(errorCode, errorMsg));
                                }
                            }

                            @Override
                            public void onSuccess(int commandWord, Object responseData) {
                                if (208 == commandWord) {
                                    if (responseData != null && responseData instanceof ZFLicenseResponse) {
                                        ZFLicenseResponse licenseResponse = (ZFLicenseResponse) responseData;
                                        // Inside this branch the state is 0, so the ternary below
                                        // always sets active state 1.
                                        if (licenseResponse.getState() == 0) {
                                            CSLOG.d(TAG, "获取序列号成功:" + licenseResponse.getLicense());
                                            ZFActivateStateSNUUIDStateResponse response = new ZFActivateStateSNUUIDStateResponse();
                                            response.setLicense(licenseResponse.getLicense());
                                            response.setActiveState(licenseResponse.getState() == 1 ? 0 : 1);
                                            emitter.onNext(response);
                                            emitter.onComplete();
                                            return;
                                        }
                                        if (1 == licenseResponse.getState()) {
                                            emitter.onError(new CSOkHttpError(3114, "此设备未写入过序列号"));
                                            return;
                                        }
                                    }
                                    CSLOG.d(TAG, "获取序列号失败");
                                    emitter.onError(new CSOkHttpError(3114, "获取失败"));
                                }
                            }
                        };
                        DraraLorManager.getInstance().addListener(activateListener);
                        DraraLorManager.getInstance().sendCmd(new ZFGetLicenseCmd(), 4000);
                    }
                });
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.Observer<ZFActivateStateSNUUIDStateResponse>() {
                    @Override
                    public void onError(Throwable t) {
                        if (null != callback) {
                            if (t instanceof CSOkHttpError) {
                                callback.onError(10024, ((CSOkHttpError) t).getType(), t.getMessage());
                            } else {
                                callback.onError(10024, 3114, "获取失败");
                            }
                        }
                        if (null != activateListener) {
                            DraraLorManager.getInstance().removeListener(activateListener);
                            activateListener = null;
                        }
                    }

                    @Override
                    public void onNext(ZFActivateStateSNUUIDStateResponse bleReturnLicenseMsg) {

                        if (null != callback) {
                            callback.onSuccess(10024, bleReturnLicenseMsg);
                        }

                    }

                    @Override
                    public void onComplete() {
                        if (null != activateListener) {
                            DraraLorManager.getInstance().removeListener(activateListener);
                            activateListener = null;
                        }
                    }

                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable d) {
                    }
                });
    }

    /**
     * Reads the firmware version. After a connection check and a 300 ms pause, it sends
     * ZFGetVersionCmd and waits for reply 133. The formatted version is stored in the
     * connected-device record, which the update checks parse later. It is also returned through
     * onSuccess(10014, version).
     */
    private void getVersion(final CSBaseListener callback) {
        io.reactivex.Observable.create(new io.reactivex.ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(final io.reactivex.ObservableEmitter<String> emitter) throws Exception {
                if (null != versionReadListener) {
                    DraraLorManager.getInstance().removeListener(versionReadListener);
                }
                if (!CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState()) {
                    emitter.onError(new CSOkHttpError(3405, "设备未连接"));
                    return;
                }
                emitter.onNext("");
                emitter.onComplete();
            }
        }).delay(300L, TimeUnit.MILLISECONDS).flatMap(new io.reactivex.functions.Function<String, io.reactivex.ObservableSource<String>>() {
            @Override
            public io.reactivex.ObservableSource<String> apply(String s) throws Exception {
                if (null != versionReadListener) {
                    DraraLorManager.getInstance().removeListener(versionReadListener);
                }
                CSLOG.d(TAG, "开始获取版本号");
                return io.reactivex.Observable.create(new io.reactivex.ObservableOnSubscribe<String>() {
                    @Override
                    public void subscribe(final io.reactivex.ObservableEmitter<String> emitter) throws Exception {
                        versionReadListener = new CSCmdListener() {
                            @Override
                            public void onError(int commandWord, int errorCode, String errorMsg) {
                                // Errors on command word 3 or 133 end the read with that code.
                                if (3 == commandWord || 133 == commandWord) {
                                    emitter.onError(new CSOkHttpError(errorCode, errorMsg));
                                }
                            }

                            @Override
                            public void onSuccess(int commandWord, Object responseData) {
                                if (133 == commandWord) {
                                    // A reply that is not a ZFVersionResponse fails with 3115.
                                    if (responseData != null && responseData instanceof ZFVersionResponse) {
                                        ZFVersionResponse versionResponse = (ZFVersionResponse) responseData;
                                        CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().setVersion(versionResponse.getFormatVersion());
                                        CSLOG.d(TAG, "获取版本号成功:" + versionResponse.getFormatVersion());
                                        emitter.onNext(versionResponse.getFormatVersion());
                                        emitter.onComplete();
                                    } else {
                                        CSLOG.d(TAG, "获取版本号失败");
                                        emitter.onError(new CSOkHttpError(3115, "获取失败"));
                                    }

                                }
                            }
                        };
                        DraraLorManager.getInstance().addListener(versionReadListener);
                        DraraLorManager.getInstance().sendCmd(new ZFGetVersionCmd(), 4000);
                    }
                });
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.Observer<String>() {
                    @Override
                    public void onError(Throwable t) {
                        if (null != callback) {
                            if (t instanceof CSOkHttpError) {
                                callback.onError(10014, ((CSOkHttpError) t).getType(), t.getMessage());
                            } else {
                                callback.onError(10014, 3115, "获取失败");
                            }
                        }
                        if (null != versionReadListener) {
                            DraraLorManager.getInstance().removeListener(versionReadListener);
                            versionReadListener = null;
                        }
                    }

                    @Override
                    public void onNext(String version) {

                        if (null != callback) {
                            callback.onSuccess(10014, version);
                        }

                    }

                    @Override
                    public void onComplete() {
                        if (null != versionReadListener) {
                            DraraLorManager.getInstance().removeListener(versionReadListener);
                            versionReadListener = null;
                        }
                    }

                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable d) {
                    }
                });
    }

    private void handleReserved(CSBaseListener callback) {

    }

    /**
     * Reads the step target: wake-up command, a 300 ms pause, then ZFGetStepTargetCmd. The payload
     * of reply 215 goes to onSuccess(10052, data). Errors on 93 or 215 end the read.
     */
    private void getStepTarget(final CSBaseListener callback) {
        io.reactivex.Observable.create(new io.reactivex.ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(final io.reactivex.ObservableEmitter<String> emitter) throws Exception {
                if (null != stepTargetReadListener) {
                    DraraLorManager.getInstance().removeListener(stepTargetReadListener);
                }
                if (!CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState()) {
                    emitter.onError(new CSOkHttpError(3405, "设备未连接"));
                    return;
                }
                stepTargetReadListener = new CSCmdListener() {
                    @Override
                    public void onError(int commandWord, int errorCode, String errorMsg) {
                        // The wake-up step continues on either a reply or an error for 114 or 226,
                        // so the read goes ahead even if the device rejects the wake-up.
                        if (114 == commandWord || 226 == commandWord) {
                            emitter.onNext("");
                            emitter.onComplete();
                        }
                    }

                    @Override
                    public void onSuccess(int commandWord, Object responseData) {
                        if (114 == commandWord || 226 == commandWord) {
                            emitter.onNext("");
                            emitter.onComplete();
                        }
                    }
                };
                DraraLorManager.getInstance().addListener(stepTargetReadListener);
                // Wake-up command with timeout value 300. The read itself waits a further 300 ms
                // after this step emits.
                DraraLorManager.getInstance().sendCmd(new ZFLowPowerCmd(0), 300);
            }
        }).delay(300L, TimeUnit.MILLISECONDS).flatMap(new io.reactivex.functions.Function<String, io.reactivex.ObservableSource<CSMeasureResponse>>() {
            @Override
            public io.reactivex.ObservableSource<CSMeasureResponse> apply(String s) throws Exception {
                // The wake-up listener is removed before the read listener takes its place in the
                // same field.
                if (null != stepTargetReadListener) {
                    DraraLorManager.getInstance().removeListener(stepTargetReadListener);
                }
                CSLOG.d(TAG, "首先让模块退出低功耗");
                return io.reactivex.Observable.create(new io.reactivex.ObservableOnSubscribe<CSMeasureResponse>() {
                    @Override
                    public void subscribe(final io.reactivex.ObservableEmitter<CSMeasureResponse> emitter) throws Exception {
                        stepTargetReadListener = new CSCmdListener() {
                            @Override
                            public void onError(int commandWord, int errorCode, String errorMsg) {
                                if (93 == commandWord || 215 == commandWord) {
                                    emitter.onError(new CSOkHttpError(errorCode, errorMsg));
                                }
                            }

                            @Override
                            public void onSuccess(int commandWord, Object responseData) {
                                if (215 == commandWord) {
                                    emitter.onNext(new CSMeasureResponse(215, responseData));
                                    emitter.onComplete();
                                }
                            }
                        };
                        DraraLorManager.getInstance().addListener(stepTargetReadListener);
                        DraraLorManager.getInstance().sendCmd(new ZFGetStepTargetCmd(), 4000);
                    }
                });
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.Observer<CSMeasureResponse>() {
                    @Override
                    public void onError(Throwable t) {
                        if (null != callback) {
                            if (t instanceof CSOkHttpError) {
                                callback.onError(10052, ((CSOkHttpError) t).getType(), t.getMessage());
                            } else {
                                // Non-CSOkHttpError failures give 4100. The listener is removed
                                // after the caller is told.
                                callback.onError(10052, 4100, "获取失败");
                            }
                        }
                        if (null != stepTargetReadListener) {
                            DraraLorManager.getInstance().removeListener(stepTargetReadListener);
                            stepTargetReadListener = null;
                        }
                    }

                    @Override
                    public void onNext(CSMeasureResponse measureResponse) {

                        if (null != callback) {
                            callback.onSuccess(10052, measureResponse.getData());
                        }

                    }

                    @Override
                    public void onComplete() {
                        if (null != stepTargetReadListener) {
                            DraraLorManager.getInstance().removeListener(stepTargetReadListener);
                            stepTargetReadListener = null;
                        }
                    }

                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable d) {
                    }
                });
    }

    /**
     * Reads the sedentary-reminder setting: wake-up, a 300 ms pause, then ZFGetLongSitCmd. The
     * payload of reply 217 goes to onSuccess(10051, data).
     */
    private void getLongSit(final CSBaseListener callback) {
        io.reactivex.Observable.create(new io.reactivex.ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(final io.reactivex.ObservableEmitter<String> emitter) throws Exception {
                if (null != longSitListener) {
                    DraraLorManager.getInstance().removeListener(longSitListener);
                }
                if (!CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState()) {
                    emitter.onError(new CSOkHttpError(3405, "设备未连接"));
                    return;
                }
                longSitListener = new CSCmdListener() {
                    @Override
                    public void onError(int commandWord, int errorCode, String errorMsg) {
                        // As in the other reads, the wake-up step moves on whether 114 or 226
                        // succeeds or fails.
                        if (114 == commandWord || 226 == commandWord) {
                            emitter.onNext("");
                            emitter.onComplete();
                        }
                    }

                    @Override
                    public void onSuccess(int commandWord, Object responseData) {
                        if (114 == commandWord || 226 == commandWord) {
                            emitter.onNext("");
                            emitter.onComplete();
                        }
                    }
                };
                DraraLorManager.getInstance().addListener(longSitListener);
                DraraLorManager.getInstance().sendCmd(new ZFLowPowerCmd(0), 300);
            }
        }).delay(300L, TimeUnit.MILLISECONDS).flatMap(new io.reactivex.functions.Function<String, io.reactivex.ObservableSource<CSMeasureResponse>>() {
            @Override
            public io.reactivex.ObservableSource<CSMeasureResponse> apply(String s) throws Exception {
                if (null != longSitListener) {
                    DraraLorManager.getInstance().removeListener(longSitListener);
                }
                CSLOG.d(TAG, "首先让模块退出低功耗");
                return io.reactivex.Observable.create(new io.reactivex.ObservableOnSubscribe<CSMeasureResponse>() {
                    @Override
                    public void subscribe(final io.reactivex.ObservableEmitter<CSMeasureResponse> emitter) throws Exception {
                        longSitListener = new CSCmdListener() {
                            @Override
                            public void onError(int commandWord, int errorCode, String errorMsg) {
                                // Errors on 95 or 217 end the read; only 217 completes it.
                                if (95 == commandWord || 217 == commandWord) {
                                    emitter.onError(new CSOkHttpError(errorCode, errorMsg));
                                }
                            }

                            @Override
                            public void onSuccess(int commandWord, Object responseData) {
                                if (217 == commandWord) {
                                    emitter.onNext(new CSMeasureResponse(217, responseData));
                                    emitter.onComplete();
                                }
                            }
                        };
                        DraraLorManager.getInstance().addListener(longSitListener);
                        DraraLorManager.getInstance().sendCmd(new ZFGetLongSitCmd(), 4000);
                    }
                });
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.Observer<CSMeasureResponse>() {
                    @Override
                    public void onError(Throwable t) {
                        if (null != callback) {
                            if (t instanceof CSOkHttpError) {
                                callback.onError(10051, ((CSOkHttpError) t).getType(), t.getMessage());
                            } else {
                                // Non-CSOkHttpError failures give 4100.
                                callback.onError(10051, 4100, "获取失败");
                            }
                        }
                        if (null != longSitListener) {
                            DraraLorManager.getInstance().removeListener(longSitListener);
                            longSitListener = null;
                        }
                    }

                    @Override
                    public void onNext(CSMeasureResponse measureResponse) {

                        if (null != callback) {
                            callback.onSuccess(10051, measureResponse.getData());
                        }

                    }

                    @Override
                    public void onComplete() {
                        if (null != longSitListener) {
                            DraraLorManager.getInstance().removeListener(longSitListener);
                            longSitListener = null;
                        }
                    }

                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable d) {
                    }
                });
    }

    /**
     * Reads notification switches for one notify type, or for all three when the type is -1. The
     * payload of reply 236 goes to onSuccess(10056, data). Errors on 100 or 236 end the read.
     */
    private void getNotifySwitch(final int notifyType, final CSBaseListener callback) {
        io.reactivex.Observable.create(new io.reactivex.ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(final io.reactivex.ObservableEmitter<String> emitter) throws Exception {
                if (null != notifyReadListener) {
                    DraraLorManager.getInstance().removeListener(notifyReadListener);
                }
                if (!CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState()) {
                    emitter.onError(new CSOkHttpError(3405, "设备未连接"));
                    return;
                }
                notifyReadListener = new CSCmdListener() {
                    @Override
                    public void onError(int commandWord, int errorCode, String errorMsg) {
                        // The wake-up step moves on whether 114 or 226 succeeds or fails.
                        if (114 == commandWord || 226 == commandWord) {
                            emitter.onNext("");
                            emitter.onComplete();
                        }
                    }

                    @Override
                    public void onSuccess(int commandWord, Object responseData) {
                        if (114 == commandWord || 226 == commandWord) {
                            emitter.onNext("");
                            emitter.onComplete();
                        }
                    }
                };
                DraraLorManager.getInstance().addListener(notifyReadListener);
                DraraLorManager.getInstance().sendCmd(new ZFLowPowerCmd(0), 300);
            }
        }).delay(300L, TimeUnit.MILLISECONDS).flatMap(new io.reactivex.functions.Function<String, io.reactivex.ObservableSource<CSMeasureResponse>>() {
            @Override
            public io.reactivex.ObservableSource<CSMeasureResponse> apply(String s) throws Exception {
                if (null != notifyReadListener) {
                    DraraLorManager.getInstance().removeListener(notifyReadListener);
                }
                CSLOG.d(TAG, "首先让模块退出低功耗");
                return io.reactivex.Observable.create(new io.reactivex.ObservableOnSubscribe<CSMeasureResponse>() {
                    @Override
                    public void subscribe(final io.reactivex.ObservableEmitter<CSMeasureResponse> emitter) throws Exception {
                        notifyReadListener = new CSCmdListener() {
                            @Override
                            public void onError(int commandWord, int errorCode, String errorMsg) {
                                if (100 == commandWord || 236 == commandWord) {
                                    emitter.onError(new CSOkHttpError(errorCode, errorMsg));
                                }
                            }

                            @Override
                            public void onSuccess(int commandWord, Object responseData) {
                                if (236 == commandWord) {
                                    emitter.onNext(new CSMeasureResponse(236, responseData));
                                    emitter.onComplete();
                                }
                            }
                        };
                        DraraLorManager.getInstance().addListener(notifyReadListener);
                        // -1 asks for all three notify switches
                        if (-1 == notifyType) {
                            DraraLorManager.getInstance().sendCmd(new ZFSendGetNotifyOnOffCmd(new int[] {0, 1, 2}), 4000);
                        } else {
                            // Example: notifyType 2 sends the single-entry list {2}.
                            DraraLorManager.getInstance().sendCmd(new ZFSendGetNotifyOnOffCmd(new int[] {notifyType}), 4000);
                        }
                    }
                });
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.Observer<CSMeasureResponse>() {
                    @Override
                    public void onError(Throwable t) {
                        if (null != callback) {
                            if (t instanceof CSOkHttpError) {
                                callback.onError(10056, ((CSOkHttpError) t).getType(), t.getMessage());
                            } else {
                                // Non-CSOkHttpError failures give 4100.
                                callback.onError(10056, 4100, "获取失败");
                            }
                        }
                        if (null != notifyReadListener) {
                            DraraLorManager.getInstance().removeListener(notifyReadListener);
                            notifyReadListener = null;
                        }
                    }

                    @Override
                    public void onNext(CSMeasureResponse measureResponse) {

                        if (null != callback) {
                            callback.onSuccess(10056, measureResponse.getData());
                        }

                    }

                    @Override
                    public void onComplete() {
                        if (null != notifyReadListener) {
                            DraraLorManager.getInstance().removeListener(notifyReadListener);
                            notifyReadListener = null;
                        }
                    }

                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable d) {
                    }
                });

    }

    /**
     * Reads alarm or drug-reminder entries. alarmType 1 or 3 sends ZFGetAlarmCmd, and any other
     * value sends ZFGetDrugCmd. A reply of 213 or 214 passes its payload to onSuccess(10048,
     * data). Errors on 213, 214, 90 or 92 end the read.
     */
    private void getDrugAlarm(final int alarmType, final CSBaseListener callback) {
        io.reactivex.Observable.create(new io.reactivex.ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(final io.reactivex.ObservableEmitter<String> emitter) throws Exception {
                if (null != drugAlarmListener) {
                    DraraLorManager.getInstance().removeListener(drugAlarmListener);
                }
                if (!CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState()) {
                    emitter.onError(new CSOkHttpError(3405, "设备未连接"));
                    return;
                }
                drugAlarmListener = new CSCmdListener() {
                    @Override
                    public void onError(int commandWord, int errorCode, String errorMsg) {
                        // The wake-up step moves on whether 114 or 226 succeeds or fails.
                        if (114 == commandWord || 226 == commandWord) {
                            emitter.onNext("");
                            emitter.onComplete();
                        }
                    }

                    @Override
                    public void onSuccess(int commandWord, Object responseData) {
                        if (226 == commandWord || 114 == commandWord) {
                            emitter.onNext("");
                            emitter.onComplete();
                        }
                    }
                };
                DraraLorManager.getInstance().addListener(drugAlarmListener);
                DraraLorManager.getInstance().sendCmd(new ZFLowPowerCmd(0), 300);
            }
        }).delay(300L, TimeUnit.MILLISECONDS).flatMap(new io.reactivex.functions.Function<String, io.reactivex.ObservableSource<CSMeasureResponse>>() {
            @Override
            public io.reactivex.ObservableSource<CSMeasureResponse> apply(String s) throws Exception {
                if (null != drugAlarmListener) {
                    DraraLorManager.getInstance().removeListener(drugAlarmListener);
                }
                CSLOG.d(TAG, "首先让模块退出低功耗");
                return io.reactivex.Observable.create(new io.reactivex.ObservableOnSubscribe<CSMeasureResponse>() {
                    @Override
                    public void subscribe(final io.reactivex.ObservableEmitter<CSMeasureResponse> emitter) throws Exception {
                        drugAlarmListener = new CSCmdListener() {
                            @Override
                            public void onError(int commandWord, int errorCode, String errorMsg) {
                                if (213 == commandWord || 214 == commandWord || 90 == commandWord
                                        || 92 == commandWord
                                ) {
                                    emitter.onError(new CSOkHttpError(errorCode, errorMsg));
                                }
                            }

                            @Override
                            public void onSuccess(int commandWord, Object responseData) {
                                // Either reply word completes the read, whichever command was
                                // sent.
                                if (213 == commandWord) {
                                    emitter.onNext(new CSMeasureResponse(commandWord, responseData));
                                    emitter.onComplete();
                                } else if (214 == commandWord) {
                                    emitter.onNext(new CSMeasureResponse(commandWord, responseData));
                                    emitter.onComplete();
                                }
                            }
                        };
                        DraraLorManager.getInstance().addListener(drugAlarmListener);
                        // Example: alarmType 3 reads alarms, and alarmType 2 reads drug reminders.
                        if (alarmType == 1 || alarmType == 3) {
                            DraraLorManager.getInstance().sendCmd(new ZFGetAlarmCmd(), 4000);
                        } else {
                            DraraLorManager.getInstance().sendCmd(new ZFGetDrugCmd(), 4000);
                        }

                    }
                });
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.Observer<CSMeasureResponse>() {
                    @Override
                    public void onError(Throwable t) {
                        if (null != callback) {
                            if (t instanceof CSOkHttpError) {
                                callback.onError(10048, ((CSOkHttpError) t).getType(), t.getMessage());
                            } else {
                                callback.onError(10048, 4100, "获取失败");
                            }
                        }
                        if (null != drugAlarmListener) {
                            DraraLorManager.getInstance().removeListener(drugAlarmListener);
                            drugAlarmListener = null;
                        }
                    }

                    @Override
                    public void onNext(CSMeasureResponse measureResponse) {

                        if (null != callback) {
                            callback.onSuccess(10048, measureResponse.getData());
                        }

                    }

                    @Override
                    public void onComplete() {
                        if (null != drugAlarmListener) {
                            DraraLorManager.getInstance().removeListener(drugAlarmListener);
                            drugAlarmListener = null;
                        }
                    }

                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable d) {
                    }
                });

    }

    /**
     * Writes alarm, measure-tip or drug-reminder lists: wake-up, a 300 ms pause, then
     * ZFAlarmSetCmd for the alarm and measure-tip types or ZFDrugSetCmd for drug info. A reply of
     * 85 or 88 ends it with onSuccess(10040, null).
     */
    private void setAlarm(final CSDeviceSettingConfig config, final CSBaseListener callback) {
        io.reactivex.Observable.create(new io.reactivex.ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(final io.reactivex.ObservableEmitter<Integer> emitter) throws Exception {
                if (!CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState()) {
                    emitter.onError(new CSOkHttpError(3405, "请先连接设备"));
                    return;
                }
                if (alarmListener != null) {
                    DraraLorManager.getInstance().removeListener(alarmListener);
                }
                CSLOG.d(TAG, "退出低功耗");
                alarmListener = new CSCmdListener() {
                    boolean responded = false;

                    @Override
                    public void onError(int commandWord, int errorCode, String errorMsg) {
                        // A failed wake-up emits 6 and a successful one emits 7. The next step
                        // ignores the value, so both continue.
                        if (114 == commandWord || 226 == commandWord) {
                            emitter.onNext(6);
                            emitter.onComplete();
                        }
                    }

                    @Override
                    public void onSuccess(int commandWord, Object responseData) {
                        if (226 == commandWord || 114 == commandWord) {
                            responded = true;
                            emitter.onNext(7);
                            emitter.onComplete();
                        }
                    }
                };
                DraraLorManager.getInstance().addListener(alarmListener);
                DraraLorManager.getInstance().sendCmd(new ZFLowPowerCmd(0), 300);
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).delay(300L, TimeUnit.MILLISECONDS).flatMap(new io.reactivex.functions.Function<Integer, io.reactivex.ObservableSource<CSMeasureResponse>>() {
            @Override
            public io.reactivex.ObservableSource<CSMeasureResponse> apply(Integer integer) throws Exception {
                if (alarmListener != null) {
                    DraraLorManager.getInstance().removeListener(alarmListener);
                }
                CSLOG.d(TAG, "设置闹钟");
                return io.reactivex.Observable.create(new io.reactivex.ObservableOnSubscribe<CSMeasureResponse>() {
                    @Override
                    public void subscribe(final io.reactivex.ObservableEmitter<CSMeasureResponse> emitter) throws Exception {
                        alarmListener = new CSCmdListener() {
                            @Override
                            public void onError(int commandWord, int errorCode, String errorMsg) {
                                // An error on 85 or 88 fails the write with that code.
                                if (85 == commandWord || 88 == commandWord) {
                                    {
                                        emitter.onError(new CSOkHttpError(errorCode, errorMsg));
                                    }
                                }
                            }

                            @Override
                            public void onSuccess(int commandWord, Object responseData) {
                                if (85 == commandWord || 88 == commandWord) {
                                    CSLOG.d(TAG, "设置闹钟成功");
                                    emitter.onNext(new CSMeasureResponse(210, null));
                                    emitter.onComplete();
                                }
                            }
                        };
                        if (config != null) {
                            DraraLorManager.getInstance().addListener(alarmListener);
                            // Null data still sends a set command, built with null.
                            if (config.getSettingData() == null) {
                                if (config.getSettingType() == CSDeviceSettingConfig.DEVICE_SETTING_TYPE_ALARM || config.getSettingType() == CSDeviceSettingConfig.DEVICE_SETTING_TYPE_MEASURE_TIP_INFO) {
                                    DraraLorManager.getInstance().sendCmd(new ZFAlarmSetCmd(null), 3000);
                                } else if (config.getSettingType() == CSDeviceSettingConfig.DEVICE_SETTING_TYPE_DRUG_INFO) {
                                    DraraLorManager.getInstance().sendCmd(new ZFDrugSetCmd(null), 3000);
                                }
                            } else {
                                try {
                                    // The data is cast to a raw ArrayList. A value of another type
                                    // throws and is reported as 1008.
                                    if (config.getSettingType() == CSDeviceSettingConfig.DEVICE_SETTING_TYPE_ALARM || config.getSettingType() == CSDeviceSettingConfig.DEVICE_SETTING_TYPE_MEASURE_TIP_INFO) {
                                        DraraLorManager.getInstance().sendCmd(new ZFAlarmSetCmd((ArrayList) config.getSettingData()), 3000);
                                    } else if (config.getSettingType() == CSDeviceSettingConfig.DEVICE_SETTING_TYPE_DRUG_INFO) {
                                        DraraLorManager.getInstance().sendCmd(new ZFDrugSetCmd((ArrayList) config.getSettingData()), 3000);
                                    }
                                } catch (Exception e) {
                                    emitter.onError(new CSOkHttpError(1008, "数据组装异常，请检查配置数据项是否传正确"));
                                }
                            }
                        }
                    }
                });
            }
        }).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.Observer<CSMeasureResponse>() {

                    @Override
                    public void onError(Throwable t) {
                        // The listener is removed first. Non-CSOkHttpError failures give 1007.
                        if (null != alarmListener) {
                            DraraLorManager.getInstance().removeListener(alarmListener);
                            alarmListener = null;
                        }
                        if (null != callback) {
                            if (t != null && t instanceof CSOkHttpError) {
                                callback.onError(10040, ((CSOkHttpError) t).getType(), t.getMessage());
                            } else {
                                callback.onError(10040, 1007, "闹钟设置失败");
                            }
                        }


                    }

                    @Override
                    public void onNext(CSMeasureResponse syncData) {
                        if (null != callback) {
                            callback.onSuccess(10040, null);
                        }

                    }

                    @Override
                    public void onComplete() {
                        if (null != alarmListener) {
                            DraraLorManager.getInstance().removeListener(alarmListener);
                            alarmListener = null;
                        }
                    }

                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable d) {
                    }
                });
    }

    /**
     * Writes the step target at once, with no wake-up step: ZFStepTargetSetCmd with the Integer
     * setting data. Reply 89 gives onSuccess(10046, null). With no subscribeOn, the send runs on
     * the calling thread.
     */
    private void setStepTarget(final CSDeviceSettingConfig config, final CSBaseListener callback) {
        io.reactivex.Observable.create(new io.reactivex.ObservableOnSubscribe<CSMeasureResponse>() {
            @Override
            public void subscribe(final io.reactivex.ObservableEmitter<CSMeasureResponse> emitter) throws Exception {
                if (!CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState()) {
                    emitter.onError(new CSOkHttpError(3405, "请先连接设备"));
                    return;
                }
                if (stepTargetListener != null) {
                    DraraLorManager.getInstance().removeListener(stepTargetListener);
                }
                CSLOG.d(TAG, "发送计步目标");
                stepTargetListener = new CSCmdListener() {
                    @Override
                    public void onError(int commandWord, int errorCode, String errorMsg) {
                        if (89 == commandWord) {
                            {
                                emitter.onError(new CSOkHttpError(errorCode, errorMsg));
                            }
                        }
                    }

                    @Override
                    public void onSuccess(int commandWord, Object responseData) {

                        if (89 == commandWord) {
                            CSLOG.d(TAG, "发送计步目标:");
                            emitter.onNext(new CSMeasureResponse());
                            emitter.onComplete();
                        }
                    }
                };
                try {
                    DraraLorManager.getInstance().addListener(stepTargetListener);
                    // Null or non-Integer data throws on the cast and is reported as 101.
                    DraraLorManager.getInstance().sendCmd(new ZFStepTargetSetCmd((Integer) config.getSettingData()), 4000);
                } catch (Exception e) {
                    emitter.onError(new CSOkHttpError(101, "请确认设置的参数是否合法"));
                }
            }
        }).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.Observer<CSMeasureResponse>() {

                    @Override
                    public void onError(Throwable t) {
                        // The listener is removed first. Non-CSOkHttpError failures give 1007.
                        if (null != stepTargetListener) {
                            DraraLorManager.getInstance().removeListener(stepTargetListener);
                            stepTargetListener = null;
                        }
                        if (null != callback) {
                            if (t != null && t instanceof CSOkHttpError) {
                                callback.onError(10046, ((CSOkHttpError) t).getType(), t.getMessage());
                            } else {
                                callback.onError(10046, 1007, "发送计步目标失败");
                            }
                        }


                    }

                    @Override
                    public void onNext(CSMeasureResponse syncData) {
                        if (null != callback) {
                            callback.onSuccess(10046, null);
                        }

                    }

                    @Override
                    public void onComplete() {
                        if (null != stepTargetListener) {
                            DraraLorManager.getInstance().removeListener(stepTargetListener);
                            stepTargetListener = null;
                        }
                    }

                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable d) {
                    }
                });
    }

    /**
     * Sends weather to the device: wake-up, a 300 ms pause, then one ZFWeatherCmd built from a
     * weather list. Reply 87, or error 110 on it, gives onSuccess(10044, null).
     */
    private void setWeather(final CSDeviceSettingConfig config, final CSBaseListener callback) {
        io.reactivex.Observable.create(new io.reactivex.ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(final io.reactivex.ObservableEmitter<Integer> emitter) throws Exception {
                if (!CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState()) {
                    emitter.onError(new CSOkHttpError(3405, "请先连接设备"));
                    return;
                }
                if (weatherListener != null) {
                    DraraLorManager.getInstance().removeListener(weatherListener);
                }
                CSLOG.d(TAG, "退出低功耗");
                weatherListener = new CSCmdListener() {
                    boolean responded = false;

                    @Override
                    public void onError(int commandWord, int errorCode, String errorMsg) {
                        // The wake-up step moves on whether 114 or 226 succeeds or fails.
                        if (114 == commandWord || 226 == commandWord) {
                            {
                                emitter.onNext(6);
                                emitter.onComplete();
                            }
                        }
                    }

                    @Override
                    public void onSuccess(int commandWord, Object responseData) {
                        if (226 == commandWord || 114 == commandWord) {

                            responded = true;
                            emitter.onNext(7);
                            emitter.onComplete();
                        }
                    }
                };
                DraraLorManager.getInstance().addListener(weatherListener);
                DraraLorManager.getInstance().sendCmd(new ZFLowPowerCmd(0), 300);
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).delay(300L, TimeUnit.MILLISECONDS).flatMap(new io.reactivex.functions.Function<Integer, io.reactivex.ObservableSource<CSMeasureResponse>>() {
            @Override
            public io.reactivex.ObservableSource<CSMeasureResponse> apply(Integer integer) throws Exception {
                if (weatherListener != null) {
                    DraraLorManager.getInstance().removeListener(weatherListener);
                }
                CSLOG.d(TAG, "发送天气");
                return io.reactivex.Observable.create(new io.reactivex.ObservableOnSubscribe<CSMeasureResponse>() {
                    @Override
                    public void subscribe(final io.reactivex.ObservableEmitter<CSMeasureResponse> emitter) throws Exception {
                        weatherListener = new CSCmdListener() {
                            @Override
                            public void onError(int commandWord, int errorCode, String errorMsg) {
                                // Error 110 on command word 87 is treated like a success. Other
                                // codes fail with that code.
                                if (87 == commandWord) {
                                    {
                                        if (errorCode == 110) {
                                            if (!emitter.isDisposed()) {
                                                emitter.onNext(new CSMeasureResponse());
                                                emitter.onComplete();
                                            }
                                        } else {
                                            emitter.onError(new CSOkHttpError(errorCode, errorMsg));
                                        }
                                    }
                                }
                            }

                            @Override
                            public void onSuccess(int commandWord, Object responseData) {
                                if (87 == commandWord) {
                                    CSLOG.d(TAG, "发送天气成功:");
                                    emitter.onNext(new CSMeasureResponse());
                                    emitter.onComplete();
                                }
                            }
                        };
                        DraraLorManager.getInstance().addListener(weatherListener);
                        // Weather stored in preferences is used first. The config's list is used
                        // only when nothing is stored.
                        ArrayList<WeatherBean> data = CSPreferenceSettingUtils.getWeather();
                        if (data == null && config != null && config.getSettingData() != null && config.getSettingData() instanceof ArrayList) {
                            data = (ArrayList<WeatherBean>) config.getSettingData();
                        }
                        if (data != null) {
                            try {
                                Calendar mCalendar = Calendar.getInstance();
                                // The pattern is chosen by the length of the first entry's time
                                // text. Longer than 10 characters uses the full date-time pattern,
                                // shorter than 10 the compact date, and exactly 10 the dashed
                                // date. Example: a 19-character value takes the first pattern, and
                                // an 8-character one the second.
                                mCalendar.setTimeInMillis(CSDateFormatUtil.getLong(data.get(0).getDatatime(),
                                        data.get(0).getDatatime().length() > 10 ? "yyyy-MM-dd HH:mm:ss" : data.get(0).getDatatime().length() < 10 ? "yyyyMMdd" : "yyyy-MM-dd"));
                                int year = mCalendar.get(Calendar.YEAR);
                                int month = (mCalendar.get(Calendar.MONTH) + 1);
                                int day = mCalendar.get(Calendar.DAY_OF_MONTH);
                                int hour = mCalendar.get(Calendar.HOUR_OF_DAY);
                                int minute = mCalendar.get(Calendar.MINUTE);
                                // With three or more entries, entries two and three add their area
                                // code and their high and low temperatures. With fewer, those six
                                // values are sent as zeros.
                                if (data.size() >= 3) {
                                    // Empty humidity is sent as 0. Non-numeric humidity throws
                                    // NumberFormatException, which the catch below reports.
                                    DraraLorManager.getInstance().sendCmd(new ZFWeatherCmd(data.get(0).getAdCode(), data.get(0).getCity(), year, month, day, hour, minute, TextUtils.isEmpty(data.get(0).getHumidity()) ? 0 : Integer.parseInt(data.get(0).getHumidity()),
                                            data.get(0).getTemp(),
                                            data.get(0).getTempHigh(),
                                            data.get(0).getTempLow(),
                                            data.get(0).getWindInfo(),
                                            data.get(1).getAdCode(), data.get(1).getTempHigh(), data.get(1).getTempLow(),
                                            data.get(2).getAdCode(), data.get(2).getTempHigh(), data.get(2).getTempLow()), 5000);
                                } else {
                                    DraraLorManager.getInstance().sendCmd(new ZFWeatherCmd(data.get(0).getAdCode(), data.get(0).getCity(), year, month, day, hour, minute, TextUtils.isEmpty(data.get(0).getHumidity()) ? 0 : Integer.parseInt(data.get(0).getHumidity()),
                                            data.get(0).getTemp(),
                                            data.get(0).getTempHigh(),
                                            data.get(0).getTempLow(),
                                            data.get(0).getWindInfo(),
                                            0, 0, 0, 0, 0, 0), 5000);
                                }

                            } catch (Exception e) {
                                // Any exception, such as an empty list or bad humidity, is passed
                                // on as it is and reaches the caller as 1007.
                                e.printStackTrace();
                                emitter.onError(e);
                            }
                        } else {
                            // Fails with 101 when neither source has weather.
                            emitter.onError(new CSOkHttpError(101, "没有天气数据下发"));
                        }
                    }
                });
            }
        }).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.Observer<CSMeasureResponse>() {

                    @Override
                    public void onError(Throwable t) {
                        // The listener is removed first. Non-CSOkHttpError failures give 1007.
                        if (null != weatherListener) {
                            DraraLorManager.getInstance().removeListener(weatherListener);
                            weatherListener = null;
                        }
                        if (null != callback) {
                            if (t != null && t instanceof CSOkHttpError) {
                                callback.onError(10044, ((CSOkHttpError) t).getType(), t.getMessage());
                            } else {
                                callback.onError(10044, 1007, "发送天气失败");
                            }
                        }


                    }

                    @Override
                    public void onNext(CSMeasureResponse syncData) {
                        if (null != callback) {
                            callback.onSuccess(10044, null);
                        }

                    }

                    @Override
                    public void onComplete() {
                        if (null != weatherListener) {
                            DraraLorManager.getInstance().removeListener(weatherListener);
                            weatherListener = null;
                        }
                    }

                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable d) {
                    }
                });
    }

    /**
     * Sends a prepared notification-content command as given: wake-up, a 300 ms pause, then the
     * command itself. Reply 99 ends it with onSuccess(10058, null), and an error on 99 fails with
     * that code.
     */
    private void sendNotifyContent(final ZFSendNotifyContentCmd data, final CSBaseListener callback) {
        io.reactivex.Observable.create(new io.reactivex.ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(final io.reactivex.ObservableEmitter<String> emitter) throws Exception {
                if (null != notifyContentListener) {
                    DraraLorManager.getInstance().removeListener(notifyContentListener);
                }
                if (!CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState()) {
                    emitter.onError(new CSOkHttpError(3405, "设备未连接"));
                    return;
                }
                notifyContentListener = new CSCmdListener() {
                    @Override
                    public void onError(int commandWord, int errorCode, String errorMsg) {
                        // The wake-up step moves on whether 114 or 226 succeeds or fails.
                        if (114 == commandWord || 226 == commandWord) {
                            emitter.onNext("");
                            emitter.onComplete();
                        }
                    }

                    @Override
                    public void onSuccess(int commandWord, Object responseData) {
                        if (114 == commandWord || 226 == commandWord) {
                            emitter.onNext("");
                            emitter.onComplete();
                        }
                    }
                };
                DraraLorManager.getInstance().addListener(notifyContentListener);
                DraraLorManager.getInstance().sendCmd(new ZFLowPowerCmd(0), 300);
            }
        }).delay(300L, TimeUnit.MILLISECONDS).flatMap(new io.reactivex.functions.Function<String, io.reactivex.ObservableSource<CSMeasureResponse>>() {
            @Override
            public io.reactivex.ObservableSource<CSMeasureResponse> apply(String s) throws Exception {
                if (null != notifyContentListener) {
                    DraraLorManager.getInstance().removeListener(notifyContentListener);
                }
                CSLOG.d(TAG, "发送通知内容");
                return io.reactivex.Observable.create(new io.reactivex.ObservableOnSubscribe<CSMeasureResponse>() {
                    @Override
                    public void subscribe(final io.reactivex.ObservableEmitter<CSMeasureResponse> emitter) throws Exception {
                        notifyContentListener = new CSCmdListener() {
                            @Override
                            public void onError(int commandWord, int errorCode, String errorMsg) {
                                if (99 == commandWord) {
                                    {
                                        emitter.onError(new CSOkHttpError(errorCode, errorMsg));
                                    }
                                }
                            }

                            @Override
                            public void onSuccess(int commandWord, Object responseData) {
                                if (99 == commandWord) {
                                    CSLOG.d(TAG, "发送通知内容:" + commandWord);
                                    emitter.onNext(new CSMeasureResponse());
                                    emitter.onComplete();
                                }
                            }
                        };
                        try {
                            DraraLorManager.getInstance().addListener(notifyContentListener);
                            // The caller's command object is sent unchanged. An exception from
                            // registering or sending gives 101.
                            DraraLorManager.getInstance().sendCmd(data, 4000);
                        } catch (Exception e) {
                            emitter.onError(new CSOkHttpError(101, "请确认设置的参数是否合法"));
                        }
                    }
                });
            }
        }).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.Observer<CSMeasureResponse>() {

                    @Override
                    public void onError(Throwable t) {
                        // The listener is removed first. Non-CSOkHttpError failures give 1007.
                        if (null != notifyContentListener) {
                            DraraLorManager.getInstance().removeListener(notifyContentListener);
                            notifyContentListener = null;
                        }
                        if (null != callback) {
                            if (t != null && t instanceof CSOkHttpError) {
                                callback.onError(10058, ((CSOkHttpError) t).getType(), t.getMessage());
                            } else {
                                callback.onError(10058, 1007, "发送计步目标失败");
                            }
                        }


                    }

                    @Override
                    public void onNext(CSMeasureResponse syncData) {
                        if (null != callback) {
                            callback.onSuccess(10058, null);
                        }

                    }

                    @Override
                    public void onComplete() {
                        if (null != notifyContentListener) {
                            DraraLorManager.getInstance().removeListener(notifyContentListener);
                            notifyContentListener = null;
                        }
                    }

                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable d) {
                    }
                });
    }

    /**
     * Writes notification switches: wake-up, a 300 ms pause, then ZFSendNotifyOnOffCmd built from
     * the list. Reply 98 ends it with onSuccess(10057, null).
     */
    private void setNotifyOnOff(final ArrayList<NotifyOnOffCmdData> data, final CSBaseListener callback) {
        io.reactivex.Observable.create(new io.reactivex.ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(final io.reactivex.ObservableEmitter<String> emitter) throws Exception {
                if (null != notifyListener) {
                    DraraLorManager.getInstance().removeListener(notifyListener);
                }
                if (!CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState()) {
                    emitter.onError(new CSOkHttpError(3405, "设备未连接"));
                    return;
                }
                notifyListener = new CSCmdListener() {
                    @Override
                    public void onError(int commandWord, int errorCode, String errorMsg) {
                        // The wake-up step moves on whether 114 or 226 succeeds or fails.
                        if (114 == commandWord || 226 == commandWord) {
                            emitter.onNext("");
                            emitter.onComplete();
                        }
                    }

                    @Override
                    public void onSuccess(int commandWord, Object responseData) {
                        if (114 == commandWord || 226 == commandWord) {
                            emitter.onNext("");
                            emitter.onComplete();
                        }
                    }
                };
                DraraLorManager.getInstance().addListener(notifyListener);
                DraraLorManager.getInstance().sendCmd(new ZFLowPowerCmd(0), 300);
            }
        }).delay(300L, TimeUnit.MILLISECONDS).flatMap(new io.reactivex.functions.Function<String, io.reactivex.ObservableSource<CSMeasureResponse>>() {
            @Override
            public io.reactivex.ObservableSource<CSMeasureResponse> apply(String s) throws Exception {
                if (null != notifyListener) {
                    DraraLorManager.getInstance().removeListener(notifyListener);
                }
                CSLOG.d(TAG, "发送通知设置开关");
                return io.reactivex.Observable.create(new io.reactivex.ObservableOnSubscribe<CSMeasureResponse>() {
                    @Override
                    public void subscribe(final io.reactivex.ObservableEmitter<CSMeasureResponse> emitter) throws Exception {
                        notifyListener = new CSCmdListener() {
                            @Override
                            public void onError(int commandWord, int errorCode, String errorMsg) {
                                if (98 == commandWord) {
                                    {
                                        emitter.onError(new CSOkHttpError(errorCode, errorMsg));
                                    }
                                }
                            }

                            @Override
                            public void onSuccess(int commandWord, Object responseData) {
                                if (98 == commandWord) {
                                    CSLOG.d(TAG, "发送通知设置开关:" + commandWord);
                                    emitter.onNext(new CSMeasureResponse());
                                    emitter.onComplete();
                                }
                            }
                        };
                        try {
                            DraraLorManager.getInstance().addListener(notifyListener);
                            // An exception while building or sending the command gives 101.
                            DraraLorManager.getInstance().sendCmd(new ZFSendNotifyOnOffCmd(data), 4000);
                        } catch (Exception e) {
                            emitter.onError(new CSOkHttpError(101, "请确认设置的参数是否合法"));
                        }
                    }
                });
            }
        }).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.Observer<CSMeasureResponse>() {

                    @Override
                    public void onError(Throwable t) {
                        // The listener is removed first. Non-CSOkHttpError failures give 1007.
                        if (null != notifyListener) {
                            DraraLorManager.getInstance().removeListener(notifyListener);
                            notifyListener = null;
                        }
                        if (null != callback) {
                            if (t != null && t instanceof CSOkHttpError) {
                                callback.onError(10057, ((CSOkHttpError) t).getType(), t.getMessage());
                            } else {
                                callback.onError(10057, 1007, "发送计步目标失败");
                            }
                        }


                    }

                    @Override
                    public void onNext(CSMeasureResponse syncData) {
                        if (null != callback) {
                            callback.onSuccess(10057, null);
                        }

                    }

                    @Override
                    public void onComplete() {
                        if (null != notifyListener) {
                            DraraLorManager.getInstance().removeListener(notifyListener);
                            notifyListener = null;
                        }
                    }

                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable d) {
                    }
                });
    }

    /**
     * Writes the sedentary reminder: wake-up, a 300 ms pause, then the setting data sent as a
     * ZFSitTipsCmd. Reply 86 ends it with onSuccess(10042, null).
     */
    private void setSitReminder(final CSDeviceSettingConfig config, final CSBaseListener callback) {
        io.reactivex.Observable.create(new io.reactivex.ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(final io.reactivex.ObservableEmitter<Integer> emitter) throws Exception {
                if (!CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState()) {
                    emitter.onError(new CSOkHttpError(3405, "请先连接设备"));
                    return;
                }
                if (sitReminderListener != null) {
                    DraraLorManager.getInstance().removeListener(sitReminderListener);
                }
                CSLOG.d(TAG, "退出低功耗");
                sitReminderListener = new CSCmdListener() {
                    boolean responded = false;

                    @Override
                    public void onError(int commandWord, int errorCode, String errorMsg) {

                        // The wake-up step emits 6 on error and 7 on success; both continue.
                        if (114 == commandWord || 226 == commandWord) {
                            {
                                emitter.onNext(6);
                                emitter.onComplete();
                            }
                        }
                    }

                    @Override
                    public void onSuccess(int commandWord, Object responseData) {
                        if (226 == commandWord || 114 == commandWord) {
                            responded = true;
                            emitter.onNext(7);
                            emitter.onComplete();
                        }
                    }
                };
                DraraLorManager.getInstance().addListener(sitReminderListener);
                DraraLorManager.getInstance().sendCmd(new ZFLowPowerCmd(0), 300);
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).delay(300L, TimeUnit.MILLISECONDS).flatMap(new io.reactivex.functions.Function<Integer, io.reactivex.ObservableSource<CSMeasureResponse>>() {
            @Override
            public io.reactivex.ObservableSource<CSMeasureResponse> apply(Integer integer) throws Exception {
                if (sitReminderListener != null) {
                    DraraLorManager.getInstance().removeListener(sitReminderListener);
                }
                CSLOG.d(TAG, "设置久坐提醒");
                return io.reactivex.Observable.create(new io.reactivex.ObservableOnSubscribe<CSMeasureResponse>() {
                    @Override
                    public void subscribe(final io.reactivex.ObservableEmitter<CSMeasureResponse> emitter) throws Exception {
                        sitReminderListener = new CSCmdListener() {
                            @Override
                            public void onError(int commandWord, int errorCode, String errorMsg) {
                                if (86 == commandWord) {
                                    {
                                        emitter.onError(new CSOkHttpError(errorCode, errorMsg));
                                    }
                                }
                            }

                            @Override
                            public void onSuccess(int commandWord, Object responseData) {
                                if (86 == commandWord) {
                                    CSLOG.d(TAG, "设置久坐提醒成功");
                                    emitter.onNext(new CSMeasureResponse(210, null));
                                    emitter.onComplete();
                                }
                            }
                        };
                        if (config != null) {
                            DraraLorManager.getInstance().addListener(sitReminderListener);
                            try {
                                // Data that is not a ZFSitTipsCmd fails the cast and is reported
                                // as 1008.
                                DraraLorManager.getInstance().sendCmd((ZFSitTipsCmd) config.getSettingData(), 3000);
                            } catch (Exception e) {
                                emitter.onError(new CSOkHttpError(1008, "数据组装异常，请检查配置数据项是否传正确"));
                            }
                        }
                    }
                });
            }
        }).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.Observer<CSMeasureResponse>() {

                    @Override
                    public void onError(Throwable t) {
                        // The listener is removed first. Non-CSOkHttpError failures give 1007.
                        if (null != sitReminderListener) {
                            DraraLorManager.getInstance().removeListener(sitReminderListener);
                            sitReminderListener = null;
                        }
                        if (null != callback) {
                            if (t != null && t instanceof CSOkHttpError) {
                                callback.onError(10042, ((CSOkHttpError) t).getType(), t.getMessage());
                            } else {
                                callback.onError(10042, 1007, "设置久坐提醒失败");
                            }
                        }


                    }

                    @Override
                    public void onNext(CSMeasureResponse syncData) {
                        if (null != callback) {
                            callback.onSuccess(10042, null);
                        }

                    }

                    @Override
                    public void onComplete() {
                        if (null != sitReminderListener) {
                            DraraLorManager.getInstance().removeListener(sitReminderListener);
                            sitReminderListener = null;
                        }
                    }

                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable d) {
                    }
                });
    }

    /**
     * Sends ZFFoundWatchSetCmd with the Integer setting data, with no wake-up step. Command word
     * 91 decides the result, which is reported with code 10045.
     */
    private void sendFindWatch(final CSDeviceSettingConfig config, final CSBaseListener callback) {
        io.reactivex.Observable.create(new io.reactivex.ObservableOnSubscribe<CSMeasureResponse>() {
            @Override
            public void subscribe(final io.reactivex.ObservableEmitter<CSMeasureResponse> emitter) throws Exception {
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
                    public void onError(int commandWord, int errorCode, String errorMsg) {
                        if (91 == commandWord) {
                            {
                                emitter.onError(new CSOkHttpError(errorCode, errorMsg));
                            }
                        }
                    }

                    @Override
                    public void onSuccess(int commandWord, Object responseData) {
                        if (91 == commandWord) {
                            CSLOG.d(TAG, "发送找手表成功");
                            emitter.onNext(new CSMeasureResponse());
                            emitter.onComplete();
                        }
                    }
                };
                try {
                    DraraLorManager.getInstance().addListener(findWatchListener);
                    // setDeviceSetting has already checked that the data is an Integer. Any
                    // exception here gives 101.
                    DraraLorManager.getInstance().sendCmd(new ZFFoundWatchSetCmd((Integer) config.getSettingData()), 4000);
                } catch (Exception e) {
                    emitter.onError(new CSOkHttpError(101, "请确认设置的参数是否合法"));
                }
            }
        }).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.Observer<CSMeasureResponse>() {

                    @Override
                    public void onError(Throwable t) {
                        // The listener is removed first. Non-CSOkHttpError failures give 1007.
                        if (null != findWatchListener) {
                            DraraLorManager.getInstance().removeListener(findWatchListener);
                            findWatchListener = null;
                        }
                        if (null != callback) {
                            if (t != null && t instanceof CSOkHttpError) {
                                callback.onError(10045, ((CSOkHttpError) t).getType(), t.getMessage());
                            } else {
                                callback.onError(10045, 1007, "发送天气失败");
                            }
                        }


                    }

                    @Override
                    public void onNext(CSMeasureResponse syncData) {
                        if (null != callback) {
                            callback.onSuccess(10045, null);
                        }

                    }

                    @Override
                    public void onComplete() {
                        if (null != findWatchListener) {
                            DraraLorManager.getInstance().removeListener(findWatchListener);
                            findWatchListener = null;
                        }
                    }

                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable d) {
                    }
                });
    }

    /**
     * Resets device settings: wake-up, a 300 ms pause, then ZFSystemFormatCmd with timeout value
     * 3000. Command word 119 decides the result, which is reported with code 10106.
     */
    private void restoreSystemSettings(final CSDeviceSettingConfig config, final CSBaseListener callback) {
        io.reactivex.Observable.create(new io.reactivex.ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(final io.reactivex.ObservableEmitter<Integer> emitter) throws Exception {
                if (!CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState()) {
                    emitter.onError(new CSOkHttpError(3405, "请先连接设备"));
                    return;
                }
                if (systemResetListener != null) {
                    DraraLorManager.getInstance().removeListener(systemResetListener);
                }
                CSLOG.d(TAG, "退出低功耗");
                systemResetListener = new CSCmdListener() {
                    boolean responded = false;

                    @Override
                    public void onError(int commandWord, int errorCode, String errorMsg) {

                        // The wake-up step emits 6 on error and 7 on success; both continue to the
                        // reset.
                        if (114 == commandWord || 226 == commandWord) {
                            {
                                emitter.onNext(6);
                                emitter.onComplete();
                            }
                        }
                    }

                    @Override
                    public void onSuccess(int commandWord, Object responseData) {
                        if (226 == commandWord || 114 == commandWord) {
                            responded = true;
                            emitter.onNext(7);
                            emitter.onComplete();
                        }
                    }
                };
                DraraLorManager.getInstance().addListener(systemResetListener);
                DraraLorManager.getInstance().sendCmd(new ZFLowPowerCmd(0), 300);
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).delay(300L, TimeUnit.MILLISECONDS).flatMap(new io.reactivex.functions.Function<Integer, io.reactivex.ObservableSource<CSMeasureResponse>>() {
            @Override
            public io.reactivex.ObservableSource<CSMeasureResponse> apply(Integer integer) throws Exception {
                if (systemResetListener != null) {
                    DraraLorManager.getInstance().removeListener(systemResetListener);
                }
                CSLOG.d(TAG, "恢复系统设置");
                return io.reactivex.Observable.create(new io.reactivex.ObservableOnSubscribe<CSMeasureResponse>() {
                    @Override
                    public void subscribe(final io.reactivex.ObservableEmitter<CSMeasureResponse> emitter) throws Exception {
                        systemResetListener = new CSCmdListener() {
                            @Override
                            public void onError(int commandWord, int errorCode, String errorMsg) {
                                if (119 == commandWord) {
                                    {
                                        emitter.onError(new CSOkHttpError(errorCode, errorMsg));
                                    }
                                }
                            }

                            @Override
                            public void onSuccess(int commandWord, Object responseData) {
                                if (119 == commandWord) {
                                    CSLOG.d(TAG, "恢复系统设置成功");
                                    emitter.onNext(new CSMeasureResponse(0, null));
                                    emitter.onComplete();
                                }
                            }
                        };
                        if (config != null) {
                            DraraLorManager.getInstance().addListener(systemResetListener);
                            // The config contents are not read. Only its presence decides whether
                            // the command is sent.
                            DraraLorManager.getInstance().sendCmd(new ZFSystemFormatCmd(), 3000);
                        }
                    }
                });
            }
        }).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.Observer<CSMeasureResponse>() {

                    @Override
                    public void onError(Throwable t) {
                        // The listener is removed first. Non-CSOkHttpError failures give 1007.
                        if (null != systemResetListener) {
                            DraraLorManager.getInstance().removeListener(systemResetListener);
                            systemResetListener = null;
                        }
                        if (null != callback) {
                            if (t != null && t instanceof CSOkHttpError) {
                                callback.onError(10106, ((CSOkHttpError) t).getType(), t.getMessage());
                            } else {
                                callback.onError(10106, 1007, "恢复系统设置失败");
                            }
                        }


                    }

                    @Override
                    public void onNext(CSMeasureResponse syncData) {
                        if (null != callback) {
                            callback.onSuccess(10106, null);
                        }

                    }

                    @Override
                    public void onComplete() {
                        if (null != systemResetListener) {
                            DraraLorManager.getInstance().removeListener(systemResetListener);
                            systemResetListener = null;
                        }
                    }

                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable d) {
                    }
                });
    }
}

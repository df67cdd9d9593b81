/*
 * Turns each device request into an RxJava pipeline whose steps talk to DraraLorManager through
 * listener fields, one field per request family, so a new request of a family unregisters and
 * replaces the listener of the one before it. Many requests first send ZFLowPowerCmd(0) and
 * continue after a 114 or 226 reply, whether that reply reports success or error; the real command
 * goes out after a short delay. bindDevice chains pin code, work state, activation or user check,
 * time sync, version, license, step target and weather, and each step waits for the one before it.
 * updateDevice chains a version read, a server check, the download, unzipping and per-file burns
 * framed by ZFSendFileStateCmd states 0, 2 and 1, and it posts progress to the main thread.
 */
package com.draralor.device.control2;

import android.text.TextUtils;

import com.draralor.bean.CSConstant;
import com.draralor.bean.CSNoInitException;
import com.draralor.bean.device.CSDeviceInfo;
import com.draralor.bean.measure.CSMeasureResponse;
import com.draralor.bean.protocol.zf1.bean.cmd.common.ZFGetVersionCmd;
import com.draralor.bean.protocol.zf1.bean.cmd.measure.ZFLowPowerCmd;
import com.draralor.bean.protocol.zf1.bean.cmd.update.ZFSendFileStateCmd;
import com.draralor.bean.protocol.zf1.bean.response.common.ZFVersionResponse;
import com.draralor.network.bean.CSOkHttpError;
import com.draralor.network.bean.CSUpdateProcessBean;
import com.draralor.sdk.listener.CSCmdListener;
import com.draralor.sdk.listener.CSUpdateListener;
import com.draralor.three.sdk.DraraLorManager;
import com.draralor.three.sdk.CSConnectDeviceManager;
import com.draralor.utils.CSLOG;
import com.draralor.utils.CSPreferenceSettingUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;
import com.draralor.R;
import com.draralor.bean.device.CSDeviceSettingConfig;
import com.draralor.bean.device.CSDeviceSyncDataConfig;
import com.draralor.bean.device.CSDeviceUpdateConfig;
import com.draralor.bean.protocol.zf1.bean.cmd.common.ZFAlarmSetCmd;
import com.draralor.bean.protocol.zf1.bean.cmd.common.ZFDrugSetCmd;
import com.draralor.bean.protocol.zf1.bean.cmd.common.ZFFoundWatchSetCmd;
import com.draralor.bean.protocol.zf1.bean.cmd.common.ZFGetAlarmCmd;
import com.draralor.bean.protocol.zf1.bean.cmd.common.ZFGetDrugCmd;
import com.draralor.bean.protocol.zf1.bean.cmd.common.ZFGetLongSitCmd;
import com.draralor.bean.protocol.zf1.bean.cmd.common.ZFGetStepTargetCmd;
import com.draralor.bean.protocol.zf1.bean.cmd.common.ZFGetWorkStateCmd;
import com.draralor.bean.protocol.zf1.bean.cmd.common.ZFSendActivateCmd;
import com.draralor.bean.protocol.zf1.bean.cmd.common.ZFSendConnectPinCodeCmd;
import com.draralor.bean.protocol.zf1.bean.cmd.common.ZFSendGetNotifyOnOffCmd;
import com.draralor.bean.protocol.zf1.bean.cmd.common.ZFSendNotifyContentCmd;
import com.draralor.bean.protocol.zf1.bean.cmd.common.ZFSendNotifyOnOffCmd;
import com.draralor.bean.protocol.zf1.bean.cmd.common.ZFSitTipsCmd;
import com.draralor.bean.protocol.zf1.bean.cmd.common.ZFStepTargetSetCmd;
import com.draralor.bean.protocol.zf1.bean.cmd.common.ZFSyncDateTimeCmd;
import com.draralor.bean.protocol.zf1.bean.cmd.common.ZFWeatherCmd;
import com.draralor.bean.protocol.zf1.bean.cmd.common.data.NotifyOnOffCmdData;
import com.draralor.bean.protocol.zf1.bean.cmd.common.data.WeatherBean;
import com.draralor.weather.api.WeatherUnit;
import com.draralor.bean.protocol.zf1.bean.cmd.license.ZFGetLicenseCmd;
import com.draralor.bean.protocol.zf1.bean.cmd.license.ZFResetLicenseCmd;
import com.draralor.bean.protocol.zf1.bean.cmd.license.ZFWriteLicenseCmd;
import com.draralor.bean.protocol.CSBaseCmd;
import com.draralor.bean.device.CSDeviceSettingWriteSnData;
import com.draralor.bean.protocol.zf1.bean.cmd.update.ZFR1CpressIAPOnOffCmd;
import com.draralor.bean.protocol.zf1.bean.response.license.ZFLicenseResponse;
import com.draralor.measure.DeviceOperator;
import com.draralor.network.bean.CSBaseNetResponse;
import com.draralor.network.bean.CSRequest;
import com.draralor.network.bean.CSUpdateDevice;
import com.draralor.network.bean.CSUpdateProcessMultiFileBean;
import com.draralor.network.download.DownloadListener;
import com.draralor.network.download.DownloadTask;
import com.draralor.network.utils.CSVitaHttpHelper;
import com.draralor.sdk.CSProtocolWorkManager;
import com.draralor.sdk.DraraLorProtocolHelperFactory;
import com.draralor.sdk.listener.CSBaseListener;
import com.draralor.sdk.listener.CSConnectListener;
import com.draralor.three.sdk.DraraLorAccountManager;
import com.draralor.three.sdk.DraraLorBase;
import com.draralor.utils.CSDateFormatUtil;
import com.draralor.utils.CSHex;
import com.draralor.utils.CSJSONParseUtil;
import com.draralor.utils.CSZipUtil;
import com.draralor.utils.file.CSFileUtils;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;


/**
 * Singleton that drives the connected device over protocol type 10006 and covers data reads,
 * settings, connecting and firmware updates. Every request registers a CSCmdListener with
 * DraraLorManager, sends a command and turns the matching reply into one callback on the caller's
 * listener. Each listener callback checks the cmd value and ignores replies that belong to other
 * commands.
 */
public class DeviceController implements DeviceOperator, CSConnectListener {

    /**
     * Log tag for every CSLOG call in this class, including the inner classes, which read it
     * through the enclosing class.
     */
    static final String TAG = "a";

    /**
     * Holder idiom: the JVM initializes InstanceHolder on the first getInstance call, so the
     * single controller is built lazily. Class-initialization locking keeps it to one instance
     * even when the first calls come from several threads at once.
     */
    private static class InstanceHolder {
        private static DeviceController INSTANCE = new DeviceController();
    }

    public static DeviceController getInstance() {
        return DeviceController.InstanceHolder.INSTANCE;
    }

    /**
     * Runs once, through InstanceHolder. Because isUpdating starts false and updateStartTime
     * starts at 0, the first updateDevice call always passes its busy guard. pendingUpdateDevices
     * starts as an empty list that the update paths clear before each server query.
     */
    private DeviceController() {
        maxDataLength = 128;
        isUpdating = false;
        updateStartTime = 0L;
        pendingUpdateDevices = new ArrayList<>();
    }

    /**
     * Listener slots, one per request family. A request removes whatever listener its slot holds
     * from DraraLorManager, registers a new one and stores it here. A second request of the same
     * family, started before the first ends, takes over the slot, and the first request stops
     * hearing replies. Terminal callbacks remove the slot's listener, which by then may belong to
     * the newer request.
     */
    CSCmdListener connectListener;
    /**
     * VersionQuerySubscriber also uses this slot for its ZFLowPowerCmd step, so that step and
     * getAlarmOrDrug share one slot.
     */
    CSCmdListener getAlarmListener;
    CSCmdListener alarmListener;
    /**
     * LowPowerExitSubscriber also registers its retrying ZFLowPowerCmd listener here during
     * setSitTips, and the next setSitTips stage removes it.
     */
    CSCmdListener sitTipsListener;
    CSCmdListener weatherListener;
    CSCmdListener longSitListener;
    CSCmdListener batteryListener;
    CSCmdListener stepTargetListener;
    CSCmdListener getStepTargetListener;
    CSCmdListener findWatchListener;
    CSCmdListener getNotifyListener;
    CSCmdListener notifyOnOffListener;
    CSCmdListener notifyContentListener;
    CSCmdListener versionListener;
    CSCmdListener licenseListener;
    CSCmdListener writeLicenseListener;

    /**
     * One slot for the update chain: the version fetch, the ZFSendFileStateCmd start, per-file and
     * finish steps, and burnFile's file-info command. Each step removes what is here before it
     * installs its own listener. The terminal callbacks of updateDevice remove the listener and
     * null the slot.
     */
    CSCmdListener updateFileListener;

    /**
     * Keeps bindDevice from starting a second bind while one runs. It is set when a bind starts
     * and cleared in that bind's onNext, onError and onComplete. bindDevice ignores it once
     * lastConnectTime is more than 30000 ms old, so a bind that never finishes blocks new binds
     * for at most 30 seconds.
     */
    private boolean isConnecting = false;
    long startTime;
    long lastRequestTime;
    /**
     * Wall-clock start of the last accepted bind. bindDevice compares it with the current time to
     * decide whether isConnecting is stale.
     */
    long lastConnectTime = 0;

    int retryCount;

    // 固件更新进度变量
    int currentFileIndex = 0;
    /**
     * totalFileCount is the number of files found after unzipping and is set once per update,
     * before any burn starts. currentFileIndex counts finished files and is raised in
     * UpdateCompletionSubscriber. Progress maps the pair onto 25..100 as 25 + 75 * index / total
     * with integer division, so with 4 files the steps are 25, 43, 62, 81 and 100.
     */
    int totalFileCount = 0;

    private final int maxDataLength;

    // ========== 工具方法 ==========
    private int mapErrorType(int sdkErrorType) {
        // Identity mapping: startUpdate's error path passes CSOkHttpError types through here and
        // reports them unchanged.
        return sdkErrorType;
    }

    // ========== 数据读取接口 ==========
    @Override
    public void syncData(CSDeviceSyncDataConfig config, CSBaseListener bufferSize) {
        // Dispatches a read on config.getType(). Each supported type starts its own asynchronous
        // pipeline and returns at once; the result reaches bufferSize later, on the main thread. A
        // null config, an unmatched type, or a case whose call throws breaks out of the switch and
        // ends in the 10036/3498 error below.
        if (config != null) {
            switch (config.getType()) {
                case CSDeviceSettingConfig.DEVICE_SETTING_TYPE_ALARM:
                case CSDeviceSettingConfig.DEVICE_SETTING_TYPE_DRUG_INFO:
                case CSDeviceSettingConfig.DEVICE_SETTING_TYPE_WEATHER:
                    // These are setting types. A read request for one of them returns here with
                    // neither onSuccess nor onError.
                    return;
                case CSDeviceSettingConfig.DEVICE_SETTING_TYPE_SEDENTARY:
                    // getLongSit only builds and subscribes a pipeline. Failures inside that
                    // pipeline reach bufferSize through its onError, not through this catch.
                    try {
                        getLongSit(bufferSize);
                        return;
                    } catch (Exception e) {
                        break;
                    }
                case CSDeviceSettingConfig.DEVICE_SETTING_TYPE_STEP_TARGET:
                    getStepTarget(bufferSize);
                    return;
                case CSDeviceSettingConfig.DEVICE_SETTING_TYPE_BATTERY_INFO:
                    getBatteryAndStorage(config, bufferSize);
                    return;
                case CSDeviceSettingConfig.DEVICE_SETTING_TYPE_ALARM_INFO:
                    try {
                        // config.getData() must be a boxed Integer. The (int) cast unboxes it, and
                        // null or any other type throws; the catch then breaks out to the
                        // unsupported-type error. A value of 1 reads alarms, and any other value
                        // reads drug entries.
                        getAlarmOrDrug((int) config.getData(), bufferSize);
                        return;
                    } catch (Exception e) {
                        break;
                    }
                case CSDeviceSettingConfig.DEVICE_SETTING_TYPE_MSG_NOTIFY_SETTING:
                    try {
                        // A value of -1 asks for types 0, 1 and 2 at once; any other value is sent
                        // as a single type. A missing or non-Integer value throws, is printed, and
                        // falls through to the error below.
                        getNotifyOnOff((int) config.getData(), bufferSize);
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case CSDeviceSettingConfig.DEVICE_SETTING_TYPE_VERSION_INFO:
                    getVersion(bufferSize);
                    return;
                // The same literal selects the SN write in setDeviceSetting. Here it reads the
                // license back through getLicense.
                case 12901:
                    getLicense(bufferSize);
                    return;
                // handleUnsupportedSync has an empty body, so a DEVICE_INFO sync gets no callback
                // at all.
                case CSDeviceSettingConfig.DEVICE_SETTING_TYPE_DEVICE_INFO:
                    handleUnsupportedSync(bufferSize);
                    return;
                default:
                    break;
            }
        }
        // Reached for a null config, an unmatched type, or a case whose try block caught an
        // exception.
        if (bufferSize != null) {
            bufferSize.onError(10036, 3498, "不能支持这种设备数据类型");
        }
    }

    /**
     * Calls nothing: a DEVICE_INFO sync request gets neither success nor error on bufferSize.
     */
    private void handleUnsupportedSync(CSBaseListener bufferSize) {

    }

    /**
     * Reads the license in two stages. Stage one sends ZFLowPowerCmd(0) with a 300 ms timeout and
     * treats a 114 or 226 reply, success or error, as done. 150 ms later, stage two sends
     * ZFGetLicenseCmd with a 5000 ms timeout. A 208 reply with state 0 delivers the
     * ZFLicenseResponse under 10024. State 1 gives error 3114 with a not-written message, and any
     * other 208 outcome also gives 3114.
     */
    private void getLicense(CSBaseListener bufferSize) {
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                // Removes a listener left by an earlier license read. Without this, the 114/226
                // reply to this wake command could also complete that older emitter.
                if (licenseListener != null) {
                    DraraLorManager.getInstance().removeListener(licenseListener);
                }
                // The connection is checked when the pipeline subscribes, on an io thread. When
                // the device is not connected nothing is sent and the caller gets 3405.
                if (CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState()) {
                    licenseListener = new CSCmdListener() {

                        @Override
                        public void onSuccess(int cmd, Object data) {
                            // Stage one ends on either outcome, because success and error replies
                            // on 114 or 226 both emit. A failed wake therefore still lets the
                            // license request go out.
                            if (114 == cmd || 226 == cmd) {
                                emitter.onNext("");
                                emitter.onComplete();
                            }
                        }

                        @Override
                        public void onError(int cmd, int errorType, String error) {
                            if (114 == cmd || 226 == cmd) {
                                emitter.onNext("");
                                emitter.onComplete();
                            }
                        }
                    };
                    // The listener is registered before sendCmd, so a fast reply cannot arrive
                    // while nothing is listening.
                    DraraLorManager.getInstance().addListener(licenseListener);
                    DraraLorManager.getInstance().sendCmd(new ZFLowPowerCmd(0), 300);
                } else {
                    emitter.onError(new CSOkHttpError(3405, "设备未连接"));
                }

            }
        }).delay(150, TimeUnit.MILLISECONDS).flatMap(new Function<String, ObservableSource<ZFLicenseResponse>>() {
            @Override
            public ObservableSource<ZFLicenseResponse> apply(String s) throws Exception {

                // Drops the stage-one listener before stage two installs its own into the same
                // slot. A late 114/226 reply then reaches no listener instead of an emitter that
                // has already completed.
                if (licenseListener != null) {
                    DraraLorManager.getInstance().removeListener(licenseListener);
                }
                CSLOG.d(TAG, "开始获取序列号");
                return Observable.create(new ObservableOnSubscribe<ZFLicenseResponse>() {
                    @Override
                    public void subscribe(ObservableEmitter<ZFLicenseResponse> emitter) throws Exception {

                        licenseListener = new CSCmdListener() {

                            @Override
                            public void onSuccess(int cmd, Object data) {
                                if (208 == cmd) {

                                    // A 208 reply whose data is null or not a ZFLicenseResponse,
                                    // or whose state is neither 0 nor 1, falls through to the
                                    // generic failure below.
                                    if (data != null && data instanceof ZFLicenseResponse) {
                                        ZFLicenseResponse licenseResponse = (ZFLicenseResponse) data;
                                        if (licenseResponse.getState() == 0) {
                                            CSLOG.d(TAG, "获取序列号成功:" + licenseResponse.getLicense());
                                            emitter.onNext(licenseResponse);
                                            emitter.onComplete();
                                            return;
                                        } else if (1 == licenseResponse.getState()) {
                                            emitter.onError(new CSOkHttpError(3114,
                                                    "此设备未写入过序列号"));
                                            return;
                                        }
                                    }
                                    CSLOG.d(TAG, "获取序列号失败");
                                    emitter.onError(new CSOkHttpError(3114, "获取失败"));
                                }
                            }

                            @Override
                            public void onError(int cmd, int errorType, String error) {
                                // Errors on cmd 83 fail the read as well as errors on 208,
                                // although success is matched on 208 only.
                                if (83 == cmd || 208 == cmd) {
                                    emitter.onError(new CSOkHttpError(errorType, error));
                                }

                            }
                        };
                        DraraLorManager.getInstance().addListener(licenseListener);

                        DraraLorManager.getInstance().sendCmd(new ZFGetLicenseCmd(), 5000);

                    }
                });

            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ZFLicenseResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    // observeOn(mainThread) delivers this callback and the others on the Android
                    // main thread. The caller receives the whole ZFLicenseResponse, not only its
                    // license string.
                    @Override
                    public void onNext(ZFLicenseResponse buffer) {

                        if (bufferSize != null) {
                            bufferSize.onSuccess(10024, buffer);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A throwable that is not a CSOkHttpError, such as a CSNoInitException
                        // thrown by sendCmd inside subscribe, is reported as 3114.
                        if (bufferSize != null) {
                            if (e instanceof CSOkHttpError) {
                                bufferSize.onError(10024,
                                        ((CSOkHttpError) e).getType(), e.getMessage());
                            } else {
                                bufferSize.onError(10024,
                                        3114, "获取失败");
                            }
                        }
                        // Error and completion both unregister the slot's listener and null the
                        // slot, even when a newer license read has already replaced that listener.
                        if (licenseListener != null) {
                            DraraLorManager.getInstance().removeListener(licenseListener);
                            licenseListener = null;
                        }

                    }

                    @Override
                    public void onComplete() {
                        if (licenseListener != null) {
                            DraraLorManager.getInstance().removeListener(licenseListener);
                            licenseListener = null;
                        }
                    }
                });

    }

    /**
     * getVersion follows the same wake-then-request pattern as getLicense, with
     * LowPowerExitFunction between the two steps. A 133 reply carrying a ZFVersionResponse
     * stores the formatted version on the connected device info before it is reported under 10014.
     */
    private void getVersion(CSBaseListener bufferSize) {
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                if (versionListener != null) {
                    DraraLorManager.getInstance().removeListener(versionListener);
                }
                if (CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState()) {
                    versionListener = new CSCmdListener() {

                        @Override
                        public void onSuccess(int cmd, Object data) {
                            if (114 == cmd || 226 == cmd) {
                                emitter.onNext("");
                                emitter.onComplete();
                            }
                        }

                        @Override
                        public void onError(int cmd, int errorType, String error) {
                            if (114 == cmd || 226 == cmd) {
                                emitter.onNext("");
                                emitter.onComplete();
                            }
                        }
                    };
                    DraraLorManager.getInstance().addListener(versionListener);
                    DraraLorManager.getInstance().sendCmd(new ZFLowPowerCmd(0), 300);
                } else {
                    emitter.onError(new CSOkHttpError(3405, "设备未连接"));
                }
            }
        }).delay(150, TimeUnit.MILLISECONDS).flatMap(new LowPowerExitFunction(this)).flatMap(new Function<String, ObservableSource<String>>() {
            @Override
            public ObservableSource<String> apply(String s) throws Exception {
                // Runs after LowPowerExitFunction. It clears whatever versionListener holds before
                // the ZFGetVersionCmd stage puts its own listener into the slot.
                if (versionListener != null) {
                    DraraLorManager.getInstance().removeListener(versionListener);
                }
                CSLOG.d(TAG, "首先让模块退出低功耗");
                return Observable.create(new ObservableOnSubscribe<String>() {
                    @Override
                    public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                        versionListener = new CSCmdListener() {

                            @Override
                            public void onSuccess(int cmd, Object data) {
                                if (133 == cmd) {

                                    if (data != null && data instanceof ZFVersionResponse) {
                                        ZFVersionResponse versionResponse = (ZFVersionResponse) data;
                                        // The version is written onto the shared connected-device
                                        // info even when bufferSize is null, so other readers of
                                        // that info see it after any successful read.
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

                            @Override
                            public void onError(int cmd, int errorType, String error) {
                                // Errors on cmd 3 fail the read as well as errors on 133, while
                                // success is matched on 133 alone.
                                if (3 == cmd || 133 == cmd) {
                                    emitter.onError(new CSOkHttpError(errorType, error));
                                }

                            }
                        };
                        DraraLorManager.getInstance().addListener(versionListener);
                        DraraLorManager.getInstance().sendCmd(new ZFGetVersionCmd(), 4000);
                    }
                });

            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(String buffer) {

                        if (bufferSize != null) {
                            bufferSize.onSuccess(10014, buffer);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (bufferSize != null) {
                            if (e instanceof CSOkHttpError) {
                                bufferSize.onError(10014,
                                        ((CSOkHttpError) e).getType(), e.getMessage());
                            } else {
                                // A throwable that is not a CSOkHttpError becomes 3115 with a
                                // generic failure message.
                                bufferSize.onError(10014,
                                        3115, "获取失败");
                            }
                        }
                        if (versionListener != null) {
                            DraraLorManager.getInstance().removeListener(versionListener);
                            versionListener = null;
                        }

                    }

                    @Override
                    public void onComplete() {
                        if (versionListener != null) {
                            DraraLorManager.getInstance().removeListener(versionListener);
                            versionListener = null;
                        }
                    }
                });
    }

    /**
     * Uses the same wake stage as getLicense, then waits 300 ms with no extra step before stage
     * two. Stage two sends ZFSendGetNotifyOnOffCmd for the requested types with a 4000 ms timeout.
     * The data of a 236 reply goes to bufferSize unchanged under 10056. Errors on 100 or 236 fail
     * with their own type, and other throwables fail with 4100.
     */
    private void getNotifyOnOff(int type, CSBaseListener bufferSize) {
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                if (getNotifyListener != null) {
                    DraraLorManager.getInstance().removeListener(getNotifyListener);
                }
                if (CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState()) {
                    getNotifyListener = new CSCmdListener() {

                        @Override
                        public void onSuccess(int cmd, Object data) {

                            if (114 == cmd || 226 == cmd) {
                                emitter.onNext("");
                                emitter.onComplete();
                            }
                        }

                        @Override
                        public void onError(int cmd, int errorType, String error) {
                            if (114 == cmd || 226 == cmd) {
                                emitter.onNext("");
                                emitter.onComplete();
                            }
                        }
                    };
                    DraraLorManager.getInstance().addListener(getNotifyListener);
                    DraraLorManager.getInstance().sendCmd(new ZFLowPowerCmd(0), 300);
                } else {
                    emitter.onError(new CSOkHttpError(3405, "设备未连接"));
                }

            }
        }).delay(300, TimeUnit.MILLISECONDS).flatMap(new Function<String, ObservableSource<CSMeasureResponse>>() {
            @Override
            public ObservableSource<CSMeasureResponse> apply(String s) throws Exception {
                if (getNotifyListener != null) {
                    DraraLorManager.getInstance().removeListener(getNotifyListener);
                }
                CSLOG.d(TAG, "首先让模块退出低功耗");
                return Observable.create(new ObservableOnSubscribe<CSMeasureResponse>() {
                    @Override
                    public void subscribe(ObservableEmitter<CSMeasureResponse> emitter) throws Exception {

                        getNotifyListener = new CSCmdListener() {

                            @Override
                            public void onSuccess(int cmd, Object data) {
                                // Only cmd 236 carries the result. The raw reply data travels in a
                                // CSMeasureResponse so that onNext can unwrap it with getData().
                                if (236 == cmd) {
                                    emitter.onNext(new CSMeasureResponse(236, data));
                                    emitter.onComplete();
                                }
                            }

                            @Override
                            public void onError(int cmd, int errorType, String error) {
                                if (100 == cmd || 236 == cmd) {
                                    emitter.onError(new CSOkHttpError(errorType, error));
                                }

                            }
                        };
                        DraraLorManager.getInstance().addListener(getNotifyListener);
                        // -1 expands to the three types 0, 1 and 2. Any other value goes out as a
                        // one-element array.
                        if (-1 == type) {
                            DraraLorManager.getInstance().sendCmd(new ZFSendGetNotifyOnOffCmd(new int[]{0, 1, 2}), 4000);
                        } else {
                            DraraLorManager.getInstance().sendCmd(new ZFSendGetNotifyOnOffCmd(new int[]{type}), 4000);
                        }
                    }
                });

            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CSMeasureResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(CSMeasureResponse buffer) {

                        if (bufferSize != null) {
                            bufferSize.onSuccess(10056, buffer.getData());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (bufferSize != null) {
                            if (e instanceof CSOkHttpError) {
                                bufferSize.onError(10056,
                                        ((CSOkHttpError) e).getType(), e.getMessage());
                            } else {
                                bufferSize.onError(10056,
                                        4100, "获取失败");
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
     * Reads alarm or drug entries. After the wake stage and LowPowerExitFunction, it sends
     * ZFGetAlarmCmd when alarmOrDrug is 1 and ZFGetDrugCmd for any other value, with a 4000 ms
     * timeout. Either a 213 or a 214 reply completes the read, whichever command was sent, and its
     * data goes to bufferSize under 10048. Errors on 213, 214, 90 or 92 fail it.
     */
    private void getAlarmOrDrug(int alarmOrDrug, CSBaseListener bufferSize) {
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                if (getAlarmListener != null) {
                    DraraLorManager.getInstance().removeListener(getAlarmListener);
                }
                if (CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState()) {
                    getAlarmListener = new CSCmdListener() {

                        @Override
                        public void onSuccess(int cmd, Object data) {
                            if (226 == cmd || 114 == cmd) {
                                emitter.onNext("");
                                emitter.onComplete();
                            }
                        }

                        @Override
                        public void onError(int cmd, int errorType, String error) {
                            if (114 == cmd || 226 == cmd) {
                                emitter.onNext("");
                                emitter.onComplete();
                            }
                        }
                    };
                    DraraLorManager.getInstance().addListener(getAlarmListener);
                    DraraLorManager.getInstance().sendCmd(new ZFLowPowerCmd(0), 300);
                } else {
                    emitter.onError(new CSOkHttpError(3405, "设备未连接"));
                }

            }
        }).delay(150, TimeUnit.MILLISECONDS).flatMap(new LowPowerExitFunction(this)).flatMap(new Function<String, ObservableSource<CSMeasureResponse>>() {
            @Override
            public ObservableSource<CSMeasureResponse> apply(String s) throws Exception {
                if (getAlarmListener != null) {
                    DraraLorManager.getInstance().removeListener(getAlarmListener);
                }
                CSLOG.d(TAG, "首先让模块退出低功耗");
                return Observable.create(new ObservableOnSubscribe<CSMeasureResponse>() {
                    @Override
                    public void subscribe(ObservableEmitter<CSMeasureResponse> emitter) throws Exception {

                        getAlarmListener = new CSCmdListener() {

                            @Override
                            public void onSuccess(int cmd, Object data) {
                                // Replies 213 and 214 are both accepted, and the reply code
                                // travels with the data in the CSMeasureResponse. onNext forwards
                                // only the data, so the caller cannot tell the two codes apart.
                                if (213 == cmd) {
                                    emitter.onNext(new CSMeasureResponse(213, data));
                                    emitter.onComplete();
                                } else if (214 == cmd) {
                                    emitter.onNext(new CSMeasureResponse(214, data));
                                    emitter.onComplete();
                                }
                            }

                            @Override
                            public void onError(int cmd, int errorType, String error) {
                                if (213 == cmd
                                        || 214 == cmd
                                        || 90 == cmd
                                        || 92 == cmd) {
                                    emitter.onError(new CSOkHttpError(errorType, error));
                                }

                            }
                        };
                        DraraLorManager.getInstance().addListener(getAlarmListener);
                        if (alarmOrDrug == 1) {
                            DraraLorManager.getInstance().sendCmd(new ZFGetAlarmCmd(), 4000);
                        } else {
                            DraraLorManager.getInstance().sendCmd(new ZFGetDrugCmd(), 4000);
                        }
                    }
                });

            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CSMeasureResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(CSMeasureResponse buffer) {

                        if (bufferSize != null) {
                            bufferSize.onSuccess(10048, buffer.getData());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (bufferSize != null) {
                            if (e instanceof CSOkHttpError) {
                                bufferSize.onError(10048,
                                        ((CSOkHttpError) e).getType(), e.getMessage());
                            } else {
                                bufferSize.onError(10048,
                                        4100, "获取失败");
                            }
                        }
                        if (getAlarmListener != null) {
                            DraraLorManager.getInstance().removeListener(getAlarmListener);
                            getAlarmListener = null;
                        }

                    }

                    @Override
                    public void onComplete() {
                        if (getAlarmListener != null) {
                            DraraLorManager.getInstance().removeListener(getAlarmListener);
                            getAlarmListener = null;
                        }
                    }
                });
    }

    /**
     * Single-stage read with no wake step: ZFGetWorkStateCmd with a 2000 ms timeout, completed by
     * a 134 or 2 reply whose data reaches bufferSize under 10047. There is no subscribeOn, so the
     * connection check and the send run on the calling thread. Only the callbacks move to the main
     * thread.
     */
    private void getBatteryAndStorage(CSDeviceSyncDataConfig config, CSBaseListener bufferSize) {
        Observable.create(new ObservableOnSubscribe<CSMeasureResponse>() {
            @Override
            public void subscribe(ObservableEmitter<CSMeasureResponse> emitter) throws Exception {
                if (CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState()) {
                    if (batteryListener != null) {
                        DraraLorManager.getInstance().removeListener(batteryListener);
                    }
                    CSLOG.d(TAG, "获取电量信息和存储空间");
                    batteryListener = new CSCmdListener() {

                        @Override
                        public void onSuccess(int cmd, Object data) {
                            // Replies on cmd 2 and cmd 134 are both wrapped as 134. onNext
                            // forwards only the data, so the reply code never reaches the caller.
                            if (134 == cmd
                                    || 2 == cmd) {
                                CSLOG.d(TAG, "获取电量信息和存储空间:");
                                emitter.onNext(new CSMeasureResponse(134, data));
                                emitter.onComplete();
                            }
                        }

                        @Override
                        public void onError(int cmd, int errorType, String error) {
                            if (2 == cmd
                                    || 134 == cmd) {
                                emitter.onError(new CSOkHttpError(errorType, error));
                            }

                        }
                    };
                    // A throw from addListener or sendCmd, such as CSNoInitException, becomes
                    // error 101 instead of escaping subscribe.
                    try {
                        DraraLorManager.getInstance().addListener(batteryListener);
                        DraraLorManager.getInstance().sendCmd(new ZFGetWorkStateCmd(), 2000);
                    } catch (Exception e) {
                        emitter.onError(new CSOkHttpError(101, "请确认设置的参数是否合法"));
                    }
                } else {
                    emitter.onError(new CSOkHttpError(3405, "请先连接设备"));
                }
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CSMeasureResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(CSMeasureResponse buffer) {

                        if (bufferSize != null) {
                            bufferSize.onSuccess(10047, buffer.getData());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On error the listener is removed before the caller is told, the reverse
                        // of the two-stage reads above. Either way the slot is empty afterwards.
                        if (batteryListener != null) {
                            DraraLorManager.getInstance().removeListener(batteryListener);
                            batteryListener = null;
                        }
                        if (bufferSize != null) {
                            if (e != null && e instanceof CSOkHttpError) {
                                bufferSize.onError(10047,
                                        ((CSOkHttpError) e).getType(), e.getMessage());
                            } else {
                                bufferSize.onError(10047,
                                        1007, "获取电量信息失败");
                            }
                        }
                    }

                    @Override
                    public void onComplete() {
                        if (batteryListener != null) {
                            DraraLorManager.getInstance().removeListener(batteryListener);
                            batteryListener = null;
                        }
                    }
                });
    }

    /**
     * Reads the step target: wake stage, a 300 ms delay, then ZFGetStepTargetCmd with a 4000 ms
     * timeout. The data of a 215 reply goes to bufferSize under 10052. Errors on 93 or 215 fail
     * with their type, and other throwables fail with 4100.
     */
    private void getStepTarget(CSBaseListener bufferSize) {
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                if (getStepTargetListener != null) {
                    DraraLorManager.getInstance().removeListener(getStepTargetListener);
                }
                if (CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState()) {
                    getStepTargetListener = new CSCmdListener() {

                        @Override
                        public void onSuccess(int cmd, Object data) {
                            if (114 == cmd || 226 == cmd) {
                                emitter.onNext("");
                                emitter.onComplete();
                            }
                        }

                        @Override
                        public void onError(int cmd, int errorType, String error) {
                            if (114 == cmd || 226 == cmd) {
                                emitter.onNext("");
                                emitter.onComplete();
                            }
                        }
                    };
                    DraraLorManager.getInstance().addListener(getStepTargetListener);
                    DraraLorManager.getInstance().sendCmd(new ZFLowPowerCmd(0), 300);
                } else {
                    emitter.onError(new CSOkHttpError(3405, "设备未连接"));
                }

            }
        }).delay(300, TimeUnit.MILLISECONDS).flatMap(new Function<String, ObservableSource<CSMeasureResponse>>() {
            @Override
            public ObservableSource<CSMeasureResponse> apply(String s) throws Exception {
                if (getStepTargetListener != null) {
                    DraraLorManager.getInstance().removeListener(getStepTargetListener);
                }
                CSLOG.d(TAG, "首先让模块退出低功耗");
                return Observable.create(new ObservableOnSubscribe<CSMeasureResponse>() {
                    @Override
                    public void subscribe(ObservableEmitter<CSMeasureResponse> emitter) throws Exception {

                        getStepTargetListener = new CSCmdListener() {

                            @Override
                            public void onSuccess(int cmd, Object data) {
                                if (215 == cmd) {
                                    emitter.onNext(new CSMeasureResponse(215, data));
                                    emitter.onComplete();
                                }
                            }

                            @Override
                            public void onError(int cmd, int errorType, String error) {
                                if (93 == cmd
                                        || 215 == cmd) {
                                    emitter.onError(new CSOkHttpError(errorType, error));
                                }

                            }
                        };
                        DraraLorManager.getInstance().addListener(getStepTargetListener);

                        DraraLorManager.getInstance().sendCmd(new ZFGetStepTargetCmd(), 4000);

                    }
                });

            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CSMeasureResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(CSMeasureResponse buffer) {

                        if (bufferSize != null) {
                            bufferSize.onSuccess(10052, buffer.getData());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (bufferSize != null) {
                            if (e instanceof CSOkHttpError) {
                                bufferSize.onError(10052,
                                        ((CSOkHttpError) e).getType(), e.getMessage());
                            } else {
                                bufferSize.onError(10052,
                                        4100, "获取失败");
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
     * Same two-stage shape as getStepTarget, with ZFGetLongSitCmd, result cmd 217, error cmds 95
     * and 217, and callback code 10051.
     */
    private void getLongSit(CSBaseListener bufferSize) {
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                if (longSitListener != null) {
                    DraraLorManager.getInstance().removeListener(longSitListener);
                }
                if (CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState()) {
                    longSitListener = new CSCmdListener() {

                        @Override
                        public void onSuccess(int cmd, Object data) {
                            if (114 == cmd || 226 == cmd) {
                                emitter.onNext("");
                                emitter.onComplete();
                            }
                        }

                        @Override
                        public void onError(int cmd, int errorType, String error) {
                            if (114 == cmd || 226 == cmd) {
                                emitter.onNext("");
                                emitter.onComplete();
                            }
                        }
                    };
                    DraraLorManager.getInstance().addListener(longSitListener);
                    DraraLorManager.getInstance().sendCmd(new ZFLowPowerCmd(0), 300);
                } else {
                    emitter.onError(new CSOkHttpError(3405, "设备未连接"));
                }

            }
        }).delay(300, TimeUnit.MILLISECONDS).flatMap(new Function<String, ObservableSource<CSMeasureResponse>>() {
            @Override
            public ObservableSource<CSMeasureResponse> apply(String s) throws Exception {
                if (longSitListener != null) {
                    DraraLorManager.getInstance().removeListener(longSitListener);
                }
                CSLOG.d(TAG, "首先让模块退出低功耗");
                return Observable.create(new ObservableOnSubscribe<CSMeasureResponse>() {
                    @Override
                    public void subscribe(ObservableEmitter<CSMeasureResponse> emitter) throws Exception {

                        longSitListener = new CSCmdListener() {

                            @Override
                            public void onSuccess(int cmd, Object data) {
                                if (217 == cmd) {
                                    emitter.onNext(new CSMeasureResponse(217, data));
                                    emitter.onComplete();
                                }
                            }

                            @Override
                            public void onError(int cmd, int errorType, String error) {
                                if (95 == cmd
                                        || 217 == cmd) {
                                    emitter.onError(new CSOkHttpError(errorType, error));
                                }

                            }
                        };
                        DraraLorManager.getInstance().addListener(longSitListener);

                        DraraLorManager.getInstance().sendCmd(new ZFGetLongSitCmd(), 4000);

                    }
                });

            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CSMeasureResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(CSMeasureResponse buffer) {

                        if (bufferSize != null) {
                            bufferSize.onSuccess(10051, buffer.getData());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (bufferSize != null) {
                            if (e instanceof CSOkHttpError) {
                                bufferSize.onError(10051,
                                        ((CSOkHttpError) e).getType(), e.getMessage());
                            } else {
                                bufferSize.onError(10051,
                                        4100, "获取失败");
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

    // ========== 设备设置接口 ==========
    @Override
    public void setDeviceSetting(CSDeviceSettingConfig config, CSBaseListener bufferSize) {
        // Dispatches a write on config.getSettingType(), unlike syncData, which switches on
        // getType(). Alarm and drug info share setAlarmOrDrug, which tells them apart again by the
        // same type. Every supported case returns after starting its pipeline. A null config, an
        // unmatched type, or notify data that is null or of the wrong class ends in error
        // 10037/3498.
        if (config != null) {
            switch (config.getSettingType()) {
                case CSDeviceSettingConfig.DEVICE_SETTING_TYPE_ALARM:
                case CSDeviceSettingConfig.DEVICE_SETTING_TYPE_DRUG_INFO:
                    setAlarmOrDrug(config, bufferSize);
                    return;
                case CSDeviceSettingConfig.DEVICE_SETTING_TYPE_WEATHER:
                    sendWeather(config, bufferSize);
                    return;
                case CSDeviceSettingConfig.DEVICE_SETTING_TYPE_SEDENTARY:
                    setSitTips(config, bufferSize);
                    return;
                case CSDeviceSettingConfig.DEVICE_SETTING_TYPE_FOUND_WATCH:
                    findWatch(config, bufferSize);
                    return;
                case CSDeviceSettingConfig.DEVICE_SETTING_TYPE_STEP_TARGET:
                    setStepTarget(config, bufferSize);
                    return;
                case CSDeviceSettingConfig.DEVICE_SETTING_TYPE_MSG_NOTIFY_SETTING:
                    try {
                        if (config.getSettingData() != null) {
                            // The cast checks only the raw ArrayList class; element types are
                            // erased, so a list of other objects passes here. A value that is not
                            // a list throws ClassCastException, which the catch prints before
                            // falling through to the error below.
                            setNotifyOnOff((ArrayList<NotifyOnOffCmdData>) config.getSettingData(), bufferSize);
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case CSDeviceSettingConfig.DEVICE_SETTING_TYPE_MSG_NOTIFY_CONTENT:
                    try {
                        // The content must already be a complete ZFSendNotifyContentCmd, which is
                        // sent as is.
                        if (config.getSettingData() != null && config.getSettingData() instanceof ZFSendNotifyContentCmd) {
                            sendNotifyContent((ZFSendNotifyContentCmd) config.getSettingData(), bufferSize);
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 12901:
                    // The SN write reports under 10024 rather than 10037, including its own
                    // not-connected error.
                    handleStringSetting(config.getSettingData(), bufferSize);
                    return;
                default:
                    break;
            }
        }
        if (bufferSize != null) {
            bufferSize.onError(10037, 3498, "不能支持这种设备数据类型");
        }
    }

    /**
     * handleStringSetting writes the SN (the license) as the other families do: it wakes the
     * device, clears the license written before when rewriting (82), writes the new one (81) and
     * reports under 10024. Data that is not a CSDeviceSettingWriteSnData gets no callback.
     */
    private void handleStringSetting(Object settingData, final CSBaseListener bufferSize) {
        if (!(settingData instanceof CSDeviceSettingWriteSnData)) {
            return;
        }
        final CSDeviceSettingWriteSnData snData = (CSDeviceSettingWriteSnData) settingData;
        // This check runs before any pipeline exists, so the not-connected error reaches the
        // caller synchronously on the caller's thread. The other setters check the connection only
        // when their pipeline subscribes.
        if (!CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState()) {
            if (bufferSize != null) {
                bufferSize.onError(10024, 3405, "设备未连接");
            }
            return;
        }
        // Three steps, 300 ms apart, each waiting for its reply through writeLicenseListener: the
        // wake (300 ms timeout), the reset only when isRewrite() is true (2000 ms), then the write
        // (5000 ms). A first write sends the device two commands and a rewrite sends three. A
        // failed reset stops the chain before the write.
        sendLicenseStep(new ZFLowPowerCmd(0), 300).delay(300, TimeUnit.MILLISECONDS)
                .flatMap(new Function<Integer, ObservableSource<Integer>>() {
                    @Override
                    public ObservableSource<Integer> apply(Integer cmd) throws Exception {
                        // Without a rewrite, the wake step's reply code passes straight on, so
                        // only the delay separates the wake from the write.
                        return snData.isRewrite() ? sendLicenseStep(new ZFResetLicenseCmd(), 2000) : Observable.just(cmd);
                    }
                }).delay(300, TimeUnit.MILLISECONDS)
                .flatMap(new Function<Integer, ObservableSource<Integer>>() {
                    @Override
                    public ObservableSource<Integer> apply(Integer cmd) throws Exception {
                        CSLOG.d(TAG, "开始写入序列号");
                        return sendLicenseStep(new ZFWriteLicenseCmd(snData.getLicense()), 5000);
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Integer>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Integer cmd) {
                        // Only the write step's value reaches here, because each flatMap replaces
                        // the earlier step's value. The caller gets an empty string under 10024.
                        if (bufferSize != null) {
                            bufferSize.onSuccess(10024, "");
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (bufferSize != null) {
                            if (e instanceof CSOkHttpError) {
                                bufferSize.onError(10024, ((CSOkHttpError) e).getType(), e.getMessage());
                            } else {
                                // A throwable that is not a CSOkHttpError is reported as 109 with
                                // a write-failed message.
                                bufferSize.onError(10024, 109, "写入失败");
                            }
                        }
                        // Calls this observer's own onComplete to reuse its listener cleanup;
                        // RxJava does not call onComplete after onError.
                        onComplete();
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
     * One step of the SN write: sends cmd and waits for its reply. The wake (114, answered 114 or
     * 226) goes on after an error too; an error on the reset or the write ends the request.
     */
    private Observable<Integer> sendLicenseStep(final CSBaseCmd cmd, final long timeout) {
        return Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(final ObservableEmitter<Integer> emitter) throws Exception {
                // Removing the previous step's listener first means each step's listener replaces
                // the one before it rather than sitting beside it.
                if (writeLicenseListener != null) {
                    DraraLorManager.getInstance().removeListener(writeLicenseListener);
                }
                final boolean wake = cmd instanceof ZFLowPowerCmd;
                writeLicenseListener = new CSCmdListener() {
                    @Override
                    public void onSuccess(int cmdType, Object data) {
                        // Replies are matched on the sent command's own getType(), so one listener
                        // body serves all three steps. For example, only a reply whose cmd equals
                        // ZFWriteLicenseCmd's type completes the write step.
                        if (cmd.getType() == cmdType || (wake && 226 == cmdType)) {
                            emitter.onNext(cmdType);
                            emitter.onComplete();
                        }
                    }

                    @Override
                    public void onError(int cmdType, int errorType, String error) {
                        if (wake && (114 == cmdType || 226 == cmdType)) {
                            emitter.onNext(cmdType);
                            emitter.onComplete();
                        } else if (cmd.getType() == cmdType) {
                            emitter.onError(new CSOkHttpError(errorType, error));
                        }
                    }
                };
                DraraLorManager.getInstance().addListener(writeLicenseListener);
                DraraLorManager.getInstance().sendCmd(cmd, timeout);
            }
        });
    }

    /**
     * Wake stage, a 300 ms delay, then the caller's ZFSendNotifyContentCmd with a 4000 ms timeout.
     * A 99 reply completes with onSuccess(10058, null), an error on 99 fails with its type, and a
     * throw while sending becomes 101. There is no subscribeOn, so the connection check and wake
     * command run on the caller's thread. delay moves the later stage onto RxJava's computation
     * scheduler.
     */
    private void sendNotifyContent(ZFSendNotifyContentCmd sendNotifyContentCmd, CSBaseListener bufferSize) {
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                if (notifyContentListener != null) {
                    DraraLorManager.getInstance().removeListener(notifyContentListener);
                }
                if (CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState()) {
                    notifyContentListener = new CSCmdListener() {

                        @Override
                        public void onSuccess(int cmd, Object data) {
                            if (114 == cmd || 226 == cmd) {
                                emitter.onNext("");
                                emitter.onComplete();
                            }
                        }

                        @Override
                        public void onError(int cmd, int errorType, String error) {
                            if (114 == cmd || 226 == cmd) {
                                emitter.onNext("");
                                emitter.onComplete();
                            }
                        }
                    };
                    DraraLorManager.getInstance().addListener(notifyContentListener);
                    DraraLorManager.getInstance().sendCmd(new ZFLowPowerCmd(0), 300);
                } else {
                    emitter.onError(new CSOkHttpError(3405, "设备未连接"));
                }

            }
        }).delay(300, TimeUnit.MILLISECONDS).flatMap(new Function<String, ObservableSource<CSMeasureResponse>>() {
            @Override
            public ObservableSource<CSMeasureResponse> apply(String s) throws Exception {
                if (notifyContentListener != null) {
                    DraraLorManager.getInstance().removeListener(notifyContentListener);
                }
                CSLOG.d(TAG, "发送通知内容");
                return Observable.create(new ObservableOnSubscribe<CSMeasureResponse>() {
                    @Override
                    public void subscribe(ObservableEmitter<CSMeasureResponse> emitter) throws Exception {

                        notifyContentListener = new CSCmdListener() {

                            @Override
                            public void onSuccess(int cmd, Object data) {
                                if (99 == cmd) {
                                    CSLOG.d(TAG, "发送通知内容:" + cmd);
                                    // An empty CSMeasureResponse is enough, since onNext reports
                                    // null data.
                                    emitter.onNext(new CSMeasureResponse());
                                    emitter.onComplete();
                                }
                            }

                            @Override
                            public void onError(int cmd, int errorType, String error) {
                                if (99 == cmd) {
                                    emitter.onError(new CSOkHttpError(errorType, error));
                                }

                            }
                        };
                        try {
                            DraraLorManager.getInstance().addListener(notifyContentListener);
                            DraraLorManager.getInstance().sendCmd(sendNotifyContentCmd, 4000);
                        } catch (Exception e) {
                            e.printStackTrace();
                            emitter.onError(new CSOkHttpError(101, "请确认设置的参数是否合法"));
                        }
                    }
                });

            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CSMeasureResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(CSMeasureResponse buffer) {

                        if (bufferSize != null) {
                            bufferSize.onSuccess(10058, null);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (notifyContentListener != null) {
                            DraraLorManager.getInstance().removeListener(notifyContentListener);
                            notifyContentListener = null;
                        }
                        if (bufferSize != null) {
                            // A throwable that is not a CSOkHttpError becomes 1007 with the fixed
                            // message below.
                            if (e != null && e instanceof CSOkHttpError) {
                                bufferSize.onError(10058,
                                        ((CSOkHttpError) e).getType(), e.getMessage());
                            } else {
                                bufferSize.onError(10058,
                                        1007, "发送计步目标失败");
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
     * Single-stage write with no wake step: ZFSendNotifyOnOffCmd is built from the list and sent
     * with a 4000 ms timeout, and a 98 reply reports onSuccess(10057, null). The command is built
     * inside the try, so a throw while building or sending it ends as error 101. When the device
     * is not connected the error is 3405.
     */
    private void setNotifyOnOff(ArrayList<NotifyOnOffCmdData> notifyOnOff, CSBaseListener bufferSize) {
        Observable.create(new ObservableOnSubscribe<CSMeasureResponse>() {
            @Override
            public void subscribe(ObservableEmitter<CSMeasureResponse> emitter) throws Exception {
                if (CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState()) {
                    if (notifyOnOffListener != null) {
                        DraraLorManager.getInstance().removeListener(notifyOnOffListener);
                    }
                    CSLOG.d(TAG, "发送通知设置开关");
                    notifyOnOffListener = new CSCmdListener() {

                        @Override
                        public void onSuccess(int cmd, Object data) {
                            if (98 == cmd) {
                                CSLOG.d(TAG, "发送通知设置开关:");
                                emitter.onNext(new CSMeasureResponse());
                                emitter.onComplete();
                            }
                        }

                        @Override
                        public void onError(int cmd, int errorType, String error) {
                            if (98 == cmd) {
                                emitter.onError(new CSOkHttpError(errorType, error));
                            }

                        }
                    };
                    try {
                        DraraLorManager.getInstance().addListener(notifyOnOffListener);
                        DraraLorManager.getInstance().sendCmd(new ZFSendNotifyOnOffCmd(notifyOnOff), 4000);
                    } catch (Exception e) {
                        emitter.onError(new CSOkHttpError(101, "请确认设置的参数是否合法"));
                    }
                } else {
                    emitter.onError(new CSOkHttpError(3405, "请先连接设备"));
                }
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CSMeasureResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(CSMeasureResponse buffer) {

                        if (bufferSize != null) {
                            bufferSize.onSuccess(10057, null);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (notifyOnOffListener != null) {
                            DraraLorManager.getInstance().removeListener(notifyOnOffListener);
                            notifyOnOffListener = null;
                        }
                        if (bufferSize != null) {
                            if (e != null && e instanceof CSOkHttpError) {
                                bufferSize.onError(10057,
                                        ((CSOkHttpError) e).getType(), e.getMessage());
                            } else {
                                bufferSize.onError(10057,
                                        1007, "发送计步目标失败");
                            }
                        }
                    }

                    @Override
                    public void onComplete() {
                        if (notifyOnOffListener != null) {
                            DraraLorManager.getInstance().removeListener(notifyOnOffListener);
                            notifyOnOffListener = null;
                        }
                    }
                });
    }

    /**
     * Single-stage write of the step target: the setting data is unboxed to int and sent in
     * ZFStepTargetSetCmd with a 4000 ms timeout, and an 89 reply reports onSuccess(10046, null).
     * The listener is added before the cast. When a null or non-Integer value throws, the
     * error-101 path is what removes the listener again.
     */
    private void setStepTarget(CSDeviceSettingConfig config, CSBaseListener bufferSize) {
        Observable.create(new ObservableOnSubscribe<CSMeasureResponse>() {
            @Override
            public void subscribe(ObservableEmitter<CSMeasureResponse> emitter) throws Exception {
                if (CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState()) {
                    if (stepTargetListener != null) {
                        DraraLorManager.getInstance().removeListener(stepTargetListener);
                    }
                    CSLOG.d(TAG, "发送计步目标");
                    stepTargetListener = new CSCmdListener() {

                        @Override
                        public void onSuccess(int cmd, Object data) {
                            if (89 == cmd) {
                                CSLOG.d(TAG, "发送计步目标:");
                                emitter.onNext(new CSMeasureResponse());
                                emitter.onComplete();
                            }
                        }

                        @Override
                        public void onError(int cmd, int errorType, String error) {
                            if (89 == cmd) {
                                emitter.onError(new CSOkHttpError(errorType, error));
                            }

                        }
                    };
                    try {
                        DraraLorManager.getInstance().addListener(stepTargetListener);
                        int step = (int) config.getSettingData();
                        DraraLorManager.getInstance().sendCmd(new ZFStepTargetSetCmd(step), 4000);
                    } catch (Exception e) {
                        emitter.onError(new CSOkHttpError(101, "请确认设置的参数是否合法"));
                    }
                } else {
                    emitter.onError(new CSOkHttpError(3405, "请先连接设备"));
                }
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CSMeasureResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(CSMeasureResponse buffer) {

                        if (bufferSize != null) {
                            bufferSize.onSuccess(10046, null);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (stepTargetListener != null) {
                            DraraLorManager.getInstance().removeListener(stepTargetListener);
                            stepTargetListener = null;
                        }
                        if (bufferSize != null) {
                            if (e != null && e instanceof CSOkHttpError) {
                                bufferSize.onError(10046,
                                        ((CSOkHttpError) e).getType(), e.getMessage());
                            } else {
                                bufferSize.onError(10046,
                                        1007, "发送计步目标失败");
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
     * Pushes weather in three steps. Stage one sends the wake command and emits 7 when it succeeds
     * and 6 when it errors. After 300 ms, WakeCheckFunction takes that value, and the last stage
     * sends ZFWeatherCmd with a 5000 ms timeout. An 87 reply, or an error of type 110 on 87,
     * reports onSuccess(10044, null); other errors on 87 fail with their type.
     */
    private void sendWeather(CSDeviceSettingConfig config, CSBaseListener bufferSize) {
        Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
                if (CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState()) {
                    if (weatherListener != null) {
                        DraraLorManager.getInstance().removeListener(weatherListener);
                    }
                    CSLOG.d(TAG, "退出低功耗");
                    weatherListener = new CSCmdListener() {

                        boolean done = false;

                        @Override
                        public void onSuccess(int cmd, Object data) {
                            // The values 7 and 6 tell the next step whether the wake succeeded or
                            // failed; setSitTips and setAlarmOrDrug use the same pair.
                            if (114 == cmd || 226 == cmd) {
                                done = true;
                                emitter.onNext(7);
                                emitter.onComplete();
                            }
                        }

                        @Override
                        public void onError(int cmd, int errorType, String error) {
                            if (114 == cmd || 226 == cmd) {
                                emitter.onNext(6);
                                emitter.onComplete();
                            }
                        }
                    };
                    DraraLorManager.getInstance().addListener(weatherListener);
                    DraraLorManager.getInstance().sendCmd(new ZFLowPowerCmd(0), 300);
                } else {
                    emitter.onError(new CSOkHttpError(3405, "请先连接设备"));
                }
            }
        }).subscribeOn(Schedulers.io()).delay(300, TimeUnit.MILLISECONDS).flatMap(new WakeCheckFunction(this)).flatMap(new Function<Integer, ObservableSource<CSMeasureResponse>>() {
            @Override
            public ObservableSource<CSMeasureResponse> apply(Integer integer) throws Exception {
                if (weatherListener != null) {
                    DraraLorManager.getInstance().removeListener(weatherListener);
                }
                CSLOG.d(TAG, "发送天气");
                return Observable.create(new ObservableOnSubscribe<CSMeasureResponse>() {
                    @Override
                    public void subscribe(ObservableEmitter<CSMeasureResponse> emitter) throws Exception {
                        weatherListener = new CSCmdListener() {

                            @Override
                            public void onSuccess(int cmd, Object data) {
                                if (87 == cmd) {
                                    CSLOG.d(TAG, "发送天气成功:");
                                    emitter.onNext(new CSMeasureResponse());
                                    emitter.onComplete();
                                }
                            }

                            @Override
                            public void onError(int cmd, int errorType, String error) {
                                if (87 == cmd) {
                                    // An error of type 110 on cmd 87 is taken as success. The
                                    // isDisposed check skips emitting once the pipeline has been
                                    // disposed.
                                    if (errorType == 110) {
                                        if (!emitter.isDisposed()) {
                                            emitter.onNext(new CSMeasureResponse());
                                            emitter.onComplete();
                                        }
                                    } else {
                                        emitter.onError(new CSOkHttpError(errorType, error));
                                    }
                                }
                            }
                        };
                        DraraLorManager.getInstance().addListener(weatherListener);
                        // Stored weather takes precedence. The config's list is used only when
                        // nothing is stored, and only if it is an ArrayList.
                        ArrayList<WeatherBean> weatherBeanList = CSPreferenceSettingUtils.getWeather();
                        if (weatherBeanList == null && config != null && config.getSettingData() != null
                                && (config.getSettingData() instanceof ArrayList)) {
                            weatherBeanList = (ArrayList<WeatherBean>) config.getSettingData();
                        }
                        // Temperatures go out in the unit picked on the weather push screen.
                        weatherBeanList = WeatherUnit.toDeviceUnit(weatherBeanList);
                        // Null here, after the unit conversion, means there is nothing to send and
                        // gives error 101. An empty list instead throws on get(0) and is reported
                        // as 3700.
                        if (weatherBeanList != null) {
                            try {
                                long time;
                                Calendar c = Calendar.getInstance();
                                String format = "yyyy-MM-dd";
                                // The date pattern follows the length of the first entry's
                                // datatime. More than 10 characters uses yyyy-MM-dd HH:mm:ss,
                                // fewer than 10 uses yyyyMMdd, and exactly 10 uses yyyy-MM-dd. A
                                // null datatime throws here and becomes 3700.
                                if (weatherBeanList.get(0).getDatatime().length() > 10) {
                                    format = "yyyy-MM-dd HH:mm:ss";
                                } else if (weatherBeanList.get(0).getDatatime().length() < 10) {
                                    format = "yyyyMMdd";
                                }
                                time = CSDateFormatUtil.getLong(weatherBeanList.get(0).getDatatime(), format);
                                c.setTimeInMillis(time);
                                int year = c.get(Calendar.YEAR);
                                // Calendar.MONTH is zero-based, so adding 1 gives 1 for January
                                // through 12 for December.
                                int month = c.get(Calendar.MONTH) + 1;
                                int day = c.get(Calendar.DAY_OF_MONTH);
                                int hour = c.get(Calendar.HOUR_OF_DAY);
                                int minute = c.get(Calendar.MINUTE);

                                //有三天的情况
                                if (weatherBeanList.size() >= 3) {
                                    // With three or more entries, entry 0 supplies the full
                                    // current conditions and entries 1 and 2 supply only adcode,
                                    // high and low; entries beyond index 2 are not sent. An empty
                                    // humidity is sent as 0. A non-numeric humidity throws
                                    // NumberFormatException and is caught below as 3700.
                                    DraraLorManager.getInstance().sendCmd(new ZFWeatherCmd(weatherBeanList.get(0).getAdCode(),
                                            weatherBeanList.get(0).getCity(), year, month, day, hour, minute,
                                            TextUtils.isEmpty(weatherBeanList.get(0).getHumidity()) ? 0 : Integer.parseInt(weatherBeanList.get(0).getHumidity()),
                                            weatherBeanList.get(0).getTemp(),
                                            weatherBeanList.get(0).getTempHigh(), weatherBeanList.get(0).getTempLow(), weatherBeanList.get(0).getWindInfo(),
                                            weatherBeanList.get(1).getAdCode(), weatherBeanList.get(1).getTempHigh(), weatherBeanList.get(1).getTempLow(),
                                            weatherBeanList.get(2).getAdCode(), weatherBeanList.get(2).getTempHigh(), weatherBeanList.get(2).getTempLow()), 5000);
                                } else {
                                    // With one or two entries, the six forecast fields are sent as
                                    // 0, so a second entry has no effect.
                                    DraraLorManager.getInstance().sendCmd(new ZFWeatherCmd(weatherBeanList.get(0).getAdCode(),
                                            weatherBeanList.get(0).getCity(), year, month, day, hour, minute,
                                            TextUtils.isEmpty(weatherBeanList.get(0).getHumidity()) ? 0 : Integer.parseInt(weatherBeanList.get(0).getHumidity()),
                                            weatherBeanList.get(0).getTemp(),
                                            weatherBeanList.get(0).getTempHigh(), weatherBeanList.get(0).getTempLow(), weatherBeanList.get(0).getWindInfo(),
                                            0, 0, 0, 0, 0, 0), 5000);
                                }
                            } catch (Exception e) {
                                // Any parse or index failure while building the command lands
                                // here. The listener already added stays registered until onError
                                // removes it.
                                e.printStackTrace();
                                emitter.onError(new CSOkHttpError(3700, "天气解析失败"));
                            }

                        } else {
                            emitter.onError(new CSOkHttpError(101, "没有天气数据下发"));
                        }
                    }
                });
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CSMeasureResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(CSMeasureResponse buffer) {

                        if (bufferSize != null) {
                            bufferSize.onSuccess(10044, null);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (weatherListener != null) {
                            DraraLorManager.getInstance().removeListener(weatherListener);
                            weatherListener = null;
                        }
                        if (bufferSize != null) {
                            if (e != null && e instanceof CSOkHttpError) {
                                bufferSize.onError(10044,
                                        ((CSOkHttpError) e).getType(), e.getMessage());
                            } else {
                                bufferSize.onError(10044,
                                        1007, "发送天气失败");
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
     * Writes the sedentary reminder. Stage one sends the wake command and emits 7 on success or 6
     * on error. After 300 ms, LowPowerExitMapper either passes 7 on or, for 6, runs the retrying
     * wake in LowPowerExitSubscriber. The last stage sends config's setting data, which must be a
     * ZFSitTipsCmd, with a 3000 ms timeout, and an 86 reply reports onSuccess(10042, null).
     */
    private void setSitTips(CSDeviceSettingConfig config, CSBaseListener bufferSize) {
        Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
                if (CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState()) {
                    if (sitTipsListener != null) {
                        DraraLorManager.getInstance().removeListener(sitTipsListener);
                    }
                    CSLOG.d(TAG, "退出低功耗");
                    sitTipsListener = new CSCmdListener() {

                        boolean done = false;

                        @Override
                        public void onSuccess(int cmd, Object data) {
                            if (114 == cmd || 226 == cmd) {
                                done = true;
                                emitter.onNext(7);
                                emitter.onComplete();
                            }
                        }

                        @Override
                        public void onError(int cmd, int errorType, String error) {
                            if (114 == cmd || 226 == cmd) {
                                emitter.onNext(6);
                                emitter.onComplete();
                            }
                        }
                    };
                    DraraLorManager.getInstance().addListener(sitTipsListener);
                    DraraLorManager.getInstance().sendCmd(new ZFLowPowerCmd(0), 300);
                } else {
                    emitter.onError(new CSOkHttpError(3405, "请先连接设备"));
                }
            }
        }).subscribeOn(Schedulers.io()).delay(300, TimeUnit.MILLISECONDS).flatMap(new LowPowerExitMapper(this)).flatMap(new Function<Integer, ObservableSource<CSMeasureResponse>>() {
            @Override
            public ObservableSource<CSMeasureResponse> apply(Integer integer) throws Exception {
                if (sitTipsListener != null) {
                    // LowPowerExitMapper has already removed the first wake listener. This second
                    // removal covers the listener that LowPowerExitSubscriber installed when it
                    // retried.
                    DraraLorManager.getInstance().removeListener(sitTipsListener);
                }
                CSLOG.d(TAG, "设置久坐提醒");
                return Observable.create(new ObservableOnSubscribe<CSMeasureResponse>() {
                    @Override
                    public void subscribe(ObservableEmitter<CSMeasureResponse> emitter) throws Exception {
                        sitTipsListener = new CSCmdListener() {

                            @Override
                            public void onSuccess(int cmd, Object data) {
                                if (86 == cmd) {
                                    CSLOG.d(TAG, "设置久坐提醒成功");
                                    emitter.onNext(new CSMeasureResponse(210, null));
                                    emitter.onComplete();
                                }
                            }

                            @Override
                            public void onError(int cmd, int errorType, String error) {
                                if (86 == cmd) {
                                    emitter.onError(new CSOkHttpError(errorType, error));
                                }
                            }
                        };
                        if (config != null) {
                            DraraLorManager.getInstance().addListener(sitTipsListener);
                            try {
                                // Setting data that is not a ZFSitTipsCmd throws
                                // ClassCastException and is reported as 1008.
                                ZFSitTipsCmd zfAlarmSetCmd = (ZFSitTipsCmd) config.getSettingData();
                                DraraLorManager.getInstance().sendCmd(zfAlarmSetCmd, 3000);
                            } catch (Exception e) {
                                emitter.onError(new CSOkHttpError(1008,
                                        "数据组装异常，请检查配置数据项是否传正确"));
                            }
                        }
                    }
                });
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CSMeasureResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(CSMeasureResponse buffer) {

                        if (bufferSize != null) {
                            bufferSize.onSuccess(10042, null);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (sitTipsListener != null) {
                            DraraLorManager.getInstance().removeListener(sitTipsListener);
                            sitTipsListener = null;
                        }
                        if (bufferSize != null) {
                            if (e != null && e instanceof CSOkHttpError) {
                                bufferSize.onError(10042,
                                        ((CSOkHttpError) e).getType(), e.getMessage());
                            } else {
                                bufferSize.onError(10042,
                                        1007, "设置久坐提醒失败");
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
     * Writes alarms or drug entries using the same 7/6 wake stage, a 300 ms delay and
     * LowPowerWakeFunction. The final stage picks ZFAlarmSetCmd or ZFDrugSetCmd from the setting
     * type and builds it from the setting data as a raw ArrayList. It sends the command with a
     * 3000 ms timeout and treats a reply on 85 or 88 as success, reported as onSuccess(10040,
     * null).
     */
    private void setAlarmOrDrug(CSDeviceSettingConfig config, CSBaseListener bufferSize) {
        Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
                if (CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState()) {
                    if (alarmListener != null) {
                        DraraLorManager.getInstance().removeListener(alarmListener);
                    }
                    CSLOG.d(TAG, "退出低功耗");
                    alarmListener = new CSCmdListener() {

                        boolean done = false;

                        @Override
                        public void onSuccess(int cmd, Object data) {
                            if (114 == cmd || 226 == cmd) {
                                done = true;
                                emitter.onNext(7);
                                emitter.onComplete();
                            }
                        }

                        @Override
                        public void onError(int cmd, int errorType, String error) {
                            if (114 == cmd || 226 == cmd) {
                                emitter.onNext(6);
                                emitter.onComplete();
                            }
                        }
                    };
                    DraraLorManager.getInstance().addListener(alarmListener);
                    DraraLorManager.getInstance().sendCmd(new ZFLowPowerCmd(0), 300);
                } else {
                    emitter.onError(new CSOkHttpError(3405, "请先连接设备"));
                }
            }
        }).subscribeOn(Schedulers.io()).delay(300, TimeUnit.MILLISECONDS).flatMap(new LowPowerWakeFunction(this)).flatMap(new Function<Integer, ObservableSource<CSMeasureResponse>>() {
            @Override
            public ObservableSource<CSMeasureResponse> apply(Integer integer) throws Exception {
                if (alarmListener != null) {
                    DraraLorManager.getInstance().removeListener(alarmListener);
                }
                CSLOG.d(TAG, "设置闹钟");
                return Observable.create(new ObservableOnSubscribe<CSMeasureResponse>() {
                    @Override
                    public void subscribe(ObservableEmitter<CSMeasureResponse> emitter) throws Exception {
                        alarmListener = new CSCmdListener() {

                            @Override
                            public void onSuccess(int cmd, Object data) {
                                if (85 == cmd || 88 == cmd) {
                                    CSLOG.d(TAG, "设置闹钟成功");
                                    emitter.onNext(new CSMeasureResponse(210, null));
                                    emitter.onComplete();
                                }
                            }

                            @Override
                            public void onError(int cmd, int errorType, String error) {
                                if (85 == cmd || 88 == cmd) {
                                    emitter.onError(new CSOkHttpError(errorType, error));
                                }
                            }
                        };
                        if (config != null) {
                            DraraLorManager.getInstance().addListener(alarmListener);
                            // Null data still sends a command, built with a null list, rather than
                            // failing.
                            if (config.getSettingData() == null) {
                                if (config.getSettingType() == CSDeviceSettingConfig.DEVICE_SETTING_TYPE_ALARM) {
                                    DraraLorManager.getInstance().sendCmd(new ZFAlarmSetCmd(null), 3000);
                                } else if (config.getSettingType() == CSDeviceSettingConfig.DEVICE_SETTING_TYPE_DRUG_INFO) {
                                    DraraLorManager.getInstance().sendCmd(new ZFDrugSetCmd(null), 3000);
                                }
                            } else {
                                try {
                                    if (config.getSettingType() == CSDeviceSettingConfig.DEVICE_SETTING_TYPE_ALARM) {
                                        ZFAlarmSetCmd zfAlarmSetCmd = new ZFAlarmSetCmd((ArrayList) config.getSettingData());
                                        DraraLorManager.getInstance().sendCmd(zfAlarmSetCmd, 3000);
                                    } else if (config.getSettingType() == CSDeviceSettingConfig.DEVICE_SETTING_TYPE_DRUG_INFO) {
                                        ZFDrugSetCmd zfAlarmSetCmd = new ZFDrugSetCmd((ArrayList) config.getSettingData());
                                        DraraLorManager.getInstance().sendCmd(zfAlarmSetCmd, 3000);
                                    }
                                } catch (Exception e) {
                                    emitter.onError(new CSOkHttpError(1008,
                                            "数据组装异常，请检查配置数据项是否传正确"));
                                }
                            }
                        }
                    }
                });
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CSMeasureResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(CSMeasureResponse buffer) {

                        if (bufferSize != null) {
                            bufferSize.onSuccess(10040, null);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (alarmListener != null) {
                            DraraLorManager.getInstance().removeListener(alarmListener);
                            alarmListener = null;
                        }
                        if (bufferSize != null) {
                            if (e != null && e instanceof CSOkHttpError) {
                                bufferSize.onError(10040,
                                        ((CSOkHttpError) e).getType(), e.getMessage());
                            } else {
                                bufferSize.onError(10040,
                                        1007, "闹钟设置失败");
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
     * Single-stage command with no wake step: ZFFoundWatchSetCmd with a 4000 ms timeout. A 91
     * reply reports onSuccess(10045, null), and an error on 91 fails with its own type.
     */
    private void findWatch(CSDeviceSettingConfig config, CSBaseListener bufferSize) {
        Observable.create(new ObservableOnSubscribe<CSMeasureResponse>() {
            @Override
            public void subscribe(ObservableEmitter<CSMeasureResponse> emitter) throws Exception {
                if (CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState()) {
                    if (findWatchListener != null) {
                        DraraLorManager.getInstance().removeListener(findWatchListener);
                    }
                    CSLOG.d(TAG, "发送找手表");
                    findWatchListener = new CSCmdListener() {

                        @Override
                        public void onSuccess(int cmd, Object data) {
                            if (91 == cmd) {
                                CSLOG.d(TAG, "发送找手表成功");
                                emitter.onNext(new CSMeasureResponse());
                                emitter.onComplete();
                            }
                        }

                        @Override
                        public void onError(int cmd, int errorType, String error) {
                            if (91 == cmd) {
                                emitter.onError(new CSOkHttpError(errorType, error));
                            }

                        }
                    };
                    try {
                        DraraLorManager.getInstance().addListener(findWatchListener);
                        DraraLorManager.getInstance().sendCmd(new ZFFoundWatchSetCmd(), 4000);
                    } catch (Exception e) {
                        emitter.onError(new CSOkHttpError(101, "请确认设置的参数是否合法"));
                    }
                } else {
                    emitter.onError(new CSOkHttpError(3405, "请先连接设备"));
                }
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CSMeasureResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(CSMeasureResponse buffer) {

                        if (bufferSize != null) {
                            bufferSize.onSuccess(10045, null);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (findWatchListener != null) {
                            DraraLorManager.getInstance().removeListener(findWatchListener);
                            findWatchListener = null;
                        }
                        if (bufferSize != null) {
                            if (e != null && e instanceof CSOkHttpError) {
                                bufferSize.onError(10045,
                                        ((CSOkHttpError) e).getType(), e.getMessage());
                            } else {
                                bufferSize.onError(10045,
                                        1007, "发送天气失败");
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

    // ========== 连接管理接口 ==========
    @Override
    public void bindDevice(CSDeviceInfo connectDeviceInfo, CSBaseListener bufferSize) {
        // Clearing isUpdating lets updateDevice start at once after this call. Update steps still
        // pending that check the flag then complete without sending.
        isUpdating = false;
        // A bind whose start is more than 30000 ms old no longer blocks. For example, a bind left
        // hanging from 10 s ago makes this call fail with 3421, while one from 40 s ago is
        // overridden and a new chain starts alongside it.
        if (System.currentTimeMillis() - lastConnectTime > 30000) {
            isConnecting = false;
        }
        if (!isConnecting) {
            lastConnectTime = System.currentTimeMillis();
            isConnecting = true;
            CSLOG.i(TAG, "initConnect  " + connectDeviceInfo.toString());
            // Sets up the protocol work manager for this connection's type, the protocol constant
            // and the data source before any command is sent. parseData uses the same protocol
            // constant.
            CSProtocolWorkManager.getInstance().
                    initProtocolWorkManager(connectDeviceInfo.getDeviceConnectType(),
                            CSConstant.PROTOCOL_TYPE_NEW_CHANG_SANG_COMMON,
                            connectDeviceInfo.getDataSource());
            // The bind chain, with 150 ms between steps: pin code, WorkStateStarter, activation or
            // user check, conditional time sync, VersionFetchFunction, a license read when none is
            // known, step target, then weather. Every step shares connectListener and removes the
            // previous listener first. The pin command goes out 200 ms after setup. Any step error
            // ends the chain in onError, and success is reported in onComplete.
            Observable.just(connectDeviceInfo).delay(200, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io()).flatMap(new Function<CSDeviceInfo, ObservableSource<CSDeviceInfo>>() {
                @Override
                public ObservableSource<CSDeviceInfo> apply(CSDeviceInfo deviceInfo) throws Exception {
                    if (connectListener != null) {
                        DraraLorManager.getInstance().removeListener(connectListener);
                    }
                    CSLOG.d(TAG, "开始发送连接密码");
                    return Observable.create(new ObservableOnSubscribe<CSDeviceInfo>() {
                        @Override
                        public void subscribe(ObservableEmitter<CSDeviceInfo> emitter) throws Exception {

                            connectListener = new CSCmdListener() {

                                int pinRetry = 0;

                                @Override
                                public void onSuccess(int cmd, Object data) {
                                    if (22 == cmd) {
                                        CSLOG.d(TAG, "发送连接密码成功");
                                        if (!emitter.isDisposed()) {
                                            emitter.onNext(deviceInfo);
                                            emitter.onComplete();
                                        }
                                    }
                                }

                                @Override
                                public void onError(int cmd, int errorType, String error) {
                                    if (22 == cmd) {
                                        // A first error of type 102 resends the pin once and keeps
                                        // the same listener, whose pinRetry is now 1. A second
                                        // 102, or any other error except 110, fails the bind. Type
                                        // 110 lets the bind continue as if the pin had been
                                        // accepted.
                                        if (errorType == 102 && pinRetry <= 0) {
                                            pinRetry = 1;
                                            try {
                                                DraraLorManager.getInstance().sendCmd(new ZFSendConnectPinCodeCmd(), 3000);
                                            } catch (CSNoInitException e) {
                                                e.printStackTrace();
                                            }
                                        } else if (errorType == 110) {
                                            if (!emitter.isDisposed()) {
                                                emitter.onNext(deviceInfo);
                                                emitter.onComplete();
                                            }
                                        } else {
                                            emitter.onError(new CSOkHttpError(errorType, error));
                                        }
                                    }
                                }
                            };
                            DraraLorManager.getInstance().addListener(connectListener);
                            DraraLorManager.getInstance().sendCmd(new ZFSendConnectPinCodeCmd(), 3000);
                        }
                    });

                }
            }).delay(150, TimeUnit.MILLISECONDS).flatMap(new WorkStateStarter(this, connectDeviceInfo)).delay(150, TimeUnit.MILLISECONDS).flatMap(new Function<CSDeviceInfo, ObservableSource<CSDeviceInfo>>() {
                @Override
                public ObservableSource<CSDeviceInfo> apply(CSDeviceInfo deviceInfo) throws Exception {
                    // Picks the next command from the device info. Work state 4 always activates.
                    // Otherwise the login pid is compared with the device's userId: a mismatch
                    // activates too, while a match goes straight to syncTime.
                    if (connectListener != null) {
                        DraraLorManager.getInstance().removeListener(connectListener);
                    }
                    if (deviceInfo != null && deviceInfo.getWorkState() == 4) {
                        CSLOG.d(TAG, "激活设备");
                        return Observable.create(new ObservableOnSubscribe<CSDeviceInfo>() {
                            @Override
                            public void subscribe(ObservableEmitter<CSDeviceInfo> emitter) throws Exception {
                                connectListener = new CSCmdListener() {
                                    @Override
                                    public void onSuccess(int cmd, Object data) {

                                        if (135 == cmd) {
                                            CSLOG.d(TAG, "激活状态：" + data);
                                            // An activation reply of 1 continues, and any other
                                            // value fails the bind with 3499.
                                            if ((int) data == 1) {
                                                if (!emitter.isDisposed()) {
                                                    emitter.onNext(deviceInfo);
                                                    emitter.onComplete();
                                                }
                                            } else {
                                                emitter.onError(new CSOkHttpError(3499, "用户不同意激活"));
                                            }
                                        }
                                    }

                                    @Override
                                    public void onError(int cmd, int errorType, String error) {
                                        // Errors on 135 or 10 are checked here. Type 110
                                        // continues, and any other type fails the bind.
                                        if (135 == cmd || 10 == cmd) {
                                            if (errorType == 110) {
                                                if (!emitter.isDisposed()) {
                                                    emitter.onNext(deviceInfo);
                                                    emitter.onComplete();
                                                }
                                            } else {
                                                emitter.onError(new CSOkHttpError(errorType, error));
                                            }
                                        }
                                    }
                                };
                                DraraLorManager.getInstance().addListener(connectListener);
                                // Activation sends the login pid as a string, the user's full name
                                // and 1, and allows 10000 ms, the longest timeout in the chain.
                                DraraLorManager.getInstance().sendCmd(new ZFSendActivateCmd("" + DraraLorAccountManager.getInstance().getLoginUserInfo().getPid(), DraraLorAccountManager.getInstance().getLoginUserInfo().getFullName(), 1), 10000);

                            }
                        });
                    } else {
                        String userId = "" + DraraLorAccountManager.getInstance().getLoginUserInfo().getPid();
                        CSLOG.d(TAG, "登录userId：" + userId + ",设备userId：" + deviceInfo.getUserId());
                        // equalsIgnoreCase returns false for a null device userId, so a device
                        // with no recorded user is reactivated as well.
                        if (!userId.equalsIgnoreCase(deviceInfo.getUserId())) {
                            //发送激活
                            CSLOG.i(TAG, "重新激活");
                            return Observable.create(new ObservableOnSubscribe<CSDeviceInfo>() {
                                @Override
                                public void subscribe(ObservableEmitter<CSDeviceInfo> emitter) throws Exception {
                                    connectListener = new CSCmdListener() {
                                        @Override
                                        public void onSuccess(int cmd, Object data) {

                                            if (135 == cmd) {
                                                CSLOG.d(TAG, "激活状态：" + data);
                                                if ((int) data == 1) {
                                                    if (!emitter.isDisposed()) {
                                                        emitter.onNext(deviceInfo);
                                                        emitter.onComplete();
                                                    }
                                                } else {
                                                    emitter.onError(new CSOkHttpError(3499, "用户不同意激活"));
                                                }
                                            }
                                        }

                                        @Override
                                        public void onError(int cmd, int errorType, String error) {
                                            if (135 == cmd || 10 == cmd) {
                                                if (errorType == 110) {
                                                    if (!emitter.isDisposed()) {
                                                        emitter.onNext(deviceInfo);
                                                        emitter.onComplete();
                                                    }
                                                } else {
                                                    emitter.onError(new CSOkHttpError(errorType, error));
                                                }
                                            }
                                        }
                                    };
                                    DraraLorManager.getInstance().addListener(connectListener);
                                    DraraLorManager.getInstance().sendCmd(new ZFSendActivateCmd("" + DraraLorAccountManager.getInstance().getLoginUserInfo().getPid(), DraraLorAccountManager.getInstance().getLoginUserInfo().getFullName(), 1), 10000);

                                }
                            });
                        } else {
                            CSLOG.d(TAG, "开始同步时间");
                            return syncTime(deviceInfo);
                        }
                    }
                }
            }).delay(150, TimeUnit.MILLISECONDS).flatMap(new Function<CSDeviceInfo, ObservableSource<CSDeviceInfo>>() {
                @Override
                public ObservableSource<CSDeviceInfo> apply(CSDeviceInfo deviceInfo) throws Exception {
                    if (connectListener != null) {
                        DraraLorManager.getInstance().removeListener(connectListener);
                    }
                    // Time sync is skipped when the work state is above 0 and not 4. For example,
                    // state 2 skips, while states 0 and 4 sync; a null deviceInfo also syncs.
                    if (deviceInfo != null && deviceInfo.getWorkState() > 0 && deviceInfo.getWorkState() != 4) {
                        CSLOG.d(TAG, "设备忙跳过同步时间");
                        return Observable.just(deviceInfo);
                    } else {
                        CSLOG.d(TAG, "开始同步时间");
                        return syncTime(deviceInfo);
                    }

                }
            }).delay(150, TimeUnit.MILLISECONDS).flatMap(new VersionFetchFunction(this, connectDeviceInfo)).delay(150, TimeUnit.MILLISECONDS).flatMap(new Function<CSDeviceInfo, ObservableSource<CSDeviceInfo>>() {
                @Override
                public ObservableSource<CSDeviceInfo> apply(CSDeviceInfo deviceInfo) throws Exception {
                    if (connectListener != null) {
                        DraraLorManager.getInstance().removeListener(connectListener);
                    }
                    // A license already on the device info skips the read. Otherwise any 208 reply
                    // continues, and when it carries a ZFLicenseResponse its license is stored on
                    // both the shared connected-device info and the caller's connectDeviceInfo.
                    if (deviceInfo != null && !TextUtils.isEmpty(deviceInfo.getLicense())) {
                        CSLOG.d(TAG, "设备忙跳过获取序列号");
                        return Observable.just(deviceInfo);
                    } else {
                        CSLOG.d(TAG, "开始获取序列号");
                        return Observable.create(new ObservableOnSubscribe<CSDeviceInfo>() {
                            @Override
                            public void subscribe(ObservableEmitter<CSDeviceInfo> emitter) throws Exception {
                                connectListener = new CSCmdListener() {

                                    @Override
                                    public void onSuccess(int cmd, Object data) {

                                        if (208 == cmd) {

                                            if (data != null && data instanceof ZFLicenseResponse) {
                                                ZFLicenseResponse licenseResponse = (ZFLicenseResponse) data;
                                                CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().setLicense(licenseResponse.getLicense());
                                                connectDeviceInfo.setLicense(licenseResponse.getLicense());
                                                CSLOG.d(TAG, "获取序列号成功:" + licenseResponse.getLicense());
                                            } else {
                                                CSLOG.d(TAG, "获取序列号失败");
                                            }
                                            // The bind continues even when the 208 reply carries
                                            // no usable license.
                                            emitter.onNext(deviceInfo);
                                            emitter.onComplete();
                                        }
                                    }

                                    @Override
                                    public void onError(int cmd, int errorType, String error) {
                                        // Errors on 83 or 208 of type 110 continue; any other type
                                        // fails the whole bind.
                                        if (83 == cmd
                                                || 208 == cmd) {
                                            if (errorType == 110) {
                                                if (!emitter.isDisposed()) {
                                                    emitter.onNext(deviceInfo);
                                                    emitter.onComplete();
                                                }
                                            } else {
                                                emitter.onError(new CSOkHttpError(errorType, error));
                                            }
                                        }
                                    }
                                };
                                DraraLorManager.getInstance().addListener(connectListener);
                                DraraLorManager.getInstance().sendCmd(new ZFGetLicenseCmd(), 5000);

                            }
                        });
                    }

                }
            }).delay(150, TimeUnit.MILLISECONDS).flatMap(new Function<CSDeviceInfo, ObservableSource<CSDeviceInfo>>() {
                @Override
                public ObservableSource<CSDeviceInfo> apply(CSDeviceInfo deviceInfo) throws Exception {
                    if (connectListener != null) {
                        DraraLorManager.getInstance().removeListener(connectListener);
                    }
                    return Observable.create(new ObservableOnSubscribe<CSDeviceInfo>() {
                        @Override
                        public void subscribe(ObservableEmitter<CSDeviceInfo> emitter) throws Exception {
                            CSLOG.d(TAG, "发送计步目标");
                            connectListener = new CSCmdListener() {

                                @Override
                                public void onSuccess(int cmd, Object data) {
                                    if (89 == cmd) {
                                        CSLOG.d(TAG, "发送计步目标成功");
                                        emitter.onNext(deviceInfo);
                                        emitter.onComplete();
                                    }
                                }

                                @Override
                                public void onError(int cmd, int errorType, String error) {
                                    if (89 == cmd) {
                                        if (errorType == 110) {
                                            if (!emitter.isDisposed()) {
                                                emitter.onNext(deviceInfo);
                                                emitter.onComplete();
                                            }
                                        } else {
                                            emitter.onError(new CSOkHttpError(errorType, error));
                                        }
                                    }
                                }
                            };
                            DraraLorManager.getInstance().addListener(connectListener);
                            // The step target comes from preferences keyed by the login pid, so
                            // the device gets the target stored for the user who is logged in.
                            int step = CSPreferenceSettingUtils.getStepTarget(DraraLorAccountManager.getInstance().getLoginUserInfo().getPid());
                            DraraLorManager.getInstance().sendCmd(new ZFStepTargetSetCmd(step), 4000);

                        }
                    });

                }
            }).delay(150, TimeUnit.MILLISECONDS).flatMap(new Function<CSDeviceInfo, ObservableSource<CSDeviceInfo>>() {
                @Override
                public ObservableSource<CSDeviceInfo> apply(CSDeviceInfo deviceInfo) throws Exception {
                    if (connectListener != null) {
                        DraraLorManager.getInstance().removeListener(connectListener);
                    }
                    return Observable.create(new ObservableOnSubscribe<CSDeviceInfo>() {
                        @Override
                        public void subscribe(ObservableEmitter<CSDeviceInfo> emitter) throws Exception {
                            connectListener = new CSCmdListener() {

                                @Override
                                public void onSuccess(int cmd, Object data) {
                                    if (87 == cmd) {
                                        CSLOG.d(TAG, "发送天气成功:");
                                        emitter.onNext(deviceInfo);
                                        emitter.onComplete();
                                    }
                                }

                                @Override
                                public void onError(int cmd, int errorType, String error) {
                                    if (87 == cmd) {
                                        if (errorType == 110) {
                                            if (!emitter.isDisposed()) {
                                                emitter.onNext(deviceInfo);
                                                emitter.onComplete();
                                            }
                                        } else {
                                            emitter.onError(new CSOkHttpError(errorType, error));
                                        }
                                    }
                                }
                            };
                            DraraLorManager.getInstance().addListener(connectListener);
                            // Only stored weather is used here, and it does not pass through
                            // WeatherUnit.toDeviceUnit. With nothing stored, the step passes
                            // deviceInfo on without sending.
                            ArrayList<WeatherBean> weatherBeanList = CSPreferenceSettingUtils.getWeather();
                            if (weatherBeanList != null) {
                                try {
                                    long time;
                                    Calendar c = Calendar.getInstance();
                                    String format = "yyyy-MM-dd";
                                    // Same date-pattern and three-entry rules as sendWeather, but
                                    // here a 3700 failure ends the whole bind.
                                    if (weatherBeanList.get(0).getDatatime().length() > 10) {
                                        format = "yyyy-MM-dd HH:mm:ss";
                                    } else if (weatherBeanList.get(0).getDatatime().length() < 10) {
                                        format = "yyyyMMdd";
                                    }
                                    time = CSDateFormatUtil.getLong(weatherBeanList.get(0).getDatatime(), format);
                                    c.setTimeInMillis(time);
                                    int year = c.get(Calendar.YEAR);
                                    int month = c.get(Calendar.MONTH) + 1;
                                    int day = c.get(Calendar.DAY_OF_MONTH);
                                    int hour = c.get(Calendar.HOUR_OF_DAY);
                                    int minute = c.get(Calendar.MINUTE);

                                    //有三天的情况
                                    if (weatherBeanList.size() >= 3) {
                                        DraraLorManager.getInstance().sendCmd(new ZFWeatherCmd(weatherBeanList.get(0).getAdCode(),
                                                weatherBeanList.get(0).getCity(), year, month, day, hour, minute,
                                                TextUtils.isEmpty(weatherBeanList.get(0).getHumidity()) ? 0 : Integer.parseInt(weatherBeanList.get(0).getHumidity()),
                                                weatherBeanList.get(0).getTemp(),
                                                weatherBeanList.get(0).getTempHigh(), weatherBeanList.get(0).getTempLow(), weatherBeanList.get(0).getWindInfo(),
                                                weatherBeanList.get(1).getAdCode(), weatherBeanList.get(1).getTempHigh(), weatherBeanList.get(1).getTempLow(),
                                                weatherBeanList.get(2).getAdCode(), weatherBeanList.get(2).getTempHigh(), weatherBeanList.get(2).getTempLow()), 5000);
                                    } else {
                                        DraraLorManager.getInstance().sendCmd(new ZFWeatherCmd(weatherBeanList.get(0).getAdCode(),
                                                weatherBeanList.get(0).getCity(), year, month, day, hour, minute,
                                                TextUtils.isEmpty(weatherBeanList.get(0).getHumidity()) ? 0 : Integer.parseInt(weatherBeanList.get(0).getHumidity()),
                                                weatherBeanList.get(0).getTemp(),
                                                weatherBeanList.get(0).getTempHigh(), weatherBeanList.get(0).getTempLow(), weatherBeanList.get(0).getWindInfo(),
                                                0, 0, 0, 0, 0, 0), 5000);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    emitter.onError(new CSOkHttpError(3700, "天气解析失败"));
                                }
                            } else {
                                emitter.onNext(deviceInfo);
                                emitter.onComplete();
                            }
                        }
                    });
                }
            }).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<CSDeviceInfo>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        // onNext only marks the device connected. The caller's success callback
                        // waits for onComplete.
                        @Override
                        public void onNext(CSDeviceInfo deviceInfo) {
                            CSLOG.d(TAG, "onNext  重置isConnecting");
                            isConnecting = false;
                            if (deviceInfo != null) {
                                deviceInfo.setDeviceConnectState(CSDeviceInfo.DEVICE_CONNECT_STATE_CONNECTED);
                                CSLOG.d(TAG, "连接上 onNext  " + deviceInfo.toString() + "  状态：" + deviceInfo.getWorkState());
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // Failure resets the guard, tears down the protocol manager through
                            // unbindDevice and marks the caller's device info disconnected before
                            // reporting under 10005. A throwable that is not a CSOkHttpError
                            // becomes 3404.
                            isConnecting = false;
                            unbindDevice(connectDeviceInfo, null);
                            connectDeviceInfo.setDeviceConnectState(CSDeviceInfo.DEVICE_CONNECT_STATE_DISCONNECT);
                            if (bufferSize != null) {
                                if (e instanceof CSOkHttpError) {
                                    bufferSize.onError(10005,
                                            ((CSOkHttpError) e).getType(), e.getMessage());

                                    CSLOG.d(TAG, "  onError  重置isConnecting  " + e.getMessage());
                                } else {
                                    bufferSize.onError(10005,
                                            3404, "连接失败");
                                    CSLOG.d(TAG, "  onError  重置isConnecting  连接失败");
                                }
                            }
                            // The slot keeps its reference after removal. The next bind's first
                            // step removes it again before replacing it.
                            if (connectListener != null) {
                                DraraLorManager.getInstance().removeListener(connectListener);
                            }
                        }

                        @Override
                        public void onComplete() {
                            CSLOG.d(TAG, "  onComplete  重置isConnecting");
                            isConnecting = false;
                            if (bufferSize != null) {
                                // Success returns connectDeviceInfo, the object the caller passed
                                // in, now carrying any license stored during the chain.
                                bufferSize.onSuccess(10005, connectDeviceInfo);
                            }
                            if (connectListener != null) {
                                DraraLorManager.getInstance().removeListener(connectListener);
                            }

                            CSLOG.d(TAG, "onComplete");
                        }
                    });
        } else {
            // A bind less than 30000 ms old is treated as still running: the caller gets 3421 and
            // nothing is sent.
            if (bufferSize != null) {
                bufferSize.onError(10005, 3421, "正在为你连接中，请不要重复尝试");
            }
        }

    }

    /**
     * Sends ZFSyncDateTimeCmd with a 5000 ms timeout through the connectListener slot. It passes
     * deviceInfo on when a reply on cmd 4 arrives, or when an error on 4 has type 110; other
     * errors on 4 fail the bind. It does not remove the slot's old listener, so both bind steps
     * that call it remove that listener first.
     */
    private Observable<CSDeviceInfo> syncTime(CSDeviceInfo deviceInfo) {
        return Observable.create(new ObservableOnSubscribe<CSDeviceInfo>() {
            @Override
            public void subscribe(ObservableEmitter<CSDeviceInfo> emitter) throws Exception {
                connectListener = new CSCmdListener() {

                    @Override
                    public void onSuccess(int cmd, Object data) {
                        if (4 == cmd) {
                            CSLOG.d(TAG, "同步时间成功");
                            if (!emitter.isDisposed()) {
                                emitter.onNext(deviceInfo);
                                emitter.onComplete();
                            }
                        }
                    }

                    @Override
                    public void onError(int cmd, int errorType, String error) {
                        if (4 == cmd) {
                            if (errorType == 110) {
                                if (!emitter.isDisposed()) {

                                    emitter.onNext(deviceInfo);
                                    emitter.onComplete();
                                }
                            } else {
                                emitter.onError(new CSOkHttpError(errorType, error));
                            }
                        }
                    }
                };
                DraraLorManager.getInstance().addListener(connectListener);
                DraraLorManager.getInstance().sendCmd(new ZFSyncDateTimeCmd(), 5000);

            }
        });
    }

    /**
     * Only destroys the protocol work manager, and bufferSize receives no callback. bindDevice's
     * error path calls this with a null listener.
     */
    @Override
    public void unbindDevice(CSDeviceInfo connectDeviceInfo, CSBaseListener bufferSize) {
        CSProtocolWorkManager.getInstance().onDestroy();
    }

    // ========== 数据解析接口 ==========
    @Override
    public void parseData(byte[] datas, int resId, String address) {
        // Hands the raw bytes, with their resource id and device address, to the protocol helper
        // for the same constant that bindDevice sets up, together with the work manager's event
        // bus.
        DraraLorProtocolHelperFactory.getProtocolHelper(CSConstant.PROTOCOL_TYPE_NEW_CHANG_SANG_COMMON)
                .handleData(datas, resId, address, CSProtocolWorkManager.getInstance().getmEventBus());
    }

    // ========== CSConnectListener 回调方法 ==========
    @Override
    public void onDisconnected(String address, int status, String reason) {

    }

    /**
     * These CSConnectListener callbacks have empty bodies, so scan, connect and disconnect events
     * change nothing in this controller, not even isConnecting.
     */
    @Override
    public void onStopScan(int i) {

    }

    @Override
    public void onScanDevice(CSDeviceInfo deviceInfo) {

    }

    @Override
    public void onConnected(CSDeviceInfo deviceInfo) {

    }

    @Override
    public void onEnableBluetooth(boolean enable) {

    }

    /**
     * Asks the server whether newer firmware exists, without downloading. The config's version
     * string must be '@'-separated pieces whose dot-separated parts all parse as integers. Piece 0
     * becomes the firmware value and piece 2 the hardware value. The license must be non-blank,
     * and the device number is 9 for one specific data source and 6 for all others. The reply's
     * fnum is reported under 10015.
     */
    @Override
    public void startUpdate(CSDeviceUpdateConfig deviceUpdateConfig, CSBaseListener bufferSize) {
        Observable.just(deviceUpdateConfig).subscribeOn(Schedulers.io()).flatMap(new Function<CSDeviceUpdateConfig, ObservableSource<CSBaseNetResponse>>() {
            @Override
            public ObservableSource<CSBaseNetResponse> apply(CSDeviceUpdateConfig config) throws Exception {
                String dataVersion = "";
                String hardware = "";

                if (config == null) {
                    throw new CSOkHttpError(3138, "软件版本号非法");
                }
                try {
                    String[] version = config.getVersion().trim().split("@");
                    for (int i = 0; i < version.length; i++) {
                        String[] item = version[i].split("\\.");
                        for (int j = 0; j < item.length; j++) {
                            Integer.parseInt(item[j]);
                        }
                    }

                    dataVersion = version[0];
                    hardware = version[2];
                    if (version.length >= 12) {
                        String lastHardware = version[11];
                        String lastFirmware = version[10];
                    }


                } catch (Exception e) {
                    throw new CSOkHttpError(3138, "软件版本号非法");
                }
                // A null, empty or whitespace-only license is refused with 3128 before any request
                // goes out.
                if (TextUtils.isEmpty(config.getLicense()) || TextUtils.isEmpty(config.getLicense().trim())) {
                    throw new CSOkHttpError(3128, "序列号不能为空");
                }

                pendingUpdateDevices.clear();
                int dnum = 6;
                if (CSDeviceInfo.DEVICE_SOURCE_LIANDAI == config.getDataSource()) {
                    dnum = 9;
                } else {
                    dnum = 6;
                }
                // The argument order puts the hardware value from piece 2 into the hnum slot and
                // the firmware value from piece 0 into fnum.
                return queryFirmwareNoDownload(dnum + "",
                        hardware,
                        dataVersion,
                        config.getLicense());

            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<CSBaseNetResponse>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(CSBaseNetResponse response) {

                // A reply with data is parsed into a CSUpdateDevice, and only its fnum reaches the
                // caller.
                if (bufferSize != null && response != null && response.getData() != null) {
                    try {
                        CSUpdateDevice device = CSJSONParseUtil.fromJson(response.getData().toString(), CSUpdateDevice.class);
                        bufferSize.onSuccess(10015, device.getFnum());
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                        onError(new CSOkHttpError(1006, "服务器返回数据出错"));
                    }
                }

                if (response != null) {
                    // A reply without data becomes an error. Code 103 maps to 3131 and any other
                    // code to 2000 plus the code, so code 5 gives 2005; the text keeps the server
                    // message and the code.
                    if (response.getCode() == 103) {
                        onError(new CSOkHttpError(3131, response.getMsg() + "[" + response.getCode() + "]"));
                    } else {
                        onError(new CSOkHttpError(2000 + response.getCode(), response.getMsg() + "[" + response.getCode() + "]"));
                    }
                } else {
                    // A null response gives 4100.
                    onError(new CSOkHttpError(4100, "检测升级失败[1]"));
                }
            }

            @Override
            public void onError(Throwable e) {
                CSLOG.d(TAG, "出错了  " + e.toString());
                if (bufferSize != null) {
                    if (e instanceof CSOkHttpError) {
                        bufferSize.onError(10015,
                                mapErrorType(((CSOkHttpError) e).getType()), e.getMessage());
                    } else {
                        bufferSize.onError(10015,
                                4100, e.getMessage());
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
     * 检查固件新版本
     */
    private Observable<CSUpdateDevice> checkFirmwareVersion(String deviceId, String hardwareVersion,
                                                            String firmwareVersion, String serialNumber) {
        Map<String, String> stringStringMap = new HashMap<>();
        stringStringMap.put("dnum", "" + deviceId);
        if (CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDataSource() == CSDeviceInfo.DEVICE_SOURCE_LIANDAI) {
            stringStringMap.put("hnum", hardwareVersion);
            stringStringMap.put("fnum", firmwareVersion);

        } else {
            stringStringMap.put("hnum", "0.0.0.0");
            stringStringMap.put("fnum", "0.0.0.1");
        }
        stringStringMap.put("snum", "R1W20201000002");
        stringStringMap.put("ispart", "1");
        return DraraLorBase.getInstance().mRxAsyncHttpClient.sendRequest(new CSRequest.RequestBuilder().setReqHost(CSRequest.REQ_HOST1).setRequestType(CSRequest.REQ_POST)
                .setUrlId(R.string.cs_sdk_check_new_hardware).setParam(stringStringMap).setIsTimeout(true)).flatMap(new Function<CSBaseNetResponse, ObservableSource<CSUpdateDevice>>() {

            @Override
            public ObservableSource<CSUpdateDevice> apply(CSBaseNetResponse netResponse) throws Exception {

                return Observable.create(new ObservableOnSubscribe<CSUpdateDevice>() {
                    @Override
                    public void subscribe(ObservableEmitter<CSUpdateDevice> emitter) throws Exception {
                        if (netResponse != null) {

                            // Code 104 is the only error. For every other code the data is parsed,
                            // an unparseable body yields an empty CSUpdateDevice, and isNew is set
                            // only when the code is 0.
                            if (netResponse.getCode() == 104) {
                                emitter.onError(new CSOkHttpError(1010, netResponse.getMsg() + "[" + netResponse.getCode() + "]"));

                            } else {
                                CSUpdateDevice updateDevice = null;
                                try {
                                    updateDevice = CSJSONParseUtil.fromJson(netResponse.getData().toString(), CSUpdateDevice.class);
                                } catch (Exception e) {
                                    updateDevice = new CSUpdateDevice();
                                }
                                updateDevice.setNew(netResponse.getCode() == 0);
                                emitter.onNext(updateDevice);
                                emitter.onComplete();
                            }

                        }
                    }
                });
            }
        });
    }


    /**
     * 查询固件信息（不下载）
     */
    private Observable<CSBaseNetResponse> queryFirmwareNoDownload(String num, String hnum, String fnum, String license) {
        // The four values fill the endpoint's URL parameters in this order: device number,
        // hardware, firmware, license.
        String[] params = new String[]{num, hnum, fnum, license};
        return DraraLorBase.getInstance().mRxAsyncHttpClient.sendRequest(new CSRequest.RequestBuilder().setReqHost(CSRequest.REQ_HOST1).setRequestType(CSRequest.REQ_GET)
                .setUrlId(R.string.cs_sdk_check_new_hardware_not_down).setUrlParams(params).setIsTimeout(true));
    }

    /**
     * 下载固件文件
     */
    private Observable<CSUpdateDevice> downloadFirmware(final CSUpdateDevice updateDevice) {
        // Fetches the update package to <download dir>/update/<fileType>/<fnum>, for example
        // update/6/F for file type 6 and fnum F. An existing file whose MD5 matches getFilehash(),
        // compared ignoring case, is reused without downloading; a mismatching file is deleted
        // first. After a download the MD5 is checked again. Both success paths send
        // ZFLowPowerCmd(0) with no timeout, then store the file path on updateDevice and emit it.
        return Observable.create(new ObservableOnSubscribe<CSUpdateDevice>() {
            @Override
            public void subscribe(ObservableEmitter<CSUpdateDevice> emitter) throws Exception {
                CSLOG.d(TAG, "准备下载固件中 ");
                // The license for the download URL comes from preferences, and the last URL
                // parameter is left empty.
                String license = CSPreferenceSettingUtils.getLicense();
                String[] params = new String[]{updateDevice.getDnum() + "", updateDevice.getHnum(), updateDevice.getFnum(), license, updateDevice.getFilename(), ""};
                String url = CSVitaHttpHelper.appendHost(CSVitaHttpHelper.getUrlStrByResId(DraraLorBase.getInstance().appContext.getResources(), R.string.cs_sdk_download_file, params), CSVitaHttpHelper.HOST1);
                String desfile = CSFileUtils.getDownLoadDir()
                        + "/update/" + updateDevice.getFileType() + "/" + updateDevice.getFnum();
                String desDir = CSFileUtils.getDownLoadDir()
                        + "/update/" + updateDevice.getFileType();
                File dir = new File(desDir);

                // A missing directory is created. If it still does not exist, the update ends with
                // 3116.
                if (!dir.exists()) {
                    dir = CSFileUtils.makeDirs(dir);
                    if (dir == null || !dir.exists()) {
                        emitter.onError(new CSOkHttpError(3116, "无法创建文件夹"));
                        return;
                    }
                }
                File downloadfile = new File(desfile);
                if (downloadfile.exists()) {
                    String filemd5 = CSFileUtils.getFileMD5ByPath(desfile);
                    CSLOG.d(TAG, "已经存在文件路径：" + downloadfile.getAbsolutePath());
                    if (filemd5.equalsIgnoreCase(updateDevice.getFilehash())) {
                        try {
                            DraraLorManager.getInstance().sendCmdNoTimeOut(new ZFLowPowerCmd(0));
                        } catch (CSNoInitException e) {
                            e.printStackTrace();
                        }
                        updateDevice.setRealFilePath(desfile);
                        emitter.onNext(updateDevice);
                        emitter.onComplete();
                        return;
                    }
                    downloadfile.delete();

                }
                // The encoded URL also serves as the download task's key.
                String urlEncode = CSVitaHttpHelper.urlEncode(url);
                CSLOG.d(TAG, "准备下载固件中  下载地址：" + urlEncode);
                String tempFilePath = CSFileUtils.getDownLoadTmpFilePath();
                DownloadTask httpTask = new DownloadTask.DownloadTaskBuilder()
                        .setUrl(urlEncode)
                        .setTempFilePath(tempFilePath)
                        .setSaveFilePath(desfile)
                        .setTaskKey(urlEncode)
                        .setListener(new DownloadListener() {
                            @Override
                            public void onDownloadCancel(DownloadTask task) {
                                emitter.onError(new CSOkHttpError(3116, "下载固件失败【3】"));
                            }

                            @Override
                            public void onDownloadSuccess(DownloadTask task, File file) {
                                // The temp file is deleted once the saved file's MD5 matches. When
                                // the MD5 does not match, both the saved file and the temp file
                                // are deleted and the update fails with 3116.
                                File tempFile = new File(tempFilePath);
                                //校验md5是否正确
                                String fileHash = updateDevice.getFilehash();
                                if (file != null) {
                                    String filemd5 = CSFileUtils
                                            .getFileMD5ByPath(file.getAbsolutePath());
                                    if (filemd5.equalsIgnoreCase(fileHash)) {
                                        try {
                                            DraraLorManager.getInstance().sendCmdNoTimeOut(new ZFLowPowerCmd(0));
                                        } catch (CSNoInitException e) {
                                            e.printStackTrace();
                                        }
                                        if (tempFile.exists()) {
                                            tempFile.delete();
                                        }
                                        updateDevice.setRealFilePath(desfile);
                                        emitter.onNext(updateDevice);
                                        emitter.onComplete();
                                        return;
                                    }
                                    CSLOG.e(TAG, "下载文件md5不一样：" + filemd5 + "     fileHash=" + fileHash);

                                }
                                if (file != null && file.exists()) {
                                    file.delete();
                                }
                                if (tempFile.exists()) {
                                    tempFile.delete();
                                }
                                emitter.onError(new CSOkHttpError(3116, "下载固件失败【4】"));

                            }

                            @Override
                            public void onDownloadFailed(DownloadTask task, int retryType) {
                                // retryType appears in the message, so a value of 2 reads 5-2
                                // inside the brackets.
                                emitter.onError(new CSOkHttpError(3116, "下载固件失败【5-" + retryType + "】"));
                            }

                            // No progress is forwarded during the download itself, so the caller's
                            // last update before the burn is the download-start report.
                            @Override
                            public void onDownloadProgress(DownloadTask task, long length, long totalSize, int progress) {

                            }

                            @Override
                            public void onDownloadStart(DownloadTask task, long bytesWritten, long bytesTotal, int rate) {
                            }
                        }).build();
                DraraLorBase.getInstance().downloadManager.addTask(httpTask);

            }
        });
    }

    /**
     * 更新进度通知方法
     */
    final void notifyUpdateProgress(final CSUpdateListener errorListener, CSUpdateProcessBean updateProcessBean) {
        // Moves a progress report onto the main thread by emitting a single placeholder value
        // there. When the bean carries a data object, such as the multi-file bean from burnFile,
        // that object is passed to onUpdating; otherwise getStateStr() is passed.
        Observable.just(1).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Integer>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Integer integer) {
                if (errorListener != null) {
                    if (updateProcessBean.getData() != null) {
                        errorListener.onUpdating(updateProcessBean.getProcessValue(),
                                updateProcessBean.getState(), updateProcessBean.getData());
                    } else {
                        errorListener.onUpdating(updateProcessBean.getProcessValue(),
                                updateProcessBean.getState(), updateProcessBean.getStateStr());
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

    // ========== 固件更新功能 ==========
    boolean isUpdating;
    /**
     * isUpdating marks a running update. updateStartTime lets updateDevice treat a flag older than
     * five minutes as stale. pendingUpdateDevices is cleared before each server check.
     */
    private long updateStartTime;
    private ArrayList<CSUpdateDevice> pendingUpdateDevices;


    /**
     * Runs the full update chain: a precondition check, a 300 ms delay, the version read in
     * VersionFetchMapper, the server check, the download, another 300 ms delay, unzipping into a
     * burn list, then the ZFSendFileStateCmd 0 start, burnFile for each file, and the state 1
     * finish driven by UpdateCompletionMapper. Success is a single onSuccess(10016) after the
     * finish reply.
     */
    @Override
    public void updateDevice(CSDeviceUpdateConfig deviceUpdateConfig, final CSUpdateListener errorListener) {
        // Example: a run started 2 minutes ago makes this call fail with 3127. A run started 6
        // minutes ago counts as stale, and a new run starts while the flag is still set.
        if (isUpdating && System.currentTimeMillis() - updateStartTime <= 5 * 60 * 1000) {
            if (errorListener != null) {
                errorListener.onError(10016,
                        3127, "正在升级中，请等待完成再重新开始");
            }
            return;
        }
        isUpdating = true;
        updateStartTime = System.currentTimeMillis();
        Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
                if (!CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo()
                        .isConnectState()) {
                    emitter.onError(new CSOkHttpError(3405,
                            "请先连接设备"));

                } else if (!CSFileUtils.getSdcardUsableSpaceIsEnoughSize(50)) {
                    //空间不够
                    emitter.onError(new CSOkHttpError(3491, "空间不足以升级，请确认后再试"));
                } else {
                    // The connection is checked first, then usable storage through
                    // getSdcardUsableSpaceIsEnoughSize(50). The 7 emitted here is not read by
                    // VersionFetchMapper.
                    emitter.onNext(7);

                    emitter.onComplete();
                }

            }
        }).subscribeOn(Schedulers.io()).delay(300, TimeUnit.MILLISECONDS)
                .flatMap(new VersionFetchMapper(this, errorListener))
                .flatMap(new Function<Integer, ObservableSource<CSUpdateDevice>>() {

                    @Override
                    public ObservableSource<CSUpdateDevice> apply(Integer integer) throws Exception {
                        //检测更新版本
                        CSLOG.d(TAG, "准备检测是否有新版本：");
                        notifyUpdateProgress(errorListener, new CSUpdateProcessBean(7, 100, "检测是否有新版本", 1, null));
                        String dataVersion = "";
                        String hardware = "";

                        try {
                            // Uses the version cached by the version read. A missing or short
                            // value is only printed and leaves empty strings, so the server check
                            // still runs, unlike startUpdate, which rejects a bad version.
                            String[] version = CSPreferenceSettingUtils.getHardwareSoftVersion().split("@");
                            dataVersion = version[0];
                            hardware = version[2];
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        pendingUpdateDevices.clear();
                        int dnum = 6;
                        if (CSDeviceInfo.DEVICE_SOURCE_LIANDAI == CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDataSource()) {
                            dnum = 9;
                        } else {
                            dnum = 6;
                        }
                        // The serial number passed here is the stored license.
                        return checkFirmwareVersion(dnum + "",
                                hardware,
                                dataVersion,
                                CSPreferenceSettingUtils.getLicense());

                    }
                }).flatMap(new Function<CSUpdateDevice, ObservableSource<CSUpdateDevice>>() {

                    //下载固件
                    @Override
                    public ObservableSource<CSUpdateDevice> apply(CSUpdateDevice updateDevice) throws Exception {
                        CSLOG.d(TAG, "准备下载固件中 ");
                        notifyUpdateProgress(errorListener, new CSUpdateProcessBean(15, 100, "下载固件中", 1, null));

                        return downloadFirmware(updateDevice);

                    }
                })
                .delay(300, TimeUnit.MILLISECONDS)
                .flatMap(new Function<CSUpdateDevice, ObservableSource<CSUpdateProcessBean>>() {

                    @Override
                    public ObservableSource<CSUpdateProcessBean> apply(CSUpdateDevice updateDevice) throws Exception {

                        if (updateFileListener != null) {
                            DraraLorManager.getInstance().removeListener(updateFileListener);
                        }
                        //准备升级
                        notifyUpdateProgress(errorListener, new CSUpdateProcessBean(25, 100, "准备烧录", 1, null));

                        //开始读取文件信息
                        CSLOG.d(TAG, "开始读取有哪些文件");
                        // A null result, or one without a file path, stops the update with 3137.
                        if (updateDevice == null || TextUtils.isEmpty(updateDevice.getRealFilePath())) {
                            throw new CSOkHttpError(3137, "更新文件不存在");
                        }
                        // The package is unzipped into an unzip folder beside it. That folder is
                        // deleted first, so files from an earlier run cannot end up in the list.
                        String dirpath = updateDevice.getRealFilePath().substring(0, updateDevice.getRealFilePath().lastIndexOf("/")) + "/unzip/";
                        CSFileUtils.delete(dirpath);
                        CSZipUtil.unzip(updateDevice.getRealFilePath(), dirpath);
                        File[] files = new File(dirpath).listFiles();
                        ArrayList<CSUpdateDevice> burnList = new ArrayList<>();
                        // Only subfolders named soft, softSpart or cypress, compared ignoring
                        // case, contribute files. soft entries use leading constructor values 2
                        // and 0, softSpart 2 and 1, and cypress 6 and 0, and each entry carries
                        // the MD5 of its extracted file. Loose files and other folders are
                        // skipped. Example: soft with two files and cypress with one give three
                        // burns.
                        for (File file : files) {
                            if (file.isDirectory()) {
                                if (file.getName().equalsIgnoreCase("soft")) {
                                    for (File file1 : file.listFiles()) {
                                        CSUpdateDevice appendUpdateDevice =
                                                new CSUpdateDevice(
                                                        2,
                                                        0,
                                                        updateDevice.getDnum(),//device num
                                                        updateDevice.getHnum(),//hardware num
                                                        updateDevice.getFnum(),//software num
                                                        CSFileUtils.getFileMD5ByPath(file1.getAbsolutePath()),//file md5
                                                        file1.getName(), //file name
                                                        updateDevice.getDivisor(),//divisor
                                                        updateDevice.getUpdatets(),
                                                        file1.getPath());
                                        burnList.add(appendUpdateDevice);
                                    }

                                } else if (file.getName().equalsIgnoreCase("softSpart")) {
                                    for (File file1 : file.listFiles()) {
                                        CSUpdateDevice appendUpdateDevice =
                                                new CSUpdateDevice(
                                                        2,
                                                        1,
                                                        updateDevice.getDnum(),//device num
                                                        updateDevice.getHnum(),//hardware num
                                                        updateDevice.getFnum(),//software num
                                                        CSFileUtils.getFileMD5ByPath(file1.getAbsolutePath()),//file md5
                                                        file1.getName(), //file name
                                                        updateDevice.getDivisor(),//divisor
                                                        updateDevice.getUpdatets(),
                                                        file1.getPath());
                                        burnList.add(appendUpdateDevice);
                                    }

                                } else if (file.getName().equalsIgnoreCase("cypress")) {
                                    for (File file1 : file.listFiles()) {
                                        CSUpdateDevice appendUpdateDevice =
                                                new CSUpdateDevice(
                                                        6,
                                                        0,
                                                        updateDevice.getDnum(),//device num
                                                        updateDevice.getHnum(),//hardware num
                                                        updateDevice.getFnum(),//software num
                                                        CSFileUtils.getFileMD5ByPath(file1.getAbsolutePath()),//file md5
                                                        file1.getName(), //file name
                                                        updateDevice.getDivisor(),//divisor
                                                        updateDevice.getUpdatets(),
                                                        file1.getPath());
                                        burnList.add(appendUpdateDevice);
                                    }

                                } else {
                                    file.listFiles();
                                }
                            }
                        }
                        int numbers = burnList.size();
                        totalFileCount = numbers;
                        // An empty burn list fails with 3137 before any command goes to the
                        // device.
                        if (totalFileCount == 0) {
                            throw new CSOkHttpError(3137, "下载下来文件结构不对");
                        }
                        // currentFileIndex restarts at 0 for this run, and
                        // UpdateCompletionSubscriber raises it.
                        currentFileIndex = 0;
                        //初始化要升级的文件数和当前进度
                        Observable[] observables = new Observable[totalFileCount + 1];
                        // Slot 0 announces the start with ZFSendFileStateCmd(0, total) and waits
                        // for a 225 reply. Slots 1..total burn the files in burnList order.
                        // concatArray subscribes to each one only after the previous one
                        // completes, so the device receives one file at a time.
                        observables[0] = Observable.create(new ObservableOnSubscribe<CSUpdateProcessBean>() {
                            @Override
                            public void subscribe(ObservableEmitter<CSUpdateProcessBean> emitter) throws Exception {

                                if (updateFileListener != null) {
                                    DraraLorManager.getInstance().removeListener(updateFileListener);
                                }
                                CSLOG.d(TAG, "开始读取文件数目" + totalFileCount);
                                updateFileListener = new CSCmdListener() {

                                    @Override
                                    public void onSuccess(int cmd, Object data) {
                                        if (225 == cmd) {
                                            //完成
                                            emitter.onNext(new CSUpdateProcessBean(-2, ""));
                                            emitter.onComplete();
                                        }
                                    }

                                    @Override
                                    public void onError(int cmd, int errorType, String error) {
                                        if (118 == cmd || 225 == cmd) {
                                            emitter.onError(new CSOkHttpError(errorType, error));
                                        }
                                    }
                                };
                                // When isUpdating has been cleared, for example by bindDevice,
                                // this step completes without sending. Each burn that follows
                                // still runs its own check.
                                if (isUpdating) {
                                    DraraLorManager.getInstance().addListener(updateFileListener);
                                    //开始升级
                                    DraraLorManager.getInstance().sendCmd(new ZFSendFileStateCmd(0, totalFileCount), 3000);
                                } else {
                                    emitter.onComplete();
                                }
                            }
                        });
                        for (int i = 1; i <= burnList.size(); i++) {
                            observables[i] = burnFile(burnList.get(i - 1), errorListener);
                        }

                        // Every value these observables emit, the start marker and each file's
                        // result, goes through UpdateCompletionMapper. Only that mapper's final
                        // emission reaches onNext below.
                        return Observable.concatArray(observables);

                    }
                })
                .flatMap(new UpdateCompletionMapper(this, errorListener))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CSMeasureResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(CSMeasureResponse updateDevice) {

                        // After success, the cached version and license in preferences are
                        // cleared, so the next run cannot reuse them.
                        if (errorListener != null) {
                            errorListener.onSuccess(10016, "升级成功");
                            CSPreferenceSettingUtils.putHardwareSoftVersion("");
                            CSPreferenceSettingUtils.putLicense("");
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        CSLOG.e(TAG, "升级出错了  " + e.toString());
                        // Error clears the flag at once, so a new updateDevice call is accepted
                        // without waiting out the five-minute guard.
                        isUpdating = false;

                        if (updateFileListener != null) {
                            DraraLorManager.getInstance().removeListener(updateFileListener);
                            updateFileListener = null;
                        }
                        if (errorListener != null) {
                            if (e instanceof CSOkHttpError) {
                                errorListener.onError(10016,
                                        ((CSOkHttpError) e).getType(), e.getMessage());
                            } else {
                                errorListener.onError(10016,
                                        4100, e.getMessage());
                            }
                        }
                    }

                    @Override
                    public void onComplete() {

                        CSLOG.d(TAG, "升级结束  onComplete");
                        // Completion clears the flag the same way, whether the run succeeded or a
                        // step completed empty because isUpdating was false.
                        isUpdating = false;
                        if (updateFileListener != null) {
                            DraraLorManager.getInstance().removeListener(updateFileListener);
                            updateFileListener = null;
                        }
                    }
                });

    }

    /**
     * Burns one file in three steps. First it sends ZFR1CpressIAPOnOffCmd with the file's type,
     * length, MD5 bytes, ispart and name, and waits for a 225 reply. Then FileSendFunction runs.
     * Finally it sends ZFSendFileStateCmd(2, total) and waits for another 225, after which the
     * bean received from FileSendFunction passes on to UpdateCompletionMapper.
     */
    private Observable<CSUpdateProcessBean> burnFile(final CSUpdateDevice updateDevice, final CSUpdateListener errorListener) {
        return Observable.create(new ObservableOnSubscribe<CSUpdateProcessBean>() {
            @Override
            public void subscribe(ObservableEmitter<CSUpdateProcessBean> emitter) throws Exception {
                // Progress is reported before each file. With 4 files, the third one (index 2)
                // reports 25 + 150 / 4 = 62, and the multi-file bean says file 3 of 4.
                notifyUpdateProgress(errorListener, new CSUpdateProcessBean(25 + 75 * currentFileIndex / totalFileCount,
                        100, "准备烧录", 2,
                        new CSUpdateProcessMultiFileBean(totalFileCount, currentFileIndex + 1, 0)));
                if (updateFileListener != null) {
                    DraraLorManager.getInstance().removeListener(updateFileListener);
                }
                File file = new File(updateDevice.getRealFilePath());
                byte[] fileHash = CSHex.hexStringToBytes(updateDevice.getFilehash());
                // A hash string that does not decode, a missing file or an empty file fails with
                // 3137 and the file's name.
                if (fileHash == null || !file.exists() || file.length() <= 0) {
                    emitter.onError(new CSOkHttpError(3137, "文件不存在" + updateDevice.getFilename()));
                    return;
                }
                CSLOG.d(TAG, "开始读取文件信息并发送" + updateDevice.getFilename());
                updateFileListener = new CSCmdListener() {

                    @Override
                    public void onSuccess(int cmd, Object data) {
                        if (225 == cmd) {
                            //完成
                            emitter.onNext(new CSUpdateProcessBean(42, 100, "烧录1", 2, ""));
                            emitter.onComplete();
                        }
                    }

                    @Override
                    public void onError(int cmd, int errorType, String error) {
                        if (117 == cmd || 225 == cmd) {
                            emitter.onError(new CSOkHttpError(errorType, error));
                        }

                    }
                };
                // A cleared isUpdating ends this file without sending. Nothing is emitted, so the
                // later steps for this file do not run.
                if (isUpdating) {
                    DraraLorManager.getInstance().addListener(updateFileListener);
                    CSLOG.d(TAG, "发送文件信息   md5=" + CSHex.bytesToHexString(fileHash));
                    DraraLorManager.getInstance().sendCmd(new ZFR1CpressIAPOnOffCmd(
                                    updateDevice.getFileType(),
                                    file.length(), fileHash, updateDevice.getIspart(), updateDevice.getFilename()),
                            5000);
                } else {
                    emitter.onComplete();
                }

            }
        }).flatMap(new FileSendFunction(this, updateDevice, errorListener)).flatMap(new Function<CSUpdateProcessBean, ObservableSource<CSUpdateProcessBean>>() {
            @Override
            public ObservableSource<CSUpdateProcessBean> apply(final CSUpdateProcessBean updatingDevice) throws Exception {
                return Observable.create(new ObservableOnSubscribe<CSUpdateProcessBean>() {
                    @Override
                    public void subscribe(ObservableEmitter<CSUpdateProcessBean> emitter) throws Exception {
                        if (updateFileListener != null) {
                            DraraLorManager.getInstance().removeListener(updateFileListener);
                        }
                        CSLOG.d(TAG, "开始读取文件数目" + totalFileCount);
                        updateFileListener = new CSCmdListener() {

                            @Override
                            public void onSuccess(int cmd, Object data) {
                                if (225 == cmd) {
                                    emitter.onNext(updatingDevice);
                                    emitter.onComplete();
                                }
                            }

                            @Override
                            public void onError(int cmd, int errorType, String error) {
                                // Errors on 118 or 225 fail the burn here; 117 is watched only in
                                // the file-info step.
                                if (118 == cmd
                                        || 225 == cmd) {
                                    emitter.onError(new CSOkHttpError(errorType, error));
                                }

                            }
                        };
                        if (isUpdating) {
                            DraraLorManager.getInstance().addListener(updateFileListener);
                            //开始升级
                            DraraLorManager.getInstance().sendCmd(new ZFSendFileStateCmd(2, totalFileCount), 3000);
                        } else {
                            emitter.onComplete();
                        }
                    }
                });
            }
        });

    }




    /**
     * Counts finished files and sends the finish command after the last one. Only beans whose
     * state is -1 or 3 advance currentFileIndex and report 25 + index * 75 / total progress. Once
     * the index reaches totalFileCount, it sends ZFSendFileStateCmd(1, total) and waits for 225
     * through UpdateCompletionListener. Example: with 2 files, the finish goes out when the second
     * bean with state -1 or 3 arrives.
     */
    class UpdateCompletionSubscriber implements ObservableOnSubscribe<CSMeasureResponse> {
        private final UpdateCompletionMapper mapper;
        private final CSUpdateProcessBean bean;

        public UpdateCompletionSubscriber(UpdateCompletionMapper mapper,CSUpdateProcessBean bean) {
            this.mapper = mapper;
            this.bean = bean;
        }

        @Override
        public void subscribe(ObservableEmitter<CSMeasureResponse> emitter) throws Exception {
            CSLOG.d(TAG, "检测是否升级完成  bean.getState()=" + bean.getState() +
                    "    mFileSendNum=" + mapper.controller.currentFileIndex + "   mFileSendNum=" + mapper.controller.currentFileIndex);
            if(bean.getState()==-1||bean.getState()==3){
                mapper.controller.currentFileIndex++;
                // 文件进度映射到 25~100
                mapper.controller.notifyUpdateProgress(mapper.listener,new CSUpdateProcessBean(mapper.controller.currentFileIndex*75/mapper.controller.totalFileCount+25,100,"准备烧录",2,null));
            }

            // The >= check means the final state command goes out only once every file is counted.
            // Before that, the inner observable completes without emitting.
            if (mapper.controller.currentFileIndex >= mapper.controller.totalFileCount) {
                CSLOG.d(TAG, "说明发送完成了");
                if (mapper.controller.updateFileListener != null) {
                    DraraLorManager.getInstance().removeListener(mapper.controller.updateFileListener);
                }
                CSLOG.d(TAG, "需要发送的文件数目" + mapper.controller.totalFileCount);
                // The finish listener goes into the shared slot, so the terminal callbacks of
                // updateDevice remove it.
                mapper.controller.updateFileListener = new UpdateCompletionListener(this, emitter);
                if (mapper.controller.isUpdating) {
                    DraraLorManager.getInstance().addListener(mapper.controller.updateFileListener);
                    DraraLorManager.getInstance().sendCmd(new ZFSendFileStateCmd(1, mapper.controller.totalFileCount), 3000);
                } else {
                    // With isUpdating cleared, this completes without the finish command, so no
                    // success value is emitted.
                    emitter.onComplete();
                }
            } else {
                emitter.onComplete();
            }
        }
    }

    /**
     * Listens for the finish reply. A 225 reply emits the CSMeasureResponse that becomes
     * onSuccess(10016). Errors on 118 or 225 fail the update.
     */
    private class UpdateCompletionListener implements CSCmdListener {
        private final UpdateCompletionSubscriber subscriber;
        private final ObservableEmitter emitter;

        public UpdateCompletionListener(UpdateCompletionSubscriber subscriber, ObservableEmitter emitter) {
            this.subscriber = subscriber;
            this.emitter = emitter;
        }

        @Override
        public void onError(int commandType, int errorCode, String msg) {
            if (118 == commandType || 225 == commandType) {
                emitter.onError(new CSOkHttpError(errorCode, msg));
            }
        }

        @Override
        public void onSuccess(int commandType, Object o) {
            if (225 == commandType) {
                emitter.onNext(new CSMeasureResponse());
                emitter.onComplete();
            }
        }
    }

    /**
     * Runs for every value from the burn sequence. It unregisters the listener in
     * updateFileListener, forwards the bean as progress, and hands it to a new
     * UpdateCompletionSubscriber.
     */
    class UpdateCompletionMapper implements Function<CSUpdateProcessBean, ObservableSource<CSMeasureResponse>> {

        private final CSUpdateListener listener;


        private final DeviceController controller;

        UpdateCompletionMapper(DeviceController controller, CSUpdateListener listener) {
            this.controller = controller;
            this.listener = listener;
        }

        @Override

        public ObservableSource<CSMeasureResponse> apply(CSUpdateProcessBean processBean) throws Exception {
            if (controller.updateFileListener != null) {
                DraraLorManager.getInstance().removeListener(controller.updateFileListener);
            }
            controller.notifyUpdateProgress(listener,processBean);

            return Observable.create(new UpdateCompletionSubscriber(this, processBean));
        }
    }

    /**
     * Reports early progress, registers a VersionFetchListener in updateFileListener and sends
     * ZFGetVersionCmd with a 3000 ms timeout. If isUpdating is already false it completes empty,
     * which ends the whole update with neither a success nor an error callback.
     */
    class VersionFetchSubscriber implements ObservableOnSubscribe<Integer> {

        private final VersionFetchMapper mapper;


        VersionFetchSubscriber(VersionFetchMapper mapper) {
            this.mapper = mapper;
        }

        @Override
        public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
            CSLOG.d(TAG, "准备获取设备版本号");

            mapper.controller.notifyUpdateProgress(mapper.listener, new CSUpdateProcessBean(2, 100, "准备获取设备版本号",0,null));
            mapper.controller.updateFileListener = new VersionFetchListener(this, emitter);
            if (mapper.controller.isUpdating) {
                DraraLorManager.getInstance().addListener(mapper.controller.updateFileListener);
                DraraLorManager.getInstance().sendCmd(new ZFGetVersionCmd(), 3000);

            } else {
                emitter.onComplete();
            }
        }
    }

    /**
     * A 133 reply with a ZFVersionResponse stores its formatted version on the connected-device
     * info and in preferences, where the next step of updateDevice reads it, and then emits 5. A
     * 133 reply without such a response fails with 3115.
     */
    private class VersionFetchListener implements CSCmdListener {
        private final VersionFetchSubscriber subscriber;
        private final ObservableEmitter emitter;

        VersionFetchListener(VersionFetchSubscriber subscriber, ObservableEmitter emitter) {
            this.subscriber = subscriber;
            this.emitter = emitter;
        }


        @Override
        public void onError(int commandType, int errorCode, String msg) {

            // Errors on 3 or 133 are tolerated only when preferences hold a version from an
            // earlier read. Otherwise the error becomes 3115 with the code appended; for example,
            // message m with code 7 reads m(7).
            if (3 == commandType || 133 == commandType) {
                // 已有缓存的版本号时继续
                if(!TextUtils.isEmpty(CSPreferenceSettingUtils.getHardwareSoftVersion())){
                    emitter.onNext(5);
                    emitter.onComplete();
                }else {
                    emitter.onError(new CSOkHttpError(3115, msg+"("+errorCode+")"));
                }
            }
        }


        @Override
        public void onSuccess(int commandType, Object o) {

            if (133 == commandType) {
                if (o != null && o instanceof ZFVersionResponse) {
                    ZFVersionResponse response = (ZFVersionResponse) o;
                    CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().setVersion(response.getFormatVersion());
                    CSLOG.d(TAG, "获取版本号成功:" + response.toString());
                    CSPreferenceSettingUtils.putHardwareSoftVersion(response.getFormatVersion());
                    emitter.onNext(5);
                    emitter.onComplete();

                } else {
                    emitter.onError(new CSOkHttpError(3115, "获取不到设备版本号"));
                    CSLOG.d(TAG, "获取版本号失败");
                }
            }

        }

    }

    /**
     * Clears updateFileListener and defers the version read to a new VersionFetchSubscriber. The
     * incoming value is ignored.
     */
    class VersionFetchMapper implements Function<Integer, ObservableSource<Integer>> {

        private final CSUpdateListener listener;

        private final DeviceController controller;

        VersionFetchMapper(DeviceController controller, CSUpdateListener listener) {
            this.controller = controller;
            this.listener = listener;
        }

        @Override

        public ObservableSource<Integer> apply(Integer integer) throws Exception {
            if (controller.updateFileListener != null) {
                DraraLorManager.getInstance().removeListener(controller.updateFileListener);
            }


            return Observable.create(new VersionFetchSubscriber(this));
        }
    }

    /**
     * Second wake attempt for setSitTips. It sends ZFLowPowerCmd(0) with a 1000 ms timeout through
     * the sitTipsListener slot. Its per-subscription retryCount limits how many times
     * LowPowerExitListener resends.
     */
    class LowPowerExitSubscriber implements ObservableOnSubscribe<Integer> {

        private int retryCount;

        private final LowPowerExitMapper mapper;


        LowPowerExitSubscriber(LowPowerExitMapper mapper) {
            this.mapper = mapper;
            retryCount = 0;

        }

        @Override
        public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
            CSLOG.d(TAG, "退出低功耗2");

            mapper.controller.sitTipsListener = new LowPowerExitListener(this, emitter);
            DraraLorManager.getInstance().addListener(mapper.controller.sitTipsListener);

            DraraLorManager.getInstance().sendCmd(new ZFLowPowerCmd(0), 1000);

        }
    }

    private class LowPowerExitListener implements CSCmdListener {
        private final LowPowerExitSubscriber subscriber;
        private final ObservableEmitter emitter;

        LowPowerExitListener(LowPowerExitSubscriber subscriber, ObservableEmitter emitter) {
            this.subscriber = subscriber;
            this.emitter = emitter;
        }


        @Override
        public void onError(int commandType, int errorCode, String msg) {

            // An error of type 110 on 114 or 226 counts as awake. Other errors resend with a 2000
            // ms timeout up to three times, so the device gets at most four wake commands from
            // this step. The error after the third resend fails with its own code.
            if (114 == commandType|| 226== commandType ) {
                if (errorCode == 110) {
                    emitter.onNext(6);
                    emitter.onComplete();
                } else {
                    // 最多重试 3 次
                    if (subscriber.retryCount < 3) {
                        subscriber.retryCount++;
                        try {
                            DraraLorManager.getInstance().sendCmd(new ZFLowPowerCmd(0), 2000);
                        } catch (CSNoInitException e) {
                            e.printStackTrace();
                        }
                    } else {
                        emitter.onError(new CSOkHttpError(errorCode, msg));
                    }
                }
            }
        }


        @Override
        public void onSuccess(int commandType, Object o) {
            // A success reply emits 6, the same value as a type-110 error.
            if (114 == commandType || 226 == commandType) {
                emitter.onNext(6);
                emitter.onComplete();
            }
        }

    }


    /**
     * Decides on the first wake stage's result. A 7, from a successful first wake, passes straight
     * on. Any other value, which is the 6 from an errored first wake, starts
     * LowPowerExitSubscriber.
     */
    class LowPowerExitMapper implements Function<Integer, ObservableSource<Integer>> {


        private final DeviceController controller;

        LowPowerExitMapper(DeviceController controller) {
            this.controller = controller;
        }

        @Override

        public ObservableSource<Integer> apply(Integer integer) throws Exception {
            if (controller.sitTipsListener != null) {
                DraraLorManager.getInstance().removeListener(controller.sitTipsListener);
            }

            if (7 == integer) {

                CSLOG.d(TAG, "已经唤醒了");
                return Observable.just(7);
            } else {
                return Observable.create(new LowPowerExitSubscriber(this));
            }


        }
    }

    /**
     * Wake step through the getAlarmListener slot, sending ZFLowPowerCmd(0) with a 1000 ms
     * timeout. VersionQueryMapper removes that slot's listener before this one is created.
     */
    class VersionQuerySubscriber implements ObservableOnSubscribe<String> {
        private final VersionQueryMapper mapper;
        private int retryCount;

        VersionQuerySubscriber(VersionQueryMapper mapper) {
            this.mapper = mapper;
            retryCount = 0;
        }

        @Override
        public void subscribe(ObservableEmitter<String> emitter) throws Exception {
            CSLOG.d(TAG, "获取版本号  退出低功耗2");
                mapper.controller.getAlarmListener = new VersionQueryListener(this, emitter);
                DraraLorManager.getInstance().addListener(mapper.controller.getAlarmListener);
                DraraLorManager.getInstance().sendCmd(new ZFLowPowerCmd(0), 1000);

        }
    }

    /**
     * Success and error replies on 114 or 226 both emit an empty string and complete.
     */
    private class VersionQueryListener implements CSCmdListener {
        private final VersionQuerySubscriber subscriber;
        private final ObservableEmitter emitter;

        VersionQueryListener(VersionQuerySubscriber subscriber, ObservableEmitter emitter) {
            this.subscriber = subscriber;
            this.emitter = emitter;
        }


        @Override
        public void onError(int commandType, int errorCode, String msg) {

            if (114 == commandType|| 226== commandType ) {
                        if (subscriber.retryCount>=0){
                            emitter.onNext("");
                            emitter.onComplete();
                        }else {
                            subscriber.retryCount++;
                            try {
                                DraraLorManager.getInstance().sendCmd(new ZFLowPowerCmd(0), 2000);
                            } catch (CSNoInitException e) {
                                e.printStackTrace();
                            }
                        }
            }
        }


        @Override
        public void onSuccess(int commandType, Object o) {
            if (226 == commandType || 114 == commandType) {
                emitter.onNext("");
                emitter.onComplete();
            }
        }

    }

    /**
     * Clears getAlarmListener and starts a new VersionQuerySubscriber. The incoming string is
     * ignored.
     */
    class VersionQueryMapper implements Function<String, ObservableSource<String>> {


        private final DeviceController controller;

        VersionQueryMapper(DeviceController controller) {
            this.controller = controller;
        }

        @Override

        public ObservableSource<String> apply(String o) throws Exception {
            if (controller.getAlarmListener != null) {
                DraraLorManager.getInstance().removeListener(controller.getAlarmListener);
            }

            return Observable.create(new VersionQuerySubscriber(this));
        }
    }


    /**
     * 工作状态获取订阅者
     */
    class WorkStateSubscriber implements ObservableOnSubscribe<CSDeviceInfo> {

        private final CSDeviceInfo deviceInfo;
        private final WorkStateStarter mapper;


        WorkStateSubscriber(WorkStateStarter mapper, CSDeviceInfo deviceInfo) {
            this.mapper = mapper;
            this.deviceInfo = deviceInfo;
        }

        /**
         * Emits the stored device info and completes at once, without sending any command.
         */
        @Override
        public void subscribe(ObservableEmitter<CSDeviceInfo> emitter) throws Exception {
            emitter.onNext(deviceInfo);
            emitter.onComplete();
        }
    }


    /**
     * 获取设备工作状态
     */
    class WorkStateStarter implements Function<CSDeviceInfo, ObservableSource<CSDeviceInfo>> {

        /**
         * Kept from construction. The apply parameter of the same name shadows it, so the value
         * passed on is the one from the preceding step.
         */
        final CSDeviceInfo deviceInfo;

        final DeviceController controller;


        WorkStateStarter(DeviceController controller,
                         CSDeviceInfo deviceInfo) {
            this.controller = controller;
            this.deviceInfo = deviceInfo;
        }

        @Override
        public ObservableSource<CSDeviceInfo> apply(CSDeviceInfo deviceInfo) throws Exception {
            // Removes the pin-code step's listener from DraraLorManager before the work-state
            // query starts.
            if (controller.connectListener != null) {
                DraraLorManager.getInstance().removeListener(controller.connectListener);
            }
            CSLOG.d(TAG, "开始获取工作状态");
            // The top-level WorkStateSubscriber queries the device (its listener fills work state,
            // battery and user id); the nested one of the same name only passes the info on.
            return Observable.create(new com.draralor.device.control2.WorkStateSubscriber(this, deviceInfo));
        }
    }
}

/*
 * Implements the device-operator and connect-listener callbacks for a UTE watch by turning bind,
 * setting, query and update requests into UteBleClient calls and DraraLorManager commands. The
 * asynchronous setting flows are RxJava chains. A first step checks CSConnectDeviceManager's
 * connect state. A later step registers a CSCmdListener, makes the watch call, sends a ZF command
 * with a timeout, and emits when the matching cmdType arrives. bindDevice runs firmware version,
 * user info, battery and weather steps in that order and reports one result. Queries for alarms,
 * sedentary, step target, raise-wrist, notify switches and do-not-disturb answer from
 * CSPreferenceSettingUtils values that the matching setting flows store under the connected device
 * id.
 */
package com.draralor.device.setting;

import com.draralor.bean.CSConstant;
import com.draralor.bean.device.CSDeviceInfo;
import com.draralor.bean.device.CSDeviceSettingConfig;
import com.draralor.bean.measure.CSMeasureResponse;
import com.draralor.bean.protocol.zf1.bean.cmd.common.ZFSendNotifyContentCmd;
import com.draralor.bean.protocol.zf1.bean.cmd.measure.ZFSendMeasureUserInfoCmd;
import com.draralor.network.bean.CSOkHttpError;
import com.draralor.sdk.listener.CSCmdListener;
import com.draralor.three.sdk.DraraLorManager;
import com.draralor.utils.CSLOG;
import com.yc.utesdk.bean.DeviceParametersInfo;
import com.yc.utesdk.ble.open.UteBleClient;

import java.util.ArrayList;
import android.text.TextUtils;
import com.draralor.bean.CSNoInitException;
import com.draralor.bean.device.CSDeviceSyncDataConfig;
import com.draralor.bean.device.CSDeviceUpdateConfig;
import com.draralor.bean.protocol.zf1.bean.cmd.common.ZFAlarmSetCmd;
import com.draralor.bean.protocol.zf1.bean.cmd.common.ZFDontDisturbModeCmd;
import com.draralor.bean.protocol.zf1.bean.cmd.common.ZFFoundWatchSetCmd;
import com.draralor.bean.protocol.zf1.bean.cmd.common.ZFRaiseWristBrightenScreenCmd;
import com.draralor.bean.protocol.zf1.bean.cmd.common.ZFSetSportModeCmd;
import com.draralor.bean.protocol.zf1.bean.cmd.common.ZFSitTipsCmd;
import com.draralor.bean.protocol.zf1.bean.cmd.common.ZFStepTargetSetCmd;
import com.draralor.bean.protocol.zf1.bean.cmd.common.ZFWeatherCmd;
import com.draralor.bean.protocol.zf1.bean.cmd.common.data.NotifyOnOffCmdData;
import com.draralor.bean.protocol.zf1.bean.cmd.common.data.WeatherBean;
import com.draralor.bean.protocol.zf1.bean.cmd.common.data.ZFAlarmCmdData;
import com.draralor.bean.protocol.zf1.bean.cmd.measure.ZFClearDeviceCalibrateInfoCmd;
import com.draralor.bean.protocol.zf1.bean.cmd.measure.ZFLowPowerCmd;
import com.draralor.bean.protocol.zf1.bean.response.common.ZFWorkStateResponse;
import com.draralor.bean.protocol.zf1.bean.response.license.ZFLicenseResponse;
import com.draralor.network.bean.CSUpdateDevice;
import com.draralor.sdk.CSProtocolWorkManager;
import com.draralor.sdk.DraraLorProtocolHelperFactory;
import com.draralor.sdk.listener.CSBaseListener;
import com.draralor.sdk.listener.CSConnectListener;
import com.draralor.sdk.listener.CSUpdateListener;
import com.draralor.three.sdk.CSConnectDeviceManager;
import com.draralor.utils.CSHex;
import com.draralor.utils.CSPreferenceSettingUtils;
import com.draralor.utils.file.CSFileUtils;
import com.yc.utesdk.bean.AlarmClockInfo;
import com.yc.utesdk.bean.DoNotDisturbInfo;
import com.yc.utesdk.bean.SedentaryRemindInfo;
import com.yc.utesdk.bean.SevenDayWeatherInfo;
import com.yc.utesdk.listener.DeviceBatteryListener;
import com.yc.utesdk.listener.DeviceFirmwareVersionListener;
import com.draralor.measure.DeviceOperator;
import java.util.concurrent.TimeUnit;

/**
 * Keeps one listener per setting flow in these fields, so each new run can remove the listener
 * left behind by the previous run before adding its own.
 * <p>
 * Singleton that turns CSDeviceSettingConfig and CSDeviceSyncDataConfig requests into UteBleClient
 * calls and DraraLorManager commands. Each asynchronous operation keeps its CSCmdListener in a
 * field. A repeat call removes the previous listener before registering a new one, so at most one
 * of each kind stays registered with DraraLorManager. Results go to CSBaseListener with an
 * operation code as the first argument, for example 10005 for bind.
 */
public class DeviceSettingManager implements DeviceOperator, CSConnectListener {

    /**
     * Log tag passed to the CSLOG calls in this class.
     */
    static final String TAG = "c";
    CSCmdListener notifyListener;
    /**
     * Holds the NotifyContentListener of the newest notification send. NotifyContentMapper and
     * sendNotifyContent remove the previous one from DraraLorManager before a new one is added.
     */
    CSCmdListener clearCalibrationListener;
    /**
     * Listener of the clearCalibration flow. It reacts to cmdType 13 and is removed and cleared
     * when that flow finishes or fails.
     */
    CSCmdListener calibrationResetListener;
    CSCmdListener firmwareVersionListener;
    CSCmdListener licenseListener;
    CSCmdListener upgradeListener;
    /**
     * Set to true when bindDevice starts its chain and back to false in the chain's onNext,
     * onError and onComplete.
     */
    private boolean connecting = false;
    /**
     * Wall-clock milliseconds at which the latest bindDevice call began.
     */
    long connectStartTime = 0;
    /**
     * Shared by both steps of sendWeather. First it waits for the low-power reply (cmdType 114 or
     * 226), then it is replaced by the weather listener for cmdType 87.
     */
    CSCmdListener lowPowerListener;
    /**
     * Listener of findWatch, matching cmdType 91.
     */
    CSCmdListener findWatchListener;
    /**
     * Listener of setStepTarget, matching cmdType 89.
     */
    CSCmdListener stepTargetListener;
    /**
     * Listener of setSportMode, matching cmdType 1002.
     */
    CSCmdListener sportModeListener;
    /**
     * Listener of setRaiseWristBrightenScreen, matching cmdType 304.
     */
    CSCmdListener raiseWristListener;
    /**
     * Listener of setDontDisturb, matching cmdType 302.
     */
    CSCmdListener dontDisturbListener;
    /**
     * Listener of setLongSitReminder, matching cmdType 86.
     */
    CSCmdListener sitTipsListener;
    /**
     * Listener of the alarm flow, matching cmdType 85. It needs three successes before the flow
     * completes.
     */
    CSCmdListener alarmListener;
    /**
     * Built by queryBatteryInfo for cmdType 2 or 134, and removed and cleared in that flow's
     * onError and onComplete.
     */
    CSCmdListener batteryListener;
    private int pendingCount = 0;
    private int failureCount = 0;
    /**
     * Reused by bindDevice for two listeners in turn: first the user-info listener (cmdType 23)
     * from UserInfoMapper, then the weather listener (cmdType 87). Each later step removes the
     * previous one first.
     */
    CSCmdListener weatherListener;
    /**
     * Guards updateDevice against a second start. It is true from acceptance until the update
     * chain's onError or onComplete, and bindDevice also clears it.
     */
    private boolean upgrading = false;
    /**
     * Start time used together with upgrading; a flag older than five minutes no longer blocks a
     * new update.
     */
    private long upgradeStartTime = 0;
    private ArrayList<CSUpdateDevice> updateDevices = new ArrayList<>();

    /**
     * Source id written back onto the CSDeviceInfo when bindDevice fails. It is protected so a
     * subclass can report another source.
     */
    protected int getDataSource() {
        return CSDeviceInfo.DEVICE_SOURCE_UTE_ECG_TEMP_WATCH;
    }

    /**
     * Protected so subclasses can exist; callers of this class use getInstance.
     */
    protected DeviceSettingManager() {
    }

    /**
     * Holder idiom. The instance is built on the first getInstance call, and JVM class
     * initialisation runs once, so one instance exists per class loader.
     */
    private static class InstanceHolder {
        private static DeviceSettingManager instance = new DeviceSettingManager();
    }

    public static DeviceSettingManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Connection events are ignored here; each flow instead reads CSConnectDeviceManager's connect
     * state when it starts.
     */
    @Override
    public void onConnected(CSDeviceInfo deviceInfo) {

    }

    @Override
    public void onDisconnected(String deviceId, int status, String reason) {

    }

    /**
     * Runs the bind sequence as one RxJava chain: 200 ms delay, firmware version, 20 ms delay,
     * user info, battery, weather. Each step is a fresh Observable that emits the same
     * CSDeviceInfo once, so a step starts only after the previous one has emitted. The first error
     * skips the rest and lands in onError. The listener hears onSuccess(10005, deviceInfo) from
     * onComplete, after onNext has pushed time sync and find-phone settings.
     */
    @Override
    public void bindDevice(CSDeviceInfo deviceInfo, CSBaseListener listener) {
        // A bind clears any pending upgrade flag, so a new updateDevice is accepted right away
        // after a reconnect.
        upgrading = false;
        connecting = false;
        connectStartTime = System.currentTimeMillis();
        connecting = true;
        // The protocol work manager is set up before any step runs. unbindDevice, called on bind
        // failure, tears it down with onDestroy.
        CSProtocolWorkManager.getInstance().initProtocolWorkManager(deviceInfo.getDeviceConnectType(), CSConstant.PROTOCOL_TYPE_NEW_CHANG_SANG_COMMON, deviceInfo.getDataSource());
        // The license is computed locally from the device id, with no device round trip; see
        // convertDeviceIdToLicense for how the digits are built.
        deviceInfo.setLicense(convertDeviceIdToLicense(deviceInfo.getDeviceId()));
        // just(deviceInfo) passes the caller's own object along, so each step below mutates and
        // emits the same CSDeviceInfo the listener later receives.
        io.reactivex.Observable.just(deviceInfo).delay(200, TimeUnit.MILLISECONDS).subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).flatMap(new io.reactivex.functions.Function<CSDeviceInfo, io.reactivex.ObservableSource<CSDeviceInfo>>() {
            @Override
            public io.reactivex.ObservableSource<CSDeviceInfo> apply(CSDeviceInfo deviceBindInfo) throws Exception {
                CSLOG.d(TAG, "开始获取版本号" + Thread.currentThread().getName());
                // Removes a weatherListener left over from an earlier bind, so only one is
                // registered with DraraLorManager.
                if (weatherListener != null)
                    DraraLorManager.getInstance().removeListener(weatherListener);
                // Bridges the callback-style queryFirmwareVersion into Rx. A failure becomes
                // CSOkHttpError 109, which ends the bind; a success stores the version before
                // emitting.
                return io.reactivex.Observable.create(new io.reactivex.ObservableOnSubscribe<CSDeviceInfo>() {
                    @Override
                    public void subscribe(io.reactivex.ObservableEmitter<CSDeviceInfo> emitter) throws Exception {
                        UteBleClient.getUteBleClient().getUteBleConnection().queryFirmwareVersion(new DeviceFirmwareVersionListener() {
                            @Override
                            public void queryFirmwareVersionFail() {
                                CSLOG.d(TAG, "获取版本号失败");
                                // This error skips every remaining step and goes straight to the
                                // chain's onError.
                                emitter.onError(new CSOkHttpError(109, "未知原因获取版本失败"));
                            }

                            @Override
                            public void queryFirmwareVersionSuccess(String s) {
                                // deviceInfo and deviceBindInfo are one object here, so the
                                // version set on it is seen downstream.
                                deviceInfo.setVersion(s);
                                CSLOG.d(TAG, "获取版本号成功:" + s);
                                emitter.onNext(deviceBindInfo);
                                emitter.onComplete();
                            }
                        });
                    }
                }).subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
            }
        }).delay(20, TimeUnit.MILLISECONDS).flatMap(new UserInfoMapper(this, deviceInfo)).flatMap(new io.reactivex.functions.Function<CSDeviceInfo, io.reactivex.ObservableSource<CSDeviceInfo>>() {
            // Battery step. It runs once UserInfoMapper's step emits, which happens on a cmdType
            // 23 success whose response is 7. Other responses make that step send the medication
            // flags and keep waiting.
            @Override
            public io.reactivex.ObservableSource<CSDeviceInfo> apply(CSDeviceInfo deviceBindInfo) throws Exception {
                // At this point weatherListener holds the user-info listener. Removing it stops
                // late cmdType 23 results from reaching a finished step.
                if (weatherListener != null)
                    DraraLorManager.getInstance().removeListener(weatherListener);
                return io.reactivex.Observable.create(new io.reactivex.ObservableOnSubscribe<CSDeviceInfo>() {
                    @Override
                    public void subscribe(io.reactivex.ObservableEmitter<CSDeviceInfo> emitter) throws Exception {
                        CSLOG.d(TAG, "准备获取电量:");
                        // A battery failure also ends the bind with error 109. On success, work
                        // state 0 and the battery level are set before emitting.
                        UteBleClient.getUteBleClient().getUteBleConnection().queryDeviceBattery(new DeviceBatteryListener() {
                            @Override
                            public void queryDeviceBatteryFail() {
                                emitter.onError(new CSOkHttpError(109, "未知原因获取电量失败"));
                            }

                            @Override
                            public void queryDeviceBatterySuccess(int i) {
                                CSLOG.d(TAG, "获取电量成功:" + i);
                                deviceInfo.setWorkState(0);
                                deviceInfo.setBattery(i);
                                emitter.onNext(deviceBindInfo);
                                emitter.onComplete();
                            }
                        });
                    }
                }).subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
            }
        }).flatMap(new io.reactivex.functions.Function<CSDeviceInfo, io.reactivex.ObservableSource<CSDeviceInfo>>() {
            // Weather step. The parameter deviceInfo shadows bindDevice's argument but is the same
            // object passed along the chain.
            @Override
            public io.reactivex.ObservableSource<CSDeviceInfo> apply(CSDeviceInfo deviceInfo) throws Exception {
                if (weatherListener != null)
                    DraraLorManager.getInstance().removeListener(weatherListener);
                return io.reactivex.Observable.create(new io.reactivex.ObservableOnSubscribe<CSDeviceInfo>() {
                    @Override
                    public void subscribe(io.reactivex.ObservableEmitter<CSDeviceInfo> emitter) throws Exception {
                        // Replaces the field's user-info listener with one for cmdType 87. An
                        // error of that type ends the bind with the device's error code.
                        weatherListener = new CSCmdListener() {
                            int retryCount = 0;

                            @Override
                            public void onError(int cmdType, int errorCode, String msg) {
                                // Results of other command types also reach this listener and are
                                // ignored.
                                if (87 == cmdType) {
                                    emitter.onError(new CSOkHttpError(errorCode, msg));
                                }
                            }

                            @Override
                            public void onSuccess(int cmdType, Object data) {
                                if (87 == cmdType) {
                                    CSLOG.d(TAG, "发送天气成功:");
                                    emitter.onNext(deviceInfo);
                                    emitter.onComplete();
                                }
                            }
                        };
                        CSLOG.d(TAG, "准备发送天气:");
                        // The listener is added before sendWeatherData issues the command, so a
                        // quick reply is not missed. sendWeatherData may also complete the emitter
                        // directly, for example when no weather is stored, which lets the bind
                        // finish without a weather reply.
                        DraraLorManager.getInstance().addListener(weatherListener);
                        sendWeatherData(emitter, deviceInfo);
                    }
                }).subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
            }
        }).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new io.reactivex.Observer<CSDeviceInfo>() {
            // The Disposable is dropped, so once started the chain runs until a terminal event.
            @Override
            public void onSubscribe(io.reactivex.disposables.Disposable d) {

            }

            // Runs once, when the weather step emits. It marks the device connected and pushes
            // time, find-phone and do-not-disturb settings, but the caller's success callback
            // comes from onComplete.
            @Override
            public void onNext(CSDeviceInfo deviceInfo) {
                CSLOG.d(TAG, "onNext  重置isConnecting");
                connecting = false;
                if (deviceInfo != null) {
                    UteBleClient.getUteBleClient().getUteBleConnection().syncDeviceTime();
                    UteBleClient.getUteBleClient().getUteBleConnection().openDeviceFindPhone(true);

                    deviceInfo.setDeviceConnectState(CSDeviceInfo.DEVICE_CONNECT_STATE_CONNECTED);
                    CSLOG.d(TAG, "连接上 onNext  " + deviceInfo.toString() + "  状态：" + deviceInfo.getWorkState());
                    // DoNotDisturbInfo keeps its default fields, with only the end-call switch set
                    // to 1.
                    DoNotDisturbInfo info = new DoNotDisturbInfo();
                    info.setEndCallSwitch(1);
                    UteBleClient.getUteBleClient().getUteBleConnection().doNotDisturb(info);
                }
            }

            // Any failed step lands here. unbindDevice destroys the protocol manager, the info is
            // marked disconnected and its data source reset, and the caller gets 10005 with the
            // CSOkHttpError type, or 3404 for other throwables. For example, a failed battery read
            // reports the type carried by CSOkHttpError(109, ...).
            @Override
            public void onError(Throwable e) {
                connecting = false;
                unbindDevice(deviceInfo, null);
                deviceInfo.setDeviceConnectState(CSDeviceInfo.DEVICE_CONNECT_STATE_DISCONNECT);
                deviceInfo.setDataSource(getDataSource());
                // The listener is optional; the state changes on deviceInfo above happen even when
                // it is null.
                if (listener != null) {

                    if (e instanceof CSOkHttpError) {
                        listener.onError(10005, ((CSOkHttpError) e).getType(), e.getMessage());
                        CSLOG.d(TAG, "  onError  重置isConnecting  " + e.getMessage());
                    } else {
                        listener.onError(10005, 3404, "连接失败");
                        CSLOG.d(TAG, "  onError  重置isConnecting  连接失败");
                    }
                }
                // The last registered listener, user-info or weather, is removed on failure as it
                // is on completion.
                if (weatherListener != null)
                    DraraLorManager.getInstance().removeListener(weatherListener);
            }

            // Reports success with the shared CSDeviceInfo, which now carries license, version,
            // battery, work state 0 and the connected state set in onNext.
            @Override
            public void onComplete() {
                CSLOG.d(TAG, "  onComplete  重置isConnecting");
                connecting = false;
                if (listener != null) {
                    listener.onSuccess(10005, deviceInfo);
                }
                if (weatherListener != null)
                    DraraLorManager.getInstance().removeListener(weatherListener);
                CSLOG.d(TAG, "onComplete");
            }
        });

    }

    /**
     * Routes a sync request by its type. Alarm, drug-info, weather and device-info types return
     * without calling the listener. A case whose try block throws prints the exception and falls
     * through to error 10036/3498, the same answer as an unknown type or a null config.
     */
    @Override
    public void syncData(CSDeviceSyncDataConfig deviceSyncDataConfig, CSBaseListener listener) {
        if (deviceSyncDataConfig != null) {
            int syncDataType = deviceSyncDataConfig.getType();
            switch (syncDataType) {
                case CSDeviceSettingConfig.DEVICE_SETTING_TYPE_ALARM:
                case CSDeviceSettingConfig.DEVICE_SETTING_TYPE_DRUG_INFO:
                case CSDeviceSettingConfig.DEVICE_SETTING_TYPE_WEATHER:
                    return;
                case CSDeviceSettingConfig.DEVICE_SETTING_TYPE_BATTERY_INFO:
                    queryBatteryInfo(deviceSyncDataConfig, listener);
                    return;
                case CSDeviceSettingConfig.DEVICE_SETTING_TYPE_DEVICE_INFO:
                    return;
                case CSDeviceSettingConfig.DEVICE_SETTING_TYPE_ALARM_INFO:
                    // getData() is unboxed to int. A null or non-Integer value throws here, and
                    // the request is answered with the unsupported-type error.
                    try {
                        queryAlarms((int) deviceSyncDataConfig.getData(), listener);
                        return;
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    break;
                case CSDeviceSettingConfig.DEVICE_SETTING_TYPE_SEDENTARY:
                    try {
                        queryLongSitReminder(listener);
                        return;
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    break;
                case CSDeviceSettingConfig.DEVICE_SETTING_TYPE_STEP_TARGET:
                    queryStepTarget(listener);
                    return;
                case CSDeviceSettingConfig.DEVICE_SETTING_TYPE_RAISE_WRIST_BRIGHTEN_SCREEN:
                    try {
                        queryRaiseWristBrightenScreen(listener);
                        return;
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    break;
                case CSDeviceSettingConfig.DEVICE_SETTING_TYPE_MSG_NOTIFY_SETTING:
                    try {
                        queryNotifyOnOff((int) deviceSyncDataConfig.getData(), listener);
                        return;
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    break;
                case CSDeviceSettingConfig.DEVICE_SETTING_TYPE_DONT_DISTURB_MODE:
                    try {
                        queryDontDisturb(listener);
                        return;
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    break;
                // Type 12901 answers with the license computed by queryLicense, while
                // setDeviceSetting returns silently for the same value.
                case 12901:
                    queryLicense(listener);
                    return;
                case CSDeviceSettingConfig.DEVICE_SETTING_TYPE_VERSION_INFO:
                    queryFirmwareVersion(listener);
                    return;
                default:
                    break;
            }
        }
        // unsupported type, or reading the requested value failed
        if (listener != null)
            listener.onError(10036, 3498, "不能支持这种设备数据类型");

    }

    /**
     * 根据DeviceId获取Licence
     */
    public static String convertDeviceIdToLicense(String deviceId) {
        // Takes the text after the first nine characters, drops the colons, reads it through
        // CSHex.hexStringToLong and left-pads the decimal result with zeros to at least 8 digits.
        // For "00:11:22:00:00:1F", the tail "00:00:1F" becomes "00001F"; if that reads as 31, the
        // license is "00000031". Ids shorter than 17 characters give an empty string, and a null
        // id throws.
        String licence = "";
        if (deviceId.length() >= 17) {
            String licenceFind
                    = deviceId.substring(9).replaceAll(":", "");
            long ffLong = CSHex.hexStringToLong(licenceFind);
            // Both println calls write the number and its digit count to standard output.
            System.out.println(ffLong);
            licence = String.valueOf(ffLong);
            System.out.println(String.valueOf(ffLong).length());
            // Padding adds 8 minus the length in zeros; a result of 8 or more digits is kept
            // whole.
            if (licence.length() < 8) {
                int offset = 8 - (licence.length());
                for (int i = 0; i < offset; i++) {
                    licence = "0" + licence;
                }
            }
        }
        return licence;

    }

    /**
     * Answers 10062 at once from the stored setting, keyed by the connected device id, or by an
     * empty key when no device is known. Nothing is sent to the watch, and a null listener means
     * no work at all. setDontDisturb stores the value read here.
     */
    private void queryDontDisturb(CSBaseListener listener) {
        CSLOG.d(TAG, "开始获取设置");
        if (listener != null) {
            if (CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo() != null)
                listener.onSuccess(10062, CSPreferenceSettingUtils.getUTEDontDisturbMode(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDeviceId()));
            else {
                CSLOG.d(TAG, "没有设备信息默认关闭");
                listener.onSuccess(10062, CSPreferenceSettingUtils.getUTEDontDisturbMode(""));
            }
        }
    }

    /**
     * Same stored-value pattern as queryDontDisturb, answered under 10064.
     * setRaiseWristBrightenScreen writes this value as a boolean.
     */
    private void queryRaiseWristBrightenScreen(CSBaseListener listener) {
        CSLOG.d(TAG, "开始获取抬腕亮屏设置");
        if (listener != null) {
            if (CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo() != null)
                listener.onSuccess(10064, CSPreferenceSettingUtils.getUTERaiseWristBrightenScreen(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDeviceId()));
            else {
                CSLOG.d(TAG, "没有设备信息默认开启");
                listener.onSuccess(10064, CSPreferenceSettingUtils.getUTERaiseWristBrightenScreen(""));
            }
        }
    }

    /**
     * Returns the stored step target under 10049. setStepTarget writes it after the device
     * confirms cmdType 89, using the empty key when no device is known.
     */
    private void queryStepTarget(CSBaseListener listener) {
        CSLOG.d(TAG, "开始获取计步目标设置");
        if (listener != null) {
            if (CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo() != null)
                listener.onSuccess(10049, CSPreferenceSettingUtils.getUTEStepTarget(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDeviceId()));
            else {
                CSLOG.d(TAG, "没有设备信息默认开启");
                listener.onSuccess(10049, CSPreferenceSettingUtils.getUTEStepTarget(""));
            }
        }
    }

    /**
     * Returns the stored sedentary setting under 10051, as written by setLongSitReminder.
     */
    private void queryLongSitReminder(CSBaseListener listener) {
        CSLOG.d(TAG, "开始获取久坐设置");
        if (listener != null) {
            if (CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo() != null)
                listener.onSuccess(10051, CSPreferenceSettingUtils.getUTELongSitOnOff(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDeviceId()));
            else {
                CSLOG.d(TAG, "没有设备信息默认关闭");
                listener.onSuccess(10051, CSPreferenceSettingUtils.getUTELongSitOnOff(""));
            }
        }
    }

    /**
     * Wraps the stored switch for one notify type into a single-element list, 1 for on and 0 for
     * off, under 10056, the code saveNotifyOnOff also uses. For notifyType 2 stored as on, the
     * list holds NotifyOnOffCmdData(2, 1).
     */
    private void queryNotifyOnOff(int notifyType, CSBaseListener listener) {
        CSLOG.d(TAG, "开始获取消息提醒设置");
        if (listener != null) {
            ArrayList<NotifyOnOffCmdData> notifyOnOffCmdDataArrayList = new ArrayList<>();
            // With no connected device info, the switch is read under the empty key that
            // saveNotifyOnOff uses in the same situation.
            if (CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo() != null) {
                boolean onOff = CSPreferenceSettingUtils.getUTENotifyOnOff(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDeviceId(), notifyType);
                notifyOnOffCmdDataArrayList.add(new NotifyOnOffCmdData(notifyType, onOff ? 1 : 0));
            } else {
                CSLOG.d(TAG, "没有设备信息默认关闭");
                notifyOnOffCmdDataArrayList.add(new NotifyOnOffCmdData(notifyType, CSPreferenceSettingUtils.getUTENotifyOnOff("", notifyType) ? 1 : 0));
            }
            listener.onSuccess(10056, notifyOnOffCmdDataArrayList);
        }
    }

    /**
     * Returns the whole stored alarm list under 10048, the list that setAlarms saves once three
     * alarm slots are confirmed.
     */
    private void queryAlarms(int alarmIndex, CSBaseListener listener) {
        CSLOG.d(TAG, "开始获取闹钟设置");
        if (listener != null) {
            if (CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo() != null)
                listener.onSuccess(10048, CSPreferenceSettingUtils.getUTEAlarmInfos(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDeviceId()));
            else {
                CSLOG.d(TAG, "没有设备信息默认开启");
                listener.onSuccess(10048, CSPreferenceSettingUtils.getUTEAlarmInfos(""));
            }
        }
    }

    /**
     * Reads the battery level through UteBleClient and answers 10047 with a ZFWorkStateResponse
     * wrapped as cmdType 134. With no subscribeOn, the check and the call run on the caller's
     * thread, and results arrive on the main thread. If no connected device info exists, the null
     * dereference in subscribe is routed by RxJava to onError and reported as 10047/1007.
     */
    private void queryBatteryInfo(CSDeviceSyncDataConfig deviceSyncDataConfig, CSBaseListener listener) {

        io.reactivex.Observable.create(new io.reactivex.ObservableOnSubscribe<CSMeasureResponse>() {
            @Override
            public void subscribe(io.reactivex.ObservableEmitter<CSMeasureResponse> emitter) throws Exception {
                // When not connected, the flow answers 3405 before any listener is built.
                if (!CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState()) {
                    emitter.onError(new CSOkHttpError(3405, "请先连接设备"));
                    return;
                }

                // A battery listener left from an earlier query is removed before a new one is
                // built for cmdType 2 or 134.
                if (batteryListener != null)
                    DraraLorManager.getInstance().removeListener(batteryListener);
                CSLOG.d(TAG, "获取电量信息和存储空间");
                batteryListener = new CSCmdListener() {
                    @Override
                    public void onError(int cmdType, int errorCode, String msg) {
                        if (2 == cmdType || 134 == cmdType) {
                            emitter.onError(new CSOkHttpError(errorCode, msg));
                        }
                    }

                    @Override
                    public void onSuccess(int cmdType, Object data) {
                        if (134 == cmdType) {
                            CSLOG.d(TAG, "获取电量信息和存储空间:");
                            emitter.onNext(new CSMeasureResponse(134, data));
                            emitter.onComplete();
                        }
                    }
                };
                // A throw from the UteBleClient call itself is reported as 109, with a message
                // distinct from the callback failure.
                try {
                    UteBleClient.getUteBleClient().getUteBleConnection().queryDeviceBattery(new DeviceBatteryListener() {
                        @Override
                        public void queryDeviceBatteryFail() {
                            emitter.onError(new CSOkHttpError(109, "未知原因获取电量失败"));
                        }

                        @Override
                        public void queryDeviceBatterySuccess(int i) {
                            CSLOG.d(TAG, "获取电量成功:" + i);
                            // Only the battery field of the work-state response is filled; the
                            // other fields are zero.
                            ZFWorkStateResponse workStateResponse = new ZFWorkStateResponse(0, i, 0, 0L, 0, 0);
                            emitter.onNext(new CSMeasureResponse(134, workStateResponse));
                            emitter.onComplete();
                        }
                    });
                } catch (Exception ex) {
                    emitter.onError(new CSOkHttpError(109, "未知原因获取电量失败1"));
                }
            }
        }).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new io.reactivex.Observer<CSMeasureResponse>() {
            @Override
            public void onSubscribe(io.reactivex.disposables.Disposable d) {

            }

            // The caller receives the ZFWorkStateResponse itself, not the CSMeasureResponse
            // wrapper.
            @Override
            public void onNext(CSMeasureResponse response) {
                if (listener != null) {
                    listener.onSuccess(10047, response.getData());
                }
            }

            // Non-CSOkHttpError failures, including the missing-device case, are reported as 1007.
            @Override
            public void onError(Throwable e) {
                if (batteryListener != null) {
                    DraraLorManager.getInstance().removeListener(batteryListener);
                    batteryListener = null;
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
                if (batteryListener != null) {
                    DraraLorManager.getInstance().removeListener(batteryListener);
                    batteryListener = null;
                }
            }
        });

    }

    /**
     * Answers 10024 with the license derived from the connected device id. It is computed on an io
     * thread with no device command; a disconnected device gives 3405 and other throwables 3114.
     */
    private void queryLicense(CSBaseListener listener) {
        io.reactivex.Observable.create(new io.reactivex.ObservableOnSubscribe<ZFLicenseResponse>() {
            @Override
            public void subscribe(io.reactivex.ObservableEmitter<ZFLicenseResponse> emitter) throws Exception {
                if (!CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState()) {
                    emitter.onError(new CSOkHttpError(3405, "设备未连接"));
                    return;
                }
                // The same digit rules as in bindDevice apply, so the watch and the bind result
                // report the same license for one device id.
                ZFLicenseResponse licenseResponse = new ZFLicenseResponse(convertDeviceIdToLicense(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDeviceId()));
                emitter.onNext(licenseResponse);
                emitter.onComplete();
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new io.reactivex.Observer<ZFLicenseResponse>() {
            @Override
            public void onSubscribe(io.reactivex.disposables.Disposable d) {

            }

            @Override
            public void onNext(ZFLicenseResponse zfWorkStateResponse) {
                if (listener != null) {
                    listener.onSuccess(10024, zfWorkStateResponse);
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
     * Checks the connection on an io thread, waits 300 ms, then asks the watch for its firmware
     * version and answers 10014 with the version string. A failed watch query gives 109, a missing
     * connection 3405, and anything else 3115.
     */
    private void queryFirmwareVersion(CSBaseListener listener) {
        io.reactivex.Observable.create(new io.reactivex.ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(io.reactivex.ObservableEmitter<String> emitter) throws Exception {
                if (firmwareVersionListener != null)
                    DraraLorManager.getInstance().removeListener(firmwareVersionListener);
                if (!CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState()) {
                    emitter.onError(new CSOkHttpError(3405, "设备未连接"));
                    return;
                }
                // The empty string only signals that the connection check passed.
                emitter.onNext("");
                emitter.onComplete();

            }
        }).delay(300l, TimeUnit.MILLISECONDS).flatMap(new io.reactivex.functions.Function<String, io.reactivex.ObservableSource<String>>() {
            @Override
            public io.reactivex.ObservableSource<String> apply(String s) throws Exception {
                if (firmwareVersionListener != null)
                    DraraLorManager.getInstance().removeListener(firmwareVersionListener);
                CSLOG.d(TAG, "首先让模块退出低功耗");
                return io.reactivex.Observable.create(new io.reactivex.ObservableOnSubscribe<String>() {
                    @Override
                    public void subscribe(io.reactivex.ObservableEmitter<String> emitter) throws Exception {
                        // The 300 ms delay hands the item to RxJava's computation scheduler, so
                        // this query is issued from there rather than from the io thread.
                        UteBleClient.getUteBleClient().getUteBleConnection().queryFirmwareVersion(new DeviceFirmwareVersionListener() {
                            @Override
                            public void queryFirmwareVersionFail() {
                                emitter.onError(new CSOkHttpError(109, "未知原因获取版本失败"));
                            }

                            @Override
                            public void queryFirmwareVersionSuccess(String s) {
                                CSLOG.d(TAG, "获取版本号成功:" + s);
                                emitter.onNext(s);
                                emitter.onComplete();
                            }
                        });
                    }
                });
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new io.reactivex.Observer<String>() {
            @Override
            public void onSubscribe(io.reactivex.disposables.Disposable d) {

            }

            @Override
            public void onNext(String zfWorkStateResponse) {
                if (listener != null) {
                    listener.onSuccess(10014, zfWorkStateResponse);
                }
            }

            @Override
            public void onError(Throwable e) {
                if (listener != null) {
                    if (e instanceof CSOkHttpError) {
                        listener.onError(10014, ((CSOkHttpError) e).getType(), e.getMessage());
                    } else {
                        listener.onError(10014, 3115, "获取失败");
                    }
                }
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
     * Ignores both arguments and tears down the protocol work manager. bindDevice calls it with a
     * null listener when a step fails.
     */
    @Override
    public void unbindDevice(CSDeviceInfo deviceInfo, CSBaseListener listener) {
        CSProtocolWorkManager.getInstance().onDestroy();
    }

    @Override
    public void startUpdate(CSDeviceUpdateConfig deviceUpdateConfig, CSBaseListener csBaseListener) {

    }

    /**
     * Rejects a second update while one started less than five minutes ago. Since 5 * 60 * 1000 =
     * 300000 ms, a call 120000 ms after the first gets 3127, while one 301000 ms later proceeds
     * even if the flag is still set. The chain then checks connection and free storage, waits 300
     * ms and reports success.
     */
    @Override
    public void updateDevice(CSDeviceUpdateConfig deviceUpdateConfig, CSUpdateListener listener) {
        if (upgrading && (System.currentTimeMillis() - upgradeStartTime) <= 5 * 60 * 1000) {
            if (listener != null) {
                listener.onError(10016, 3127, "正在升级中，请等待完成再重新开始");
            }
            return;
        }
        // The flag and timestamp are set before the chain starts, so a call arriving while the
        // checks run is already rejected.
        upgrading = true;
        upgradeStartTime = System.currentTimeMillis();

        io.reactivex.Observable.create(new io.reactivex.ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(io.reactivex.ObservableEmitter<Integer> emitter) throws Exception {
                // A missing connection reports 3405 before free space is tested; too little space
                // reports 3491.
                if (!CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState()) {
                    emitter.onError(new CSOkHttpError(3405, "请先连接设备"));
                } else if (!CSFileUtils.getSdcardUsableSpaceIsEnoughSize(50)) {
                    emitter.onError(new CSOkHttpError(3491, "空间不足以升级，请确认后再试"));
                } else {
                    emitter.onNext(7);
                    emitter.onComplete();
                }
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).delay(300l, TimeUnit.MILLISECONDS).flatMap(new io.reactivex.functions.Function<Integer, io.reactivex.ObservableSource<CSMeasureResponse>>() {
            // This step only turns the placeholder 7 into an empty CSMeasureResponse.
            @Override
            public io.reactivex.ObservableSource<CSMeasureResponse> apply(Integer integer) throws Exception {
                return io.reactivex.Observable.just(new CSMeasureResponse());
            }
        }).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new io.reactivex.Observer<CSMeasureResponse>() {
            @Override
            public void onSubscribe(io.reactivex.disposables.Disposable d) {

            }

            // Success 10016 also clears the stored hardware version and license, but only when a
            // listener was given.
            @Override
            public void onNext(CSMeasureResponse zfWorkStateResponse) {
                if (listener != null) {
                    listener.onSuccess(10016, "升级成功");
                    CSPreferenceSettingUtils.putHardwareSoftVersion("");
                    CSPreferenceSettingUtils.putLicense("");
                }
            }

            // Both terminal callbacks clear upgrading, which lets the next updateDevice start. A
            // non-CSOkHttpError failure is reported as 4100 with its own message.
            @Override
            public void onError(Throwable e) {
                CSLOG.e(TAG, "升级出错了  " + e.toString());

                upgrading = false;
                if (upgradeListener != null) {
                    DraraLorManager.getInstance().removeListener(upgradeListener);
                    upgradeListener = null;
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

                upgrading = false;
                if (upgradeListener != null) {
                    DraraLorManager.getInstance().removeListener(upgradeListener);
                    upgradeListener = null;
                }

            }
        });
    }

    /**
     * Routes a setting by type. Alarm and drug-info both go to setAlarms, while device reset and
     * type 12901 return without any listener call. Notify content must be a ZFSendNotifyContentCmd
     * and notify switches a list; otherwise the request gets 10037/3498, like an unknown type or a
     * null config.
     */
    @Override
    public void setDeviceSetting(CSDeviceSettingConfig deviceSettingConfig, CSBaseListener listener) {
        if (deviceSettingConfig != null) {
            int settingDataType = deviceSettingConfig.getSettingType();
            switch (settingDataType) {
                case CSDeviceSettingConfig.DEVICE_SETTING_TYPE_ALARM:
                case CSDeviceSettingConfig.DEVICE_SETTING_TYPE_DRUG_INFO:
                    setAlarms(deviceSettingConfig, listener);
                    return;
                case CSDeviceSettingConfig.DEVICE_SETTING_TYPE_FOUND_WATCH:
                    findWatch(deviceSettingConfig, listener);
                    return;
                case CSDeviceSettingConfig.DEVICE_SETTING_TYPE_SEDENTARY:
                    setLongSitReminder(deviceSettingConfig, listener);
                    return;
                case CSDeviceSettingConfig.DEVICE_SETTING_TYPE_WEATHER:
                    sendWeather(deviceSettingConfig, listener);
                    return;
                case CSDeviceSettingConfig.DEVICE_SETTING_TYPE_MSG_NOTIFY_CONTENT:
                    try {
                        // The instanceof test also rejects null; other data falls through to the
                        // 10037 error.
                        if ((deviceSettingConfig.getSettingData() != null) && (deviceSettingConfig.getSettingData() instanceof ZFSendNotifyContentCmd)) {
                            sendNotifyContent((ZFSendNotifyContentCmd) deviceSettingConfig.getSettingData(), listener);
                            return;
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    break;
                case CSDeviceSettingConfig.DEVICE_SETTING_TYPE_RAISE_WRIST_BRIGHTEN_SCREEN:
                    setRaiseWristBrightenScreen(deviceSettingConfig, listener);
                    return;
                case CSDeviceSettingConfig.DEVICE_SETTING_TYPE_DONT_DISTURB_MODE:
                    setDontDisturb(deviceSettingConfig, listener);
                    return;
                case CSDeviceSettingConfig.DEVICE_SETTING_TYPE_DEVICE_RESET:
                    // Factory reset gets no listener call on success, and a throw is only printed.
                    try {
                        UteBleClient.getUteBleClient().getUteBleConnection().deviceFactoryDataReset();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    return;
                case CSDeviceSettingConfig.DEVICE_SETTING_TYPE_STEP_TARGET:
                    setStepTarget(deviceSettingConfig, listener);
                    return;
                case CSDeviceSettingConfig.DEVICE_SETTING_TYPE_SET_SPORT_MODE:
                    setSportMode(deviceSettingConfig, listener);
                    return;
                case CSDeviceSettingConfig.DEVICE_SETTING_TYPE_MSG_NOTIFY_SETTING:
                    try {
                        // The list cast is unchecked, so a list of another element type fails
                        // inside saveNotifyOnOff's loop. That throw is caught here too and becomes
                        // the 10037 error, possibly after earlier entries were already stored.
                        if ((deviceSettingConfig.getSettingData() != null)) {
                            saveNotifyOnOff((ArrayList<NotifyOnOffCmdData>) deviceSettingConfig.getSettingData(), listener);
                            return;
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    break;
                case CSDeviceSettingConfig.DEVICE_SETTING_TYPE_CLEAR_DEVICE_CALIBRATE_INFO:
                    clearCalibration(listener);
                    return;
                // Type 12901 is accepted as a setting but does nothing and calls no listener.
                case 12901:
                    return;
                default:
                    break;
            }
        }
        // unsupported type, or the setting data could not be used
        if (listener != null)
            listener.onError(10037, 3498, "不能支持这种设备数据类型");
    }

    /**
     * Checks the connection, removes an old alarm listener and hands off to AlarmSettingMapper,
     * which writes alarm slots 1 to 3 one after another. On success it answers 10040 and stores
     * the given list, or an empty list for null data, under the connected device id so queryAlarms
     * can return it. Nothing is stored without a listener.
     */
    private void setAlarms(CSDeviceSettingConfig deviceSettingConfig, CSBaseListener listener) {
        io.reactivex.Observable.create(new io.reactivex.ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(io.reactivex.ObservableEmitter<Integer> emitter) throws Exception {
                // Runs on an io thread; the 7 emitted below only carries control to
                // AlarmSettingMapper.
                if (!CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState()) {
                    emitter.onError(new CSOkHttpError(3405, "请先连接设备"));
                    return;
                }
                if (alarmListener != null)
                    DraraLorManager.getInstance().removeListener(alarmListener);
                CSLOG.d(TAG, "退出低功耗");
                emitter.onNext(7);
                emitter.onComplete();
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).flatMap(new AlarmSettingMapper(this, deviceSettingConfig)).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new io.reactivex.Observer<CSMeasureResponse>() {
            @Override
            public void onSubscribe(io.reactivex.disposables.Disposable d) {

            }

            @Override
            public void onNext(CSMeasureResponse response) {
                if (listener != null) {
                    listener.onSuccess(10040, null);
                    if (deviceSettingConfig.getSettingData() == null)
                        CSPreferenceSettingUtils.putUTEAlarmInfos(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDeviceId(), new ArrayList<ZFAlarmCmdData>());
                    else
                        CSPreferenceSettingUtils.putUTEAlarmInfos(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDeviceId(), (ArrayList<ZFAlarmCmdData>) deviceSettingConfig.getSettingData());

                }
            }

            // Any failed slot, a CSNoInitException thrown while writing the first slot, or a
            // missing connection ends here. Non-CSOkHttpError throwables become 1007.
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

    // alarmIndex counts from 1; without data for it a disabled alarm is written
    final void setAlarmClocks(int alarmIndex, ArrayList<ZFAlarmCmdData> alarms) throws CSNoInitException {
        // Slots count from 1 but the list from 0. With a two-element list, slot 2 takes the second
        // element, while slot 3 gives position 2, which is not below the size, so a disabled alarm
        // is written. The values 3 and 127 are passed as written.
        int position = alarmIndex - 1;
        if (alarms != null && alarms.size() > position) {
            ZFAlarmCmdData alarm = alarms.get(position);
            UteBleClient.getUteBleClient().getUteBleConnection().setDeviceAlarmClock(new AlarmClockInfo(alarmIndex, alarm.getOnOff(), alarm.getHour(), alarm.getMin(), 3, alarm.getReType()));
        } else {
            UteBleClient.getUteBleClient().getUteBleConnection().setDeviceAlarmClock(new AlarmClockInfo(alarmIndex, 0, 0, 0, 0, 127));
        }
        // setDeviceAlarmClock takes no callback. The result the caller waits for comes through
        // DraraLorManager for ZFAlarmSetCmd, which is sent with a 3000 ms timeout.
        DraraLorManager.getInstance().sendCmdOnlyByTimeOut(new ZFAlarmSetCmd(), 3000);
    }

    /**
     * Sets do-not-disturb in two steps: a connection check on an io thread, then the watch call
     * plus a ZFDontDisturbModeCmd that completes on cmdType 302. On success it answers 10063 and
     * stores the command's toZFDontDisturbModeResponse() under the device id, which
     * queryDontDisturb later returns.
     */
    private void setDontDisturb(CSDeviceSettingConfig deviceSettingConfig, CSBaseListener listener) {
        io.reactivex.Observable.create(new io.reactivex.ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(io.reactivex.ObservableEmitter<Integer> emitter) throws Exception {
                if (!CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState()) {
                    emitter.onError(new CSOkHttpError(3405, "请先连接设备"));
                    return;
                }

                // The old listener is removed in both steps so it cannot answer for the new
                // request.
                if (dontDisturbListener != null)
                    DraraLorManager.getInstance().removeListener(dontDisturbListener);
                CSLOG.d(TAG, "退出低功耗");
                emitter.onNext(7);
                emitter.onComplete();
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).flatMap(new io.reactivex.functions.Function<Integer, io.reactivex.ObservableSource<CSMeasureResponse>>() {
            @Override
            public io.reactivex.ObservableSource<CSMeasureResponse> apply(Integer integer) throws Exception {
                if (dontDisturbListener != null)
                    DraraLorManager.getInstance().removeListener(dontDisturbListener);
                CSLOG.d(TAG, "设置勿扰模式");
                return io.reactivex.Observable.create(new io.reactivex.ObservableOnSubscribe<CSMeasureResponse>() {
                    @Override
                    public void subscribe(io.reactivex.ObservableEmitter<CSMeasureResponse> emitter) throws Exception {
                        // A new listener is created on each subscribe and added only when the
                        // config is non-null; setDeviceSetting already excludes null configs.
                        dontDisturbListener = new CSCmdListener() {
                            @Override
                            public void onError(int cmdType, int errorCode, String msg) {
                                if (302 == cmdType) {
                                    emitter.onError(new CSOkHttpError(errorCode, msg));
                                }
                            }

                            @Override
                            public void onSuccess(int cmdType, Object data) {
                                if (302 == cmdType) {
                                    CSLOG.d(TAG, "设置勿扰模式成功");
                                    emitter.onNext(new CSMeasureResponse(0, null));
                                    emitter.onComplete();
                                }
                            }
                        };

                        if (deviceSettingConfig != null) {
                            DraraLorManager.getInstance().addListener(dontDisturbListener);
                            // The setting data must be a ZFDontDisturbModeCmd; anything else
                            // throws inside subscribe and is reported as 10063/1007. Booleans
                            // become 1 or 0, and the first DoNotDisturbInfo field is 0.
                            ZFDontDisturbModeCmd settingData = (ZFDontDisturbModeCmd) deviceSettingConfig.getSettingData();
                            DoNotDisturbInfo info = new DoNotDisturbInfo(0,
                                    settingData.isMessage() ? 1 : 0,
                                    settingData.isVibrate() ? 1 : 0,
                                    settingData.isHas() ? 1 : 0,
                                    settingData.getTipStartHour(),
                                    settingData.getTipStartMinute(),
                                    settingData.getTipStopHour(),
                                    settingData.getTipStopMinute());
                            UteBleClient.getUteBleClient().getUteBleConnection().doNotDisturb(info);
                            // doNotDisturb takes no callback. Completion comes from
                            // DraraLorManager's cmdType 302 result for this command, with a 3000
                            // ms timeout.
                            DraraLorManager.getInstance().sendCmdOnlyByTimeOut(new ZFDontDisturbModeCmd(), 3000);
                        }
                    }
                });
            }
        }).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new io.reactivex.Observer<CSMeasureResponse>() {
            @Override
            public void onSubscribe(io.reactivex.disposables.Disposable d) {

            }

            @Override
            public void onNext(CSMeasureResponse response) {
                // The stored value is derived from the request, not read back from the watch.
                if (listener != null) {
                    listener.onSuccess(10063, null);
                    CSPreferenceSettingUtils.putUTEDontDisturbMode(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDeviceId(), ((ZFDontDisturbModeCmd) deviceSettingConfig.getSettingData()).toZFDontDisturbModeResponse());

                }
            }

            @Override
            public void onError(Throwable e) {
                if (dontDisturbListener != null) {
                    DraraLorManager.getInstance().removeListener(dontDisturbListener);
                    dontDisturbListener = null;
                }
                if (listener != null) {
                    if (e != null && e instanceof CSOkHttpError) {
                        listener.onError(10063, ((CSOkHttpError) e).getType(), e.getMessage());
                    } else {
                        listener.onError(10063, 1007, "设置勿扰失败");
                    }
                }
            }

            @Override
            public void onComplete() {
                if (dontDisturbListener != null) {
                    DraraLorManager.getInstance().removeListener(dontDisturbListener);
                    dontDisturbListener = null;
                }
            }
        });
    }

    /**
     * Stores each switch in preferences, as on when getOnOff() is 1 and off for any other value,
     * then echoes the list under 10056. Nothing is sent to the watch, and with a null listener or
     * a null list nothing is stored.
     */
    private void saveNotifyOnOff(ArrayList<NotifyOnOffCmdData> notifyOnOffCmdDataArrayList, CSBaseListener listener) {
        CSLOG.d(TAG, "开始设置消息提醒设置");
        if (listener != null && notifyOnOffCmdDataArrayList != null) {
            for (NotifyOnOffCmdData notifyOnOffCmdData : notifyOnOffCmdDataArrayList) {
                if (CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo() != null) {
                    CSPreferenceSettingUtils.putUTENotifyOnOff(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDeviceId(), notifyOnOffCmdData.getNotifyType(), (notifyOnOffCmdData.getOnOff() == 1));
                } else {
                    CSLOG.d(TAG, "没有设备信息默认开启");
                    CSPreferenceSettingUtils.putUTENotifyOnOff("", notifyOnOffCmdData.getNotifyType(), (notifyOnOffCmdData.getOnOff() == 1));
                }
            }
            listener.onSuccess(10056, notifyOnOffCmdDataArrayList);
        }
    }

    /**
     * Registers the cmdType 89 listener, sends ZFStepTargetSetCmd with a 4000 ms timeout, then
     * writes the same target into the watch parameters. A non-Integer target throws in the cast
     * after the listener was added and is reported as 101; onError removes the listener again.
     * Success answers 10046 and stores the target.
     */
    private void setStepTarget(CSDeviceSettingConfig deviceSettingConfig, CSBaseListener listener) {
        io.reactivex.Observable.create(new io.reactivex.ObservableOnSubscribe<CSMeasureResponse>() {
            @Override
            public void subscribe(io.reactivex.ObservableEmitter<CSMeasureResponse> emitter) throws Exception {
                if (!CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState()) {
                    emitter.onError(new CSOkHttpError(3405, "请先连接设备"));
                    return;
                }

                if (stepTargetListener != null)
                    DraraLorManager.getInstance().removeListener(stepTargetListener);
                CSLOG.d(TAG, "发送计步目标");
                stepTargetListener = new CSCmdListener() {
                    @Override
                    public void onError(int cmdType, int errorCode, String msg) {
                        if (89 == cmdType) {
                            emitter.onError(new CSOkHttpError(errorCode, msg));
                        }
                    }

                    @Override
                    public void onSuccess(int cmdType, Object data) {
                        if (89 == cmdType) {
                            CSLOG.d(TAG, "发送计步目标:");
                            emitter.onNext(new CSMeasureResponse());
                            emitter.onComplete();
                        }
                    }
                };
                // Order is listener, then command, then parameters; a failed cast at the command
                // stops the watch parameters from being sent.
                try {
                    DraraLorManager.getInstance().addListener(stepTargetListener);
                    DraraLorManager.getInstance().sendCmdOnlyByTimeOut(new ZFStepTargetSetCmd((int) deviceSettingConfig.getSettingData()), 4000);
                    DeviceParametersInfo utConfiger;
                    utConfiger = new DeviceParametersInfo();
                    utConfiger.setStepTask((Integer) deviceSettingConfig.getSettingData());
                    UteBleClient.getUteBleClient().getUteBleConnection().syncDeviceParameters(utConfiger);

                } catch (Exception e) {
                    emitter.onError(new CSOkHttpError(101, "请确认设置的参数是否合法"));
                }
            }

        }).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new io.reactivex.Observer<CSMeasureResponse>() {
            @Override
            public void onSubscribe(io.reactivex.disposables.Disposable d) {

            }

            @Override
            public void onNext(CSMeasureResponse response) {
                // If no device is known by now, the target goes under the empty key that
                // queryStepTarget reads in that case.
                if (listener != null) {
                    listener.onSuccess(10046, null);
                    if (CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo() == null)
                        CSPreferenceSettingUtils.putUTEStepTarget("", (Integer) deviceSettingConfig.getSettingData());
                    else
                        CSPreferenceSettingUtils.putUTEStepTarget(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDeviceId(), (Integer) deviceSettingConfig.getSettingData());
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
     * Waits for cmdType 1002 and passes that result's data to the listener under 10037, the
     * setting request's own code.
     */
    private void setSportMode(CSDeviceSettingConfig deviceSettingConfig, CSBaseListener listener) {

        io.reactivex.Observable.create(new io.reactivex.ObservableOnSubscribe<CSMeasureResponse>() {
            @Override
            public void subscribe(io.reactivex.ObservableEmitter<CSMeasureResponse> emitter) throws Exception {
                if (!CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState()) {
                    emitter.onError(new CSOkHttpError(3405, "请先连接设备"));
                    return;
                }

                if (sportModeListener != null)
                    DraraLorManager.getInstance().removeListener(sportModeListener);

                CSLOG.d(TAG, "开启或关闭运动");

                sportModeListener = new CSCmdListener() {
                    @Override
                    public void onError(int cmdType, int errorCode, String msg) {
                        if (1002 == cmdType) {
                            emitter.onError(new CSOkHttpError(errorCode, msg));
                        }
                    }

                    @Override
                    public void onSuccess(int cmdType, Object data) {

                        // The response data of cmdType 1002 is forwarded unchanged to the caller.
                        if (1002 == cmdType) {

                            CSLOG.d(TAG, "开启或关闭运动1:");
                            emitter.onNext(new CSMeasureResponse(1002, data));
                            emitter.onComplete();
                        }

                    }
                };
                try {

                    DraraLorManager.getInstance().addListener(sportModeListener);
                    // Setting data of another type, or null, is replaced by ZFSetSportModeCmd(1,
                    // 1). No UteBleClient call is made, only the DraraLorManager command.
                    DraraLorManager.getInstance().sendCmdOnlyByTimeOut(deviceSettingConfig.getSettingData() instanceof ZFSetSportModeCmd ? (ZFSetSportModeCmd) deviceSettingConfig.getSettingData() : new ZFSetSportModeCmd(1, 1), 4000);


                } catch (Exception e) {
                    emitter.onError(new CSOkHttpError(101, "请确认设置的参数是否合法"));
                }
            }
        }).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new io.reactivex.Observer<CSMeasureResponse>() {
            @Override
            public void onSubscribe(io.reactivex.disposables.Disposable d) {

            }

            @Override
            public void onNext(CSMeasureResponse response) {
                if (listener != null) {

                    listener.onSuccess(10037, response.getData());
                }
            }

            @Override
            public void onError(Throwable e) {
                if (sportModeListener != null) {
                    DraraLorManager.getInstance().removeListener(sportModeListener);
                    sportModeListener = null;
                }
                if (listener != null) {
                    if (e != null && e instanceof CSOkHttpError) {
                        listener.onError(10037, ((CSOkHttpError) e).getType(), e.getMessage());
                    } else {
                        listener.onError(10037, 1007, "设置运动模式失败");
                    }
                }
            }

            @Override
            public void onComplete() {
                if (sportModeListener != null) {
                    DraraLorManager.getInstance().removeListener(sportModeListener);
                    sportModeListener = null;
                }
            }
        });
    }

    /**
     * Sends the raise-to-wake switch, taken from the Integer setting data, inside
     * DeviceParametersInfo and waits for cmdType 304. Success answers 10065 and stores true only
     * for 1: data 1 stores true, while 0 or 2 store false.
     */
    private void setRaiseWristBrightenScreen(CSDeviceSettingConfig deviceSettingConfig, CSBaseListener listener) {
        io.reactivex.Observable.create(new io.reactivex.ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(io.reactivex.ObservableEmitter<Integer> emitter) throws Exception {
                if (!CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState()) {
                    emitter.onError(new CSOkHttpError(3405, "请先连接设备"));
                    return;
                }

                if (raiseWristListener != null)
                    DraraLorManager.getInstance().removeListener(raiseWristListener);
                CSLOG.d(TAG, "退出低功耗");
                emitter.onNext(7);
                emitter.onComplete();
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).flatMap(new io.reactivex.functions.Function<Integer, io.reactivex.ObservableSource<CSMeasureResponse>>() {
            @Override
            public io.reactivex.ObservableSource<CSMeasureResponse> apply(Integer integer) throws Exception {
                if (raiseWristListener != null)
                    DraraLorManager.getInstance().removeListener(raiseWristListener);
                CSLOG.d(TAG, "设置抬手亮屏模式");
                return io.reactivex.Observable.create(new io.reactivex.ObservableOnSubscribe<CSMeasureResponse>() {
                    @Override
                    public void subscribe(io.reactivex.ObservableEmitter<CSMeasureResponse> emitter) throws Exception {
                        raiseWristListener = new CSCmdListener() {
                            @Override
                            public void onError(int cmdType, int errorCode, String msg) {
                                if (304 == cmdType) {
                                    emitter.onError(new CSOkHttpError(errorCode, msg));
                                }
                            }

                            @Override
                            public void onSuccess(int cmdType, Object data) {
                                if (304 == cmdType) {
                                    CSLOG.d(TAG, "设置抬手亮屏成功");
                                    emitter.onNext(new CSMeasureResponse(0, null));
                                    emitter.onComplete();
                                }
                            }
                        };

                        if (deviceSettingConfig != null) {
                            DraraLorManager.getInstance().addListener(raiseWristListener);
                            DeviceParametersInfo info = new DeviceParametersInfo(); //手环参数
                            info.setRaiseHandBrightScreenSwitch((Integer) deviceSettingConfig.getSettingData());
                            UteBleClient.getUteBleClient().getUteBleConnection().syncDeviceParameters(info);
                            // syncDeviceParameters takes no callback; completion comes from the
                            // cmdType 304 result of this command within 3000 ms.
                            DraraLorManager.getInstance().sendCmdOnlyByTimeOut(new ZFRaiseWristBrightenScreenCmd(), 3000);
                        }
                    }
                });
            }
        }).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new io.reactivex.Observer<CSMeasureResponse>() {
            @Override
            public void onSubscribe(io.reactivex.disposables.Disposable d) {

            }

            @Override
            public void onNext(CSMeasureResponse response) {
                if (listener != null) {
                    listener.onSuccess(10065, null);
                    CSPreferenceSettingUtils.putUTERaiseWristBrightenScreen(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDeviceId(), (int) deviceSettingConfig.getSettingData() == 1);

                }
            }

            @Override
            public void onError(Throwable e) {
                if (raiseWristListener != null) {
                    DraraLorManager.getInstance().removeListener(raiseWristListener);
                    raiseWristListener = null;
                }
                if (listener != null) {
                    if (e != null && e instanceof CSOkHttpError) {
                        listener.onError(10065, ((CSOkHttpError) e).getType(), e.getMessage());
                    } else {
                        listener.onError(10065, 1007, "设置抬手亮屏失败");
                    }
                }
            }

            @Override
            public void onComplete() {
                if (raiseWristListener != null) {
                    DraraLorManager.getInstance().removeListener(raiseWristListener);
                    raiseWristListener = null;
                }
            }
        });


    }


    /**
     * Writes the sedentary reminder through SedentaryRemindInfo and waits for cmdType 86. Success
     * answers 10042 and stores toZFSitLongTipsResponse() for queryLongSitReminder.
     */
    private void setLongSitReminder(CSDeviceSettingConfig deviceSettingConfig, CSBaseListener listener) {
        io.reactivex.Observable.create(new io.reactivex.ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(io.reactivex.ObservableEmitter<Integer> emitter) throws Exception {
                if (!CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState()) {
                    emitter.onError(new CSOkHttpError(3405, "请先连接设备"));
                    return;
                }

                if (sitTipsListener != null)
                    DraraLorManager.getInstance().removeListener(sitTipsListener);
                CSLOG.d(TAG, "退出低功耗");
                emitter.onNext(7);
                emitter.onComplete();
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).flatMap(new io.reactivex.functions.Function<Integer, io.reactivex.ObservableSource<CSMeasureResponse>>() {
            @Override
            public io.reactivex.ObservableSource<CSMeasureResponse> apply(Integer integer) throws Exception {
                if (sitTipsListener != null)
                    DraraLorManager.getInstance().removeListener(sitTipsListener);
                CSLOG.d(TAG, "设置久坐提醒");
                return io.reactivex.Observable.create(new io.reactivex.ObservableOnSubscribe<CSMeasureResponse>() {
                    @Override
                    public void subscribe(io.reactivex.ObservableEmitter<CSMeasureResponse> emitter) throws Exception {
                        sitTipsListener = new CSCmdListener() {
                            @Override
                            public void onError(int cmdType, int errorCode, String msg) {
                                if (86 == cmdType) {
                                    emitter.onError(new CSOkHttpError(errorCode, msg));
                                }
                            }

                            @Override
                            public void onSuccess(int cmdType, Object data) {
                                if (86 == cmdType) {
                                    CSLOG.d(TAG, "设置久坐提醒成功");
                                    emitter.onNext(new CSMeasureResponse(0, null));
                                    emitter.onComplete();
                                }
                            }
                        };

                        if (deviceSettingConfig != null) {
                            DraraLorManager.getInstance().addListener(sitTipsListener);
                            ZFSitTipsCmd settingData = (ZFSitTipsCmd) deviceSettingConfig.getSettingData();
                            // The interval is multiplied by 60 before sending, so 30 becomes 1800,
                            // and booleans become 1 or 0. A setting that is not a ZFSitTipsCmd
                            // throws and is reported as 10042/1007.
                            SedentaryRemindInfo infoSit = new SedentaryRemindInfo(
                                    settingData.isHas() ? 1 : 0,
                                    settingData.getTipStartHour(),
                                    settingData.getTipStartMinute(),
                                    settingData.getTipStopHour(),
                                    settingData.getTipStopMinute(),
                                    settingData.getTipInterval() * 60,
                                    settingData.isTroubleOnOff() ? 1 : 0
                            );
                            UteBleClient.getUteBleClient().getUteBleConnection().sedentaryRemind(infoSit);
                            // sedentaryRemind takes no callback; completion comes from the cmdType
                            // 86 result of this command within 3000 ms.
                            DraraLorManager.getInstance().sendCmdOnlyByTimeOut(new ZFSitTipsCmd(), 3000);
                        }
                    }
                });
            }
        }).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new io.reactivex.Observer<CSMeasureResponse>() {
            @Override
            public void onSubscribe(io.reactivex.disposables.Disposable d) {

            }

            @Override
            public void onNext(CSMeasureResponse response) {
                if (listener != null) {
                    listener.onSuccess(10042, null);
                    CSPreferenceSettingUtils.putUTELongSitOnOff(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDeviceId(), ((ZFSitTipsCmd) deviceSettingConfig.getSettingData()).toZFSitLongTipsResponse());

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
     * Sends ZFFoundWatchSetCmd with a 4000 ms timeout and waits for cmdType 91, answering 10045.
     * Setting data 0 stops vibration and other Integer values start it with 5; null or non-Integer
     * data sends the command without touching vibration.
     */
    private void findWatch(CSDeviceSettingConfig deviceSettingConfig, CSBaseListener listener) {
        io.reactivex.Observable.create(new io.reactivex.ObservableOnSubscribe<CSMeasureResponse>() {
            @Override
            public void subscribe(io.reactivex.ObservableEmitter<CSMeasureResponse> emitter) throws Exception {
                if (!CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState()) {
                    emitter.onError(new CSOkHttpError(3405, "请先连接设备"));
                    return;
                }

                if (findWatchListener != null)
                    DraraLorManager.getInstance().removeListener(findWatchListener);
                CSLOG.d(TAG, "发送找手表");
                findWatchListener = new CSCmdListener() {
                    @Override
                    public void onError(int cmdType, int errorCode, String msg) {
                        if (91 == cmdType) {
                            emitter.onError(new CSOkHttpError(errorCode, msg));
                        }
                    }

                    @Override
                    public void onSuccess(int cmdType, Object data) {
                        if (91 == cmdType) {
                            CSLOG.d(TAG, "发送找手表成功");
                            emitter.onNext(new CSMeasureResponse());
                            emitter.onComplete();
                        }
                    }
                };
                try {

                    DraraLorManager.getInstance().addListener(findWatchListener);
                    DraraLorManager.getInstance().sendCmdOnlyByTimeOut(new ZFFoundWatchSetCmd(), 4000);
                    // Vibration failures are printed and swallowed, so the flow still waits for
                    // the cmdType 91 result.
                    try {
                        if (deviceSettingConfig.getSettingData() != null && deviceSettingConfig.getSettingData() instanceof Integer) {
                            if ((int) deviceSettingConfig.getSettingData() == 0) {
                                UteBleClient.getUteBleClient().getUteBleConnection().stopDeviceVibration();
                            } else {
                                UteBleClient.getUteBleClient().getUteBleConnection().makeDeviceVibration(5);
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } catch (Exception e) {
                    emitter.onError(new CSOkHttpError(101, "请确认设置的参数是否合法"));
                }
            }
        }).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new io.reactivex.Observer<CSMeasureResponse>() {
            @Override
            public void onSubscribe(io.reactivex.disposables.Disposable d) {

            }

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
     * Clears calibration on the watch: registers the cmdType 13 listener, sends
     * ZFClearDeviceCalibrateInfoCmd with a 4000 ms timeout, then calls csbpResetCalibrateInfo,
     * answering 10061. No subscribeOn is set, so these steps run on the caller's thread.
     */
    private void clearCalibration(CSBaseListener listener) {

        io.reactivex.Observable.create(new io.reactivex.ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(io.reactivex.ObservableEmitter<String> emitter) throws Exception {

                // A previous calibration listener is removed in both steps, so only the newest
                // request receives cmdType 13.
                if (calibrationResetListener != null)
                    DraraLorManager.getInstance().removeListener(calibrationResetListener);
                if (!CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState()) {
                    emitter.onError(new CSOkHttpError(3405, "设备未连接"));
                    return;
                }
                emitter.onNext("");
                emitter.onComplete();

            }
        }).flatMap(new io.reactivex.functions.Function<String, io.reactivex.ObservableSource<CSMeasureResponse>>() {
            @Override
            public io.reactivex.ObservableSource<CSMeasureResponse> apply(String s) throws Exception {

                if (calibrationResetListener != null)
                    DraraLorManager.getInstance().removeListener(calibrationResetListener);
                CSLOG.d(TAG, "开始清除UTE手表标定信息");
                return io.reactivex.Observable.create(new io.reactivex.ObservableOnSubscribe<CSMeasureResponse>() {
                    @Override
                    public void subscribe(io.reactivex.ObservableEmitter<CSMeasureResponse> emitter) throws Exception {

                        calibrationResetListener = new CSCmdListener() {
                            @Override
                            public void onError(int cmdType, int errorCode, String msg) {
                                if (13 == cmdType) {
                                    emitter.onError(new CSOkHttpError(errorCode, msg));
                                }
                            }

                            @Override
                            public void onSuccess(int cmdType, Object data) {
                                if (13 == cmdType) {
                                    CSLOG.d(TAG, "开始清除UTE手表标定信息成功");
                                    emitter.onNext(new CSMeasureResponse());
                                    emitter.onComplete();
                                }
                            }
                        };
                        // The order is listener, then command, then the watch call; a throw from
                        // either call becomes error 101.
                        try {
                            DraraLorManager.getInstance().addListener(calibrationResetListener);
                            DraraLorManager.getInstance().sendCmdOnlyByTimeOut(new ZFClearDeviceCalibrateInfoCmd(), 4000);
                            UteBleClient.getUteBleClient().getUteBleConnection().csbpResetCalibrateInfo();

                        } catch (Exception e) {
                            emitter.onError(new CSOkHttpError(101, "请确认设置的参数是否合法"));
                        }
                    }
                });
            }
        }).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new io.reactivex.Observer<CSMeasureResponse>() {
            @Override
            public void onSubscribe(io.reactivex.disposables.Disposable d) {

            }

            @Override
            public void onNext(CSMeasureResponse response) {
                if (listener != null) {
                    listener.onSuccess(10061, null);
                }
            }

            @Override
            public void onError(Throwable e) {

                if (calibrationResetListener != null) {
                    DraraLorManager.getInstance().removeListener(calibrationResetListener);
                    calibrationResetListener = null;
                }
                if (listener != null) {
                    if (e != null && e instanceof CSOkHttpError) {
                        listener.onError(10061, ((CSOkHttpError) e).getType(), e.getMessage());
                    } else {
                        listener.onError(10061, 1007, "清除设备上标定信息失败");
                    }
                }
            }

            @Override
            public void onComplete() {
                if (calibrationResetListener != null) {
                    DraraLorManager.getInstance().removeListener(calibrationResetListener);
                    calibrationResetListener = null;
                }
            }
        });


    }


    /**
     * Checks the connection, waits 300 ms and lets NotifyContentMapper send the command and show
     * the notification on the watch. A cmdType 99 success answers 10058.
     */
    private void sendNotifyContent(ZFSendNotifyContentCmd notifyContent, CSBaseListener listener) {
        io.reactivex.Observable.create(new io.reactivex.ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(io.reactivex.ObservableEmitter<String> emitter) throws Exception {

                // The previous notify listener is removed before the connection check.
                if (clearCalibrationListener != null)
                    DraraLorManager.getInstance().removeListener(clearCalibrationListener);
                if (!CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState()) {
                    emitter.onError(new CSOkHttpError(3405, "设备未连接"));
                    return;
                }
                // After this, the 300 ms delay moves work to the computation scheduler, where
                // NotifyContentMapper runs.
                emitter.onNext("");
                emitter.onComplete();
            }
        }).delay(300, TimeUnit.MILLISECONDS).flatMap(new NotifyContentMapper(this, notifyContent)).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new io.reactivex.Observer<CSMeasureResponse>() {
            @Override
            public void onSubscribe(io.reactivex.disposables.Disposable d) {

            }

            @Override
            public void onNext(CSMeasureResponse response) {
                if (listener != null) {
                    listener.onSuccess(10058, null);
                }
            }

            // Non-CSOkHttpError failures, such as missing connect info, become 1007.
            @Override
            public void onError(Throwable e) {
                if (notifyListener != null) {
                    DraraLorManager.getInstance().removeListener(notifyListener);
                    notifyListener = null;
                }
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
                if (notifyListener != null) {
                    DraraLorManager.getInstance().removeListener(notifyListener);
                    notifyListener = null;
                }
            }
        });
    }

    /**
     * Shows a notification on the watch by notify type: 0 goes to callRemind, or to
     * callerInterfaceDisappears for status 4 or 5; 1 goes to smsRemind; 2 goes to appRemind. Each
     * reminder shown is followed by a vibration with 5, while the status 4 or 5 path stops
     * vibration instead.
     */
    final void dispatchNotify(ZFSendNotifyContentCmd notifyContent) {
        switch (notifyContent.getNotifyType()) {
            case 0:
                // Without content, only the title goes to callRemind; with content, both are
                // passed. Status 4 or 5 dismisses the call screen and stops vibration in either
                // case.
                if (TextUtils.isEmpty(notifyContent.getNotifyContent())) {
                    if (notifyContent.getNotifyStatus() == 4 || notifyContent.getNotifyStatus() == 5) {
                        //挂断电话
                        UteBleClient.getUteBleClient().getUteBleConnection().callerInterfaceDisappears();
                        UteBleClient.getUteBleClient().getUteBleConnection().stopDeviceVibration();
                    } else {
                        //来电提醒
                        UteBleClient.getUteBleClient().getUteBleConnection().callRemind(notifyContent.getNotifyTitle());
                        UteBleClient.getUteBleClient().getUteBleConnection().makeDeviceVibration(5);
                    }
                } else {
                    if (notifyContent.getNotifyStatus() == 4 || notifyContent.getNotifyStatus() == 5) {
                        //挂断电话
                        UteBleClient.getUteBleClient().getUteBleConnection().callerInterfaceDisappears();
                        UteBleClient.getUteBleClient().getUteBleConnection().stopDeviceVibration();
                    } else {
                        UteBleClient.getUteBleClient().getUteBleConnection().callRemind(notifyContent.getNotifyContent(), notifyContent.getNotifyTitle());
                        UteBleClient.getUteBleClient().getUteBleConnection().makeDeviceVibration(5);
                    }
                }

                break;
            // Title and content both go to smsRemind, followed by a vibration.
            case 1:
                UteBleClient.getUteBleClient().getUteBleConnection().smsRemind(notifyContent.getNotifyTitle(), notifyContent.getNotifyContent());
                UteBleClient.getUteBleClient().getUteBleConnection().makeDeviceVibration(5);
                break;
            case 2:
                // The app kind is chosen from the title, tested in order: "qq" in any case gives
                // 1, then "wechat" in any case or "微信" gives 2, and anything else gives 4. A title
                // such as "QQ and WeChat" therefore gives 1. A null title throws, which the caller
                // reports as error 101.
                int type = 4;

                if (notifyContent.getNotifyTitle().toLowerCase().contains("qq") || notifyContent.getNotifyTitle().contains("QQ")) {
                    type = 1;
                } else if (notifyContent.getNotifyTitle().toLowerCase().contains("wechat") || notifyContent.getNotifyTitle().contains("微信") || notifyContent.getNotifyTitle().contains("WeChat")) {
                    type = 2;
                } else {
                    type = 4;
                }
                UteBleClient.getUteBleClient().getUteBleConnection().appRemind(type, notifyContent.getNotifyContent());
                UteBleClient.getUteBleClient().getUteBleConnection().makeDeviceVibration(5);
                break;
            // Other types show nothing. The caller has already sent the ZF command, so the flow
            // still waits for cmdType 99.
            default:
                break;
        }
    }

    /**
     * Sends stored weather in two steps. First, ZFLowPowerCmd(0) is sent and the flow waits for
     * cmdType 114 or 226. After 300 ms, the listener is swapped for one on cmdType 87 and
     * sendWeatherData runs. Success answers 10044.
     */
    private void sendWeather(CSDeviceSettingConfig deviceSettingConfig, CSBaseListener listener) {

        io.reactivex.Observable.create(new io.reactivex.ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(io.reactivex.ObservableEmitter<Integer> emitter) throws Exception {
                if (!CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState()) {
                    emitter.onError(new CSOkHttpError(3405, "请先连接设备"));
                    return;
                }

                // Step one runs on an io thread, and the old listener is removed before the new
                // low-power listener is built.
                if (lowPowerListener != null)
                    DraraLorManager.getInstance().removeListener(lowPowerListener);
                CSLOG.d(TAG, "退出低功耗");

                lowPowerListener = new CSCmdListener() {
                    boolean handled = false;

                    @Override
                    public void onError(int cmdType, int errorCode, String msg) {
                        // A low-power failure does not stop the flow: it emits 6 instead of 7, and
                        // the weather step still runs.
                        if (114 == cmdType || 226 == cmdType) {
                            emitter.onNext(6);
                            emitter.onComplete();
                        }
                    }

                    @Override
                    public void onSuccess(int cmdType, Object data) {
                        if (226 == cmdType || 114 == cmdType) {
                            handled = true;
                            emitter.onNext(7);
                            emitter.onComplete();
                        }
                    }
                };
                DraraLorManager.getInstance().addListener(lowPowerListener);
                ZFLowPowerCmd cmd = new ZFLowPowerCmd(0);
                DraraLorManager.getInstance().sendCmd(cmd, 300);
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).delay(300, TimeUnit.MILLISECONDS).flatMap(new io.reactivex.functions.Function<Integer, io.reactivex.ObservableSource<CSDeviceInfo>>() {
            @Override
            public io.reactivex.ObservableSource<CSDeviceInfo> apply(Integer integer) throws Exception {
                // The low-power listener is removed before the same field takes the weather
                // listener.
                if (lowPowerListener != null)
                    DraraLorManager.getInstance().removeListener(lowPowerListener);
                CSLOG.d(TAG, "发送天气");
                return io.reactivex.Observable.create(new io.reactivex.ObservableOnSubscribe<CSDeviceInfo>() {
                    @Override
                    public void subscribe(io.reactivex.ObservableEmitter<CSDeviceInfo> emitter) throws Exception {
                        // Error code 110 for cmdType 87 counts as success while the emitter is
                        // still live; other error codes fail with that code.
                        lowPowerListener = new CSCmdListener() {
                            @Override
                            public void onError(int cmdType, int errorCode, String msg) {
                                if (87 == cmdType) {
                                    if (errorCode == 110) {
                                        if (!emitter.isDisposed()) {
                                            emitter.onNext(new CSDeviceInfo());
                                            emitter.onComplete();
                                        }
                                    } else
                                        emitter.onError(new CSOkHttpError(errorCode, msg));
                                }
                            }

                            @Override
                            public void onSuccess(int cmdType, Object data) {
                                if (87 == cmdType) {
                                    CSLOG.d(TAG, "发送天气成功:");
                                    emitter.onNext(new CSDeviceInfo());
                                    emitter.onComplete();
                                }
                            }
                        };

                        // The emitted item is a new empty CSDeviceInfo; the caller only sees 10044
                        // with null data.
                        DraraLorManager.getInstance().addListener(lowPowerListener);
                        sendWeatherData(emitter, new CSDeviceInfo());

                    }
                });
            }
        }).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new io.reactivex.Observer<CSDeviceInfo>() {
            @Override
            public void onSubscribe(io.reactivex.disposables.Disposable d) {

            }

            @Override
            public void onNext(CSDeviceInfo noutpu) {
                if (listener != null) {
                    listener.onSuccess(10044, null);
                }
            }

            @Override
            public void onError(Throwable e) {
                if (lowPowerListener != null) {
                    DraraLorManager.getInstance().removeListener(lowPowerListener);
                    lowPowerListener = null;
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
                if (lowPowerListener != null) {
                    DraraLorManager.getInstance().removeListener(lowPowerListener);
                    lowPowerListener = null;
                }
            }
        });

    }

    /**
     * Pushes weather from preferences to the watch. A stored SevenDayWeatherInfo is sent as it is;
     * otherwise the stored WeatherBean list is converted. When nothing is stored, or sending
     * throws (CSNoInitException on the first path, any exception on the list path), the emitter
     * completes with deviceInfo directly, so missing weather does not fail a bind. After a
     * successful send, completion is left to the cmdType 87 listener.
     */
    private void sendWeatherData(io.reactivex.Emitter<CSDeviceInfo> emitter, CSDeviceInfo deviceInfo) {
        SevenDayWeatherInfo sevenDayWeatherInfo = CSPreferenceSettingUtils.getUTEWeatherInfo();
        // A saved SevenDayWeatherInfo takes priority over the WeatherBean list.
        if (sevenDayWeatherInfo != null) {
            try {
                UteBleClient.getUteBleClient().getUteBleConnection().setDeviceWeather(sevenDayWeatherInfo);
                DraraLorManager.getInstance().sendCmdOnlyByTimeOut(new ZFWeatherCmd(), 4000);
            } catch (CSNoInitException e) {
                // An uninitialised client is treated as done: the emitter completes with
                // deviceInfo and no weather reaches the watch.
                e.printStackTrace();
                emitter.onNext(deviceInfo);
                emitter.onComplete();
            }
        } else {
            ArrayList<WeatherBean> weatherBeen = CSPreferenceSettingUtils.getWeather();
            if (weatherBeen != null) {
                try {
                    // With three or more entries, the first supplies today's city, code and
                    // temperatures, and entries 1 and 2 fill the next two days; with one or two
                    // entries only today is filled. Days without data get 999, the value
                    // mapWeatherCode returns for unknown codes, plus zeros. An empty list throws
                    // on get(0) and is caught below.
                    if (weatherBeen.size() >= 3) {
                        SevenDayWeatherInfo weatherInfo = new SevenDayWeatherInfo(weatherBeen.get(0).getCity(),//城市
                                mapWeatherCode(weatherBeen.get(0).getAdCode()), //WeatherCode
                                weatherBeen.get(0).getTemp(),
                                weatherBeen.get(0).getTempHigh(),//温度高
                                weatherBeen.get(0).getTempLow(),
                                0, 0,
                                mapWeatherCode(weatherBeen.get(1).getAdCode()),//第二天，第三天，一次的
                                weatherBeen.get(1).getTempHigh(),
                                weatherBeen.get(1).getTempLow(),
                                mapWeatherCode(weatherBeen.get(2).getAdCode()),
                                weatherBeen.get(2).getTempHigh(),
                                weatherBeen.get(2).getTempLow(),
                                999, 0, 0,
                                999, 0, 0,
                                999, 0, 0,
                                999, 0, 0
                        );
                        UteBleClient.getUteBleClient().getUteBleConnection().setDeviceWeather(weatherInfo);
                    } else {
                        SevenDayWeatherInfo weatherInfo = new SevenDayWeatherInfo(weatherBeen.get(0).getCity(),//城市
                                mapWeatherCode(weatherBeen.get(0).getAdCode()), //WeatherCode
                                weatherBeen.get(0).getTemp(),
                                weatherBeen.get(0).getTempHigh(),//温度高
                                weatherBeen.get(0).getTempLow(),
                                0, 0,
                                999,//第二天，第三天，一次的
                                0,
                                0,
                                999,
                                0,
                                0,
                                999,
                                0,
                                0,
                                999, 0, 0,
                                999, 0, 0,
                                999, 0, 0
                        );
                        UteBleClient.getUteBleClient().getUteBleConnection().setDeviceWeather(weatherInfo);
                    }

                    // Both list branches send the same ZFWeatherCmd and then wait for cmdType 87
                    // within 4000 ms.
                    DraraLorManager.getInstance().sendCmdOnlyByTimeOut(new ZFWeatherCmd(), 4000);
                } catch (Exception e) {
                    e.printStackTrace();
                    emitter.onNext(deviceInfo);
                    emitter.onComplete();
                }

            } else {
                emitter.onNext(deviceInfo);
                emitter.onComplete();
            }

        }


    }

    /**
     * 映射天气
     */
    private static int mapWeatherCode(int weather) {
        // Maps stored codes 1 to 30 onto the codes passed to SevenDayWeatherInfo, for example 4 to
        // 300 and 26 to 200. Zero, 31 and other values outside that range give 999.
        int weatherCode = 999;
        switch (weather) {
            case 1:
                weatherCode = 100;
                break;
            case 2:
                weatherCode = 101;
                break;
            case 3:
                weatherCode = 104;
                break;
            case 4:
                weatherCode = 300;
                break;
            case 5:
                weatherCode = 302;
                break;
            case 6:
                weatherCode = 304;
                break;
            case 7:
                weatherCode = 305;
                break;
            case 8:
                weatherCode = 306;
                break;
            case 9:
                weatherCode = 307;
                break;
            case 10:
                weatherCode = 310;
                break;
            case 11:
                weatherCode = 311;
                break;
            case 12:
                weatherCode = 308;
                break;
            case 13:
                weatherCode = 313;
                break;
            case 14:
                weatherCode = 404;
                break;
            case 15:
                weatherCode = 407;
                break;
            case 16:
                weatherCode = 400;
                break;
            case 17:
                weatherCode = 401;
                break;
            case 18:
                weatherCode = 402;
                break;
            case 19:
                weatherCode = 403;
                break;
            case 20:
                weatherCode = 504;
                break;
            case 21:
                weatherCode = 503;
                break;
            case 22:
                weatherCode = 507;
                break;
            case 23:
                weatherCode = 508;
                break;
            case 24:
                weatherCode = 500;
                break;
            case 25:
                weatherCode = 502;
                break;
            case 26:
                weatherCode = 200;
                break;
            case 27:
                weatherCode = 205;
                break;
            case 28:
                weatherCode = 211;
                break;
            case 29:
                weatherCode = 209;
                break;
            case 30:
                weatherCode = 212;
                break;
            default:
                break;
        }
        return weatherCode;
    }

    /**
     * The scanning and Bluetooth-state callbacks are no-ops here.
     */
    @Override
    public void onEnableBluetooth(boolean enable) {

    }

    @Override
    public void onStopScan(int reason) {

    }

    @Override
    public void onScanDevice(CSDeviceInfo deviceInfo) {

    }

    /**
     * Hands each raw packet, with device_type and block_mac, to the protocol helper for
     * PROTOCOL_TYPE_UTE_ACTIVE together with the work manager's event bus.
     */
    @Override
    public void parseData(byte[] packet, int device_type, String block_mac) {
        DraraLorProtocolHelperFactory.getProtocolHelper(CSConstant.PROTOCOL_TYPE_UTE_ACTIVE)
                .handleData(packet, device_type, block_mac, CSProtocolWorkManager.getInstance().getmEventBus());
    }


    /**
     * Second step of sendNotifyContent. It removes the previous notify listener and returns an
     * Observable whose subscriber sends the command. As an inner class, it reads and writes the
     * manager's clearCalibrationListener field directly.
     */
    class NotifyContentMapper implements io.reactivex.functions.Function<String, io.reactivex.ObservableSource<CSMeasureResponse>> {
        final DeviceSettingManager manager;
        final ZFSendNotifyContentCmd cmd;

        NotifyContentMapper(DeviceSettingManager manager, ZFSendNotifyContentCmd cmd) {
            this.manager = manager;
            this.cmd = cmd;
        }

        @Override
        public io.reactivex.ObservableSource<CSMeasureResponse> apply(String s) throws Exception {
            if (clearCalibrationListener != null) {
                DraraLorManager.getInstance().removeListener(clearCalibrationListener);
            }
            CSLOG.d(TAG, "发送通知内容");
            return io.reactivex.Observable.create(new NotifyContentSubscriber(NotifyContentMapper.this));
        }

        class NotifyContentSubscriber implements io.reactivex.ObservableOnSubscribe<CSMeasureResponse> {
            private final NotifyContentMapper mapper;

            NotifyContentSubscriber(NotifyContentMapper mapper) {
                this.mapper = mapper;
            }

            /**
             * The listener is added before the command is sent, and the watch display call comes
             * last. A throw from either call, such as a null title in dispatchNotify, becomes
             * error 101.
             */
            @Override
            public void subscribe(final io.reactivex.ObservableEmitter<CSMeasureResponse> emitter) throws Exception {
                clearCalibrationListener = new NotifyContentListener(this, emitter);
                try {
                    DraraLorManager.getInstance().addListener(clearCalibrationListener);
                    DraraLorManager.getInstance().sendCmdOnlyByTimeOut(cmd, 4000L);
                    manager.dispatchNotify(cmd);
                } catch (Exception e) {
                    emitter.onError(new CSOkHttpError(101, "请确认设置的参数是否合法"));
                }

            }

            class NotifyContentListener implements CSCmdListener {

                private final io.reactivex.ObservableEmitter emitter;
                private final NotifyContentSubscriber subscriber;

                NotifyContentListener(NotifyContentSubscriber subscriber, io.reactivex.ObservableEmitter emitter) {
                    this.subscriber = subscriber;
                    this.emitter = emitter;
                }

                /**
                 * Only cmdType 99 results are handled; results of other commands pass through
                 * untouched.
                 */
                @Override
                public void onError(int cmdId, int code, String msg) {
                    if (99 == cmdId) {
                        emitter.onError(new CSOkHttpError(code, msg));
                    }
                }

                @Override
                public void onSuccess(int cmdId, Object response) {
                    if (99 == cmdId) {
                        CSLOG.d(TAG, "发送通知内容:" + response);
                        emitter.onNext(new CSMeasureResponse());
                        emitter.onComplete();
                    }

                }
            }
        }
    }

    /**
     * Second step of setAlarms. It removes any earlier alarm listener and returns an Observable
     * that writes the alarm slots.
     */
    class AlarmSettingMapper implements io.reactivex.functions.Function<Integer, io.reactivex.ObservableSource<CSMeasureResponse>> {
        final DeviceSettingManager manager;
        final CSDeviceSettingConfig config;

        AlarmSettingMapper(DeviceSettingManager manager, CSDeviceSettingConfig config) {
            this.manager = manager;
            this.config = config;
        }

        @Override
        public io.reactivex.ObservableSource<CSMeasureResponse> apply(Integer integer) throws Exception {
            if (alarmListener != null) {
                DraraLorManager.getInstance().removeListener(alarmListener);
            }
            CSLOG.d(TAG, "设置闹钟");
            return io.reactivex.Observable.create(new AlarmSettingSubscriber(AlarmSettingMapper.this));
        }

        /**
         * 闹钟设置
         */
        class AlarmSettingSubscriber implements io.reactivex.ObservableOnSubscribe<CSMeasureResponse> {
            private final AlarmSettingMapper mapper;
            /**
             * Number of the slot last written, starting at 1; it also counts progress through the
             * three-slot sequence.
             */
            private int retryCount;

            AlarmSettingSubscriber(AlarmSettingMapper mapper) {
                this.mapper = mapper;
                retryCount = 1;
            }

            /**
             * Registers the listener in alarmListener and writes slot 1. setDeviceSetting never
             * passes a null config here. A CSNoInitException thrown by setAlarmClocks leaves
             * subscribe, and RxJava routes it to onError, where it is reported as 10040/1007.
             */
            @Override
            public void subscribe(final io.reactivex.ObservableEmitter<CSMeasureResponse> emitter) throws Exception {
                alarmListener = new AlarmSettingListener(AlarmSettingSubscriber.this, emitter);
                if (config != null) {
                    DraraLorManager.getInstance().addListener(alarmListener);
                    if (config.getSettingData() == null) {
                        manager.setAlarmClocks(1, null);
                    } else {
                        manager.setAlarmClocks(1, (ArrayList) config.getSettingData());
                    }
                }

            }

            class AlarmSettingListener implements CSCmdListener {

                private final io.reactivex.ObservableEmitter emitter;
                private final AlarmSettingSubscriber subscriber;

                AlarmSettingListener(AlarmSettingSubscriber subscriber, io.reactivex.ObservableEmitter emitter) {
                    this.subscriber = subscriber;
                    this.emitter = emitter;
                }

                /**
                 * A cmdType 85 error at any slot aborts the remaining slots.
                 */
                @Override
                public void onError(int cmdId, int code, String msg) {
                    if (85 == cmdId) {
                        emitter.onError(new CSOkHttpError(code, msg));
                    }
                }

                @Override
                public void onSuccess(int cmdId, Object response) {
                    if (85 == cmdId) {
                        CSLOG.d(TAG, "设置闹钟成功 alarmComplete=" + subscriber.retryCount);
                        if (subscriber.retryCount < 3) {
                            subscriber.retryCount += 1;
                            try {
                                if (subscriber.mapper.config.getSettingData() == null) {
                                    subscriber.mapper.manager.setAlarmClocks(subscriber.retryCount, null);
                                } else {
                                    subscriber.mapper.manager.setAlarmClocks(subscriber.retryCount, (ArrayList) subscriber.mapper.config.getSettingData());
                                }
                            } catch (Exception e) {
                                onError(85, 105, "未初始化");
                            }

                        } else {
                            emitter.onNext(new CSMeasureResponse(0, null));
                            emitter.onComplete();
                        }
                    }

                }
            }
        }
    }

    /**
     * Second step of bindDevice. It removes the earlier weatherListener and returns the user-info
     * Observable, subscribed and observed on the main thread.
     */
    class UserInfoMapper implements io.reactivex.functions.Function<CSDeviceInfo, io.reactivex.ObservableSource<CSDeviceInfo>> {
        final DeviceSettingManager manager;
        final CSDeviceInfo deviceInfo;

        UserInfoMapper(DeviceSettingManager manager, CSDeviceInfo deviceInfo) {
            this.manager = manager;
            this.deviceInfo = deviceInfo;
        }

        @Override
        public io.reactivex.ObservableSource<CSDeviceInfo> apply(CSDeviceInfo csDeviceInfo) throws Exception {
            if (weatherListener != null) {
                DraraLorManager.getInstance().removeListener(weatherListener);
            }

            return io.reactivex.Observable.create(new UserInfoSubscriber(this, csDeviceInfo))
                    .subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());

        }

        class UserInfoSubscriber implements io.reactivex.ObservableOnSubscribe<CSDeviceInfo> {
            private final UserInfoMapper mapper;
            private final CSDeviceInfo info;

            UserInfoSubscriber(UserInfoMapper userInfoMapper, CSDeviceInfo info) {
                this.mapper = userInfoMapper;
                this.info = info;
            }

            /**
             * Stores the new listener in weatherListener before the null check, so with no user
             * info the listener is set but not added, and the step fails with 101. Otherwise it
             * sends ZFSendMeasureUserInfoCmd and pushes the body parameters to the watch. In
             * bindDevice, info and mapper.deviceInfo are the same object.
             */
            @Override
            public void subscribe(final io.reactivex.ObservableEmitter<CSDeviceInfo> emitter) throws Exception {
                CSLOG.d(TAG, "发送用户信息");
                mapper.manager.weatherListener = new UserInfoListener(this, emitter);

                if (info.getUserInfo() != null) {
                    DraraLorManager.getInstance().addListener(mapper.manager.weatherListener);
                    CSLOG.d(TAG, "发送用户信息的信息:" + mapper.deviceInfo.toString());
                    // The command is sent while the cmdType 23 listener is already registered, and
                    // before the parameters reach the watch.
                    DraraLorManager.getInstance().sendCmdOnlyByTimeOut(new ZFSendMeasureUserInfoCmd(), 4000L);

                    // Sex values map 108 to 1, 109 to -1, and anything else to 0. Weight is
                    // truncated by the int cast, so a weight of 65.9 would become 65.
                    int yc_sex = 0;
                    if (mapper.deviceInfo.getUserInfo().getSex() == 108) {
                        yc_sex = 1;
                    } else if (mapper.deviceInfo.getUserInfo().getSex() == 109) {
                        yc_sex = -1;
                    }

                    DeviceParametersInfo parameters = new DeviceParametersInfo();
                    parameters.setBodyAge(mapper.deviceInfo.getUserInfo().getAge());                             //年龄
                    parameters.setBodyGender(yc_sex);                                               //性别
                    parameters.setBodyHeight(mapper.deviceInfo.getUserInfo().getHeight());                       //身高
                    parameters.setBodyWeight((int) mapper.deviceInfo.getUserInfo().getWeight());                     //体重
                    UteBleClient.getUteBleClient().getUteBleConnection().syncDeviceParameters(parameters); //设置用户信息

                } else {
                    emitter.onError(new CSOkHttpError(101, "用户信息不全"));
                }


            }

            class UserInfoListener implements CSCmdListener {

                private final io.reactivex.ObservableEmitter emitter;
                private final UserInfoSubscriber subscriber;
                int attempts;

                UserInfoListener(UserInfoSubscriber subscriber, io.reactivex.ObservableEmitter emitter) {
                    this.subscriber = subscriber;
                    this.emitter = emitter;
                    attempts = 0;
                }

                @Override
                public void onError(int cmdId, int code, String msg) {
                    // A cmdType 23 error ends the bind chain with the device's code.
                    if (23 == cmdId) {
                        CSLOG.d(TAG, "发送用户信息失败:" + msg + "[" + code + "]");
                        emitter.onError(new CSOkHttpError(code, msg));
                    }
                }

                @Override
                public void onSuccess(int cmdId, Object response) {
                    if (23 == cmdId) {
                        CSLOG.d(TAG, "发送用户信息成功");

                        // Only a response of 7 lets the bind continue. Any other value sends the
                        // two flags through csbpSetMedicationHightBp and waits for a further
                        // cmdType 23 result. A response that is not an Integer throws in this
                        // cast.
                        if ((int) response == 7) {
                            emitter.onNext(subscriber.info);
                            emitter.onComplete();
                        } else {
                            // The flags come from mapper.deviceInfo's user info: getDrug() == 1
                            // gives the first, getIsHeight() == 1 the second, and a null
                            // getIsHeight() counts as false.
                            if (subscriber.mapper.deviceInfo.getUserInfo() != null) {
                                if (subscriber.mapper.deviceInfo.getUserInfo().getIsHeight() != null) {
                                    UteBleClient.getUteBleClient().getUteBleConnection().csbpSetMedicationHightBp(subscriber.mapper.deviceInfo.getUserInfo().getDrug() == 1,
                                            subscriber.mapper.deviceInfo.getUserInfo().getIsHeight() == 1);
                                } else {
                                    UteBleClient.getUteBleClient().getUteBleConnection().csbpSetMedicationHightBp(subscriber.mapper.deviceInfo.getUserInfo().getDrug() == 1,
                                            false);
                                }
                            } else {
                                UteBleClient.getUteBleClient().getUteBleConnection().csbpSetMedicationHightBp(false, false);
                            }

                        }

                    }
                }
            }
        }
    }
}

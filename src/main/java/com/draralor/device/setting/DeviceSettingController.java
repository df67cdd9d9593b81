/*
 * Connects to a watch through the vendor UteBleClient and the DraraLorManager command manager,
 * then reads and writes its settings. bindDevice runs a staged RxJava chain: it reads the firmware
 * version, runs UserInfoStep, then pushes stored weather, and reports success only when every
 * stage has finished. syncData and setDeviceSetting map numeric setting types onto private
 * helpers. Several device-bound helpers check the connection, register a CSCmdListener, make a
 * vendor call and send a command with a timeout, then finish when the listener sees that command's
 * reply code. Reads served from CSPreferenceSettingUtils are keyed by device id, and successful
 * writes store the new value there. Results reach the caller's CSBaseListener, mostly on the
 * Android main thread.
 */
package com.draralor.device.setting;

import android.text.TextUtils;

import com.draralor.bean.CSConstant;
import com.draralor.bean.CSNoInitException;
import com.draralor.bean.device.CSDeviceInfo;
import com.draralor.bean.device.CSDeviceSettingConfig;
import com.draralor.bean.device.CSDeviceSyncDataConfig;
import com.draralor.bean.device.CSDeviceUpdateConfig;
import com.draralor.bean.measure.CSMeasureResponse;
import com.draralor.bean.protocol.zf1.bean.cmd.common.ZFAlarmSetCmd;
import com.draralor.bean.protocol.zf1.bean.cmd.common.ZFDontDisturbModeCmd;
import com.draralor.bean.protocol.zf1.bean.cmd.common.ZFFoundWatchSetCmd;
import com.draralor.bean.protocol.zf1.bean.cmd.common.ZFRaiseWristBrightenScreenCmd;
import com.draralor.bean.protocol.zf1.bean.cmd.common.ZFSendNotifyContentCmd;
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
import com.draralor.measure.DeviceOperator;
import com.draralor.network.bean.CSOkHttpError;
import com.draralor.network.bean.CSUpdateDevice;
import com.draralor.sdk.CSProtocolWorkManager;
import com.draralor.sdk.DraraLorProtocolHelperFactory;
import com.draralor.sdk.listener.CSBaseListener;
import com.draralor.sdk.listener.CSCmdListener;
import com.draralor.sdk.listener.CSConnectListener;
import com.draralor.sdk.listener.CSUpdateListener;
import com.draralor.three.sdk.CSConnectDeviceManager;
import com.draralor.three.sdk.DraraLorManager;
import com.draralor.utils.CSHex;
import com.draralor.utils.CSLOG;
import com.draralor.utils.CSPreferenceSettingUtils;
import com.draralor.utils.file.CSFileUtils;
import com.yc.utesdk.bean.AlarmClockInfo;
import com.yc.utesdk.bean.DeviceParametersInfo;
import com.yc.utesdk.bean.DoNotDisturbInfo;
import com.yc.utesdk.bean.SedentaryRemindInfo;
import com.yc.utesdk.bean.SevenDayWeatherInfo;
import com.yc.utesdk.ble.open.UteBleClient;
import com.yc.utesdk.listener.DeviceBatteryListener;
import com.yc.utesdk.listener.DeviceFirmwareVersionListener;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * <p>设备连接控制器</p>
 * <p> 包含设备连接，设置参数，同步数据，升级，断开连接等功能</p>
 */

public class DeviceSettingController implements DeviceOperator, CSConnectListener {
    static final String TAG = "b";
    /**
     * Each CSCmdListener field holds the listener currently registered with DraraLorManager for
     * one kind of request. A new request of that kind first removes the previous listener, so a
     * late reply to an earlier request no longer reaches an emitter. The observer's onComplete or
     * onError then removes the listener and sets the field to null. bindDevice's weatherListener
     * is removed but keeps its reference. sendWeather reuses lowPowerListener first for its
     * low-power step and then for its weather step.
     */
    CSCmdListener weatherListener;
    CSCmdListener alarmListener;
    CSCmdListener sitRemindListener;
    CSCmdListener dontDisturbListener;
    CSCmdListener batteryListener;
    CSCmdListener lowPowerListener;
    CSCmdListener stepTargetListener;
    CSCmdListener findWatchListener;
    CSCmdListener raiseWristListener;
    CSCmdListener sportModeListener;
    CSCmdListener notifyListener;
    CSCmdListener calibrationListener;
    CSCmdListener calibrationResetListener;
    CSCmdListener firmwareListener;
    CSCmdListener licenseListener;
    CSCmdListener upgradeListener;

    /**
     * Set to true when bindDevice starts and back to false when that chain emits, fails or
     * completes. connectStartTime records the moment the latest bind began.
     */
    private boolean connecting = false;
    long connectStartTime = 0;

    private int retryCount = 0;
    private int retryIndex = 0;

    /**
     * Gate for updateDevice. While this is true and less than five minutes have passed since
     * upgradeStartTime, a new update is refused. Both terminal callbacks of the update chain set
     * it back to false.
     */
    private boolean upgrading = false;
    private long upgradeStartTime = 0;


    private ArrayList<CSUpdateDevice> updateDevices = new ArrayList<>();




    /**
     * The holder class is initialised only on the first getInstance call. The instance is
     * therefore created lazily, and the JVM's class-initialisation rules make that creation happen
     * once without explicit locking.
     */
    private static class SingletonHolder {
        private static DeviceSettingController INSTANCE = new DeviceSettingController();
    }


    /**
     * Protected rather than private so that a subclass can be created, for example one that
     * overrides getDataSourceId. getInstance returns the holder's instance.
     */
    protected DeviceSettingController() {
    }

    public static DeviceSettingController getInstance() {
        return SingletonHolder.INSTANCE;
    }



    /**
     * Connects a device in ordered stages: protocol setup, a firmware version query after 200 ms,
     * UserInfoStep after a further 20 ms, then sending stored weather. Each stage passes the same
     * deviceInfo object to the next one. The first failure skips every later stage and goes to
     * onError, which unbinds the device and reports 10005 with an error code. Success is also
     * reported under 10005 with deviceInfo, but only from onComplete, after the post-connect setup
     * in onNext has run.
     */
    @Override
    public void bindDevice(final CSDeviceInfo deviceInfo, final CSBaseListener listener) {
        // Both flags are cleared before connecting is set again, so a new bind starts from a known
        // state even if an earlier bind or update never reached its callbacks.
        upgrading = false;
        connecting = false;
        connectStartTime = System.currentTimeMillis();
        connecting = true;
        // 10006 matches the value parseData passes to DraraLorProtocolHelperFactory.
        CSProtocolWorkManager.getInstance().initProtocolWorkManager(deviceInfo.getDeviceConnectType(), CSConstant.PROTOCOL_TYPE_NEW_CHANG_SANG_COMMON, deviceInfo.getDataSource());
        // The license is computed locally from the device id before any device traffic. A device
        // id shorter than 17 characters therefore gives deviceInfo an empty license.
        deviceInfo.setLicense(buildLicense(deviceInfo.getDeviceId()));
        // Under RxJava's usual rules, delay moves emissions onto the computation scheduler, so the
        // flatMap function below runs there; its log line prints that thread's name. The inner
        // Observable.create is subscribed on the main thread, so the vendor firmware query is
        // issued from the main thread.
        io.reactivex.Observable.just(deviceInfo).delay(200, TimeUnit.MILLISECONDS).subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .flatMap(new io.reactivex.functions.Function<CSDeviceInfo, io.reactivex.ObservableSource<CSDeviceInfo>>() {
                    @Override
                    public io.reactivex.ObservableSource<CSDeviceInfo> apply(final CSDeviceInfo info) throws Exception {
                        CSLOG.d(TAG, "开始获取版本号" + Thread.currentThread().getName());
                        // Any weather listener left over from an earlier bind is unregistered
                        // before the new attempt starts, so replies to the old attempt stop
                        // reaching its emitter.
                        if (weatherListener != null) {
                            DraraLorManager.getInstance().removeListener(weatherListener);
                        }

                        return io.reactivex.Observable.create(new io.reactivex.ObservableOnSubscribe<CSDeviceInfo>() {
                            @Override
                            public void subscribe(final io.reactivex.ObservableEmitter<CSDeviceInfo> emitter) throws Exception {

                                // On success the version string is written into deviceInfo itself.
                                // info is the same object that was passed to Observable.just, so
                                // the later stages and the final callbacks see the version. A
                                // failed query becomes a CSOkHttpError of type 109, which onError
                                // passes on to the caller.
                                UteBleClient.getUteBleClient().getUteBleConnection().queryFirmwareVersion(new DeviceFirmwareVersionListener() {
                                    @Override
                                    public void queryFirmwareVersionFail() {
                                        CSLOG.d(TAG, "获取版本号失败");
                                        emitter.onError(new CSOkHttpError(109, "未知原因获取版本失败"));
                                    }

                                    @Override
                                    public void queryFirmwareVersionSuccess(String s) {
                                        deviceInfo.setVersion(s);
                                        CSLOG.d(TAG, "获取版本号成功:" + s);
                                        emitter.onNext(info);
                                        emitter.onComplete();
                                    }
                                });

                            }
                        }).subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
                    }
                }).delay(20, TimeUnit.MILLISECONDS)
                .flatMap(new UserInfoStep(this, deviceInfo))
                .flatMap(new io.reactivex.functions.Function<CSDeviceInfo, io.reactivex.ObservableSource<CSDeviceInfo>>() {
                    @Override
                    public io.reactivex.ObservableSource<CSDeviceInfo> apply(final CSDeviceInfo info) throws Exception {
                        // Weather stage. The previous weatherListener is unregistered, and a fresh
                        // one is registered before sendWeatherData runs, so the reply to the
                        // weather command reaches this stage's emitter and not an older one.
                        if (weatherListener != null) {
                            DraraLorManager.getInstance().removeListener(weatherListener);
                        }
                        return io.reactivex.Observable.create(new io.reactivex.ObservableOnSubscribe<CSDeviceInfo>() {
                            @Override
                            public void subscribe(final io.reactivex.ObservableEmitter<CSDeviceInfo> emitter) throws Exception {

                                // Only reply code 87 settles this stage. Success passes info on
                                // unchanged, and an error becomes a CSOkHttpError that carries the
                                // reported error code. When sendWeatherData has nothing to send,
                                // or the send throws, it completes the emitter itself, and no
                                // reply is waited for.
                                weatherListener = new CSCmdListener() {
                                    int handled = 0;

                                    @Override
                                    public void onSuccess(int code, Object data) {
                                        if (87 == code) {
                                            CSLOG.d(TAG, "发送天气成功:");
                                            emitter.onNext(info);
                                            emitter.onComplete();
                                        }
                                    }

                                    @Override
                                    public void onError(int code, int errorCode, String message) {
                                        if (87 == code) {
                                            CSOkHttpError error = new CSOkHttpError(errorCode, message);
                                            emitter.onError(error);
                                        }
                                    }
                                };
                                CSLOG.d(TAG, "准备发送天气:");
                                DraraLorManager.getInstance().addListener(weatherListener);
                                sendWeatherData(emitter, info);
                            }
                        }).subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
                    }
                }).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new io.reactivex.Observer<CSDeviceInfo>() {
            @Override
            public void onSubscribe(io.reactivex.disposables.Disposable d) {
            }

            @Override
            public void onNext(CSDeviceInfo info) {
                // This runs once, when all stages have emitted. The watch then gets its
                // post-connect setup: a time sync, the find-phone switch turned on, a
                // shortcut-status query, and a DoNotDisturbInfo on which only setEndCallSwitch(1)
                // is called. deviceInfo is marked connected here, but the caller is notified from
                // onComplete, not from this method.
                CSLOG.d(TAG, "onNext  重置isConnecting");
                connecting = false;
                if (info != null) {
                    // 连接成功之后调用此方法进行时间同步
                    UteBleClient.getUteBleClient().getUteBleConnection().syncDeviceTime();
                    //找手机开关
                    UteBleClient.getUteBleClient().getUteBleConnection().openDeviceFindPhone(true);
                    UteBleClient.getUteBleClient().getUteBleConnection().queryDeviceShortcutSwitchStatus();
                    info.setDeviceConnectState(CSDeviceInfo.DEVICE_CONNECT_STATE_CONNECTED);
                    CSLOG.d(TAG, "连接上 onNext  " + info.toString() + "  状态：" + info.getWorkState());
                    DoNotDisturbInfo nIncomingCallSwitch = new DoNotDisturbInfo();
                    nIncomingCallSwitch.setEndCallSwitch(1);

                    //设置来电开关
                    UteBleClient.getUteBleClient().getUteBleConnection().doNotDisturb(nIncomingCallSwitch);
                }
            }

            @Override
            public void onError(Throwable e) {
                // Any stage failure first tears down the protocol work manager through
                // unbindDevice. It then marks deviceInfo disconnected and resets its data source
                // to getDataSourceId, before reporting 10005. A CSOkHttpError keeps its own type
                // and message, for example 109 from a failed version query. Any other throwable is
                // reported as 3404.
                connecting = false;
                unbindDevice(deviceInfo, null);

                deviceInfo.setDeviceConnectState(CSDeviceInfo.DEVICE_CONNECT_STATE_DISCONNECT);
                deviceInfo.setDataSource(getDataSourceId());
                if (listener != null) {
                    if (e instanceof CSOkHttpError) {
                        listener.onError(10005, ((CSOkHttpError) e).getType(), e.getMessage());
                        CSLOG.d(TAG, "  onError  重置isConnecting  " + e.getMessage());
                    } else {
                        listener.onError(10005, 3404, "连接失败");
                        CSLOG.d(TAG, "  onError  重置isConnecting  " + "连接失败");
                    }
                }
                if (weatherListener != null) {
                    DraraLorManager.getInstance().removeListener(weatherListener);
                }
            }

            @Override
            public void onComplete() {
                // This is the only place where a bind is reported as successful. deviceInfo
                // carries the firmware version read earlier and the license set before the chain
                // started. The weather listener is unregistered afterwards so it takes no further
                // replies.
                CSLOG.d(TAG, "  onComplete  重置isConnecting");
                connecting = false;
                if (listener != null) {
                    listener.onSuccess(10005, deviceInfo);
                }

                if (weatherListener != null) {
                    DraraLorManager.getInstance().removeListener(weatherListener);
                }
                CSLOG.d(TAG, "onComplete");
            }
        });

    }


    /**
     * Both arguments are ignored and no callback is made. The only effect is destroying the
     * CSProtocolWorkManager set up by bindDevice.
     */
    @Override
    public void unbindDevice(CSDeviceInfo deviceInfo, CSBaseListener listener) {
        CSProtocolWorkManager.getInstance().onDestroy();

    }

    /**
     * Reads one setting by type. Types served from stored preferences answer at once. Battery,
     * version and the literal type 12901 (license) run their own asynchronous chains. ALARM,
     * DRUG_INFO, WEATHER and DEVICE_INFO return without calling the listener. A null config, an
     * unlisted type, or an exception caught inside a branch falls through to error 10036 with
     * 3498.
     */
    @Override
    public void syncData(CSDeviceSyncDataConfig syncDataConfig, CSBaseListener listener) {
        if (syncDataConfig != null) {
            int type = syncDataConfig.getType();
            switch (type) {
                case CSDeviceSettingConfig.DEVICE_SETTING_TYPE_ALARM:
                case CSDeviceSettingConfig.DEVICE_SETTING_TYPE_DRUG_INFO:
                case CSDeviceSettingConfig.DEVICE_SETTING_TYPE_WEATHER:
                    return;
                case CSDeviceSettingConfig.DEVICE_SETTING_TYPE_SEDENTARY:
                    // The try blocks in this switch turn a failure into a break. The break reaches
                    // the unsupported-type error after the switch, so the exception does not
                    // propagate to the caller.
                    try {
                        getLongSitSettings(listener);
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case CSDeviceSettingConfig.DEVICE_SETTING_TYPE_STEP_TARGET:
                    getStepTargetSettings(listener);
                    return;
                case CSDeviceSettingConfig.DEVICE_SETTING_TYPE_BATTERY_INFO:
                    queryBatteryInfo(syncDataConfig, listener);
                    return;
                case CSDeviceSettingConfig.DEVICE_SETTING_TYPE_ALARM_INFO:
                    try {
                        // The data must be an Integer. A null value fails when it is unboxed to
                        // the int parameter, and another type fails the cast. Either way the
                        // exception is caught and the request ends with 10036.
                        getAlarmSettings((Integer) syncDataConfig.getData(), listener);
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case CSDeviceSettingConfig.DEVICE_SETTING_TYPE_MSG_NOTIFY_SETTING:
                    try {
                        getNotifyOnOffSettings((Integer) syncDataConfig.getData(), listener);
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case CSDeviceSettingConfig.DEVICE_SETTING_TYPE_DONT_DISTURB_MODE:
                    try {
                        getDontDisturbSettings(listener);
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case CSDeviceSettingConfig.DEVICE_SETTING_TYPE_RAISE_WRIST_BRIGHTEN_SCREEN:
                    try {
                        getRaiseWristSettings(listener);
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case CSDeviceSettingConfig.DEVICE_SETTING_TYPE_VERSION_INFO:
                    queryFirmwareVersion(listener);
                    return;
                // The same literal type is accepted by setDeviceSetting but ignored there. Here it
                // returns the license computed by buildLicense.
                case 12901:
                    queryLicense(listener);
                    return;
                case CSDeviceSettingConfig.DEVICE_SETTING_TYPE_DEVICE_INFO:
                    return;
                default:
                    break;
            }
        }
        if (listener != null) {
            listener.onError(10036, 3498, "不能支持这种设备数据类型");
        }
    }


    /**
     * Empty, and it never calls the listener. Update requests are handled by updateDevice.
     */
    @Override
    public void startUpdate(CSDeviceUpdateConfig updateConfig, CSBaseListener listener) {
    }

    @Override
    public void updateDevice(final CSDeviceUpdateConfig updateConfig, final CSUpdateListener listener) {
        // Worked example: an update that started at time T refuses new calls with 3127 up to
        // T+300000 ms while upgrading is still true. A call at T+300001 is accepted even if the
        // first update never finished, and it restarts the timer.
        if (upgrading && System.currentTimeMillis() - upgradeStartTime <= 5 * 60 * 1000) {
            if (listener != null) {
                listener.onError(10016, 3127, "正在升级中，请等待完成再重新开始");
            }
            return;
        } else {
            upgrading = true;
            upgradeStartTime = System.currentTimeMillis();
        }
        // The chain runs its checks on the io scheduler. It needs a connected device, and
        // CSFileUtils must report enough usable space for the value 50. It then emits 7 and, after
        // 300 ms, maps that to an empty CSMeasureResponse, which the main thread reports as
        // success.
        io.reactivex.Observable.create(new io.reactivex.ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(io.reactivex.ObservableEmitter<Integer> emitter) throws Exception {
                // If getConnectCSDeviceInfo returns null, this line throws inside subscribe.
                // Observable.create routes that exception to onError, so the caller receives 4100
                // with the exception's message.
                if (!CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState()) {
                    emitter.onError(new CSOkHttpError(3405, "请先连接设备"));
                    return;
                }
                if (!CSFileUtils.getSdcardUsableSpaceIsEnoughSize(50)) {
                    emitter.onError(new CSOkHttpError(3491, "空间不足以升级，请确认后再试"));
                    return;
                }
                emitter.onNext(7);
                emitter.onComplete();
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).delay(300, TimeUnit.MILLISECONDS)
                .flatMap(new io.reactivex.functions.Function<Integer, io.reactivex.ObservableSource<CSMeasureResponse>>() {
                    @Override
                    public io.reactivex.ObservableSource<CSMeasureResponse> apply(Integer integer) throws Exception {
                        return io.reactivex.Observable.just(new CSMeasureResponse());
                    }
                }).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(
                        new io.reactivex.Observer<CSMeasureResponse>() {
                            @Override
                            public void onSubscribe(io.reactivex.disposables.Disposable d) {
                            }

                            @Override
                            public void onNext(CSMeasureResponse response) {
                                // The success report, and the clearing of the stored hardware soft
                                // version and license, happen only when a listener was given. With
                                // a null listener the stored values stay as they were.
                                if (listener != null) {
                                    listener.onSuccess(10016, "升级成功");
                                    CSPreferenceSettingUtils.putHardwareSoftVersion("");
                                    CSPreferenceSettingUtils.putLicense("");
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                CSLOG.e(TAG, "升级出错了  " + e.toString());
                                // upgrading is reset on failure so that the five-minute gate does
                                // not block the next attempt.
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
                                // upgrading is reset here as well, because onComplete follows
                                // onNext on the success path.
                                upgrading = false;
                                if (upgradeListener != null) {
                                    DraraLorManager.getInstance().removeListener(upgradeListener);
                                    upgradeListener = null;
                                }

                            }
                        }
                );
    }

    /**
     * Applies one setting by type. Device-bound writes report through their own chains.
     * DEVICE_RESET and the literal type 12901 return without calling the listener. A null config,
     * an unlisted type, or a notify branch whose data is missing, of the wrong type or fails ends
     * with error 10037 and 3498.
     */
    @Override
    public void setDeviceSetting(CSDeviceSettingConfig settingConfig, CSBaseListener listener) {
        if (settingConfig != null) {
            switch (settingConfig.getSettingType()) {
                // ALARM and DRUG_INFO take the same path through setAlarmSettings.
                case CSDeviceSettingConfig.DEVICE_SETTING_TYPE_ALARM:
                case CSDeviceSettingConfig.DEVICE_SETTING_TYPE_DRUG_INFO:
                    setAlarmSettings(settingConfig, listener);
                    return;
                case CSDeviceSettingConfig.DEVICE_SETTING_TYPE_WEATHER:
                    sendWeather(settingConfig, listener);
                    return;
                case CSDeviceSettingConfig.DEVICE_SETTING_TYPE_SEDENTARY:
                    setLongSitReminder(settingConfig, listener);
                    return;
                case CSDeviceSettingConfig.DEVICE_SETTING_TYPE_FOUND_WATCH:
                    setFindWatch(settingConfig, listener);
                    return;
                case CSDeviceSettingConfig.DEVICE_SETTING_TYPE_STEP_TARGET:
                    setStepTarget(settingConfig, listener);
                    return;
                case CSDeviceSettingConfig.DEVICE_SETTING_TYPE_MSG_NOTIFY_SETTING:
                    try {
                        if (settingConfig.getSettingData() != null) {
                            // The cast to a list is unchecked. A list holding other element types
                            // fails inside setNotifyOnOff's loop, and this catch turns that into
                            // 10037. Entries stored before the failing one remain stored.
                            setNotifyOnOff((ArrayList<NotifyOnOffCmdData>) settingConfig.getSettingData(), listener);
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case CSDeviceSettingConfig.DEVICE_SETTING_TYPE_MSG_NOTIFY_CONTENT:
                    try {
                        // Only a ZFSendNotifyContentCmd payload is sent. Anything else leaves the
                        // try and ends with 10037.
                        if (settingConfig.getSettingData() != null && settingConfig.getSettingData() instanceof ZFSendNotifyContentCmd) {
                            sendNotifyContent((ZFSendNotifyContentCmd) settingConfig.getSettingData(), listener);
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case CSDeviceSettingConfig.DEVICE_SETTING_TYPE_DONT_DISTURB_MODE:
                    setDontDisturbMode(settingConfig, listener);
                    return;
                case CSDeviceSettingConfig.DEVICE_SETTING_TYPE_RAISE_WRIST_BRIGHTEN_SCREEN:
                    setRaiseWristBrightenScreen(settingConfig, listener);
                    return;
                case CSDeviceSettingConfig.DEVICE_SETTING_TYPE_DEVICE_RESET:
                    try {
                        // The factory reset is issued directly on the vendor connection. No reply
                        // is waited for and the listener is never called, even on failure, which
                        // is only printed.
                        UteBleClient.getUteBleClient().getUteBleConnection().deviceFactoryDataReset();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return;
                case CSDeviceSettingConfig.DEVICE_SETTING_TYPE_SET_SPORT_MODE:
                    setSportMode(settingConfig, listener);
                    return;
                case CSDeviceSettingConfig.DEVICE_SETTING_TYPE_CLEAR_DEVICE_CALIBRATE_INFO:
                    clearCalibrationInfo(listener);
                    return;
                case 12901:
                    return;
                default:
                    break;
            }
        }
        if (listener != null) {
            listener.onError(10037, 3498, "不能支持这种设备数据类型");
        }
    }


    @Override
    public void parseData(byte[] data, int dataLen, String mac) {
        // Hands the incoming bytes, their length and the sender id to the protocol helper for the
        // common protocol type, together with the work manager's event bus. The work manager and
        // its event bus must already exist, which bindDevice arranges through
        // initProtocolWorkManager.
        DraraLorProtocolHelperFactory.getProtocolHelper(CSConstant.PROTOCOL_TYPE_NEW_CHANG_SANG_COMMON)
                .handleData(data, dataLen, mac, CSProtocolWorkManager.getInstance().getmEventBus());
    }


    /**
     * The CSConnectListener callbacks are empty. Connection events therefore change none of this
     * class's state, including connecting and upgrading.
     */
    @Override
    public void onConnected(CSDeviceInfo connectedDeviceInfo) {

    }

    @Override
    public void onScanDevice(CSDeviceInfo scanDeviceInfo) {

    }


    @Override
    public void onDisconnected(String BleID, int errorCode, String msg) {

    }

    @Override
    public void onStopScan(int type) {

    }

    @Override
    public void onEnableBluetooth(boolean enable) {

    }


    /******************下面所有是设置同步相关私有方法*********************************************/

    // 发送天气
    private void sendWeather(CSDeviceSettingConfig deviceSettingConfig, final CSBaseListener listener) {
        // Runs in two stages. The first sends ZFLowPowerCmd(0) with the argument 300 and waits for
        // reply code 226 or 114. Success emits 7 and an error emits 6. The next stage ignores that
        // value, so the weather is sent either way. After a 300 ms pause the weather stage sends
        // stored data, and success reaches the caller as 10044 with no data.
        io.reactivex.Observable.create(new io.reactivex.ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(io.reactivex.ObservableEmitter<Integer> emitter) throws Exception {
                // A null connected-device object makes this line throw. Observable.create delivers
                // that to onError, and the caller gets the generic 1007 code. The other helpers
                // with this check behave the same way.
                if (!CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState()) {
                    emitter.onError(new CSOkHttpError(3405, "请先连接设备"));
                    return;
                }
                if (lowPowerListener != null) {
                    DraraLorManager.getInstance().removeListener(lowPowerListener);
                }
                CSLOG.d(TAG, "退出低功耗");
                // The listener is registered before the command goes out, so a reply that arrives
                // quickly is not missed.
                lowPowerListener = new CSCmdListener() {
                    boolean handled = false;

                    @Override
                    public void onSuccess(int code, Object data) {
                        if (226 == code || 114 == code) {
                            handled = true;
                            emitter.onNext(7);
                            emitter.onComplete();
                        }
                    }

                    @Override
                    public void onError(int code, int errorCode, String message) {
                        if (114 == code || 226 == code) {
                            emitter.onNext(6);
                            emitter.onComplete();
                        }
                    }
                };
                DraraLorManager.getInstance().addListener(lowPowerListener);
                DraraLorManager.getInstance().sendCmd(new ZFLowPowerCmd(0), 300);
            }
        })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .delay(300, TimeUnit.MILLISECONDS)
                .flatMap(new io.reactivex.functions.Function<Integer, io.reactivex.ObservableSource<CSDeviceInfo>>() {
                    @Override
                    public io.reactivex.ObservableSource<CSDeviceInfo> apply(Integer integer) throws Exception {
                        // The low-power listener is unregistered and the field is then reassigned
                        // to the weather listener below. For the rest of the chain the field holds
                        // the weather listener, which the final onComplete or onError removes.
                        if (lowPowerListener != null) {
                            DraraLorManager.getInstance().removeListener(lowPowerListener);
                        }

                        CSLOG.d(TAG, "发送天气");
                        return io.reactivex.Observable.create(new io.reactivex.ObservableOnSubscribe<CSDeviceInfo>() {
                            @Override
                            public void subscribe(final io.reactivex.ObservableEmitter<CSDeviceInfo> emitter) throws Exception {
                                lowPowerListener = new CSCmdListener() {
                                    @Override
                                    public void onSuccess(int code, Object data) {
                                        if (87 == code) {
                                            CSLOG.d(TAG, "发送天气成功:");
                                            emitter.onNext(new CSDeviceInfo());
                                            emitter.onComplete();
                                        }
                                    }

                                    @Override
                                    public void onError(int code, int errorCode, String message) {
                                        if (87 == code) {
                                            // On reply 87, error code 110 is handled like success.
                                            // The isDisposed check avoids emitting once the chain
                                            // has already ended. Any other error code is reported
                                            // with its own code and message.
                                            if (errorCode == 110) {
                                                if (!emitter.isDisposed()) {
                                                    emitter.onNext(new CSDeviceInfo());
                                                    emitter.onComplete();
                                                }
                                            } else {
                                                emitter.onError(new CSOkHttpError(errorCode, message));
                                            }

                                        }
                                    }
                                };

                                DraraLorManager.getInstance().addListener(lowPowerListener);
                                // The fresh CSDeviceInfo is only the value emitted on success; the
                                // caller receives null data either way. sendWeatherData completes
                                // the emitter itself when there is nothing to send, and then no
                                // reply 87 is waited for.
                                sendWeatherData(emitter, new CSDeviceInfo());
                            }
                        });
                    }
                }).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.Observer<CSDeviceInfo>() {
                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable d) {
                    }

                    @Override
                    public void onNext(CSDeviceInfo info) {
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
                            if (e instanceof CSOkHttpError) {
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

    // 获取计步目标设置
    private void getStepTargetSettings(CSBaseListener listener) {
        // Answers from stored preferences without contacting the watch. The stored value is keyed
        // by the connected device's id, or by the empty id when no device info exists. The same
        // pattern is used by the get helpers below, each with its own result code. With a null
        // listener nothing happens.
        CSLOG.d(TAG, "开始获取计步目标设置");
        if (listener != null) {
            if (CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo() != null) {
                listener.onSuccess(10049, CSPreferenceSettingUtils.getUTEStepTarget(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDeviceId()));
            } else {
                CSLOG.d(TAG, "没有设备信息默认开启");
                listener.onSuccess(10049, CSPreferenceSettingUtils.getUTEStepTarget(""));
            }
        }
    }

    // 获取久坐设置
    private void getLongSitSettings(CSBaseListener listener) {
        // Reports 10051 with the stored long-sit value for the connected device id, or for the
        // empty id.
        CSLOG.d(TAG, "开始获取久坐设置");
        if (listener != null) {
            if (CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo() != null) {
                listener.onSuccess(10051, CSPreferenceSettingUtils.getUTELongSitOnOff(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDeviceId()));
            } else {
                CSLOG.d(TAG, "没有设备信息默认关闭");
                listener.onSuccess(10051, CSPreferenceSettingUtils.getUTELongSitOnOff(""));
            }
        }
    }

    // 获取抬腕亮屏设置
    private void getRaiseWristSettings(CSBaseListener listener) {
        // Reports 10064 with the stored raise-wrist value, keyed the same way as the other stored
        // reads.
        CSLOG.d(TAG, "开始获取抬腕亮屏设置");
        if (listener != null) {
            if (CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo() != null) {
                listener.onSuccess(10064, CSPreferenceSettingUtils.getUTERaiseWristBrightenScreen(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDeviceId()));
            } else {
                CSLOG.d(TAG, "没有设备信息默认开启");
                listener.onSuccess(10064, CSPreferenceSettingUtils.getUTERaiseWristBrightenScreen(""));
            }
        }
    }

    // 获取勿扰模式
    private void getDontDisturbSettings(CSBaseListener listener) {
        // Reports 10062 with the stored do-not-disturb value for the device.
        CSLOG.d(TAG, "开始获取设置");
        if (listener != null) {
            if (CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo() != null) {
                listener.onSuccess(10062, CSPreferenceSettingUtils.getUTEDontDisturbMode(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDeviceId()));
            } else {
                CSLOG.d(TAG, "没有设备信息默认关闭");
                listener.onSuccess(10062, CSPreferenceSettingUtils.getUTEDontDisturbMode(""));
            }
        }
    }

    // 获取消息提醒设置
    private void getNotifyOnOffSettings(int accountByte, CSBaseListener listener) {
        // When a listener is given, the result is a one-element list for the requested
        // accountByte, with the stored boolean written as 1 or 0. For example, a stored true for
        // type 3 gives NotifyOnOffCmdData(3, 1), reported under 10056.
        CSLOG.d(TAG, "开始获取消息提醒设置");
        if (listener != null) {
            ArrayList<NotifyOnOffCmdData> notifyOnOffCmdDatas = new ArrayList<>();
            if (CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo() != null) {
                notifyOnOffCmdDatas.add(
                        new NotifyOnOffCmdData(
                                accountByte,
                                CSPreferenceSettingUtils.getUTENotifyOnOff(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDeviceId(), accountByte) ? 1 : 0));
            } else {
                CSLOG.d(TAG, "没有设备信息默认关闭");
                notifyOnOffCmdDatas.add(
                        new NotifyOnOffCmdData(
                                accountByte,
                                CSPreferenceSettingUtils.getUTENotifyOnOff("", accountByte) ? 1 : 0));
            }
            listener.onSuccess(10056, notifyOnOffCmdDatas);
        }
    }

    // 获取闹钟信息
    private void getAlarmSettings(int alarmIndex, CSBaseListener listener) {
        // Reports 10048 with the stored alarm list for the connected device id, or for the empty
        // id.
        CSLOG.d(TAG, "开始获取闹钟设置");
        if (listener != null) {
            if (CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo() != null) {
                listener.onSuccess(10048, CSPreferenceSettingUtils.getUTEAlarmInfos(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDeviceId()));
            } else {
                CSLOG.d(TAG, "没有设备信息默认开启");
                listener.onSuccess(10048, CSPreferenceSettingUtils.getUTEAlarmInfos(""));
            }
        }
    }

    // 获取设备申请号
    private void queryLicense(CSBaseListener csBaseListener) {
        // The license is computed from the connected device id with buildLicense, not read from
        // the watch, and is delivered under 10024 as a ZFLicenseResponse. The check runs on the io
        // scheduler and the callback runs on the main thread. A disconnected device gives 3405,
        // and any other throwable gives 3114.
        io.reactivex.Observable.create(new io.reactivex.ObservableOnSubscribe<ZFLicenseResponse>() {
            @Override
            public void subscribe(final io.reactivex.ObservableEmitter<ZFLicenseResponse> emitter) throws Exception {
                if (!CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState()) {
                    emitter.onError(new CSOkHttpError(3405, "设备未连接"));
                    return;
                }
                emitter.onNext(new ZFLicenseResponse(buildLicense(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDeviceId())));
                emitter.onComplete();
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.Observer<ZFLicenseResponse>() {
                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable d) {
                    }

                    @Override
                    public void onNext(ZFLicenseResponse licenseResponse) {
                        if (csBaseListener != null) {
                            csBaseListener.onSuccess(10024, licenseResponse);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (csBaseListener != null) {
                            if (e instanceof CSOkHttpError) {
                                csBaseListener.onError(10024, ((CSOkHttpError) e).getType(), e.getMessage());
                            } else {
                                csBaseListener.onError(10024, 3114, "获取失败");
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

    // 获取设备版本号
    private void queryFirmwareVersion(CSBaseListener baseListener) {
        // After a connection check, a 300 ms delay, then a vendor queryFirmwareVersion call, the
        // version string is reported under 10014. The failure callback gives 109, and any other
        // throwable gives 3115. subscribeOn(io) places the initial check on the io scheduler. The
        // vendor query itself is made from the thread the delay emits on.
        io.reactivex.Observable.create(new io.reactivex.ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(final io.reactivex.ObservableEmitter<String> emitter) throws Exception {
                if (firmwareListener != null) {
                    DraraLorManager.getInstance().removeListener(firmwareListener);
                }
                if (!CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState()) {
                    emitter.onError(new CSOkHttpError(3405, "设备未连接"));
                    return;
                }
                emitter.onNext("");
                emitter.onComplete();
            }
        }).delay(300, TimeUnit.MILLISECONDS)
                .flatMap(new io.reactivex.functions.Function<String, io.reactivex.ObservableSource<String>>() {
                    @Override
                    public io.reactivex.ObservableSource<String> apply(String s) throws Exception {
                        if (firmwareListener != null) {
                            DraraLorManager.getInstance().removeListener(firmwareListener);
                        }
                        CSLOG.d(TAG, "首先让模块退出低功耗");
                        return io.reactivex.Observable.create(new io.reactivex.ObservableOnSubscribe<String>() {
                            @Override
                            public void subscribe(final io.reactivex.ObservableEmitter<String> emitter) throws Exception {

                                // The vendor callback drives the emitter directly. Success emits
                                // the version string and completes, while failure ends the chain
                                // with a CSOkHttpError.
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
                }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.Observer<String>() {
                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable d) {
                    }

                    @Override
                    public void onNext(String firmwareVersion) {
                        if (baseListener != null) {
                            baseListener.onSuccess(10014, firmwareVersion);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (baseListener != null) {
                            if (e instanceof CSOkHttpError) {
                                baseListener.onError(10014, ((CSOkHttpError) e).getType(), e.getMessage());
                            } else {
                                baseListener.onError(10014, 3115, "获取失败");
                            }
                        }

                        if (firmwareListener != null) {
                            DraraLorManager.getInstance().removeListener(firmwareListener);
                            firmwareListener = null;
                        }
                    }

                    @Override
                    public void onComplete() {
                        if (firmwareListener != null) {
                            DraraLorManager.getInstance().removeListener(firmwareListener);
                            firmwareListener = null;
                        }
                    }
                });
    }


    // 根据设备mac地址转换得到
    public static String buildLicense(String deviceId) {
        // Keeps the device id from its tenth character on (substring(9)), removes every ':',
        // converts the rest with CSHex.hexStringToLong and writes the number in decimal. Ids
        // shorter than 17 characters give an empty string. deviceId must not be null, because
        // length() is called on it first.
        String license = "";
        int len = deviceId.length();
        if (len >= 17) {
            String sstr = deviceId.substring(9);
            sstr = sstr.replaceAll(":", "");
            long data = CSHex.hexStringToLong(sstr);
            System.out.println(data);
            license = String.valueOf(data);
            System.out.println(String.valueOf(data).length());
            // Decimal results shorter than 8 digits are left-padded with zeros; longer ones are
            // kept whole. Example: the value 258 has 3 digits, so i starts at 5 and five zeros are
            // prepended, giving 00000258.
            if (license.length() < 8) {
                int i = 8 - license.length();
                for (; 0 < i; i--) {
                    license = "0" + license;
                }
            }
        }
        return license;
    }

    // 清除手表校准信息
    private void clearCalibrationInfo(CSBaseListener baseListener) {
        // No subscribeOn is applied, so the connection check and the commands run on the calling
        // thread. Results arrive on the main thread. The listener waits for reply code 13. The
        // clear command is sent with a 4000 timeout, and the vendor csbpResetCalibrateInfo call
        // follows it. Success reports 10061 with no data.
        io.reactivex.Observable.create(new io.reactivex.ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(final io.reactivex.ObservableEmitter<String> emitter) throws Exception {
                if (calibrationResetListener != null) {
                    DraraLorManager.getInstance().removeListener(calibrationResetListener);
                }
                if (!CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState()) {
                    emitter.onError(new CSOkHttpError(3405, "设备未连接"));
                    return;
                }
                emitter.onNext("");
                emitter.onComplete();
            }
        })
                .flatMap(new io.reactivex.functions.Function<String, io.reactivex.ObservableSource<CSMeasureResponse>>() {
                    @Override
                    public io.reactivex.ObservableSource<CSMeasureResponse> apply(String s) throws Exception {
                        if (calibrationResetListener != null) {
                            DraraLorManager.getInstance().removeListener(calibrationResetListener);
                        }
                        CSLOG.d(TAG, "开始清除UTE手表标定信息");
                        return io.reactivex.Observable.create(new io.reactivex.ObservableOnSubscribe<CSMeasureResponse>() {
                            @Override
                            public void subscribe(final io.reactivex.ObservableEmitter<CSMeasureResponse> emitter) throws Exception {
                                calibrationResetListener = new CSCmdListener() {
                                    @Override
                                    public void onSuccess(int code, Object data) {
                                        if (13 == code) {
                                            CSLOG.d(TAG, "开始清除UTE手表标定信息成功");
                                            emitter.onNext(new CSMeasureResponse());
                                            emitter.onComplete();
                                        }
                                    }

                                    @Override
                                    public void onError(int code, int errorCode, String message) {
                                        if (13 == code) {
                                            emitter.onError(new CSOkHttpError(errorCode, message));
                                        }
                                    }
                                };
                                // The listener is registered before either send, so a quick reply
                                // 13 is caught. Any exception thrown while sending becomes error
                                // 101, whatever its cause.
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

                })
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.Observer<CSMeasureResponse>() {
                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable d) {
                    }

                    @Override
                    public void onNext(CSMeasureResponse response) {
                        if (baseListener != null) {
                            baseListener.onSuccess(10061, null);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                        if (calibrationResetListener != null) {
                            DraraLorManager.getInstance().removeListener(calibrationResetListener);
                            calibrationResetListener = null;
                        }

                        if (baseListener != null) {
                            if (e instanceof CSOkHttpError) {
                                baseListener.onError(10061, ((CSOkHttpError) e).getType(), e.getMessage());
                            } else {
                                baseListener.onError(10061, 1007, "清除设备上标定信息失败");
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

    // 查询电量信息
    private void queryBatteryInfo(CSDeviceSyncDataConfig config, CSBaseListener listener) {
        // The battery level comes from the vendor queryDeviceBattery callback. No subscribeOn is
        // applied, so the query starts on the calling thread. A failure callback and a thrown
        // exception both report 109, with different messages.
        io.reactivex.Observable.create(new io.reactivex.ObservableOnSubscribe<CSMeasureResponse>() {
            @Override
            public void subscribe(final io.reactivex.ObservableEmitter<CSMeasureResponse> emitter) throws Exception {

                if (!CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState()) {
                    emitter.onError(new CSOkHttpError(3405, "请先连接设备"));
                    return;
                }
                if (batteryListener != null) {
                    DraraLorManager.getInstance().removeListener(batteryListener);
                }

                CSLOG.d(TAG, "获取电量信息和存储空间");
                batteryListener = new CSCmdListener() {
                    @Override
                    public void onSuccess(int code, Object data) {

                        if (134 == code) {
                            CSLOG.d(TAG, "获取电量信息和存储空间:");
                            emitter.onNext(new CSMeasureResponse(134, data));
                            emitter.onComplete();
                        }
                    }

                    @Override
                    public void onError(int code, int errorCode, String message) {

                        if (2 == code || 134 == code) {
                            emitter.onError(new CSOkHttpError(errorCode, message));
                        }
                    }
                };
                try {
                    UteBleClient.getUteBleClient().getUteBleConnection().queryDeviceBattery(new DeviceBatteryListener() {
                        @Override
                        public void queryDeviceBatteryFail() {
                            emitter.onError(new CSOkHttpError(109, "未知原因获取电量失败"));
                        }

                        @Override
                        public void queryDeviceBatterySuccess(int i) {
                            CSLOG.d(TAG, "获取电量成功:" + i);
                            // The level becomes the second constructor argument of a
                            // ZFWorkStateResponse, with every other argument 0. For a reported
                            // level of 80 the caller receives ZFWorkStateResponse(0, 80, 0, 0, 0,
                            // 0) as the data of 10047.
                            ZFWorkStateResponse workStateResponse = new ZFWorkStateResponse(0, i, 0, 0, 0, 0);
                            emitter.onNext(new CSMeasureResponse(134, workStateResponse));
                            emitter.onComplete();
                        }
                    });
                } catch (Exception e) {
                    emitter.onError(new CSOkHttpError(109, "未知原因获取电量失败1"));
                }

            }
        })
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.Observer<CSMeasureResponse>() {
                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable d) {
                    }

                    @Override
                    public void onNext(CSMeasureResponse response) {
                        if (listener != null) {
                            listener.onSuccess(10047, response.getData());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                        if (batteryListener != null) {
                            DraraLorManager.getInstance().removeListener(batteryListener);
                            batteryListener = null;
                        }

                        if (listener != null) {
                            if (e instanceof CSOkHttpError) {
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

    // 查询活着设置运动模式
    private void setSportMode(CSDeviceSettingConfig config, CSBaseListener listener) {
        // The setting data is sent unchanged when it is a ZFSetSportModeCmd. Any other value,
        // including null, is replaced by ZFSetSportModeCmd(1, 1). The command carries a 4000
        // timeout, and an exception while sending becomes error 101.
        io.reactivex.Observable.create(new io.reactivex.ObservableOnSubscribe<CSMeasureResponse>() {
            @Override
            public void subscribe(final io.reactivex.ObservableEmitter<CSMeasureResponse> emitter) throws Exception {

                if (!CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState()) {
                    emitter.onError(new CSOkHttpError(3405, "请先连接设备"));
                    return;
                }
                if (sportModeListener != null) {
                    DraraLorManager.getInstance().removeListener(sportModeListener);
                }

                CSLOG.d(TAG, "开启或关闭运动");

                // Only reply code 1002 finishes the request. Its data is passed through to the
                // caller under 10037, the setting request's own code.
                sportModeListener = new CSCmdListener() {
                    @Override
                    public void onSuccess(int code, Object data) {

                        if (1002 == code) {
                            CSLOG.d(TAG, "开启或关闭运动1:");
                            emitter.onNext(new CSMeasureResponse(1002, data));
                            emitter.onComplete();
                        }
                    }

                    @Override
                    public void onError(int code, int errorCode, String message) {

                        if (1002 == code) {
                            emitter.onError(new CSOkHttpError(errorCode, message));
                        }
                    }
                };

                try {
                    DraraLorManager.getInstance().addListener(sportModeListener);
                    DraraLorManager.getInstance().sendCmdOnlyByTimeOut(config.getSettingData() instanceof ZFSetSportModeCmd ? (ZFSetSportModeCmd) config.getSettingData() : new ZFSetSportModeCmd(1, 1), 4000);
                } catch (Exception e) {
                    emitter.onError(new CSOkHttpError(101, "请确认设置的参数是否合法"));
                }
            }
        })
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.Observer<CSMeasureResponse>() {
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
                            if (e instanceof CSOkHttpError) {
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

    // 设置找手表
    private void setFindWatch(CSDeviceSettingConfig config, CSBaseListener listener) {
        // Sends ZFFoundWatchSetCmd with a 4000 timeout and waits for reply code 91. Success is
        // reported as 10045 with no data. Vibration is controlled separately by the setting data
        // after the command has been sent.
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
                    public void onSuccess(int code, Object data) {

                        if (91 == code) {
                            CSLOG.d(TAG, "发送找手表成功");
                            emitter.onNext(new CSMeasureResponse());
                            emitter.onComplete();
                        }
                    }

                    @Override
                    public void onError(int code, int errorCode, String message) {
                        if (91 == code) {
                            emitter.onError(new CSOkHttpError(errorCode, message));
                        }
                    }
                };
                try {
                    DraraLorManager.getInstance().addListener(findWatchListener);
                    DraraLorManager.getInstance().sendCmdOnlyByTimeOut(new ZFFoundWatchSetCmd(), 4000);
                    // An Integer 0 stops the watch vibrating, and any other Integer calls
                    // makeDeviceVibration(5). Null or non-Integer data leaves vibration unchanged.
                    // The inner try stops a vibration failure from failing the request, whose
                    // outcome depends only on reply 91.
                    try {
                        if (config.getSettingData() != null && config.getSettingData() instanceof Integer) {
                            if ((int) config.getSettingData() == 0) {
                                UteBleClient.getUteBleClient().getUteBleConnection().stopDeviceVibration();
                            } else {
                                UteBleClient.getUteBleClient().getUteBleConnection().makeDeviceVibration(5);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    emitter.onError(new CSOkHttpError(101, "请确认设置的参数是否合法"));
                }
            }
        })
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.Observer<CSMeasureResponse>() {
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
                            if (e instanceof CSOkHttpError) {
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

    // 设置计步目标设置
    private void setStepTarget(CSDeviceSettingConfig config, CSBaseListener listener) {
        // The setting data must be an Integer step target. It goes both into ZFStepTargetSetCmd,
        // sent with a 4000 timeout, and into the vendor DeviceParametersInfo step task. Null or a
        // non-Integer value throws inside the try and becomes error 101. Reply code 89 finishes
        // the request, and the caller gets 10046.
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
                    public void onSuccess(int code, Object data) {

                        if (89 == code) {
                            CSLOG.d(TAG, "发送计步目标:");
                            emitter.onNext(new CSMeasureResponse());
                            emitter.onComplete();
                        }
                    }

                    @Override
                    public void onError(int code, int errorCode, String message) {

                        if (89 == code) {
                            emitter.onError(new CSOkHttpError(errorCode, message));
                        }
                    }
                };

                try {
                    DraraLorManager.getInstance().addListener(stepTargetListener);

                    DraraLorManager.getInstance().sendCmdOnlyByTimeOut(new ZFStepTargetSetCmd((int) config.getSettingData()), 4000);

                    DeviceParametersInfo deviceParametersInfo = new DeviceParametersInfo();
                    deviceParametersInfo.setStepTask((Integer) config.getSettingData());
                    UteBleClient.getUteBleClient().getUteBleConnection().syncDeviceParameters(deviceParametersInfo);
                } catch (Exception e) {
                    emitter.onError(new CSOkHttpError(101, "请确认设置的参数是否合法"));
                }
            }
        })
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.Observer<CSMeasureResponse>() {
                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable d) {
                    }

                    @Override
                    public void onNext(CSMeasureResponse response) {
                        if (listener != null) {
                            listener.onSuccess(10046, null);
                            // The target is stored only after reply 89 and only when a listener
                            // was supplied. It is keyed by the connected device id, or by the
                            // empty id when no device info exists.
                            if (CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo() == null) {
                                CSPreferenceSettingUtils.putUTEStepTarget("", (Integer) config.getSettingData());
                            } else {
                                CSPreferenceSettingUtils.putUTEStepTarget(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDeviceId(), (Integer) config.getSettingData());
                            }

                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                        if (stepTargetListener != null) {
                            DraraLorManager.getInstance().removeListener(stepTargetListener);
                            stepTargetListener = null;
                        }
                        if (listener != null) {
                            if (e instanceof CSOkHttpError) {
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

    // 设置通知开关
    private void setNotifyOnOff(ArrayList<NotifyOnOffCmdData> onOffCmdDatas, CSBaseListener listener) {

        // Works locally only: each entry's switch is stored, with onOff 1 meaning on and any other
        // value off. The same list is then reported back under 10056, and nothing is sent to the
        // watch. A null listener or null list returns at once and stores nothing. An empty list
        // stores nothing and still reports success.
        CSLOG.d(TAG, "开始设置消息提醒设置");
        if (listener == null || onOffCmdDatas == null) {
            return;
        }

        for (NotifyOnOffCmdData onOffCmdData : onOffCmdDatas) {
            if (CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo() != null) {
                CSPreferenceSettingUtils.putUTENotifyOnOff(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDeviceId(), onOffCmdData.getNotifyType(), onOffCmdData.getOnOff() == 1);
            } else {
                CSLOG.d(TAG, "没有设备信息默认开启");
                CSPreferenceSettingUtils.putUTENotifyOnOff("", onOffCmdData.getNotifyType(), onOffCmdData.getOnOff() == 1);
            }
        }
        listener.onSuccess(10056, onOffCmdDatas);
    }


    // 设置久坐提醒
    private void setLongSitReminder(CSDeviceSettingConfig config, CSBaseListener listener) {
        // The first stage only checks the connection and emits 7 on the io scheduler. The second
        // stage registers a listener for reply code 86, passes the reminder to the vendor client,
        // then sends an empty ZFSitTipsCmd with a 3000 timeout. The setting data must be a
        // ZFSitTipsCmd. Another type throws in the second stage, and the caller gets 10042 with
        // 1007.
        io.reactivex.Observable.create(new io.reactivex.ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(final io.reactivex.ObservableEmitter<Integer> emitter) throws Exception {

                if (!CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState()) {
                    emitter.onError(new CSOkHttpError(3405, "请先连接设备"));
                    return;
                }
                if (sitRemindListener != null) {
                    DraraLorManager.getInstance().removeListener(sitRemindListener);
                }
                CSLOG.d(TAG, "退出低功耗");
                emitter.onNext(7);
                emitter.onComplete();
            }
        })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .flatMap(new io.reactivex.functions.Function<Integer, io.reactivex.ObservableSource<CSMeasureResponse>>() {
                    @Override
                    public io.reactivex.ObservableSource<CSMeasureResponse> apply(Integer integer) throws Exception {
                        if (sitRemindListener != null) {
                            DraraLorManager.getInstance().removeListener(sitRemindListener);
                        }

                        CSLOG.d(TAG, "设置久坐提醒");
                        return io.reactivex.Observable.create(new io.reactivex.ObservableOnSubscribe<CSMeasureResponse>() {
                            @Override
                            public void subscribe(final io.reactivex.ObservableEmitter<CSMeasureResponse> emitter) throws Exception {

                                sitRemindListener = new CSCmdListener() {
                                    @Override
                                    public void onSuccess(int code, Object data) {

                                        if (86 == code) {
                                            CSLOG.d(TAG, "设置久坐提醒成功");
                                            emitter.onNext(new CSMeasureResponse(0, null));
                                            emitter.onComplete();
                                        }
                                    }

                                    @Override
                                    public void onError(int code, int errorCode, String message) {

                                        if (86 == code) {
                                            emitter.onError(new CSOkHttpError(errorCode, message));
                                        }
                                    }
                                };
                                // With a null config nothing is registered or sent.
                                if (config != null) {
                                    DraraLorManager.getInstance().addListener(sitRemindListener);
                                    ZFSitTipsCmd sitCmd = (ZFSitTipsCmd) config.getSettingData();
                                    // The tip interval is multiplied by 60 before it reaches
                                    // SedentaryRemindInfo; an interval of 30 is passed as 1800.
                                    // The enable and trouble flags become 1 or 0.
                                    UteBleClient.getUteBleClient().getUteBleConnection().sedentaryRemind(new SedentaryRemindInfo(sitCmd.isHas() ? 1 : 0, sitCmd.getTipStartHour(), sitCmd.getTipStartMinute(), sitCmd.getTipStopHour(), sitCmd.getTipStopMinute(), sitCmd.getTipInterval() * 60, sitCmd.isTroubleOnOff() ? 1 : 0));
                                    DraraLorManager.getInstance().sendCmdOnlyByTimeOut(new ZFSitTipsCmd(), 3000);
                                }

                            }
                        });
                    }
                }).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.Observer<CSMeasureResponse>() {
                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable d) {
                    }

                    @Override
                    public void onNext(CSMeasureResponse response) {
                        if (listener != null) {
                            listener.onSuccess(10042, null);
                            // After reply 86, and only when a listener is present, the stored
                            // long-sit setting is replaced by the ZFSitTipsCmd converted with
                            // toZFSitLongTipsResponse, under the connected device id.
                            CSPreferenceSettingUtils.putUTELongSitOnOff(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDeviceId(), ((ZFSitTipsCmd) config.getSettingData()).toZFSitLongTipsResponse());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                        if (sitRemindListener != null) {
                            DraraLorManager.getInstance().removeListener(sitRemindListener);
                            sitRemindListener = null;
                        }

                        if (listener != null) {
                            if (e instanceof CSOkHttpError) {
                                listener.onError(10042, ((CSOkHttpError) e).getType(), e.getMessage());
                            } else {
                                listener.onError(10042, 1007, "设置久坐提醒失败");
                            }
                        }
                    }

                    @Override
                    public void onComplete() {
                        if (sitRemindListener != null) {
                            DraraLorManager.getInstance().removeListener(sitRemindListener);
                            sitRemindListener = null;
                        }
                    }
                });
    }

    // 发送消息提醒
    private void sendNotifyContent(ZFSendNotifyContentCmd notifyContentCmd, CSBaseListener listener) {
        // After a connection check and a 300 ms delay, NotifyContentStep, built with this
        // controller and the command, produces the result. Success reports 10058 with no data. A
        // CSOkHttpError keeps its own code, and any other throwable reports 1007.
        io.reactivex.Observable.create(new io.reactivex.ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(final io.reactivex.ObservableEmitter<String> emitter) throws Exception {
                if (calibrationListener != null) {
                    DraraLorManager.getInstance().removeListener(calibrationListener);
                }
                if (!CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState()) {
                    emitter.onError(new CSOkHttpError(3405, "设备未连接"));
                    return;
                }
                emitter.onNext("");
                emitter.onComplete();
            }
        })
                .delay(300, TimeUnit.MILLISECONDS)
                .flatMap(new NotifyContentStep(this, notifyContentCmd))
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.Observer<CSMeasureResponse>() {
                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable d) {
                    }

                    @Override
                    public void onNext(CSMeasureResponse response) {
                        if (listener != null) {
                            listener.onSuccess(10058, null);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                        if (notifyListener != null) {
                            DraraLorManager.getInstance().removeListener(notifyListener);
                            notifyListener = null;
                        }

                        if (listener != null) {
                            if (e instanceof CSOkHttpError) {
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

    // 设置抬腕亮屏
    private void setRaiseWristBrightenScreen(CSDeviceSettingConfig config, CSBaseListener listener) {
        // The setting data is the Integer switch value. It is first written into a vendor
        // DeviceParametersInfo and synced to the watch. ZFRaiseWristBrightenScreenCmd is then sent
        // with a 3000 timeout, and reply code 304 finishes the request, reported as 10065.
        io.reactivex.Observable.create(new io.reactivex.ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(final io.reactivex.ObservableEmitter<Integer> emitter) throws Exception {

                if (!CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState()) {
                    emitter.onError(new CSOkHttpError(3405, "请先连接设备"));
                    return;
                }
                if (raiseWristListener != null) {
                    DraraLorManager.getInstance().removeListener(raiseWristListener);
                }
                CSLOG.d(TAG, "退出低功耗");
                emitter.onNext(7);
                emitter.onComplete();
            }
        })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .flatMap(new io.reactivex.functions.Function<Integer, io.reactivex.ObservableSource<CSMeasureResponse>>() {
                    @Override
                    public io.reactivex.ObservableSource<CSMeasureResponse> apply(Integer integer) throws Exception {
                        if (raiseWristListener != null) {
                            DraraLorManager.getInstance().removeListener(raiseWristListener);
                        }

                        CSLOG.d(TAG, "设置抬手亮屏模式");
                        return io.reactivex.Observable.create(new io.reactivex.ObservableOnSubscribe<CSMeasureResponse>() {
                            @Override
                            public void subscribe(final io.reactivex.ObservableEmitter<CSMeasureResponse> emitter) throws Exception {
                                raiseWristListener = new CSCmdListener() {
                                    @Override
                                    public void onSuccess(int code, Object data) {

                                        if (304 == code) {
                                            CSLOG.d(TAG, "设置抬手亮屏成功");
                                            emitter.onNext(new CSMeasureResponse(0, null));
                                            emitter.onComplete();
                                        }
                                    }

                                    @Override
                                    public void onError(int code, int errorCode, String message) {

                                        if (304 == code) {
                                            emitter.onError(new CSOkHttpError(errorCode, message));
                                        }
                                    }
                                };

                                if (config != null) {
                                    DraraLorManager.getInstance().addListener(raiseWristListener);
                                    DeviceParametersInfo deviceParametersInfo = new DeviceParametersInfo();
                                    deviceParametersInfo.setRaiseHandBrightScreenSwitch((Integer) config.getSettingData());
                                    UteBleClient.getUteBleClient().getUteBleConnection().syncDeviceParameters(deviceParametersInfo);
                                    DraraLorManager.getInstance().sendCmdOnlyByTimeOut(new ZFRaiseWristBrightenScreenCmd(), 3000);
                                }

                            }
                        });
                    }
                }).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.Observer<CSMeasureResponse>() {
                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable d) {
                    }

                    @Override
                    public void onNext(CSMeasureResponse response) {
                        if (listener != null) {
                            listener.onSuccess(10065, null);
                            // The value is stored as on only when it is exactly 1, so 0 or 2 are
                            // both stored as off. Storing happens only on success and only with a
                            // listener.
                            CSPreferenceSettingUtils.putUTERaiseWristBrightenScreen(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDeviceId(), (int) config.getSettingData() == 1);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                        if (raiseWristListener != null) {
                            DraraLorManager.getInstance().removeListener(raiseWristListener);
                            raiseWristListener = null;
                        }

                        if (listener != null) {
                            if (e instanceof CSOkHttpError) {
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


    // 设置勿扰模式
    private void setDontDisturbMode(CSDeviceSettingConfig config, CSBaseListener listener) {
        // The setting data must be a ZFDontDisturbModeCmd. Its message, vibrate and enable flags
        // become 1 or 0 and, together with the start and stop hour and minute, fill a
        // DoNotDisturbInfo whose first argument is 0. After the vendor call, an empty
        // ZFDontDisturbModeCmd is sent with a 3000 timeout, and reply code 302 finishes the
        // request as 10063.
        io.reactivex.Observable.create(new io.reactivex.ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(final io.reactivex.ObservableEmitter<Integer> emitter) throws Exception {

                if (!CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState()) {
                    emitter.onError(new CSOkHttpError(3405, "请先连接设备"));
                    return;
                }
                if (dontDisturbListener != null) {
                    DraraLorManager.getInstance().removeListener(dontDisturbListener);
                }
                CSLOG.d(TAG, "退出低功耗");
                emitter.onNext(7);
                emitter.onComplete();
            }
        })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .flatMap(new io.reactivex.functions.Function<Integer, io.reactivex.ObservableSource<CSMeasureResponse>>() {
                    @Override
                    public io.reactivex.ObservableSource<CSMeasureResponse> apply(Integer integer) throws Exception {
                        if (dontDisturbListener != null) {
                            DraraLorManager.getInstance().removeListener(dontDisturbListener);
                        }

                        CSLOG.d(TAG, "设置勿扰模式");
                        return io.reactivex.Observable.create(new io.reactivex.ObservableOnSubscribe<CSMeasureResponse>() {
                            @Override
                            public void subscribe(final io.reactivex.ObservableEmitter<CSMeasureResponse> emitter) throws Exception {
                                dontDisturbListener = new CSCmdListener() {
                                    @Override
                                    public void onSuccess(int code, Object data) {

                                        if (302 == code) {
                                            CSLOG.d(TAG, "设置勿扰模式成功");
                                            emitter.onNext(new CSMeasureResponse(0, null));
                                            emitter.onComplete();
                                        }
                                    }

                                    @Override
                                    public void onError(int code, int errorCode, String message) {

                                        if (302 == code) {
                                            emitter.onError(new CSOkHttpError(errorCode, message));
                                        }
                                    }
                                };

                                if (config != null) {
                                    DraraLorManager.getInstance().addListener(dontDisturbListener);
                                    ZFDontDisturbModeCmd deviceFunctionSetCmd = (ZFDontDisturbModeCmd) config.getSettingData();
                                    DoNotDisturbInfo doNotDisturbInfo = new DoNotDisturbInfo(0, deviceFunctionSetCmd.isMessage() ? 1 : 0,
                                            deviceFunctionSetCmd.isVibrate() ? 1 : 0,
                                            deviceFunctionSetCmd.isHas() ? 1 : 0,
                                            deviceFunctionSetCmd.getTipStartHour(),
                                            deviceFunctionSetCmd.getTipStartMinute(),
                                            deviceFunctionSetCmd.getTipStopHour(),
                                            deviceFunctionSetCmd.getTipStopMinute());

                                    UteBleClient.getUteBleClient().getUteBleConnection().doNotDisturb(doNotDisturbInfo);
                                    DraraLorManager.getInstance().sendCmdOnlyByTimeOut(new ZFDontDisturbModeCmd(), 3000);

                                }

                            }
                        });
                    }
                }).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.Observer<CSMeasureResponse>() {
                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable d) {
                    }

                    @Override
                    public void onNext(CSMeasureResponse response) {
                        if (listener != null) {
                            listener.onSuccess(10063, null);
                            // On success, and only with a listener, the command is converted with
                            // toZFDontDisturbModeResponse and stored under the connected device
                            // id.
                            CSPreferenceSettingUtils.putUTEDontDisturbMode(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDeviceId(), ((ZFDontDisturbModeCmd) config.getSettingData()).toZFDontDisturbModeResponse());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                        if (dontDisturbListener != null) {
                            DraraLorManager.getInstance().removeListener(dontDisturbListener);
                            dontDisturbListener = null;
                        }

                        if (listener != null) {
                            if (e instanceof CSOkHttpError) {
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



    // 设置闹钟设置
    private void setAlarmSettings(CSDeviceSettingConfig config, CSBaseListener listener) {
        // The first stage checks the connection and emits 7 on the io scheduler. AlarmSettingStep,
        // built with this controller and the config, then produces the result. Success reports
        // 10040 and, when a listener is present, stores the alarm list under the connected device
        // id. Null setting data is stored as an empty list.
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
                emitter.onNext(7);
                emitter.onComplete();
            }
        })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .flatMap(new AlarmSettingStep(this, config))
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.Observer<CSMeasureResponse>() {
                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable d) {
                    }

                    @Override
                    public void onNext(CSMeasureResponse response) {
                        if (listener != null) {
                            listener.onSuccess(10040, null);
                            if (config.getSettingData() == null) {
                                CSPreferenceSettingUtils.putUTEAlarmInfos(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDeviceId(), new ArrayList<ZFAlarmCmdData>());
                            } else {
                                CSPreferenceSettingUtils.putUTEAlarmInfos(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDeviceId(), (ArrayList<ZFAlarmCmdData>) config.getSettingData());
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                        if (alarmListener != null) {
                            DraraLorManager.getInstance().removeListener(alarmListener);
                            alarmListener = null;
                        }

                        if (listener != null) {
                            if (e instanceof CSOkHttpError) {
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

    // 设置指定序号的闹钟，列表中没有对应数据时关闭该闹钟
    final void setAlarmClocks(int index, ArrayList<ZFAlarmCmdData> alarmList) throws CSNoInitException {
        // index is 1-based: slot n reads list element n-1. With a list of 2 and index 2, 2 > 1
        // holds and element 1 is written. With index 3, 2 > 2 fails and slot 3 is written switched
        // off as (3, 0, 0, 0, 0, 127). A null list also writes the slot off. index must be at
        // least 1, because 0 with a non-null list passes the test and get(-1) throws.
        if (alarmList != null && alarmList.size() > index - 1) {
            ZFAlarmCmdData alarmData = alarmList.get(index - 1);
            UteBleClient.getUteBleClient().getUteBleConnection().setDeviceAlarmClock(
                    new AlarmClockInfo(index, alarmData.getOnOff(), alarmData.getHour(), alarmData.getMin(), 3, alarmData.getReType()));
        } else {
            UteBleClient.getUteBleClient().getUteBleConnection().setDeviceAlarmClock(
                    new AlarmClockInfo(index, 0, 0, 0, 0, 127));
        }
        // In both branches the command follows the vendor call and carries a 3000 timeout. This
        // method registers no listener of its own.
        DraraLorManager.getInstance().sendCmdOnlyByTimeOut(new ZFAlarmSetCmd(), 3000);
    }


    // 发送消息给设备
    final void sendNotifyToDevice(ZFSendNotifyContentCmd cmd)  {

        // Routes by notify type. Type 0 goes to callRemind, type 1 to smsRemind and type 2 to
        // appRemind. Any other type sends nothing. Every reminder that is sent is followed by
        // makeDeviceVibration(5).
        int con = 0;
        switch (cmd.getNotifyType()) {
            case 0:
                // Status 4 or 5 calls callerInterfaceDisappears and stops vibration instead of
                // showing anything. Otherwise callRemind gets the content and title, or only the
                // title when the content is null or empty.
                if (cmd.getNotifyStatus() == 4 || cmd.getNotifyStatus() == 5) {
                    UteBleClient.getUteBleClient().getUteBleConnection().callerInterfaceDisappears();
                    UteBleClient.getUteBleClient().getUteBleConnection().stopDeviceVibration();
                } else {
                    if (!TextUtils.isEmpty(cmd.getNotifyContent())) {
                        UteBleClient.getUteBleClient().getUteBleConnection().callRemind(cmd.getNotifyContent(), cmd.getNotifyTitle());
                    } else {
                        UteBleClient.getUteBleClient().getUteBleConnection().callRemind(cmd.getNotifyTitle());
                    }
                    UteBleClient.getUteBleClient().getUteBleConnection().makeDeviceVibration(5);
                }
                break;
            case 1:
                UteBleClient.getUteBleClient().getUteBleConnection().smsRemind(cmd.getNotifyTitle(), cmd.getNotifyContent());
                UteBleClient.getUteBleClient().getUteBleConnection().makeDeviceVibration(5);
                break;
            case 2:

                // The app code passed to appRemind is chosen from the title. A title containing
                // "qq" in any case gives 1. A title containing "wechat" in any case, or 微信, gives
                // 2. Anything else gives 4. The checks run in that order, so "xqqx" gives 1 and
                // "abc" gives 4. A null title throws.
                if (cmd.getNotifyTitle().toLowerCase().contains("qq") || cmd.getNotifyTitle().contains("QQ")) {
                    con = 1;
                } else if (cmd.getNotifyTitle().toLowerCase().contains("wechat") || cmd.getNotifyTitle().contains("微信") || cmd.getNotifyTitle().contains("WeChat")) {
                    con = 2;
                } else {
                    con = 4;
                }
                UteBleClient.getUteBleClient().getUteBleConnection().appRemind(con, cmd.getNotifyContent());
                UteBleClient.getUteBleClient().getUteBleConnection().makeDeviceVibration(5);
                break;
        }

    }



    // 天气类型转换为UTE设备的天气代码，未知类型为999
    private static int mapWeatherIconCode(int code) {
        // Translates stored weather codes 1 to 30 into the device's codes by a fixed table.
        // Anything else, including 0 and negative values, maps to 999, the same value
        // sendWeatherData writes into unused forecast slots. Examples: 3 maps to 104, and 31 maps
        // to 999.
        switch (code) {
            case 1:
                return 100;
            case 2:
                return 101;
            case 3:
                return 104;
            case 4:
                return 300;
            case 5:
                return 302;
            case 6:
                return 304;
            case 7:
                return 305;
            case 8:
                return 306;
            case 9:
                return 307;
            case 10:
                return 310;
            case 11:
                return 311;
            case 12:
                return 308;
            case 13:
                return 313;
            case 14:
                return 404;
            case 15:
                return 407;
            case 16:
                return 400;
            case 17:
                return 401;
            case 18:
                return 402;
            case 19:
                return 403;
            case 20:
                return 504;
            case 21:
                return 503;
            case 22:
                return 507;
            case 23:
                return 508;
            case 24:
                return 500;
            case 25:
                return 502;
            case 26:
                return 200;
            case 27:
                return 205;
            case 28:
                return 211;
            case 29:
                return 209;
            case 30:
                return 212;
        }
        return 999;
    }

    // 向设备发送缓存的天气数据，没有可发送的数据时直接结束
    private void sendWeatherData(io.reactivex.Emitter e, CSDeviceInfo info) {
        // A stored SevenDayWeatherInfo takes priority and is sent unchanged, followed by
        // ZFWeatherCmd with a 4000 timeout. Completion is then left to the caller's listener
        // waiting for reply 87. A CSNoInitException instead completes the emitter at once with
        // info, so the weather step counts as finished.
        SevenDayWeatherInfo sevenDayWeatherInfo = CSPreferenceSettingUtils.getUTEWeatherInfo();
        if (sevenDayWeatherInfo != null) {
            try {
                UteBleClient.getUteBleClient().getUteBleConnection().setDeviceWeather(sevenDayWeatherInfo);
                DraraLorManager.getInstance().sendCmdOnlyByTimeOut(new ZFWeatherCmd(), 4000);
            } catch (CSNoInitException ex) {
                ex.printStackTrace();
                e.onNext(info);
                e.onComplete();
            }
            return;
        }

        // Otherwise the stored WeatherBean list is converted. With three or more entries, day 0
        // supplies the city, mapped code, and current, high and low temperature. Days 1 and 2
        // supply a mapped code, high and low. The four remaining slots get 999, 0, 0, and entries
        // past the third are ignored.
        ArrayList<WeatherBean> weather = CSPreferenceSettingUtils.getWeather();
        if (weather != null) {
            try {
                if (weather.size() >= 3) {
                    UteBleClient.getUteBleClient().getUteBleConnection().setDeviceWeather(new SevenDayWeatherInfo(weather.get(0).getCity(),
                            mapWeatherIconCode(weather.get(0).getAdCode()), weather.get(0).getTemp(), weather.get(0).getTempHigh(), weather.get(0).getTempLow(),
                            0, 0,
                            mapWeatherIconCode(weather.get(1).getAdCode()), weather.get(1).getTempHigh(), weather.get(1).getTempLow(),
                            mapWeatherIconCode(weather.get(2).getAdCode()), weather.get(2).getTempHigh(), weather.get(2).getTempLow(),
                            999, 0, 0,
                            999, 0, 0,
                            999, 0, 0,
                            999, 0, 0));
                } else {
                    // With one or two entries only day 0 is filled. An empty list makes get(0)
                    // throw, and the catch below treats that like any send failure: it completes
                    // the emitter with info, so the stage finishes without sending weather.
                    UteBleClient.getUteBleClient().getUteBleConnection().setDeviceWeather(new SevenDayWeatherInfo(weather.get(0).getCity(),
                            mapWeatherIconCode(weather.get(0).getAdCode()), weather.get(0).getTemp(), weather.get(0).getTempHigh(), weather.get(0).getTempLow(),
                            0, 0,
                            999, 0, 0,
                            999, 0, 0,
                            999, 0, 0,
                            999, 0, 0,
                            999, 0, 0));
                }
                DraraLorManager.getInstance().sendCmdOnlyByTimeOut(new ZFWeatherCmd(), 4000);
            } catch (Exception ex) {
                ex.printStackTrace();
                e.onNext(info);
                e.onComplete();
            }

        } else {
            // No weather is stored at all, so the stage finishes immediately without sending a
            // command.
            e.onNext(info);
            e.onComplete();
        }
    }


    /**
     * bindDevice's onError uses this to reset the device's data source after a failed connect. It
     * is protected and not final, so a subclass can supply a different id.
     */
    protected int getDataSourceId() {
        return CSDeviceInfo.DEVICE_SOURCE_G28;
    }


}

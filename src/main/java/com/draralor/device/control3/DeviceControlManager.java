/*
 * Drives one connected wearable through a single shared manager. Each device operation is an
 * RxJava chain that checks the connection, registers a CSCmdListener on DraraLorManager, sends a
 * protocol command and turns the matching reply into an emission, then reports to the caller's
 * CSBaseListener on the main thread under a fixed result key. Many chains first send
 * ZFLowPowerCmd(0) and wait 300 ms before the real command. setDeviceSetting and syncData route
 * config types to these chains, bindDevice connects and reads activation data, and startUpdate and
 * updateDevice query the update server, download, unpack and write firmware. Per-operation
 * listener fields, the isConnecting and isUpgrading flags and stored preferences form the shared
 * state.
 */
package com.draralor.device.control3;

import android.text.TextUtils;

import com.draralor.R;
import com.draralor.bean.CSConstant;
import com.draralor.bean.CSNoInitException;
import com.draralor.bean.device.CSDeviceActiveConfig;
import com.draralor.bean.device.CSDeviceInfo;
import com.draralor.bean.device.CSDeviceSettingConfig;
import com.draralor.bean.device.CSDeviceSyncDataConfig;
import com.draralor.bean.device.CSDeviceUpdateConfig;
import com.draralor.bean.device.CSDeviceSettingWriteSnData;
import com.draralor.bean.protocol.CSBaseCmd;
import com.draralor.bean.protocol.zf1.bean.cmd.common.ZFSetProductTimeCmd;
import com.draralor.bean.protocol.zf1.bean.cmd.license.ZFResetLicenseCmd;
import com.draralor.bean.protocol.zf1.bean.cmd.license.ZFWriteLicenseCmd;
import com.draralor.bean.measure.CSMeasureResponse;
import com.draralor.bean.protocol.zf1.bean.cmd.common.ZF1ActiveDeviceCmd;
import com.draralor.bean.protocol.zf1.bean.cmd.common.ZF1GetActiveDeviceCmd;
import com.draralor.bean.protocol.zf1.bean.cmd.common.ZFAlarmSetCmd;
import com.draralor.bean.protocol.zf1.bean.cmd.common.ZFDrugSetCmd;
import com.draralor.bean.protocol.zf1.bean.cmd.common.ZFFoundWatchSetCmd;
import com.draralor.bean.protocol.zf1.bean.cmd.common.ZFGetActivateUUIDCmd;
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
import com.draralor.bean.protocol.zf1.bean.cmd.common.ZFWeatherCmd;
import com.draralor.bean.protocol.zf1.bean.cmd.common.data.NotifyOnOffCmdData;
import com.draralor.bean.protocol.zf1.bean.cmd.common.data.WeatherBean;
import com.draralor.bean.protocol.zf1.bean.cmd.measure.ZFLowPowerCmd;
import com.draralor.bean.protocol.zf1.bean.cmd.update.ZFR1XmodemStartCmd;
import com.draralor.bean.protocol.zf1.bean.cmd.update.ZFSystemResetCmd;
import com.draralor.bean.protocol.zf1.bean.response.common.ZFActivateStateSNUUIDStateResponse;
import com.draralor.bean.protocol.zf1.bean.response.common.ZFVersionResponse;
import com.draralor.comm.dispatch.CmdSendManager;
import com.draralor.crypto.HashUtils;
import com.draralor.measure.DeviceOperator;
import com.draralor.network.bean.CSBaseNetResponse;
import com.draralor.network.bean.CSOkHttpError;
import com.draralor.network.bean.CSRequest;
import com.draralor.network.bean.CSUpdateDevice;
import com.draralor.network.bean.CSUpdateProcessBean;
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
import com.draralor.three.sdk.DraraLorAccountManager;
import com.draralor.three.sdk.DraraLorBase;
import com.draralor.three.sdk.DraraLorManager;
import com.draralor.utils.CSDateFormatUtil;
import com.draralor.utils.CSJSONParseUtil;
import com.draralor.utils.CSLOG;
import com.draralor.utils.CSPreferenceSettingUtils;
import com.draralor.utils.CSZipUtil;
import com.draralor.utils.file.CSFileUtils;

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
 * Serves devices spoken to with PROTOCOL_TYPE_NEW_CHANG_SANG_COMMON. The CSConnectListener
 * callbacks are empty, so connection state reaches this class only through bindDevice and the
 * connection check each chain makes. getDataSource, getDeviceNum, mapErrorType, createBurnStep,
 * checkNewHardware and downloadFirmware are non-private and non-final, so a subclass can replace
 * them and keep the chains that call them.
 */
public class DeviceControlManager implements DeviceOperator, CSConnectListener {

    /**
     * Tag passed to every CSLOG call in this class.
     */
    static final String LOG_TAG = "a";
    /**
     * Blocks overlapping bindDevice calls. It is set when a bind starts, cleared by that chain's
     * onNext, onError or onComplete, and treated as stale once connectStartTime is more than 30 s
     * old.
     */
    protected boolean isConnecting = false;
    /**
     * Time in milliseconds at which the current bind began. bindDevice compares it with the clock
     * to decide whether isConnecting is stale.
     */
    protected long connectStartTime = 0l;
    public long lastWeatherTime = 0l;
    public long lastSyncTime = 0;
    /**
     * Listener for the write-mode handshake in updateDevice. It is removed before a new handshake
     * starts and in the update chain's onError and onComplete.
     */
    public CSCmdListener updateListener;
    /**
     * Reset to 0 by updateDevice just before the write steps are built. It is public, so the write
     * steps can reach it through the manager they receive.
     */
    public int updateProgressIndex = 0;
    /**
     * Number of write entries found for the current update. updateDevice fails with 3137 when it
     * is 0.
     */
    public int updateFileTotal = 0;
    /**
     * True from the start of updateDevice until its chain errors or completes. While it is set and
     * the start is under 5 minutes old, a new update is refused. bindDevice clears it, and the
     * handshake step skips the device when it has been cleared.
     */
    public boolean isUpgrading = false;
    /**
     * Start time of the current update, used for the 5-minute guard in updateDevice.
     */
    protected long upgradeStartTime = 0l;
    /**
     * Cleared by startUpdate before each server check. It is not filled anywhere in this class.
     */
    protected ArrayList<CSUpdateDevice> updateDevices = new ArrayList<>();
    /**
     * Listener for bindDevice's activation read. It is public, unlike most per-operation fields,
     * and it is removed but not nulled when the bind ends.
     */
    public CSCmdListener connectListener;
    /**
     * Used in turn by startUpdate's version step and license step. Each step and each terminal
     * callback removes and nulls the previous one, so at most one is registered.
     */
    protected CSCmdListener versionCheckListener;
    /**
     * Each of these fields holds the one listener an operation currently has on DraraLorManager.
     * Starting the operation removes the old one, each stage of its chain swaps in its own, and
     * the chain's onComplete or onError removes it and sets the field to null. The listener
     * filters callbacks by command type, because a listener also receives callbacks for other
     * commands.
     */
    protected CSCmdListener alarmSetListener;
    protected CSCmdListener sitReminderListener;
    protected CSCmdListener powerInfoListener;
    protected CSCmdListener alarmDrugGetListener;
    protected CSCmdListener longSitListener;
    protected CSCmdListener stepTargetListener;
    protected CSCmdListener weatherListener;
    protected CSCmdListener findWatchListener;
    protected CSCmdListener notifyOnOffGetListener;
    protected CSCmdListener stepTargetGetListener;
    protected CSCmdListener notifyOnOffListener;
    protected CSCmdListener notifyContentListener;
    /**
     * These fields are package-private, unlike the ones above. They are used by getVersion,
     * getSerialNumber, activateDevice and fetchActivateUuid respectively, with the same
     * swap-and-remove pattern.
     */
    CSCmdListener versionGetListener;
    CSCmdListener serialNumberListener;
    CSCmdListener activateListener;
    CSCmdListener activateStateListener;
    public int syncRetryCount;

    /**
     * The constructor is protected rather than private, so only this package and subclasses can
     * create instances. getInstance hands out the single shared one.
     */
    protected DeviceControlManager() {
    }

    /**
     * Holder idiom: INSTANCE is built when getInstance first touches this class. JVM class
     * initialisation makes that happen once, even when several threads make the first call at the
     * same time.
     */
    private static class InstanceHolder {
        private static DeviceControlManager INSTANCE = new DeviceControlManager();
    }

    /**
     * Returns the base-class instance, never an instance of a subclass, so overrides only take
     * effect through instances made elsewhere.
     */
    public static DeviceControlManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * 设置久坐提醒
     */
    private void setSitReminder(CSDeviceSettingConfig config, final CSBaseListener listener) {
        // Runs in two stages. The first sends ZFLowPowerCmd(0) and waits for its reply, of type
        // 114 or 226. The second starts 300 ms after that reply, sends the ZFSitTipsCmd carried in
        // the config and waits for ack type 86. The caller hears onSuccess(10042, null) or
        // onError(10042, code, message) on the main thread. Because of subscribeOn(io), the
        // connection check and the first send run on an io thread.
        Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
                //监测是否连接设备
                if (!CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState()) {
                    // 3405 is the not-connected code that every chain here reports. Returning
                    // straight after onError keeps the listener from being registered at all.
                    emitter.onError(new CSOkHttpError(3405, "请先连接设备"));
                    return;
                }
                // Drops a stage listener left by an earlier call whose chain has not ended, so
                // that listener stops reacting to the replies this call triggers.
                if (sitReminderListener != null) {
                    DraraLorManager.getInstance().removeListener(sitReminderListener);
                }
                CSLOG.d(LOG_TAG, "退出低功耗");
                // The low-power reply ends this stage whether the device reports success or error,
                // because both branches emit and complete. A failed low-power command therefore
                // never fails the setting; the next stage simply runs.
                sitReminderListener = new CSCmdListener() {
                    boolean exited = false;

                    @Override
                    public void onError(int cmdType, int errorCode, String errorMessage) {
                        if (114 == cmdType || 226 == cmdType) {
                            emitter.onNext(6);
                            emitter.onComplete();
                        }
                    }

                    @Override
                    public void onSuccess(int cmdType, Object obj) {
                        if (226 == cmdType || 114 == cmdType) {
                            exited = true;
                            // 7 marks success and 6 marks error, but the next stage ignores the
                            // value, so both outcomes lead to the same step.
                            emitter.onNext(7);
                            emitter.onComplete();
                        }
                    }
                };

                DraraLorManager.getInstance().addListener(sitReminderListener);
                // The listener is registered before the send so that a quick reply still finds it.
                // The flatMap below runs only after a reply arrives and the 300 ms delay has
                // passed.
                DraraLorManager.getInstance().sendCmd(new ZFLowPowerCmd(0), 300);
            }

        }).subscribeOn(Schedulers.io())
                .delay(300, TimeUnit.MILLISECONDS)
                .<CSMeasureResponse>flatMap(new Function<Integer, ObservableSource<CSMeasureResponse>>() {
                    @Override
                    public ObservableSource<CSMeasureResponse> apply(Integer i) throws Exception {
                        // Removes the low-power listener before the next stage writes its own
                        // listener into the same field. Without this, the old listener would keep
                        // receiving callbacks.
                        if (sitReminderListener != null) {
                            DraraLorManager.getInstance().removeListener(sitReminderListener);
                        }
                        CSLOG.d(LOG_TAG, "设置久坐提醒");
                        return Observable.create(new ObservableOnSubscribe<CSMeasureResponse>() {
                            @Override
                            public void subscribe(ObservableEmitter<CSMeasureResponse> emitter) throws Exception {
                                // Only type 86 concerns this stage. An error of that type fails
                                // the chain with the device's own code and message.
                                sitReminderListener = new CSCmdListener() {
                                    @Override
                                    public void onError(int cmdType, int errorCode, String errorMessage) {
                                        if (86 == cmdType) {
                                            emitter.onError(new CSOkHttpError(errorCode, errorMessage));
                                        }
                                    }

                                    @Override
                                    public void onSuccess(int cmdType, Object obj) {
                                        if (86 == cmdType) {
                                            CSLOG.d(LOG_TAG, "设置久坐提醒成功");
                                            // The content of this CSMeasureResponse is not read:
                                            // onNext below reports a null payload.
                                            emitter.onNext(new CSMeasureResponse(210, null));
                                            emitter.onComplete();
                                        }
                                    }
                                };

                                // setDeviceSetting only calls this method with a non-null config.
                                if (config != null) {
                                    DraraLorManager.getInstance().addListener(sitReminderListener);
                                    try {
                                        // If settingData is not a ZFSitTipsCmd, the cast throws
                                        // ClassCastException. That, or any exception from sendCmd,
                                        // reaches the caller as error 1008.
                                        ZFSitTipsCmd sitTipsCmd = (ZFSitTipsCmd) config.getSettingData();

                                        DraraLorManager.getInstance().sendCmd(sitTipsCmd, 3000);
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
                    public void onNext(CSMeasureResponse value) {
                        // Every onNext reports success. This chain emits at most once, because the
                        // emitter completes right after.
                        if (listener != null) {
                            listener.onSuccess(10042, null);
                        }
                    }


                    @Override
                    public void onComplete() {
                        // Releases the stage listener that is still registered once the chain has
                        // ended normally.
                        if (sitReminderListener != null) {
                            DraraLorManager.getInstance().removeListener(sitReminderListener);
                            sitReminderListener = null;
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Cleans up before notifying, so a caller that retries from onError starts
                        // with no stale listener.
                        if (sitReminderListener != null) {
                            DraraLorManager.getInstance().removeListener(sitReminderListener);
                            sitReminderListener = null;
                        }
                        if (listener != null) {
                            // A CSOkHttpError keeps its own type, such as 3405 or a device error
                            // code. Any other throwable becomes 1007 with a fixed message.
                            if (e != null && e instanceof CSOkHttpError) {
                                listener.onError(10042,
                                        ((CSOkHttpError) e).getType(), e.getMessage());
                            } else {
                                listener.onError(10042,
                                        1007, "设置久坐提醒失败");
                            }
                        }
                    }
                });
    }


    /**
     * 发送计步目标
     */
    private void sendStepTarget(CSDeviceSettingConfig config, final CSBaseListener listener) {
        // A single stage with no low-power step: ZFStepTargetSetCmd, ack type 89, reported as key
        // 10046. There is no subscribeOn, so the connection check and the send run on the thread
        // that called setDeviceSetting; only delivery moves to the main thread.
        Observable.create(new ObservableOnSubscribe<CSMeasureResponse>() {
            @Override
            public void subscribe(ObservableEmitter<CSMeasureResponse> emitter) throws Exception {
                //监测是否连接设备
                if (!CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState()) {
                    // Reported before any listener exists, so the cleanup in onError has nothing
                    // to remove.
                    emitter.onError(new CSOkHttpError(3405, "请先连接设备"));
                    return;
                }
                if (stepTargetListener != null) {
                    DraraLorManager.getInstance().removeListener(stepTargetListener);
                }
                CSLOG.d(LOG_TAG, "发送计步目标");
                // Ignores every callback whose type is not 89, including replies to other commands
                // sent at the same time.
                stepTargetListener = new CSCmdListener() {
                    @Override
                    public void onError(int cmdType, int errorCode, String errorMessage) {
                        if (89 == cmdType) {
                            emitter.onError(new CSOkHttpError(errorCode, errorMessage));
                        }
                    }

                    @Override
                    public void onSuccess(int cmdType, Object obj) {
                        //计步目标
                        if (89 == cmdType) {
                            CSLOG.d(LOG_TAG, "发送计步目标:");
                            // An empty CSMeasureResponse is enough here; onNext reports null to
                            // the caller.
                            emitter.onNext(new CSMeasureResponse());
                            emitter.onComplete();
                        }
                    }
                };

                // Both registering the listener and building the command sit inside the try, so
                // either failing reaches the caller as 101.
                try {
                    DraraLorManager.getInstance().addListener(stepTargetListener);
                    // settingData must be an Integer step target. Any other type throws
                    // ClassCastException, which is caught below and reported as 101.
                    ZFStepTargetSetCmd cmd = new ZFStepTargetSetCmd((Integer) config.getSettingData());
                    DraraLorManager.getInstance().sendCmd(cmd, 4000);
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

                    @Override
                    public void onNext(CSMeasureResponse value) {
                        // Success carries no payload; the caller only learns that the device
                        // acknowledged.
                        if (listener != null) {
                            listener.onSuccess(10046, null);
                        }
                    }


                    @Override
                    public void onComplete() {
                        // Removal on completion keeps repeated step-target sends from piling
                        // listeners onto DraraLorManager.
                        if (stepTargetListener != null) {
                            DraraLorManager.getInstance().removeListener(stepTargetListener);
                            stepTargetListener = null;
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
                                listener.onError(10046,
                                        ((CSOkHttpError) e).getType(), e.getMessage());
                            } else {
                                listener.onError(10046,
                                        1007, "发送计步目标失败");
                            }
                        }
                    }
                });
    }

    /**
     * 发送天气
     */
    private void sendWeather(CSDeviceSettingConfig config, final CSBaseListener listener) {

        // Has a low-power stage, then a ZFWeatherCmd built from the first three WeatherBean
        // entries at most. Ack type 87, or an error of type 87 with code 110, counts as success
        // and is reported as key 10044.
        Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
                //监测是否连接设备
                if (!CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState()) {
                    emitter.onError(new CSOkHttpError(3405, "请先连接设备"));
                    return;
                }
                // Connection is checked first in this chain, so an unconnected call leaves an
                // earlier weather listener in place.
                if (weatherListener != null) {
                    DraraLorManager.getInstance().removeListener(weatherListener);
                }
                CSLOG.d(LOG_TAG, "退出低功耗");
                // The low-power stage lets the weather send go ahead on either outcome, because
                // both callbacks emit and complete.
                weatherListener = new CSCmdListener() {
                    boolean exited = false;

                    @Override
                    public void onError(int cmdType, int errorCode, String errorMessage) {
                        if (114 == cmdType || 226 == cmdType) {
                            emitter.onNext(6);
                            emitter.onComplete();
                        }
                    }

                    @Override
                    public void onSuccess(int cmdType, Object obj) {
                        if (226 == cmdType || 114 == cmdType) {
                            exited = true;
                            emitter.onNext(7);
                            emitter.onComplete();
                        }
                    }
                };

                DraraLorManager.getInstance().addListener(weatherListener);
                // The flatMap below starts 300 ms after this reply arrives, on the delay
                // scheduler's thread.
                DraraLorManager.getInstance().sendCmd(new ZFLowPowerCmd(0), 300);
            }

        }).subscribeOn(Schedulers.io())
                .delay(300, TimeUnit.MILLISECONDS)
                .<CSMeasureResponse>flatMap(new Function<Integer, ObservableSource<CSMeasureResponse>>() {
                    @Override
                    public ObservableSource<CSMeasureResponse> apply(Integer i) throws Exception {
                        // Clears the low-power listener before the weather listener replaces it in
                        // the same field.
                        if (weatherListener != null) {
                            DraraLorManager.getInstance().removeListener(weatherListener);
                        }
                        CSLOG.d(LOG_TAG, "发送天气");
                        return Observable.create(new ObservableOnSubscribe<CSMeasureResponse>() {
                            @Override
                            public void subscribe(ObservableEmitter<CSMeasureResponse> emitter) throws Exception {
                                // Only type 87 matters. Error code 110 on that type is turned into
                                // success, and every other error code fails the chain with the
                                // device's code.
                                weatherListener = new CSCmdListener() {
                                    @Override
                                    public void onError(int cmdType, int errorCode, String errorMessage) {
                                        if (87 == cmdType) {
                                            // Emits only while the downstream is still subscribed,
                                            // so a chain already torn down by an earlier error
                                            // gets no late value.
                                            if (errorCode == 110) {
                                                if (!emitter.isDisposed()) {
                                                    emitter.onNext(new CSMeasureResponse());
                                                    emitter.onComplete();
                                                }
                                            } else {
                                                emitter.onError(new CSOkHttpError(errorCode, errorMessage));
                                            }
                                        }
                                    }

                                    @Override
                                    public void onSuccess(int cmdType, Object obj) {
                                        if (87 == cmdType) {
                                            CSLOG.d(LOG_TAG, "发送天气成功:");
                                            // Reports plain success; the caller gets
                                            // onSuccess(10044, null).
                                            emitter.onNext(new CSMeasureResponse());
                                            emitter.onComplete();
                                        }
                                    }
                                };

                                // Registered before the list is read, so the listener exists even
                                // when the chain then fails for missing data. onError then removes
                                // it.
                                DraraLorManager.getInstance().addListener(weatherListener);
                                // Weather stored in preferences takes priority. The config's
                                // settingData is used only when nothing is stored and the value is
                                // an ArrayList; its element type is not checked at runtime.
                                ArrayList<WeatherBean> weatherBeans = CSPreferenceSettingUtils.getWeather();
                                if (weatherBeans == null && config != null) {
                                    if (config.getSettingData() != null && config.getSettingData() instanceof ArrayList) {
                                        weatherBeans = (ArrayList<WeatherBean>) config.getSettingData();
                                    }
                                }
                                if (weatherBeans != null) {
                                    try {
                                        Calendar calendar = Calendar.getInstance();
                                        // The length of the first entry's datatime picks the
                                        // pattern. More than 10 characters uses yyyy-MM-dd
                                        // HH:mm:ss, fewer than 10 uses yyyyMMdd (an 8-character
                                        // value), and exactly 10 uses yyyy-MM-dd.
                                        Long longTime = CSDateFormatUtil.getLong(weatherBeans.get(0).getDatatime(),
                                                weatherBeans.get(0).getDatatime().length() > 10 ?
                                                        "yyyy-MM-dd HH:mm:ss" :
                                                        (weatherBeans.get(0).getDatatime().length() < 10 ? "yyyyMMdd" : "yyyy-MM-dd")
                                        );
                                        // The parsed milliseconds are read back in the device's
                                        // local time zone, through the default Calendar, to get
                                        // the fields sent to the watch.
                                        calendar.setTimeInMillis(longTime);
                                        int year = calendar.get(Calendar.YEAR);
                                        // Calendar.MONTH counts from zero, so 1 is added: January
                                        // becomes 1 rather than 0.
                                        int month = calendar.get(Calendar.MONTH) + 1;
                                        int day = calendar.get(Calendar.DAY_OF_MONTH);
                                        int hour = calendar.get(Calendar.HOUR_OF_DAY);
                                        int min = calendar.get(Calendar.MINUTE);
                                        // With three or more entries, entry 0 supplies the full
                                        // current weather, and entries 1 and 2 add their adCode,
                                        // high and low. Any entries past the third are ignored.
                                        if (weatherBeans.size() >= 3) {
                                            // An empty humidity string is sent as 0. A non-numeric
                                            // one throws NumberFormatException, which the catch
                                            // below turns into a failed chain.
                                            ZFWeatherCmd cmd = new ZFWeatherCmd(
                                                    weatherBeans.get(0).getAdCode(), weatherBeans.get(0).getCity(),
                                                    year, month, day, hour, min,
                                                    TextUtils.isEmpty(weatherBeans.get(0).getHumidity()) ?
                                                            0 : Integer.parseInt(weatherBeans.get(0).getHumidity()),
                                                    weatherBeans.get(0).getTemp(),
                                                    weatherBeans.get(0).getTempHigh(), weatherBeans.get(0).getTempLow(),
                                                    weatherBeans.get(0).getWindInfo(),
                                                    weatherBeans.get(1).getAdCode(), weatherBeans.get(1).getTempHigh(), weatherBeans.get(1).getTempLow(),
                                                    weatherBeans.get(2).getAdCode(), weatherBeans.get(2).getTempHigh(), weatherBeans.get(2).getTempLow()
                                            );
                                            DraraLorManager.getInstance().sendCmd(cmd, 5000);
                                        } else {
                                            ZFWeatherCmd cmd = new ZFWeatherCmd(
                                                    weatherBeans.get(0).getAdCode(), weatherBeans.get(0).getCity(),
                                                    year, month, day, hour, min,
                                                    TextUtils.isEmpty(weatherBeans.get(0).getHumidity()) ?
                                                            0 : Integer.parseInt(weatherBeans.get(0).getHumidity()),
                                                    weatherBeans.get(0).getTemp(),
                                                    weatherBeans.get(0).getTempHigh(), weatherBeans.get(0).getTempLow(),
                                                    weatherBeans.get(0).getWindInfo(),
                                                    0, 0, 0,
                                                    0, 0, 0
                                            );

                                            DraraLorManager.getInstance().sendCmd(cmd, 5000);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        // An empty list fails here, because get(0) throws
                                        // IndexOutOfBoundsException. So do parse errors. Neither
                                        // is a CSOkHttpError, so the caller sees 1007.
                                        emitter.onError(e);
                                    }
                                } else {
                                    // Neither preferences nor the config held a list. This is
                                    // reported as 101 before any command is sent, and the listener
                                    // registered above is removed in onError.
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
                    public void onNext(CSMeasureResponse value) {
                        if (listener != null) {
                            // No weather data comes back; success only confirms the device
                            // accepted the command.
                            listener.onSuccess(10044, null);
                        }
                    }


                    @Override
                    public void onComplete() {
                        // Clears the weather listener field so the next sendWeather starts fresh.
                        if (weatherListener != null) {
                            DraraLorManager.getInstance().removeListener(weatherListener);
                            weatherListener = null;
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
                                listener.onError(10044,
                                        ((CSOkHttpError) e).getType(), e.getMessage());
                            } else {
                                listener.onError(10044,
                                        1007, "发送天气失败");
                            }
                        }
                    }
                });
    }

    /**
     * 发送通知设置开关
     */
    private void sendNotifyOnOff(ArrayList<NotifyOnOffCmdData> notifyData, final CSBaseListener listener) {

        // This setter removes the old listener before checking the connection, unlike several
        // others. There is no subscribeOn, so the first stage runs on the caller's thread. It has
        // a low-power stage, then ZFSendNotifyOnOffCmd with the given list, ack type 98, reported
        // as key 10057.
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                // Done even when the device turns out to be disconnected, so a stale listener
                // never outlives a failed call.
                if (notifyOnOffListener != null) {
                    DraraLorManager.getInstance().removeListener(notifyOnOffListener);
                }
                //监测是否连接设备
                if (!CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState()) {
                    emitter.onError(new CSOkHttpError(3405, "设备未连接"));
                    return;
                }
                // Either outcome of the low-power command emits an empty string and completes, so
                // this stage never fails the chain.
                notifyOnOffListener = new CSCmdListener() {
                    @Override
                    public void onError(int cmdType, int errorCode, String errorMessage) {
                        if (114 == cmdType || 226 == cmdType) {
                            emitter.onNext("");
                            emitter.onComplete();
                        }
                    }

                    @Override
                    public void onSuccess(int cmdType, Object obj) {
                        if (114 == cmdType || 226 == cmdType) {
                            emitter.onNext("");
                            emitter.onComplete();
                        }
                    }
                };
                DraraLorManager.getInstance().addListener(notifyOnOffListener);
                // Uses the same low-power command and 300 value as the other two-stage chains. The
                // real command follows 300 ms after the reply.
                DraraLorManager.getInstance().sendCmd(new ZFLowPowerCmd(0), 300);
            }
        })
                .delay(300, TimeUnit.MILLISECONDS)
                .flatMap(new Function<String, ObservableSource<CSMeasureResponse>>() {
                    @Override
                    public ObservableSource<CSMeasureResponse> apply(String value) throws Exception {
                        // The low-power listener is taken off before the on/off listener is
                        // written into the same field.
                        if (notifyOnOffListener != null) {
                            DraraLorManager.getInstance().removeListener(notifyOnOffListener);
                        }
                        CSLOG.d(LOG_TAG, "发送通知设置开关");
                        return Observable.create(new ObservableOnSubscribe<CSMeasureResponse>() {
                            @Override
                            public void subscribe(ObservableEmitter<CSMeasureResponse> emitter) throws Exception {
                                // Ack type 98 decides the outcome; an error of that type carries
                                // the device's code to the caller.
                                notifyOnOffListener = new CSCmdListener() {
                                    @Override
                                    public void onError(int cmdType, int errorCode, String errorMessage) {
                                        if (98 == cmdType) {
                                            emitter.onError(new CSOkHttpError(errorCode, errorMessage));
                                        }
                                    }

                                    @Override
                                    public void onSuccess(int cmdType, Object obj) {
                                        if (98 == cmdType) {
                                            CSLOG.d(LOG_TAG, "发送通知设置开关:" + cmdType);
                                            emitter.onNext(new CSMeasureResponse());
                                            emitter.onComplete();
                                        }
                                    }
                                };

                                try {
                                    DraraLorManager.getInstance().addListener(notifyOnOffListener);
                                    // notifyData comes unchecked from setDeviceSetting's cast. An
                                    // exception while building or sending the command is reported
                                    // as 101.
                                    ZFSendNotifyOnOffCmd cmd = new ZFSendNotifyOnOffCmd(notifyData);
                                    DraraLorManager.getInstance().sendCmd(cmd, 4000);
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

                    @Override
                    public void onNext(CSMeasureResponse value) {
                        if (listener != null) {
                            // Reports success without a payload once the device acknowledges type
                            // 98.
                            listener.onSuccess(10057, null);
                        }
                    }


                    @Override
                    public void onComplete() {
                        if (notifyOnOffListener != null) {
                            DraraLorManager.getInstance().removeListener(notifyOnOffListener);
                            notifyOnOffListener = null;
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Listener cleanup comes first, then the caller is told; CSOkHttpError
                        // types pass through, anything else becomes 1007.
                        if (notifyOnOffListener != null) {
                            DraraLorManager.getInstance().removeListener(notifyOnOffListener);
                            notifyOnOffListener = null;
                        }
                        if (listener != null) {
                            if (e != null && e instanceof CSOkHttpError) {
                                listener.onError(10057,
                                        ((CSOkHttpError) e).getType(), e.getMessage());
                            } else {
                                listener.onError(10057,
                                        1007, "发送计步目标失败");
                            }
                        }
                    }
                });

    }

    /**
     * Activates the connected device through the server. The steps are: a connection check; after
     * 500 ms, a read of the device's activation data; a POST of its UUID to the activation
     * endpoint; a write of the UUID the server returns; and, 5 s later, a second read. When that
     * read shows activeState 1, its license goes to onSuccess(10104, license).
     */
    private void activateDevice(CSDeviceActiveConfig config, final CSBaseListener listener) {
        // The subscribeOn(io) further down applies to the whole chain wherever it sits, so even
        // this first check runs on an io thread.
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                // Removed before the connection check, so a disconnected call still detaches the
                // listener of an activation already under way.
                if (activateListener != null) {
                    DraraLorManager.getInstance().removeListener(activateListener);
                }
                //监测是否连接设备
                if (!CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState()) {
                    emitter.onError(new CSOkHttpError(3405, "设备未连接"));
                    return;
                }
                // The empty string only triggers the delayed next step; its value is ignored.
                emitter.onNext("");
                emitter.onComplete();

            }
        })
                .delay(500, TimeUnit.MILLISECONDS)
                .flatMap(new Function<String, ObservableSource<ZFActivateStateSNUUIDStateResponse>>() {
                    @Override
                    public ObservableSource<ZFActivateStateSNUUIDStateResponse> apply(String value) throws Exception {
                        // A previous step's listener, if any, is detached before this read
                        // registers its own.
                        if (activateListener != null) {
                            DraraLorManager.getInstance().removeListener(activateListener);
                        }
                        CSLOG.d(LOG_TAG, "获取UUID开始");
                        return Observable.create(new ObservableOnSubscribe<ZFActivateStateSNUUIDStateResponse>() {
                            @Override
                            public void subscribe(ObservableEmitter<ZFActivateStateSNUUIDStateResponse> emitter) throws Exception {
                                // The first read watches errors on request type 11 and on reply
                                // type 136, and succeeds only on a 136 reply.
                                activateListener = new CSCmdListener() {
                                    @Override
                                    public void onError(int cmdType, int errorCode, String errorMessage) {
                                        // Either type failing aborts activation before any server
                                        // request is made.
                                        if (11 == cmdType || 136 == cmdType) {
                                            emitter.onError(new CSOkHttpError(errorCode, errorMessage));
                                        }
                                    }

                                    @Override
                                    public void onSuccess(int cmdType, Object obj) {
                                        //获取UUID
                                        if (136 == cmdType) {
                                            // A 136 reply whose payload is not a
                                            // ZFActivateStateSNUUIDStateResponse is reported as
                                            // 3115.
                                            if (obj != null && obj instanceof ZFActivateStateSNUUIDStateResponse) {
                                                ZFActivateStateSNUUIDStateResponse response = (ZFActivateStateSNUUIDStateResponse) obj;
                                                CSLOG.d(LOG_TAG, "获取UUID成功:" + response.getActiveUuid());
                                                emitter.onNext(response);
                                                emitter.onComplete();
                                            } else {
                                                CSLOG.d(LOG_TAG, "获取UUID失败");
                                                emitter.onError(new CSOkHttpError(3115, "获取失败"));
                                            }
                                        }
                                    }
                                };

                                DraraLorManager.getInstance().addListener(activateListener);
                                ZF1GetActiveDeviceCmd cmd = new ZF1GetActiveDeviceCmd();
                                DraraLorManager.getInstance().sendCmd(cmd, 5000);
                            }
                        });
                    }
                })
                .flatMap(new Function<ZFActivateStateSNUUIDStateResponse, ObservableSource<CSBaseNetResponse>>() {
                    @Override
                    public ObservableSource<CSBaseNetResponse> apply(ZFActivateStateSNUUIDStateResponse body) throws Exception {
                        // Detaches the read listener. The server step that follows registers none,
                        // so the field keeps pointing at the removed listener until the write step
                        // replaces it.
                        if (activateListener != null) {
                            DraraLorManager.getInstance().removeListener(activateListener);
                        }
                        // Parameters for the activation POST. The log just below prints a copy of
                        // this map.
                        Map<String, String> params = new HashMap<>();
                        // If getLoginUserInfo returns null, the NullPointerException fails the
                        // chain. It is not a CSOkHttpError, so the caller sees 3115.
                        params.put("pid", "" + DraraLorAccountManager.getInstance().getLoginUserInfo().getPid());
                        params.put("appkey", DraraLorBase.getInstance().getAppMultiKey());
                        params.put("encryption_uuid", body.getActiveUuid());
                        // data_source comes from the activation config, not from getDataSource.
                        params.put("data_source", "" + config.getDeviceSource());
                        // The sn field is sent only when a non-empty new serial was supplied;
                        // otherwise the key is absent.
                        if (!TextUtils.isEmpty(config.getNewSn())) {
                            params.put("sn", config.getNewSn());
                        }

                        // the app key is left out of the log
                        Map<String, String> logParams = new HashMap<>(params);
                        logParams.remove("appkey");
                        CSLOG.d(LOG_TAG, logParams.toString());
                        // The request's emission feeds the next flatMap, and its errors go
                        // straight to the caller's onError with their own types.
                        return DraraLorBase.getInstance().mRxAsyncHttpClient.sendRequest(new CSRequest.RequestBuilder()
                                .setReqHost(CSRequest.REQ_HOST)
                                .setRequestType(CSRequest.REQ_POST)
                                .setUrlId(R.string.cs_sdk_active_device_sn_and_uuid)
                                .setParam(params)
                                .setIsTimeout(true));
                    }
                }).flatMap(new Function<CSBaseNetResponse, ObservableSource<String>>() {
                    @Override
                    public ObservableSource<String> apply(CSBaseNetResponse body) throws Exception {
                        // No listener is registered in the server step, so this removal only
                        // repeats the earlier one.
                        if (activateListener != null) {
                            DraraLorManager.getInstance().removeListener(activateListener);
                        }
                        // Only code 0 with non-null data continues. Any other response is thrown
                        // as CSOkHttpError(code, msg), so the caller receives the server's code
                        // unchanged.
                        if (body != null && body.getCode() == 0 && body.getData() != null) {
                            // The text form of data is what gets written to the device with
                            // ZF1ActiveDeviceCmd.
                            String uuid = body.getData().toString();
                            CSLOG.d(LOG_TAG, "激活开始");
                            return Observable.create(new ObservableOnSubscribe<String>() {
                                @Override
                                public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                                    activateListener = new CSCmdListener() {
                                        @Override
                                        public void onError(int cmdType, int errorCode, String errorMessage) {
                                            if (12 == cmdType) {
                                                emitter.onError(new CSOkHttpError(errorCode, errorMessage));
                                            }
                                        }

                                        @Override
                                        public void onSuccess(int cmdType, Object obj) {
                                            if (12 == cmdType) {
                                                // The device's ack of type 12 lets the chain go on.
                                                // The "OK" value is delayed 5 s before the state is
                                                // read back.
                                                emitter.onNext("OK");
                                                emitter.onComplete();
                                            }
                                        }
                                    };

                                    DraraLorManager.getInstance().addListener(activateListener);
                                    ZF1ActiveDeviceCmd cmd = new ZF1ActiveDeviceCmd(uuid);
                                    DraraLorManager.getInstance().sendCmd(cmd, 5000);
                                }
                            });
                        } else {
                            throw new CSOkHttpError(body.getCode(), body.getMsg());
                        }
                    }
                })
                .delay(5, TimeUnit.SECONDS)
                .flatMap(new Function<String, ObservableSource<String>>() {
                    @Override
                    public ObservableSource<String> apply(String value) throws Exception {
                        // Runs 5 s after the device acknowledged the activation write.
                        if (activateListener != null) {
                            DraraLorManager.getInstance().removeListener(activateListener);
                        }
                        CSLOG.d(LOG_TAG, "获取UUID开始");
                        return Observable.create(new ObservableOnSubscribe<String>() {
                            @Override
                            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                                // The second read uses the same ZF1GetActiveDeviceCmd as the
                                // first, but judges the result by activeState.
                                activateListener = new CSCmdListener() {
                                    @Override
                                    public void onError(int cmdType, int errorCode, String errorMessage) {
                                        // Here only request-type-11 errors fail the step. Errors
                                        // on type 136 are not watched in this read.
                                        if (11 == cmdType) {
                                            emitter.onError(new CSOkHttpError(errorCode, errorMessage));
                                        }
                                    }

                                    @Override
                                    public void onSuccess(int cmdType, Object obj) {
                                        //获取UUID
                                        if (136 == cmdType) {
                                            if (obj != null && obj instanceof ZFActivateStateSNUUIDStateResponse) {
                                                ZFActivateStateSNUUIDStateResponse response = (ZFActivateStateSNUUIDStateResponse) obj;
                                                // Only activeState 1 completes activation, and the
                                                // license read back is what the caller receives. Any
                                                // other state, or a payload of the wrong type, is
                                                // reported as 3115.
                                                if (1 == response.getActiveState()) {
                                                    CSLOG.d(LOG_TAG, "激活成功 获取UUID成功:" + response.getLicense());
                                                    emitter.onNext(response.getLicense());
                                                    emitter.onComplete();
                                                } else {
                                                    CSLOG.d(LOG_TAG, "获取UUID失败");
                                                    emitter.onError(new CSOkHttpError(3115, "获取失败"));
                                                }

                                            } else {
                                                CSLOG.d(LOG_TAG, "获取UUID失败");
                                                emitter.onError(new CSOkHttpError(3115, "获取失败"));
                                            }
                                        }
                                    }
                                };

                                // The final listener stays registered until onError or onComplete
                                // removes and nulls it.
                                DraraLorManager.getInstance().addListener(activateListener);
                                ZF1GetActiveDeviceCmd cmd = new ZF1GetActiveDeviceCmd();
                                DraraLorManager.getInstance().sendCmd(cmd, 5000);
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
                            // value is the license string from the second read.
                            listener.onSuccess(10104, value);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (listener != null) {
                            // A CSOkHttpError keeps its type, covering device, server and
                            // not-connected codes. Anything else, such as a NullPointerException,
                            // becomes 3115.
                            if (e instanceof CSOkHttpError) {
                                listener.onError(10104,
                                        ((CSOkHttpError) e).getType(), e.getMessage());
                            } else {
                                listener.onError(10104, 3115, "获取失败");
                            }
                        }
                        // Cleanup runs after the caller is notified here, the reverse of the
                        // setter chains.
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
     * 手表报警
     */
    private void findWatch(CSDeviceSettingConfig config, final CSBaseListener listener) {
        // A single stage: ZFFoundWatchSetCmd with no payload taken from config, ack type 91,
        // reported as key 10045. There is no subscribeOn, so the connection check and the send
        // happen on the calling thread.
        Observable.create(new ObservableOnSubscribe<CSMeasureResponse>() {
            @Override
            public void subscribe(ObservableEmitter<CSMeasureResponse> emitter) throws Exception {
                //监测是否连接设备
                if (!CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState()) {
                    emitter.onError(new CSOkHttpError(3405, "请先连接设备"));
                    return;
                }
                if (findWatchListener != null) {
                    DraraLorManager.getInstance().removeListener(findWatchListener);
                }
                CSLOG.d(LOG_TAG, "发送找手表");
                // Reacts only to type 91; an error of that type fails the chain with the device's
                // code and message.
                findWatchListener = new CSCmdListener() {
                    @Override
                    public void onError(int cmdType, int errorCode, String errorMessage) {
                        if (91 == cmdType) {
                            emitter.onError(new CSOkHttpError(errorCode, errorMessage));
                        }
                    }

                    @Override
                    public void onSuccess(int cmdType, Object obj) {
                        if (91 == cmdType) {
                            CSLOG.d(LOG_TAG, "发送找手表成功");
                            emitter.onNext(new CSMeasureResponse());
                            emitter.onComplete();
                        }
                    }
                };

                try {

                    DraraLorManager.getInstance().addListener(findWatchListener);
                    // The command takes no arguments, so the catch below fires only when
                    // registering or sending throws.
                    ZFFoundWatchSetCmd cmd = new ZFFoundWatchSetCmd();
                    DraraLorManager.getInstance().sendCmd(cmd, 4000);
                } catch (Exception e) {
                    emitter.onError(new CSOkHttpError(101, "请确认设置的参数是否合法"));
                }
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CSMeasureResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(CSMeasureResponse value) {
                        // Success only confirms the device accepted the command; the caller gets a
                        // null payload.
                        if (listener != null) {
                            listener.onSuccess(10045, null);
                        }
                    }


                    @Override
                    public void onComplete() {
                        if (findWatchListener != null) {
                            DraraLorManager.getInstance().removeListener(findWatchListener);
                            findWatchListener = null;
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The listener is released before the caller hears of the failure.
                        if (findWatchListener != null) {
                            DraraLorManager.getInstance().removeListener(findWatchListener);
                            findWatchListener = null;
                        }
                        if (listener != null) {
                            if (e != null && e instanceof CSOkHttpError) {
                                listener.onError(10045,
                                        ((CSOkHttpError) e).getType(), e.getMessage());
                            } else {
                                listener.onError(10045,
                                        1007, "发送天气失败");
                            }
                        }
                    }
                });
    }

    /**
     * Reads the activation data once and passes the whole ZFActivateStateSNUUIDStateResponse to
     * onSuccess(10105, response), whatever its activeState. It has no delay and no low-power step,
     * and it is reached through syncData type 12904.
     */
    private void fetchActivateUuid(final CSBaseListener listener) {
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                // Detaches an earlier read's listener before the connection is checked.
                if (activateStateListener != null) {
                    DraraLorManager.getInstance().removeListener(activateStateListener);
                }
                //监测是否连接设备
                if (!CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState()) {
                    emitter.onError(new CSOkHttpError(3405, "设备未连接"));
                    return;
                }
                // The empty string just moves the chain on to the read; it is not used.
                emitter.onNext("");
                emitter.onComplete();

            }
        }).flatMap(new Function<String, ObservableSource<ZFActivateStateSNUUIDStateResponse>>() {
            @Override
            public ObservableSource<ZFActivateStateSNUUIDStateResponse> apply(String value) throws Exception {
                if (activateStateListener != null) {
                    DraraLorManager.getInstance().removeListener(activateStateListener);
                }
                CSLOG.d(LOG_TAG, "获取UUID开始");
                return Observable.create(new ObservableOnSubscribe<ZFActivateStateSNUUIDStateResponse>() {
                    @Override
                    public void subscribe(ObservableEmitter<ZFActivateStateSNUUIDStateResponse> emitter) throws Exception {
                        // Only request-type-11 errors fail this read. A type-136 error is ignored,
                        // leaving the chain waiting.
                        activateStateListener = new CSCmdListener() {
                            @Override
                            public void onError(int cmdType, int errorCode, String errorMessage) {
                                if (11 == cmdType) {
                                    emitter.onError(new CSOkHttpError(errorCode, errorMessage));
                                }
                            }

                            @Override
                            public void onSuccess(int cmdType, Object obj) {
                                //获取UUID
                                if (136 == cmdType) {
                                    // Any well-formed 136 reply is passed on, whether the device
                                    // is activated or not. Interpreting activeState is left to the
                                    // caller.
                                    if (obj != null && obj instanceof ZFActivateStateSNUUIDStateResponse) {
                                        ZFActivateStateSNUUIDStateResponse response = (ZFActivateStateSNUUIDStateResponse) obj;
                                        CSLOG.d(LOG_TAG, "获取UUID成功:" + response.toString());
                                        emitter.onNext(response);
                                        emitter.onComplete();
                                    } else {
                                        CSLOG.d(LOG_TAG, "获取UUID失败");
                                        emitter.onError(new CSOkHttpError(3115, "获取失败"));
                                    }
                                }
                            }
                        };

                        DraraLorManager.getInstance().addListener(activateStateListener);
                        ZF1GetActiveDeviceCmd cmd = new ZF1GetActiveDeviceCmd();
                        // Uses 3000 with this command, where activateDevice uses 5000 for the same
                        // read.
                        DraraLorManager.getInstance().sendCmd(cmd, 3000);
                    }
                });
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ZFActivateStateSNUUIDStateResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(ZFActivateStateSNUUIDStateResponse value) {
                        if (listener != null) {
                            // value is the full response, so the caller can read the UUID, the
                            // activation state and the license from it.
                            listener.onSuccess(10105, value);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (listener != null) {
                            // A non-CSOkHttpError failure becomes 3115, the same fallback
                            // activateDevice uses.
                            if (e instanceof CSOkHttpError) {
                                listener.onError(10105,
                                        ((CSOkHttpError) e).getType(), e.getMessage());
                            } else {
                                listener.onError(10105, 3115, "获取失败");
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
     * 获取闹钟和吃药数据
     */
    private void getAlarmDrugData(int type, final CSBaseListener listener) {
        // Has a low-power stage, then ZFGetAlarmCmd when type is 1 and ZFGetDrugCmd for any other
        // value. A reply of type 213 or 214 carries the data, reported as onSuccess(10048, data).
        // type comes from syncData's Integer cast of getData.
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                // Detaches a leftover listener from an earlier read before anything else, even
                // when the device turns out to be disconnected.
                if (alarmDrugGetListener != null) {
                    DraraLorManager.getInstance().removeListener(alarmDrugGetListener);
                }
                //监测是否连接设备
                if (!CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState()) {
                    emitter.onError(new CSOkHttpError(3405, "设备未连接"));
                    return;
                }
                // Either reply to the low-power command emits and completes, so the data request
                // is sent even if leaving low power failed.
                alarmDrugGetListener = new CSCmdListener() {

                    @Override
                    public void onError(int cmdType, int errorCode, String errorMessage) {
                        if (114 == cmdType || 226 == cmdType) {
                            emitter.onNext("");
                            emitter.onComplete();
                        }
                    }

                    @Override
                    public void onSuccess(int cmdType, Object obj) {
                        if (226 == cmdType || 114 == cmdType) {
                            emitter.onNext("");
                            emitter.onComplete();
                        }
                    }
                };
                DraraLorManager.getInstance().addListener(alarmDrugGetListener);
                // The flatMap below sends the data request 300 ms after this reply arrives.
                DraraLorManager.getInstance().sendCmd(new ZFLowPowerCmd(0), 300);
            }

        }).delay(300, TimeUnit.MILLISECONDS).flatMap(new Function<String, ObservableSource<CSMeasureResponse>>() {
            @Override
            public ObservableSource<CSMeasureResponse> apply(String value) throws Exception {
                // Removes the low-power listener before the data-reply listener replaces it.
                if (alarmDrugGetListener != null) {
                    DraraLorManager.getInstance().removeListener(alarmDrugGetListener);
                }
                CSLOG.d(LOG_TAG, "首先让模块退出低功耗");
                return Observable.create(new ObservableOnSubscribe<CSMeasureResponse>() {
                    @Override
                    public void subscribe(ObservableEmitter<CSMeasureResponse> emitter) throws Exception {
                        //监听闹钟响应
                        alarmDrugGetListener = new CSCmdListener() {

                            @Override
                            public void onError(int cmdType, int errorCode, String errorMessage) {
                                // Errors on the request types 90 and 92 or the reply types 213 and
                                // 214 fail the read, whichever command was sent.
                                if (213 == cmdType
                                        || 214 == cmdType
                                        || 90 == cmdType
                                        || 92 == cmdType) {
                                    emitter.onError(new CSOkHttpError(errorCode, errorMessage));
                                }
                            }

                            @Override
                            public void onSuccess(int cmdType, Object obj) {
                                // Either reply type is accepted, whichever command was sent. The
                                // CSMeasureResponse wraps the raw reply object, which onNext
                                // unwraps with getData.
                                if (213 == cmdType) {
                                    emitter.onNext(new CSMeasureResponse(213, obj));
                                    emitter.onComplete();
                                } else if (214 == cmdType) {
                                    emitter.onNext(new CSMeasureResponse(214, obj));
                                    emitter.onComplete();
                                }
                            }
                        };

                        DraraLorManager.getInstance().addListener(alarmDrugGetListener);
                        // Only 1 selects alarms; 0, 2 or any other value reads the drug data.
                        if (type == 1) {
                            DraraLorManager.getInstance().sendCmd(new ZFGetAlarmCmd(), 4000);
                        } else {
                            DraraLorManager.getInstance().sendCmd(new ZFGetDrugCmd(), 4000);
                        }
                    }
                });

            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<CSMeasureResponse>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(CSMeasureResponse value) {
                if (listener != null) {
                    // Only the reply object is passed on; the reply type stays inside the
                    // CSMeasureResponse.
                    listener.onSuccess(10048, value.getData());
                }
            }

            @Override
            public void onError(Throwable e) {
                if (listener != null) {
                    if (e instanceof CSOkHttpError) {
                        listener.onError(10048,
                                ((CSOkHttpError) e).getType(), e.getMessage());
                    } else {
                        // The getter chains use 4100 as the fallback code, where the setter chains
                        // use 1007.
                        listener.onError(10048, 4100, "获取失败");
                    }
                }
                // Cleanup follows the callback, so a listener that starts another read from
                // onError will find this field still set until this line.
                if (alarmDrugGetListener != null) {
                    DraraLorManager.getInstance().removeListener(alarmDrugGetListener);
                    alarmDrugGetListener = null;
                }
            }

            @Override
            public void onComplete() {

                if (alarmDrugGetListener != null) {
                    DraraLorManager.getInstance().removeListener(alarmDrugGetListener);
                    alarmDrugGetListener = null;
                }
            }
        });

    }

    /**
     * After a 300 ms pause, sends ZFGetActivateUUIDCmd, the same command bindDevice uses. The
     * response goes to onSuccess(10024, response) only when activeState is 1. Reached through
     * syncData type 12901.
     */
    private void getSerialNumber(final CSBaseListener listener) {
        // The connection check runs on an io thread because of the subscribeOn applied further
        // down the chain.
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                if (serialNumberListener != null) {
                    DraraLorManager.getInstance().removeListener(serialNumberListener);
                }
                if (!CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState()) {
                    emitter.onError(new CSOkHttpError(3405, "设备未连接"));
                    return;
                }
                // Emits only to start the delayed read; the value is ignored.
                emitter.onNext("");
                emitter.onComplete();
            }
        }).delay(300, TimeUnit.MILLISECONDS).flatMap(new Function<String, ObservableSource<ZFActivateStateSNUUIDStateResponse>>() {
            @Override
            public ObservableSource<ZFActivateStateSNUUIDStateResponse> apply(String s) throws Exception {
                if (serialNumberListener != null) {
                    DraraLorManager.getInstance().removeListener(serialNumberListener);
                }
                // The earlier listener was removed before the delay; this second removal covers a
                // call that started during those 300 ms.
                CSLOG.d(LOG_TAG, "开始获取序列号");
                return Observable.create(new ObservableOnSubscribe<ZFActivateStateSNUUIDStateResponse>() {
                    @Override
                    public void subscribe(ObservableEmitter<ZFActivateStateSNUUIDStateResponse> emitter) throws Exception {
                        serialNumberListener = new CSCmdListener() {
                            @Override
                            public void onError(int cmdType, int errorCode, String errorMessage) {
                                if (11 == cmdType || 136 == cmdType) {
                                    emitter.onError(new CSOkHttpError(errorCode, errorMessage));
                                }
                            }

                            @Override
                            public void onSuccess(int cmdType, Object obj) {
                                // Only a 136 reply completes the read. Errors on type 11 or 136
                                // fail it with the device's code.
                                if (136 == cmdType) {
                                    if (obj != null && obj instanceof ZFActivateStateSNUUIDStateResponse) {
                                        ZFActivateStateSNUUIDStateResponse response = (ZFActivateStateSNUUIDStateResponse) obj;
                                        // Any activeState other than 1 is reported as 3114, with a
                                        // message saying no serial number has been written to the
                                        // device.
                                        if (1 == response.getActiveState()) {
                                            CSLOG.d(LOG_TAG, "获取序列号成功:" + response.getLicense());
                                            emitter.onNext(response);
                                            emitter.onComplete();
                                        } else {
                                            // The same code, 3114, with a different message,
                                            // covers a payload of the wrong type below.
                                            emitter.onError(new CSOkHttpError(3114, "此设备未写入过序列号"));
                                        }

                                    } else {
                                        CSLOG.d(LOG_TAG, "获取序列号失败");
                                        emitter.onError(new CSOkHttpError(3114, "获取失败"));
                                    }
                                }
                            }
                        };

                        DraraLorManager.getInstance().addListener(serialNumberListener);
                        // Uses 5000 with this command, where fetchActivateUuid uses 3000 for
                        // ZF1GetActiveDeviceCmd.
                        ZFGetActivateUUIDCmd cmd = new ZFGetActivateUUIDCmd();
                        DraraLorManager.getInstance().sendCmd(cmd, 5000);
                    }
                });
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<ZFActivateStateSNUUIDStateResponse>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(ZFActivateStateSNUUIDStateResponse value) {
                if (listener != null) {
                    // The caller receives the whole response, from which the license, logged above
                    // as the serial number, can be read.
                    listener.onSuccess(10024, value);
                }
            }

            @Override
            public void onError(Throwable e) {
                if (listener != null) {
                    if (e instanceof CSOkHttpError) {
                        listener.onError(10024,
                                ((CSOkHttpError) e).getType(), e.getMessage());
                    } else {
                        listener.onError(10024, 3114, "获取失败");
                    }
                }
                if (serialNumberListener != null) {
                    DraraLorManager.getInstance().removeListener(serialNumberListener);
                    serialNumberListener = null;
                }
            }

            @Override
            public void onComplete() {
                if (serialNumberListener != null) {
                    DraraLorManager.getInstance().removeListener(serialNumberListener);
                    serialNumberListener = null;
                }
            }
        });

    }

    /**
     * 获取通知设置开关
     */
    private void getNotifyOnOff(int type, final CSBaseListener listener) {

        // Has a low-power stage, then ZFSendGetNotifyOnOffCmd. A type of -1 requests the array {0,
        // 1, 2} in one command, and any other value requests only that one entry. A reply of type
        // 236 carries the data for key 10056.
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                // Detaches a previous read's listener before the connection check.
                if (notifyOnOffGetListener != null) {
                    DraraLorManager.getInstance().removeListener(notifyOnOffGetListener);
                }
                //监测是否连接设备
                if (!CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState()) {
                    emitter.onError(new CSOkHttpError(3405, "设备未连接"));
                    return;
                }
                // Both outcomes of the low-power command let the read go ahead.
                notifyOnOffGetListener = new CSCmdListener() {

                    @Override
                    public void onError(int cmdType, int errorCode, String errorMessage) {
                        if (114 == cmdType || 226 == cmdType) {
                            emitter.onNext("");
                            emitter.onComplete();
                        }
                    }

                    @Override
                    public void onSuccess(int cmdType, Object obj) {
                        if (114 == cmdType || 226 == cmdType) {
                            emitter.onNext("");
                            emitter.onComplete();
                        }
                    }
                };
                DraraLorManager.getInstance().addListener(notifyOnOffGetListener);
                DraraLorManager.getInstance().sendCmd(new ZFLowPowerCmd(0), 300);
            }

        }).delay(300, TimeUnit.MILLISECONDS).flatMap(new Function<String, ObservableSource<CSMeasureResponse>>() {
            @Override
            public ObservableSource<CSMeasureResponse> apply(String value) throws Exception {
                // The low-power listener is removed before this field is reused for the reply
                // listener.
                if (notifyOnOffGetListener != null) {
                    DraraLorManager.getInstance().removeListener(notifyOnOffGetListener);
                }
                CSLOG.d(LOG_TAG, "首先让模块退出低功耗");
                return Observable.create(new ObservableOnSubscribe<CSMeasureResponse>() {
                    @Override
                    public void subscribe(ObservableEmitter<CSMeasureResponse> emitter) throws Exception {
                        notifyOnOffGetListener = new CSCmdListener() {

                            @Override
                            public void onError(int cmdType, int errorCode, String errorMessage) {
                                // Errors on the request type 100 or the reply type 236 fail the
                                // read; success needs a 236 reply.
                                if (100 == cmdType || 236 == cmdType) {
                                    emitter.onError(new CSOkHttpError(errorCode, errorMessage));
                                }
                            }

                            @Override
                            public void onSuccess(int cmdType, Object obj) {
                                // The raw reply object travels in the CSMeasureResponse, and
                                // onNext hands it to the caller.
                                if (236 == cmdType) {
                                    emitter.onNext(new CSMeasureResponse(236, obj));
                                    emitter.onComplete();

                                }
                            }
                        };

                        DraraLorManager.getInstance().addListener(notifyOnOffGetListener);
                        // Example: syncData with data -1 sends {0, 1, 2}; data 2 sends {2}.
                        if (-1 == type) {
                            DraraLorManager.getInstance().sendCmd(new ZFSendGetNotifyOnOffCmd(new int[]{0, 1, 2}), 4000);
                        } else {
                            DraraLorManager.getInstance().sendCmd(new ZFSendGetNotifyOnOffCmd(new int[]{type}), 4000);
                        }
                    }
                });
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<CSMeasureResponse>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(CSMeasureResponse value) {
                if (listener != null) {
                    // The caller receives the reply object as produced by the protocol layer.
                    listener.onSuccess(10056, value.getData());
                }
            }

            @Override
            public void onError(Throwable e) {
                if (listener != null) {
                    if (e instanceof CSOkHttpError) {
                        listener.onError(10056,
                                ((CSOkHttpError) e).getType(), e.getMessage());
                    } else {
                        listener.onError(10056, 4100, "获取失败");
                    }
                }
                if (notifyOnOffGetListener != null) {
                    DraraLorManager.getInstance().removeListener(notifyOnOffGetListener);
                    notifyOnOffGetListener = null;
                }
            }

            @Override
            public void onComplete() {

                if (notifyOnOffGetListener != null) {
                    DraraLorManager.getInstance().removeListener(notifyOnOffGetListener);
                    notifyOnOffGetListener = null;
                }
            }
        });

    }

    /**
     * 获取久坐提醒数据
     */
    private void getLongSit(final CSBaseListener listener) {
        // Has a low-power stage, then ZFGetLongSitCmd. A reply of type 217 carries the
        // sedentary-reminder data, reported as onSuccess(10051, data). Errors on types 95 or 217
        // fail it.
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                if (longSitListener != null) {
                    DraraLorManager.getInstance().removeListener(longSitListener);
                }
                //监测是否连接设备
                if (!CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState()) {
                    emitter.onError(new CSOkHttpError(3405, "设备未连接"));
                    return;
                }

                // The low-power reply moves the chain on whether it reports success or error.
                longSitListener = new CSCmdListener() {

                    @Override
                    public void onError(int cmdType, int errorCode, String errorMessage) {
                        if (114 == cmdType || 226 == cmdType) {
                            emitter.onNext("");
                            emitter.onComplete();
                        }
                    }

                    @Override
                    public void onSuccess(int cmdType, Object obj) {
                        if (114 == cmdType || 226 == cmdType) {
                            emitter.onNext("");
                            emitter.onComplete();
                        }
                    }
                };
                DraraLorManager.getInstance().addListener(longSitListener);
                DraraLorManager.getInstance().sendCmd(new ZFLowPowerCmd(0), 300);
            }

        }).delay(300, TimeUnit.MILLISECONDS).flatMap(new Function<String, ObservableSource<CSMeasureResponse>>() {
            @Override
            public ObservableSource<CSMeasureResponse> apply(String value) throws Exception {
                if (longSitListener != null) {
                    DraraLorManager.getInstance().removeListener(longSitListener);
                }
                CSLOG.d(LOG_TAG, "首先让模块退出低功耗");
                return Observable.create(new ObservableOnSubscribe<CSMeasureResponse>() {
                    @Override
                    public void subscribe(ObservableEmitter<CSMeasureResponse> emitter) throws Exception {
                        longSitListener = new CSCmdListener() {

                            @Override
                            public void onError(int cmdType, int errorCode, String errorMessage) {
                                // Type 95 is the request and 217 the reply; an error on either
                                // ends the read.
                                if (95 == cmdType || 217 == cmdType) {
                                    emitter.onError(new CSOkHttpError(errorCode, errorMessage));
                                }
                            }

                            @Override
                            public void onSuccess(int cmdType, Object obj) {
                                // Only the reply type completes the chain, with its raw object
                                // wrapped for onNext.
                                if (217 == cmdType) {
                                    emitter.onNext(new CSMeasureResponse(217, obj));
                                    emitter.onComplete();
                                }
                            }
                        };

                        DraraLorManager.getInstance().addListener(longSitListener);
                        // The read is sent 300 ms after the low-power reply, on the delay
                        // scheduler's thread.
                        DraraLorManager.getInstance().sendCmd(new ZFGetLongSitCmd(), 4000);
                    }
                });
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<CSMeasureResponse>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(CSMeasureResponse value) {
                if (listener != null) {
                    // Passes the raw reply object to the caller under key 10051.
                    listener.onSuccess(10051, value.getData());
                }
            }

            @Override
            public void onError(Throwable e) {
                if (listener != null) {
                    if (e instanceof CSOkHttpError) {
                        listener.onError(10051,
                                ((CSOkHttpError) e).getType(), e.getMessage());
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
     * 获取计步目标数据
     */
    private void getStepTarget(final CSBaseListener listener) {
        // Has a low-power stage, then ZFGetStepTargetCmd. A reply of type 215 carries the step
        // target, reported as onSuccess(10052, data). Errors on types 93 or 215 fail it.
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                if (stepTargetGetListener != null) {
                    DraraLorManager.getInstance().removeListener(stepTargetGetListener);
                }
                //监测是否连接设备
                if (!CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState()) {
                    emitter.onError(new CSOkHttpError(3405, "设备未连接"));
                    return;
                }

                // Either low-power outcome emits, so the read is not blocked by a failed low-power
                // command.
                stepTargetGetListener = new CSCmdListener() {

                    @Override
                    public void onError(int cmdType, int errorCode, String errorMessage) {
                        if (114 == cmdType || 226 == cmdType) {
                            emitter.onNext("");
                            emitter.onComplete();
                        }
                    }

                    @Override
                    public void onSuccess(int cmdType, Object obj) {
                        if (114 == cmdType || 226 == cmdType) {
                            emitter.onNext("");
                            emitter.onComplete();
                        }
                    }
                };
                DraraLorManager.getInstance().addListener(stepTargetGetListener);
                DraraLorManager.getInstance().sendCmd(new ZFLowPowerCmd(0), 300);
            }

        }).delay(300, TimeUnit.MILLISECONDS).flatMap(new Function<String, ObservableSource<CSMeasureResponse>>() {
            @Override
            public ObservableSource<CSMeasureResponse> apply(String value) throws Exception {
                if (stepTargetGetListener != null) {
                    DraraLorManager.getInstance().removeListener(stepTargetGetListener);
                }
                CSLOG.d(LOG_TAG, "首先让模块退出低功耗");
                return Observable.create(new ObservableOnSubscribe<CSMeasureResponse>() {
                    @Override
                    public void subscribe(ObservableEmitter<CSMeasureResponse> emitter) throws Exception {
                        //监听计步目标响应
                        stepTargetGetListener = new CSCmdListener() {

                            @Override
                            public void onError(int cmdType, int errorCode, String errorMessage) {
                                // Type 93 is the request and 215 the reply; an error on either
                                // fails the read with the device's code.
                                if (93 == cmdType || 215 == cmdType) {
                                    emitter.onError(new CSOkHttpError(errorCode, errorMessage));
                                }
                            }

                            @Override
                            public void onSuccess(int cmdType, Object obj) {
                                // The raw reply object is wrapped and unwrapped again in onNext.
                                if (215 == cmdType) {
                                    emitter.onNext(new CSMeasureResponse(215, obj));
                                    emitter.onComplete();
                                }
                            }
                        };

                        DraraLorManager.getInstance().addListener(stepTargetGetListener);
                        // Like the other getters, the read is issued 300 ms after the low-power
                        // reply.
                        DraraLorManager.getInstance().sendCmd(new ZFGetStepTargetCmd(), 4000);
                    }
                });
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<CSMeasureResponse>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(CSMeasureResponse value) {
                if (listener != null) {
                    // The caller gets the reply object under key 10052.
                    listener.onSuccess(10052, value.getData());
                }
            }

            @Override
            public void onError(Throwable e) {
                if (listener != null) {
                    if (e instanceof CSOkHttpError) {
                        listener.onError(10052,
                                ((CSOkHttpError) e).getType(), e.getMessage());
                    } else {
                        // Non-protocol failures use the getters' 4100 fallback.
                        listener.onError(10052, 4100, "获取失败");
                    }
                }
                if (stepTargetGetListener != null) {
                    DraraLorManager.getInstance().removeListener(stepTargetGetListener);
                    stepTargetGetListener = null;
                }
            }

            @Override
            public void onComplete() {

                if (stepTargetGetListener != null) {
                    DraraLorManager.getInstance().removeListener(stepTargetGetListener);
                    stepTargetGetListener = null;
                }
            }
        });

    }

    /**
     * 获取版本号
     */
    private void getVersion(final CSBaseListener listener) {

        // After a 300 ms pause, sends ZFGetVersionCmd. A type-133 reply carrying a
        // ZFVersionResponse stores getVH66FormatVersion on the connected device info before
        // reporting that string as onSuccess(10014, version). startUpdate repeats this same
        // exchange when it is given no version.
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                if (versionGetListener != null) {
                    DraraLorManager.getInstance().removeListener(versionGetListener);
                }
                //监测是否连接设备
                if (!CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState()) {
                    emitter.onError(new CSOkHttpError(3405, "设备未连接"));
                    return;
                }
                // The empty value only triggers the delayed read.
                emitter.onNext("");
                emitter.onComplete();
            }
        }).delay(300, TimeUnit.MILLISECONDS).flatMap(new Function<String, ObservableSource<String>>() {
            @Override
            public ObservableSource<String> apply(String s) throws Exception {
                if (versionGetListener != null) {
                    DraraLorManager.getInstance().removeListener(versionGetListener);
                }
                CSLOG.d(LOG_TAG, "开始获取版本号");
                return Observable.create(new ObservableOnSubscribe<String>() {
                    @Override
                    public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                        versionGetListener = new CSCmdListener() {
                            @Override
                            public void onError(int cmdType, int errorCode, String errorMessage) {
                                // Errors on the request type 3 or the reply type 133 fail the
                                // read.
                                if (3 == cmdType || 133 == cmdType) {
                                    emitter.onError(new CSOkHttpError(errorCode, errorMessage));
                                }
                            }

                            @Override
                            public void onSuccess(int cmdType, Object obj) {
                                if (133 == cmdType) {
                                    // A 133 reply with any other payload type is reported as 3115.
                                    if (obj != null && obj instanceof ZFVersionResponse) {
                                        ZFVersionResponse model = (ZFVersionResponse) obj;
                                        // A side effect that stays even if the caller ignores the
                                        // result: the shared connected-device record now holds
                                        // this version.
                                        CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo()
                                                .setVersion(model.getVH66FormatVersion());
                                        CSLOG.d(LOG_TAG, "获取版本号成功:" + model.getVH66FormatVersion());
                                        emitter.onNext(model.getVH66FormatVersion());
                                        emitter.onComplete();
                                    } else {
                                        CSLOG.d(LOG_TAG, "获取版本号失败");
                                        emitter.onError(new CSOkHttpError(3115, "获取失败"));
                                    }
                                }
                            }
                        };

                        DraraLorManager.getInstance().addListener(versionGetListener);
                        // There is no low-power step before the version read, unlike the alarm,
                        // notification and step-target reads.
                        DraraLorManager.getInstance().sendCmd(new ZFGetVersionCmd(), 4000);

                    }
                });
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<String>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(String value) {
                if (listener != null) {
                    // value is the formatted version string, the same one stored on the device
                    // info.
                    listener.onSuccess(10014, value);
                }
            }

            @Override
            public void onError(Throwable e) {
                if (listener != null) {
                    if (e instanceof CSOkHttpError) {
                        listener.onError(10014,
                                ((CSOkHttpError) e).getType(), e.getMessage());
                    } else {
                        listener.onError(10014, 3115, "获取失败");
                    }
                }
                if (versionGetListener != null) {
                    DraraLorManager.getInstance().removeListener(versionGetListener);
                    versionGetListener = null;
                }
            }

            @Override
            public void onComplete() {
                if (versionGetListener != null) {
                    DraraLorManager.getInstance().removeListener(versionGetListener);
                    versionGetListener = null;
                }
            }
        });
    }

    /**
     * 设置闹钟或吃药
     */
    private void setAlarmOrDrug(CSDeviceSettingConfig config, final CSBaseListener listener) {
        // Has a low-power stage, then ZFAlarmSetCmd for DEVICE_SETTING_TYPE_ALARM or ZFDrugSetCmd
        // for DEVICE_SETTING_TYPE_DRUG_INFO. An ack of type 85 or 88 ends it as onSuccess(10040,
        // null). setDeviceSetting sends only these two types here.
        Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
                //监测是否连接设备
                if (!CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState()) {
                    emitter.onError(new CSOkHttpError(3405, "请先连接设备"));
                    return;
                }
                if (alarmSetListener != null) {
                    DraraLorManager.getInstance().removeListener(alarmSetListener);
                }
                CSLOG.d(LOG_TAG, "退出低功耗");
                // The listener ends the low-power stage on either reply, so the alarm or drug
                // write is sent regardless.
                alarmSetListener = new CSCmdListener() {
                    boolean exited = false;

                    @Override
                    public void onError(int cmdType, int errorCode, String errorMessage) {
                        if (114 == cmdType || 226 == cmdType) {
                            emitter.onNext(6);
                            emitter.onComplete();
                        }
                    }

                    @Override
                    public void onSuccess(int cmdType, Object obj) {
                        if (226 == cmdType || 114 == cmdType) {
                            exited = true;
                            emitter.onNext(7);
                            emitter.onComplete();
                        }
                    }
                };

                DraraLorManager.getInstance().addListener(alarmSetListener);
                DraraLorManager.getInstance().sendCmd(new ZFLowPowerCmd(0), 300);
            }

        }).subscribeOn(Schedulers.io())
                .delay(300, TimeUnit.MILLISECONDS)
                .<CSMeasureResponse>flatMap(new Function<Integer, ObservableSource<CSMeasureResponse>>() {
                    @Override
                    public ObservableSource<CSMeasureResponse> apply(Integer i) throws Exception {
                        // Removes the low-power listener before the write listener takes the same
                        // field.
                        if (alarmSetListener != null) {
                            DraraLorManager.getInstance().removeListener(alarmSetListener);
                        }
                        CSLOG.d(LOG_TAG, "设置闹钟");
                        return Observable.create(new ObservableOnSubscribe<CSMeasureResponse>() {
                            @Override
                            public void subscribe(ObservableEmitter<CSMeasureResponse> emitter) throws Exception {
                                alarmSetListener = new CSCmdListener() {
                                    @Override
                                    public void onError(int cmdType, int errorCode, String errorMessage) {
                                        // Either ack type ends the write, whichever of the two
                                        // commands was sent.
                                        if (85 == cmdType || 88 == cmdType) {
                                            emitter.onError(new CSOkHttpError(errorCode, errorMessage));
                                        }
                                    }

                                    @Override
                                    public void onSuccess(int cmdType, Object obj) {
                                        // Success on 85 or 88; the 210 inside the response is not
                                        // passed to the caller.
                                        if (85 == cmdType || 88 == cmdType) {
                                            CSLOG.d(LOG_TAG, "设置闹钟成功");
                                            emitter.onNext(new CSMeasureResponse(210, null));
                                            emitter.onComplete();
                                        }
                                    }
                                };

                                // config is never null when reached through setDeviceSetting.
                                if (config != null) {
                                    DraraLorManager.getInstance().addListener(alarmSetListener);
                                    // A null settingData does not fail: the command is sent with a
                                    // null list, and the command class decides what that means on
                                    // the wire.
                                    if (config.getSettingData() == null) {
                                        if (config.getSettingType() == CSDeviceSettingConfig.DEVICE_SETTING_TYPE_ALARM) {
                                            DraraLorManager.getInstance().sendCmd(new ZFAlarmSetCmd(null), 3000);
                                        } else if (config.getSettingType() == CSDeviceSettingConfig.DEVICE_SETTING_TYPE_DRUG_INFO) {
                                            DraraLorManager.getInstance().sendCmd(new ZFDrugSetCmd(null), 3000);
                                        }

                                    } else {
                                        try {

                                            if (config.getSettingType() == CSDeviceSettingConfig.DEVICE_SETTING_TYPE_ALARM) {
                                                // The raw ArrayList cast checks only the container
                                                // type. A non-list value throws ClassCastException
                                                // and becomes 1008; wrong element types surface only
                                                // when the command is built.
                                                ZFAlarmSetCmd cmd = new ZFAlarmSetCmd((ArrayList) config.getSettingData());
                                                DraraLorManager.getInstance().sendCmd(cmd, 3000);
                                            } else if (config.getSettingType() == CSDeviceSettingConfig.DEVICE_SETTING_TYPE_DRUG_INFO) {
                                                ZFDrugSetCmd cmd = new ZFDrugSetCmd((ArrayList) config.getSettingData());
                                                DraraLorManager.getInstance().sendCmd(cmd, 3000);
                                            }
                                        } catch (Exception e) {
                                            // 1008 also covers exceptions thrown by the command
                                            // constructors and by sendCmd.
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
                    public void onNext(CSMeasureResponse value) {
                        if (listener != null) {
                            // Alarm and drug writes both report under key 10040.
                            listener.onSuccess(10040, null);
                        }
                    }


                    @Override
                    public void onComplete() {
                        if (alarmSetListener != null) {
                            DraraLorManager.getInstance().removeListener(alarmSetListener);
                            alarmSetListener = null;
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (alarmSetListener != null) {
                            DraraLorManager.getInstance().removeListener(alarmSetListener);
                            alarmSetListener = null;
                        }
                        if (listener != null) {
                            if (e != null && e instanceof CSOkHttpError) {
                                listener.onError(10040,
                                        ((CSOkHttpError) e).getType(), e.getMessage());
                            } else {
                                listener.onError(10040,
                                        1007, "闹钟设置失败");
                            }
                        }
                    }
                });
    }


    /**
     * 设置通知内容
     */
    private void sendNotifyContent(ZFSendNotifyContentCmd cmd, final CSBaseListener listener) {
        // Has a low-power stage, then sends the caller-built ZFSendNotifyContentCmd unchanged,
        // with ack type 99, reported as key 10058. There is no subscribeOn, so the first stage
        // runs on the calling thread.
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                // Detaches an earlier content listener before the connection is checked.
                if (notifyContentListener != null) {
                    DraraLorManager.getInstance().removeListener(notifyContentListener);
                }
                //监测是否连接设备
                if (!CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState()) {
                    emitter.onError(new CSOkHttpError(3405, "设备未连接"));
                    return;
                }
                // Both low-power outcomes emit, so the content is sent even when leaving low power
                // failed.
                notifyContentListener = new CSCmdListener() {
                    @Override
                    public void onError(int cmdType, int errorCode, String errorMessage) {
                        if (114 == cmdType || 226 == cmdType) {
                            emitter.onNext("");
                            emitter.onComplete();
                        }
                    }

                    @Override
                    public void onSuccess(int cmdType, Object obj) {
                        if (114 == cmdType || 226 == cmdType) {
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
                    public ObservableSource<CSMeasureResponse> apply(String value) throws Exception {
                        if (notifyContentListener != null) {
                            DraraLorManager.getInstance().removeListener(notifyContentListener);
                        }
                        // By now the low-power listener has been removed, and the content listener
                        // replaces it in the same field.
                        CSLOG.d(LOG_TAG, "发送通知内容");
                        return Observable.create(new ObservableOnSubscribe<CSMeasureResponse>() {
                            @Override
                            public void subscribe(ObservableEmitter<CSMeasureResponse> emitter) throws Exception {
                                notifyContentListener = new CSCmdListener() {
                                    @Override
                                    public void onError(int cmdType, int errorCode, String errorMessage) {
                                        if (99 == cmdType) {
                                            emitter.onError(new CSOkHttpError(errorCode, errorMessage));
                                        }
                                    }

                                    @Override
                                    public void onSuccess(int cmdType, Object obj) {
                                        if (99 == cmdType) {
                                            CSLOG.d(LOG_TAG, "发送通知内容:" + cmdType);
                                            emitter.onNext(new CSMeasureResponse());
                                            emitter.onComplete();
                                        }
                                    }
                                };

                                try {
                                    DraraLorManager.getInstance().addListener(notifyContentListener);
                                    // The command object comes straight from settingData;
                                    // setDeviceSetting has already checked its type.
                                    DraraLorManager.getInstance().sendCmd(cmd, 4000);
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

                    @Override
                    public void onNext(CSMeasureResponse value) {
                        if (listener != null) {
                            // The caller gets no payload, only confirmation of the type-99 ack.
                            listener.onSuccess(10058, null);
                        }
                    }


                    @Override
                    public void onComplete() {
                        if (notifyContentListener != null) {
                            DraraLorManager.getInstance().removeListener(notifyContentListener);
                            notifyContentListener = null;
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (notifyContentListener != null) {
                            DraraLorManager.getInstance().removeListener(notifyContentListener);
                            notifyContentListener = null;
                        }
                        if (listener != null) {
                            if (e != null && e instanceof CSOkHttpError) {
                                listener.onError(10058,
                                        ((CSOkHttpError) e).getType(), e.getMessage());
                            } else {
                                listener.onError(10058,
                                        1007, "发送计步目标失败");
                            }
                        }
                    }
                });
    }

    /**
     * 获取电量信息和内部存储空间信息
     */
    protected void getPowerAndStorage(CSDeviceSyncDataConfig config, final CSBaseListener listener) {
        // A single stage with no low-power step: ZFGetWorkStateCmd. A type-134 reply is reported
        // as onSuccess(10047, data), and errors on types 2 or 134 fail it. The config argument is
        // not read. It is reached from syncData's DEVICE_SETTING_TYPE_BATTERY_INFO.
        Observable.create(new ObservableOnSubscribe<CSMeasureResponse>() {
            @Override
            public void subscribe(ObservableEmitter<CSMeasureResponse> emitter) throws Exception {
                //监测是否连接设备
                if (!CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState()) {
                    emitter.onError(new CSOkHttpError(3405, "请先连接设备"));
                    return;
                }
                if (powerInfoListener != null) {
                    DraraLorManager.getInstance().removeListener(powerInfoListener);
                }
                CSLOG.d(LOG_TAG, "获取电量信息和存储空间");
                // Type 2 is the request and 134 the reply.
                powerInfoListener = new CSCmdListener() {
                    @Override
                    public void onError(int cmdType, int errorCode, String errorMessage) {
                        if (2 == cmdType || 134 == cmdType) {
                            emitter.onError(new CSOkHttpError(errorCode, errorMessage));
                        }
                    }

                    @Override
                    public void onSuccess(int cmdType, Object obj) {
                        // The raw reply object is wrapped so onNext can pass it to the caller.
                        if (134 == cmdType) {
                            CSLOG.d(LOG_TAG, "获取电量信息和存储空间:");
                            emitter.onNext(new CSMeasureResponse(134, obj));
                            emitter.onComplete();
                        }
                    }
                };

                try {

                    DraraLorManager.getInstance().addListener(powerInfoListener);
                    ZFGetWorkStateCmd cmd = new ZFGetWorkStateCmd();
                    // There is no subscribeOn, so this send happens on the thread that called
                    // syncData.
                    DraraLorManager.getInstance().sendCmd(cmd, 4000);
                } catch (Exception e) {
                    emitter.onError(new CSOkHttpError(101, "请确认设置的参数是否合法"));
                }
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CSMeasureResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(CSMeasureResponse value) {
                        if (listener != null) {
                            // Unlike the setters, this reports the reply data itself.
                            listener.onSuccess(10047, value.getData());
                        }
                    }


                    @Override
                    public void onComplete() {
                        if (powerInfoListener != null) {
                            DraraLorManager.getInstance().removeListener(powerInfoListener);
                            powerInfoListener = null;
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (powerInfoListener != null) {
                            DraraLorManager.getInstance().removeListener(powerInfoListener);
                            powerInfoListener = null;
                        }
                        if (listener != null) {
                            if (e != null && e instanceof CSOkHttpError) {
                                listener.onError(10047,
                                        ((CSOkHttpError) e).getType(), e.getMessage());
                            } else {
                                listener.onError(10047,
                                        1007, "获取电量信息失败");
                            }
                        }
                    }
                });
    }

    /**
     * 通知升级进度更新
     */
    public void notifyUpdateProgress(final CSUpdateListener listener, final CSUpdateProcessBean processBean) {
        // Observable.just(1) only carries the call onto the main thread, so onUpdating runs there
        // whichever thread reports the progress.
        Observable.just(1)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Integer>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Integer value) {
                        if (listener != null) {
                            // Passes the bean's data object when it has one, and otherwise its
                            // state string. For example, updateDevice's bean for step 25 has null
                            // data, so the caller receives that step's text.
                            if (processBean.getData() != null) {
                                listener.onUpdating(processBean.getProcessValue(), processBean.getState(), processBean.getData());
                            } else {
                                listener.onUpdating(processBean.getProcessValue(), processBean.getState(), processBean.getStateStr());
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
     * Stamped onto each device in bindDevice. downloadFirmware also compares it with
     * DEVICE_SOURCE_ZHONGZHI, so a subclass returning that source makes downloads use the device
     * id instead of the license.
     */
    protected int getDataSource() {
        return CSDeviceInfo.DEVICE_SOURCE_VITA_VH66;
    }

    /**
     * The device number sent as dnum to the update server by startUpdate and updateDevice, and
     * therefore also part of the download URL.
     */
    protected int getDeviceNum() {
        return 11;
    }

    /**
     * The connection callbacks below are all empty; bindDevice follows the connection through its
     * own chain.
     */
    @Override
    public void onEnableBluetooth(boolean isOpened) {

    }

    @Override
    public void onStopScan(int reason) {

    }

    @Override
    public void onConnected(CSDeviceInfo deviceInfo) {

    }

    @Override
    public void onDisconnected(String macAddress, int protocolType, String deviceName) {

    }

    @Override
    public void onScanDevice(CSDeviceInfo deviceInfo) {

    }

    @Override
    public void bindDevice(final CSDeviceInfo deviceInfo, final CSBaseListener listener) {
        // Any update still flagged is forgotten on bind, so after a rebind updateDevice will not
        // refuse with 3127.
        isUpgrading = false;
        // A connect flagged for more than 30 000 ms is treated as stale. For example, one started
        // 31 s ago no longer blocks this call.
        if (System.currentTimeMillis() - connectStartTime > 30 * 1000l) {
            isConnecting = false;
        }
        // Only one bind runs at a time. A second call inside the window gets onError(10005, 3421)
        // at once.
        if (!isConnecting) {
            connectStartTime = System.currentTimeMillis();
            isConnecting = true;
            // The device info is stamped with this class's data source and pushed to the shared
            // connected-device record before the protocol layer is set up for its connection type.
            deviceInfo.setDataSource(getDataSource());
            CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().refreshDeviceInfo(deviceInfo);
            // The protocol work manager must exist before any command is sent. The 200 ms delay
            // below gives this setup time before the first step.
            CSProtocolWorkManager.getInstance().initProtocolWorkManager(deviceInfo.getDeviceConnectType(),
                    CSConstant.PROTOCOL_TYPE_NEW_CHANG_SANG_COMMON, deviceInfo.getDataSource());
            // After a 200 ms pause, DeviceInfoStep runs with this manager and the device info, and
            // 20 ms after it emits, the activation data is read.
            Observable.just(deviceInfo)
                    .delay(200, TimeUnit.MILLISECONDS)
                    .subscribeOn(Schedulers.io())
                    .flatMap(new DeviceInfoStep(this, deviceInfo))
                    .delay(20, TimeUnit.MILLISECONDS)
                    .flatMap(new Function<CSDeviceInfo, ObservableSource<CSDeviceInfo>>() {
                        @Override
                        public ObservableSource<CSDeviceInfo> apply(CSDeviceInfo info) throws Exception {
                            // Removed but not nulled; the new listener replaces the field a moment
                            // later.
                            if (connectListener != null) {
                                DraraLorManager.getInstance().removeListener(connectListener);
                            }
                            CSLOG.d(LOG_TAG, "开始获取激活码");
                            return Observable.create(new ObservableOnSubscribe<CSDeviceInfo>() {
                                @Override
                                public void subscribe(ObservableEmitter<CSDeviceInfo> emitter) throws Exception {
                                    connectListener = new CSCmdListener() {
                                        @Override
                                        public void onError(int cmdType, int errorCode, String errorMessage) {
                                            // An error on type 11 or 136 fails the whole connect,
                                            // which then tears the protocol layer down in onError.
                                            if (11 == cmdType || 136 == cmdType) {
                                                emitter.onError(new CSOkHttpError(errorCode, errorMessage));
                                            }
                                        }

                                        @Override
                                        public void onSuccess(int cmdType, Object obj) {
                                            //获取UUID
                                            if (136 == cmdType) {
                                                // A 136 reply lets the connect proceed in every
                                                // case: an inactive device is only logged, and a
                                                // payload of the wrong type is logged as a failure.
                                                if (obj != null && obj instanceof ZFActivateStateSNUUIDStateResponse) {
                                                    ZFActivateStateSNUUIDStateResponse response
                                                            = (ZFActivateStateSNUUIDStateResponse) obj;
                                                    if (response.getActiveState() == 0) {
                                                        CSLOG.d(LOG_TAG, "没有激活  获取激活UUID成功:" + response.toString());
                                                    } else {
                                                        // An activated device's license is copied onto the
                                                        // original deviceInfo, not onto the info this step
                                                        // emits. The caller sees it through onComplete.
                                                        deviceInfo.setLicense(response.getLicense());
                                                        CSLOG.d(LOG_TAG, "已经激活  获取激活UUID成功:" + response.toString());
                                                    }
                                                } else {
                                                    CSLOG.d(LOG_TAG, "获取UUID失败");
                                                }
                                                // Emits the info produced by DeviceInfoStep,
                                                // whatever the activation outcome.
                                                emitter.onNext(info);
                                                emitter.onComplete();
                                            }
                                        }
                                    };

                                    DraraLorManager.getInstance().addListener(connectListener);
                                    ZFGetActivateUUIDCmd cmd = new ZFGetActivateUUIDCmd();
                                    DraraLorManager.getInstance().sendCmd(cmd, 5000);
                                }
                            });
                        }
                    }).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<CSDeviceInfo>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(CSDeviceInfo value) {
                            CSLOG.d(LOG_TAG, "onNext  重置isConnecting");
                            // Each terminal path removes the listener; none sets the field to
                            // null.
                            if (connectListener != null) {
                                DraraLorManager.getInstance().removeListener(connectListener);
                            }
                            // Cleared as soon as the value arrives, so a new bind is allowed
                            // before onComplete has run.
                            isConnecting = false;
                            if (value != null) {
                                // The emitted info is marked connected and becomes the shared
                                // record, replacing the one stored when the bind started.
                                value.setDeviceConnectState(CSDeviceInfo.DEVICE_CONNECT_STATE_CONNECTED);
                                CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().refreshDeviceInfo(value);
                                CSLOG.d(LOG_TAG, "连接上 onNext  " + value.toString() + "  状态：" + value.getWorkState());
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // On failure the flag is cleared, the protocol layer is torn down
                            // through unbindDevice, and the device is recorded as disconnected
                            // before the caller is told.
                            isConnecting = false;
                            // Passes a null listener, so unbindDevice reports nothing of its own.
                            unbindDevice(deviceInfo, null);
                            deviceInfo.setDeviceConnectState(CSDeviceInfo.DEVICE_CONNECT_STATE_DISCONNECT);
                            CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().refreshDeviceInfo(deviceInfo);

                            if (listener != null) {
                                // A CSOkHttpError keeps its type, such as a device error on type
                                // 11. Anything else becomes 3404.
                                if (e instanceof CSOkHttpError) {
                                    listener.onError(10005,
                                            ((CSOkHttpError) e).getType(), e.getMessage());
                                    CSLOG.d(LOG_TAG, "  onError  重置isConnecting  " + e.getMessage());
                                } else {
                                    listener.onError(10005, 3404, "连接失败");
                                    CSLOG.d(LOG_TAG, "  onError  重置isConnecting  连接失败");
                                }
                            }

                            if (connectListener != null) {
                                DraraLorManager.getInstance().removeListener(connectListener);
                            }
                        }

                        @Override
                        public void onComplete() {
                            CSLOG.d(LOG_TAG, "  onComplete  重置isConnecting");
                            // Cleared again here, in case onNext never ran.
                            isConnecting = false;
                            if (listener != null) {
                                // The caller receives the original deviceInfo object, including
                                // any license copied in the activation step.
                                listener.onSuccess(10005, deviceInfo);
                            }
                            if (connectListener != null) {
                                DraraLorManager.getInstance().removeListener(connectListener);
                            }
                            CSLOG.d(LOG_TAG, "onComplete");
                        }
                    });
        } else {
            // Reports the busy state without touching the running bind.
            if (listener != null) {
                listener.onError(10005, 3421, "正在为你连接中，请不要重复尝试");
            }
        }
    }

    @Override
    public void syncData(CSDeviceSyncDataConfig config, CSBaseListener listener) {
        // A null config, or any type not listed, ends in onError(10036, 3498).
        if (config != null) {
            switch (config.getType()) {
                // Alarm, drug and weather requests return here without calling the listener at
                // all.
                case CSDeviceSettingConfig.DEVICE_SETTING_TYPE_ALARM:
                case CSDeviceSettingConfig.DEVICE_SETTING_TYPE_DRUG_INFO:
                case CSDeviceSettingConfig.DEVICE_SETTING_TYPE_WEATHER:
                    return;
                case CSDeviceSettingConfig.DEVICE_SETTING_TYPE_SEDENTARY:
                    try {
                        getLongSit(listener);
                        return;
                    } catch (Exception e) {
                        // reported below as an unsupported type
                    }
                    break;
                case CSDeviceSettingConfig.DEVICE_SETTING_TYPE_STEP_TARGET:
                    getStepTarget(listener);
                    return;
                case CSDeviceSettingConfig.DEVICE_SETTING_TYPE_BATTERY_INFO:
                    getPowerAndStorage(config, listener);
                    return;
                case CSDeviceSettingConfig.DEVICE_SETTING_TYPE_ALARM_INFO:
                    try {
                        // getData must be an Integer. Another type throws ClassCastException, and
                        // null throws NullPointerException when unboxed into the int parameter;
                        // both are caught and reported as unsupported.
                        getAlarmDrugData((Integer) config.getData(), listener);
                        return;
                    } catch (Exception e) {
                        // reported below as an unsupported type
                    }
                    break;
                case CSDeviceSettingConfig.DEVICE_SETTING_TYPE_MSG_NOTIFY_SETTING:
                    try {
                        // The same Integer rule applies; a value of -1 requests all three entries.
                        getNotifyOnOff((Integer) config.getData(), listener);
                        return;
                    } catch (Exception e) {
                        // reported below as an unsupported type
                    }
                    break;
                case CSDeviceSettingConfig.DEVICE_SETTING_TYPE_VERSION_INFO:
                    getVersion(listener);
                    return;
                // Code 12901 reads the serial number here, while setDeviceSetting's 12901 writes
                // it.
                case 12901:
                    getSerialNumber(listener);
                    return;
                case CSDeviceSettingConfig.DEVICE_SETTING_TYPE_DEVICE_INFO:
                    // Nothing is sent for this type, and the listener is not called.
                    noop(listener);
                    return;
                case 12904:
                    // Code 12904 reads the activation data here, while setDeviceSetting's 12904
                    // performs activation.
                    fetchActivateUuid(listener);
                    return;
                default:
                    break;
            }
        }
        if (listener != null) {
            listener.onError(10036, 3498, "不能支持这种设备数据类型");
        }
    }

    @Override
    public void unbindDevice(CSDeviceInfo deviceInfo, CSBaseListener listener) {
        // Only tears down the protocol work manager. deviceInfo is not used, and the listener is
        // never called.
        CSProtocolWorkManager.getInstance().onDestroy();
    }

    @Override
    public void startUpdate(CSDeviceUpdateConfig config, final CSBaseListener listener) {
        // A check-only update query. It fills in the version and license from the device when the
        // config lacks them, derives the hardware and firmware numbers, and asks the server
        // whether newer firmware exists without downloading it. Success reports the server's fnum
        // as onSuccess(10015, fnum).
        Observable.just(config)
                .subscribeOn(Schedulers.io())
                .flatMap(new Function<CSDeviceUpdateConfig, ObservableSource<CSDeviceUpdateConfig>>() {
                    @Override
                    public ObservableSource<CSDeviceUpdateConfig> apply(final CSDeviceUpdateConfig config) throws Exception {
                        // Detaches a listener left by an earlier check that did not finish.
                        if (versionCheckListener != null) {
                            DraraLorManager.getInstance().removeListener(versionCheckListener);
                            versionCheckListener = null;
                        }
                        return Observable.create(new ObservableOnSubscribe<CSDeviceUpdateConfig>() {
                            @Override
                            public void subscribe(ObservableEmitter<CSDeviceUpdateConfig> emitter) throws Exception {
                                try {
                                    // An empty version triggers a version read. The result is
                                    // written into the config and onto the connected device info.
                                    if (TextUtils.isEmpty(config.getVersion())) {
                                        versionCheckListener = new CSCmdListener() {
                                            @Override
                                            public void onError(int cmdType, int errorCode, String errorMessage) {
                                                if (3 == cmdType || 133 == cmdType) {
                                                    emitter.onError(new CSOkHttpError(errorCode, errorMessage));
                                                }
                                            }

                                            @Override
                                            public void onSuccess(int cmdType, Object obj) {
                                                if (133 == cmdType) {
                                                    if (obj != null && obj instanceof ZFVersionResponse) {
                                                        ZFVersionResponse model = (ZFVersionResponse) obj;
                                                        CSConnectDeviceManager.getInstance()
                                                                .getConnectCSDeviceInfo()
                                                                .setVersion(model.getVH66FormatVersion());
                                                        CSLOG.d(LOG_TAG, "获取版本号成功:" + model.getVH66FormatVersion());
                                                        // Writing into the config means the later steps, and
                                                        // the caller's own object, see the version read from
                                                        // the device.
                                                        config.setVersion(model.getVH66FormatVersion());
                                                        emitter.onNext(config);
                                                        emitter.onComplete();
                                                    } else {
                                                        CSLOG.d(LOG_TAG, "获取版本号失败");
                                                        emitter.onError(new CSOkHttpError(3115, "获取失败"));
                                                    }
                                                }
                                            }
                                        };

                                        DraraLorManager.getInstance().addListener(versionCheckListener);
                                        DraraLorManager.getInstance().sendCmd(new ZFGetVersionCmd(), 4000);

                                    } else {
                                        // A version supplied by the caller skips the device read
                                        // entirely.
                                        emitter.onNext(config);
                                        emitter.onComplete();
                                    }
                                } catch (Exception e) {
                                    // Anything thrown while building or sending becomes 3138.
                                    // RxJava's create routes this throw to onError.
                                    throw new CSOkHttpError(3138, "软件版本号非法");
                                }
                            }

                        });


                    }
                }).flatMap(new Function<CSDeviceUpdateConfig, ObservableSource<CSDeviceUpdateConfig>>() {
                    @Override
                    public ObservableSource<CSDeviceUpdateConfig> apply(final CSDeviceUpdateConfig config) throws Exception {
                        // The version listener, if one was used, is removed before the license
                        // step.
                        if (versionCheckListener != null) {
                            DraraLorManager.getInstance().removeListener(versionCheckListener);
                            versionCheckListener = null;
                        }
                        return Observable.create(new ObservableOnSubscribe<CSDeviceUpdateConfig>() {
                            @Override
                            public void subscribe(ObservableEmitter<CSDeviceUpdateConfig> emitter) throws Exception {
                                try {
                                    // An empty license triggers an activation read. An inactive
                                    // device fails with 3141, and an active one supplies its
                                    // license to the config.
                                    if (TextUtils.isEmpty(config.getLicense())) {
                                        versionCheckListener = new CSCmdListener() {
                                            @Override
                                            public void onError(int cmdType, int errorCode, String errorMessage) {
                                                if (11 == cmdType || 136 == cmdType) {
                                                    emitter.onError(new CSOkHttpError(errorCode, errorMessage));
                                                }
                                            }

                                            @Override
                                            public void onSuccess(int cmdType, Object obj) {
                                                //获取UUID
                                                if (136 == cmdType) {
                                                    if (obj != null && obj instanceof ZFActivateStateSNUUIDStateResponse) {
                                                        ZFActivateStateSNUUIDStateResponse response
                                                                = (ZFActivateStateSNUUIDStateResponse) obj;
                                                        // activeState 0 means the device must be activated
                                                        // before updates are checked.
                                                        if (response.getActiveState() == 0) {
                                                            CSLOG.d(LOG_TAG, "没有激活  获取激活UUID成功:" + response.toString());
                                                            emitter.onError(new CSOkHttpError(3141, "请先去激活设备"));
                                                        } else {
                                                            // Filling the config lets the server step below use
                                                            // the device's license.
                                                            config.setLicense(response.getLicense());
                                                            CSLOG.d(LOG_TAG, "已经激活  获取激活UUID成功:" + response.toString());
                                                            emitter.onNext(config);
                                                            emitter.onComplete();
                                                        }

                                                    } else {
                                                        CSLOG.d(LOG_TAG, "获取UUID失败");
                                                        // A 136 reply with a payload of the wrong type is
                                                        // reported as 1006.
                                                        emitter.onError(new CSOkHttpError(1006, "协议数据格式非法"));
                                                    }
                                                }
                                            }
                                        };

                                        DraraLorManager.getInstance().addListener(versionCheckListener);
                                        DraraLorManager.getInstance().sendCmd(new ZFGetActivateUUIDCmd(), 5000);
                                    } else {
                                        emitter.onNext(config);
                                        emitter.onComplete();
                                    }
                                } catch (Exception e) {
                                    // Exceptions while sending the activation read are reported as
                                    // 3128.
                                    throw new CSOkHttpError(3128, "软件序列号非法");
                                }
                            }
                        });
                    }
                })
                .flatMap(new Function<CSDeviceUpdateConfig, ObservableSource<CSBaseNetResponse>>() {
                    @Override
                    public ObservableSource<CSBaseNetResponse> apply(CSDeviceUpdateConfig config) throws Exception {
                        if (versionCheckListener != null) {
                            DraraLorManager.getInstance().removeListener(versionCheckListener);
                            versionCheckListener = null;
                        }
                        // A null config cannot reach here from Observable.just(config), which
                        // rejects null at once.
                        if (config != null) {
                            String hNum = "";
                            String fNum = "";
                            try {
                                if (config.getVersion().trim().contains("@")) {
                                    String[] hardSofts = config.getVersion().trim().split("@");
                                    for (int i = 0; i < hardSofts.length; i++) {
                                        String[] split;
                                        split = hardSofts[i].split("\\.");
                                        for (int j = 0; j < split.length; j++) {
                                            // Parsed only to validate: a non-numeric piece throws
                                            // NumberFormatException, caught below, and the values
                                            // are discarded.
                                            Integer.parseInt(split[j]);
                                        }
                                    }
                                    fNum = hardSofts[0];
                                    hNum = hardSofts[2];
                                    if (hardSofts.length >= 12) {
                                        String softVersion = hardSofts[11];
                                        String chipVersion = hardSofts[10];
                                    }
                                } else {
                                    // Otherwise the whole version is fNum, and its first
                                    // dot-separated piece, read as an int, is unpacked into hNum.
                                    fNum = config.getVersion().trim();
                                    int version = Integer.valueOf(config.getVersion().trim().split("\\.")[0]);
                                    // Bits 16 to 23, 8 to 15, 4 to 7 and 0 to 3 become four dotted
                                    // numbers. For 66051.5, 66051 is 0x010203, so hNum becomes
                                    // 1.2.0.3.
                                    hNum = ((version & 0x00FF0000) >> 16)
                                            + "." + ((version & 0x0000FF00) >> 8)
                                            + "." + ((version & 0x000000F0) >> 4)
                                            + "." + (version & 0x0000000F);
                                }
                            } catch (Exception e) {
                                throw new CSOkHttpError(3138, "软件版本号非法");
                            }
                            // A whitespace-only license counts as empty and fails with 3128.
                            if (!TextUtils.isEmpty(config.getLicense()) && !TextUtils.isEmpty(config.getLicense().trim())) {
                                // Cleared before each check; nothing in this class adds to it.
                                updateDevices.clear();
                                int dNum = getDeviceNum();
                                // dNum, hNum, fNum and the license are passed in that order as URL
                                // parameters.
                                return checkNewHardwareNotDown("" + dNum, hNum, fNum, config.getLicense());
                            } else {
                                throw new CSOkHttpError(3128, "序列号不能为空");
                            }
                        } else {
                            throw new CSOkHttpError(3138, "软件版本号非法");
                        }

                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CSBaseNetResponse>() {

                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(CSBaseNetResponse value) {
                        // Every step's listener is released before the server response is
                        // interpreted.
                        if (versionCheckListener != null) {
                            DraraLorManager.getInstance().removeListener(versionCheckListener);
                            versionCheckListener = null;
                        }
                        // With data present, the server's JSON is parsed into CSUpdateDevice, and
                        // only its fnum reaches the caller.
                        if (listener != null && value != null && value.getData() != null) {
                            try {
                                CSUpdateDevice firmware = CSJSONParseUtil.fromJson(value.getData()
                                        .toString(), CSUpdateDevice.class);
                                // The return skips the code mapping below once the caller has been
                                // told.
                                listener.onSuccess(10015, firmware.getFnum());
                                return;
                            } catch (Exception e) {
                                e.printStackTrace();
                                // Calls this observer's own onError, so the listener cleanup and
                                // mapErrorType also apply to a parse failure.
                                onError(new CSOkHttpError(1006, "服务器返回数据出错"));
                            }
                        }
                        if (value != null) {
                            // Server code 103 becomes 3131, and any other code c becomes c + 2000,
                            // so 7 becomes 2007. The raw code is appended in brackets to the
                            // message.
                            if (value.getCode() == 103) {
                                onError(new CSOkHttpError(3131,
                                        value.getMsg() + "[" + value.getCode() + "]"));
                            } else {
                                onError(new CSOkHttpError(value.getCode() + 2000,
                                        value.getMsg() + "[" + value.getCode() + "]"));
                            }
                        } else {
                            // A null response is reported as 4100 with a fixed message.
                            onError(new CSOkHttpError(4100, "检测升级失败[1]"));
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (versionCheckListener != null) {
                            DraraLorManager.getInstance().removeListener(versionCheckListener);
                            versionCheckListener = null;
                        }
                        CSLOG.d(LOG_TAG, "出错了  " + e.toString());
                        if (listener != null) {
                            if (e instanceof CSOkHttpError) {
                                // Every CSOkHttpError type passes through mapErrorType before
                                // reaching the caller; other throwables use 4100 with their own
                                // message.
                                int errType = mapErrorType(((CSOkHttpError) e).getType());
                                listener.onError(10015,
                                        errType, e.getMessage());
                            } else {
                                listener.onError(10015, 4100,
                                        e.getMessage());
                            }

                        }
                    }

                    @Override
                    public void onComplete() {
                        CSLOG.d(LOG_TAG, "结束  onComplete");
                    }
                });
    }

    /**
     * Returns the type unchanged. startUpdate passes every CSOkHttpError type through it, so a
     * subclass can translate codes there.
     */
    public int mapErrorType(int type) {
        return type;
    }

    @Override
    public void updateDevice(CSDeviceUpdateConfig config, final CSUpdateListener listener) {
        // Refuses with 3127 while an update is flagged and began at most 5 minutes (300 000 ms)
        // ago. An older flag is ignored and the update starts over.
        if (isUpgrading && System.currentTimeMillis() - upgradeStartTime <= 5 * 60 * 1000) {
            if (listener != null) {
                listener.onError(10016, 3127, "正在升级中，请等待完成再重新开始");
            }
        } else {
            //状态修改
            isUpgrading = true;
            // The start time is set together with the flag, so the 5-minute window counts from
            // this call.
            upgradeStartTime = System.currentTimeMillis();
            // The first step needs a connected device and enough usable storage by CSFileUtils'
            // check with 15, or fails with 3491.
            Observable<Integer> observable = Observable.create(new ObservableOnSubscribe<Integer>() {
                @Override
                public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
                    //监测是否连接设备
                    if (!CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState()) {
                        emitter.onError(new CSOkHttpError(3405, "请先连接设备"));
                        return;
                    }
                    // The emitted 7 is only a trigger for the steps that follow.
                    if (CSFileUtils.getSdcardUsableSpaceIsEnoughSize(15)) {
                        emitter.onNext(7);
                        emitter.onComplete();
                    } else {
                        emitter.onError(new CSOkHttpError(3491, "空间不足以升级，请确认后再试"));
                    }
                }
            });

            // After 300 ms, VersionFetchStep and SerialNumberStep run in turn, each taking and
            // giving an Integer. The server check, the download, the unpack-and-write and
            // WriteCompleteStep follow.
            observable.subscribeOn(Schedulers.io())
                    .delay(300, TimeUnit.MILLISECONDS)
                    .flatMap(new VersionFetchStep(this, listener))
                    .flatMap(new SerialNumberStep(this, listener))
                    .flatMap(new Function<Integer, ObservableSource<CSUpdateDevice>>() {
                        @Override
                        public ObservableSource<CSUpdateDevice> apply(Integer integer) throws Exception {
                            CSLOG.d(LOG_TAG, "准备检测是否有新版本：");
                            // Progress is reported as 7 of 100 before the server check.
                            notifyUpdateProgress(listener, new CSUpdateProcessBean(7,
                                    100, "检测是否有新版本", 0, null));
                            String hNum = "";
                            String fNum = "";
                            try {
                                // The version and license come from preferences, not from the
                                // config. They are parsed as in startUpdate, but a parse failure
                                // leaves hNum empty instead of failing the update.
                                String version = CSPreferenceSettingUtils.getHardwareSoftVersion();
                                if (version.contains("@")) {
                                    String[] hardSofts = CSPreferenceSettingUtils.getHardwareSoftVersion().split("@");
                                    fNum = hardSofts[0];
                                    hNum = hardSofts[2];
                                } else {
                                    // Without @, the first numeric piece is unpacked into hNum
                                    // bit-field by bit-field, as in startUpdate.
                                    fNum = version.trim();
                                    int intVer = Integer.valueOf(version.trim().split("\\.")[0]);
                                    hNum = ((intVer & 0x00FF0000) >> 16)
                                            + "." + ((intVer & 0x0000FF00) >> 8)

                                            + "." + ((intVer & 0x000000F0) >> 4)

                                            + "." + (intVer & 0x0000000F);
                                }
                            } catch (Exception e) {
                                // The failure is only printed; the update continues with hNum
                                // empty.
                                e.printStackTrace();
                                hNum = "";
                            }
                            int dNum = getDeviceNum();
                            // A local directory or file path skips the server check and passes an
                            // empty CSUpdateDevice onward.
                            if (!TextUtils.isEmpty(config.getLocalDirPath()) || !TextUtils.isEmpty(config.getLocalFilePath())) {
                                //不需要检测
                                CSLOG.d(LOG_TAG, "跳过检测");
                                return Observable.just(new CSUpdateDevice());
                            }
                            // The license is taken from preferences, matching the version source
                            // above.
                            return checkNewHardware("" + dNum, hNum, fNum, CSPreferenceSettingUtils.getLicense());
                        }
                    })
                    .flatMap(new Function<CSUpdateDevice, ObservableSource<CSUpdateDevice>>() {
                        @Override
                        public ObservableSource<CSUpdateDevice> apply(CSUpdateDevice firmware) throws Exception {
                            // The firmware is downloaded only when neither local path was given.
                            // Progress is reported as 15 of 100 before the download starts.
                            if (TextUtils.isEmpty(config.getLocalDirPath()) && TextUtils.isEmpty(config.getLocalFilePath())) {
                                CSLOG.d(LOG_TAG, "准备下载固件中 ");
                                notifyUpdateProgress(listener, new CSUpdateProcessBean(15,
                                        100, ". 下载固件中", 1, null));
                                // The result carries the verified local file path that the next
                                // step unpacks.
                                return downloadFirmware(firmware);
                            }
                            CSLOG.d(LOG_TAG, "跳过下载");
                            return Observable.just(new CSUpdateDevice());
                        }
                    })
                    .delay(300, TimeUnit.MILLISECONDS)
                    .flatMap(new Function<CSUpdateDevice, ObservableSource<CSUpdateProcessBean>>() {
                        @Override
                        public ObservableSource<CSUpdateProcessBean> apply(CSUpdateDevice firmware) throws Exception {

                            // Detaches a handshake listener left by an earlier update before a new
                            // one is built.
                            if (updateListener != null) {
                                DraraLorManager.getInstance().removeListener(updateListener);
                            }
                            // Progress reaches 25 of 100 here, before any file is read.
                            notifyUpdateProgress(listener, new CSUpdateProcessBean(25,
                                    100, "准备烧录", 1, null));

                            String updatePath;
                            // Downloaded firmware is a zip, unpacked into an unzip folder beside
                            // the file after any earlier one is deleted. With a local directory
                            // only, that directory is read as already unpacked.
                            if (TextUtils.isEmpty(config.getLocalDirPath()) && TextUtils.isEmpty(config.getLocalFilePath())) {
                                CSLOG.d(LOG_TAG, "开始读取有哪些文件  path:" + firmware.getRealFilePath());
                                if (TextUtils.isEmpty(firmware.getRealFilePath())) {
                                    throw new CSOkHttpError(3137, "更新文件不存在");
                                }
                                // For example, a download at some dir/update/type/fnum unpacks
                                // into some dir/update/type/unzip/.
                                updatePath = firmware.getRealFilePath()
                                        .substring(0, firmware.getRealFilePath().lastIndexOf("/")) + "/unzip/";
                                CSFileUtils.delete(updatePath);
                                CSZipUtil.unzip(firmware.getRealFilePath(), updatePath);
                            } else {
                                updatePath = config.getLocalDirPath();
                                CSLOG.d(LOG_TAG, "开始读取有哪些文件 本地地址path:" + updatePath);
                            }
                            if (TextUtils.isEmpty(config.getLocalDirPath()) && TextUtils.isEmpty(config.getLocalFilePath())) {
                                CSLOG.d(LOG_TAG, "开始读取有哪些文件  path:" + firmware.getRealFilePath());
                                if (TextUtils.isEmpty(firmware.getRealFilePath())) {
                                    throw new CSOkHttpError(3137, "更新文件不存在");
                                }
                                updatePath = firmware.getRealFilePath()
                                        .substring(0, firmware.getRealFilePath().lastIndexOf("/")) + "/unzip/";
                                CSFileUtils.delete(updatePath);
                                CSZipUtil.unzip(firmware.getRealFilePath(), updatePath);
                            } else if (TextUtils.isEmpty(config.getLocalFilePath())) {
                                updatePath = config.getLocalDirPath();
                                CSLOG.d(LOG_TAG, "开始读取有哪些文件 本地地址path:" + updatePath);
                            }
                            // Each entry becomes one write step, in the order added.
                            ArrayList<CSUpdateDevice> softBurnDevices = new ArrayList<>();
                            // Without a single local file, each file in a top-level folder named
                            // res, soft, softSpart, cypress or watch, matched without case,
                            // becomes one entry. res gives type 4, soft type 2 with 0, softSpart
                            // type 2 with 1, cypress type 6 and watch type 5. Other folders and
                            // loose files are skipped.
                            if (TextUtils.isEmpty(config.getLocalFilePath())) {
                                File dir = new File(updatePath);
                                // listFiles gives no order guarantee, so the write order of
                                // folders and files is whatever the file system returns.
                                for (File file : dir.listFiles()) {
                                    if (file.isDirectory()) {
                                        if (file.getName().equalsIgnoreCase("res")) {
                                            File[] files = file.listFiles();
                                            for (File file1 : files) {
                                                // Each entry carries the file's MD5 plus the
                                                // firmware's dnum, hnum, fnum, divisor and update
                                                // time. With local paths, these come from an empty
                                                // CSUpdateDevice.
                                                softBurnDevices.add(new CSUpdateDevice(4,
                                                        0, firmware.getDnum(),
                                                        firmware.getHnum(), firmware.getFnum(),
                                                        CSFileUtils.getFileMD5ByPath(file1.getAbsolutePath()),
                                                        file1.getName(), firmware.getDivisor(),
                                                        firmware.getUpdatets(), file1.getPath()));
                                            }
                                        } else if (file.getName().equalsIgnoreCase("soft")) {
                                            File[] files = file.listFiles();
                                            for (File file1 : files) {
                                                softBurnDevices.add(new CSUpdateDevice(2,
                                                        0, firmware.getDnum(),
                                                        firmware.getHnum(), firmware.getFnum(),
                                                        CSFileUtils.getFileMD5ByPath(file1.getAbsolutePath()),
                                                        file1.getName(), firmware.getDivisor(),
                                                        firmware.getUpdatets(), file1.getPath()));
                                            }
                                        } else if (file.getName().equalsIgnoreCase("softSpart")) {
                                            File[] files = file.listFiles();
                                            for (File file1 : files) {
                                                // softSpart files differ from soft files only in the
                                                // second constructor argument, 1 instead of 0.
                                                softBurnDevices.add(new CSUpdateDevice(2,
                                                        1, firmware.getDnum(),
                                                        firmware.getHnum(), firmware.getFnum(),
                                                        CSFileUtils.getFileMD5ByPath(file1.getAbsolutePath()),
                                                        file1.getName(), firmware.getDivisor(),
                                                        firmware.getUpdatets(), file1.getPath()));
                                            }
                                        } else if (file.getName().equalsIgnoreCase("cypress")) {
                                            File[] files = file.listFiles();
                                            for (File file1 : files) {
                                                softBurnDevices.add(new CSUpdateDevice(6,
                                                        0, firmware.getDnum(),
                                                        firmware.getHnum(), firmware.getFnum(),
                                                        CSFileUtils.getFileMD5ByPath(file1.getAbsolutePath()),
                                                        file1.getName(), firmware.getDivisor(),
                                                        firmware.getUpdatets(), file1.getPath()));
                                            }
                                        } else if (file.getName().equalsIgnoreCase("watch")) {
                                            File[] files = file.listFiles();
                                            for (File file1 : files) {
                                                softBurnDevices.add(new CSUpdateDevice(5,
                                                        0, firmware.getDnum(),
                                                        firmware.getHnum(), firmware.getFnum(),
                                                        CSFileUtils.getFileMD5ByPath(file1.getAbsolutePath()),
                                                        file1.getName(), firmware.getDivisor(),
                                                        firmware.getUpdatets(), file1.getPath()));
                                            }
                                        }
                                    }
                                }
                            } else {
                                // A single local file always becomes one type-2 entry with 0,
                                // whatever its name.
                                File file = new File(config.getLocalFilePath());
                                softBurnDevices.add(new CSUpdateDevice(2,
                                        0, firmware.getDnum(),
                                        firmware.getHnum(), firmware.getFnum(),
                                        CSFileUtils.getFileMD5ByPath(file.getAbsolutePath()),
                                        file.getName(), firmware.getDivisor(),
                                        firmware.getUpdatets(), file.getPath()));
                            }

                            // Zero entries, for example an archive with none of the five folders,
                            // fail with 3137 before anything is sent to the device.
                            updateFileTotal = softBurnDevices.size();
                            if (updateFileTotal == 0) {
                                throw new CSOkHttpError(3137, "下载下来文件结构不对");
                            }
                            // Reset before the steps are built, so every write step counts from
                            // zero.
                            updateProgressIndex = 0;
                            // Slot 0 holds the handshake and slots 1 to n hold one write step
                            // each, so n files need n + 1 observables. concatArray subscribes to
                            // each one only after the previous one completes.
                            Observable[] observables = new Observable[updateFileTotal + 1];
                            observables[0] = Observable.create(new ObservableOnSubscribe<CSUpdateProcessBean>() {
                                @Override
                                public void subscribe(ObservableEmitter<CSUpdateProcessBean> emitter) throws Exception {
                                    // Removes any handshake listener before the new one is
                                    // installed.
                                    if (updateListener != null) {
                                        DraraLorManager.getInstance().removeListener(updateListener);
                                    }
                                    CSLOG.d(LOG_TAG, "开始读取文件数目" + updateFileTotal);
                                    updateListener = new CSCmdListener() {

                                        // Counts error callbacks for type 1100. Each of the first
                                        // 200 resends ZFR1XmodemStartCmd, and the 201st fails the
                                        // update with the device's code.
                                        int count = 0;

                                        @Override
                                        public void onError(int cmdType, int errorCode, String errorMessage) {
                                            if (1100 == cmdType) {
                                                // Pre-increment: the counter reaches 201 on the
                                                // 201st error, which is the first to exceed 200.
                                                if (++count > 200) {
                                                    emitter.onError(new CSOkHttpError(errorCode, errorMessage));
                                                } else {
                                                    try {
                                                        // A CSNoInitException on a resend is only printed,
                                                        // and the handshake keeps waiting for the next
                                                        // callback.
                                                        DraraLorManager.getInstance().sendCmd(new ZFR1XmodemStartCmd(), 50);
                                                    } catch (CSNoInitException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }
                                        }

                                        @Override
                                        public void onSuccess(int cmdType, Object obj) {
                                            // A 1100 success ends the handshake. A bean with state
                                            // -2 enters the stream ahead of the write steps'
                                            // beans.
                                            if (1100 == cmdType) {
                                                emitter.onNext(new CSUpdateProcessBean(-2, ""));
                                                emitter.onComplete();
                                            }
                                        }
                                    };
                                    // If isUpgrading was cleared meanwhile, the handshake
                                    // completes without sending anything, and concatArray then
                                    // runs the write steps.
                                    if (isUpgrading) {
                                        DraraLorManager.getInstance().addListener(updateListener);
                                        // Mode 1 is set on CmdSendManager for the writes, and
                                        // every terminal callback below sets it back to 0.
                                        CmdSendManager.getInstance().setMode(1);
                                        // The reset is sent without a timeout, and the start
                                        // command follows at once with 50; errors on it are
                                        // retried by the listener above.
                                        DraraLorManager.getInstance().sendCmdNoTimeOut(new ZFSystemResetCmd());
                                        DraraLorManager.getInstance().sendCmd(new ZFR1XmodemStartCmd(), 50);
                                    } else {
                                        // Completing without emitting lets concatArray move
                                        // straight on to slot 1.
                                        emitter.onComplete();
                                    }
                                }
                            });
                            // Slot i holds entry i - 1, so the first file is written right after
                            // the handshake.
                            for (int i = 1; i <= softBurnDevices.size(); i++) {
                                CSUpdateDevice softBurnDevice = softBurnDevices.get(i - 1);
                                observables[i] = createBurnStep(softBurnDevice, listener);

                            }
                            // Subscribing runs the handshake first, then each write step in turn;
                            // the first error stops the remaining steps.
                            return Observable.concatArray(observables);
                        }
                    })
                    .flatMap(new WriteCompleteStep(this, listener))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<CSMeasureResponse>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(CSMeasureResponse value) {
                            // Each value from WriteCompleteStep resets the send mode and is
                            // reported as onSuccess(10016). isUpgrading is cleared only in
                            // onComplete or onError.
                            CmdSendManager.getInstance().setMode(0);
                            if (listener != null) {
                                listener.onSuccess(10016, "升级成功");
                                // Clears the stored version and license strings. This happens only
                                // when a listener was given.
                                CSPreferenceSettingUtils.putHardwareSoftVersion("");
                                CSPreferenceSettingUtils.putLicense("");
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // Logged at error level, unlike the other messages in this class.
                            CSLOG.e(LOG_TAG, "升级出错了  " + e.toString());
                            CmdSendManager.getInstance().setMode(0);
                            // The flag, the send mode and the handshake listener are all reset, so
                            // a new update can start at once.
                            isUpgrading = false;
                            if (updateListener != null) {
                                DraraLorManager.getInstance().removeListener(updateListener);
                                updateListener = null;
                            }
                            if (listener != null) {
                                if (e instanceof CSOkHttpError) {
                                    listener.onError(10016,
                                            ((CSOkHttpError) e).getType(), e.getMessage());
                                } else {
                                    listener.onError(10016, 4100,
                                            e.getMessage());
                                }
                            }
                        }

                        @Override
                        public void onComplete() {
                            CSLOG.d(LOG_TAG, "升级结束  onComplete");
                            // Normal completion resets the same state as onError, without
                            // notifying the caller.
                            CmdSendManager.getInstance().setMode(0);
                            isUpgrading = false;
                            if (updateListener != null) {
                                DraraLorManager.getInstance().removeListener(updateListener);
                                updateListener = null;
                            }
                        }
                    });
        }
    }

    @Override
    public void setDeviceSetting(CSDeviceSettingConfig config, CSBaseListener listener) {
        // A null config, or an unlisted type, ends in onError(10037, 3498).
        if (config != null) {
            switch (config.getSettingType()) {
                case CSDeviceSettingConfig.DEVICE_SETTING_TYPE_ALARM:
                case CSDeviceSettingConfig.DEVICE_SETTING_TYPE_DRUG_INFO:
                    setAlarmOrDrug(config, listener);
                    return;
                case CSDeviceSettingConfig.DEVICE_SETTING_TYPE_WEATHER:
                    sendWeather(config, listener);
                    return;
                case CSDeviceSettingConfig.DEVICE_SETTING_TYPE_SEDENTARY:
                    setSitReminder(config, listener);
                    return;
                case CSDeviceSettingConfig.DEVICE_SETTING_TYPE_FOUND_WATCH:
                    findWatch(config, listener);
                    return;
                case CSDeviceSettingConfig.DEVICE_SETTING_TYPE_STEP_TARGET:
                    sendStepTarget(config, listener);
                    return;
                case 12904:
                    // Code 12904 needs a CSDeviceActiveConfig as settingData; anything else is
                    // reported as unsupported.
                    if (config.getSettingData() != null && config.getSettingData() instanceof CSDeviceActiveConfig) {
                        activateDevice((CSDeviceActiveConfig) config.getSettingData(), listener);
                        return;
                    }
                    break;
                case CSDeviceSettingConfig.DEVICE_SETTING_TYPE_MSG_NOTIFY_SETTING:
                    try {
                        if (config.getSettingData() != null) {
                            // The cast checks only that settingData is an ArrayList, not its
                            // element types. Another type throws ClassCastException, which is
                            // caught and reported as unsupported.
                            sendNotifyOnOff((ArrayList<NotifyOnOffCmdData>) config.getSettingData(), listener);
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case CSDeviceSettingConfig.DEVICE_SETTING_TYPE_MSG_NOTIFY_CONTENT:
                    try {
                        // Only a prebuilt ZFSendNotifyContentCmd is accepted; the command is sent
                        // as it is.
                        if (config.getSettingData() != null &&
                                config.getSettingData() instanceof ZFSendNotifyContentCmd) {
                            sendNotifyContent((ZFSendNotifyContentCmd) config.getSettingData(), listener);
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 12901:
                    // Factory tools: the serial number is written with the license command; a
                    // rewrite first clears the license written before, as the other families do.
                    if (config.getSettingData() instanceof CSDeviceSettingWriteSnData) {
                        final CSDeviceSettingWriteSnData snData = (CSDeviceSettingWriteSnData) config.getSettingData();
                        // Without rewrite there is a single write. With rewrite, the write starts
                        // only from the reset's onSuccess, and a failed reset goes to the caller
                        // with key 12901.
                        if (!snData.isRewrite()) {
                            sendFactoryCmd(new ZFWriteLicenseCmd(snData.getLicense()), 12901, listener);
                            return;
                        }
                        // The wrapper listener forwards a reset error unchanged; its key is 12901,
                        // because sendFactoryCmd reports with the setting type.
                        sendFactoryCmd(new ZFResetLicenseCmd(), 12901, new CSBaseListener() {
                            @Override
                            public void onSuccess(int key, Object obj) {
                                sendFactoryCmd(new ZFWriteLicenseCmd(snData.getLicense()), 12901, listener);
                            }

                            @Override
                            public void onError(int key, int errorcode, String msg) {
                                if (listener != null) {
                                    listener.onError(key, errorcode, msg);
                                }
                            }
                        });
                        return;
                    }
                    break;
                case CSDeviceSettingConfig.DEVICE_SETTING_TYPE_SET_PRODUCT_TIME:
                    // Factory tools: the production time, in milliseconds.
                    if (config.getSettingData() instanceof Long) {
                        // A settingData of any other type, including an Integer, is reported as
                        // unsupported.
                        sendFactoryCmd(new ZFSetProductTimeCmd((Long) config.getSettingData()), CSDeviceSettingConfig.DEVICE_SETTING_TYPE_SET_PRODUCT_TIME, listener);
                        return;
                    }
                    break;
                default:
                    break;
            }
        }
        // Reached by a null config, an unknown type, or a known type whose settingData did not
        // fit.
        if (listener != null) {
            listener.onError(10037, 3498, "不能支持这种设备数据类型");
        }
    }

    /**
     * The most recent factory listener. sendFactoryCmd replaces it, while each call removes its
     * own listener through a local reference.
     */
    protected CSCmdListener factoryCmdListener;

    /**
     * Sends one factory write (serial number 12901, production time 12906) and reports the
     * device's ack for that command type with the setting type, on the main thread.
     */
    private void sendFactoryCmd(final CSBaseCmd cmd, final int settingType, final CSBaseListener listener) {
        // The listener this write registers: a write started from the previous one's callback
        // replaces factoryCmdListener before the previous chain completes.
        final CSCmdListener[] registered = new CSCmdListener[1];
        // There is no low-power step or delay here, and 5000 is passed to sendCmd. Without
        // subscribeOn, the send runs on the calling thread; for a rewrite, that is the main thread
        // of the reset's onSuccess.
        Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(final ObservableEmitter<Integer> emitter) throws Exception {
                // A disconnected device is reported as 3405 under the setting type, before any
                // listener is registered.
                if (!CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState()) {
                    emitter.onError(new CSOkHttpError(3405, "请先连接设备"));
                    return;
                }
                // Detaches the previous factory listener, which may belong to a chain that is
                // still waiting.
                if (factoryCmdListener != null) {
                    DraraLorManager.getInstance().removeListener(factoryCmdListener);
                }
                factoryCmdListener = registered[0] = new CSCmdListener() {
                    @Override
                    public void onError(int cmdType, int errorCode, String errorMessage) {
                        // Matching on cmd.getType() lets the same listener shape serve the reset,
                        // license-write and production-time commands.
                        if (cmd.getType() == cmdType) {
                            emitter.onError(new CSOkHttpError(errorCode, errorMessage));
                        }
                    }

                    @Override
                    public void onSuccess(int cmdType, Object obj) {
                        if (cmd.getType() == cmdType) {
                            // The command type is emitted, but onNext reports only the setting
                            // type to the caller.
                            emitter.onNext(cmdType);
                            emitter.onComplete();
                        }
                    }
                };
                DraraLorManager.getInstance().addListener(factoryCmdListener);
                // The listener is added before the send, so a fast ack is not missed.
                DraraLorManager.getInstance().sendCmd(cmd, 5000);
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Integer>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(Integer value) {
                        if (listener != null) {
                            // For a rewrite, this onSuccess starts the write, which replaces
                            // factoryCmdListener before this chain's onComplete runs.
                            listener.onSuccess(settingType, null);
                        }
                    }

                    @Override
                    public void onComplete() {
                        // Removes this call's own listener, not the field. In a rewrite, the
                        // reset's onComplete runs after the write has been registered and leaves
                        // the write's listener in place.
                        DraraLorManager.getInstance().removeListener(registered[0]);
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (registered[0] != null) {
                            DraraLorManager.getInstance().removeListener(registered[0]);
                        }
                        if (listener != null) {
                            // A CSOkHttpError keeps its type, and any other throwable becomes
                            // 1007, reported under the setting type.
                            listener.onError(settingType, e instanceof CSOkHttpError ? ((CSOkHttpError) e).getType() : 1007, e.getMessage());
                        }
                    }
                });
    }

    /**
     * Asks the update server, with a POST to REQ_HOST1, for firmware matching the device,
     * hardware, firmware and serial numbers with ispart set to 1. Any response carrying data
     * becomes a CSUpdateDevice whose isNew flag is code == 0.
     */
    protected Observable<CSUpdateDevice> checkNewHardware(String dNum, String hNum, String fNum, String sNum) {
        Map<String, String> dataModel = new HashMap<>();
        dataModel.put("dnum", "" + dNum);
        dataModel.put("hnum", hNum);
        dataModel.put("fnum", fNum);
        dataModel.put("snum", sNum);
        // ispart is fixed at 1 for every request from this method.
        dataModel.put("ispart", "1");
        return DraraLorBase.getInstance().mRxAsyncHttpClient.sendRequest(new CSRequest.RequestBuilder()
                .setReqHost(CSRequest.REQ_HOST1)
                .setRequestType(CSRequest.REQ_POST)
                .setUrlId(R.string.cs_sdk_check_new_hardware)
                .setParam(dataModel)
                .setIsTimeout(true))
                .flatMap(new Function<CSBaseNetResponse, ObservableSource<CSUpdateDevice>>() {
                    @Override
                    public ObservableSource<CSUpdateDevice> apply(CSBaseNetResponse body) throws Exception {
                        return Observable.create(new ObservableOnSubscribe<CSUpdateDevice>() {
                            @Override
                            public void subscribe(ObservableEmitter<CSUpdateDevice> emitter) throws Exception {
                                // Data present is enough to continue, even with a nonzero code.
                                if (body != null && body.getData() != null) {
                                    CSUpdateDevice firmware;
                                    try {
                                        firmware = CSJSONParseUtil.fromJson(body.getData().toString(), CSUpdateDevice.class);
                                    } catch (Exception e) {
                                        // Unparsable data still yields an empty CSUpdateDevice, so
                                        // the download step receives an object with no divisor and
                                        // fails there with 3135.
                                        firmware = new CSUpdateDevice();
                                    }
                                    // A nonzero code with data is passed on, flagged as not new.
                                    firmware.setNew(body.getCode() == 0);
                                    emitter.onNext(firmware);
                                    emitter.onComplete();

                                } else {
                                    if (body != null) {
                                        // Without data: code 103 becomes 3131, code 104 becomes
                                        // 1010, and any other code c becomes c + 2000, so 5
                                        // becomes 2005.
                                        if (body.getCode() == 103) {
                                            emitter.onError(new CSOkHttpError(3131,
                                                    body.getMsg() + "[" + body.getCode() + "]"));
                                        } else if (body.getCode() == 104) {
                                            emitter.onError(new CSOkHttpError(1010,
                                                    body.getMsg() + "[104]"));
                                        } else {
                                            emitter.onError(new CSOkHttpError(body.getCode() + 2000,
                                                    body.getMsg() + "[" + body.getCode() + "]"));
                                        }
                                    } else {
                                        // A null body becomes 4100.
                                        emitter.onError(new CSOkHttpError(4100, "检测升级失败[1]"));
                                    }

                                }
                            }
                        });

                    }
                });
    }

    /**
     * A GET with the four values as URL parameters, in dNum, hNum, fNum, sNum order. The raw
     * response is returned for startUpdate to interpret.
     */
    public Observable<CSBaseNetResponse> checkNewHardwareNotDown(String dNum, String hNum, String fNum, String sNum) {
        String[] params = new String[]{dNum, hNum, fNum, sNum};
        return DraraLorBase.getInstance().mRxAsyncHttpClient.sendRequest(new CSRequest.RequestBuilder()
                .setReqHost(CSRequest.REQ_HOST1)
                .setRequestType(CSRequest.REQ_GET)
                .setUrlId(R.string.cs_sdk_check_new_hardware_not_down)
                .setUrlParams(params)
                .setIsTimeout(true));
    }

    protected Observable<CSUpdateDevice> downloadFirmware(final CSUpdateDevice firmware) {
        // Downloads the firmware file named by the server check, or reuses a matching local copy,
        // and emits the CSUpdateDevice with its real file path set. The download runs through
        // DownloadTask, and every outcome arrives through its listener.
        return Observable.create(new ObservableOnSubscribe<CSUpdateDevice>() {
            @Override
            public void subscribe(final ObservableEmitter<CSUpdateDevice> emitter) throws Exception {
                CSLOG.d(LOG_TAG, "准备下载固件中 ");
                // The device number in the URL is the stored license by default.
                String deviceNo = CSPreferenceSettingUtils.getLicense();
                // For the DEVICE_SOURCE_ZHONGZHI data source, the connected device's id is used
                // instead.
                if (getDataSource() == CSDeviceInfo.DEVICE_SOURCE_ZHONGZHI) {
                    deviceNo = CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDeviceId();
                }
                // Without a divisor there is no authorised download: the result is 3135, with no
                // network request.
                if (firmware != null && !TextUtils.isEmpty(firmware.getDivisor())) {
                    // The URL carries HashUtils.md5OfIncremented of the divisor, lowercased. An
                    // empty result fails with 3116 and the marker [2].
                    String newFileHash = HashUtils.md5OfIncremented(firmware.getDivisor());
                    if (!TextUtils.isEmpty(newFileHash)) {
                        newFileHash = newFileHash.toLowerCase();
                        CSLOG.d(LOG_TAG, "旧的串=" + firmware.getDivisor() + "    新的串=" + newFileHash);
                    } else {
                        emitter.onError(new CSOkHttpError(3116, "下载固件失败【2】"));
                        return;
                    }
                    // The order of these values must match the placeholders of the
                    // cs_sdk_download_file resource.
                    String[] params = new String[]{
                            "" + firmware.getDnum(),
                            firmware.getHnum(),
                            firmware.getFnum(),
                            deviceNo,
                            firmware.getFilename(),
                            newFileHash};
                    // The resource pattern is filled with the parameters, then given a host by
                    // appendHost with 1.
                    String url = CSVitaHttpHelper.appendHost(CSVitaHttpHelper.getUrlStrByResId(DraraLorBase.getInstance().appContext.getResources(),
                            R.string.cs_sdk_download_file, params), 1);
                    // The file is saved as update, then fileType, then fnum, under the download
                    // directory.
                    final String filePath = CSFileUtils.getDownLoadDir() + "/update/" + firmware.getFileType() + "/" + firmware.getFnum();
                    String dirPath = CSFileUtils.getDownLoadDir() + "/update/" + firmware.getFileType();
                    //清除之前的文件夹
                    File clearFile = new File(dirPath);
                    // The whole fileType folder is removed first, along with anything unpacked
                    // there by an earlier update.
                    if (clearFile.exists()) {
                        CSFileUtils.removeDirectoryRecursive(clearFile);
                        CSLOG.d(LOG_TAG, "删掉之前解压的文件夹：" + clearFile.getAbsolutePath());
                    }
                    File parentDownLoadPath;
                    // The folder is recreated; if that fails, the result is 3116 before any
                    // download.
                    if (!clearFile.exists()) {
                        File dirFile = new File(dirPath);
                        //创建文件
                        parentDownLoadPath = CSFileUtils.makeDirs(dirFile);
                        // makeDirs returning null or a missing folder both count as failure.
                        if (null == parentDownLoadPath || !parentDownLoadPath.exists()) {
                            emitter.onError(new CSOkHttpError(3116, "无法创建文件夹"));
                            return;
                        }
                    }
                    // The local copy is checked against the server's file hash before any
                    // download.
                    File fileNew = new File(filePath);
                    //判断本地文件
                    if (fileNew.exists()) {
                        // The hash comparison ignores case, so upper- and lower-case hex digests
                        // match.
                        String fileHash = CSFileUtils.getFileMD5ByPath(filePath);
                        CSLOG.d(LOG_TAG, "已经存在文件路径：" + fileNew.getAbsolutePath());
                        // A matching copy is used as it is, and the download is skipped.
                        if (fileHash.equalsIgnoreCase(firmware.getFilehash())) {
                            try {
                                // ZFLowPowerCmd(0) is sent without a timeout once a good file is
                                // ready, both here and after a fresh download. A CSNoInitException
                                // from the send is only printed.
                                DraraLorManager.getInstance().sendCmdNoTimeOut(new ZFLowPowerCmd(0));
                            } catch (CSNoInitException e) {
                                e.printStackTrace();
                            }
                            firmware.setRealFilePath(filePath);
                            emitter.onNext(firmware);
                            emitter.onComplete();
                            return;
                        } else {
                            // A copy with a different hash is deleted and downloaded again.
                            fileNew.delete();
                        }
                    }
                    // The encoded URL is both the address and the task key given to the download
                    // manager.
                    String encoderUrl = CSVitaHttpHelper.urlEncode(url);
                    CSLOG.d(LOG_TAG, "准备下载固件中  下载地址：" + encoderUrl);
                    // The download goes to a temporary path first and is saved to filePath when it
                    // finishes.
                    final String tmpPorPath = CSFileUtils.getDownLoadTmpFilePath();
                    DownloadTask downloadTask = new DownloadTask.DownloadTaskBuilder()
                            .setUrl(encoderUrl)
                            .setTempFilePath(tmpPorPath)
                            .setSaveFilePath(filePath)
                            .setTaskKey(encoderUrl)
                            .setListener(new DownloadListener() {
                                @Override
                                public void onDownloadFailed(DownloadTask task, int errorCode) {
                                    emitter.onError(new CSOkHttpError(3116,
                                            "下载固件失败【5-" + errorCode + "】"));
                                }

                                @Override
                                public void onDownloadStart(DownloadTask task, long fileSzie, long offset, int status) {
                                }

                                @Override
                                public void onDownloadProgress(DownloadTask task, long fileSize, long currentSize,
                                                       int progress) {
                                }

                                // A cancelled download is also reported as 3116, with the marker
                                // [3].
                                @Override
                                public void onDownloadCancel(DownloadTask task) {
                                    emitter.onError(new CSOkHttpError(3116,
                                            "下载固件失败【3】"));
                                }

                                @Override
                                public void onDownloadSuccess(DownloadTask task, File file) {
                                    File fileTmp = new File(tmpPorPath);
                                    // The finished file must match the server's file hash before
                                    // it is used.
                                    String fileHash = firmware.getFilehash();
                                    if (file != null) {
                                        String dfileHash = CSFileUtils.getFileMD5ByPath(file.getAbsolutePath());
                                        // On a match, the temporary file is removed, the path is
                                        // recorded and the firmware is emitted.
                                        if (dfileHash.equalsIgnoreCase(fileHash)) {
                                            try {
                                                DraraLorManager.getInstance().sendCmdNoTimeOut(new ZFLowPowerCmd(0));
                                            } catch (CSNoInitException e) {
                                                e.printStackTrace();
                                            }
                                            if (fileTmp.exists()) {
                                                // Only the temporary file is removed; the saved file
                                                // stays for the next step to unpack.
                                                fileTmp.delete();
                                            }
                                            firmware.setRealFilePath(filePath);
                                            emitter.onNext(firmware);
                                            emitter.onComplete();
                                            return;
                                        } else {
                                            CSLOG.e(LOG_TAG, "下载文件md5不一样：" + dfileHash
                                                    + "     fileHash="
                                                    + fileHash);
                                        }
                                    }
                                    // On a mismatch or a null file, both the saved and the
                                    // temporary files are deleted, so the next attempt starts
                                    // clean.
                                    if (file != null && file.exists()) {
                                        file.delete();
                                    }
                                    if (fileTmp.exists()) {
                                        fileTmp.delete();
                                    }
                                    // A hash mismatch is reported as 3116 with the marker [4].
                                    emitter.onError(new CSOkHttpError(3116,
                                            "下载固件失败【4】"));
                                }
                            })
                            .build();
                    // The download runs in the download manager. This Observable ends only when
                    // one of the listener callbacks above fires.
                    DraraLorBase.getInstance().downloadManager.addTask(downloadTask);
                } else {
                    // Reached when the firmware is null or has no divisor.
                    emitter.onError(new CSOkHttpError(3135,
                            "无法获取文件授权"));
                }
            }

        });
    }

    @Override
    public void parseData(byte[] data, int length, String mac) {
        // Hands each received chunk, with its length and the sender's MAC, to the helper for the
        // protocol set up in bindDevice, together with CSProtocolWorkManager's event bus.
        DraraLorProtocolHelperFactory.getProtocolHelper(CSConstant.PROTOCOL_TYPE_NEW_CHANG_SANG_COMMON)
                .handleData(data, length, mac, CSProtocolWorkManager.getInstance().getmEventBus());
    }

    protected Observable<CSUpdateProcessBean> createBurnStep(CSUpdateDevice softBurnDevice, CSUpdateListener listener) {
        // Builds one write step per file with FirmwareWriteStep, this manager, the progress
        // listener and the entry. It is protected, so a subclass can supply its own step.
        return Observable.create(new FirmwareWriteStep(this, listener, softBurnDevice));
    }

    /**
     * The DEVICE_SETTING_TYPE_DEVICE_INFO sync request ends here: nothing is sent, and the
     * listener is not called.
     */
    private void noop(CSBaseListener listener) {


    }
}

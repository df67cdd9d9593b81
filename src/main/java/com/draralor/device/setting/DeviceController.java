/*
 * Runs one connected device's operations as a single process-wide instance: binding, routing of
 * sync and setting requests, activation, UUID and algorithm-version reads, reset and firmware
 * update. Each device request is an RxJava chain that first checks CSConnectDeviceManager for a
 * connection. Then, step by step, it registers a CSCmdListener on DraraLorManager, sends a command
 * and turns the reply with the matching cmd id into an emission or an error. Listeners are kept in
 * fields so each step, and the chain's final observer, can unregister the one before it. The
 * update chain shares updating, packageIndex, fileLength, updateOffset and updateListener with
 * FileUpdateStep, UpdateStartSubscriber and UpdateBlockListener, which send the file block by
 * block, and chain results reach the caller's listener on the Android main thread.
 */
package com.draralor.device.setting;

import android.text.TextUtils;

import com.draralor.R;
import com.draralor.bean.CSConstant;
import com.draralor.bean.CSNoInitException;
import com.draralor.bean.device.CSDeviceActiveConfig;
import com.draralor.bean.device.CSDeviceInfo;
import com.draralor.bean.device.CSDeviceSettingConfig;
import com.draralor.bean.device.CSDeviceSyncDataConfig;
import com.draralor.bean.device.CSDeviceUpdateConfig;
import com.draralor.bean.protocol.UTE.cmd.CSUTEActiveDeviceCmd;
import com.draralor.bean.protocol.UTE.cmd.CSUTEGetActiveDeviceCmd;
import com.draralor.bean.protocol.UTE.cmd.CSUTEGetActiveDeviceStatusCmd;
import com.draralor.bean.protocol.UTE.cmd.CSUTEGetCSVersionCmd;
import com.draralor.bean.protocol.UTE.cmd.CSUTEResetDeviceCmd;
import com.draralor.bean.protocol.UTE.cmd.CSUTEUpdateCSFileInfoCmd;
import com.draralor.bean.protocol.UTE.cmd.CSUTEUpdateCSStartCmd;
import com.draralor.bean.protocol.zf1.bean.response.common.ZFActivateStateSNUUIDStateResponse;
import com.draralor.bean.protocol.zf1.bean.response.common.ZFVersionResponse;
import com.draralor.measure.DeviceOperator;
import com.draralor.network.bean.CSBaseNetResponse;
import com.draralor.network.bean.CSOkHttpError;
import com.draralor.network.bean.CSRequest;
import com.draralor.network.bean.CSUpdateProcessBean;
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
import com.draralor.utils.CSLOG;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

/**
 * ------------------------------
 * 设备的一些方法
 * 激活设备 unbind update start
 * syncData
 * ------------------------------
 */

public class DeviceController implements DeviceOperator, CSConnectListener {

    /**
     * Package-private so FileUpdateStep, UpdateBlockListener and this class all log under one tag.
     */
    static final String LOG_TAG = "a";

    /**
     * Private so the instance held by SingletonHolder is the only one.
     */
    private DeviceController() {

    }

    /**
     * Holder idiom: the JVM creates the instance the first time getInstance touches this class,
     * and class initialization runs once under the JVM's own locking, so getInstance needs no
     * synchronization.
     */
    private static class SingletonHolder {
        private static DeviceController instance = new DeviceController();
    }

    /**
     * Every caller shares this one object, and with it the update fields and listener fields
     * below, so requests from different callers see each other's state.
     */
    public static DeviceController getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * 连接成功回调
     *
     * @param deviceInfo 连接设备信息
     */
    @Override
    public void onConnected(CSDeviceInfo deviceInfo) {

    }


    /**
     * 断开连接回调
     *
     * @param deviceId 断开的设备信息
     */
    @Override
    public void onDisconnected(String deviceId, int reason, String message) {

    }

    /**
     * These CSConnectListener callbacks, like onConnected and onDisconnected above, have empty
     * bodies, so connection events change nothing here; each request instead reads the connection
     * state from CSConnectDeviceManager when it starts.
     */
    @Override
    public void onScanDevice(CSDeviceInfo deviceInfo) {

    }

    @Override
    public void onStopScan(int result) {

    }

    @Override
    public void onEnableBluetooth(boolean result) {

    }


    /**
     * Works synchronously on the caller's thread and sends no command: it sets up the protocol
     * work manager, gives the device info a license and a connected state, then hands the same
     * object back with code 10005.
     */
    @Override
    public void bindDevice(CSDeviceInfo deviceDetail, CSBaseListener listener) {
        // Uses the device's connect type and data source with the UTE active protocol type;
        // parseData later reads its event bus from this same manager.
        CSProtocolWorkManager.getInstance().initProtocolWorkManager(deviceDetail.getDeviceConnectType(), CSConstant.PROTOCOL_TYPE_UTE_ACTIVE, deviceDetail.getDataSource());
        // The license is built from the device id by DeviceSettingController, the same call
        // activateDevice uses for the sn parameter.
        deviceDetail.setLicense(DeviceSettingController.buildLicense(deviceDetail.getDeviceId()));
        deviceDetail.setDeviceConnectState(CSDeviceInfo.DEVICE_CONNECT_STATE_CONNECTED);
        if (listener != null) {
            listener.onSuccess(10005, deviceDetail);
        }
    }

    @Override
    public void unbindDevice(CSDeviceInfo deviceInfo, CSBaseListener listener) {
        // Only tears down the protocol work manager that bindDevice set up; the listener passed in
        // is not called.
        CSProtocolWorkManager.getInstance().onDestroy();
    }


    /**
     * 同步数据
     */
    @Override
    public void syncData(CSDeviceSyncDataConfig settingConfig, CSBaseListener listener) {
        // A null config, or a type with no case below, falls through to error 10036 with code
        // 3498. Each handled case returns first, so that error is not sent as well.
        if (null != settingConfig) {
            switch (settingConfig.getType()) {
                case CSDeviceSettingConfig.DEVICE_SETTING_TYPE_VERSION_INFO:
                    powerOff(listener);
                    return;
                // Starts an asynchronous UUID read whose result arrives as 10105 on the main
                // thread.
                case 12904:
                    fetchDeviceUuid(listener);
                    return;
                case 12905:
                    // 不处理，也不回调
                    return;
                // Starts an asynchronous algorithm-version read whose result arrives as 10014 on
                // the main thread.
                case CSDeviceSettingConfig.DEVICE_SETTING_TYPE_UTE_CS_VERSION_INFO:
                    fetchAlgorithmVersion(listener);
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
     * 设备信息设置  可以用来激活设备，不需要激活的，就可以放空
     */
    @Override
    public void setDeviceSetting(CSDeviceSettingConfig settingConfig, CSBaseListener listener) {
        // Same pattern as syncData: a null config, an unknown type or an unsuitable payload ends
        // at error 10037 with code 3498.
        if (null != settingConfig) {
            switch (settingConfig.getSettingType()) {

                case 12904:
                    // Type 12904 activates only when the payload is a CSDeviceActiveConfig; any
                    // other payload leaves the switch through break and gets the error below.
                    if (settingConfig.getSettingData() != null && settingConfig.getSettingData() instanceof CSDeviceActiveConfig) {
                        activateDevice((CSDeviceActiveConfig) settingConfig.getSettingData(), listener);
                        return;
                    }

                    break;
                // Reset goes through powerOff, which reports under 10106, not 10037.
                case CSDeviceSettingConfig.DEVICE_SETTING_TYPE_DEVICE_RESET:
                    powerOff(listener);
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
    public void startUpdate(CSDeviceUpdateConfig settingConfig, CSBaseListener listener) {

    }

    /**
     * Set when updateDevice accepts a run and cleared by that chain's onError or onComplete.
     * UpdateStartSubscriber and UpdateBlockListener read it before sending each block, so while it
     * is false no further block is sent. It is package-private for that reason.
     */
    boolean updating = false;
    /**
     * Wall-clock millis of the last accepted update; read only by the five-minute guard below.
     */
    private long updateStartTime = 0;

    /**
     * 升级  5分钟内正在进行的升级不能重新开始
     */
    @Override
    public void updateDevice(CSDeviceUpdateConfig settingConfig, CSUpdateListener listener) {
        // A running update blocks a new one for at most 300000 ms. With a start at t=0, a call at
        // t=200000 gets 3127, while a call at t=300001 is accepted even if updating is still true,
        // and the new run's UpdateStartSubscriber resets the shared offset and index.
        if (updating && System.currentTimeMillis() - updateStartTime <= 5 * 60 * 1000) {
            if (listener != null) {
                listener.onError(10016, 3127, "正在升级中，请等待完成再重新开始");
            }
            return;
        }
        // Both fields are set before the chain is built, so a second call made while this run is
        // still checking the file is already rejected.
        updating = true;
        updateStartTime = System.currentTimeMillis();

        // First step, run on an io thread through subscribeOn: it checks the connection (3405), a
        // non-empty path and an existing file (both 3137). Any of these errors goes straight to
        // the final onError.
        io.reactivex.Observable.create(new io.reactivex.ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(io.reactivex.ObservableEmitter<Integer> emitter) throws Exception {
                if (!CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState()) {
                    emitter.onError(new CSOkHttpError(3405, "请先连接设备"));
                    return;
                }
                if (TextUtils.isEmpty(settingConfig.getLocalFilePath())) {
                    emitter.onError(new CSOkHttpError(3137, "文件不存在，请确认后再试1"));
                    return;
                }
                File file = new File(settingConfig.getLocalFilePath());
                if (!file.exists()) {
                    emitter.onError(new CSOkHttpError(3137, "文件不存在，请确认后再试2"));
                    return;
                }
                // The emitted value is not read by the next step; it only triggers it.
                emitter.onNext(7);
                emitter.onComplete();

            }
        })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .delay(300, TimeUnit.MILLISECONDS)
                .flatMap(new io.reactivex.functions.Function<Integer, io.reactivex.ObservableSource<Integer>>() {
                    // Runs after the 300 ms delay, on RxJava's computation scheduler because delay
                    // switches threads. It unregisters any update listener left from an earlier
                    // run, then waits for the reply with cmd 1201 to the start command, with a
                    // 6000 ms send timeout.
                    @Override
                    public io.reactivex.ObservableSource<Integer> apply(Integer aa) throws Exception {
                        if (updateListener != null) {
                            DraraLorManager.getInstance().removeListener(updateListener);
                        }
                        CSLOG.d(LOG_TAG, "升级开始");
                        return io.reactivex.Observable.create(new io.reactivex.ObservableOnSubscribe<Integer>() {
                            @Override
                            public void subscribe(io.reactivex.ObservableEmitter<Integer> emitter) throws Exception {
                                updateListener = new CSCmdListener() {
                                    @Override
                                    public void onError(int cmd, int errorCode, String message) {
                                        // Each listener filters on its own cmd id, so replies
                                        // meant for other requests pass through without touching
                                        // this emitter.
                                        if (1201 == cmd) {
                                            emitter.onError(new CSOkHttpError(errorCode, message));
                                        }
                                    }

                                    @Override
                                    public void onSuccess(int cmd, Object response) {
                                        if (1201 == cmd) {
                                            emitter.onNext(8);
                                            emitter.onComplete();
                                        }
                                    }
                                };
                                // Registered before the send so that a reply coming back at once
                                // is not missed.
                                DraraLorManager.getInstance().addListener(updateListener);
                                DraraLorManager.getInstance().sendCmd(new CSUTEUpdateCSStartCmd(), 6000);
                            }
                        });
                    }
                })
                .flatMap(new io.reactivex.functions.Function<Integer, io.reactivex.ObservableSource<Integer>>() {
                    // Second step: it swaps the start-command listener for one waiting on cmd
                    // 1202, then sends the file's byte length in CSUTEUpdateCSFileInfoCmd with a
                    // 5000 ms timeout.
                    @Override
                    public io.reactivex.ObservableSource<Integer> apply(Integer aa) throws Exception {
                        if (updateListener != null) {
                            DraraLorManager.getInstance().removeListener(updateListener);
                        }
                        CSLOG.d(LOG_TAG, "升级文件信息发送开始");
                        return io.reactivex.Observable.create(new io.reactivex.ObservableOnSubscribe<Integer>() {
                            @Override
                            public void subscribe(io.reactivex.ObservableEmitter<Integer> emitter) throws Exception {
                                updateListener = new CSCmdListener() {
                                    @Override
                                    public void onError(int cmd, int errorCode, String message) {
                                        if (1202 == cmd) {
                                            emitter.onError(new CSOkHttpError(errorCode, message));
                                        }
                                    }

                                    @Override
                                    public void onSuccess(int cmd, Object response) {
                                        if (1202 == cmd) {

                                            emitter.onNext(9);
                                            emitter.onComplete();
                                        }
                                    }
                                };
                                DraraLorManager.getInstance().addListener(updateListener);
                                // The file is built again from the path instead of reusing the one
                                // checked in the first step, so its length is read when this
                                // command is sent.
                                File file = new File(settingConfig.getLocalFilePath());
                                DraraLorManager.getInstance().sendCmd(new CSUTEUpdateCSFileInfoCmd(file.length()), 5000);
                            }
                        });
                    }
                })
                .flatMap(new FileUpdateStep(this,settingConfig, listener))
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.Observer<CSUpdateProcessBean>() {
                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable d) {

                    }

                    // Progress goes through notifyUpdateProgress, so the only bean reaching onNext
                    // is UpdateBlockListener's final one for result 4, reported here as 10016
                    // success.
                    @Override
                    public void onNext(CSUpdateProcessBean val) {
                        if (listener != null) {
                            listener.onSuccess(10016, "升级成功");
                        }
                    }

                    // Clears updating so a new update may start at once, and unregisters whichever
                    // step's listener is current. A CSOkHttpError keeps its own type code, and any
                    // other throwable is reported as 4100.
                    @Override
                    public void onError(Throwable e) {
                        CSLOG.e(LOG_TAG, "升级出错了  " + e.toString());
                        updating = false;
                        if (updateListener != null) {
                            DraraLorManager.getInstance().removeListener(updateListener);
                            updateListener = null;
                        }
                        if (listener != null) {
                            if (e instanceof CSOkHttpError) {
                                listener.onError(10016, ((CSOkHttpError) e).getType(), e.getMessage());
                            } else {
                                listener.onError(10016, 4100, e.getMessage());
                            }
                        }
                    }

                    // Also runs when UpdateStartSubscriber or UpdateBlockListener completes
                    // because updating was false; no onNext comes before that, so the caller gets
                    // no further callback.
                    @Override
                    public void onComplete() {
                        CSLOG.d(LOG_TAG, "升级结束  onComplete");
                        updating = false;
                        if (updateListener != null) {
                            DraraLorManager.getInstance().removeListener(updateListener);
                            updateListener = null;
                        }
                    }
                });


    }


    /**
     * uuid 获取
     */
    private void fetchDeviceUuid(CSBaseListener baseListener) {

        // Checks the connection, then sends CSUTEGetActiveDeviceCmd and waits up to 3000 ms for
        // the reply with cmd 1001. There is no delay operator, so subscribeOn keeps both steps on
        // an io thread.
        io.reactivex.Observable.create(new io.reactivex.ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(io.reactivex.ObservableEmitter<String> emitter) throws Exception {
                // Unregisters a listener that a previous UUID read left behind, before the
                // connection check can end this run.
                if (null != uuidListener) {
                    DraraLorManager.getInstance().removeListener(uuidListener);
                }
                if (!CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState()) {
                    emitter.onError(new CSOkHttpError(3405, "设备未连接"));
                    return;
                }
                // The empty string only triggers the next step; its value is not read.
                emitter.onNext("");
                emitter.onComplete();
            }
        })

                .flatMap(new io.reactivex.functions.Function<String, io.reactivex.ObservableSource<String>>() {
                    @Override
                    public io.reactivex.ObservableSource<String> apply(String o) throws Exception {
                        if (null != uuidListener) {
                            DraraLorManager.getInstance().removeListener(uuidListener);
                        }
                        CSLOG.d(LOG_TAG, "获取UUID开始");
                        return io.reactivex.Observable.create(new io.reactivex.ObservableOnSubscribe<String>() {
                            @Override
                            public void subscribe(io.reactivex.ObservableEmitter<String> emitter) throws Exception {
                                // A reply that is not a ZFActivateStateSNUUIDStateResponse fails
                                // with 3115; a matching one emits its active UUID, which becomes
                                // the 10105 success value.
                                uuidListener = new CSCmdListener() {
                                    @Override
                                    public void onError(int cmd, int errorCode, String message) {
                                        if (1001 == cmd) {
                                            emitter.onError(new CSOkHttpError(errorCode, message));
                                        }
                                    }

                                    @Override
                                    public void onSuccess(int cmd, Object response) {
                                        if (1001 == cmd) {
                                            if (null != response && response instanceof ZFActivateStateSNUUIDStateResponse) {
                                                // 获得的UUID 可以是字符串 可以经过http 请求获取到激活
                                                ZFActivateStateSNUUIDStateResponse mActivateStateResponse = (ZFActivateStateSNUUIDStateResponse) response;
                                                CSLOG.d(LOG_TAG, "获取版本号成功:" + mActivateStateResponse.getActiveUuid());
                                                emitter.onNext(mActivateStateResponse.getActiveUuid());
                                                emitter.onComplete();
                                            } else {
                                                CSLOG.d(LOG_TAG, "获取版本号失败");
                                                emitter.onError(new CSOkHttpError(3115, "获取失败"));
                                            }
                                        }
                                    }
                                };
                                // Registered before the send so a prompt reply reaches the
                                // emitter.
                                DraraLorManager.getInstance().addListener(uuidListener);
                                DraraLorManager.getInstance().sendCmd(new CSUTEGetActiveDeviceCmd(), 3000);
                            }
                        });
                    }
                })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.Observer<String>() {
                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable d) {

                    }

                    @Override
                    public void onNext(String val) {
                        if (baseListener != null) {
                            baseListener.onSuccess(10105, val);
                        }
                    }

                    // A throwable other than CSOkHttpError is reported with the fixed type 3115
                    // and message, not its own text.
                    @Override
                    public void onError(Throwable e) {
                        if (baseListener != null) {
                            if (e instanceof CSOkHttpError) {
                                baseListener.onError(10105, ((CSOkHttpError) e).getType(), e.getMessage());
                            } else {
                                baseListener.onError(10105, 3115, "获取失败");
                            }
                        }
                        // Unregisters after the callback and nulls the field, so the next UUID
                        // read has nothing to remove.
                        if (null != uuidListener) {
                            DraraLorManager.getInstance().removeListener(uuidListener);
                            uuidListener = null;
                        }
                    }

                    @Override
                    public void onComplete() {
                        if (null != uuidListener) {
                            DraraLorManager.getInstance().removeListener(uuidListener);
                            uuidListener = null;
                        }
                    }
                });

    }

    /**
     * Cleared by the first device step of activateDevice when a manual activation (isAuto 0) reads
     * activeState 1. The two steps after it read this field to decide whether to skip the server
     * request and the activate command.
     */
    boolean activatePending = true;
    /**
     * Each of activateDevice, fetchDeviceUuid and fetchAlgorithmVersion keeps its own listener, so
     * starting one of them removes only the listener an earlier run of the same request left
     * registered, never one of another request still in progress.
     */
    CSCmdListener activeListener = null;
    CSCmdListener uuidListener = null;
    CSCmdListener versionListener = null;


    /**
     * 激活设备
     */
    private void activateDevice(CSDeviceActiveConfig resetActiveConfig, CSBaseListener listener) {
        // Activates the device step by step. It checks the connection and waits 500 ms, reads the
        // activation state and UUID (cmd 11), asks the server for activation data and sends it to
        // the device (cmd 10), waits 5 seconds, then checks that the status reply (cmd 1001) is
        // "01". Each step starts by unregistering the previous step's activeListener.
        io.reactivex.Observable.create(new io.reactivex.ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(io.reactivex.ObservableEmitter<String> emitter) throws Exception {
                if (null != activeListener) {
                    DraraLorManager.getInstance().removeListener(activeListener);
                }
                // Not connected ends the run with 10104 and type 3405.
                if (!CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState()) {
                    emitter.onError(new CSOkHttpError(3405, "设备未连接"));
                    return;
                }
                emitter.onNext("");
                emitter.onComplete();
            }
        })
                .delay(500, TimeUnit.MILLISECONDS)

                .flatMap(new io.reactivex.functions.Function<String, io.reactivex.ObservableSource<String>>() {
                    @Override
                    public io.reactivex.ObservableSource<String> apply(String o) throws Exception {
                        if (null != activeListener) {
                            DraraLorManager.getInstance().removeListener(activeListener);
                        }
                        CSLOG.d(LOG_TAG, "获取UUID开始");
                        return io.reactivex.Observable.create(new io.reactivex.ObservableOnSubscribe<String>() {
                            @Override
                            public void subscribe(io.reactivex.ObservableEmitter<String> emitter) throws Exception {
                                // Waits for reply cmd 11 to CSUTEGetActiveDeviceCmd, with a 5000
                                // ms timeout; a reply of any other type fails with 3115.
                                activeListener = new CSCmdListener() {
                                    @Override
                                    public void onError(int cmd, int errorCode, String message) {
                                        if (11 == cmd) {
                                            emitter.onError(new CSOkHttpError(errorCode, message));
                                        }
                                    }

                                    @Override
                                    public void onSuccess(int cmd, Object response) {
                                        if (11 == cmd) {
                                            if (null != response && response instanceof ZFActivateStateSNUUIDStateResponse) {
                                                // 获得的UUID 可以是字符串 可以经过http 请求获取到激活
                                                ZFActivateStateSNUUIDStateResponse mActivateStateResponse = (ZFActivateStateSNUUIDStateResponse) response;
                                                CSLOG.d(LOG_TAG, "获取UUID成功:" + mActivateStateResponse.getActiveUuid());

                                                // Only a manual activation (isAuto 0) of a device
                                                // that reports state 1 clears the flag; with any
                                                // other isAuto, or another state, the flag keeps its
                                                // current value.
                                                if ((0 == resetActiveConfig.getIsAuto()) && 1 == mActivateStateResponse.getActiveState()) {
                                                    activatePending = false;
                                                }
                                                // The UUID is passed on even in the skip case, where
                                                // the next step does not use it.
                                                emitter.onNext(mActivateStateResponse.getActiveUuid());
                                                emitter.onComplete();
                                            } else {
                                                CSLOG.d(LOG_TAG, "获取UUID失败");
                                                emitter.onError(new CSOkHttpError(3115, "获取失败"));
                                            }
                                        }
                                    }
                                };
                                DraraLorManager.getInstance().addListener(activeListener);
                                DraraLorManager.getInstance().sendCmd(new CSUTEGetActiveDeviceCmd(), 5000);
                            }
                        });
                    }
                })

                .flatMap(new io.reactivex.functions.Function<String, io.reactivex.ObservableSource<CSBaseNetResponse>>() {
                    // Server step, on the computation thread left by the earlier delay.
                    @Override
                    public io.reactivex.ObservableSource<CSBaseNetResponse> apply(String macs) throws Exception {
                        if (null != activeListener) {
                            DraraLorManager.getInstance().removeListener(activeListener);
                        }
                        // Skip case: an empty CSBaseNetResponse is emitted so the next step still
                        // runs; that step checks the same condition and does not read the
                        // response.
                        if (0 == resetActiveConfig.getIsAuto() && !activatePending) {
                            return io.reactivex.Observable.just(new CSBaseNetResponse());
                        } else {
                            // Parameters: the logged-in user's pid, the app multi-key, the UUID
                            // read from the device as encryption_uuid, the license built from the
                            // connected device id as sn (left out when empty), and the config's
                            // device source.
                            HashMap<String, String> paramMap = new HashMap<>();
                            paramMap.put("pid", "" + DraraLorAccountManager.getInstance().getLoginUserInfo().getPid());
                            paramMap.put("appkey", DraraLorBase.getInstance().getAppMultiKey());
                            paramMap.put("encryption_uuid", macs);

                            String sn = DeviceSettingController.buildLicense(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDeviceId());
                            if (!TextUtils.isEmpty(sn)) {
                                paramMap.put("sn", sn);
                            }
                            paramMap.put("data_source", "" + resetActiveConfig.getDeviceSource());
                            CSLOG.d(LOG_TAG, paramMap.toString());
                            // Sent through the SDK's shared RxAsyncHttpClient with the timeout
                            // flag on; its emission is the CSBaseNetResponse checked in the next
                            // step.
                            return DraraLorBase.getInstance().mRxAsyncHttpClient.sendRequest(new CSRequest.RequestBuilder().setReqHost(0).setRequestType(2).setUrlId(R.string.cs_sdk_active_device_sn_and_uuid).setParam(paramMap).setIsTimeout(true));
                        }
                    }
                })
                .flatMap(new io.reactivex.functions.Function<CSBaseNetResponse, io.reactivex.ObservableSource<String>>() {
                    @Override
                    public io.reactivex.ObservableSource<String> apply(CSBaseNetResponse csResponse) throws Exception {
                        if (null != activeListener) {
                            DraraLorManager.getInstance().removeListener(activeListener);
                        }
                        // Repeats the skip test from the previous step, so a skipped run emits a
                        // fixed string and goes on to the delayed status check without sending the
                        // activate command.
                        if (0 == resetActiveConfig.getIsAuto() && !activatePending) {
                            return io.reactivex.Observable.just("is Actived");
                        } else if (null == csResponse || csResponse.getCode() != 0 || null == csResponse.getData()) {
                            throw new CSOkHttpError(csResponse.getCode(), csResponse.getMsg());
                        } else {
                            // The server's data, as text, is the payload of CSUTEActiveDeviceCmd.
                            final String macs = csResponse.getData().toString();
                            CSLOG.d(LOG_TAG, "激活开始");
                            return io.reactivex.Observable.create(new io.reactivex.ObservableOnSubscribe<String>() {
                                @Override
                                public void subscribe(io.reactivex.ObservableEmitter<String> emitter) throws Exception {
                                    activeListener = new CSCmdListener() {
                                        @Override
                                        public void onError(int cmd, int errorCode, String message) {
                                            if (10 == cmd) {
                                                emitter.onError(new CSOkHttpError(errorCode, message));
                                            }
                                        }

                                        @Override
                                        public void onSuccess(int cmd, Object response) {
                                            // Any success reply for cmd 10 counts as done; its
                                            // content is not read.
                                            if (10 == cmd) {
                                                emitter.onNext("OK");
                                                emitter.onComplete();
                                            }
                                        }
                                    };
                                    DraraLorManager.getInstance().addListener(activeListener);
                                    DraraLorManager.getInstance().sendCmd(new CSUTEActiveDeviceCmd(macs), 5000);
                                }
                            });
                        }
                    }
                })
                .delay(5, TimeUnit.SECONDS)
                .flatMap(new io.reactivex.functions.Function<String, io.reactivex.ObservableSource<String>>() {
                    // Runs 5 seconds after the activate step or the skip, then reads the device
                    // status with a 5000 ms timeout. A response whose text is "01" in any letter
                    // case succeeds, other text fails with 3499, and a null response fails with
                    // 1006.
                    @Override
                    public io.reactivex.ObservableSource<String> apply(String s) throws Exception {
                        if (null != activeListener) {
                            DraraLorManager.getInstance().removeListener(activeListener);
                        }
                        CSLOG.d(LOG_TAG, "获取UUID开始");
                        return io.reactivex.Observable.create(new io.reactivex.ObservableOnSubscribe<String>() {
                            @Override
                            public void subscribe(io.reactivex.ObservableEmitter<String> emitter) throws Exception {
                                activeListener = new CSCmdListener() {
                                    @Override
                                    public void onError(int cmd, int errorCode, String message) {
                                        if (1001 == cmd) {
                                            emitter.onError(new CSOkHttpError(errorCode, message));
                                        }
                                    }

                                    @Override
                                    public void onSuccess(int cmd, Object response) {
                                        if (1001 == cmd) {
                                            if (null != response) {
                                                // "01" 表示已激活
                                                if (response.toString().equalsIgnoreCase("01")) {
                                                    emitter.onNext("");
                                                    emitter.onComplete();
                                                } else {
                                                    emitter.onError(new CSOkHttpError(3499, "激活并未成功"));
                                                }
                                            } else {
                                                emitter.onError(new CSOkHttpError(1006, "收到数据为空，异常"));
                                            }
                                        }
                                    }
                                };
                                DraraLorManager.getInstance().addListener(activeListener);
                                DraraLorManager.getInstance().sendCmd(new CSUTEGetActiveDeviceStatusCmd(), 5000);
                            }
                        });
                    }
                })
                .flatMap(new io.reactivex.functions.Function<String, io.reactivex.ObservableSource<String>>() {
                    // Only logs and passes on an empty string, so a successful activation reports
                    // 10104 with "" rather than the UUID.
                    @Override
                    public io.reactivex.ObservableSource<String> apply(String s) throws Exception {
                        CSLOG.d(LOG_TAG, "关机开始");
                        return io.reactivex.Observable.just("");
                    }
                })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.Observer<String>() {
                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable d) {

                    }

                    @Override
                    public void onNext(String s) {
                        if (listener != null) {
                            listener.onSuccess(10104, s);
                        }

                    }

                    // Errors keep their CSOkHttpError type, so a server failure reports the
                    // server's code and a device failure the device's error code; anything else
                    // becomes 3115.
                    @Override
                    public void onError(Throwable e) {
                        if (listener != null) {
                            if (e instanceof CSOkHttpError) {
                                listener.onError(10104, ((CSOkHttpError) e).getType(), e.getMessage());
                            } else {
                                listener.onError(10104, 3115, "获取失败");
                            }
                        }
                        // Cleans up after the callback so a later activation starts with no
                        // listener of this run registered.
                        if (null != activeListener) {
                            DraraLorManager.getInstance().removeListener(activeListener);
                            activeListener = null;
                        }
                    }

                    @Override
                    public void onComplete() {
                        if (null != activeListener) {
                            DraraLorManager.getInstance().removeListener(activeListener);
                            activeListener = null;
                        }
                    }
                });

    }

    /**
     * Current update-step listener, shared with FileUpdateStep and UpdateStartSubscriber. Each
     * step unregisters the previous value before storing and registering a new one, so through
     * this field at most one update listener is registered at a time.
     */
    CSCmdListener updateListener = null;
    /**
     * 1-based number of the last block sent; UpdateStartSubscriber sets it to 1 for the first
     * block, and UpdateBlockListener raises it by one per acknowledged block.
     */
    int packageIndex;
    /**
     * Byte length of the update file, captured when block sending starts and used for the block
     * count and progress.
     */
    long fileLength;
    /**
     * Byte offset of the next block to read. It grows by MAX_FILE_DATA_LENGTH after each send, so
     * after block k it equals k times that length, even when the last block is shorter.
     */
    long updateOffset;

    /**
     * Read only to fill the second field of the progress bean, as sentPackageCount + 1.
     */
    int sentPackageCount = 0;
    private int retryCount = 0;

    /**
     * Moves to the Android main thread by emitting one item there, then calls onUpdating with the
     * bean's progress and state, plus its data when present or else its state text.
     * UpdateBlockListener calls this for every acknowledged block.
     */
    protected void notifyUpdateProgress(final CSUpdateListener listener, final CSUpdateProcessBean updateProcessBean) {
        io.reactivex.Observable.just(1)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.Observer<Integer>() {
                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable d) {

                    }

                    @Override
                    public void onNext(Integer socketState) {
                        if (null != listener) {
                            if (null != updateProcessBean.getData()) {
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
     * 数据解析
     *
     * @param protocolData
     */
    @Override
    public void parseData(byte[] protocolData, int dataCount, String actionMAC) {
        // Does no parsing itself: the raw bytes, count and MAC go to the UTE active protocol
        // helper together with the work manager's event bus.
        DraraLorProtocolHelperFactory.getProtocolHelper(CSConstant.PROTOCOL_TYPE_UTE_ACTIVE).handleData(protocolData, dataCount, actionMAC, CSProtocolWorkManager.getInstance().getmEventBus());
    }

    /**
     * 关机
     */
    private void powerOff(CSBaseListener listener) {
        // The reset command is sent without waiting for a reply, so success 10106 means only that
        // it was sent. Not connected gives 3405 and an uninitialized manager 105. A null listener
        // is skipped.
        if (!CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState()) {
            if (listener != null) {
                listener.onError(10106, 3405, "设备未连接");
            }
            return;
        }
        try {
            DraraLorManager.getInstance().sendCmdNoTimeOut(new CSUTEResetDeviceCmd());
            if (listener != null) {
                listener.onSuccess(10106, null);
            }
        } catch (CSNoInitException e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onError(10106, 105, "没有初始化");
            }
        }
    }

    /**
     * 算法版本号获取
     */
    private void fetchAlgorithmVersion(CSBaseListener baseListener) {
        // Same shape as fetchDeviceUuid, plus a 300 ms delay after the connection check. It sends
        // CSUTEGetCSVersionCmd, waits up to 3000 ms for reply cmd 1200, and hands the whole
        // ZFVersionResponse to the caller as 10014; a reply of another type fails with 3115.
        io.reactivex.Observable.create(new io.reactivex.ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(io.reactivex.ObservableEmitter<String> emitter) throws Exception {
                // Unregisters a listener that an earlier version read left registered.
                if (null != versionListener) {
                    DraraLorManager.getInstance().removeListener(versionListener);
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
                .flatMap(new io.reactivex.functions.Function<String, io.reactivex.ObservableSource<ZFVersionResponse>>() {
                    @Override
                    public io.reactivex.ObservableSource<ZFVersionResponse> apply(String o) throws Exception {
                        // Runs on the computation thread after the delay; removes the listener
                        // again in case one was set in the meantime.
                        if (null != versionListener) {
                            DraraLorManager.getInstance().removeListener(versionListener);
                        }
                        CSLOG.d(LOG_TAG, "获取长桑算法版本号");
                        return io.reactivex.Observable.create(new io.reactivex.ObservableOnSubscribe<ZFVersionResponse>() {
                            @Override
                            public void subscribe(io.reactivex.ObservableEmitter<ZFVersionResponse> emitter) throws Exception {
                                versionListener = new CSCmdListener() {
                                    @Override
                                    public void onError(int cmd, int errorCode, String message) {
                                        if (1200 == cmd) {
                                            emitter.onError(new CSOkHttpError(errorCode, message));
                                        }
                                    }

                                    @Override
                                    public void onSuccess(int cmd, Object response) {
                                        if (1200 == cmd) {
                                            if (null != response && response instanceof ZFVersionResponse) {
                                                ZFVersionResponse mZFVersionResponse = (ZFVersionResponse) response;
                                                CSLOG.d(LOG_TAG, "获取版本号成功:" + mZFVersionResponse.getVersion());
                                                emitter.onNext(mZFVersionResponse);
                                                emitter.onComplete();
                                            } else {
                                                CSLOG.d(LOG_TAG, "获取版本号失败");
                                                emitter.onError(new CSOkHttpError(3115, "获取失败"));
                                            }
                                        }
                                    }
                                };
                                // Registered before the send so the reply is not missed.
                                DraraLorManager.getInstance().addListener(versionListener);
                                DraraLorManager.getInstance().sendCmd(new CSUTEGetCSVersionCmd(), 3000);
                            }
                        });
                    }
                })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.Observer<ZFVersionResponse>() {
                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable d) {

                    }

                    @Override
                    public void onNext(ZFVersionResponse val) {
                        if (baseListener != null) {
                            baseListener.onSuccess(10014, val);
                        }
                    }

                    // A non-CSOkHttpError throwable is reported with the fixed type 3115.
                    @Override
                    public void onError(Throwable e) {
                        if (baseListener != null) {
                            if (e instanceof CSOkHttpError) {
                                baseListener.onError(10014, ((CSOkHttpError) e).getType(), e.getMessage());
                            } else {
                                baseListener.onError(10014, 3115, "获取失败");
                            }
                        }
                        // Unregisters and nulls the field after the callback so the next version
                        // read has nothing to remove.
                        if (null != versionListener) {
                            DraraLorManager.getInstance().removeListener(versionListener);
                            versionListener = null;
                        }
                    }

                    @Override
                    public void onComplete() {
                        if (null != versionListener) {
                            DraraLorManager.getInstance().removeListener(versionListener);
                            versionListener = null;
                        }
                    }
                });
    }
}

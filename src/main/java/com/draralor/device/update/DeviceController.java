/*
 * Connects to a device and runs its setup, reads and writes the device's settings, and checks for,
 * downloads and flashes firmware, all through ZF*Cmd commands sent via DraraLorManager. Most
 * device operations are one RxJava chain: each step registers a CSCmdListener, sends one command
 * with a timeout, and turns the reply of the matching type into onNext/onComplete or a
 * CSOkHttpError. The chain's final Observer then reports to the caller's listener on the main
 * thread, tagged with an operation code, and removes the listener. Each operation keeps its
 * current listener in its own field, so a repeat call removes the earlier call's listener before
 * adding a new one. bindDevice and updateDevice also share the flags isConnecting and isUpgrading,
 * and updateDevice uses fileCount and currentFileIndex to walk through the unzipped firmware files
 * one at a time.
 */
package com.draralor.device.update;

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
import com.draralor.bean.protocol.zf1.bean.cmd.common.ZFGetLongSitCmd;
import com.draralor.bean.protocol.zf1.bean.cmd.common.ZFGetStepTargetCmd;
import com.draralor.bean.protocol.zf1.bean.cmd.common.ZFGetVersionCmd;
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
import com.draralor.bean.protocol.zf1.bean.cmd.license.ZFGetLicenseCmd;
import com.draralor.bean.protocol.zf1.bean.cmd.license.ZFResetLicenseCmd;
import com.draralor.bean.protocol.zf1.bean.cmd.license.ZFWriteLicenseCmd;
import com.draralor.bean.protocol.zf1.bean.cmd.measure.ZFLowPowerCmd;
import com.draralor.bean.protocol.zf1.bean.cmd.update.ZFR1CpressIAPOnOffCmd;
import com.draralor.bean.protocol.zf1.bean.cmd.update.ZFSendFileStateCmd;
import com.draralor.bean.protocol.zf1.bean.response.common.ZFVersionResponse;
import com.draralor.bean.protocol.zf1.bean.response.common.ZFWorkStateResponse;
import com.draralor.bean.protocol.zf1.bean.response.license.ZFLicenseResponse;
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
import com.draralor.three.sdk.DraraLorAccountManager;
import com.draralor.three.sdk.DraraLorBase;
import com.draralor.three.sdk.DraraLorManager;
import com.draralor.crypto.HashUtils;
import com.draralor.utils.CSDateFormatUtil;
import com.draralor.utils.CSHex;
import com.draralor.utils.CSJSONParseUtil;
import com.draralor.utils.CSLOG;
import com.draralor.utils.CSPreferenceSettingUtils;
import com.draralor.utils.CSZipUtil;
import com.draralor.utils.file.CSFileUtils;

import io.reactivex.Emitter;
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
 * 设备的适配业务逻辑
 */

public class DeviceController  implements DeviceOperator, CSConnectListener {

    /**
     * Log tag passed to every CSLOG call in this class.
     */
    static final String TAG = "a";

    // Firmware transfer state: lastEventTime is the file length in bytes, lastSyncTime the offset
    // of the next 243-byte packet, retryCount the index of the packet being sent.
    public long lastSyncTime;
    public long lastEventTime;
    public int retryCount;

    /**
     * True while a bindDevice chain is running, and a second bindDevice that finds it true is
     * refused with 3421. The chain's onNext, onError and onComplete each clear it. bindDevice also
     * clears it once lastConnectTime is more than 30 seconds old, so a chain that never ends
     * cannot block connecting for good.
     */
    protected boolean isConnecting = false;
    /**
     * Wall-clock millis of the last accepted bindDevice call; read only by the 30-second stale
     * check at the start of bindDevice.
     */
    protected long lastConnectTime = 0;

    /**
     * Each field holds the listener currently registered with DraraLorManager for one operation.
     * It is removed before being replaced and set to null when that operation's chain ends.
     */
    public CSCmdListener connectListener; // 连接设备监听
    /**
     * Shared by every step of updateDevice and sendUpdateFile. Each step removes the listener
     * stored here by the step before it and stores its own, so the previous step's listener is
     * gone before the next command is sent. The final Observer removes it and sets it to null.
     */
    public CSCmdListener updateListener;// 升级设备监听
    protected CSCmdListener serialWriteListener;// 写入序列号监听
    protected CSCmdListener licenseListener;// 序列号监听
    protected CSCmdListener versionListener;// 版本号监听

    protected CSCmdListener workStateListener;// 电量状态获取监听

    protected CSCmdListener notifyGetListener;// 通知开关获取监听
    protected CSCmdListener notifySetListener;// 通知设置监听

    protected CSCmdListener findWatchListener;//找手表监听

    protected CSCmdListener notifyContentListener;// 通知内容设置监听
    protected CSCmdListener stepTargetGetListener;// 计步目标获取监听
    protected CSCmdListener stepTargetSetListener;// 计步目标设置监听
    protected CSCmdListener weatherListener;// 天气设置监听

    protected CSCmdListener alarmListener;// 闹钟获取监听
    protected CSCmdListener alarmSetListener;// 闹钟设置监听
    protected CSCmdListener sitTipsListener;// 久坐监听
    protected CSCmdListener longSitListener;// 久坐获取监听

    /**
     * Position of the file being flashed. updateDevice sets it to 0 just before it builds the file
     * sequence, and sendUpdateFile reads it to work out the progress percentage and the "file n of
     * count" value.
     */
    public int currentFileIndex = 0;// 文件下载索引
    protected long upgradeStartTime = 0;// 设备升级开始时间
    /**
     * Number of files found in the unzipped package. It is sent to the device in every
     * ZFSendFileStateCmd. A count of 0 throws before any file step runs, so the division by count
     * in sendUpdateFile never divides by zero.
     */
    public int fileCount = 0;// 需要升级文件数量
    /**
     * startUpdate clears this list before each server check.
     */
    protected ArrayList<CSUpdateDevice> updateDevices = new ArrayList<>();//升级文件集合
    /**
     * Set when updateDevice starts and cleared when its chain ends in onError or onComplete;
     * bindDevice also clears it. The file-sending steps read it just before each command. When it
     * is false they complete without sending anything, and the remaining steps pass through empty.
     */
    public boolean isUpgrading = false;//是否处在升级中的标记

    /**
     * Protected so a subclass can extend the controller, but getInstance always returns the plain
     * DeviceController built by the holder.
     */
    protected DeviceController() {
    }

    /**
     * Lazy singleton. The holder class, and with it the instance, is initialised on the first
     * call. JVM class initialisation creates it only once, even when the first calls come from
     * several threads at the same time.
     */
    public static DeviceController getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        private static DeviceController INSTANCE = new DeviceController();
    }

    /**
     * The CSConnectListener callbacks below have empty bodies, so scan and connection events
     * reaching this controller change none of its state.
     */
    @Override
    public void onEnableBluetooth(boolean enable) {
        // 是否开启了蓝牙

    }

    @Override
    public void onStopScan(int errorType) {
        // 扫描结束

    }

    @Override
    public void onScanDevice(CSDeviceInfo device) {
        // 扫描结果回调

    }

    @Override
    public void onConnected(CSDeviceInfo Device) {
        //连接结果回调

    }

    @Override
    public void onDisconnected(String deviceId, int type, String msg) {
        //断开连接回调

    }

    /**
     * Runs the connect handshake for info as one chain: protocol setup, pin code, work state,
     * activation when needed, time sync, version and weather, with a short delay before each step.
     * Only one handshake runs at a time. The caller's listener gets onSuccess(10005, info) when
     * the chain completes, or onError(10005, code, message) after the device has been unbound.
     */
    @Override
    public void bindDevice(final CSDeviceInfo info, final CSBaseListener listener) {

        // Stops any upgrade in progress from sending further files, because the file steps of
        // updateDevice check isUpgrading before each command.
        isUpgrading = false;//连接时，要重置属性为false
        // Drops the in-flight flag when the last accepted call is more than 30 seconds old.
        // Example: a call accepted at t and a second call at t+20 s while it still runs gets 3421.
        // A call at t+31 s clears the flag and starts a new handshake.
        if((System.currentTimeMillis() - lastConnectTime) > 30 * 1000){
            isConnecting = false;
        }

        if (!isConnecting) {
            // Both fields are set before the chain is built, so a call that arrives while this
            // handshake runs finds isConnecting true.
            lastConnectTime = System.currentTimeMillis();
            isConnecting = true;
            // 协议分发处理
            CSProtocolWorkManager.getInstance().initProtocolWorkManager(info.getDeviceConnectType(), CSConstant.PROTOCOL_TYPE_NEW_CHANG_SANG_COMMON, info.getDataSource());
            // Starts on the io scheduler after 200 ms. delay emits on RxJava's computation
            // scheduler by default, so the later steps run there until observeOn moves the result
            // to the main thread. Each step passes info on only when its device reply arrives. A
            // failure in any step skips all the later steps and goes straight to the Observer's
            // onError.
            Observable.just(info)
                    .delay(200, TimeUnit.MILLISECONDS)
                    .subscribeOn(Schedulers.io())
                    .flatMap(new Function<CSDeviceInfo, ObservableSource<CSDeviceInfo>>() {
                        @Override
                        public ObservableSource<CSDeviceInfo> apply(final CSDeviceInfo info) throws Exception {

                            // Removes the listener left by an earlier bind so it no longer reacts
                            // to this handshake's replies.
                            if (connectListener != null) {
                                DraraLorManager.getInstance().removeListener(connectListener);
                            }

                            CSLOG.d(TAG, "开始发送连接密码");
                            return Observable.create(new ObservableOnSubscribe<CSDeviceInfo>() {
                                @Override
                                public void subscribe(final ObservableEmitter<CSDeviceInfo> emitter) throws Exception {
                                    // Replies arrive through DraraLorManager listeners, not as
                                    // return values. This listener acts only on type 22 and
                                    // ignores every other type passed to it.
                                    connectListener = new CSCmdListener() {
                                        // The counter belongs to this listener object, so each new
                                        // handshake gets one resend of its own.
                                        int pinRetries = 0;

                                        @Override
                                        public void onSuccess(int type, Object parameter) {
                                            if (type == 22) {
                                                CSLOG.d(TAG, "发送连接密码成功");
                                                if (!emitter.isDisposed()) {
                                                    emitter.onNext(info);
                                                    emitter.onComplete();
                                                }
                                            }
                                        }

                                        @Override
                                        public void onError(int type, int errorCode, String errorMsg) {
                                            if (type == 22) {
                                                // Error 102 gets one resend of the pin code, and a
                                                // second 102 falls to the last branch and fails the
                                                // chain. Error 110 is treated like success and lets
                                                // the handshake go on. Any other code fails the
                                                // chain with that code and message.
                                                if (errorCode == 102 && pinRetries <= 0) {
                                                    // 只重发一次连接密码
                                                    pinRetries++;
                                                    try {
                                                        // The resend goes through the same registered
                                                        // listener, so its reply is handled by these
                                                        // branches again with pinRetries already 1.
                                                        DraraLorManager.getInstance().sendCmd(new ZFSendConnectPinCodeCmd(), 3000);
                                                    } catch (CSNoInitException e) {
                                                        e.printStackTrace();
                                                    }
                                                } else if (errorCode == 110) {
                                                    if (!emitter.isDisposed()) {
                                                        emitter.onNext(info);
                                                        emitter.onComplete();
                                                    }
                                                } else {
                                                    emitter.onError(new CSOkHttpError(errorCode, errorMsg));
                                                }
                                            }
                                        }
                                    };
                                    // The listener is added before the command is sent, so a fast
                                    // reply cannot arrive while nothing is listening.
                                    DraraLorManager.getInstance().addListener(connectListener);
                                    DraraLorManager.getInstance().sendCmd(new ZFSendConnectPinCodeCmd(), 3000);
                                }
                            });

                        }
                    })
                    .delay(150, TimeUnit.MILLISECONDS)
                    .flatMap(new WorkStateFetch(this, info))
                    .delay(150, TimeUnit.MILLISECONDS)
                    .flatMap(new Function<CSDeviceInfo, ObservableSource<CSDeviceInfo>>() {
                        @Override
                        public ObservableSource<CSDeviceInfo> apply(final CSDeviceInfo info) throws Exception {
                            // Removes whatever listener connectListener holds from the earlier
                            // steps before this step picks one of three paths.
                            if (connectListener != null) {
                                DraraLorManager.getInstance().removeListener(connectListener);
                            }

                            // A work state of 4 on the incoming info sends an activation request.
                            // Any other state goes on to the user-id comparison below.
                            if (info != null && info.getWorkState() == 4) {
                                CSLOG.d(TAG, "激活设备");
                                return Observable.create(new ObservableOnSubscribe<CSDeviceInfo>() {
                                    @Override
                                    public void subscribe(final ObservableEmitter<CSDeviceInfo> emitter) throws Exception {


                                        connectListener = new CSCmdListener() {
                                            @Override
                                            public void onSuccess(int type, Object parameter) {
                                                if (type == 135) {
                                                    CSLOG.d(TAG, "激活状态：" + parameter);
                                                    // The reply parameter is cast to int. 1 means the
                                                    // activation was accepted and the chain goes on; any
                                                    // other value fails the chain with 3499.
                                                    if ((int) parameter == 1) {
                                                        if (!emitter.isDisposed()) {
                                                            emitter.onNext(info);
                                                            emitter.onComplete();
                                                        }
                                                    } else {
                                                        emitter.onError(new CSOkHttpError(3499, "用户不同意激活"));
                                                    }

                                                }
                                            }

                                            @Override
                                            public void onError(int type, int errorCode, String errorMsg) {
                                                // Errors are matched on type 135 or 10. Code 110
                                                // again counts as success, and any other code ends
                                                // the chain.
                                                if (type == 135 || type == 10) {

                                                    if (errorCode == 110) {
                                                        if (!emitter.isDisposed()) {
                                                            emitter.onNext(info);
                                                            emitter.onComplete();
                                                        }
                                                    } else {
                                                        emitter.onError(new CSOkHttpError(errorCode, errorMsg));
                                                    }
                                                }
                                            }
                                        };
                                        DraraLorManager.getInstance().addListener(connectListener);
                                        // Activation sends the logged-in user's pid as a string
                                        // and the user's full name. Its 20000 ms timeout is much
                                        // longer than the 3000–4000 ms used by the other handshake
                                        // steps.
                                        DraraLorManager.getInstance().sendCmd(new ZFSendActivateCmd("" + DraraLorAccountManager.getInstance().getLoginUserInfo().getPid(), DraraLorAccountManager.getInstance().getLoginUserInfo().getFullName(), 1), 20000);

                                    }
                                });
                            }


                            // loginId stays an empty string when no user is logged in.
                            String loginId = "";
                            if (DraraLorAccountManager.getInstance().getLoginUserInfo() != null) {

                                loginId = "" + DraraLorAccountManager.getInstance().getLoginUserInfo().getPid();
                            }
                            CSLOG.d(TAG, "登录userId：" + loginId + ",设备userId：" + info.getUserId());
                            // Reactivation when the ids differ uses the same listener logic and
                            // command as the work-state-4 branch. Example: pid 42 gives loginId
                            // "42". A device user id of "42" skips this branch, while "7", an
                            // empty string or null enters it, because equalsIgnoreCase returns
                            // false for null.
                            if (!loginId.equalsIgnoreCase(info.getUserId())) {
                                CSLOG.i(TAG, "重新激活");
                                return Observable.create(new ObservableOnSubscribe<CSDeviceInfo>() {
                                    @Override
                                    public void subscribe(final ObservableEmitter<CSDeviceInfo> emitter) throws Exception {


                                        connectListener = new CSCmdListener() {
                                            @Override
                                            public void onSuccess(int type, Object parameter) {
                                                if (type == 135) {
                                                    CSLOG.d(TAG, "激活状态：" + parameter);
                                                    if ((int) parameter == 1) {
                                                        if (!emitter.isDisposed()) {
                                                            emitter.onNext(info);
                                                            emitter.onComplete();
                                                        }
                                                    } else {
                                                        emitter.onError(new CSOkHttpError(3499, "用户不同意激活"));
                                                    }

                                                }
                                            }

                                            @Override
                                            public void onError(int type, int errorCode, String errorMsg) {
                                                if (type == 135 || type == 10) {

                                                    if (errorCode == 110) {
                                                        if (!emitter.isDisposed()) {
                                                            emitter.onNext(info);
                                                            emitter.onComplete();
                                                        }
                                                    } else {
                                                        emitter.onError(new CSOkHttpError(errorCode, errorMsg));
                                                    }
                                                }
                                            }
                                        };
                                        DraraLorManager.getInstance().addListener(connectListener);
                                        DraraLorManager.getInstance().sendCmd(new ZFSendActivateCmd("" + DraraLorAccountManager.getInstance().getLoginUserInfo().getPid(), DraraLorAccountManager.getInstance().getLoginUserInfo().getFullName(), 1), 20000);

                                    }
                                });
                            }

                            CSLOG.d(TAG, "跳过去激活设备");
                            // Neither activation branch applies, so info is passed straight on
                            // without sending anything.
                            return Observable.create(new ObservableOnSubscribe<CSDeviceInfo>() {
                                @Override
                                public void subscribe(final ObservableEmitter<CSDeviceInfo> emitter) throws Exception {
                                    emitter.onNext(info);
                                    emitter.onComplete();
                                }
                            });

                        }
                    })
                    .delay(150, TimeUnit.MILLISECONDS)
                    .flatMap(new Function<CSDeviceInfo, ObservableSource<CSDeviceInfo>>() {
                        @Override
                        public ObservableSource<CSDeviceInfo> apply(final CSDeviceInfo info) throws Exception {
                            // Drops the activation listener, if one was added, before the
                            // time-sync listener replaces it.
                            if (connectListener != null) {
                                DraraLorManager.getInstance().removeListener(connectListener);
                            }

                            CSLOG.d(TAG, "开始同步时间");
                            return Observable.create(new ObservableOnSubscribe<CSDeviceInfo>() {
                                @Override
                                public void subscribe(final ObservableEmitter<CSDeviceInfo> emitter) throws Exception {
                                    connectListener = new CSCmdListener() {
                                        int syncRetries = 0;

                                        @Override
                                        public void onSuccess(int type, Object parameter) {
                                            // A type-4 reply completes the time sync. The command
                                            // is sent with a 4000 ms timeout.
                                            if (type == 4) {
                                                CSLOG.d(TAG, "同步时间成功");
                                                if (!emitter.isDisposed()) {
                                                    emitter.onNext(info);
                                                    emitter.onComplete();
                                                }
                                            }
                                        }

                                        @Override
                                        public void onError(int type, int errorCode, String errorMsg) {
                                            if (type == 4) {
                                                // Same retry rule as the pin code: one resend on
                                                // 102, success on 110, failure on any other code.
                                                if (errorCode == 102 && syncRetries <= 0) {
                                                    // 只重发一次同步时间
                                                    syncRetries++;
                                                    try {
                                                        DraraLorManager.getInstance().sendCmd(new ZFSyncDateTimeCmd(), 4000);
                                                    } catch (CSNoInitException e) {
                                                        e.printStackTrace();
                                                    }
                                                } else if (errorCode == 110) {
                                                    if (!emitter.isDisposed()) {
                                                        emitter.onNext(info);
                                                        emitter.onComplete();
                                                    }
                                                } else {
                                                    emitter.onError(new CSOkHttpError(errorCode, errorMsg));
                                                }
                                            }
                                        }
                                    };
                                    DraraLorManager.getInstance().addListener(connectListener);
                                    DraraLorManager.getInstance().sendCmd(new ZFSyncDateTimeCmd(), 4000);
                                }
                            });
                        }
                    })
                    .delay(150, TimeUnit.MILLISECONDS)
                    .flatMap(new VersionFetch(this, info))//获取版本
                    .delay(20, TimeUnit.MILLISECONDS)
                    .delay(20, TimeUnit.MILLISECONDS)
                    .delay(150, TimeUnit.MILLISECONDS)
                    .flatMap(new WeatherSend(this))

                    // 线程调度 带来数据结果 更新ui
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<CSDeviceInfo>() {
                        @Override
                        public void onNext(CSDeviceInfo info) {

                            CSLOG.d(TAG, "onNext  重置isConnecting");
                            // isConnecting is cleared as soon as info reaches the Observer. The
                            // caller is told of success only in onComplete, not here.
                            isConnecting = false;
                            if (info != null) {
                                // Marks the info object that reached the end of the chain as
                                // connected.
                                info.setDeviceConnectState(CSDeviceInfo.DEVICE_CONNECT_STATE_CONNECTED);
                                CSLOG.d(TAG, "连接上 onNext  " + info.toString() + "  状态：" + info.getWorkState());
                            }

                        }

                        @Override
                        public void onSubscribe(Disposable d) {
                        }

                        @Override
                        public void onError(Throwable e) {
                            // On failure the flag is cleared, the protocol layer is torn down
                            // through unbindDevice, and the info given to bindDevice is marked
                            // disconnected before the caller is told.
                            isConnecting = false;
                            unbindDevice(info, null);
                            info.setDeviceConnectState(CSDeviceInfo.DEVICE_CONNECT_STATE_DISCONNECT);
                            if (listener != null) {
                                // 状态回调
                                if (e instanceof CSOkHttpError) {
                                    // A CSOkHttpError keeps its own type as the error code, for
                                    // example 3499 for a refused activation or the device's code
                                    // from a failed step. Any other throwable is reported as 3404.
                                    listener.onError(10005, ((CSOkHttpError) e).getType(), e.getMessage());
                                    CSLOG.d(TAG, "  onError  重置isConnecting  " + e.getMessage());
                                } else {
                                    listener.onError(10005, 3404, "连接失败");
                                    CSLOG.d(TAG, "  onError  重置isConnecting  连接失败");
                                }
                            }
                            // 移除广播
                            if (connectListener != null) {
                                // The last connect listener is removed, but the field keeps its
                                // reference; the next bindDevice removes it again before replacing
                                // it.
                                DraraLorManager.getInstance().removeListener(connectListener);
                            }
                        }

                        @Override
                        public void onComplete() {
                            CSLOG.d(TAG, "  onComplete  重置isConnecting");
                            isConnecting = false;

                            // Success is reported with the info passed to bindDevice. isConnecting
                            // is already cleared, so the caller may start another bind from inside
                            // this callback.
                            if (listener != null) {
                                // 状态回调
                                listener.onSuccess(10005, info);
                            }
                            // 移除广播
                            if (connectListener != null) {
                                DraraLorManager.getInstance().removeListener(connectListener);
                            }
                            CSLOG.d(TAG, "onComplete");
                        }

                    });

        } else {
            // Reached when a handshake accepted less than 30 seconds ago is still marked as
            // running.
            if (listener != null) {
                // 状态回调
                listener.onError(10005, 3421, "正在为你连接中，请不要重复尝试");
            }
        }

    }


    /**
     * Ignores both arguments. Unbinding only destroys the protocol work manager, and the listener
     * is never called.
     */
    @Override
    public void unbindDevice(CSDeviceInfo info, CSBaseListener listener) {

        // 关闭连接
        // 停止连接监听
        CSProtocolWorkManager.getInstance().onDestroy();

    }

    /**
     * Routes a setting write by getSettingType to one of the set methods, and each of those
     * reports to the listener itself. Types without a handler, and notify types whose data is
     * missing or of the wrong class, fall through to onError(10037, 3498).
     */
    @Override
    public void setDeviceSetting(final CSDeviceSettingConfig settingConfig, final CSBaseListener listener) {
        if (settingConfig != null) {
            // Each handled case returns, so only the break cases and the default reach the 3498
            // error below the switch.
            switch (settingConfig.getSettingType()) {
                case CSDeviceSettingConfig.DEVICE_SETTING_TYPE_WEATHER:
                    exitLowPowerAndSendWeather(settingConfig, listener);
                    return;
                case CSDeviceSettingConfig.DEVICE_SETTING_TYPE_SEDENTARY:
                    setSitReminder(settingConfig, listener);
                    return;
                case CSDeviceSettingConfig.DEVICE_SETTING_TYPE_ALARM:
                case CSDeviceSettingConfig.DEVICE_SETTING_TYPE_DRUG_INFO:
                case CSDeviceSettingConfig.DEVICE_SETTING_TYPE_ALARM_INFO:
                case CSDeviceSettingConfig.DEVICE_SETTING_TYPE_MEASURE_TIP_INFO:
                    setAlarmClock(settingConfig, listener);
                    return;
                case CSDeviceSettingConfig.DEVICE_SETTING_TYPE_STEP_TARGET:
                    setStepTarget(settingConfig, listener);
                    return;
                case CSDeviceSettingConfig.DEVICE_SETTING_TYPE_FOUND_WATCH:
                    findWatch(settingConfig, listener);
                    return;
                case CSDeviceSettingConfig.DEVICE_SETTING_TYPE_MSG_NOTIFY_SETTING:
                    try {
                        if (settingConfig.getSettingData() != null) {
                            // Because of type erasure, the cast checks only that the data is an
                            // ArrayList. Data that is not a list throws ClassCastException, which
                            // is caught here and ends in the 3498 error.
                            setNotifyOnOff((ArrayList<NotifyOnOffCmdData>) settingConfig.getSettingData(), listener);
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case CSDeviceSettingConfig.DEVICE_SETTING_TYPE_MSG_NOTIFY_CONTENT:
                    try {
                        // The data must itself be a ZFSendNotifyContentCmd, which is sent as is.
                        // Anything else falls through to 3498.
                        if (settingConfig.getSettingData() != null && settingConfig.getSettingData() instanceof ZFSendNotifyContentCmd) {
                            sendNotifyContent((ZFSendNotifyContentCmd) settingConfig.getSettingData(), listener);
                            return;
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // 12901 writes a license through writeSerialNumber. When the data is not
                // CSDeviceSettingWriteSnData, the method returns without calling the listener at
                // all, unlike the other unmatched cases.
                case 12901:
                    if (settingConfig.getSettingData() != null && settingConfig.getSettingData() instanceof CSDeviceSettingWriteSnData) {
                        writeSerialNumber(((CSDeviceSettingWriteSnData) settingConfig.getSettingData()).getLicense(), ((CSDeviceSettingWriteSnData) settingConfig.getSettingData()).isRewrite(), listener);
                    }
                    return;
                default:
                    break;
            }
        }
        // Reached for a null config, an unknown type, or the two notify types with data that
        // cannot be used.
        if (listener != null) {
            // 状态回调
            listener.onError(10037, 3498, "不能支持这种设备数据类型");
        }

    }

    /**
     * Routes a read request by type. Alarm and weather return without calling the listener, and
     * DEVICE_INFO goes to placeholder, whose body is empty. Types that need an Integer from
     * getData fall to onError(10036, 3498) when the cast throws. Every other handled type reports
     * through its own method.
     */
    @Override
    public void syncData(CSDeviceSyncDataConfig syncDataConfig, CSBaseListener listener) {
        if (syncDataConfig != null) {
            switch (syncDataConfig.getType()) {
                case CSDeviceSettingConfig.DEVICE_SETTING_TYPE_ALARM:
                case CSDeviceSettingConfig.DEVICE_SETTING_TYPE_WEATHER:
                    return;
                case CSDeviceSettingConfig.DEVICE_SETTING_TYPE_STEP_TARGET:
                    getStepTarget(listener);
                    return;
                case CSDeviceSettingConfig.DEVICE_SETTING_TYPE_DRUG_INFO:
                    try {
                        // Drug info passes 2 and measure tips pass 3 as the settings type. The try
                        // guards only the call, because the device exchange runs later inside the
                        // Observable that getAlarmSettings subscribes.
                        getAlarmSettings(2, listener);
                        return;
                    } catch (Exception e) {
                        break;
                    }
                case CSDeviceSettingConfig.DEVICE_SETTING_TYPE_MEASURE_TIP_INFO:
                    try {
                        getAlarmSettings(3, listener);
                        return;
                    } catch (Exception e) {
                        break;
                    }
                case CSDeviceSettingConfig.DEVICE_SETTING_TYPE_ALARM_INFO:
                    try {
                        // Alarm info takes the settings type from the config data. A null or
                        // non-Integer value throws at the cast or unboxing and ends in 3498.
                        getAlarmSettings((Integer) syncDataConfig.getData(), listener);
                        return;
                    } catch (Exception e) {
                        break;
                    }
                case CSDeviceSettingConfig.DEVICE_SETTING_TYPE_SEDENTARY:
                    try {
                        getLongSit(listener);
                        return;
                    } catch (Exception e) {
                        break;
                    }
                case CSDeviceSettingConfig.DEVICE_SETTING_TYPE_BATTERY_INFO:
                    getBatteryAndStorage(syncDataConfig, listener);
                    return;
                case CSDeviceSettingConfig.DEVICE_SETTING_TYPE_VERSION_INFO:
                    getVersion(listener);
                    return;
                // 12901 reads the license through getLicense2, the read side of the 12901 write in
                // setDeviceSetting.
                case 12901:
                    getLicense2(listener);
                    return;
                case CSDeviceSettingConfig.DEVICE_SETTING_TYPE_DEVICE_INFO:
                    // placeholder has an empty body, so this request gets no callback.
                    placeholder(listener);
                    return;
                case CSDeviceSettingConfig.DEVICE_SETTING_TYPE_MSG_NOTIFY_SETTING:
                    try {
                        // The Integer data selects the notify type. -1 asks for types 0, 1 and 2
                        // together, as getNotifyOnOff builds the array.
                        getNotifyOnOff((Integer) syncDataConfig.getData(), listener);
                        return;
                    } catch (Exception e) {
                        break;
                    }
                default:
                    break;
            }
        }
        if (listener != null) {
            // 状态回调
            listener.onError(10036, 3498, "不能支持这种设备数据类型");
        }

    }

    /**
     * 检测是否有新的固件版本（不下载）
     */
    @Override
    public void startUpdate(CSDeviceUpdateConfig deviceUpdateConfig, final CSBaseListener listener) {
        // Checks the version and license, then asks the server whether newer firmware exists,
        // without downloading anything. The chain starts on the io scheduler. The answer reaches
        // the main thread as onSuccess(10015, fnum of the server's package) or as onError(10015,
        // code, message).
        Observable.just(deviceUpdateConfig)
                .subscribeOn(Schedulers.io())
                .flatMap(new Function<CSDeviceUpdateConfig, ObservableSource<CSBaseNetResponse>>() {
                    @Override
                    public ObservableSource<CSBaseNetResponse> apply(CSDeviceUpdateConfig config) throws Exception {
                        // A null config is reported as an invalid version, 3138.
                        if (config == null) {
                            throw new CSOkHttpError(3138, "软件版本号非法");
                        }
                        String fnum;
                        String hnum;
                        try {
                            if (config.getVersion().trim().contains("@")) {
                                String[] versionArr = config.getVersion().trim().split("@");
                                // 每一段都必须是数字版本号
                                for (int i = 0; i < versionArr.length; i++) {
                                    String[] numbers = versionArr[i].split("\\.");
                                    for (int j = 0; j < numbers.length; j++) {
                                        Integer.parseInt(numbers[j]);
                                    }
                                }
                                fnum = versionArr[0];
                                hnum = versionArr[2];
                                if (versionArr.length >= 12) {
                                    String part11 = versionArr[11];
                                    String part10 = versionArr[10];
                                }
                            } else {
                                fnum = config.getVersion().trim();
                                int nNumber = Integer.valueOf(config.getVersion().trim().split("\\.")[0]);
                                hnum = ((0xFF0000 & nNumber) >> 16) + "." + ((0xFF00 & nNumber) >> 8) + "." + ((nNumber & 0xF0) >> 4) + "." + (nNumber & 0x0F);
                            }
                        } catch (Exception e) {
                            // Any failure above, including a null version string that fails at
                            // trim, becomes 3138.
                            throw new CSOkHttpError(3138, "软件版本号非法");
                        }
                        // The license is required and must contain something other than spaces. It
                        // is sent as snum.
                        if (TextUtils.isEmpty(config.getLicense()) || TextUtils.isEmpty(config.getLicense().trim())) {
                            throw new CSOkHttpError(3128, "序列号不能为空");
                        }
                        // The list is cleared before the check.
                        updateDevices.clear();
                        // getDeviceNumber supplies dnum, so a subclass that overrides it changes
                        // the dnum sent to the server.
                        int deviceNumber = getDeviceNumber();
                        return checkHardwareUpdateNoDownload("" + deviceNumber, hnum, fnum, config.getLicense());
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CSBaseNetResponse>() {
                    @Override
                    public void onNext(CSBaseNetResponse response) {
                        // A response with data is parsed into CSUpdateDevice, and only its fnum is
                        // reported. If parsing throws, onError is called directly with 1006. With
                        // a null listener this branch is skipped, and the code mapping below runs,
                        // but it reaches no one.
                        if (listener != null && response != null && response.getData() != null) {
                            try {
                                CSUpdateDevice updateDevice = CSJSONParseUtil.fromJson(response.getData().toString(), CSUpdateDevice.class);
                                listener.onSuccess(10015, updateDevice.getFnum());
                                return;
                            } catch (Exception e) {
                                e.printStackTrace();
                                onError(new CSOkHttpError(1006, "服务器返回数据出错"));
                                return;
                            }
                        }
                        if (response != null) {
                            // Without data, server code 103 maps to 3131 and any other code to
                            // code + 2000, with the code appended to the message. Example: code
                            // 105 with message "msg" becomes 2105 and "msg[105]", and code 0
                            // without data becomes 2000. A null response gives 4100.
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

                    @Override
                    public void onError(Throwable e) {
                        CSLOG.d(TAG, "出错了  " + e.toString());
                        if (listener != null) {
                            // 状态回调
                            if (e instanceof CSOkHttpError) {
                                // The type of a CSOkHttpError passes through convertErrorType
                                // before it reaches the listener. Any other throwable is reported
                                // as 4100.
                                int type = convertErrorType(((CSOkHttpError) e).getType());
                                listener.onError(10015, type, e.getMessage());
                            } else {
                                listener.onError(10015, 4100, e.getMessage());
                            }
                        }
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                    }
                });
    }

    /**
     * Runs the whole firmware upgrade as one chain: connection and disk checks, battery check,
     * version and license steps, server check, download, unzip, then flashing each file in turn.
     * Progress goes to listener.onUpdating on the main thread, and the result is onSuccess(10016,
     * ...) or onError(10016, code, message). A new call is refused with 3127 while isUpgrading is
     * set and the earlier start is at most 5 minutes old. After that a new upgrade may start even
     * if the flag was never cleared.
     */
    @Override
    public void updateDevice(final CSDeviceUpdateConfig deviceUpdateConfig, final CSUpdateListener listener) {
        // 控制升级频率，5分钟内禁止再次升级
        if (isUpgrading && (System.currentTimeMillis() - upgradeStartTime) <= 5 * 60 * 1000) {
            // Example: an upgrade started 4 minutes ago that is still flagged refuses this call.
            // One started 6 minutes ago is overridden, and a new chain starts.
            if (listener != null) {
                // 状态回调
                listener.onError(10016, 3127, "正在升级中，请等待完成再重新开始");
            }
        } else {
            // The flag and the start time are set before anything is checked. Even a call that
            // fails at once blocks new calls until its onError clears the flag.
            isUpgrading = true;
            upgradeStartTime = System.currentTimeMillis();
            Observable.create(new ObservableOnSubscribe<Integer>() {
                @Override
                public void subscribe(final ObservableEmitter<Integer> emitter) throws Exception {

                    // Reads the connected device from CSConnectDeviceManager. Without a connection
                    // the chain fails with 3405 before any command is sent.
                    if (!CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState()) {
                        //需要设备连接着的状态才可以允许升级
                        emitter.onError(new CSOkHttpError(3405, "请先连接设备"));
                        return;
                    }

                    // 磁盘空间是否足够: 50M
                    if (!CSFileUtils.getSdcardUsableSpaceIsEnoughSize(50)) {
                        // getSdcardUsableSpaceIsEnoughSize(50) must report enough free space, as
                        // the 50M note above says; otherwise the upgrade fails with 3491.
                        emitter.onError(new CSOkHttpError(3491, "空间不足以升级，请确认后再试"));
                    } else {
                        // The emitted 7 is not read by the next step, which uses the emission only
                        // as the signal to go on.
                        emitter.onNext(7);
                        emitter.onComplete();
                    }
                }
            }).subscribeOn(Schedulers.io())
                    // 在下一个操作符里面，要完成那一步才开始下一步骤
                    .delay(300, TimeUnit.MILLISECONDS)
                    .flatMap(new Function<Integer, ObservableSource<Integer>>() {
                        @Override
                        public ObservableSource<Integer> apply(final Integer integer) throws Exception {

                            // Clears any listener left by a previous upgrade before the battery
                            // read adds a new one.
                            if (updateListener != null) {
                                DraraLorManager.getInstance().removeListener(updateListener);
                            }

                            CSLOG.d(TAG, "先获取电量信息");
                            return Observable.create(new ObservableOnSubscribe<Integer>() {
                                @Override
                                public void subscribe(final ObservableEmitter<Integer> emitter) throws Exception {
                                    updateListener = new CSCmdListener() {
                                        @Override
                                        public void onSuccess(int type, Object parameter) {
                                            // The work-state reply updates the connected device's
                                            // work state, battery and user id before the battery
                                            // level is checked.
                                            if (type == 134) {
                                                ZFWorkStateResponse stateResponse = (ZFWorkStateResponse) parameter;
                                                // 保存电量
                                                CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().setWorkState(stateResponse.getWorkState());
                                                CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().setBattery(stateResponse.getPowerValue());
                                                CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().setUserId("" + stateResponse.getUserId());
                                                CSLOG.d(TAG, "获取工作状态成功  " + stateResponse.toString());

                                                // Upgrading needs a power value of at least 30. A
                                                // value of 29 fails with 3504, and 30 continues.
                                                if (stateResponse.getPowerValue() < 30) {
                                                    emitter.onError(new CSOkHttpError(3504, "电量太低，不支持升级"));
                                                } else {
                                                    emitter.onNext(7);
                                                    emitter.onComplete();
                                                }
                                            }
                                        }

                                        @Override
                                        public void onError(int type, int errorCode, String errorMsg) {
                                            // Errors on type 134 or 2 fail the upgrade with the
                                            // device's own code.
                                            if (type == 134 || type == 2) {
                                                emitter.onError(new CSOkHttpError(errorCode, errorMsg));
                                            }
                                        }

                                    };
                                    DraraLorManager.getInstance().addListener(updateListener);
                                    // ZFGetWorkStateCmd gets a 2000 ms timeout here, half the 4000
                                    // ms that getBatteryAndStorage uses.
                                    DraraLorManager.getInstance().sendCmd(new ZFGetWorkStateCmd(), 2000);
                                }
                            });
                        }
                    })
                    .flatMap(new VersionStep(DeviceController.this, listener))
                    .flatMap(new LicenseStep(DeviceController.this, listener))
                    .flatMap(new Function<Integer, ObservableSource<CSUpdateDevice>>() {
                        @Override
                        public ObservableSource<CSUpdateDevice> apply(Integer cmdResultState) throws Exception {

                            CSLOG.d(TAG, "准备检测是否有新版本：");
                            // Progress values reported by this chain: 7 here, 15 before the
                            // download, 25 before flashing, then rising from 25 for each file in
                            // sendUpdateFile.
                            notifyUpdateProgress(listener, new CSUpdateProcessBean(7, 100, "检测是否有新版本", 0, null));

                            String hnum = "";
                            String fnum = "";
                            try {
                                String version = CSPreferenceSettingUtils.getHardwareSoftVersion();
                                if (version.contains("@")) {
                                    String[] versionArr = CSPreferenceSettingUtils.getHardwareSoftVersion().split("@");
                                    ZFVersionResponse versionResponse = new ZFVersionResponse();
                                    fnum = versionResponse.getFormatNewVersion(version);
                                    hnum = versionArr[2];
                                } else {
                                    fnum = version.trim();
                                    int flag1 = 0xFF0000;
                                    int flag2 = 0xFF00;
                                    int flag3 = 0xF0;
                                    int flag4 = 0x0F;
                                    int nNumber = Integer.valueOf(version.trim().split("\\.")[0]);
                                    int nBigVersion = (nNumber & flag1) >> 16;
                                    int nMiddleVersion = (nNumber & flag2) >> 8;

                                    int nSmallVersion = (nNumber & flag3) >> 4;
                                    int nBug = (nNumber & flag4);
                                    hnum = "" + nBigVersion + "." + nMiddleVersion + "." + nSmallVersion + "." + nBug;

                                }

                            } catch (Exception e) {
                                // On a parse failure hnum becomes empty, fnum keeps any value
                                // already assigned to it, and the server check is still sent.
                                e.printStackTrace();
                                hnum = "";
                            }
                            // checkHardwareUpdate posts dnum, hnum, fnum and the stored license,
                            // and emits the server's package description.
                            return checkHardwareUpdate("" + getDeviceNumber(), hnum, fnum, CSPreferenceSettingUtils.getLicense());
                        }
                    })
                    .flatMap(new Function<CSUpdateDevice, ObservableSource<CSUpdateDevice>>() {
                        @Override
                        public ObservableSource<CSUpdateDevice> apply(CSUpdateDevice csUpdateDevice) throws Exception {

                            CSLOG.d(TAG, "准备下载固件中 ");
                            notifyUpdateProgress(listener, new CSUpdateProcessBean(15, 100, "下载固件中", 1, null));

                            // downloadFirmware emits the same CSUpdateDevice with its real file
                            // path set once a file with the expected MD5 is on disk.
                            return downloadFirmware(csUpdateDevice);
                        }
                    })
                    .delay(300, TimeUnit.MILLISECONDS)
                    .flatMap(new Function<CSUpdateDevice, ObservableSource<CSUpdateProcessBean>>() {
                        @Override
                        public ObservableSource<CSUpdateProcessBean> apply(CSUpdateDevice csUpdateDevice) throws Exception {

                            // Removes the last listener left by the earlier steps; each file step
                            // then adds its own.
                            if (updateListener != null) {
                                DraraLorManager.getInstance().removeListener(updateListener);
                            }

                            notifyUpdateProgress(listener, new CSUpdateProcessBean(25, 100, "准备烧录", 1, null));

                            // 文件循环发往蓝牙模块
                            CSLOG.d(TAG, "开始读取有哪些文件");
                            // The downloaded package must have a real file path; otherwise the
                            // upgrade fails with 3137.
                            if (csUpdateDevice == null || TextUtils.isEmpty(csUpdateDevice.getRealFilePath())) {
                                throw new CSOkHttpError(3137, "更新文件不存在");
                            }

                            // Unzips next to the download. Example: a real path ending in
                            // /update/2/1.0 unpacks into /update/2/unzip/. Deleting that folder
                            // first keeps files from an earlier package out of the list built
                            // below.
                            String unZipPath = csUpdateDevice.getRealFilePath().substring(0, csUpdateDevice.getRealFilePath().lastIndexOf("/")) + "/unzip/";
                            // 解压之前先删除文件夹，避免读取多余文件
                            CSFileUtils.delete(unZipPath);
                            CSZipUtil.unzip(csUpdateDevice.getRealFilePath(), unZipPath);

                            // listFiles returns null when unZipPath is not a directory after
                            // unzipping. The loop below then throws, and because that throwable is
                            // not a CSOkHttpError, onError reports it as 4100.
                            File file = new File(unZipPath);
                            File[] fileArray = file.listFiles();
                            ArrayList<CSUpdateDevice> csUpdateDeviceArrayList = new ArrayList<>();

                            // Only top-level folders named res, soft, softSpart, cypress or watch
                            // are read, in any letter case, and only one level deep. Loose files
                            // and other folders are skipped. Each file becomes a CSUpdateDevice
                            // that carries the package's dnum, hnum, fnum, divisor and updatets,
                            // plus its own MD5, name and path.
                            for (File levelFile : fileArray) {
                                if (levelFile.isDirectory()) {

                                    if (levelFile.getName().equalsIgnoreCase("res")) {
                                        // res目录，需要遍历所有内容
                                        for (File file1 : levelFile.listFiles()) {
                                            // The first two constructor arguments depend on the
                                            // folder: res gives 4 and 0, soft 2 and 0, softSpart 2
                                            // and 1, cypress 6 and 0, watch 5 and 0.
                                            CSUpdateDevice updateDevice = new CSUpdateDevice(4, 0, csUpdateDevice.getDnum(), csUpdateDevice.getHnum(), csUpdateDevice.getFnum(), CSFileUtils.getFileMD5ByPath(file1.getAbsolutePath()), file1.getName(), csUpdateDevice.getDivisor(), csUpdateDevice.getUpdatets(), file1.getPath());
                                            csUpdateDeviceArrayList.add(updateDevice);
                                        }
                                    } else if (levelFile.getName().equalsIgnoreCase("soft")) {
                                        // soft目录，需要遍历所有内容
                                        for (File file1 : levelFile.listFiles()) {
                                            CSUpdateDevice updateDevice = new CSUpdateDevice(2, 0, csUpdateDevice.getDnum(), csUpdateDevice.getHnum(), csUpdateDevice.getFnum(), CSFileUtils.getFileMD5ByPath(file1.getAbsolutePath()), file1.getName(), csUpdateDevice.getDivisor(), csUpdateDevice.getUpdatets(), file1.getPath());
                                            csUpdateDeviceArrayList.add(updateDevice);
                                        }
                                    } else if (levelFile.getName().equalsIgnoreCase("softSpart")) {
                                        // softSpart目录，需要遍历所有内容
                                        for (File file1 : levelFile.listFiles()) {
                                            // softSpart differs from soft only in the second
                                            // constructor argument, 1 instead of 0.
                                            CSUpdateDevice updateDevice = new CSUpdateDevice(2, 1, csUpdateDevice.getDnum(), csUpdateDevice.getHnum(), csUpdateDevice.getFnum(), CSFileUtils.getFileMD5ByPath(file1.getAbsolutePath()), file1.getName(), csUpdateDevice.getDivisor(), csUpdateDevice.getUpdatets(), file1.getPath());
                                            csUpdateDeviceArrayList.add(updateDevice);
                                        }
                                    } else if (levelFile.getName().equalsIgnoreCase("cypress")) {
                                        // cypress目录，需要遍历所有内容
                                        for (File file1 : levelFile.listFiles()) {
                                            CSUpdateDevice updateDevice = new CSUpdateDevice(6, 0, csUpdateDevice.getDnum(), csUpdateDevice.getHnum(), csUpdateDevice.getFnum(), CSFileUtils.getFileMD5ByPath(file1.getAbsolutePath()), file1.getName(), csUpdateDevice.getDivisor(), csUpdateDevice.getUpdatets(), file1.getPath());
                                            csUpdateDeviceArrayList.add(updateDevice);
                                        }
                                    } else if (levelFile.getName().equalsIgnoreCase("watch")) {
                                        // watch目录，需要遍历所有内容
                                        for (File file1 : levelFile.listFiles()) {
                                            CSUpdateDevice updateDevice = new CSUpdateDevice(5, 0, csUpdateDevice.getDnum(), csUpdateDevice.getHnum(), csUpdateDevice.getFnum(), CSFileUtils.getFileMD5ByPath(file1.getAbsolutePath()), file1.getName(), csUpdateDevice.getDivisor(), csUpdateDevice.getUpdatets(), file1.getPath());
                                            csUpdateDeviceArrayList.add(updateDevice);
                                        }
                                    }

                                }
                            }

                            // Files are flashed in the order listFiles returned them, and
                            // File.listFiles does not guarantee any sorting.
                            fileCount = csUpdateDeviceArrayList.size();

                            // An empty list means the package held none of the known folders, or
                            // only empty ones, and the upgrade fails with 3137.
                            if (fileCount == 0) {
                                throw new CSOkHttpError(3137, "下载下来文件结构不对");
                            } else {

                                // 只有大于0，才往下执行，去读取运行文件目录下的文件
                                currentFileIndex = 0;

                                // Slot 0 announces the file count, and slots 1 to fileCount flash
                                // one file each. With 3 files the array holds 4 Observables.
                                Observable<CSUpdateProcessBean>[] allFileSendState = new Observable[fileCount + 1];
                                // Sends ZFSendFileStateCmd(0, fileCount) and waits for a type-225
                                // reply, then emits a bean built from -2 and an empty string.
                                // Errors on type 118 or 225 fail the upgrade.
                                allFileSendState[0] = Observable.create(new ObservableOnSubscribe<CSUpdateProcessBean>() {
                                    @Override
                                    public void subscribe(final ObservableEmitter<CSUpdateProcessBean> emitter) throws Exception {

                                        // 准备发送文件数量给蓝牙模块
                                        if (updateListener != null) {
                                            DraraLorManager.getInstance().removeListener(updateListener);
                                        }
                                        CSLOG.d(TAG, "开始读取文件数目" + fileCount);
                                        updateListener = new CSCmdListener() {
                                            @Override
                                            public void onSuccess(int type, Object parameter) {
                                                // Only a type-225 success ends this slot; other
                                                // reply types leave it waiting.
                                                if (type == 225) {
                                                    emitter.onNext(new CSUpdateProcessBean(-2, ""));
                                                    emitter.onComplete();
                                                }
                                            }

                                            @Override
                                            public void onError(int type, int errorCode, String errorMsg) {
                                                if (type == 118 || type == 225) {
                                                    emitter.onError(new CSOkHttpError(errorCode, errorMsg));
                                                }
                                            }
                                        };

                                        // 仅在升级过程中发送
                                        if (isUpgrading) {
                                            DraraLorManager.getInstance().addListener(updateListener);
                                            DraraLorManager.getInstance().sendCmd(new ZFSendFileStateCmd(0, fileCount), 3000);
                                        } else {
                                            // When isUpgrading has already been cleared, for
                                            // example by bindDevice, this slot completes with no
                                            // item, and concatArray moves on to the next slot.
                                            emitter.onComplete();
                                        }

                                    }
                                });

                                for (int i = 1; i <= csUpdateDeviceArrayList.size(); i++) {
                                    // Slot i holds the file at list position i - 1. The
                                    // Observables are only built here, and nothing is sent until
                                    // concatArray subscribes to them.
                                    allFileSendState[i] = sendUpdateFile(csUpdateDeviceArrayList.get(i - 1), listener);
                                }
                                // concatArray subscribes to each slot only after the previous one
                                // completes, so files go to the device strictly one after another,
                                // and the first error stops the rest.
                                return Observable.concatArray(allFileSendState);
                            }

                        }
                    }).flatMap(new UpgradeProgressFlow(this, listener))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<CSMeasureResponse>() {
                        @Override
                        public void onNext(CSMeasureResponse cmdState) {
                            // Each item that reaches the Observer reports onSuccess(10016). The
                            // stored hardware version and license are cleared as well, but only
                            // when a listener was given.
                            if (listener != null) {
                                listener.onSuccess(10016, "升级成功");
                                CSPreferenceSettingUtils.putHardwareSoftVersion("");
                                CSPreferenceSettingUtils.putLicense("");
                            }
                        }

                        @Override
                        public void onSubscribe(Disposable d) {
                        }

                        @Override
                        public void onError(Throwable e) {
                            CSLOG.e(TAG, "升级出错了  " + e.toString());
                            // Clearing the flag lets updateDevice start again at once instead of
                            // waiting out the 5-minute window.
                            isUpgrading = false;
                            if (updateListener != null) {
                                DraraLorManager.getInstance().removeListener(updateListener);
                                updateListener = null;
                            }
                            if (listener != null) {
                                // 状态回调
                                if (e instanceof CSOkHttpError) {
                                    // The type of a CSOkHttpError reaches the caller as it is,
                                    // without convertErrorType. Any other throwable is reported as
                                    // 4100.
                                    listener.onError(10016, ((CSOkHttpError) e).getType(), e.getMessage());
                                } else {
                                    listener.onError(10016, 4100, e.getMessage());
                                }
                            }
                        }

                        @Override
                        public void onComplete() {
                            CSLOG.d(TAG, "升级结束  onComplete");
                            // Completion only resets state; the success callback already came in
                            // onNext.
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
    public void parseData(byte[] data, int len, String deviceAdress) {
        // Raw bytes of length len from deviceAdress go to the protocol helper for the same
        // protocol type that bindDevice configures, together with the work manager's event bus.
        DraraLorProtocolHelperFactory.getProtocolHelper(CSConstant.PROTOCOL_TYPE_NEW_CHANG_SANG_COMMON).handleData(data, len, deviceAdress, CSProtocolWorkManager.getInstance().getmEventBus());
    }

    /**
     * 在主线程通知升级进度
     *
     * @param processBean
     */
    public void notifyUpdateProgress(final CSUpdateListener listener, final CSUpdateProcessBean processBean) {
        // Moves to the main thread before calling onUpdating, so progress produced on io or
        // computation threads reaches the listener on the UI thread. A null listener is skipped.
        Observable.just(1)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Integer>() {
                    @Override
                    public void onNext(Integer integer) {
                        if (listener != null) {
                            // A bean with data sends that data as the third argument; otherwise
                            // its state string is sent.
                            if (processBean.getData() != null) {
                                listener.onUpdating(processBean.getProcessValue(), processBean.getState(), processBean.getData());
                            } else {
                                listener.onUpdating(processBean.getProcessValue(), processBean.getState(), processBean.getStateStr());
                            }
                        }
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    // -----------------------------------------------------------------------------------------
    // - 封装升级逻辑
    // -----------------------------------------------------------------------------------------

    /**
     * 检测是否能够升级，走自家平台接口
     */
    protected Observable<CSUpdateDevice> checkHardwareUpdate(final String dnum, final String hnum, final String fnum, final String snum) {

        // Posts dnum, hnum, fnum, snum and ispart "1" to the server's check URL with the timeout
        // enabled, and turns the response into one CSUpdateDevice or a CSOkHttpError.
        Map<String, String> params = new HashMap<>();
        params.put("dnum", "" + dnum);
        params.put("hnum", hnum);
        params.put("fnum", fnum);
        params.put("snum", snum);
        params.put("ispart", "1");
        return DraraLorBase.getInstance().mRxAsyncHttpClient.sendRequest(new CSRequest.RequestBuilder()
                .setReqHost(CSRequest.REQ_HOST1)
                .setRequestType(CSRequest.REQ_POST)
                .setUrlId(R.string.cs_sdk_check_new_hardware)
                .setParam(params)
                .setIsTimeout(true)
        )
                .flatMap(new Function<CSBaseNetResponse, ObservableSource<CSUpdateDevice>>() {
                    @Override
                    public ObservableSource<CSUpdateDevice> apply(final CSBaseNetResponse baseNetResponse) throws Exception {

                        return Observable.create(new ObservableOnSubscribe<CSUpdateDevice>() {
                            @Override
                            public void subscribe(final ObservableEmitter<CSUpdateDevice> emitter) throws Exception {
                                if (baseNetResponse != null && baseNetResponse.getData() != null) {
                                    CSUpdateDevice updateDevice;
                                    try {
                                        // Any response with data counts as a package. If parsing
                                        // throws, an empty CSUpdateDevice is emitted instead of an
                                        // error, and setNew records whether the server code was 0.
                                        updateDevice = CSJSONParseUtil.fromJson(baseNetResponse.getData().toString(), CSUpdateDevice.class);
                                    } catch (Exception e) {
                                        updateDevice = new CSUpdateDevice();
                                    }
                                    updateDevice.setNew(baseNetResponse.getCode() == 0);
                                    emitter.onNext(updateDevice);
                                    emitter.onComplete();
                                } else if (baseNetResponse != null) {
                                    // Without data, 103 maps to 3131 and 104 to 1010, and other
                                    // codes become code + 2000; for example 102 gives 2102. A null
                                    // response gives 4100.
                                    if (baseNetResponse.getCode() == 103) {
                                        emitter.onError(new CSOkHttpError(3131, baseNetResponse.getMsg() + "[" + baseNetResponse.getCode() + "]"));
                                    } else if (baseNetResponse.getCode() == 104) {
                                        emitter.onError(new CSOkHttpError(1010, baseNetResponse.getMsg() + "[104]"));
                                    } else {
                                        // 其他提示错误
                                        emitter.onError(new CSOkHttpError(baseNetResponse.getCode() + 2000, baseNetResponse.getMsg() + "[" + baseNetResponse.getCode() + "]"));
                                    }

                                } else {
                                    // 检测失败
                                    emitter.onError(new CSOkHttpError(4100, "检测升级失败[1]"));
                                }
                            }
                        });

                    }
                });

    }
    /**
     * 检测是否有新固件，不返回下载内容
     */
    protected Observable<CSBaseNetResponse> checkHardwareUpdateNoDownload(final String dnum, final String hnum, final String fnum, final String snum) {

        // The four values are passed as URL params in the order dnum, hnum, fnum, snum for a GET
        // to the no-download check URL, and the raw response Observable is returned.
        String[] params = new String[4];
        params[0] = dnum;
        params[1] = hnum;
        params[2] = fnum;
        params[3] = snum;
        return DraraLorBase.getInstance().mRxAsyncHttpClient.sendRequest(new CSRequest.RequestBuilder()
                .setReqHost(CSRequest.REQ_HOST1)
                .setRequestType(CSRequest.REQ_GET)
                .setUrlId(R.string.cs_sdk_check_new_hardware_not_down)
                .setUrlParams(params)
                .setIsTimeout(true)
        );


    }
    /**
     * 通过自家平台接口，返回下载地址，然后下载下来
     */
    protected Observable<CSUpdateDevice> downloadFirmware(final CSUpdateDevice csUpdateDevice) {
        // Puts the firmware file for csUpdateDevice on local storage and emits the same object
        // with setRealFilePath set. The server's divisor is required: it is turned into the last
        // URL parameter, and a missing divisor fails with 3135.
        return Observable.create(new ObservableOnSubscribe<CSUpdateDevice>() {
            @Override
            public void subscribe(final ObservableEmitter<CSUpdateDevice> emitter) throws Exception {

                CSLOG.d(TAG, "准备下载固件中 ");
                // 下载固件
                String serialNumber = CSPreferenceSettingUtils.getLicense();
                if (csUpdateDevice != null && !TextUtils.isEmpty(csUpdateDevice.getDivisor())) {

                    // An empty result from HashUtils.md5OfIncremented fails with 3116 before any
                    // folder or URL is touched.
                    String divisor = HashUtils.md5OfIncremented(csUpdateDevice.getDivisor());
                    if (TextUtils.isEmpty(divisor)) {
                        emitter.onError(new CSOkHttpError(3116, "下载固件失败【2】"));
                        return;
                    }
                    // Lowercased, so the divisor is sent in lower case whatever case the hash
                    // helper returns.
                    divisor = divisor.toLowerCase();
                    CSLOG.d(TAG, "旧的串=" + csUpdateDevice.getDivisor() + "    新的串=" + divisor );
                    // URL parameters in order: dnum, hnum, fnum, stored license, file name,
                    // transformed divisor. They are resolved with the cs_sdk_download_file
                    // resource, and the host is prepended afterwards.
                    String[] params = new String[6];
                    params[0] = "" + csUpdateDevice.getDnum();
                    params[1] = csUpdateDevice.getHnum();//硬件版本号
                    params[2] = csUpdateDevice.getFnum();//软件版本号
                    params[3] = serialNumber;//序列号
                    params[4] = csUpdateDevice.getFilename();
                    params[5] = divisor;

                    String urlPath = CSVitaHttpHelper.getUrlStrByResId(DraraLorBase.getInstance().appContext.getResources(), R.string.cs_sdk_download_file, params);
                    urlPath = CSVitaHttpHelper.appendHost(urlPath, CSVitaHttpHelper.HOST1);
                    // 文件路径，下载保存路径：/update/fileType/fnum
                    final String filePath = CSFileUtils.getDownLoadDir() + "/update/" + csUpdateDevice.getFileType() + "/" + csUpdateDevice.getFnum();
                    // Files are saved as <download dir>/update/<fileType>/<fnum>. Example:
                    // fileType 2 and fnum 1.0 give .../update/2/1.0.
                    final String path = CSFileUtils.getDownLoadDir() + "/update/" + csUpdateDevice.getFileType();

                    File dirs = new File(path);
                    // An existing fileType folder is removed as a whole, along with any earlier
                    // unzip folder inside it, and is then created again.
                    if(dirs.exists()){
                        // 清理以前解压的文件
                        CSFileUtils.removeDirectoryRecursive(dirs);
                        CSLOG.d(TAG, "删掉之前解压的文件夹：" + dirs.getAbsolutePath());
                    }

                    if (!dirs.exists()) {
                        // 创建文件夹
                        File madeDirs = CSFileUtils.makeDirs(new File(path));
                        // If makeDirs returns null or a folder that still does not exist, the
                        // chain fails with 3116.
                        if (madeDirs == null || !madeDirs.exists()) {
                            emitter.onError(new CSOkHttpError(3116, "无法创建文件夹"));
                            return;
                        }
                    }
                    File file = new File(filePath);
                    if (file.exists()) {
                        // 文件已存在，判断md5是否一致, 一致可跳过下载过程
                        String md5 = CSFileUtils.getFileMD5ByPath(filePath);
                        CSLOG.d(TAG, "已经存在文件路径：" + file.getAbsolutePath());
                        // If a file is present at filePath and its MD5 matches getFilehash,
                        // ignoring case, it is used without downloading. A file with a different
                        // MD5 is deleted first.
                        if (md5.equalsIgnoreCase(csUpdateDevice.getFilehash())) {

                            // 退出低功耗
                            try {
                                // ZFLowPowerCmd(0) is sent without waiting for a reply before the
                                // file is handed on, the same as after a fresh download. A
                                // CSNoInitException is only printed.
                                DraraLorManager.getInstance().sendCmdNoTimeOut(new ZFLowPowerCmd(0));
                            } catch (CSNoInitException e) {
                                e.printStackTrace();
                            }
                            csUpdateDevice.setRealFilePath(filePath);
                            // 不用下载，直接跳过
                            emitter.onNext(csUpdateDevice);
                            emitter.onComplete();
                            return;
                        } else {
                            // 删除文件
                            file.delete();
                        }
                    }
                    // The encoded URL is also the download task's key.
                    String downUrlStr = CSVitaHttpHelper.urlEncode(urlPath);
                    CSLOG.d(TAG, "准备下载固件中  下载地址："+downUrlStr);
                    // The download writes to a temporary path and saves to filePath. The temporary
                    // file is deleted whether the MD5 check passes or fails.
                    final String tempLoadPath = CSFileUtils.getDownLoadTmpFilePath();
                    DownloadTask task =new DownloadTask.DownloadTaskBuilder()
                            .setUrl(downUrlStr)
                            .setTempFilePath(tempLoadPath)
                            .setSaveFilePath(filePath)
                            .setTaskKey(downUrlStr)
                            .setListener(new DownloadListener() {
                                // The start and progress callbacks are empty, so the caller sees
                                // no download progress between 15 and 25.
                                @Override
                                public void onDownloadProgress(DownloadTask task, long doneLength, long totalLength, int percent) {

                                }

                                @Override
                                public void onDownloadStart(DownloadTask task, long doneLength, long totalLength, int percent) {

                                }

                                @Override
                                public void onDownloadSuccess(DownloadTask task, File file) {

                                    File tempFile = new File(tempLoadPath);
                                    String md5 = csUpdateDevice.getFilehash();
                                    if (file != null) {
                                        String md5New = CSFileUtils.getFileMD5ByPath(file.getAbsolutePath());
                                        // The downloaded file's MD5 must equal getFilehash,
                                        // ignoring case. A mismatch or a null file deletes both
                                        // the saved and the temporary file and fails with 3116.
                                        if (md5New.equalsIgnoreCase(md5)) {
                                            // 退出低功耗
                                            try {
                                                DraraLorManager.getInstance().sendCmdNoTimeOut(new ZFLowPowerCmd(0));
                                            } catch (CSNoInitException e) {
                                                e.printStackTrace();
                                            }
                                            if (tempFile.exists()) {
                                                // 删除缓存
                                                tempFile.delete();
                                            }
                                            csUpdateDevice.setRealFilePath(filePath);
                                            emitter.onNext(csUpdateDevice);
                                            emitter.onComplete();
                                            return;
                                        } else {
                                            CSLOG.e(TAG, "下载文件md5不一样：" + md5New + "     fileHash=" + md5);
                                        }
                                    }
                                    if (file != null && file.exists()) {
                                        file.delete();
                                    }
                                    if (tempFile.exists()) {
                                        // 删除缓存
                                        tempFile.delete();
                                    }
                                    emitter.onError(new CSOkHttpError(3116, "下载固件失败【4】"));
                                }
                                @Override
                                public void onDownloadCancel(DownloadTask task) {
                                    // Cancel and failure each end the chain with 3116; failure
                                    // adds the download's errorState to the message.
                                    emitter.onError(new CSOkHttpError(3116, "下载固件失败【3】"));
                                }

                                @Override
                                public void onDownloadFailed(DownloadTask task, int errorState) {
                                    emitter.onError(new CSOkHttpError(3116, "下载固件失败【5-" + errorState + "】"));
                                }

                            }).build();
                    // addTask returns at once. The emitter is completed later, from one of the
                    // DownloadListener callbacks.
                    DraraLorBase.getInstance().downloadManager.addTask(task);
                } else {
                    // Without a divisor no URL can be built, so the chain ends with 3135.
                    emitter.onError(new CSOkHttpError(3135, "无法获取文件授权"));
                }

            }
        });
    }

    /**
     * 发送单个升级文件，并且监听状态
     */
    protected Observable<CSUpdateProcessBean> sendUpdateFile(final CSUpdateDevice updateDevice, final CSUpdateListener listener) {
        // Builds the exchange for one file: announce it with ZFR1CpressIAPOnOffCmd and wait for
        // type 225, run the FirmwareSend step, then send ZFSendFileStateCmd(2, fileCount) and wait
        // for type 225 again. The end marker passes on the bean that FirmwareSend emitted. Nothing
        // runs until concatArray subscribes.
        return Observable.create(new ObservableOnSubscribe<CSUpdateProcessBean>() {
            @Override
            public void subscribe(final ObservableEmitter<CSUpdateProcessBean> emitter) throws Exception {
                // Progress is index * 75 / count + 25 in integer arithmetic. Example: with 4 files
                // and index 2, 150 / 4 = 37, plus 25 gives 62, and the multi-file bean reports
                // count 4 and file number 3.
                int index = currentFileIndex;
                int count = fileCount;
                notifyUpdateProgress(listener, new CSUpdateProcessBean(index * 75 / count + 25, 100, "准备烧录", 2, new CSUpdateProcessMultiFileBean(count, index + 1, 0)));

                // 文件循环发往蓝牙模块
                if (updateListener != null) {
                    DraraLorManager.getInstance().removeListener(updateListener);
                }

                File file = new File(updateDevice.getRealFilePath());
                // The expected MD5 is converted from hex to bytes for the command. A null result,
                // a missing file or an empty file fails the upgrade with 3137 and the file's name.
                byte[] md5 = CSHex.hexStringToBytes(updateDevice.getFilehash());
                if (md5 == null || !file.exists() || file.length() <= 0) {
                    emitter.onError(new CSOkHttpError(3137, "文件不存在" + updateDevice.getFilename()));
                    return;
                }
                CSLOG.d(TAG, "开始读取文件信息并发送" + updateDevice.getFilename());
                updateListener = new CSCmdListener() {
                    @Override
                    public void onSuccess(int type, Object parameter) {
                        // A type-225 reply accepts the file and emits a bean built from 42, 100,
                        // "烧录1", 2 and an empty string for the FirmwareSend step. Errors on type
                        // 117 or 225 fail the upgrade.
                        if (type == 225) {
                            emitter.onNext(new CSUpdateProcessBean(42, 100, "烧录1", 2, ""));
                            emitter.onComplete();
                        }
                    }

                    @Override
                    public void onError(int type, int errorCode, String errorMsg) {
                        if (type == 117 || type == 225) {
                            emitter.onError(new CSOkHttpError(errorCode, errorMsg));
                        }
                    }

                };

                // 仅在升级过程中发送
                if (isUpgrading) {
                    DraraLorManager.getInstance().addListener(updateListener);

                    CSLOG.d(TAG, "发送文件信息   md5=" + CSHex.bytesToHexString(md5));
                    // The command carries the file type, the byte length, the MD5 bytes, the
                    // ispart value and the file name, with a 5000 ms timeout.
                    DraraLorManager.getInstance().sendCmd(new ZFR1CpressIAPOnOffCmd(updateDevice.getFileType(), file.length(), md5, updateDevice.getIspart(), updateDevice.getFilename()), 5000);
                } else {
                    // With isUpgrading cleared, this step completes with no item, so flatMap never
                    // runs FirmwareSend or the end marker for this file.
                    emitter.onComplete();
                }
            }
        }).flatMap(new FirmwareSend(DeviceController.this, updateDevice, listener))
                .flatMap(new Function<CSUpdateProcessBean, ObservableSource<CSUpdateProcessBean>>() {
                    @Override
                    public ObservableSource<CSUpdateProcessBean> apply(final CSUpdateProcessBean bean) throws Exception {
                        // The end marker runs once for each bean FirmwareSend emits. It removes
                        // the previous listener and, on a type-225 reply, passes that bean on
                        // unchanged.
                        return Observable.create(new ObservableOnSubscribe<CSUpdateProcessBean>() {
                            @Override
                            public void subscribe(final ObservableEmitter<CSUpdateProcessBean> emitter) throws Exception {

                                // 发送完成结束标志
                                if (updateListener != null) {
                                    DraraLorManager.getInstance().removeListener(updateListener);
                                }
                                CSLOG.d(TAG, "开始读取文件数目" + fileCount);
                                updateListener = new CSCmdListener() {
                                    @Override
                                    public void onSuccess(int type, Object parameter) {
                                        if (type == 225) {
                                            emitter.onNext(bean);
                                            emitter.onComplete();
                                        }
                                    }

                                    @Override
                                    public void onError(int type, int errorCode, String errorMsg) {
                                        if (type == 118 || type == 225) {
                                            emitter.onError(new CSOkHttpError(errorCode, errorMsg));
                                        }
                                    }
                                };

                                // 仅在升级过程中发送
                                if (isUpgrading) {
                                    DraraLorManager.getInstance().addListener(updateListener);
                                    // State 2 with the total file count closes this file, where
                                    // slot 0 sent state 0 with the same command. Errors on type
                                    // 118 or 225 fail the upgrade.
                                    DraraLorManager.getInstance().sendCmd(new ZFSendFileStateCmd(2, fileCount), 3000);
                                } else {
                                    emitter.onComplete();
                                }
                            }
                        });
                    }
                });
    }

    /**
     * 发送本地保存的天气，没有天气数据时直接传递设备信息
     */
    protected void sendWeather(Emitter<CSDeviceInfo> emitter, CSDeviceInfo info) {
        // Sends the stored weather during the connect chain. The first entry gives the city, the
        // date and the current values. When there are at least three entries, entries 1 and 2 add
        // their adCode, high and low; with fewer, zeros are sent for those fields.
        ArrayList<WeatherBean> weatherBeans = CSPreferenceSettingUtils.getWeather();
        if (weatherBeans != null) {
            try {

                Calendar now = Calendar.getInstance();
                // The date format depends on the length of the first entry's datatime. More than
                // 10 characters uses "yyyy-MM-dd HH:mm:ss", fewer than 10 uses "yyyyMMdd", and
                // exactly 10 uses "yyyy-MM-dd". Only a 19-character value carries hour and minute;
                // the shorter formats give 0 for both.
                long time = CSDateFormatUtil.getLong(weatherBeans.get(0).getDatatime(), weatherBeans.get(0).getDatatime().length() > 10 ? "yyyy-MM-dd HH:mm:ss" : (weatherBeans.get(0).getDatatime().length() < 10 ? "yyyyMMdd" : "yyyy-MM-dd"));
                now.setTimeInMillis(time);

                int year = now.get(Calendar.YEAR);
                // Calendar.MONTH is zero-based, so 1 is added to send months 1 to 12.
                int month = (now.get(Calendar.MONTH) + 1);
                int day = now.get(Calendar.DATE);
                int hour = now.get(Calendar.HOUR_OF_DAY);
                int minute = now.get(Calendar.MINUTE);
                // The emitter is completed in this method only on the exception and no-weather
                // paths, not after either sendCmd call.
                if (weatherBeans.size() >= 3) {
                    // An empty humidity is sent as 0. A non-numeric humidity or an empty list
                    // throws; info is then passed on as without weather.
                    DraraLorManager.getInstance().sendCmd(new ZFWeatherCmd(weatherBeans.get(0).getAdCode(), weatherBeans.get(0).getCity(), year, month, day, hour, minute,
                            TextUtils.isEmpty(weatherBeans.get(0).getHumidity()) ? 0 : Integer.parseInt(weatherBeans.get(0).getHumidity()),
                            weatherBeans.get(0).getTemp(), weatherBeans.get(0).getTempHigh(), weatherBeans.get(0).getTempLow(), weatherBeans.get(0).getWindInfo(),
                            weatherBeans.get(1).getAdCode(), weatherBeans.get(1).getTempHigh(), weatherBeans.get(1).getTempLow(),
                            weatherBeans.get(2).getAdCode(), weatherBeans.get(2).getTempHigh(), weatherBeans.get(2).getTempLow()), 5000);

                } else {
                    // With one or two entries, only the first is used, and six zeros fill the
                    // fields that entries 1 and 2 would supply.
                    DraraLorManager.getInstance().sendCmd(new ZFWeatherCmd(weatherBeans.get(0).getAdCode(), weatherBeans.get(0).getCity(), year, month, day, hour, minute,
                            TextUtils.isEmpty(weatherBeans.get(0).getHumidity()) ? 0 : Integer.parseInt(weatherBeans.get(0).getHumidity()),
                            weatherBeans.get(0).getTemp(), weatherBeans.get(0).getTempHigh(), weatherBeans.get(0).getTempLow(), weatherBeans.get(0).getWindInfo(),
                            0, 0, 0, 0, 0, 0), 5000);

                }

            } catch (Exception exception) {
                exception.printStackTrace();
                emitter.onNext(info);
                emitter.onComplete();
            }
        } else {
            // With no stored weather, info is passed on without any command being sent.
            emitter.onNext(info);
            emitter.onComplete();
        }
    }

    /**
     * 退出低功耗后发送天气
     */
    protected void exitLowPowerAndSendWeather(final CSDeviceSettingConfig settingConfig, final CSBaseListener listener) {
        // Two steps: ZFLowPowerCmd(0) with a 300 ms timeout, then, 300 ms later, one ZFWeatherCmd.
        // The first step goes on whether the device answers type 114 or 226 with success or with
        // an error. The result reaches the listener as onSuccess(10044, null) or onError(10044,
        // code, message).
        Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(final ObservableEmitter<Integer> emitter) throws Exception {


                // Without a connected device the chain fails with 3405, and no command is sent.
                boolean isConnectState = CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState();

                if (!isConnectState) {
                    emitter.onError(new CSOkHttpError(3405, "请先连接设备"));
                } else {

                    if (weatherListener != null) {
                        DraraLorManager.getInstance().removeListener(weatherListener);
                    }


                    // 退出低功耗
                    CSLOG.d(TAG, "退出低功耗");
                    weatherListener = new CSCmdListener() {

                        boolean done = false;

                        @Override
                        public void onSuccess(int type, Object parameter) {
                            // Success emits 7 and error emits 6. The next step ignores the value,
                            // so both outcomes lead to the weather send.
                            if (226 == type || 114 == type) {
                                done = true;
                                emitter.onNext(7);
                                emitter.onComplete();
                            }
                        }

                        @Override
                        public void onError(int type, int errorCode, String errorMsg) {
                            if (114 == type || 226 == type) {
                                emitter.onNext(6);
                                emitter.onComplete();
                            }
                        }
                    };
                    DraraLorManager.getInstance().addListener(weatherListener);
                    DraraLorManager.getInstance().sendCmd(new ZFLowPowerCmd(0), 300);
                }

            }
        }).subscribeOn(Schedulers.io())
                .delay(300, TimeUnit.MILLISECONDS)
                .flatMap(new Function<Integer, ObservableSource<CSMeasureResponse>>() {
                    @Override
                    public ObservableSource<CSMeasureResponse> apply(final Integer state) throws Exception {

                        // The low-power listener is removed before the weather listener takes over
                        // the same field.
                        if (weatherListener != null) {
                            DraraLorManager.getInstance().removeListener(weatherListener);
                        }


                        CSLOG.d(TAG, "发送天气");
                        return Observable.create(new ObservableOnSubscribe<CSMeasureResponse>() {
                            @Override
                            public void subscribe(final ObservableEmitter<CSMeasureResponse> emitter) throws Exception {

                                weatherListener = new CSCmdListener() {
                                    @Override
                                    public void onSuccess(int type, Object parameter) {
                                        // Type 87 ends the send. Success and error 110 both count
                                        // as sent, and any other error code fails with that code.
                                        if (87 == type) {
                                            CSLOG.d(TAG, "发送天气成功:");
                                            emitter.onNext(new CSMeasureResponse());
                                            emitter.onComplete();
                                        }
                                    }

                                    @Override
                                    public void onError(int type, int errorCode, String errorMsg) {
                                        if (87 == type) {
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
                                };
                                DraraLorManager.getInstance().addListener(weatherListener);


                                // Stored weather wins. The config's data is used only when nothing
                                // is stored and the data is an ArrayList. Element types are not
                                // checked, so a list of other objects throws ClassCastException at
                                // the first get(0) call and is handled by the catch below.
                                ArrayList<WeatherBean> weatherBeans = CSPreferenceSettingUtils.getWeather();
                                if (weatherBeans == null && settingConfig != null && settingConfig.getSettingData() != null && (settingConfig.getSettingData() instanceof ArrayList)) {
                                    // 没有本地天气时使用传入的天气
                                    weatherBeans = (ArrayList<WeatherBean>) settingConfig.getSettingData();
                                }
                                if (weatherBeans != null) {
                                    try {

                                        Calendar now = Calendar.getInstance();
                                        // Same format rule as sendWeather: more than 10 characters
                                        // includes the time, fewer than 10 is compact, and exactly
                                        // 10 uses dashes.
                                        long time = CSDateFormatUtil.getLong(weatherBeans.get(0).getDatatime(), weatherBeans.get(0).getDatatime().length() > 10 ? "yyyy-MM-dd HH:mm:ss" : (weatherBeans.get(0).getDatatime().length() < 10 ? "yyyyMMdd" : "yyyy-MM-dd"));
                                        now.setTimeInMillis(time);

                                        int year = now.get(Calendar.YEAR);
                                        int month = (now.get(Calendar.MONTH) + 1);
                                        int day = now.get(Calendar.DATE);
                                        int hour = now.get(Calendar.HOUR_OF_DAY);
                                        int minute = now.get(Calendar.MINUTE);
                                        // Three or more entries fill the extra fields from entries
                                        // 1 and 2; fewer send zeros for them.
                                        if (weatherBeans.size() >= 3) {
                                            DraraLorManager.getInstance().sendCmd(new ZFWeatherCmd(weatherBeans.get(0).getAdCode(), weatherBeans.get(0).getCity(), year, month, day, hour, minute,
                                                    TextUtils.isEmpty(weatherBeans.get(0).getHumidity()) ? 0 : Integer.parseInt(weatherBeans.get(0).getHumidity()),
                                                    weatherBeans.get(0).getTemp(), weatherBeans.get(0).getTempHigh(), weatherBeans.get(0).getTempLow(), weatherBeans.get(0).getWindInfo(),
                                                    weatherBeans.get(1).getAdCode(), weatherBeans.get(1).getTempHigh(), weatherBeans.get(1).getTempLow(),
                                                    weatherBeans.get(2).getAdCode(), weatherBeans.get(2).getTempHigh(), weatherBeans.get(2).getTempLow()), 5000);

                                        } else {
                                            DraraLorManager.getInstance().sendCmd(new ZFWeatherCmd(weatherBeans.get(0).getAdCode(), weatherBeans.get(0).getCity(), year, month, day, hour, minute,
                                                    TextUtils.isEmpty(weatherBeans.get(0).getHumidity()) ? 0 : Integer.parseInt(weatherBeans.get(0).getHumidity()),
                                                    weatherBeans.get(0).getTemp(), weatherBeans.get(0).getTempHigh(), weatherBeans.get(0).getTempLow(), weatherBeans.get(0).getWindInfo(),
                                                    0, 0, 0, 0, 0, 0), 5000);

                                        }

                                    } catch (Exception exception) {
                                        exception.printStackTrace();
                                        // Parse, cast and index errors are passed on as they are.
                                        // They are not CSOkHttpError, so the listener sees 1007
                                        // rather than a device code.
                                        emitter.onError(exception);
                                    }
                                } else {
                                    // With neither stored nor passed-in weather, the step fails
                                    // with 101.
                                    emitter.onError(new CSOkHttpError(101, "没有天气数据下发"));
                                }

                            }
                        });

                    }
                })
                // 线程调度 带来数据结果 更新ui
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CSMeasureResponse>() {
                    @Override
                    public void onNext(CSMeasureResponse cmdState) {

                        if (listener != null) {
                            // 状态回调
                            listener.onSuccess(10044, null);
                        }
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // 移除广播
                        if (weatherListener != null) {
                            // Both terminal paths remove the listener and null the field, so a
                            // later call starts with nothing registered.
                            DraraLorManager.getInstance().removeListener(weatherListener);
                            weatherListener = null;
                        }
                        if (listener != null) {
                            // 状态回调
                            if (e != null && e instanceof CSOkHttpError) {
                                listener.onError(10044, ((CSOkHttpError) e).getType(), e.getMessage());
                            } else {
                                listener.onError(10044, 1007, "发送天气失败");
                            }
                        }
                    }

                    @Override
                    public void onComplete() {
                        // 移除广播
                        if (weatherListener != null) {
                            DraraLorManager.getInstance().removeListener(weatherListener);
                            weatherListener = null;
                        }
                    }

                });

    }


    // -----------------------------------------------------------------------------------------
    // - 获取硬件版本号
    // -----------------------------------------------------------------------------------------

    /**
     * 获取硬件版本信息
     */
    protected void getVersion(final CSBaseListener listener) {
        // Reads the firmware version. It checks the connection, waits 300 ms, sends
        // ZFGetVersionCmd with a 4000 ms timeout and waits for type 133. The formatted version is
        // saved on the connected device info and passed to onSuccess(10014, version).
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(final ObservableEmitter<String> emitter) throws Exception {

                // Removes a listener left by an earlier call before the connection check.
                if (versionListener != null) {
                    DraraLorManager.getInstance().removeListener(versionListener);
                }
                boolean isConnectState = CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState();

                if (!isConnectState) {
                    emitter.onError(new CSOkHttpError(3405, "设备未连接"));
                } else {
                    // The empty string is only the signal to go on to the version request.
                    emitter.onNext("");
                    emitter.onComplete();
                }

            }
        }).delay(300, TimeUnit.MILLISECONDS)
                .flatMap(new Function<String, ObservableSource<String>>() {
                    @Override
                    public ObservableSource<String> apply(final String parameters) throws Exception {

                        if (versionListener != null) {
                            DraraLorManager.getInstance().removeListener(versionListener);
                        }

                        CSLOG.d(TAG, "首先让模块退出低功耗");
                        return Observable.create(new ObservableOnSubscribe<String>() {
                            @Override
                            public void subscribe(final ObservableEmitter<String> emitter) throws Exception {

                                versionListener = new CSCmdListener() {
                                    @Override
                                    public void onSuccess(int type, Object parameter) {
                                        if (133 == type) {

                                            // A type-133 reply whose parameter is null or not a
                                            // ZFVersionResponse fails with 3115.
                                            if (parameter != null && parameter instanceof ZFVersionResponse) {
                                                ZFVersionResponse response = (ZFVersionResponse) parameter;

                                                // 保存版本号
                                                CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().setVersion(response.getFormatNewVersion());
                                                CSLOG.d(TAG, "获取版本号成功:" + response.getFormatNewVersion());
                                                emitter.onNext(response.getFormatNewVersion());
                                                emitter.onComplete();
                                            } else {
                                                CSLOG.d(TAG, "获取版本号失败");
                                                emitter.onError(new CSOkHttpError(3115, "获取失败"));
                                            }

                                        }
                                    }

                                    @Override
                                    public void onError(int type, int errorCode, String errorMsg) {
                                        // Errors on type 3 or 133 end the read with the device's
                                        // code.
                                        if (3 == type || 133 == type) {
                                            emitter.onError(new CSOkHttpError(errorCode, errorMsg));
                                        }
                                    }

                                };
                                DraraLorManager.getInstance().addListener(versionListener);
                                DraraLorManager.getInstance().sendCmd(new ZFGetVersionCmd(), 4000);

                            }
                        });

                    }
                })
                .subscribeOn(Schedulers.io())
                // 线程调度 带来数据结果 更新ui
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onNext(String parameters) {
                        if (listener != null) {
                            // 状态回调
                            listener.onSuccess(10014, parameters);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (listener != null) {
                            // 状态回调
                            if (e instanceof CSOkHttpError) {
                                listener.onError(10014, ((CSOkHttpError) e).getType(), e.getMessage());
                            } else {
                                // Failures other than CSOkHttpError report 3115.
                                listener.onError(10014, 3115, "获取失败");
                            }
                        }
                        // 移除广播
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

                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                });
    }

    // -----------------------------------------------------------------------------------------
    // - 获取序列号
    // -----------------------------------------------------------------------------------------

    protected void placeholder(final CSBaseListener listener) {

    }

    /**
     * 获得序列号
     */
    protected void getLicense2(final CSBaseListener listener) {
        // Reads the device license. It sends ZFLowPowerCmd(0) first, pauses 300 ms, then sends
        // ZFGetLicenseCmd with a 5000 ms timeout and waits for type 208. The response object
        // itself goes to onSuccess(10024, response).
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(final ObservableEmitter<String> emitter) throws Exception {
                if (licenseListener != null) {
                    DraraLorManager.getInstance().removeListener(licenseListener);
                }
                boolean isConnectState = CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState();

                if (!isConnectState) {
                    emitter.onError(new CSOkHttpError(3405, "设备未连接"));
                } else {

                    licenseListener = new CSCmdListener() {
                        @Override
                        public void onSuccess(int type, Object parameter) {

                            // Success or error on type 226 or 114 both let the read go on.
                            if (226 == type || 114 == type) {
                                emitter.onNext("");
                                emitter.onComplete();
                            }
                        }

                        @Override
                        public void onError(int type, int errorCode, String errorMsg) {
                            if (114 == type || 226 == type) {
                                emitter.onNext("");
                                emitter.onComplete();
                            }
                        }
                    };
                    DraraLorManager.getInstance().addListener(licenseListener);
                    DraraLorManager.getInstance().sendCmd(new ZFLowPowerCmd(0), 300);

                }
            }
        })
                .delay(300, TimeUnit.MILLISECONDS)
                .flatMap(new Function<String, ObservableSource<ZFLicenseResponse>>() {
                    @Override
                    public ObservableSource<ZFLicenseResponse> apply(String s) throws Exception {
                        if (licenseListener != null) {
                            DraraLorManager.getInstance().removeListener(licenseListener);
                        }

                        CSLOG.d(TAG, "开始获取序列号");
                        return Observable.create(new ObservableOnSubscribe<ZFLicenseResponse>() {
                            @Override
                            public void subscribe(final ObservableEmitter<ZFLicenseResponse> emitter) throws Exception {
                                licenseListener = new CSCmdListener() {
                                    @Override
                                    public void onSuccess(int type, Object data) {
                                        if (208 == type) {
                                            if (data != null && data instanceof ZFLicenseResponse) {
                                                ZFLicenseResponse response = (ZFLicenseResponse) data;
                                                // State 0 carries the license. State 1 means no
                                                // license was ever written and is reported as 3114
                                                // with its own message. Any other state, or a reply
                                                // of another class, is also 3114.
                                                if (response.getState() == 0) {
                                                    CSLOG.d(TAG, "获取序列号成功:" + response.getLicense());
                                                    emitter.onNext(response);
                                                    emitter.onComplete();
                                                    return;
                                                }
                                                if (1 == response.getState()) {
                                                    emitter.onError(new CSOkHttpError(3114, "此设备未写入过序列号"));
                                                    return;
                                                }
                                            }
                                            CSLOG.d(TAG, "获取序列号失败");
                                            emitter.onError(new CSOkHttpError(3114, "获取失败"));

                                        }
                                    }

                                    @Override
                                    public void onError(int type, int errorCode, String errorMsg) {
                                        // Errors on type 83 or 208 end the read with the device's
                                        // code.
                                        if (83 == type || 208 == type) {
                                            emitter.onError(new CSOkHttpError(errorCode, errorMsg));
                                        }
                                    }

                                };
                                DraraLorManager.getInstance().addListener(licenseListener);
                                DraraLorManager.getInstance().sendCmd(new ZFGetLicenseCmd(), 5000);

                            }
                        });

                    }

                })
                .subscribeOn(Schedulers.io())
                // 线程调度 带来数据结果 更新ui
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ZFLicenseResponse>() {
                    @Override
                    public void onNext(ZFLicenseResponse response) {
                        if (listener != null) {
                            // 状态回调
                            listener.onSuccess(10024, response);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (listener != null) {
                            // 状态回调
                            if (e instanceof CSOkHttpError) {
                                listener.onError(10024, ((CSOkHttpError) e).getType(), e.getMessage());
                            } else {
                                listener.onError(10024, 3114, "获取失败");
                            }
                        }
                        // 移除广播
                        if (licenseListener != null) {
                            DraraLorManager.getInstance().removeListener(licenseListener);
                            licenseListener = null;
                        }
                    }

                    @Override
                    public void onComplete() {
                        // 移除广播
                        if (licenseListener != null) {
                            DraraLorManager.getInstance().removeListener(licenseListener);
                            licenseListener = null;
                        }
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                });
    }

    // -----------------------------------------------------------------------------------------
    // - 通知设置开关
    // -----------------------------------------------------------------------------------------

    /**
     * 通知设置开关
     */
    protected void setNotifyOnOff(final ArrayList<NotifyOnOffCmdData> data, final CSBaseListener listener) {
        // Writes notification switches. After the low-power step and a 300 ms pause, it sends
        // ZFSendNotifyOnOffCmd(data) with a 4000 ms timeout and waits for type 98. Success is
        // onSuccess(10057, null).
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(final ObservableEmitter<String> emitter) throws Exception {
                if (notifySetListener != null) {
                    DraraLorManager.getInstance().removeListener(notifySetListener);
                }
                boolean isConnectState = CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState();

                if (!isConnectState) {
                    emitter.onError(new CSOkHttpError(3405, "设备未连接"));
                } else {
                    notifySetListener = new CSCmdListener() {
                        @Override
                        public void onSuccess(int type, Object parameter) {

                            // The low-power step goes on for success or error on type 114 or 226,
                            // so a device that rejects it still receives the switch command.
                            if (114 == type || 226 == type) {
                                emitter.onNext("");
                                emitter.onComplete();
                            }
                        }

                        @Override
                        public void onError(int type, int errorCode, String errorMsg) {
                            if (114 == type || 226 == type) {
                                emitter.onNext("");
                                emitter.onComplete();
                            }
                        }
                    };
                    DraraLorManager.getInstance().addListener(notifySetListener);
                    DraraLorManager.getInstance().sendCmd(new ZFLowPowerCmd(0), 300);

                }
            }

        })
                .delay(300, TimeUnit.MILLISECONDS)
                .flatMap(new Function<String, ObservableSource<CSMeasureResponse>>() {
                    @Override
                    public ObservableSource<CSMeasureResponse> apply(final String state) throws Exception {
                        if (notifySetListener != null) {
                            DraraLorManager.getInstance().removeListener(notifySetListener);
                        }

                        CSLOG.d(TAG, "发送通知设置开关");
                        return Observable.create(new ObservableOnSubscribe<CSMeasureResponse>() {
                            @Override
                            public void subscribe(final ObservableEmitter<CSMeasureResponse> emitter) throws Exception {

                                notifySetListener = new CSCmdListener() {
                                    @Override
                                    public void onSuccess(int type, Object parameter) {
                                        // Type 98 alone decides the outcome: success completes the
                                        // chain, and an error fails it with the device's code.
                                        if (98 == type) {
                                            CSLOG.d(TAG, "发送通知设置开关:" + type);
                                            emitter.onNext(new CSMeasureResponse());
                                            emitter.onComplete();
                                        }
                                    }

                                    @Override
                                    public void onError(int type, int errorCode, String errorMsg) {
                                        if (98 == type) {
                                            emitter.onError(new CSOkHttpError(errorCode, errorMsg));
                                        }
                                    }

                                };
                                // If building the command or sending it throws, for example on
                                // data the command cannot use, the result is 101. The listener is
                                // removed afterwards by the Observer.
                                try {
                                    DraraLorManager.getInstance().addListener(notifySetListener);
                                    DraraLorManager.getInstance().sendCmd(new ZFSendNotifyOnOffCmd(data), 4000);
                                } catch (Exception ex) {
                                    emitter.onError(new CSOkHttpError(101, "请确认设置的参数是否合法"));
                                }

                            }
                        });

                    }
                })
                // 线程调度 带来数据结果 更新ui
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CSMeasureResponse>() {
                    @Override
                    public void onNext(CSMeasureResponse cmdState) {

                        if (listener != null) {
                            // 状态回调
                            listener.onSuccess(10057, null);
                        }
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // 移除广播
                        if (notifySetListener != null) {
                            DraraLorManager.getInstance().removeListener(notifySetListener);
                            notifySetListener = null;
                        }
                        if (listener != null) {
                            // 状态回调
                            if (e != null && e instanceof CSOkHttpError) {
                                // CSOkHttpError types pass through unchanged, and anything else is
                                // 1007.
                                listener.onError(10057, ((CSOkHttpError) e).getType(), e.getMessage());
                            } else {
                                listener.onError(10057, 1007, "发送计步目标失败");
                            }
                        }
                    }

                    @Override
                    public void onComplete() {
                        // 移除广播
                        if (notifySetListener != null) {
                            DraraLorManager.getInstance().removeListener(notifySetListener);
                            notifySetListener = null;
                        }
                    }

                });

    }

    // -----------------------------------------------------------------------------------------
    // - 获取通知开关状态
    // -----------------------------------------------------------------------------------------

    /**
     * 获取通知开关
     */
    protected void getNotifyOnOff(final int type, final CSBaseListener listener) {
        // Reads notification switches for one type or, with type -1, for types 0, 1 and 2. After
        // the low-power step, the type-236 reply is wrapped in a CSMeasureResponse, and its data
        // goes to onSuccess(10056, data).
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(final ObservableEmitter<String> emitter) throws Exception {
                if (notifyGetListener != null) {
                    DraraLorManager.getInstance().removeListener(notifyGetListener);
                }
                boolean isConnectState = CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState();

                if (!isConnectState) {
                    emitter.onError(new CSOkHttpError(3405, "设备未连接"));
                } else {

                    notifyGetListener = new CSCmdListener() {
                        @Override
                        public void onSuccess(int type, Object parameter) {

                            if (114 == type || 226 == type) {
                                emitter.onNext("");
                                emitter.onComplete();
                            }
                        }

                        @Override
                        public void onError(int type, int errorCode, String errorMsg) {
                            if (114 == type || 226 == type) {
                                emitter.onNext("");
                                emitter.onComplete();
                            }
                        }

                    };
                    DraraLorManager.getInstance().addListener(notifyGetListener);
                    DraraLorManager.getInstance().sendCmd(new ZFLowPowerCmd(0), 300);

                }
            }
        })
                .delay(300, TimeUnit.MILLISECONDS)
                .flatMap(new Function<String, ObservableSource<CSMeasureResponse>>() {
                    @Override
                    public ObservableSource<CSMeasureResponse> apply(final String state) throws Exception {
                        if (notifyGetListener != null) {
                            DraraLorManager.getInstance().removeListener(notifyGetListener);
                        }

                        CSLOG.d(TAG, "首先让模块退出低功耗");
                        return Observable.create(new ObservableOnSubscribe<CSMeasureResponse>() {
                            @Override
                            public void subscribe(final ObservableEmitter<CSMeasureResponse> emitter) throws Exception {

                                notifyGetListener = new CSCmdListener() {
                                    @Override
                                    public void onSuccess(int type, Object parameter) {
                                        // The reply parameter is passed on unchanged as the
                                        // response data.
                                        if (236 == type) {
                                            emitter.onNext(new CSMeasureResponse(236, parameter));
                                            emitter.onComplete();
                                        }
                                    }

                                    @Override
                                    public void onError(int type, int errorCode, String errorMsg) {
                                        // Errors on type 100 or 236 end the read.
                                        if (100 == type || 236 == type) {
                                            emitter.onError(new CSOkHttpError(errorCode, errorMsg));
                                        }
                                    }

                                };
                                DraraLorManager.getInstance().addListener(notifyGetListener);
                                // Example: type -1 sends {0, 1, 2}, and type 1 sends {1}. Any
                                // other value is sent as a one-element array without a range
                                // check.
                                DraraLorManager.getInstance().sendCmd(new ZFSendGetNotifyOnOffCmd(-1 == type ? new int[]{0, 1, 2} : new int[]{type}), 4000);

                            }
                        });

                    }


                })
                .subscribeOn(Schedulers.io())
                // 线程调度 带来数据结果 更新ui
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CSMeasureResponse>() {
                    @Override
                    public void onNext(CSMeasureResponse cmdState) {

                        if (listener != null) {
                            // 状态回调
                            listener.onSuccess(10056, cmdState.getData());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (listener != null) {
                            // 状态回调
                            if (e instanceof CSOkHttpError) {
                                listener.onError(10056, ((CSOkHttpError) e).getType(), e.getMessage());
                            } else {
                                listener.onError(10056, 4100, "获取失败");
                            }
                        }
                        // 移除广播
                        if (notifyGetListener != null) {
                            DraraLorManager.getInstance().removeListener(notifyGetListener);
                            notifyGetListener = null;
                        }
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onComplete() {
                        // 移除广播
                        if (notifyGetListener != null) {
                            DraraLorManager.getInstance().removeListener(notifyGetListener);
                            notifyGetListener = null;
                        }
                    }

                });

    }

    // -----------------------------------------------------------------------------------------
    // - 获取久坐提示
    // -----------------------------------------------------------------------------------------

    /**
     * 获取久坐提示
     */
    protected void getLongSit(final CSBaseListener listener) {
        // Reads the sedentary reminder: low-power step, 300 ms pause, ZFGetLongSitCmd with a 4000
        // ms timeout. The type-217 reply's data goes to onSuccess(10051, data).
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(final ObservableEmitter<String> emitter) throws Exception {
                if (longSitListener != null) {
                    DraraLorManager.getInstance().removeListener(longSitListener);
                }
                boolean isConnectState = CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState();

                if (!isConnectState) {
                    emitter.onError(new CSOkHttpError(3405, "设备未连接"));
                } else {

                    longSitListener = new CSCmdListener() {
                        @Override
                        public void onSuccess(int type, Object parameter) {

                            if (114 == type || 226 == type) {
                                emitter.onNext("");
                                emitter.onComplete();
                            }
                        }

                        @Override
                        public void onError(int type, int errorCode, String errorMsg) {
                            if (114 == type || 226 == type) {
                                emitter.onNext("");
                                emitter.onComplete();
                            }
                        }

                    };
                    DraraLorManager.getInstance().addListener(longSitListener);
                    DraraLorManager.getInstance().sendCmd(new ZFLowPowerCmd(0), 300);

                }
            }
        })
                .delay(300, TimeUnit.MILLISECONDS)
                .flatMap(new Function<String, ObservableSource<CSMeasureResponse>>() {
                    @Override
                    public ObservableSource<CSMeasureResponse> apply(final String state) throws Exception {
                        if (longSitListener != null) {
                            DraraLorManager.getInstance().removeListener(longSitListener);
                        }

                        CSLOG.d(TAG, "首先让模块退出低功耗");
                        return Observable.create(new ObservableOnSubscribe<CSMeasureResponse>() {
                            @Override
                            public void subscribe(final ObservableEmitter<CSMeasureResponse> emitter) throws Exception {

                                longSitListener = new CSCmdListener() {
                                    @Override
                                    public void onSuccess(int type, Object parameter) {
                                        // The parameter of the type-217 reply is wrapped
                                        // unchanged.
                                        if (217 == type) {
                                            emitter.onNext(new CSMeasureResponse(217, parameter));
                                            emitter.onComplete();
                                        }
                                    }

                                    @Override
                                    public void onError(int type, int errorCode, String errorMsg) {
                                        // Errors on type 95 or 217 end the read.
                                        if (95 == type || 217 == type) {
                                            emitter.onError(new CSOkHttpError(errorCode, errorMsg));
                                        }
                                    }

                                };
                                DraraLorManager.getInstance().addListener(longSitListener);
                                DraraLorManager.getInstance().sendCmd(new ZFGetLongSitCmd(), 4000);

                            }
                        });

                    }

                })
                .subscribeOn(Schedulers.io())
                // 线程调度 带来数据结果 更新ui
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CSMeasureResponse>() {
                    @Override
                    public void onNext(CSMeasureResponse cmdState) {

                        if (listener != null) {
                            // 状态回调
                            listener.onSuccess(10051, cmdState.getData());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (listener != null) {
                            // 状态回调
                            if (e instanceof CSOkHttpError) {
                                listener.onError(10051, ((CSOkHttpError) e).getType(), e.getMessage());
                            } else {
                                listener.onError(10051, 4100, "获取失败");
                            }
                        }
                        // 移除广播
                        if (longSitListener != null) {
                            DraraLorManager.getInstance().removeListener(longSitListener);
                            longSitListener = null;
                        }
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onComplete() {
                        // 移除广播
                        if (longSitListener != null) {
                            DraraLorManager.getInstance().removeListener(longSitListener);
                            longSitListener = null;
                        }
                    }

                });

    }

    // -----------------------------------------------------------------------------------------
    // - 获取计步目标
    // -----------------------------------------------------------------------------------------

    /**
     * 获取计步目标（当前数据）
     */
    protected void getStepTarget(final CSBaseListener listener) {
        // Reads the step target: low-power step, 300 ms pause, ZFGetStepTargetCmd with a 4000 ms
        // timeout. The type-215 reply's data goes to onSuccess(10052, data).
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(final ObservableEmitter<String> emitter) throws Exception {
                if (stepTargetGetListener != null) {
                    DraraLorManager.getInstance().removeListener(stepTargetGetListener);
                }
                boolean isConnectState = CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState();

                if (!isConnectState) {
                    emitter.onError(new CSOkHttpError(3405, "设备未连接"));
                } else {

                    stepTargetGetListener = new CSCmdListener() {
                        @Override
                        public void onSuccess(int type, Object parameter) {

                            if (114 == type || 226 == type) {
                                emitter.onNext("");
                                emitter.onComplete();
                            }
                        }

                        @Override
                        public void onError(int type, int errorCode, String errorMsg) {
                            if (114 == type || 226 == type) {
                                emitter.onNext("");
                                emitter.onComplete();
                            }
                        }

                    };
                    DraraLorManager.getInstance().addListener(stepTargetGetListener);
                    DraraLorManager.getInstance().sendCmd(new ZFLowPowerCmd(0), 300);

                }
            }
        })
                .delay(300, TimeUnit.MILLISECONDS)
                .flatMap(new Function<String, ObservableSource<CSMeasureResponse>>() {
                    @Override
                    public ObservableSource<CSMeasureResponse> apply(final String state) throws Exception {
                        if (stepTargetGetListener != null) {
                            DraraLorManager.getInstance().removeListener(stepTargetGetListener);
                        }

                        CSLOG.d(TAG, "首先让模块退出低功耗");
                        return Observable.create(new ObservableOnSubscribe<CSMeasureResponse>() {
                            @Override
                            public void subscribe(final ObservableEmitter<CSMeasureResponse> emitter) throws Exception {

                                stepTargetGetListener = new CSCmdListener() {
                                    @Override
                                    public void onSuccess(int type, Object parameter) {
                                        // The parameter of the type-215 reply is wrapped
                                        // unchanged.
                                        if (215 == type) {
                                            emitter.onNext(new CSMeasureResponse(215, parameter));
                                            emitter.onComplete();
                                        }
                                    }

                                    @Override
                                    public void onError(int type, int errorCode, String errorMsg) {
                                        // Errors on type 93 or 215 end the read.
                                        if (93 == type || 215 == type) {
                                            emitter.onError(new CSOkHttpError(errorCode, errorMsg));
                                        }
                                    }

                                };
                                DraraLorManager.getInstance().addListener(stepTargetGetListener);
                                DraraLorManager.getInstance().sendCmd(new ZFGetStepTargetCmd(), 4000);

                            }
                        });

                    }

                })
                .subscribeOn(Schedulers.io())
                // 线程调度 带来数据结果 更新ui
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CSMeasureResponse>() {
                    @Override
                    public void onNext(CSMeasureResponse cmdState) {

                        if (listener != null) {
                            // 状态回调
                            listener.onSuccess(10052, cmdState.getData());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (listener != null) {
                            // 状态回调
                            if (e instanceof CSOkHttpError) {
                                listener.onError(10052, ((CSOkHttpError) e).getType(), e.getMessage());
                            } else {
                                listener.onError(10052, 4100, "获取失败");
                            }
                        }
                        // 移除广播
                        if (stepTargetGetListener != null) {
                            DraraLorManager.getInstance().removeListener(stepTargetGetListener);
                            stepTargetGetListener = null;
                        }
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onComplete() {
                        // 移除广播
                        if (stepTargetGetListener != null) {
                            DraraLorManager.getInstance().removeListener(stepTargetGetListener);
                            stepTargetGetListener = null;
                        }
                    }

                });

    }

    /**
     * 获取电量信息和存储空间
     */
    protected void getBatteryAndStorage(final CSDeviceSyncDataConfig syncDataConfig, final CSBaseListener listener) {
        // Reads the work state without a low-power step or delay. ZFGetWorkStateCmd is sent with a
        // 4000 ms timeout, and the type-134 reply is passed as data to onSuccess(10047, data).
        Observable.create(new ObservableOnSubscribe<CSMeasureResponse>() {
            @Override
            public void subscribe(final ObservableEmitter<CSMeasureResponse> emitter) throws Exception {

                // Without subscribeOn, this check and the send run on the thread that called
                // syncData; only the result is moved to the main thread.
                boolean isConnectState = CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState();

                if (!isConnectState) {
                    emitter.onError(new CSOkHttpError(3405, "请先连接设备"));
                } else {

                    if (workStateListener != null) {
                        DraraLorManager.getInstance().removeListener(workStateListener);
                    }

                    CSLOG.d(TAG, "获取电量信息和存储空间");
                    workStateListener = new CSCmdListener() {
                        @Override
                        public void onSuccess(int type, Object parameter) {
                            if (134 == type) {
                                CSLOG.d(TAG, "获取电量信息和存储空间:");
                                emitter.onNext(new CSMeasureResponse(134, parameter));
                                emitter.onComplete();
                            }
                        }

                        @Override
                        public void onError(int type, int errorCode, String errorMsg) {
                            // Errors on type 2 or 134, the same pair that the battery step of
                            // updateDevice listens for.
                            if (2 == type || 134 == type) {
                                emitter.onError(new CSOkHttpError(errorCode, errorMsg));
                            }
                        }

                    };
                    try {
                        DraraLorManager.getInstance().addListener(workStateListener);
                        DraraLorManager.getInstance().sendCmd(new ZFGetWorkStateCmd(), 4000);
                    } catch (Exception ex) {
                        // Failures in addListener or sendCmd, such as CSNoInitException, become
                        // 101.
                        emitter.onError(new CSOkHttpError(101, "请确认设置的参数是否合法"));
                    }

                }


            }
        })
                // 线程调度 带来数据结果 更新ui
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CSMeasureResponse>() {
                    @Override
                    public void onNext(CSMeasureResponse cmdState) {

                        if (listener != null) {
                            // 状态回调
                            listener.onSuccess(10047, cmdState.getData());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // 移除广播
                        if (workStateListener != null) {
                            DraraLorManager.getInstance().removeListener(workStateListener);
                            workStateListener = null;
                        }
                        if (listener != null) {
                            // 状态回调
                            if (e != null && e instanceof CSOkHttpError) {
                                listener.onError(10047, ((CSOkHttpError) e).getType(), e.getMessage());
                            } else {
                                listener.onError(10047, 1007, "获取电量信息失败");
                            }
                        }
                    }

                    @Override
                    public void onComplete() {
                        // 移除广播
                        if (workStateListener != null) {
                            DraraLorManager.getInstance().removeListener(workStateListener);
                            workStateListener = null;
                        }
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                });

    }

    /**
     * 获取闹钟设置
     */
    protected void getAlarmSettings(final int settingsType, final CSBaseListener listener) {
        // Reads the alarm entries of settingsType; syncData passes 2 for drug info and 3 for
        // measure tips. After the low-power step and a 300 ms pause, it sends
        // ZFGetAlarmCmd(settingsType) with a 4000 ms timeout. Either reply type 213 or 214
        // completes the read, and its data goes to onSuccess(10048, data).
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(final ObservableEmitter<String> emitter) throws Exception {
                if (alarmListener != null) {
                    DraraLorManager.getInstance().removeListener(alarmListener);
                }
                boolean isConnectState = CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState();

                if (!isConnectState) {
                    emitter.onError(new CSOkHttpError(3405, "设备未连接"));
                } else {
                    alarmListener = new CSCmdListener() {
                        @Override
                        public void onSuccess(int type, Object parameter) {

                            if (114 == type || 226 == type) {
                                emitter.onNext("");
                                emitter.onComplete();
                            }
                        }

                        @Override
                        public void onError(int type, int errorCode, String errorMsg) {
                            if (114 == type || 226 == type) {
                                emitter.onNext("");
                                emitter.onComplete();
                            }
                        }

                    };
                    DraraLorManager.getInstance().addListener(alarmListener);
                    DraraLorManager.getInstance().sendCmd(new ZFLowPowerCmd(0), 300);

                }
            }
        })
                .delay(300, TimeUnit.MILLISECONDS)

                .flatMap(new Function<String, ObservableSource<CSMeasureResponse>>() {
                    @Override
                    public ObservableSource<CSMeasureResponse> apply(final String state) throws Exception {
                        if (alarmListener != null) {
                            DraraLorManager.getInstance().removeListener(alarmListener);
                        }

                        CSLOG.d(TAG, "首先让模块退出低功耗");
                        return Observable.create(new ObservableOnSubscribe<CSMeasureResponse>() {
                            @Override
                            public void subscribe(final ObservableEmitter<CSMeasureResponse> emitter) throws Exception {

                                alarmListener = new CSCmdListener() {

                                    @Override
                                    public void onSuccess(int type, Object parameter) {
                                        // The reply type stays in the CSMeasureResponse, but only
                                        // its data reaches the listener.
                                        if (213 == type) {
                                            emitter.onNext(new CSMeasureResponse(213, parameter));
                                            emitter.onComplete();
                                        } else if (214 == type) {
                                            emitter.onNext(new CSMeasureResponse(214, parameter));
                                            emitter.onComplete();
                                        }
                                    }

                                    @Override
                                    public void onError(int type, int errorCode, String errorMsg) {
                                        // Errors on type 213, 214, 90 or 92 end the read.
                                        if (type == 213 || type == 214 || type == 90 || type == 92) {
                                            emitter.onError(new CSOkHttpError(errorCode, errorMsg));
                                        }
                                    }

                                };
                                DraraLorManager.getInstance().addListener(alarmListener);
                                DraraLorManager.getInstance().sendCmd(new ZFGetAlarmCmd(settingsType), 4000);

                            }
                        });

                    }

                })
                .subscribeOn(Schedulers.io())
                // 线程调度 带来数据结果 更新ui
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CSMeasureResponse>() {
                    @Override
                    public void onNext(CSMeasureResponse cmdState) {

                        if (listener != null) {
                            // 状态回调
                            listener.onSuccess(10048, cmdState.getData());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (listener != null) {
                            // 状态回调
                            if (e instanceof CSOkHttpError) {
                                listener.onError(10048, ((CSOkHttpError) e).getType(), e.getMessage());
                            } else {
                                listener.onError(10048, 4100, "获取失败");
                            }
                        }
                        // 移除广播
                        if (alarmListener != null) {
                            DraraLorManager.getInstance().removeListener(alarmListener);
                            alarmListener = null;
                        }
                    }

                    @Override
                    public void onComplete() {
                        // 移除广播
                        if (alarmListener != null) {
                            DraraLorManager.getInstance().removeListener(alarmListener);
                            alarmListener = null;
                        }
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                });

    }

    // -----------------------------------------------------------------------------------------
    // - 设置闹钟设置
    // -----------------------------------------------------------------------------------------

    /**
     * 设置闹钟
     */
    protected void setAlarmClock(final CSDeviceSettingConfig settingConfig, final CSBaseListener listener) {

        // Writes alarm-family settings. After the low-power step and a 300 ms pause, it sends
        // ZFAlarmSetCmd or ZFDrugSetCmd with a 3000 ms timeout. A reply of type 85 or 88 completes
        // it, and the listener gets onSuccess(10040, null).
        Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(final ObservableEmitter<Integer> emitter) throws Exception {

                boolean isConnectState = CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState();

                if (!isConnectState) {
                    emitter.onError(new CSOkHttpError(3405, "请先连接设备"));
                } else {

                    if (alarmSetListener != null) {
                        DraraLorManager.getInstance().removeListener(alarmSetListener);
                    }


                    // 退出低功耗
                    CSLOG.d(TAG, "退出低功耗");
                    alarmSetListener = new CSCmdListener() {

                        boolean done = false;

                        @Override
                        public void onSuccess(int type, Object parameter) {
                            if (226 == type || 114 == type) {
                                done = true;
                                emitter.onNext(7);
                                emitter.onComplete();
                            }
                        }

                        @Override
                        public void onError(int type, int errorCode, String errorMsg) {
                            // Success emits 7 and error emits 6. The next step ignores the value,
                            // so the alarm command is sent either way.
                            if (114 == type || 226 == type) {
                                emitter.onNext(6);
                                emitter.onComplete();
                            }
                        }
                    };
                    DraraLorManager.getInstance().addListener(alarmSetListener);
                    DraraLorManager.getInstance().sendCmd(new ZFLowPowerCmd(0), 300);
                }

            }
        }).subscribeOn(Schedulers.io())
                .delay(300, TimeUnit.MILLISECONDS)
                .flatMap(new Function<Integer, ObservableSource<CSMeasureResponse>>() {
                    @Override
                    public ObservableSource<CSMeasureResponse> apply(final Integer state) throws Exception {
                        if (alarmSetListener != null) {
                            DraraLorManager.getInstance().removeListener(alarmSetListener);
                        }

                        CSLOG.d(TAG, "设置闹钟");
                        return Observable.create(new ObservableOnSubscribe<CSMeasureResponse>() {
                            @Override
                            public void subscribe(final ObservableEmitter<CSMeasureResponse> emitter) throws Exception {

                                alarmSetListener = new CSCmdListener() {
                                    @Override
                                    public void onSuccess(int type, Object parameter) {
                                        // Success and failure are both matched on type 85 or 88,
                                        // whichever of the two commands was sent.
                                        if (85 == type || 88 == type) {
                                            CSLOG.d(TAG, "设置闹钟成功");
                                            emitter.onNext(new CSMeasureResponse(210, null));
                                            emitter.onComplete();
                                        }
                                    }

                                    @Override
                                    public void onError(int type, int errorCode, String errorMsg) {
                                        if (85 == type || 88 == type) {
                                            emitter.onError(new CSOkHttpError(errorCode, errorMsg));
                                        }
                                    }

                                };
                                // settingConfig is non-null when reached through setDeviceSetting,
                                // which checks it before the switch.
                                if (settingConfig != null) {
                                    DraraLorManager.getInstance().addListener(alarmSetListener);
                                    if (settingConfig.getSettingData() != null) {
                                        try {
                                            // 12001, 12008 and 12015 send ZFAlarmSetCmd, and 12002
                                            // sends ZFDrugSetCmd. Data that is not a list fails
                                            // with 1008.
                                            if (settingConfig.getSettingType() == CSDeviceSettingConfig.DEVICE_SETTING_TYPE_ALARM || settingConfig.getSettingType() == CSDeviceSettingConfig.DEVICE_SETTING_TYPE_ALARM_INFO) {
                                                DraraLorManager.getInstance().sendCmd(new ZFAlarmSetCmd((ArrayList) settingConfig.getSettingData()), 3000);
                                            } else  if (settingConfig.getSettingType() == CSDeviceSettingConfig.DEVICE_SETTING_TYPE_MEASURE_TIP_INFO) {
                                                DraraLorManager.getInstance().sendCmd(new ZFAlarmSetCmd((ArrayList) settingConfig.getSettingData()), 3000);
                                            } else  if (settingConfig.getSettingType() == CSDeviceSettingConfig.DEVICE_SETTING_TYPE_DRUG_INFO) {
                                                DraraLorManager.getInstance().sendCmd(new ZFDrugSetCmd((ArrayList) settingConfig.getSettingData()), 3000);
                                            }

                                        } catch (Exception ex) {
                                            emitter.onError(new CSOkHttpError(1008, "数据组装异常，请检查配置数据项是否传正确"));
                                        }
                                    } else {
                                        // With no data, the same choice of command by type is
                                        // made, and null is passed as the list.
                                        if (settingConfig.getSettingType() == CSDeviceSettingConfig.DEVICE_SETTING_TYPE_ALARM || settingConfig.getSettingType() == CSDeviceSettingConfig.DEVICE_SETTING_TYPE_ALARM_INFO) {
                                            DraraLorManager.getInstance().sendCmd(new ZFAlarmSetCmd(null), 3000);
                                        } else if (settingConfig.getSettingType() == CSDeviceSettingConfig.DEVICE_SETTING_TYPE_MEASURE_TIP_INFO) {
                                            DraraLorManager.getInstance().sendCmd(new ZFAlarmSetCmd(null), 3000);
                                        } else if (settingConfig.getSettingType() == CSDeviceSettingConfig.DEVICE_SETTING_TYPE_DRUG_INFO) {
                                            DraraLorManager.getInstance().sendCmd(new ZFDrugSetCmd(null), 3000);
                                        }


                                    }

                                }

                            }
                        });

                    }
                })
                // 线程调度 带来数据结果 更新ui
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CSMeasureResponse>() {
                    @Override
                    public void onNext(CSMeasureResponse cmdState) {

                        if (listener != null) {
                            // 状态回调
                            listener.onSuccess(10040, null);
                        }
                    }

                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // 移除广播
                        if (alarmSetListener != null) {
                            DraraLorManager.getInstance().removeListener(alarmSetListener);
                            alarmSetListener = null;
                        }
                        if (listener != null) {
                            // 状态回调
                            if (e != null && e instanceof CSOkHttpError) {
                                listener.onError(10040, ((CSOkHttpError) e).getType(), e.getMessage());
                            } else {
                                listener.onError(10040, 1007, "闹钟设置失败");
                            }
                        }
                    }

                    @Override
                    public void onComplete() {
                        // 移除广播
                        if (alarmSetListener != null) {
                            DraraLorManager.getInstance().removeListener(alarmSetListener);
                            alarmSetListener = null;
                        }
                    }

                });
    }

    // -----------------------------------------------------------------------------------------
    // - 设置久坐提醒
    // -----------------------------------------------------------------------------------------

    /**
     * 设置久坐提醒
     */
    protected void setSitReminder(final CSDeviceSettingConfig settingConfig, final CSBaseListener listener) {

        // Writes the sedentary reminder. After the low-power step and a 300 ms pause, the config
        // data, which must itself be a ZFSitTipsCmd, is sent as it is with a 3000 ms timeout. A
        // type-86 reply completes it with onSuccess(10042, null).
        Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(final ObservableEmitter<Integer> emitter) throws Exception {

                boolean isConnectState = CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState();

                if (!isConnectState) {
                    emitter.onError(new CSOkHttpError(3405, "请先连接设备"));
                } else {

                    if (sitTipsListener != null) {
                        DraraLorManager.getInstance().removeListener(sitTipsListener);
                    }


                    // 退出低功耗
                    CSLOG.d(TAG, "退出低功耗");
                    sitTipsListener = new CSCmdListener() {

                        boolean done = false;

                        @Override
                        public void onSuccess(int type, Object parameter) {
                            if (226 == type || 114 == type) {
                                done = true;
                                emitter.onNext(7);
                                emitter.onComplete();
                            }
                        }

                        @Override
                        public void onError(int type, int errorCode, String errorMsg) {
                            if (114 == type || 226 == type) {
                                emitter.onNext(6);
                                emitter.onComplete();
                            }
                        }
                    };
                    DraraLorManager.getInstance().addListener(sitTipsListener);
                    DraraLorManager.getInstance().sendCmd(new ZFLowPowerCmd(0), 300);


                }

            }
        }).subscribeOn(Schedulers.io())
                .delay(300, TimeUnit.MILLISECONDS)
                .flatMap(new Function<Integer, ObservableSource<CSMeasureResponse>>() {
                    @Override
                    public ObservableSource<CSMeasureResponse> apply(final Integer state) throws Exception {
                        if (sitTipsListener != null) {
                            DraraLorManager.getInstance().removeListener(sitTipsListener);
                        }

                        CSLOG.d(TAG, "设置久坐提醒");
                        return Observable.create(new ObservableOnSubscribe<CSMeasureResponse>() {
                            @Override
                            public void subscribe(final ObservableEmitter<CSMeasureResponse> emitter) throws Exception {

                                sitTipsListener = new CSCmdListener() {
                                    @Override
                                    public void onSuccess(int type, Object parameter) {
                                        // Type 86 alone decides the outcome of the reminder write.
                                        if (86 == type) {
                                            CSLOG.d(TAG, "设置久坐提醒成功");
                                            emitter.onNext(new CSMeasureResponse(210, null));
                                            emitter.onComplete();
                                        }
                                    }

                                    @Override
                                    public void onError(int type, int errorCode, String errorMsg) {
                                        if (86 == type) {
                                            emitter.onError(new CSOkHttpError(errorCode, errorMsg));
                                        }
                                    }

                                };
                                if (settingConfig != null) {
                                    DraraLorManager.getInstance().addListener(sitTipsListener);
                                    try {
                                        // Data of another class throws ClassCastException, which
                                        // is caught as 1008. Null data casts without error and is
                                        // passed to sendCmd as null.
                                        ZFSitTipsCmd zfSitTipsCmd = (ZFSitTipsCmd) settingConfig.getSettingData();
                                        DraraLorManager.getInstance().sendCmd(zfSitTipsCmd, 3000);
                                    } catch (Exception ex) {
                                        emitter.onError(new CSOkHttpError(1008, "数据组装异常，请检查配置数据项是否传正确"));
                                    }
                                }

                            }
                        });

                    }
                })
                // 线程调度 带来数据结果 更新ui
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CSMeasureResponse>() {
                    @Override
                    public void onNext(CSMeasureResponse cmdState) {

                        if (listener != null) {
                            // 状态回调
                            listener.onSuccess(10042, null);
                        }
                    }

                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // 移除广播
                        if (sitTipsListener != null) {
                            DraraLorManager.getInstance().removeListener(sitTipsListener);
                            sitTipsListener = null;
                        }
                        if (listener != null) {
                            // 状态回调
                            if (e != null && e instanceof CSOkHttpError) {
                                listener.onError(10042, ((CSOkHttpError) e).getType(), e.getMessage());
                            } else {
                                listener.onError(10042, 1007, "设置久坐提醒失败");
                            }
                        }
                    }

                    @Override
                    public void onComplete() {
                        // 移除广播
                        if (sitTipsListener != null) {
                            DraraLorManager.getInstance().removeListener(sitTipsListener);
                            sitTipsListener = null;
                        }
                    }

                });
    }

    // -----------------------------------------------------------------------------------------
    // - 设置通知内容
    // -----------------------------------------------------------------------------------------

    /**
     * 发送通知
     */
    protected void sendNotifyContent(final ZFSendNotifyContentCmd notifyContentCmd, final CSBaseListener listener) {

        // Sends a notification. The caller's ZFSendNotifyContentCmd is sent unchanged after the
        // low-power step and a 300 ms pause, and a type-99 reply ends it with onSuccess(10058,
        // null).
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(final ObservableEmitter<String> emitter) throws Exception {

                if (notifyContentListener != null) {
                    DraraLorManager.getInstance().removeListener(notifyContentListener);
                }

                boolean isConnectState = CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState();

                if (!isConnectState) {
                    emitter.onError(new CSOkHttpError(3405, "设备未连接"));
                } else {
                    notifyContentListener = new CSCmdListener() {
                        @Override
                        public void onSuccess(int type, Object parameter) {

                            if (114 == type || 226 == type) {
                                emitter.onNext("");
                                emitter.onComplete();
                            }
                        }

                        @Override
                        public void onError(int type, int errorCode, String errorMsg) {
                            if (114 == type || 226 == type) {
                                emitter.onNext("");
                                emitter.onComplete();
                            }
                        }

                    };
                    DraraLorManager.getInstance().addListener(notifyContentListener);
                    DraraLorManager.getInstance().sendCmd(new ZFLowPowerCmd(0), 300);

                }
            }
        })
                .delay(300, TimeUnit.MILLISECONDS)
                .flatMap(new Function<String, ObservableSource<CSMeasureResponse>>() {
                    @Override
                    public ObservableSource<CSMeasureResponse> apply(final String state) throws Exception {
                        if (notifyContentListener != null) {
                            DraraLorManager.getInstance().removeListener(notifyContentListener);
                        }

                        CSLOG.d(TAG, "发送通知内容");
                        return Observable.create(new ObservableOnSubscribe<CSMeasureResponse>() {
                            @Override
                            public void subscribe(final ObservableEmitter<CSMeasureResponse> emitter) throws Exception {

                                notifyContentListener = new CSCmdListener() {
                                    @Override
                                    public void onSuccess(int type, Object parameter) {
                                        // Type 99 alone decides the outcome.
                                        if (99 == type) {
                                            CSLOG.d(TAG, "发送通知内容:" + type);
                                            emitter.onNext(new CSMeasureResponse());
                                            emitter.onComplete();
                                        }
                                    }

                                    @Override
                                    public void onError(int type, int errorCode, String errorMsg) {
                                        if (99 == type) {
                                            emitter.onError(new CSOkHttpError(errorCode, errorMsg));
                                        }
                                    }

                                };
                                try {
                                    DraraLorManager.getInstance().addListener(notifyContentListener);
                                    // The command object from the caller is sent as is, with a
                                    // 4000 ms timeout.
                                    DraraLorManager.getInstance().sendCmd(notifyContentCmd, 4000);
                                } catch (Exception ex) {
                                    emitter.onError(new CSOkHttpError(101, "请确认设置的参数是否合法"));
                                }

                            }
                        });

                    }
                })
                // 线程调度 带来数据结果 更新ui
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CSMeasureResponse>() {
                    @Override
                    public void onNext(CSMeasureResponse cmdState) {

                        if (listener != null) {
                            // 状态回调
                            listener.onSuccess(10058, null);
                        }
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // 移除广播
                        if (notifyContentListener != null) {
                            DraraLorManager.getInstance().removeListener(notifyContentListener);
                            notifyContentListener = null;
                        }
                        if (listener != null) {
                            // 状态回调
                            if (e != null && e instanceof CSOkHttpError) {
                                listener.onError(10058, ((CSOkHttpError) e).getType(), e.getMessage());
                            } else {
                                listener.onError(10058, 1007, "发送计步目标失败");
                            }
                        }
                    }

                    @Override
                    public void onComplete() {
                        // 移除广播
                        if (notifyContentListener != null) {
                            DraraLorManager.getInstance().removeListener(notifyContentListener);
                            notifyContentListener = null;
                        }
                    }

                });
    }

    // -----------------------------------------------------------------------------------------
    // - 设置计步目标
    // -----------------------------------------------------------------------------------------

    /**
     * 设置计步目标
     */
    protected void setStepTarget(final CSDeviceSettingConfig settingConfig, final CSBaseListener listener) {
        // Sends ZFStepTargetSetCmd at once, with no low-power step or delay. The config data must
        // be an Integer, and a type-89 reply ends it with onSuccess(10046, null).
        Observable.create(new ObservableOnSubscribe<CSMeasureResponse>() {
            @Override
            public void subscribe(final ObservableEmitter<CSMeasureResponse> emitter) throws Exception {

                // Without subscribeOn, this check and the send run on the thread that called
                // setDeviceSetting.
                boolean isConnectState = CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState();

                if (!isConnectState) {
                    emitter.onError(new CSOkHttpError(3405, "请先连接设备"));
                } else {

                    if (stepTargetSetListener != null) {
                        DraraLorManager.getInstance().removeListener(stepTargetSetListener);
                    }

                    CSLOG.d(TAG, "发送计步目标");
                    stepTargetSetListener = new CSCmdListener() {
                        @Override
                        public void onSuccess(int type, Object parameter) {
                            if (89 == type) {
                                CSLOG.d(TAG, "发送计步目标:");
                                emitter.onNext(new CSMeasureResponse());
                                emitter.onComplete();
                            }
                        }

                        @Override
                        public void onError(int type, int errorCode, String errorMsg) {
                            if (89 == type) {
                                emitter.onError(new CSOkHttpError(errorCode, errorMsg));
                            }
                        }

                    };
                    try {
                        DraraLorManager.getInstance().addListener(stepTargetSetListener);
                        // Null data or non-Integer data throws inside the try and becomes 101. For
                        // example, Integer 8000 sends a target of 8000.
                        DraraLorManager.getInstance().sendCmd(new ZFStepTargetSetCmd(((Integer) settingConfig.getSettingData()).intValue()), 4000);
                    } catch (Exception ex) {
                        emitter.onError(new CSOkHttpError(101, "请确认设置的参数是否合法"));
                    }

                }


            }
        })
                // 线程调度 带来数据结果 更新ui
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CSMeasureResponse>() {
                    @Override
                    public void onNext(CSMeasureResponse cmdState) {

                        if (listener != null) {
                            // 状态回调
                            listener.onSuccess(10046, null);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // 移除广播
                        if (stepTargetSetListener != null) {
                            DraraLorManager.getInstance().removeListener(stepTargetSetListener);
                            stepTargetSetListener = null;
                        }
                        if (listener != null) {
                            // 状态回调
                            if (e != null && e instanceof CSOkHttpError) {
                                listener.onError(10046, ((CSOkHttpError) e).getType(), e.getMessage());
                            } else {
                                listener.onError(10046, 1007, "发送计步目标失败");
                            }
                        }
                    }

                    @Override
                    public void onComplete() {
                        // 移除广播
                        if (stepTargetSetListener != null) {
                            DraraLorManager.getInstance().removeListener(stepTargetSetListener);
                            stepTargetSetListener = null;
                        }
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                });
    }

    // -----------------------------------------------------------------------------------------
    // - 设置找手表
    // -----------------------------------------------------------------------------------------

    /**
     * 设置找手表
     */
    protected void findWatch(final CSDeviceSettingConfig settingConfig, final CSBaseListener listener) {
        // Sends ZFFoundWatchSetCmd directly, with a 4000 ms timeout and no low-power step. A
        // type-91 reply ends it with onSuccess(10045, null).
        Observable.create(new ObservableOnSubscribe<CSMeasureResponse>() {
            @Override
            public void subscribe(final ObservableEmitter<CSMeasureResponse> emitter) throws Exception {

                boolean isConnectState = CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState();

                if (!isConnectState) {
                    emitter.onError(new CSOkHttpError(3405, "请先连接设备"));
                } else {

                    if (findWatchListener != null) {
                        DraraLorManager.getInstance().removeListener(findWatchListener);
                    }

                    CSLOG.d(TAG, "发送找手表");
                    findWatchListener = new CSCmdListener() {
                        @Override
                        public void onSuccess(int type, Object parameter) {
                            if (91 == type) {
                                CSLOG.d(TAG, "发送找手表成功");
                                emitter.onNext(new CSMeasureResponse());
                                emitter.onComplete();
                            }
                        }

                        @Override
                        public void onError(int type, int errorCode, String errorMsg) {
                            if (91 == type) {
                                emitter.onError(new CSOkHttpError(errorCode, errorMsg));
                            }
                        }

                    };
                    try {
                        DraraLorManager.getInstance().addListener(findWatchListener);
                        // Integer data is passed to the command. Null or other data sends the
                        // no-argument form instead of failing.
                        if(settingConfig != null && settingConfig.getSettingData() != null && (settingConfig.getSettingData() instanceof Integer)){
                            DraraLorManager.getInstance().sendCmd(new ZFFoundWatchSetCmd((int) settingConfig.getSettingData()), 4000);
                        }else{
                            DraraLorManager.getInstance().sendCmd(new ZFFoundWatchSetCmd(), 4000);
                        }

                    } catch (Exception ex) {
                        emitter.onError(new CSOkHttpError(101, "请确认设置的参数是否合法"));
                    }

                }


            }
        })
                // 线程调度 带来数据结果 更新ui
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CSMeasureResponse>() {
                    @Override
                    public void onNext(CSMeasureResponse cmdState) {

                        if (listener != null) {
                            // 状态回调
                            listener.onSuccess(10045, null);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // 移除广播
                        if (findWatchListener != null) {
                            DraraLorManager.getInstance().removeListener(findWatchListener);
                            findWatchListener = null;
                        }
                        if (listener != null) {
                            // 状态回调
                            if (e != null && e instanceof CSOkHttpError) {
                                listener.onError(10045, ((CSOkHttpError) e).getType(), e.getMessage());
                            } else {
                                listener.onError(10045, 1007, "发送天气失败");
                            }
                        }
                    }

                    @Override
                    public void onComplete() {
                        // 移除广播
                        if (findWatchListener != null) {
                            DraraLorManager.getInstance().removeListener(findWatchListener);
                            findWatchListener = null;
                        }
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                });
    }

    // -----------------------------------------------------------------------------------------
    // - 写入序列号
    // -----------------------------------------------------------------------------------------

    /**
     * 写入序列号
     */
    protected void writeSerialNumber(final String serialNumber, final boolean formatFirst, final CSBaseListener listener) {
        // Writes serialNumber. It sends the low-power step, waits 300 ms, resets the license when
        // formatFirst is true, waits another 300 ms, then sends ZFWriteLicenseCmd with a 5000 ms
        // timeout. A type-81 reply completes it with onSuccess(10024, ""), the same code
        // getLicense2 uses for reads.
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(final ObservableEmitter<String> emitter) throws Exception {
                if (serialWriteListener != null) {
                    DraraLorManager.getInstance().removeListener(serialWriteListener);
                }
                boolean isConnectState = CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState();

                if (!isConnectState) {
                    emitter.onError(new CSOkHttpError(3405, "设备未连接"));
                } else {

                    serialWriteListener = new CSCmdListener() {
                        @Override
                        public void onSuccess(int type, Object parameter) {

                            if (226 == type || 114 == type) {
                                emitter.onNext("");
                                emitter.onComplete();
                            }
                        }

                        @Override
                        public void onError(int type, int errorCode, String errorMsg) {
                            if (114 == type || 226 == type) {
                                emitter.onNext("");
                                emitter.onComplete();
                            }
                        }
                    };
                    DraraLorManager.getInstance().addListener(serialWriteListener);
                    DraraLorManager.getInstance().sendCmd(new ZFLowPowerCmd(0), 300);

                }
            }
        })
                .delay(300, TimeUnit.MILLISECONDS)
                .flatMap(new Function<String, ObservableSource<String>>() {
                    @Override
                    public ObservableSource<String> apply(String s) throws Exception {

                        if (serialWriteListener != null) {
                            DraraLorManager.getInstance().removeListener(serialWriteListener);
                        }

                        if (!formatFirst) {
                            // Without formatFirst, the reset is skipped. The next step ignores the
                            // value passed on and writes the serialNumber it captured.
                            return Observable.just(serialNumber);
                        }

                        return Observable.create(new ObservableOnSubscribe<String>() {
                            int count = 0;

                            @Override
                            public void subscribe(final ObservableEmitter<String> emitter) throws Exception {
                                CSLOG.d(TAG, "重写序列号");
                                serialWriteListener = new CSCmdListener() {

                                    @Override
                                    public void onSuccess(int type, Object data) {
                                        if (82 == type) {
                                            emitter.onNext("");
                                            emitter.onComplete();
                                        }

                                    }

                                    @Override
                                    public void onError(int type, int errorCode, String errorMsg) {
                                        if (82 == type) {
                                            emitter.onError(new CSOkHttpError(errorCode, errorMsg));
                                        }
                                    }
                                };
                                DraraLorManager.getInstance().addListener(serialWriteListener);
                                // The reset uses ZFResetLicenseCmd with a 2000 ms timeout and
                                // waits for type 82. An error on type 82 stops the chain before
                                // the write.
                                DraraLorManager.getInstance().sendCmd(new ZFResetLicenseCmd(), 2000);

                            }
                        });


                    }
                })
                .delay(300, TimeUnit.MILLISECONDS)
                .flatMap(new Function<String, ObservableSource<String>>() {
                    @Override
                    public ObservableSource<String> apply(String s) throws Exception {

                        if (serialWriteListener != null) {
                            DraraLorManager.getInstance().removeListener(serialWriteListener);
                        }

                        CSLOG.d(TAG, "开始写入序列号");
                        return Observable.create(new ObservableOnSubscribe<String>() {
                            @Override
                            public void subscribe(final ObservableEmitter<String> emitter) throws Exception {
                                serialWriteListener = new CSCmdListener() {
                                    @Override
                                    public void onSuccess(int type, Object data) {
                                        // Type 81 confirms the write, and the serial number is
                                        // logged.
                                        if (81 == type) {
                                            CSLOG.d(TAG, "写入序列号成功:" + serialNumber);
                                            emitter.onNext("");
                                            emitter.onComplete();
                                        }

                                    }

                                    @Override
                                    public void onError(int type, int errorCode, String errorMsg) {
                                        if (81 == type) {
                                            emitter.onError(new CSOkHttpError(errorCode, errorMsg));
                                        }
                                    }

                                };
                                DraraLorManager.getInstance().addListener(serialWriteListener);
                                DraraLorManager.getInstance().sendCmd(new ZFWriteLicenseCmd(serialNumber), 5000);

                            }
                        });

                    }

                })
                .subscribeOn(Schedulers.io())
                // 线程调度 带来数据结果 更新ui
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onNext(String parameters) {
                        if (listener != null) {
                            // 状态回调
                            listener.onSuccess(10024, "");
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (listener != null) {
                            // 状态回调
                            if (e instanceof CSOkHttpError) {
                                listener.onError(10024, ((CSOkHttpError) e).getType(), e.getMessage());
                            } else {
                                // Failures other than CSOkHttpError are reported as 109.
                                listener.onError(10024, 109, "写入失败");
                            }
                        }
                        if (serialWriteListener != null) {
                            DraraLorManager.getInstance().removeListener(serialWriteListener);
                            serialWriteListener = null;
                        }
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onComplete() {
                        // 移除广播
                        if (serialWriteListener != null) {
                            DraraLorManager.getInstance().removeListener(serialWriteListener);
                            serialWriteListener = null;
                        }
                    }

                });
    }

    /**
     * 获取设备注册的类型
     *
     * @return
     */
    protected int getDeviceNumber() {
        // Returns 5, used as dnum by startUpdate and by the update check in updateDevice. It is
        // protected, so a subclass can return another value.
        return 5;
    }

    /**
     * 错误的类型，公共的数据平台向设备端转换
     *
     * @param type
     * @return
     */
    protected int convertErrorType(int type) {
        // Returns type unchanged. startUpdate applies it to every CSOkHttpError before calling the
        // listener, so a subclass that overrides it can remap server codes there.
        return type;
    }
}

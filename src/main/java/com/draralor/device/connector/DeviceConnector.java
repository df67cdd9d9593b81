/*
 * Connects to a device, reads its license and firmware version, and sends it firmware update
 * files, each as an RxJava chain of steps. Each step puts one CSCmdListener on DraraLorManager,
 * sends one command with a timeout, and turns the matching success or error callback into an
 * emission, completion or error on its emitter. Steps run only after the one before emits, with
 * short fixed delays between them. Shared listener fields let each step remove the listener of the
 * step before it and let the final subscriber remove the last one. bindDevice, getLicense2 and
 * getVersion report to their listener on the Android main thread under 10005, 10024 and 10014.
 * sendUpdateFile instead returns its chain for the caller to subscribe to, and reports progress
 * through notifyUpdateProgress.
 */
package com.draralor.device.connector;

import com.draralor.bean.CSConstant;
import com.draralor.bean.CSNoInitException;
import com.draralor.bean.device.CSDeviceInfo;
import com.draralor.bean.protocol.zf1.bean.cmd.common.ZFGetVersionCmd;
import com.draralor.bean.protocol.zf1.bean.cmd.common.ZFSendActivateCmd;
import com.draralor.bean.protocol.zf1.bean.cmd.common.ZFSendConnectPinCodeCmd;
import com.draralor.bean.protocol.zf1.bean.cmd.common.ZFSyncDateTimeCmd;
import com.draralor.bean.protocol.zf1.bean.cmd.common.ZFGetWorkStateCmd;
import com.draralor.bean.protocol.zf1.bean.cmd.measure.ZFLowPowerCmd;
import com.draralor.bean.protocol.zf1.bean.cmd.update.TW1CpressIapFileDataCmd;
import com.draralor.bean.protocol.zf1.bean.cmd.update.ZFR1CpressIapOverCmd;
import com.draralor.bean.protocol.zf1.bean.cmd.update.ZFSendFileStateCmd;
import com.draralor.bean.protocol.zf1.bean.response.common.ZFVersionResponse;
import com.draralor.bean.protocol.zf1.bean.response.common.ZFWorkStateResponse;
import com.draralor.bean.protocol.zf1.bean.response.license.ZFLicenseResponse;
import com.draralor.bean.protocol.zf1.bean.response.update.ZFIAPPackageDataResponse;
import com.draralor.device.update.DeviceController;
import com.draralor.network.bean.CSOkHttpError;
import com.draralor.network.bean.CSUpdateDevice;
import com.draralor.network.bean.CSUpdateProcessBean;
import com.draralor.network.bean.CSUpdateProcessMultiFileBean;
import com.draralor.sdk.CSProtocolWorkManager;
import com.draralor.sdk.listener.CSBaseListener;
import com.draralor.sdk.listener.CSCmdListener;
import com.draralor.sdk.listener.CSUpdateListener;
import com.draralor.three.bean.CSUserInfo;
import com.draralor.three.sdk.CSConnectDeviceManager;
import com.draralor.three.sdk.DraraLorAccountManager;
import com.draralor.three.sdk.DraraLorBase;
import com.draralor.three.sdk.DraraLorManager;
import com.draralor.utils.CSLOG;
import com.draralor.utils.DfuHelperImpl;
import com.draralor.utils.file.CSFileUtils;
import com.realsil.sdk.dfu.RtkDfu;
import com.realsil.sdk.dfu.model.ConnectionParameters;
import com.realsil.sdk.dfu.model.DfuConfig;
import com.realsil.sdk.dfu.utils.GattDfuAdapter;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;

import java.io.File;
import java.util.concurrent.TimeUnit;

/**
 * Connects to the device and updates its firmware through DraraLorManager commands. Each
 * operation is a chain of steps. In each step a CSCmdListener is installed, one command is sent,
 * and the step ends when the matching reply code arrives.
 */
public class DeviceConnector extends DeviceController {

    /**
     * Log tag passed to every CSLOG call in this class.
     */
    static final String TAG = "a";

    /**
     * Assigned each time the first step of sendUpdateFile runs. The adapter callback reads this
     * field rather than a local copy, so connectDevice and startOtaProcedure act on whichever
     * adapter was stored last.
     */
    GattDfuAdapter dfuAdapter;
    /**
     * Every caller gets the same object. The listener fields, flags and counters used below are
     * therefore shared by all callers: starting a second operation of the same kind overwrites the
     * field that holds the first one's listener.
     */
    public static DeviceConnector getInstance() {
        return DeviceConnector.InstanceHolder.instance;

    }

    /**
     * Private so that getInstance is the only way to get an instance.
     */
    private DeviceConnector() {
    }

    /**
     * The holder class is initialised on the first call to getInstance, so the single instance is
     * created lazily and only once, under the guarantee of class initialisation.
     */
    private static class InstanceHolder {
        /**
         * Built by the private constructor, so the instance starts with whatever defaults the
         * inherited fields declare.
         */
        private static DeviceConnector instance = new DeviceConnector();
    }


    /**
     * Runs the connection sequence in order: pin code, work state, activation when needed, time
     * sync and version. listener is told once at the end, under 10005.
     */
    @Override
    public void bindDevice(CSDeviceInfo device, CSBaseListener listener) {
        // Clearing isUpgrading makes a file transfer still running in sendUpdateFile stop at its
        // next acknowledgement, because that loop only sends while the flag is set.
        isUpgrading = false;

        //防止连接超时，导致无法再次连接
        if (System.currentTimeMillis() - lastConnectTime > 30 * 1000) {
            // Example: a call 31000 ms after lastConnectTime clears a stale flag and may start a
            // new attempt. A call 29000 ms after it, with the flag still set, falls to the 3421
            // rejection at the bottom of the method.
            isConnecting = false;
        }
        // Only one connection attempt runs at a time. A call made while an attempt is marked
        // running, and that attempt is less than 30 s old, is rejected with 3421 instead of being
        // queued. Both ends of the chain, success and error, clear the flag.
        if (isConnecting == false) {
            // The flag and timestamp are set together, so the 30 s check above always measures
            // from the start of the attempt that set the flag.
            isConnecting = true;
            // Taken before the protocol manager is initialised and before the first 200 ms delay,
            // so the 30 s window covers the whole chain.
            lastConnectTime = System.currentTimeMillis();
            // The protocol manager is set up for this device's connect type and data source before
            // the first command of the chain is sent.
            CSProtocolWorkManager.getInstance().initProtocolWorkManager(device.getDeviceConnectType(), CSConstant.PROTOCOL_TYPE_NEW_CHANG_SANG_COMMON, device.getDataSource());

            // The caller's device object itself flows through every step. Each flatMap receives it
            // as deviceInfo and re-emits it, so every write made in a step lands on the caller's
            // object. The chain subscribes on the io scheduler. The fixed delays alone add 200 + 4
            // × 150 + 20 = 820 ms before the result reaches the main thread.
            Observable.just(device)
                    .delay(200, TimeUnit.MILLISECONDS)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .flatMap(new Function<CSDeviceInfo, ObservableSource<CSDeviceInfo>>() {
                        // Step 1 sends the pin-code command with a 3000 ms timeout and finishes on
                        // a success or accepted error under command 22.
                        @Override
                        public ObservableSource<CSDeviceInfo> apply(final CSDeviceInfo deviceInfo) throws Exception {
                            // connectListener is a single shared field. Each step removes the
                            // previous step's listener before installing its own, so at most one
                            // connect listener is registered with DraraLorManager at a time.
                            if (connectListener != null) {
                                DraraLorManager.getInstance().removeListener(connectListener);
                            }
                            CSLOG.d(TAG, "开始发送连接密码");

                            // Observable.create defers adding the listener and sending the command
                            // until flatMap subscribes to it. So nothing for this step is sent
                            // before the previous step has emitted.
                            return Observable.create(new ObservableOnSubscribe<CSDeviceInfo>() {
                                @Override
                                public void subscribe(final io.reactivex.ObservableEmitter<CSDeviceInfo> emitter) throws Exception {


                                    // The listener goes into the shared field before the command
                                    // is sent, so the next step, or the subscriber at the end, can
                                    // find it and remove it.
                                    connectListener = new CSCmdListener() {
                                        // retried lives in each new listener instance, so every
                                        // step of every bindDevice call gets its own single
                                        // resend.
                                        int retried = 0;

                                        @Override
                                        public void onError(int cmd, int errCode, String errorMsg) {
                                            if (22 == cmd) {
                                                // Error 102 gets exactly one resend of the pin code.
                                                // Error 110 is handled like success and passes the
                                                // device on. Any other error, or a second 102, fails
                                                // the whole connection. The work state and time sync
                                                // steps use the same rule.
                                                if (errCode == 102 && retried <= 0) {
                                                    // The counter is set before the resend, so a second
                                                    // 102 from the resent command goes to the failure
                                                    // branch.
                                                    retried = 1;
                                                    try {
                                                        // The resend keeps the first attempt's 3000 ms
                                                        // timeout. A CSNoInitException thrown here is only
                                                        // printed and is not passed to the emitter.
                                                        DraraLorManager.getInstance().sendCmd(new ZFSendConnectPinCodeCmd(),
                                                                3000);
                                                    } catch (CSNoInitException e) {
                                                        e.printStackTrace();
                                                    }
                                                } else if (errCode == 110) {
                                                    // The disposed check keeps a reply that arrives
                                                    // after the step has ended from emitting into it.
                                                    if (!emitter.isDisposed()) {
                                                        emitter.onNext(deviceInfo);
                                                        emitter.onComplete();
                                                    }
                                                } else {
                                                    emitter.onError(new CSOkHttpError(errCode, errorMsg));
                                                }
                                            }
                                        }

                                        @Override
                                        public void onSuccess(int cmd, Object obj) {
                                            // Callbacks carrying any other command code are
                                            // ignored by this listener.
                                            if (22 == cmd) {
                                                CSLOG.d(TAG, "发送连接密码成功");
                                                if (!emitter.isDisposed()) {
                                                    emitter.onNext(deviceInfo);
                                                    emitter.onComplete();
                                                }

                                            }
                                        }
                                    };
                                    // The listener is added before the send so that a fast reply
                                    // is not missed. A CSNoInitException thrown by sendCmd inside
                                    // subscribe goes to the chain's onError, which reports 3404
                                    // unless the exception is a CSOkHttpError.
                                    DraraLorManager.getInstance().addListener(connectListener);
                                    DraraLorManager.getInstance().sendCmd(new ZFSendConnectPinCodeCmd(), 3000);

                                }
                            });
                        }
                    })
                    .delay(150, TimeUnit.MILLISECONDS)
                    .flatMap(new Function<CSDeviceInfo, ObservableSource<CSDeviceInfo>>() {
                        // Step 2 reads the work state. Step 3 uses it to decide on activation, and
                        // step 5 uses it to decide whether to query the version.
                        @Override
                        public ObservableSource<CSDeviceInfo> apply(final CSDeviceInfo deviceInfo) throws Exception {

                            if (connectListener != null) {
                                DraraLorManager.getInstance().removeListener(connectListener);
                            }
                            CSLOG.d(TAG, "开始获取工作状态");

                            return Observable.create(new ObservableOnSubscribe<CSDeviceInfo>() {
                                @Override
                                public void subscribe(final io.reactivex.ObservableEmitter<CSDeviceInfo> emitter) throws Exception {
                                    connectListener = new CSCmdListener() {
                                        int retried = 0;

                                        @Override
                                        public void onError(int cmd, int errCode, String errorMsg) {
                                            // The error is matched on command 2 but the success on
                                            // 134. Both codes must be changed together if the
                                            // command changes.
                                            if (2 == cmd) {
                                                // Same retry rule as the pin code: one resend of
                                                // ZFGetWorkStateCmd on 102, pass on 110, fail on
                                                // anything else.
                                                if (errCode == 102 && retried <= 0) {
                                                    retried = 1;
                                                    try {
                                                        DraraLorManager.getInstance().sendCmd(new ZFGetWorkStateCmd(),
                                                                3000);
                                                    } catch (CSNoInitException e) {
                                                        e.printStackTrace();
                                                    }
                                                } else if (errCode == 110) {
                                                    if (!emitter.isDisposed()) {
                                                        emitter.onNext(deviceInfo);
                                                        emitter.onComplete();
                                                    }
                                                } else {
                                                    emitter.onError(new CSOkHttpError(errCode, errorMsg));
                                                }
                                            }
                                        }

                                        @Override
                                        public void onSuccess(int cmd, Object obj) {
                                            if (134 == cmd) {
                                                ZFWorkStateResponse workState = (ZFWorkStateResponse) obj;
                                                // These values are written to device, the object
                                                // passed into bindDevice and handed to the listener
                                                // on completion.
                                                device.setWorkState(workState.getWorkState());
                                                device.setBattery(workState.getPowerValue());

                                                // The user id is stored as text by string
                                                // concatenation, so a numeric id 42 becomes "42".
                                                // The activation step compares it with the logged-in
                                                // pid, which is formatted the same way.
                                                device.setUserId("" + workState.getUserId());
                                                CSLOG.d(TAG, "获取工作状态成功  " + workState.toString());
                                                if (!emitter.isDisposed()) {
                                                    CSLOG.d(TAG, "获取工作状态成功1");
                                                    emitter.onNext(deviceInfo);
                                                    emitter.onComplete();
                                                }

                                            }
                                        }
                                    };
                                    // Like the pin code, the work state query waits 3000 ms.
                                    DraraLorManager.getInstance().addListener(connectListener);
                                    DraraLorManager.getInstance().sendCmd(new ZFGetWorkStateCmd(),
                                            3000);
                                }
                            });
                        }
                    })
                    .delay(150, TimeUnit.MILLISECONDS)
                    .flatMap(new Function<CSDeviceInfo, ObservableSource<CSDeviceInfo>>() {
                        // Step 3 chooses one of three observables: activation for state 0x4,
                        // activation for a user mismatch, or an immediate pass-through.
                        @Override
                        public ObservableSource<CSDeviceInfo> apply(final CSDeviceInfo deviceInfo) throws Exception {

                            if (connectListener != null) {
                                DraraLorManager.getInstance().removeListener(connectListener);
                            }
                            // Work state 0x4 always leads to activation, whatever user is bound.
                            // Activation passes only when the reply value is 1, and any other
                            // value fails with 3499. An error under 135 or 10 passes only for 110.
                            // The 20000 ms timeout is the longest in the chain.
                            if (deviceInfo != null && deviceInfo.getWorkState() == 0x4) {
                                CSLOG.d(TAG, "激活设备");
                                // This branch returns before the user id comparison below runs.
                                return Observable.create(new ObservableOnSubscribe<CSDeviceInfo>() {
                                    @Override
                                    public void subscribe(final io.reactivex.ObservableEmitter<CSDeviceInfo> emitter) throws Exception {
                                        connectListener = new CSCmdListener() {
                                            @Override
                                            public void onError(int cmd, int errCode, String errorMsg) {
                                                // The error branch reacts to command 135 or 10, and
                                                // the success branch only to 135. A success reported
                                                // under 10 is ignored.
                                                if (135 == cmd
                                                        || 10 == cmd) {
                                                    if (errCode == 110) {
                                                        if (!emitter.isDisposed()) {
                                                            emitter.onNext(deviceInfo);
                                                            emitter.onComplete();
                                                        }
                                                    } else {
                                                        emitter.onError(new CSOkHttpError(errCode, errorMsg));
                                                    }
                                                }
                                            }

                                            @Override
                                            public void onSuccess(int cmd, Object obj) {
                                                if (135 == cmd) {
                                                    CSLOG.d(TAG, "激活状态：" + obj);
                                                    // Example: a reply of 1 passes the device on. A
                                                    // reply of 0 or 2 ends the whole connection with
                                                    // 3499, which onError passes to the listener under
                                                    // 10005.
                                                    if (((Integer) obj).intValue() == 1) {
                                                        if (!emitter.isDisposed()) {
                                                            emitter.onNext(deviceInfo);
                                                            emitter.onComplete();
                                                        }
                                                    } else {
                                                        emitter.onError(new CSOkHttpError(3499, "用户不同意激活"));

                                                    }
                                                }
                                            }
                                        };
                                        DraraLorManager.getInstance().addListener(connectListener);
                                        // The activation command carries the logged-in user's pid
                                        // as a string, that user's full name and the value 1. It
                                        // waits up to 20000 ms for the device's answer.
                                        DraraLorManager.getInstance().sendCmd(
                                                new ZFSendActivateCmd(DraraLorAccountManager.getInstance().getLoginUserInfo().getPid() + "",
                                                        DraraLorAccountManager.getInstance().getLoginUserInfo().getFullName(),1),
                                                20000);

                                    }
                                });
                            } else {
                                // Otherwise activation is repeated only when the logged-in user's
                                // pid, compared as a string and ignoring case, differs from the
                                // device's user id.
                                CSUserInfo userInfo = DraraLorAccountManager.getInstance().getLoginUserInfo();
                                // With no logged-in user, userid stays empty, so any non-empty
                                // user id read from the device differs from it and leads to
                                // activation.
                                String userid = "";
                                if (userInfo != null) {
                                    userid = DraraLorAccountManager.getInstance().getLoginUserInfo().getPid() + "";
                                }
                                CSLOG.d(TAG, "登录userId：" + userid + ",设备userId：" + deviceInfo.getUserId());
                                // equalsIgnoreCase returns false for a null argument, so a device
                                // whose user id is null also takes the activation path.
                                if (!userid.equalsIgnoreCase(deviceInfo.getUserId())) {
                                    CSLOG.i(TAG, "重新激活");
                                    // This activation uses the same listener rules, command and
                                    // 20000 ms timeout as the state-0x4 branch.
                                    return Observable.create(new ObservableOnSubscribe<CSDeviceInfo>() {
                                        @Override
                                        public void subscribe(final io.reactivex.ObservableEmitter<CSDeviceInfo> emitter) throws Exception {
                                            connectListener = new CSCmdListener() {
                                                @Override
                                                public void onError(int cmd, int errCode, String errorMsg) {
                                                    if (135 == cmd
                                                            || 10 == cmd) {
                                                        if (errCode == 110) {
                                                            if (!emitter.isDisposed()) {
                                                                emitter.onNext(deviceInfo);
                                                                emitter.onComplete();
                                                            }
                                                        } else {
                                                            emitter.onError(new CSOkHttpError(errCode, errorMsg));
                                                        }
                                                    }
                                                }

                                                @Override
                                                public void onSuccess(int cmd, Object obj) {
                                                    if (135 == cmd) {
                                                        CSLOG.d(TAG, "激活状态：" + obj);
                                                        if (((Integer) obj).intValue() == 1) {
                                                            if (!emitter.isDisposed()) {
                                                                emitter.onNext(deviceInfo);
                                                                emitter.onComplete();
                                                            }
                                                        } else {
                                                            emitter.onError(new CSOkHttpError(3499, "用户不同意激活"));

                                                        }
                                                    }
                                                }
                                            };
                                            DraraLorManager.getInstance().addListener(connectListener);
                                            DraraLorManager.getInstance().sendCmd(
                                                    new ZFSendActivateCmd(DraraLorAccountManager.getInstance().getLoginUserInfo().getPid() + "",
                                                            DraraLorAccountManager.getInstance().getLoginUserInfo().getFullName(),1),
                                                    20000);

                                        }
                                    });
                                }
                            }

                            // Reached when no activation is needed; the device is passed on
                            // unchanged.
                            CSLOG.d(TAG, "跳过去激活设备");

                            // No listener is installed on this path, so connectListener still
                            // refers to the work-state listener that was removed at the top of
                            // this step.
                            return Observable.create(new ObservableOnSubscribe<CSDeviceInfo>() {
                                @Override
                                public void subscribe(final io.reactivex.ObservableEmitter<CSDeviceInfo> emitter) throws Exception {
                                    emitter.onNext(deviceInfo);
                                    emitter.onComplete();
                                }
                            });


                        }
                    })
                    .delay(150, TimeUnit.MILLISECONDS)
                    .flatMap(new Function<CSDeviceInfo, ObservableSource<CSDeviceInfo>>() {
                        // Step 4 syncs the device clock with a 4000 ms timeout, and the single
                        // resend on 102 uses the same 4000 ms. The step finishes on command 4.
                        @Override
                        public ObservableSource<CSDeviceInfo> apply(final CSDeviceInfo deviceInfo) throws Exception {

                            if (connectListener != null) {
                                DraraLorManager.getInstance().removeListener(connectListener);
                            }
                            CSLOG.d(TAG, "开始同步时间");
                            return Observable.create(new ObservableOnSubscribe<CSDeviceInfo>() {
                                @Override
                                public void subscribe(final io.reactivex.ObservableEmitter<CSDeviceInfo> emitter) throws Exception {
                                    connectListener = new CSCmdListener() {
                                        int retried = 0;

                                        @Override
                                        public void onError(int cmd, int errCode, String errorMsg) {
                                            if (4 == cmd) {
                                                // Same rule as steps 1 and 2: one resend on 102,
                                                // accept 110, fail on any other error code.
                                                if (errCode == 102 && retried <= 0) {
                                                    retried = 1;
                                                    try {
                                                        DraraLorManager.getInstance().sendCmd(new ZFSyncDateTimeCmd(),
                                                                4000);
                                                    } catch (CSNoInitException e) {
                                                        e.printStackTrace();
                                                    }
                                                } else if (errCode == 110) {
                                                    if (!emitter.isDisposed()) {
                                                        emitter.onNext(deviceInfo);
                                                        emitter.onComplete();
                                                    }
                                                } else {
                                                    emitter.onError(new CSOkHttpError(errCode, errorMsg));
                                                }
                                            }
                                        }

                                        @Override
                                        public void onSuccess(int cmd, Object obj) {
                                            if (4 == cmd) {
                                                CSLOG.d(TAG, "同步时间成功");
                                                if (!emitter.isDisposed()) {
                                                    emitter.onNext(deviceInfo);
                                                    emitter.onComplete();
                                                }
                                            }
                                        }
                                    };
                                    // The sync command is built with no arguments.
                                    DraraLorManager.getInstance().addListener(connectListener);
                                    DraraLorManager.getInstance().sendCmd(new ZFSyncDateTimeCmd(),
                                            4000);

                                }
                            });
                        }
                    })
                    .delay(150, TimeUnit.MILLISECONDS)
                    .flatMap(new Function<CSDeviceInfo, ObservableSource<CSDeviceInfo>>() {
                        // Step 5 queries the firmware version or skips the query, depending on the
                        // work state stored in step 2.
                        @Override
                        public ObservableSource<CSDeviceInfo> apply(final CSDeviceInfo deviceInfo) throws Exception {

                            if (connectListener != null) {
                                DraraLorManager.getInstance().removeListener(connectListener);
                            }
                            // Any work state above 0 other than 0x4 skips the version query and
                            // passes the device on, so device keeps whatever version it already
                            // had.
                            if (deviceInfo != null && deviceInfo.getWorkState() > 0x0
                                    && deviceInfo.getWorkState() != 0x4) {
                                CSLOG.d(TAG, "设备忙跳过获取版本号");
                                return Observable.just(deviceInfo);
                            }
                            CSLOG.d(TAG, "开始获取版本号");
                            // Only work state 0 and state 0x4 reach the query. A device in state
                            // 0x4 has just passed activation in step 3.
                            return Observable.create(new ObservableOnSubscribe<CSDeviceInfo>() {
                                @Override
                                public void subscribe(final io.reactivex.ObservableEmitter<CSDeviceInfo> emitter) throws Exception {
                                    connectListener = new CSCmdListener() {
                                        int retried = 0;

                                        @Override
                                        public void onError(int cmd, int errCode, String errorMsg) {
                                            // Unlike the earlier steps, 110 is not accepted here.
                                            // After the single resend on 102, any error under 3 or
                                            // 133 fails the whole connection. A success whose
                                            // object is not a ZFVersionResponse still lets the
                                            // connection finish, just without a version.
                                            if (3 == cmd
                                                    || 133 == cmd) {
                                                // The resend after 102 again uses 4000 ms. A second
                                                // 102 under 3 or 133 fails the connection.
                                                if (errCode == 102 && retried <= 0) {
                                                    retried = 1;
                                                    try {

                                                        DraraLorManager.getInstance().sendCmd(new ZFGetVersionCmd(),
                                                                4000);
                                                    } catch (CSNoInitException e) {
                                                        e.printStackTrace();
                                                    }
                                                } else {
                                                    emitter.onError(new CSOkHttpError(errCode, errorMsg));
                                                }
                                            }
                                        }

                                        @Override
                                        public void onSuccess(int cmd, Object obj) {
                                            if (133 == cmd) {
                                                if (obj != null && obj instanceof ZFVersionResponse) {
                                                    ZFVersionResponse version = (ZFVersionResponse) obj;
                                                    // The formatted version goes onto the caller's
                                                    // device object. getVersion stores it on the
                                                    // connected device info instead.
                                                    device.setVersion(version.getFormatVersion());
                                                    CSLOG.d(TAG, "获取版本号成功:" + version.toString());

                                                } else {
                                                    CSLOG.d(TAG, "获取版本号失败");
                                                }
                                                emitter.onNext(deviceInfo);
                                                emitter.onComplete();
                                            }
                                        }
                                    };
                                    DraraLorManager.getInstance().addListener(connectListener);
                                    // This is the last command of the chain. Its reply leads,
                                    // after 20 ms, to onNext and onComplete on the main thread.
                                    DraraLorManager.getInstance().sendCmd(new ZFGetVersionCmd(),
                                            4000);

                                }
                            });
                        }
                    })
                    .delay(20, TimeUnit.MILLISECONDS)
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new Observer<CSDeviceInfo>() {
                        // Receives the device emitted by step 5, which is the caller's device
                        // object.
                        @Override
                        public void onNext(CSDeviceInfo deviceInfo) {
                            CSLOG.d(TAG, "onNext  重置isConnecting");
                            // The flag is cleared here as well as in onComplete, so a new attempt
                            // can start as soon as the device is passed on.
                            isConnecting = false;
                            if (deviceInfo != null) {
                                // On success, the connected device info gets its device id as its
                                // license and deviceInfo is marked with connect state 2. The
                                // listener is only told in onComplete.
                                CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().setLicense(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDeviceId());
                                deviceInfo.setDeviceConnectState(CSDeviceInfo.DEVICE_CONNECT_STATE_CONNECTED);
                                CSLOG.d(TAG, "连接上 onNext  " + deviceInfo.toString() + "  状态：" + deviceInfo.getWorkState());
                            }


                        }

                        @Override
                        public void onError(Throwable e) {
                            // On any failure the device is disconnected and set to state 0 before
                            // the listener hears of it. A CSOkHttpError keeps its own code;
                            // anything else is reported as 3404.
                            isConnecting = false;
                            // unbindDevice gets no listener. Only the 10005 error below tells the
                            // caller about the failure.
                            unbindDevice(device, null);

                            device.setDeviceConnectState(CSDeviceInfo.DEVICE_CONNECT_STATE_DISCONNECT);
                            if (listener != null) {
                                if (e instanceof CSOkHttpError) {
                                    listener.onError(10005, ((CSOkHttpError) e).getType(), e.getMessage());
                                    CSLOG.d(TAG, "  onError  重置isConnecting  " + e.getMessage());
                                } else {
                                    listener.onError(10005, 3404, "连接失败");
                                    CSLOG.d(TAG, "  onError  重置isConnecting  连接失败");
                                }
                            }
                            // The listener of whichever step was running is removed at both ends
                            // of the chain, since no later step is left to remove it.
                            if (connectListener != null) {
                                DraraLorManager.getInstance().removeListener(connectListener);
                            }

                        }

                        // Called after onNext once step 5 completes. listener.onSuccess therefore
                        // receives the device with its connect state already set to connected.
                        @Override
                        public void onComplete() {
                            CSLOG.d(TAG, "  onComplete  重置isConnecting");
                            isConnecting = false;
                            if (listener != null) {
                                listener.onSuccess(10005, device);
                            }
                            if (connectListener != null) {
                                DraraLorManager.getInstance().removeListener(connectListener);
                            }

                            CSLOG.d(TAG, "onComplete");

                        }

                        // The Disposable is not kept. The chain ends only when a step errors or
                        // the last step completes.
                        @Override
                        public void onSubscribe(Disposable disposable) {
                        }
                    });
        } else {
            // The rejection is reported at once on the caller's thread, whereas the chain's
            // results arrive on the main thread.
            if (listener != null)
                listener.onError(10005, 3421,
                        "正在为你连接中，请不要重复尝试");
        }

    }

    /**
     * Sends ZFLowPowerCmd(0), then reports the connected device's id as its license under 10024.
     */
    @Override
    protected void getLicense2(CSBaseListener listener) {

        // Step 1 checks the connection, then sends ZFLowPowerCmd(0) with a 300 ms timeout. A 300
        // ms delay follows before the license step. Because of subscribeOn below, this runs on the
        // io scheduler.
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(final io.reactivex.ObservableEmitter<String> emitter) throws Exception {
                // Removing the previous licenseListener first keeps a listener left over from an
                // earlier call from reacting to this call's replies.
                if (licenseListener != null) {
                    DraraLorManager.getInstance().removeListener(licenseListener);
                }
                // A disconnected device fails at once with 3405, before any listener is added.
                if (!CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState()) {
                    emitter.onError(new CSOkHttpError(3405, "设备未连接"));
                    return;
                }
                licenseListener = new CSCmdListener() {

                    @Override
                    public void onError(int cmd, int errorCode, String errorMessage) {
                        // The low-power command counts as done on either success or error under
                        // 114 or 226, so its outcome never stops the license read.
                        if (114 == cmd || 226 == cmd) {
                            // The empty string only triggers the next step, which ignores its
                            // value.
                            emitter.onNext("");
                            emitter.onComplete();
                        }
                    }

                    @Override
                    public void onSuccess(int cmd, Object resobj) {
                        if (226 == cmd || 114 == cmd) {
                            emitter.onNext("");
                            emitter.onComplete();
                        }
                    }
                };
                // Added before the send so that a quick reply under 114 or 226 reaches it.
                DraraLorManager.getInstance().addListener(licenseListener);
                DraraLorManager.getInstance().sendCmd(new ZFLowPowerCmd(0), 300);

            }
        })
                .delay(300, TimeUnit.MILLISECONDS)
                .flatMap(new Function<String, ObservableSource<ZFLicenseResponse>>() {
                    // After this removal no license listener is registered, because the license
                    // step sends no command and installs none.
                    @Override
                    public ObservableSource<ZFLicenseResponse> apply(String str) throws Exception {
                        if (licenseListener != null) {
                            DraraLorManager.getInstance().removeListener(licenseListener);
                        }
                        CSLOG.d(TAG, "开始获取序列号");

                        return Observable.create(new ObservableOnSubscribe<ZFLicenseResponse>() {
                            @Override
                            public void subscribe(final io.reactivex.ObservableEmitter<ZFLicenseResponse> emitter) throws Exception {
                                // No command is sent for the license. It is the connected device's
                                // id, which is also stored as that device's license.
                                CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().setLicense(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDeviceId());
                                // If the connected device info were null, the exception thrown
                                // here inside subscribe would reach onError and be reported as
                                // 3114.
                                emitter.onNext(new ZFLicenseResponse(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDeviceId()));
                                emitter.onComplete();

                            }
                        });
                    }
                })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Observer<ZFLicenseResponse>() {
                    @Override
                    public void onNext(ZFLicenseResponse license) {
                        if (listener != null) {
                            // The listener receives the ZFLicenseResponse object under 10024, not
                            // the bare device id string.
                            listener.onSuccess(10024, license);
                        }
                    }

                    @Override
                    public void onComplete() {
                        // licenseListener is removed and set to null at both ends, so a later call
                        // finds nothing left to remove.
                        if (licenseListener != null) {
                            DraraLorManager.getInstance().removeListener(licenseListener);
                            licenseListener = null;
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The 3405 raised for a disconnected device keeps its own code. Anything
                        // that is not a CSOkHttpError, for example an exception thrown in a step,
                        // becomes 3114.
                        if (listener != null) {
                            if (e instanceof CSOkHttpError) {
                                listener.onError(10024, ((CSOkHttpError) e).getType(), e.getMessage());
                            } else {
                                listener.onError(10024, 3114,
                                        "获取失败");
                            }

                        }
                        if (licenseListener != null) {
                            DraraLorManager.getInstance().removeListener(licenseListener);
                            licenseListener = null;
                        }
                    }

                    // The Disposable is not kept, so the call runs until a step errors or
                    // completes.
                    @Override
                    public void onSubscribe(Disposable disposable) {
                    }
                });


    }

    /**
     * Reads the firmware version from the connected device and reports it under 10014.
     */
    @Override
    protected void getVersion(CSBaseListener listener) {
        // The whole chain subscribes on the io scheduler and delivers results on the main thread,
        // as getLicense2 does.
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(final io.reactivex.ObservableEmitter<String> emitter) throws Exception {
                // Clears any listener left by an earlier getVersion call before the connection
                // check.
                if (versionListener != null) {
                    DraraLorManager.getInstance().removeListener(versionListener);
                }
                // A disconnected device fails at once with 3405, before any listener is added.
                if (!CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState()) {
                    emitter.onError(new CSOkHttpError(3405, "设备未连接"));
                    return;
                }
                // This first step only checks the connection and sends no command.
                emitter.onNext("");
                emitter.onComplete();
            }
        })
                .delay(300, TimeUnit.MILLISECONDS)
                .flatMap(new Function<String, ObservableSource<String>>() {
                    // After the 300 ms delay, this step removes any version listener again,
                    // installs a fresh one and sends the version query with a 4000 ms timeout.
                    @Override
                    public ObservableSource<String> apply(String strs) throws Exception {
                        if (versionListener != null) {
                            DraraLorManager.getInstance().removeListener(versionListener);
                        }
                        CSLOG.d(TAG, "首先让模块退出低功耗");

                        return Observable.create(new ObservableOnSubscribe<String>() {
                            @Override
                            public void subscribe(final io.reactivex.ObservableEmitter<String> emitter) throws Exception {
                                versionListener = new CSCmdListener() {
                                    @Override
                                    public void onError(int cmd, int errCode, String errorMsg) {
                                        // There is no resend here: any error under 3 or 133 fails
                                        // the call. The connection chain, by contrast, retries
                                        // once on 102.
                                        if (3 == cmd
                                                || 133 == cmd) {
                                            emitter.onError(new CSOkHttpError(errCode, errorMsg));
                                        }
                                    }

                                    @Override
                                    public void onSuccess(int cmd, Object obj) {
                                        if (133 == cmd) {
                                            // The version is stored on the connected device info
                                            // and passed to the listener under 10014. A reply of
                                            // any other type fails with 3115.
                                            if (obj != null && obj instanceof ZFVersionResponse) {
                                                ZFVersionResponse version = (ZFVersionResponse) obj;
                                                // Stored on the connected device info held by
                                                // CSConnectDeviceManager, so later reads of that
                                                // object see the new version.
                                                CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().setVersion(version.getFormatVersion());
                                                CSLOG.d(TAG, "获取版本号成功:" + version.getFormatVersion());
                                                emitter.onNext(version.getFormatVersion());
                                                emitter.onComplete();
                                            } else {
                                                CSLOG.d(TAG, "获取版本号失败");
                                                emitter.onError(new CSOkHttpError(3115,
                                                        "获取失败"));
                                            }
                                        }
                                    }
                                };
                                // The listener is added before the send so that a fast reply under
                                // 133 is not missed.
                                DraraLorManager.getInstance().addListener(versionListener);
                                DraraLorManager.getInstance().sendCmd(new ZFGetVersionCmd(),
                                        4000);
                            }
                        });
                    }
                })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onNext(String version) {
                        if (listener != null) {
                            // Receives the formatted version string under 10014. onComplete then
                            // removes the listener and clears the field.
                            listener.onSuccess(10014, version);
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
                    public void onError(Throwable e) {
                        if (listener != null) {
                            if (e instanceof CSOkHttpError) {
                                listener.onError(10014, ((CSOkHttpError) e).getType(), e.getMessage());
                            } else {
                                // Failures that are not CSOkHttpError map to 3115, the same code
                                // used for a reply of the wrong type.
                                listener.onError(10014, 3115,
                                        "获取失败");
                            }

                        }
                        if (versionListener != null) {
                            DraraLorManager.getInstance().removeListener(versionListener);
                            versionListener = null;
                        }
                    }

                    @Override
                    public void onSubscribe(Disposable disposable) {
                    }
                });

    }

    /**
     * Chains three steps for one file: the adapter set-up, the transfer of updateDevice's file in
     * 243-byte packets, and the file state command.
     */
    @Override
    protected Observable<CSUpdateProcessBean> sendUpdateFile(CSUpdateDevice updateDevice, CSUpdateListener listener) {

        // The returned chain is cold: nothing runs until the caller subscribes. Its three steps
        // then run in order, each only after the one before emits. No scheduler is set here, so
        // threading is up to the caller.
        return Observable.create(new ObservableOnSubscribe<CSUpdateProcessBean>() {
            @Override
            public void subscribe(final io.reactivex.ObservableEmitter<CSUpdateProcessBean> emitter) throws Exception {
                // Overall progress for file currentFileIndex of fileCount gives each file an equal
                // share of 75 on top of a base of 25, using integer division. With 2 files the
                // second starts at 25 + (1 * 75) / 2 = 62. A fileCount of 0 throws an
                // ArithmeticException here.
                notifyUpdateProgress(listener, new CSUpdateProcessBean(25 + (currentFileIndex * 75)
                        / fileCount,
                        100,
                        "准备烧录", 2,
                        new CSUpdateProcessMultiFileBean(
                                fileCount, currentFileIndex + 1,
                                0)));


                // Removing any update listener left by a previous file means no protocol listener
                // of this class is registered while the Realtek adapter runs.
                if (updateListener != null) {
                    DraraLorManager.getInstance().removeListener(updateListener);
                }
                new File(updateDevice.getRealFilePath());
                // The Realtek core is built with debug output, log printing and tag "OTA". The
                // core, then RtkDfu, then the adapter are initialised with DraraLorBase's
                // application context each time this step runs.
                com.realsil.sdk.core.RtkConfigure params = new com.realsil.sdk.core.RtkConfigure.Builder()
                        .debugEnabled(true)
                        .printLog(true)
                        .logTag("OTA")
                        .build();
                com.realsil.sdk.core.RtkCore.initialize(DraraLorBase.getInstance().appContext, params);
                RtkDfu.initialize(DraraLorBase.getInstance().appContext, true);
                // The adapter is stored in the field that the callback below reads.
                dfuAdapter = GattDfuAdapter.getInstance(DraraLorBase.getInstance().appContext);
                // Every outcome of this step comes through this callback. onError and states 4097
                // or 4098 fail the step. Only process state 258 emits and completes it.
                dfuAdapter.initialize(new com.realsil.sdk.dfu.utils.DfuAdapter.DfuHelperCallback() {
                    @Override
                    public void onError(int errCode, int err) {
                        super.onError(errCode, err);
                        // Any error the adapter reports fails the update with 3112 and the text
                        // returned by DfuHelperImpl.parseError.
                        String errstr = DfuHelperImpl.parseError(DraraLorBase.getInstance().appContext, errCode, err);
                        emitter.onError(new CSOkHttpError(3112, errstr));
                    }

                    @Override
                    public void onStateChanged(int processState) {
                        super.onStateChanged(processState);
                        // Only states 0x102, 0x20F, 4097 and 4098 are acted on; every other state
                        // is ignored. In 0x102 a command built from the connected device id is
                        // handed to dfuAdapter.connectDevice. In 0x20F a DfuConfig holding the same device id
                        // and the file path is handed to dfuAdapter.startOtaProcedure. States 4097 and 4098 fail
                        // the update with 3405.
                        if (processState == 0x102) {
                            // The connect request uses the connected device's id as its address,
                            // up to 3 reconnect attempts and battery value format 1.
                            com.realsil.sdk.dfu.utils.ConnectParams.Builder command = new com.realsil.sdk.dfu.utils.ConnectParams.Builder()
                                    .address(
                                            CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDeviceId())
                                    .reconnectTimes(3)
                                    .batteryValueFormat(1);
                            dfuAdapter.connectDevice(command.build());
                        } else if (processState == 0x20F) {

                            // The config ties the OTA procedure to the same device id as the
                            // connect request and to the file at updateDevice's real path.
                            DfuConfig dfuConfig = new DfuConfig();
                            dfuConfig.setChannelType(
                                    000000);
                            dfuConfig.setAddress(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDeviceId());
                            dfuConfig.setFilePath(updateDevice.getRealFilePath());
                            dfuConfig.setOtaWorkMode(0x10);
                            dfuConfig.setAutomaticActiveEnabled(true);

                            dfuConfig.setLowBatteryThreshold(30);

                            dfuConfig.setVersionCheckEnabled(false);
                            // Connection parameters for the procedure: interval from 0x6 to 0x11,
                            // latency 0 and timeout 500, as passed to the builder.
                            dfuConfig.setConnectionParameters(new ConnectionParameters.Builder()
                                    .setMinInterval(0x6)
                                    .setMaxInterval(0x11)
                                    .setLatency(0)
                                    .setTimeout(500)
                                    .build());
                            dfuConfig.setIcCheckEnabled(true);
                            dfuConfig.setSectionSizeCheckEnabled(true);
                            dfuConfig.setFileSuffix("bin");
                            dfuAdapter.startOtaProcedure(dfuConfig);
                        } else if (processState == 4097 || processState == 4098) {
                            // The state value is appended to the message, so the caller can tell
                            // 4097 apart from 4098.
                            emitter.onError(new CSOkHttpError(3405, "realtek升级链接不到设备【" + processState + "】"));
                        }



                    }

                    @Override
                    public void onProcessStateChanged(int processState, com.realsil.sdk.dfu.model.Throughput throughput) {
                        super.onProcessStateChanged(processState, throughput);
                        // The adapter's procedure ends with state 258 (image active). Only then
                        // does this step hand a bean on and complete, so the transfer follows.
                        if (processState == 258) {
                            // Step 1 emits a bean of 30 out of 100 with step 3 and an empty string
                            // as its last field.
                            emitter.onNext(new CSUpdateProcessBean(25 + 5, 100, "烧录Realtek完成_OK", 3, ""));
                            emitter.onComplete();
                        }
                    }
                });

            }

        }).flatMap(new Function<CSUpdateProcessBean, ObservableSource<CSUpdateProcessBean>>() {
            // Step 2 ignores the bean from step 1. Step 3 receives only a bean that step 2 emits,
            // which happens only on result 3. A transfer that ends with a bare completion
            // therefore never reaches step 3.
            @Override
            public ObservableSource<CSUpdateProcessBean> apply(final CSUpdateProcessBean cs) throws Exception {
                if (updateListener != null) {
                    DraraLorManager.getInstance().removeListener(updateListener);
                }
                CSLOG.d(TAG, "开始读取并发送文件");

                // Each file's transfer gets its own File object and a new listener. The inherited
                // counters retryCount, lastSyncTime and lastEventTime are reset for each file.
                return Observable.create(new ObservableOnSubscribe<CSUpdateProcessBean>() {
                    @Override
                    public void subscribe(final io.reactivex.ObservableEmitter<CSUpdateProcessBean> emitter) throws Exception {

                        CSLOG.d(TAG, updateDevice.getFilename() + "文件地址" + updateDevice.getRealFilePath());
                        final File file = new File(updateDevice.getRealFilePath());

                        // For the whole transfer, lastEventTime holds the file length in bytes and
                        // lastSyncTime holds the offset of the next packet. A missing or empty
                        // file gives a length of 0 and fails with 3137 before any listener is
                        // added.
                        lastEventTime = file.length();
                        if (lastEventTime <= 0) {
                            emitter.onError(new CSOkHttpError(
                                    3137, updateDevice.getFilename()
                                    + "文件不存在"));
                            return;
                        }

                        updateListener = new CSCmdListener() {
                            // sentCount starts at 1 and counts the progress reports made for this
                            // file.
                            int sentCount = 1;

                            @Override
                            public void onError(int cmd, int errCode, String errorMsg) {
                                // Errors under 225 or 113 fail the transfer at once, with no
                                // resend of the packet.
                                if (225 == cmd
                                        || 113 == cmd) {
                                    emitter.onError(new CSOkHttpError(errCode, errorMsg));
                                }
                            }

                            @Override
                            public void onSuccess(int cmd, Object obj) {
                                // Each success under 225 is handled by its result code: 0 asks for
                                // the next packet, 3 ends the transfer, and any other code fails
                                // it.
                                if (225 == cmd) {
                                    ZFIAPPackageDataResponse dataResponse = (ZFIAPPackageDataResponse) obj;
                                    if (dataResponse.getResult() == ZFIAPPackageDataResponse.UPDATE_PACKAGE_RESULT_SUCCESS) {
                                        CSLOG.d(TAG, "已经收到" + updateDevice.getFilename() + "文件文件的第"
                                                + dataResponse.getNeedSendPackageIndex()
                                                + "包   mFileLength=" + lastEventTime + "mCurrentFileOffset="
                                                + lastSyncTime);
                                        // 分段发送，发送一个命令等待返回后再发
                                        long statgeCount = (0 == (lastEventTime % TW1CpressIapFileDataCmd.MAX_FILE_DATA_LENGTH)
                                                ? (lastEventTime / TW1CpressIapFileDataCmd.MAX_FILE_DATA_LENGTH)
                                                : (lastEventTime / TW1CpressIapFileDataCmd.MAX_FILE_DATA_LENGTH) + 1);

                                        // statgeCount is the number of 243-byte packets, rounded
                                        // up. A 1000-byte file gives 1000 / 243 = 4 with 28 bytes
                                        // left over, so 5 packets. Progress is reported when the
                                        // packet index reaches sentCount hundredths of that total.
                                        // With 500 packets the first report comes at index (1 *
                                        // 500) / 100 = 5 and the next at 10. sentCount carries the
                                        // step number to the listener.
                                        if (retryCount == (sentCount * statgeCount) / 100) {

                                            // During the transfer the overall percent stays at the
                                            // file's base value. Only the counter in the
                                            // multi-file bean moves, carrying sentCount.
                                            notifyUpdateProgress(listener,
                                                    new CSUpdateProcessBean(25 + (currentFileIndex * 75)
                                                            / fileCount,
                                                            100,
                                                            "准备烧录",
                                                            2,
                                                            new CSUpdateProcessMultiFileBean(
                                                                    fileCount, currentFileIndex + 1,
                                                                    sentCount)));
                                            sentCount++;

                                        }
                                        // Each acknowledged packet (result 0) triggers exactly one
                                        // further send, until retryCount reaches statgeCount. So
                                        // only one packet is outstanding at a time. Clearing
                                        // isUpgrading ends the stream at the next acknowledgement
                                        // instead of sending more.
                                        if (retryCount + 1 <= statgeCount) {
                                            if (!isUpgrading) {
                                                emitter.onComplete();
                                            } else {
                                                // retryCount is advanced before the send because the
                                                // command carries the 1-based index of the packet
                                                // being sent. lastSyncTime is advanced after the
                                                // send because getBlock reads from the current
                                                // offset. Swapping either order sends a packet under
                                                // the wrong index or sends the same bytes again.
                                                retryCount++;
                                                try {
                                                    DraraLorManager.getInstance().sendCmd(
                                                            new TW1CpressIapFileDataCmd(
                                                                    CSFileUtils.getBlock(lastSyncTime, file,
                                                                            TW1CpressIapFileDataCmd.MAX_FILE_DATA_LENGTH),
                                                                    retryCount),
                                                            3000);
                                                } catch (CSNoInitException e) {
                                                    e.printStackTrace();
                                                }
                                                lastSyncTime = lastSyncTime + TW1CpressIapFileDataCmd.MAX_FILE_DATA_LENGTH;
                                            }
                                        }
                                    } else if (dataResponse.getResult() == 3) {
                                        // Result 3 ends the transfer with a fixed bean of 30 out
                                        // of 100. Any result other than 0 or 3 fails the update
                                        // with 3503, with the result appended to the message.
                                        CSLOG.d(TAG, "已经收到" + updateDevice.getFilename() + "成功");
                                        emitter.onNext(new CSUpdateProcessBean(30, 100, "准备烧录2", 3,
                                                ""));
                                        emitter.onComplete();
                                    } else {
                                        CSLOG.d(TAG, "已经收到" + updateDevice.getFilename() + "收到文件错误信息"
                                                + dataResponse.getResult());
                                        emitter.onError(new CSOkHttpError(3503,
                                                "收到文件错误信息" + dataResponse.getResult()));
                                    }
                                }
                            }
                        };

                        if (isUpgrading) {
                            // Each file is read from its first byte. Every packet sent advances
                            // the offset by 243.
                            lastSyncTime = 0;
                            // 按每包243字节计算总包数
                            boolean ismoremoduel = (0 == lastEventTime % TW1CpressIapFileDataCmd.MAX_FILE_DATA_LENGTH);
                            // Uses the same rounding as statgeCount; here the count only sizes the
                            // timeout of the closing command.
                            long filecount = ismoremoduel ? lastEventTime / TW1CpressIapFileDataCmd.MAX_FILE_DATA_LENGTH
                                    : lastEventTime
                                    / TW1CpressIapFileDataCmd.MAX_FILE_DATA_LENGTH + 1;
                            DraraLorManager.getInstance().addListener(updateListener);
                            // The closing command is queued before the first packet, and its
                            // timeout grows with the file at 1000 ms per packet, so 5 packets
                            // allow 5000 ms. updateListener is added first so the acknowledgement
                            // of packet 1 reaches it.
                            DraraLorManager.getInstance().sendCmdOnlyByTimeOut(new ZFR1CpressIapOverCmd(), filecount * 1000);


                            // isUpgrading is checked again after the closing command is queued, so
                            // a clear that happens in between stops the transfer before packet 1
                            // is sent.
                            if (!isUpgrading) {
                                emitter.onComplete();
                            } else {
                                // The first packet starts at offset 0 with index 1 and a 4000 ms
                                // timeout. Later packets are sent with 3000 ms.
                                retryCount = 1;
                                // Worked example for a 1000-byte file. Packet 1 starts at offset
                                // 0, and its acknowledgement moves retryCount to 2 and sends from
                                // offset 243. Acknowledgements continue until packet 5 goes out
                                // from offset 972. When packet 5 is acknowledged, retryCount + 1 =
                                // 6 exceeds 5, so nothing more is sent and the listener waits for
                                // result 3.
                                DraraLorManager.getInstance().sendCmd(
                                        new TW1CpressIapFileDataCmd(
                                                CSFileUtils.getBlock(lastSyncTime, file, TW1CpressIapFileDataCmd.MAX_FILE_DATA_LENGTH),
                                                retryCount),
                                        4000);

                                lastSyncTime = lastSyncTime + TW1CpressIapFileDataCmd.MAX_FILE_DATA_LENGTH;
                            }
                        } else {
                            // With isUpgrading false, no listener is added and nothing is sent.
                            // The step completes without emitting, so step 3 never runs.
                            emitter.onComplete();
                        }
                    }
                });
            }
        }).flatMap(new Function<CSUpdateProcessBean, ObservableSource<CSUpdateProcessBean>>() {
            @Override
            public ObservableSource<CSUpdateProcessBean> apply(final CSUpdateProcessBean cs) throws Exception {

                // Step 3 confirms the file state with the device before the update chain
                // completes.
                return Observable.create(new ObservableOnSubscribe<CSUpdateProcessBean>() {
                    @Override
                    public void subscribe(final io.reactivex.ObservableEmitter<CSUpdateProcessBean> emitter) throws Exception {
                        // The transfer listener is removed before the new one is added, so the two
                        // never both react to the same 225 reply.
                        if (updateListener != null) {
                            DraraLorManager.getInstance().removeListener(updateListener);
                        }
                        CSLOG.d(TAG, "开始读取文件数目" + fileCount);

                        updateListener = new CSCmdListener() {
                            @Override
                            public void onError(int cmd, int errCode, String errorMsg) {
                                if (118 == cmd
                                        || 225 == cmd) {
                                    emitter.onError(new CSOkHttpError(errCode, errorMsg));
                                }
                            }

                            @Override
                            public void onSuccess(int cmd, Object obj) {
                                if (225 == cmd) {
                                    // Re-emits the bean from step 2 unchanged, so the caller sees
                                    // 30 out of 100 with step 3 as the result of this file.
                                    emitter.onNext(cs);
                                    emitter.onComplete();

                                }
                            }
                        };
                        // This step sends ZFSendFileStateCmd(2, fileCount) and passes the incoming
                        // bean on only when a success arrives under 225. An error under 118 or 225
                        // fails the update. When isUpgrading is false the stream ends without
                        // emitting.
                        if (isUpgrading) {
                            DraraLorManager.getInstance().addListener(updateListener);
                            // The state command carries 2 and fileCount, the same count used as
                            // divisor in the progress reports, and waits up to 3000 ms.
                            DraraLorManager.getInstance().sendCmd(new ZFSendFileStateCmd(2, fileCount),
                                    3000);
                        } else {
                            emitter.onComplete();
                        }
                    }
                });
            }
        });


    }

    @Override
    protected int getDeviceNumber() {
        return 12;
    }


}

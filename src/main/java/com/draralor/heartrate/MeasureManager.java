package com.draralor.heartrate;

import android.text.TextUtils;

import com.draralor.bean.CSNoInitException;
import com.draralor.bean.measure.CSChangeCaliValueBean;
import com.draralor.bean.measure.CSMeasureResponse;
import com.draralor.bean.protocol.zf1.bean.cmd.measure.ZFLowPowerCmd;
import com.draralor.bean.protocol.zf1.bean.cmd.measure.ZFStartMeasureDynamicHrAndStepCmd;
import com.draralor.bean.protocol.zf1.bean.cmd.measure.ZFStopMeasureCmd;
import com.draralor.bean.protocol.zf1.bean.response.measure.ZFHrvResultBean;
import com.draralor.jni.HRVJni;
import com.draralor.network.bean.CSOkHttpError;
import com.draralor.sdk.listener.CSCmdListener;
import com.draralor.three.sdk.CSConnectDeviceManager;
import com.draralor.three.sdk.DraraLorManager;
import com.draralor.utils.CSLOG;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;

/**
 * 测量方法管理</br>
 * 封装了测量控制信息，方法
 */
public class MeasureManager {

    private static final String logTag = MeasureManager.class.getSimpleName();
    /**
     * 测量状态
     */
    private boolean measuring = false;
    private boolean calibrating = false;
    private boolean hasPendingMeasure = false;
    /**
     * 测量开始的时间
     */
    private long measureStartTime = 0L;
    /**
     * 标定开始时间
     */
    private long calibrateStartTime = 0L;
    /**
     * 标定值
     */
    private CSChangeCaliValueBean calibrateValue = null;

    private boolean dynamicHrRunning = false;

    private CSCmdListener syncListener = null;
    private CSCmdListener bpListener = null;
    private CSCmdListener stopListener = null;
    private CSCmdListener calibrateListener = null;
    private Disposable measureDisposable = null;
    private Disposable calibrateDisposable = null;
    /**
     * Set to the current time each time a stop is issued. Stop replies compare it with
     * measureStartTime or calibrateStartTime to drop stale replies.
     */
    private long lastHeartbeatTime = 0L;


    /**
     * 发送开启动态心率和计步的命令
     */
    class DynamicHrStartSubscriber implements ObservableOnSubscribe<CSMeasureResponse> {
        private final int hrType;
        private final int hrPeriod;
        private final int stepType;

        DynamicHrStartSubscriber(int hrType, int hrPeriod, int stepType) {
            this.hrType = hrType;
            this.hrPeriod = hrPeriod;
            this.stepType = stepType;
        }

        @Override
        public void subscribe(ObservableEmitter<CSMeasureResponse> e) throws Exception {
            syncListener = new DynamicHrStartListener(e);
            // The listener is built either way but registered only while dynamicHrRunning is true.
            // Otherwise the stream completes without emitting.
            if (dynamicHrRunning) {
                DraraLorManager.getInstance().addListener(syncListener);
                try {
                    DraraLorManager.getInstance().sendCmd(new ZFStartMeasureDynamicHrAndStepCmd(hrType, hrPeriod, stepType), 4000L);
                } catch (CSNoInitException ex) {
                    ex.printStackTrace();
                }
            } else {
                e.onComplete();
            }
        }

        private class DynamicHrStartListener implements CSCmdListener {
            private ObservableEmitter<CSMeasureResponse> e;

            public DynamicHrStartListener(ObservableEmitter<CSMeasureResponse> emitter) {
                e = emitter;
            }

            @Override
            public void onError(int receiveCmd, int statusCode, String message) {
                // Every registered listener gets all command callbacks, so only replies to command
                // 20 are handled here. Status 109 is reported as 3492, and other statuses keep
                // their own code.
                if (20 == receiveCmd) {
                    if (109 == statusCode) {
                        e.onError(new CSOkHttpError(3492, "已经开启了动态心率，未关闭请不要重复开启[" + statusCode + "](" + receiveCmd + ")" + message));
                    } else {
                        e.onError(new CSOkHttpError(statusCode, "(" + receiveCmd + ")" + message));
                    }
                }
            }

            @Override
            public void onSuccess(int receive, Object resultObj) {
                if (20 == receive) {
                    e.onNext(new CSMeasureResponse(147, ""));
                    e.onComplete();
                }
            }
        }
    }

    /**
     * 发送开启动态心率和计步命令的结果映射
     */
    class DynamicHrStartMapper implements Function<Integer, ObservableSource<CSMeasureResponse>> {
        private final int hrType;
        private final int hrPeriod;
        private final int stepType;

        DynamicHrStartMapper(int hrType, int hrPeriod, int stepType) {
            this.hrType = hrType;
            this.hrPeriod = hrPeriod;
            this.stepType = stepType;
        }

        @Override
        public ObservableSource<CSMeasureResponse> apply(Integer response) throws Exception {

            // Removes the listener from the previous start before a new subscriber registers its
            // own.
            if (null != syncListener) {
                DraraLorManager.getInstance().removeListener(syncListener);
            }
            CSLOG.d(logTag, "开始发送动态心率和计步命令");
            return Observable.create(new DynamicHrStartSubscriber(hrType, hrPeriod, stepType));
        }

    }

    /**
     * 将处于低功耗状态唤醒到准备的状态
     */
    class LowPowerWakeSubscriber implements ObservableOnSubscribe<Integer> {

        /**
         * Counts resends for this subscriber only. Failures 1 to 3 each resend with a 2000 ms
         * timeout, and the fourth failure ends the stream with the device error. That makes at
         * most four attempts, the first with a 1000 ms timeout.
         */
        private int times = 0;

        @Override
        public void subscribe(ObservableEmitter<Integer> e) throws Exception {
            CSLOG.d(logTag, "退出低功耗2");
            bpListener = new LowPowerWakeListener(e);
            // The wake command is sent only while measuring. Otherwise the stream completes empty
            // and downstream gets no value.
            if (measuring) {
                DraraLorManager.getInstance().addListener(bpListener);
                DraraLorManager.getInstance().sendCmd(new ZFLowPowerCmd(0), 1000L);
            } else {
                e.onComplete();
            }
        }

        private class LowPowerWakeListener implements CSCmdListener {
            private ObservableEmitter<Integer> e;

            public LowPowerWakeListener(ObservableEmitter<Integer> e) {
                this.e = e;
            }

            @Override
            public void onError(int receiveCmd, int code, String message) {
                // Errors for command 114 or 226 trigger a resend, but only a success for 226
                // counts as awake.
                if (114 == receiveCmd || 226 == receiveCmd) {
                    if (times >= 3) {
                        e.onError(new CSOkHttpError(code, message));
                    } else {
                        times++;

                        try {
                            DraraLorManager.getInstance().sendCmd(new ZFLowPowerCmd(0), 2000L);
                        } catch (CSNoInitException ex) {
                            ex.printStackTrace();
                        }
                    }
                }

            }

            @Override
            public void onSuccess(int receive, Object resultObj) {
                if (226 == receive) {
                    e.onNext(7);
                    e.onComplete();
                }
            }
        }

    }

    /**
     * 唤醒设备映射器
     */
    class WakeUpMapper implements Function<Integer, ObservableSource<Integer>> {

        @Override
        public ObservableSource<Integer> apply(Integer integer) throws Exception {
            // Unregister the previous wake listener before a new one can be created, so that only
            // one of them reacts to replies.
            if (null != bpListener) {
                DraraLorManager.getInstance().removeListener(bpListener);
            }
            // 7 means the device is already awake, so no wake command is sent. Any other value
            // starts a new wake sequence with a fresh retry count.
            if (7 == integer) {
                CSLOG.d(logTag, "已经唤醒了");
                return Observable.just(7);
            } else {

                return Observable.create(new LowPowerWakeSubscriber());
            }
        }
    }

    /**
     * 按测量类型发送停止测量命令并处理回应
     */
    class StopMeasureSubscriber implements ObservableOnSubscribe<CSMeasureResponse> {
        private final int measureType;
        private final int measureParam;

        StopMeasureSubscriber(int measureType, int measureParam) {
            this.measureType = measureType;
            this.measureParam = measureParam;
        }

        @Override
        public void subscribe(ObservableEmitter<CSMeasureResponse> e) throws Exception {
            // Without a connection this fails with 3405 and leaves all state untouched.
            if (!CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState()) {
                e.onError(new CSOkHttpError(3405, "请先连接设备"));
            } else {
                hasPendingMeasure = true;
                // Set before any command is sent, so every stale-reply check below compares
                // against this stop's own send time.
                lastHeartbeatTime = System.currentTimeMillis();
                // Only one stop listener is kept registered at a time. The previous one is removed
                // even when the branch below adds none.
                if (null != stopListener) {
                    DraraLorManager.getInstance().removeListener(stopListener);

                }
                if (0 == measureType || 15 == measureType) {
                    stopListener = new StopMeasureListener(e);
                    DraraLorManager.getInstance().addListener(stopListener);
                    DraraLorManager.getInstance().sendCmd(new ZFStopMeasureCmd(measureType, measureParam), 3000L);
                } else if (999 == measureType || 996 == measureType) {
                    if (996 == measureType) {
                        DraraLorManager.getInstance().sendCmd(new ZFStopMeasureCmd(15, measureParam), 3000L);
                    } else {
                        DraraLorManager.getInstance().sendCmd(new ZFStopMeasureCmd(8, measureParam), 3000L);
                    }
                    // A stop reply is dropped when a measurement started after this stop was
                    // issued, because it then belongs to the earlier session. The stream completes
                    // without emitting, and measuring stays set.
                    if (lastHeartbeatTime < measureStartTime) {
                        CSLOG.d(logTag, "抛弃掉此次的开始停止回应处理");
                        e.onComplete();
                        return;
                    }
                    CSLOG.d(logTag, "收到停止测量回应处理");
                    if (null != measureDisposable && !measureDisposable.isDisposed()) {
                        measureDisposable.dispose();
                    }
                    measureDisposable = null;
                    measuring = false;
                    HRVJni.hrvProcForPulse(-1);
                    int heartRate = 0;
                    int rr = 0;
                    int hrv = 0;
                    int sdnn = 0;
                    boolean result = false;
                    // 轮询HRV计算结果，最多等待100次
                    for (int i = 0; i < 100; i++) {
                        int validFlag = HRVJni.getHRVResult(0);
                        if (validFlag > 0) {
                            result = true;
                            // Stored as 100 minus the native value, so a native value of 30 gives
                            // rr = 70.
                            rr = 100 - HRVJni.getHRVResult(1);
                            hrv = HRVJni.getHRVResult(2);
                            sdnn = HRVJni.getHRVResult(3);
                            heartRate = HRVJni.getHRVResult(4);
                            break;
                        }
                        try {
                            Thread.sleep(50);
                        } catch (Exception ex) {

                        }
                    }
                    // If the flag never turned positive, all four values stay 0 and this reports
                    // 3416. A ready result whose values are all zero is treated the same way.
                    if ((0 == rr) && (0 == sdnn) && (0 == hrv) && (0 == heartRate)) {
                        e.onError(new CSOkHttpError(3416, "HRV计算失败"));
                        e.onComplete();
                    } else {

                        // Filled by getMaxMinHeartRate, with index 0 then index 1 passed to the
                        // bean in that order.
                        int[] maxMinHr = new int[2];
                        getMaxMinHeartRate(maxMinHr);
                        ZFHrvResultBean hrvResultBean = new ZFHrvResultBean(rr, heartRate, sdnn, hrv, getAverageHeartRate(), result, maxMinHr[0], maxMinHr[1]);
                        e.onNext(new CSMeasureResponse(999, hrvResultBean));
                        e.onComplete();
                    }

                } else if (8 == measureType || 997 == measureType) {
                    stopListener = new StopDirectListener(e);
                    DraraLorManager.getInstance().addListener(stopListener);
                    // Type 997 is sent to the device as stop type 15, while type 8 is sent
                    // unchanged.
                    if (997 == measureType) {
                        DraraLorManager.getInstance().sendCmd(new ZFStopMeasureCmd(15, measureParam), 3000L);
                    } else {
                        DraraLorManager.getInstance().sendCmd(new ZFStopMeasureCmd(measureType, measureParam), 3000L);
                    }
                } else if (4 == measureType || 995 == measureType) {
                    stopListener = new CalibrateStopListener(e);
                    DraraLorManager.getInstance().addListener(stopListener);
                    // Both 4 and 995 send device stop type 4. Only type 4 is checked for a missing
                    // calibration value below.
                    DraraLorManager.getInstance().sendCmd(new ZFStopMeasureCmd(4, measureParam), 3000L);
                } else {
                    DraraLorManager.getInstance().sendCmd(new ZFStopMeasureCmd(measureType, measureParam), 3000L);
                }
            }
        }


        private class StopDirectListener implements CSCmdListener {
            private ObservableEmitter<CSMeasureResponse> e;

            public StopDirectListener(ObservableEmitter<CSMeasureResponse> emitter) {
                e = emitter;
            }

            @Override
            public void onError(int receiveCmd, int code, String message) {
                if (17 == receiveCmd) {
                    e.onError(new CSOkHttpError(3431, message + "[" + code + "]"));
                }
            }

            @Override
            public void onSuccess(int receive, Object resultObj) {
                if (17 == receive) {
                    if (lastHeartbeatTime < measureStartTime) {
                        CSLOG.d(logTag, "抛弃掉此次的开始停止回应处理");
                        e.onComplete();
                        return;
                    }
                    CSLOG.d(logTag, "收到停止测量回应处理");
                    // Clears the running measurement but leaves the wake listener registered.
                    if (null != measureDisposable && !measureDisposable.isDisposed()) {
                        measureDisposable.dispose();
                    }
                    measureDisposable = null;
                    measuring = false;
                    e.onNext(new CSMeasureResponse(147, ""));
                    e.onComplete();
                }
            }
        }

        private class CalibrateStopListener implements CSCmdListener {
            private ObservableEmitter<CSMeasureResponse> e;
            private boolean stopHandled;

            public CalibrateStopListener(ObservableEmitter<CSMeasureResponse> emitter) {
                e = emitter;
                this.stopHandled = false;
            }

            @Override
            public void onError(int receiveCmd, int code, String message) {
                // Only replies to command 17 are handled. Other commands pass through without
                // effect.
                if (17 == receiveCmd) {
                    if (!stopHandled) {
                        e.onError(new CSOkHttpError(code, message));
                    } else {
                        e.onError(new CSOkHttpError(3431, message + "[" + code + "]"));
                    }
                }
            }

            @Override
            public void onSuccess(int receive, Object resultObj) {
                if (17 == receive) {
                    // Calibration stops are checked against calibrateStartTime, not
                    // measureStartTime.
                    if (lastHeartbeatTime < calibrateStartTime) {
                        CSLOG.d(logTag, "抛弃掉此次的标定停止回应处理");
                        e.onComplete();
                        return;
                    }
                    boolean isCalibrateOnly = false;
                    CSLOG.d(logTag, "收到停止标定回应处理");
                    calibrating = false;
                    if (4 == measureType) {
                        if (null != calibrateValue) {
                            // The calibration value counts as missing when it is null, has an
                            // empty bptag, has a null or empty array, or has a valid count of 0 or
                            // less.
                            if (TextUtils.isEmpty(calibrateValue.getBptag()) || null == calibrateValue.getCaliArray() || calibrateValue.getCaliArray().length <= 0) {
                                isCalibrateOnly = true;
                            } else if (calibrateValue.getCaliValidCount() <= 0) {
                                isCalibrateOnly = true;
                            }
                        } else {
                            isCalibrateOnly = true;
                        }
                    }
                    // Both outcomes dispose the calibration stream and unregister
                    // calibrateListener. Only the missing-value case ends in error 3410.
                    if (isCalibrateOnly) {
                        CSLOG.d(logTag, " 开始清理标定 mCalibrateDisposable");
                        if (null != calibrateDisposable && !calibrateDisposable.isDisposed()) {
                            calibrateDisposable.dispose();
                        }
                        if (null != calibrateListener) {
                            DraraLorManager.getInstance().removeListener(calibrateListener);
                            calibrateListener = null;
                        }
                        calibrateDisposable = null;
                        CSLOG.d(logTag, " 开始清理完成标定 ");
                        e.onError(new CSOkHttpError(3410, "没有标定值，请重新测量"));
                    } else {

                        e.onNext(new CSMeasureResponse(147, ""));
                        if (null != calibrateDisposable && !calibrateDisposable.isDisposed()) {
                            calibrateDisposable.dispose();
                        }
                        calibrateDisposable = null;
                        if (null != calibrateListener) {
                            DraraLorManager.getInstance().removeListener(calibrateListener);
                            calibrateListener = null;
                        }
                        e.onComplete();
                    }
                }
            }
        }

        private class StopMeasureListener implements CSCmdListener {
            private ObservableEmitter<CSMeasureResponse> e;
            private boolean stopHandled;
            private boolean errorReported;
            private boolean resultSent;

            public StopMeasureListener(ObservableEmitter<CSMeasureResponse> emitter) {
                e = emitter;
                this.stopHandled = false;
                this.errorReported = false;
                this.resultSent = false;
            }

            @Override
            public void onError(int receiveCmd, int code, String message) {
                // Errors for command 17 or 147 end the stream. Before a handled stop they keep the
                // device code, and after it they are wrapped as 3431.
                if (17 == receiveCmd || 147 == receiveCmd) {
                    if (!stopHandled) {
                        e.onError(new CSOkHttpError(code, message));
                    } else {
                        e.onError(new CSOkHttpError(3431, message + "[" + code + "]"));
                    }

                }
            }

            @Override
            public void onSuccess(int receive, Object resultObj) {
                if (17 == receive) {
                    if (lastHeartbeatTime < measureStartTime) {
                        CSLOG.d(logTag, "抛弃掉此次的开始停止回应处理");
                        e.onComplete();
                        return;
                    }
                    CSLOG.d(logTag, "收到停止测量回应处理");
                    if (null != measureDisposable && !measureDisposable.isDisposed()) {
                        measureDisposable.dispose();
                    }
                    measureDisposable = null;
                    measuring = false;
                    // This is set only after a stop reply that was not stale, which changes how
                    // later errors are reported.
                    stopHandled = true;
                    // Unlike StopDirectListener, this also unregisters the wake listener so it
                    // stops resending wake commands.
                    if (null != bpListener) {
                        DraraLorManager.getInstance().removeListener(bpListener);
                        bpListener = null;
                    }

                    e.onNext(new CSMeasureResponse(147, ""));
                    e.onComplete();

                }
            }

        }

    }
}

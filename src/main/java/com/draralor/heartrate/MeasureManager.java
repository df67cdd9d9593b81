/*
 * Runs measurements on a connected device as one shared singleton, turning each public request
 * into an RxJava chain of device commands. startMeasure, stopMeasure and pauseMeasure choose a
 * private chain by config type. Most chains first check the connection, send ZFLowPowerCmd(0) and
 * wait 300 ms. They then send their own command through DraraLorManager and register a
 * CSCmdListener whose callbacks drive the step's emitter; each step removes the listener of the
 * step before it. The start chains read shared flags (measuring, calibrating, dynamicHrRunning)
 * before each send, stop replies are compared against start timestamps, and real-time rates and
 * calibration packets collect in shared fields that later HRV stop and calibrate calls read.
 * Results reach CSMeasureListener or CSBaseListener with fixed request codes, mostly on the
 * Android main thread.
 */
package com.draralor.heartrate;

import android.text.TextUtils;

import com.draralor.bean.CSNoInitException;
import com.draralor.bean.device.CSDeviceInfo;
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
import com.draralor.three.sdk.DraraLorConnectFactory;
import com.draralor.three.sdk.DraraLorManager;
import com.draralor.utils.CSLOG;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import com.draralor.R;
import com.draralor.bean.measure.CSBaseMeasureConfig;
import com.draralor.bean.measure.CSCalibrateMeasureConfig;
import com.draralor.bean.measure.CSDynamicHeartMeasureConfig;
import com.draralor.bean.protocol.zf1.bean.cmd.common.ZFHeartBeatCmd;
import com.draralor.bean.protocol.zf1.bean.cmd.common.ZFSendResponseCmd;
import com.draralor.bean.protocol.zf1.bean.cmd.common.ZFSyncDateTimeCmd;
import com.draralor.bean.protocol.zf1.bean.cmd.measure.ZFGetDynamicHrAndStepDataCmd;
import com.draralor.bean.protocol.zf1.bean.cmd.measure.ZFSendCalibrationInfoPackageCmd;
import com.draralor.bean.protocol.zf1.bean.cmd.measure.ZFSendMeasureUserInfoCmd;
import com.draralor.bean.protocol.zf1.bean.cmd.measure.ZFStartMeasureCmd;
import com.draralor.bean.protocol.zf1.bean.response.bloodoxygen.ZFBloodOxygenRealTimeResponse;
import com.draralor.bean.protocol.zf1.bean.response.bloodoxygen.ZFBloodOxygenWave;
import com.draralor.bean.protocol.zf1.bean.response.bloodoxygen.ZFBloodOxygenWaveResponse;
import com.draralor.bean.protocol.zf1.bean.response.ecg.ZFEcgLeadStateResponse;
import com.draralor.bean.protocol.zf1.bean.response.ecg.ZFEcgWave;
import com.draralor.bean.protocol.zf1.bean.response.ecg.ZFEcgWaveResponse;
import com.draralor.bean.protocol.zf1.bean.response.measure.ZFDynamicHrAndStepBeanResponse;
import com.draralor.bean.protocol.zf1.bean.response.measure.ZFDynamicHrAndStepResponse;
import com.draralor.bean.protocol.zf1.bean.response.measure.ZFHeartRateAbnormalResponse;
import com.draralor.bean.protocol.zf1.bean.response.measure.ZFHrRealTimeResponse;
import com.draralor.bean.protocol.zf1.bean.response.measure.ZFMeasureResultResponse;
import com.draralor.bean.protocol.zf1.bean.response.measure.ZFMeasureStateResponse;
import com.draralor.bean.protocol.zf1.bean.response.measure.ZFPulseRateRealTimeResponse;
import com.draralor.bean.protocol.zf1.bean.response.measure.ZFStepNumberBean;
import com.draralor.bean.protocol.zf1.bean.response.nibp.ZFBpRealTimeResponse;
import com.draralor.measure.MeasureOperator;
import com.draralor.calibrate.CalibrationManager;
import com.draralor.crypto.AesCipherUtils;
import com.draralor.measure.format.RangeFormat;
import com.draralor.network.bean.CSBaseNetResponse;
import com.draralor.network.bean.CSRequest;
import com.draralor.sdk.listener.CSBaseListener;
import com.draralor.sdk.listener.CSMeasureListener;
import com.draralor.three.bean.CSCalibrateInfo;
import com.draralor.three.bean.CSUserInfo;
import com.draralor.three.sdk.DraraLorAccountManager;
import com.draralor.three.sdk.DraraLorBase;
import com.draralor.utils.CSDeviceUtils;
import com.draralor.utils.CSJSONParseUtil;
import com.draralor.utils.CSMd5Utils;
import com.draralor.utils.CSPreferenceSettingUtils;
import com.draralor.utils.CSStringUtils;
import io.reactivex.Observer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import com.draralor.bean.protocol.zf1.bean.response.measure.ZFCalibrationResponse;
import com.draralor.utils.CSArrayUtils;
import java.util.Arrays;

/**
 * 测量方法管理</br>
 * 封装了测量控制信息，方法
 */
public class MeasureManager implements MeasureOperator {

    /**
     * Tag for every CSLOG call in this file; the static nested classes reach it as
     * MeasureManager.logTag because they hold no implicit outer reference.
     */
    static final String logTag = MeasureManager.class.getSimpleName();
    /**
     * 测量状态
     * <p>
     * Each start chain checks its flag before every device command. When the flag is false, the
     * step completes without sending anything, so clearing it unwinds the chain.
     */
    boolean measuring = false;   //是否处在测量过程中
    /**
     * Gate for the calibration chain, playing the role that measuring plays for measurement
     * chains. startCalibrateMeasure sets it, and the calibration Observer's terminal callbacks and
     * CalibrateStopListener clear it. CalibrationListener reads it on a heartbeat timeout to
     * choose between retrying and completing.
     */
    boolean calibrating = false;   //是否处在测标定中
    /**
     * True from the moment StopMeasureSubscriber starts sending a stop until stopRealTimeMeasure's
     * Observer terminates. startCalibrateMeasure checks it together with stopDisposable to cancel
     * a stop that is still waiting for its reply.
     */
    boolean hasPendingMeasure = false;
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
     * <p>
     * Collects the values of the current calibration run. It is replaced with a fresh bean at
     * every calibration start and after each successful calibrate. Because of that, calibrate
     * refuses to run again until a new calibration measurement has filled it.
     */
    CSChangeCaliValueBean calibrateValue = new CSChangeCaliValueBean();

    /**
     * Set when startDynamicHrMeasure begins and cleared when that chain terminates or when
     * stopDynamicHrAndSteps gets its reply; every step of the dynamic chain reads it before
     * sending, so a stop in between makes the remaining steps complete without traffic.
     */
    boolean dynamicHrRunning = false;   //是否开启动态心率

    /**
     * Listener slot shared by the steps of startDynamicHrMeasure and by DynamicHrStartSubscriber;
     * each step removes the value left by the step before and stores its own, so at most one of
     * them is registered at a time.
     */
    CSCmdListener syncListener = null;
    /**
     * Holds the retry listener of the low-power observables and, later, the data listener
     * installed by MeasureStartObservable; StopMeasureListener removes it when a stop reply
     * arrives so no more data is handled for the finished run.
     */
    CSCmdListener bpListener = null;
    /**
     * Replaced by every StopMeasureSubscriber call after removing the old one, and removed again
     * when the stop chain in stopRealTimeMeasure terminates or when startCalibrateMeasure cancels
     * a pending stop.
     */
    CSCmdListener stopListener = null;   //停止测量监听
    /**
     * Listener slot for the calibration chain; the low-power retry, the start-calibration step and
     * CalibrationObservable each store theirs here, which is how CalibrateStopListener and the
     * terminal callbacks find and remove the current one.
     */
    private CSCmdListener calibrateListener = null;
    /**
     * Subscription of the current measurement chain, stored by the Observers of
     * startMultiCalibrateMeasure and startCalibrationMeasure; stop listeners dispose it so data
     * events no longer reach the Observer after a stop.
     */
    Disposable measureDisposable = null;
    /**
     * Subscription of the calibration chain, stored in its onSubscribe; disposed at the next
     * calibration start and by CalibrateStopListener.
     */
    Disposable calibrateDisposable = null;
    /**
     * Time of the latest stop request, set by StopMeasureSubscriber before it sends. Stop
     * listeners drop a reply when this is older than measureStartTime or calibrateStartTime: a
     * stop sent at 1000, a new start at 1200 and a reply at 1300 gives 1000 < 1200, so the reply
     * completes the stop chain without touching the new run.
     */
    long lastHeartbeatTime = 0L;


    /**
     * 发送开启动态心率和计步的命令
     */
    class DynamicHrStartSubscriber implements ObservableOnSubscribe<CSMeasureResponse> {
        /**
         * Start parameters passed straight into ZFStartMeasureDynamicHrAndStepCmd; the call site
         * passes measureTime, type and period in that order, so they arrive here as hrType,
         * hrPeriod and stepType.
         */
        private final int hrType;
        private final int hrPeriod;
        private final int stepType;

        DynamicHrStartSubscriber(int hrType, int hrPeriod, int stepType) {
            this.hrType = hrType;
            this.hrPeriod = hrPeriod;
            this.stepType = stepType;
        }

        /**
         * Creates the listener before the flag check so syncListener always names the latest
         * subscriber. The listener is registered before the command is sent so the reply cannot
         * arrive unheard; when dynamicHrRunning is false the step completes with no emission and
         * no command.
         */
        @Override
        public void subscribe(ObservableEmitter<CSMeasureResponse> e) throws Exception {
            syncListener = new DynamicHrStartListener(e);
            if (dynamicHrRunning) {
                DraraLorManager.getInstance().addListener(syncListener);
                try {
                    // Waits up to 4000 ms for the start reply; the CSNoInitException from an
                    // uninitialised DraraLorManager is only printed here.
                    DraraLorManager.getInstance().sendCmd(new ZFStartMeasureDynamicHrAndStepCmd(hrType, hrPeriod, stepType), 4000L);
                } catch (CSNoInitException ex) {
                    ex.printStackTrace();
                }
            } else {
                e.onComplete();
            }
        }

        /**
         * Reacts only to replies tagged 20; every other message type DraraLorManager delivers to
         * this listener is ignored.
         */
        private class DynamicHrStartListener implements CSCmdListener {
            private ObservableEmitter<CSMeasureResponse> e;

            public DynamicHrStartListener(ObservableEmitter<CSMeasureResponse> emitter) {
                e = emitter;
            }

            @Override
            public void onError(int receiveCmd, int statusCode, String message) {
                // A 109 status on a code-20 error is turned into error type 3492 with a message
                // that dynamic heart rate is already on; other statuses pass the device status
                // through as the error type, with the code and message in the text.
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
                // Emits a 147 response with empty data before completing; the
                // startDynamicHrMeasure Observer ignores onNext, so only the completion reaches
                // its listener as success.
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

        /**
         * Removes the data-fetch step's syncListener before building the start step; the incoming
         * Integer from the fetch step is not used.
         */
        @Override
        public ObservableSource<CSMeasureResponse> apply(Integer response) throws Exception {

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
         * Retry counter of this subscriber instance; WakeUpMapper creates a new subscriber for
         * every value it receives, so counting starts at zero for each wake retry sequence.
         */
        private int times = 0;

        /**
         * Sends ZFLowPowerCmd(0) with a 1000 ms timeout only while measuring; otherwise the step
         * completes empty, which ends the chain.
         */
        @Override
        public void subscribe(ObservableEmitter<Integer> e) throws Exception {
            CSLOG.d(logTag, "退出低功耗2");
            bpListener = new LowPowerWakeListener(e);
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
                // A timeout or failure reply (114 or 226) is retried with a 2000 ms timeout while
                // times is below 3: failures one to three each resend, and the fourth failure
                // fails the chain, giving four attempts in total.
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
                // A 226 success emits 7, the same value the first wake attempt emits on success.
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

        /**
         * Second stage of the wake step in startCalibrationMeasure. The first stage emits 7 when
         * its ZFLowPowerCmd succeeded and 6 when it failed, so 7 passes straight on with no
         * further command and 6 starts LowPowerWakeSubscriber with its retries. bpListener from
         * any earlier retry is removed first.
         */
        @Override
        public ObservableSource<Integer> apply(Integer integer) throws Exception {
            if (null != bpListener) {
                DraraLorManager.getInstance().removeListener(bpListener);
            }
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
        /**
         * Stop code chosen by stopMeasure (0, 4, 995, 996 or 997) and the caller's extra value,
         * which is passed unchanged into every ZFStopMeasureCmd.
         */
        private final int measureType;
        private final int measureParam;

        StopMeasureSubscriber(int measureType, int measureParam) {
            this.measureType = measureType;
            this.measureParam = measureParam;
        }

        @Override
        public void subscribe(ObservableEmitter<CSMeasureResponse> e) throws Exception {
            // With no connected device the stop fails with 3405 before any shared state is
            // changed.
            if (!CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState()) {
                e.onError(new CSOkHttpError(3405, "请先连接设备"));
            } else {
                // Recorded before any command is sent so the stop listeners can compare this
                // request time with the latest start time.
                hasPendingMeasure = true;
                lastHeartbeatTime = System.currentTimeMillis();
                // Only the latest stop listens for the code-17 reply; a listener left by an
                // earlier stop would otherwise report into a finished chain.
                if (null != stopListener) {
                    DraraLorManager.getInstance().removeListener(stopListener);

                }
                // Chooses the handling by stop code: 0 and 15 wait for a reply with
                // StopMeasureListener, 996 and 999 compute the HRV result locally, 8 and 997 wait
                // with StopDirectListener, 4 and 995 wait with CalibrateStopListener, and any
                // other code is only sent.
                if (0 == measureType || 15 == measureType) {
                    stopListener = new StopMeasureListener(e);
                    DraraLorManager.getInstance().addListener(stopListener);
                    DraraLorManager.getInstance().sendCmd(new ZFStopMeasureCmd(measureType, measureParam), 3000L);
                } else if (999 == measureType || 996 == measureType) {
                    // 996 sends stop type 15 and 999 sends type 8; this path registers no listener
                    // and carries on right after sending, without waiting for the device's reply.
                    if (996 == measureType) {
                        DraraLorManager.getInstance().sendCmd(new ZFStopMeasureCmd(15, measureParam), 3000L);
                    } else {
                        DraraLorManager.getInstance().sendCmd(new ZFStopMeasureCmd(8, measureParam), 3000L);
                    }
                    // A measurement started after this stop request keeps running: the stop chain
                    // completes and the HRV state is left alone.
                    if (lastHeartbeatTime < measureStartTime) {
                        CSLOG.d(logTag, "抛弃掉此次的开始停止回应处理");
                        e.onComplete();
                        return;
                    }
                    CSLOG.d(logTag, "收到停止测量回应处理");
                    // Disposes the measurement chain and clears measuring before reading results,
                    // so no further pulse data reaches the HRV routines while polling.
                    if (null != measureDisposable && !measureDisposable.isDisposed()) {
                        measureDisposable.dispose();
                    }
                    measureDisposable = null;
                    measuring = false;
                    // Feeds -1 into the same HRVJni routine that takes each blood-oxygen wave
                    // sample during the 10033 measurement, before the results are polled.
                    HRVJni.hrvProcForPulse(-1);
                    int heartRate = 0;
                    int rr = 0;
                    int hrv = 0;
                    int sdnn = 0;
                    boolean result = false;
                    // 轮询HRV计算结果，最多等待100次
                    for (int i = 0; i < 100; i++) {
                        // A positive value at index 0 marks a ready result, then indexes 1 to 4
                        // are read. Polling sleeps 50 ms between tries, so with no ready result
                        // the io thread waits about 100 × 50 ms = 5 s before giving up.
                        int validFlag = HRVJni.getHRVResult(0);
                        if (validFlag > 0) {
                            result = true;
                            // rr is stored as 100 minus the value at index 1; a value of 37
                            // becomes 63.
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
                    // When polling never found a ready result, all four values stay 0 and this
                    // branch reports 3416; the onComplete after onError is dropped by the RxJava
                    // emitter.
                    if ((0 == rr) && (0 == sdnn) && (0 == hrv) && (0 == heartRate)) {
                        e.onError(new CSOkHttpError(3416, "HRV计算失败"));
                        e.onComplete();
                    } else {

                        // Entries stay 0 when hrList is empty, because getMaxMinHeartRate then
                        // leaves the array untouched.
                        int[] maxMinHr = new int[2];
                        getMaxMinHeartRate(maxMinHr);
                        // Combines the native HRV values with the average, maximum and minimum of
                        // the heart rates collected during the run; result is true only when a
                        // ready flag was seen.
                        ZFHrvResultBean hrvResultBean = new ZFHrvResultBean(rr, heartRate, sdnn, hrv, getAverageHeartRate(), result, maxMinHr[0], maxMinHr[1]);
                        e.onNext(new CSMeasureResponse(999, hrvResultBean));
                        e.onComplete();
                    }

                } else if (8 == measureType || 997 == measureType) {
                    stopListener = new StopDirectListener(e);
                    DraraLorManager.getInstance().addListener(stopListener);
                    if (997 == measureType) {
                        DraraLorManager.getInstance().sendCmd(new ZFStopMeasureCmd(15, measureParam), 3000L);
                    } else {
                        DraraLorManager.getInstance().sendCmd(new ZFStopMeasureCmd(measureType, measureParam), 3000L);
                    }
                } else if (4 == measureType || 995 == measureType) {
                    stopListener = new CalibrateStopListener(e);
                    DraraLorManager.getInstance().addListener(stopListener);
                    DraraLorManager.getInstance().sendCmd(new ZFStopMeasureCmd(4, measureParam), 3000L);
                } else {
                    DraraLorManager.getInstance().sendCmd(new ZFStopMeasureCmd(measureType, measureParam), 3000L);
                }
            }
        }


        /**
         * Handles the code-17 reply for stop codes 8 and 997: it ends the measurement chain and
         * reports success without computing anything.
         */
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
                // The 147 response carries an empty string rather than null, so
                // stopRealTimeMeasure's onNext, which skips null data, does pass it to the
                // listener.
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
                    e.onNext(new CSMeasureResponse(147, ""));
                    e.onComplete();
                }
            }
        }

        /**
         * Handles the code-17 reply of a calibration stop and decides whether the run produced
         * usable values before ending the calibration chain.
         */
        private class CalibrateStopListener implements CSCmdListener {
            private ObservableEmitter<CSMeasureResponse> e;
            private boolean stopHandled;

            public CalibrateStopListener(ObservableEmitter<CSMeasureResponse> emitter) {
                e = emitter;
                this.stopHandled = false;
            }

            @Override
            public void onError(int receiveCmd, int code, String message) {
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
                // Dropped when a calibration started after this stop was requested, so the new
                // calibration keeps its flag, listener and subscription.
                if (17 == receive) {
                    if (lastHeartbeatTime < calibrateStartTime) {
                        CSLOG.d(logTag, "抛弃掉此次的标定停止回应处理");
                        e.onComplete();
                        return;
                    }
                    boolean isCalibrateOnly = false;
                    CSLOG.d(logTag, "收到停止标定回应处理");
                    // Clearing the flag makes CalibrationListener complete instead of retrying on
                    // its next heartbeat timeout and stops the calibration steps from sending.
                    calibrating = false;
                    // For code 4 the run counts as empty when calibrateValue has no bptag, no
                    // values or a valid count of 0. bptag is set when the start command goes out,
                    // but the values appear only after CalibrationListener receives a complete
                    // packet set, so a stop before that yields 3410.
                    if (4 == measureType) {
                        if (null != calibrateValue) {
                            if (TextUtils.isEmpty(calibrateValue.getBptag()) || null == calibrateValue.getCaliArray() || calibrateValue.getCaliArray().length <= 0) {
                                isCalibrateOnly = true;
                            } else if (calibrateValue.getCaliValidCount() <= 0) {
                                isCalibrateOnly = true;
                            }
                        } else {
                            isCalibrateOnly = true;
                        }
                    }
                    // Disposing the calibration subscription means its Observer's onComplete and
                    // onError never run, so this stop chain is the only report of the ended
                    // calibration.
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

                        // The success is emitted before the calibration chain is disposed and its
                        // listener removed; the collected calibrateValue is kept for a later
                        // calibrate call.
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

        /**
         * Handles the code-17 reply for stop codes 0 and 15; stopHandled marks that the stop went
         * through so later errors on the same codes report 3431.
         */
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

            /**
             * An error tagged 17 or 147 passes the device status through as the error type until a
             * stop has been handled, and reports 3431 with the code in the text after that.
             */
            @Override
            public void onError(int receiveCmd, int code, String message) {
                if (17 == receiveCmd || 147 == receiveCmd) {
                    if (!stopHandled) {
                        e.onError(new CSOkHttpError(code, message));
                    } else {
                        e.onError(new CSOkHttpError(3431, message + "[" + code + "]"));
                    }

                }
            }

            /**
             * Ends the measurement in this order: dispose the chain, clear measuring, then remove
             * bpListener, so data callbacks still registered on DraraLorManager stop being
             * handled.
             */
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
                    stopHandled = true;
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

    CSCmdListener setStepListener;//设置步数监听

    boolean calibrateFlag = false;

    /**
     * Comma-joined calibration values of the latest calibrate call; cleared and refilled at each
     * call.
     */
    private StringBuffer caliBuffer = new StringBuffer();

    /**
     * Real-time heart rates (162 messages) appended by handleMeasureData and CalibrationListener;
     * the start chains clear it, and the HRV stop path reads it for average, maximum and minimum.
     */
    ArrayList<Integer> hrList = new ArrayList<>();

    /**
     * Real-time pulse rates (167 messages), filled and cleared the same way as hrList.
     */
    ArrayList<Integer> pulseRateList = new ArrayList<>();

    /**
     * States from 203 messages, collected by handleMeasureData and cleared at measurement starts.
     */
    private ArrayList<Integer> abnormalStateList = new ArrayList<>();

    private long lastTimestamp = 0;

    /**
     * Latest SpO2 value that RangeFormat.formatValue20To100 accepts; reset to 0 when
     * multi-calibrate and calibration measurements start.
     */
    private int spo2Value = 0;

    /**
     * Set by handleMeasureData when a 161 lead-state response reports ECG type 0; reset when the
     * HRV, multi-calibrate and calibration measurements start.
     */
    private boolean ecgLeadReady = false;
    /**
     * Listener slot for the steps of the measurement chains (one-shot, blood pressure,
     * multi-calibrate and calibration); each step removes the previous value before storing its
     * own.
     */
    CSCmdListener measureListener;

    /**
     * Listener slot for both steps of stopDynamicHrAndSteps.
     */
    CSCmdListener stopDynamicListener;

    /**
     * Listener slot for both steps of fetchStepCount.
     */
    CSCmdListener stepDataListener;

    /**
     * Cleared when multi-calibrate and calibration measurements start and set by
     * MeasureStartMapper once their measurement phase begins.
     */
    boolean calibrationPending = false;
    /**
     * Subscription of the latest stop chain, kept so startCalibrateMeasure can cancel a stop that
     * is still pending.
     */
    private Disposable stopDisposable = null;//停止测量
    /**
     * Cleared when the HRV measurement starts.
     */
    private ArrayList<Integer> hrvIntervalList = new ArrayList<>();//心率变异值列表

    Disposable heartbeatDisposable = null;

    /**
     * Holder-class singleton: the JVM initialises InstanceHolder, and so creates the instance,
     * once on the first getInstance call.
     */
    private static class InstanceHolder {
        private static MeasureManager instance = new MeasureManager();
    }


    /**
     * Returns the single shared instance; all shared state in this class lives in that one object.
     */
    public static MeasureManager getInstance() {
        return InstanceHolder.instance;
    }

    private MeasureManager() {

    }


    /**
     * Shared handler for messages arriving during a measurement, used by MeasureStartListener.
     * Wave types go straight to the listener; values go through the emitter. The return value
     * replaces the caller's retry count: it is reset to 0 when a 146 message arrives and returned
     * unchanged otherwise, so two counted timeouts followed by a 146 start the count again from 0.
     */
    final int handleMeasureData(ObservableEmitter<CSMeasureResponse> e, CSMeasureListener listener, int cmdType, Object obj, int bpRetry, int measureType) {
        // A 146 message is answered with ZFHeartBeatCmd(0) and a 1500 ms timeout.
        if (146 == cmdType) {
            try {
                bpRetry = 0;
                CSLOG.d(logTag, "收到心跳包 " + obj.toString());
                ZFHeartBeatCmd cmd = new ZFHeartBeatCmd(0);
                DraraLorManager.getInstance().sendCmd(cmd, 1500);
            } catch (CSNoInitException ex) {
                ex.printStackTrace();
            }
        } else if (160 == cmdType) {
            // Wave callbacks are made on the thread that delivers the device message, not through
            // the emitter, so they skip the chain's main-thread hop.
            if (obj != null && listener != null) {
                ZFEcgWaveResponse response = (ZFEcgWaveResponse) obj;
                if (response != null && response.getWaves() != null) {
                    for (ZFEcgWave wave : response.getWaves()) {
                        listener.onMeasuringWave(measureType, 160, wave.getWave());
                    }
                }
            }
        } else if (172 == cmdType) {
            // A type-172 payload is treated as an ArrayList of integers and forwarded whole when
            // it is not empty.
            if (obj != null && (null != listener && ((ArrayList<Integer>) obj).size() > 0)) {
                listener.onMeasuringWave(measureType, 172, obj);
            }
        } else if (168 == cmdType) {
            // Each blood-oxygen wave sample is forwarded as type 168, one callback per sample.
            if (obj != null && listener != null) {
                ZFBloodOxygenWaveResponse waveResponse = (ZFBloodOxygenWaveResponse) obj;
                if (waveResponse != null && waveResponse.getWaves() != null) {
                    for (ZFBloodOxygenWave wave : waveResponse.getWaves()) {
                        // During the 10033 measurement each sample also goes through
                        // HRVJni.hrvProcForPulse; a positive return is reported separately as wave
                        // type 1000.
                        if (10033 == measureType) {
                            int interval = HRVJni.hrvProcForPulse(wave.getWave());
                            if (interval > 0) {
                                listener.onMeasuringWave(measureType, 1000, interval);
                            }
                        }
                        listener.onMeasuringWave(measureType, 168, wave.getWave());
                    }
                }
            }
        } else if (169 == cmdType) {
            // Values from 169, 167, 162 and 176 are emitted so dispatchMeasureResponse maps them
            // on the main thread.
            CSLOG.d(logTag, "已经解析到    实时血氧数据" + obj.toString());
            e.onNext(new CSMeasureResponse(169, obj));
        } else if (167 == cmdType) {
            CSLOG.d(logTag, "已经解析到    实时脉率数据" + obj.toString());
            // Pulse and heart rates are also stored in the shared lists before emitting, which is
            // what the HRV stop path later averages.
            pulseRateList.add(((ZFPulseRateRealTimeResponse) obj).getPulseRate());
            e.onNext(new CSMeasureResponse(167, obj));
        } else if (162 == cmdType) {
            CSLOG.d(logTag, "已经解析到    实时心率数据" + obj.toString());
            hrList.add(((ZFHrRealTimeResponse) obj).getHr());
            e.onNext(new CSMeasureResponse(162, obj));
        } else if (176 == cmdType) {
            CSLOG.d(logTag, "已经解析到    实时血压数据" + obj.toString());
            ZFBpRealTimeResponse bpRealTimeResponse = ((ZFBpRealTimeResponse) obj);
            e.onNext(new CSMeasureResponse(176, bpRealTimeResponse));
        } else if (203 == cmdType) {
            // States from 203 are stored and not forwarded.
            ZFHeartRateAbnormalResponse heartRateAbnormalResponse = ((ZFHeartRateAbnormalResponse) obj);
            abnormalStateList.add(heartRateAbnormalResponse.getState());
        } else if (161 == cmdType) {
            // Only a ZFEcgLeadStateResponse with ECG type 0 changes the flag; other lead states
            // leave it as it was.
            if (obj != null) {
                if (obj instanceof ZFEcgLeadStateResponse) {
                    ZFEcgLeadStateResponse leadStateResponse = (ZFEcgLeadStateResponse) obj;
                    if (0 == leadStateResponse.getEcgType()) {
                        ecgLeadReady = true;
                    }
                }
            }
        }

        // Returns the possibly reset retry count for the caller to store.
        return bpRetry;
    }

    /**
     * Maps an emitted response onto listener.onMeasuringValue or onSuccess, tagged with the
     * caller's measureType. In the result objects -1 means a field this update does not carry and
     * -2 means a value that RangeFormat renders as "--".
     */
    private void dispatchMeasureResponse(CSMeasureListener listener, CSMeasureResponse csMeasureResponse, int measureType) {
        if (null != csMeasureResponse && null != listener) {
            switch (csMeasureResponse.getType()) {
                case 176:
                    if (null != csMeasureResponse.getData() && csMeasureResponse.getData() instanceof ZFBpRealTimeResponse) {
                        ZFBpRealTimeResponse bpRealTimeResponse = (ZFBpRealTimeResponse) csMeasureResponse.getData();
                        // sys and dia are checked together because the systolic and diastolic
                        // formatters both take the pair; a pressure that formats as "--" becomes
                        // -2 while hr, pulse rate and SpO2 stay -1.
                        int sys = -1, dis = -1, hr = -1, pulseRate = -1, spo2 = -1;
                        if ("--".equalsIgnoreCase(RangeFormat.formatSystolic(bpRealTimeResponse.getSys(), bpRealTimeResponse.getDia()))) {
                            sys = -2;
                        } else {
                            sys = bpRealTimeResponse.getSys();
                        }
                        if ("--".equalsIgnoreCase(RangeFormat.formatDiastolic(bpRealTimeResponse.getSys(), bpRealTimeResponse.getDia()))) {
                            dis = -2;
                        } else {
                            dis = bpRealTimeResponse.getDia();
                        }
                        listener.onMeasuringValue(measureType, new ZFMeasureResultResponse(ZFMeasureResultResponse.RESULT_TYPE_NIBP, sys, dis, hr, pulseRate, spo2));
                    } else {
                        // A 176 response without ZFBpRealTimeResponse data reports sys, dia and
                        // pulse rate as -2.
                        listener.onMeasuringValue(measureType, new ZFMeasureResultResponse(ZFMeasureResultResponse.RESULT_TYPE_NIBP, -2, -2, -1, -2, -1));
                    }

                    break;
                case 162:
                    // A 162 response without ZFHrRealTimeResponse data produces no callback.
                    if (null != csMeasureResponse.getData() && csMeasureResponse.getData() instanceof ZFHrRealTimeResponse) {
                        if (!"--".equals(RangeFormat.formatValueOrDash(((ZFHrRealTimeResponse) csMeasureResponse.getData()).getHr()))) {
                            listener.onMeasuringValue(measureType, new ZFMeasureResultResponse(ZFMeasureResultResponse.RESULT_TYPE_NIBP, -1, -1, ((ZFHrRealTimeResponse) csMeasureResponse.getData()).getHr(), -1, -1));
                        } else {
                            listener.onMeasuringValue(measureType, new ZFMeasureResultResponse(ZFMeasureResultResponse.RESULT_TYPE_NIBP, -1, -1, -2, -1, -1));
                        }

                    }
                    break;
                case 169:
                    if (null != csMeasureResponse.getData() && csMeasureResponse.getData() instanceof ZFBloodOxygenRealTimeResponse) {
                        ZFBloodOxygenRealTimeResponse spo2Response = ((ZFBloodOxygenRealTimeResponse) csMeasureResponse.getData());
                        // An in-range SpO2 is also saved to spo2Value before it is reported.
                        if (!"--".equals(RangeFormat.formatValue20To100(spo2Response.getValue()))) {
                            spo2Value = spo2Response.getValue();
                            listener.onMeasuringValue(measureType, new ZFMeasureResultResponse(ZFMeasureResultResponse.RESULT_TYPE_NIBP, -1, -1, -1, -1, spo2Response.getValue()));
                        } else {
                            listener.onMeasuringValue(measureType, new ZFMeasureResultResponse(ZFMeasureResultResponse.RESULT_TYPE_NIBP, -1, -1, -1, -1, -2));
                        }
                    }
                    break;
                case 167:
                    if (null != csMeasureResponse.getData() && csMeasureResponse.getData() instanceof ZFPulseRateRealTimeResponse) {
                        if (!"--".equals(RangeFormat.formatValue30To240(((ZFPulseRateRealTimeResponse) csMeasureResponse.getData()).getPulseRate()))) {
                            listener.onMeasuringValue(measureType, new ZFMeasureResultResponse(ZFMeasureResultResponse.RESULT_TYPE_NIBP,
                                    -1, -1, -1, ((ZFPulseRateRealTimeResponse) csMeasureResponse.getData()).getPulseRate(), -1));
                        } else {
                            listener.onMeasuringValue(measureType, new ZFMeasureResultResponse(ZFMeasureResultResponse.RESULT_TYPE_NIBP, -1, -1, -1, -2, -1));
                        }
                    }
                    break;
                // Only ZFMeasureResultResponse data reaches onSuccess; the 147 responses whose
                // data is Boolean true, emitted when a start command is confirmed, are dropped
                // here.
                case 147:
                    if (null != csMeasureResponse.getData() && csMeasureResponse.getData() instanceof ZFMeasureResultResponse) {
                        listener.onSuccess(measureType, csMeasureResponse.getData());
                    }
                    break;
                // A 145 response is wrapped as a calibration result with the emitted data as its
                // payload.
                case 145:
                    if (csMeasureResponse.getData() != null) {
                        listener.onMeasuringValue(measureType, new ZFMeasureResultResponse(ZFMeasureResultResponse.RESULT_TYPE_CALIBRATE_PM, csMeasureResponse.getData()));
                    }
                    break;
            }
        }

    }

    /**
     * Sums into a long so large lists cannot overflow int, then divides with integer truncation:
     * heart rates 70, 71 and 73 sum to 214 and give 71. An empty or null list gives 0.
     */
    final int getAverageHeartRate() {
        int avg = 0;
        if (null != hrList && 0 != hrList.size()) {
            long mHR = 0;
            for (int i = 0; i < hrList.size(); i++) {
                mHR += hrList.get(i);
            }
            avg = (int) (mHR / hrList.size());
        }
        return avg;
    }

    /**
     * Writes maximum then minimum into a caller-supplied two-element array; with a different
     * length or an empty list the array keeps its contents.
     */
    final void getMaxMinHeartRate(int heartRate[]) {
        if (null != heartRate && 2 == heartRate.length) {
            if (null != hrList && 0 != hrList.size()) {
                int maxHeartRate = hrList.get(0);
                int minHeartRate = hrList.get(0);
                for (int i = 1; i < hrList.size(); i++) {
                    if (hrList.get(i) > maxHeartRate) {
                        maxHeartRate = hrList.get(i);
                    }
                    if (hrList.get(i) < minHeartRate) {
                        minHeartRate = hrList.get(i);
                    }
                }
                heartRate[0] = maxHeartRate;
                heartRate[1] = minHeartRate;
            }
        }

    }


    CSCmdListener dynamicHrListener;


    /**
     * Reads the current step count: wakes the module, passes through LowPowerWakeStep, then sends
     * a READ_STEP_COUNT request and reports the ZFStepNumberBean with code 10030. No subscription
     * is kept, so this chain ends only through its own replies.
     */
    private void fetchStepCount(final CSBaseListener listener) {
        Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(final ObservableEmitter<Integer> e) throws Exception {
                // Without a connected device the chain fails with 3405 and nothing is sent.
                if (!CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState()) {
                    e.onError(new CSOkHttpError(3405, "请先连接设备"));
                    return;
                }
                // Removes a listener left by an earlier call before this call's listener takes the
                // slot.
                if (stepDataListener != null) {
                    DraraLorManager.getInstance().removeListener(stepDataListener);
                }
                CSLOG.d(logTag, "退出低功耗");
                stepDataListener = new CSCmdListener() {
                    boolean exited = false;

                    @Override
                    public void onError(int cmdType, int errorCode, String errorMessage) {
                        // A wake error emits 6 and completes instead of failing, and a wake
                        // success emits 7; the next step gets the value and decides what to do.
                        if (114 == cmdType || 226 == cmdType) {
                            e.onNext(6);
                            e.onComplete();
                        }
                    }

                    @Override
                    public void onSuccess(int cmdType, Object obj) {
                        if (226 == cmdType) {
                            exited = true;
                            e.onNext(7);
                            e.onComplete();
                        }
                    }
                };
                DraraLorManager.getInstance().addListener(stepDataListener);
                // The first wake attempt waits 300 ms; the 300 ms delay after it gives the module
                // time before the next step.
                DraraLorManager.getInstance().sendCmd(new ZFLowPowerCmd(0), 300);
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).delay(300, TimeUnit.MILLISECONDS).flatMap(new LowPowerWakeStep(this))
                .flatMap(new io.reactivex.functions.Function<Integer, ObservableSource<CSMeasureResponse>>() {
                    @Override
                    public ObservableSource<CSMeasureResponse> apply(Integer integer) throws Exception {
                        // The wake listener and the read listener share stepDataListener, so the
                        // first must be removed before the second is stored.
                        if (stepDataListener != null) {
                            DraraLorManager.getInstance().removeListener(stepDataListener);
                        }
                        CSLOG.d(logTag, "获取計步");
                        return Observable.create(new ObservableOnSubscribe<CSMeasureResponse>() {
                            @Override
                            public void subscribe(final ObservableEmitter<CSMeasureResponse> e) throws Exception {
                                stepDataListener = new CSCmdListener() {
                                    @Override
                                    public void onError(int cmd, int errorcode, String msg) {
                                        // An error on 20 or 210 fails the read; success is
                                        // accepted only on 210 with a ZFStepNumberBean payload.
                                        if (20 == cmd || 210 == cmd) {
                                            e.onError(new CSOkHttpError(errorcode, msg));
                                        }
                                    }

                                    @Override
                                    public void onSuccess(int cmd, Object obj) {
                                        if (210 == cmd && obj != null && obj instanceof ZFStepNumberBean) {
                                            CSLOG.d(logTag, "获取計步成功");
                                            e.onNext(new CSMeasureResponse(210, (ZFStepNumberBean) obj));
                                            e.onComplete();
                                        }
                                    }
                                };
                                DraraLorManager.getInstance().addListener(stepDataListener);
                                // Sends the step request with READ_STEP_COUNT, 0 and 5 and a 3000
                                // ms timeout.
                                DraraLorManager.getInstance().sendCmd(new ZFStartMeasureDynamicHrAndStepCmd(ZFStartMeasureDynamicHrAndStepCmd.READ_STEP_COUNT, 0, 5), 3000);
                            }
                        });
                    }
                }).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Observer<CSMeasureResponse>() {

            @Override
            public void onNext(CSMeasureResponse csMeasureResponse) {
                // Reports the step bean with code 10030.
                if (listener != null) {
                    listener.onSuccess(10030, csMeasureResponse.getData());
                }
            }

            @Override
            public void onComplete() {
                if (stepDataListener != null) {
                    DraraLorManager.getInstance().removeListener(stepDataListener);
                    stepDataListener = null;
                }
            }

            @Override
            public void onError(Throwable throwable) {
                // Errors that are not CSOkHttpError are reported with type 1007.
                if (stepDataListener != null) {
                    DraraLorManager.getInstance().removeListener(stepDataListener);
                    stepDataListener = null;
                }
                if (listener != null) {
                    if (null != throwable && throwable instanceof CSOkHttpError) {
                        listener.onError(10030, ((CSOkHttpError) throwable).getType(), throwable.getMessage());
                    } else {
                        listener.onError(10030, 1007, "停止测量失败");
                    }
                }
            }

            @Override
            public void onSubscribe(Disposable disp) {


            }
        });

    }

    /**
     * Pulls the stored dynamic heart rate and step history from the device: wake,
     * LowPowerExitStep, then ZFGetDynamicHrAndStepDataCmd, reassembling the multi-packet 150 reply
     * into one list reported with code 10028.
     */
    private void fetchDynamicHrAndSteps(final CSBaseListener listener) {
        Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(final ObservableEmitter<Integer> e) throws Exception {
                if (!CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState()) {
                    e.onError(new CSOkHttpError(3405, "请先连接设备"));
                    return;
                }
                // Only one fetch listener is registered at a time; a listener from an earlier call
                // is removed first.
                if (dynamicHrListener != null) {
                    DraraLorManager.getInstance().removeListener(dynamicHrListener);
                }
                CSLOG.d(logTag, "数据库查询   退出低功耗");
                dynamicHrListener = new CSCmdListener() {
                    boolean exited = false;

                    @Override
                    public void onError(int cmdType, int errorCode, String errorMessage) {
                        if (114 == cmdType || 226 == cmdType) {
                            e.onNext(6);
                            e.onComplete();
                        }
                    }

                    @Override
                    public void onSuccess(int cmdType, Object obj) {
                        if (226 == cmdType) {
                            exited = true;
                            e.onNext(7);
                            e.onComplete();
                        }
                    }
                };
                DraraLorManager.getInstance().addListener(dynamicHrListener);
                // First wake attempt with a 300 ms timeout; its reply is turned into 6 or 7 for
                // the next step.
                DraraLorManager.getInstance().sendCmd(new ZFLowPowerCmd(0), 300);
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).delay(300, TimeUnit.MILLISECONDS).flatMap(new LowPowerExitStep(this))
                .flatMap(new io.reactivex.functions.Function<Integer, ObservableSource<CSMeasureResponse>>() {
                    @Override
                    public ObservableSource<CSMeasureResponse> apply(Integer integer) throws Exception {
                        // Removes the wake listener before the data listener takes the same slot.
                        if (dynamicHrListener != null) {
                            DraraLorManager.getInstance().removeListener(dynamicHrListener);
                        }
                        CSLOG.d(logTag, "开始获取动态心率和计步数据");
                        return Observable.create(new ObservableOnSubscribe<CSMeasureResponse>() {
                            @Override
                            public void subscribe(final ObservableEmitter<CSMeasureResponse> e) throws Exception {
                                dynamicHrListener = new CSCmdListener() {
                                    // Reassembly state of this listener instance: base time and
                                    // interval from packet 1, the growing record list, and a
                                    // bitmask of the packet numbers seen.
                                    private int packageInterval;
                                    private long time;
                                    ArrayList<ZFDynamicHrAndStepBeanResponse> hrAndSteps;

                                    private int currentIndex = 0;

                                    @Override
                                    public void onError(int cmd, int errorcode, String msg) {
                                        if (21 == cmd || 150 == cmd) {
                                            e.onError(new CSOkHttpError(errorcode, msg));
                                        }
                                    }

                                    @Override
                                    public void onSuccess(int cmd, Object obj) {
                                        if (150 == cmd) {
                                            ZFDynamicHrAndStepResponse response = (ZFDynamicHrAndStepResponse) obj;
                                            int packageTotal = response.getCount();
                                            int packageIndex = response.getCurrent();
                                            // Packet 1 supplies the base time, interval and the
                                            // first records; later packets append to the list,
                                            // which is created if packet 1 has not arrived yet.
                                            if (packageIndex == 1) {
                                                time = response.getTime();
                                                packageInterval = response.getInterval();
                                                hrAndSteps = response.getHrAndSteps();
                                            } else {
                                                if (hrAndSteps == null) {
                                                    hrAndSteps = new ArrayList<>();
                                                }
                                                hrAndSteps.addAll(response.getHrAndSteps());
                                            }

                                            // Packet n adds bit n-1 to the mask: packets 1, 2 and
                                            // 3 give 1 + 2 + 4 = 7.
                                            currentIndex += 1 << (packageIndex - 1);
                                            CSLOG.d(logTag, "currentIndex=" + currentIndex + "   packageTotal=" + packageTotal + "    packageIndex=" + packageIndex);

                                            // Completeness is checked only when the packet
                                            // numbered with the total arrives, so the last packet
                                            // is expected to come last.
                                            if (packageTotal == packageIndex) {

                                                // ANDs bits 0 to total-1 of the mask: with 3 packets
                                                // and a mask of 7 the result is 1; a mask of 5
                                                // (packet 2 missing) gives 0 and error 3471.
                                                int sum = 1;
                                                for (int i = 0; i < packageTotal; i++) {
                                                    sum = sum & (currentIndex >> i) & 1;
                                                }
                                                if (sum == 1) {
                                                    CSLOG.d(logTag, "已经获取数据完成");
                                                    // updateAllTime gets the record list with the base
                                                    // time and interval from packet 1 before the list is
                                                    // emitted.
                                                    ZFDynamicHrAndStepBeanResponse.updateAllTime(hrAndSteps, time, packageInterval);
                                                    CSLOG.d(logTag, "更新时间已经完成");
                                                    e.onNext(new CSMeasureResponse(147, hrAndSteps));
                                                    e.onComplete();
                                                } else {
                                                    e.onError(new CSOkHttpError(3471, "获取数据出错"));
                                                }
                                            } else {
                                                try {
                                                    // Every packet other than the last is acknowledged
                                                    // with ZFSendResponseCmd(150, 0), sent without a
                                                    // timeout.
                                                    DraraLorManager.getInstance().sendCmdNoTimeOut(new ZFSendResponseCmd(150, 0));//获取数据成功以后返回设备
                                                } catch (CSNoInitException ex) {
                                                    ex.printStackTrace();
                                                }
                                            }


                                        }
                                    }
                                };
                                DraraLorManager.getInstance().addListener(dynamicHrListener);
                                DraraLorManager.getInstance().sendCmd(new ZFGetDynamicHrAndStepDataCmd(), 3000);
                            }
                        });
                    }
                }).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Observer<CSMeasureResponse>() {

            @Override
            public void onNext(CSMeasureResponse csMeasureResponse) {
                if (listener != null) {
                    // A response without data is reported as an empty list, so the listener never
                    // gets null.
                    if (null != csMeasureResponse && null != csMeasureResponse.getData()) {
                        listener.onSuccess(10028, csMeasureResponse.getData());
                    } else {
                        listener.onSuccess(10028, new ArrayList<ZFDynamicHrAndStepBeanResponse>());
                    }
                }
            }

            @Override
            public void onComplete() {
                CSLOG.d(logTag, "獲取动态心率和计步数据成功  onComplete");
                if (dynamicHrListener != null) {
                    DraraLorManager.getInstance().removeListener(dynamicHrListener);
                    dynamicHrListener = null;
                }
            }

            @Override
            public void onError(Throwable throwable) {
                CSLOG.e(logTag, "獲取动态心率和计步数据失敗  " + throwable.toString());
                if (dynamicHrListener != null) {
                    DraraLorManager.getInstance().removeListener(dynamicHrListener);
                    dynamicHrListener = null;
                }
                if (listener != null) {
                    // Errors that are not CSOkHttpError are reported with type 4100.
                    if (throwable instanceof CSOkHttpError) {
                        listener.onError(10028, ((CSOkHttpError) throwable).getType(), throwable.getMessage());
                    } else {
                        listener.onError(10028, 4100, throwable.getMessage());
                    }
                }
            }

            @Override
            public void onSubscribe(Disposable d) {

            }
        });

    }

    /**
     * Sends the calibration coefficients to the device as big-endian float bytes in packets of 252
     * bytes (63 floats), blocking the calling thread between packets. When the bean has no float
     * array, the comma-separated pm string is parsed into one first.
     */
    private void sendCalibrationData(final CSChangeCaliValueBean csChangeCaliValueBean, io.reactivex.Emitter e) throws Exception {
        // A pm value that is null or not a list of numbers fails the emitter with 3430 and sends
        // nothing.
        if (null == csChangeCaliValueBean.getCaliArray() || 0 >= csChangeCaliValueBean.getCaliArray().length) {
            try {
                String tmps[] = csChangeCaliValueBean.getPm().split(",");
                float valueArry[] = new float[tmps.length];
                for (int i = 0; i < tmps.length; i++) {
                    valueArry[i] = Float.valueOf(tmps[i]);
                }
                csChangeCaliValueBean.setCaliArray(valueArry);
            } catch (Exception ex) {
                ex.printStackTrace();
                e.onError(new CSOkHttpError(3430, "标定值非法"));
                return;
            }
        }

        // Packet count from the byte length: 150 floats are 600 bytes, 600 / 252 = 2 with 96 bytes
        // left over, so 3 packets of 252, 252 and 96 bytes, carrying 63, 63 and 24 floats.
        int sendTotal = (csChangeCaliValueBean.getCaliArray().length * 4 / 252);
        boolean sendRemain = false;

        if (0 != csChangeCaliValueBean.getCaliArray().length * 4 % 252) {
            sendTotal++;
            sendRemain = true;
        }
        for (int i = 0; i < sendTotal; ) {
            int packageSize = 252;
            // Only the last packet can be short, and only when there is a remainder.
            if (sendRemain && i == sendTotal - 1) {
                packageSize = csChangeCaliValueBean.getCaliArray().length * 4 % 252;
            }
            byte calibrateData[] = new byte[packageSize];
            for (int j = 0; j < packageSize / 4; j++) {
                // i is still the zero-based packet index here because it is incremented later in
                // the constructor call, so packet 0 reads floats 0 to 62 and packet 1 reads 63 to
                // 125.
                int tmpCalibrateValue = Float.floatToIntBits(csChangeCaliValueBean.getCaliArray()[i * 63 + j]);
                // Writes the raw IEEE 754 bits of the float most significant byte first.
                calibrateData[0 + j * 4] = (byte) (tmpCalibrateValue >> 24);
                calibrateData[1 + j * 4] = (byte) (tmpCalibrateValue >> 16);
                calibrateData[2 + j * 4] = (byte) (tmpCalibrateValue >> 8);
                calibrateData[3 + j * 4] = (byte) tmpCalibrateValue;
            }

            // ++i gives the one-based packet number for the command and also advances the loop.
            ZFSendCalibrationInfoPackageCmd sendCalibrationInfo = new ZFSendCalibrationInfoPackageCmd(sendTotal, ++i, calibrateData);


            // Each packet waits up to 7000 ms; this method does not wait for a reply before moving
            // on.
            DraraLorManager.getInstance().sendCmd(sendCalibrationInfo, 7000);

            try {
                // Pause between packets: 200 ms on a serial-port connection and 1000 ms otherwise,
                // so three packets over a non-serial link block the io thread about 3 s.
                if (DraraLorConnectFactory.CS_CONNECT_TYPE_SERIAL_PORT == CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDeviceConnectType()) {
                    Thread.sleep(200);
                } else {
                    Thread.sleep(1000);
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }

    }


    /**
     * Runs a calibration measurement: wake, LowPowerWakeMapper retries, ZFStartMeasureCmd type 4
     * with fresh tags, then CalibrationMapper keeps the heartbeat loop going and collects
     * calibration packets into calibrateValue. The Observer reports with code 10006.
     */
    private void startCalibrateMeasure(final CSCalibrateMeasureConfig config, final CSMeasureListener listener) {

        // A stop still waiting for its reply is cancelled and its listener removed, so a late
        // code-17 reply cannot end this new calibration.
        if (hasPendingMeasure && null != stopDisposable && !stopDisposable.isDisposed()) {
            stopDisposable.dispose();
            stopDisposable = null;
            hasPendingMeasure = false;
            if (stopListener != null) {
                DraraLorManager.getInstance().removeListener(stopListener);
            }
        }

        // Stored before any command is sent so CalibrateStopListener can drop stop replies
        // requested before this start.
        calibrateStartTime = System.currentTimeMillis();
        calibrating = true;
        calibrateValue = new CSChangeCaliValueBean();
        // The previous calibration chain is disposed; the field is replaced when the new chain
        // subscribes.
        if (calibrateDisposable != null && !calibrateDisposable.isDisposed()) {
            calibrateDisposable.dispose();
        }
        calibrateFlag = false;
        Observable observable = Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(final ObservableEmitter<Integer> e) throws Exception {
                // Without a connected device the chain fails with 3405, but calibrating stays set
                // until the Observer's onError clears it.
                if (!CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState()) {
                    e.onError(new CSOkHttpError(3405, "请先连接设备"));
                    return;
                }
                if (calibrateListener != null) {
                    DraraLorManager.getInstance().removeListener(calibrateListener);
                }
                CSLOG.d(logTag, "退出低功耗");
                calibrateListener = new CSCmdListener() {
                    boolean exited = false;

                    @Override
                    public void onError(int cmdType, int errorCode, String errorMessage) {
                        // A wake error emits 6 and completes, so LowPowerWakeMapper starts its
                        // retries; a success emits 7 and skips them.
                        if (114 == cmdType || 226 == cmdType) {
                            e.onNext(6);
                            e.onComplete();
                        }
                    }

                    @Override
                    public void onSuccess(int cmdType, Object obj) {
                        if (226 == cmdType) {
                            exited = true;
                            e.onNext(7);
                            e.onComplete();
                        }
                    }
                };
                // A stop that already cleared calibrating makes this step complete empty, which
                // ends the chain through onComplete.
                if (calibrating) {
                    DraraLorManager.getInstance().addListener(calibrateListener);
                    DraraLorManager.getInstance().sendCmd(new ZFLowPowerCmd(0), 300);
                } else {
                    e.onComplete();
                }
            }
        });

        // The 300 ms delay separates the first wake attempt from the retries or the start command
        // that follow.
        observable.subscribeOn(io.reactivex.schedulers.Schedulers.io()).delay(300, TimeUnit.MILLISECONDS).flatMap(new LowPowerWakeMapper(this))
                .flatMap(new io.reactivex.functions.Function<Integer, ObservableSource<Integer>>() {
                    @Override
                    public ObservableSource<Integer> apply(Integer integer) throws Exception {
                        // Removes the wake listener before the start-calibration listener takes
                        // the calibrateListener slot.
                        if (calibrateListener != null) {
                            DraraLorManager.getInstance().removeListener(calibrateListener);
                        }
                        CSLOG.d(logTag, "开始标定1");
                        return Observable.create(new ObservableOnSubscribe<Integer>() {
                            @Override
                            public void subscribe(final ObservableEmitter<Integer> e) throws Exception {
                                CSLOG.d(logTag, "开始标定12");
                                calibrateListener = new CSCmdListener() {
                                    @Override
                                    public void onError(int cmdType, int errorCode, String errorMessage) {
                                        if (16 == cmdType) {
                                            e.onError(new CSOkHttpError(errorCode, errorMessage));
                                        }
                                    }

                                    @Override
                                    public void onSuccess(int cmdType, Object obj) {
                                        if (16 == cmdType) {
                                            CSLOG.d(logTag, "开始标定13");
                                            e.onNext(8);
                                            e.onComplete();
                                        }
                                    }
                                };
                                DraraLorManager.getInstance().addListener(calibrateListener);

                                // The same millisecond timestamp is the tag prefix and the bean's
                                // sts; calibrate later sends sts to the server as the time
                                // parameter.
                                long timeStampSec = System.currentTimeMillis();
                                String measureTag = timeStampSec + CSStringUtils.getRandomString(7);
                                calibrateValue.setSts(timeStampSec);
                                // bptag is the timestamp plus 17 random characters; the command
                                // gets it with a two-digit counter appended, so 1 becomes "01".
                                String bptag = timeStampSec + CSStringUtils.getRandomString(17);
                                calibrateValue.setBptag(bptag);
                                StringBuffer mBptag = new StringBuffer(bptag);
                                int bptagNumber = 1;
                                mBptag.append(String.format(Locale.getDefault(), "%02d", bptagNumber));
                                if (calibrating) {
                                    // CalibrationManager is initialised with the config's data
                                    // source and the same timestamp before the start command goes
                                    // out.
                                    CalibrationManager.getInstance().initCalibrateInfo(config.getDataSource(), timeStampSec);
                                    // A code-16 success moves on to CalibrationMapper; a code-16
                                    // error fails the chain.
                                    DraraLorManager.getInstance().sendCmd(new ZFStartMeasureCmd(4, measureTag, mBptag.toString(), 0, 0), 3000);
                                } else {
                                    e.onComplete();
                                }

                            }
                        });
                    }
                }).flatMap(new CalibrationMapper(this, listener, config)).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Observer<CSMeasureResponse>() {
            @Override
            public void onNext(CSMeasureResponse csMeasureResponse) {
                if (null != listener) {
                    // Same field mapping as dispatchMeasureResponse but always tagged 10006; for
                    // 145 the whole calibrateValue is reported instead of the emitted pm string.
                    switch (csMeasureResponse.getType()) {
                        case 176:
                            if (null != csMeasureResponse.getData() && csMeasureResponse.getData() instanceof ZFBpRealTimeResponse) {
                                ZFBpRealTimeResponse bpRealTimeResponse = (ZFBpRealTimeResponse) csMeasureResponse.getData();
                                int sys = -1, dis = -1, hr = -1, pulseRate = -1, spo2 = -1;
                                if ("--".equalsIgnoreCase(RangeFormat.formatSystolic(bpRealTimeResponse.getSys(), bpRealTimeResponse.getDia()))) {
                                    sys = -2;
                                } else {
                                    sys = bpRealTimeResponse.getSys();
                                }
                                if ("--".equalsIgnoreCase(RangeFormat.formatDiastolic(bpRealTimeResponse.getSys(), bpRealTimeResponse.getDia()))) {
                                    dis = -2;
                                } else {
                                    dis = bpRealTimeResponse.getDia();
                                }
                                listener.onMeasuringValue(10006, new ZFMeasureResultResponse(ZFMeasureResultResponse.RESULT_TYPE_NIBP, sys, dis, hr, pulseRate, spo2));
                            } else {
                                listener.onMeasuringValue(10006, new ZFMeasureResultResponse(ZFMeasureResultResponse.RESULT_TYPE_NIBP, -2, -2, -1, -2, -1));
                            }
                            break;
                        case 162:
                            if (null != csMeasureResponse.getData() && csMeasureResponse.getData() instanceof ZFHrRealTimeResponse) {
                                if (!"--".equals(RangeFormat.formatValueOrDash(((ZFHrRealTimeResponse) csMeasureResponse.getData()).getHr()))) {
                                    listener.onMeasuringValue(10006, new ZFMeasureResultResponse(ZFMeasureResultResponse.RESULT_TYPE_NIBP, -1, -1, ((ZFHrRealTimeResponse) csMeasureResponse.getData()).getHr(), -1, -1));
                                } else {
                                    listener.onMeasuringValue(10006, new ZFMeasureResultResponse(ZFMeasureResultResponse.RESULT_TYPE_NIBP, -1, -1, -2, -1, -1));
                                }
                            }
                            break;
                        case 169:
                            if (null != csMeasureResponse.getData() && csMeasureResponse.getData() instanceof ZFBloodOxygenRealTimeResponse) {
                                ZFBloodOxygenRealTimeResponse spo2Response = ((ZFBloodOxygenRealTimeResponse) csMeasureResponse.getData());
                                if (!"--".equals(RangeFormat.formatValue20To100(spo2Response.getValue()))) {
                                    spo2Value = spo2Response.getValue();
                                    listener.onMeasuringValue(10006, new ZFMeasureResultResponse(ZFMeasureResultResponse.RESULT_TYPE_NIBP, -1, -1, -1, -1, spo2Response.getValue()));
                                } else {
                                    listener.onMeasuringValue(10006, new ZFMeasureResultResponse(ZFMeasureResultResponse.RESULT_TYPE_NIBP, -1, -1, -1, -1, -2));
                                }
                            }
                            break;
                        case 167:
                            if (null != csMeasureResponse.getData() && csMeasureResponse.getData() instanceof ZFPulseRateRealTimeResponse) {
                                if (!"--".equals(RangeFormat.formatValue30To240(((ZFPulseRateRealTimeResponse) csMeasureResponse.getData()).getPulseRate()))) {
                                    listener.onMeasuringValue(10006, new ZFMeasureResultResponse(ZFMeasureResultResponse.RESULT_TYPE_NIBP,
                                            -1, -1, -1, ((ZFPulseRateRealTimeResponse) csMeasureResponse.getData()).getPulseRate(), -1));
                                } else {
                                    listener.onMeasuringValue(10006, new ZFMeasureResultResponse(ZFMeasureResultResponse.RESULT_TYPE_NIBP, -1, -1, -1, -2, -1));
                                }
                            }
                            break;
                        case 147:
                            if (null != csMeasureResponse.getData() && csMeasureResponse.getData() instanceof ZFMeasureResultResponse) {
                                listener.onSuccess(10006, csMeasureResponse.getData());
                            }
                            break;
                        case 145:
                            listener.onMeasuringValue(10006, new ZFMeasureResultResponse(ZFMeasureResultResponse.RESULT_TYPE_CALIBRATE_PM, calibrateValue));
                            break;
                    }
                }

            }

            @Override
            public void onComplete() {
                CSLOG.d(logTag, "");
                // Completion clears calibrating and removes the current listener so no more
                // calibration messages are handled.
                calibrating = false;
                if (calibrateListener != null) {
                    DraraLorManager.getInstance().removeListener(calibrateListener);
                    calibrateListener = null;
                }
                // Success is reported only when the run filled calibrateValue's float array; a
                // completion with no values ends silently. ets is stamped first so calibrate can
                // send the end time.
                if (null != listener) {
                    calibrateValue.setEts(System.currentTimeMillis());
                    if (null != calibrateValue && null != calibrateValue.getCaliArray() && 0 < calibrateValue.getCaliArray().length) {
                        // Calibration type 2 returns the bean itself; other types get a plain
                        // success message.
                        if (2 == config.getCalibrateType()) {
                            listener.onSuccess(10006, calibrateValue);
                        } else {
                            listener.onSuccess(10006, "标定成功");
                        }
                    }
                }

            }

            // Errors clear the flag and listener the same way, and non-CSOkHttpError errors are
            // reported with type 4100.
            @Override
            public void onError(Throwable throwable) {
                CSLOG.e(logTag, "标定出错了  " + throwable.toString());
                calibrating = false;
                if (calibrateListener != null) {
                    DraraLorManager.getInstance().removeListener(calibrateListener);
                    calibrateListener = null;
                }
                if (listener != null) {
                    if (throwable instanceof CSOkHttpError) {
                        listener.onError(10006, ((CSOkHttpError) throwable).getType(), throwable.getMessage());
                    } else {
                        listener.onError(10006, 4100, throwable.getMessage());
                    }
                }
            }

            // Kept so the next calibration start and CalibrateStopListener can dispose this chain.
            @Override
            public void onSubscribe(Disposable disp) {
                calibrateDisposable = disp;
            }
        });

    }

    /**
     * Starts dynamic heart rate and step recording: wake, DynamicHrWakeUpMapper, sync the device
     * clock, pull and report any stored records, then send the start command through
     * DynamicHrStartMapper. Success and failure are reported with code 10026.
     */
    private void startDynamicHrMeasure(final int measureTime, final int type, final int period, final CSMeasureListener listener) {
        // Set before subscribing so every step's flag check sees it; stopDynamicHrAndSteps clears
        // it.
        dynamicHrRunning = true;
        Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(final ObservableEmitter<Integer> e) throws Exception {
                if (!CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState()) {
                    e.onError(new CSOkHttpError(3405, "请先连接设备"));
                    return;
                }
                // The period must be one of 5, 10, 15, 20, 30, 60, 120 or 240; anything else fails
                // with 3473 before any command.
                if (period != 5 && period != 10
                        && period != 15 && period != 20
                        && period != 30 && period != 60
                        && period != 120 && period != 240) {
                    e.onError(new CSOkHttpError(3473, "5的整数倍，5,10,15,20,30,60,120,240"));
                    return;
                }
                // Removes a listener from an earlier dynamic start before this call's wake
                // listener takes the slot.
                if (syncListener != null) {
                    DraraLorManager.getInstance().removeListener(syncListener);
                }
                CSLOG.d(logTag, "退出低功耗");
                syncListener = new CSCmdListener() {
                    boolean exited = false;

                    @Override
                    public void onError(int cmdType, int errorCode, String errorMessage) {
                        if (114 == cmdType || 226 == cmdType) {
                            e.onNext(6);
                            e.onComplete();
                        }
                    }

                    @Override
                    public void onSuccess(int cmdType, Object obj) {
                        if (226 == cmdType) {
                            exited = true;
                            e.onNext(7);
                            e.onComplete();
                        }
                    }
                };

                // A cleared flag makes this step complete empty and ends the chain.
                if (dynamicHrRunning) {
                    DraraLorManager.getInstance().addListener(syncListener);
                    DraraLorManager.getInstance().sendCmd(new ZFLowPowerCmd(0), 300);
                } else {
                    e.onComplete();
                }
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).delay(300, TimeUnit.MILLISECONDS).flatMap(new DynamicHrWakeUpMapper(this))
                .flatMap(new io.reactivex.functions.Function<Integer, ObservableSource<Integer>>() {
                    @Override
                    public ObservableSource<Integer> apply(Integer integer) throws Exception {
                        // Removes the wake listener before the clock-sync listener takes
                        // syncListener.
                        if (syncListener != null) {
                            DraraLorManager.getInstance().removeListener(syncListener);
                        }
                        CSLOG.d(logTag, "开始同步时间");
                        return Observable.create(new ObservableOnSubscribe<Integer>() {
                            @Override
                            public void subscribe(final ObservableEmitter<Integer> e) throws Exception {
                                syncListener = new CSCmdListener() {
                                    @Override
                                    public void onError(int cmdType, int errorCode, String errorMessage) {
                                        if (4 == cmdType) {
                                            e.onError(new CSOkHttpError(errorCode, cmdType + errorMessage));
                                        }
                                    }

                                    @Override
                                    public void onSuccess(int cmdType, Object obj) {
                                        if (4 == cmdType) {
                                            CSLOG.d(logTag, "同步时间成功");
                                            // The emitter is checked before emitting so a reply
                                            // after disposal is ignored.
                                            if (!e.isDisposed()) {
                                                e.onNext(4);
                                                e.onComplete();
                                            }
                                        }
                                    }
                                };
                                DraraLorManager.getInstance().addListener(syncListener);
                                // ZFSyncDateTimeCmd waits up to 4000 ms for its code-4 reply.
                                DraraLorManager.getInstance().sendCmd(new ZFSyncDateTimeCmd(), 4000);
                            }
                        });
                    }
                }).flatMap(new io.reactivex.functions.Function<Integer, ObservableSource<Integer>>() {
            @Override
            public ObservableSource<Integer> apply(Integer integer) throws Exception {
                // Removes the clock-sync listener before the history listener takes the slot.
                if (syncListener != null) {
                    DraraLorManager.getInstance().removeListener(syncListener);
                }
                CSLOG.d(logTag, "开始获取动态心率和计步数据");
                return Observable.create(new ObservableOnSubscribe<Integer>() {
                    @Override
                    public void subscribe(final ObservableEmitter<Integer> e) throws Exception {
                        // Same multi-packet reassembly as fetchDynamicHrAndSteps, but the finished
                        // list goes to the listener straight away as RESULT_TYPE_HR_STEP_DATA with
                        // code 10028 and the chain moves on to the start command.
                        syncListener = new CSCmdListener() {
                            private int packageInterval;
                            private long time;
                            ArrayList<ZFDynamicHrAndStepBeanResponse> hrAndSteps;

                            private int currentIndex = 0;

                            @Override
                            public void onError(int cmd, int errorcode, String msg) {
                                if (21 == cmd || 150 == cmd) {
                                    e.onError(new CSOkHttpError(errorcode, cmd + msg));
                                }
                            }

                            @Override
                            public void onSuccess(int cmd, Object obj) {
                                if (150 == cmd) {
                                    ZFDynamicHrAndStepResponse response = (ZFDynamicHrAndStepResponse) obj;
                                    int packageTotal = response.getCount();
                                    int packageIndex = response.getCurrent();
                                    if (packageIndex == 1) {
                                        time = response.getTime();
                                        packageInterval = response.getInterval();
                                        hrAndSteps = response.getHrAndSteps();
                                    } else {
                                        if (hrAndSteps == null) {
                                            hrAndSteps = new ArrayList<>();
                                        }
                                        hrAndSteps.addAll(response.getHrAndSteps());
                                    }

                                    // Packet n adds bit n-1, so three packets give a mask of 7.
                                    currentIndex += 1 << (packageIndex - 1);
                                    CSLOG.d(logTag, "获取数据 currentIndex=" + currentIndex + "   packageTotal=" + packageTotal + "    packageIndex=" + packageIndex);

                                    if (packageTotal == packageIndex) {
                                        // Boolean form of the mask check: with total 3 and mask 7
                                        // each of bits 0 to 2 is set and flag stays true.
                                        boolean flag = true;
                                        for (int i = 0; i < packageTotal; i++) {
                                            flag = flag & (((currentIndex >> i) & 1) == 1);
                                        }
                                        if (flag) {
                                            CSLOG.d(logTag, "已经获取数据完成");
                                            ZFDynamicHrAndStepBeanResponse.updateAllTime(hrAndSteps, time, packageInterval);
                                            CSLOG.d(logTag, "更新时间已经完成");
                                            // Observable.just subscribed with no scheduler runs
                                            // synchronously, so the listener callback happens on
                                            // the thread delivering the device message.
                                            Observable.just(new CSMeasureResponse(147, hrAndSteps)).subscribe(new Observer<CSMeasureResponse>() {
                                                @Override
                                                public void onNext(CSMeasureResponse csMeasureResponse) {
                                                    if (listener != null) {
                                                        if (null != csMeasureResponse && null != csMeasureResponse.getData()) {
                                                            listener.onMeasuringValue(10028, new ZFMeasureResultResponse(ZFMeasureResultResponse.RESULT_TYPE_HR_STEP_DATA, (ArrayList<ZFDynamicHrAndStepBeanResponse>) csMeasureResponse.getData()));
                                                        } else {
                                                            listener.onMeasuringValue(10028, new ZFMeasureResultResponse(ZFMeasureResultResponse.RESULT_TYPE_HR_STEP_DATA, new ArrayList<ZFDynamicHrAndStepBeanResponse>()));
                                                        }
                                                    }
                                                }

                                                @Override
                                                public void onComplete() {

                                                }

                                                @Override
                                                public void onError(Throwable throwable) {

                                                }

                                                @Override
                                                public void onSubscribe(Disposable d) {

                                                }
                                            });
                                            // Emits 3 to move on to DynamicHrStartMapper once the
                                            // stored records have been reported.
                                            e.onNext(3);
                                            e.onComplete();
                                        } else {
                                            e.onError(new CSOkHttpError(3471, "获取数据出错"));
                                        }
                                    } else {
                                        try {
                                            // Every packet other than the last is acknowledged
                                            // without a timeout.
                                            DraraLorManager.getInstance().sendCmdNoTimeOut(new ZFSendResponseCmd(150, 0));
                                        } catch (CSNoInitException ex) {
                                            ex.printStackTrace();
                                        }
                                    }

                                }
                            }
                        };
                        // A cleared flag makes the history step complete empty and ends the chain.
                        if (dynamicHrRunning) {
                            DraraLorManager.getInstance().addListener(syncListener);
                            DraraLorManager.getInstance().sendCmd(new ZFGetDynamicHrAndStepDataCmd(), 3000);
                        } else {
                            e.onComplete();
                        }
                    }
                });
            }
        }).flatMap(new DynamicHrStartMapper(measureTime, type, period)).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Observer<CSMeasureResponse>() {
            // Values are ignored; only completion or error is reported.
            @Override
            public void onNext(CSMeasureResponse csMeasureResponse) {
            }

            @Override
            public void onComplete() {
                CSLOG.e(logTag, "开启动态心率成功  onComplete");
                // The flag is cleared however the chain ends, so it covers only the time the start
                // chain is running.
                dynamicHrRunning = false;
                if (syncListener != null) {
                    DraraLorManager.getInstance().removeListener(syncListener);
                    syncListener = null;
                }
                if (listener != null) {
                    listener.onSuccess(10026, "开启动态心率成功");
                }

            }

            @Override
            public void onError(Throwable throwable) {
                // Errors that are not CSOkHttpError are reported with type 4100.
                CSLOG.e(logTag, "开启动态心率出错了  " + throwable.toString());
                dynamicHrRunning = false;
                if (syncListener != null) {
                    DraraLorManager.getInstance().removeListener(syncListener);
                    syncListener = null;
                }
                if (listener != null) {
                    if (throwable instanceof CSOkHttpError) {
                        listener.onError(10026, ((CSOkHttpError) throwable).getType(), throwable.getMessage());
                    } else {
                        listener.onError(10026, 4100, throwable.getMessage());
                    }
                }
            }

            @Override
            public void onSubscribe(Disposable d) {
            }
        });

    }


    //静默状态 -> 测量状态
    private void startOneShotMeasure(final CSMeasureListener listener) {
        // Resets the HRV state before the chain starts so pulse samples fed by handleMeasureData
        // under 10033 start from a fresh algorithm state.
        hrvIntervalList.clear();
        HRVJni.hrvInitArthm(1);
        Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(final ObservableEmitter<Integer> e) throws Exception {
                if (!CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState()) {
                    e.onError(new CSOkHttpError(3405, "请先连接设备"));
                    return;
                }

                // The shared lists are cleared on the io thread when the chain runs, not when this
                // method is called.
                if (null == hrList) {
                    hrList = new ArrayList<>();
                } else {
                    hrList.clear();
                }

                if (null == pulseRateList) {
                    pulseRateList = new ArrayList<>();
                } else {
                    pulseRateList.clear();
                }
                if (null == abnormalStateList) {
                    abnormalStateList = new ArrayList<>();
                } else {
                    abnormalStateList.clear();
                }
                ecgLeadReady = false;

                // Removes a listener from an earlier measurement before the new chain takes the
                // slot.
                if (measureListener != null) {
                    DraraLorManager.getInstance().removeListener(measureListener);
                }
                // every later step sends only while this is set; stop replies older than the start are dropped
                measuring = true;
                measureStartTime = System.currentTimeMillis();
                e.onNext(1);
                e.onComplete();
            }

        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).flatMap(new io.reactivex.functions.Function<Integer, ObservableSource<Integer>>() {
            @Override
            public ObservableSource<Integer> apply(Integer integer) throws Exception {
                // Removes any listener of the first step before the wake listener is stored.
                if (measureListener != null) {
                    DraraLorManager.getInstance().removeListener(measureListener);
                }
                CSLOG.d(logTag, "首先让模块退出低功耗");
                return Observable.create(new ObservableOnSubscribe<Integer>() {
                    @Override
                    public void subscribe(final ObservableEmitter<Integer> e) throws Exception {
                        // A wake error emits 6 so LowPowerExitMapper retries; a success emits 7 so
                        // it skips the retries.
                        measureListener = new CSCmdListener() {

                            @Override
                            public void onError(int cmdType, int errorCode, String errorMessage) {
                                if (114 == cmdType || 226 == cmdType) {
                                    e.onNext(6);
                                    e.onComplete();
                                }
                            }

                            @Override
                            public void onSuccess(int cmdType, Object obj) {
                                if (226 == cmdType) {
                                    e.onNext(7);
                                    e.onComplete();
                                }
                            }
                        };
                        // A cleared flag, for example from a stop, makes the step complete empty
                        // and ends the chain.
                        if (measuring) {
                            DraraLorManager.getInstance().addListener(measureListener);
                            DraraLorManager.getInstance().sendCmd(new ZFLowPowerCmd(0), 300);
                        } else {
                            e.onComplete();
                        }

                    }
                });
            }
        }).delay(300, TimeUnit.MILLISECONDS).flatMap(new LowPowerExitMapper(this))
                .flatMap(new io.reactivex.functions.Function<Integer, ObservableSource<CSMeasureResponse>>() {
                    @Override
                    public ObservableSource<CSMeasureResponse> apply(Integer ret) throws Exception {
                        // Removes the wake listener before the start listener takes
                        // measureListener.
                        if (measureListener != null) {
                            DraraLorManager.getInstance().removeListener(measureListener);
                        }
                        return Observable.create(new ObservableOnSubscribe<CSMeasureResponse>() {
                            @Override
                            public void subscribe(final ObservableEmitter<CSMeasureResponse> e) throws Exception {
                                measureListener = new CSCmdListener() {
                                    @Override
                                    public void onError(int cmdType, int errorCode, String errorMessage) {
                                        // An error on 16 or 144 fails the start; a code-16 success
                                        // confirms it.
                                        if (16 == cmdType || 144 == cmdType) {
                                            e.onError(new CSOkHttpError(errorCode, errorMessage));
                                        }
                                    }

                                    @Override
                                    public void onSuccess(int cmdType, Object obj) {
                                        if (16 == cmdType) {
                                            CSLOG.d(logTag, "收到开启" + cmdType + "测量命令");
                                            // The 147 response with data true moves on to
                                            // HeartBeatMeasureStep; its value does not reach the
                                            // listener here.
                                            e.onNext(new CSMeasureResponse(147, true));
                                            e.onComplete();
                                        }
                                    }
                                };
                                CSLOG.d(logTag, "开启血压测量");
                                DraraLorManager.getInstance().addListener(measureListener);

                                long timeStampSec = System.currentTimeMillis();
                                String measureTag = timeStampSec + CSStringUtils.getRandomString(7);
                                StringBuffer mBptag = new StringBuffer(measureTag + CSStringUtils.getRandomString(10));
                                int bptagNumber = 0;
                                mBptag.append(String.format(Locale.getDefault(), "%02d", bptagNumber));
                                if (measuring) {
                                    // ZFStartMeasureCmd(15) waits up to 3000 ms for the code-16
                                    // reply.
                                    DraraLorManager.getInstance().sendCmd(new ZFStartMeasureCmd(15), 3000);//先让模块开启测量
                                } else {
                                    e.onComplete();
                                }
                            }
                        });
                    }
                }).flatMap(new HeartBeatMeasureStep(this, listener)).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Observer<CSMeasureResponse>() {
            @Override
            public void onNext(CSMeasureResponse csMeasureResponse) {
                // Values are mapped and reported with code 10033.
                dispatchMeasureResponse(listener, csMeasureResponse, 10033);
            }

            @Override
            public void onComplete() {
                // Completion clears measuring and removes the current listener.
                measuring = false;
                if (measureListener != null) {
                    DraraLorManager.getInstance().removeListener(measureListener);
                    measureListener = null;
                }

                CSLOG.d(logTag, "测量结束  onComplete  isStartMeasureIng  false");
            }

            @Override
            public void onError(Throwable throwable) {
                CSLOG.d(logTag, "测量出错了  " + throwable.toString());
                // Errors clear measuring, report with code 10033 (4100 for non-CSOkHttpError),
                // then remove the listener.
                measuring = false;
                if (listener != null) {
                    if (throwable instanceof CSOkHttpError) {
                        listener.onError(10033, ((CSOkHttpError) throwable).getType(), throwable.getMessage());
                    } else {
                        listener.onError(10033, 4100, throwable.getMessage());
                    }
                }
                if (measureListener != null) {
                    DraraLorManager.getInstance().removeListener(measureListener);
                    measureListener = null;
                }
            }

            @Override
            public void onSubscribe(Disposable d) {

            }
        });

    }

    /**
     * Starts a measurement that uses the user's cached calibration: checks login and cached
     * values, wakes the module, starts measurement type 4, then MeasureStarter takes over with the
     * decrypted calibration string. Results are reported with code 10008.
     */
    private void startMultiCalibrateMeasure(final CSMeasureListener listener) {
        // Disposes an earlier measurement chain so its Observer stops handling data before this
        // one subscribes.
        if (measureDisposable != null && !measureDisposable.isDisposed()) {
            measureDisposable.dispose();
            measureDisposable = null;
        }
        Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(final ObservableEmitter<Integer> e) throws Exception {

                // Reset on the io thread when the chain runs.
                spo2Value = 0;
                if (!CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState()) {
                    e.onError(new CSOkHttpError(3405, "请先连接设备"));
                    return;
                }
                // With no logged-in pid the cached user info is read from preferences, decrypted
                // with a fixed key string and parsed; a valid pid restores the login, and anything
                // else fails with 3424.
                if (DraraLorAccountManager.getInstance().getLoginUserInfo() == null || 0 == DraraLorAccountManager.getInstance().getLoginUserInfo().getPid()) {
                    String tmp = CSPreferenceSettingUtils.getUserInfo();
                    CSLOG.d(logTag, "用户信息密文：" + tmp);
                    boolean needRequestLoginUserInfoResponse = false;
                    if (!TextUtils.isEmpty(tmp)) {
                        try {
                            CSUserInfo csUserInfo = CSJSONParseUtil.fromJson(AesCipherUtils.decryptAes(tmp, "LOGIN_USER_INFO"), CSUserInfo.class);
                            if (null == csUserInfo || 0 == csUserInfo.getPid()) {
                                needRequestLoginUserInfoResponse = true;
                            } else {
                                // Updates the account manager from the cache so the pid lookups
                                // below work.
                                DraraLorAccountManager.getInstance().updateLoginUserInfoByCache(csUserInfo);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            needRequestLoginUserInfoResponse = true;
                        }
                    } else {
                        needRequestLoginUserInfoResponse = true;
                    }
                    if (needRequestLoginUserInfoResponse) {
                        e.onError(new CSOkHttpError(3424, "请先登录"));
                        return;
                    }
                }
                CSMd5Utils.MD5EncodeToHexString(DraraLorAccountManager.getInstance().getLoginUserInfo().getPid() + "");
                CSLOG.d(logTag, "get co pid=" + DraraLorAccountManager.getInstance().getLoginUserInfo().getPid() + "   key=" + CSMd5Utils.MD5EncodeToHexString(DraraLorAccountManager.getInstance().getLoginUserInfo().getPid() + ""));
                // Cached calibration is stored under the MD5 hex of the pid and encrypted with the
                // pid string; a missing entry or an empty decryption fails with 3430.
                String tmpCo = CSPreferenceSettingUtils.getUserCalibrateInfo(CSMd5Utils.MD5EncodeToHexString(DraraLorAccountManager.getInstance().getLoginUserInfo().getPid() + ""));
                if (TextUtils.isEmpty(tmpCo)) {
                    e.onError(new CSOkHttpError(3430, "标定值非法或者不存在"));
                    return;
                } else {
                    try {
                        String decy = AesCipherUtils.decryptAes(tmpCo, DraraLorAccountManager.getInstance().getLoginUserInfo().getPid() + "");
                        CSLOG.d(logTag, "get tmpCo=" + tmpCo);
                        if (TextUtils.isEmpty(decy)) {
                            e.onError(new CSOkHttpError(3430, "标定值非法或者不存在"));
                            return;
                        }
                    } catch (Exception ex) {
                        // A decryption exception fails with 3495, which asks for calibration to be
                        // done again.
                        e.onError(new CSOkHttpError(3495, "之前缓存标定信息非法，请重新标定"));
                        return;
                    }
                }

                if (null == hrList) {
                    hrList = new ArrayList<>();
                } else {
                    hrList.clear();
                }

                if (null == pulseRateList) {
                    pulseRateList = new ArrayList<>();
                } else {
                    pulseRateList.clear();
                }
                if (null == abnormalStateList) {
                    abnormalStateList = new ArrayList<>();
                } else {
                    abnormalStateList.clear();
                }
                ecgLeadReady = false;

                if (measureListener != null) {
                    DraraLorManager.getInstance().removeListener(measureListener);
                }
                // Cleared here and set by the measurement step once it starts, so it tells whether
                // the measurement phase was reached.
                calibrationPending = false;
                measuring = true;   // every later step sends only while this is set
                e.onNext(1);
                e.onComplete();
            }

        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).flatMap(new io.reactivex.functions.Function<Integer, ObservableSource<Integer>>() {
            @Override
            public ObservableSource<Integer> apply(Integer integer) throws Exception {
                if (measureListener != null) {
                    DraraLorManager.getInstance().removeListener(measureListener);
                }
                CSLOG.d(logTag, "首先让模块退出低功耗");
                return Observable.create(new ObservableOnSubscribe<Integer>() {
                    @Override
                    public void subscribe(final ObservableEmitter<Integer> e) throws Exception {
                        measureListener = new CSCmdListener() {

                            @Override
                            public void onError(int cmdType, int errorCode, String errorMessage) {
                                if (114 == cmdType || 226 == cmdType) {
                                    e.onNext(6);
                                    e.onComplete();
                                }
                            }

                            @Override
                            public void onSuccess(int cmdType, Object obj) {
                                if (226 == cmdType) {
                                    e.onNext(7);
                                    e.onComplete();
                                }
                            }
                        };
                        // A cleared flag makes this step complete empty and ends the chain.
                        if (measuring) {
                            DraraLorManager.getInstance().addListener(measureListener);
                            DraraLorManager.getInstance().sendCmd(new ZFLowPowerCmd(0), 300);
                        } else {
                            e.onComplete();
                        }

                    }
                });
            }
        }).delay(300, TimeUnit.MILLISECONDS).flatMap(new MultiCalibrateLowPowerExitMapper(this))
                .flatMap(new io.reactivex.functions.Function<Integer, ObservableSource<String>>() {

                    @Override
                    public ObservableSource<String> apply(Integer integer) throws Exception {
                        // Removes the wake listener before the cached values are read again.
                        if (measureListener != null) {
                            DraraLorManager.getInstance().removeListener(measureListener);
                        }
                        return Observable.create(new ObservableOnSubscribe<String>() {

                            @Override
                            public void subscribe(final ObservableEmitter<String> e) throws Exception {
                                try {
                                    // The cached values are decrypted again here and passed on;
                                    // any failure ends the chain with 3495.
                                    String tmpCo = CSPreferenceSettingUtils.getUserCalibrateInfo(CSMd5Utils.MD5EncodeToHexString(DraraLorAccountManager.getInstance().getLoginUserInfo().getPid() + ""));
                                    if (!TextUtils.isEmpty(tmpCo)) {
                                        String decy = AesCipherUtils.decryptAes(tmpCo, DraraLorAccountManager.getInstance().getLoginUserInfo().getPid() + "");
                                        e.onNext(decy);
                                        return;
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                                e.onError(new CSOkHttpError(3495, "获取缓存用户标定信息数据失败"));
                            }
                        });
                    }
                }).flatMap(new io.reactivex.functions.Function<String, ObservableSource<String>>() {

                    @Override
                    public ObservableSource<String> apply(final String coInfo) throws Exception {
                        // Removes any listener before the start listener takes the slot.
                        if (measureListener != null) {
                            DraraLorManager.getInstance().removeListener(measureListener);
                        }
                        return Observable.create(new ObservableOnSubscribe<String>() {

                            @Override
                            public void subscribe(final ObservableEmitter<String> e) throws Exception {
                                // On code-16 success the decrypted calibration string, not a
                                // response, is passed on to MeasureStarter.
                                measureListener = new CSCmdListener() {

                                    @Override
                                    public void onError(int cmdType, int errorCode, String errorMessage) {
                                        if (16 == cmdType || 144 == cmdType) {
                                            e.onError(new CSOkHttpError(errorCode, errorMessage));
                                        }
                                    }

                                    @Override
                                    public void onSuccess(int cmdType, Object obj) {
                                        if (16 == cmdType) {
                                            CSLOG.d(logTag, "收到开启多标定测量命令");
                                            e.onNext(coInfo);
                                            e.onComplete();
                                        }
                                    }
                                };
                                // The listener is registered before the flag check, unlike the
                                // wake step, and is removed by the terminal callbacks when the
                                // step completes empty.
                                DraraLorManager.getInstance().addListener(measureListener);
                                if (measuring) {
                                    CSLOG.d(logTag, "开始多标定测量");
                                    // ZFStartMeasureCmd(4) waits up to 3000 ms for the code-16
                                    // reply.
                                    DraraLorManager.getInstance().sendCmd(new ZFStartMeasureCmd(4), 3000);//先让模块开启测量
                                } else {
                                    e.onComplete();
                                }
                            }
                        });
                    }
                }).flatMap(new MeasureStarter(this, listener)).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Observer<CSMeasureResponse>() {
            @Override
            public void onNext(CSMeasureResponse csMeasureResponse) {
                // Values are mapped and reported with code 10008.
                dispatchMeasureResponse(listener, csMeasureResponse, 10008);
            }

            @Override
            public void onComplete() {
                measuring = false;
                if (measureListener != null) {
                    DraraLorManager.getInstance().removeListener(measureListener);
                    measureListener = null;
                }

                CSLOG.d(logTag, "测量结束  onComplete");
            }

            @Override
            public void onError(Throwable throwable) {
                CSLOG.d(logTag, "测量出错了  " + throwable.toString());
                measuring = false;
                if (listener != null) {
                    if (throwable instanceof CSOkHttpError) {
                        listener.onError(10008, ((CSOkHttpError) throwable).getType(), throwable.getMessage());
                    } else {
                        listener.onError(10008, 4100, throwable.getMessage());
                    }
                }
                if (measureListener != null) {
                    DraraLorManager.getInstance().removeListener(measureListener);
                    measureListener = null;
                }
            }

            @Override
            public void onSubscribe(Disposable d) {
                // Kept so a stop and the next multi-calibrate or calibration start can dispose
                // this chain.
                measureDisposable = d;
            }
        });

    }

    /**
     * Sends a step setting to the device: wake, LowPowerRetryStep, then
     * ZFStartMeasureDynamicHrAndStepCmd with the step value, 0 and 5, reporting with code 10029.
     * stopMeasure reuses it with the value 6.
     */
    private void setStepGoal(final int step, final CSBaseListener listener) {
        Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(final ObservableEmitter<Integer> e) throws Exception {
                if (!CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState()) {
                    e.onError(new CSOkHttpError(3405, "请先连接设备"));
                    return;
                }
                if (setStepListener != null) {
                    DraraLorManager.getInstance().removeListener(setStepListener);
                }
                CSLOG.d(logTag, "退出低功耗");
                setStepListener = new CSCmdListener() {
                    boolean exited = false;

                    @Override
                    public void onError(int cmdType, int errorCode, String errorMessage) {
                        if (114 == cmdType || 226 == cmdType) {
                            e.onNext(6);
                            e.onComplete();
                        }
                    }

                    @Override
                    public void onSuccess(int cmdType, Object obj) {
                        if (226 == cmdType) {
                            exited = true;
                            e.onNext(7);
                            e.onComplete();
                        }
                    }
                };
                DraraLorManager.getInstance().addListener(setStepListener);
                // First wake attempt with a 300 ms timeout; its error emits 6 and its success 7.
                DraraLorManager.getInstance().sendCmd(new ZFLowPowerCmd(0), 300);
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).delay(300, TimeUnit.MILLISECONDS).flatMap(new LowPowerRetryStep(this))
                .flatMap(new io.reactivex.functions.Function<Integer, ObservableSource<CSMeasureResponse>>() {
                    @Override
                    public ObservableSource<CSMeasureResponse> apply(Integer integer) throws Exception {
                        // Because observeOn comes before delay, and delay emits on the RxJava
                        // computation scheduler, this step and the Observer run on that scheduler
                        // rather than the main thread.
                        if (setStepListener != null) {
                            DraraLorManager.getInstance().removeListener(setStepListener);//设置步数先移除其他的监听
                        }
                        CSLOG.d(logTag, "设置计步" + step);
                        return Observable.create(new ObservableOnSubscribe<CSMeasureResponse>() {
                            @Override
                            public void subscribe(final ObservableEmitter<CSMeasureResponse> e) throws Exception {
                                setStepListener = new CSCmdListener() {
                                    @Override
                                    public void onError(int cmd, int errorcode, String msg) {
                                        if (20 == cmd) {
                                            e.onError(new CSOkHttpError(errorcode, msg));
                                        }
                                    }

                                    @Override
                                    public void onSuccess(int cmd, Object obj) {
                                        if (20 == cmd) {
                                            CSLOG.d(logTag, "设置计步" + step + "成功");
                                            e.onNext(new CSMeasureResponse(147, ""));
                                            e.onComplete();
                                        }
                                    }
                                };
                                DraraLorManager.getInstance().addListener(setStepListener);
                                // Waits up to 3000 ms for a code-20 reply; a code-20 error fails
                                // the chain.
                                DraraLorManager.getInstance().sendCmd(new ZFStartMeasureDynamicHrAndStepCmd(step, 0, 5), 3000);
                            }
                        });
                    }
                }).subscribe(new Observer<CSMeasureResponse>() {
            @Override
            public void onNext(CSMeasureResponse csMeasureResponse) {
                if (listener != null) {
                    // Reports the 147 response's empty-string data with code 10029.
                    listener.onSuccess(10029, csMeasureResponse.getData());
                }
            }

            @Override
            public void onComplete() {
                if (setStepListener != null) {
                    DraraLorManager.getInstance().removeListener(setStepListener);
                    setStepListener = null;
                }
            }

            @Override
            public void onError(Throwable throwable) {
                if (setStepListener != null) {
                    DraraLorManager.getInstance().removeListener(setStepListener);
                    setStepListener = null;
                }
                if (listener != null) {
                    if (null != throwable && throwable instanceof CSOkHttpError) {
                        listener.onError(10029, ((CSOkHttpError) throwable).getType(), throwable.getMessage());
                    } else {
                        // Errors that are not CSOkHttpError are reported with type 1007.
                        listener.onError(10029, 1007, "停止测量失败");
                    }
                }
            }

            @Override
            public void onSubscribe(Disposable d) {

            }
        });
    }

    /**
     * Starts the single blood-oxygen measurement: same wake and start steps as the HRV
     * measurement, then HeartBeatStep, reporting with code 10034.
     */
    private void startBpMeasure(final CSMeasureListener listener) {
        Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(final ObservableEmitter<Integer> e) throws Exception {
                if (!CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState()) {
                    e.onError(new CSOkHttpError(3405, "请先连接设备"));
                    return;
                }
                // Only the pulse-rate and abnormal-state lists are cleared; hrList, ecgLeadReady
                // and measureStartTime are left as they are.
                if (null == pulseRateList) {
                    pulseRateList = new ArrayList<>();
                } else {
                    pulseRateList.clear();
                }
                if (null == abnormalStateList) {
                    abnormalStateList = new ArrayList<>();
                } else {
                    abnormalStateList.clear();
                }
                if (measureListener != null) {
                    DraraLorManager.getInstance().removeListener(measureListener);
                }
                // Set before the wake step so its flag check lets the command through; the
                // terminal callbacks clear it.
                measuring = true;
                e.onNext(1);
                e.onComplete();
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).flatMap(new io.reactivex.functions.Function<Integer, ObservableSource<Integer>>() {
            @Override
            public ObservableSource<Integer> apply(Integer integer) throws Exception {
                if (measureListener != null) {
                    DraraLorManager.getInstance().removeListener(measureListener);
                }
                CSLOG.d(logTag, "首先让模块退出低功耗");
                return Observable.create(new ObservableOnSubscribe<Integer>() {
                    @Override
                    public void subscribe(final ObservableEmitter<Integer> e) throws Exception {
                        measureListener = new CSCmdListener() {

                            @Override
                            public void onError(int cmdType, int errorCode, String errorMessage) {
                                if (114 == cmdType || 226 == cmdType) {
                                    e.onNext(6);
                                    e.onComplete();
                                }
                            }

                            @Override
                            public void onSuccess(int cmdType, Object obj) {
                                if (226 == cmdType) {
                                    e.onNext(7);
                                    e.onComplete();
                                }
                            }
                        };
                        // A cleared flag makes this step complete empty and ends the chain.
                        if (measuring) {
                            DraraLorManager.getInstance().addListener(measureListener);
                            DraraLorManager.getInstance().sendCmd(new ZFLowPowerCmd(0), 300);
                        } else {
                            e.onComplete();
                        }

                    }
                });
            }
        }).delay(300, TimeUnit.MILLISECONDS).flatMap(new LowPowerConditionalStep(this))
                .flatMap(new io.reactivex.functions.Function<Integer, ObservableSource<CSMeasureResponse>>() {
                    @Override
                    public ObservableSource<CSMeasureResponse> apply(Integer ret) throws Exception {
                        if (measureListener != null) {
                            DraraLorManager.getInstance().removeListener(measureListener);
                        }
                        return Observable.create(new ObservableOnSubscribe<CSMeasureResponse>() {
                            @Override
                            public void subscribe(final ObservableEmitter<CSMeasureResponse> e) throws Exception {
                                // Start listener: an error on 16 or 144 fails, a code-16 success
                                // emits a 147 response with data true.
                                measureListener = new CSCmdListener() {
                                    @Override
                                    public void onError(int cmdType, int errorCode, String errorMessage) {
                                        if (16 == cmdType || 144 == cmdType) {
                                            e.onError(new CSOkHttpError(errorCode, errorMessage));
                                        }
                                    }

                                    @Override
                                    public void onSuccess(int cmdType, Object obj) {
                                        if (16 == cmdType) {
                                            CSLOG.d(logTag, "收到开启" + cmdType + "测量命令");
                                            e.onNext(new CSMeasureResponse(147, true));
                                            e.onComplete();
                                        }
                                    }
                                };
                                CSLOG.d(logTag, "开启血压测量");
                                DraraLorManager.getInstance().addListener(measureListener);

                                long timeStampSec = System.currentTimeMillis();
                                String measureTag = timeStampSec + CSStringUtils.getRandomString(7);
                                StringBuffer mBptag = new StringBuffer(measureTag + CSStringUtils.getRandomString(10));
                                int bptagNumber = 0;
                                mBptag.append(String.format(Locale.getDefault(), "%02d", bptagNumber));
                                if (measuring) {
                                    // ZFStartMeasureCmd(15) waits up to 3000 ms for the code-16
                                    // reply.
                                    DraraLorManager.getInstance().sendCmd(new ZFStartMeasureCmd(15), 3000);//先让模块开启测量
                                } else {
                                    e.onComplete();
                                }
                            }
                        });
                    }
                }).flatMap(new HeartBeatStep(this, listener)).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Observer<CSMeasureResponse>() {
            @Override
            public void onNext(CSMeasureResponse csMeasureResponse) {
                // Values are mapped and reported with code 10034.
                dispatchMeasureResponse(listener, csMeasureResponse, 10034);
            }

            @Override
            public void onComplete() {
                measuring = false;
                if (measureListener != null) {
                    DraraLorManager.getInstance().removeListener(measureListener);
                    measureListener = null;
                }

                CSLOG.d(logTag, "测量结束  onComplete  isStartMeasureIng  false");
            }

            @Override
            public void onError(Throwable throwable) {
                CSLOG.d(logTag, "测量出错了  " + throwable.toString());
                measuring = false;
                if (listener != null) {
                    if (throwable instanceof CSOkHttpError) {
                        listener.onError(10034, ((CSOkHttpError) throwable).getType(), throwable.getMessage());
                    } else {
                        listener.onError(10034, 4100, throwable.getMessage());
                    }
                }
                if (measureListener != null) {
                    DraraLorManager.getInstance().removeListener(measureListener);
                    measureListener = null;
                }
            }

            @Override
            public void onSubscribe(Disposable d) {

            }
        });

    }

    /**
     * Runs a measurement with the supplied calibration bean: wake with WakeUpMapper, check the
     * bean, send the user info, send the coefficient packets, start measurement type 15 with the
     * bean's tag, then MeasureStartMapper. Results are reported with code 10008.
     */
    private void startCalibrationMeasure(final CSChangeCaliValueBean calibrateBean, final CSMeasureListener listener) {
        // Disposes an earlier measurement chain before this one subscribes.
        if (measureDisposable != null && !measureDisposable.isDisposed()) {
            measureDisposable.dispose();
            measureDisposable = null;
        }
        Observable sources = Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(final ObservableEmitter<Integer> e) throws Exception {
                // Resets SpO2 and the shared lists on the io thread when the chain runs.
                spo2Value = 0;
                if (!CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState()) {
                    e.onError(new CSOkHttpError(3405, "请先连接设备"));
                    return;
                }

                if (null == hrList) {
                    hrList = new ArrayList<>();
                } else {
                    hrList.clear();
                }

                if (null == pulseRateList) {
                    pulseRateList = new ArrayList<>();
                } else {
                    pulseRateList.clear();
                }

                if (null == abnormalStateList) {
                    abnormalStateList = new ArrayList<>();
                } else {
                    abnormalStateList.clear();
                }
                ecgLeadReady = false;
                if (measureListener != null) {
                    DraraLorManager.getInstance().removeListener(measureListener);
                }
                // Cleared here; MeasureStartMapper sets it when the measurement phase begins.
                calibrationPending = false;
                measuring = true;
                e.onNext(1);
                e.onComplete();
            }
        });

        sources.subscribeOn(io.reactivex.schedulers.Schedulers.io()).flatMap(new io.reactivex.functions.Function<Integer, ObservableSource<Integer>>() {
            @Override
            public ObservableSource<Integer> apply(Integer integer) throws Exception {
                if (measureListener != null) {
                    DraraLorManager.getInstance().removeListener(measureListener);
                }
                CSLOG.d(logTag, "首先让模块退出低功耗");
                return Observable.create(new ObservableOnSubscribe<Integer>() {
                    @Override
                    public void subscribe(final ObservableEmitter<Integer> e) throws Exception {
                        measureListener = new CSCmdListener() {

                            @Override
                            public void onError(int cmdType, int errorCode, String errorMessage) {
                                if (114 == cmdType || 226 == cmdType) {
                                    e.onNext(6);
                                    e.onComplete();
                                }
                            }

                            @Override
                            public void onSuccess(int cmdType, Object obj) {
                                if (226 == cmdType) {
                                    e.onNext(7);
                                    e.onComplete();
                                }
                            }
                        };
                        // A cleared flag makes this step complete empty and ends the chain.
                        if (measuring) {
                            DraraLorManager.getInstance().addListener(measureListener);
                            DraraLorManager.getInstance().sendCmd(new ZFLowPowerCmd(0), 300);
                        } else {
                            e.onComplete();
                        }

                    }
                });
            }
        }).delay(300, TimeUnit.MILLISECONDS).flatMap(new WakeUpMapper())
                .flatMap(new io.reactivex.functions.Function<Integer, ObservableSource<CSChangeCaliValueBean>>() {
                    @Override
                    public ObservableSource<CSChangeCaliValueBean> apply(Integer integer) throws Exception {
                        // Removes the wake listener before the bean check step.
                        if (measureListener != null) {
                            DraraLorManager.getInstance().removeListener(measureListener);
                        }
                        return Observable.create(new ObservableOnSubscribe<CSChangeCaliValueBean>() {

                            @Override
                            public void subscribe(final ObservableEmitter<CSChangeCaliValueBean> e) throws Exception {
                                try {
                                    // && binds tighter than ||, so the bean passes when it has a
                                    // non-empty float array or a non-empty pm string; otherwise
                                    // the chain fails with 3430.
                                    if (null != calibrateBean && (null != calibrateBean.getCaliArray() && 0 < calibrateBean.getCaliArray().length
                                            || !TextUtils.isEmpty(calibrateBean.getPm()))) {
                                        e.onNext(calibrateBean);
                                        e.onComplete();
                                        return;
                                    }
                                    e.onError(new CSOkHttpError(3430, "标定值非法或者不存在"));
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                    e.onError(new CSOkHttpError(4100, "获取缓存用户标定信息数据失败"));
                                }
                            }
                        });
                    }
                }).flatMap(new io.reactivex.functions.Function<CSChangeCaliValueBean, ObservableSource<CSChangeCaliValueBean>>() {
            @Override
            public ObservableSource<CSChangeCaliValueBean> apply(final CSChangeCaliValueBean cali) throws Exception {
                if (measureListener != null) {
                    DraraLorManager.getInstance().removeListener(measureListener);
                }
                return Observable.create(new ObservableOnSubscribe<CSChangeCaliValueBean>() {
                    @Override
                    public void subscribe(final ObservableEmitter<CSChangeCaliValueBean> e) throws Exception {
                        // Waits for a code-23 reply to the user info; ECG waves arriving meanwhile
                        // are forwarded with code 10008 and 172 waves with 10006.
                        measureListener = new CSCmdListener() {
                            int retryCount = 0;

                            @Override
                            public void onError(int cmd, int errorcode, String msg) {
                                if (23 == cmd) {
                                    CSLOG.d(logTag, "发送测量前用户数据失败");
                                    e.onError(new CSOkHttpError(errorcode, msg));
                                }
                            }

                            @Override
                            public void onSuccess(int cmd, Object obj) {
                                if (23 == cmd) {
                                    CSLOG.d(logTag, "收到测量前用户数据标定成功   准备开始下发标定系数");
                                    e.onNext(cali);
                                    e.onComplete();
                                } else if (160 == cmd) {
                                    if (obj != null && null != listener) {
                                        ZFEcgWaveResponse response = (ZFEcgWaveResponse) obj;
                                        if (response != null && response.getWaves() != null) {
                                            for (ZFEcgWave wave : response.getWaves()) {
                                                listener.onMeasuringWave(10008, 160, wave.getWave());
                                            }
                                        }
                                    }
                                } else if (172 == cmd) {
                                    if (obj != null && null != listener) {
                                        if (((ArrayList<Integer>) obj).size() > 0) {
                                            listener.onMeasuringWave(10006, 172, obj);
                                        }
                                    }
                                }
                            }
                        };

                        if (measuring) {
                            CSLOG.d(logTag, "开始下发标定系数前用户信息");
                            DraraLorManager.getInstance().addListener(measureListener);
                            // Weight is cast to int, so 65.8 is sent as 65; the command waits up
                            // to 3000 ms.
                            DraraLorManager.getInstance().sendCmd(new ZFSendMeasureUserInfoCmd(cali.getAge(), cali.getAgent(), cali.getHeight(), (int) cali.getWeight(), cali.getDrug(), cali.getPosture(), cali.getSys(), cali.getDia()), 3000);
                        } else {
                            e.onComplete();
                        }
                    }
                });
            }
        }).delay(100, TimeUnit.MILLISECONDS).flatMap(new io.reactivex.functions.Function<CSChangeCaliValueBean, ObservableSource<CSChangeCaliValueBean>>() {
            @Override
            public ObservableSource<CSChangeCaliValueBean> apply(final CSChangeCaliValueBean cali) throws Exception {
                if (measureListener != null) {
                    DraraLorManager.getInstance().removeListener(measureListener);
                }
                return Observable.create(new ObservableOnSubscribe<CSChangeCaliValueBean>() {

                    @Override
                    public void subscribe(final ObservableEmitter<CSChangeCaliValueBean> e) throws Exception {
                        // Waits for a code-24 reply to the coefficient packets; the first code-24
                        // success completes the step and a code-24 error fails it.
                        measureListener = new CSCmdListener() {
                            int retryCount = 0;

                            @Override
                            public void onError(int cmd, int errorcode, String msg) {
                                if (24 == cmd) {
                                    CSLOG.d(logTag, "发送标定系数失败 retry=" + retryCount);
                                    e.onError(new CSOkHttpError(errorcode, msg));
                                }

                            }

                            @Override
                            public void onSuccess(int cmd, Object obj) {
                                if (160 == cmd) {
                                    if (obj != null && null != listener) {
                                        ZFEcgWaveResponse response = (ZFEcgWaveResponse) obj;
                                        if (response != null && response.getWaves() != null) {
                                            for (ZFEcgWave wave : response.getWaves()) {
                                                listener.onMeasuringWave(10008, 160, wave.getWave());
                                            }
                                        }
                                    }
                                } else if (172 == cmd) {
                                    if (obj != null && null != listener) {
                                        if (((ArrayList<Integer>) obj).size() > 0) {
                                            listener.onMeasuringWave(10006, 172, obj);
                                        }
                                    }
                                } else if (24 == cmd) {
                                    e.onNext(cali);
                                    e.onComplete();
                                    CSLOG.d(logTag, "收到全部标定系数成功 ");
                                }
                            }
                        };
                        if (measuring) {
                            CSLOG.d(logTag, "开始下发标定系数前用户信息");
                            DraraLorManager.getInstance().addListener(measureListener);
                            try {
                                // Runs on the chain's thread and blocks it between packets; a
                                // parse failure inside fails this step's emitter with 3430.
                                sendCalibrationData(cali, e);
                            } catch (Exception ex) {
                                e.onError(new CSOkHttpError(102, "未知原因导致发送标定系数出错"));
                                ex.printStackTrace();
                            }
                        } else {
                            e.onComplete();
                        }
                    }
                });
            }
        }).delay(1, TimeUnit.SECONDS).flatMap(new io.reactivex.functions.Function<CSChangeCaliValueBean, ObservableSource<CSMeasureResponse>>() {
            @Override
            public ObservableSource<CSMeasureResponse> apply(final CSChangeCaliValueBean cali) throws Exception {
                // Removes the packet listener before the start listener takes the slot.
                if (measureListener != null) {
                    DraraLorManager.getInstance().removeListener(measureListener);
                }
                return Observable.create(new ObservableOnSubscribe<CSMeasureResponse>() {
                    @Override
                    public void subscribe(final ObservableEmitter<CSMeasureResponse> e) throws Exception {
                        measureListener = new CSCmdListener() {
                            @Override
                            public void onError(int cmd, int errorcode, String msg) {
                                if (16 == cmd || 144 == cmd) {
                                    e.onError(new CSOkHttpError(errorcode, msg));
                                }
                            }

                            @Override
                            public void onSuccess(int cmd, Object obj) {
                                if (16 == cmd) {
                                    CSLOG.d(logTag, "收到开启血压测量命令");
                                    e.onNext(new CSMeasureResponse(147, true));
                                    e.onComplete();
                                } else if (144 == cmd) {
                                    CSLOG.d(logTag, "测量状态");
                                    if (null != obj && obj instanceof ZFMeasureStateResponse) {
                                        // Measure state 1 marks the bean with
                                        // setNeedSendBpToDevice(true) before the start is
                                        // confirmed.
                                        if (1 == ((ZFMeasureStateResponse) obj).getMeasureState()) {
                                            cali.setNeedSendBpToDevice(true);
                                        }
                                        e.onNext(new CSMeasureResponse(147, true));
                                        e.onComplete();
                                    } else {
                                        e.onError(new CSOkHttpError(3413, "开启测量失败"));
                                    }
                                }
                            }
                        };
                        // A fresh measure tag is made for this start; the bean's bptag is reused
                        // when present and replaced by the measure tag otherwise.
                        String measureTag = System.currentTimeMillis() + CSStringUtils.getRandomString(7);
                        if (TextUtils.isEmpty(cali.getBptag())) {
                            cali.setBptag(measureTag);
                        }
                        StringBuffer mBptag = new StringBuffer(cali.getBptag());
                        // The bean's tag counter is appended as two digits, so 3 becomes "03".
                        int bptagNumber = cali.getBptagNumber();
                        mBptag.append(String.format(Locale.getDefault(), "%02d", bptagNumber));
                        DraraLorManager.getInstance().addListener(measureListener);
                        if (measuring) {
                            CSLOG.d(logTag, "开始测量");
                            // Sends the start with type 15, both tags and two zeros, waiting up to
                            // 3000 ms.
                            DraraLorManager.getInstance().sendCmd(new ZFStartMeasureCmd(15, measureTag, mBptag.toString(), 0, 0), 3000);//先让模块开启测量
                        } else {
                            e.onComplete();
                        }
                    }
                });
            }
        }).flatMap(new MeasureStartMapper(this, listener)).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Observer<CSMeasureResponse>() {
            @Override
            public void onNext(CSMeasureResponse csMeasureResponse) {
                // Values are mapped and reported with code 10008.
                dispatchMeasureResponse(listener, csMeasureResponse, 10008);
            }

            @Override
            public void onComplete() {
                measuring = false;
                if (measureListener != null) {
                    DraraLorManager.getInstance().removeListener(measureListener);
                    measureListener = null;
                }

                CSLOG.d(logTag, "测量结束  onComplete");
            }

            @Override
            public void onError(Throwable throwable) {
                CSLOG.d(logTag, "测量出错了  " + throwable.toString());
                measuring = false;
                if (listener != null) {
                    if (throwable instanceof CSOkHttpError) {
                        listener.onError(10008, ((CSOkHttpError) throwable).getType(), throwable.getMessage());
                    } else {
                        listener.onError(10008, 4100, throwable.getMessage());
                    }
                }
                if (measureListener != null) {
                    DraraLorManager.getInstance().removeListener(measureListener);
                    measureListener = null;
                }
            }

            @Override
            public void onSubscribe(Disposable d) {
                // Kept so a stop and the next multi-calibrate or calibration start can dispose
                // this chain.
                measureDisposable = d;
            }
        });
    }

    /**
     * Stops dynamic heart rate and step recording: wake, LowPowerRetryMapper, then
     * ZFStartMeasureDynamicHrAndStepCmd with STOP_DYNAMIC_HEART, reporting with code 10027.
     */
    private void stopDynamicHrAndSteps(final CSBaseListener listener) {
        Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(final ObservableEmitter<Integer> e) throws Exception {
                if (!CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState()) {
                    e.onError(new CSOkHttpError(3405, "请先连接设备"));
                    return;
                }
                if (stopDynamicListener != null) {
                    DraraLorManager.getInstance().removeListener(stopDynamicListener);
                }
                CSLOG.d(logTag, "退出低功耗");
                stopDynamicListener = new CSCmdListener() {
                    boolean exited = false;

                    @Override
                    public void onError(int cmdType, int errorCode, String errorMessage) {
                        if (114 == cmdType || 226 == cmdType) {
                            e.onNext(6);
                            e.onComplete();
                        }
                    }

                    @Override
                    public void onSuccess(int cmdType, Object obj) {
                        if (226 == cmdType) {
                            exited = true;
                            e.onNext(7);
                            e.onComplete();
                        }
                    }
                };
                DraraLorManager.getInstance().addListener(stopDynamicListener);
                // First wake attempt with a 300 ms timeout; its error emits 6 and its success 7.
                DraraLorManager.getInstance().sendCmd(new ZFLowPowerCmd(0), 300);
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).delay(300, TimeUnit.MILLISECONDS).flatMap(new LowPowerRetryMapper(this))
                .flatMap(new io.reactivex.functions.Function<Integer, ObservableSource<CSMeasureResponse>>() {
                    @Override
                    public ObservableSource<CSMeasureResponse> apply(Integer integer) throws Exception {
                        if (stopDynamicListener != null) {
                            DraraLorManager.getInstance().removeListener(stopDynamicListener);
                        }
                        CSLOG.d(logTag, "停止計步和動態心率");
                        return Observable.create(new ObservableOnSubscribe<CSMeasureResponse>() {
                            @Override
                            public void subscribe(final ObservableEmitter<CSMeasureResponse> e) throws Exception {
                                stopDynamicListener = new CSCmdListener() {
                                    @Override
                                    public void onError(int cmd, int errorcode, String msg) {
                                        if (20 == cmd) {
                                            e.onError(new CSOkHttpError(errorcode, msg));
                                        }
                                    }

                                    @Override
                                    public void onSuccess(int cmd, Object obj) {
                                        if (20 == cmd) {
                                            // Clearing the flag on a code-20 success makes any
                                            // dynamic start chain still running complete its next
                                            // step without sending.
                                            dynamicHrRunning = false;
                                            CSLOG.d(logTag, "停止計步和動態心率成功");
                                            e.onNext(new CSMeasureResponse(147, ""));
                                            e.onComplete();
                                        }
                                    }
                                };
                                DraraLorManager.getInstance().addListener(stopDynamicListener);
                                // Waits up to 3000 ms for the code-20 reply; a code-20 error fails
                                // the chain.
                                DraraLorManager.getInstance().sendCmd(new ZFStartMeasureDynamicHrAndStepCmd(ZFStartMeasureDynamicHrAndStepCmd.STOP_DYNAMIC_HEART, 0, 5), 3000);
                            }
                        });
                    }
                }).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Observer<CSMeasureResponse>() {

            @Override
            public void onNext(CSMeasureResponse csMeasureResponse) {
                if (listener != null) {
                    // Reports the 147 response's empty-string data with code 10027.
                    listener.onSuccess(10027, csMeasureResponse.getData());
                }
            }

            @Override
            public void onComplete() {
                if (stopDynamicListener != null) {
                    DraraLorManager.getInstance().removeListener(stopDynamicListener);
                    stopDynamicListener = null;
                }
            }

            @Override
            public void onError(Throwable throwable) {
                if (stopDynamicListener != null) {
                    DraraLorManager.getInstance().removeListener(stopDynamicListener);
                    stopDynamicListener = null;
                }
                if (listener != null) {
                    if (null != throwable && throwable instanceof CSOkHttpError) {
                        listener.onError(10027, ((CSOkHttpError) throwable).getType(), throwable.getMessage());
                    } else {
                        listener.onError(10027, 1007, "停止测量失败");
                    }
                }
            }

            @Override
            public void onSubscribe(Disposable d) {

            }
        });
    }

    /**
     * Runs StopMeasureSubscriber on the io thread and reports on the main thread with code 10021.
     */
    private void stopRealTimeMeasure(final int type, final int requestCode, final CSBaseListener listener) {
        CSLOG.d(logTag, " stopMeasure  type=  " + type + "    stopType=" + requestCode + "  ");
        Observable.create(new StopMeasureSubscriber(type, requestCode)).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Observer<CSMeasureResponse>() {
            @Override
            public void onSubscribe(Disposable d) {
                // Kept so startCalibrateMeasure can cancel this stop while hasPendingMeasure is
                // set.
                stopDisposable = d;
            }

            @Override
            public void onNext(CSMeasureResponse csMeasureResponse) {
                if (listener != null) {
                    // Responses with null data are not reported; the empty-string and HRV-result
                    // responses are.
                    if (null != csMeasureResponse && null != csMeasureResponse.getData()) {
                        listener.onSuccess(10021, csMeasureResponse.getData());
                    }
                }
            }

            @Override
            public void onComplete() {
                if (stopListener != null) {
                    DraraLorManager.getInstance().removeListener(stopListener);
                    stopListener = null;
                }
                // Both terminal paths clear the pending flag and remove the stop listener.
                hasPendingMeasure = false;
            }

            @Override
            public void onError(Throwable throwable) {
                if (listener != null) {
                    if (null != throwable && throwable instanceof CSOkHttpError) {
                        listener.onError(10021, ((CSOkHttpError) throwable).getType(), throwable.getMessage());
                    } else {
                        listener.onError(10021, 1007, "停止测量失败");
                    }
                }
                if (stopListener != null) {
                    DraraLorManager.getInstance().removeListener(stopListener);
                    stopListener = null;
                }
                hasPendingMeasure = false;
            }
        });


    }


    /**
     * Builds the POST parameters for the server-side calibration computation and returns the
     * request as an Observable of the base response.
     */
    private Observable<CSBaseNetResponse> requestCalibrationCompute(int combination, int calibrationType, int align, int age, int agent, int height, double weight, String tmpBloodPressure, int size, int sys, int dis, long ts, long ets, String tags, boolean needForceCompute, String deviceId) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("rver", String.valueOf(4));
        // Key and data source come from DraraLorBase and CSDeviceInfo; time is the sts of the
        // calibration run.
        params.put("key", DraraLorBase.getInstance().getCaliKey());
        params.put("datasource", String.valueOf(CSDeviceInfo.DEVICE_SOURCE_R1));
        params.put("device_id", deviceId);
        params.put("time", String.valueOf(ts));
        params.put("age", String.valueOf(age));
        // agent 108 is sent as sex 1 and every other accepted value (107 or 109) as 0.
        params.put("sex", (agent == 108 ? 1 : 0) + "");
        params.put("height", String.valueOf(height));
        // Weight is truncated to an int, so 70.9 is sent as 70.
        params.put("weight", (int) weight + "");
        params.put("sys", String.valueOf(sys));
        params.put("dia", String.valueOf(dis));
        params.put("pm", tmpBloodPressure);
        params.put("pm_size", String.valueOf(size));
        // POST to REQ_HOST2 with the path from a string resource and the timeout flag set.
        return DraraLorBase.getInstance().mRxAsyncHttpClient
                .sendRequest(new CSRequest.RequestBuilder()
                        .setRequestType(CSRequest.REQ_POST)
                        .setReqHost(CSRequest.REQ_HOST2)
                        .setUrlId(R.string.cs_sdk_compute_cali_no_login)
                        .setParam(params).setIsTimeout(true));


    }

    /**
     * Sends the values of the last calibration measurement with the user's data to the server and
     * returns the computed bean with code 10007. Inputs are checked first, then calibrateValue
     * must hold a finished run, then the server reply's pm string is parsed into floats.
     */
    @Override
    public void calibrate(final CSCalibrateInfo info, final CSBaseListener listener) {
        Observable.create(new ObservableOnSubscribe<CSChangeCaliValueBean>() {
            @Override
            public void subscribe(final ObservableEmitter<CSChangeCaliValueBean> e) throws Exception {
                // Systolic must lie in 50 to 280 inclusive, else 3407; diastolic in 40 to 240,
                // else 3408.
                if (!(50 <= info.getSys() && info.getSys() <= 280)) {
                    e.onError(new CSOkHttpError(3407, "收缩压不合法，要在[50~280]范围内"));
                    return;
                }
                if (!(40 <= info.getDia() && info.getDia() <= 240)) {
                    e.onError(new CSOkHttpError(3408, "舒张压不合法，要在[40~240]范围内"));
                    return;
                }
                // Systolic must exceed diastolic: 120/80 passes, while 80/80 fails with 3409.
                if (info.getSys() <= info.getDia()) {
                    e.onError(new CSOkHttpError(3409, "舒张压要小于收缩压"));
                    return;
                }
                // Age must lie in 1 to 100 (3437) and height in 0 to 999 (3439).
                if (!(1 <= info.getAge() && info.getAge() <= 100)) {
                    e.onError(new CSOkHttpError(3437, "年龄不合法（不能小于1或者大于100）"));
                    return;
                }
                if (!(0 <= info.getHeight() && info.getHeight() <= 999)) {
                    e.onError(new CSOkHttpError(3439, "身高不合法（不能小于0或者大于999）"));
                    return;
                }
                // Weight must lie in 0 to 999.99 (3438).
                if (info.getWeight() < 0f || info.getWeight() > 999.99f) {
                    e.onError(new CSOkHttpError(3438, "体重不合法（不能小于0或者大于999.99）"));
                    return;
                }

                // agent must be 107, 108 or 109, else 3440.
                if (107 != info.getAgent() && 108 != info.getAgent() && 109 != info.getAgent()) {
                    e.onError(new CSOkHttpError(3440, "性别不合法（不是107,108,109）"));
                    return;
                }

                // Requires a finished calibration run: bptag, a non-empty float array and a
                // positive valid count; a fresh bean fails with 3410.
                if (calibrateValue == null || TextUtils.isEmpty(calibrateValue.getBptag()) || null == calibrateValue.getCaliArray() || 0 >= calibrateValue.getCaliArray().length || 0 >= calibrateValue.getCaliValidCount()) {
                    e.onError(new CSOkHttpError(3410, "没有标定值，请先去标定再来计算"));
                    return;
                }
                // 把c,o串起来
                StringBuffer sBuffer = new StringBuffer();
                float caliValues[] = calibrateValue.getCaliArray();
                // Joins the first caliValidCount values with commas: values 1.5, 2.0 and 3.25 with
                // a count of 2 give "1.5,2.0". When the array is shorter than the count the string
                // stays empty.
                if (null != caliValues && caliValues.length >= calibrateValue.getCaliValidCount() && caliValues.length >= 1) {
                    sBuffer.append(String.valueOf(caliValues[0]));
                    for (int i = 1; i < calibrateValue.getCaliValidCount(); i++) {
                        sBuffer.append(",");
                        sBuffer.append(String.valueOf(caliValues[i]));
                    }
                }
                // caliBuffer keeps a trimmed copy of the joined string.
                caliBuffer.delete(0, caliBuffer.length());
                caliBuffer.append(sBuffer.toString().trim());
                String deviceId = CSDeviceUtils.getIMEI(DraraLorBase.getInstance().appContext);
                // When the IMEI lookup gives an empty id, a fixed literal is sent as the device
                // id.
                if (TextUtils.isEmpty(deviceId)) {
                    deviceId = "Abc124";
                }
                // Only age, agent, height, weight, the joined values, the count, sys, dia, sts and
                // the device id reach the request parameters.
                requestCalibrationCompute(1, 0, 0, info.getAge(), info.getAgent(), info
                        .getHeight(), info.getWeight(), sBuffer.toString(), calibrateValue.
                        getCaliValidCount(), info.getSys(), info.getDia(), calibrateValue.getSts(), calibrateValue.getEts(), calibrateValue.getBptag(),
                        true, deviceId).subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe(new Observer<CSBaseNetResponse>() {
                    @Override
                    public void onNext(CSBaseNetResponse httpResponse) {
                        if (null != httpResponse && null != httpResponse.getData()) {
                            try {
                                // Parses the response data into a bean and splits its pm string
                                // into floats; any exception in this block falls through to 3406.
                                CSChangeCaliValueBean caliValueBean = CSJSONParseUtil.fromJson(httpResponse.getData().toString(), CSChangeCaliValueBean.class);
                                String tmps[] = caliValueBean.getPm().split(",");
                                float valueArry[] = new float[tmps.length];
                                for (int i = 0; i < tmps.length; i++) {
                                    valueArry[i] = Float.valueOf(tmps[i]);
                                }
                                caliValueBean.setCaliArray(valueArry);
                                // The valid count becomes the size field of the server reply, and
                                // the user's inputs are copied into the bean.
                                caliValueBean.setCaliValidCount(caliValueBean.getSize());
                                caliValueBean.setAge(info.getAge());
                                caliValueBean.setAgent(info.getAgent());
                                caliValueBean.setSys(info.getSys());
                                caliValueBean.setDia(info.getDia());
                                caliValueBean.setHeight(info.getHeight());
                                caliValueBean.setWeight(info.getWeight());
                                // pm and pmco are cleared once the floats are in the array.
                                caliValueBean.setPm("");
                                caliValueBean.setPmco("");
                                e.onNext(caliValueBean);
                                e.onComplete();
                                return;
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                        // Null responses, null data and parse failures all end with 3406.
                        e.onError(new CSOkHttpError(3406, "计算标定失败"));
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        //现在不处理，只回传错误码
                        e.onError(throwable);
                    }

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onSubscribe(Disposable d) {

                    }
                });
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Observer<CSChangeCaliValueBean>() {
            @Override
            public void onNext(CSChangeCaliValueBean csChangeCaliValueBean) {
                // The reported bean is the server's; the collected values are discarded, so the
                // next calibrate needs a new calibration measurement.
                calibrateValue = new CSChangeCaliValueBean();
                calibrateFlag = false;
                if (listener != null) {
                    listener.onSuccess(10007, csChangeCaliValueBean);
                }
            }

            @Override
            public void onError(Throwable throwable) {
                if (listener != null) {
                    if (null != throwable && throwable instanceof CSOkHttpError) {
                        listener.onError(10007, ((CSOkHttpError) throwable).getType(), throwable.getMessage());
                    } else {
                        // Errors that are not CSOkHttpError are reported with type 1007.
                        listener.onError(10007, 1007, "计算标定失败");
                    }
                }
            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onSubscribe(Disposable d) {

            }
        });
    }

    /**
     * Chooses the start chain by config type; types that need data check its class first and fall
     * through to error 3496 with code 10008 when it does not match.
     */
    @Override
    public void startMeasure(CSBaseMeasureConfig config, CSMeasureListener listener) {
        if (config != null) {
            switch (config.getType()) {
                case CSBaseMeasureConfig.CS_MEASURE_TYPE_HRV:
                    startOneShotMeasure(listener);
                    return;
                case CSBaseMeasureConfig.CS_MEASURE_TYPE_SINGLE_OXYGEN:
                    startBpMeasure(listener);
                    return;
                case CSBaseMeasureConfig.CS_MEASURE_TYPE_SINGLE:
                    // SINGLE needs a CSChangeCaliValueBean, DYNAMIC_HEART a
                    // CSDynamicHeartMeasureConfig, STEP an Integer and CALIBRATE a
                    // CSCalibrateMeasureConfig.
                    if (null != config.getData() && config.getData() instanceof CSChangeCaliValueBean) {
                        startCalibrationMeasure((CSChangeCaliValueBean) config.getData(), listener);
                        return;
                    }
                    break;
                case CSBaseMeasureConfig.CS_MEASURE_TYPE_DYNAMIC_HEART:
                    if (null != config.getData() && config.getData() instanceof CSDynamicHeartMeasureConfig) {
                        CSDynamicHeartMeasureConfig dynamicHeartConfig = (CSDynamicHeartMeasureConfig) config.getData();
                        startDynamicHrMeasure(dynamicHeartConfig.getMeasureType(), dynamicHeartConfig.getDynamicOrStepType(), dynamicHeartConfig.getInterval(), listener);
                        return;
                    }
                    break;
                case CSBaseMeasureConfig.CS_MEASURE_TYPE_STEP:
                    if (null != config.getData() && config.getData() instanceof Integer) {
                        setStepGoal((Integer) config.getData(), listener);
                        return;
                    }
                    break;
                case CSBaseMeasureConfig.CS_MEASURE_TYPE_MULTI_CALIBRATE_MEASURE:
                    startMultiCalibrateMeasure(listener);
                    return;
                case CSBaseMeasureConfig.CS_MEASURE_TYPE_CALIBRATE:
                    if (null != config.getData() && config.getData() instanceof CSCalibrateMeasureConfig) {
                        startCalibrateMeasure((CSCalibrateMeasureConfig) config.getData(), listener);
                        return;
                    }
                    break;
            }
        }
        // A null config or an unmatched type or data reaches this error.
        if (listener != null) {
            listener.onError(10008, 3496, "不能支持这种测量类型");
        }
    }

    @Override
    public void restartMeasure(CSBaseMeasureConfig config, CSMeasureListener listener) {

    }


    /**
     * Maps each type to a stop path: HRV to 996, SINGLE to 0, SINGLE_OXYGEN to 997, CALIBRATE to 4
     * and MULTI_CALIBRATE_MEASURE to 995, each needing an Integer as the extra stop value.
     */
    @Override
    public void stopMeasure(CSBaseMeasureConfig config, CSBaseListener listener) {
        if (config != null) {
            switch (config.getType()) {
                case CSBaseMeasureConfig.CS_MEASURE_TYPE_HRV:
                    if (null != config.getData() && config.getData() instanceof Integer) {
                        stopRealTimeMeasure(996, (Integer) config.getData(), listener);
                        return;
                    }
                    break;
                case CSBaseMeasureConfig.CS_MEASURE_TYPE_SINGLE:
                    if (null != config.getData() && config.getData() instanceof Integer) {
                        stopRealTimeMeasure(0, (Integer) config.getData(), listener);
                        return;
                    }
                    break;
                case CSBaseMeasureConfig.CS_MEASURE_TYPE_SINGLE_OXYGEN:
                    if (null != config.getData() && config.getData() instanceof Integer) {
                        stopRealTimeMeasure(997, (Integer) config.getData(), listener);
                        return;
                    }
                    break;
                // Dynamic heart rate has its own stop chain and needs no data.
                case CSBaseMeasureConfig.CS_MEASURE_TYPE_DYNAMIC_HEART:
                    stopDynamicHrAndSteps(listener);
                    return;
                // The step type is stopped by sending the step setting with the value 6.
                case CSBaseMeasureConfig.CS_MEASURE_TYPE_STEP:
                    setStepGoal(6, listener);
                    return;
                case CSBaseMeasureConfig.CS_MEASURE_TYPE_CALIBRATE:
                    if (null != config.getData() && config.getData() instanceof Integer) {
                        stopRealTimeMeasure(4, (Integer) config.getData(), listener);
                        return;
                    }
                    break;
                case CSBaseMeasureConfig.CS_MEASURE_TYPE_MULTI_CALIBRATE_MEASURE:
                    if (null != config.getData() && config.getData() instanceof Integer) {
                        stopRealTimeMeasure(995, (Integer) config.getData(), listener);
                        return;
                    }
                    break;
            }
        }

        // A null config, an unknown type or missing Integer data reports 3496 with code 10021.
        if (listener != null) {
            listener.onError(10021, 3496, "不能支持这种测量类型");
        }
    }

    /**
     * Reads recorded data: dynamic heart rate history or the current step count.
     */
    @Override
    public void pauseMeasure(CSBaseMeasureConfig config, CSBaseListener listener) {
        if (config != null) {
            switch (config.getType()) {
                case CSBaseMeasureConfig.CS_MEASURE_TYPE_DYNAMIC_HEART:
                    fetchDynamicHrAndSteps(listener);
                    return;
                case CSBaseMeasureConfig.CS_MEASURE_TYPE_STEP:
                    fetchStepCount(listener);
                    return;
                case CSBaseMeasureConfig.CS_MEASURE_TYPE_SYNC_DYNAMIC_HEART_SETTING:
                    doNothing(listener);
                    break;
            }
        }
        if (listener != null) {
            listener.onError(10035, 3497, "不能支持这种测量数据类型");
        }
    }

    private void doNothing(CSBaseListener listener) {

    }

    /**
     * Second stage of startCalibrateMeasure after the start command is confirmed; it holds the
     * manager, listener and config that CalibrationObservable and CalibrationListener reach
     * through it.
     */
    static class CalibrationMapper implements Function<Integer, ObservableSource<CSMeasureResponse>> {
        final MeasureManager manager;
        final CSMeasureListener listener;
        final CSCalibrateMeasureConfig config;

        CalibrationMapper(MeasureManager mManager, CSMeasureListener csMeasureListener, CSCalibrateMeasureConfig csCalibrateMeasureConfig) {
            this.manager = mManager;
            this.listener = csMeasureListener;
            this.config = csCalibrateMeasureConfig;
        }

        @Override
        public ObservableSource<CSMeasureResponse> apply(Integer object) throws Exception {
            // Removes the start-calibration listener before CalibrationObservable stores a new
            // one.
            if (manager.calibrateListener != null) {
                DraraLorManager.getInstance().removeListener(manager.calibrateListener);
            }
            CSLOG.d(MeasureManager.logTag, "开始标定222");
            return Observable.create(new CalibrationObservable(this));
        }
    }

    static class CalibrationObservable implements ObservableOnSubscribe<CSMeasureResponse> {
        final CalibrationMapper mapper;

        CalibrationObservable(CalibrationMapper mapper) {
            this.mapper = mapper;
        }

        /**
         * Stores the new listener in the manager before the flag check so stop paths and terminal
         * callbacks can find and remove it.
         */
        @Override
        public void subscribe(ObservableEmitter<CSMeasureResponse> emitter) throws Exception {
            mapper.manager.calibrateListener = new CalibrationListener(this, emitter);
            if (mapper.manager.calibrating) {
                DraraLorManager.getInstance().addListener(mapper.manager.calibrateListener);
                try {
                    // The first heartbeat waits up to 4000 ms; later ones are sent from the
                    // listener with 1500 ms.
                    DraraLorManager.getInstance().sendCmd(new ZFHeartBeatCmd(0), 4000L);
                } catch (CSNoInitException e) {
                    e.printStackTrace();
                }
            } else {
                emitter.onComplete();
            }
        }
    }

    /**
     * Keeps the calibration run alive with heartbeats, forwards waves and real-time values, and
     * reassembles the multi-packet 145 calibration data into calibrateValue.
     */
    static class CalibrationListener implements CSCmdListener {
        final CalibrationObservable observable;
        final ObservableEmitter emitter;
        /**
         * Counted heartbeat timeouts, reset when a 146 message arrives.
         */
        int retryCount;
        /**
         * Time of the last counted timeout; timeouts within 1000 ms of it are not counted.
         */
        long lastTimeoutTime;
        /**
         * Floats per packet, taken from the length of packet 1.
         */
        int valuesPerPacket;

        /**
         * Reassembly buffer sized from packet 1, set to null after each round of calibration types
         * above 1.
         */
        private float calibrateValues[];
        /**
         * Bit n-1 is set when packet n arrives.
         */
        private int caliIndexMask;
        /**
         * Count of distinct floats received in the current round.
         */
        private int validCount;
        /**
         * Set once a complete packet set has been received; stops wave forwarding.
         */
        private boolean calibrationDone;

        CalibrationListener(CalibrationObservable observable, ObservableEmitter emitter) {
            this.observable = observable;
            this.emitter = emitter;
            this.retryCount = 0;
            this.valuesPerPacket = 0;
            lastTimeoutTime = 0;
        }

        @Override
        public void onSuccess(int msgtype, Object data) {
            // A 146 message resets the retry count and is answered with a heartbeat.
            if (146 == msgtype) {
                try {
                    retryCount = 0;
                    DraraLorManager.getInstance().sendCmd(new ZFHeartBeatCmd(0), 1500L);
                } catch (CSNoInitException e) {
                    e.printStackTrace();
                }
            } else if (160 == msgtype) {
                // Waves are forwarded with code 10006 until a complete packet set has arrived.
                if (data != null && observable.mapper.listener != null && !calibrationDone) {
                    ZFEcgWaveResponse ecgWaveResponse = (ZFEcgWaveResponse) data;
                    if (ecgWaveResponse != null && ecgWaveResponse.getWaves() != null) {
                        for (ZFEcgWave wave : ecgWaveResponse.getWaves()) {
                            observable.mapper.listener.onMeasuringWave(10006, 160, wave.getWave());
                        }
                    }

                }
            } else if (172 == msgtype) {
                // Type-172 payloads are forwarded whole when not empty.
                if (observable.mapper.listener == null || calibrationDone) {
                    return;
                }
                if (data != null) {
                    ArrayList list = (ArrayList) data;
                    if (list != null && list.size() > 0) {
                        observable.mapper.listener.onMeasuringWave(10006, 172, data);
                    }
                }

            } else if (168 == msgtype) {
                if (data != null && observable.mapper.listener != null && !calibrationDone) {
                    ZFBloodOxygenWaveResponse bloodOxygenWave = (ZFBloodOxygenWaveResponse) data;
                    if (bloodOxygenWave != null && bloodOxygenWave.getWaves() != null) {
                        for (ZFBloodOxygenWave wave : bloodOxygenWave.getWaves()) {
                            observable.mapper.listener.onMeasuringWave(10006,
                                    168, wave.getWave());
                        }
                    }
                }
            } else if (145 == msgtype) {
                CSLOG.d(MeasureManager.logTag, "已经解析到    标定参数" + data.toString());
                ZFCalibrationResponse calibrationResult = (ZFCalibrationResponse) data;
                int total = calibrationResult.getCount();
                int index = calibrationResult.getCurrent();
                // A packet with a total below 1, an index outside 1 to total or no bytes is
                // treated as a calibration error.
                if (total < 1 || index < 1 || index > total || calibrationResult.getCalibrateBytes() == null) {
                    reportCalibrateError();
                    return;
                }
                // Packet 1 starts a new round: mask, count and flag reset, and the buffer sized as
                // total × floats per packet, so a 252-byte first packet with a total of 3 gives 63
                // floats per packet and a 189-float buffer.
                if (index == 1) {
                    caliIndexMask = 0;
                    validCount = 0;
                    calibrationDone = false;
                    valuesPerPacket = calibrationResult.getCalibrateBytes().length / 4;
                    calibrateValues = new float[total * valuesPerPacket];
                }
                // A later packet arriving before any packet 1 finds no buffer and counts as an
                // error.
                if (calibrateValues == null) {
                    reportCalibrateError();
                    return;
                }
                float[] calibrateBytes = CSArrayUtils.byteArraysToFloatArrays(calibrationResult.getCalibrateBytes());
                // The offset is computed in long so a large index cannot overflow; a packet that
                // would run past the buffer, for example one longer than packet 1, counts as an
                // error.
                long offset = (long) (index - 1) * valuesPerPacket;
                if (calibrateBytes == null || offset + calibrateBytes.length > calibrateValues.length) {
                    reportCalibrateError();
                    return;
                }
                // Floats are counted only the first time an index arrives, so a repeated packet is
                // copied again but not counted twice; packets of 63, 63 and 24 floats give 150.
                validCount += ((caliIndexMask >> (index - 1)) & 1) == 0 ? calibrateBytes.length : 0;
                System.arraycopy(calibrateBytes, 0, calibrateValues, (index - 1) * valuesPerPacket, calibrateBytes.length);
                // 每收到一包置对应位，全部置位表示数据完整
                caliIndexMask |= (1 << (index - 1));
                // Completeness is checked only when the packet with the last index arrives; any
                // missing bit leaves the flag false.
                if (total == index) {
                    calibrationDone = true;
                    for (int i = 0; i < total; i++) {
                        if (((caliIndexMask >> i) & 0x1) != 1) {
                            calibrationDone = false;
                        }
                    }
                }
                if (calibrationDone) {
                    CSLOG.i(MeasureManager.logTag, "有效数据个数：" + validCount + ",caliIndex = " + caliIndexMask);
                    // The bean gets the valid count and the first validCount floats, so 150 of a
                    // 189-float buffer are kept.
                    observable.mapper.manager.calibrateValue.setCaliValidCount(validCount);
                    observable.mapper.manager.calibrateValue.setCaliArray(Arrays.copyOfRange(calibrateValues, 0, validCount));
                    CSLOG.i(MeasureManager.logTag, "有效数据个数：" + validCount + ",caliIndex = " + caliIndexMask + "   " + Arrays.toString(calibrateValues));
                    // Calibration types up to 1 finish after one complete set, and the Observer
                    // then reports success.
                    if (observable.mapper.config.getCalibrateType() <= 1) {
                        emitter.onComplete();
                    } else {
                        // Types above 1 reset the round so the next packet 1 starts a new set.
                        caliIndexMask = 0;
                        validCount = 0;
                        calibrationDone = false;
                        // Arrays.toString with the brackets removed turns 1.0 and 2.5 into "1.0,
                        // 2.5".
                        String pm = Arrays.toString(observable.mapper.manager.calibrateValue.getCaliArray())
                                .replaceAll("\\[", "")
                                .replaceAll("]", "");
                        calibrateValues = null;

                        // Type 2 hands the values as bytes to CalibrationManager with stage 3 and
                        // ends the chain only when the returned type is 3; otherwise it keeps
                        // listening for more rounds.
                        if (2 == observable.mapper.config.getCalibrateType()) {
                            int stage = CalibrationManager.getInstance().handleCalibrateData(3,
                                    CSArrayUtils.floatArraysToByteArrays(observable.mapper.manager.calibrateValue.getCaliArray())).getType();
                            if (3 == stage) {
                                emitter.onComplete();
                            }
                            return;
                        }
                        // Other types above 1 append each round to the bean's pm, separated by
                        // ';', and emit a 145 response.
                        if (!TextUtils.isEmpty(observable.mapper.manager.calibrateValue.getPm())) {
                            observable.mapper.manager.calibrateValue.setPm(observable.mapper.manager.calibrateValue.getPm() + ";" + pm);
                            emitter.onNext(new CSMeasureResponse(145, observable.mapper.manager.calibrateValue.getPm() + ";" + pm));
                        } else {
                            observable.mapper.manager.calibrateValue.setPm(pm);
                            emitter.onNext(new CSMeasureResponse(145, pm));
                        }
                    }
                }
            } else if (169 == msgtype) {
                CSLOG.d(MeasureManager.logTag, "已经解析到    实时血氧数据" + data.toString());
                emitter.onNext(new CSMeasureResponse(169, data));
            } else if (167 == msgtype) {
                CSLOG.d(MeasureManager.logTag, "已经解析到    实时脉率数据" + data.toString());
                // Real-time pulse and heart rates are stored in the manager's lists and emitted,
                // as handleMeasureData does.
                observable.mapper.manager.pulseRateList.add(Integer.valueOf(((ZFPulseRateRealTimeResponse) data).getPulseRate()));
                emitter.onNext(new CSMeasureResponse(167, data));
            } else if (162 == msgtype) {
                CSLOG.d(MeasureManager.logTag, "已经解析到    实时心率数据" + data.toString());
                observable.mapper.manager.hrList.add(Integer.valueOf(((ZFHrRealTimeResponse) data).getHr()));
                emitter.onNext(new CSMeasureResponse(162, data));
            } else if (176 == msgtype) {
                CSLOG.d(MeasureManager.logTag, "已经解析到    实时血压数据" + data.toString());
                ZFBpRealTimeResponse bpValue = (ZFBpRealTimeResponse) data;
                emitter.onNext(new CSMeasureResponse(176, bpValue));
            }
        }

        /**
         * For calibration types above 1 a bad packet is only logged and the run keeps listening;
         * for types up to 1 it fails the chain with 3416.
         */
        private void reportCalibrateError() {
            int calibrateType = observable.mapper.config.getCalibrateType();
            if (1 < calibrateType) {
                CSLOG.i(MeasureManager.logTag, "收到PM出错了一个");
            } else {
                emitter.onError(new CSOkHttpError(3416, "标定值出错了"));
            }
        }

        @Override
        public void onError(int msgType, int errorCode, String errorMsg) {
            // Only timeouts on 19 and 146 are handled; other errors are ignored.
            if (19 == msgType || 146 == msgType) {
                CSLOG.d(MeasureManager.logTag, "握手包超时type=" + msgType + "    isCalibrating=" + observable.mapper.manager.calibrating);
                // A timeout counts only if more than 1000 ms have passed since the last counted
                // one; the field starts at 0, so the first timeout always counts.
                if (System.currentTimeMillis() - lastTimeoutTime > 1000) {
                    if (observable.mapper.manager.calibrating) {
                        lastTimeoutTime = System.currentTimeMillis();
                        retryCount++;
                        // The limit is 6 counted timeouts for calibration types above 1 and 3
                        // otherwise: with type 1 the fourth counted timeout gives 4 > 3 and fails
                        // with 3423.
                        if (retryCount > (1 < observable.mapper.config.getCalibrateType() ? 6 : 3)) {
                            CSLOG.e(MeasureManager.logTag, "握手包超时");
                            emitter.onError(new CSOkHttpError(3423, "(" + errorCode + ")" + errorMsg));
                            try {
                                // After failing, a stop of type 27 is sent with no timeout.
                                DraraLorManager.getInstance().sendCmdNoTimeOut(new ZFStopMeasureCmd(27, 0));
                            } catch (CSNoInitException e) {
                                e.printStackTrace();
                            }
                        } else {
                            CSLOG.e(MeasureManager.logTag, "握手包超时重发数目：" + retryCount);
                            try {
                                DraraLorManager.getInstance().sendCmd(new ZFHeartBeatCmd(0), 1500L);
                            } catch (CSNoInitException e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        CSLOG.d(MeasureManager.logTag, "已经停止了，不需要继续  握手包超时type=" + msgType);
                        emitter.onComplete();
                    }
                } else {
                    try {
                        // A timeout within 1000 ms of the last counted one only resends the
                        // heartbeat with sendCmdOnlyByTimeOut and 1000 ms.
                        DraraLorManager.getInstance().sendCmdOnlyByTimeOut(new ZFHeartBeatCmd(0), 1000);
                    } catch (CSNoInitException e) {
                        e.printStackTrace();
                    }
                }

            }
        }
    }

    /**
     * Wake retry stage for startOneShotMeasure, driven by the measuring flag and the bpListener
     * slot. A 7 from the first attempt passes straight on; any other value starts
     * LowPowerExitObservable.
     */
    static class LowPowerExitMapper implements Function<Integer, ObservableSource<Integer>> {
        final MeasureManager manager;

        LowPowerExitMapper(MeasureManager mManager) {
            this.manager = mManager;
        }

        @Override
        public ObservableSource<Integer> apply(Integer object) throws Exception {
            // Removes a retry listener left by an earlier run before deciding.
            if (manager.bpListener != null) {
                DraraLorManager.getInstance().removeListener(manager.bpListener);
            }
            if (7 == object.intValue()) {
                CSLOG.d(MeasureManager.logTag, "已经唤醒了");
                return Observable.just(7);
            } else {
                return Observable.create(new LowPowerExitObservable(this));
            }
        }
    }

    static class LowPowerExitObservable implements ObservableOnSubscribe<Integer> {
        final LowPowerExitMapper mapper;
        int retryCount;

        LowPowerExitObservable(LowPowerExitMapper mapper) {
            this.mapper = mapper;
            this.retryCount = 0;
        }

        /**
         * Sends ZFLowPowerCmd(0) with a 1000 ms timeout only while measuring; otherwise the stage
         * completes empty and ends the chain.
         */
        @Override
        public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
            CSLOG.d(MeasureManager.logTag, "退出低功耗2");
            mapper.manager.bpListener = new LowPowerExitListener(this, emitter);
            if (mapper.manager.measuring) {
                DraraLorManager.getInstance().addListener(mapper.manager.bpListener);
                DraraLorManager.getInstance().sendCmd(new ZFLowPowerCmd(0), 1000L);
            } else {
                emitter.onComplete();
            }
        }
    }

    static class LowPowerExitListener implements CSCmdListener {
        final LowPowerExitObservable observable;
        final ObservableEmitter emitter;

        LowPowerExitListener(LowPowerExitObservable observable, ObservableEmitter emitter) {
            this.observable = observable;
            this.emitter = emitter;
        }

        /**
         * A 226 success emits 6; the next step of startOneShotMeasure ignores the value.
         */
        @Override
        public void onSuccess(int msgType, Object data) {
            if (226 == msgType) {
                emitter.onNext(6);
                emitter.onComplete();
            }
        }

        @Override
        public void onError(int msgtype, int errorCode, String errorMsg) {
            // Timeouts or failures on 114 or 226 resend with a 2000 ms timeout while the count is
            // below 3, and the fourth failure fails the chain; the count lives on the observable.
            if (114 == msgtype || 226 == msgtype) {
                if (observable.retryCount >= 3) {
                    emitter.onError(new CSOkHttpError(errorCode, errorMsg));
                } else {
                    observable.retryCount++;
                    try {
                        DraraLorManager.getInstance().sendCmd(new ZFLowPowerCmd(0), 2000L);
                    } catch (CSNoInitException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Wake retry stage for startCalibrateMeasure, driven by the calibrating flag and the
     * calibrateListener slot; a 7 passes straight on and any other value starts
     * LowPowerWakeObservable.
     */
    static class LowPowerWakeMapper implements Function<Integer, ObservableSource<Integer>> {
        final MeasureManager manager;

        LowPowerWakeMapper(MeasureManager mManager) {
            this.manager = mManager;
        }

        @Override
        public ObservableSource<Integer> apply(Integer object) throws Exception {
            if (manager.calibrateListener != null) {
                DraraLorManager.getInstance().removeListener(manager.calibrateListener);
            }
            // 7 comes from a successful first attempt, so no further command is sent.
            if (7 == object.intValue()) {
                CSLOG.d(MeasureManager.logTag, "已经唤醒了");
                return Observable.just(7);
            } else {
                return Observable.create(new LowPowerWakeObservable(this));
            }
        }
    }

    static class LowPowerWakeObservable implements ObservableOnSubscribe<Integer> {
        final LowPowerWakeMapper mapper;
        int retryCount;

        LowPowerWakeObservable(LowPowerWakeMapper mapper) {
            this.mapper = mapper;
            this.retryCount = 0;
        }

        @Override
        public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
            // Sends ZFLowPowerCmd(0) with a 1000 ms timeout only while calibrating; otherwise it
            // completes empty.
            mapper.manager.calibrateListener = new LowPowerWakeListener(this, emitter);
            if (mapper.manager.calibrating) {
                DraraLorManager.getInstance().addListener(mapper.manager.calibrateListener);
                DraraLorManager.getInstance().sendCmd(new ZFLowPowerCmd(0), 1000L);
            } else {
                emitter.onComplete();
            }
        }
    }

    /**
     * Same retry rules as LowPowerExitListener: a 226 success emits 6, and up to three resends
     * with 2000 ms before failing.
     */
    static class LowPowerWakeListener implements CSCmdListener {
        final LowPowerWakeObservable observable;
        final ObservableEmitter emitter;

        LowPowerWakeListener(LowPowerWakeObservable observable, ObservableEmitter emitter) {
            this.observable = observable;
            this.emitter = emitter;
        }

        @Override
        public void onSuccess(int msgType, Object data) {
            if (226 == msgType) {
                emitter.onNext(6);
                emitter.onComplete();
            }
        }

        @Override
        public void onError(int msgtype, int errorCode, String errorMsg) {
            if (114 == msgtype || 226 == msgtype) {
                if (observable.retryCount >= 3) {
                    emitter.onError(new CSOkHttpError(errorCode, errorMsg));
                } else {
                    observable.retryCount++;
                    try {
                        DraraLorManager.getInstance().sendCmd(new ZFLowPowerCmd(0), 2000L);
                    } catch (CSNoInitException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Measurement stage of startCalibrationMeasure: removes the earlier retry listener, marks
     * calibrationPending and hands over to MeasureStartObservable.
     */
    static class MeasureStartMapper implements Function<CSMeasureResponse, ObservableSource<CSMeasureResponse>> {
        final MeasureManager manager;
        final CSMeasureListener listener;

        MeasureStartMapper(MeasureManager mManager, CSMeasureListener csMeasureListener) {
            this.manager = mManager;
            this.listener = csMeasureListener;
        }

        @Override
        public ObservableSource<CSMeasureResponse> apply(CSMeasureResponse object) throws Exception {
            if (manager.bpListener != null) {
                DraraLorManager.getInstance().removeListener(manager.bpListener);
            }
            // Set here, so it stays false when the chain ends before the measurement phase.
            manager.calibrationPending = true;
            return Observable.create(new MeasureStartObservable(this));
        }
    }

    static class MeasureStartObservable implements ObservableOnSubscribe<CSMeasureResponse> {
        final MeasureStartMapper mapper;

        MeasureStartObservable(MeasureStartMapper mapper) {
            this.mapper = mapper;
        }

        @Override
        public void subscribe(ObservableEmitter<CSMeasureResponse> emitter) throws Exception {
            mapper.manager.bpListener = new MeasureStartListener(this, emitter);
            // The data listener is registered before the flag check and stays registered until a
            // stop removes bpListener.
            DraraLorManager.getInstance().addListener(mapper.manager.bpListener);
            if (mapper.manager.measuring) {
                CSLOG.d(MeasureManager.logTag, "开始监听测量");
                try {
                    DraraLorManager.getInstance().sendCmd(new ZFHeartBeatCmd(0), 4000L);
                } catch (CSNoInitException e) {
                    e.printStackTrace();
                }
                // Emits an empty ZFMeasureResultResponse as 147, which dispatchMeasureResponse
                // reports as onSuccess with code 10008; the stream stays open for data and does
                // not complete here.
                emitter.onNext(new CSMeasureResponse(147, new ZFMeasureResultResponse()));
            } else {
                emitter.onComplete();
            }
        }
    }

    /**
     * Receives every device message during the measurement: successes go to handleMeasureData and
     * heartbeat timeouts are retried with a 1000 ms debounce.
     */
    static class MeasureStartListener implements CSCmdListener {
        final MeasureStartObservable observable;
        final ObservableEmitter emitter;
        int retryCount;
        long lastTimeoutTime;

        MeasureStartListener(MeasureStartObservable observable, ObservableEmitter emitter) {
            this.observable = observable;
            this.emitter = emitter;
            this.retryCount = 0;
            this.lastTimeoutTime = 0;
        }

        @Override
        public void onSuccess(int msgtype, Object data) {
            // Stores the returned count, so a 146 message resets the timeout retries to 0.
            retryCount = observable.mapper.manager.handleMeasureData(emitter, observable.mapper.listener, msgtype, data, retryCount, 10008);
        }

        /**
         * Errors on other message types only resend the heartbeat with sendCmdOnlyByTimeOut and
         * 1000 ms, without counting.
         */
        @Override
        public void onError(int msgType, int errorCode, String errorMsg) {
            if (19 != msgType && 146 != msgType) {
                try {
                    DraraLorManager.getInstance().sendCmdOnlyByTimeOut(new ZFHeartBeatCmd(0), 1000);
                } catch (CSNoInitException e) {
                    e.printStackTrace();
                }
            } else if (System.currentTimeMillis() - lastTimeoutTime > 1000) {
                if (observable.mapper.manager.measuring) {
                    lastTimeoutTime = System.currentTimeMillis();
                    retryCount++;
                    if (retryCount > 3) {
                        CSLOG.e(MeasureManager.logTag, "握手包超时");
                        emitter.onError(new CSOkHttpError(3423, "(" + errorCode + ")" + errorMsg));
                        try {
                            DraraLorManager.getInstance().sendCmdNoTimeOut(new ZFStopMeasureCmd(27, 0));
                        } catch (CSNoInitException e) {
                            e.printStackTrace();
                        }
                    } else {
                        CSLOG.e(MeasureManager.logTag, "握手包超时重发数目：" + retryCount);
                        try {
                            DraraLorManager.getInstance().sendCmd(new ZFHeartBeatCmd(0), 1500L);
                        } catch (CSNoInitException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    CSLOG.d(MeasureManager.logTag, "已经停止了，不需要继续  握手包超时type=" + msgType);
                    emitter.onComplete();
                }
            }
        }
    }
}

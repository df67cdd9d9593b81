package com.draralor.measure.calibrate;

import com.draralor.bean.measure.CSCalibrateMeasureConfig;
import com.draralor.bean.measure.CSChangeCaliValueBean;
import com.draralor.bean.measure.CSMeasureResponse;
import com.draralor.bean.protocol.zf1.bean.cmd.common.ZFSyncDateTimeCmd;
import com.draralor.bean.protocol.zf1.bean.cmd.measure.ZFLowPowerCmd;
import com.draralor.bean.protocol.zf1.bean.cmd.measure.ZFStartMeasureCmd;
import com.draralor.bean.protocol.zf1.bean.response.bloodoxygen.ZFBloodOxygenRealTimeResponse;
import com.draralor.bean.protocol.zf1.bean.response.measure.ZFHrRealTimeResponse;
import com.draralor.bean.protocol.zf1.bean.response.measure.ZFMeasureResultResponse;
import com.draralor.bean.protocol.zf1.bean.response.measure.ZFPulseRateRealTimeResponse;
import com.draralor.bean.protocol.zf1.bean.response.nibp.ZFBpRealTimeResponse;
import com.draralor.bean.protocol.zf1.bean.response.temp.ZFTemperatureResponse;
import com.draralor.measure.MeasureOperator;
import com.draralor.calibrate.CalibrationManager;
import com.draralor.measure.format.RangeFormat;
import com.draralor.network.bean.CSOkHttpError;
import com.draralor.sdk.listener.CSCmdListener;
import com.draralor.sdk.listener.CSMeasureListener;
import com.draralor.three.sdk.CSConnectDeviceManager;
import com.draralor.three.sdk.DraraLorManager;
import com.draralor.utils.CSLOG;
import com.draralor.utils.CSStringUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Drives three device flows as Rx chains: calibration, dynamic blood pressure and dynamic heart
 * rate. Each step registers a CSCmdListener with DraraLorManager and only reacts to its own
 * command type. The listener is removed before a replacement is registered and again when the
 * chain ends.
 */
public class MeasureController implements MeasureOperator {
    static final String TAG = "MeasureController";

    protected CSCmdListener calibrateListener;

    protected CSCmdListener lowPowerListener;

    protected CSCmdListener measureCmdListener;

    protected CSCmdListener syncTimeListener;

    protected CSCmdListener timeoutListener;

    protected CSCmdListener stopListener;

    protected CSCmdListener timeStampListener;

    protected CSCmdListener stepListener;

    protected CSCmdListener bloodOxygenCmdListener;

    protected CSCmdListener bloodOxygenListener;

    protected CSCmdListener bpListener;

    protected CSCmdListener temperatureListener;

    protected CSCmdListener heartRateListener;

    protected CSCmdListener resultListener;

    int measureState = 1;
    protected CSChangeCaliValueBean caliValue = new CSChangeCaliValueBean();

    protected boolean connected = false;

    protected ArrayList<ZFTemperatureResponse> temperatureResponses = new ArrayList<>();

    protected ArrayList<Integer> abnormalStates = new ArrayList<>();


    protected long lastHrTime = 0L;

    protected boolean calibrateRunning = false;
    protected int retryCount = 0;

    /**
     * 当前是否正在测量中
     */
    protected boolean measuring = false;

    /**
     * 当前是否正在校准中
     */
    protected boolean calibrating = false;

    /**
     * 当前是否正在做动态心率
     */
    protected boolean dynamicHrActive = false;

    protected Disposable calibrateDisposable = null;
    protected Disposable calibrateSubscription = null;



    protected long startTime = 0L;


    /**
     * Calibration flow. It checks the connection, registers a listener for command type 16,
     * initialises calibration info and sends the start command. Type 16 success emits 8 into
     * CalibrationMapper, and every outcome is reported under code 10006.
     */
    protected void startCalibrate(CSCalibrateMeasureConfig config, CSMeasureListener listener) {

        /**
         * 如果有上一次开启校准，则先停止
         *
         */
        if (calibrateRunning && calibrateSubscription != null && !calibrateSubscription.isDisposed()) {
            // A running calibration is torn down first, so two chains never fill the same
            // caliValue or report to two listeners at once.
            calibrateSubscription.dispose();
            calibrateSubscription = null;
            calibrateRunning = false;
            if (measureCmdListener != null) {
                DraraLorManager.getInstance().removeListener(measureCmdListener);
            }
        }
        // startTime and the fresh caliValue must be set before subscribing, because the chain
        // below reads caliValue synchronously.
        startTime = System.currentTimeMillis();
        calibrating = true;
        // A new bean per run keeps values from an earlier calibration out of the success check in
        // onComplete.
        caliValue = new CSChangeCaliValueBean();

        // calibrateDisposable is stored in onSubscribe, so this cancels the previous chain even
        // when calibrateRunning was false.
        if (calibrateDisposable != null && !calibrateDisposable.isDisposed()) {
            calibrateDisposable.dispose();
        }

        connected = false;

        Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
                // With no connected device the chain fails at once with type 3405 and sends no
                // command.
                if (!CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState()) {
                    emitter.onError(new CSOkHttpError(3405, "请先连接设备"));
                    return;
                }

                // Only one calibration listener stays registered; an old one would still hold the
                // emitter of a finished chain.
                if (calibrateListener != null) {
                    DraraLorManager.getInstance().removeListener(calibrateListener);
                }

                CSLOG.d(TAG, "开始标定12");
                calibrateListener = new CSCmdListener() {
                    @Override
                    public void onError(int cmdType, int errorCmdType, String errorMsg) {
                        // This listener sees all command responses, so anything other than type 16
                        // is ignored.
                        if (16 == cmdType) {
                            emitter.onError(new CSOkHttpError(errorCmdType, errorMsg));
                        }
                    }

                    @Override
                    public void onSuccess(int cmdType, Object data) {
                        if (16 == cmdType) {
                            CSLOG.d(TAG, "开始标定13");
                            // Emitting 8 and completing hands control to CalibrationMapper; the
                            // value 8 is what that mapper receives.
                            emitter.onNext(8);
                            emitter.onComplete();
                        }
                    }
                };
                DraraLorManager.getInstance().addListener(calibrateListener);

                long sts = System.currentTimeMillis();

                String caliStr = sts + CSStringUtils.getRandomString(7);

                // The same sts goes to caliValue and to initCalibrateInfo, so both share one start
                // time.
                caliValue.setSts(sts);
                // The tag is sts followed by 17 random characters. A 13-digit millisecond value
                // gives a 30-character tag.
                String tag = sts + CSStringUtils.getRandomString(17);
                caliValue.setBptag(tag);

                StringBuffer sb = new StringBuffer(tag);
                // Formats the sequence as two digits, for example 1 becomes "01".
                String seqStr = String.format(Locale.getDefault(), "%02d", 1);

                sb.append(seqStr);

                // If calibrating has already been cleared, the chain completes without sending a
                // start command.
                if (calibrating) {

                    /**
                     * 开始标定
                     */
                    CalibrationManager.getInstance().initCalibrateInfo(config.getDataSource(), sts);

                    // Data sources of 450 and above start with mode 32, lower ones with mode 4.
                    // Both are sent with 4000.
                    if (config.getDataSource() >= 450) {
                        ZFStartMeasureCmd startNIBPCmd = new ZFStartMeasureCmd(32, getSequence());
                        DraraLorManager.getInstance().sendCmd(startNIBPCmd, 4000L);
                    } else {

                        ZFStartMeasureCmd startNIBPCmd = new ZFStartMeasureCmd(4, getSequence());
                        DraraLorManager.getInstance().sendCmd(startNIBPCmd, 4000L);
                    }
                } else {
                    emitter.onComplete();
                }
            }
        })
                .l(new CalibrationMapper(this, listener, config))
                .t(AndroidSchedulers.mainThread())
                .a(new Observer<CSMeasureResponse>() {
                    @Override
                    public void onNext(CSMeasureResponse measureResponse) {
                        if (listener != null) {

                            // Values use two markers. -1 means the field is not part of this
                            // update, and -2 means the device value was formatted as "--".
                            // Unlisted response types are dropped.
                            switch (measureResponse.getType()) {
                                case 145:
                                    // Type 145 reports the current caliValue wrapped with result
                                    // type 10.
                                    listener.onMeasuringValue(10006, new ZFMeasureResultResponse(10, caliValue));
                                    break;
                                case 176:
                                    if (measureResponse.getData() != null && measureResponse.getData() instanceof ZFBpRealTimeResponse) {
                                        ZFBpRealTimeResponse bpRealTimeResponse = (ZFBpRealTimeResponse) measureResponse.getData();
                                        // The systolic check uses both sys and dia. When the
                                        // formatter yields "--", sys is reported as -2.
                                        String sysStr = RangeFormat.formatSystolic(bpRealTimeResponse.getSys(), bpRealTimeResponse.getDia());
                                        int sys = bpRealTimeResponse.getSys();
                                        if ("--".equalsIgnoreCase(sysStr)) {
                                            sys = -2;
                                        }

                                        String diaStr = RangeFormat.formatDiastolic(bpRealTimeResponse.getSys(), bpRealTimeResponse.getDia());

                                        int dia = bpRealTimeResponse.getDia();
                                        if ("--".equalsIgnoreCase(diaStr)) {
                                            dia = -2;
                                        }
                                        listener.onMeasuringValue(10006, new ZFMeasureResultResponse(0, sys, dia, -1, -1, -1));
                                    } else {
                                        // Data of another class reports sys, dia and the
                                        // pulse-rate slot as -2, and the other slots as -1.
                                        listener.onMeasuringValue(10006, new ZFMeasureResultResponse(0, -2, -2, -1, -2, -1));
                                    }

                                    break;
                                case 169:
                                    if (measureResponse.getData() != null && measureResponse.getData() instanceof ZFBloodOxygenRealTimeResponse) {
                                        ZFBloodOxygenRealTimeResponse bloodOxygenRealTimeResponse = (ZFBloodOxygenRealTimeResponse) measureResponse.getData();
                                        String spo2Str = RangeFormat.formatValue20To100(bloodOxygenRealTimeResponse.getValue());
                                        // A value the formatter shows as "--" is sent as -2 in the
                                        // oxygen slot instead of the raw reading.
                                        if (!"--".equals(spo2Str)) {
                                            retryCount = bloodOxygenRealTimeResponse.getValue();
                                            listener.onMeasuringValue(10006, new ZFMeasureResultResponse(0, -1, -1, -1, -1, bloodOxygenRealTimeResponse.getValue()));
                                        } else {
                                            listener.onMeasuringValue(10006, new ZFMeasureResultResponse(0, -1, -1, -1, -1, -2));
                                        }
                                    }
                                    break;
                                case 167:
                                    if (measureResponse.getData() != null && measureResponse.getData() instanceof ZFPulseRateRealTimeResponse) {
                                        String pulseRateStr = RangeFormat.formatValue30To240(((ZFPulseRateRealTimeResponse) measureResponse.getData()).getPulseRate());
                                        if (!"--".equals(pulseRateStr)) {
                                            listener.onMeasuringValue(10006, new ZFMeasureResultResponse(0, -1, -1, -1, ((ZFPulseRateRealTimeResponse) measureResponse.getData()).getPulseRate(), -1));
                                        } else {
                                            listener.onMeasuringValue(10006, new ZFMeasureResultResponse(0, -1, -1, -1, -2, -1));
                                        }
                                    }
                                    break;
                                case 162:
                                    if (measureResponse.getData() != null && measureResponse.getData() instanceof ZFHrRealTimeResponse) {
                                        String hrStr = RangeFormat.formatValueOrDash(((ZFHrRealTimeResponse) measureResponse.getData()).getHr());
                                        if (!"--".equals(hrStr)) {
                                            listener.onMeasuringValue(10006, new ZFMeasureResultResponse(0, -1, -1, ((ZFHrRealTimeResponse) measureResponse.getData()).getHr(), -1, -1));
                                        } else {
                                            listener.onMeasuringValue(10006, new ZFMeasureResultResponse(0, -1, -1, -2, -1, -1));
                                        }
                                    }
                                    break;
                                case 147:
                                    // Type 147 carries the final result and is passed through
                                    // unchanged as a success.
                                    if (measureResponse.getData() != null && measureResponse.getData() instanceof ZFMeasureResultResponse) {
                                        listener.onSuccess(10006, measureResponse.getData());
                                    }
                                    break;
                            }
                        }
                    }

                    @Override
                    public void onComplete() {
                        CSLOG.d(TAG, "");
                        calibrating = false;

                        if (calibrateListener != null) {
                            DraraLorManager.getInstance().removeListener(calibrateListener);
                            calibrateListener = null;
                        }
                        if (listener != null) {
                            // ets is stamped before the success checks, so the bean handed out for
                            // type 2 already holds the end time.
                            caliValue.setEts(System.currentTimeMillis());
                            /**
                             * 过滤校准值，判断是否校准成功
                             */
                            if (5 == config.getCalibrateType() || 7 == config.getCalibrateType()) {
                                if (caliValue != null && caliValue.getCaliByteArray() != null && caliValue.getCaliByteArray().length > 0) {
                                    listener.onSuccess(10006, "标定成功");
                                    return;
                                }
                            }
                            // When neither array holds data, no success or error callback is made.
                            if (caliValue != null && caliValue.getCaliArray() != null && caliValue.getCaliArray().length > 0) {

                                // Type 2 receives the calibration bean itself; every other type
                                // receives only the success text.
                                if (2 == config.getCalibrateType()) {
                                    listener.onSuccess(10006, caliValue);
                                } else {
                                    listener.onSuccess(10006, "标定成功");
                                }

                            }
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        CSLOG.e(TAG, "标定出错了  " + throwable.toString());
                        calibrating = false;
                        if (calibrateListener != null) {
                            DraraLorManager.getInstance().removeListener(calibrateListener);
                            calibrateListener = null;
                        }
                        if (listener != null) {
                            // A CSOkHttpError keeps its own type code. Any other throwable is
                            // reported as 4100.
                            if (throwable instanceof CSOkHttpError) {

                                listener.onError(10006, ((CSOkHttpError) throwable).getType(), throwable.getMessage());
                            } else {
                                listener.onError(10006, 4100, throwable.getMessage());
                            }
                        }
                    }

                    @Override
                    public void onSubscribe(Disposable disposable) {
                        // Kept so the next startCalibrate can cancel this chain.
                        calibrateDisposable = disposable;
                    }
                });

    }

    /**
     * Dynamic blood-pressure flow. It checks the connection, takes the module out of low power,
     * then starts measuring with the given angle through StartMeasureMapper. Results and errors
     * use code 10008.
     */
    protected void startDynamicNibp(int angle, CSMeasureListener listener) {
        measuring = true;
        Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
                CSLOG.i(TAG, "Start startDyanmicNibpMeasure  connectState=" + CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState());
                if (!CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState()) {
                    emitter.onError(new CSOkHttpError(3405, "请先连接设备"));
                    return;
                }

                // The low-power listener is removed here and again in the next step, right before
                // a new one is registered.
                if (lowPowerListener != null) {
                    DraraLorManager.getInstance().removeListener(lowPowerListener);
                }

                emitter.onNext(1);
                emitter.onComplete();


            }
        })
                .z(Schedulers.b())
                .l(new Function<Integer, ObservableSource<Integer>>() {
                    @Override
                    public ObservableSource<Integer> apply(Integer integer) throws Exception {

                        if (lowPowerListener != null) {
                            DraraLorManager.getInstance().removeListener(lowPowerListener);
                        }

                        CSLOG.d(TAG, "首先让模块退出低功耗");

                        return Observable.create(new ObservableOnSubscribe<Integer>() {
                            @Override
                            public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
                                lowPowerListener = new CSCmdListener() {
                                    @Override
                                    public void onSuccess(int cmdType, Object data) {
                                        // Responses of type 114 and 226 both count as the
                                        // low-power reply.
                                        if (114 == cmdType || 226 == cmdType) {
                                            emitter.onNext(7);
                                            emitter.onComplete();
                                        }
                                    }

                                    @Override
                                    public void onError(int cmdType, int errorCmdType, String errorMsg) {
                                        // Failure emits 6 and success emits 7, so
                                        // StartMeasureMapper runs either way.
                                        if (114 == cmdType || 226 == cmdType) {
                                            //不管退出是否成功，都发起测量命令
                                            emitter.onNext(6);
                                            emitter.onComplete();
                                        }
                                    }
                                };
                                DraraLorManager.getInstance().addListener(lowPowerListener);

                                ZFLowPowerCmd lowPowerCmd = new ZFLowPowerCmd(0, getSequence());
                                // The low-power command is sent with mode 0 and 300.
                                DraraLorManager.getInstance().sendCmd(lowPowerCmd, 300L);
                            }
                        });

                    }
                })
                .e(300L, TimeUnit.MILLISECONDS)
                .l(new StartMeasureMapper(this, angle))
                .t(AndroidSchedulers.mainThread())
                .a(new Observer<CSMeasureResponse>() {

                    @Override
                    public void onNext(CSMeasureResponse response) {
                        // Responses without data are not forwarded.
                        if (response.getData() != null) {
                            listener.onSuccess(10008, response.getData());
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        CSLOG.d(TAG, "开启动态测量出错了  " + throwable.toString());

                        if (listener != null) {
                            if (throwable instanceof CSOkHttpError) {
                                listener.onError(10008, ((CSOkHttpError) throwable).getType(), throwable.getMessage());
                            } else {
                                listener.onError(10008, 4100, throwable.getMessage());
                            }
                        }


                        // The listener is removed on both error and completion, so a failed start
                        // leaves none behind.
                        if (lowPowerListener != null) {
                            DraraLorManager.getInstance().removeListener(lowPowerListener);
                            lowPowerListener = null;
                        }

                    }

                    @Override
                    public void onComplete() {

                        if (lowPowerListener != null) {
                            DraraLorManager.getInstance().removeListener(lowPowerListener);
                            lowPowerListener = null;
                        }
                        CSLOG.d(TAG, "开启动态测量结束  onComplete  ");

                    }

                    @Override
                    public void onSubscribe(Disposable disposable) {

                    }
                });

    }

    /**
     * Dynamic heart-rate flow. It checks the connection, validates the interval and syncs device
     * time, then StartDynamicHrStepFunction starts the measurement. Results use code 10026.
     */
    protected void startDynamicHeartRate(int dataSource, int device, int time, CSMeasureListener listener) {
        dynamicHrActive = true;
        Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
                if (!CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState()) {
                    emitter.onError(new CSOkHttpError(3405, "请先连接设备"));
                    return;
                }


                // 间隔只允许 5,10,15,20,30,60,120,240
                if (!(5 == time || 10 == time || 15 == time || 20 == time || 30 == time || 60 == time || 120 == time || 240 == time)) {
                    emitter.onError(new CSOkHttpError(3473, "5的整数倍，5,10,15,20,30,60,120,240"));
                    return;
                }

                // One time-sync listener at a time; an earlier one would still hold the emitter of
                // another chain.
                if (syncTimeListener != null) {
                    DraraLorManager.getInstance().removeListener(syncTimeListener);
                }

                CSLOG.d(TAG, "开始同步时间");
                syncTimeListener = new CSCmdListener() {
                    @Override
                    public void onError(int cmdType, int errorCmdType, String errorMsg) {
                        if (4 == cmdType) {
                            // The command type is prefixed to the message, so a failure reads as
                            // "4" followed by the device text.
                            emitter.onError(new CSOkHttpError(errorCmdType, cmdType + errorMsg));
                        }
                    }

                    @Override
                    public void onSuccess(int cmdType, Object data) {
                        if (4 == cmdType) {
                            CSLOG.d(TAG, "同步时间成功");
                            // A sync reply arriving after the chain was disposed emits nothing.
                            if (!emitter.isDisposed()) {
                                emitter.onNext(4);
                                emitter.onComplete();
                            }
                        }
                    }
                };
                DraraLorManager.getInstance().addListener(syncTimeListener);
                // Time is synced before the heart-rate start, and the next step only runs after
                // type 4 succeeds.
                ZFSyncDateTimeCmd cmd = new ZFSyncDateTimeCmd(getSequence());

                DraraLorManager.getInstance().sendCmd(cmd, 4000L);
            }
        })
                .l(new StartDynamicHrStepFunction(this, dataSource, device, time))
                .t(AndroidSchedulers.mainThread())
                .a(new Observer<CSMeasureResponse>() {
                    // Intermediate responses are not reported; the listener only hears completion
                    // or error.
                    @Override
                    public void onNext(CSMeasureResponse measureResponse) {
                    }

                    @Override
                    public void onError(Throwable throwable) {

                        CSLOG.e(TAG, "开启动态心率出错了  " + throwable.toString());

                        dynamicHrActive = false;
                        if (syncTimeListener != null) {
                            DraraLorManager.getInstance().removeListener(syncTimeListener);
                            syncTimeListener = null;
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
                    public void onComplete() {

                        CSLOG.e(TAG, "开启动态心率成功  onComplete");
                        // dynamicHrActive is cleared on completion as well as on error, so it is
                        // true only while the start sequence runs.
                        dynamicHrActive = false;
                        if (syncTimeListener != null) {
                            DraraLorManager.getInstance().removeListener(syncTimeListener);
                            syncTimeListener = null;
                        }

                        if (listener != null) {

                            listener.onSuccess(10026, "开启动态心率成功");

                        }


                    }

                    @Override
                    public void onSubscribe(Disposable disposable) {

                    }
                });

    }

}

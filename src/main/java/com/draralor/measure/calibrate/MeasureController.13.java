package com.draralor.measure.calibrate;

import com.draralor.bean.CSNoInitException;
import com.draralor.bean.measure.CSMeasureResponse;
import com.draralor.bean.protocol.zf1.bean.cmd.common.ZFHeartBeatCmd;
import com.draralor.bean.protocol.zf1.bean.cmd.measure.ZFLowPowerCmd;
import com.draralor.bean.protocol.zf1.bean.response.bloodoxygen.ZFBloodOxygenDeviceStatusResponse;
import com.draralor.bean.protocol.zf1.bean.response.bloodoxygen.ZFBloodOxygenRealTimeResponse;
import com.draralor.bean.protocol.zf1.bean.response.bloodoxygen.ZFBloodOxygenWave;
import com.draralor.bean.protocol.zf1.bean.response.bloodoxygen.ZFBloodOxygenWaveResponse;
import com.draralor.bean.protocol.zf1.bean.response.ecg.ZFEcgLeadStateResponse;
import com.draralor.bean.protocol.zf1.bean.response.ecg.ZFEcgWave;
import com.draralor.bean.protocol.zf1.bean.response.ecg.ZFEcgWaveResponse;
import com.draralor.bean.protocol.zf1.bean.response.measure.DrinkReport;
import com.draralor.bean.protocol.zf1.bean.response.measure.EvaluationReport;
import com.draralor.bean.protocol.zf1.bean.response.measure.ZFHeartRateAbnormalResponse;
import com.draralor.bean.protocol.zf1.bean.response.measure.ZFHrRealTimeResponse;
import com.draralor.bean.protocol.zf1.bean.response.measure.ZFHrvResultBean;
import com.draralor.bean.protocol.zf1.bean.response.measure.ZFMeasureResultResponse;
import com.draralor.bean.protocol.zf1.bean.response.measure.ZFPulseRateRealTimeResponse;
import com.draralor.bean.protocol.zf1.bean.response.nibp.ZFBpRealTimeResponse;
import com.draralor.bean.protocol.zf1.bean.response.temp.ZFTemperatureResponse;
import com.draralor.measure.format.RangeFormat;
import com.draralor.measure.MeasureOperator;
import com.draralor.jni.HRVJni;
import com.draralor.network.bean.CSOkHttpError;
import com.draralor.sdk.listener.CSBaseListener;
import com.draralor.sdk.listener.CSCmdListener;
import com.draralor.sdk.listener.CSMeasureListener;
import com.draralor.three.sdk.CSConnectDeviceManager;
import com.draralor.three.sdk.DraraLorManager;
import com.draralor.utils.CSLOG;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Shared measurement logic. It turns device frames into emitted responses and listener callbacks,
 * and collects rates and states during a measurement.
 */
public class MeasureController implements MeasureOperator {

    static final String TAG = MeasureController.class.getSimpleName();

    /**
     * 指令序列号
     */
    int measureState = 1;

    protected CSCmdListener measureCmdListener;
    protected CSCmdListener bloodOxygenCmdListener;
    protected CSCmdListener stepListener;
    protected CSCmdListener stopListener;
    protected CSCmdListener timeoutListener;

    protected CSCmdListener calibrateListenerN;
    protected CSCmdListener calibrateListener2;
    protected CSCmdListener calibrateListener3;
    protected CSCmdListener calibrateListenerG;

    protected CSCmdListener bpListener;
    protected CSCmdListener bloodPressureListener;
    protected CSCmdListener bloodOxygenListener;

    /**
     * 测量过程中收集到的数据
     */
    protected ArrayList<Integer> heartRates = new ArrayList<>();
    protected ArrayList<Integer> pulseRates = new ArrayList<>();
    protected ArrayList<ZFTemperatureResponse> temperatureResponses = new ArrayList<>();
    protected ArrayList<Integer> abnormalStates = new ArrayList<>();

    protected int current_blood_oxygen_value = 0;

    protected boolean flagM = false;

    /**
     * Routes one parsed device frame by its type code. Most types go to the emitter as a
     * CSMeasureResponse, but wave types 160, 168 and 172 go straight to the listener. The return
     * value is onceGainHR unchanged, except 0 for a heartbeat. Types 169, 167, 162, 176, 203 and
     * 154 cast and dereference value with no null check, so callers must pass a non-null object of
     * the matching response class.
     */
    protected int dispatchMeasureResponse(ObservableEmitter<CSMeasureResponse> e, CSMeasureListener listener, final int type, Object value, int onceGainHR, int measureType) {
        // Each heartbeat is answered at once with a heartbeat command (1500 ms timeout). If the
        // SDK is not initialised, the exception is only printed.
        if (146 == type) {// 心跳包
            try {
                CSLOG.d(TAG, "收到心跳包 " + value.toString());
                DraraLorManager.getInstance().sendCmd(new ZFHeartBeatCmd(0, getSequence()), 1500L);
            } catch (CSNoInitException ex) {
                ex.printStackTrace();
            }
            return 0;
        } else if (160 == type) {//  实时ECG数据

            // Waves are dropped when there is no listener to receive them.
            if (null != value && null != listener) {
                ZFEcgWaveResponse ecgWaveResponse = (ZFEcgWaveResponse) value;
                if (null != ecgWaveResponse && null != ecgWaveResponse.getWaves()) {
                    for (ZFEcgWave wave : ecgWaveResponse.getWaves()) {
                        listener.onMeasuringWave(measureType, 160, wave.getWave());
                    }
                }

            }
        } else if (189 == type) {//  实时体温数据
            if (null != value && null != listener) {
                ZFTemperatureResponse response = (ZFTemperatureResponse) value;
                // Readings are kept for later use as well as emitted.
                if (null != response && null != temperatureResponses) {
                    temperatureResponses.add(response);
                    e.onNext(new CSMeasureResponse(189, response));
                }
            }
        } else if (191 == type) {
            // Although this only emits, nothing is emitted when listener is null.
            if (null != value && null != listener) {
                e.onNext(new CSMeasureResponse(191, value));
            }
        } else if (172 == type) {
            if (null != value && null != listener) {
                // value must be an ArrayList. An empty list is not forwarded.
                if (((ArrayList<?>) value).size() > 0) {
                    listener.onMeasuringWave(measureType, 172, value);
                }
            }
        } else if (168 == type) {
            if (null != value && null != listener) {
                ZFBloodOxygenWaveResponse bloodOxygenWaveResponse = (ZFBloodOxygenWaveResponse) value;
                if (null != bloodOxygenWaveResponse && null != bloodOxygenWaveResponse.getWaves()) {
                    for (ZFBloodOxygenWave wave : bloodOxygenWaveResponse.getWaves()) {
                        // Only for measureType 10033, each pulse wave sample is also fed to
                        // HRVJni.hrvProcForPulse. Positive results are reported as wave type 1000,
                        // ahead of the raw sample.
                        if (10033 == measureType) {
                            int resHrv = HRVJni.hrvProcForPulse(wave.getWave());
                            if (resHrv > 0) {
                                listener.onMeasuringWave(measureType, 1000, resHrv);
                            }
                        }
                        listener.onMeasuringWave(measureType, 168, wave.getWave());
                    }
                }
            }
        } else if (169 == type) {//  实时血氧数据
            CSLOG.d(TAG, "已经解析到    实时血氧数据" + value.toString());
            e.onNext(new CSMeasureResponse(169, value));
        } else if (167 == type) {//  实时脉率数据
            CSLOG.d(TAG, "已经解析到    实时脉率数据" + value.toString());
            pulseRates.add(((ZFPulseRateRealTimeResponse) value).getPulseRate());
            e.onNext(new CSMeasureResponse(167, value));
        } else if (162 == type) {//  实时心率数据
            CSLOG.d(TAG, "已经解析到    实时心率数据" + value.toString());
            heartRates.add(((ZFHrRealTimeResponse) value).getHr());
            e.onNext(new CSMeasureResponse(162, value));

        } else if (176 == type) {
            CSLOG.d(TAG, "已经解析到    实时血压数据" + value.toString());
            ZFBpRealTimeResponse result = (ZFBpRealTimeResponse) value;
            e.onNext(new CSMeasureResponse(176, result));
        } else if (203 == type) {//  心率异常状态
            ZFHeartRateAbnormalResponse response1 = (ZFHeartRateAbnormalResponse) value;
            // Abnormal states are only collected, not emitted.
            abnormalStates.add(response1.getState());
        } else if (161 == type) {//  ECG电极状态
            if (null != value && value instanceof ZFEcgLeadStateResponse) {
                final ZFEcgLeadStateResponse elsr = (ZFEcgLeadStateResponse) value;
                // ECG type 0 sets flagM, and nothing here clears it. Both branches emit the same
                // response.
                if (elsr.getEcgType() == 0) {
                    flagM = true;
                    e.onNext(new CSMeasureResponse(161, elsr));
                } else {

                    e.onNext(new CSMeasureResponse(161, elsr));

                }

            }
        } else if (171 == type) {// 血氧状态
            if (null != value && value instanceof ZFBloodOxygenDeviceStatusResponse) {
                e.onNext(new CSMeasureResponse(171, (ZFBloodOxygenDeviceStatusResponse) value));
            }
        } else if (155 == type) {// 评估报告
            if (null != value && value instanceof EvaluationReport) {
                e.onNext(new CSMeasureResponse(155, (EvaluationReport) value));
            }
        } else if (157 == type) {// 呼吸
            // Every collected reading is stored here before any range check. Out-of-range values
            // are filtered only later in notifyMeasureResult, so averageHeartRate also counts
            // them.
            if (null != value && value instanceof Integer) {
                CSLOG.d(TAG, "已经解析到" + "    实时呼吸率数据" + value.toString());
                e.onNext(new CSMeasureResponse(157, (Integer) value));
            }
        } else if (163 == type) {// 心电节律指数
            if (null != value && value instanceof Integer) {
                CSLOG.d(TAG, "已经解析到" + "    实时心电节律数据" + value.toString());
                e.onNext(new CSMeasureResponse(163, (Integer) value));
            }
        } else if (152 == type) {// hrv结果
            if (null != value && value instanceof ZFHrvResultBean) {
                CSLOG.d(TAG, "已经解析到" + "    实时hrv数据" + value.toString());
                e.onNext(new CSMeasureResponse(152, (ZFHrvResultBean) value));
            }
        } else if (154 == type) {
            CSLOG.d(TAG, "已经解析到" + "    实时饮酒指数数据" + value.toString());
            final DrinkReport report = (DrinkReport) value;
            e.onNext(new CSMeasureResponse(154, report));
        }
        return onceGainHR;
    }

    /**
     * Turns an emitted response into a listener callback, keyed on the response type. 147 goes to
     * onSuccess, and every other known type goes to onMeasuringValue as a ZFMeasureResultResponse.
     * The six-argument form carries one value slot per reading. A slot holds -1 when that reading
     * is not part of the message, and -2 when RangeFormat rejected it as "--".
     */
    protected void notifyMeasureResult(CSMeasureListener listener, CSMeasureResponse csMeasureResponse, int type) {
        if (null == csMeasureResponse || null == listener) {
            return;
        }
        switch (csMeasureResponse.getType()) {
            case 189:// 体温测量结果

                if (null != csMeasureResponse.getData()) {
                    listener.onMeasuringValue(type, new ZFMeasureResultResponse(102, csMeasureResponse.getData()));
                }

                break;
            case 157://  呼吸率测量结果
                if (null != csMeasureResponse.getData() && csMeasureResponse.getData() instanceof Integer) {
                    listener.onMeasuringValue(type, new ZFMeasureResultResponse(104, (Integer) csMeasureResponse.getData()));
                }
                break;
            case 163://  心电节律测量结果
                if (null != csMeasureResponse.getData() && csMeasureResponse.getData() instanceof Integer) {
                    listener.onMeasuringValue(type, new ZFMeasureResultResponse(106, (Integer) csMeasureResponse.getData()));
                }
                break;
            case 147:// 测量完成
                if (null != csMeasureResponse.getData() && csMeasureResponse.getData() instanceof ZFMeasureResultResponse) {
                    listener.onSuccess(type, csMeasureResponse.getData());
                }
                break;
            case 191:

                if (null != csMeasureResponse.getData()) {
                    listener.onMeasuringValue(type, new ZFMeasureResultResponse(108, csMeasureResponse.getData()));
                }
                break;
            case 154:// 饮酒指数
                if (null != csMeasureResponse.getData() && csMeasureResponse.getData() instanceof DrinkReport) {
                    ZFMeasureResultResponse resultResponse = new ZFMeasureResultResponse();
                    resultResponse.setDrinking_index(((DrinkReport) csMeasureResponse.getData()).getResult());
                    resultResponse.setResultType(101);
                    listener.onMeasuringValue(type, resultResponse);
                }
                break;
            case 155:// 评估报告
                if (null != csMeasureResponse.getData() && csMeasureResponse.getData() instanceof EvaluationReport) {
                    EvaluationReport evaluationReport = (EvaluationReport) csMeasureResponse.getData();
                    listener.onMeasuringValue(type, new ZFMeasureResultResponse(103, evaluationReport));
                }
                break;
            case 152:// HRV
                if (null != csMeasureResponse.getData() && csMeasureResponse.getData() instanceof ZFHrvResultBean) {
                    ZFHrvResultBean hrvResultBean = (ZFHrvResultBean) csMeasureResponse.getData();
                    listener.onMeasuringValue(type, new ZFMeasureResultResponse(105, hrvResultBean));
                }
                break;
            case 145:
                if (null != csMeasureResponse.getData()) {
                    listener.onMeasuringValue(type, new ZFMeasureResultResponse(10, csMeasureResponse.getData()));
                }
                break;
            case 161://  电极状态数据
                if (null != csMeasureResponse.getData() && csMeasureResponse.getData() instanceof ZFEcgLeadStateResponse) {
                    final ZFEcgLeadStateResponse elsr = (ZFEcgLeadStateResponse) csMeasureResponse.getData();
                    // Lead-off flag is 1 if any of the LL, LA, RA or V lead states is nonzero. The
                    // overload flag is 1 if any of the three ECG overload values is nonzero.
                    listener.onMeasuringValue(type, new ZFMeasureResultResponse(4, elsr.getLlLeadState() != 0 ||
                            elsr.getLaLeadState() != 0 ||
                            elsr.getRaLeadState() != 0 ||
                            elsr.getvLeadState() != 0 ? 1 : 0,
                            elsr.getOverloadEcg1() != 0 || elsr.getOverloadEcg2() != 0 || elsr.getOverloadEcg3() != 0 ? 1 : 0, elsr.getEcgType()));
                }

                break;
            case 167://  脉率数据
                if (null != csMeasureResponse.getData() && csMeasureResponse.getData() instanceof ZFPulseRateRealTimeResponse) {
                    // Pulse rate counts as valid only in the range accepted by formatValue30To240.
                    // Otherwise -2 is sent in its slot.
                    if (!"--".equals(RangeFormat.formatValue30To240(((ZFPulseRateRealTimeResponse) csMeasureResponse.getData()).getPulseRate()))) {
                        ZFMeasureResultResponse resultResponse = new ZFMeasureResultResponse(0, -1, -1, -1, ((ZFPulseRateRealTimeResponse) csMeasureResponse.getData()).getPulseRate(), -1);
                        listener.onMeasuringValue(type, resultResponse);
                    } else {
                        ZFMeasureResultResponse resultResponse = new ZFMeasureResultResponse(0, -1, -1, -1, -2, -1);
                        listener.onMeasuringValue(type, resultResponse);
                    }

                }
                break;
            case 162://  心率数据
                if (null != csMeasureResponse.getData() && csMeasureResponse.getData() instanceof ZFHrRealTimeResponse) {
                    if (!"--".equals(RangeFormat.formatValueOrDash(((ZFHrRealTimeResponse) csMeasureResponse.getData()).getHr()))) {
                        ZFMeasureResultResponse resultResponse = new ZFMeasureResultResponse(0, -1, -1, ((ZFHrRealTimeResponse) csMeasureResponse.getData()).getHr(), -1, -1);
                        listener.onMeasuringValue(type, resultResponse);
                    } else {
                        ZFMeasureResultResponse resultResponse = new ZFMeasureResultResponse(0, -1, -1, -2, -1, -1);
                        listener.onMeasuringValue(type, resultResponse);
                    }
                }
                break;
            case 176://  实时血压
                if (null != csMeasureResponse.getData() && csMeasureResponse.getData() instanceof ZFBpRealTimeResponse) {
                    ZFBpRealTimeResponse bpRealTimeResponse = ((ZFBpRealTimeResponse) csMeasureResponse.getData());

                    // Systolic is judged by the pair check and diastolic by its own check. One
                    // reading can therefore come out valid while the other is -2.
                    int sysValue = "--".equalsIgnoreCase(RangeFormat.formatPressurePair(bpRealTimeResponse.getSys(), bpRealTimeResponse.getDia())) ? -2 : bpRealTimeResponse.getSys();
                    int diaValue = "--".equalsIgnoreCase(RangeFormat.formatDiastolic(bpRealTimeResponse.getSys(), bpRealTimeResponse.getDia())) ? -2 : bpRealTimeResponse.getDia();
                    ZFMeasureResultResponse resultResponse = new ZFMeasureResultResponse(0, sysValue, diaValue, -1, -1, -1);
                    listener.onMeasuringValue(type, resultResponse);


                } else {
                    // Missing or mistyped blood pressure data still produces a callback. Systolic,
                    // diastolic and pulse are all marked -2.
                    ZFMeasureResultResponse resultResponse = new ZFMeasureResultResponse(0, -2, -2, -1, -2, -1);
                    listener.onMeasuringValue(type, resultResponse);
                }

                break;
            case 169://  血氧
                if (null != csMeasureResponse.getData() && csMeasureResponse.getData() instanceof ZFBloodOxygenRealTimeResponse) {
                    ZFBloodOxygenRealTimeResponse oxygenRealTimeResponse = ((ZFBloodOxygenRealTimeResponse) csMeasureResponse.getData());
                    if (!"--".equals(RangeFormat.formatValue20To100(oxygenRealTimeResponse.getValue()))) {
                        // Only in-range readings overwrite this field, so it always holds the last
                        // valid oxygen value, 0 until one arrives.
                        current_blood_oxygen_value = oxygenRealTimeResponse.getValue();
                        ZFMeasureResultResponse resultResponse = new ZFMeasureResultResponse(0, -1, -1, -1, -1, oxygenRealTimeResponse.getValue());
                        listener.onMeasuringValue(type, resultResponse);
                    } else {
                        ZFMeasureResultResponse resultResponse = new ZFMeasureResultResponse(0, -1, -1, -1, -1, -2);
                        listener.onMeasuringValue(type, resultResponse);
                    }
                }
                break;
            case 206:
                if (null != csMeasureResponse.getData()) {
                    listener.onMeasuringValue(type, new ZFMeasureResultResponse(107, csMeasureResponse.getData()));
                }
                break;
            case 171: // 血氧设备状态
                if (null != csMeasureResponse.getData() && csMeasureResponse.getData() instanceof ZFBloodOxygenDeviceStatusResponse) {
                    ZFBloodOxygenDeviceStatusResponse deviceStatusResponse = (ZFBloodOxygenDeviceStatusResponse) csMeasureResponse.getData();
                    // The finger flag is 1 when either fingerState or state equals 1.
                    listener.onMeasuringValue(type, new ZFMeasureResultResponse(5, deviceStatusResponse.getFingerState() == 1 || deviceStatusResponse.getState() == 1 ? 1 : 0, 0, 0,
                            deviceStatusResponse.getExceptionType()));
                }
                break;
            default:
                break;
        }
    }

    // 先退出低功耗，延时后再获取定时测量设置
    protected void getTimedMeasureSetting(final int type, CSBaseListener listener) {

        Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> e) throws Exception {
                // Fails early with 3405 when no device is connected, before any listener is
                // registered.
                if (!CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState()) {
                    e.onError(new CSOkHttpError(3405, "请先连接设备"));
                    return;
                }
                // Drop any earlier stopListener before replacing it. Otherwise two listeners would
                // answer the same 226 reply and emit on a stale emitter.
                if (null != stopListener) {
                    DraraLorManager.getInstance().removeListener(stopListener);
                }
                CSLOG.d(TAG, "getAutoNibpHeartTempSetting退出低功耗");

                stopListener = new CSCmdListener() {
                    boolean received = false;

                    @Override
                    public void onError(int cmd, int errorCode, String message) {
                        if (114 == cmd || 226 == cmd) {
                            e.onNext(6);
                            e.onComplete();
                        }
                    }

                    @Override
                    public void onSuccess(int cmd, Object value) {
                        if (226 == cmd) {
                            received = true;
                            e.onNext(7);
                            e.onComplete();
                        }
                    }
                };
                DraraLorManager.getInstance().addListener(stopListener);
                ZFLowPowerCmd cmd = new ZFLowPowerCmd(0, getSequence());
                DraraLorManager.getInstance().sendCmd(cmd, 300L);
            }
        }).subscribeOn(Schedulers.io())
                .delay(300L, TimeUnit.MILLISECONDS)
                .flatMap(new GetDynamicDataFunction(this, type))
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<CSMeasureResponse>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(CSMeasureResponse csMeasureResponse) {
                // The listener is removed on both the success and the error path. Each run leaves
                // no command listener registered once it ends.
                if (null != stopListener) {
                    DraraLorManager.getInstance().removeListener(stopListener);
                    stopListener = null;
                }
                if (null != listener) {
                    if (null != csMeasureResponse && null != csMeasureResponse.getData()) {
                        listener.onSuccess(10073, csMeasureResponse.getData());
                    } else {
                        listener.onSuccess(10073, null);
                    }
                }

            }

            @Override
            public void onError(Throwable e) {
                CSLOG.e(TAG, "获取定时测量设置失敗  " + e.toString());
                if (null != stopListener) {
                    DraraLorManager.getInstance().removeListener(stopListener);
                    stopListener = null;
                }
                if (null != listener) {
                    if (e instanceof CSOkHttpError) {
                        listener.onError(10073, ((CSOkHttpError) e).getType(), e.getMessage());
                    } else {
                        // Errors that are not CSOkHttpError, such as those thrown by the send
                        // calls or the flatMap, are reported with the generic code 4100. All
                        // results use request code 10073.
                        listener.onError(10073, 4100, e.getMessage());
                    }
                }

            }

            @Override
            public void onComplete() {
                CSLOG.d(TAG, "获取定时测量设置  onComplete");
            }
        });
    }

    /**
     * Mean of the collected heart rates, 0 when none were collected. The sum is a long so many
     * readings cannot overflow int. Integer division truncates, e.g. 70, 71, 73 sum to 214, and
     * 214 / 3 gives 71.
     */
    protected int averageHeartRate() {
        if (null == heartRates || heartRates.size() == 0) {
            return 0;
        }
        long hr = 0;
        for (int i = 0; i < heartRates.size(); i++) {
            hr += heartRates.get(i);
        }
        return (int) (hr / heartRates.size());
    }

    /**
     * Returns measureState as is. Nothing in this class writes it, so commands sent from here
     * carry 1 unless it is changed elsewhere.
     */
    public int getSequence() {
        return measureState;
    }

}

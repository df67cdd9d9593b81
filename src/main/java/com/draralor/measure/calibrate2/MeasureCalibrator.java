package com.draralor.measure.calibrate2;

import com.draralor.bean.CSNoInitException;
import com.draralor.bean.measure.CSMeasureResponse;
import com.draralor.bean.protocol.zf1.bean.cmd.common.ZFHeartBeatCmd;
import com.draralor.bean.protocol.zf1.bean.cmd.measure.ZFClearDeviceCalibrateInfoCmd;
import com.draralor.bean.protocol.zf1.bean.response.bloodoxygen.ZFBloodOxygenDeviceStatusResponse;
import com.draralor.bean.protocol.zf1.bean.response.bloodoxygen.ZFBloodOxygenRealTimeResponse;
import com.draralor.bean.protocol.zf1.bean.response.bloodoxygen.ZFBloodOxygenWave;
import com.draralor.bean.protocol.zf1.bean.response.bloodoxygen.ZFBloodOxygenWaveResponse;
import com.draralor.bean.protocol.zf1.bean.response.ecg.ZFEcgLeadStateResponse;
import com.draralor.bean.protocol.zf1.bean.response.ecg.ZFEcgWave;
import com.draralor.bean.protocol.zf1.bean.response.ecg.ZFEcgWaveResponse;
import com.draralor.bean.protocol.zf1.bean.response.measure.ZFHeartRateAbnormalResponse;
import com.draralor.bean.protocol.zf1.bean.response.measure.ZFHrRealTimeResponse;
import com.draralor.bean.protocol.zf1.bean.response.measure.ZFMeasureResultResponse;
import com.draralor.bean.protocol.zf1.bean.response.measure.ZFPulseRateRealTimeResponse;
import com.draralor.bean.protocol.zf1.bean.response.measure.ZFSyncMeasureNibpResultResponse;
import com.draralor.bean.protocol.zf1.bean.response.nibp.ZFBpRealTimeResponse;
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
import com.yc.utesdk.ble.open.UteBleClient;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

/**
 * 测量项目校准
 */
public class MeasureCalibrator implements MeasureOperator {
    static final String TAG = "a";
    CSCmdListener measureListener;
    CSCmdListener startMeasureListener;
    CSCmdListener stopMeasureListener;
    CSCmdListener pauseMeasureListener;
    CSCmdListener restartMeasureListener;
    CSCmdListener calibrateListener;
    CSCmdListener syncResultListener;
    CSCmdListener heartBeatListener;
    CSCmdListener ecgWaveListener;
    CSCmdListener spo2Listener;
    CSCmdListener bpListener;
    CSCmdListener hrListener;
    protected CSCmdListener cmdListener;
    CSCmdListener deviceStatusListener;
    CSCmdListener waveListener;
    CSCmdListener realTimeListener;
    Disposable disposable3;
    boolean isMeasuring = false;
    boolean pendingFlag = false;
    private int retryCount = 0;
    private boolean flagG = false;
    boolean readyFlag = false;
    boolean busyFlag = false;
    boolean doneFlag = false;
    boolean activeFlag = false;
    private boolean stoppedFlag = false;
    Disposable disposable = null;
    Disposable disposable2 = null;
    private Disposable measureDisposable = null;
    private ArrayList<Integer> cachedValues = new ArrayList<>();
    Disposable syncDisposable = null;

    /**
     * Subscribes to realtime data and forwards only events with what 1001 to listener as success
     * 1001. The stream never completes on its own. It ends through disposal, or through an error
     * when no device is connected.
     */
    private void subscribeRealTimeData(int dataType, CSBaseListener listener) {
        // Only one realtime subscription may be live. The previous one is disposed before a new
        // one is built, so a listener never gets events from two streams.
        if (disposable3 != null) {
            disposable3.dispose();
            disposable3 = null;
        }

        Observable.create(new ObservableOnSubscribe<CSMeasureResponse>() {
            @Override
            public void subscribe(ObservableEmitter<CSMeasureResponse> emitter) throws Exception {
                boolean isConnect = CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState();
                if (!isConnect) {
                    emitter.onError(new CSOkHttpError(3405, "请先连接设备"));
                    return;
                }

                // Disposing disposable3 calls neither onComplete nor onError, so a listener left
                // by an earlier call is removed here before its replacement is registered.
                if (null != realTimeListener) {
                    DraraLorManager.getInstance().removeListener(realTimeListener);
                }
                realTimeListener = new CSCmdListener() {
                    @Override
                    public void onSuccess(int what, Object obj) {
                        // Every other event code reaching this listener is dropped.
                        if (what == 1001) {
                            emitter.onNext(new CSMeasureResponse(1001, obj));
                        }
                    }

                    // Command errors are ignored, so a failing device does not end the stream.
                    @Override
                    public void onError(int what, int code, String msg) {
                    }
                };
                DraraLorManager.getInstance().addListener(realTimeListener);

            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<CSMeasureResponse>() {
            @Override
            public void onSubscribe(Disposable d) {
                disposable3 = d;
            }

            @Override
            public void onNext(CSMeasureResponse response) {
                if (listener != null) {
                    listener.onSuccess(1001, response.getData());
                }
            }

            @Override
            public void onComplete() {
                CSLOG.d(TAG, "监听实时数据  onComplete");
                if (null != realTimeListener) {
                    DraraLorManager.getInstance().removeListener(realTimeListener);
                    realTimeListener = null;
                }
            }

            @Override
            public void onError(Throwable e) {
                CSLOG.d(TAG, "监听实时数据失败  " + e.toString());
                if (null != realTimeListener) {
                    DraraLorManager.getInstance().removeListener(realTimeListener);
                    realTimeListener = null;
                }
                if (listener != null) {
                    // A CSOkHttpError supplies its own type as the error code. Any other throwable
                    // is reported with code 4100. Both are reported under 10107.
                    if (e instanceof CSOkHttpError) {
                        listener.onError(10107, ((CSOkHttpError) e).getType(), e.getMessage());
                    } else {
                        listener.onError(10107, 4100, e.getMessage());
                    }
                }
            }
        });

    }

    /**
     * Clears calibration both through the UTE SDK and with the ZF clear command. Success (10061)
     * is reported only when a reply with what 13 arrives. A not-connected device fails with 3405
     * before anything is sent.
     */
    private void clearCalibrateInfo(CSBaseListener baseListener) {
        Observable.create(new ObservableOnSubscribe<CSMeasureResponse>() {
            @Override
            public void subscribe(final ObservableEmitter<CSMeasureResponse> emitter) throws Exception {
                boolean isConnect = CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState();
                if (!isConnect) {
                    emitter.onError(new CSOkHttpError(3405, "请先连接设备"));
                    return;
                }
                //执行清除设备标定
                if (null != clearCalibrateListener) {
                    DraraLorManager.getInstance().removeListener(clearCalibrateListener);
                }
                clearCalibrateListener = new CSCmdListener() {

                    @Override
                    public void onError(int what, int code, String msg) {
                        // Only what 13 is taken as the answer to the clear command. Errors for
                        // other commands do not fail this request.
                        if (what == 13) {
                            emitter.onError(new CSOkHttpError(code, msg));
                        }
                    }

                    @Override
                    public void onSuccess(int what, Object obj) {
                        if (what == 13) {
                            emitter.onNext(new CSMeasureResponse(13, obj));
                            // Completing right after the value lets onComplete unregister
                            // clearCalibrateListener, so a later reply cannot emit again.
                            emitter.onComplete();
                        }
                    }
                };
                //等待200毫秒
                try {
                    // The wait runs on the io thread. An interruption is swallowed and the clear
                    // still proceeds.
                    Thread.sleep(200L);
                } catch (Exception e) {
                }
                // The listener is registered before either clear request is sent, so the reply
                // cannot arrive before someone is listening.
                DraraLorManager.getInstance().addListener(clearCalibrateListener);

                //通过UTE SDK清除标定
                UteBleClient.getUteBleClient().getUteBleConnection().csbpResetCalibrateInfo();
                //发送清除设备标定指令
                DraraLorManager.getInstance().sendCmdOnlyByTimeOut(new ZFClearDeviceCalibrateInfoCmd(0), 3000L);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<CSMeasureResponse>() {
            // No Disposable is kept, so a clear request cannot be cancelled from this class once
            // started.
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(CSMeasureResponse response) {
                if (baseListener != null) {
                    baseListener.onSuccess(10061, "清除成功");
                }
            }

            @Override
            public void onComplete() {
                CSLOG.d(TAG, "发送清除设备标定成功  onComplete");
                if (null != clearCalibrateListener) {
                    DraraLorManager.getInstance().removeListener(clearCalibrateListener);
                    clearCalibrateListener = null;
                }
            }

            @Override
            public void onError(Throwable e) {
                CSLOG.d(TAG, "发送清除设备标定失败  " + e.toString());
                if (null != clearCalibrateListener) {
                    DraraLorManager.getInstance().removeListener(clearCalibrateListener);
                    clearCalibrateListener = null;
                }
                if (baseListener != null) {
                    if (e instanceof CSOkHttpError) {
                        baseListener.onError(10061, ((CSOkHttpError) e).getType(), e.getMessage());
                    } else {
                        baseListener.onError(10061, 4100, e.getMessage());
                    }
                }
            }
        });
    }

    CSCmdListener clearCalibrateListener;

    private StringBuffer logBuffer = new StringBuffer();
    private ArrayList<Integer> hrValues = new ArrayList<>(); //HR数据
    private ArrayList<Integer> ecgSamples = new ArrayList<>(); //脉率数据
    private ArrayList<Integer> heartRateAbnormalStates = new ArrayList<>(); //心率异常状态
    private long lastSyncTime = 0;

    long counterK = 0, counterL = 0, counterM = 0;

    /**
     * Routes one device event. Heartbeats return 0; every other code returns typeValue unchanged.
     * Wave events go straight to measurelistener, while values and lead state go through emitter.
     * A 1001 result also completes the emitter.
     */
    final int dispatchMeasureData(ObservableEmitter<CSMeasureResponse> emitter, CSMeasureListener measurelistener, int what, Object obj, final int typeValue, int measureType) {
        int type = typeValue;
        if (146 == what) { //心跳包
            try {
                CSLOG.d(TAG, "收到心跳包 " + obj.toString());
                // Every heartbeat is answered with a heartbeat command. If the SDK is not
                // initialised, the exception is only printed and dispatch continues.
                DraraLorManager.getInstance().sendCmd(new ZFHeartBeatCmd(0), 1500L);
            } catch (CSNoInitException e) {
                e.printStackTrace();
            }
            type = 0;
        } else if (160 == what) { //心电波形
            if (null != obj && null != measurelistener) {
                ZFEcgWaveResponse ecgWaveResponse = (ZFEcgWaveResponse) obj;
                if (null != ecgWaveResponse && null != ecgWaveResponse.getWaves()) {
                    for (ZFEcgWave wave : ecgWaveResponse.getWaves()) {
                        measurelistener.onMeasuringWave(measureType, 160, wave.getWave());
                    }
                }
            }
        } else if (172 == what) {
            // The payload for 172 is assumed to be a list and is passed on only when it is
            // non-empty.
            if (null != obj && null != measurelistener && ((ArrayList<?>) obj).size() > 0) {
                measurelistener.onMeasuringWave(measureType, 172, obj);
            }
        } else if (168 == what) { //血氧波形
            if (null != obj && null != measurelistener) {
                ZFBloodOxygenWaveResponse bloodOxygenWaveResponse = (ZFBloodOxygenWaveResponse) obj;
                if (null != bloodOxygenWaveResponse && null != bloodOxygenWaveResponse.getWaves()) {
                    for (ZFBloodOxygenWave wave : bloodOxygenWaveResponse.getWaves()) {
                        // Only for measureType 10033 is each oximeter wave also run through
                        // HRVJni.hrvProcForPulse. Positive results are reported as wave type 1000
                        // before the raw wave, which is always reported as 168.
                        if (measureType == 10033) {
                            int result = HRVJni.hrvProcForPulse(wave.getWave());
                            if (result > 0) {
                                measurelistener.onMeasuringWave(measureType, 1000, result);
                            }
                        }
                        measurelistener.onMeasuringWave(measureType, 168, wave.getWave());
                    }
                }
            }
        } else if (169 == what) { //SPO2实时
            // obj must be non-null here and in the value branches below, because toString and the
            // casts run without a check.
            CSLOG.d(TAG, "已经解析到    实时血氧数据" + obj.toString());
            emitter.onNext(new CSMeasureResponse(169, obj));
        } else if (167 == what) { //脉率值
            CSLOG.d(TAG, "已经解析到    实时脉率数据" + obj.toString());
            // Collects pulse rates, not ECG samples, into ecgSamples.
            ecgSamples.add(((ZFPulseRateRealTimeResponse) obj).getPulseRate());
            emitter.onNext(new CSMeasureResponse(167, obj));
        } else if (162 == what) { //心率值
            CSLOG.d(TAG, "已经解析到    实时心率数据" + obj.toString());
            // Every realtime heart rate is kept, and averageHeartRate averages these values.
            hrValues.add(((ZFHrRealTimeResponse) obj).getHr());
            emitter.onNext(new CSMeasureResponse(162, obj));
        } else if (176 == what) { //血压值
            CSLOG.d(TAG, "已经解析到    实时血压数据" + obj.toString());
            ZFBpRealTimeResponse bpRealTimeResponse = (ZFBpRealTimeResponse) obj;
            // The realtime pressure is rewrapped with only sys and dia set and every other field
            // 0. notifyMeasuringValue therefore takes its first branch for 176.
            ZFSyncMeasureNibpResultResponse measureNibpResponse = new ZFSyncMeasureNibpResultResponse(0, "", bpRealTimeResponse.getSys(), bpRealTimeResponse.getDia(), 0, 0, 0, 0);
            emitter.onNext(new CSMeasureResponse(176, measureNibpResponse));
        } else if (203 == what) { //心率异常
            ZFHeartRateAbnormalResponse heartRateAbnormalResponse = (ZFHeartRateAbnormalResponse) obj;
            // Abnormal heart rate states are only recorded, never emitted.
            heartRateAbnormalStates.add(heartRateAbnormalResponse.getState());
        } else if (161 == what) { //心电导联状态
            if (null != obj && obj instanceof ZFEcgLeadStateResponse) {
                ZFEcgLeadStateResponse ecgLeadStateResponse = (ZFEcgLeadStateResponse) obj;
                // flagG is set only when ecgType is 0. The lead state is emitted in both cases.
                if (ecgLeadStateResponse.getEcgType() == 0) {
                    flagG = true;
                    emitter.onNext(new CSMeasureResponse(161, ecgLeadStateResponse));
                } else {
                    emitter.onNext(new CSMeasureResponse(161, ecgLeadStateResponse));
                }
            }
        } else if (1001 == what) { //测量结果
            // The final result ends the stream. A 1001 with any other payload type is ignored and
            // does not complete it.
            if (null != obj && obj instanceof ZFSyncMeasureNibpResultResponse) {
                ZFSyncMeasureNibpResultResponse measureNibpResponse = (ZFSyncMeasureNibpResultResponse) obj;
                emitter.onNext(new CSMeasureResponse(1001, measureNibpResponse));
                emitter.onComplete();
            }
        }
        return type;
    }

    /**
     * Converts an emitted response into a ZFMeasureResultResponse. Fields an event does not carry
     * are -1. A value rejected by RangeFormat ("--") becomes -2. The first argument is 0 for
     * realtime values, 3 for the final result, 4 for ECG leads, 5 for the oximeter sensor and 10
     * for 145.
     */
    private void notifyMeasuringValue(CSMeasureListener measurelistener, CSMeasureResponse response, int type) {
        if (null == response || null == measurelistener) {
            return;
        }
        switch (response.getType()) {
            case 145: //实时返回
                if (null != response.getData()) {
                    measurelistener.onMeasuringValue(type, new ZFMeasureResultResponse(10, response.getData()));
                }
                break;
            case 147: //测量结果
                if (response.getData() != null && response.getData() instanceof ZFMeasureResultResponse) {
                    measurelistener.onSuccess(type, response.getData());
                }
                break;
            case 161: //心电的实时响应
                if (response.getData() != null && response.getData() instanceof ZFEcgLeadStateResponse) {
                    ZFEcgLeadStateResponse bean = (ZFEcgLeadStateResponse) response.getData();
                    // status is 0 only when all four lead states are 0. overLoad is 1 when any of
                    // the three ECG channels reports overload.
                    int status = bean.getLlLeadState() == 0 && bean.getLaLeadState() == 0 && bean.getRaLeadState() == 0 && bean.getvLeadState() == 0 ? 0 : 1;
                    int overLoad = bean.getOverloadEcg1() != 0 || bean.getOverloadEcg2() != 0 || bean.getOverloadEcg3() != 0 ? 1 : 0;
                    measurelistener.onMeasuringValue(type, new ZFMeasureResultResponse(4, status, overLoad, bean.getEcgType()));
                }
                break;
            case 162://心率实时响应
                if (null != response.getData() && response.getData() instanceof ZFHrRealTimeResponse) {
                    String formatHR = RangeFormat.formatValueOrDash(((ZFHrRealTimeResponse) response.getData()).getHr());
                    if (!"--".equals(formatHR)) {
                        measurelistener.onMeasuringValue(type, new ZFMeasureResultResponse(0, -1, -1, ((ZFHrRealTimeResponse) response.getData()).getHr(), -1, -1));
                    } else {
                        measurelistener.onMeasuringValue(type, new ZFMeasureResultResponse(0, -1, -1, -2, -1, -1));
                    }
                }
                break;
            case 167://脉率实时响应
                if (null != response.getData() && response.getData() instanceof ZFPulseRateRealTimeResponse) {
                    String formatPR = RangeFormat.formatValue30To240(((ZFPulseRateRealTimeResponse) response.getData()).getPulseRate());
                    if (!"--".equals(formatPR)) {
                        measurelistener.onMeasuringValue(type, new ZFMeasureResultResponse(0, -1, -1, -1, ((ZFPulseRateRealTimeResponse) response.getData()).getPulseRate(), -1));
                    } else {
                        measurelistener.onMeasuringValue(type, new ZFMeasureResultResponse(0, -1, -1, -1, -2, -1));
                    }
                }
                break;
            case 1001://测量完成后的完整结果
                if (response.getData() != null && response.getData() instanceof ZFSyncMeasureNibpResultResponse) {
                    ZFSyncMeasureNibpResultResponse measureNibpResponse = (ZFSyncMeasureNibpResultResponse) response.getData();
                    // The final result's hr is passed twice, filling both the heart rate and the
                    // pulse rate slots.
                    measurelistener.onMeasuringValue(type, new ZFMeasureResultResponse(3, measureNibpResponse.getSys(), measureNibpResponse.getDia(),
                            measureNibpResponse.getHr(), measureNibpResponse.getHr(), measureNibpResponse.getSpo2(), measureNibpResponse.getTime()));
                }
                break;
            case 176://血压的实时响应
                if (response.getData() != null && response.getData() instanceof ZFSyncMeasureNibpResultResponse) {
                    ZFSyncMeasureNibpResultResponse measureNibpResponse = (ZFSyncMeasureNibpResultResponse) response.getData();
                    String formatSys = RangeFormat.formatSystolic(measureNibpResponse.getSys(), measureNibpResponse.getDia());
                    String formatDia = RangeFormat.formatDiastolic(measureNibpResponse.getSys(), measureNibpResponse.getDia());
                    // Systolic and diastolic are each checked against both values. A pair rejected
                    // by RangeFormat turns one or both into -2 while the other fields are kept.
                    int sys = "--".equalsIgnoreCase(formatSys) ? -2 : measureNibpResponse.getSys();
                    int dia = "--".equalsIgnoreCase(formatDia) ? -2 : measureNibpResponse.getDia();
                    measurelistener.onMeasuringValue(type, new ZFMeasureResultResponse(0, sys, dia,
                            measureNibpResponse.getHr(), measureNibpResponse.getHr(), measureNibpResponse.getSpo2(), measureNibpResponse.getTime()));
                } else if (response.getData() != null && response.getData() instanceof ZFBpRealTimeResponse) {
                    ZFBpRealTimeResponse bpRealTimeResponse = (ZFBpRealTimeResponse) response.getData();
                    String formatSys = RangeFormat.formatSystolic(bpRealTimeResponse.getSys(), bpRealTimeResponse.getDia());
                    String formatDia = RangeFormat.formatDiastolic(bpRealTimeResponse.getSys(), bpRealTimeResponse.getDia());
                    int sys = "--".equalsIgnoreCase(formatSys) ? -2 : bpRealTimeResponse.getSys();
                    int dia = "--".equalsIgnoreCase(formatDia) ? -2 : bpRealTimeResponse.getDia();
                    measurelistener.onMeasuringValue(type, new ZFMeasureResultResponse(0, sys, dia, -1, -1, -1));
                } else {
                    // An unrecognised payload reports systolic, diastolic and pulse as -2.
                    measurelistener.onMeasuringValue(type, new ZFMeasureResultResponse(0, -2, -2, -1, -2, -1));
                }
                break;
            case 169://血氧的实时响应
                if (response.getData() != null && response.getData() instanceof ZFBloodOxygenRealTimeResponse) {
                    ZFBloodOxygenRealTimeResponse bloodOxygenRealTimeResponse = (ZFBloodOxygenRealTimeResponse) response.getData();
                    String formatValue = RangeFormat.formatValue20To100(bloodOxygenRealTimeResponse.getValue());
                    if (!"--".equals(formatValue)) {
                        // retryCount holds the latest SpO2 value that passed the 20 to 100 range
                        // check.
                        retryCount = bloodOxygenRealTimeResponse.getValue();
                        measurelistener.onMeasuringValue(type, new ZFMeasureResultResponse(0, -1, -1, -1, -1, bloodOxygenRealTimeResponse.getValue()));
                    } else {
                        measurelistener.onMeasuringValue(type, new ZFMeasureResultResponse(0, -1, -1, -1, -1, -2));
                    }
                }
                break;
            case 171://血氧传感器状态
                if (response.getData() != null && response.getData() instanceof ZFBloodOxygenDeviceStatusResponse) {
                    ZFBloodOxygenDeviceStatusResponse deviceStatusResponse = (ZFBloodOxygenDeviceStatusResponse) response.getData();
                    // status is 1 when either the finger state or the sensor state is 1, otherwise
                    // 0.
                    int status = deviceStatusResponse.getFingerState() == 1 || deviceStatusResponse.getState() == 1 ? 1 : 0;
                    measurelistener.onMeasuringValue(type, new ZFMeasureResultResponse(5, status, 0, 0));
                }
                break;
            default:
                break;
        }
    }

    /**
     * Integer mean of the collected heart rates, truncated, or 0 when none were collected. The sum
     * is a long so that many samples cannot overflow it. For example, 72, 73 and 75 give 220 / 3 =
     * 73.
     */
    final int averageHeartRate() {
        if (hrValues == null || hrValues.size() == 0) {
            return 0;
        }
        long count = 0;
        for (int i = 0; i < hrValues.size(); i++) {
            count += hrValues.get(i);
        }
        return (int) (count / hrValues.size());
    }
}

/*
 * Implements MeasureOperator as a singleton that maps a CSBaseMeasureConfig type onto one of
 * several device flows: calibration, blood pressure, SpO2 and ECG measurement, dynamic heart rate
 * and SpO2 switching, step setting, record sync and server-side PCO calibration. Most flows are
 * RxJava chains. Each stage registers a CSCmdListener with DraraLorManager, sends a command
 * through DraraLorManager or the UTE BLE connection, and turns matching reply codes into emitter
 * events. The stages share listener fields, which each stage replaces and the terminal observer
 * removes, plus the isMeasuring and flagE flags and the hrValues, ecgSamples and
 * heartRateAbnormalStates buffers. Terminal observers report to the caller's listener with a fixed
 * result code for each flow.
 */
package com.draralor.measure.calibrate2;

import com.draralor.bean.CSNoInitException;
import com.draralor.bean.device.CSDeviceInfo;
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
import com.draralor.bean.protocol.zf1.bean.cmd.common.ZFSendResponseCmd;
import com.draralor.bean.protocol.zf1.bean.cmd.measure.ZFEndSyncDataCmd;
import com.draralor.bean.protocol.zf1.bean.cmd.measure.ZFGetDynamicHrAndStepDataCmd;
import com.draralor.bean.protocol.zf1.bean.cmd.measure.ZFGetSyncDataCmd;
import com.draralor.bean.protocol.zf1.bean.cmd.measure.ZFGetSyncDataStateCmd;
import com.draralor.bean.protocol.zf1.bean.cmd.measure.ZFLowPowerCmd;
import com.draralor.bean.protocol.zf1.bean.cmd.measure.ZFStartSyncDataCmd;
import com.draralor.bean.protocol.zf1.bean.response.common.ZFBatchDataResponse;
import com.draralor.bean.protocol.zf1.bean.response.measure.ZFDynamicHrAndStepBeanResponse;
import com.draralor.bean.protocol.zf1.bean.response.measure.ZFDynamicHrAndStepResponse;
import com.draralor.bean.protocol.zf1.bean.response.measure.ZFMeasureSyncDataStateResponse;
import com.draralor.bean.protocol.zf1.bean.response.measure.ZFStepNumberBean;
import com.draralor.connect.three.ute.UteConnectManager;
import com.draralor.three.sdk.DraraLorAccountManager;
import com.draralor.utils.CSDateFormatUtil;
import com.draralor.utils.CSPreferenceSettingUtils;
import com.yc.utesdk.bean.StepOneHourInfo;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;
import android.text.TextUtils;
import com.draralor.bean.protocol.zf1.bean.cmd.measure.ZFSendMeasureUserInfoCmd;
import com.draralor.bean.protocol.zf1.bean.cmd.measure.ZFStartMeasureCmd;
import com.draralor.bean.protocol.zf1.bean.response.common.ZFSportDataResponse;
import com.draralor.crypto.AesCipherUtils;
import com.draralor.calibrate.CalibrationManager;
import com.draralor.three.bean.CSUserInfo;
import com.draralor.utils.CSHex;
import com.draralor.utils.CSJSONParseUtil;
import com.yc.utesdk.bean.DeviceParametersInfo;
import com.draralor.bean.protocol.zf1.bean.cmd.measure.ZFStartMeasureDynamicSpo2Cmd;
import com.draralor.bean.protocol.zf1.bean.response.measure.ZFDynamicSpo2Response;
import com.draralor.utils.CSStringUtils;
import java.util.Locale;
import com.draralor.utils.CSMd5Utils;
import com.draralor.bean.protocol.zf1.bean.cmd.measure.ZFStartMeasureDynamicHrAndStepCmd;
import com.draralor.device.setting.DeviceSettingController;
import com.draralor.calibrate.PcoApi;
import com.draralor.network.bean.CSBaseNetResponse;
import com.draralor.three.bean.CSCalibrateInfo;
import com.draralor.three.sdk.DraraLorBase;
import com.draralor.bean.protocol.zf1.bean.cmd.common.ZFSendSyncIndexCmd;
import com.draralor.bean.protocol.zf1.bean.response.common.ZFSleepDataResponse;
import com.draralor.bean.protocol.zf1.bean.response.measure.DrinkReport;
import com.draralor.bean.protocol.zf1.bean.response.measure.ZFDynamicSpo2BeanResponse;
import com.draralor.bean.protocol.zf1.bean.response.measure.ZFHrvResultBean;
import com.yc.utesdk.bean.BloodPressureInfo;
import com.yc.utesdk.bean.CSBPHeartRateAndOxygenInfo;
import com.yc.utesdk.bean.HeartRateInfo;
import com.yc.utesdk.bean.OxygenInfo;
import com.yc.utesdk.bean.SleepInfo;
import com.yc.utesdk.bean.SleepStateInfo;
import com.yc.utesdk.bean.SportsDataInfo;
import com.yc.utesdk.bean.SportsHeartRateInfo;
import com.yc.utesdk.bean.StepOneDayAllInfo;
import java.util.List;
import com.draralor.bean.protocol.zf1.bean.response.license.ZFLicenseResponse;
import com.draralor.bean.measure.CSBaseMeasureConfig;
import com.draralor.bean.measure.CSCalibrateMeasureConfig;
import com.draralor.bean.measure.CSDynamicHeartMeasureConfig;

/**
 * 测量项目校准
 * <p>
 * Drives calibration and sport-record sync over the device link. Each step registers a
 * CSCmdListener and then sends a command, and the listener turns reply types into the next step.
 * <p>
 * Runs the device measurement flows: dynamic heart rate, dynamic SpO2, ECG and blood pressure.
 * Each flow is a chain of steps. Its final observer clears the flow's state flag and unregisters
 * the command listener it left behind, on both completion and error.
 * <p>
 * 测量和标定类
 * <p>
 * Measurement operator. syncMeasureData pulls stored UTE device records in a fixed step order and
 * hands each one to the caller as a CSMeasureResponse.
 * <p>
 * Calibrates through the PCO server and optionally writes the resulting coefficients to the
 * connected device. It also prepares ECG measurement by sending user info, and starts SDK data
 * syncs by type.
 */
public class MeasureCalibrator implements MeasureOperator {
    /**
     * Log tag passed to the CSLOG calls in this class; syncMeasureData also logs some lines under
     * the separate tag "SYNC".
     */
    static final String TAG = MeasureCalibrator.class.getSimpleName();
    //测量监听
    CSCmdListener measureListener;
    CSCmdListener startMeasureListener;
    CSCmdListener stopMeasureListener;
    CSCmdListener pauseMeasureListener;
    CSCmdListener restartMeasureListener;
    /**
     * Holds the listener of the stopDynamicHeartRate flow, which waits for reply 20. That flow
     * removes it and sets the field to null on error or completion.
     */
    CSCmdListener calibrateListener;   // 动态心率测量
    CSCmdListener syncResultListener;
    CSCmdListener heartBeatListener;
    CSCmdListener ecgWaveListener;
    CSCmdListener spo2Listener;
    CSCmdListener bpListener;
    CSCmdListener hrListener;
    protected CSCmdListener cmdListener;
    CSCmdListener deviceStatusListener;
    CSCmdListener waveListener;
    /**
     * Listener registered by subscribeRealTimeData. A new subscription removes the earlier one
     * before adding its own, so at most one of them forwards 1001 results at a time.
     */
    CSCmdListener realTimeListener;
    /**
     * Subscription of the latest subscribeRealTimeData call; the next call disposes it.
     */
    Disposable disposable3;
    /**
     * True while a measurement chain runs. Send stages check it and complete without an item when
     * it is false, which ends the chain without sending anything further. Terminal observers set
     * it back to false.
     */
    boolean isMeasuring = false;
    boolean heartBeatStarted = false;
    boolean pendingFlag = false;
    private int retryCount = 0;
    private boolean flagG = false;
    boolean readyFlag = false;
    boolean busyFlag = false;
    boolean doneFlag = false;
    boolean activeFlag = false;
    private boolean stoppedFlag = false;
    /**
     * Subscription of the live startMeasure or startOneKeyNibpMeasure chain. Both methods dispose
     * it before starting, so starting either one cancels a running chain of the other.
     */
    Disposable disposable = null;
    /**
     * Subscription of the latest stopMeasure call. startCalibrate disposes it when finished is set
     * and the stop flow is still subscribed.
     */
    Disposable disposable2 = null;
    /**
     * Subscription of the running startCalibrate chain; the next startCalibrate call disposes it
     * before building its own.
     */
    Disposable measureDisposable = null;
    private ArrayList<Integer> cachedValues = new ArrayList<>();
    Disposable syncDisposable = null;

    /**
     * Streams real-time pressure results to the listener. Each what 1001 reply from
     * DraraLorManager reaches listener.onSuccess with code 1001 on the main thread. The stream has
     * no end of its own: the device listener ignores errors, so it stays open until the next call
     * disposes it. A missing connection ends it with onError(10107, 3405, ...).
     */
    private void subscribeRealTimeData(int dataType, CSBaseListener listener) {
        // Dispose the previous subscription first, so an older caller stops receiving values once
        // this one starts.
        if (disposable3 != null) {
            disposable3.dispose();
            disposable3 = null;
        }

        Observable.create(new ObservableOnSubscribe<CSMeasureResponse>() {
            @Override
            public void subscribe(ObservableEmitter<CSMeasureResponse> emitter) throws Exception {
                // Checked on the io thread at subscribe time. Without a connection no listener is
                // added, and the observer reports 3405 through onError.
                boolean isConnect = CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState();
                if (!isConnect) {
                    emitter.onError(new CSOkHttpError(3405, "请先连接设备"));
                    return;
                }

                // Remove the listener left by an earlier call before the field is replaced.
                // Otherwise DraraLorManager would keep delivering to an emitter nobody observes.
                if (null != realTimeListener) {
                    DraraLorManager.getInstance().removeListener(realTimeListener);
                }
                realTimeListener = new CSCmdListener() {
                    @Override
                    public void onSuccess(int what, Object obj) {
                        // Only what 1001 is forwarded; every other reply code is ignored.
                        // Device-side errors are not turned into stream errors because onError
                        // below is empty.
                        if (what == 1001) {
                            emitter.onNext(new CSMeasureResponse(1001, obj));
                        }
                    }

                    @Override
                    public void onError(int what, int code, String msg) {
                    }
                };
                // This listener is the only output of the source. subscribe returns right after
                // registering, and items arrive whenever DraraLorManager calls onSuccess.
                DraraLorManager.getInstance().addListener(realTimeListener);

            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<CSMeasureResponse>() {
            @Override
            public void onSubscribe(Disposable d) {
                // Keep the subscription so the next subscribeRealTimeData call can dispose it.
                disposable3 = d;
            }

            @Override
            public void onNext(CSMeasureResponse response) {
                if (listener != null) {
                    // Forwards the raw reply object under code 1001, not the CSMeasureResponse
                    // wrapper.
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
                // Remove the device listener before reporting, so a later reply cannot reach this
                // terminated emitter.
                if (null != realTimeListener) {
                    DraraLorManager.getInstance().removeListener(realTimeListener);
                    realTimeListener = null;
                }
                if (listener != null) {
                    // A CSOkHttpError passes its own type as the error code. Any other throwable
                    // is reported as 4100 with its message.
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
     * Clears the calibration held on the device; restartMeasure calls it after the server side is
     * cleared. It resets calibration through the UTE connection, sends
     * ZFClearDeviceCalibrateInfoCmd, and waits for reply code 13. A 13 success reports
     * onSuccess(10061, ...). A 13 error or a missing connection reports onError(10061, ...). The
     * listener is removed on both terminal paths.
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
                    // Drop a listener left by an earlier clear, so two listeners do not both react
                    // to the same 13 reply.
                    DraraLorManager.getInstance().removeListener(clearCalibrateListener);
                }
                clearCalibrateListener = new CSCmdListener() {

                    @Override
                    public void onError(int what, int code, String msg) {
                        // Errors for other command codes are ignored; only a failed clear, code
                        // 13, fails the stream.
                        if (what == 13) {
                            emitter.onError(new CSOkHttpError(code, msg));
                        }
                    }

                    @Override
                    public void onSuccess(int what, Object obj) {
                        // A single 13 success both emits and completes. Further 13 replies hit a
                        // terminated emitter, so the caller gets one onSuccess.
                        if (what == 13) {
                            emitter.onNext(new CSMeasureResponse(13, obj));
                            emitter.onComplete();
                        }
                    }
                };
                //等待200毫秒
                try {
                    // Blocks the io worker for 200 ms before the listener is registered and the
                    // commands go out. An interruption is swallowed and the flow continues.
                    Thread.sleep(200L);
                } catch (Exception e) {
                }
                // The listener is added before either command is sent, so an immediate 13 reply is
                // not missed.
                DraraLorManager.getInstance().addListener(clearCalibrateListener);

                //通过UTE SDK清除标定
                UteBleClient.getUteBleClient().getUteBleConnection().csbpResetCalibrateInfo();
                //发送清除设备标定指令
                DraraLorManager.getInstance().sendCmdOnlyByTimeOut(new ZFClearDeviceCalibrateInfoCmd(0), 3000L);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<CSMeasureResponse>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(CSMeasureResponse response) {
                if (baseListener != null) {
                    // Reports a fixed success message; the reply object carried by the response is
                    // not passed on.
                    baseListener.onSuccess(10061, "清除成功");
                }
            }

            @Override
            public void onComplete() {
                CSLOG.d(TAG, "发送清除设备标定成功  onComplete");
                // After completion the listener is removed and the field cleared, so no later 13
                // reply is handled by this finished flow.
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
                // Error mapping: a CSOkHttpError passes its type as the code, anything else is
                // 4100. The result code stays 10061 on both paths.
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

    /**
     * Listener of the clearCalibrateInfo flow. The flow replaces it on each call and clears it
     * when it ends.
     */
    CSCmdListener clearCalibrateListener;

    private StringBuffer logBuffer = new StringBuffer();
    /**
     * Heart-rate values that dispatchMeasureData appends for each what 162 reply. averageHeartRate
     * and getMaxAndMinValue read them. startBloodPressureMeasure and startMeasure clear the list
     * when a run starts.
     */
    ArrayList<Integer> hrValues = new ArrayList<>();   //HR数据
    /**
     * Pulse-rate values that dispatchMeasureData appends for each what 167 reply. The ECG, blood
     * pressure, single SpO2 and multi-calibration flows clear the list when they start.
     */
    private ArrayList<Integer> ecgSamples = new ArrayList<Integer>();   //脉率数据
    /**
     * State values from what 203 replies, appended by dispatchMeasureData. The same flows that
     * clear ecgSamples clear this list.
     */
    private ArrayList<Integer> heartRateAbnormalStates = new ArrayList<Integer>();   //心率异常状态
    private long lastSyncTime = 0L;

    /**
     * Wall-clock milliseconds. startCalibrate writes calibrateStartTime and startMeasure writes
     * measureStartTime as their first steps.
     */
    long stopTime = 0, calibrateStartTime = 0, measureStartTime = 0;   //停止时间，标定开始时间，测量开始时间

    /**
     * Routes one device reply into a measuring flow. Wave replies (160, 172, 168) go straight to
     * measurelistener.onMeasuringWave, outside the emitter. Real-time values are buffered where
     * needed and emitted as CSMeasureResponse. 1001 emits the final result and completes the
     * emitter. The return value is typeValue except after a heartbeat, which returns 0. Example:
     * what 162 with hr 72 adds 72 to hrValues, emits CSMeasureResponse(162, obj) and returns
     * typeValue.
     */
    final int dispatchMeasureData(ObservableEmitter<CSMeasureResponse> emitter, CSMeasureListener measurelistener, int what, Object obj, final int typeValue, int measureType) {
        int type = typeValue;
        // Heartbeat: answer with ZFHeartBeatCmd(0) on a 1500 ms timeout. A CSNoInitException is
        // only printed, and the method still returns 0.
        if (146 == what) { //心跳包
            try {
                CSLOG.d(TAG, "收到心跳包 " + obj.toString());
                DraraLorManager.getInstance().sendCmd(new ZFHeartBeatCmd(0), 1500L);
            } catch (CSNoInitException e) {
                e.printStackTrace();
            }
            type = 0;
        } else if (160 == what) { //心电波形
            // ECG waves bypass the emitter and the chain's observeOn, so the listener gets them on
            // the calling thread, one callback per ZFEcgWave.
            if (null != obj && null != measurelistener) {
                ZFEcgWaveResponse ecgWaveResponse = (ZFEcgWaveResponse) obj;
                if (null != ecgWaveResponse && null != ecgWaveResponse.getWaves()) {
                    for (ZFEcgWave wave : ecgWaveResponse.getWaves()) {
                        measurelistener.onMeasuringWave(measureType, 160, wave.getWave());
                    }
                }
            }
        } else if (172 == what) {
            // What 172 forwards the whole list in one callback, and only when the list has at
            // least one element. The cast expects an ArrayList, so any other payload type throws
            // ClassCastException.
            if (null != obj && null != measurelistener && ((ArrayList<?>) obj).size() > 0) {
                measurelistener.onMeasuringWave(measureType, 172, obj);
            }
        } else if (168 == what) { //血氧波形
            if (null != obj && null != measurelistener) {
                ZFBloodOxygenWaveResponse bloodOxygenWaveResponse = (ZFBloodOxygenWaveResponse) obj;
                if (null != bloodOxygenWaveResponse && null != bloodOxygenWaveResponse.getWaves()) {
                    for (ZFBloodOxygenWave wave : bloodOxygenWaveResponse.getWaves()) {
                        // For measureType 10033, the code startBloodPressureMeasure reports with,
                        // each SpO2 wave also goes through HRVJni.hrvProcForPulse. A positive
                        // result is sent as wave type 1000 just before the raw wave.
                        // startBloodPressureMeasure calls hrvInitArthm(1) when it starts.
                        if (measureType == 10033) {
                            int result = HRVJni.hrvProcForPulse(wave.getWave());
                            if (result > 0) {
                                measurelistener.onMeasuringWave(measureType, 1000, result);
                            }
                        }
                        // The raw wave is forwarded for every measureType, after the derived value
                        // when there is one.
                        measurelistener.onMeasuringWave(measureType, 168, wave.getWave());
                    }
                }
            }
        } else if (169 == what) { //SPO2实时
            CSLOG.d(TAG, "已经解析到    实时血氧数据" + obj.toString());
            emitter.onNext(new CSMeasureResponse(169, obj));
        } else if (167 == what) { //脉率值
            CSLOG.d(TAG, "已经解析到    实时脉率数据" + obj.toString());
            // The pulse rate is buffered before it is emitted, so the buffer already holds it when
            // the emitted value moves down the chain.
            ecgSamples.add(((ZFPulseRateRealTimeResponse) obj).getPulseRate());
            emitter.onNext(new CSMeasureResponse(167, obj));
        } else if (162 == what) { //心率值
            CSLOG.d(TAG, "已经解析到    实时心率数据" + obj.toString());
            // Same pattern for heart rate: the value joins hrValues, which feeds averageHeartRate
            // and getMaxAndMinValue, and is emitted as type 162.
            hrValues.add(((ZFHrRealTimeResponse) obj).getHr());
            emitter.onNext(new CSMeasureResponse(162, obj));
        } else if (176 == what) { //血压值
            CSLOG.d(TAG, "已经解析到    实时血压数据" + obj.toString());
            ZFBpRealTimeResponse bpRealTimeResponse = (ZFBpRealTimeResponse) obj;
            // A real-time pressure is repackaged as a ZFSyncMeasureNibpResultResponse with only
            // sys and dia set, so notifyMeasuringValue handles it in the first branch of case 176.
            ZFSyncMeasureNibpResultResponse measureNibpResponse = new ZFSyncMeasureNibpResultResponse(0, "", bpRealTimeResponse.getSys(), bpRealTimeResponse.getDia(), 0, 0, 0, 0);
            emitter.onNext(new CSMeasureResponse(176, measureNibpResponse));
        } else if (203 == what) { //心率异常
            ZFHeartRateAbnormalResponse heartRateAbnormalResponse = (ZFHeartRateAbnormalResponse) obj;
            // Abnormal heart-rate states are only recorded; nothing is emitted for what 203.
            heartRateAbnormalStates.add(heartRateAbnormalResponse.getState());
        } else if (161 == what) { //心电导联状态
            if (null != obj && obj instanceof ZFEcgLeadStateResponse) {
                ZFEcgLeadStateResponse ecgLeadStateResponse = (ZFEcgLeadStateResponse) obj;
                // Both branches emit the lead state unchanged; ecgType 0 also sets flagG.
                if (ecgLeadStateResponse.getEcgType() == 0) {
                    flagG = true;
                    emitter.onNext(new CSMeasureResponse(161, ecgLeadStateResponse));
                } else {
                    emitter.onNext(new CSMeasureResponse(161, ecgLeadStateResponse));
                }
            }
        } else if (1001 == what) { //测量结果
            // Only a ZFSyncMeasureNibpResultResponse counts as a final result. It is emitted, then
            // the emitter completes, so later replies to this emitter are dropped. Any other 1001
            // payload is ignored.
            if (null != obj && obj instanceof ZFSyncMeasureNibpResultResponse) {
                ZFSyncMeasureNibpResultResponse measureNibpResponse = (ZFSyncMeasureNibpResultResponse) obj;
                emitter.onNext(new CSMeasureResponse(1001, measureNibpResponse));
                emitter.onComplete();
            }
        }
        // Callers get typeValue back for every code except the heartbeat, which resets it to 0.
        return type;
    }

    /**
     * Turns an emitted CSMeasureResponse into a listener callback. Most types become
     * onMeasuringValue with a ZFMeasureResultResponse. In the RESULT_TYPE_NIBP cases the value
     * slots run sys, dia, heart rate, pulse, SpO2. A -1 marks a slot this update does not carry,
     * and -2 marks a value the RangeFormat helper rendered as "--". Type 147 becomes onSuccess.
     * Example: a 169 reply whose SpO2 passes formatValue20To100 fills only the fifth slot.
     */
    private void notifyMeasuringValue(CSMeasureListener measurelistener, CSMeasureResponse response, int type) {
        // A null response or a null listener produces no callback.
        if (null == response || null == measurelistener) {
            return;
        }
        switch (response.getType()) {
            case 145: //实时返回
                // Type 145 passes the raw calibration data through as RESULT_TYPE_CALIBRATE_PM; a
                // null payload is skipped.
                if (null != response.getData()) {
                    measurelistener.onMeasuringValue(type, new ZFMeasureResultResponse(ZFMeasureResultResponse.RESULT_TYPE_CALIBRATE_PM, response.getData()));
                }
                break;
            case 147: //测量结果
                // Only a ZFMeasureResultResponse payload reaches onSuccess; any other payload
                // under type 147 is dropped here.
                if (response.getData() != null && response.getData() instanceof ZFMeasureResultResponse) {
                    measurelistener.onSuccess(type, response.getData());
                }
                break;
            case 161: //心电的实时响应
                if (response.getData() != null && response.getData() instanceof ZFEcgLeadStateResponse) {
                    ZFEcgLeadStateResponse bean = (ZFEcgLeadStateResponse) response.getData();
                    // Lead status is 0 only when all four lead states are 0. For example, LL 0, LA
                    // 1, RA 0, V 0 gives 1. Overload is 1 when any of the three overload flags is
                    // non-zero.
                    int status = bean.getLlLeadState() == 0 && bean.getLaLeadState() == 0 && bean.getRaLeadState() == 0 && bean.getvLeadState() == 0 ? 0 : 1;
                    int overLoad = bean.getOverloadEcg1() != 0 || bean.getOverloadEcg2() != 0 || bean.getOverloadEcg3() != 0 ? 1 : 0;
                    measurelistener.onMeasuringValue(type, new ZFMeasureResultResponse(ZFMeasureResultResponse.RESULT_TYPE_ECG_LEAD_STATUS, status, overLoad, bean.getEcgType()));
                }
                break;
            case 162://心率实时响应
                if (null != response.getData() && response.getData() instanceof ZFHrRealTimeResponse) {
                    // A heart rate that the formatter renders as "--" is sent as -2 in the
                    // heart-rate slot instead of the raw value.
                    String formatHR = RangeFormat.formatValueOrDash(((ZFHrRealTimeResponse) response.getData()).getHr());
                    if (!"--".equals(formatHR)) {
                        measurelistener.onMeasuringValue(type, new ZFMeasureResultResponse(ZFMeasureResultResponse.RESULT_TYPE_NIBP, -1, -1, ((ZFHrRealTimeResponse) response.getData()).getHr(), -1, -1));
                    } else {
                        measurelistener.onMeasuringValue(type, new ZFMeasureResultResponse(ZFMeasureResultResponse.RESULT_TYPE_NIBP, -1, -1, -2, -1, -1));
                    }
                }
                break;
            case 167://脉率实时响应
                if (null != response.getData() && response.getData() instanceof ZFPulseRateRealTimeResponse) {
                    // Pulse is checked with formatValue30To240 and fills the fourth slot; a "--"
                    // result again becomes -2.
                    String formatPR = RangeFormat.formatValue30To240(((ZFPulseRateRealTimeResponse) response.getData()).getPulseRate());
                    if (!"--".equals(formatPR)) {
                        measurelistener.onMeasuringValue(type, new ZFMeasureResultResponse(ZFMeasureResultResponse.RESULT_TYPE_NIBP, -1, -1, -1, ((ZFPulseRateRealTimeResponse) response.getData()).getPulseRate(), -1));
                    } else {
                        measurelistener.onMeasuringValue(type, new ZFMeasureResultResponse(ZFMeasureResultResponse.RESULT_TYPE_NIBP, -1, -1, -1, -2, -1));
                    }
                }
                break;
            case 1001://测量完成后的完整结果
                if (response.getData() != null && response.getData() instanceof ZFSyncMeasureNibpResultResponse) {
                    ZFSyncMeasureNibpResultResponse measureNibpResponse = (ZFSyncMeasureNibpResultResponse) response.getData();
                    // The final result puts the heart rate in both the heart-rate and pulse slots,
                    // with SpO2 and time, and applies no range formatting.
                    measurelistener.onMeasuringValue(type, new ZFMeasureResultResponse(ZFMeasureResultResponse.RESULT_TYPE_NIBP_RESULT, measureNibpResponse.getSys(), measureNibpResponse.getDia(),
                            measureNibpResponse.getHr(), measureNibpResponse.getHr(), measureNibpResponse.getSpo2(), measureNibpResponse.getTime()));
                }
                break;
            case 176://血压的实时响应
                if (response.getData() != null && response.getData() instanceof ZFSyncMeasureNibpResultResponse) {
                    ZFSyncMeasureNibpResultResponse measureNibpResponse = (ZFSyncMeasureNibpResultResponse) response.getData();
                    // Both formatters take sys and dia together. Each value becomes -2 on its own
                    // when its formatter returns "--", compared ignoring case.
                    String formatSys = RangeFormat.formatSystolic(measureNibpResponse.getSys(), measureNibpResponse.getDia());
                    String formatDia = RangeFormat.formatDiastolic(measureNibpResponse.getSys(), measureNibpResponse.getDia());
                    int sys = "--".equalsIgnoreCase(formatSys) ? -2 : measureNibpResponse.getSys();
                    int dia = "--".equalsIgnoreCase(formatDia) ? -2 : measureNibpResponse.getDia();
                    measurelistener.onMeasuringValue(type, new ZFMeasureResultResponse(ZFMeasureResultResponse.RESULT_TYPE_NIBP, sys, dia,
                            measureNibpResponse.getHr(), measureNibpResponse.getHr(), measureNibpResponse.getSpo2(), measureNibpResponse.getTime()));
                } else if (response.getData() != null && response.getData() instanceof ZFBpRealTimeResponse) {
                    ZFBpRealTimeResponse bpRealTimeResponse = (ZFBpRealTimeResponse) response.getData();
                    String formatSys = RangeFormat.formatSystolic(bpRealTimeResponse.getSys(), bpRealTimeResponse.getDia());
                    String formatDia = RangeFormat.formatDiastolic(bpRealTimeResponse.getSys(), bpRealTimeResponse.getDia());
                    int sys = "--".equalsIgnoreCase(formatSys) ? -2 : bpRealTimeResponse.getSys();
                    int dia = "--".equalsIgnoreCase(formatDia) ? -2 : bpRealTimeResponse.getDia();
                    measurelistener.onMeasuringValue(type, new ZFMeasureResultResponse(ZFMeasureResultResponse.RESULT_TYPE_NIBP, sys, dia, -1, -1, -1));
                } else {
                    // Any other payload under 176 reports sys, dia and pulse as -2 and heart rate
                    // and SpO2 as -1.
                    measurelistener.onMeasuringValue(type, new ZFMeasureResultResponse(ZFMeasureResultResponse.RESULT_TYPE_NIBP, -2, -2, -1, -2, -1));
                }
                break;
            case 169://血氧的实时响应
                if (response.getData() != null && response.getData() instanceof ZFBloodOxygenRealTimeResponse) {
                    ZFBloodOxygenRealTimeResponse bloodOxygenRealTimeResponse = (ZFBloodOxygenRealTimeResponse) response.getData();
                    // SpO2 fills the fifth slot; a "--" result from formatValue20To100 becomes -2.
                    String formatValue = RangeFormat.formatValue20To100(bloodOxygenRealTimeResponse.getValue());
                    if (!"--".equals(formatValue)) {
                        retryCount = bloodOxygenRealTimeResponse.getValue();
                        measurelistener.onMeasuringValue(type, new ZFMeasureResultResponse(ZFMeasureResultResponse.RESULT_TYPE_NIBP, -1, -1, -1, -1, bloodOxygenRealTimeResponse.getValue()));
                    } else {
                        measurelistener.onMeasuringValue(type, new ZFMeasureResultResponse(ZFMeasureResultResponse.RESULT_TYPE_NIBP, -1, -1, -1, -1, -2));
                    }
                }
                break;
            case 171://血氧传感器状态
                if (response.getData() != null && response.getData() instanceof ZFBloodOxygenDeviceStatusResponse) {
                    ZFBloodOxygenDeviceStatusResponse deviceStatusResponse = (ZFBloodOxygenDeviceStatusResponse) response.getData();
                    // Sensor status is 1 when either the finger state or the state is 1, otherwise
                    // 0.
                    int status = deviceStatusResponse.getFingerState() == 1 || deviceStatusResponse.getState() == 1 ? 1 : 0;
                    measurelistener.onMeasuringValue(type, new ZFMeasureResultResponse(ZFMeasureResultResponse.RESULT_TYPE_BLOOD_OXYGEN_DEVICE_STATUS, status, 0, 0));
                }
                break;
            // Types without a case produce no callback.
            default:
                break;
        }
    }

    /**
     * Integer mean of hrValues, truncated toward zero; a null or empty list gives 0. The sum is a
     * long, so a long run cannot overflow it. Example: 70, 71, 72 and 74 sum to 287, and 287 / 4
     * returns 71.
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

    /**
     * Each listener field holds the callback currently registered with DraraLorManager for one
     * step. A step removes the previous one before replacing it, so stale callbacks do not pile
     * up. heartRateListener is reused by both the user-info step and the pco step.
     */
    CSCmdListener heartRateListener;   //pco标定监听
    CSCmdListener bloodPressureListener;
    CSCmdListener calibrationListener;
    CSCmdListener stepNumberListener;
    CSCmdListener sportListener;
    CSCmdListener pendingCmdListener;
    CSCmdListener syncCountListener;
    CSCmdListener batchSyncListener;
    CSCmdListener extraCmdListener;
    boolean syncing = false;

    boolean busy = false;

    /**
     * Lazy holder: the instance is built when getInstance first touches Holder. JVM class
     * initialization runs that once, even with concurrent callers.
     */
    private static class Holder {
        private static MeasureCalibrator instance =
                new MeasureCalibrator();
    }

    /**
     * 获取单例对象
     *
     * @return MeasureCalibrator对象
     */
    public static MeasureCalibrator getInstance() {
        // Returns the one instance. The constructor is private, so Holder is the only place that
        // builds one.
        return Holder.instance;
    }

    /**
     * 获取计步数值
     *
     * @param callback 操作回调监听
     */
    private void getStepNumber(final CSBaseListener callback) {

        // Reports the latest step total from UteConnectManager.lastStepInfo without sending a
        // device command. The date comes from the record's yyyyMMdd calendar, and the time from
        // the last hourly entry, whose time is minutes of the day: 615 gives 10:15. The result
        // goes out as a ZFStepNumberBean under code 10030. No cached record, an unparsable date or
        // a missing hourly list reports error 1007.
        Observable.create(new ObservableOnSubscribe<CSMeasureResponse>() {
            @Override
            public void subscribe(ObservableEmitter<CSMeasureResponse> subscriber) throws Exception {
                // The connection check comes first, so a disconnected device reports 3405 even
                // when a cached step record exists.
                if (!CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState()) {
                    subscriber.onError(new CSOkHttpError(3405, "请先连接设备"));
                    return;
                }
                if (stepNumberListener != null) {
                    DraraLorManager.getInstance().removeListener(stepNumberListener);
                }
                if (UteConnectManager.getInstance().lastStepInfo != null) {
                    CSLOG.d(TAG, "获取計步成功");
                    Calendar now = Calendar.getInstance();
                    long timeMillis = CSDateFormatUtil.parseDateToLong(UteConnectManager.getInstance().lastStepInfo.getCalendar(), "yyyyMMdd");
                    // A -1 from parseDateToLong is treated as an unparsable date and falls through
                    // to error 1007.
                    if (-1 != timeMillis) {
                        now.setTimeInMillis(timeMillis);
                        if (UteConnectManager.getInstance().lastStepInfo.getStepOneHourArrayInfo() != null ) {
                            // An empty hourly list makes get(index - 1) throw inside subscribe.
                            // RxJava routes that to onError, and the observer reports it as 1007
                            // with its fixed message because it is not a CSOkHttpError.
                            int index = UteConnectManager.getInstance().lastStepInfo.getStepOneHourArrayInfo().size();
                            StepOneHourInfo lastStepOneHourInfo = UteConnectManager.getInstance().lastStepInfo.getStepOneHourArrayInfo().get(index - 1);
                            now.set(Calendar.HOUR_OF_DAY, lastStepOneHourInfo.getTime() / 60);
                            now.set(Calendar.MINUTE, lastStepOneHourInfo.getTime() % 60);
                            // Distance and calories are passed as strings built by concatenation,
                            // and the step count is the record's day total.
                            subscriber.onNext(new CSMeasureResponse(210, new ZFStepNumberBean(now.getTimeInMillis(), UteConnectManager.getInstance().lastStepInfo.getStep(),"" + UteConnectManager.getInstance().lastStepInfo.getDistance(), "" + UteConnectManager.getInstance().lastStepInfo.getCalories())));
                            subscriber.onComplete();
                            return;
                        }
                    }
                }
                subscriber.onError(new CSOkHttpError(1007, "没有最新的数据改变"));
            }

        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<CSMeasureResponse>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(CSMeasureResponse response) {
                if (callback != null) {
                    // Passes only the ZFStepNumberBean, not the CSMeasureResponse wrapper.
                    callback.onSuccess(10030, response.getData());
                }
            }

            @Override
            public void onError(Throwable e) {
                if (stepNumberListener != null) {
                    DraraLorManager.getInstance().removeListener(stepNumberListener);
                    stepNumberListener = null;
                }
                if (callback != null) {
                    // A CSOkHttpError keeps its type as the error code; anything else reports 1007
                    // with a fixed message.
                    if (e != null && e instanceof CSOkHttpError) {
                        callback.onError(10030, ((CSOkHttpError) e).getType(), e.getMessage());
                    } else {
                        callback.onError(10030, 1007, "获取计步失败");
                    }
                }
            }

            @Override
            public void onComplete() {
                if (stepNumberListener != null) {
                    DraraLorManager.getInstance().removeListener(stepNumberListener);
                    stepNumberListener = null;
                }
            }
        });


    }

    /**
     * Answers from stored preferences only, with no device traffic. The per-device on/off flag for
     * dynamic heart rate becomes ZFDynamicHrAndStepResponse(1 or 0, 10) under code 10049. Without
     * device info it reports (1, 10). A null callback makes the call do nothing. pauseMeasure
     * reaches it through the sleep type.
     */
    private void getDynamicHeartRateSetting(CSBaseListener callback) {
        CSLOG.d(TAG, "开始获取动态心率设置");
        if (callback != null) {
            if (CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo() != null){
                callback.onSuccess(10049, new ZFDynamicHrAndStepResponse(CSPreferenceSettingUtils.getUTEDynamicHeartOnOff(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDeviceId()) ? 1 : 0 ,10));
            } else {
                CSLOG.d(TAG, "没有设备信息默认开启");
                callback.onSuccess(10049, new ZFDynamicHrAndStepResponse(1 ,10));
            }
        }
    }

    /**
     * Works like the heart-rate setting, but the stored dynamic SpO2 value is passed on as stored.
     * It is read with an empty device id when there is no device info, and it shares result code
     * 10049. pauseMeasure reaches it through two config types.
     */
    private void getDynamicSpo2Setting(CSBaseListener callback) {
        CSLOG.d(TAG, "开始获取动态血氧设置");
        if (callback != null) {
            if (CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo() != null){
                callback.onSuccess(10049, CSPreferenceSettingUtils.getUTEDynamicSpo2OnOff(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDeviceId()));
            } else {
                CSLOG.d(TAG, "没有设备信息默认开启");
                callback.onSuccess(10049, CSPreferenceSettingUtils.getUTEDynamicSpo2OnOff(""));
            }
        }
    }


    /**
     * 手动获取动态心率和计步数据
     *
     * @param callback 操作回调监听
     */
    private void getDynamicHrAndStepData(final CSBaseListener callback) {
        // Fetches dynamic heart-rate and step records in two stages. The first only checks the
        // connection and removes the old listener, then emits 7. After a 300 ms delay the second
        // registers sportListener and sends ZFGetDynamicHrAndStepDataCmd with a 3000 ms timeout.
        // Replies come as numbered packets under code 150 and are tracked in a bitmask. Non-final
        // packets are acknowledged, and the final one completes the fetch with the merged list
        // under code 10028.
        Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> subscriber) throws Exception {
                if (!CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState()) {
                    subscriber.onError(new CSOkHttpError(3405, "请先连接设备"));
                    return;
                }
                if (sportListener != null) {
                    DraraLorManager.getInstance().removeListener(sportListener);
                }
                CSLOG.d(TAG, "数据库查询   退出低功耗");
                // The value 7 is not read downstream; it only triggers the next stage.
                subscriber.onNext(7);
                subscriber.onComplete();

            }
        }).subscribeOn(Schedulers.io())
                .delay(300, TimeUnit.MILLISECONDS)
                .flatMap(new Function<Integer, ObservableSource<CSMeasureResponse>>() {

                    @Override
                    public ObservableSource<CSMeasureResponse> apply(Integer integer) throws Exception {
                        if (sportListener != null) {
                            DraraLorManager.getInstance().removeListener(sportListener);
                        }
                        CSLOG.d(TAG, "开始获取动态心率和计步数据");
                        return Observable.create(new ObservableOnSubscribe<CSMeasureResponse>() {
                            @Override
                            public void subscribe(ObservableEmitter<CSMeasureResponse> subscriber) throws Exception {
                                sportListener = new CSCmdListener() {

                                    // Bitmask of received packets, where packet n sets bit n - 1.
                                    // It lives inside this listener, so each fetch starts from 0.
                                    private volatile  int currentIndex = 0x00;
                                    ArrayList<ZFDynamicHrAndStepBeanResponse> hrAndSteps = null;
                                    private long startTime;
                                    private int interval;

                                    @Override
                                    public void onSuccess(int cmdCode, Object o) {
                                        if (150 != cmdCode) {
                                            return;
                                        }
                                        final ZFDynamicHrAndStepResponse sportResponse = (ZFDynamicHrAndStepResponse) o;
                                        int count = sportResponse.getCount();
                                        int current = sportResponse.getCurrent();
                                        // Packet 1 supplies the start time and interval and starts
                                        // the list. Later packets append their records, creating
                                        // the list if packet 1 has not arrived yet.
                                        if (current == 1) {
                                            startTime = sportResponse.getTime();
                                            interval = sportResponse.getInterval();
                                            hrAndSteps = sportResponse.getHrAndSteps();
                                        } else {
                                            if (hrAndSteps == null) {
                                                hrAndSteps = new ArrayList<ZFDynamicHrAndStepBeanResponse>();
                                            }
                                            hrAndSteps.addAll(sportResponse.getHrAndSteps());
                                        }
                                        // 每个包序号对应一个标志位
                                        currentIndex += (0x01 << current - 0x01);
                                        CSLOG.d(TAG, "currentIndex=" + currentIndex + "   packageTotal=" + count + "    packageIndex=" + current);
                                        // Completion is checked only when the last packet arrives,
                                        // that is, when current equals count. In the shift above,
                                        // subtraction binds tighter, so packet n adds 1 << (n -
                                        // 1). Example with count 3: packets 1, 2 and 3 give 0b111,
                                        // and the loop finds bits 0 to 2 set. If packet 2 was lost
                                        // the mask is 0b101, bit 1 is clear, and the fetch fails
                                        // with 3471.
                                        if (count == current) {
                                            boolean isOver = true;
                                            for (int i = 0; i < count; i++) {
                                                if (((currentIndex >> i) & 0x01) != 0x01) {
                                                    isOver = false;
                                                }
                                            }
                                            if (isOver) {
                                                currentIndex = 0x00;
                                                CSLOG.d(TAG, "已经获取数据完成" + " currentIndex = " + currentIndex);
                                                // Record timestamps are filled from packet 1's start
                                                // time and interval before the list is emitted.
                                                ZFDynamicHrAndStepBeanResponse.updateAllTime(hrAndSteps, startTime, interval);
                                                CSLOG.d(TAG, "更新时间已经完成");
                                                subscriber.onNext(new CSMeasureResponse(147, hrAndSteps));
                                                subscriber.onComplete();
                                            } else {
                                                subscriber.onError(new CSOkHttpError(3471, "获取数据出错"));
                                            }
                                        } else {
                                            try {
                                                // Each non-final packet is acknowledged with
                                                // ZFSendResponseCmd(150, 0). A CSNoInitException
                                                // here is only printed, and the listener keeps
                                                // waiting.
                                                DraraLorManager.getInstance().sendCmdNoTimeOut(new ZFSendResponseCmd(150, 0));
                                            } catch (CSNoInitException e) {
                                                e.printStackTrace();
                                            }
                                        }

                                    }

                                    @Override
                                    public void onError(int cmdCode, int errorCode, String errorMessage) {
                                        // Errors on code 150 or 21 fail the fetch; this listener
                                        // ignores other codes.
                                        if (150 == cmdCode || 21 == cmdCode) {
                                            subscriber.onError(new CSOkHttpError(errorCode, errorMessage));
                                        }
                                    }
                                };
                                DraraLorManager.getInstance().addListener(sportListener);
                                DraraLorManager.getInstance().sendCmd(new ZFGetDynamicHrAndStepDataCmd(), 3000);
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
                    public void onNext(CSMeasureResponse response) {
                        if (callback != null) {
                            // A null response or null data is reported as an empty list rather
                            // than null.
                            if (response == null || response.getData() == null) {
                                callback.onSuccess(10028, new ArrayList<ZFDynamicHrAndStepBeanResponse>());
                                return;
                            } else {
                                callback.onSuccess(10028, response.getData());
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        CSLOG.e(TAG, "獲取动态心率和计步数据失敗  " + e.toString());
                        if (sportListener != null) {
                            DraraLorManager.getInstance().removeListener(sportListener);
                            sportListener = null;
                        }
                        if (callback != null) {
                            if (e instanceof CSOkHttpError) {
                                callback.onError(10028, ((CSOkHttpError) e).getType(), e.getMessage());
                            } else {
                                // 0x1004 is 4100, the same fallback error code that other flows
                                // write in decimal.
                                callback.onError(10028, 0x1004, e.getMessage());
                            }
                        }
                    }

                    @Override
                    public void onComplete() {
                        CSLOG.d(TAG, "獲取动态心率和计步数据成功  onComplete");
                        if (sportListener != null) {
                            DraraLorManager.getInstance().removeListener(sportListener);
                            sportListener = null;
                        }
                    }
                });
    }

    /**
     * Writes the largest and smallest hrValues into maxAndMin[0] and maxAndMin[1]. The array is
     * left untouched when it is null, not exactly two long, or when hrValues is empty. Example:
     * 72, 65 and 80 give [80, 65].
     */
    final void getMaxAndMinValue(int[] maxAndMin) {
        if (maxAndMin == null || maxAndMin.length != 2 ||
                hrValues == null || hrValues.size() == 0) {
            return;
        }

        int max = hrValues.get(0), min = hrValues.get(0);
        for (int i = 1; i < hrValues.size(); i++) {
            if (hrValues.get(i) > max) {
                max = hrValues.get(i);
            }

            if (hrValues.get(i) < min) {
                min = hrValues.get(i);
            }
        }

        maxAndMin[0] = max;
        maxAndMin[1] = min;
    }

    /**
     * 获取需要同步的数据数量
     *
     * @param callback 操作回调监听
     */
    private void getSyncDataCount(final CSBaseListener callback) {
        // Asks the device how much data is waiting. It sends ZFGetSyncDataStateCmd(pid, 16, 2)
        // with a 12000 ms timeout and reports the raw 192 reply under code 10038. Errors on 192 or
        // 65 fail the request. pauseMeasure reaches it through the step type.
        Observable.create(new ObservableOnSubscribe<CSMeasureResponse>() {
            @Override
            public void subscribe(ObservableEmitter<CSMeasureResponse> subscriber) throws Exception {
                if (!CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState()) {
                    subscriber.onError(new CSOkHttpError(3405, "请先连接设备"));
                    return;
                }
                if (syncCountListener != null) {
                    DraraLorManager.getInstance().removeListener(syncCountListener);
                }
                syncCountListener = new CSCmdListener() {
                    @Override
                    public void onSuccess(int cmdCode, Object o) {
                        if (192 == cmdCode) {
                            subscriber.onNext(new CSMeasureResponse(cmdCode, o));
                            subscriber.onComplete();
                            return;
                        }
                    }

                    @Override
                    public void onError(int cmdCode, int errorCode, String errorMessage) {
                        if (192 == cmdCode || 65 == cmdCode) {
                            subscriber.onError(new CSOkHttpError(errorCode, errorMessage));
                            return;
                        }
                    }
                };
                DraraLorManager.getInstance().addListener(syncCountListener);
                // The pid comes from the logged-in user. If getLoginUserInfo() is null, the
                // NullPointerException thrown inside subscribe reaches onError and is reported as
                // 0x1004.
                DraraLorManager.getInstance().sendCmd(new ZFGetSyncDataStateCmd(String.valueOf(DraraLorAccountManager.getInstance().getLoginUserInfo().getPid()), 16, 2), 12000);
            }

        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<CSMeasureResponse>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(CSMeasureResponse response) {
                if (callback != null) {
                    // A reply without data is reported as an empty list.
                    if (response == null || response.getData() == null) {
                        callback.onSuccess(10038, new ArrayList<>());
                        return;
                    }
                    callback.onSuccess(10038, response.getData());
                }

            }

            @Override
            public void onError(Throwable e) {
                CSLOG.d(TAG, "获取需要同步的数据数量失败  " + e.toString());
                if (syncCountListener != null) {
                    DraraLorManager.getInstance().removeListener(syncCountListener);
                    syncCountListener = null;
                }
                if (callback != null) {
                    if (e instanceof CSOkHttpError) {
                        callback.onError(10038, ((CSOkHttpError) e).getType(), e.getMessage());
                    } else {
                        callback.onError(10038, 0x1004, e.getMessage());
                    }
                }
            }

            @Override
            public void onComplete() {
                CSLOG.d(TAG, "获取需要同步的数据数量成功  onComplete");

                if (syncCountListener != null) {
                    DraraLorManager.getInstance().removeListener(syncCountListener);
                    syncCountListener = null;
                }
            }
        });
    }

    /**
     * 获取睡眠记录
     *
     * @param callback 操作回调监听
     */
    private void getSleepRecord(final CSBaseListener callback) {

        // Pulls sleep batches from the device in two stages. ZFLowPowerCmd(0) goes first, and a
        // success or an error for 114 or 226 both move on, so a failed low-power exit does not
        // stop the flow. After 30 ms the second stage asks for the sync state, requests the data,
        // and collects batch packets between a 230 header and a 231 end. The list is reported as a
        // CSMeasureResponse of type 232 under code 10059.
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> subscriber) throws Exception {
                // The old listener is removed before the connection check, so even a call that
                // fails on the connection clears a leftover one.
                if (batchSyncListener != null) {
                    DraraLorManager.getInstance().removeListener(batchSyncListener);
                }
                if (!CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState()) {
                    subscriber.onError(new CSOkHttpError(3405, "设备未连接"));
                    return;
                }

                batchSyncListener = new CSCmdListener() {
                    @Override
                    public void onError(int cmdCode, int errorCode, String errorMessage) {
                        if (114 != cmdCode && 226 != cmdCode) {
                            return;
                        }
                        // The empty string only triggers the next stage; its value is not read.
                        subscriber.onNext("");
                        subscriber.onComplete();
                    }

                    @Override
                    public void onSuccess(int cmdCode, Object o) {
                        if (226 != cmdCode && 114 != cmdCode) {
                            return;
                        }
                        subscriber.onNext("");
                        subscriber.onComplete();
                    }
                };
                DraraLorManager.getInstance().addListener(batchSyncListener);
                // 300 ms timeout. Reply code 114 or 226 decides this stage, in either onSuccess or
                // onError.
                DraraLorManager.getInstance().sendCmd(new ZFLowPowerCmd(0), 300);
            }
        }).delay(30, TimeUnit.MILLISECONDS)
                .flatMap(new Function<String, ObservableSource<CSMeasureResponse>>() {
                    @Override
                    public ObservableSource<CSMeasureResponse> apply(String s) throws Exception {
                        if (batchSyncListener != null) {
                            DraraLorManager.getInstance().removeListener(batchSyncListener);
                        }
                        CSLOG.d(TAG, "开始获取睡眠记录");
                        return Observable.create(new ObservableOnSubscribe<CSMeasureResponse>() {
                            @Override
                            public void subscribe(ObservableEmitter<CSMeasureResponse> subscriber) throws Exception {
                                batchSyncListener = new CSCmdListener() {

                                    // Per-fetch state held by the listener. Each 230 header
                                    // replaces dataList, so records from an earlier batch are not
                                    // carried over.
                                    ArrayList<ZFBatchDataResponse> dataList = new ArrayList<>();
                                    long sts = 0L, ets = 0L;
                                    String userId = "";

                                    @Override
                                    public void onSuccess(int cmdCode, Object o) {

                                        if (192 == cmdCode) {
                                            // A 192 reply of the wrong type fails with 0x6F, which
                                            // is 111.
                                            if (o == null || !(o instanceof ZFMeasureSyncDataStateResponse)) {
                                                subscriber.onError(new CSOkHttpError(0x6F, "解析数据异常【192】"));
                                                return;
                                            }
                                            final ZFMeasureSyncDataStateResponse zfMeasureSyncDataStateResponse = (ZFMeasureSyncDataStateResponse) o;
                                            // Data is requested only when the device reports files
                                            // waiting and sync state 1. Otherwise an empty list
                                            // completes the flow with no data transfer.
                                            if (zfMeasureSyncDataStateResponse.getFileNum() > 0 && zfMeasureSyncDataStateResponse.getSyncState() == 1) {
                                                try {
                                                    // Requests the batch with arguments (pid, 8, 2, 0)
                                                    // and a 12000 ms timeout; the reply that follows is
                                                    // handled as a 230 header.
                                                    DraraLorManager.getInstance().sendCmd(new ZFGetSyncDataCmd(String.valueOf(DraraLorAccountManager.getInstance().getLoginUserInfo().getPid()), 8, 2, 0), 12000);
                                                } catch (CSNoInitException e) {
                                                    e.printStackTrace();
                                                }
                                            } else {
                                                subscriber.onNext(new CSMeasureResponse(232, new ArrayList<ZFBatchDataResponse>()));
                                                subscriber.onComplete();
                                            }
                                            return;
                                        } else if (230 == cmdCode) {
                                            // A header resets the list and records the user id and
                                            // time range, then ZFStartSyncDataCmd(0) starts the
                                            // packet stream.
                                            dataList = new ArrayList<>();
                                            if (o != null && o instanceof ZFBatchDataResponse) {
                                                ZFBatchDataResponse response = (ZFBatchDataResponse) o;
                                                userId = response.getUserId();
                                                sts = response.getSts();
                                                ets = response.getEts();
                                            }
                                            try {
                                                DraraLorManager.getInstance().sendCmd(new ZFStartSyncDataCmd(0), 3000);
                                            } catch (CSNoInitException e) {
                                                e.printStackTrace();
                                            }
                                            return;
                                        } else if (231 == cmdCode) {
                                            // The whole batch is emitted before the end-sync
                                            // command is sent and the stream completes.
                                            subscriber.onNext(new CSMeasureResponse(232, dataList));
                                            try {
                                                DraraLorManager.getInstance().sendCmd(new ZFEndSyncDataCmd(0), 3000);
                                            } catch (CSNoInitException e) {
                                                e.printStackTrace();
                                            }
                                            subscriber.onComplete();
                                        } else if (232 == cmdCode) {
                                            // Each 232 packet of the expected type is appended;
                                            // other payloads are skipped without an error.
                                            if (o != null && o instanceof ZFBatchDataResponse) {
                                                ZFBatchDataResponse response = (ZFBatchDataResponse) o;
                                                dataList.add(response);
                                            }
                                        }
                                    }

                                    @Override
                                    public void onError(int cmdCode, int errorCode, String errorMessage) {
                                        // Errors on the exchange's step codes, or on 65 or 192,
                                        // fail the fetch with the device's error code and message.
                                        if (232 == cmdCode || 230 == cmdCode || 231 == cmdCode || 65 == cmdCode) {
                                            subscriber.onError(new CSOkHttpError(errorCode, errorMessage));
                                        } else if (192 == cmdCode) {
                                            subscriber.onError(new CSOkHttpError(errorCode, errorMessage));
                                        }
                                    }
                                };
                                DraraLorManager.getInstance().addListener(batchSyncListener);
                                // The state query uses data type 8 here; syncSportRecords uses 9
                                // for the same exchange.
                                DraraLorManager.getInstance().sendCmd(new ZFGetSyncDataStateCmd(String.valueOf(DraraLorAccountManager.getInstance().getLoginUserInfo().getPid()), 8, 2), 12000);
                            }
                        });
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CSMeasureResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(CSMeasureResponse response) {
                        if (callback != null) {
                            // The whole CSMeasureResponse is passed, so the caller reads the list
                            // through getData().
                            callback.onSuccess(10059, response);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (callback != null) {
                            if (e instanceof CSOkHttpError) {
                                callback.onError(10059, ((CSOkHttpError) e).getType(), e.getMessage());
                            } else {
                                // A failure that is not a CSOkHttpError reports 0x1004, which is
                                // 4100, with a fixed message.
                                callback.onError(10059, 0x1004, "获取失败");
                            }
                        }
                        if (batchSyncListener != null) {
                            DraraLorManager.getInstance().removeListener(batchSyncListener);
                            batchSyncListener = null;
                        }
                    }

                    @Override
                    public void onComplete() {
                        if (batchSyncListener != null) {
                            DraraLorManager.getInstance().removeListener(batchSyncListener);
                            batchSyncListener = null;
                        }
                    }
                });
    }

    /**
     * cmdListener15 holds the current stage listener of syncSportRecords. Each stage replaces it
     * and the observer removes it.
     */
    CSCmdListener           cmdListener11, cmdListener12, stopListener, resultListener, stateListener, cmdListener15;

    /**
     * 同步运动记录
     */
    private void syncSportRecords(final CSBaseListener callback) {
        // Pulls sport records with the same two-stage exchange as getSleepRecord, but with data
        // type 9 and its own reply codes: 233 header, 235 records, 234 end. Each record is stamped
        // with the header's summary fields before it joins the list. The list is reported as a
        // CSMeasureResponse of type 235 under code 10060. pauseMeasure reaches it through
        // CS_MEASURE_TYPE_SYNC_DYNAMIC_HEART_SETTING.
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                if (cmdListener15 != null) {
                    DraraLorManager.getInstance().removeListener(cmdListener15);
                }
                // Without a connection the source fails with 3405 and no listener is added.
                if (CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState()) {
                    cmdListener15 = new CSCmdListener() {
                        @Override
                        public void onError(int type, int errorCode, String message) {
                            // As in getSleepRecord, an error for 114 or 226 still moves the flow
                            // on.
                            if (114 == type || 226 == type) {
                                emitter.onNext("");
                                emitter.onComplete();
                            }
                        }

                        @Override
                        public void onSuccess(int type, Object data) {
                            if (226 == type || 114 == type) {
                                emitter.onNext("");
                                emitter.onComplete();
                            }
                        }
                    };
                    DraraLorManager.getInstance().addListener(cmdListener15);
                    DraraLorManager.getInstance().sendCmd(new ZFLowPowerCmd(0), 300);
                } else {
                    emitter.onError(new CSOkHttpError(3405, "设备未连接"));
                    return;
                }
            }
        }).delay(30, TimeUnit.MILLISECONDS).flatMap(new io.reactivex.functions.Function<String, ObservableSource<CSMeasureResponse>>() {
            @Override
            public ObservableSource<CSMeasureResponse> apply(String s) throws Exception {
                if (cmdListener15 != null) {
                    DraraLorManager.getInstance().removeListener(cmdListener15);
                }
                CSLOG.d(TAG, "开始获取运动记录");
                return Observable.create(new ObservableOnSubscribe<CSMeasureResponse>() {
                    @Override
                    public void subscribe(ObservableEmitter<CSMeasureResponse> emitter) throws Exception {
                        cmdListener15 = new CSCmdListener() {
                            ZFSportDataResponse             header;
                            ArrayList<ZFSportDataResponse>  sportDataList = new ArrayList<>();
                            @Override
                            public void onError(int type, int errorCode, String message) {
                                // Compared with getSleepRecord, an error on 67 also fails this
                                // fetch.
                                if (232 == type ||
                                        230 == type ||
                                        231 == type ||
                                        65 == type ||
                                        67 == type ||
                                        192 == type) {
                                    emitter.onError(new CSOkHttpError(errorCode, message));
                                }
                            }

                            @Override
                            public void onSuccess(int type, Object data) {
                                if (192 == type) {
                                    if (data != null && data instanceof ZFMeasureSyncDataStateResponse) {
                                        ZFMeasureSyncDataStateResponse syncDataStateResponse = (ZFMeasureSyncDataStateResponse) data;
                                        // Data is requested only when the file count is positive
                                        // and the sync state is 1. Otherwise an empty list ends
                                        // the stage.
                                        if (syncDataStateResponse.getFileNum() > 0 && syncDataStateResponse.getSyncState() == 1) {
                                            try {
                                                // Requests the sport batch with (pid, 9, 2, 0) and a
                                                // 12000 ms timeout.
                                                DraraLorManager.getInstance().sendCmd(new ZFGetSyncDataCmd(DraraLorAccountManager.getInstance().getLoginUserInfo().getPid() + "",
                                                        9, 2, 0), 12000);
                                            } catch (CSNoInitException e) {
                                                e.printStackTrace();
                                            }
                                        } else {
                                            emitter.onNext(new CSMeasureResponse(235, new ArrayList<ZFSportDataResponse>()));
                                            emitter.onComplete();
                                        }
                                    } else {
                                        // A 192 reply of the wrong type fails with 111, the code
                                        // getSleepRecord writes as 0x6F.
                                        emitter.onError(new CSOkHttpError(111, "解析数据异常【192】"));
                                    }
                                } else if (233 == type) {
                                    // A header starts a fresh list and supplies the summary fields
                                    // for every following record; then ZFStartSyncDataCmd(0)
                                    // starts the stream.
                                    sportDataList = new ArrayList<ZFSportDataResponse>();
                                    if (data != null && data instanceof ZFSportDataResponse) {
                                        header = (ZFSportDataResponse) data;
                                    }
                                    try {
                                        DraraLorManager.getInstance().sendCmd(new ZFStartSyncDataCmd(0), 3000);
                                    } catch (CSNoInitException e) {
                                        e.printStackTrace();
                                    }
                                } else if (234 == type) {
                                    // The end marker emits the collected list, sends
                                    // ZFEndSyncDataCmd(0) and completes. A CSNoInitException on
                                    // the end command is only printed.
                                    emitter.onNext(new CSMeasureResponse(235, sportDataList));
                                    try {
                                        DraraLorManager.getInstance().sendCmd(new ZFEndSyncDataCmd(0), 3000);
                                    } catch (CSNoInitException e) {
                                        e.printStackTrace();
                                    }
                                    emitter.onComplete();
                                } else if (235 == type) {
                                    if (data != null && data instanceof ZFSportDataResponse) {
                                        ZFSportDataResponse  response = (ZFSportDataResponse) data;
                                        // Each record takes sport type, start, duration, step
                                        // count, average heart rate, location type and end from
                                        // the header. The record's own values for those fields are
                                        // overwritten.
                                        response.setSportType(header.getSportType());
                                        response.setSts(header.getSts());
                                        response.setTimeSecond(header.getTimeSecond());
                                        response.setStepCount(header.getStepCount());
                                        response.setAveHr(header.getAveHr());
                                        response.setLocationType(header.getLocationType());
                                        response.setEts(header.getEts());
                                        sportDataList.add(response);
                                    }
                                }
                            }
                        };
                        DraraLorManager.getInstance().addListener(cmdListener15);
                        DraraLorManager.getInstance().sendCmd(new ZFGetSyncDataStateCmd(DraraLorAccountManager.getInstance().getLoginUserInfo().getPid() + "",
                                9, 2), 12000);
                    }
                });
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Observer<CSMeasureResponse>() {
            @Override
            public void onSubscribe(Disposable disposable) {

            }

            @Override
            public void onNext(CSMeasureResponse response) {
                if (callback != null) {
                    // Result code 10060 with the whole response; the list is in getData().
                    callback.onSuccess(10060, response);
                }
            }

            @Override
            public void onError(Throwable e) {
                if (callback != null) {
                    if (e instanceof CSOkHttpError) {
                        callback.onError(10060, ((CSOkHttpError) e).getType(), e.getMessage());
                    } else {
                        callback.onError(10060, 4100, "获取失败");
                    }
                }
                if (cmdListener15 != null) {
                    DraraLorManager.getInstance().removeListener(cmdListener15);
                    cmdListener15 = null;
                }
            }

            @Override
            public void onComplete() {
                if (cmdListener15 != null) {
                    DraraLorManager.getInstance().removeListener(cmdListener15);
                    cmdListener15 = null;
                }
            }
        });
    }
    /**
     * flagE is true while a calibration chain runs. Its stages read it to decide whether to send,
     * and the observer clears it. startCalibrate reads finished, and stopMeasure's observer resets
     * it to false.
     */
    boolean finished = false, flagE = false;
    /**
     * 开始标定
     * @param calibrateType 标定的类型
     * @param listener  标定的回调
     */
    private void startCalibrate(final int calibrateType, final CSMeasureListener listener) {

        // When an earlier stop flow is marked finished but still subscribed, it is disposed and
        // bloodPressureListener is removed. This keeps that flow from reacting to replies during
        // calibration.
        if (finished && disposable2 != null && !disposable2.isDisposed()) {
            disposable2.dispose();
            disposable2 = null;
            finished = false;
            if (bloodPressureListener != null) {
                DraraLorManager.getInstance().removeListener(bloodPressureListener);
            }
        }

        // Stamps the start time, raises flagE, cancels any previous calibration chain and clears
        // syncing before the new chain is built.
        calibrateStartTime = System.currentTimeMillis();
        flagE = true;
        if (measureDisposable != null && !measureDisposable.isDisposed()) measureDisposable.dispose();
        syncing = false;
        // Stage 1 sends the user's info: ZFSendMeasureUserInfoCmd through DraraLorManager and body
        // parameters through the UTE connection. It then waits for reply 23.
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                if (!CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState()) {
                    emitter.onError(new CSOkHttpError(3405, "请先连接设备"));
                    return;
                }
                if (heartRateListener != null) {
                    DraraLorManager.getInstance().removeListener(heartRateListener);
                }
                heartRateListener = new CSCmdListener() {
                    int   retry = 0;
                    @Override
                    public void onError(int type, int errorCode, String message) {
                        if (23 == type) {
                            CSLOG.d(TAG, "发送测量前pco用户数据失败");
                            emitter.onError(new CSOkHttpError(errorCode, message));
                        }
                    }

                    @Override
                    public void onSuccess(int type, Object data) {
                        if (23 == type) {
                            CSLOG.d(TAG, "收到测量前pco用户数据标定成功   准备开始下发标定系数");
                            // Only payload 7 advances to the next stage. Any other 23 payload just
                            // sends the medication and high-pressure flags with
                            // csbpSetMedicationHightBp, and the stage keeps waiting for another 23
                            // reply.
                            if ((int) data == 7) {
                                emitter.onNext("");
                                emitter.onComplete();
                            } else {
                                CSUserInfo loginUserInfo = DraraLorAccountManager.getInstance().getLoginUserInfo();
                                if(loginUserInfo != null) {
                                    // is_height is optional; when it is absent the high-pressure
                                    // flag is sent as false. The drug flag is true only when
                                    // getDrug() is 1.
                                    if (loginUserInfo.getIsHeight() != null) {
                                        //如果有 is_height 字段  就发送这个字段
                                        UteBleClient.getUteBleClient().getUteBleConnection().csbpSetMedicationHightBp(loginUserInfo.getDrug() == 1, loginUserInfo.getIsHeight() == 1);
                                    } else {
                                        UteBleClient.getUteBleClient().getUteBleConnection().csbpSetMedicationHightBp(loginUserInfo.getDrug() == 1, false);
                                    }
                                } else {
                                    // With no login info, both flags are sent as false.
                                    UteBleClient.getUteBleClient().getUteBleConnection().csbpSetMedicationHightBp(false, false);
                                }

                            }
                        } else if (17 == type) {
                            // Reply 17 ends the calibration with error 3706.
                            emitter.onError(new CSOkHttpError(3706, "主动停止了"));
                        }
                    }
                };
                CSLOG.d(TAG, "开始下发pco标定系数前用户信息");
                DraraLorManager.getInstance().addListener(heartRateListener);
                DraraLorManager.getInstance().addListener(heartRateListener);
                // The user info is used without a null check. If it is null, the
                // NullPointerException thrown inside subscribe reaches onError and is reported as
                // 4100.
                CSUserInfo loginUserInfo = DraraLorAccountManager.getInstance().getLoginUserInfo();
                CSLOG.d(TAG, "发送用户信息的信息:" + loginUserInfo.toString());
                DraraLorManager.getInstance().sendCmdOnlyByTimeOut(new ZFSendMeasureUserInfoCmd(), 4000);
                int gender = -1;
                // Gender mapping for the device parameters: sex 108 becomes 0, 107 becomes 1,
                // anything else -1.
                if (loginUserInfo.getSex() == 108) {
                    gender = 0;
                } else if (loginUserInfo.getSex() == 107) {
                    gender = 1;
                }

                DeviceParametersInfo parametersInfo = new DeviceParametersInfo();
                parametersInfo.setBodyAge(loginUserInfo.getAge());
                parametersInfo.setBodyGender(gender);
                parametersInfo.setBodyHeight(loginUserInfo.getHeight());
                // Weight is truncated to a whole number: 70.9 becomes 70.
                parametersInfo.setBodyWeight((int) loginUserInfo.getWeight());
                UteBleClient.getUteBleClient().getUteBleConnection().syncDeviceParameters(parametersInfo);

            }
        }).delay(100, TimeUnit.MILLISECONDS).flatMap(new io.reactivex.functions.Function<String, ObservableSource<String>>() {
            // Stage 2 runs after a 100 ms delay. It sends the stored PCO coefficients for this
            // calibrateType and pid and waits for reply 24. With nothing stored it moves straight
            // on.
            @Override
            public ObservableSource<String> apply(String s) throws Exception {
                if (heartRateListener != null) {
                    DraraLorManager.getInstance().removeListener(heartRateListener);
                }
                return Observable.create(new ObservableOnSubscribe<String>() {
                    @Override
                    public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                        heartRateListener = new CSCmdListener() {
                            int   retry = 0;
                            @Override
                            public void onError(int type, int errorCode, String message) {
                                if (24 == type) {
                                    CSLOG.d(TAG, "发送pco标定系数失败 retry=" + retry);
                                    emitter.onError(new CSOkHttpError(errorCode, message));
                                }
                            }

                            @Override
                            public void onSuccess(int type, Object data) {
                                if (24 == type) {
                                    emitter.onNext(s);
                                    emitter.onComplete();
                                    CSLOG.d(TAG, "收到全部pco标定系数成功 ");
                                } else if (17 == type) {
                                    emitter.onError(new CSOkHttpError(3706, "主动停止了"));
                                }
                            }
                        };
                        CSLOG.d(TAG, "开始下发PCO标定系数");
                        try {
                            // With no usable login, the user is restored from the encrypted cached
                            // user info. An empty cache, a decrypt or parse failure, or a cached
                            // pid of 0 ends the chain with 3424.
                            if (DraraLorAccountManager.getInstance().getLoginUserInfo() == null ||
                                    DraraLorAccountManager.getInstance().getLoginUserInfo().getPid() == 0) {
                                String userInfo = CSPreferenceSettingUtils.getUserInfo();
                                CSLOG.d(TAG, "用户信息密文：" + userInfo);
                                boolean needLogin = false;
                                if (!TextUtils.isEmpty(userInfo)) {
                                    try {
                                        CSUserInfo cacheUserInfo = CSJSONParseUtil.fromJson(AesCipherUtils.decryptAes(userInfo, "LOGIN_USER_INFO"), CSUserInfo.class);
                                        if (cacheUserInfo == null || cacheUserInfo.getPid() == 0) {
                                            needLogin = true;
                                        } else {
                                            DraraLorAccountManager.getInstance().updateLoginUserInfoByCache(cacheUserInfo);
                                        }
                                    } catch (Exception e) {
                                        needLogin = true;
                                        e.printStackTrace();
                                    }
                                } else {
                                    needLogin = true;
                                }

                                if (needLogin) {
                                    emitter.onError(new CSOkHttpError(3424, "请先登录"));
                                    return;
                                }
                            }
                            // An empty stored PCO skips sending and passes an empty string on. The
                            // listener is added only when coefficients are actually sent.
                            String pcoInfo = CSPreferenceSettingUtils.getPCOInfo(calibrateType, DraraLorAccountManager.getInstance().getLoginUserInfo().getPid());
                            if (!TextUtils.isEmpty(pcoInfo)) {
                                DraraLorManager.getInstance().addListener(heartRateListener);
                                UteBleClient.getUteBleClient().getUteBleConnection().csbpSendCoParam(pcoInfo);
                            } else {
                                emitter.onNext("");
                                emitter.onComplete();
                            }
                        } catch (Exception e) {

                            // Any exception while loading or sending becomes 3495. The inner catch
                            // covers a failure inside onError itself and reports 102.
                            try {
                                e.printStackTrace();
                                emitter.onError(new CSOkHttpError(3495, "之前缓存pcoString标定信息非法，请重新标定"));
                            } catch (Exception ex) {
                                emitter.onError(new CSOkHttpError(102, "未知原因导致发送PCO标定系数出错"));
                                ex.printStackTrace();
                            }
                        }
                    }
                });
            }
        }).flatMap(new io.reactivex.functions.Function<String, ObservableSource<Integer>>() {
            // Stage 3 starts calibration while flagE is still set. CalibrationManager is
            // initialised with the type and the current time, ZFStartMeasureCmd(32) goes out with
            // a 4000 ms timeout, and the UTE connection starts calibrating. A success on reply 16
            // or 144 moves on.
            @Override
            public ObservableSource<Integer> apply(String s) throws Exception {
                if (heartRateListener != null) {
                    DraraLorManager.getInstance().removeListener(heartRateListener);
                }
                CSLOG.d(TAG, "开始标定13-1");
                return Observable.create(new ObservableOnSubscribe<Integer>() {
                    @Override
                    public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
                        heartRateListener = new CSCmdListener() {

                            @Override
                            public void onError(int type, int errorCode, String message) {
                                if (16 == type) {

                                    emitter.onError(new CSOkHttpError(errorCode, message));
                                }
                            }

                            @Override
                            public void onSuccess(int type, Object data) {
                                if (16 == type || 144 == type) {
                                    CSLOG.d(TAG, "开始标定13");
                                    emitter.onNext(8);
                                    emitter.onComplete();
                                }
                            }
                        };
                        DraraLorManager.getInstance().addListener(heartRateListener);
                        if (flagE) {
                            CalibrationManager.getInstance().initCalibrateInfo(calibrateType, System.currentTimeMillis());
                            DraraLorManager.getInstance().sendCmdOnlyByTimeOut(new ZFStartMeasureCmd(32), 4000);
                            UteBleClient.getUteBleClient().getUteBleConnection().csbpStartCalibrate();
                        } else {
                            // With flagE cleared, the stage completes without an item. The later
                            // stages never run, and the chain reaches the observer's onComplete.
                            emitter.onComplete();
                        }
                    }
                });
            }
        }).flatMap(new io.reactivex.functions.Function<Integer, ObservableSource<CSMeasureResponse>>() {
            // Stage 4 waits for calibration data under reply 145. Each payload is a hex string,
            // decoded to bytes and passed to CalibrationManager.handleCalibrateData with type 7. A
            // returned type of 3 completes the chain. This stage only completes or fails; it never
            // emits an item.
            @Override
            public ObservableSource<CSMeasureResponse> apply(Integer integer) throws Exception {
                if (heartRateListener != null) {
                    DraraLorManager.getInstance().removeListener(heartRateListener);
                }

                CSLOG.d(TAG, "开始标定222");
                return Observable.create(new ObservableOnSubscribe<CSMeasureResponse>() {
                    @Override
                    public void subscribe(ObservableEmitter<CSMeasureResponse> emitter) throws Exception {
                        heartRateListener = new CSCmdListener() {

                            @Override
                            public void onError(int type, int errorCode, String message) {
                                // While flagE is set, errors on 19, 146, 145 or 16 fail
                                // calibration and other codes are ignored. Once flagE is false,
                                // any error completes the stage instead.
                                if (flagE) {
                                    if (19 == type || 146 == type) {
                                        CSLOG.d(TAG, "握手包超时type=" + type + "    isCalibrating=" + flagE);
                                        emitter.onError(new CSOkHttpError(errorCode, message));
                                    } else if (145 == type) {
                                        emitter.onError(new CSOkHttpError(errorCode, message));
                                    } else if (16 == type) {
                                        emitter.onError(new CSOkHttpError(errorCode, message));
                                    }
                                } else {
                                    emitter.onComplete();
                                }
                            }

                            @Override
                            public void onSuccess(int type, Object data) {
                                // Wave replies (168) are ignored and 171 is only logged, so that
                                // event does not stop calibration.
                                if (168 == type) { //不处理

                                } else if (145 == type) {
                                    CSLOG.d(TAG, "已经解析到1    标定参数" + data.toString());
                                    String decrypValue = data.toString();
                                    // A result other than type 3 leaves the stage waiting for the
                                    // next 145 payload; an empty payload is skipped.
                                    if (!TextUtils.isEmpty(decrypValue)
                                            && 3 == CalibrationManager.getInstance().handleCalibrateData(7, CSHex.hexStringToBytes(decrypValue)).getType()) { //标定成功
                                        emitter.onComplete();
                                    }
                                } else if (171 == type) {//手指脱落
                                    CSLOG.d(TAG, "UTE发送了手指脱落");
                                }
                            }
                        };

                        // The listener is added only while flagE holds; otherwise the stage
                        // completes at once.
                        if (flagE) {
                            DraraLorManager.getInstance().addListener(heartRateListener);
                        } else {
                            emitter.onComplete();
                        }
                    }
                });
            }
        }).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Observer<CSMeasureResponse>() {
            @Override
            public void onSubscribe(Disposable disposable) {
                // Stored so the next startCalibrate call can cancel this chain.
                measureDisposable = disposable;
            }

            @Override
            public void onNext(CSMeasureResponse response) {
                if (listener != null) {
                    CSLOG.e(TAG, "startcalibrate onNext  " + response.toString());
                    int type = response.getType();
                    switch (type) {
                        case 147:

                            if (response.getData() != null && response.getData() instanceof ZFMeasureResultResponse) {
                                listener.onSuccess(10006, response.getData());
                            }
                            break;
                        case 171:
                            listener.onMeasuringValue(10006, new ZFMeasureResultResponse(ZFMeasureResultResponse.RESULT_TYPE_BLOOD_OXYGEN_DEVICE_STATUS, response.getData()));
                            break;
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                CSLOG.e(TAG, "标定出错了  " + e.toString());
                // Clears flagE and the listener before reporting, so late replies are not handled
                // by this chain.
                flagE = false;
                if (heartRateListener != null) {
                    DraraLorManager.getInstance().removeListener(heartRateListener);
                    heartRateListener = null;
                }
                if (listener != null) {
                    if (e instanceof CSOkHttpError) {
                        listener.onError(10006, ((CSOkHttpError) e).getType(), e.getMessage());
                    } else {
                        listener.onError(10006, 4100, e.getMessage());
                    }
                }
            }

            @Override
            public void onComplete() {
                CSLOG.d(TAG, "标定 onComplete ");
                flagE = false;
                if (heartRateListener != null) {
                    DraraLorManager.getInstance().removeListener(heartRateListener);
                    heartRateListener = null;
                }
                if (listener != null) {
                    // Success is reported as 10006 with a fixed message; no calibration data is
                    // passed.
                    listener.onSuccess(10006, "标定成功");
                }

            }
        });
    }
    /**
     * Listener field for the dynamic heart-rate start. The observer of startDynamicHeartRate
     * removes it and clears the field on both terminal paths.
     */
    CSCmdListener dynamicHeartRateListener;
    /**
     * Listener of the startDynamicSpo2 flow, replaced on each call and removed by its observer.
     */
    CSCmdListener dynamicSpo2Listener;
    CSCmdListener cmdListener8;
    /**
     * Reset to false by startBloodPressureMeasure and startMeasure when a run starts.
     */
    private boolean aborted = false;

    /**
     * True from the startDynamicHeartRate call until its observer finishes.
     */
    boolean dynamicHeartRateStarting = false;
    /**
     * Raised by startDynamicSpo2. The send stage runs only while it is set, and the observer
     * clears it.
     */
    private boolean dynamicSpo2Starting = false;
    /**
     * Cleared when startBloodPressureMeasure starts, together with the HRV initialisation.
     */
    private ArrayList<Integer> hrvData = new ArrayList<>();

    /**
     * 开启动态心率检测
     *
     * @param interval 检测间隔，只能是 5,10,15,20,30,60,120,240
     */
    private void startDynamicHeartRate(final int mode, final int value, final int interval, final CSMeasureListener listener) {
        // Sets the starting flag, checks the connection and interval, then hands off to
        // DynamicHeartRateFunction with the mode, value and interval; that function's outcome
        // decides success. No subscribeOn is given, so the first stage runs on the calling thread.
        // Completion reports 10026 and stores the on flag for the device.
        dynamicHeartRateStarting = true;
        //开启动态心率检测
        Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
                if (!CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState()) {
                    emitter.onError(new CSOkHttpError(3405, "请先连接设备"));
                    return;
                }
                // Only the listed intervals pass. 45, for example, fails with 3473 before anything
                // is sent.
                if (5 != interval && 10 != interval && 15 != interval && 20 != interval && 30 != interval && 60 != interval && 120 != interval && 240 != interval) {
                    emitter.onError(new CSOkHttpError(3473, "5的整数倍，5,10,15,20,30,60,120,240"));
                    return;
                }
                if (null != dynamicHeartRateListener) {
                    DraraLorManager.getInstance().removeListener(dynamicHeartRateListener);
                }
                // The value 4 is only the trigger for the next stage.
                emitter.onNext(4);
                emitter.onComplete();
            }
        }).flatMap(new DynamicHeartRateFunction(this, mode, value, interval)).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Observer<CSMeasureResponse>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onComplete() {
                CSLOG.e(TAG, "开启动态心率成功  onComplete");
                dynamicHeartRateStarting = false;
                if (null != dynamicHeartRateListener) {
                    DraraLorManager.getInstance().removeListener(dynamicHeartRateListener);
                    dynamicHeartRateListener = null;
                }
                if (null != listener) {
                    listener.onSuccess(10026, "开启动态心率成功");
                    // The on flag is stored, keyed by device id, only when a listener was passed.
                    CSPreferenceSettingUtils.putUTEDynamicHeartOnOff(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDeviceId(), true);
                }
            }

            @Override
            public void onError(Throwable e) {
                CSLOG.e(TAG, "开启动态心率出错了  " + e.toString());
                // The flag and listener are cleared on failure too, so a later start begins from a
                // clean state.
                dynamicHeartRateStarting = false;
                if (null != dynamicHeartRateListener) {
                    DraraLorManager.getInstance().removeListener(dynamicHeartRateListener);
                    dynamicHeartRateListener = null;
                }
                if (null != listener) {
                    if (e instanceof CSOkHttpError) {
                        listener.onError(10026, ((CSOkHttpError) e).getType(), e.getMessage());
                    } else {
                        listener.onError(10026, 4100, e.getMessage());
                    }
                }
            }

            @Override
            public void onNext(CSMeasureResponse response) {

            }
        });
    }

    /**
     * 开始动态血氧检测
     *
     * @param interval 检测间隔，只能是 10,30,60,120,180,240,360,480,720,1440
     */
    private void startDynamicSpo2(final int interval, final CSMeasureListener listener) {
        // Turns on periodic SpO2. After the connection and interval checks it sends
        // ZFStartMeasureDynamicSpo2Cmd(1, interval) with a 4000 ms timeout, calls
        // oxygenAutomaticTest(true, interval) on the UTE connection, and waits for reply 303.
        // Success reports 10066 and stores ZFDynamicSpo2Response(1, interval) for the device. As
        // in the heart-rate variant, the first stage runs on the calling thread.
        dynamicSpo2Starting = true;
        //开启动态血氧检测
        Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
                if (!CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState()) {
                    emitter.onError(new CSOkHttpError(3405, "请先连接设备"));
                    return;
                }
                // Any interval outside the javadoc list, 15 for example, fails with 3473 before
                // anything is sent.
                if (10 != interval && 30 != interval && 60 != interval && 120 != interval && 180 != interval
                        && 240 != interval && 360 != interval && 480 != interval && 720 != interval && 1440 != interval) {
                    emitter.onError(new CSOkHttpError(3473, "5的整数倍，10,30,60,120,180,240,360,480,720,1440"));
                    return;
                }
                if (null != dynamicSpo2Listener) {
                    DraraLorManager.getInstance().removeListener(dynamicSpo2Listener);
                }
                emitter.onNext(4);
                emitter.onComplete();
            }
        }).flatMap(new io.reactivex.functions.Function<Integer, ObservableSource<CSMeasureResponse>>() {
            @Override
            public ObservableSource<CSMeasureResponse> apply(Integer integer) throws Exception {
                if (null != dynamicSpo2Listener) {
                    DraraLorManager.getInstance().removeListener(dynamicSpo2Listener);
                }
                CSLOG.d(TAG, "开始发送动态血氧命令");
                return Observable.create(new ObservableOnSubscribe<CSMeasureResponse>() {
                    @Override
                    public void subscribe(final ObservableEmitter<CSMeasureResponse> emitter) throws Exception {

                        dynamicSpo2Listener = new CSCmdListener() {
                            @Override
                            public void onSuccess(int i, Object o) {
                                if (303 == i) {
                                    emitter.onNext(new CSMeasureResponse(147, ""));
                                    emitter.onComplete();
                                }
                            }

                            @Override
                            public void onError(int i, int i1, String s) {
                                if (303 == i) {
                                    // 109: 设备端动态血氧已开启
                                    if (109 == i1) {
                                        // Device code 109 becomes 3492, with a message that embeds
                                        // the raw code and command. Other codes pass through with
                                        // "(303)" prefixed to the device message.
                                        emitter.onError(new CSOkHttpError(3492, "已经开启了动态血氧，未关闭请不要重复开启[" + i1 + "](" + i + ")" + s));
                                    } else {
                                        emitter.onError(new CSOkHttpError(i1, "(" + i + ")" + s));
                                    }
                                }
                            }
                        };
                        if (dynamicSpo2Starting) {
                            DraraLorManager.getInstance().addListener(dynamicSpo2Listener);
                            try {
                                // A CSNoInitException is printed and the UTE call below still
                                // runs; the stage then waits on a 303 reply.
                                DraraLorManager.getInstance().sendCmdOnlyByTimeOut(new ZFStartMeasureDynamicSpo2Cmd(1, interval), 4000);
                            } catch (CSNoInitException e) {
                                e.printStackTrace();
                            }

                            UteBleClient.getUteBleClient().getUteBleConnection().oxygenAutomaticTest(true, interval);
                        }  else {
                            // With the starting flag cleared, the stage completes without sending,
                            // and the observer's onComplete runs.
                            emitter.onComplete();
                        }
                    }
                });
            }
        }).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Observer<CSMeasureResponse>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onComplete() {
                CSLOG.e(TAG, "开启动态血氧成功  onComplete");
                dynamicSpo2Starting = false;
                if (null != dynamicSpo2Listener) {
                    DraraLorManager.getInstance().removeListener(dynamicSpo2Listener);
                    dynamicSpo2Listener = null;
                }
                if (null != listener) {
                    listener.onSuccess(10066, "开启动态血氧成功");
                    // The setting is stored only when a listener was passed.
                    CSPreferenceSettingUtils.putUTEDynamicSpo2OnOff(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDeviceId(), new ZFDynamicSpo2Response(1,interval));
                }
            }

            @Override
            public void onError(Throwable e) {
                CSLOG.e(TAG, "开启动态血氧出错了  " + e.toString());
                dynamicSpo2Starting = false;
                if (null != dynamicSpo2Listener) {
                    DraraLorManager.getInstance().removeListener(dynamicSpo2Listener);
                    dynamicSpo2Listener = null;
                }
                if (null != listener) {
                    if (e instanceof CSOkHttpError) {
                        listener.onError(10066, ((CSOkHttpError) e).getType(), e.getMessage());
                    } else {
                        listener.onError(10066, 4100, e.getMessage());
                    }
                }
            }

            @Override
            public void onNext(CSMeasureResponse response) {

            }
        });
    }

    /**
     * Runs a single ECG measurement. It clears the pulse and abnormal-state buffers, exits low
     * power, then after 300 ms sends ZFStartMeasureCmd(10) with a 6000 ms timeout. A success on
     * reply 16 emits a 147 event with an empty ZFMeasureResultResponse, and MeasureStopMapper
     * takes over. Events reach the listener through notifyMeasuringValue with code 10055. This
     * flow does not clear hrValues.
     */
    private void startEcgMeasure(final CSMeasureListener listener) {
        // Raised on the calling thread before subscription, so the stages see it set from the
        // first step.
        isMeasuring = true;
        Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
                CSLOG.i(TAG, "Start ecg Measure  startEcgMeasure  connectState=" + CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState());
                if (!CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState()) {
                    emitter.onError(new CSOkHttpError(3405, "请先连接设备"));
                    return;
                }
                if (null == ecgSamples) {
                    ecgSamples = new ArrayList<>();
                } else {
                    ecgSamples.clear();
                }
                if (null == heartRateAbnormalStates) {
                    heartRateAbnormalStates = new ArrayList<>();
                } else {
                    heartRateAbnormalStates.clear();
                }
                if (null != measureListener) {
                    DraraLorManager.getInstance().removeListener(measureListener);
                }
                emitter.onNext(1);
                emitter.onComplete();
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).flatMap(new io.reactivex.functions.Function<Integer, ObservableSource<Integer>>() {
            @Override
            public ObservableSource<Integer> apply(Integer integer) throws Exception {
                if (null != measureListener) {
                    DraraLorManager.getInstance().removeListener(measureListener);
                }
                CSLOG.d(TAG, "首先让模块退出低功耗");

                return Observable.create(new ObservableOnSubscribe<Integer>() {
                    @Override
                    public void subscribe(final ObservableEmitter<Integer> emitter) throws Exception {
                        /**
                         * 初始化监听
                         */
                        measureListener = new CSCmdListener() {
                            @Override
                            public void onSuccess(int i, Object o) {
                                // Either outcome of the low-power command moves on: success emits
                                // 7 and error emits 6, and neither value is read later.
                                if (114 == i || (226 == i)) {
                                    emitter.onNext(7);
                                    emitter.onComplete();
                                }
                            }

                            @Override
                            public void onError(int i, int i1, String s) {
                                if (114 == i || (226 == i)) {
                                    emitter.onNext(6);
                                    emitter.onComplete();
                                }
                            }
                        };
                        // If isMeasuring was cleared meanwhile, the stage completes without an
                        // item. The start command is skipped and the chain ends at the observer's
                        // onComplete.
                        if (isMeasuring) {
                            DraraLorManager.getInstance().addListener(measureListener);
                            DraraLorManager.getInstance().sendCmd(new ZFLowPowerCmd(0), 300);
                        } else {
                            emitter.onComplete();
                        }
                    }
                });
            }
        }).delay(300, TimeUnit.MILLISECONDS).flatMap(new io.reactivex.functions.Function<Integer, ObservableSource<CSMeasureResponse>>() {
            @Override
            public ObservableSource<CSMeasureResponse> apply(Integer integer) throws Exception {
                /**
                 * 第二步 开启测量命令
                 */
                if (null != measureListener) {
                    DraraLorManager.getInstance().removeListener(measureListener);
                }
                return Observable.create(new ObservableOnSubscribe<CSMeasureResponse>() {
                    @Override
                    public void subscribe(final ObservableEmitter<CSMeasureResponse> emitter) throws Exception {
                        /**
                         * 初始化监听
                         */
                        measureListener = new CSCmdListener() {

                            @Override
                            public void onSuccess(int i, Object o) {
                                if (16 == i) {
                                    CSLOG.d(TAG, "收到开启" + i + "测量命令");
                                    emitter.onNext(new CSMeasureResponse(147, new ZFMeasureResultResponse()));
                                    emitter.onComplete();
                                }
                            }

                            @Override
                            public void onError(int i, int i1, String s) {
                                if (16 == i || 144 == i) {
                                    emitter.onError(new CSOkHttpError(i1, s));
                                }
                            }
                        };

                        CSLOG.d(TAG, "开启心电测量");
                        DraraLorManager.getInstance().addListener(measureListener);
                        String temp = System.currentTimeMillis() + CSStringUtils.getRandomString(7);
                        StringBuffer stringBuffer = new StringBuffer(temp + CSStringUtils.getRandomString(10));
                        stringBuffer.append(String.format(Locale.getDefault(), "%02d", 0));
                        if (isMeasuring) {
                            // The ECG start uses a 6000 ms timeout, twice the blood pressure one.
                            DraraLorManager.getInstance().sendCmd(new ZFStartMeasureCmd(10), 6000);
                        } else {
                            emitter.onComplete();
                        }
                    }
                });
            }
        }).flatMap(new MeasureStopMapper(this, listener)).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Observer<CSMeasureResponse>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onComplete() {
                // Completion clears the flag and listener but sends no success callback; the
                // listener hears only what notifyMeasuringValue delivers.
                isMeasuring = false;
                if (null != measureListener) {
                    DraraLorManager.getInstance().removeListener(measureListener);
                    measureListener = null;
                }
                CSLOG.d(TAG, "测量结束  onComplete  isStartMeasureIng  false");
            }

            @Override
            public void onError(Throwable e) {
                CSLOG.d(TAG, "测量出错了  " + e.toString());
                isMeasuring = false;
                if (null != listener) {
                    if (e instanceof CSOkHttpError) {
                        listener.onError(10055, ((CSOkHttpError) e).getType(), e.getMessage());
                    } else {
                        listener.onError(10055, 4100, e.getMessage());
                    }
                }

                if (null != measureListener) {
                    DraraLorManager.getInstance().removeListener(measureListener);
                    measureListener = null;
                }
            }

            @Override
            public void onNext(CSMeasureResponse response) {
                // Every event, including the initial 147, goes through notifyMeasuringValue under
                // 10055.
                notifyMeasuringValue(listener, response, 10055);
            }
        });
    }

    /**
     * Blood pressure flow: reset HRV state, check the connection, reset the buffers, exit low
     * power, send ZFStartMeasureCmd(15), then hand the result to MeasureCompleteMapper.
     */
    private void startBloodPressureMeasure(final CSMeasureListener listener) {
        // HRV state is reset on the calling thread before the chain starts. dispatchMeasureData
        // feeds it for measureType 10033, the code this flow reports with.
        hrvData.clear();
        HRVJni.hrvInitArthm(1);

        Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
                if (!CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState()) {
                    emitter.onError(new CSOkHttpError(3405, "请先连接设备"));
                    return;
                }

                // Unlike the ECG flow, this one also clears hrValues, so averageHeartRate and
                // getMaxAndMinValue cover this run only.
                if (null == hrValues) {
                    hrValues = new ArrayList<>();
                } else {
                    hrValues.clear();
                }

                if (null == ecgSamples) {
                    ecgSamples = new ArrayList<>();
                } else {
                    ecgSamples.clear();
                }

                if (null == heartRateAbnormalStates) {
                    heartRateAbnormalStates = new ArrayList<>();
                } else {
                    heartRateAbnormalStates.clear();
                }
                // aborted is cleared and isMeasuring raised inside subscribe, on the io thread,
                // after the connection check.
                aborted = false;
                isMeasuring = true;

                if (null != measureListener) {
                    DraraLorManager.getInstance().removeListener(measureListener);
                }
                emitter.onNext(1);
                emitter.onComplete();
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).flatMap(new io.reactivex.functions.Function<Integer, ObservableSource<Integer>>() {
            @Override
            public ObservableSource<Integer> apply(Integer integer) throws Exception {
                if (null != measureListener) {
                    DraraLorManager.getInstance().removeListener(measureListener);
                }
                CSLOG.d(TAG, "首先让模块退出低功耗");

                return Observable.create(new ObservableOnSubscribe<Integer>() {
                    @Override
                    public void subscribe(final ObservableEmitter<Integer> emitter) throws Exception {
                        /**
                         * 初始化监听
                         */
                        measureListener = new CSCmdListener() {
                            @Override
                            public void onSuccess(int i, Object o) {
                                // As in the ECG flow, 114 or 226 on either path moves on.
                                if (114 == i || (226 == i)) {
                                    emitter.onNext(7);
                                    emitter.onComplete();
                                }
                            }

                            @Override
                            public void onError(int i, int i1, String s) {
                                if (114 == i || (226 == i)) {
                                    emitter.onNext(6);
                                    emitter.onComplete();
                                }
                            }
                        };
                        // Skipped when isMeasuring was cleared before this stage ran; the chain
                        // then completes empty.
                        if (isMeasuring) {
                            DraraLorManager.getInstance().addListener(measureListener);
                            DraraLorManager.getInstance().sendCmd(new ZFLowPowerCmd(0), 300);
                        } else {
                            emitter.onComplete();
                        }
                    }
                });
            }
        }).delay(300, TimeUnit.MILLISECONDS).flatMap(new io.reactivex.functions.Function<Integer, ObservableSource<CSMeasureResponse>>() {
            @Override
            public ObservableSource<CSMeasureResponse> apply(Integer integer) throws Exception {
                /**
                 * 第二步 开启测量命令
                 */
                if (null != measureListener) {
                    DraraLorManager.getInstance().removeListener(measureListener);
                }
                return Observable.create(new ObservableOnSubscribe<CSMeasureResponse>() {
                    @Override
                    public void subscribe(final ObservableEmitter<CSMeasureResponse> emitter) throws Exception {
                        /**
                         * 初始化监听
                         */
                        measureListener = new CSCmdListener() {

                            @Override
                            public void onSuccess(int i, Object o) {
                                if (16 == i) {
                                    CSLOG.d(TAG, "收到开启" + i + "测量命令");
                                    // The start acknowledgement is emitted as a 147 event carrying
                                    // Boolean.TRUE, then MeasureCompleteMapper continues.
                                    emitter.onNext(new CSMeasureResponse(147, Boolean.TRUE));
                                    emitter.onComplete();
                                }
                            }

                            @Override
                            public void onError(int i, int i1, String s) {
                                if (16 == i || 144 == i) {
                                    emitter.onError(new CSOkHttpError(i1, s));
                                }
                            }
                        };

                        CSLOG.d(TAG, "开启血压测量");
                        // The listener is registered before the flag check. When the stage
                        // completes without sending, the observer removes it.
                        DraraLorManager.getInstance().addListener(measureListener);
                        String temp = System.currentTimeMillis() + CSStringUtils.getRandomString(7);
                        StringBuffer stringBuffer = new StringBuffer(temp + CSStringUtils.getRandomString(10));
                        stringBuffer.append(String.format(Locale.getDefault(), "%02d", 0));
                        if (isMeasuring) {
                            // ZFStartMeasureCmd(15) with a 3000 ms timeout.
                            DraraLorManager.getInstance().sendCmd(new ZFStartMeasureCmd(15), 3000);
                        } else {
                            emitter.onComplete();
                        }
                    }
                });
            }
        }).flatMap(new MeasureCompleteMapper(this, listener)).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Observer<CSMeasureResponse>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onComplete() {
                isMeasuring = false;
                if (null != measureListener) {
                    DraraLorManager.getInstance().removeListener(measureListener);
                    measureListener = null;
                }
                CSLOG.d(TAG, "测量结束  onComplete  isStartMeasureIng  false");
            }

            @Override
            public void onError(Throwable e) {
                CSLOG.d(TAG, "测量出错了  " + e.toString());
                isMeasuring = false;
                if (null != listener) {
                    if (e instanceof CSOkHttpError) {
                        listener.onError(10033, ((CSOkHttpError) e).getType(), e.getMessage());
                    } else {
                        listener.onError(10033, 4100, e.getMessage());
                    }
                }

                if (null != measureListener) {
                    DraraLorManager.getInstance().removeListener(measureListener);
                    measureListener = null;
                }
            }

            @Override
            public void onNext(CSMeasureResponse response) {
                // Events go through notifyMeasuringValue under 10033.
                notifyMeasuringValue(listener, response, 10033);
            }
        });
    }
    boolean flagC = false;
    /**
     * Multi-calibration measurement. It needs a logged-in user, or one restored from the encrypted
     * cache, and cached calibration info for that pid that decrypts to non-empty text. It then
     * resets the buffers, exits low power, reads the calibration text again, sends
     * ZFStartMeasureCmd(4), and on reply 16 passes the decrypted text to ListenerResetMapper.
     * Events go through notifyMeasuringValue under 10008.
     */
    private void startMeasure(CSMeasureListener listener) {
        // Stop replies older than this start are dropped by the stop listeners.
        measureStartTime = System.currentTimeMillis();
        // Cancels a running startMeasure or startOneKeyNibpMeasure chain, since both use this
        // field.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
            disposable = null;
        }
        Observable.create(new ObservableOnSubscribe<Integer>() {
            public void subscribe(ObservableEmitter<Integer> emitter)
                    throws Exception {
                // retryCount starts again at 0 for each run.
                MeasureCalibrator.this.retryCount = 0;
                if (!CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo()
                        .isConnectState()) {
                    emitter.onError(new CSOkHttpError(3405, "请先连接设备"));
                    return;

                }
                // flag becomes 1 when no usable user can be restored: empty cache, a decrypt or
                // parse failure, or a pid of 0. That ends the run with 3424.
                int flag = 0;
                if ((DraraLorAccountManager.getInstance().getLoginUserInfo() == null)
                        || (0L == DraraLorAccountManager.getInstance().getLoginUserInfo().getPid())) {
                    String userInfoMsg = CSPreferenceSettingUtils.getUserInfo();
                    CSLOG.d(MeasureCalibrator.TAG, "用户信息密文：" + userInfoMsg);
                    if (TextUtils.isEmpty(userInfoMsg)) {
                        flag = 1;
                    } else {
                        try {
                            CSUserInfo userInfo = CSJSONParseUtil.fromJson(AesCipherUtils.decryptAes(userInfoMsg, "LOGIN_USER_INFO"), CSUserInfo.class);
                            if ((userInfo == null) || (0L == userInfo.getPid())) {
                                flag = 1;
                            } else {
                                DraraLorAccountManager.getInstance().updateLoginUserInfoByCache(userInfo);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            flag = 1;
                        }
                    }
                    if (flag != 0) {
                        emitter.onError(new CSOkHttpError(3424, "请先登录"));
                        return;
                    }
                }
                CSMd5Utils.MD5EncodeToHexString(""
                        + DraraLorAccountManager.getInstance().getLoginUserInfo().getPid());

                CSLOG.d(MeasureCalibrator.TAG, "get co pid=" + DraraLorAccountManager.getInstance().getLoginUserInfo().getPid() + "   key=" + CSMd5Utils.MD5EncodeToHexString(""
                        + DraraLorAccountManager.getInstance().getLoginUserInfo().getPid()));

                // The calibration text is looked up under an MD5 hex of the pid. An empty entry
                // fails with 3430 before any device command.
                String tmpCo = CSPreferenceSettingUtils.getUserCalibrateInfo(CSMd5Utils.MD5EncodeToHexString(""
                        + DraraLorAccountManager.getInstance().getLoginUserInfo().getPid()));
                if (TextUtils.isEmpty(tmpCo)) {
                    emitter.onError(new CSOkHttpError(3430, "标定值非法或者不存在"));
                    return;
                }
                try {
                    // Decryption here is only a check: empty text fails with 3430 and an exception
                    // with 3495. A later stage decrypts the text again.
                    String decy = AesCipherUtils.decryptAes(tmpCo, ""
                            + DraraLorAccountManager.getInstance().getLoginUserInfo().getPid());

                    CSLOG.d(MeasureCalibrator.TAG, "get tmpCo=" + tmpCo + "     decy=" + decy);
                    if (TextUtils.isEmpty(decy)) {
                        emitter.onError(new CSOkHttpError(3430, "标定值非法或者不存在"));
                        return;
                    }
                } catch (Exception e) {
                    emitter.onError(new CSOkHttpError(3495, "之前缓存标定信息非法，请重新标定"));
                    return;
                }
                // Buffers are reset only after every check has passed, so a rejected start leaves
                // the previous run's values in place.
                if (MeasureCalibrator.this.hrValues == null) {
                    MeasureCalibrator.this.hrValues = new ArrayList<>();
                } else {
                    MeasureCalibrator.this.hrValues.clear();
                }
                if (MeasureCalibrator.this.ecgSamples == null) {
                    MeasureCalibrator.this.ecgSamples = new ArrayList<>();
                } else {
                    MeasureCalibrator.this.ecgSamples.clear();
                }
                if (MeasureCalibrator.this.heartRateAbnormalStates == null) {
                    MeasureCalibrator.this.heartRateAbnormalStates = new ArrayList<>();
                } else {
                    MeasureCalibrator.this.heartRateAbnormalStates.clear();
                }
                MeasureCalibrator.this.aborted = false;
                if (MeasureCalibrator.this.measureListener != null) {
                    DraraLorManager.getInstance().removeListener(MeasureCalibrator.this.measureListener);
                }
                MeasureCalibrator.this.flagC = false;
                // isMeasuring is raised last; the low-power and start stages test it before
                // sending.
                MeasureCalibrator.this.isMeasuring = true;
                emitter.onNext(Integer.valueOf(1));
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .flatMap(new Function<Integer, ObservableSource<Integer>>() {
                    public ObservableSource<Integer> apply(Integer integer)
                            throws Exception {
                        if (MeasureCalibrator.this.measureListener != null) {
                            DraraLorManager.getInstance().removeListener(MeasureCalibrator.this.measureListener);
                        }
                        CSLOG.d(MeasureCalibrator.TAG, "首先让模块退出低功耗");
                        return Observable.create(new ObservableOnSubscribe<Integer>() {
                            public void subscribe(ObservableEmitter<Integer> emitter)
                                    throws Exception {
                                // Low-power stage as in the other flows: 114 or 226 on either path
                                // emits and completes.
                                MeasureCalibrator.this.measureListener = new CSCmdListener() {
                                    public void onError(int cmd, int errorId, String msg) {
                                        if ((114 == cmd) || (226 == cmd)) {
                                            emitter.onNext(Integer.valueOf(6));
                                            emitter.onComplete();
                                        }
                                    }

                                    public void onSuccess(int cmd, Object msg) {
                                        if ((114 == cmd) || (226 == cmd)) {
                                            emitter.onNext(Integer.valueOf(7));
                                            emitter.onComplete();
                                        }
                                    }
                                };
                                if (MeasureCalibrator.this.isMeasuring) {
                                    DraraLorManager.getInstance().addListener(MeasureCalibrator.this.measureListener);
                                    DraraLorManager.getInstance().sendCmd(new ZFLowPowerCmd(0), 300L);
                                } else {
                                    emitter.onComplete();
                                }
                            }
                        });
                    }
                })

                .delay(300L, TimeUnit.MILLISECONDS)

                .flatMap(new Function<Integer, ObservableSource<String>>() {
                    public ObservableSource<String> apply(Integer integer)
                            throws Exception {
                        if (MeasureCalibrator.this.measureListener != null) {
                            DraraLorManager.getInstance().removeListener(MeasureCalibrator.this.measureListener);
                        }
                        return Observable.create(new ObservableOnSubscribe<String>() {
                            public void subscribe(ObservableEmitter<String> emitter)
                                    throws Exception {
                                try {
                                    // Reads and decrypts the calibration text again so the plain
                                    // value can travel down the chain. A failure reports 3495 with
                                    // a different message from the earlier check.
                                    String tmpCo = CSPreferenceSettingUtils.getUserCalibrateInfo(CSMd5Utils.MD5EncodeToHexString(""
                                            + DraraLorAccountManager.getInstance().getLoginUserInfo().getPid()));
                                    if (!TextUtils.isEmpty(tmpCo)) {
                                        String plain = AesCipherUtils.decryptAes(tmpCo, ""
                                                + DraraLorAccountManager.getInstance().getLoginUserInfo().getPid());
                                        CSLOG.d(MeasureCalibrator.TAG, "解密co： " + plain);
                                        emitter.onNext(plain);
                                        return;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                emitter.onError(new CSOkHttpError(3495, "获取缓存用户标定信息数据失败"));
                            }
                        });
                    }
                })
                .flatMap(new Function<String, ObservableSource<String>>() {
                    public ObservableSource<String> apply(final String plain)
                            throws Exception {
                        if (MeasureCalibrator.this.measureListener != null) {
                            DraraLorManager.getInstance().removeListener(MeasureCalibrator.this.measureListener);
                        }
                        return Observable.create(new ObservableOnSubscribe<String>() {
                            public void subscribe(final ObservableEmitter<String> emitter)
                                    throws Exception {
                                // Errors on 16 or 144 fail the start; a success on 16 forwards the
                                // decrypted text.
                                MeasureCalibrator.this.measureListener = new CSCmdListener() {
                                    public void onError(int cmd, int errorId, String msg) {
                                        if ((16 == cmd) || (144 == cmd)) {
                                            emitter.onError(new CSOkHttpError(errorId, msg));
                                        }
                                    }

                                    public void onSuccess(int cmd, Object msg) {
                                        if (16 == cmd) {
                                            CSLOG.d(MeasureCalibrator.TAG, "收到开启多标定测量命令");
                                            emitter.onNext(plain);
                                            emitter.onComplete();
                                        }
                                    }
                                };
                                // The listener is registered before the isMeasuring check, and the
                                // start command goes out only while the flag holds.
                                DraraLorManager.getInstance().addListener(MeasureCalibrator.this.measureListener);
                                if (MeasureCalibrator.this.isMeasuring) {
                                    CSLOG.d(MeasureCalibrator.TAG, "开始多标定测量");
                                    // ZFStartMeasureCmd(4) with a 3000 ms timeout.
                                    DraraLorManager.getInstance().sendCmd(new ZFStartMeasureCmd(4), 3000L);
                                } else {
                                    emitter.onComplete();
                                }
                            }
                        });
                    }
                })

                .flatMap(new ListenerResetMapper(this, listener))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CSMeasureResponse>() {
                    public void onNext(CSMeasureResponse response) {
                        // Reports under 10008, the same code the one-key measurement uses.
                        MeasureCalibrator.this.notifyMeasuringValue(listener, response, 10008);
                    }

                    public void onError(Throwable e) {
                        CSLOG.d(MeasureCalibrator.TAG, "测量出错了  " + e.toString());
                        MeasureCalibrator.this.isMeasuring = false;
                        if (listener != null) {
                            if ((e instanceof CSOkHttpError)) {
                                listener.onError(10008, ((CSOkHttpError) e).getType(), e.getMessage());
                            } else {
                                listener.onError(10008, 4100, e.getMessage());
                            }
                        }
                        if (MeasureCalibrator.this.measureListener != null) {
                            DraraLorManager.getInstance().removeListener(MeasureCalibrator.this.measureListener);
                            MeasureCalibrator.this.measureListener = null;
                        }
                    }

                    public void onComplete() {
                        MeasureCalibrator.this.isMeasuring = false;
                        if (MeasureCalibrator.this.measureListener != null) {
                            DraraLorManager.getInstance().removeListener(MeasureCalibrator.this.measureListener);
                            MeasureCalibrator.this.measureListener = null;
                        }
                        CSLOG.d(MeasureCalibrator.TAG, "测量结束  onComplete");
                    }

                    public void onSubscribe(Disposable disposable) {
                        // Stored in the shared field so a later start of either measurement can
                        // cancel this chain.
                        MeasureCalibrator.this.disposable = disposable;
                    }
                });
    }
    CSCmdListener lowerListener;
    CSCmdListener cmdListener6;
    CSCmdListener stepListener;
    CSCmdListener canMonitorListener;
    CSCmdListener lowerListener8;
    CSCmdListener upperListener9;
    CSCmdListener coListener10;


    /**
     * 一键测量：获取pco标定系数，下发用户信息和标定系数后开启测量
     *
     * @param listener 测量结果回调
     */
    private void startOneKeyNibpMeasure(CSMeasureListener listener) {
        // Like startMeasure, it first disposes the shared subscription.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
            disposable = null;
        }
        CSLOG.i(TAG, "startMultiSingleNibpMeasureUTENoReturn start");
        // The chain checks login, fetches PCO coefficients from the server, sends the user info
        // and then the coefficients, starts the pressure measurement, and waits for the 1001
        // result. A 300 ms delay comes before the server request and a 100 ms delay before the
        // coefficients.
        Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
                CSLOG.i(TAG, "create() subscribe");
                retryCount = 0;
                if (!CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState()) {
                    emitter.onError(new CSOkHttpError(3405, "请先连接设备"));
                    return;
                }
                // Login is restored from the encrypted cache as in startMeasure; failure ends with
                // 3424 before any network call.
                boolean hasLoginState = true;
                if (DraraLorAccountManager.getInstance().getLoginUserInfo() == null || 0 == DraraLorAccountManager.getInstance().getLoginUserInfo().getPid()) {
                    String userInfo = CSPreferenceSettingUtils.getUserInfo();
                    CSLOG.d(TAG, "用户信息密文：" + userInfo);
                    if (TextUtils.isEmpty(userInfo)) {
                        hasLoginState = false;
                    } else {
                        try {

                            CSLOG.d(TAG, "用户信息明文：" + AesCipherUtils.decryptAes(userInfo, "LOGIN_USER_INFO"));
                            CSUserInfo loginUserInfo = CSJSONParseUtil.fromJson(AesCipherUtils.decryptAes(userInfo, "LOGIN_USER_INFO"), CSUserInfo.class);
                            if (loginUserInfo != null && 0 != loginUserInfo.getPid()) {
                                DraraLorAccountManager.getInstance().updateLoginUserInfoByCache(loginUserInfo);
                            } else {
                                hasLoginState = false;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            hasLoginState = false;
                        }
                    }

                    if (!hasLoginState) {
                        emitter.onError(new CSOkHttpError(3424, "请先登录"));
                        return;
                    }
                }


                CSMd5Utils.MD5EncodeToHexString("" + DraraLorAccountManager.getInstance().getLoginUserInfo().getPid());

                CSLOG.d(TAG, "get co pid=" + DraraLorAccountManager.getInstance().getLoginUserInfo().getPid() +
                        "   key=" + CSMd5Utils.MD5EncodeToHexString("" + DraraLorAccountManager.getInstance().getLoginUserInfo().getPid()));

                if (measureListener != null) {
                    DraraLorManager.getInstance().removeListener(measureListener);
                }
                // isMeasuring is raised here, and only the last stage reads it.
                isMeasuring = true;
                emitter.onNext(1);
                emitter.onComplete();
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .delay(300, TimeUnit.MILLISECONDS)
                .flatMap(new io.reactivex.functions.Function<Integer, ObservableSource<String>>() {
                    @Override
                    public ObservableSource<String> apply(Integer integer) throws Exception {
                        if (measureListener != null) {
                            DraraLorManager.getInstance().removeListener(measureListener);
                        }


                        // The request asks for calibrate type 2 with sendDevice set. The serial
                        // number comes from DeviceSettingController.buildLicense on the device id.
                        CSCalibrateInfo info = new CSCalibrateInfo();
                        // 需要每次设置一次,防止用户信息切换产生问题
                        info.setAppkey(DraraLorBase.getInstance().getAppMultiKey());
                        info.setPid(DraraLorAccountManager.getInstance().getLoginUserInfo().getPid());

                        info.setSendDevice(true);
                        info.setCalibrateType(2);
                        // Encrypt type 2 is used for the R1MC, R1MC_ECG and LIANDAI data sources,
                        // 1 for every other source.
                        if (CSDeviceInfo.DEVICE_SOURCE_R1MC == CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDataSource() ||
                                CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDataSource() == CSDeviceInfo.DEVICE_SOURCE_R1MC_ECG ||
                                CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDataSource() == CSDeviceInfo.DEVICE_SOURCE_LIANDAI) {
                            info.setEncryptType(2);
                        } else {
                            info.setEncryptType(1);
                        }
                        info.setData_source(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDataSource());
                        info.setSn(DeviceSettingController.buildLicense(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDeviceId()));
                        return PcoApi.getPcoCalibrateInfo(info)
                                .flatMap(new io.reactivex.functions.Function<CSBaseNetResponse, ObservableSource<String>>() {
                                    @Override
                                    public ObservableSource<String> apply(CSBaseNetResponse response) throws Exception {
                                        try {
                                            // A state of 0 with a non-empty pco updates the cache
                                            // and passes the coefficients on. Any other parsed
                                            // result clears the cached entry and passes an empty
                                            // string, which later skips sending coefficients.
                                            CSCalibrateInfo calibrateInfo = CSJSONParseUtil.fromJson(response.getData().toString(), CSCalibrateInfo.class);
                                            if (calibrateInfo != null && null != info && 0 != info.getPid()) {
                                                if (0 == calibrateInfo.getState() && !TextUtils.isEmpty(calibrateInfo.getPco())) {
                                                    PcoApi.updatePcoInfoCache(info.getData_source(), info.getPid(), calibrateInfo.getPco(), calibrateInfo.getTs(), calibrateInfo.getId(), false);
                                                    return Observable.just(calibrateInfo.getPco());
                                                } else {
                                                    PcoApi.updatePcoInfoCache(info.getData_source(), info.getPid(), "", 0L, 0L, true);
                                                    return Observable.just("");
                                                }
                                            }

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        // A parse failure or a null result becomes an error of
                                        // 2000 plus the response code; code 5, for example, gives
                                        // 2005.
                                        if (response != null) {
                                            throw new CSOkHttpError(2000 + response.getCode(), response.getMsg());
                                        } else {
                                            throw new CSOkHttpError(1007, response.getMsg());
                                        }

                                    }
                                });
                    }
                })
                .flatMap(new io.reactivex.functions.Function<String, ObservableSource<String>>() {
                    @Override
                    public ObservableSource<String> apply(final String s) throws Exception {
                        CSLOG.i(TAG, "flatMap(2) ObservableSource : pco: " + s);
                        if (heartRateListener != null) {
                            DraraLorManager.getInstance().removeListener(heartRateListener);
                        }

                        // Sends the user info as startCalibrate does, but a 23 reply with payload
                        // 7 forwards the PCO string instead of an empty one.
                        return Observable.create(new ObservableOnSubscribe<String>() {
                            @Override
                            public void subscribe(final ObservableEmitter<String> emitter) throws Exception {
                                heartRateListener = new CSCmdListener() {

                                    int retry = 0;

                                    @Override
                                    public void onError(int mode, int error, String errorString) {
                                        if ((23 == mode)) {
                                            CSLOG.d(TAG, "发送测量前pco用户数据失败");
                                            emitter.onError(new CSOkHttpError(error, errorString));
                                        }
                                    }

                                    @Override
                                    public void onSuccess(int mode, Object o) {
                                        if (23 == mode) {
                                            CSLOG.d(TAG, "收到测量前pco用户数据标定成功   准备开始下发标定系数");
                                            int type = (int) o;
                                            if (type == 7) {
                                                emitter.onNext(s);
                                                emitter.onComplete();
                                            } else {
                                                CSUserInfo info = DraraLorAccountManager.getInstance().getLoginUserInfo();
                                                // Any other payload sends the medication and
                                                // high-pressure flags; an absent is_height counts as
                                                // false.
                                                UteBleClient.getUteBleClient().getUteBleConnection().csbpSetMedicationHightBp(info.getDrug() == 1, info.getIsHeight() != null && info.getIsHeight().intValue() == 1);
                                            }
                                        } else if (17 == mode) {
                                            emitter.onError(new CSOkHttpError(3706, "主动停止了"));
                                        }
                                    }
                                };

                                CSLOG.d(TAG, "开始下发pco标定系数前用户信息");
                                DraraLorManager.getInstance().addListener(heartRateListener);
                                DraraLorManager.getInstance().addListener(heartRateListener);

                                CSUserInfo mCSUserInfo = DraraLorAccountManager.getInstance().getLoginUserInfo();
                                CSLOG.d(TAG, "发送用户信息的信息:" + mCSUserInfo.toString());

                                DraraLorManager.getInstance().sendCmdOnlyByTimeOut(new ZFSendMeasureUserInfoCmd(), 4000);


                                // Same gender mapping as startCalibrate: 108 becomes 0, 107
                                // becomes 1, anything else -1.
                                int sex = -1;
                                if (mCSUserInfo.getSex() == 108) {
                                    sex = 0;
                                } else if (mCSUserInfo.getSex() == 107) {
                                    sex = 1;
                                }

                                DeviceParametersInfo deviceParametersInfo = new DeviceParametersInfo();
                                deviceParametersInfo.setBodyAge(mCSUserInfo.getAge());
                                deviceParametersInfo.setBodyGender(sex);
                                deviceParametersInfo.setBodyHeight(mCSUserInfo.getHeight());
                                deviceParametersInfo.setBodyWeight((int) mCSUserInfo.getWeight());
                                UteBleClient.getUteBleClient().getUteBleConnection().syncDeviceParameters(deviceParametersInfo);

                            }
                        });
                    }
                })
                .delay(100, TimeUnit.MILLISECONDS)
                .flatMap(new io.reactivex.functions.Function<String, ObservableSource<String>>() {
                    @Override
                    public ObservableSource<String> apply(final String s) throws Exception {
                        if (heartRateListener != null) {
                            DraraLorManager.getInstance().removeListener(heartRateListener);
                        }
                        CSLOG.i(TAG, "flatMap(3) ObservableSource : pco: " + s);
                        // No coefficients came from the server. The stage passes the empty string
                        // through, and nothing is sent to the device.
                        if (TextUtils.isEmpty(s)) {
                            // pco为空时，不下发pco标定系数
                            return Observable.create(new ObservableOnSubscribe<String>() {
                                @Override
                                public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                                    emitter.onNext(s);
                                    emitter.onComplete();
                                }
                            });
                        } else {
                            return Observable.create(new ObservableOnSubscribe<String>() {
                                @Override
                                public void subscribe(final ObservableEmitter<String> emitter) throws Exception {
                                    heartRateListener = new CSCmdListener() {

                                        int retry = 0;

                                        @Override
                                        public void onError(int mode, int error, String errorString) {
                                            if ((24 == mode)) {
                                                CSLOG.d(TAG, "发送pco标定系数失败 retry=" + retry);
                                                emitter.onError(new CSOkHttpError(error, errorString));
                                            }
                                        }

                                        @Override
                                        public void onSuccess(int mode, Object o) {
                                            if (24 == mode) {
                                                CSLOG.d(TAG, "收到全部pco标定系数成功 ");
                                                emitter.onNext(s);
                                                emitter.onComplete();
                                            } else if (17 == mode) {
                                                emitter.onError(new CSOkHttpError(3706, "主动停止了"));
                                            }

                                        }
                                    };

                                    CSLOG.d(TAG, "开始下发PCO标定系数");
                                    // 开始下发pco标定系数
                                    try {
                                        // The listener goes on before csbpSendCoParam so the 24
                                        // reply is caught; 17 fails with 3706.
                                        DraraLorManager.getInstance().addListener(heartRateListener);
                                        UteBleClient.getUteBleClient().getUteBleConnection().csbpSendCoParam(s);
                                    } catch (Exception e) {
                                        try {
                                            e.printStackTrace();
                                            emitter.onError(new CSOkHttpError(3495, "之前缓存pcoString标定信息非法，请重新标定"));
                                        } catch (Exception e1) {
                                            emitter.onError(new CSOkHttpError(102, "未知原因导致发送PCO标定系数出错"));
                                            e1.printStackTrace();
                                        }

                                    }

                                }
                            });
                        }
                    }
                })
                .flatMap(new io.reactivex.functions.Function<String, ObservableSource<CSMeasureResponse>>() {
                    @Override
                    public ObservableSource<CSMeasureResponse> apply(String s) throws Exception {
                        // Both earlier listeners are removed, and heartRateListener is cleared,
                        // before the measurement listener is set up.
                        if (measureListener != null) {
                            DraraLorManager.getInstance().removeListener(measureListener);
                        }
                        if (heartRateListener != null) {
                            DraraLorManager.getInstance().removeListener(heartRateListener);
                            heartRateListener = null;
                        }
                        return Observable.create(new ObservableOnSubscribe<CSMeasureResponse>() {
                            @Override
                            public void subscribe(final ObservableEmitter<CSMeasureResponse> emitter) throws Exception {
                                measureListener = new CSCmdListener() {

                                    // Time of the last 0x90 success. It starts at 0, so the 23000
                                    // ms window below opens only after the first one.
                                    long timestamp;

                                    @Override
                                    public void onError(int mode, int error, String errorString) {
                                        if (16 == mode) {
                                            // A 16 error counts only within 23000 ms after the
                                            // last 0x90 success. Before any success, now minus 0
                                            // is far larger than the window, so the error is
                                            // ignored.
                                            if (System.currentTimeMillis() - timestamp <= 23000) {
                                                emitter.onError(new CSOkHttpError(error, errorString));
                                            }
                                        } else if (0x90 == mode) {
                                            emitter.onError(new CSOkHttpError(error, errorString));
                                        }
                                    }

                                    @Override
                                    public void onSuccess(int mode, Object o) {
                                        // 0x90 is 144. Its success stamps the time and emits an
                                        // empty CSMeasureResponse.
                                        if (0x90 == mode) {
                                            timestamp = System.currentTimeMillis();
                                            CSLOG.d(TAG, "UTE开始测量写入成功不返回");
                                            emitter.onNext(new CSMeasureResponse());
                                        } else if (1001 == mode) {
                                            CSLOG.d(TAG, "UTE开始测量CODE_RECEIVE_BP_RESULT成功");
                                            if (o != null) {
                                                // Only a ZFSyncMeasureNibpResultResponse completes
                                                // the measurement. It is emitted as type 1001, and
                                                // notifyMeasuringValue turns it into
                                                // RESULT_TYPE_NIBP_RESULT.
                                                if (o instanceof ZFSyncMeasureNibpResultResponse) {
                                                    ZFSyncMeasureNibpResultResponse nibpResultResponse = (ZFSyncMeasureNibpResultResponse) o;
                                                    emitter.onNext(new CSMeasureResponse(1001, nibpResultResponse));
                                                    emitter.onComplete();
                                                }
                                            }
                                        } else if (17 == mode) {
                                            emitter.onError(new CSOkHttpError(3706, "主动停止了"));
                                        }
                                    }
                                };
                                DraraLorManager.getInstance().addListener(measureListener);
                                if (isMeasuring) {
                                    CSLOG.d(TAG, "UTE开始测量不返回");

                                    DraraLorManager.getInstance().addListener(bloodPressureListener);
                                    // The pressure test starts on the UTE connection first; then
                                    // ZFStartMeasureCmd(15) goes through DraraLorManager with a
                                    // 5000 ms timeout.
                                    UteBleClient.getUteBleClient().getUteBleConnection().startTestBloodPressure(true);
                                    DraraLorManager.getInstance().sendCmdOnlyByTimeOut(new ZFStartMeasureCmd(15), 5000);
                                } else {
                                    emitter.onComplete();
                                }
                            }
                        });
                    }
                })
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Observer<CSMeasureResponse>() {
                    @Override
                    public void onNext(CSMeasureResponse response) {
                        notifyMeasuringValue(listener, response, 10008);
                    }

                    @Override
                    public void onComplete() {
                        // Completion follows the 1001 result. It reports 10008 with a fixed
                        // message after the result values have been delivered.
                        isMeasuring = false;
                        if (null != listener) {
                            listener.onSuccess(10008, "开启成功了");
                        }
                        if (measureListener != null) {
                            DraraLorManager.getInstance().removeListener(measureListener);
                            measureListener = null;
                        }
                        CSLOG.d(TAG, "一键测量开启成功  onComplete");
                    }

                    @Override
                    public void onError(Throwable e) {
                        CSLOG.d(TAG, "测量出错了  " + e.toString());
                        isMeasuring = false;
                        if (null != listener) {
                            if (e instanceof CSOkHttpError) {
                                listener.onError(10008, ((CSOkHttpError) e).getType(), e.getMessage());
                            } else {
                                listener.onError(10008, 4100, e.getMessage());
                            }
                        }
                        if (measureListener != null) {
                            DraraLorManager.getInstance().removeListener(measureListener);
                            measureListener = null;
                        }
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        disposable = d;
                    }
                });

    }

    /**
     * 退出低功耗后修改计步
     *
     * @param stepCount 计步数
     * @param listener  结果回调
     */
    private void setStepCount(final int stepCount, CSBaseListener listener) {
        // Writes a step count to the device. It exits low power, where either outcome of 114 or
        // 226 moves on, then after 300 ms sends ZFStartMeasureDynamicHrAndStepCmd(stepCount, 0, 5)
        // with a 3000 ms timeout. It waits for reply 0x14, which is 20. Success reports 10029.
        // stopMeasure reaches it with a count of 6 for the step type.
        Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(final ObservableEmitter<Integer> emitter) throws Exception {
                if (!CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState()) {
                    emitter.onError(new CSOkHttpError(3405, "请先连接设备"));
                    return;
                }
                if (stepListener != null) {
                    DraraLorManager.getInstance().removeListener(stepListener);
                }

                CSLOG.d(TAG, "退出低功耗");
                stepListener = new CSCmdListener() {

                    boolean acknowledged = false;

                    @Override
                    public void onError(int mode, int error, String errorString) {
                        // 0x72 and 0xe2 are 114 and 226, the low-power reply codes that the other
                        // flows write in decimal.
                        if (0x72 == mode || 0xe2 == mode) {
                            emitter.onNext(6);
                            emitter.onComplete();
                        }
                    }

                    @Override
                    public void onSuccess(int mode, Object o) {
                        if (0xe2 == mode || 0x72 == mode) {
                            acknowledged = true;
                            emitter.onNext(7);
                            emitter.onComplete();
                        }
                    }
                };
                DraraLorManager.getInstance().addListener(stepListener);
                DraraLorManager.getInstance().sendCmd(new ZFLowPowerCmd(0), 300);

            }
        })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .delay(300, TimeUnit.MILLISECONDS)
                .flatMap(new io.reactivex.functions.Function<Integer, ObservableSource<CSMeasureResponse>>() {
                    @Override
                    public ObservableSource<CSMeasureResponse> apply(Integer integer) throws Exception {
                        if (stepListener != null) {
                            DraraLorManager.getInstance().removeListener(stepListener);
                        }
                        CSLOG.d(TAG, "设置计步" + stepCount);
                        return Observable.create(new ObservableOnSubscribe<CSMeasureResponse>() {
                            @Override
                            public void subscribe(final ObservableEmitter<CSMeasureResponse> emitter) throws Exception {
                                // 添加监听
                                stepListener = new CSCmdListener() {
                                    @Override
                                    public void onError(int mode, int error, String errorString) {
                                        // 0x14 is 20, the same reply code stopDynamicHeartRate
                                        // waits for after sending this command class.
                                        if (0x14 == mode) {
                                            emitter.onError(new CSOkHttpError(error, errorString));
                                        }

                                    }

                                    @Override
                                    public void onSuccess(int mode, Object o) {
                                        if (0x14 == mode) {
                                            CSLOG.d(TAG, "设置计步" + stepCount + "成功");
                                            emitter.onNext(new CSMeasureResponse(147, ""));
                                            emitter.onComplete();
                                        }
                                    }
                                };
                                DraraLorManager.getInstance().addListener(stepListener);
                                // 发送指令
                                DraraLorManager.getInstance().sendCmd(new ZFStartMeasureDynamicHrAndStepCmd(stepCount, 0, 5), 3000);
                            }
                        });
                    }
                })
                .subscribe(new Observer<CSMeasureResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(CSMeasureResponse response) {
                        if (listener != null) {
                            // Reports the data of the 147 event, an empty string, under 10029.
                            listener.onSuccess(10029, response.getData());
                        }
                    }

                    @Override
                    public void onComplete() {
                        if (stepListener != null) {
                            DraraLorManager.getInstance().removeListener(stepListener);
                            stepListener = null;
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        if (stepListener != null) {
                            DraraLorManager.getInstance().removeListener(stepListener);
                            stepListener = null;
                        }
                        if (null != listener) {
                            if (null != e && e instanceof CSOkHttpError) {
                                listener.onError(10029, ((CSOkHttpError) e).getType(), e.getMessage());
                            } else {
                                // A failure that is not a CSOkHttpError reports 1007 with a fixed
                                // message.
                                listener.onError(10029, 1007, "停止测量失败");
                            }
                        }
                    }
                });
    }
    /**
     * Listener of the stopDynamicSpo2 flow, which waits for reply 303.
     */
    CSCmdListener cmdListener7; // 动态血氧测量
    /**
     * Cleared by stopDynamicHeartRate when the device confirms the stop.
     */
    boolean flagF = false;

    /**
     * Single SpO2 measurement, started with ZFStartMeasureCmd(15), the same command and 3000 ms
     * timeout the blood pressure flow uses. It clears the pulse and abnormal-state buffers, exits
     * low power and waits 300 ms. On reply 16 it emits a 147 event with an empty
     * ZFMeasureResultResponse, then MeasureResultMapper continues. Events go through
     * notifyMeasuringValue under 10034.
     */
    private void startSingleMeasure(final CSMeasureListener listener) {
        //只有connection时才允许测量
        Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
                if (!CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState()) {//未连接
                    emitter.onError(new CSOkHttpError(3405, "请先连接设备"));
                    return;
                }
                if (ecgSamples == null) {
                    ecgSamples = new ArrayList<>();
                } else {
                    ecgSamples.clear();
                }
                if (heartRateAbnormalStates == null) {
                    heartRateAbnormalStates = new ArrayList<>();
                } else {
                    heartRateAbnormalStates.clear();
                }
                // Raised after the connection check; the two send stages test it.
                isMeasuring = true;
                if (null != measureListener) {
                    DraraLorManager.getInstance().removeListener(measureListener);
                }
                emitter.onNext(1);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io()).flatMap(new Function<Integer, ObservableSource<Integer>>() {
            @Override
            public ObservableSource<Integer> apply(Integer integer) throws Exception {

                if (null != measureListener) {
                    DraraLorManager.getInstance().removeListener(measureListener);
                }
                CSLOG.d(TAG, "首先让模块退出低功耗");

                return Observable.create(new ObservableOnSubscribe<Integer>() {
                    @Override
                    public void subscribe(final ObservableEmitter<Integer> emitter) throws Exception {
                        measureListener = new CSCmdListener() {
                            @Override
                            public void onError(int cmd, int code, String description) {
                                // Either outcome of the low-power command moves on, marked 6 for
                                // error and 7 for success.
                                if (cmd == 114
                                        || cmd == 226) {
                                    emitter.onNext(6);
                                    emitter.onComplete();
                                }
                            }

                            @Override
                            public void onSuccess(int cmd, Object response) {
                                if (cmd == 114
                                        || cmd == 226) {
                                    emitter.onNext(7);
                                    emitter.onComplete();
                                }
                            }
                        };
                        if (isMeasuring) {
                            DraraLorManager.getInstance().addListener(measureListener);
                            DraraLorManager.getInstance().sendCmd(new ZFLowPowerCmd(0), 300);
                        } else {
                            emitter.onComplete();
                        }
                    }
                });
            }

        }).delay(300, TimeUnit.MILLISECONDS).flatMap(new Function<Integer, ObservableSource<CSMeasureResponse>>() {
            @Override
            public ObservableSource<CSMeasureResponse> apply(Integer integer) throws Exception {

                if (null != measureListener) {
                    DraraLorManager.getInstance().removeListener(measureListener);
                }

                return Observable.create(new ObservableOnSubscribe<CSMeasureResponse>() {
                    @Override
                    public void subscribe(final ObservableEmitter<CSMeasureResponse> emitter) throws Exception {
                        //当设备回复开启测量成功之后进入的监听
                        measureListener = new CSCmdListener() {
                            @Override
                            public void onError(int cmd, int code, String description) {
                                // A failure on the start command, or on 144, ends the measurement
                                // with the device's code.
                                if (cmd == 16
                                        || cmd == 144) {//开启测量失败错误
                                    emitter.onError(new CSOkHttpError(code, description));
                                }
                            }

                            @Override
                            public void onSuccess(int cmd, Object response) {
                                if (cmd == 16) {//开启测量成功之后的回复

                                    CSLOG.d(TAG, "收到开启" + cmd + "测量命令");
                                    //发送测量启动成功消息
                                    emitter.onNext(new CSMeasureResponse(147, new ZFMeasureResultResponse()));
                                    emitter.onComplete();
                                }
                            }
                        };

                        //开始测量
                        CSLOG.d(TAG, "开启血压测量");


                        DraraLorManager.getInstance().addListener(measureListener);
                        String measureID = System.currentTimeMillis() + CSStringUtils.getRandomString(7);
                        new StringBuffer(measureID + CSStringUtils.getRandomString(10))
                                .append(String.format(Locale.getDefault(), "%02d", 0));
                        if (isMeasuring) {
                            DraraLorManager.getInstance().sendCmd(new ZFStartMeasureCmd(15), 3000);
                        } else {
                            emitter.onComplete();
                        }
                    }
                });
            }
        }).flatMap(new MeasureResultMapper(this, listener)).observeOn(AndroidSchedulers.mainThread())//回调到主线程
                .subscribe(new Observer<CSMeasureResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(CSMeasureResponse measureResponse) {
                        notifyMeasuringValue(listener, measureResponse, 10034);

                    }

                    @Override
                    public void onError(Throwable e) {
                        CSLOG.d(TAG, "测量出错了  " + e.toString());
                        isMeasuring = false;
                        if (null != listener) {
                            if (e instanceof CSOkHttpError) {
                                listener.onError(10034
                                        , ((CSOkHttpError) e).getType(), e.getMessage());
                            } else {
                                listener.onError(10034,
                                        4100, e.getMessage());
                            }
                        }
                        if (null != measureListener) {
                            DraraLorManager.getInstance().removeListener(measureListener);
                            measureListener = null;
                        }
                    }

                    @Override
                    public void onComplete() {
                        // Completion clears the flag and listener without a success callback.
                        isMeasuring = false;
                        if (null != measureListener) {
                            DraraLorManager.getInstance().removeListener(measureListener);
                            measureListener = null;
                        }
                        CSLOG.d(TAG, "测量结束  onComplete  isStartMeasureIng  false");
                    }
                });

    }

    /**
     * 停止动态心率测量
     */
    private void stopDynamicHeartRate(final CSBaseListener listener) {
        //只有connection时才允许测量
        Observable.create(new ObservableOnSubscribe<CSMeasureResponse>() {
            // Stops dynamic heart rate. It sends ZFStartMeasureDynamicHrAndStepCmd with
            // STOP_DYNAMIC_HEART and a 3000 ms timeout, turns off automatic testing on the UTE
            // connection, and waits for reply 20. There is no subscribeOn, so the commands go out
            // on the calling thread. Success clears flagF, reports 10027 and stores the off flag
            // for the device.
            @Override
            public void subscribe(final ObservableEmitter<CSMeasureResponse> emitter) throws Exception {
                if (!CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState()) {//未连接
                    emitter.onError(new CSOkHttpError(3405, "请先连接设备"));
                    return;
                }
                //移除老的监听器
                if (null != calibrateListener)
                    DraraLorManager.getInstance().removeListener(calibrateListener);

                CSLOG.d(TAG, "退出低功耗");
                calibrateListener = new CSCmdListener() {
                    @Override
                    public void onError(int cmd, int code, String description) {
                        if (cmd == 20) {
                            emitter.onError(new CSOkHttpError(code, description));
                        }
                    }

                    @Override
                    public void onSuccess(int cmd, Object response) {
                        if (cmd == 20) {
                            flagF = false;
                            CSLOG.d(TAG, "停止計步和動態心率成功");
                            emitter.onNext(new CSMeasureResponse(147, ""));
                            emitter.onComplete();
                        }
                    }
                };
                DraraLorManager.getInstance().addListener(calibrateListener);
                try {
                    // A CSNoInitException here is printed, and the UTE call below still runs.
                    DraraLorManager.getInstance().sendCmd(new ZFStartMeasureDynamicHrAndStepCmd(ZFStartMeasureDynamicHrAndStepCmd.STOP_DYNAMIC_HEART, 0, 5), 3000);
                } catch (CSNoInitException e) {
                    e.printStackTrace();
                }


                UteBleClient.getUteBleClient().getUteBleConnection().autoTestHeartRate(false);
                CSLOG.d(TAG, "autoTestHeartRate(false)");

            }
        }).observeOn(AndroidSchedulers.mainThread())//回调到主线程
                .subscribe(new Observer<CSMeasureResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(CSMeasureResponse response) {
                        if (null != listener) {
                            listener.onSuccess(10027
                                    , response.getData());
                            // The off flag is stored only when a listener was passed.
                            CSPreferenceSettingUtils.putUTEDynamicHeartOnOff(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDeviceId(), false);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (null != calibrateListener) {
                            DraraLorManager.getInstance().removeListener(calibrateListener);
                            calibrateListener = null;
                        }
                        if (null != listener) {
                            if (e != null && e instanceof CSOkHttpError) {
                                listener.onError(10027, ((CSOkHttpError) e).getType(), e.getMessage());
                            } else {
                                listener.onError(10027, 1007, "停止测量失败");
                            }
                        }
                    }

                    @Override
                    public void onComplete() {
                        if (null != calibrateListener) {
                            DraraLorManager.getInstance().removeListener(calibrateListener);
                            calibrateListener = null;

                        }
                    }
                });

    }

    /**
     * 停止动态血氧测量
     */
    private void stopDynamicSpo2(final CSBaseListener listener) {
        //只有connection时才允许测量
        Observable.create(new ObservableOnSubscribe<CSMeasureResponse>() {
            // Stops periodic SpO2 with ZFStartMeasureDynamicSpo2Cmd(0, 5) and
            // oxygenAutomaticTest(false, 0), then waits for reply 303, all on the calling thread.
            // Success clears flagG, reports 10067 and stores ZFDynamicSpo2Response(0, 10) for the
            // device; the stored interval is 10 whatever interval was running.
            @Override
            public void subscribe(final ObservableEmitter<CSMeasureResponse> emitter) throws Exception {
                if (!CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState()) {//未连接
                    emitter.onError(new CSOkHttpError(3405, "请先连接设备"));
                    return;
                }
                //移除老的监听器
                if (null != cmdListener7)
                    DraraLorManager.getInstance().removeListener(cmdListener7);

                CSLOG.d(TAG, "退出低功耗");
                cmdListener7 = new CSCmdListener() {
                    @Override
                    public void onError(int cmd, int code, String description) {
                        if (cmd == 303) {
                            emitter.onError(new CSOkHttpError(code, description));
                        }
                    }

                    @Override
                    public void onSuccess(int cmd, Object response) {
                        if (cmd == 303) {
                            flagG = false;
                            CSLOG.d(TAG, "停止动态血氧成功");
                            emitter.onNext(new CSMeasureResponse(147, ""));
                            emitter.onComplete();
                        }
                    }
                };
                DraraLorManager.getInstance().addListener(cmdListener7);
                try {
                    DraraLorManager.getInstance().sendCmd(new ZFStartMeasureDynamicSpo2Cmd(0, 5), 3000);
                } catch (CSNoInitException e) {
                    e.printStackTrace();
                }


                UteBleClient.getUteBleClient().getUteBleConnection().oxygenAutomaticTest(false, 0);
            }
        }).observeOn(AndroidSchedulers.mainThread())//回调到主线程
                .subscribe(new Observer<CSMeasureResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(CSMeasureResponse response) {
                        if (null != listener) {
                            listener.onSuccess(10067
                                    , response.getData());
                            CSPreferenceSettingUtils.putUTEDynamicSpo2OnOff(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDeviceId(), new ZFDynamicSpo2Response(0, 10));
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (null != cmdListener7) {
                            DraraLorManager.getInstance().removeListener(cmdListener7);
                            cmdListener7 = null;
                        }
                        if (null != listener) {
                            if (e != null && e instanceof CSOkHttpError) {
                                listener.onError(10067, ((CSOkHttpError) e).getType(), e.getMessage());
                            } else {
                                listener.onError(10067, 1007, "停止动态血氧测量失败");
                            }
                        }
                    }

                    @Override
                    public void onComplete() {
                        if (null != cmdListener7) {
                            DraraLorManager.getInstance().removeListener(cmdListener7);
                            cmdListener7 = null;

                        }
                    }
                });

    }

    /**
     * 停止测量
     */
    private void stopMeasure(final int measureType, final int stopType, final CSBaseListener listener) {
        // Logs the request, then hands the work to StopMeasureSubscriber with the measure type and
        // stop type; this observer only maps the outcome. onNext forwards non-null data under
        // 10021. Both terminal paths remove bloodPressureListener and reset finished.
        CSLOG.d(TAG, " stopMeasure  type=  " + measureType + "    stopType=" + stopType + "  ");

        Observable.create(new StopMeasureSubscriber(this, measureType, stopType)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<CSMeasureResponse>() {

            @Override
            public void onSubscribe(Disposable d) {
                // Kept so startCalibrate can dispose a stop flow that is still subscribed.
                disposable2 = d;
            }

            @Override
            public void onNext(CSMeasureResponse response) {
                if (listener != null) {
                    if (response != null && response.getData() != null) {
                        listener.onSuccess(10021, response.getData());
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                if (null != listener) {
                    if (e != null && e instanceof CSOkHttpError) {
                        listener.onError(10021, ((CSOkHttpError) e).getType(), e.getMessage());
                    } else {
                        // A failure that is not a CSOkHttpError reports 1007 with a fixed message.
                        listener.onError(10021, 1007, "停止测量失败");
                    }
                }
                if (null != bloodPressureListener) {
                    DraraLorManager.getInstance().removeListener(bloodPressureListener);
                    bloodPressureListener = null;
                }

                finished = false;
            }

            @Override
            public void onComplete() {
                if (null != bloodPressureListener) {
                    DraraLorManager.getInstance().removeListener(bloodPressureListener);
                    bloodPressureListener = null;
                }
                finished = false;

            }
        });
    }
    CSCmdListener deviceCmdListener;
    CSCmdListener settingCmdListener;
    CSCmdListener syncDataListener; // 同步数据监听
    CSCmdListener nibpSyncListener;
    CSCmdListener queryCmdListener;

    boolean isCalibrating = false;
    private int retryNum = 0;
    private boolean isCanceled = false;
    boolean hasMeasureResult = false;

    /**
     * 同步UTE设备数据，依次同步 血压、计步、血氧、心率、睡眠、运动
     *
     * @param mCSMeasureListener 同步监听
     */
    private void syncMeasureData(CSMeasureListener mCSMeasureListener) {
        // Runs one listener through a fixed sequence of UTE sync steps, each started with
        // syncDataByType. When the SDK reports a step done under its code, the listener converts
        // the lists that UteConnectManager holds into CSMeasureResponse events and starts the next
        // step. The order is 1300, 202, 206, 151, 150, 232, 235, and 235 completes the sync. A
        // step in that sequence that fails starts the next one.
        Observable<CSMeasureResponse> observable = Observable.create(new ObservableOnSubscribe<CSMeasureResponse>() {
            @Override
            public void subscribe(ObservableEmitter<CSMeasureResponse> emitter) throws Exception {
                // Without a connection nothing is sent, and the caller gets 3405.
                if (!CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState()) {
                    emitter.onError(new CSOkHttpError(3405, "请先连接设备"));
                    return;
                }

                // A new call replaces the previous sync listener, so only one is registered.
                if (null != syncDataListener) {
                    DraraLorManager.getInstance().removeListener(syncDataListener);
                }
                syncDataListener = new CSCmdListener() {
                    ZFSportDataResponse tempSportDataResponse;
                    int retryCount = 0;
                    ArrayList<CSMeasureResponse> tempList = new ArrayList<>();
                    ArrayList<ZFSleepDataResponse> tempSleepList = new ArrayList<>();
                    long sts = 0L;
                    long ets = 0L;
                    String tempStr = "";
                    long tempStartTime = 0L;
                    ArrayList<ZFSportDataResponse> tempSportList = new ArrayList<>(); //运动数据缓存集合

                    @Override
                    public void onError(int command, int errorCode, String errorMsg) {
                        //某一项同步失败时 继续同步下一项
                        if (command == 1300) {
                            syncDataByType(202);
                        } else if (command == 202) {
                            syncDataByType(206);
                        } else if (command == 206) {
                            syncDataByType(151);
                        } else if (command == 151) {
                            syncDataByType(150);
                        } else if (command == 150) {
                            syncDataByType(232);
                        } else if (command == 232) {
                            syncDataByType(235);
                        } else if (command == 235) {
                            // A failure on the last step, 235, completes the sync normally.
                            emitter.onComplete();
                        } else if (command == 193 || command == 67 || command == 71 || 194 == command || command == 202 || command == 205 || command == 206 || command == 150 || command == 207) {
                            // Errors on 193, 67, 71, 194, 205 or 207 end the sync with an error
                            // that carries tempList.
                            emitter.onError(new CSOkHttpError(errorCode, errorMsg, tempList));
                        }
                    }

                    @Override
                    public void onSuccess(int command, Object obj) {
                        try {
                            // Step 1300 produces no events of its own; it only starts the blood
                            // pressure step.
                            if (command == 1300) {
                                syncDataByType(202);
                            } else if (command == 202) {
                                //血压数据
                                retryCount = 0;
                                // Blood pressure step. The readings and the heart-rate and SpO2
                                // list come from UteConnectManager's cached lists, and a null
                                // reading list skips the step.
                                List<BloodPressureInfo> bloodPressureInfoList = UteConnectManager.getInstance().bloodPressureList;
                                List<CSBPHeartRateAndOxygenInfo> csbpHeartRateAndOxygenInfoList = UteConnectManager.getInstance().heartRateOxygenList;
                                if (bloodPressureInfoList != null) {
                                    for (BloodPressureInfo bloodPressureInfo : bloodPressureInfoList) {
                                        int heartRate = 0;
                                        int oxygen = 0;
                                        if (csbpHeartRateAndOxygenInfoList != null) {
                                            for (CSBPHeartRateAndOxygenInfo csbpHeartRateAndOxygenInfo : csbpHeartRateAndOxygenInfoList) {
                                                // A reading is paired with the first heart-rate and
                                                // SpO2 entry whose calendar string matches its own,
                                                // ignoring case. With no match both values stay 0.
                                                if (csbpHeartRateAndOxygenInfo.getCalendar().equalsIgnoreCase(bloodPressureInfo.getCalendarTime())) {
                                                    //该血压有测试过心率和血氧值
                                                    heartRate = csbpHeartRateAndOxygenInfo.getHeartRateValue();
                                                    oxygen = csbpHeartRateAndOxygenInfo.getOxygenValue();
                                                    break;
                                                }
                                            }
                                        }

                                        // getTime() is minutes of the day. It is turned into hours
                                        // and minutes in milliseconds and added to the date's
                                        // start, plus one second. Example: 615 gives 10 *
                                        // 3,600,000 + 15 * 60,000 = 36,900,000 ms, which is
                                        // 10:15:01 on that date.
                                        long timestamp = bloodPressureInfo.getTime() / 60 * 60 * 60 * 1000 + bloodPressureInfo.getTime() % 60 * 60 * 1000
                                                + CSDateFormatUtil.getLong(bloodPressureInfo.getCalendar(), "yyyyMMdd") + 1000L;

                                        int nibpSys = bloodPressureInfo.getSystolicPressure();
                                        int nibpDia = bloodPressureInfo.getDiastolicPressure();

                                        ZFSyncMeasureNibpResultResponse data = new ZFSyncMeasureNibpResultResponse(0, "",
                                                timestamp, nibpSys, nibpDia, heartRate, oxygen, 0);
                                        // Each reading is one event, so a day with several
                                        // readings produces several events.
                                        emitter.onNext(new CSMeasureResponse(CSBaseMeasureConfig.CS_MEASURE_RESULT_TYPE_SYNC_NIBP_RESULT, data));

                                    }
                                    CSLOG.d("SYNC", "BloodPressureInfo=" + bloodPressureInfoList.toString());
                                } else {
                                    CSLOG.d("SYNC", "UTE 先跳过血压同步 因为现在没有真血压同步");
                                }
                                // The next step starts only after all readings have been emitted.
                                syncDataByType(206);
                            } else if (command == 205) {
                                retryCount = 0;
                                ZFHrvResultBean hrvResultBean = (ZFHrvResultBean) obj;
                                emitter.onNext(new CSMeasureResponse(CSBaseMeasureConfig.CS_MEASURE_RESULT_TYPE_SYNC_HRV_RESULT, hrvResultBean));
                                CSLOG.d("SYNC", "hrvResultBean=" + hrvResultBean.toString());
                                // Each HRV result is emitted, then its index is sent back with
                                // ZFSendSyncIndexCmd on a 15000 ms timeout.
                                DraraLorManager.getInstance().sendCmd(new ZFSendSyncIndexCmd(hrvResultBean.getIndex()), 15000); //清零接口 防止下次重复同步
                            } else if (command == 206) {
                                //计步数据
                                retryCount = 0;
                                List<StepOneDayAllInfo> stepOneDayAllInfoList = UteConnectManager.getInstance().stepList;
                                CSLOG.d("SYNC", "queryRunWalkAllDay=" + (stepOneDayAllInfoList != null ? stepOneDayAllInfoList.toString() : "null"));
                                if (stepOneDayAllInfoList != null) {
                                    Calendar cal = Calendar.getInstance();
                                    // Step count: for each day with a parsable date, every hourly
                                    // entry emits the running total with that hour's time.
                                    // Example: hours of 100, 250 and 0 steps emit 100, 350 and
                                    // 350, and only the last entry of the day also carries
                                    // distance and calories. The first branch is the same as
                                    // adding to a total that is still 0.
                                    for (StepOneDayAllInfo stepOneDayAllInfo : stepOneDayAllInfoList) {
                                        long calendarTime = CSDateFormatUtil.parseDateToLong(stepOneDayAllInfo.getCalendar(), "yyyyMMdd");
                                        // Days whose calendar fails to parse (-1) are skipped.
                                        if (-1 != calendarTime) {
                                            cal.setTimeInMillis(calendarTime);
                                            if (stepOneDayAllInfo.getStepOneHourArrayInfo() != null) {
                                                int allStep = 0;
                                                for (int i = 0; i < stepOneDayAllInfo.getStepOneHourArrayInfo().size(); i++) {
                                                    StepOneHourInfo stepOneHourInfo = stepOneDayAllInfo.getStepOneHourArrayInfo().get(i);
                                                    cal.set(Calendar.HOUR_OF_DAY, stepOneHourInfo.getTime() / 60);
                                                    cal.set(Calendar.MINUTE, stepOneHourInfo.getTime() % 60);
                                                    //累计步数
                                                    if (allStep == 0) {
                                                        allStep = stepOneHourInfo.getStep();
                                                    } else {
                                                        allStep += stepOneHourInfo.getStep();
                                                    }
                                                    if (i == stepOneDayAllInfo.getStepOneHourArrayInfo().size() - 1) {
                                                        //最后一条
                                                        ZFStepNumberBean data = new ZFStepNumberBean(cal.getTimeInMillis(), allStep, "" + stepOneDayAllInfo.getDistance(), "" + stepOneDayAllInfo.getCalories());
                                                        emitter.onNext(new CSMeasureResponse(CSBaseMeasureConfig.CS_MEASURE_RESULT_TYPE_SYNC_STEP_RESULT, data));
                                                    } else {
                                                        ZFStepNumberBean data = new ZFStepNumberBean(cal.getTimeInMillis(), allStep);
                                                        emitter.onNext(new CSMeasureResponse(CSBaseMeasureConfig.CS_MEASURE_RESULT_TYPE_SYNC_STEP_RESULT, data));
                                                    }
                                                }
                                            }
                                        }

                                    }

                                }
                                syncDataByType(151);
                            } else if (command == 151) {
                                //血氧数据
                                List<OxygenInfo> oxygenInfoList = UteConnectManager.getInstance().oxygenList;
                                CSLOG.d("SYNC", "queryOxygenAll=" + (oxygenInfoList != null ? oxygenInfoList.toString() : "null"));
                                if (oxygenInfoList != null) {
                                    // SpO2 step: the whole list becomes one event, with each
                                    // timestamp parsed from a yyyyMMddHHmm calendar.
                                    ArrayList<ZFDynamicSpo2BeanResponse> dataList = new ArrayList<ZFDynamicSpo2BeanResponse>();
                                    for (OxygenInfo oxygenInfo : oxygenInfoList) {
                                        int oxygenForTime = oxygenInfo.getOxygen();
                                        long calcendarTime = CSDateFormatUtil.parseDateToLong(oxygenInfo.getCalendarTime(), "yyyyMMddHHmm");
                                        dataList.add(new ZFDynamicSpo2BeanResponse(oxygenForTime, calcendarTime));
                                    }

                                    CSLOG.d("SYNC", "连续血氧spo2=" + oxygenInfoList.toString());
                                    emitter.onNext(new CSMeasureResponse(CSBaseMeasureConfig.CS_MEASURE_RESULT_TYPE_SYNC_DYNAMIC_SPO2, dataList));
                                }
                                syncDataByType(150);
                            } else if (command == 207) {
                                //饮水数据
                                //重置失败次数
                                retryCount = 0;
                                // Drink reports are emitted and acknowledged by index with a 4000
                                // ms timeout.
                                DrinkReport drinkReport = (DrinkReport) obj;
                                emitter.onNext(new CSMeasureResponse(CSBaseMeasureConfig.CS_MEASURE_RESULT_TYPE_DRINK_INDEX_RESULT, drinkReport));
                                CSLOG.d("SYNC", "drinkReport=" + drinkReport.toString());
                                DraraLorManager.getInstance().sendCmd(new ZFSendSyncIndexCmd(drinkReport.getIndex()), 4000); //清零接口 防止下次重复同步

                            } else if (command == 194) {

                                // Reply 194 completes the sync at once.
                                emitter.onComplete();

                            } else if (command == 150) {
                                //心率查询结束
                                List<HeartRateInfo> heartRateInfoList = UteConnectManager.getInstance().heartRateList;
                                CSLOG.d("SYNC", "query24HourRateAllInfo=" + (heartRateInfoList != null ? heartRateInfoList.toString() : "null"));
                                if (heartRateInfoList != null) {
                                    // Heart-rate step: one event holds the whole list, with each
                                    // timestamp built from the yyyyMMdd calendar and the entry's
                                    // time.
                                    ArrayList<ZFDynamicHrAndStepBeanResponse> dataList = new ArrayList<ZFDynamicHrAndStepBeanResponse>();
                                    for (HeartRateInfo heartRateInfo : heartRateInfoList) {
                                        int heart = heartRateInfo.getHeartRate();
                                        long timestamp = CSDateFormatUtil.formatDateAndTimeByCalendarAnd("yyyyMMdd", heartRateInfo.getCalendar(), heartRateInfo.getTime());
                                        dataList.add(new ZFDynamicHrAndStepBeanResponse(heart, timestamp));
                                    }
                                    emitter.onNext(new CSMeasureResponse(CSBaseMeasureConfig.CS_MEASURE_RESULT_TYPE_SYNC_DYNAMIC_HEART_DATA, dataList));
                                }
                                syncDataByType(232);
                            } else if (command == 232) {
                                //睡眠查询结束
                                try {
                                    // Sleep step: each night becomes a ZFSleepDataResponse with
                                    // its stages as ZFBatchDataResponse entries. Times are minutes
                                    // of the day added to a base date. The night's start is placed
                                    // on the previous day unless its first ordinary stage starts
                                    // before 12:00, which is 720 minutes. Parsing errors are only
                                    // printed, and the sync moves on to sport.
                                    List<SleepInfo> sleepInfoList = UteConnectManager.getInstance().sleepList;
                                    if (sleepInfoList != null && sleepInfoList.size() > 0) {
                                        tempSleepList.clear();
                                        Calendar cal = Calendar.getInstance();
                                        for (SleepInfo sleepInfo : sleepInfoList) {
                                            ZFSleepDataResponse tempSleepDataResponse = new ZFSleepDataResponse();
                                            ArrayList<ZFBatchDataResponse> tempSleepStapList = new ArrayList<>();
                                            long tempBaseTime = CSDateFormatUtil.parseDateToLong(sleepInfo.getCalendar(), "yyyyMMdd");
                                            cal.setTimeInMillis(tempBaseTime);
                                            // The start date defaults to the day before the
                                            // record's date.
                                            cal.add(Calendar.DAY_OF_YEAR, -1);
                                            long tempTime = cal.getTimeInMillis();
                                            int allStapType = 0; // 0 未判断 1 睡眠开始于中午12点以后 2 已确定睡眠起始日
                                            for (SleepStateInfo aSleepStapInfo : sleepInfo.getSleepStateInfoList()) {
                                                // The first stage with start before end decides the
                                                // start day. A start at 720 or later keeps the
                                                // previous day (state 1); an earlier start moves it
                                                // to the record's day (state 2). A first stage that
                                                // crosses midnight, with start after end, keeps the
                                                // previous day and settles the choice. Stages with
                                                // equal start and end are passed over. In state 1, a
                                                // later crossing stage only settles the choice.
                                                if (0 == allStapType) {
                                                    if (aSleepStapInfo.getStartTime() <= aSleepStapInfo.getEndTime()) {
                                                        if (aSleepStapInfo.getStartTime() < aSleepStapInfo.getEndTime()) {
                                                            if (aSleepStapInfo.getStartTime() >= 720) {
                                                                allStapType = 1;
                                                            } else {
                                                                //睡眠开始于当天
                                                                tempTime = tempBaseTime;
                                                                allStapType = 2;
                                                            }
                                                        }
                                                    } else {
                                                        allStapType = 2;
                                                    }
                                                } else if (1 == allStapType && aSleepStapInfo.getStartTime() > aSleepStapInfo.getEndTime()) {
                                                    allStapType = 2;
                                                }

                                                ZFBatchDataResponse aStapBean = new ZFBatchDataResponse();
                                                long nowTime = CSDateFormatUtil.parseDateToLong(aSleepStapInfo.getCalendar(), "yyyyMMdd");
                                                // Whole-night times: the end is minutes on the
                                                // record's day, and the start is minutes on the
                                                // chosen start day. For example, a start of 1380 on
                                                // the previous day gives 23:00 of that day.
                                                aStapBean.setEtsAll(sleepInfo.getEndSleepTime() * 60 * 1000 + tempBaseTime);    //结束时间
                                                aStapBean.setStsAll(sleepInfo.getStartSleepTime() * 60 * 1000 + tempTime);    //开始时间
                                                aStapBean.setTimeSecondAll(sleepInfo.getTotalSleepTime() * 60);
                                                aStapBean.setUserId(DraraLorAccountManager.getInstance().getLoginUserInfo().getPid() + "");

                                                // A stage whose start is after its end crosses
                                                // midnight, so its start is counted back from
                                                // midnight of its own date. 1380 is 60 minutes
                                                // before midnight, giving 23:00 of the day before.
                                                if (aSleepStapInfo.getStartTime() > aSleepStapInfo.getEndTime()) {
                                                    //如果跨天
                                                    aStapBean.setSts(nowTime - (24 * 60 - aSleepStapInfo.getStartTime()) * 60 * 1000); //睡眠分期开始时间
                                                } else {
                                                    aStapBean.setSts(aSleepStapInfo.getStartTime() * 60 * 1000 + nowTime); //睡眠分期开始时间
                                                }

                                                // The stage end is minutes on the stage's own date,
                                                // and its duration is sent in seconds.
                                                aStapBean.setEts(aSleepStapInfo.getEndTime() * 60 * 1000 + nowTime);    //结束时间
                                                aStapBean.setTs(aSleepStapInfo.getDurationTime() * 60);    //睡眠分期时长
                                                aStapBean.setDataType(ZFBatchDataResponse.uteSleepTypeToType(aSleepStapInfo.getSleepStatus())); //睡眠分期标记
                                                tempSleepStapList.add(aStapBean);
                                            }

                                            // Deep and light sleep are converted from minutes to
                                            // seconds; the awake count and total time come from
                                            // the same record.
                                            tempSleepDataResponse.setSrts(sleepInfo.getTotalDeepSleepTime() * 60); //深睡时长 秒
                                            tempSleepDataResponse.setQrts(sleepInfo.getTotalLightSleepTime() * 60); //浅睡时长 秒
                                            tempSleepDataResponse.setYdts(sleepInfo.getTotalRemSleepTime());
                                            tempSleepDataResponse.setSoberNumber(sleepInfo.getTotalAwakeCount()); //醒睡次数
                                            tempSleepDataResponse.setTs(sleepInfo.getTotalSleepTime() * 60);
                                            tempSleepDataResponse.setSts(sleepInfo.getStartSleepTime() * 60 * 1000 + tempTime);
                                            tempSleepDataResponse.setEts(sleepInfo.getEndSleepTime() * 60 * 1000 + tempBaseTime);
                                            // The sleep date is formatDayBeginOrEnd applied to the
                                            // record's date, plus one second.
                                            tempSleepDataResponse.setSleepDate(CSDateFormatUtil.formatDayBeginOrEnd(tempBaseTime, 1) + 1000L);
                                            tempSleepDataResponse.setSleepDetails(tempSleepStapList);

                                            //校正一下睡眠日
                                            cal.setTimeInMillis(tempSleepDataResponse.getSts());
                                            // A night that starts and ends today, with a start
                                            // hour above 20, is left out. For such a night, a
                                            // start at 20:30 has hour 20 and is kept, while 21:05
                                            // is dropped.
                                            if (CSDateFormatUtil.isSameDay(tempSleepDataResponse.getSts(), tempSleepDataResponse.getEts()) && CSDateFormatUtil.isSameDay(tempSleepDataResponse.getSts(), System.currentTimeMillis()) && cal.get(Calendar.HOUR_OF_DAY) > 20) {
                                                //今天20点以后开始且今天结束的睡眠 直接不往列表添加 忽略之
                                            } else {
                                                tempSleepList.add(tempSleepDataResponse);
                                            }

                                        }

                                        // All nights go out in one event; an empty or null sleep
                                        // list emits nothing.
                                        CSMeasureResponse sleepResponse = new CSMeasureResponse(CSBaseMeasureConfig.CS_MEASURE_RESULT_TYPE_SLEEP_DATA, tempSleepList);
                                        emitter.onNext(sleepResponse);

                                    }
                                } catch (Exception exception) {
                                    exception.printStackTrace();
                                }
                                // The sport step starts whether or not the sleep conversion threw.
                                syncDataByType(235);

                            } else if (command == 235) {
                                //查询UTE的运动数据
                                try {
                                    tempSportDataResponse = new ZFSportDataResponse();
                                    List<SportsDataInfo> sportsDataInfoList = UteConnectManager.getInstance().sportsList;
                                    CSLOG.d("SYNC", "querySportsModes=" + (sportsDataInfoList != null ? sportsDataInfoList.toString() : "null"));
                                    // Sport step: each session becomes one event listing one
                                    // ZFSportDataResponse per heart-rate sample. Each entry
                                    // carries the session's summary plus its own sample time and
                                    // heart rate.
                                    if (null != sportsDataInfoList && 0 < sportsDataInfoList.size()) {
                                        ArrayList<ZFSportDataResponse> sportList;
                                        for (SportsDataInfo sportsDataInfo : sportsDataInfoList) {
                                            List<SportsHeartRateInfo> sportsHeartRateInfoList = sportsDataInfo.getHeartRateInfoList();
                                            long sts = CSDateFormatUtil.parseDateToLong(sportsDataInfo.getStartDate(), "yyyyMMddHHmmss");
                                            long ets = CSDateFormatUtil.parseDateToLong(sportsDataInfo.getEndDate(), "yyyyMMddHHmmss");
                                            sportList = new ArrayList<>();
                                            for (int i = 0; i < sportsHeartRateInfoList.size(); i++) {
                                                ZFSportDataResponse sportDataResponse = new ZFSportDataResponse();
                                                SportsHeartRateInfo sportsHeartRateInfo = sportsHeartRateInfoList.get(i);
                                                int heartRate = sportsHeartRateInfo.getHeartRate();
                                                sportDataResponse.setUserId(DraraLorAccountManager.getInstance().getLoginUserInfo().getPid() + "");

                                                sportDataResponse.setSportType(ZFSportDataResponse.getSportByUTESportType(sportsDataInfo.getSportsMode()));
                                                sportDataResponse.setSts(sts);
                                                sportDataResponse.setTimeSecond(sportsDataInfo.getDurationTime());
                                                sportDataResponse.setStepCount(sportsDataInfo.getStepCount());
                                                sportDataResponse.setAveHr(sportsDataInfo.getVerHeartRate());
                                                // Distance is divided by 1000 as a float, so 2500
                                                // becomes 2.5.
                                                sportDataResponse.setDistance(sportsDataInfo.getDistance() / 1000f); //公里
                                                sportDataResponse.setCalories(sportsDataInfo.getCalories());
                                                sportDataResponse.setMaxHr(sportsDataInfo.getMaxHeartRate());
                                                sportDataResponse.setMinHr(sportsDataInfo.getMinHeartRate());
                                                sportDataResponse.setLocationType(1);
                                                sportDataResponse.setTime(CSDateFormatUtil.parseDateToLong(sportsHeartRateInfo.getDateTime(), "yyyyMMddHHmmss"));
                                                sportDataResponse.setEts(ets);
                                                // 心率
                                                sportDataResponse.setHr(heartRate);
                                                sportDataResponse.setAddSecond(sportsDataInfo.getTimeTnterval());
                                                sportList.add(sportDataResponse);
                                            }
                                            emitter.onNext(new CSMeasureResponse(CSBaseMeasureConfig.CS_MEASURE_RESULT_TYPE_SPORT_DATA, sportList));
                                        }
                                    }

                                } catch (Exception exception) {
                                    exception.printStackTrace();
                                }

                                // The sync completes after the sport step even if its conversion
                                // threw.
                                emitter.onComplete();
                            }
                        } catch (CSNoInitException noInitException) {
                            //未初始化异常
                            emitter.onError(new CSOkHttpError(105, "未初始化导致发送命令失败", tempList));
                        } catch (Exception e2) {
                            // A step that throws CSNoInitException fails the sync with 105; any
                            // other exception in a step fails it with 108.
                            emitter.onError(new CSOkHttpError(108, "接收结果数据异常", tempList));
                        }
                    }
                };
                // The listener goes on before the first command so the first step's reply is not
                // missed. The sync index command goes out with a 30000 ms timeout.
                DraraLorManager.getInstance().addListener(syncDataListener); //添加监听
                DraraLorManager.getInstance().sendCmdOnlyByTimeOut(new ZFSendSyncIndexCmd(0), 30000L); //发送同步数据指令
                String version = CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getVersion();
                if (!TextUtils.isEmpty(version)) {
                    // The device version picks the first step. Its last six characters are parsed
                    // as a number: 1889 or more starts at 1300, anything less starts at 202.
                    // Example: a version ending in 001890 starts at 1300. A non-numeric tail, or a
                    // version shorter than six characters, throws inside subscribe and reaches
                    // onError as 4100. An empty version starts at 1300.
                    if (Integer.parseInt(version.substring(version.length() - 6)) >= 1889) {
                        //新的设备同步
                        syncDataByType(1300);
                    } else {
                        //旧的设备同步
                        syncDataByType(202);
                    }
                } else {
                    syncDataByType(1300);
                }

            }
        });
        Observer<CSMeasureResponse> observer = new Observer<CSMeasureResponse>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(CSMeasureResponse value) {
                // Each converted event reaches the caller through onMeasuringValue under 10039.
                if (null != mCSMeasureListener) {
                    mCSMeasureListener.onMeasuringValue(10039, value);
                }
            }

            @Override
            public void onError(Throwable e) {
                CSLOG.d(TAG, "同步的数据失败  " + e.toString());
                if (null != syncDataListener) {
                    DraraLorManager.getInstance().removeListener(syncDataListener);
                    syncDataListener = null;
                }
                if (null != mCSMeasureListener) {
                    if (e instanceof CSOkHttpError) {
                        CSOkHttpError error = (CSOkHttpError) e;
                        // On a CSOkHttpError, the data carried by the error goes out first as
                        // DEVICE_ALL_RESULT, then onError follows.
                        mCSMeasureListener.onMeasuringValue(CSBaseMeasureConfig.CS_MEASURE_RESULT_TYPE_DEVICE_ALL_RESULT, error.getData());
                        mCSMeasureListener.onError(10039, error.getType(), e.getMessage());
                    } else {
                        mCSMeasureListener.onError(10039, 4100, e.getMessage());
                    }
                }
            }

            @Override
            public void onComplete() {

                CSLOG.d(TAG, "同步的数据成功  onComplete");
                // The finish time is stored per device as yyyyMMddHHmm, and syncDataByType reads
                // it on the next sync to ask for data since then. A failed sync leaves the earlier
                // time in place.
                CSPreferenceSettingUtils.putUTELastSyncTime(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo() != null ? CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDeviceId() : "", CSDateFormatUtil.format(System.currentTimeMillis(), "yyyyMMddHHmm"));

                if (null != mCSMeasureListener) {
                    mCSMeasureListener.onSuccess(10039, null);
                }
                if (null != syncDataListener) {
                    DraraLorManager.getInstance().removeListener(syncDataListener);
                    syncDataListener = null;
                }
            }
        };
        observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(observer);
    }
    /**
     * Listener of the user-info ECG preparation flow, startEcgMeasure(listener, userInfo).
     */
    protected CSCmdListener cmdListener13;//发送用户信息-心电


    /**
     * 开启SDK 内 同步数据的命令
     *
     * @param type 数据类型
     */
    public static void syncDataByType(int type) {
        // Starts one UTE SDK sync by type; the results come back to listeners as the reply codes
        // syncMeasureData handles. With a stored last sync time the time-filtered calls are used,
        // otherwise the unfiltered ones. Types 1300 and 0xBE call the same method in both
        // branches, and a type with no case does nothing.
        String lastSyncTime = CSPreferenceSettingUtils.getUTELastSyncTime(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo() != null ? CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDeviceId() : "");
        if (!TextUtils.isEmpty(lastSyncTime)) {
            switch (type) {
                case 0x96://0x0096(150)-心率
                    UteBleClient.getUteBleClient().getUteBleConnection().syncHeartRateData(lastSyncTime);
                    break;
                case 0x97://0x0097(151)-血氧
                    UteBleClient.getUteBleClient().getUteBleConnection().syncOxygenData(lastSyncTime);
                    break;
                case 0xCA://0x00CA(202)-血压
                    UteBleClient.getUteBleClient().getUteBleConnection().syncBloodPressureData(lastSyncTime);
                    break;
                case 0xCE://206-计步
                    UteBleClient.getUteBleClient().getUteBleConnection().syncStepData(lastSyncTime);
                    break;
                case 0xE8://232-睡眠
                    UteBleClient.getUteBleClient().getUteBleConnection().syncSleepData(lastSyncTime);
                    break;
                case 1300://心率和血氧
                    UteBleClient.getUteBleClient().getUteBleConnection().csbpSyncHeartRateAndOxygen();
                    break;
                // 0xEB is 235, the sport step of syncMeasureData.
                case 0xEB://多运动
                    UteBleClient.getUteBleClient().getUteBleConnection().syncMultipleSportsData(lastSyncTime);
                    break;
                // 0xBE is 190.
                case 0xBE://体温
                    UteBleClient.getUteBleClient().getUteBleConnection().syncTemperatureData();
                    break;
            }
        } else {
            switch (type) {
                case 0x96://0x0096(150)-心率
                    UteBleClient.getUteBleClient().getUteBleConnection().syncHeartRateData();
                    break;
                case 0x97://0x0097(151)-血氧
                    UteBleClient.getUteBleClient().getUteBleConnection().syncOxygenData();
                    break;
                case 0xCA://0x00CA(202)-血压
                    UteBleClient.getUteBleClient().getUteBleConnection().syncBloodPressureData();
                    break;
                case 0xCE://206-计步
                    UteBleClient.getUteBleClient().getUteBleConnection().syncStepData();
                    break;
                case 0xE8://232-睡眠
                    UteBleClient.getUteBleClient().getUteBleConnection().syncSleepData();
                    break;
                case 1300://心率和血氧
                    UteBleClient.getUteBleClient().getUteBleConnection().csbpSyncHeartRateAndOxygen();
                    break;
                case 0xEB://多运动
                    UteBleClient.getUteBleClient().getUteBleConnection().syncMultipleSportsData();
                    break;
                case 0xBE://体温
                    UteBleClient.getUteBleClient().getUteBleConnection().syncTemperatureData();
                    break;

            }
        }
    }


    /**
     * 标定
     */
    @Override
    public void calibrate(final CSCalibrateInfo calibrateInfo, final CSBaseListener listener) {

        //获取到的标定信息
        final CSCalibrateInfo calibrateInfoCache = CalibrationManager.getInstance().getCalibrateInfo();
        // Validates the caller's calibration data, merges it with the cached calibration sample,
        // and uploads it to the PCO server. When sendDevice is set, it then writes the returned
        // coefficients to the device. A validation failure reports listener.onError(10007, 3441,
        // ...) with a bracketed index for the failed check, and the chain never starts.
        int boundType = calibrateInfo.getAgent();

        // Agents 107, 108 and 109 map to bound types 1, 2 and 0; any other agent is used as is. So
        // 0, 1 and 2 also pass, while 5 fails check [1].
        if (107 == calibrateInfo.getAgent()) {
            boundType = 1;
        } else if (108 == calibrateInfo.getAgent()) {
            boundType = 2;
        } else if (109 == calibrateInfo.getAgent()) {
            boundType = 0;
        }

        // A missing login is restored from the encrypted cache; failure reports 3424 before any
        // other check.
        if (null == DraraLorAccountManager.getInstance().getLoginUserInfo()
                || 0 == DraraLorAccountManager.getInstance().getLoginUserInfo().getPid()) {
            //判断之前的个人信息是否正确
            String aesUserInfo = CSPreferenceSettingUtils.getUserInfo();
            CSLOG.d(TAG, "用户信息密文：" + aesUserInfo);

            boolean hasUserInfoFail = false;
            if (!TextUtils.isEmpty(aesUserInfo)) {

                try {
                    CSUserInfo loginUserInfo = CSJSONParseUtil.fromJson(AesCipherUtils.decryptAes(aesUserInfo, "LOGIN_USER_INFO"), CSUserInfo.class);
                    if (null != loginUserInfo && 0 != loginUserInfo.getPid()) {
                        DraraLorAccountManager.getInstance().updateLoginUserInfoByCache(loginUserInfo);
                    } else {
                        hasUserInfoFail = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    hasUserInfoFail = true;
                }
            } else {
                hasUserInfoFail = true;
            }
            if (hasUserInfoFail) {
                if (null != listener) {
                    listener.onError(10007, 3424, "请先登录");
                }
                return;
            }
        }

        //判断主要的标定参数是否正确
        if (boundType != 0 && boundType != 1 && boundType != 2) {
            if (listener != null) {
                listener.onError(10007, 3441, "参数不合法[1]");
            }
            return;
        }

        //身高 范围 0～300
        if (calibrateInfo.getHeight() <= 0 || calibrateInfo.getHeight() >= 300) {
            // Height must be above 0 and below 300, so 300 fails with [2]. Weight below uses the
            // same bounds and reports [3].
            if (listener != null) {
                listener.onError(10007, 3441, "参数不合法[2]");
            }
            return;
        }
        //体重 范围 0～300
        if (calibrateInfo.getWeight() <= 0 || calibrateInfo.getWeight() >= 300) {
            if (listener != null) {
                listener.onError(10007, 3441, "参数不合法[3]");
            }
            return;
        }

        //年龄范围[0~150]
        if (calibrateInfo.getAge() <= 0 || calibrateInfo.getAge() >= 150) {
            // Age must be above 0 and below 150; 150 fails with [4].
            if (listener != null) {
                listener.onError(10007, 3441, "参数不合法[4]");
            }
            return;
        }

        if (!RangeFormat.isValidTriple(calibrateInfo.getSys(), calibrateInfo.getDia(), 60)) {//校验高压、低压关系
            if (listener != null) {
                listener.onError(10007, 3441, "参数不合法[5]");
            }
            return;
        }

        //用药 只能为 0 或 1
        if (calibrateInfo.getDrug() != 0 && calibrateInfo.getDrug() != 1) {
            if (listener != null) {
                listener.onError(10007, 3441, "参数不合法[6]");
            }
            return;
        }

        //测量姿势 只能为 0、1、2
        if (calibrateInfo.getPosture() != 0 && calibrateInfo.getPosture() != 1 && calibrateInfo.getPosture() != 2) {
            if (listener != null) {
                listener.onError(10007, 3441, "参数不合法[7]");
            }
            return;
        }

        // Calibration needs a cached sample; an empty cached pm reports [9].
        if (TextUtils.isEmpty(calibrateInfoCache.getPm())) {
            if (listener != null) {
                listener.onError(10007, 3441, "参数不合法[9]");
            }
            return;
        }

        // A pid of 0 in the caller's info is filled from the cache when the cache has one.
        if (0 == calibrateInfo.getPid() && 0 != calibrateInfoCache.getPid()) {
            calibrateInfo.setPid(calibrateInfoCache.getPid());
        }
        // The caller's calibrateInfo is modified in place: pm, pco, sts and ets are overwritten
        // from the cached calibration info before upload. pco takes the cached pm: the watch's
        // sample is kept as both (CalibrationManager.handleCalibrateData, type 7).
        calibrateInfo.setPm(calibrateInfoCache.getPm());
        calibrateInfo.setPco(calibrateInfoCache.getPm());
        calibrateInfo.setSts(calibrateInfoCache.getSts());
        calibrateInfo.setEts(calibrateInfoCache.getEts());

        // 1.PCO退低功耗
        // 2.PCO获取序列号，作为辅助参数传递
        // 3.上传标定信息到PCO服务端
        // 4.解析PCO服务端返回的标定结果
        // 5.处理标定结果
        // 6.发送PCO标定参数格式的系数，到设备端。
        Observable.create(new ObservableOnSubscribe<Integer>() {//1.PCO退低功耗
            @Override
            public void subscribe(ObservableEmitter<Integer> e) throws Exception {

                // A connection is required only when the coefficients go to the device, so a
                // server-only calibration runs while disconnected. This step sends no command.
                if (!CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState() && calibrateInfo.isSendDevice()) {
                    e.onError(new CSOkHttpError(3405, "请先连接设备"));
                    return;
                }

                if (null != heartRateListener) {
                    DraraLorManager.getInstance().removeListener(heartRateListener);
                }

                CSLOG.d(TAG, "pco退出低功耗");
                e.onNext(6);
                e.onComplete();
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).flatMap(new io.reactivex.functions.Function<Integer, ObservableSource<ZFLicenseResponse>>() {//2.PCO获取序列号，作为辅助参数传递
            @Override
            public ObservableSource<ZFLicenseResponse> apply(Integer status) throws Exception {

                if (null != heartRateListener) {
                    DraraLorManager.getInstance().removeListener(heartRateListener);
                }
                CSLOG.d(TAG, "pco开始获取序列号");

                return Observable.create(new ObservableOnSubscribe<ZFLicenseResponse>() {
                    @Override
                    public void subscribe(ObservableEmitter<ZFLicenseResponse> e) throws Exception {
                        // The serial number comes from the caller's info; nothing is read from the
                        // device.
                        e.onNext(new ZFLicenseResponse(calibrateInfo.getSn()));
                        e.onComplete();
                    }
                });

            }
        }).flatMap(new io.reactivex.functions.Function<ZFLicenseResponse, ObservableSource<CSBaseNetResponse>>() {//3.上传标定信息到PCO服务端
            @Override
            public ObservableSource<CSBaseNetResponse> apply(ZFLicenseResponse license) throws Exception {

                if (null != heartRateListener) {
                    DraraLorManager.getInstance().removeListener(heartRateListener);
                }

                // The upload result drives step 4.
                return PcoApi.uploadCalibrateInfo(calibrateInfo);

            }
        }).flatMap(new io.reactivex.functions.Function<CSBaseNetResponse, ObservableSource<String>>() {//4.解析PCO服务端返回的标定结果
            @Override
            public ObservableSource<String> apply(CSBaseNetResponse csBaseNetResponse) throws Exception {

                if (csBaseNetResponse != null) {
                    CSLOG.d(TAG, "pco计算标定结果：" + csBaseNetResponse.toString());
                }

                // Code 0 with state 0, a non-empty pco and a non-zero pid passes the coefficients
                // on. Code 121 asks the server again through getPcoCalibrateInfo and applies the
                // same test to that answer. Anything else becomes an error of 2000 plus the code:
                // code 7 gives 2007.
                if (null != csBaseNetResponse && csBaseNetResponse.getCode() == 0) {
                    try {
                        CSCalibrateInfo resultInfo = CSJSONParseUtil.fromJson(csBaseNetResponse.getData().toString(), CSCalibrateInfo.class);

                        if (null != resultInfo && null != calibrateInfo
                                && 0 != calibrateInfo.getPid()
                                && 0 == resultInfo.getState()
                                && !TextUtils.isEmpty(resultInfo.getPco())) {
                            return Observable.just(resultInfo.getPco());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (null != csBaseNetResponse && csBaseNetResponse.getCode() == 121) {//返回121时重新请求PCO标定
                    return PcoApi.getPcoCalibrateInfo(calibrateInfo).flatMap(new io.reactivex.functions.Function<CSBaseNetResponse, ObservableSource<String>>() {
                        @Override
                        public ObservableSource<String> apply(CSBaseNetResponse csBaseNetResponse) throws Exception {
                            try {
                                CSCalibrateInfo resultInfo = CSJSONParseUtil.fromJson(csBaseNetResponse.getData().toString(), CSCalibrateInfo.class);
                                if (null != resultInfo && null != calibrateInfo
                                        && 0 != calibrateInfo.getPid()
                                        && 0 == resultInfo.getState()
                                        && !TextUtils.isEmpty(resultInfo.getPco())) {
                                    return Observable.just(resultInfo.getPco());
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            if (null != csBaseNetResponse) {
                                throw new CSOkHttpError(2000 + csBaseNetResponse.getCode(), csBaseNetResponse.getMsg());
                            } else {
                                throw new CSOkHttpError(1007, csBaseNetResponse.getMsg());
                            }
                        }
                    });

                }

                if (null != csBaseNetResponse) {
                    throw new CSOkHttpError(2000 + csBaseNetResponse.getCode(), csBaseNetResponse.getMsg());
                } else {
                    throw new CSOkHttpError(1007, csBaseNetResponse.getMsg());
                }

            }
        }).flatMap(new PcoCalibrateMapper(this, calibrateInfo)).delay(100L, TimeUnit.MILLISECONDS).flatMap(new io.reactivex.functions.Function<String, ObservableSource<String>>() {//6.发送PCO标定参数格式的系数，到设备端。
            // Step 6 runs after PcoCalibrateMapper and a 100 ms delay. It sends the coefficients
            // and waits for reply 24 when sendDevice is set, and otherwise passes them straight
            // on.
            @Override
            public ObservableSource<String> apply(final String s) throws Exception {

                if (null != heartRateListener) {
                    DraraLorManager.getInstance().removeListener(heartRateListener);
                }

                if (calibrateInfo.isSendDevice()) {
                    return Observable.create(new ObservableOnSubscribe<String>() {
                        @Override
                        public void subscribe(final ObservableEmitter<String> e) throws Exception {

                            heartRateListener = new CSCmdListener() {

                                int retry = 0;

                                @Override
                                public void onSuccess(int type, Object o) {
                                    if (24 == type) {
                                        e.onNext(s);
                                        e.onComplete();
                                        CSLOG.d(TAG, "收到全部pco标定系数成功 ");
                                    }
                                }

                                @Override
                                public void onError(int type, int errorCode, String message) {
                                    if (24 == type) {
                                        CSLOG.d(TAG, "发送pco标定系数失败 retry=" + retry);
                                        e.onError(new CSOkHttpError(errorCode, message));
                                    }
                                }
                            };
                            CSLOG.d(TAG, "开始下发PCO标定系数");
                            try {
                                // The listener goes on before csbpSendCoParam so the 24 reply is
                                // caught; an error on 24 fails the chain.
                                DraraLorManager.getInstance().addListener(heartRateListener);
                                UteBleClient.getUteBleClient().getUteBleConnection().csbpSendCoParam(s);
                            } catch (Exception e2) {
                                try {
                                    e2.printStackTrace();
                                    e.onError(new CSOkHttpError(3495, "之前缓存pcoString标定信息非法，请重新标定"));
                                } catch (Exception e1) {
                                    e.onError(new CSOkHttpError(102, "未知原因导致发送PCO标定系数出错"));
                                    e1.printStackTrace();
                                }

                            }

                        }
                    });

                } else {
                    return Observable.just(s);
                }
            }
        }).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Observer<String>() {
            @Override
            public void onNext(String string) {
                CSLOG.d(TAG, "PCO计算标定成功");
                // Only a non-empty result marks the user as calibrated and reports 10007; an empty
                // result produces no callback.
                if (!TextUtils.isEmpty(string)) {
                    if (null != DraraLorAccountManager.getInstance().getLoginUserInfo()) {
                        DraraLorAccountManager.getInstance().getLoginUserInfo().setHaveCalibrate(true);
                    }
                    if (null != listener) {
                        listener.onSuccess(10007, "不要保存标定");
                    }

                }
            }

            @Override
            public void onError(Throwable e) {
                CSLOG.d(TAG, "PCO计算标定失败" + e.getMessage());
                if (null != heartRateListener) {
                    DraraLorManager.getInstance().removeListener(heartRateListener);
                    heartRateListener = null;
                }
                if (null != listener) {
                    if (e instanceof CSOkHttpError) {
                        CSOkHttpError error = (CSOkHttpError) e;
                        listener.onError(10007, error.getType(), error.getMessage());
                    } else {
                        // A failure that is not a CSOkHttpError reports 1007 with an empty
                        // message.
                        listener.onError(10007, 1007, "");
                    }
                }

            }

            @Override
            public void onComplete() {
                if (null != heartRateListener) {
                    DraraLorManager.getInstance().removeListener(heartRateListener);
                    heartRateListener = null;
                }
            }

            @Override
            public void onSubscribe(Disposable disposable) {
            }
        });

    }


    /**
     * 心电
     */
    protected void startEcgMeasure(final CSBaseListener listener, final CSUserInfo userInfo) {

        // Prepares an ECG measurement by sending the user's info. It exits low power, where 114 or
        // 226 on either path moves on, waits 300 ms, then sends ZFSendMeasureUserInfoCmd with a
        // 4000 ms timeout plus body parameters on the UTE connection. A success on reply 23
        // reports 10118 with an empty string; a 23 error fails with the device code. pauseMeasure
        // reaches it through CS_MEASURE_TYPE_SEND_USERINFO.
        Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(final ObservableEmitter<Integer> e) throws Exception {
                CSLOG.i(TAG, "Start ecg Measure  startEcgMeasure  connectState=" + CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState());
                if (!CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState()) {
                    e.onError(new CSOkHttpError(3405, "请先连接设备"));
                    return;
                }
                if (null != cmdListener13) {
                    DraraLorManager.getInstance().removeListener(cmdListener13);
                }

                cmdListener13 = new CSCmdListener() {
                    @Override
                    public void onSuccess(int i, Object o) {
                        if (114 == i || 226 == i) {
                            e.onNext(7);
                            e.onComplete();
                        }
                    }

                    @Override
                    public void onError(int i, int i1, String s) {
                        if (114 == i || 226 == i) {
                            e.onNext(6);
                            e.onComplete();
                        }
                    }
                };
                DraraLorManager.getInstance().addListener(cmdListener13);
                DraraLorManager.getInstance().sendCmd(new ZFLowPowerCmd(0), 300L);
            }
        })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .delay(300L, TimeUnit.MILLISECONDS)
                .flatMap(new io.reactivex.functions.Function<Integer, ObservableSource<CSMeasureResponse>>() {
                    @Override
                    public ObservableSource<CSMeasureResponse> apply(Integer mode) throws Exception {

                        if (null != cmdListener13) {
                            DraraLorManager.getInstance().removeListener(cmdListener13);
                        }

                        return Observable.create(new ObservableOnSubscribe<CSMeasureResponse>() {
                            @Override
                            public void subscribe(final ObservableEmitter<CSMeasureResponse> e) throws Exception {

                                cmdListener13 = new CSCmdListener() {
                                    @Override
                                    public void onSuccess(int type, Object o) {
                                        if (23 == type) {
                                            CSLOG.d(TAG, "发送用户信息成功");
                                            e.onNext(new CSMeasureResponse());
                                            e.onComplete();
                                        }
                                    }

                                    @Override
                                    public void onError(int type, int errorCode, String message) {
                                        if (23 == type) {
                                            e.onError(new CSOkHttpError(errorCode, message));
                                        }
                                    }
                                };

                                CSLOG.d(TAG, "开始发送个人信息");
                                DraraLorManager.getInstance().addListener(cmdListener13);
                                DraraLorManager.getInstance().sendCmdOnlyByTimeOut(new ZFSendMeasureUserInfoCmd(), 4000L);
                                //性别 108 转为 1，109 转为 -1，其余为 0
                                int gender = 0;
                                // userInfo is read without a null check; a null one throws inside
                                // subscribe and is reported as 4100.
                                if (userInfo.getSex() == 108) {
                                    gender = 1;

                                } else if (userInfo.getSex() == 109) {
                                    gender = -1;
                                }

                                DeviceParametersInfo parametersInfo = new DeviceParametersInfo();

                                parametersInfo.setBodyAge(userInfo.getAge());
                                parametersInfo.setBodyGender(gender);
                                parametersInfo.setBodyHeight(userInfo.getHeight());
                                // Weight is truncated to an int.
                                parametersInfo.setBodyWeight((int) userInfo.getWeight());
                                UteBleClient.getUteBleClient().getUteBleConnection().syncDeviceParameters(parametersInfo);

                            }
                        });
                    }
                })
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Observer<CSMeasureResponse>() {
                    @Override
                    public void onNext(CSMeasureResponse csMeasureResponse) {
                        if (null != listener) {
                            // Success carries an empty string; the reply data is not passed on.
                            listener.onSuccess(10118, "");
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        CSLOG.d(TAG, "发送用户信息出错  " + e.toString());
                        if (null != listener) {
                            if (e instanceof CSOkHttpError) {
                                CSOkHttpError error = (CSOkHttpError) e;
                                listener.onError(10118, error.getType(), e.getMessage());
                            } else {
                                listener.onError(10118, 4100, e.getMessage());
                            }
                        }
                        if (null != cmdListener13) {
                            DraraLorManager.getInstance().removeListener(cmdListener13);
                            cmdListener13 = null;
                        }
                    }

                    @Override
                    public void onComplete() {
                        if (null != cmdListener13) {
                            DraraLorManager.getInstance().removeListener(cmdListener13);
                            cmdListener13 = null;
                        }
                        CSLOG.d(TAG, "发送用户信息结束");
                    }

                    @Override
                    public void onSubscribe(Disposable disposable) {
                    }
                });
    }

    /**
     * Private, so the instance held by Holder is the only one.
     */
    private MeasureCalibrator() {
    }



    @Override
    public void startMeasure(CSBaseMeasureConfig measureConfig, CSMeasureListener listener) {
        // Starts the flow that matches the config type. Types that need a payload check its class
        // first. A missing or wrong payload, a null config or an unknown type reports
        // onError(10008, 3496, ...).
        if (measureConfig == null) {
            if (listener != null) {
                listener.onError(10008, 3496, "不能支持这种测量类型");
            }
            return;
        }
        switch (measureConfig.getType()) {
            case CSBaseMeasureConfig.CS_MEASURE_TYPE_CALIBRATE:
                if (measureConfig.getData() != null && measureConfig.getData() instanceof CSCalibrateMeasureConfig) {
                    // Both calibration types end in startCalibrate. The data source taken from the
                    // payload becomes its calibrateType, which is the key for looking up stored
                    // PCO coefficients.
                    int airPump = ((CSCalibrateMeasureConfig) measureConfig.getData()).getDataSource();
                    startCalibrate(airPump, listener);
                    return;
                }
                break;
            case CSBaseMeasureConfig.CS_MEASURE_TYPE_SINGLE:
                startOneKeyNibpMeasure(listener);
                return;
            case CSBaseMeasureConfig.CS_MEASURE_TYPE_MULTI_CALIBRATE_MEASURE:
                startMeasure(listener);
                return;
            case CSBaseMeasureConfig.CS_MEASURE_TYPE_SINGLE_OXYGEN:
                startSingleMeasure(listener);
                return;
            case CSBaseMeasureConfig.CS_MEASURE_TYPE_SINGLE_ECG:
                CSLOG.i(TAG, "Start ecg Measure "+" CS_MEASURE_TYPE_SINGLE_ECG");
                startEcgMeasure(listener);
                return;
            // The HRV type starts startBloodPressureMeasure, which reports under 10033.
            case CSBaseMeasureConfig.CS_MEASURE_TYPE_HRV:
                startBloodPressureMeasure(listener);
                return;
            case CSBaseMeasureConfig.CS_MEASURE_TYPE_DYNAMIC_HEART:
                if (measureConfig.getData() != null && measureConfig.getData() instanceof CSDynamicHeartMeasureConfig) {
                    CSDynamicHeartMeasureConfig config = (CSDynamicHeartMeasureConfig) measureConfig.getData();
                    CSLOG.i(TAG, config.toString());
                    startDynamicHeartRate(config.getMeasureType(), config.getDynamicOrStepType(), config.getInterval(), listener);
                    return;
                }
                break;
            case CSBaseMeasureConfig.CS_MEASURE_TYPE_DYNAMIC_SPO2_SETTING:
                if (measureConfig.getData() != null && measureConfig.getData() instanceof CSDynamicHeartMeasureConfig) {
                    startDynamicSpo2(((CSDynamicHeartMeasureConfig) measureConfig.getData()).getInterval(), listener);
                    return;
                }
                break;
            case CSBaseMeasureConfig.CS_MEASURE_TYPE_STEP:
                if (measureConfig.getData() != null && measureConfig.getData() instanceof Integer) {
                    // The step payload is unboxed from Integer and written as the new step count.
                    int data = (int) measureConfig.getData();
                    setStepCount(data, listener);
                    return;
                }
                break;
            case CSBaseMeasureConfig.CS_MEASURE_TYPE_PCO_CALIBRATE:
                if (measureConfig.getData() != null && measureConfig.getData() instanceof CSCalibrateInfo) {
                    int airPump = ((CSCalibrateInfo) measureConfig.getData()).getData_source();
                    startCalibrate(airPump, listener);
                    return;
                }
                break;
            default:
                break;
        }

        if (listener != null) {
            listener.onError(10008, 3496, "不能支持这种测量类型");
        }
    }

    @Override
    public void stopMeasure(CSBaseMeasureConfig measureConfig, CSBaseListener listener) {
        // Maps the config type to a stop flow. Measurement types need an Integer payload, the stop
        // type, and call the private stopMeasure with an internal code: 995 multi-calibration, 0
        // single, 997 single SpO2, 996 HRV, 10 ECG. Dynamic heart rate and SpO2 have their own
        // stop flows, and the step type writes a count of 6. Everything else reports
        // onError(10021, 3496, ...).
        if (measureConfig == null) {
            if (listener != null) {
                listener.onError(10021, 3496, "不能支持这种测量类型");
            }
            return;
        }
        switch (measureConfig.getType()) {
            case CSBaseMeasureConfig.CS_MEASURE_TYPE_MULTI_CALIBRATE_MEASURE:
                if (measureConfig.getData() != null && measureConfig.getData() instanceof Integer) {
                    stopMeasure(995, ((int) measureConfig.getData()), listener);
                    return;
                }
                break;
            case CSBaseMeasureConfig.CS_MEASURE_TYPE_SINGLE:
                if (measureConfig.getData() != null && measureConfig.getData() instanceof Integer) {
                    stopMeasure(0, ((int) measureConfig.getData()), listener);
                    return;
                }
                break;
            case CSBaseMeasureConfig.CS_MEASURE_TYPE_SINGLE_OXYGEN:
                if (measureConfig.getData() != null && measureConfig.getData() instanceof Integer) {
                    stopMeasure(997, ((int) measureConfig.getData()), listener);
                    return;
                }
                break;
            case CSBaseMeasureConfig.CS_MEASURE_TYPE_HRV:
                if (measureConfig.getData() != null && measureConfig.getData() instanceof Integer) {
                    stopMeasure(996, ((int) measureConfig.getData()), listener);
                    return;
                }
                break;
            case CSBaseMeasureConfig.CS_MEASURE_TYPE_SINGLE_ECG:
                if (measureConfig.getData() != null && measureConfig.getData() instanceof Integer) {
                    stopMeasure(10, (int) measureConfig.getData(), listener);
                    return;
                }
                break;
            case CSBaseMeasureConfig.CS_MEASURE_TYPE_DYNAMIC_SPO2_SETTING:
                stopDynamicSpo2(listener);
                return;
            case CSBaseMeasureConfig.CS_MEASURE_TYPE_DYNAMIC_HEART:
                stopDynamicHeartRate(listener);
                return;
            case CSBaseMeasureConfig.CS_MEASURE_TYPE_STEP:
                setStepCount(6, listener);
                return;
            // Both calibration start types share one stop path, and the Integer payload goes to
            // stopMeasure with code 0x04.
            case CSBaseMeasureConfig.CS_MEASURE_TYPE_CALIBRATE:
            case CSBaseMeasureConfig.CS_MEASURE_TYPE_PCO_CALIBRATE:
                if (measureConfig.getData() != null && measureConfig.getData() instanceof Integer) {
                    stopMeasure(0x04, (int) measureConfig.getData(), listener);
                    return;
                }
                break;
            default:
                break;
        }
        if (listener != null) {
            listener.onError(10021, 3496, "不能支持这种测量类型");
        }
    }

    @Override
    public void pauseMeasure(CSBaseMeasureConfig measureConfig, CSBaseListener listener) {
        // Routes the config type to query and sync flows: sport records, full sync, stored
        // settings, sleep records, dynamic heart-rate data, the pending-data count and the
        // user-info step. Unknown types, a null config, a full sync without a CSMeasureListener,
        // or a user-info request without a CSUserInfo payload report onError(10035, 3497, ...).
        if (measureConfig == null) {
            if (listener != null) {
                listener.onError(10035, 3497, "不能支持这种测量数据类型");
            }
            return;
        }

        switch (measureConfig.getType()) {
            case CSBaseMeasureConfig.CS_MEASURE_TYPE_SYNC_DYNAMIC_HEART_SETTING:
                syncSportRecords(listener);
                return;
            case CSBaseMeasureConfig.CS_MEASURE_TYPE_SYNC_ALL_RESULT:
                // A full sync needs onMeasuringValue, so a plain CSBaseListener falls through to
                // the error.
                if (listener instanceof CSMeasureListener) {
                    syncMeasureData((CSMeasureListener) listener);
                    return;
                }
                break;
            case CSBaseMeasureConfig.CS_MEASURE_TYPE_SYNC_ALL_RESULT_NUM:
                getDynamicSpo2Setting(listener);
                return;
            case CSBaseMeasureConfig.CS_MEASURE_TYPE_SLEEP:
                getDynamicHeartRateSetting(listener);
                return;
            case CSBaseMeasureConfig.CS_MEASURE_TYPE_SPORT:
                getSleepRecord(listener);
                return;
            case CSBaseMeasureConfig.CS_MEASURE_TYPE_DYNAMIC_SPO2_SETTING:
                // the dynamic SpO2 screen reads its setting with the type it starts and stops it with
                getDynamicSpo2Setting(listener);
                return;
            case CSBaseMeasureConfig.CS_MEASURE_TYPE_DYNAMIC_HEART:
                getDynamicHrAndStepData(listener);
                return;
            case CSBaseMeasureConfig.CS_MEASURE_TYPE_STEP:
                getSyncDataCount(listener);
                return;
            case CSBaseMeasureConfig.CS_MEASURE_TYPE_SEND_USERINFO:
                if (measureConfig.getData() != null && measureConfig.getData() instanceof CSUserInfo) {
                    startEcgMeasure(listener, (CSUserInfo) measureConfig.getData());
                    return;
                }
                break;
            default:
                break;
        }
        if (listener != null) {
            listener.onError(10035, 3497, "不能支持这种测量数据类型");
        }
    }


    @Override
    public void restartMeasure(CSBaseMeasureConfig measureConfig, CSMeasureListener callback) {
        // Routes server calibration tasks and the real-time pressure stream. Sending calibration
        // info reports 10072. Clearing reports 10020 on a server failure; otherwise it clears the
        // device through clearCalibrateInfo, whose result comes as 10061. The real-time type opens
        // subscribeRealTimeData. Anything else reports onError(10037, 3497, ...).
        if (measureConfig == null ) {
            if (callback != null) {
                callback.onError(10037, 3497, "不能支持这种测量数据类型");
            }
            return;
        }
        switch (measureConfig.getType()) {
            case CSBaseMeasureConfig.CS_MEASURE_TYPE_SEND_SERVER_PCO:
                if (measureConfig.getData() != null && measureConfig.getData() instanceof CSCalibrateInfo) {
                    CSCalibrateInfo calibrateInfo = (CSCalibrateInfo) measureConfig.getData();
                    CalibrationManager.getInstance().sendCalibrateInfo(calibrateInfo, new CSBaseListener() {
                        @Override
                        public void onError(int type, int error, String detail) {
                            if (callback != null) {
                                // Server errors keep their code, and the detail gets a fixed
                                // message prefix.
                                callback.onError(10072, error, "发送失败," + detail);
                            }
                        }

                        @Override
                        public void onSuccess(int type, Object result) {
                            if (callback != null) {
                                callback.onSuccess(10072, "发送成功");
                            }

                        }
                    });
                    return;
                }
                break;
            case CSBaseMeasureConfig.CS_MEASURE_TYPE_CLEAR_SERVER_PCO:
                if (measureConfig.getData() != null && measureConfig.getData() instanceof CSCalibrateInfo) {
                    CSCalibrateInfo calibrateInfo = (CSCalibrateInfo) measureConfig.getData();
                    CalibrationManager.getInstance().clearServerCalibrate(calibrateInfo.getPid(), calibrateInfo.getData_source(), calibrateInfo.getSn(), new CSBaseListener() {
                        @Override
                        public void onError(int type, int error, String detail) {
                            if (callback != null) {
                                callback.onError(10020, error, "清除失败," + detail);
                            }
                        }

                        @Override
                        public void onSuccess(int type, Object result) {
                            // server side cleared, now clear on the device
                            clearCalibrateInfo(callback);
                        }
                    });
                    return;
                }
                break;
            case CSBaseMeasureConfig.CS_MEASURE_TYPE_LISTENER_REALTIME_NIBP_DATA:
                // Starts the real-time stream; results arrive as 1001 until a later call replaces
                // it.
                subscribeRealTimeData(1, callback);
                return;
            default:
                break;
        }
        if (callback != null) {
            callback.onError(10037, 3497, "不能支持这种测量数据类型");
        }
    }
}

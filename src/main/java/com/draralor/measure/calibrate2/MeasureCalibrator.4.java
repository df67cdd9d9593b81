package com.draralor.measure.calibrate2;

import com.draralor.bean.CSNoInitException;
import com.draralor.bean.measure.CSMeasureResponse;
import com.draralor.bean.protocol.zf1.bean.cmd.measure.ZFLowPowerCmd;
import com.draralor.bean.protocol.zf1.bean.cmd.measure.ZFStartMeasureCmd;
import com.draralor.bean.protocol.zf1.bean.cmd.measure.ZFStartMeasureDynamicSpo2Cmd;
import com.draralor.bean.protocol.zf1.bean.response.measure.ZFDynamicSpo2Response;
import com.draralor.bean.protocol.zf1.bean.response.measure.ZFMeasureResultResponse;
import com.draralor.measure.MeasureOperator;
import com.draralor.jni.HRVJni;
import com.draralor.network.bean.CSOkHttpError;
import com.draralor.sdk.listener.CSCmdListener;
import com.draralor.sdk.listener.CSMeasureListener;
import com.draralor.three.sdk.CSConnectDeviceManager;
import com.draralor.three.sdk.DraraLorManager;
import com.draralor.utils.CSLOG;
import com.draralor.utils.CSPreferenceSettingUtils;
import com.draralor.utils.CSStringUtils;
import com.yc.utesdk.ble.open.UteBleClient;

import f.a.d_2;
import f.a.e_2;
import f.a.f_2;
import f.a.g_2;
import f.a.h_2;
import f.a.k.b_2;

import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Runs the device measurement flows: dynamic heart rate, dynamic SpO2, ECG and blood pressure.
 * Each flow is a chain of steps. Its final observer clears the flow's state flag and unregisters
 * the command listener it left behind, on both completion and error.
 */
public class MeasureCalibrator implements MeasureOperator {

    static final String TAG;

    CSCmdListener heartRateListener;

    //测量监听
    CSCmdListener measureListener;

    boolean syncing = false;
    CSCmdListener bloodPressureListener;
    /**
     * Emptied at the start of each blood pressure measurement. It is recreated if it has been set
     * to null.
     */
    private ArrayList<Integer> hrValues = new ArrayList<Integer>();
    /**
     * Emptied at the start of both the ECG and the blood pressure measurement, so samples never
     * carry over between runs.
     */
    private ArrayList<Integer> ecgSamples = new ArrayList<Integer>();

    CSCmdListener calibrateListener;
    CSCmdListener dynamicHeartRateListener;
    CSCmdListener dynamicSpo2Listener;
    CSCmdListener cmdListener8;
    /**
     * Cleared together with ecgSamples whenever a measurement starts.
     */
    private ArrayList<Integer> heartRateAbnormalStates = new ArrayList<Integer>();

    CSCmdListener calibrationListener;
    CSCmdListener cmdListener11;
    CSCmdListener cmdListener12;
    CSCmdListener cmdListener15;
    boolean finished = false;
    /**
     * Reset to false each time a blood pressure measurement starts.
     */
    private boolean aborted = false;

    /**
     * Cleared when a measurement ends or fails. The inner steps check it before sending each
     * command. If it is false by then, the step completes without sending anything, so a stopped
     * measurement issues no further commands.
     */
    boolean isMeasuring = false;

    boolean dynamicHeartRateStarting = false;
    /**
     * Checked inside the SpO2 send step. If it is cleared before that step runs, no command goes
     * to the device.
     */
    private boolean dynamicSpo2Starting = false;
    private ArrayList<Integer> hrvData = new ArrayList<>();

    /**
     * 开启动态心率检测
     *
     * @param interval 检测间隔，只能是 5,10,15,20,30,60,120,240
     */
    private void startDynamicHeartRate(final int mode, final int value, final int interval, final CSMeasureListener listener) {
        // Set before the chain is built, so later steps see the start as in progress. Both
        // terminal callbacks clear it again.
        dynamicHeartRateStarting = true;
        //开启动态心率检测
        d_2.d(new f_2<Integer>() {
            @Override
            public void subscribe(e_2<Integer> emitter) throws Exception {
                if (!CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState()) {
                    emitter.onError(new CSOkHttpError(3405, "请先连接设备"));
                    return;
                }
                // Only the listed intervals are accepted. Any other value, for example 25, fails
                // with 3473 before any command is sent.
                if (5 != interval && 10 != interval && 15 != interval && 20 != interval && 30 != interval && 60 != interval && 120 != interval && 240 != interval) {
                    emitter.onError(new CSOkHttpError(3473, "5的整数倍，5,10,15,20,30,60,120,240"));
                    return;
                }
                // Drops a listener left from an earlier attempt so it cannot consume this
                // attempt's responses.
                if (null != dynamicHeartRateListener) {
                    DraraLorManager.getInstance().removeListener(dynamicHeartRateListener);
                }
                emitter.onNext(4);
                emitter.onComplete();
            }
        }).l(new DynamicHeartRateFunction(this, mode, value, interval)).t(f.a.j.b.a_2.a()).a(new h_2<CSMeasureResponse>() {
            @Override
            public void onSubscribe(b_2 d) {

            }

            @Override
            public void onComplete() {
                CSLOG.e(TAG, "开启动态心率成功  onComplete");
                dynamicHeartRateStarting = false;
                if (null != dynamicHeartRateListener) {
                    DraraLorManager.getInstance().removeListener(dynamicHeartRateListener);
                    dynamicHeartRateListener = null;
                }
                // The on/off preference is stored only when a caller listener was given.
                if (null != listener) {
                    listener.onSuccess(10026, "开启动态心率成功");
                    CSPreferenceSettingUtils.putUTEDynamicHeartOnOff(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDeviceId(), true);
                }
            }

            @Override
            public void onError(Throwable e) {
                CSLOG.e(TAG, "开启动态心率出错了  " + e.toString());
                dynamicHeartRateStarting = false;
                if (null != dynamicHeartRateListener) {
                    DraraLorManager.getInstance().removeListener(dynamicHeartRateListener);
                    dynamicHeartRateListener = null;
                }
                if (null != listener) {
                    // CSOkHttpError keeps its own type. Any other failure is reported as 4100.
                    // 10026 tags every heart rate callback.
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
        dynamicSpo2Starting = true;
        //开启动态血氧检测
        d_2.d(new f_2<Integer>() {
            @Override
            public void subscribe(e_2<Integer> emitter) throws Exception {
                if (!CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState()) {
                    emitter.onError(new CSOkHttpError(3405, "请先连接设备"));
                    return;
                }
                // Same whitelist rule as the heart rate interval, using the SpO2 set of values.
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
        }).l(new f.a.m.e_2<Integer, g_2<CSMeasureResponse>>() {
            @Override
            public g_2<CSMeasureResponse> apply(Integer integer) throws Exception {
                // Removed again right before a new listener is created, because the earlier check
                // runs in a separate step.
                if (null != dynamicSpo2Listener) {
                    DraraLorManager.getInstance().removeListener(dynamicSpo2Listener);
                }
                CSLOG.d(TAG, "开始发送动态血氧命令");
                return d_2.d(new f_2<CSMeasureResponse>() {
                    @Override
                    public void subscribe(final e_2<CSMeasureResponse> emitter) throws Exception {

                        dynamicSpo2Listener = new CSCmdListener() {
                            @Override
                            public void onSuccess(int i, Object o) {
                                // Only response 303 belongs to this command. Other responses
                                // reaching the shared listener are ignored.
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
                                        emitter.onError(new CSOkHttpError(3492, "已经开启了动态血氧，未关闭请不要重复开启[" + i1 + "](" + i + ")" + s));
                                    } else {
                                        emitter.onError(new CSOkHttpError(i1, "(" + i + ")" + s));
                                    }
                                }
                            }
                        };
                        // If the start flag was cleared before this step runs, the step completes
                        // without a value and nothing is sent.
                        if (dynamicSpo2Starting) {
                            // Registered before the command is sent so the 303 acknowledgment
                            // cannot arrive unobserved.
                            DraraLorManager.getInstance().addListener(dynamicSpo2Listener);
                            try {
                                // A CSNoInitException here is only printed. The UTE client call
                                // below still runs, and the step keeps waiting for a 303 response.
                                DraraLorManager.getInstance().sendCmdOnlyByTimeOut(new ZFStartMeasureDynamicSpo2Cmd(1, interval), 4000);
                            } catch (CSNoInitException e) {
                                e.printStackTrace();
                            }

                            // The same interval is also sent through the UTE client, so both paths
                            // get the enable request.
                            UteBleClient.getUteBleClient().getUteBleConnection().oxygenAutomaticTest(true, interval);
                        }  else {
                            emitter.onComplete();
                        }
                    }
                });
            }
        }).t(f.a.j.b.a_2.a()).a(new h_2<CSMeasureResponse>() {
            @Override
            public void onSubscribe(b_2 d) {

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
                    // Stores the enabled state (1) together with the interval, and only when a
                    // caller listener was given.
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
                        // 10066 tags every SpO2 callback. Non-CSOkHttpError failures map to 4100
                        // as in the heart rate flow.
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
     * ECG flow: check the connection, reset the buffers, take the module out of low power with
     * ZFLowPowerCmd(0), send ZFStartMeasureCmd(10), then hand the result to MeasureStopMapper.
     */
    private void startEcgMeasure(final CSMeasureListener listener) {
        isMeasuring = true;
        d_2.d(new f_2<Integer>() {
            @Override
            public void subscribe(e_2<Integer> emitter) throws Exception {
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
        }).z(f.a.q.a_2.b()).l(new f.a.m.e_2<Integer, g_2<Integer>>() {
            @Override
            public g_2<Integer> apply(Integer integer) throws Exception {
                if (null != measureListener) {
                    DraraLorManager.getInstance().removeListener(measureListener);
                }
                CSLOG.d(TAG, "首先让模块退出低功耗");

                return d_2.d(new f_2<Integer>() {
                    @Override
                    public void subscribe(final e_2<Integer> emitter) throws Exception {
                        /**
                         * 初始化监听
                         */
                        measureListener = new CSCmdListener() {
                            @Override
                            public void onSuccess(int i, Object o) {
                                // Both a success and an error for 114 or 226 complete this step,
                                // emitting 7 or 6. A failed low-power exit therefore does not stop
                                // the measurement, and the next step ignores the value.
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
                        // The listener is registered only when a command is actually sent.
                        // Otherwise the step completes empty.
                        if (isMeasuring) {
                            DraraLorManager.getInstance().addListener(measureListener);
                            DraraLorManager.getInstance().sendCmd(new ZFLowPowerCmd(0), 300);
                        } else {
                            emitter.onComplete();
                        }
                    }
                });
            }
        }).e(300, TimeUnit.MILLISECONDS).l(new f.a.m.e_2<Integer, g_2<CSMeasureResponse>>() {
            @Override
            public g_2<CSMeasureResponse> apply(Integer integer) throws Exception {
                /**
                 * 第二步 开启测量命令
                 */
                if (null != measureListener) {
                    DraraLorManager.getInstance().removeListener(measureListener);
                }
                return d_2.d(new f_2<CSMeasureResponse>() {
                    @Override
                    public void subscribe(final e_2<CSMeasureResponse> emitter) throws Exception {
                        /**
                         * 初始化监听
                         */
                        measureListener = new CSCmdListener() {

                            @Override
                            public void onSuccess(int i, Object o) {
                                // Only code 16 means the start was acknowledged. Errors for 16 or
                                // 144 fail the measurement, with the device code as the error
                                // type.
                                if (16 == i) {
                                    CSLOG.d(TAG, "收到开启" + i + "测量命令");
                                    // The ECG flow emits an empty ZFMeasureResultResponse here,
                                    // while the blood pressure flow emits Boolean.TRUE.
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
                        // Registered before the start command is sent so an early acknowledgment
                        // is not lost.
                        DraraLorManager.getInstance().addListener(measureListener);
                        String temp = System.currentTimeMillis() + CSStringUtils.getRandomString(7);
                        StringBuffer stringBuffer = new StringBuffer(temp + CSStringUtils.getRandomString(10));
                        stringBuffer.append(String.format(Locale.getDefault(), "%02d", 0));
                        if (isMeasuring) {
                            // The ECG start uses 10 with 6000. The blood pressure start uses 15
                            // with 3000.
                            DraraLorManager.getInstance().sendCmd(new ZFStartMeasureCmd(10), 6000);
                        } else {
                            emitter.onComplete();
                        }
                    }
                });
            }
        }).l(new MeasureStopMapper(this, listener)).t(f.a.j.b.a_2.a()).a(new h_2<CSMeasureResponse>() {
            @Override
            public void onSubscribe(b_2 d) {

            }

            @Override
            public void onComplete() {
                // The caller's listener is not called on completion. Results reach it only through
                // onNext.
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
                // Every response is forwarded with 10055, the ECG callback tag.
                notifyMeasuringValue(listener, response, 10055);
            }
        });
    }

    /**
     * Blood pressure flow: reset HRV state, check the connection, reset the buffers, exit low
     * power, send ZFStartMeasureCmd(15), then hand the result to MeasureCompleteMapper.
     * isMeasuring is not set here, so commands are sent only if it is already true.
     */
    private void startBloodPressureMeasure(final CSMeasureListener listener) {
        // The HRV buffer and the HRV algorithm are reset on the calling thread, before the chain
        // starts.
        hrvData.clear();
        HRVJni.hrvInitArthm(1);

        d_2.d(new f_2<Integer>() {
            @Override
            public void subscribe(e_2<Integer> emitter) throws Exception {
                if (!CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState()) {
                    emitter.onError(new CSOkHttpError(3405, "请先连接设备"));
                    return;
                }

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
                aborted = false;

                if (null != measureListener) {
                    DraraLorManager.getInstance().removeListener(measureListener);
                }
                emitter.onNext(1);
                emitter.onComplete();
            }
        }).z(f.a.q.a_2.b()).l(new f.a.m.e_2<Integer, g_2<Integer>>() {
            @Override
            public g_2<Integer> apply(Integer integer) throws Exception {
                if (null != measureListener) {
                    DraraLorManager.getInstance().removeListener(measureListener);
                }
                CSLOG.d(TAG, "首先让模块退出低功耗");

                return d_2.d(new f_2<Integer>() {
                    @Override
                    public void subscribe(final e_2<Integer> emitter) throws Exception {
                        /**
                         * 初始化监听
                         */
                        measureListener = new CSCmdListener() {
                            @Override
                            public void onSuccess(int i, Object o) {
                                // Same low-power step as in the ECG flow. Either outcome lets the
                                // measurement continue.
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
                        if (isMeasuring) {
                            DraraLorManager.getInstance().addListener(measureListener);
                            DraraLorManager.getInstance().sendCmd(new ZFLowPowerCmd(0), 300);
                        } else {
                            emitter.onComplete();
                        }
                    }
                });
            }
        }).e(300, TimeUnit.MILLISECONDS).l(new f.a.m.e_2<Integer, g_2<CSMeasureResponse>>() {
            @Override
            public g_2<CSMeasureResponse> apply(Integer integer) throws Exception {
                /**
                 * 第二步 开启测量命令
                 */
                if (null != measureListener) {
                    DraraLorManager.getInstance().removeListener(measureListener);
                }
                return d_2.d(new f_2<CSMeasureResponse>() {
                    @Override
                    public void subscribe(final e_2<CSMeasureResponse> emitter) throws Exception {
                        /**
                         * 初始化监听
                         */
                        measureListener = new CSCmdListener() {

                            @Override
                            public void onSuccess(int i, Object o) {
                                // Only code 16 acknowledges the start. Errors for 16 or 144 fail
                                // the blood pressure measurement.
                                if (16 == i) {
                                    CSLOG.d(TAG, "收到开启" + i + "测量命令");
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
                        // Registered before the start command so the acknowledgment cannot be
                        // missed.
                        DraraLorManager.getInstance().addListener(measureListener);
                        String temp = System.currentTimeMillis() + CSStringUtils.getRandomString(7);
                        StringBuffer stringBuffer = new StringBuffer(temp + CSStringUtils.getRandomString(10));
                        stringBuffer.append(String.format(Locale.getDefault(), "%02d", 0));
                        if (isMeasuring) {
                            DraraLorManager.getInstance().sendCmd(new ZFStartMeasureCmd(15), 3000);
                        } else {
                            emitter.onComplete();
                        }
                    }
                });
            }
        }).l(new MeasureCompleteMapper(this, listener)).t(f.a.j.b.a_2.a()).a(new h_2<CSMeasureResponse>() {
            @Override
            public void onSubscribe(b_2 d) {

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
                        // 10033 tags every blood pressure callback. Non-CSOkHttpError failures map
                        // to 4100.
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
                // Every response is forwarded with 10033.
                notifyMeasuringValue(listener, response, 10033);
            }
        });
    }

}

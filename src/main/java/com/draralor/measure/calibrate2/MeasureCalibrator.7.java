package com.draralor.measure.calibrate2;

import com.draralor.bean.CSNoInitException;
import com.draralor.bean.measure.CSMeasureResponse;
import com.draralor.bean.protocol.zf1.bean.cmd.measure.ZFLowPowerCmd;
import com.draralor.bean.protocol.zf1.bean.cmd.measure.ZFStartMeasureCmd;
import com.draralor.bean.protocol.zf1.bean.cmd.measure.ZFStartMeasureDynamicHrAndStepCmd;
import com.draralor.bean.protocol.zf1.bean.cmd.measure.ZFStartMeasureDynamicSpo2Cmd;
import com.draralor.bean.protocol.zf1.bean.response.measure.ZFDynamicSpo2Response;
import com.draralor.bean.protocol.zf1.bean.response.measure.ZFMeasureResultResponse;
import com.draralor.measure.MeasureOperator;
import com.draralor.network.bean.CSOkHttpError;
import com.draralor.sdk.listener.CSBaseListener;
import com.draralor.sdk.listener.CSCmdListener;
import com.draralor.sdk.listener.CSMeasureListener;
import com.draralor.three.sdk.CSConnectDeviceManager;
import com.draralor.three.sdk.DraraLorManager;
import com.draralor.utils.CSLOG;
import com.draralor.utils.CSPreferenceSettingUtils;
import com.draralor.utils.CSStringUtils;
import com.yc.utesdk.ble.open.UteBleClient;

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

public class MeasureCalibrator implements MeasureOperator {
    static final String TAG = MeasureCalibrator.class.getSimpleName();

    CSCmdListener heartRateListener;
    CSCmdListener bloodPressureListener;
    CSCmdListener measureListener;

    CSCmdListener calibrateListener; // 动态心率测量
    CSCmdListener cmdListener7; // 动态血氧测量

    CSCmdListener calibrationListener;
    CSCmdListener cmdListener11;
    CSCmdListener cmdListener12;
    CSCmdListener cmdListener15;

    boolean syncing = false;
    private ArrayList<Integer> ecgSamples = new ArrayList<>();
    private ArrayList<Integer> heartRateAbnormalStates = new ArrayList<>();
    boolean finished = false;
    boolean isMeasuring = false;
    boolean flagF = false;
    private boolean flagG = false;
    private Disposable disposable2 = null;

    /**
     * Runs in three steps: check the connection and reset buffers, then send ZFLowPowerCmd(0),
     * then send ZFStartMeasureCmd(15). Each step swaps the single measureListener field, so a step
     * must remove the previous listener before it installs its own.
     */
    private void startMeasure2(final CSMeasureListener listener) {
        //只有connection时才允许测量
        Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
                // When the device is not connected, the chain fails with 3405 before anything is
                // reset, so the buffers and listeners from the last run stay as they are.
                if (!CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState()) {//未连接
                    emitter.onError(new CSOkHttpError(3405, "请先连接设备"));
                    return;
                }
                // Both buffers are recreated if null and cleared otherwise, so samples from an
                // earlier run never mix with this one.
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
                if (null != measureListener) {
                    DraraLorManager.getInstance().removeListener(measureListener);
                }
                emitter.onNext(1);
                emitter.onComplete();
            }
        }).z(Schedulers.b()).l(new Function<Integer, ObservableSource<Integer>>() {
            @Override
            public ObservableSource<Integer> apply(Integer integer) throws Exception {

                if (null != measureListener) {
                    DraraLorManager.getInstance().removeListener(measureListener);
                }
                CSLOG.d(TAG, "首先让模块退出低功耗");

                return Observable.create(new ObservableOnSubscribe<Integer>() {
                    @Override
                    public void subscribe(final ObservableEmitter<Integer> emitter) throws Exception {
                        // A reply for cmd 114 or 226 lets the chain continue, whether it is an
                        // error or a success. The next step ignores the value, so 6 and 7 only
                        // tell the two outcomes apart.
                        measureListener = new CSCmdListener() {
                            @Override
                            public void onError(int cmd, int code, String description) {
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
                        // The listener is added before the command is sent so the reply cannot
                        // arrive before anyone is listening. When isMeasuring is false, this step
                        // completes without a value and no command is sent.
                        if (isMeasuring) {
                            DraraLorManager.getInstance().addListener(measureListener);
                            DraraLorManager.getInstance().sendCmd(new ZFLowPowerCmd(0), 300);
                        } else {
                            emitter.onComplete();
                        }
                    }
                });
            }

        }).e(300, TimeUnit.MILLISECONDS).l(new Function<Integer, ObservableSource<CSMeasureResponse>>() {
            @Override
            public ObservableSource<CSMeasureResponse> apply(Integer integer) throws Exception {

                // The low-power listener is removed here so that only the start-measure listener
                // stays registered for the rest of the run.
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
                                // An error for cmd 16 or cmd 144 fails the whole chain. A success
                                // counts only for cmd 16, so a success for 144 is ignored.
                                if (cmd == 16
                                        || cmd == 144) {//开启测量失败错误
                                    emitter.onError(new CSOkHttpError(code, description));
                                }
                            }

                            @Override
                            public void onSuccess(int cmd, Object response) {
                                if (cmd == 16) {//开启测量成功之后的回复

                                    // Code 147 with an empty ZFMeasureResultResponse tells the
                                    // next stage that the start was acknowledged. It is not a
                                    // measured value.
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
                        // isMeasuring is read again here because it may have changed while the
                        // low-power step was waiting. If it is false, the chain ends without
                        // sending the start command.
                        if (isMeasuring) {
                            DraraLorManager.getInstance().sendCmd(new ZFStartMeasureCmd(15), 3000);
                        } else {
                            emitter.onComplete();
                        }
                    }
                });
            }
        }).l(new MeasureResultMapper2(this, listener)).t(AndroidSchedulers.mainThread())//回调到主线程
                .a(new Observer<CSMeasureResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(CSMeasureResponse measureResponse) {
                        // Every value from the chain is reported under 10034, including the start
                        // acknowledgement.
                        notifyMeasuringValue(listener, measureResponse, 10034);

                    }

                    @Override
                    public void onError(Throwable e) {
                        CSLOG.d(TAG, "测量出错了  " + e.toString());
                        // isMeasuring is cleared on both error and completion, so any later
                        // isMeasuring check in this class sees no run in progress.
                        isMeasuring = false;
                        if (null != listener) {
                            // A CSOkHttpError keeps its own type as the error code. Any other
                            // throwable is reported as 4100.
                            if (e instanceof CSOkHttpError) {
                                listener.onError(10034
                                        , ((CSOkHttpError) e).getType(), e.getMessage());
                            } else {
                                listener.onError(10034,
                                        4100, e.getMessage());
                            }
                        }
                        // The listener is nulled after removal so a later run does not try to
                        // remove a listener that is already gone.
                        if (null != measureListener) {
                            DraraLorManager.getInstance().removeListener(measureListener);
                            measureListener = null;
                        }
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
                });

    }

    /**
     * 停止动态心率测量
     */
    private void stopDynamicHeartRate(final CSBaseListener listener) {
        //只有connection时才允许测量
        Observable.create(new ObservableOnSubscribe<CSMeasureResponse>() {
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
                // Only cmd 20 matters to this listener. A success clears flagF before the result
                // is emitted.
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
                // A CSNoInitException from sendCmd is only printed. Execution then continues to
                // the UTE call, and no cmd 20 reply drives the emitter.
                try {
                    DraraLorManager.getInstance().sendCmd(new ZFStartMeasureDynamicHrAndStepCmd(0, 0, 5), 3000);
                } catch (CSNoInitException e) {
                    e.printStackTrace();
                }


                // The UTE heart-rate auto test is switched off no matter how the ZF command turns
                // out.
                UteBleClient.getUteBleClient().getUteBleConnection().autoTestHeartRate(false);
                CSLOG.d(TAG, "autoTestHeartRate(false)");

            }
        }).t(AndroidSchedulers.mainThread())//回调到主线程
                .a(new Observer<CSMeasureResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(CSMeasureResponse response) {
                        if (null != listener) {
                            listener.onSuccess(10027
                                    , response.getData());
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
                            // A non-CSOkHttpError is reported as 1007 with a fixed message.
                            if (e != null && e instanceof CSOkHttpError) {
                                listener.onError(10027, ((CSOkHttpError) e).getType(), e.getMessage());
                            } else {
                                listener.onError(10027, 1007, "停止测量失败");
                            }
                        }
                    }

                    @Override
                    public void onComplete() {
                        // The listener is removed on both completion and error so it never
                        // outlives one stop request.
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
                // Only cmd 303 matters to this listener. A success clears flagG before the result
                // is emitted.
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
                // As in the heart-rate stop, a CSNoInitException is only printed and the UTE call
                // below still runs.
                try {
                    DraraLorManager.getInstance().sendCmd(new ZFStartMeasureDynamicSpo2Cmd(0, 5), 3000);
                } catch (CSNoInitException e) {
                    e.printStackTrace();
                }


                // The UTE automatic oxygen test is switched off no matter how the ZF command turns
                // out.
                UteBleClient.getUteBleClient().getUteBleConnection().oxygenAutomaticTest(false, 0);
            }
        }).t(AndroidSchedulers.mainThread())//回调到主线程
                .a(new Observer<CSMeasureResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(CSMeasureResponse response) {
                        if (null != listener) {
                            listener.onSuccess(10067
                                    , response.getData());
                            // The stored setting is replaced with ZFDynamicSpo2Response(0, 10)
                            // after a successful stop.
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
                            // A non-CSOkHttpError is reported as 1007 with a fixed message.
                            if (e != null && e instanceof CSOkHttpError) {
                                listener.onError(10067, ((CSOkHttpError) e).getType(), e.getMessage());
                            } else {
                                listener.onError(10067, 1007, "停止动态血氧测量失败");
                            }
                        }
                    }

                    @Override
                    public void onComplete() {
                        // The listener is removed on both completion and error so it never
                        // outlives one stop request.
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
        CSLOG.d(TAG, " stopMeasure  type=  " + measureType + "    stopType=" + stopType + "  ");

        // The Disposable is kept in disposable2 when the subscription starts.
        Observable.create(new StopMeasureSubscriber(this, measureType, stopType)).z(Schedulers.b()).t(AndroidSchedulers.mainThread()).a(new Observer<CSMeasureResponse>() {

            @Override
            public void onSubscribe(Disposable d) {
                disposable2 = d;
            }

            @Override
            public void onNext(CSMeasureResponse response) {
                if (listener != null) {
                    // A response without data is dropped, so the caller gets no success callback
                    // for it.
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
                        listener.onError(10021, 1007, "停止测量失败");
                    }
                }
                // bloodPressureListener is removed and nulled on both error and completion, and
                // finished is reset to false on both paths.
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

}

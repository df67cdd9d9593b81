package com.draralor.measure.calibrate;

import com.draralor.bean.measure.CSMeasureResponse;
import com.draralor.bean.protocol.zf1.bean.cmd.measure.ZFLowPowerCmd;
import com.draralor.bean.protocol.zf1.bean.cmd.measure.ZFStartMeasureCmd;
import com.draralor.bean.protocol.zf1.bean.response.bloodoxygen.ZFBloodOxygenDeviceStatusResponse;
import com.draralor.bean.protocol.zf1.bean.response.bloodoxygen.ZFBloodOxygenRealTimeResponse;
import com.draralor.bean.protocol.zf1.bean.response.ecg.ZFEcgLeadStateResponse;
import com.draralor.bean.protocol.zf1.bean.response.measure.DrinkReport;
import com.draralor.bean.protocol.zf1.bean.response.measure.EvaluationReport;
import com.draralor.bean.protocol.zf1.bean.response.measure.ZFHrRealTimeResponse;
import com.draralor.bean.protocol.zf1.bean.response.measure.ZFHrvResultBean;
import com.draralor.bean.protocol.zf1.bean.response.measure.ZFMeasureResultResponse;
import com.draralor.bean.protocol.zf1.bean.response.measure.ZFPulseRateRealTimeResponse;
import com.draralor.bean.protocol.zf1.bean.response.nibp.ZFBpRealTimeResponse;
import com.draralor.measure.MeasureOperator;
import com.draralor.network.bean.CSOkHttpError;
import com.draralor.sdk.listener.CSCmdListener;
import com.draralor.sdk.listener.CSMeasureListener;
import com.draralor.three.sdk.CSConnectDeviceManager;
import com.draralor.three.sdk.DraraLorManager;
import com.draralor.utils.CSLOG;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import java.util.concurrent.TimeUnit;

/**
 * Runs device measurements as command and listener pairs. Each step registers a CSCmdListener with
 * DraraLorManager, sends one command, and turns the matching reply into an item or an error on
 * the stream.
 */
public class MeasureController implements MeasureOperator {

    static final String TAG;
    int measureState = 1;
    protected CSCmdListener measureCmdListener;
    protected CSCmdListener bloodOxygenCmdListener;
    protected CSCmdListener lowPowerListener;
    protected CSCmdListener stopListener;
    protected CSCmdListener bloodOxygenListener;
    protected CSCmdListener stepListener;
    protected CSCmdListener timeoutListener;
    protected CSCmdListener calibrateListener2;
    protected CSCmdListener calibrateListener3;
    protected CSCmdListener calibrateListenerU;
    protected boolean ecgReady          = false;
    protected boolean measuring         = false;
    protected Disposable disposable          = null;
    protected Disposable calibrateSubscription = null;
    protected long lastCalibrateTime = 0;

    /**
     * 开始认证功能测量
     */
    protected void startCertifyMeasure(final CSMeasureListener listener) {
        // A running start chain is disposed before a new one begins, so two chains never feed the
        // same listener. Disposing calls neither onComplete nor onError, so an old
        // lowPowerListener stays registered until the removal in the next steps.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
            disposable = null;
        }
        Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
                // When no device is connected, the chain fails with 3405 before any listener is
                // registered or any flag is changed.
                if (!CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState()) {
                    emitter.onError(new CSOkHttpError(3405, "请先连接设备"));
                    return;
                }
                if (null != lowPowerListener) {
                    DraraLorManager.getInstance().removeListener(lowPowerListener);
                }
                // ecgReady is reset at every certify or factory start; measuring stays true until
                // the chain completes or fails.
                ecgReady = false;
                measuring = true;
                emitter.onNext(1);
                emitter.onComplete();
            }
        }).z(Schedulers.b()).e(50, TimeUnit.MILLISECONDS).l(new Function<Integer, ObservableSource<CSMeasureResponse>>() {
            @Override
            public ObservableSource<CSMeasureResponse> apply(Integer integer) throws Exception {
                // The previous lowPowerListener is removed before a new one replaces it. Otherwise
                // an older listener could still forward the reply to this start command into an
                // emitter that is no longer subscribed.
                if (null != lowPowerListener) {
                    DraraLorManager.getInstance().removeListener(lowPowerListener);
                }
                return Observable.create(new ObservableOnSubscribe<CSMeasureResponse>() {
                    @Override
                    public void subscribe(final ObservableEmitter<CSMeasureResponse> emitter) throws Exception {
                        // Only replies with sn 16 (success) or 16 and 144 (error) are acted on, so
                        // replies to other commands pass through this shared listener unused. A 16
                        // success emits type 147 with Boolean.TRUE and ends this inner stream.
                        lowPowerListener = new CSCmdListener() {
                            @Override
                            public void onError(int sn, int resultCode, String msg) {
                                if (16 == sn || 144 == sn) {
                                    emitter.onError(new CSOkHttpError(resultCode, msg));
                                }
                            }

                            @Override
                            public void onSuccess(int sn, Object object) {
                                if (16 == sn) {
                                    CSLOG.d(TAG, "收到开启认证测量命令");
                                    emitter.onNext(new CSMeasureResponse(147, Boolean.TRUE));
                                    emitter.onComplete();
                                }
                            }
                        };
                        DraraLorManager.getInstance().addListener(lowPowerListener);
                        // measuring is set in the first step; if it has been cleared by the time
                        // this inner step runs, no start command is sent and the stream completes
                        // with no item.
                        if (measuring) {
                            CSLOG.d(TAG, "开始认证测试 :");
                            // Mode 0x51 starts the certify measurement; the factory start sends
                            // 0x50 through the same command.
                            DraraLorManager.getInstance().sendCmd(new ZFStartMeasureCmd(0x51, getSequence()), 3000);
                        } else {
                            emitter.onComplete();
                        }
                    }
                });
            }
        }).l(new ReceiveMeasureMapper(this, listener)).t(AndroidSchedulers.mainThread()).a(new Observer<CSMeasureResponse>() {
            // The listener is called here without a null check, so a caller needs to pass a
            // non-null listener before any item arrives. Unknown type codes fall to default and
            // are dropped.
            @Override
            public void onNext(CSMeasureResponse csMeasureResponse) {
                switch (csMeasureResponse.getType()) {
                    case 145:
                        if (csMeasureResponse.getData() != null) {
                            listener.onMeasuringValue(10008, new ZFMeasureResultResponse(10, csMeasureResponse.getData()));
                        }
                        break;

                    case 161:
                        if (csMeasureResponse.getData() != null && csMeasureResponse.getData() instanceof ZFEcgLeadStateResponse) {
                            ZFEcgLeadStateResponse response = (ZFEcgLeadStateResponse) csMeasureResponse.getData();
                            // The lead flag is 0 only when all four leads (LL, LA, RA, V) report
                            // 0. The overload flag is 1 if any of the three ECG channels reports a
                            // nonzero overload. For example, LA=1 with the others 0 gives lead 1;
                            // overload 0,0,2 gives overload 1.
                            listener.onMeasuringValue(10008, new ZFMeasureResultResponse(4
                                    , ((response.getLlLeadState() == 0 && response.getLaLeadState() == 0 && response.getRaLeadState() == 0 && response.getvLeadState() == 0) ? 0 : 1)
                                    , (response.getOverloadEcg1() != 0 || response.getOverloadEcg2() != 0 || response.getOverloadEcg3() != 0) ? 1 : 0
                                    , response.getEcgType()));
                        }
                        break;

                    case 167:
                        if (csMeasureResponse.getData() != null && csMeasureResponse.getData() instanceof ZFPulseRateRealTimeResponse) {
                            // Each real-time case fills only its own slot and passes -1 in the
                            // others. For example, pulse rate 72 is sent as (0, -1, -1, -1, 72,
                            // -1), and heart rate 80 as (0, -1, -1, 80, -1, -1).
                            listener.onMeasuringValue(10008, new ZFMeasureResultResponse(0, -1, -1, -1, ((ZFPulseRateRealTimeResponse) csMeasureResponse.getData()).getPulseRate(), -1));
                        }
                        break;

                    case 162:
                        if (csMeasureResponse.getData() != null && csMeasureResponse.getData() instanceof ZFHrRealTimeResponse) {
                            listener.onMeasuringValue(10008, new ZFMeasureResultResponse(0, -1, -1, ((ZFHrRealTimeResponse) csMeasureResponse.getData()).getHr(), -1, -1));
                        }
                        break;

                    case 171:
                        if (csMeasureResponse.getData() != null && csMeasureResponse.getData() instanceof ZFBloodOxygenDeviceStatusResponse) {
                            ZFBloodOxygenDeviceStatusResponse response = (ZFBloodOxygenDeviceStatusResponse) csMeasureResponse.getData();
                            // The state flag is 1 if either the finger state or the device state
                            // equals 1. The exception type is passed through unchanged.
                            listener.onMeasuringValue(10008, new ZFMeasureResultResponse(5
                                    , (response.getFingerState() == 1 || response.getState() == 1) ? 1 : 0, 0, 0,
                                    response.getExceptionType()));
                        }
                        break;
                    case 169:
                        if (csMeasureResponse.getData() != null && csMeasureResponse.getData() instanceof ZFBloodOxygenRealTimeResponse) {
                            ZFBloodOxygenRealTimeResponse response = (ZFBloodOxygenRealTimeResponse) csMeasureResponse.getData();
                            listener.onMeasuringValue(10008, new ZFMeasureResultResponse(0, -1, -1, -1, -1, response.getValue()));
                        }
                        break;
                    // Unlike the other cases, a payload that is missing or of another type still
                    // produces an update, with -2 in the sbp, dbp and pulse-rate slots.
                    case 176:
                        if (csMeasureResponse.getData() != null && csMeasureResponse.getData() instanceof ZFBpRealTimeResponse) {
                            ZFBpRealTimeResponse response = (ZFBpRealTimeResponse) csMeasureResponse.getData();
                            int sbp = response.getSys();
                            int dbp = response.getDia();
                            listener.onMeasuringValue(10008, new ZFMeasureResultResponse(0, sbp, dbp, -1, -1, -1));
                        } else {
                            listener.onMeasuringValue(10008, new ZFMeasureResultResponse(0, -2, -2, -1, -2, -1));
                        }
                        break;
                    case 189:
                        if (csMeasureResponse.getData() != null) {
                            listener.onMeasuringValue(10008, new ZFMeasureResultResponse(102, csMeasureResponse.getData()));
                        }
                        break;

                    // Only a ZFMeasureResultResponse payload is reported through onSuccess. A type
                    // 147 item carrying any other payload is ignored.
                    case 147:
                        if (csMeasureResponse.getData() != null && csMeasureResponse.getData() instanceof ZFMeasureResultResponse) {
                            listener.onSuccess(10008, csMeasureResponse.getData());
                        }
                        break;
                    case 154:
                        if (csMeasureResponse.getData() != null && csMeasureResponse.getData() instanceof DrinkReport) {
                            // The response starts empty, and only the drinking index and result
                            // type 101 are set.
                            ZFMeasureResultResponse response = new ZFMeasureResultResponse();
                            response.setDrinking_index(((DrinkReport) csMeasureResponse.getData()).getResult());
                            response.setResultType(101);
                            listener.onMeasuringValue(10008, response);
                        }
                        break;
                    case 155:
                        if (csMeasureResponse.getData() != null && csMeasureResponse.getData() instanceof EvaluationReport) {
                            EvaluationReport response = (EvaluationReport) csMeasureResponse.getData();
                            listener.onMeasuringValue(10008, new ZFMeasureResultResponse(103, response));
                        }
                        break;
                    case 152:
                        if (csMeasureResponse.getData() != null && csMeasureResponse.getData() instanceof ZFHrvResultBean) {
                            ZFHrvResultBean response = (ZFHrvResultBean) csMeasureResponse.getData();
                            listener.onMeasuringValue(10008, new ZFMeasureResultResponse(105, response));
                        }
                        break;
                    case 157:
                        if (csMeasureResponse.getData() != null && csMeasureResponse.getData() instanceof Integer) {
                            listener.onMeasuringValue(10008, new ZFMeasureResultResponse(104, (Integer) csMeasureResponse.getData()));
                        }
                        break;
                    case 163:
                        if (csMeasureResponse.getData() != null && csMeasureResponse.getData() instanceof Integer) {
                            listener.onMeasuringValue(10008, new ZFMeasureResultResponse(106, (Integer) csMeasureResponse.getData()));
                        }
                        break;
                    default:
                        break;
                }
            }

            // On completion or error the chain clears measuring and unregisters the shared
            // lowPowerListener, then nulls it so the next start has nothing to remove.
            @Override
            public void onComplete() {
                measuring = false;
                if (null != lowPowerListener) {
                    DraraLorManager.getInstance().removeListener(lowPowerListener);
                    lowPowerListener = null;
                }
                CSLOG.d(TAG, "认证测量结束  onComplete");
            }

            @Override
            public void onError(Throwable e) {
                CSLOG.d(TAG, "测量出错了  " + e.toString());
                measuring = false;
                if (listener != null) {
                    // A CSOkHttpError keeps its own code, for example 3405 when not connected or
                    // the device's resultCode from the start listener. Any other throwable is
                    // reported as 4100.
                    if (e instanceof CSOkHttpError) {
                        listener.onError(10008, ((CSOkHttpError) e).getType(), e.getMessage());
                    } else {
                        listener.onError(10008, 4100, e.getMessage());
                    }
                }
                if (null != lowPowerListener) {
                    DraraLorManager.getInstance().removeListener(lowPowerListener);
                    lowPowerListener = null;
                }
            }

            @Override
            public void onSubscribe(Disposable d) {
                // The subscription is stored so that the next certify or factory start can dispose
                // it.
                disposable = d;
            }
        });
    }

    /**
     * 开始工厂模式的测量
     */
    protected void startFactoryMeasure(final CSMeasureListener listener) {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
            disposable = null;
        }
        Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
                if (!CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState()) {
                    emitter.onError(new CSOkHttpError(3405, "请先连接设备"));
                    return;
                }
                if (null != lowPowerListener) {
                    DraraLorManager.getInstance().removeListener(lowPowerListener);
                }
                ecgReady = false;
                measuring = true;
                emitter.onNext(1);
                emitter.onComplete();
            }
        }).z(Schedulers.b()).e(50, TimeUnit.MILLISECONDS).l(new Function<Integer, ObservableSource<CSMeasureResponse>>() {
            @Override
            public ObservableSource<CSMeasureResponse> apply(Integer integer) throws Exception {
                if (null != lowPowerListener) {
                    DraraLorManager.getInstance().removeListener(lowPowerListener);
                }
                return Observable.create(new ObservableOnSubscribe<CSMeasureResponse>() {
                    @Override
                    public void subscribe(final ObservableEmitter<CSMeasureResponse> emitter) throws Exception {
                        lowPowerListener = new CSCmdListener() {
                            @Override
                            public void onError(int sn, int resultCode, String msg) {
                                if (16 == sn || 144 == sn) {
                                    emitter.onError(new CSOkHttpError(resultCode, msg));
                                }
                            }

                            @Override
                            public void onSuccess(int sn, Object object) {
                                if (16 == sn) {
                                    CSLOG.d(TAG, "收到开启工厂测量命令");
                                    emitter.onNext(new CSMeasureResponse(147, Boolean.TRUE));
                                    emitter.onComplete();
                                }
                            }
                        };
                        DraraLorManager.getInstance().addListener(lowPowerListener);
                        if (measuring) {
                            CSLOG.d(TAG, "开始工厂测试 :");
                            // Mode 0x50 starts the factory measurement; apart from this byte, the
                            // log text and the result handling, the chain matches the certify
                            // start.
                            DraraLorManager.getInstance().sendCmd(new ZFStartMeasureCmd(0x50, getSequence()), 3000);
                        } else {
                            emitter.onComplete();
                        }
                    }
                });
            }
        }).l(new TempMeasureStarter(this, listener)).t(AndroidSchedulers.mainThread()).a(new Observer<CSMeasureResponse>() {
            @Override
            public void onNext(CSMeasureResponse csMeasureResponse) {
                // All result mapping for the factory mode goes through notifyMeasureResult,
                // reported under 10008.
                notifyMeasureResult(listener, csMeasureResponse, 10008);
            }

            @Override
            public void onComplete() {
                measuring = false;
                if (null != lowPowerListener) {
                    DraraLorManager.getInstance().removeListener(lowPowerListener);
                    lowPowerListener = null;
                }
                CSLOG.d(TAG, "测量结束  onComplete");
            }

            @Override
            public void onError(Throwable e) {
                CSLOG.d(TAG, "测量出错了  " + e.toString());
                measuring = false;
                if (listener != null) {
                    if (e instanceof CSOkHttpError) {
                        listener.onError(10008, ((CSOkHttpError) e).getType(), e.getMessage());
                    } else {
                        listener.onError(10008, 4100, e.getMessage());
                    }
                }
                if (null != lowPowerListener) {
                    DraraLorManager.getInstance().removeListener(lowPowerListener);
                    lowPowerListener = null;
                }
            }

            @Override
            public void onSubscribe(Disposable d) {
                disposable = d;
            }
        });
    }

    /**
     * 开始心电功能测量
     */
    protected void startEcgMeasure(int measureMode, final CSMeasureListener listener) {
        // measuring is set before the chain is built, and none of this method's callbacks clear
        // it. This method also does not dispose or store any earlier subscription.
        measuring = true;
        Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
                CSLOG.i(TAG, "Start ecg Measure  startEcgMeasure  connectState=" + CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState());
                if (!CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState()) {
                    emitter.onError(new CSOkHttpError(3405, "请先连接设备"));
                    return;
                }
                // calibrateListenerU is removed here and again in the next step, so a listener
                // left from an earlier ECG start cannot complete the new low-power emitter.
                if (null != calibrateListenerU) {
                    DraraLorManager.getInstance().removeListener(calibrateListenerU);
                }
                emitter.onNext(1);
                emitter.onComplete();
            }
        }).z(Schedulers.b()).l(new Function<Integer, ObservableSource<Integer>>() {
            @Override
            public ObservableSource<Integer> apply(Integer integer) throws Exception {
                if (null != calibrateListenerU) {
                    DraraLorManager.getInstance().removeListener(calibrateListenerU);
                }
                CSLOG.d(TAG, "首先让模块退出低功耗");
                return Observable.create(new ObservableOnSubscribe<Integer>() {
                    @Override
                    public void subscribe(final ObservableEmitter<Integer> emitter) throws Exception {
                        // The exit-low-power reply arrives with sn 114 or 226. Success emits 7 and
                        // an error emits 6, and both complete, so a failed low-power exit does not
                        // stop the ECG start that follows.
                        calibrateListenerU = new CSCmdListener() {
                            @Override
                            public void onError(int sn, int resultCode, String msg) {
                                if (114 == sn || 226 == sn) {
                                    emitter.onNext(6);
                                    emitter.onComplete();
                                }
                            }

                            @Override
                            public void onSuccess(int sn, Object object) {
                                if (114 == sn || 226 == sn) {
                                    emitter.onNext(7);
                                    emitter.onComplete();
                                }
                            }
                        };
                        DraraLorManager.getInstance().addListener(calibrateListenerU);
                        // Sends ZFLowPowerCmd with argument 0 and 300 as the second argument, the
                        // same value used for the pause before the ECG start step.
                        DraraLorManager.getInstance().sendCmd(new ZFLowPowerCmd(0, getSequence()), 300);
                    }
                });
            }
        }).e(300, TimeUnit.MILLISECONDS).l(new EcgMeasureStarter(this, listener, measureMode)).t(AndroidSchedulers.mainThread()).a(new Observer<CSMeasureResponse>() {
            @Override
            public void onNext(CSMeasureResponse csMeasureResponse) {
                if (csMeasureResponse.getData() != null) {
                    // Every non-null payload from the ECG stream is reported as a success under
                    // 10069, while certify and factory results use 10008.
                    listener.onSuccess(10069, csMeasureResponse.getData());
                }
            }

            @Override
            public void onComplete() {
                if (null != calibrateListenerU) {
                    DraraLorManager.getInstance().removeListener(calibrateListenerU);
                    calibrateListenerU = null;
                }
                CSLOG.d(TAG, "测量结束  onComplete  isStartMeasureIng  false");
            }

            @Override
            public void onError(Throwable e) {
                CSLOG.d(TAG, "测量出错了  " + e.toString());
                if (listener != null) {
                    if (e instanceof CSOkHttpError) {
                        listener.onError(10069, ((CSOkHttpError) e).getType(), e.getMessage());
                    } else {
                        listener.onError(10069, 4100, e.getMessage());
                    }
                }
                if (null != calibrateListenerU) {
                    DraraLorManager.getInstance().removeListener(calibrateListenerU);
                    calibrateListenerU = null;
                }
            }

            // The subscription is not kept, so this chain cannot be disposed through the
            // disposable field.
            @Override
            public void onSubscribe(Disposable d) {

            }
        });
    }
}

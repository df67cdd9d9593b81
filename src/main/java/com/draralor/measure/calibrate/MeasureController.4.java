package com.draralor.measure.calibrate;

import com.draralor.bean.measure.CSMeasureResponse;
import com.draralor.bean.protocol.zf1.bean.cmd.measure.ZFLowPowerCmd;
import com.draralor.bean.protocol.zf1.bean.cmd.measure.ZFStartMeasureCmd;
import com.draralor.measure.MeasureOperator;
import com.draralor.jni.HRVJni;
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
 * Starts device measurements as RxJava chains. Each chain checks the connection, resets its
 * buffers, and sends the start command. Listener callbacks are then forwarded to the
 * CSMeasureListener on the main thread, tagged with one result code per measure type.
 */
public class MeasureController implements MeasureOperator {
    static final String TAG;
    protected CSCmdListener lowPowerListener;
    protected CSCmdListener measureCmdListener;
    protected CSCmdListener calibrateCmdListener;
    protected CSCmdListener settingCmdListener;
    protected CSCmdListener stopCmdListener;
    protected CSCmdListener dataCmdListener;
    protected CSCmdListener queryCmdListener;
    protected CSCmdListener syncCmdListener;
    protected CSCmdListener deviceCmdListener;
    int mode = 1;
    /**
     * These buffers are shared by all measure types, so each start method clears the ones it uses
     * before sending anything.
     */
    protected ArrayList<Integer> heartRates = new ArrayList<>();
    protected ArrayList<Integer> ecgData = new ArrayList<>();
    protected ArrayList<Integer> abnormalStates = new ArrayList<>();
    protected boolean measureStopped = false;
    protected int retryCount = 0;
    protected boolean measureStarted = false;


    /**
     * Sets measuring before subscribing, so the measuring checks in later stages see true unless
     * something clears it first.
     */
    protected void startEcgMeasure(CSMeasureListener measureListener) {
        measuring = true;
        Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
                CSLOG.i(TAG, "Start ecg Measure  startEcgMeasure  connectState=" + CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState());
                // Without a connection, the chain fails with 3405 before any buffer is touched or
                // any command is sent.
                if (!CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState()) {
                    emitter.onError(new CSOkHttpError(3405, "请先连接设备"));
                    return;
                }
                // The null check also covers a subclass that nulled the list. Clearing prevents
                // samples from the last run mixing into this one.
                if (ecgData == null) {
                    ecgData = new ArrayList<>();
                } else {
                    ecgData.clear();
                }
                if (abnormalStates == null) {
                    abnormalStates = new ArrayList<>();
                } else {
                    abnormalStates.clear();
                }
                // lowPowerListener is one field reused by every stage and every measure type. Any
                // listener left from an earlier run is unregistered before a new one is installed.
                if (lowPowerListener != null) {
                    DraraLorManager.getInstance().removeListener(lowPowerListener);
                }

                emitter.onNext(1);
                emitter.onComplete();

            }
        }).subscribeOn(Schedulers.io()).flatMap(new Function<Integer, ObservableSource<Integer>>() {
            @Override
            public ObservableSource<Integer> apply(Integer o) throws Exception {
                // The previous stage's listener is dropped here, because the field is about to be
                // overwritten and the old instance could no longer be removed.
                if (lowPowerListener != null) {
                    DraraLorManager.getInstance().removeListener(lowPowerListener);
                }
                CSLOG.d(TAG, "先让模块退出低功耗");
                return Observable.create(new ObservableOnSubscribe<Integer>() {
                    @Override
                    public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
                        // The listener sees replies for every protocol, so it reacts only to 0x72
                        // and 0xe2. A success reply and an error reply both let the chain go on (7
                        // vs 6), so a failed low-power exit does not abort the measurement. The
                        // stage emits only when one of those replies arrives.
                        lowPowerListener = new CSCmdListener() {
                            @Override
                            public void onError(int protocol, int errorCode, String errorMsg) {
                                if ((0x72 == protocol) || 0xe2 == protocol) {
                                    emitter.onNext(6);
                                    emitter.onComplete();
                                }
                            }

                            @Override
                            public void onSuccess(int protocol, Object result) {
                                if ((0x72 == protocol) || 0xe2 == protocol) {
                                    emitter.onNext(7);
                                    emitter.onComplete();
                                }
                            }
                        };
                        // If measuring was cleared meanwhile, the stage completes with no item.
                        // The later flatMaps then never run, and the whole chain ends in
                        // onComplete without sending a start command.
                        if (measuring) {
                            DraraLorManager.getInstance().addListener(lowPowerListener);
                            DraraLorManager.getInstance().sendCmd(new ZFLowPowerCmd(0, getSequence()), 300);
                        } else {
                            emitter.onComplete();
                        }
                    }
                });
            }
        }).delay(300, TimeUnit.MILLISECONDS).flatMap(new Function<Integer, ObservableSource<CSMeasureResponse>>() {
            @Override
            public ObservableSource<CSMeasureResponse> apply(Integer uploadResponse) throws Exception {
                if (lowPowerListener != null) {
                    DraraLorManager.getInstance().removeListener(lowPowerListener);
                }
                return Observable.create(new ObservableOnSubscribe<CSMeasureResponse>() {
                    @Override
                    public void subscribe(ObservableEmitter<CSMeasureResponse> emitter) throws Exception {
                        lowPowerListener = new CSCmdListener() {
                            @Override
                            public void onError(int protocol, int errorCode, String errorMsg) {
                                // An error on either 0x10 or 0x90 fails the whole chain. Only a
                                // 0x10 success moves it forward.
                                if (0x10 == protocol || (0x90 == protocol)) {
                                    emitter.onError(new CSOkHttpError(errorCode, errorMsg));
                                }
                            }

                            @Override
                            public void onSuccess(int protocol, Object result) {


                                if (0x10 == protocol) {
                                    CSLOG.d(TAG, "收到开启" + protocol + "测量命令");
                                    // Emitting then completing means a second 0x10 reply is
                                    // dropped by the emitter, not passed downstream twice.
                                    emitter.onNext(new CSMeasureResponse(147, true));
                                    emitter.onComplete();
                                }


                            }
                        };
                        CSLOG.d(TAG, "开启心电测量");
                        // The listener is registered before sendCmd so a fast reply cannot arrive
                        // unheard.
                        DraraLorManager.getInstance().addListener(lowPowerListener);
                        String initTimeStr = System.currentTimeMillis() + CSStringUtils.getRandomString(7);
                        StringBuffer sb = new StringBuffer(initTimeStr + CSStringUtils.getRandomString(10));
                        sb.append(String.format(Locale.getDefault(), "%02d", 0));
                        if (measuring) {
                            DraraLorManager.getInstance().sendCmd(new ZFStartMeasureCmd(0x0a, getSequence()), 6000);
                        } else {
                            emitter.onComplete();
                        }
                    }
                });
            }
        }).flatMap(this.new HeartbeatFunction(measureListener)).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<CSMeasureResponse>() {


            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(CSMeasureResponse csMeasureResponse) {
                // 10055 tags every result and error of this ECG measurement for the listener.
                notifyMeasureResult(measureListener, csMeasureResponse, 10055);
            }

            @Override
            public void onError(Throwable e) {
                CSLOG.d(TAG, "测量出错了  " + e.toString());
                measuring = false;
                if (measureListener != null) {
                    // A CSOkHttpError passes its own type (for example 3405) as the error code.
                    // Any other throwable is reported as 4100.
                    if (e instanceof CSOkHttpError) {
                        measureListener.onError(10055, ((CSOkHttpError) e).getType(), e.getMessage());
                    } else {
                        measureListener.onError(10055, 4100, e.getMessage());
                    }
                }
                // Both terminal paths unregister and null the listener, so the next run's null
                // checks skip it.
                if (lowPowerListener != null) {
                    DraraLorManager.getInstance().removeListener(lowPowerListener);
                    lowPowerListener = null;
                }
            }

            @Override
            public void onComplete() {
                measuring = false;
                if (lowPowerListener != null) {

                    DraraLorManager.getInstance().removeListener(lowPowerListener);
                    lowPowerListener = null;
                }

                CSLOG.d(TAG, "测量结束  onComplete  isStartMeasureIng  " + false);

            }
        });


    }

    protected boolean ecgReady = false;
    protected boolean measuring = false;

    protected Disposable disposable = null;

    // 开启心电工厂模式测试
    protected void startEcgFactoryTest(CSMeasureListener measureListener) {
        // Cancels a factory test still running from an earlier call. Its listener stays registered
        // until the next stage removes it.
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
                if (lowPowerListener != null) {
                    DraraLorManager.getInstance().removeListener(lowPowerListener);
                }

                // Here measuring is set on the io thread inside the chain, not on the caller
                // thread, so a caller reading it right after this method returns may still see
                // false.
                ecgReady = false;
                measuring = true;
                emitter.onNext(1);
                emitter.onComplete();

            }
        }).subscribeOn(Schedulers.io()).delay(50, TimeUnit.MILLISECONDS).flatMap(new Function<Integer, ObservableSource<CSMeasureResponse>>() {
            @Override
            public ObservableSource<CSMeasureResponse> apply(Integer do_) throws Exception {
                if (lowPowerListener != null) {
                    DraraLorManager.getInstance().removeListener(lowPowerListener);

                }
                return Observable.create(new ObservableOnSubscribe<CSMeasureResponse>() {
                    @Override
                    public void subscribe(ObservableEmitter<CSMeasureResponse> emitter) throws Exception {

                        lowPowerListener = new CSCmdListener() {
                            @Override
                            public void onError(int protocol, int errorCode, String errorMsg) {
                                if (0x10 == protocol || 0x90 == protocol) {
                                    emitter.onError(new CSOkHttpError(errorCode, errorMsg));
                                }
                            }

                            @Override
                            public void onSuccess(int protocol, Object result) {
                                if (0x10 == protocol) {
                                    CSLOG.d(TAG, "收到开启ECG工厂测量命令");
                                    emitter.onNext(new CSMeasureResponse(147, true));
                                    emitter.onComplete();
                                }
                            }
                        };

                        // Unlike the other flows, the listener is registered even when measuring
                        // is false. The onComplete handler then removes it.
                        DraraLorManager.getInstance().addListener(lowPowerListener);
                        if (measuring) {
                            CSLOG.d(TAG, "开始ECG工厂测试 :");
                            DraraLorManager.getInstance().sendCmd(new ZFStartMeasureCmd(0x42, getSequence()), 3000);
                        } else {
                            emitter.onComplete();
                        }
                    }
                });
            }
        }).flatMap(this.new ListenEcgFunction(measureListener)).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<CSMeasureResponse>() {


            @Override
            public void onSubscribe(Disposable d) {
                // The subscription is kept so a later call can dispose it at the start of this
                // method.
                disposable = d;
            }

            @Override
            public void onNext(CSMeasureResponse csMeasureResponse) {
                // 10008 tags results and errors of the factory test.
                notifyMeasureResult(measureListener, csMeasureResponse, 10008);
            }

            @Override
            public void onError(Throwable e) {
                CSLOG.d(TAG, "测量出错了  " + e.toString());
                measuring = false;
                if (measureListener != null) {
                    if (e instanceof CSOkHttpError) {
                        measureListener.onError(10008, ((CSOkHttpError) e).getType(), e.getMessage());
                    } else {
                        measureListener.onError(10008, 4100, e.getMessage());
                    }
                }
                if (lowPowerListener != null) {
                    DraraLorManager.getInstance().removeListener(lowPowerListener);
                    lowPowerListener = null;
                }
            }

            @Override
            public void onComplete() {
                measuring = false;
                if (lowPowerListener != null) {

                    DraraLorManager.getInstance().removeListener(lowPowerListener);
                    lowPowerListener = null;
                }

                CSLOG.d(TAG, "测量结束  onComplete");
            }
        });
    }

    protected ArrayList<Integer> hrvData = new ArrayList<>();
    //HRVJni 血压
    protected void startBloodPressureMeasure(CSMeasureListener measureListener) {
        // These two steps run on the caller's thread before the chain is subscribed, so they
        // happen even when the device is not connected.
        hrvData.clear();
        HRVJni.hrvInitArthm(1);
        Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
                if (!CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState()) {
                    emitter.onError(new CSOkHttpError(3405, "请先连接设备"));
                    return;
                }
                if (heartRates == null) {
                    heartRates = new ArrayList<>();
                } else {
                    heartRates.clear();
                }
                if (ecgData == null) {
                    ecgData = new ArrayList<>();
                } else {
                    ecgData.clear();
                }
                if (abnormalStates == null) {
                    abnormalStates = new ArrayList<>();
                } else {
                    abnormalStates.clear();
                }
                // Reset so the handshake stage begins each run from the not-started state.
                measureStarted = false;
                if (lowPowerListener != null) {
                    DraraLorManager.getInstance().removeListener(lowPowerListener);
                }
                emitter.onNext(1);
                emitter.onComplete();

            }
        }).subscribeOn(Schedulers.io()).flatMap(new Function<Integer, ObservableSource<Integer>>() {
            @Override
            public ObservableSource<Integer> apply(Integer o) throws Exception {
                if (lowPowerListener != null) {
                    DraraLorManager.getInstance().removeListener(lowPowerListener);
                }
                CSLOG.d(TAG, "先让模块退出低功耗");
                return Observable.create(new ObservableOnSubscribe<Integer>() {
                    @Override
                    public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
                        lowPowerListener = new CSCmdListener() {
                            @Override
                            public void onError(int protocol, int errorCode, String errorMsg) {
                                if ((0x72 == protocol) || 0xe2 == protocol) {
                                    emitter.onNext(6);
                                    emitter.onComplete();
                                }
                            }

                            @Override
                            public void onSuccess(int protocol, Object result) {
                                if ((0x72 == protocol) || 0xe2 == protocol) {
                                    emitter.onNext(7);
                                    emitter.onComplete();
                                }
                            }
                        };
                        // This method never sets measuring itself. It relies on the current value
                        // of the shared flag, and if that is false the chain completes with no
                        // command sent.
                        if (measuring) {
                            DraraLorManager.getInstance().addListener(lowPowerListener);
                            DraraLorManager.getInstance().sendCmd(new ZFLowPowerCmd(0, getSequence()), 300);
                        } else {
                            emitter.onComplete();
                        }
                    }
                });
            }
        }).delay(300, TimeUnit.MILLISECONDS).flatMap(new Function<Integer, ObservableSource<CSMeasureResponse>>() {
            @Override
            public ObservableSource<CSMeasureResponse> apply(Integer uploadResponse) throws Exception {
                if (lowPowerListener != null) {
                    DraraLorManager.getInstance().removeListener(lowPowerListener);
                }
                return Observable.create(new ObservableOnSubscribe<CSMeasureResponse>() {
                    @Override
                    public void subscribe(ObservableEmitter<CSMeasureResponse> emitter) throws Exception {
                        lowPowerListener = new CSCmdListener() {
                            @Override
                            public void onError(int protocol, int errorCode, String errorMsg) {
                                // Error handling matches the ECG flow: 0x10 or 0x90 errors fail
                                // the chain, and only a 0x10 success continues it.
                                if (0x10 == protocol || (0x90 == protocol)) {
                                    emitter.onError(new CSOkHttpError(errorCode, errorMsg));
                                }
                            }

                            @Override
                            public void onSuccess(int protocol, Object result) {


                                if (0x10 == protocol) {
                                    CSLOG.d(TAG, "收到开启" + protocol + "测量命令");
                                    emitter.onNext(new CSMeasureResponse(147, true));
                                    emitter.onComplete();
                                }


                            }
                        };
                        CSLOG.d(TAG, "开启血压测量");
                        DraraLorManager.getInstance().addListener(lowPowerListener);
                        String initTimeStr = System.currentTimeMillis() + CSStringUtils.getRandomString(7);
                        StringBuffer sb = new StringBuffer(initTimeStr + CSStringUtils.getRandomString(10));
                        sb.append(String.format(Locale.getDefault(), "%02d", 0));
                        if (measuring) {
                            DraraLorManager.getInstance().sendCmd(new ZFStartMeasureCmd(0x0f, getSequence()), 3000);
                        } else {
                            emitter.onComplete();
                        }
                    }
                });
            }
        }).flatMap(this.new HandshakeStage(measureListener)).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<CSMeasureResponse>() {


            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(CSMeasureResponse csMeasureResponse) {
                // 10033 tags results and errors of the blood pressure measurement.
                notifyMeasureResult(measureListener, csMeasureResponse, 10033);
            }

            @Override
            public void onError(Throwable e) {
                CSLOG.d(TAG, "测量出错了  " + e.toString());
                measuring = false;
                if (measureListener != null) {
                    if (e instanceof CSOkHttpError) {
                        measureListener.onError(10033, ((CSOkHttpError) e).getType(), e.getMessage());
                    } else {
                        measureListener.onError(10033, 4100, e.getMessage());
                    }
                }
                if (lowPowerListener != null) {
                    DraraLorManager.getInstance().removeListener(lowPowerListener);
                    lowPowerListener = null;
                }
            }

            @Override
            public void onComplete() {
                measuring = false;
                if (lowPowerListener != null) {

                    DraraLorManager.getInstance().removeListener(lowPowerListener);
                    lowPowerListener = null;
                }

                CSLOG.d(TAG, "测量结束  onComplete  isStartMeasureIng  " + false);
            }
        });
    }

}

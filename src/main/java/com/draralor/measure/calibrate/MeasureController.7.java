package com.draralor.measure.calibrate;

import android.text.TextUtils;
import com.draralor.bean.measure.CSMeasureResponse;
import com.draralor.bean.protocol.zf1.bean.cmd.common.ZFGetWorkStateCmd;
import com.draralor.bean.protocol.zf1.bean.cmd.measure.ZFLowPowerCmd;
import com.draralor.bean.protocol.zf1.bean.cmd.measure.ZFStartMeasureCmd;
import com.draralor.bean.protocol.zf1.bean.response.common.ZFWorkStateResponse;
import com.draralor.bean.protocol.zf1.bean.response.measure.ZFMeasureStateResponse;
import com.draralor.bean.protocol.zf1.bean.response.nibp.ZFBpRealTimeResponse;
import com.draralor.calibrate.CalibrationManager;
import com.draralor.measure.MeasureOperator;
import com.draralor.network.bean.CSOkHttpError;
import com.draralor.sdk.listener.CSCmdListener;
import com.draralor.sdk.listener.CSMeasureListener;
import com.draralor.three.bean.CSCalibrateInfo;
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
 * 实现类
 */
public class MeasureController implements MeasureOperator {
    static final String TAG = MeasureController.class.getSimpleName();

    int measureState = 1;


    protected ArrayList<ZFBpRealTimeResponse> bpResponses = new ArrayList<>();
    protected ArrayList<Integer> heartRates = new ArrayList<>();
    protected ArrayList<Integer> ecgData = new ArrayList<>();
    protected ArrayList<Integer> abnormalStates = new ArrayList<>();



    protected int retryCount = 0;

    /**
     * 退出低功耗，然后开启测量
     *
     * @param csMeasureListener 测量监听器 {@link CSMeasureListener}
     */
    protected void exitLowPowerAndMeasure(final CSMeasureListener csMeasureListener) {
        // Runs the exit-low-power and start-BP-measurement steps for a measurement already flagged
        // as running. isStartMeasureIng is never set here, so when it is false each step completes
        // without sending anything. Results reach the listener under 10034.
        Observable.create(new ObservableOnSubscribe<Integer>() {


            @Override
            public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
                // Fails with 3405 before touching any state when no device is connected.
                if (!CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState()) {
                    emitter.onError(new CSOkHttpError(3405, "请先连接设备"));
                    return;
                }

                // Lists are cleared in place when present, so anything holding the same list sees
                // it emptied. Only ECG and abnormal-state data are reset here; the BP and
                // heart-rate lists keep their content.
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

                // The field is shared by every step. Removing the previous listener first keeps an
                // earlier step's emitter from reacting to later command callbacks.
                if (null != lowPowerListener) {
                    DraraLorManager.getInstance().removeListener(lowPowerListener);
                }

                emitter.onNext(1);
                emitter.onComplete();
            }
        }).z(Schedulers.b()).l(new Function<Integer, ObservableSource<Integer>>() {
            @Override
            public ObservableSource<Integer> apply(Integer integer) throws Exception {
                if (null != lowPowerListener) {
                    DraraLorManager.getInstance().removeListener(lowPowerListener);
                }
                CSLOG.d(TAG, "首先让模块退出低功耗");
                return Observable.create(new ObservableOnSubscribe<Integer>() {
                    @Override
                    public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
                        lowPowerListener = new CSCmdListener() {
                            @Override
                            public void onError(int cmd, int type, String msg) {
                                // Both a failure and a success on 114 or 226 let the flow go on.
                                // The values 6 and 7 only tell which happened, and the next step
                                // ignores the value.
                                if (114 == cmd || 226 == cmd) {
                                    emitter.onNext(6);
                                    emitter.onComplete();
                                }
                            }

                            @Override
                            public void onSuccess(int cmd, Object object) {
                                if (114 == cmd || 226 == cmd) {
                                    emitter.onNext(7);
                                    emitter.onComplete();
                                }
                            }
                        };

                        // The listener is added before sendCmd so it is registered by the time the
                        // reply comes back.
                        if (isStartMeasureIng) {
                            DraraLorManager.getInstance().addListener(lowPowerListener);
                            //退出低功耗
                            ZFLowPowerCmd startCmd = new ZFLowPowerCmd(0, getSequence());
                            DraraLorManager.getInstance().sendCmd(startCmd, 300L);
                        } else {
                            emitter.onComplete();
                        }

                    }
                });
            }
        }).e(300L, TimeUnit.MILLISECONDS).l(new Function<Integer, ObservableSource<CSMeasureResponse>>() {
            @Override
            public ObservableSource<CSMeasureResponse> apply(Integer integer) throws Exception {
                if (null != lowPowerListener) {
                    DraraLorManager.getInstance().removeListener(lowPowerListener);
                }

                return Observable.create(new ObservableOnSubscribe<CSMeasureResponse>() {
                    @Override
                    public void subscribe(ObservableEmitter<CSMeasureResponse> emitter) throws Exception {


                        lowPowerListener = new CSCmdListener() {
                            @Override
                            public void onError(int cmd, int type, String msg) {
                                // Only a success on 16 counts as started here; a 144 success is
                                // ignored, while an error on 16 or 144 fails the flow.
                                if (16 == cmd || 144 == cmd) {
                                    emitter.onError(new CSOkHttpError(type, msg));
                                }
                            }

                            @Override
                            public void onSuccess(int cmd, Object object) {
                                if (16 == cmd) {
                                    CSLOG.d(TAG, "收到开启" + cmd + "测量命令");
                                    emitter.onNext(new CSMeasureResponse(147, true));
                                    emitter.onComplete();
                                }
                            }
                        };
                        CSLOG.d(TAG, "开启血压测量");
                        DraraLorManager.getInstance().addListener(lowPowerListener);

                        long timeTag = System.currentTimeMillis();
                        String bptag = timeTag + CSStringUtils.getRandomString(7);

                        StringBuffer sbap = new StringBuffer(bptag + CSStringUtils.getRandomString(10));

                        sbap.append(String.format(Locale.getDefault(), "%02d", 0));

                        if (isStartMeasureIng) {
                            //开发血压测量
                            ZFStartMeasureCmd startCmd = new ZFStartMeasureCmd(15, getSequence());
                            DraraLorManager.getInstance().sendCmd(startCmd, 3000L);
                        } else {
                            emitter.onComplete();
                        }
                    }
                });
            }
        }).l(new MeasureRestartMapper(this, csMeasureListener))
                .t(AndroidSchedulers.mainThread()).a(new Observer<CSMeasureResponse>() {


            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(CSMeasureResponse value) {
                notifyMeasureResult(csMeasureListener, value, 10034);

            }

            @Override
            public void onError(Throwable e) {
                CSLOG.d(TAG, "测量出错了  " + e.toString());
                // The flag is cleared on both terminal paths, so a later exitLowPowerAndMeasure
                // sends nothing until startMeasureFlow sets it again.
                isStartMeasureIng = false;
                if (null != csMeasureListener) {
                    if (e instanceof CSOkHttpError) {
                        csMeasureListener.onError(10034, ((CSOkHttpError) e).getType(), e.getMessage());
                    } else {
                        csMeasureListener.onError(10034, 4100, e.getMessage());
                    }
                }

                // Nulling the field after removal leaves the next flow with no listener to remove.
                if (null != lowPowerListener) {
                    DraraLorManager.getInstance().removeListener(lowPowerListener);
                    lowPowerListener = null;
                }
            }

            @Override
            public void onComplete() {
                isStartMeasureIng = false;
                if (null != lowPowerListener) {
                    DraraLorManager.getInstance().removeListener(lowPowerListener);
                    lowPowerListener = null;
                }
                CSLOG.d(TAG, "测量结束  onComplete  isStartMeasureIng  false");
            }
        });
    }


    protected boolean measureFlag = false;

    protected boolean ecgReady = false;

    protected boolean isStartMeasureIng = false;

    protected boolean dynamicHrActive = false;


    /**
     * 开始测量
     *
     * @param measureType     测量类型
     * @param calibrateInfo   测量信息   {@link CSCalibrateInfo}
     * @param csMeasureListener 测量监听器   {@link CSMeasureListener}
     */
    protected void startMeasureFlow(final int measureType, final CSCalibrateInfo calibrateInfo, final CSMeasureListener csMeasureListener) {
        // Only one startMeasureFlow chain is kept. The previous subscription, stored in
        // onSubscribe, is disposed first; the chain from exitLowPowerAndMeasure is not stored
        // there.
        if (null != disposable && !disposable.isDisposed()) {
            disposable.dispose();
            disposable = null;
        }

        // calibrateInfo must not be null. An sts of 0 means unset and is replaced by the current
        // time in milliseconds.
        long sts = calibrateInfo.getSts();
        if (0L == sts) {
            sts = System.currentTimeMillis();
        }


        // For type 32 the calibration record is set up on the calling thread before the chain
        // subscribes. It is keyed by the device's data source and sts.
        if (measureType == 32) {

            CalibrationManager.getInstance().initCalibrateInfo(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDataSource(), sts);


        }


        Observable.create(new ObservableOnSubscribe<Integer>() {

            @Override
            public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
                // Reset at the start of every run.
                retryCount = 0;
                if (!CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState()) {
                    emitter.onError(new CSOkHttpError(3405, "请先连接设备"));
                    return;
                }
                if (bpResponses == null) {
                    bpResponses = new ArrayList<>();
                } else {
                    bpResponses.clear();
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

                // defaultPco, measureFlag and ecgReady start cleared for each run.
                defaultPco = "";
                measureFlag = false;

                if (null != lowPowerListener) {
                    DraraLorManager.getInstance().removeListener(lowPowerListener);
                }
                ecgReady = false;
                // This is the only place the flag is set true. Every later step checks it and
                // completes without sending once it has been cleared.
                isStartMeasureIng = true;
                emitter.onNext(1);
                emitter.onComplete();
            }
        }).z(Schedulers.b()).l(new Function<Integer, ObservableSource<Integer>>() {
            @Override
            public ObservableSource<Integer> apply(Integer integer) throws Exception {
                if (null != lowPowerListener) {
                    DraraLorManager.getInstance().removeListener(lowPowerListener);
                }
                CSLOG.d(TAG, "首先让模块退出低功耗");
                return Observable.create(new ObservableOnSubscribe<Integer>() {
                    @Override
                    public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
                        lowPowerListener = new CSCmdListener() {
                            @Override
                            public void onError(int cmd, int type, String msg) {
                                // Unlike exitLowPowerAndMeasure, an error on 114 or 226 is treated
                                // like success (7), and a success counts only for 226. A failed
                                // low-power exit does not stop the measurement.
                                if (114 == cmd || 226 == cmd) {
                                    emitter.onNext(7);
                                    emitter.onComplete();
                                }
                            }

                            @Override
                            public void onSuccess(int cmd, Object object) {
                                if (226 == cmd) {
                                    emitter.onNext(7);
                                    emitter.onComplete();
                                }
                            }
                        };

                        if (isStartMeasureIng) {
                            DraraLorManager.getInstance().addListener(lowPowerListener);
                            //退出低功耗
                            ZFLowPowerCmd zfLowPowerCmd = new ZFLowPowerCmd(0, getSequence());
                            DraraLorManager.getInstance().sendCmd(zfLowPowerCmd, 300L);
                        } else {
                            emitter.onComplete();
                        }

                    }
                });
            }
        }).e(300L, TimeUnit.MILLISECONDS).l(new CalibrateUserInfoMapper(this, calibrateInfo, csMeasureListener, measureType))
                .e(100L, TimeUnit.MILLISECONDS).l(new CalibrateStage(this, csMeasureListener, measureType, calibrateInfo))
                .e(50L, TimeUnit.MILLISECONDS).l(new Function<CSCalibrateInfo, ObservableSource<CSCalibrateInfo>>() {
            @Override
            public ObservableSource<CSCalibrateInfo> apply(CSCalibrateInfo csCalibrateInfo) throws Exception {
                if (null != lowPowerListener) {
                    DraraLorManager.getInstance().removeListener(lowPowerListener);
                }

                // The idle check runs only for data sources 466, 474 and 476 and never for product
                // tests. Every other case passes csCalibrateInfo straight through.
                if (!calibrateInfo.isProductTest() && (466 == CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDataSource()
                        || 474 == CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDataSource()
                        || 476 == CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDataSource())) {

                    return Observable.create(new ObservableOnSubscribe<CSCalibrateInfo>() {
                        @Override
                        public void subscribe(ObservableEmitter<CSCalibrateInfo> emitter) throws Exception {
                            lowPowerListener = new CSCmdListener() {
                                @Override
                                public void onError(int cmd, int type, String msg) {
                                    // An error on 134 or 2 fails the flow.
                                    if (134 == cmd || 2 == cmd) {
                                        emitter.onError(new CSOkHttpError(type, msg));
                                    }
                                }

                                @Override
                                public void onSuccess(int cmd, Object object) {
                                    if (134 == cmd) {
                                        ZFWorkStateResponse workState = (ZFWorkStateResponse) object;

                                        // Only work state 0 counts as idle. Any other state, or a
                                        // null response, fails with 103 (device busy).
                                        if (null != workState && workState.getWorkState() == 0) {
                                            CSLOG.d(TAG, "收到获取工作状态  " + workState.toString());
                                            emitter.onNext(csCalibrateInfo);
                                            emitter.onComplete();

                                        } else {
                                            emitter.onError(new CSOkHttpError(103, "设备忙碌中，请先停止设备测量"));
                                        }
                                    }
                                }
                            };
                            // Registered before the flag check, so when the flag is clear the
                            // listener stays added until the next step or a terminal handler
                            // removes it.
                            DraraLorManager.getInstance().addListener(lowPowerListener);
                            if (isStartMeasureIng) {
                                CSLOG.d(TAG, "开始PCO 获取当前测量状态:" + measureType);
                                ZFGetWorkStateCmd start = new ZFGetWorkStateCmd(getSequence());
                                DraraLorManager.getInstance().sendCmd(start, 3000L);
                            } else {
                                emitter.onComplete();
                            }
                        }
                    });


                } else {

                    return Observable.create(new ObservableOnSubscribe<CSCalibrateInfo>() {
                        @Override
                        public void subscribe(ObservableEmitter<CSCalibrateInfo> emitter) throws Exception {
                            CSLOG.d(TAG, "直接跳过  不去获取工作状态");
                            emitter.onNext(csCalibrateInfo);
                            emitter.onComplete();
                        }
                    });
                }
            }
        }).l(new Function<CSCalibrateInfo, ObservableSource<CSMeasureResponse>>() {
            @Override
            public ObservableSource<CSMeasureResponse> apply(CSCalibrateInfo csCalibrateInfo) throws Exception {
                if (null != lowPowerListener) {
                    DraraLorManager.getInstance().removeListener(lowPowerListener);
                }

                return Observable.create(new ObservableOnSubscribe<CSMeasureResponse>() {
                    @Override
                    public void subscribe(ObservableEmitter<CSMeasureResponse> emitter) throws Exception {
                        lowPowerListener = new CSCmdListener() {
                            @Override
                            public void onError(int cmd, int type, String msg) {
                                if (16 == cmd || 144 == cmd) {
                                    emitter.onError(new CSOkHttpError(type, msg));
                                }
                            }

                            @Override
                            public void onSuccess(int cmd, Object object) {
                                if (16 == cmd) {
                                    CSLOG.d(TAG, "收到开启血压测量命令");
                                    emitter.onNext(new CSMeasureResponse(147, true));
                                    emitter.onComplete();
                                } else if (144 == cmd) {
                                    CSLOG.d(TAG, "测量状态");


                                    // A 144 success whose payload is not a ZFMeasureStateResponse
                                    // fails with 3413.
                                    if (null == object || !(object instanceof ZFMeasureStateResponse)) {
                                        emitter.onError(new CSOkHttpError(3413, "开启测量失败"));
                                        return;
                                    }
                                    ZFMeasureStateResponse zfMeasureStateResponse = (ZFMeasureStateResponse) object;
                                    int s = zfMeasureStateResponse.getMeasureState();
                                    // State 1 marks the info as sent to the device. Any state
                                    // still lets the flow continue with response 147.
                                    if (1 == s) {
                                        csCalibrateInfo.setSendDevice(true);
                                    }

                                    emitter.onNext(new CSMeasureResponse(147, true));
                                    emitter.onComplete();
                                }
                            }
                        };

                        // A fresh tag is the time in milliseconds followed by 7 random characters.
                        // It is stored in csCalibrateInfo only when that has no tag, so a tag
                        // supplied by the caller is kept there. The command always gets the fresh
                        // bptag as its first tag.
                        long timeTag = System.currentTimeMillis();
                        String bptag = timeTag + CSStringUtils.getRandomString(7);

                        if (TextUtils.isEmpty(csCalibrateInfo.getBptag())) {
                            csCalibrateInfo.setBptag(bptag);
                        }

                        // sbap is the stored tag with "00" appended (%02d of 0); a stored tag "X"
                        // gives "X00".
                        StringBuffer sbap = new StringBuffer(csCalibrateInfo.getBptag());
                        sbap.append(String.format(Locale.getDefault(), "%02d", 0));


                        DraraLorManager.getInstance().addListener(lowPowerListener);
                        if (isStartMeasureIng) {
                            CSLOG.d(TAG, "开始PCO :" + measureType);
                            // For high-definition wave, type 32 is sent as 34, 64 as 67 and all
                            // others as 35, each with 3000 passed to sendCmd. Regular wave sends
                            // measureType unchanged with 5000.
                            if (calibrateInfo.isHighWave()) {//如果是高清波：
                                if (measureType == 32) {
                                    ZFStartMeasureCmd startCmd = new ZFStartMeasureCmd(34, bptag, sbap.toString(), 0, 0, getSequence());
                                    DraraLorManager.getInstance().sendCmd(startCmd, 3000L);
                                } else if (measureType == 64) {
                                    ZFStartMeasureCmd startCmd20 = new ZFStartMeasureCmd(67, bptag, sbap.toString(), 0, 0, getSequence());
                                    DraraLorManager.getInstance().sendCmd(startCmd20, 3000L);
                                } else {
                                    ZFStartMeasureCmd startCmd = new ZFStartMeasureCmd(35, bptag, sbap.toString(), 0, 0, getSequence());
                                    DraraLorManager.getInstance().sendCmd(startCmd, 3000L);
                                }
                            } else {//如果是常规波
                                ZFStartMeasureCmd startCmd = new ZFStartMeasureCmd(measureType, bptag, sbap.toString(), 0, 0, getSequence());
                                DraraLorManager.getInstance().sendCmd(startCmd, 5000L);
                            }
                        } else {
                            emitter.onComplete();
                        }
                    }
                });
            }
        }).l(new CalibrationStarter(this, measureType, calibrateInfo, csMeasureListener)).t(AndroidSchedulers.mainThread()).a(new Observer<CSMeasureResponse>() {

            @Override
            public void onSubscribe(Disposable d) {
                // Kept so the next startMeasureFlow call can dispose this chain.
                disposable = d;

            }

            @Override
            public void onNext(CSMeasureResponse value) {
                // Null values are skipped. Results are reported under 10008 whatever the measure
                // type.
                if (null != value) {
                    notifyMeasureResult(csMeasureListener, value, 10008);
                }
            }

            @Override
            public void onError(Throwable e) {
                CSLOG.d(TAG, "测量出错了  " + e.toString());
                isStartMeasureIng = false;
                if (null != csMeasureListener) {
                    if (e instanceof CSOkHttpError) {
                        // Errors report 10008 for type 33 and 10006 otherwise. Errors that are not
                        // CSOkHttpError use type 4100.
                        csMeasureListener.onError(measureType != 33 ? 10006 : 10008, ((CSOkHttpError) e).getType(), e.getMessage());
                    } else {
                        csMeasureListener.onError(measureType != 33 ? 10006 : 10008, 4100, e.getMessage());
                    }
                }

                if (null != lowPowerListener) {
                    DraraLorManager.getInstance().removeListener(lowPowerListener);
                    lowPowerListener = null;
                }
            }

            @Override
            public void onComplete() {
                isStartMeasureIng = false;
                if (null != lowPowerListener) {
                    DraraLorManager.getInstance().removeListener(lowPowerListener);
                    lowPowerListener = null;
                }
                CSLOG.d(TAG, "测量结束  onComplete");
            }
        });

    }


    protected String defaultPco = "";

    /**
     * One field holds the listener of whichever step is current. Each step removes the previous
     * one before installing its own.
     */
    protected CSCmdListener lowPowerListener;
    protected CSCmdListener stepListener;
    protected CSCmdListener timeoutListener;
    protected CSCmdListener bpListener;
    protected CSCmdListener bloodOxygenCmdListener;
    protected CSCmdListener calibrateListener2;
    protected CSCmdListener calibrateListener3;
    protected CSCmdListener stopListener;

    protected CSCmdListener calibrateListenerS;
    protected CSCmdListener calibrateListenerP;


    protected CSCmdListener measureCmdListener;

    protected Disposable disposable = null;


}

package com.draralor.measure.calibrate;
import com.draralor.bean.measure.CSBaseMeasureConfig;
import com.draralor.bean.measure.CSDynamicHeartMeasureConfig;
import com.draralor.bean.measure.CSDynamicMeasureModeConfig;
import com.draralor.bean.measure.CSMeasureResponse;
import com.draralor.bean.protocol.zf1.bean.cmd.common.ZFTestModeSetCmd;
import com.draralor.bean.protocol.zf1.bean.cmd.measure.ZFClearDeviceCalibrateInfoCmd;
import com.draralor.bean.protocol.zf1.bean.cmd.measure.ZFLowPowerCmd;
import com.draralor.calibrate.CalibrationManager;
import com.draralor.measure.MeasureOperator;
import com.draralor.network.bean.CSOkHttpError;
import com.draralor.sdk.listener.CSBaseListener;
import com.draralor.sdk.listener.CSCmdListener;
import com.draralor.sdk.listener.CSMeasureListener;
import com.draralor.three.bean.CSCalibrateInfo;
import com.draralor.three.bean.CSUserInfo;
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

public class MeasureController implements MeasureOperator {

    static final String TAG;

    protected CSCmdListener measureCmdListener;
    protected CSCmdListener bloodPressureListener;
    protected CSCmdListener bloodOxygenCmdListener;
    protected CSCmdListener ecgCmdListener;
    protected CSCmdListener calibrateListener;
    protected CSCmdListener stopListener;
    protected CSCmdListener timeoutListener;
    protected CSCmdListener batteryListener;
    protected CSCmdListener calibrateListenerP;
    protected CSCmdListener calibrateListener3;
    protected CSCmdListener calibrateListenerS;
    protected CSCmdListener bloodOxygenListener;
    protected CSCmdListener calibrateListenerU;
    public CSCmdListener cmdListener;
    protected CSCmdListener calibrateListenerX;
    protected CSCmdListener calibrateListenerY;
    protected CSCmdListener stepListener;
    int measureState = 1;
    protected boolean connected = false;
    protected StringBuffer logBuffer = new StringBuffer();
    protected ArrayList<Integer> intListE = new ArrayList<>();
    protected ArrayList<Integer> heartRates = new ArrayList<>();
    protected ArrayList<Integer> ecgData = new ArrayList<>();
    protected boolean calibrating = false;
    protected long startTime = 0L;
    protected long lastStopTime = 0L;
    protected ArrayList<Integer> hrvData = new ArrayList<>();
    Disposable disposable = null;

    /**
     * 停止测量：按测量类型发送对应的停止命令
     */
    @Override
    public void stopMeasure(CSBaseMeasureConfig config, CSBaseListener listener) {
        boolean stopMeasure = false;
        if (config != null) {
            // Most types need an Integer in getData(). When it is missing or of another type,
            // stopMeasure stays false and the caller gets error 10021/3496.
            switch (config.getType()) {
                case 13000:
                    if (config.getData() != null && config.getData() instanceof Integer) {
                        stopMeasure = true;
                        sendStopMeasure(4, (Integer) config.getData(), listener);
                    }
                    break;
                case 13001:
                    if (config.getData() != null && config.getData() instanceof Integer) {
                        stopMeasure = true;
                        sendStopMeasure(0, (Integer) config.getData(), listener);
                    }
                    break;
                case 13002:
                    // Types 13002, 13122, 13128 and 13129 need no data and always send 0 as the
                    // second argument.
                    stopMeasure = true;
                    sendStopMeasure(3, 0, listener);
                    break;
                case 13004:
                    if (config.getData() != null && config.getData() instanceof Integer) {
                        stopMeasure = true;
                        sendStopMeasure(996, (Integer) config.getData(), listener);
                    }
                    break;
                case 13005:
                    if (config.getData() != null && config.getData() instanceof Integer) {
                        stopMeasure = true;
                        sendStopMeasure(997, (Integer) config.getData(), listener);
                    }
                    break;
                case 13006:
                    if (config.getData() != null && config.getData() instanceof Integer) {
                        stopMeasure = true;
                        sendStopMeasure(10, (Integer) config.getData(), listener);
                    }
                    break;
                case 13008:
                    if (config.getData() != null && config.getData() instanceof Integer) {
                        stopMeasure = true;
                        sendStopMeasure(995, (Integer) config.getData(), listener);
                    }
                    break;
                case 13100:
                    stopMeasure = true;
                    // Types 13100 and 13101 do not use sendStopMeasure. They go through their own
                    // stop paths, and getData() is not read.
                    stopCurrentMeasure(listener);
                    break;
                case 13101:
                    stopMeasure = true;
                    stopMeasureMode(6, listener);
                    break;
                case 13102:
                    if (config.getData() != null && config.getData() instanceof Integer) {
                        stopMeasure = true;
                        sendStopMeasure(0, (Integer) config.getData(), listener);
                    }
                    break;
                case 13120:
                    if (config.getData() != null && config.getData() instanceof Integer) {
                        stopMeasure = true;
                        sendStopMeasure(32, (Integer) config.getData(), listener);
                    }
                    break;
                case 13121:
                    if (config.getData() != null && config.getData() instanceof Integer) {
                        stopMeasure = true;
                        sendStopMeasure(33, (Integer) config.getData(), listener);
                    }
                    break;
                case 13122:
                    stopMeasure = true;
                    sendStopMeasure(80, 0, listener);
                    break;
                // Types 13123 and 13127 send the same stop code, 112.
                case 13123:
                case 13127:
                    if (config.getData() != null && config.getData() instanceof Integer) {
                        stopMeasure = true;
                        sendStopMeasure(112, (Integer) config.getData(), listener);
                    }
                    break;
                case 13128:
                    stopMeasure = true;
                    sendStopMeasure(81, 0, listener);
                    break;
                case 13129:
                    stopMeasure = true;
                    sendStopMeasure(66, 0, listener);
                    break;
                case 13130:
                    if (config.getData() != null
                            && config.getData() instanceof Integer) {
                        stopMeasure = true;
                        // Unlike the other cases, type 13130 passes the config type itself as the
                        // stop code.
                        sendStopMeasure(13130, (Integer) config.getData(), listener);
                    }
                    break;

            }

        }
        // Reached only when config is null, the type is unknown, or the required data is missing.
        // Every handled case has already sent its own request.
        if (!stopMeasure) {
            if (listener != null) {
                listener.onError(10021, 3496, "不能支持这种测量类型");
            }
            return;
        }
    }

    /**
     * 获取测量数据：按类型调用对应的获取方法
     */
    @Override
    public void pauseMeasure(CSBaseMeasureConfig config, CSBaseListener listener) {
        boolean getMeasure = false;
        if (config != null) {
            switch (config.getType()) {
                case 13100:
                    getMeasure = true;
                    getAllMeasureData(listener);
                    break;
                case 13101:
                    //此类型不做处理，也不返回错误
                    getMeasure = true;
                    break;
                case 13103:
                    getMeasure = true;
                    getDynamicHrSetting(listener);
                    break;
                case 13104:
                    // Type 13104 needs a CSMeasureListener. Any other listener type falls through
                    // to error 10035/3497. Missing or non-Integer data starts the sync from 0.
                    if (listener instanceof CSMeasureListener) {
                        getMeasure = true;
                        if (config.getData() != null && config.getData() instanceof Integer) {
                            startSync((CSMeasureListener) listener, (Integer) config.getData());
                        } else {
                            startSync((CSMeasureListener) listener, 0);
                        }
                    }
                    break;
                case 13105:
                    getMeasure = true;
                    getSyncDataCount(listener);
                    break;
                case 13110:
                    getMeasure = true;
                    fetchSportRecords(listener);
                    break;
                case 13111:
                    getMeasure = true;
                    fetchSleepRecords(listener);
                    break;
                case 13126:
                    getMeasure = true;
                    getWaveData(listener);
                    break;
                case 13208:
                    if (config.getData() != null && config.getData() instanceof Integer) {
                        getMeasure = true;
                        getTimedMeasureSetting((Integer) config.getData(), listener);
                    }
                    break;
                case 13211:
                    getMeasure = true;
                    // Type 13211 always requests timed-measure setting 1, while 13208 takes the
                    // value from the config data.
                    getTimedMeasureSetting(1, listener);
                    break;
                case 13212:
                    getMeasure = true;
                    getPco(0, listener);
                    break;
                case 13214:
                    getMeasure = true;
                    getDynamicHrAndStepData(listener);
                    break;
                case 13616:
                    if (config.getData() != null && config.getData() instanceof CSUserInfo) {
                        getMeasure = true;
                        startEcgMeasure(listener, (CSUserInfo) config.getData());
                    }
                    break;

            }
        }
        // Reached only when config is null, the type is unknown, or the required data or listener
        // type is missing.
        if (!getMeasure) {
            if (listener != null) {
                listener.onError(10035, 3497, "不能支持这种测量数据类型");
            }
            return;
        }
    }

    /**
     * 设置测量相关配置：动态测量、睡眠、测试模式、标定等
     */
    @Override
    public void restartMeasure(CSBaseMeasureConfig config, CSMeasureListener measureListener) {
        boolean measure = false;
        if (config != null) {
            switch (config.getType()) {
                // Types 13207 and 13210 share the same dynamic heart configuration path.
                case 13207:
                case 13210:
                    if (config.getData() != null && config.getData() instanceof CSDynamicHeartMeasureConfig) {
                        measure = true;
                        setDynamicHeartMeasure((CSDynamicHeartMeasureConfig) config.getData(), measureListener);
                    }
                    break;
                case 13209:
                    if (config.getData() != null
                            && config.getData() instanceof CSDynamicMeasureModeConfig) {
                        measure = true;
                        setDynamicMeasureMode((CSDynamicMeasureModeConfig) config.getData(), measureListener);
                    }
                    break;
                case 13213:
                    try {
                        if (config.getData() != null && config.getData() instanceof Integer) {
                            // measure is set only after setSleepSwitch returns. If it throws, the
                            // exception is only printed, and the caller receives the
                            // unsupported-type error 10037.
                            setSleepSwitch(config, measureListener);
                            measure = true;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 13999:
                    if (config.getData() != null && config.getData() instanceof ZFTestModeSetCmd) {
                        measure = true;
                        setTestMode((ZFTestModeSetCmd) config.getData(), measureListener);
                    }
                    break;

                case 14001:
                    measure = true;
                    // Type 14001 needs no data and always reports status 1.
                    reportStatus(1, measureListener);
                    break;

                case 13125:
                    if (config.getData() != null && config.getData() instanceof Integer) {
                        measure = true;
                        calibrateTemperature((Integer) config.getData(), measureListener);
                    }
                    break;

                case 13205:
                    if (config.getData() != null && config.getData() instanceof Integer) {
                        measure = true;
                        clearCalibrate((Integer) config.getData(), measureListener);
                    }
                    break;

                case 13204:
                    if (config.getData() != null && config.getData() instanceof CSCalibrateInfo) {
                        measure = true;
                        CSCalibrateInfo info = (CSCalibrateInfo) config.getData();
                        // For data source 469, the serial number is replaced with the connected
                        // device id before the server call.
                        if (info.getData_source() == 469) {
                            info.setSn(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDeviceId());
                        }
                        CalibrationManager.getInstance().clearServerCalibrate(
                                info.getPid(), info.getData_source(), info.getSn(), new CSBaseListener() {
                                    @Override
                                    public void onSuccess(int type, Object o) {
                                        //服务器清除成功后，这几种数据来源还需清除设备标定
                                        if (info.getData_source() != 466
                                                && info.getData_source() != 474
                                                && info.getData_source() != 476
                                        ) {
                                            if (measureListener != null) {
                                                measureListener.onSuccess(10020, "清除成功");
                                            }
                                        } else {
                                            clearCalibrate(1, measureListener);
                                        }
                                    }

                                    @Override
                                    public void onError(int i, int i1, String s) {
                                        if (measureListener != null) {
                                            measureListener.onError(10020, i1, "清除失败," + s);
                                        }
                                    }
                                }
                        );
                    }

                    break;
                case 13206:
                    if (config.getData() != null && config.getData() instanceof CSCalibrateInfo) {
                        measure = true;
                        CSCalibrateInfo data = (CSCalibrateInfo) config.getData();
                        // As with type 13204, data source 469 sends the connected device id as the
                        // serial number.
                        if (data.getData_source() == 469) {
                            data.setSn(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDeviceId());
                        }
                        CalibrationManager.getInstance().sendCalibrateInfo(data, new CSBaseListener() {
                            @Override
                            public void onError(int i, int i1, String s) {
                                if (measureListener != null) {
                                    measureListener.onError(10072, i1, "发送失败," + s);
                                }
                            }

                            @Override
                            public void onSuccess(int i, Object o) {
                                if (measureListener != null) {
                                    measureListener.onSuccess(10072, "发送成功");
                                }
                            }
                        });
                    }
                    break;

            }

        }
        // Reached only when config is null, the type is unknown, or the data has the wrong type.
        // The same 3497 code as pauseMeasure is used, but with result type 10037.
        if (!measure) {
            if (measureListener != null) {
                measureListener.onError(10037, 3497, "不能支持这种测量数据类型");
            }
            return;
        }
    }

    /**
     * 清除设备标定
     */
    protected void clearCalibrate(int striaghtFalgs, CSBaseListener listener) {
        // Observer callbacks are delivered on the main thread. The subscription is never disposed,
        // so the listener is detached only in onComplete or onError.
        Observable.create(new ObservableOnSubscribe<CSMeasureResponse>() {
            @Override
            public void subscribe(ObservableEmitter<CSMeasureResponse> e) throws Exception {
                // When no device is connected, this fails with 3405 before any listener is
                // registered or any command is sent.
                if (!CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState()) {
                    e.onError(new CSOkHttpError(3405, "请先连接设备"));
                    return;
                }
                // Only one clear-calibration listener is kept at a time. An earlier one still
                // registered is removed first, so a single reply cannot complete two emitters.
                if (calibrateListener3 != null) {
                    DraraLorManager.getInstance().removeListener(calibrateListener3);
                }
                // The emitter is captured here, so this listener belongs to one subscription only.
                calibrateListener3 = new CSCmdListener() {
                    @Override
                    public void onError(int i, int mError, String msg) {
                        // Only replies for command type 13 are handled. Replies to other commands
                        // reaching this shared listener are ignored.
                        if (i == 13) {
                            e.onError(new CSOkHttpError(mError, msg));
                        }
                    }

                    @Override
                    public void onSuccess(int i, Object object) {
                        if (i == 13) {
                            CSMeasureResponse measureResponse = new CSMeasureResponse(13, object);
                            e.onNext(measureResponse);
                            e.onComplete();
                        }
                    }
                };


                //退出低功耗
                ZFLowPowerCmd lowCmd = new ZFLowPowerCmd(0,
                        getSequence());
                DraraLorManager.getInstance().sendCmdNoTimeOut(lowCmd);

                try {
                    // The pause gives the device time to leave low power before the clear command
                    // arrives. This runs on the io scheduler, so it never blocks the main thread.
                    // An interrupt is ignored and the clear command is still sent.
                    Thread.sleep(200L);
                } catch (Exception ex) {
                }

                // The reply listener is registered before the command goes out, so a fast reply is
                // not missed. The low-power command sent earlier gets no listener, because its
                // reply is not awaited.
                DraraLorManager.getInstance().addListener(calibrateListener3);
                DraraLorManager.getInstance().sendCmd(new ZFClearDeviceCalibrateInfoCmd(striaghtFalgs, getSequence()), 3000L);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CSMeasureResponse>() {
                       @Override
                       public void onNext(CSMeasureResponse response) {
                           // Success is reported to the caller once per reply, with the fixed
                           // result type 10061.
                           if (listener != null) {
                               listener.onSuccess(10061, "清除成功");
                           }
                       }

                       @Override
                       public void onComplete() {
                           CSLOG.d(TAG, "发送清除设备标定成功  onComplete");
                           // The listener is detached and cleared once the reply has completed, so
                           // later type-13 replies do not reach a finished emitter.
                           if (calibrateListener3 != null) {
                               DraraLorManager.getInstance().removeListener(calibrateListener3);
                               calibrateListener3 = null;
                           }
                       }

                       @Override
                       public void onError(Throwable e) {
                           CSLOG.d(TAG, "发送清除设备标定失败  " + e.toString());
                           // The listener is detached on every failure path, including timeout or
                           // send errors from sendCmd, as long as they reach this emitter.
                           if (calibrateListener3 != null) {
                               DraraLorManager.getInstance().removeListener(calibrateListener3);
                               calibrateListener3 = null;
                           }

                           if (listener != null) {
                               // A CSOkHttpError keeps its own error code, such as 3405 or the
                               // device's code. Any other throwable is reported as 4100.
                               if (e instanceof CSOkHttpError) {
                                   listener.onError(10061, ((CSOkHttpError) e).getType(), e.getMessage());
                               } else {
                                   listener.onError(10061, 4100, e.getMessage());
                               }
                           }
                       }

                       @Override
                       public void onSubscribe(Disposable d) {
                       }
                   }
                );
    }

}

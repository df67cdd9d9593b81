package com.draralor.measure.calibrate;

import com.draralor.bean.device.CSDeviceInfo;
import com.draralor.bean.measure.CSBaseMeasureConfig;
import com.draralor.bean.measure.CSChangeCaliValueBean;
import com.draralor.bean.measure.CSMeasureResponse;
import com.draralor.bean.protocol.zf1.bean.cmd.common.ZFGetSleepOnOffCmd;
import com.draralor.bean.protocol.zf1.bean.cmd.common.ZFSleepSetCmd;
import com.draralor.bean.protocol.zf1.bean.cmd.measure.ZFLowPowerCmd;
import com.draralor.bean.protocol.zf1.bean.cmd.measure.ZFSendAllCalibrationInfoPackageCmd;
import com.draralor.bean.protocol.zf1.bean.cmd.measure.ZFSendCalibrationInfoPackageCmd;
import com.draralor.bean.protocol.zf1.bean.response.common.ZFBatchDataResponse;
import com.draralor.bean.protocol.zf1.bean.response.common.ZFSleepDataResponse;
import com.draralor.bean.protocol.zf1.bean.response.common.ZFSleepTestResponse;
import com.draralor.bean.protocol.zf1.bean.response.nibp.ZFBpRealTimeResponse;
import com.draralor.bean.protocol.zf1.bean.response.temp.ZFTemperatureResponse;
import com.draralor.measure.MeasureOperator;
import com.draralor.network.bean.CSOkHttpError;
import com.draralor.sdk.listener.CSBaseListener;
import com.draralor.sdk.listener.CSCmdListener;
import com.draralor.three.bean.CSCalibrateInfo;
import com.draralor.three.sdk.CSConnectDeviceManager;
import com.draralor.three.sdk.DraraLorConnectFactory;
import com.draralor.three.sdk.DraraLorManager;
import com.draralor.utils.CSDateFormatUtil;
import com.draralor.utils.CSHex;
import com.draralor.utils.CSLOG;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;
import com.draralor.bean.measure.CSDynamicHeartMeasureConfig;
import com.draralor.bean.measure.CSDynamicMeasureModeConfig;
import com.draralor.bean.protocol.zf1.bean.cmd.common.ZFTestModeSetCmd;
import com.draralor.bean.protocol.zf1.bean.cmd.measure.ZFSendMeasureUserInfoCmd;
import com.draralor.bean.protocol.zf1.bean.cmd.measure.ZFSetDynamicMeasureModeCmd;
import com.draralor.bean.protocol.zf1.bean.cmd.measure.ZFStartMeasureDynamicHrAndStepCmd;
import com.draralor.three.bean.CSUserInfo;
import com.draralor.bean.measure.CSCalibrateMeasureConfig;
import com.draralor.bean.protocol.zf1.bean.cmd.common.ZFSyncDateTimeCmd;
import com.draralor.bean.protocol.zf1.bean.cmd.measure.ZFStartMeasureCmd;
import com.draralor.bean.protocol.zf1.bean.response.bloodoxygen.ZFBloodOxygenRealTimeResponse;
import com.draralor.bean.protocol.zf1.bean.response.measure.ZFHrRealTimeResponse;
import com.draralor.bean.protocol.zf1.bean.response.measure.ZFMeasureResultResponse;
import com.draralor.bean.protocol.zf1.bean.response.measure.ZFPulseRateRealTimeResponse;
import com.draralor.calibrate.CalibrationManager;
import com.draralor.measure.format.RangeFormat;
import com.draralor.sdk.listener.CSMeasureListener;
import com.draralor.utils.CSStringUtils;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import java.util.Locale;
import com.draralor.jni.HRVJni;
import android.text.TextUtils;
import com.draralor.three.sdk.DraraLorAccountManager;
import com.draralor.utils.CSJSONParseUtil;
import com.draralor.utils.CSMd5Utils;
import com.draralor.utils.CSPreferenceSettingUtils;
import com.draralor.crypto.AesCipherUtils;
import com.draralor.bean.protocol.zf1.bean.cmd.common.ZFGetWorkStateCmd;
import com.draralor.bean.protocol.zf1.bean.response.common.ZFWorkStateResponse;
import com.draralor.bean.protocol.zf1.bean.response.measure.ZFMeasureStateResponse;
import com.draralor.bean.protocol.zf1.bean.response.bloodoxygen.ZFBloodOxygenDeviceStatusResponse;
import com.draralor.bean.protocol.zf1.bean.response.ecg.ZFEcgLeadStateResponse;
import com.draralor.bean.protocol.zf1.bean.response.measure.DrinkReport;
import com.draralor.bean.protocol.zf1.bean.response.measure.EvaluationReport;
import com.draralor.bean.protocol.zf1.bean.response.measure.ZFHrvResultBean;
import com.draralor.bean.CSNoInitException;
import com.draralor.bean.protocol.zf1.bean.cmd.common.ZFSendSyncIndexCmd;
import com.draralor.bean.protocol.zf1.bean.cmd.measure.ZFEndSyncDataCmd;
import com.draralor.bean.protocol.zf1.bean.cmd.measure.ZFGetSyncDataCmd;
import com.draralor.bean.protocol.zf1.bean.cmd.measure.ZFStartSyncDataCmd;
import com.draralor.bean.protocol.zf1.bean.response.common.ZFSportDataResponse;
import com.draralor.bean.protocol.zf1.bean.response.measure.ZFDynamicHrAndStepBeanResponse;
import com.draralor.bean.protocol.zf1.bean.response.measure.ZFDynamicHrAndStepResponse;
import com.draralor.bean.protocol.zf1.bean.response.measure.ZFStepNumberBean;
import com.draralor.bean.protocol.zf1.bean.response.measure.ZFSyncDynamicNibpDetailListResponse;
import com.draralor.bean.protocol.zf1.bean.response.measure.ZFSyncDynamicNibpDetailResponse;
import com.draralor.bean.protocol.zf1.bean.response.measure.ZFSyncDynamicNibpInfoResponse;
import com.draralor.bean.protocol.zf1.bean.response.measure.ZFSyncMeasureNibpResultResponse;
import com.draralor.bean.protocol.zf1.bean.response.temp.DynamicTemperatureBean;
import com.draralor.bean.protocol.zf1.bean.response.temp.ZFDynamicTemperatureResponse;
import com.draralor.R;
import com.draralor.bean.protocol.zf1.bean.cmd.measure.ZFSetTemperatureCalibrateValueCmd;
import com.draralor.network.bean.CSBaseNetResponse;
import com.draralor.network.bean.CSRequest;
import com.draralor.three.sdk.DraraLorBase;
import com.draralor.utils.CSDeviceUtils;
import java.util.Map;
import com.draralor.bean.protocol.zf1.bean.cmd.measure.ZFClearDeviceCalibrateInfoCmd;
import com.draralor.bean.protocol.zf1.bean.cmd.common.ZFHeartBeatCmd;
import com.draralor.bean.protocol.zf1.bean.response.bloodoxygen.ZFBloodOxygenWave;
import com.draralor.bean.protocol.zf1.bean.response.bloodoxygen.ZFBloodOxygenWaveResponse;
import com.draralor.bean.protocol.zf1.bean.response.ecg.ZFEcgWave;
import com.draralor.bean.protocol.zf1.bean.response.ecg.ZFEcgWaveResponse;
import com.draralor.bean.protocol.zf1.bean.response.measure.ZFHeartRateAbnormalResponse;
import com.draralor.bean.protocol.zf1.bean.cmd.common.ZFGetDynamicHrAndStepSettingCmd;
import com.draralor.bean.protocol.zf1.bean.cmd.common.ZFSendResponseCmd;
import com.draralor.bean.protocol.zf1.bean.cmd.measure.ZFGetDynamicHrAndStepDataCmd;
import com.draralor.bean.protocol.zf1.bean.cmd.measure.ZFGetSyncDataStateCmd;
import com.draralor.bean.protocol.zf1.bean.cmd.measure.ZFGetTemperatureCalibrateStateCmd;
import com.draralor.bean.protocol.zf1.bean.response.measure.ZFMeasureSyncDataStateResponse;

/**
 * Function:
 * <p>
 * 测量管理对象
 * <p>
 * Each device operation here runs in two steps: a wake command, then the real command. The
 * listener for each operation is kept in a field so the later stages and the terminal callbacks
 * can find and remove it.
 * <p>
 * Drives three device flows as Rx chains: calibration, dynamic blood pressure and dynamic heart
 * rate. Each step registers a CSCmdListener with DraraLorManager and only reacts to its own
 * command type. The listener is removed before a replacement is registered and again when the
 * chain ends.
 * <p>
 * Starts device measurements as RxJava chains. Each chain checks the connection, resets its
 * buffers, and sends the start command. Listener callbacks are then forwarded to the
 * CSMeasureListener on the main thread, tagged with one result code per measure type.
 * <p>
 * @Description： 基类操作类，主要处理开启测量和取消测量
 * <p>
 * 实现类
 * <p>
 * Runs device measurements as command and listener pairs. Each step registers a CSCmdListener with
 * DraraLorManager, sends one command, and turns the matching reply into an item or an error on
 * the stream.
 * <p>
 * Issues device commands and reports each outcome to a CSBaseListener: code 10027 for leaving low
 * power and 10021 for stopping a measurement.
 * <p>
 * 测量控制器
 * <p>
 * 控制测量对象
 * <p>
 * Shared measurement logic. It turns device frames into emitted responses and listener callbacks,
 * and collects rates and states during a measurement.
 * <p>
 * 测量相关类
 * <p>
 * DESC : 测量
 */
public class MeasureController implements MeasureOperator {

    /**
     * The instance is built when getInstance first touches this holder class, and class
     * initialization makes that happen once.
     * <p>
     * 单例
     */
    protected static class InstanceHolder {
        /**
         * Created when InstanceHolder is first loaded. The field is not final, so it can be
         * reassigned.
         */
        protected static MeasureController INSTANCE = new MeasureController();
    }

    static final String TAG = MeasureController.class.getSimpleName();

    protected CSCmdListener measureCmdListener;
    protected CSCmdListener stopCmdListener;
    protected CSCmdListener calibrateCmdListener;
    protected CSCmdListener caliValueCmdListener;
    protected CSCmdListener realTimeCmdListener;
    protected CSCmdListener workModeCmdListener;
    /**
     * One field holds the listener of whichever step is current. Each step removes the previous
     * one before installing its own.
     */
    protected CSCmdListener lowPowerListener;   // 设置模块低功耗命令listener
    protected CSCmdListener syncTimeCmdListener;
    protected CSCmdListener deviceInfoCmdListener;
    protected CSCmdListener batteryCmdListener;
    protected CSCmdListener temperatureCmdListener;
    protected CSCmdListener waveCmdListener;
    protected CSCmdListener dataCmdListener;
    protected CSCmdListener nibpCmdListener;
    protected CSCmdListener dynamicCmdListener;
    protected CSCmdListener settingCmdListener;
    protected CSCmdListener queryCmdListener;
    protected CSCmdListener uploadCmdListener;
    protected CSCmdListener downloadCmdListener;
    /**
     * Public and reused. Each setSleepSwitch call replaces the listener here, so overlapping calls
     * share one slot.
     */
    public CSCmdListener lowPowerListener2;
    public CSCmdListener cmdListener;
    protected CSCmdListener resultCmdListener;
    protected CSCmdListener stateCmdListener;
    protected CSCmdListener extraCmdListener;
    int mode = 1;
    protected CSChangeCaliValueBean changeCaliValueBean = new CSChangeCaliValueBean();
    protected boolean isCalibrating = false;
    protected StringBuffer dataBuffer = new StringBuffer();
    protected ArrayList<ZFBpRealTimeResponse> bpRealTimeList = new ArrayList<>();
    protected ArrayList<Integer> pressureList = new ArrayList<>();
    protected ArrayList<Integer> pulseList = new ArrayList<>();
    protected ArrayList<Integer> waveList = new ArrayList<>();
    protected ArrayList<ZFTemperatureResponse> temperatureList = new ArrayList<>();
    protected ArrayList<Integer> temperatureValueList = new ArrayList<>();
    protected long measureStartTime = 0L;
    protected boolean isMeasuring = false;
    protected int measureType = 0;
    protected boolean isStopped = false;
    protected boolean isCanceled = false;
    protected boolean isTimeout = false;
    protected boolean isReceived = false;
    protected boolean isRealTime = false;
    protected Disposable measureDisposable = null;
    protected Disposable timeoutDisposable = null;
    protected Disposable delayDisposable = null;
    protected long lastReceiveTime = 0L;
    protected long measureEndTime = 0L;
    protected long timeoutTime = 0L;
    protected ArrayList<Integer> indexList = new ArrayList<>();
    Disposable intervalDisposable = null;
    protected String measureId = "";

    /**
     * Protected, so subclasses can exist; getInstance returns whatever the holder's INSTANCE
     * holds.
     */
    protected MeasureController() {
    }

    public static MeasureController getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Leaves low power first, then queries the sleep switch. The result or error goes to listener
     * under code 10116.
     */
    private void getSleepSwitch(CSBaseListener listener) {
        Observable.create(new ObservableOnSubscribe<String>() {

            @Override
            public void subscribe(io.reactivex.ObservableEmitter<String> emitter) throws Exception {

                // cmdListener is a shared field. The previous one is removed before being
                // replaced, so only one stays registered.
                if (null != cmdListener) {
                    DraraLorManager.getInstance().removeListener(cmdListener);
                }

                // When not connected, this fails with type 3405 without sending anything.
                if (!CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState()) {
                    emitter.onError(new CSOkHttpError(3405, "设备未连接"));
                    return;
                }

                cmdListener = new CSCmdListener() {
                    @Override
                    public void onError(int cmdCode, int type, String message) {
                        // An error on 114 or 226 ends the first step the same way as success, so
                        // the query is still sent when leaving low power fails.
                        if (114 == cmdCode || 226 == cmdCode) {
                            emitter.onNext("");
                            emitter.onComplete();
                        }
                    }

                    @Override
                    public void onSuccess(int cmdCode, Object data) {
                        if (114 == cmdCode || 226 == cmdCode) {
                            emitter.onNext("");
                            emitter.onComplete();
                        }
                    }
                };

                DraraLorManager.getInstance().addListener(cmdListener);
                // 先做退出低功耗再去获取
                DraraLorManager.getInstance().sendCmd(new ZFLowPowerCmd(0), 300L);
            }
        }).delay(300L, TimeUnit.MILLISECONDS)
                .flatMap(new Function<String, ObservableSource<CSMeasureResponse>>() {

                    @Override
                    public ObservableSource<CSMeasureResponse> apply(String s) throws Exception {
                        // Drops the low-power listener before the same field is reused for the
                        // query listener.
                        if (null != cmdListener) {
                            DraraLorManager.getInstance().removeListener(cmdListener);
                        }
                        CSLOG.d(TAG,"获取睡眠开关");
                        return Observable.create(new ObservableOnSubscribe<CSMeasureResponse>() {

                            @Override
                            public void subscribe(io.reactivex.ObservableEmitter<CSMeasureResponse> emitter) throws Exception {
                                cmdListener = new CSCmdListener() {
                                    @Override
                                    public void onError(int cmdCode, int type, String message) {
                                        // The query fails on error code 74 or 220 but succeeds
                                        // only on 220.
                                        if (74 == cmdCode
                                                || 220 == cmdCode) {
                                            emitter.onError(new CSOkHttpError(type, message));
                                        }
                                    }

                                    @Override
                                    public void onSuccess(int cmdCode, Object data) {
                                        if (220 == cmdCode) {
                                            emitter.onNext(new CSMeasureResponse(cmdCode, data));
                                            emitter.onComplete();
                                        }
                                    }
                                };
                                DraraLorManager.getInstance().addListener(cmdListener);
                                DraraLorManager.getInstance().sendCmd(new ZFGetSleepOnOffCmd(), 4000L);
                            }
                        });
                    }
                })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Observer<CSMeasureResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(CSMeasureResponse value) {
                        if (null != listener) {
                            listener.onSuccess(10116, value.getData());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (null != listener) {
                            if (e instanceof CSOkHttpError) {
                                listener.onError(10116,
                                        ((CSOkHttpError)e).getType(),
                                        e.getMessage());
                            } else {
                                // Any exception other than CSOkHttpError is reported as type 4100.
                                listener.onError(10116,
                                        4100,
                                        "获取睡眠失败");
                            }
                        }

                        // Clearing the field on both error and completion leaves no reference to a
                        // listener that has already been removed.
                        if (null != cmdListener) {
                            DraraLorManager.getInstance().removeListener(cmdListener);
                            cmdListener = null;
                        }
                    }

                    @Override
                    public void onComplete() {
                        if (null != cmdListener) {
                            DraraLorManager.getInstance().removeListener(cmdListener);
                            cmdListener = null;
                        }
                    }
                });
    }

    /**
     * Same two-step flow as getSleepSwitch, reported under 10117. It goes through
     * lowPowerListener2, so it does not remove a cmdListener registered by getSleepSwitch.
     */
    private void setSleepSwitch(CSBaseMeasureConfig config, CSBaseListener listener) {
        Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(io.reactivex.ObservableEmitter<Integer> emitter) throws Exception {

                if (!CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState()) {
                    emitter.onError(new CSOkHttpError(3405, "请先连接设备"));
                    return;
                }

                if (null != lowPowerListener2) {
                    DraraLorManager.getInstance().removeListener(lowPowerListener2);
                }

                CSLOG.d(TAG, "退出低功耗");
                lowPowerListener2 = new CSCmdListener() {

                    boolean received = false;

                    @Override
                    public void onError(int cmdCode, int type, String message) {
                        if (114 == cmdCode || 226 == cmdCode) {
                            // Emits 6 on error and 7 on success. apply below ignores the value, so
                            // the switch is set either way.
                            emitter.onNext(6);
                            emitter.onComplete();
                        }
                    }

                    @Override
                    public void onSuccess(int cmdCode, Object data) {
                        if (226 == cmdCode || 114 == cmdCode) {
                            received = true;
                            emitter.onNext(7);
                            emitter.onComplete();
                        }
                    }
                };

                DraraLorManager.getInstance().addListener(lowPowerListener2);
                DraraLorManager.getInstance().sendCmd(new ZFLowPowerCmd(0), 300L);
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .delay(300L, TimeUnit.MILLISECONDS)
                .flatMap(new Function<Integer, ObservableSource<CSMeasureResponse>>() {

                    @Override
                    public ObservableSource<CSMeasureResponse> apply(Integer integer) throws Exception {
                        if (null != lowPowerListener2) {
                            DraraLorManager.getInstance().removeListener(lowPowerListener2);
                        }
                        CSLOG.d(TAG,"进入设置睡眠开关");
                        return Observable.create(new ObservableOnSubscribe<CSMeasureResponse>() {
                            @Override
                            public void subscribe(io.reactivex.ObservableEmitter<CSMeasureResponse> emitter) throws Exception {
                                lowPowerListener2 = new CSCmdListener() {
                                    @Override
                                    public void onError(int cmdCode, int type, String message) {
                                        if (75 == cmdCode) {
                                            emitter.onError(new CSOkHttpError(type, message));
                                        }
                                    }

                                    @Override
                                    public void onSuccess(int cmdCode, Object data) {
                                        if (75 == cmdCode) {
                                            CSLOG.d(TAG, "设置睡眠成功");
                                            emitter.onNext(new CSMeasureResponse(0, null));
                                            emitter.onComplete();
                                        }
                                    }
                                };
                                if(config != null){
                                    DraraLorManager.getInstance().addListener(lowPowerListener2);
                                    // config.getData() must hold an Integer, which is sent as the
                                    // switch value with a 3000 ms wait.
                                    DraraLorManager.getInstance().sendCmd(new ZFSleepSetCmd((Integer) config.getData()), 3000L);
                                }
                            }
                        });
                    }
                })
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Observer<CSMeasureResponse>() {

                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(CSMeasureResponse value) {
                        if (null != listener) {
                            listener.onSuccess(10117, null);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The listener is removed before the caller is told, whereas
                        // getSleepSwitch reports first.
                        if (null != lowPowerListener2) {
                            DraraLorManager.getInstance().removeListener(lowPowerListener2);
                            lowPowerListener2 = null;
                        }

                        if (null != listener) {
                            if (null != e && e instanceof CSOkHttpError) {
                                listener.onError(10117,
                                        ((CSOkHttpError) e).getType(), e.getMessage());
                            } else {
                                // Errors other than CSOkHttpError are reported as type 1007.
                                listener.onError(10117,
                                        1007,
                                        "设置睡眠失败");
                            }
                        }
                    }

                    @Override
                    public void onComplete() {
                        if (null != lowPowerListener2) {
                            DraraLorManager.getInstance().removeListener(lowPowerListener2);
                            lowPowerListener2 = null;
                        }
                    }
                });
    }

    /**
     * Builds one summary per day key from raw sleep segments. It fills in end times, merges
     * contiguous same-type segments, drops type 4/5 parts at the edges and totals each type. The
     * passed list is sorted in place, and its records get new ets and ts values.
     */
    private ArrayList<ZFSleepDataResponse> mergeSleepData(ArrayList<ZFSleepTestResponse> rawData) {
        if (null != rawData && rawData.size() > 0) {
            Collections.sort(rawData, new Comparator<ZFSleepTestResponse>() {
                @Override
                public int compare(ZFSleepTestResponse o1, ZFSleepTestResponse o2) {
                    // Sorts ascending by start second. Both passes below rely on this order, since
                    // the grouping starts a new day whenever the day key changes.
                    return (int) (o1.getSts() / 1000 - o2.getSts() / 1000);
                }
            });

            ArrayList<ZFSleepTestResponse> tmpList = new ArrayList<>();
            HashMap<String, ArrayList<ZFSleepTestResponse>> sleepMap = new HashMap<>();
            Calendar ca = Calendar.getInstance();
            tmpList.clear();
            ZFSleepTestResponse lastData = null;

            for (ZFSleepTestResponse sleepTestData : rawData) {
                if (null != lastData) {
                    // The hour tested below is that of the next record's start, in the JVM's
                    // default time zone.
                    ca.setTimeInMillis(sleepTestData.getSts());
                    // Each record's end is taken from the next record's start. For example, a
                    // record at 23:30 followed by one at 00:10 gets ets 00:10 and ts 2400 seconds.
                    // A gap over 4 hours (14,400,000 ms) ends it after a fixed 10 minutes instead.
                    if (sleepTestData.getSts() - lastData.getSts() > 4 * 3600 * 1000) {
                        lastData.setEts(lastData.getSts() + 10 * 60 * 1000);
                    } else {
                        // If the next record starts between 10:00 and 21:59, the current one is
                        // also capped at 10 minutes (ts 600) rather than stretched to it.
                        if (ca.get(Calendar.HOUR_OF_DAY) >= 10 && ca.get(Calendar.HOUR_OF_DAY) < 22) {
                            lastData.setEts(lastData.getSts() + 10 * 60 * 1000);
                        } else {
                            lastData.setEts(sleepTestData.getSts());
                        }
                    }
                    lastData.setTs((int) ((lastData.getEts() - lastData.getSts()) / 1000));
                }
                lastData = sleepTestData;
            }
            // The final record has no successor, so it always gets 10 minutes. lastData cannot be
            // null here because rawData was checked to be non-empty.
            lastData.setEts(lastData.getSts() + 10 * 60 * 1000);
            lastData.setTs((int) ((lastData.getEts() - lastData.getSts()) / 1000));

            lastData = null;
            long dataSsts = 0L;
            for (ZFSleepTestResponse sleepTestData : rawData) {
                // The day key is the one formatSleepDateTimeG gives for the record's end time, so
                // a record is filed by when it ends.
                if (null == lastData) { // 初始化当前天数
                    dataSsts = CSDateFormatUtil.formatSleepDateTimeG(sleepTestData.getEts());
                    tmpList.add(sleepTestData);
                    // The map holds tmpList itself, so records added later for the same day show
                    // up in this entry without another put.
                    sleepMap.put(dataSsts + "", tmpList);
                } else {
                    long tmpDate = CSDateFormatUtil.formatSleepDateTimeG(sleepTestData.getEts());
                    if (tmpDate != dataSsts) { // 从前一天睡眠中判断是否有该天睡眠数据（确保有排序）
                        // tmpList is cleared and reused for the next day, so the finished day is
                        // stored as a copy. Storing tmpList itself would leave that day's entry
                        // holding the next day's records.
                        ArrayList<ZFSleepTestResponse> saveList = new ArrayList<>();
                        saveList.addAll(tmpList);
                        sleepMap.put(dataSsts + "", saveList);
                        tmpList.clear();
                        tmpList.add(sleepTestData);
                        dataSsts = tmpDate;
                        sleepMap.put(dataSsts + "", tmpList);
                    } else if (sleepTestData.getType() == lastData.getType()
                            && lastData.getEts() == sleepTestData.getSts()) {
                        // 合并相邻相同类型睡眠，合并后仍以前一条为比较对象
                        lastData.setTs(lastData.getTs() + sleepTestData.getTs());
                        lastData.setEts(sleepTestData.getEts());
                        // Skipping the assignment below keeps lastData on the earlier record, so a
                        // run of three contiguous same-type records folds into one. The
                        // merged-away record is never added to the day list.
                        continue;
                    } else {
                        tmpList.add(sleepTestData);
                    }
                }
                lastData = sleepTestData;
            }

            if (tmpList.size() > 0) {
                ArrayList<ZFBatchDataResponse> retainData = new ArrayList<>();
                ArrayList<ZFSleepDataResponse> retainList = new ArrayList<>();
                boolean isUnSelect = false;
                ZFSleepTestResponse dataLast = null;
                // HashMap gives the days in no fixed order. dataLast and isUnSelect are declared
                // outside this loop, so their values carry over from whichever day was handled
                // before.
                for (String saveSsts : sleepMap.keySet()) {
                    ArrayList<ZFSleepTestResponse> tmpAllData = sleepMap.get(saveSsts);
                    retainData.clear();
                    int stm = 0;
                    long st1 = 0;
                    long st2 = 0;
                    long st3 = 0;
                    long startTime = 0;
                    // Per day, st1, st2 and st3 sum the seconds of types 1, 2 and 3. stm counts
                    // type 4 or 5 records longer than 300 seconds.
                    for (ZFSleepTestResponse tmpData : tmpAllData) {
                        retainData.add(new ZFBatchDataResponse(0,
                                ZFBatchDataResponse.ringVitaSleepTypeToTypeG(tmpData.getType()),
                                tmpData.getSts(),
                                tmpData.getEts(),
                                tmpData.getTs()));
                        if (tmpData.getType() == 1) {
                            st1 += tmpData.getTs();
                        } else if (tmpData.getType() == 2) {
                            st2 += tmpData.getTs();
                        } else if (tmpData.getType() == 3) {
                            st3 += tmpData.getTs();
                        }
                        if (tmpData.getType() == 5 || tmpData.getType() == 4) {
                            if (tmpData.getTs() > 300) {
                                stm++;
                            }
                        }

                        // dataLast可能为空
                        if (null != dataLast && (dataLast.getType() == 4 || dataLast.getType() == 5)
                                && CSDateFormatUtil.formatCheckSleepDateTimeG(tmpData.getSts(), tmpData.getEts(), 7)) {
                            isUnSelect = true;
                        } else {
                            if (!CSDateFormatUtil.formatCheckSleepDateTimeG(tmpData.getSts(), tmpData.getEts(), 7)) {
                                // startTime is fixed here at most once, from the first retained
                                // entry. This only happens when that entry passes
                                // formatCheckSleepDateTimeG with 7 and is not data type 4 or 5.
                                if (startTime == 0) {
                                    if (!CSDateFormatUtil.formatCheckSleepDateTimeG(retainData.get(0).getSts(), retainData.get(0).getEts(), 7)
                                            || retainData.get(0).getDataType() == 4
                                            || retainData.get(0).getDataType() == 5) {
                                        if (tmpData.getType() != 4 && tmpData.getType() != 5) {
                                            isUnSelect = true;
                                        }
                                    } else {
                                        startTime = retainData.get(0).getSts();
                                    }
                                }
                            }
                        }

                        // Once a type 4 or 5 record has set isUnSelect, the next record of another
                        // type restarts the day. The totals and retained entries are dropped, and
                        // startTime moves to that record's start.
                        if (isUnSelect && tmpData.getType() != 4 && tmpData.getType() != 5) {
                            // 在选中起始点重新归零
                            isUnSelect = false;
                            st1 = 0;
                            st2 = 0;
                            st3 = 0;
                            stm = 0;
                            retainData.clear();
                            if (tmpData.getType() == 1) {
                                st1 += tmpData.getTs();
                            } else if (tmpData.getType() == 2) {
                                st2 += tmpData.getTs();
                            } else if (tmpData.getType() == 3) {
                                st3 += tmpData.getTs();
                            }
                            retainData.add(new ZFBatchDataResponse(0,
                                    ZFBatchDataResponse.ringVitaSleepTypeToTypeG(tmpData.getType()),
                                    tmpData.getSts(),
                                    tmpData.getEts(),
                                    tmpData.getTs()));
                            startTime = tmpData.getSts();
                        }
                        dataLast = tmpData;
                    }

                    if (retainData.size() > 0) {
                        // 检查最后数据类型如果是未选中，则不参与总睡眠时长统计
                        ArrayList<Integer> unselectIndexes = new ArrayList<>();
                        // Collects the trailing run of data type 4 or 5 entries, last index first.
                        // Each one over 300 seconds takes one off stm, but stm is never lowered
                        // below 1 here.
                        for (int i = retainData.size() - 1; i >= 0
                                && (retainData.get(i).getDataType() == 4
                                || retainData.get(i).getDataType() == 5); i--) {
                            unselectIndexes.add(i);
                            if (retainData.get(i).getTs() > 300L && stm > 1) {
                                stm--;
                            }
                        }

                        long endTime;
                        // Either branch leaves endTime as the last remaining entry's end. It is 0
                        // only when every entry was trailing type 4 or 5, and then the day yields
                        // no summary.
                        if (unselectIndexes.size() > 0) {
                            // 删除末尾连续的未选中数据
                            for (Integer index : unselectIndexes) {
                                // Indexes were gathered from the end backwards, so each removal
                                // leaves the indexes still to be removed in place. intValue()
                                // picks removal by position rather than by element.
                                retainData.remove(index.intValue());
                            }
                            if (retainData.size() > 0) {
                                endTime = retainData.get(retainData.size() - 1).getEts();
                            } else {
                                endTime = 0L;
                            }
                        } else {
                            endTime = 0L;
                        }

                        if (retainData.size() > 0) {
                            if (endTime == 0L) {
                                endTime = retainData.get(retainData.size() - 1).getEts();
                            }
                            ArrayList<ZFBatchDataResponse> batchData = new ArrayList<>();
                            batchData.addAll(retainData);

                            // Total duration is (endTime - startTime) / 1000 seconds; for example,
                            // 23:00 to 07:00 gives 28800. The day key is parsed back from its
                            // string form.
                            ZFSleepDataResponse mCSSleepDailyModel = new ZFSleepDataResponse(0L, CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDataSource(),
                                    "",
                                    "",
                                    (endTime - startTime) / 1000,
                                    st1,
                                    st2,
                                    st3,
                                    stm,
                                    startTime,
                                    endTime,
                                    Long.parseLong(saveSsts),
                                    batchData
                            );

                            retainList.add(mCSSleepDailyModel);
                        }
                    }
                }

                return retainList;
            } else {
                return new ArrayList<>();
            }
        } else {
            // Null or empty input gives a new empty list, never null.
            return new ArrayList<>();
        }
    }

    /**
     * Sends the calibration bytes held as a hex string in getPco(). The current thread sleeps
     * between packets.
     */
    protected void sendPcoCalibrateInfo(CSCalibrateInfo changeBean
            , io.reactivex.Emitter emitter) throws Exception {

        // Two hex characters make one byte, and each packet holds 200 bytes. For example, 900
        // characters is 450 bytes, giving count 3 with last 50, so packets of 200, 200 and 50
        // bytes.
        int count = changeBean.getPco().length() / 2 / 200;
        int last = changeBean.getPco().length() / 2 % 200;
        if (last != 0) {
            count++;
        }
        byte[] pco = CSHex.hexStringToBytes(changeBean.getPco());
        int packIndex = 0;
        byte[] bytes = null;

        // With a sequence above 1, the whole byte array goes in one command, with no splitting and
        // no pauses.
        if(getSequence() > 1){

            DraraLorManager.getInstance().sendCmd(new ZFSendAllCalibrationInfoPackageCmd(pco, getSequence()), 15 * 1000L);

        }else{
            while (count > packIndex) {
                int length = 200;
                if (last != 0 && packIndex == count - 1) {
                    length = last;
                }
                bytes = new byte[length];
                System.arraycopy(pco, packIndex * 200, bytes, 0, bytes.length);
                CSLOG.d(TAG, "sendPCOCalibrateInfoByChangeCaliBean " + packIndex + "==packIndex  " + CSHex.bytesToHexString(bytes));
                // The copy above uses the 0-based packIndex. The command gets the 1-based packet
                // number after the increment, together with the total count.
                DraraLorManager.getInstance().sendCmd(new ZFSendCalibrationInfoPackageCmd(count, ++packIndex, bytes, getSequence()), 15 * 1000L);
                try {
                    // The pause between packets is 200 ms for connect type 11004 and 1000 ms
                    // otherwise, so 3 packets take about 3 seconds on other types. An interrupt is
                    // only printed, and sending continues.
                    if(DraraLorConnectFactory.CS_CONNECT_TYPE_SERIAL_PORT == CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getConnectType()){
                        Thread.sleep(200);
                    }else{
                        Thread.sleep(1000);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * Starts at 1 and is changed only through setMode.
     * <p>
     * 指令序列号
     */
    int measureState = 1;
    protected boolean connected = false;

    protected StringBuffer logBuffer = new StringBuffer();
    /**
     * Readings collected during a measurement. buildAverageResult only reads these lists and never
     * clears them.
     */
    protected ArrayList<ZFBpRealTimeResponse> bpResponses = new ArrayList<>();
    protected ArrayList<Integer> measureValues = new ArrayList<>();

    /**
     * These buffers are shared by all measure types, so each start method clears the ones it uses
     * before sending anything.
     * <p>
     * 测量过程中收集到的数据
     */
    protected ArrayList<Integer> heartRates = new ArrayList<>();

    protected CSCmdListener stepListener;
    protected CSCmdListener bpListener;
    protected CSCmdListener bloodPressureListener;
    protected CSCmdListener bloodOxygenListener;
    protected CSCmdListener stopListener;
    protected CSCmdListener timeoutListener;

    protected CSCmdListener calibrateListener;
    protected CSCmdListener calibrateResultListener;
    protected CSCmdListener testModeListener;
    protected CSCmdListener userInfoListener;
    protected CSCmdListener bloodOxygenCmdListener;

    /**
     * Leaves low power mode, then sends the user info to the device.
     */
    protected void startEcgMeasure(final CSBaseListener listener, final CSUserInfo userInfo) {
        // Without a connected device, the caller gets error 3405 and no command is sent.
        Observable.create((ObservableOnSubscribe<Integer>) emitter -> {
            CSLOG.i(TAG, "Start ecg Measure  startEcgMeasure  connectState=" + CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState());
            if (!CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState()) {
                emitter.onError(new CSOkHttpError(3405, "请先连接设备"));
                return;
            }
            // A call made before the previous one finished replaces the field. The earlier chain's
            // listener is removed here, so only the newest call hears the replies.
            if (userInfoListener != null) {
                DraraLorManager.getInstance().removeListener(userInfoListener);
            }
            userInfoListener = new CSCmdListener() {
                @Override
                public void onSuccess(final int type, final Object successObject) {
                    // A success reply of type 114 or 226 lets the chain go on with the value 7.
                    if (114 == type || 226 == type) {
                        emitter.onNext(7);
                        emitter.onComplete();
                    }
                }

                @Override
                public void onError(final int type, final int error, final String errorMessage) {
                    // A failed wake reply still emits a value and completes, with 6 instead of 7,
                    // so the user info is sent anyway. The next stage ignores which value arrived.
                    if (114 == type || 226 == type) {
                        emitter.onNext(6);
                        emitter.onComplete();
                    }
                }
            };
            DraraLorManager.getInstance().addListener(userInfoListener);
            DraraLorManager.getInstance().sendCmd(new ZFLowPowerCmd(0, getSequence()), 300L);
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).delay(300L, TimeUnit.MILLISECONDS).flatMap(new Function<Integer, ObservableSource<CSMeasureResponse>>() {
            @Override
            public ObservableSource<CSMeasureResponse> apply(final Integer o) throws Exception {
                // The wake listener is dropped before the second listener replaces it. Otherwise
                // it would stay registered and keep reacting to 114 and 226 replies.
                if (userInfoListener != null) {
                    DraraLorManager.getInstance().removeListener(userInfoListener);
                }
                return Observable.create((ObservableOnSubscribe<CSMeasureResponse>) emitter -> {
                    userInfoListener = new CSCmdListener() {
                        @Override
                        public void onSuccess(final int type, final Object o) {
                            // Only a reply of type 23 ends this stage. Replies for other commands
                            // reach the same listener and are ignored.
                            if (23 == type) {
                                CSLOG.d(TAG, "发送用户信息成功");
                                emitter.onNext(new CSMeasureResponse());
                                emitter.onComplete();
                            }
                        }

                        @Override
                        public void onError(final int type, final int error, final String errorMessage) {
                            if (23 == type) {
                                // The device error code and message are kept in a CSOkHttpError,
                                // so the caller receives that code rather than the generic 4100.
                                emitter.onError(new CSOkHttpError(error, errorMessage));
                            }
                        }
                    };
                    CSLOG.d(TAG, "开始发送个人信息");
                    DraraLorManager.getInstance().addListener(userInfoListener);
                    // The weight is narrowed to int, so any fractional part is dropped before it
                    // is sent.
                    DraraLorManager.getInstance().sendCmd(new ZFSendMeasureUserInfoCmd(userInfo.getAge(), userInfo.getSex(), userInfo.getHeight(), (int) userInfo.getWeight(), userInfo.getDrug(),
                            userInfo.getPosture(), 0, 0, getSequence()), 5000L);
                });
            }
        }).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Observer<CSMeasureResponse>() {
            @Override
            public void onNext(final CSMeasureResponse response) {
                if (listener != null) {
                    // Every success is reported to the caller under code 10118, with an empty
                    // payload.
                    listener.onSuccess(10118, "");
                }
            }

            @Override
            public void onComplete() {
                // Cleanup happens on completion as well as on error, because a successful run
                // never reaches onError.
                if (userInfoListener != null) {
                    DraraLorManager.getInstance().removeListener(userInfoListener);
                    userInfoListener = null;
                }
                CSLOG.d(TAG, "发送用户信息结束");
            }

            @Override
            public void onError(Throwable e) {
                CSLOG.d(TAG, "发送用户信息出错  " + e.toString());
                if (listener != null) {
                    if (e instanceof CSOkHttpError) {
                        // Device errors pass through with their own type. Any other Throwable is
                        // reported as 4100.
                        listener.onError(10118, ((CSOkHttpError) e).getType(), e.getMessage());
                    } else {
                        listener.onError(10118, 4100, e.getMessage());
                    }
                }
                if (userInfoListener != null) {
                    DraraLorManager.getInstance().removeListener(userInfoListener);
                    userInfoListener = null;
                }
            }

            @Override
            public void onSubscribe(Disposable d) {
            }
        });
    }

    /**
     * Leaves low power mode, then sends the timed heart rate and step measure setting.
     */
    protected void setDynamicHeartMeasure(final CSDynamicHeartMeasureConfig config, final CSBaseListener listener) {
        Observable.create((ObservableOnSubscribe<Integer>) emitter -> {

            if (!CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState()) {
                emitter.onError(new CSOkHttpError(3405, "请先连接设备"));
                return;
            }
            if (bpListener != null) {
                DraraLorManager.getInstance().removeListener(bpListener);
            }
            CSLOG.d(TAG, "退出低功耗");

            // Unlike startEcgMeasure, only a success of type 226 counts here. A success of type
            // 114 is ignored, but an error of either type still lets the chain go on.
            bpListener = new CSCmdListener() {
                boolean received = false;

                @Override
                public void onSuccess(final int type, final Object successObject) {
                    if (226 == type) {
                        received = true;
                        emitter.onNext(7);
                        emitter.onComplete();
                    }
                }

                @Override
                public void onError(final int type, final int error, final String errorMessage) {
                    if (114 == type || 226 == type) {
                        emitter.onNext(6);
                        emitter.onComplete();
                    }
                }
            };
            DraraLorManager.getInstance().addListener(bpListener);
            DraraLorManager.getInstance().sendCmd(new ZFLowPowerCmd(0, getSequence()), 300L);
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).delay(300L, TimeUnit.MILLISECONDS).flatMap(new Function<Integer, ObservableSource<CSMeasureResponse>>() {
            @Override
            public ObservableSource<CSMeasureResponse> apply(final Integer o) throws Exception {
                // The wake listener is removed first so the same field can hold the listener for
                // the type 20 reply.
                if (bpListener != null) {
                    DraraLorManager.getInstance().removeListener(bpListener);
                }
                CSLOG.d(TAG, "设置定时测量设置" + config.toString());
                return Observable.create((ObservableOnSubscribe<CSMeasureResponse>) emitter -> {
                    bpListener = new CSCmdListener() {
                        @Override
                        public void onSuccess(final int type, final Object o) {
                            // The reply of type 20 acknowledges the heart rate and step setting.
                            // It is wrapped as a response with code 216.
                            if (20 == type) {
                                CSLOG.d(TAG, "设置定时测量设置成功" + config.toString());
                                emitter.onNext(new CSMeasureResponse(216, null));
                                emitter.onComplete();
                            }
                        }

                        @Override
                        public void onError(final int type, final int error, final String errorMessage) {
                            if (20 == type) {
                                emitter.onError(new CSOkHttpError(error, errorMessage));
                            }
                        }
                    };
                    DraraLorManager.getInstance().addListener(bpListener);
                    // The on/off flag, measure type and interval from the config are sent as
                    // given, with no range checks here.
                    DraraLorManager.getInstance().sendCmd(
                            new ZFStartMeasureDynamicHrAndStepCmd(config.getOnOff(), config.getMeasureType(), config.getInterval(), getSequence()),
                            3000L
                    );
                });
            }
        }).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Observer<CSMeasureResponse>() {
            @Override
            public void onNext(final CSMeasureResponse response) {
                if (listener != null) {
                    // Success is reported under code 10074. Failures use the same code with the
                    // device error type, or 4100 for any other Throwable.
                    listener.onSuccess(10074, "");
                }
            }

            @Override
            public void onComplete() {
                CSLOG.d(TAG, "设置定时测量设置  onComplete");
                if (bpListener != null) {
                    DraraLorManager.getInstance().removeListener(bpListener);
                    bpListener = null;
                }
            }

            @Override
            public void onError(Throwable e) {
                CSLOG.e(TAG, config.toString() + "设置定时测量设置失敗  " + e.toString());
                // The listener is removed before the caller is told, so a caller that starts a new
                // operation from onError is not affected by this cleanup.
                if (bpListener != null) {
                    DraraLorManager.getInstance().removeListener(bpListener);
                    bpListener = null;
                }
                if (listener != null) {
                    if (e instanceof CSOkHttpError) {
                        listener.onError(10074, ((CSOkHttpError) e).getType(), e.getMessage());
                    } else {
                        listener.onError(10074, 4100, e.getMessage());
                    }
                }
            }

            @Override
            public void onSubscribe(Disposable d) {
            }
        });

    }

    /**
     * The value is stored without any check on its range.
     */
    public void setMode(final int mode) {
        this.measureState = mode;
    }

    /**
     * Leaves low power mode, then sends the dynamic measure mode setting.
     */
    protected void setDynamicMeasureMode(final CSDynamicMeasureModeConfig config, final CSBaseListener listener) {
        Observable.create((ObservableOnSubscribe<Integer>) emitter -> {

            if (!CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState()) {
                emitter.onError(new CSOkHttpError(3405, "请先连接设备"));
                return;
            }
            if (bloodPressureListener != null) {
                DraraLorManager.getInstance().removeListener(bloodPressureListener);
            }
            CSLOG.d(TAG, "退出低功耗");

            // The wake stage is the same as in setDynamicHeartMeasure: only a success of type 226
            // counts, while an error of type 114 or 226 also continues.
            bloodPressureListener = new CSCmdListener() {
                boolean received = false;

                @Override
                public void onSuccess(final int type, final Object successObject) {
                    if (226 == type) {
                        received = true;
                        emitter.onNext(7);
                        emitter.onComplete();
                    }
                }

                @Override
                public void onError(final int type, final int error, final String errorMessage) {
                    if (114 == type || 226 == type) {
                        emitter.onNext(6);
                        emitter.onComplete();
                    }
                }
            };
            DraraLorManager.getInstance().addListener(bloodPressureListener);
            DraraLorManager.getInstance().sendCmd(new ZFLowPowerCmd(0, getSequence()), 300L);
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).delay(300L, TimeUnit.MILLISECONDS).flatMap(new Function<Integer, ObservableSource<CSMeasureResponse>>() {
            @Override
            public ObservableSource<CSMeasureResponse> apply(final Integer o) throws Exception {
                if (bloodPressureListener != null) {
                    DraraLorManager.getInstance().removeListener(bloodPressureListener);
                }
                CSLOG.d(TAG, "设置动态测量设置");
                return Observable.create((ObservableOnSubscribe<CSMeasureResponse>) emitter -> {
                    bloodPressureListener = new CSCmdListener() {
                        @Override
                        public void onSuccess(final int type, final Object o) {
                            // The reply of type 25 acknowledges the dynamic measure mode. It is
                            // wrapped as a response with code 216.
                            if (25 == type) {
                                CSLOG.d(TAG, "设置动态测量设置成功");
                                emitter.onNext(new CSMeasureResponse(216, null));
                                emitter.onComplete();
                            }
                        }

                        @Override
                        public void onError(final int type, final int error, final String errorMessage) {
                            if (25 == type) {
                                emitter.onError(new CSOkHttpError(error, errorMessage));
                            }
                        }
                    };
                    DraraLorManager.getInstance().addListener(bloodPressureListener);
                    // The day and night divider times, the night window bounds, the user id and
                    // the time before a measure are all taken from the config unchanged.
                    DraraLorManager.getInstance().sendCmd(
                            new ZFSetDynamicMeasureModeCmd(config.getDayDividerTime(), config.getNightDividerTime(), config.getNightBeginTimeHour(), config.getNightBeginTimeMinuter(),
                                    config.getNightEndTimeHour(), config.getNightEndTimeMinuter(), config.getUserId(), config.getMeasureBeforeTime(), getSequence()),
                            5000L
                    );
                });
            }
        }).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Observer<CSMeasureResponse>() {
            @Override
            public void onNext(final CSMeasureResponse response) {
                if (listener != null) {
                    // Success is reported under code 10076.
                    listener.onSuccess(10076, "");
                }
            }

            @Override
            public void onComplete() {
                CSLOG.d(TAG, "设置动态测量设置  onComplete");
                if (bloodPressureListener != null) {
                    DraraLorManager.getInstance().removeListener(bloodPressureListener);
                    bloodPressureListener = null;
                }
            }

            @Override
            public void onError(Throwable e) {
                CSLOG.e(TAG, "设置动态测量设置失敗  " + e.toString());
                // The listener is removed before the caller is told, the same as in
                // setDynamicHeartMeasure.
                if (bloodPressureListener != null) {
                    DraraLorManager.getInstance().removeListener(bloodPressureListener);
                    bloodPressureListener = null;
                }
                if (listener != null) {
                    if (e instanceof CSOkHttpError) {
                        listener.onError(10076, ((CSOkHttpError) e).getType(), e.getMessage());
                    } else {
                        listener.onError(10076, 4100, e.getMessage());
                    }
                }
            }

            @Override
            public void onSubscribe(Disposable d) {
            }
        });

    }

    /**
     * Leaves low power mode, then sends the given test mode command.
     */
    protected void setTestMode(final ZFTestModeSetCmd cmd, final CSBaseListener listener) {
        Observable.create((ObservableOnSubscribe<Integer>) emitter -> {

            if (!CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState()) {
                emitter.onError(new CSOkHttpError(3405, "请先连接设备"));
                return;
            }
            if (testModeListener != null) {
                DraraLorManager.getInstance().removeListener(testModeListener);
            }
            CSLOG.d(TAG, "退出低功耗");

            // The wake stage is the same as in setDynamicMeasureMode.
            testModeListener = new CSCmdListener() {
                boolean received = false;

                @Override
                public void onSuccess(final int type, final Object successObject) {
                    if (226 == type) {
                        received = true;
                        emitter.onNext(7);
                        emitter.onComplete();
                    }
                }

                @Override
                public void onError(final int type, final int error, final String errorMessage) {
                    if (114 == type || 226 == type) {
                        emitter.onNext(6);
                        emitter.onComplete();
                    }
                }
            };
            DraraLorManager.getInstance().addListener(testModeListener);
            DraraLorManager.getInstance().sendCmd(new ZFLowPowerCmd(0, getSequence()), 300L);
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).delay(300L, TimeUnit.MILLISECONDS).flatMap(new Function<Integer, ObservableSource<CSMeasureResponse>>() {
            @Override
            public ObservableSource<CSMeasureResponse> apply(final Integer o) throws Exception {
                if (testModeListener != null) {
                    DraraLorManager.getInstance().removeListener(testModeListener);
                }
                CSLOG.d(TAG, "设置测量模式设置");
                return Observable.create((ObservableOnSubscribe<CSMeasureResponse>) emitter -> {
                    testModeListener = new CSCmdListener() {
                        @Override
                        public void onSuccess(final int type, final Object o) {
                            // Only a reply of type 77 ends this stage. Its response carries 77
                            // rather than 216.
                            if (77 == type) {
                                CSLOG.d(TAG, "设置测量模式设置成功");
                                emitter.onNext(new CSMeasureResponse(77, null));
                                emitter.onComplete();
                            }
                        }

                        @Override
                        public void onError(final int type, final int error, final String errorMessage) {
                            if (77 == type) {
                                emitter.onError(new CSOkHttpError(error, errorMessage));
                            }
                        }
                    };
                    DraraLorManager.getInstance().addListener(testModeListener);
                    // The command object comes from the caller and is sent unchanged. Its sequence
                    // is whatever the caller set, not a new one from getSequence.
                    DraraLorManager.getInstance().sendCmd(
                            cmd,
                            5000L
                    );
                });
            }
        }).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Observer<CSMeasureResponse>() {
            @Override
            public void onNext(final CSMeasureResponse response) {
                if (listener != null) {
                    // Success is reported under code 10999.
                    listener.onSuccess(10999, "");
                }
            }

            @Override
            public void onComplete() {
                CSLOG.d(TAG, "设置动态测量设置  onComplete");
                if (testModeListener != null) {
                    DraraLorManager.getInstance().removeListener(testModeListener);
                    testModeListener = null;
                }
            }

            @Override
            public void onError(Throwable e) {
                CSLOG.e(TAG, "设置动态测量设置失敗  " + e.toString());
                // The listener is removed on error as well, because this path never reaches
                // onComplete.
                if (testModeListener != null) {
                    DraraLorManager.getInstance().removeListener(testModeListener);
                    testModeListener = null;
                }
                if (listener != null) {
                    if (e instanceof CSOkHttpError) {
                        // Device errors pass through with their own type under code 10999. Any
                        // other Throwable becomes 4100.
                        listener.onError(10999, ((CSOkHttpError) e).getType(), e.getMessage());
                    } else {
                        listener.onError(10999, 4100, e.getMessage());
                    }
                }
            }

            @Override
            public void onSubscribe(Disposable d) {
            }
        });

    }

    protected CSCmdListener syncTimeListener;

    protected CSCmdListener timeStampListener;

    protected CSCmdListener temperatureListener;

    protected CSCmdListener heartRateListener;

    protected CSCmdListener resultListener;
    /**
     * Holds the values collected for the next blood-pressure calculation. calibrate reads it and
     * replaces it with an empty bean after a successful calculation.
     */
    protected CSChangeCaliValueBean caliValue = new CSChangeCaliValueBean();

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
    protected boolean dynamicHrActive = false;   //是否在动态心率状态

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
                .flatMap(new CalibrationMapper(this, listener, config))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CSMeasureResponse>() {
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
                                    listener.onMeasuringValue(10006, new ZFMeasureResultResponse(ZFMeasureResultResponse.RESULT_TYPE_CALIBRATE_PM, caliValue));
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
                                        listener.onMeasuringValue(10006, new ZFMeasureResultResponse(ZFMeasureResultResponse.RESULT_TYPE_NIBP, sys, dia, -1, -1, -1));
                                    } else {
                                        // Data of another class reports sys, dia and the
                                        // pulse-rate slot as -2, and the other slots as -1.
                                        listener.onMeasuringValue(10006, new ZFMeasureResultResponse(ZFMeasureResultResponse.RESULT_TYPE_NIBP, -2, -2, -1, -2, -1));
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
                                            listener.onMeasuringValue(10006, new ZFMeasureResultResponse(ZFMeasureResultResponse.RESULT_TYPE_NIBP, -1, -1, -1, -1, bloodOxygenRealTimeResponse.getValue()));
                                        } else {
                                            listener.onMeasuringValue(10006, new ZFMeasureResultResponse(ZFMeasureResultResponse.RESULT_TYPE_NIBP, -1, -1, -1, -1, -2));
                                        }
                                    }
                                    break;
                                case 167:
                                    if (measureResponse.getData() != null && measureResponse.getData() instanceof ZFPulseRateRealTimeResponse) {
                                        String pulseRateStr = RangeFormat.formatValue30To240(((ZFPulseRateRealTimeResponse) measureResponse.getData()).getPulseRate());
                                        if (!"--".equals(pulseRateStr)) {
                                            listener.onMeasuringValue(10006, new ZFMeasureResultResponse(ZFMeasureResultResponse.RESULT_TYPE_NIBP, -1, -1, -1, ((ZFPulseRateRealTimeResponse) measureResponse.getData()).getPulseRate(), -1));
                                        } else {
                                            listener.onMeasuringValue(10006, new ZFMeasureResultResponse(ZFMeasureResultResponse.RESULT_TYPE_NIBP, -1, -1, -1, -2, -1));
                                        }
                                    }
                                    break;
                                case 162:
                                    if (measureResponse.getData() != null && measureResponse.getData() instanceof ZFHrRealTimeResponse) {
                                        String hrStr = RangeFormat.formatValueOrDash(((ZFHrRealTimeResponse) measureResponse.getData()).getHr());
                                        if (!"--".equals(hrStr)) {
                                            listener.onMeasuringValue(10006, new ZFMeasureResultResponse(ZFMeasureResultResponse.RESULT_TYPE_NIBP, -1, -1, ((ZFHrRealTimeResponse) measureResponse.getData()).getHr(), -1, -1));
                                        } else {
                                            listener.onMeasuringValue(10006, new ZFMeasureResultResponse(ZFMeasureResultResponse.RESULT_TYPE_NIBP, -1, -1, -2, -1, -1));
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
                .subscribeOn(Schedulers.io())
                .flatMap(new Function<Integer, ObservableSource<Integer>>() {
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
                .delay(300L, TimeUnit.MILLISECONDS)
                .flatMap(new StartMeasureMapper(this, angle))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CSMeasureResponse>() {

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
                .flatMap(new StartDynamicHrStepFunction(this, dataSource, device, time))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CSMeasureResponse>() {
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
    protected CSCmdListener syncCmdListener;
    protected CSCmdListener deviceCmdListener;
    protected ArrayList<Integer> ecgData = new ArrayList<>();
    protected boolean measureStopped = false;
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
        }).flatMap(new HeartbeatFunction(this, measureListener)).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<CSMeasureResponse>() {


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

                CSLOG.d(TAG, "测量结束  onComplete  measuring  " + false);

            }
        });


    }

    protected boolean ecgReady = false;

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
        }).flatMap(new ListenEcgFunction(this, measureListener)).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<CSMeasureResponse>() {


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
                measuring = true;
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
                        // measuring is set in the first step. If it has been cleared since, the
                        // chain completes with no command sent.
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
        }).flatMap(new HandshakeStage(this, measureListener)).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<CSMeasureResponse>() {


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

                CSLOG.d(TAG, "测量结束  onComplete  measuring  " + false);
            }
        });
    }
    protected CSCmdListener calibrateListener2;
    protected CSCmdListener calibrateListener3;
    protected boolean measureFlag = false;


    /**
     * Runs one multi-calibration measurement. It checks the device connection, then the login
     * (falling back to the cached user), then the stored calibration. It then sends the low-power
     * and start commands in turn. Every result and error reaches l under type 10008.
     */
    protected void startMultiMeasure(final CSMeasureListener l) {
        // A handle kept from an earlier run is let go before a new run starts. onSubscribe below
        // stores the handle for this run.
        if (null != disposable && !disposable.isDisposed()) {
            disposable.dispose();
            disposable = null;

        }
        //判断有没有连接设备
        //判断有没有登录
        //判断有没有标定了
        //发送是否在做低功耗测量的命令
        Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(io.reactivex.ObservableEmitter<Integer> emitter) throws Exception {
                // The retry counter starts from zero on every run.
                retryCount = 0;
                //判断是否连接设备
                if (!CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState()) {
                    emitter.onError(new CSOkHttpError(3405, "请先连接设备"));
                    return;
                }
                //判断是否登陆
                if (DraraLorAccountManager.getInstance().getLoginUserInfo() == null ||
                        0 == DraraLorAccountManager.getInstance().getLoginUserInfo().getPid()) {
                    CSUserInfo cacheUserInfo;
                    String userInfoStr = CSPreferenceSettingUtils.getUserInfo();
                    // -100 means "no failure". An empty cache, a decrypt or parse exception, a
                    // null user or pid 0 all turn it into 3424.
                    int exceptionCode = -100;
                    CSLOG.d(TAG, "用户信息密文：" + userInfoStr);
                    if (TextUtils.isEmpty(userInfoStr)) {
                        exceptionCode = 3424;
                    } else {
                        try {
                            cacheUserInfo = CSJSONParseUtil.fromJson(AesCipherUtils.decryptAes(userInfoStr, "LOGIN_USER_INFO"), CSUserInfo.class);
                            if (cacheUserInfo != null && 0 != cacheUserInfo.getPid()) {
                                DraraLorAccountManager.getInstance().updateLoginUserInfoByCache(cacheUserInfo);
                            } else {
                                exceptionCode = 3424;
                            }
                        } catch (Exception e) {
                            exceptionCode = 3424;
                            e.printStackTrace();
                        }
                    }
                    if (exceptionCode != -100) {
                        emitter.onError(new CSOkHttpError(exceptionCode, "请先登录"));
                        return;
                    }
                }
                //判断是否标定
                String key = CSMd5Utils.MD5EncodeToHexString(DraraLorAccountManager.getInstance().getLoginUserInfo().getPid() + "");
                CSLOG.d(TAG, "get co pid=" + DraraLorAccountManager.getInstance().getLoginUserInfo().getPid() + "   key=" + key);
                String tmpCo = CSPreferenceSettingUtils.getUserCalibrateInfo(key);
                // An empty stored value or an empty decryption gives 3430. A decryption that
                // throws gives 3495.
                if (TextUtils.isEmpty(tmpCo)) {
                    emitter.onError(new CSOkHttpError(3430, "标定值非法或者不存在"));
                    return;
                } else {
                    try {
                        String decy = AesCipherUtils.decryptAes(tmpCo, DraraLorAccountManager.getInstance().getLoginUserInfo().getPid() + "");
                        CSLOG.d(TAG, "get tmpCo=" + tmpCo + "     decy=" + decy);
                        if (TextUtils.isEmpty(decy)) {
                            emitter.onError(new CSOkHttpError(3430, "标定值非法或者不存在"));
                            return;
                        }
                    } catch (Exception e) {
                        emitter.onError(new CSOkHttpError(3495, "之前缓存标定信息非法，请重新标定"));
                        return;
                    }
                }
                // Data from a previous run is dropped. A list that is null is created again.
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

                measureFlag = false;
                if (lowPowerListener != null) {
                    DraraLorManager.getInstance().removeListener(lowPowerListener);
                }
                ecgReady = false;
                measuring = true;
                // The value 1 is not read by the next step. Only its arrival matters.
                emitter.onNext(1);
                emitter.onComplete();
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).flatMap(new Function<Integer, ObservableSource<Integer>>() {
            @Override
            public ObservableSource<Integer> apply(Integer integer) throws Exception {
                // The old listener is removed before the field is replaced, so at most one
                // lowPowerListener stays registered.
                if (lowPowerListener != null) {
                    DraraLorManager.getInstance().removeListener(lowPowerListener);
                }
                CSLOG.d(TAG, "首先让模块退出低功耗");
                return Observable.create(new ObservableOnSubscribe<Integer>() {
                    @Override
                    public void subscribe(final io.reactivex.ObservableEmitter<Integer> emitter) throws Exception {
                        lowPowerListener = new CSCmdListener() {
                            @Override
                            public void onError(int errorCmd, int errorCode, String msg) {
                                // An error reply to command 114 or 226 ends this step just as a
                                // success does. The chain goes on either way, and the next step
                                // ignores the 6 or 7.
                                if (114 == errorCmd || 226 == errorCmd) {
                                    //如果收到低功耗命令响应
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
                        // measuring is set by the first step. When it has been cleared since,
                        // nothing is sent, the listener is never registered and the step
                        // completes with no value.
                        if (!measuring) {
                            emitter.onComplete();
                            return;
                        }
                        DraraLorManager.getInstance().addListener(lowPowerListener);
                        DraraLorManager.getInstance().sendCmd(new ZFLowPowerCmd(0, getSequence()), 300);
                    }
                });
            }
        }).delay(300, TimeUnit.MILLISECONDS).flatMap(new Function<Integer, ObservableSource<String>>() {
            @Override
            public ObservableSource<String> apply(Integer integer) throws Exception {
                if (lowPowerListener != null) {
                    DraraLorManager.getInstance().removeListener(lowPowerListener);
                }
                return Observable.create(new ObservableOnSubscribe<String>() {
                    @Override
                    public void subscribe(io.reactivex.ObservableEmitter<String> emitter) throws Exception {
                        // The calibration is read and decrypted again here. An exception or an
                        // empty stored value both end in 3495.
                        try {
                            String key = CSMd5Utils.MD5EncodeToHexString(DraraLorAccountManager.getInstance().getLoginUserInfo().getPid() + "");
                            String tmpCo = CSPreferenceSettingUtils.getUserCalibrateInfo(key);
                            if (!TextUtils.isEmpty(tmpCo)) {
                                String org = AesCipherUtils.decryptAes(tmpCo, DraraLorAccountManager.getInstance().getLoginUserInfo().getPid() + "");
                                CSLOG.d(TAG, "解密co： " + org);
                                // The decrypted calibration is passed on unchanged to the
                                // start-measure step.
                                emitter.onNext(org);
                                return;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        emitter.onError(new CSOkHttpError(3495, "获取缓存用户标定信息数据失败"));
                    }
                });
            }
        }).flatMap(new Function<String, ObservableSource<String>>() {
            @Override
            public ObservableSource<String> apply(final String co) throws Exception {
                if (lowPowerListener != null) {
                    DraraLorManager.getInstance().removeListener(lowPowerListener);
                }
                return Observable.create(new ObservableOnSubscribe<String>() {
                    @Override
                    public void subscribe(final io.reactivex.ObservableEmitter<String> emitter) throws Exception {
                        lowPowerListener = new CSCmdListener() {
                            @Override
                            public void onError(int errorCmd, int errorCode, String msg) {
                                // An error reply to command 16 or 144 fails the whole run with the
                                // device's own code and message.
                                if (16 == errorCmd || 144 == errorCmd) {
                                    emitter.onError(new CSOkHttpError(errorCode, msg));
                                }
                            }

                            @Override
                            public void onSuccess(int cmd, Object object) {
                                // Only a success reply to command 16 passes the calibration on to
                                // NibpCalibrationStarter.
                                if (16 == cmd) {
                                    CSLOG.d(TAG, "收到开启多标定测量命令");
                                    emitter.onNext(co);
                                    emitter.onComplete();
                                }
                            }
                        };
                        DraraLorManager.getInstance().addListener(lowPowerListener);
                        // If measuring was cleared while the earlier steps ran, the start command
                        // is not sent and the step completes with no value.
                        if (measuring) {
                            CSLOG.d(TAG, "开始多标定测量");
                            DraraLorManager.getInstance().sendCmd(new ZFStartMeasureCmd(4, getSequence()), 3000);
                        } else {
                            emitter.onComplete();
                        }
                    }
                });
            }
        }).flatMap(new NibpCalibrationStarter(this, l)).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Observer<CSMeasureResponse>() {
            @Override
            public void onSubscribe(Disposable d) {
                // The handle is kept so that the next call can release this run.
                disposable = d;
            }

            @Override
            public void onNext(CSMeasureResponse response) {
                notifyMeasureResult(l, response, 10008);
            }

            @Override
            public void onError(Throwable e) {
                CSLOG.d(TAG, "测量出错了  " + e.toString());
                // Any failure not raised as CSOkHttpError is reported with code 4100.
                measuring = false;
                if (l != null) {
                    if (e instanceof CSOkHttpError) {
                        l.onError(10008, ((CSOkHttpError) e).getType(), e.getMessage());
                    } else {
                        l.onError(10008, 4100, e.getMessage());
                    }
                }
                // The shared listener is removed on error and on completion, so none stays
                // registered once the run is over.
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
    protected CSCmdListener batteryListener;   // 设置模块退出低功耗电量指令listener
    protected CSCmdListener calibrateListenerP;
    protected CSCmdListener calibrateListenerX;

    /**
     * 开启多标定采集
     */
    protected void startMultiCalibrate(final CSMeasureListener listener) {

        // Any earlier run is disposed first, so a second call replaces the first instead of
        // running alongside it.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
            disposable = null;
        }
        Observable.create(new ObservableOnSubscribe<Integer>() {

            @Override
            public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
                retryCount = 0;
                if (!CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState()) {
                    emitter.onError(new CSOkHttpError(3405, "请先连接设备"));
                    return;
                }


                // With no logged-in user, or a pid of 0, the encrypted user info in preferences is
                // used instead. If it is missing, cannot be decrypted or parsed, or holds pid 0,
                // the run fails with 3424.
                if (DraraLorAccountManager.getInstance().getLoginUserInfo() == null || 0 == DraraLorAccountManager.getInstance().getLoginUserInfo().getPid()) {

                    String cipherStr = CSPreferenceSettingUtils.getUserInfo();
                    CSLOG.d(TAG, "用户信息密文：" + cipherStr);
                    boolean errorFlag = false;
                    if (!TextUtils.isEmpty(cipherStr)) {

                        try {
                            CSUserInfo csUserInfo = CSJSONParseUtil.fromJson(AesCipherUtils
                                    .decryptAes(cipherStr, "YOUR_LOGIN_USER_INFO_KEY"), CSUserInfo.class);
                            if (null != csUserInfo && 0 != csUserInfo.getPid()) {
                                DraraLorAccountManager.getInstance().updateLoginUserInfoByCache(csUserInfo);
                            } else {
                                errorFlag = true;
                            }

                        } catch (Exception e) {
                            errorFlag = true;
                            e.printStackTrace();
                        }
                    } else {
                        errorFlag = true;
                    }
                    if (errorFlag) {
                        emitter.onError(new CSOkHttpError(3424, "请先登录"));
                        return;
                    }

                }


                // This key is only logged here. The steps below compute the same MD5 again.
                String key = CSMd5Utils.
                        MD5EncodeToHexString(DraraLorAccountManager.getInstance().getLoginUserInfo().getPid() + "");
                CSLOG.d(TAG, "get co pid=" + DraraLorAccountManager.getInstance().getLoginUserInfo().getPid() + "   key=" + key);
                if (lowPowerListener != null) {
                    DraraLorManager.getInstance().removeListener(lowPowerListener);
                }
                // measuring is set only after the connection and login checks pass, and the device
                // commands below are sent only while it is true.
                measuring = true;

                emitter.onNext(1);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io()).flatMap(new Function<Integer, ObservableSource<Integer>>() {

            @Override
            public ObservableSource<Integer> apply(Integer integer) throws Exception {
                if (lowPowerListener != null) {
                    DraraLorManager.getInstance().removeListener(lowPowerListener);
                }
                CSLOG.d(TAG, "首先让模块退出低功耗");
                return Observable.create(new ObservableOnSubscribe<Integer>() {
                    @Override
                    public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
                        // Error and success for command types 114 and 226 both move the chain on,
                        // with 6 and 7 respectively. The next step ignores that value, so a failed
                        // low-power exit does not stop calibration.
                        lowPowerListener = new CSCmdListener() {

                            @Override
                            public void onError(int cmdType, int errorCode, String describe) {
                                if (114 == cmdType || 226 == cmdType) {

                                    emitter.onNext(6);
                                    emitter.onComplete();
                                }
                            }

                            @Override
                            public void onSuccess(int cmdType, Object success) {
                                if (114 == cmdType || 226 == cmdType) {

                                    emitter.onNext(7);
                                    emitter.onComplete();

                                }
                            }
                        };
                        // If measuring was cleared in the meantime, this step completes without
                        // emitting. No command is sent and the later steps receive nothing.
                        if (measuring) {
                            DraraLorManager.getInstance().addListener(lowPowerListener);
                            DraraLorManager.getInstance().sendCmd(new ZFLowPowerCmd(0, getSequence()), 300L);
                            return;
                        }
                        emitter.onComplete();
                    }
                });
            }
        }).delay(300L, TimeUnit.MILLISECONDS).flatMap(new Function<Integer, ObservableSource<String>>() {

            @Override
            public ObservableSource<String> apply(Integer integer) throws Exception {
                if (lowPowerListener != null) {
                    DraraLorManager.getInstance().removeListener(lowPowerListener);
                }
                // The calibration cache is keyed by the MD5 hex of the login pid and decrypted
                // with the pid string itself. If that cache is empty, calibration info is fetched
                // first, and then the cache is read again.
                String coString = CSPreferenceSettingUtils.getUserCalibrateInfo(
                        CSMd5Utils.MD5EncodeToHexString(
                                DraraLorAccountManager.getInstance().getLoginUserInfo().getPid() + ""));

                if (TextUtils.isEmpty(coString)) {
                    CSCalibrateInfo csCalibrateInfo = new CSCalibrateInfo();
                    csCalibrateInfo.setSendDevice(true);
                    csCalibrateInfo.setCalibrateType(2);
                    // Data sources 421, 422 and 444 are the finger box. They get encrypt type 2,
                    // and every other source gets type 1.
                    if (CSDeviceInfo.DEVICE_SOURCE_R1MC != CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDataSource() &&
                            CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDataSource() != CSDeviceInfo.DEVICE_SOURCE_R1MC_ECG &&
                            CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDataSource() != CSDeviceInfo.DEVICE_SOURCE_LIANDAI) {
                        csCalibrateInfo.setEncryptType(1);
                    } else {
                        // 手指盒子
                        csCalibrateInfo.setEncryptType(2);
                    }
                    csCalibrateInfo.setData_source(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDataSource());
                    // The SN sent depends on the same three data sources as the encrypt type, so
                    // any change to that list must be made in both checks.
                    if (csCalibrateInfo.getData_source() != CSDeviceInfo.DEVICE_SOURCE_R1MC &&
                            csCalibrateInfo.getData_source() != CSDeviceInfo.DEVICE_SOURCE_R1MC_ECG &&
                            csCalibrateInfo.getData_source() != CSDeviceInfo.DEVICE_SOURCE_LIANDAI) {
                        csCalibrateInfo.setSn("R1W20201000003");
                    } else {
                        //如果握手是手指盒子的话，SN号传递 R1W20201000002
                        csCalibrateInfo.setSn("R1W20201000002");
                    }


                    // The CSUserInfo returned by the fetch is not used. Only the cache, read again
                    // afterwards, decides the result, and if it is still empty or cannot be
                    // decrypted the chain fails with 3495.
                    return CalibrationManager.getInstance().fetchCalibrateInfo(csCalibrateInfo).flatMap(new Function<CSUserInfo, ObservableSource<String>>() {
                        @Override
                        public ObservableSource<String> apply(CSUserInfo csCoInfo) throws Exception {
                            return Observable.create(new ObservableOnSubscribe<String>() {

                                @Override
                                public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                                    try {
                                        String co = CSPreferenceSettingUtils.getUserCalibrateInfo(
                                                CSMd5Utils.MD5EncodeToHexString(
                                                        DraraLorAccountManager.getInstance().getLoginUserInfo().getPid() + ""));
                                        if (!TextUtils.isEmpty(co)) {
                                            co = AesCipherUtils.decryptAes(co, DraraLorAccountManager.getInstance().getLoginUserInfo().getPid() + "");
                                            CSLOG.d(TAG, "解密co： " + co);
                                            emitter.onNext(co);
                                            emitter.onComplete();   // the run reports its success only once every step has ended
                                            return;
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    emitter.onError(new CSOkHttpError(3495, "获取缓存用户标定信息数据失败"));
                                }
                            });
                        }
                    });
                }
                return Observable.create(new ObservableOnSubscribe<String>() {

                    @Override
                    public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                        try {
                            String co = CSPreferenceSettingUtils.getUserCalibrateInfo(
                                    CSMd5Utils.MD5EncodeToHexString(
                                            DraraLorAccountManager.getInstance().getLoginUserInfo().getPid() + ""));
                            if (!TextUtils.isEmpty(co)) {
                                co = AesCipherUtils.decryptAes(co, DraraLorAccountManager.getInstance().getLoginUserInfo().getPid() + "");
                                CSLOG.d(TAG, "解密co： " + co);
                                emitter.onNext(co);
                                emitter.onComplete();   // the run reports its success only once every step has ended
                                return;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        emitter.onError(new CSOkHttpError(3495, "获取缓存用户标定信息数据失败"));
                    }
                });
            }
        }).flatMap(new Function<String, ObservableSource<String>>() {

            @Override
            public ObservableSource<String> apply(final String s) throws Exception {
                if (lowPowerListener != null) {
                    DraraLorManager.getInstance().removeListener(lowPowerListener);
                }
                return Observable.create(new ObservableOnSubscribe<String>() {

                    @Override
                    public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                        // This reuses the lowPowerListener field. The previous step's listener was
                        // removed just above, so only one command listener from this flow is
                        // registered at a time.
                        lowPowerListener = new CSCmdListener() {

                            @Override
                            public void onError(int cmdType, int errorCode, String describe) {
                                // An error on command type 16 or 144 fails the whole chain with
                                // the device's own error code and description.
                                if (16 == cmdType || 144 == cmdType) {
                                    emitter.onError(new CSOkHttpError(errorCode, describe));
                                }

                            }

                            @Override
                            public void onSuccess(int cmdType, Object success) {
                                // Only success on command type 16 continues, and it passes on the
                                // decrypted calibration data from the previous step, not the
                                // device reply.
                                if (16 == cmdType) {
                                    CSLOG.d(TAG, "收到开启多标定测量不返回命令");
                                    // 这里必须传递Co过来了
                                    emitter.onNext(s);
                                    emitter.onComplete();
                                }

                            }
                        };
                        DraraLorManager.getInstance().addListener(lowPowerListener);
                        if (measuring) {
                            CSLOG.d(TAG, "开始多标定测量不返回");
                            // The start measure command uses a 3000 ms timeout, while the
                            // low-power command uses 300 ms.
                            DraraLorManager.getInstance().sendCmd(new ZFStartMeasureCmd(15, getSequence()), 3000L);
                            return;
                        }
                        emitter.onComplete();
                    }
                });


            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<String>() {
            @Override
            public void onSubscribe(Disposable d) {
                // The subscription is kept so the next call can dispose this run.
                disposable = d;
            }

            @Override
            public void onNext(String s) {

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
                if (lowPowerListener != null) {
                    DraraLorManager.getInstance().removeListener(lowPowerListener);
                    lowPowerListener = null;
                }

            }

            @Override
            public void onComplete() {
                measuring = false;
                if (null != listener) {
                    listener.onSuccess(10008, "开启成功了");
                }

                // 移除命令监听
                if (null != lowPowerListener) {
                    DraraLorManager.getInstance().removeListener(lowPowerListener);
                    lowPowerListener = null;
                }

                CSLOG.d(TAG, "一键测量开启成功  onComplete");
            }
        });

    }


    /**
     * 请求退出低功耗模式，之后执行设置步骤
     */
    protected void exitLowPower(final int type, final CSBaseListener listener) {
        Observable.create(new ObservableOnSubscribe<Integer>() {

            @Override
            public void subscribe(final ObservableEmitter<Integer> emitter) throws Exception {
                // Fails with 3405 before any listener is added, so nothing needs removing on this
                // path.
                if (!CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState()) {
                    emitter.onError(new CSOkHttpError(3405, "请先连接设备"));
                    return;
                }
                // Only one battery listener may stay registered, so any listener from an earlier
                // call is removed before a new one is added.
                if (batteryListener != null) {
                    DraraLorManager.getInstance().removeListener(batteryListener);
                }
                CSLOG.d(TAG, "退出低功耗");
                batteryListener = new CSCmdListener() {
                    boolean received = false;

                    // As in startMultiCalibrate, both error and success for command types 114 and
                    // 226 lead on to the set step, so the step runs even when the device rejects
                    // the low-power command.
                    @Override
                    public void onError(int cmdType, int errorCode, String describe) {
                        if (114 == cmdType || 226 == cmdType) {
                            emitter.onNext(6);
                            emitter.onComplete();
                        }
                    }

                    @Override
                    public void onSuccess(int cmdType, Object success) {
                        if (226 == cmdType || 114 == cmdType) {
                            received = true;
                            emitter.onNext(7);
                            emitter.onComplete();
                        }
                    }
                };
                DraraLorManager.getInstance().addListener(batteryListener);
                DraraLorManager.getInstance().sendCmd(new ZFLowPowerCmd(0, getSequence()), 300L);

            }
        }).subscribeOn(Schedulers.io()).delay(300L, TimeUnit.MILLISECONDS).flatMap(new SetStepFunction(this, type)).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<CSMeasureResponse>() {

            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(CSMeasureResponse value) {
                if (null != listener) {
                    listener.onSuccess(10029, value.getData());
                }
            }

            @Override
            public void onError(Throwable e) {
                // The battery listener is removed and cleared on both error and completion. A
                // reply that arrives later therefore cannot reach this emitter.
                if (batteryListener != null) {
                    DraraLorManager.getInstance().removeListener(batteryListener);
                    batteryListener = null;
                }
                if (null != listener) {
                    // A CSOkHttpError keeps its own type, and anything else is reported as 1007.
                    if (e != null && e instanceof CSOkHttpError) {
                        listener.onError(10029, ((CSOkHttpError) e).getType(), e.getMessage());
                    } else {
                        listener.onError(10029, 1007, "停止测量失败");
                    }
                }


            }

            @Override
            public void onComplete() {
                if (batteryListener != null) {
                    DraraLorManager.getInstance().removeListener(batteryListener);
                    batteryListener = null;
                }

            }
        });

    }

    /**
     * 退出低功耗，然后开启测量
     *
     * @param csMeasureListener 测量监听器 {@link CSMeasureListener}
     */
    protected void exitLowPowerAndMeasure(final CSMeasureListener csMeasureListener) {
        // Runs the exit-low-power and start-BP-measurement steps for a measurement already flagged
        // as running. measuring is never set here, so when it is false each step completes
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
        }).subscribeOn(Schedulers.io()).flatMap(new Function<Integer, ObservableSource<Integer>>() {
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
                        if (measuring) {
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
        }).delay(300L, TimeUnit.MILLISECONDS).flatMap(new Function<Integer, ObservableSource<CSMeasureResponse>>() {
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

                        if (measuring) {
                            //开发血压测量
                            ZFStartMeasureCmd startCmd = new ZFStartMeasureCmd(15, getSequence());
                            DraraLorManager.getInstance().sendCmd(startCmd, 3000L);
                        } else {
                            emitter.onComplete();
                        }
                    }
                });
            }
        }).flatMap(new MeasureRestartMapper(this, csMeasureListener))
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<CSMeasureResponse>() {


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
                measuring = false;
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
                measuring = false;
                if (null != lowPowerListener) {
                    DraraLorManager.getInstance().removeListener(lowPowerListener);
                    lowPowerListener = null;
                }
                CSLOG.d(TAG, "测量结束  onComplete  isStartMeasureIng  false");
            }
        });
    }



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
                extraValues.clear();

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
                measuring = true;
                emitter.onNext(1);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io()).flatMap(new Function<Integer, ObservableSource<Integer>>() {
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

                        if (measuring) {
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
        }).delay(300L, TimeUnit.MILLISECONDS).flatMap(new CalibrateUserInfoMapper(this, calibrateInfo, csMeasureListener, measureType))
                .delay(100L, TimeUnit.MILLISECONDS).flatMap(new CalibrateStage(this, csMeasureListener, measureType, calibrateInfo))
                .delay(50L, TimeUnit.MILLISECONDS).flatMap(new Function<CSCalibrateInfo, ObservableSource<CSCalibrateInfo>>() {
            @Override
            public ObservableSource<CSCalibrateInfo> apply(CSCalibrateInfo csCalibrateInfo) throws Exception {
                if (null != lowPowerListener) {
                    DraraLorManager.getInstance().removeListener(lowPowerListener);
                }

                // The idle check runs only for data sources 466, 474 and 476 and never for product
                // tests. Every other case passes csCalibrateInfo straight through.
                if (!calibrateInfo.isProductTest() && (CSDeviceInfo.DEVICE_SOURCE_JIAHE_PHONE_STICKER_LOCAL == CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDataSource()
                        || CSDeviceInfo.DEVICE_SOURCE_LIANREN_TAG == CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDataSource()
                        || CSDeviceInfo.DEVICE_SOURCE_SUANHUA_TAG == CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDataSource())) {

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
                                        if (null != workState && workState.getWorkState() == ZFWorkStateResponse.NIBP_WORK_STATE_STANDBY) {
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
                            if (measuring) {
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
        }).flatMap(new Function<CSCalibrateInfo, ObservableSource<CSMeasureResponse>>() {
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
                        if (measuring) {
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
        }).flatMap(new CalibrationStarter(this, measureType, calibrateInfo, csMeasureListener)).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<CSMeasureResponse>() {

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
                measuring = false;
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
                measuring = false;
                if (null != lowPowerListener) {
                    DraraLorManager.getInstance().removeListener(lowPowerListener);
                    lowPowerListener = null;
                }
                CSLOG.d(TAG, "测量结束  onComplete");
            }
        });

    }


    protected String defaultPco = "";

    protected CSCmdListener calibrateListenerS;
    protected CSCmdListener calibrateListenerU;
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
        }).subscribeOn(Schedulers.io()).delay(50, TimeUnit.MILLISECONDS).flatMap(new Function<Integer, ObservableSource<CSMeasureResponse>>() {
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
        }).flatMap(new ReceiveMeasureMapper(this, listener)).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<CSMeasureResponse>() {
            // The listener is called here without a null check, so a caller needs to pass a
            // non-null listener before any item arrives. Unknown type codes fall to default and
            // are dropped.
            @Override
            public void onNext(CSMeasureResponse csMeasureResponse) {
                switch (csMeasureResponse.getType()) {
                    case 145:
                        if (csMeasureResponse.getData() != null) {
                            listener.onMeasuringValue(10008, new ZFMeasureResultResponse(ZFMeasureResultResponse.RESULT_TYPE_CALIBRATE_PM, csMeasureResponse.getData()));
                        }
                        break;

                    case 161:
                        if (csMeasureResponse.getData() != null && csMeasureResponse.getData() instanceof ZFEcgLeadStateResponse) {
                            ZFEcgLeadStateResponse response = (ZFEcgLeadStateResponse) csMeasureResponse.getData();
                            // The lead flag is 0 only when all four leads (LL, LA, RA, V) report
                            // 0. The overload flag is 1 if any of the three ECG channels reports a
                            // nonzero overload. For example, LA=1 with the others 0 gives lead 1;
                            // overload 0,0,2 gives overload 1.
                            listener.onMeasuringValue(10008, new ZFMeasureResultResponse(ZFMeasureResultResponse.RESULT_TYPE_ECG_LEAD_STATUS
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
                            listener.onMeasuringValue(10008, new ZFMeasureResultResponse(ZFMeasureResultResponse.RESULT_TYPE_NIBP, -1, -1, -1, ((ZFPulseRateRealTimeResponse) csMeasureResponse.getData()).getPulseRate(), -1));
                        }
                        break;

                    case 162:
                        if (csMeasureResponse.getData() != null && csMeasureResponse.getData() instanceof ZFHrRealTimeResponse) {
                            listener.onMeasuringValue(10008, new ZFMeasureResultResponse(ZFMeasureResultResponse.RESULT_TYPE_NIBP, -1, -1, ((ZFHrRealTimeResponse) csMeasureResponse.getData()).getHr(), -1, -1));
                        }
                        break;

                    case 171:
                        if (csMeasureResponse.getData() != null && csMeasureResponse.getData() instanceof ZFBloodOxygenDeviceStatusResponse) {
                            ZFBloodOxygenDeviceStatusResponse response = (ZFBloodOxygenDeviceStatusResponse) csMeasureResponse.getData();
                            // The state flag is 1 if either the finger state or the device state
                            // equals 1. The exception type is passed through unchanged.
                            listener.onMeasuringValue(10008, new ZFMeasureResultResponse(ZFMeasureResultResponse.RESULT_TYPE_BLOOD_OXYGEN_DEVICE_STATUS
                                    , (response.getFingerState() == 1 || response.getState() == 1) ? 1 : 0, 0, 0,
                                    response.getExceptionType()));
                        }
                        break;
                    case 169:
                        if (csMeasureResponse.getData() != null && csMeasureResponse.getData() instanceof ZFBloodOxygenRealTimeResponse) {
                            ZFBloodOxygenRealTimeResponse response = (ZFBloodOxygenRealTimeResponse) csMeasureResponse.getData();
                            listener.onMeasuringValue(10008, new ZFMeasureResultResponse(ZFMeasureResultResponse.RESULT_TYPE_NIBP, -1, -1, -1, -1, response.getValue()));
                        }
                        break;
                    // Unlike the other cases, a payload that is missing or of another type still
                    // produces an update, with -2 in the sbp, dbp and pulse-rate slots.
                    case 176:
                        if (csMeasureResponse.getData() != null && csMeasureResponse.getData() instanceof ZFBpRealTimeResponse) {
                            ZFBpRealTimeResponse response = (ZFBpRealTimeResponse) csMeasureResponse.getData();
                            int sbp = response.getSys();
                            int dbp = response.getDia();
                            listener.onMeasuringValue(10008, new ZFMeasureResultResponse(ZFMeasureResultResponse.RESULT_TYPE_NIBP, sbp, dbp, -1, -1, -1));
                        } else {
                            listener.onMeasuringValue(10008, new ZFMeasureResultResponse(ZFMeasureResultResponse.RESULT_TYPE_NIBP, -2, -2, -1, -2, -1));
                        }
                        break;
                    case 189:
                        if (csMeasureResponse.getData() != null) {
                            listener.onMeasuringValue(10008, new ZFMeasureResultResponse(ZFMeasureResultResponse.RESULT_TYPE_TEMPERATURE, csMeasureResponse.getData()));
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
                            listener.onMeasuringValue(10008, new ZFMeasureResultResponse(ZFMeasureResultResponse.RESULT_TYPE_EVALUATION_REPORT, response));
                        }
                        break;
                    case 152:
                        if (csMeasureResponse.getData() != null && csMeasureResponse.getData() instanceof ZFHrvResultBean) {
                            ZFHrvResultBean response = (ZFHrvResultBean) csMeasureResponse.getData();
                            listener.onMeasuringValue(10008, new ZFMeasureResultResponse(ZFMeasureResultResponse.RESULT_TYPE_HRV, response));
                        }
                        break;
                    case 157:
                        if (csMeasureResponse.getData() != null && csMeasureResponse.getData() instanceof Integer) {
                            listener.onMeasuringValue(10008, new ZFMeasureResultResponse(ZFMeasureResultResponse.RESULT_TYPE_RESPIRATORY_RATE, (Integer) csMeasureResponse.getData()));
                        }
                        break;
                    case 163:
                        if (csMeasureResponse.getData() != null && csMeasureResponse.getData() instanceof Integer) {
                            listener.onMeasuringValue(10008, new ZFMeasureResultResponse(ZFMeasureResultResponse.RESULT_TYPE_ECG_RHYTHM, (Integer) csMeasureResponse.getData()));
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
        }).subscribeOn(Schedulers.io()).delay(50, TimeUnit.MILLISECONDS).flatMap(new Function<Integer, ObservableSource<CSMeasureResponse>>() {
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
        }).flatMap(new ListenMeasureFunction(this, listener)).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<CSMeasureResponse>() {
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
        }).subscribeOn(Schedulers.io()).flatMap(new Function<Integer, ObservableSource<Integer>>() {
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
        }).delay(300, TimeUnit.MILLISECONDS).flatMap(new TempMeasureStarter(this, listener, measureMode)).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<CSMeasureResponse>() {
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
    protected CSCmdListener calibrateListenerF;

    protected long lastStopTime = 0L;

    /**
     * 退出低功耗：发送动态心率和计步命令，命令成功即认为已退出低功耗
     */
    protected void exitLowPowerMode(final CSBaseListener listener) {
        Observable.create(new ObservableOnSubscribe<CSMeasureResponse>() {
            @Override
            public void subscribe(final ObservableEmitter<CSMeasureResponse> emitter) throws Exception {


                // The connection is checked before any listener is registered, so this early error
                // leaves nothing new to unregister.
                final boolean connectState = CSConnectDeviceManager.getInstance()
                        .getConnectCSDeviceInfo().isConnectState();
                if (!connectState) {
                    emitter.onError(new CSOkHttpError(3405, "请先连接设备"));
                    return;
                }
                // Drop the previous handler before replacing it, so a repeated call never leaves
                // two handlers answering the same command-20 reply.
                if (null != calibrateListenerF) {
                    DraraLorManager.getInstance().removeListener(calibrateListenerF);
                }
                CSLOG.d(TAG, "退出低功耗");
                calibrateListenerF = new CSCmdListener() {
                    @Override
                    public void onError(int cmd, int errorCode, String errorMsg) {
                        // Only replies for command 20 end the request. Replies for other commands
                        // are ignored here.
                        if (20 == cmd) {
                            emitter.onError(new CSOkHttpError(errorCode, errorMsg));
                        }
                    }

                    @Override
                    public void onSuccess(int cmd, Object data) {
                        if (20 == cmd) {
                            // A successful command-20 reply is the sign that dynamic heart rate
                            // has stopped, so the flag is cleared first.
                            dynamicHrActive = false ;
                            CSLOG.d(TAG, "停止計步和動態心率成功");
                            // The data is always an empty string. Callers receive "" through
                            // onSuccess(10027, ...).
                            emitter.onNext(new CSMeasureResponse(147, ""));
                            emitter.onComplete();

                        }
                    }
                };
                // The listener is registered before the command is sent, so even an immediate
                // reply is caught.
                DraraLorManager.getInstance().addListener(calibrateListenerF);
                DraraLorManager.getInstance().sendCmd(new ZFStartMeasureDynamicHrAndStepCmd(ZFStartMeasureDynamicHrAndStepCmd.STOP_DYNAMIC_HEART, 0, 5, getSequence()), 3000L);
            }
        }).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Observer<CSMeasureResponse>() {
            @Override
            public void onSubscribe(Disposable bt_2) {

            }


            @Override
            public void onNext(CSMeasureResponse csMeasureResponse) {
                if (null != listener) {
                    listener.onSuccess(10027, csMeasureResponse.getData());
                }
            }

            @Override
            public void onError(Throwable e) {
                // The handler is removed and nulled on both error and completion, so the next call
                // starts with none registered.
                if (null != calibrateListenerF) {
                    DraraLorManager.getInstance().removeListener(calibrateListenerF);
                    calibrateListenerF = null;
                }
                if (null != listener) {
                    // Errors of any other type are reported as code 1007.
                    if (null != e && e instanceof CSOkHttpError) {
                        listener.onError(10027, ((CSOkHttpError) e).getType(), e.getMessage());
                    } else {
                        listener.onError(10027, 1007, "停止测量失败");
                    }
                }

            }

            @Override
            public void onComplete() {
                if (null != calibrateListenerF) {
                    DraraLorManager.getInstance().removeListener(calibrateListenerF);
                    calibrateListenerF = null;
                }
            }
        });
    }

    /**
     * 停止测量 根据指定的测量类型 和 停止的原因
     */
    protected void stopMeasureByType(int type, int stopType, final CSBaseListener listener) {
        CSLOG.d(TAG, " stopMeasureByType  type=  " + type + "    stopType=" + stopType + "  ");
        Observable.create(new StopMeasureSubscriber(this, type, stopType))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Observer<CSMeasureResponse>() {
                    @Override
                    public void onSubscribe(Disposable bt_2) {
                        calibrateSubscription = bt_2;
                    }

                    @Override
                    public void onNext(CSMeasureResponse response) {
                        // A response with null data is dropped, and the caller gets no success
                        // callback for it.
                        if (null != listener && null != response && null != response.getData()) {
                            listener.onSuccess(10021, response.getData());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (null != listener) {
                            if (null != e && e instanceof CSOkHttpError) {
                                listener.onError(10021, ((CSOkHttpError) e).getType(), e.getMessage());
                            } else {
                                listener.onError(10021, 1007, "停止测量失败");
                            }
                        }
                        // Error and completion both remove measureCmdListener and clear
                        // calibrateRunning, so state resets however the stop ends.
                        if (null != measureCmdListener) {
                            DraraLorManager.getInstance().removeListener(measureCmdListener);
                            measureCmdListener = null;
                        }
                        calibrateRunning = false ;

                    }

                    @Override
                    public void onComplete() {
                        if (null != measureCmdListener) {
                            DraraLorManager.getInstance().removeListener(measureCmdListener);
                            measureCmdListener = null;
                        }
                        calibrateRunning  = false ;
                    }
                });

    }
    protected CSCmdListener stopMeasureListener;
    protected CSCmdListener measureDataListener;
    protected CSCmdListener measureResultListener;
    protected CSCmdListener deviceInfoListener;
    protected CSCmdListener settingListener;
    protected CSCmdListener bindListener;
    protected CSCmdListener timeSyncListener;
    protected CSCmdListener syncIndexListener;
    protected CSCmdListener configListener;
    protected CSCmdListener waveListener;
    protected CSCmdListener alarmListener;
    protected CSCmdListener firmwareListener;
    protected CSCmdListener switchListener;
    protected ArrayList<Integer> valueList = new ArrayList<>();


    /**
     * Runs a device data sync as a chain of request and reply steps. Every value goes to
     * onMeasuringValue, and the end goes to onSuccess or onError, all under 10039.
     */
    protected void startSync(CSMeasureListener measureListener, int type) {

        // The body runs on an io thread, and the observer below runs on the main thread.
        Observable.create(new ObservableOnSubscribe<CSMeasureResponse>() {
            @Override
            public void subscribe(final ObservableEmitter<CSMeasureResponse> e) throws Exception { //对象，通过e发送事件
                // Without a connected device the sync fails at once with 3405 and registers no
                // listener.
                if (!CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState()) {
                    e.onError(new CSOkHttpError(3405, "请先连接设备"));
                    return;
                }
                //移除观察者
                if (null != stepListener) {
                    // Only one sync listener is registered at a time. A new call detaches the
                    // listener of an earlier sync that is still running, so that sync gets no more
                    // device replies.
                    DraraLorManager.getInstance().removeListener(stepListener);
                }

                // Each call builds a new listener, so every field below starts fresh for one sync
                // run. The hr/step flow (150) and the temperature flow (190) share receivedBits,
                // startTime and interval, so their packages must not interleave.
                stepListener = new CSCmdListener() {
                    private long startTime;
                    private int interval;
                    int retryCount = 0;
                    ArrayList<ZFDynamicHrAndStepBeanResponse> hrAndSteps;
                    ArrayList<DynamicTemperatureBean> temps;
                    //按位记录已收到的分包
                    protected volatile int receivedBits;
                    ZFSportDataResponse sportData;
                    ZFSyncDynamicNibpInfoResponse nibpInfo;

                    /**
                     * 临时的睡眠列表，因为存在多个的可能性
                     */
                    ArrayList<ZFSleepTestResponse> sleepTests = new ArrayList<>();
                    // These hold one sleep batch. They are reset at each 230 header.
                    ArrayList<ZFBatchDataResponse> sleepDetails = new ArrayList<>();
                    long sleepStartTs = 0;
                    long sleepEndTs = 0;
                    String userId = "";
                    long sleepTs = 0;
                    long srts = 0;
                    long qrts = 0;
                    long ydts = 0;
                    int soberNumber = 0;


                    ArrayList<ZFSleepDataResponse> sleepDatas = new ArrayList<>();
                    ArrayList<ZFSportDataResponse> sportDatas = new ArrayList<>();

                    @Override
                    public void onError(int cmd, int type, String error) {

                        //同步相关命令的错误
                        if (cmd == 254 || cmd == 193 || cmd == 67 || cmd == 71 || cmd == 194 || cmd == 202
                                || cmd == 242 || cmd == 244 || cmd == 243 || cmd == 245 || cmd == 205
                                || cmd == 206 || cmd == 150 || cmd == 207 || cmd == 156) {

                            //最多重试3次
                            if (type == 102) {
                                // retryCount counts consecutive retries. Only some success cases
                                // reset it to 0; 150, the sleep, sport and nibp header cases do
                                // not. The fourth failure in a row ends the sync.
                                if (retryCount < 3) {
                                    retryCount++;
                                    try {
                                        // A retry asks again with index 0. If the SDK is not
                                        // initialised, the exception is only printed, but the
                                        // retry still counts.
                                        DraraLorManager.getInstance().sendCmd(new ZFSendSyncIndexCmd(0, getSequence()), 3000);
                                    } catch (CSNoInitException e1) {
                                        e1.printStackTrace();
                                    }
                                    return;
                                }
                            }

                            e.onError(new CSOkHttpError(type, error, null));
                        }

                    }

                    @Override
                    public void onSuccess(int cmd, Object response) {
                        try {
                            switch (cmd) {

                                // 207 and 156 both carry a drink report. The ack uses its own
                                // index.
                                case 207:
                                case 156: {
                                    retryCount = 0;
                                    DrinkReport acupuncturePointResponse = (DrinkReport) response;
                                    e.onNext(new CSMeasureResponse(CSBaseMeasureConfig.CS_MEASURE_RESULT_TYPE_DRINK_INDEX_RESULT, acupuncturePointResponse));
                                    CSLOG.d("SYNC", "drinkReport=" + acupuncturePointResponse.toString());
                                    DraraLorManager.getInstance().sendCmd(new ZFSendSyncIndexCmd(acupuncturePointResponse.getIndex(), getSequence()), 4 * 1000);
                                    return;
                                }
                                case 232:
                                case 246: {
                                    // A null list sends no ack, so the device gets no request for
                                    // the next part.
                                    if (response == null) {
                                        return;
                                    }
                                    int requestId = 0;
                                    try {
                                        ArrayList<ZFSleepTestResponse> list = (ArrayList<ZFSleepTestResponse>) response;
                                        sleepTests.addAll(list);
                                        // An empty list throws here and is caught, so the ack
                                        // below goes out with index 0. The ArrayList cast checks
                                        // only the raw type. Elements are checked when they are
                                        // read.
                                        requestId = list.get(0).getIndex();
                                    } catch (Exception e) {
                                        // Inside this catch, e is the exception, not the emitter.
                                        e.printStackTrace();
                                    }
                                    try {
                                        DraraLorManager.getInstance().sendCmd(new ZFSendSyncIndexCmd(requestId, getSequence()), 3000);
                                    } catch (Exception e2) {

                                        e.onError(new CSOkHttpError(108, "接收结果数据异常"));
                                    }
                                }
                                break;
                                // Sleep tests collected from the 232, 246 and 254 replies are
                                // merged and emitted, and then the stream completes.
                                case 194: {
                                    e.onNext(new CSMeasureResponse(CSBaseMeasureConfig.CS_MEASURE_RESULT_TYPE_SLEEP_DATA, mergeSleepData(sleepTests)));
                                    e.onComplete();
                                }
                                break;
                                // A new batch resets every per-batch value before reading the
                                // header. A reply of another type leaves them zero or empty, and
                                // the sync still moves on.
                                case 230: {
                                    // A new list is created rather than clearing the old one, so a
                                    // record stored at 231 keeps its own details.
                                    sleepDetails = new ArrayList<>();
                                    sleepStartTs = 0;
                                    sleepEndTs = 0;
                                    userId = "";
                                    sleepTs = 0;
                                    srts = 0;
                                    qrts = 0;
                                    ydts = 0;
                                    soberNumber = 0;
                                    if (response != null && response instanceof ZFBatchDataResponse) {
                                        ZFBatchDataResponse batchDataResponse = (ZFBatchDataResponse) response;
                                        userId = batchDataResponse.getUserId();
                                        sleepStartTs = batchDataResponse.getSts();
                                        sleepEndTs = batchDataResponse.getEts();
                                        sleepTs = batchDataResponse.getTs();
                                        CSLOG.d(TAG, "睡眠开始：" + CSDateFormatUtil.format(sleepStartTs, "yyyy-MM-dd HH:mm:ss") + "   结束：" + CSDateFormatUtil.format(sleepEndTs, "yyyy-MM-dd HH:mm:ss") + "  时长：" + sleepTs + "s");
                                    }
                                    DraraLorManager.getInstance().sendCmd(new ZFStartSyncDataCmd(0, getSequence()), 3000);
                                }
                                break;
                                case 231: {
                                    CSLOG.d("SYNC", "CODE_RECEIVE_SYNC_END_BATCH_INFO sleepDatas.size=" + (sleepDetails != null ? sleepDetails.toString() : "error"));
                                    ZFSleepDataResponse tmpMainSleepData = new ZFSleepDataResponse();
                                    tmpMainSleepData.setSrts(srts);
                                    tmpMainSleepData.setQrts(qrts);
                                    tmpMainSleepData.setYdts(ydts);
                                    tmpMainSleepData.setSoberNumber(soberNumber);
                                    tmpMainSleepData.setTs(sleepTs);
                                    tmpMainSleepData.setSts(sleepStartTs);
                                    tmpMainSleepData.setEts(sleepEndTs);
                                    // The sleep date is the day boundary of sleepEndTs from
                                    // formatDayBeginOrEnd with flag 1, plus 1000 ms.
                                    tmpMainSleepData.setSleepDate(CSDateFormatUtil.formatDayBeginOrEnd(sleepEndTs, 1) + 1000L);
                                    tmpMainSleepData.setSleepDetails(sleepDetails);
                                    //存储在内部数据 对象
                                    CSLOG.d("SYNC", "sleep tmpMainSleepData=" + tmpMainSleepData.toString());
                                    sleepDatas.add(tmpMainSleepData);

                                    DraraLorManager.getInstance().sendCmd(new ZFEndSyncDataCmd(0, getSequence()), 3000);
                                }
                                break;
                                case 233: {
                                    // The list starts empty for each sport header and is filled by
                                    // the 235 replies.
                                    sportDatas = new ArrayList<>();
                                    // The header defaults to an empty object, so 235 can copy
                                    // fields from it even when the reply is of another type.
                                    sportData = new ZFSportDataResponse();
                                    if (response != null && response instanceof ZFSportDataResponse) {
                                        sportData = (ZFSportDataResponse) response;
                                    }
                                    CSLOG.d("SYNC", "ZFSportDataResponse=" + sportData.toString());
                                    DraraLorManager.getInstance().sendCmd(new ZFStartSyncDataCmd(0, getSequence()), 3000);
                                }
                                break;
                                case 234: {
                                    // Records collected so far for this header are emitted before
                                    // the end command is sent.
                                    e.onNext(new CSMeasureResponse(CSBaseMeasureConfig.CS_MEASURE_RESULT_TYPE_SPORT_DATA, sportDatas));
                                    DraraLorManager.getInstance().sendCmd(new ZFEndSyncDataCmd(0, getSequence()), 3000);
                                }
                                break;

                                // Sleep tests here are appended to the same list as 232 and 246,
                                // then acked with index 0.
                                case 254: {

                                    if (response != null) {
                                        ArrayList<ZFSleepTestResponse> list = (ArrayList<ZFSleepTestResponse>) response;
                                        sleepTests.addAll(list);
                                    }

                                    DraraLorManager.getInstance().sendCmd(new ZFSendSyncIndexCmd(0, getSequence()), 3000);
                                }
                                break;

                                // The stream completes after the first 235 reply, even a null one.
                                // Later device replies are then no longer handled.
                                case 235: {
                                    //如果很少，会有可能一次传过来,另外也存在一次多个的情况
                                    if (null != response) {
                                        for (Object tmpObj : (ArrayList<Object>) response) {
                                            ZFSportDataResponse zfSportDataResponse = (ZFSportDataResponse) tmpObj;
                                            // sportData is set only by a 233 reply. A 235 reply
                                            // before any 233 throws here and ends the sync with
                                            // 108.
                                            zfSportDataResponse.setUserId(sportData.getUserId());
                                            zfSportDataResponse.setSportType(sportData.getSportType());
                                            zfSportDataResponse.setSts(sportData.getSts());
                                            zfSportDataResponse.setTimeSecond(sportData.getTimeSecond());
                                            zfSportDataResponse.setStepCount(sportData.getStepCount());
                                            zfSportDataResponse.setAveHr(sportData.getAveHr());
                                            zfSportDataResponse.setLocationType(sportData.getLocationType());
                                            zfSportDataResponse.setEts(sportData.getEts());
                                            sportDatas.add(zfSportDataResponse);
                                        }
                                        CSLOG.d("SYNC", "((ArrayList<ZFSportDataResponse>)data)=" + ((ArrayList<ZFSportDataResponse>) response).toString());

                                        // The next part is requested with the index of the first
                                        // record. An empty list sends no ack.
                                        if (((ArrayList<Object>) response).size() > 0) {
                                            DraraLorManager.getInstance().sendCmd(new ZFSendSyncIndexCmd(((ZFSportDataResponse) (((ArrayList<Object>) response).get(0))).getIndex(), getSequence()), 3000);
                                        }
                                    }
                                    // 对象发送数据（成功）
                                    e.onComplete();


                                }
                                break;

                                case 237: {
                                    //获取详情列表
                                    try {
                                        // nibpInfo is cleared first, so a header of the wrong type
                                        // leaves it null and the detail and end steps skip it.
                                        nibpInfo = null;
                                        if (response != null && response instanceof ZFSyncDynamicNibpInfoResponse) {
                                            nibpInfo = (ZFSyncDynamicNibpInfoResponse) response;
                                        }
                                        DraraLorManager.getInstance().sendCmd(new ZFSendSyncIndexCmd(0, getSequence()), 3000);

                                    } catch (CSNoInitException exception) {
                                        e.onError(new CSOkHttpError(105, "未初始化导致发送命令失败", null));
                                    }
                                }
                                break;
                                // Details are kept only when the 237 header arrived with a nonzero
                                // start time. Otherwise the list is skipped and acked with index
                                // 0.
                                case 239: {
                                    //获取详情列表
                                    if (nibpInfo != null && nibpInfo.getSts() != 0) {
                                        if (response != null && response instanceof ZFSyncDynamicNibpDetailListResponse) {
                                            ZFSyncDynamicNibpDetailListResponse listResponse = (ZFSyncDynamicNibpDetailListResponse) response;
                                            if (nibpInfo.getDetails() == null) {
                                                nibpInfo.setDetails(new ArrayList<ZFSyncDynamicNibpDetailResponse>());
                                            }
                                            if (listResponse != null && listResponse.getDetails() != null && listResponse.getDetails().size() > 0) {
                                                for (ZFSyncDynamicNibpDetailResponse detailResponse : listResponse.getDetails()) {
                                                    // Each reading's time is the header start plus its
                                                    // minute offset. For example, sts = T with
                                                    // lastIntervalMin 15 gives T + 15 × 60 × 1000 = T +
                                                    // 900000 ms.
                                                    detailResponse.setSts(nibpInfo.getSts() + (detailResponse.getLastIntervalMin()) * 60 * 1000);
                                                    nibpInfo.getDetails().add(detailResponse);
                                                }
                                            }
                                            // The next list is requested with this list's index. A
                                            // reply of another type sends no ack.
                                            DraraLorManager.getInstance().sendCmd(new ZFSendSyncIndexCmd(listResponse.getIndex(), getSequence()), 3000);

                                        }
                                        return;
                                    }
                                    DraraLorManager.getInstance().sendCmd(new ZFSendSyncIndexCmd(0, getSequence()), 3000);
                                }
                                break;
                                case 238: {
                                    if (nibpInfo != null && nibpInfo.getSts() != 0) {

                                        // The record is emitted only when the header had a nonzero
                                        // start time. The ack below goes out either way.
                                        e.onNext(new CSMeasureResponse(CSBaseMeasureConfig.CS_MEASURE_TYPE_DYNAMIC, nibpInfo.clone()));
                                    }
                                    DraraLorManager.getInstance().sendCmd(new ZFSendSyncIndexCmd(0, getSequence()), 3000);
                                }
                                break;

                                case 150: {
                                    //批量 获取 动态心率 步数
                                    ZFDynamicHrAndStepResponse tmphrAndStep = (ZFDynamicHrAndStepResponse) response;
                                    int total = tmphrAndStep.getCount();
                                    int index = tmphrAndStep.getCurrent();
                                    if (index == 1) {
                                        startTime = tmphrAndStep.getTime();
                                        interval = tmphrAndStep.getInterval();
                                        // Package 1 replaces the list and sets the time base for
                                        // updateAllTime. Packages appended before package 1
                                        // arrives are discarded, so the device must send package 1
                                        // first.
                                        hrAndSteps = tmphrAndStep.getHrAndSteps();

                                    } else {
                                        if (hrAndSteps == null) {

                                            hrAndSteps = new ArrayList<>();
                                        }

                                        hrAndSteps.addAll(tmphrAndStep.getHrAndSteps());
                                    }
                                    // Each package sets one bit, counted from 1: package 1 sets
                                    // bit 0 and package 3 sets bit 2. Packages 1, 2 and 3 of 3
                                    // give 1 + 2 + 4 = 7, so bits 0 to 2 are all set. The bit is
                                    // added, not OR-ed, so a repeated package carries into the
                                    // next bit instead of leaving its own bit set. Java takes the
                                    // shift count modulo 32, so package 33 would land on bit 0
                                    // again.
                                    receivedBits = receivedBits + (1 << index - 1);
                                    CSLOG.d(TAG, "DYNAMIC_HR11 currentIndex=" + receivedBits + "   packageTotal=" + total + "    packageIndex=" + index);

                                    //如果不是最后一个可以等着
                                    if (total != index) return;
                                    boolean isAll = true;
                                    //查看是否全部满足
                                    for (int k = 0; k < total; k++) {
                                        if (((receivedBits >> k) & 1) != 1) {
                                            isAll = false;
                                        }
                                    }
                                    // receivedBits is cleared only after a complete set. After
                                    // this error the bits stay as they are.
                                    if (!isAll) {
                                        e.onError(new CSOkHttpError(3471, "获取数据出错"));
                                        return;
                                    }

                                    //清空
                                    receivedBits = 0;
                                    CSLOG.d(TAG, "已经获取数据完成");
                                    ZFDynamicHrAndStepBeanResponse.updateAllTime(hrAndSteps, startTime, interval);
                                    CSLOG.d(TAG, "更新时间已经完成");
                                    ArrayList<ZFDynamicHrAndStepBeanResponse> tmplistResponse = new ArrayList<>();
                                    tmplistResponse.addAll(hrAndSteps);
                                    CSLOG.d("SYNC", "ArrayList<ZFDynamicHrAndStepBeanResponse>=" + tmplistResponse.toString());
                                    e.onNext(new CSMeasureResponse(CSBaseMeasureConfig.CS_MEASURE_RESULT_TYPE_SYNC_DYNAMIC_HEART_DATA, hrAndSteps));
                                    DraraLorManager.getInstance().sendCmd(new ZFSendSyncIndexCmd(0, getSequence()), 6000);
                                }
                                break;


                                case 206: {
                                    retryCount = 0;
                                    ZFStepNumberBean stepNumberBean = (ZFStepNumberBean) response;
                                    e.onNext(new CSMeasureResponse(CSBaseMeasureConfig.CS_MEASURE_RESULT_TYPE_SYNC_STEP_RESULT, stepNumberBean));
                                    CSLOG.d("SYNC", "stepNumberBean=" + stepNumberBean.toString());
                                    DraraLorManager.getInstance().sendCmd(new ZFSendSyncIndexCmd(stepNumberBean.getIndex(), getSequence()), 4 * 1000);
                                }
                                break;
                                case 243:
                                case 245: {
                                    int index = 0;
                                    retryCount = 0;
                                    ArrayList<ZFStepNumberBean> stepNumberBeans = (ArrayList<ZFStepNumberBean>) response;
                                    // The ack uses the index of the last record. An empty list
                                    // acks with index 0.
                                    for (ZFStepNumberBean stepNumberBean : stepNumberBeans) {
                                        index = stepNumberBean.getIndex();
                                        e.onNext(new CSMeasureResponse(CSBaseMeasureConfig.CS_MEASURE_RESULT_TYPE_SYNC_STEP_RESULT, stepNumberBean));

                                    }
                                    DraraLorManager.getInstance().sendCmd(new ZFSendSyncIndexCmd(index, getSequence()), 4 * 1000);

                                }
                                break;
                                case 205: {
                                    retryCount = 0;
                                    ZFHrvResultBean stepNumberBean = (ZFHrvResultBean) response;
                                    e.onNext(new CSMeasureResponse(CSBaseMeasureConfig.CS_MEASURE_RESULT_TYPE_SYNC_HRV_RESULT, stepNumberBean));

                                    CSLOG.d("SYNC", "hrvResultBean=" + stepNumberBean.toString());
                                    DraraLorManager.getInstance().sendCmd(new ZFSendSyncIndexCmd(stepNumberBean.getIndex(), getSequence()), 4 * 1000);
                                }
                                break;
                                case 202: {// 动态无创血压获取
                                    retryCount = 0;
                                    ZFSyncMeasureNibpResultResponse nibpResultResponse = (ZFSyncMeasureNibpResultResponse) response;
                                    CSLOG.d("SYNC", "nibpResultResponse=" + nibpResultResponse.toString());
                                    e.onNext(new CSMeasureResponse(CSBaseMeasureConfig.CS_MEASURE_RESULT_TYPE_SYNC_NIBP_RESULT, nibpResultResponse));
                                    DraraLorManager.getInstance().sendCmd(new ZFSendSyncIndexCmd(nibpResultResponse.getIndex(), getSequence()), 4 * 1000);
                                }
                                break;
                                case 242:
                                case 244: {// 动态无创血压列表获取
                                    int index = 0;
                                    retryCount = 0;
                                    ArrayList<ZFSyncMeasureNibpResultResponse> bpResultResponses = (ArrayList<ZFSyncMeasureNibpResultResponse>) response;
                                    // The ack uses the index of the last record. An empty list
                                    // acks with index 0.
                                    for (ZFSyncMeasureNibpResultResponse nibpResultResponse : bpResultResponses) {
                                        index = nibpResultResponse.getIndex();
                                        e.onNext(new CSMeasureResponse(CSBaseMeasureConfig.CS_MEASURE_RESULT_TYPE_SYNC_NIBP_RESULT, nibpResultResponse));
                                    }
                                    DraraLorManager.getInstance().sendCmd(new ZFSendSyncIndexCmd(index, getSequence()), 4 * 1000);

                                }
                                break;
                                case 190: {
                                    retryCount = 0;
                                    //动态体温数据
                                    ZFDynamicTemperatureResponse tmphrAndStep = (ZFDynamicTemperatureResponse) response;
                                    int total = tmphrAndStep.getCount();
                                    int index = tmphrAndStep.getCurrent();
                                    if (index == 1) {
                                        startTime = tmphrAndStep.getTime();
                                        interval = tmphrAndStep.getInterval();
                                        temps = tmphrAndStep.getTemps();

                                    } else {
                                        if (temps == null) {
                                            temps = new ArrayList<>();
                                        }
                                        temps.addAll(tmphrAndStep.getTemps());
                                    }
                                    receivedBits = receivedBits + (1 << index - 1);
                                    CSLOG.d(TAG, "DYNAMIC_temp currentIndex=" + receivedBits + "   packageTotal=" + total + "    packageIndex=" + index);

                                    //如果不是最后一个可以等着
                                    if (total != index) return;
                                    boolean isAll = true;
                                    //查看是否全部满足
                                    for (int k = 0; k < total; k++) {
                                        if (((receivedBits >> k) & 1) != 1) {
                                            isAll = false;
                                        }
                                    }
                                    if (!isAll) {
                                        e.onError(new CSOkHttpError(3471, "获取数据出错"));
                                        return;
                                    }

                                    //清空
                                    receivedBits = 0;
                                    CSLOG.d(TAG, "已经获取数据完成");
                                    DynamicTemperatureBean.updateAllTime(temps, startTime, interval);
                                    CSLOG.d(TAG, "更新时间已经完成");
                                    ArrayList<DynamicTemperatureBean> tmplistResponse = new ArrayList<>();
                                    tmplistResponse.addAll(temps);
                                    //发送失败时不影响后续同步
                                    try {
                                        // The ack below is sent even if delivery throws.
                                        e.onNext(new CSMeasureResponse(CSBaseMeasureConfig.CS_MEASURE_RESULT_TYPE_SYNC_DYNAMIC_TEMPERATURE_DATA, temps));
                                    } catch (Exception ignored) {
                                    }
                                    CSLOG.d("SYNC", "ArrayList<DynamicTemperatureBean>=" + tmplistResponse.toString());
                                    DraraLorManager.getInstance().sendCmd(new ZFSendSyncIndexCmd(0, getSequence()), 6000);
                                }
                                break;

                            }

                        } catch (CSNoInitException exception) {

                            // sendCmd failing because the SDK is not initialised maps to 105. Any
                            // other throw here, such as a cast on an unexpected reply, maps to
                            // 108.
                            e.onError(new CSOkHttpError(105, "未初始化导致发送命令失败", null));
                        } catch (Exception exception) {

                            e.onError(new CSOkHttpError(108, "接收结果数据异常", null));
                        }
                    }
                };

                // The listener is registered before the first command is sent, so the first reply
                // cannot arrive unhandled.
                DraraLorManager.getInstance().addListener(stepListener);

                // This opens the exchange. Every later step is driven by the replies handled
                // above, each answered with a sync-index, start or end command to fetch the next
                // part.
                DraraLorManager.getInstance().sendCmd(new ZFGetSyncDataCmd(DraraLorAccountManager.getInstance().getLoginUserInfo().getPid() + "", 17, 2, 0, getSequence()), 5000L);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CSMeasureResponse>() {

                    // The Disposable is not kept. The sync ends only through onComplete or
                    // onError.
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(CSMeasureResponse cSMeasureResponse) {
                        // Null responses are dropped rather than passed on.
                        if (measureListener != null && cSMeasureResponse != null) {
                            measureListener.onMeasuringValue(10039, cSMeasureResponse);
                        }
                    }

                    @Override
                    public void onComplete() {
                        CSLOG.d(TAG, "同步的数据成功  onComplete");
                        if (measureListener != null) {
                            measureListener.onSuccess(10039, null);
                        }
                        // The listener is removed after the end, so later device replies are not
                        // handled.
                        if (null != stepListener) {
                            DraraLorManager.getInstance().removeListener(stepListener);
                            stepListener = null;
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        CSLOG.d(TAG, "同步的数据失败  " + e.toString());
                        if (null != stepListener) {
                            DraraLorManager.getInstance().removeListener(stepListener);
                            stepListener = null;
                        }
                        if (null != measureListener) {
                            // A CSOkHttpError keeps its own type. Any other throwable is reported
                            // as 4100.
                            if (e instanceof CSOkHttpError) {
                                CSOkHttpError exception = (CSOkHttpError) e;
                                measureListener.onError(10039, exception.getType(), e.getMessage());
                            } else {
                                measureListener.onError(10039, 4100, e.getMessage());
                            }

                        }
                    }

                });
    }
    protected CSCmdListener factoryCmdListener;
    protected CSCmdListener temperatureCalibrateListener;
    protected CSCmdListener ecgCmdListener;
    protected CSCmdListener dynamicHeartListener;
    protected boolean stopRequested = false;
    Disposable calibrateCall = null;

    /**
     * 校准体温
     */
    protected void calibrateTemperature(int temperature, CSBaseListener listener) {
        Observable.create(new ObservableOnSubscribe<CSMeasureResponse>() {

            @Override
            public void subscribe(ObservableEmitter<CSMeasureResponse> emitter) throws Exception {
                if (!CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState()) {
                    emitter.onError(new CSOkHttpError(3405, "请先连接设备"));
                    return;
                }
                // Only one temperature listener may be registered at a time, so a previous call's
                // listener is removed before this one replaces the field.
                if (temperatureCalibrateListener != null) {
                    DraraLorManager.getInstance().removeListener(temperatureCalibrateListener);
                }
                temperatureCalibrateListener = new CSCmdListener() {

                    @Override
                    public void onError(int cmdType, int errorCode, String errorInfo) {
                        // Replies of any other cmdType are ignored, so unrelated device traffic
                        // neither completes nor fails this call.
                        if (cmdType == 41) {
                            CSOkHttpError error = new CSOkHttpError(errorCode, errorInfo);
                            emitter.onError(error);
                        }
                    }

                    @Override
                    public void onSuccess(int cmdType, Object cmdData) {
                        if (cmdType == 41) {
                            emitter.onNext(new CSMeasureResponse(41, cmdData));
                            emitter.onComplete();
                        }
                    }
                };
                // Sends the low-power command with 0 first and waits 200 ms before the calibration
                // command. The listener is added only after this wait and before the calibration
                // command goes out, so the reply to cmdType 41 cannot arrive before anyone is
                // listening.
                DraraLorManager.getInstance().sendCmdNoTimeOut(
                        new ZFLowPowerCmd(0, getSequence()));
                // An interrupted sleep is swallowed, and the calibration command is still sent.
                try {
                    Thread.sleep(200);
                } catch (Exception e) {
                }

                DraraLorManager.getInstance().addListener(temperatureCalibrateListener);
                ZFSetTemperatureCalibrateValueCmd command =
                        new ZFSetTemperatureCalibrateValueCmd(temperature, MeasureController.this.getSequence());
                DraraLorManager.getInstance().sendCmd(command, 3000);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CSMeasureResponse>() {

                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(CSMeasureResponse response) {
                        if (listener != null) {
                            listener.onSuccess(10071, "体温标定成功");
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        CSLOG.d(TAG, "体温标定失败  " + e.toString());
                        // The listener is dropped on both terminal paths. On success this happens
                        // in onComplete, which runs after onNext has already reported to the
                        // caller.
                        if (temperatureCalibrateListener != null) {
                            DraraLorManager.getInstance().removeListener(temperatureCalibrateListener);
                            temperatureCalibrateListener = null;
                        }
                        if (listener != null) {
                            // A CSOkHttpError keeps its own code, for example 3405 when no device
                            // is connected. Any other throwable is reported as 4100.
                            if (e != null && e instanceof CSOkHttpError) {
                                CSOkHttpError error = (CSOkHttpError) e;
                                listener.onError(10071, error.getType(), e.getMessage());
                            } else {
                                listener.onError(10071, 4100, e.getMessage());
                            }

                        }

                    }

                    @Override
                    public void onComplete() {
                        CSLOG.d(TAG, "体温标定成功  onComplete");
                        if (temperatureCalibrateListener != null) {
                            DraraLorManager.getInstance().removeListener(temperatureCalibrateListener);
                            temperatureCalibrateListener = null;
                        }

                    }
                });

    }

    /**
     * 计算标定
     */
    protected Observable<CSBaseNetResponse> computeCalibrateRequest(
            int ver, int type, int timeUnit,
            int age,
            int sex,
            int height,
            double weight,
            final String pm,
            int size, int sys,
            int dia,
            long sts,
            long ets,
            final String bptag, boolean timeOut, final String imei) {
        Map param = new HashMap();
        // The version field is always "4" and the data source is always 416, whatever ver is
        // passed in.
        param.put("rver", String.valueOf(4));//版本号 4
        param.put("key", DraraLorBase.getInstance().getCaliKey());
        param.put("datasource", String.valueOf(CSDeviceInfo.DEVICE_SOURCE_R1));//数据来源

        param.put("device_id", imei);
        param.put("time", String.valueOf(sts));
        param.put("age", String.valueOf(age));

        // Only 108 is sent as 1. Every other value, including the accepted 107 and 109, is sent as
        // 0.
        param.put("sex", (sex == 108 ? 1 : 0) + "");
        param.put("height", String.valueOf(height));
        // Weight is truncated, not rounded, before sending: 65.9 becomes "65".
        int weightTmp = (int) weight;
        param.put("weight", String.valueOf(weightTmp));

        param.put("sys", String.valueOf(sys));

        param.put("dia", String.valueOf(dia));

        param.put("pm", pm);
        param.put("pm_size", String.valueOf(size));

        return DraraLorBase.getInstance().mRxAsyncHttpClient.
                sendRequest(new CSRequest.RequestBuilder()
                        .setRequestType(CSRequest.REQ_POST)
                        .setReqHost(CSRequest.REQ_HOST2)
                        .setUrlId(R.string.cs_sdk_compute_cali_no_login)
                        .setParam(param).setIsTimeout(true));
    }

    /* 血压标定：新标定类型交给标定管理处理，旧类型先校验参数，再请求服务器计算标定系数。 */
    @Override
    public void calibrate(final CSCalibrateInfo calibrateInfo, final CSBaseListener listener) {

        // For data source 469 the serial number is taken from the connected device. Any exception
        // here is printed and ignored, so calibration goes on with the sn already set on
        // calibrateInfo.
        if (CSDeviceInfo.DEVICE_SOURCE_ZHONGZHI == calibrateInfo.getData_source()) {
            try {
                calibrateInfo.setSn(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDeviceId());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Types 2 and above are handed to CalibrationManager. Only types below 2 use the local
        // check and the server computation further down.
        if (calibrateInfo.getCalibrateType() >= 2) {
            if (7 == calibrateInfo.getCalibrateType()) { //pco
                // An empty pco falls back to defaultPco, which starts as "" unless it is assigned
                // elsewhere.
                if (TextUtils.isEmpty(calibrateInfo.getPco())) {
                    calibrateInfo.setPco(defaultPco);
                }
                CalibrationManager.getInstance().calibrateByPco(calibrateInfo, listener);
            } else {//new calibrate
                //加密方式

                if ((CSDeviceInfo.DEVICE_SOURCE_R1MC == calibrateInfo.getData_source())
                        || (CSDeviceInfo.DEVICE_SOURCE_R1MC_ECG == calibrateInfo.getData_source())
                        || (CSDeviceInfo.DEVICE_SOURCE_LIANDAI == calibrateInfo.getData_source())) {
                    calibrateInfo.setEncryptType(2);
                } else {
                    calibrateInfo.setEncryptType(1);
                }
                if (6 == calibrateInfo.getCalibrateType()) {
                    CalibrationManager.getInstance().calibrateWithLoginName(calibrateInfo, listener);
                } else {
                    CalibrationManager.getInstance().startCalibrate(calibrateInfo, listener);
                }
            }
        } else {


            Observable.create(new ObservableOnSubscribe<CSChangeCaliValueBean>() {

                @Override
                public void subscribe(ObservableEmitter<CSChangeCaliValueBean> emitter) throws Exception {
                    // The checks run in this order, and the first failing one decides the error
                    // code. All ranges are inclusive: sys 50 to 280, dia 40 to 240, age 1 to 100,
                    // height 0 to 999, weight 0 to 999.99.
                    if (50 <= calibrateInfo.getSys() && calibrateInfo.getSys() <= 280) {
                    } else {
                        emitter
                                .onError(new CSOkHttpError(3407, "收缩压不合法，要在[50~280]范围内"));
                        return;
                    }

                    if (40 <= calibrateInfo.getDia() && calibrateInfo.getDia() <= 240) {
                    } else {
                        emitter
                                .onError(new CSOkHttpError(3408, "舒张压不合法，要在[40~240]范围内"));
                        return;
                    }

                    // sys must be strictly greater than dia, so equal values are rejected with
                    // 3409.
                    if (calibrateInfo.getSys() <= calibrateInfo.getDia()) {
                        emitter.onError(new CSOkHttpError(3409, "舒张压要小于收缩压"));
                        return;
                    }

                    if (1 <= calibrateInfo.getAge() && calibrateInfo.getAge() <= 100) {
                    } else {
                        emitter.onError(new CSOkHttpError(3437, "年龄不合法（不能小于1或者大于100）"));
                        return;
                    }

                    if (0 <= calibrateInfo.getHeight() && calibrateInfo.getHeight() <= 999) {
                    } else {
                        emitter.onError(new CSOkHttpError(3439, "身高不合法（不能小于0或者大于999）"));
                        return;
                    }

                    if (0 > calibrateInfo.getWeight() || calibrateInfo.getWeight() > 999.99f) {
                        emitter.onError(new CSOkHttpError(3438, "体重不合法（不能小于0或者大于999.99）"));
                        return;
                    }

                    // The agent value is what is checked against 107, 108 and 109 and later sent
                    // as sex.
                    if (calibrateInfo.getAgent() != 107
                            && calibrateInfo.getAgent() != 108
                            && calibrateInfo.getAgent() != 109) {
                        emitter
                                .onError(new CSOkHttpError(3440, "性别不合法（不是107,108,109）"));
                        return;
                    }
                    // A calculation needs previously collected values: a non-empty bptag, a
                    // non-empty array and a valid count above zero. Without them the call fails
                    // with 3410 and no request is sent.
                    if (null == caliValue || TextUtils.isEmpty(caliValue.getBptag())
                            || null == caliValue.getCaliArray()
                            || 0 >= caliValue.getCaliArray().length
                            || 0 >= caliValue.getCaliValidCount()) {
                        emitter.onError(
                                new CSOkHttpError(3410, "没有标定值，请先去标定再来计算"));
                        return;
                    }
                    int size = caliValue.getCaliValidCount();

                    StringBuffer pm = new StringBuffer();
                    {
                        float[] array = caliValue.getCaliArray();

                        // Builds pm from the first size entries only, comma-separated with no
                        // spaces; array {1.5, 2.0, 3.25} with size 2 gives "1.5,2.0". If the array
                        // is shorter than size, pm stays empty, and the request is still sent with
                        // that empty string.
                        if (array != null && array.length >= size && array.length >= 1) {
                            pm.append(String.valueOf(array[0]));
                            for (int i = 1; i < size; i++) {
                                pm.append(",");
                                pm.append(String.valueOf(array[i]));
                            }
                        }
                    }


                    // logBuffer is cleared first, so it only ever holds the pm of the latest
                    // calculation.
                    logBuffer.delete(0, logBuffer.length());
                    logBuffer.append(pm.toString().trim());

                    String imei = null;
                    imei = CSDeviceUtils.getIMEI(DraraLorBase.getInstance().appContext);
                    // When no IMEI is available, a fixed device id is sent so the device_id
                    // parameter is never empty.
                    if (TextUtils.isEmpty(imei)) {
                        imei = "Abc124";
                    }

                    // The network call runs on the io scheduler, and its outcome is passed on
                    // through the outer emitter. Results therefore reach the caller on the main
                    // thread.
                    computeCalibrateRequest(1,
                            0,
                            0,
                            calibrateInfo.getAge(),
                            calibrateInfo.getAgent(),
                            calibrateInfo.getHeight(),
                            calibrateInfo.getWeight(),
                            pm.toString(),
                            size, calibrateInfo.getSys(),
                            calibrateInfo.getDia(),
                            caliValue.getSts(),
                            caliValue.getEts(),
                            caliValue.getBptag(),
                            true,
                            imei
                    )
                            .subscribeOn(Schedulers.io())
                            .subscribe(new Observer<CSBaseNetResponse>() {

                                @Override
                                public void onSubscribe(Disposable d) {
                                }

                                @Override
                                public void onNext(CSBaseNetResponse response) {
                                    // A missing response or missing data counts as a failed
                                    // calculation, 3406, in the same way as a parse failure.
                                    if (response == null || response.getData() == null) {
                                        emitter.onError(new CSOkHttpError(3406, "计算标定失败"));
                                    } else {
                                        try {//解析返回的结果
                                            String temp = response.getData().toString();
                                            CSChangeCaliValueBean callbackData =
                                                    CSJSONParseUtil.fromJson(temp, CSChangeCaliValueBean.class);
                                            String pm = callbackData.getPm();
                                            // Every comma-separated token must parse as a float. A
                                            // null pm or a malformed number ends in the catch
                                            // below and is reported as 3406.
                                            String[] strArray = pm.split(",");
                                            float[] valueArray = new float[strArray.length];
                                            for (int i = 0; i < strArray.length; i++) {
                                                valueArray[i] = Float.valueOf(strArray[i]);
                                            }
                                            callbackData.setCaliArray(valueArray);
                                            // The valid count comes from the server's size field,
                                            // not from the parsed array length, so the two can
                                            // differ.
                                            callbackData.setCaliValidCount(callbackData.getSize());
                                            // The caller's input values are copied onto the
                                            // result, and pm and pmco are blanked before it is
                                            // handed back.
                                            callbackData.setAge(calibrateInfo.getAge());
                                            callbackData.setAgent(calibrateInfo.getAgent());
                                            callbackData.setSys(calibrateInfo.getSys());
                                            callbackData.setDia(calibrateInfo.getDia());
                                            callbackData.setHeight(calibrateInfo.getHeight());
                                            callbackData.setWeight(calibrateInfo.getWeight());
                                            callbackData.setPm("");
                                            callbackData.setPmco("");
                                            emitter.onNext(callbackData);
                                            emitter.onComplete();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            emitter.onError(new CSOkHttpError(3406, "计算标定失败"));
                                        }

                                    }
                                }

                                @Override
                                public void onError(Throwable t) {
                                    // Network errors pass through unchanged, so their
                                    // CSOkHttpError code reaches the caller instead of the generic
                                    // 1007.
                                    emitter.onError(t);
                                }

                                @Override
                                public void onComplete() {
                                }
                            });

                }
            })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<CSChangeCaliValueBean>() {

                        @Override
                        public void onSubscribe(Disposable d) {
                        }

                        // After a successful calculation the stored values are replaced with an
                        // empty bean. The next calibrate call then fails with 3410 until new
                        // values are collected.
                        @Override
                        public void onNext(CSChangeCaliValueBean response) {
                            /*
                             * 清空标定值
                             */
                            caliValue = new CSChangeCaliValueBean();
                            connected = false;
                            if (listener != null) {
                                listener.onSuccess(10007, response);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            if (listener != null) {
                                // Only a CSOkHttpError keeps its code. Any other error is reported
                                // as 1007 with a generic message.
                                if (e != null && e instanceof CSOkHttpError) {
                                    listener.onError(10007, ((CSOkHttpError) e).getType(), e.getMessage());
                                } else {
                                    listener.onError(10007, 1007, "计算标定失败");
                                }

                            }


                        }

                        @Override
                        public void onComplete() {
                        }
                    });
        }


    }

    /**
     * 开始测量
     */
    @Override
    public void startMeasure(CSBaseMeasureConfig config, CSMeasureListener listener) {
        // A null config, an unknown type, or a type whose data is missing or of the wrong class
        // all fall through to error 3496 below.
        if (config != null) {
            switch (config.getType()) {
                case CSBaseMeasureConfig.CS_MEASURE_TYPE_MULTI_CALIBRATE_MEASURE: {
                    startMultiMeasure(listener);
                    return;
                }
                case CSBaseMeasureConfig.CS_MEASURE_TYPE_DYNAMIC_HEART: {
                    if (config.getData() != null && config.getData() instanceof CSDynamicHeartMeasureConfig) {
                        CSDynamicHeartMeasureConfig heartMeasureConfig = (CSDynamicHeartMeasureConfig) config.getData();
                        int measureType = heartMeasureConfig.getMeasureType();
                        int dynamicHeartType = heartMeasureConfig.getDynamicOrStepType();
                        int interval = heartMeasureConfig.getInterval();
                        startDynamicHeartRate(measureType, dynamicHeartType, interval, listener);
                        return;
                    }
                    break;
                }
                case CSBaseMeasureConfig.CS_MEASURE_TYPE_DRINK: {
                    // Each calibrate-measure type passes its own fixed code: 13102 uses 64, 13120
                    // uses 32, 13121 uses 33, 13124 uses 66 and 13130 uses 144.
                    if (config.getData() != null && config.getData() instanceof CSCalibrateInfo) {
                        startMeasureFlow(64, (CSCalibrateInfo) config.getData(), listener);
                        return;
                    }
                    break;
                }
                case CSBaseMeasureConfig.CS_MEASURE_TYPE_CALIBRATE: {
                    if (config.getData() != null && config.getData() instanceof CSCalibrateMeasureConfig) {
                        startCalibrate((CSCalibrateMeasureConfig) config.getData(), listener);
                        return;
                    }
                    break;
                }
                case CSBaseMeasureConfig.CS_MEASURE_TYPE_SINGLE: {
                    startBloodPressureMeasure(listener);
                    return;
                }
                case CSBaseMeasureConfig.CS_MEASURE_TYPE_DYNAMIC: {
                    // 13002 and 13003 share one entry point and differ only in the 0 or 1
                    // argument. 13123 and 13127 below follow the same pattern for ECG.
                    startDynamicNibp(0, listener);
                    return;
                }
                case CSBaseMeasureConfig.CS_MEASURE_TYPE_CONTINUE: {
                    startDynamicNibp(1, listener);
                    return;
                }
                case CSBaseMeasureConfig.CS_MEASURE_TYPE_HRV: {
                    exitLowPowerAndMeasure(listener);
                    return;
                }
                case CSBaseMeasureConfig.CS_MEASURE_TYPE_SINGLE_OXYGEN: {
                    startMultiCalibrate(listener);
                    return;
                }
                case CSBaseMeasureConfig.CS_MEASURE_TYPE_SINGLE_ECG: {
                    CSLOG.i(TAG, "Start ecg Measure  CS_MEASURE_TYPE_SINGLE_ECG");
                    startEcgMeasure(listener);
                    return;
                }
                case CSBaseMeasureConfig.CS_MEASURE_TYPE_PCO_CALIBRATE: {
                    if (config.getData() != null && config.getData() instanceof CSCalibrateInfo) {
                        startMeasureFlow(32, (CSCalibrateInfo) config.getData(), listener);
                        return;
                    }
                    break;
                }
                case CSBaseMeasureConfig.CS_MEASURE_TYPE_PCO_MEASURE: {
                    if (config.getData() != null && config.getData() instanceof CSCalibrateInfo) {
                        startMeasureFlow(33, (CSCalibrateInfo) config.getData(), listener);
                        return;
                    }
                    break;
                }
                case CSBaseMeasureConfig.CS_MEASURE_TYPE_PRODUCT: {
                    startFactoryMeasure(listener);
                    return;
                }
                case CSBaseMeasureConfig.CS_MEASURE_TYPE_TEMPERATURE_IRED: {
                    startEcgMeasure(0, listener);
                    return;
                }
                case CSBaseMeasureConfig.CS_MEASURE_TYPE_PCO_ALL_MEASURE: {
                    if (config.getData() != null && config.getData() instanceof CSCalibrateInfo) {
                        startMeasureFlow(66, (CSCalibrateInfo) config.getData(), listener);
                        return;
                    }
                    break;
                }
                case CSBaseMeasureConfig.CS_MEASURE_TYPE_TEMPERATURE_IRED_HEITI: {
                    startEcgMeasure(1, listener);
                    return;
                }
                case CSBaseMeasureConfig.CS_MEASURE_TYPE_PRODUCT_AUTH: {
                    startCertifyMeasure(listener);
                    return;
                }
                case CSBaseMeasureConfig.CS_MEASURE_TYPE_PRODUCT_ECG: {
                    startEcgFactoryTest(listener);
                    return;
                }
                case CSBaseMeasureConfig.CS_MEASURE_TYPE_PRODUCT_NEW: {
                    if (config.getData() != null && config.getData() instanceof CSCalibrateInfo) {
                        startMeasureFlow(144, (CSCalibrateInfo) config.getData(), listener);
                        return;
                    }
                    break;
                }
                default:
                    break;
            }
        }

        if (listener != null) {
            listener.onError(10008, 3496, "不能支持这种测量类型");
        }
    }
    protected CSCmdListener calibrateListenerY;
    protected ArrayList<Integer> intListE = new ArrayList<>();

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
                case CSBaseMeasureConfig.CS_MEASURE_TYPE_CALIBRATE:
                    if (config.getData() != null && config.getData() instanceof Integer) {
                        stopMeasure = true;
                        stopMeasureByType(4, (Integer) config.getData(), listener);
                    }
                    break;
                case CSBaseMeasureConfig.CS_MEASURE_TYPE_SINGLE:
                    if (config.getData() != null && config.getData() instanceof Integer) {
                        stopMeasure = true;
                        stopMeasureByType(0, (Integer) config.getData(), listener);
                    }
                    break;
                case CSBaseMeasureConfig.CS_MEASURE_TYPE_DYNAMIC:
                    // Types 13002, 13122, 13128 and 13129 need no data and always send 0 as the
                    // second argument.
                    stopMeasure = true;
                    stopMeasureByType(3, 0, listener);
                    break;
                case CSBaseMeasureConfig.CS_MEASURE_TYPE_HRV:
                    if (config.getData() != null && config.getData() instanceof Integer) {
                        stopMeasure = true;
                        stopMeasureByType(996, (Integer) config.getData(), listener);
                    }
                    break;
                case CSBaseMeasureConfig.CS_MEASURE_TYPE_SINGLE_OXYGEN:
                    if (config.getData() != null && config.getData() instanceof Integer) {
                        stopMeasure = true;
                        stopMeasureByType(997, (Integer) config.getData(), listener);
                    }
                    break;
                case CSBaseMeasureConfig.CS_MEASURE_TYPE_SINGLE_ECG:
                    if (config.getData() != null && config.getData() instanceof Integer) {
                        stopMeasure = true;
                        stopMeasureByType(10, (Integer) config.getData(), listener);
                    }
                    break;
                case CSBaseMeasureConfig.CS_MEASURE_TYPE_MULTI_CALIBRATE_MEASURE:
                    if (config.getData() != null && config.getData() instanceof Integer) {
                        stopMeasure = true;
                        stopMeasureByType(995, (Integer) config.getData(), listener);
                    }
                    break;
                case CSBaseMeasureConfig.CS_MEASURE_TYPE_DYNAMIC_HEART:
                    stopMeasure = true;
                    // Types 13100 and 13101 do not use stopMeasureByType. They go through their own
                    // stop paths, and getData() is not read.
                    exitLowPowerMode(listener);
                    break;
                case CSBaseMeasureConfig.CS_MEASURE_TYPE_STEP:
                    stopMeasure = true;
                    exitLowPower(6, listener);
                    break;
                case CSBaseMeasureConfig.CS_MEASURE_TYPE_DRINK:
                    if (config.getData() != null && config.getData() instanceof Integer) {
                        stopMeasure = true;
                        stopMeasureByType(0, (Integer) config.getData(), listener);
                    }
                    break;
                case CSBaseMeasureConfig.CS_MEASURE_TYPE_PCO_CALIBRATE:
                    if (config.getData() != null && config.getData() instanceof Integer) {
                        stopMeasure = true;
                        stopMeasureByType(32, (Integer) config.getData(), listener);
                    }
                    break;
                case CSBaseMeasureConfig.CS_MEASURE_TYPE_PCO_MEASURE:
                    if (config.getData() != null && config.getData() instanceof Integer) {
                        stopMeasure = true;
                        stopMeasureByType(33, (Integer) config.getData(), listener);
                    }
                    break;
                case CSBaseMeasureConfig.CS_MEASURE_TYPE_PRODUCT:
                    stopMeasure = true;
                    stopMeasureByType(80, 0, listener);
                    break;
                // Types 13123 and 13127 send the same stop code, 112.
                case CSBaseMeasureConfig.CS_MEASURE_TYPE_TEMPERATURE_IRED:
                case CSBaseMeasureConfig.CS_MEASURE_TYPE_TEMPERATURE_IRED_HEITI:
                    if (config.getData() != null && config.getData() instanceof Integer) {
                        stopMeasure = true;
                        stopMeasureByType(112, (Integer) config.getData(), listener);
                    }
                    break;
                case CSBaseMeasureConfig.CS_MEASURE_TYPE_PRODUCT_AUTH:
                    stopMeasure = true;
                    stopMeasureByType(81, 0, listener);
                    break;
                case CSBaseMeasureConfig.CS_MEASURE_TYPE_PRODUCT_ECG:
                    stopMeasure = true;
                    stopMeasureByType(66, 0, listener);
                    break;
                case CSBaseMeasureConfig.CS_MEASURE_TYPE_PRODUCT_NEW:
                    if (config.getData() != null
                            && config.getData() instanceof Integer) {
                        stopMeasure = true;
                        // Unlike the other cases, type 13130 passes the config type itself as the
                        // stop code.
                        stopMeasureByType(CSBaseMeasureConfig.CS_MEASURE_TYPE_PRODUCT_NEW, (Integer) config.getData(), listener);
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
                case CSBaseMeasureConfig.CS_MEASURE_TYPE_DYNAMIC_HEART:
                    getMeasure = true;
                    getDynamicHrAndStepData(listener);
                    break;
                case CSBaseMeasureConfig.CS_MEASURE_TYPE_STEP:
                    //此类型不做处理，也不返回错误
                    getMeasure = true;
                    break;
                case CSBaseMeasureConfig.CS_MEASURE_TYPE_SYNC_DYNAMIC_HEART_SETTING:
                    getMeasure = true;
                    getDynamicHrSetting(listener);
                    break;
                case CSBaseMeasureConfig.CS_MEASURE_TYPE_SYNC_ALL_RESULT:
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
                case CSBaseMeasureConfig.CS_MEASURE_TYPE_SYNC_ALL_RESULT_NUM:
                    getMeasure = true;
                    getSyncDataCount(listener);
                    break;
                case CSBaseMeasureConfig.CS_MEASURE_TYPE_SLEEP:
                    getMeasure = true;
                    fetchSportRecords(listener);
                    break;
                case CSBaseMeasureConfig.CS_MEASURE_TYPE_SPORT:
                    getMeasure = true;
                    fetchSleepRecords(listener);
                    break;
                case CSBaseMeasureConfig.CS_MEASURE_TYPE_GET_TEMPERATURE_IRED_CALIBRATE_STATE:
                    getMeasure = true;
                    fetchTempCalibrateState(listener);
                    break;
                case CSBaseMeasureConfig.CS_MEASURE_TYPE_SEND_GET_AUTO_NIBP_HEART_TEMP_SETTING:
                    if (config.getData() != null && config.getData() instanceof Integer) {
                        getMeasure = true;
                        getTimedMeasureSetting((Integer) config.getData(), listener);
                    }
                    break;
                case CSBaseMeasureConfig.CS_MEASURE_TYPE_SEND_GET_STEP_SETTING:
                    getMeasure = true;
                    // Type 13211 always requests timed-measure setting 1, while 13208 takes the
                    // value from the config data.
                    getTimedMeasureSetting(1, listener);
                    break;
                case CSBaseMeasureConfig.CS_MEASURE_TYPE_SEND_GET_DEVICE_LOCAL_PCO:
                    getMeasure = true;
                    getPco(0, listener);
                    break;
                case CSBaseMeasureConfig.CS_MEASURE_TYPE_GET_SLEEP_SETTING:
                    getMeasure = true;
                    getSleepSwitch(listener);
                    break;
                case CSBaseMeasureConfig.CS_MEASURE_TYPE_SEND_USERINFO:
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
                case CSBaseMeasureConfig.CS_MEASURE_TYPE_SEND_SET_AUTO_NIBP_HEART_TEMP_SETTING:
                case CSBaseMeasureConfig.CS_MEASURE_TYPE_SEND_SET_STEP_SETTING:
                    if (config.getData() != null && config.getData() instanceof CSDynamicHeartMeasureConfig) {
                        measure = true;
                        setDynamicHeartMeasure((CSDynamicHeartMeasureConfig) config.getData(), measureListener);
                    }
                    break;
                case CSBaseMeasureConfig.CS_MEASURE_TYPE_SEND_SET_DYNAMIC_NIBP_SETTING:
                    if (config.getData() != null
                            && config.getData() instanceof CSDynamicMeasureModeConfig) {
                        measure = true;
                        setDynamicMeasureMode((CSDynamicMeasureModeConfig) config.getData(), measureListener);
                    }
                    break;
                case CSBaseMeasureConfig.CS_MEASURE_TYPE_SET_SLEEP_SETTING:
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
                case CSBaseMeasureConfig.CS_MEASURE_TYPE_SEND_TEST_MODE_SETTING:
                    if (config.getData() != null && config.getData() instanceof ZFTestModeSetCmd) {
                        measure = true;
                        setTestMode((ZFTestModeSetCmd) config.getData(), measureListener);
                    }
                    break;

                case CSBaseMeasureConfig.CS_MEASURE_TYPE_LISTENER_REALTIME_NIBP_DATA:
                    measure = true;
                    // Type 14001 needs no data and always reports status 1.
                    reportStatus(1, measureListener);
                    break;

                case CSBaseMeasureConfig.CS_MEASURE_TYPE_TEMPERATURE_IRED_CALIBRATE:
                    if (config.getData() != null && config.getData() instanceof Integer) {
                        measure = true;
                        calibrateTemperature((Integer) config.getData(), measureListener);
                    }
                    break;

                case CSBaseMeasureConfig.CS_MEASURE_TYPE_CLEAR_DEVICE_PCO:
                    if (config.getData() != null && config.getData() instanceof Integer) {
                        measure = true;
                        clearCalibrate((Integer) config.getData(), measureListener);
                    }
                    break;

                case CSBaseMeasureConfig.CS_MEASURE_TYPE_CLEAR_SERVER_PCO:
                    if (config.getData() != null && config.getData() instanceof CSCalibrateInfo) {
                        measure = true;
                        CSCalibrateInfo info = (CSCalibrateInfo) config.getData();
                        // For data source 469, the serial number is replaced with the connected
                        // device id before the server call.
                        if (info.getData_source() == CSDeviceInfo.DEVICE_SOURCE_ZHONGZHI) {
                            info.setSn(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDeviceId());
                        }
                        CalibrationManager.getInstance().clearServerCalibrate(
                                info.getPid(), info.getData_source(), info.getSn(), new CSBaseListener() {
                                    @Override
                                    public void onSuccess(int type, Object o) {
                                        //服务器清除成功后，这几种数据来源还需清除设备标定
                                        if (info.getData_source() != CSDeviceInfo.DEVICE_SOURCE_JIAHE_PHONE_STICKER_LOCAL
                                                && info.getData_source() != CSDeviceInfo.DEVICE_SOURCE_LIANREN_TAG
                                                && info.getData_source() != CSDeviceInfo.DEVICE_SOURCE_SUANHUA_TAG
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
                case CSBaseMeasureConfig.CS_MEASURE_TYPE_SEND_SERVER_PCO:
                    if (config.getData() != null && config.getData() instanceof CSCalibrateInfo) {
                        measure = true;
                        CSCalibrateInfo data = (CSCalibrateInfo) config.getData();
                        // As with type 13204, data source 469 sends the connected device id as the
                        // serial number.
                        if (data.getData_source() == CSDeviceInfo.DEVICE_SOURCE_ZHONGZHI) {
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

    protected CSCmdListener calibrateListenerN;
    protected CSCmdListener calibrateListenerG;
    protected ArrayList<Integer> pulseRates = new ArrayList<>();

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
            extraValues.add(((ZFBloodOxygenRealTimeResponse) value).getValue());
            e.onNext(new CSMeasureResponse(169, value));
        } else if (167 == type) {//  实时脉率数据
            CSLOG.d(TAG, "已经解析到    实时脉率数据" + value.toString());
            ecgData.add(((ZFPulseRateRealTimeResponse) value).getPulseRate());
            e.onNext(new CSMeasureResponse(167, value));
        } else if (162 == type) {//  实时心率数据
            CSLOG.d(TAG, "已经解析到    实时心率数据" + value.toString());
            heartRates.add(((ZFHrRealTimeResponse) value).getHr());
            e.onNext(new CSMeasureResponse(162, value));

        } else if (176 == type) {
            CSLOG.d(TAG, "已经解析到    实时血压数据" + value.toString());
            ZFBpRealTimeResponse result = (ZFBpRealTimeResponse) value;
            bpResponses.add(result);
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
                    listener.onMeasuringValue(type, new ZFMeasureResultResponse(ZFMeasureResultResponse.RESULT_TYPE_TEMPERATURE, csMeasureResponse.getData()));
                }

                break;
            case 157://  呼吸率测量结果
                if (null != csMeasureResponse.getData() && csMeasureResponse.getData() instanceof Integer) {
                    listener.onMeasuringValue(type, new ZFMeasureResultResponse(ZFMeasureResultResponse.RESULT_TYPE_RESPIRATORY_RATE, (Integer) csMeasureResponse.getData()));
                }
                break;
            case 163://  心电节律测量结果
                if (null != csMeasureResponse.getData() && csMeasureResponse.getData() instanceof Integer) {
                    listener.onMeasuringValue(type, new ZFMeasureResultResponse(ZFMeasureResultResponse.RESULT_TYPE_ECG_RHYTHM, (Integer) csMeasureResponse.getData()));
                }
                break;
            case 147:// 测量完成
                if (null != csMeasureResponse.getData() && csMeasureResponse.getData() instanceof ZFMeasureResultResponse) {
                    listener.onSuccess(type, csMeasureResponse.getData());
                }
                break;
            case 191:

                if (null != csMeasureResponse.getData()) {
                    listener.onMeasuringValue(type, new ZFMeasureResultResponse(ZFMeasureResultResponse.RESULT_TYPE_GSENSOR, csMeasureResponse.getData()));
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
                    listener.onMeasuringValue(type, new ZFMeasureResultResponse(ZFMeasureResultResponse.RESULT_TYPE_EVALUATION_REPORT, evaluationReport));
                }
                break;
            case 152:// HRV
                if (null != csMeasureResponse.getData() && csMeasureResponse.getData() instanceof ZFHrvResultBean) {
                    ZFHrvResultBean hrvResultBean = (ZFHrvResultBean) csMeasureResponse.getData();
                    listener.onMeasuringValue(type, new ZFMeasureResultResponse(ZFMeasureResultResponse.RESULT_TYPE_HRV, hrvResultBean));
                }
                break;
            case 145:
                if (null != csMeasureResponse.getData()) {
                    listener.onMeasuringValue(type, new ZFMeasureResultResponse(ZFMeasureResultResponse.RESULT_TYPE_CALIBRATE_PM, csMeasureResponse.getData()));
                }
                break;
            case 161://  电极状态数据
                if (null != csMeasureResponse.getData() && csMeasureResponse.getData() instanceof ZFEcgLeadStateResponse) {
                    final ZFEcgLeadStateResponse elsr = (ZFEcgLeadStateResponse) csMeasureResponse.getData();
                    // Lead-off flag is 1 if any of the LL, LA, RA or V lead states is nonzero. The
                    // overload flag is 1 if any of the three ECG overload values is nonzero.
                    listener.onMeasuringValue(type, new ZFMeasureResultResponse(ZFMeasureResultResponse.RESULT_TYPE_ECG_LEAD_STATUS, elsr.getLlLeadState() != 0 ||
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
                        ZFMeasureResultResponse resultResponse = new ZFMeasureResultResponse(ZFMeasureResultResponse.RESULT_TYPE_NIBP, -1, -1, -1, ((ZFPulseRateRealTimeResponse) csMeasureResponse.getData()).getPulseRate(), -1);
                        listener.onMeasuringValue(type, resultResponse);
                    } else {
                        ZFMeasureResultResponse resultResponse = new ZFMeasureResultResponse(ZFMeasureResultResponse.RESULT_TYPE_NIBP, -1, -1, -1, -2, -1);
                        listener.onMeasuringValue(type, resultResponse);
                    }

                }
                break;
            case 162://  心率数据
                if (null != csMeasureResponse.getData() && csMeasureResponse.getData() instanceof ZFHrRealTimeResponse) {
                    if (!"--".equals(RangeFormat.formatValueOrDash(((ZFHrRealTimeResponse) csMeasureResponse.getData()).getHr()))) {
                        ZFMeasureResultResponse resultResponse = new ZFMeasureResultResponse(ZFMeasureResultResponse.RESULT_TYPE_NIBP, -1, -1, ((ZFHrRealTimeResponse) csMeasureResponse.getData()).getHr(), -1, -1);
                        listener.onMeasuringValue(type, resultResponse);
                    } else {
                        ZFMeasureResultResponse resultResponse = new ZFMeasureResultResponse(ZFMeasureResultResponse.RESULT_TYPE_NIBP, -1, -1, -2, -1, -1);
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
                    ZFMeasureResultResponse resultResponse = new ZFMeasureResultResponse(ZFMeasureResultResponse.RESULT_TYPE_NIBP, sysValue, diaValue, -1, -1, -1);
                    listener.onMeasuringValue(type, resultResponse);


                } else {
                    // Missing or mistyped blood pressure data still produces a callback. Systolic,
                    // diastolic and pulse are all marked -2.
                    ZFMeasureResultResponse resultResponse = new ZFMeasureResultResponse(ZFMeasureResultResponse.RESULT_TYPE_NIBP, -2, -2, -1, -2, -1);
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
                        ZFMeasureResultResponse resultResponse = new ZFMeasureResultResponse(ZFMeasureResultResponse.RESULT_TYPE_NIBP, -1, -1, -1, -1, oxygenRealTimeResponse.getValue());
                        listener.onMeasuringValue(type, resultResponse);
                    } else {
                        ZFMeasureResultResponse resultResponse = new ZFMeasureResultResponse(ZFMeasureResultResponse.RESULT_TYPE_NIBP, -1, -1, -1, -1, -2);
                        listener.onMeasuringValue(type, resultResponse);
                    }
                }
                break;
            case 206:
                if (null != csMeasureResponse.getData()) {
                    listener.onMeasuringValue(type, new ZFMeasureResultResponse(ZFMeasureResultResponse.RESULT_TYPE_STEP, csMeasureResponse.getData()));
                }
                break;
            case 171: // 血氧设备状态
                if (null != csMeasureResponse.getData() && csMeasureResponse.getData() instanceof ZFBloodOxygenDeviceStatusResponse) {
                    ZFBloodOxygenDeviceStatusResponse deviceStatusResponse = (ZFBloodOxygenDeviceStatusResponse) csMeasureResponse.getData();
                    // The finger flag is 1 when either fingerState or state equals 1.
                    listener.onMeasuringValue(type, new ZFMeasureResultResponse(ZFMeasureResultResponse.RESULT_TYPE_BLOOD_OXYGEN_DEVICE_STATUS, deviceStatusResponse.getFingerState() == 1 || deviceStatusResponse.getState() == 1 ? 1 : 0, 0, 0,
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

    /**
     * Asks the device for its dynamic heart-rate and step settings in two stages and reports the
     * outcome to the caller under code 10049. The first stage sends ZFLowPowerCmd. The second
     * stage sends ZFGetDynamicHrAndStepSettingCmd and waits for command 216.
     */
    protected void getDynamicHrSetting(final CSBaseListener listener) {
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(final io.reactivex.ObservableEmitter<String> emitter) throws Exception {
                // The field may still hold a listener from an earlier call, so it is unregistered
                // before the field is overwritten. Otherwise it would stay registered with nothing
                // left to remove it.
                if (timeoutListener != null) {
                    DraraLorManager.getInstance().removeListener(timeoutListener);
                }
                // When the device is disconnected the chain fails with 3405 before any command is
                // sent.
                if (!CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState()) {
                    emitter.onError(new CSOkHttpError(3405, "设备未连接"));
                    return;
                }
                timeoutListener = new CSCmdListener() {
                    @Override
                    public void onError(int command, int errorCode, String msg) {
                        // A failed reply on 114 or 226 still moves on to the settings request, the
                        // same as a success, so a low-power failure never aborts the read.
                        if (114 == command || 226 == command) {
                            emitter.onNext("");
                            emitter.onComplete();
                        }
                    }

                    @Override
                    public void onSuccess(int command, Object data) {
                        if (226 == command || 114 == command) {
                            emitter.onNext("");
                            emitter.onComplete();
                        }
                    }
                };
                DraraLorManager.getInstance().addListener(timeoutListener);
                DraraLorManager.getInstance().sendCmd(new ZFLowPowerCmd(0, getSequence()), 300L);
            }
        }).delay(30L, TimeUnit.MILLISECONDS).flatMap(new Function<String, ObservableSource<CSMeasureResponse>>() {
            @Override
            public ObservableSource<CSMeasureResponse> apply(String s) throws Exception {
                // This drops the first-stage listener before the field is reused. Otherwise a late
                // 114 or 226 reply could reach a listener whose emitter has already completed.
                if (timeoutListener != null) {
                    DraraLorManager.getInstance().removeListener(timeoutListener);
                }
                CSLOG.d(TAG, "开始获取动态心率设置");
                return Observable.create(new ObservableOnSubscribe<CSMeasureResponse>() {
                    @Override
                    public void subscribe(final io.reactivex.ObservableEmitter<CSMeasureResponse> emitter) throws Exception {
                        timeoutListener = new CSCmdListener() {
                            @Override
                            public void onError(int command, int errorCode, String msg) {
                                // Errors on 216 or 94 fail the chain, but only a successful 216
                                // completes it.
                                if (216 == command || 94 == command) {
                                    emitter.onError(new CSOkHttpError(errorCode, msg));
                                }
                            }

                            @Override
                            public void onSuccess(int command, Object data) {
                                if (216 == command) {
                                    emitter.onNext(new CSMeasureResponse(216, data));
                                    emitter.onComplete();
                                }
                            }
                        };
                        DraraLorManager.getInstance().addListener(timeoutListener);
                        DraraLorManager.getInstance().sendCmd(new ZFGetDynamicHrAndStepSettingCmd(getSequence()), 4000L);
                    }
                });
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Observer<CSMeasureResponse>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(CSMeasureResponse data) {
                if (listener != null) {
                    listener.onSuccess(10049, data.getData());
                }
            }

            @Override
            public void onError(Throwable t) {
                if (listener != null) {
                    if (t instanceof CSOkHttpError) {
                        listener.onError(10049, ((CSOkHttpError) t).getType(), t.getMessage());
                    } else {
                        // Errors that are not CSOkHttpError reach the caller as 4100 with a fixed
                        // message, so the caller always gets a numeric error type.
                        listener.onError(10049, 4100, "获取失败");
                    }
                }
                // The listener is removed and the field cleared on both error and completion, so
                // it cannot fire after the caller has been told the result.
                if (timeoutListener != null) {
                    DraraLorManager.getInstance().removeListener(timeoutListener);
                    timeoutListener = null;
                }

            }

            @Override
            public void onComplete() {
                if (timeoutListener != null) {
                    DraraLorManager.getInstance().removeListener(timeoutListener);
                    timeoutListener = null;
                }

            }
        });
    }

    /**
     * Reads the stored heart-rate and step samples, which arrive as numbered packages. The caller
     * gets the merged list under code 10028.
     */
    protected void getDynamicHrAndStepData(final CSBaseListener listener) {
        Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(final io.reactivex.ObservableEmitter<Integer> emitter) throws Exception {

                if (!CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState()) {
                    emitter.onError(new CSOkHttpError(3405, "请先连接设备"));
                    return;
                }
                if (bloodOxygenListener != null) {
                    DraraLorManager.getInstance().removeListener(bloodOxygenListener);
                }
                CSLOG.d(TAG, "数据库查询   退出低功耗");
                bloodOxygenListener = new CSCmdListener() {
                    boolean done = false;

                    @Override
                    public void onSuccess(int command, Object data) {
                        if (226 == command) {
                            done = true;
                            emitter.onNext(7);
                            emitter.onComplete();
                        }
                    }

                    @Override
                    public void onError(int command, int errorCode, String msg) {
                        // Like the success path, an error on 114 or 226 emits a value and
                        // completes, so the data request is sent in either case. The next stage
                        // ignores the emitted 7 or 6.
                        if (114 == command || 226 == command) {
                            emitter.onNext(6);
                            emitter.onComplete();
                        }
                    }
                };
                DraraLorManager.getInstance().addListener(bloodOxygenListener);
                DraraLorManager.getInstance().sendCmd(new ZFLowPowerCmd(0, getSequence()), 300L);
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).delay(300L, TimeUnit.MILLISECONDS).flatMap(new Function<Integer, ObservableSource<CSMeasureResponse>>() {
            @Override
            public ObservableSource<CSMeasureResponse> apply(Integer integer) throws Exception {
                // The first-stage listener is removed before the field is reassigned. Without
                // this, two listeners would stay registered and the first could not be reached any
                // more.
                if (bloodOxygenListener != null) {
                    DraraLorManager.getInstance().removeListener(bloodOxygenListener);
                }
                CSLOG.d(TAG, "开始获取动态心率和计步数据");
                return Observable.create(new ObservableOnSubscribe<CSMeasureResponse>() {
                    @Override
                    public void subscribe(final io.reactivex.ObservableEmitter<CSMeasureResponse> emitter) throws Exception {
                        bloodOxygenListener = new CSCmdListener() {
                            // one bit per received package, bit (packageIndex - 1)
                            private volatile int currentIndex = 0;
                            ArrayList<ZFDynamicHrAndStepBeanResponse> hrAndSteps;
                            private long time;
                            private int interval;

                            @Override
                            public void onSuccess(int command, Object data) {
                                if (150 == command) {
                                    ZFDynamicHrAndStepResponse response = (ZFDynamicHrAndStepResponse) data;
                                    int packageTotal = response.getCount();
                                    int packageIndex = response.getCurrent();
                                    // Package 1 supplies the time and interval that are later
                                    // passed to updateAllTime for every sample. Its list becomes
                                    // the base that later packages append to.
                                    if (packageIndex == 1) {
                                        time = response.getTime();
                                        interval = response.getInterval();
                                        hrAndSteps = response.getHrAndSteps();
                                    } else {
                                        // This guards the case where a later package arrives while
                                        // no list exists yet.
                                        if (hrAndSteps == null) {
                                            hrAndSteps = new ArrayList<>();
                                        }
                                        hrAndSteps.addAll(response.getHrAndSteps());
                                    }
                                    // For example, with packageTotal 3 and packages 1, 2 and 3
                                    // received, the mask is 1 + 2 + 4 = 7, so bits 0 to 2 are set.
                                    // Only indices 1 to 31 map to a distinct bit of the int.
                                    currentIndex = currentIndex + (1 << (packageIndex - 1));
                                    CSLOG.d(TAG, "currentIndex=" + currentIndex + "   packageTotal=" + packageTotal + "    packageIndex=" + packageIndex);
                                    // Completeness is checked only when the last-numbered package
                                    // arrives. Every bit from 0 to packageTotal - 1 must be set.
                                    // With total 3 and package 2 missing, the mask is 5 and the
                                    // chain fails with 3471.
                                    if (packageTotal == packageIndex) {
                                        boolean result = true;
                                        for (int i = 0; i < packageTotal; i++) {
                                            if ((currentIndex >> i & 1) != 1) {
                                                result = false;
                                            }
                                        }
                                        if (result) {
                                            // The mask is cleared so that a further transfer seen
                                            // by this listener starts from zero.
                                            currentIndex = 0;
                                            CSLOG.d(TAG, "已经获取数据完成 currentIndex = " + currentIndex);
                                            ZFDynamicHrAndStepBeanResponse.updateAllTime(hrAndSteps, time, interval);
                                            CSLOG.d(TAG, "更新时间已经完成");
                                            emitter.onNext(new CSMeasureResponse(147, hrAndSteps));
                                            emitter.onComplete();
                                        } else {
                                            emitter.onError(new CSOkHttpError(3471, "获取数据出错"));
                                        }
                                    } else {
                                        try {
                                            // Every package except the last is acknowledged with
                                            // ZFSendResponseCmd for command 150. No
                                            // acknowledgement is sent once the last package has
                                            // arrived.
                                            DraraLorManager.getInstance().sendCmdNoTimeOut(new ZFSendResponseCmd(150, 0, getSequence()));
                                        } catch (CSNoInitException e) {
                                            // If the manager is not initialised, the failure is
                                            // only printed. The chain then keeps waiting for
                                            // packages or for the 3000 passed to sendCmd.
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }

                            @Override
                            public void onError(int command, int errorCode, String msg) {
                                // An error on either 21 or 150 fails the whole transfer, and any
                                // packages already collected are dropped.
                                if (21 == command
                                        || 150 == command) {
                                    emitter.onError(new CSOkHttpError(errorCode, msg));
                                }
                            }
                        };
                        DraraLorManager.getInstance().addListener(bloodOxygenListener);
                        DraraLorManager.getInstance().sendCmd(new ZFGetDynamicHrAndStepDataCmd(getSequence()), 3000L);
                    }
                });
            }
        }).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Observer<CSMeasureResponse>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(CSMeasureResponse csMeasureResponse) {
                if (listener != null) {
                    if (csMeasureResponse != null && csMeasureResponse.getData() != null) {
                        listener.onSuccess(10028, csMeasureResponse.getData());
                    } else {
                        // A response without data still counts as success. The caller receives an
                        // empty list rather than null.
                        listener.onSuccess(10028, new ArrayList<ZFDynamicHrAndStepBeanResponse>());

                    }
                }
            }

            @Override
            public void onError(Throwable t) {
                CSLOG.e(TAG, "獲取动态心率和计步数据失敗  " + t.toString());
                if (bloodOxygenListener != null) {
                    DraraLorManager.getInstance().removeListener(bloodOxygenListener);
                    bloodOxygenListener = null;
                }
                if (listener != null) {
                    if (t instanceof CSOkHttpError) {
                        listener.onError(10028, ((CSOkHttpError) t).getType(), t.getMessage());
                    } else {
                        listener.onError(10028, 4100, t.getMessage());
                    }
                }
            }

            @Override
            public void onComplete() {
                CSLOG.d(TAG, "獲取动态心率和计步数据成功  onComplete");
                if (bloodOxygenListener != null) {
                    DraraLorManager.getInstance().removeListener(bloodOxygenListener);
                    bloodOxygenListener = null;
                }
            }


        });
    }


    /**
     * Asks the device for its sync-data state for the logged-in user and reports command 192's
     * data under code 10038. An error on 192 or 65 fails the request.
     */
    protected void getSyncDataCount(final CSBaseListener listener) {
        Observable.create(new ObservableOnSubscribe<CSMeasureResponse>() {
            @Override
            public void subscribe(final io.reactivex.ObservableEmitter<CSMeasureResponse> emitter) throws Exception {
                if (!CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState()) {
                    emitter.onError(new CSOkHttpError(3405, "请先连接设备"));
                    return;
                }
                if (calibrateListenerP != null) {
                    DraraLorManager.getInstance().removeListener(calibrateListenerP);
                }
                calibrateListenerP = new CSCmdListener() {
                    @Override
                    public void onSuccess(int command, Object data) {
                        if (command == 192) {
                            emitter.onNext(new CSMeasureResponse(192, data));
                            emitter.onComplete();
                        }
                    }

                    @Override
                    public void onError(int command, int errorCode, String msg) {
                        if (command == 192
                                || command == 65) {
                            emitter.onError(new CSOkHttpError(errorCode, msg));
                        }
                    }
                };
                DraraLorManager.getInstance().addListener(calibrateListenerP);
                // The user's pid is sent as a decimal string. This throws if no login user info is
                // available.
                DraraLorManager.getInstance().sendCmd(new ZFGetSyncDataStateCmd(DraraLorAccountManager.getInstance().
                        getLoginUserInfo().getPid() + "", 0x10, 2, getSequence()), 12000L);
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Observer<CSMeasureResponse>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(CSMeasureResponse csMeasureResponse) {
                if (listener != null) {
                    if (csMeasureResponse != null && csMeasureResponse.getData() != null) {
                        listener.onSuccess(10038, csMeasureResponse.getData());
                    } else {
                        // As with 10028, missing data is reported as an empty list instead of
                        // null.
                        listener.onSuccess(10038, new ArrayList<Integer>());
                    }
                }
            }

            @Override
            public void onError(Throwable t) {
                CSLOG.d(TAG, "获取需要同步的数据数量失败  " + t.toString());
                if (calibrateListenerP != null) {
                    DraraLorManager.getInstance().removeListener(calibrateListenerP);
                    calibrateListenerP = null;
                }
                if (listener != null) {
                    if (t instanceof CSOkHttpError) {
                        listener.onError(10038, ((CSOkHttpError) t).getType(), t.getMessage());
                    } else {
                        listener.onError(10038, 4100, t.getMessage());
                    }
                }
            }

            @Override
            public void onComplete() {
                CSLOG.d(TAG, "获取需要同步的数据数量成功  onComplete");
                if (calibrateListenerP != null) {
                    DraraLorManager.getInstance().removeListener(calibrateListenerP);
                    calibrateListenerP = null;
                }
            }

        });
    }

    /**
     * Sends the same ZFLowPowerCmd first. PcoStage then receives this and the model, and the
     * caller gets the result under code 10077.
     */
    protected void getPco(int model, final CSBaseListener listener) {
        Observable.create(new ObservableOnSubscribe<Integer>() {

            @Override
            public void subscribe(final io.reactivex.ObservableEmitter<Integer> emitter) throws Exception {

                if (!CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState()) {
                    emitter.onError(new CSOkHttpError(3405, "请先连接设备"));
                    return;
                }
                if (calibrateListener2 != null) {
                    DraraLorManager.getInstance().removeListener(calibrateListener2);
                }
                CSLOG.d(TAG, "退出低功耗");
                calibrateListener2 = new CSCmdListener() {
                    boolean done = false;

                    @Override
                    public void onSuccess(int command, Object data) {
                        if (226 == command) {
                            done = true;
                            // The chain continues whether command 226 succeeds (7) or an error
                            // arrives on 114 or 226 (6).
                            emitter.onNext(7);
                            emitter.onComplete();
                        }
                    }

                    @Override
                    public void onError(int command, int errorCode, String msg) {
                        if (114 == command || 226 == command) {
                            emitter.onNext(6);
                            emitter.onComplete();
                        }
                    }
                };
                DraraLorManager.getInstance().addListener(calibrateListener2);
                DraraLorManager.getInstance().sendCmd(new ZFLowPowerCmd(0, getSequence()), 300L);
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).delay(300L, TimeUnit.MILLISECONDS).flatMap(new PcoStage(this, model)).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Observer<CSMeasureResponse>() {

            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(CSMeasureResponse csMeasureResponse) {
                if (listener != null) {
                    if (csMeasureResponse != null && csMeasureResponse.getData() != null) {
                        // Unlike the other requests, missing data is passed on to the caller as
                        // null.
                        listener.onSuccess(10077, csMeasureResponse.getData());
                    } else
                        listener.onSuccess(10077, null);
                }
            }

            @Override
            public void onError(Throwable t) {
                CSLOG.e(TAG, "获取设备PCO失敗  " + t.toString());
                // Only calibrateListener2 is cleaned up here, and this happens on both error and
                // completion.
                if (calibrateListener2 != null) {
                    DraraLorManager.getInstance().removeListener(calibrateListener2);
                    calibrateListener2 = null;
                }
                if (listener != null) {
                    if (t instanceof CSOkHttpError) {
                        listener.onError(10077, ((CSOkHttpError) t).getType(), t.getMessage());
                    } else {
                        listener.onError(10077, 4100, t.getMessage());
                    }
                }
            }

            @Override
            public void onComplete() {
                CSLOG.d(TAG, "获取设备PCO失敗  onComplete");
                if (calibrateListener2 != null) {
                    DraraLorManager.getInstance().removeListener(calibrateListener2);
                    calibrateListener2 = null;
                }
            }


        });
    }

    // writes the largest heart rate into minMax[0] and the smallest into minMax[1]
    protected void fillMinMax(int[] minMax) {
        // The array is left untouched when it is null or does not have exactly two slots, or when
        // there are no heart rates. The caller cannot tell these cases apart from the array alone.
        if (minMax == null || minMax.length != 2) {
            return;
        }
        if (heartRates == null || heartRates.size() == 0) {
            return;
        }

        // Both bounds start from the first rate. For example, rates 72, 65 and 90 give minMax =
        // {90, 65}, and a single rate fills both slots with the same value.
        int wMax = heartRates.get(0);
        int wMIn = heartRates.get(0);

        for (int i = 1; i < heartRates.size(); i++) {
            if (heartRates.get(i) > wMax) {
                wMax = heartRates.get(i);
            }
            if (heartRates.get(i) < wMIn) {
                wMIn = heartRates.get(i);
            }
        }
        minMax[0] = wMax;
        minMax[1] = wMIn;
    }
    protected ArrayList<Integer> extraValues = new ArrayList<>();
    protected CSCmdListener sleepRecordListener;
    protected CSCmdListener sportRecordListener;

    // 各项取最近最多5个有效值求平均
    protected ZFMeasureResultResponse buildAverageResult() {
        int chnt = 0;
        int chntCount = 0;
        int count = 0;
        int sysSum = 0;
        int diaSum = 0;
        // With more than five entries, the scan runs newest first and stops at the fifth valid
        // one. With five or fewer, every valid entry counts. Either way, no series contributes
        // more than five values.
        if (bpResponses.size() > 5) {
            for (int i = bpResponses.size() - 1; i >= 0; i--) {
                ZFBpRealTimeResponse response = bpResponses.get(i);
                // A pair counts only when both values are positive and systolic exceeds diastolic,
                // so 80/120 or 0/70 is skipped.
                if (response.getSys() > 0 && response.getDia() > 0 && response.getSys() > response.getDia()) {
                    sysSum += response.getSys();
                    diaSum += response.getDia();
                    count++;
                    if (count >= 5) break;
                }
            }
        } else {
            for (ZFBpRealTimeResponse response : bpResponses) {
                if (response.getSys() > 0 && response.getDia() > 0 && response.getSys() > response.getDia()) {
                    sysSum += response.getSys();
                    diaSum += response.getDia();
                    count++;
                }
            }
        }

        int hrSum = 0;
        int hrCount = 0;
        // Same newest-first rule as the pressure list; non-positive heart rates are skipped and do
        // not count toward the five.
        if (heartRates.size() > 5) {
            for (int i = heartRates.size() - 1; i >= 0; i--) {
                int hr = heartRates.get(i);
                if (hr > 0) {
                    hrSum += hr;
                    hrCount++;
                    if (hrCount >= 5) break;
                }
            }
        } else {
            for (int hr : heartRates) {
                if (hr > 0) {
                    hrSum += hr;
                    hrCount++;
                }
            }
        }

        int eCGSum = 0;
        int eCGCount = 0;

        // Same rule again; only positive values are averaged.
        if (ecgData.size() > 5) {
            for (int i = ecgData.size() - 1; i >= 0; i--) {
                int value = ecgData.get(i);
                if (value > 0) {
                    eCGSum += value;
                    eCGCount++;
                    if (eCGCount >= 5) break;
                }
            }
        } else {
            for (int temp : ecgData) {
                if (temp > 0) {
                    eCGSum += temp;
                    eCGCount++;
                }
            }
        }

        // Same rule for the extra values, summed into chnt.
        if (extraValues.size() > 5) {
            for (int i = extraValues.size() - 1; i >= 0; i--) {
                int temp = extraValues.get(i);
                if (temp > 0) {
                    chnt += temp;
                    chntCount++;
                    if (chntCount >= 5) break;
                }
            }
        } else {
            for (int temp : extraValues) {
                if (temp > 0) {
                    chnt += temp;
                    chntCount++;
                }
            }
        }

        // A result needs at least one valid pressure pair, one positive extra value, and a
        // positive heart rate from either heart-rate list. Otherwise null is returned instead of
        // dividing by zero.
        if (count != 0 && chntCount != 0 && (hrCount != 0 || eCGCount != 0)) {
            // When only one of the two heart-rate lists has values, both output slots take its
            // average. This way hrSum / hrCount and eCGSum / eCGCount are never computed with a
            // zero count.
            if (hrCount == 0) {
                hrSum = eCGSum;
                hrCount = eCGCount;
            }
            if (eCGCount == 0) {
                eCGSum = hrSum;
                eCGCount = hrCount;
            }

            // Integer division truncates each average; for example, systolic readings 121 and 122
            // give 243 / 2 = 121. The arguments are, in order: 0, systolic, diastolic, heart rate,
            // ECG average, extra average.
            return new ZFMeasureResultResponse(ZFMeasureResultResponse.RESULT_TYPE_NIBP, sysSum / count, diaSum / count, hrSum / hrCount, eCGSum / eCGCount, chnt / chntCount);
        } else {
            return null;
        }
    }

    protected void fetchSleepRecords(CSBaseListener listener) {
        Observable.create(new ObservableOnSubscribe<String>() {

            @Override
            public void subscribe(io.reactivex.ObservableEmitter<String> e) throws Exception {
                // Any earlier listener is removed first, so two fetches do not both answer the
                // same device replies.
                if (sleepRecordListener != null) {
                    DraraLorManager.getInstance().removeListener(sleepRecordListener);
                }
                // The connection is checked before anything is sent. A disconnected device fails
                // with type 3405 and no listener is registered.
                if (!CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState()) {
                    e.onError(new CSOkHttpError(3405, "设备未连接"));
                    return;
                }
                sleepRecordListener = new CSCmdListener() {
                    @Override
                    public void onError(int requestCode, int errorType, String message) {
                        // The first stage ends on code 114 or 226 whether the command succeeded or
                        // failed, so a rejected low-power command does not stop the sync.
                        if (114 == requestCode || 226 == requestCode) {
                            e.onNext("");
                            e.onComplete();
                        }
                    }

                    @Override
                    public void onSuccess(int responseCode, Object data) {
                        if (226 == responseCode || 114 == responseCode) {
                            e.onNext("");
                            e.onComplete();
                        }
                    }
                };
                DraraLorManager.getInstance().addListener(sleepRecordListener);
                // The low-power command gets a 300 ms timeout. Its success or error is what lets
                // the second stage start.
                DraraLorManager.getInstance().sendCmd(new ZFLowPowerCmd(0, getSequence()), 300);
            }
        }).delay(30, TimeUnit.MILLISECONDS).flatMap(new Function<String, ObservableSource<CSMeasureResponse>>() {
            @Override
            public ObservableSource<CSMeasureResponse> apply(String s) throws Exception {
                // The first-stage listener is removed before the field is reused. Otherwise it
                // would stay registered with the manager with no reference left to remove it.
                if (sleepRecordListener != null) {
                    DraraLorManager.getInstance().removeListener(sleepRecordListener);
                }

                CSLOG.d(TAG, "开始获取睡眠记录");
                return Observable.create(new ObservableOnSubscribe<CSMeasureResponse>() {
                    @Override
                    public void subscribe(io.reactivex.ObservableEmitter<CSMeasureResponse> emitter) throws Exception {
                        sleepRecordListener = new CSCmdListener() {
                            ArrayList<ZFBatchDataResponse> responses = new ArrayList<>();
                            long startTs = 0;
                            long endTs = 0;
                            String userId = "";

                            @Override
                            public void onError(int requestCode, int errorType, String message) {
                                // A failure on any of these request codes ends the whole fetch
                                // with the manager's error type and message.
                                if (232 == requestCode
                                        || 246 == requestCode
                                        || 230 == requestCode
                                        || 231 == requestCode
                                        || 65 == requestCode
                                        || 192 == requestCode)
                                    emitter.onError(new CSOkHttpError(errorType, message));
                            }

                            @Override
                            public void onSuccess(int responseCode, Object data) {
                                if (192 == responseCode) {
                                    if (data != null && data instanceof ZFMeasureSyncDataStateResponse) {
                                        ZFMeasureSyncDataStateResponse response = (ZFMeasureSyncDataStateResponse) data;
                                        // Data is requested only when the state reply reports at
                                        // least one file and sync state 1. Otherwise no command is
                                        // sent from here.
                                        if (response.getFileNum() > 0 && response.getSyncState() == 1) {

                                            try {
                                                // This fetch passes 8 where the sport fetch passes
                                                // 9, in both the state request and the data request.
                                                DraraLorManager.getInstance().sendCmd(new ZFGetSyncDataCmd(
                                                        "" + DraraLorAccountManager.getInstance().getLoginUserInfo().getPid(), 8, 2, 0, getSequence()), 12 * 1000);
                                            } catch (CSNoInitException e) {
                                                e.printStackTrace();
                                            }
                                        } else {
                                            emitter.onNext(new CSMeasureResponse(232, new ArrayList<ZFBatchDataResponse>()));
                                            emitter.onComplete();
                                        }
                                    } else {
                                        // A 192 reply whose data is not a
                                        // ZFMeasureSyncDataStateResponse ends the stream with type
                                        // 111.
                                        emitter.onError(new CSOkHttpError(111, "解析数据异常【192】"));
                                    }
                                } else if (230 == responseCode) {
                                    // Each 230 reply starts a new collection, so chunks gathered
                                    // before it are dropped before the start command is sent.
                                    responses = new ArrayList<>();
                                    if (data != null && data instanceof ZFBatchDataResponse) {
                                        ZFBatchDataResponse response = (ZFBatchDataResponse) data;
                                        userId = response.getUserId();
                                        startTs = response.getSts();
                                        endTs = response.getEts();
                                    }
                                    try {
                                        DraraLorManager.getInstance().sendCmd(new ZFStartSyncDataCmd(0, getSequence()), 3 * 1000);
                                    } catch (CSNoInitException e) {
                                        e.printStackTrace();
                                    }
                                } else if (231 == responseCode) {

                                    // The collected chunks are emitted under code 232 before the
                                    // end command is sent, so the caller gets the list even if
                                    // sending the end command throws.
                                    emitter.onNext(new CSMeasureResponse(232, responses));
                                    try {
                                        DraraLorManager.getInstance().sendCmd(new ZFEndSyncDataCmd(0, getSequence()), 3 * 1000);
                                    } catch (CSNoInitException e) {
                                        e.printStackTrace();
                                    }
                                    emitter.onComplete();
                                } else if (232 == responseCode || 246 == responseCode) {
                                    // Chunk replies 232 and 246 are only collected here; nothing
                                    // reaches the caller until 231.
                                    if (data != null && data instanceof ZFBatchDataResponse) {
                                        ZFBatchDataResponse response = (ZFBatchDataResponse) data;
                                        responses.add(response);
                                    }
                                }
                            }
                        };

                        DraraLorManager.getInstance().addListener(sleepRecordListener);
                        DraraLorManager.getInstance().sendCmd(new ZFGetSyncDataStateCmd(
                                "" + DraraLorAccountManager.getInstance().getLoginUserInfo().getPid(), 8, 2, getSequence()), 12 * 1000);
                    }
                });
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Observer<CSMeasureResponse>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(CSMeasureResponse response) {
                if (listener != null) {
                    listener.onSuccess(10059, response);
                }
            }

            @Override
            public void onComplete() {
                // The field is nulled so the next call does not try to remove a listener that is
                // already gone.
                if (sleepRecordListener != null) {
                    DraraLorManager.getInstance().removeListener(sleepRecordListener);
                    sleepRecordListener = null;
                }
            }

            @Override
            public void onError(Throwable ex) {
                if (listener != null) {
                    if (ex instanceof CSOkHttpError) {
                        // Device errors keep their own type; any other throwable is reported as
                        // type 4100 with a fixed message.
                        listener.onError(10059, ((CSOkHttpError) ex).getType(), ex.getMessage());
                    } else {
                        listener.onError(10059, 4100, "获取失败");
                    }
                }

                if (sleepRecordListener != null) {
                    DraraLorManager.getInstance().removeListener(sleepRecordListener);
                    sleepRecordListener = null;
                }
            }
        });
    }

    protected void fetchSportRecords(CSBaseListener listener) {
        Observable.create(new ObservableOnSubscribe<String>() {

            @Override
            public void subscribe(io.reactivex.ObservableEmitter<String> e) throws Exception {
                if (sportRecordListener != null) {
                    DraraLorManager.getInstance().removeListener(sportRecordListener);
                }
                if (!CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState()) {
                    e.onError(new CSOkHttpError(3405, "设备未连接"));
                    return;
                }
                sportRecordListener = new CSCmdListener() {
                    @Override
                    public void onError(int requestCode, int errorType, String message) {
                        // As in the sleep fetch, either outcome of 114 or 226 lets the second
                        // stage start.
                        if (114 == requestCode || 226 == requestCode) {
                            e.onNext("");
                            e.onComplete();
                        }
                    }

                    @Override
                    public void onSuccess(int responseCode, Object data) {
                        if (226 == responseCode || 114 == responseCode) {
                            e.onNext("");
                            e.onComplete();
                        }
                    }
                };
                DraraLorManager.getInstance().addListener(sportRecordListener);
                DraraLorManager.getInstance().sendCmd(new ZFLowPowerCmd(0, getSequence()), 300);
            }
        }).delay(30, TimeUnit.MILLISECONDS).flatMap(new Function<String, ObservableSource<CSMeasureResponse>>() {
            @Override
            public ObservableSource<CSMeasureResponse> apply(String s) throws Exception {
                if (sportRecordListener != null) {
                    DraraLorManager.getInstance().removeListener(sportRecordListener);
                }

                CSLOG.d(TAG, "开始获取运动记录");
                return Observable.create(new ObservableOnSubscribe<CSMeasureResponse>() {
                    @Override
                    public void subscribe(io.reactivex.ObservableEmitter<CSMeasureResponse> emitter) throws Exception {
                        sportRecordListener = new CSCmdListener() {
                            ZFSportDataResponse sportStart;
                            ArrayList<ZFSportDataResponse> responses = new ArrayList<>();

                            @Override
                            public void onError(int requestCode, int errorType, String message) {
                                // Same error codes as the sleep fetch, plus 67.
                                if (232 == requestCode
                                        || 246 == requestCode
                                        || 230 == requestCode
                                        || 231 == requestCode
                                        || 65 == requestCode
                                        || 67 == requestCode
                                        || 192 == requestCode)
                                    emitter.onError(new CSOkHttpError(errorType, message));
                            }

                            @Override
                            public void onSuccess(int responseCode, Object data) {
                                if (192 == responseCode) {
                                    if (data != null && data instanceof ZFMeasureSyncDataStateResponse) {
                                        ZFMeasureSyncDataStateResponse response = (ZFMeasureSyncDataStateResponse) data;
                                        if (response.getFileNum() > 0 && response.getSyncState() == 1) {

                                            try {
                                                DraraLorManager.getInstance().sendCmd(new ZFGetSyncDataCmd(
                                                        "" + DraraLorAccountManager.getInstance().getLoginUserInfo().getPid(), 9, 2, 0, getSequence()), 12 * 1000);
                                            } catch (CSNoInitException e) {
                                                e.printStackTrace();
                                            }
                                        } else {
                                            emitter.onNext(new CSMeasureResponse(235, new ArrayList<ZFSportDataResponse>()));
                                            emitter.onComplete();
                                        }
                                    } else {
                                        emitter.onError(new CSOkHttpError(111, "解析数据异常【192】"));
                                    }
                                } else if (233 == responseCode) {
                                    // Each 233 header starts a new list and becomes the source for
                                    // the 235 records that follow.
                                    responses = new ArrayList<>();
                                    if (data != null && data instanceof ZFSportDataResponse) {
                                        sportStart = (ZFSportDataResponse) data;
                                    }
                                    try {
                                        DraraLorManager.getInstance().sendCmd(new ZFStartSyncDataCmd(0, getSequence()), 3 * 1000);
                                    } catch (CSNoInitException e) {
                                        e.printStackTrace();
                                    }
                                } else if (234 == responseCode) {

                                    // The list is emitted under code 235. Then the end command is
                                    // sent and the stream completes, which removes the listener.
                                    emitter.onNext(new CSMeasureResponse(235, responses));
                                    try {
                                        DraraLorManager.getInstance().sendCmd(new ZFEndSyncDataCmd(0, getSequence()), 3 * 1000);
                                    } catch (CSNoInitException e) {
                                        e.printStackTrace();
                                    }
                                    emitter.onComplete();
                                } else if (235 == responseCode) {
                                    if (data != null && data instanceof ZFSportDataResponse) {
                                        ZFSportDataResponse response = (ZFSportDataResponse) data;
                                        // Each 235 record takes its sport type, times, step count,
                                        // average heart rate and location from the last 233
                                        // header. So a 233 must arrive before any 235, because
                                        // sportStart is read here without a null check.
                                        response.setSportType(sportStart.getSportType());
                                        response.setSts(sportStart.getSts());
                                        response.setTimeSecond(sportStart.getTimeSecond());
                                        response.setStepCount(sportStart.getStepCount());
                                        response.setAveHr(sportStart.getAveHr());
                                        response.setLocationType(sportStart.getLocationType());
                                        response.setEts(sportStart.getEts());

                                        responses.add(response);
                                    }
                                }
                            }
                        };

                        DraraLorManager.getInstance().addListener(sportRecordListener);
                        DraraLorManager.getInstance().sendCmd(new ZFGetSyncDataStateCmd(
                                "" + DraraLorAccountManager.getInstance().getLoginUserInfo().getPid(), 9, 2, getSequence()), 12 * 1000);
                    }
                });
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Observer<CSMeasureResponse>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(CSMeasureResponse response) {
                if (listener != null) {
                    listener.onSuccess(10060, response);
                }
            }

            @Override
            public void onComplete() {
                if (sportRecordListener != null) {
                    DraraLorManager.getInstance().removeListener(sportRecordListener);
                    sportRecordListener = null;
                }
            }

            @Override
            public void onError(Throwable ex) {
                if (listener != null) {
                    if (ex instanceof CSOkHttpError) {
                        listener.onError(10060, ((CSOkHttpError) ex).getType(), ex.getMessage());
                    } else {
                        listener.onError(10060, 4100, "获取失败");
                    }
                }

                if (sportRecordListener != null) {
                    DraraLorManager.getInstance().removeListener(sportRecordListener);
                    sportRecordListener = null;
                }
            }
        });
    }

    protected void fetchTempCalibrateState(CSBaseListener listener) {
        Observable.create(new ObservableOnSubscribe<CSMeasureResponse>() {

            @Override
            public void subscribe(io.reactivex.ObservableEmitter<CSMeasureResponse> emitter) throws Exception {
                // Unlike the record fetches, the connection check comes before the old listener is
                // removed. So when the device is disconnected, an earlier calibrateListenerS stays
                // registered.
                if (!CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState()) {
                    emitter.onError(new CSOkHttpError(3405, "请先连接设备"));
                    return;
                }
                if (calibrateListenerS != null) {
                    DraraLorManager.getInstance().removeListener(calibrateListenerS);
                }
                calibrateListenerS = new CSCmdListener() {
                    @Override
                    public void onError(int requestCode, int errorType, String message) {

                        // 0x0D and 137 are the only request codes whose errors end this call.
                        if (requestCode == 0x0D || requestCode == 137) {
                            emitter.onError(new CSOkHttpError(errorType, message));
                        }
                    }

                    @Override
                    public void onSuccess(int responseCode, Object data) {

                        if (responseCode == 137) {
                            emitter.onNext(new CSMeasureResponse(137, data));
                            emitter.onComplete();
                        }
                    }
                };
                // The low-power command has no timeout and its reply is not handled. The listener
                // is added only after the 200 ms pause, so replies arriving during the pause are
                // never seen by it.
                DraraLorManager.getInstance().sendCmdNoTimeOut(new ZFLowPowerCmd(0, getSequence()));
                try {
                    // An interrupt during the pause is ignored and the request proceeds.
                    Thread.sleep(200);
                } catch (Exception e) {
                }

                DraraLorManager.getInstance().addListener(calibrateListenerS);
                DraraLorManager.getInstance().sendCmd(new ZFGetTemperatureCalibrateStateCmd(getSequence()), 3000);
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Observer<CSMeasureResponse>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(CSMeasureResponse response) {
                if (listener != null) {
                    // Only an Integer payload is passed on. Anything else is reported as error
                    // 1006, while the stream still completes normally and removes the listener.
                    if (response != null && response.getData() != null && response.getData() instanceof Integer) {
                        listener.onSuccess(10070, response.getData());
                    } else {
                        listener.onError(10070, 1006, "体温标定状态数据解析异常");
                    }
                }
            }

            @Override
            public void onComplete() {
                CSLOG.d(TAG, "发送获取体温标定状态成功  onComplete");
                if (calibrateListenerS != null) {
                    DraraLorManager.getInstance().removeListener(calibrateListenerS);
                    calibrateListenerS = null;
                }
            }

            @Override
            public void onError(Throwable ex) {
                CSLOG.d(TAG, "发送获取体温标定状态失败  " + ex.toString());
                if (calibrateListenerS != null) {
                    DraraLorManager.getInstance().removeListener(calibrateListenerS);
                    calibrateListenerS = null;
                }
                if (listener != null) {
                    if (ex instanceof CSOkHttpError) {
                        listener.onError(10070, ((CSOkHttpError) ex).getType(), ex.getMessage());
                    } else {
                        // Non-device errors use type 4100 with the throwable's own message, unlike
                        // the fixed message in the record fetches.
                        listener.onError(10070, 4100, ex.getMessage());
                    }
                }
            }
        });
    }

    protected void reportStatus(int measureState, CSBaseListener listener) {

    }

}

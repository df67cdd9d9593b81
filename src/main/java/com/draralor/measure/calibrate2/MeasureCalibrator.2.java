package com.draralor.measure.calibrate2;

import com.draralor.bean.CSNoInitException;
import com.draralor.bean.measure.CSMeasureResponse;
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
import com.draralor.measure.MeasureOperator;
import com.draralor.network.bean.CSOkHttpError;
import com.draralor.sdk.listener.CSBaseListener;
import com.draralor.sdk.listener.CSCmdListener;
import com.draralor.three.sdk.CSConnectDeviceManager;
import com.draralor.three.sdk.DraraLorAccountManager;
import com.draralor.three.sdk.DraraLorManager;
import com.draralor.utils.CSDateFormatUtil;
import com.draralor.utils.CSLOG;
import com.draralor.utils.CSPreferenceSettingUtils;
import com.yc.utesdk.bean.StepOneHourInfo;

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
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

public class MeasureCalibrator implements MeasureOperator {
    static final String TAG = MeasureCalibrator.class.getSimpleName();

    CSCmdListener heartRateListener;
    CSCmdListener bloodPressureListener;
    CSCmdListener measureListener;
    CSCmdListener calibrationListener;
    CSCmdListener stepNumberListener;
    CSCmdListener sportListener;
    CSCmdListener pendingCmdListener;
    CSCmdListener syncCountListener;
    CSCmdListener batchSyncListener;
    CSCmdListener extraCmdListener;
    boolean syncing = false;

    private StringBuffer logBuffer = new StringBuffer();

    boolean busy = false;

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
        // The holder class creates the instance on the first call, and Java class initialisation
        // makes that creation happen once across threads.
        return Holder.instance;
    }

    /**
     * 获取计步数值
     *
     * @param callback 操作回调监听
     */
    private void getStepNumber(final CSBaseListener callback) {

        Observable.create(new ObservableOnSubscribe<CSMeasureResponse>() {
            @Override
            public void subscribe(ObservableEmitter<CSMeasureResponse> subscriber) throws Exception {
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
                    // -1 means the yyyyMMdd date could not be parsed. That case falls through to
                    // error 1007, the same as having no step data.
                    if (-1 != timeMillis) {
                        now.setTimeInMillis(timeMillis);
                        if (UteConnectManager.getInstance().lastStepInfo.getStepOneHourArrayInfo() != null ) {
                            // Only the last hourly entry is used, and it sets the time of day on
                            // the returned step record.
                            int index = UteConnectManager.getInstance().lastStepInfo.getStepOneHourArrayInfo().size();
                            StepOneHourInfo lastStepOneHourInfo = UteConnectManager.getInstance().lastStepInfo.getStepOneHourArrayInfo().get(index - 1);
                            // getTime() is split as minutes into hour and minute. For example, 870
                            // gives 14:30 on the day parsed above.
                            now.set(Calendar.HOUR_OF_DAY, lastStepOneHourInfo.getTime() / 60);
                            now.set(Calendar.MINUTE, lastStepOneHourInfo.getTime() % 60);
                            // Distance and calories are passed as strings. Step count, distance
                            // and calories come from the day totals, not from the hourly entry.
                            subscriber.onNext(new CSMeasureResponse(210, new ZFStepNumberBean(now.getTimeInMillis(), UteConnectManager.getInstance().lastStepInfo.getStep(),"" + UteConnectManager.getInstance().lastStepInfo.getDistance(), "" + UteConnectManager.getInstance().lastStepInfo.getCalories())));
                            subscriber.onComplete();
                            return;
                        }
                    }
                }
                // Reached whenever there is no step info, the date fails to parse, or the hourly
                // list is null.
                subscriber.onError(new CSOkHttpError(1007, "没有最新的数据改变"));
            }

        }).z(Schedulers.b())
                .t(AndroidSchedulers.mainThread()).a(new Observer<CSMeasureResponse>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(CSMeasureResponse response) {
                if (callback != null) {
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
                    // Error codes carried by CSOkHttpError are passed through. Any other throwable
                    // is reported as 1007.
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

    private void getDynamicHeartRateSetting(CSBaseListener callback) {
        CSLOG.d(TAG, "开始获取动态心率设置");
        if (callback != null) {
            if (CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo() != null){
                // The switch is stored per device id and reported as 1 or 0. Without device info
                // the method reports 1.
                callback.onSuccess(10049, new ZFDynamicHrAndStepResponse(CSPreferenceSettingUtils.getUTEDynamicHeartOnOff(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDeviceId()) ? 1 : 0 ,10));
            } else {
                CSLOG.d(TAG, "没有设备信息默认开启");
                callback.onSuccess(10049, new ZFDynamicHrAndStepResponse(1 ,10));
            }
        }
    }

    private void getDynamicSpo2Setting(CSBaseListener callback) {
        CSLOG.d(TAG, "开始获取动态血氧设置");
        if (callback != null) {
            if (CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo() != null){
                // Without device info the setting is read with an empty id instead of a device id.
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
                // The emitted value is not read by the next stage; it only triggers it.
                subscriber.onNext(7);
                subscriber.onComplete();

            }
        }).z(Schedulers.b())
                .e(300, TimeUnit.MILLISECONDS)
                .l(new Function<Integer, ObservableSource<CSMeasureResponse>>() {

                    @Override
                    public ObservableSource<CSMeasureResponse> apply(Integer integer) throws Exception {
                        // Drops a listener left from an earlier call before a new one is created,
                        // so an old listener does not also receive this transfer's replies.
                        if (sportListener != null) {
                            DraraLorManager.getInstance().removeListener(sportListener);
                        }
                        CSLOG.d(TAG, "开始获取动态心率和计步数据");
                        return Observable.create(new ObservableOnSubscribe<CSMeasureResponse>() {
                            @Override
                            public void subscribe(ObservableEmitter<CSMeasureResponse> subscriber) throws Exception {
                                sportListener = new CSCmdListener() {

                                    // Bit flags for the packet numbers received so far in the
                                    // current transfer.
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
                                        // Packet 1 starts a new transfer: it supplies the start
                                        // time and interval and replaces any list left from
                                        // earlier packets. Later packets only append their
                                        // entries.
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
                                        // Packet n set bit n-1 of currentIndex, so the set is
                                        // checked only when the packet numbered count arrives. For
                                        // example, with count 3 and every packet received the mask
                                        // is 0b111 = 7; if packet 2 never came it is 0b101 = 5,
                                        // and error 3471 is emitted instead of the data.
                                        if (count == current) {
                                            boolean isOver = true;
                                            for (int i = 0; i < count; i++) {
                                                if (((currentIndex >> i) & 0x01) != 0x01) {
                                                    isOver = false;
                                                }
                                            }
                                            if (isOver) {
                                                // Clearing the mask lets the same listener collect
                                                // another full transfer from packet 1.
                                                currentIndex = 0x00;
                                                CSLOG.d(TAG, "已经获取数据完成" + " currentIndex = " + currentIndex);
                                                // Entry times are filled in from the start time and
                                                // interval of packet 1 only after every packet has
                                                // been merged.
                                                ZFDynamicHrAndStepBeanResponse.updateAllTime(hrAndSteps, startTime, interval);
                                                CSLOG.d(TAG, "更新时间已经完成");
                                                subscriber.onNext(new CSMeasureResponse(147, hrAndSteps));
                                                subscriber.onComplete();
                                            } else {
                                                subscriber.onError(new CSOkHttpError(3471, "获取数据出错"));
                                            }
                                        } else {
                                            // Every packet except the last is answered with a
                                            // reply for command 150. The last packet ends the
                                            // stream through onComplete or onError instead.
                                            try {
                                                DraraLorManager.getInstance().sendCmdNoTimeOut(new ZFSendResponseCmd(150, 0));
                                            } catch (CSNoInitException e) {
                                                e.printStackTrace();
                                            }
                                        }

                                    }

                                    @Override
                                    public void onError(int cmdCode, int errorCode, String errorMessage) {
                                        // Errors for command 150 or 21 fail the stream. Errors for
                                        // other commands are ignored.
                                        if (150 == cmdCode || 21 == cmdCode) {
                                            subscriber.onError(new CSOkHttpError(errorCode, errorMessage));
                                        }
                                    }
                                };
                                // The listener is added before the command is sent so that a reply
                                // arriving right after sending is not missed.
                                DraraLorManager.getInstance().addListener(sportListener);
                                DraraLorManager.getInstance().sendCmd(new ZFGetDynamicHrAndStepDataCmd(), 3000);
                            }
                        });
                    }
                })
                .t(AndroidSchedulers.mainThread())
                .a(new Observer<CSMeasureResponse>() {

                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(CSMeasureResponse response) {
                        if (callback != null) {
                            // A missing response or missing data is reported as an empty list, so
                            // the callback never gets null.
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
                        // The listener is removed and cleared on both error and completion, so
                        // replies arriving later are not delivered to a finished stream.
                        if (sportListener != null) {
                            DraraLorManager.getInstance().removeListener(sportListener);
                            sportListener = null;
                        }
                        if (callback != null) {
                            if (e instanceof CSOkHttpError) {
                                callback.onError(10028, ((CSOkHttpError) e).getType(), e.getMessage());
                            } else {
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
    ArrayList<Integer> hrValues = new ArrayList<>();

    /**
     * Writes max into index 0 and min into index 1. The array is left unchanged when it is null,
     * does not have length 2, or hrValues is null or empty.
     */
    final void getMaxAndMinValue(int[] maxAndMin) {
        if (maxAndMin == null || maxAndMin.length != 2 ||
                hrValues == null || hrValues.size() == 0) {
            return;
        }

        // Both start at the first value, so a single-element list gives max == min.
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
        Observable.create(new ObservableOnSubscribe<CSMeasureResponse>() {
            @Override
            public void subscribe(ObservableEmitter<CSMeasureResponse> subscriber) throws Exception {
                if (!CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState()) {
                    subscriber.onError(new CSOkHttpError(3405, "请先连接设备"));
                    return;
                }
                // Removes any listener from an earlier call before registering a new one.
                if (syncCountListener != null) {
                    DraraLorManager.getInstance().removeListener(syncCountListener);
                }
                syncCountListener = new CSCmdListener() {
                    @Override
                    public void onSuccess(int cmdCode, Object o) {
                        // Only the reply to command 192 completes the request; other replies are
                        // ignored.
                        if (192 == cmdCode) {
                            subscriber.onNext(new CSMeasureResponse(cmdCode, o));
                            subscriber.onComplete();
                            return;
                        }
                    }

                    @Override
                    public void onError(int cmdCode, int errorCode, String errorMessage) {
                        // Errors for command 192 or 65 fail the request.
                        if (192 == cmdCode || 65 == cmdCode) {
                            subscriber.onError(new CSOkHttpError(errorCode, errorMessage));
                            return;
                        }
                    }
                };
                // Registered before sending, for the same reason as in the other requests.
                DraraLorManager.getInstance().addListener(syncCountListener);
                DraraLorManager.getInstance().sendCmd(new ZFGetSyncDataStateCmd(String.valueOf(DraraLorAccountManager.getInstance().getLoginUserInfo().getPid()), 16, 2), 12000);
            }

        }).z(Schedulers.b())
                .t(AndroidSchedulers.mainThread()).a(new Observer<CSMeasureResponse>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(CSMeasureResponse response) {
                if (callback != null) {
                    // A missing response or missing data is reported as an empty list.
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

        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> subscriber) throws Exception {
                if (batchSyncListener != null) {
                    DraraLorManager.getInstance().removeListener(batchSyncListener);
                }
                if (!CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState()) {
                    subscriber.onError(new CSOkHttpError(3405, "设备未连接"));
                    return;
                }

                // In this first step, a success or an error for command 114 or 226 both move on to
                // the next step, so a failed low-power command does not stop the sleep record
                // request.
                batchSyncListener = new CSCmdListener() {
                    @Override
                    public void onError(int cmdCode, int errorCode, String errorMessage) {
                        if (114 != cmdCode && 226 != cmdCode) {
                            return;
                        }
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
                DraraLorManager.getInstance().sendCmd(new ZFLowPowerCmd(0), 300);
            }
        }).e(30, TimeUnit.MILLISECONDS)
                .l(new Function<String, ObservableSource<CSMeasureResponse>>() {
                    @Override
                    public ObservableSource<CSMeasureResponse> apply(String s) throws Exception {
                        // The first-step listener is removed before the sync listener replaces it
                        // in the same field.
                        if (batchSyncListener != null) {
                            DraraLorManager.getInstance().removeListener(batchSyncListener);
                        }
                        CSLOG.d(TAG, "开始获取睡眠记录");
                        return Observable.create(new ObservableOnSubscribe<CSMeasureResponse>() {
                            @Override
                            public void subscribe(ObservableEmitter<CSMeasureResponse> subscriber) throws Exception {
                                batchSyncListener = new CSCmdListener() {

                                    ArrayList<ZFBatchDataResponse> dataList = new ArrayList<>();
                                    long sts = 0L, ets = 0L;
                                    String userId = "";

                                    @Override
                                    public void onSuccess(int cmdCode, Object o) {

                                        // Sync runs as a chain of replies: 192 reports the state,
                                        // 230 starts a batch, each 232 adds data, and 231 ends the
                                        // batch.
                                        if (192 == cmdCode) {
                                            if (o == null || !(o instanceof ZFMeasureSyncDataStateResponse)) {
                                                subscriber.onError(new CSOkHttpError(0x6F, "解析数据异常【192】"));
                                                return;
                                            }
                                            final ZFMeasureSyncDataStateResponse zfMeasureSyncDataStateResponse = (ZFMeasureSyncDataStateResponse) o;
                                            // Data is requested only when at least one file is
                                            // waiting and the sync state is 1.
                                            if (zfMeasureSyncDataStateResponse.getFileNum() > 0 && zfMeasureSyncDataStateResponse.getSyncState() == 1) {
                                                try {
                                                    DraraLorManager.getInstance().sendCmd(new ZFGetSyncDataCmd(String.valueOf(DraraLorAccountManager.getInstance().getLoginUserInfo().getPid()), 8, 2, 0), 12000);
                                                } catch (CSNoInitException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                            return;
                                        } else if (230 == cmdCode) {
                                            // A new list is started for each batch, so data from
                                            // an earlier batch is not emitted again.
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
                                            // command is sent, and the stream stays open for later
                                            // replies.
                                            subscriber.onNext(new CSMeasureResponse(232, dataList));
                                            try {
                                                DraraLorManager.getInstance().sendCmd(new ZFEndSyncDataCmd(0), 3000);
                                            } catch (CSNoInitException e) {
                                                e.printStackTrace();
                                            }
                                        } else if (232 == cmdCode) {
                                            // Replies that are null or of another type are
                                            // skipped, not treated as errors.
                                            if (o != null && o instanceof ZFBatchDataResponse) {
                                                ZFBatchDataResponse response = (ZFBatchDataResponse) o;
                                                dataList.add(response);
                                            }
                                        }
                                    }

                                    @Override
                                    public void onError(int cmdCode, int errorCode, String errorMessage) {
                                        // An error for any command in this chain fails the whole
                                        // request.
                                        if (232 == cmdCode || 230 == cmdCode || 231 == cmdCode || 65 == cmdCode) {
                                            subscriber.onError(new CSOkHttpError(errorCode, errorMessage));
                                        } else if (192 == cmdCode) {
                                            subscriber.onError(new CSOkHttpError(errorCode, errorMessage));
                                        }
                                    }
                                };
                                // The listener is registered before the state query is sent.
                                DraraLorManager.getInstance().addListener(batchSyncListener);
                                DraraLorManager.getInstance().sendCmd(new ZFGetSyncDataStateCmd(String.valueOf(DraraLorAccountManager.getInstance().getLoginUserInfo().getPid()), 8, 2), 12000);
                            }
                        });
                    }
                })
                .z(Schedulers.b())
                .t(AndroidSchedulers.mainThread())
                .a(new Observer<CSMeasureResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(CSMeasureResponse response) {
                        if (callback != null) {
                            // The whole CSMeasureResponse is passed on, not only its data, so
                            // callers receive code 232 together with the list.
                            callback.onSuccess(10059, response);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (callback != null) {
                            if (e instanceof CSOkHttpError) {
                                callback.onError(10059, ((CSOkHttpError) e).getType(), e.getMessage());
                            } else {
                                callback.onError(10059, 0x1004, "获取失败");
                            }
                        }
                        // The listener is released after the callback has been told about the
                        // error.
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
}

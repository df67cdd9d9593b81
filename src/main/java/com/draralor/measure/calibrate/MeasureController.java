package com.draralor.measure.calibrate;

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
import com.draralor.three.sdk.DraraLorManager;
import com.draralor.utils.CSDateFormatUtil;
import com.draralor.utils.CSHex;
import com.draralor.utils.CSLOG;

import f.a.d_2;
import f.a.f_2;
import f.a.g_2;
import f.a.h_2;
import f.a.k.b_2;
import f.a.m.e_2;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

/**
 * Function:
 * <p>
 * 测量管理对象
 */
public class MeasureController implements MeasureOperator {

    /**
     * The instance is built when getInstance first touches this holder class, and class
     * initialization makes that happen once.
     */
    protected static class InstanceHolder {
        protected static MeasureController INSTANCE = new MeasureController();
    }

    static final String TAG = "a";

    protected CSCmdListener measureCmdListener;
    protected CSCmdListener stopCmdListener;
    protected CSCmdListener calibrateCmdListener;
    protected CSCmdListener caliValueCmdListener;
    protected CSCmdListener realTimeCmdListener;
    protected CSCmdListener workModeCmdListener;
    protected CSCmdListener lowPowerListener;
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
    protected b_2 measureDisposable = null;
    protected b_2 timeoutDisposable = null;
    protected b_2 delayDisposable = null;
    protected long lastReceiveTime = 0L;
    protected long measureEndTime = 0L;
    protected long timeoutTime = 0L;
    protected ArrayList<Integer> indexList = new ArrayList<>();
    b_2 intervalDisposable = null;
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
        d_2.d(new f_2<String>() {

            @Override
            public void subscribe(f.a.e_2<String> emitter) throws Exception {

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
        }).e(300L, TimeUnit.MILLISECONDS)
                .l(new e_2<String, g_2<CSMeasureResponse>>() {

                    @Override
                    public g_2<CSMeasureResponse> apply(String s) throws Exception {
                        // Drops the low-power listener before the same field is reused for the
                        // query listener.
                        if (null != cmdListener) {
                            DraraLorManager.getInstance().removeListener(cmdListener);
                        }
                        CSLOG.d(TAG,"获取睡眠开关");
                        return d_2.d(new f_2<CSMeasureResponse>() {

                            @Override
                            public void subscribe(f.a.e_2<CSMeasureResponse> emitter) throws Exception {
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
                .z(f.a.q.a_2.b())
                .t(f.a.j.b.a_2.a())
                .a(new h_2<CSMeasureResponse>() {
                    @Override
                    public void onSubscribe(b_2 d) {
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
        d_2.d(new f_2<Integer>() {
            @Override
            public void subscribe(f.a.e_2<Integer> emitter) throws Exception {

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
        }).z(f.a.q.a_2.b())
                .e(300L, TimeUnit.MILLISECONDS)
                .l(new e_2<Integer, g_2<CSMeasureResponse>>() {

                    @Override
                    public g_2<CSMeasureResponse> apply(Integer integer) throws Exception {
                        if (null != lowPowerListener2) {
                            DraraLorManager.getInstance().removeListener(lowPowerListener2);
                        }
                        CSLOG.d(TAG,"进入设置睡眠开关");
                        return d_2.d(new f_2<CSMeasureResponse>() {
                            @Override
                            public void subscribe(f.a.e_2<CSMeasureResponse> emitter) throws Exception {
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
                .t(f.a.j.b.a_2.a())
                .a(new h_2<CSMeasureResponse>() {

                    @Override
                    public void onSubscribe(b_2 d) {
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
            , f.a.a_2 emitter) throws Exception {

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
                    if(11004 == CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getConnectType()){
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

}

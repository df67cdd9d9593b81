package com.draralor.measure.calibrate2;

import android.text.TextUtils;

import com.draralor.bean.CSNoInitException;
import com.draralor.bean.measure.CSMeasureResponse;
import com.draralor.bean.protocol.zf1.bean.cmd.common.ZFSendSyncIndexCmd;
import com.draralor.bean.protocol.zf1.bean.response.common.ZFBatchDataResponse;
import com.draralor.bean.protocol.zf1.bean.response.common.ZFSleepDataResponse;
import com.draralor.bean.protocol.zf1.bean.response.common.ZFSportDataResponse;
import com.draralor.bean.protocol.zf1.bean.response.measure.DrinkReport;
import com.draralor.bean.protocol.zf1.bean.response.measure.ZFDynamicHrAndStepBeanResponse;
import com.draralor.bean.protocol.zf1.bean.response.measure.ZFDynamicSpo2BeanResponse;
import com.draralor.bean.protocol.zf1.bean.response.measure.ZFHrvResultBean;
import com.draralor.bean.protocol.zf1.bean.response.measure.ZFStepNumberBean;
import com.draralor.bean.protocol.zf1.bean.response.measure.ZFSyncMeasureNibpResultResponse;
import com.draralor.connect.three.ute.UteConnectManager;
import com.draralor.measure.MeasureOperator;
import com.draralor.network.bean.CSOkHttpError;
import com.draralor.sdk.listener.CSCmdListener;
import com.draralor.sdk.listener.CSMeasureListener;
import com.draralor.three.sdk.CSConnectDeviceManager;
import com.draralor.three.sdk.DraraLorAccountManager;
import com.draralor.three.sdk.DraraLorManager;
import com.draralor.utils.CSDateFormatUtil;
import com.draralor.utils.CSLOG;
import com.draralor.utils.CSPreferenceSettingUtils;
import com.yc.utesdk.bean.BloodPressureInfo;
import com.yc.utesdk.bean.CSBPHeartRateAndOxygenInfo;
import com.yc.utesdk.bean.HeartRateInfo;
import com.yc.utesdk.bean.OxygenInfo;
import com.yc.utesdk.bean.SleepInfo;
import com.yc.utesdk.bean.SleepStateInfo;
import com.yc.utesdk.bean.SportsDataInfo;
import com.yc.utesdk.bean.SportsHeartRateInfo;
import com.yc.utesdk.bean.StepOneDayAllInfo;
import com.yc.utesdk.bean.StepOneHourInfo;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Measurement operator. syncMeasureData pulls stored UTE device records in a fixed step order and
 * hands each one to the caller as a CSMeasureResponse.
 */
public class MeasureCalibrator implements MeasureOperator {

    static final String TAG;

    CSCmdListener measureListener;
    CSCmdListener calibrationListener;
    CSCmdListener heartRateListener;
    CSCmdListener bloodPressureListener;
    CSCmdListener deviceCmdListener;
    CSCmdListener settingCmdListener;
    CSCmdListener syncDataListener; // 同步数据监听
    CSCmdListener nibpSyncListener;
    CSCmdListener queryCmdListener;
    boolean syncing = false;

    private ArrayList<Integer> heartRateAbnormalStates = new ArrayList<>();

    private long lastSyncTime = 0L;

    boolean isCalibrating = false;
    private int retryNum = 0;
    private boolean isCanceled = false;
    boolean hasMeasureResult = false;
    boolean isMeasuring = false;

    /**
     * 同步UTE设备数据，依次同步 血压、计步、血氧、心率、睡眠、运动
     *
     * @param mCSMeasureListener 同步监听
     */
    private void syncMeasureData(CSMeasureListener mCSMeasureListener) {
        Observable<CSMeasureResponse> observable = Observable.create(new ObservableOnSubscribe<CSMeasureResponse>() {
            @Override
            public void subscribe(ObservableEmitter<CSMeasureResponse> emitter) throws Exception {
                // This fails with 3405 before any listener is registered or any command is sent.
                if (!CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState()) {
                    emitter.onError(new CSOkHttpError(3405, "请先连接设备"));
                    return;
                }

                // Drops the listener of an earlier sync, so two listeners never both react to the
                // same step results.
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

                    // Steps run in a fixed order: 1300, 202, 206, 151, 150, 232, 235. A failed
                    // step moves on to the next one just as a successful one does. A failure of
                    // the last step completes the sync rather than failing it.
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
                            emitter.onComplete();
                        } else if (command == 193 || command == 67 || command == 71 || 194 == command || command == 202 || command == 205 || command == 206 || command == 150 || command == 207) {
                            emitter.onError(new CSOkHttpError(errorCode, errorMsg, tempList));
                        }
                    }

                    @Override
                    public void onSuccess(int command, Object obj) {
                        try {
                            // Success drives the same step order as onError. Each branch starts
                            // the next step only after its own data is emitted.
                            if (command == 1300) {
                                syncDataByType(202);
                            } else if (command == 202) {
                                //血压数据
                                retryCount = 0;
                                // The data for this step is read from the lists UteConnectManager
                                // holds. The callback only signals that the step finished.
                                List<BloodPressureInfo> bloodPressureInfoList = UteConnectManager.getInstance().bloodPressureList;
                                List<CSBPHeartRateAndOxygenInfo> csbpHeartRateAndOxygenInfoList = UteConnectManager.getInstance().heartRateOxygenList;
                                if (bloodPressureInfoList != null) {
                                    for (BloodPressureInfo bloodPressureInfo : bloodPressureInfoList) {
                                        int heartRate = 0;
                                        int oxygen = 0;
                                        if (csbpHeartRateAndOxygenInfoList != null) {
                                            for (CSBPHeartRateAndOxygenInfo csbpHeartRateAndOxygenInfo : csbpHeartRateAndOxygenInfoList) {
                                                // A blood pressure reading is paired with heart rate
                                                // and oxygen by equal calendar strings, case
                                                // ignored. The first match wins, and without a match
                                                // both stay 0.
                                                if (csbpHeartRateAndOxygenInfo.getCalendar().equalsIgnoreCase(bloodPressureInfo.getCalendarTime())) {
                                                    //该血压有测试过心率和血氧值
                                                    heartRate = csbpHeartRateAndOxygenInfo.getHeartRateValue();
                                                    oxygen = csbpHeartRateAndOxygenInfo.getOxygenValue();
                                                    break;
                                                }
                                            }
                                        }

                                        // getTime() is minutes since midnight, turned into hours
                                        // times 3,600,000 plus leftover minutes times 60,000, then
                                        // added to the day start plus one second. E.g. 510 (08:30)
                                        // gives 28,800,000 + 1,800,000 = 30,600,000 ms, then
                                        // +1000.
                                        long timestamp = bloodPressureInfo.getTime() / 60 * 60 * 60 * 1000 + bloodPressureInfo.getTime() % 60 * 60 * 1000
                                                + CSDateFormatUtil.getLong(bloodPressureInfo.getCalendar(), "yyyyMMdd") + 1000L;

                                        int nibpSys = bloodPressureInfo.getSystolicPressure();
                                        int nibpDia = bloodPressureInfo.getDiastolicPressure();

                                        ZFSyncMeasureNibpResultResponse data = new ZFSyncMeasureNibpResultResponse(0, "",
                                                timestamp, nibpSys, nibpDia, heartRate, oxygen, 0);
                                        // One 13602 response per blood pressure reading.
                                        emitter.onNext(new CSMeasureResponse(13602, data));

                                    }
                                    CSLOG.d("SYNC", "BloodPressureInfo=" + bloodPressureInfoList.toString());
                                } else {
                                    CSLOG.d("SYNC", "UTE 先跳过血压同步 因为现在没有真血压同步");
                                }
                                // The chain moves on to steps even when no blood pressure list is
                                // present.
                                syncDataByType(206);
                            } else if (command == 205) {
                                retryCount = 0;
                                ZFHrvResultBean hrvResultBean = (ZFHrvResultBean) obj;
                                emitter.onNext(new CSMeasureResponse(13603, hrvResultBean));
                                CSLOG.d("SYNC", "hrvResultBean=" + hrvResultBean.toString());
                                DraraLorManager.getInstance().sendCmd(new ZFSendSyncIndexCmd(hrvResultBean.getIndex()), 15000); //清零接口 防止下次重复同步
                            } else if (command == 206) {
                                //计步数据
                                retryCount = 0;
                                List<StepOneDayAllInfo> stepOneDayAllInfoList = UteConnectManager.getInstance().stepList;
                                CSLOG.d("SYNC", "queryRunWalkAllDay=" + (stepOneDayAllInfoList != null ? stepOneDayAllInfoList.toString() : "null"));
                                if (stepOneDayAllInfoList != null) {
                                    Calendar cal = Calendar.getInstance();
                                    for (StepOneDayAllInfo stepOneDayAllInfo : stepOneDayAllInfoList) {
                                        long calendarTime = CSDateFormatUtil.parseDateToLong(stepOneDayAllInfo.getCalendar(), "yyyyMMdd");
                                        // A day whose date does not parse (-1) is skipped
                                        // entirely.
                                        if (-1 != calendarTime) {
                                            cal.setTimeInMillis(calendarTime);
                                            if (stepOneDayAllInfo.getStepOneHourArrayInfo() != null) {
                                                int allStep = 0;
                                                // Each hourly entry is emitted with the running
                                                // total so far, and only the last entry of the day
                                                // also carries distance and calories. E.g. hours of
                                                // 100 and 250 steps give totals 100, then 350.
                                                for (int i = 0; i < stepOneDayAllInfo.getStepOneHourArrayInfo().size(); i++) {
                                                    StepOneHourInfo stepOneHourInfo = stepOneDayAllInfo.getStepOneHourArrayInfo().get(i);
                                                    // The entry's time is minutes of the day, split into
                                                    // hour and minute on the day parsed above.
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
                                                        emitter.onNext(new CSMeasureResponse(13604, data));
                                                    } else {
                                                        ZFStepNumberBean data = new ZFStepNumberBean(cal.getTimeInMillis(), allStep);
                                                        emitter.onNext(new CSMeasureResponse(13604, data));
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
                                    ArrayList<ZFDynamicSpo2BeanResponse> dataList = new ArrayList<ZFDynamicSpo2BeanResponse>();
                                    for (OxygenInfo oxygenInfo : oxygenInfoList) {
                                        int oxygenForTime = oxygenInfo.getOxygen();
                                        long calcendarTime = CSDateFormatUtil.parseDateToLong(oxygenInfo.getCalendarTime(), "yyyyMMddHHmm");
                                        dataList.add(new ZFDynamicSpo2BeanResponse(oxygenForTime, calcendarTime));
                                    }

                                    CSLOG.d("SYNC", "连续血氧spo2=" + oxygenInfoList.toString());
                                    // All oxygen readings go out in one 13611 response, even when
                                    // that list is empty. Their times are parsed to the minute.
                                    emitter.onNext(new CSMeasureResponse(13611, dataList));
                                }
                                syncDataByType(150);
                            } else if (command == 207) {
                                //饮水数据
                                //重置失败次数
                                retryCount = 0;
                                // Drink reports are outside the step chain. Each one is emitted
                                // and its index acknowledged with a 4000 ms timeout.
                                DrinkReport drinkReport = (DrinkReport) obj;
                                emitter.onNext(new CSMeasureResponse(13607, drinkReport));
                                CSLOG.d("SYNC", "drinkReport=" + drinkReport.toString());
                                DraraLorManager.getInstance().sendCmd(new ZFSendSyncIndexCmd(drinkReport.getIndex()), 4000); //清零接口 防止下次重复同步

                            } else if (command == 194) {

                                // Once the emitter has completed or failed, RxJava drops any later
                                // emissions from this listener.
                                emitter.onComplete();

                            } else if (command == 150) {
                                //心率查询结束
                                List<HeartRateInfo> heartRateInfoList = UteConnectManager.getInstance().heartRateList;
                                CSLOG.d("SYNC", "query24HourRateAllInfo=" + (heartRateInfoList != null ? heartRateInfoList.toString() : "null"));
                                if (heartRateInfoList != null) {
                                    ArrayList<ZFDynamicHrAndStepBeanResponse> dataList = new ArrayList<ZFDynamicHrAndStepBeanResponse>();
                                    for (HeartRateInfo heartRateInfo : heartRateInfoList) {
                                        int heart = heartRateInfo.getHeartRate();
                                        long timestamp = CSDateFormatUtil.formatDateAndTimeByCalendarAnd("yyyyMMdd", heartRateInfo.getCalendar(), heartRateInfo.getTime());
                                        dataList.add(new ZFDynamicHrAndStepBeanResponse(heart, timestamp));
                                    }
                                    // All heart rate readings go out in one 13605 response.
                                    emitter.onNext(new CSMeasureResponse(13605, dataList));
                                }
                                syncDataByType(232);
                            } else if (command == 232) {
                                //睡眠查询结束
                                try {
                                    List<SleepInfo> sleepInfoList = UteConnectManager.getInstance().sleepList;
                                    if (sleepInfoList != null && sleepInfoList.size() > 0) {
                                        tempSleepList.clear();
                                        Calendar cal = Calendar.getInstance();
                                        for (SleepInfo sleepInfo : sleepInfoList) {
                                            ZFSleepDataResponse tempSleepDataResponse = new ZFSleepDataResponse();
                                            ArrayList<ZFBatchDataResponse> tempSleepStapList = new ArrayList<>();
                                            long tempBaseTime = CSDateFormatUtil.parseDateToLong(sleepInfo.getCalendar(), "yyyyMMdd");
                                            cal.setTimeInMillis(tempBaseTime);
                                            // By default the night is taken to start on the day
                                            // before the record date. tempBaseTime stays the
                                            // record day and anchors all end times.
                                            cal.add(Calendar.DAY_OF_YEAR, -1);
                                            long tempTime = cal.getTimeInMillis();
                                            int allStapType = 0; // 0 未判断 1 睡眠开始于中午12点以后 2 已确定睡眠起始日
                                            for (SleepStateInfo aSleepStapInfo : sleepInfo.getSleepStateInfoList()) {
                                                // The start day is decided by the first stage whose
                                                // start and end differ. A start at 720 minutes
                                                // (12:00) or later means the night began the day
                                                // before. An earlier start means it began on the
                                                // record day. A stage crossing midnight keeps the
                                                // previous day. Stages with equal start and end
                                                // leave it undecided.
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
                                                // The whole night's end is counted from the record
                                                // day and its start from tempTime, which may be the
                                                // day before. E.g. start 1350 and end 420 on record
                                                // day D give D-1 22:30 to D 07:00.
                                                aStapBean.setEtsAll(sleepInfo.getEndSleepTime() * 60 * 1000 + tempBaseTime);    //结束时间
                                                aStapBean.setStsAll(sleepInfo.getStartSleepTime() * 60 * 1000 + tempTime);    //开始时间
                                                aStapBean.setTimeSecondAll(sleepInfo.getTotalSleepTime() * 60);
                                                aStapBean.setUserId(DraraLorAccountManager.getInstance().getLoginUserInfo().getPid() + "");

                                                // A stage whose start minute exceeds its end minute
                                                // crossed midnight, so its start is counted back
                                                // from the stage day. E.g. start 1380 gives the
                                                // stage day minus 60 minutes, 23:00 the evening
                                                // before.
                                                if (aSleepStapInfo.getStartTime() > aSleepStapInfo.getEndTime()) {
                                                    //如果跨天
                                                    aStapBean.setSts(nowTime - (24 * 60 - aSleepStapInfo.getStartTime()) * 60 * 1000); //睡眠分期开始时间
                                                } else {
                                                    aStapBean.setSts(aSleepStapInfo.getStartTime() * 60 * 1000 + nowTime); //睡眠分期开始时间
                                                }

                                                aStapBean.setEts(aSleepStapInfo.getEndTime() * 60 * 1000 + nowTime);    //结束时间
                                                aStapBean.setTs(aSleepStapInfo.getDurationTime() * 60);    //睡眠分期时长
                                                aStapBean.setDataType(ZFBatchDataResponse.uteSleepTypeToType(aSleepStapInfo.getSleepStatus())); //睡眠分期标记
                                                tempSleepStapList.add(aStapBean);
                                            }

                                            tempSleepDataResponse.setSrts(sleepInfo.getTotalDeepSleepTime() * 60); //深睡时长 秒
                                            tempSleepDataResponse.setQrts(sleepInfo.getTotalLightSleepTime() * 60); //浅睡时长 秒
                                            tempSleepDataResponse.setYdts(sleepInfo.getTotalRemSleepTime());
                                            tempSleepDataResponse.setSoberNumber(sleepInfo.getTotalAwakeCount()); //醒睡次数
                                            tempSleepDataResponse.setTs(sleepInfo.getTotalSleepTime() * 60);
                                            tempSleepDataResponse.setSts(sleepInfo.getStartSleepTime() * 60 * 1000 + tempTime);
                                            tempSleepDataResponse.setEts(sleepInfo.getEndSleepTime() * 60 * 1000 + tempBaseTime);
                                            tempSleepDataResponse.setSleepDate(CSDateFormatUtil.formatDayBeginOrEnd(tempBaseTime, 1) + 1000L);
                                            tempSleepDataResponse.setSleepDetails(tempSleepStapList);

                                            //校正一下睡眠日
                                            cal.setTimeInMillis(tempSleepDataResponse.getSts());
                                            // An hour greater than 20 means a start at 21:00 or
                                            // later. Such a night that also starts and ends today
                                            // is left out of the list.
                                            if (CSDateFormatUtil.isSameDay(tempSleepDataResponse.getSts(), tempSleepDataResponse.getEts()) && CSDateFormatUtil.isSameDay(tempSleepDataResponse.getSts(), System.currentTimeMillis()) && cal.get(Calendar.HOUR_OF_DAY) > 20) {
                                                //今天20点以后开始且今天结束的睡眠 直接不往列表添加 忽略之
                                            } else {
                                                tempSleepList.add(tempSleepDataResponse);
                                            }

                                        }

                                        // All nights go out in a single 13613 response. The list
                                        // is rebuilt on each sync, and nothing is sent when the
                                        // device reported no sleep records.
                                        CSMeasureResponse sleepResponse = new CSMeasureResponse(13613, tempSleepList);
                                        emitter.onNext(sleepResponse);

                                    }
                                } catch (Exception exception) {
                                    exception.printStackTrace();
                                }
                                // Sleep parsing errors are only printed, so the sync still moves
                                // on to sports data.
                                syncDataByType(235);

                            } else if (command == 235) {
                                //查询UTE的运动数据
                                try {
                                    tempSportDataResponse = new ZFSportDataResponse();
                                    List<SportsDataInfo> sportsDataInfoList = UteConnectManager.getInstance().sportsList;
                                    CSLOG.d("SYNC", "querySportsModes=" + (sportsDataInfoList != null ? sportsDataInfoList.toString() : "null"));
                                    // One 13614 response per sport session. It holds one entry per
                                    // heart-rate sample, each repeating the session totals with
                                    // that sample's own time and rate.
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
                                            emitter.onNext(new CSMeasureResponse(13614, sportList));
                                        }
                                    }

                                } catch (Exception exception) {
                                    exception.printStackTrace();
                                }

                                // Sports is the last step, so the sync completes even when parsing
                                // it threw. Such exceptions are only printed.
                                emitter.onComplete();
                            }
                        } catch (CSNoInitException noInitException) {
                            //未初始化异常
                            emitter.onError(new CSOkHttpError(105, "未初始化导致发送命令失败", tempList));
                        } catch (Exception e2) {
                            // Any other failure while handling a step ends the sync with 108, and
                            // a missing SDK initialisation ends it with 105.
                            emitter.onError(new CSOkHttpError(108, "接收结果数据异常", tempList));
                        }
                    }
                };
                DraraLorManager.getInstance().addListener(syncDataListener); //添加监听
                DraraLorManager.getInstance().sendCmdOnlyByTimeOut(new ZFSendSyncIndexCmd(0), 30000L); //发送同步数据指令
                String version = CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getVersion();
                if (!TextUtils.isEmpty(version)) {
                    // A version whose last six characters read as 1889 or more starts with step
                    // 1300, and older ones go straight to blood pressure (202). An empty version
                    // is treated as new. A shorter or non-numeric version throws here, and
                    // Observable.create delivers that to onError.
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
                // Every synced item reaches the caller as a 10039 value, and the response code
                // inside tells the data type.
                if (null != mCSMeasureListener) {
                    mCSMeasureListener.onMeasuringValue(10039, value);
                }
            }

            @Override
            public void onError(Throwable e) {
                CSLOG.d(TAG, "同步的数据失败  " + e.toString());
                // The listener is removed first, so no further step callbacks arrive after the
                // failure.
                if (null != syncDataListener) {
                    DraraLorManager.getInstance().removeListener(syncDataListener);
                    syncDataListener = null;
                }
                if (null != mCSMeasureListener) {
                    // For a CSOkHttpError, its data is handed over as 13600 before the error. Any
                    // other throwable is reported as 4100.
                    if (e instanceof CSOkHttpError) {
                        CSOkHttpError error = (CSOkHttpError) e;
                        mCSMeasureListener.onMeasuringValue(13600, error.getData());
                        mCSMeasureListener.onError(10039, error.getType(), e.getMessage());
                    } else {
                        mCSMeasureListener.onError(10039, 4100, e.getMessage());
                    }
                }
            }

            @Override
            public void onComplete() {

                CSLOG.d(TAG, "同步的数据成功  onComplete");
                // The last sync time is stored per device id as yyyyMMddHHmm, under an empty id
                // when no device info is present.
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
        // Subscription work runs on the io scheduler, and every callback to mCSMeasureListener is
        // delivered on the main thread.
        observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(observer);
    }
}

package com.draralor.measure.calibrate;

import com.draralor.bean.CSNoInitException;
import com.draralor.bean.measure.CSMeasureResponse;
import com.draralor.bean.protocol.zf1.bean.cmd.common.ZFSendSyncIndexCmd;
import com.draralor.bean.protocol.zf1.bean.cmd.measure.ZFEndSyncDataCmd;
import com.draralor.bean.protocol.zf1.bean.cmd.measure.ZFGetSyncDataCmd;
import com.draralor.bean.protocol.zf1.bean.cmd.measure.ZFStartSyncDataCmd;
import com.draralor.bean.protocol.zf1.bean.response.common.ZFBatchDataResponse;
import com.draralor.bean.protocol.zf1.bean.response.common.ZFSleepDataResponse;
import com.draralor.bean.protocol.zf1.bean.response.common.ZFSleepTestResponse;
import com.draralor.bean.protocol.zf1.bean.response.common.ZFSportDataResponse;
import com.draralor.bean.protocol.zf1.bean.response.measure.DrinkReport;
import com.draralor.bean.protocol.zf1.bean.response.measure.ZFDynamicHrAndStepBeanResponse;
import com.draralor.bean.protocol.zf1.bean.response.measure.ZFDynamicHrAndStepResponse;
import com.draralor.bean.protocol.zf1.bean.response.measure.ZFHrvResultBean;
import com.draralor.bean.protocol.zf1.bean.response.measure.ZFStepNumberBean;
import com.draralor.bean.protocol.zf1.bean.response.measure.ZFSyncDynamicNibpDetailListResponse;
import com.draralor.bean.protocol.zf1.bean.response.measure.ZFSyncDynamicNibpDetailResponse;
import com.draralor.bean.protocol.zf1.bean.response.measure.ZFSyncDynamicNibpInfoResponse;
import com.draralor.bean.protocol.zf1.bean.response.measure.ZFSyncMeasureNibpResultResponse;
import com.draralor.bean.protocol.zf1.bean.response.temp.DynamicTemperatureBean;
import com.draralor.bean.protocol.zf1.bean.response.temp.ZFDynamicTemperatureResponse;
import com.draralor.measure.MeasureOperator;
import com.draralor.network.bean.CSOkHttpError;
import com.draralor.sdk.listener.CSCmdListener;
import com.draralor.sdk.listener.CSMeasureListener;
import com.draralor.three.sdk.CSConnectDeviceManager;
import com.draralor.three.sdk.DraraLorAccountManager;
import com.draralor.three.sdk.DraraLorManager;
import com.draralor.utils.CSDateFormatUtil;
import com.draralor.utils.CSLOG;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

/**
 * 测量控制器
 */
public class MeasureController implements MeasureOperator {
    static final String TAG = MeasureController.class.getSimpleName();
    protected CSCmdListener calibrateListener;
    protected CSCmdListener measureCmdListener;
    protected CSCmdListener stopMeasureListener;
    protected CSCmdListener measureDataListener;
    protected CSCmdListener measureResultListener;
    protected CSCmdListener deviceInfoListener;
    protected CSCmdListener settingListener;
    protected CSCmdListener bindListener;
    protected CSCmdListener timeSyncListener;
    protected CSCmdListener batteryListener;
    protected CSCmdListener stepListener;
    protected CSCmdListener syncIndexListener;
    protected CSCmdListener configListener;
    protected CSCmdListener waveListener;
    protected CSCmdListener userInfoListener;
    protected CSCmdListener alarmListener;
    protected CSCmdListener firmwareListener;
    protected CSCmdListener switchListener;
    int measureState = 1;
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
                                    e.onNext(new CSMeasureResponse(13607, acupuncturePointResponse));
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
                                    e.onNext(new CSMeasureResponse(13613, mergeSleepData(sleepTests)));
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
                                    e.onNext(new CSMeasureResponse(13614, sportDatas));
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
                                        e.onNext(new CSMeasureResponse(13002, nibpInfo.clone()));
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
                                    e.onNext(new CSMeasureResponse(13605, hrAndSteps));
                                    DraraLorManager.getInstance().sendCmd(new ZFSendSyncIndexCmd(0, getSequence()), 6000);
                                }
                                break;


                                case 206: {
                                    retryCount = 0;
                                    ZFStepNumberBean stepNumberBean = (ZFStepNumberBean) response;
                                    e.onNext(new CSMeasureResponse(13604, stepNumberBean));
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
                                        e.onNext(new CSMeasureResponse(13604, stepNumberBean));

                                    }
                                    DraraLorManager.getInstance().sendCmd(new ZFSendSyncIndexCmd(index, getSequence()), 4 * 1000);

                                }
                                break;
                                case 205: {
                                    retryCount = 0;
                                    ZFHrvResultBean stepNumberBean = (ZFHrvResultBean) response;
                                    e.onNext(new CSMeasureResponse(13603, stepNumberBean));

                                    CSLOG.d("SYNC", "hrvResultBean=" + stepNumberBean.toString());
                                    DraraLorManager.getInstance().sendCmd(new ZFSendSyncIndexCmd(stepNumberBean.getIndex(), getSequence()), 4 * 1000);
                                }
                                break;
                                case 202: {// 动态无创血压获取
                                    retryCount = 0;
                                    ZFSyncMeasureNibpResultResponse nibpResultResponse = (ZFSyncMeasureNibpResultResponse) response;
                                    CSLOG.d("SYNC", "nibpResultResponse=" + nibpResultResponse.toString());
                                    e.onNext(new CSMeasureResponse(13602, nibpResultResponse));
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
                                        e.onNext(new CSMeasureResponse(13602, nibpResultResponse));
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
                                        e.onNext(new CSMeasureResponse(13609, temps));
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
}

package com.draralor.measure.calibrate;

import com.draralor.bean.CSNoInitException;
import com.draralor.bean.measure.CSMeasureResponse;
import com.draralor.bean.protocol.zf1.bean.cmd.measure.ZFEndSyncDataCmd;
import com.draralor.bean.protocol.zf1.bean.cmd.measure.ZFGetSyncDataCmd;
import com.draralor.bean.protocol.zf1.bean.cmd.measure.ZFGetSyncDataStateCmd;
import com.draralor.bean.protocol.zf1.bean.cmd.measure.ZFGetTemperatureCalibrateStateCmd;
import com.draralor.bean.protocol.zf1.bean.cmd.measure.ZFLowPowerCmd;
import com.draralor.bean.protocol.zf1.bean.cmd.measure.ZFStartSyncDataCmd;
import com.draralor.bean.protocol.zf1.bean.response.common.ZFBatchDataResponse;
import com.draralor.bean.protocol.zf1.bean.response.common.ZFSportDataResponse;
import com.draralor.bean.protocol.zf1.bean.response.measure.ZFMeasureResultResponse;
import com.draralor.bean.protocol.zf1.bean.response.measure.ZFMeasureSyncDataStateResponse;
import com.draralor.bean.protocol.zf1.bean.response.nibp.ZFBpRealTimeResponse;
import com.draralor.measure.MeasureOperator;
import com.draralor.network.bean.CSOkHttpError;
import com.draralor.sdk.listener.CSBaseListener;
import com.draralor.sdk.listener.CSCmdListener;
import com.draralor.three.sdk.CSConnectDeviceManager;
import com.draralor.three.sdk.DraraLorAccountManager;
import com.draralor.three.sdk.DraraLorManager;
import com.draralor.utils.CSLOG;

import f.a.d_2;
import f.a.f_2;
import f.a.g_2;
import f.a.h_2;
import f.a.k.b_2;
import f.a.m.e_2;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * DESC : 测量
 */

public class MeasureController implements MeasureOperator {
    static final String TAG;

    int measureState = 1;
    /**
     * Readings collected during a measurement. buildAverageResult only reads these lists and never
     * clears them.
     */
    protected ArrayList<ZFBpRealTimeResponse> bpResponses = new ArrayList<>();
    protected ArrayList<Integer> extraValues = new ArrayList<>();
    protected ArrayList<Integer> heartRates = new ArrayList<>();
    protected ArrayList<Integer> ecgData = new ArrayList<>();

    protected CSCmdListener measureCmdListener;
    protected CSCmdListener batteryListener;
    protected CSCmdListener stopListener;
    protected CSCmdListener calibrateListener;
    protected CSCmdListener calibrateListener2;
    protected CSCmdListener stepListener;
    protected CSCmdListener calibrateListener3;
    protected CSCmdListener calibrateListenerS;
    protected CSCmdListener timeoutListener;
    public CSCmdListener cmdListener;
    public CSCmdListener lowPowerListener2;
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
            return new ZFMeasureResultResponse(0, sysSum / count, diaSum / count, hrSum / hrCount, eCGSum / eCGCount, chnt / chntCount);
        } else {
            return null;
        }
    }

    protected void fetchSleepRecords(CSBaseListener listener) {
        d_2.d(new f_2<String>() {

            @Override
            public void subscribe(f.a.e_2<String> e) throws Exception {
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
        }).e(30, TimeUnit.MILLISECONDS).l(new e_2<String, g_2<CSMeasureResponse>>() {
            @Override
            public g_2<CSMeasureResponse> apply(String s) throws Exception {
                // The first-stage listener is removed before the field is reused. Otherwise it
                // would stay registered with the manager with no reference left to remove it.
                if (sleepRecordListener != null) {
                    DraraLorManager.getInstance().removeListener(sleepRecordListener);
                }

                CSLOG.d(TAG, "开始获取睡眠记录");
                return d_2.d(new f_2<CSMeasureResponse>() {
                    @Override
                    public void subscribe(f.a.e_2<CSMeasureResponse> emitter) throws Exception {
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
        }).z(f.a.q.a_2.b()).t(f.a.j.b.a_2.a()).a(new h_2<CSMeasureResponse>() {
            @Override
            public void onSubscribe(b_2 d) {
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
        d_2.d(new f_2<String>() {

            @Override
            public void subscribe(f.a.e_2<String> e) throws Exception {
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
        }).e(30, TimeUnit.MILLISECONDS).l(new e_2<String, g_2<CSMeasureResponse>>() {
            @Override
            public g_2<CSMeasureResponse> apply(String s) throws Exception {
                if (sportRecordListener != null) {
                    DraraLorManager.getInstance().removeListener(sportRecordListener);
                }

                CSLOG.d(TAG, "开始获取运动记录");
                return d_2.d(new f_2<CSMeasureResponse>() {
                    @Override
                    public void subscribe(f.a.e_2<CSMeasureResponse> emitter) throws Exception {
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
        }).z(f.a.q.a_2.b()).t(f.a.j.b.a_2.a()).a(new h_2<CSMeasureResponse>() {
            @Override
            public void onSubscribe(b_2 d) {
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
        d_2.d(new f_2<CSMeasureResponse>() {

            @Override
            public void subscribe(f.a.e_2<CSMeasureResponse> emitter) throws Exception {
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
        }).z(f.a.q.a_2.b()).t(f.a.j.b.a_2.a()).a(new h_2<CSMeasureResponse>() {
            @Override
            public void onSubscribe(b_2 d) {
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

    /**
     * 单例
     */
    protected static class InstanceHolder {
        /**
         * Created when InstanceHolder is first loaded. The field is not final, so it can be
         * reassigned.
         */
        protected static MeasureController INSTANCE = new MeasureController();
    }


}

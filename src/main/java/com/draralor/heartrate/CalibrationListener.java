/*
 * Assembles calibration data that the device sends in numbered packets, runs it through the native
 * calcNibp with coefficients parsed from the subscriber's params, and emits the calibration text
 * and a blood-pressure reading to the RxJava emitter. Every successful response first goes to the
 * manager's handleMeasureData, whose return value replaces the retry count kept here. Timeouts of
 * types 19 and 146 trigger throttled heartbeat resends until the seventh counted one fails the
 * stream, while other errors send one heartbeat. Packet progress lives in the calib fields and is
 * cleared when packet 1 arrives or after a complete set is processed.
 */
package com.draralor.heartrate;

import com.draralor.bean.CSNoInitException;
import com.draralor.bean.measure.CSMeasureResponse;
import com.draralor.bean.protocol.zf1.bean.cmd.common.ZFHeartBeatCmd;
import com.draralor.bean.protocol.zf1.bean.cmd.measure.ZFStopMeasureCmd;
import com.draralor.bean.protocol.zf1.bean.response.measure.ZFCalibrationResponse;
import com.draralor.bean.protocol.zf1.bean.response.nibp.ZFBpRealTimeResponse;
import com.draralor.jni.MultiCalibtateNibpJni;
import com.draralor.network.bean.CSOkHttpError;
import com.draralor.sdk.listener.CSCmdListener;
import com.draralor.three.sdk.DraraLorManager;
import com.draralor.utils.CSArrayUtils;
import com.draralor.utils.CSLOG;

import io.reactivex.ObservableEmitter;

import java.util.Arrays;

class CalibrationListener implements CSCmdListener {
    final MeasureSubscriber subscriber;
    final ObservableEmitter emitter;
    /**
     * Counts heartbeat resends after timeouts; onSuccess overwrites it with whatever
     * handleMeasureData returns.
     */
    int retryCount;
    // 最近一次重试时间
    long lastRetryTime;
    //自标定
    private float[] calibData;
    /**
     * Bit i is set once packet i+1 has been copied, so a mask of 0b111 means packets 1 to 3 are
     * in; at most Integer.SIZE packets fit.
     */
    private int calibIndexMask;
    boolean calibrated;
    /**
     * Floats contributed by first-time packets only, so a repeated packet index adds nothing; the
     * delivered array is cut to this length.
     */
    private int validCount;
    /**
     * Float count of packet 1, used as the stride for placing every later packet.
     */
    int floatsPerPacket;

    CalibrationListener(MeasureSubscriber subscriber, ObservableEmitter emitter) {
        this.subscriber = subscriber;
        this.emitter = emitter;
        this.retryCount = 0;
        this.lastRetryTime = 0;
        this.calibrated = false;
        this.floatsPerPacket = 0;
    }

    @Override
    public void onError(int type, int code, String msg) {
        // Only these two types are retried, and events within 1000 ms of the last counted retry
        // are ignored, so a burst of timeouts counts once.
        if (19 == type || 146 == type) {
            long currentTime = System.currentTimeMillis();
            if (currentTime - lastRetryTime > 1000) {
                if (!subscriber.starter.manager.measuring) {
                    CSLOG.d(MeasureManager.logTag, "已经停止了，不需要继续  握手包超时type=" + type);
                    emitter.onComplete();
                    return;
                }
                lastRetryTime = currentTime;
                retryCount++;
                // The seventh counted timeout fails the stream and asks the device to stop, with
                // no timeout on that command.
                if (retryCount > 6) {
                    CSLOG.e(MeasureManager.logTag, "握手包超时");
                    emitter.onError(new CSOkHttpError(3423, "(" + code + ")" + msg));
                    try {
                        DraraLorManager.getInstance().sendCmdNoTimeOut(new ZFStopMeasureCmd(27, 0));
                    } catch (CSNoInitException e) {
                        e.printStackTrace();
                    }
                } else {
                    CSLOG.e(MeasureManager.logTag, "握手包超时重发数目：" + retryCount);
                    try {
                        DraraLorManager.getInstance().sendCmd(new ZFHeartBeatCmd(0), 1500L);
                    } catch (CSNoInitException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            // Any other error type just sends one heartbeat, with no counting or throttling.
            try {
                DraraLorManager.getInstance().sendCmdOnlyByTimeOut(new ZFHeartBeatCmd(0), 1000);
            } catch (CSNoInitException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onSuccess(int type, Object obj) {
        retryCount = subscriber.starter.manager.handleMeasureData(emitter, subscriber.starter.listener, type, obj, retryCount, 10008);
        if (type == 145) {
            CSLOG.d(MeasureManager.logTag, "已经解析到    标定参数" + obj.toString());
            ZFCalibrationResponse calibrationResponse = (ZFCalibrationResponse) obj;
            int packetCnt = calibrationResponse.getCount();
            int packetIndex = calibrationResponse.getCurrent();
            // Packet 1 starts a new set: it clears earlier progress and sizes the buffer from its
            // own length, e.g. count 3 with 16 bytes gives 4 floats per packet and 12 slots.
            if (packetIndex == 1) {
                calibIndexMask = 0;
                validCount = 0;
                calibrated = false;
                if (packetCnt < 1 || packetCnt > Integer.SIZE) {
                    calibData = null;
                    CSLOG.i(MeasureManager.logTag, "收到PM出错了一个");
                    return;
                }
                floatsPerPacket = calibrationResponse.getCalibrateBytes().length / 4;
                calibData = new float[packetCnt * floatsPerPacket];
            }
            // No valid packet 1 has sized the buffer, so this packet is dropped.
            if (calibData == null) {
                CSLOG.i(MeasureManager.logTag, "收到PM出错了一个");
                return;
            }
            float[] tempCal = CSArrayUtils.byteArraysToFloatArrays(calibrationResponse.getCalibrateBytes());
            // Rejects an index outside 1 to 32 or data that would overrun the buffer; the long
            // cast keeps the offset product from overflowing int. Example: stride 4, index 3 and 4
            // floats end at slot 12, which fits.
            if (packetIndex < 1 || packetIndex > Integer.SIZE
                    || (long) floatsPerPacket * (packetIndex - 1) + tempCal.length > calibData.length) {
                CSLOG.i(MeasureManager.logTag, "收到PM出错了一个");
                return;
            }
            validCount += ((calibIndexMask >> (packetIndex - 1)) & 1) == 0 ? tempCal.length : 0;
            System.arraycopy(tempCal, 0, calibData, floatsPerPacket * (packetIndex - 1), tempCal.length);
            calibIndexMask |= (1 << (packetIndex - 1));

            // Completeness is checked only when the packet whose index equals the count arrives,
            // and it needs bits 0 to count-1 all set.
            if (packetCnt == packetIndex) {
                boolean isCalibrated = true;
                for (int i = 0; i < packetCnt; i++) {
                    if (((calibIndexMask >> i) & 0x01) != 0x01) {
                        isCalibrated = false;
                    }
                }
                calibrated = isCalibrated;
            }
            if (calibrated) {
                CSLOG.i(MeasureManager.logTag, "有效数据个数：" + validCount + ",caliIndex = " + calibIndexMask);
                // Keeps the first validCount floats, e.g. two packets of 4 and a last one of 2
                // give 10 of the 12 slots.
                float[] finalCal = Arrays.copyOfRange(calibData, 0, validCount);
                CSLOG.i(MeasureManager.logTag, "有效数据个数：" + validCount + ",caliIndex = " + calibIndexMask + "   " + Arrays.toString(calibData));
                //重置
                calibIndexMask = 0;
                validCount = 0;
                calibrated = false;

                // pm holds eight leading zeros followed by the calibration floats; co comes from
                // the comma-separated params, where a non-numeric entry makes Float.parseFloat
                // throw NumberFormatException.
                int pmLen = finalCal.length + 8;
                double[] pm = new double[pmLen];
                String[] coStr = subscriber.params.split(",");
                int coLen = coStr.length;
                double[] co = new double[coStr.length];
                for (int i = 0; i < co.length; i++) {
                    co[i] = Float.parseFloat(coStr[i]);
                }

                for (int i = 0; i < finalCal.length; i++) {
                    pm[i + 8] = finalCal[i];
                }

                // Only elements 0 and 1 are read after the call, truncated to int for the type 176
                // reading; the time argument is the current epoch milliseconds as a double.
                double[] result = new double[3];
                double time = System.currentTimeMillis();
                CSLOG.i(MeasureManager.logTag, "time = " + time);
                CSLOG.i(MeasureManager.logTag, "pmLen = " + pmLen + " ------------ pm:" + Arrays.toString(pm));
                CSLOG.i(MeasureManager.logTag, "coLen = " + coLen + " ------------ co:" + Arrays.toString(co));
                MultiCalibtateNibpJni.calcNibp(pm, time, co, coLen, result);
                CSLOG.e(MeasureManager.logTag, " ------------ 计算结果:" + Arrays.toString(result));

                //处理触发自标定的数据
                emitter.onNext(new CSMeasureResponse(145, Arrays.toString(finalCal).replaceAll("\\[", "").replaceAll("]", "")));

                //处理血压
                emitter.onNext(new CSMeasureResponse(176, new ZFBpRealTimeResponse((int) (result[0]), (int)(result[1]))));
            }
        }
    }
}

/*
 * Handles device callbacks for NIBP calibration. onError keeps the link alive with heartbeats and
 * gives up after too many timeouts. onSuccess first passes every response to the controller's
 * dispatchMeasureResponse, then reassembles multi-packet 0x91 calibration data. When a set is
 * complete, it prepends eight zero slots to the floats, parses the comma-separated coText from
 * NibpCalibrationObservable, runs MultiCalibtateNibpJni.calcNibp, and emits the raw data as 0x91
 * and two result values as 0xB0.
 */
package com.draralor.measure.calibrate;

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

class NibpCalibrationListener implements CSCmdListener {
    private final NibpCalibrationObservable observable;
    private final ObservableEmitter emitter;
    private int retryCount;//重发次数
    private long lastRetryTime;//上次重发时间
    /**
     * Number of floats per packet, taken from packet 1; every later packet is placed at
     * (current-1)*packetLength.
     */
    private int packetLength;
    private float[] calibrateData;
    /**
     * Bit mask of received packet numbers, where bit i set means packet i+1 arrived; this is why
     * count is capped at Integer.SIZE.
     */
    private int caliIndex;
    /**
     * Floats received, counting each packet number once; it decides how much of calibrateData goes
     * into the calculation.
     */
    private int validCount;
    /**
     * 标定结果是否出来了，默认没有出来
     */
    boolean calibrationDone;

    NibpCalibrationListener(NibpCalibrationObservable observable, ObservableEmitter emitter) {
        this.observable = observable;
        this.emitter = emitter;
        retryCount = 0;
        lastRetryTime = 0;
        calibrationDone = false;
        packetLength = 0;

    }

    @Override
    public void onError(int cmdType, int errorCode, String errorMessage) {
        // Only 0x13 and 0x92, the types logged as handshake timeouts, count as retries. Any other
        // failed command just triggers a heartbeat with a 1000 timeout through
        // sendCmdOnlyByTimeOut.
        if (0x13 == cmdType || 0x92 == cmdType) {
            // An error arriving within 1000 ms of the last retry is dropped entirely and not
            // counted.
            if (System.currentTimeMillis() - lastRetryTime > 1000) {//限制时间间隔，保证不去频发发送
                if (observable.starter.controller.measuring) {
                    lastRetryTime = System.currentTimeMillis();
                    retryCount = retryCount + 1;
                    // The seventh counted timeout fails the stream with code 3423 and sends stop
                    // command 0x1b without a timeout. retryCount is replaced on every success by
                    // the value dispatchMeasureResponse returns.
                    if (retryCount > 6) {//告诉用户提示连接失败
                        CSLOG.e(MeasureController.TAG, "握手包超时");
                        emitter.onError(new CSOkHttpError(3423, "(" + errorCode + ")" + errorMessage));
                        try {
                            /*测量结束，无需重发*/
                            DraraLorManager.getInstance().sendCmdNoTimeOut(new ZFStopMeasureCmd(0x1b, 0, observable.starter.controller.getSequence()));

                        } catch (CSNoInitException e) {
                            e.printStackTrace();
                        }
                    } else {
                        CSLOG.e(MeasureController.TAG, "握手包超时重发数目：" + retryCount);
                        try {
                            DraraLorManager.getInstance().sendCmd(new ZFHeartBeatCmd(0, observable.starter.controller.getSequence()), 1500);
                        } catch (CSNoInitException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // If the controller is no longer measuring, the timeout ends the stream
                    // normally instead of retrying.
                    CSLOG.d(MeasureController.TAG, "已经停止了，不需要继续  握手包超时type=" + cmdType);
                    emitter.onComplete();
                }
            }


        } else {
            try {
                DraraLorManager.getInstance().sendCmdOnlyByTimeOut(new ZFHeartBeatCmd(0, observable.starter.controller.getSequence()), 1000);
            } catch (CSNoInitException e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onSuccess(int cmdType, Object data) {
        // Every response first goes through the controller's shared dispatcher, with 10008 passed
        // along, and the returned value becomes the new retry count. The calibration handling
        // below runs in addition only for 0x91.
        retryCount = observable.starter.controller.dispatchMeasureResponse(emitter, observable.starter.listener, cmdType, data, retryCount, 10008);
        if (0x91 == cmdType) {
            CSLOG.d(MeasureController.TAG, "已经解析到    标定参数" + data.toString());
            ZFCalibrationResponse calibrationResponse = (ZFCalibrationResponse) data;
            int count = calibrationResponse.getCount();
            int current = calibrationResponse.getCurrent();
            /*分包序号按位记录在int中*/
            if (count < 1 || count > Integer.SIZE || current < 1 || current > count) {
                CSLOG.i(MeasureController.TAG, "收到PM出错了一个");
                return;
            }
            // Packet 1 starts a new set: it resets the mask and counters and sizes the buffer as
            // count times packet 1's float count. For example, 40 bytes give 10 floats, and with
            // count 3 the buffer has 30 slots.
            if (current == 0x01) {
                caliIndex = 0;
                validCount = 0;
                calibrationDone = false;
                int length = calibrationResponse.getCalibrateBytes().length/4;
                packetLength = length;
                calibrateData = new float[length * count];

            }
            // Before any packet 1 has arrived, calibrateData is null and the packet is dropped.
            if (calibrateData == null) {
                CSLOG.i(MeasureController.TAG, "收到PM出错了一个");
                return;
            }
            float[] bytes = CSArrayUtils.byteArraysToFloatArrays(calibrationResponse.getCalibrateBytes());
            int offset = (current - 1) * packetLength;
            // A packet longer than the space left after its offset is dropped; for example, with
            // 30 slots and packetLength 10, packet 3 may hold at most 10 floats.
            if (bytes.length > calibrateData.length - offset) {
                CSLOG.i(MeasureController.TAG, "收到PM出错了一个");
                return;
            }
            // validCount grows only the first time a packet number is seen, so a resent packet
            // overwrites its slot without being counted twice.
            if (((caliIndex >> (current - 1)) & 1) == 0) {
                validCount = validCount + bytes.length;
            }
            System.arraycopy(bytes, 0, calibrateData, offset, bytes.length);
            /*按位记录已收到的分包*/
            caliIndex = caliIndex | (1 << (current - 1));
            // Completion is checked only when the last packet number arrives. If an earlier packet
            // is still missing at that point, calibrationDone stays false, and a later resend of
            // only the missing packet does not repeat the check.
            if (count == current) {
                boolean idFinish = true;
                for (int i = 0; i < count; i++) {
                    if (((caliIndex >> i) & 1) != 1) {
                        idFinish = false;
                    }
                }
                calibrationDone = idFinish;
            }


            if (calibrationDone) {
                CSLOG.i(MeasureController.TAG, "有效数据个数：" + validCount+",caliIndex = " + caliIndex);
                // Only the first validCount floats are used. If some packets are shorter than
                // packet 1, the gaps stay inside this range and the trailing slots are cut off.
                float[] copyOfRange = Arrays.copyOfRange(calibrateData, 0, validCount);
                CSLOG.i(MeasureController.TAG, "有效数据个数：" + validCount+",caliIndex = " + caliIndex + "   " + Arrays.toString(calibrateData));
                // State is reset before the calculation, so the next packet 1 begins a fresh set;
                // calibrateData is kept and is reallocated at that point.
                caliIndex = 0;
                validCount = 0;
                calibrationDone = false;
                // pmData leaves indices 0 to 7 at zero and holds the calibration floats from index
                // 8 on; for example, 30 floats give a 38-entry array.
                double[] pmData = new double[copyOfRange.length + 8];
                // coText must be comma-separated numbers; a non-numeric entry makes
                // Float.parseFloat throw inside this callback.
                String[] coStr = observable.coText.split(",");
                double[] coData = new double[coStr.length];
                for (int i = 0; i < coStr.length; i++) {
                    coData[i] = Float.parseFloat(coStr[i]);
                }
                for (int i = 0; i < copyOfRange.length; i++) {
                    pmData[i + 8] = copyOfRange[i];
                }
                double[] result = new double[3];
                // The current time in milliseconds is passed to calcNibp as a double; result has
                // three slots, and only the first two are emitted.
                double time = System.currentTimeMillis();
                CSLOG.i(MeasureController.TAG, "time = " + time);
                CSLOG.i(MeasureController.TAG, "pmLen = " + pmData.length + " ------------ pm:" + Arrays.toString(pmData));
                CSLOG.i(MeasureController.TAG, "coLen = " + coData.length + " ------------ co:" + Arrays.toString(coData));
                MultiCalibtateNibpJni.calcNibp(pmData, time, coData, coData.length, result);
                CSLOG.e(MeasureController.TAG, " ------------ 计算结果:" + Arrays.toString(result));
                // The 0x91 payload is the float list as text without brackets, such as "1.0, 2.0".
                // The 0xB0 response that follows carries result[0] and result[1] truncated to int.
                emitter.onNext(new CSMeasureResponse(0x91, Arrays.toString(copyOfRange).replaceAll("\\[", "").replaceAll("]", "")));
                emitter.onNext(new CSMeasureResponse(0xB0, new ZFBpRealTimeResponse((int) result[0], (int) result[1])));

            }
        }


    }
}

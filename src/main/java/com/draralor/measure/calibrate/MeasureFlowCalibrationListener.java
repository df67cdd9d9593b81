/*
 * Listens to device events during a calibration measurement whose starter is reached through a
 * CalibrationObservable. Timeouts 0x13 and 0x92 are throttled to one per second and resent as
 * heartbeats three times, then the stream fails with 3423 and a stop command chosen from
 * measureType. Calibration data arrives as numbered 0x91 packets, copied into fixed buffer slots
 * and tracked in a bitmask until all are present. Each finished round is stored as hex in the
 * controller's defaultPco and emitted. For measure types 0x20 and 0x22, CalibrationManager also
 * judges the round and can end the stream.
 */
package com.draralor.measure.calibrate;

import com.draralor.bean.CSNoInitException;
import com.draralor.bean.measure.CSMeasureResponse;
import com.draralor.bean.protocol.zf1.bean.cmd.common.ZFHeartBeatCmd;
import com.draralor.bean.protocol.zf1.bean.cmd.measure.ZFStopMeasureCmd;
import com.draralor.bean.protocol.zf1.bean.response.measure.ZFCalibrationResponse;
import com.draralor.bean.protocol.zf1.bean.response.measure.ZFMeasureResultResponse;
import com.draralor.calibrate.CalibrationManager;
import com.draralor.network.bean.CSOkHttpError;
import com.draralor.sdk.listener.CSCmdListener;
import com.draralor.three.bean.CSMultiNibpResultData;
import com.draralor.three.sdk.DraraLorManager;
import com.draralor.utils.CSHex;
import com.draralor.utils.CSLOG;

import io.reactivex.ObservableEmitter;

import java.util.Arrays;

/**
 * Rebuilds multi-packet calibration data from 0x91, forwards 0xCE data, and hands all other
 * commands to the controller's dispatcher.
 */
class MeasureFlowCalibrationListener implements CSCmdListener {
    /**
     * The starter reached through it supplies the controller, measure type, calibration info and
     * listener used on every event.
     */
    private final CalibrationObservable observable;
    private final ObservableEmitter emitter;
    private int retryCount;//重发次数
    private long lastRetryTime;//上次重发时间
    /**
     * Length of packet 1 in the current round. It fixes the slot size, so packet n is written at
     * offset (n - 1) times this value.
     */
    private int packetLength;
    /**
     * Buffer of count slots, created on each packet 1. It stays null until the first packet 1, and
     * after a finished round it keeps its old contents until the next packet 1 replaces it.
     */
    private byte[] calibrateData;
    /**
     * Bitmask of received packets: bit n - 1 is set when packet n arrives, so a round with count 4
     * is complete at 0b1111 (15). Capping count at Integer.SIZE gives every packet its own bit.
     */
    private int caliIndex;
    /**
     * Sum of the lengths of the distinct packets in the round. A repeated packet overwrites its
     * slot but is not counted twice.
     */
    private int validCount;
    /**
     * Counts completed rounds for this listener and is never reset.
     */
    private int roundCount; // 已经标定次数
    /**
     * 标定结果是否出来了，默认没有出来
     */
    private boolean calibrationDone;

    MeasureFlowCalibrationListener(CalibrationObservable observable, ObservableEmitter emitter) {
        this.observable = observable;
        this.emitter = emitter;
        retryCount = 0;
        lastRetryTime = 0;
        packetLength = 0;
        // caliIndex, validCount and calibrationDone keep their Java defaults of 0 and false, and
        // calibrateData stays null until a packet 1 arrives.
        roundCount = 0;
    }

    @Override
    public void onError(int cmdType, int errorCode, String errorMessage) {
        if (0x13 == cmdType || 0x92 == cmdType) {
            // lastRetryTime starts at 0, so the first timeout always passes this one-second
            // throttle. Failures inside the window are ignored entirely.
            if (System.currentTimeMillis() - lastRetryTime > 1000) {//限制时间间隔，保证不去频发发送
                if (observable.starter.controller.measuring) {
                    lastRetryTime = System.currentTimeMillis();
                    retryCount = retryCount + 1;
                    // Three heartbeats are resent. The fourth counted timeout fails the stream
                    // with 3423 and stops the measurement.
                    if (retryCount > 3) {//告诉用户提示连接失败
                        CSLOG.e(MeasureController.TAG, "握手包超时");
                        // The text wraps the error code in brackets before the message, for
                        // example (5)timeout. The failure is emitted before the stop command, so a
                        // send error cannot prevent it.
                        emitter.onError(new CSOkHttpError(3423, "(" + errorCode + ")" + errorMessage));
                        try {
                            // With high-wave info the stop type is mapped: 0x20 to 0x22, 0x40 to
                            // 0x43, anything else to 0x21. Without it, measureType itself is sent
                            // as the stop type.
                            if (observable.starter.calibrateInfo.isHighWave()) {
                                switch (observable.starter.measureType) {
                                    case 0x20:
                                        DraraLorManager.getInstance().sendCmdNoTimeOut(new ZFStopMeasureCmd(0x22, 0, observable.starter.controller.getSequence()));
                                        break;
                                    case 0x40:
                                        DraraLorManager.getInstance().sendCmdNoTimeOut(new ZFStopMeasureCmd(0x43, 0, observable.starter.controller.getSequence()));
                                        break;
                                    default:
                                        DraraLorManager.getInstance().sendCmdNoTimeOut(new ZFStopMeasureCmd(0x21, 0, observable.starter.controller.getSequence()));
                                        break;


                                }
                            } else {
                                // For example, measureType 0x40 sends stop type 0x40 without
                                // high-wave info and 0x43 with it.
                                DraraLorManager.getInstance().sendCmdNoTimeOut(new ZFStopMeasureCmd(observable.starter.measureType, 0, observable.starter.controller.getSequence()));

                            }
                            /*测量结束，无需重发*/
                        } catch (CSNoInitException e) {
                            e.printStackTrace();
                        }
                    } else {
                        CSLOG.e(MeasureController.TAG, "握手包超时重发数目：" + retryCount);
                        try {
                            // The 1500 ms timeout is longer than the throttle window, so the
                            // timeout of this resend is itself counted.
                            DraraLorManager.getInstance().sendCmd(new ZFHeartBeatCmd(0, observable.starter.controller.getSequence()), 1500);
                        } catch (CSNoInitException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    CSLOG.d(MeasureController.TAG, "已经停止了，不需要继续  握手包超时type=" + cmdType);
                    // No stop command is sent on this path; the stream just completes.
                    emitter.onComplete();
                }

            }
        } else {
            try {
                // Any other error resends a heartbeat through sendCmdOnlyByTimeOut with a 1000 ms
                // timeout, without throttling or counting.
                DraraLorManager.getInstance().sendCmdOnlyByTimeOut(new ZFHeartBeatCmd(0, observable.starter.controller.getSequence()), 1000);
            } catch (CSNoInitException e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onSuccess(int cmdType, Object data) {
        if (0x91 == cmdType) {
            CSLOG.d(MeasureController.TAG, "已经解析到   pco 标定参数" + data.toString());
            ZFCalibrationResponse calibrationResponse = (ZFCalibrationResponse) data;
            int count = calibrationResponse.getCount();
            int current = calibrationResponse.getCurrent();
            /*分包序号按位记录在int中*/
            if (count < 1 || count > Integer.SIZE || current < 1 || current > count) {
                CSLOG.i(MeasureController.TAG, "收到PM出错了一个");
                return;
            }
            // Packet 1 starts a new round. Its length sets the slot size for every packet: 20
            // bytes with count 4 gives an 80-byte buffer, and packet 3 lands at offset 40.
            if (current == 0x01) {
                // Packet 1 resets the mask and the byte total even if an earlier round was
                // unfinished, which discards that round's packets.
                caliIndex = 0;
                validCount = 0;
                calibrationDone = false;
                int length = calibrationResponse.getCalibrateBytes().length;
                packetLength = length;
                calibrateData = new byte[length * count];

            }
            // A packet that arrives before any packet 1 has no buffer and is dropped.
            if (calibrateData == null) {
                CSLOG.i(MeasureController.TAG, "收到PM出错了一个");
                return;
            }
            byte[] bytes = calibrationResponse.getCalibrateBytes();
            int offset = (current - 1) * packetLength;
            // Rejects a packet that would run past the buffer end, such as a last-slot packet
            // longer than packet 1.
            if (bytes.length > calibrateData.length - offset) {
                CSLOG.i(MeasureController.TAG, "收到PM出错了一个");
                return;
            }
            // The result later takes the first validCount bytes, which matches the data only when
            // every packet except the last fills its slot.
            if (((caliIndex >> (current - 1)) & 1) == 0) {
                validCount = validCount + bytes.length;
            }
            System.arraycopy(bytes, 0, calibrateData, offset, bytes.length);
            /*按位记录已收到的分包*/
            caliIndex = caliIndex | (1 << (current - 1));
            // Completeness is checked only when packet number count arrives. Bits 0 to count-1
            // must all be set, or the round stays open.
            if (count == current) {
                boolean isfinish = true;
                // For example, count 3 with packets 1 and 3 received gives caliIndex 0b101. Bit 1
                // is clear, so isfinish stays false, and a later packet 2 leaves the round open
                // until packet 3 arrives again.
                for (int i = 0; i < count; i++) {
                    if (((caliIndex >> i) & 1) != 1) {
                        isfinish = false;
                    }
                }
                calibrationDone = isfinish;
            }


            // Only the check above sets calibrationDone to true, so this block runs on the last
            // packet of a complete round.
            if (calibrationDone) {
                CSLOG.i(MeasureController.TAG, "有效数据个数：" + validCount + ",caliIndex = " + caliIndex + "   " + Arrays.toString(calibrateData));
                // Takes the first validCount bytes. For example, packets of 20, 20, 20 and 12
                // bytes give validCount 72 out of an 80-byte buffer.
                byte[] copyOfRange = Arrays.copyOfRange(calibrateData, 0, validCount);
                CSLOG.i(MeasureController.TAG, "有效数据个数：" + validCount + "   " + Arrays.toString(copyOfRange));
                // Resets the round state and counts one more finished round.
                caliIndex = 0;
                validCount = 0;
                calibrationDone = false;
                roundCount = roundCount + 1;
                // The assembled bytes are stored on the controller as hex text and reused in the
                // emitted results.
                observable.starter.controller.defaultPco = CSHex.bytesToHexString(copyOfRange);
                switch (observable.starter.measureType) {
                    case 0x20:
                    case 0x22:
                        // For 0x20/0x22, each round is evaluated by CalibrationManager with
                        // argument 7.
                        CSMultiNibpResultData multiNibpResultData = CalibrationManager.getInstance().handleCalibrateData(7, copyOfRange);
                        /*人工标定开始30秒内不处理结果*/
                        if (observable.starter.calibrateInfo.isNurse() && System.currentTimeMillis() - observable.starter.calibrateInfo.getSts() < 30 * 1000) {
                            // Returning here skips both emits, but the round is already counted
                            // and defaultPco is already updated.
                            return;
                        }
                        // Type 3 ends the stream with a final 0x93 result, code 10.
                        if (3 == multiNibpResultData.getType()) {
                            emitter.onNext(new CSMeasureResponse(0x93, new ZFMeasureResultResponse(ZFMeasureResultResponse.RESULT_TYPE_CALIBRATE_PM, observable.starter.controller.defaultPco)));
                            emitter.onComplete();
                            return;
                        }
                        break;
                    default:
                        break;
                }
                // For 0x20, from the fifth round on, every round emits a 0x93 result without
                // completing. Other rounds emit the hex data as 0x91.
                if (observable.starter.measureType == 0x20 && roundCount >= 5) {
                    emitter.onNext(new CSMeasureResponse(0x93, new ZFMeasureResultResponse(ZFMeasureResultResponse.RESULT_TYPE_CALIBRATE_PM, observable.starter.controller.defaultPco)));
                } else {
                    // The 0x91 event carries the hex string itself rather than a
                    // ZFMeasureResultResponse.
                    emitter.onNext(new CSMeasureResponse(0x91, observable.starter.controller.defaultPco));
                }
            }
        } else if (0xCE == cmdType) {
            // 0xCE data is forwarded only when the starter has a listener and the data is not
            // null, and it is wrapped as a step result.
            if (null != observable.starter.listener && null != data) {
                emitter.onNext(new CSMeasureResponse(0xCE, new ZFMeasureResultResponse(ZFMeasureResultResponse.RESULT_TYPE_STEP, data)));
            }
        } else {
            // The dispatcher returns the retry count to keep, so it may reset or advance it.
            retryCount = observable.starter.controller.dispatchMeasureResponse(emitter, observable.starter.listener, cmdType, data, retryCount, 10008);
        }

    }
}

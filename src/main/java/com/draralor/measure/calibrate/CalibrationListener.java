/*
 * Listens to device command events during a calibration measurement and turns them into output on
 * one RxJava emitter. Heartbeat acknowledgements and timeouts drive a heartbeat loop that has a
 * retry limit. Wave packets go straight to the mapper's measure listener, while real-time values
 * and calibration results go to the emitter. Calibration parameters arrive as numbered segments
 * that are assembled into one byte buffer, with a bit mask tracking which segments have arrived. A
 * complete set is stored on the controller's caliValue and then, depending on the configured
 * calibrate type, either completes the stream or is passed on.
 */
package com.draralor.measure.calibrate;

import android.text.TextUtils;

import com.draralor.bean.CSNoInitException;
import com.draralor.bean.measure.CSMeasureResponse;
import com.draralor.bean.protocol.zf1.bean.cmd.common.ZFHeartBeatCmd;
import com.draralor.bean.protocol.zf1.bean.cmd.measure.ZFStopMeasureCmd;
import com.draralor.bean.protocol.zf1.bean.response.bloodoxygen.ZFBloodOxygenWave;
import com.draralor.bean.protocol.zf1.bean.response.bloodoxygen.ZFBloodOxygenWaveResponse;
import com.draralor.bean.protocol.zf1.bean.response.ecg.ZFEcgWave;
import com.draralor.bean.protocol.zf1.bean.response.ecg.ZFEcgWaveResponse;
import com.draralor.bean.protocol.zf1.bean.response.measure.ZFCalibrationResponse;
import com.draralor.bean.protocol.zf1.bean.response.measure.ZFHrRealTimeResponse;
import com.draralor.bean.protocol.zf1.bean.response.measure.ZFPulseRateRealTimeResponse;
import com.draralor.bean.protocol.zf1.bean.response.nibp.ZFBpRealTimeResponse;
import com.draralor.network.bean.CSOkHttpError;
import com.draralor.sdk.listener.CSCmdListener;
import com.draralor.three.sdk.DraraLorManager;
import com.draralor.utils.CSLOG;
import com.draralor.calibrate.CalibrationManager;

import io.reactivex.ObservableEmitter;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Created for each subscription by CalibrationSource, and reaches the controller, config and
 * measure listener through source.mapper.
 */
class CalibrationListener implements CSCmdListener {
    final CalibrationSource source;
    final ObservableEmitter emitter;
    /**
     * Counted heartbeat timeouts since the last acknowledged heartbeat; reset when event 146
     * succeeds.
     */
    int timeoutRetryCount;
    /**
     * Time of the last counted timeout; it starts at 0, so the first timeout is always counted.
     */
    long lastTimeoutMillis;
    /**
     * Bit i is set once segment i+1 has been stored, which limits a set to 32 segments.
     */
    private int receivedMask;
    /**
     * Length of segment 1, used as the stride for every segment's offset in calibrationBuffer.
     */
    int segmentLength;

    /**
     * Set only when the last-numbered segment arrives and every lower bit in receivedMask is set.
     */
    private boolean allReceived;
    /**
     * 标定值buffer
     */
    private byte[] calibrationBuffer;
    /**
     * Counts bytes from first arrivals only, so repeated segments add nothing and this becomes the
     * trimmed result length.
     */
    private int validByteCount;


    CalibrationListener(CalibrationSource source, ObservableEmitter emitter) {
        this.source = source;
        this.emitter = emitter;
        timeoutRetryCount = 0;
        segmentLength = 0;
        lastTimeoutMillis = 0;
    }

    @Override
    public void onError(int eventId, int errorCode, String errorReason) {
        // Events 19 and 146 are both handled as heartbeat timeouts; other error events are
        // ignored.
        if (19 == eventId || 146 == eventId) {
            CSLOG.d(MeasureController.TAG, "握手包超时type=" + eventId + "    isCalibrating=" + source.mapper.controller.calibrating);
            // A timeout within 1000 ms of the last counted one is not counted and only resends the
            // heartbeat.
            if (System.currentTimeMillis() - lastTimeoutMillis > 1000) {
                // If calibration has been stopped elsewhere, a timeout ends the stream normally
                // instead of retrying.
                if (!source.mapper.controller.calibrating) {
                    CSLOG.d(MeasureController.TAG, "已经停止了，不需要继续  握手包超时type=" + eventId);
                    emitter.onComplete();
                    return;
                }

                lastTimeoutMillis = System.currentTimeMillis();
                timeoutRetryCount++;
                // Allows up to 3 retries, or 6 for calibrate types above 1; e.g. with type 2 the
                // seventh counted timeout fails the stream.
                int maxCount = 3;
                if (1 < source.mapper.config.getCalibrateType()) {
                    maxCount = 6;
                }
                if (timeoutRetryCount > maxCount) {
                    CSLOG.e(MeasureController.TAG, "握手包超时");
                    // Error 3423 carries the device code and reason as "(code)reason"; the stop
                    // command is sent after the stream has already failed.
                    emitter.onError(new CSOkHttpError(3423, "(" + errorCode + ")" + errorReason));
                    try {
                        // Data sources of 450 and above use stop mode 32, lower ones mode 4.
                        if (source.mapper.config.getDataSource() >= 450) {
                            DraraLorManager.getInstance().sendCmdNoTimeOut(new ZFStopMeasureCmd(32, 0, source.mapper.controller.getSequence()));
                        } else {
                            DraraLorManager.getInstance().sendCmdNoTimeOut(new ZFStopMeasureCmd(4, 0, source.mapper.controller.getSequence()));
                        }
                    } catch (CSNoInitException e1) {
                        e1.printStackTrace();
                    }
                } else {
                    CSLOG.e(MeasureController.TAG, "握手包超时重发数目：" + timeoutRetryCount);
                    try {
                        // Retry: resend the heartbeat with a 1500 ms timeout.
                        DraraLorManager.getInstance().sendCmd(new ZFHeartBeatCmd(0, source.mapper.controller.getSequence()), 1500);
                    } catch (CSNoInitException e1) {
                        e1.printStackTrace();
                    }
                }
            } else {
                try {
                    // An uncounted timeout still keeps the heartbeat going, here with a 1000 ms
                    // timeout.
                    DraraLorManager.getInstance().sendCmdOnlyByTimeOut(new ZFHeartBeatCmd(0, source.mapper.controller.getSequence()), 1000);
                } catch (CSNoInitException e1) {
                    e1.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onSuccess(int eventId, Object response) {
        // A heartbeat reply clears the retry count and immediately sends the next heartbeat, which
        // keeps the loop running.
        if (146 == eventId) {
            try {
                timeoutRetryCount = 0;
                DraraLorManager.getInstance().sendCmd(new ZFHeartBeatCmd(0, source.mapper.controller.getSequence()), 1500);
            } catch (CSNoInitException e1) {
                e1.printStackTrace();
            }
        } else if (160 == eventId) {
            // ECG wave packets bypass the emitter and go point by point to the measure listener
            // with code 10006; without a listener they are dropped.
            if (null != response && null != source.mapper.listener) {
                ZFEcgWaveResponse data = (ZFEcgWaveResponse) response;
                if (null != data && null != data.getWaves()) {
                    for (ZFEcgWave point : data.getWaves()) {
                        source.mapper.listener.onMeasuringWave(10006, 160, point.getWave());
                    }
                }
            }
        } else if (172 == eventId) {
            if (source.mapper.listener != null) {
                // Event 172 delivers a list that is forwarded whole, and only when it has at least
                // one element.
                if (response != null && ((ArrayList) response).size() > 0) {
                    source.mapper.listener.onMeasuringWave(10006, 172, response);
                }
            }
        } else if (168 == eventId) {
            // Blood oxygen waves are forwarded point by point, like ECG waves.
            if (null != response && null != source.mapper.listener) {
                ZFBloodOxygenWaveResponse data = (ZFBloodOxygenWaveResponse) response;
                if (null != data && null != data.getWaves()) {
                    CSLOG.d(MeasureController.TAG, "已经解析到    脉搏包" + data.getWaves().toString());
                    for (ZFBloodOxygenWave point : data.getWaves()) {
                        source.mapper.listener.onMeasuringWave(10006, 168, point.getWave());
                    }
                }
            }
        } else if (145 == eventId) {
            CSLOG.d(MeasureController.TAG, "已经解析到    标定参数" + response.toString());
            ZFCalibrationResponse calibrationResponse = (ZFCalibrationResponse) response;
            // A set has caliTotal segments numbered from 1, and caliCurrent is this segment's
            // number.
            int caliTotal = calibrationResponse.getCount();
            int caliCurrent = calibrationResponse.getCurrent();
            byte[] calibrationBytes = calibrationResponse.getCalibrateBytes();
            // Valid only for 1 to 32 segments (one bit each in receivedMask) and a segment number
            // inside the set.
            boolean indexInRange = null != calibrationBytes && caliTotal > 0 && caliTotal <= Integer.SIZE
                    && caliCurrent >= 1 && caliCurrent <= caliTotal;
            // Segment 1 starts a new set: its length becomes the stride and the buffer holds
            // caliTotal strides, e.g. 3 segments of 20 bytes give a 60-byte buffer. An invalid
            // segment 1 leaves the buffer null, so later segments are rejected until a valid
            // segment 1 arrives.
            if (caliCurrent == 1) {
                receivedMask = 0;
                validByteCount = 0;
                allReceived = false;
                segmentLength = indexInRange ? calibrationBytes.length : 0;
                calibrationBuffer = indexInRange ? new byte[segmentLength * caliTotal] : null;
            }

            // 标定值收到无效值，直接报错
            if (null == calibrationBuffer || !indexInRange
                    || (long) segmentLength * (caliCurrent - 1) + calibrationBytes.length > calibrationBuffer.length) {
                // Reached when there is no buffer, the segment number is out of range, or the
                // segment would write past the buffer end (computed in long so it cannot
                // overflow); calibrate types above 1 only log and drop it, other types fail the
                // stream with 3416.
                if (1 < source.mapper.config.getCalibrateType()) {
                    CSLOG.i(MeasureController.TAG, "收到PM出错了一个");
                } else {
                    emitter.onError(new CSOkHttpError(3416, "标定值出错了"));
                }
                return;
            }
            // Only the first arrival of a segment number adds its length; a repeat overwrites the
            // same slot without changing the count.
            validByteCount += ((receivedMask >> (caliCurrent - 1)) & 1) == 0 ? calibrationBytes.length : 0;
            // Segment n goes to offset segmentLength*(n-1), e.g. with 20-byte segments, segment 3
            // starts at 40.
            System.arraycopy(calibrationBytes, 0, calibrationBuffer, segmentLength * (caliCurrent - 1), calibrationBytes.length);

            receivedMask |= 1 << (caliCurrent - 1);

            // Completeness is checked only when the last-numbered segment arrives, so a gap leaves
            // allReceived false until that segment comes again after the gap is filled.
            if (caliTotal == caliCurrent) {
                boolean validAll = true;
                for (int i = 0; i < caliTotal; i++) {
                    if (((receivedMask >> i) & 1) != 1) {
                        validAll = false;
                    }
                }
                allReceived = validAll;
            }

            // E.g. 3 segments of 20, 20 and 12 bytes give validByteCount 52, so the stored array
            // is the first 52 bytes of the 60-byte buffer.
            if (allReceived) {
                CSLOG.i(MeasureController.TAG, "有效数据个数：" + validByteCount + ",caliIndex = " + receivedMask);
                // 保存数据
                source.mapper.controller.caliValue.setCaliValidCount(validByteCount);
                source.mapper.controller.caliValue.setCaliByteArray(Arrays.copyOfRange(calibrationBuffer, 0, validByteCount));
                // Types up to 1 finish after one complete set; higher types reset the assembly
                // state so that the next set starts fresh.
                if (source.mapper.config.getCalibrateType() <= 1) {
                    emitter.onComplete();
                } else {
                    receivedMask = 0;
                    validByteCount = 0;
                    allReceived = false;
                    calibrationBuffer = null;
                    if (2 == source.mapper.config.getCalibrateType()) {
                        // Types 2, 7 and 5 pass the bytes to CalibrationManager with their own
                        // type and complete only when it reports result type 3; otherwise the
                        // stream stays open for another set.
                        if (3 == CalibrationManager.getInstance().handleCalibrateData(3, source.mapper.controller.caliValue.getCaliByteArray()).getType()) {
                            emitter.onComplete();
                        }
                        return;
                    } else if (7 == source.mapper.config.getCalibrateType()) {
                        if (3 == CalibrationManager.getInstance().handleCalibrateData(7, source.mapper.controller.caliValue.getCaliByteArray()).getType()) {
                            emitter.onComplete();
                        }
                        return;
                    } else if (5 == source.mapper.config.getCalibrateType()) {
                        if (3 == CalibrationManager.getInstance().handleCalibrateData(5, source.mapper.controller.caliValue.getCaliByteArray()).getType()) {
                            emitter.onComplete();
                        }
                        return;
                    } else {
                        // Other types turn the bytes into a comma-separated string, e.g. [1, 2]
                        // becomes "1, 2", append it to pm with ";" between sets, and emit the
                        // accumulated pm as a 145 response.
                        String caliStr = Arrays.toString(source.mapper.controller.caliValue.getCaliByteArray()).replaceAll("\\[", "").replaceAll("]", "");
                        if (!TextUtils.isEmpty(source.mapper.controller.caliValue.getPm())) {
                            source.mapper.controller.caliValue.setPm(source.mapper.controller.caliValue.getPm() + ";" + caliStr);
                            emitter.onNext(new CSMeasureResponse(145, source.mapper.controller.caliValue.getPm()));
                        } else {
                            source.mapper.controller.caliValue.setPm(caliStr);
                            emitter.onNext(new CSMeasureResponse(145, caliStr));
                        }
                    }

                }
            }
        } else if (169 == eventId) {
            // 实时血氧数值
            CSLOG.d(MeasureController.TAG, "已经解析到    实时血氧数据" + response.toString());
            // Real-time values are emitted with their event id as the response code.
            emitter.onNext(new CSMeasureResponse(eventId, response));
        } else if (167 == eventId) {
            // 实时脉率
            CSLOG.d(MeasureController.TAG, "已经解析到    实时脉率数据" + response.toString());
            // Pulse rate values are added to the controller's ecgData list as well as emitted.
            source.mapper.controller.ecgData.add(((ZFPulseRateRealTimeResponse) response).getPulseRate());
            emitter.onNext(new CSMeasureResponse(eventId, response));

        } else if (162 == eventId) {
            // 实时心率
            CSLOG.d(MeasureController.TAG, "已经解析到    实时心率数据" + response.toString());
            // Heart rates are added to the controller's heartRates list as well as emitted.
            source.mapper.controller.heartRates.add(((ZFHrRealTimeResponse) response).getHr());
            emitter.onNext(new CSMeasureResponse(eventId, response));

        } else if (176 == eventId) {
            // 实时血压
            CSLOG.d(MeasureController.TAG, "已经解析到    实时血压数据" + response.toString());
            ZFBpRealTimeResponse nibpResponse = (ZFBpRealTimeResponse) response;
            emitter.onNext(new CSMeasureResponse(eventId, nibpResponse));
        }
    }
}

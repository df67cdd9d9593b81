package com.draralor.heartrate;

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
import com.draralor.calibrate.CalibrationManager;
import com.draralor.network.bean.CSOkHttpError;
import com.draralor.sdk.listener.CSCmdListener;
import com.draralor.three.sdk.DraraLorManager;
import com.draralor.utils.CSArrayUtils;
import com.draralor.utils.CSLOG;

import io.reactivex.ObservableEmitter;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Listener for the calibration stream. It forwards waves, assembles calibration packets into
 * floats, emits realtime values and counts handshake timeouts.
 */
class CalibrationListener implements CSCmdListener {
    final CalibrationObservable observable;
    final ObservableEmitter emitter;
    int retryCount;
    long lastTimeoutTime;
    /**
     * Floats per calibration packet, fixed by the byte length of packet 1.
     */
    int valuesPerPacket;

    private float calibrateValues[];
    private int caliIndexMask;
    private int validCount;
    private boolean calibrationDone;

    CalibrationListener(CalibrationObservable observable, ObservableEmitter emitter) {
        this.observable = observable;
        this.emitter = emitter;
        this.retryCount = 0;
        this.valuesPerPacket = 0;
        lastTimeoutTime = 0;
    }

    @Override
    public void onSuccess(int msgtype, Object data) {
        // A heartbeat reply resets the timeout count and sends the next heartbeat with a 1500 ms
        // wait.
        if (146 == msgtype) {
            try {
                retryCount = 0;
                DraraLorManager.getInstance().sendCmd(new ZFHeartBeatCmd(0), 1500L);
            } catch (CSNoInitException e) {
                e.printStackTrace();
            }
        } else if (160 == msgtype) {
            // Waves are forwarded only while a measure listener is set and no calibration set is
            // complete.
            if (data != null && observable.mapper.listener != null && !calibrationDone) {
                ZFEcgWaveResponse ecgWaveResponse = (ZFEcgWaveResponse) data;
                if (ecgWaveResponse != null && ecgWaveResponse.getWaves() != null) {
                    for (ZFEcgWave wave : ecgWaveResponse.getWaves()) {
                        observable.mapper.listener.onMeasuringWave(10006, 160, wave.getWave());
                    }
                }

            }
        } else if (172 == msgtype) {
            if (observable.mapper.listener == null || calibrationDone) {
                return;
            }
            if (data != null) {
                ArrayList list = (ArrayList) data;
                if (list != null && list.size() > 0) {
                    observable.mapper.listener.onMeasuringWave(10006, 172, data);
                }
            }

        } else if (168 == msgtype) {
            if (data != null && observable.mapper.listener != null && !calibrationDone) {
                ZFBloodOxygenWaveResponse bloodOxygenWave = (ZFBloodOxygenWaveResponse) data;
                if (bloodOxygenWave != null && bloodOxygenWave.getWaves() != null) {
                    for (ZFBloodOxygenWave wave : bloodOxygenWave.getWaves()) {
                        observable.mapper.listener.onMeasuringWave(10006,
                                168, wave.getWave());
                    }
                }
            }
        } else if (145 == msgtype) {
            CSLOG.d(MeasureManager.logTag, "已经解析到    标定参数" + data.toString());
            ZFCalibrationResponse calibrationResult = (ZFCalibrationResponse) data;
            int total = calibrationResult.getCount();
            int index = calibrationResult.getCurrent();
            // Index is 1-based and must lie within 1..count, and a packet without bytes is
            // rejected.
            if (total < 1 || index < 1 || index > total || calibrationResult.getCalibrateBytes() == null) {
                reportCalibrateError();
                return;
            }
            // Packet 1 restarts assembly and sizes the buffer. For example, 16 bytes make 4 floats
            // per packet, and a count of 5 gives 20 floats.
            if (index == 1) {
                caliIndexMask = 0;
                validCount = 0;
                calibrationDone = false;
                valuesPerPacket = calibrationResult.getCalibrateBytes().length / 4;
                calibrateValues = new float[total * valuesPerPacket];
            }
            // A packet arriving before any packet 1 has no buffer and is reported as an error.
            if (calibrateValues == null) {
                reportCalibrateError();
                return;
            }
            float[] calibrateBytes = CSArrayUtils.byteArraysToFloatArrays(calibrationResult.getCalibrateBytes());
            // Computed as long so the bound check cannot overflow. For example, packet 3 with 4
            // floats per packet starts at 8.
            long offset = (long) (index - 1) * valuesPerPacket;
            // A failed conversion, or a packet longer than the room left, is rejected instead of
            // written past the buffer.
            if (calibrateBytes == null || offset + calibrateBytes.length > calibrateValues.length) {
                reportCalibrateError();
                return;
            }
            // Counts floats actually received, so a short last packet gives a shorter stored
            // array.
            validCount += calibrateBytes.length;
            System.arraycopy(calibrateBytes, 0, calibrateValues, (index - 1) * valuesPerPacket, calibrateBytes.length);
            // 每收到一包置对应位，全部置位表示数据完整
            caliIndexMask += (1 << (index - 1));
            // Completeness is checked only when the packet with the last index arrives.
            if (total == index) {
                calibrationDone = true;
                for (int i = 0; i < total; i++) {
                    if (((caliIndexMask >> i) & 0x1) != 1) {
                        calibrationDone = false;
                    }
                }
            }
            if (calibrationDone) {
                CSLOG.i(MeasureManager.logTag, "有效数据个数：" + validCount + ",caliIndex = " + caliIndexMask);
                observable.mapper.manager.calibrateValue.setCaliValidCount(validCount);
                observable.mapper.manager.calibrateValue.setCaliArray(Arrays.copyOfRange(calibrateValues, 0, validCount));
                CSLOG.i(MeasureManager.logTag, "有效数据个数：" + validCount + ",caliIndex = " + caliIndexMask + "   " + Arrays.toString(calibrateValues));
                // Calibrate types 0 and 1 finish after one complete set. Higher types clear the
                // state and keep collecting further sets.
                if (observable.mapper.config.getCalibrateType() <= 1) {
                    emitter.onComplete();
                } else {
                    caliIndexMask = 0;
                    validCount = 0;
                    calibrationDone = false;
                    // The stored floats become a bracket-free list such as "1.0, 2.0".
                    String pm = Arrays.toString(observable.mapper.manager.calibrateValue.getCaliArray())
                            .replaceAll("\\[", "")
                            .replaceAll("]", "");
                    // Clearing the buffer means the next set must begin with packet 1.
                    calibrateValues = null;

                    // Type 2 passes the floats to CalibrationManager and completes only when stage
                    // 3 comes back. It never emits a pm string.
                    if (2 == observable.mapper.config.getCalibrateType()) {
                        int stage = CalibrationManager.getInstance().handleCalibrateData(3,
                                CSArrayUtils.floatArraysToByteArrays(observable.mapper.manager.calibrateValue.getCaliArray())).getType();
                        if (3 == stage) {
                            emitter.onComplete();
                        }
                        return;
                    }
                    // Other types append each set to pm with ";" and emit the whole accumulated
                    // text, such as "1.0, 2.0;3.0, 4.0".
                    if (!TextUtils.isEmpty(observable.mapper.manager.calibrateValue.getPm())) {
                        observable.mapper.manager.calibrateValue.setPm(observable.mapper.manager.calibrateValue.getPm() + ";" + pm);
                        emitter.onNext(new CSMeasureResponse(145, observable.mapper.manager.calibrateValue.getPm() + ";" + pm));
                    } else {
                        observable.mapper.manager.calibrateValue.setPm(pm);
                        emitter.onNext(new CSMeasureResponse(145, pm));
                    }
                }
            }
        } else if (169 == msgtype) {
            CSLOG.d(MeasureManager.logTag, "已经解析到    实时血氧数据" + data.toString());
            emitter.onNext(new CSMeasureResponse(169, data));
        } else if (167 == msgtype) {
            CSLOG.d(MeasureManager.logTag, "已经解析到    实时脉率数据" + data.toString());
            // Realtime pulse rate and heart rate values are also kept on the manager lists.
            observable.mapper.manager.pulseRateList.add(Integer.valueOf(((ZFPulseRateRealTimeResponse) data).getPulseRate()));
            emitter.onNext(new CSMeasureResponse(167, data));
        } else if (162 == msgtype) {
            CSLOG.d(MeasureManager.logTag, "已经解析到    实时心率数据" + data.toString());
            observable.mapper.manager.hrList.add(Integer.valueOf(((ZFHrRealTimeResponse) data).getHr()));
            emitter.onNext(new CSMeasureResponse(162, data));
        } else if (176 == msgtype) {
            CSLOG.d(MeasureManager.logTag, "已经解析到    实时血压数据" + data.toString());
            ZFBpRealTimeResponse bpValue = (ZFBpRealTimeResponse) data;
            emitter.onNext(new CSMeasureResponse(176, bpValue));
        }
    }

    /**
     * For calibrate types above 1 a bad packet is only logged and the stream continues. Types 0
     * and 1 fail with 3416.
     */
    private void reportCalibrateError() {
        int calibrateType = observable.mapper.config.getCalibrateType();
        if (1 < calibrateType) {
            CSLOG.i(MeasureManager.logTag, "收到PM出错了一个");
        } else {
            emitter.onError(new CSOkHttpError(3416, "标定值出错了"));
        }
    }

    @Override
    public void onError(int msgType, int errorCode, String errorMsg) {
        // Only types 19 and 146 are handled here, and other errors are ignored.
        if (19 == msgType || 146 == msgType) {
            CSLOG.d(MeasureManager.logTag, "握手包超时type=" + msgType + "    isCalibrating=" + observable.mapper.manager.calibrating);
            // A timeout within 1000 ms of the last counted one is not counted and sends a
            // heartbeat bound only by its own 1000 ms timeout.
            if (System.currentTimeMillis() - lastTimeoutTime > 1000) {
                if (observable.mapper.manager.calibrating) {
                    lastTimeoutTime = System.currentTimeMillis();
                    retryCount++;
                    // Six counted timeouts are allowed for calibrate types above 1, otherwise
                    // three. The next one fails with 3423 and stops the measurement.
                    if (retryCount > (1 < observable.mapper.config.getCalibrateType() ? 6 : 3)) {
                        CSLOG.e(MeasureManager.logTag, "握手包超时");
                        emitter.onError(new CSOkHttpError(3423, "(" + errorCode + ")" + errorMsg));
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
                } else {
                    // Calibration has stopped, so the stream completes instead of failing.
                    CSLOG.d(MeasureManager.logTag, "已经停止了，不需要继续  握手包超时type=" + msgType);
                    emitter.onComplete();
                }
            } else {
                try {
                    DraraLorManager.getInstance().sendCmdOnlyByTimeOut(new ZFHeartBeatCmd(0), 1000);
                } catch (CSNoInitException e) {
                    e.printStackTrace();
                }
            }

        }
    }
}

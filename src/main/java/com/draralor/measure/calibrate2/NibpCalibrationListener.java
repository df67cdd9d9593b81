/*
 * Listener behind NibpCalibrationSubscriber's Observable that follows a running blood-pressure
 * calibration. Every success callback first passes through the calibrator's dispatchMeasureData,
 * whose return value becomes the retry count. Type 145 packets carry float calibration parameters
 * split over numbered frames; these are reassembled in calibrationData, with a bitmask recording
 * which frames have arrived. Once all frames are in, the parameters and the subscriber's
 * coefficient string go through the native NIBP calculation, and both the raw parameters (145) and
 * the computed pressures (176) are emitted. Type 19 and 146 errors are retried with heart-beat
 * commands until the count passes 6.
 */
package com.draralor.measure.calibrate2;

import com.draralor.bean.CSNoInitException;
import com.draralor.bean.measure.CSMeasureResponse;
import com.draralor.bean.protocol.zf1.bean.cmd.common.ZFHeartBeatCmd;
import com.draralor.bean.protocol.zf1.bean.cmd.measure.ZFStopMeasureCmd;
import com.draralor.bean.protocol.zf1.bean.response.measure.ZFCalibrationResponse;
import com.draralor.bean.protocol.zf1.bean.response.measure.ZFSyncMeasureNibpResultResponse;
import com.draralor.jni.MultiCalibtateNibpJni;
import com.draralor.network.bean.CSOkHttpError;
import com.draralor.sdk.listener.CSCmdListener;
import com.draralor.three.sdk.DraraLorManager;
import com.draralor.utils.CSArrayUtils;
import com.draralor.utils.CSLOG;

import io.reactivex.ObservableEmitter;

import java.util.Arrays;

/**
 * 返回结果监听器
 */
class NibpCalibrationListener implements CSCmdListener {
    /**
     * Bitmask of received frames: bit i set means frame i+1 has been copied in, which is why frame
     * counts above 32 are rejected.
     */
    private int caliIndex;
    /**
     * Number of floats from frames seen for the first time; the parameter array handed to the
     * calculation is cut to this length.
     */
    private int validCount;
    private float[] calibrationData;

    final NibpCalibrationSubscriber subscriber;

    final ObservableEmitter emitter;
    int retryCount = 0;

    long lastSendTime = 0;
    boolean calibrationComplete = false;
    /**
     * Float count of the first frame, used as the stride for every frame's offset; e.g. a 40-byte
     * first frame gives 10, so frame 3 starts at index 20.
     */
    int valuesPerPacket = 0;

    NibpCalibrationListener(NibpCalibrationSubscriber subscriber, ObservableEmitter emitter) {
        this.subscriber = subscriber;
        this.emitter = emitter;
        this.retryCount = 0;
        this.lastSendTime = 0;
    }

    @Override
    public void onError(int type, int code, String errMessage) {
        // Errors of any type other than 19 and 146 just trigger one heart-beat command with a 1000
        // ms timeout.
        if (19 != type && 146 != type) {
            try {
                DraraLorManager.getInstance().sendCmdOnlyByTimeOut(new ZFHeartBeatCmd(0), 1000);
            } catch (CSNoInitException e) {
                e.printStackTrace();
            }
        } else {
            // Errors within 1000 ms of the last handled one are ignored, so a burst of errors
            // counts as one retry.
            if (System.currentTimeMillis() - lastSendTime > 1000) {
                if (!subscriber.mapper.mCalibrator.isMeasuring) {
                    CSLOG.d(MeasureCalibrator.TAG, "已经停止了，不需要继续  握手包超时type=" + type);
                    emitter.onComplete();
                    return;
                }
                lastSendTime = System.currentTimeMillis();
                // Pre-increment: with the count at 6, the next timeout fails the stream with 3423
                // and sends stop command (27, 0); earlier ones resend the heart beat.
                if (++retryCount > 6) {
                    CSLOG.e(MeasureCalibrator.TAG, "握手包超时");
                    emitter.onError(new CSOkHttpError(3423,
                            "(" + code + ")" + errMessage));
                    try {
                        DraraLorManager.getInstance().sendCmdNoTimeOut
                                (new ZFStopMeasureCmd(27, 0));
                    } catch (CSNoInitException e) {
                        e.printStackTrace();
                    }
                } else {
                    CSLOG.e(MeasureCalibrator.TAG, "握手包超时重发数目：" + retryCount);
                    try {
                        DraraLorManager.getInstance().sendCmd(new ZFHeartBeatCmd(0), 1500);
                    } catch (CSNoInitException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    public void onSuccess(int type, Object value) {
        // Runs for every callback type, before the 145 check, and its result replaces the retry
        // count.
        retryCount = subscriber.mapper.mCalibrator.dispatchMeasureData(emitter, subscriber.mapper.mListener, type, value, retryCount, 10008);
        if (145 == type) {
            CSLOG.d(MeasureCalibrator.TAG, "已经解析到    标定参数" + value.toString());
            ZFCalibrationResponse rnb = (ZFCalibrationResponse) value;
            int count = rnb.getCount();
            int index = rnb.getCurrent();

            //第一帧时重置缓存
            if (index == 1) {
                this.caliIndex = 0;
                this.validCount = 0;
                this.calibrationComplete = false;
                // The first frame's byte length fixes valuesPerPacket for the whole series, at 4
                // bytes per float.
                this.valuesPerPacket = rnb.getCalibrateBytes().length / 4;
                // A count of 0 or less, or above 32, leaves no buffer, so frames of that series
                // are dropped at the null check until a new first frame arrives.
                if (count <= 0 || count > Integer.SIZE) {
                    this.calibrationData = null;
                } else {
                    this.calibrationData = new float[valuesPerPacket * count];
                }
            }
            if (this.calibrationData == null) {
                CSLOG.i(MeasureCalibrator.TAG, "收到PM出错了一个");
                return;
            }

            float[] data = CSArrayUtils.byteArraysToFloatArrays(rnb.getCalibrateBytes());

            // Rejects a frame that failed to convert, lies outside 1..count, or would write past
            // the buffer; the offset is computed as long so the product cannot overflow int before
            // the comparison.
            if (data == null || index < 1 || index > count || index > Integer.SIZE
                    || (long) valuesPerPacket * (index - 1) + data.length > calibrationData.length) {
                CSLOG.i(MeasureCalibrator.TAG, "收到PM出错了一个");
                return;
            }

            // Adds the frame's floats only the first time its bit is seen, so a repeated frame
            // does not inflate the count; e.g. frames 1, 2, 2 of 10 floats each give 20.
            validCount += ((this.caliIndex >> (index - 1)) & 1) == 0 ? data.length : 0;

            //1.塞数据
            System.arraycopy(data, 0, calibrationData, valuesPerPacket * (index - 1), data.length);

            //2.拼index (index从1开始)
            this.caliIndex |= (1 << (index - 1));

            //3.如果是最后一帧，且标志位拼齐
            if (count == index) {
                boolean flag = true;
                // Checks bits 0..count-1; with count 3 and only frames 1 and 3 received (mask
                // 0b101), bit 1 is 0 and the series stays incomplete.
                for (int i = 0; i < count; i++) {
                    flag &= (((caliIndex >> i) & 1) == 1);
                }
                this.calibrationComplete = flag;
            }

            if (calibrationComplete) {
                CSLOG.i(MeasureCalibrator.TAG, "有效数据个数：" + validCount + ",caliIndex = " + caliIndex);

                // Cutting to validCount drops unfilled tail slots, e.g. when the last frame is
                // shorter than valuesPerPacket.
                float[] coefficient = Arrays.copyOfRange(calibrationData, 0, validCount);

                CSLOG.i(MeasureCalibrator.TAG, "有效数据个数：" + validCount + ",caliIndex = " + caliIndex + "   " + Arrays.toString(calibrationData));
                // Cleared so further frames of this series cannot trigger the calculation again
                // without a full new set of bits.
                this.caliIndex = 0;
                this.validCount = 0;
                this.calibrationComplete = false;

                //计算
                int pmLen = coefficient.length + 8;
                // The first 8 slots stay 0 and the parameters follow them; e.g. 12 parameters give
                // a 20-element array.
                double[] pm = new double[pmLen];

                // Comma-separated numbers are parsed as float and widened to double; a non-numeric
                // entry throws NumberFormatException out of this callback.
                String[] strings = subscriber.coefficients.split(",");
                int coLen = strings.length;
                double coefficients[] = new double[coLen];
                for (int i = 0; i < strings.length; i++) {
                    coefficients[i] = Float.parseFloat(strings[i]);
                }

                for (int i = 0; i < coefficient.length; i++) {
                    pm[8 + i] = (double) coefficient[i];
                }

                double[] result = new double[3];
                double time = System.currentTimeMillis();
                CSLOG.i(MeasureCalibrator.TAG, "time = " + time);
                CSLOG.i(MeasureCalibrator.TAG, "pmLen = " + pmLen + " ------------ pm:" + Arrays.toString(pm));
                CSLOG.i(MeasureCalibrator.TAG, "coLen = " + coLen + " ------------ co:" + Arrays.toString(coefficients));
                // Fills result in place; only its first two values are used below.
                MultiCalibtateNibpJni.calcNibp(pm, time, coefficients, coLen, result);
                CSLOG.e(MeasureCalibrator.TAG, " ------------ 计算结果:" + Arrays.toString(result));

                // The 145 payload is the parameter list without brackets, e.g. 1.0, 2.5; the 176
                // payload carries result[0] and result[1] truncated to int.
                emitter.onNext(new CSMeasureResponse(145, Arrays.toString(coefficient).replaceAll("\\[", "").replaceAll("]", "")));
                emitter.onNext(new CSMeasureResponse(176, new ZFSyncMeasureNibpResultResponse(0, "", (int) result[0], (int) result[1], 0, 0, 0, 0)));
            }
        }

    }
}

/*
 * Reassembles the device's stored calibration coefficients, which arrive as numbered command 145
 * packets, into one buffer and emits them as a comma-separated decimal string. The first packet
 * fixes the packet count and per-packet length, and a bit mask records which packets have arrived.
 * An empty packet emits an empty string, while failures of command 76 or 145 and bad packet
 * numbers error the stream.
 */
package com.draralor.measure.calibrate;

import com.draralor.bean.measure.CSMeasureResponse;
import com.draralor.bean.protocol.zf1.bean.response.measure.ZFCalibrationResponse;
import com.draralor.network.bean.CSOkHttpError;
import com.draralor.sdk.listener.CSCmdListener;
import com.draralor.utils.CSHex;
import com.draralor.utils.CSLOG;

import io.reactivex.ObservableEmitter;

import java.util.Arrays;

/**
 * 设备标定系数获取  回调
 */
class PcoResponseListener implements CSCmdListener {
    private byte[] calibrateBuffer;
    final PcoSubscriber subscriber;
    final ObservableEmitter emitter;
    boolean allReceived;
    int chunkLength;
    private int caliMask; // 用位表示是否接收到各包的标定系数，所有位都置1时表示标定系数接收完整。
    private int validByteCount; // 有效字节数，等于各包pco系数加起来的总数

    PcoResponseListener(PcoSubscriber subscriber2, ObservableEmitter emitter) {
        this.subscriber = subscriber2;
        this.emitter = emitter;
        this.allReceived = false;
    }

    @Override
    public void onError(int cmd, int errorCode, String errorInfo) {
        if (76 == cmd || 145 == cmd) {
            emitter.onError(new CSOkHttpError(errorCode, errorInfo));
        }
    }

    @Override
    public void onSuccess(int cmd, Object result) {
        if (145 == cmd) {
            CSLOG.d(MeasureController.TAG, "已经解析到    标定参数" + result.toString());
            ZFCalibrationResponse calibrationParam = (ZFCalibrationResponse) result;
            int count = calibrationParam.getCount();
            int index = calibrationParam.getCurrent();
            if (calibrationParam.getCalibrateBytes().length <= 0) {
                emitter.onNext(new CSMeasureResponse(145, ""));
                emitter.onComplete();
                return;
            } else if (index == 1) {
                // count is capped at Integer.SIZE (32) because each packet needs its own bit in
                // the int mask.
                if (count < 1 || count > Integer.SIZE) {
                    calibrateBuffer = null;
                    emitter.onError(new CSOkHttpError(3416, "标定值出错了"));
                    return;
                }
                caliMask = 0;
                validByteCount = 0;
                allReceived = false;
                //首包时新建内存空间，用于接收后续的各包pco。
                chunkLength = calibrationParam.getCalibrateBytes().length; // 以第一包判断每一包长度
                calibrateBuffer = new byte[chunkLength * count];
            }
            if (calibrateBuffer == null) {
                emitter.onError(new CSOkHttpError(3416, "标定值出错了"));
                return;
            }
            byte[] tempCalibrateByte = calibrationParam.getCalibrateBytes();
            // The long cast keeps the end-offset check from overflowing an int, and a packet that
            // would run past the buffer fails the stream.
            if (index < 1 || index > Integer.SIZE
                    || (long) chunkLength * (index - 1) + tempCalibrateByte.length > calibrateBuffer.length) {
                emitter.onError(new CSOkHttpError(3416, "标定值出错了"));
                return;
            }
            // A repeated packet is copied again but not counted twice in validByteCount.
            if ((caliMask & (1 << (index - 1))) == 0) {
                validByteCount += tempCalibrateByte.length;
            }
            System.arraycopy(tempCalibrateByte, 0, calibrateBuffer, chunkLength * (index - 1), tempCalibrateByte.length);
            caliMask |= (1 << (index - 1));
            if (count == index) {
                boolean gotAllCalibration = true;
                for (int i = 0; i < count; i++) {
                    if (((caliMask >> i) & 1) != 1) {
                        gotAllCalibration = false;
                    }
                }
                allReceived = gotAllCalibration;
            }
            if (allReceived) {
                CSLOG.i(MeasureController.TAG, "有效数据个数：" + validByteCount + ",caliIndex = " + caliMask + ",pco=" + CSHex.bytesToHexString(Arrays.copyOf(calibrateBuffer, validByteCount)));
                // Arrays.toString of bytes {1, 2, 3} gives "[1, 2, 3]", and stripping the brackets
                // leaves "1, 2, 3". Truncating to validByteCount keeps a short last packet from
                // adding trailing zeros.
                String calibrateStr = Arrays.toString(Arrays.copyOf(calibrateBuffer, validByteCount)).replaceAll("\\[", "").replaceAll("]", "");
                emitter.onNext(new CSMeasureResponse(145, calibrateStr));
                emitter.onComplete();
            }
        }
    }
}

/*
 * Device command listener that is active while calibration coefficients are sent. It forwards wave
 * data for commands 160, 168, 172 and 200 to the measure listener. It finishes the calibration
 * stream when command 24 succeeds or fails, using the emitter CalibrateSubscriber created.
 */
package com.draralor.measure.calibrate;

import com.draralor.bean.protocol.zf1.bean.response.bloodoxygen.ZFBloodOxygenWave;
import com.draralor.bean.protocol.zf1.bean.response.bloodoxygen.ZFBloodOxygenWaveResponse;
import com.draralor.bean.protocol.zf1.bean.response.ecg.ZFEcgWave;
import com.draralor.bean.protocol.zf1.bean.response.ecg.ZFEcgWaveResponse;
import com.draralor.network.bean.CSOkHttpError;
import com.draralor.sdk.listener.CSCmdListener;
import com.draralor.utils.CSLOG;

import io.reactivex.ObservableEmitter;

import java.util.ArrayList;

/**
 * 校准测量 数据回调
 */
class CalibrateWaveListener implements CSCmdListener {
    final CalibrateSubscriber subscriber;
    final ObservableEmitter emitter;
    int retryCount;

    CalibrateWaveListener(CalibrateSubscriber subscriber, ObservableEmitter emitter) {
        this.subscriber = subscriber;
        this.emitter = emitter;
        this.retryCount = 0;
    }

    @Override
    public void onError(int cmd, int errorCode, String errorInfo) {
        // Only command 24 failures end the stream; errors for other commands are ignored here.
        if (24 == cmd) {
            CSLOG.d(MeasureController.TAG, "发送标定系数失败 retry=" + retryCount);
            emitter.onError(new CSOkHttpError(errorCode, errorInfo));
        }
    }

    @Override
    public void onSuccess(int cmd, Object result) {
        // Wave callbacks are tagged 10008 when the stage mode is 33 and 10006 otherwise. For
        // example, mode 33 with command 160 calls onMeasuringWave(10008, 160, wave).
        int userIdentity = 10008;
        if (160 == cmd) {
            // Each wave in the response is delivered as a separate callback, in list order, and a
            // null wave list sends nothing.
            if (result != null && subscriber.stage.listener != null) {
                ZFEcgWaveResponse ecgWaveListResponse = (ZFEcgWaveResponse) result;
                if (ecgWaveListResponse != null && ecgWaveListResponse.getWaves() != null) {
                    for (ZFEcgWave ecgWave : ecgWaveListResponse.getWaves()) {
                        int i = subscriber.stage.mode == 33 ? userIdentity : 10006;
                        subscriber.stage.listener.onMeasuringWave(i, 160, ecgWave.getWave());
                    }
                }
            }
        } else if (168 == cmd) {
            if (result != null && subscriber.stage.listener != null) {
                ZFBloodOxygenWaveResponse oxygenWaveResponse = (ZFBloodOxygenWaveResponse) result;
                if (oxygenWaveResponse != null && oxygenWaveResponse.getWaves() != null) {
                    for (ZFBloodOxygenWave oxygenWave : oxygenWaveResponse.getWaves()) {
                        int i2 = subscriber.stage.mode == 33 ? userIdentity : 10006;
                        subscriber.stage.listener.onMeasuringWave(i2, 168, oxygenWave.getWave());
                    }
                }
            }
        } else if (172 == cmd) {
            // Commands 172 and 200 pass the whole list in one callback and are dropped when it is
            // null or empty.
            if (!(result == null || subscriber.stage.listener == null || ((ArrayList) result).size() <= 0)) {
                int i3 = subscriber.stage.mode == 33 ? userIdentity : 10006;
                subscriber.stage.listener.onMeasuringWave(i3, 172, result);
            }
        } else if (200 == cmd) {
            if (subscriber.stage.listener != null && result != null && ((ArrayList) result).size() > 0) {
                int i4 = subscriber.stage.mode == 33 ? userIdentity : 10006;
                subscriber.stage.listener.onMeasuringWave(i4, 200, result);
            }
        } else if (24 == cmd) {
            // Emitting the info lets the next step in the chain run, and completing ends this
            // step's Observable.
            emitter.onNext(subscriber.info);
            emitter.onComplete();
            CSLOG.d(MeasureController.TAG, "收到全部标定系数成功 ");
        }
    }
}

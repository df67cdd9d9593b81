/*
 * Device command listener used while pre-measurement user data is sent. Success of command 23
 * emits the user info and completes, and failure of 23 errors the stream. Wave commands 160, 168,
 * 172 and 200 are forwarded to the measure listener, with mode, info and listener all read through
 * subscriber.mapper.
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
 * 测量过程 数据回调
 */
class MeasureWaveListener implements CSCmdListener {
    /**
     * Reached only through its mapper field, which supplies the info, mode and listener.
     */
    final UserInfoEmitter subscriber;
    final ObservableEmitter emitter;
    int retryCount;

    MeasureWaveListener(UserInfoEmitter userInfoEmitter, ObservableEmitter measureEmitter) {
        this.subscriber = userInfoEmitter;
        this.emitter = measureEmitter;
        this.retryCount = 0;
    }

    @Override
    public void onError(int cmd, int errorCode, String errorInfo) {
        // Only command 23 errors fail the stream; errors for other commands are ignored.
        if (23 == cmd) {
            CSLOG.d(MeasureController.TAG, "发送测量前用户数据失败");
            emitter.onError(new CSOkHttpError(errorCode, errorInfo));
        }
    }

    @Override
    public void onSuccess(int cmd, Object result) {
        // Waves are tagged 10008 when mode is 33 and 10006 otherwise. For example, mode 20 with
        // command 168 gives onMeasuringWave(10006, 168, wave).
        int userIdentity = 10008;
        if (23 == cmd) {
            CSLOG.d(MeasureController.TAG, "收到测量前用户数据标定成功   准备开始下发标定系数");
            // Emitting the mapper's info lets the chain move on to its next step.
            emitter.onNext(subscriber.mapper.info);
            emitter.onComplete();
        } else if (168 == cmd) {
            // Each blood-oxygen wave in the response is a separate callback, and a null wave list
            // sends nothing.
            if (result != null && subscriber.mapper.listener != null) {
                ZFBloodOxygenWaveResponse oxygenWaveResponse = (ZFBloodOxygenWaveResponse) result;
                if (oxygenWaveResponse != null && oxygenWaveResponse.getWaves() != null) {
                    for (ZFBloodOxygenWave oxygenWave : oxygenWaveResponse.getWaves()) {
                        int i = subscriber.mapper.mode == 33 ? userIdentity : 10006;
                        subscriber.mapper.listener.onMeasuringWave(i, 168, oxygenWave.getWave());
                    }
                }
            }
        } else if (160 == cmd) {
            if (result != null && subscriber.mapper.listener != null) {
                ZFEcgWaveResponse ecgWaveListResponse = (ZFEcgWaveResponse) result;
                if (ecgWaveListResponse != null && ecgWaveListResponse.getWaves() != null) {
                    for (ZFEcgWave ecgWave : ecgWaveListResponse.getWaves()) {
                        int i2 = subscriber.mapper.mode == 33 ? userIdentity : 10006;
                        subscriber.mapper.listener.onMeasuringWave(i2, 160, ecgWave.getWave());
                    }
                }
            }
        } else if (172 == cmd) {
            // List-valued commands 172 and 200 are forwarded whole and skipped when null or empty.
            // A result that is not an ArrayList would throw ClassCastException at the cast.
            if (!(result == null || subscriber.mapper.listener == null || ((ArrayList) result).size() <= 0)) {
                int i3 = subscriber.mapper.mode == 33 ? userIdentity : 10006;
                subscriber.mapper.listener.onMeasuringWave(i3, 172, result);
            }
        } else if (200 == cmd) {
            if (subscriber.mapper.listener != null && result != null && ((ArrayList) result).size() > 0) {
                int i4 = subscriber.mapper.mode == 33 ? userIdentity : 10006;
                subscriber.mapper.listener.onMeasuringWave(i4, 200, result);
            }
        }
    }
}

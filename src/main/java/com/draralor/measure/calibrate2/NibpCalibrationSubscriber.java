/*
 * Observable source that registers a NibpCalibrationListener for the measurement in progress and
 * stores it on the calibrator, where StopBpListener can remove it. When the calibrator is
 * measuring, it sends a heart-beat command with a 4000 ms timeout and emits a 147 response holding
 * an empty ZFMeasureResultResponse; otherwise it completes at once. The coefficient string is kept
 * for the listener's NIBP calculation.
 */
package com.draralor.measure.calibrate2;

import com.draralor.bean.CSNoInitException;
import com.draralor.bean.measure.CSMeasureResponse;
import com.draralor.bean.protocol.zf1.bean.cmd.common.ZFHeartBeatCmd;
import com.draralor.bean.protocol.zf1.bean.response.measure.ZFMeasureResultResponse;
import com.draralor.three.sdk.DraraLorManager;
import com.draralor.utils.CSLOG;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

/**
 * 注册测量监听
 */
class NibpCalibrationSubscriber implements ObservableOnSubscribe<CSMeasureResponse> {
    final ListenerResetMapper mapper;
    final String coefficients;

    NibpCalibrationSubscriber(ListenerResetMapper mapper, String coefficients) {
        this.mapper = mapper;
        this.coefficients = coefficients;
    }

    @Override
    public void subscribe(final ObservableEmitter<CSMeasureResponse> emitter) throws Exception {
        mapper.mCalibrator.measureListener = new NibpCalibrationListener(this, emitter);
        // Registered before the measuring check, so the listener stays added even when the stream
        // completes right away.
        DraraLorManager.getInstance().addListener(mapper.mCalibrator.measureListener);
        if (mapper.mCalibrator.isMeasuring) { //非测量状态不用再发
            CSLOG.d(MeasureCalibrator.TAG, "开始监听测量");
            try {
                DraraLorManager.getInstance().sendCmd(new ZFHeartBeatCmd(0), 4000);
            } catch (CSNoInitException e) {
                e.printStackTrace();
            }
            emitter.onNext(new CSMeasureResponse(147,
                    new ZFMeasureResultResponse()));
        } else {
            emitter.onComplete();
        }
    }
}

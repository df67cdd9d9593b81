/*
 * Subscription step of the NIBP calibration stage. It registers a NibpCalibrationListener bound to
 * this emitter and keeps it in the controller's lowPowerListener slot so the next stage can remove
 * it. While the controller is measuring, it sends a heartbeat and emits an empty 0x93 result;
 * otherwise it completes at once.
 */
package com.draralor.measure.calibrate;

import com.draralor.bean.CSNoInitException;
import com.draralor.bean.measure.CSMeasureResponse;
import com.draralor.bean.protocol.zf1.bean.cmd.common.ZFHeartBeatCmd;
import com.draralor.bean.protocol.zf1.bean.response.measure.ZFMeasureResultResponse;
import com.draralor.three.sdk.DraraLorManager;
import com.draralor.utils.CSLOG;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

class NibpCalibrationObservable implements ObservableOnSubscribe<CSMeasureResponse> {

    final NibpCalibrationStarter starter;
    /**
     * Comma-separated coefficient text from upstream, parsed by the listener whenever a
     * calibration set completes.
     */
    final String coText;


    NibpCalibrationObservable(NibpCalibrationStarter starter, String coText) {
        this.starter = starter;
        this.coText = coText;
    }

    @Override
    public void subscribe(ObservableEmitter<CSMeasureResponse> emitter) throws Exception {
        starter.controller.lowPowerListener = new NibpCalibrationListener(this, emitter);
        DraraLorManager.getInstance().addListener(starter.controller.lowPowerListener);

        if (starter.controller.measuring) {
            CSLOG.d(MeasureController.TAG, "开始监听测量");

            try {
                // A CSNoInitException is only printed, so the 0x93 emission below still happens.
                DraraLorManager.getInstance().sendCmd(new ZFHeartBeatCmd(0, starter.controller.getSequence()), 4000);
            } catch (CSNoInitException e) {
                e.printStackTrace();
            }
            // Unlike CalibrationObservable, this emits 0x93 for every measure type.
            emitter.onNext(new CSMeasureResponse(0x93, new ZFMeasureResultResponse()));
        } else {
            emitter.onComplete();
        }
    }
}

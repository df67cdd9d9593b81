/*
 * Subscription step of the calibration stage built by CalibrationStarter. It installs a
 * MeasureFlowCalibrationListener bound to this emitter, so later device callbacks reach the same
 * stream, and then either probes the device with a heartbeat or ends the stream.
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

/**
 * On subscribe, registers a MeasureFlowCalibrationListener, then sends a heartbeat if measuring; otherwise
 * completes at once.
 */
class CalibrationObservable implements ObservableOnSubscribe<CSMeasureResponse> {

    final CalibrationStarter starter;


    CalibrationObservable(CalibrationStarter starter) {
        this.starter = starter;
    }

    @Override
    public void subscribe(ObservableEmitter<CSMeasureResponse> emitter) throws Exception {
        // The listener is stored on the controller so that the next starter can find and remove
        // it. A second subscribe overwrites the field, so only the newest listener stays reachable
        // from there.
        starter.controller.lowPowerListener = new MeasureFlowCalibrationListener(this, emitter);
        DraraLorManager.getInstance().addListener(starter.controller.lowPowerListener);

        if (starter.controller.measuring) {
            CSLOG.d(MeasureController.TAG, "开始监听测量");

            try {
                // A CSNoInitException from the send is only printed, so the stream stays open and
                // waits on the listener.
                DraraLorManager.getInstance().sendCmd(new ZFHeartBeatCmd(0, starter.controller.getSequence()), 4000);
            } catch (CSNoInitException e) {
                e.printStackTrace();
            }
            // Only measure type 0x21 gets an immediate 0x93 response carrying an empty
            // ZFMeasureResultResponse; any other type emits nothing here.
            if (starter.measureType == 0x21) {
                emitter.onNext(new CSMeasureResponse(0x93, new ZFMeasureResultResponse()));
            }
        } else {
            emitter.onComplete();
        }
    }
}

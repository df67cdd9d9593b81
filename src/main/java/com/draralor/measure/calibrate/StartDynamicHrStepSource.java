/*
 * On subscription it stores a new StartDynamicHrStepListener in calibrateListenerG
 * unconditionally. It registers the listener and sends the start command with a 4000 timeout only
 * when the controller's dynamicHrActive flag is set; otherwise it completes without emitting. A
 * send that fails on an uninitialised manager is only printed, leaving the stream waiting on the
 * listener.
 */
package com.draralor.measure.calibrate;

import com.draralor.bean.CSNoInitException;
import com.draralor.bean.measure.CSMeasureResponse;
import com.draralor.bean.protocol.zf1.bean.cmd.measure.ZFStartMeasureDynamicHrAndStepCmd;
import com.draralor.three.sdk.DraraLorManager;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

class StartDynamicHrStepSource implements ObservableOnSubscribe<CSMeasureResponse> {
    final StartDynamicHrStepFunction function;

    StartDynamicHrStepSource(StartDynamicHrStepFunction function) {
        this.function = function;
    }

    @Override
    public void subscribe(ObservableEmitter<CSMeasureResponse> emitter) throws Exception {
        function.controller.calibrateListenerG = new StartDynamicHrStepListener(this, emitter);
        if (function.controller.dynamicHrActive) {
            DraraLorManager.getInstance().addListener(function.controller.calibrateListenerG);
            try {
                DraraLorManager.getInstance().sendCmd(
                        new ZFStartMeasureDynamicHrAndStepCmd(function.type, function.first, function.second,
                                function.controller.getSequence()), 4000);
            } catch (CSNoInitException e) {
                e.printStackTrace();
            }
        } else {
            emitter.onComplete();
        }
    }
}

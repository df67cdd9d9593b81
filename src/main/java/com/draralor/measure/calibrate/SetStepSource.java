/*
 * On subscription it stores and registers a SetStepListener as the controller's batteryListener,
 * then sends ZFStartMeasureDynamicHrAndStepCmd with the step, the fixed values 0 and 5, and a 3000
 * timeout. Unlike StartDynamicHrStepSource, it sends without checking any controller flag.
 */
package com.draralor.measure.calibrate;

import com.draralor.bean.measure.CSMeasureResponse;
import com.draralor.bean.protocol.zf1.bean.cmd.measure.ZFStartMeasureDynamicHrAndStepCmd;
import com.draralor.three.sdk.DraraLorManager;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

class SetStepSource implements ObservableOnSubscribe<CSMeasureResponse> {
    final SetStepFunction function;

    SetStepSource(SetStepFunction function) {
        this.function = function;
    }

    @Override
    public void subscribe(ObservableEmitter<CSMeasureResponse> emitter) throws Exception {
        function.controller.batteryListener = new SetStepListener(this, emitter);
        DraraLorManager.getInstance().addListener(function.controller.batteryListener);
        DraraLorManager.getInstance().sendCmd(new ZFStartMeasureDynamicHrAndStepCmd(function.step, 0, 5,
                function.controller.getSequence()), 3000);
    }
}

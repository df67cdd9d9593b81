/*
 * On subscription it installs a HeartbeatListener as the controller's lowPowerListener, registers
 * it, sends a first heartbeat with a 4000 timeout, and then emits a type 147 response carrying a
 * new, empty ZFMeasureResultResponse. Unlike the listen sources, it emits without checking the
 * controller's measuring flag.
 */
package com.draralor.measure.calibrate;

import com.draralor.bean.CSNoInitException;
import com.draralor.bean.measure.CSMeasureResponse;
import com.draralor.bean.protocol.zf1.bean.cmd.common.ZFHeartBeatCmd;
import com.draralor.bean.protocol.zf1.bean.response.measure.ZFMeasureResultResponse;
import com.draralor.three.sdk.DraraLorManager;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

class HeartbeatSource implements ObservableOnSubscribe<CSMeasureResponse> {
    final HeartbeatFunction function;

    HeartbeatSource(HeartbeatFunction function) {
        this.function = function;
    }

    @Override
    public void subscribe(ObservableEmitter<CSMeasureResponse> emitter) throws Exception {
        function.controller.lowPowerListener = new HeartbeatListener(this, emitter);
        DraraLorManager.getInstance().addListener(function.controller.lowPowerListener);
        try {
            DraraLorManager.getInstance().sendCmd(new ZFHeartBeatCmd(0, function.controller.getSequence()), 4000);
        } catch (CSNoInitException e) {
            e.printStackTrace();
        }
        emitter.onNext(new CSMeasureResponse(147, new ZFMeasureResultResponse()));
    }
}

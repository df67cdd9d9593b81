/*
 * On subscription it installs and registers a ListenEcgListener as the controller's
 * lowPowerListener, then branches on the controller's measuring flag. While measuring, it sends a
 * heartbeat with a 4000 timeout and emits a type 147 response wrapping an empty
 * ZFMeasureResultResponse; otherwise it completes at once without emitting.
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

class ListenEcgSource implements ObservableOnSubscribe<CSMeasureResponse> {
    final ListenEcgFunction function;

    ListenEcgSource(ListenEcgFunction function) {
        this.function = function;
    }

    @Override
    public void subscribe(ObservableEmitter<CSMeasureResponse> emitter) throws Exception {
        // The listener is registered before the measuring check, so it is in place even on the
        // branch that completes immediately.
        function.controller.lowPowerListener = new ListenEcgListener(this, emitter);
        DraraLorManager.getInstance().addListener(function.controller.lowPowerListener);
        if (function.controller.measuring) {
            CSLOG.d(MeasureController.TAG, "\u5f00\u59cbECG \u5de5\u5382\u76d1\u542c\u6d4b\u91cf");
            try {
                DraraLorManager.getInstance().sendCmd(new ZFHeartBeatCmd(0, function.controller.getSequence()), 4000);
            } catch (CSNoInitException e) {
                e.printStackTrace();
            }
            emitter.onNext(new CSMeasureResponse(147, new ZFMeasureResultResponse()));
        } else {
            emitter.onComplete();
        }
    }
}

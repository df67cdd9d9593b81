/*
 * On subscription it installs and registers a ListenMeasureListener as the controller's
 * lowPowerListener, then checks the controller's measuring flag. If measuring, it sends a
 * heartbeat with a 4000 timeout and emits a type 147 response wrapping an empty
 * ZFMeasureResultResponse; if not, it completes straight away with no item.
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

class ListenMeasureSource implements ObservableOnSubscribe<CSMeasureResponse> {
    final ListenMeasureFunction function;

    ListenMeasureSource(ListenMeasureFunction function) {
        this.function = function;
    }

    @Override
    public void subscribe(ObservableEmitter<CSMeasureResponse> emitter) throws Exception {
        // Registration happens before the measuring check, so the listener exists even when the
        // stream completes at once.
        function.controller.lowPowerListener = new ListenMeasureListener(this, emitter);
        DraraLorManager.getInstance().addListener(function.controller.lowPowerListener);
        if (function.controller.measuring) {
            CSLOG.d(MeasureController.TAG, "\u5f00\u59cb\u76d1\u542c\u6d4b\u91cf");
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

/*
 * Starts one calibration round when subscribed: it creates the listener bound to this emitter and
 * stores it on the controller so that the next round can remove it. The listener is registered and
 * the first heartbeat sent with a 4000 ms timeout only while the controller is calibrating;
 * otherwise the stream completes at once.
 */
package com.draralor.measure.calibrate;

import com.draralor.bean.CSNoInitException;
import com.draralor.bean.measure.CSMeasureResponse;
import com.draralor.bean.protocol.zf1.bean.cmd.common.ZFHeartBeatCmd;
import com.draralor.three.sdk.DraraLorManager;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

class CalibrationSource implements ObservableOnSubscribe<CSMeasureResponse> {
    final CalibrationMapper mapper;

    CalibrationSource(CalibrationMapper mapper) {
        this.mapper = mapper;
    }

    @Override
    public void subscribe(ObservableEmitter<CSMeasureResponse> e) throws Exception {
        // Stored even when not calibrating, so the controller always holds the latest round's
        // listener.
        mapper.controller.calibrateListener = new CalibrationListener(this, e);
        if (mapper.controller.calibrating) {
            DraraLorManager.getInstance().addListener(mapper.controller.calibrateListener);
            try {
                DraraLorManager.getInstance().sendCmd(new ZFHeartBeatCmd(0x00, mapper.controller.getSequence()), 4000);
            } catch (CSNoInitException excption) {
                excption.printStackTrace();
            }
        }else{
            e.onComplete();
        }

    }
}

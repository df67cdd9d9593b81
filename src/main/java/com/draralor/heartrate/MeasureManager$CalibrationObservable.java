package com.draralor.heartrate;

import com.draralor.bean.CSNoInitException;
import com.draralor.bean.measure.CSMeasureResponse;
import com.draralor.bean.protocol.zf1.bean.cmd.common.ZFHeartBeatCmd;
import com.draralor.three.sdk.DraraLorManager;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

/**
 * Source for the calibration stream. Each subscription builds a new listener bound to its own
 * emitter.
 */
class CalibrationObservable implements ObservableOnSubscribe<CSMeasureResponse> {
    final CalibrationMapper mapper;

    CalibrationObservable(CalibrationMapper mapper) {
        this.mapper = mapper;
    }

    @Override
    public void subscribe(ObservableEmitter<CSMeasureResponse> emitter) throws Exception {
        // Stored on the manager so the next mapper step can remove it.
        mapper.manager.calibrateListener = new CalibrationListener(this, emitter);
        // The listener is registered and a heartbeat with a 4000 ms wait is sent only while
        // calibrating. Otherwise the stream completes at once.
        if (mapper.manager.calibrating) {
            DraraLorManager.getInstance().addListener(mapper.manager.calibrateListener);
            try {
                DraraLorManager.getInstance().sendCmd(new ZFHeartBeatCmd(0), 4000L);
            } catch (CSNoInitException e) {
                e.printStackTrace();
            }
        } else {
            emitter.onComplete();
        }
    }
}

package com.draralor.heartrate;

import com.draralor.bean.protocol.zf1.bean.cmd.measure.ZFLowPowerCmd;
import com.draralor.three.sdk.DraraLorManager;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

class LowPowerWakeObservable implements ObservableOnSubscribe<Integer> {
    final LowPowerWakeMapper mapper;
    /**
     * Resend count shared with the listener. It starts at zero for each new observable.
     */
    int retryCount;

    LowPowerWakeObservable(LowPowerWakeMapper mapper) {
        this.mapper = mapper;
        this.retryCount = 0;
    }

    @Override
    public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
        // The listener is stored even when not calibrating, but it is registered and the command
        // sent only while calibrating.
        mapper.manager.calibrateListener = new LowPowerWakeListener(this, emitter);
        if (mapper.manager.calibrating) {
            DraraLorManager.getInstance().addListener(mapper.manager.calibrateListener);
            // The first send waits 1000 ms, and resends from the listener wait 2000 ms.
            DraraLorManager.getInstance().sendCmd(new ZFLowPowerCmd(0), 1000L);
        } else {
            emitter.onComplete();
        }
    }
}

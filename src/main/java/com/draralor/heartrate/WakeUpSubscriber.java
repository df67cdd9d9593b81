/*
 * When the manager reports dynamic heart rate running, registers a WakeUpListener, kept as the
 * manager's syncListener, and sends the low-power command with a 1000 ms timeout; otherwise it
 * completes with no value.
 */
package com.draralor.heartrate;

import com.draralor.bean.protocol.zf1.bean.cmd.measure.ZFLowPowerCmd;
import com.draralor.three.sdk.DraraLorManager;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

class WakeUpSubscriber implements ObservableOnSubscribe<Integer> {
    final DynamicHrWakeUpMapper mapper;
    /**
     * Shared with WakeUpListener, which increments it on each resend.
     */
    int retryCount;

    WakeUpSubscriber(DynamicHrWakeUpMapper mapper) {
        this.mapper = mapper;
        this.retryCount = 0;
    }

    @Override
    public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
        mapper.manager.syncListener = new WakeUpListener(this, emitter);
        if (mapper.manager.dynamicHrRunning) {
            DraraLorManager.getInstance().addListener(mapper.manager.syncListener);
            DraraLorManager.getInstance().sendCmd(new ZFLowPowerCmd(0), 1000L);
        } else {
            emitter.onComplete();
        }
    }
}

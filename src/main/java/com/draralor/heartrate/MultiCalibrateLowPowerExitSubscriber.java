/*
 * Sends the low-power exit command when subscribed and leaves the outcome to a
 * MultiCalibrateLowPowerExitListener built from this subscriber and the emitter. That listener
 * also raises retryCount here.
 */
package com.draralor.heartrate;

import com.draralor.bean.protocol.zf1.bean.cmd.measure.ZFLowPowerCmd;
import com.draralor.three.sdk.DraraLorManager;
import com.draralor.utils.CSLOG;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

class MultiCalibrateLowPowerExitSubscriber implements ObservableOnSubscribe<Integer> {
    final MultiCalibrateLowPowerExitMapper mapper;
    /**
     * Starts at 0, so the listener resends on the first three errors.
     */
    int retryCount;

    MultiCalibrateLowPowerExitSubscriber(MultiCalibrateLowPowerExitMapper mapper) {
        this.mapper = mapper;
        this.retryCount = 0;
    }

    @Override
    public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
        CSLOG.d(MeasureManager.logTag, "退出低功耗2");
        // This shares the bpListener slot with the calibration listener, so the next removal drops
        // whichever was registered last.
        mapper.manager.bpListener= new MultiCalibrateLowPowerExitListener(this, emitter);
        // The listener is added only while measuring. Otherwise the stream completes empty.
        if (mapper.manager.measuring) {
            DraraLorManager.getInstance().addListener(mapper.manager.bpListener);
            // The first send waits 1000 ms, while the listener's resends wait 2000 ms.
            DraraLorManager.getInstance().sendCmd(new ZFLowPowerCmd(0), 1000L);
        } else {
            // Completing without a value means a downstream flatMap gets nothing from this step.
            emitter.onComplete();
        }
    }
}

/*
 * Starts a stream for one low-power command with argument 0. On subscribe it logs, wires a
 * LowPowerRetryListener to this subscriber and the emitter, and sends the command. Every emission
 * after that comes from that listener.
 */
package com.draralor.heartrate;

import com.draralor.bean.protocol.zf1.bean.cmd.measure.ZFLowPowerCmd;
import com.draralor.three.sdk.DraraLorManager;
import com.draralor.utils.CSLOG;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

/**
 * This subscriber checks no manager state. It always registers its listener in stopDynamicListener
 * and sends the low-power command with a 1000 ms timeout.
 */
class StopDynamicLowPowerRetrySubscriber extends LowPowerRetrySubscriber {
    final LowPowerRetryMapper mapper;

    // Shares LowPowerRetryListener (and its retryCount) with LowPowerRetrySubscriber; there is no step here.
    StopDynamicLowPowerRetrySubscriber(LowPowerRetryMapper mapper) {
        super(null);
        this.mapper = mapper;
    }

    @Override
    public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
        CSLOG.d(MeasureManager.logTag, "退出低功耗2");
        mapper.manager.stopDynamicListener = new LowPowerRetryListener(this, emitter);
        DraraLorManager.getInstance().addListener(mapper.manager.stopDynamicListener);
        // Unlike the listener's resend, a CSNoInitException here is not caught, so RxJava turns it
        // into an error on the stream.
        DraraLorManager.getInstance().sendCmd(new ZFLowPowerCmd(0), 1000L);
    }
}

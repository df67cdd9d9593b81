package com.draralor.heartrate;

import com.draralor.bean.protocol.zf1.bean.cmd.measure.ZFLowPowerCmd;
import com.draralor.three.sdk.DraraLorManager;
import com.draralor.utils.CSLOG;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

class LowPowerExitObservable implements ObservableOnSubscribe<Integer> {
    final LowPowerExitMapper mapper;
    /**
     * Resend count shared with the listener. It starts at zero for each new observable.
     */
    int retryCount;

    LowPowerExitObservable(LowPowerExitMapper mapper) {
        this.mapper = mapper;
        this.retryCount = 0;
    }

    @Override
    public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
        CSLOG.d(MeasureManager.logTag, "退出低功耗2");
        // Kept in bpListener, the same slot the measure-start step clears, so only one of them
        // stays registered.
        mapper.manager.bpListener = new LowPowerExitListener(this, emitter);
        // The command is sent only while measuring. Otherwise the stream completes at once.
        if (mapper.manager.measuring) {
            DraraLorManager.getInstance().addListener(mapper.manager.bpListener);
            DraraLorManager.getInstance().sendCmd(new ZFLowPowerCmd(0), 1000L);
        } else {
            emitter.onComplete();
        }
    }
}

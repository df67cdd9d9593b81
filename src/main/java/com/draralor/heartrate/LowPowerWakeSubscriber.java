/*
 * On subscription it registers a LowPowerWakeListener as the manager's stepDataListener and sends
 * the low-power command with argument 0 and a 1000 ms timeout. No measuring check is made, and the
 * listener increments retryCount on each resend.
 */
package com.draralor.heartrate;

import com.draralor.bean.protocol.zf1.bean.cmd.measure.ZFLowPowerCmd;
import com.draralor.three.sdk.DraraLorManager;
import com.draralor.utils.CSLOG;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

/**
 * 发送退出低功耗命令
 */
class LowPowerWakeSubscriber implements ObservableOnSubscribe<Integer> {
    final LowPowerWakeStep step;
    int retryCount;

    LowPowerWakeSubscriber(LowPowerWakeStep step) {
        this.step = step;
        this.retryCount = 0;
    }

    @Override
    public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
        CSLOG.d(MeasureManager.logTag, "退出低功耗2");
        step.manager.stepDataListener = new LowPowerWakeListener(this, emitter);
        // Registered ahead of the send so the reply reaches the listener.
        DraraLorManager.getInstance().addListener(step.manager.stepDataListener);
        // An exception here escapes subscribe, and Observable.create reports it as onError.
        DraraLorManager.getInstance().sendCmd(new ZFLowPowerCmd(0), 1000L);
    }
}

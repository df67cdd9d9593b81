/*
 * On subscription it registers a LowPowerExitListener as the manager's dynamicHrListener and sends
 * the low-power command with argument 0 and a 1000 ms timeout. Unlike
 * LowPowerConditionalSubscriber, it sends regardless of the measuring flag, and retryCount is
 * advanced by the listener.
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
class LowPowerExitSubscriber implements ObservableOnSubscribe<Integer> {
    final LowPowerExitStep step;
    int retryCount;

    LowPowerExitSubscriber(LowPowerExitStep step) {
        this.step = step;
        this.retryCount = 0;
    }

    @Override
    public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
        CSLOG.d(MeasureManager.logTag, "获取动态心率  退出低功耗2");
        step.manager.dynamicHrListener = new LowPowerExitListener(this, emitter);
        // Registered before sending so the reply is caught.
        DraraLorManager.getInstance().addListener(step.manager.dynamicHrListener);
        // An exception here escapes subscribe and reaches downstream as onError through
        // Observable.create.
        DraraLorManager.getInstance().sendCmd(new ZFLowPowerCmd(0), 1000L);
    }
}

/*
 * Sends the low-power command with argument 0 only while the manager is measuring; otherwise its
 * Observable completes empty. The retryCount field is shared with LowPowerConditionalListener,
 * which increments it on each resend.
 */
package com.draralor.heartrate;

import com.draralor.bean.protocol.zf1.bean.cmd.measure.ZFLowPowerCmd;
import com.draralor.three.sdk.DraraLorManager;
import com.draralor.utils.CSLOG;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

/**
 * 测量进行中时发送退出低功耗命令
 */
class LowPowerConditionalSubscriber implements ObservableOnSubscribe<Integer> {
    final LowPowerConditionalStep step;
    int retryCount;

    LowPowerConditionalSubscriber(LowPowerConditionalStep step) {
        this.step = step;
        this.retryCount = 0;
    }

    @Override
    public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
        CSLOG.d(MeasureManager.logTag, "退出低功耗2");
        // The listener is stored in bpListener even when measuring is false, though it is
        // registered only in the measuring branch.
        step.manager.bpListener = new LowPowerConditionalListener(this, emitter);
        if (step.manager.measuring) {
            DraraLorManager.getInstance().addListener(step.manager.bpListener);
            // Not wrapped in try/catch: an exception from sendCmd leaves subscribe, and
            // Observable.create delivers it as onError.
            DraraLorManager.getInstance().sendCmd(new ZFLowPowerCmd(0), 1000L);
        } else {
            // Completing with no value means downstream sees neither 6 nor 7.
            emitter.onComplete();
        }

    }
}

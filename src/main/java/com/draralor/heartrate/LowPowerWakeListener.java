/*
 * Turns replies to the low-power command sent by LowPowerWakeSubscriber into the end of that
 * subscriber's Observable. Errors of type 114 or 226 resend the command until the subscriber's
 * retryCount reaches 3, and a type-226 success emits 6 and completes.
 */
package com.draralor.heartrate;

import com.draralor.bean.CSNoInitException;
import com.draralor.bean.protocol.zf1.bean.cmd.measure.ZFLowPowerCmd;
import com.draralor.network.bean.CSOkHttpError;
import com.draralor.sdk.listener.CSCmdListener;
import com.draralor.three.sdk.DraraLorManager;

import io.reactivex.ObservableEmitter;

class LowPowerWakeListener implements CSCmdListener {
    final LowPowerWakeSubscriber subscriber;
    final ObservableEmitter emitter;

    LowPowerWakeListener(LowPowerWakeSubscriber subscriber, ObservableEmitter emitter) {
        this.subscriber = subscriber;
        this.emitter = emitter;
    }

    @Override
    public void onError(int type, int code, String message) {
        // Other error types are ignored and the stream waits on.
        if (type == 114 || type == 226) {
            //最多重发3次
            if (subscriber.retryCount >= 3) {
                emitter.onError(new CSOkHttpError(code, message));
            } else {
                subscriber.retryCount++;
                try {
                    // Resends allow 2000 ms instead of the first send's 1000 ms.
                    DraraLorManager.getInstance().sendCmd(new ZFLowPowerCmd(0), 2000L);
                } catch (CSNoInitException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onSuccess(int type, Object data) {
        // Successes of any type other than 226 are ignored.
        if (type == 226) {
            //退出低功耗成功
            emitter.onNext(6);
            emitter.onComplete();
        }
    }
}

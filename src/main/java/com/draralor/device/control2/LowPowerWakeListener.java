/*
 * Reacts to replies for response codes 114 and 226 on behalf of LowPowerWakeSubscriber, emitting 6
 * and completing on success.
 */
package com.draralor.device.control2;

import com.draralor.bean.CSNoInitException;
import com.draralor.bean.protocol.zf1.bean.cmd.measure.ZFLowPowerCmd;
import com.draralor.network.bean.CSOkHttpError;
import com.draralor.sdk.listener.CSCmdListener;
import com.draralor.three.sdk.DraraLorManager;

import io.reactivex.ObservableEmitter;

class LowPowerWakeListener implements CSCmdListener
{
    final LowPowerWakeSubscriber subscriber;
    final ObservableEmitter emitter;

    LowPowerWakeListener(LowPowerWakeSubscriber subscriber, ObservableEmitter this_emitter)
    {
        this.subscriber = subscriber;
        this.emitter = this_emitter;
    }

    @Override
    public void onError(int response, int err, String msg)
    {
        if (114 == response
            || 226 == response) {
            // Error 110 is handled like a success: it emits 6 and completes rather than retrying.
            if (err == 110) {
                emitter.onNext(6);
                emitter.onComplete();
            }else if (this.subscriber.retryCount >= 3) {
                this.emitter.onError(new CSOkHttpError(err, msg));
            } else {
                this.subscriber.retryCount++;
                try {
                    DraraLorManager.getInstance().sendCmd(new ZFLowPowerCmd(0), 2 * 1000);
                } catch (CSNoInitException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onSuccess(int response, Object data)
    {
        if (114 == response
            || 226 == response) {
            this.emitter.onNext(6);
            this.emitter.onComplete();
        }
    }
}

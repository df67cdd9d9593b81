/*
 * Watches replies for response codes 114 and 226: a success emits an empty string and completes,
 * while an error resends the low-power command until the subscriber's retry count reaches 3.
 */
package com.draralor.device.control2;

import com.draralor.bean.CSNoInitException;
import com.draralor.bean.protocol.zf1.bean.cmd.measure.ZFLowPowerCmd;
import com.draralor.network.bean.CSOkHttpError;
import com.draralor.sdk.listener.CSCmdListener;
import com.draralor.three.sdk.DraraLorManager;

import io.reactivex.ObservableEmitter;

class LowPowerExitListener implements CSCmdListener
{
    final LowPowerExitSubscriber subscriber;
    final ObservableEmitter emitter;

    LowPowerExitListener(LowPowerExitSubscriber subscriber, ObservableEmitter this_emitter)
    {
        this.subscriber = subscriber;
        this.emitter = this_emitter;
    }

    @Override
    public void onError(int response, int err, String msg)
    {
        if (114 == response
            || 226 == response) {
            // The count starts at 0 and grows once per resend, so after the first send and three
            // resends the fourth error fails the stream.
            if (this.subscriber.retryCount >= 3) {
                emitter.onError(new CSOkHttpError(err, msg));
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
        if (226 == response
            || 114 == response) {
            // The empty string only signals that the step finished; its value carries nothing.
            this.emitter.onNext("");
            this.emitter.onComplete();
        }
    }
}

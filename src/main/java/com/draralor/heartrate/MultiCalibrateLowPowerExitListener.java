/*
 * Listener for the low-power exit command sent by MultiCalibrateLowPowerExitSubscriber. A type-226
 * success completes the stream with 7. A type 114 or 226 error resends ZFLowPowerCmd(0) until the
 * subscriber's retryCount reaches 3. The count lives on the subscriber, so all callbacks of one
 * subscription share it.
 */
package com.draralor.heartrate;

import com.draralor.bean.CSNoInitException;
import com.draralor.bean.protocol.zf1.bean.cmd.measure.ZFLowPowerCmd;
import com.draralor.network.bean.CSOkHttpError;
import com.draralor.sdk.listener.CSCmdListener;
import com.draralor.three.sdk.DraraLorManager;

import io.reactivex.ObservableEmitter;

class MultiCalibrateLowPowerExitListener implements CSCmdListener {
    final MultiCalibrateLowPowerExitSubscriber subscriber;
    final ObservableEmitter emitter;

    MultiCalibrateLowPowerExitListener(MultiCalibrateLowPowerExitSubscriber subscriber, ObservableEmitter emitter) {
        this.subscriber = subscriber;
        this.emitter = emitter;
    }

    @Override
    public void onError(int type, int code, String msg) {
        // Only types 114 and 226 are retried, each resend with a 2000 ms timeout. After three
        // resends, the next error fails the stream with the reported code and message.
        if (114 == type || 226 == type) {
            if (subscriber.retryCount >= 3) {
                emitter.onError(new CSOkHttpError(code, msg));
            } else {
                subscriber.retryCount++;
                try {
                    DraraLorManager.getInstance().sendCmd(new ZFLowPowerCmd(0), 2000L);
                } catch (CSNoInitException e) {
                    // If the SDK is not initialised, the failure is only printed. retryCount has
                    // already been raised, and the stream waits for another callback.
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onSuccess(int type, Object obj) {
        // A type-226 reply emits 7 and completes the stream. Other successes are ignored.
        if (226 == type) {
            // The raw emitter accepts any object. 7 matches the value the mapper's shortcut passes
            // on, so either path gives downstream the same value.
            emitter.onNext(7);
            emitter.onComplete();
        }
    }
}

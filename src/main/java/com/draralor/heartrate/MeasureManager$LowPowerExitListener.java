package com.draralor.heartrate;

import com.draralor.bean.CSNoInitException;
import com.draralor.bean.protocol.zf1.bean.cmd.measure.ZFLowPowerCmd;
import com.draralor.network.bean.CSOkHttpError;
import com.draralor.sdk.listener.CSCmdListener;
import com.draralor.three.sdk.DraraLorManager;

import io.reactivex.ObservableEmitter;

class LowPowerExitListener implements CSCmdListener {
    final LowPowerExitObservable observable;
    final ObservableEmitter emitter;

    LowPowerExitListener(LowPowerExitObservable observable, ObservableEmitter emitter) {
        this.observable = observable;
        this.emitter = emitter;
    }

    @Override
    public void onSuccess(int msgType, Object data) {
        // Only type 226 counts as success. It emits 6 and completes, and other successes are
        // ignored.
        if (226 == msgType) {
            emitter.onNext(6);
            emitter.onComplete();
        }
    }

    @Override
    public void onError(int msgtype, int errorCode, String errorMsg) {
        // On type 114 or 226 errors the low-power command is resent with a 2000 ms wait, up to
        // three times. The fourth failure ends the stream with the device error code.
        if (114 == msgtype || 226 == msgtype) {
            if (observable.retryCount >= 3) {
                emitter.onError(new CSOkHttpError(errorCode, errorMsg));
            } else {
                observable.retryCount++;
                try {
                    DraraLorManager.getInstance().sendCmd(new ZFLowPowerCmd(0), 2000L);
                } catch (CSNoInitException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}

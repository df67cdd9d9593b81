/*
 * Listens for the answer to the file-state command sent by UpgradeCheckSubscriber. A success on
 * direction 225 emits one empty CSMeasureResponse and completes. An error on direction 118 or 225
 * fails the stream with the same code and message, and other directions are ignored.
 */
package com.draralor.device.update;

import com.draralor.bean.measure.CSMeasureResponse;
import com.draralor.network.bean.CSOkHttpError;
import com.draralor.sdk.listener.CSCmdListener;

import io.reactivex.ObservableEmitter;

class UpgradeCheckListener implements CSCmdListener {
    final UpgradeCheckSubscriber subscriber;
    final ObservableEmitter emitter;

    UpgradeCheckListener(UpgradeCheckSubscriber subscriber, ObservableEmitter emitter) {
        this.subscriber = subscriber;
        this.emitter = emitter;
    }

    @Override
    public void onError(int direction, int errorId, String errorMsg) {

        if (118 == direction || 225 == direction) {
            emitter.onError(new CSOkHttpError(errorId, errorMsg));
        }

    }

    @Override
    public void onSuccess(int direction, Object result) {
        if (225 == direction) {
            emitter.onNext(new CSMeasureResponse());
            emitter.onComplete();
        }
    }
}

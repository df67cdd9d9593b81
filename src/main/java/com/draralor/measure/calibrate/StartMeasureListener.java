/*
 * Handles only event 16, the reply to the start-measure command sent by StartMeasureSource. A
 * success emits one response with code 16 and an empty payload, then completes; an error fails the
 * stream with the device's own code and reason. All other events are ignored, so the stream stays
 * open until event 16 arrives.
 */
package com.draralor.measure.calibrate;

import com.draralor.bean.measure.CSMeasureResponse;
import com.draralor.network.bean.CSOkHttpError;
import com.draralor.sdk.listener.CSCmdListener;
import com.draralor.utils.CSLOG;

import io.reactivex.ObservableEmitter;

class StartMeasureListener implements CSCmdListener {
    final StartMeasureSource source;
    final ObservableEmitter emitter;
    int retryCount;
    long lastTimeMillis;

    StartMeasureListener(StartMeasureSource source, ObservableEmitter emitter) {
        this.source = source;
        this.emitter = emitter;
        retryCount = 0;
        lastTimeMillis = 0l;
    }

    @Override
    public void onError(int eventId, int errorCode, String errorReason) {
        if (16 == eventId) {
            emitter.onError(new CSOkHttpError(errorCode, errorReason));
        }
    }

    @Override
    public void onSuccess(int eventId, Object response) {
        if (16 == eventId) {
            CSLOG.d(MeasureController.TAG, "收到开启" + eventId + "测量命令");
            emitter.onNext(new CSMeasureResponse(16, ""));
            emitter.onComplete();
        }
    }

}

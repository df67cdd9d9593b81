/*
 * Pipeline step that swaps in a fresh heartbeat listener. It unregisters the listener the manager
 * holds in bpListener, sets calibrationPending, and returns an Observable whose
 * HeartBeatMeasureSubscriber registers a new listener and sends the heartbeat once subscribed.
 */
package com.draralor.heartrate;

import com.draralor.bean.measure.CSMeasureResponse;
import com.draralor.sdk.listener.CSMeasureListener;
import com.draralor.three.sdk.DraraLorManager;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

/**
 * 发送握手包的步骤
 */
class HeartBeatMeasureStep implements Function<CSMeasureResponse, ObservableSource<CSMeasureResponse>> {
    final MeasureManager manager;
    final CSMeasureListener listener;

    HeartBeatMeasureStep(MeasureManager manager, CSMeasureListener listener) {
        this.manager = manager;
        this.listener = listener;
    }

    @Override
    public ObservableSource<CSMeasureResponse> apply(CSMeasureResponse csMeasureResponse) throws Exception {
        // Without this the old listener would stay registered after the subscriber overwrites the
        // field.
        if (manager.bpListener != null) {
            DraraLorManager.getInstance().removeListener(manager.bpListener);
        }
        manager.calibrationPending = true;
        // The incoming response is not used, and nothing is sent until the returned Observable is
        // subscribed.
        return Observable.create(new HeartBeatMeasureSubscriber(this));
    }
}

/*
 * A flat-map step that swaps an existing measurement stream onto a new heartbeat stream. It
 * unregisters the controller's current lowPowerListener, sets ecgReady, and returns an Observable
 * built on HandshakeSubscriber. That subscriber installs a fresh listener when subscribed.
 */
package com.draralor.measure.calibrate;

import com.draralor.bean.measure.CSMeasureResponse;
import com.draralor.sdk.listener.CSMeasureListener;
import com.draralor.three.sdk.DraraLorManager;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

class MeasureRestartMapper implements Function<CSMeasureResponse, ObservableSource<CSMeasureResponse>> {
    final MeasureController controller;
    final CSMeasureListener listener;

    MeasureRestartMapper(MeasureController measureController, CSMeasureListener measureListener) {
        this.controller = measureController;
        this.listener = measureListener;
    }

    @Override
    public ObservableSource<CSMeasureResponse> apply(CSMeasureResponse response) throws Exception {
        // The field still refers to the removed listener until HandshakeSubscriber replaces it on
        // subscribe.
        if (!(this.controller.lowPowerListener == null)) {
            DraraLorManager.getInstance().removeListener(this.controller.lowPowerListener);
        }
        this.controller.ecgReady = true;
        return Observable.create(new HandshakeSubscriber(this));
    }
}

/*
 * Builds the heartbeat stage of a measurement chain. For any upstream response, it unregisters the
 * listener currently held in the controller's lowPowerListener and returns a new Observable from
 * HeartbeatSource, which stores its own HeartbeatListener in that field. The caller's
 * CSMeasureListener is kept here so that listener can forward results to it.
 */
package com.draralor.measure.calibrate;

import com.draralor.bean.measure.CSMeasureResponse;
import com.draralor.sdk.listener.CSMeasureListener;
import com.draralor.three.sdk.DraraLorManager;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

class HeartbeatFunction implements Function<CSMeasureResponse, ObservableSource<CSMeasureResponse>> {
    final MeasureController controller;
    final CSMeasureListener listener;

    HeartbeatFunction(MeasureController controller, CSMeasureListener listener) {
        this.controller = controller;
        this.listener = listener;
    }

    @Override
    public ObservableSource<CSMeasureResponse> apply(CSMeasureResponse response) throws Exception {
        if (controller.lowPowerListener != null) {
            DraraLorManager.getInstance().removeListener(controller.lowPowerListener);
        }
        return Observable.create(new HeartbeatSource(this));
    }
}

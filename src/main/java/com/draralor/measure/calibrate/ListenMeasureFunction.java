/*
 * Chain step that removes the listener held in the controller's lowPowerListener, sets the
 * controller's ecgReady flag, and returns an Observable from ListenMeasureSource, which puts a
 * ListenMeasureListener into that same field. The upstream response is not read, and ecgReady is
 * already true when the new source subscribes.
 */
package com.draralor.measure.calibrate;

import com.draralor.bean.measure.CSMeasureResponse;
import com.draralor.sdk.listener.CSMeasureListener;
import com.draralor.three.sdk.DraraLorManager;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

class ListenMeasureFunction implements Function<CSMeasureResponse, ObservableSource<CSMeasureResponse>> {
    final MeasureController controller;
    final CSMeasureListener listener;

    ListenMeasureFunction(MeasureController controller, CSMeasureListener listener) {
        this.controller = controller;
        this.listener = listener;
    }

    @Override
    public ObservableSource<CSMeasureResponse> apply(CSMeasureResponse response) throws Exception {
        if (controller.lowPowerListener != null) {
            DraraLorManager.getInstance().removeListener(controller.lowPowerListener);
        }
        controller.ecgReady = true;
        return Observable.create(new ListenMeasureSource(this));
    }
}

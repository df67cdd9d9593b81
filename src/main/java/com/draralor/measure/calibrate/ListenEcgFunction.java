/*
 * Chain step that unregisters the listener in the controller's lowPowerListener, sets the
 * controller's ecgReady flag, and returns an Observable from ListenEcgSource, which stores a
 * ListenEcgListener in that same field. The upstream response is ignored, and ecgReady is set
 * before the new source is subscribed.
 */
package com.draralor.measure.calibrate;

import com.draralor.bean.measure.CSMeasureResponse;
import com.draralor.sdk.listener.CSMeasureListener;
import com.draralor.three.sdk.DraraLorManager;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

class ListenEcgFunction implements Function<CSMeasureResponse, ObservableSource<CSMeasureResponse>> {
    final MeasureController controller;
    final CSMeasureListener listener;

    ListenEcgFunction(MeasureController controller, CSMeasureListener listener) {
        this.controller = controller;
        this.listener = listener;
    }

    @Override
    public ObservableSource<CSMeasureResponse> apply(CSMeasureResponse response) throws Exception {
        if (controller.lowPowerListener != null) {
            DraraLorManager.getInstance().removeListener(controller.lowPowerListener);
        }
        controller.ecgReady = true;
        return Observable.create(new ListenEcgSource(this));
    }
}

/*
 * Chain step that, given the previous response, drops the controller's current low-power listener,
 * marks ECG as ready and returns the Observable built on BloodPressureHandshakeSubscriber.
 */
package com.draralor.measure.calibrate;

import com.draralor.bean.measure.CSMeasureResponse;
import com.draralor.sdk.listener.CSMeasureListener;
import com.draralor.three.sdk.DraraLorManager;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

/**
 * 握手包
 */
class HandshakeStage implements Function<CSMeasureResponse, ObservableSource<CSMeasureResponse>> {
    final MeasureController controller;
    final CSMeasureListener listener;

    HandshakeStage(MeasureController controller, CSMeasureListener listener) {
        this.controller = controller;
        this.listener = listener;
    }

    @Override
    public ObservableSource<CSMeasureResponse> apply(CSMeasureResponse response) throws Exception {
        if (controller.lowPowerListener != null) {
            DraraLorManager.getInstance().removeListener(controller.lowPowerListener);
        }
        // The flag is set in apply, before the returned Observable is subscribed, so it stays true
        // even if that Observable later fails.
        controller.ecgReady = true;
        return Observable.create(new BloodPressureHandshakeSubscriber(this));
    }
}

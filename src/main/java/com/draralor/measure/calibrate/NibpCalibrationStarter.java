/*
 * Turns each coText string from upstream into a new NIBP calibration Observable. Before doing so,
 * it detaches whatever listener the controller's lowPowerListener slot holds and marks ecgReady.
 */
package com.draralor.measure.calibrate;

import com.draralor.bean.measure.CSMeasureResponse;
import com.draralor.sdk.listener.CSMeasureListener;
import com.draralor.three.sdk.DraraLorManager;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

class NibpCalibrationStarter implements Function<String, ObservableSource<CSMeasureResponse>> {
    final MeasureController controller;
    final CSMeasureListener listener;

    NibpCalibrationStarter(MeasureController controller, CSMeasureListener listener) {
        this.controller = controller;
        this.listener = listener;
    }

    @Override
    public ObservableSource<CSMeasureResponse> apply(String coText) throws Exception {
        // The previous stage's listener stops receiving callbacks here, before the new one is
        // added on subscribe; the field itself is not cleared.
        if (null != controller.lowPowerListener) {
            DraraLorManager.getInstance().removeListener(controller.lowPowerListener);
        }
        controller.ecgReady = true;
        return Observable.create(new NibpCalibrationObservable(this, coText));
    }
}

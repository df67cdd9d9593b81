/*
 * Chain step that sends the step value captured at construction. apply unregisters the listener in
 * the controller's batteryListener, logs the step, and returns an Observable from SetStepSource,
 * which stores a new SetStepListener in that same field. The incoming integer is not used.
 */
package com.draralor.measure.calibrate;

import com.draralor.bean.measure.CSMeasureResponse;
import com.draralor.three.sdk.DraraLorManager;
import com.draralor.utils.CSLOG;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

class SetStepFunction implements Function<Integer, ObservableSource<CSMeasureResponse>> {
    final MeasureController controller;
    final int step;

    SetStepFunction(MeasureController controller, int step) {
        this.controller = controller;
        this.step = step;
    }

    @Override
    public ObservableSource<CSMeasureResponse> apply(Integer integer) throws Exception {
        if (controller.batteryListener != null) {
            DraraLorManager.getInstance().removeListener(controller.batteryListener);
        }
        CSLOG.d(MeasureController.TAG, "\u8bbe\u7f6e\u8ba1\u6b65" + step);
        return Observable.create(new SetStepSource(this));
    }
}

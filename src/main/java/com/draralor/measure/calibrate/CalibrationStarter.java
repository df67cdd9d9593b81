/*
 * Maps each upstream CSMeasureResponse to a fresh calibration Observable and ignores the response
 * value itself. The controller, measure type, calibrate info and listener it carries are what
 * CalibrationObservable and its listener read.
 */
package com.draralor.measure.calibrate;

import com.draralor.bean.measure.CSMeasureResponse;
import com.draralor.sdk.listener.CSMeasureListener;
import com.draralor.three.bean.CSCalibrateInfo;
import com.draralor.three.sdk.DraraLorManager;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

class CalibrationStarter implements Function<CSMeasureResponse, ObservableSource<CSMeasureResponse>> {
    final MeasureController controller;
    final int measureType;
    final CSCalibrateInfo calibrateInfo;
    final CSMeasureListener listener;

    CalibrationStarter(MeasureController controller, int measureType, CSCalibrateInfo calibrateInfo, CSMeasureListener listener) {
        this.controller = controller;
        this.measureType = measureType;
        this.calibrateInfo = calibrateInfo;
        this.listener = listener;
    }

    @Override
    public ObservableSource<CSMeasureResponse> apply(CSMeasureResponse csMeasureResponse) throws Exception {
        // The previous stage's listener is removed first, so it stops receiving device callbacks.
        // The new listener is only registered once the returned Observable is subscribed, and the
        // field keeps the old reference until then.
        if (null != controller.lowPowerListener) {
            DraraLorManager.getInstance().removeListener(controller.lowPowerListener);
        }
        // ecgReady is set when the stage is entered, before anyone subscribes.
        controller.ecgReady = true;
        return Observable.create(new CalibrationObservable(this));
    }
}

/*
 * Turns each upstream Integer into a new temperature-measurement Observable. The Integer value is
 * ignored; the measure type fixed at construction decides which command is sent.
 */
package com.draralor.measure.calibrate;

import com.draralor.bean.measure.CSMeasureResponse;
import com.draralor.sdk.listener.CSMeasureListener;
import com.draralor.three.sdk.DraraLorManager;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

class TempMeasureStarter implements Function<Integer, ObservableSource<CSMeasureResponse>> {
    final MeasureController controller;
    final CSMeasureListener listener;
    final int measureType;

    TempMeasureStarter(MeasureController controller, CSMeasureListener listener, int measureType) {
        this.controller = controller;
        this.listener = listener;
        this.measureType = measureType;
    }

    @Override
    public ObservableSource<CSMeasureResponse> apply(Integer ints) throws Exception {
        // The listener from an earlier run is removed before the new Observable is created, so it
        // stops receiving callbacks; the field keeps the old reference until the next subscribe
        // replaces it.
        if (null != controller.calibrateListenerU) {
            DraraLorManager.getInstance().removeListener(controller.calibrateListenerU);
        }
        return Observable.create(new TempMeasureObservable(this));
    }
}

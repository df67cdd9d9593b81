/*
 * Turns an upstream integer signal into a new Observable that requests dynamic data of the type
 * captured at construction. apply first unregisters whatever listener the controller still holds
 * in stopListener, logs, and hands off to GetDynamicDataSource, which puts its own listener into
 * that same field. The incoming integer itself is never read.
 */
package com.draralor.measure.calibrate;

import com.draralor.bean.measure.CSMeasureResponse;
import com.draralor.three.sdk.DraraLorManager;
import com.draralor.utils.CSLOG;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

class GetDynamicDataFunction implements Function<Integer, ObservableSource<CSMeasureResponse>> {
    final MeasureController controller;
    final int type;

    GetDynamicDataFunction(MeasureController controller, int type) {
        this.controller = controller;
        this.type = type;
    }

    @Override
    public ObservableSource<CSMeasureResponse> apply(Integer integer) throws Exception {
        if (controller.stopListener != null) {
            DraraLorManager.getInstance().removeListener(controller.stopListener);
        }
        CSLOG.d(MeasureController.TAG, "\u83b7\u53d6\u5b9a\u65f6\u6d4b\u91cf\u8bbe\u7f6e");
        return Observable.create(new GetDynamicDataSource(this));
    }
}

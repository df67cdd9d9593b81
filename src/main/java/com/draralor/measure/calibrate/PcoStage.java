/*
 * Chain step that removes the controller's previous PCO listener and returns an Observable whose
 * PcoSubscriber asks the device for the locally stored PCO selected by index.
 */
package com.draralor.measure.calibrate;

import com.draralor.bean.measure.CSMeasureResponse;
import com.draralor.three.sdk.DraraLorManager;
import com.draralor.utils.CSLOG;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

/**
 * 标定系数
 */
class PcoStage implements Function<Integer, ObservableSource<CSMeasureResponse>> {
    final MeasureController controller;
    final int index;

    PcoStage(MeasureController controller2, int index2) {
        this.controller = controller2;
        this.index = index2;
    }

    @Override
    public ObservableSource<CSMeasureResponse> apply(Integer bytesAvailable) throws Exception {
        // Without this removal, an earlier listener would also receive the replies to the new
        // request.
        if (controller.calibrateListener2 != null) {
            DraraLorManager.getInstance().removeListener(controller.calibrateListener2);
        }
        CSLOG.d(MeasureController.TAG, "获取定时测量设置");
        return Observable.create(new PcoSubscriber(this));
    }
}

/*
 * Maps each upstream value to a new calibration observable, after first unregistering the
 * calibration listener left by the previous round so that only one listener receives device
 * events. It carries the controller, measure listener and calibrate config that CalibrationSource
 * and CalibrationListener read through it.
 */
package com.draralor.measure.calibrate;

import com.draralor.bean.measure.CSCalibrateMeasureConfig;
import com.draralor.bean.measure.CSMeasureResponse;
import com.draralor.sdk.listener.CSMeasureListener;
import com.draralor.three.sdk.DraraLorManager;
import com.draralor.utils.CSLOG;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

class CalibrationMapper implements Function<Integer, ObservableSource<CSMeasureResponse>> {
    final MeasureController controller;
    final CSMeasureListener listener;
    final CSCalibrateMeasureConfig config;

    CalibrationMapper(MeasureController controller, CSMeasureListener listener, CSCalibrateMeasureConfig config) {
        this.controller = controller;
        this.listener = listener;
        this.config = config;
    }

    @Override
    public ObservableSource<CSMeasureResponse> apply(Integer status) throws Exception {
        // 上一个监听关闭上一个，这个监听开始下一个监听
        if (null != controller.calibrateListener) {
            DraraLorManager.getInstance().removeListener(controller.calibrateListener);
        }
        CSLOG.d(MeasureController.TAG, "开始标定222");
        // Observable.create defers the work, so CalibrationSource.subscribe runs on each
        // subscription.
        return Observable.create(new CalibrationSource(this));
    }
}

package com.draralor.heartrate;

import com.draralor.bean.measure.CSCalibrateMeasureConfig;
import com.draralor.bean.measure.CSMeasureResponse;
import com.draralor.sdk.listener.CSMeasureListener;
import com.draralor.three.sdk.DraraLorManager;
import com.draralor.utils.CSLOG;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

/**
 * Chain step that replaces whatever sits in calibrateListener, such as a low-power wake listener,
 * with a calibration stream. The incoming integer is ignored.
 */
class CalibrationMapper implements Function<Integer, ObservableSource<CSMeasureResponse>> {
    final MeasureManager manager;
    final CSMeasureListener listener;
    final CSCalibrateMeasureConfig config;

    CalibrationMapper(MeasureManager mManager, CSMeasureListener csMeasureListener, CSCalibrateMeasureConfig csCalibrateMeasureConfig) {
        this.manager = mManager;
        this.listener = csMeasureListener;
        this.config = csCalibrateMeasureConfig;
    }

    @Override
    public ObservableSource<CSMeasureResponse> apply(Integer object) throws Exception {
        // Removal comes first because subscribing overwrites calibrateListener and the old one
        // would stay registered.
        if (manager.calibrateListener != null) {
            DraraLorManager.getInstance().removeListener(manager.calibrateListener);
        }
        CSLOG.d(MeasureManager.logTag, "开始标定222");
        return Observable.create(new CalibrationObservable(this));
    }
}

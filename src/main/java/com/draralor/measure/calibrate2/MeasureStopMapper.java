/*
 * Flat-maps a CSMeasureResponse into the measure-stop stage. It detaches the calibrator's current
 * measure listener and defers new listener setup to MeasureStopPublisher, leaving heartBeatStarted
 * untouched.
 */
package com.draralor.measure.calibrate2;

import com.draralor.bean.measure.CSMeasureResponse;
import com.draralor.sdk.listener.CSMeasureListener;
import com.draralor.three.sdk.DraraLorManager;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

class MeasureStopMapper implements Function<CSMeasureResponse, ObservableSource<CSMeasureResponse>> {

    final CSMeasureListener m_Listener;

    final MeasureCalibrator m_Calibrator;

    MeasureStopMapper(MeasureCalibrator calibrator, CSMeasureListener listener) {
        m_Calibrator = calibrator;
        m_Listener = listener;
    }

    @Override
    public ObservableSource<CSMeasureResponse> apply(CSMeasureResponse response) throws Exception {

        // This runs before the publisher overwrites measureListener on subscribe, so the old
        // listener is removed rather than losing its reference.
        if (m_Calibrator.measureListener != null) {
            DraraLorManager.getInstance().removeListener(m_Calibrator.measureListener);
        }

        return Observable.create(new MeasureStopPublisher(MeasureStopMapper.this));
    }


}

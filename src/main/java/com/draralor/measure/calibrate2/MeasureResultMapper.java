/*
 * Flat-maps a CSMeasureResponse into the measure-result stage. It detaches the calibrator's
 * current measure listener, sets heartBeatStarted, and defers the new listener setup to
 * MeasureResultPublisher.
 */
package com.draralor.measure.calibrate2;

import com.draralor.bean.measure.CSMeasureResponse;
import com.draralor.sdk.listener.CSMeasureListener;
import com.draralor.three.sdk.DraraLorManager;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

class MeasureResultMapper implements Function<CSMeasureResponse, ObservableSource<CSMeasureResponse>> {

    final CSMeasureListener   m_Listener;


    final MeasureCalibrator   m_Calibrator;

    MeasureResultMapper(MeasureCalibrator calibrator, CSMeasureListener listener) {
        m_Calibrator = calibrator;
        m_Listener = listener;
    }


    @Override
    public ObservableSource<CSMeasureResponse> apply(CSMeasureResponse response) throws Exception {
        // This must run before the publisher is subscribed, because subscribing replaces
        // measureListener and the old instance could then no longer be removed.
        if (m_Calibrator.measureListener != null) {
            DraraLorManager.getInstance().removeListener(m_Calibrator.measureListener);
        }
        m_Calibrator.heartBeatStarted=true;
        return Observable.create(new MeasureResultPublisher(MeasureResultMapper.this));
    }


}

/*
 * Flat-maps a String result into a new Observable of CSMeasureResponse driven by
 * NibpCalibrationSubscriber, after detaching the calibrator's current measure listener and setting
 * heartBeatStarted.
 */
package com.draralor.measure.calibrate2;

import com.draralor.bean.measure.CSMeasureResponse;
import com.draralor.sdk.listener.CSMeasureListener;
import com.draralor.three.sdk.DraraLorManager;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

class ListenerResetMapper implements Function<String, ObservableSource<CSMeasureResponse>> {

    final CSMeasureListener             mListener;


    final MeasureCalibrator             mCalibrator;

    ListenerResetMapper(MeasureCalibrator calibrator, CSMeasureListener listener) {
        mCalibrator = calibrator;
        mListener = listener;
    }



    @Override
    public ObservableSource<CSMeasureResponse> apply(String result) throws Exception {

        // This runs when apply is called, while the returned Observable is only subscribed to
        // later, so the old listener is detached before the new source starts.
        if (mCalibrator.measureListener != null) {
            DraraLorManager.getInstance().removeListener(mCalibrator.measureListener);
        }
        mCalibrator.heartBeatStarted=true;
        return Observable.create(new NibpCalibrationSubscriber(ListenerResetMapper.this , result));
    }


}

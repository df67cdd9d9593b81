package com.draralor.measure.calibrate2;

import com.draralor.bean.measure.CSMeasureResponse;
import com.draralor.sdk.listener.CSMeasureListener;
import com.draralor.three.sdk.DraraLorManager;

import f.a.d_2;
import f.a.g_2;
import f.a.m.e_2;

/**
 * Maps the string result to the next stage and hands both this mapper and the result to
 * NibpCalibrationSubscriber.
 */
class ListenerResetMapper implements e_2<String, g_2<CSMeasureResponse>> {

    final CSMeasureListener             mListener;


    final MeasureCalibrator             mCalibrator;

    ListenerResetMapper(MeasureCalibrator calibrator, CSMeasureListener listener) {
        mCalibrator = calibrator;
        mListener = listener;
    }



    @Override
    public g_2<CSMeasureResponse> apply(String result) throws Exception {

        // Unregisters the listener the previous stage stored, so it stops getting callbacks before
        // the next stage starts.
        if (mCalibrator.measureListener != null) {
            DraraLorManager.getInstance().removeListener(mCalibrator.measureListener);
        }
        mCalibrator.heartBeatStarted=true;
        return d_2.d(new NibpCalibrationSubscriber(ListenerResetMapper.this , result));
    }


}

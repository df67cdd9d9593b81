/*
 * Receives measurement callbacks from the SDK for the ring test screen and passes them to the
 * shared ProductRingTestActivity. Result values go to a MeasureResultTask on the UI thread.
 * Waveform samples feed the activity's bpWave, and selected errors end an active measurement.
 */
package com.draralor.test;

import com.draralor.bean.protocol.zf1.bean.response.measure.ZFMeasureResultResponse;
import com.draralor.sdk.listener.CSMeasureListener;
import com.draralor.utils.CSLOG;

class MeasureListener implements CSMeasureListener {
    final ProductRingTestActivity activity;
    /**
     * When true, MeasureResultTask still shows values but neither records them nor advances the
     * test step.
     */
    final boolean firstMeasure;

    MeasureListener(ProductRingTestActivity productRingTestActivity, boolean isFirstMeasure) {
        activity = productRingTestActivity;
        firstMeasure = isFirstMeasure;
    }

    @Override
    public void onError(int module, int errorCode, String errorMsg) {
        CSLOG.d("xyz", "nibpMeasureActivity onError errorCode : " + errorCode + " errorMsg : " + errorMsg);
        // Code 102 only counts when the message carries one of the three bracketed prefixes, while
        // the other codes count on their own. The stop code is offset by 10000, so 103 is passed
        // as 10103.
        if ((errorCode == 102 && errorMsg.contains("[16")) || (errorCode == 102 && errorMsg.contains("[23")) || (errorCode == 102 && errorMsg.contains("[24")) ||
                errorCode == 3496 || errorCode == 3405 || errorCode == 3423 || errorCode == 103) {
            if (activity.measuring) {
                CSLOG.i(ProductRingTestActivity.TAG, "measureOver2");
                activity.stopMeasuring(errorCode + 10000);
            }
        }
    }

    @Override
    public void onMeasuringValue(int moduleId, Object value) {
        ZFMeasureResultResponse response = (ZFMeasureResultResponse) value;
        activity.runOnUiThread(new MeasureResultTask(MeasureListener.this, response));
    }

    @Override
    public void onMeasuringWave(int module, int infoId, Object value) {
        // Samples are dropped once measuring is false.
        if (infoId == 168 && activity.measuring) {
            activity.bpWave.addData((Integer) value);
        }
    }

    @Override
    public void onSuccess(int moduleId, Object value) {
        CSLOG.i(ProductRingTestActivity.TAG, "onSuccess  " + value.toString());
    }
}

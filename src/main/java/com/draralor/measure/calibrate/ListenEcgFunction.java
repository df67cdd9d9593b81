package com.draralor.measure.calibrate;

import com.draralor.bean.measure.CSMeasureResponse;
import com.draralor.sdk.listener.CSMeasureListener;
import com.draralor.three.sdk.DraraLorManager;

import f.a.d_2;
import f.a.g_2;
import f.a.m.e_2;

/**
 * For each upstream response, the previous ECG subscription is replaced by a new ListenEcgSource.
 */
class ListenEcgFunction implements e_2<CSMeasureResponse, g_2<CSMeasureResponse>> {
    final MeasureController controller;
    final CSMeasureListener listener;

    ListenEcgFunction(MeasureController controller, CSMeasureListener listener) {
        this.controller = controller;
        this.listener = listener;
    }

    @Override
    public g_2<CSMeasureResponse> apply(CSMeasureResponse response) throws Exception {
        // Unregisters whichever listener currently sits in the shared lowPowerListener field.
        if (controller.lowPowerListener != null) {
            DraraLorManager.getInstance().removeListener(controller.lowPowerListener);
        }
        // ecgReady is set before the new source checks measuring.
        controller.ecgReady = true;
        return d_2.d(new ListenEcgSource(this));
    }
}

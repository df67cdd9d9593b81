package com.draralor.measure.calibrate;

import com.draralor.bean.measure.CSMeasureResponse;
import com.draralor.sdk.listener.CSMeasureListener;
import com.draralor.three.sdk.DraraLorManager;

import f.a.d_2;
import f.a.g_2;
import f.a.m.e_2;

/**
 * Each upstream response replaces the heartbeat subscription. The old listener is removed and a
 * new HeartbeatSource is built.
 */
class HeartbeatFunction implements e_2<CSMeasureResponse, g_2<CSMeasureResponse>> {
    final MeasureController controller;
    final CSMeasureListener listener;

    HeartbeatFunction(MeasureController controller, CSMeasureListener listener) {
        this.controller = controller;
        this.listener = listener;
    }

    @Override
    public g_2<CSMeasureResponse> apply(CSMeasureResponse response) throws Exception {
        if (controller.lowPowerListener != null) {
            DraraLorManager.getInstance().removeListener(controller.lowPowerListener);
        }
        return d_2.d(new HeartbeatSource(this));
    }
}

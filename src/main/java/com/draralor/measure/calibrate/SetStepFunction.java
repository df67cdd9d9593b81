package com.draralor.measure.calibrate;

import com.draralor.bean.measure.CSMeasureResponse;
import com.draralor.three.sdk.DraraLorManager;
import com.draralor.utils.CSLOG;

import f.a.d_2;
import f.a.g_2;
import f.a.m.e_2;

/**
 * Each incoming integer (unused) triggers a set-step command for the fixed step value.
 */
class SetStepFunction implements e_2<Integer, g_2<CSMeasureResponse>> {
    final MeasureController controller;
    final int step;

    SetStepFunction(MeasureController controller, int step) {
        this.controller = controller;
        this.step = step;
    }

    @Override
    public g_2<CSMeasureResponse> apply(Integer integer) throws Exception {
        // Removes the previous listener so stale listeners stop handling type 20 replies.
        if (controller.batteryListener != null) {
            DraraLorManager.getInstance().removeListener(controller.batteryListener);
        }
        CSLOG.d(MeasureController.TAG, "\u8bbe\u7f6e\u8ba1\u6b65" + step);
        return d_2.d(new SetStepSource(this));
    }
}

package com.draralor.heartrate;

import com.draralor.bean.measure.CSMeasureResponse;
import com.draralor.sdk.listener.CSMeasureListener;
import com.draralor.three.sdk.DraraLorManager;

import f.a.d_2;
import f.a.g_2;
import f.a.m.e_2;

/**
 * 发送握手包的步骤
 */
class HeartBeatMeasureStep implements e_2<CSMeasureResponse, g_2<CSMeasureResponse>> {
    final MeasureManager manager;
    final CSMeasureListener listener;

    HeartBeatMeasureStep(MeasureManager manager, CSMeasureListener listener) {
        this.manager = manager;
        this.listener = listener;
    }

    @Override
    public g_2<CSMeasureResponse> apply(CSMeasureResponse csMeasureResponse) throws Exception {
        if (manager.bpListener != null) {
            DraraLorManager.getInstance().removeListener(manager.bpListener);
        }
        manager.calibrationPending = true;
        return d_2.d(new HeartBeatMeasureSubscriber(this));
    }
}

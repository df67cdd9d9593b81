/*
 * Maps a start-measure response to the next stage. It unregisters the start-measure listener held
 * in controller.lowPowerListener, sets the controller's ecgReady flag and returns an observable
 * built from CertifyHeartbeatSource.
 */
package com.draralor.measure.calibrate;

import com.draralor.bean.measure.CSMeasureResponse;
import com.draralor.sdk.listener.CSMeasureListener;
import com.draralor.three.sdk.DraraLorManager;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

class ReceiveMeasureMapper implements Function<CSMeasureResponse, ObservableSource<CSMeasureResponse>> {
    final MeasureController controller;
    final CSMeasureListener listener;

    ReceiveMeasureMapper(MeasureController controller, CSMeasureListener listener) {
        this.controller = controller;
        this.listener = listener;
    }

    @Override
    public ObservableSource<CSMeasureResponse> apply(CSMeasureResponse measureResponse) throws Exception {
        // 上一个监听关闭上一个，这个监听开始下一个监听
        if (controller.lowPowerListener != null) {
            DraraLorManager.getInstance().removeListener(controller.lowPowerListener);
        }
        // Set before the next observable is created, so the flag is already true by the time that
        // observable is subscribed.
        controller.ecgReady = true;
        return Observable.create(new CertifyHeartbeatSource(this));
    }
}

/*
 * Turns each incoming calibrate info into an Observable that sends calibration coefficients to the
 * device. apply first detaches the controller's current low-power listener, and
 * CalibrateSubscriber installs a new one when the Observable is subscribed.
 */
package com.draralor.measure.calibrate;

import com.draralor.sdk.listener.CSMeasureListener;
import com.draralor.three.bean.CSCalibrateInfo;
import com.draralor.three.sdk.DraraLorManager;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

/**
 * 标定系数
 */
class CalibrateStage implements Function<CSCalibrateInfo, ObservableSource<CSCalibrateInfo>> {
    final MeasureController controller;
    final CSMeasureListener listener;
    final int mode;
    final CSCalibrateInfo info;

    CalibrateStage(MeasureController controller, CSMeasureListener listener, int mode, CSCalibrateInfo info) {
        this.controller = controller;
        this.listener = listener;
        this.mode = mode;
        this.info = info;
    }

    @Override
    public ObservableSource<CSCalibrateInfo> apply(CSCalibrateInfo userInfo) throws Exception {
        // Removing the listener left by an earlier step stops it from also handling device replies
        // once this step's listener is added.
        if (controller.lowPowerListener != null) {
            DraraLorManager.getInstance().removeListener(controller.lowPowerListener);
        }
        // The subscriber gets the upstream info, while product-test mode is read from this stage's
        // own info.
        return Observable.create(new CalibrateSubscriber(this, userInfo));
    }
}

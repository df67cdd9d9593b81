/*
 * Turns each upstream Integer, whose value is ignored, into a new Observable that sends the user
 * details held in a CSCalibrateInfo. Before building it, apply unregisters any listener that an
 * earlier subscription left on the shared MeasureController.
 */
package com.draralor.measure.calibrate;

import com.draralor.sdk.listener.CSMeasureListener;
import com.draralor.three.bean.CSCalibrateInfo;
import com.draralor.three.sdk.DraraLorManager;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

class CalibrateUserInfoMapper implements Function<Integer, ObservableSource<CSCalibrateInfo>> {

    final MeasureController controller;
    final CSCalibrateInfo info;
    final CSMeasureListener listener;
    final int mode;

    CalibrateUserInfoMapper(MeasureController controller, CSCalibrateInfo info, CSMeasureListener listener, int index) {
        this.controller = controller;
        this.info = info;
        this.listener = listener;
        this.mode = index;
    }

    @Override
    public ObservableSource<CSCalibrateInfo> apply(Integer integer) throws Exception {
        if (controller.lowPowerListener != null) {
            DraraLorManager.getInstance().removeListener(controller.lowPowerListener);
        }
        // Nothing is sent yet. UserInfoEmitter.subscribe does the work once the returned
        // Observable is subscribed.
        return Observable.create(new UserInfoEmitter(this));
    }

}

/*
 * Turns the params string into an Observable of measure responses: it unregisters the manager's
 * previous bpListener, marks calibration as pending on the manager, and returns an Observable
 * whose MeasureSubscriber builds a fresh CalibrationListener on each subscription; those params
 * later supply the coefficients for calcNibp.
 */
package com.draralor.heartrate;

import com.draralor.bean.measure.CSMeasureResponse;
import com.draralor.sdk.listener.CSMeasureListener;
import com.draralor.three.sdk.DraraLorManager;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

class MeasureStarter implements Function<String, ObservableSource<CSMeasureResponse>> {
    final MeasureManager manager;
    final CSMeasureListener listener;

    MeasureStarter(MeasureManager manager, CSMeasureListener listener) {
        this.manager = manager;
        this.listener = listener;
    }

    @Override
    public ObservableSource<CSMeasureResponse> apply(String params) throws Exception {
        if (manager.bpListener != null) {
            //移除已经存在的系统监听
            DraraLorManager.getInstance().removeListener(manager.bpListener);
        }
        //标定中
        manager.calibrationPending = true;
        return Observable.create(new MeasureSubscriber(this, params));
    }
}

/*
 * Maps an upstream value to a new start-measure observable, first unregistering the listener
 * stored in controller.lowPowerListener so a stale one stops receiving events. The type is kept
 * for StartMeasureSource, which turns it into the command's mode.
 */
package com.draralor.measure.calibrate;

import com.draralor.bean.measure.CSMeasureResponse;
import com.draralor.three.sdk.DraraLorManager;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

class StartMeasureMapper implements Function<Integer, ObservableSource<CSMeasureResponse>> {
    final MeasureController controller;
    final int type;

    StartMeasureMapper(MeasureController controller, int type) {
        this.controller = controller;
        this.type = type;
    }

    @Override
    public ObservableSource<CSMeasureResponse> apply(Integer status) throws Exception {
        // 上一个监听关闭上一个，这个监听开始下一个监听
        if (null != this.controller.lowPowerListener) {
            DraraLorManager.getInstance().removeListener(this.controller.lowPowerListener);
        }
        return Observable.create(new StartMeasureSource(this));
    }
}

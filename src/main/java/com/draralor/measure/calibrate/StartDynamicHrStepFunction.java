/*
 * apply removes the listener held in the controller's calibrateListenerG, logs, and returns an
 * Observable from StartDynamicHrStepSource, which sends the start command built from type, first
 * and second. The integer from upstream is ignored.
 */
package com.draralor.measure.calibrate;

import com.draralor.bean.measure.CSMeasureResponse;
import com.draralor.three.sdk.DraraLorManager;
import com.draralor.utils.CSLOG;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

class StartDynamicHrStepFunction implements Function<Integer, ObservableSource<CSMeasureResponse>> {
    final MeasureController controller;
    final int first;
    final int second;
    final int type;

    /**
     * The constructor takes type first, then first and second, which differs from the order the
     * fields are declared in; callers must follow the parameter order.
     */
    StartDynamicHrStepFunction(MeasureController controller, int type, int first, int second) {
        this.controller = controller;
        this.type = type;
        this.first = first;
        this.second = second;
    }

    @Override
    public ObservableSource<CSMeasureResponse> apply(Integer integer) throws Exception {
        if (controller.calibrateListenerG != null) {
            DraraLorManager.getInstance().removeListener(controller.calibrateListenerG);
        }
        CSLOG.d(MeasureController.TAG, "\u5f00\u59cb\u53d1\u9001\u52a8\u6001\u5fc3\u7387\u548c\u8ba1\u6b65\u547d\u4ee4");
        return Observable.create(new StartDynamicHrStepSource(this));
    }
}

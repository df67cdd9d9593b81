/*
 * Chains a wake check: apply unregisters the controller's previous weatherListener and, unless the
 * incoming state is 7, returns an Observable run by WakeCheckSubscriber that emits 6 once the
 * device answers.
 */
package com.draralor.device.control2;

import com.draralor.three.sdk.DraraLorManager;
import com.draralor.utils.CSLOG;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

class WakeCheckFunction implements Function<Integer, ObservableSource<Integer>> {
    final DeviceController controller;

    WakeCheckFunction(DeviceController controller) {
        this.controller = controller;
    }

    @Override
    public ObservableSource<Integer> apply(final Integer state) throws Exception {
        if (null != controller.weatherListener) {
            DraraLorManager.getInstance().removeListener(controller.weatherListener);
        }
        // State 7 is returned as 7 at once, with no command sent.
        if (7 == state) {
            CSLOG.d(DeviceController.TAG, "已经唤醒了");
            return Observable.just(7);
        }
        return Observable.create(new WakeCheckSubscriber(this));
    }
}

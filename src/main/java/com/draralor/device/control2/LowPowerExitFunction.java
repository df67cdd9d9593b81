/*
 * Chains the low-power exit step: apply ignores its input, unregisters the controller's previous
 * versionListener, and returns an Observable run by LowPowerExitSubscriber.
 */
package com.draralor.device.control2;

import com.draralor.three.sdk.DraraLorManager;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

class LowPowerExitFunction implements Function<String, ObservableSource<String>> {
    final DeviceController controller;

    LowPowerExitFunction(DeviceController controller) {
        this.controller = controller;
    }

    @Override
    public ObservableSource<String> apply(String info) throws Exception {
        // Removal keeps the earlier listener from also reacting to the commands sent next.
        if (null != controller.versionListener) {
            DraraLorManager.getInstance().removeListener(controller.versionListener);
        }
        return Observable.create(new LowPowerExitSubscriber(this));
    }
}

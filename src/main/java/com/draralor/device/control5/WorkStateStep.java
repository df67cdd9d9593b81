/*
 * Update-chain step that removes the listener held in controller.updateListener and hands the
 * controller, the update listener and the update config to WorkStateSubscriber. The config is kept
 * here so that WorkStateListener can read its local paths when deciding whether to check work
 * state and power.
 */
package com.draralor.device.control5;

import com.draralor.bean.device.CSDeviceUpdateConfig;
import com.draralor.sdk.listener.CSUpdateListener;
import com.draralor.three.sdk.DraraLorManager;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

class WorkStateStep implements Function<Integer, ObservableSource<Integer>> {

    final DeviceCommandController controller;
    final CSUpdateListener listener;
    final CSDeviceUpdateConfig config;


    WorkStateStep(DeviceCommandController controller,
            CSUpdateListener listener, CSDeviceUpdateConfig config) {
        this.controller = controller;
        this.listener = listener;
        this.config = config;
    }

    @Override
    public ObservableSource<Integer> apply(Integer integer) throws Exception {
        if (null != controller.updateListener) {

            DraraLorManager.getInstance()
                    .removeListener(controller.updateListener);
        }

        return Observable.create(new WorkStateSubscriber(this));
    }
}

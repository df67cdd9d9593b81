/*
 * A chain step that ignores its integer input, unregisters the controller's current iapListener,
 * and returns an Observable backed by UpgradeWorkStateSubscriber.
 */
package com.draralor.device.control4;

import com.draralor.bean.device.CSDeviceUpdateConfig;
import com.draralor.sdk.listener.CSUpdateListener;
import com.draralor.three.sdk.DraraLorManager;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

class WorkStateStep implements Function<Integer,ObservableSource<Integer>>{
    final DeviceCommandController controller;
    final CSUpdateListener listener;
    /**
     * The listener and config are kept here and reach the subscriber through this step.
     */
    final CSDeviceUpdateConfig config;
    WorkStateStep(DeviceCommandController controller,CSUpdateListener listener, CSDeviceUpdateConfig config) {
        this.controller = controller;
        this.listener = listener;
        this.config = config;
    }


    @Override
    public ObservableSource<Integer> apply(Integer integer) throws Exception {
        //移除升级回传监听器
        if (controller.iapListener != null) {
            // Removing it first detaches the previous step's listener before the new work starts.
            DraraLorManager.getInstance().removeListener(controller.iapListener);
        }

        return Observable.create(new UpgradeWorkStateSubscriber(this));
    }
}

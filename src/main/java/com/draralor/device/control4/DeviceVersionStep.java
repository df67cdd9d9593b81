/*
 * Acts as a chain step that drops the previous step's listener and starts a device version query,
 * whose work runs in DeviceVersionSubscriber each time the returned Observable is subscribed.
 */
package com.draralor.device.control4;

import com.draralor.sdk.listener.CSUpdateListener;
import com.draralor.three.sdk.DraraLorManager;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

class DeviceVersionStep implements Function<Integer, ObservableSource<Integer>> {

    final DeviceCommandController controller;
    final CSUpdateListener listener;

    DeviceVersionStep(DeviceCommandController controller,CSUpdateListener listener) {
        this.controller = controller;
        this.listener = listener;
    }

    @Override
    public ObservableSource<Integer> apply(Integer integer) throws Exception {
        //移除升级回传监听器
        if (controller.iapListener != null) {
            // Unregistering first stops the old listener from also receiving this query's replies;
            // the incoming integer is not used.
            DraraLorManager.getInstance().removeListener(controller.iapListener);
        }

        return Observable.create(new DeviceVersionSubscriber(this));
    }
}

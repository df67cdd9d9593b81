/*
 * Update-chain step that ignores its integer input and removes the listener held in
 * controller.updateListener. It then returns an Observable driven by SerialNumberSubscriber.
 */
package com.draralor.device.control5;

import com.draralor.sdk.listener.CSUpdateListener;
import com.draralor.three.sdk.DraraLorManager;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

class SerialNumberStep implements Function<Integer, ObservableSource<Integer>> {

    final DeviceCommandController controller;
    final CSUpdateListener listener;

    SerialNumberStep(DeviceCommandController controller,
            CSUpdateListener listener) {
        this.controller = controller;
        this.listener = listener;
    }

    @Override
    public ObservableSource<Integer> apply(Integer integer) throws Exception {
        // Skipped when no listener is stored. Otherwise the earlier step's listener stops
        // receiving callbacks from later commands.
        if (null != controller.updateListener) {

            DraraLorManager.getInstance()
                    .removeListener(controller.updateListener);
        }

        return Observable.create(new SerialNumberSubscriber(this));
    }
}

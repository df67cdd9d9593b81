/*
 * Builds the version step of the update chain. apply removes the shared updateListener left by an
 * earlier step or run, then returns a new Observable backed by VersionEmitter. The Integer input
 * is not read.
 */
package com.draralor.device.update;

import com.draralor.sdk.listener.CSUpdateListener;
import com.draralor.three.sdk.DraraLorManager;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

class VersionStep implements Function<Integer, ObservableSource<Integer>> {

    final DeviceController controller;

    final CSUpdateListener listener;

    VersionStep(DeviceController controller, CSUpdateListener listener) {
        this.controller = controller;
        this.listener = listener;
    }

    @Override
    public ObservableSource<Integer> apply(Integer integer) throws Exception {
        if (controller.updateListener != null) {
            DraraLorManager.getInstance().removeListener(controller.updateListener);
        }
        return Observable.create(new VersionEmitter(this));
    }

}

/*
 * Starts the serial number stage. The incoming Integer is ignored, and the update listener left on
 * the shared manager by the prior stage is unregistered. The returned observable runs
 * SerialNumberFetcher, which installs the next listener in the same field.
 */
package com.draralor.device.control3;

import com.draralor.sdk.listener.CSUpdateListener;
import com.draralor.three.sdk.DraraLorManager;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

class SerialNumberStep
        implements Function<Integer, ObservableSource<Integer>> {
    final DeviceControlManager manager;
    final CSUpdateListener     listener;

    SerialNumberStep(DeviceControlManager manager, CSUpdateListener listener) {
        this.manager = manager;
        this.listener = listener;
    }

    @Override
    public ObservableSource<Integer> apply(Integer i) throws Exception {
        if (null != manager.updateListener) {
            DraraLorManager.getInstance().removeListener(manager.updateListener);
        }

        return Observable.create(new SerialNumberFetcher(this));

    }
}

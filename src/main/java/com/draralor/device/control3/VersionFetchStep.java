/*
 * Starts the device version stage. The incoming value is ignored, and any update listener still
 * registered on the shared manager is removed so it receives no further replies. The returned
 * observable is backed by VersionFetcher, which installs its own listener.
 */
package com.draralor.device.control3;

import com.draralor.sdk.listener.CSUpdateListener;
import com.draralor.three.sdk.DraraLorManager;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

class VersionFetchStep
        implements Function<Integer, ObservableSource<Integer>> {
    final DeviceControlManager manager;
    final CSUpdateListener     listener;

    VersionFetchStep(DeviceControlManager manager, CSUpdateListener listener) {
        this.manager = manager;
        this.listener = listener;
    }

    @Override
    public ObservableSource<Integer> apply(Integer aLong) throws Exception {
        if (null != manager.updateListener) {
            DraraLorManager.getInstance().removeListener(manager.updateListener);
        }


        return Observable.create(new VersionFetcher(this));


    }
}

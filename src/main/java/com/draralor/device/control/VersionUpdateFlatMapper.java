/*
 * Acts as a flatMap step that ignores the incoming value and replaces it with a deferred version
 * fetch, handing itself to VersionFetchSource so it can reach the operator and the update
 * listener.
 */
package com.draralor.device.control;

import com.draralor.sdk.listener.CSUpdateListener;
import com.draralor.three.sdk.DraraLorManager;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

class VersionUpdateFlatMapper implements Function<Integer, ObservableSource<Integer>> {

    final DeviceOperatorImpl operator;
    final CSUpdateListener listener;

    VersionUpdateFlatMapper(DeviceOperatorImpl operator, CSUpdateListener listener) {
        this.operator = operator;
        this.listener =listener;
    }

    @Override
    public ObservableSource<Integer> apply(Integer obj) throws Exception {
        // drop the listener left over from a previous step before fetching the version
        if(operator.updateListener!=null){
            DraraLorManager.getInstance().removeListener(operator.updateListener);
        }
        // Observable.create runs VersionFetchSource only when the result is subscribed to, so
        // nothing is sent to the device here.
        return Observable.create(new VersionFetchSource(VersionUpdateFlatMapper.this));
    }
}

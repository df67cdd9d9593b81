/*
 * Flat-maps into the upgrade's version check: it unregisters the listener an earlier step left in
 * updateFileListener and returns a deferred VersionCheckSubscriber. The incoming integer is
 * ignored.
 */
package com.draralor.device.control4;

import com.draralor.sdk.listener.CSUpdateListener;
import com.draralor.three.sdk.DraraLorManager;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

/**
 * 检测 版本号
 */

class VersionCheckMapper implements Function<Integer, ObservableSource<Integer>> {

    final DeviceOperatorImpl operator;
    final CSUpdateListener listener;
    VersionCheckMapper(DeviceOperatorImpl operator,CSUpdateListener listener) {
        this.operator = operator;
        this.listener = listener;
    }

    @Override
    public ObservableSource<Integer> apply(Integer integer) throws Exception {
        //移除监听指令回调监听
        if (operator.updateFileListener!= null) {
            DraraLorManager.getInstance().removeListener(operator.updateFileListener);
        }
        // Observable.create runs the subscriber only when the stream is subscribed to.
        return Observable.create(new VersionCheckSubscriber(this));
    }

}

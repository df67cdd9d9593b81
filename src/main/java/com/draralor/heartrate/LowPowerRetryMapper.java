/*
 * Removes any earlier stop listener from the manager, passes the value 7 straight through, and for
 * any other value builds an Observable driven by StopDynamicLowPowerRetrySubscriber, which gets
 * this mapper and through it the manager.
 */
package com.draralor.heartrate;

import com.draralor.three.sdk.DraraLorManager;
import com.draralor.utils.CSLOG;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

class LowPowerRetryMapper implements Function<Integer, ObservableSource<Integer>> {
    final MeasureManager manager;

    LowPowerRetryMapper(MeasureManager manager) {
        this.manager = manager;
    }

    @Override
    public ObservableSource<Integer> apply(Integer integer) throws Exception {
        if (manager.stopDynamicListener != null) {
            //移除已经存在的系统监听
            DraraLorManager.getInstance().removeListener(manager.stopDynamicListener);
        }
        if (7 == integer.intValue()) {
            CSLOG.d(MeasureManager.logTag, "已经唤醒了");
            return Observable.just(7);
        }
        return Observable.create(new StopDynamicLowPowerRetrySubscriber(this));
    }
}

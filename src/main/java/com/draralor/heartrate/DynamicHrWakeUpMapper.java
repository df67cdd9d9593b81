/*
 * flatMap step in a measurement chain. For each value it first detaches and clears the manager's
 * syncListener. It then passes 7 through unchanged, or returns a new Observable whose
 * WakeUpSubscriber does the work when subscribed.
 */
package com.draralor.heartrate;

import com.draralor.three.sdk.DraraLorManager;
import com.draralor.utils.CSLOG;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

class DynamicHrWakeUpMapper implements Function<Integer, ObservableSource<Integer>> {
    final MeasureManager manager;

    DynamicHrWakeUpMapper(MeasureManager manager) {
        this.manager = manager;
    }

    @Override
    public ObservableSource<Integer> apply(Integer integer) throws Exception {
        // The old listener is removed and cleared before a new subscriber registers its own.
        if (manager.syncListener != null) {
            //移除已经存在的系统监听
            DraraLorManager.getInstance().removeListener(manager.syncListener);
            manager.syncListener = null;
        }
        // An input of 7 skips the command and passes 7 straight on.
        if (7 == integer.intValue()) {
            CSLOG.d(MeasureManager.logTag, "已经唤醒了");
            return Observable.just(7);
        }
        // The Observable does nothing until the chain subscribes to it, and each subscription runs
        // a new WakeUpSubscriber.subscribe.
        return Observable.create(new WakeUpSubscriber(this));
    }
}

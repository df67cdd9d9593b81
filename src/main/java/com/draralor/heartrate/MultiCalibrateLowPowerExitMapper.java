/*
 * flatMap step that, for each value, first detaches the manager's current bpListener. It then
 * returns 7 at once, or a new Observable that sends the low-power exit command when subscribed. 7
 * is also what the listener emits on success, so both paths give the same value downstream.
 */
package com.draralor.heartrate;

import com.draralor.three.sdk.DraraLorManager;
import com.draralor.utils.CSLOG;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

class MultiCalibrateLowPowerExitMapper implements Function<Integer, ObservableSource<Integer>> {
    final MeasureManager manager;

    MultiCalibrateLowPowerExitMapper(MeasureManager manager) {
        this.manager = manager;
    }

    @Override
    public ObservableSource<Integer> apply(Integer integer) throws Exception {
        // bpListener is not cleared after removal, so a later mapper may remove the same listener
        // again.
        if (manager.bpListener != null) {
            //移除已经存在的系统监听
            DraraLorManager.getInstance().removeListener(manager.bpListener);
        }
        // An input of 7 returns 7 directly without sending a command.
        if (7 == integer.intValue()) {
            CSLOG.d(MeasureManager.logTag, "已经唤醒了");
            return Observable.just(7);
        }
        // Each call builds a new subscriber, so retryCount starts again at 0 for every value.
        return Observable.create(new MultiCalibrateLowPowerExitSubscriber(this));
    }
}

/*
 * Pipeline step that unregisters the manager's dynamicHrListener. It then either returns 7 at once
 * or builds an Observable whose LowPowerExitSubscriber sends the low-power command and waits for
 * its reply.
 */
package com.draralor.heartrate;

import com.draralor.three.sdk.DraraLorManager;
import com.draralor.utils.CSLOG;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

/**
 * 退出低功耗状态的步骤
 */
class LowPowerExitStep implements Function<Integer, ObservableSource<Integer>> {
    final MeasureManager manager;

    LowPowerExitStep(MeasureManager manager) {
        this.manager = manager;
    }

    @Override
    public ObservableSource<Integer> apply(Integer integer) throws Exception {
        // Cleared before the subscriber overwrites dynamicHrListener, so the old listener does not
        // stay registered.
        if (manager.dynamicHrListener != null) {
            DraraLorManager.getInstance().removeListener(manager.dynamicHrListener);
        }
        // 7 passes through unchanged, while a successful command later yields 6, which keeps the
        // two outcomes distinct downstream.
        if (7 == integer) {
            //如果已经唤醒了，直接返回
            CSLOG.d(MeasureManager.logTag, "已经唤醒了");
            return (Observable.just(7));
        }
        return ( Observable.create(new LowPowerExitSubscriber(this)) );
    }

}

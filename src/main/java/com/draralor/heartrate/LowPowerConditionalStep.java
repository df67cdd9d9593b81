/*
 * Pipeline step that unregisters the manager's bpListener. It then either passes 7 straight
 * through or returns an Observable whose LowPowerConditionalSubscriber sends the low-power
 * command.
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
class LowPowerConditionalStep implements Function<Integer, ObservableSource<Integer>> {
    final MeasureManager manager;

    LowPowerConditionalStep(MeasureManager manager) {
        this.manager = manager;
    }

    @Override
    public ObservableSource<Integer> apply(Integer integer) throws Exception {
        // Runs before the subscriber reuses bpListener, so the previous listener does not stay
        // registered.
        if (manager.bpListener != null) {
            DraraLorManager.getInstance().removeListener(manager.bpListener);
        }
        // An input of 7 short-circuits with 7; the listener's success path emits 6 instead, so
        // downstream can tell the two apart.
        if (7 == integer) {
            //如果已经唤醒了，直接返回
            CSLOG.d(MeasureManager.logTag, "已经唤醒了");
            return (Observable.just(7));
        }

        return ( Observable.create(new LowPowerConditionalSubscriber(this)) );
    }

}

package com.draralor.heartrate;

import com.draralor.three.sdk.DraraLorManager;
import com.draralor.utils.CSLOG;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

class LowPowerExitMapper implements Function<Integer, ObservableSource<Integer>> {
    final MeasureManager manager;

    LowPowerExitMapper(MeasureManager mManager) {
        this.manager = mManager;
    }

    @Override
    public ObservableSource<Integer> apply(Integer object) throws Exception {
        // Drops the previous bp listener so it does not also handle the reply.
        if (manager.bpListener != null) {
            DraraLorManager.getInstance().removeListener(manager.bpListener);
        }
        // An input of 7 means already awake. The 7 passes on and no low-power command is sent.
        if (7 == object.intValue()) {
            CSLOG.d(MeasureManager.logTag, "已经唤醒了");
            return Observable.just(7);
        } else {
            return Observable.create(new LowPowerExitObservable(this));
        }
    }
}

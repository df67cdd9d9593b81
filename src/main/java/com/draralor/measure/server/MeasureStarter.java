/*
 * flatMap step that runs once the device confirms the start command. It unregisters the listener
 * that was waiting for that reply and returns an Observable driven by HeartbeatStarter. It carries
 * the manager, the caller's listener and the measure type for HeartbeatStarter and
 * WaveCmdListener; the emitted integer is never read.
 */
package com.draralor.measure.server;

import com.draralor.bean.measure.CSMeasureResponse;
import com.draralor.sdk.listener.CSMeasureListener;
import com.draralor.three.sdk.DraraLorManager;
import com.draralor.utils.CSLOG;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

class MeasureStarter implements Function<Integer, ObservableSource<CSMeasureResponse>> {
    final MeasureManager manager;
    final CSMeasureListener listener;
    final int measureType;

    MeasureStarter(MeasureManager manager, CSMeasureListener listener, int measureType) {
        this.manager = manager;
        this.listener = listener;
        this.measureType = measureType;
    }

    @Override
    public ObservableSource<CSMeasureResponse> apply(Integer integer) throws Exception {
        if (manager.measureCmdListener != null) {
            DraraLorManager.getInstance().removeListener(manager.measureCmdListener);
        }

        CSLOG.d(MeasureManager.TAG, "开始服务器计算222");
        return Observable.create(new HeartbeatStarter(this));

    }
}

package com.draralor.heartrate;

import com.draralor.bean.measure.CSMeasureResponse;
import com.draralor.sdk.listener.CSMeasureListener;
import com.draralor.three.sdk.DraraLorManager;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

/**
 * Chain step that swaps the current bp listener for a new measure-start stream. The incoming
 * response is ignored.
 */
class MeasureStartMapper implements Function<CSMeasureResponse, ObservableSource<CSMeasureResponse>> {
    final MeasureManager manager;
    final CSMeasureListener listener;

    MeasureStartMapper(MeasureManager mManager, CSMeasureListener csMeasureListener) {
        this.manager = mManager;
        this.listener = csMeasureListener;
    }

    @Override
    public ObservableSource<CSMeasureResponse> apply(CSMeasureResponse object) throws Exception {
        // Removal comes first because subscribing overwrites bpListener and the old one would stay
        // registered.
        if (manager.bpListener != null) {
            DraraLorManager.getInstance().removeListener(manager.bpListener);
        }
        manager.calibrationPending = true;
        return Observable.create(new MeasureStartObservable(this));
    }
}

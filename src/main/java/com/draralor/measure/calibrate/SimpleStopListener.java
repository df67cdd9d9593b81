/*
 * Handles the stop answer for types that need no teardown beyond the running measurement: 3, 8,
 * 11, 80, 81, 144 and 997. Both callbacks act only on type 17. A valid answer disposes the
 * controller's measurement, clears measuring, and emits a 147 response with an empty payload.
 * Unlike the other stop listeners it leaves lowPowerListener registered.
 */
package com.draralor.measure.calibrate;

import com.draralor.bean.measure.CSMeasureResponse;
import com.draralor.network.bean.CSOkHttpError;
import com.draralor.sdk.listener.CSCmdListener;
import com.draralor.utils.CSLOG;

import io.reactivex.ObservableEmitter;

class SimpleStopListener implements CSCmdListener {
    final StopMeasureSubscriber subscriber;
    final ObservableEmitter emitter;

    SimpleStopListener(StopMeasureSubscriber stopMeasureSubscriber, ObservableEmitter emitter) {
        this.subscriber = stopMeasureSubscriber;
        this.emitter = emitter;
    }

    @Override
    public void onError(int type, int errorCode, String errorMsg) {
        if (17 != type) {
            return;
        }
        // Every error is folded into 3431 with the device code appended in brackets, e.g.
        // "timeout" with code 4 becomes "timeout[4]".
        this.emitter.onError(new CSOkHttpError(3431, errorMsg + "[" + errorCode + "]"));
    }

    @Override
    public void onSuccess(int type, Object obj) {
        if (17 != type) {
            return;
        }
        // A lastCalibrateTime later than lastStopTime marks the answer as stale, so the stream
        // completes without changing controller state.
        if (this.subscriber.controller.lastStopTime < this.subscriber.controller.lastCalibrateTime) {
            CSLOG.d(MeasureController.TAG, "抛弃掉此次的开始停止回应处理");
            this.emitter.onComplete();
            return;
        }
        CSLOG.d(MeasureController.TAG, "收到停止测量回应处理");
        if (this.subscriber.controller.disposable != null && !this.subscriber.controller.disposable.isDisposed()) {
            this.subscriber.controller.disposable.dispose();
        }
        this.subscriber.controller.disposable = null;
        this.subscriber.controller.measuring = false;
        this.emitter.onNext(new CSMeasureResponse(147, ""));
        this.emitter.onComplete();
    }
}

/*
 * Handles the stop answer for types 0 and 15. Both callbacks act on type 17, and errors are also
 * accepted for type 147. A valid answer disposes the running measurement, clears measuring, marks
 * this listener stopped, and unregisters and clears the controller's heartbeat listener. It then
 * emits a 147 response with an empty payload and completes.
 */
package com.draralor.measure.calibrate;

import com.draralor.bean.measure.CSMeasureResponse;
import com.draralor.network.bean.CSOkHttpError;
import com.draralor.sdk.listener.CSCmdListener;
import com.draralor.three.sdk.DraraLorManager;
import com.draralor.utils.CSLOG;

import io.reactivex.ObservableEmitter;

class StopMeasureListener implements CSCmdListener {
    final StopMeasureSubscriber subscriber;
    final ObservableEmitter emitter;
    boolean pendingFlag;
    boolean reservedFlag;
    boolean stopped;

    StopMeasureListener(StopMeasureSubscriber stopMeasureSubscriber, ObservableEmitter emitter) {
        this.subscriber = stopMeasureSubscriber;
        this.emitter = emitter;
        this.stopped = false;
        this.pendingFlag = false;
        this.reservedFlag = false;
    }

    @Override
    public void onError(int type, int errorCode, String errorMsg) {
        if (17 != type && 147 != type) {
            return;
        }
        // Before a successful answer the device's error code passes through. Afterwards errors
        // become 3431 with the code in brackets.
        if (!this.stopped) {
            this.emitter.onError(new CSOkHttpError(errorCode, errorMsg));
        } else {
            this.emitter.onError(new CSOkHttpError(3431, errorMsg + "[" + errorCode + "]"));
        }
    }

    @Override
    public void onSuccess(int type, Object obj) {
        if (17 != type) {
            return;
        }
        // The answer is treated as stale when a calibration began after this stop was recorded.
        // The stream completes without teardown.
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
        this.stopped = true;
        // Removing the heartbeat listener here keeps HandshakeListener from retrying or failing
        // the stream once the measurement is over.
        if (this.subscriber.controller.lowPowerListener != null) {
            DraraLorManager.getInstance().removeListener(this.subscriber.controller.lowPowerListener);
            this.subscriber.controller.lowPowerListener = null;
        }
        this.emitter.onNext(new CSMeasureResponse(147, ""));
        this.emitter.onComplete();
    }
}

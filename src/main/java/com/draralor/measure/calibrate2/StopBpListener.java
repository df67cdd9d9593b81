/*
 * Handles the device's reply to the stop command sent for stop types 0 and 15. A fresh type 17
 * success disposes the calibrator's measurement subscription, clears isMeasuring and removes the
 * NIBP measurement listener, then emits a 147 response and completes. A reply to a stop issued
 * before the current measurement started just completes. Errors of type 17 or 147 end the stream.
 */
package com.draralor.measure.calibrate2;

import com.draralor.bean.measure.CSMeasureResponse;
import com.draralor.network.bean.CSOkHttpError;
import com.draralor.sdk.listener.CSCmdListener;
import com.draralor.three.sdk.DraraLorManager;
import com.draralor.utils.CSLOG;

import io.reactivex.ObservableEmitter;

//停止测量监听
class StopBpListener implements CSCmdListener {
    /**
     * Set once a valid stop reply is handled; after that, errors are reported as 3431 with the
     * device code appended instead of the raw code.
     */
    boolean stopAcked = false;
    boolean calibrateAcked = false;
    boolean handled = false;

    final StopMeasureSubscriber subscriber;

    final ObservableEmitter<CSMeasureResponse> emitter;

    StopBpListener(StopMeasureSubscriber subscriber, ObservableEmitter<CSMeasureResponse> emitter) {
        this.subscriber = subscriber;
        this.emitter = emitter;
        stopAcked = false;
        calibrateAcked = false;
        handled = false;
    }

    @Override
    public void onError(int type, int code, String errMessage) {
        if (17 == type || 147 == type) {
            if (!stopAcked) {
                emitter.onError(new CSOkHttpError(code, errMessage));
            } else {
                emitter.onError(new CSOkHttpError(3431, errMessage + "[" + code + "]"));
            }
        }
    }

    @Override
    public void onSuccess(int type, Object value) {
        if (17 == type) {
            // Stale reply: e.g. stopTime 1000 with measureStartTime 2000 means a new measurement
            // began after this stop was issued, so its state is left alone.
            if (subscriber.calibrator.stopTime < subscriber.calibrator.measureStartTime) {
                CSLOG.d(MeasureCalibrator.TAG, "抛弃掉此次的开始停止回应处理");
                emitter.onComplete();
                return;
            }
            CSLOG.d(MeasureCalibrator.TAG, "收到停止测量回应处理");
            if (null != subscriber.calibrator.disposable) {
                if (!subscriber.calibrator.disposable.isDisposed()) {
                    subscriber.calibrator.disposable.dispose();
                }
            }
            subscriber.calibrator.disposable = null;
            subscriber.calibrator.isMeasuring = false;
            stopAcked = true;
            if (null != subscriber.calibrator.measureListener) {
                DraraLorManager.getInstance().removeListener(subscriber.calibrator.measureListener);
                subscriber.calibrator.measureListener = null;
            }
            emitter.onNext(new CSMeasureResponse(147, ""));
            emitter.onComplete();
        }
    }
}

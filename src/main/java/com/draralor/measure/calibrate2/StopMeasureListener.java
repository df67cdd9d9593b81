/*
 * Handles the reply to a stop command for stop types 8 and 997. A fresh type 17 success disposes
 * the calibrator's measurement subscription, clears isMeasuring, emits a 147 response and
 * completes. A reply to a stop issued before the current measurement started just completes. Type
 * 17 errors always end the stream as 3431, with the device code in brackets.
 */
package com.draralor.measure.calibrate2;

import com.draralor.bean.measure.CSMeasureResponse;
import com.draralor.network.bean.CSOkHttpError;
import com.draralor.sdk.listener.CSCmdListener;
import com.draralor.utils.CSLOG;

import io.reactivex.ObservableEmitter;

/**
 * 停止测量监听器
 */
class StopMeasureListener implements CSCmdListener {
    final StopMeasureSubscriber subscriber;

    final ObservableEmitter emitter;

    StopMeasureListener(StopMeasureSubscriber subscriber, ObservableEmitter emitter) {
        this.subscriber = subscriber;
        this.emitter = emitter;
    }

    @Override
    public void onError(int type, int code, String errMessage) {
        if (17 == type) {
            emitter.onError(new CSOkHttpError(3431,
                    errMessage + "[" + code + "]"));
        }
    }

    @Override
    public void onSuccess(int type, Object value) {
        if (17 == type) {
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
            // Unlike StopBpListener, this leaves the calibrator's measurement listener registered.
            subscriber.calibrator.disposable = null;
            subscriber.calibrator.isMeasuring = false;
            emitter.onNext(new CSMeasureResponse(147, ""));
            emitter.onComplete();
        }
    }
}

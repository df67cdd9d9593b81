/*
 * Turns the device's reply to the dynamic heart-rate command (type 20) into stream events for
 * DynamicHeartRateSubscriber's Observable: success emits a 147 response and completes, and failure
 * ends the stream with an error.
 */
package com.draralor.measure.calibrate2;

import com.draralor.bean.measure.CSMeasureResponse;
import com.draralor.network.bean.CSOkHttpError;
import com.draralor.sdk.listener.CSCmdListener;

import io.reactivex.ObservableEmitter;

//动态心率命令监听器
class DynamicHeartRateListener implements CSCmdListener {
    final DynamicHeartRateSubscriber subscriber;

    final ObservableEmitter emitter;

    DynamicHeartRateListener(DynamicHeartRateSubscriber subscriber, ObservableEmitter emitter) {
        this.subscriber = subscriber;
        this.emitter = emitter;
    }

    @Override
    public void onError(int type, int code, String errMessage) {
        if (20 == type) {
            // Code 109 becomes error 3492, whose message says dynamic heart rate is already on and
            // must be closed before starting again; other codes pass through with the type
            // prefixed.
            if (109 == code) {
                emitter.onError(new CSOkHttpError(3492,
                        "已经开启了动态心率，未关闭请不要重复开启[" + code + "](" + type + ")" + errMessage));
            } else {
                emitter.onError(new CSOkHttpError(code, "(" + type + ")" + errMessage));
            }
        }
    }

    @Override
    public void onSuccess(int type, Object value) {
        if (20 == type) {
            emitter.onNext(new CSMeasureResponse(147, ""));
            emitter.onComplete();
        }
    }
}

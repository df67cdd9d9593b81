/*
 * Handles the answer to the weather command sent through DeviceController.sendWeather. A success
 * on direction 87 emits the device info and completes. For errors on 87, the first code 102 sends
 * the weather once more, code 110 is treated like success, and any other code fails the stream.
 */
package com.draralor.device.update;

import com.draralor.network.bean.CSOkHttpError;
import com.draralor.sdk.listener.CSCmdListener;
import com.draralor.utils.CSLOG;

import io.reactivex.ObservableEmitter;

class WeatherListener implements CSCmdListener {
    final WeatherSubscriber subscriber;
    final ObservableEmitter emitter;

    /**
     * Becomes 1 after the single resend, so a second 102 fails the stream.
     */
    int retryCount;

    WeatherListener(WeatherSubscriber subscriber, ObservableEmitter emitter) {
        this.subscriber = subscriber;
        this.emitter = emitter;
        retryCount = 0;
    }

    @Override
    public void onError(int direction, int errorId, String errorMsg) {
        if (87 == direction) {
            if (errorId == 102 && retryCount <= 0) {
                retryCount = 1;
                subscriber.weatherSend.controller.sendWeather(emitter, subscriber.deviceInfo);
            } else if (errorId == 110) {
                if (!emitter.isDisposed()) {
                    emitter.onNext(subscriber.deviceInfo);
                    emitter.onComplete();
                }
            } else {
                emitter.onError(new CSOkHttpError(errorId, errorMsg));
            }
        }
    }

    @Override
    public void onSuccess(int direction, Object result) {
        if (87 == direction) {
            CSLOG.d(DeviceController.TAG, "发送天气成功:");
            emitter.onNext(subscriber.deviceInfo);
            emitter.onComplete();
        }
    }
}

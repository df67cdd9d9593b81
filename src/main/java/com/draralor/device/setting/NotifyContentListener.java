/*
 * Finishes the notification stream when a reply for command 99 arrives. A success emits one empty
 * CSMeasureResponse and completes; a failure forwards the device's code and message as a
 * CSOkHttpError. Replies for other commands are ignored.
 */
package com.draralor.device.setting;

import com.draralor.bean.measure.CSMeasureResponse;
import com.draralor.network.bean.CSOkHttpError;
import com.draralor.sdk.listener.CSCmdListener;
import com.draralor.utils.CSLOG;

import io.reactivex.ObservableEmitter;

class NotifyContentListener implements CSCmdListener {

    private final NotifyContentEmitter owner;

    private final ObservableEmitter<CSMeasureResponse> emitter;

    NotifyContentListener(NotifyContentEmitter owner, ObservableEmitter<CSMeasureResponse> emitter) {
        this.owner = owner;
        this.emitter = emitter;
    }

    @Override
    public void onError(int cmd, int errorCode, String errormsg) {
        if (99 == cmd) {
            emitter.onError(new CSOkHttpError(errorCode, errormsg));
        }
    }

    @Override
    public void onSuccess(int cmd, Object response) {
        if (99 == cmd) {
            // The raw response is only logged; subscribers receive an empty response object.
            CSLOG.d(DeviceSettingController.TAG, "发送通知内容:" + response);
            emitter.onNext(new CSMeasureResponse());
            emitter.onComplete();
        }
    }

}

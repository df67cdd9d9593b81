/*
 * Completes a step-setting request. Only events of type 20 are handled: success emits one type 147
 * response with an empty string and then completes, while error fails the stream with the device
 * code and description unchanged. Events of any other type are ignored, so the stream stays open
 * until a type 20 event arrives.
 */
package com.draralor.measure.calibrate;

import com.draralor.bean.measure.CSMeasureResponse;
import com.draralor.network.bean.CSOkHttpError;
import com.draralor.sdk.listener.CSCmdListener;
import com.draralor.utils.CSLOG;

import io.reactivex.ObservableEmitter;

class SetStepListener implements CSCmdListener {
    final SetStepSource source;
    final ObservableEmitter emitter;

    SetStepListener(SetStepSource source, ObservableEmitter emitter) {
        this.source = source;
        this.emitter = emitter;
    }

    @Override
    public void onError(int type, int errorCode, String desc) {
        if (20 == type) {
            emitter.onError(new CSOkHttpError(errorCode, desc));
        }
    }

    @Override
    public void onSuccess(int type, Object object) {
        if (20 == type) {
            CSLOG.d(MeasureController.TAG, "\u8bbe\u7f6e\u8ba1\u6b65" + source.function.step + "\u6210\u529f");
            emitter.onNext(new CSMeasureResponse(147, ""));
            emitter.onComplete();
        }
    }
}

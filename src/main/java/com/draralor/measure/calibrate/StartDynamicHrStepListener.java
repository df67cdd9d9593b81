/*
 * Resolves the start command from type 20 events only. Success emits one type 147 response with an
 * empty string and completes. Error code 109 becomes CSOkHttpError 3492, with a message that keeps
 * the original code, the type and the description. Any other code fails with that code unchanged
 * and a "(20)" prefix on the description.
 */
package com.draralor.measure.calibrate;

import com.draralor.bean.measure.CSMeasureResponse;
import com.draralor.network.bean.CSOkHttpError;
import com.draralor.sdk.listener.CSCmdListener;

import io.reactivex.ObservableEmitter;

class StartDynamicHrStepListener implements CSCmdListener {
    final StartDynamicHrStepSource source;
    final ObservableEmitter emitter;

    StartDynamicHrStepListener(StartDynamicHrStepSource source, ObservableEmitter emitter) {
        this.source = source;
        this.emitter = emitter;
    }

    @Override
    public void onError(int type, int errorCode, String desc) {
        if (20 == type) {
            // For example, errorCode 109 yields error 3492, while errorCode 5 yields error 5 with
            // the text "(20)" plus the description.
            if (109 == errorCode) {
                emitter.onError(new CSOkHttpError(3492, "\u5df2\u7ecf\u5f00\u542f\u4e86\u52a8\u6001\u5fc3\u7387\uff0c\u672a\u5173\u95ed\u8bf7\u4e0d\u8981\u91cd\u590d\u5f00\u542f[" + errorCode + "](" + type + ")" + desc));
            } else {
                emitter.onError(new CSOkHttpError(errorCode, "(" + type + ")" + desc));
            }
        }
    }

    @Override
    public void onSuccess(int type, Object object) {
        if (20 == type) {
            emitter.onNext(new CSMeasureResponse(147, ""));
            emitter.onComplete();
        }
    }
}

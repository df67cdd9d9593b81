/*
 * Waits for the device's dynamic heart-rate and step setting answer and publishes it as a single
 * item on the emitter. Errors for type 21 or 216 fail the stream with the device's own code and
 * message. A success completes it only when it has type 216 and its payload is a
 * ZFDynamicHrAndStepResponse.
 */
package com.draralor.measure.calibrate;

import com.draralor.bean.measure.CSMeasureResponse;
import com.draralor.bean.protocol.zf1.bean.response.measure.ZFDynamicHrAndStepResponse;
import com.draralor.network.bean.CSOkHttpError;
import com.draralor.sdk.listener.CSCmdListener;
import com.draralor.utils.CSLOG;

import io.reactivex.ObservableEmitter;

class DynamicHrSettingListener implements CSCmdListener {
    final GetDynamicDataSource source;
    final ObservableEmitter emitter;

    DynamicHrSettingListener(GetDynamicDataSource dynamicDataSource, ObservableEmitter emitter) {
        this.source = dynamicDataSource;
        this.emitter = emitter;
    }

    @Override
    public void onError(int type, int errorCode, String errorMsg) {
        if (21 != type && 216 != type) {
            return;
        }
        this.emitter.onError(new CSOkHttpError(errorCode, errorMsg));
    }

    @Override
    public void onSuccess(int type, Object obj) {
        // Success callbacks of other types or with other payloads are ignored and leave the stream
        // open.
        if (216 != type || obj == null || !(obj instanceof ZFDynamicHrAndStepResponse)) {
            return;
        }
        CSLOG.d(MeasureController.TAG, "获取定时测量设置成功");
        this.emitter.onNext(new CSMeasureResponse(216, (ZFDynamicHrAndStepResponse) obj));
        this.emitter.onComplete();
    }
}

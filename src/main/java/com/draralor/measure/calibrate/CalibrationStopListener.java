/*
 * Turns the device's answer to a calibration stop command into the result of the stop stream that
 * StopMeasureSubscriber creates for types 4 and 995. Both callbacks act only on type 17, so other
 * command traffic that reaches the shared listener can't end this stream.
 */
package com.draralor.measure.calibrate;

import android.text.TextUtils;

import com.draralor.bean.measure.CSMeasureResponse;
import com.draralor.network.bean.CSOkHttpError;
import com.draralor.sdk.listener.CSCmdListener;
import com.draralor.utils.CSLOG;

import io.reactivex.ObservableEmitter;

class CalibrationStopListener implements CSCmdListener {
    final StopMeasureSubscriber subscriber;
    final ObservableEmitter emitter;
    boolean stopped;

    CalibrationStopListener(StopMeasureSubscriber stopMeasureSubscriber, ObservableEmitter emitter) {
        this.subscriber = stopMeasureSubscriber;
        this.emitter = emitter;
        this.stopped = false;
    }

    @Override
    public void onError(int type, int errorCode, String errorMsg) {
        if (17 != type) {
            return;
        }
        // While stopped is false, the device's code and message pass through unchanged; otherwise
        // they become code 3431 with the device code in brackets, e.g. code 5 and "busy" give
        // "busy[5]".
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
        // A startTime later than lastStopTime means a calibration began after this stop was
        // requested, so the answer is stale and the stream just completes.
        if (this.subscriber.controller.lastStopTime < this.subscriber.controller.startTime) {
            CSLOG.d(MeasureController.TAG, "抛弃掉此次的标定停止回应处理");
            this.emitter.onComplete();
            return;
        }
        CSLOG.d(MeasureController.TAG, "收到停止标定回应处理");
        // Cleared before the value check, so calibrating is false even when the stop ends in error
        // 3410.
        this.subscriber.controller.calibrating = false;
        // For type 4 the calibration needs all of these: a non-null caliValue, a non-empty bptag,
        // a non-empty cali array and a valid count above zero. Type 995 skips this check.
        if (4 == this.subscriber.type && (this.subscriber.controller.caliValue == null || TextUtils.isEmpty(this.subscriber.controller.caliValue.getBptag()) || this.subscriber.controller.caliValue.getCaliArray() == null || this.subscriber.controller.caliValue.getCaliArray().length <= 0 || this.subscriber.controller.caliValue.getCaliValidCount() <= 0)) {
            CSLOG.d(MeasureController.TAG, " 开始清理标定 mCalibrateDisposable");
            this.emitter.onError(new CSOkHttpError(3410, "没有标定值，请重新测量"));
            return;
        }
        this.emitter.onNext(new CSMeasureResponse(147, ""));
        this.emitter.onComplete();
    }
}

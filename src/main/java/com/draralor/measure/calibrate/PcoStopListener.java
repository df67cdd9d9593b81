/*
 * Handles the device's answer to a stop command for types 32 and 33. Both callbacks act only on
 * type 17, and errors are also accepted for type 147. A valid stop tears down the controller's
 * running measurement, builds an averaged result, and checks it against defaultPco. Type 33 writes
 * the value to the cached info and emits the average. Type 32 emits an empty payload.
 */
package com.draralor.measure.calibrate;

import android.text.TextUtils;

import com.draralor.bean.measure.CSMeasureResponse;
import com.draralor.bean.protocol.zf1.bean.response.measure.ZFMeasureResultResponse;
import com.draralor.calibrate.PcoApi;
import com.draralor.network.bean.CSOkHttpError;
import com.draralor.sdk.listener.CSCmdListener;
import com.draralor.three.sdk.CSConnectDeviceManager;
import com.draralor.three.sdk.DraraLorAccountManager;
import com.draralor.three.sdk.DraraLorManager;
import com.draralor.utils.CSLOG;

import io.reactivex.ObservableEmitter;

class PcoStopListener implements CSCmdListener {
    final StopMeasureSubscriber subscriber;
    final ObservableEmitter emitter;
    boolean stopped;

    PcoStopListener(StopMeasureSubscriber stopMeasureSubscriber, ObservableEmitter emitter) {
        this.subscriber = stopMeasureSubscriber;
        this.emitter = emitter;
        this.stopped = false;
    }

    @Override
    public void onError(int type, int errorCode, String errorMsg) {
        if (17 != type && 147 != type) {
            return;
        }
        // Until stopped is set by a successful answer, errors pass the device's code through.
        // After that they become 3431 with the code in brackets, e.g. code 9 and "fail" give
        // "fail[9]".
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
        // a reply older than the latest start belongs to an earlier session
        if (this.subscriber.controller.lastStopTime < this.subscriber.controller.lastCalibrateTime) {
            CSLOG.d(MeasureController.TAG, "pco抛弃掉此次的开始停止回应处理");
            this.emitter.onComplete();
            return;
        }
        CSLOG.d(MeasureController.TAG, "pco收到停止测量回应处理");
        // The running measurement is disposed before measuring is cleared. Nulling the field
        // afterwards means a later stop finds nothing to dispose.
        if (this.subscriber.controller.disposable != null && !this.subscriber.controller.disposable.isDisposed()) {
            this.subscriber.controller.disposable.dispose();
        }
        this.subscriber.controller.disposable = null;
        this.subscriber.controller.measuring = false;
        this.stopped = true;
        if (this.subscriber.controller.lowPowerListener != null) {
            DraraLorManager.getInstance().removeListener(this.subscriber.controller.lowPowerListener);
            this.subscriber.controller.lowPowerListener = null;
        }
        // The average is built before the mode checks, but only type 33 uses it.
        ZFMeasureResultResponse averageResult = this.subscriber.controller.buildAverageResult();
        // TextUtils.isEmpty treats both null and "" as empty. Type 32 with no defaultPco fails
        // with 3410 no matter what the average is.
        if (32 == this.subscriber.type && TextUtils.isEmpty(this.subscriber.controller.defaultPco)) {
            this.emitter.onError(new CSOkHttpError(3410, "没有标定值，请重新标定"));
            return;
        }
        // Type 33 fails with 3416 when either the average is null or defaultPco is empty, e.g. a
        // set defaultPco with a null average still fails.
        if (33 == this.subscriber.type && (averageResult == null || TextUtils.isEmpty(this.subscriber.controller.defaultPco))) {
            this.emitter.onError(new CSOkHttpError(3416, "没有测量值，请重新测量"));
            return;
        }
        if (33 == this.subscriber.type) {
            // The cache entry is keyed by the connected device's data source and the logged-in
            // user's pid, and stores defaultPco with the current time.
            PcoApi.updatePcoInfoCache(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDataSource(), DraraLorAccountManager.getInstance().getLoginUserInfo().getPid(), this.subscriber.controller.defaultPco, System.currentTimeMillis(), 0L, false);
            this.emitter.onNext(new CSMeasureResponse(147, averageResult));
        } else {
            this.emitter.onNext(new CSMeasureResponse(147, ""));
        }
        this.emitter.onComplete();
    }
}

/*
 * Handles the device's reply to the stop-calibration command that StopMeasureSubscriber sends for
 * stop types 4 and 995. A fresh type 17 success clears the calibrator's calibrating flag, disposes
 * its measure subscription and removes its heart-rate listener. It then ends the stream with error
 * 3410 for stop type 4, or emits a 147 response and completes for other types. Type 17 errors are
 * forwarded to the emitter.
 */
package com.draralor.measure.calibrate2;

import com.draralor.bean.measure.CSMeasureResponse;
import com.draralor.network.bean.CSOkHttpError;
import com.draralor.sdk.listener.CSCmdListener;
import com.draralor.three.sdk.DraraLorManager;
import com.draralor.utils.CSLOG;

import io.reactivex.ObservableEmitter;

/**
 * 校准的监听器
 */
class CalibrateStopListener implements CSCmdListener {
    final StopMeasureSubscriber subscriber;

    final ObservableEmitter emitter;
    /**
     * When false, onError passes the device's own code through; when true, it reports 3431 with
     * the code appended in brackets.
     */
    boolean stopAcked = false;

    CalibrateStopListener(StopMeasureSubscriber subscriber, ObservableEmitter emitter) {
        this.subscriber = subscriber;
        this.emitter = emitter;
        /***变量初始化**/
        stopAcked = false;
    }

    @Override
    public void onError(int type, int code, String errMessage) {
        // Callbacks of any other type are ignored.
        if (17 == type) {
            if (!stopAcked) {
                emitter.onError(new CSOkHttpError(code, errMessage));
            } else {
                emitter.onError(new CSOkHttpError(3431,
                        errMessage + "[" + code + "]"));
            }
        }
    }

    @Override
    public void onSuccess(int type, Object value) {
        if (17 == type) {
            // A reply to a stop issued before the current calibration started is stale, e.g.
            // stopTime 1000 with calibrateStartTime 2000, so the stream just completes without
            // touching calibrator state.
            if (subscriber.calibrator.stopTime < subscriber.calibrator.calibrateStartTime) {
                CSLOG.d(MeasureCalibrator.TAG, "抛弃掉此次的标定停止回应处理");
                emitter.onComplete();
                return;
            }
            CSLOG.d(MeasureCalibrator.TAG, "收到停止标定回应处理");
            subscriber.calibrator.isCalibrating = false;
            // Stop type 4 ends the stream with error 3410 after cleanup, telling the user there is
            // no calibration value; other stop types emit a 147 response and complete.
            if (4 == subscriber.stopType) {
                CSLOG.d(MeasureCalibrator.TAG, " 开始清理标定 mCalibrateDisposable");
                if (null != subscriber.calibrator.measureDisposable) {
                    if (!subscriber.calibrator.measureDisposable.isDisposed()) {
                        subscriber.calibrator.measureDisposable.dispose();
                    }
                }
                if (null != subscriber.calibrator.heartRateListener) {
                    DraraLorManager.getInstance().removeListener(subscriber.calibrator.heartRateListener);
                    subscriber.calibrator.heartRateListener = null;
                }
                // Cleared after disposal so a later start or stop sees no live subscription.
                subscriber.calibrator.measureDisposable = null;

                CSLOG.d(MeasureCalibrator.TAG, " 开始清理完成标定 ");
                emitter.onError(new CSOkHttpError(3410,
                        "没有标定值，请重新测量"));
            } else {
                emitter.onNext(new CSMeasureResponse(147, ""));
                if (null != subscriber.calibrator.measureDisposable) {
                    if (!subscriber.calibrator.measureDisposable.isDisposed()) {
                        subscriber.calibrator.measureDisposable.dispose();
                    }
                }

                subscriber.calibrator.measureDisposable = null;
                if (null != subscriber.calibrator.heartRateListener) {
                    DraraLorManager.getInstance().removeListener(subscriber.calibrator.heartRateListener);
                    subscriber.calibrator.heartRateListener = null;
                }
                emitter.onComplete();
            }
        }
    }
}

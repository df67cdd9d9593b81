/*
 * RxJava mapping step that turns an upstream value into a fresh Observable, which sends the
 * dynamic heart-rate command through DynamicHeartRateSubscriber. The mode, interval and duration
 * captured here are passed into that command. apply ignores its input and first removes the
 * dynamic heart-rate listener from any previous run, so the old listener no longer receives
 * replies.
 */
package com.draralor.measure.calibrate2;

import com.draralor.bean.measure.CSMeasureResponse;
import com.draralor.three.sdk.DraraLorManager;
import com.draralor.utils.CSLOG;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

/**
 * 发送测量动态心率命令
 */
class DynamicHeartRateFunction implements Function<Integer, ObservableSource<CSMeasureResponse>> {
    final MeasureCalibrator calibrator;

    final int hrMode;
    final int hrInterval;
    final int hrDuration;

    DynamicHeartRateFunction(MeasureCalibrator calibrator, int hrMode, int hrInterval, int hrDuration) {
        this.calibrator = calibrator;
        this.hrMode = hrMode;
        this.hrInterval = hrInterval;
        this.hrDuration = hrDuration;
    }

    @Override
    public ObservableSource<CSMeasureResponse> apply(Integer aLong) throws Exception {
        if (calibrator.dynamicHeartRateListener != null) {
            DraraLorManager.getInstance().removeListener(calibrator.dynamicHeartRateListener);
        }
        CSLOG.d(MeasureCalibrator.TAG, "开始发送动态心率命令");
        return Observable.create(new DynamicHeartRateSubscriber(this));
    }
}

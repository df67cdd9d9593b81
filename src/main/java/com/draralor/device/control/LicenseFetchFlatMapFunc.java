/*
 * Flat-maps a trigger value into an observable that fetches the device license (SN code); the
 * incoming integer is ignored.
 */
package com.draralor.device.control;

import com.draralor.sdk.listener.CSUpdateListener;
import com.draralor.three.sdk.DraraLorManager;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

/**
 * 获取SN码 转换 函数
 */

class LicenseFetchFlatMapFunc implements Function<Integer, ObservableSource<Integer>> {
    final DeviceOperatorImpl operator;
    final CSUpdateListener listener;
    LicenseFetchFlatMapFunc(DeviceOperatorImpl operator, CSUpdateListener listener) {
        this.operator=operator;
        this.listener=listener;
    }
    @Override
    public ObservableSource<Integer> apply(Integer integer)
            throws Exception {
        /**
         * 准备获取设备序列号
         */
        if (null != operator.updateListener) {
            // updateListener is shared with the serial-write step, so the listener an earlier step
            // left there is removed before LicenseFetchSingle installs its own.
            DraraLorManager.getInstance().removeListener(operator.updateListener);
        }
        return Observable.create(new LicenseFetchSingle(this));
    }
}

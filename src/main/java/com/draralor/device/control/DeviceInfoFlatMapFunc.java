/*
 * Flat-maps each device-info item into an observable that takes the device out of low power mode
 * and then re-emits that same item, leaving the command exchange to DeviceInfoSingle.
 */
package com.draralor.device.control;

import com.draralor.bean.device.CSDeviceInfo;
import com.draralor.three.sdk.DraraLorManager;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

class DeviceInfoFlatMapFunc implements Function<CSDeviceInfo, ObservableSource<CSDeviceInfo>> {
    final DeviceOperatorImpl operator;
    DeviceInfoFlatMapFunc(DeviceOperatorImpl operator) {
        this.operator = operator;
    }
    @Override
    public ObservableSource<CSDeviceInfo> apply(CSDeviceInfo csDeviceInfo) throws Exception {
        /**
         * 退出低功耗模式
         */
        if (null != operator.initListener) {
            // Unregisters the listener an earlier run left in the operator's shared initListener
            // field, so its callbacks stop reaching an old emitter.
            DraraLorManager.getInstance().removeListener(operator.initListener);
        }

        return Observable.create(new DeviceInfoSingle(this, csDeviceInfo));
    }
}

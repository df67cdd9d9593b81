/*
 * Flat-maps a CSDeviceInfo into a work-state request. The syncTimeListener field is shared with
 * the version request stage, so removing it here drops whichever of those listeners was installed
 * last, before WorkStateSubscriber installs its own. The incoming item is passed on, and the
 * constructor's deviceInfo receives the state.
 */
package com.draralor.device.control4;

import com.draralor.bean.device.CSDeviceInfo;
import com.draralor.three.sdk.DraraLorManager;
import com.draralor.utils.CSLOG;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

/**
 * 获取工作状态转换器
 */

class WorkStateMapper implements Function<CSDeviceInfo, ObservableSource<CSDeviceInfo>> {

    final DeviceOperatorImpl operator;
    final CSDeviceInfo deviceInfo;

    WorkStateMapper(DeviceOperatorImpl operator, CSDeviceInfo deviceInfo) {
        this.operator = operator;
        this.deviceInfo = deviceInfo;
    }

    @Override
    public ObservableSource<CSDeviceInfo> apply(CSDeviceInfo csDeviceInfo) throws Exception {
        //移除监听指令回调监听
        if (operator.syncTimeListener != null) {
            DraraLorManager.getInstance().removeListener(operator.syncTimeListener);
        }
        CSLOG.d(DeviceOperatorImpl.TAG, "开始获取工作状态");
        return Observable.create(new WorkStateSubscriber(this, csDeviceInfo));
    }
}

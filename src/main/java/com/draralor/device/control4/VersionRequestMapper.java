/*
 * Flat-maps a CSDeviceInfo into a version request. It unregisters the listener the previous step
 * left in syncTimeListener, then returns a deferred VersionSubscriber for the incoming item.
 * VersionCmdListener writes the version into the deviceInfo given to the constructor.
 */
package com.draralor.device.control4;

import com.draralor.bean.device.CSDeviceInfo;
import com.draralor.three.sdk.DraraLorManager;
import com.draralor.utils.CSLOG;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

/**
 * 版本号 请求
 */
class VersionRequestMapper implements Function<CSDeviceInfo, ObservableSource<CSDeviceInfo>> {

    final DeviceOperatorImpl operator;
    final CSDeviceInfo deviceInfo;

    VersionRequestMapper(DeviceOperatorImpl operator, CSDeviceInfo deviceInfo) {
        this.operator = operator;
        this.deviceInfo = deviceInfo;
    }

    @Override
    public ObservableSource<CSDeviceInfo> apply(CSDeviceInfo csUpdateProcessBean) throws Exception {
        //移除监听指令回调监听
        if (operator.syncTimeListener != null) {
            DraraLorManager.getInstance().removeListener(operator.syncTimeListener);
        }
        CSLOG.d(DeviceOperatorImpl.TAG, "开始获取版本号");
        return Observable.create(new VersionSubscriber(this, csUpdateProcessBean));
    }


}

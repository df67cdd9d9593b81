/*
 * Chains the version query: apply unregisters the controller's previous connectListener and either
 * passes the device info through unchanged or returns an Observable, run by
 * VersionFetchSubscriber, that fills in the version before emitting the same info.
 */
package com.draralor.device.control2;

import com.draralor.bean.device.CSDeviceInfo;
import com.draralor.three.sdk.DraraLorManager;
import com.draralor.utils.CSLOG;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

class VersionFetchFunction implements Function<CSDeviceInfo, ObservableSource<CSDeviceInfo>> {
    final DeviceController controller;
    final CSDeviceInfo info;

    VersionFetchFunction(DeviceController controller, CSDeviceInfo info) {
        this.controller = controller;
        this.info = info;
    }

    @Override
    public ObservableSource<CSDeviceInfo> apply(CSDeviceInfo info) throws Exception {
        if (null != controller.connectListener) {
            DraraLorManager.getInstance().removeListener(controller.connectListener);
        }
        //当设备在工作态，绕过获取版本号
        if (info != null && info.getWorkState() > 0 && info.getWorkState() != 4) {
            CSLOG.d(DeviceController.TAG, "设备忙跳过获取版本号");
            return Observable.just(info);
        }
        CSLOG.d(DeviceController.TAG, "开始获取版本号");
        return Observable.create(new VersionFetchSubscriber(this, info));
    }
}

/*
 * Mapping step that reads the firmware version unless the device reports itself busy. It first
 * removes the listener that the previous step left in controller.connectListener. It then either
 * returns a deferred VersionSubscriber that queries the device, or passes the upstream device info
 * through unchanged.
 */
package com.draralor.device.update;

import com.draralor.bean.device.CSDeviceInfo;
import com.draralor.three.sdk.DraraLorManager;
import com.draralor.utils.CSLOG;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

class VersionFetch implements Function<CSDeviceInfo, ObservableSource<CSDeviceInfo>> {
    final DeviceController controller;
    final CSDeviceInfo deviceInfo;


    VersionFetch(DeviceController controller, CSDeviceInfo deviceInfo) {
        this.controller = controller;
        this.deviceInfo = deviceInfo;
    }

    @Override
    public ObservableSource<CSDeviceInfo> apply(CSDeviceInfo response) throws Exception {
        if (controller.connectListener != null) {
            DraraLorManager.getInstance().removeListener(controller.connectListener);
        }

        // A busy device (work state other than idle or 4) skips the version query
        if (null == response || response.getWorkState() <= 0 || 4 == response.getWorkState()) {
            CSLOG.d(DeviceController.TAG, "开始获取版本号");
            // Subscribing sends ZFGetVersionCmd, and a null upstream value also takes this path.
            return Observable.create(new VersionSubscriber(this, response));
        } else {
            CSLOG.d(DeviceController.TAG, "设备忙跳过获取版本号");
            return Observable.just(response);
        }
    }
}

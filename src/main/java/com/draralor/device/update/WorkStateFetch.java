/*
 * Mapping step that reads the device's work state, battery and user id. It removes the listener
 * left in controller.connectListener and returns a deferred WorkStateSubscriber built on the
 * upstream device info.
 */
package com.draralor.device.update;

import com.draralor.bean.device.CSDeviceInfo;
import com.draralor.three.sdk.DraraLorManager;
import com.draralor.utils.CSLOG;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

class WorkStateFetch implements Function<CSDeviceInfo, ObservableSource<CSDeviceInfo>> {
    final DeviceController controller;
    final CSDeviceInfo deviceInfo;

    WorkStateFetch(DeviceController controller, CSDeviceInfo deviceInfo) {
        this.controller = controller;
        this.deviceInfo = deviceInfo;
    }

    @Override
    public ObservableSource<CSDeviceInfo> apply(CSDeviceInfo response) throws Exception {
        if (controller.connectListener != null) {
            DraraLorManager.getInstance().removeListener(controller.connectListener);
        }
        CSLOG.d(DeviceController.TAG, "开始获取工作状态");
        // The command goes out only when the returned Observable is subscribed.
        return Observable.create(new WorkStateSubscriber(this, response));
    }
}

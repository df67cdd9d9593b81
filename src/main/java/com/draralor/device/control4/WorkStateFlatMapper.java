/*
 * Maps each emitted device info to an Observable that fetches the work state, after detaching the
 * controller's time-sync listener from DraraLorManager.
 */
package com.draralor.device.control4;

import com.draralor.bean.device.CSDeviceInfo;
import com.draralor.three.sdk.DraraLorManager;
import com.draralor.utils.CSLOG;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

class WorkStateFlatMapper implements Function<CSDeviceInfo, ObservableSource<CSDeviceInfo>> {
    final DeviceCommandController controller;
    final CSDeviceInfo deviceInfo;

    WorkStateFlatMapper(DeviceCommandController controller, CSDeviceInfo deviceInfo) {
        this.controller = controller;
        this.deviceInfo = deviceInfo;
    }

    @Override
    public ObservableSource<CSDeviceInfo> apply(CSDeviceInfo deviceInfo) throws Exception {
        if (controller.syncTimeListener != null) {
            DraraLorManager.getInstance().removeListener(controller.syncTimeListener);
        }
        CSLOG.d(DeviceCommandController.TAG, "开始获取工作状态");
        // Nothing is sent until subscription; passing this mapper gives the subscriber access to
        // the controller.
        return Observable.create(new CommandWorkStateSubscriber(this, deviceInfo));
    }
}

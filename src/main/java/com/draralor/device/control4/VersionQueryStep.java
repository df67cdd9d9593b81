/*
 * A chain step that unregisters the controller's syncTimeListener and returns an Observable that
 * queries the version for the info it receives.
 */
package com.draralor.device.control4;

import com.draralor.bean.device.CSDeviceInfo;
import com.draralor.three.sdk.DraraLorManager;
import com.draralor.utils.CSLOG;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

class VersionQueryStep implements Function<CSDeviceInfo, ObservableSource<CSDeviceInfo>> {
    final DeviceCommandController controller;
    /**
     * This is kept from construction, and VersionQueryListener writes the version to this object.
     */
    final CSDeviceInfo info;

    VersionQueryStep(DeviceCommandController controller, CSDeviceInfo info) {
        this.controller = controller;
        this.info = info;
    }


    @Override
    public ObservableSource<CSDeviceInfo> apply(CSDeviceInfo info){
        if (controller.syncTimeListener != null) {
            DraraLorManager.getInstance().removeListener(controller.syncTimeListener);
        }
        CSLOG.d(DeviceCommandController.TAG, "开始获取版本号");
        // The apply argument, not the field, is what the query finally emits.
        return  Observable.create(new VersionQuerySubscriber(this,info));
    }
}

/*
 * Turns an incoming device info into an Observable that asks the device for its version. Before
 * each run it unregisters the listener stored in controller.connectListener, so only the new
 * DeviceVersionListener receives replies.
 */
package com.draralor.device.control5;

import com.draralor.bean.device.CSDeviceInfo;
import com.draralor.three.sdk.DraraLorManager;
import com.draralor.utils.CSLOG;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

class DeviceVersionStep implements Function<CSDeviceInfo, ObservableSource<CSDeviceInfo>> {

    final DeviceCommandController controller;
    final CSDeviceInfo deviceInfo;

    DeviceVersionStep(DeviceCommandController controller, CSDeviceInfo info) {
        this.controller = controller;
        this.deviceInfo = info;
    }

    @Override
    public ObservableSource<CSDeviceInfo> apply(CSDeviceInfo csDeviceInfo) throws Exception {
        if (null != controller.connectListener) {
            DraraLorManager.getInstance().removeListener(controller.connectListener);
        }
        CSLOG.d(DeviceCommandController.TAG,"开始获取版本号");
        // The apply argument becomes the value the stream emits, while the deviceInfo given to the
        // constructor is the object that receives the version and license.
        return Observable.create(new DeviceVersionSubscriber(this, csDeviceInfo));
    }
}

package com.draralor.device.update;

import com.draralor.bean.device.CSDeviceInfo;
import com.draralor.three.sdk.DraraLorManager;
import com.draralor.utils.CSLOG;

import f.a.d_2;
import f.a.g_2;
import f.a.m.e_2;

class VersionFetch implements e_2<CSDeviceInfo, g_2<CSDeviceInfo>> {
    final DeviceController controller;
    final CSDeviceInfo deviceInfo;


    VersionFetch(DeviceController controller, CSDeviceInfo deviceInfo) {
        this.controller = controller;
        this.deviceInfo = deviceInfo;
    }

    @Override
    public g_2<CSDeviceInfo> apply(CSDeviceInfo response) throws Exception {
        // Removes the work-state listener left by the previous step.
        if (controller.connectListener != null) {
            DraraLorManager.getInstance().removeListener(controller.connectListener);
        }

        // A busy device (work state other than idle or 4) skips the version query
        if (null == response || response.getWorkState() <= 0 || 4 == response.getWorkState()) {
            // A null response also reaches this path, so VersionSubscriber gets a null device
            // info.
            CSLOG.d(DeviceController.TAG, "开始获取版本号");
            return d_2.d(new VersionSubscriber(this, response));
        } else {
            // On the skip path no listener is registered and the device info is left unchanged.
            CSLOG.d(DeviceController.TAG, "设备忙跳过获取版本号");
            return d_2.q(response);
        }
    }
}

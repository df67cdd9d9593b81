package com.draralor.device.control5;

import com.draralor.bean.device.CSDeviceInfo;
import com.draralor.three.sdk.DraraLorManager;
import com.draralor.utils.CSLOG;

import f.a.d_2;
import f.a.g_2;
import f.a.m.e_2;

/**
 * Uses connectListener, a slot separate from the updateListener shared by the upgrade steps.
 */
class DeviceVersionStep implements e_2<CSDeviceInfo, g_2<CSDeviceInfo>> {

    final DeviceCommandController controller;
    final CSDeviceInfo deviceInfo;

    DeviceVersionStep(DeviceCommandController controller, CSDeviceInfo info) {
        this.controller = controller;
        this.deviceInfo = info;
    }

    @Override
    public g_2<CSDeviceInfo> apply(CSDeviceInfo csDeviceInfo) throws Exception {
        // Drops the previous connect listener before a new one is registered.
        if (null != controller.connectListener) {
            DraraLorManager.getInstance().removeListener(controller.connectListener);
        }
        CSLOG.d(DeviceCommandController.TAG,"开始获取版本号");
        return d_2.d(new DeviceVersionSubscriber(this, csDeviceInfo));
    }
}

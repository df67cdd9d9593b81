package com.draralor.device.update;

import com.draralor.bean.device.CSDeviceInfo;
import com.draralor.three.sdk.DraraLorManager;
import com.draralor.utils.CSLOG;

import f.a.d_2;
import f.a.g_2;
import f.a.m.e_2;

/**
 * Chain step that drops the previous step's listener and starts a work-state query for the device
 * info it receives.
 */
class WorkStateFetch implements e_2<CSDeviceInfo, g_2<CSDeviceInfo>> {
    final DeviceController controller;
    final CSDeviceInfo deviceInfo;

    WorkStateFetch(DeviceController controller, CSDeviceInfo deviceInfo) {
        this.controller = controller;
        this.deviceInfo = deviceInfo;
    }

    @Override
    public g_2<CSDeviceInfo> apply(CSDeviceInfo response) throws Exception {
        // Without this removal the old listener would stay registered and keep handling replies
        // for a stream that already ended.
        if (controller.connectListener != null) {
            DraraLorManager.getInstance().removeListener(controller.connectListener);
        }
        CSLOG.d(DeviceController.TAG, "开始获取工作状态");
        return d_2.d(new WorkStateSubscriber(this, response));
    }
}

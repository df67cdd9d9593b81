package com.draralor.device.update;

import com.draralor.bean.device.CSDeviceInfo;
import com.draralor.three.sdk.DraraLorManager;

import f.a.d_2;
import f.a.g_2;
import f.a.m.e_2;

/**
 * Chain step that removes the prior listener and sends weather for the incoming device info.
 */
class WeatherSend implements e_2<CSDeviceInfo, g_2<CSDeviceInfo>> {
    final DeviceController controller;

    WeatherSend(DeviceController controller) {
        this.controller = controller;
    }

    @Override
    public g_2<CSDeviceInfo> apply(CSDeviceInfo response) throws Exception {
        if (controller.connectListener != null) {
            DraraLorManager.getInstance().removeListener(controller.connectListener);
        }
        return d_2.d(new WeatherSubscriber(this, response));
    }
}

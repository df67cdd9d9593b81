package com.draralor.device.control2;

import com.draralor.three.sdk.DraraLorManager;

import f.a.d_2;
import f.a.g_2;
import f.a.m.e_2;

class LowPowerExitFunction implements e_2<String, g_2<String>> {
    final DeviceController controller;

    LowPowerExitFunction(DeviceController controller) {
        this.controller = controller;
    }

    @Override
    public g_2<String> apply(String info) throws Exception {
        // Drops the listener from an earlier exit attempt so only the new one handles replies.
        if (null != controller.versionListener) {
            DraraLorManager.getInstance().removeListener(controller.versionListener);
        }
        return d_2.d(new LowPowerExitSubscriber(this));
    }
}

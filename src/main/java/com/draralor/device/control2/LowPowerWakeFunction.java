package com.draralor.device.control2;

import com.draralor.three.sdk.DraraLorManager;
import com.draralor.utils.CSLOG;

import f.a.d_2;
import f.a.g_2;
import f.a.m.e_2;

class LowPowerWakeFunction implements e_2<Integer, g_2<Integer>> {
    final DeviceController controller;

    LowPowerWakeFunction(DeviceController controller) {
        this.controller = controller;
    }

    @Override
    public g_2<Integer> apply(final Integer state) throws Exception {
        if (null != controller.alarmListener) {
            DraraLorManager.getInstance().removeListener(controller.alarmListener);
        }
        // state must not be null, because the comparison unboxes it. State 7 skips the command and
        // passes 7 on. Any other state sends it.
        if (7 == state) {
            CSLOG.d(DeviceController.TAG, "已经唤醒了");
            return d_2.q(7);
        }
        return d_2.d(new LowPowerWakeSubscriber(this));
    }
}

package com.draralor.device.control5;

import com.draralor.bean.device.CSDeviceUpdateConfig;
import com.draralor.sdk.listener.CSUpdateListener;
import com.draralor.three.sdk.DraraLorManager;

import f.a.d_2;
import f.a.g_2;
import f.a.m.e_2;

/**
 * The config decides whether the listener applies the idle and battery checks.
 */
class WorkStateStep implements e_2<Integer, g_2<Integer>> {

    final DeviceCommandController controller;
    final CSUpdateListener listener;
    final CSDeviceUpdateConfig config;


    WorkStateStep(DeviceCommandController controller,
            CSUpdateListener listener, CSDeviceUpdateConfig config) {
        this.controller = controller;
        this.listener = listener;
        this.config = config;
    }

    @Override
    public g_2<Integer> apply(Integer integer) throws Exception {
        // Unregisters the previous step's listener so it stops receiving replies once this step
        // starts.
        if (null != controller.updateListener) {

            DraraLorManager.getInstance()
                    .removeListener(controller.updateListener);
        }

        return d_2.d(new WorkStateSubscriber(this));
    }
}

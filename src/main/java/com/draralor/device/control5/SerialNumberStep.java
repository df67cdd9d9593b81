package com.draralor.device.control5;

import com.draralor.sdk.listener.CSUpdateListener;
import com.draralor.three.sdk.DraraLorManager;

import f.a.d_2;
import f.a.g_2;
import f.a.m.e_2;

/**
 * Ignores the incoming value and starts the serial-number step.
 */
class SerialNumberStep implements e_2<Integer, g_2<Integer>> {

    final DeviceCommandController controller;
    final CSUpdateListener listener;

    SerialNumberStep(DeviceCommandController controller,
            CSUpdateListener listener) {
        this.controller = controller;
        this.listener = listener;
    }

    @Override
    public g_2<Integer> apply(Integer integer) throws Exception {
        // Unregisters the previous step's listener so it stops receiving command replies.
        if (null != controller.updateListener) {

            DraraLorManager.getInstance()
                    .removeListener(controller.updateListener);
        }

        return d_2.d(new SerialNumberSubscriber(this));
    }
}

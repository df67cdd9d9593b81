package com.draralor.heartrate;

import com.draralor.three.sdk.DraraLorManager;
import com.draralor.utils.CSLOG;

import f.a.d_2;
import f.a.g_2;
import f.a.m.e_2;

class LowPowerRetryMapper implements e_2<Integer, g_2<Integer>> {
    final MeasureManager manager;

    LowPowerRetryMapper(MeasureManager manager) {
        this.manager = manager;
    }

    @Override
    public g_2<Integer> apply(Integer integer) throws Exception {
        // stopDynamicListener is removed but not cleared, so a later call may remove it again.
        if (manager.stopDynamicListener != null) {
            //移除已经存在的系统监听
            DraraLorManager.getInstance().removeListener(manager.stopDynamicListener);
        }
        // An input of 7 passes straight through without contacting the device.
        if (7 == integer.intValue()) {
            CSLOG.d(MeasureManager.logTag, "已经唤醒了");
            return d_2.q(7);
        }
        return d_2.d(new LowPowerRetrySubscriber(this));
    }
}

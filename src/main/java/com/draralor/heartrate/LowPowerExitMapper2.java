package com.draralor.heartrate;

import com.draralor.three.sdk.DraraLorManager;
import com.draralor.utils.CSLOG;

import f.a.d_2;
import f.a.g_2;
import f.a.m.e_2;

class LowPowerExitMapper2 implements e_2<Integer, g_2<Integer>> {
    final MeasureManager manager;

    LowPowerExitMapper2(MeasureManager manager) {
        this.manager = manager;
    }

    @Override
    public g_2<Integer> apply(Integer integer) throws Exception {
        // bpListener is not cleared after removal, so a later mapper may remove the same listener
        // again.
        if (manager.bpListener != null) {
            //移除已经存在的系统监听
            DraraLorManager.getInstance().removeListener(manager.bpListener);
        }
        // An input of 7 returns 7 directly without sending a command.
        if (7 == integer.intValue()) {
            CSLOG.d(MeasureManager.logTag, "已经唤醒了");
            return d_2.q(7);
        }
        return d_2.d(new LowPowerExitSubscriber(this));
    }
}

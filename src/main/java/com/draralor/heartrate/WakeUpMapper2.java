package com.draralor.heartrate;

import com.draralor.three.sdk.DraraLorManager;
import com.draralor.utils.CSLOG;

import f.a.d_2;
import f.a.g_2;
import f.a.m.e_2;

class WakeUpMapper2 implements e_2<Integer, g_2<Integer>> {
    final MeasureManager manager;

    WakeUpMapper2(MeasureManager manager) {
        this.manager = manager;
    }

    @Override
    public g_2<Integer> apply(Integer integer) throws Exception {
        // The old listener is removed and cleared before a new subscriber registers its own.
        if (manager.syncListener != null) {
            //移除已经存在的系统监听
            DraraLorManager.getInstance().removeListener(manager.syncListener);
            manager.syncListener = null;
        }
        // An input of 7 skips the command and passes 7 straight on.
        if (7 == integer.intValue()) {
            CSLOG.d(MeasureManager.logTag, "已经唤醒了");
            return d_2.q(7);
        }
        return d_2.d(new WakeUpSubscriber(this));
    }
}

package com.draralor.heartrate;

import com.draralor.three.sdk.DraraLorManager;
import com.draralor.utils.CSLOG;

import f.a.d_2;
import f.a.g_2;
import f.a.m.e_2;

/**
 * 退出低功耗状态的步骤
 */
class LowPowerRetryStep implements e_2<Integer, g_2<Integer>> {
    final MeasureManager manager;

    LowPowerRetryStep(MeasureManager manager) {
        this.manager = manager;
    }

    @Override
    public g_2<Integer> apply(Integer integer) throws Exception {
        if (manager.setStepListener != null) {
            DraraLorManager.getInstance().removeListener(manager.setStepListener);
        }
        if (7 == integer) {
            //如果已经唤醒了，直接返回
            CSLOG.d(MeasureManager.logTag, "已经唤醒了");
            return (d_2.q(7));
        }
        return (d_2.d(new LowPowerRetrySubscriber(this)));
    }

}

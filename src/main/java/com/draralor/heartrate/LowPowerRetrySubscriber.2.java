package com.draralor.heartrate;

import com.draralor.bean.protocol.zf1.bean.cmd.measure.ZFLowPowerCmd;
import com.draralor.three.sdk.DraraLorManager;
import com.draralor.utils.CSLOG;

import f.a.e_2;
import f.a.f_2;

/**
 * This subscriber checks no manager state. It always registers its listener in stopDynamicListener
 * and sends the low-power command with a 1000 ms timeout.
 */
class LowPowerRetrySubscriber implements f_2<Integer> {
    final LowPowerRetryMapper mapper;
    int retryCount;

    LowPowerRetrySubscriber(LowPowerRetryMapper mapper) {
        this.mapper = mapper;
        this.retryCount = 0;
    }

    @Override
    public void subscribe(e_2<Integer> emitter) throws Exception {
        CSLOG.d(MeasureManager.logTag, "退出低功耗2");
        mapper.manager.stopDynamicListener = new LowPowerRetryListener(this, emitter);
        DraraLorManager.getInstance().addListener(mapper.manager.stopDynamicListener);
        DraraLorManager.getInstance().sendCmd(new ZFLowPowerCmd(0), 1000L);
    }
}

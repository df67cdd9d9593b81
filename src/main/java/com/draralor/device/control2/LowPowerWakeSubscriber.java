/*
 * Subscribing stores a new LowPowerWakeListener as controller.alarmListener, registers it with
 * DraraLorManager, and sends ZFLowPowerCmd(0) with a one-second timeout; the listener owns the
 * retries and the result.
 */
package com.draralor.device.control2;

import com.draralor.bean.protocol.zf1.bean.cmd.measure.ZFLowPowerCmd;
import com.draralor.three.sdk.DraraLorManager;
import com.draralor.utils.CSLOG;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

class LowPowerWakeSubscriber implements ObservableOnSubscribe<Integer> {
    final LowPowerWakeFunction function;
    /**
     * Resend counter shared with LowPowerWakeListener; each subscription gets a new subscriber, so
     * it starts at 0.
     */
    int retryCount;
    LowPowerWakeSubscriber(LowPowerWakeFunction function) {
        this.function = function;
        retryCount = 0;
    }

    @Override
    public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
        CSLOG.d(DeviceController.TAG, "退出低功耗2");
        function.controller.alarmListener = new LowPowerWakeListener(this, emitter);
        DraraLorManager.getInstance().addListener(function.controller.alarmListener);
        ZFLowPowerCmd request = new ZFLowPowerCmd(0);
        DraraLorManager.getInstance().sendCmd(request, 1 * 1000);
    }
}

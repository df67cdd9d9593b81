/*
 * Subscribing registers a LowPowerExitListener, stores it as controller.versionListener, and sends
 * ZFLowPowerCmd(0) with a one-second timeout; resends from the listener use two seconds.
 */
package com.draralor.device.control2;

import com.draralor.bean.protocol.zf1.bean.cmd.measure.ZFLowPowerCmd;
import com.draralor.three.sdk.DraraLorManager;
import com.draralor.utils.CSLOG;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

class LowPowerExitSubscriber implements ObservableOnSubscribe<String> {
    final LowPowerExitFunction function;
    /**
     * Resend counter read and increased by LowPowerExitListener; each apply builds a fresh
     * subscriber, so it starts at 0.
     */
    int retryCount;

    LowPowerExitSubscriber(LowPowerExitFunction function) {
        this.function = function;
        retryCount = 0;
    }

    @Override
    public void subscribe(ObservableEmitter<String> emitter) throws Exception {
        CSLOG.d(DeviceController.TAG, "获取版本号  退出低功耗2");
        // Storing it on the controller lets LowPowerExitFunction remove it on its next apply.
        function.controller.versionListener = new LowPowerExitListener(this, emitter);
        DraraLorManager.getInstance().addListener(function.controller.versionListener);
        ZFLowPowerCmd request = new ZFLowPowerCmd(0);
        DraraLorManager.getInstance().sendCmd(request, 1 * 1000);
    }
}

/*
 * Runs when the device-info step is subscribed: it stores a DeviceInfoListener as the operator's
 * initListener, registers it and sends the low power exit with a 1000 ms timeout, and the listener
 * later emits the info or an error.
 */
package com.draralor.device.control;

import com.draralor.bean.device.CSDeviceInfo;
import com.draralor.bean.protocol.zf1.bean.cmd.measure.ZFLowPowerCmd;
import com.draralor.three.sdk.DraraLorManager;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

class DeviceInfoSingle implements ObservableOnSubscribe<CSDeviceInfo> {
    final DeviceInfoFlatMapFunc func;
    final CSDeviceInfo info;
    /**
     * Resend counter read and bumped by DeviceInfoListener; it starts at 0 for each item because
     * apply builds a new instance.
     */
    int retryCount;
    DeviceInfoSingle(DeviceInfoFlatMapFunc func, CSDeviceInfo info) {
        this.func = func;
        this.info = info;
        this.retryCount = 0;
    }
    @Override
    public void subscribe(ObservableEmitter<CSDeviceInfo> emitter) throws Exception {
        // Registered before sendCmd, so the reply has a listener to reach.
        func.operator.initListener = new DeviceInfoListener(this, emitter);
        DraraLorManager.getInstance().addListener(func.operator.initListener);
        DraraLorManager.getInstance().sendCmd(new ZFLowPowerCmd(0), 1000);
    }

}

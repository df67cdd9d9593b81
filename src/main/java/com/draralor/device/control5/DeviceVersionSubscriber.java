/*
 * On each subscription, stores a new DeviceVersionListener in controller.connectListener,
 * registers it with DraraLorManager, then sends the version command with a 4000 ms timeout. The
 * listener is added before the command is sent, so the reply has a handler when it arrives. The
 * stored reference is what lets DeviceVersionStep remove it later.
 */
package com.draralor.device.control5;

import com.draralor.bean.device.CSDeviceInfo;
import com.draralor.bean.protocol.zf1.bean.cmd.common.ZFGetVersionCmd;
import com.draralor.three.sdk.DraraLorManager;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

class DeviceVersionSubscriber implements ObservableOnSubscribe<CSDeviceInfo> {

    final CSDeviceInfo deviceInfo;
    final DeviceVersionStep step;

    DeviceVersionSubscriber(DeviceVersionStep step, CSDeviceInfo info) {
        this.step = step;
        this.deviceInfo = info;
    }

    @Override
    public void subscribe(ObservableEmitter<CSDeviceInfo> emitter) throws Exception {
        step.controller.connectListener = new DeviceVersionListener(this,
                emitter);
        DraraLorManager.getInstance().addListener(step.controller.connectListener);
        ZFGetVersionCmd versionCmd = new ZFGetVersionCmd();

        DraraLorManager.getInstance().sendCmd(versionCmd, 4000L);
    }
}

package com.draralor.device.control5;

import com.draralor.bean.device.CSDeviceInfo;
import com.draralor.bean.protocol.zf1.bean.cmd.common.ZFGetVersionCmd;
import com.draralor.three.sdk.DraraLorManager;

import f.a.e_2;
import f.a.f_2;

/**
 * Requests the version with a 4000 ms timeout during connect. It does not check whether an upgrade
 * is running.
 */
class DeviceVersionSubscriber implements f_2<CSDeviceInfo> {

    final CSDeviceInfo deviceInfo;
    final DeviceVersionStep step;

    DeviceVersionSubscriber(DeviceVersionStep step, CSDeviceInfo info) {
        this.step = step;
        this.deviceInfo = info;
    }

    @Override
    public void subscribe(e_2<CSDeviceInfo> emitter) throws Exception {
        // Registered before the command is sent so the reply can reach it.
        step.controller.connectListener = new DeviceVersionListener(this,
                emitter);
        DraraLorManager.getInstance().addListener(step.controller.connectListener);
        ZFGetVersionCmd versionCmd = new ZFGetVersionCmd();

        DraraLorManager.getInstance().sendCmd(versionCmd, 4000L);
    }
}

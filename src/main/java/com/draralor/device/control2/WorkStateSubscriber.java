package com.draralor.device.control2;

import com.draralor.bean.device.CSDeviceInfo;
import com.draralor.bean.protocol.zf1.bean.cmd.common.ZFGetWorkStateCmd;
import com.draralor.three.sdk.DraraLorManager;

import f.a.e_2;
import f.a.f_2;

class WorkStateSubscriber implements f_2<CSDeviceInfo> {
    final WorkStateStarter starter;
    final CSDeviceInfo info;

    WorkStateSubscriber(WorkStateStarter starter, CSDeviceInfo info) {
        this.starter = starter;
        this.info = info;
    }

    @Override
    public void subscribe(e_2<CSDeviceInfo> emitter) throws Exception {
        // Shares connectListener with the version step, whose function removes it before fetching.
        // It is added before the command so the 3 s reply is not missed.
        starter.controller.connectListener = new WorkStateListener(this, emitter);
        DraraLorManager.getInstance().addListener(starter.controller.connectListener);
        ZFGetWorkStateCmd cmd = new ZFGetWorkStateCmd();
        DraraLorManager.getInstance().sendCmd(cmd, 3000);
    }
}

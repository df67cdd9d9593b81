/*
 * Reads the device firmware version during an update. subscribe reports progress 2 of 100 and
 * installs a VersionResponseListener as the shared updateListener. While isUpgrading is set, it
 * registers the listener and sends ZFGetVersionCmd with a 3000 ms timeout.
 */
package com.draralor.device.update;

import com.draralor.bean.protocol.zf1.bean.cmd.common.ZFGetVersionCmd;
import com.draralor.network.bean.CSUpdateProcessBean;
import com.draralor.three.sdk.DraraLorManager;
import com.draralor.utils.CSLOG;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

class VersionEmitter implements ObservableOnSubscribe<Integer> {

    private final VersionStep step;

    VersionEmitter(VersionStep step) {
        this.step = step;
    }

    @Override
    public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
        CSLOG.d(DeviceController.TAG, "准备获取设备版本号");
        step.controller.notifyUpdateProgress(step.listener, new CSUpdateProcessBean(2, 100
                , "准备获取设备版本号", 0, null));
        step.controller.updateListener = new VersionResponseListener(this, emitter);
        if (step.controller.isUpgrading) {
            DraraLorManager.getInstance().addListener(step.controller.updateListener);
            ZFGetVersionCmd cmd = new ZFGetVersionCmd();
            DraraLorManager.getInstance().sendCmd(cmd, 3000L);
        } else {
            emitter.onComplete();
        }
    }

}

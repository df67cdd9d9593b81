/*
 * Reads the device's serial-number license during an update. subscribe reports progress 5 of 100
 * and installs a LicenseResponseListener as the shared updateListener. While isUpgrading is set,
 * it registers the listener and sends ZFGetLicenseCmd with a 5000 ms timeout.
 */
package com.draralor.device.update;

import com.draralor.bean.protocol.zf1.bean.cmd.license.ZFGetLicenseCmd;
import com.draralor.network.bean.CSUpdateProcessBean;
import com.draralor.three.sdk.DraraLorManager;
import com.draralor.utils.CSLOG;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

class LicenseEmitter implements ObservableOnSubscribe<Integer> {

    private final LicenseStep step;

    LicenseEmitter(LicenseStep step) {
        this.step = step;
    }

    @Override
    public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
        CSLOG.d(DeviceController.TAG, "准备获取设备序列号");
        step.controller.notifyUpdateProgress(step.listener, new CSUpdateProcessBean(5, 100,
                "准备获取设备序列号", 0, null));
        step.controller.updateListener = new LicenseResponseListener(this, emitter);
        if (step.controller.isUpgrading) {
            DraraLorManager.getInstance().addListener(step.controller.updateListener);
            ZFGetLicenseCmd cmd = new ZFGetLicenseCmd();
            DraraLorManager.getInstance().sendCmd(cmd, 5000L);
        } else {
            emitter.onComplete();
        }
    }

}

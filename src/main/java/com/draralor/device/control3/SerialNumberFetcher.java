/*
 * On subscription, reports 5% progress and stores a SerialNumberListener for this emitter in the
 * manager's updateListener. While the upgrade is active, it registers that listener and sends a
 * license query with a 5000 ms timeout. If the upgrade was stopped, it completes at once without
 * emitting.
 */
package com.draralor.device.control3;

import com.draralor.bean.protocol.zf1.bean.cmd.license.ZFGetLicenseCmd;
import com.draralor.network.bean.CSUpdateProcessBean;
import com.draralor.three.sdk.DraraLorManager;
import com.draralor.utils.CSLOG;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

class SerialNumberFetcher
        implements ObservableOnSubscribe<Integer> {
    final SerialNumberStep step;

    SerialNumberFetcher(SerialNumberStep step) {
        this.step = step;
    }

    @Override
    public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
        CSLOG.d(DeviceControlManager.LOG_TAG, "准备获取设备序列号");
        step.manager.notifyUpdateProgress(step.listener, new CSUpdateProcessBean(5, 100, "准备获取设备序列号", 0, null));
        step.manager.updateListener = new SerialNumberListener(this, emitter);
        if (step.manager.isUpgrading) {
            DraraLorManager.getInstance().addListener(step.manager.updateListener);
            DraraLorManager.getInstance().sendCmd(new ZFGetLicenseCmd(), 5000L);
        } else {
            //主动停止升级
            emitter.onComplete();
        }
    }
}

/*
 * On subscription, reports progress stage 2 of 100 and stores a new WorkStateListener in
 * controller.updateListener. While controller.isUpgrading holds, it registers the listener and
 * sends the work-state command with a 3000 ms timeout. Otherwise the stream completes with no
 * value, but the listener is still stored, so the next step's removal finds it.
 */
package com.draralor.device.control5;

import com.draralor.bean.protocol.zf1.bean.cmd.common.ZFGetWorkStateCmd;
import com.draralor.network.bean.CSUpdateProcessBean;
import com.draralor.three.sdk.DraraLorManager;
import com.draralor.utils.CSLOG;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

class WorkStateSubscriber implements ObservableOnSubscribe<Integer> {

    final WorkStateStep step;

    WorkStateSubscriber(WorkStateStep step) {
        this.step = step;
    }

    @Override
    public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
        CSLOG.d(DeviceCommandController.TAG, "准备获取设备状态");
        step.controller.notifyUpdateProgress(step.listener, new CSUpdateProcessBean(
                2, 100, "准备获取设备状态",
                0, null));
        step.controller.updateListener = new WorkStateListener(this, emitter);
        if (step.controller.isUpgrading) {
            DraraLorManager.getInstance()
                    .addListener(step.controller.updateListener);

            ZFGetWorkStateCmd versionCmd = new ZFGetWorkStateCmd();
            DraraLorManager.getInstance().sendCmd(versionCmd, 3000L);
        } else {
            emitter.onComplete();
        }
    }
}

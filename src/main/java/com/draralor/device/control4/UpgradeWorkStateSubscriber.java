/*
 * Runs the work-state step of an upgrade when subscribed. It reports progress to the step's
 * listener, creates an UpgradeWorkStateListener for this emitter, and stores it as the
 * controller's iapListener. It then sends the work-state query only while an update is running,
 * and the listener decides the outcome.
 */
package com.draralor.device.control4;

import com.draralor.bean.protocol.zf1.bean.cmd.common.ZFGetWorkStateCmd;
import com.draralor.network.bean.CSUpdateProcessBean;
import com.draralor.three.sdk.DraraLorManager;
import com.draralor.utils.CSLOG;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

class UpgradeWorkStateSubscriber implements ObservableOnSubscribe<Integer> {
    final WorkStateStep step;
    UpgradeWorkStateSubscriber(WorkStateStep step) {
        this.step = step;
    }

    @Override
    public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
        CSLOG.d(DeviceCommandController.TAG, "准备获取设备状态");
        // Reports 2 percent with state 0, the same value the version step reports.
        step.controller.notifyProgress(step.listener,(new CSUpdateProcessBean(2, 100, "准备获取设备状态", 0,null)));

        // Stored even when nothing is sent, so iapListener always points to the listener of the
        // latest subscription.
        step.controller.iapListener = new UpgradeWorkStateListener(this,emitter);
        // When isUpdating is false the step completes without emitting, so later steps receive no
        // value.
        if (step.controller.isUpdating) {
            DraraLorManager.getInstance().addListener(step.controller.iapListener);
            // Sent after the listener is added, so the reply finds a registered listener. The
            // timeout is 3000 ms.
            DraraLorManager.getInstance().sendCmd(new ZFGetWorkStateCmd(), 3000L);
        } else {
            emitter.onComplete();
        }
    }
}

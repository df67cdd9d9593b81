/*
 * On subscription, reports a progress update, installs a DeviceVersionListener as the controller's
 * iapListener, and sends a version command only while the controller is updating.
 */
package com.draralor.device.control4;

import com.draralor.bean.protocol.zf1.bean.cmd.common.ZFGetVersionCmd;
import com.draralor.network.bean.CSUpdateProcessBean;
import com.draralor.three.sdk.DraraLorManager;
import com.draralor.utils.CSLOG;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

class DeviceVersionSubscriber implements ObservableOnSubscribe<Integer> {

    final DeviceVersionStep step;

    DeviceVersionSubscriber(DeviceVersionStep step) {
        this.step = step;
    }

    @Override
    public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
        CSLOG.d(DeviceCommandController.TAG, "准备获取设备版本号");
        step.controller.notifyProgress(step.listener,(new CSUpdateProcessBean(2, 100, "准备获取设备版本号", 0,null)));
        // It is stored on the controller so the next step can unregister it.
        step.controller.iapListener = new DeviceVersionListener(this,emitter);
        if (step.controller.isUpdating) {
            // The listener is added before the command is sent so a fast reply is not missed; 3000
            // is the command's timeout.
            DraraLorManager.getInstance().addListener(step.controller.iapListener);
            DraraLorManager.getInstance().sendCmd(new ZFGetVersionCmd(), 3000L);
        } else {
            // With no update in progress, the stream completes without emitting a value.
            emitter.onComplete();
        }
    }
}

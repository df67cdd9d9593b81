/*
 * Subscribing stores a new WorkStateListener as controller.connectListener, registers it with
 * DraraLorManager, and sends ZFGetWorkStateCmd with a three-second timeout; the listener emits
 * info once the device answers.
 */
package com.draralor.device.control2;

import com.draralor.bean.device.CSDeviceInfo;
import com.draralor.bean.protocol.zf1.bean.cmd.common.ZFGetWorkStateCmd;
import com.draralor.three.sdk.DraraLorManager;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

class WorkStateSubscriber implements ObservableOnSubscribe<CSDeviceInfo> {
    final DeviceController.WorkStateStarter starter;
    final CSDeviceInfo info;

    WorkStateSubscriber(DeviceController.WorkStateStarter starter, CSDeviceInfo info) {
        this.starter = starter;
        this.info = info;
    }

    @Override
    public void subscribe(ObservableEmitter<CSDeviceInfo> emitter) throws Exception {
        // VersionFetchFunction.apply removes whatever connectListener holds, which can be this
        // listener.
        starter.controller.connectListener = new WorkStateListener(this, emitter);
        DraraLorManager.getInstance().addListener(starter.controller.connectListener);
        ZFGetWorkStateCmd cmd = new ZFGetWorkStateCmd();
        DraraLorManager.getInstance().sendCmd(cmd, 3000);
    }
}

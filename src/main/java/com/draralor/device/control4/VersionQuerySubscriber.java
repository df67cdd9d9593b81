/*
 * On subscription, registers a VersionQueryListener as the controller's syncTimeListener and sends
 * one version command with a 4000 timeout.
 */
package com.draralor.device.control4;

import com.draralor.bean.device.CSDeviceInfo;
import com.draralor.bean.protocol.zf1.bean.cmd.common.ZFGetVersionCmd;
import com.draralor.three.sdk.DraraLorManager;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

class VersionQuerySubscriber implements  ObservableOnSubscribe<CSDeviceInfo>{
    final VersionQueryStep step;
    final CSDeviceInfo info;

    VersionQuerySubscriber(VersionQueryStep step,CSDeviceInfo info) {
        this.step = step;
        this.info = info;
    }
    @Override
    public void subscribe(ObservableEmitter<CSDeviceInfo> emitter) throws Exception {
        // Storing it on the controller lets the next VersionQueryStep unregister it. Unlike the
        // device version query, this command is sent whether or not an update is running.
        step.controller.syncTimeListener = new VersionQueryListener(this,emitter);
        DraraLorManager.getInstance().addListener(step.controller.syncTimeListener);
        DraraLorManager.getInstance().sendCmd(new ZFGetVersionCmd(), 4000L);
    }
}

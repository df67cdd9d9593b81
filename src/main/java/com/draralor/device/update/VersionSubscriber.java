/*
 * On subscription, installs a VersionListener as controller.connectListener, registers it with the
 * manager and sends ZFGetVersionCmd with a 4000 timeout. The listener then emits the result.
 * Registering before sending lets even a fast answer reach it.
 */
package com.draralor.device.update;

import com.draralor.bean.device.CSDeviceInfo;
import com.draralor.bean.protocol.zf1.bean.cmd.common.ZFGetVersionCmd;
import com.draralor.three.sdk.DraraLorManager;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

class VersionSubscriber implements ObservableOnSubscribe<CSDeviceInfo> {
    final VersionFetch versionFetch;
    final CSDeviceInfo deviceInfo;

    VersionSubscriber(VersionFetch versionFetch, CSDeviceInfo deviceInfo) {
        this.versionFetch = versionFetch;
        this.deviceInfo = deviceInfo;
    }

    @Override
    public void subscribe(ObservableEmitter<CSDeviceInfo> emitter) throws Exception {
        versionFetch.controller.connectListener = new VersionListener(this, emitter);
        DraraLorManager.getInstance().addListener(versionFetch.controller.connectListener);
        DraraLorManager.getInstance().sendCmd(new ZFGetVersionCmd(), 4000);
    }
}

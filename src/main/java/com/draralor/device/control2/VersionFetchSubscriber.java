/*
 * Subscribing registers a VersionFetchListener as controller.connectListener and sends
 * ZFGetVersionCmd with a five-second timeout; the listener emits the result.
 */
package com.draralor.device.control2;

import com.draralor.bean.device.CSDeviceInfo;
import com.draralor.bean.protocol.zf1.bean.cmd.common.ZFGetVersionCmd;
import com.draralor.three.sdk.DraraLorManager;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

class VersionFetchSubscriber implements ObservableOnSubscribe<CSDeviceInfo> {
    final VersionFetchFunction function;
    /**
     * Device info the listener updates with the version and then emits.
     */
    final CSDeviceInfo info;

    VersionFetchSubscriber(VersionFetchFunction function, CSDeviceInfo info) {
        this.function = function;
        this.info = info;
    }

    @Override
    public void subscribe(ObservableEmitter<CSDeviceInfo> emitter) throws Exception {
        // Registered before the command is sent so the reply finds it, and stored so a later apply
        // can remove it.
        function.controller.connectListener = new VersionFetchListener(this, emitter);
        DraraLorManager.getInstance().addListener(function.controller.connectListener);
        ZFGetVersionCmd cmd = new ZFGetVersionCmd();
        DraraLorManager.getInstance().sendCmd(cmd, 5000);
    }
}

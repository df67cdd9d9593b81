/*
 * On subscription, creates a DeviceVersionListener tied to this emitter and stores it in the
 * manager's connectListener, where the next DeviceInfoStep can unregister it. It then registers
 * the listener and sends a version command with a 4000 ms timeout; the listener drives the emitter
 * from then on.
 */
package com.draralor.device.control3;

import com.draralor.bean.device.CSDeviceInfo;
import com.draralor.bean.protocol.zf1.bean.cmd.common.ZFGetVersionCmd;
import com.draralor.three.sdk.DraraLorManager;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

class DeviceVersionFetcher
        implements ObservableOnSubscribe<CSDeviceInfo> {
    final DeviceInfoStep step;
    final CSDeviceInfo   info;

    DeviceVersionFetcher(DeviceInfoStep step, CSDeviceInfo info) {
        this.step = step;
        this.info = info;
    }

    @Override
    public void subscribe(ObservableEmitter<CSDeviceInfo> emitter) throws Exception {
        step.manager.connectListener = new DeviceVersionListener(this, emitter);
        // Registering before sending puts the listener in place before any reply can arrive.
        DraraLorManager.getInstance().addListener(step.manager.connectListener);
        DraraLorManager.getInstance().sendCmd(new ZFGetVersionCmd(), 4000L);
    }
}

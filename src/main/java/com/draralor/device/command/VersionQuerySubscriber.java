/*
 * Sends the version query when subscribed, with a VersionQueryListener stored as the commander's
 * syncTimeListener and registered first so the reply reaches it; unlike VersionCheckSubscriber it
 * does not check commander.updating.
 */
package com.draralor.device.command;

import com.draralor.bean.device.CSDeviceInfo;
import com.draralor.bean.protocol.zf1.bean.cmd.common.ZFGetVersionCmd;
import com.draralor.three.sdk.DraraLorManager;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

class VersionQuerySubscriber implements ObservableOnSubscribe<CSDeviceInfo> {
    final VersionQueryMapper mapper;
    final CSDeviceInfo info;

    VersionQuerySubscriber(VersionQueryMapper mapper, CSDeviceInfo info) {
        this.mapper = mapper;
        this.info = info;
    }

    @Override
    public void subscribe(ObservableEmitter<CSDeviceInfo> emitter) throws Exception {
        mapper.commander.syncTimeListener = new VersionQueryListener(this,emitter);
        // 设置接收
        DraraLorManager.getInstance().addListener(mapper.commander.syncTimeListener);
        // 发送指令
        DraraLorManager.getInstance().sendCmd(new ZFGetVersionCmd(), 4000L);
    }
}

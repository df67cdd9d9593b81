/*
 * Starts one version request. A new VersionCmdListener is stored in the operator's
 * syncTimeListener and registered before ZFGetVersionCmd is sent with a 4000 ms timeout, so the
 * reply has a listener waiting. If sendCmd throws, Observable.create passes the exception to
 * onError.
 */
package com.draralor.device.control4;

import com.draralor.bean.device.CSDeviceInfo;
import com.draralor.bean.protocol.zf1.bean.cmd.common.ZFGetVersionCmd;
import com.draralor.three.sdk.DraraLorManager;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

/**
 * 开始获取版本号
 */

class VersionSubscriber implements ObservableOnSubscribe<CSDeviceInfo> {

    final VersionRequestMapper mapper;
    final CSDeviceInfo deviceInfo;

    VersionSubscriber(VersionRequestMapper mapper, CSDeviceInfo deviceInfo) {
        this.mapper = mapper;
        this.deviceInfo = deviceInfo;
    }

    @Override
    public void subscribe(ObservableEmitter<CSDeviceInfo> emitter) throws Exception {
        //添加指令回调监听
        mapper.operator.syncTimeListener = new VersionCmdListener(this, emitter);
        DraraLorManager.getInstance().addListener(mapper.operator.syncTimeListener);
        //发送获取版本号指令
        DraraLorManager.getInstance().sendCmd(new ZFGetVersionCmd(), 4000L);
    }
}

/*
 * Starts one work-state request. A new WorkStateListener replaces the operator's syncTimeListener
 * and is registered before ZFGetWorkStateCmd goes out with a 3000 ms timeout, the same timeout the
 * listener uses for its single retry.
 */
package com.draralor.device.control4;

import com.draralor.bean.device.CSDeviceInfo;
import com.draralor.bean.protocol.zf1.bean.cmd.common.ZFGetWorkStateCmd;
import com.draralor.three.sdk.DraraLorManager;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

/**
 * 开始获取工作状态
 */

class WorkStateSubscriber implements ObservableOnSubscribe<CSDeviceInfo> {

    final WorkStateMapper mapper;
    final CSDeviceInfo deviceInfo;

    WorkStateSubscriber(WorkStateMapper mapper, CSDeviceInfo deviceInfo) {
        this.mapper = mapper;
        this.deviceInfo = deviceInfo;
    }

    @Override
    public void subscribe(ObservableEmitter<CSDeviceInfo> emitter) throws Exception {
        //添加指令回调监听
        mapper.operator.syncTimeListener = new WorkStateListener(this, emitter);
        DraraLorManager.getInstance().addListener(mapper.operator.syncTimeListener);
        //发送获取状态指令
        DraraLorManager.getInstance().sendCmd(new ZFGetWorkStateCmd(), 3000L);
    }
}

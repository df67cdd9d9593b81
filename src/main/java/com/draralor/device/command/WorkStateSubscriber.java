/*
 * Runs on each subscription: it registers a fresh WorkStateCmdListener bound to the emitter, then
 * sends a get-work-state command with 3000L as its second argument.
 */
package com.draralor.device.command;

import com.draralor.bean.device.CSDeviceInfo;
import com.draralor.bean.protocol.zf1.bean.cmd.common.ZFGetWorkStateCmd;
import com.draralor.three.sdk.DraraLorManager;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

class WorkStateSubscriber implements ObservableOnSubscribe<CSDeviceInfo> {
    final CSDeviceInfo info;
    final WorkStateStarter starter;
    WorkStateSubscriber(WorkStateStarter starter, CSDeviceInfo info){
        this.starter = starter;
        this.info = info;
    }
    @Override
    public void subscribe(ObservableEmitter<CSDeviceInfo> e) throws Exception {
        //注册工作状态命令监听
        starter.commander.syncTimeListener = new WorkStateCmdListener(this, e);
        DraraLorManager.getInstance().addListener(starter.commander.syncTimeListener);
        //发送获取工作状态命令
        DraraLorManager.getInstance().sendCmd(new ZFGetWorkStateCmd(),3000L);
    }
}

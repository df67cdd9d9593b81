/*
 * Starts the update by asking the device for its version. It reports 2 of 100 with state 0, and
 * while an update is running registers a VersionCheckListener as the commander's updateListener
 * and sends the query; the listener's reply finishes the stream, or it completes at once when no
 * update runs.
 */
package com.draralor.device.command;

import com.draralor.bean.protocol.zf1.bean.cmd.common.ZFGetVersionCmd;
import com.draralor.network.bean.CSUpdateProcessBean;
import com.draralor.network.bean.CSUpdateProcessMultiFileBean;
import com.draralor.three.sdk.DraraLorManager;
import com.draralor.utils.CSLOG;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

class VersionCheckSubscriber implements ObservableOnSubscribe<Integer> {
    final ListenerRemover remover;

    VersionCheckSubscriber(ListenerRemover remover) {
        this.remover = remover;
    }

    @Override
    public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
        CSLOG.d(DeviceCommander.TAG, "准备获取设备版本号");
        remover.commander.notifyUpdateProgress(remover.listener, new CSUpdateProcessBean(2, 100, "准备获取设备版本号", 0, (CSUpdateProcessMultiFileBean) null));
        // Stored on the commander so later steps can remove it.
        remover.commander.updateListener = new VersionCheckListener(this,emitter);
        if (remover.commander.updating) {
            // 设置接收
            DraraLorManager.getInstance().addListener(remover.commander.updateListener);
            // 发送指令
            DraraLorManager.getInstance().sendCmd(new ZFGetVersionCmd(), 3000L);
        }else{
            emitter.onComplete();
        }

    }
}

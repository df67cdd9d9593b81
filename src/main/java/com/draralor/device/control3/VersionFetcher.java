/*
 * On subscription, reports 2% progress and stores a VersionListener for this emitter in the
 * manager's updateListener. While the upgrade is active, it registers that listener and sends a
 * version command with a 3000 ms timeout. When the upgrade has been stopped, it completes without
 * emitting, so this observable yields no value.
 */
package com.draralor.device.control3;

import com.draralor.bean.protocol.zf1.bean.cmd.common.ZFGetVersionCmd;
import com.draralor.network.bean.CSUpdateProcessBean;
import com.draralor.three.sdk.DraraLorManager;
import com.draralor.utils.CSLOG;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

class VersionFetcher
        implements ObservableOnSubscribe<Integer> {
    final VersionFetchStep step;

    VersionFetcher(VersionFetchStep step) {
        this.step = step;
    }

    @Override
    public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
        CSLOG.d(DeviceControlManager.LOG_TAG, "准备获取设备版本号");
        step.manager.notifyUpdateProgress(step.listener, new CSUpdateProcessBean(2, 100, "准备获取设备版本号", 0, null));
        step.manager.updateListener = new VersionListener(this, emitter);
        if (step.manager.isUpgrading) {
            DraraLorManager.getInstance().addListener(step.manager.updateListener);
            DraraLorManager.getInstance().sendCmd(new ZFGetVersionCmd(), 3000L);
        } else {
            //主动停止升级
            emitter.onComplete();
        }
    }
}

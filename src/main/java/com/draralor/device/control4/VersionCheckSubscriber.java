/*
 * Begins the upgrade's version check. It reports 2% progress and installs a VersionCheckListener
 * as updateFileListener; while upgrading, it registers that listener and sends ZFGetVersionCmd
 * with a 3000 ms timeout. When not upgrading, the listener is stored but never registered, and the
 * stream completes with no item.
 */
package com.draralor.device.control4;

import com.draralor.bean.protocol.zf1.bean.cmd.common.ZFGetVersionCmd;
import com.draralor.network.bean.CSUpdateProcessBean;
import com.draralor.three.sdk.DraraLorManager;
import com.draralor.utils.CSLOG;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

/**
 * 开始获取设备版本号
 */

class VersionCheckSubscriber implements ObservableOnSubscribe<Integer> {

    final VersionCheckMapper mapper;


    VersionCheckSubscriber(VersionCheckMapper mapper) {
        this.mapper = mapper;
    }
    @Override
    public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
        //通知进度
        CSLOG.d(DeviceOperatorImpl.TAG, "准备获取设备版本号");
        mapper.operator.notifyProgress(mapper.listener, new CSUpdateProcessBean(
                2,
                100, "准备获取设备版本号",
                0, null));
        // The listener is stored before the check, so the next step's removeListener sees this
        // instance in either branch.
        mapper.operator.updateFileListener = new VersionCheckListener(this, emitter);
        // 检测版本号
        if (mapper.operator.isUpgrading) {
            //添加获取版本号指令监听
            DraraLorManager.getInstance().addListener(mapper.operator.updateFileListener);
            //获取设备版本号
            DraraLorManager.getInstance().sendCmd(new ZFGetVersionCmd(), 3000L);
        } else {
            emitter.onComplete();
        }
    }
}

/*
 * On each subscription, reports a progress step to the update listener and puts a new
 * VersionCmdListener, bound to this subscription's emitter, on the operator. It then either asks
 * the device for its version or, when the operator is not updating, completes at once with no
 * value.
 */
package com.draralor.device.control;

import com.draralor.bean.protocol.zf1.bean.cmd.common.ZFGetVersionCmd;
import com.draralor.network.bean.CSUpdateProcessBean;
import com.draralor.three.sdk.DraraLorManager;
import com.draralor.utils.CSLOG;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

class VersionFetchSource implements ObservableOnSubscribe<Integer> {

    final VersionUpdateFlatMapper flatMapper;

    VersionFetchSource(VersionUpdateFlatMapper flatMapper) {
        this.flatMapper = flatMapper;
    }

    @Override
    public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
        CSLOG.d(DeviceOperatorImpl.TAG, "准备获取设备版本号");
        flatMapper.operator.notifyUpdateProgress(flatMapper.listener, new CSUpdateProcessBean(2, 100,
                "准备获取设备版本号", 0, null));
        flatMapper.operator.updateListener = new VersionCmdListener(VersionFetchSource.this, emitter);
        if (flatMapper.operator.updating) {
            // Registering before sending lets the listener receive the reply to this command.
            DraraLorManager.getInstance().addListener(flatMapper.operator.updateListener);
            DraraLorManager.getInstance().sendCmd(new ZFGetVersionCmd(), 3000L);
        } else {
            emitter.onComplete();
        }
    }
}

/*
 * On subscription, installs a WorkStateListener as controller.connectListener and registers it
 * with the manager. It then sends ZFGetWorkStateCmd with a 3000 timeout. The listener is
 * registered first so an early answer still reaches it, and it takes the field over from the
 * listener that WorkStateFetch removed.
 */
package com.draralor.device.update;

import com.draralor.bean.device.CSDeviceInfo;
import com.draralor.bean.protocol.zf1.bean.cmd.common.ZFGetWorkStateCmd;
import com.draralor.three.sdk.DraraLorManager;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

class WorkStateSubscriber implements ObservableOnSubscribe<CSDeviceInfo> {
    final WorkStateFetch workStateFetch;
    final CSDeviceInfo deviceInfo;

    WorkStateSubscriber(WorkStateFetch workStateFetch, CSDeviceInfo deviceInfo) {
        this.workStateFetch = workStateFetch;
        this.deviceInfo = deviceInfo;
    }

    @Override
    public void subscribe(ObservableEmitter<CSDeviceInfo> emitter) throws Exception {
        workStateFetch.controller.connectListener = new WorkStateListener(this, emitter);
        DraraLorManager.getInstance().addListener(workStateFetch.controller.connectListener);
        DraraLorManager.getInstance().sendCmd(new ZFGetWorkStateCmd(), 3000);
    }
}

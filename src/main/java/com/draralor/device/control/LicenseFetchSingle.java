/*
 * Runs when the license-fetch step is subscribed. It reports 5 percent and stores a
 * LicenseFetchListener as the operator's updateListener. Only while the operator's updating flag
 * is set does it register that listener and send ZFGetLicenseCmd with a 5000 ms timeout, after
 * which the listener ends the stream.
 */
package com.draralor.device.control;

import com.draralor.bean.protocol.zf1.bean.cmd.license.ZFGetLicenseCmd;
import com.draralor.network.bean.CSUpdateProcessBean;
import com.draralor.three.sdk.DraraLorManager;
import com.draralor.utils.CSLOG;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

class LicenseFetchSingle implements ObservableOnSubscribe<Integer> {
    final LicenseFetchFlatMapFunc parent;
    LicenseFetchSingle(LicenseFetchFlatMapFunc parent) {
        this.parent=parent;
    }

    @Override
    public void subscribe(final ObservableEmitter<Integer> emitter) throws Exception {
        CSLOG.d(DeviceOperatorImpl.TAG, "准备获取设备序列号");
        parent.operator.notifyUpdateProgress(parent.listener, new CSUpdateProcessBean(5,
                100, "准备获取设备序列号",
                0, null));
        parent.operator.updateListener = new LicenseFetchListener(this, emitter);
        if (parent.operator.updating) {
            DraraLorManager.getInstance().addListener(parent.operator.updateListener);
            DraraLorManager.getInstance().sendCmd(new ZFGetLicenseCmd(), 5000);
        } else {
            // When not updating, the stream completes with no item, so nothing reaches the next
            // flat-map; the listener was created but never registered.
            emitter.onComplete();
        }
    }


}

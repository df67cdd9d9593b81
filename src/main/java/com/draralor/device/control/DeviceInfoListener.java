/*
 * Receives command callbacks for the device-info low power exit, runs its resend loop and ends the
 * stream of the DeviceInfoSingle it belongs to.
 */
package com.draralor.device.control;

import com.draralor.bean.CSNoInitException;
import com.draralor.bean.protocol.zf1.bean.cmd.measure.ZFLowPowerCmd;
import com.draralor.network.bean.CSOkHttpError;
import com.draralor.sdk.listener.CSCmdListener;
import com.draralor.three.sdk.DraraLorManager;

import io.reactivex.ObservableEmitter;

class DeviceInfoListener implements CSCmdListener {
    final ObservableEmitter emitter;
    final DeviceInfoSingle parent;
    DeviceInfoListener(DeviceInfoSingle single, ObservableEmitter emitter) {
        this.parent=single;
        this.emitter=emitter;
    }

    @Override
    public void onError(int cmdType, int errCode, String errMsg) {
        // Only command types 114 and 226 are handled; callbacks for other commands also reach this
        // listener and are ignored. The counter lives on the parent, so after the first send and
        // three resends the fourth error fails the stream: retryCount goes 0, 1, 2, 3, then the
        // next error emits CSOkHttpError.
        if (114 == cmdType
                || 226 == cmdType) {
            if (parent.retryCount >= 3) {
                emitter.onError(new CSOkHttpError(errCode, errMsg));
            }
            else {
                parent.retryCount++;
                try {
                    // Resent with a 2000 ms timeout, longer than the first attempt; a
                    // CSNoInitException is only printed, so this path emits nothing.
                    DraraLorManager.getInstance().sendCmd(new ZFLowPowerCmd(0), 2000);
                } catch (CSNoInitException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onSuccess(int cmdType, Object object) {
        // Success on type 226 emits the unchanged info the parent was built with, then completes.
        if (226 == cmdType) {
            emitter.onNext(parent.info);
            emitter.onComplete();
        }
    }
}

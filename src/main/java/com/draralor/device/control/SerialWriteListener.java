/*
 * Handles the low power exit sent before the serial number is written back, and ends the step with
 * the same 92 percent item whether the command succeeds or the resends run out.
 */
package com.draralor.device.control;

import com.draralor.bean.CSNoInitException;
import com.draralor.bean.protocol.zf1.bean.cmd.measure.ZFLowPowerCmd;
import com.draralor.network.bean.CSUpdateProcessBean;
import com.draralor.sdk.listener.CSCmdListener;
import com.draralor.three.sdk.DraraLorManager;

import io.reactivex.ObservableEmitter;

class SerialWriteListener implements CSCmdListener {
    final SerialWriteSingle parent;
    final ObservableEmitter emitter;
    SerialWriteListener(SerialWriteSingle single, ObservableEmitter emitter) {
        this.parent=single;
        this.emitter=emitter;
    }

    @Override
    public void onError(int cmdtype, int errorCode, String errorMsg) {
        // Unlike DeviceInfoListener, running out of resends does not fail the stream. After the
        // first send and three 2000 ms resends (retryCount 0 to 3), the fourth error still emits
        // 92 percent and completes.
        if (114 == cmdtype
                || 226 == cmdtype) {
            if (parent.retryCount >= 3) {
                emitter.onNext(new CSUpdateProcessBean(92, 100, "准备回写", 2, null));
                emitter.onComplete();
            } else {
                parent.retryCount++;
                try {
                    DraraLorManager.getInstance().sendCmd(new ZFLowPowerCmd(0), 2000);
                } catch (CSNoInitException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onSuccess(int cmdtype, Object object) {
        if (226 == cmdtype) {
            emitter.onNext(new CSUpdateProcessBean(92, 100, "准备回写", 2, null));
            emitter.onComplete();
        }
    }
}

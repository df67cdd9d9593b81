/*
 * Starts a file upload on subscription. It records the file length on the controller, installs a
 * FirmwareSendListener, announces the transfer with an overall timeout, and sends the first block.
 * FirmwareSendListener sends each later block as the one before it is acknowledged.
 */
package com.draralor.device.control4;

import com.draralor.bean.protocol.zf1.bean.cmd.update.TW1CpressIapFileDataCmd;
import com.draralor.bean.protocol.zf1.bean.cmd.update.ZFR1CpressIapOverCmd;
import com.draralor.network.bean.CSOkHttpError;
import com.draralor.network.bean.CSUpdateProcessBean;
import com.draralor.three.sdk.DraraLorManager;
import com.draralor.utils.CSLOG;
import com.draralor.utils.file.CSFileUtils;

import java.io.File;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

class FirmwareSendSubscriber implements ObservableOnSubscribe<CSUpdateProcessBean> {
    final FirmwareSendStep step;
    int progressIndex;

    FirmwareSendSubscriber(FirmwareSendStep step) {
        this.step = step;
        progressIndex = 0;
    }


    @Override
    public void subscribe(ObservableEmitter<CSUpdateProcessBean> emitter) throws Exception {
        CSLOG.d(DeviceCommandController.TAG, step.device.getFilename() + "文件地址" + step.device.getRealFilePath());
        File file = new File(step.device.getRealFilePath());

        //文件长度默认为其本身长度
        step.controller.lastRetryTime = file.length();

        // File.length() returns 0 for a missing file, so both missing and empty files fail with
        // 3137 before any listener is installed.
        if (step.controller.lastRetryTime <= 0) {
            emitter.onError(new CSOkHttpError(3137, step.device.getFilename() + "文件不存在"));
            return;
        }
        step.controller.iapListener = new FirmwareSendListener(this, emitter, file);
        if (step.controller.isUpdating) {
            //按每包240字节计算总包数
            step.controller.lastSyncTime = 0;
            long size = step.controller.lastRetryTime / TW1CpressIapFileDataCmd.MAX_FILE_DATA_LENGTH_RK;
            if (0 != (step.controller.lastRetryTime % TW1CpressIapFileDataCmd.MAX_FILE_DATA_LENGTH_RK)) {
                size++;
            }
            DraraLorManager.getInstance().addListener(step.controller.iapListener);
            // The timeout grows with the packet count at 1000 per packet, so 11 packets give
            // 11000.
            DraraLorManager.getInstance().sendCmdOnlyByTimeOut(new ZFR1CpressIapOverCmd(), size * 1000);
            // The flag is read again after sending; if the update has stopped, no block is sent.
            if (!step.controller.isUpdating) {
                emitter.onComplete();
            } else {
                step.controller.pendingCount = 1;
                // The first block, from offset 0, is sent as index 1 with a 4000 timeout, and the
                // offset then moves one block ahead for the listener.
                DraraLorManager.getInstance().sendCmd(new TW1CpressIapFileDataCmd(CSFileUtils.getRkBlockCrc(step.controller.lastSyncTime, file, TW1CpressIapFileDataCmd.MAX_FILE_DATA_LENGTH_RK), step.controller.pendingCount), 4000L);
                step.controller.lastSyncTime = step.controller.lastSyncTime + TW1CpressIapFileDataCmd.MAX_FILE_DATA_LENGTH_RK;
            }

        } else {
            emitter.onComplete();
        }

    }
}

/*
 * Starts sending one firmware file when the stream is subscribed. It stores the file length in
 * controller.lastEventTime and installs a FirmwareBlockListener as controller.updateListener. It
 * then resets the offset and packet counter, sends ZFR1CpressIapOverCmd and sends the first block;
 * the listener sends every later block as answers arrive. A missing or empty file fails at once
 * with code 3137, and a controller that is not upgrading completes without sending.
 */
package com.draralor.device.update;

import com.draralor.bean.protocol.zf1.bean.cmd.update.TW1CpressIapFileDataCmd;
import com.draralor.bean.protocol.zf1.bean.cmd.update.ZFR1CpressIapOverCmd;
import com.draralor.network.bean.CSOkHttpError;
import com.draralor.network.bean.CSUpdateProcessBean;
import com.draralor.three.sdk.DraraLorManager;
import com.draralor.utils.CSLOG;
import com.draralor.utils.file.CSFileUtils;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.io.File;

class FirmwareSubscriber implements ObservableOnSubscribe<CSUpdateProcessBean> {
    final FirmwareSend firmwareSend;

    int sentCount;

    FirmwareSubscriber(FirmwareSend firmwareSend) {
        this.firmwareSend = firmwareSend;
        this.sentCount = 0;
    }

    @Override
    public void subscribe(ObservableEmitter<CSUpdateProcessBean> emitter) throws Exception {
        CSLOG.d(DeviceController.TAG, firmwareSend.device.getFilename() + "文件地址" + firmwareSend.device.getRealFilePath());
        File file = new File(firmwareSend.device.getRealFilePath());
        firmwareSend.controller.lastEventTime = file.length();

        // File.length() returns 0 for a file that does not exist, so this check catches both a
        // missing and an empty file.
        if (firmwareSend.controller.lastEventTime <= 0) {
            emitter.onError(new CSOkHttpError(3137, firmwareSend.device.getFilename() + "文件不存在"));
            return;
        }

        // The listener is stored even when not upgrading, so the next step can remove it; it is
        // registered with the manager only in the branch below.
        firmwareSend.controller.updateListener = new FirmwareBlockListener(this, emitter, file);
        if (firmwareSend.controller.isUpgrading) {
            // Start from the beginning of the file
            firmwareSend.controller.lastSyncTime = 0;
            firmwareSend.controller.retryCount = 0;
            // Packet count, rounded up the same way the listener does it; a 1000-byte file gives
            // 5, so the command below gets a timeout argument of 5000.
            long ptk = firmwareSend.controller.lastEventTime / TW1CpressIapFileDataCmd.MAX_FILE_DATA_LENGTH;
            if (0 != (firmwareSend.controller.lastEventTime % TW1CpressIapFileDataCmd.MAX_FILE_DATA_LENGTH)) {
                ptk = ptk + 1;
            }
            // Registered before any command goes out, so an early answer still reaches it.
            DraraLorManager.getInstance().addListener(firmwareSend.controller.updateListener);
            DraraLorManager.getInstance().sendCmdOnlyByTimeOut(new ZFR1CpressIapOverCmd(), ptk * 1000L);
            if (!firmwareSend.controller.isUpgrading) {
                emitter.onComplete();
            } else {
                // The first data packet is numbered 1 and read from offset 0. The offset then
                // moves to 243, where the listener reads the next block.
                firmwareSend.controller.retryCount = 1;
                DraraLorManager.getInstance().sendCmd(new TW1CpressIapFileDataCmd(CSFileUtils.getBlock(
                        firmwareSend.controller.lastSyncTime, file, TW1CpressIapFileDataCmd.MAX_FILE_DATA_LENGTH),
                        firmwareSend.controller.retryCount), 4000);
                firmwareSend.controller.lastSyncTime = firmwareSend.controller.lastSyncTime + TW1CpressIapFileDataCmd.MAX_FILE_DATA_LENGTH;
            }
        } else {
            emitter.onComplete();
        }
    }
}

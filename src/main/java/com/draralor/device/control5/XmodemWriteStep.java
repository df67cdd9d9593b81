/*
 * Starts the transfer of one update file. It reports progress and checks the file, resets the
 * shared offset and block index on the controller, registers an XmodemListener and sends block 0.
 * After that, the listener sends each later block as replies arrive. The emitter is handed to the
 * listener, which ends or fails the stream.
 */
package com.draralor.device.control5;

import com.draralor.bean.protocol.zf1.bean.cmd.update.ZFR1XmodemFileDataCmd;
import com.draralor.network.bean.CSOkHttpError;
import com.draralor.network.bean.CSUpdateDevice;
import com.draralor.network.bean.CSUpdateProcessBean;
import com.draralor.network.bean.CSUpdateProcessMultiFileBean;
import com.draralor.sdk.listener.CSUpdateListener;
import com.draralor.three.sdk.DraraLorManager;
import com.draralor.utils.CSHex;
import com.draralor.utils.CSLOG;
import com.draralor.utils.file.CSFileUtils;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.io.File;

class XmodemWriteStep implements ObservableOnSubscribe<CSUpdateProcessBean> {

    final DeviceCommandController controller;
    final CSUpdateListener listener;
    final CSUpdateDevice device;

    XmodemWriteStep(DeviceCommandController controller,
            CSUpdateListener listener, CSUpdateDevice device) {
        this.controller = controller;
        this.listener = listener;
        this.device = device;
    }

    @Override
    public void subscribe(ObservableEmitter<CSUpdateProcessBean> emitter) throws Exception {
        // Integer arithmetic: updateProgressIndex 1 and updateFileTotal 4 give 25 + 75 / 4 = 25 +
        // 18 = 43. An updateFileTotal of 0 throws ArithmeticException here.
        controller.notifyUpdateProgress(listener, new CSUpdateProcessBean(
                25 + (75 * controller.updateProgressIndex
                        / controller.updateFileTotal), 100, "准备烧录",
                2,
                new CSUpdateProcessMultiFileBean(controller.updateFileTotal,
                        controller.updateProgressIndex + 1, 0)));
        // Unregisters the previous step's listener before a new one takes its place in
        // controller.updateListener.
        if (null != controller.updateListener) {

            DraraLorManager.getInstance()
                    .removeListener(controller.updateListener);
        }

        final File file = new File(device.getRealFilePath());
        // Fails with 3137 when the file hash does not convert to bytes, when the file is missing,
        // or when its length is 0 or less.
        if (null == CSHex.hexStringToBytes(device.getFilehash())
                || !file.exists() || file.length() <= 0) {
            emitter.onError(new CSOkHttpError(
                    3137,
                    "文件不存在" + device.getFilename()));
            return;
        }
        // lastWeatherTime is set to the file length, which XmodemListener divides by 128 to get
        // the block count.
        controller.lastWeatherTime = file.length();
        if (controller.lastWeatherTime <= 0) {
            emitter.onError(new CSOkHttpError(
                    3137,
                    device.getFilename() + "文件长度为0"));
            return;
        }
        CSLOG.d(DeviceCommandController.TAG, "开始读取文件并发送" + device.getFilename() + "   字节数目："
                + controller.lastWeatherTime);
        // Stored even when not upgrading, so the next removal call finds this listener.
        controller.updateListener = new XmodemListener(this, emitter, file);
        if (controller.isUpgrading) {
            controller.lastSyncTime = 0;
            controller.syncRetryCount = 0;

            long tempMax = controller.lastWeatherTime / 128;
            if (0 != controller.lastWeatherTime % 128) {
                tempMax = tempMax + 1;
            }

            // The listener is registered before block 0 is sent, so the first 1102 reply has a
            // handler.
            DraraLorManager.getInstance()
                    .addListener(controller.updateListener);
            if (!controller.isUpgrading) {
                emitter.onComplete();
                return;
            }
            // Block 0 is 128 bytes read from offset 0. lastSyncTime then moves to 128, the offset
            // XmodemListener reads for block 1.
            DraraLorManager.getInstance()
                    .sendCmd(new ZFR1XmodemFileDataCmd(CSFileUtils
                                    .getBlock(controller.lastSyncTime, file, 128),
                            controller.syncRetryCount, true), 4000L);
            controller.lastSyncTime = controller.lastSyncTime + 128;
        } else {
            emitter.onComplete();
        }
    }
}

/*
 * Starts sending a device file: subscribe stores the file length in controller.lastRequestTime,
 * creates the FileSendListener for later acknowledgements and, while controller.isUpdating is set,
 * registers it, sends a ZFR1CpressIapOverCmd and then the first block. The offset in
 * controller.startTime and the package number in controller.retryCount are left for the listener
 * to continue from.
 */
package com.draralor.device.control2;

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

class FileSendSubscriber implements ObservableOnSubscribe<CSUpdateProcessBean> {
    final FileSendFunction function;
    int sentCount;
    FileSendSubscriber(FileSendFunction function) {
        this.function = function;
        sentCount = 0;
    }

    @Override
    public void subscribe(ObservableEmitter<CSUpdateProcessBean> emitter) throws Exception {
        final DeviceController controller = function.controller;
        CSLOG.d(DeviceController.TAG, function.device.getFilename() + "文件地址" + function.device.getRealFilePath());
        File file = new File(function.device.getRealFilePath());
        controller.lastRequestTime = file.length();
        // File.length returns 0 for a missing file, and an empty file also has length 0, so both
        // fail with error 3137.
        if (controller.lastRequestTime <= 0) {
            emitter.onError(new CSOkHttpError(3137, function.device.getFilename() + "文件不存在"));
        } else {
            controller.updateFileListener = new FileSendListener(this, emitter, file);
            if (controller.isUpdating) {
                // The offset restarts at 0 for each file.
                controller.startTime = 0;
                // 每包243字节，计算总包数
                long total = controller.lastRequestTime / TW1CpressIapFileDataCmd.MAX_FILE_DATA_LENGTH;
                if (0 != (controller.lastRequestTime % TW1CpressIapFileDataCmd.MAX_FILE_DATA_LENGTH)) {
                    total++;
                }
                DraraLorManager.getInstance().addListener(controller.updateFileListener);
                // The timeout allows one second per package: 5 packages give 5000 ms.
                DraraLorManager.getInstance().sendCmdOnlyByTimeOut(new ZFR1CpressIapOverCmd(), total * 1000);
                // isUpdating is read again after these sends, so a stop in between completes the
                // stream.
                if (!controller.isUpdating) {
                    emitter.onComplete();
                } else {
                    // Packages are numbered from 1; the listener compares this number with the
                    // package total.
                    controller.retryCount = 1;
                    DraraLorManager.getInstance().sendCmd(new TW1CpressIapFileDataCmd(CSFileUtils.getBlock(controller.startTime,
                            file, TW1CpressIapFileDataCmd.MAX_FILE_DATA_LENGTH),
                        controller.retryCount), 4 * 1000);
                    controller.startTime += TW1CpressIapFileDataCmd.MAX_FILE_DATA_LENGTH;
                }
            } else {
                // When not updating, the stream completes without emitting and the listener is
                // never registered.
                emitter.onComplete();
            }
        }
    }
}

/*
 * Starts sending one update file to the device when subscribed. It stores the file length in the
 * shared controller and fails with code 3137 when the length is zero. Otherwise it registers a
 * TransferCmdListener that carries out the rest of the transfer. While the controller is
 * upgrading, it sends the IAP-over command and then the first 240-byte package; the listener sends
 * each later package as replies arrive.
 */
package com.draralor.device.control5;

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

class FileTransferSubscriber implements ObservableOnSubscribe<CSUpdateProcessBean> {
    final StartTransferFunction function;
    int index = 0;

    FileTransferSubscriber(StartTransferFunction function) {
        this.function = function;
    }


    @Override
    public void subscribe(ObservableEmitter<CSUpdateProcessBean> emitter) throws Exception {
        CSLOG.d(DeviceCommandController.TAG, function.device.getFilename() + "文件地址" + function.device.getRealFilePath());
        File file = new File(function.device.getRealFilePath());
        // File.length() gives 0 for a path that does not exist, so the check below covers both a
        // missing file and an empty one.
        function.controller.fileLength = file.length();
        if (function.controller.fileLength <= 0) {
            emitter.onError(new CSOkHttpError(3137, function.device.getFilename() + "文件不存在"));
            return;
        }
        function.controller.transferListener = new TransferCmdListener(this, emitter, file);
        if (function.controller.isUpgrading) {
            function.controller.fileOffset = 0;
            //发送升级数据包
            long packageCount = function.controller.fileLength / 240L;
            // The package count rounds up. A 1000-byte file gives 4 full packages plus 40 bytes,
            // so 5, and the over command then gets a 5000 ms timeout.
            long right = function.controller.fileLength % 240L;

            if (0 != right) {
                packageCount += 1;
            }
            DraraLorManager.getInstance().addListener(function.controller.transferListener);
            DraraLorManager.getInstance().sendCmdOnlyByTimeOut(new ZFR1CpressIapOverCmd(), packageCount * 1000);
            // The flag is read again after the over command, so a stop requested by then completes
            // the stream without sending any data package.
            if (!function.controller.isUpgrading) {
                emitter.onComplete();
            } else {
                function.controller.packageIndex = 1;
                DraraLorManager.getInstance().sendCmd(
                        new TW1CpressIapFileDataCmd(CSFileUtils.getRkBlockCrc(function.controller.fileOffset,
                                file,
                                240),
                                function.controller.packageIndex), 4000L);
                // fileOffset and packageIndex must be set before the listener handles the first
                // reply, because it reads and advances both.
                function.controller.fileOffset = function.controller.fileOffset + 240L;
            }
        } else {
            emitter.onComplete();
        }

    }

}

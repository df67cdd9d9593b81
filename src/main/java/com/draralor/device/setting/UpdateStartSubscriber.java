/*
 * Starts sending the update file when FileUpdateStep's Observable is subscribed. It installs a new
 * UpdateBlockListener as the controller's updateListener, resets the shared offset, index and file
 * length, and registers the listener. It then sends ZFR1CpressIapOverCmd and block 1, and the
 * listener's replies drive the later blocks. If updating is false, the emitter completes at once
 * and nothing is sent.
 */
package com.draralor.device.setting;

import com.draralor.bean.protocol.UTE.cmd.CSUTEUpdateCSFileCmd;
import com.draralor.bean.protocol.zf1.bean.cmd.update.ZFR1CpressIapOverCmd;
import com.draralor.network.bean.CSUpdateProcessBean;
import com.draralor.three.sdk.DraraLorManager;
import com.draralor.utils.file.CSFileUtils;

import java.io.File;

class UpdateStartSubscriber implements io.reactivex.ObservableOnSubscribe<CSUpdateProcessBean> {
    final FileUpdateStep fileUpdateStep;
    /**
     * Set on each subscribe; UpdateBlockListener reads the later blocks from it.
     */
    File localFile;

    UpdateStartSubscriber(FileUpdateStep fileUpdateStep) {
        this.fileUpdateStep = fileUpdateStep;
    }


    @Override
    public void subscribe(io.reactivex.ObservableEmitter<CSUpdateProcessBean> emitter) throws Exception {
        // Stored in the controller field so that DeviceController's final onError or onComplete
        // unregisters it.
        fileUpdateStep.controller.updateListener = new UpdateBlockListener(this, emitter);


        localFile = new File(fileUpdateStep.config.getLocalFilePath());
        if (fileUpdateStep.controller.updating) {
            fileUpdateStep.controller.updateOffset = 0;
            fileUpdateStep.controller.packageIndex = 0;
            fileUpdateStep.controller.fileLength = localFile.length();
            long allSentPacketCount = fileUpdateStep.controller.fileLength / CSUTEUpdateCSFileCmd.MAX_FILE_DATA_LENGTH;

            if ((0 == fileUpdateStep.controller.fileLength % CSUTEUpdateCSFileCmd.MAX_FILE_DATA_LENGTH)) {
            } else {
                allSentPacketCount += 1;
            }
            DraraLorManager.getInstance().addListener(fileUpdateStep.controller.updateListener);// 添加监听后  才开始升级
            // The timeout grows with file size at 300 ms per block: 6 blocks give 1800 ms.
            DraraLorManager.getInstance().sendCmdOnlyByTimeOut(new ZFR1CpressIapOverCmd(), allSentPacketCount * 300);
            if (!fileUpdateStep.controller.updating) {
                emitter.onComplete();
            } else {
                // Blocks are numbered from 1. The first block comes from offset 0 with a 4000 ms
                // timeout, while UpdateBlockListener sends later blocks with 3000 ms.
                fileUpdateStep.controller.packageIndex = 1;
                DraraLorManager.getInstance().sendCmd(new CSUTEUpdateCSFileCmd(CSFileUtils.getBlock(fileUpdateStep.controller.updateOffset, this.localFile, CSUTEUpdateCSFileCmd.MAX_FILE_DATA_LENGTH), fileUpdateStep.controller.packageIndex), 4000);
                fileUpdateStep.controller.updateOffset += CSUTEUpdateCSFileCmd.MAX_FILE_DATA_LENGTH;
            }
        } else {
            emitter.onComplete();
        }
    }
}

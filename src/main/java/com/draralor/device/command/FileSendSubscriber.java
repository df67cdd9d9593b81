/*
 * Begins sending the mapper's update file when subscribed: it records the file length, fails for
 * an empty or missing file, and, while an update runs, registers a FileDataCmdListener, sends
 * ZFR1CpressIapOverCmd and then block 1, leaving the rest to the listener.
 */
package com.draralor.device.command;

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
    final FileSendMapper mapper;
    int nextMilestone;

    FileSendSubscriber(FileSendMapper mapper) {
        this.mapper = mapper;
        nextMilestone = 0;
    }

    @Override
    public void subscribe(ObservableEmitter<CSUpdateProcessBean> emitter) throws Exception {
        CSLOG.d(DeviceCommander.TAG, mapper.device.getFilename() + "文件地址" +mapper.device.getRealFilePath());
        File file = new File(mapper.device.getRealFilePath());
        // FileDataCmdListener reads lastSyncTime as the file length; File.length() is 0 when the
        // file does not exist, which the next check catches.
        mapper.commander.lastSyncTime = file.length();

        if (mapper.commander.lastSyncTime <= 0) {
            emitter.onError(new CSOkHttpError(3137, mapper.device.getFilename() + "文件不存在"));
            return;
        }

        mapper.commander.updateListener = new FileDataCmdListener(this,emitter,file);
        if (mapper.commander.updating) {
            // 获取总包数
            mapper.commander.lastProgressTime = 0;
            // The rounded-up block count only scales the wait: the timeout grows by 1000 per
            // block.
            long blockCount = mapper.commander.lastSyncTime / TW1CpressIapFileDataCmd.MAX_FILE_DATA_LENGTH_MIN;
            if (0 != (mapper.commander.lastSyncTime % TW1CpressIapFileDataCmd.MAX_FILE_DATA_LENGTH_MIN)) {
                blockCount++;
            }
            // Added before any command is sent so no reply is missed.
            DraraLorManager.getInstance().addListener(mapper.commander.updateListener);
            // 延长等待时长
            DraraLorManager.getInstance().sendCmdOnlyByTimeOut(new ZFR1CpressIapOverCmd(), blockCount * 1000L);
            // updating is checked again after that command, so a stop requested meanwhile
            // completes the stream instead of sending data.
            if (!mapper.commander.updating) {
                emitter.onComplete();
                return;
            }

            // Block indices start at 1 and the offset at 0; FileDataCmdListener continues from
            // these values.
            mapper.commander.retryCount = 1;
            // 发送第一个包
            DraraLorManager.getInstance().sendCmd(new TW1CpressIapFileDataCmd(CSFileUtils.getBlockCrc(mapper.commander.lastProgressTime, file,TW1CpressIapFileDataCmd.MAX_FILE_DATA_LENGTH_MIN), mapper.commander.retryCount), 4000L);
            // 下一包结束位
            mapper.commander.lastProgressTime += TW1CpressIapFileDataCmd.MAX_FILE_DATA_LENGTH_MIN;
            return;
        }

        emitter.onComplete();
    }
}

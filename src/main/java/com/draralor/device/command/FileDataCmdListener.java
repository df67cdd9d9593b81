/*
 * Sends an update file to the device block by block, one block per acknowledgement.
 * FileSendSubscriber sends block 1 and registers this listener; each successful reply to command
 * 225 may report a progress milestone, then sends the next block, until the last block is
 * acknowledged or result 4 arrives. commander.retryCount holds the block index, lastSyncTime the
 * file length and lastProgressTime the next offset.
 */
package com.draralor.device.command;

import com.draralor.bean.CSNoInitException;
import com.draralor.bean.protocol.zf1.bean.cmd.update.TW1CpressIapFileDataCmd;
import com.draralor.bean.protocol.zf1.bean.response.update.ZFIAPPackageDataResponse;
import com.draralor.network.bean.CSOkHttpError;
import com.draralor.network.bean.CSUpdateProcessBean;
import com.draralor.network.bean.CSUpdateProcessMultiFileBean;
import com.draralor.sdk.listener.CSCmdListener;
import com.draralor.three.sdk.DraraLorManager;
import com.draralor.utils.CSLOG;
import com.draralor.utils.file.CSFileUtils;

import io.reactivex.ObservableEmitter;

import java.io.File;

class FileDataCmdListener implements CSCmdListener {
    final FileSendSubscriber subscriber;
    final ObservableEmitter emitter;
    final File file;
    /**
     * Next per-file percentage to report, starting at 1; it rises by at most one per acknowledged
     * block.
     */
    int milestone;

    FileDataCmdListener(FileSendSubscriber subscriber, ObservableEmitter emitter, File file) {
        this.subscriber = subscriber;
        this.emitter = emitter;
        this.file = file;
        milestone = 1;
    }


    @Override
    public void onError(int mode, int code, String s) {
        // Errors for other modes are ignored by this listener.
        if (225 == mode || 113 == mode) {
            emitter.onError(new CSOkHttpError(code, s));
        }
    }

    @Override
    public void onSuccess(int cmdId, Object o) {
        if (225 == cmdId) {
            ZFIAPPackageDataResponse response = (ZFIAPPackageDataResponse) o;
            switch (response.getResult()) {
                case ZFIAPPackageDataResponse.UPDATE_PACKAGE_RESULT_SUCCESS://0: 成功,继续
                    CSLOG.d(DeviceCommander.TAG, "已经收到" + subscriber.mapper.device.getFilename() + "文件文件的第" + response.getNeedSendPackageIndex() + "包" + "   mFileLength=" + subscriber.mapper.commander.lastSyncTime + "mCurrentFileOffset=" + subscriber.mapper.commander.lastProgressTime);


                    // 此处记录发送进度
                    long blockCount = subscriber.mapper.commander.lastSyncTime / TW1CpressIapFileDataCmd.MAX_FILE_DATA_LENGTH_MIN;
                    // Rounds the block count up, so a length of 2.5 blocks gives 3, the same count
                    // FileSendSubscriber computed.
                    if (0 != (subscriber.mapper.commander.lastSyncTime % TW1CpressIapFileDataCmd.MAX_FILE_DATA_LENGTH_MIN)) {
                        blockCount++;
                    }

                    // retryCount is the 1-based index of the acknowledged block; milestone m is
                    // reported once it reaches m * blockCount / 100, so with 200 blocks milestone
                    // 1 comes at block 2, and with 50 blocks at block 1.
                    if (subscriber.mapper.commander.retryCount >= (milestone * blockCount / 100)) {
                        subscriber.mapper.commander.notifyUpdateProgress(subscriber.mapper.listener, new CSUpdateProcessBean((25 + (subscriber.mapper.commander.currentFileIndex * 75 / subscriber.mapper.commander.totalFileCount)), 100, "准备烧录", 2,
                                new CSUpdateProcessMultiFileBean(subscriber.mapper.commander.totalFileCount, subscriber.mapper.commander.currentFileIndex + 1, milestone)));
                        milestone++;
                    }

                    // 下一包结束位 跳过最后一包空的
                    if (subscriber.mapper.commander.retryCount + 1 > blockCount) {
                        // Reached when the acknowledged block was the last one: with 3 blocks, the
                        // reply to block 3 gives 3 + 1 > 3.
                        emitter.onNext(new CSUpdateProcessBean(25 + 5, 100, "准备烧录2", 3, ""));
                        emitter.onComplete();
                        return;
                    }

                    // 已停止升级则直接完成
                    if (!subscriber.mapper.commander.updating) {
                        // A stopped update completes without emitting a result bean.
                        emitter.onComplete();
                        return;
                    }
                    subscriber.mapper.commander.retryCount++;
                    // 发射当前升级文件的一部分
                    try {
                        // The block comes from the local offset and index; the package index the
                        // device reports is only logged.
                        DraraLorManager.getInstance().sendCmd(new TW1CpressIapFileDataCmd(CSFileUtils.getBlockCrc(subscriber.mapper.commander.lastProgressTime, file,TW1CpressIapFileDataCmd.MAX_FILE_DATA_LENGTH_MIN), subscriber.mapper.commander.retryCount), 3000L);
                    } catch (CSNoInitException e) {
                        e.printStackTrace();
                    }
                    // Advancing after the send keeps the offset on the next unsent block.
                    subscriber.mapper.commander.lastProgressTime += TW1CpressIapFileDataCmd.MAX_FILE_DATA_LENGTH_MIN;

                    break;
                case 4:
                    CSLOG.d(DeviceCommander.TAG, "已经收到" + subscriber.mapper.device.getFilename() + "成功");
                    // Result 4 ends the transfer early with the same bean as the last-block case.
                    emitter.onNext(new CSUpdateProcessBean(25 + 5, 100, "准备烧录2", 3, ""));
                    emitter.onComplete();
                    break;
                default:
                    CSLOG.d(DeviceCommander.TAG, "已经收到" + subscriber.mapper.device.getFilename() + "收到文件错误信息" + response.getResult());
                    // 发射失败
                    emitter.onError(new CSOkHttpError(3503, "收到文件错误信息" + response.getResult()));
                    break;
            }
        }
    }
}

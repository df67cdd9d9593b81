/*
 * Drives the upload of one file, sending one block per acknowledgement. Each type 225 success
 * reply advances counters shared on the controller: pendingCount is the index of the last block
 * sent, lastSyncTime is the byte offset of the next block, and lastRetryTime holds the file length
 * set by FirmwareSendSubscriber. The listener reads and sends the next block and reports progress
 * until the last block is acknowledged, then emits a completion bean.
 */
package com.draralor.device.control4;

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

import java.io.File;

import io.reactivex.ObservableEmitter;

class FirmwareSendListener implements CSCmdListener {


    final FirmwareSendSubscriber subscriber;
    final ObservableEmitter emitter;
    final File file;
    /**
     * This is the next percentage threshold to report; it starts at 1 and rises by one with each
     * report.
     */
    int progressStep;

    FirmwareSendListener(FirmwareSendSubscriber subscriber, ObservableEmitter emitter, File file) {
        this.subscriber = subscriber;
        this.emitter = emitter;
        this.file = file;
        progressStep = 1;
    }

    @Override
    public void onError(int type, int errorCode, String msg) {
        // Errors of type 225 or 113 fail the upload with the device's own code and message.
        if (225 == type || 113 == type) {
            emitter.onError(new CSOkHttpError(errorCode, msg));
        }

    }

    @Override
    public void onSuccess(int cmdType, Object object) {
        if (225 == cmdType) {
            ZFIAPPackageDataResponse response = (ZFIAPPackageDataResponse) object;
            switch (response.getResult()) {
                case ZFIAPPackageDataResponse.UPDATE_PACKAGE_RESULT_SUCCESS:
                    CSLOG.d(DeviceCommandController.TAG, "已经收到" + subscriber.step.device.getFilename() + "文件文件的第" + response.getNeedSendPackageIndex() + "包 " + "  mFileLength=" + subscriber.step.controller.lastRetryTime + "mCurrentFileOffset=" + subscriber.step.controller.lastSyncTime);
                    // The packet count is the length divided by the block size, rounded up, so a
                    // file of ten blocks plus one byte needs 11 packets.
                    long size = subscriber.step.controller.lastRetryTime / TW1CpressIapFileDataCmd.MAX_FILE_DATA_LENGTH_RK;
                    if (0 != (subscriber.step.controller.lastRetryTime % TW1CpressIapFileDataCmd.MAX_FILE_DATA_LENGTH_RK)) {
                        size++;
                    }
                    // Progress is reported when the packet index reaches progressStep percent of
                    // the total, using integer division. For 500 packets that is at 5, 10, 15 and
                    // so on. progressStep advances with each report.
                    if (subscriber.step.controller.pendingCount >= size * progressStep / 100) {
                        // Overall percent is 25 plus this file's share of 75, using integer
                        // division; with 3 files and uploadIndex 1 it is 50. The multi-file bean
                        // carries the file count, the current file as a 1-based number, and
                        // progressStep. With 50 packets, the threshold 50*step/100 never passes
                        // the ack index, so each ack reports once.
                        subscriber.step.controller.notifyProgress(subscriber.step.listener, new CSUpdateProcessBean((25 + (subscriber.step.controller.uploadIndex * 75 / subscriber.step.controller.fileCount)), 100, "准备烧录", 2, new CSUpdateProcessMultiFileBean(subscriber.step.controller.fileCount, subscriber.step.controller.uploadIndex + 1, progressStep)));
                        progressStep++;
                    }


                    // This is true once the acknowledged index equals the packet count, meaning
                    // the last block has been received.
                    if (subscriber.step.controller.pendingCount + 1 > size) {
                        emitter.onNext(new CSUpdateProcessBean(30, 100, "准备烧录2", 3, ""));
                        emitter.onComplete();
                    } else {
                        // If the update was stopped, the stream completes without a value.
                        if (!subscriber.step.controller.isUpdating) {
                            emitter.onComplete();
                        } else {
                            subscriber.step.controller.pendingCount = subscriber.step.controller.pendingCount + 1;

                            try {
                                // The block is read at the current offset before the offset
                                // advances, so each send covers the next unread block under the
                                // incremented index.
                                DraraLorManager.getInstance().sendCmd(new TW1CpressIapFileDataCmd(CSFileUtils.getRkBlockCrc(subscriber.step.controller.lastSyncTime, file, TW1CpressIapFileDataCmd.MAX_FILE_DATA_LENGTH_RK), subscriber.step.controller.pendingCount), 3000L);
                            } catch (CSNoInitException e) {
                                e.printStackTrace();
                            }
                            subscriber.step.controller.lastSyncTime = subscriber.step.controller.lastSyncTime + TW1CpressIapFileDataCmd.MAX_FILE_DATA_LENGTH_RK;
                        }
                    }
                    break;
                // Any other result fails the upload with code 3503.
                default:
                    CSLOG.d(DeviceCommandController.TAG, "已经收到" + subscriber.step.device.getFilename() + "收到文件错误信息" + response.getResult());
                    emitter.onError(new CSOkHttpError(3503, "收到文件错误信息" + response.getResult()));
                    break;
                // Result 4 finishes the file the same way as acknowledging the last block.
                case 4:
                    CSLOG.d(DeviceCommandController.TAG, "已经收到" + subscriber.step.device.getFilename() + "成功");
                    emitter.onNext(new CSUpdateProcessBean(30, 100, "准备烧录2", 3, ""));
                    emitter.onComplete();
                    break;
            }
        }
    }
}

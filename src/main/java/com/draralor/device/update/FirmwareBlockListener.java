/*
 * Streams one firmware file to the device packet by packet. FirmwareSubscriber sends the first
 * packet and installs this listener. Each later success on direction 225 may report a progress
 * percent, then sends the next block read from the file. That block starts at the offset in
 * controller.lastSyncTime and is numbered by controller.retryCount. Those two fields, with
 * lastEventTime holding the file length, are shared with FirmwareSubscriber, which resets them
 * before the first packet. Result 3 completes the stream, and any result besides these two fails
 * it with code 3503.
 */
package com.draralor.device.update;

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

class FirmwareBlockListener implements CSCmdListener {
    final FirmwareSubscriber subscriber;
    final ObservableEmitter emitter;
    final File file;


    /**
     * Next percent to report, starting at 1; it rises by at most one per success answer.
     */
    int progressStep;

    FirmwareBlockListener(FirmwareSubscriber subscriber, ObservableEmitter emitter, File file) {
        this.subscriber = subscriber;
        this.emitter = emitter;
        this.file = file;
        this.progressStep = 1;
    }

    @Override
    public void onError(int direction, int errorId, String errorMsg) {
        // Errors on any other direction are ignored.
        if (225 == direction || 113 == direction) {
            emitter.onError(new CSOkHttpError(errorId, errorMsg));
        }
    }

    @Override
    public void onSuccess(int direction, Object result) {
        if (225 == direction) {

            // The cast assumes every success on direction 225 carries a ZFIAPPackageDataResponse.
            ZFIAPPackageDataResponse response = (ZFIAPPackageDataResponse) result;
            switch (response.getResult()) {
                case ZFIAPPackageDataResponse.UPDATE_PACKAGE_RESULT_SUCCESS:
                    CSLOG.d(DeviceController.TAG, "已经收到" + subscriber.firmwareSend.device.getFilename() + "文件文件的第" + response.getNeedSendPackageIndex() + "包" +
                            "   mFileLength=" + subscriber.firmwareSend.controller.lastEventTime +
                            "mCurrentFileOffset=" + subscriber.firmwareSend.controller.lastSyncTime);
                    // Number of 243-byte packets in the file
                    long allCount = subscriber.firmwareSend.controller.lastEventTime / TW1CpressIapFileDataCmd.MAX_FILE_DATA_LENGTH;
                    // Round up for a final short packet: a 1000-byte file gives 1000/243 = 4 full
                    // packets plus 28 bytes, so 5.
                    if (0 != (subscriber.firmwareSend.controller.lastEventTime % TW1CpressIapFileDataCmd.MAX_FILE_DATA_LENGTH)) {
                        allCount = allCount + 1;
                    }

                    // Each percent is reported once, when the packet number reaches it. With 1000
                    // packets, step 1 fires at packet 10 and step 2 at packet 20.
                    if (subscriber.firmwareSend.controller.retryCount >= allCount * progressStep / 100) {
                        subscriber.firmwareSend.controller.notifyUpdateProgress(subscriber.firmwareSend.listener, new CSUpdateProcessBean(
                                25 + (75 * subscriber.firmwareSend.controller.currentFileIndex /
                                        subscriber.firmwareSend.controller.fileCount), 100, "准备烧录",
                                2, new CSUpdateProcessMultiFileBean(subscriber.firmwareSend.controller.fileCount,
                                subscriber.firmwareSend.controller.currentFileIndex + 1, progressStep)));
                        progressStep++;
                    }


                    // retryCount holds the number of the packet last sent, and another is sent
                    // only while that number is below allCount. After the last packet nothing more
                    // is sent here, and the stream waits for result 3.
                    if (subscriber.firmwareSend.controller.retryCount + 1 <= allCount) {
                        // Clearing isUpgrading stops the transfer: the stream completes instead of
                        // sending.
                        if (!subscriber.firmwareSend.controller.isUpgrading) {
                            emitter.onComplete();
                        } else {
                            // The packet number rises first, the block is read from the current
                            // offset, and the offset then moves past it. So packet n always
                            // carries the bytes starting at (n-1)*243.
                            subscriber.firmwareSend.controller.retryCount = subscriber.firmwareSend.controller.retryCount + 1;
                            try {
                                DraraLorManager.getInstance().sendCmd(new TW1CpressIapFileDataCmd(CSFileUtils.getBlock(
                                        subscriber.firmwareSend.controller.lastSyncTime, file, TW1CpressIapFileDataCmd.MAX_FILE_DATA_LENGTH),
                                        subscriber.firmwareSend.controller.retryCount), 3000);
                            } catch (CSNoInitException e) {
                                // If the manager is not initialised, the trace is printed and no
                                // error reaches the stream, but the offset below still advances.
                                e.printStackTrace();

                            }
                            subscriber.firmwareSend.controller.lastSyncTime = subscriber.firmwareSend.controller.lastSyncTime + TW1CpressIapFileDataCmd.MAX_FILE_DATA_LENGTH;
                        }
                    }

                    break;
                // Result 3 ends the file: one last progress value of 30 is emitted and the stream
                // completes.
                case 3:
                    CSLOG.d(DeviceController.TAG, "已经收到" + subscriber.firmwareSend.device.getFilename() + "成功");
                    emitter.onNext(new CSUpdateProcessBean(30, 100, "准备烧录2", 3, ""));
                    emitter.onComplete();
                    break;
                default:
                    CSLOG.d(DeviceController.TAG, "已经收到" + subscriber.firmwareSend.device.getFilename() + "收到文件错误信息" + response.getResult());
                    emitter.onError(new CSOkHttpError(3503, "收到文件错误信息" + response.getResult()));
                    break;
            }

        }
    }
}

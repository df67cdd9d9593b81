/*
 * Drives a block-by-block file upload from device replies to response 225. Each successful
 * acknowledgement may report progress, then reads the next block at controller.startTime, sends it
 * numbered by controller.retryCount and moves the offset on; result 3 completes the stream and any
 * other result fails it. The offset, package number and file length all live on the shared
 * DeviceController, where FileSendSubscriber left them.
 */
package com.draralor.device.control2;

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

class FileSendListener implements CSCmdListener
{
    final FileSendSubscriber subscriber;
    final ObservableEmitter emitter;
    final File file;
    /**
     * Next progress step, starting at 1; it rises by at most one per acknowledgement.
     */
    int packageIndex;

    FileSendListener(FileSendSubscriber subscriber, ObservableEmitter this_emitter, File file)
    {
        this.subscriber = subscriber;
        this.emitter = this_emitter;
        this.file = file;
        this.packageIndex = 1;
    }

    @Override
    public void onError(int response, int err, String msg)
    {
        // Only errors for response codes 225 and 113 end the stream; other codes are ignored here.
        if (225 == response
            || response == 113) {
            this.emitter.onError(new CSOkHttpError(err, msg));
        }
    }

    @Override
    public void onSuccess(int response, Object data)
    {
        if (225 == response) {
            ZFIAPPackageDataResponse reData = (ZFIAPPackageDataResponse) data;
            switch (reData.getResult()) {
                case ZFIAPPackageDataResponse.UPDATE_PACKAGE_RESULT_SUCCESS://ok
                    DeviceController controller = subscriber.function.controller;
                    CSLOG.d(DeviceController.TAG, "已经收到" + subscriber.function.device.getFilename() + "文件文件的第" + reData.getNeedSendPackageIndex() + "包   mFileLength=" + controller.lastRequestTime + "mCurrentFileOffset=" + controller.startTime);
                    // The package count is the file length divided by the block size, rounded up:
                    // a 1000-byte file with 243-byte blocks gives 4 remainder 28, so total is 5.
                    long total = controller.lastRequestTime / TW1CpressIapFileDataCmd.MAX_FILE_DATA_LENGTH;
                    if (0 != (controller.lastRequestTime % TW1CpressIapFileDataCmd.MAX_FILE_DATA_LENGTH)) {
                        total++;
                    }
                    // Progress fires once the sent package number reaches packageIndex percent of
                    // total, by integer division: with total 500, step 1 needs package 5 and step
                    // 2 needs package 10; with total 50 the first threshold is 0, so the first
                    // acknowledgement reports.
                    if (controller.retryCount >= (total * packageIndex) / 100) {
                        // Overall progress is 25 plus this file's share of 75, by integer
                        // division: file index 1 of 2 gives 25 + 37 = 62.
                        controller.notifyUpdateProgress(this.subscriber.function
                                .listener,
                            new CSUpdateProcessBean(25 + (controller.currentFileIndex * 75 / controller.totalFileCount),
                                100,
                                "准备烧录",
                                2,
                                new CSUpdateProcessMultiFileBean(controller.totalFileCount,
                                    controller.currentFileIndex + 1, packageIndex)));
                        packageIndex++;
                    }
                    // retryCount holds the number of the last package sent, so another block goes
                    // out only while it is below total; after the last one the listener waits for
                    // result 3.
                    if (controller.retryCount + 1 <= total) {
                        if (!controller.isUpdating) {
                            emitter.onComplete();
                        } else {
                            // Incremented before the send so the command carries the number of the
                            // block it holds.
                            controller.retryCount++;
                            try {
                                DraraLorManager.getInstance().sendCmd(new TW1CpressIapFileDataCmd(CSFileUtils.getBlock(controller.startTime,
                                        file, TW1CpressIapFileDataCmd.MAX_FILE_DATA_LENGTH),
                                    controller.retryCount), 3 * 1000);
                            } catch (CSNoInitException e) {
                                e.printStackTrace();
                            }
                            controller.startTime += TW1CpressIapFileDataCmd.MAX_FILE_DATA_LENGTH;
                        }
                    }
                    break;
                case 3://file ok
                    CSLOG.d(DeviceController.TAG, "已经收到" + subscriber.function.device.getFilename() + "成功");
                    emitter.onNext(new CSUpdateProcessBean(30, 100, "准备烧录2", 3,""));
                    emitter.onComplete();
                    break;
                // Any other result fails the stream with error 3503 carrying that result.
                default:
                    CSLOG.d(DeviceController.TAG, "已经收到" + subscriber.function.device.getFilename() + "收到文件错误信息" + reData.getResult());
                    emitter.onError(new CSOkHttpError(3503, "收到文件错误信息" + reData.getResult()));
                    break;
            }

        }
    }
}

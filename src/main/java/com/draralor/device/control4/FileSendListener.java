/*
 * Drives the rest of a package-by-package file transfer. For each acknowledgement with protocol
 * type 225 it may report progress, then either sends the next package from the shared file offset
 * or ends the stream. It reads and updates the operator fields that FileReadSubscriber set up
 * (file length in lastRetryTime, offset in syncTimestamp, package number in retryCount), so it
 * only works after that subscriber has sent the first package. Errors for protocol types 225 and
 * 113 end the stream with a CSOkHttpError.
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

/**
 * 文件发送 指令监听
 */

class FileSendListener implements CSCmdListener {
    final FileReadSubscriber subscriber;
    final ObservableEmitter emitter;
    final File file;
    /**
     * The next progress step to report; it starts at 1 and rises by at most one per acknowledged
     * package.
     */
    int progressStep = 1;



    FileSendListener(FileReadSubscriber subscriber, ObservableEmitter emitter, File file) {
        this.subscriber = subscriber;
        this.emitter = emitter;
        this.file = file;
    }

    @Override
    public void onError(int protocol_type, int error_code, String error_msg) {
        // Only these two protocol types fail the stream; errors for any other protocol type
        // reaching this listener are ignored.
        if ((225 == protocol_type
                || 113 == protocol_type)) {
            emitter.onError(new CSOkHttpError(error_code, error_msg));
        }
    }

    @Override
    public void onSuccess(int protocol_type, Object obj) {

        if (225 == protocol_type) {
            // Cast without a type check: any success with protocol type 225 is taken to carry a
            // ZFIAPPackageDataResponse.
            ZFIAPPackageDataResponse response = (ZFIAPPackageDataResponse) obj;

            switch (response.getResult()) {

                case ZFIAPPackageDataResponse.UPDATE_PACKAGE_RESULT_SUCCESS:
                    CSLOG.d(DeviceOperatorImpl.TAG, "已经收到" + subscriber.mapper.device.getFilename() + "文件文件的第" + response.getNeedSendPackageIndex() + "包   mFileLength=" + subscriber.mapper.operator.lastRetryTime + "mCurrentFileOffset=" + subscriber.mapper.operator.syncTimestamp);
                    //获取发送指令的总数量
                    long totalLength = subscriber.mapper.operator.lastRetryTime / TW1CpressIapFileDataCmd.MAX_FILE_DATA_LENGTH_RK;
                    if (0 != (subscriber.mapper.operator.lastRetryTime % TW1CpressIapFileDataCmd.MAX_FILE_DATA_LENGTH_RK)) {
                        totalLength += 1;
                    }
                    /**
                     * 计算百分比
                     */
                    if (subscriber.mapper.operator.retryCount >= progressStep * totalLength / 100) {
                        // The overall percentage places file fileIndex of fileCount from 25 upward
                        // using integer maths, e.g. the first of two files reports 0*75/2+25 = 25.
                        subscriber.mapper.operator.notifyProgress(subscriber.mapper.listener, new CSUpdateProcessBean(
                                (subscriber.mapper.operator.fileIndex * 75 / subscriber.mapper.operator.fileCount + 25),
                                100, "准备烧录",
                                2, new CSUpdateProcessMultiFileBean(subscriber.mapper.operator.fileCount, (subscriber.mapper.operator.fileIndex + 1), progressStep)));
                        progressStep++;
                    }
                    // retryCount is the number of the package just acknowledged: with 3 packages,
                    // the acks for 1 and 2 send the next package, and the ack for 3 gives 3+1 > 3,
                    // which ends this file.
                    if (subscriber.mapper.operator.retryCount + 1 > totalLength) {
                        emitter.onNext(new CSUpdateProcessBean(30, 100, "准备烧录2", 3, ""));
                        emitter.onComplete();
                    } else {
                        if (subscriber.mapper.operator.isUpgrading) {
                            //发送下一包
                            subscriber.mapper.operator.retryCount++;
                            try {
                                // Each later package gets a 3000 ms timeout, against 4000 ms for
                                // the first, and is read at the current offset before that offset
                                // is advanced.
                                DraraLorManager.getInstance().sendCmd(new TW1CpressIapFileDataCmd(CSFileUtils.getRkBlockCrc(subscriber.mapper.operator.syncTimestamp, file, TW1CpressIapFileDataCmd.MAX_FILE_DATA_LENGTH_RK), subscriber.mapper.operator.retryCount), 3000L);

                            } catch (CSNoInitException e) {
                                e.printStackTrace();
                            }
                            subscriber.mapper.operator.syncTimestamp += TW1CpressIapFileDataCmd.MAX_FILE_DATA_LENGTH_RK;
                        } else {

                            emitter.onComplete();
                        }
                    }
                    break;
                // Any result other than the success constant and 4 fails the stream with error
                // 3503, which carries the device's result code; placing the default label before
                // case 4 does not change which case matches.
                default:
                    CSLOG.d(DeviceOperatorImpl.TAG, "已经收到" + subscriber.mapper.device.getFilename() + "收到文件错误信息" + response.getResult());
                    emitter.onError(new CSOkHttpError(3503, "收到文件错误信息" + response.getResult()));
                    break;

                // Result 4 ends the file at once, whatever packages are left, and emits the same
                // final item as the normal end.
                case 4:
                    //说明发送完成了
                    CSLOG.d(DeviceOperatorImpl.TAG, "已经收到" + subscriber.mapper.device.getFilename() + "成功");
                    emitter.onNext(new CSUpdateProcessBean(30, 100, "准备烧录2", 3, ""));
                    emitter.onComplete();
                    break;
            }
        }
    }
}

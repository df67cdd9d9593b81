/*
 * Drives the package-by-package send after the first package. Each device reply to command type
 * 225 leads to one of three outcomes: the next 240-byte package is sent, the file is finished, or
 * the stream fails. It reads and advances the fileOffset and packageIndex held by the shared
 * controller, which FileTransferSubscriber sets up. Progress goes to the update listener; at the
 * end of a file, a bean with state 3 goes through the emitter. Errors on types 225 and 113 become
 * stream errors.
 */
package com.draralor.device.control5;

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

class TransferCmdListener implements CSCmdListener {
    final FileTransferSubscriber subscriber;
    final ObservableEmitter emitter;
    final File file;
    /**
     * Next percentage step to report, starting at 1. Progress is sent once packageIndex reaches
     * that share of the package count.
     */
    int sentCount;

    TransferCmdListener(FileTransferSubscriber subscriber, ObservableEmitter emitter, File file) {
        this.subscriber = subscriber;
        this.emitter = emitter;
        this.file = file;
        sentCount = 1;
    }

    @Override
    public void onError(int type, int errorCode, String errorDes) {
        // Errors for any other command type are ignored here.
        if (225 == type
                || 113 == type) {
            emitter.onError(new CSOkHttpError(errorCode, errorDes));
        }
    }

    @Override
    public void onSuccess(int type, Object response) {
        if (225 == type) {
            ZFIAPPackageDataResponse iapReadyPackageDataResponse
                    = (ZFIAPPackageDataResponse) response;
            //通知更新进度
            switch (iapReadyPackageDataResponse.getResult()) {
                case 0:
                    CSLOG.d(DeviceCommandController.TAG, "已经收到" + subscriber.function.device.getFilename()
                            + "文件文件的第" + iapReadyPackageDataResponse.getNeedSendPackageIndex()
                            + "包   mFileLength=" + subscriber.function.controller.fileLength + "mCurrentFileOffset=" + subscriber.function.controller.fileOffset);
                    //进度回调
                    long packageCount = subscriber.function.controller.fileLength / 240L;
                    long right = subscriber.function.controller.fileLength % 240L;
                    if (0 != right) {
                        packageCount += 1;
                    }
                    // With 500 packages the threshold is 500*1/100 = 5, so the 1% report fires at
                    // packageIndex 5, the 2% report at 10, and so on. The overall value is 25 +
                    // fileSendNum*75/fileTotal in integer maths; 1 of 3 files sent gives 50.
                    if (subscriber.function.controller.packageIndex == ((packageCount * sentCount) / 100)) {//每下载1%通知一次
                        subscriber.function.controller.notifyUpdateProgress(subscriber.function.listener, new CSUpdateProcessBean(25 + (subscriber.function.controller.fileSendNum * 75) / subscriber.function.controller.fileTotal, 100, "准备烧录", 2, new CSUpdateProcessMultiFileBean(subscriber.function.controller.fileTotal, subscriber.function.controller.fileSendNum+1, sentCount)));

                        sentCount += 1;
                    }
                    // This finishes the file once the package just handled was the last one: with
                    // 5 packages, packageIndex 5 gives 6 > 5. UpgradeCompleteSubscriber counts
                    // state 3 as a finished file.
                    if (subscriber.function.controller.packageIndex + 1 > packageCount) {
                        emitter.onNext(new CSUpdateProcessBean(30, 100, "准备烧录2", 3, ""));
                        emitter.onComplete();
                        break;
                    } else {
                        if (!subscriber.function.controller.isUpgrading) {//如果手动请求停止升级
                            emitter.onComplete();
                            break;
                        }
                        //继续发送下一包数据
                        subscriber.function.controller.packageIndex += 1;
                        try {
                            DraraLorManager.getInstance().sendCmd(new TW1CpressIapFileDataCmd(
                                    CSFileUtils.getRkBlockCrc(subscriber.function.controller.fileOffset, file,
                                            240), subscriber.function.controller.packageIndex), 3000L);//发送文件的每个包数据
                        } catch (CSNoInitException e) {
                            // A send failure here is only printed. The stream is not failed, and
                            // the offset still advances.
                            e.printStackTrace();
                        }                        subscriber.function.controller.fileOffset += 240L;
                        break;
                    }
                // Result 4 ends the file early with the same state-3 bean as a normal finish.
                case 4:
                    //文件烧录成功
                    CSLOG.d(DeviceCommandController.TAG, "已经收到" +subscriber.function.device.getFilename()+ "成功");
                    emitter.onNext(new CSUpdateProcessBean(30, 100, "准备烧录2", 3, ""));
                    emitter.onComplete();
                    break;
                // Any other result fails the stream with code 3503 and the result value in the
                // message.
                default:
                    CSLOG.d(DeviceCommandController.TAG, "已经收到" +subscriber.function.device.getFilename()+ "收到文件错误信息" + iapReadyPackageDataResponse.getResult());
                    emitter.onError(new CSOkHttpError(3503, "收到文件错误信息" + iapReadyPackageDataResponse.getResult()));
                    break;

            }
        }

    }

}

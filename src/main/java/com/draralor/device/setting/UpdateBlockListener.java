/*
 * Handles the device's replies to each file block (cmd 1203) during an update;
 * UpdateStartSubscriber creates one per subscription. On a success result it reports progress
 * through the controller, then sends the next block and advances the controller's packageIndex and
 * updateOffset, so each block goes out only after the previous one is acknowledged. Result 4 emits
 * the final 100% bean and completes, and the other results end the update with 3503.
 */
package com.draralor.device.setting;

import com.draralor.bean.CSNoInitException;
import com.draralor.bean.protocol.UTE.cmd.CSUTEUpdateCSFileCmd;
import com.draralor.bean.protocol.zf1.bean.response.update.ZFIAPPackageDataResponse;
import com.draralor.network.bean.CSOkHttpError;
import com.draralor.network.bean.CSUpdateProcessBean;
import com.draralor.network.bean.CSUpdateProcessMultiFileBean;
import com.draralor.sdk.listener.CSCmdListener;
import com.draralor.three.sdk.DraraLorManager;
import com.draralor.utils.CSLOG;
import com.draralor.utils.file.CSFileUtils;

class UpdateBlockListener implements CSCmdListener {
    final UpdateStartSubscriber subscriber;
    final io.reactivex.ObservableEmitter emitter;

    UpdateBlockListener(UpdateStartSubscriber subscriber, io.reactivex.ObservableEmitter emitter) {
        this.subscriber = subscriber;
        this.emitter = emitter;
    }

    @Override
    public void onError(int cmd, int errorCode, String message) {
        // An error for cmd 1203 ends the whole update through DeviceController's final onError.
        if (1203 == cmd) {
            emitter.onError(new CSOkHttpError(errorCode, message));
        }
    }

    @Override
    public void onSuccess(int cmd, Object response) {
        if (1203 == cmd) {
            ZFIAPPackageDataResponse mZFIAPPackageDataResponse = (ZFIAPPackageDataResponse) response;
            switch (mZFIAPPackageDataResponse.getResult()) {
                case ZFIAPPackageDataResponse.UPDATE_PACKAGE_RESULT_SUCCESS:
                    CSLOG.d(DeviceController.LOG_TAG, "已经收到" + subscriber.fileUpdateStep.config.getLocalFilePath() + "文件文件的第" + mZFIAPPackageDataResponse.getNeedSendPackageIndex() + "包   mFileLength=" + subscriber.fileUpdateStep.controller.fileLength + "mCurrentFileOffset=" + subscriber.fileUpdateStep.controller.updateOffset);

                    // The block count is the ceiling of fileLength divided by
                    // MAX_FILE_DATA_LENGTH: a file of five full blocks plus one byte needs 6.
                    long allSentPacketCount = subscriber.fileUpdateStep.controller.fileLength / CSUTEUpdateCSFileCmd.MAX_FILE_DATA_LENGTH;
                    if (0 == subscriber.fileUpdateStep.controller.fileLength % CSUTEUpdateCSFileCmd.MAX_FILE_DATA_LENGTH) {
                    } else {
                        allSentPacketCount += 1;
                    }
                    // Progress is packageIndex * 100 / count in integer division: after block 2 of
                    // 6 it is 33, after block 6 it is 100. The multi-file bean repeats that
                    // percent with file number 1.
                    subscriber.fileUpdateStep.controller.notifyUpdateProgress(subscriber.fileUpdateStep.listener, new CSUpdateProcessBean((int) (subscriber.fileUpdateStep.controller.packageIndex * 100 / allSentPacketCount), 100, "升级中", 2, new CSUpdateProcessMultiFileBean(1, subscriber.fileUpdateStep.controller.sentPackageCount + 1, (int) (subscriber.fileUpdateStep.controller.packageIndex * 100 / allSentPacketCount))));

                    // packageIndex still names the block just acknowledged. With 6 blocks, the ack
                    // for block 6 fails this test and nothing more is sent from here.
                    if (subscriber.fileUpdateStep.controller.packageIndex + 1 <= allSentPacketCount) {

                        // If updating was cleared, the update ends by completing rather than
                        // sending.
                        if (!subscriber.fileUpdateStep.controller.updating) {
                            emitter.onComplete();
                        } else {
                            // Raised before the send because the command carries the new number;
                            // the block is read at updateOffset, which equals (new number - 1) *
                            // MAX_FILE_DATA_LENGTH.
                            subscriber.fileUpdateStep.controller.packageIndex += 1;
                            try {
                                DraraLorManager.getInstance().sendCmd(new CSUTEUpdateCSFileCmd(CSFileUtils.getBlock(subscriber.fileUpdateStep.controller.updateOffset, subscriber.localFile, CSUTEUpdateCSFileCmd.MAX_FILE_DATA_LENGTH), subscriber.fileUpdateStep.controller.packageIndex), 3000);
                            } catch (CSNoInitException e) {
                                e.printStackTrace();
                            }
                            subscriber.fileUpdateStep.controller.updateOffset += CSUTEUpdateCSFileCmd.MAX_FILE_DATA_LENGTH;
                        }
                    }
                    break;

                // Results 3, FAIL, ORDER_ERROR, 5 and any unlisted value all end the update with
                // type 3503 and the result number in the message.
                case 3:
                case ZFIAPPackageDataResponse.UPDATE_PACKAGE_RESULT_FAIL:
                case ZFIAPPackageDataResponse.UPDATE_PACKAGE_RESULT_ORDER_ERROR:
                    CSLOG.d(DeviceController.LOG_TAG, "已经收到" + subscriber.fileUpdateStep.config.getLocalFilePath() + "收到文件错误信息" + mZFIAPPackageDataResponse.getResult());

                    emitter.onError(new CSOkHttpError(3503, "收到文件错误信息" + mZFIAPPackageDataResponse.getResult()));
                    break;
                case 4:
                    // 成功跳出，
                    CSLOG.d(DeviceController.LOG_TAG, "已经收到" + subscriber.fileUpdateStep.config.getLocalFilePath() + "成功");


                    // The update chain's only onNext, which DeviceController turns into
                    // listener.onSuccess(10016).
                    emitter.onNext(new CSUpdateProcessBean(100, 100, "升级成功", 3, ""));
                    emitter.onComplete();

                    break;
                case 5:
                    CSLOG.d(DeviceController.LOG_TAG, "已经收到" + subscriber.fileUpdateStep.config.getLocalFilePath() + "收到文件错误信息" + mZFIAPPackageDataResponse.getResult());

                    emitter.onError(new CSOkHttpError(3503, "收到文件错误信息" + mZFIAPPackageDataResponse.getResult()));
                    break;
                default:
                    CSLOG.d(DeviceController.LOG_TAG, "已经收到" + subscriber.fileUpdateStep.config.getLocalFilePath() + "收到文件错误信息" + mZFIAPPackageDataResponse.getResult());

                    emitter.onError(new CSOkHttpError(3503, "收到文件错误信息" + mZFIAPPackageDataResponse.getResult()));
                    break;
            }
        }

    }
}

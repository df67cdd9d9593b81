/*
 * Runs after each file transfer to count finished files and, once all are done, to ask the device
 * for the file state. A state of not-needed or sent moves controller.currentFileIndex on by one
 * and reports overall progress. When the index reaches controller.fileCount, it swaps
 * controller.updateListener for an UpgradeCheckListener and sends ZFSendFileStateCmd. The answer
 * to that command ends the stream.
 */
package com.draralor.device.update;

import com.draralor.bean.measure.CSMeasureResponse;
import com.draralor.bean.protocol.zf1.bean.cmd.update.ZFSendFileStateCmd;
import com.draralor.network.bean.CSUpdateProcessBean;
import com.draralor.sdk.listener.CSUpdateListener;
import com.draralor.three.sdk.DraraLorManager;
import com.draralor.utils.CSLOG;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

class UpgradeCheckSubscriber implements ObservableOnSubscribe<CSMeasureResponse> {
    final UpgradeProgressFlow progressFlow;
    final CSUpdateProcessBean bean;

    UpgradeCheckSubscriber(UpgradeProgressFlow progressFlow, CSUpdateProcessBean bean) {
        this.progressFlow = progressFlow;
        this.bean = bean;
    }

    @Override
    public void subscribe(ObservableEmitter<CSMeasureResponse> emitter) throws Exception {
        CSLOG.d(DeviceController.TAG, "检测是否升级完成  bean.getState()=" + bean.getState() + "    mFileSendNum=" + progressFlow.controller.currentFileIndex + "   mFileSendNum=" + progressFlow.controller.currentFileIndex);
        if (bean.getState() == CSUpdateListener.STATE_NOT_NEED_UPDATE || bean.getState() == CSUpdateListener.STATE_SEND_FILE_OK) {
            progressFlow.controller.currentFileIndex++;
            // Overall progress maps finished files onto 25 to 100: with 3 files and index 1 it is
            // 25 + 75/3 = 50.
            progressFlow.controller.notifyUpdateProgress(progressFlow.listener, new CSUpdateProcessBean(25 + (75 * progressFlow.controller.currentFileIndex / progressFlow.controller.fileCount), 100, "准备烧录", 2, null));
        }
        // While files remain, this path neither emits nor completes.
        if (progressFlow.controller.currentFileIndex >= progressFlow.controller.fileCount) {
            CSLOG.d(DeviceController.TAG, "说明发送完成了");
            if (progressFlow.controller.updateListener != null) {
                DraraLorManager.getInstance().removeListener(progressFlow.controller.updateListener);
            }
            CSLOG.d(DeviceController.TAG, "需要发送的文件数目" + progressFlow.controller.fileCount);
            progressFlow.controller.updateListener = new UpgradeCheckListener(this, emitter);
            // If the upgrade was stopped, the stream just completes without asking the device.
            if (progressFlow.controller.isUpgrading) {

                DraraLorManager.getInstance().addListener(progressFlow.controller.updateListener);
                DraraLorManager.getInstance().sendCmd(new ZFSendFileStateCmd(1, progressFlow.controller.fileCount), 3000);
            } else {
                emitter.onComplete();
            }
        }
    }
}

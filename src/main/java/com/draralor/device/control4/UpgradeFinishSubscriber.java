/*
 * Counts a finished file and reports overall progress, then ends the chain with a
 * CSMeasureResponse once uploadIndex reaches fileCount.
 */
package com.draralor.device.control4;

import com.draralor.bean.measure.CSMeasureResponse;
import com.draralor.network.bean.CSUpdateProcessBean;
import com.draralor.sdk.listener.CSUpdateListener;
import com.draralor.three.sdk.DraraLorManager;
import com.draralor.utils.CSLOG;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

class UpgradeFinishSubscriber implements ObservableOnSubscribe<CSMeasureResponse> {

    final UpgradeFinishStep step;
    final CSUpdateProcessBean bean;
    UpgradeFinishSubscriber(UpgradeFinishStep step,CSUpdateProcessBean bean) {
        this.step = step;
        this.bean = bean;
    }

    @Override
    public void subscribe(ObservableEmitter<CSMeasureResponse> emitter) throws Exception {

        CSLOG.d(DeviceCommandController.TAG, "检测是否升级完成" + "  bean.getState()=" + bean.getState() + "    mFileSendNum=" + step.controller.uploadIndex + "   mFileSendNum=" + step.controller.uploadIndex);
        // A file that needed no update and a file that was sent fully both count as finished.
        // fileCount must be non-zero for the progress division; with 4 files, the second gives 25
        // + 2*75/4 = 62.
        if (bean.getState() == CSUpdateListener.STATE_NOT_NEED_UPDATE || bean.getState() == CSUpdateListener.STATE_SEND_FILE_OK) {
            step.controller.uploadIndex = step.controller.uploadIndex + 1;
            step.controller.notifyProgress(step.listener,(new CSUpdateProcessBean((25 + (step.controller.uploadIndex * 75 / step.controller.fileCount)),100,  "准备烧录",2,null)));
        }
        //判断是否升级完成
        if (step.controller.uploadIndex >= step.controller.fileCount) {
            CSLOG.d(DeviceCommandController.TAG, "说明发送完成了");
            if (step.controller.iapListener != null) {
                // Unregistering here leaves no upload listener attached after the final file.
                DraraLorManager.getInstance().removeListener(step.controller.iapListener);
            }
            CSLOG.d(DeviceCommandController.TAG, "需要发送的文件数目" + step.controller.fileCount);
            emitter.onNext(new CSMeasureResponse());
            emitter.onComplete();
        }
    }
}

/*
 * Counts a finished file and decides whether the whole multi-file upgrade is done. A sent or
 * skipped file advances the operator's fileIndex and reports progress. Once fileIndex reaches
 * fileCount, the remaining listener is removed and one empty CSMeasureResponse is emitted before
 * completion. While files are still left, this subscriber neither emits nor terminates.
 */
package com.draralor.device.control4;

import com.draralor.bean.measure.CSMeasureResponse;
import com.draralor.network.bean.CSUpdateProcessBean;
import com.draralor.sdk.listener.CSUpdateListener;
import com.draralor.three.sdk.DraraLorManager;
import com.draralor.utils.CSLOG;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

/**
 * 检测是否所有文件都已发送完成
 */

class FinishSubscriber implements ObservableOnSubscribe<CSMeasureResponse> {

    final FinishMapper mapper;
    final CSUpdateProcessBean bean;

    FinishSubscriber(FinishMapper mapper, CSUpdateProcessBean bean) {
        this.mapper = mapper;
        this.bean = bean;
    }
    @Override
    public void subscribe(ObservableEmitter<CSMeasureResponse> emitter) throws Exception {
        CSLOG.d(DeviceOperatorImpl.TAG, "检测是否升级完成  bean.getState()=" + bean.getState() + "    mFileSendNum=" + mapper.operator.fileIndex + "   mFileSendNum=" + mapper.operator.fileIndex);
        // Progress uses the already incremented index: with fileCount 2, the first file reports
        // 1*75/2+25 = 62 and the second 2*75/2+25 = 100.
        if (bean.getState() == CSUpdateListener.STATE_NOT_NEED_UPDATE || bean.getState() == CSUpdateListener.STATE_SEND_FILE_OK) {
            mapper.operator.notifyProgress(mapper.listener, new CSUpdateProcessBean(
                    ((++mapper.operator.fileIndex) * 75 / mapper.operator.fileCount + 25), 100,
                    "准备烧录", 2, null));
        }
        if (mapper.operator.fileIndex >= mapper.operator.fileCount) {
            CSLOG.d(DeviceOperatorImpl.TAG, "说明发送完成了");
            if (mapper.operator.updateFileListener != null) {
                DraraLorManager.getInstance().removeListener(mapper.operator.updateFileListener);
            }
            CSLOG.d(DeviceOperatorImpl.TAG, "需要发送的文件数目" + mapper.operator.fileCount);
            emitter.onNext(new CSMeasureResponse());
            emitter.onComplete();
        }
    }
}

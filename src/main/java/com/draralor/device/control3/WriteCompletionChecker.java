/*
 * Counts finished files and ends the write phase. A bean with state -1 or 3 marks one more file as
 * sent and reports progress. Once updateProgressIndex reaches updateFileTotal, it unregisters the
 * update listener, emits one CSMeasureResponse and completes. Below the total it emits nothing and
 * does not complete.
 */
package com.draralor.device.control3;

import com.draralor.bean.measure.CSMeasureResponse;
import com.draralor.network.bean.CSUpdateProcessBean;
import com.draralor.three.sdk.DraraLorManager;
import com.draralor.utils.CSLOG;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

class WriteCompletionChecker
        implements ObservableOnSubscribe<CSMeasureResponse> {
    final WriteCompleteStep        step;
    final CSUpdateProcessBean bean;

    WriteCompletionChecker(WriteCompleteStep step, CSUpdateProcessBean bean) {
        this.step = step;
        this.bean = bean;
    }

    @Override
    public void subscribe(ObservableEmitter<CSMeasureResponse> emitter) throws Exception {
        CSLOG.d(DeviceControlManager.LOG_TAG, "检测是否升级完成  bean.getState()=" + bean.getState() + "    mFileSendNum=" + step.manager.updateProgressIndex + "   mFileSendNum=" + step.manager.updateProgressIndex);
        //状态为-1或3时，已发送文件数加一并更新进度
        if ((-1 == bean.getState() || 3 == bean.getState())) {
            step.manager.updateProgressIndex++;
            // Example: with a total of 3, the index moving from 2 to 3 gives 3*75/3+25 = 100.
            step.manager.notifyUpdateProgress(step.listener, new CSUpdateProcessBean(step.manager.updateProgressIndex * 75 / step.manager.updateFileTotal + 25, 100, "准备烧录", 2, null));
        }


        // Using >= also ends the phase when the index is already past the total.
        if (step.manager.updateProgressIndex >= step.manager.updateFileTotal) {
            //判定是否全部完成了
            CSLOG.d(DeviceControlManager.LOG_TAG, "说明发送完成了");

            if (null != step.manager.updateListener) {
                DraraLorManager.getInstance().removeListener(step.manager.updateListener);
            }

            CSLOG.d(DeviceControlManager.LOG_TAG, "需要发送的文件数目" + step.manager.updateFileTotal);

            emitter.onNext(new CSMeasureResponse());
            emitter.onComplete();
        }
    }
}

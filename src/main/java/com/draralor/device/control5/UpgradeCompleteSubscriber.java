/*
 * Counts a finished file. Once the controller's fileSendNum reaches fileTotal, it removes the
 * transfer listener and emits a single CSMeasureResponse, then completes. Before that point the
 * stream emits nothing and does not terminate.
 */
package com.draralor.device.control5;

import com.draralor.bean.measure.CSMeasureResponse;
import com.draralor.network.bean.CSUpdateProcessBean;
import com.draralor.three.sdk.DraraLorManager;
import com.draralor.utils.CSLOG;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

class UpgradeCompleteSubscriber implements ObservableOnSubscribe<CSMeasureResponse> {

    final UpgradeCheckFunction function;
    final CSUpdateProcessBean bean;

    UpgradeCompleteSubscriber(UpgradeCheckFunction function, CSUpdateProcessBean bean) {
        this.function = function;
        this.bean = bean;
    }

    @Override
    public void subscribe(ObservableEmitter<CSMeasureResponse> e) throws Exception {
        CSLOG.d(DeviceCommandController.TAG, "检测是否升级完成  bean.getState()=" + (bean.getState()) + "    mFileSendNum=" + function.controller.fileSendNum + "   mFileSendNum=" + function.controller.fileSendNum);
        // States -1 and 3 count as one more file sent; state 3 is the bean TransferCmdListener
        // emits at the end of a file. Progress is 25 + fileSendNum*75/fileTotal, so 2 of 4 files
        // gives 62 by integer division.
        if(bean.getState()== -1 || bean.getState()== 3 ){
            function.controller.fileSendNum = function.controller.fileSendNum+1;
            function.controller.notifyUpdateProgress(function.listener, new CSUpdateProcessBean(25 + (function.controller.fileSendNum * 75) / function.controller.fileTotal, 100, "准备烧录", 2, null));
        }
        // Using >= rather than == still completes if the count has moved past the total.
        if (function.controller.fileSendNum >= function.controller.fileTotal) {
            CSLOG.d(DeviceCommandController.TAG, "说明发送完成了");
            if (function.controller.transferListener != null) {
                DraraLorManager.getInstance().removeListener(function.controller.transferListener);
            }
            CSLOG.d(DeviceCommandController.TAG, "需要发送的文件数目" + function.controller.fileTotal);
            e.onNext(new CSMeasureResponse());
            e.onComplete();
        }
    }

}

/*
 * Counts finished files and ends the update stream once every file has been handled. A bean whose
 * state says the file needed no update or was sent advances currentFileIndex and reports the new
 * overall progress; when the index reaches totalFileCount the listener is removed and one
 * CSMeasureResponse is emitted before completion.
 */
package com.draralor.device.command;

import com.draralor.bean.measure.CSMeasureResponse;
import com.draralor.network.bean.CSUpdateProcessBean;
import com.draralor.network.bean.CSUpdateProcessMultiFileBean;
import com.draralor.sdk.listener.CSUpdateListener;
import com.draralor.three.sdk.DraraLorManager;
import com.draralor.utils.CSLOG;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

class UpgradeCheckSubscriber implements ObservableOnSubscribe<CSMeasureResponse> {
    final UpgradeCheckMapper mapper;
    final CSUpdateProcessBean bean;

    UpgradeCheckSubscriber(UpgradeCheckMapper mapper, CSUpdateProcessBean bean) {
        this.mapper = mapper;
        this.bean = bean;
    }


    @Override
    public void subscribe(ObservableEmitter<CSMeasureResponse> emitter) throws Exception {
        CSLOG.d(DeviceCommander.TAG, "检测是否升级完成  bean.getState()=" + bean.getState() + "    mFileSendNum=" + mapper.commander.currentFileIndex + "   mFileSendNum=" + mapper.commander.currentFileIndex);
        if(bean.getState()== CSUpdateListener.STATE_NOT_NEED_UPDATE || bean.getState()== CSUpdateListener.STATE_SEND_FILE_OK) {
            // Other states leave the index unchanged. With 3 files, going from index 2 to 3
            // reports 25 + 3 * 75 / 3 = 100.
            mapper.commander.currentFileIndex++;
            // 更新进度
            mapper.commander.notifyUpdateProgress(mapper.listener,
                    new CSUpdateProcessBean((25 + (mapper.commander.currentFileIndex * 75 / mapper.commander.totalFileCount)), 100,
                            "准备烧录",
                            2, (CSUpdateProcessMultiFileBean) null));
        }
        // While files remain this subscription neither emits nor completes; >= also covers an
        // index already past the total.
        if (mapper.commander.currentFileIndex >= mapper.commander.totalFileCount) {
            CSLOG.d(DeviceCommander.TAG, "说明发送完成了");
            //删除监听
            if (mapper.commander.updateListener != null) {
                DraraLorManager.getInstance().removeListener(mapper.commander.updateListener);
            }
            CSLOG.d(DeviceCommander.TAG, "需要发送的文件数目" + mapper.commander.totalFileCount);
            // 发射完成消息
            emitter.onNext(new CSMeasureResponse());
            emitter.onComplete();
        }
    }
}

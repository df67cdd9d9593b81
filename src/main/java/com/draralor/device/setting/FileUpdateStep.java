/*
 * Third step of DeviceController.updateDevice's chain. When the file-info reply arrives, it
 * unregisters that step's listener through the controller's shared updateListener field. It then
 * returns an Observable whose subscription, in UpdateStartSubscriber, starts sending the file in
 * blocks. It carries the controller, the update config and the caller's listener for that
 * subscriber and for UpdateBlockListener to read.
 */
package com.draralor.device.setting;

import com.draralor.bean.device.CSDeviceUpdateConfig;
import com.draralor.network.bean.CSUpdateProcessBean;
import com.draralor.sdk.listener.CSUpdateListener;
import com.draralor.three.sdk.DraraLorManager;
import com.draralor.utils.CSLOG;

class FileUpdateStep implements io.reactivex.functions.Function<Integer, io.reactivex.ObservableSource<CSUpdateProcessBean>> {
    final DeviceController controller;
    final CSDeviceUpdateConfig config;
    final CSUpdateListener listener;

    FileUpdateStep(DeviceController controller, CSDeviceUpdateConfig config, CSUpdateListener listener) {
        this.controller = controller;
        this.config = config;
        this.listener = listener;
    }

    @Override
    public io.reactivex.ObservableSource<CSUpdateProcessBean> apply(Integer supdateProgressType) throws Exception {
        if (null != controller.updateListener) {
            DraraLorManager.getInstance().removeListener(controller.updateListener);
        }
        CSLOG.d(DeviceController.LOG_TAG, "升级文件开始发送");
        return io.reactivex.Observable.create(new UpdateStartSubscriber(this));
    }
}
